package com.Player.Source.Utility;

/**
 * Stand-in for the camera SDK's time of a seek; all zero means "from the start of the file".
 */
public class Owsp_TIME
{
	public int	m_hour;
	public int	m_minute;
	public int	m_second;
}
