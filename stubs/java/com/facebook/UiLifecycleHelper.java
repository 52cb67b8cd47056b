// Stand-in for the Facebook SDK 3 UiLifecycleHelper: restores a signed-in session on create and
// hands the activity's StatusCallback every state change of the stand-in Session until destroy.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.openActiveSessionFromCache(activity);
		}
		Session.addCallback(callback);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		Session.removeCallback(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * No login screen or native dialog is ever started, so there is no result to route.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
