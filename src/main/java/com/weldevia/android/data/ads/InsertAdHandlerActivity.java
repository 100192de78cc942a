/*
 * Short-lived activity that shows one insert ad on top of whatever is running. launch starts it
 * from the application context with scene, posId and source extras; onResume looks up the ad
 * manager for the source through InsertAdManager, creates an INSERT ad and shows it with this
 * activity as host. It finishes as soon as it is paused, when extras or the manager are missing,
 * when show returns false, or 2000 ms after a successful show.
 */
package com.weldevia.android.data.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.data.ads.base.BaseAdManager;

public class InsertAdHandlerActivity extends Activity {
    public static final String KEY_INSERT_SCENE = "key_insert_scene";
    public static final String KEY_INSERT_SOURCE = "key_insert_source";
    public static final String KEY_INSERT_POSID = "key_insert_posid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any pause, including the ad's own screen covering it, ends this activity so it never
        // lingers in the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a resumed instance retries the show with the same intent.
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String scene = intent.getStringExtra(KEY_INSERT_SCENE);
        String posId = intent.getStringExtra(KEY_INSERT_POSID);
        String source = intent.getStringExtra(KEY_INSERT_SOURCE);
        if (TextUtils.isEmpty(scene) ||
                TextUtils.isEmpty(posId) || TextUtils.isEmpty(source)) {
            finish();
            return;
        }

        // The source string selects which BaseAdManager handles the ad; an unknown source ends the
        // activity.
        BaseAdManager adManager = InsertAdManager.getInstance().getAdSource(source);
        if (adManager == null) {
            finish();
            return;
        }
        if (adManager.createAd(posId, AdConstants.AdFormat.INSERT, scene).show(this)) {
            finishAfterDelay();
        } else {
            finish();
        }
    }

    private void finishAfterDelay() {
        // Handler() binds to the calling thread's looper, here the main thread since this runs
        // from onResume.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InsertAdHandlerActivity.this.finish();
            }
        }, 2000);
    }

    public static void launch(String source, String posId, String scene) {
        Intent intent = new Intent(WeldeViaApplication.getAppContext(), InsertAdHandlerActivity.class);
        intent.putExtra(KEY_INSERT_SCENE, scene);
        intent.putExtra(KEY_INSERT_POSID, posId);
        intent.putExtra(KEY_INSERT_SOURCE, source);
        // NEW_TASK is required because the application context used to start it is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WeldeViaApplication.getAppContext().startActivity(intent);
    }
}
