// Stand-in for the Facebook SDK 3 SessionState: the states the stand-in Session goes through.
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this != CLOSED;
	}
}
