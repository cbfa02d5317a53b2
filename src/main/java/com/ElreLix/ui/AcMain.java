/*
 * Drives a multi-view video monitoring screen built around 16 VideoCanvas slots placed inside
 * rlCanvas. onCreate reads options, devices, watch history, auto-play flags and saved favorites,
 * and wires the buttons. The first window-focus event creates the canvases, sizes them to the
 * measured area, restores the saved layout and starts a thread that polls the selected player
 * every 300 ms; MyHandler then refreshes buttons, labels and reconnects. Each blocking stop runs
 * on a worker thread, which then messages a Handler that finishes the job on the UI thread and
 * dismisses a progress dialog. Static lists and the canvas array are shared with the other
 * screens.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.JalviVo.ui.R;
import com.ElreLix.bean.DeviceInfo;
import com.ElreLix.bean.FavoritesInfo;
import com.ElreLix.tool.FavoritesParse;
import com.ElreLix.tool.LocalFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcMain extends Activity {
	/**
	 * PTZ command codes that ExcuteCommand hands to ColudThread, which passes them to SetPtz.
	 * MD_STOP's value 0 is the same value the thread sends after each pulse to halt motion.
	 */
	public static final byte ACTION_ZOOMReduce = 5;
	public static final byte ACTION_ZOOMADD = 6;
	public static final byte ACTION_FOCUSADD = 7;
	public static final byte ACTION_FOCUSReduce = 8;
	public static final byte MD_DOWN = 10;
	public static final byte MD_LEFT = 11;
	public static final byte MD_RIGHT = 12;
	public static final byte ACTION_Circle_Add = 13;
	public static final byte ACTION_Circle_Reduce = 14;
	public static final byte MD_UP = 9;
	public static final byte MD_STOP = 0;

	/**
	 * Layout codes kept in canvasX and saved on exit. The *_1 codes mark one canvas of a grid
	 * enlarged to the whole area. Their values differ from the grid size (CANVAS_4_1 is 5,
	 * CANVAS_9_1 is 10), so always compare against the constants.
	 */
	public static final byte CANVAS_4_4 = 4;
	public static final byte CANVAS_6_6 = 6;
	public static final byte CANVAS_16_16 = 16;
	public static final byte CANVAS_16_1 = 17;
	public static final byte CANVAS_9_1 = 10;
	public static final byte CANVAS_9_9 = 9;
	public static final byte CANVAS_4_1 = 5;
	public static final byte CANVAS_6_1 = 7;
	private DeviceAdapter adapter;
	private boolean isDelete;
	private boolean isEdit;
	private Button btnAdd;
	private Button btnMap;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnUp;
	private Button btnDown;
	private Button btnLeft;
	private Button btnRight;
	private Button btnZoomIn;
	private Button btnZoomOut;
	private Button btnNear;
	private Button btnFar;
	private Button btnCircleAdd;
	private Button btnCircleReduce;

	private Button btnPlay;
	private Button btnStop;
	private Button btnSnap;
	private Button btnRecord;
	private Button btnLayout4;
	private Button btnLayout6;
	private Button btnLayout9;
	private Button btnLayout_16;
	private Button btnBrowsePicture;
	private Button btnBrowserVideo;
	private Button btnAbout;
	private Button btnOption;
	private Button btnStopAll;
	private Button btnFavorites;
	private ToggleButton btnDeviceVisible;
	private ToggleButton btnCloudVisible;
	private TextView tvDeviceTitle;
	private TextView tvDevice;
	private TextView tvFavorites;
	private ExpandableListView elvDevice;
	private ListView favoriteslist;
	private RelativeLayout rlCanvas;
	private RelativeLayout rlFuction;
	private RelativeLayout rlDisplay;
	private RelativeLayout rlDevice;
	private RelativeLayout rlVideo;
	private LinearLayout llCloud;
	private LinearLayout llControl;

	/**
	 * Share of the screen width given to the video area; a 1280 px wide screen gives a 960 px
	 * video area.
	 */
	public static final float VIDEO_WIDTH_FACTOR = 0.75f;

	/**
	 * Narrow video-area width saved at start-up, so rlCanvasWidth can be restored when the device
	 * panel is shown again.
	 */
	private int rlOldCanvasWidth;
	private int rlCanvasHeight;
	private int rlCanvasWidth;
	/**
	 * Time of the last ACTION_DOWN on any canvas. A second press within CLICK_TIME (500 ms) counts
	 * as a double click.
	 */
	private long lastClickTime;
	/**
	 * Request code used when opening AcIsAutoPlay.
	 */
	public static final int ACISAUTOPLAY = 4;

	/**
	 * Auto-play flag per slot, read from Config. ExitDialog refills it from every canvas before
	 * writing it back, so it needs at least canvas.length entries.
	 */
	boolean[] isauto;
	/**
	 * Current layout code, one of the CANVAS_* constants. It stays 0 until the first
	 * Canvas44/66/99/1616 call, and ResetLayout does nothing while it is 0.
	 */
	private int canvasX;
	/**
	 * VIEW_VISIBLE serves both as the MyHandler message code and as the request code for the
	 * media-list and about screens.
	 */
	public static final byte VIEW_VISIBLE = 0;
	public static final byte SHOW_STATE = 1;
	/**
	 * Loop condition of ViewVisibleThread; onDestroy sets it to false, which ends polling.
	 */
	public boolean isShowInfo = false;
	/**
	 * Focus can change many times, so this flag limits the one-time canvas setup in
	 * onWindowFocusChanged to the first call.
	 */
	public boolean isInit = true;
	private int delPosition;
	private final int CLICK_TIME = 500;

	public static final String SER_KEY = "deviceInfo";
	public static final String SER_KEY_HISTORY = "com.tutor.objecttran.ser";

	/**
	 * Options read in onCreate. playAuto reads IsAuto from it, so it must be loaded before the
	 * first focus event.
	 */
	public static OptionInfo optionInfo;

	private MyHandler handler;
	public boolean IMEILicense = true;
	/**
	 * Sixteen slots that stay null until onWindowFocusChanged fills them. Dragging swaps entries,
	 * so an index means a screen cell, not a fixed stream.
	 */
	public static VideoCanvas[] canvas = new VideoCanvas[16];
	public static boolean IsHavPay = false;
	private static String[] SupportPhoneImei = {""};
	/**
	 * Configured devices, sorted and with duplicate names removed in InitView. Channel clicks
	 * index it by group position.
	 */
	public static List<DeviceInfo> deviceList;
	public static List<DeviceInfo> deviceListOldAndNew;
	/**
	 * Last stream played per slot. StopHandler keeps at most one entry per viewCount.
	 */
	public static List<DeviceInfo> deviceListhistory;
	/**
	 * All favorite entries, each carrying its group tag; this whole list is what gets serialized.
	 */
	public static List<DeviceInfo> favoritesAllList = new ArrayList<DeviceInfo>();
	/**
	 * One DeviceInfo per favorite group, holding only the tag. It backs favadAdapter, so list
	 * positions index it.
	 */
	public static List<DeviceInfo> tagNameList = new ArrayList<DeviceInfo>();
	/**
	 * Staging buffer for the streams being saved as a favorite. It is cleared after a successful
	 * save or on Cancel.
	 */
	public static List<DeviceInfo> subfavList = new ArrayList<DeviceInfo>();
	public static List<DeviceInfo> copySubfavList;
	public static List<FavoritesInfo> list;
	public static List<DeviceInfo> playinfo;
	/**
	 * One single-key map per favorite group, mapping tag to its entries; StopFavoritesHandler
	 * looks groups up here.
	 */
	public static List<Map<String, List<DeviceInfo>>> favoritesPlayList = new ArrayList<Map<String, List<DeviceInfo>>>();
	public static List<DeviceInfo> maplist;
	public static Map<String, List<DeviceInfo>> map;
	public static Map<String, List<DeviceInfo>> mapplay;
	public static Map<String, List<DeviceInfo>> mapadd;
	/**
	 * Non-cancelable dialogs shown while a worker thread stops players. Each is dismissed by the
	 * matching handler.
	 */
	private ProgressDialog pbStop;
	private ProgressDialog pbStopAll;
	private ProgressDialog pbStop66;
	private ProgressDialog pbStop44;
	private ProgressDialog pbStopBtn;
	private StopHandler stopHandler;
	boolean isnormalplay = true;
	private StopFavoritesHandler stopFavoritesHandler;
	private BtnStopHandler btnStopHandler;
	private BtnStopHandler66 btnStopHandler66;
	private BtnStopHandler44 btnStopHandler44;
	private FavoritesAdapter favadAdapter;
	private BtnStopAllHandler btnStopAllHandler;

	/**
	 * Slot currently selected. Play, Stop, record, snapshot, PTZ and channel clicks all act on it.
	 */
	private int currentIndex;
	/**
	 * Recording flag per slot. It is created in onWindowFocusChanged, so recording code must not
	 * run before the first focus event.
	 */
	private boolean[] isrecord;
	/**
	 * Shared stop flag for every running ColudThread. One ACTION_UP ends all pulse loops.
	 */
	private boolean isStopCloudCommand = false;
	/**
	 * Slot shown enlarged in the *_1 layouts; it stays -1 until the first enlarge.
	 */
	private int bigSizeIndex = -1;

	/**
	 * Cell rectangles taken by SetCanvasInfo after each layout. Drag hit-tests use them, and they
	 * are not updated while a canvas moves.
	 */
	private CanvasInfo[] ci = new CanvasInfo[16];

	/**
	 * Last raw touch position, used to compute per-move drag deltas.
	 */
	private float startX;
	private float startY;
	private int feedback = 0;
	private int screenWidth;
	private int screenHeight;
	private static final int RESULT_ADD = 2;
	private static final int RESULT_SEE = 3;

	public static final String sEK_String = "canvas";

	/**
	 * Set to 2 by any ACTION_MOVE, so ACTION_UP can tell a drag from a tap.
	 */
	private int oldState;
	private AdView ad_main;

	/**
	 * Full wake lock, acquired in onResume and released in onPause, so it is held only while this
	 * screen is in front.
	 */
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	boolean flag = true;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		// The order matters here. Options are read before the first focus event needs them, and
		// LoadingData creates favadAdapter, which the favorites tab, delete() and OnInputClick use
		// later.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		optionInfo = Option.Read(this);
		InitView();
		LoadingData();

	}

	public void InitView() {
		rlDisplay = (RelativeLayout) findViewById(R.id.rlDisplay);
		rlVideo = (RelativeLayout) findViewById(R.id.rlVideo);
		rlFuction = (RelativeLayout) findViewById(R.id.rlFuction);
		rlDevice = (RelativeLayout) findViewById(R.id.rlDevice);
		rlCanvas = (RelativeLayout) findViewById(R.id.rlCanvas);

		llCloud = (LinearLayout) findViewById(R.id.llCloud);
		llControl = (LinearLayout) findViewById(R.id.llControl);

		// PTZ buttons get touch listeners rather than click listeners, because a command starts on
		// press and stops on release.
		OnCloudClick onCloudClick = new OnCloudClick();
		btnUp = (Button) findViewById(R.id.btnUp);
		btnUp.setOnTouchListener(onCloudClick);
		btnDown = (Button) findViewById(R.id.btnDown);
		btnDown.setOnTouchListener(onCloudClick);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnTouchListener(onCloudClick);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnTouchListener(onCloudClick);
		btnZoomIn = (Button) findViewById(R.id.btnZoomIn);
		btnZoomIn.setOnTouchListener(onCloudClick);
		btnZoomOut = (Button) findViewById(R.id.btnZoomOut);
		btnZoomOut.setOnTouchListener(onCloudClick);
		btnNear = (Button) findViewById(R.id.btnNear);
		btnNear.setOnTouchListener(onCloudClick);
		btnFar = (Button) findViewById(R.id.btnFar);
		btnFar.setOnTouchListener(onCloudClick);
		btnCircleAdd = (Button) findViewById(R.id.btnCircleAdd);
		btnCircleAdd.setOnTouchListener(onCloudClick);
		btnCircleReduce = (Button) findViewById(R.id.btnCircleReduce);
		btnCircleReduce.setOnTouchListener(onCloudClick);

		OnControlClick onControlClick = new OnControlClick();
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(onControlClick);

		btnOption = (Button) findViewById(R.id.btnOption);
		btnOption.setOnClickListener(onControlClick);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(onControlClick);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(onControlClick);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(onControlClick);
		btnFavorites = (Button) findViewById(R.id.btnFavorites);
		btnFavorites.setOnClickListener(onControlClick);

		favoriteslist = (ListView) findViewById(R.id.favoriteslist);
		tvDeviceTitle = (TextView) findViewById(R.id.tvDeviceTitle);
		favoriteslist.setOnItemClickListener(new OnItemClick());

		tvDevice = (TextView) findViewById(R.id.tvDevice);
		tvDevice.setOnClickListener(onControlClick);
		tvFavorites = (TextView) findViewById(R.id.tvFavorites);
		tvFavorites.setOnClickListener(onControlClick);
		// The device tab starts selected, so the expandable device list is the first list shown.
		tvDevice.setBackgroundResource(R.drawable.tab_selected);
		tvFavorites.setBackgroundDrawable(null);

		btnBrowsePicture = (Button) findViewById(R.id.btnBrowsePicture);
		btnBrowsePicture.setOnClickListener(onControlClick);
		btnBrowserVideo = (Button) findViewById(R.id.btnBrowseVideo);
		btnBrowserVideo.setOnClickListener(onControlClick);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(onControlClick);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setOnClickListener(onControlClick);

		btnStopAll = (Button) findViewById(R.id.btnStopAll);
		btnStopAll.setOnClickListener(onControlClick);

		btnSnap = (Button) findViewById(R.id.btnSnap);
		btnSnap.setOnClickListener(onControlClick);
		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(onControlClick);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(onControlClick);
		btnLayout4 = (Button) findViewById(R.id.btnLayout4);
		btnLayout4.setOnClickListener(onControlClick);
		btnLayout6 = (Button) findViewById(R.id.btnLayout6);
		btnLayout6.setOnClickListener(onControlClick);
		btnLayout9 = (Button) findViewById(R.id.btnLayout9);
		btnLayout9.setOnClickListener(onControlClick);
		btnLayout_16 = (Button) findViewById(R.id.btnLayout_16);
		btnLayout_16.setOnClickListener(onControlClick);
		btnDeviceVisible = (ToggleButton) findViewById(R.id.btnDeviceVisible);
		btnDeviceVisible.setOnCheckedChangeListener(new OnVisible());
		btnCloudVisible = (ToggleButton) findViewById(R.id.btnCloudVisible);
		btnCloudVisible.setOnCheckedChangeListener(new OnVisible());

		elvDevice = (ExpandableListView) findViewById(R.id.elvDevice);
		elvDevice.setOnGroupClickListener(new onGroupClickListener());
		elvDevice.setOnChildClickListener(new OnChannelClick());

		// Duplicate removal runs after sorting and before the adapter is created, so the adapter
		// only ever sees unique names.
		deviceList = Config.ReadDeviceList(this);
		Collections.sort(deviceList);
		deviceListhistory = Config.ReadDeviceListHistory(this);
		isauto = Config.readAutoPlay(this);
		System.out.println("得到通道的数量：" + deviceList.size() + "历史记录的通道数" + deviceListhistory.size());

		adapter = new DeviceAdapter(deviceList, this);
		isRepeat();
		elvDevice.setAdapter(adapter);
		handler = new MyHandler();

		// Progress dialogs are built once here and reused by every stop operation.
		pbStop = new ProgressDialog(this);
		pbStop.setTitle(R.string.switch_title);

		pbStop.setMessage(getString(R.string.switch_message));
		pbStop.setCancelable(false);

		pbStopAll = new ProgressDialog(this);
		pbStopAll.setTitle(R.string.closeAllPlay_title);

		pbStopAll.setMessage(getString(R.string.closeAllPlay));
		pbStopAll.setCancelable(false);

		pbStop66 = new ProgressDialog(this);
		pbStop66.setTitle(R.string.closePlay_title_some);
		pbStop66.setMessage(getString(R.string.closePlay_some));
		pbStop66.setCancelable(false);
		pbStop44 = new ProgressDialog(this);
		pbStop44.setTitle(R.string.closePlay_title_some);
		pbStop44.setMessage(getString(R.string.closePlay_some));
		pbStop44.setCancelable(false);
		pbStopBtn = new ProgressDialog(this);
		pbStopBtn.setTitle(R.string.closePlay_title);
		pbStopBtn.setMessage(getString(R.string.closePlay));
		pbStopBtn.setCancelable(false);
		// IMEI 码校验
		if (IMEILicense) {

			// 1. 先判断IMEI
			TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs READ_PHONE_STATE and can return null; the null check below treats
			// that as no match. IsHavPay becomes true only on an exact match in SupportPhoneImei.
			String imei = mTelephonyMgr.getDeviceId(); // Requires
														// READ_PHONE_STATE
			Log.e("imei", "imei is " + imei);
			boolean Bfound = false;
			for (int i = 0; i < SupportPhoneImei.length; i++) {
				if (imei != null && imei.equals(SupportPhoneImei[i])) {
					IsHavPay = true;
					Log.e("11111111111111111", "已经付款用户");
					Bfound = true;
					break;
				}
			}
			if (Bfound == false) {
				IsHavPay = false;
				Log.e("11111111111111111", "要付费用户");
			}

		}
		// The ad view is hidden in every case a few lines below; it becomes visible only from
		// onAdLoaded.
		ad_main = (AdView) findViewById(R.id.adView);

		if (IsHavPay && ad_main != null) {
			ad_main.setVisibility(View.GONE);
		}

		 ad_main.setVisibility(View.GONE); 
		
		// The ad request is posted to the main thread 500 ms later. The listener shows the banner
		// when an ad loads and hides it when the ad is closed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				AdRequest adRequest = new AdRequest.Builder().build();

				ad_main.setAdListener(new AdListener() {
					/**
					 * Called when an ad is dismissed. Usually because the user closed the ad.
					 */
					@Override public void onAdClosed(){
						Log.d("AdView", "onAdClosed");						
				        ad_main.setVisibility(View.GONE);						
						super.onAdClosed();
					}
					
					 @Override
				        public void onAdLoaded() {
				            // Code to be executed when an ad finishes loading.
				    		Log.d("AdView", "onAdLoaded");
				    		ad_main.setVisibility(View.VISIBLE);
				    		super.onAdLoaded();
				    		
				        }

				        @Override
				        public void onAdOpened() {
				            // Code to be executed when the ad is displayed.
				    		Log.d("AdView", "onAdOpened");
				    		super.onAdOpened();
				        }
				});
				
				
				ad_main.loadAd(adRequest);

			}
		}, 500);

		// 下面禁止休眠模式，一直唤醒
		 powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 // Only created here. onResume, which runs after onCreate, does the first acquire.
		 wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		

	}

	/**
	 * For each history entry whose name matches a configured device, prepares and plays that
	 * stream in the slot given by its viewCount. It only runs when auto-play is on and after the
	 * canvases exist. Because isRepeat has removed case-insensitive duplicates, each entry matches
	 * at most one device.
	 */
	public void playAuto() {

		deviceListhistory = Config.ReadDeviceListHistory(this);
		if (optionInfo.IsAuto) {
			for (int i = 0; i < deviceListhistory.size(); i++) {
				DeviceInfo infoHistory = deviceListhistory.get(i);

				if (infoHistory.getName() != null) {
					for (int k = 0; k < deviceList.size(); k++) {
						if (infoHistory.getName()
								.equals(deviceList.get(k).getName())) {

							String name = infoHistory.getName();
							String address = infoHistory.getAddress();
							int port = infoHistory.getPort();
							String username = infoHistory.getUserName();
							String password = infoHistory.getPassword();
							int currentChannels = infoHistory.CurrentChannel;
							int view = infoHistory.getViewCount();

							System.out.println("历史记录的" + view);
							// viewCount must be between 0 and 15, or the canvas index is out of
							// range.
							canvas[view].Prepare(name, address, port, username,
									password, 1);
							canvas[view].setAutoPlay(true);
							canvas[view].Play(currentChannels);

						}

					}

				}
			}

		}

	}

	/**
	 * Sizes are only known after layout, so setup runs on the first focus gain instead of in
	 * onCreate. Example: a 1280 px wide screen gives goodWidth 960; in the 16 layout each cell is
	 * 240 px wide.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isInit) {
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			double dipW = dm.widthPixels / dm.density; // 获取dip的宽度
			double dipH = dm.heightPixels / dm.density; // 获取dip的高度

			System.out.println("界面参数：" + dm.density + "  " + dipW + "  " + dipH + "视频宽度(dp):" + ((screenWidth * AcMain.VIDEO_WIDTH_FACTOR) / dm.density));
			System.out.println("xdip" + dm.xdpi + " ydip" + dm.ydpi);
			
			//强制设置视频显示区域的宽度为屏幕宽度的75%
			int goodWidth=(int)(screenWidth*AcMain.VIDEO_WIDTH_FACTOR);
			// The new width has not been laid out yet, so rlCanvasWidth below takes goodWidth
			// instead of reading rlCanvas.getWidth().
			rlVideo.getLayoutParams().width = goodWidth;
			
           
			rlCanvasHeight = rlCanvas.getHeight();
			rlCanvasWidth = goodWidth;
			rlOldCanvasWidth = rlCanvasWidth;
			System.out.println("比例：" + (rlCanvasWidth * 1.0 / screenWidth)+rlCanvasHeight);

			// Canvases start at a placeholder size of 100x100; the Canvas* layout methods give
			// them their real size and position.
			for (int i = 0; i < canvas.length; i++) {
				canvas[i] = new VideoCanvas(100, 100, this);
				canvas[i].SetStreamParserType(StreamData.StreamParserType);
				// Clears any listener on the inner image. Touch handling is attached to the canvas
				// container view, with each OnCanvasTouch bound to its slot.
				canvas[i].imgVideo.setOnTouchListener(null);
				canvas[i].getView().setOnTouchListener(new OnCanvasTouch(i));

				rlCanvas.addView(canvas[i].getView());

			}

			// The same folders are used later by startRecord, stopRecord and Snap.
			for (int i = 0; i < canvas.length; i++) {
				canvas[i].player.SetVideoPath("/sdcard/DvrPad/video_record/");
				canvas[i].player.SetAlbumPath("/sdcard/DvrPad/snap_shot/");
			}

			// Must run after the canvases exist, because playAuto indexes canvas[view].
			playAuto();

			// Only saved codes 4, 6 and 9 are restored as such. Any other value, including the
			// enlarged *_1 codes, falls back to the 16 layout.
			ResetCanvasBackground();

			// 恢复上次保存的画面布局
			if (Config.readCanvas(this) == CANVAS_4_4) {
				Canvas44();
			} else if (Config.readCanvas(this) == CANVAS_6_6) {
				Canvas66();
			} else if (Config.readCanvas(this) == CANVAS_9_9) {
				Canvas99();
			} else {
				Canvas1616();
			}

			isrecord = new boolean[canvas.length];

			// Selects slot 0, which also sets currentIndex before the polling thread starts
			// reading it.
			selectCanvas(0);


			// The flag is set before start(), so the polling loop runs from its first check.
			isShowInfo = true;
			new ViewVisibleThread().start();
			isInit = false;
			System.out.println("onWindowFocusChanged");
		}
	}

	/**
	 * Reapplies the current layout, for example after a drag or a change in width. The enlarged
	 * codes rebuild their grid and then enlarge bigSizeIndex again.
	 */
	public void ResetLayout() {

		if (canvasX == CANVAS_4_4) {

			Canvas44();

		} else if (canvasX == CANVAS_6_6) {

			Canvas66();

		} else if (canvasX == CANVAS_9_9) {

			Canvas99();

		} else if (canvasX == CANVAS_16_16) {

			Canvas1616();

		} else if (canvasX == CANVAS_4_1) {

			Canvas41(bigSizeIndex);

		} else if (canvasX == CANVAS_6_1) {
			Canvas61(bigSizeIndex);

		} else if (canvasX == CANVAS_9_1) {

			Canvas91(bigSizeIndex);

		} else if (canvasX == CANVAS_16_1) {

			Canvas161(bigSizeIndex);

		}

	}

	/**
	 * 作用：双击事件的执行
	 * 
	 * @param selectIndex
	 *            双击的序号
	 */
	public void DoubleClickEvent(int selectIndex) {
		// Toggles between grid and enlarged view. From an enlarged layout, every playing canvas
		// (state 1, which GetDescription labels playing) is detached, marked full screen and
		// handed to AcMainViewFipper; onActivityResult with RESULT_SEE reattaches them. canvasX
		// reverts to the grid code in either case.
		System.out.println("双击" + selectIndex);

		if (canvasX == CANVAS_4_1 || canvasX == CANVAS_6_1 || canvasX == CANVAS_9_1 || canvasX == CANVAS_16_1) {
			boolean hasPlay = false;
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].player.GetPlayerState() == 1) {
					rlCanvas.removeView(canvas[i].getView());
					canvas[i].setFullScreen(true);
					hasPlay = true;
				}

			}

			if (hasPlay) {
				Intent intent = new Intent();

				intent.setClass(this, AcMainViewFipper.class);
				System.out.println("SeletecIndex---------->" + selectIndex);
				intent.putExtra("index", selectIndex);
				startActivityForResult(intent, RESULT_SEE);

			}
			if (canvasX == CANVAS_4_1) {

				canvasX = CANVAS_4_4;
			} else if (canvasX == CANVAS_6_1) {
				canvasX = CANVAS_6_6;
			} else if (canvasX == CANVAS_9_1) {
				canvasX = CANVAS_9_9;
			} else if (canvasX == CANVAS_16_1) {
				canvasX = CANVAS_16_16;
			}

		} else if (canvasX == CANVAS_4_4 || canvasX == CANVAS_6_6 || canvasX == CANVAS_9_9 || canvasX == CANVAS_16_16) {
			// From a grid, only a playing slot can be enlarged, and its index is kept so that
			// ResetLayout can enlarge it again.
			if (canvas[selectIndex].player.GetPlayerState() == 1) {
				bigSizeIndex = selectIndex;
				if (canvasX == CANVAS_4_4) {
					Canvas41(selectIndex);

				} else if (canvasX == CANVAS_6_6) {
					Canvas61(selectIndex);
				} else if (canvasX == CANVAS_9_9) {
					Canvas91(selectIndex);
				} else if (canvasX == CANVAS_16_16) {
					Canvas161(selectIndex);
				}
			}

		}

	}

	/*
	 * 
	 * ***播放观看记录
	 */
	public int playHistory() {
		// Looks for the history entry whose viewCount equals currentIndex and whose name is a
		// configured device, prepares that slot with the entry's auto-play flag, and returns the
		// entry's channel. When no entry matches the slot, it returns the channel of the last
		// entry whose name matched, or 0 if none did. The local isauto hides the field.
		deviceListhistory = Config.ReadDeviceListHistory(this);
		isauto = Config.readAutoPlay(this);
		String name, address, username, password;
		int port, view;
		int count = 0;
		int currentChannels = 0;
		boolean isauto;
		if (deviceListhistory != null) {
			for (int j = 0; j < deviceListhistory.size(); j++) {
				DeviceInfo infoHistory = deviceListhistory.get(j);
				if (infoHistory.getName() != null) {
					for (int i = 0; i < deviceList.size(); i++) {
						if (infoHistory.getName()
								.equals(deviceList.get(i).getName())) {
							name = infoHistory.getName();
							address = infoHistory.getAddress();
							port = infoHistory.getPort();
							username = infoHistory.getUserName();
							password = infoHistory.getPassword();
							System.out.println(infoHistory.CurrentChannel
									+ "  --------》"
									+ infoHistory.getViewCount());
							currentChannels = infoHistory.CurrentChannel;
							view = infoHistory.getViewCount();
							isauto = infoHistory.isAutoPlay;
							// Example: an entry with viewCount 2 and CurrentChannel 3, while slot
							// 2 is selected, prepares slot 2 and returns 3.
							if (currentIndex == view) {
								canvas[view].Prepare(name, address, port,
										username, password, 1);
								canvas[view].setAutoPlay(isauto);
								return currentChannels;

							}
						} else {
							count++;
						}
					}
				}

			}

		}

		return currentChannels;
	}

	/**
	 * 作用：播放按钮的事件
	 */
	public void Play() {
		// playHistory may have just prepared the slot. If nothing prepared it, the user gets a
		// toast instead of playback.
		int channel = playHistory();

		if (canvas[currentIndex].player.GetPlayerState() != 1) {
			if (canvas[currentIndex].hasPrepare) {
				canvas[currentIndex].Play(channel);
			} else {
				Toast.makeText(this, getString(R.string.playPoint),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 作用：停止按钮的事件
	 */
	public void Stop() {

		// The handler must be assigned before the thread starts, because the thread sends its
		// message through that field. The handler is created here on the UI thread, so its
		// dispatch runs there too.
		if (!pbStopBtn.isShowing())
			pbStopBtn.show();

		btnStopHandler = new BtnStopHandler();
		new BtnStopTread().start();

	}

	class OnCanvasClick implements View.OnClickListener {
		private int selectIndex;

		public OnCanvasClick(int index) {
			selectIndex = index;

		}

		@Override
		public void onClick(View v) {

		}

	}

	/**
	 * While the button is held and the slot is playing, sends the command and then 0 every 500 ms,
	 * so the camera moves in pulses. The slot index is fixed at creation, so changing the
	 * selection does not redirect a running loop.
	 */
	class ColudThread extends Thread {
		public ColudThread(int cmd, int index) {
			this.cmd = cmd;
			this.index = index;
		}

		@Override
		public void run() {

			while (!isStopCloudCommand
					&& canvas[index].player.GetPlayerState() == 1) {
				canvas[index].player.SetPtz(cmd, 0);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				canvas[index].player.SetPtz(0, 0);
			}
		}

		private int cmd;
		private int index;
	}

	/**
	 * Stops slots 4 to 15 on a worker thread, then BtnStopHandler44 finishes on the UI thread and
	 * dismisses pbStop44.
	 */
	public void canvas44Stop() {
		if (!pbStop44.isShowing())
			pbStop44.show();

		btnStopHandler44 = new BtnStopHandler44();
		new BtnStopTread44().start();

	}

	/**
	 * Same pattern for slots 6 to 15, finished by BtnStopHandler66.
	 */
	public void canvas66Stop() {

		if (!pbStop66.isShowing())
			pbStop66.show();

		btnStopHandler66 = new BtnStopHandler66();
		new BtnStopTread66().start();

	}

	/**
	 * Releases the lock taken in onResume and dismisses the stop-all dialog if it is showing.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		if (wakeLock != null)
			wakeLock.release();

		if (pbStopAll != null) {
			pbStopAll.dismiss();
		}

	}

	/**
	 * Builds a new static list with one FavoritesInfo per slot in state 1. A null or empty
	 * password is stored as a single space; StopFavoritesHandler later trims it back to empty.
	 * isnormalplay ends false only when no slot is playing.
	 */
	private List<FavoritesInfo> getPlayCanvasInfo() {
		list = new ArrayList<FavoritesInfo>();
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].player.GetPlayerState() == 1) {

				isnormalplay = true;

				FavoritesInfo infoCanvas = new FavoritesInfo();
				infoCanvas.setAddress(canvas[i].getAddress());
				infoCanvas.setName(canvas[i].getName());

				infoCanvas.setPort(canvas[i].getPort());
				infoCanvas.setUserName(canvas[i].getUserName());
				if (TextUtils.isEmpty(canvas[i].getPassword())) {
					infoCanvas.setPassword(" ");
				} else {
					infoCanvas.setPassword(canvas[i].getPassword());
				}
				infoCanvas.setChannel(canvas[i].getChannel());
				list.add(infoCanvas);

			}

		}
		
		if (list.size() == 0) {
			isnormalplay = false;
			Toast.makeText(AcMain.this, getString(R.string.no_play),
					Toast.LENGTH_SHORT).show();
		}
		return list;
	}

	/**
	 * Copies the playing streams into subfavList and asks for a group name only if something was
	 * playing. subfavList is appended to, not replaced, until a save or Cancel clears it.
	 */
	private void Favorites() {

		List<FavoritesInfo> addinfofavorites = getPlayCanvasInfo();
		Log.e("playinfo", "~~~  " + addinfofavorites.size());

		for (int i = 0; i < addinfofavorites.size(); i++) {
			DeviceInfo favinInfo = new DeviceInfo();
			favinInfo.setName(addinfofavorites.get(i).getName());
			favinInfo.setAddress(addinfofavorites.get(i).getAddress());
			favinInfo.setPort(addinfofavorites.get(i).getPort());
			favinInfo.setUserName(addinfofavorites.get(i).getUserName());
			favinInfo.setPassword(addinfofavorites.get(i).getPassword());
			favinInfo.setCurrentChannel(addinfofavorites.get(i).getChannel());
			subfavList.add(favinInfo);
		}
		if (isnormalplay)
			InputDialog();
		Log.e("favorites", "~~~添加后  " + subfavList.size());

	}

	/**
	 * The name dialog. OK is handled by OnInputClick, and Cancel discards the staged streams.
	 * Reopening it after an invalid name keeps subfavList as it was.
	 */
	private void InputDialog() {
		View viewlayout = getLayoutInflater()
				.inflate(R.layout.favoritedialog, null);
		final EditText TexteditText = (EditText) viewlayout
				.findViewById(R.id.txtnameinput);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.input));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setPositiveButton(getString(R.string.Okao),
				new OnInputClick(TexteditText));
		dialog.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						subfavList.clear();
					}
				});
		dialog.setView(viewlayout);
		dialog.show();

	}

	/**
	 * Validates the group name and saves a new favorite group. Nothing happens when subfavList is
	 * empty. An empty name, or one already in tagNameList, shows a toast and reopens the dialog.
	 */
	private class OnInputClick implements DialogInterface.OnClickListener {
		private EditText editText;
		private String tagName;

		public OnInputClick(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			tagName = editText.getText().toString().trim();
			boolean isexist = true;
			if (subfavList.size() != 0) {
				if (tagName == null || tagName.equals("")) {
					InputDialog();
					Toast.makeText(AcMain.this,
							getString(R.string.input_empty), Toast.LENGTH_SHORT)
							.show();
					isexist = !isexist;
				} else {
					for (int k = 0; k < tagNameList.size(); k++) {
						if (tagName.equals(tagNameList.get(k).getTagName())) {
							Toast.makeText(AcMain.this,
									getString(R.string.already_exists),
									Toast.LENGTH_SHORT).show();
							InputDialog();
							isexist = !isexist;
						}

					}
				}
				// The staged DeviceInfo objects are tagged and shared by copySubfavList and
				// favoritesAllList. copySubfavList is its own list, so clearing subfavList
				// afterwards does not empty the saved group.
				if (isexist) {
					DeviceInfo tagInfo = new DeviceInfo();
					tagInfo.setTagName(tagName);
					tagNameList.add(tagInfo);
					copySubfavList = new ArrayList<DeviceInfo>();
					for (int i = 0; i < subfavList.size(); i++) {
						DeviceInfo info = subfavList.get(i);
						info.setTagName(tagName);
						copySubfavList.add(info);
						favoritesAllList.add(info);

					}
					Log.e("favorites", "~~~~   " + favoritesAllList.size());
					mapadd = new HashMap<String, List<DeviceInfo>>();
					mapadd.put(tagName, copySubfavList);
					favoritesPlayList.add(mapadd);
					Log.e("favorites",
							"~~~~~~favoritesPlayList write  "
									+ favoritesPlayList.size());
					AddFavorite();

					subfavList.clear();

				}
			}

		}

		/**
		 * Serializes the whole favoritesAllList, not just the new group, then refreshes the
		 * favorites list, because tagNameList has grown.
		 */
		private void AddFavorite() {
			FavoritesParse.serialize(favoritesAllList, AcMain.this);
			Toast.makeText(AcMain.this, getString(R.string.add_success),
					Toast.LENGTH_SHORT).show();
			favadAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Dispatches every click-type control by view id. The two tab headers switch between the
	 * device list and the favorites list and move the selected-tab background.
	 */
	public class OnControlClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAdd:
				add();
				break;
			case R.id.btnMap:
				startActivity(new Intent(AcMain.this, AcCategoryMap.class));
				break;
			case R.id.btnEdit:
				edit();
				break;
			case R.id.btnDelete:
				delete();
				break;
			case R.id.btnStopAll:
				StopAll();
				break;
			case R.id.btnSnap:
				Snap();
				break;
			case R.id.btnAbout:
				about();
				break;

			case R.id.btnRecord:
				RecordControl();
				break;
			case R.id.btnStop:
				Stop();
				break;
			case R.id.btnPlay:
				Play();
				break;
			case R.id.btnLayout4:
				Canvas44();
				break;
			case R.id.btnLayout6:
				Canvas66();
				break;
			case R.id.btnLayout9:
				Canvas99();
				break;
			case R.id.btnLayout_16:
				Canvas1616();
				break;
			case R.id.btnBrowsePicture:
				BrowsePicture();
				break;
			case R.id.btnBrowseVideo:
				BrowseVideo();
				break;
			case R.id.btnOption:
				settingIsAutoPlay();
				break;
			case R.id.btnFavorites:
				Favorites();
				break;
			case R.id.tvDevice:
				tvDeviceTitle.setText(R.string.device_list);
				elvDevice.setVisibility(ExpandableListView.VISIBLE);
				favoriteslist.setVisibility(ListView.GONE);
				tvDevice.setBackgroundResource(R.drawable.tab_selected);
				tvFavorites.setBackgroundDrawable(null);
				break;
			case R.id.tvFavorites:
				favadAdapter.notifyDataSetChanged();
				favoriteslist.setAdapter(favadAdapter);
				tvDeviceTitle.setText(R.string.favorites_list);
				elvDevice.setVisibility(ExpandableListView.GONE);
				favoriteslist.setVisibility(ListView.VISIBLE);
				tvFavorites.setBackgroundResource(R.drawable.tab_selected);
				tvDevice.setBackgroundDrawable(null);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Passes the selected slot to the auto-play settings screen.
	 */
	public void settingIsAutoPlay() {
		Intent intent = new Intent(this, AcIsAutoPlay.class);
		intent.putExtra("currentIndex", currentIndex);
		startActivityForResult(intent, ACISAUTOPLAY);

	}

	/**
	 * Same thread-then-handler pattern as Stop, covering every playing slot.
	 */
	public void StopAll() {

		if (!pbStopAll.isShowing())
			pbStopAll.show();
		btnStopAllHandler = new BtnStopAllHandler();
		new BtnAllStopTread().start();

	}

	/**
	 * Keeps the first device of each name, compared case-insensitively. The inner loop runs from
	 * the end, so removals do not shift entries it has yet to visit. Example: [Cam, cam, Door,
	 * CAM] removes index 3, then index 1, leaving [Cam, Door]. Names must be non-null.
	 */
	public void isRepeat() {
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceInfo info = deviceList.get(i);
			for (int j = deviceList.size() - 1; j > i; j--) {
				DeviceInfo info1 = deviceList.get(j);
				if (info.getName().equalsIgnoreCase(info1.getName())) {
					deviceList.remove(j);
				}
			}
		}
	}

	/**
	 * Uses the player's own recording flag for the selected slot to decide whether to stop or
	 * start recording; both branches need an available SD card.
	 */
	public void RecordControl() {
		if (!(com.ElreLix.tool.Utility.isSDCardAvaible())) {
			Toast.makeText(AcMain.this, R.string.NoSdcard, Toast.LENGTH_SHORT).show();

		} else {
			if (canvas[currentIndex].player.GetIsSnapVideo()) {
				stopRecord();
			} else {
				startRecord();
			}
		}

	}

	private void stopRecord() {
		{
			// For every slot flagged in isrecord, the button image is reset and a toast shown, but
			// only the selected slot's recording is switched off and unflagged.
			for (int i = 0; i < isrecord.length; i++) {
				if (isrecord[i]) {
					System.out.println("MplayerCore{i}isRecord是真" + isrecord[i] + "得到相对应得I" + i);
					if (i == currentIndex) {
						canvas[i].player
								.SetVideoPath("/sdcard/DvrPad/video_record/");
						canvas[i].setRecordingState(false);
						canvas[i].player.SetSnapVideo(false);
						isrecord[i] = false;
					}
					btnRecord.setBackgroundResource(R.drawable.record_0);
					Toast.makeText(
							AcMain.this,
							getString(R.string.saverecords)
									+ "/sdcard/DvrPad/video_record/"
									+ getString(R.string.dir),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private void stopRecord(boolean flag) {

		// Acts only on the selected slot, and only if that slot is flagged as recording.
		if (isrecord[currentIndex]) {
			System.out.println("删除所有的东西");

			canvas[currentIndex].player
					.SetVideoPath("/sdcard/DvrPad/video_record/");
			canvas[currentIndex].setRecordingState(false);
			canvas[currentIndex].player.SetSnapVideo(false);
			isrecord[currentIndex] = false;

			btnRecord.setBackgroundResource(R.drawable.record_0);
			Toast.makeText(
					AcMain.this,
					getString(R.string.saverecords)
							+ "/sdcard/DvrPad/video_record/",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void startRecord() {
		// The directory must exist first. Recording starts only on a slot that is playing and not
		// already recording.
		if (!LocalFile.CreateDirectory("/sdcard/DvrPad/video_record/")) {
			Toast.makeText(AcMain.this, R.string.failrecords,
					Toast.LENGTH_SHORT).show();
		} else if (canvas[currentIndex] == null
				|| (canvas[currentIndex].player.GetPlayerState() != 1)
				|| (canvas[currentIndex].player.GetIsSnapVideo())) {
			Toast.makeText(AcMain.this, R.string.only_play_record,
					Toast.LENGTH_SHORT).show();
		} else {
			// The loop acts only when i equals currentIndex, so exactly one slot starts recording.
			for (int i = 0; i < canvas.length; i++) {

				if (i == currentIndex) {
					canvas[i].player
							.SetVideoPath("/sdcard/DvrPad/video_record/");
					canvas[i].player.SetSnapVideo(true);
					isrecord[currentIndex] = true;
					Toast.makeText(AcMain.this, R.string.start_record,
							Toast.LENGTH_SHORT).show();
					btnRecord.setBackgroundResource(R.drawable.record_1);
					canvas[currentIndex].setRecordingState(true);
				}
			}

		}
	}

	/**
	 * Only a playing slot with mounted external storage gets the snapshot flag set on its player;
	 * otherwise a toast explains why.
	 */
	public void Snap() {
		if (canvas[currentIndex].player.GetPlayerState() == 1) {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				canvas[currentIndex].player
						.SetAlbumPath("/sdcard/DvrPad/snap_shot/");
				canvas[currentIndex].player.SetSnapPicture(true);
				Toast.makeText(
						AcMain.this,
						getString(R.string.savetips)
								+ "/sdcard/DvrPad/snap_shot/"
								+ getString(R.string.dir), Toast.LENGTH_SHORT)
						.show();

			} else
				Toast.makeText(AcMain.this, R.string.NoSdcard,
						Toast.LENGTH_SHORT).show();

		} else
			Toast.makeText(AcMain.this, R.string.nopictips, Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * RESULT_ADD returns from the device editor and leaves both edit and delete modes. RESULT_SEE
	 * returns from the full-screen viewer: canvases flagged full screen are added back with fresh
	 * touch listeners, and the grid saved in canvasX is reapplied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_ADD) {
			System.out.println("从DeviceInfo过来的");
			adapter.notifyDataSetChanged();
			adapter.ShowFinishEditState();
			btnEdit.setBackgroundResource(R.drawable.btn_edit_0);
			isEdit = false;
			isDelete = false;

			adapter.ShowFinishDeleteState();

			btnDelete.setBackgroundResource(R.drawable.btn_delete_0);

		}
		if (requestCode == RESULT_SEE) {

			System.out.println("从AcmainViewFipper出来的页面~~~");

			for (int i = 0; i < canvas.length; i++) {
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				if (canvas[i].IsFullScreen()) {
					rlCanvas.addView(canvas[i].getView(), params1);
					canvas[i].getView().setOnTouchListener(new OnCanvasTouch(i));

					canvas[i].setFullScreen(false);
				}

			}

			// DoubleClickEvent has already turned canvasX back into a grid code, so only grid
			// codes are checked here.
			if (canvasX == CANVAS_4_4) {

				Canvas44();

			} else if (canvasX == CANVAS_6_6) {

				Canvas66();

			} else if (canvasX == CANVAS_9_9) {

				Canvas99();

			} else if (canvasX == CANVAS_16_16) {

				Canvas1616();

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void BrowsePicture() {
		Intent intent = new Intent(this, AcMediaList.class);
		intent.putExtra("isImage", true);
		startActivity(intent);
	}

	/**
	 * Leaves edit and delete modes before opening the device editor with isEdit false and param
	 * -1.
	 */
	public void add() {
		isEdit = false;
		isDelete = false;
		btnEdit.setBackgroundResource(R.drawable.btn_edit_0);
		btnDelete.setBackgroundResource(R.drawable.btn_delete_0);
		Intent settings = new Intent(this, AcDeviceInfo.class);
		settings.putExtra("isEdit", false);
		settings.putExtra("param", -1);
		startActivityForResult(settings, RESULT_ADD);
	}

	/**
	 * Toggles edit mode. Entering it collapses every group and leaves delete mode, so the two
	 * modes are never on together.
	 */
	public void edit() {
		System.out.println("点击修改~~~~~~~~~~~~~~~~" + isEdit);
		if (isEdit) {
			adapter.ShowFinishEditState();
			btnEdit.setBackgroundResource(R.drawable.btn_edit_0);
		} else {
			adapter.ShowEditState();
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				elvDevice.collapseGroup(i);
			}
			btnEdit.setBackgroundResource(R.drawable.btn_edit_1);
			btnDelete.setBackgroundResource(R.drawable.btn_delete_0);
			isDelete = false;

		}
		isEdit = !isEdit;

	}

	/**
	 * Toggles delete mode on both the device adapter and the favorites adapter. Entering it
	 * collapses groups and leaves edit mode.
	 */
	public void delete() {

		if (isDelete) {
			adapter.ShowFinishDeleteState();
			favadAdapter.ShowFavoritesFinishDeleteState();
			btnDelete.setBackgroundResource(R.drawable.btn_delete_0);
		} else {
			adapter.ShowDeleteState();
			favadAdapter.ShowFavoritesDeleteState();

			for (int i = 0; i < adapter.getGroupCount(); i++) {
				elvDevice.collapseGroup(i);
			}

			btnDelete.setBackgroundResource(R.drawable.btn_delete_1);
			btnEdit.setBackgroundResource(R.drawable.btn_edit_0);
			isEdit = false;
		}
		isDelete = !isDelete;

	}

	/**
	 * Opens the media list for videos; the isImage flag chooses videos over pictures.
	 */
	public void BrowseVideo() {

		Intent intent = new Intent(this, AcMediaList.class);
		intent.putExtra("isImage", false);
		startActivityForResult(intent, VIEW_VISIBLE);
	}

	private void about() {

		Intent intent = new Intent(this, AcAbout.class);
		intent.putExtra("FeedBack", feedback);
		startActivityForResult(intent, VIEW_VISIBLE);
	}

	/**
	 * A child row is a channel of a device group. The current slot is stopped on a worker thread,
	 * and StopHandler then plays the chosen channel; returning true consumes the click.
	 */
	public class OnChannelClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			if (!pbStop.isShowing())
				pbStop.show();

			stopHandler = new StopHandler(groupPosition, childPosition);
			new StopThread().start();

			return true;
		}

	}

	/**
	 * 播放时通道的切换handler
	 * 
	 */
	public class StopHandler extends Handler {
		/**
		 * Position of the clicked device and channel, captured when the click arrives and read
		 * once the slot has stopped.
		 */
		private int groupPosition;
		private int childPosition;

		public StopHandler(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		/**
		 * Prepares the current slot with the chosen device and plays Channels[childPosition]. Then
		 * it replaces any history entry for this slot and saves the history, so the next auto-play
		 * restores this stream here.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			canvas[currentIndex].Prepare(deviceList.get(groupPosition).Name,

			deviceList.get(groupPosition).Address, deviceList
					.get(groupPosition).Port, deviceList.get(groupPosition).UserName,
					deviceList.get(groupPosition).Password, 1);
			canvas[currentIndex]
					.Play(deviceList.get(groupPosition).Channels[childPosition]);
			System.out.println("播放---->" + " 服务器："
					+ deviceList.get(groupPosition).Address 
					+ ":" + deviceList.get(groupPosition).Port + "通道号："
					+ deviceList.get(groupPosition).Channels[childPosition]
					+ "  用户名：" + deviceList.get(groupPosition).UserName);

			DeviceInfo infoHistory = new DeviceInfo(
					deviceList.get(groupPosition).Name,
					deviceList.get(groupPosition).Address,
					deviceList.get(groupPosition).Port,
					deviceList.get(groupPosition).UserName,
					deviceList.get(groupPosition).Password, childPosition,
					currentIndex, groupPosition);
			// i-- after remove keeps the loop from skipping the entry that shifts into the removed
			// index.
			for (int i = 0; i < deviceListhistory.size(); i++) {
				if (deviceListhistory.get(i).getViewCount() == currentIndex) {
					deviceListhistory.remove(i--);
				}

			}
			deviceListhistory.add(infoHistory);
			Config.WriteDeviceListHistory(deviceListhistory, AcMain.this);

			pbStop.dismiss();

		}
	}

	/**
	 * Runs the blocking Stop off the UI thread, then signals stopHandler, which must already be
	 * assigned.
	 */
	public class StopThread extends Thread {

		@Override
		public void run() {

			canvas[currentIndex].Stop();
			stopHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Plays a favorite group into consecutive slots starting at currentIndex. The group is looked
	 * up by tag in every map, and the last match wins; if no map holds the tag, playinfo keeps
	 * what it held before.
	 */
	public class StopFavoritesHandler extends Handler {
		private int position;

		public StopFavoritesHandler(int position) {
			this.position = position;
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			for (int k = 0; k < favoritesPlayList.size(); k++) {
				if (favoritesPlayList.get(k).get(
						tagNameList.get(position).getTagName()) != null) {
					playinfo = favoritesPlayList.get(k).get(
							tagNameList.get(position).getTagName());

				}
			}
			boolean isnumber;
			// Slots currentIndex to 15 are free for the group. Example: currentIndex 12 leaves 4
			// slots, so a 5-entry group only shows a toast and nothing plays.
			if (16 - currentIndex >= playinfo.size()) {
				isnumber = true;
			} else {
				isnumber = false;
				Toast.makeText(AcMain.this,
						getString(R.string.beyond) + "  "
								+ getString(R.string.playing_data)
								+ playinfo.size(), Toast.LENGTH_SHORT).show();
			}

			if (isnumber) {
				for (int i = 0; i < playinfo.size(); i++) {
					canvas[currentIndex + i].Prepare(playinfo.get(i).Name,
							playinfo.get(i).Address, playinfo.get(i).Port,
							playinfo.get(i).UserName, playinfo.get(i).Password
									.trim(), 1);
					canvas[currentIndex + i].Play(playinfo.get(i)
							.getCurrentChannel());
				}
			}
			pbStop.dismiss();

		}
	}

	/**
	 * Stops every playing slot from currentIndex to the end, which is the range
	 * StopFavoritesHandler may then fill.
	 */
	public class StopFavoritesThread extends Thread {

		@Override
		public void run() {

			for (int i = currentIndex; i < canvas.length; i++) {

				if (canvas[i].player.GetPlayerState() == 1) {
					canvas[i].Stop();
				}
			}

			stopFavoritesHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * position indexes tagNameList, because favadAdapter is built on that list.
	 */
	public class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (!pbStop.isShowing())
				pbStop.show();

			stopFavoritesHandler = new StopFavoritesHandler(position);
			new StopFavoritesThread().start();

		}

	}

	/**
	 * In delete mode a group click records delPosition, leaves delete mode and is consumed. In
	 * edit mode it is consumed so the group does not expand. Otherwise the list expands the group
	 * as usual.
	 */
	class onGroupClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			boolean handled = false;
			if (isDelete) {
				delPosition = groupPosition;
				// 未删除之前删除按钮状态处理
				btnDelete.setBackgroundResource(R.drawable.btn_delete_0);
				isDelete = false;
				handled = true;
			} else if (isEdit) {
				// 返回true时拦截分组的展开
				handled = true;
			}
			return handled;

		}

	}

	/**
	 * Every 300 ms, posts the selected slot's player state to MyHandler, so that all view changes
	 * happen on the UI thread.
	 */
	class ViewVisibleThread extends Thread {
		@Override
		public void run() {

			while (isShowInfo) {
				try {
					if (canvas[currentIndex].player != null) {
						int state = canvas[currentIndex].player
								.GetPlayerState();
						Message msg = Message.obtain();
						msg.what = VIEW_VISIBLE;
						msg.arg1 = state;

						handler.sendMessage(msg);
					}
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * States 1, 5 and 4 (playing, connect success and connecting in GetDescription) show Stop
	 * instead of Play. For every slot it refreshes the label, the recording mark and the black
	 * background. It also handles reconnects, and since this runs on each 300 ms tick, one retry
	 * can happen per tick.
	 */
	class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case VIEW_VISIBLE:

				if ((msg.arg1 == 1 || msg.arg1 == 5 || msg.arg1 == 4)) {
					btnPlay.setVisibility(View.GONE);
					btnStop.setVisibility(View.VISIBLE);
				} else {

					btnPlay.setVisibility(View.VISIBLE);
					btnStop.setVisibility(View.GONE);

				}

				if (canvas[currentIndex].player.GetIsSnapVideo())
					btnRecord.setBackgroundResource(R.drawable.record_1);
				else
					btnRecord.setBackgroundResource(R.drawable.record_0);

				if (msg.arg1 == 1)
					canvas[currentIndex].setTextVisible(View.GONE);
				else
					canvas[currentIndex].setTextVisible(View.VISIBLE);

				for (int i = 0; i < canvas.length; i++) {
					// Once a slot has used up its reconnects, its label reads as state 3, connect
					// fail, whatever its current state.
					if (canvas[i].getReconnectCount() < VideoCanvas.MAX_RECONNECT_COUNT) {
						canvas[i].setText(GetDescription(canvas[i].player
								.GetPlayerState()));
					} else {
						canvas[i].setText(GetDescription(3));
					}
					canvas[i].setRecordingState(canvas[i].player
							.GetIsSnapVideo());

					// A disabled or non-playing slot shows its label over a black frame.
					if (!canvas[i].isEnable()
							|| (canvas[i].player.GetPlayerState() != 1)) {
						canvas[i].setTextVisible(View.VISIBLE);
						canvas[i].imgVideo
								.setImageDrawable(new ColorDrawable(
										getResources().getColor(android.R.color.black)));


					} else

						canvas[i].setTextVisible(View.GONE);

					// 连接失败或无数据时重连
					if (canvas[i].player.GetPlayerState() == 3 || canvas[i].player
							.GetPlayerState() == -10) {

						System.out.println(i + "的重连次数"
								+ canvas[i].getReconnectCount());
						// States 3 and -10 (connect fail, no data) trigger a reconnect. Once the
						// count reaches MAX_RECONNECT_COUNT the player is stopped and marked
						// failed.
						if (canvas[i].getReconnectCount() < VideoCanvas.MAX_RECONNECT_COUNT) {
							canvas[i].Reconnect();
							canvas[i].setText(R.string.reconnect);
						} else {
							canvas[i].setText(R.string.connect_fail);


							canvas[i].player.Stop();
						}

						canvas[i].imgVideo.setImageDrawable(new ColorDrawable(
								getResources().getColor(android.R.color.black)));
					}

				}
				break;
			}
		}

	}

	/**
	 * Stops each playing slot off the UI thread, then signals btnStopAllHandler.
	 */
	public class BtnAllStopTread extends Thread {

		@Override
		public void run() {
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].player.GetPlayerState() == 1) {

					canvas[i].Stop();
				}
			}
			btnStopAllHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs on the UI thread after the worker finishes. It stops any slot still in state 1 a second
	 * time and then closes the dialog.
	 */
	public class BtnStopAllHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].player.GetPlayerState() == 1) {

					canvas[i].Stop();
				}
			}

			pbStopAll.dismiss();
		}
	}

	/**
	 * Always returns true to consume the touch, so the button also receives the matching ACTION_UP
	 * that ends the command. Any exception is swallowed and the touch still counts as handled.
	 */
	public class OnCloudClick implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (canvas[currentIndex] != null) {
				try {
					switch (v.getId()) {

					case R.id.btnBrowsePicture:
						ExcuteCommand(btnBrowsePicture, R.drawable.circle_reduce0,
								R.drawable.circle_reduce1, action, ACTION_Circle_Reduce);
						break;

					case R.id.btnLeft:
						ExcuteCommand(btnLeft, R.drawable.left0,
								R.drawable.left1, action, MD_LEFT);
						break;
					case R.id.btnRight:
						ExcuteCommand(btnRight, R.drawable.right0,
								R.drawable.right1, action, MD_RIGHT);
						break;
					case R.id.btnUp:
						ExcuteCommand(btnUp, R.drawable.up0, R.drawable.up1,
								action, MD_UP);
						break;
					case R.id.btnDown:
						ExcuteCommand(btnDown, R.drawable.down0,
								R.drawable.down1, action, MD_DOWN);
						break;

					case R.id.btnZoomIn:
						ExcuteCommand(btnZoomIn, R.drawable.zoom_in0,
								R.drawable.zoom_in1, action, ACTION_ZOOMADD);
						break;
					case R.id.btnZoomOut:
						ExcuteCommand(btnZoomOut, R.drawable.zoom_out0,
								R.drawable.zoom_out1, action, ACTION_ZOOMReduce);
						break;
					case R.id.btnNear:
						ExcuteCommand(btnNear, R.drawable.near0,
								R.drawable.near1, action, ACTION_FOCUSADD);
						break;
					case R.id.btnFar:
						ExcuteCommand(btnFar, R.drawable.far0, R.drawable.far1,
								action, ACTION_FOCUSReduce);
						break;

					case R.id.btnCircleAdd:
						ExcuteCommand(btnCircleAdd, R.drawable.circle_add0,
								R.drawable.circle_add1, action, ACTION_Circle_Add);
						break;
					case R.id.btnCircleReduce:
						ExcuteCommand(btnCircleReduce,
								R.drawable.circle_reduce0,
								R.drawable.circle_reduce1, action,
								ACTION_Circle_Reduce);
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					return true;
				}
			}
			return true;
		}
	}

	/**
	 * ACTION_DOWN shows the pressed image, clears the shared stop flag and starts a pulse thread
	 * for the selected slot. ACTION_UP restores the image and sets the flag, which ends every
	 * running pulse loop.
	 */
	private void ExcuteCommand(Button btn, int bg0, int bg1, int action,
			byte command) {
		if (action == MotionEvent.ACTION_DOWN) {
			btn.setBackgroundResource(bg1);
			isStopCloudCommand = false;
			new ColudThread(command, currentIndex).start();

		} else if (action == MotionEvent.ACTION_UP) {
			btn.setBackgroundResource(bg0);
			isStopCloudCommand = true;
		}
	}

	/**
	 * Splits the area into a 2x2 grid and hides slots 4 to 15. Example: 960x600 gives 480x300
	 * cells at (0,0), (480,0), (0,300) and (480,300). SetCanvasInfo runs last, so the hit
	 * rectangles match these positions.
	 */
	private void Canvas44() {
		int w = (int) (rlCanvasWidth / 2f);
		int h = (int) (rlCanvasHeight / 2f);
		for (int i = 0; i < canvas.length; i++) {
			canvas[i].setSize(w, h);
			if (i < 4)
				canvas[i].setVisibility(View.VISIBLE);
			else
				canvas[i].setVisibility(View.GONE);
		}
		canvas[0].setPosition(0, 0);
		canvas[1].setPosition(w, 0);
		canvas[2].setPosition(0, h);
		canvas[3].setPosition(w, h);


		// Coming from the 6 layout or the enlarged 9 layout, history and auto-play flags are reloaded
		// from storage.
		if (canvasX == CANVAS_6_6 || canvasX == CANVAS_9_1) {
			// Reloaded before canvasX is overwritten, because the check depends on the previous
			// layout code.
			deviceListhistory = Config.ReadDeviceListHistory(this);
			isauto = Config.readAutoPlay(this);
		}
		canvasX = CANVAS_4_4;

		SetCanvasInfo();
	}

	/**
	 * Canvas44 sets canvasX to CANVAS_4_4, so the enlarged code is assigned after it. bringToFront
	 * puts the full-size canvas above the others.
	 */
	public void Canvas41(int index) {

		Canvas44();

		canvas[index].setPosition(0, 0);

		canvas[index].setSize(rlCanvasWidth, rlCanvasHeight);

		canvas[index].getView().bringToFront();
		canvasX = CANVAS_4_1;

	}

	/**
	 * One large cell of two-thirds width and height, plus five one-third cells along the right
	 * side and the bottom. Example: 960x600 gives slot 0 at 640x400; slots 1 and 2 at (640,0) and
	 * (640,200); slots 3 to 5 at (0,400), (320,400) and (640,400), each 320x200.
	 */
	private void Canvas66() {
		int w1 = (int) (rlCanvasWidth * (2 / 3f));
		int h1 = (int) (rlCanvasHeight * (2 / 3f));
		int w = (int) (rlCanvasWidth / 3f);
		int h = (int) (rlCanvasHeight / 3f);

		for (int i = 0; i < canvas.length; i++) {
			if (i == 0) {
				canvas[i].setSize(w1, h1);
			} else
				canvas[i].setSize(w, h);

			if (i < 6)
				canvas[i].setVisibility(View.VISIBLE);
			else
				canvas[i].setVisibility(View.GONE);

		}
		canvas[0].setPosition(0, 0);// (左上角水平、垂直坐标)
		canvas[1].setPosition(w1, 0);
		canvas[2].setPosition(w1, h);
		canvas[3].setPosition(0, h1);
		canvas[4].setPosition(w, h1);
		canvas[5].setPosition(w * 2, h1);

		if (canvasX == CANVAS_9_9) {
			deviceListhistory = Config.ReadDeviceListHistory(this);
			isauto = Config.readAutoPlay(this);
		}

		canvasX = CANVAS_6_6;
		SetCanvasInfo();
	}

	/**
	 * Same enlarge step as Canvas41, applied over the 6 layout.
	 */
	private void Canvas61(int index) {
		Canvas66();
		canvas[index].setPosition(0, 0);
		canvas[index].setSize(rlCanvasWidth, rlCanvasHeight);
		canvas[index].getView().bringToFront();
		canvasX = CANVAS_6_1;
	}

	/**
	 * 3x3 grid with slots 9 to 15 hidden. Example: 960x600 gives 320x200 cells, with slot i at
	 * column i%3 and row i/3.
	 */
	private void Canvas99() {
		int w = (int) (rlCanvasWidth / 3f);
		int h = (int) (rlCanvasHeight / 3f);
		for (int i = 0; i < canvas.length; i++) {

			if (i < 9)
				canvas[i].setVisibility(View.VISIBLE);
			else
				canvas[i].setVisibility(View.GONE);

			canvas[i].setSize(w, h);

		}
		canvas[0].setPosition(0, 0);
		canvas[1].setPosition(w, 0);
		canvas[2].setPosition(w * 2, 0);
		canvas[3].setPosition(0, h);
		canvas[4].setPosition(w, h);
		canvas[5].setPosition(w * 2, h);
		canvas[6].setPosition(0, h * 2);
		canvas[7].setPosition(w, h * 2);
		canvas[8].setPosition(w * 2, h * 2);

		canvasX = CANVAS_9_9;

		SetCanvasInfo();
	}

	/**
	 * 4x4 grid with all slots visible. Example: 960x600 gives 240x150 cells, and slot 6 sits at
	 * (480,150).
	 */
	private void Canvas1616() {
		int w = (int) (rlCanvasWidth / 4f);
		int h = (int) (rlCanvasHeight / 4f);
		for (int i = 0; i < canvas.length; i++) {
			canvas[i].setSize(w, h);
			canvas[i].setVisibility(View.VISIBLE);
		}
		canvas[0].setPosition(0, 0);
		canvas[1].setPosition(w, 0);
		canvas[2].setPosition(w * 2, 0);
		canvas[3].setPosition(w * 3, 0);
		canvas[4].setPosition(0, h);
		canvas[5].setPosition(w, h);
		canvas[6].setPosition(w * 2, h);
		canvas[7].setPosition(w * 3, h);
		canvas[8].setPosition(0, h * 2);
		canvas[9].setPosition(w, h * 2);
		canvas[10].setPosition(w * 2, h * 2);
		canvas[11].setPosition(w * 3, h * 2);
		canvas[12].setPosition(0, h * 3);
		canvas[13].setPosition(w, h * 3);
		canvas[14].setPosition(w * 2, h * 3);
		canvas[15].setPosition(w * 3, h * 3);

		canvasX = CANVAS_16_16;

		SetCanvasInfo();
	}

	/**
	 * Same enlarge step over the 9 layout.
	 */
	private void Canvas91(int index) {
		Canvas99();
		canvas[index].setPosition(0, 0);

		canvas[index].setSize(rlCanvasWidth, rlCanvasHeight);

		canvas[index].getView().bringToFront();
		canvasX = CANVAS_9_1;
	}

	/**
	 * Same enlarge step over the 16 layout.
	 */
	private void Canvas161(int index) {
		Canvas1616();
		canvas[index].setPosition(0, 0);

		canvas[index].setSize(rlCanvasWidth, rlCanvasHeight);

		canvas[index].getView().bringToFront();

		canvasX = CANVAS_16_1;
	}

	/**
	 * Clears every highlight before setting the new one, so only one slot is ever highlighted.
	 */
	public void selectCanvas(int index) {
		currentIndex = index;
		ResetCanvasBackground();

		canvas[index].setHightLight(true);
		canvas[index].getView().bringToFront();

	}

	/**
	 * Stops the polling thread before stopping the players.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowInfo = false;
		CloseAll();
	}

	/**
	 * The null checks cover the case where canvases were never created because the window never
	 * gained focus.
	 */
	public void CloseAll() {
		if (canvas != null) {
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i] != null) {
					canvas[i].Stop();

				}
			}
		}

	}

	/**
	 * Maps a player state code to a label. Unlisted codes give the error-code string followed by
	 * the number, such as ":-6".
	 */
	public String GetDescription(int state) {
		String des = getString(R.string.error_code) + ":" + state;
		switch (state) {
		case -15:
			des = getString(R.string.file_over);
			break;
		case -14:
			des = getString(R.string.max_user);
			break;
		case -13:
			des = getString(R.string.max_channel);
			break;
		case -12:
			des = getString(R.string.unsupport_device);
			break;
		case -10:
			des = getString(R.string.no_data);
			break;
		case -11:
			des = getString(R.string.exception_error);
			break;
		case -9:
			des = getString(R.string.net_error);
			break;
		case -8:
			des = getString(R.string.protocal_error);
			break;
		case -7:
			des = getString(R.string.unknown_error);
			break;
		case 0:
			des = getString(R.string.ready);
			break;
		case 1:
			des = getString(R.string.playing);
			break;
		case 2:
			des = getString(R.string.stop);
			break;
		case 3:
			des = getString(R.string.connect_fail);
			break;
		case 4:
			des = getString(R.string.connecting);
			break;
		case 5:
			des = getString(R.string.connect_success);
			break;
		default:
			break;
		}
		return des;
	}

	/**
	 * Back is refused while any slot is recording: a toast names the first such slot, and false is
	 * returned without calling the superclass. Otherwise the exit dialog is shown, and it is still
	 * shown if the check throws.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (canvas != null) {
					for (int i = 0; i < canvas.length; i++) {
						if (canvas[i].player != null
								&& canvas[i].player.GetIsSnapVideo()) {
							Toast.makeText(
									this,
									getString(R.string.play_record)
											+ getString(R.string.channel) + i,
									Toast.LENGTH_SHORT).show();
							return handled;
						}
					}
				}
				ExitDialog();
				handled = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				ExitDialog();
				handled = true;
			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * On confirm, the device list, per-slot auto-play flags, history and layout are saved only
	 * when deviceList is non-empty, then the process is killed. A saved *_1 layout code is
	 * restored as the 16 layout.
	 */
	private void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ExitMessage));
		builder.setTitle(getResources().getString(R.string.exit));
		builder.setPositiveButton(getResources().getString(R.string.Okao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (deviceList != null && deviceList.size() > 0) {
							Collections.sort(deviceList);
							Config.WriteDeviceList(deviceList, AcMain.this);

							for (int i = 0; i < canvas.length; i++) {
								isauto[i] = canvas[i].IsAutoPlay();
							}
							Config.WriteAutoPlay(isauto, AcMain.this);
							Config.WriteDeviceListHistory(deviceListhistory, AcMain.this);
							Config.savaCanvase(canvasX, AcMain.this);
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Clears the highlight on all 16 slots, including hidden ones.
	 */
	public void ResetCanvasBackground() {
		for (int i = 0; i < canvas.length; i++)
			canvas[i].setHightLight(false);
	}

	/**
	 * Snapshots each canvas's bounds into ci. Example: slot 5 in a 240x150 grid gives left 240,
	 * right 480, top 150, bottom 300.
	 */
	public void SetCanvasInfo() {
		for (int i = 0; i < canvas.length; i++) {
			ci[i] = new CanvasInfo();
			ci[i].left = canvas[i].getLeft();
			ci[i].right = canvas[i].getLeft() + canvas[i].getWidth();
			ci[i].top = canvas[i].getTop();
			ci[i].bottom = canvas[i].getTop() + canvas[i].getHeight();
		}
	}

	/**
	 * Handles select, double click and drag-to-swap for one slot. index is updated after a swap so
	 * that it keeps following the dragged canvas.
	 */
	public class OnCanvasTouch implements View.OnTouchListener {
		private boolean isFirst = true;

		public int index;

		public OnCanvasTouch(int index) {
			this.index = index;

		}

		public boolean onTouch(final View v, MotionEvent event) {
			int ac = event.getAction();

			final VideoCanvas videoCanvas = canvas[index];
			// lastClickTime is shared by all canvases. Example: presses at 1000 ms and 1400 ms
			// differ by 400 ms, which is within 500, so DoubleClickEvent runs for this slot.
			if (ac == MotionEvent.ACTION_DOWN) {

				selectCanvas(index);

				startX = event.getRawX();
				startY = event.getRawY();
				isFirst = true;
				oldState = 0;
				long now = System.currentTimeMillis();
				if (now - lastClickTime <= CLICK_TIME) {
					DoubleClickEvent(index);
				}
				lastClickTime = now;

				if (canvasX == CANVAS_4_1 || canvasX == CANVAS_6_1 || canvasX == CANVAS_9_1 || canvasX == CANVAS_16_1)
					return true;

			} else if (ac == MotionEvent.ACTION_UP) {
				// Dragging is disabled in the enlarged layouts.
				if (canvasX == CANVAS_4_1 || canvasX == CANVAS_6_1 || canvasX == CANVAS_9_1 || canvasX == CANVAS_16_1)
					return true;
				// 拖动结束后放置到目标位置
				if (oldState == 2) {
					// Raw x is shifted left by the width the video area does not use, so the code
					// treats rlCanvas as flush with the screen's right edge. Example: screen 1280,
					// area 960, raw x 800 gives 480; raw y is used unchanged.
					float centerX = event.getRawX()- (screenWidth - rlCanvasWidth);
					float centerY = event.getRawY();
					
					int id = getCanvasIndex((int)centerX,(int)centerY);
					if (id != -1) {
						
						canvas[index].setPosition(ci[id].left,
								ci[id].top);
						selectCanvas(index);
						System.out.println(index + "放置到" + id + "位置");
					}

					// ResetLayout snaps every canvas back into its grid cell, whatever position
					// the drag left it in.
					ResetLayout();

					// The array order may have changed during the drag, so new listeners are
					// attached to bind each view to its current index.
					for (int i = 0; i < canvas.length; i++) {
						canvas[i].getView().setOnTouchListener(
								new OnCanvasTouch(i));
					}
				}
			} else if (ac == MotionEvent.ACTION_MOVE) {
				if (canvasX == CANVAS_4_1 || canvasX == CANVAS_6_1 || canvasX == CANVAS_9_1 || canvasX == CANVAS_16_1)
					return true;
				// The first move centres the canvas under the finger; later moves shift it by the
				// raw delta since the last event.
				if (isFirst) {
					float x1 = event.getX() - videoCanvas.getWidth() / 2f+ videoCanvas.getLeft();
					float y1 = event.getY() - videoCanvas.getHeight() / 2f+ videoCanvas.getTop();

					videoCanvas.setPosition((int) x1, (int) y1);

					isFirst = false;
				} else {
					int dx = (int) (event.getRawX() - startX);
					int dy = (int) (event.getRawY() - startY);
					int left = videoCanvas.getLeft() + dx;
					int top = videoCanvas.getTop() + dy;
					videoCanvas.setPosition(left, top);
					float centerX = event.getRawX()- (screenWidth - rlCanvasWidth) ;
					float centerY = event.getRawY();
					startX = event.getRawX();
					startY = event.getRawY();
					int id = getCanvasIndex((int)centerX , (int)centerY);
					
					// When the finger enters another enabled cell, sizes are exchanged, the other
					// canvas moves into the dragged one's cell, and the array entries are swapped.
					// ci still holds the grid cells, which are not recomputed.
					if (id != index && id != -1) {
						System.out.println(index + "与" + id + "交换");
						int tempW = canvas[index].getWidth();
						int tempH = canvas[index].getHeight();
						canvas[index].setSize(canvas[id].getWidth(),
								canvas[id].getHeight());
						canvas[id].setSize(tempW, tempH);
						canvas[id].setPosition(ci[index].left, ci[index].top);
						VideoCanvas temp = canvas[index];
						canvas[index] = canvas[id];
						canvas[id] = temp;
						index = id;
					}
				}
				oldState = 2;
			}

			return true;
		}

	}

	/**
	 * Returns the first enabled slot whose cell contains the point, or -1 if none does. Edges are
	 * inclusive, so a point on a shared border goes to the lower index.
	 */
	public int getCanvasIndex(int x, int y) {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].isEnable()) {
				if (x >= ci[i].left && x <= ci[i].right && y >= ci[i].top
						&& y <= ci[i].bottom)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the favorites file from app storage and builds one tagNameList entry and one
	 * favoritesPlayList map per group. A group starts when an entry's tag differs from the tag of
	 * the group built last; [A,A,B] gives A with 2 entries and B with 1. A missing file leaves the
	 * lists as they were.
	 */
	public void LoadingData() {
		String tagname = "";
		tagNameList.clear();
		try {
			InputStream inputStream = openFileInput("DeviceInfos.xml");
			favoritesAllList = FavoritesParse.parse(inputStream);
			// 按分组名整理收藏列表
			for (int i = 0; i < favoritesAllList.size(); i++) {
				String Tag = favoritesAllList.get(i).getTagName();
				boolean isRe;
				if (tagname.equals(Tag)) {
					isRe = false;
				} else {
					isRe = true;
					maplist = new ArrayList<DeviceInfo>();
				}
				if (isRe) {
					for (int j = 0; j < favoritesAllList.size(); j++) {
						if (favoritesAllList.get(j).getTagName().equals(Tag)) {
							DeviceInfo info = favoritesAllList.get(j);
							maplist.add(info);
							tagname = Tag;
						}
					}
					DeviceInfo taginfo = new DeviceInfo();
					taginfo.setTagName(Tag);
					tagNameList.add(taginfo);
					map = new HashMap<String, List<DeviceInfo>>();
					map.put(Tag, maplist);
					favoritesPlayList.add(map);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("favorites", "~~~~~~favoritesPlayList Read   " + favoritesPlayList.size());
		favadAdapter = new FavoritesAdapter(tagNameList, this);
	}

	/**
	 * Pairs with the release in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (wakeLock != null)
			wakeLock.acquire();
	}

	/**
	 * Forwards a double tap on the bound slot to DoubleClickEvent and returns false from every
	 * callback.
	 */
	class OnDouble implements GestureDetector.OnDoubleTapListener {
		private int selectIndex;

		public OnDouble(int selectIndex) {
			this.selectIndex = selectIndex;
		}

		public boolean onDoubleTap(MotionEvent e) {
			DoubleClickEvent(selectIndex);
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Every callback returns false or does nothing, so this listener consumes no gestures.
	 */
	public class OnGestureAcmain implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	/**
	 * A cell's rectangle in rlCanvas coordinates; getCanvasIndex treats right and bottom as
	 * inclusive.
	 */
	class CanvasInfo {
		int left;
		int right;
		int top;
		int bottom;
	}

	/**
	 * The PTZ toggle swaps the direction pad with the control bar. The device toggle hides or
	 * shows the device panel and resizes the video area.
	 */
	public class OnVisible implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

			switch (buttonView.getId()) {
			case R.id.btnCloudVisible://云台键的显示
				if (isChecked) {
					llCloud.setVisibility(View.VISIBLE);
					llControl.setVisibility(View.GONE);
				} else {
					llCloud.setVisibility(View.GONE);
					llControl.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btnDeviceVisible: //设备栏的显示
				if (isChecked) {
					rlDevice.setVisibility(View.GONE);
					// Hiding the panel widens the video area to its parent and sets rlCanvasWidth
					// to the full screen width. The height is unchanged, so ResetLayout only
					// widens the cells.
					RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rlVideo.getLayoutParams();
		            params2.width = RelativeLayout.LayoutParams.FILL_PARENT;
		            rlVideo.setLayoutParams(params2); 
		           
		            
		            rlCanvasWidth=screenWidth;

				} else {
					// Restores the 75% width saved at start-up.
					rlCanvasWidth=rlOldCanvasWidth;
					rlDevice.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rlVideo.getLayoutParams();
					params2.width =rlOldCanvasWidth;
					rlVideo.setLayoutParams(params2);
				}
			
				ResetLayout();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the UI thread after BtnStopTread. If the slot still reports state 1, it saves
	 * history and auto-play flags, ends recording and stops the slot again, then closes the
	 * dialog.
	 */
	public class BtnStopHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			if (canvas[currentIndex].player.GetPlayerState() == 1) {
				Config.WriteDeviceListHistory(deviceListhistory, AcMain.this);
				Config.WriteAutoPlay(isauto, AcMain.this);
				if (canvas[currentIndex].player.GetIsSnapVideo()) {
					stopRecord();
				}
				canvas[currentIndex].Stop();
			}
			pbStopBtn.dismiss();

		}
	}
	/**
	 * Stops slots 6 to 15. stopRecord(false) only touches the selected slot, so it acts only when
	 * that slot is flagged as recording.
	 */
	public class BtnStopHandler66 extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			for (int i = 6; i < canvas.length; i++) {

				canvas[i].Stop();

				if (canvas[i].player.GetIsSnapVideo()) {
					stopRecord(false);
				}

			}
			pbStop66.dismiss();

		}
	}
/**
 * Same for slots 4 to 15, saving history and auto-play flags on each pass.
 */
public class BtnStopHandler44 extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			for (int i = 4; i < canvas.length; i++) {

				if (canvas[i].player.GetIsSnapVideo()) {
					stopRecord(false);
				}
				Config.WriteDeviceListHistory(deviceListhistory, AcMain.this);
				Config.WriteAutoPlay(isauto, AcMain.this);
				canvas[i].Stop();
			}
			pbStop44.dismiss();

		}
	}
	/*
	 * #####关于线程的代码
	 */
	public class BtnStopTread extends Thread {

		/**
		 * Stops the selected slot off the UI thread. If its player still reports recording, it
		 * saves the config and ends the recording before signalling btnStopHandler.
		 */
		@Override
		public void run() {

			canvas[currentIndex].Stop();
			if (canvas[currentIndex].player.GetIsSnapVideo()) {

				Config.WriteDeviceListHistory(deviceListhistory, AcMain.this);
				Config.WriteAutoPlay(isauto, AcMain.this);
				stopRecord(false);
			}

			btnStopHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Checks recording before each Stop, saving the config every pass, then signals
	 * btnStopHandler66.
	 */
	public class BtnStopTread66 extends Thread {

		@Override
		public void run() {

			for (int i = 6; i < canvas.length; i++) {
				if (canvas[i].player.GetIsSnapVideo()) {
					stopRecord(false);
				}
				Config.WriteDeviceListHistory(deviceListhistory, AcMain.this);
				Config.WriteAutoPlay(isauto, AcMain.this);
				canvas[i].Stop();
			}
			btnStopHandler66.sendEmptyMessage(0);
		}
	}

	/**
	 * Stops slots 4 to 15. The recording check reads the selected slot's player, not slot i.
	 */
	public class BtnStopTread44 extends Thread {

		@Override
		public void run() {

			for (int i = 4; i < canvas.length; i++) {
				canvas[i].Stop();
				if (canvas[currentIndex].player.GetIsSnapVideo()) {
					stopRecord(false);
				}
			}

			btnStopHandler44.sendEmptyMessage(0);
		}
	}
	
}
