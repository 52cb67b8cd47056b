/*
 * Hosts the app's five main sections in a FragmentTabHost whose tab fragments live in this
 * fragment's child fragment manager, each tab with a custom icon-and-title indicator. A
 * DataLoadScheduler polls "notifications/count" and shows the count as a badge on the
 * notifications tab; its pause, resume and destroy follow this fragment's lifecycle. Opening the
 * notifications tab while the badge shows hides it and sends a PUT that changes NEW notifications
 * to SUMMARY_VIEW. The selected tab is kept across pause and saved state, and back presses are
 * passed on to the tab shown.
 */
package com.torvilin.android.app.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.NotificationStatus;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.view.FragmentTabHost;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
	
	public static final String TAB_MATCHES_TAG = "Matches";
	public static final String TAB_MY_FEED_TAG = "MyFeed";
	public static final String TAB_FANTASY_TAG = "Fantasy";
	public static final String TAB_NOTIFICATIONS_TAG = "Notifications";
	public static final String TAB_SETTINGS_TAG = "Settings";
	public static boolean showAdds=false;
	public static String smallImageUrl;
	public static String largeImageUrl;
	public static final String AD_TYPE_SMALL="small";
	public static final String AD_TYPE_LARGE="large";

	private FragmentTabHost mTabHost;
	/**
	 * Tab shown when the view is built without saved state; onPause and setSelectedTab update it,
	 * and 0 is the matches tab.
	 */
	private int selectedTab = 0;
    /**
     * Holds the latest polled response so a newly built view can show the badge without waiting
     * for the next poll.
     */
    private JSONObject countData;
    private DataLoadScheduler notificationsScheduler;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			notificationsScheduler = new DataLoadScheduler(getActivity(), RequestMethod.GET, APIVersion.VERSION_1, "notifications/count", 30, true){
				@Override
				public void processPollingData(JSONObject data) {
					// The response is stored before posting, and the update is run on the UI
					// thread because Android views may only be changed there.
					countData = data;
					MainFragment.this.getActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							updateCount(countData);
						}
					});
				}
			};

		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
		}
	}
	
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		try {
			View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_main_fragment);
		
			this.mTabHost = (FragmentTabHost) view.findViewById(R.id.mainTabHost);
			// Passing the child fragment manager nests the tab fragments inside this fragment.
			this.mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.maintabcontent);
	
			// All five indicators use the main_tab layout, which also has the counter view used by
			// the notifications badge.
			final View tab1 = inflater.inflate(R.layout.main_tab, container, false);
			((ImageView)tab1.findViewById(R.id.icon)).setImageResource(R.drawable.matches_tab_selecter);
			((TextView)tab1.findViewById(R.id.title)).setText(R.string.matches_tab_text);
	
			final View tab2 = inflater.inflate(R.layout.main_tab, container, false);
			((ImageView)tab2.findViewById(R.id.icon)).setImageResource(R.drawable.my_feed_tab_selecter);
			((TextView)tab2.findViewById(R.id.title)).setText(R.string.my_feed_tab_text);
	
			final View tab3 = inflater.inflate(R.layout.main_tab, container, false);
			((ImageView)tab3.findViewById(R.id.icon)).setImageResource(R.drawable.friends_tab_selecter);
			((TextView)tab3.findViewById(R.id.title)).setText(R.string.fantasy_tab_text);
			
			final View tab4 = inflater.inflate(R.layout.main_tab, container, false);
			((ImageView)tab4.findViewById(R.id.icon)).setImageResource(R.drawable.settings_tab_selecter);
			((TextView)tab4.findViewById(R.id.title)).setText(R.string.settings_tab_text);
			
			final View tab5 = inflater.inflate(R.layout.main_tab, container, false);
			((ImageView)tab5.findViewById(R.id.icon)).setImageResource(R.drawable.notifications_tab_selecter);
			((TextView)tab5.findViewById(R.id.title)).setText(R.string.notifications_tab_text);
			
    		// The order of adding fixes the tab indexes: Matches 0, MyFeed 1, Fantasy 2, Settings
    		// 3, Notifications 4, and updateCount relies on index 4. The weights set next add up
    		// to 1.0 (0.19+0.19+0.2+0.19+0.23), which gives the notifications tab the widest
    		// share.
    		this.mTabHost.addTab(mTabHost.newTabSpec(MainFragment.TAB_MATCHES_TAG).setIndicator(tab1), MatchesFragment.class, null);
    		this.mTabHost.addTab(mTabHost.newTabSpec(MainFragment.TAB_MY_FEED_TAG).setIndicator(tab2), HomeFeedFragment.class, null);
    		this.mTabHost.addTab(mTabHost.newTabSpec(MainFragment.TAB_FANTASY_TAG).setIndicator(tab3), FantasyFragment.class, null);
    		this.mTabHost.addTab(mTabHost.newTabSpec(MainFragment.TAB_SETTINGS_TAG).setIndicator(tab4), SettingsFragment.class, null);
    		this.mTabHost.addTab(mTabHost.newTabSpec(MainFragment.TAB_NOTIFICATIONS_TAG).setIndicator(tab5), NotificationsFragment.class, null);	
	
			((LinearLayout.LayoutParams)tab1.getLayoutParams()).weight = 0.19f;
			((LinearLayout.LayoutParams)tab2.getLayoutParams()).weight = 0.19f;
			((LinearLayout.LayoutParams)tab3.getLayoutParams()).weight = 0.2f;
			((LinearLayout.LayoutParams)tab4.getLayoutParams()).weight = 0.19f;
			((LinearLayout.LayoutParams)tab5.getLayoutParams()).weight = 0.23f;
			
			this.mTabHost.getTabWidget().setStripEnabled(false);
			this.mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// The PUT is sent only when switching to notifications while the badge is
					// visible. The badge is hidden at once, without waiting for the response,
					// which is ignored.
					if(TAB_NOTIFICATIONS_TAG.equals(tabId)) {
						final TextView counter = (TextView)tab5.findViewById(R.id.counter);
						if(counter.getVisibility() == View.VISIBLE) {
							counter.setVisibility(View.GONE);

							// mark new notifications as seen in the summary
							new AsyncDataLoader(getActivity(), false, false, RequestMethod.PUT, APIVersion.VERSION_1) {
								@Override
								protected void onLoadComplete(JSONObject data) {
								}
							}.execute("notifications/status?fromStatusId=" + NotificationStatus.NEW.getValue() + "&toStatusId=" + NotificationStatus.SUMMARY_VIEW.getValue());
						}
					}
				}
			});
			
			// setDividerPadding only exists from Ice Cream Sandwich on, so older versions skip it.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				this.mTabHost.getTabWidget().setDividerPadding(0);
			
			// A saved tab index takes priority over selectedTab, and a bundle without the key
			// falls back to tab 0.
			if (savedInstanceState != null) {
				mTabHost.setCurrentTab(savedInstanceState.getInt("selectedTab", 0));
            }
			else
				mTabHost.setCurrentTab(this.selectedTab);
        

			// Reapplies the last polled count to the new views; while countData is still null,
			// nothing changes.
			updateCount(countData);
			
			return view;
		}
		catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		notificationsScheduler.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remembers the tab so a later view built without saved state comes back to it; this needs
		// onCreateView to have set mTabHost.
		this.selectedTab = this.mTabHost.getCurrentTab();
		notificationsScheduler.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling resumes only when a token exists, but onPause always pauses it.
		if(Application.getScToken()!=null) {
			notificationsScheduler.onResume();
		}
	}
	
	private void updateCount(JSONObject data) {
		// Nothing happens unless logged in. A count of 3 shows "3", while 0 or less hides the
		// badge, and the count is stored on the local user in both cases. Each key is parsed on
		// its own, so a bad "count" does not block "onlineFriendsCount".
		if(data != null && Application.isLogin()) {
			if(data.has("count")) {
				try {
					Integer count = data.getInt("count");
					// tab index 4 is the notifications tab
					TextView counter = (TextView)this.mTabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.counter);
					if(count != null && count > 0) {
						counter.setText(count.toString());
						counter.setVisibility(View.VISIBLE);
					}
					else {
						counter.setVisibility(View.GONE);
					}
					Application.getLocalUser().setNewNotificationCount(count);
				}
				catch (JSONException e) {
				}
			}
			if(data.has("onlineFriendsCount")) {
				try {
					Integer count = data.getInt("onlineFriendsCount");
					Application.getLocalUser().setOnlineFriendsCount(count);
				}
				catch (JSONException e) {
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The null check covers state saved before the tab host was created.
		if(outState != null && this.mTabHost != null)
			outState.putInt("selectedTab", this.mTabHost.getCurrentTab());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void updateAnalyticsData() {

	}
	
	/**
	 * Only changes which tab the next view build opens, when there is no saved state; a tab
	 * already on screen is not switched.
	 */
	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}
	
	@Override
	public boolean onBackPressed() {
		boolean shouldExit = true;
		// The tab fragment shown decides whether to exit; with no fragment the answer is true, and
		// a child that returns false keeps the app open.
		BaseFragment fragment = (BaseFragment)this.getChildFragmentManager().findFragmentById(R.id.maintabcontent);
		if(fragment != null)
			shouldExit = fragment.onBackPressed();
		
		return shouldExit;
	}
	
	public MatchesFragment getMatchesFragment() {
		// Returns the tab fragment shown only when it is a MatchesFragment, so any other tab gives
		// null.
		BaseFragment fragment = (BaseFragment)this.getChildFragmentManager().findFragmentById(R.id.maintabcontent);
		if(fragment != null && fragment instanceof MatchesFragment)
			fragment = (MatchesFragment)fragment;
		else
			fragment = null;
		
		return (MatchesFragment)fragment;
	}
}
