// Stand-in for Google Play Games' Invitations: the inbox intent and the registered invitation listener.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Invitations {

	private OnInvitationReceivedListener listener;

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
	}

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		this.listener = listener;
	}
}
