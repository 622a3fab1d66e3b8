// Stand-in for the legacy ad SDK's banner size (com.google.ads).
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	/** Height in dp. */
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
