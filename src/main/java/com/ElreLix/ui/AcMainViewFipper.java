/*
 * Shows the full-screen canvas views from AcMain.canvas in a ViewFlipper so the user can swipe
 * between them, with a row of dot images below as a page indicator. onCreate reads the chosen
 * index from the intent, and InitView moves each full-screen canvas view into the flipper and
 * opens the matching page. A GestureDetector fed by the flipper's touch listener turns flings into
 * page changes and a double tap into leaving the screen. The fields index and img must stay in
 * step with the flipper's displayed child. parent() detaches the canvas views whenever the screen
 * is left.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.JalviVo.ui.R;

public class AcMainViewFipper extends Activity {

	/**
	 * Horizontal distance in pixels, and speed in pixels per second, that a fling must exceed to
	 * change page.
	 */
	private final static int FLING_MIN_DISTANCE = 100;
	private final static int FLING_MIN_VELOCITY = 200;
	private ImageView[] img;
	private int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;
	private ViewFlipper vfpView = null;

	private LinearLayout linear;

	private int index = 0;
	/**
	 * Number of canvas views added to the flipper; it also sizes the indicator array.
	 */
	private int count = 0;
	private GestureDetector gd;

	private int selectedIndex = -1;
	private int countSeleted = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_main);
		// Falls back to 0 when the intent carries no index.
		selectedIndex = getIntent().getIntExtra("index", 0);
		System.out.println("selectedIndex=====>" + selectedIndex);
		InitView();

	}

	private void InitView() {

		gd = new GestureDetector(new OnGesture());
		gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			public boolean onSingleTapConfirmed(MotionEvent e) {
				System.out.println("单击事件~~~~~~~~~~");
				return true;
			}

			public boolean onDoubleTapEvent(MotionEvent e) {
				System.out.println("双击事件~~~444~~~~~~~");
				// The canvas views are detached before finishing so they can be attached to
				// another parent.
				parent();
				finish();
				return true;
			}

			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}
		});

		linear = (LinearLayout) findViewById(R.id.all);
		vfpView = (ViewFlipper) findViewById(R.id.vfrAll);
		vfpView.setOnTouchListener(new OnTouch());
		// Being long-clickable lets the flipper keep receiving the rest of a touch gesture, which
		// the detector needs to see a fling.
		vfpView.setLongClickable(true);

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FP, FP);
		int i;

		for (i = 0; i < AcMain.canvas.length; i++) {

			if (AcMain.canvas[i] != null && AcMain.canvas[i].IsFullScreen()) {
				vfpView.addView(AcMain.canvas[i].getView(), params);
				count++;
				// Clears these views' own touch listeners while they are shown here.
				AcMain.canvas[i].imgVideo.setOnTouchListener(null);
				AcMain.canvas[i].getView().setOnTouchListener(null);
			}
		}
		// Count the playing players before the selected one to find its page
		for (i = 0; i < selectedIndex; i++) {
			if (AcMain.canvas[i] != null) {
				if (AcMain.canvas[i].player.GetPlayerState() == 1) {
					countSeleted += 1;
				}
			}
		}
		// Example: selectedIndex 3 with canvas 0 and canvas 2 in player state 1 gives countSeleted
		// 2, so page 2 is shown.
		index = countSeleted;
		vfpView.setDisplayedChild(index);
		// Allocated before SetIndicator, which fills every slot.
		img = new ImageView[count];
		SetIndicator(index);

	}

	public class OnGesture implements android.view.GestureDetector.OnGestureListener {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// With a single page nothing moves, and the fling is reported as handled.
			if (count != 1) {
				if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					vfpView.setInAnimation(slideRightIn);
					vfpView.setOutAnimation(slideRightOut);
					vfpView.showNext();

					if (index >= 0 && index < img.length) {
						// Wraps forward, as the flipper does: with 3 pages, index 2 becomes
						// (2+1+3)%3 = 0.
						index = (index + 1 + img.length) % img.length;
						System.out.println("得到滑动之后的数字~~~~~~" + index);
						// Old dots are removed first, because SetIndicator adds a fresh set.
						imgRemove();
						SetIndicator(index);
					}
					System.out.println("index" + index);
				} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					vfpView.setInAnimation(slideLeftIn);
					vfpView.setOutAnimation(slideLeftOut);
					vfpView.showPrevious();

					if (index >= 0 && index < img.length) {
						// Adding img.length keeps the result non-negative: with 3 pages, index 0
						// becomes (0-1+3)%3 = 2.
						index = (index - 1 + img.length) % img.length;
						imgRemove();
						SetIndicator(index);
					}
				}
				return false;
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

	}

	public class OnTouch implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			// Every touch on the flipper goes through the detector, which calls OnGesture and the
			// double-tap listener.
			return gd.onTouchEvent(event);
		}
	}

	/**
	 * Builds a new ImageView for each page, grey except the one at index.
	 */
	public void SetIndicator(int index) {
		int i;
		for (i = 0; i < img.length; i++) {
			img[i] = new ImageView(this);
			img[i].setBackgroundResource(R.drawable.page_grey);
			linear.addView(img[i]);
			if (i == index) {
				img[index].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}

	public void imgRemove() {
		int i;
		for (i = 0; i < img.length; i++) {
			linear.removeView(img[i]);
		}
	}

	/**
	 * Detaches every non-null canvas view from the flipper so it can be attached to another
	 * parent.
	 */
	public void parent() {
		int i;
		for (i = 0; i < AcMain.canvas.length; i++) {
			if (AcMain.canvas[i] != null) {
				vfpView.removeView(AcMain.canvas[i].getView());
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Works like the double tap: detach the views, then close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			parent();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Recreated, as on a configuration change, the new screen takes the canvas views. */
	@Override
	protected void onDestroy() {
		parent();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
