// Stand-in for the Google Analytics v3 GAServiceManager: a singleton with nothing to dispatch.
package com.google.analytics.tracking.android;

public class GAServiceManager implements ServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return instance;
	}
}
