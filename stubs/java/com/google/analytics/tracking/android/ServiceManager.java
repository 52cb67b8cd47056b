// Stand-in for the Google Analytics v3 ServiceManager: the type ExceptionReporter takes.
package com.google.analytics.tracking.android;

public interface ServiceManager {
}
