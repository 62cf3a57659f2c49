// Stand-in for Google Mobile Ads' AdView: a banner showing a plain "AdMob ad" placeholder; loads always fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("AdMob ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF1A73E8);
		setGravity(Gravity.CENTER);
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.width * density));
		setMinHeight((int) (size.height * density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "AdMob banner " + adUnitId + " " + request);
		// Only posts onAdLoaded; Google Mobile Ads throws when the size or unit id is unset and
		// can report onAdFailedToLoad.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdLoaded();
			}
		});
	}
}
