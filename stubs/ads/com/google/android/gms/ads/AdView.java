// Stand-in for the ad SDK's banner (com.google.android.gms.ads): a real View that layouts can hold,
// shown as a plain grey strip the size of the ad once one is set. Loading is simulated (AdLoader).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private final AdLoader loader = new AdLoader() {
	};

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdUnitId(String adUnitId) {
		loader.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize size) {
		setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
		loader.load("banner");
	}
}
