/*
 * Marks premium2 as owned through IabHelper's static test set and opens the premium screen. It
 * checks that only that pack shows its check mark in place of its buy button, and that
 * Configuration reports it as subscribed.
 */
package es.av.quizPlatform.util.inAppBiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.PremiumActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.util.Configuration;

@RunWith(RobolectricTestRunner.class)
public class PaidPremiumTest {

	private final AppDriver app = new AppDriver(null);

	@After
	public void close() {
		// testOwnedSkus is static, so it is emptied after each test to keep the owned pack from
		// reaching other tests.
		IabHelper.testOwnedSkus.clear();
		app.close();
	}

	@Test
	public void aPaidPackShowsItsCheckMarkAndCountsAsSubscribed() throws Exception {
		IabHelper.testOwnedSkus.add("premium2");
		app.print = false;
		app.launch();
		Activity a = app.start(PremiumActivity.class, new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.checkedpremium2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnpremium2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.checkedpremium1).getVisibility());
		assertTrue(Configuration.getInstance().isSubscribed("premium2"));
	}
}
