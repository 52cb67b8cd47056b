/*
 * Receives the placement index of each ad that finishes loading.
 */
package com.torvilin.android.fb.ads;

public interface OnAdLoadListner
{
	void adLoaded(int index);
}
