/*
 * Shows the files in /sdcard/DvrPad/map_bg/ as a grid of thumbnails and lets the user add, open or
 * delete them. Startup runs in two background stages. LoadFileName fills the static list with
 * entries that carry a placeholder icon, then posts LOAD_FILE_NAME. On that message the handler
 * builds the adapter and starts LoadImage. LoadImage replaces each placeholder with a real
 * thumbnail and posts LOAD_IMAGE so the grid redraws. Adding and viewing open AcMap for a result,
 * and that result refreshes the affected thumbnail.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.JalviVo.ui.R;
import com.ElreLix.tool.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcCategoryMap extends Activity
{
	private Button					btnBack;
	private Button					btnAdd;
	private GridView				gvCategory;
	private ProgressDialog			pbLoading;
	private MyHandler				handler;
	private CategoryMapAdapter		adapter;
	/**
	 * Static, so other classes can read it. LoadFileName replaces it each time the screen loads.
	 */
	public static List<CategoryMapInfo>	list;
	/**
	 * Placeholder bitmap. LoadImage treats any entry whose thumb equals it as not yet loaded.
	 */
	private Bitmap					thumb		= null;
	private final int				THUMB_WIDTH	= 120;
	private final int				THUMB_HEIGH	= 120;
	// 行为
	public static final int			ADD			= 1;
	public static final int			VIEW		= 2;
	public static final int			RESULT_ADD	= 3;
	public static final int			RESULT_UPDATE= 4;
	// 消息
	private final int				LOAD_IMAGE	= 0x00;
	private final int				LOAD_FILE_NAME = 0x02;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_category_map);
		// Creates the folder so that getData has a directory to list.
		LocalFile.CreateDirectory("/sdcard/DvrPad/map_bg/");
		handler = new MyHandler();
		InitView();
	}
	
	/**
	 * The progress dialog cannot be cancelled. It stays up until the handler receives
	 * LOAD_FILE_NAME from the background thread.
	 */
	public void InitView()
	{
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		OnClick listener = new OnClick();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(listener);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(listener);
		gvCategory = (GridView) findViewById(R.id.gvCategory);
		pbLoading = new ProgressDialog(this);
		pbLoading.setMessage(getString(R.string.loading_list));
		pbLoading.setCancelable(false);
		pbLoading.show();
		new LoadFileName().start();
	}
	
	/**
	 * Makes one entry per file, in the order listFiles returns them. For
	 * "/sdcard/DvrPad/map_bg/a.png" the entry's title is "a.png" and its fileName is the full
	 * path.
	 */
	public List<CategoryMapInfo> getData()
	{
		List<CategoryMapInfo> mapList = new ArrayList<CategoryMapInfo>();
		File file = new File("/sdcard/DvrPad/map_bg/");
		File[] files = file.listFiles();
		// listFiles returns null when the directory cannot be read
		if (files == null)
		{
			return mapList;
		}
		for (int i = 0; i < files.length; i++)
		{
			CategoryMapInfo map = new CategoryMapInfo();
			map.fileName = files[i].getAbsolutePath();
			map.thumb = thumb;
			map.title = files[i].getName();
			map.isSelected = false;
			mapList.add(map);
		}
		return mapList;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode ==ADD)
			{
				// Assumes the added map is already the last entry of list when AcMap returns
				// RESULT_OK.
				CategoryMapInfo map = list.get(list.size() - 1);
				map.thumb = com.ElreLix.tool.Utility.GetThumbImage(map.fileName, THUMB_WIDTH,
						THUMB_HEIGH);
				adapter.notifyDataSetChanged();
			}
			else if(requestCode==VIEW)
			{
				// Reads the grid position from the result, falling back to 0 when the extra is
				// absent.
				int position=data.getIntExtra("position", 0);
				CategoryMapInfo map = list.get(position);
				map.thumb = com.ElreLix.tool.Utility.GetThumbImage(map.fileName, THUMB_WIDTH,
						THUMB_HEIGH);
				adapter.notifyDataSetChanged();
			}
		}
	}

	// Handler
	private class MyHandler extends Handler
	{
		/**
		 * The handler is created in onCreate, so it runs on the main thread, where it can touch
		 * views and the adapter. LOAD_IMAGE only arrives after LOAD_FILE_NAME, because LoadImage
		 * starts only in that branch, so the adapter is already set.
		 */
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			if (msg.what == LOAD_IMAGE)
			{
				adapter.notifyDataSetChanged();
			}
			else if (msg.what == LOAD_FILE_NAME)
			{
				pbLoading.dismiss();
				adapter = new CategoryMapAdapter(list, AcCategoryMap.this);
				gvCategory.setAdapter(adapter);
				gvCategory.setOnItemClickListener(new OnItemClick());
				gvCategory.setOnItemLongClickListener(new OnLongItemClick());
				new LoadImage().start();
			}
		}
	}
	
	private class LoadFileName extends Thread
	{
		public void run()
		{
			super.run();
			list = getData();
			// The list is assigned before the message is sent, so the handler sees the new list.
			handler.sendEmptyMessage(LOAD_FILE_NAME);
		}
	}
	
	private class LoadImage extends Thread
	{
		public void run()
		{
			for (int i = 0; i < list.size(); i++)
			{
				CategoryMapInfo map = list.get(i);
				// Only placeholder entries are loaded. Each loaded thumbnail posts its own
				// refresh, so the grid fills in progressively.
				if (map.thumb.equals(thumb))
				{
					map.thumb = com.ElreLix.tool.Utility.GetThumbImage(map.fileName, THUMB_WIDTH,
							THUMB_HEIGH);
					handler.sendEmptyMessage(LOAD_IMAGE);
				}
			}
		}
	}
	
	// 事件
	public class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnBack:
					AcCategoryMap.this.finish();
					break;
				case R.id.btnAdd:
					Intent intent = new Intent(AcCategoryMap.this,AcMap.class);
					intent.putExtra("action", ADD);
					// Request code ADD matches the branch in onActivityResult that refreshes the
					// last entry.
					startActivityForResult(intent, ADD);
					break;
			}
		}
	}
	
	public class OnLongItemClick implements AdapterView.OnItemLongClickListener
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// 弹出对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcCategoryMap.this);
			builder.setTitle(R.string.Delete);
			String message = getString(R.string.is_delete)
					+ list.get(position).title + "?";
			builder.setMessage(message);
			builder.setPositiveButton(R.string.Okao, new OnDialogClick(
					position));
			builder.setNegativeButton(R.string.Cancel, null);
			builder.create().show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}
	
	public class OnDialogClick implements DialogInterface.OnClickListener
	{
		/**
		 * Captured when the dialog is built, and used as the index to delete on confirm.
		 */
		private int	position;
		
		public OnDialogClick(int position)
		{
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Toast.makeText(
					AcCategoryMap.this,
					getString(R.string.map) + list.get(position).title
							+ getString(R.string.have_delete),
					Toast.LENGTH_SHORT).show();
			File file = new File(list.get(position).fileName);
			// The entry is removed from the list whether or not the file delete succeeds.
			file.delete();
			list.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
	
	public class OnItemClick implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Intent intent =new Intent(AcCategoryMap.this,AcMap.class);
			// The VIEW result branch in onActivityResult reads a "position" extra to pick which
			// entry to refresh.
			intent.putExtra("position", position);
			intent.putExtra("action",VIEW);
			startActivityForResult(intent,VIEW);
		}
	}
}
