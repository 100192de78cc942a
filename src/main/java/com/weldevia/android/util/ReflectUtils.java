/*
 * Looks up members declared directly on a class and wraps them in holders that make them
 * accessible once and swallow reflection failures. findMethod and findField turn missing classes,
 * names or members into null. MethodHolder and FieldHolder keep that result and report it through
 * isValid, and they return null or do nothing when the member is absent or a call fails.
 */
package com.weldevia.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Method findMethod(Class clazz, boolean accessible, String methodName, Class[] param) {
        if (clazz == null || methodName == null) {
            return null;
        }
        try {
            // getDeclaredMethod searches only this class, so an inherited method is not found and
            // the result is null.
            return clazz.getDeclaredMethod(methodName, param);
        } catch (NoSuchMethodException localNoSuchMethodException) {
            return null;
        }
    }

    public static Field findField(Class paramClass, boolean paramBoolean, String fieldName) {
        if ((paramClass == null) || (fieldName == null)) {
            return null;
        }
        try {
            return paramClass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException localNoSuchFieldException) {
            return null;
        }
    }

    public static class MethodHolder<T> {

        Method method;

        public MethodHolder(Class clazz, boolean forceAccess, String methodName, Class[] params) {
            method = findMethod(clazz, forceAccess, methodName, params);
            Method localMethod = method;
            if (localMethod != null) {
                localMethod.setAccessible(true);
            }
        }

        public MethodHolder(String className, boolean forceAccess, String methodName, Class[] params) {
            try {
                // A class name that cannot be loaded is caught here, leaving method null and
                // isValid false.
                method = findMethod(Class.forName(className), forceAccess, methodName, params);
            }catch (Exception e){
            }
            Method localMethod = method;
            if (localMethod != null) {
                localMethod.setAccessible(true);
            }
        }

        public boolean isValid() {
            return method != null;
        }

        public T invoke(Object receiver, Object... params) {
            T ret;
            try {
                // Every failure becomes null, including a call on an invalid holder and any
                // exception thrown by the target, so null cannot tell failure from a real null
                // result. The cast to T is unchecked, so a wrong T surfaces as ClassCastException
                // at the caller.
                ret = (T) method.invoke(receiver, params);
            } catch (Exception localException) {
                ret = null;
            }
            return ret;
        }
    }

    public static class FieldHolder<T> {

        Field field;

        boolean forceAccess;

        public FieldHolder(Class clazz, boolean forceAccess, String paramString) {
            this.forceAccess = forceAccess;
            this.field = ReflectUtils.findField(clazz, forceAccess, paramString);
            Field localField = this.field;
            if (localField != null) {
                localField.setAccessible(true);
            }
            return;

        }

        public FieldHolder(String className, boolean forceAccess, String paramString) {
            try {
                // Only ClassNotFoundException is caught; in that case the field stays null.
                this.field = ReflectUtils.findField(Class.forName(className), forceAccess, paramString);
            } catch (ClassNotFoundException e) {
            }
            this.forceAccess = forceAccess;
            Field localField = this.field;
            if (localField != null) {
                localField.setAccessible(true);
            }
            return;
        }

        public boolean isValid() {
            return this.field != null;
        }

        public T get(Object receiver) {
            T ret;
            try {
                ret = (T) field.get(receiver);
            } catch (Exception localException) {
                ret = null;
            }
            return ret;
        }

        public void set(Object receiver, T object) {
            try {
                // A failed write, such as a value of the wrong type or a call on an invalid
                // holder, is ignored without any signal.
                field.set(receiver, object);
                return;
            } catch (Exception localException) {
            }
        }
    }
}
