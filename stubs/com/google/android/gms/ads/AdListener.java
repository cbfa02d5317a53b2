package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener; the stand-in AdView never calls it, as it serves no ad.
 */
public abstract class AdListener
{
	/**
	 * The SDK's listener also has onAdFailedToLoad and onAdClicked; this stub has neither.
	 */
	public void onAdClosed()
	{
	}
	
	public void onAdLoaded()
	{
	}
	
	public void onAdOpened()
	{
	}
}
