// Stand-in for Google Mobile Ads' AdSize: a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
