/*
 * Stand-in for the ad service's full-screen ad, which no registry here serves. No ad is fetched:
 * loadAd makes it ready at once, and show() closes it at once, calling the listener's onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener adListener;

	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
		loaded = true;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
		if (adListener != null)
		{
			adListener.onAdClosed();
		}
	}
}
