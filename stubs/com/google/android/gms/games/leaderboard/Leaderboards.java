// Stand-in for Google Play Games' Leaderboards: the local player's best score per leaderboard, kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;

public class Leaderboards {

	public interface LoadPlayerScoreResult extends Result {
		LeaderboardScore getScore();
	}

	// Public so that tests can clear it.
	public static final HashMap<String, Long> scores = new HashMap<String, Long>();

	// An all-time leaderboard keeps the best score submitted. Only a connected client can submit.
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		Long best = scores.get(leaderboardId);
		if (best == null || score > best) {
			scores.put(leaderboardId, score);
		}
	}

	// The local player is the only one on the board, so a stored score ranks first.
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int timeSpan, int collection) {
		Long best = scores.get(leaderboardId);
		final LeaderboardScore score = best == null ? null : new LeaderboardScore(best, 1);
		final Status status = new Status(GamesStatusCodes.STATUS_OK);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public LeaderboardScore getScore() {
				return score;
			}
		});
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
	}
}
