/*
 * Runs the game's main menu and also drives real-time two-player matches over Google Play Games.
 * The single-player buttons open the level, premium, options and score screens, and score lookups
 * run in background tasks against the game server. refreshSocial builds and connects the Play
 * Games client on every start. Its callbacks move the UI among four overlapping screens through
 * switchToScreen, which also owns a static progress dialog shared with the score tasks. A match
 * goes from invite, inbox, popup or quick game to a created or joined room, then the waiting-room
 * UI, then startGame, where the participant with the lowest id hash seeds the game before
 * QuestionActivity opens. Room callbacks feed updateRoom, which marks on the real-time game which
 * side has left.
 */
package es.av.quizPlatform.activity;

import static es.av.quizPlatform.util.Configuration.TAG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameUtils;

import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;
import es.av.quizPlatform.util.Util;
import es.av.quizPlatform.util.UtilView;
import es.av.quizPlatform.util.realtime.RealTimeCtrl;
import es.fenvomex.games.remote.RealTimeScore;
import es.fenvomex.games.remote.ScoreList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for client connection, room status, room updates, invitations and the
 * sign-in and match buttons, so all these callbacks run on this activity and read and write the
 * same room fields.
 */
public class MenuActivityGP2 extends FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		RoomStatusUpdateListener, RoomUpdateListener,
		OnInvitationReceivedListener, View.OnClickListener {

	/**
	 * Set at construction and cleared after the first onCreate, so each new instance of the
	 * activity shows the instructions once when the configuration allows it. This includes an
	 * instance restarted after a locale change.
	 */
	private boolean first = true;

	/**
	 * Static, so the score tasks, switchToScreen and a later instance all see the same dialog.
	 * Whoever dismisses it also sets it to null, and a non-null value stops a second dialog from
	 * opening.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Request codes that onActivityResult dispatches on; each screen launched for a result uses
	 * one of them.
	 */
	public static final int RC_SIGN_IN = 9001;
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_INVITATION_INBOX = 10001;
	final static int RC_WAITING_ROOM = 10002;
	String mIncomingInvitationId = null;
	/**
	 * The four sibling screens in the layout; switchToScreen makes the one passed visible and
	 * hides the others.
	 */
	final static int[] SCREENS = { R.id.screen_main, R.id.screen_sign_in,
			R.id.screen_wait, R.id.screen_internetrequired };

	/**
	 * Counts of opponents, not of players: the picker and the auto-match criteria both get 1 and
	 * 1, so a match has the local player plus one other.
	 */
	final static int MIN_PLAYERS = 1;
	final static int MAX_PLAYERS = 1; // Let's define REAL TIME GAME ONLY for 2
										// players for now

	final static int[] CLICKABLES = { R.id.button_accept_popup_invitation,
			R.id.button_invite_players, R.id.button_quick_game,
			R.id.button_see_invitations, R.id.button_sign_in,
			R.id.button_records_realtime, R.id.button_sign_out };

	/**
	 * True while a resolution screen launched by BaseGameUtils is pending. Meanwhile
	 * onConnectionFailed ignores further failures, and onActivityResult clears the flag when
	 * RC_SIGN_IN returns.
	 */
	private boolean mResolvingConnectionFailure = false;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Set by the sign-in button so the next connection failure is resolved with a dialog, even
	 * after the automatic attempt has been used up.
	 */
	private boolean mSignInClicked = false;

	/**
	 * Allows one automatic resolution attempt on the first failure. onConnectionFailed clears it,
	 * so later failures without a click only show the sign-in screen.
	 */
	private boolean mAutoStartSignInFlow = true;

	/**
	 * Id of the current room. It is set on creation or on the first room connection and cleared on
	 * disconnect or leave. leaveRoom calls leave only while it is non-null.
	 */
	String mRoomId = null;

	/**
	 * Latest participant list from the room callbacks. amIMasterPlayer and updateRoom iterate it,
	 * so onConnectedToRoom must have filled it before startGame runs.
	 */
	ArrayList<Participant> mParticipants = null;

	/**
	 * Local participant id within the current room, compared with participant ids to find the
	 * master and to tell self from partner.
	 */
	String mMyId = null;

	/**
	 * Screen last passed to switchToScreen, reused to redraw that screen when an invitation
	 * arrives or is withdrawn; -1 until the first switch.
	 */
	int mCurScreen = -1;

	/**
	 * Builds the menu, shows the instructions, adds a smart banner when AdMob is the configured
	 * engine and wires the single-player buttons. The Play Games part waits for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_gp2);

		setBackground(R.id.parentLayout);

		if (first) {
			showInstructions();
			first = false;
		}

		// With no activity reference in the shared configuration, the process logs the game name
		// and the saved NOMBRE entry and then exits with status 0. Anything thrown while doing so
		// is only logged.
		if (Configuration.getInstance().getActivityReference() == null) {
			try {
				Log.i(TAG,
						"menuActivity va a PETAR.. lo hacemos ordenado al menos  "
								+ Configuration.getInstance().getGameName());
				Log.i(TAG,
						"bundle "
								+ (savedInstanceState != null ? savedInstanceState.getString("NOMBRE") : null));
				System.exit(0);
			} catch (Throwable e) {
				Log.i(TAG, "excepcion  " + e);
			}
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPublicity);

		// The banner is built in code only for the ADMOB engine; for any other engine the
		// publicity layout is left untouched.
		if (Configuration.PublicityEngine.ADMOB.equals(Configuration
				.getInstance().getPublicityEngine())) {
			// Create the adView.
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			// The ad unit id is read from the game.admob.smart property of the configuration.
			adView.setAdUnitId(Configuration.getInstance().getPropertyValue(
					"game.admob.smart"));

			// Add the AdView to the view hierarchy. The view will have no size
			// until the ad is loaded.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setBackgroundColor(Color.BLACK);
			layout.addView(adView, layoutParams);

			// Initiate a generic request to load it with an ad.
			AdRequest.Builder adBuilder = new AdRequest.Builder();
			// Devices registered here get test ads instead of live ones.
			adBuilder
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("B10C52589715D20C90B9EC0512A2637F")
					.addTestDevice("8D5E04D689D52C9DC49908298107B0AC")
					.addTestDevice("FA0C971E4863045941313C8684DD67A9")
					.addTestDevice("20A5979439CEE4E99E6260728B791564")
					.addTestDevice("4DA692A80CBCE5F8E28979EAAC58C467")
					.addTestDevice("A88127D39A29930D5FDD56CBF030E644");
			AdRequest adRequest = adBuilder.build();

			adView.loadAd(adRequest);
			// An empty listener keeps the default no-op behaviour for every ad event.
			adView.setAdListener(new AdListener() {
			});

			layout.invalidate();
		}

		// Runs after setContentView because it looks up the button views of this layout.
		setButtonsIndividual();

	}

	/**
	 * Refreshes the social panel before super.onStart, so each return to the menu re-reads the
	 * level and reconnects the Play Games client if it is not connected.
	 */
	public void onStart() {
		refreshSocial();
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		// A menu shown again after Options changed the locale starts anew in the new one (a fresh
		// start)
		if (locale != null && !locale.equals(getResources().getConfiguration().locale)) {
			finish();
			startActivity(getIntent());
		}
		// Stored after the check, so the first resume, with locale still null, never restarts. For
		// example, if the menu was drawn in es and Options switched to en, the next resume sees a
		// different locale and recreates the activity through finish and
		// startActivity(getIntent()).
		locale = getResources().getConfiguration().locale;
		// onInvitationReceived reads this to decide whether to add a toast and an alert to the
		// popup.
		isInForeground = true;
	}

	/** Called when the activity is paused. */
	protected void onPause() {
		super.onPause();
		isInForeground = false;
	}

	/**
	 * Drops the keep-screen-on flag and parks the UI on the main or sign-in screen. Neither is
	 * screen_wait, so this also dismisses the shared progress dialog.
	 */
	@Override
	public void onStop() {
		Log.i(TAG, "****  MenuActivityGP got onStop");

		// stop trying to keep the screen on
		stopKeepingScreenOn();

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			switchToMainScreen();
		} else {
			switchToScreen(R.id.screen_sign_in);
		}
		super.onStop();
	}

	/** The client is kept while stopped, as the match screens use it, and released here. */
	@Override
	protected void onDestroy() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Fetches the img_background drawable from the game activity's package and sets it on the
	 * given view. If that name is missing, getIdentifier returns 0, getDrawable throws, and the
	 * catch leaves the layout's own background in place.
	 */
	private void setBackground(int idElement) {
		try {
			View controlback = findViewById(idElement);
			int resId = Configuration
					.getInstance()
					.getActivityReferenceGame()
					.getResources()
					.getIdentifier(
							"img_background",
							"drawable",
							Configuration.getInstance()
									.getActivityReferenceGame()
									.getPackageName());
			controlback.setBackgroundDrawable(Configuration.getInstance()
					.getActivityReferenceGame().getResources()
					.getDrawable(resId));
			controlback.invalidate();

		} catch (Exception e) {
		}
	}

	/**
	 * Back opens the quit confirmation instead of finishing. Returning true consumes the key, so
	 * the default back handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the instructions dialog only while the configuration flag is on. Ticking the checkbox
	 * and pressing OK turns the flag off for later calls.
	 */
	public void showInstructions() {
		if (Configuration.getInstance().getInstructions()) {

			// The message and the tutorial animation are looked up by name in the game activity's
			// resources, not in this activity's own.
			int nameId = Configuration
					.getInstance()
					.getActivityReferenceGame()
					.getResources()
					.getIdentifier(
							"instructions_msg1",
							"string",
							Configuration.getInstance()
									.getActivityReferenceGame()
									.getPackageName());
			String mensaje = Configuration.getInstance()
					.getActivityReferenceGame().getString(nameId);

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_instructions);
			dialog.setTitle(R.string.instructions_tittle);

			UtilView.insertDrawableInImage(R.id.image, UtilView.ICON_BIG,
					dialog);

			// Animacion
			ImageView tuto = (ImageView) dialog.findViewById(R.id.imgTutorial);
			int id = Configuration
					.getInstance()
					.getActivityReferenceGame()
					.getResources()
					.getIdentifier(
							"tutorial_animation",
							"drawable",
							Configuration.getInstance()
									.getActivityReferenceGame()
									.getPackageName());
			// getIdentifier returns 0 when there is no tutorial_animation drawable, and the image
			// is then hidden. A drawable that is not an AnimationDrawable fails the cast, and the
			// exception message appears as a toast.
			if (id != 0) {
				try {
					tuto.setBackgroundResource(id);

					AnimationDrawable imageAnimation = (AnimationDrawable) tuto
							.getBackground();
					imageAnimation.start();
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				tuto.setVisibility(View.GONE);
			}

			// fin animacion

			TextView txtMsg = (TextView) dialog
					.findViewById(R.id.instructionMsg);
			txtMsg.setText(mensaje);

			Button dialogButton = (Button) dialog
					.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) dialog
							.findViewById(R.id.chkShowInstructions);
					// The checkbox is read only when OK is pressed; closing the dialog any other
					// way leaves the instructions on.
					if (check.isChecked()) {
						Configuration.getInstance().showInstructions(false);
					}
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Quit confirmation. OK dismisses the dialog and finishes this activity, NOK only dismisses
	 * it. The three link buttons open the URLs from the game.url.googleplay, game.url.facebook and
	 * game.url.twitter properties and leave the dialog open.
	 */
	private void quit() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_quit);
		dialog.setTitle(R.string.quit_tittle);

		UtilView.insertDrawableInImage(R.id.image, UtilView.ICON_BIG, dialog);

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.dialogButtonNOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.dialogButtonGP);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setData(Uri.parse(Configuration.getInstance()
						.getPropertyValue("game.url.googleplay")));

				startActivity(intent);

			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.dialogButtonFB);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Configuration.getInstance().getPropertyValue(
								"game.url.facebook")));

				startActivity(intent);
			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.dialogButtonTwitter);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Configuration.getInstance().getPropertyValue(
								"game.url.twitter")));

				startActivity(intent);
			}
		});

		dialog.show();
	}

	/**
	 * Wires the single-player menu buttons, then sets the game title's text and font.
	 */
	private void setButtonsIndividual() {

		final Activity act = this;

		// Set the button click else where
		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Games named in this list enter through PremiumActivity, and every other
						// game goes straight to LevelActivity. btnChooseLevel repeats the same
						// list, so adding a game means changing both.
						if (Configuration.GAME_NAME_TEST
								.equalsIgnoreCase(Configuration.getInstance()
										.getGameName())
								|| Configuration.GAME_NAME_HANGMANSPORT_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_GUESSPLAYER_15
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_GUESSPLAYER_19
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_NBA_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_GUESSPLAYERPRO_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_SCRATCH_EURO_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())) {

							Intent sigIntent = new Intent(act,
									PremiumActivity.class);
							startActivity(sigIntent);

						} else {
							Intent sigIntent = new Intent(act,
									LevelActivity.class);
							startActivity(sigIntent);
						}
					}
				});

		// Set the button click else where
		findViewById(R.id.btnChooseLevel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Configuration.GAME_NAME_TEST
								.equalsIgnoreCase(Configuration.getInstance()
										.getGameName())
								|| Configuration.GAME_NAME_HANGMANSPORT_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_GUESSPLAYER_15
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_GUESSPLAYER_19
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_NBA_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_GUESSPLAYERPRO_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())
								|| Configuration.GAME_NAME_SCRATCH_EURO_16
										.equalsIgnoreCase(Configuration.getInstance()
												.getGameName())) {

							Intent sigIntent = new Intent(act,
									PremiumActivity.class);
							// Passed as the string "true", not a boolean; reading it with
							// getBooleanExtra would return the default instead.
							sigIntent.putExtra("chooseLevel", "true");
							startActivity(sigIntent);

						} else {
							Intent sigIntent = new Intent(act,
									LevelActivity.class);
							sigIntent.putExtra("chooseLevel", "true");
							startActivity(sigIntent);
						}
					}
				});

		// Set the button click else where
		findViewById(R.id.btnScore).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// With no network the request is skipped and a toast reports the
						// connection error.
						if (Util.isNetworkConnected(act)) {

							// An already open shared dialog, such as the wait dialog from
							// switchToScreen, is reused, so repeated taps do not stack dialogs.
							if (progressDialog == null) {
								progressDialog = ProgressDialog.show(act, "",
										"Loading...", true);
								progressDialog.show();
							}

							// Send
							new AsyncTask<Integer, Void, Boolean>() {

								private ScoreList scoreList = null;
								private String errorText = null;

								@Override
								protected Boolean doInBackground(
										Integer... params) {
									try {
										// The server call runs off the UI thread. Any exception
										// leaves scoreList null and keeps its message for the
										// records screen.
										scoreList = ServerDroidSecureCtrl
												.getInstance().getScorePosition(
														Configuration
																.getInstance()
																.getGameName(),
														Configuration
																.getInstance()
																.getUid(),
														Configuration
																.getInstance()
																.getNickName(),
														0);

									} catch (Exception e) {
										errorText = e.getMessage();
										return false;
									}
									return true;
								}

								// Runs on the UI thread. It clears the shared dialog and then
								// opens the records screen with whatever list or error text the
								// background step produced, so a failure still reaches
								// RecordActivity.
								protected void onPostExecute(Boolean result) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									progressDialog = null;

									showScore(scoreList, errorText);

								}
							}.execute();
						} else {
							Toast.makeText(act,
									getString(R.string.error_general_connection),
									Toast.LENGTH_LONG).show();
						}

					}
				});

		findViewById(R.id.btnOption).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent sigIntent = new Intent(act,
								ConfigurationActivity.class);
						startActivity(sigIntent);

					}
				});

		findViewById(R.id.btnBuy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent sigIntent = new Intent(act,
								PremiumActivity.class);
						// The buy button reuses PremiumActivity and marks the request with the
						// onlyPay string extra.
						sigIntent.putExtra("onlyPay", "true");
						startActivity(sigIntent);

					}
				});

		findViewById(R.id.btnQuit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						quit();

					}
				});

		try {
			// The title text comes from the game package's app_name and the font from the activity
			// reference's assets. Any lookup failure leaves the layout's default title and is only
			// printed.
			int nameId = Configuration
					.getInstance()
					.getActivityReferenceGame()
					.getResources()
					.getIdentifier(
							"app_name",
							"string",
							Configuration.getInstance()
									.getActivityReferenceGame()
									.getPackageName());
			String texto = Configuration.getInstance()
					.getActivityReferenceGame().getString(nameId);

			TextView text = (TextView) findViewById(R.id.tittleGame);
			text.setText(texto);

			text.setTypeface(Typeface.createFromAsset(Configuration
					.getInstance().getActivityReference().getAssets(),
					"fonts/broadcasttitling.ttf"));
		} catch (Exception e) {
			System.out.println("KK");
		}

	}

	/**
	 * Hands the list and the error text to RecordActivity as extras; either of them may be null.
	 */
	private void showScore(ScoreList scoreList, String errorText) {
		Intent sigIntent = new Intent(this, RecordActivity.class);
		sigIntent.putExtra("scoreList", scoreList);
		sigIntent.putExtra("errorText", errorText);
		startActivity(sigIntent);
	}

	/**
	 * Real Time and Invites
	 */

	public void refreshSocial() {

		// Redraws the arena badge and level line, then matches the Play Games panel to
		// connectivity and client state. No network shows screen_internetrequired, a connected
		// client shows screen_main, and otherwise the client connects while screen_wait is up.
		Log.i(TAG, "Refreshing social screen..........");

		ImageView imgArena = (ImageView) findViewById(R.id.imgArenaNumber);
		int currentLevel = Configuration.getInstance().getGooglePlayLevel();

		// Picks arena_N from this app's own drawables; for example, level 3 loads arena_3.
		int resId = this
				.getResources()
				.getIdentifier("arena_" + currentLevel, "drawable",
						this.getPackageName());

		imgArena.setImageResource(resId);

		try {

			// cargo literales
			int nameId = Configuration
					.getInstance()
					.getActivityReferenceGame()
					.getResources()
					.getIdentifier(
							"current_level_line2",
							"string",
							Configuration.getInstance()
									.getActivityReferenceGame()
									.getPackageName());
			String texto = Configuration.getInstance()
					.getActivityReferenceGame().getString(nameId);
			// The game's current_level_line2 string is a format that takes the level; for example,
			// a format "Arena %d" with level 3 gives "Arena 3".
			texto = String.format(texto, currentLevel);

			TextView text = (TextView) findViewById(R.id.txt_currentlevelline2);
			text.setText(texto);

			text.setTypeface(Typeface.createFromAsset(Configuration
					.getInstance().getActivityReference().getAssets(),
					"fonts/broadcasttitling.ttf"));
		} catch (Exception e) {
			System.out.println("KK");
		}

		// Solo cambio el estado del boton si tengo conexion
		if (Util.isNetworkConnected(this)) {

			// Si el usuario esta ya conectado a GooglePlus
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

				Log.i(TAG,
						"MenuActivityGP: client is connected......... no refreshing...");
				switchToScreen(R.id.screen_main);

			}
			// Si el usuario no esta conectado
			else {

				// Create the client used to sign in, once; a later start connects the same client again.
				if (mGoogleApiClient == null)
					mGoogleApiClient = new GoogleApiClient.Builder(
						getApplicationContext())
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(Games.API)
						.addScope(Games.SCOPE_GAMES)
						.build();
				// Publishes the client to the shared configuration before it connects. onConnected
				// publishes it again and sign-out clears it.
				Configuration.getInstance().setGoogleApiClientConnected(mGoogleApiClient);

				// Set the click listeners for the sign-in buttons
				for (int id : CLICKABLES) {
					// The listeners are set again on every refresh, replacing the earlier ones.
					findViewById(id).setOnClickListener(this);
				}

				if (mGoogleApiClient == null) {

					switchToScreen(R.id.screen_sign_in);

				}
				// Si no esta conectado debo proceder a conectarlo
				else if (!mGoogleApiClient.isConnected()) {
					Log.i(TAG,
							"MenuActivityGP Connecting client to GoogleApi...");
					switchToScreen(R.id.screen_wait);

					// The result arrives asynchronously in onConnected or onConnectionFailed, and
					// both replace screen_wait.
					mGoogleApiClient.connect();

				} else {
					Log.i(TAG,
							"MenuActivityGP: client was already connected on onStart()");
				}
			}
		} else {
			switchToScreen(R.id.screen_internetrequired);
		}
	}

	/**
	 * Handles the sign-in panel buttons. Sign-in and sign-out are checked first in their own if,
	 * then a separate chain handles the match and records buttons.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_sign_in) {
			// Start the sign-in flow
			Log.i(TAG, "Sign-in button clicked");
			// Marks the attempt as user-initiated, so onConnectionFailed will try to resolve a
			// failure.
			mSignInClicked = true;
			mGoogleApiClient.connect();
		} else if (v.getId() == R.id.button_sign_out) {
			// sign out.
			Log.i(TAG, "Sign-out button clicked");
			mSignInClicked = false;
			// Signs out of Games before disconnecting, then clears the client from the shared
			// configuration and shows the sign-in screen.
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			Configuration.getInstance().setGoogleApiClientConnected(null);
			switchToScreen(R.id.screen_sign_in);
		}

		if (v.getId() == R.id.button_invite_players) {

			try {

				// Each match entry point first resets the real-time game and controller and
				// swallows any error, so the new room starts from reset state.
				Game.newRealTimeGameAsInvited();
				RealTimeCtrl.getInstance();
				RealTimeCtrl.reset();

			} catch (Exception e) {
			}

			// show the UI to select the opponents
			Intent intent = Games.RealTimeMultiplayer
					.getSelectOpponentsIntent(mGoogleApiClient, MIN_PLAYERS,
							MAX_PLAYERS);
			// screen_wait raises the shared progress dialog while the picker runs; the result
			// returns under RC_SELECT_PLAYERS.
			switchToScreen(R.id.screen_wait);
			startActivityForResult(intent, RC_SELECT_PLAYERS);

		} else if (v.getId() == R.id.button_see_invitations) {

			try {

				Game.newRealTimeGameAsInvited();
				RealTimeCtrl.getInstance();
				RealTimeCtrl.reset();

			} catch (Exception e) {
			}

			// show list of pending invitations
			Intent intent = Games.Invitations.getInvitationInboxIntent(this.mGoogleApiClient);
			switchToScreen(R.id.screen_wait);
			startActivityForResult(intent, RC_INVITATION_INBOX);

		} else if (v.getId() == R.id.button_accept_popup_invitation) {

			try {

				Game.newRealTimeGameAsInvited();
				RealTimeCtrl.getInstance();
				RealTimeCtrl.reset();

			} catch (Exception e) {
			}

			// user wants to accept the invitation shown on the invitation
			// popup
			// (the one we got through the OnInvitationReceivedListener).
			acceptInviteToRoom(mIncomingInvitationId);
			// The pending id is cleared after joining, so the popup stays hidden on the next
			// switchToScreen.
			mIncomingInvitationId = null;

		} else if (v.getId() == R.id.button_quick_game) {

			try {

				Game.newRealTimeGameAsInvited();
				RealTimeCtrl.getInstance();
				RealTimeCtrl.reset();

			} catch (Exception e) {
			}

			startQuickGame();

		} else if (v.getId() == R.id.button_records_realtime) {

			// Works like the single-player scores, but asks for the real-time score using the
			// controller's alias. Only its score list is shown, or null when the call failed.
			if (Util.isNetworkConnected(this)) {

				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(this, "", "Loading...",
							true);
					progressDialog.show();
				}

				// Send
				new AsyncTask<Integer, Void, Boolean>() {

					private String errorText = null;
					private RealTimeScore rtScore = null;

					@Override
					protected Boolean doInBackground(Integer... params) {
						try {
							rtScore = ServerDroidSecureCtrl.getInstance()
									.getRealTimeScore(
											Configuration.getInstance()
													.getGameName(),
											Configuration.getInstance()
													.getUid(),
											RealTimeCtrl.getInstance()
													.getMyAlias(), 0);

						} catch (Exception e) {
							errorText = e.getMessage();
							return false;
						}
						return true;
					}

					protected void onPostExecute(Boolean result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						progressDialog = null;
						showScore(rtScore != null ? rtScore.getScoreList() : null, errorText);
					}
				}.execute();
			} else {
				Toast.makeText(this,
						getString(R.string.error_general_connection),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Reads game.gp.compatibilityVersion, default "0", as a number; for example, "3" gives 3. A
	 * value that is not a whole number makes Long.valueOf throw NumberFormatException. The result
	 * becomes the room variant, and auto-matching pairs only players who request the same variant.
	 */
	private long getFilterPlayerMask() {
		long playermask = 0;

		String version = Configuration
				.getInstance()
				.getPropertyValue(
						"game.gp.compatibilityVersion", "0");

		playermask = Long.valueOf(version);

		Log.i(TAG, "Setting filter MASK " + playermask);

		return playermask;
	}

	/**
	 * Creates an auto-matched room with one random opponent and the configured variant. Messages
	 * go to RealTimeCtrl, and the creation result comes back through onRoomCreated.
	 */
	void startQuickGame() {

		// quick-start a game with 1 randomly selected opponent

		int minAutoPlayers = MIN_PLAYERS;

		int maxAutoPlayers = MAX_PLAYERS;

		// Asks for exactly one auto-matched player, with exclusive bit mask 0, so no role
		// restriction applies.
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
				minAutoPlayers, maxAutoPlayers, 0L);

		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		rtmConfigBuilder
				.setMessageReceivedListener(RealTimeCtrl.getInstance());
		rtmConfigBuilder.setRoomStatusUpdateListener(this);
		rtmConfigBuilder.setVariant((int) this.getFilterPlayerMask());
		rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

		switchToScreen(R.id.screen_wait);
		// The screen stays on from here until leaveRoom or onStop clears the flag.
		keepScreenOn();

		Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
	}

	/*
	 * CALLBACKS SECTION. This section shows how we implement the several games
	 * API callbacks.
	 */

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Routes the results of the player picker, the invitation inbox, the waiting room and the
		// sign-in resolution.
		Log.i(TAG, "Callback onActivityResult SocialFragment" + requestCode
				+ " -" + responseCode);
		switch (requestCode) {
		case RC_SELECT_PLAYERS:
			handleSelectPlayersResult(responseCode, intent);
			break;

		case RC_INVITATION_INBOX:
			handleInvitationInboxResult(responseCode, intent);
			break;

		case RC_WAITING_ROOM:
			// we got the result from the "waiting room" UI.
			if (responseCode == Activity.RESULT_OK) {

				// ready to start playing
				Log.i(TAG, "Starting game (waiting room returned OK).");
				// Only RESULT_OK from the waiting room starts the match; left-room, cancel and any
				// other code all lead to leaveRoom.
				this.startGame();

			} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {

				// player indicated that they want to leave the room
				leaveRoom();

			} else if (responseCode == Activity.RESULT_CANCELED) {

				// Dialog was cancelled (user pressed back key); for simplicity,
				// assume that means that they want to leave the room.
				leaveRoom();
			} else {
				leaveRoom();
			}
			break;

		case RC_SIGN_IN:
			Log.i(TAG, "onActivityResult with requestCode == RC_SIGN_IN, "
					+ "responseCode=" + responseCode + ", intent=" + intent);
			// Both flags are cleared whatever the outcome, so a later failure can be resolved
			// again. On success the client reconnects; otherwise an error dialog and the sign-in
			// screen appear.
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode,
						responseCode, R.string.signin_other_error);
				switchToScreen(R.id.screen_sign_in);
			}
			break;
		}
		// super is still called so that fragments hosted by this activity receive their results.
		super.onActivityResult(requestCode, responseCode, intent);
	}

	// Handle the result of the "Select players UI" we launched when the user
	// clicked the
	// "Invite friends" button. We react by creating a room with those players.
	private void handleSelectPlayersResult(int response, Intent data) {
		// Any response other than RESULT_OK returns to the main or sign-in screen. On success, the
		// chosen player ids are invited, plus auto-match criteria when the picker asked for extra
		// random players.
		Log.i(TAG, "RealTimeGP callback selectPlayers...");
		if (response != Activity.RESULT_OK) {
			Log.i(TAG,
					"RealTimeGP selectPlayers *** select players UI cancelled, "
							+ response);
			switchToMainScreen();
			return;
		}

		Log.i(TAG,
				"RealTimeGP selectPlayers Select players UI succeeded.");

		// get the invitee list
		final ArrayList<String> invitees = data
				.getStringArrayListExtra("players");
		Log.i(TAG, "RealTimeGP selectPlayers Invitee count: " + invitees.size());
		for (String invitee : invitees) {
			Log.i(TAG, "RealTimeGP selectPlayers Invitee: " + invitee);
		}

		// get the automatch criteria
		Bundle autoMatchCriteria = null;
		// Both counts default to 0, and criteria are added only when either is positive; for
		// example, min 0 and max 1 still add a slot for one auto-matched player.
		int minAutoMatchPlayers = data.getIntExtra(
				"min_automatch_players", 0);
		int maxAutoMatchPlayers = data.getIntExtra(
				"max_automatch_players", 0);

		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
					minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			Log.i(TAG, "RealTimeGP selectPlayers  Automatch criteria: "
					+ autoMatchCriteria);
		}

		// create the room
		Log.i(TAG, "RealTimeGP selectPlayers Creating room...");

		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		rtmConfigBuilder.addPlayersToInvite(invitees);
		rtmConfigBuilder
				.setMessageReceivedListener(RealTimeCtrl.getInstance());
		rtmConfigBuilder.setRoomStatusUpdateListener(this);
		if (autoMatchCriteria != null) {
			rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}
		switchToScreen(R.id.screen_wait);
		keepScreenOn();

		// Room creation is asynchronous; onRoomCreated receives the room and opens the waiting
		// room.
		Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
		Log.i(TAG,
				"RealTimeGP selectPlayers Room created, waiting for it to be ready...");
	}

	// Handle the result of the invitation inbox UI, where the player can pick
	// an invitation
	// to accept. We react by accepting the selected invitation, if any.
	private void handleInvitationInboxResult(int response, Intent data) {
		// A cancelled inbox goes back to the menu; otherwise the chosen invitation is joined
		// through acceptInviteToRoom.
		if (response != Activity.RESULT_OK) {
			Log.i(TAG, "*** invitation inbox UI cancelled, " + response);
			switchToMainScreen();
			return;
		}

		Log.i(TAG, "Invitation inbox UI succeeded.");
		Invitation inv = data.getExtras().getParcelable("invitation");

		// accept invitation
		acceptInviteToRoom(inv.getInvitationId());
	}

	/**
	 * Only screen_wait shows the shared progress dialog; any other screen dismisses it and drops the
	 * static reference. The id passed must be one of SCREENS, otherwise every screen is hidden.
	 */
	void switchToScreen(int screenId) {

		if (R.id.screen_wait == screenId) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "",
						getString(R.string.gp_waiting), true);
				progressDialog.show();
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

		// make the requested screen visible; hide all others.
		for (int id : SCREENS) {
			findViewById(id).setVisibility(screenId == id ? View.VISIBLE
					: View.GONE);
		}
		mCurScreen = screenId;

		// should we show the invitation popup?
		boolean showInvPopup;
		// The popup layer sits outside SCREENS and shows only while an invitation is pending on
		// the main screen. For example, an invitation that arrives during screen_wait stays hidden
		// until the next switch to screen_main.
		if (mIncomingInvitationId == null) {
			showInvPopup = false; // no invitation, so no popup
		} else /* incoming invitation != null */{
			showInvPopup = (mCurScreen == R.id.screen_main); // only show if on
																// main screen
		}
		findViewById(R.id.invitation_popup).setVisibility(
				showInvPopup ? View.VISIBLE : View.GONE);
	}

	void switchToMainScreen() {
		// Picks the main screen when the client is connected and the sign-in screen otherwise; a
		// null client counts as not connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Log.i(TAG, "Showing social menu....");
			switchToScreen(R.id.screen_main);

		} else {
			Log.i(TAG, "Showing google play sign-in menu....");
			switchToScreen(R.id.screen_sign_in);
		}
	}

	/*
	 * GAME LOGIC SECTION. Methods that implement the game's rules.
	 */

	// Keeps the screen on during gameplay.
	void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Clears the flag that keeps the screen on.
	void stopKeepingScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Accept the given invitation.
	void acceptInviteToRoom(String invId) {

		// Resets the real-time state here too, so the paths through onConnected's hint and the
		// inbox also start from reset state. Errors here and while joining are swallowed.
		try {

			Game.newRealTimeGameAsInvited();
			RealTimeCtrl.getInstance();
			RealTimeCtrl.reset();

		} catch (Exception e) {
		}

		// accept the invitation
		try {
			Log.i(TAG, "Accepting invitation: " + invId);
			RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
			roomConfigBuilder.setInvitationIdToAccept(invId)
					.setMessageReceivedListener(RealTimeCtrl.getInstance())
					.setRoomStatusUpdateListener(this);
			switchToScreen(R.id.screen_wait);
			keepScreenOn();
			// Joining is asynchronous; onJoinedRoom reports the result and opens the waiting room.
			Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfigBuilder.build());
		} catch (Exception e) {

		}
	}

	// start the gameplay phase of the game.
	private void startGame() {

		// Waits in the background behind a modal spinner for the game to hold all its questions,
		// then opens QuestionActivity. A timeout, an error or a cancel leaves the room and shows
		// an error instead.
		Log.i(TAG, "startGame....");

		final ProgressDialog waitDialog = new ProgressDialog(this);

		waitDialog.setMessage(getString(R.string.gp_waiting_foroponent));
		waitDialog.setTitle(getString(R.string.gp_waiting_progress));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setCancelable(false);
		// set cancel listener
		final AsyncTask<?, ?, ?>[] waitTask = new AsyncTask<?, ?, ?>[1];
		waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						// Cancel interrupts the waiting loop, leaves the room through the
						// controller and returns to the menu with the cancelled message.
						waitTask[0].cancel(true);
						RealTimeCtrl.getInstance().leaveRoom();
						dialog.dismiss();
						showGameError(getString(R.string.gp_cancelled));

					}
				});

		Log.i(TAG, "startGame launching task....");
		// launch the task that waits until all questions are received
		waitTask[0] = new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				waitDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {

					String name;

					// The master creates a new real-time game, gives the controller the room data
					// and broadcasts INIT. The other side only hands over the room data and then
					// waits like the master.
					if (amIMasterPlayer()) {
						Log.i(TAG, "startGame as master");
						name = "master";
						Game.newGame(Game.GameType.REALTIME);
						RealTimeCtrl.getInstance().setDataForRealTime(
								mGoogleApiClient, mRoomId, mParticipants, mMyId);
						RealTimeCtrl.getInstance().broadcastGame(
								GameRealTime.RealTimeMessage.INIT);
					} else {
						Log.i(TAG, "startGame as slave");
						name = "slave";
						RealTimeCtrl.getInstance().setDataForRealTime(
								mGoogleApiClient, mRoomId, mParticipants, mMyId);
					}

					int counter = 0;

					// Polls every 500 ms; after 60 checks, about 30 seconds, it throws and the
					// task reports failure.
					while (!((GameRealTime) Game.getInstance())
							.hasAllQuestions()) {
						Thread.sleep(500);
						Log.i(TAG,
								"Waiting for receiving all questions..........."
										+ name + " " + counter);
						if (++counter >= 60) {
							throw new Exception("Abortando por timeout...");
						}
					}

				} catch (Exception e) {
					Log.i(TAG, "startGame ERROR " + e.getMessage());
					return false;
				}
				return true;
			}

			// Update progress
			@Override
			protected void onProgressUpdate(Integer... values) {
				int round = Math.round((float) values[0] * 100);
				waitDialog.setProgress(round);
			}

			// Process Results
			protected void onPostExecute(Boolean result) {
				waitDialog.dismiss();

				// On success QuestionActivity starts from the application context; on failure the
				// player leaves the room and returns to the menu with the cancelled message.
				if (result) {

					Intent sigIntent = new Intent(getApplicationContext(),
							QuestionActivity.class);
					startActivity(sigIntent);

				} else {
					RealTimeCtrl.getInstance().leaveRoom();
					showGameError(getString(R.string.gp_cancelled));
				}
			}
		}.execute();
	}

	// Leave the room.
	void leaveRoom() {
		// With a known room, it asks Games to leave and shows screen_wait until onLeftRoom
		// switches back; with no room id, it goes straight to the menu.
		Log.i(TAG, "Leaving room.");
		stopKeepingScreenOn();
		if (mRoomId != null) {
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
			mRoomId = null;
			switchToScreen(R.id.screen_wait);
		} else {
			switchToMainScreen();
		}
	}

	// The participant with the lowest id hash acts as master
	private boolean amIMasterPlayer() {

		boolean masterPlayer = false;

		String lowestParticipant = null;

		Log.i(TAG, "\t Participants " + mParticipants.size());

		// The strict < keeps the first participant when two hashes tie. For example, with ids
		// hashing to 40 and -7, -7 is lowest, so the device whose mMyId has that hash becomes
		// master; each device running this over the same list reaches the same choice.
		int lowest = Integer.MAX_VALUE;

		for (Participant part : mParticipants) {

			Log.i(TAG, "\t Participant " + part.getParticipantId() + "-"
					+ mMyId + "-" + part.getParticipantId().hashCode());

			if (part.getParticipantId().hashCode() < lowest) {

				Log.i(TAG, "\t its lowest " + part.getParticipantId().hashCode());

				lowest = new Integer(part.getParticipantId().hashCode());
				lowestParticipant = new String(part.getParticipantId());

			}
		}

		Log.i(TAG, "\t Lowest Participant " + lowestParticipant + "-" + mMyId);

		if (lowestParticipant.equals(mMyId)) {
			masterPlayer = true;
		} else {
			masterPlayer = false;
		}

		return masterPlayer;
	}

	/*
	 * MISC SECTION. Miscellaneous methods.
	 */

	@Override
	public void onConnected(Bundle connectionHint) {
		// Publishes the connected client and listens for invitations. If the connection hint
		// carries an invitation, it joins that room at once instead of showing the menu. Any
		// exception is swallowed.
		try {
			Log.i(TAG, "onConnected() called. Sign in successful!");

			Log.i(TAG, "onConnected Sign-in succeeded.");
			Configuration.getInstance().setGoogleApiClientConnected(mGoogleApiClient);

			// register listener so we are notified if we receive an invitation
			Games.Invitations.registerInvitationListener(mGoogleApiClient, this);

			if (connectionHint != null) {
				Log.i(TAG,
						"onConnected: connection hint provided. Checking for invite.");
				Invitation inv = connectionHint
						.getParcelable("invitation");
				if (inv != null && inv.getInvitationId() != null) {
					// accept the invitation from the connection hint
					Log.i(TAG,
							"onConnected: connection hint has a room invite!");
					acceptInviteToRoom(inv.getInvitationId());
					return;
				}
			}

			// we are already connected at this point
			mResolvingConnectionFailure = false;

			switchToMainScreen();
		} catch (Exception e) {

		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects at once; the outcome arrives again in onConnected or onConnectionFailed.
		Log.i(TAG,
				"onConnectionSuspended() called. Trying to reconnect.");
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i(TAG,
				"onConnectionFailed() called, result: " + connectionResult);

		// While a resolution is already pending, a further failure only shows the sign-in screen.
		if (mResolvingConnectionFailure) {
			Log.i(TAG,
					"onConnectionFailed() ignoring connection failure; already resolving.");
			switchToScreen(R.id.screen_sign_in);
			return;
		}

		// Resolution is tried on the first automatic failure or after a sign-in click, and both
		// triggers are then used up. For example, a second automatic failure without a click falls
		// through to the sign-in screen.
		if (mSignInClicked || mAutoStartSignInFlow) {
			// Attempt to start Google Play Services
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			Log.i(TAG,
					"onConnectionFailed() trying to solve with BaseGameUtils.");
			mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(
							this, // UI context
							mGoogleApiClient, connectionResult, RC_SIGN_IN,
							getString(R.string.signin_other_error));
		}

		// Put code here to display the sign-in button
		if (mResolvingConnectionFailure) {
			// A resolution in progress keeps screen_wait until RC_SIGN_IN returns to
			// onActivityResult.
			switchToScreen(R.id.screen_wait);
		} else {
			switchToScreen(R.id.screen_sign_in);
		}
	}

	// Show the waiting room UI to track the progress of other players as they
	// enter the
	// room and get connected.
	void showWaitingRoom(Room room) {
		// minimum number of players required for our game
		// For simplicity, we require everyone to join the game before we start
		// it
		// (this is signaled by Integer.MAX_VALUE).

		if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {

			final int MIN_PLAYERS = Integer.MAX_VALUE;
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(this.mGoogleApiClient,
					room, MIN_PLAYERS);

			// show waiting room UI
			startActivityForResult(i, RC_WAITING_ROOM);
		} else {
			// A client that is not connected cannot open the waiting room, so an error dialog
			// appears and the menu returns.
			showGameError(getString(R.string.gp_error_room_disconnected));
		}
	}

	/**
	 * INVITATION AND ROOMS LISTENERS
	 */

	// Called when we receive an invitation to play a game. We react by showing
	// the invitation popup.
	@Override
	public void onInvitationReceived(Invitation invitation) {
		Log.i(TAG, "Invitation received............");

		try {

			// Only the latest invitation id is kept, so a newer one replaces an older one.
			mIncomingInvitationId = invitation.getInvitationId();

			Log.i(TAG, "Foreground.......... Not showing ALERT..........");

			TextView tvInvDetails = (TextView) findViewById(R.id.incoming_invitation_text);
			tvInvDetails.setText(invitation.getInviter().getDisplayName() + " "
					+ getText(R.string.gp_someone_is_inviting_you));

			// Redrawing the current screen shows the popup only when that screen is screen_main.
			switchToScreen(mCurScreen); // This will show invitation popup

			// When the activity is not in the foreground, the invitation is also announced with a
			// toast and an alert dialog.
			if (!isInForeground) {

				Log.i(TAG, "Showing ALERT..........");
				Toast.makeText(
						this,
						invitation.getInviter().getDisplayName() + " "
								+ getText(R.string.gp_someone_is_inviting_you),
						Toast.LENGTH_LONG).show();
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(
								invitation.getInviter().getDisplayName() + " "
										+ getText(R.string.gp_someone_is_inviting_you))
						.setNeutralButton(android.R.string.ok, null).create();

				alertDialog.show();

			}
		} catch (Exception e) {
			Log.i(TAG,
					"Unable to manage Invitation received......"
							+ e.getMessage());
		}
	}

	@Override
	public void onInvitationRemoved(String invitationId) {

		// Only the pending invitation is cleared and removals of other ids are ignored; the redraw
		// then hides the popup.
		if (mIncomingInvitationId != null
				&& mIncomingInvitationId.equals(invitationId)) {
			mIncomingInvitationId = null;
			switchToScreen(mCurScreen);
		}
	}

	/**
	 * ROOM STATUS
	 */
	@Override
	public void onConnectedToRoom(Room room) {
		Log.i(TAG, "onConnectedToRoom.");

		// Captures the participants, the local participant id and the player's display name as the
		// alias. A room id already set by onRoomCreated is kept.
		mParticipants = room.getParticipants();
		mMyId = room.getParticipantId(Games.Players
				.getCurrentPlayerId(this.mGoogleApiClient));

		String alias = Games.Players.getCurrentPlayer(this.mGoogleApiClient)
				.getDisplayName();

		Configuration.getInstance().setGooglePlayAlias(alias);

		if (mRoomId == null)
			mRoomId = room.getRoomId();

		Log.i(TAG, "onConnectedToRoom Room ID: " + mRoomId);
		Log.i(TAG, "onConnectedToRoom My ID " + mMyId);
		Log.i(TAG, "onConnectedToRoom << CONNECTED TO ROOM>>");
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		Log.i(TAG, "onDisconnectedFromRoom ...");
		// Clearing mRoomId before updateRoom makes a later leaveRoom skip the leave call and go
		// straight to the menu.
		mRoomId = null;

		this.updateRoom(room);
	}

	@Override
	public void onP2PConnected(String recipientId) {
		Log.i(TAG, "onP2PConnected ...");
	}

	@Override
	public void onP2PDisconnected(String recipientId) {
		Log.i(TAG, "onP2PDisconnected ...");
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		// Every membership change callback below funnels into updateRoom.
		Log.i(TAG, "onPeerDeclined ...");
		this.updateRoom(room);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> recipientIds) {
		Log.i(TAG, "onPeerInvitedToRoom ...");
		this.updateRoom(room);
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		Log.i(TAG, "onPeerJoined ...");
		this.updateRoom(room);
	}

	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		Log.i(TAG, "onPeerLeft ...");
		this.updateRoom(room);
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		Log.i(TAG, "onPeersConnected ... " + peers.size());
		this.updateRoom(room);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		Log.i(TAG, "onPeersDisconnected ..." + peers.size());
		this.updateRoom(room);
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		Log.i(TAG, "onRoomAutoMatching ...");
		this.updateRoom(room);
	}

	@Override
	public void onRoomConnecting(Room room) {
		Log.i(TAG, "onRoomConnecting ...");
		this.updateRoom(room);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		Log.i(TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
		// A failed join shows the error with its status code in brackets and returns to the menu;
		// success opens the waiting room.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			Log.i(TAG, "onJoinedRoom *** Error: onRoomConnected, status "
					+ statusCode);
			showGameError(getString(R.string.gp_error_room_joining) + "["
					+ statusCode + "]");
			return;
		}

		// show the waiting room UI
		showWaitingRoom(room);
	}

	// Called when we've successfully left the room (this happens a result of
	// voluntarily leaving
	// via a call to leaveRoom(). If we get disconnected, we get
	// onDisconnectedFromRoom()).
	@Override
	public void onLeftRoom(int statusCode, String roomId) {

		// Called once the leave completes; it replaces the screen_wait that leaveRoom showed.
		Log.i(TAG, "onLeftRoom, code " + statusCode);

		// we have left the room; return to main screen.
		switchToMainScreen();
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		Log.i(TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
		// A connected room only refreshes the participants; the match starts when the waiting room
		// returns RESULT_OK.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			Log.i(TAG, "onRoomConnected *** Error: onRoomConnected, status "
					+ statusCode);
			showGameError(getString(R.string.gp_error_room_connecting) + "["
					+ statusCode + "]");
			return;
		}

		updateRoom(room);
	}

	// Called when room has been created
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		Log.i(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
		// Errors show a dialog with the status code and return to the menu. On success the creator
		// stores the room id here, while a joiner gets it in onConnectedToRoom.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			Log.i(TAG, "*** Error: onRoomCreated, status " + statusCode);
			showGameError(getString(R.string.gp_error_room_creating) + "["
					+ statusCode + "]");
			return;
		}

		// save room ID so we can leave cleanly before the game starts.
		mRoomId = room.getRoomId();

		// show the waiting room UI
		showWaitingRoom(room);
	}

	// Show an error message and return to main screen.
	void showGameError(String message) {

		// The dialog and the screen switch happen together, so the error appears over the main or
		// sign-in screen.
		BaseGameUtils.makeSimpleDialog(this, message).show();
		switchToMainScreen();
	}

	// Update the participants and mark on the game who has left the room.
	void updateRoom(Room room) {
		// A null room keeps the previous participant list; a non-null room also passes the new
		// list to the controller.
		if (room != null) {
			mParticipants = room.getParticipants();
			RealTimeCtrl.getInstance().updateParticipantsIfNeeded(mParticipants);
		}

		try {
			GameRealTime game = (GameRealTime) Game.getInstance();

			// Disconnect flags are set only when a real-time game exists and the local id is
			// known, which is after onConnectedToRoom.
			if (game != null && game instanceof GameRealTime && mMyId != null) {

				Log.i(TAG, "\tUpdate room. MyID " + mMyId);

				boolean myFound = false;
				boolean partnerFound = false;

				for (Participant part : mParticipants) {

					Log.i(TAG, "\tUpdate room. Participant "
							+ part.getDisplayName() + "-" + part.getStatus()
							+ "-" + part.getParticipantId());

					// One who left stays in the list with another status: only joined ones count
					if (part.getStatus() != Participant.STATUS_JOINED) {
						continue;
					}
					if (part.getParticipantId().equals(mMyId)) {
						myFound = true;
					} else {
						partnerFound = true;
					}

				}

				// For example, with two participants where the partner is no longer joined,
				// myFound is true and partnerFound is false, so only the remote-disconnected flag
				// is set.
				if (!myFound) {
					Log.i(TAG, "\tI have leave the room........ ");
					game.setHaveIDisconnected(true);
				}

				if (!partnerFound) {
					Log.i(TAG, "\tRemote has leave the room........ ");
					game.setHasRemoteDisconnected(true);
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "onDisconnectedFromRoom Error update room "
					+ e.getMessage(), e);
		}

	}

	/**
	 * Static and toggled in onResume and onPause, so it follows the last instance of this activity
	 * that was resumed or paused.
	 */
	protected static boolean isInForeground = false;
	/** The locale the menu was drawn in */
	private Locale locale;

}
