/*
 * Opens PremiumActivity from the plain menu by three routes. From Buy it shows four packs, a
 * failed purchase stores nothing, and Not now closes it without starting another screen. From Play
 * it passes on to the levels. From Choose level, with five levels marked passed, picking a level
 * leads back to the premium screen in pay-only mode. fromMenu launches the app, starts the menu,
 * clicks the given button and follows the screen that button opens.
 */
package es.av.quizPlatform.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.PremiumActivity;
import es.av.quizPlatform.util.Configuration;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	/** Starts the menu, clicks the button and returns the screen it opens. */
	private Intent fromMenu(String button) throws Exception {
		app.print = false;
		app.launch();
		app.start(MenuActivity.class, new Intent());
		app.click(button);
		return app.follow();
	}

	@Test
	public void buyShowsThePacksAndAPurchaseEndsUnpaidWithNothingStored() throws Exception {
		// Buy opens the screen with the pay-only extra set to the string "true".
		assertEquals("true", fromMenu("Buy").getStringExtra(PremiumActivity.BUNDLE_ONLY_PAY));
		Activity premium = app.current;
		// The packs are found by the texts premium1 to premium4.
		for (int i = 1; i <= 4; i++)
			assertNotNull(app.find(premium.getWindow().getDecorView(), "premium" + i));
		// Buying the first pack fails; the error dialog is shown and no subscription key is
		// written to the private preferences.
		app.click("0.99 EUR");
		assertTrue(((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Error purchasing"));
		assertFalse(Configuration.getInstance().isSubscribed("premium1"));
		assertFalse(premium.getSharedPreferences("PRIVATE_CONFIG", 0).getAll().toString().contains("CATALOG_SUBSCRIPTION"));
		app.click("OK");
		app.click("Not now");
		assertTrue(premium.isFinishing());
		// follow gives null because Not now starts no screen.
		assertNull(app.follow());
	}

	@Test
	public void playPassesOnToTheLevels() throws Exception {
		fromMenu("Play");
		app.click("Play");
		assertEquals(LevelActivity.class.getName(), app.follow().getComponent().getClassName());
	}

	/** Eight levels: with five passed, training asks for premium. */
	@Test
	public void trainingPastHalfTheLevelsAsksForPremium() throws Exception {
		// Marks levels 0 to 4 as passed in the private preferences before launch.
		for (int i = 0; i < 5; i++)
			RuntimeEnvironment.getApplication().getSharedPreferences("PRIVATE_CONFIG", 0).edit().putString("CATALOG_LEVELPASSED_" + i, "true").commit();
		fromMenu("Choose level");
		app.click("Play");
		// Play on the premium screen passes the chooseLevel extra on to the next screen.
		assertEquals("true", app.follow().getStringExtra("chooseLevel"));
		app.click("Level 1");
		app.click("OK");
		Intent next = app.follow();
		assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra(PremiumActivity.BUNDLE_ONLY_PAY));
	}
}
