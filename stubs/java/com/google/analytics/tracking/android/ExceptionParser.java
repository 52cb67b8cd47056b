// Stand-in for the Google Analytics v3 ExceptionParser: describes an uncaught exception.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}
