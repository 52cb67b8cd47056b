// Stand-in for the Facebook SDK 3 Session: a sign-in made on this device, with no network. The
// access token is made once per install (a random UUID kept in SharedPreferences), so the same
// device always signs in as the same person; the signed-in mark is kept until
// closeAndClearTokenInformation. State changes go to the callbacks registered by UiLifecycleHelper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String PREFERENCES = "facebook_session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_SIGNED_IN = "signed_in";

	private static Session activeSession;
	private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private final Context context;
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.OPENED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private Session(Context context, List<String> permissions) {
		this.context = context.getApplicationContext();
		if (permissions != null) {
			this.permissions.addAll(permissions);
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Signs this device in at once (there is no login screen) and makes the new session active.
	 */
	public static Session openActiveSession(Context context, List<String> permissions) {
		preferences(context).edit().putBoolean(KEY_SIGNED_IN, true).commit();
		return open(new Session(context, permissions));
	}

	/**
	 * Opens the active session again when this device is still signed in, else returns null.
	 */
	public static Session openActiveSessionFromCache(Context context) {
		if (!preferences(context).getBoolean(KEY_SIGNED_IN, false)) {
			return null;
		}
		return open(new Session(context, null));
	}

	static void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	static void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private static Session open(Session session) {
		activeSession = session;
		session.setState(SessionState.OPENED);
		return session;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		SharedPreferences preferences = preferences(context);
		String token = preferences.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Grants every permission asked for and reports the session as updated.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		preferences(context).edit().remove(KEY_SIGNED_IN).commit();
		permissions.clear();
		setState(SessionState.CLOSED);
	}
}
