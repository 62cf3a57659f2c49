/*
 * Exercises the settings screen: applying a new language, resetting the stored nickname, and
 * opening or cancelling the licence list. open launches the app and starts the settings screen
 * directly, with no menu underneath. close runs after each test.
 */
package es.av.quizPlatform.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.ConfigurationActivity;
import es.av.quizPlatform.activity.LicenseGeneralActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	private Activity open() throws Exception {
		app.print = false;
		app.launch();
		return app.start(ConfigurationActivity.class, new Intent());
	}

	@Test
	public void applyingALanguageSetsTheLocaleReloadsTheQuestionsAndCloses() throws Exception {
		app.print = false;
		app.launch();
		// The menu is started first so that there is a screen underneath to show again once the
		// settings close.
		app.start(MenuActivity.class, new Intent());
		Activity a = app.start(ConfigurationActivity.class, new Intent());
		// Question 1 is kept from before the change, so the test can check afterwards that the
		// controller holds a new object.
		Question before = QuestionsCtrl.getInstance().getQuestionById(1);
		app.click("English");
		app.click("Spanish");
		app.click("Apply");
		// Apply must switch the application's locale to Spanish, reload the questions, show the
		// confirmation toast in Spanish and finish the screen.
		assertEquals("es", a.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
		assertNotSame(before, QuestionsCtrl.getInstance().getQuestionById(1));
		assertEquals("Ajustes aplicados.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The menu below shows again in the new locale, and so do the questions
		app.followAll(0);
		assertTrue(app.texts(), app.texts().contains("[button: Jugar]"));
		assertEquals("¿Cuántos jugadores alinea cada equipo?", ((MultipleTextChoiceQuestion) QuestionsCtrl.getInstance().getQuestionById(1)).getQuestion());
	}

	@Test
	public void resetNicknameForgetsItWithANewUidSoTheNextStartAsksForOne() throws Exception {
		// A stored nickname makes the reset button show it in its label.
		RuntimeEnvironment.getApplication().getSharedPreferences("PRIVATE_CONFIG", 0).edit().putString("CATALOG_NICKNAME", "Walker1").commit();
		open();
		String uid = Configuration.getInstance().getUid();
		// Reset and Apply clear the nickname and make a new uid; the next launch asks for a
		// nickname and keeps that new uid instead of making another.
		app.click("Reset nickname (Walker1)");
		app.click("Apply");
		assertNull(Configuration.getInstance().getNickName());
		String fresh = Configuration.getInstance().getUid();
		assertNotEquals(uid, fresh);
		assertEquals(NickNameActivity.class.getName(), app.launch().getComponent().getClassName());
		assertEquals(fresh, Configuration.getInstance().getUid());
	}

	@Test
	public void licensesOpensTheListAndCancelCloses() throws Exception {
		Activity a = open();
		app.click("Licenses");
		// Licenses starts the licence list from the settings screen, and Cancel finishes the
		// settings screen.
		assertEquals(LicenseGeneralActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		app.click("Cancel");
		assertTrue(a.isFinishing());
	}
}
