// Stand-in for Facebook Audience Network's internal user-agent helper: the base of the HTTP client's user agent.
package com.facebook.ads.internal.util;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.internal.e;

public class h {

	/** The platform's http agent, or one built from the release and model. Also fills the app description. */
	public static String a(Context context, e adConfig) {
		com.facebook.ads.internal.dto.e.a(context);
		String agent = System.getProperty("http.agent");
		return agent != null ? agent : "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
	}
}
