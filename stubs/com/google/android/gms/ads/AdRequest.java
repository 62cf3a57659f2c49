// Stand-in for Google Mobile Ads' AdRequest and its Builder: the test devices and network extras of a request.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {

	/**
	 * Google Mobile Ads defines this as a hex device hash, not this plain word.
	 */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private final List<String> testDevices;
	private final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Builder builder) {
		testDevices = builder.testDevices;
		networkExtras = builder.networkExtras;
	}

	@Override
	public String toString() {
		return "testDevices=" + testDevices + " extras=" + networkExtras;
	}

	public static class Builder {

		private final List<String> testDevices = new ArrayList<String>();
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
