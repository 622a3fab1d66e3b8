// Stand-in for the legacy ad SDK's banner (com.google.ads): a real View the size of the ad, which
// logs under the tag "Ads" when it loads and when it is destroyed. No ad server exists here.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private final String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setBackgroundColor(Color.DKGRAY);
		setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "legacy banner " + adUnitId + " loaded");
	}

	public void destroy() {
		Log.i("Ads", "legacy banner " + adUnitId + " destroyed");
	}
}
