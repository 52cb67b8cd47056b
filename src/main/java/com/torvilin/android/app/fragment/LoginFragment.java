/*
 * Provides the login screen and the static login call. The screen wires a login button and a skip
 * button, and a back press there records that login was skipped and logs out any logged-in user.
 * login sends a token plus device identifiers to "user/login". On a response, it copies the auth
 * token and any present profile fields onto the local user, saves that user, writes the isAdmin
 * preference, resets the login state and deletes the stored "user_push_enabled" value. The
 * callback runs afterwards with the raw response, even when it is null.
 */
package com.torvilin.android.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.dao.UserDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.UserRole;
import com.torvilin.android.interfaces.Callback;
import com.torvilin.android.model.User;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.FbLoginButton;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=null;
		try {
			v = inflater.inflate(R.layout.activity_login, container, false);
			FbLoginButton fbLoginButton = (FbLoginButton)v.findViewById(R.id.loginButton);
			fbLoginButton.init(true);		
			v.findViewById(R.id.skipButton).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Skip reuses the activity's back handling instead of closing this fragment
					// directly.
					getActivity().onBackPressed();					
				}
			});
			TextView loginHeader=(TextView)v.findViewById(R.id.login_heading);
			loginHeader.setTypeface(Application.OpenSans_Regular_tf);
		}
			
		catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
			v = null;
		}		
		return v;
	}

	public static void login(final FragmentActivity activity, final String facebookToken, final Callback callback) {
		final User user = Application.getLocalUser();
		// A null argument falls back to the token already stored on the local user; this resolved
		// token is both sent and saved back on success.
		final String finalFbTokem=facebookToken==null?user.getFacebookToken():facebookToken;
		// Each addArgument call adds one more query parameter to the path, and the push token type
		// is always sent as "2".
		String url = Util.addArgument("user/login", "facebookToken", finalFbTokem);
		url = Util.addArgument(url, "guid", Application.getGuid());
		url = Util.addArgument(url, "pushToken", Application.getPushToken());
		url = Util.addArgument(url, "pushTokenType", "2");
		
		new AsyncDataLoader(activity, true, false, APIVersion.VERSION_2, false) {
			
			@SuppressLint("NewApi")
			@Override
			protected void onLoadComplete(JSONObject data) {
				try {
					if (data != null) {
						// "sc_auth_token" is required: if it is absent, getString throws
						// JSONException, every later update and the save are skipped, and the
						// callback still runs.
						user.setScAuthToken(data.getString("sc_auth_token"));
						user.setFacebookToken(finalFbTokem);
						if(data.has("profile_picture_base_path") && data.has("profile_picture_name")) {
							// The picture path joins the base path, a "s100x100/" segment and the
							// file name, so base "p/" and name "a.jpg" give "p/s100x100/a.jpg".
							user.setProfilePic(data.getString("profile_picture_base_path") + "s100x100/" + data.getString("profile_picture_name"));
						}
						
						// Optional fields overwrite the local user only when the response contains
						// them, so values missing from the response keep their earlier values.
						if (data.has("friends_count"))
							user.setUserTorvilinFriendCount(data.getInt("friends_count"));
						if(data.has("user_name"))
							user.setName(data.getString("user_name"));
						if (data.has("user_role_id"))
							user.setUserRoleId(data.getInt("user_role_id"));
						
						UserDao dao = new UserDao(activity);
						dao.saveUser(user);
						
						final Context context = activity.getApplicationContext();
						SharedPreferences preferences = context.getSharedPreferences(activity.getResources().getString(R.string.preferences_file), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// The flag is true only when the role id equals ADMIN_ROLE's value, and
						// commit writes it synchronously before the code goes on.
						editor.putBoolean("isAdmin", user.getUserRoleId() == UserRole.ADMIN_ROLE.getValue() ? true: false);
						editor.commit();
						
						// resetLogin runs on the same DAO before it is closed below, so the close
						// must stay after this call.
						dao.resetLogin();
						
						KeyValueDao keyValueDao=new KeyValueDao(activity);
						keyValueDao.deleteValue("user_push_enabled");
						keyValueDao.close();
						
						dao.close();
					} 
				}						
					catch (JSONException e) {
						
					} 
				// The callback gets data as received, including null or a response whose parsing
				// stopped early, so callers must cope with both.
				if(callback!=null)
				callback.call(data);
				
			}
		}.execute(url);
	}

	

	@Override
	public boolean onBackPressed() {
		// Every back press on this screen stores "login_skiped" as "true", and it always returns
		// true so the caller goes ahead with leaving.
		KeyValueDao keyValueDao=new KeyValueDao(this.getActivity());
		keyValueDao.updateValue("login_skiped", "true");
		keyValueDao.close();
		if(Application.isLogin())
		{
			UserDao userDao=new UserDao(this.getActivity());
			userDao.logoutUser();
			userDao.close();
		}
		return true;
	}
	
	
}
