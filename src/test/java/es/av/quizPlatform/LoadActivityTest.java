/*
 * Checks under Robolectric that launching the app shows "Loaded..." in the current screen's status
 * text, and that the next intent it starts targets NickNameActivity.
 */
package es.av.quizPlatform;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.activity.R;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	@Test
	public void loadScreenShowsAndHandsOnToTheNicknameScreen() throws Exception {
		AppDriver app = new AppDriver(null);
		// launch returns the intent started next, which is checked below.
		Intent next = app.launch();
		assertEquals("Loaded...", ((TextView) app.current.findViewById(R.id.statusText)).getText().toString());
		assertEquals(NickNameActivity.class.getName(), next.getComponent().getClassName());
	}
}
