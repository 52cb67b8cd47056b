// Stand-in for the Facebook SDK 3 Settings: nothing to set up without the real SDK.
package com.facebook;

public final class Settings {
	private Settings() {
	}

	public static void setPlatformCompatibilityEnabled(boolean platformCompatibilityEnabled) {
	}
}
