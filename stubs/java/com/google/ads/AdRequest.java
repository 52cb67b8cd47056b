// Stand-in for the old AdMob SDK AdRequest: only the test-device constant the code reads.
package com.google.ads;

public final class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private AdRequest() {
	}
}
