// Stand-in for Facebook Audience Network's InterstitialAd: loads fail (no fill) unless a test sets fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

	/** Set by tests to make loads succeed. */
	public static boolean fill;

	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void loadAd() {
		Log.i("Ads", "Facebook interstitial " + placementId + (fill ? " filled" : " no fill"));
		final boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = filled;
			if (listener == null) {
				return;
			}
			if (filled) {
				listener.onAdLoaded(this);
			} else {
				listener.onError(this, AdError.NO_FILL);
			}
		});
	}

	/** Shows a loaded ad, which the user dismisses at once. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onInterstitialDisplayed(this);
				listener.onInterstitialDismissed(this);
			}
		});
	}
}
