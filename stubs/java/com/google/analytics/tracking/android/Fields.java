// Stand-in for the Google Analytics v3 Fields: the field name the code sets.
package com.google.analytics.tracking.android;

public final class Fields {
	public static final String SCREEN_NAME = "&cd";

	private Fields() {
	}
}
