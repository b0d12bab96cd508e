/**
 * Fetches lyrics for the song selected in the result list on a worker thread and fills the lyrics
 * form with the text titled "artist - title". It shows a not-found note for an empty reply, or a
 * separate message for the "ex" that fetchLyrics returns on an IOException, then restores the back
 * command.
 */
final class LyricsLoader implements Runnable {
    private final Main owner;

    LyricsLoader(Main s) {
        owner = s;
    }

    public final void run() {
    	String lyrics = owner.search.fetchLyrics(owner.result.getSelectedIndex());
        owner.read.deleteAll();
        if (!"".equals(lyrics) && !"ex".equals(lyrics)) {
        	String temp[] = (String[]) owner.search.songInfo.elementAt(owner.result.getSelectedIndex());
        	owner.read.append(lyrics);
        	owner.read.setTitle(temp[0] +" - "+ temp[1]);
        } else {
        	if (!"ex".equals(lyrics)) {
        		owner.read.append("Текст не найден!");
        	} else {
        		owner.read.append("Извините, производить поиск можно не чаще одного раза за 20 секунд");
        	}
        }
        owner.read.addCommand(owner.back);
    }
}
