/*
 * Lets the game ask its host to show or hide an ad banner.
 */
package com.lanvatec.popstarpower;

public interface IActivityRequestHandler {
	public void showAds(boolean show);
}
