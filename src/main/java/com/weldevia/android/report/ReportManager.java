/*
 * Sends app statistics through the shared StatisticsSender: an open event carrying environment
 * flags and launch source, a timer-driven daily alive event, and resends of events that stored
 * preference flags mark as failed. Whether a day is due comes from a success timestamp that this
 * class only reads. reportAll starts the timer and then runs the resend check.
 */
package com.weldevia.android.report;

import android.content.Intent;

import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.hwpay.IapHelper;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.TextLengthChecker;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.android.util.statistics.ReportBundler;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReportManager {

	/**
	 * Declared volatile so the double-checked lock in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private volatile static ReportManager instance;

	private ReportManager() {

	}
	
	// encodes three flags as a three-digit binary string, e.g. "101"
	private String buildEnvironmentCode() {
		int status = 0;
		if (AppConfig.isPartner(false)) {
			status += 1;
		}
		if (AccountManager2.getInstance().isUserLoggedIn()) {
			status += 2;
		}
		if (IapHelper.getInstance().hasValidSubscription()) {
			status += 4;
		}
		String statusCode = "000";
		try {
			// Bit 1 is partner, 2 is logged in and 4 is a valid subscription; status 2 becomes
			// binary "10", is read back as decimal 10 and is padded to "010".
			statusCode = String.format(Locale.US, "%03d", Integer.valueOf(Integer.toBinaryString(status)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusCode;
	}

	private boolean shouldReportDaily() {
		// Defaults to 0, the epoch instant, when no success time was ever stored.
		final long lastSuccTimestamp = PrefStore.getLong("sp_report_daily_notify_succ_timestamp", 0L);
		
		boolean doReport = false;
		Calendar now = Calendar.getInstance();
		Calendar lastNotify = Calendar.getInstance();
		lastNotify.setTimeInMillis(lastSuccTimestamp);
		int todayOfYear = now.get(Calendar.DAY_OF_YEAR);
		int lastTimeOfYear = lastNotify.get(Calendar.DAY_OF_YEAR);
		// Only the day-of-year fields are compared, so day 45 now against day 44 last time gives
		// true; the year plays no part.
		if (todayOfYear != lastTimeOfYear) {
			doReport = true;
		}
		
		return doReport;
	}
	
	public static ReportManager getInstance() {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager();
				}
			}
		}

		return instance;
	}

	public void startPeriodicReport() {
		ReportBundler.getInstance().addDate();
		// Each call builds its own Timer, whose thread runs the task; the task fires every five
		// minutes but only reports while shouldReportDaily stays true.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (shouldReportDaily()) {
					String timeStr = DateUtils.format(new Date());
					StatisticsSender.getInstance().sendCheckedStatisticsWithEx1(
							"service_alive", "service", timeStr, true);
					ReportBundler.getInstance().addDateTime();
				}
			}
		}, 5000, 300000); // first run after 5s, then every 5min
	}

	/**
	 * Resends reports whose earlier delivery was recorded as failed.
	 */
	public void reportPendingFailures() {
		if (shouldReportDaily()) {
			final long failedTimestamp = PrefStore.getLong(
					"sp_report_daily_notify_failed_timestamp", 0L);
			// Zero means no failure time was stored, so nothing is resent; otherwise the stored
			// failure time, not the current time, is sent as the value.
			if (failedTimestamp != 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(failedTimestamp);
				String timeStr = DateUtils.format(calendar.getTime());
				StatisticsSender.getInstance().sendCheckedStatisticsWithEx1(
						"service_alive", "service", timeStr, true);
			}
		}
		// These flags default to true, so a missing key counts as delivered and only an explicit
		// false triggers a resend.
		boolean appUpdateSuccess = PrefStore.getBoolean("sp_cache_report_prefix_app_update", true);
		if (!appUpdateSuccess) {
			StatisticsSender.getInstance().sendStatistics("app_env", "app_update", true);
		}
		boolean appInstallSuccess = PrefStore.getBoolean("sp_cache_report_prefix_app_new_install", true);
		if (!appInstallSuccess) {
			StatisticsSender.getInstance().sendStatistics("app_env", "app_new_install", true);
		}
		boolean appOpenSuccess = PrefStore.getBoolean("sp_cache_report_prefix_app_open", true);
		if (!appOpenSuccess) {
			StatisticsSender.getInstance().sendStatistics("app_env", "app_open", true);
		}
	}

	public void reportAll() {
		startPeriodicReport();
		reportPendingFailures();
	}

	public void onAppOpen(final Intent intent) {
		ReportBundler.getInstance().addBase();
		// The app_open event goes to a background thread and then back to the main thread, so the
		// OS and app_open_ex events below are sent without waiting for it.
		MainHandler.runInBackground(new Runnable() {

			@Override
			public void run() {
				MainHandler.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						StatisticsSender.getInstance().sendStatisticsWithExpands(
								"app_env",
								"app_open",
								new String[] { 
										String.valueOf(TextLengthChecker.getLength()),
										buildEnvironmentCode(),
								}, true);
					}
				});
			}
		});
		StatisticsSender.getInstance().sendStatisticsWithEx1("OS", DeviceInfo.getOsType(),
				DeviceInfo.getSystemVersion(), false);
		String mainFrom = null;
		if (intent != null) {
			mainFrom = intent.getStringExtra("main_from");
		}
		// default source when the intent names none
		if (mainFrom == null) {
			mainFrom = "main_from_launcher";
		}
		StatisticsSender.getInstance().sendStatisticsWithEx1("app_env", "app_open_ex",
				mainFrom, true);
	}

}
