/*
 * Reacts to app resume and finish broadcasts by requesting insert ads through InsertAdManager. On
 * RESUME_ACTIVITY it shows a vapp or shortcut insert when the resumed package matches
 * InsertAdManager.currentAdPosition, then clears that field. On FINISH_ACTIVITY it posts a delayed
 * check: with currentAdIndex 1 it shows a resume insert after 300 ms; otherwise after 500 ms it
 * shows a shortcut insert only if the top task's activity looks like a launcher. Both delayed
 * paths share triggerEnabled to debounce repeated finishes.
 */
package com.weldevia.android.data.ads;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.server.bit64.V32BitPluginHelper;

import java.util.List;

public class VappStateReceiver extends BroadcastReceiver {
    /**
     * Debounce flag shared by both FINISH_ACTIVITY paths; cleared when an ad is requested and
     * restored 5000 ms later, so finishes within that window trigger nothing.
     */
    private boolean triggerEnabled = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.log("AdMgr", "onReceive intent " + intent + " process: " + android.os.Process.myPid() + " mLaunchVappFrom " +  InsertAdManager.getInstance().currentAdIndex);
        if (intent.getAction().equals("com.weldevia.android.app.RESUME_ACTIVITY")) {
            String name = intent.getStringExtra("resume_activity_pkg_name");
            // Only a resume of the package recorded in currentAdPosition triggers an ad; which
            // scene is chosen depends on currentAdIndex.
            if (name != null && name.equals(InsertAdManager.getInstance().currentAdPosition)) {
                if (InsertAdManager.getInstance().currentAdIndex == 1) {
                            InsertAdManager.getInstance().showInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.vappInsert);
                } else {
                            InsertAdManager.getInstance().showInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.shortcutInsert);
                }
             }
             // Cleared on every resume broadcast, matched or not, so a pending position is
             // consumed by the first resume that arrives.
             InsertAdManager.getInstance().currentAdPosition = null;
         } else if(intent.getAction().equals("com.weldevia.android.app.FINISH_ACTIVITY")) {
            // Read into a final local so the delayed Runnable can use it after onReceive returns.
            final Boolean is32BitPlugin = intent.getBooleanExtra("key_is32BitPlugin", false);
            if (InsertAdManager.getInstance().currentAdIndex == 1) {
                MainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Also honours the InsertAdManager.enabled switch, which the launcher path
                        // below does not check.
                        if (!InsertAdManager.enabled || !triggerEnabled) {
                            return;
                        }
                        triggerEnabled = false;
                        InsertAdManager.getInstance().showInsertAd(WeldeViaApplication.getAppContext(), AdConstants.AdSceneIds.resumeInsert);
                        MainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                triggerEnabled = true;
                            }
                        }, 5000);
                    }
                }, 300);
            } else {
                MainHandler.postDelayed(new Runnable() {
                    public void run() {
                        List<ActivityManager.RunningTaskInfo> runningTaskInfoList;
                        // 32-bit plugin processes get their task list from V32BitPluginHelper
                        // instead of ActivityManager.
                        if(is32BitPlugin) {
                            runningTaskInfoList = V32BitPluginHelper.getRunningTasks(1);
                        } else {
                            ActivityManager activityManager = (ActivityManager) WeldeViaApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                            if(activityManager == null) {
                                return;
                            }
                            runningTaskInfoList = activityManager.getRunningTasks(1);
                        }
                        // Looks at the single top task; its activity class name, lowercased, must
                        // contain "launcher", meaning the user went back to a home screen rather
                        // than to another app.
                        if (runningTaskInfoList != null && runningTaskInfoList.size() > 0 && runningTaskInfoList.get(0).topActivity.getClassName().toLowerCase().contains("launcher")) {
                            if (!triggerEnabled) {
                                return;
                            }
                            triggerEnabled = false;
                            InsertAdManager.getInstance().showInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.shortcutInsert);
                            MainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    triggerEnabled = true;
                                }
                            }, 5000);
                        }
                    }
                }, 500);
            }
        }
    }
}
