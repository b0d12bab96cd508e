/*
 * Stand-in for the two servers the MIDlet calls, which can't be reached here: the music site's
 * search (music.zakon.kz/search.php) and the lyrics service (api.chartlyrics.com). It answers from
 * a plain catalog and is reached through the JVM's proxy settings, -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>, so the URLs in SongSearch stay as they are.
 *
 * Run: java stubs/MusicServer.java [port] [catalog]   (defaults: 8080 and stubs/songs.txt)
 * Catalog: one song a line, tab-separated: id, artist, title, duration, lyrics ("\n" is a line
 * break in the lyrics; empty lyrics means none).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MusicServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/songs.txt");
        System.out.println("MusicServer on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) with the songs of the catalog file. */
    public static HttpServer start(int port, String catalog) throws IOException {
        final List<String[]> songs = new ArrayList<String[]>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(catalog), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] song = line.split("\t", -1);
            if (song.length == 5) {
                song[4] = song[4].replace("\\n", "\n");
                songs.add(song);
            }
        }
        in.close();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, songs));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> songs) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        StringBuilder body = new StringBuilder();
        if ("/search.php".equals(uri.getPath())) {
            String[] words = query.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
            body.append("<files>");
            for (String[] song : songs) {
                String artist = song[1].toLowerCase(), title = song[2].toLowerCase();
                boolean all = true;
                for (String word : words) {
                    all &= artist.contains(word) || title.contains(word);
                }
                if (all) {
                    body.append(("<mp3>" + song[0] + "<!>" + song[1] + "<!>" + song[2] + "<!>" + song[3])
                            .replace("\"", "&quot;"));
                }
            }
        } else if ("/apiv1.asmx/SearchLyricDirect".equals(uri.getPath())) {
            String lyrics = null;
            for (String[] song : songs) {
                if (song[1].equalsIgnoreCase(query.get("artist")) && song[2].equalsIgnoreCase(query.get("song"))
                        && song[4].length() > 0) {
                    lyrics = song[4];
                    break;
                }
            }
            body.append(lyrics == null ? "<GetLyricResult/>" : "<GetLyricResult><Lyric>" + lyrics + "</Lyric></GetLyricResult>");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
