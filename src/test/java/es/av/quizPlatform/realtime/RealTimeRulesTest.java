/*
 * Checks the real-time rules without the menus: fragment joining in RealTimeCtrl, JSON round trips
 * in RealTimeJsonParser, scoring in GameRealTime, the 38-question draw from a small pool,
 * disconnect detection and the choice of master. Private fields and methods of the menus and
 * controllers are reached by reflection. newGame resets RealTimeCtrl and starts an invited game,
 * so each test begins from fresh shared state.
 */
package es.av.quizPlatform.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.MenuActivityGP;
import es.av.quizPlatform.activity.MenuActivityGP2;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;
import es.av.quizPlatform.util.realtime.RealTimeCtrl;
import es.av.quizPlatform.util.realtime.RealTimeJsonParser;
import es.av.quizPlatform.util.realtime.StatsPlayerRealTime;

@RunWith(RobolectricTestRunner.class)
public class RealTimeRulesTest {

	/**
	 * The packet holds five big-endian ints (a leading 1, uid, pos, size, total), then the data,
	 * so the header is 20 bytes; it arrives from participant "p_2".
	 */
	private static void receive(int uid, int pos, int size, int total, byte[] data) {
		ByteBuffer packet = ByteBuffer.allocate(20 + data.length).putInt(1).putInt(uid).putInt(pos).putInt(size).putInt(total).put(data);
		RealTimeCtrl.getInstance().onRealTimeMessageReceived(new RealTimeMessage("p_2", packet.array()));
	}

	private static GameRealTime newGame() throws Exception {
		RealTimeCtrl.reset();
		Game.newRealTimeGameAsInvited();
		return (GameRealTime) Game.getInstance();
	}

	@Test
	public void fragmentsAreJoinedInAnyOrderAndBadHeadersRefused() throws Exception {
		GameRealTime game = newGame();
		StatsPlayerRealTime[] stats = new StatsPlayerRealTime[38];
		for (int i = 0; i < stats.length; i++)
			stats[i] = new StatsPlayerRealTime();
		// Question 0 right at once and question 1 right after one fail give 5 + 3 = 8.
		stats[0].addSucess();
		stats[1].addFail();
		stats[1].addSucess();
		byte[] data = new RealTimeJsonParser().persist(stats, GameRealTime.RealTimeMessage.SCORE);
		// For n = 100, t = 33, the pieces cover [66, 100), [0, 33) and [33, 66), and the last of
		// them is sent second to last.
		int n = data.length, t = n / 3;
		receive(7, 2 * t, n - 2 * t, n, Arrays.copyOfRange(data, 2 * t, n));
		receive(7, 0, t, n, Arrays.copyOf(data, t));
		receive(7, 0, 4, n + 5, "xxxx".getBytes()); // another total for the same message
		receive(7, t, t + 1, n, Arrays.copyOfRange(data, t, 2 * t)); // says more than it carries
		receive(7, n - 2, 4, n, "xxxx".getBytes()); // ends past the message
		// The middle piece is still missing, so nothing is applied; getLifes reads back the
		// rival's total here, as in the winner test.
		assertEquals(0, game.getLifes());
		// The valid middle piece completes the message, and the 8 arrives.
		receive(7, t, t, n, Arrays.copyOfRange(data, t, 2 * t));
		assertEquals(8, game.getLifes());
	}

	@Test
	public void everyQuestionTypeAndTheScoresCrossTheWire() throws Exception {
		// Launching the app loads the questions the test picks by id.
		new AppDriver(null).launch();
		QuestionsCtrl questions = QuestionsCtrl.getInstance();
		Question[] sent = { questions.getQuestionById(13), questions.getQuestionById(16), questions.getQuestionById(19),
				questions.getQuestionById(22), questions.getQuestionById(25) };
		// The three option questions get their options from the ctrl and the others get fixed
		// images, so the message carries them whole.
		for (int i = 0; i < 3; i++)
			AleatoryImageInFolderCtrl.getInstance().fill((AleatoryImageInFolderQuestion) sent[i]);
		((ProgressiveImageWriteSolutionQuestion) sent[3]).setImage("pl_mira");
		((ProgressiveImageHangmanQuestion) sent[4]).setImage("pl_teo");
		RealTimeJsonParser parser = new RealTimeJsonParser();
		byte[] init = parser.persist(sent);
		Object[] got = parser.unPersist(init);
		assertEquals(GameRealTime.RealTimeMessage.INIT, got[0]);
		Question[] back = (Question[]) got[1];
		// same classes, ids, levels, options and images
		assertEquals(new String(init, "UTF-8"), new String(parser.persist(back), "UTF-8"));
		for (int i = 0; i < 3; i++) {
			AleatoryImageInFolderQuestion q = (AleatoryImageInFolderQuestion) back[i];
			assertEquals(((AleatoryImageInFolderQuestion) sent[i]).getImg(), q.getImg());
			assertEquals(((AleatoryImageInFolderQuestion) sent[i]).getQuestion(), q.getQuestion());
		}
		assertEquals("Write the name of this player", ((ProgressiveImageWriteSolutionQuestion) back[3]).getQuestion());
		assertEquals("Guess the name letter by letter", ((ProgressiveImageHangmanQuestion) back[4]).getQuestion());

		// A fresh game's own stats, with question 3 right after one fail, make the END round trip.
		StatsPlayerRealTime[] stats = newGame().getMyScoreList();
		stats[3].addFail();
		stats[3].addSucess();
		byte[] end = parser.persist(stats, GameRealTime.RealTimeMessage.END);
		got = parser.unPersist(end);
		assertEquals(GameRealTime.RealTimeMessage.END, got[0]);
		assertEquals(new String(end, "UTF-8"), new String(parser.persist((StatsPlayerRealTime[]) got[1], GameRealTime.RealTimeMessage.END), "UTF-8"));
	}

	@Test
	public void theWinnerDoublesUnlessTheRivalDisconnected() throws Exception {
		GameRealTime game = newGame();
		// Scoring: right at once gives 5, after one fail 3, after two fails 1.
		game.getMyScoreList()[0].addSucess(); // 5
		game.getMyScoreList()[1].addFail();
		game.getMyScoreList()[1].addSucess(); // 3
		StatsPlayerRealTime[] rival = new StatsPlayerRealTime[38];
		for (int i = 0; i < rival.length; i++)
			rival[i] = new StatsPlayerRealTime();
		rival[0].addFail();
		rival[0].addFail();
		rival[0].addSucess(); // 1
		game.setRemoteScore(rival);
		// Winning 8 to 1 doubles the final score to 16; with the rival disconnected it stays 8,
		// and a rival at 11 beats 8, so it also stays 8.
		assertEquals(8, game.getScore());
		assertEquals(1, game.getLifes());
		assertEquals(16, game.getFinalScore());
		game.setHasRemoteDisconnected(true);
		assertEquals(8, game.getFinalScore());
		game.setHasRemoteDisconnected(false);
		rival[1].addSucess();
		rival[2].addSucess(); // 11
		assertEquals(8, game.getFinalScore());
	}

	/** Fewer than 38 distinct questions: some come twice, and the draw still ends */
	@Test
	public void aSmallPoolStillFillsTheRealTimeGame() throws Exception {
		new AppDriver(null).launch();
		// Swaps the private questionList for one hangman question per level and puts it back in
		// finally, even if an assertion fails.
		Field list = QuestionsCtrl.class.getDeclaredField("questionList");
		list.setAccessible(true);
		Object all = list.get(QuestionsCtrl.getInstance());
		ArrayList<Question> few = new ArrayList<Question>();
		for (int level = 0; level < LevelsCtrl.getInstance().getNumberOfLevels(); level++) {
			ProgressiveImageHangmanQuestion q = new ProgressiveImageHangmanQuestion(25);
			q.setLevel(level);
			q.setPrefix("pl_teo");
			few.add(q);
		}
		list.set(QuestionsCtrl.getInstance(), few);
		try {
			Game.newGame(Game.GameType.REALTIME);
			GameRealTime game = (GameRealTime) Game.getInstance();
			for (Question q : game.getCommonQuestions())
				assertEquals("pl_teo", ((ProgressiveImageHangmanQuestion) q).getImage());
			// the level shown is the question's own
			assertEquals(game.newQuestion().getLevel(), game.getCurrentLevel().getId());
		} finally {
			list.set(QuestionsCtrl.getInstance(), all);
		}
	}

	/** A rival who left stays in the room's list with another status, and counts as gone */
	@Test
	public void aRivalWhoLeftTheRoomIsSeenAsDisconnected() throws Exception {
		// The player "aa" is joined, and the rival "b" has status 4.
		ArrayList<Participant> left = new ArrayList<Participant>(Arrays.asList(new Participant("aa", new Player("g_1", "Player"), Participant.STATUS_JOINED),
				new Participant("b", new Player("g_2", "Rival"), 4)));
		// Both menus have the same field names and an updateRoom(Room), which is called here with
		// a null room.
		for (Object menu : new Object[] { Robolectric.buildActivity(MenuActivityGP2.class).get(), new MenuActivityGP.SocialFragment() }) {
			GameRealTime game = newGame();
			for (String name : new String[] { "mParticipants", "mMyId" }) {
				Field field = menu.getClass().getDeclaredField(name);
				field.setAccessible(true);
				field.set(menu, name.equals("mMyId") ? "aa" : left);
			}
			Method update = menu.getClass().getDeclaredMethod("updateRoom", Room.class);
			update.setAccessible(true);
			update.invoke(menu, (Room) null);
			assertTrue(game.isHasRemoteDisconnected());
			assertFalse(game.isHaveIDisconnected());
		}
	}

	/**
	 * Sets mMyId on the menu and returns what its private amIMasterPlayer reports.
	 */
	private static boolean master(MenuActivityGP2 menu, String me) throws Exception {
		Field id = MenuActivityGP2.class.getDeclaredField("mMyId");
		id.setAccessible(true);
		id.set(menu, me);
		Method m = MenuActivityGP2.class.getDeclaredMethod("amIMasterPlayer");
		m.setAccessible(true);
		return (Boolean) m.invoke(menu);
	}

	@Test
	public void theMasterIsTheParticipantWithTheLowestIdHash() throws Exception {
		MenuActivityGP2 menu = Robolectric.buildActivity(MenuActivityGP2.class).get();
		Field participants = MenuActivityGP2.class.getDeclaredField("mParticipants");
		participants.setAccessible(true);
		participants.set(menu, new ArrayList<Participant>(Arrays.asList(new Participant("aa", new Player("g_1", "Player"), Participant.STATUS_JOINED),
				new Participant("b", new Player("g_2", "Rival"), Participant.STATUS_JOINED))));
		assertTrue(master(menu, "b")); // "b" hashes lower than "aa"
		assertFalse(master(menu, "aa"));
	}
}
