package com.aldadex.general.helper.chromeCustomTabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import com.aldadex.general.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds an installed browser that supports Chrome custom tabs.
 */
public class CustomTabsHelper {

	private static final String TAG = "CustomTabsHelper";

	private static String sPackageNameToUse;

	/**
	 * Returns the package of a browser that can show custom tabs, or null if none is installed.
	 * The default browser is preferred when it supports custom tabs; otherwise the first browser
	 * that does is used. The answer is cached for the life of the process.
	 */
	public static String getPackageNameToUse(Context context) {
		if (sPackageNameToUse != null) {
			return sPackageNameToUse;
		}

		PackageManager pm = context.getPackageManager();
		Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
		ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
		String defaultViewHandlerPackageName = null;
		if (defaultViewHandlerInfo != null) {
			defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
		}

		// Every browser that also offers the custom tabs service
		List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
		List<String> packagesSupportingCustomTabs = new ArrayList<String>();
		for (ResolveInfo info : resolvedActivityList) {
			Intent serviceIntent = new Intent();
			serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
			serviceIntent.setPackage(info.activityInfo.packageName);
			if (pm.resolveService(serviceIntent, 0) != null) {
				packagesSupportingCustomTabs.add(info.activityInfo.packageName);
			}
		}

		if (defaultViewHandlerPackageName != null && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
			sPackageNameToUse = defaultViewHandlerPackageName;
		} else if (!packagesSupportingCustomTabs.isEmpty()) {
			sPackageNameToUse = packagesSupportingCustomTabs.get(0);
		}
		LogHelper.debug(TAG, "getPackageNameToUse(): " + sPackageNameToUse);
		return sPackageNameToUse;
	}
}
