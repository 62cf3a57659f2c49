// Stand-in for Google Play Games' Players: the signed-in (local) player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

	private final Player currentPlayer = new Player("g_1", "Player");

	public String getCurrentPlayerId(GoogleApiClient client) {
		return currentPlayer.getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return currentPlayer;
	}
}
