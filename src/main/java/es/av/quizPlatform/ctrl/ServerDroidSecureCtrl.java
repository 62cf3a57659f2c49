/*
 * The three public calls share call(), which posts {game, uid, name, score} to a path under the
 * configured base URL and parses the whole reply as one JSON object. check() turns a non-zero or
 * missing "result" into a thrown error, and toScoreList() reads the "scores" array.
 * registerNickName skips check() and returns the server's code instead, so only network and JSON
 * failures throw there.
 */
package es.av.quizPlatform.ctrl;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.av.quizPlatform.util.Configuration;
import es.fenvomex.games.remote.QuizGameError;
import es.fenvomex.games.remote.RealTimeScore;
import es.fenvomex.games.remote.Score;
import es.fenvomex.games.remote.ScoreList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the score server (HTTP with JSON at "game.url.scoreServer"). Called off the UI thread.
 * Failures are thrown as QuizGameError, whose message is the text of error_nickname_code_<code>.
 */
public class ServerDroidSecureCtrl {

	/**
	 * Milliseconds, applied separately to connecting and to reading, so a call can wait up to
	 * about 20 seconds in all.
	 */
	private static final int TIMEOUT = 10000;

	private static ServerDroidSecureCtrl instance;

	public static ServerDroidSecureCtrl getInstance() {
		if (instance == null) {
			instance = new ServerDroidSecureCtrl();
		}
		return instance;
	}

	/**
	 * Returns 0 when the nickname is registered, otherwise a QuizGameError code.
	 */
	public Integer registerNickName(String gameName, String uid, String nickName) {
		// A reply without "result" gives ERR_UNKNOW rather than 0, so it never reads as
		// registered.
		return call("/nickname", gameName, uid, "nickName", nickName, 0).optInt("result", QuizGameError.ERR_UNKNOW);
	}

	/**
	 * Sends the score when it is above 0 and returns the best rows followed by the player's best one.
	 */
	public ScoreList getScorePosition(String gameName, String uid, String nickName, int score) {
		// check() runs first, so a refused score throws instead of yielding an empty list.
		return toScoreList(check(call("/score", gameName, uid, "nickName", nickName, score)));
	}

	public RealTimeScore getRealTimeScore(String gameName, String uid, String alias, int score) {
		JSONObject answer = check(call("/realtime", gameName, uid, "alias", alias, score));
		// A reply with no "level" gives level 1.
		return new RealTimeScore(toScoreList(answer), answer.optInt("level", 1));
	}

	private JSONObject call(String path, String gameName, String uid, String nameKey, String name, int score) {
		Log.i(Configuration.TAG, "Score server " + path + " game " + gameName + " uid " + uid + " score " + score);
		HttpURLConnection con = null;
		try {
			// nameKey differs by call: "nickName" for /nickname and /score, "alias" for /realtime.
			JSONObject request = new JSONObject().put("game", gameName).put("uid", uid).put(nameKey, name).put("score", score);
			String url = Configuration.getInstance().getPropertyValue("game.url.scoreServer", "http://localhost:18087");
			con = (HttpURLConnection) new URL(url + path).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// setDoOutput(true) makes HttpURLConnection send the request as a POST.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			OutputStream out = con.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws an IOException here for an error status, so a 4xx or 5xx
			// reply is reported as ERR_SERVER_NOT_AVAILABLE.
			InputStream in = con.getInputStream();
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			return answer;
		} catch (IOException e) {
			throw error(QuizGameError.ERR_SERVER_NOT_AVAILABLE, e);
		} catch (JSONException e) {
			throw error(QuizGameError.ERR_UNKNOW, e);
		} finally {
			// Runs on success and on failure, so every path releases the connection.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private JSONObject check(JSONObject answer) {
		// A missing "result" counts as failure with ERR_UNKNOW; the error carries no cause.
		int result = answer.optInt("result", QuizGameError.ERR_UNKNOW);
		if (result != 0) {
			throw error(result, null);
		}
		return answer;
	}

	/**
	 * No "scores" array gives an empty list; a missing userId or alias becomes "", a missing
	 * position or score 0, and a missing countryUid or date null.
	 */
	private ScoreList toScoreList(JSONObject answer) {
		ScoreList scoreList = new ScoreList();
		JSONArray rows = answer.optJSONArray("scores");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			scoreList.add(new Score(row.optString("userId"), row.optString("alias"), row.optString("countryUid", null),
					row.optInt("position"), row.optInt("score"), row.optString("date", null)));
		}
		return scoreList;
	}

	/**
	 * Returns rather than throws so callers write "throw error(...)". Code 3, for example, looks
	 * up the string resource error_nickname_code_3; if the lookup or the activity fails, the
	 * message stays "Score server error 3".
	 */
	private QuizGameError error(int code, Throwable t) {
		Log.i(Configuration.TAG, "Score server error " + code, t);
		String text = "Score server error " + code;
		try {
			Activity activity = Configuration.getInstance().getActivityReferenceGame();
			text = activity.getString(activity.getResources().getIdentifier("error_nickname_code_" + code, "string", activity.getPackageName()));
		} catch (Exception e) {
		}
		return new QuizGameError(code, text, t);
	}
}
