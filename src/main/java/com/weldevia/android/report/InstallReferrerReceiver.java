/*
 * Reads the install referrer string from a broadcast and reports it in full, then parses out its
 * utm_source value and reports that as the channel; a missing intent, referrer or source ends the
 * flow at that step.
 */
package com.weldevia.android.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.weldevia.android.util.statistics.StatisticsSender;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		String referrer = intent.getStringExtra("referrer");
		if (TextUtils.isEmpty(referrer)) {
			return;
		}

		StatisticsSender.getInstance().sendStatisticsWithEx1(
				"install_referrer", "new_install_referrer", referrer, false);
		
		// Prefixing "?" lets Uri parse the raw referrer as a query string, so
		// "utm_source=abc&utm_medium=x" gives channel "abc".
		Uri uri = Uri.parse("?" + referrer);
		String channel = uri.getQueryParameter("utm_source");
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		StatisticsSender.getInstance().sendStatisticsWithEx1(
				"install_referrer", "new_install_channel", channel, true);
	}
}
