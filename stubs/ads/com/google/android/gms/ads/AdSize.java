// Stand-in for the ad SDK's ad size (com.google.android.gms.ads).
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	/** Height in dp. */
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
