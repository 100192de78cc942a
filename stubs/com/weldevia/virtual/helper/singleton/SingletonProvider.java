// Stand-in for the app-virtualisation engine, not a rebuild: a lazily created single instance.
package com.weldevia.virtual.helper.singleton;

public abstract class SingletonProvider<T> {
    private T instance;

    protected abstract T create();

    public synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
