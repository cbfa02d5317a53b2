/*
 * Drives the map list screen and the map editor through their views. Pictures written into
 * Config.MAP_DIR show up as grid entries with thumbnails, and a long press asks before it deletes
 * the file. Gallery is a content provider registered under the authority "gallery". It answers the
 * editor's background pick with a content URI, either with or without a file path. Helpers find
 * the popovers and the plain Button children of the map container, which are the nodes. addNode
 * runs the tap, the channel choice and the naming dialog in that order, and the second test builds
 * on it to add, drag, delete, save, reopen and play nodes.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalviVo.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-map list and a map's camera nodes. */
public class MapJobsTest extends AppTest {
	/**
	 * Directory the gallery pictures are written to. Gallery serves them by their index in its
	 * list, not by this path.
	 */
	static final String PICTURES = "/sdcard/DCIM/";

	/** The gallery a user picks from: each picture by its number, with its path. */
	public static class Gallery extends ContentProvider {
		static final List<String> pictures = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// A picture "?pathless=true" has no file path in the gallery.
			cursor.addRow(new Object[] { uri.getBooleanQueryParameter("pathless", false) ? null
					: pictures.get(Integer.parseInt(uri.getLastPathSegment())) });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Ignores the "pathless" parameter and resolves the same index as query. So a URI
			// whose query row has a null path still opens the picture's bytes here.
			return ParcelFileDescriptor.open(new File(pictures.get(Integer.parseInt(uri.getLastPathSegment()))),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Reports JPEG for every URI, matching the format picture() writes.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: nothing is inserted, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Creates the directory, ignoring whether mkdirs did anything, then fills a 400×300 bitmap
	 * with one color and writes it as JPEG at quality 90. The try-with-resources closes the stream
	 * before the path is returned, so a reader sees the whole file.
	 */
	static String picture(String dir, String name, int color) throws Exception {
		new File(dir).mkdirs();
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/**
	 * The grid's adapter being set is the sign the map list has loaded. Reading the count before
	 * that would find no adapter.
	 */
	static GridView grid(AcCategoryMap maps) throws InterruptedException {
		GridView grid = (GridView) maps.findViewById(R.id.gvCategory);
		waitFor("the maps listed", () -> grid.getAdapter() != null);
		return grid;
	}

	@Test
	public void mapsListedWithThumbnailsAndLongPressDeletesAfterAQuestion() throws Exception {
		// Two pictures in the map directory must give exactly two grid entries.
		picture(Config.MAP_DIR, "first.jpg", Color.RED);
		picture(Config.MAP_DIR, "second.jpg", Color.BLUE);
		AcMain main = startMain();
		click(main, R.id.btnMap);
		AcCategoryMap maps = next(main, AcCategoryMap.class);
		GridView grid = grid(maps);
		assertEquals(2, grid.getAdapter().getCount());
		// The condition holds only when every entry of AcCategoryMap.list has a thumbnail 120
		// pixels wide. A single entry still without its thumbnail keeps it false.
		waitFor("the thumbnails", () -> {
			for (CategoryMapInfo info : AcCategoryMap.list)
				if (info.thumb == null || info.thumb.getWidth() != 120)
					return false;
			return true;
		});
		ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.imgThumb);
		assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		// The path of the first entry is taken before deleting, because the list changes once the
		// file is gone.
		String first = AcCategoryMap.list.get(0).fileName;
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// The negative button must leave the file in place. Only the positive answer deletes it
		// and shrinks the grid from 2 entries to 1.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(first).exists());
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(first).exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** The device list or the video popover of the map. */
	static PopoverView popover(AcMap map, boolean video) {
		// Returns the first PopoverView child whose IsVideo matches the request. When none
		// matches, it throws AssertionError so the test fails with a message instead of a null.
		ViewGroup container = (ViewGroup) map.findViewById(R.id.rlContainer);
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof PopoverView && ((PopoverView) container.getChildAt(i)).IsVideo() == video)
				return (PopoverView) container.getChildAt(i);
		throw new AssertionError("no popover");
	}

	/**
	 * Depth-first search that checks the root itself before its children in child order. Returns
	 * the first match, or null if the subtree has none.
	 */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	static List<View> nodes(AcMap map) {
		List<View> nodes = new ArrayList<View>();
		ViewGroup container = (ViewGroup) map.findViewById(R.id.rlContainer);
		// Compares the exact class instead of using instanceof, so subclasses of Button in the
		// container are not counted as nodes.
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i).getClass() == android.widget.Button.class)
				nodes.add(container.getChildAt(i));
		return nodes;
	}

	/** A tap on the map, a channel of the device list, a name. */
	static void addNode(AcMap map, float x, float y, int channel, String name) {
		// A down and an up at the same point make the tap that opens the device list. idle()
		// follows, so the popover lookup sees what the tap produced.
		touch(map.findViewById(R.id.imgMap), MotionEvent.ACTION_DOWN, x, y);
		touch(map.findViewById(R.id.imgMap), MotionEvent.ACTION_UP, x, y);
		idle();
		PopoverView devices = popover(map, false);
		assertEquals(View.VISIBLE, devices.getVisibility());
		ExpandableListView elv = find(devices, ExpandableListView.class);
		elv.expandGroup(0);
		idle();
		// Maps the channel, as child of group 0, to its flat list position, then to the index of
		// its row among the visible child views. Example: group 0 at flat 0 and channel 1 give
		// flat 2, so with the first visible position 0, child view 2 is clicked.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, channel));
		elv.performItemClick(elv.getChildAt(flat - elv.getFirstVisiblePosition()), flat, 0);
		idle();
		((EditText) dialog().findViewById(R.id.txtName)).setText(name);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void mapPickedNodesAddedDraggedDeletedSavedAndPlayed() throws Exception {
		startDvr();
		Gallery.pictures.clear();
		Gallery.pictures.add(picture(PICTURES, "floor.jpg", Color.GREEN));
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		AcMain main = startMain();
		addDvr(main, "Front");
		click(main, R.id.btnMap);
		AcCategoryMap maps = next(main, AcCategoryMap.class);
		grid(maps);
		click(maps, R.id.btnAdd);
		AcMap map = next(maps, AcMap.class);

		click(map, R.id.tvBackground);
		Intent pick = shadowOf(map).getNextStartedActivity();
		// The first pick returns a URI with no file path. Saving afterwards is refused with the
		// select_map_bg toast, so that pick gave the map no background.
		shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/0?pathless=true")));
		click(map, R.id.btnSave);
		assertEquals(map.getString(R.string.select_map_bg), ShadowToast.getTextOfLatestToast());
		click(map, R.id.tvBackground);
		pick = shadowOf(map).getNextStartedActivity();
		// A pick with a path must put a bitmap on the map image.
		shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/0")));
		assertTrue(((ImageView) map.findViewById(R.id.imgMap)).getDrawable() instanceof BitmapDrawable);

		// An empty name is refused with the name_not_empty toast. The dialog is still there
		// afterwards, so a name can be typed again and confirmed.
		addNode(map, 300, 300, 1, "");
		assertEquals(map.getString(R.string.name_not_empty), ShadowToast.getTextOfLatestToast());
		((EditText) dialog().findViewById(R.id.txtName)).setText("Door");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		addNode(map, 600, 400, 2, "Hall #2");
		// Two nodes exist, and the title shows the name of the node added last.
		assertEquals(2, nodes(map).size());
		assertEquals("Hall #2", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());

		View door = nodes(map).get(0);
		// Dragging from x 10 to x 500 must leave the node's leftMargin at 490, which is 500 less
		// the 10 of the down point. The touched node also becomes the one named in the title.
		touch(door, MotionEvent.ACTION_DOWN, 10, 10);
		touch(door, MotionEvent.ACTION_MOVE, 500, 200);
		touch(door, MotionEvent.ACTION_UP, 500, 200);
		assertEquals(490, ((RelativeLayout.LayoutParams) door.getLayoutParams()).leftMargin);
		assertEquals("Door", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());

		// The delete removes the node last touched, "Door", leaving only "Hall #2".
		click(map, R.id.tvDelete);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, nodes(map).size());
		click(map, R.id.btnSave);
		assertEquals(map.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
		// After an edit and a second save, the map directory must still hold a single file once
		// the editor closes.
		click(map, R.id.btnEdit);
		click(map, R.id.btnSave);
		click(map, R.id.btnBack);
		finishInto(maps, map);
		assertEquals(1, PlaybackJobsTest.files(Config.MAP_DIR).length);
		GridView grid = grid(maps);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		map = next(maps, AcMap.class);
		assertNotNull(((BitmapDrawable) ((ImageView) map.findViewById(R.id.imgMap)).getDrawable()).getBitmap());
		assertEquals(1, nodes(map).size());
		assertEquals("Hall #2", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());
		// Reopening the saved map restores the background bitmap and the one node. Touching that
		// node opens the video popover, whose picture must receive a bitmap from the channel.
		touch(nodes(map).get(0), MotionEvent.ACTION_DOWN, 600, 400);
		PopoverView video = popover(map, true);
		assertEquals(View.VISIBLE, video.getVisibility());
		// The popover's picture lies under its device list.
		ImageView picture = (ImageView) ((ViewGroup) find(video, ExpandableListView.class).getParent()).getChildAt(0);
		waitFor("the node's channel playing", () -> picture.getDrawable() instanceof BitmapDrawable);
	}
}
