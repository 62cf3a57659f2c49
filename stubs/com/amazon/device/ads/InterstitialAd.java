// Stand-in for Amazon Mobile Ads' InterstitialAd: loads fail (no fill) unless a test sets fill.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

	/** Set by tests to make loads succeed. */
	public static boolean fill;

	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("Ads", "Amazon interstitial for app key " + AdRegistration.appKey + (fill ? ": filled" : ": no fill"));
		final boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = filled;
			if (listener == null) {
				return;
			}
			if (filled) {
				listener.onAdLoaded(this, new AdProperties());
			} else {
				listener.onAdFailedToLoad(this, AdError.NO_FILL);
			}
		});
	}

	/** Shows a loaded ad, which the user dismisses at once; false when none is loaded. */
	public boolean showAd() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdDismissed(this);
			}
		});
		return true;
	}
}
