package com.obrotro.music_downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import musicsite.MusicSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a person would use it: mvn -B test -Dtest=Launch -Dmusic=FOLDER -Dquery=WORDS
 * [-Drow=N -Daction=play|download [-Dname=NAME]]. Robolectric stands in for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws Exception {
		MusicSite.start(new File(System.getProperty("music")));
		device();
		main m = search(System.getProperty("query", ""));
		if (m.listview.getAdapter().isEmpty())
			System.out.println("The list is empty.");
		for (int i = 0; i < m.listview.getAdapter().getCount(); i++)
			System.out.println(row(m, i));
		int row = Integer.getInteger("row", 1);
		if ("play".equals(System.getProperty("action"))) {
			player p = play(m, row);
			System.out.println("Playing " + p.url + " (playing: " + p.player.isPlaying() + ")");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
			Thread.sleep(300);
			idle();
			System.out.println("Bar: " + p.seekbar.getProgress() + " of " + p.seekbar.getMax() + " after 20 s");
			p.findViewById(R.id.cancel).performClick();
			System.out.println("Cancel: screen closed " + p.isFinishing());
		}
		if ("download".equals(System.getProperty("action"))) {
			download(m, row, System.getProperty("name", ""));
			for (File f : new File(Environment.getExternalStorageDirectory(), "imusic").listFiles())
				System.out.println("Saved " + f + " (" + f.length() + " bytes)");
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The device's part: mounted storage, and media that any data source can play (60 s long). */
	static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Opens main as the launcher would. */
	static main open() {
		return Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/** Opens main, types the words into q and taps Search. */
	static main search(String words) {
		main m = open();
		m.query.setText(words);
		m.findViewById(R.id.search_button).performClick();
		await(() -> !m.wait.isShowing());
		return m;
	}

	/** The row at the position as the list shows it: number, title, singer, album, size, format. */
	static String row(main m, int position) {
		View view = m.listview.getAdapter().getView(position, null, m.listview);
		StringBuilder row = new StringBuilder();
		for (int id : new int[] {R.id.id, R.id.songname, R.id.singer, R.id.album, R.id.size, R.id.format})
			row.append(row.length() > 0 ? "  " : "").append(((TextView) view.findViewById(id)).getText());
		return row.toString();
	}

	/** Taps the row (1-based), chooses the menu item (0 Play, 1 Download); gives the started intent. */
	static Intent choose(main m, int row, int item) {
		m.listview.performItemClick(m.listview.getChildAt(row - 1), row - 1, row - 1);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(m).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Chooses Play on the row and waits until the player has set playback going. */
	static player play(main m, int row) {
		player p = Robolectric.buildActivity(player.class, choose(m, row, 0)).setup().get();
		await(() -> p.seekbar.getMax() == 250);
		return p;
	}

	/** Chooses Download on the row, types the name into the save dialog, taps OK and waits for the end. */
	static downloader download(main m, int row, String name) {
		downloader d = Robolectric.buildActivity(downloader.class, choose(m, row, 1)).setup().get();
		d.filenameeditor.setText(name);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(d::isFinishing);
		return d;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			Thread.yield();
		}
	}
}
