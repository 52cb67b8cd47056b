// Stand-in for the Facebook Audience Network AdError: only the message is kept.
package com.facebook.ads;

public class AdError {
	private final String errorMessage;

	public AdError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
