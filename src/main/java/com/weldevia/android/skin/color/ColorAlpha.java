/*
 * Replaces a color's alpha byte and keeps its RGB, so 0x80FF0000 with alpha 255 gives 0xFFFF0000.
 */
package com.weldevia.android.skin.color;

public final class ColorAlpha {

	public static int setColorAlpha(int color, int alpha) {
		if (alpha < 0 || alpha > 255) {
			throw new IllegalArgumentException("alpha must be between 0 and 255.");
		}
		return (color & 0xffffff) | (alpha << 24);
	}
	
}
