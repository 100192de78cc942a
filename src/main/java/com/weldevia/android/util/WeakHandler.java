package com.weldevia.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its target only through a weak reference, so that a pending message
 * does not keep the target from being collected.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> ref;

    public WeakHandler(T referent) {
        this.ref = new WeakReference<>(referent);
    }
    public WeakHandler(T referent , Looper looper) {
        super(looper);
        this.ref = new WeakReference<>(referent);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (ref.get() != null) {
            onMessage(ref.get(), msg);
        }
    }

    protected abstract void onMessage(T referent, Message msg);
}
