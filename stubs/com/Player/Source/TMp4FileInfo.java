package com.Player.Source;

/**
 * Stand-in for the camera SDK's recording info: what PlayerCore.GetMp4FileInfo reads from a
 * recording of the PlayerCore stand-in.
 */
public class TMp4FileInfo
{
	public int	fps;
	/** Length in milliseconds. */
	public int	totaltime;
	public int	width;
	public int	height;
}
