// Stand-in for the old AdMob SDK's banner view: the ad service is not rebuilt here. It is a plain
// View that shows nothing; loadAd only counts the requests it was handed.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	public int m_Requests;

	/**
	 * size and publisherId are ignored here.
	 */
	public AdView(Activity activity, AdSize size, String publisherId)
	{
		super(activity);
	}

	/**
	 * Only counts the call, where the SDK's loadAd fetches and shows an ad.
	 */
	public void loadAd(AdRequest request)
	{
		m_Requests++;
	}

	/** Nothing to release: no ad was ever shown. */
	public void destroy()
	{
	}
}
