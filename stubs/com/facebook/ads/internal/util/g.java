// Stand-in for a Facebook Audience Network internal check used by the HTTP client: whether the platform
// (Gingerbread or later) takes the https setup that also sets the UTF-8 content charset.
package com.facebook.ads.internal.util;

import android.os.Build;

public class g {

	public static boolean a() {
		return Build.VERSION.SDK_INT >= 9;
	}
}
