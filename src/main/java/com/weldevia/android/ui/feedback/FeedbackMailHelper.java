/*
 * Finds installed apps that can compose mail and sends feedback to a fixed address through the app
 * the user picks. A device summary string is built once, when the class is first used, and
 * appended to every message body. queryMailApps fills the singleton's list, which getMailApps
 * returns and the dialog pages through; until queryMailApps runs, that list is empty.
 * sendFeedbackEmail then targets the chosen activity directly and, when log upload is on, attaches
 * two log files through a FileProvider.
 */
package com.weldevia.android.ui.feedback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.util.CPUHelper;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.MemoryUtils;
import com.weldevia.android.util.StorageUtils;
import com.weldevia.android.util.keylog.AppInstallLogger;
import com.weldevia.android.util.keylog.LogFilePaths;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.versionlink.VersionLinkStoreImpl;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.SizeUtils;
import com.weldevia.framework.utils.TextHelper;
import com.weldevia.framework.utils.PackageChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FeedbackMailHelper {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile FeedbackMailHelper instance;
    private ArrayList<MailAppInfo> mailApps;
    private ArrayList<String> mailPackages;
    /**
     * Built once in the static block, so values that change later, such as the language or the
     * update link, keep the values they had at load time.
     */
    private static String deviceInfo;
    private static final String feedbackEmail = "feedback@support.example";
    private static final String fallbackEmail = "team@mailbox.example";

    static {
        // Runs once on first use of the class. It calls AppContext.getContext() for the screen
        // size and the app name, so that context must already be available. The leading blank
        // lines and the divider leave room for the user's own text above the details.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\n\n\n\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
        stringBuffer.append("For fixing problem, please keep info below:\n");
        stringBuffer.append(String.format(Locale.ENGLISH, "Brand: %s\n", Build.BRAND));
        stringBuffer.append(String.format(Locale.ENGLISH, "Model: %s\n", Build.MODEL));
        stringBuffer.append(String.format(Locale.ENGLISH, "Mid: %s\r\n", DeviceInfo.getUid()));
        stringBuffer.append(String.format(Locale.ENGLISH, "CPU: %s Cores %s\n", CPUHelper.getCpuCoreCount(), TextHelper.capitalize(CPUHelper.getCpuModel())));
        stringBuffer.append(String.format(Locale.ENGLISH, "RAM: %s\n", MemoryUtils.getRamSize()));
        stringBuffer.append(String.format(Locale.ENGLISH, "Storage: %s\n", SizeUtils.formatSize(StorageUtils.getRomSize())));
        stringBuffer.append(String.format(Locale.ENGLISH, "Resolution: %dx%d\n", LargeScreenHelper.getRealWidth(AppContext.getContext()), LargeScreenHelper.getRealHeight(AppContext.getContext())));
        stringBuffer.append(String.format(Locale.ENGLISH, "System Language: %s\n", com.weldevia.android.base.AppConfig.languageCode));
        stringBuffer.append(String.format(Locale.ENGLISH, "Country: %s\n", com.weldevia.android.base.AppConfig.countryCode));
        stringBuffer.append(String.format(Locale.ENGLISH, "Android Version: %s\n", Build.VERSION.RELEASE));
        if (DeviceInfo.isHuaweiHarmonyOs()) {
            stringBuffer.append(String.format(Locale.ENGLISH, "HarmonyOS Version: %s\n", DeviceInfo.getSystemVersion()));
        }
        stringBuffer.append(String.format(Locale.ENGLISH, "update_log: %s\r\n", VersionLinkStoreImpl.getInstance().getLinkString()));
        stringBuffer.append(String.format(Locale.ENGLISH, "Channel: %s\n", com.weldevia.android.base.AppConfig.appDirName));
        stringBuffer.append(String.format(Locale.ENGLISH, "Signature: %s\n", PackageChecker.getSignature()));
        stringBuffer.append(String.format(Locale.ENGLISH, "From %s %s(%s)", AppContext.getContext().getString(R.string.app_name),
                PackageChecker.getVersionName(), PackageChecker.getVersionCode()));
        deviceInfo = stringBuffer.toString();
    }

    private FeedbackMailHelper() {
        mailApps = new ArrayList<>();
        mailPackages = new ArrayList<>(5);
    }

    public static FeedbackMailHelper getInstance() {
        if (instance == null) {
            synchronized (FeedbackMailHelper.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {
                    instance = new FeedbackMailHelper();
                }
            }
        }
        return instance;
    }

    public List<MailAppInfo> queryMailApps() {
        // Clears the shared list in place rather than replacing it, so the reference that
        // getMailApps hands out stays the same object.
        mailApps.clear();

        mailPackages.add("com.google.android.gm");

        mailPackages.add("com.microsoft.office.outlook");

        mailPackages.add("com.samsung.android.email.provider");

        mailPackages.add("com.yahoo.mobile.client.android.mail");

        mailPackages.add("ru.mail.mailapp");

        PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SEND, null);
        emailIntent.setType("message/rfc822");
        // Asks the platform for every activity that accepts a send with the rfc822 mail type.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            boolean isWhitelisted = mailPackages.contains(ri.activityInfo.packageName);
            // An activity is kept if its package is in the list above or its package name ends in
            // "mail". Any other app that can share this type is dropped.
            if (!isWhitelisted && !ri.activityInfo.packageName.endsWith("mail")) {
                continue;
            }
            // For these two packages, only the activity whose class name ends in the given suffix
            // is kept. The package's other matching activities are skipped.
            if (TextUtils.equals(ri.activityInfo.packageName, "com.tencent.androidqqmail") && !ri.activityInfo.name.endsWith("LaunchComposeMail")) {
                continue;
            }
            if (TextUtils.equals(ri.activityInfo.packageName, "ru.mail.mailapp") && !ri.activityInfo.name.endsWith("SharingActivity")) {
                continue;
            }
            MailAppInfo info = new MailAppInfo();
            info.label = ri.loadLabel(pm).toString();
            info.icon = ri.loadIcon(pm);
            info.packageName = ri.activityInfo.packageName;
            info.activityName = ri.activityInfo.name;
            info.iconPadded = false;
            // Within this code, the sort below is the only reader of this flag.
            info.whitelisted = isWhitelisted;

            mailApps.add(info);
        }

        if (mailApps.size() > 2) {
            // Collections.sort is stable, so whitelisted apps move to the front and each group
            // keeps the resolver's order. For example, [A no, B yes, C no, D yes] becomes [B, D,
            // A, C]. With two or fewer entries, no reordering happens.
            Collections.sort(mailApps, new Comparator<MailAppInfo>() {
                @Override
                public int compare(MailAppInfo o1, MailAppInfo o2) {
                    if (o1.whitelisted == o2.whitelisted) {
                        return 0;
                    } else if (o1.whitelisted) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        }

        return mailApps;
    }

    public List<MailAppInfo> getMailApps() {
        return mailApps;
    }

    public void sendFeedbackEmail(MailAppInfo appInfo, String title) {
        // Returns silently if the chosen package is no longer installed, so nothing is logged or
        // sent.
        if (!PackageChecker.isInstalled(appInfo.packageName)) {
            return;
        }
        // Writes the install log first. That file is one of the attachments below when log upload
        // is on.
        AppInstallLogger.logLauncherAndInstalledApps();
        StatisticsSender.getInstance().sendStatisticsWithEx1("FEEDBACK", "feedback_by_email", appInfo.packageName, false);
        // SEND_MULTIPLE with a generic binary type lets the intent carry a list of attachment
        // URIs.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("application/octet-stream");
        if (AppConfig.isFeedbackEmail()) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
        } else {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{fallbackEmail});
        }
        // Targets the picked activity directly, so no chooser is shown.
        emailIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.activityName));
        emailIntent.setClassName(appInfo.packageName, appInfo.activityName);
        StringBuilder builder = new StringBuilder();
        builder.append(title);
        // The body is the caller's title followed by the device summary. The summary's leading
        // blank lines and divider separate the two.
        builder.append(deviceInfo);
        if (VipManager.getInstance().hasVipAccess()) {
            builder.append(" \r\rVIP");
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        // NEW_TASK is required because the activity is started from the application context and
        // not from an Activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (AppConfig.isLogUpload()) {
            List<File> fileList = new ArrayList<>();
            File file = new File(AppInstallLogger.getLogFilePath());
            fileList.add(file);

            //查询日志
            File logcatFile = new File(LogFilePaths.logcatFilePath());
            fileList.add(logcatFile);

            ArrayList<Uri> uriList = new ArrayList<>();
            for (File temp : fileList) {
                // Each File is mapped to a content URI under this provider authority. The path
                // must lie under a root the provider declares, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(AppContext.getContext(), "com.weldevia.android.fileprovider.share.img", temp);
                uriList.add(uri);
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }
        try {
            // Any failure to start, such as the target activity having gone, is printed and
            // otherwise ignored.
            WeldeViaApplication.getInstance().startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
