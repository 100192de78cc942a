// Stand-in for the app-virtualisation engine's ad-proxy interface (an AIDL binder), not a rebuild:
// the interface and the Stub's asInterface only; the stand-in runs no ad-proxy process.
package com.weldevia.virtual.client.ad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAdProxyManager extends IInterface {

    boolean init(IInterface interCallback, IInterface rewardCallback) throws RemoteException;

    boolean preLoad(String type, String appId, String softId) throws RemoteException;

    boolean show(String type, String appId, String softId, boolean b) throws RemoteException;

    boolean isInsertEnable(String type, String appId, String softId) throws RemoteException;

    abstract class Stub extends Binder implements IAdProxyManager {
        private static final String DESCRIPTOR = "com.weldevia.virtual.client.ad.IAdProxyManager";

        public static IAdProxyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAdProxyManager ? (IAdProxyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
