// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk; not served by any registry here):
// the screen of a placeholder full-screen video ad. It reports shown when created, clicked on a tap
// and closed when it finishes (its "Close" label or Back). Needs a manifest <activity> entry.
package com.bytedance.sdk.openadsdk;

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

public class PlaceholderFullScreenVideoActivity extends Activity {
    private static final String EXTRA_TOKEN = "placeholder_ad_token";
    private static final String EXTRA_CODE_ID = "placeholder_ad_code_id";
    private static final Map<Integer, Callbacks> PENDING = new HashMap<>();
    private static int nextToken;

    private int token;
    private Callbacks callbacks;

    interface Callbacks {
        void onShow();

        void onClick();

        void onClose();
    }

    static void start(Context context, String codeId, Callbacks callbacks) {
        int token;
        synchronized (PENDING) {
            token = ++nextToken;
            PENDING.put(token, callbacks);
        }
        Intent intent = new Intent(context, PlaceholderFullScreenVideoActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_CODE_ID, codeId);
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
        TextView body = PlaceholderAds.placeholderView(this, "Ad " + getIntent().getStringExtra(EXTRA_CODE_ID));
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
