/*
 * Checks the controller for questions built from random images. One test expands a
 * semicolon-separated list of prefixes and names into drawable names. The other checks that
 * filling a question gives four options with distinct texts, exactly one of them right, and that
 * the right one is the image shown. Because the options are drawn at random, that check runs
 * twenty rounds.
 */
package es.av.quizPlatform.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;

@RunWith(RobolectricTestRunner.class)
public class AleatoryImageInFolderCtrlTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	@Test
	public void aPrefixEndingInUnderscoreNamesEveryDrawableItStartsAnyOtherOneImage() throws Exception {
		app.print = false;
		app.launch();
		// Upper-case PL_ still finds the lower-case pl_ drawables, 12 of them. club_aurora adds
		// itself as one name, and club_ adds 6 more, 19 in all. The single name lands at index 12,
		// after all the matches of the first prefix.
		ArrayList<String> names = AleatoryImageInFolderCtrl.getInstance().getAllFileNamesWithPrefix("PL_;club_aurora;club_");
		assertEquals(12 + 1 + 6, names.size());
		assertTrue(names.contains("pl_ivo") && names.contains("pl_jon") && names.contains("club_faro"));
		assertEquals("club_aurora", names.get(12));
	}

	/** Four distinct options, one of them right and shown; crest options also name distinct clubs. */
	@Test
	public void fillOffersDistinctOptionsWithTheImageShownAsTheRightOne() throws Exception {
		app.print = false;
		app.launch();
		for (int k = 0; k < 20; k++) {
			// Even rounds fill a question built from question 13, odd rounds one built from
			// question 16 of the image subtype.
			AleatoryImageInFolderQuestion q = k % 2 == 0
					? new AleatoryImageInFolderQuestion((AleatoryImageInFolderQuestion) QuestionsCtrl.getInstance().getQuestionById(13))
					: new AleatoryImageInFolderImageQuestion((AleatoryImageInFolderImageQuestion) QuestionsCtrl.getInstance().getQuestionById(16));
			AleatoryImageInFolderCtrl.getInstance().fill(q);
			Set<String> shown = new HashSet<String>();
			int right = 0;
			for (Option o : q.getOptionList()) {
				right += o.isCorrect() ? 1 : 0;
				// Options of question 13 name string resources directly; options of the image
				// subtype name them with a result_ prefix.
				int id = app.current.getResources().getIdentifier((k % 2 == 0 ? "" : "result_") + o.getText(), "string", app.current.getPackageName());
				// add returns false on a repeat, so two options that resolve to the same text fail
				// the test.
				assertTrue(shown.add(app.current.getString(id)));
			}
			assertEquals(4, shown.size());
			assertEquals(1, right);
			assertEquals(q.getImg(), q.getCorrectOption().getText());
		}
	}
}
