/*
 * Plays write-the-name question 22, whose tiles are tagged "UO" plus an index and move between the
 * tile table and the word line. The test also presses the vowel and consonant hint buttons. After
 * each step it reads the joined text of the word line and the lives counter. The steps share the
 * lives, so their order matters: the hint, then a wrong word, then a hint with one life left, then
 * the right word.
 */
package es.av.quizPlatform.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class WriteSolutionTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	private String lifes() {
		return ((TextView) app.current.findViewById(R.id.lifes)).getText().toString();
	}

	/** Tiles go to the first empty slot and back, hints cost a life but never the last, a wrong word costs one, the right one is solved. */
	@Test
	public void tilesUndoHintsAndWrongAndRightWords() throws Exception {
		QuestionActivity a = Play.start(app, 22);
		String image = ((ProgressiveImageWriteSolutionQuestion) Game.getInstance().getCurrentQuestion()).getImage();
		String name = a.getString(a.getResources().getIdentifier(image, "string", a.getPackageName()));
		// Here empty holds one "_" per letter of the name.
		String letters = name.replace(" ", "").toUpperCase(), empty = letters.replaceAll(".", "_");
		int n = letters.length();
		View word = a.findViewById(R.id.lineaLayoutSolution), tiles = a.findViewById(R.id.tableLetters);
		assertNotNull(((ImageView) a.findViewById(R.id.imgQuestion)).getDrawable());
		assertEquals(empty, Play.text(word));
		// The table's joined text is 14 characters long, one per tile.
		assertEquals(14, Play.text(tiles).length());

		// Tile UO0 fills the first empty slot with the name's first letter and leaves the table.
		Play.click(app, R.id.tableLetters, "UO0");
		assertEquals(letters.charAt(0) + empty.substring(1), Play.text(word));
		assertNull(tiles.findViewWithTag("UO0"));
		// Clicking the same tag in the word line sends the tile back to the table.
		Play.click(app, R.id.lineaLayoutSolution, "UO0");
		assertEquals(empty, Play.text(word));
		assertNotNull(tiles.findViewWithTag("UO0"));

		a.findViewById(R.id.viewVowel).performClick();
		app.idle(200);
		// The vowel hint shows, in a dialog, the name with each non-vowel as " _ ", and it costs
		// one life.
		assertEquals(letters.replaceAll("[^AEIOU]", " _ "), Play.text(app.dialog().findViewById(R.id.txtTrick)));
		app.dialog().findViewById(R.id.dialogButtonOK).performClick();
		app.idle(200);
		assertNull(app.dialog());
		assertEquals("2", lifes());

		// Placing tiles from the last index down fills the slots in turn, so the word reads
		// reversed; this shows that tile UOi holds letter i, and the full wrong word costs a life.
		for (int i = n - 1; i >= 0; i--)
			Play.click(app, R.id.tableLetters, "UO" + i);
		assertEquals(new StringBuilder(letters).reverse().toString(), Play.text(word));
		assertEquals("1", lifes());
		// With one life left the consonant hint opens no dialog and costs nothing.
		a.findViewById(R.id.viewConsonant).performClick();
		app.idle(200);
		assertNull(app.dialog());
		assertEquals("1", lifes());

		// Every tile goes back, and then placing them in index order spells the name, which opens
		// the solution dialog.
		for (int i = 0; i < n; i++)
			Play.click(app, R.id.lineaLayoutSolution, "UO" + i);
		assertEquals(empty, Play.text(word));
		for (int i = 0; i < n; i++)
			Play.click(app, R.id.tableLetters, "UO" + i);
		assertEquals(name, Play.text(app.dialog().findViewById(R.id.informationName)));
		app.dialog().findViewById(R.id.dialogButtonOK).performClick();
		app.idle(300);
		assertEquals("3", ((TextView) a.findViewById(R.id.score)).getText().toString());
	}
}
