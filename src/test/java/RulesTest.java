/*
 * Checks the rules the MIDlet relies on. It writes a 60-song catalog to a temporary file, serves
 * it through MusicServer via the proxy settings, and checks that SongSearch keeps only the first
 * 49 hits and turns &quot; back into quotes. It then checks TextUtils splitting, replacing, tag
 * stripping and UTF-8 decoding, including malformed input.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The rules the jobs rest on: how SongSearch reads the search answer, and TextUtils. */
public class RulesTest {
    @Test
    public void searchKeepsAtMost49SongsAndTurnsQuotesBack() throws Exception {
        StringBuilder catalog = new StringBuilder();
        // Each line has five tab-separated fields, the last being empty lyrics after the trailing
        // tab, so MusicServer's five-field check accepts it. The quotes in the title are sent as
        // &quot;.
        for (int i = 1; i <= 60; i++) {
            catalog.append(i).append("\tArtist\tSong \"").append(i).append("\"\t1:00\t\n");
        }
        File file = File.createTempFile("songs", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(catalog.toString().getBytes("UTF-8"));
        out.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(MusicServer.start(0, file.getPath()).getAddress().getPort()));

        SongSearch search = new SongSearch();
        assertEquals(true, search.search("song"));
        // All 60 titles match "song" but only 49 are kept, in catalog order, so the last id is
        // "49".
        assertEquals(49, search.songIds.size());
        assertEquals(49, search.songInfo.size());
        assertEquals("49", search.songIds.lastElement());
        assertArrayEquals(new String[] {"Artist", "Song \"1\"", "1:00"}, (String[]) search.songInfo.firstElement());
    }

    @Test
    public void textUtils() throws Exception {
        // Empty fields are kept, including the trailing one, so "a,,b," gives four parts.
        assertArrayEquals(new String[] {"a", "", "b", ""}, TextUtils.split("a,,b,", ","));
        assertEquals("\"a\"b", TextUtils.replace("&quot;a&quot;b", "&quot;", "\""));
        // The tag and the newline each become a single space.
        assertEquals("a c ", TextUtils.stripTags("a<b>c\n"));
        assertEquals("é€", TextUtils.decodeUtf8(new byte[] {(byte) 0xC3, (byte) 0xA9, (byte) 0xE2, (byte) 0x82, (byte) 0xAC}, true));
        // A lead byte followed by a non-continuation byte gives '?', and 'A' is still decoded.
        assertEquals("?A", TextUtils.decodeUtf8(new byte[] {(byte) 0xC3, 'A'}, true));
        assertEquals("??", TextUtils.decodeUtf8(new byte[] {(byte) 0xE2, (byte) 0x82}, true));
        // Four-byte sequences are not decoded: each byte gives '?'.
        assertEquals("????", TextUtils.decodeUtf8(new byte[] {(byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80}, true));
    }
}
