package com.ElreLix.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * Storage and picture helpers shared by the screens.
 */
public class Utility
{
	public static boolean isSDCardAvaible()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Decodes the picture at path, scaled down by powers of two and then to fit width x height;
	 * null where the file can't be decoded.
	 */
	public static Bitmap GetThumbImage(String path, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			return null;
		}
		int sample = 1;
		// Halves while one more halving still reaches the target. A 1280x960 file for 120x90 gives
		// sample 8 (160x120), which the scale below brings to 120x90.
		while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)
		{
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		if (bmp == null || (bmp.getWidth() <= width && bmp.getHeight() <= height))
		{
			return bmp;
		}
		float scale = Math.min(width * 1f / bmp.getWidth(), height * 1f / bmp.getHeight());
		// Math.max keeps a very thin picture at least one pixel wide and high.
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true);
	}
}
