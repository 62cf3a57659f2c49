/*
 * Drives the Play Games menus through AppDriver under Robolectric. The tests check which screen
 * each button starts, how the back key and the quit dialog behave, and how the Google API client
 * signs in, signs out, fails and is released. Each test applies its settings before launching, and
 * restore puts the login and AWS flags and the client failure back after every test, so no test
 * inherits another's static state. next and nextScreen read the next started activity from the
 * application's shadow, which removes it from the queue, so each check sees only what was started
 * since the last read.
 */
package es.av.quizPlatform.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.ConfigurationActivity;
import es.av.quizPlatform.activity.MenuActivityGP;
import es.av.quizPlatform.activity.MenuActivityGP2;
import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.activity.PremiumActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.activity.RecordGPActivity;
import es.av.quizPlatform.util.Configuration;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityGPTest {
	/**
	 * JUnit makes a new test instance for every test method, so each test gets its own driver.
	 */
	private final AppDriver app = new AppDriver(null);

	@After
	public void restore() throws Exception {
		// failure is static and outlives the test, so it is cleared here or every later test's
		// client would fail to connect.
		GoogleApiClient.failure = null;
		// Puts back the defaults that the other tests expect: Play Games login off and AWS on.
		AppDriver.applySettings("game.login.gp=false,game.aws=true");
	}

	/** Starts the Play Games menu with the given settings. */
	static void menu(AppDriver app, String settings) throws Exception {
		app.print = false;
		AppDriver.applySettings(settings);
		app.launch();
		app.start(MenuActivityGP.class, new Intent());
	}

	static Intent next() {
		// Null when nothing has been started since the last read; nextScreen turns that into a
		// null class name.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String nextScreen() {
		Intent next = next();
		return next == null ? null : next.getComponent().getClassName();
	}

	private boolean shown(int id) {
		// isShown is true only when the view and all its ancestors are visible, so it tells which
		// of the menu's screens is the one showing.
		return app.current.findViewById(id).isShown();
	}

	@Test
	public void loadAndNicknameScreensOpenThePlayGamesMenu() throws Exception {
		// With Play Games login on and no nickname stored yet, launching goes first to the
		// nickname screen.
		AppDriver.applySettings("game.login.gp=true");
		Intent next = app.launch();
		assertEquals(NickNameActivity.class.getName(), next.getComponent().getClassName());
		app.start(NickNameActivity.class, next);
		app.click("Later");
		assertEquals(MenuActivityGP.class.getName(), nextScreen());

		// Once a nickname is stored in the private preferences, launch skips the nickname screen
		// and opens the menu directly.
		RuntimeEnvironment.getApplication().getSharedPreferences("PRIVATE_CONFIG", Context.MODE_PRIVATE).edit()
				.putString("CATALOG_NICKNAME", "Walker1").commit();
		assertEquals(MenuActivityGP.class.getName(), app.launch().getComponent().getClassName());
	}

	@Test
	public void mainTabPlaysShowsScoresAndQuits() throws Exception {
		menu(app, "game.login.gp=true,game.aws=false");
		// Play opens the premium screen with no extra checked, while Choose level opens it with
		// chooseLevel set to the string "true".
		app.click("Play");
		assertEquals(PremiumActivity.class.getName(), nextScreen());
		app.click("Choose level");
		Intent next = next();
		assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra("chooseLevel"));
		app.click("Score");
		assertEquals(RecordGPActivity.class.getName(), nextScreen());
		// a quick back press whose key-up reaches the menu before the dialog only opens the dialog
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(app.current.isFinishing());
		// Stay closes the dialog opened by the back key, and Quit opens it again; only its OK
		// button finishes the menu.
		app.click("Stay");
		app.click("Quit");
		app.dialog().findViewById(R.id.dialogButtonOK).performClick();
		assertTrue(app.current.isFinishing());

		// With AWS on, Score opens the AWS record screen instead of the Play Games one; the idle
		// lets the delayed start happen.
		menu(app, "game.login.gp=true,game.aws=true");
		app.click("Score");
		app.idle(1500);
		assertEquals(RecordActivity.class.getName(), nextScreen());
	}

	@Test
	public void optionsOpensConfigurationAndTheMenuFollowsItsLanguage() throws Exception {
		menu(app, "game.login.gp=true");
		app.click("Options");
		assertEquals(ConfigurationActivity.class.getName(), app.follow().getComponent().getClassName());
		// English and then Spanish leaves Spanish chosen, so once the settings close, the menu has
		// to come back with its Play button labelled in Spanish.
		app.click("English");
		app.click("Spanish");
		app.click("Apply");
		app.followAll(0);
		// The screen's texts are the failure message, so a failure shows what the menu actually
		// displays.
		assertTrue(app.texts(), app.current instanceof MenuActivityGP && app.texts().contains("[button: Jugar]"));
	}

	@Test
	public void socialTabSignsInOutAndShowsTheArena() throws Exception {
		menu(app, "game.login.gp=true,game.aws=false");
		// Signed in, the main screen shows arena 1 with its image and wires all three multiplayer
		// buttons.
		assertTrue(shown(R.id.screen_main));
		assertTrue(Configuration.getInstance().getGoogleApiClientConnected().isConnected());
		assertEquals("Arena 1", ((TextView) app.current.findViewById(R.id.txt_currentlevelline2)).getText().toString());
		assertNotNull(((ImageView) app.current.findViewById(R.id.imgArenaNumber)).getDrawable());
		for (int id : new int[] { R.id.button_quick_game, R.id.button_invite_players, R.id.button_see_invitations })
			assertTrue(app.current.findViewById(id).hasOnClickListeners());

		// Sign out brings back the sign-in screen and drops the stored client; Sign in restores
		// both.
		app.click("Sign out");
		assertTrue(shown(R.id.screen_sign_in));
		assertNull(Configuration.getInstance().getGoogleApiClientConnected()); // a game's end submits nothing
		app.click("Sign in");
		assertTrue(shown(R.id.screen_main));
		assertTrue(Configuration.getInstance().getGoogleApiClientConnected().isConnected());

		// Multiplayer records opens the Play Games record screen with the social leaderboard extra
		// after a short delay.
		app.click("Multiplayer records");
		app.idle(500);
		Intent next = next();
		assertEquals(RecordGPActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra(RecordGPActivity.BUNDLE_LEADERBOARD_SOCIAL));
	}

	/** After a rotation the restored tabs still quit and open the multiplayer page */
	@Test
	public void aRecreatedMenuStillQuitsAndOpensMultiplayer() throws Exception {
		menu(app, "game.login.gp=true,game.aws=false");
		// recreate rebuilds the activity as a rotation does; current is pointed at the new
		// instance so the clicks reach the restored tabs.
		app.current = app.started.get(app.started.size() - 1).recreate().get();
		app.idle(300);
		app.click("Quit");
		assertNotNull(app.dialog());
		app.click("Stay");
		app.click("Multiplayer >");
		assertTrue(shown(R.id.screen_main));
	}

	/** The multiplayer menu connects its one client again when it comes back, and lets it go when closed */
	@Test
	public void theMultiplayerMenuKeepsOneClientAndReleasesItWhenClosed() throws Exception {
		// The first connection, made when the multiplayer menu starts, fails; the client is read
		// while the failure holds.
		GoogleApiClient.failure = new ConnectionResult(4, null);
		app.print = false;
		AppDriver.applySettings("game.login.gp=true,game.aws=false");
		app.launch();
		app.start(MenuActivityGP2.class, new Intent());
		GoogleApiClient client = Configuration.getInstance().getGoogleApiClientConnected();
		// Clearing the failure before the restart lets the resume connect again, and the menu must
		// reuse that same client.
		GoogleApiClient.failure = null;
		app.started.get(app.started.size() - 1).pause().stop().restart().resume();
		app.idle(300);
		assertSame(client, Configuration.getInstance().getGoogleApiClientConnected());
		assertTrue(client.isConnected());
		// Removing the activity from the started list and destroying it must disconnect the
		// client.
		app.started.remove(app.started.size() - 1).pause().stop().destroy();
		assertFalse(client.isConnected());
	}

	@Test
	public void failedSignInShowsTheErrorAndTheSignInButton() throws Exception {
		// With a failing client the menu opens on the sign-in screen and shows the error dialog;
		// after the failure is cleared, Sign in reaches the main screen.
		GoogleApiClient.failure = new ConnectionResult(4, null);
		menu(app, "game.login.gp=true,game.aws=false");
		assertTrue(shown(R.id.screen_sign_in));
		assertEquals("Could not sign in to Google Play. Please try again.",
				((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
		app.dialog().dismiss();

		GoogleApiClient.failure = null;
		app.click("Sign in");
		assertTrue(shown(R.id.screen_main));
	}
}
