/*
 * Feeds PageAnalyse a hand-written page line by line and checks which fields it keeps for each
 * song record.
 */
package com.obrotro.music_downloader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PageAnalyseTest {
	@Test
	public void fieldsAreTakenInOrderAfterEachSongnameLineAndACutPageKeepsItsLastRecord() throws IOException {
		// Lines before the first songname and lines between fields are skipped, and the second
		// record ends after its singer, as a cut-off page would.
		ArrayList<SongInfo> songs = new PageAnalyse(new BufferedReader(new StringReader(
				"<td>before any song</td>\n"
				+ "<td class=\"songname\"><a title=\"T1\">\n"
				+ "<td>before the size</td>\n"
				+ "<td class=\"singger\"><a title=\"S1\">\n"
				+ "<td class=\"singger\"><a title=\"A1\">\n"
				+ "<a onclick=\"window.open('/p1','_blank')\">\n"
				+ "<td nowrap><!--size:1.5M-->\n"
				+ "<td>mp3</td>\n"
				+ "<td class=\"songname\"><a title=\"T2\">\n"
				+ "<td class=\"singger\"><a title=\"S2\">\n"))).getInfoArray();
		assertEquals(2, songs.size());
		assertEquals(Arrays.asList("T1", "S1", "A1", "p1", "1.5M", "mp3"), fields(songs.get(0)));
		// The unread album, link, size and format of the cut record stay null, and the record
		// itself is still kept.
		assertEquals(Arrays.asList("T2", "S2", null, null, null, null), fields(songs.get(1)));
	}

	static List<String> fields(SongInfo song) {
		return Arrays.asList(song.getTitle(), song.getSinger(), song.getAlbum(), song.getUrl(), song.getSize(), song.getFormat());
	}
}
