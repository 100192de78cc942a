// Stand-in for the app-virtualisation engine, not a rebuild: what the engine hands back for a started
// guest process.
package com.weldevia.virtual.remote;

import android.os.IBinder;

public class ClientConfig {
    public IBinder binder;
}
