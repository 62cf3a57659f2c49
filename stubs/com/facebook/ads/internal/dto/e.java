// Stand-in for Facebook Audience Network's internal app description that the HTTP client puts in its user agent:
// the app's package (d), version name (f) and version code (g), filled from the package manager by a(Context).
package com.facebook.ads.internal.dto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class e {

	public static String d;
	public static String f;
	public static String g;

	public static synchronized void a(Context context) {
		if (d != null) {
			return;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			f = info.versionName;
			g = String.valueOf(info.versionCode);
			d = info.packageName;
		} catch (PackageManager.NameNotFoundException ex) {
		}
	}
}
