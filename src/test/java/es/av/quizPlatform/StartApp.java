package es.av.quizPlatform;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import es.fenvomex.games.server.ScoreServer;

/**
 * The start command (see README): starts the score server stand-in, then the launcher activity
 * (or -Dstart.activity) under Robolectric, follows each screen the app opens, prints its texts and
 * controls and saves a PNG of it under target/screens. -Dstart.settings="key=value,..." edits the
 * shipped settings first; -Dstart.steps="click:Play;type:nickname=Walker;back;wait:2000" drives it
 * as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String settings = System.getProperty("start.settings", "");
		if (!settings.isEmpty())
			AppDriver.applySettings(settings);
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("assets.dir"), "configuration.properties"))) {
			props.load(in);
		}
		ScoreServer server = ScoreServer.start(new URL(props.getProperty("game.url.scoreServer")).getPort());
		try {
			AppDriver app = new AppDriver(new File(System.getProperty("screens.dir", "target/screens")));
			String name = System.getProperty("start.activity", "es.av.quizPlatform.guessPlayer19.activity.LoadActivity");
			if (!name.contains("."))
				name = "es.av.quizPlatform.activity." + name;
			app.start(es.av.quizPlatform.guessPlayer19.activity.LoadActivity.class, null);
			if (!name.endsWith("guessPlayer19.activity.LoadActivity")) {
				app.idle(1500);
				while (org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
					;
				app.start(Class.forName(name).asSubclass(Activity.class), new Intent());
			}
			app.followAll(1500);
			for (String step : System.getProperty("start.steps", "").split(";")) {
				step = step.trim();
				if (step.startsWith("click:"))
					app.click(step.substring(6));
				else if (step.startsWith("type:")) {
					String[] kv = step.substring(5).split("=", 2);
					app.type(app.current.getResources().getIdentifier(kv[0], "id", app.current.getPackageName()), kv[1]);
				} else if (step.equals("back"))
					app.pressBack();
				else if (step.startsWith("wait:"))
					app.idle(Long.parseLong(step.substring(5)));
				else
					continue;
				app.followAll(500);
			}
		} finally {
			server.stop();
		}
	}
}
