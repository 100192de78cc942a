// Stand-in for the app-virtualisation engine, not a rebuild: keeps the method proxies of one system
// service hook. The stand-in installs no hook into the system service.
package com.weldevia.virtual.client.hook.base;

import java.util.HashMap;
import java.util.Map;

import mirror.RefMethod;

public class HookBase {
    protected final RefMethod<?> asInterface;
    protected final String serviceName;
    private final Map<String, MethodProxy> methodProxies = new HashMap<>();

    public HookBase(RefMethod<?> asInterface, String serviceName) {
        this.asInterface = asInterface;
        this.serviceName = serviceName;
    }

    protected void injectHook() {
    }

    public void addMethodProxy(MethodProxy proxy) {
        methodProxies.put(proxy.getMethodName(), proxy);
    }
}
