/*
 * Runs the main menu of a quiz game. On creation it picks one of two layouts, shows the title, an
 * optional promo image or instructions dialog, and fills a banner slot with whichever ad engine
 * the shared Configuration singleton names. Button handlers open the level, premium, options,
 * multiplayer and score screens, and a fixed list of game names is sent to the premium screen
 * instead of level selection. Scores come from a background task that fetches a ScoreList from the
 * server and passes it, with any error text, to the record screen; that task and onScore share the
 * progressDialog field. Both the back key and the quit button open a dialog whose OK button
 * finishes the activity.
 */
package es.av.quizPlatform.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;
import es.av.quizPlatform.util.UtilView;
import es.fenvomex.games.remote.ScoreList;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Reads every game setting through Configuration.getInstance(). onCreate ends the process when
 * that singleton holds no activity reference.
 */
public class MenuActivity extends QuizPlatformActivity {

	
	private static final String TAG = "MenuActivity";
	private ProgressDialog progressDialog = null;
	/**
	 * This is an instance field that starts true and is cleared at the end of onCreate. Because
	 * each new instance starts true, the instructions check in onCreate runs for every menu
	 * instance created.
	 */
	private boolean first = true;
	/**
	 * Set true in onResume and false in onPause.
	 */
	private boolean visible = true;
	private static Calendar lastDateInterstitial;
	/**
	 * This counter is static, so the rotation of publicity texts carries on across menu instances
	 * within the process. It starts at 0.
	 */
	private static int countPublicityText;
	
	/**
	 * Set only when onCreate chooses the Amazon engine; otherwise it stays null. onResume reloads
	 * it when it is set.
	 */
	AdLayout amazonAdView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(Configuration.TAG,"menuActivity onCreate");
		// The look-and-feel flag picks the layout here. Further down it also decides whether the
		// title gets a custom font or the promo image.
		if (Configuration.getInstance().isNewLookAndFeel()) setContentView(R.layout.activity_menu_v2);
		else setContentView(R.layout.activity_menu);
		
		
		setBackground(R.id.parentLayout);
		
		
		// first is always true at this point, so whether the dialog appears depends only on the
		// Configuration flag checked inside showInstructions.
		if (first) showInstructions();
		
		// revisa si se ha cerrado la app y sol
		// se arranca este activity
		if (Configuration.getInstance().getActivityReference()==null) {
			try {
			Log.i(Configuration.TAG,"menuActivity va a PETAR.. lo hacemos ordenado al menos  " + Configuration.getInstance().getGameName());
			// Logs the game name that onSaveInstanceState stored under NOMBRE, or null on a fresh
			// start.
			Log.i(Configuration.TAG,"bundle " + (savedInstanceState != null ? savedInstanceState.getString("NOMBRE") : null) );
			// Ends the whole process instead of continuing. The code below reads Configuration's
			// game activity to look up resources.
			System.exit(0);
			} catch (Throwable t) {
				Log.i(Configuration.TAG,"excepcion  " + t );
			}
		}
		
		// Hides the buy button for every game name not in this list. INVISIBLE keeps the button's
		// space in the layout. onStart and onChooseLevel test the same seven names.
		if (!Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())
			&&!Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
			&&!Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
			&&!Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName())
			&&!Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
			&&!Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
			&&!Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			findViewById(R.id.btnBuy).setVisibility(View.INVISIBLE);
		}
		
		// Looks up app_name by name in the game activity's resources, so the title comes from the
		// game package rather than this class's R. The game package must define app_name, because
		// an id of 0 makes getString throw.
		int idStringId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
		String title = Configuration.getInstance().getActivityReferenceGame().getString(idStringId);
		final TextView textView = (TextView) findViewById(R.id.tittleGame);
		textView.setText(title);
		if (Configuration.getInstance().isNewLookAndFeel()){
			// cambiar la fuente del title, el promo no se muestra
			try {
				// The font file is read from the assets of Configuration's activity. Any failure
				// is caught and the title keeps its default typeface.
				Typeface font = Typeface.createFromAsset(Configuration.getInstance().getActivityReference().getAssets(),
						"fonts/broadcasttitling.ttf");
				textView.setTypeface(font);
			} catch (Exception e) {
				System.out.println("KK");
			}
		} else {
			// me busco la promo
			// if there is a promotion Image, it is shown
			int idImage = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("ic_menupromotion", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			// getIdentifier returns 0 when the game has no ic_menupromotion drawable, and in that
			// case the promo image stays hidden.
			if (idImage!=0){
				((ImageView)findViewById(R.id.imgPromotionGame)).setImageResource(idImage);
				((ImageView)findViewById(R.id.imgPromotionGame)).setVisibility(View.VISIBLE);
			}
		}
		
		//la siguiente vez ya no se pinta el promo, solo puede salir en la primera pantalla, no por encima del menu
		first=false;
		
		// This container holds the Facebook and AdMob banners. The Amazon branch hides it and
		// shows its own adview element instead.
		final LinearLayout layoutPublicity = (LinearLayout) findViewById(R.id.layoutPublicity);
		
		if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())) {
			layoutPublicity.setVisibility(View.GONE);
			amazonAdView = (AdLayout) findViewById(R.id.adview);
			amazonAdView.setVisibility(View.VISIBLE);
			
			
			// Listen for ad events from the banner. The ad error event shows that amazons ads fail... then we call facebook ads
			AdRegistration.setAppKey(Configuration.getInstance().getPropertyValue("game.amazon.key"));
			amazonAdView.setListener(new AdListener(){

				@Override
				public void onAdCollapsed(Ad ad) {
					Log.d(Configuration.TAG, "AMAZON onAdCollapsed");
				}

				@Override
				public void onAdDismissed(Ad ad) {
					Log.d(Configuration.TAG, "AMAZON onAdDismissed");
				}

				@Override
				public void onAdExpanded(Ad ad) {
					Log.d(Configuration.TAG, "AMAZON onAdExpanded");
				}

				@Override
				public void onAdFailedToLoad(Ad ad, AdError error) {
					Log.d(Configuration.TAG, "AMAZON onAdFailedToLoad " + error.getMessage() + "-"+ error.getCode());
					// Switches the shared engine setting to Facebook. Later reads of
					// getPublicityEngine then take the Facebook branch: onResume stops reloading
					// Amazon, and the next menu created builds a Facebook banner. The current
					// screen keeps its Amazon view.
					Configuration.getInstance().forcePublicityEngine(Configuration.PublicityEngine.FACEBOOK);
				}

				@Override
				public void onAdLoaded(Ad ad, AdProperties properties) {
					Log.d(Configuration.TAG, "AMAZON onAdLoaded" );
				}
				
			});
			
		} else
		if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {
			String placement_id = Configuration.getInstance().getPropertyValue("game.facebook.smart.placementId.menu");
			// Builds the banner in code with a 50-dp height. The placement id comes from the
			// game's properties.
			AdView adView = new com.facebook.ads.AdView(this, placement_id, AdSize.BANNER_HEIGHT_50);
			// Registers this device hash so that device receives test ads.
			AdSettings.addTestDevice("07efbe7f221a690b08547db09ba0f715");
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutPublicity.setBackgroundColor(Color.BLACK);
			layoutPublicity.addView(adView, layoutParams);
			
			// Add the ad listener
			adView.setAdListener(new com.facebook.ads.AdListener() {

			    @Override
			    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
			        // Ad error callback
			    	Log.i(Configuration.TAG, "FB ON ERROR " + error.getErrorCode() + " - " + error.getErrorMessage() );
			    	// Error codes 1001 and 1002 are only logged. Unlike the Amazon listener, no
			    	// other engine is set here.
			    	if (1001 == error.getErrorCode() || 1002 == error.getErrorCode()) {
			    		Log.i(Configuration.TAG, "FB ON ERROR Settings PENDIENTE A DONDE MobileCoreAds to TRUE" );
			    	}
			    	
			    }

			    @Override
			    public void onAdLoaded(com.facebook.ads.Ad ad) {
			        // Ad loaded callback
			    	Log.i(Configuration.TAG, "FB ON ADLOADED");
			    }

			    @Override
			    public void onAdClicked(com.facebook.ads.Ad ad) {
			        // Ad clicked callback
			    	Log.i(Configuration.TAG, "FB ON ADCLICKED" );
			    	
			    }
			});

			// Request an ad
			adView.loadAd();
			
			
			
			// Asks the container to redraw now that the banner view has been added.
			layoutPublicity.invalidate();
		} else
		if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {
			
			
	        // SMART_BANNER sizes the banner to the screen width. The unit id comes from the
	        // game.admob.smart property.
	        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
	        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
	        adView.setAdUnitId(Configuration.getInstance().getPropertyValue("game.admob.smart"));
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutPublicity.setBackgroundColor(Color.BLACK);
			layoutPublicity.addView(adView, lp);
			AdRequest.Builder adBuilder = new AdRequest.Builder();
			// The emulator and the devices listed below receive test ads instead of live ones.
			adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			
			adBuilder.addTestDevice("B10C52589715D20C90B9EC0512A2637F");
			adBuilder.addTestDevice("8D5E04D689D52C9DC49908298107B0AC");
			adBuilder.addTestDevice("FA0C971E4863045941313C8684DD67A9");
			
			adBuilder.addTestDevice("20A5979439CEE4E99E6260728B791564");
			adBuilder.addTestDevice("4DA692A80CBCE5F8E28979EAAC58C467");
			
			adView.loadAd( adBuilder.build() );
			
			// The listener is an anonymous subclass that overrides nothing, and it is attached
			// after loadAd has already been called.
			adView.setAdListener(new com.google.android.gms.ads.AdListener(){
			});
			
			
			layoutPublicity.invalidate();
		}
		
		// Runs for every engine, because the house publicity block is separate from the ad slot.
		setAVPublicity();
		
		// Multiplayer needs the game.login.gp property set to true. A missing property defaults to
		// false, and GONE then removes the button from the layout.
		if (Configuration.getInstance().getPropertyValue("game.login.gp","false").equalsIgnoreCase("false")){
			(findViewById(R.id.btnMultiPlayer)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the house publicity block only when the game package has an av_publicity drawable. A
	 * missing drawable gives 0, which fails the greater-than-zero test. Any exception is swallowed
	 * and the block keeps its layout visibility.
	 */
	private void setAVPublicity() {
		try {
			final ImageView linkPublicity = (ImageView) findViewById(R.id.linkPublicity);
			int idImage = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("av_publicity", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			if (idImage>0) {
				linkPublicity.setImageDrawable(Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(idImage));
				linkPublicity.invalidate();
				findViewById(R.id.publicityAVLayout).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Rotates through three format strings by countPublicityText modulo 3 and inserts the nickname
	 * into the chosen one. Counts 0, 1, 2 and 3 pick publicity, publicity2, publicity3 and then
	 * publicity again. The counter advances before formatting, so a formatting failure still moves
	 * the rotation and the method returns an empty string.
	 */
	private String getPublicityText() {
		try {
			String ret = " ";
			String text = null;
			switch (countPublicityText%3) {
				case 0 : text = getString(R.string.publicity);
					break;
				case 1 : text = getString(R.string.publicity2);
					break;
				default : text = getString(R.string.publicity3);
					break;
			}
			countPublicityText++;
			String nickName = Configuration.getInstance().getNickName();
			// A null nickname becomes a single space, so the format argument is never null.
			ret = String.format(text, (nickName==null?" ": nickName));
			return ret;
		} catch (Exception e) {
			return "";
		}
		
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The progress dialog belongs to this window: it goes with it, and a running score task
		// finds none to dismiss.
		if (progressDialog!=null) progressDialog.dismiss();
		progressDialog=null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(Configuration.TAG,"menuActivity onResume");
		visible=true;
		if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())) {
			// Only the Amazon banner reloads on each resume; the other engines load once in
			// onCreate. After the Amazon failure callback switches the engine, this reload no
			// longer runs.
			if (amazonAdView!=null) amazonAdView.loadAd();
		} else
		if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {
		} else
		if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {
			
			
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		Log.i(Configuration.TAG,"menuActivity onPause");
		visible=false;
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstanceState){    
		Log.i(Configuration.TAG,"menuActivity onSaveInstanceState");
		// Stores the game name so that onCreate can log it when the activity is recreated from
		// this bundle.
		saveInstanceState.putString("NOMBRE", Configuration.getInstance().getGameName());
	    super.onSaveInstanceState(saveInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(Configuration.TAG,"menuActivity onRestoreInstanceState");
	}
	
	/**
	 * This overload of the lifecycle onStart takes a View, which gives it the signature of a
	 * layout click handler. Games not in the list go to LevelActivity, and the listed ones go to
	 * PremiumActivity.
	 */
	public void onStart(View view) {
		//preguntar si es un juego
		if (!Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName()) 
				&& !Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {			
			Intent intent = new Intent(getApplicationContext(), LevelActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Uses the same game-name test as onStart. Both intents carry chooseLevel as the string true
	 * rather than a boolean, so receivers must read it with getStringExtra.
	 */
	public void onChooseLevel(View view) {
		//preguntar si es un juego
		if (!Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName()) 
				&& !Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			//va a la seleccion del nivel
			Intent intent = new Intent(getApplicationContext(), LevelActivity.class);
			intent.putExtra("chooseLevel", "true");
			startActivity(intent);
		} else {
			//vamos a comprar el juego y de vuelta con la misma accion antes recorddada
			Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
			intent.putExtra("chooseLevel", "true");
			startActivity(intent);
		}
	}
	
	/**
	 * Does nothing when Configuration's instructions flag is off. The message comes from
	 * instructions_msg1 in the game package. Only the NBA 16 and Scratch Euro 16 game constants
	 * play the tutorial_animation frames; every other game hides the image.
	 */
	public void showInstructions() {
		if (Configuration.getInstance().getInstructions()) {
			int idStringId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("instructions_msg1", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String instructions = Configuration.getInstance().getActivityReferenceGame().getString(idStringId);
			
			 
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_instructions);
            dialog.setTitle(R.string.instructions_tittle);
            UtilView.insertDrawableInImage(R.id.image,UtilView.ICON_BIG,dialog);
            
            final ImageView tutorialImage = (ImageView) dialog.findViewById(R.id.imgTutorial);
            if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName()) || Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
            	try {
            		tutorialImage.setBackgroundResource(Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("tutorial_animation", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName()));
            		// The cast expects tutorial_animation to be an animation-list drawable. If it
            		// is missing or of another kind, the failure lands in the catch, which shows
            		// the exception message in a toast.
            		AnimationDrawable frameAnimation = (AnimationDrawable) tutorialImage.getBackground();
        			frameAnimation.start();
        			
            	} catch (Exception e) {
            		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            	}
            } else {
            	tutorialImage.setVisibility(View.GONE);
            }
            ((TextView)dialog.findViewById(R.id.instructionMsg)).setText(instructions);
		    
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ticking the checkbox turns off Configuration's instructions flag, so later
                    // menus skip the dialog. The dialog is cancelled either way.
                    CheckBox chk = (CheckBox) dialog.findViewById(R.id.chkShowInstructions);
                    if (chk.isChecked())
                    	Configuration.getInstance().showInstructions(false);
                    dialog.cancel();
                }
            });
 
            dialog.show();
		}
	}
	
	public void onMultiPlayer(View view) {
		Intent intent = new Intent(getApplicationContext(), MenuActivityGP2.class);
		startActivity(intent);
	}

	/**
	 * Chooses a score path by game.login.gp. When it is true, RecordGPActivity opens. Otherwise,
	 * with a network connection, a progress dialog is shown and a RecordCheckTask fetches scores;
	 * without a connection only a toast appears.
	 */
	public void onScore(View view) {
		if (Configuration.getInstance().getPropertyValue("game.login.gp","false").equalsIgnoreCase("true")) {
			Intent intent = new Intent(getApplicationContext(), RecordGPActivity.class);
			startActivity(intent);
			return;
		} else {
			//pero y si no hay cx mostrar un mensaje al pelele
			if (Util.isNetworkConnected(getApplicationContext())) {
				// The null check stops repeated taps from stacking dialogs; onPostExecute and
				// onDestroy clear the field. Each tap still starts its own task.
				if (progressDialog==null) {
					progressDialog = ProgressDialog.show(this, "", "Loading...", true);
					progressDialog.show();
				}
				RecordCheckTask task = new RecordCheckTask();
				task.execute(new Integer[]{});
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_general_connection), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Receives the task's outcome. On failure, list is null and errorText holds the exception
	 * message, so RecordActivity must cope with a null scoreList.
	 */
	private void onScore(ScoreList list, String errorText) {
		Intent intent = new Intent(getApplicationContext(), RecordActivity.class);
		intent.putExtra("scoreList", list);
		intent.putExtra("errorText", errorText);
		startActivity(intent);
	}

	public void onOptions(View view) {
		Intent intent = new Intent(getApplicationContext(), ConfigurationActivity.class);
		startActivity(intent);
	}
	
	public void onBuy(View view) {
		Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
		// Passes onlyPay as the string true. The start and choose-level paths pass chooseLevel or
		// nothing.
		intent.putExtra("onlyPay", "true");
		startActivity(intent);
	}

	
	public void onQuit(View view) {
		quit();
	}
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // The back key is consumed and opens the quit dialog instead of closing the activity
         // directly. Other keys get the default handling.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 quit(); 
        	 return true;
         } else {
        	 return super.onKeyDown(keyCode, event);
         }
     }
	 
		/**
		 * Builds a new dialog on each call. The store, Facebook and Twitter buttons each open a
		 * URL read from a game property through ACTION_VIEW.
		 */
		private void quit() {
			 
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_quit);
            dialog.setTitle(R.string.quit_tittle);
            UtilView.insertDrawableInImage(R.id.image,UtilView.ICON_BIG,dialog);

            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Only the OK button closes the menu. NOK only closes the dialog; the link buttons leave it open.
                    finish();
                }
            });
            
            Button dialogButton2 = (Button) dialog.findViewById(R.id.dialogButtonNOK);
            dialogButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	dialog.dismiss();
                }
            });

            
            Button dialogButton3 = (Button) dialog.findViewById(R.id.dialogButtonGP);
            dialogButton3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	 Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                	          .parse(Configuration.getInstance().getPropertyValue("game.url.googleplay")));
                	 startActivity(goToMarket);
                }
            });
            
            Button dialogButton4 = (Button) dialog.findViewById(R.id.dialogButtonFB);
            dialogButton4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getInstance().getPropertyValue("game.url.facebook")));
                	startActivity(myIntent);
                }
            });
            
            Button dialogButton5 = (Button) dialog.findViewById(R.id.dialogButtonTwitter);
            dialogButton5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getInstance().getPropertyValue("game.url.twitter")));
                	startActivity(myIntent);
                }
            });
            
            dialog.show();
			
		}
		
		
		/** Get the admob test id of the device	 */
		public String getAdmobTestId() {
			// Hashes the device's ANDROID_ID with md5 and uppercases the result. This gives the
			// same 32-character uppercase hex form as the ids passed to addTestDevice in onCreate.
			return md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
		}

		/**
		 * Get the md5 value of a string
		 * @param s Input String
		 * @return Md5 value of input String
		 */
		public final static String md5(final String s) {
			try {
				// Create MD5 Hash
				MessageDigest digest = java.security.MessageDigest
						.getInstance("MD5");
				// getBytes uses the platform default charset, so input that is not ASCII is hashed
				// as that charset encodes it.
				digest.update(s.getBytes());
				byte messageDigest[] = digest.digest();

				// Create Hex String
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++) {
					// Masking with 0xFF maps a negative byte into 0 to 255, and the loop pads each
					// value to two digits. For example, byte 0x0A gives "a", padded to "0a", and
					// byte -1 gives "ff". The 16 digest bytes yield 32 lowercase hex characters.
					String h = Integer.toHexString(0xFF & messageDigest[i]);
					while (h.length() < 2)
						h = "0" + h;
					hexString.append(h);
				}
				return hexString.toString();

			} catch (NoSuchAlgorithmException e) {
			}
			// Reached only when MD5 is unavailable, in which case callers get an empty string.
			return "";
		}  
		
		/**
		 * Click handler for the house publicity image that setAVPublicity shows. The URL comes
		 * from game.url.googleplay.avPublicity.
		 */
		public void onLinkAVPublicity(View view) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
          	          .parse(Configuration.getInstance().getPropertyValue("game.url.googleplay.avPublicity")));
          	 startActivity(goToMarket);
		}
	
	
	/**
	 * Fetches the player's score position off the main thread and reports back on it. The two
	 * fields carry the results from doInBackground to onPostExecute.
	 */
	private class RecordCheckTask extends AsyncTask<Integer, Integer, Boolean> {
	    
		private ScoreList scoreList = null;
		private String errorText = null;

		@Override
		protected Boolean doInBackground(Integer... integers){
			try {
				// Queries with the game name, uid and nickname from Configuration, plus a final
				// argument of 0. Any exception is caught and its message kept as errorText.
				scoreList = ServerDroidSecureCtrl.getInstance().getScorePosition(Configuration.getInstance().getGameName(), Configuration.getInstance().getUid(), Configuration.getInstance().getNickName(),0);
			} catch (Exception e) {
				errorText =  e.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The null check covers onDestroy having already dismissed and cleared the dialog.
			// onScore is called whatever the Boolean result is, and failure shows up as a null
			// scoreList with errorText set.
			if (progressDialog!=null) {		
				progressDialog.dismiss();		
			}
			progressDialog=null;
			onScore(scoreList, errorText);
		}
	}
	
	
}
