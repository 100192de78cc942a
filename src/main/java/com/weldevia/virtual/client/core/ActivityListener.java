/*
 * Callback receiving an Activity, with EMPTY as a no-op default that can be used instead of null.
 */
package com.weldevia.virtual.client.core;

import android.app.Activity;

public interface ActivityListener {

   ActivityListener EMPTY = new ActivityListener() {
      @Override
      public void onActivity(Activity activity) {
      }
   };

   void onActivity(Activity activity);
}
