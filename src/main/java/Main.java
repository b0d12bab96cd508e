/*
 * Runs the app's three screens: a search form, a result list and a lyrics form, all held in public
 * fields that the worker tasks read and change. startApp attaches commands and listeners and shows
 * the search form, and commandAction then dispatches on the command object. Search and lyrics
 * requests run on new threads through SearchTask and LyricsLoader, each of which re-adds the
 * command removed here before it started. Download hands the platform a URL built from the
 * selected song id.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {
	public  SongSearch 	  search 		 = new SongSearch();
	public  Display   	  display      	 = Display.getDisplay(this);
	public  List      	  result         = new List("Результаты", List.IMPLICIT);
	public  Form	  	  main           = new Form("Поиск песен");
	public  Form          read			 = new Form("");
	public  TextField 	  input          = new TextField("Введите запрос", "", 255, TextField.ANY);
	/**
	 * Command types are MIDP constants: 4 is SCREEN, 7 EXIT and 2 BACK; the last argument is the
	 * priority among commands.
	 */
	public  Command       down 			 = new Command("Скачать", 4, 0);
	public  Command       exit           = new Command("Выход", 7, 0);
	public  Command       text           = new Command("Найти текст", 4, 1);
	public  Command       back           = new Command("Назад", 2, 0);
	public  Command       go             = new Command("Поиск", 4, 0);
	
    public void startApp() {
		result.addCommand(down);
		result.addCommand(text);
		result.addCommand(exit);
		result.addCommand(back);
    	// In an IMPLICIT list, selecting an entry fires this command, so a plain select starts a
    	// download.
    	result.setSelectCommand(down);
    	result.setCommandListener(this);
		
    	main.addCommand(exit);
    	main.addCommand(go);
    	
    	main.append(input);
    	
    	main.setCommandListener(this);
    	
    	display.setCurrent(main);
    	
    	read.addCommand(exit);
    	read.addCommand(back);
    	read.setCommandListener(this);
	}
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public void commandAction(Command com, Displayable screen) {
    	if (com == go) {
    		// Queries that are empty or only whitespace are ignored, and the form stays as it is.
    		if (input.getString().trim().length() > 0) {
    			main.deleteAll();
    			result.deleteAll();
    			
    			main.append("Подождите, идёт поиск...");
    			// "Поиск" comes off here, on the event thread, so a second press cannot start a
    			// second search before SearchTask runs.
    			main.removeCommand(go);
    			
    			new Thread(new SearchTask(this)).start();
    		}
		}
    	
    	if (com == text) {
    		read.setTitle("Поиск");
    		read.deleteAll();
    		read.append("Идёт поиск текста...");
    		// "Назад" is hidden while the request runs, so the lyrics form cannot be left mid-load.
    		// LyricsLoader puts it back when it is done.
    		read.removeCommand(back);
    		display.setCurrent(read);
    		
    		new Thread(new LyricsLoader(this)).start();
		}
    	
    	if (com == down) {
			try {
				// SearchTask appended row i of the list from songIds element i, so the selected
				// index picks the matching id.
				platformRequest("http://music.zakon.kz/mp3.php?id=" + search.songIds.elementAt(result.getSelectedIndex()));
			} catch (ConnectionNotFoundException e) {
				display.setCurrent(new Alert("Ошибка", "Не удалось открыть ссылку", null, AlertType.ERROR));
			}
		}
    	
		if (com == exit) notifyDestroyed();
		
		if (com == back) {
			// Back walks one screen up: the list returns to the search form, and the lyrics form
			// returns to the list.
			if (screen == result) {
				display.setCurrent(main);
			} else {
				display.setCurrent(result);
			}
		}
    }
}
