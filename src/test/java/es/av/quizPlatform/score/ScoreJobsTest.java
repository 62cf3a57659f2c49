/*
 * Drives the app under Robolectric through AppDriver against a local ScoreServer on port 18087,
 * which is started before and stopped after each test. Helpers register a nickname, play one short
 * game and flatten a ranking row into a string, so each test reads as a user's path from the
 * nickname screen through the menu, level and questions to the ranking. The tests cover nickname
 * checks and storage, the ranking opened from the menu, a menu destroyed while the ranking loads,
 * a stopped server, and two players using one device in turn.
 */
package es.av.quizPlatform.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.fenvomex.games.server.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest {
	private ScoreServer server;
	/**
	 * Shared by the helpers and tests, and closed in stopServer before the server goes down.
	 */
	private final AppDriver app = new AppDriver(null);

	@Before
	public void startServer() throws Exception {
		server = ScoreServer.start(18087);
	}

	@After
	public void stopServer() {
		app.close();
		server.stop();
	}

	/** Launches as a new device would, types the nickname and registers it. */
	private void register(String nickName) throws Exception {
		Intent next = app.launch();
		// Fails unless the launch goes straight to the nickname screen, as it does when no
		// nickname is stored.
		assertEquals(NickNameActivity.class.getName(), next.getComponent().getClassName());
		app.start(NickNameActivity.class, next);
		type(nickName);
	}

	private void type(String nickName) {
		app.type(R.id.nickname, nickName);
		app.click("Register");
		// Gives the registration call time to answer before the caller checks the field error or
		// the next screen.
		app.idle(500);
	}

	private CharSequence fieldError() {
		return ((EditText) app.current.findViewById(R.id.nickname)).getError();
	}

	private void opens(Class<?> cls) throws Exception {
		assertEquals(cls.getName(), app.follow().getComponent().getClassName());
	}

	private void answer(boolean right) {
		Question q = Game.getInstance().getCurrentQuestion();
		OptionList options = q instanceof MultipleTextChoiceQuestion ? ((MultipleTextChoiceQuestion) q).getOptionList()
				: ((AleatoryImageInFolderQuestion) q).getOptionList();
		// Picks the first option whose correctness equals right, so the question must hold one
		// such option.
		int i = 0;
		while (options.get(i).isCorrect() != right)
			i++;
		// Text options are clicked by their label; image options are clicked through the button id
		// btnOption plus the 1-based index, so index 0 clicks btnOption1.
		if (q instanceof MultipleTextChoiceQuestion)
			app.click(options.get(i).getText());
		else
			app.current.findViewById(app.current.getResources().getIdentifier("btnOption" + (i + 1), "id", app.current.getPackageName())).performClick();
		app.idle(1300); // a right option shows green for a second first
	}

	/** From the menu: plays level 0, answers one question right, then loses the last life and sees the ranking. */
	private void playGame() throws Exception {
		app.click("Play");
		app.follow();
		app.click("Play");
		opens(LevelActivity.class);
		app.click("Rookie");
		app.click("OK");
		opens(QuestionActivity.class);
		answer(true);
		app.click("OK");
		app.follow();
		// With one life left, the wrong answer that follows ends the game and leads on to the
		// ranking.
		Game.getInstance().setLifes(1);
		answer(false);
		app.idle(800);
		app.click("Continue");
		opens(RecordActivity.class);
	}

	private ListAdapter ranking() {
		return ((ListView) app.current.findViewById(R.id.listview)).getAdapter();
	}

	/**
	 * Renders row i through the adapter and joins position, nickname, score and the length of the
	 * date text, adding own when the row background is a ColorDrawable and noflag when the country
	 * icon has no drawable; for example, 2 Walker 40 10 own is this device's row with a
	 * ten-character date and a flag.
	 */
	private String row(int i) {
		View row = ranking().getView(i, null, (ListView) app.current.findViewById(R.id.listview));
		return ((TextView) row.findViewById(R.id.position)).getText() + " " + ((TextView) row.findViewById(R.id.nickname)).getText() + " "
				+ ((TextView) row.findViewById(R.id.score)).getText() + " " + ((TextView) row.findViewById(R.id.scoreDate)).getText().length()
				+ (row.getBackground() instanceof ColorDrawable ? " own" : "") + (((ImageView) row.findViewById(R.id.iconCountry)).getDrawable() == null ? " noflag" : "");
	}

	@Test
	public void nicknameIsRegisteredStoredAndOpensTheMenu() throws Exception {
		register("abcd");
		// A four-letter nickname gets the length error, and the same screen then takes the next
		// attempt.
		assertEquals(app.current.getString(R.string.error_length_nickname), fieldError());
		type("Walker");
		opens(MenuActivity.class);
		// The accepted nickname is kept under CATALOG_NICKNAME in PRIVATE_CONFIG.
		assertEquals("Walker", app.current.getSharedPreferences("PRIVATE_CONFIG", Context.MODE_PRIVATE).getString("CATALOG_NICKNAME", null));
	}

	@Test
	public void scoreButtonShowsTheRankingOrTheError() throws Exception {
		register("Walker");
		ServerDroidSecureCtrl ctrl = ServerDroidSecureCtrl.getInstance();
		// Seeds the server with Rival at 50 under another uid and Walker at 40 under this device's
		// uid, so only Walker's row is marked own.
		ctrl.registerNickName("player19", "fr-1", "Rival");
		ctrl.getScorePosition("player19", "fr-1", "Rival", 50);
		ctrl.getScorePosition("player19", Configuration.getInstance().getUid(), "Walker", 40);
		app.follow();
		app.click("OK");
		app.click("Score");
		opens(RecordActivity.class);
		assertEquals(3, ranking().getCount());
		assertEquals("1 Rival 50 10", row(0));
		assertEquals("2 Walker 40 10 own", row(1));
		// a menu closed while the ranking loads takes its dialog along, and the ranking still opens
		app.current.finish();
		app.start(MenuActivity.class, new Intent());
		app.click("OK");
		// Clicks Score through the view tree and then takes the loading dialog.
		app.find(app.current.getWindow().getDecorView(), "Score").performClick();
		Dialog loading = app.dialog();
		// Removes the menu's controller from app.started and takes it through pause, stop and
		// destroy while the ranking is still loading.
		app.started.remove(app.started.size() - 1).pause().stop().destroy();
		assertFalse(loading.isShowing());
		app.idle(1000);
		opens(RecordActivity.class);
		// With the server down, Score still opens the ranking screen, which shows error 997 in
		// errorText.
		server.stop();
		app.current.finish();
		app.start(MenuActivity.class, new Intent());
		app.click("OK");
		app.click("Score");
		opens(RecordActivity.class);
		assertEquals(app.current.getString(R.string.error_nickname_code_997),
				((TextView) app.current.findViewById(R.id.errorText)).getText().toString());
		// Puts a running server back in the field that stopServer stops.
		server = ScoreServer.start(18087);
	}

	@Test
	public void twoPlayersGetTheirOwnNicknamesAndAreRankedAfterAGame() throws Exception {
		register("Walker");
		app.follow();
		app.click("OK");
		playGame();
		// The only score on the server is ranked first and is marked as this device's own.
		assertEquals("1 Walker 5 10 own", row(0));
		app.click("Continue");
		opens(LevelActivity.class);

		// Clearing PRIVATE_CONFIG drops the stored nickname, so the next launch starts at the
		// nickname screen again.
		app.current.getSharedPreferences("PRIVATE_CONFIG", Context.MODE_PRIVATE).edit().clear().commit();
		register("Walker");
		// Walker is now held by the first player's entry, so the server's code 2 error appears on
		// the field.
		assertEquals(app.current.getString(R.string.error_nickname_code_2), fieldError());
		type("Runner");
		opens(MenuActivity.class);
		app.click("OK");
		playGame();
		// Walker's row is no longer marked own, because the device now plays as Runner, which is
		// listed second with the same score.
		assertEquals("1 Walker 5 10", row(0));
		assertEquals("2 Runner 5 10 own", row(1));
	}
}
