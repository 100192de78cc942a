package com.weldevia.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldevia.android.R;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.ui.adwall.AdWallFragment;
import com.weldevia.android.ui.adwall.AppSearchFragment;
import com.weldevia.android.ui.adwall.AppWallProvider;
import com.weldevia.android.ui.widget.placeholder.PlaceHolderManagerProvider;
import com.weldevia.android.ui.widget.placeholder.state.NetworkErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;

import java.util.List;

/**
 * The "add apps" screen: hosts the app wall with its Recommend and Add tabs. A search started from
 * the Add tab hands its checked apps to this activity, which clones them behind a busy overlay and
 * closes when the install is done.
 */
public class AppWallActivity extends BaseActivity
        implements AppSearchFragment.AppProvider, InstalledAppManager.AppListListener {

    /**
     * Busy overlay over the whole screen. The fragments remove it when their own loading ends.
     */
    public PlaceHolderManagerImpl placeholderView;

    /**
     * Set while apps chosen through setApps are being cloned, so only that install closes the
     * screen.
     */
    private boolean cloning = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppWallActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wall);
        // After a restore the fragment manager brings the wall back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, AdWallFragment.newInstance(), AdWallFragment.class.getName())
                    .commit();
        }
        placeholderView = new PlaceHolderManagerProvider.PlaceHolderProvider()
                .register(NetworkErrorPlaceholder.class)
                .build()
                .get(this);
        InstalledAppManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        InstalledAppManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public AppItemModel findApp(String packageName) {
        return AppWallProvider.getInstance(false).findApp(packageName);
    }

    /**
     * Like the Add tab's clone button: nothing checked closes the screen, otherwise the apps are
     * cloned and the screen closes once InstalledAppManager reports the install finished.
     */
    @Override
    public void setApps(List<AppItemModel> models) {
        if (models == null || models.isEmpty()) {
            finish();
            return;
        }
        placeholderView.show(NetworkErrorPlaceholder.class);
        cloning = true;
        InstalledAppManager.getInstance().installApps(models);
    }

    @Override
    public void onAppsChanged(List<AppItemModel> apps) {
    }

    @Override
    public void onLoadFinished() {
        if (cloning) {
            cloning = false;
            placeholderView.remove(NetworkErrorPlaceholder.class);
            finish();
        }
    }
}
