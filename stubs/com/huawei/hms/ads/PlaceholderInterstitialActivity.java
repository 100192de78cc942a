// Stand-in for the HMS Ads Kit (com.huawei.hms.ads; not served by any registry here): the screen of
// a placeholder interstitial ad. It reports opened when created, clicked on a tap and closed when
// it finishes (its "Close" label or Back). Needs a manifest <activity> entry.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PlaceholderInterstitialActivity extends Activity {
    private static final String EXTRA_TOKEN = "placeholder_ad_token";
    private static final String EXTRA_AD_ID = "placeholder_ad_id";
    private static final Map<Integer, Callbacks> PENDING = new HashMap<>();
    private static int nextToken;

    private int token;
    private Callbacks callbacks;

    interface Callbacks {
        void onShow();

        void onClick();

        void onClose();
    }

    static void start(Context context, String adId, Callbacks callbacks) {
        int token;
        synchronized (PENDING) {
            token = ++nextToken;
            PENDING.put(token, callbacks);
        }
        Intent intent = new Intent(context, PlaceholderInterstitialActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_AD_ID, adId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = getIntent().getIntExtra(EXTRA_TOKEN, 0);
        synchronized (PENDING) {
            callbacks = PENDING.get(token);
        }
        if (callbacks == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        TextView body = new TextView(this);
        body.setText("Ad " + getIntent().getStringExtra(EXTRA_AD_ID));
        body.setGravity(Gravity.CENTER);
        body.setBackgroundColor(Color.LTGRAY);
        body.setTextColor(Color.DKGRAY);
        body.setOnClickListener(v -> callbacks.onClick());
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(this);
        close.setText("Close");
        close.setTextColor(Color.BLACK);
        close.setPadding(32, 32, 32, 32);
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (savedInstanceState == null) {
            callbacks.onShow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callbacks != null && isFinishing()) {
            synchronized (PENDING) {
                PENDING.remove(token);
            }
            callbacks.onClose();
            callbacks = null;
        }
    }
}
