/*
 * Drives AcMain's device list with the taps a user makes, then checks three places: the rows of
 * elvDevice, AcMain.deviceList, and what restart() reads back from storage after clearing the
 * statics. The tests cover adding two devices, the form refusing bad or taken input, editing one
 * device, and deleting rows while a device sits in the play history.
 */
package com.ElreLix.ui;

import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.JalviVo.ui.R;
import com.ElreLix.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A device added, edited and deleted from AcMain's list. */
public class DeviceJobsTest extends AppTest {
	static String[] names(List<DeviceInfo> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.get(i).getName();
		return names;
	}

	/**
	 * Reads a group row's shown tvTitle. The flat position is offset by the first visible row, so
	 * the group's row must be on screen or getChildAt returns null.
	 */
	static String groupTitle(AcMain main, int group) {
		ExpandableListView elv = (ExpandableListView) main.findViewById(R.id.elvDevice);
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		return ((TextView) elv.getChildAt(flat - elv.getFirstVisiblePosition()).findViewById(R.id.tvTitle))
				.getText().toString();
	}

	@Test
	public void addDevicesSavedAndShown() {
		AcMain main = startMain();
		// rdbEight gives eight channels, as the stored channel count checks later.
		addDevice(main, "Front", "10.0.0.5", "8101", "admin", "pw", R.id.rdbEight);
		addDevice(main, "Back", "back.local", "9000", "guest", "", R.id.rdbThreeTwo);

		// Before the restart, the second device added shows in row 1; after it, the stored order
		// decides the rows.
		assertEquals("Back", groupTitle(main, 1));
		main = restart();
		List<DeviceInfo> stored = AcMain.deviceList;
		assertEquals(2, stored.size());
		// Added in the same second, the two have no order of their own.
		int f = stored.get(0).getName().equals("Front") ? 0 : 1;
		assertEquals("Front", groupTitle(main, f));
		assertEquals("Back", groupTitle(main, 1 - f));
		DeviceInfo front = stored.get(f);
		assertEquals("10.0.0.5", front.getAddress());
		assertEquals(8101, front.getPort());
		assertEquals("admin", front.getUserName());
		assertEquals("pw", front.getPassword());
		assertEquals(8, front.getChannels().length);
	}

	@Test
	public void emptyFieldOpensItsMessageAndTakenNameIsRefused() {
		AcMain main = startMain();
		// An empty address keeps the form open with a SettingAddressErro dialog. The form isn't
		// finishing, so addDevice skips finishInto and nothing reaches the list.
		AcDeviceInfo form = addDevice(main, "Front", "", "8101", "admin", "pw", R.id.rdbFour);
		assertFalse(form.isFinishing());
		assertEquals(main.getString(R.string.SettingAddressErro),
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		// Clearing the recorded dialogs makes dialog() return the one the next attempt opens, not
		// the earlier one.
		ShadowAlertDialog.reset();
		form = addDevice(main, "Front", "10.0.0.5", "", "admin", "pw", R.id.rdbFour);
		assertEquals(main.getString(R.string.SettingPortErro),
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		ShadowAlertDialog.reset();
		// A port containing a letter is refused with the same message as an empty port.
		form = addDevice(main, "Front", "10.0.0.5", "80a", "admin", "pw", R.id.rdbFour);
		assertFalse(form.isFinishing());
		assertEquals(main.getString(R.string.SettingPortErro),
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

		addDevice(main, "Front", "10.0.0.5", "8101", "admin", "pw", R.id.rdbFour);
		// The name check ignores case, so FRONT is refused as taken. The refusal is a toast rather
		// than a dialog, and deviceList keeps its single entry.
		form = addDevice(main, "FRONT", "10.0.0.6", "8101", "admin", "pw", R.id.rdbFour);
		assertFalse(form.isFinishing());
		assertEquals(main.getString(R.string.deviceExist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, AcMain.deviceList.size());
	}

	@Test
	public void editFillsTheFormAndSavesTheChange() {
		AcMain main = startMain();
		addDevice(main, "Front", "10.0.0.5", "8101", "admin", "pw", R.id.rdbEight);
		// btnEdit turns the rows into edit rows; child 0 is Front's group row.
		click(main, R.id.btnEdit);
		ExpandableListView elv = (ExpandableListView) main.findViewById(R.id.elvDevice);
		elv.getChildAt(0).findViewById(R.id.btnEditImg).performClick();
		AcDeviceInfo form = next(main, AcDeviceInfo.class);
		assertEquals("Front", ((TextView) form.findViewById(R.id.edtDeviceName_info)).getText().toString());
		assertEquals("8101", ((TextView) form.findViewById(R.id.edtPort_info_new)).getText().toString());
		assertTrue(((android.widget.RadioButton) form.findViewById(R.id.rdbEight)).isChecked());
		// An edit form hides btnOk and is ended with btnFinish instead.
		assertEquals(Button.GONE, form.findViewById(R.id.btnOk).getVisibility());

		type(form, R.id.edtAddress_info, "10.0.0.9");
		click(form, R.id.rdbOneSix);
		click(form, R.id.btnFinish);
		finishInto(main, form);

		assertEquals(1, AcMain.deviceList.size());
		// The restart re-reads storage, so the new address and the 16 channels prove the change
		// was saved, and the adapter shows 16 children.
		main = restart();
		DeviceInfo stored = AcMain.deviceList.get(0);
		assertEquals("10.0.0.9", stored.getAddress());
		assertEquals(16, stored.getChannels().length);
		assertEquals(16, ((ExpandableListView) main.findViewById(R.id.elvDevice)).getExpandableListAdapter()
				.getChildrenCount(0));
	}

	@Test
	public void deleteFadesTheRowOutOfStorageAndHistory() throws Exception {
		startDvr();
		AcMain main = startMain();
		addDvr(main, "Front");
		addDevice(main, "Back", "10.0.0.6", "8101", "admin", "pw", R.id.rdbFour);
		addDevice(main, "Side", "10.0.0.7", "8101", "admin", "pw", R.id.rdbFour);
		// Clicking one of Front's channels puts Front last in deviceListhistory.
		clickChannel(main, 0, 1);
		assertEquals("Front", AcMain.deviceListhistory.get(AcMain.deviceListhistory.size() - 1).getName());
		ExpandableListView elv = (ExpandableListView) main.findViewById(R.id.elvDevice);
		// With Front collapsed, the three group rows are the first three children: 0 Front, 1
		// Back, 2 Side.
		elv.collapseGroup(0);
		click(main, R.id.btnDelete);
		// Two rows tapped within one fade.
		elv.getChildAt(0).findViewById(R.id.btnDeleteImg).performClick();
		elv.getChildAt(2).findViewById(R.id.btnDeleteImg).performClick();
		// Rows are removed only after their fade ends, so the looper keeps running until a single
		// device is left.
		waitFor("the fades", () -> AcMain.deviceList.size() == 1);

		assertEquals("Back", AcMain.deviceList.get(0).getName());
		// Deleting a device also removes every entry of it from deviceListhistory.
		for (DeviceInfo info : AcMain.deviceListhistory)
			assertFalse("Front".equals(info.getName()));
		main = restart();
		assertEquals(1, AcMain.deviceList.size());
	}
}
