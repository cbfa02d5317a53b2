/*
 * Shows the JPEG snapshots found in a fixed folder on the SD card. A Gallery lists thumbnails, and
 * the selected file is decoded and drawn, scaled, as the ImageSwitcher background. The listener
 * classes share the file list, the current index, the decoded bitmap and the scale factor.
 * Selecting a thumbnail decodes it and resets the scale, the zoom controls rescale that bitmap,
 * and Delete removes the file at the current index and selects another. InitView must run before
 * any listener, since it builds the list and looks up the views they use.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import android.widget.ZoomControls;

import com.JalviVo.ui.R;
import com.ElreLix.tool.LocalFile;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AcImageDetail extends Activity {
	private Gallery gaThumb;
	private ImageSwitcher imgDetail;
	private final int IMAGE_SIZE = 200;
	private List<String> files;
	/**
	 * Position in files of the shown image: it starts from the "index" extra and then follows
	 * clicks, selections and Delete.
	 */
	private int index;
	private Button btnBack, btnDelete;
	private ZoomControls btnZoom;

	private ImageAdapter adapter;
	/**
	 * Last bitmap the selection listener decoded successfully; ScaleImage scales this bitmap, not
	 * a scaled copy, so factors don't pile up.
	 */
	private Bitmap currentBmp;
	/**
	 * Current zoom factor: each selection resets it to 1.5, and the zoom buttons multiply it by
	 * 0.5 or 1.5.
	 */
	private float imageScale = 1.5f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_detail);
		InitView();
	}

	private void InitView() {

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new OnClick());

		// The "index" extra picks the image shown first, 0 when it is absent.
		index = getIntent().getIntExtra("index", 0);

		files = LocalFile.GetMatchExtFiles("/sdcard/DvrPad/snap_shot/", "jpeg");
		System.out.println("图片的个数~~~~~~~~~~~~" + files.size());
		// When the list is empty, every view lookup below is skipped and Delete, which has nothing
		// to remove, is hidden as CheckEmpty hides it. The Back button then has no handler.
		if (files.size() == 0) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
			btnDelete.setVisibility(View.INVISIBLE);
		} else {

			adapter = new ImageAdapter(this, files);
			gaThumb = (Gallery) findViewById(R.id.gaThumb);
			gaThumb.setOnItemClickListener(new OnItemClick());
			gaThumb.setOnItemSelectedListener(new OnItemSelected());
			gaThumb.setAdapter(adapter);

			imgDetail = (ImageSwitcher) findViewById(R.id.imgDetail);
			imgDetail.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			imgDetail.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClick());

			btnZoom = (ZoomControls) findViewById(R.id.zcScale);
			// OnZoom(false) zooms in and OnZoom(true) zooms out.
			btnZoom.setOnZoomInClickListener(new OnZoom(false));
			btnZoom.setOnZoomOutClickListener(new OnZoom(true));

			// CheckEmpty reads imgDetail, gaThumb and btnZoom, so it can run only after they are
			// looked up here; on this branch the list has files, so it returns false.
			CheckEmpty();
			SetImage(index);
			SetInfo(index);
			// Selecting the thumbnail is what OnItemSelected reacts to, decoding and showing the
			// image at index.
			gaThumb.setSelection(index);
		}
	}

	public void SetImage(int position) {
	}

	/**
	 * Builds a text of the file name, its last-modified date and its path inside the snapshot
	 * folder. Calendar months count from 0, hence the +1: a file changed in March shows month 3.
	 * Fields are not zero-padded, so minute 5 shows as "5".
	 */
	public void SetInfo(int position) {
		// 图片的时间
		File file = new File(files.get(position));
		Date date = new Date(file.lastModified());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		String dateText = cal.get(Calendar.YEAR) + "-"
				+ (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.DAY_OF_MONTH) + " "
				+ cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);

		// 路径及其它

		String info = "";
		String path = file.getPath();
		int p = path.indexOf("/sdcard/DvrPad/snap_shot/");
		info += this.getString(R.string.file_name) + ":" + file.getName() + "\n";
		info += this.getString(R.string.date) + ":" + dateText + "\n";
		// The prefix is skipped by offset: for /sdcard/DvrPad/snap_shot/a.jpeg, p is 0 and l is
		// 25, leaving a.jpeg.
		int l = "/sdcard/DvrPad/snap_shot/".length();
		info += this.getString(R.string.dirctory) + ":"
				+ path.substring(l + p);

	}

	/**
	 * 得到缩放动画 *
	 */
	public Animation GetAnimation() {
		// Loads the popu animation with an accelerating curve of factor 2 and keeps its end state
		// applied after it finishes.
		AccelerateInterpolator inter = new AccelerateInterpolator(2);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.popu);
		anim.setInterpolator(inter);
		anim.setFillAfter(true);
		return anim;
	}

	public void Delete() {
		// The file is removed from disk before the list entry, which stays when the file can't be
		// deleted. The list index follows the shown image, clicked or swiped to.
		if (!new File(files.get(index)).delete()) {
			Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		files.remove(index);
		if (!CheckEmpty()) {
			// The next image has moved to index; 如果已经删除到最后一个，索引清零
			if (index >= files.size()) {
				index = 0;
			}
			// With 3 files, deleting the last one at index 2 leaves size 2, so index wraps to 0;
			// deleting index 0 keeps index 0, which is now the former second file. The adapter is
			// told first so the gallery has the shorter list before the reselect.
			adapter.notifyDataSetChanged();
			gaThumb.setSelection(index);

			SetImage(index);
			SetInfo(index);
		}
		Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 文件夹为空时隐藏组件
	 */
	public boolean CheckEmpty() {
		// Returns true after hiding the controls when files is empty, and Delete then skips
		// reselecting.
		boolean empty = false;
		// The views stay in the layout but are hidden.
		if (files.size() == 0) {
			Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT)
					.show();

			// 隐藏操作组件
			btnDelete.setVisibility(View.INVISIBLE);
			imgDetail.setVisibility(View.INVISIBLE);
			gaThumb.setVisibility(View.INVISIBLE);
			btnZoom.setVisibility(View.INVISIBLE);
			empty = true;
		}
		return empty;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens AcMediaList and finishes this activity, then still passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(AcImageDetail.this, AcMediaList.class));
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ScaleImage(float scale) {
		try {

			// Scales currentBmp about its centre into a new bitmap and shows it as the switcher
			// background; a matrix in createBitmap gives a bitmap of the scaled size, so 400×300
			// at 1.5 gives 600×450. If nothing has been decoded yet, currentBmp is null and the
			// exception is caught and logged.
			Matrix m = new Matrix();
			int w = currentBmp.getWidth();
			int h = currentBmp.getHeight();
			m.setScale(scale, scale, w / 2, h / 2);
			Bitmap result = Bitmap.createBitmap(currentBmp, 0, 0,
					currentBmp.getWidth(), currentBmp.getHeight(), m, true);
			imgDetail.setBackgroundDrawable(new BitmapDrawable(result));
			System.out.println("缩放:" + scale);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("拉伸图片出错:" + e.getMessage());
		}
	}

	/**
	 * Builds ImageViews that fill their parent, with a white background and centred fitting, for
	 * an ImageSwitcher.
	 */
	class MyFactory implements ViewSwitcher.ViewFactory {
		@Override
		public View makeView() {
			System.out.println("调用了makeView()");
			ImageView i = new ImageView(AcImageDetail.this);
			i.setBackgroundColor(getResources().getColor(R.color.white));// 设置背景
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);// 居中
			i.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));// 设置布局参数
			return i;
		}
	}

	class OnZoom implements View.OnClickListener {
		public boolean isZoomOut;

		public OnZoom(boolean s) {
			isZoomOut = s;
		}

		@Override
		public void onClick(View v) {
			// From the reset value 1.5, zooming out gives 0.75 and then 0.375, which disables
			// zoom-out; zooming in gives 2.25 and then 3.375, which disables zoom-in.
			if (isZoomOut) {// 缩小图片
				imageScale = imageScale * 0.5f;
				ScaleImage(imageScale);

				if (imageScale <= 0.5) {
					btnZoom.setIsZoomOutEnabled(false);
				}

			} else {

				imageScale = imageScale * 1.5f;
				ScaleImage(imageScale);

				if (imageScale >= 3.0f) {
					btnZoom.setIsZoomInEnabled(false);
					imgDetail.setScrollContainer(true);
				}
			}
			// Both buttons come back only when the factor lies between 0.5 and 3, so from 0.375
			// one zoom-in to 0.5625 restores them.
			if (imageScale >= 0.5 && imageScale <= 3.0f) {
				btnZoom.setIsZoomOutEnabled(true);
				btnZoom.setIsZoomInEnabled(true);
			}
		}
	}

	class OnItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Each selection records the index, decodes the whole file and resets the zoom to 1.5
			// with both buttons enabled; a file that fails to decode leaves the previous image and
			// bitmap in place.
			index = position;
			Bitmap bmp = BitmapFactory.decodeFile(files.get(position));
			System.out.println("BMP" + bmp);
			if (bmp != null) {
				currentBmp = bmp;
				Drawable d = new BitmapDrawable(bmp);
				imgDetail.setBackgroundDrawable(d);
				System.out
						.println(imgDetail.isFocused() + "SSSSSSSSSSSSSSSSSSSS");
				btnZoom.setIsZoomInEnabled(true);
				btnZoom.setIsZoomOutEnabled(true);
				imageScale = 1.5f;
				ScaleImage(imageScale);
				System.out.println("当前图片：" + parent + "  " + files.get(position));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 点击事件
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnDelete:
				Delete();
				break;

			case R.id.btnBack:
				startActivity(new Intent(AcImageDetail.this, AcMediaList.class));
				finish();
				break;
			}
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A click updates index and the info text; decoding is done in OnItemSelected.
			index = position;
			SetImage(index);
			SetInfo(index);

		}

	}

	/**
	 * Keeps the grow animation on the selected thumbnail only: each selection clears the animation
	 * on the previous view and starts it on the new one, ignoring any exception from either step.
	 */
	private class SelectListener implements AdapterView.OnItemSelectedListener {

		private Animation grow = null;
		// the selected view
		private View lastView = null;

		// 构造函数，在调用的这的实例化缩放动画
		public SelectListener() {
			grow = AnimationUtils.loadAnimation(AcImageDetail.this, R.anim.popu);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {

			// 撤销上次效果
			try {
				if (lastView != null) {
					lastView.clearAnimation();
				}
			} catch (Exception ex) {
			}

			// 启动动画
			try {
				v.startAnimation(grow);
			} catch (Exception e) {
			}

			lastView = v;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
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
