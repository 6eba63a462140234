/*
 * Runs each use of the app from launch through Launch's helpers against a local MusicSite server.
 * setUp writes three songs into a temporary folder, where each folder is an album and each file is
 * named "Singer - Title.ext". It then starts the server over that folder and readies the
 * Robolectric device, and tearDown stops the server, so every test searches a fresh one. The tests
 * check the search rows, the player's stream and its Cancel button, and the downloader's saved
 * files, toasts and dialogs.
 */
package com.obrotro.music_downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import musicsite.MusicSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** Each use of the app from its start, on a stand-in site that serves three songs in two albums. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer site;
	/**
	 * The sizes are chosen for the size column: 3400000 / 1048576 ≈ 3.24 shows as "3.2M", and
	 * 50000 / 1048576 ≈ 0.048 shows as "0.0M".
	 */
	byte[] light = new byte[3400000], moon = new byte[50000];

	@Before
	public void setUp() throws IOException {
		// Random content lets the download test prove that the exact served bytes were saved; the
		// Rain Song file only needs its size, so it stays all zeros.
		new Random().nextBytes(light);
		new Random().nextBytes(moon);
		Files.write(new File(folder.newFolder("Morning"), "Alpha Band - First Light.mp3").toPath(), light);
		// Writes into the Morning folder made on the line above rather than asking the rule to
		// create it again.
		Files.write(new File(folder.getRoot(), "Morning/Beta - Rain Song.ogg").toPath(), new byte[120000]);
		Files.write(new File(folder.newFolder("夜曲集"), "歌手 - 月光.mp3").toPath(), moon);
		site = MusicSite.start(folder.getRoot());
		Launch.device();
	}

	@After
	public void tearDown() {
		site.stop(0);
	}

	@Test
	public void startShowsTheSearchScreenAndAsksTheBannerForAnAd() {
		main m = Launch.open();
		for (int id : new int[] {R.id.q, R.id.search_button, R.id.ad, R.id.listview})
			assertNotNull(m.findViewById(id));
		// The banner counts requests in its own text, so "Ad 1" shows that main asked it for an ad
		// once.
		Launch.await(() -> "Ad 1".equals(m.ad.getText().toString()));
	}

	@Test
	public void everyRNumberNamesItsResource() throws IllegalAccessException {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : new Class<?>[] {R.attr.class, R.drawable.class, R.id.class, R.layout.class, R.string.class})
			for (Field field : type.getFields())
				assertEquals(type.getSimpleName() + "/" + field.getName(), res.getResourceTypeName(field.getInt(null)) + "/" + res.getResourceEntryName(field.getInt(null)));
	}

	@Test
	public void searchListsEachMatchingSongInARow() {
		// An empty query is contained in every title, singer and album, so all three songs come
		// back; Morning sorts before 夜曲集, and Alpha sorts before Beta.
		main m = Launch.search("");
		assertEquals(3, m.listview.getAdapter().getCount());
		assertEquals("1.  First Light  Alpha Band  Morning  3.2M  mp3", Launch.row(m, 0));
		assertEquals("2.  Rain Song  Beta  Morning  0.1M  ogg", Launch.row(m, 1));
		// The site decodes the query as GB2312 before matching, so this row appears only if the
		// Chinese words reach it intact.
		m = Launch.search("月光");
		assertEquals(1, m.listview.getAdapter().getCount());
		assertEquals("1.  月光  歌手  夜曲集  0.0M  mp3", Launch.row(m, 0));
		assertTrue(Launch.search("nothing like it").listview.getAdapter().isEmpty());
	}

	@Test
	public void playStreamsTheChosenRowsLinkAndCancelStopsIt() {
		player p = Launch.play(Launch.search(""), 2);
		// The link keeps the album/file path, with spaces sent as %20.
		assertEquals(DataSource.toDataSource("http://mp3.sogou.com/get/Morning/Beta%20-%20Rain%20Song.ogg"), shadowOf(p.player).getDataSource());
		// The media lasts 60 s and the bar runs to 250, so 30 s should put it near 125; waiting
		// for only 120 leaves room for the last update to lag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Launch.await(() -> p.seekbar.getProgress() >= 120);
		p.findViewById(R.id.cancel).performClick();
		assertFalse(p.player.isPlaying());
		assertTrue(p.isFinishing());
	}

	@Test
	public void playShowsWhyTheStreamFailsAndPlaysNothingWhenCancelledWhileItLoads() throws Exception {
		main m = Launch.search("");
		// Makes setting this data source throw, and the expected toast is that exception's
		// toString.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://mp3.sogou.com/get/Morning/Beta%20-%20Rain%20Song.ogg"), new IOException("unreachable"));
		player failed = Robolectric.buildActivity(player.class, Launch.choose(m, 2, 0)).setup().get();
		Launch.await(() -> !failed.wait.isShowing());
		assertEquals("java.io.IOException: unreachable", ShadowToast.getTextOfLatestToast());
		CountDownLatch cancelled = new CountDownLatch(1);
		// Holds each new MediaPlayer's creation until the latch opens, so the Cancel click below
		// lands while the stream is still loading.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			try {
				cancelled.await();
			} catch (InterruptedException e) {
			}
		});
		player p = Robolectric.buildActivity(player.class, Launch.choose(m, 1, 0)).setup().get();
		p.findViewById(R.id.cancel).performClick();
		cancelled.countDown();
		// Once the late player reaches PREPARED, the pause gives any start it might still make
		// time to happen before the check.
		Launch.await(() -> p.player != null && shadowOf(p.player).getState() == ShadowMediaPlayer.State.PREPARED);
		Thread.sleep(200);
		assertFalse(p.player.isPlaying());
	}

	@Test
	public void downloadSavesTheServedBytesUnderTheTypedNameOrTheLinksName() throws IOException {
		Launch.download(Launch.search("月光"), 1, "mine");
		assertArrayEquals(moon, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "imusic/mine.mp3").toPath()));
		assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
		// With no name typed, the file takes the link's last path segment, still percent-encoded.
		Launch.download(Launch.search("light"), 1, "");
		assertArrayEquals(light, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "imusic/Alpha%20Band%20-%20First%20Light.mp3").toPath()));
	}

	@Test
	public void downloadWritesNothingOutsideImusicNorWithoutStorage() {
		downloader d = Robolectric.buildActivity(downloader.class, Launch.choose(Launch.search("月光"), 1, 1)).setup().get();
		d.filenameeditor.setText("../x");
		// Calls down directly with "../x", skipping the dialog; the toast is posted, so the looper
		// must run before it can be read.
		d.down(d.url);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "x.mp3").exists());
		Launch.idle();
		assertEquals("java.io.IOException: File name outside of download folder: ../x.mp3", ShadowToast.getTextOfLatestToast());
		d.filenameeditor.setText("gone");
		// No such file is served, so the site's handler fails before sending any response and the
		// connection ends, which surfaces as this SocketException with no file left behind.
		d.down("http://mp3.sogou.com/get/Morning/gone.mp3");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "imusic/gone.mp3").exists());
		Launch.idle();
		assertEquals("java.net.SocketException: Unexpected end of file from server", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without mounted storage, down shows the alert at once, since no looper run comes between
		// the call and the checks.
		d.down(d.url);
		assertEquals("SD card error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("The SD card is not mounted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
