/*
 * Runs one timed quiz session on a single screen. It picks a fragment for each question the Game
 * singleton creates, counts down a shared seconds budget, and routes the fragments' successOption
 * and failOption calls to the next question, a level-passed dialog or the end of the game.
 * Remaining time is derived as extraTime minus whole seconds since startedAt. Pauses, the quit
 * dialog and question changes fold elapsed seconds into extraTime, and startedAt is restarted when
 * counting resumes. A background GameTimerAsynTask polls that value, repaints score and seconds,
 * and calls endGame when it reaches zero; endGame then fetches or submits records through a server
 * task or the Play Games leaderboard, shows a summary and hands over to a record screen, with
 * forceKill keeping the countdown and record submission from running twice.
 */
package es.av.quizPlatform.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.AnalyticsApplication;
import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.License;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.OrderImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.ScratchImageQuestion;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.ctrl.LicenseCtrl;
import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.ctrl.ThreadCtrl;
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

/**
 * Main Activity that controls the question sequence. It´s responsible of
 * controlling the available time. The system controls the sequence of
 * question fragments by someones of the next methods: successOption and
 * failOption (see QuestionFragment and classes for learn more about).
 * 
 * As this Activity must contain all classes of fragments this must be updated
 * every time a new fragment is added
 */
public class QuestionActivity extends FragmentActivity {

	/**
	 * Intent extra key for the seconds left: onCreate reads it into timeFromLevelActivity, and the
	 * level-passed path writes it before starting LevelActivity.
	 */
	public static String BUNDLE_TIME_ELAPSED = "TimeElapsed";
	/**
	 * Tag given to every question fragment added by nextQuestionActivity;
	 * paintAdditionalInfoInScreen finds the current fragment through it.
	 */
	public static final String FRAGMENT_GAME = "FragmentGame";

	/** Moment when the current countdown started */
	private Long startedAt = null;
	/**
	 * Seconds available counted from startedAt; remaining time is this minus whole seconds elapsed
	 * since then. It is null until nextQuestionActivity first runs, so code that unboxes it, such
	 * as onPause and paintSeconds, needs onCreate to have shown a question.
	 */
	private Integer extraTime = null;
	/** Remaining time carried over to the next question */
	private Integer timeFromLevelActivity = null;
	/** Time active thread to control the available time */
	private GameTimerAsynTask gameTimerTask = null;
	/** Task to check the records */
	private RecordCheckTask recordTask = null;
	/**
	 * Real-time task that waits for both players to finish; onStop and the quit dialog cancel it
	 * through this reference.
	 */
	private WaitForEndRealTimeTask waitForEndRealTimeTask = null;
	/**
	 * Progress dialog shown while records load; null means none is showing, which endGame checks
	 * so repeated calls don't stack dialogs.
	 */
	private ProgressDialog progressDialogRecords = null;
	/**
	 * Pause gate shared with the countdown loop, which calls waitIfPaused on each pass; quit and
	 * onPause close it, while onResume and the quit dialog's cancel open it.
	 */
	private ThreadCtrl tControl = new ThreadCtrl();
	/**
	 * Once true, startClock won't start a countdown, the timer and paintAdditionalInfoInScreen
	 * stop repainting, and records aren't requested again. It is set when the layout can't be
	 * inflated, at the end of the single-player endGame path and when the real-time result dialog
	 * closes; onResume clears it after deciding whether to restart the clock.
	 */
	private boolean forceKill = false;
	/**
	 * Set only when the Amazon engine is configured; onResume loads an ad into it each time the
	 * screen returns.
	 */
	private AdLayout amazonAdView = null;

	/**
	 * Standard method. Capture the extra seconds to persist among activities.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(Configuration.TAG, "QUESTION ACTIVITY ONCREATE");
		try {
			// If the layout can't be inflated the activity finishes at once, and forceKill keeps
			// startClock from starting a countdown for it.
			setContentView(R.layout.activity_maingame);
		} catch (Exception e) {
			// The layout could not be inflated
			finish();
			forceKill = true;
			return;
		}

		// With timing disabled only the seconds views are hidden here; the countdown is still
		// started as usual.
		if (Configuration.getInstance().getPropertyValue("game.time.enable",
				"true").equalsIgnoreCase("false")) {
			((TextView) findViewById(R.id.txtSeconds))
					.setVisibility(TextView.GONE);
			((TextView) findViewById(R.id.seconds))
					.setVisibility(TextView.GONE);
		}
		// Real-time matches swap to a header with both aliases; paintScore and paintSeconds then
		// write to that header's views.
		if (Game.getInstance() instanceof GameRealTime) {
			findViewById(R.id.headerSinglePlayer).setVisibility(View.GONE);
			findViewById(R.id.headerRealTimePlayer).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.myAlias)).setText(RealTimeCtrl
					.getInstance().getMyAlias());
			((TextView) findViewById(R.id.remoteAlias)).setText(RealTimeCtrl
					.getInstance().getRemoteAlias());

		}
		/** Getting ads */
		LinearLayout adPlaceHolder = (LinearLayout) findViewById(R.id.layoutPublicity);

		// At most one banner source is used, chosen by the configured engine; with any other value
		// the placeholder stays empty.
		if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance()
				.getPublicityEngine())) {
			String placeId = Configuration.getInstance().getPropertyValue(
					"game.facebook.smart.placementId.game");
			AdView fbAdView = new AdView(QuestionActivity.this, placeId,
					AdSize.BANNER_HEIGHT_50);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			adPlaceHolder.setBackgroundColor(Color.BLACK);
			adPlaceHolder.addView(fbAdView, lp);
			fbAdView.setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					Log.i(Configuration.TAG, "FB ON ERROR "
							+ error.getErrorCode() + " - "
							+ error.getErrorMessage());
					// These two error codes only get an extra log line; no ad error stops or
					// changes the game.
					if (1001 == error.getErrorCode()
							|| 1002 == error.getErrorCode()) {
						Log.i(Configuration.TAG,
								"FB ON ERROR Settings MobileCoreAds PENDIENTE to TRUE");
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.i(Configuration.TAG, "FB ON ADLOADED");
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.i(Configuration.TAG, "FB ON ADCLICKED");
				}
			});
			fbAdView.loadAd();

		} else if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance()
				.getPublicityEngine())) {

			// Creando objeto
			com.google.android.gms.ads.AdView adMobView = new com.google.android.gms.ads.AdView(
					this);

			// Tipo de AD
			adMobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

			// Identificador de la publicidad
			adMobView.setAdUnitId(Configuration.getInstance().getPropertyValue(
					"game.admob.smart"));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			adPlaceHolder.setBackgroundColor(Color.BLACK);
			adPlaceHolder.addView(adMobView, lp);

			// Requests from the emulator and the listed device ids get test ads instead of live
			// ones; getAdmobTestId logs the current device's id in the same uppercase hex form.
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			builder.addTestDevice("B10C52589715D20C90B9EC0512A2637F");
			builder.addTestDevice("8D5E04D689D52C9DC49908298107B0AC");
			builder.addTestDevice("FA0C971E4863045941313C8684DD67A9");
			builder.addTestDevice("20A5979439CEE4E99E6260728B791564");
			builder.addTestDevice("4DA692A80CBCE5F8E28979EAAC58C467");
			builder.addTestDevice("A88127D39A29930D5FDD56CBF030E644");
			builder.addTestDevice("DEBB136EB9908ED21CF864687C958FCE");

			adMobView.loadAd(builder.build());
		} else if (Configuration.PublicityEngine.AMAZON.equals(Configuration
				.getInstance().getPublicityEngine())) {
			// Amazon uses its own view from the layout instead of the shared placeholder; its ad
			// is loaded in onResume, not here.
			adPlaceHolder.setVisibility(View.GONE);
			amazonAdView = (AdLayout) findViewById(R.id.adview);
			amazonAdView.setVisibility(View.VISIBLE);
		}

		adPlaceHolder.invalidate();

		// A carried-over budget arrives from LevelActivity. Extras without the key make getInt
		// return 0, which nextQuestionActivity would then take as the budget.
		Bundle b = getIntent().getExtras();
		if (b != null)
			timeFromLevelActivity = b.getInt(BUNDLE_TIME_ELAPSED);

		// Shows the first question and starts the clock, so extraTime is set before onResume reads
		// it.
		nextQuestionActivity();
	}

	@Override
	protected void onResume() {
		// startedAt is reset below because onPause already charged the seconds used before the
		// pause into extraTime, so time spent away from the screen is not charged.
		super.onResume();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY ONRESUME");
		/** Resume the background time thread */
		tControl.resume();
		/** Restart timer */
		startedAt = SystemClock.elapsedRealtime();
		// A countdown that onStop cancelled starts again; after endGame, forceKill still blocks it.
		if (gameTimerTask == null && !forceKill)
			startClock();
		Log.i(Configuration.TAG, "Resume llevando "
				+ (extraTime - ((SystemClock.elapsedRealtime() - startedAt))
						/ 1000));
		// Cleared only after the clock decision above, so this resume can't restart a countdown
		// for a game that already ended.
		forceKill = false;
		if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance()
				.getPublicityEngine()) && amazonAdView != null) {
			amazonAdView.loadAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			Log.i(Configuration.TAG, "QUESTION ACTIVITY VIEW ON PAUSE");
			// Only a pause that is not followed by finishing closes the gate.
			if (!isFinishing()) {
				/** Pause the background time thread IF not finishing */
				tControl.pause();
			}

			/** Time control */
			extraTime = (int) (extraTime - ((SystemClock.elapsedRealtime() - startedAt)) / 1000);
			Log.i(Configuration.TAG, "Pause llevando " + extraTime);
		} catch (Exception e) {

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY VIEW ON START");

		try {
			// Analytics failures are logged and never interrupt starting.
			new AnalyticsApplication().getDefaultTracker().setScreenName(
					"Start-" + getClass().getCanonicalName());
		} catch (Exception e) {
			Log.i(Configuration.TAG,
					"Analytics ERROR - QUESTION ACTIVITY VIEW ON START " + e, e);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY VIEW ON STOP");

		try {
			/** Kill the background time thread */
			if (tControl != null) {
				// The gate is opened before cancelling, the same order quit uses to let the paused
				// loop be killed.
				tControl.resume();
				tControl.cancel();
			}

			// cancel returns false when the task has already completed, so a countdown that ran
			// out keeps its reference and onResume won't start another.
			if (gameTimerTask != null) {
				Log.i(Configuration.TAG, "onStop Cancelling gameTimerTask");
				// A countdown still running here is dropped, so onResume starts a new one.
				if (gameTimerTask.cancel(true))
					gameTimerTask = null;
			}
			if (waitForEndRealTimeTask != null)
				waitForEndRealTimeTask.cancel(true);

			// A real-time match can't survive the screen stopping: the room is left and the
			// activity closes.
			if (Game.getInstance() != null
					&& Game.getInstance() instanceof GameRealTime) {
				RealTimeCtrl.getInstance().leaveRoom();
				finish();
			}

			try {
				new AnalyticsApplication().getDefaultTracker().setScreenName(
						"Stop-" + getClass().getCanonicalName());
			} catch (Exception e) {
				Log.i(Configuration.TAG,
						"Analytics ERROR - QUESTION ACTIVITY VIEW ON STOP "
								+ e, e);
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY ON RESTART");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY ON DESTROY");
	}

	/**
	 * To be executed once question is displayed
	 */
	protected void startClock() {
		// New base time. The budget in extraTime must already be charged for earlier time, as
		// nextQuestionActivity does before calling this.
		startedAt = SystemClock.elapsedRealtime();

		// Only one countdown should poll at a time, so the previous one is cancelled; its
		// interrupted sleep ends it without calling endGame.
		if (gameTimerTask != null) {
			Log.i(Configuration.TAG, "StartClock - Canceling gameTimerTask");
			gameTimerTask.cancel(true);
		}
		if (!forceKill) {
			Log.i(Configuration.TAG, "StartClock - Starting gameTimerTask");
			gameTimerTask = new GameTimerAsynTask();
			gameTimerTask.setParent(this);
			gameTimerTask.execute();
		}

	}

	/**
	 * Shows score in sceen
	 */
	public void paintScore() {
		// In a real-time match getLifes holds the opponent's score, shown next to the player's
		// own.
		if (Game.getInstance() != null
				&& Game.getInstance() instanceof GameRealTime) {
			TextView score = (TextView) findViewById(R.id.myScore);
			score.setText("" + Game.getInstance().getScore());
			score.invalidate();

			TextView remoteScore = (TextView) findViewById(R.id.remoteScore);
			remoteScore.setText("" + Game.getInstance().getLifes());
			remoteScore.invalidate();
		} else {
			TextView score = (TextView) findViewById(R.id.score);
			score.setText("" + Game.getInstance().getScore());
			score.invalidate();

			TextView lifes = (TextView) findViewById(R.id.lifes);
			lifes.setText("" + Game.getInstance().getLifes());
			lifes.invalidate();
		}

	}

	/**
	 * Shows seconds in sceen
	 */
	public void paintSeconds() {
		TextView seconds = null;
		if (Game.getInstance() != null
				&& Game.getInstance() instanceof GameRealTime) {
			seconds = (TextView) findViewById(R.id.secondsRealTime);
		} else {
			seconds = (TextView) findViewById(R.id.seconds);
		}
		/** Remaining time, never below zero */
		long timeLeft = extraTime
				- ((SystemClock.elapsedRealtime() - startedAt) / 1000);
		// Clamped display: once time runs out the label shows 0 rather than a negative count.
		seconds.setText("" + (timeLeft >= 0 ? timeLeft : 0));
		seconds.invalidate();
	}

	/**
	 * Shows the question fragment
	 */
	private void nextQuestionActivity() {
		// The fragment is chosen by the first matching instanceof test, so if one question class
		// extends another, its test must stay above the parent's. An unmatched question commits an
		// empty transaction and leaves the old fragment in place.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		/** Create the next question */
		Question question = Game.getInstance().newQuestion();

		/** Adding fragment depending on question type */
		if (question instanceof ScratchImageQuestion) {
			ft.replace(R.id.question_fragment, new ScratchImageFragment(),
					QuestionActivity.FRAGMENT_GAME);
		} else if (question instanceof AleatoryImageInFolderImageQuestion) {
			ft.replace(R.id.question_fragment,
					new AleatoryImageInFolderImageFragment(), FRAGMENT_GAME);
		} else if (question instanceof AleatoryImageInFolderQuestion) {
			ft.replace(R.id.question_fragment,
					new AleatoryImageInFolderFragment(), FRAGMENT_GAME);
		} else if (question instanceof OrderImageWithMultipleTextChoiceQuestion) {
			ft.replace(R.id.question_fragment,
					new OrderImageWithMultipleTextChoiceFragment(),
					FRAGMENT_GAME);
		} else if (question instanceof ProgressiveImageWithMultipleTextChoiceQuestion) {
			ft.replace(R.id.question_fragment,
					new ProgressiveImageWithMultipleTextChoiceFragment(),
					FRAGMENT_GAME);
		} else if (question instanceof ImageWithMultipleTextChoiceQuestion) {
			ft.replace(R.id.question_fragment,
					new ImageWithMultipleTextChoiceFragment(), FRAGMENT_GAME);
		} else if (question instanceof MultipleTextChoiceQuestion) {
			ft.replace(R.id.question_fragment,
					new MultipleTextChoiceFragment(), FRAGMENT_GAME);
		} else if (question instanceof ProgressiveImageWriteSolutionQuestion) {
			ft.replace(R.id.question_fragment,
					new ProgressiveImageWriteSolutionFragment(), FRAGMENT_GAME);
		} else if (question instanceof ProgressiveImageHangmanQuestion) {
			ft.replace(R.id.question_fragment,
					new ProgressiveImageHangmanFragment(), FRAGMENT_GAME);
		}

		ft.commit();

		/** Time: normal or fixed by other actions */
		if (timeFromLevelActivity != null) {
			// Budget for this question. A carried-over value is used once and cleared, and the
			// first question takes the level's seconds. Otherwise elapsed time is charged: for
			// example, 40 left and 9.5 s spent gives 31. startClock then resets startedAt.
			extraTime = timeFromLevelActivity;
			timeFromLevelActivity = null;
		} else if (extraTime == null) {
			extraTime = Game.getInstance().getSecondsInLevel();
		} else {
			extraTime = ((int) (extraTime - ((SystemClock.elapsedRealtime() - startedAt)) / 1000));
		}

		startClock();
	}

	/**
	 * Shows the new level activity
	 */
	private void nextLevelActivity() {
		// Elapsed time is charged before the dialog, so the seconds shown and carried forward are
		// those left when the level was passed, or those frozen when the solved-content dialog opened.
		extraTime = timeFromLevelActivity != null ? timeFromLevelActivity
				: (int) (extraTime - ((SystemClock.elapsedRealtime() - startedAt)) / 1000);
		// levelTime is the bonus shown in the dialog text; it is added to extraTime only when the
		// dialog closes and another level follows.
		int levelTime = Game.getInstance().getSuccessSecondsPerLevel();

		final Dialog dialogLevelGranted = new Dialog(this);
		dialogLevelGranted.setCanceledOnTouchOutside(false);
		dialogLevelGranted.setCancelable(false);
		dialogLevelGranted.setContentView(R.layout.dialog_levelgranted);
		UtilView.insertDrawableInButton(R.id.dialogButtonOK,
				UtilView.ICON_SMALL, dialogLevelGranted);

		dialogLevelGranted.setTitle(String.format(
				getString(R.string.level_granted),
				"" + Game.getInstance().getCurrentLevel().getId()));
		((TextView) dialogLevelGranted.findViewById(R.id.informationName))
				.setText(String.format(
						getString(R.string.level_extraseconds_level), ""
								+ levelTime));

		Button btnOK = (Button) dialogLevelGranted
				.findViewById(R.id.dialogButtonOK);
		// The dialog can't be cancelled and its only button stays hidden until
		// PaintExtraPointsTask finishes, so dismissal, and with it moving on, waits for the
		// count-up animation.
		btnOK.setVisibility(View.GONE);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (dialogLevelGranted != null) {
					try {
						dialogLevelGranted.dismiss();
					} catch (Exception e) {
					}
				}
			}
		});
		dialogLevelGranted.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				/** Obtain the new level */
				if (!Game.getInstance().isOnlyOneLevel()
						&& Game.getInstance().getCurrentLevel().getId() != Configuration
								.getInstance().getNumberLevels() - 1) {
					// Reached only when more levels remain: the game is not a one-level mode and
					// the current id isn't the last. Ids are 0-based against getNumberLevels, so 5
					// levels make id 4 the last. nextLevel gets 0 when timing is disabled,
					// otherwise the remaining seconds.
					if (Configuration.getInstance()
							.getPropertyValue("game.time.enable", "true")
							.equalsIgnoreCase("false")) {
						Game.getInstance().nextLevel(0);
					} else {
						Game.getInstance().nextLevel(extraTime);
					}
					/** Add the extra seconds granted for the level */
					extraTime += Game.getInstance().getSuccessSecondsPerLevel();

					// The bonus has just been added, for example 18 left plus 20 granted gives 38,
					// which goes to LevelActivity under the key onCreate reads back.
					Intent activity = new Intent(getApplicationContext(),
							LevelActivity.class);
					Bundle b = new Bundle();
					b.putInt(BUNDLE_TIME_ELAPSED, extraTime);
					activity.putExtras(b);
					startActivity(activity);
					finish();
				} else {

					/** Case when training mode ends */
					if (Game.getInstance().isOnlyOneLevel()) {

						// Training mode records its single level as passed before congratulating.
						Configuration.getInstance().setLevelAsPassed(
								Game.getInstance().getCurrentLevel().getId());
					}

					/** Launch dialog with one button to press */
					final Dialog dialogCongratulations = new Dialog(
							QuestionActivity.this);
					dialogCongratulations.setCanceledOnTouchOutside(false);
					dialogCongratulations.setCancelable(false);

					dialogCongratulations
							.setContentView(R.layout.dialog_congratulations);
					String title = getString(R.string.end_game);
					if (Game.getInstance().isOnlyOneLevel()) {
						title = getString(R.string.end_game_trainingMode);
						((TextView) dialogCongratulations
								.findViewById(R.id.finishGame))
								.setText(getString(R.string.training_level_finished));
					}

					dialogCongratulations.setTitle(title);

					((Button) dialogCongratulations
							.findViewById(R.id.dialogButtonOK))
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									if (dialogCongratulations != null)
										dialogCongratulations.dismiss();

									// Finishing the last level also ends the game, so records are
									// checked just as after a loss.
									endGame();
								}
							});
					dialogCongratulations.show();
				}
			}
		});

		final TextView lblExtraPointsLevel = (TextView) dialogLevelGranted
				.findViewById(R.id.lblExtraPointsLevel);
		final TextView lblExtraPointsTime = (TextView) dialogLevelGranted
				.findViewById(R.id.lblExtraPointsTime);
		PaintExtraPointsTask task = new PaintExtraPointsTask();
		task.setTextView1(lblExtraPointsLevel);
		task.setTextView2(lblExtraPointsTime);
		task.setButton(btnOK);

		if (Configuration.getInstance()
				.getPropertyValue("game.time.enable", "true")
				.equalsIgnoreCase("false")) {
			// When timing is disabled the time counter counts to 0; otherwise it counts to the
			// seconds left before the bonus. The level's points count up alongside it.
			task.execute(0, Game.getInstance().getLevel().getPoints());
		} else {
			task.execute(extraTime, Game.getInstance().getLevel().getPoints());
		}

		dialogLevelGranted.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it opens the quit dialog instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Menu on back button
	 */
	private void quit() {
		/** Pause the background time thread */
		if (tControl != null)
			tControl.pause();
		/** Charge the time */
		extraTime = (int) (extraTime - ((SystemClock.elapsedRealtime() - startedAt)) / 1000);
		// The gate is closed and elapsed seconds charged before asking, so the clock stands still
		// while the dialog is open; startedAt is reset only if the dialog is cancelled.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.quit_tittle);
		builder.setMessage(R.string.quit_message);
		builder.setIcon(R.drawable.ic_world2);
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

						/** Resume thread to let it be killed */
						tControl.resume();
						// Leaving cancels every task that could still end the game or fetch
						// records, then closes without showing end dialogs.
						if (gameTimerTask != null) {
							Log.i(Configuration.TAG, "Canceling gameTimerTask");
							gameTimerTask.cancel(true);
						}

						if (recordTask != null)
							recordTask.cancel(true);

						if (waitForEndRealTimeTask != null)
							waitForEndRealTimeTask.cancel(true);

						if (Game.getInstance() != null
								&& Game.getInstance() instanceof GameRealTime) {
							try {
								RealTimeCtrl.getInstance().leaveRoom();
							} catch (Exception e) {

							}
						}
						finish();
					}

				});
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						/** Go back to the game activity count down */
						dialogInterface.cancel();
					}

				});
		// No, back and a touch outside all cancel the dialog, which continues the game.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (tControl != null)
					tControl.resume();
				// Time spent reading the dialog isn't charged, since extraTime already holds what
				// was left.
				startedAt = SystemClock.elapsedRealtime();
			}
		});
		builder.show();

	}

	protected void successOption() {
		// Plain success with no solved-content dialog.
		successOption(false, null, null, null);
	}

	/**
	 * Action to be executed once the user completes the question.
	 * 
	 * If requested, a dialog with the solved content is shown first. Otherwise
	 * the level statistics are updated and, depending on whether the level is
	 * completed, the next level or the next question is shown.
	 * 
	 * Each fragment type must call this method once success is done
	 */
	protected void successOption(boolean showContent, String textContent,
			Bitmap bitmapContent, final String fileName) {

		/** Cancel thread */
		if (gameTimerTask != null) {
			// The countdown is stopped first so it can't end the game while the dialog is open or
			// the next step runs; nextQuestionActivity starts a fresh one.
			Log.i(Configuration.TAG, "SuccessOption - Cancelling gameTimerTask");
			gameTimerTask.cancel(true);
		}

		if (showContent) {
			// When showContent is true, a dialog shows the solved content first, with the timer
			// already stopped. The seconds left are frozen in timeFromLevelActivity, so reading
			// time isn't charged. Dismissing the dialog calls successOption() again, which updates
			// statistics once and moves on.
			final Dialog d = new Dialog(this);
			d.setCanceledOnTouchOutside(false);
			d.setCancelable(false);
			d.setContentView(R.layout.dialog_successoption);

			/** Keep the remaining time for the next question */
			timeFromLevelActivity = (int) (extraTime
					- ((SystemClock.elapsedRealtime() - startedAt)) / 1000);

			((TextView) d.findViewById(R.id.informationName))
					.setText(textContent);

			ImageView im = (ImageView) d.findViewById(R.id.currentImageComplete);
			im.setImageBitmap(bitmapContent);
			im.invalidate();

			Button btnOK = (Button) d.findViewById(R.id.dialogButtonOK);
			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (d != null) {
						try {
							d.dismiss();
						} catch (Exception e) {

						}
					}
				}
			});

			TextView tv = (TextView) d.findViewById(R.id.licenseContentInfo);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the license of the solved content, looked up by its fileName, on top
					// of the dialog.
					License l = LicenseCtrl.getInstance().getLicense(fileName);
					Intent license = new Intent(Configuration.getInstance()
							.getActivityReference(), LicenseActivity.class);
					license.putExtra(LicenseActivity.BUNDLE_LICENSE, l);
					startActivity(license);
				}
			});
			d.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					QuestionActivity.this.successOption();
				}
			});
			d.show();
		} else {

			/** Update statistics */
			Game.getInstance().updateStats();

			/** Check if is the end of the level */
			if (Game.getInstance().successInLevel()) {
				Log.i(Configuration.TAG, "Success and level is  passed");

				/** In a real time game we must wait for remote info */
				if (Game.getInstance() instanceof GameRealTime) {
					// Real-time matches don't move to another level; a passed level means waiting
					// for the opponent.
					waitForFinishMultiPlayer();
				} else {
					nextLevelActivity();
				}

			} else {
				Log.i(Configuration.TAG, "Success but level is not passed");
				nextQuestionActivity();
			}
		}

	}

	private void waitForFinishMultiPlayer() {
		// Each call starts a new waiting task and replaces the stored reference, which onStop and
		// quit use to cancel it.
		waitForEndRealTimeTask = new WaitForEndRealTimeTask();
		waitForEndRealTimeTask.setParent(this);
		waitForEndRealTimeTask.execute();
	}

	/**
	 * Called when the answer is wrong. The game controls if it must finish or
	 * must continue<br>
	 * 
	 * If the level is failed the level statistics are updated and the game
	 * ends
	 */
	protected void failOption() {
		/** Check with fragment if is the end of the level */
		if (Game.getInstance().failInLevel()) {
			// Only a failed level updates statistics and ends the game. Otherwise nothing happens
			// here: the countdown keeps running and the fragment keeps its question.
			Log.i(Configuration.TAG, "Fail and level is not passed");
			/** Update statistics */
			Game.getInstance().updateStats();
			/** Define the fragment implementation to control the final of game */
			endGame();
		} else {
			Log.i(Configuration.TAG, "Fail but level can be passed");
		}
	}

	/**
	 * As the game is done in some cases the user does not fail or does not
	 * won... the game review all questions. Update level stats and call
	 * endGame() method
	 */
	public void endGameUpdateStats() {
		// For games that end without a clear win or loss: statistics are updated first, then the
		// common end sequence runs.
		Game.getInstance().updateStats();
		endGame();
	}

	/**
	 * End of the game and check records.
	 */
	private void endGame() {
		// The gate is reopened only when a countdown exists, just before it is cancelled.
		Log.i(Configuration.TAG, "endGame.....");
		/** Resume thread to let it be killed */
		if (gameTimerTask != null) {
			tControl.resume();
			gameTimerTask.cancel(true);
		}

		// Created once: later calls reuse a dialog that is still showing, and the endGame overload
		// that shows results dismisses and clears it.
		if (progressDialogRecords == null) {
			String message = "Loading...";
			if (Game.getInstance() instanceof GameRealTime) {
				message = getString(R.string.gp_waiting_formatchend);
			}
			progressDialogRecords = ProgressDialog.show(this, "", message, true);
			progressDialogRecords.show();
		}

		// Real-time matches only mark this player as finished and wait for the opponent; records
		// are fetched after the result dialog closes.
		if (Game.getInstance() instanceof GameRealTime) {
			((GameRealTime) Game.getInstance()).setHaveIFinished(true);
			waitForFinishMultiPlayer();
		} else {
			// forceKill makes the record check run once per game.
			if (!forceKill) {
				// Either the records server is asked through RecordCheckTask, or the score goes to
				// the Play Games leaderboard.
				if (Configuration.getInstance()
						.getPropertyValue("game.aws", "true")
						.equalsIgnoreCase("true")) {
					recordTask = new RecordCheckTask();
					recordTask.setContext(getApplicationContext());
					recordTask.execute();
				} else {
					String leaderBoard = Configuration.getInstance()
							.getPropertyValue("game.gp.leaderboard");
					if (Game.getInstance() instanceof GameRealTime) {
						leaderBoard = Configuration.getInstance()
								.getPropertyValue("game.gp.leaderboardSocial");
					}

					GoogleApiClient mGoogleApiClient = Configuration
							.getInstance().getGoogleApiClientConnected();
					if (mGoogleApiClient != null) {

						final long recordToRegister = (Game.getInstance() != null && Game
								.getInstance() instanceof GameRealTime) ? ((GameRealTime) Game
								.getInstance()).getFinalScore() : Game
								.getInstance().getScore();
						final String auxLeaderBoardId = leaderBoard;
						// The player's all-time public score is loaded and this game's score added
						// to it, so the leaderboard keeps a running total: 1200 stored and 350 now
						// submits 1550. Without a usable stored score the game's score is
						// submitted alone. A score of -1 or a one-level game submits nothing, and
						// every result still shows the end dialog.
						Games.Leaderboards
								.loadCurrentPlayerLeaderboardScore(
										mGoogleApiClient, leaderBoard,
										LeaderboardVariant.TIME_SPAN_ALL_TIME,
										LeaderboardVariant.COLLECTION_PUBLIC)
								.setResultCallback(
										new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
											@Override
											public void onResult(
													final Leaderboards.LoadPlayerScoreResult result) {

												if (Game.getInstance() != null
														&& !Game.getInstance()
																.isOnlyOneLevel()) {

													if (isScoreResultValid(result)) {
														int rawScore = (int) result
																.getScore()
																.getRawScore();
														long rank = (int) result
																.getScore()
																.getRank();
														Log.i(Configuration.TAG,
																"QuestionActivity FinalGame. loadCurrentPlayerLeaderboardScore. result ["
																		+ rawScore
																		+ "] ["
																		+ rank
																		+ "]");
														if (recordToRegister != -1) {
															Log.i(Configuration.TAG,
																	"QuestionActivity FinalGame. onConnected. submitScore adding "
																			+ rawScore + recordToRegister);
															Games.Leaderboards
																	.submitScore(
																			Configuration
																					.getInstance()
																					.getGoogleApiClientConnected(),
																			auxLeaderBoardId,
																			rawScore
																					+ recordToRegister);
														}
													} else {
														if (recordToRegister != -1) {
															Log.i(Configuration.TAG,
																	"QuestionActivity FinalGame. loadCurrentPlayerLeaderboardScore. result is no valid... first ??? "
																			+ (recordToRegister));
															Games.Leaderboards
																	.submitScore(
																			Configuration
																					.getInstance()
																					.getGoogleApiClientConnected(),
																			auxLeaderBoardId,
																			recordToRegister);
														}

													}
												}
												Log.i(Configuration.TAG,
														"RecordGPActivity. onConnected. refreshing.....");
												endGame(null, null, null);
											}
										});
					} else {
						// Without a connected client nothing is submitted and the end dialog shows
						// at once.
						endGame(null, null, null);
					}
				}
			}
			// Set whichever branch ran above, so later end calls won't submit again.
			forceKill = true;
		}
	}

	private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult) {
		// A failed status or a player with no stored score both count as invalid, which leads to
		// submitting the game score alone.
		return scoreResult != null && GamesStatusCodes.STATUS_OK == scoreResult.getStatus().getStatusCode()
				&& scoreResult.getScore() != null;
	}

	private void endRealTimeGame(boolean validResponseRemote) {
		// Label order matters: a disconnection on either side takes precedence over the scores.
		// Otherwise the player's own score is compared with getLifes, which holds the opponent's
		// score.
		GameRealTime realTime = (GameRealTime) Game.getInstance();
		paintScore();

		String matchLabelWinner = "NADA";
		int dialogLayout = R.layout.dialog_realtime_finishmatch;
		if (realTime.isHasRemoteDisconnected()) {
			matchLabelWinner = getString(R.string.gp_match_rival_disconnected);
			Log.i(Configuration.TAG, "Rival disconnected");
		} else if (realTime.isHaveIDisconnected()) {
			matchLabelWinner = getString(R.string.gp_match_you_disconnected);
			Log.i(Configuration.TAG, "You disconnected");
		} else if (realTime.getScore() > realTime.getLifes()) {
			matchLabelWinner = getString(R.string.gp_match_win);
			Log.i(Configuration.TAG,
					"I have won.. [" + realTime.getScore() + "] vs ["
							+ realTime.getLifes());
		} else if (realTime.getScore() < realTime.getLifes()) {
			matchLabelWinner = getString(R.string.gp_match_lost);
			Log.i(Configuration.TAG,
					"I have lost.. [" + realTime.getScore() + "] vs ["
							+ realTime.getLifes());
		} else if (realTime.getScore() == realTime.getLifes()) {
			matchLabelWinner = getString(R.string.gp_match_draw);
			Log.i(Configuration.TAG,
					"Draw match.. [" + realTime.getScore() + "] vs ["
							+ realTime.getLifes());
		}

		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.setContentView(dialogLayout);
		((TextView) dialog.findViewById(R.id.resultMatchTxt))
				.setText(matchLabelWinner);

		TextView pointsToAdd = ((TextView) dialog
				.findViewById(R.id.pointsToAddTV));
		String points = null;

		// When this player disconnected, the scoreboard is hidden and the zero-points message is
		// shown instead of the points earned.
		if (!realTime.isHaveIDisconnected()) {
			((TextView) dialog.findViewById(R.id.myAlias))
					.setText(RealTimeCtrl.getInstance().getMyAlias());
			((TextView) dialog.findViewById(R.id.remoteAlias))
					.setText(RealTimeCtrl.getInstance().getRemoteAlias());
			((TextView) dialog.findViewById(R.id.myScore))
					.setText("" + Game.getInstance().getScore());
			((TextView) dialog.findViewById(R.id.remoteScore))
					.setText("" + Game.getInstance().getLifes());

			points = String.format(
					getString(R.string.gp_match_pointsobtained), realTime.getFinalScore());
		} else {
			dialog.findViewById(R.id.layoutBoard).setVisibility(View.GONE);
			points = getString(R.string.gp_match_you_disconnected_0points);
		}
		pointsToAdd.setText(points);

		((Button) dialog.findViewById(R.id.dialogButtonOK))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (dialog != null) {
							try {
								dialog.dismiss();
							} catch (Exception e) {

							}
						}
					}
				});
		final QuestionActivity act = this;
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

				/** Records task */
				if (progressDialogRecords == null) {
					progressDialogRecords = ProgressDialog.show(act, "",
							"Loading...", true);
					progressDialogRecords.show();
				}

				// Records are requested only on the first dismissal; forceKill then blocks any
				// repeat.
				if (!forceKill) {
					Log.i(Configuration.TAG, "Launching recordCheckTask");
					recordTask = new RecordCheckTask();
					recordTask.setContext(getApplicationContext());
					recordTask.execute();
				} else {
					Log.i(Configuration.TAG, "NOT Launching recordCheckTask");
				}
				forceKill = true;
			}
		});
		dialog.show();
	}

	/**
	 * Ends this activity and displays the next activity RecordActivity (not a
	 * Dialog anymore) or displays the dialog of final game
	 */
	private void endGame(final ScoreList scoreList, final String errorText,
			final Integer currentLevel) {

		// The records task and the Play Games path both arrive with the progress dialog of
		// endGame() still shown; null lets a later endGame show a fresh one.
		if (progressDialogRecords != null) {
			try {
				progressDialogRecords.dismiss();
			} catch (Exception e) {
			}
		}
		progressDialogRecords = null;

		// Real-time games skip the summary and go straight to the record screen.
		if (Game.getInstance() instanceof GameRealTime) {
			showDialogRecordActivity(scoreList, errorText);
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_endgame);

			dialog.setTitle(getString(R.string.end_game));

			UtilView.insertDrawableInImage(R.id.statsImg, UtilView.ICON_BIG,
					dialog);

			TextView bestScore = (TextView) dialog
					.findViewById(R.id.bestWorldRankingText);
			TextView generalRanking = (TextView) dialog
					.findViewById(R.id.worldRankingTxt);

			// Server records plus a nickname fill in the best score and ranking position. Without
			// them the fields show -- when the records server is used, or are hidden in Play Games
			// mode.
			if (scoreList != null
					&& Configuration.getInstance().getNickName() != null) {

				Log.i(Configuration.TAG,
						"Configuration. Searching best position record..... ScoreList obtained from AWS Server["
								+ scoreList.size() + "]");
				bestScore.setText(""
						+ scoreList.getBest(Configuration.getInstance()
								.getUid()));

				/** Posición en el ranking obtenida por la puntuación */
				generalRanking.setText(""
						+ scoreList.getPosition(
								Configuration.getInstance().getUid(), Game
										.getInstance().getScore()));
			} else {
				if (Configuration.getInstance()
						.getPropertyValue("game.aws", "true")
						.equalsIgnoreCase("true")) {
					bestScore.setText("--");
					generalRanking.setText("--");
				} else {
					dialog.findViewById(R.id.bestWorldRankingLiteralText)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.worldRankingLiteralTxt)
							.setVisibility(View.GONE);
					bestScore.setVisibility(View.GONE);
					generalRanking.setVisibility(View.GONE);
				}
			}

			// The summary shows the statistic's total and its counts for trials 0 to 3.
			Statistic s = Game.getInstance().getStatistic();
			if (s != null) {
				((TextView) dialog.findViewById(R.id.successTeamText))
						.setText("" + s.getTotal());
				((TextView) dialog.findViewById(R.id.zeroErrorText))
						.setText("" + s.getTotalByTrial(0));
				((TextView) dialog.findViewById(R.id.oneErrorText))
						.setText("" + s.getTotalByTrial(1));
				((TextView) dialog.findViewById(R.id.twoErrorText))
						.setText("" + s.getTotalByTrial(2));
				((TextView) dialog.findViewById(R.id.threeErrorText))
						.setText("" + s.getTotalByTrial(3));
			}

			((Button) dialog.findViewById(R.id.btnPlay))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Continuing closes the summary and opens the record screen, which
							// finishes this activity.
							dialog.cancel();
							showDialogRecordActivity(scoreList, errorText);
						}
					});
			dialog.show();
		}
	}

	private void showDialogRecordActivity(final ScoreList scoreList,
			final String errorText) {

		Intent recordActivity = null;

		// The records server path passes the fetched list and any error text; the Play Games path
		// adds the leaderBoardSocial and registerScore flags for real-time games.
		if (Configuration.getInstance().getPropertyValue("game.aws", "true")
				.equalsIgnoreCase("true")) {
			recordActivity = new Intent(getApplicationContext(),
					RecordActivity.class);
			recordActivity.putExtra("scoreList", scoreList);
			recordActivity.putExtra("errorText", errorText);
			recordActivity.putExtra("bestRecords", true);
		} else {
			recordActivity = new Intent(getApplicationContext(),
					RecordGPActivity.class);

			if (Game.getInstance() instanceof GameRealTime) {
				recordActivity.putExtra("leaderBoardSocial", true);
				recordActivity.putExtra("registerScore", true);
			}
		}
		startActivity(recordActivity);
		// Finishing means back from the record screen doesn't return to an ended game.
		finish();
	}

	/**
	 * Checks the answer of the given view. Does nothing by default
	 */
	protected void checkAnswer(View v) {
	}

	/** Background task that counts down the available time */
	class GameTimerAsynTask extends AsyncTask<String, Integer, Boolean> {

		/** Parent Activity */
		private QuestionActivity parent = null;
		/**
		 * Ends the loop after the current pass; cancel(true) also interrupts the sleep, which ends
		 * the task through the exception handler.
		 */
		private boolean exit = false;

		public void setParent(QuestionActivity p) {
			parent = p;
		}

		/**
		 * doInBackground(Params... params) Override this method to perform a
		 * computation on a background thread.
		 */
		protected Boolean doInBackground(final String... args) {

			try {
				Log.i(Configuration.TAG, "Starting GameTimerAsynTask");
				GameRealTime realtime = null;
				if (Game.getInstance() instanceof GameRealTime) {
					realtime = (GameRealTime) Game.getInstance();
				}

				// Tick counter passed to onProgressUpdate, which ignores its value.
				Integer count = 0;

				while (!exit) {
					// Waits here while the gate is closed by quit or onPause.
					tControl.waitIfPaused();

					/** Remaining time */
					long dif = extraTime
							- ((SystemClock.elapsedRealtime() - startedAt) / 1000);

					// Cancellation only sets exit; the rest of this pass still runs.
					// onProgressUpdate drops repaints once the task is cancelled, and a cancelled
					// task gets onCancelled instead of onPostExecute, so it never calls endGame.
					if (isCancelled()) {
						exit = true;
						Log.i(Configuration.TAG,
								"GameTimerAsynTask. Cancelled thread....");
					}
					// Time is up: one final repaint shows 0. In a real-time match the opponent is
					// told and this player marked finished before endGame runs in onPostExecute.
					if (dif <= 0) {
						publishProgress(count);
						Log.i(Configuration.TAG,
								"GameTimerAsynTask. Time finished....");
						if (realtime != null) {
							RealTimeCtrl.getInstance().broadcastGame(
									GameRealTime.RealTimeMessage.END);
							realtime.setHaveIFinished(true);
						}
						exit = true;
					} else {
						count++;
						publishProgress(count);
						/** Long pause */
						if (Configuration.getInstance().getGameName()
								.equalsIgnoreCase(Configuration.GAME_NAME_NBA_16)) {
							Thread.sleep(1000);
						} else {
							Thread.sleep(100);
						}
					}

					// A local disconnection also ends the loop and, with true returned, the game.
					if (realtime != null && realtime.isHaveIDisconnected()) {
						Log.i(Configuration.TAG,
								"GameTimerAsynTask. I have disconnected....");
						exit = true;
					}
				}
				Log.i(Configuration.TAG,
						"Time finished or someone disconnected....... ending...");

				return true;
			} catch (Exception e) {
				// Any exception, including the interrupt caused by cancel(true), returns false, so
				// onPostExecute won't end the game.
				publishProgress(500);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Repaints stop once the task is cancelled or the game has ended, so a stale tick
			// doesn't touch the screen.
			if (!isCancelled() && !forceKill) {
				parent.paintSeconds();
				parent.paintScore();
				parent.paintAdditionalInfoInScreen();
			}
		}

		/**
		 * onPostExecute(Result result) Runs on the UI thread after
		 * doInBackground(Params...).
		 */
		protected void onPostExecute(Boolean result) {
			Log.i(Configuration.TAG, "End time");
			// Only a countdown that ran out or a disconnection reaches here with true.
			if (result)
				endGame();
		}
	}

	/**
	 * Background task that obtains the records from the server
	 */
	private class RecordCheckTask extends AsyncTask<Integer, Integer, Boolean> {

		/** Found score list */
		private ScoreList scoreList = null;

		/** Error text */
		private String errorText = null;
		/**
		 * Application context used only for the network check.
		 */
		private Context ctx = null;

		public void setContext(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * doInBackground(Params... params) Override this method to perform a
		 * computation on a background thread.
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		protected Boolean doInBackground(final Integer... args) {

			try {
				// Nothing is fetched unless the records server is enabled; true is returned
				// anyway, and onPostExecute shows the dialog with no list.
				if (Configuration.getInstance()
						.getPropertyValue("game.aws", "true")
						.equalsIgnoreCase("true")) {
					if (Game.getInstance() != null
							&& Game.getInstance() instanceof GameRealTime) {
						Log.i(Configuration.TAG, "Records from AWS REALTIME");
						GameRealTime realTime = (GameRealTime) Game
								.getInstance();
						// Real-time: the final score is sent, and the response carries the new
						// level, stored as the Play Games level, along with the score list used in
						// onPostExecute.
						realTimeInfo = ServerDroidSecureCtrl
								.getInstance()
								.getRealTimeScore(
										Configuration.getInstance()
												.getGameName(),
										Configuration.getInstance().getUid(),
										RealTimeCtrl.getInstance().getMyAlias(),
										realTime.getFinalScore());
						if (realTimeInfo != null) {
							Log.i(Configuration.TAG, "Setting new level "
									+ realTimeInfo.getCurrentLevel());
							/** Obtain current level from server data */
							String congratulationWords = String
									.format(getString(R.string.gp_match_levelobtained),
											realTimeInfo.getCurrentLevel());

							Configuration.getInstance().setGooglePlayLevel(
									realTimeInfo.getCurrentLevel());
						}
					} else if (Util.isNetworkConnected(ctx)
							&& Configuration.getInstance()
									.getPropertyValue("game.aws", "true")
									.equalsIgnoreCase("true")) {
						// Single player needs a network connection; without one no list is fetched
						// and the summary shows --.
						Log.i(Configuration.TAG, "Records from AWS");
						if (Configuration.getInstance().getNickName() != null) {

							scoreList = ServerDroidSecureCtrl
									.getInstance()
									.getScorePosition(
											Configuration.getInstance()
													.getGameName(),
											Configuration.getInstance().getUid(),
											Configuration.getInstance()
													.getNickName(),
											Game.getInstance().getScore());
						} else {
							// Without a nickname the request is still made, with a score of 0.
							scoreList = ServerDroidSecureCtrl
									.getInstance()
									.getScorePosition(
											Configuration.getInstance()
													.getGameName(),
											Configuration.getInstance().getUid(),
											Configuration.getInstance()
													.getNickName(), 0);
						}
					}
				}
				return true;
			} catch (Exception e) {
				// The message is kept for the summary and the record screen; onPostExecute doesn't
				// check the false result and still ends the game.
				errorText = e.getMessage();
				return false;
			}

		}

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the UI thread.
		 */
		private RealTimeScore realTimeInfo;

		/**
		 * onPostExecute(Result result) Runs on the UI thread after
		 * doInBackground(Params...). The specified result is the value returned
		 * by doInBackground(Params...).
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		protected void onPostExecute(final Boolean result) {

			// endGame dismisses the progress dialog, on this path as on the Play Games one.
			Integer currentLevel = null;

			// For real-time games the server response supplies both the list and the level.
			if (realTimeInfo != null) {
				scoreList = realTimeInfo.getScoreList();
				currentLevel = realTimeInfo.getCurrentLevel();
			}

			endGame(scoreList, errorText, currentLevel);
		}
	}

	private class WaitForEndRealTimeTask extends
			AsyncTask<Integer, Integer, Boolean> {

		/** Parent Activity */
		private QuestionActivity parent = null;

		public void setParent(QuestionActivity p) {
			parent = p;
		}

		/**
		 * doInBackground(Params... params) Override this method to perform a
		 * computation on a background thread.
		 */
		protected Boolean doInBackground(final Integer... args) {
			try {
				Log.i(Configuration.TAG,
						"WaitForEndRealTimeTask. Starting thread........");

				boolean continueAwake = true;
				Integer count = 0;

				while (continueAwake) {
					// Re-read on each pass; if the game is no longer real-time the cast throws,
					// false is returned, and onPostExecute still shows the result.
					GameRealTime realTime = (GameRealTime) Game.getInstance();
					if (realTime.hasFinished()) {
						Log.i(Configuration.TAG,
								"WaitForEndRealTimeTask. End for game finished....");
						continueAwake = false;
					}

					if (realTime.someoneHasDisconnected()) {
						Log.i(Configuration.TAG,
								"WaitForEndRealTimeTask. End for someone disconnected....");
						continueAwake = false;
					}

					// Wait cap: count is checked before it is incremented, so the last pass is the
					// one with count 61. That makes 62 passes of 500 ms, about 31 s, and every
					// pass, including the last, sleeps before the loop ends.
					if (count > 60) {
						Log.i(Configuration.TAG,
								"WaitForEndRealTimeTask. End for max time waiting...");
						continueAwake = false;
					}

					count++;
					Thread.sleep(500);
					// Progress keeps scores and seconds repainted while waiting.
					publishProgress(count);
				}
				return true;
			} catch (Exception e) {
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			parent.paintSeconds();
			parent.paintScore();
			parent.paintAdditionalInfoInScreen();
		}

		/**
		 * onPostExecute(Result result) Runs on the UI thread after
		 * doInBackground(Params...). The specified result is the value returned
		 * by doInBackground(Params...).
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		protected void onPostExecute(final Boolean result) {
			// Closes the waiting dialog from endGame before showing the match result; if the task
			// was cancelled, onCancelled runs instead and no result appears.
			if (progressDialogRecords != null) {
				try {
					progressDialogRecords.dismiss();
				} catch (Exception e) {
				}
			}
			progressDialogRecords = null;
			endRealTimeGame(result);
		}
	}

	/**
	 * Paints solved imageVO in screen. This method is called by
	 * GameTimerAsynTask class each time it publishes progress. If a subclass of
	 * QuestionFragment want to paint information in screen (for example the
	 * solved element) this must implement this method
	 */
	public void paintAdditionalInfoInScreen() {
		// Skipped after the game has ended. The fragment can be missing until the committed
		// transaction is applied, hence the null check; it must be a QuestionFragment or the cast
		// fails.
		if (!forceKill) {
			QuestionFragment frag = (QuestionFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAGMENT_GAME);
			if (frag != null) {
				frag.paintAdditionalInfo();
			}
		}
	}

	private class PaintExtraPointsTask extends
			AsyncTask<Integer, Integer, Boolean> {

		private TextView tv1 = null;
		private TextView tv2 = null;
		private Button btn = null;

		public void setTextView1(TextView t) {
			tv1 = t;
		}

		public void setTextView2(TextView t) {
			tv2 = t;
		}

		public void setButton(Button b) {
			btn = b;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// params[0] is the time target and params[1] the level points; both must be
				// present.
				Integer time = params[0];
				Integer level = params[1];

				// Both labels count up together, each stopping at its own target. With 18 and 50
				// the loop runs 51 steps of 10 ms, about half a second, and the first value stays
				// at 18 from step 18 onward.
				Integer max = time > level ? time : level;

				for (int i = 0; i <= max; i++) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {

					}
					publishProgress(i >= time ? time : i, i >= level ? level
							: i);
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			String timeExtraPoints = getString(R.string.level_extraspoints_time);
			String levelExtraPoints = getString(R.string.level_extraspoints_level);
			String time = String.format(timeExtraPoints, values[0].toString());
			String level = String
					.format(levelExtraPoints, values[1].toString());
			tv1.setText(time);
			// The time line is hidden when timing is disabled, leaving only the level points.
			if (Configuration.getInstance()
					.getPropertyValue("game.time.enable", "true")
					.equalsIgnoreCase("false")) {
				tv1.setVisibility(TextView.GONE);
			}
			tv2.setText(level);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Showing the button is what lets the player dismiss the level dialog.
			btn.setVisibility(View.VISIBLE);
		}

	}

	/** MD5 el device ID test */
	public String getAdmobTestId() {
		// Uppercase MD5 hex of the device's ANDROID_ID, in the same 32-character form as the ids
		// registered with addTestDevice in onCreate; it is written to the log.
		String equipmentId = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);
		equipmentId = md5(equipmentId).toUpperCase();
		Log.i(Configuration.TAG,
				"WARNING Using admodTESTID ---> deviceId [" + equipmentId + "]");
		return equipmentId;
	}

	/**
	 * Generates MD5
	 */
	public final static String md5(final String input) {
		String md5 = null;

		try {
			// Creamos el Digest usando MD5
			MessageDigest digest = MessageDigest.getInstance("MD5");

			// Creamos el hash pasándole el array de bytes
			// getBytes uses the platform default charset.
			digest.update(input.getBytes());

			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < messageDigest.length; i++) {
				// Each byte becomes two hex digits: 0x0A gives a, padded to 0a, so 16 digest bytes
				// give 32 characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}

			md5 = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// An empty string is returned when MD5 isn't available.
			md5 = "";
		}
		return md5;
	}
}
