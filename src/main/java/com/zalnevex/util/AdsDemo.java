/*
 * Demo screen that inflates ads_demo, then adds a bottom banner and starts an interstitial, each
 * through its own AdsUtil instance.
 */
package com.zalnevex.util;

import android.app.Activity;
import android.os.Bundle;

import com.lanvatec.popstarpower.R;

public class AdsDemo extends Activity {
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_demo);
		
		new AdsUtil().ShowCodeLayoutADS(this);
		new AdsUtil().ShowInsertScreenADS(this);
	}
}
