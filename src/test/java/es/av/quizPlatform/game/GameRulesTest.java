/*
 * Tests the game rules outside the screens: the per-game level limits built by LevelsCtrl, edge
 * cases of OptionList and Statistic, Configuration keeping passed levels and subscriptions across
 * a reset, and the JSON that GameMultiPlayer persists and restores. The first three tests rebuild
 * the singletons with AppDriver.reset. The multiplayer test launches the app through Launched so
 * the questions are loaded.
 */
package es.av.quizPlatform.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameMultiPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends Launched {

	/**
	 * The level count and game name are set after the reset and before LevelsCtrl.getInstance, so
	 * the controller returned is built for that game.
	 */
	static LevelsCtrl levels(String game) throws Exception {
		AppDriver.reset();
		Configuration.getInstance().setNumberLevels(8);
		Configuration.getInstance().setGameName(game);
		return LevelsCtrl.getInstance();
	}

	@Test
	public void levelsFollowTheLimitsOfEachGame() throws Exception {
		// Each game gives its levels a different extra time: 100 for hangman sport, 60 for NBA, 45
		// for GuessPlayer19.
		assertEquals(100, levels(Configuration.GAME_NAME_HANGMANSPORT_16).getCurrentLevel().getExtraTime());
		assertEquals(60, levels(Configuration.GAME_NAME_NBA_16).getCurrentLevel().getExtraTime());
		LevelsCtrl ctrl = levels(Configuration.GAME_NAME_GUESSPLAYER_19);
		Level level = ctrl.getCurrentLevel();
		assertEquals(45, level.getExtraTime());
		for (int i = 0; i < 9; i++)
			level.addSuccess();
		assertFalse(level.isCompleted());
		// Nine successes leave the level open and the tenth completes it.
		level.addSuccess();
		assertTrue(level.isCompleted());
		// The expected points and extra lives for levels 0 to 7; for example level 3 gives 60
		// points and 1 life.
		int[] points = { 20, 20, 40, 60, 80, 100, 120, 140 }, lives = { 0, 0, 0, 1, 0, 0, 1, 0 };
		for (int i = 0; i < 8; i++) {
			Level l = i == 0 ? level : ctrl.nextLevel();
			assertEquals(points[i], l.getPoints());
			assertEquals(lives[i], l.getAdditionalLifes());
		}
		try {
			// After level 7 there is no ninth level, and nextLevel throws
			// ArrayIndexOutOfBoundsException.
			ctrl.nextLevel();
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		ctrl.newGame();
		assertEquals(0, ctrl.getCurrentLevel().getId());
		// newGame goes back to level 0 and also clears the completion of the level object
		// completed above.
		assertFalse(level.isCompleted());
	}

	@Test
	public void optionListAndStatisticEdges() {
		OptionList options = new OptionList();
		assertNull(options.getCorrectOption());
		for (int i = 0; i < 3; i++) {
			Option option = new Option();
			option.setId(i);
			option.setCorrect(i > 0);
			options.add(option);
		}
		// Options 1 and 2 are both correct, and getCorrectOption returns id 1, the first of them.
		assertEquals(1, options.getCorrectOption().getId());
		assertEquals(2, options.getOptionById(2).getId());
		assertNull(options.getOptionById(3));

		Statistic statistic = new Statistic();
		// Only 0 and the two 3s count towards the total of 3; 4 and -1 add nothing, and asking for
		// trial 4 throws.
		for (int trial : new int[] { 0, 3, 3, 4, -1 })
			statistic.update(trial);
		assertEquals(3, statistic.getTotal());
		assertEquals(2, statistic.getTotalByTrial(3));
		try {
			statistic.getTotalByTrial(4);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Test
	public void configurationKeepsPassedLevelsAndSubscriptions() throws Exception {
		AppDriver.reset();
		// A bare Robolectric activity gives Configuration a context to store its settings in.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Configuration config = Configuration.getInstance();
		config.setActivityReference(activity);
		config.setNumberLevels(8);
		for (int level : new int[] { 1, 7, 8 })
			config.setLevelAsPassed(level);
		// With 8 levels, level 8 is out of range and not recorded, so only 1 and 7 count as
		// passed.
		assertEquals(2, config.getNumberLevelsPassed());
		assertFalse(config.isLevelPassed(2));

		config.setSubscription(Configuration.SKU_PREMIUM1, "More time", true);
		config.setSubscription(Configuration.SKU_PREMIUM2, "More lives", true);
		// Premium 2 is subscribed and then unsubscribed, so the reload below must find only
		// premium 1.
		config.setSubscription(Configuration.SKU_PREMIUM2, "More lives", false);
		assertEquals(Configuration.SubscriptionState.UNKNOWN, config.getSuscribtionState("premium9"));
		AppDriver.reset();
		config = Configuration.getInstance();
		config.setActivityReference(activity);
		// After the reset, init reads back what was stored: one subscription with its title, and
		// the unsubscribed SKU's title falls back to the SKU itself.
		config.init();
		assertEquals(1, config.getNumberSubscritions());
		assertTrue(config.isSubscribed(Configuration.SKU_PREMIUM1));
		assertEquals("More time", config.getSubscriptionTitle(Configuration.SKU_PREMIUM1));
		assertEquals(Configuration.SKU_PREMIUM2, config.getSubscriptionTitle(Configuration.SKU_PREMIUM2));
	}

	@Test
	public void multiPlayerGameBuildsItsQuestionSetsAndTheirJson() throws Exception {
		launch();
		Game.newGame(Game.GameType.MULTIPLAYER);
		GameMultiPlayer game = (GameMultiPlayer) Game.getInstance();
		JSONObject json = new JSONObject(new String(game.persist(), "UTF-8"));
		// A new game has not chosen the player sets yet, so its JSON has no "tp1" key.
		assertFalse(json.has("tp1"));
		JSONArray common = json.getJSONArray("tcq");
		GameMultiPlayer copy = new GameMultiPlayer();
		// The copy is restored from the same bytes, and its private common questions are read
		// through reflection below.
		copy.unPersist(game.persist());
		Field field = GameMultiPlayer.class.getDeclaredField("commonQuestions");
		field.setAccessible(true);
		Question[] restored = (Question[]) field.get(copy);
		assertEquals(5, common.length());
		for (int i = 0; i < 5; i++) {
			// Each common question is stored as a JSON string whose id, level and class must match
			// both the loaded question and the restored one.
			JSONObject question = new JSONObject(common.getString(i));
			Question loaded = QuestionsCtrl.getInstance().getQuestionById(question.getInt("id"));
			assertEquals(loaded.getLevel(), question.getInt("level"));
			assertEquals(loaded.getClass().getName(), question.getString("class"));
			assertEquals(loaded.getClass(), restored[i].getClass());
			assertEquals(loaded.getId(), restored[i].getId());
			assertEquals(loaded.getLevel(), restored[i].getLevel());
			if (loaded instanceof AleatoryImageInFolderImageQuestion) {
				// Folder-image questions carry their 4 options, so the restored copy has the same
				// correct option as the sent game.
				assertEquals(4, question.getJSONArray("options").length());
				Question sent = ((Question[]) field.get(game))[i];
				assertEquals(((AleatoryImageInFolderImageQuestion) sent).getCorrectOption().getText(),
						((AleatoryImageInFolderImageQuestion) restored[i]).getCorrectOption().getText());
			}
		}
		game.addChosenQuestionsPlayer1();
		assertFalse(game.hasAllQuestions());
		// A second call to addChosenQuestionsPlayer1 is needed before hasAllQuestions holds.
		game.addChosenQuestionsPlayer1();
		assertTrue(game.hasAllQuestions());
		// Folder-image questions of the player sets are filled too, so the full set persists
		for (int i = 0; i < 5; i++) {
			// Five fresh games each persist "tp1" and "tp2" sets of five questions after the two
			// calls.
			json = new JSONObject(new String(game.persist(), "UTF-8"));
			assertEquals(5, json.getJSONArray("tp1").length());
			assertEquals(5, json.getJSONArray("tp2").length());
			Game.newGame(Game.GameType.MULTIPLAYER);
			game = (GameMultiPlayer) Game.getInstance();
			game.addChosenQuestionsPlayer1();
			game.addChosenQuestionsPlayer1();
		}
	}
}
