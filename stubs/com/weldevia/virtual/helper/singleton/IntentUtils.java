// Stand-in for the app-virtualisation engine, not a rebuild: intent helpers.
package com.weldevia.virtual.helper.singleton;

import android.content.Intent;

public class IntentUtils {

    /**
     * The package the intent is bound to: its component's, else its package.
     */
    public static String getTargetPackage(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        return intent.getPackage();
    }
}
