package com.talrimex.cricket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torvilin.android.interfaces.FBShareCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Use this class to do facebook authentication and fb sharing when fb button clicked by user.
 * 
 */
public class FacebookLoginActivity extends FragmentActivity {
	/**
	 * Created in onCreate. Every lifecycle forward below relies on onCreate having run first.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * fb share dialog
	 */
	private FacebookDialog.Callback dialogCallback;
	/**
	 * for success session callback
	 */
	private com.torvilin.android.interfaces.Callback successCallback;
	/**
	 * Publish permission is asked for at most once per activity instance. Later calls only run the
	 * callback.
	 */
	private boolean askPublishPermissions = true;
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	// Session state callback - notifies the success callback once the session is opened.
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Only opened states reach the success callback, while closed and error states are
			// ignored. requestPublishPermissions reuses successCallback, so whoever set it last
			// gets the session.
			if (state.isOpened()) {
				// callback success
				if (successCallback != null)
					successCallback.call(session);
			} 
		}
	};
	
	/**
	 * for getting success callback
	 * @param callback
	 */
	public void setSuccessCallback(com.torvilin.android.interfaces.Callback callback) {
		successCallback = callback;
	}

	/**
	 * sets up the fb lifecycle helper with the session callback
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing dialogCallback routes native share dialog results to the share callback. It is
		// null until the first native share.
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * called when open the fb share dialog with the fb share parameter.
	 * 
	 * @param params
	 *            - fb share dialog params.
	 */
	public void share(JSONObject params, final FBShareCallback shareCallback) {
		// for checking the device has fb installed or not
		if (FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// The native share dialog is used when it can be presented. Otherwise the web feed
			// dialog below is used.
			FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this);
			
			// setting up the parameters.
			builder.setLink(params.optString("link"));
			builder.setName(params.optString("title"));
			if (params.has("caption"))
				builder.setCaption(params.optString("caption"));
			if (params.has("description"))
				builder.setDescription(params.optString("description"));
			if (params.has("picture"))
				builder.setPicture(params.optString("picture"));
			
			// for getting the actions on the share dialog.
			dialogCallback = new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception exception, Bundle data) {
					shareCallback.onError(exception);
				}
				
				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
					// Only the "post" gesture counts as completion. Any other gesture, a cancel
					// included, calls nothing.
					if ("post".equals(gesture)) {
						// posted
						shareCallback.onComplete();
					}
				}
			};
			// opening the fb share dialog
			uiHelper.trackPendingDialogCall(builder.build().present());
		} else {
			// for showing fb share web dialog
			Bundle dialogParams = new Bundle();
			dialogParams.putString("name", params.optString("title"));

			dialogParams.putString("link", params.optString("link"));
			if (params.has("caption"))
				dialogParams.putString("caption", params.optString("caption"));
			if (params.has("description"))
				dialogParams.putString("description", params.optString("description"));
			if (params.has("picture"))
				dialogParams.putString("picture", params.optString("picture"));
			
			WebDialog.FeedDialogBuilder feedDialog;
			
			// for checking the active session
			Session activeSession = Session.getActiveSession();
			// Uses the open session when there is one. Otherwise it uses the app id from
			// resources, so sharing works without a login.
			if (activeSession != null && activeSession.isOpened()) {
				feedDialog = new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), dialogParams);
			} else {
				feedDialog = new WebDialog.FeedDialogBuilder(this, getResources().getString(R.string.app_id), dialogParams);
			}
			feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				
				@Override
				public void onComplete(Bundle values, FacebookException exception) {
					if(exception == null) {
						final String postId = values.getString("post_id");
						// A result without "post_id" is reported as a cancel.
						if (postId != null) {
							shareCallback.onComplete();
						} else {
							shareCallback.onCancel();
						}
					} else if (exception instanceof FacebookOperationCanceledException) {
						shareCallback.onCancel();
					} else {
						shareCallback.onError(exception);
					}
				}
			});
			// opening the web dialog
			WebDialog dialog = feedDialog.build();
			dialog.show();
		}
	}
	
	/**
	 * for checking the publish permissions
	 * @return
	 */
	public boolean checkPublishPermissions() {
		Session session = Session.getActiveSession();
		// Returns false when there is no active session.
		return (session != null ? session.getPermissions().contains("publish_actions") : false);
	}
	
	public void requestPublishPermissions(com.torvilin.android.interfaces.Callback callback) {
		if (askPublishPermissions) {
			// creating the new request - and opening up the publish permission from fb
			Session session = Session.getActiveSession();
			// With no active session nothing happens: the callback is not called and the flag
			// stays true, so a later call tries again.
			if (session != null) {
				successCallback = callback;
				// Request new permissions with Publish (write) permissions
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PUBLISH_PERMISSIONS));
				askPublishPermissions = false;
			}
		} else {
			// Later calls run the callback with no argument and do not check whether the
			// permission was granted.
			if(callback != null)
				callback.call();
		}
	}
}
