package com.lanvatec.popstarpower;

import com.badlogic.gdx.graphics.Texture;

/**
 * The states were laid out for a libGDX in which a vertically flipped region reports a negative
 * height; libGDX 1.11 always reports it positive. This region gives the states that signed height
 * back, so their draws and hit tests keep the sizes they were written for.
 */
public class TextureRegion extends com.badlogic.gdx.graphics.g2d.TextureRegion {
	public TextureRegion(Texture texture) {
		super(texture);
	}

	public TextureRegion(Texture texture, int x, int y, int width, int height) {
		super(texture, x, y, width, height);
	}

	@Override
	public int getRegionHeight() {
		// A flipped region 64 pixels tall reports -64. An unflipped one reports 64.
		return isFlipY() ? -super.getRegionHeight() : super.getRegionHeight();
	}
}
