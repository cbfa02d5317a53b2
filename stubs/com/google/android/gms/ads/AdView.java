package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's banner: an ad service is not rebuilt here. It inflates from a layout,
 * keeps its listener and serves no ad, so the banner stays as its owner left it (hidden).
 */
public class AdView extends FrameLayout
{
	private AdListener	listener;
	
	/**
	 * The SDK's AdView reads adSize and adUnitId from attrs; this stub ignores them.
	 */
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}
	
	public void loadAd(AdRequest request)
	{
		// No ad is served, so neither onAdLoaded nor onAdOpened is called.
	}
}
