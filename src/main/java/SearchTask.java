/**
 * Runs the search for the form's query on a worker thread and fills the result list with one
 * "artist - title(third field)" row per hit, in songIds order, then shows it. With no hits it
 * shows a note instead, and it finally re-adds the search command that Main removed.
 */
final class SearchTask implements Runnable {
    private final Main owner;

    SearchTask(Main s) {
        owner = s;
    }

    public final void run() {
    	if (owner.search.search(owner.input.getString())) {
			for (int j = 0; j < owner.search.songIds.size(); j++) {
				String temp[] = (String[]) owner.search.songInfo.elementAt(j);
				owner.result.append(TextUtils.stripTags(temp[0]+" - "+ temp[1]+"("+temp[2]+")"), null);
			}
			owner.display.setCurrent(owner.result);
			owner.main.deleteAll();
			owner.main.append(owner.input);
		} else {
			owner.main.deleteAll();
			owner.main.append(owner.input);
			owner.main.append("Извините, ничего не найдено");
		}
		owner.main.addCommand(owner.go);
    }
}
