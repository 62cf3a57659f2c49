/*
 * Plays hangman question 25 through Play.start and checks the name line, the lives and the score
 * after each step. The answer is the string resource named by the question's image. Letter tiles
 * are tagged "AC" plus the letter's offset from 'A'. The steps share one game, so they must run in
 * order: first the vowel hint, then every consonant, then misses against whatever question is
 * current after the solution dialog.
 */
package es.av.quizPlatform.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class HangmanTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	private String text(int id) {
		return Play.text(app.current.findViewById(id));
	}

	/**
	 * The question's image name doubles as a string resource name, and that string is the name to
	 * guess.
	 */
	private String solution() {
		String image = ((ProgressiveImageHangmanQuestion) Game.getInstance().getCurrentQuestion()).getImage();
		return app.current.getString(app.current.getResources().getIdentifier(image, "string", app.current.getPackageName()));
	}

	/**
	 * For 'C' the tag is "AC2". The tile must be gone from the table after the click, so each
	 * letter can be pressed only once.
	 */
	private void press(char c) {
		Play.click(app, R.id.tableLetters, "AC" + (c - 'A'));
		assertNull(app.current.findViewById(R.id.tableLetters).findViewWithTag("AC" + (c - 'A')));
	}

	/** The vowels cost a life, the consonants solve it; then every third miss costs a life and the sixth ends the game. */
	@Test
	public void lettersSolveTheNameAndMissesCostLivesThenTheGame() throws Exception {
		QuestionActivity a = Play.start(app, 25);
		// Spaces are dropped and letters upper-cased, so there is one "_" for each letter shown in
		// the solution line.
		String name = solution(), letters = name.replace(" ", "").toUpperCase();
		assertEquals(letters.replaceAll(".", "_"), text(R.id.lineaLayoutSolution));
		a.findViewById(R.id.viewVowel).performClick();
		app.idle(200);
		assertEquals(letters.replaceAll("[^AEIOU]", "_"), text(R.id.lineaLayoutSolution));
		assertEquals("2", text(R.id.lifes));
		// Pressing each consonant of the name once, in alphabetical order, completes it and opens
		// the solution dialog.
		for (char c = 'A'; c <= 'Z'; c++)
			if (letters.indexOf(c) >= 0 && "AEIOU".indexOf(c) < 0)
				press(c);
		assertEquals(name, Play.text(app.dialog().findViewById(R.id.informationName)));
		app.dialog().findViewById(R.id.dialogButtonOK).performClick();
		app.idle(300);
		assertEquals("5", text(R.id.score));

		// The current name, upper-cased, serves as a regex character class: for "ANA BO" the class
		// [ANA BO] removes A, B, N and O, so what is left are misses.
		String missed = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".replaceAll("[" + solution().toUpperCase() + "]", "");
		for (int i = 0; i < 5; i++) {
			press(missed.charAt(i));
			// The first two misses leave 2 lives and the third leaves 1, so a life goes every
			// third miss.
			assertEquals(i < 2 ? "2" : "1", text(R.id.lifes));
		}
		assertNull(app.dialog());
		// The sixth miss is clicked without press(), whose check on the removed tile would run
		// after the game is over; a second later the end dialog with btnPlay shows.
		Play.click(app, R.id.tableLetters, "AC" + (missed.charAt(5) - 'A'));
		app.idle(1000);
		assertNotNull(app.dialog().findViewById(R.id.btnPlay));
		assertEquals("1", text(R.id.lifes));
	}
}
