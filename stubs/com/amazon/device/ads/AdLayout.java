// Stand-in for Amazon Mobile Ads' AdLayout: a banner from the layout XML showing a plain "Amazon ad" placeholder;
// loads always fail (no fill), so the code falls back to another engine.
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
		Log.i("Ads", "Amazon banner for app key " + AdRegistration.appKey + ": no fill");
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdFailedToLoad(this, AdError.NO_FILL);
			}
		});
	}
}
