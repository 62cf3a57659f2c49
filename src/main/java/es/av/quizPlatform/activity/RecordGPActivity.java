/*
 * Opens a Google Play Games leaderboard screen, and for a finished real-time game first adds its
 * score to the player's stored total. onCreate reads two flag extras and builds a GoogleApiClient.
 * onStart connects and onStop disconnects. Once connected, onConnected picks the social or normal
 * leaderboard id, submits when asked, and launches the leaderboard under request code 0.
 * Connection failures go to a resolution or an error dialog under REQUEST_RESOLVE_ERROR, with
 * mResolvingError blocking a second attempt. onActivityResult reconnects after a successful
 * resolution and finishes on any other request code, so closing the leaderboard closes this
 * activity.
 */
package es.av.quizPlatform.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;

public class RecordGPActivity extends QuizPlatformActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * Shared by the resolution intent and the error dialog. onActivityResult tells these apart
	 * from the leaderboard's request code 0.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private GoogleApiClient apiClient;
	private boolean leaderBoardSocial = false;
	private boolean registerScore = false;				// solo funcionará para el juego en tiempo real
	public static final String BUNDLE_LEADERBOARD_SOCIAL = "leaderBoardSocial";
	public static final String BUNDLE_REGISTER_SCORE = "registerScore";
	/**
	 * Set while a resolution or error dialog is pending, and cleared only when onActivityResult
	 * gets REQUEST_RESOLVE_ERROR.
	 */
	private boolean mResolvingError = false;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(Configuration.TAG, "RecordGPActivity onCreate");
		
       Bundle extras = getIntent().getExtras();
       if (extras!=null){
           // Only the key's presence counts; an extra holding false still sets the flag.
           if(extras.containsKey(BUNDLE_LEADERBOARD_SOCIAL)){
           	leaderBoardSocial = true;
           }
           if(extras.containsKey(BUNDLE_REGISTER_SCORE)){
            	registerScore = true;
            }
       }
       
       // If building throws, apiClient stays null. The calls in onStart and onStop then throw, the
       // exceptions are caught and logged, and no connection is made.
       try {
       	apiClient = new GoogleApiClient.Builder(RecordGPActivity.this)        	
       			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
       			.addConnectionCallbacks(this)
       			.addOnConnectionFailedListener(this)
       			.build();
       } catch (Exception e) {
       	Log.i(Configuration.TAG, "RecordGPActivity ERROR GAMES SERVICES " + e, e);
       }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// This check avoids a second connect while one is already in progress or done.
			if (!apiClient.isConnecting() && !apiClient.isConnected()) {
				Log.i(Configuration.TAG, "RecordGPActivity onStart. apiClient.connect");
				apiClient.connect();
		  	}		
		} catch (Exception e) {
			Log.i(Configuration.TAG, "RecordGPActivity ERROR GAMES SERVICES " + e, e);
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		 
		try {
			if (apiClient.isConnected() ) {
				apiClient.disconnect();
			}
		} catch (Exception e) {
			Log.i(Configuration.TAG, "RecordGPActivity ERROR GAMES SERVICES " + e, e);
		}

	}
	 
	@Override
	public void onConnected(@Nullable Bundle connectionHint) {
		String leaderId = null;
		Log.i(Configuration.TAG, "RecordGPActivity. onConnected");
		if (leaderBoardSocial) leaderId = Configuration.getInstance().getPropertyValue("game.gp.leaderboardSocial");
		else leaderId = Configuration.getInstance().getPropertyValue("game.gp.leaderboard");			
		// solo registramos la puntuacion si esta disponible. Es el juego en tiempo real
		// Guardamos primero la puntuación y después abrimos el dialog
		if (Game.getInstance() != null && Game.getInstance() instanceof GameRealTime && registerScore) {
			// A final score of -1 means nothing is submitted, as checked in both branches below.
			final long scoreRecord = ((GameRealTime)Game.getInstance()).getFinalScore();
			final String auxLeaderBoardId = leaderId;
			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient, leaderId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
		    .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			      public void onResult(final Leaderboards.LoadPlayerScoreResult scoreResult) {   
			    	  	// In a one-level game nothing is submitted, but the leaderboard still
			    	  	// opens below.
			    	  	if (Game.getInstance() != null && !Game.getInstance().isOnlyOneLevel()) {
				    	  	if (RecordGPActivity.this.isScoreResultValid(scoreResult)) {
				    	  		// The total is cumulative: a stored 500 plus a final 120 submits
				    	  		// 620. The raw score is cast to int first.
				    	  		int result = (int)scoreResult.getScore().getRawScore();
				            	long rank = (int)scoreResult.getScore().getRank();
				            	Log.i(Configuration.TAG, "RecordGPActivity FinalGame. loadCurrentPlayerLeaderboardScore. result [" + result + "] [" + rank + "]");
				            		if (scoreRecord!=-1){
										Log.i(Configuration.TAG,"RecordGPActivity FinalGame. onConnected. submitScore adding to "+result+" - "+ scoreRecord + " points");
										// Submission goes through the client that Configuration
										// holds, not through apiClient.
										Games.Leaderboards.submitScore(Configuration.getInstance().getGoogleApiClientConnected(), auxLeaderBoardId, result+scoreRecord);
									}
				            } else {

			            		// When no valid stored score exists, for example when the load
			            		// failed or returned no score, the final score is submitted on its
			            		// own.
			            		if (scoreRecord!=-1){
			            			Log.i(Configuration.TAG, "RecordGPActivity FinalGame. loadCurrentPlayerLeaderboardScore. result is no valid... first ??? "+scoreRecord);
									Games.Leaderboards.submitScore(Configuration.getInstance().getGoogleApiClientConnected(), auxLeaderBoardId, scoreRecord);
				            	}
			            	}
			    	  	  			    	  	
				    	}
		            	
		            	Log.i(Configuration.TAG, "RecordGPActivity. setResultCallback. refreshing.....");
			    		// The leaderboard opens right after the submit call, without waiting for
			    		// its result.
			    		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, auxLeaderBoardId), 0);
					}
					});
		} else {
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, leaderId), 0);
		}
	}
	
    /**
     * A result counts only when it is non-null, its status code is STATUS_OK and it holds a score.
     */
    private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult) {
        return scoreResult != null && GamesStatusCodes.STATUS_OK == scoreResult.getStatus().getStatusCode()
                && scoreResult.getScore() != null;
    }

	@Override
	public void onConnectionSuspended(int cause) {
		Log.e(Configuration.TAG, "RecordGPActivity onConnectionSuspended " + cause);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.e(Configuration.TAG, "RecordGPActivity onConnectionFailed " + connectionResult.getErrorCode() + "-"+connectionResult.getErrorCode());
		// While a resolution is pending, further failures are ignored.
		if (mResolvingError) {
			Log.i(Configuration.TAG, "RecordGPActivity onConnectionFailed already resolving error");
            // Already attempting to resolve an error.
            return;
        } else if (connectionResult.hasResolution()) {
            try {
              	Log.i(Configuration.TAG, "RecordGPActivity onConnectionFailed error has resolution");
                mResolvingError = true;
                // The resolution's outcome returns to onActivityResult with REQUEST_RESOLVE_ERROR.
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
              	Log.i(Configuration.TAG, "RecordGPActivity onConnectionFailed trying to connect again");
                // There was an error with the resolution intent.
                apiClient.connect();
            }
        } else {
    		showErrorDialog(connectionResult.getErrorCode());
    		Log.i(Configuration.TAG, "RecordGPActivity ERROR2 " + connectionResult.getErrorMessage() + " -" + connectionResult.getErrorCode() );
            // The flag stays set after the dialog, so failures are ignored until a
            // REQUEST_RESOLVE_ERROR result comes back.
            mResolvingError = true;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(Configuration.TAG, "RecordGPActivity onActivityResult " + requestCode + "-" + resultCode);
        // A resolution that was cancelled clears the flag but leaves the activity open and
        // unconnected.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the apiClient is not already connecting or connected before
                // attempting to connect.
              	if (!apiClient.isConnecting() &&
                        !apiClient.isConnected()) {
                    Log.i(Configuration.TAG, "RecordGPActivity connecting...");
                    apiClient.connect();
              	} else {
              		Log.i(Configuration.TAG, "RecordGPActivity already trying to connect...");
              	}
            }
        } else {
        	Log.i(Configuration.TAG, "RecordGPActivity no solution");
        	// This branch is reached when the leaderboard screen, request 0, returns, so leaving
        	// it closes this activity.
        	finish();
        }
    }
	
	/**
	 * Displays an error dialog. 
	 */
	private void showErrorDialog(int errorCode) {
        // Get the error dialog from Google Play services
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, REQUEST_RESOLVE_ERROR);

        errorDialog.show();        
    }
}
