package es.av.quizPlatform.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest extends Launched {

	/** Starts level 0 of a new one-player game. */
	Activity play(Intent intent) throws Exception {
		launch();
		Game.newGame(Game.GameType.ONEPLAYER);
		return app.start(QuestionActivity.class, intent);
	}

	/** Presses the option button of a right or a wrong answer of the current question (level 0 has only option questions). */
	void answer(boolean right) {
		Question q = Game.getInstance().getCurrentQuestion();
		for (Option o : q instanceof MultipleTextChoiceQuestion ? ((MultipleTextChoiceQuestion) q).getOptionList() : ((AleatoryImageInFolderQuestion) q).getOptionList())
			if (o.isCorrect() == right) {
				app.current.getWindow().getDecorView().findViewWithTag(o.getId()).performClick();
				break;
			}
		app.idle(1300); // a right option shows green for a second first
	}

	/** The text of a view of the dialog on top, or of the screen; waits for the end-of-game dialog after the score check. */
	String text(int id) {
		for (int i = 0; i < 50 && id == R.id.successTeamText && (app.dialog() == null || app.dialog().findViewById(id) == null); i++)
			app.idle(200);
		return ((TextView) (app.dialog() != null ? app.dialog().findViewById(id) : app.current.findViewById(id))).getText().toString();
	}

	@Test
	public void tenRightAnswersGrantTheLevel() throws Exception {
		play(new Intent());
		Field frozen = QuestionActivity.class.getDeclaredField("timeFromLevelActivity");
		frozen.setAccessible(true);
		Integer left = null;
		for (int i = 1; i <= 10; i++) {
			Object fragment = ((QuestionActivity) app.current).getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME);
			answer(true);
			assertTrue(app.dialog().findViewById(R.id.informationName).isShown());
			if (i == 10) { // reading the last solution costs no time
				left = (Integer) frozen.get(app.current);
				ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
			}
			app.click("OK");
			assertEquals(5 * i, Game.getInstance().getScore());
			if (i < 10)
				assertNotSame(fragment, ((QuestionActivity) app.current).getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME));
		}
		app.idle(1500);
		assertEquals("Level 0 passed!", shadowOf(app.dialog()).getTitle().toString());
		assertTrue(((TextView) app.dialog().findViewById(R.id.dialogButtonOK)).getCompoundDrawables()[0].getBounds().width() > 0);
		app.click("OK");
		Intent next = app.follow();
		assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
		// 10 answers of 5, the level's 20 points and the seconds left (sent on with the next level's 45 added)
		assertEquals(50 + 20 + next.getIntExtra(QuestionActivity.BUNDLE_TIME_ELAPSED, 0) - 45, Game.getInstance().getScore());
		assertEquals(left + 45, next.getIntExtra(QuestionActivity.BUNDLE_TIME_ELAPSED, 0));
		assertEquals(1, Game.getInstance().getCurrentLevel().getId());
	}

	@Test
	public void wrongAnswersCostLivesUntilTheGameEnds() throws Exception {
		play(new Intent());
		answer(false);
		assertNull(app.dialog());
		assertEquals("2", text(R.id.lifes));
		answer(true);
		app.click("OK");
		assertEquals(3, Game.getInstance().getScore());
		answer(false);
		answer(false);
		assertEquals("2", text(R.id.successTeamText));
		assertEquals("Best ranking", text(R.id.bestWorldRankingLiteralText)); // the row shows the best position
		assertEquals("1", text(R.id.oneErrorText));
		assertEquals("1", text(R.id.twoErrorText));
		app.click("Continue");
		assertEquals(RecordActivity.class.getName(), app.follow().getComponent().getClassName());
	}

	@Test
	public void runningOutOfTimeEndsTheGame() throws Exception {
		play(new Intent().putExtra(QuestionActivity.BUNDLE_TIME_ELAPSED, 5));
		assertNull(app.dialog());
		// the countdown goes on after the quit dialog is dismissed as back does, and after the app comes back
		app.pressBack();
		app.dialog().cancel();
		app.started.get(app.started.size() - 1).pause().stop().restart().resume();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		assertEquals("0", text(R.id.successTeamText));
		assertEquals(3, Game.getInstance().getLifes());
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		Activity question = play(new Intent());
		question.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.click("Cancel");
		assertFalse(question.isFinishing());
		question.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.click("OK");
		assertTrue(question.isFinishing());
	}
}
