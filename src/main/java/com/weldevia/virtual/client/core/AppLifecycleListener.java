/*
 * Callback for application creation, application start and incoming Intent events. EMPTY
 * implements all three as no-ops, so holders can call it without null checks.
 */
package com.weldevia.virtual.client.core;

import android.app.Application;
import android.content.Intent;

public interface AppLifecycleListener {

   AppLifecycleListener EMPTY = new AppLifecycleListener() {
      @Override
      public void onAppCreate(Application application) {
      }

      @Override
      public void onAppStart(Application application) {
      }

      @Override
      public void onIntent(Intent intent) {
      }
   };

   void onAppCreate(Application application);

   void onAppStart(Application application);

   void onIntent(Intent intent);
}
