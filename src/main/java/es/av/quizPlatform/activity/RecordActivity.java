/*
 * Shows a ranking of scores passed in by the launching Intent, with an ad banner above it picked
 * by the configured ad engine. onCreate reads the "scoreList", "errorText" and "bestRecords"
 * extras and builds the banner. It then hands the three values to show, which fills the ListView
 * through RecordAdapter, scrolls toward the current user's best position, swaps the list for an
 * error text when one is given, and wires the two buttons. A non-null bestRecords marks the screen
 * as an end-of-game ranking, which changes the header and the buttons. md5 and getAdmobTestId turn
 * the device's Android ID into an uppercase hex digest.
 */
package es.av.quizPlatform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;
import es.fenvomex.games.remote.Score;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class RecordActivity extends QuizPlatformActivity {
	/**
	 * Stays null unless the AMAZON engine is configured, in which case it points at the ad view
	 * already present in the layout rather than a created one.
	 */
	private AdLayout amazonAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    Bundle extras = getIntent().getExtras();
		    // The launching Intent must carry extras, because a null bundle fails here with a
		    // NullPointerException. Each single extra may be missing, giving null, and show copes
		    // with null for all three.
		    ArrayList<Score> recordList = (ArrayList<Score>)extras.get("scoreList");
		    String errorText = (String)extras.get("errorText");
		    // Only null versus non-null matters for this flag; its true or false value is never
		    // read.
		    Boolean bestRecords = (Boolean)extras.get("bestRecords");
		    
		    setContentView(R.layout.dialog_records);
	        setBackground(R.id.parentLayout);
	        
 		    // Banner de publicidad según el motor configurado
		    LinearLayout publicityLayout = (LinearLayout) findViewById(R.id.publicityLayout);
 		    // Each engine check calls equals on the constant, so an unset (null) engine matches no
 		    // branch and the banner area is left empty.
 		    if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {
 		    	String placementId = Configuration.getInstance().getPropertyValue("game.facebook.smart.placementId.records");
 		    	com.facebook.ads.AdView adView = new com.facebook.ads.AdView(RecordActivity.this, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

 		    	LinearLayout.LayoutParams wrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
 		    	publicityLayout.setBackgroundColor(Color.BLACK);
 		    	publicityLayout.addView(adView, wrapContent);
 		    	
 		    	// The listener only writes log lines. Codes 1001 and 1002 add one more line and
 		    	// change nothing else.
 		    	adView.setAdListener(new AdListener() {
 	
 		    		@Override
 		    		public void onError(Ad ad, AdError error) {
 		    			Log.i(Configuration.TAG, "FB ON ERROR " + error.getErrorCode() + " - " + error.getErrorMessage());
 		    			if (1001 == error.getErrorCode() || 1002 == error.getErrorCode()) {
 		    				Log.i(Configuration.TAG, "FB ON ERROR Settings MobileCoreAds to PENDIENTE TRUE");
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
 		    	
 		    	adView.loadAd();
 		    } else if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {
 		    	// Create the adView.
 		    	com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
 		    	// SMART_BANNER lets AdMob size the banner to the screen width.
 		    	adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
 		    	adView.setAdUnitId(Configuration.getInstance().getPropertyValue("game.admob.smart"));
 		    	LinearLayout.LayoutParams wrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
 		    	publicityLayout.setBackgroundColor(Color.BLACK);
 		    	publicityLayout.addView(adView, wrapContent);
 		    	// Requests from the emulator and from the listed devices are marked as test
 		    	// requests. The listed ids are 32-digit uppercase hex, the same form
 		    	// getAdmobTestId returns.
 		    	AdRequest adRequest = new AdRequest.Builder()
 		    			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // emulator
						.addTestDevice("B10C52589715D20C90B9EC0512A2637F")
						.addTestDevice("8D5E04D689D52C9DC49908298107B0AC")
						.addTestDevice("FA0C971E4863045941313C8684DD67A9")
						.addTestDevice("20A5979439CEE4E99E6260728B791564")
						.addTestDevice("4DA692A80CBCE5F8E28979EAAC58C467")
						.addTestDevice("A88127D39A29930D5FDD56CBF030E644")
 		    			.build();
 		    	// Start loading the ad in the background.
 		    	adView.loadAd(adRequest);
 		    } else if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())) {
 		    	// The Amazon banner lives in its own view in the layout, so the shared container
 		    	// is hidden and that view is shown instead.
 		    	publicityLayout.setVisibility(View.GONE);
 			    amazonAdView = (AdLayout) findViewById(R.id.adview);	    
 			    amazonAdView.setVisibility(View.VISIBLE);
 		    }
 		    publicityLayout.invalidate();
 		    
 			// The list is filled only after the banner, once the layout and its views exist.
 			show(recordList, errorText, bestRecords);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns the smallest position among records whose user id matches ignoring case, or -1 when
	 * none match. The list need not be sorted: matches at positions 7 and then 3 give 7 first,
	 * then 3 because 3 < 7. A record with a null user id throws.
	 */
	public int getBest(ArrayList<Score> recordList, String userId) {
		int res = -1;
		for (Score record: recordList) {
			if (record.getUserId().equalsIgnoreCase(userId)) {
				if (res == -1) res = record.getPosition();
				else if (record.getPosition() < res) res = record.getPosition();
			}
		}
		return res;
	}
	
	 /**
	  * Every step runs inside one try. Any exception is only logged, and the steps after it are
	  * skipped, for example leaving the buttons without listeners.
	  */
	 public void show(final ArrayList<Score> recordList, String errorText, final Boolean bestRecords) {
			try {
				
				int titleId = R.string.records;
				setTitle(getString(titleId));
				
				TextView headerText = ((TextView)findViewById(R.id.headerText));
				// Plain rankings get the records header, while a non-null bestRecords shows the
				// end-of-game header.
				headerText.setText(getString(bestRecords == null? R.string.records : R.string.end_game));
				
				final ListView lView = (ListView)findViewById(R.id.listview);
				if (recordList != null) {
					Log.i(Configuration.TAG, "\t Records obtained: " + recordList.size());
					Score [] recordListArray = recordList.toArray(new Score[recordList.size()]);
					// currentScore is passed as -1, so in the adapter only a user row whose score
					// is -1 turns magenta and other user rows turn red. R.id.scoreDate is not -1,
					// so dates are filled.
					final RecordAdapter adapter = new RecordAdapter(this, recordListArray, -1, R.layout.row_record, 
							R.id.position, R.id.nickname, R.id.score, R.id.iconCountry, R.drawable.ic_world, R.id.scoreDate);
					lView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					if (lView != null) {
						// Posting defers the scroll to a later turn of the UI thread, after the
						// adapter change above has been handled by the list.
						lView.post(new Runnable() {
							public void run() {
								try {
									int best  = getBest(recordList, Configuration.getInstance().getUid());
									// When the user is not in the list, it scrolls to the end, for
									// example to index 19 for 20 records.
									if (best == -1)
										lView.smoothScrollToPosition(recordList.size()-1);
									else {
										// A best position inside the list scrolls there and hides
										// the last row. A position past the end scrolls to the
										// last entry. getChildAt counts only the rows currently
										// shown, from the first visible one, and any exception
										// here is only logged.
										if (best < recordList.size()) {
											lView.smoothScrollToPosition(best);
											Log.i(Configuration.TAG, "Hiding the last one. Best " + best + " - " + recordList.size() + "-" +lView.getCount());
											// The child index is relative to the first visible
											// row. With 20 records and row 12 first visible, child
											// 7 is hidden. If that row is not laid out, getChildAt
											// gives null and the catch below logs it.
											lView.getChildAt(recordList.size()-1-lView.getFirstVisiblePosition()).setVisibility(View.GONE);
										} else {
											lView.smoothScrollToPosition(recordList.size()-1);
										}
									}
								} catch (Exception e) {
									Log.i(Configuration.TAG, "Error scrolling the records " + e);
								}
							}
						});
					}
				} else {
					Log.i(Configuration.TAG, "\t Record list empty from server: ");
				}
				
				// An error text hides the list even when records were received.
				if (errorText != null) {
					lView.setVisibility(View.GONE);
					TextView tErrorText =(TextView)findViewById(R.id.errorText);
					tErrorText.setVisibility(View.VISIBLE);
					tErrorText.setText(errorText);
				}		
				Button btnPlay = (Button)findViewById(R.id.btnPlay);
				btnPlay.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// After a game that is not a GameRealTime, Play opens LevelActivity and
						// closes this screen. In every other case it only closes.
						if (bestRecords != null && !(Game.getInstance() instanceof GameRealTime)) {
							Intent intent = new Intent(getApplicationContext(), LevelActivity.class);
							startActivity(intent);
							finish();
						} else {
							finish();
						}
					}
				});
				
				Button btnCancel = (Button)findViewById(R.id.btnCancel);
				// Cancel appears only in that same case, and is hidden otherwise.
				if (bestRecords != null && !(Game.getInstance() instanceof GameRealTime)) {
					btnCancel.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				} else {
					btnCancel.setVisibility(View.GONE);
				}
				
			} catch(Exception e) {
				Log.e(Configuration.TAG, "ERROR " + e.getMessage());
			}
		}
	 
	 public String getAdmobTestId() {	
		 // Hashes the device's Android ID with md5 and uppercases the 32 hex digits.
		 return md5(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
	 }
			        
	/**
	 * Hashes s.getBytes() in the platform default charset and writes each byte as two lowercase
	 * hex digits. The byte is masked to 0..255 and left-padded, so -1 becomes "ff" and 10 becomes
	 * "a" then "0a". The result is 32 characters, or "" if MD5 is unavailable. A null s throws.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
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
}
