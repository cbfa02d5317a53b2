package com.ElreLix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.JalviVo.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dvr.DvrStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the tablet screen, a card in it, the program's statics as a new process
 * has them, and the user's ways of driving the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	static final String USER = "admin";
	static final String PASSWORD = "123";
	static final int CHANNELS = 4;

	/**
	 * Every controller a test started. They are taken down in reverse at the end or on restart.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	DvrStandIn dvr;

	@Before
	public void firstStart() {
		// Storage checks through Environment see a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes the program's folder so no test sees an earlier test's files.
		deleteAll(new File("/sdcard/DvrPad"));
		newProcess();
	}

	/** A new process starts with empty statics, whatever an earlier test left in them. */
	static void newProcess() {
		// AcMain.deviceList is Config's shared list.
		if (AcMain.deviceList != null)
			AcMain.deviceList.clear();
		AcMain.favoritesAllList.clear();
		AcMain.favoritesPlayList.clear();
		AcMain.tagNameList.clear();
		AcMain.subfavList.clear();
	}

	/** The program ended and started again, its storage kept. */
	AcMain restart() {
		closeScreens();
		newProcess();
		return startMain();
	}

	private void closeScreens() {
		// Newest first, so a screen is destroyed before the one that started it.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).get().isDestroyed())
				started.get(i).pause().stop().destroy();
		}
		started.clear();
	}

	@After
	public void stopAll() throws Exception {
		closeScreens();
		if (dvr != null)
			dvr.close();
	}

	/**
	 * Depth first: a folder's contents go before the folder, since File.delete fails on a
	 * non-empty folder.
	 */
	static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		file.delete();
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible. Window focus is not included,
		// so it is given next.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		controller.windowFocusChanged(true);
		idle();
		return controller.get();
	}

	/** A started screen made again, as Android does on a configuration change. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T recreate(T activity) {
		// Matched by identity. After recreate, the controller holds the new activity and the old
		// reference no longer matches.
		for (ActivityController<?> controller : started)
			if (controller.get() == activity) {
				controller.recreate();
				idle();
				return (T) controller.get();
			}
		throw new AssertionError("not started");
	}

	/** AcMain as the launcher starts it, the window focus given. */
	AcMain startMain() {
		return start(AcMain.class, null);
	}

	/** The screen the activity started last, as Android would start it. */
	<T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent off Robolectric's started queue, so a second call sees the one after.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " was not started", intent);
		if (!intent.getComponent().getClassName().equals(cls.getName()))
			fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		return start(cls, intent);
	}

	/** Ends a screen started for a result and hands its result back. */
	static void finishInto(Activity parent, Activity child) {
		// Runs pending work, so a finish posted to the looper has happened before the check.
		idle();
		if (!child.isFinishing())
			fail(child.getClass().getSimpleName() + " did not finish");
		Intent data = shadowOf(child).getResultIntent();
		// The child's own intent stands for the request. Robolectric matches it to the
		// startActivityForResult call to find the request code.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), data);
		idle();
	}

	static void idle() {
		// With Robolectric's paused main looper, posted work runs only when the test idles it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull(v);
		v.performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Wall-clock time of the last ACTION_DOWN. tap waits on it to space taps apart.
	 */
	static long lastDown;

	static void touch(View v, int action, float rawX, float rawY) {
		if (action == MotionEvent.ACTION_DOWN)
			lastDown = System.currentTimeMillis();
		long now = SystemClock.uptimeMillis();
		// Down time equals event time, and the same x and y serve every action.
		MotionEvent e = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Waits, the main looper running, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// A 30-second wall-clock limit, checked every 20 ms so other threads can progress between
		// looper runs.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static AlertDialog dialog() {
		// Only the dialog shown last. Tests reset ShadowAlertDialog where an earlier dialog could
		// be picked up instead.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	static void dialogButton(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	void startDvr() throws Exception {
		dvr = new DvrStandIn(0, USER, PASSWORD, CHANNELS);
	}

	/** btnAdd, the form filled, btnOk. */
	AcDeviceInfo addDevice(AcMain main, String name, String address, String port,
			String user, String password, int channelsButton) {
		click(main, R.id.btnAdd);
		AcDeviceInfo form = next(main, AcDeviceInfo.class);
		type(form, R.id.edtDeviceName_info, name);
		type(form, R.id.edtAddress_info, address);
		type(form, R.id.edtPort_info_new, port);
		type(form, R.id.edtUserName_info, user);
		type(form, R.id.edtPassword_Info, password);
		click(form, channelsButton);
		click(form, R.id.btnOk);
		// A refused form stays open with its message, and no result is handed back.
		if (form.isFinishing())
			finishInto(main, form);
		return form;
	}

	/** The DVR stand-in added as a device of 4 channels. */
	void addDvr(AcMain main, String name) {
		addDevice(main, name, "127.0.0.1", String.valueOf(dvr.getPort()), USER, PASSWORD, R.id.rdbFour);
	}

	/** AcMain started and a channel of the DVR stand-in playing on cell 0, as play gives it. */
	AcMain playing(int channel) throws Exception {
		startDvr();
		return play(startMain(), channel);
	}

	/** The started DVR stand-in added as "Front", and a channel of it playing on cell 0. */
	AcMain play(AcMain main, int channel) throws InterruptedException {
		addDvr(main, "Front");
		clickChannel(main, 0, channel);
		waitPlaying(0);
		return main;
	}

	/** A device expanded in the list and one of its channels clicked. */
	static void clickChannel(AcMain main, int group, int child) {
		ExpandableListView elv = (ExpandableListView) main.findViewById(R.id.elvDevice);
		elv.expandGroup(group);
		idle();
		// A child has a flat position only while its group is expanded, hence the expand first.
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		int flat = elv.getFlatListPosition(packed);
		// getChildAt counts only rows on screen, so the first visible position is subtracted.
		View row = elv.getChildAt(flat - elv.getFirstVisiblePosition());
		elv.performItemClick(row, flat, 0);
		idle();
	}

	/** A cell selected the way a user does, by touching it. */
	static void selectCell(int index) {
		// A press and release on the cell's own view, with no move between.
		View v = AcMain.canvas[index].getView();
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_UP, 0, 0);
	}

	static void waitPlaying(int cell) throws InterruptedException {
		// Needs both the player's state and a bitmap shown in the cell's image view.
		waitFor("cell " + cell + " playing", () -> AcMain.canvas[cell].player.GetPlayerState() == 1
				&& AcMain.canvas[cell].imgVideo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}
}
