// Stand-in for the game's score server: a small HTTP server on localhost (JDK com.sun.net.httpserver)
// keeping nicknames, scores and real-time levels in memory, answering es.av.quizPlatform.ctrl.ServerDroidSecureCtrl.
// Every call is a POST of a JSON object {game, uid, nickName or alias, score}; the answer is
// {result, scores: [{userId, alias, countryUid, position, score, date}], level}.
package es.fenvomex.games.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.fenvomex.games.remote.QuizGameError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request body is read whole, parsed as JSON and passed to the synchronized answer method,
 * which checks the game and rejects a negative score before dispatching on the path. /nickname
 * registers a nickname unique per game regardless of case. /score appends a row only when the
 * uid's registered nickname matches the one sent, while a zero score only reads the ranking.
 * /realtime adds points to one running total per uid and reports level 1 plus one per 100 points.
 * Malformed JSON or a missing game or uid still gets HTTP 200 with the unknown-error result.
 */
public class ScoreServer {

	private static final List<String> GAMES = Arrays.asList("player19");
	private static final int TOP = 10;
	private static final int POINTS_PER_LEVEL = 100;

	private final HttpServer http;
	// game -> uid -> nickname
	private final Map<String, Map<String, String>> nickNames = new HashMap<>();
	// game -> one row per score sent
	private final Map<String, List<Row>> scores = new HashMap<>();
	// game -> uid -> real-time points won
	private final Map<String, Map<String, Row>> realTime = new HashMap<>();

	private static class Row {
		String uid;
		String alias;
		int points;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

		Row(String uid, String alias, int points) {
			this.uid = uid;
			this.alias = alias;
			this.points = points;
		}

		JSONObject toJson(int position) throws JSONException {
			// The uid starts with the SIM country iso and "-"
			int dash = uid.indexOf('-');
			return new JSONObject().put("userId", uid).put("alias", alias).put("countryUid", dash > 0 ? uid.substring(0, dash) : null)
					.put("position", position).put("score", points).put("date", date);
		}
	}

	private ScoreServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ScoreServer start(int port) throws IOException {
		return new ScoreServer(port);
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer = answer(exchange.getRequestURI().getPath(), request).toString();
		} catch (JSONException e) {
			answer = "{\"result\":" + QuizGameError.ERR_UNKNOW + "}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
		String game = request.getString("game");
		String uid = request.getString("uid");
		int points = request.optInt("score");
		if (!GAMES.contains(game)) {
			return result(QuizGameError.ERR_GAME_NOT_AVAILABLE);
		}
		if (points < 0) {
			return result(QuizGameError.ERR_REGISTER_SCORE);
		}
		Map<String, String> names = nickNames.computeIfAbsent(game, g -> new HashMap<>());
		if (path.equals("/nickname")) {
			String nickName = request.getString("nickName");
			for (Map.Entry<String, String> entry : names.entrySet()) {
				if (!entry.getKey().equals(uid) && entry.getValue().equalsIgnoreCase(nickName)) {
					return result(QuizGameError.ERR_NICKNAME_ALREADY_PRESENT);
				}
			}
			names.put(uid, nickName);
			return result(0);
		} else if (path.equals("/score")) {
			List<Row> rows = scores.computeIfAbsent(game, g -> new ArrayList<>());
			if (points > 0) {
				if (!names.containsKey(uid)) {
					return result(QuizGameError.ERR_USER_NOT_FOUND);
				}
				if (!names.get(uid).equals(request.optString("nickName"))) {
					return result(QuizGameError.ERR_AUTH_FAIL);
				}
				rows.add(new Row(uid, names.get(uid), points));
			}
			return ranking(rows, uid);
		} else if (path.equals("/realtime")) {
			Map<String, Row> totals = realTime.computeIfAbsent(game, g -> new LinkedHashMap<>());
			Row row = totals.get(uid);
			if (points > 0) {
				if (row == null) {
					row = new Row(uid, null, 0);
					totals.put(uid, row);
				}
				row.alias = request.optString("alias", names.getOrDefault(uid, uid));
				row.points += points;
				row.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			}
			return ranking(new ArrayList<>(totals.values()), uid).put("level", 1 + (row == null ? 0 : row.points / POINTS_PER_LEVEL));
		}
		return result(QuizGameError.ERR_UNKNOW);
	}

	/** The best rows, position 1 first, followed by the player's best row (which RecordActivity hides when already shown). */
	private JSONObject ranking(List<Row> rows, String uid) throws JSONException {
		List<Row> ranked = new ArrayList<>(rows);
		ranked.sort((a, b) -> b.points - a.points);
		JSONArray list = new JSONArray();
		int own = -1;
		for (int i = 0; i < ranked.size(); i++) {
			if (i < TOP) {
				list.put(ranked.get(i).toJson(i + 1));
			}
			if (own == -1 && ranked.get(i).uid.equals(uid)) {
				own = i;
			}
		}
		if (own != -1) {
			list.put(ranked.get(own).toJson(own + 1));
		}
		return result(0).put("scores", list);
	}

	private JSONObject result(int code) throws JSONException {
		return new JSONObject().put("result", code);
	}
}
