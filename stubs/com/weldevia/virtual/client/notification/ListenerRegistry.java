// Stand-in for the app-virtualisation engine, not a rebuild: the guest notification listeners and the
// last ranking snapshot.
package com.weldevia.virtual.client.notification;

import android.os.IBinder;
import android.service.notification.NotificationRankingUpdate;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();
    private final List<IBinder> listeners = new ArrayList<>();
    private NotificationRankingUpdate rankingUpdate;

    public static ListenerRegistry getInstance() {
        return instance;
    }

    public synchronized void setRankingUpdate(NotificationRankingUpdate update) {
        this.rankingUpdate = update;
    }

    public synchronized List<IBinder> getListeners() {
        return new ArrayList<>(listeners);
    }
}
