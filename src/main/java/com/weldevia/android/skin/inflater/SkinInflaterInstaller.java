package com.weldevia.android.skin.inflater;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.skin.observer.Observer;
import com.weldevia.android.skin.observer.ObserverList;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 为每个 AppCompatActivity 装上 SkinInflater，皮肤变化时刷新该界面已登记的控件
 */
public class SkinInflaterInstaller implements Application.ActivityLifecycleCallbacks {

    private final Map<Activity, Observer> observers = new HashMap<>();

    public static void install(Application application) {
        application.registerActivityLifecycleCallbacks(new SkinInflaterInstaller());
    }

    private void installInflater(Activity activity) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        final SkinInflater inflater = SkinInflater.create(activity);
        activity.getLayoutInflater().setFactory2(inflater);
        Observer observer = new Observer() {
            @Override
            public void onChanged(ObserverList ol, Object data) {
                inflater.applySkin();
            }
        };
        observers.put(activity, observer);
        SkinManager.getInstance().addObserver(observer);
    }

    /**
     * Android Q 起在 onCreate 之前回调，先于 AppCompat 设置自己的 Factory
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        installInflater(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !(activity instanceof AppCompatActivity)) {
            return;
        }
        // Q 之前没有 onActivityPreCreated，AppCompat 已设置过 Factory，需清掉标记才能再设置
        try {
            Field factorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
            factorySet.setAccessible(true);
            factorySet.setBoolean(activity.getLayoutInflater(), false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        installInflater(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Observer observer = observers.remove(activity);
        if (observer != null) {
            SkinManager.getInstance().removeObserver(observer);
        }
    }
}
