/*
 * Android host activity that stacks the game view and a bottom ad banner in a RelativeLayout and
 * lets the game toggle that banner. The game calls showAds from its own thread, so each request is
 * posted as a message to a Handler, and the banner's visibility changes in handleMessage on the
 * thread that created the Handler. The Handler is built in the constructor on the main thread, so
 * the hide request queued while onCreate builds the game is handled only after onCreate returns,
 * when adView exists.
 */
package com.lanvatec.popstarpower;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zalnevex.util.AdsUtil;

public class PopStarActivity extends AndroidApplication implements IActivityRequestHandler {
	private AdView adView;
	
	char ch;
	int shiftTable[] = { 0xe, 0x0b, 0x0f, 0x02 };
	int unusedTable[] = { 0x0c, 0x01, 0x0f, 0x09 };
	int codeTable[] = { 0x0d, 0x0e, 0x00, 0x01 };

	// callback
	protected Handler handler;
	/**
	 * Message codes: showAds sends 1 for true and 0 for false.
	 */
	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;

	public PopStarActivity() {
		// callback
		handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what)
				{
				case SHOW_ADS:
				{
					adView.setVisibility(View.VISIBLE);
					break;
				}
				case HIDE_ADS:
				{
					adView.setVisibility(View.GONE);
					break;

				}
				}
			}
		};

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String sCode = "";
		// Builds an eight-character string from the tables, taking codeTable at even positions and
		// shiftTable, offset down by one, at odd positions, each value mapped to a digit or a
		// lowercase letter.
		for(int i=0;i<8;i++)
		{
			if(i%2 == 0)
			{
				//0 ~ 9, a ~ z
				if(codeTable[i/2] <= 0x0009)
				{
					ch = (char)(0x30 + codeTable[i/2]);
				}
				else
				{
					ch = (char)(0x61 + codeTable[i/2] - 0x000a );
				}
			}
			else
			{
				if(shiftTable[i/2]< 0x000b)
				{
					ch = (char)(0x30 + shiftTable[i/2] -0x0001);
				}
				else
				{
					ch = (char)(0x61 + shiftTable[i/2] - 0x000a -0x0001);
				}
			}
			sCode += ch; 
		}
			
		PopStarPower.platform = PopStarPower.Platform.Android;
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
        	
        // The game gets this activity as its request handler, so its constructor already queues a
        // hide message before adView is assigned below.
        View gameView = initializeForView(new PopStarPower(this), cfg);
        RelativeLayout layout = new RelativeLayout(this);
        /*
         * 广告初始化
         */
        adView = new AdView(this, AdSize.BANNER, "ca-app-pub-123456789123456789");
        AdRequest adrequest = new AdRequest();
        adView.loadAd(adrequest);
       
        RelativeLayout.LayoutParams params = 
        	new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT , 
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom edge over the full-screen game view; -1 is
        // RelativeLayout's TRUE value.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        
        layout.addView(gameView);
        layout.addView(adView, params);
        setContentView(layout);
        
        AdsUtil adsUtil = new AdsUtil();
        adsUtil.ShowCodeLayoutADS(this);
	}

	@Override
	public void onDestroy() {
		// Releases the banner before the base class tears the activity down.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void showAds(boolean show) 
	{
		handler.sendEmptyMessage(show? SHOW_ADS : HIDE_ADS);
	}
}
