/*
 * Resolves theme attributes to colors, color state lists or resource ids, looking up each
 * referenced resource through SkinManager's skin resources. resolveDisabledColor takes a state
 * list's not-enabled color when the attribute maps to a stateful list. Otherwise it scales the
 * attribute color's alpha by the theme's disabledAlpha. Lookups return 0 or null when the
 * attribute is not a resource reference.
 */
package com.weldevia.android.skin.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import com.weldevia.android.skin.SkinManager;

public class ThemeColorUtils {

	private static final ThreadLocal<TypedValue> tlsValue = new ThreadLocal<TypedValue>();
	/**
	 * A negative id matches when that state is absent, so this set selects the not-enabled color.
	 */
	static final int[] STATE_NOT_ENABLED = {-android.R.attr.state_enabled};
	static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
	static final int[] STATE_WINDOW_FOCUSED = {android.R.attr.state_window_focused};
	static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
	static final int[] STATE_ACTIVATED = {android.R.attr.state_activated};
	static final int[] STATE_ACCELERATED = {android.R.attr.state_accelerated};
	static final int[] STATE_HOVERED = {android.R.attr.state_hovered};
	static final int[] STATE_DRAG_CAN_ACCEPT = {android.R.attr.state_drag_can_accept};
	static final int[] STATE_DRAG_HOVERED = {android.R.attr.state_drag_hovered};
	static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
	static final int[] STATE_CHECKED = {android.R.attr.state_checked};
	static final int[] STATE_SELECTED = {android.R.attr.state_selected};
	/**
	 * Both ids are negated, so this set matches only when the view is neither pressed nor focused.
	 */
	static final int[] STATE_PRESSED_FOCUSED = {-android.R.attr.state_pressed,-android.R.attr.state_focused};
	static final int[] EMPTY_STATE = new int[0];

	/**
	 * A single static slot shared by resolveColorStateList and resolveColor; each call writes its
	 * attribute into it just before obtainStyledAttributes.
	 */
	private static final int[] tempAttrArray = new int[1];

	public static ColorStateList resolveColorStateList(Context context, int attrColor) {
		tempAttrArray[0] = attrColor;
		final TypedArray a = context.obtainStyledAttributes(null, tempAttrArray);
		try {
			final int colorResId = a.getResourceId(0, 0);
			if (colorResId == 0) {
				return null;
			}
			return SkinManager.getSkinResources().getColorStateListById(context, colorResId);
		}finally {
			// Recycling in finally returns the TypedArray on both the null early return and the
			// lookup path.
			a.recycle();
		}
	}

	/**
	 * Returns the windowBackground resource id itself, not a resolved color value.
	 */
	public static int resolveWindowBackgroundColor(Context context) {
		final int[] windowBackgroundColor = { android.R.attr.windowBackground };
		return getAttrResourceId(context, windowBackgroundColor);
	}

	public static int resolveTextColorPrimary(Context context) {
		final int[] textColorPrimaryAttr = { android.R.attr.textColorPrimary };
		return getAttrResourceId(context, textColorPrimaryAttr);
	}

	public static int resolveColor(Context context, int attrColor) {
		tempAttrArray[0] = attrColor;
		final TypedArray a = context.obtainStyledAttributes(null, tempAttrArray);
		try {
			final int colorResId = a.getResourceId(0, 0);
			if (colorResId == 0) {
				return 0;
			}

			return SkinManager.getSkinResources().getThemedColor(context, colorResId);
		} finally {
			a.recycle();
		}
	}

	static int getAttrResourceId(Context context, int[] attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs);
		final int resId = a.getResourceId(0, 0);
		a.recycle();

		return resId;
	}

	public static int resolveDisabledColor(Context context, int attrColor) {
		ColorStateList sl = resolveColorStateList(context, attrColor);

		if (sl != null && sl.isStateful()) {
			return sl.getColorForState(STATE_NOT_ENABLED, sl.getDefaultColor());
		}

		TypedValue value = getTypedValue();
		context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value,true);
		return applyAlpha(context, attrColor, value.getFloat());
	}

	/**
	 * Keeps one TypedValue per thread, created on first use and reused after that, so repeated
	 * calls allocate nothing.
	 */
	private static TypedValue getTypedValue() {
		TypedValue typedValue = tlsValue.get();
		if (typedValue == null) {
			typedValue = new TypedValue();
			tlsValue.set(typedValue);
		}
		return typedValue;
	}

	static int applyAlpha(Context context, int attrColor, float alpha) {
		final int baseColor = resolveColor(context, attrColor);
		// With base alpha 255 and disabledAlpha 0.5 this gives round(127.5) = 128; an unresolved
		// attribute gives base color 0 and so alpha 0.
		final int alphaBaseSD = Math.round(Color.alpha(baseColor) * alpha);
		return ColorAlpha.setColorAlpha(baseColor, alphaBaseSD);
	}
}
