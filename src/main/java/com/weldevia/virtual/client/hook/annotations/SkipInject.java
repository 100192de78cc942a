/*
 * Marker annotation for types that carries no values and stays visible to reflection at runtime.
 */
package com.weldevia.virtual.client.hook.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SkipInject {
}
