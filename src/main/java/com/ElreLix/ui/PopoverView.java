/*
 * A popover panel that shows either an expandable device list or a live video image, with a small
 * arrow on its left or right edge pointing at an anchor point. Init builds the child views once:
 * two arrow images, a container holding the video image under the list, and one PlayerCore bound
 * to the global parser type. Show places the panel beside the anchor, picks the arrow side by the
 * room left, collapses the list groups and plays a grow-in animation. HideAnimation fades the
 * panel out and then stops playback. Play restarts the stream and starts a thread that logs the
 * player state each second until Stop or a newer Play ends it.
 */
package com.ElreLix.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.JalviVo.ui.R;
import com.Player.Core.PlayerCore;

public class PopoverView extends RelativeLayout
{ 
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOP = 3;
	public static final int BOTTOM = 4;
	/**
	 * Arrow size in dp; Init scales it to pixels in place with truncation, e.g. 20 at density 1.33
	 * becomes 26, so a second Init call would scale it again.
	 */
	private int ARROW_WIDTH = 20;
	private int ARROW_HEIGHT = 20;
	private ImageView imgLeft;
	private ImageView imgRight;
	/**
	 * Panel size from setWidthHeight; Show positions the panel with these rather than measured
	 * sizes, so setWidthHeight has to run first.
	 */
	private int WidthPx,HeightPx;
	private ExpandableListView elvDevice;
	private RelativeLayout rlDevice;
	private ImageView imgVideo;
	private boolean isVideo = false;
	private DeviceAdapter adapter;
	private PlayerCore player = null;
	/**
	 * Written on the UI thread and read by the polling thread, hence volatile; Stop clears it and
	 * Play sets it again.
	 */
	private volatile boolean isShowInfo = true;
	/**
	 * The current polling thread; an older thread leaves its loop once this no longer refers to
	 * it.
	 */
	private volatile ViewVisibleThread poller;
	
	public PopoverView(Context context)
	{
		super(context);
		Init(context);
	}
	
	public PopoverView(Context context,AttributeSet attr)
	{
		super(context,attr);
		Init(context);
	}
	
	public void Init(Context context)
	{
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		ARROW_WIDTH *= m.density;
		ARROW_HEIGHT *= m.density;
		// This one params object is given to both arrows, so margins Show sets through either
		// arrow apply to both; only the visible one matters.
		RelativeLayout.LayoutParams p1 = new LayoutParams(ARROW_WIDTH,ARROW_HEIGHT);
		imgLeft = new ImageView(context);
		imgLeft.setScaleType(ImageView.ScaleType.FIT_XY);
		imgLeft.setImageResource(R.drawable.left_arrow);
		imgLeft.setVisibility(View.INVISIBLE);
		addView(imgLeft,p1);
		
		imgRight = new ImageView(context);
		imgRight.setScaleType(ImageView.ScaleType.FIT_XY);
		imgRight.setImageResource(R.drawable.right_arrow);
		imgRight.setVisibility(View.INVISIBLE);
		addView(imgRight,p1);
		
		rlDevice = new RelativeLayout(context);
		RelativeLayout.LayoutParams p2 = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		rlDevice.setLayoutParams(p2);
		rlDevice.setPadding(0, 0, 0, 0);
		rlDevice.setBackgroundResource(R.drawable.pop_bg);
		
		elvDevice = new ExpandableListView(context);
		elvDevice.setBackgroundColor(context.getResources().getColor(R.color.white));
		LayoutParams p = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		elvDevice.setLayoutParams(p);
		// The list is backed by AcMain.deviceList as it stands when Init runs.
		adapter = new DeviceAdapter(AcMain.deviceList,context);
		elvDevice.setGroupIndicator(null);
		elvDevice.setAdapter(adapter);
		
		imgVideo = new ImageView(context);
		imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
		imgVideo.setBackgroundColor(context.getResources().getColor(R.color.black));
		// Consumes touches on the video so they do not reach the list or views beneath.
		imgVideo.setOnTouchListener(new OnVideoTouch());
		imgVideo.setVisibility(View.INVISIBLE);
		// The image is added before the list, so the list draws over it; setIsVideo decides which
		// of the two is visible.
		rlDevice.addView(imgVideo,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		rlDevice.addView(elvDevice,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(rlDevice);
		
		// StreamData.StreamParserType is read once here; changing it later does not affect this
		// player.
		player = new PlayerCore(context,StreamData.StreamParserType);
	}

	public void setIsVideo(boolean isVideo)
	{
		this.isVideo = isVideo;
		if(isVideo)
		{
			imgVideo.setVisibility(View.VISIBLE);
			elvDevice.setVisibility(View.INVISIBLE);
		}
		else
		{
			imgVideo.setVisibility(View.INVISIBLE);
			elvDevice.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean IsVideo()
	{
		return isVideo;
	}
	
	public void setClickEvent(ExpandableListView.OnChildClickListener onChildClickListener)
	{
		elvDevice.setOnChildClickListener(onChildClickListener);
	}
	
	/**
	 * Replaces the panel's layout params, dropping any margins; Show sets the margins afterwards.
	 */
	public void setWidthHeight(int w,int h)
	{
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w,h);
		WidthPx = w;
		HeightPx = h;
		setLayoutParams(p);
	}
	
	/**
	 * Returns true when the panel opens to the right of x with the left arrow showing, false when
	 * it sits left of x with the right arrow.
	 */
	public boolean Show(int x,int y,final int maxWidth,final int titleHeight,final int controlHeight,final int buttonWidth)
	{
		setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams rlDeviceP = (RelativeLayout.LayoutParams) rlDevice.getLayoutParams();
		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
		boolean isRight;
		float h1 =HeightPx / 2.0f;
		float w1 = WidthPx;
		// When y lies above half the panel height the panel sits at the top; e.g. HeightPx 400 and
		// y 150 gives top 0.
		if(y < h1)
		{
			p.topMargin = 0;
		}
		else
		{
			DisplayMetrics m = getResources().getDisplayMetrics();
			System.out.println("h:" + getHeight());
			// Example: screen 1920, y 600, title 100, HeightPx 400 gives dy 820; with
			// controlHeight 200 the panel top is 600 - 200 = 400.
			float  dy = m.heightPixels - (y+ titleHeight + HeightPx);
			if(dy < controlHeight)
			{
				// Pins the panel so it, the title and the control strip fill the screen height,
				// e.g. 1920 - (400 + 100 + 200) = 1220.
				p.topMargin = m.heightPixels - (HeightPx + titleHeight + controlHeight);
				System.out.println(p.topMargin);
			}
			else
				p.topMargin = (int) (y - h1);
		}
		// Too little room right of x: e.g. maxWidth 1080, x 800, WidthPx 400 leaves 280, so the
		// panel goes to 800 - 400 - buttonWidth.
		if((maxWidth - x) < w1)
		{
			p.leftMargin = (int) (x - w1) -  buttonWidth;
			imgLeft.setVisibility(View.INVISIBLE);
			imgRight.setVisibility(View.VISIBLE);
			// The right margin leaves a strip as wide as the arrow, where the right arrow sits.
			rlDeviceP.rightMargin = ARROW_WIDTH;
			rlDeviceP.leftMargin = 0;
			
			RelativeLayout.LayoutParams  temp = (RelativeLayout.LayoutParams)imgRight.getLayoutParams();
			// Reads the container width from the last layout pass; before the first layout this is
			// 0.
			temp.leftMargin = rlDevice.getWidth();
			// Centres the arrow on y within the panel, e.g. y 600, top 400, arrow 30 gives 185.
			temp.topMargin = y - p.topMargin - (int)(ARROW_HEIGHT / 2.0f);
			imgRight.setLayoutParams(temp);
			isRight = false;
		}
		else
		{
			p.leftMargin = x;
			imgLeft.setVisibility(View.VISIBLE);
			imgRight.setVisibility(View.INVISIBLE);
			rlDeviceP.rightMargin = 0;
			rlDeviceP.leftMargin = ARROW_WIDTH;
			
			RelativeLayout.LayoutParams  temp = (RelativeLayout.LayoutParams)imgLeft.getLayoutParams();
			temp.leftMargin = 0;
			temp.topMargin =  y - p.topMargin - (int)(ARROW_HEIGHT / 2.0f);
			imgLeft.setLayoutParams(temp);
			isRight = true;
		}
		setLayoutParams(p);
		bringToFront();
		imgLeft.bringToFront();
		imgRight.bringToFront();
		// The container goes to the front last, so it draws over both arrows.
		rlDevice.bringToFront();
		int len = elvDevice.getAdapter().getCount();
		for (int i = 0; i < len; i++)
		{
			elvDevice.collapseGroup(i);
		}
		AnimationSet set = new AnimationSet(false);
		AlphaAnimation alpha = new AlphaAnimation(0.0f,1.0f);
		alpha.setDuration(400);
		ScaleAnimation scale;
		// A left-arrow panel grows from its left edge at mid-height; a right-arrow panel grows
		// from its top centre.
		if(isRight)
		{
			scale = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
		}
		else
		{
			scale = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.0f);
		}
		scale.setDuration(400);
		// Tension 2 makes the panel briefly grow past full size before settling.
		scale.setInterpolator(new OvershootInterpolator(2f));
		set.addAnimation(scale);
		startAnimation(set);
		return isRight;
	}
	
	public void Play(String address,int port,String userName,String password,int channel,Context context)
	{
		// The previous stream is stopped first. The old poll thread ends once a new one replaces
		// it, and Stop clears isShowInfo, which ends the current one.
		Stop();
		// The media stream type is always 1 here.
		player.InitParam(address, port, userName, password, 1);
		player.Play(channel, imgVideo);
		System.out.println("播放：" + address + ":" + port + " " + userName + " " +  channel);
		// Set after Stop cleared it and before the thread starts, otherwise the new loop would
		// exit at once.
		isShowInfo = true;
		(poller = new ViewVisibleThread()).start();
	}
	
	public void Stop()
	{
		if(player != null)
		{
			// Cleared before stopping the player; the poll loop sees it at its next check, up to
			// one second later.
			isShowInfo = false;
			player.Stop();
			System.out.println("停止播放");
		}
	}
	
	public void HideAnimation()
	{
		// Fades over 400 ms; the panel stays visible and the stream keeps playing until the fade
		// ends.
		AlphaAnimation alpha = new AlphaAnimation(1,0);
		alpha.setDuration(400);
		alpha.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				setVisibility(View.INVISIBLE);
				Stop();
			}
		});
		startAnimation(alpha);
	}
	
	/**
	 * Asks the player for its state once a second and logs it; an interrupt is printed and the
	 * loop carries on.
	 */
	class ViewVisibleThread extends Thread
	{
		public void run()
		{
			while(isShowInfo && poller == this)
			{
				try
				{
					if(player != null)
					{
						int state = player.GetPlayerState();
						Message msg = Message.obtain();
						msg.arg1 = state;
						System.out.println("状态码：" + state);
					}
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}		
		}
	}
	
	/**
	 * Returning true marks every touch on the video image as handled.
	 */
	public class OnVideoTouch implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	}
}
