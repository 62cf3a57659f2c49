// Stand-in for Google Play services' GoogleApiAvailability: a plain dialog naming the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {

	private static GoogleApiAvailability instance;

	public static GoogleApiAvailability getInstance() {
		if (instance == null) {
			instance = new GoogleApiAvailability();
		}
		return instance;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
