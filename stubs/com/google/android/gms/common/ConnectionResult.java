// Stand-in for Google Play services' ConnectionResult: an error code and, when there is one, the intent that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Always null in this stub, whereas the Play services class returns the error message it was
	 * built with, if any.
	 */
	public String getErrorMessage() {
		return null;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
	}
}
