/*
 * Edits one entry of the shared device list AcMain.deviceList, either adding a device or changing
 * one, depending on the "param" intent extra. onCreate looks up the views, and setViews picks the
 * mode, filling the form from a serialized DeviceInfo when editing. Ok runs add and Finish runs
 * complete. Both first pass through addSetting, which checks the form and builds deviceNew, then
 * change the list, save it through Config.WriteDeviceList and close. Back plays a hide animation,
 * and the activity closes when it ends.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.JalviVo.ui.R;
import com.ElreLix.bean.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AcDeviceInfo extends Activity implements View.OnClickListener {
	private EditText edtAddress, edtDeviceName;
	private EditText edtUserName, edtPassword;
	private boolean isEdit;
	private EditText edtPort;
	private String mDeviceName;
	private String mAddress;
	private String mUserName;
	private String mPort, mPassword;
	private RadioGroup radgroup;
	private RadioButton rdbFour, rdbEight, rdbSixteen, rdbThreeTwo;
	/**
	 * Index read from the "param" extra: -1 means add mode, and any other value means edit mode;
	 * isRepeat skips the entry at this index when comparing names.
	 */
	private int param;
	private DeviceInfo device = null;
	/**
	 * Built fresh from the form by each successful addSetting call; add and complete insert it
	 * into the list.
	 */
	private DeviceInfo deviceNew = null;
	/**
	 * Set only by add, so isAdd checks names and appends only in add mode.
	 */
	private boolean isadd;
	/**
	 * Device received in the "deviceInfo" extra in edit mode, used only to fill the form.
	 */
	DeviceInfo info = null;
	private Button btnCancel, btnEdit, btnFinish, btnOk, btnBack;
	private RelativeLayout contentall, content, all;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_device_info);// 设置布局
		edtDeviceName = (EditText) this.findViewById(R.id.edtDeviceName_info);
		edtAddress = (EditText) this.findViewById(R.id.edtAddress_info);
		edtUserName = (EditText) this.findViewById(R.id.edtUserName_info);
		edtPassword = (EditText) this.findViewById(R.id.edtPassword_Info);
		edtPort = (EditText) this.findViewById(R.id.edtPort_info_new);
		radgroup = (RadioGroup) this.findViewById(R.id.radgroup);
		// initialize ends in setViews, which may fill these edit fields and the radio buttons, so
		// every lookup must come before it.
		initialize();
	}

	private void initialize() {

		all = (RelativeLayout) findViewById(R.id.all);
		// Setting a click listener, even a null one, makes the view clickable, so taps on the
		// panel background stop there.
		all.setOnClickListener(null);
		all.startAnimation(AnimationUtils.loadAnimation(AcDeviceInfo.this,
				R.anim.small_map_show));
		content = (RelativeLayout) findViewById(R.id.Content);
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		rdbFour = (RadioButton) this.findViewById(R.id.rdbFour);
		rdbEight = (RadioButton) this.findViewById(R.id.rdbEight);
		rdbSixteen = (RadioButton) this.findViewById(R.id.rdbOneSix);
		rdbThreeTwo = (RadioButton) this.findViewById(R.id.rdbThreeTwo);
		setViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			break;

		case R.id.btnCancel:
			cancel();
			break;
		case R.id.btnFinish:
			complete();
			break;
		case R.id.btnOk:
			add();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 取消
	 */
	private void cancel() {
		this.finish();
	}

	/**
	 * Looks for an entry at an index other than param with exactly the same name, and on a match
	 * only moves focus to the name field.
	 */
	public boolean isRepeat() {
		for (int i = 0; i < AcMain.deviceList.size(); i++) {
			DeviceInfo tmprecord = AcMain.deviceList.get(i);
			if (tmprecord.getName().equals(mDeviceName) && i != param) {
				edtDeviceName.requestFocus();
				break;
			}
		}
		return false;
	}

	/**
	 * 判断输入的数据格式是否正确
	 */
	private boolean addSetting() {
		// Fields are checked in the order name, address, port, user name, and only the first empty
		// one gets a dialog and focus; the password may be empty. On success deviceNew is a new
		// object and true is returned; on any failure false is returned and deviceNew keeps its
		// previous value.
		boolean ok = false;
		mUserName = edtUserName.getText().toString().trim();
		mPort = edtPort.getText().toString().trim();
		mPassword = edtPassword.getText().toString().trim();
		mDeviceName = edtDeviceName.getText().toString().trim();
		mAddress = edtAddress.getText().toString().trim();
		if (mDeviceName.length() == 0) {
			openOptionsDialog(getString(R.string.SettingServerErro));
			edtDeviceName.requestFocus();
		} else if (mAddress.length() == 0) {
			openOptionsDialog(getString(R.string.SettingAddressErro));
			edtAddress.requestFocus();
		} else if (mPort.length() == 0) {
			openOptionsDialog(getString(R.string.SettingPortErro));
			edtPort.requestFocus();
		} else if (mUserName.length() == 0) {
			openOptionsDialog(getString(R.string.SettingNameErro));
			edtUserName.requestFocus();
		} else {
			if (mAddress.length() != 0) {
				String str[] = mAddress.split(".");
				System.out.println("maddress!!" + mAddress);
				System.out.println(mAddress.contains(".") + "是否有点"
						+ str.length);
			}
			// Non-numeric text such as "80a" opens the port message below.
			if (mPort.matches("\\d{1,9}")) {
				// The pattern allows at most nine digits, so the largest port text, 999999999, is
				// below Integer.MAX_VALUE (2147483647) and neither parse here can overflow.
				Integer.parseInt(mPort);

				// The checked button gives the channel count passed to DeviceInfo: 4, 8, 16 or 32;
				// setSettings maps the count back to the same buttons.
				if (rdbFour.isChecked()) {
					deviceNew = new DeviceInfo(4);
				}
				if (rdbEight.isChecked()) {
					deviceNew = new DeviceInfo(8);
				}
				if (rdbSixteen.isChecked()) {
					deviceNew = new DeviceInfo(16);
				}

				if (rdbThreeTwo.isChecked()) {
					deviceNew = new DeviceInfo(32);
				}
				// The time is stamped on every successful check, so an entry saved through
				// complete gets a new time too.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String createTime = formatter.format(curDate);
				System.out.println("得到当前的创建时间:" + createTime);

				deviceNew.setAddress(mAddress);
				deviceNew.setName(mDeviceName);
				deviceNew.setPassword(mPassword);
				deviceNew.setUserName(mUserName);
				deviceNew.setPort(Integer.parseInt(mPort));
				if (AcMain.deviceList.size() == 0) {
					deviceNew.setGroupposition(0);
				}
				// The group position is the current list size, which is the index deviceNew takes
				// when appended: with 3 devices it gets 3.
				deviceNew.setGroupposition(AcMain.deviceList.size());
				deviceNew.setTime(createTime);
				ok = true;

			} else {
				openOptionsDialog(getString(R.string.SettingPortErro));
				edtPort.requestFocus();
			}

		}
		return ok;
	}

	/**
	 * In add mode, compares deviceNew's name with every listed device, ignoring case, so "Cam1" is
	 * refused when "cam1" exists; a match shows a toast and returns false without appending.
	 * Otherwise it appends deviceNew and returns true. Outside add mode it returns true and
	 * changes nothing.
	 */
	public boolean isAdd() {
		if (isadd) {
			for (int i = 0; i < AcMain.deviceList.size(); i++) {
				device = AcMain.deviceList.get(i);
				System.out.println(device.getName() + "-------------"
						+ mDeviceName);
				if (device.getName().equalsIgnoreCase(deviceNew.getName())) {
					Toast.makeText(AcDeviceInfo.this, R.string.deviceExist,
							Toast.LENGTH_SHORT).show();
					return false;

				}

			}
			AcMain.deviceList.add(deviceNew);
		}
		return true;

	}

	/**
	 * 将编辑状态设置成编辑好的数据
	 */
	private void setSettings(DeviceInfo device) {
		System.out.println(device.getAddress());
		edtAddress.setText(String.valueOf(device.getAddress()));
		if (edtPort != null) {
			edtPort.setText(String.valueOf(device.getPort()));
		}
		edtUserName.setText(device.getUserName());
		edtPassword.setText(String.valueOf(device.getPassword()));
		edtDeviceName.setText(device.getName());
		System.out.println("得到通道的数量~~~~~~" + device.getChannels().length);
		// The button is chosen by the length of the channel array, so any length other than 4, 8,
		// 16 or 32 leaves the group as the layout set it.
		if (device.getChannels().length == 4) {
			rdbFour.setChecked(true);
		}
		if (device.getChannels().length == 8) {
			rdbEight.setChecked(true);
		}
		if (device.getChannels().length == 16) {
			rdbSixteen.setChecked(true);
		}
		if (device.getChannels().length == 32) {
			rdbThreeTwo.setChecked(true);
		}

	}

	/**
	 * 设置试图组件 ，-1表示添加。
	 */
	private void setViews() {
		// 得到是添加的情况还是编辑的情况
		param = getIntent().getIntExtra("param", -1);

		// Add mode shows only Ok and edit mode only Finish, so add mode reaches add and edit mode
		// reaches complete.
		if (param == -1) {
			btnFinish.setVisibility(Button.GONE);
			btnOk.setVisibility(Button.VISIBLE);
		} else {
			btnFinish.setVisibility(Button.VISIBLE);
			btnOk.setVisibility(Button.GONE);
			info = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
			setSettings(info);

		}

	}

	/**
	 * 添加设备
	 */
	private void add() {
		// isadd must be set before isAdd runs, since isAdd appends only when it is true. The list
		// is saved only after deviceNew has been appended, and the screen stays open when the
		// checks or the name test fail.
		isadd = true;
		if (addSetting()) {
			if (isAdd()) {
				Config.WriteDeviceList(AcMain.deviceList,
						AcDeviceInfo.this);
				finish();
			}
		}

	}

	/**
	 * 完成，更新数据
	 */
	private void complete() {
		// The "position" extra picks the entry to replace, and defaults to 1.
		int postion = this.getIntent().getIntExtra("position", 1);
		if (AcMain.deviceList.get(postion) != null) {
			if (addSetting()) {
				// The old entry is removed and the rebuilt one appended, so the edited device
				// moves to the end of the list.
				AcMain.deviceList.remove(postion);
				// This second call rebuilds deviceNew after the removal, so its group position is
				// the smaller size, which is the index it is appended at: with 5 devices the first
				// call sets 5 and this one sets 4.
				addSetting();
				AcMain.deviceList.add(deviceNew);
				Config.WriteDeviceList(AcMain.deviceList,
						AcDeviceInfo.this);
				finish();
			}
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true, so the default handling doesn't close the activity at once;
		// OnAnimation finishes it when the hide animation ends. Other keys go to the default
		// handling.
		boolean isDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Animation a = AnimationUtils.loadAnimation(AcDeviceInfo.this,
					R.anim.small_map_hide);
			a.setAnimationListener(new OnAnimation());
			all.startAnimation(a);
		} else
			isDown = super.onKeyDown(keyCode, event);
		return isDown;
	}

	/**
	 * Shows a message with one button whose handler is empty, so the button only dismisses;
	 * callers move focus to the field in question themselves.
	 */
	private void openOptionsDialog(String MessageTip) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.message)
				.setMessage(MessageTip)
				.setPositiveButton(R.string.Okao,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	/**
	 * Closes the activity when the animation it is attached to ends; onKeyDown attaches it to the
	 * hide animation.
	 */
	public class OnAnimation implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			AcDeviceInfo.this.finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void HideKeyBoard() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
