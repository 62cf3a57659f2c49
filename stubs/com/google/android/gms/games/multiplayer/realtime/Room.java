// Stand-in for Google Play Games' Room: a real-time room's id, its participants and the listeners it reports to.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {

	private final String roomId;
	private final ArrayList<Participant> participants;
	/**
	 * Holds the RoomConfig this room was built from, which the Play Games Room does not expose
	 * publicly.
	 */
	final RoomConfig config;

	Room(String roomId, ArrayList<Participant> participants, RoomConfig config) {
		this.roomId = roomId;
		this.participants = participants;
		this.config = config;
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(participants);
	}

	public String getParticipantId(String playerId) {
		for (Participant participant : participants) {
			if (participant.getPlayer().getPlayerId().equals(playerId)) {
				return participant.getParticipantId();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "Room{" + roomId + " " + participants + "}";
	}
}
