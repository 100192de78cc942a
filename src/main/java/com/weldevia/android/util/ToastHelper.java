/*
 * Shows short toasts through one shared Toast, updating its text instead of creating a new one, so
 * a new message replaces the visible one. Both public methods run the display on the main thread,
 * posting through MainHandler from other threads, so the static toast is only touched there.
 */
package com.weldevia.android.util;

import android.widget.Toast;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.framework.utils.MainHandler;

/**
 * Toast 帮助类
 *
 */
public class ToastHelper {
    private static Toast toast;

    private static void displayToast(String msg) {
        // Without an application context nothing is shown, and the message is dropped.
        if (WeldeViaApplication.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(WeldeViaApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

    /**
     * Has the same body as displayToast, so showToast and showToastSafely differ only in which
     * private method they call.
     */
    private static void displayToastNow(String msg) {
        if (WeldeViaApplication.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(WeldeViaApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static void showToast(final String msg) {
        if (MainHandler.isMainThread()) {
            displayToastNow(msg);
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayToastNow(msg);
                }
            });
        }
    }

    public static void showToastSafely(final String msg) {
        if (MainHandler.isMainThread()) {
            displayToast(msg);
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayToast(msg);
                }
            });
        }
    }
}
