package com.onesignal.g3.d;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class a {

	/**
	 * Returns true if a broadcast receiver exists for the given intent.
	 */
	public static boolean a(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		// Flags of 0 add no match options; a null or empty result counts as no receiver.
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
		return receivers != null && receivers.size() > 0;
	}

}
