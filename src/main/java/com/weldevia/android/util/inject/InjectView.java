/*
 * Marks a field for ViewInjector to fill at runtime with the view whose id is value.
 */
package com.weldevia.android.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
	int value();
}
