// Stand-in for the Facebook SDK 3 FacebookRequestError: only the error code is kept.
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;

	public FacebookRequestError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
