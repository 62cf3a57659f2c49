// Stand-in for Google Mobile Ads' InterstitialAd: loads fail (no fill) unless a test sets fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	/** Set by tests to make loads succeed. */
	public static boolean fill;

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "AdMob interstitial " + adUnitId + " " + request + (fill ? " filled" : " no fill"));
		final boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = filled;
			if (listener == null) {
				return;
			}
			if (filled) {
				listener.onAdLoaded();
			} else {
				listener.onAdFailedToLoad(3); // no fill
			}
		});
	}

	/** Shows a loaded ad, which the user closes at once. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdClosed();
			}
		});
	}
}
