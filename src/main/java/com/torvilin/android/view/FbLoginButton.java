/*
 * Wraps the SDK login button so that a finished login signs the user into the app's backend and
 * opens the teams screen. init must be called first: it styles the button, requests email and
 * friends permissions, and installs the real click handler. That handler registers a callback on
 * MainActivity, which later supplies the Session. The callback passes the Session to
 * successCallback and then to onSessionStateChange, which calls LoginFragment.login and, on a
 * non-null reply, sends an analytics event and shows a TeamsFragment.
 */
package com.torvilin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.TeamsFragment;
import com.torvilin.android.interfaces.Callback;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FbLoginButton extends LoginButton {
	/**
	 * Set by init. When true, the teams screen replaces the current content without a back stack
	 * entry; otherwise it slides up from the bottom and is added to the back stack.
	 */
	private boolean fromDialog;
	private Callback successCallback;
	private OnClickListener clickListener;

	public FbLoginButton(Context context) {
		super(context);
	}

	public FbLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FbLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSuccessCallback(Callback callback) {
		successCallback = callback;
	}

	public void init() {
		init(false);
	}
	public void init(boolean fromDialog) {
		this.fromDialog = fromDialog;
		setBackgroundResource(R.drawable.facebook_login_button);
		// Clears the SDK's default icon so only the custom background shows.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		setReadPermissions("email", "user_friends");
		// If the app has no logged-in user, any open SDK session is closed and its token cleared
		// before a new login begins.
		if (!Application.isLogin()) {
			Session session = Session.getActiveSession();
			if (session != null && !session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		}
		super.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((MainActivity)getContext()).setSuccessCallback(new Callback() {
					
					@Override
					public void call(Object... objects) {
						// The first argument supplied by MainActivity is taken to be the Session.
						Session session = (Session)objects[0];
						if (successCallback != null) {
							successCallback.call(objects);
						}
						onSessionStateChange(session);
					}
				});
				if (clickListener != null) {
					clickListener.onClick(view);
				}
			}
		});
	}
	/**
	 * Stores the listener instead of replacing the internal handler, which calls it after
	 * registering the success callback.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	public void onSessionStateChange(Session session) {
		final MainActivity activity = (MainActivity) getContext();
		LoginFragment.login(activity, session.getAccessToken(), new Callback() {

			@Override
			public void call(Object... objects) {
				JSONObject jsonObject = (JSONObject) objects[0];
				if (jsonObject != null) {
					try {
						String category = "OLD_USER_LOGIN";
						if (jsonObject.has("new_user") && jsonObject.getBoolean("new_user")) {
							category = "NEW_USER_LOGIN";
						}
						EasyTracker easyTracker = EasyTracker.getInstance(activity);
						easyTracker.send(MapBuilder.createEvent("USER_ENVOLMENT", category, null, null).build());
					} catch (JSONException e) {
					}
					TeamsFragment teamsFragment = new TeamsFragment();
					teamsFragment.setFromLogin(true);
					if (fromDialog) {
						activity.getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
								.replace(R.id.mainFramContent, teamsFragment).commitAllowingStateLoss();
					} else { 
						activity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, 0, R.anim.slide_out_to_bottom)
						.replace(R.id.mainFramContent, teamsFragment).addToBackStack(null).commitAllowingStateLoss();
					}
				}
			}
		});
	}
	

}
