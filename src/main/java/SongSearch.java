/*
 * Performs two HTTP GET lookups. search fetches a song listing, and parseResults fills two
 * parallel vectors in which index i of songIds and songInfo describes the same hit. fetchLyrics
 * takes such an index, queries a lyrics service by artist and title, and returns the text inside
 * the Lyric element, "" when there is none, or "ex" on an IOException. Indexes passed to
 * fetchLyrics refer to the last search, so search must run first.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SongSearch {
	/**
	 * Element i of songInfo is a String[3] of artist, title and a third field that SearchTask
	 * shows in brackets, all for id i here.
	 */
	public  Vector 		   songIds  = new Vector();
	public  Vector         songInfo = new Vector();
	/**
	 * Only fetchLyrics uses this field; search declares a local of the same name.
	 */
	private HttpConnection connection;
	
	public SongSearch() {
		
	}
	
	private void parseResults(String data) {
		String   temp;
		String[] results;
		String[] parts;
		
		// Parsing keeps the text after the first "<files>", and 7 skips that tag's length; without
		// the tag, indexOf gives -1, and parsing starts at character 6.
		temp = data.substring(data.indexOf("<files>")+7, data.length());
		results = TextUtils.split(temp, "<mp3>");
		
		// Only the first 50 pieces are examined; with 60 pieces, indexes 0 to 49 are read, and
		// pieces with fewer than four "<!>" fields add nothing.
		for (int i = 0; i < ((results.length > 50) ? 50 : results.length); i++){
			temp = TextUtils.replace(results[i], "&quot;", "\"");
			parts = TextUtils.split(temp, "<!>");
			
			if (parts.length > 3) {
				songIds.addElement(parts[0]);
				songInfo.addElement(new String[]{parts[1], parts[2], parts[3]});
			}
		}
	}
	
	public final boolean search(String query) {
		// Clearing first means a failed or empty search leaves no hits from an earlier query.
		songIds.removeAllElements();
		songInfo.removeAllElements();
		String url = "http://music.zakon.kz/search.php?q=".concat(UrlEncoder.encode(query));
		System.out.println(url);
		HttpConnection connection  = null;
		InputStream    inputstream = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestProperty("User-Agent","Mozilla/5.0");
			connection.setRequestProperty("Content-Type", "text/plain");
			connection.setRequestProperty("Charset","utf-8");
			connection.setRequestMethod(HttpConnection.GET);
			inputstream = connection.openInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte data[] = new byte[128];
			int count;
			// The whole body is buffered in 128-byte chunks before decoding, so a multi-byte UTF-8
			// character split across chunks still decodes whole.
			while ((count = inputstream.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, count);
			}
			// получаем наш ответ
			parseResults(TextUtils.decodeUtf8(buffer.toByteArray(), true));
		} catch (IOException e) {
			// An IOException reports false, the same as no hits; the finally block still closes
			// the stream and the connection.
			return false;
		} finally {
			close(inputstream, connection);
		}
		
		if (songInfo.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public final String fetchLyrics(int offset) {
		InputStream inputstream = null;
		try {
			String artist = ((String[]) songInfo.elementAt(offset))[0];
			String song   = ((String[]) songInfo.elementAt(offset))[1];
			
			// Artist and title are URL-encoded separately, each as its own query parameter.
			connection = (HttpConnection) Connector.open("http://api.chartlyrics.com/apiv1.asmx/SearchLyricDirect?artist=".concat(UrlEncoder.encode(artist)) + "&song=".concat(UrlEncoder.encode(song)));
			connection.setRequestProperty("User-Agent","Mozilla/5.0");
			connection.setRequestProperty("Content-Type", "text/plain");
			connection.setRequestProperty("Charset","utf-8");
			connection.setRequestMethod(HttpConnection.GET);
			inputstream = connection.openInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte data[] = new byte[128];
			int count;
			while ((count = inputstream.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, count);
			}
			// получаем наш ответ
			String ret = TextUtils.decodeUtf8(buffer.toByteArray(), true).trim();
			System.out.println(ret);
			if (ret.indexOf("<Lyric>") != -1) {
				// The result is the text between the first "<Lyric>" and the first "</Lyric>", and
				// 7 skips the opening tag: "<Lyric>la</Lyric>" gives "la".
				return ret.substring(ret.indexOf("<Lyric>")+7, ret.indexOf("</Lyric>"));
			} else {
				System.out.println("null");
			}
			
			// The empty string means the reply had no Lyric element, and LyricsLoader shows its
			// not-found note for it.
			return "";
		} catch (IOException e) {
			return "ex";
		} finally {
			close(inputstream, connection);
		}
	}
	
	/** Closes the stream and the connection of a request; either may be null. */
	private static void close(InputStream inputstream, HttpConnection connection) {
		try {
			if (inputstream != null) inputstream.close();
		} catch (IOException e) {}
		// A separate try lets the connection close even when closing the stream throws.
		try {
			if (connection != null) connection.close();
		} catch (IOException e) {}
	}
}
