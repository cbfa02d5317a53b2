/*
 * Plain data for one map point: its x and y, its button and popover, and the stream address,
 * login, port, title and channel.
 */
package com.ElreLix.ui;

import android.widget.Button;

public class MapPlayNode {
    public int x;
    public int y;
    public PopoverView popVideo;
    public Button btn;
    public String address;
    public String userName;
    public String password;
    public int port;
    public String title;
    public int channel;
}
