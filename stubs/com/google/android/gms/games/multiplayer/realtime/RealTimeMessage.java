// Stand-in for Google Play Games' RealTimeMessage: a message's data and the participant who sent it.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {

	private final String senderParticipantId;
	private final byte[] messageData;

	public RealTimeMessage(String senderParticipantId, byte[] messageData) {
		this.senderParticipantId = senderParticipantId;
		this.messageData = messageData;
	}

	public String getSenderParticipantId() {
		return senderParticipantId;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
