/*
 * Lists the game's levels and starts the chosen one in QuestionActivity, sometimes after an
 * interstitial or rewarded video ad. onCreate reads two intent extras: a non-empty chooseLevel
 * string enables free level choice, and an elapsed time is kept to pass on; without that time a
 * new one-player game is started. Every onResume prepares an ad for the engine set in
 * Configuration and then rebuilds the list. Tapping a row checks access and shows a level dialog,
 * whose positive button opens QuestionActivity either at once or when the ad closes. Each launch
 * is followed by finish.
 */
package es.av.quizPlatform.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amazon.device.ads.AdProperties;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LevelActivity extends QuizPlatformActivity {

	/**
	 * Only whether the string under this key is empty is checked; its content is never read.
	 */
	public static final String BUNDLE_CHOOSE_LEVEL = "chooseLevel";
	
	/**
	 * Elapsed time handed in by QuestionActivity and forwarded when the level starts; null means
	 * onCreate tried to start a new game instead.
	 */
	private Integer extraTime = null;
	/**
	 * When false, every row tap leads to the game's current level, whichever row was tapped; when
	 * true, the tapped level is forced as current.
	 */
	private boolean chooseAnyLevel = false;
	
	private com.facebook.ads.InterstitialAd interstitialFb;
	private com.amazon.device.ads.InterstitialAd interstitialAmazonAd;
	private InterstitialAd interstitialAdmob;


	/**
	 * Created only in onResume when hasToShowRewardedVideo holds; otherwise it stays null, and the
	 * click handler checks for that.
	 */
	private RewardedVideoAd rewardedVideoAd = null;
	/**
	 * Guards mIsRewardedVideoLoading, which is set before a load request and cleared by the loaded
	 * and failed-to-load callbacks of the listener attached at click time.
	 */
	private final Object mLock = new Object();
	private boolean mIsRewardedVideoLoading;
	/**
	 * A player with 3 lives or fewer gets the rewarded video under the ADMOB engine; with 4 lives
	 * the interstitial is used.
	 */
	private static int THREESHOLD_LIFES_REWARDED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(Configuration.TAG, "LevelActivity onCreate");

		Bundle extras = getIntent().getExtras();
		if (extras != null && !TextUtils.isEmpty(extras.getString(BUNDLE_CHOOSE_LEVEL))) {
			chooseAnyLevel = true;
		}
		// 999 is the default for an absent key, so a stored value of exactly 999 is treated as
		// absent and a new game is started.
		if (extras != null && extras.getInt(QuestionActivity.BUNDLE_TIME_ELAPSED, 999)!= 999){
			extraTime = extras.getInt(QuestionActivity.BUNDLE_TIME_ELAPSED);
		} else {
			// Only a player arriving without elapsed time gets a new game; with elapsed time the
			// running game goes on.
			try {
				Game.newGame(Game.GameType.ONEPLAYER);
			}	catch (Exception e){
				Log.i(Configuration.TAG, "LevelActivity chungo...... va a petar.... mando al menuactivity y este q muera....");
				// finish() returns normally, so the layout below is still set.
				finish();
			}

		}

		setContentView(R.layout.activity_level);
		setBackground(R.id.parentLayout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(Configuration.TAG, "LevelActivity onResume");
		// A new ad object is created and loaded on every resume, for the configured engine only;
		// the click handler shows it only if it has finished loading by then.
		if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())){
			interstitialAmazonAd = new com.amazon.device.ads.InterstitialAd(this);
			interstitialAmazonAd.loadAd();
		} else if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())){
			String placementIdFacebook = Configuration.getInstance().getPropertyValue("game.facebook.interstitial.placementId.menu");
			interstitialFb = new com.facebook.ads.InterstitialAd(this, placementIdFacebook);
			interstitialFb.loadAd();
		} else if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {
			// The same check runs again at click time, and lives may change in between; if the
			// answer differs, the needed ad object is null and the level starts with no ad.
			if (hasToShowRewardedVideo()) {
				rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
				loadRewardedVideoAd();
			} else {

				interstitialAdmob = new InterstitialAd(this);
				interstitialAdmob.setAdUnitId(Configuration.getInstance().getPropertyValue("game.admob.interstitial"));

				// The ads SDK treats requests from the emulator and from the listed device ids as
				// test requests.
				AdRequest.Builder builder= new AdRequest.Builder();
				builder.addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR);
				builder.addTestDevice("B10C52589715D20C90B9EC0512A2637F");
				builder.addTestDevice("8D5E04D689D52C9DC49908298107B0AC");
				builder.addTestDevice("FA0C971E4863045941313C8684DD67A9");
				builder.addTestDevice("20A5979439CEE4E99E6260728B791564");
				builder.addTestDevice("4DA692A80CBCE5F8E28979EAAC58C467");
				builder.addTestDevice("A88127D39A29930D5FDD56CBF030E644");
				builder.addTestDevice("DEBB136EB9908ED21CF864687C958FCE");


				interstitialAdmob.loadAd(builder.build());

			}
		}

		// Runs after the ad setup on every resume, so a new adapter and click listener replace the
		// old ones each time.
		fill();
	}

	/**
	 * True only when a rewarded ad unit id is configured, free level choice is off, and lives are
	 * at or below THREESHOLD_LIFES_REWARDED.
	 */
	public boolean hasToShowRewardedVideo(){
		boolean res = Configuration.getInstance().getPropertyValue("game.admob.adRewarded")!=null && !chooseAnyLevel && Game.getInstance().getLifes() <= THREESHOLD_LIFES_REWARDED;
		return res;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(Configuration.TAG, "LevelActivity onPause");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(Configuration.TAG, "LevelActivity onDestroy");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.i(Configuration.TAG, "LevelActivity onStart");
	}
	
	@Override
	public void onStop (){
		super.onStop();
		Log.i(Configuration.TAG, "LevelActivity onStop");
	}

	/**
	 * Shows the reward layout with a 1.5 s entrance that spins it three full turns about its
	 * centre while it grows from nothing and fades in, then requests one rewarded video unless a
	 * request is already running.
	 */
	private void loadRewardedVideoAd() {
		View layout =findViewById(R.id.layoutReward);
		layout.setVisibility(View.VISIBLE);

		//Animations
		RotateAnimation animationRotate= new RotateAnimation(0.0f, 360.0f * 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation animationScale = new ScaleAnimation(0f,1f,0f,1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		AlphaAnimation animationAlpha = new AlphaAnimation(0f,1f);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animationRotate);
		animationSet.addAnimation(animationScale);
		animationSet.addAnimation(animationAlpha);

		animationSet.setDuration(1500);

		layout.startAnimation(animationSet);


		// The flag stops a second resume from sending another request while one is still loading.
		synchronized (mLock) {
			if (!mIsRewardedVideoLoading) {
				mIsRewardedVideoLoading = true;
				Bundle extras = new Bundle();
				extras.putBoolean("_noRefresh", true);
				AdRequest adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
				rewardedVideoAd.loadAd(Configuration.getInstance().getPropertyValue("game.admob.adRewarded"),adRequest);
			}
		}

	}

	private void fill() {
		ListView lvLevels = (ListView) findViewById(R.id.lvLevels);
		// Row positions index LevelsCtrl's level list directly, so the adapter must list levels in
		// that same order.
		LevelAdapter levelAdapter = new LevelAdapter(this, chooseAnyLevel);
		lvLevels.setAdapter(levelAdapter);

		lvLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final Level level = LevelsCtrl.getInstance().getLevels().get(position);

				boolean hasAccess = true;
				if (chooseAnyLevel) {
					int numLevelsPassed = Configuration.getInstance().getNumberLevelsPassed();
					int numberSubscriptions = Configuration.getInstance().getNumberSubscritions();
					// Free choice locks once more than half the levels are passed and there are no
					// subscriptions. With 10 levels the limit is 10/2 = 5, so 6 passed levels
					// denies access and 5 allows it; with 11 levels integer division also gives 5.
					if (numLevelsPassed > (Configuration.getInstance().getNumberLevels() / 2) && numberSubscriptions==0) {
						hasAccess = false;
					}
				}
				if (hasAccess) {
					if (chooseAnyLevel) {
						Game.getInstance().forceCurrentLevel(level);
					} else {
						Game.getInstance().setOnlyOneLevel(false);
					}
					// The dialog and the description below use lvl, which is the tapped level only
					// in free-choice mode.
					final Level lvl;
					if (!chooseAnyLevel) {
						lvl= Game.getInstance().getCurrentLevel();
					} else {
						lvl=level;
					}

					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(LevelActivity.this);
					String title= Configuration.getInstance().getActivityReference().getString(R.string.level_current);
					title=String.format(title, ""+lvl.getId());
					Resources resources= Configuration.getInstance().getActivityReferenceGame().getResources();
					// The description array is looked up through the game's reference activity and
					// indexed by level id, so it needs an entry at every level id.
					int resourceId = resources.getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
					String [] arrayDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(resourceId);
					String message=arrayDescriptions[lvl.getId()];
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setIcon(R.drawable.ic_world2);

					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							final Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
							// Elapsed time is forwarded only if it came in, so QuestionActivity
							// sees the key only for a continued game.
							if (extraTime != null) {
								Bundle bundle = new Bundle();
								bundle.putInt(QuestionActivity.BUNDLE_TIME_ELAPSED, extraTime);
								intent.putExtras(bundle);
							}

							// Under every engine the same rule applies: with no ready ad the level
							// starts at once; otherwise it starts from the ad's close or dismiss
							// callback.
							if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())){
								if (hasToShowRewardedVideo()){
									if (rewardedVideoAd!=null && rewardedVideoAd.isLoaded()){
										rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
											@Override
											public void onRewarded(RewardItem rewardItem) {

						if (rewardItem != null) {
							Log.i(Configuration.TAG, "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
							rewardItem.getAmount());
						}
						// Each reward adds two lives (3 becomes 5). Starting the level is left to
						// the closed or left-application callbacks.
						Game.getInstance().setLifes(Game.getInstance().getLifes()+2);
						// Reward the user.
											}

											public void onRewardedVideoAdLeftApplication() {
												Log.i(Configuration.TAG, "onRewardedVideoAdLeftApplication");
												startActivity(intent);
												finish();
											}


											public void onRewardedVideoAdClosed() {
												Log.i(Configuration.TAG, "onRewardedVideoAdClosed");
												startActivity(intent);
												finish();
											}

											@Override
											public void onRewardedVideoAdFailedToLoad(int errorCode) {
												// Clearing the flag lets the next
												// loadRewardedVideoAd call send a new request.
												synchronized (mLock) {
													mIsRewardedVideoLoading = false;
												}
												Log.i(Configuration.TAG, "onRewardedVideoAdFailedToLoad " + errorCode);
												startActivity(intent);
												finish();
											}

											@Override
											public void onRewardedVideoAdLoaded() {
												synchronized (mLock) {
													mIsRewardedVideoLoading = false;
												}
												Log.i(Configuration.TAG, "onRewardedVideoAdLoaded");
											}

											@Override
											public void onRewardedVideoAdOpened() {
												Log.i(Configuration.TAG, "onRewardedVideoAdOpened");
											}

											@Override
											public void onRewardedVideoStarted() {
												Log.i(Configuration.TAG, "onRewardedVideoStarted");
											}
										});

										rewardedVideoAd.show();
									} else {
										startActivity(intent);
										finish();
									}
								} else {

									// If the interstitial is shown, the level starts only from
									// onAdClosed, once the player dismisses it.
									if (interstitialAdmob!=null && interstitialAdmob.isLoaded()) {
										interstitialAdmob.show();
										interstitialAdmob.setAdListener(new AdListener() {
											@Override
											public void onAdClosed() {
												startActivity(intent);
												finish();
											}
										});
									} else {
										startActivity(intent);
										finish();
									}
								}
							} else if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())){
								if (interstitialFb != null && interstitialFb.isAdLoaded()) {
									interstitialFb.show();
									interstitialFb.setAdListener(new InterstitialAdListener() {
										@Override
										public void onInterstitialDisplayed(Ad ad) {
											Log.i(Configuration.TAG, "FB ON ERROR INTERSTITIAL DISPLAYED");
										}

										@Override
										public void onInterstitialDismissed(Ad ad) {
											Log.i(Configuration.TAG, "FB ON INTERSTITIAL DISMISED ");
											startActivity(intent);
											finish();
										}

										@Override
										public void onError(Ad ad, AdError adError) {
											Log.i(Configuration.TAG, "FB ON ERROR INTERSTITIAL " + adError.getErrorCode() + " - " + adError.getErrorMessage());

											if ( (1001==adError.getErrorCode()) || (1002 == adError.getErrorCode())) {
												Log.i(Configuration.TAG, "FB ON ERROR Settings MobileCoreAds to PENDIENTE TRUE");
											}
										}

										@Override
										public void onAdLoaded(Ad ad) {

										}

										@Override
										public void onAdClicked(Ad ad) {

										}
									});
								} else {
									startActivity(intent);
									finish();
								}
							} else if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())){
								// showAd both displays the ad and reports whether it did; false
								// sends the player straight to the level.
								if (interstitialAmazonAd!=null && interstitialAmazonAd.showAd()) {
									interstitialAmazonAd.setListener(new com.amazon.device.ads.AdListener() {
										@Override
										public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
											Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL LOADED ");

										}

										@Override
										public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error) {
											Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL FAILED TO LOAD " + error.getMessage() + "-" + error.getCode());

										}

										@Override
										public void onAdExpanded(com.amazon.device.ads.Ad ad) {
											Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL ADEXPANDED ");

										}

										@Override
										public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
											Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL ADCOLLAPSED ");

										}

										@Override
										public void onAdDismissed(com.amazon.device.ads.Ad ad) {
											Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL ADDISMISSED ");
											startActivity(intent);
											finish();

										}
									});
								} else {
									startActivity(intent);
									finish();
								}
							} else {
								startActivity(intent);
								finish();
							}

						}
					});
					// Any exception while showing the dialog is only logged, and the list stays on
					// screen.
					try {
						builder.show();
					} catch (Exception excp) {
						Log.i(Configuration.TAG, "EXCEPTION Q HAGO!!!! " + excp);
					}
				} else {
					// A player without access is offered PremiumActivity instead, with the onlyPay
					// extra set to the string "true".
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(LevelActivity.this);
					builder.setTitle(getString(R.string.somePremiumNeedTittle));
					builder.setMessage(getString(R.string.somePremiumNeed));
					builder.setIcon(R.drawable.ic_buy);

					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							final Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
							intent.putExtra("onlyPay", "true");
							startActivity(intent);
							finish();
						}
					});
					try {
						builder.show();
					} catch (Exception excp) {
						Log.i(Configuration.TAG, "EXCEPTION Q HAGO!!!! " + excp);
					}
				}
			}
		});
		
	}

	/**
	 * Returns the upper-case hex MD5 of the device's ANDROID_ID, the same 32-character form as the
	 * ids passed to addTestDevice.
	 */
	public String getAdmobTestId() {

		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		return md5(androidId).toUpperCase();
	}
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lower-case hex
	 * digits; it returns "" if MD5 is unavailable, and a null input throws at getBytes.
	 */
	public static final String md5(final String s) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			byte[] digest = messageDigest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns a negative byte into 0..255 (byte -1 gives "ff"), and
				// the loop pads single digits, so 0x0A becomes "0a" and every byte adds exactly
				// two characters.
				String hex = Integer.toHexString(0xFF & digest[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}

}
