package com.brarelia.newsappcommon.utils;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.brarelia.newsappcommon.injection.D;

public class NBCResourceUtils {

	/**
	 * These statics capture the application instance when the class loads, so
	 * D.I() must already hold the application.
	 */
	private static PackageManager packageManager = D.I().getApplication().getPackageManager();
	private static Resources resources = D.I().getApplication()
			.getResources();
	private static String packageName = D.I().getApplication()
			.getPackageName();

	private static final String DEPTH_RESOURCE_SUFFIX = "_depth";

	public static boolean idExists(String resourceName) {
		int resId = resources.getIdentifier(resourceName, "id", packageName);
		// getIdentifier returns 0 when no such resource exists.
		if (resId != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * On devices with that system feature, the "_depth" layout variant is preferred and the plain
	 * name is the fallback. Returns 0 if neither exists.
	 */
	public static int getLayoutResId(String resourceName) {
		if (packageManager
				.hasSystemFeature("com.amazon.software.euclid")) {
			resourceName += DEPTH_RESOURCE_SUFFIX;
		}
		int resId = resources.getIdentifier(resourceName, "layout", packageName);
		//check if final resource id is available
		if (resId == 0) {
			//try to locate resource by omitting depth suffix
			String isolatedResourceName = resourceName.replace(DEPTH_RESOURCE_SUFFIX, "");
			resId = resources.getIdentifier(isolatedResourceName, "layout", packageName);
		}
		return resId;
	}

}
