/*
 * Game-specific loading screen: it registers itself as the game activity in the shared
 * Configuration before the base loading activity's onCreate runs. Afterwards it sets this game's
 * name and switches on the new look and feel.
 */
package es.av.quizPlatform.guessPlayer19.activity;

import android.os.Bundle;

import es.av.quizPlatform.util.Configuration;

public class LoadActivity extends es.av.quizPlatform.activity.LoadActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Configuration.getInstance().setActivityReferenceGame(this);
        super.onCreate(savedInstanceState);
        Configuration.getInstance().setGameName(Configuration.GAME_NAME_GUESSPLAYER_19);
        Configuration.getInstance().setNewLookAndFeel();
    }
}
