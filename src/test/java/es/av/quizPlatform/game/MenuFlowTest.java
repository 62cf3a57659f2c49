/*
 * Tests the menu flow after launch. It checks that the launcher loads the level count and the
 * questions, that Play and Choose level both lead through PremiumActivity to LevelActivity, and
 * that Quit and Back ask before the menu closes. Each test starts from Launched, which reaches the
 * menu with a nickname set and instructions already seen.
 */
package es.av.quizPlatform.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.PremiumActivity;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;

@RunWith(RobolectricTestRunner.class)
public class MenuFlowTest extends Launched {

	@Test
	public void launcherLoadsTheQuestionsAndOpensTheMenu() throws Exception {
		launch();
		assertEquals(8, Configuration.getInstance().getNumberLevels());
		assertEquals(8, LevelsCtrl.getInstance().getNumberOfLevels());
		// Question 27 is loaded as a progressive image hangman question.
		assertTrue(QuestionsCtrl.getInstance().getQuestionById(27) instanceof ProgressiveImageHangmanQuestion);
	}

	@Test
	public void playAndChooseLevelPassThroughPremiumToTheLevels() throws Exception {
		launch();
		Activity menu = app.start(MenuActivity.class, new Intent());
		for (String button : new String[] { "Play", "Choose level" }) {
			// The driver is put back on the menu each round, since following moves it onto the
			// screen that opens.
			app.current = menu;
			app.click(button);
			assertEquals(PremiumActivity.class.getName(), app.follow().getComponent().getClassName());
			app.click("Play");
			Intent levels = app.follow();
			assertEquals(LevelActivity.class.getName(), levels.getComponent().getClassName());
			// Play sends no choose-level extra, while Choose level sends "true".
			assertEquals(button.equals("Play") ? null : "true", levels.getStringExtra(LevelActivity.BUNDLE_CHOOSE_LEVEL));
		}
	}

	@Test
	public void quitAndBackAskBeforeClosingTheMenu() throws Exception {
		launch();
		Activity menu = app.start(MenuActivity.class, new Intent());
		app.click("Quit");
		app.click("Stay");
		assertFalse(menu.isFinishing());
		// Stay closes the quit dialog and leaves the menu running.
		assertNull(app.dialog());
		// a quick press whose key-up reaches the menu before the dialog only opens the dialog
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isFinishing());
		app.click("Stay");
		app.pressBack(); // the quit dialog gets the key-up, and the menu stays
		assertFalse(menu.isFinishing());
		app.click("Quit"); // the dialog's button, not its title
		assertNull(app.dialog());
		// Confirming Quit closes the dialog and finishes the menu.
		assertTrue(menu.isFinishing());
	}
}
