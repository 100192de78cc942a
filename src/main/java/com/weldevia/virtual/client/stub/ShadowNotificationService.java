/*
 * Relays notification-listener callbacks from one bound Service to a set of client listener
 * binders. onCreate builds a NotificationListenerRelay and keeps it in listenerStub, and onBind
 * hands its binder to whoever binds, or null if construction threw. Inside the relay,
 * onListenerConnected stores the ranking update in the ListenerRegistry singleton instead of
 * forwarding it. Every other callback reads the registry's current IBinder list, converts each
 * entry with asInterface and calls the same method with unchanged arguments, each inside its own
 * try block so one failing client does not stop delivery to the rest. Android runs onCreate before
 * onBind, which is what lets onBind find the relay.
 */
package com.weldevia.virtual.client.stub;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.service.notification.INotificationListener;
import android.service.notification.IStatusBarNotificationHolder;
import android.service.notification.NotificationRankingUpdate;
import android.service.notification.NotificationStats;

import com.weldevia.virtual.client.notification.ListenerRegistry;
import com.weldevia.virtual.config.DebugFlags;
import com.weldevia.virtual.helper.singleton.VLog;

import java.util.List;

/**
 * The service itself holds only the relay; the listener binders and the stored ranking update are
 * kept in ListenerRegistry, reached through getInstance() on every callback rather than cached
 * here.
 */
public class ShadowNotificationService extends Service {
    private static final String logTag = ShadowNotificationService.class.getSimpleName();
    /**
     * Read once when the class is initialised; when it is false, every log call in this file is
     * skipped, including the warnings for failed deliveries and the error for a relay that could
     * not be built.
     */
    private static final boolean debugEnabled = DebugFlags.DEBUG;

    /**
     * Assigned once in onCreate and read only by onBind; it stays null when relay construction
     * throws, and then every bind receives a null binder.
     */
    private INotificationListener listenerStub;

    @Override
    public IBinder onBind(Intent intent) {
        if (debugEnabled) {
            VLog.debug(logTag, "onBind()");
        }
        if (listenerStub != null) {
            return listenerStub.asBinder();
        }
        return null;
    }

    @Override
    public void onCreate() {
        // The base Service setup runs first, before anything in the try block that could throw.
        super.onCreate();
        // Catching Throwable rather than Exception also covers Errors raised while the Stub class
        // is loaded or its constructor runs, so onCreate itself always returns normally.
        try {
            if (debugEnabled) {
                VLog.debug(logTag, "onCreate()");
            }
            listenerStub = new NotificationListenerRelay();
        } catch (Throwable e) {
            // Failures are swallowed silently unless DebugFlags.DEBUG is set; with the flag off,
            // the only sign is the null binder from onBind.
            if (debugEnabled) {
                VLog.error(logTag, "create INotificationListener Stub fail", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the base Service teardown runs; listenerStub and the registry's contents are left
        // untouched.
        super.onDestroy();
    }

    // Forwards each system listener callback to every registered client listener.
    protected class NotificationListenerRelay extends INotificationListener.Stub {

        /**
         * The connection event is not forwarded to clients; the ranking snapshot is stored through
         * setRankingUpdate, and any exception, including one from getInstance, is caught so this
         * callback returns normally.
         */
        @Override
        public void onListenerConnected(NotificationRankingUpdate update) throws RemoteException {
            if (debugEnabled) {
                VLog.verbose(logTag, "onListenerConnected ShadowNotificationService " + update);
            }
            try {
                ListenerRegistry.getInstance().setRankingUpdate(update);
            } catch (Exception e) {
                if (debugEnabled) {
                    VLog.warn(logTag, "onListenerConnected Error", e);
                }
            }
        }

        @Override
        public void onNotificationPosted(IStatusBarNotificationHolder sbnHolder, NotificationRankingUpdate ranking) throws RemoteException {
            // The list is fetched fresh on each callback, so a binder added to the registry after
            // one event receives the next one; with an empty list the method returns without doing
            // anything. This call sits outside the try block, so an exception from the registry
            // leaves the method instead of being logged.
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    // asInterface returns the local object when the binder lives in this process
                    // and a proxy otherwise; for a null entry it returns null, which the check
                    // below skips.
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationPosted(sbnHolder, ranking);
                    }
                } catch (Exception e) {
                    // Catching Exception covers RemoteException, including DeadObjectException
                    // from a client whose process has gone. For listeners A, B and C where B has
                    // died, A and C still receive the event, and one warning for B is logged when
                    // debugging is on.
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationPosted: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * This is the two-argument removal form; the later overloads that add a reason, or stats
         * and a reason, each forward to the overload of the same shape, so a client sees exactly
         * the arguments the relay received.
         */
        @Override
        public void onNotificationRemoved(IStatusBarNotificationHolder sbnHolder, NotificationRankingUpdate ranking) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationRemoved(sbnHolder, ranking);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationRemoved: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * The hints integer is passed through unchanged; no value is filtered or combined across
         * listeners.
         */
        @Override
        public void onListenerHintsChanged(int hints) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onListenerHintsChanged(hints);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onListenerHintsChanged: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * The filter value is forwarded as received, with the same per-listener isolation as the
         * other callbacks.
         */
        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onInterruptionFilterChanged(interruptionFilter);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onInterruptionFilterChanged: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * This is the one-argument enqueue form; the three-argument form further down also passes
         * importance and the user flag.
         */
        @Override
        public void onNotificationEnqueued(IStatusBarNotificationHolder notification) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationEnqueued(notification);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationEnqueued: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * The key, timestamp and visibility flag go to every listener unchanged.
         */
        @Override
        public void onNotificationVisibilityChanged(String key, long time, boolean isVisible) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationVisibilityChanged(key, time, isVisible);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationEnqueued: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * Ranking updates are only forwarded; this method does not write to ListenerRegistry, and
         * within this file only onListenerConnected calls setRankingUpdate.
         */
        @Override
        public void onNotificationRankingUpdate(NotificationRankingUpdate update) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationRankingUpdate(update);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationRankingUpdate: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * Removal by key carries a reason code that is handed to each listener as received.
         */
        @Override
        public void onNotificationRemovedReason(String key, long time, int reason) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationRemovedReason(key, time, reason);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationRemovedReason: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * Package name, user handle, channel and the modificationType integer are all forwarded
         * without inspection.
         */
        @Override
        public void onNotificationChannelModification(String pkgName, UserHandle user, NotificationChannel channel, int modificationType) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationChannelModification(pkgName, user, channel, modificationType);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationChannelModification: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * Mirrors the channel callback above but carries a NotificationChannelGroup instead of a
         * single channel.
         */
        @Override
        public void onNotificationChannelGroupModification(String pkgName, UserHandle user, NotificationChannelGroup group, int modificationType) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationChannelGroupModification(pkgName, user, group, modificationType);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationChannelGroupModification: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * This three-argument overload forwards importance and the user flag alongside the holder;
         * it does not fall back to the one-argument form.
         */
        @Override
        public void onNotificationEnqueued(IStatusBarNotificationHolder notification, int importance, boolean user) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationEnqueued(notification, importance, user);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationEnqueued: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * The snooze criterion id string is forwarded as received, together with the notification
         * holder.
         */
        @Override
        public void onNotificationSnoozedUntilContext(IStatusBarNotificationHolder notification, String snoozeCriterionId) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationSnoozedUntilContext(notification, snoozeCriterionId);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationSnoozedUntilContext: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * This removal overload adds a reason code to the holder and ranking update and forwards
         * all three.
         */
        @Override
        public void onNotificationRemoved(IStatusBarNotificationHolder notification, NotificationRankingUpdate update, int reason) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationRemoved(notification, update, reason);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationRemoved: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * The widest removal overload; the NotificationStats object is passed through to each
         * listener along with the reason.
         */
        @Override
        public void onNotificationRemoved(IStatusBarNotificationHolder notification, NotificationRankingUpdate update, NotificationStats stats, int reason) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationRemoved(notification, update, stats, reason);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationRemoved: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * A click is identified by key and timestamp, and both are handed to each listener
         * unchanged.
         */
        @Override
        public void onNotificationClick(String key, long time) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationClick(key, time);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationClick: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }

        /**
         * actionIndex is forwarded as received, so each listener resolves which action was clicked
         * from the same key, time and index.
         */
        @Override
        public void onNotificationActionClick(String key, long time, int actionIndex) throws RemoteException {
            List<IBinder> listeners = ListenerRegistry.getInstance().getListeners();
            for (IBinder listenerBinder : listeners) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(listenerBinder);
                    if (listener != null) {
                        listener.onNotificationActionClick(key, time, actionIndex);
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        VLog.warn(logTag, "onNotificationActionClick: Error receiving StatusBarNotification", e);
                    }
                }
            }
        }
    }
}
