// Stand-in for the legacy Google AdMob SDK's AdRequest: the emulator's test device id.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR;
}
