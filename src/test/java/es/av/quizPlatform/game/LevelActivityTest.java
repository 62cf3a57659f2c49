/*
 * Tests LevelActivity in progression mode and in training mode, the latter set by
 * BUNDLE_CHOOSE_LEVEL. It checks the lock or star icons in the level list, the dialog title after
 * clicking a level, and the screen and game state that follow. The app is launched through
 * Launched, so the player already has a nickname.
 */
package es.av.quizPlatform.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.PremiumActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest extends Launched {

	static int icon(Activity levels, int row) {
		ListView list = (ListView) levels.findViewById(R.id.lvLevels);
		// Returns the drawable resource the row's iconLock image was created from, which the
		// shadow records.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iconLock)).getDrawable()).getCreatedFromResId();
	}

	static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void progressionOpensTheCurrentLevel() throws Exception {
		launch();
		Activity levels = app.start(LevelActivity.class, new Intent());
		assertEquals(View.VISIBLE, levels.findViewById(R.id.layoutReward).getVisibility());
		// In progression mode level 0 is unlocked and level 1 is locked.
		assertEquals(R.drawable.lock_open, icon(levels, 0));
		assertEquals(R.drawable.lock_closed, icon(levels, 1));
		app.click("Level 3");
		// Clicking a later level still offers the current level, Level 0, in the dialog.
		assertEquals("Level 0", title());
		app.click("OK");
		assertEquals(QuestionActivity.class.getName(), app.follow().getComponent().getClassName());
		assertEquals(0, Game.getInstance().getCurrentLevel().getId());
		// Progression plays the whole run from level 0, not a single level.
		assertFalse(Game.getInstance().isOnlyOneLevel());
	}

	@Test
	public void trainingStarsPassedLevelsAndNeedsPremiumPastHalfOfThem() throws Exception {
		launch();
		Configuration.getInstance().setLevelAsPassed(2);
		Intent training = new Intent().putExtra(LevelActivity.BUNDLE_CHOOSE_LEVEL, "true");
		Activity levels = app.start(LevelActivity.class, training);
		// Training hides the reward layout and stars passed levels: level 2 is on and level 1 is
		// off.
		assertEquals(View.GONE, levels.findViewById(R.id.layoutReward).getVisibility());
		assertEquals(R.drawable.ic_star_off, icon(levels, 1));
		assertEquals(R.drawable.ic_star_on, icon(levels, 2));
		// Level 4 is not passed, yet with 1 of 8 levels passed it opens directly as a single-level
		// game.
		app.click("Level 4");
		assertEquals("Level 4", title());
		app.click("OK");
		assertEquals(QuestionActivity.class.getName(), app.follow().getComponent().getClassName());
		assertEquals(4, Game.getInstance().getCurrentLevel().getId());
		assertTrue(Game.getInstance().isOnlyOneLevel());

		for (int level = 0; level < 5; level++)
			Configuration.getInstance().setLevelAsPassed(level);
		app.start(LevelActivity.class, training);
		app.click("Level 1");
		// With levels 0 to 4 passed, 5 of the 8 levels are past half, so any level asks for
		// premium.
		assertEquals("Premium needed", title());
		app.click("OK");
		Intent premium = app.follow();
		assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
		// The premium screen opens in pay-only mode.
		assertEquals("true", premium.getStringExtra(PremiumActivity.BUNDLE_ONLY_PAY));
	}
}
