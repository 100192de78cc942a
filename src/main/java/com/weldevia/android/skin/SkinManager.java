/*
 * Keeps the app's skin choice in a lazily created singleton. The constructor loads the stored
 * config and reconciles it with the system night setting. Each skin-name change is saved through
 * SkinStorage and then announced to the observers inherited from ObserverList. SkinResources reads
 * the current skin name back from here on every lookup, so that name is the shared state behind
 * all themed resource choices.
 */
package com.weldevia.android.skin;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.weldevia.android.skin.config.SkinConfig;
import com.weldevia.android.skin.config.SkinStorage;
import com.weldevia.android.skin.config.SkinTypes;
import com.weldevia.android.skin.inflater.SkinInflaterInstaller;
import com.weldevia.android.skin.observer.ObserverList;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;

public class SkinManager extends ObserverList{
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static SkinManager instance;
    public static final String TAG = "SkinManager";

    /**
     * Field initializers run before this body, so resources already exists when loadConfig calls
     * isSystemNightMode.
     */
    private SkinManager() {
        loadConfig();
    }

    public static SkinResources getSkinResources() {
        return getInstance().resources;
    }

    private final Context appContext = AppContext.getContext();
    private SkinConfig config;
    private SkinResources resources = new SkinResources(appContext.getResources());


    private void loadConfig() {
        config = SkinStorage.load();
        Logger2.logArgs(TAG, new Object[]{"initConfig local save skinName=" + config.skinName + " sys isNightMode=" + resources.isSystemNightMode()});
        resolveTheme();
    }

    /**
     * 主题决策
     */
    private void resolveTheme() {
        // Null means keep the current skin. For example, with night mode on, a dark system and
        // skinName "", the target becomes "black". With night mode off, the stored skin is never
        // touched.
        String targetTheme = null;
        if (config.nightMode) {
            //夜间模式开
            if (resources.isSystemNightMode()) {
                //系统为夜间模式
                if (!TextUtils.equals(config.skinName, "black")) {
                    //当前未使用"black"主题，切换
                    targetTheme = "black";
                }
            } else {
                //系统为日间模式
                if (!TextUtils.equals(config.skinName, "")) {
                    //当前未使用默认主题，切换
                    targetTheme = "";
                }
            }
        } else {
            //夜间模式关，use user config
        }

        if (targetTheme != null) {
            setSkinName(targetTheme);
        }
    }

    /**
     * Creates the singleton, and so loads and reconciles the config, before the inflater factory
     * is installed.
     */
    public static SkinManager init(Application application) {
        getInstance();
        SkinInflaterInstaller.install(application);
        return instance;
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public boolean isSkinEnabled() {
        return true;
    }

    public boolean isBlackTheme() {
        return TextUtils.equals(config.skinName, "black");
    }

    public boolean isNightMode() {
        return config.nightMode;
    }

    public void saveAndApply() {
        config.normalize();
        SkinStorage.save(config);

        // Observers are notified even when the skin name did not change.
        notifyObservers();
    }

    public String getSkinName() {
        return config.skinName;
    }

    public boolean isSkinNameEmpty() {
        return TextUtils.isEmpty(config.skinName);
    }

    public void setMode(SkinTypes.Mode mode) {
        // Any mode other than BLACK maps to the default empty skin name.
        boolean nightMode = mode == SkinTypes.Mode.BLACK;
        String skinName = nightMode ? "black" : "";
        setSkinName(skinName);
    }

    private void setSkinName(String skinName) {
        // A repeated name returns early, so nothing is saved and no observer is notified.
        if (TextUtils.equals(skinName, config.skinName)) {
            return;
        }
        config.skinName = skinName;
        SkinStorage.save(config);
        notifyObservers();
    }

    public void setNightMode(boolean nightMode) {
        config.nightMode = nightMode;
        SkinStorage.save(config);

        // May switch the skin immediately. Turning night mode off leaves the current skin in
        // place.
        resolveTheme();
    }

}
