/*
 * Plain data for one row: thumbnail, title, selection flag and file name.
 */
package com.ElreLix.ui;

import android.graphics.Bitmap;

public class CategoryMapInfo {
    public Bitmap thumb;
    public String title;
    public boolean isSelected;
    public String fileName;
}
