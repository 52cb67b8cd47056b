/*
 * Lists the operations callers need from the host activity: recreating it, starting login, pushing
 * a fragment with back navigation, and starting activities for a result with an optional result
 * listener.
 */
package com.torvilin.android.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

public interface CustomActivity
{
	public void recreate();
	
	public void startLoginActivity();
	
	public void startBackNavigationFragment(Bundle bundle);
	
	public void startActivityForResult(Intent intent, int code);
	
	public void startActivityForResult(Intent intent, int code, PreferenceManager.OnActivityResultListener listner);
	
	public void setOnActivityResultListener(PreferenceManager.OnActivityResultListener listner);
}
