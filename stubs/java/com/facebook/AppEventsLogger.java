// Stand-in for the Facebook SDK 3 AppEventsLogger: logs nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
	}
}
