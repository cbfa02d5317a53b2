/*
 * Holds one entry's connection settings (name, address, port, user name, password), its channel
 * numbers, its current channel and some display fields. The setters and getters only store and
 * return fields. Instances sort by their time string.
 */
package com.ElreLix.bean;

import java.io.Serializable;

/**
 * Comparable is used without a type argument, so compareTo takes an Object and casts it. A value
 * that is not a DeviceInfo throws ClassCastException.
 */
public class DeviceInfo implements Serializable, Comparable
{
	public boolean	isShowDelete					= false;
	public boolean	isShowEdit						= false;
	public boolean	isFavoritesShowDelete			= false;
	public String	Name							= null;
	public String	Address							= null;
	public int		Port							= 0;
	public String	UserName						= null;
	public String	Password						= null;
	/**
	 * Stays null unless the count or array constructor, or setChannels, fills it.
	 */
	public int		Channels[];
	public boolean	isAutoPlay						= false;
	public int CurrentChannel;
	public int		viewCount;
	public int		groupposition;
	public String time;
	public String tagName;
	
	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
	public void setGroupposition(int groupposition)
	{
		this.groupposition=groupposition;
	}
	public int getGroupposition()
	{
		return groupposition;
	}
	public boolean isAutoPlay()
	{
		return isAutoPlay;
	}
	public void setAutoPlay(boolean isAutoPlay)
	{
		this.isAutoPlay = isAutoPlay;
	}
	public int getViewCount()
	{
		return viewCount;
	}
	public void setViewCount(int viewCount)
	{
		this.viewCount = viewCount;
	}

	public int getCurrentChannel()
	{
		return CurrentChannel;
	}
	public void setCurrentChannel(int currentChannel)
	{
		CurrentChannel = currentChannel;
	}
	/**
	 * Fills Channels with its own indices, so a count of 3 gives {0, 1, 2}. A negative count
	 * throws NegativeArraySizeException.
	 */
	public DeviceInfo(int count)
	{
		Channels = new int[count];
		for (int index = 0; index < Channels.length; index++)
		{
			Channels[index] = index;
		}
	}
	public DeviceInfo()
	{
	}
	
	public DeviceInfo(String n, String a, int p, String u, String pa, int[] t)
	{
		Name = n;
		Address = a;
		Port = p;
		UserName = u;
		Password = pa;
		// Stores the caller's array reference, so later changes to that array show through
		// getChannels.
		Channels = t;
	}
	
	/**
	 * Leaves Channels null and time unset.
	 */
	public DeviceInfo(String n, String a, int p, String u, String pa, int currentchannel, int viewCount,int groupposition )
	{
		Name = n;
		Address = a;
		Port = p;
		UserName = u;
		Password = pa;
		CurrentChannel = currentchannel;
		this.viewCount = viewCount;
		this.groupposition=groupposition;
	}

	public String getName()
	{
		return Name;
	}
	
	public void setName(String name)
	{
		this.Name = name;
	}
	
	public String getAddress()
	{
		return Address;
	}
	
	public void setAddress(String address)
	{
		this.Address = address;
	}
	
	public int getPort()
	{
		return Port;
	}
	
	public void setPort(int port)
	{
		this.Port = port;
	}
	
	public String getUserName()
	{
		return UserName;
	}
	
	public void setUserName(String userName)
	{
		this.UserName = userName;
	}
	
	public String getPassword()
	{
		return Password;
	}
	
	public void setPassword(String password)
	{
		this.Password = password;
	}
	
	public int[] getChannels()
	{
		return Channels;
	}
	
	public void setChannels(int[] channels)
	{
		this.Channels = channels;
	}
	

	
	/**
	 * Orders entries by comparing their time strings as text. Both objects need time set, because
	 * a null time on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Object another)
	{
		DeviceInfo c=(DeviceInfo)another;
		return this.getTime().compareTo(c.getTime());
	}
	public String getTagName()
	{
		return tagName;
	}
	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}
	
}
