// Stand-in for the app-virtualisation engine, not a rebuild: one hooked method of a system service.
package com.weldevia.virtual.client.hook.base;

import java.lang.reflect.Method;

public abstract class MethodProxy {

    public abstract String getMethodName();

    public Object invoke(Object who, Method method, Object... args) throws Throwable {
        return method.invoke(who, args);
    }

    public Object afterCall(Object who, Method method, Object[] args, Object result) throws Throwable {
        return result;
    }
}
