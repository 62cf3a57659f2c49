// Stand-in for Google Play services' GoogleApiClient: connect() succeeds and reports onConnected on the main looper,
// or, while a test has set failure, reports onConnectionFailed with it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final ArrayList<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * The API is ignored, and build() never checks that one was added, unlike Google Play
		 * services, whose builder requires at least one addApi call.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		/**
		 * The scope is ignored here, where the library's builder records it for sign-in.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(new ArrayList<ConnectionCallbacks>(callbacks),
					new ArrayList<OnConnectionFailedListener>(failedListeners));
		}
	}

	// Set by a test: connecting then fails with this result, as a failed sign-in does.
	public static ConnectionResult failure = null;

	private final ArrayList<ConnectionCallbacks> callbacks;
	private final ArrayList<OnConnectionFailedListener> failedListeners;
	private ConnectionResult result;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting = false;
	private boolean connected = false;

	private final Runnable connection = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			for (ConnectionCallbacks listener : callbacks) {
				listener.onConnected(null);
			}
		}
	};

	private final Runnable connectionFailed = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			for (OnConnectionFailedListener listener : failedListeners) {
				listener.onConnectionFailed(result);
			}
		}
	};

	private GoogleApiClient(ArrayList<ConnectionCallbacks> callbacks, ArrayList<OnConnectionFailedListener> failedListeners) {
		this.callbacks = callbacks;
		this.failedListeners = failedListeners;
	}

	public void connect() {
		if (!connecting && !connected) {
			connecting = true;
			result = failure;
			handler.post(result == null ? connection : connectionFailed);
		}
	}

	public void disconnect() {
		handler.removeCallbacks(connection);
		handler.removeCallbacks(connectionFailed);
		connecting = false;
		connected = false;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}
}
