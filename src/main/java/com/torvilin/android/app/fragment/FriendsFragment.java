/*
 * A fragment that lists the signed-in user's friends from a local database cache, with a debounced
 * search box, a drawer that filters by friend status, and a bottom popup for sending app requests
 * through the Facebook SDK. The base listing fragment's hooks cooperate through one shared key,
 * the current search text plus the status value (0 when no filter is set): getApiUrl pages the
 * server by it, processData stores the fetched rows under it, and loadData reads them back.
 * Ticking a row stores is_checked in the database, and the invite button turns the checked rows
 * into an app request dialog. If that dialog returns a request id, a server call marks those
 * friends invited, both remotely and in the cache. When fromLogin is set, the popup starts as an
 * invite prompt with a skip button, and the fragment closes itself once the user invites or skips.
 */
package com.torvilin.android.app.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilin.android.adapter.DrawerListAdapter;
import com.torvilin.android.adapter.FriendsAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.FriendsDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.FriendStatus;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.FbLoginButton;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends BaseListingFragment {

    /**
     * The cache behind the list. The checked state of each friend lives here rather than in the
     * row views, so it survives scrolling and view recycling.
     */
    private FriendsDao dao;
    private TextView noFriendsTextview;

    /**
     * The current search text, which is part of the cache key. It is compared on every keystroke
     * and cleared again in onStop.
     */
    private String searchText = "";
    /**
     * The active drawer filter. Null means all friends; otherwise it is one of the two statuses
     * that can be picked in the drawer. Its value is passed to the DAO and the URL, with 0
     * standing in for null.
     */
    private FriendStatus status;
    /**
     * Set through setFromLogin before the view is built. It switches the popup to the post-login
     * invite prompt and makes inviting or skipping close the fragment.
     */
    private boolean fromLogin = false;
    private ProgressBar searchThrobber;
    private LinearLayout inviteContainer;
    private RelativeLayout onlineFriendsContainer;
    private RelativeLayout popupContainer;

    /**
     * Runs the delayed search. It holds the fragment only weakly, so a queued message does not
     * keep a destroyed fragment reachable.
     */
    static class SearchHandler extends Handler {

        private final WeakReference<FriendsFragment> mFragment;

        public SearchHandler(FriendsFragment friendsFragment) {
            mFragment = new WeakReference<FriendsFragment>(friendsFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is simply dropped.
            FriendsFragment fragment = mFragment.get();
            if (fragment != null) {
                if (msg.what == fragment.TRIGGER_SEARCH) {
                    // Resetting the list loading before resetView makes the new search key load
                    // from its first page rather than continuing the old paging.
                    fragment.resetListLoading();
                    fragment.resetView();
                }
            }
        }
    }

    /**
     * Debounce settings: every text change removes the pending TRIGGER_SEARCH message and reposts
     * it after 600 ms. Typing "abc" quickly therefore runs one search, 600 ms after the last
     * letter.
     */
    private final int TRIGGER_SEARCH = 1;
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 600;

    /**
     * Builds the DAO and adapter before any view exists. When custom ads are on, it also prepares
     * a second ad view that onCreateView later attaches to the online-friends bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.dao = new FriendsDao(getActivity());
            this.cursorAdapter = new FriendsAdapter(getActivity());
            if (getShowCustomAds()) {
                adView2 = new PublisherAdView(getActivity());
                adView2.setAdUnitId("YOUR_AD_UNIT_ID");
                // All five offered sizes share a height of 44, so the ad fits the fixed-height bar
                // whichever width is served.
                adView2.setAdSizes(new AdSize(1, 44), new AdSize(32, 44), new AdSize(60, 44), new AdSize(80, 44),
                        new AdSize(100, 44));
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().
                        addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR).build();
                adView2.loadAd(adRequest);
            }
        } catch (Exception e) {
            // Any failure during setup is reported with the generic error alert rather than
            // crashing the activity.
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null,
                    getActivity());
            e.printStackTrace();
        }
    }

    /**
     * On stop, every ticked friend is unticked and all rows cached for a non-empty search are
     * deleted, which leaves only the unsearched cache. The search text is reset so the next start
     * shows the unfiltered list.
     */
    @Override
    public void onStop() {
        super.onStop();
        String updateClause = "is_checked=1";
        dao.updateByClause(updateClause, "is_checked", 0);
        String deleteClause = "search_string != " + "\"\"";
        dao.deleteAllByClause(deleteClause);
        this.searchText = "";
    }

    /**
     * Builds one of two states. Signed out, only the login prompt and login button are shown.
     * Signed in, this wires up the search box, the filter drawer, the ad placement, the invite and
     * online popups, and row clicks. If anything throws, a generic alert is shown and a null view
     * is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = null;
        try {
            toReturn = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_friends,
                    R.id.friendsListView, R.id.friendsNoData);
            RelativeLayout friendsViewContainer = (RelativeLayout) toReturn.findViewById(R.id.friendsViewContainer);
            FbLoginButton loginButton = (FbLoginButton) toReturn.findViewById(R.id.loginButton);
            TextView notLoggedInText = (TextView) toReturn.findViewById(R.id.notLoggedInText);
            noFriendsTextview = (TextView) toReturn.findViewById(R.id.friendsNoData);
            if (!Application.isLogin()) {
                notLoggedInText.setVisibility(View.VISIBLE);
                friendsViewContainer.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
                loginButton.init();
            } else {
                notLoggedInText.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                friendsViewContainer.setVisibility(View.VISIBLE);
                EditText searchTextBox = (EditText) toReturn.findViewById(R.id.inputSearch);
                final Button filterToggleButton = (Button) toReturn.findViewById(R.id.filterToggleButton);
                final DrawerLayout mDrawerLayout = (DrawerLayout) toReturn
                        .findViewById(R.id.drawer_layout);
                final ListView mDrawerList = (ListView) toReturn.findViewById(R.id.right_drawer);

                // An Android view can have only one parent, so the shared ad view is detached from
                // any earlier container before being added here.
                if (adView1 != null && (adView1.getParent() != friendsViewContainer)) {
                    ViewGroup parent = ((ViewGroup) adView1.getParent());
                    if (parent != null) {
                        parent.removeView(adView1);
                    }
                    friendsViewContainer.addView(adView1);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView1
                            .getLayoutParams();
                    layoutParams.rightMargin = Util.dpToPixel(3);
                    // Pins the ad to the right edge, under the search box.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.inputSearch);
                }
                final String[] filters = { "All", "Pending", "On Torvilin" };
                // The drawer's initial highlight is the status value minus one, or null when no
                // filter is active.
                final DrawerListAdapter filterListAdapter = new DrawerListAdapter(getActivity(), filters,
                        status != null ? status.getValue() - 1 : null);
                mDrawerList.setAdapter(filterListAdapter);
                mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Drawer positions map to filters: 1 to INVITED, 2 to the other status,
                        // and anything else to no filter. Each branch clears the two rows not
                        // clicked. getChildAt uses indexes of visible children, which match
                        // positions only while all three rows are on screen.
                        if (position == 1) {
                            status = FriendStatus.INVITED;
                            mDrawerList.getChildAt(0).setBackgroundResource(R.drawable.grid);
                            mDrawerList.getChildAt(2).setBackgroundResource(R.drawable.grid);
                        } else if (position == 2) {
                            status = FriendStatus.ON_TORVILIN;
                            mDrawerList.getChildAt(0).setBackgroundResource(R.drawable.grid);
                            mDrawerList.getChildAt(1).setBackgroundResource(R.drawable.grid);
                        } else {
                            status = null;
                            mDrawerList.getChildAt(1).setBackgroundResource(R.drawable.grid);
                            mDrawerList.getChildAt(2).setBackgroundResource(R.drawable.grid);
                        }
                        filterListAdapter.setSelectedItem(position);
                        // Any position other than 0 is a real filter, so the toggle button shows
                        // its active icon.
                        if (position != 0) {
                            filterToggleButton.setBackgroundResource(R.drawable.top_tab_filter_active);
                        } else {
                            filterToggleButton.setBackgroundResource(R.drawable.top_tab_filter);
                        }
                        view.setBackgroundResource(R.drawable.grid_selected);
                        mDrawerLayout.closeDrawer(mDrawerList);
                        // A new status changes both the cache key and the URL, so paging is reset
                        // before the list is redrawn.
                        resetListLoading();
                        resetView();
                    }
                });

                // When the view is recreated with a filter still set, the active icon is restored
                // so it matches the drawer selection.
                if (status != null) {
                    filterToggleButton.setBackgroundResource(R.drawable.top_tab_filter_active);
                }
                filterToggleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }
                });

                final SearchHandler handler = new SearchHandler(this);

                searchTextBox.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only a real change of text restarts the debounce timer. Callbacks that
                        // report the same text do not trigger another search.
                        if (!searchText.equals(s.toString())) {
                            searchText = s.toString();
                            handler.removeMessages(TRIGGER_SEARCH);
                            handler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
               
                final TextView onlineFriendsIndicator = (TextView) toReturn.findViewById(R.id.onlineFriendsIndicator);
                onlineFriendsContainer = (RelativeLayout) toReturn.findViewById(R.id.onlineFriendsIndicatorContainer);
                inviteContainer = (LinearLayout) toReturn.findViewById(R.id.inviteButtonContainer);

                // Attach the advertisement view
                if (adView2 != null && (adView2.getParent() != onlineFriendsContainer)) {
                    ViewGroup parent = ((ViewGroup) adView2.getParent());
                    if (parent != null) {
                        parent.removeView(adView2);
                    }
                    onlineFriendsContainer.addView(adView2);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView2
                            .getLayoutParams();
                    layoutParams.leftMargin = Util.dpToPixel(3);
                }

                popupContainer = (RelativeLayout) toReturn.findViewById(R.id.popupContainer);
                
                Button inviteButton = (Button) toReturn.findViewById(R.id.inviteButton);
                Button inviteSkipButton = (Button) toReturn.findViewById(R.id.inviteSkipButton);
                // In login mode the popup opens straight away as an invite prompt with a skip
                // option, and the online-friends bar is hidden because both share the popup.
                if (fromLogin) {
                    popupContainer.setVisibility(View.VISIBLE);
                    inviteContainer.setVisibility(View.VISIBLE);
                    inviteSkipButton.setVisibility(View.VISIBLE);
                    onlineFriendsContainer.setVisibility(View.GONE);
                }
                inviteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The count is read from the database, so it reflects ticks made on rows
                        // that have since scrolled away.
                        Integer checkedFriendsCount = dao.getCheckedFriendsCount();
                        if (checkedFriendsCount > 0) {
                            inviteFriends();
                        } else {
                            // With nothing ticked, the button does nothing, except in login mode,
                            // where it acts like skip.
                            if (fromLogin) {
                                closeFromLogin();
                            }
                        }
                    }
                });

                inviteSkipButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeFromLogin();
                    }
                });

                // The online count is read once here and captured by the row click listener below.
                // The online bar is shown only when nothing is ticked and the fragment is not in
                // login mode, because otherwise the invite bar owns the popup.
                final int onlineFriendsCount = Application.getLocalUser().getOnlineFriendsCount();
                if (onlineFriendsCount > 0) {
                    onlineFriendsIndicator.setText(onlineFriendsCount + " friend(s) online");
                    if (dao.getCheckedFriendsCount() == 0 && !fromLogin) {
                        onlineFriendsContainer.setVisibility(View.VISIBLE);
                        popupContainer.setVisibility(View.VISIBLE);
                    }
                }

                onlineFriendsIndicator.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The bundle names the fragment class to open next and the label for its
                        // back navigation.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("fragment", OnlineFriendsFragment.class);
                        bundle.putString("backToText", getString(R.string.back_to_text) + " Friends");
                        getCustomActivity().startBackNavigationFragment(bundle);
                    }
                });

                // Toggles a friend's invite checkbox and moves the popup between its online and
                // invite states.
                listingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        try {
                            CheckBox cb = (CheckBox) view.findViewById(R.id.friendInviteCheckbox);
                            int checkedFriends = dao.getCheckedFriendsCount();
                            // At most 25 friends can be ticked: with 25 or more already ticked,
                            // clicking an unticked row only shows a toast. Unticking is still
                            // allowed at that point, so clicking a ticked row goes to the else
                            // branch.
                            if ((checkedFriends > 24) && !cb.isChecked()) {
                                Toast.makeText(getActivity(), R.string.friends_cannot_select_more, Toast.LENGTH_LONG)
                                        .show();
                            } else if (cb != null && cb.getVisibility() == View.VISIBLE) {
                                if (cb.isChecked()) {
                                    // checkedFriends is adjusted to the count after this toggle
                                    // without querying again. For example, 1 ticked becomes 0 when
                                    // the only ticked row is clicked.
                                    --checkedFriends;
                                } else {
                                    ++checkedFriends;
                                }
                                cb.setChecked(!cb.isChecked());

                                List<String> columns = new ArrayList<String>();
                                columns.add("is_checked");

                                List<Object> values = new ArrayList<Object>();
                                values.add(cb.isChecked() ? 1 : 0);

                                // The new state is saved under the id shown in the row's friendId
                                // view, so the next rebind reads the correct state from the cache.
                                dao.update((String) ((TextView) view.findViewById(R.id.friendId)).getText(), columns,
                                        values);

                                if (!fromLogin) {
                                    // The first tick slides the invite bar up in place of the
                                    // online bar. Removing the last tick slides it back down and
                                    // then either shows the online bar again or hides the popup
                                    // when nobody is online.
                                    if (cb.isChecked()) {
                                        onlineFriendsContainer.setVisibility(View.GONE);
                                        popupContainer.setVisibility(View.VISIBLE);
                                        Util.slideToTop(inviteContainer);
                                    } else {
                                        if (checkedFriends < 1) {
                                            if (onlineFriendsCount > 0) {
                                                onlineFriendsContainer.setVisibility(View.VISIBLE);
                                            } else {
                                                popupContainer.setVisibility(View.GONE);
                                            }
                                            Util.slideToBottom(inviteContainer);
                                        }
                                    }
                                }
                                // Redraws the list so every checkbox reflects the database rather
                                // than the view that was just toggled.
                                resetView();
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                searchThrobber = (ProgressBar) toReturn.findViewById(R.id.friendsSearchThrobber);
            }
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null,
                    getActivity());
            e.printStackTrace();
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * Removes this fragment, allowing state loss so it works even after the state has been saved,
     * and then sends the activity back.
     */
    public void closeFromLogin() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
        getActivity().onBackPressed();
    }

    /**
     * Opens the SDK's app request dialog addressed to every ticked friend. If no session can be
     * found or opened from the cache, nothing happens. The completion listener reports errors, or
     * on success records the invites and resets the popup.
     */
    public void inviteFriends() {
        final Context context = getActivity();
        Session session = Session.getActiveSession();
        final StringBuffer facebookIds = new StringBuffer();
        if (session == null) {
            session = Session.openActiveSessionFromCache(getActivity());
        }
        if (session != null && session.isOpened()) {
            // Column 0 of the selected-friends cursor holds the Facebook id used in the request's
            // to field.
            final DBCursor cursor = dao.getSelectedFriends();

            while (cursor.moveToNext()) {
                // Each id is followed by a comma, so ids a and b give "a,b,", and the check below
                // trims this to "a,b".
                facebookIds.append(cursor.getString(0) + ",");
            }
            cursor.close();

            // Drop the trailing comma
            if (facebookIds.length() > 0 && facebookIds.charAt(facebookIds.length() - 1) == ',') {
                facebookIds.setLength(facebookIds.length() - 1);
            }

            Bundle params = new Bundle();
            params.putString("message", "Have you tried Torvilin? Its the best way to follow cricket online.");
            params.putString("to", facebookIds.toString());

            WebDialog.Builder builder = new WebDialog.Builder(context, Session.getActiveSession(), "apprequests",
                    params);
            builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // A cancelled dialog is ignored silently. A service error shows the
                    // too-many-friends alert only when its code is 105, and other service codes
                    // show nothing. Any other error shows the no-connection alert.
                    if (error != null) {
                        // Case A: Dialog aborted.
                        if (error instanceof FacebookOperationCanceledException) {

                        }
                        // Case B: Facebook service error.
                        else if (error instanceof FacebookServiceException) {
                            final FacebookServiceException fse = (FacebookServiceException) error;
                            Integer errorCode = fse.getRequestError().getErrorCode();
                            if (errorCode == 105) {
                                Application.showAlertDialog(context.getResources().getString(
                                        R.string.error_too_many_friends), null, context);
                            }
                        } else {
                            Application.showAlertDialog(context.getResources()
                                    .getString(R.string.error_no_connection), context.getResources().getString(
                                    R.string.error_network_error), context);
                        }
                    } else {
                        // A successful dialog returns a request id. When it is missing, the dialog
                        // is treated as cancelled and the user is told so.
                        final String requestId = values.getString("request");
                        if (requestId != null) {
                            // The same comma-separated id list is reused for the server update and
                            // for the local IN clause.
                            updateFriendStatusToInvited(facebookIds.toString());
                            if (!fromLogin) {
                                Integer onlineFriendsCount = Application.getLocalUser().getOnlineFriendsCount();
                                inviteContainer.setVisibility(View.GONE);
                                if (onlineFriendsCount > 0) {
                                    onlineFriendsContainer.setVisibility(View.VISIBLE);
                                } else {
                                    popupContainer.setVisibility(View.GONE);
                                }
                            } else {
                                closeFromLogin();
                            }
                        } else {
                            Application.showAlertDialog(context.getResources().getString(
                                    R.string.error_request_cancelled), null, context);
                        }
                    }
                }
            });
            WebDialog requestsDialog = builder.build();
            requestsDialog.show();
        }
    }

    /**
     * Sends a POST to mark these friends as invited. Only after it completes are the matching
     * cached rows set to INVITED and unticked, and the list redrawn. With ids "a,b" the clause
     * becomes "fb_id in (a,b)".
     */
    private void updateFriendStatusToInvited(final String friendsFbIds) {
        String url = "user/friends/status?friendFacebookIds=" + friendsFbIds;
        new AsyncDataLoader(getActivity(), false, true, RequestMethod.POST, APIVersion.VERSION_1) {
            @Override
            protected void onLoadComplete(JSONObject data) {
                String clause = "fb_id in (" + friendsFbIds + ")";
                List<String> columns = new ArrayList<String>();
                List<Object> colValues = new ArrayList<Object>();
                columns.add("status");
                columns.add("is_checked");
                colValues.add(FriendStatus.INVITED.getValue());
                colValues.add(0);
                dao.updateByClause(clause, columns, colValues);
                resetView();
            };
        }.execute(url);
    }

    /**
     * Stores one fetched page. The unfiltered endpoint returns its array under "allFriends" and
     * the status endpoint under "friends". Rows are inserted under the current search text and
     * status value. It returns true when rows arrived, false for an empty page, and null if the
     * JSON lacks the expected array.
     */
    @Override
    public Boolean processData(JSONObject data, boolean pagination) {
        try {
            JSONArray friends = null;
            Boolean toReturn = null;
            if (status == null) {
                friends = data.getJSONArray("allFriends");
            } else {
                friends = data.getJSONArray("friends");
            }
            // The search throbber is hidden as soon as a response is handled, whether or not the
            // page has rows.
            searchThrobber.setVisibility(View.GONE);
            if (friends != null && friends.length() > 0) {
                this.dao.insert(friends, searchText, status != null ? status.getValue() : 0);
                toReturn = true;
            } else {
                toReturn = false;
            }
            return toReturn;
        } catch (JSONException e) {

        }
        return null;
    }

    @Override
    public String getApiUrl(boolean pagination) {
        // The last cached id for the current key is the paging cursor. It is only appended when
        // pagination is requested, so a first page never depends on it.
        String lastId = dao.getLastId(searchText, status == null ? 0 : status.getValue());
        // Pages are 20 friends each. With no filter and no pagination the path is
        // "users/friends?size=20"; the search text is then added through Util.addArgument.
        String url = "users/friends?size=" + 20 + (pagination ? "&friendId=" + lastId : "");
        if (status != null) {
            // without a status all friends are loaded, otherwise only the
            // friends with that status
            url = "users/friends/status/" + status.getValue() + "?size=" + 20
                    + (pagination ? "&friendId=" + lastId : "");
        }
        return Util.addArgument(url, "searchText", searchText);
    }

    @Override
    public APIVersion getAPIVersion() {
        // The friends list is requested with version 2, while the invited-status update uses
        // version 1.
        return APIVersion.VERSION_2;
    }

    @Override
    public DBCursor loadData() {
        // Reads with the same search text and status value that processData wrote, so only rows
        // from the current query are shown.
        return dao.findBySearchString(searchText, status == null ? 0 : status.getValue());
    }

    @Override
    public void clearData() {
        // Clears the whole friends cache, including rows stored for other searches and filters.
        dao.deleteAll();
    }

    @Override
    public String getFooterBackgroundColor() {
        return "#000000";
    }

    @Override
    public String getFooterTextColor() {
        return "#FFFFFF";
    }

    /**
     * After a refresh, the popup goes back to its resting state: the invite bar is hidden, and the
     * online bar shows or the popup closes depending on the online count. The null check skips
     * this in the signed-out layout, where these views are never looked up.
     */
    @Override
    protected void onRefreshComplete() {
        if (!fromLogin) {
            if (inviteContainer != null) {
                inviteContainer.setVisibility(View.GONE);
                searchThrobber.setVisibility(View.GONE);
                Integer onlineFriendsCount = Application.getLocalUser().getOnlineFriendsCount();
                if (onlineFriendsCount <= 0) {
                    popupContainer.setVisibility(View.GONE);
                } else {
                    onlineFriendsContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // While signed out no loader is created, so the list stays empty behind the login prompt.
        if (Application.isLogin()) {
            return super.onCreateLoader(i, bundle);
        }
        return null;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    @Override
    public BaseDao getDao() {
        return dao;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadData(boolean showLoading, boolean clear, boolean pagination) {
        // A first-page load for a non-empty search shows only the small throbber in the search
        // area instead of the main loading indicator. Paging and unsearched loads keep the
        // caller's choice.
        if (!Util.isNullOrEmpty(searchText) && !pagination) {
            searchThrobber.setVisibility(View.VISIBLE);
            super.loadData(false, clear, pagination);
        } else {
            super.loadData(showLoading, clear, pagination);
        }
    }

    @Override
    public boolean onBackPressed() {
        // In login mode, back removes this fragment as well. The method always returns true.
        if (fromLogin) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(FriendsFragment.this)
                    .commitAllowingStateLoss();
        }
        return true;
    }

    /**
     * After the base class binds the cursor, an empty result is explained: a search or filter gets
     * the nothing-found message, while an unfiltered empty list gets the no-friends message.
     * Nothing is changed until isDataLoaded is set.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        searchThrobber.setVisibility(View.GONE);
        super.onLoadFinished(loader, cursor);
        if (isDataLoaded) {
            if (cursor == null || cursor.getCount() == 0) {
                if (!Util.isNullOrEmpty(searchText) || status != null) {
                    noFriendsTextview.setText(R.string.friends_no_friends_found_search);
                } else {
                    noFriendsTextview.setText(R.string.friends_no_friends_found);
                }
            }
        }
    }
}
