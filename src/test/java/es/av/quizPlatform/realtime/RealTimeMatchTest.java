/*
 * Runs real-time matches end to end through the menus. Robolectric's shadow application catches
 * each activity intent the app starts, and AppDriver follows it to the next screen. The helpers
 * play, answerRight and endMatch open the match, solve its current question and let its minute run
 * out, so the tests chain them in that order. restore() resets the settings and leaderboard scores
 * and stops any score server, so no test sees another's state.
 */
package es.av.quizPlatform.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.MenuActivityGP;
import es.av.quizPlatform.activity.MenuActivityGP2;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.activity.RecordGPActivity;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;
import es.av.quizPlatform.util.realtime.RealTimeCtrl;
import es.fenvomex.games.server.ScoreServer;

/** The real-time match jobs, played on the Play services stand-in's room, whose rival mirrors the player. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeMatchTest {

	private final AppDriver app = new AppDriver(null);
	/**
	 * The server is null until startServer runs, and restore stops it only in that case.
	 */
	private ScoreServer server;

	@After
	public void restore() throws Exception {
		app.close();
		// Settings go back to this pair after every test, whatever pair the test applied.
		AppDriver.applySettings("game.login.gp=false,game.aws=true");
		Leaderboards.scores.clear();
		if (server != null)
			server.stop();
	}

	private void startServer() throws Exception {
		// The port comes from the configured score server URL, so the app's requests reach this
		// server.
		server = ScoreServer.start(new URL(Configuration.getInstance().getPropertyValue("game.url.scoreServer")).getPort());
	}

	private String text(int id) {
		// Reads from the dialog shown if there is one, else from the activity, so ids inside
		// dialogs are found.
		View root = app.dialog() != null ? app.dialog().getWindow().getDecorView() : app.current.getWindow().getDecorView();
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the app asks for another screen: its background tasks may take a while. */
	private void waitAsked() {
		// Polls up to 100 times, idling 100 ms each, and stops early once an intent waits; if none
		// comes it just returns.
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++)
			app.idle(100);
	}

	private Intent next() {
		waitAsked();
		// Unlike peek, getNextStartedActivity consumes the intent, so it is not followed later.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Intent follow() throws Exception {
		waitAsked();
		return app.follow();
	}

	/** The waiting room answers OK; the master sends INIT, gets it back and the match opens. */
	private void play() throws Exception {
		follow();
		follow();
		assertTrue(app.current instanceof QuestionActivity);
	}

	/** Answers the current question right, as a player who knows the answer would. */
	private void answerRight() {
		Question q = Game.getInstance().getCurrentQuestion();
		View root = app.current.getWindow().getDecorView();
		// Option questions are answered by clicking the view tagged with the correct option's id.
		if (q instanceof AleatoryImageInFolderQuestion) {
			root.findViewWithTag(((AleatoryImageInFolderQuestion) q).getCorrectOption().getId()).performClick();
		} else {
			String image = q instanceof ProgressiveImageHangmanQuestion ? ((ProgressiveImageHangmanQuestion) q).getImage()
					: ((ProgressiveImageWriteSolutionQuestion) q).getImage();
			String name = app.current.getString(app.current.getResources().getIdentifier(image, "string", app.current.getPackageName())).toUpperCase();
			// in a match the write question places the first third of the letters itself
			int placed = q instanceof ProgressiveImageWriteSolutionQuestion ? name.substring(0, name.length() / 3).replace(" ", "").length() : 0;
			for (char c : name.replace(" ", "").substring(placed).toCharArray()) {
				// A letter with no enabled tile left is skipped.
				View tile = tile(root.findViewById(R.id.tableLetters), "" + c);
				if (tile != null)
					tile.performClick();
			}
		}
		// A second of idling lets the answer's delay pass and the score update.
		app.idle(1000);
	}

	/**
	 * Depth-first search for an enabled TextView with a String tag whose text is the letter;
	 * returns the first match in child order, or null.
	 */
	private View tile(View v, String letter) {
		if (v instanceof TextView && v.isEnabled() && v.getTag() instanceof String && letter.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = tile(((ViewGroup) v).getChildAt(i), letter);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The minute of the match runs out: END goes out and comes back as the rival's. */
	private void endMatch() {
		// Idling 61 seconds on the main looper runs past the match's minute; then the loop polls
		// until the result dialog holds resultMatchTxt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		for (int i = 0; i < 100 && (app.dialog() == null || app.dialog().findViewById(R.id.resultMatchTxt) == null); i++)
			app.idle(100);
	}

	@Test
	public void quickGameFromTheSocialTabEndsInADrawOnTheSocialLeaderboard() throws Exception {
		AppDriver.applySettings("game.login.gp=true,game.aws=false");
		app.start(MenuActivityGP.class, app.launch());
		app.click("OK");
		app.click("Multiplayer >");
		app.click("Quick game");
		play();
		Question[] questions = ((GameRealTime) Game.getInstance()).getCommonQuestions();
		// The match draws 38 common questions.
		assertEquals(38, questions.length);
		for (Question q : questions) // only the kinds INIT carries whole
			assertTrue(q instanceof AleatoryImageInFolderQuestion || q instanceof ProgressiveImageWriteSolutionQuestion
					|| q instanceof ProgressiveImageHangmanQuestion);
		assertEquals("Player", text(R.id.myAlias));
		assertEquals("Rival", text(R.id.remoteAlias));
		answerRight();
		assertEquals(1, Game.getInstance().getCurrentQuestionOrder());
		// One right answer scores 5 and moves the question order to 1.
		assertEquals("5", text(R.id.myScore));
		assertEquals("5", text(R.id.remoteScore)); // SCORE came back as the rival's
		endMatch();
		// Both sides have 5, so it is a draw, and the 5 points reach the social leaderboard after
		// the records screen opens.
		assertEquals("Draw", text(R.id.resultMatchTxt));
		assertEquals("You get 5 points", text(R.id.pointsToAddTV));
		app.click("OK");
		follow();
		assertTrue(app.current instanceof RecordGPActivity);
		assertEquals(5L, (long) Leaderboards.scores.get("leaderboard_player19_social"));
	}

	@Test
	public void matchFromTheMultiplayerMenuSendsTheScoreToTheServerAndShowsTheRanking() throws Exception {
		AppDriver.applySettings("game.login.gp=true,game.aws=true");
		app.launch();
		startServer();
		// Seeds the server with 300 for this device's uid, so after the match adds 5 the ranking
		// shows 305.
		ServerDroidSecureCtrl.getInstance().getRealTimeScore("player19", Configuration.getInstance().getUid(), "Player", 300);
		app.start(MenuActivity.class, new Intent());
		app.click("OK");
		app.click("Multiplayer");
		// Multiplayer opens another screen, whose OK dialog is closed before Quick game.
		follow();
		app.click("OK");
		app.click("Quick game");
		play();
		answerRight();
		endMatch();
		app.click("OK");
		follow();
		assertTrue(app.current instanceof RecordActivity);
		assertTrue(app.texts().contains("\"Player\" \"305\""));
		assertEquals(4, Configuration.getInstance().getGooglePlayLevel()); // 305 points: level 4
	}

	private void cancelWaitingRoom() {
		// Expects the next intent to be the waiting room and answers it as cancelled.
		Intent room = next();
		assertEquals("com.google.android.gms.games.SHOW_WAITING_ROOM", room.getAction());
		shadowOf(app.current).receiveResult(room, Activity.RESULT_CANCELED, null);
		app.idle(300);
	}

	@Test
	public void invitePlayersSeeInvitationsAndAcceptAnInvitationLeadToTheWaitingRoom() throws Exception {
		AppDriver.applySettings("game.login.gp=true,game.aws=false");
		app.launch();
		app.start(MenuActivityGP2.class, new Intent());
		app.click("OK");
		// a quick back press whose key-up reaches the menu before the dialog only opens the dialog
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(app.current.isFinishing());
		// "Stay" closes the dialog and keeps the menu.
		app.click("Stay");
		app.click("Invite players");
		// Each button asks for a Play games screen; the selection is followed and the waiting room
		// after it is cancelled.
		assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", follow().getAction());
		cancelWaitingRoom();
		app.click("Invitations");
		assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", follow().getAction());
		cancelWaitingRoom();
		// An invitation from "Rival" shows a prompt naming the inviter, and Accept leads to the
		// waiting room.
		Games.Invitations.deliver(new Invitation("inv_2", new Participant("p_2", new Player("g_2", "Rival"), Participant.STATUS_JOINED)));
		app.idle(300);
		assertEquals("Rival is inviting you to a match.", text(R.id.incoming_invitation_text));
		app.click("Accept");
		cancelWaitingRoom();
	}

	@Test
	public void realTimeRecordsButtonsOpenTheSocialLeaderboardAndTheServerRanking() throws Exception {
		AppDriver.applySettings("game.login.gp=true,game.aws=false");
		app.start(MenuActivityGP.class, app.launch());
		app.click("OK");
		app.click("Multiplayer >");
		app.click("Multiplayer records");
		follow();
		// The social menu's records button asks for the leaderboard screen with the social
		// leaderboard id.
		assertEquals("leaderboard_player19_social", next().getStringExtra("leaderboard_id"));
		startServer();
		// The server ranking shown by the second menu holds the score seeded here.
		ServerDroidSecureCtrl.getInstance().getRealTimeScore("player19", "es-1", "Rival", 40);
		app.start(MenuActivityGP2.class, new Intent());
		app.click("OK");
		app.click("Multiplayer records");
		follow();
		assertTrue(app.current instanceof RecordActivity);
		assertTrue(app.texts().contains("\"Rival\" \"40\""));
	}

	/** Cancel while waiting for the rival: the wait stops, and no match opens */
	@Test
	public void cancellingTheWaitForTheRivalOpensNoMatch() throws Exception {
		AppDriver.applySettings("game.login.gp=true,game.aws=false");
		app.launch();
		for (Class<? extends Activity> menu : Arrays.asList(MenuActivityGP.class, MenuActivityGP2.class)) {
			app.start(menu, new Intent());
			app.click("OK");
			if (menu == MenuActivityGP.class)
				app.click("Multiplayer >");
			app.click("Quick game");
			List<Runnable> held = new ArrayList<>(); // the wait is still on when Cancel is pressed
			// The executor keeps the async tasks in the list, so none runs before Cancel; after
			// reset they run on the thread pool, and the cancelled wait must then start nothing.
			ShadowPausedAsyncTask.overrideExecutor(held::add);
			follow(); // the waiting room answers OK
			((ProgressDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowPausedAsyncTask.reset();
			held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
			app.idle(1500);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			// Finishing the menu and following what is left lets the next menu in the loop start
			// on its own.
			app.current.finish();
			app.followAll(0);
		}
	}

	@Test
	public void stoppingTheMatchLeavesTheRoom() throws Exception {
		AppDriver.applySettings("game.login.gp=true,game.aws=false");
		app.launch();
		app.start(MenuActivityGP2.class, new Intent());
		app.click("OK");
		app.click("Quick game");
		play();
		// Pausing and stopping the last started controller makes the match activity finish.
		app.started.get(app.started.size() - 1).pause().stop();
		assertTrue(app.current.isFinishing());
		// An END broadcast after leaving the room does not come back as the rival's.
		RealTimeCtrl.getInstance().broadcastGame(GameRealTime.RealTimeMessage.END);
		app.idle(300);
		assertFalse(((GameRealTime) Game.getInstance()).isHasRemoteFinished()); // no rival got it back
	}
}
