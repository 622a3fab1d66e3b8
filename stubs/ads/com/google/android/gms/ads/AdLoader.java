// Part of the ad SDK stand-in (com.google.android.gms.ads): as the SDK does, a load reports to the
// ad's listener later on the main looper, so a listener set right after loadAd still hears it. No
// ad server exists here: a request with an ad unit id loads, one without fails as invalid.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

abstract class AdLoader {
	String adUnitId;
	AdListener listener;
	boolean loaded;

	void load(final String what) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = adUnitId != null;
				Log.i("Ads", what + (loaded ? " loaded" : " failed to load"));
				if (listener == null)
					return;
				if (loaded)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}
}
