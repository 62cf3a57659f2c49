// Stand-in for Google Play Games' GamesStatusCodes: the status code of a successful call.
package com.google.android.gms.games;

public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;

	private GamesStatusCodes() {
	}
}
