// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK: holds the
// subscription screen to open.
package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.content.Intent;

public class StartIapActivityResult {

    private final Intent intent;

    public StartIapActivityResult(Intent intent) {
        this.intent = intent;
    }

    public void startActivity(Activity activity) {
        activity.startActivity(intent);
    }
}
