// Stand-in for Google Play Games' Invitations: the inbox intent and the registered invitation listener,
// which the host can hand an incoming invitation (deliver).
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class Invitations {

	private OnInvitationReceivedListener listener;

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
	}

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		this.listener = listener;
	}

	// Another player invites the signed-in one: the registered listener hears of it.
	public void deliver(final Invitation invitation) {
		final OnInvitationReceivedListener to = listener;
		new Handler(Looper.getMainLooper()).post(() -> to.onInvitationReceived(invitation));
	}
}
