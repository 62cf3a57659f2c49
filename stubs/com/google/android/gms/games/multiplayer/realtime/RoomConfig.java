// Stand-in for Google Play Games' RoomConfig: the listeners and match settings a room is created or joined with.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public class RoomConfig {

	final RoomUpdateListener roomUpdateListener;
	final RoomStatusUpdateListener roomStatusUpdateListener;
	final RealTimeMessageReceivedListener messageReceivedListener;

	private RoomConfig(Builder builder) {
		roomUpdateListener = builder.roomUpdateListener;
		roomStatusUpdateListener = builder.roomStatusUpdateListener;
		messageReceivedListener = builder.messageReceivedListener;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	// The stand-in room always pairs the local player with one other participant, so the
	// variant, invitees, auto-match criteria and invitation choose nothing.
	public static class Builder {

		private final RoomUpdateListener roomUpdateListener;
		private RoomStatusUpdateListener roomStatusUpdateListener;
		private RealTimeMessageReceivedListener messageReceivedListener;

		/**
		 * Accepts a null listener, which the library's builder refuses; the room's reports would
		 * then throw on the main looper.
		 */
		private Builder(RoomUpdateListener listener) {
			roomUpdateListener = listener;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			roomStatusUpdateListener = listener;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			messageReceivedListener = listener;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			return this;
		}

		public Builder setVariant(int variant) {
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
