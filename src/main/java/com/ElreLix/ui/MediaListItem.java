/*
 * Plain holder for one media list row: file, description, selection, delete flag, bitmap.
 */
package com.ElreLix.ui;

import android.graphics.Bitmap;

public class MediaListItem {
    public boolean isSelected;
    public String fileName;
    public String description;
    public boolean isShowDelete = false;
    public Bitmap bmp = null;
}
