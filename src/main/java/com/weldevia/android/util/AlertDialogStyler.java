/*
 * Recolours an AlertDialog's message text and window background from the current skin by reading
 * the dialog's private controller and its message view through reflection.
 */
package com.weldevia.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;

import java.lang.reflect.Field;

public class AlertDialogStyler {
	public static void applyDialogStyle(AlertDialog dialog, Context context) {
		try {
			// Any failure in the reflective lookups is caught and printed; because the background
			// is set last, a failed message-view lookup also leaves the window background
			// unchanged.
			Field field = AlertDialog.class.getDeclaredField("mAlert");
			field.setAccessible(true);
			Object alertControllerObj = field.get(dialog);
			field = alertControllerObj.getClass().getDeclaredField("mMessageView");
			field.setAccessible(true);
			TextView messageTv = (TextView) field.get(alertControllerObj);
			messageTv.setTextColor(SkinManager.getSkinResources().getThemedColor(context, R.color.color_text_333333));
			dialog.getWindow().setBackgroundDrawable(SkinManager.getSkinResources().getDrawableById(context, R.color.color_dialog_bg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
