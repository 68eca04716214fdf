/*
 * loadAd here ignores its request and never fetches or shows an ad, unlike the ad library's
 * banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner, which is not rebuilt here: an empty view that the layouts
 * hold. loadAd shows no ad.
 */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
