// Stand-in for Google Play Games' RealTimeMultiplayer: rooms pairing the local player ("p_1") with one other
// participant ("p_2") who mirrors the player, sending back each reliable message it is sent.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;

public class RealTimeMultiplayer {

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	// Participant ids: the master is the lowest id hash, and "p_1" hashes lower than "p_2",
	// so the local player is the master who builds and sends the questions.
	private static final String LOCAL_ID = "p_1";
	private static final String OTHER_ID = "p_2";
	private static final Player OTHER = new Player("g_2", "Rival");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, Room> rooms = new HashMap<String, Room>();
	private int lastRoom = 0;
	private int lastToken = 0;

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		return new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM").putExtra("room_id", room.getRoomId());
	}

	public void create(GoogleApiClient client, RoomConfig config) {
		open(client, config, true);
	}

	public void join(GoogleApiClient client, RoomConfig config) {
		open(client, config, false);
	}

	/**
	 * Whatever the config asks, each room holds just the local player and the fixed rival, both
	 * already joined, and reports connected at once with no matching or waiting room.
	 */
	private synchronized void open(GoogleApiClient client, final RoomConfig config, final boolean created) {
		ArrayList<Participant> participants = new ArrayList<Participant>();
		participants.add(new Participant(LOCAL_ID, Games.Players.getCurrentPlayer(client), Participant.STATUS_JOINED));
		participants.add(new Participant(OTHER_ID, OTHER, Participant.STATUS_JOINED));
		final Room room = new Room("room_" + (++lastRoom), participants, config);
		rooms.put(room.getRoomId(), room);

		handler.post(() -> {
			if (created) {
				config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
			} else {
				config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
			}
		});
		if (config.roomStatusUpdateListener != null) {
			handler.post(() -> config.roomStatusUpdateListener.onConnectedToRoom(room));
		}
		handler.post(() -> config.roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room));
	}

	// Returns the message's token id, or -1 when the room or the recipient is unknown.
	public synchronized int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
			byte[] messageData, String roomId, final String recipientParticipantId) {
		Room room = rooms.get(roomId);
		if (room == null || !OTHER_ID.equals(recipientParticipantId)) {
			return -1;
		}
		final int tokenId = ++lastToken;
		final RealTimeMessageReceivedListener listener = room.config.messageReceivedListener;
		// The rival returns a copy of the data as its own message, so the sender hears back what
		// it sent, where the library would deliver it to the recipient.
		final RealTimeMessage echo = new RealTimeMessage(recipientParticipantId, messageData.clone());
		if (listener != null) {
			handler.post(() -> listener.onRealTimeMessageReceived(echo));
		}
		if (callback != null) {
			handler.post(() -> callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, tokenId, recipientParticipantId));
		}
		return tokenId;
	}

	public synchronized void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		rooms.remove(roomId);
		handler.post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
	}
}
