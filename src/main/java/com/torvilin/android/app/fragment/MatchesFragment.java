/*
 * Hosts the match listing as four tabs (Live, Upcoming, Finished, Hot), each a child fragment in a
 * FragmentTabHost, plus a right-hand drawer that switches between all teams and the user's own
 * teams. A DataLoadScheduler polls the live-matches endpoint. When the live list version in a
 * response differs from the stored one, it clears the shared MatchListingDao and asks the main
 * activity to reload everything. Otherwise it writes live and recently finished matches into that
 * DAO and refreshes the Live tab. Polling starts in onCreate when the DAO already holds matches,
 * and otherwise in the first resetViews call. The pause, resume and destroy callbacks are
 * forwarded to the scheduler.
 */
package com.torvilin.android.app.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.torvilin.android.adapter.DrawerListAdapter;
import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.ratethisapp.RateThisApp;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.view.FragmentTabHost;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchesFragment extends BaseFragment {

    /**
     * The code finds the tab fragments with findFragmentByTag using these same strings, so each
     * tag must match the one passed to addTab.
     */
    private static final String TAB_LIVE_TAG = "Live";
    private static final String TAB_FINISHED_TAG = "Finished";
    private static final String TAB_UPCOMING_TAG = "Upcoming";
    private static final String TAB_HOT_TAG = "Hot";

    /**
     * Used both as the key in the polled JSON response and as the key of the stored version in
     * KeyValueDao.
     */
    public static final String LIVE_MATCH_LIST_VERSION_KEY = "liveMatchListVersion";

    public static Boolean showDetailAds = false;

    private FragmentTabHost mTabHost;

    private DrawerListAdapter filterListAdapter;

    /**
     * Set by drawer clicks. The tab listener reads it to choose the filter button's look on
     * non-Live tabs, and isFilterActive exposes it.
     */
    private boolean filterActive = false;

    /**
     * Drawer row chosen last: 0 is All Teams, 1 is My Teams. Tapping the row that is already
     * chosen reloads nothing.
     */
    private int drawerLastPosition = 0;

    private DataLoadScheduler matchesScheduler;

    /**
     * True while onCreate found no cached matches, until the first resetViews call, which then
     * picks the starting tab once and starts polling.
     */
    private boolean postProcess = true;

    /**
     * Starts as Live and becomes Upcoming when there are no live matches. Every tab change updates
     * it, so a recreated view reopens the last tab.
     */
    private String selectedTab = TAB_LIVE_TAG;

    private KeyValueDao keyValueDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            MatchListingDao dao = getMainActivity().getMatchListingDao();
            keyValueDao = new KeyValueDao(getActivity());
            // Starts empty; onResume fills in the real labels with the team count.
            String[] items = {};

            filterListAdapter = new DrawerListAdapter(getActivity(), items,
                    Integer.valueOf(drawerLastPosition));

            // Polls a GET on the version 2 API for live matches, with recently finished matches
            // included.
            matchesScheduler = new DataLoadScheduler(getActivity(),
                    RequestMethod.GET, APIVersion.VERSION_2, "matches/status/" + MatchStatus.LIVE.getValue() + "?includeRecentFinishedMatches=true", 20, 20, false) {

                @Override
                public void processPollingData(JSONObject data) {
                    try {
                        // Hides the loading indicator on every response, including a null one.
                        setShowLoading(false);
                        if (data != null) {

                            // getString throws when the key is absent; the catch below then drops
                            // the whole response without any message.
                            String newLiveMatchListVersion = data.getString(LIVE_MATCH_LIST_VERSION_KEY);
                            String oldLiveMatchListVersion = keyValueDao.getValue(LIVE_MATCH_LIST_VERSION_KEY);

                            // For example, if the stored version is "5" and the response says "6",
                            // all matches are deleted and a full reload starts, and the lists
                            // below are not read.
                            if (!newLiveMatchListVersion.equals(oldLiveMatchListVersion)) {
                                // New match list detected. Remove all earlier and then load
                                // match list and sidebar links.
                                dao.deleteAll();
                                // The reload is posted to the UI thread because it drives views.
                                MatchesFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getMainActivity().loadMatches(true);
                                    }
                                });
                            } else {
                                // With an unchanged version, the live list is written into the
                                // DAO, and the recently finished list too when the response
                                // includes it.
                                JSONArray liveMatchArray = data.getJSONArray("matchList");
                                dao.update(liveMatchArray, MatchStatus.LIVE);
                                if (data.has("recentFinishedMatchList")) {
                                    JSONArray recentCompletedMatchArray = data.getJSONArray("recentFinishedMatchList");
                                    dao.update(recentCompletedMatchArray, MatchStatus.RECENT_COMPLETED);
                                }
                                // Only the Live tab is refreshed from polling. The other tabs
                                // change only through resetViews.
                                final LiveMatchesFragment liveMatchesFragment = (LiveMatchesFragment) getChildFragmentManager()
                                        .findFragmentByTag(TAB_LIVE_TAG);
                                if (liveMatchesFragment != null) {
                                    MatchesFragment.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            liveMatchesFragment.resetView();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };

            // When matches are already cached, the starting tab is chosen and polling starts here,
            // so resetViews will not do it again. With an empty DAO, both wait for the first
            // resetViews.
            if (dao.getCount() != 0) {
                postProcess = false;
                if (dao.getLiveCount() == 0) {
                    selectedTab = TAB_UPCOMING_TAG;
                }
                matchesScheduler.start();
                RateThisApp.showRateDialogIfNeeded(getActivity());
            }
        } catch (Exception e) {
            Application.showAlertDialog(
                    getActivity().getResources().getString(R.string.error_generic_msg),
                    null, getActivity());
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = super.onCreateView(inflater, container, savedInstanceState,
                    R.layout.activity_matches);
            mTabHost = (FragmentTabHost) view.findViewById(R.id.matchesTabHost);
            // setup must run before any addTab call so the tab host knows its fragment manager and
            // content container.
            mTabHost.setup(getActivity(), getChildFragmentManager(),
                    R.id.matchestabcontent);
            View liveMatchTab = inflater.inflate(
                    R.layout.top_live_tab, container, false);
            View upcomingMatchTab = inflater.inflate(
                    R.layout.top_upcoming_tab, container, false);
            View finishedMatchTab = inflater.inflate(
                    R.layout.top_finished_tab, container, false);
            View hotMatchTab = inflater.inflate(
                    R.layout.top_hot_tab, container, false);
            final RelativeLayout matchesTabRightSection = (RelativeLayout) view
                    .findViewById(R.id.matchesTabRightSection);

            // The order of the tabs fixes their indexes: Live is 0, which the filter button and
            // onResume check with getCurrentTab.
            mTabHost.addTab(mTabHost.newTabSpec(TAB_LIVE_TAG).setIndicator(
                    liveMatchTab), LiveMatchesFragment.class, null);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_UPCOMING_TAG).setIndicator(
                    upcomingMatchTab), UpcomingMatchesFragment.class, null);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_FINISHED_TAG).setIndicator(
                    finishedMatchTab), FinishedMatchesFragment.class, null);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_HOT_TAG).setIndicator(
                    hotMatchTab), HotMatchesFragment.class, null);

            // The weights add up to 1.0 (0.22 + 0.28 + 0.28 + 0.22), so the Upcoming and Finished
            // tabs get more width than Live and Hot.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) liveMatchTab
                    .getLayoutParams();
            params.weight = 0.22f;
            params = (LinearLayout.LayoutParams) upcomingMatchTab.getLayoutParams();
            params.weight = 0.28f;
            params = (LinearLayout.LayoutParams) finishedMatchTab.getLayoutParams();
            params.weight = 0.28f;
            params = (LinearLayout.LayoutParams) hotMatchTab.getLayoutParams();
            params.weight = 0.22f;

            mTabHost.getTabWidget().setStripEnabled(false);
            // setShowDividers exists only from Honeycomb on, which is the reason for the version
            // check and @TargetApi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mTabHost.getTabWidget().setShowDividers(
                        LinearLayout.SHOW_DIVIDER_NONE);
            }

            // Each tab layout carries separator images. Only those that the listener toggles are
            // looked up, so Hot contributes just its left one.
            final ImageView liveRightSeprator = (ImageView) liveMatchTab
                    .findViewById(R.id.topTabRightSeprator);
            final ImageView liveSeprator = (ImageView) liveMatchTab
                    .findViewById(R.id.topTabSeprator);

            final ImageView upcomingLeftSeprator = (ImageView) upcomingMatchTab
                    .findViewById(R.id.topTabLeftSeprator);
            final ImageView upcomingRightSeprator = (ImageView) upcomingMatchTab
                    .findViewById(R.id.topTabRightSeprator);
            final ImageView upcomingSeprator = (ImageView) upcomingMatchTab
                    .findViewById(R.id.topTabSeprator);

            final ImageView finishedLeftSeprator = (ImageView) finishedMatchTab
                    .findViewById(R.id.topTabLeftSeprator);
            final ImageView finishedRightSeprator = (ImageView) finishedMatchTab
                    .findViewById(R.id.topTabRightSeprator);
            final ImageView finishedSeprator = (ImageView) finishedMatchTab
                    .findViewById(R.id.topTabSeprator);

            final ImageView hotLeftSeprator = (ImageView) hotMatchTab
                    .findViewById(R.id.topTabLeftSeprator);

            final Button filterToggleButton = (Button) matchesTabRightSection
                    .findViewById(R.id.filterToggleButton);

            // Records the chosen tab and sets all nine separator images in each branch, so the
            // result depends only on the new tab and not on the old one.
            TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    selectedTab = tabId;

                    if (TAB_LIVE_TAG.equals(tabId)) {
                        liveRightSeprator.setVisibility(View.GONE);
                        upcomingLeftSeprator.setVisibility(View.VISIBLE);
                        upcomingRightSeprator.setVisibility(View.GONE);
                        finishedLeftSeprator.setVisibility(View.GONE);
                        finishedRightSeprator.setVisibility(View.GONE);
                        hotLeftSeprator.setVisibility(View.GONE);
                        liveSeprator.setVisibility(View.GONE);
                        upcomingSeprator.setVisibility(View.VISIBLE);
                        finishedSeprator.setVisibility(View.VISIBLE);
                    } else if (TAB_UPCOMING_TAG.equals(tabId)) {
                        liveRightSeprator.setVisibility(View.VISIBLE);
                        upcomingLeftSeprator.setVisibility(View.GONE);
                        upcomingRightSeprator.setVisibility(View.GONE);
                        finishedLeftSeprator.setVisibility(View.VISIBLE);
                        finishedRightSeprator.setVisibility(View.GONE);
                        hotLeftSeprator.setVisibility(View.GONE);
                        liveSeprator.setVisibility(View.GONE);
                        upcomingSeprator.setVisibility(View.GONE);
                        finishedSeprator.setVisibility(View.VISIBLE);
                    } else if (TAB_FINISHED_TAG.equals(tabId)) {
                        liveRightSeprator.setVisibility(View.GONE);
                        upcomingLeftSeprator.setVisibility(View.GONE);
                        upcomingRightSeprator.setVisibility(View.VISIBLE);
                        finishedLeftSeprator.setVisibility(View.GONE);
                        finishedRightSeprator.setVisibility(View.GONE);
                        hotLeftSeprator.setVisibility(View.VISIBLE);
                        liveSeprator.setVisibility(View.VISIBLE);
                        upcomingSeprator.setVisibility(View.GONE);
                        finishedSeprator.setVisibility(View.GONE);
                    } else if (TAB_HOT_TAG.equals(tabId)) {
                        liveRightSeprator.setVisibility(View.GONE);
                        upcomingLeftSeprator.setVisibility(View.GONE);
                        upcomingRightSeprator.setVisibility(View.GONE);
                        finishedLeftSeprator.setVisibility(View.GONE);
                        finishedRightSeprator.setVisibility(View.VISIBLE);
                        hotLeftSeprator.setVisibility(View.GONE);
                        liveSeprator.setVisibility(View.VISIBLE);
                        upcomingSeprator.setVisibility(View.VISIBLE);
                        finishedSeprator.setVisibility(View.GONE);
                    }

                    // The Live tab always shows the disabled filter button, whatever filterActive
                    // holds, matching the click handler that opens no drawer on tab 0.
                    if (TAB_LIVE_TAG.equals(tabId)) {
                        filterToggleButton
                                .setBackgroundResource(R.drawable.top_tab_filter_disabled);
                        matchesTabRightSection
                                .setBackgroundResource(R.drawable.top_tab_bg);
                    } else {
                        if (filterActive) {
                            filterToggleButton
                                    .setBackgroundResource(R.drawable.top_tab_filter_active);
                            matchesTabRightSection
                                    .setBackgroundResource(R.drawable.top_tab_selected_bg);
                        } else {
                            filterToggleButton
                                    .setBackgroundResource(R.drawable.top_tab_filter);
                            matchesTabRightSection
                                    .setBackgroundResource(R.drawable.top_tab_bg);
                        }
                    }

                }
            };

            mTabHost.setOnTabChangedListener(tabChangeListener);

            // The listener is also called by hand, so the separators and filter button match the
            // restored tab even if the tab host fires no change for it.
            if (selectedTab != null) {
                mTabHost.setCurrentTabByTag(selectedTab);
                tabChangeListener.onTabChanged(selectedTab);
            }

            final DrawerLayout mDrawerLayout = (DrawerLayout) view
                    .findViewById(R.id.matchesDrawerLayout);
            final ListView mDrawerList = (ListView) view
                    .findViewById(R.id.matchesRightDrawer);

            filterToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter drawer opens only when a tab other than Live (index 0) is
                    // showing.
                    if (mTabHost.getCurrentTab() != 0) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }
                }
            });

            // Set the adapter for the list view
            mDrawerList.setAdapter(filterListAdapter);
            // Set the list's click listener

            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The drawer closes on every tap, even when the row is already chosen.
                    mDrawerLayout.closeDrawer(mDrawerList);

                    if (drawerLastPosition != position) {

                        drawerLastPosition = position;

                        if (position == 0) { // All Filter Click
                            filterToggleButton
                                    .setBackgroundResource(R.drawable.top_tab_filter);
                            matchesTabRightSection
                                    .setBackgroundResource(R.drawable.top_tab_bg);
                            filterActive = false;
                            // getChildAt indexes the visible rows. With the two rows, child 0 is
                            // All Teams and child 1 is My Teams, and the chosen row gets the
                            // selected background.
                            mDrawerList.getChildAt(1).setBackgroundResource(R.drawable.grid);
                            mDrawerList.getChildAt(0).setBackgroundResource(R.drawable.grid_selected);
                        } else { // My Filter Click
                            filterToggleButton
                                    .setBackgroundResource(R.drawable.top_tab_filter_active);
                            matchesTabRightSection
                                    .setBackgroundResource(R.drawable.top_tab_selected_bg);
                            filterActive = true;
                            mDrawerList.getChildAt(0).setBackgroundResource(R.drawable.grid);
                            mDrawerList.getChildAt(1).setBackgroundResource(R.drawable.grid_selected);
                        }
                        filterListAdapter.setSelectedItem(position);

                        // Reloads the matches through the main activity so the new filter takes
                        // effect.
                        getMainActivity().loadMatches(true);
                    }
                }
            });
        } catch (Exception e) {
            Application.showAlertDialog(
                    getActivity().getResources().getString(R.string.error_generic_msg),
                    null, getActivity());
            e.printStackTrace();
            // On any failure no view is returned, even if layout inflation had already succeeded.
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab host goes with the destroyed view; onCreateView sets a new one.
        mTabHost = null;
    }

    @Override
    protected void updateAnalyticsData() {
    }

    @Override
    public boolean onBackPressed() {
        boolean back = true;
        // Passes the back press to the child fragment in the tab content container and returns its
        // answer, or true when there is no child.
        BaseFragment backListner = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.matchestabcontent);
        if (backListner != null) {
            back = backListner.onBackPressed();
        }
        return back;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is paused.
        matchesScheduler.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The labels are rebuilt on each resume so the count follows team selections made
        // elsewhere; three selected teams give "My Teams (3)".
        String[] items = {"All Teams", "My Teams ("+ getMainActivity().getSelectedTeamIds().size()+")"};

        filterListAdapter.setData(items);
        filterListAdapter.notifyDataSetChanged();
        // The loading indicator is shown only when polling has already started and the Live tab is
        // showing.
        if (matchesScheduler.isStart() && mTabHost.getCurrentTab() == 0) {
            matchesScheduler.setShowLoading(true);
        }
        matchesScheduler.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scheduler first. Any exception while closing the key-value store is ignored.
        matchesScheduler.onDestroy();
        try{
            keyValueDao.close();
        }catch (Exception e){

        }

    }

    /**
     * Hides the global loading dialog and refreshes each tab fragment that exists. A tab not yet
     * created is not found and is skipped.
     */
    public void resetViews() {

        Application.hideLoadingDialog();

        LiveMatchesFragment liveMatchesFragment = (LiveMatchesFragment) getChildFragmentManager()
                .findFragmentByTag(TAB_LIVE_TAG);
        if (liveMatchesFragment != null) {
            // Only the Live tab is marked as loaded before its refresh.
            liveMatchesFragment.setDataLoaded(true);
            liveMatchesFragment.resetView();
        }

        UpcomingMatchesFragment upcomingMatchesFragment = (UpcomingMatchesFragment) getChildFragmentManager()
                .findFragmentByTag(TAB_UPCOMING_TAG);
        if (upcomingMatchesFragment != null) {
            upcomingMatchesFragment.resetView(true);
        }

        FinishedMatchesFragment finishedMatchesFragment = (FinishedMatchesFragment) getChildFragmentManager()
                .findFragmentByTag(TAB_FINISHED_TAG);
        if (finishedMatchesFragment != null) {
            finishedMatchesFragment.resetView(true);
        }

        HotMatchesFragment hotMatchesFragment = (HotMatchesFragment) getChildFragmentManager()
                .findFragmentByTag(TAB_HOT_TAG);
        if (hotMatchesFragment != null) {
            hotMatchesFragment.resetView();
        }

        // Runs only once, on the path where onCreate found no cached matches. If no live match is
        // stored it switches to Upcoming, and it then starts polling.
        if (postProcess) {
            postProcess = false;
            try {
                MatchListingDao matchListingDao = getMainActivity()
                        .getMatchListingDao();
                if (matchListingDao.getLiveCount() == 0) {
                    selectedTab = TAB_UPCOMING_TAG;
                    mTabHost.setCurrentTabByTag(selectedTab);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            matchesScheduler.start();
        }
    }

    /**
     * Boxed form of filterActive, for other classes to check whether the My Teams filter is on.
     */
    public Boolean isFilterActive() {
        return filterActive;
    }
}
