/*
 * Checks the grid AcMain builds in rlCanvas for each layout button, the getCanvasIndex hit test,
 * and gestures on cells: a drag that swaps two cells, a double tap that first fills the grid with
 * one cell and then opens AcMainViewFipper, and the device-panel toggle. Expected frames are
 * computed from W and the measured grid height h, with integer and float rounding matched to the
 * code's.
 */
package com.ElreLix.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.JalviVo.ui.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Layouts and cells, and the cell positions of the four layouts that they rest on. */
public class LayoutJobsTest extends AppTest {
	/**
	 * Grid width on the 1280-wide mdpi screen while the device panel is shown; hiding the panel
	 * widens the grid to 1280.
	 */
	static final int W = 960;

	/**
	 * Counts the cells whose isEnable() is true, taken as the number the layout shows.
	 */
	static int visibleCells() {
		int n = 0;
		for (VideoCanvas c : AcMain.canvas)
			if (c.isEnable())
				n++;
		return n;
	}

	/**
	 * Compares position and size as one string, so a failure shows all four numbers at once.
	 */
	static void assertCell(int index, int left, int top, int width, int height) {
		VideoCanvas c = AcMain.canvas[index];
		assertEquals("cell " + index, left + "," + top + " " + width + "x" + height,
				c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight());
	}

	/**
	 * The centre of each cell must hit-test back to that cell's own index.
	 */
	static void assertIndexAt(AcMain main, int index) {
		VideoCanvas c = AcMain.canvas[index];
		assertEquals(index, main.getCanvasIndex(c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2));
	}

	@Test
	public void layoutButtonsGiveGridsOf4_6_9_16() {
		AcMain main = startMain();
		// Read after setup and window focus, when rlCanvas has been measured; a zero height would
		// make every expected size 0.
		int h = main.findViewById(R.id.rlCanvas).getHeight();
		assertTrue(h > 0);

		click(main, R.id.btnLayout6);
		assertEquals(6, visibleCells());
		// Layout 6: cell 0 covers two thirds each way, 640 wide when W is 960. The other five
		// cells frame it in 320-wide thirds, with cell 2 mid-right and cell 5 bottom-right.
		assertCell(0, 0, 0, W * 2 / 3, (int) (h * (2 / 3f)));
		assertCell(2, W * 2 / 3, (int) (h / 3f), W / 3, (int) (h / 3f));
		assertCell(5, W * 2 / 3, (int) (h * (2 / 3f)), W / 3, (int) (h / 3f));
		for (int i = 0; i < 6; i++)
			assertIndexAt(main, i);
		// Hidden cells are never found, and a point off the grid finds none.
		assertEquals(-1, main.getCanvasIndex(W + 10, 10));

		click(main, R.id.btnLayout9);
		assertEquals(9, visibleCells());
		// Layout 9: a 3x3 grid of 320-wide cells; cell 4 is the centre and cell 8 the bottom
		// right, its top twice the rounded third.
		assertCell(4, W / 3, (int) (h / 3f), W / 3, (int) (h / 3f));
		assertCell(8, W * 2 / 3, (int) (h / 3f) * 2, W / 3, (int) (h / 3f));
		for (int i = 0; i < 9; i++)
			assertIndexAt(main, i);

		click(main, R.id.btnLayout_16);
		assertEquals(16, visibleCells());
		// Layout 16: 240-wide quarters; cell 6 sits at row 1, column 2, and cell 15 is the bottom
		// right.
		assertCell(6, W / 2, (int) (h / 4f), W / 4, (int) (h / 4f));
		assertCell(15, W / 4 * 3, (int) (h / 4f) * 3, W / 4, (int) (h / 4f));
		for (int i = 0; i < 16; i++)
			assertIndexAt(main, i);

		click(main, R.id.btnLayout4);
		assertEquals(4, visibleCells());
		// Layout 4: cell 3 is the bottom-right half in both directions.
		assertCell(3, W / 2, (int) (h / 2f), W / 2, (int) (h / 2f));
		for (int i = 0; i < 4; i++)
			assertIndexAt(main, i);
		// A point on a shared edge belongs to the lower index.
		assertEquals(0, main.getCanvasIndex(W / 2, (int) (h / 2f)));
	}

	@Test
	public void draggedCellSwapsWithTheOneItLandsOn() {
		AcMain main = startMain();
		VideoCanvas first = AcMain.canvas[0];
		VideoCanvas second = AcMain.canvas[1];
		View v = first.getView();
		// Touches use raw screen coordinates, and the grid starts 320 px from the screen's left
		// edge, so grid x 100 is screen x 420.
		int offset = 1280 - W;
		touch(v, MotionEvent.ACTION_DOWN, offset + 100, 100);
		// A small move starts the drag; the long move ends at grid x 700, which is inside cell 1
		// of the 4-cell layout.
		touch(v, MotionEvent.ACTION_MOVE, offset + 120, 100);
		touch(v, MotionEvent.ACTION_MOVE, offset + 700, 100);
		touch(v, MotionEvent.ACTION_UP, offset + 700, 100);

		// The two array entries swap, and each cell takes the other's frame.
		assertSame(first, AcMain.canvas[1]);
		assertSame(second, AcMain.canvas[0]);
		assertCell(1, W / 2, 0, W / 2, AcMain.canvas[1].getHeight());
		assertCell(0, 0, 0, W / 2, AcMain.canvas[0].getHeight());
	}

	static void tap(View v) throws InterruptedException {
		// A tap on its own comes longer than AcMain's CLICK_TIME after the one before.
		waitFor("a pause between taps", () -> System.currentTimeMillis() - lastDown > 600);
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_UP, 0, 0);
	}

	/**
	 * The second touch follows the first at once, inside CLICK_TIME, so the pair counts as a
	 * double tap.
	 */
	static void doubleTap(View v) throws InterruptedException {
		tap(v);
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_UP, 0, 0);
		idle();
	}

	/**
	 * Sends three events 10 ms apart along y 300; going from x 900 to x 300 is a leftward fling.
	 */
	static void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		MotionEvent[] events = { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0),
				MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0),
				MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0) };
		for (MotionEvent e : events)
			v.dispatchTouchEvent(e);
		idle();
	}

	@Test
	public void doubleTapEnlargesThenOpensFullScreenPagesAndTheDevicePanelHides() throws Exception {
		// Cell 0 plays channel 0; tapping cell 1 selects it, so the channel clicked next plays
		// there.
		AcMain main = playing(0);
		tap(AcMain.canvas[1].getView());
		clickChannel(main, 0, 1);
		waitPlaying(1);
		int h = main.findViewById(R.id.rlCanvas).getHeight();

		// The first double tap enlarges cell 1 to the whole grid, W by h.
		doubleTap(AcMain.canvas[1].getView());
		assertCell(1, 0, 0, W, h);
		doubleTap(AcMain.canvas[1].getView());
		// The second double tap opens the full-screen pages: one page and one dot per playing
		// cell, with cell 1's page shown.
		AcMainViewFipper pages = next(main, AcMainViewFipper.class);
		ViewFlipper flipper = (ViewFlipper) pages.findViewById(R.id.vfrAll);
		ViewGroup dots = (ViewGroup) pages.findViewById(R.id.all);
		assertEquals(2, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(2, dots.getChildCount());
		// A leftward fling from page 1 lands on page 0 and leaves the dot count unchanged.
		fling(flipper, 900, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(2, dots.getChildCount());
		// After a configuration change, the pages screen still holds both pages.
		pages = recreate(pages);
		assertEquals(2, ((ViewFlipper) pages.findViewById(R.id.vfrAll)).getChildCount());

		pages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After back, both cell views are in rlCanvas again, at their 4-cell frames, with the
		// enlargement undone.
		finishInto(main, pages);
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.rlCanvas);
		assertSame(grid, AcMain.canvas[0].getView().getParent());
		assertSame(grid, AcMain.canvas[1].getView().getParent());
		assertCell(1, W / 2, 0, W / 2, (int) (h / 2f));

		click(main, R.id.btnDeviceVisible);
		assertEquals(View.GONE, main.findViewById(R.id.rlDevice).getVisibility());
		// Hiding the device panel widens the grid to 1280, so cell 1 moves to x 640 and grows to
		// 640 wide; its height is unchanged.
		assertCell(1, 640, 0, 640, (int) (h / 2f));
	}
}
