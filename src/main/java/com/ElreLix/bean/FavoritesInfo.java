package com.ElreLix.bean;

/**
 * One playing cell as it is saved into a favorites group: a device and the channel it plays.
 */
public class FavoritesInfo extends DeviceInfo
{
	/**
	 * The channel is held in DeviceInfo's CurrentChannel field; this class adds no field of its
	 * own.
	 */
	public int getChannel()
	{
		return CurrentChannel;
	}
	
	public void setChannel(int channel)
	{
		CurrentChannel = channel;
	}
}
