/*
 * Checks ScoreList's lookups on a hand-built list and the server's answers to nickname
 * registration. It then shows that registering with no server running puts error 997 on the
 * nickname field and moves to no other screen.
 */
package es.av.quizPlatform.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.fenvomex.games.remote.QuizGameError;
import es.fenvomex.games.remote.Score;
import es.fenvomex.games.remote.ScoreList;
import es.fenvomex.games.server.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest {
	private ScoreServer server;

	@After
	public void stopServer() {
		// Only registerNickNameAnswersTheServersCodes starts a server, so this field may still be
		// null.
		if (server != null)
			server.stop();
	}

	@Test
	public void bestIsTheUsersTopPositionAndPositionIsTheRowOfThatScore() {
		ScoreList list = new ScoreList();
		list.add(new Score("es-1", "Walker", "es", 3, 40, null));
		list.add(new Score("fr-2", "Rival", "fr", 1, 60, null));
		list.add(new Score("ES-1", "Walker", "es", 2, 50, null));
		// The answer is 2, the position of the ES-1 row, so uids match regardless of case.
		assertEquals(2, list.getBest("es-1"));
		assertEquals(-1, list.getBest("it-3"));
		// getPosition needs both the uid and the score: es-1 with 40 is at position 3, while 60
		// belongs to fr-2 and gives -1.
		assertEquals(3, list.getPosition("es-1", 40));
		assertEquals(-1, list.getPosition("es-1", 60));
	}

	@Test
	public void registerNickNameAnswersTheServersCodes() throws Exception {
		server = ScoreServer.start(18087);
		ServerDroidSecureCtrl ctrl = ServerDroidSecureCtrl.getInstance();
		assertEquals(0, ctrl.registerNickName("player19", "es-1", "Walker").intValue());
		// Registering the same nickname again for the same uid still answers 0.
		assertEquals(0, ctrl.registerNickName("player19", "es-1", "Walker").intValue());
		assertEquals(QuizGameError.ERR_NICKNAME_ALREADY_PRESENT, ctrl.registerNickName("player19", "fr-2", "Walker").intValue());
		// The first argument names the game, and other is not one the server offers.
		assertEquals(QuizGameError.ERR_GAME_NOT_AVAILABLE, ctrl.registerNickName("other", "fr-2", "Runner").intValue());
	}

	@Test
	public void serverDownShowsItsErrorOnTheNicknameField() throws Exception {
		AppDriver app = new AppDriver(null);
		Intent next = app.launch();
		app.start(NickNameActivity.class, next);
		app.type(R.id.nickname, "Walker");
		app.click("Register");
		app.idle(500);
		assertEquals(app.current.getString(R.string.error_nickname_code_997), ((EditText) app.current.findViewById(R.id.nickname)).getError());
		// A failed registration leads to no next activity.
		assertNull(app.follow());
		app.close();
	}
}
