// Stand-in for the Facebook SDK 3 FacebookServiceException: a service error with its request error.
package com.facebook;

public class FacebookServiceException extends FacebookException {
	private static final long serialVersionUID = 1L;

	private final FacebookRequestError requestError;

	public FacebookServiceException(FacebookRequestError requestError, String message) {
		super(message);
		this.requestError = requestError;
	}

	public FacebookRequestError getRequestError() {
		return requestError;
	}
}
