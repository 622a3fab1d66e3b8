/*
 * Loads AdMob ads into an activity: a banner appended at the bottom of the content, a banner
 * already declared in XML, and an interstitial shown as soon as it loads. Both ad unit IDs are
 * decoded once by AdsDecryptUtil when the class initializes, and a failed decode leaves them null.
 * Every ad method casts the passed Context to Activity, so callers must pass an Activity. adView
 * and interstitial belong to one instance, so DisplayInsertScreenADS only works on the instance
 * whose ShowInsertScreenADS ran.
 */
package com.zalnevex.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvatec.popstarpower.R;

public class AdsUtil {
	private static final String LOG_TAG = "AdsUtil";

	// 自己加密的，需要對應解密的程式置換
	public static String ADMob_AD_UNIT_ID=AdsDecryptUtil.decrypt("126%124%72%124%139%139%72%139%144%125%72%78%83%76%79%76%79%82%84%84%83%80%82%82%79%77%84%74%77%79%78%78%82%81%82%82%84%75%");

	// 自己加密的，需要對應解密的程式置換
	public static String ADMobInterstitial_AD_UNIT_ID=AdsDecryptUtil.decrypt("126%124%72%124%139%139%72%139%144%125%72%78%83%76%79%76%79%82%84%84%83%80%82%82%79%77%84%74%78%84%76%75%80%75%75%84%84%82%");

	/**
	 * Set by ShowCodeLayoutADS; ShowXMLLayoutADS uses a local view and leaves this field
	 * untouched.
	 */
	private AdView adView;
	/**
	 * Set by ShowInsertScreenADS; DisplayInsertScreenADS dereferences it, so that method must run
	 * first.
	 */
	private InterstitialAd interstitial;

	public void ShowCodeLayoutADS(Context mContext) {
		LinearLayout layout = new LinearLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// addContentView places the layout over the existing content, and this gravity pins it to
		// the bottom centre.
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		((Activity) mContext).addContentView(layout, params);

		adView = new AdView((Activity) mContext);
		adView.setAdUnitId(ADMob_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		layout.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

	}

	public void ShowXMLLayoutADS(int adLayout, Context mContext) {

		// adLayout must be the id of an AdView in the activity's current layout, or the cast or
		// loadAd call fails.
		AdView adView = (AdView) ((Activity) mContext).findViewById(adLayout);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	// 呼叫強制退出式廣告
	public void ShowInsertScreenADS(Context mContext) {
		interstitial = new InterstitialAd((Activity) mContext);
		interstitial.setAdUnitId(ADMobInterstitial_AD_UNIT_ID);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Set the ad listener for your interstitial (optional)
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Showing on load means one ShowInsertScreenADS call both fetches and displays the
				// interstitial.
				DisplayInsertScreenADS();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Failures are only logged at debug level; no retry is attempted.
				String message = String.format(
						"Admob interstitial onAdFailedToLoad (%s)",
						getErrorReason(errorCode));
				Log.d(LOG_TAG, message);
			}
		});
	}

	// 呼叫強制退出式廣告
	public void DisplayInsertScreenADS() {
		// The isLoaded check makes calls before the ad arrives a no-op instead of showing nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	private String getErrorReason(int errorCode) {
		// Codes outside the four handled constants fall through and leave the reason empty.
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	/**
	 * Puts the icon drawable in a bottom-centred overlay in place of an ad; no AdMob call is made
	 * here.
	 */
	public void ShowBanner(Context mContext) {
		FrameLayout layout = new FrameLayout(mContext);
		FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView img = new ImageView(mContext);
		img.setImageResource(R.drawable.icon);
		layout.addView(img, viewParam);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		((Activity) mContext).addContentView(layout, params);
	}
}
