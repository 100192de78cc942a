/*
 * Maps any color whose hex form starts with "1", such as 0x1F000000 or 1, to COLOR_NONE (0) and
 * returns every other color unchanged.
 */
package com.weldevia.android.skin.color;

public abstract class ColorBase {

	public static final int COLOR_NONE = 0;
	protected static final String OPAQUE_PREFIX = "1";
	
	public static final int sanitizeColor(int color) {
		final String hexString = Integer.toHexString(color);
		if (hexString.startsWith(OPAQUE_PREFIX)) {
			return COLOR_NONE;
		}
		return color;
	}

}
