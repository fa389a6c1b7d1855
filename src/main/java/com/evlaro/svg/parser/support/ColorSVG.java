package com.evlaro.svg.parser.support;

import android.graphics.Color;

public class ColorSVG {

	
	public int mValue;

	public boolean isNone = false;

	public ColorSVG(int rgb) {
		mValue = rgb;
	}

	public ColorSVG(int r, int g, int b) {
		mValue = Color.argb(255, r, g, b);
	}
	
	/**
	 * The "none" color stores 0 in mValue, so callers must check isNone before using getRGB(); the
	 * value alone cannot tell it apart from transparent black.
	 */
	public static ColorSVG createNoneColor()
	{
		ColorSVG ret = new ColorSVG(0);
		ret.isNone = true;
		return ret;
	}
	
	/**
	 * With isAlpha false the alpha byte of argb is dropped and forced to 255, so 0x80FF0000
	 * becomes opaque red 0xFFFF0000.
	 */
	public ColorSVG(int argb, boolean isAlpha) {
		if (isAlpha)
			mValue = Color.argb(Color.alpha(argb), Color.red(argb), Color
					.green(argb), Color.blue(argb));
		else
			mValue = Color.argb(255, Color.red(argb), Color.green(argb), Color
					.blue(argb));
	}

	/**
	 * Return the color as a packed color value.
	 * 
	 * @return the color's packed value
	 */
	public int getRGB() {
		return mValue;
	}

	/**
	 * Return the opacity of the color.
	 * 
	 * @return opacity
	 */ 
	public int getAlpha() {
		return Color.alpha(mValue);
	}
}
