package es.av.quizPlatform.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.google.android.gms.games.multiplayer.Multiplayer;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuActivityGP extends FragmentActivity {

	private static ViewPager mViewPager;

	private static AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	// Arrows of navigation of application

	private static View vArrowLeftPoints;

	private static View vArrowRightPoints;

	private static View vArrowLeft;

	private static View vArrowRight;

	// Bandera para  mostrar el dedo en la ficha social
	protected static boolean flagShowFingerSocialTabInstructions;

	private static boolean shownFingerSocialTabInstructions;

	private boolean first = true;

	// Flag que indica si la actividad esta en primer plano
	protected static boolean isInForeground;
	/** The locale the menu was drawn in */
	private Locale locale;

	// Spinner compartido por los fragments
	private static ProgressDialog progressDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menu_gp);

		// Create the adapter that will return a fragment for each of the
		// primary sections of the app.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager(), this);

		// Set up the ViewPager, attaching the adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		// Arreglo de navegacion de la aplicacion
		vArrowLeftPoints = findViewById(R.id.arrow_left_selected);
		vArrowRightPoints = findViewById(R.id.arrow_right_selected);
		vArrowLeft = findViewById(R.id.arrow_left_nav);
		vArrowRight = findViewById(R.id.arrow_right_nav);

		// Background
		setBackground(R.id.parentLayout);

		// Both finger flags are reset on every creation, so the finger hint runs at most once per
		// activity instance.
		flagShowFingerSocialTabInstructions = false;
		shownFingerSocialTabInstructions = false;

		// Aqui mostramos las instrucciones
		if (first) {
			showInstructions();
		} else {
			// En el resume habra que mostrar las instrucciones
			flagShowFingerSocialTabInstructions = true;
		}

		// Si no existe actividad de referencia, salimos de forma ordenada
		if (Configuration.getInstance().getActivityReference() == null) {
			try {
				Log.i(Configuration.TAG,
						"menuActivity va a PETAR.. lo hacemos ordenado al menos  "
								+ Configuration.getInstance().getGameName());
				Log.i(Configuration.TAG,
						"bundle " + (savedInstanceState != null ? savedInstanceState.getString("NOMBRE") : null));
				System.exit(0);
			} catch (Throwable t) {
				Log.i(Configuration.TAG, "excepcion  " + t);
			}
		}

		// PUBLICIDAD ADMOB ... ADD PUBLICITY ADMOB ......

		LinearLayout layoutPublicity = (LinearLayout) this
				.findViewById(R.id.layoutPublicity);

		// The banner is added only when the configured engine is ADMOB; otherwise layoutPublicity
		// stays empty.
		if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance()
				.getPublicityEngine())) {
			// Se crea el adView
			final AdView adView = new AdView(this);

			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(Configuration.getInstance().getPropertyValue(
					"game.admob.smart"));
			
			LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			layoutPublicity.setBackgroundColor(Color.BLACK);
			layoutPublicity.addView(adView, params);

			final AdRequest.Builder adRequest = new AdRequest.Builder();

			// Dispositivos de prueba
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adRequest.addTestDevice("B1F9FB98C993A8945D44A43036D2167B");
			adRequest.addTestDevice("8D85EC3CDB80A734E07726EDB145BB9E");
			adRequest.addTestDevice("FA4D8E842E2799D937BDF1D088ACAFC3");
			adRequest.addTestDevice("201769470B55FE8BFC9B0DC24200BDDF");
			adRequest.addTestDevice("4DBDF324AEA4A774D545C093D6CF211F");
			adRequest.addTestDevice("A8BA0BB54A58FFB2A09F06219272D166");
			adRequest.addTestDevice("DE62565AE7BE937314F332DB5B7ACEAA");

			adView.loadAd(adRequest.build());

			adView.setAdListener(new AdListener() {
			});

			layoutPublicity.invalidate();
		}

		shownFingerSocialTabInstructions = false;
	}
	
	/**
	 * Returns the upper-case hex MD5 of ANDROID_ID, the form the test device list above uses.
	 */
	public String getAdmobTestId(){
		String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		return md5(android_id).toUpperCase();
	}
	
	/**
	 * Returns the lower-case hex MD5 of the string's default-charset bytes, 32 characters for the
	 * 16-byte digest. If MD5 is unavailable, it returns an empty string.
	 */
	private final static String md5(final String s) {

	    final String MD5 = "MD5";

	    try {

	        // Create MD5 Hash

	        MessageDigest digest = java.security.MessageDigest

	                .getInstance(MD5);

	        digest.update(s.getBytes());

	        byte messageDigest[] = digest.digest();

	        // Create Hex String

	        StringBuffer hexString = new StringBuffer();

	        for (int i = 0; i < messageDigest.length; i++) {

	            // The mask stops sign extension: byte -1 becomes "ff", not "ffffffff". A byte of
	            // 0x0A gives "a", which the loop below pads to "0a".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);

	            while (h.length() < 2)

	                h = "0" + h;

	            hexString.append(h);

	        }

	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {

	    }

	    return "";

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A menu shown again after Options changed the locale starts anew in the new one (a fresh
		// start, as the pager's cached fragments would not survive a recreate)
		if (locale != null && !locale.equals(getResources().getConfiguration().locale)) {
			finish();
			startActivity(getIntent());
		}
		locale = getResources().getConfiguration().locale;
		// Read by SocialFragment.onInvitationReceived to decide whether to add a toast and an
		// alert.
		isInForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInForeground = false;
	}

	/**
	 * Instalacion del backgound en todas las pantallas
	 * 
	 * @param idview
	 */
	private void setBackground(int idview) {
		try {
			View parentLayout = findViewById(idview);
			int resourceId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("img_background","drawable",
					Configuration.getInstance().getActivityReferenceGame().getPackageName());
			parentLayout.setBackgroundDrawable(Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(resourceId));
			parentLayout.invalidate();
		} catch (Exception ex) {
		}
	}

	/**
	 * Sobreescribimos el evento onKeyDown
	 * 
	 * @param int
	 *            keyCode
	 * 
	 * @param KeyEvent
	 *            event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handled here: the quit dialog decides, so the key is not tracked towards finishing
			quit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onArrowNavigationClick(View v) {

		// Buscamos de nuevo las flechas en la vista actual
		View vArrowLeftSelected = this.findViewById(R.id.arrow_left_selected);
		View vArrowRightSelected = this.findViewById(R.id.arrow_right_selected);
		View vArrowLeftNav = this.findViewById(R.id.arrow_left_nav);
		View vArrowRightNav = this.findViewById(R.id.arrow_right_nav);

		// A tag of "R" moves right; any other tag moves left. The arrow views are looked up again
		// rather than taken from the static fields.
		if ("R".equalsIgnoreCase((String) v.getTag())) {
			this.mViewPager.arrowScroll(View.FOCUS_RIGHT);
			vArrowLeftSelected.setVisibility(View.GONE);
			vArrowRightSelected.setVisibility(View.VISIBLE);
			vArrowLeftNav.setVisibility(View.VISIBLE);
			vArrowRightNav.setVisibility(View.GONE);

			// Refrescamos la tab
			Fragment socialFragment = mAppSectionsPagerAdapter.getItem(1);
			if (socialFragment != null
					&& (socialFragment instanceof SocialFragment)) {
				((SocialFragment) socialFragment).refreshSocial();
			}

		} else {
			// Aqui vuelvo hacia atras
			this.mViewPager.arrowScroll(View.FOCUS_LEFT);
			vArrowLeftSelected.setVisibility(View.VISIBLE);
			vArrowRightSelected.setVisibility(View.GONE);
			vArrowLeftNav.setVisibility(View.GONE);
			vArrowRightNav.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Muestra las instrucciones por defecto
	 */
	public void showInstructions() {
		showInstructions(1, false);
	}

	/**
	 * Control de instrucciones
	 */
	public void showInstructions(final int pageNumber, final boolean next) {

		int resourceId;
		String instruction = null;

		// Show instructions?
		if (Configuration.getInstance().getInstructions()) {

			// Page 0 has no message text; it is an image-only splash. Pages from 1 up read the
			// string "instructions_msg" + page from the game package.
			if (pageNumber != 0) {
				resourceId = Configuration
						.getInstance()
						.getActivityReferenceGame()
						.getResources()
						.getIdentifier(
								"instructions_msg" + pageNumber,
								"string",
								Configuration.getInstance()
										.getActivityReferenceGame()
										.getPackageName());
				instruction = Configuration.getInstance()
						.getActivityReferenceGame().getString(resourceId);
			}

			// custom dialog
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_instructions);
			dialog.setTitle(R.string.instructions_tittle);

			UtilView.insertDrawableInImage(R.id.image, UtilView.ICON_BIG, dialog);

			// Animacion
			// imgTutorial
			ImageView img = (ImageView) dialog.findViewById(R.id.imgTutorial);
			int idAnimation = Configuration
					.getInstance()
					.getActivityReferenceGame()
					.getResources()
					.getIdentifier(
							"tutorial_animation" + pageNumber,
							"drawable",
							Configuration.getInstance()
									.getActivityReferenceGame()
									.getPackageName());

			// getIdentifier returns 0 when no "tutorial_animation" + page drawable exists; the
			// image is then hidden.
			if (idAnimation != 0) {
				try {
					img.setBackgroundResource(idAnimation);
					AnimationDrawable frameAnimation = (AnimationDrawable) img
							.getBackground();
					frameAnimation.start();
				} catch (Exception ex) {
					Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				img.setVisibility(View.GONE);
			}

			// instructionMsg
			TextView txtMsg = (TextView) dialog
					.findViewById(R.id.instructionMsg);
			txtMsg.setText(instruction);

			Button dialogButton = (Button) dialog
					.findViewById(R.id.dialogButtonOK);

			final CheckBox chk = (CheckBox) dialog
					.findViewById(R.id.chkShowInstructions);

			// Si es solo la inical, quitamos lo demas
			if (pageNumber == 0) {
				img.getLayoutParams().width = 400;
				img.getLayoutParams().height = 800;
				img.setScaleType(ScaleType.FIT_CENTER);
				txtMsg.setVisibility(View.GONE);
				dialogButton.setVisibility(View.GONE);
				chk.setVisibility(View.GONE);

				img.postDelayed(new Runnable() {

					@Override
					public void run() {
						dialog.hide();
						showInstructions(pageNumber + 1, true);
					}
				}, 3000);

			} else {
				dialogButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						CheckBox chk = (CheckBox) dialog
								.findViewById(R.id.chkShowInstructions);

						// Ticking the box turns instructions off in Configuration for later
						// launches.
						if (chk.isChecked()) {
							Configuration.getInstance().showInstructions(false);
						}

						dialog.cancel();

						// Tengo mas instrucciones?
						if (next) {
							showInstructions(pageNumber + 1, false);
						} else {
							flagShowFingerSocialTabInstructions = true;
						}
					}
				});
			}
			dialog.show();
		}
	}

	/**
	 * OK dismisses the dialog and finishes the activity. The other buttons open URLs taken from
	 * the "game.url.*" properties.
	 */
	private void quit() {

		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_quit);
		dialog.setTitle(R.string.quit_tittle);

		UtilView.insertDrawableInImage(R.id.image, UtilView.ICON_BIG, dialog);

		Button btnQuit = (Button) dialog.findViewById(R.id.dialogButtonOK);

		// if button is clicked, close the custom dialog and the activity
		btnQuit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		Button btnNOK = (Button) dialog.findViewById(R.id.dialogButtonNOK);

		// if cancel is clicked, close the custom dialog
		btnNOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// Buttons urls and questions
		Button btnGP = (Button) dialog.findViewById(R.id.dialogButtonGP);

		// if button is clicked, open the Google Play page
		btnGP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goWebGP = new Intent(Intent.ACTION_VIEW);
				goWebGP.setData(Uri.parse(Configuration.getInstance()
						.getPropertyValue("game.url.googleplay")));
				startActivity(goWebGP);
			}
		});

		Button btnFB = (Button) dialog.findViewById(R.id.dialogButtonFB);

		// if button is clicked, open the Facebook page
		btnFB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goWebFB = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Configuration.getInstance().getPropertyValue(
								"game.url.facebook")));
				startActivity(goWebFB);
			}
		});

		Button btnTW = (Button) dialog.findViewById(R.id.dialogButtonTwitter);

		// if button is clicked, open the Twitter page
		btnTW.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goWebTW = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Configuration.getInstance().getPropertyValue(
								"game.url.twitter")));
				startActivity(goWebTW);
			}
		});

		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		Log.i(Configuration.TAG, "Callback onActivityResult DE LA PADRE POSIBLE ERROR!!! "
				+ requestCode + " -" + responseCode);
		// Calling super first lets the support library send results from requests the fragment
		// started itself (players, inbox, waiting room) back to that fragment.
		super.onActivityResult(requestCode, responseCode, intent);

		switch (requestCode) {
		// The sign-in resolution is started with the activity (getActivity() in onConnectionFailed),
		// so its result lands here rather than in the fragment. It is forwarded by hand to the
		// cached fragment at pager position 1.
		case SocialFragment.RC_SIGN_IN:

			// Reenviamos el resultado al socialfragment...
			Fragment socialFragment = mAppSectionsPagerAdapter.getItem(1);
			if (socialFragment != null
					&& (socialFragment instanceof SocialFragment)) {
				((SocialFragment) socialFragment).onActivityResult(requestCode,
						responseCode, intent);
			}
			break;
		}

	}

	/**
	 * 
	 * FRAGMENTS LOGIC.......
	 * 
	 */

	/**
	 * Fragment with the configuration layout.
	 */
	public static class ConfigurationFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Add configuration view
			View cfgView = inflater.inflate(
					R.layout.activity_menu_gp_fragment_configuration, container,
					false);

			return cfgView;
		}
	}

	/**
	 * Fragment with the Google Play real time multiplayer options.
	 */
	public static class SocialFragment extends Fragment implements
			GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener, RoomStatusUpdateListener,
			RoomUpdateListener, OnInvitationReceivedListener, OnClickListener {

		// Requests Types
		public static final int RC_SIGN_IN = 9001;

		final static int RC_SELECT_PLAYERS = 10000;

		final static int RC_INVITATION_INBOX = 10001;

		final static int RC_WAITING_ROOM = 10002;

		// Client used to interact with Google APIs.
		private GoogleApiClient mGoogleApiClient;

		// Are we currently resolving a connection failure?
		private boolean mResolvingConnectionFailure = false;

		// Has the user clicked the sign-in button?
		private boolean mSignInClicked = false;

		// Room ID where the currently active game is taking place; null if we're
		// not playing.
		String mRoomId = null;

		// The participants in the currently active game
		ArrayList<Participant> mParticipants = null;

		// My participant ID in the currently active game
		String mMyId = null;

		// Array of screen ids (except dialog ones)
		final static int[] SCREENS = { R.id.screen_main, R.id.screen_sign_in,
				R.id.screen_wait, R.id.screen_internetrequired };

		// This array lists everything that's clickable, so we can install click
		// event handlers.
		final static int[] CLICKABLES = { R.id.button_accept_popup_invitation,
				R.id.button_invite_players, R.id.button_quick_game,
				R.id.button_see_invitations, R.id.button_sign_in,
				R.id.button_records_realtime, R.id.button_sign_out, };

		// Should we start the flow to sign the user in?
		private boolean mAutoStartSignInFlow = true;

		// Current state of the UI (see show... methods)
		int mCurScreen = -1;

		// invitation id we are currently connecting to, null if none
		String mIncomingInvitationId = null;

		// Maximum num of players in real time
		static final int MAX_PLAYERS = 1;

		// Minimum num of players in real time
		static final int MIN_PLAYERS = 1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Add socialView
			View socialView = inflater.inflate(
					R.layout.activity_menu_gp_fragment_social, container, false);

			return socialView;
		}

		/**
		 * Metodo que gestiona los servicios de google play... e iniciando el
		 * cliente API
		 */
		@Override
		public void onStart() {
			// A fragment restored after a recreation is the one the pager shows: getItem(1) must
			// hand out this one, not build a new, unattached one
			mAppSectionsPagerAdapter.socialFragment = this;
			refreshSocial();

			super.onStart();
		}

		/*
		 * Metodo llamado desde el switch .. para refrescas los datos del
		 * social. *
		 */
		public void refreshSocial() {
			Log.i(Configuration.TAG, "Refreshing social screen..........");
			ImageView imgArena = (ImageView) getView().findViewById(
					R.id.imgArenaNumber);
			Configuration.getInstance().getGooglePlayLevel();

			if (Configuration.getInstance().getPropertyValue("game.aws", "true")
					.equalsIgnoreCase("true")) {

				/**
				 * AWS
				 */

			} else {
				// getGPArenaNumber always returns 1, so this picks the drawable "arena_1" and
				// formats the level text with 1.
				int arenanumber = getGPArenaNumber();

				// Set imagen
				int idImg = this
						.getResources()
						.getIdentifier(
								"arena_" + arenanumber,
								"drawable",
								getActivity().getPackageName());
				imgArena.setImageResource(idImg);

				// Texts
				try {
					String str = null;
					
					// Current Level (LINE TWO)
					
					str = String
							.format(
									Configuration
											.getInstance()
											.getActivityReferenceGame()
											.getString(
													Configuration
															.getInstance()
															.getActivityReferenceGame()
															.getResources()
															.getIdentifier(
																	"current_level_line2",
																	"string",
																	Configuration
																			.getInstance()
																			.getActivityReferenceGame()
																			.getPackageName())),
									arenanumber);
					TextView txtView = (TextView) this.getView()
							.findViewById(R.id.txt_currentlevelline2);
					txtView.setText(str);
					// FONT
					Typeface myTypeface = Typeface.createFromAsset(Configuration
							.getInstance().getActivityReference().getAssets(),
							"fonts/broadcasttitling.ttf");
					txtView.setTypeface(myTypeface);
				} catch (Exception ex) {
					System.out.println("KK");
				}

				// Does network connection exists?
				if (Util.isNetworkConnected(getActivity())) {

					if (mGoogleApiClient != null
							&& mGoogleApiClient.isConnected()) {
						Log.i(Configuration.TAG, "MenuActivityGP: client is connected......... no refreshing...");
						// Everything OK...
						switchToScreen(R.id.screen_main);
					} else {
						// A new client is built whenever the current one is missing or not
						// connected; one still connecting is disconnected first. It is published
						// through Configuration before connecting, and the connection result
						// arrives in onConnected or onConnectionFailed.
						if (mGoogleApiClient != null) {
							mGoogleApiClient.disconnect();
						}
						mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
								.addConnectionCallbacks(this)
								.addOnConnectionFailedListener(this)
								.addApi(Games.API).addScope(Games.SCOPE_GAMES)
								.build();
						
						Configuration.getInstance().setGoogleApiClientConnected(mGoogleApiClient);

						// Binding events for GUI...

						for (int clickable : CLICKABLES) {
							getView().findViewById(clickable).setOnClickListener(
									this);
						}


						if (mGoogleApiClient == null) {
							switchToScreen(R.id.screen_sign_in);
						} else if (!mGoogleApiClient.isConnected()) {
							Log.i(Configuration.TAG, "MenuActivityGP Connecting client to GoogleApi...");
							switchToScreen(R.id.screen_wait);
							mGoogleApiClient.connect();
						} else {
							Log.i(Configuration.TAG,
									"MenuActivityGP: client was already connected on onStart()");
						}
					}

				} else {
					// No network connection
					switchToScreen(R.id.screen_internetrequired);
				}
			}

		}

		@Override
		public void onStop() {
			Log.i(Configuration.TAG, "****  MenuActivityGP got onStop");

			// stop trying to keep the screen on
			stopKeepingScreenOn();

			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				switchToMainScreen();
			} else {
				switchToScreen(R.id.screen_sign_in);
			}
			super.onStop();
		}

		/** The client is kept while stopped, as the room and match screens use it, and released here. */
		@Override
		public void onDestroy() {
			if (mGoogleApiClient != null) {
				mGoogleApiClient.disconnect();
			}
			super.onDestroy();
		}

		/**
		 * Gestion de los botones
		 */
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.button_sign_in) {
				// Start sign-in...
				Log.i(Configuration.TAG, "Sign-in button clicked");
				mSignInClicked = true;
				mGoogleApiClient.connect();
			} else if (v.getId() == R.id.button_sign_out) {
				// Beging signing-out
				Log.i(Configuration.TAG, "Sign-out button clicked");
				mSignInClicked = false;
				Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
				Configuration.getInstance().setGoogleApiClientConnected(null);
				switchToScreen(R.id.screen_sign_in);
			}

			// Every route into a room first resets the realtime game state and RealTimeCtrl.
			// Exceptions from the reset are ignored so the flow can still continue.
			if (v.getId() == R.id.button_invite_players) {

				// Inicializamos todo por si hemos dejado una partida en un
				// estado incorrecto...(debug de programador, o cuando te cae la
				// red)
				try {
					Game.newRealTimeGameAsInvited();
					RealTimeCtrl.getInstance().reset();
				} catch (Exception ignore) {

				}

				// show list of invitable players
				Intent intent = Games.RealTimeMultiplayer
						.getSelectOpponentsIntent(mGoogleApiClient, MIN_PLAYERS,
								MAX_PLAYERS);
				switchToScreen(R.id.screen_wait);
				// Started from the fragment, so the result comes back to
				// SocialFragment.onActivityResult.
				this.startActivityForResult(intent,
						SocialFragment.RC_SELECT_PLAYERS);

			} else if (v.getId() == R.id.button_see_invitations) {

				// Inicializamos todo por si hemos dejado una partida en un
				// estado incorrecto...(debug de programador, o cuando te cae la
				// red)
				try {
					Game.newRealTimeGameAsInvited();
					RealTimeCtrl.getInstance().reset();
				} catch (Exception ignore) {

				}

				// show list of pending invitations
				Intent intent = Games.Invitations
						.getInvitationInboxIntent(mGoogleApiClient);
				switchToScreen(R.id.screen_wait);
				this.startActivityForResult(intent,
						SocialFragment.RC_INVITATION_INBOX);

			} else if (v.getId() == R.id.button_accept_popup_invitation) {

				// Inicializamos todo por si hemos dejado una partida en un
				// estado incorrecto...(debug de programador, o cuando te cae la
				// red)
				try {
					Game.newRealTimeGameAsInvited();
					RealTimeCtrl.getInstance().reset();
				} catch (Exception ignore) {

				}

				// user wants to accept the invitation shown on the invitation
				// popup
				// (the one we got through the OnInvitationReceivedListener).
				acceptInviteToRoom(mIncomingInvitationId);
				mIncomingInvitationId = null;

			} else if (v.getId() == R.id.button_quick_game) {

				// Inicializamos todo por si hemos dejado una partida en un
				// estado incorrecto...(debug de programador, o cuando te cae la
				// red)
				try {
					Game.newRealTimeGameAsInvited();
					RealTimeCtrl.getInstance().reset();
				} catch (Exception ignore) {

				}

				// user wants to play against a random opponent right now
				startQuickGame();

			} else if (v.getId() == R.id.button_records_realtime) {

				// With "game.aws" not "true", nothing is fetched and rtScoreList stays null.
				// showScore then opens RecordGPActivity instead.
				if (Util.isNetworkConnected(getActivity())) {

					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(getActivity(), "",
								"Loading...", true);
						progressDialog.show();
					}
					new AsyncTask<Integer, Void, Boolean>() {
						private String errorText = null;
						private RealTimeScore rtScoreList = null;

						@Override
						protected Boolean doInBackground(Integer... params) {
							if (Configuration.getInstance()
									.getPropertyValue("game.aws", "true")
									.equalsIgnoreCase("true")) {
								try {
									rtScoreList = ServerDroidSecureCtrl
											.getInstance().getRealTimeScore(
													Configuration.getInstance()
															.getGameName(),
													Configuration.getInstance()
															.getUid(),
													RealTimeCtrl.getInstance()
															.getMyAlias(), 0);

								} catch (Exception ex) {
									errorText = ex.getMessage();
									return false;
								}
							}
							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							progressDialog = null;
							showScore(rtScoreList, errorText);
						}
					}.execute();

				} else {
					Toast.makeText(
							getActivity(),
							this.getString(R.string.error_general_connection),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * Mostrar el score (el otro jugador)
		 * 
		 * @param rtScore
		 * @param errorText
		 */
		private void showScore(RealTimeScore rtScore, String errorText) {

			Intent intent;
			if (!Configuration
					.getInstance()
					.getPropertyValue(
							"game.aws",
							"true").equalsIgnoreCase("true")) {
				intent = new Intent(getActivity(), RecordGPActivity.class);
				intent.putExtra("leaderBoardSocial", true);

			} else {
				intent = new Intent(getActivity(), RecordActivity.class);
				intent.putExtra("scoreList",
						rtScore != null ? rtScore.getScoreList() : null);
				intent.putExtra("errorText", errorText);
			}

			startActivity(intent);

			// Saving level....
			if (rtScore != null) {
				String msg = String.format(
						this.getString(R.string.gp_match_levelobtained),
						rtScore.getCurrentLevel());
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				Configuration.getInstance().setGooglePlayLevel(
						rtScore.getCurrentLevel());
			}

		}

		// Functions to provide multiplaying compatibilities
		private long getFilterPlayerMask() {
			long currentCompatibilityVersion = Long.valueOf(Configuration
					.getInstance().getPropertyValue(
							"game.gp.compatibilityVersion", "0"));
			Log.i(Configuration.TAG, "Setting filter MASK "
					+ currentCompatibilityVersion);
			return currentCompatibilityVersion;
		}

		/**
		 * Quick game
		 */
		void startQuickGame() {
			// quick-start a game with 1 randomly selected opponent
			final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
			// Exactly one random opponent (min 1, max 1). The exclusive bit mask 0 applies no role
			// exclusion.
			Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
					MIN_OPPONENTS, MAX_OPPONENTS, 0);
			RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
			rtmConfigBuilder.setMessageReceivedListener(RealTimeCtrl
					.getInstance());
			rtmConfigBuilder.setRoomStatusUpdateListener(this);
			rtmConfigBuilder.setVariant((int) getFilterPlayerMask());
			rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			switchToScreen(R.id.screen_wait);
			keepScreenOn();
			Games.RealTimeMultiplayer.create(mGoogleApiClient,
					rtmConfigBuilder.build());
		}

		/**
		 * Callbacks after activity results
		 */
		@Override
		public void onActivityResult(int requestCode, int responseCode,
				Intent intent) {

			Log.i(Configuration.TAG, "Callback onActivityResult SocialFragment"
					+ requestCode + " -" + responseCode);
			switch (requestCode) {
			case SocialFragment.RC_SELECT_PLAYERS:
				// we got the result from the "select players" UI -- ready to
				// create the room
				handleSelectPlayersResult(responseCode, intent);
				break;
			// Any result other than RESULT_OK leaves the room, including back presses and unknown
			// codes.
			case SocialFragment.RC_WAITING_ROOM:
				// we got the result from the "waiting room" UI.
				if (responseCode == Activity.RESULT_OK) {
					// ready to start playing
					Log.i(Configuration.TAG,
							"Starting game (waiting room returned OK).");
					startGame();
				} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
					// player indicated that they want to leave the room
					leaveRoom();
				} else if (responseCode == Activity.RESULT_CANCELED) {
					// Dialog was cancelled (user pressed back key, for
					// instance). In our game,
					// this means leaving the room too.
					leaveRoom();
				} else {
					// any other result also leaves the room
					leaveRoom();
				}
				break;
			case SocialFragment.RC_INVITATION_INBOX:
				// we got the result from the "select invitation" UI
				// (invitation inbox). We're
				// ready to accept the selected invitation:
				handleInvitationInboxResult(responseCode, intent);
				break;
			case SocialFragment.RC_SIGN_IN:
				Log.i(Configuration.TAG,
						"onActivityResult with requestCode == RC_SIGN_IN, responseCode="
								+ responseCode + ", intent=" + intent);
				mSignInClicked = false;
				mResolvingConnectionFailure = false;
				if (responseCode == Activity.RESULT_OK) {
					mGoogleApiClient.connect();
				} else {
					BaseGameUtils.showActivityResultError(this.getActivity(),
							requestCode, responseCode, R.string.signin_other_error);
					switchToScreen(R.id.screen_sign_in);
				}
				break;
			}
			super.onActivityResult(requestCode, responseCode, intent);
		}

		// Handle the result of the "Select players UI" we launched when the
		// user clicked the
		// "Invite friends" button. We react by creating a room with those
		// players.
		private void handleSelectPlayersResult(int response, Intent data) {
			Log.i(Configuration.TAG, "RealTimeGP callback selectPlayers...");
			if (response != Activity.RESULT_OK) {
				Log.i(Configuration.TAG,
						"RealTimeGP selectPlayers *** select players UI cancelled, "
								+ response);
				switchToMainScreen();
				return;
			}

			Log.i(Configuration.TAG,
					"RealTimeGP selectPlayers Select players UI succeeded.");

			// Get the invitee list.
			final ArrayList<String> invitees = data
					.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			Log.i(Configuration.TAG,
					"RealTimeGP selectPlayers Invitee count: " + invitees.size());
			for (String invitee : invitees) {
				Log.i(Configuration.TAG,
						"RealTimeGP selectPlayers Invitee: " + invitee);
			}

			// Get the automatch criteria.
			Bundle autoMatchCriteria = null;
			int minAutoMatchPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

			// Auto-match criteria are added only when the picker asked for auto-matched slots.
			// With both counts at 0, only the chosen invitees are invited.
			if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						minAutoMatchPlayers, maxAutoMatchPlayers, 0);
				Log.i(Configuration.TAG,
						"RealTimeGP selectPlayers  Automatch criteria: "
								+ autoMatchCriteria);
			}

			// create the room
			Log.i(Configuration.TAG, "RealTimeGP selectPlayers Creating room...");
			RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
			rtmConfigBuilder.addPlayersToInvite(invitees);
			rtmConfigBuilder.setMessageReceivedListener(RealTimeCtrl.getInstance());
			rtmConfigBuilder.setRoomStatusUpdateListener(this);
			if (autoMatchCriteria != null) {
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			switchToScreen(R.id.screen_wait);
			keepScreenOn();
			Games.RealTimeMultiplayer.create(mGoogleApiClient,
					rtmConfigBuilder.build());
			Log.i(Configuration.TAG,
					"RealTimeGP selectPlayers Room created, waiting for it to be ready...");
		}

		// Handle the result of the invitation inbox UI, where the player can
		// pick an invitation
		// to accept. We react by accepting the selected invitation, if any.
		private void handleInvitationInboxResult(int response, Intent data) {
			// Anything but RESULT_OK is treated as a cancel and returns to the main or sign-in
			// screen.
			if (response != Activity.RESULT_OK) {
				Log.i(Configuration.TAG, "***" 
						+ " invitation inbox UI cancelled, " + response);
				switchToMainScreen();
				return;
			}

			Log.i(Configuration.TAG, "Invitation inbox UI succeeded.");
			Invitation inv = data.getExtras().getParcelable(
					Multiplayer.EXTRA_INVITATION);

			// accept invitation
			acceptInviteToRoom(inv.getInvitationId());
		}

		// Switch UI to the given Screen
		void switchToScreen(int screenId) {
			// make the requested screen visible; hide all others.
			if (R.id.screen_wait == screenId) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), "",
							this.getString(R.string.gp_waiting), true);
					progressDialog.show();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}

			// Exactly one of SCREENS is visible after this loop.
			for (int id : SCREENS) {
				getView().findViewById(id).setVisibility(
						screenId == id ? View.VISIBLE : View.GONE);
			}

			mCurScreen = screenId;

			// should we show the invitation popup?
			boolean showInvPopup;
			if (mIncomingInvitationId == null) {
				// no invitation, so no popup
				showInvPopup = false;
			} else if (mCurScreen == R.id.screen_main) {
				// if in main screen, we show the invite popup
				showInvPopup = true;
			} else {
				// in any other screen, we don't.
				showInvPopup = false;
			}
			getView().findViewById(R.id.invitation_popup).setVisibility(
					showInvPopup ? View.VISIBLE : View.GONE);
		}

		void switchToMainScreen() {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				Log.i(Configuration.TAG, "Showing social menu....");
				switchToScreen(R.id.screen_main);
			} else {
				Log.i(Configuration.TAG, "Showing google play sign-in menu....");
				switchToScreen(R.id.screen_sign_in);
			}
		}

		// Keep screen on
		void keepScreenOn() {
			getActivity().getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		void stopKeepingScreenOn() {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Accept the given invitation.
		void acceptInviteToRoom(String invId) {

			// Inicializamos todo por si hemos dejado una partida en un estado
			// incorrecto...(debug de programador, o cuando te cae la red)
			try {
				Game.newRealTimeGameAsInvited();
				RealTimeCtrl.getInstance().reset();
			} catch (Exception ignore) {

			}

			// accept invitation
			try {
				Log.i(Configuration.TAG, "Accepting invitation: " + invId);
				RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
				roomConfigBuilder.setInvitationIdToAccept(invId)
						.setMessageReceivedListener(RealTimeCtrl.getInstance())
						.setRoomStatusUpdateListener(this);
				switchToScreen(R.id.screen_wait);
				keepScreenOn();
				Games.RealTimeMultiplayer.join(mGoogleApiClient,
						roomConfigBuilder.build());
			} catch (Exception ex) {
				// Nothing

			}

		}

		// Comienza el juego
		private void startGame() {

			Log.i(Configuration.TAG, "startGame....");

			// A separate dialog from the shared progressDialog. It cannot be dismissed by tapping
			// outside, only by Cancel, which cancels the task below and leaves the room.
			final ProgressDialog progressDialog2 = new ProgressDialog(
					getActivity());
			progressDialog2.setMessage(this
					.getString(R.string.gp_waiting_foroponent));
			progressDialog2.setTitle(this
					.getString(R.string.gp_waiting_progress));
			progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog2.setCancelable(false);
			final AsyncTask<?, ?, ?>[] waitTask = new AsyncTask<?, ?, ?>[1];
			progressDialog2.setButton(DialogInterface.BUTTON_NEGATIVE,
					this.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel: stop waiting (no game starts, no second leave) and leave the room
							waitTask[0].cancel(true);
							RealTimeCtrl.getInstance().leaveRoom();
							dialog.dismiss();
							showGameError(SocialFragment.this
									.getString(R.string.gp_cancelled));
						}
					});

			Log.i(Configuration.TAG, "startGame launching task....");
			waitTask[0] = new AsyncTask<String, Integer, Boolean>() {

				@Override
				protected void onPreExecute() {
					progressDialog2.show();
				}

				@Override
				protected Boolean doInBackground(String... params) {
					/**
					 * Master player is the one with the lowest participant id hash
					 */
					try {
						String master = "";
						// The master starts a new REALTIME game and broadcasts INIT. The slave
						// only stores the room data and waits for the questions to arrive through
						// RealTimeCtrl. Both sides must call setDataForRealTime before the wait
						// loop below.
						if (amIMasterPlayer()) {
							Log.i(Configuration.TAG, "startGame as master");
							master = "master";
							// Defining my player... for QuestionActivity
							Game.newGame(Game.GameType.REALTIME);
							RealTimeCtrl.getInstance().setDataForRealTime(
									mGoogleApiClient, mRoomId, mParticipants,
									mMyId);

							// Send message to slave
							RealTimeCtrl.getInstance().broadcastGame(
									GameRealTime.RealTimeMessage.INIT);

						} else {
							Log.i(Configuration.TAG, "startGame as slave");
							master = "slave";
							RealTimeCtrl.getInstance().setDataForRealTime(
									mGoogleApiClient, mRoomId, mParticipants,
									mMyId);
						}

						// Polls every 500 ms and gives up after 60 polls, which is about 30
						// seconds. Throwing here makes the task return false, so onPostExecute
						// leaves the room and shows the cancelled error.
						int coun = 0;

						// BUCLE DE ESPERA: WAITING QUESTIONS FROM ROOM
						while (!((GameRealTime) Game.getInstance())
								.hasAllQuestions()) {
							Thread.sleep(500);
							Log.i(Configuration.TAG,
									"Waiting for receiving all questions..........."
											+ master + " " + coun);
							coun++;

							if (coun >= 60) {
								throw new Exception("Abortando por timeout...");
							}
						}

						return true;
					} catch (Exception ex) {

						Log.i(Configuration.TAG, "startGame ERROR "	+ ex.getMessage());
						return false;
					}
				}

				@Override
				protected void onProgressUpdate(Integer... args) {
					int val = Math.round(100 * args[0].intValue());
					progressDialog2.setProgress(val);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					progressDialog2.dismiss();
					if (result) {
						// Show GUI QuestionActivity Activity
						Intent localIntent = new Intent(getActivity(),
								QuestionActivity.class);
						startActivity(localIntent);
					} else {
						RealTimeCtrl.getInstance().leaveRoom();
						showGameError(SocialFragment.this
								.getString(R.string.gp_cancelled));
					}
				}
			}.execute();

		}

		// leave the room.
		void leaveRoom() {
			Log.i(Configuration.TAG, "Leaving room.");
			stopKeepingScreenOn();
			// With a room open, the wait screen stays until onLeftRoom switches to the main or
			// sign-in screen. Without one, the screen switches straight away.
			if (mRoomId != null) {
				Games.RealTimeMultiplayer.leave(mGoogleApiClient, this,
						mRoomId);
				mRoomId = null;
				switchToScreen(R.id.screen_wait);
			} else {
				switchToMainScreen();
			}
		}

		/**
		 * Picks the master by the lowest String.hashCode of the participant ids. Java defines that
		 * hash the same way on every device, so both players reach the same answer from the same
		 * participant list. For example, with hashes -5 and 3, the player whose id hashes to -5 is
		 * master on both sides. On equal hashes the strict < keeps the first one in the list.
		 */
		private boolean amIMasterPlayer() {

			ArrayList<Participant> participants = mParticipants;
			String myID = mMyId;

			Log.i(Configuration.TAG, "\t Participants " + participants.size());

			Integer lowest = Integer.MAX_VALUE;
			String lowestID = null;
			for (Participant participant : participants) {

				Log.i(Configuration.TAG, "\t Participant "
						+ participant.getParticipantId() + "-" + myID + "-"
						+ participant.getParticipantId().hashCode());

				if (participant.getParticipantId().hashCode() < lowest) {
					Log.i(Configuration.TAG, "\t its lowest " + participant.getParticipantId().hashCode());
					lowest = new Integer(participant.getParticipantId().hashCode());
					lowestID = new String(participant.getParticipantId());
				}
			}

			Log.i(Configuration.TAG, "\t Lowest Participant "
					+ lowestID + "-" + myID);

			if (lowestID.equals(myID)) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Interface methods implemented
		 */

		/***********************************************************/
		// GoogleApiClient.ConnectionCallbacks
		@Override
		public void onConnected(Bundle connectionHint) {
			try {
				Log.i(Configuration.TAG,
						"onConnected() called. Sign in successful!");
				Log.i(Configuration.TAG, "onConnected Sign-in succeeded.");
				Configuration.getInstance().setGoogleApiClientConnected(mGoogleApiClient);

				// register listener so we are notified if we receive an
				// invitation to play
				// while we are in the game
				Games.Invitations.registerInvitationListener(mGoogleApiClient,
						this);

				// An invitation carried in the connection hint is accepted at once and the main
				// screen is skipped. The early return also leaves mResolvingConnectionFailure
				// untouched.
				if (connectionHint != null) {
					Log.i(Configuration.TAG,
							"onConnected: connection hint provided. Checking for invite.");
					Invitation inv = connectionHint.getParcelable("invitation");
					if (inv != null && inv.getInvitationId() != null) {
						// retrieve and cache the invitation ID
						Log.i(Configuration.TAG, "onConnected: connection hint has a room invite!");
						acceptInviteToRoom(inv.getInvitationId());
						return;
					}
				}

				mResolvingConnectionFailure = false;

				switchToMainScreen();

			} catch (Exception e) {
				// Wait for next try
			}
		}

		@Override
		public void onConnectionSuspended(int i) {
			Log.i(Configuration.TAG,
					"onConnectionSuspended() called. Trying to reconnect.");
			mGoogleApiClient.connect();
		}

		/***********************************************************/
		// GoogleApiClient.OnConnectionFailedListener
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			Log.i(Configuration.TAG,
					"onConnectionFailed() called, result: "
							+ connectionResult);

			// Stops a second resolution from starting while one is still pending.
			if (mResolvingConnectionFailure) {
				// already resolving
				Log.i(Configuration.TAG,
						"onConnectionFailed() ignoring connection failure; already resolving.");
				switchToScreen(R.id.screen_sign_in);
				return;
			}

			// Resolution is tried automatically once, on the first failure, because
			// mAutoStartSignInFlow is cleared here. After that it is tried only after the sign-in
			// button sets mSignInClicked. The RC_SIGN_IN result clears mResolvingConnectionFailure
			// again.
			if (mSignInClicked || mAutoStartSignInFlow) {
				mAutoStartSignInFlow = false;
				mSignInClicked = false;
				Log.i(Configuration.TAG, "onConnectionFailed() trying to solve with BaseGameUtils.");
				mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(
						this.getActivity(), mGoogleApiClient, connectionResult,
						SocialFragment.RC_SIGN_IN,
						this.getString(R.string.signin_other_error));
			}

			if (mResolvingConnectionFailure) {
				switchToScreen(R.id.screen_wait);
			} else {
				switchToScreen(R.id.screen_sign_in);
			}
		}

		/***********************************************************/
		// RealTimeMultiplayer callbacks

		// Called when we are connected to the room. We're not ready to play
		// yet! (maybe not everybody
		// is connected yet).
		@Override
		public void onConnectedToRoom(Room room) {
			Log.i(Configuration.TAG, "onConnectedToRoom.");

			// get room ID, participants and my ID:
			mParticipants = room.getParticipants();
			mMyId = room.getParticipantId(Games.Players
					.getCurrentPlayerId(mGoogleApiClient));

			//SETTING player alias
			String alias= Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
			Configuration.getInstance().setGooglePlayAlias(alias);
			
			// Keeps the id already set by onRoomCreated on the creating side. A player who joined
			// gets it here.
			if (mRoomId == null) {
				mRoomId = room.getRoomId();
			}

			Log.i(Configuration.TAG, "onConnectedToRoom Room ID: "
					+ mRoomId);
			Log.i(Configuration.TAG, "onConnectedToRoom My ID "
					+ mMyId);
			Log.i(Configuration.TAG, "onConnectedToRoom << CONNECTED TO ROOM>>"
					);

		}

		// Called when we get disconnected from the room.
		@Override
		public void onDisconnectedFromRoom(Room room) {
			Log.i(Configuration.TAG,
					"onDisconnectedFromRoom ...");
			// Cleared before updateRoom so that leaveRoom no longer tries to leave this room.
			mRoomId = null;

			updateRoom(room);
		}

		@Override
		public void onP2PConnected(String recipientId) {
			Log.i(Configuration.TAG, "onP2PConnected ...");
		}

		@Override
		public void onP2PDisconnected(String recipientId) {
			Log.i(Configuration.TAG, "onP2PDisconnected ...");
		}

		// We treat most of the room update callbacks in the same way: we update
		// our list of participants.
		@Override
		public void onPeerDeclined(Room room, List<String> participantIds) {
			Log.i(Configuration.TAG, "onPeerDeclined ...");
			updateRoom(room);
		}

		@Override
		public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
			Log.i(Configuration.TAG, "onPeerInvitedToRoom ...");

			updateRoom(room);
		}

		@Override
		public void onPeerJoined(Room room, List<String> participantIds) {
			Log.i(Configuration.TAG, "onPeerJoined ...");
			updateRoom(room);

		}

		@Override
		public void onPeerLeft(Room room, List<String> peersWhoLeft) {
			Log.i(Configuration.TAG, "onPeerLeft ...");
			updateRoom(room);
		}

		@Override
		public void onPeersConnected(Room room, List<String> peers) {
			Log.i(Configuration.TAG, "onPeersConnected ... " + peers.size());
			updateRoom(room);

		}

		@Override
		public void onPeersDisconnected(Room room, List<String> peers) {
			Log.i(Configuration.TAG, "onPeersDisconnected ..." + peers.size());
			updateRoom(room);
		}

		@Override
		public void onRoomAutoMatching(Room room) {
			Log.i(Configuration.TAG, "onRoomAutoMatching ...");
			updateRoom(room);
		}

		@Override
		public void onRoomConnecting(Room room) {
			Log.i(Configuration.TAG, "onRoomConnecting ...");
			updateRoom(room);
		}

		/**
		 * On success the waiting room opens. For a joining player, mRoomId is filled in later by
		 * onConnectedToRoom.
		 */
		@Override
		public void onJoinedRoom(int statusCode, Room room) {
			Log.i(Configuration.TAG, "onJoinedRoom(" + statusCode + ", " + room
					+ ")");
			if (statusCode != GamesStatusCodes.STATUS_OK) {
				Log.i(Configuration.TAG, "onJoinedRoom *** Error: onRoomConnected,"
						+ " status " + statusCode);
				showGameError(this.getString(R.string.gp_error_room_joining)
						+ "[" + statusCode + "]");
				return;
			}
			showWaitingRoom(room);
		}

		@Override
		public void onLeftRoom(int statusCode, String roomId) {
			Log.i(Configuration.TAG, "onLeftRoom, code " + statusCode);
			switchToMainScreen();
		}

		@Override
		public void onRoomConnected(int statusCode, Room room) {
			Log.i(Configuration.TAG, "onRoomConnected(" + statusCode + ", " + room
					+ ")");
			if (statusCode != GamesStatusCodes.STATUS_OK) {
				Log.i(Configuration.TAG, "onRoomConnected *** Error: onRoomConnected,"
						+ " status " + statusCode);
				showGameError(this.getString(R.string.gp_error_room_connecting)
						+ "[" + statusCode + "]");
				return;
			}
			updateRoom(room);
		}

		@Override
		public void onRoomCreated(int statusCode, Room room) {
			Log.i(Configuration.TAG, "onRoomCreated(" + statusCode + ", " + room
					+ ")");
			if (statusCode != GamesStatusCodes.STATUS_OK) {
				Log.i(Configuration.TAG, "*** Error: onRoomCreated, status "
						+ statusCode);
				showGameError(this.getString(R.string.gp_error_room_creating)
						+ "[" + statusCode + "]");
				return;
			}

			// show the waiting room UI
			mRoomId = room.getRoomId();
			showWaitingRoom(room);
		}

		// Show error message about game being cancelled and return to
		// main/sign-in screen.
		void showGameError(String message) {

			BaseGameUtils.makeSimpleDialog(this.getActivity(), message).show();
			switchToMainScreen();
		}

		/**
		 * Avoid exceptions..
		 */
		@Override
		public void onInvitationReceived(Invitation invitation) {
			Log.i(Configuration.TAG, "Invitation received............");
			try {
				mIncomingInvitationId = invitation.getInvitationId();
				Log.i(Configuration.TAG, "Foreground.......... Not showing ALERT..........");
				((TextView) getView().findViewById(
						R.id.incoming_invitation_text)).setText(invitation
						.getInviter().getDisplayName()
						+ " "
						+ this.getText(R.string.gp_someone_is_inviting_you));
				MenuActivityGP.mViewPager.arrowScroll(View.FOCUS_RIGHT);
				switchToScreen(mCurScreen);

				if (!isInForeground) {
					Log.i(Configuration.TAG, "Showing ALERT..........");
					Toast.makeText(
							this.getActivity(),
							invitation.getInviter().getDisplayName()
									+ " "
									+ this.getText(R.string.gp_someone_is_inviting_you),
							Toast.LENGTH_LONG).show();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							this.getActivity());
					builder.setMessage(
							invitation.getInviter().getDisplayName()
									+ " "
									+ this.getText(R.string.gp_someone_is_inviting_you))
							.setNeutralButton(android.R.string.ok, null);
					builder.create().show();
				}

			} catch (Exception e) {
				Log.i(Configuration.TAG, "Unable to manage Invitation received......" + e.getMessage());
			}

		}

		/**
		 * Clears the popup only when the removed invitation is the one being shown.
		 */
		@Override
		public void onInvitationRemoved(String invitationId) {
			if (mIncomingInvitationId != null
					&& mIncomingInvitationId.equals(invitationId)) {
				mIncomingInvitationId = null;
				switchToScreen(mCurScreen);
			}
		}

		/**
		 * The flags record whether each side is joined: a participant counts only with the status
		 * STATUS_JOINED. imDisconnected stays true unless mMyId is joined. thereIsDisconnected stays
		 * true unless some other participant is joined. For example, a list where the other one has
		 * left sets HasRemoteDisconnected.
		 */
		void updateRoom(Room room) {
			if (room != null) {
				mParticipants = room.getParticipants();
				//If everything is set on game
				RealTimeCtrl.getInstance().updateParticipantsIfNeeded(mParticipants);
			}

			// If there are disconnected or me...
			try {
				// A Game instance that is not a GameRealTime fails this cast and ends up in the
				// catch below. The checks are skipped until onConnectedToRoom has set mMyId.
				GameRealTime game = (GameRealTime) Game.getInstance();
				if (game != null
						&& game instanceof GameRealTime
						&& mMyId != null) {

					Log.i(Configuration.TAG, "\tUpdate room. MyID " + mMyId);
					// It must check the participants status.
					boolean thereIsDisconnected = true;
					boolean imDisconnected = true;
					for(Participant currentParticipant : mParticipants){
						Log.i(Configuration.TAG, "\tUpdate room. Participant " + currentParticipant.getDisplayName() 	+ "-" + currentParticipant.getStatus() + "-" + currentParticipant.getParticipantId());
						// One who left stays in the list with another status: only joined ones count
						if(currentParticipant.getStatus() != Participant.STATUS_JOINED){
							continue;
						}
						if(currentParticipant.getParticipantId().equals(mMyId) ){

							imDisconnected = false;
						}else{//Others participants

							thereIsDisconnected = false;
						}
					}
					// I am Disconnected...
					if(imDisconnected){
						Log.i(Configuration.TAG, "\tI have leave the room........ ");
						game.setHaveIDisconnected(true);
					}
					// Others Disconnected...
					if(thereIsDisconnected){
						Log.i(Configuration.TAG, "\tRemote has leave the room........ ");
						game.setHasRemoteDisconnected(true);
					}
				}

			} catch (Exception e) {
				Log.i(Configuration.TAG, "onDisconnectedFromRoom Error update room " + e.getMessage(), e);
			}
		}


		/**
		 * The waiting room needs a connected client. Without one, the game error is shown and the
		 * screen returns to main or sign-in.
		 */
		void showWaitingRoom(Room room) {

			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				// Everyone must join the game before we start it
				// (this is signaled by Integer.MAX_VALUE).
				Intent i = Games.RealTimeMultiplayer
						.getWaitingRoomIntent(mGoogleApiClient, room,
								Integer.MAX_VALUE);
				this.startActivityForResult(i, SocialFragment.RC_WAITING_ROOM);
			} else {
				showGameError(this
						.getString(R.string.gp_error_room_disconnected));
			}
		}

		/**
		 * Always 1, which fixes both the arena image and the level text on the social screen.
		 */
		public int getGPArenaNumber(){
			return 1;
		}
	}

	/**
	 * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment
	 * corresponding to each of the sections/tabs/pages represented by this
	 * app/Activity.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		private MainFragment mainFragment = null;

		private SocialFragment socialFragment = null;

		private MenuActivityGP referenceMenu = null;

		public AppSectionsPagerAdapter(FragmentManager fm, MenuActivityGP activityReference) {
			super(fm);
			referenceMenu = activityReference;
		}

		/**
		 * Positions 0 and 1 are cached, so getItem(1) always returns the same SocialFragment. The
		 * activity relies on this to refresh it and to forward the sign-in result to it.
		 */
		@Override
		public Fragment getItem(int i) {
			Log.i(Configuration.TAG, "AppSectionsPagerAdapter getItem " + i);
			switch (i) {
			case 0:
				if (mainFragment == null) {
					mainFragment = new MainFragment();
					mainFragment.setReferenceMenu(referenceMenu);
				}
				return mainFragment;
			case 1:
				if (socialFragment == null) {
					socialFragment = new SocialFragment();
				}
				return socialFragment;
			case 2:
				return new ConfigurationFragment();
			default:
				return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Drawable image = null;
			String tittle = null;
			switch (position) {
			case 0:				
				// Generate title based on item position
				image = Configuration
						.getInstance()
						.getActivityReference()
						.getResources()
						.getDrawable(
								R.drawable.ic_clock);
				
				tittle = Configuration
						.getInstance()
						.getActivityReference()
						.getString(R.string.menu_tab_individual);
				break;
			case 1:
				// Generate title based on item position
				image = Configuration
						.getInstance()
						.getActivityReference()
						.getResources()
						.getDrawable(
								R.drawable.ic_clock);

				tittle = Configuration
						.getInstance()
						.getActivityReference()
						.getString(R.string.menu_tab_social);
				break;
			case 2:
				// Generate title based on item position
				image = Configuration
						.getInstance()
						.getActivityReference()
						.getResources()
						.getDrawable(
								R.drawable.ic_licences);
				tittle = "Conf";
				break;
			}

			// The image span is only attempted; the plain title is what gets returned.
			SpannableStringBuilder sb = new SpannableStringBuilder(tittle);

			try {
				image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
				sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}catch(Exception e){
				// Can't decorate image
			}

			return tittle;
		}

		@Override
		public int getCount() {
			// Only positions 0 and 1 are paged.
			return 2;
		}
	}


	/**
	 * Fragment with the main menu buttons.
	 */
	public static class MainFragment extends Fragment {

		private MenuActivityGP referenceMenu = null;

		public void setReferenceMenu(MenuActivityGP menu){
			referenceMenu = menu;
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the layout containing a title and body text.
			View rootView = inflater.inflate(
					R.layout.activity_menu_gp_fragment_main, container, false);

			// LISTENERS

			// START
			View btnStart = rootView.findViewById(R.id.btnStart);
			btnStart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listed game names open PremiumActivity; every other game opens
					// LevelActivity. This list must match the one in the choose-level button
					// below.
					if (!Configuration.GAME_NAME_TEST
							.equalsIgnoreCase(Configuration.getInstance()
									.getGameName())
									&& !Configuration.GAME_NAME_HANGMANSPORT_16
									.equalsIgnoreCase(Configuration.getInstance()
											.getGameName())
											&& !Configuration.GAME_NAME_GUESSPLAYER_15
											.equalsIgnoreCase(Configuration.getInstance()
													.getGameName())
													&& !Configuration.GAME_NAME_GUESSPLAYER_19
													.equalsIgnoreCase(Configuration.getInstance()
															.getGameName())
															&& !Configuration.GAME_NAME_NBA_16
															.equalsIgnoreCase(Configuration.getInstance()
																	.getGameName())
																	&& !Configuration.GAME_NAME_GUESSPLAYERPRO_16
																	.equalsIgnoreCase(Configuration.getInstance()
																			.getGameName())
																			&& !Configuration.GAME_NAME_SCRATCH_EURO_16
																			.equalsIgnoreCase(Configuration.getInstance()
																					.getGameName())) {

						Intent intent = new Intent(getActivity(),
								LevelActivity.class);
						startActivity(intent);
					} else {

						Intent intent = new Intent(getActivity(),
								PremiumActivity.class);
						startActivity(intent);
					}
				}
			});

			// CHOOSE LEVEL
			View btnChooseLevel = rootView.findViewById(R.id.btnChooseLevel);
			btnChooseLevel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!Configuration.GAME_NAME_TEST
							.equalsIgnoreCase(Configuration.getInstance()
									.getGameName())
									&& !Configuration.GAME_NAME_HANGMANSPORT_16
									.equalsIgnoreCase(Configuration.getInstance()
											.getGameName())
											&& !Configuration.GAME_NAME_GUESSPLAYER_15
											.equalsIgnoreCase(Configuration.getInstance()
													.getGameName())
													&& !Configuration.GAME_NAME_GUESSPLAYER_19
													.equalsIgnoreCase(Configuration.getInstance()
															.getGameName())
															&& !Configuration.GAME_NAME_NBA_16
															.equalsIgnoreCase(Configuration.getInstance()
																	.getGameName())
																	&& !Configuration.GAME_NAME_GUESSPLAYERPRO_16
																	.equalsIgnoreCase(Configuration.getInstance()
																			.getGameName())
																			&& !Configuration.GAME_NAME_SCRATCH_EURO_16
																			.equalsIgnoreCase(Configuration.getInstance()
																					.getGameName())) {

						Intent intent = new Intent(getActivity(),
								LevelActivity.class);
						// The extra is passed as the string "true", not as a boolean.
						intent.putExtra("chooseLevel", "true");
						startActivity(intent);
					} else {

						Intent intent = new Intent(getActivity(),
								PremiumActivity.class);
						intent.putExtra("chooseLevel", "true");
						startActivity(intent);
					}
				}
			});

			// RECORDS

			View btnScore = rootView.findViewById(R.id.btnScore);
			btnScore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// With "game.aws" "true" (the default), the own score is fetched from the
					// score server. Otherwise RecordGPActivity shows the records.
					if (Configuration
							.getInstance()
							.getPropertyValue(
									"game.aws",
									"true").equalsIgnoreCase("true")) {

						if (Util.isNetworkConnected(getActivity())) {

							if (progressDialog == null) {
								progressDialog = ProgressDialog.show(
										getActivity(), "", "Loading...",
										true);
								progressDialog.show();
							}

							new AsyncTask<Integer, Void, Boolean>() {
								private ScoreList scoreList = null;
								private String errorText = null;

								@Override
								protected Boolean doInBackground(
										Integer... params) {
									try {
										scoreList = ServerDroidSecureCtrl
												.getInstance()
												.getScorePosition(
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
									} catch (Exception ex) {
										errorText = ex.getMessage();
										return false;
									}
									return true;
								}

								@Override
								protected void onPostExecute(Boolean result) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									progressDialog = null;
									showScore(scoreList, errorText);
								}
							}.execute();

						} else {
							Toast.makeText(
									getActivity(),
									MainFragment.this
											.getString(R.string.error_general_connection),
									Toast.LENGTH_LONG).show();
						}
					} else {

						// Google Play records
						Intent intent = new Intent(getActivity(),
								RecordGPActivity.class);
						startActivity(intent);
					}
				}
			});


			// CONFIGURATION
			View btnConfig = rootView.findViewById(R.id.btnOption);
			btnConfig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							ConfigurationActivity.class);
					startActivity(intent);

				}
			});


			// BUY
			View btnBuy = rootView.findViewById(R.id.btnBuy);
			btnBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// onlyPay
					Intent intent = new Intent(getActivity(),
							PremiumActivity.class);
					intent.putExtra("onlyPay", "true");
					startActivity(intent);
				}
			});


			// QUIT
			View btnQuit = rootView.findViewById(R.id.btnQuit);
			btnQuit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The hosting menu, also for a MainFragment restored after a recreation, which
					// never got setReferenceMenu
					((MenuActivityGP) getActivity()).quit();
				}
			});

			// The title text comes from the game package's "app_name", in the title font. Any
			// failure leaves the layout's default text.
			try {
				int resourceId = Configuration
						.getInstance()
						.getActivityReferenceGame()
						.getResources()
						.getIdentifier(
								"app_name",
								"string",
								Configuration.getInstance()
										.getActivityReferenceGame().getPackageName());
				String appName = Configuration.getInstance()
						.getActivityReferenceGame().getString(resourceId);
				TextView txt = (TextView) rootView.findViewById(R.id.tittleGame);
				txt.setText(appName);
				// FONT
				Typeface myTypeface = Typeface.createFromAsset(Configuration
						.getInstance().getActivityReference().getAssets(),
						"fonts/broadcasttitling.ttf");
				txt.setTypeface(myTypeface);
			} catch (Exception ex) {
				System.out.println("KK");
			}

			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();

			// Runs only after the instructions finished and only once per activity, because
			// shownFingerSocialTabInstructions is set before the animation starts.
			if (flagShowFingerSocialTabInstructions
					&& !shownFingerSocialTabInstructions) {
				Log.i(Configuration.TAG, "Moving finger.......");
				shownFingerSocialTabInstructions = true;
				// Make the finger visible...
				try {
					View fingerLayout = getView().findViewById(R.id.layoutFinger);
					fingerLayout.setVisibility(View.VISIBLE);
					fingerLayout.bringToFront();

					// Slides the finger from 300 px to the right back to its place over 2500 ms.
					// It is hidden 1800 ms after the animation ends.
					TranslateAnimation animation = new TranslateAnimation(300.0f,
							0.0f, 0.0f, 0.0f);
					animation.setDuration(2500); // msecond
					animation.setFillAfter(false); // don't keep the final
					// position after animation
					fingerLayout.startAnimation(animation);

					animation
					.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation anim) {

						}

						@Override
						public void onAnimationRepeat(Animation anim) {

						}

						@Override
						public void onAnimationEnd(Animation anim) {
							Log.i(Configuration.TAG, "onAnimationEnd");
							final boolean res = new Handler().postDelayed(
									new Runnable() {
										public void run() {
											Log.i(Configuration.TAG,
													"onAnimationEnd handler end");
											// Hide the finger (its own view: the fragment's may be gone by now)
											fingerLayout.setVisibility(
													View.GONE);
										}
									}, 1800);
							Log.i(Configuration.TAG,
									"onAnimationEnd handler res postdelayed"
											+ res);

						}
					});
				} catch (Exception ex) {
					Log.i(Configuration.TAG, "Exception moving finger " + ex.getMessage(), ex);
				}
			} else {
				Log.i(Configuration.TAG, "onResume finger processing " + flagShowFingerSocialTabInstructions + "-"
						+ shownFingerSocialTabInstructions);
			}
		}

		/**
		 * Mostrar el score (el propio)
		 * 
		 * @param scoreList
		 * @param errorText
		 */
		private void showScore(ScoreList scoreList, String errorText) {

			Intent intent = new Intent(getActivity(), RecordActivity.class);
			intent.putExtra("scoreList", scoreList);
			intent.putExtra("errorText", errorText);
			startActivity(intent);

		}

	}



}
