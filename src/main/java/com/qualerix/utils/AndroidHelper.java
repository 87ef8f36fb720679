package com.qualerix.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Application helpers.
 */
public class AndroidHelper {

	/**
	 * The installed version as "v" + versionName, or null when it cannot be read.
	 */
	public static String getApplicationVersionString(Activity activity) {
		try {
			return "v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
