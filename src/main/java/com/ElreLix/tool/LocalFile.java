package com.ElreLix.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers for the folders under /sdcard/DvrPad.
 */
public class LocalFile
{
	/**
	 * Makes the folder and its parents where missing; true when the folder is there afterwards.
	 */
	public static boolean CreateDirectory(String dir)
	{
		File file = new File(dir);
		// mkdirs gives false when the folder already exists, so the result is taken from
		// isDirectory instead.
		file.mkdirs();
		return file.isDirectory();
	}
	
	/**
	 * Copies the bytes of one file into another, replacing it; false when either can't be opened.
	 */
	public static boolean CopyFile(String from, String to)
	{
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
		{
			byte[] buffer = new byte[8192];
			int len;
			// Stops at end of file, where read gives -1. A failure partway returns false and may
			// leave the target partly written.
			while ((len = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, len);
			}
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The full paths of the files in dir whose name ends in "." + ext, sorted by name; null where
	 * the folder can't be read.
	 */
	public static List<String> GetMatchExtFiles(String dir, String ext)
	{
		File[] files = new File(dir).listFiles();
		if (files == null)
		{
			return null;
		}
		// Sorting makes the positions repeatable, so the list and detail screens agree on each
		// index.
		Arrays.sort(files);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < files.length; i++)
		{
			// Folders are skipped even when their name matches. The match is case-sensitive, so
			// "x.JPEG" is left out for "jpeg".
			if (files[i].isFile() && files[i].getName().endsWith("." + ext))
			{
				list.add(files[i].getAbsolutePath());
			}
		}
		return list;
	}
}
