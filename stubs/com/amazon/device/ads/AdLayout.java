// Stand-in for Amazon Mobile Ads' AdLayout: a banner from the layout XML showing a plain "Amazon ad" placeholder;
// loads fill unless a test clears fill, which makes the code fall back to another engine.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdLayout extends FrameLayout implements Ad {

	/** Cleared by tests to make loads fail. */
	public static boolean fill = true;

	private AdListener listener;

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFFF9900);
		TextView label = new TextView(context);
		label.setText("Amazon ad");
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER);
		label.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		addView(label);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("Ads", "Amazon banner for app key " + AdRegistration.appKey + (fill ? ": filled" : ": no fill"));
		final boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(() -> {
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
}
