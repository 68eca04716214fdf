/*
 * isLoaded always answers false here and the other methods do nothing, while the ad library's
 * interstitial reports true once an ad has loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad service's full-screen ad: it never loads, so the app never shows one. */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
