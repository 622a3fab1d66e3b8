/*
 * Launcher activity that starts PopStarActivity with FLAG_ACTIVITY_CLEAR_TOP and then finishes
 * itself, so it never stays on the back stack.
 */
package com.zalnevex.PopStarDeluxe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvatec.popstarpower.PopStarActivity;

public class Start extends Activity {

	public Start() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(this, PopStarActivity.class);
	
			this.startActivity(i);
			this.finish();
	}
}
