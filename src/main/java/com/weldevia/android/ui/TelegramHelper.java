package com.weldevia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.weldevia.android.ui.dialog.TelegramSelectDialog;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;

/**
 * 打开 Telegram 交流群：分身内与系统内都装有 Telegram 时让用户选择
 */
public class TelegramHelper {

    public static final String TELEGRAM_PACKAGE = "org.telegram.messenger";

    private static final String GROUP_URL = "https://t.me/weldevia";

    /**
     * @param from 入口：from_faq、from_sidebar、from_feedback
     */
    public void onTelegramClick(Activity activity, String from) {
        StatisticsSender.getInstance().sendStatisticsWithEx1("contact_us", "telegram_click", from, false);
        boolean inVirtual = VappHelper.getInstance().isInstalledInVirtual(TELEGRAM_PACKAGE);
        boolean inSystem = PackageChecker.isInstalled(TELEGRAM_PACKAGE);
        if (inVirtual && inSystem) {
            new TelegramSelectDialog(activity).show();
        } else if (inVirtual) {
            launchTelegramVirtual();
        } else if (inSystem) {
            launchTelegramSystem();
        } else {
            // 都没有安装时用浏览器打开群链接
            StatisticsSender.getInstance().sendStatisticsWithEx1("contact_us", "telegram_not_install", from, false);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GROUP_URL)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Intent buildGroupIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GROUP_URL));
        intent.setPackage(TELEGRAM_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 在分身内的 Telegram 打开交流群
     */
    public static void launchTelegramVirtual() {
        try {
            ActivityManagerProxy.getInstance().startActivity(buildGroupIntent(), 0);
            StatisticsSender.getInstance().sendStatisticsWithEx1("contact_us", "telegram_jump_success", "virtual", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在系统的 Telegram 打开交流群
     */
    public static void launchTelegramSystem() {
        try {
            AppContext.getContext().startActivity(buildGroupIntent());
            StatisticsSender.getInstance().sendStatisticsWithEx1("contact_us", "telegram_jump_success", "system", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
