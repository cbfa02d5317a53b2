/*
 * Serves each path in a list of pictures as a new 160x120 ImageView on a gray background for a
 * Gallery. Because convertView is never reused, each getView call decodes the file again. Count
 * and items are read straight from the shared list on every call.
 */
package com.ElreLix.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.JalviVo.ui.R;
import com.ElreLix.tool.Utility;

import java.util.List;

/**
 * Thumbnails of AcImageDetail's files for its Gallery; the list is the screen's own, so a delete
 * shows after notifyDataSetChanged.
 */
public class ImageAdapter extends BaseAdapter {
	private final int THUMB_WIDTH = 160;
	private final int THUMB_HEIGHT = 120;
	private Context context;
	private List<String> files;

	public ImageAdapter(Context context, List<String> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = new ImageView(context);
		img.setLayoutParams(new Gallery.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setBackgroundResource(R.drawable.color_gray0);
		// GetThumbImage bounds the bitmap to the cell size; a file that can't be decoded gives
		// null and leaves only the gray background.
		img.setImageBitmap(Utility.GetThumbImage(files.get(position), THUMB_WIDTH, THUMB_HEIGHT));
		return img;
	}
}
