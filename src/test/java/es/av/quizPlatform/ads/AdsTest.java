/*
 * Tests how the advertising engine is chosen from the game.publicity property and the SIM country,
 * and how screens and level starts react to it. The per-class fill flags decide whether each kind
 * of ad loads. reset restores those flags after each test and puts publicity back to ADMOB.
 * publicity() makes Configuration compute its engine afresh. banner() opens a screen and reports
 * the banner labels in its texts. playLevel() and opened() report which activities start at once
 * and which start only after the ad interval.
 */
package es.av.quizPlatform.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.MenuActivityGP;
import es.av.quizPlatform.activity.MenuActivityGP2;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * JUnit builds a new instance for each test method, so each test drives its own AppDriver, and
	 * reset closes it afterwards.
	 */
	private final AppDriver app = new AppDriver(null);

	@After
	public void reset() throws Exception {
		app.close();
		com.google.android.gms.ads.InterstitialAd.fill = false;
		com.google.android.gms.ads.reward.RewardedVideoAd.fill = false;
		com.facebook.ads.InterstitialAd.fill = false;
		com.amazon.device.ads.InterstitialAd.fill = false;
		// Banners are left loading while interstitials and rewarded videos are left unfilled, so a
		// test that sets no flag starts levels without an ad.
		com.amazon.device.ads.AdLayout.fill = true;
		publicity("ADMOB", null);
	}

	/**
	 * Writes straight into Configuration's private props via reflection and clears no cached
	 * engine, so engineIsKeptUntilForced shows this alone changes nothing.
	 */
	private static void setting(String value) throws Exception {
		Field props = Configuration.class.getDeclaredField("props");
		props.setAccessible(true);
		((Properties) props.get(Configuration.getInstance())).setProperty(Configuration.CONFIG_PUBLICITY, value);
	}

	private static void sim(String country) throws Exception {
		// Sets the country on the shadow TelephonyManager that Configuration reads the SIM country
		// from.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
	}

	/** Sets game.publicity and the SIM country, and forgets the engine and country read so far, as a new process would. */
	private static void publicity(String property, String country) throws Exception {
		Field read = Configuration.class.getDeclaredField("simCountryCode");
		read.setAccessible(true);
		// Clearing the static cached country lets the next choice read the SIM again;
		// engineIsKeptUntilForced shows that, without this, a later SIM change is ignored.
		read.set(null, null);
		setting(property);
		sim(country);
		// Drops the engine chosen so far, so getPublicityEngine decides again from the property
		// and country just set.
		Configuration.getInstance().forcePublicityEngine(null);
	}

	private static String engine() {
		return Configuration.getInstance().getPublicityEngine().name();
	}

	/** Opens the screen and returns the banners it shows. */
	private String banner(Class<? extends Activity> cls) throws Exception {
		Intent intent = new Intent();
		if (cls == QuestionActivity.class)
			Game.newGame(Game.GameType.ONEPLAYER);
		if (cls == RecordActivity.class)
			intent.putExtra("scoreList", new ArrayList<es.fenvomex.games.remote.Score>());
		app.start(cls, intent);
		// Each label is matched with its quotes and the matches are joined, so a screen showing
		// two banners yields a string such as "AdMob adFacebook ad" and fails the check.
		String texts = app.texts(), shown = "";
		for (String banner : new String[] { "AdMob ad", "Facebook ad", "Amazon ad" })
			if (texts.contains("\"" + banner + "\""))
				shown += banner;
		return shown;
	}

	@Test
	public void eachScreenShowsTheChosenEnginesBanner() throws Exception {
		// The app is launched first so Configuration and the game data are loaded before any
		// screen opens.
		app.launch();
		Class<?>[] screens = { MenuActivity.class, MenuActivityGP.class, MenuActivityGP2.class, QuestionActivity.class, RecordActivity.class };
		publicity("ADMOB", "");
		for (Class<?> cls : screens)
			assertEquals(cls.getSimpleName(), "AdMob ad", banner(cls.asSubclass(Activity.class)));
		publicity("FACEBOOK", "");
		String[] facebook = { "Facebook ad", "", "", "Facebook ad", "Facebook ad" }; // the GP menus show AdMob only
		for (int i = 0; i < screens.length; i++)
			assertEquals(screens[i].getSimpleName(), facebook[i], banner(screens[i].asSubclass(Activity.class)));
		// The Amazon banner loads and the engine stays; once it fails to load, the screens after it turn to Facebook
		publicity("AMAZON", "us");
		assertEquals("Amazon ad", banner(MenuActivity.class));
		assertEquals("AMAZON", engine());
		com.amazon.device.ads.AdLayout.fill = false;
		// The failed banner's text still appears on this screen; the switch shows in engine() and
		// on the next screen opened.
		assertEquals("Amazon ad", banner(MenuActivity.class));
		assertEquals("FACEBOOK", engine());
		assertEquals("Facebook ad", banner(QuestionActivity.class));
	}

	/** Confirms the first level and returns the screens opened at once | once the ad is done. */
	private String playLevel(Intent intent) throws Exception {
		app.start(LevelActivity.class, intent);
		// Clicking the level row opens the confirmation dialog whose positive button is pressed
		// next.
		app.click("Level 0");
		((AlertDialog) app.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the dialog hands the click on
		// Intents started before the 300 ms idle go before the bar, the rest after it;
		// "QuestionActivity |" means no ad held the level back.
		String opened = opened() + "|";
		app.idle(300);
		return opened + opened();
	}

	private static String opened() {
		String opened = "";
		// Drains every pending started intent, cutting each class name after its last dot and
		// following it with a space.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			opened += next.getComponent().getClassName().replaceAll(".*\\.", "") + " ";
		return opened;
	}

	@Test
	public void levelStartsAfterTheAdOrStraightAway() throws Exception {
		app.launch();
		Intent chooseLevel = new Intent().putExtra(LevelActivity.BUNDLE_CHOOSE_LEVEL, "true");
		// With no ad filled, training mode opens the question screen at once.
		assertEquals("QuestionActivity |", playLevel(chooseLevel));
		com.google.android.gms.ads.InterstitialAd.fill = true;
		// A filled AdMob interstitial holds the question screen back until the idle after the
		// click.
		assertEquals("|QuestionActivity ", playLevel(chooseLevel));
		// A new game has 3 lifes, so the rewarded video takes the interstitial's place
		assertEquals("QuestionActivity |", playLevel(new Intent()));
		// The rewarded video did not fill, so the game keeps its 3 lives.
		assertEquals(3, Game.getInstance().getLifes());
		com.google.android.gms.ads.reward.RewardedVideoAd.fill = true;
		assertEquals("|QuestionActivity ", playLevel(new Intent()));
		// A watched rewarded video raises the lives from 3 to 5.
		assertEquals(5, Game.getInstance().getLifes());
		publicity("FACEBOOK", "");
		com.facebook.ads.InterstitialAd.fill = true;
		// Facebook and then Amazon interstitials, once filled, delay the level in the same way as
		// AdMob.
		assertEquals("|QuestionActivity ", playLevel(new Intent()));
		publicity("AMAZON", "us");
		com.amazon.device.ads.InterstitialAd.fill = true;
		assertEquals("|QuestionActivity ", playLevel(new Intent()));
	}

	@Test
	public void screensSendStartAndStopViews() throws Exception {
		app.launch();
		app.start(MenuActivity.class, new Intent());
		// Entry 1 is the menu started after the launcher; pausing and stopping it produces the
		// Stop view expected last.
		app.started.get(1).pause().stop();
		String views = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			views += item.msg + "\n";
		// One Start view per screen, in start order, then the menu's Stop, all read from the
		// Analytics log tag.
		assertEquals("UA-00000000-0 screenview: Start-es.av.quizPlatform.guessPlayer19.activity.LoadActivity\n"
				+ "UA-00000000-0 screenview: Start-es.av.quizPlatform.activity.MenuActivity\n"
				+ "UA-00000000-0 screenview: Stop-es.av.quizPlatform.activity.MenuActivity\n", views);
	}

	@Test
	public void engineFollowsPropertyAndSimCountry() throws Exception {
		app.launch();
		// Each case is "property country expected engine": case does not matter ("amazon Us"), an
		// unknown property falls back to ADMOB, and Amazon survives "us" or "jp" but turns into
		// FACEBOOK for "br" or no country.
		String[] cases = { "ADMOB us ADMOB", "FACEBOOK us FACEBOOK", "other us ADMOB", "amazon Us AMAZON", "AMAZON jp AMAZON",
				"AMAZON br FACEBOOK", "AMAZON - FACEBOOK" };
		for (String c : cases) {
			String[] v = c.split(" ");
			// A dash marks a blank country, since splitting on spaces cannot carry an empty field.
			publicity(v[0], v[1].replace("-", ""));
			assertEquals(c, v[2], engine());
		}
		// A SIM that can't be read allows Amazon
		publicity("AMAZON", "br");
		// With no activity reference, the "br" just set is not read, so the Amazon choice stands.
		Configuration.getInstance().setActivityReference(null);
		assertEquals("AMAZON", engine());
	}

	@Test
	public void engineIsKeptUntilForced() throws Exception {
		app.launch();
		publicity("AMAZON", "us");
		assertEquals("AMAZON", engine());
		// The SIM country is read once
		sim("br");
		// publicity() is not called here, so the cached "us" stays and the engine is still AMAZON
		// after forcing a recomputation.
		Configuration.getInstance().forcePublicityEngine(null);
		assertEquals("AMAZON", engine());
		setting("ADMOB");
		assertEquals("AMAZON", engine());
		// A forced engine overrides the property and country.
		Configuration.getInstance().forcePublicityEngine(Configuration.PublicityEngine.FACEBOOK);
		assertEquals("FACEBOOK", engine());
		Configuration.getInstance().forcePublicityEngine(null);
		// Forcing null again recomputes the engine, this time from the ADMOB property written
		// above.
		assertEquals("ADMOB", engine());
	}
}
