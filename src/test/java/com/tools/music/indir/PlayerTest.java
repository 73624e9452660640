/*
 * Drives the two player screens as a user reaches them. SubActivity, the online player, opens from
 * a tapped search result, and ZubActivity, the local player, opens from the phone's track list.
 * The tests check what each screen plays, its labels, its controls, lookups of missing addresses,
 * cleanup on leaving, the download request and the sound copies. The helpers chain: openSearch,
 * then a search and a tap in result, then Host.start on the intent that was started. Host.settle
 * between steps runs the queued background work so that server replies reach the screens.
 */
package com.tools.music.indir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import host.Host;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The online and the local player, the download and the sounds. */
public class PlayerTest extends AppTest {

	/** What the search list asks for when the first online result of the text is tapped. */
	static Intent result(String text) throws Exception {
		SearchActivity search = openSearch();
		search.searchBox.setText(text);
		search.tikla.performClick();
		// Runs the search's queued task and hands its result to the list, so that row 0 exists
		// before the tap.
		Host.settle();
		search.liste.performItemClick(null, 0, 0);
		// openSearch already drained the earlier intents, so the tap's intent is the only one.
		return Host.started().get(0);
	}

	static SubActivity openResult(String text) throws Exception {
		return Host.start(result(text));
	}

	static DataSource source(MediaPlayer player) {
		return shadowOf(player).getDataSource();
	}

	/** Play, pause, seek and stop, on a player screen's buttons, its player and its seek bar. */
	static void playPauseSeekStop(View screen, MediaPlayer player, SeekBar kaydir) throws Exception {
		View oynat = screen.findViewById(R.id.oynat);
		View duraklat = screen.findViewById(R.id.duraklat);
		oynat.performClick();
		assertTrue(player.isPlaying());
		assertEquals(View.VISIBLE, duraklat.getVisibility());
		assertEquals(View.GONE, oynat.getVisibility());
		duraklat.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		assertEquals(View.VISIBLE, oynat.getVisibility());

		// The bar counts whole seconds: progress 42 must seek the player to 42 × 1000 = 42000 ms
		// once the touch ends.
		kaydir.setProgress(42);
		shadowOf(kaydir).getOnSeekBarChangeListener().onStopTrackingTouch(kaydir);
		Host.settle();
		assertEquals(42000, player.getCurrentPosition());

		// Stop is checked as a pause plus a seek to 0, with the bar reset too, so play can start
		// again from the beginning.
		screen.findViewById(R.id.durdur).performClick();
		Host.settle();
		assertEquals(0, player.getCurrentPosition());
		assertEquals(0, kaydir.getProgress());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
	}

	@Test
	public void onlineTrackPlays() throws Exception {
		SubActivity sub = openResult("kenar");
		// Host.up makes every source decode as ten minutes long, so 03:05 comes from the search
		// reply, not from the player.
		assertEquals(DataSource.toDataSource("http://cdn.musicapp.example/301.mp3"), source(sub.myMediaPlayer));
		assertEquals("Deniz Kenarı.mp3", sub.tv_title.getText().toString());
		assertEquals("03:05", sub.son.getText().toString());

		playPauseSeekStop(sub.getWindow().getDecorView(), sub.myMediaPlayer, sub.kaydir);
		assertEquals("00:00", sub.bas.getText().toString());
	}

	@Test
	public void trackWithoutAddressAsksTheTrackService() throws Exception {
		// This result's row carries no address, so the player must get one from the track service
		// before it can play.
		SubActivity sub = openResult("feneri");
		assertEquals(DataSource.toDataSource("http://cdn.musicapp.example/302.mp3"), source(sub.myMediaPlayer));

		// The track service answers "dosya:x:0" for an id with no file, so nothing is set as a
		// source and the dosyainmez toast shows.
		SubActivity none = openResult("yağmur");
		assertNull(source(none.myMediaPlayer));
		assertEquals(none.getString(R.string.dosyainmez), ShadowToast.getTextOfLatestToast());

		Intent feneri = result("feneri");
		// The intent is built while the server still runs, so only the player's later address
		// lookup fails, which leaves HttpClient returning "".
		Host.services.stop();
		SubActivity failed = Host.start(feneri);
		assertNull("a failed lookup plays nothing", source(failed.myMediaPlayer));
		assertEquals(failed.getString(R.string.dosyainmez), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingAPlayerEndsItsDialogAndRefresh() throws Exception {
		// Destroyed before any settle, while the lookup is still queued, so the progress dialog
		// that the screen opened must be dismissed by leaving.
		ActivityController<SubActivity> asking = Robolectric.buildActivity(SubActivity.class, result("kenar")).setup();
		asking.pause().stop().destroy();
		assertFalse(asking.get().progressDialog.isShowing());

		ActivityController<SubActivity> sub = Robolectric.buildActivity(SubActivity.class, result("kenar")).setup();
		// Settling first lets playback start and the seek-bar refresh runnable be posted.
		// Destroying the screen must then remove that runnable from the handler.
		Host.settle();
		sub.pause().stop().destroy();
		assertFalse(sub.get().seekHandler.hasCallbacks(sub.get().run));

		// With no text typed, row 0 is the phone's first local track, which opens ZubActivity.
		openSearch().liste.performItemClick(null, 0, 0);
		ActivityController<ZubActivity> zub = Robolectric.buildActivity(ZubActivity.class, Host.started().get(0)).setup();
		zub.pause().stop().destroy();
		assertFalse(zub.get().seekHandler.hasCallbacks(zub.get().run));
	}

	@Test
	public void downloadIsQueuedIntoTheMusicFolder() throws Exception {
		SubActivity sub = openResult("kenar");
		sub.indir.performClick();

		ShadowDownloadManager downloads = shadowOf((DownloadManager) sub.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// SubActivity keeps the queued request's id in a static field, which is the key into the
		// shadow's recorded requests.
		DownloadManager.Request request = downloads.getRequest(SubActivity.downloadReference);
		assertEquals(Uri.parse("http://cdn.musicapp.example/301.mp3"), shadowOf(request).getUri());
		assertEquals("Deniz Kenarı.mp3", shadowOf(request).getTitle());
		// The file lands under external storage in musicapp, named by the track's title, for
		// example "Deniz Kenarı.mp3".
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "musicapp/Deniz Kenarı.mp3")),
				shadowOf(request).getDestination());
		assertEquals(sub.getString(R.string.basladi), ShadowToast.getTextOfLatestToast());
		// After queueing, the download button is swapped for its done view.
		assertEquals(View.VISIBLE, sub.indir2.getVisibility());
		assertEquals(View.GONE, sub.indir.getVisibility());
	}

	/** The local player for the first of the phone's tracks, as the search list opens it. */
	static ZubActivity openLocal() throws Exception {
		SearchActivity search = openSearch();
		search.liste.performItemClick(null, 0, 0);
		return Host.start(Host.started().get(0));
	}

	@Test
	public void localTrackPlays() throws Exception {
		ZubActivity zub = openLocal();
		// The media store stub saves absolute paths under stubs/data/phone, so the player's source
		// is the file itself.
		assertEquals(DataSource.toDataSource(new File("stubs/data/phone/sabah.wav").getAbsolutePath()), source(zub.mPlayer));
		// The player decodes every source as ten minutes long, so 01:35 must come from the track's
		// stored duration.
		assertEquals("01:35", zub.son.getText().toString());

		playPauseSeekStop(zub.getWindow().getDecorView(), zub.mPlayer, zub.kaydir);
	}

	@Test
	public void localTrackBecomesRingtoneNotificationAndAlarm() throws Exception {
		ZubActivity zub = openLocal();
		// Parallel arrays: index k pairs a button with its done view, its RingtoneManager type,
		// its media store flag column and its toast.
		int[] buttons = { R.id.b_1, R.id.b_2, R.id.b_3 };
		int[] done = { R.id.b__1, R.id.b__2, R.id.b__3 };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] flags = { "is_ringtone", "is_notification", "is_alarm" };
		int[] toasts = { R.string.azya1, R.string.azya2, R.string.azya3 };
		for (int k = 0; k < 3; k++) {
			zub.findViewById(buttons[k]).performClick();

			// Each button copies the track to musicapp_zilsesi/_k_musicapp.mp3, with k from 1 to
			// 3; for example, the notification button (k = 1) writes _2_musicapp.mp3.
			File copy = new File(Environment.getExternalStorageDirectory(), "musicapp_zilsesi/_" + (k + 1) + "_musicapp.mp3");
			// A copy with the same length as the source file counts as a whole copy.
			assertEquals(new File(zub.kelime).length(), copy.length());
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(zub, types[k]);
			// The default sound's uri must point to a media store row for the copy with its own
			// flag column set to 1, so the app both inserted the row and set it as the default.
			Cursor row = zub.getContentResolver().query(sound, new String[] { "_data", flags[k] }, null, null, null);
			assertTrue(row.moveToFirst());
			assertEquals(copy.getAbsolutePath(), row.getString(0));
			assertEquals(1, row.getInt(1));
			assertEquals(zub.getString(toasts[k]), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, zub.findViewById(done[k]).getVisibility());
			assertEquals(View.GONE, zub.findViewById(buttons[k]).getVisibility());
		}
	}
}
