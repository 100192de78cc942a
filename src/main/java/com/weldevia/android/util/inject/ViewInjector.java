/*
 * Fills fields marked with InjectView by calling findViewById reflectively on a content view,
 * which defaults to the target itself.
 */
package com.weldevia.android.util.inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {

	public static void inject(Object target, Object contentView) {
		doInject(target, contentView);
	}

	public static void inject(Object target) {
		doInject(target, target);
	}

	private static void doInject(Object target, Object contentView) {
		try {
			Method findViewById = contentView.getClass().getMethod("findViewById", int.class);
			// Only fields declared on the target's own class are scanned, so inherited fields are
			// left alone.
			Field[] fields = target.getClass().getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				if (!f.isAnnotationPresent(InjectView.class))
					continue;
				// Fields that already hold a value are kept, so a second call does not overwrite
				// them.
				if (f.get(target) != null)
					continue;
				int id = f.getAnnotation(InjectView.class).value();
				View view = (View) findViewById.invoke(contentView, id);
				f.set(target, view);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
