/*
 * Static helpers: a random index from one shared generator and a connectivity check.
 */
package es.av.quizPlatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

public class Util {

	private static Random random = new Random();

	/**
	 * Returns a number from 0 to n-1.
	 */
	public static int random(int n) {
		// n must be above 0: Random.nextInt throws IllegalArgumentException otherwise, e.g. for an
		// empty candidate list.
		return random.nextInt(n);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

}
