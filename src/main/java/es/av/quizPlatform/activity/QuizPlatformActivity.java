/*
 * Base activity for the quiz screens. It recreates a screen when the locale has changed since its
 * last start, reports a start and a stop screen view to Google Analytics, and paints the game's
 * img_background onto a given view. Analytics failures are logged and background failures are
 * ignored, so neither stops the screen.
 */
package es.av.quizPlatform.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.av.quizPlatform.base.AnalyticsApplication;
import es.av.quizPlatform.util.Configuration;

import java.util.Locale;

public abstract class QuizPlatformActivity extends Activity {
    public static String GA_EVENT_PUBLICITY = "PUBLICITY";

    /** The locale the screen was drawn in */
    private Locale locale;

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(Configuration.TAG, "QuizPlatformActivity onStart");
        // A screen shown again after Options changed the locale is drawn anew in the new one
        if (locale != null && !locale.equals(getResources().getConfiguration().locale))
            recreate();
        // The locale is stored after the check, so the first onStart, with the field still null,
        // never recreates. Each later start compares against the locale seen at the previous
        // start.
        locale = getResources().getConfiguration().locale;
        try {
            // A new AnalyticsApplication is created on each call to reach the tracker. The screen
            // name is the subclass's canonical name prefixed with Start-, so each screen reports
            // separately.
            Tracker t = (new AnalyticsApplication()).getDefaultTracker();
            // Set screen name.
            t.setScreenName("Start-" + this.getClass().getCanonicalName());


// Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch(Exception e ){
            Log.i(Configuration.TAG, "ANALYTICS ERROR - QuizPlatformActivity onStart"+e, e);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(Configuration.TAG, "QuizPlatformActivity onStop");
        try {
            // Sends the same report as onStart, but with a Stop- prefix.
            Tracker t = (new AnalyticsApplication()).getDefaultTracker();
            // Set screen name.
            t.setScreenName("Stop-" + this.getClass().getCanonicalName());

// Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch(Exception e ){
            Log.i(Configuration.TAG, "ANALYTICS ERROR - QuizPlatformActivity onStop"+e, e);
        }
    }

    public void eventAnalytics(String eventCategory, String eventAction, String eventLabel, Long value) {

    }

    /**
     * Uses the same lookup as the fragment version, but any failure, such as a missing view or
     * drawable, is swallowed and the background stays as it was.
     */
    protected void setBackground(int id){
        try {
            View parent = findViewById(id);
            int imageResource = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("img_background", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());
            Drawable image = Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(imageResource);
            parent.setBackgroundDrawable(image);
            parent.invalidate(); //PINTAMOS
        }catch(Exception e){
        }
    }
}
