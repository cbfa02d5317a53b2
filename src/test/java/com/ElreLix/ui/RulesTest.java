/*
 * Checks stored data and small conversions directly, mostly without going through the screens. It
 * covers Config's device list, its nine-slot watch history, the auto-play flags and the layout,
 * plus the FavoritesParse round trip and map nodes written and read back by AcMap. It also checks
 * device order by time, the dropping of a name that repeats with different case, the player state
 * texts and the time format. device() derives address, port, user and password from the channel
 * count, and watched() builds a history entry for a channel and cell.
 */
package com.ElreLix.ui;

import android.content.Context;

import com.JalviVo.ui.R;
import com.ElreLix.bean.DeviceInfo;
import com.ElreLix.tool.FavoritesParse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: what is stored and read back, the order of devices, the texts of states. */
public class RulesTest extends AppTest {
	/**
	 * The application context that all Config and FavoritesParse reads and writes below use.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	static DeviceInfo device(String name, int channels, String time) {
		DeviceInfo info = new DeviceInfo(channels);
		info.setName(name);
		info.setAddress("10.0.0." + channels);
		info.setPort(8000 + channels);
		info.setUserName("user" + channels);
		info.setPassword("pw" + channels);
		info.setTime(time);
		return info;
	}

	static DeviceInfo watched(String name, int channel, int cell) {
		// The cell argument lands in the view count, which the history checks read back as the
		// cell.
		return new DeviceInfo(name, "10.0.0.1", 8101, "admin", "pw", channel, cell, 0);
	}

	@Test
	public void configDeviceListHistoryAutoPlayAndLayoutReadBack() {
		// A comma in the name and "=", "#" and "," in the password must survive being written and
		// read.
		DeviceInfo front = device("Front, left", 4, "2026-01-02 10:00:00");
		front.setPassword("p=#1,2");
		Config.WriteDeviceList(Arrays.asList(front, device("Back", 32, "2026-01-01 09:00:00")), context);
		Config.ReadDeviceList(context);
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>(Config.ReadDeviceList(context));
		// Sorting by time puts "Back", which has the earlier time, first.
		Collections.sort(devices);
		assertEquals(2, devices.size());
		assertEquals("Back", devices.get(0).getName());
		assertEquals("Front, left", devices.get(1).getName());
		assertEquals(32, devices.get(0).getChannels().length);
		assertEquals("10.0.0.4", devices.get(1).getAddress());
		assertEquals(8004, devices.get(1).getPort());
		assertEquals("user4", devices.get(1).getUserName());
		assertEquals("p=#1,2", devices.get(1).getPassword());
		assertEquals(4, devices.get(1).getChannels().length);

		// A first start has nine empty slots.
		List<DeviceInfo> history = Config.ReadDeviceListHistory(context);
		// A history never written has nine slots, each with view count -1.
		assertEquals(9, history.size());
		for (DeviceInfo slot : history)
			assertEquals(-1, slot.getViewCount());
		history.set(0, watched("Front, left", 2, 0));
		history.set(3, watched("Back", 7, 5));
		history.get(3).setPassword("p=#1,2");
		Config.WriteDeviceListHistory(history, context);
		history = Config.ReadDeviceListHistory(context);
		assertEquals(9, history.size());
		// Entries set in slots 0 and 3 come back in the first two places in either order. The test
		// finds the cell 5 entry and expects the other at the remaining index, with slots 2 to 8
		// empty.
		DeviceInfo cell5 = history.get(0).getViewCount() == 5 ? history.get(0) : history.get(1);
		assertEquals("Back", cell5.getName());
		assertEquals(7, cell5.getCurrentChannel());
		assertEquals("p=#1,2", cell5.getPassword());
		assertEquals("Front, left", history.get(1 - history.indexOf(cell5)).getName());
		assertEquals(8101, cell5.getPort());
		for (int i = 2; i < history.size(); i++)
			assertEquals(-1, history.get(i).getViewCount());

		// Sixteen flags with two set must read back unchanged.
		boolean[] auto = new boolean[16];
		auto[0] = true;
		auto[8] = true;
		Config.WriteAutoPlay(auto, context);
		assertArrayEquals(auto, Config.readAutoPlay(context));

		// The layout reads 4 before anything is saved, and 6 after CANVAS_6_6 is saved.
		assertEquals(4, Config.readCanvas(context));
		Config.savaCanvase(AcMain.CANVAS_6_6, context);
		assertEquals(6, Config.readCanvas(context));
	}

	@Test
	public void favoritesSerializedParseBackWithTheirTags() throws Exception {
		List<DeviceInfo> saved = new ArrayList<DeviceInfo>();
		// Three favorites, two tagged "Lobby" and one "Gate", must parse back in the same order
		// with every field and tag.
		for (int i = 0; i < 3; i++) {
			DeviceInfo info = watched("Cam" + i, i + 1, 0);
			info.setTagName(i < 2 ? "Lobby" : "Gate");
			saved.add(info);
		}
		FavoritesParse.serialize(saved, context);
		List<DeviceInfo> read = FavoritesParse.parse(context.openFileInput("DeviceInfos.xml"));
		assertEquals(3, read.size());
		for (int i = 0; i < 3; i++) {
			assertEquals("Cam" + i, read.get(i).getName());
			assertEquals("10.0.0.1", read.get(i).getAddress());
			assertEquals(8101, read.get(i).getPort());
			assertEquals("admin", read.get(i).getUserName());
			assertEquals("pw", read.get(i).getPassword());
			assertEquals(i + 1, read.get(i).getCurrentChannel());
			assertEquals(saved.get(i).getTagName(), read.get(i).getTagName());
		}
	}

	@Test
	public void mapNodesWrittenAndReadBack() throws Exception {
		AcMain main = startMain();
		// A device with an empty password gets nodes on channels 1 and 3. They are written to one
		// path and read back in the order they were added, and the node tapped further right has
		// the larger x. A path never written reads as an empty list.
		addDevice(main, "Front", "10.0.0.5", "8101", "admin", "", R.id.rdbFour);
		AcMap map = start(AcMap.class, new android.content.Intent().putExtra("action", AcCategoryMap.ADD));
		MapJobsTest.addNode(map, 300, 300, 1, "Door");
		MapJobsTest.addNode(map, 500, 400, 3, "Hall");
		map.WritePlayNode(null, "/sdcard/DvrPad/map_bg/plan");

		List<MapPlayNode> nodes = map.ReadPlayNode("/sdcard/DvrPad/map_bg/plan");
		assertEquals(2, nodes.size());
		assertEquals("Door", nodes.get(0).title);
		assertEquals(1, nodes.get(0).channel);
		assertEquals("Hall", nodes.get(1).title);
		assertEquals(3, nodes.get(1).channel);
		assertEquals("10.0.0.5", nodes.get(1).address);
		assertEquals(8101, nodes.get(1).port);
		assertEquals("admin", nodes.get(1).userName);
		assertEquals("", nodes.get(1).password);
		assertTrue(nodes.get(1).x > nodes.get(0).x);
		assertTrue(map.ReadPlayNode("/sdcard/DvrPad/map_bg/none").isEmpty());
	}

	@Test
	public void devicesOrderByTheirTimeAndANameIsKeptOnce() {
		// Times given out of order must sort to a, b, c.
		List<DeviceInfo> list = new ArrayList<DeviceInfo>(Arrays.asList(device("c", 4, "2026-03-01 00:00:00"),
				device("a", 4, "2025-12-31 23:59:59"), device("b", 4, "2026-01-01 00:00:00")));
		Collections.sort(list);
		assertArrayEquals(new String[] { "a", "b", "c" }, DeviceJobsTest.names(list));

		// "front" differs from "Front" only in case, so after start the device list keeps just
		// "Front" and "Back".
		Config.WriteDeviceList(Arrays.asList(device("Front", 4, "2026-01-01 00:00:00"),
				device("Back", 8, "2026-01-02 00:00:00"), device("front", 16, "2026-01-03 00:00:00")), context);
		startMain();
		assertArrayEquals(new String[] { "Front", "Back" }, DeviceJobsTest.names(AcMain.deviceList));
	}

	@Test
	public void descriptionsOfThePlayerStates() {
		AcMain main = startMain();
		// The two arrays pair each state code with its text. An unknown code such as 99 shows
		// error_code followed by ":99".
		int[] states = { 0, 1, 2, 3, 4, 5, -10, -11, -13, -15 };
		int[] texts = { R.string.ready, R.string.playing, R.string.stop, R.string.connect_fail, R.string.connecting,
				R.string.connect_success, R.string.no_data, R.string.exception_error, R.string.max_channel,
				R.string.file_over };
		for (int i = 0; i < states.length; i++)
			assertEquals("state " + states[i], main.getString(texts[i]), main.GetDescription(states[i]));
		assertEquals(main.getString(R.string.error_code) + ":99", main.GetDescription(99));
	}

	@Test
	public void playbackTimesShowAsHoursMinutesSeconds() {
		VideoPlayback playback = Robolectric.buildActivity(VideoPlayback.class).get();
		// Seconds are shown as hours, minutes and seconds: 3725 is 1 h 2 min 5 s, and 360000 is
		// 100 hours, shown with three hour digits.
		assertEquals("00:00:00", playback.getTotalTime(0));
		assertEquals("00:00:59", playback.getTotalTime(59));
		assertEquals("01:02:05", playback.getTotalTime(3725));
		assertEquals("100:00:00", playback.getTotalTime(360000));
	}
}
