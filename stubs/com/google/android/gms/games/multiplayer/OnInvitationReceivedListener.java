// Stand-in for Google Play Games' OnInvitationReceivedListener: told of invitations arriving and being withdrawn.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {

	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
