package com.torvilin.android.exception;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Describes a crash for analytics as "Exception (@Class:method:line) {thread}". The message is
 * left out, since it may carry request URLs or user data.
 */
public class AnalyticsExceptionParser implements ExceptionParser
{
	@Override
	public String getDescription(String threadName, Throwable t)
	{
		StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
		StackTraceElement[] trace = t.getStackTrace();
		if (trace.length > 0) {
			description.append(" (@").append(trace[0].getClassName()).append(':').append(trace[0].getMethodName())
					.append(':').append(trace[0].getLineNumber()).append(')');
		}
		description.append(" {").append(threadName).append('}');
		return description.toString();
	}
}
