/*
 * Reports the outcome of a Facebook share: an error, completion or cancel.
 */
package com.torvilin.android.interfaces;

public interface FBShareCallback
{
	public void onError(Exception e);
	
	public void onComplete();
	
	public void onCancel();
}
