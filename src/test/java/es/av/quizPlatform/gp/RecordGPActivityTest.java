/*
 * Checks which leaderboard RecordGPActivity asks Play Games to show and which score it submits,
 * with the static Leaderboards.scores map holding the stored score for each leaderboard id.
 * leaderboardShown starts the activity with flag extras and reads the intent it starts next, as
 * action plus leaderboard_id. wonMatch sets up a real-time game with one success. restore clears
 * the failure, the scores and the settings after each test, because all three are static.
 */
package es.av.quizPlatform.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.RecordGPActivity;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;

@RunWith(RobolectricTestRunner.class)
public class RecordGPActivityTest {
	private final AppDriver app = new AppDriver(null);

	@After
	public void restore() throws Exception {
		GoogleApiClient.failure = null;
		// The map is static, so without this a later test would find this test's scores and add to
		// them.
		Leaderboards.scores.clear();
		AppDriver.applySettings("game.login.gp=false,game.aws=true");
	}

	/** Opens RecordGPActivity with the given extras and returns the leaderboard it shows, if any. */
	private String leaderboardShown(String... extras) {
		Intent intent = new Intent();
		for (String extra : extras)
			intent.putExtra(extra, true);
		app.start(RecordGPActivity.class, intent);
		Intent shown = MenuActivityGPTest.next();
		// Null when nothing was started, as on a failed connection; otherwise, for example, the
		// show-leaderboard action followed by leaderboard_player19.
		return shown == null ? null : shown.getAction() + " " + shown.getStringExtra("leaderboard_id");
	}

	/** A real-time match just won with one clean answer against none: 5 points, doubled. */
	private static void wonMatch() throws Exception {
		Game.newRealTimeGameAsInvited();
		((GameRealTime) Game.getInstance()).getMyScoreList()[0].addSucess();
	}

	@Test
	public void showsTheLeaderboardAndAddsTheMatchToTheStoredScore() throws Exception {
		MenuActivityGPTest.menu(app, "game.login.gp=true,game.aws=false");
		// With no extras, the general leaderboard is the one shown.
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD leaderboard_player19", leaderboardShown());

		Leaderboards.scores.put("leaderboard_player19_social", 1200L);
		wonMatch();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD leaderboard_player19_social",
				leaderboardShown(RecordGPActivity.BUNDLE_LEADERBOARD_SOCIAL, RecordGPActivity.BUNDLE_REGISTER_SCORE));
		// The stored 1200 plus the match's 10 must give 1210, so the match is added to the stored
		// score rather than replacing it.
		assertEquals(1210L, (long) Leaderboards.scores.get("leaderboard_player19_social"));
	}

	@Test
	public void withNoStoredScoreTheMatchScoreIsSubmittedAlone() throws Exception {
		MenuActivityGPTest.menu(app, "game.login.gp=true,game.aws=false");
		wonMatch();
		leaderboardShown(RecordGPActivity.BUNDLE_REGISTER_SCORE);
		// With nothing stored, the submitted value is the match's 10 alone.
		assertEquals(10L, (long) Leaderboards.scores.get("leaderboard_player19"));
	}

	@Test
	public void failedConnectionShowsItsErrorDialog() throws Exception {
		app.launch();
		// The failure is set after launch, so only the record screen's connection fails; it starts
		// no leaderboard and shows the error in a dialog.
		GoogleApiClient.failure = new ConnectionResult(4, null);
		assertNull(leaderboardShown());
		assertEquals("Google Play services error 4", ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void endOfAOnePlayerGameSubmitsTheScoreAndOpensTheLeaderboard() throws Exception {
		MenuActivityGPTest.menu(app, "game.login.gp=true,game.aws=false");
		Leaderboards.scores.put("leaderboard_player19", 1200L);
		Game.newGame(Game.GameType.ONEPLAYER);
		QuestionActivity game = (QuestionActivity) app.start(QuestionActivity.class, new Intent());
		// One level success adds 5 to the stored 1200, which endGameUpdateStats submits; the idle
		// lets the submission finish before the check.
		Game.getInstance().successInLevel();
		game.endGameUpdateStats();
		app.idle(500);
		assertEquals(1205L, (long) Leaderboards.scores.get("leaderboard_player19"));
		// Continue on the end-of-game dialog then opens the Play Games record screen.
		app.click("Continue");
		assertEquals(RecordGPActivity.class.getName(), MenuActivityGPTest.nextScreen());
	}
}
