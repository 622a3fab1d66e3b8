// Stand-in for the ad SDK's full-screen ad (com.google.android.gms.ads). Loading is simulated
// (AdLoader); show() logs under the tag "Ads" in place of opening the ad's own activity.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private final AdLoader loader = new AdLoader() {
	};

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		loader.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loader.load("interstitial");
	}

	public boolean isLoaded() {
		return loader.loaded;
	}

	public void show() {
		if (loader.loaded)
			Log.i("Ads", "interstitial shown");
	}
}
