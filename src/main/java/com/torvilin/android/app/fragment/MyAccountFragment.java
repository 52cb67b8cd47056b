/*
 * Shows the account screen. In onCreate it builds a UserDao and, when custom ads are on, creates
 * and starts loading a header banner. onCreateView inflates the layout, looks up the views, moves
 * the banner into the layout and then calls login() or logout() based on Application.isLogin().
 * These two methods switch between the Facebook login button and the user-info panel. login()
 * fills the panel from the locally stored user and a count of selected teams read through
 * TeamsDao. login() and logout() use view fields assigned in onCreateView, so they must run only
 * after it.
 */
package com.torvilin.android.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.TeamsDao;
import com.torvilin.android.dao.UserDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.UserRole;
import com.torvilin.android.model.User;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.FbLoginButton;
import com.torvilin.android.view.ImageLoaderView;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.facebook.Session;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.List;

import org.json.JSONObject;

public class MyAccountFragment extends BaseDaoFragment {

	/**
	 * Created in onCreate and returned by getDao; the logout click handler uses it to clear the
	 * stored user once the server call completes.
	 */
	private UserDao dao;
	private FbLoginButton loginButton;
	private Button logoutButton;
	private LinearLayout loggedinUserInfoPanel;
	
	private ImageLoaderView loggedInUserPic;
	private TextView loggedInUserName;
	private TextView loggedInUserTorvilinFriendsCount;
	private TextView loggedInUserTorvilinTeamsCount;	
	private Button adminButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            dao = new UserDao(getActivity());
            
            // The banner is created once per fragment instance rather than per view, so
            // onCreateView has to reattach the same adView1 each time the view is rebuilt.
            if(getShowCustomAds()) {
    			adView1 = new PublisherAdView(getActivity());
    			adView1.setAdUnitId("/YOUR_NETWORK_CODE/telenor_cricket_android_my_account_header");     
    			adView1.setAdSizes(new AdSize(1, 36), new AdSize(34, 36), new AdSize(60, 36), new AdSize(80, 36),
    					new AdSize(100, 36));
    		
    			adView1.loadAd(new PublisherAdRequest.Builder()
    					.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR)
    					.build());        
    		}
        } catch (Exception e) {
            // Any setup failure shows the generic error dialog instead of propagating; this relies
            // on getActivity() being non-null at this point.
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity()); 
            e.printStackTrace();
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        try {
        	// Cast to RelativeLayout because the banner added below must receive
        	// RelativeLayout.LayoutParams for the right-alignment rule.
        	RelativeLayout layout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_my_account);
        	boolean loggedIn = Application.isLogin();
        		        
	        loginButton = (FbLoginButton) layout.findViewById(R.id.loginButton);	        
	        logoutButton = (Button) layout.findViewById(R.id.logoutButton);
	        loggedinUserInfoPanel = (LinearLayout) layout.findViewById(R.id.logged_in_user_info_panel);
	        
	        loggedInUserPic = (ImageLoaderView) layout.findViewById(R.id.my_account_user_pic);
	        loggedInUserName = (TextView) layout.findViewById(R.id.my_account_user_name);
	        loggedInUserTorvilinFriendsCount = (TextView) layout.findViewById(R.id.my_account_user_friends_count);
	        loggedInUserTorvilinTeamsCount = (TextView) layout.findViewById(R.id.my_account_user_teams_count);
	        
	        adminButton = (Button) layout.findViewById(R.id.adminButton);
	        
	        // A View can have only one parent, so a banner still attached to an earlier layout is
	        // removed first; otherwise addView would throw IllegalStateException. When it already
	        // sits in this layout, nothing is done.
	        if(adView1 != null && adView1.getParent() != layout) {
	        	ViewGroup viewParent = (ViewGroup) adView1.getParent();
	        	if(viewParent != null) {
	        		viewParent.removeView(adView1);
	        	}
	        	layout.addView(adView1);
	        	
	        	// After addView into a RelativeLayout the banner's params are
	        	// RelativeLayout.LayoutParams, so the cast holds; the banner is pinned to the
	        	// right edge with a 3dp margin.
	        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView1.getLayoutParams();        
	        	params.rightMargin = Util.dpToPixel(3);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        }
	        
	        // IMP - check if user is already logged in
	        if(loggedIn) {
	        	login();
	        } else {
	        	logout();
	        }	        

	        // Runs on every view creation, even when login() has just hidden the button.
	        loginButton.init();
	        
	        logoutButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Calls the API v2 logout endpoint with the device guid and pushTokenType=2.
					// The stored user is cleared and the screen switched only inside
					// onLoadComplete, so until that runs the panel keeps showing the logged-in
					// user.
					new AsyncDataLoader(getActivity(), true, false, APIVersion.VERSION_2) {
						@Override
						protected void onLoadComplete(JSONObject jObject) {
							dao.logoutUser();
							logout();
						}
					}.execute("user/logout?guid=" + Application.getGuid() + "&pushTokenType=2");
				}
	        });
	        
	        
	        adminButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
    		        // Opens AdminFragment through the host activity's back navigation, labelling
    		        // the back control with back_to_text followed by " My Account".
    		        bundle.putSerializable("fragment",  AdminFragment.class);
    		        bundle.putString("backToText", getString(R.string.back_to_text) + " My Account");		        
    		        getCustomActivity().startBackNavigationFragment(bundle);
				}
	        });
        
        return layout;
        
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity()); 	
            e.printStackTrace();
            try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        }
		return null;    
            
    }
	    
	
	/**
	 * Closes any open Facebook session and clears its tokens, then shows the login button. The
	 * panel is hidden with INVISIBLE, so it still takes up its layout space. Admin button
	 * visibility here comes from the "isAdmin" flag in the app preferences file, which defaults to
	 * false; when the flag is set, the button stays visible even while logged out.
	 */
	public void logout() {		
		
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {            
        	session.closeAndClearTokenInformation();
        }		
		
		loginButton.setVisibility(View.VISIBLE);
		loggedinUserInfoPanel.setVisibility(View.INVISIBLE);
		
		Context context = getActivity();
		SharedPreferences sharedPreferences = context.getSharedPreferences(getResources().getString(R.string.preferences_file), Context.MODE_PRIVATE);
		boolean isAdmin = sharedPreferences.getBoolean("isAdmin", false);
		
		if(!isAdmin) {
			adminButton.setVisibility(View.GONE);
		} else {
			adminButton.setVisibility(View.VISIBLE);
		}

	}

	
	/**
	 * Expects Application.getLocalUser() to return a user, since it is dereferenced without a
	 * check. A null or empty picture, name or friend count leaves that view unchanged, for example
	 * the picture keeps whatever the layout shows.
	 */
	public void login() {
		
		loginButton.setVisibility(View.GONE);
		loggedinUserInfoPanel.setVisibility(View.VISIBLE);
		
		User user = Application.getLocalUser();
		
		if(!Util.isNullOrEmpty(user.getProfilePic())) {
			loggedInUserPic.displayImage(user.getProfilePic(), R.drawable.person_place_holder);
		}
		
		if(!Util.isNullOrEmpty(user.getName())) {
			loggedInUserName.setText(user.getName());
		}
		
		if(user.getUserTorvilinFriendCount() != null) {
			loggedInUserTorvilinFriendsCount.setText(String.valueOf(user.getUserTorvilinFriendCount()));
		}
				
		/***
		 * READ TO SHOW USER SELECTED TEAMS COUNT
		 */
		Integer selectedTeamsCount = getSelectedTeamsCount();
		if(selectedTeamsCount != null) {
			loggedInUserTorvilinTeamsCount.setText(String.valueOf(selectedTeamsCount));
		}else {
			loggedInUserTorvilinTeamsCount.setText(String.valueOf(0));
		}
		
		
		/***
		 * READ TO DECIDE ABOUT ADMIN BUTTON DISPLAY
		 */
		if(user.getUserRoleId() != 0 && user.getUserRoleId() == UserRole.ADMIN_ROLE.getValue() ){
			adminButton.setVisibility(View.VISIBLE);
		}else{
			adminButton.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * Opens a TeamsDao for this single query and closes it before returning. It expects a non-null
	 * id list, and the count is the list size, so three selected ids give 3.
	 */
	private Integer getSelectedTeamsCount() {
		Integer selectedTeamsCount = null;
		TeamsDao teamsDao = new TeamsDao(getActivity());
		List<String> selectedTeamIds = teamsDao.getSelectedTeamIds();
		teamsDao.close();
		selectedTeamsCount = selectedTeamIds.size();
		return selectedTeamsCount;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public BaseDao getDao() {
		return this.dao;
	}

	
}
