/*
 * Drives one shared MIDlet through the headless emulator, with every HTTP request it makes routed
 * through the JVM proxy settings to a MusicServer that answers from stubs/songs.txt. The tests
 * press commands with commandAction and then poll the display with waitFor, because the work runs
 * off the test thread. The search and lyrics helpers hold the screen's command lock while
 * pressing, so they can see the command taken off before the background work puts it back. All
 * tests share the MIDlet and the proxy properties, so a test that changes the port must restore
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.DisplayableUI;

/** The jobs of JOBS.md, driven through the MIDlet as the headless emulator runs it, against stubs/. */
public class MidletTest {
    /**
     * Set once in setUp and never reset, so each test starts from whatever screen the one before
     * it left.
     */
    static Main midlet;

    /** Starts the stand-in server on a free port, points the proxy settings at it, then the MIDlet. */
    static Main start() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress().getPort() reads back the one
        // actually bound.
        int port = MusicServer.start(0, "stubs/songs.txt").getAddress().getPort();
        // The properties are set before Headless.main starts the MIDlet, so its first request
        // already goes to MusicServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Headless.main(new String[] {"--usesystemclassloader", "Main"});
        return (Main) MIDletBridge.getCurrentMIDlet();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        midlet = start();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds, then checks once more so a
     * timeout fails with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static boolean has(Displayable screen, Command command) {
        try {
            // getCommands is not public, so it is reached by reflection. It returns the screen's
            // Vector of commands.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            return ((Vector) commands.invoke(screen)).contains(command);
        } catch (Exception e) {
            // Wraps the checked reflection exceptions, so has can be used inside BooleanSupplier
            // lambdas, which cannot throw them.
            throw new RuntimeException(e);
        }
    }

    /** The screen's commands: while a test holds their lock, SearchTask and LyricsLoader can't change them. */
    static Object commands(Displayable screen) throws Exception {
        Field ui = Displayable.class.getDeclaredField("ui");
        ui.setAccessible(true);
        return ((DisplayableUI) ui.get(screen)).getCommandsUI();
    }

    static String text(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    /** Types the query, chooses "Поиск", sees it off at once, and waits until SearchTask has put it back. */
    static void search(String query) throws Exception {
        midlet.input.setString(query);
        // Holding the lock across the press and the check stops "go" from being put back between
        // them.
        synchronized (commands(midlet.main)) {
            midlet.commandAction(midlet.go, midlet.main);
            assertFalse("a second press would start a second search", has(midlet.main, midlet.go));
        }
        // Done when "go" is back and the form has been rebuilt with the input field as item 0.
        waitFor(() -> has(midlet.main, midlet.go) && midlet.main.size() > 0 && midlet.main.get(0) == midlet.input);
    }

    /** Chooses "Найти текст" on the item, sees "Назад" off at once, and waits until LyricsLoader has put it back. */
    static void lyrics(int item) throws Exception {
        midlet.result.setSelectedIndex(item, true);
        synchronized (commands(midlet.read)) {
            midlet.commandAction(midlet.text, midlet.result);
            assertFalse("the form could be left mid-load", has(midlet.read, midlet.back));
        }
        // Exactly one item that is not the progress text means the final answer has replaced it.
        waitFor(() -> midlet.display.getCurrent() == midlet.read && has(midlet.read, midlet.back) && midlet.read.size() == 1
                && !"Идёт поиск текста...".equals(text(midlet.read, 0)));
    }

    @Test
    public void searchShowsTheSongsFound() throws Exception {
        assertEquals("Введите запрос", midlet.input.getLabel());
        search("кино звезда");
        // Both words must match the artist or the title. The items have the form "artist -
        // title(duration) " with a trailing space, in catalog order.
        waitFor(() -> midlet.display.getCurrent() == midlet.result);
        assertEquals(2, midlet.result.size());
        assertEquals("Кино - Звезда по имени Солнце(3:45) ", midlet.result.getString(0));
        assertEquals("Кино - Звезда(3:42) ", midlet.result.getString(1));

        // Returns to the form so the next search starts from it.
        midlet.display.setCurrent(midlet.main);
        search("нет такой песни");
        // With no match the form keeps two items: the input at index 0 and the message at index 1.
        assertEquals(2, midlet.main.size());
        assertEquals("Извините, ничего не найдено", text(midlet.main, 1));

        // A blank query is pressed without waiting. The asserts only check that the form still
        // holds the same two items.
        midlet.input.setString("   ");
        midlet.commandAction(midlet.go, midlet.main);
        assertEquals(2, midlet.main.size());
        assertEquals("Извините, ничего не найдено", text(midlet.main, 1));
    }

    @Test
    public void lyricsShowTheSongsTextOrWhyNot() throws Exception {
        search("кино звезда");
        lyrics(1);
        assertEquals("Кино - Звезда", midlet.read.getTitle());
        assertEquals("Ещё одна звезда\nГорит над тёмным двором.", text(midlet.read, 0));

        search("ария");
        lyrics(0);
        assertEquals("Текст не найден!", text(midlet.read, 0));

        // The old port is saved and restored in finally, because later tests use the same MIDlet
        // and properties.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 and closing the socket at once yields a port that is most likely unbound,
        // so the lyrics request fails to connect. The assert at the end expects this text on that
        // failure.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            lyrics(0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("Извините, производить поиск можно не чаще одного раза за 20 секунд", text(midlet.read, 0));
    }

    @Test
    public void downloadHandsTheSongsLinkToThePhone() throws Exception {
        // A Vector, whose methods are synchronized, since the listener and waitFor's polling may
        // run on different threads.
        final List<String> messages = new Vector<String>();
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        search("кино");
        // The third hit for "кино" is expected to be the song with id 106, whose link ends the
        // message.
        midlet.result.setSelectedIndex(2, true);
        midlet.commandAction(midlet.down, midlet.result);
        waitFor(() -> !messages.isEmpty());
        assertTrue(messages.toString(), messages.get(0).endsWith("http://music.zakon.kz/mp3.php?id=106"));
    }

    @Test
    public void backGoesFromTheLyricsToTheListAndFromTheListToTheForm() throws Exception {
        // Back steps one screen each time: from the lyrics form to the list, then from the list to
        // the search form.
        search("queen");
        lyrics(0);
        midlet.commandAction(midlet.back, midlet.read);
        waitFor(() -> midlet.display.getCurrent() == midlet.result);
        midlet.commandAction(midlet.back, midlet.result);
        waitFor(() -> midlet.display.getCurrent() == midlet.main);
    }
}
