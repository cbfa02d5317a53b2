/*
 * Covers AcMain as a whole program: what a start restores, the exit dialog that saves and ends the
 * process, favorites groups, the options screen, the about screen and the ad banner. Several tests
 * end with restart(), which clears the statics and starts AcMain on the same storage, so anything
 * checked after it came from what was saved.
 */
package com.ElreLix.ui;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.JalviVo.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, favorites, options, about, exit and the ad banner. */
public class MainJobsTest extends AppTest {
	/**
	 * Back opens the exit dialog, and onKeyDown reports the key as handled; the positive button
	 * confirms.
	 */
	static void backAndConfirm(AcMain main) {
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void startLaysOutTheSavedGridAndAutoPlaysTheHistory() throws Exception {
		AcMain main = startMain();
		// All 16 cell views exist in rlCanvas from the start; the layout only decides how many are
		// enabled, 4 when nothing is saved.
		assertEquals(16, ((android.view.ViewGroup) main.findViewById(R.id.rlCanvas)).getChildCount());
		assertEquals(4, LayoutJobsTest.visibleCells());
		assertEquals(0, AcMain.deviceList.size());
		assertEquals(main.getString(R.string.ready), AcMain.canvas[0].tvState.getText().toString());

		startDvr();
		play(main, 2);
		click(main, R.id.btnLayout9);
		// Confirming exit stores the 9-cell layout and the play history.
		backAndConfirm(main);

		main = restart();
		assertEquals("Front", AcMain.deviceList.get(0).getName());
		assertEquals(9, LayoutJobsTest.visibleCells());
		// With auto play on by default, the restart plays the saved history by itself, and cell 0
		// returns on channel 2.
		waitPlaying(0);
		assertEquals(2, AcMain.canvas[0].getChannel());
	}

	@Test
	public void exitAsksThenSavesAndEnds() throws Exception {
		AcMain main = playing(1);
		click(main, R.id.btnLayout_16);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The negative button keeps the process alive and saves nothing, so the stored layout is
		// still 4.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(4, Config.readCanvas(main));

		backAndConfirm(main);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(16, Config.readCanvas(main));
		// The stored history entry keeps the channel that was playing, 1.
		assertEquals(1, Config.ReadDeviceListHistory(main).get(0).getCurrentChannel());
		assertFalse(Config.readAutoPlay(main)[0]);
		assertEquals(1, AcMain.deviceList.size());
		main = restart();
		assertEquals(1, AcMain.deviceList.size());
	}

	/**
	 * Types into the open name dialog's field and presses its positive button.
	 */
	static void nameTheFavorite(String name) {
		((EditText) dialog().findViewById(R.id.txtnameinput)).setText(name);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	@Test
	public void favoritesSaveThePlayingCellsAndPlayThemBack() throws Exception {
		startDvr();
		AcMain main = startMain();
		click(main, R.id.btnFavorites);
		// With no cell playing, btnFavorites refuses with the no_play toast.
		assertEquals(main.getString(R.string.no_play), ShadowToast.getTextOfLatestToast());
		play(main, 1);
		// Tapping cell 1 selects it, so channel 3 plays there; the group then holds channel 1 on
		// one cell and channel 3 on another.
		LayoutJobsTest.tap(AcMain.canvas[1].getView());
		clickChannel(main, 0, 3);
		waitPlaying(1);

		click(main, R.id.btnFavorites);
		// After the empty-name toast, the next name goes into the latest dialog without pressing
		// btnFavorites again; the same happens after already_exists.
		nameTheFavorite("");
		assertEquals(main.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
		nameTheFavorite("Lobby");
		assertEquals(main.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		click(main, R.id.btnFavorites);
		nameTheFavorite("Lobby");
		assertEquals(main.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
		nameTheFavorite("Gate");

		// tvFavorites shows the favorites list, which holds the two groups Lobby and Gate.
		click(main, R.id.tvFavorites);
		ListView list = (ListView) main.findViewById(R.id.favoriteslist);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		click(main, R.id.btnDelete);
		// Deletes row 1, Gate, leaving one group in the list and in storage.
		list.getChildAt(1).findViewById(R.id.btnDeleteImg).performClick();
		assertEquals(1, list.getAdapter().getCount());

		main = restart();
		click(main, R.id.tvFavorites);
		list = (ListView) main.findViewById(R.id.favoriteslist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lobby", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		// Tapping cell 2 selects it, so the group plays from there: cells 2 and 3 on channels 1
		// and 3.
		LayoutJobsTest.tap(AcMain.canvas[2].getView());
		clickRow(list, 0);
		waitPlaying(2);
		waitPlaying(3);
		assertEquals(1, AcMain.canvas[2].getChannel());
		assertEquals(3, AcMain.canvas[3].getChannel());
	}

	@Test
	public void optionsAreSavedAndInForceAtTheNextStart() throws Exception {
		AcMain main = playing(0);
		click(main, R.id.btnOption);
		AcIsAutoPlay options = next(main, AcIsAutoPlay.class);
		// Auto play starts checked.
		assertTrue(((CheckBox) options.findViewById(R.id.cbAuto)).isChecked());
		click(options, R.id.cbAuto);
		click(options, R.id.cbAudio);
		click(options, R.id.btnOk);
		finishInto(main, options);
		backAndConfirm(main);

		main = restart();
		assertFalse(AcMain.optionInfo.IsAuto);
		// With auto play off, the restart leaves cell 0's player in state 0 even though the
		// history holds a channel.
		assertEquals(0, AcMain.canvas[0].player.GetPlayerState());
		click(main, R.id.btnOption);
		options = next(main, AcIsAutoPlay.class);
		assertFalse(((CheckBox) options.findViewById(R.id.cbAuto)).isChecked());
		assertTrue(((CheckBox) options.findViewById(R.id.cbAudio)).isChecked());
		// The main-stream box was never touched, so it stays unchecked.
		assertFalse(((CheckBox) options.findViewById(R.id.cbMainStream)).isChecked());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		AcMain main = startMain();
		click(main, R.id.btnAbout);
		AcAbout about = next(main, AcAbout.class);
		String text = ((TextView) about.findViewById(R.id.tvInfo)).getText().toString();
		assertTrue(text, text.contains(main.getString(R.string.app_name)) && text.contains("1.0"));
	}

	@Test
	public void adBannerStaysHiddenForAnUnpaidPhone() {
		AcMain main = startMain();
		// One second of main-looper time lets delayed banner work run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Without a payment flag the banner view stays GONE.
		assertFalse(AcMain.IsHavPay);
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
	}
}
