/*
 * Checks the two licence screens. The general list shows every name in license_name_list, and a
 * tap on a name opens the URL at the same index of license_url_list in a view intent. The solution
 * dialog of an image question opens LicenseActivity for the pictured file, whose More info button
 * loads that licence's HTML into a WebView.
 */
package es.av.quizPlatform.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.LicenseActivity;
import es.av.quizPlatform.activity.LicenseGeneralActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class LicenseScreensTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		app.close();
	}

	@Test
	public void theGeneralListShowsEveryLicenceAndATapOpensItsUrl() throws Exception {
		app.print = false;
		app.launch();
		Activity a = app.start(LicenseGeneralActivity.class, new Intent());
		String[] names = a.getResources().getStringArray(R.array.license_name_list);
		for (String name : names)
			assertNotNull(name, app.find(a.getWindow().getDecorView(), name));
		// Index 1 of the names pairs with index 1 of the URLs.
		app.click(names[1]);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(a.getResources().getStringArray(R.array.license_url_list)[1], view.getDataString());
	}

	/** Question 4 (Image) shows pl_ivo, which licenses.csv covers. */
	@Test
	public void theSolvedQuestionsDialogOpensTheImagesLicenceAndMoreInfoShowsItsHtml() throws Exception {
		app.print = false;
		app.launch();
		// Walks the question ids from 1 until the controller returns null, moving question 4 to
		// level 0 and every other question to -1, so level 0 can only offer question 4.
		for (int i = 1; QuestionsCtrl.getInstance().getQuestionById(i) != null; i++)
			QuestionsCtrl.getInstance().getQuestionById(i).setLevel(i == 4 ? 0 : -1);
		Game.newGame(Game.GameType.ONEPLAYER);
		app.start(QuestionActivity.class, new Intent());
		// Ivo Tarnel is the right option of question 4.
		app.click("Ivo Tarnel");
		app.idle(1000); // the right option shows green for a second first
		// The solution dialog's Image licence button starts the licence screen, which follow then
		// makes current.
		app.click("Image licence");
		app.follow();
		Activity a = app.current;
		assertTrue(a instanceof LicenseActivity);
		assertNotNull(((ImageView) a.findViewById(R.id.currentImageComplete)).getDrawable());
		assertEquals("CC BY-SA 4.0", ((TextView) a.findViewById(R.id.licenseTypeText)).getText().toString());
		assertEquals("Plain placeholder picture made for this game", ((TextView) a.findViewById(R.id.licenseAttributionText)).getText().toString());
		app.click("More info");
		WebView web = (WebView) a.findViewById(R.id.moreInfoWebView);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The shadow records the data given to loadDataWithBaseURL, so the HTML is read from
		// there.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Ivo Tarnel: a plain placeholder picture made for this game"));
	}
}
