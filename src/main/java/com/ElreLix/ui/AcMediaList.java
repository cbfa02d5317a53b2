/*
 * Builds the list once in onCreate from the chosen folder's files, sorted by name. Each item gets
 * a date-and-size line and, for pictures only, a thumbnail decoded up front. MediaAdapter draws
 * rows from the items list. A click hands the row's position to a detail screen as "index" and
 * closes this one. A long press on a recording hands its full path to VideoPlayback.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.JalviVo.ui.R;
import com.ElreLix.tool.LocalFile;
import com.ElreLix.tool.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the snapshots ("isImage" true, the default) or the recordings. A picture opens
 * AcImageDetail and a recording AcVideoDetail at its index; a long press on a recording plays it
 * in VideoPlayback.
 */
public class AcMediaList extends Activity {
	/**
	 * The bound GetThumbImage fits each snapshot into. A 640x480 picture is sampled by 4 to
	 * 160x120, then scaled by 0.75 to 120x90.
	 */
	private final int THUMB_WIDTH = 120;
	private final int THUMB_HEIGHT = 90;
	private boolean isImage;
	private List<MediaListItem> items = new ArrayList<MediaListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_media_list);
		// Without the extra, the screen lists snapshots.
		isImage = getIntent().getBooleanExtra("isImage", true);

		// The positions match the detail screens, which list the same folder the same way.
		List<String> files = isImage ? LocalFile.GetMatchExtFiles(Config.UserImageDir, "jpeg")
				: LocalFile.GetMatchExtFiles(Config.UserVideoDir, "mp4");
		// An unreadable folder (null) and an empty one both show the toast and leave items empty,
		// so the adapter has no rows.
		if (files == null || files.size() == 0) {
			Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < files.size(); i++) {
				File file = new File(files.get(i));
				MediaListItem item = new MediaListItem();
				item.fileName = file.getPath();
				// (length + 1023) / 1024 rounds up to whole KB: 1 byte gives 1 KB, 1024 gives 1,
				// 1025 gives 2, and an empty file gives 0.
				item.description = getString(R.string.date) + ": "
						+ DateFormat.format("yyyy-MM-dd kk:mm:ss", file.lastModified()) + "  "
						+ (file.length() + 1023) / 1024 + " KB";
				// Every picture is decoded here, on the thread running onCreate. Recordings keep
				// bmp null.
				if (isImage)
					item.bmp = Utility.GetThumbImage(item.fileName, THUMB_WIDTH, THUMB_HEIGHT);
				items.add(item);
			}
		}

		ListView lvMedia = (ListView) findViewById(R.id.lvMedia);
		lvMedia.setAdapter(new MediaAdapter());
		lvMedia.setOnItemClickListener(new OnItemClick());
		lvMedia.setOnItemLongClickListener(new OnItemLongClick());
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MediaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is refilled in full, image included, so a null bmp also clears a
			// thumbnail left from an earlier row.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.media_list_item, null);
			MediaListItem item = items.get(position);
			((ImageView) convertView.findViewById(R.id.imgThumb)).setImageBitmap(item.bmp);
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(new File(item.fileName).getName());
			((TextView) convertView.findViewById(R.id.tvInfo)).setText(item.description);
			return convertView;
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The detail screens start a new list on back, so this one ends here.
			Intent intent = new Intent(AcMediaList.this, isImage ? AcImageDetail.class : AcVideoDetail.class);
			intent.putExtra("index", position);
			startActivity(intent);
			finish();
		}
	}

	class OnItemLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// For pictures the long press is not consumed, so only the normal click applies.
			if (isImage)
				return false;
			// VideoPlayback's back returns to this list.
			Intent intent = new Intent(AcMediaList.this, VideoPlayback.class);
			// The full path goes along, not the shown file name.
			intent.putExtra("fileName", items.get(position).fileName);
			startActivity(intent);
			return true;
		}
	}
}
