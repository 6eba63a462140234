// Stand-in for the music site that main searches (it can't be had here): a small HTTP server on
// 127.0.0.1 that serves a folder of songs, each "Singer - Title.ext" inside a folder named after
// its album, as GB2312 pages in the form that PageAnalyse and main.url2realurl read. start() points
// this JVM's http proxy at it, so the app's own URLs reach it unchanged.
package musicsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class MusicSite {
	static final String host = "http://mp3.sogou.com/";

	public static HttpServer start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/music.so", ex -> {
			String query = URLDecoder.decode(ex.getRequestURI().getRawQuery().replaceFirst("^query=", ""), "GB2312").toLowerCase();
			StringBuilder page = new StringBuilder("<html><body><table>\n");
			for (File album : sorted(folder))
				for (File song : sorted(album)) {
					String name = song.getName(), base = name.substring(0, name.lastIndexOf('.'));
					String singer = base.substring(0, base.indexOf(" - ")), title = base.substring(singer.length() + 3);
					if ((title + "\n" + singer + "\n" + album.getName()).toLowerCase().contains(query))
						page.append("<tr>").append(cell("songname", title)).append(cell("singger", singer)).append(cell("singger", album.getName()))
							.append("<td><a href=\"#\" onclick=\"window.open('/song?f=").append(encode(album, song)).append("','_blank')\">play</a></td>\n")
							.append(String.format(Locale.ROOT, "<td nowrap><!--size:%.1fM--></td>\n", song.length() / 1048576.0))
							.append("<td>").append(name.substring(name.lastIndexOf('.') + 1)).append("</td></tr>\n");
				}
			send(ex, page.append("</table></body></html>\n").toString().getBytes("GB2312"));
		});
		server.createContext("/song", ex -> send(ex, ("<html><body><a title=\"下载歌曲\" href=\"" + host + "get/"
				+ ex.getRequestURI().getRawQuery().substring(2) + "\">下载歌曲</a></body></html>\n").getBytes("GB2312")));
		server.createContext("/get/", ex -> send(ex, Files.readAllBytes(new File(folder, ex.getRequestURI().getPath().substring(5)).toPath())));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	static String cell(String type, String text) {
		return "<td class=\"" + type + "\"><a title=\"" + text + "\">" + text + "</a></td>\n";
	}

	static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		return files;
	}

	static String encode(File album, File song) throws IOException {
		return (URLEncoder.encode(album.getName(), "UTF-8") + "/" + URLEncoder.encode(song.getName(), "UTF-8")).replace("+", "%20");
	}

	static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
