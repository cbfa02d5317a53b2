/*
 * Plays a local MP4 file named by the "fileName" intent extra through a PlayerCore and drives its
 * on-screen controls. onCreate builds the views and starts playback, then starts a background
 * thread that polls the player state every second and posts it to MyHandler. MyHandler switches
 * the play/pause buttons, advances the progress bar, and stops or restarts the player for error
 * states. Dragging the position bar pauses the player, shows a blocking dialog and seeks on a
 * worker thread, whose SeekHandler message dismisses that dialog. Times are whole seconds
 * throughout and are shown as hh:mm:ss by getTotalTime.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.JalviVo.ui.R;
import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.Utility.Owsp_DATE;
import com.Player.Source.Utility.Owsp_TIME;

public class VideoPlayback extends Activity {
	/**
	 * Second argument of the PlayerCore constructor in InitView.
	 */
	public static final int MP4FILE = 103;

	private Button btnPlay;
	private Button btnPause;
	private Button btnSnap;
	private Button btnStop;
	private int childPosition;
	private int groupPosition;
	private ImageView imgVod;
	private SeekBar sbProgress, fpsProgress;
	private TextView tvProgress, fpstextview;
	private PlayerCore player;

	private RelativeLayout rlTitle;

	private String totalTime;
	private Button btnBack;

	private TMp4FileInfo tmpMp4FileInfo;
	private String fileName;

	// 显示状态线程更新状态
	private MyHandler handler;

	/**
	 * Dialog id for the seek progress dialog, shared by showDialog, dismissDialog and
	 * onCreateDialog.
	 */
	private static final int PDSEEKING = 2;
	private int vodTimeSec;
	// 0为跳后，1为跳前
	private final int SHOW_STATE = 0;
	private final int GO_FORWARD = 1;
	private final int GO_BACKWARD = 0;
	private final int GO_OFFSET = 30;
	private int last;
	/**
	 * The polling thread only sends player states while this is true.
	 */
	private boolean IsinPlayerView = true;
	public String CompanyID = "";

	// 切换后台不显示OSD状态更新的线程
	private boolean isShowInfo = true;

	// 存放文件的播放时间
	private int fileTime = 0;
	private int currentpos = 0;
	/**
	 * Frame rate shown on the speed bar; it is replaced by the file's fps when file info is read,
	 * otherwise 6 stays.
	 */
	private int fpsValues = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoplayback);
		Intent i = this.getIntent();

		fileName = i.getStringExtra("fileName");

		// InitView must run before the thread starts because it creates the player the thread
		// polls.
		InitView();
		// The handler is created before the thread starts because the thread posts every state to
		// it without a null check.
		handler = new MyHandler();
		ShowStateInfoThread myThread = new ShowStateInfoThread();
		myThread.start();

	}

	public void InitView() {

		imgVod = (ImageView) findViewById(R.id.imgVod);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		fpstextview = (TextView) findViewById(R.id.fpstextview);
		rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);

		OnControlClick onCtontrolClick = new OnControlClick();
		// 播放
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(onCtontrolClick);
		// 暂停/恢复
		btnPause = (Button) findViewById(R.id.btnPause);
		btnPause.setOnClickListener(onCtontrolClick);
		// 抓拍
		btnSnap = (Button) findViewById(R.id.btnSnap);
		btnSnap.setOnClickListener(onCtontrolClick);
		// 停止
		btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setOnClickListener(onCtontrolClick);
	

		btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setOnClickListener(onCtontrolClick);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onCtontrolClick);

		player = new PlayerCore(VideoPlayback.this, MP4FILE);
		// 外卖MP4文件路径，0代表播放哪个通道，第三个参数无效字符串，第四个参数解码列表，1代表使用软件解码
		player.InitParam(fileName, 0, "", "", 1);
		// 播放没有进入播放状态，获取不到文件参数
		player.Play(0, imgVod);
		// This is called after the first Play so the player is already started; a null result is
		// checked before each use below.
		tmpMp4FileInfo = player.GetMp4FileInfo(fileName);
		if (tmpMp4FileInfo != null) {
			System.out.println(player.GetCurrentPlayTime() + "信息:帧"
					+ tmpMp4FileInfo.fps + ",长度" + tmpMp4FileInfo.totaltime
					+ ",宽" + tmpMp4FileInfo.width + "x高"
					+ tmpMp4FileInfo.height);
		}
		player.Play(0, imgVod);
		// totaltime is divided by 1000, so it is taken as milliseconds and fileTime is whole
		// seconds; 125000 gives 125. Without file info both keep their defaults.
		if (tmpMp4FileInfo != null) {
			fileTime = tmpMp4FileInfo.totaltime / 1000;
			fpsValues = tmpMp4FileInfo.fps;
		}

		sbProgress = (SeekBar) findViewById(R.id.sbProgressNew);
		// The bar counts whole seconds, so its progress can go straight to SetCurrentPlayTime;
		// with fileTime 0 the bar has no range.
		sbProgress.setMax(fileTime);

		sbProgress.setOnSeekBarChangeListener(new OnSeekBarChange());

		fpsProgress = (SeekBar)findViewById(R.id.fpsProgress);
		// The speed bar stores fps minus 2 and the listener adds 2 back, so 25 fps sits at
		// progress 23 and progress 0 means 2 fps.
		fpsProgress.setProgress(fpsValues-2);

		fpsProgress.setOnSeekBarChangeListener(new OnFpsSeekBarChange());

		fpstextview.setText(fpsValues+" fps");
	}

	public class OnFpsSeekBarChange implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

			// The speed is only applied on release, so dragging does not send intermediate speeds
			// to the player.
			int selectFps = seekBar.getProgress()+2;

			fpstextview.setText(selectFps+" fps");

			player.ControlMp4PlaySpeed(selectFps);
		}
	}

	private int playTimeSev = 0;
	public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// This fires for user drags and for setProgress from MyHandler alike, so the label
			// follows both; progress 75 shows as 00:01:15.
			VideoPlayback.this.playTimeSev = seekBar.getProgress();

			tvProgress.setText(getTotalTime(playTimeSev) + "/"
					+ getTotalTime(fileTime));

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Playback is held while the user drags; SeekThread resumes it after the seek.
			player.Pause();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {

			playTimeSev = seekBar.getProgress();
			// The dialog is non-cancelable, so it blocks input until SeekHandler dismisses it
			// after the seek finishes.
			VideoPlayback.this.showDialog(PDSEEKING);
			// The seek runs off the UI thread; the shared field playTimeSev carries the chosen
			// second to it.
			Thread t = new Thread(SeekThread);
			t.start();

		}

	}

	private Runnable SeekThread = new Runnable() {

		public void run() {

			player.SetCurrentPlayTime(playTimeSev);
			System.out.println(playTimeSev  + "+"
								+ player.GetCurrentPlayTime());
			// Date and time are zeroed so the seek is given only the offset in seconds held in
			// playTimeSev.
			Owsp_DATE mydate = new Owsp_DATE();
			Owsp_TIME myTime = new Owsp_TIME();
			mydate.m_year = 0;
			mydate.m_month = 0;
			mydate.m_day = 0;
			myTime.m_hour = 0;
			myTime.m_minute = 0;
			myTime.m_second = 0;

			player.SeekVideoFile(mydate, myTime, playTimeSev);

			// 跳转后恢复播放
			player.Resume();

			// This runs on the worker thread, so the dialog is dismissed through SeekHandler on
			// the main thread; the message code is not read.
			SeekHandler.sendEmptyMessage(2);
		}

	};

	/**
	 * It is created as a field while the activity is built on the main thread, so it is bound to
	 * the main looper and may touch dialogs.
	 */
	private Handler SeekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			dismissDialog(PDSEEKING);
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the state codes posted by ShowStateInfoThread in msg.what; it overrides
	 * dispatchMessage, so all of its work runs there rather than in handleMessage.
	 */
	class MyHandler extends Handler {

		// 根据播放状态更新UI
		@Override
		public void dispatchMessage(Message msg) {
			super.handleMessage(msg);
			// 此处可以更新UI
			int ret = msg.what;
			if (ret == -6) {
				// 连接失败
				openOptionsDialog("Server is busying now!");
				player.Stop();
			} else if (ret == 4) {
				// 播放失败
			} else if (ret == 6) {
				// 暂停更新标识位
				Log.e("Reconect", "SDKError.Statue_PAUSE");
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
			} else if (ret == 1) {
				// 正常播放中 1

				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				// The value feeds both the hh:mm:ss label and the seconds-based bar, so it is used
				// as seconds.
				int current = player.GetCurrentPlayTime();
				tvProgress.setText(getTotalTime(current) + "/"
						+ getTotalTime(fileTime));

				sbProgress.setProgress(current);

				// 信息2，文件长度
				int total = fileTime;

				// 首先检查断线，监听读取错误
				if (msg.arg1 == 3
						|| msg.arg1 == -10) {
					Reconnect();
				}
				// Playback stops once it reaches the file length; the zero checks keep an unknown
				// length or a just-started file from stopping it.
				if (current != 0 && total != 0 && current >= total) {
					Stop();
				}

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (ret == 3) {
				// 连接失败
				Log.e("Reconect", "SDKError.Statue_ConnectFail");
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
				player.Stop();
			} else if (ret == -9) {
				// 播放异常
				Log.e("Reconect", "SDKError.Exception_ERRO");
				player.Stop();
			} else if (ret == -10) {
				// 播放异常,没有数据
				Log.e("Reconect", "SDKError.NET_NODATA_ERROR");
				player.Stop();
				player.Play(0, imgVod);
			} else if (msg.what == -11) {
				// 播放异常
				Log.e("Reconect", "SDKError.Exception_ERROR");
				player.Play(0, imgVod);
			} else if (msg.what == -15) { 
				Log.e("Reconect", "SDKError.Statue_RecordFileOver");
				player.Stop(); 

			} else if (ret == -5) {
				player.Stop();
			} else if (ret == 2) {
				// 播放停止更新标识位
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
			}
			// Any state other than 1 and 6 sends the bar back to 0, which also resets the label
			// through onProgressChanged.
			if (ret != 1 && ret != 6) {
				playTimeSev = 0;
				sbProgress.setProgress(playTimeSev);
			}

			// This is checked after the state branches, so the play button is shown whenever the
			// player reports pausing, whatever state code came in.
			if (player.IsPausing) {
				// 更新播放按钮的图片
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Reconnect is called from MyHandler, so the 100 ms wait between Stop and Play runs on the
	 * main thread.
	 */
	public void Reconnect() {
		// 播放时发生错误需要重连
		if (player != null) {
			 Stop();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Play(); 
			System.out.println("重新连接");
		}
	}

	public void Pause() {
		// State 6 is the code MyHandler logs as pause, so an already paused player is not paused
		// again.
		if (player.GetPlayerState() != 6) {
			player.Pause();
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
		}
	}

	public void Play() {
		if (player.GetPlayerState() != 1) {

			// A paused player is resumed where it stopped; any other state re-initialises the same
			// file and starts it again.
			if (player.GetPlayerState() == 6) {

				player.Resume();

				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);

			} else {
				if (player.GetPlayerState() != 1) {
					btnPlay.setVisibility(View.GONE);
					btnPause.setVisibility(View.VISIBLE);
					// 外卖MP4文件路径，0代表播放哪个通道，第三个参数无效字符串，第四个参数解码列表，1代表使用软件解码
					player.InitParam(fileName, 0, "", "", 1);

					player.Play(0, imgVod);

				}
				System.out.println("-------------播放-----------------");
			}

		}
	}

	public void Stop() {
		// Nothing is done when the state is already 2, the code MyHandler treats as stopped; the
		// bar itself is reset by MyHandler on its next poll.
		if (player.GetPlayerState() != 2) {
			player.Stop();
			tvProgress.setText(getTotalTime(0) + "/" + getTotalTime(fileTime));
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			System.out.println("-------------停止-----------------");
		}
	}

	private void openOptionsDialog(String MessageTip) {
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.message))
		.setMessage(MessageTip)
				.setPositiveButton(getResources().getString(R.string.Okao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {

							}
						})
				.show();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The player is stopped first, then isShowInfo is cleared; the polling thread leaves its
		// loop after its current sleep of up to one second.
		Stop();
		isShowInfo = false;
	}

	public class OnControlClick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPlay:
				Play();
				break;
			case R.id.btnPause:
				Pause();
				break;

			case R.id.btnStop:
				currentpos = 0;
				Stop();
				break;

			case R.id.btnSnap:
				// A snapshot needs state 1, which MyHandler treats as playing, and mounted
				// external storage; otherwise only a toast is shown.
				if (player.GetPlayerState() == 1) {
					if (Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {

						player.SetAlbumPath("/sdcard/DvrPad/snap_shot/");
						// 点击抓图，截取摄像头当前界面
						player.SetSnapPicture(true);
						Toast.makeText(
								VideoPlayback.this,
								getString(R.string.savetips)
										+ "/sdcard/DvrPad/snap_shot/"
										+ getString(R.string.dir),
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(VideoPlayback.this, R.string.NoSdcard,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VideoPlayback.this, R.string.nopictips,
							Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btnBack:
				finish();
				break;

			default:
				break;
			}
		}
	}

	// 创建线程根据播放录像的状态不断发送消息，更新UI
	class ShowStateInfoThread extends Thread {

		@Override
		public void run() {
			// The thread loops until onDestroy clears isShowInfo, sending one message per second
			// with the player state as what.
			while (isShowInfo) {
				if (IsinPlayerView) {
					if (player != null) {

						int state = player.GetPlayerState();

						Message message = handler.obtainMessage();
						message.what = state;

						handler.sendMessage(message);

					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only PDSEEKING gets a custom dialog, an indeterminate, non-cancelable progress box;
		// other ids go to the default.
		if (id == PDSEEKING) {
			ProgressDialog pd = new ProgressDialog(VideoPlayback.this);
			dialog = pd;
			pd.setMessage(getString(R.string.seeking));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;

	}

	public String getTotalTime(int fileTime) {
		// Splits seconds into parts: 3725 gives 1 hour, 2 minutes and 5 seconds, which prints as
		// 01:02:05.
		long hour = fileTime / (60 * 60);
		long min = (fileTime % (60 * 60)) / 60;
		long sec = fileTime % 60;
		return getStartTime((int) hour, (int) min, (int) sec);
	}

	public String getStartTime(int hour, int min, int sec) {
		String startHour = String.valueOf(hour);
		String startMin = String.valueOf(min);
		String startSec = String.valueOf(sec);
		// Each part below 10 is padded with a zero; values of 100 or more keep all their digits.
		if (hour < 10)
			startHour = "0" + startHour;
		if (min < 10)
			startMin = "0" + startMin;
		if (sec < 10)
			startSec = "0" + sec;

		// Zero or negative parts are forced to 00, so a negative input still prints 00.
		if (hour <= 0)
			startHour = "00";
		if (min <= 0)
			startMin = "00";
		if (sec <= 0)
			startSec = "00";

		return startHour + ":" + startMin + ":" + startSec;
	}
}
