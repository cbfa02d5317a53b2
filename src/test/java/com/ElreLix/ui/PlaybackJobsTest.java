/*
 * Checks playback on the main screen's cells. The tests cover which cell plays which channel and
 * how the watch history records it, reconnecting and then failing on a wrong password, stop, play
 * and stop-all, and a held PTZ button moving the picture. They also check snapshot and recording
 * with the toasts that refuse them. State is read from AcMain's static canvas array and history,
 * and from files in the user image and video directories.
 */
package com.ElreLix.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.JalviVo.ui.R;
import com.ElreLix.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Watching a channel, play and stop, PTZ, snapshot and record on the DVR stand-in. */
public class PlaybackJobsTest extends AppTest {
	static String state(int cell) {
		// The text of a cell's state label, compared against string resources.
		return AcMain.canvas[cell].tvState.getText().toString();
	}

	/** The first row, from the top, of the marker in the cell's picture. */
	static int markerTop(int cell) {
		// Scans the middle column from the top for the first pixel with a green component above
		// 120, and returns -1 if there is none. A marker that moves up gives a smaller row.
		Bitmap bmp = ((BitmapDrawable) AcMain.canvas[cell].imgVideo.getDrawable()).getBitmap();
		for (int y = 0; y < bmp.getHeight(); y++)
			if (Color.green(bmp.getPixel(bmp.getWidth() / 2, y)) > 120)
				return y;
		return -1;
	}

	static File[] files(String dir) {
		// listFiles gives null for a missing path, so an empty array is returned and length checks
		// read 0.
		File[] files = new File(dir).listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void channelsPlayOnTheSelectedCellsAndGoIntoTheHistory() throws Exception {
		// Cell 0 is left on channel 1, as asserted below. Selecting cell 1 and choosing channel 2
		// of device 0 plays channel 2 there.
		AcMain main = playing(1);
		selectCell(1);
		clickChannel(main, 0, 2);
		waitPlaying(1);

		assertEquals(1, AcMain.canvas[0].getChannel());
		assertEquals(2, AcMain.canvas[1].getChannel());
		// The newest history entry holds the device name, channel 2 and view count 1, the index of
		// the cell. The stored history has the same channel at index 1.
		DeviceInfo last = AcMain.deviceListhistory.get(AcMain.deviceListhistory.size() - 1);
		assertEquals("Front", last.getName());
		assertEquals(2, last.getCurrentChannel());
		assertEquals(1, last.getViewCount());
		assertEquals(2, Config.ReadDeviceListHistory(main).get(1).getCurrentChannel());
		// Another channel on the same cell must replace that entry, so exactly one entry still has
		// view count 1.
		clickChannel(main, 0, 3);
		waitFor("channel 3 on cell 1", () -> AcMain.canvas[1].getChannel() == 3);
		int entries = 0;
		for (DeviceInfo info : AcMain.deviceListhistory)
			if (info.getViewCount() == 1)
				entries++;
		assertEquals(1, entries);
	}

	@Test
	public void wrongPasswordReconnectsThenFails() throws Exception {
		startDvr();
		AcMain main = startMain();
		// With the wrong password, the state first reads reconnect. Later the reconnect count
		// reaches MAX_RECONNECT_COUNT with connect_fail shown, and the player state is not 1.
		addDevice(main, "Front", "127.0.0.1", String.valueOf(dvr.getPort()), USER, "wrong", R.id.rdbFour);
		clickChannel(main, 0, 0);
		String reconnect = main.getString(R.string.reconnect);
		waitFor("reconnect", () -> state(0).equals(reconnect));
		waitFor("connect fail", () -> AcMain.canvas[0].getReconnectCount() == VideoCanvas.MAX_RECONNECT_COUNT
				&& state(0).equals(main.getString(R.string.connect_fail)));
		assertFalse(AcMain.canvas[0].player.GetPlayerState() == 1);
	}

	@Test
	public void playRestartsFromTheHistoryStopAndStopAllEnd() throws Exception {
		AcMain main = playing(3);
		click(main, R.id.btnStop);
		// Player state 2 is the stopped state, matching the texts RulesTest maps to 1 (playing)
		// and 2 (stop).
		waitFor("stopped", () -> AcMain.canvas[0].player.GetPlayerState() == 2);
		waitFor("play shown", () -> main.findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE);

		click(main, R.id.btnPlay);
		waitPlaying(0);
		// Play restarts the cell from the history on its last channel, 3.
		assertEquals(3, AcMain.canvas[0].getChannel());

		selectCell(1);
		clickChannel(main, 0, 0);
		waitPlaying(1);
		click(main, R.id.btnStopAll);
		waitFor("all stopped", () -> AcMain.canvas[0].player.GetPlayerState() == 2
				&& AcMain.canvas[1].player.GetPlayerState() == 2);
	}

	@Test
	public void heldPtzButtonMovesThePicture() throws Exception {
		AcMain main = playing(0);
		// The marker's row is read before the button is held. While up is held, the marker must
		// rise by more than 10 rows.
		int top = markerTop(0);
		click(main, R.id.btnCloudVisible);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llCloud).getVisibility());

		View up = main.findViewById(R.id.btnUp);
		touch(up, MotionEvent.ACTION_DOWN, 0, 0);
		waitFor("the marker to go up", () -> markerTop(0) < top - 10);
		touch(up, MotionEvent.ACTION_UP, 0, 0);
	}

	@Test
	public void snapshotOfThePlayingCellElseItsToast() throws Exception {
		startDvr();
		AcMain main = startMain();
		// With no cell playing, a snapshot is refused with the nopictips toast.
		click(main, R.id.btnSnap);
		assertEquals(main.getString(R.string.nopictips), ShadowToast.getTextOfLatestToast());

		play(main, 0);
		click(main, R.id.btnSnap);
		waitFor("a snapshot", () -> files(Config.UserImageDir).length == 1);
		File snap = files(Config.UserImageDir)[0];
		assertTrue(snap.getName().endsWith(".jpeg"));
		assertTrue(android.graphics.BitmapFactory.decodeFile(snap.getPath()).getWidth() > 0);

		// Once external storage reports MEDIA_REMOVED, a snapshot gives the NoSdcard toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(main, R.id.btnSnap);
		assertEquals(main.getString(R.string.NoSdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordUntilPressedAgainAndBackIsRefusedMeanwhile() throws Exception {
		startDvr();
		AcMain main = startMain();
		click(main, R.id.btnRecord);
		assertEquals(main.getString(R.string.only_play_record), ShadowToast.getTextOfLatestToast());
		play(main, 0);

		click(main, R.id.btnRecord);
		assertTrue(AcMain.canvas[0].player.GetIsSnapVideo());
		assertEquals(View.VISIBLE, AcMain.canvas[0].tvisRecordingStatus.getVisibility());
		// While recording, the back key returns false. The toast is play_record and channel
		// followed by the cell's channel 0.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.play_record) + main.getString(R.string.channel) + 0,
				ShadowToast.getTextOfLatestToast());
		File[] recordings = files(Config.UserVideoDir);
		assertEquals(1, recordings.length);
		// A file longer than 5000 bytes is taken as the sign that frames were written.
		waitFor("frames recorded", () -> recordings[0].length() > 5000);

		click(main, R.id.btnRecord);
		assertFalse(AcMain.canvas[0].player.GetIsSnapVideo());
		assertTrue(recordings[0].getName().endsWith(".mp4"));
	}
}
