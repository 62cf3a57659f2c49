package es.av.quizPlatform.game;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.util.Configuration;

/** Base of the game's app tests: launches the app for a player who has a nickname and has seen the instructions. */
abstract class Launched {
	AppDriver app;

	void launch() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Configuration.SHARED_PRIVATE_CONFIGURATION, 0).edit()
				.putString(Configuration.CATALOG_NICKNAME, "Walker1").putString(Configuration.CATALOG_SHOWINSTRUCTIONS, "false").commit();
		app = new AppDriver(null);
		app.print = false;
		assertEquals(MenuActivity.class.getName(), app.launch().getComponent().getClassName());
	}

	@After
	public void stop() {
		if (app != null)
			app.close();
	}
}
