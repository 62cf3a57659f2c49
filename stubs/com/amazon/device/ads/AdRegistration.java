// Stand-in for Amazon Mobile Ads' AdRegistration: the app key.
package com.amazon.device.ads;

public class AdRegistration {

	static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
