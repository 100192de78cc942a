package com.weldevia.virtual.client.core;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.weldevia.virtual.helper.singleton.VLog;
import com.weldevia.virtual.config.DebugFlags;

public class ProviderClient {
   private static final String TAG = ProviderClient.class.getSimpleName();
   private static final boolean debugLogging = DebugFlags.DEBUG;

   private Context context;
   private String authority;
   /**
    * This is set inside acquireClient and then reused by later calls. A null result is stored too,
    * so the next call attempts acquisition again.
    */
   private ContentProviderClient providerClient = null;
   /**
    * True selects acquireContentProviderClient, false selects
    * acquireUnstableContentProviderClient; only the three-argument constructor can set false.
    */
   private boolean stableProvider = true;

   /**
    * Once a client is cached, a new non-null authority is ignored. Setting null makes
    * acquireClient return null.
    */
   public void setAuthority(String authority) {
      this.authority = authority;
   }

   public ProviderClient(Context context, String authority) {
      if (context == null) {
         throw new IllegalArgumentException("context null");
      }
      this.context = context;
      this.authority = authority;
   }

   public ProviderClient(Context context, String authority, boolean stable) {
      if (context == null) {
         throw new IllegalArgumentException("context null");
      }
      this.context = context;
      this.authority = authority;
      this.stableProvider = stable;
   }

   /**
    * Authority starts null, so call returns null until setAuthority supplies one.
    */
   public ProviderClient(Context context) {
      if (context == null) {
         throw new IllegalArgumentException("context null");
      }
      this.context = context;
   }

   /**
    * Provider exceptions are logged only when debug logging is on, then rethrown as
    * AndroidRuntimeException. Callers therefore see an unchecked failure rather than a checked
    * one.
    */
   public Bundle call(String method, String arg, Bundle extras) {
      ContentProviderClient acquireClient = acquireClient();
      if (acquireClient != null) {
         try {
            return acquireClient.call(method, arg, extras);
         } catch (Exception e) {
            if (debugLogging) {
               VLog.error(TAG, "Provider call failure", e);
            }
            throw new AndroidRuntimeException(e);
         }
      }
      return null;
   }


   private ContentProviderClient acquireClient() {
      ContentProviderClient acquireUnstableContentProviderClient;
      // This check runs before taking the lock, so a null authority returns at once without
      // blocking.
      if (this.authority == null) {
         return null;
      }
      synchronized (this) {
         if (this.providerClient == null) {
            Uri parse = Uri.parse("content://" + this.authority);
            // retry drops by one after each failed attempt, and the loop continues while it stays
            // at or above zero. Values 5 down to 0 give up to six attempts with a 200 ms sleep
            // after each failure: about 1.2 s spent holding the lock.
            int retry = 5;
            do {
               if (this.stableProvider) {
                  acquireUnstableContentProviderClient = this.context.getContentResolver().acquireContentProviderClient(parse);
               } else {
                  acquireUnstableContentProviderClient = this.context.getContentResolver().acquireUnstableContentProviderClient(parse);
               }
               if (acquireUnstableContentProviderClient == null) {
                  if (debugLogging) {
                     VLog.error(TAG, "acquireContentProviderClient failed, retry = %s", Integer.valueOf(retry));
                  }
                  try {
                     // An interrupt during this pause is swallowed and the loop just tries again.
                     Thread.sleep(200);
                  } catch (Exception ex) {/* ignored */}
               }
            } while (acquireUnstableContentProviderClient == null && (retry = retry - 1) >= 0);
            this.providerClient = acquireUnstableContentProviderClient;
         }
      }
      return this.providerClient;
   }
}
