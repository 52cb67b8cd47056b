/*
 * Generic callback that takes any number of untyped results.
 */
package com.torvilin.android.interfaces;

public interface Callback
{
	public void call(Object... obj);
}
