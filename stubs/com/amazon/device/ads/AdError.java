// Stand-in for Amazon Mobile Ads' AdError: an error code and message.
package com.amazon.device.ads;

public class AdError {

	static final AdError NO_FILL = new AdError("NO_FILL", "No ad available");

	private final String code;
	private final String message;

	public AdError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
