package es.av.quizPlatform.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.OrderImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Game;

/** The option fragments: a wrong option costs a life, the right one shows the solution, then the next question. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ChoiceFragmentsTest {

	private final int id;
	private final String solution;
	private final AppDriver app = new AppDriver(null);

	public ChoiceFragmentsTest(int id, String solution) {
		this.id = id;
		this.solution = solution;
	}

	/** Text, Image, ProgressiveImg, Order, AleatoryImageInFolder, AleatoryImageInFolderImage, ScratchImage; null: the player shown */
	@ParameterizedRobolectricTestRunner.Parameters(name = "question {0}")
	public static List<Object[]> questions() {
		return Arrays.asList(new Object[][] { { 1, "11" }, { 4, "Ivo Tarnel" }, { 7, "Teo Brandum" }, { 10, "Estela Rovers" },
				{ 13, null }, { 16, null }, { 19, null } });
	}

	@After
	public void close() {
		app.close();
	}

	@Test
	public void wrongCostsALifeRightShowsTheSolutionThenTheNextQuestion() throws Exception {
		QuestionActivity a = Play.start(app, id);
		Question q = Game.getInstance().getCurrentQuestion();
		View[] byId = new View[4];
		for (int i = 1; i <= 4; i++) {
			View v = a.findViewById(a.getResources().getIdentifier("btnOption" + i, "id", a.getPackageName()));
			byId[(Integer) v.getTag()] = v;
		}
		boolean order = q instanceof OrderImageWithMultipleTextChoiceQuestion;
		int right = 0, last = order ? 3 : 0;
		String expected = solution;
		if (q instanceof AleatoryImageInFolderQuestion) {
			right = last = ((AleatoryImageInFolderQuestion) q).getCorrectOption().getId();
			expected = a.getString(a.getResources().getIdentifier(((AleatoryImageInFolderQuestion) q).getImg(), "string", a.getPackageName()));
		}
		if (id != 1) // all but the Text question show a picture
			assertNotNull(((ImageView) a.findViewById(R.id.imgQuestion)).getDrawable());
		if (id == 7 || id == 13 || id == 19) { // the square pictures keep their shape
			View picture = a.findViewById(R.id.imgQuestion);
			assertEquals(picture.getLayoutParams().width, picture.getLayoutParams().height);
		}
		if (id == 13) // a wrong option that names no picture just costs the life
			((AleatoryImageInFolderQuestion) q).getOptionList().getOptionById((right + 2) % 4).setText("no_picture");

		if (order) // a wrong press after a right one starts the order again
			byId[0].performClick();
		byId[(right + 2) % 4].performClick();
		app.idle(300);
		// the Order question shows the wrong press in red for a second before it counts
		assertEquals(order ? "3" : "2", ((TextView) a.findViewById(R.id.lifes)).getText().toString());
		app.idle(1000);
		assertNull(app.dialog());
		assertEquals("2", ((TextView) a.findViewById(R.id.lifes)).getText().toString());

		Fragment shown = a.getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME);
		for (int i = right; i <= last; i++)
			byId[i].performClick();
		app.idle(300);
		// the other questions show the right option in green for a second before the solution
		assertEquals(order, app.dialog() != null);
		app.idle(1000);
		if (byId[last] instanceof TextView)
			assertEquals(expected, ((TextView) byId[last]).getText().toString());
		Dialog d = app.dialog();
		assertEquals(expected, ((TextView) d.findViewById(R.id.informationName)).getText().toString());
		assertNotNull(((ImageView) d.findViewById(R.id.currentImageComplete)).getDrawable());
		d.findViewById(R.id.dialogButtonOK).performClick();
		app.idle(300);
		assertEquals("3", ((TextView) a.findViewById(R.id.score)).getText().toString());
		assertNotSame(shown, a.getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME));
	}
}
