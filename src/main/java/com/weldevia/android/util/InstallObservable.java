package com.weldevia.android.util;

import com.weldevia.android.data.model.AppItemModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of lists that want to hear that an app was installed into the virtual space.
 */
public class InstallObservable {

    private static volatile InstallObservable instance;

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public interface Observer {
        void observe(AppItemModel model);
    }

    public static InstallObservable getInstance() {
        if (instance == null) {
            synchronized (InstallObservable.class) {
                if (instance == null) {
                    instance = new InstallObservable();
                }
            }
        }
        return instance;
    }

    /**
     * An observer already registered is not added twice.
     */
    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }
}
