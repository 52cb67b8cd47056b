// Stand-in for the Google Analytics v3 ExceptionReporter: logs the parser's description of each
// uncaught exception (no network) and hands the exception on to the handler it wraps.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler originalHandler;
	private ExceptionParser exceptionParser;

	public ExceptionReporter(Tracker tracker, ServiceManager serviceManager,
			Thread.UncaughtExceptionHandler originalHandler, Context context) {
		this.originalHandler = originalHandler;
	}

	public void setExceptionParser(ExceptionParser exceptionParser) {
		this.exceptionParser = exceptionParser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String description = exceptionParser != null ? exceptionParser.getDescription(thread.getName(), throwable)
				: throwable.toString();
		Log.e("ExceptionReporter", description);
		if (originalHandler != null) {
			originalHandler.uncaughtException(thread, throwable);
		}
	}
}
