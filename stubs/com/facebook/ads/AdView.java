// Stand-in for Facebook Audience Network's AdView: a banner showing a plain "Facebook ad" placeholder; loads always fill.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	private final String placementId;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		this.placementId = placementId;
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.width * density));
		setMinHeight((int) (size.height * density));
		setText("Facebook ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF3B5998);
		setGravity(Gravity.CENTER);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("Ads", "Facebook banner " + placementId + " test devices " + AdSettings.testDevices);
		// Only posts onAdLoaded, whereas Audience Network requests an ad and can report onError.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdLoaded(this);
			}
		});
	}
}
