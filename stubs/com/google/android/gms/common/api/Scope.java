// Stand-in for Google Play services' Scope: an OAuth scope handed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {

	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
