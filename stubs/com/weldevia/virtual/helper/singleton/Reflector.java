// Stand-in for the app-virtualisation engine, not a rebuild: reads a field by reflection.
package com.weldevia.virtual.helper.singleton;

import java.lang.reflect.Field;

public class Reflector {
    private final Object target;

    private Reflector(Object target) {
        this.target = target;
    }

    public static Reflector of(Object target) {
        return new Reflector(target);
    }

    /**
     * The field of that name in the object's class or a superclass; null when there is none or it
     * cannot be read.
     */
    public Object fieldValue(String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
