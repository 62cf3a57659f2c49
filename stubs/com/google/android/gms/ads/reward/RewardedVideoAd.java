// Stand-in for Google Mobile Ads' RewardedVideoAd: loads fail (no fill) unless a test sets fill;
// a loaded video, once shown, plays to the end and rewards.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	/** Set by tests to make loads succeed. */
	public static boolean fill;

	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		Log.i("Ads", "AdMob rewarded video " + adUnitId + " " + request + (fill ? " filled" : " no fill"));
		final boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = filled;
			if (listener == null) {
				return;
			}
			if (filled) {
				listener.onRewardedVideoAdLoaded();
			} else {
				listener.onRewardedVideoAdFailedToLoad(3); // no fill
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
			listener.onRewarded(new RewardItem("reward", 1));
			listener.onRewardedVideoAdClosed();
		});
	}
}
