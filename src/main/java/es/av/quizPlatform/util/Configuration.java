/*
 * Keeps process-wide settings for the quiz games in one lazily created instance: activity
 * references, nickname and uid, the properties read from the configuration.properties asset,
 * subscription states, and the chosen ad engine. setActivityReference has to come first, because
 * init and every preference-backed method read the private preference file through that activity.
 * Some of those methods catch the failure and return a default, while the rest throw. init loads
 * the identity, copies the asset properties into props and seeds the premium1..premium4
 * subscription map. Later setters write to the same preference file, so their values outlive the
 * process.
 */
package es.av.quizPlatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class Configuration {
	/**
	 * Log tag for every log call here and in Game.
	 */
	public static String TAG = "QP";
	/**
	 * Values for setGameName; the guessPlayer19 loading activity passes GAME_NAME_GUESSPLAYER_19.
	 */
	public static String GAME_NAME_GUESSPLAYER_15 = "player15";
	public static String GAME_NAME_SPORTPLAYER_15 = "sportplayer15";
	public static String GAME_NAME_GUESSTEAM_15 = "guessTeam15";
	public static String GAME_NAME_GUESSTEAM_16 = "guessTeam16";
	public static String GAME_NAME_GUESSPLAYERPRO_16 = "playerpro16";
	public static String GAME_NAME_GUESSMULTI_16 = "guessMulti16";
	public static String GAME_NAME_HANGMANSPORT_16 = "hangmanSports16";
	public static String GAME_NAME_SCRATCH_EURO_16 = "scratcheuro16";
	public static String GAME_NAME_MUNDIAL_15 = "mundial15";
	public static String GAME_NAME_NBA_16 = "nba16";
    public static String GAME_NAME_GUESSPLAYER_19 = "player19";

    public static String GAME_NAME_TEST = "test";
    /**
     * The same ids that init builds as "premium"+ii, and the four that getNumberSubscritions
     * counts.
     */
    public static String SKU_PREMIUM1 = "premium1";
    public static String SKU_PREMIUM2 = "premium2";
    public static String SKU_PREMIUM3 = "premium3";
    public static String SKU_PREMIUM4 = "premium4";
	
	/**
	 * Name of the private SharedPreferences file that holds every value persisted by this class.
	 */
	public static final String SHARED_PRIVATE_CONFIGURATION = "PRIVATE_CONFIG";
	public static final String CATALOG_NICKNAME = "CATALOG_NICKNAME";
	public static final String CATALOG_UID = "CATALOG_UID";	
	public static final String CATALOG_SHOWINSTRUCTIONS = "CATALOG_SHOWINSTRUCTIONS";
	
	/**
	 * Prefix with the level number appended, e.g. level 3 is stored under "CATALOG_LEVELPASSED_3".
	 */
	public static final String CATALOG_LEVEL_PASSED = "CATALOG_LEVELPASSED_";
	
	public static final String CATALOG_GP_DISPLAYNAME = "CATALOG_GP_DISPLAYNAME";
    public static final String CATALOG_GP_LEVEL = "CATALOG_GP_LEVEL";
	/**
	 * Prefix with the premium id appended, e.g. "CATALOG_SUBSCRIPTION_premium2"; init treats any
	 * stored value under it as subscribed.
	 */
	public static final String CATALOG_SUBSCRIPTION = "CATALOG_SUBSCRIPTION_";
	public static final String CATALOG_SUBSCRIPTION_TITLE = "CATALOG_SUBSCRIPTION_TITLE_";

	public static final int NICKNAME_MAX_LENGTH = 12;
	public static final int NICKNAME_MIN_LENGTH = 5;
	
	private String nickName;
	private String uid;
	private String gameName;
	/**
	 * Incremented on every getPublicityEngine call, cached or not; it is static, so it is not tied
	 * to the instance.
	 */
	static int countPublicity;
	
	private Activity activityReference=null;
	private Activity activityReferenceGame=null;
    private GoogleApiClient googleApiClientConnected=null;

    /**
     * Stays -1 until setNumberLevels; while it is negative, getNumberLevelsPassed checks no levels
     * and returns 0.
     */
    private int numberLevels=-1;
	private boolean newLookAndFeel=false;
	
	/**
	 * Filled only by init from the asset; before that every getPropertyValue lookup finds nothing.
	 */
	private Properties props=new Properties();

	/**
	 * Static cache of the SIM country ISO code; getPublicityEngine reads the telephony service
	 * only while this is null.
	 */
	private static String simCountryCode;
	/**
	 * Null until getPublicityEngine chooses an engine or forcePublicityEngine sets one.
	 */
	private  PublicityEngine publicityEngine=null;
	
	/**
	 * Keyed by premium id; init and setSubscription fill it, and an absent key reads as UNKNOWN.
	 */
	private HashMap<String,SubscriptionState> subscriptionsMap=new HashMap<String, SubscriptionState>();

    /**
     * Keys looked up in props through getPropertyValue; CONFIG_PUBLICITY drives the ad engine
     * choice.
     */
    public static final String CONFIG_TIME_ENABLE="game.time.enable";
	public static final String CONFIG_LOGIN_GP="game.login.gp";
	public static final String CONFIG_AMAZON_KEY="game.amazon.key";
	public static final String CONFIG_AWS="game.aws";	
	public static final String CONFIG_URL_FACEBOOK="game.url.facebook";
	public static final String CONFIG_URL_TWITTER="game.url.twitter";
	public static final String CONFIG_URL_GOOGLEPLAY="game.url.googleplay";
	public static final String CONFIG_URL_GOOGLEPLAY_AV_PUBLICITY="game.url.googleplay.avPublicity";
	public static final String CONFIG_LANGUAJES="game.languajes";
	public static final String CONFIG_PUBLICITY="game.publicity";	
	public static final String CONFIG_ADMOB_SMART="game.admob.smart";
	public static final String CONFIG_ADMOB_INTERSTITIAL="game.admob.interstitial";
	public static final String CONFIG_ADMOB_ADREWARDED="game.admob.adRewarded";
	public static final String CONFIG_FACEBOOK_SMART_PLACEMENTID="game.facebook.smart.placementId";
	public static final String CONFIG_FACEBOOK_INTERSTITIAL_PLACEMENTID="game.facebook.interstitial.placementId";
	
	public static final String CONFIG_GP_COMPATIBILITYVERSION="game.gp.compatibilityVersion";
	public static final String CONFIG_GP_LEADERBOARD="game.gp.leaderboard";
	public static final String CONFIG_GP_LEADERBOARD_SOCIAL="game.gp.leaderboardSocial";
	
	private static Configuration  instance =null;
	private Configuration() {
	}
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static Configuration getInstance()
	{
		if (instance==null)
			instance=  new Configuration();
		return instance;
	}
	public Activity getActivityReference() {
		return activityReference;
	}
	/**
	 * The activity used for preferences, system services and assets; set it before init or any
	 * preference method.
	 */
	public void setActivityReference(Activity activityMain) {
		this.activityReference = activityMain;
	}
	public Activity getActivityReferenceGame() {
		return activityReferenceGame;
	}
	/**
	 * Set by the game's LoadActivity before the base onCreate runs.
	 */
	public void setActivityReferenceGame(Activity activityReferenceGame) {
		this.activityReferenceGame = activityReferenceGame;
	}	
	/**
	 * Three independent try blocks, so an exception loading the uid or subscriptions, or an
	 * IOException reading the properties, does not stop the steps after it.
	 */
	public void init()
	{
        try {
            SharedPreferences settings  = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
            nickName = settings.getString(CATALOG_NICKNAME, null);
            uid = settings.getString(CATALOG_UID, null);
            // A uid is generated only when none is stored: the SIM country ISO code, a dash, then
            // a number from Util.random. commit writes it synchronously, so later launches reuse
            // it.
            if (uid == null) {
                Log.i(TAG, "Creating new uid......");
                uid = ((TelephonyManager) activityReference.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso() + "-"
                        + Util.random(Integer.MAX_VALUE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(CATALOG_UID, uid);
                editor.commit();
            }
            Log.i(TAG, "UID " + uid);
        }catch(Exception ex)
        {
        	// Any failure here, including a null activityReference, leaves nickName and uid
        	// unchanged.
        	Log.e(TAG, "Error "+ex.getMessage());
        }

		try{
			Context ctx = activityReference.getApplicationContext();	
			AssetManager assetManager = ctx.getResources().getAssets();
			InputStream is = assetManager.open("configuration.properties");
			Properties loadedProps= new Properties();	
			loadedProps.load(is);
			// Every property is copied into props; a "game.name" key, matched ignoring case, also
			// sets gameName until a later setGameName call replaces it.
			for (Enumeration<?> e = loadedProps.propertyNames(); e.hasMoreElements();) {
				String  pName = (String) e.nextElement();
				String pValue = loadedProps.getProperty(pName);
				if (pName.equalsIgnoreCase("game.name"))
				{
					setGameName(pValue);
				}
				
				props.put(pName,pValue);
			}			 		
			is.close();
		}catch(IOException ex)
		{		
			// load fills loadedProps before anything is copied, so a missing asset or a failed
			// read leaves props untouched.
			Log.i(TAG, "Error init settings");
		}
		try {		
			Log.i(TAG, "Loading suscriptions from sharedPreferences");
			SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);		
			// Checks premium1 to premium4. Any stored value, even "false", counts as SUBSCRIBED
			// and an absent one as NON_SUBSCRIBED, so after this loop none of the four reads
			// UNKNOWN.
			for (int ii=1;ii<=4; ii++)
			{
                String premiumId = "premium"+ii;
                String value=settings.getString(CATALOG_SUBSCRIPTION+premiumId, null);
				if (value!=null)
				{
					subscriptionsMap.put(premiumId, SubscriptionState.SUBSCRIBED);
				} else
				{
					subscriptionsMap.put(premiumId, SubscriptionState.NON_SUBSCRIBED);
				}
				Log.i(TAG, "\t"+premiumId+"-->"+subscriptionsMap.get(premiumId));
			}		
		}catch(Exception ex)
		{		
			Log.i(TAG, "Error init settings premiums");
		}
	}
	
    /**
     * Returns true while no flag is stored, so instructions show until showInstructions(false) is
     * called; any exception gives false.
     */
    public boolean getInstructions() {
    	try {
    	SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
        String value = null;
        if (settings != null)
            value=settings.getString(CATALOG_SHOWINSTRUCTIONS, null);        
        return value == null;
    	}catch(Exception ex)
    	{
    		return false;
    	}
        
    }
    /**
     * Replaces the uid unconditionally, in the same format as init; there is no try block, so a
     * missing activityReference throws.
     */
    public void setNewUid()
    {
    	SharedPreferences settings  = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
        uid = ((TelephonyManager) activityReference.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso()+"-"+Util.random(Integer.MAX_VALUE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CATALOG_UID, uid);
        editor.commit();
    }
    /**
     * false stores the flag, which makes getInstructions return false; true removes it, which
     * makes getInstructions return true again.
     */
    public void showInstructions(boolean flag) {
        SharedPreferences settings  = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (flag == false)
            editor.putString(CATALOG_SHOWINSTRUCTIONS, "false");
        else
            editor.remove(CATALOG_SHOWINSTRUCTIONS);
        editor.commit();
    }
    

	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	
	/**
	 * Returns null for a key absent from the asset or when init has not loaded it.
	 */
	public String getPropertyValue(String key)
	{
		return props.getProperty(key);
	}	
	public String getPropertyValue(String key, String defautValue)
	{
		return props.getProperty(key, defautValue);
	}
	/**
	 * The key must exist, because a null value makes the StringTokenizer constructor throw
	 * NullPointerException. Empty tokens are skipped, so "es|en||fr" yields [es, en, fr].
	 */
	public ArrayList<String> getPropertyValueAsArrayList(String key)
	{
		ArrayList<String> list= new ArrayList<String>();
		String value=props.getProperty(key);
		StringTokenizer tk=new StringTokenizer(value,"|");
		while (tk.hasMoreElements())
		{
			list.add(tk.nextToken());
		}
		return list;
	}	 	
	public int getNumberLevels() {
		return numberLevels;
	}
	public void setNumberLevels(int numberLevels) {
		this.numberLevels = numberLevels;
	}	
	public enum PublicityEngine { ADMOB, FACEBOOK, AMAZON};	
	
	/**
	 * The engine is chosen once and cached, and forcePublicityEngine replaces the cache. With
	 * property AMAZON, Amazon is used when the SIM code is US, GB, DE, FR, ES, IT or JP (any case)
	 * or unreadable. Other countries get FACEBOOK on API 9+, else ADMOB. A missing or unrecognised
	 * property gives ADMOB.
	 */
	public PublicityEngine getPublicityEngine()
	{
		// Counted before the cache check, so cached calls count too.
		countPublicity++;
		if (publicityEngine==null)
		{	
			Log.i(TAG, "Guessing publicity engine to use........");
			String publicityEngineProperty= getPropertyValue(CONFIG_PUBLICITY);
			if ("AMAZON".equalsIgnoreCase(publicityEngineProperty))
			{
				// The code is read once and cached in the static field; if the lookup throws, it
				// stays null and the AMAZON branch below still applies.
				if (simCountryCode==null)
				{
					Log.i(TAG, "1 GETTING SIMCountryCode ");
					try {
						simCountryCode = ((TelephonyManager)activityReference.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
					}catch(Exception ex)
					{
						Log.i(TAG, "Exception getting SIMcountryCode "+ex.getMessage());
					}
				}
				if (simCountryCode!=null)
				{
						Log.i(TAG, "Using SIMCountryCode "+simCountryCode);
						// The comparison ignores case, so "de" selects AMAZON, while "br" selects
						// FACEBOOK on API 9 or later.
						if (!"US".equalsIgnoreCase(simCountryCode) 
							&& !"GB".equalsIgnoreCase(simCountryCode) 
							&& !"DE".equalsIgnoreCase(simCountryCode) 
							&& !"FR".equalsIgnoreCase(simCountryCode) 
							&& !"ES".equalsIgnoreCase(simCountryCode) 
							&& !"IT".equalsIgnoreCase(simCountryCode) 
							&& !"JP".equalsIgnoreCase(simCountryCode))
						{	
							if (Build.VERSION.SDK_INT >= 9)
								publicityEngine = PublicityEngine.FACEBOOK;
							else
								publicityEngine = PublicityEngine.ADMOB;
						}else
						{
							Log.i(TAG, "Amazon Ads allowed in this country "+simCountryCode);
							publicityEngine = PublicityEngine.AMAZON;
						}
				}else
				{
					publicityEngine = PublicityEngine.AMAZON;
				}				
			}else if ("FACEBOOK".equalsIgnoreCase(publicityEngineProperty))
			{
				if (Build.VERSION.SDK_INT >= 9)
					publicityEngine = PublicityEngine.FACEBOOK;
				else
					publicityEngine = PublicityEngine.ADMOB;
			}else if ("ADMOB".equalsIgnoreCase(publicityEngineProperty))
			{
				publicityEngine = PublicityEngine.ADMOB;
			}else
			{
				publicityEngine = PublicityEngine.ADMOB;
			}
		}
		return publicityEngine;		
	}
	
	/**
	 * Overrides the cached engine. A FACEBOOK request below API 9 becomes AMAZON here, whereas
	 * getPublicityEngine falls back to ADMOB. Passing null clears the cache, so the next
	 * getPublicityEngine call chooses again.
	 */
	public void forcePublicityEngine(PublicityEngine engine)
	{
		if (PublicityEngine.FACEBOOK.equals(engine))
		{
			if (Build.VERSION.SDK_INT >= 9)
				publicityEngine = PublicityEngine.FACEBOOK;
			else 
				publicityEngine = PublicityEngine.AMAZON;
		}else
		{	
			publicityEngine=engine;
		}
	}
	
	/**
	 * Updates the in-memory state, then the preferences. true stores "true" and the title; false
	 * removes both keys, so the next init reads NON_SUBSCRIBED and getSubscriptionTitle falls back
	 * to the id.
	 */
	public void setSubscription(String premiumId, String title, boolean flag)
	{
		Log.i(TAG, "Changing sucription "+premiumId+" to "+flag);
		subscriptionsMap.remove(premiumId);
		
		if (flag==true)
			subscriptionsMap.put(premiumId,SubscriptionState.SUBSCRIBED);
		else
			subscriptionsMap.put(premiumId,SubscriptionState.NON_SUBSCRIBED);
		
        if (flag == true) {
            SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(CATALOG_SUBSCRIPTION + premiumId, "true");
            editor.putString(CATALOG_SUBSCRIPTION_TITLE + premiumId, title);
            editor.commit();
        }else
        {
            SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(CATALOG_SUBSCRIPTION + premiumId);
            editor.remove(CATALOG_SUBSCRIPTION_TITLE + premiumId);
            editor.commit();
        }
	}
    /**
     * Marks the level with "true"; no method here clears the mark.
     */
    public void setLevelAsPassed(int level) {
		Log.i(TAG, "Setting level " + level + " as passed");
        SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CATALOG_LEVEL_PASSED + level, "true");
        editor.commit();
    }
	 
    /**
     * Any non-empty stored string counts as passed; absent or empty does not.
     */
    public boolean isLevelPassed(int level) {
        SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
        String value = settings.getString(CATALOG_LEVEL_PASSED + level, null);
        if (!TextUtils.isEmpty(value))
            return true;
		return false;		
    }
	
	public static enum SubscriptionState { SUBSCRIBED, NON_SUBSCRIBED, UNKNOWN}
	/**
	 * Returns UNKNOWN for an id that init or setSubscription never stored, e.g. any id other than
	 * premium1..premium4, or any id before init.
	 */
	public SubscriptionState getSuscribtionState (String premiumId)
	{
		if (subscriptionsMap.get(premiumId)==null)
			return SubscriptionState.UNKNOWN;
		return subscriptionsMap.get(premiumId);
	}
	/**
	 * Returns the stored title, or the premium id itself when none is stored or the lookup throws.
	 */
	public String getSubscriptionTitle(String premiumId)
	{
		try{
		SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
		String value = settings.getString(CATALOG_SUBSCRIPTION_TITLE + premiumId, premiumId);
		return value;
		}catch(Exception ex)
		{
			return premiumId;
		}
	}
	public boolean isSubscribed(String premiumId)
	{
		return SubscriptionState.SUBSCRIBED.equals(getSuscribtionState(premiumId));
	}
	/**
	 * Counts only the four SKU ids, so the result is between 0 and 4.
	 */
	public int getNumberSubscritions()
	{
		int count=0;
		if (isSubscribed(SKU_PREMIUM1))		
			count++;
		if (isSubscribed(SKU_PREMIUM2))		
			count++;
		if (isSubscribed(SKU_PREMIUM3))		
			count++;
		if (isSubscribed(SKU_PREMIUM4))		
			count++;
		return count;
	}

	/**
	 * Checks levels 0 to numberLevels-1; with numberLevels 3 it reads keys _0, _1 and _2.
	 */
	public int getNumberLevelsPassed()
	{
		int count=0;
		int nn=getNumberLevels();
		for (int ii=0; ii<nn; ii++)
		{
			if (isLevelPassed(ii))
				count++;
		}
		return count;
	}
	
	/**
	 * One-way flag: nothing here sets it back to false.
	 */
	public void setNewLookAndFeel()
	{
		newLookAndFeel=true;
	}
	
	public boolean isNewLookAndFeel()
	{
		return newLookAndFeel;
	}

	public void setGooglePlayAlias(String name)
	{
		Log.i(TAG,"Setting googlePlay alias  "+name);
        SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CATALOG_GP_DISPLAYNAME, name);
        editor.commit();
	}
	/**
	 * Returns "UNK" when no alias is stored or the lookup throws.
	 */
	public String getGooglePlayAlias()
	{
		try{
			SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
			return  settings.getString(CATALOG_GP_DISPLAYNAME, "UNK");		    
		}catch(Exception ex)
		{
			return "UNK";
		}
	}
    /**
     * Defaults to 1 when nothing is stored or the lookup throws.
     */
    public int getGooglePlayLevel()
    {
        try{
            SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
            return  settings.getInt(CATALOG_GP_LEVEL, 1);
        }catch(Exception ex)
        {
            return 1;
        }
    }
    /**
     * level must not be null, because it is unboxed for putInt.
     */
    public void setGooglePlayLevel(Integer level)
    {
		Log.i(TAG,"Setting googlePlay level  "+level);
        SharedPreferences settings = activityReference.getSharedPreferences(SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CATALOG_GP_LEVEL, level);
        editor.commit();
    }

    /**
     * Stores the client as given; this setter does not check whether it is connected.
     */
    public void setGoogleApiClientConnected(GoogleApiClient googleApiClientConnected)
    {
        this.googleApiClientConnected=googleApiClientConnected;
    }
    public GoogleApiClient getGoogleApiClientConnected()
    {
        return googleApiClientConnected;
    }
}
