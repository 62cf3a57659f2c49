/*
 * Lazily creates one Google Analytics tracker, kept in a static field, from the XML resource named
 * global_tracker looked up by name in the game activity's package. The game activity must already
 * be registered in Configuration when this is first called.
 */
package es.av.quizPlatform.base;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import es.av.quizPlatform.util.Configuration;

public class AnalyticsApplication extends Application {

	private static Tracker mTracker;

	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics
					.getInstance(Configuration.getInstance().getActivityReferenceGame());

			mTracker = analytics
					.newTracker(Configuration
							.getInstance()
							.getActivityReferenceGame()
							.getResources()
							.getIdentifier("global_tracker", "xml",
									Configuration.getInstance().getActivityReferenceGame().getPackageName()));
		}
		return mTracker;
	}

}
