// Stand-in for Google Play Games' Participant: a player's place in a room (participant id, player, status).
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {

	public static final int STATUS_JOINED = 2;

	private final String participantId;
	private final Player player;
	private final int status;

	public Participant(String participantId, Player player, int status) {
		this.participantId = participantId;
		this.player = player;
		this.status = status;
	}

	public String getParticipantId() {
		return participantId;
	}

	public Player getPlayer() {
		return player;
	}

	public String getDisplayName() {
		return player.getDisplayName();
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return participantId + "(" + player.getDisplayName() + ")";
	}
}
