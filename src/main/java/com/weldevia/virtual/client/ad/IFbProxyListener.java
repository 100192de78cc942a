/*
 * Defines a Binder callback contract for ad events that can cross process boundaries, with a Stub
 * that receives transactions and a Proxy that sends them. A caller turns an IBinder into this
 * interface with Stub.asInterface. For a binder in the same process it gets the Stub object
 * itself; otherwise it gets a Proxy. Most Proxy methods write their arguments into a Parcel after
 * the interface token and transact with a numeric code. Stub.onTransact checks the token, reads
 * the arguments back in the same order, and dispatches to the callback a subclass implements. Both
 * ends depend on the shared descriptor string and TRANSACTION_ constants matching.
 */
package com.weldevia.virtual.client.ad;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Each callback takes displayAdsId plus a second string. Every method declares RemoteException
 * because a call may go through a Binder transaction, which fails if the remote process is gone.
 */
public interface IFbProxyListener extends IInterface
{
    void onAdLoaded(String displayAdsId, String s) throws android.os.RemoteException;

    /**
     * This is the only callback with extra arguments. The error code and message come after the
     * two strings, so Proxy writes them and Stub reads them in exactly that order.
     */
    void onError(String displayAdsId, String s, int errorCode, String errorMessage) throws android.os.RemoteException;

    void onAdClicked(
            String displayAdsId, String s
    ) throws android.os.RemoteException;

    void onLoggingImpression(
            String displayAdsId, String s
    ) throws android.os.RemoteException;

    void onInterstitialDisplayed(
            String displayAdsId, String s
    ) throws android.os.RemoteException;

    void onInterstitialDismissed(
            String displayAdsId, String s
    ) throws android.os.RemoteException;

    void onStartLoad(String displayAdsId, String s) throws android.os.RemoteException;

    void onShowFailed(String displayAdsId, String s) throws android.os.RemoteException;


    /**
     * This is the receiving side: a subclass implements the callbacks, and this class unpacks
     * incoming transactions into calls on them.
     */
    static abstract class Stub extends android.os.Binder implements IFbProxyListener
    {
        /**
         * Proxy writes this string as the interface token, enforceInterface checks it, and
         * attachInterface registers it. Both ends must use the identical string or the transaction
         * is rejected.
         */
        private static final String DESCRIPTOR = "com.weldevia.virtual.client.ad.IFbProxyListener";
        /**
         * Codes 1 to 8 pick which callback a transaction targets. Proxy sends these constants and
         * onTransact switches on them, so a remote peer must be built with the same numbering.
         */
        static final int TRANSACTION_onAdLoaded = 2;
        static final int TRANSACTION_onAdClicked = 3;
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onInterstitialDisplayed = 5;
        static final int TRANSACTION_onLoggingImpression = 4;
        static final int TRANSACTION_onInterstitialDismissed = 6;
        static final int TRANSACTION_onStartLoad = 7;
        static final int TRANSACTION_onShowFailed = 8;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it
         * when the binder lives in the same process.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a null binder this returns null. For an in-process binder it returns the object
         * itself, so calls skip marshalling entirely. For any other binder it returns a new Proxy.
         */
        public static IFbProxyListener asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            } else
            {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                if (iface != null && iface instanceof IFbProxyListener)
                {
                    return (IFbProxyListener) iface;
                } else
                {
                    // A fresh Proxy is made on every call, but it holds only the IBinder, so
                    // several proxies for one binder behave identically.
                    return new Proxy(obj);
                }
            }
        }

        /**
         * Each handled case does the same four steps: verify the token, read the arguments in the
         * order Proxy wrote them, invoke the callback, and write an empty success reply.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException
        {
            switch (code)
            {
                default:
                    // Codes not belonging to this interface fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);

                // This answers the framework's descriptor query with the interface name and does
                // not check a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onError: // '\001'
                    // enforceInterface throws if the token at the head of the parcel is not
                    // DESCRIPTOR, so a mismatched caller never reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    String str = data.readString();
                    String str1 = data.readString();
                    // Java evaluates arguments left to right, so readInt and the last readString
                    // run after the two strings. That gives the read order string, string, int,
                    // string, matching Proxy.onError's write order.
                    onError(str, str1, data.readInt(), data.readString());
                    // This marks success in the reply, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onAdLoaded: // '\002'
                    data.enforceInterface(DESCRIPTOR);
                    String s = data.readString();
                    String s1 = data.readString();
                    onAdLoaded(s, s1);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onAdClicked: // '\003'
                    data.enforceInterface(DESCRIPTOR);
                    String s2 = data.readString();
                    String s3 = data.readString();
                    onAdClicked(s2, s3);
                    reply.writeNoException();
                    return true;

                // The remaining cases each read exactly two strings, the same shape as
                // onAdClicked; only the dispatched callback differs.
                case TRANSACTION_onLoggingImpression:
                    data.enforceInterface(DESCRIPTOR);
                    String s4 = data.readString();
                    String s5 = data.readString();
                    onLoggingImpression(s4, s5);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onInterstitialDisplayed:
                    data.enforceInterface(DESCRIPTOR);
                    String s6 = data.readString();
                    String s7 = data.readString();
                    onInterstitialDisplayed(s6, s7);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onInterstitialDismissed:
                    data.enforceInterface(DESCRIPTOR);
                    String s8 = data.readString();
                    String s9 = data.readString();
                    onInterstitialDismissed(s8, s9);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onStartLoad:
                    data.enforceInterface(DESCRIPTOR);
                    String s10 = data.readString();
                    String s11 = data.readString();
                    onStartLoad(s10, s11);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onShowFailed:
                    data.enforceInterface(DESCRIPTOR);
                    String s12 = data.readString();
                    String s13 = data.readString();
                    onShowFailed(s12, s13);
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * On the receiving side, the binder is this object itself.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * This is the sending side, used for a binder in another process. Its only state is the
         * remote binder.
         */
        private static class Proxy implements IFbProxyListener
        {

            /**
             * Every transaction goes to this binder, and asBinder hands it back so the proxy can
             * be passed on.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * This returns the same descriptor that the transactions carry as their token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onAdLoaded(String displayAdsId, String s) throws android.os.RemoteException {

            }

            /**
             * This writes the two strings, then the error code, then the message, which is exactly
             * the order the TRANSACTION_onError case reads them.
             */
            public void onError(String displayAdsId, String s, int errorCode, String errorMessage) throws RemoteException   {
                // Both parcels come from the framework pool. The finally block returns them even
                // if transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayAdsId);
                    data.writeString(s);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // Flag 0 makes this a two-way call: the thread blocks until the remote
                    // onTransact finishes and fills the reply.
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    // If the remote side recorded an exception in the reply, this rethrows it. A
                    // reply written with writeNoException passes without throwing.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAdClicked(
                    String displayAdsId, String s
            ) throws android.os.RemoteException
            {

                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayAdsId);
                    data.writeString(s);
                    // This code selects the onAdClicked case in the remote onTransact, where the
                    // two strings are read back in the order written above.
                    mRemote.transact(Stub.TRANSACTION_onAdClicked, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLoggingImpression(
                    String displayAdsId, String s
            ) throws android.os.RemoteException
            {

                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayAdsId);
                    data.writeString(s);
                    // The layout is the same two-string one as onAdClicked; only the code differs,
                    // and a wrong constant here would run a different remote callback.
                    mRemote.transact(Stub.TRANSACTION_onLoggingImpression, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInterstitialDisplayed(
                    String displayAdsId, String s
            ) throws android.os.RemoteException
            {

                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayAdsId);
                    data.writeString(s);
                    // This is a blocking two-way call like the others, so the caller waits for the
                    // remote onInterstitialDisplayed to return.
                    mRemote.transact(Stub.TRANSACTION_onInterstitialDisplayed, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onInterstitialDismissed(
                    String displayAdsId, String s
            ) throws android.os.RemoteException
            {

                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayAdsId);
                    data.writeString(s);
                    // The reply parcel is read only for an exception; no return value is carried
                    // back.
                    mRemote.transact(Stub.TRANSACTION_onInterstitialDismissed, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStartLoad(String displayAdsId, String s) throws android.os.RemoteException {

                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayAdsId);
                    data.writeString(s);
                    // A slow remote onStartLoad delays this caller, because the transaction is
                    // synchronous.
                    mRemote.transact(Stub.TRANSACTION_onStartLoad, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onShowFailed(String displayAdsId, String s) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayAdsId);
                    data.writeString(s);
                    // Code 8 is the last one, and it must stay in step with the
                    // TRANSACTION_onShowFailed case in onTransact.
                    mRemote.transact(Stub.TRANSACTION_onShowFailed, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
