/*
 * Covers the snapshots and recordings made on a playing cell, browsed from the main screen. The
 * picture test takes two snapshots, opens one in the detail view, zooms in and out, deletes the
 * selected picture and checks the list after going back. The recording test records for a few
 * seconds, then plays the file, changes the frame rate, seeks, pauses, snapshots and stops it. It
 * also opens a damaged file, then deletes recordings one by one in the detail view until none
 * remain. bitmapWidth and drag are small helpers shared by both tests.
 */
package com.ElreLix.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ElreLix.tool.LocalFile;
import com.JalviVo.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The snapshots and recordings made on a playing cell, browsed. */
public class MediaJobsTest extends AppTest {
	static int bitmapWidth(android.graphics.drawable.Drawable d) {
		// Throws ClassCastException if the drawable is not a BitmapDrawable, which fails the test.
		return ((BitmapDrawable) d).getBitmap().getWidth();
	}

	static void drag(SeekBar bar, float fraction) {
		// Maps the fraction onto the track between the paddings and taps at half the bar's height.
		// Example: width 200 with padding 10 on each side gives 10 + 0.5 × 180 = 100 for fraction
		// 0.5.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
		idle();
	}

	@Test
	public void picturesListedOpenLargeZoomAndDelete() throws Exception {
		AcMain main = playing(0);
		click(main, R.id.btnBrowsePicture);
		next(main, AcMediaList.class);
		// Browsing before any snapshot exists gives the none_files toast.
		assertEquals(main.getString(R.string.none_files), ShadowToast.getTextOfLatestToast());
		LocalFile.CreateDirectory(Config.UserImageDir);
		// With the image directory present but empty, a detail view opened directly has its delete
		// button INVISIBLE.
		AcImageDetail empty = start(AcImageDetail.class, new Intent(main, AcImageDetail.class));
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.btnDelete).getVisibility());
		for (int n = 1; n <= 2; n++) {
			// The loop counter is copied into a local the lambda can capture. Each press must add
			// exactly one file.
			int count = n;
			click(main, R.id.btnSnap);
			waitFor("snapshot " + n, () -> PlaybackJobsTest.files(Config.UserImageDir).length == count);
		}

		click(main, R.id.btnBrowsePicture);
		AcMediaList list = next(main, AcMediaList.class);
		ListView rows = (ListView) list.findViewById(R.id.lvMedia);
		assertEquals(2, rows.getAdapter().getCount());
		assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.imgThumb)).getDrawable());
		MainJobsTest.clickRow(rows, 1);
		// Clicking a row finishes the list and opens the detail view.
		assertTrue(list.isFinishing());
		AcImageDetail detail = next(list, AcImageDetail.class);
		View image = detail.findViewById(R.id.imgDetail);
		// Zoom in, child 1, scales the width by 3/2, and each zoom out, child 0, halves it.
		// Example: 640 becomes 960, then 480, then 240, which is 640 × 3/8.
		int width = bitmapWidth(image.getBackground());
		ViewGroup zoom = (ViewGroup) detail.findViewById(R.id.zcScale);
		zoom.getChildAt(1).performClick();
		assertEquals(width * 3 / 2, bitmapWidth(image.getBackground()));
		zoom.getChildAt(0).performClick();
		zoom.getChildAt(0).performClick();
		assertEquals(width * 3 / 8, bitmapWidth(image.getBackground()));

		// A swipe to the first picture selects it without a click.
		String first = LocalFile.GetMatchExtFiles(Config.UserImageDir, "jpeg").get(0);
		((Gallery) detail.findViewById(R.id.gaThumb)).setSelection(0);
		idle();
		// Delete removes the selected first picture, leaving one file.
		click(detail, R.id.btnDelete);
		assertFalse(new File(first).exists());
		assertEquals(1, PlaybackJobsTest.files(Config.UserImageDir).length);
		// Back finishes the detail view and returns to a list that now shows one row.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		list = next(detail, AcMediaList.class);
		assertEquals(1, ((ListView) list.findViewById(R.id.lvMedia)).getAdapter().getCount());
	}

	@Test
	public void recordingsListedShownPlayedAndDeleted() throws Exception {
		AcMain main = playing(0);
		// The clock is read before the first press. The recording file exists right after that
		// press, since index 0 is read at once.
		long start = System.currentTimeMillis();
		click(main, R.id.btnRecord);
		File recording = PlaybackJobsTest.files(Config.UserVideoDir)[0];
		// A user records for a while: here a few seconds.
		waitFor("a recording of 3 s", () -> System.currentTimeMillis() - start > 3500);
		click(main, R.id.btnRecord);

		click(main, R.id.btnBrowseVideo);
		AcMediaList list = next(main, AcMediaList.class);
		ListView rows = (ListView) list.findViewById(R.id.lvMedia);
		assertEquals(1, rows.getAdapter().getCount());
		// A long press opens playback, while a plain row click further down opens the detail view
		// instead.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		VideoPlayback playback = next(list, VideoPlayback.class);
		ImageView picture = (ImageView) playback.findViewById(R.id.imgVod);
		waitFor("the recording playing", () -> picture.getDrawable() instanceof BitmapDrawable);
		SeekBar progress = (SeekBar) playback.findViewById(R.id.sbProgressNew);
		// A recording of more than 3.5 s must give a progress maximum of at least 3.
		assertTrue(progress.getMax() >= 3);
		View title = playback.findViewById(R.id.rlTitle), pause = playback.findViewById(R.id.btnPause);
		waitFor("the picture between the title and the progress bar while playing", () -> pause.getVisibility() == View.VISIBLE
				&& picture.getHeight() > 0 && picture.getTop() >= title.getBottom() && picture.getBottom() <= progress.getTop());

		// Dragging the frame-rate bar to its start must read "2 fps".
		drag((SeekBar) playback.findViewById(R.id.fpsProgress), 0);
		assertEquals("2 fps", ((TextView) playback.findViewById(R.id.fpstextview)).getText().toString());
		// The fraction 2/max lands on position 2. For example, max 4 gives fraction 0.5.
		drag(progress, 1f * 2 / progress.getMax());
		waitFor("the seek", () -> progress.getProgress() == 2);
		click(playback, R.id.btnPause);
		waitFor("play shown", () -> playback.findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE);
		// Pausing keeps the progress at 2.
		assertEquals(2, progress.getProgress());
		click(playback, R.id.btnPlay);
		click(playback, R.id.btnSnap);
		waitFor("a snapshot", () -> PlaybackJobsTest.files(Config.UserImageDir).length == 1);
		click(playback, R.id.btnStop);
		// Stop must bring the progress back to 0.
		waitFor("stopped", () -> progress.getProgress() == 0);
		click(playback, R.id.btnBack);
		assertTrue(playback.isFinishing());
		// A file of plain text named like a recording, opened through the "fileName" extra, must
		// give a progress maximum of 0. It is deleted afterwards so it can't add a row to the
		// list.
		File damaged = new File(Config.UserVideoDir, "damaged.mp4");
		Files.write(damaged.toPath(), "not a recording".getBytes());
		VideoPlayback broken = start(VideoPlayback.class, new Intent(list, VideoPlayback.class).putExtra("fileName", damaged.getPath()));
		assertEquals(0, ((SeekBar) broken.findViewById(R.id.sbProgressNew)).getMax());
		damaged.delete();

		// Two copies of the recording sit next to it. After the original is deleted, the detail
		// view moves on to z1.mp4, and the third delete leaves no file and shows the none_files
		// toast.
		String[] copies = { Config.UserVideoDir + "z1.mp4", Config.UserVideoDir + "z2.mp4" };
		for (String copy : copies)
			LocalFile.CopyFile(recording.getPath(), copy);
		MainJobsTest.clickRow(rows, 0);
		AcVideoDetail detail = next(list, AcVideoDetail.class);
		String info = ((TextView) detail.findViewById(R.id.tvInfo)).getText().toString();
		assertTrue(info, info.contains(recording.getName()));
		assertEquals(recording.getPath(), shadowOf((VideoView) detail.findViewById(R.id.vvRecord)).getVideoPath());
		click(detail, R.id.btnDelete);
		assertFalse(recording.exists());
		assertEquals(copies[0], shadowOf((VideoView) detail.findViewById(R.id.vvRecord)).getVideoPath());
		click(detail, R.id.btnDelete);
		click(detail, R.id.btnDelete);
		assertEquals(main.getString(R.string.none_files), ShadowToast.getTextOfLatestToast());
		click(detail, R.id.btnBack);
		list = next(detail, AcMediaList.class);
		assertEquals(0, ((ListView) list.findViewById(R.id.lvMedia)).getAdapter().getCount());
	}
}
