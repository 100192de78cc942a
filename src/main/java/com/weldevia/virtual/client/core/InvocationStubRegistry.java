/*
 * Keeps a process-wide map from service name to BinderInvocationStub. Registration and lookup both
 * lock on the map, so a repeated name replaces the earlier stub and an unknown name returns null.
 */
package com.weldevia.virtual.client.core;

import com.weldevia.virtual.client.hook.base.BinderInvocationStub;

import java.util.HashMap;
import java.util.Map;

public class InvocationStubRegistry {

    private static final Map<String, BinderInvocationStub> stubs = new HashMap<>();

    public static void registerStub(String serviceName, BinderInvocationStub stub) {
        synchronized (stubs) {
            stubs.put(serviceName, stub);
        }
    }

    public static BinderInvocationStub findStub(String serviceName) {
        synchronized (stubs) {
            return stubs.get(serviceName);
        }
    }
}
