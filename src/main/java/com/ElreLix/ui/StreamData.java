/*
 * Integer codes for stream parser types, passed to PlayerCore constructors, together with shared
 * static settings such as ptzStep and the current parser type.
 */
package com.ElreLix.ui;

public class StreamData
{
	
	public static final int OWSP = 0;
	public static final int ZSLB = 1;

	
	
	public static final int HBGK = 2;
	public static final int RMSX = 3;
	public static final int HZXM = 4;
	public static final int ZHAL = 5;
	public static final int ZSXW = 6;
	public static final int HZDH = 7;
	public static final int HZZL = 8;
	
	public static final int HKSTREAM = 9;
	public static final int RTSP = 10;
	public static final int HZXMNAT = 11;//含有NAT特性
	public static final int BJKLX = 12;
	public static final int HBHY = 13;
	public static final int QHKJ = 14;
	public static final int BXSC = 15;
	
	public static final int QQZM = 16;
	
	public static int ptzStep = 5;

	
	
	/**
	 * Mutable global read by PopoverView when it builds its player, so set it before that view is
	 * created.
	 */
	public static int StreamParserType = OWSP;
	public static final int MediaStreamType = 1;
	
	/**
	 * Codes from 100 up stay apart from the 0 to 16 range above.
	 */
	public static final int OWSPOLD = 100;
	public static final int OWSPOLDVOD = 101;
	public static final int H264FILE = 102;
	public static final int BXSOLD = 103;
	

	
	
}
