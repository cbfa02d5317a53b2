package com.Player.Source.Utility;

/**
 * Stand-in for the camera SDK's date of a seek; all zero means "from the start of the file".
 */
public class Owsp_DATE
{
	public int	m_year;
	public int	m_month;
	public int	m_day;
}
