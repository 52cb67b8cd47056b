/*
 * Decides which screen fills the single content container and keeps the cached match list fresh.
 * On creation it clears cached listings, notifications and filtered feed rows, and starts two
 * polling schedulers: an alive ping and an ad-settings poll whose results become key-value flags.
 * It then requests the match list, and the initial screen is chosen once, either when that load
 * completes or when a 2-second delayed task runs. Later intents are stored by onNewIntent and
 * applied in onResumeFragments. Routing tries deep-link paths first, then intent extras, then
 * first-run and login state, and stacks closable detail screens over the current fragment.
 */
package com.talrimex.cricket;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.CommentaryCommentsFragment;
import com.torvilin.android.app.fragment.HomeFeedFragment;
import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.app.fragment.MatchesFragment;
import com.torvilin.android.app.fragment.SettingsHelpFragment;
import com.torvilin.android.app.fragment.SubscriptionFragment;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.dao.NotificationsDao;
import com.torvilin.android.dao.TeamsDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.ratethisapp.RateThisApp;
import com.torvilin.android.service.PushRegistrstionService;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.FragmentTabHost;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.facebook.AppEventsLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AdMobFragmentActivity {

  /**
   * Both schedulers are driven by this activity's onPause, onResume and onDestroy, so they poll
   * only while it is in use.
   */
  private DataLoadScheduler addsScheduler;
  private DataLoadScheduler aliveScheduler;
  /**
   * Intent received by onNewIntent and not yet applied; onResumeFragments consumes it and sets it
   * back to null.
   */
  private Intent intent;
  /**
   * Shared listing store, written by the match load and read by getApiUrl for pagination cursors;
   * closed in onDestroy.
   */
  private MatchListingDao matchListingDao;
  /**
   * Set once MainFragment fills the container; until then a back press with an empty back stack
   * reruns the start-up screen flow instead of leaving.
   */
  private boolean mainLoaded = false;
  /**
   * Tab index 0 to 4 from the "tab" extra; null keeps MainFragment's own default tab.
   */
  private Integer selectedTab = null;
  /**
   * True while a match request is in flight, so a second call does not start a parallel request.
   */
  private boolean loadingMatches = false;
  /**
   * Guards loadFragmentromInit so the launch intent is routed only once.
   */
  private boolean fragmentsLoaded = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_main);
    // init the matchListingDao
    matchListingDao = new MatchListingDao(getApplicationContext());

    Log.d("Application Mode", "Production");

    try {
      // The response of this POST is ignored (empty processPollingData); only the request itself
      // matters. The device guid goes in the query string.
      aliveScheduler =
          new DataLoadScheduler(MainActivity.this, RequestMethod.POST, APIVersion.VERSION_1,
              "user/alive?deviceType=android&guid=" + Application.getGuid(), 10, 600, true, true) {
            @Override
            public void processPollingData(JSONObject data) {
            }
          };

      // Each poll result goes to processAddsData, which stores the ad flags.
      addsScheduler =
          new DataLoadScheduler(MainActivity.this, RequestMethod.GET, APIVersion.VERSION_2,
              "user/showAds?deviceType=android&telenorBuild=true", 5, 300, true) {
            @Override
            public void processPollingData(JSONObject data) {
              processAddsData(data);
            }
          };

      // Empties the cached tables before the first match load, so screens start without stale
      // rows.
      init();
      // No loading dialog; initAfterLoad true makes the completed load call loadFragmentromInit.
      loadMatches(false, true);

      // Load the fragments and register for push after a delay
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          loadFragmentromInit();
          new PushRegistrstionService(MainActivity.this).execute();
        }
      }, 2000L);
      // check user connected to telenor network
      checkTelenorNetwork();
    } catch (Exception e) {

    }
    // Placed after the try block, so it runs even when setup above throws.
    createNotification();
  }

  /**
   * It checks telenor network and display conditional dialog accordingly.
   */
  public void checkTelenorNetwork() {
    // The network check runs 1600 ms later on the main thread, through a Handler created here.
    try {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            // Only status 0 or -1 leads to a dialog; see displaySubscriptionFragment.
            int netStatus = SubscriptionFragment.isTelenorNetwork(getApplicationContext());
            displaySubscriptionFragment(netStatus);
          } catch (Exception ex) {
          }
        }
      }, 1600);

    } catch (Exception ex) {

    }
  }

  /**
   * Displays the subscription dialog for network status 0 or -1.
   */
  private void displaySubscriptionFragment(int netStatus) {
    // Any other status shows nothing.
    if (netStatus == 0 || netStatus == -1) {
      // With displayMode 1 the fragment is shown as a dialog through show(ft, tag) instead of
      // being added to the container; the mode is also passed to it in the arguments.
      int displayMode = 1;
      try {

        Bundle args = new Bundle();
        args.putInt("displayMode", displayMode);
        args.putInt("networkStatus", netStatus);
        SubscriptionFragment subFragment = new SubscriptionFragment();
        subFragment.setArguments(args);
        if (displayMode == 0) {
          getSupportFragmentManager().beginTransaction().add(R.id.mainFramContent, subFragment)
              .commitAllowingStateLoss();
        } else if (displayMode == 1) {
          FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
          subFragment.show(ft, "SubscriptionFragment");
        }
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Posts to the UI thread, then writes the three ad flags as "true"/"false" strings under fixed
   * keys. Nothing is written unless showCustomAds is present.
   */
  private void processAddsData(final JSONObject data) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (data != null) {
            // open key value dao
            KeyValueDao dao = new KeyValueDao(MainActivity.this);
            if (data.has("showCustomAds")) {
              Boolean showCustomAdds = data.getBoolean("showCustomAds");
              if (showCustomAdds != null) {
                dao.updateValue("show_custom_ads", showCustomAdds.toString());
              }
              // getBoolean throws JSONException when its key is missing or not boolean; the catch
              // then ends the block, and flags already written stay.
              Boolean showBannerAdds = data.getBoolean("showBannerAds");
              if (showCustomAdds != null) {
                dao.updateValue("show_banner_ads", showBannerAdds.toString());
              }
              Boolean showFacebookAds = data.getBoolean("showFacebookAds");
              if (showFacebookAds != null) {
                dao.updateValue("show_facebook_ads", showFacebookAds.toString());
              }
            }
            dao.close();
          }
        } catch (JSONException e) {

        }
      }
    });
  }

  /**
   * Just Execute once
   */
  private synchronized void loadFragmentromInit() {
    if (!fragmentsLoaded) {
      fragmentsLoaded = true;
      getWindow().getDecorView().setBackgroundResource(R.drawable.background);
      // Add Fragment according to app stage
      loadFragmentFromIntent(getIntent(), true);
    }
  }

  /**
   * Precedence: deep-link path, then commentaryId with matchId, then matchId alone, then
   * commentId, and otherwise the start-up screen, but only when loadMain is true. selectedTab is
   * updated even when a detail screen opens, so a later loadFragment still honours it.
   */
  private void loadFragmentFromIntent(Intent intent, boolean loadMain) {
    // A missing or unknown tab value leaves selectedTab as it was.
    String notificationString = intent.getStringExtra("tab");
    if ("Matches".equalsIgnoreCase(notificationString)) {
      selectedTab = 0;
    } else if ("MyFeed".equalsIgnoreCase(notificationString)) {
      selectedTab = 1;
    } else if ("Fantasy".equalsIgnoreCase(notificationString)) {
      selectedTab = 2;
    } else if ("Settings".equalsIgnoreCase(notificationString)) {
      selectedTab = 3;
    } else if ("Notifications".equalsIgnoreCase(notificationString)) {
      selectedTab = 4;
    }

    // Deep Link
    Uri data = intent.getData();
    if (data != null) {
      String path = data.getPath();
      // The leading slash yields an empty first element. For example "/matches/x/123/scorecard"
      // splits into five parts, giving match 123 on tab 1.
      String[] arr = path.split("/");
      if (arr.length > 3) {
        // "matches" is matched at index 1, while "comment" and "commentary" are matched at index
        // 2. For example "/a/comment/42" opens comment 42.
        if ("matches".equals(arr[1])) {
          Long id = Util.parseLong(arr[3]);
          // When the segment does not parse, this branch is skipped and routing falls through to
          // the intent extras.
          if (id != null) {
            int tab = 0;
            if (arr.length > 4 && "scorecard".equals(arr[4])) {
              tab = 1;
            }
            loadMatch(id.toString(), tab);
            return;
          }
        } else if ("comment".equals(arr[2])) {
          Long id = Util.parseLong(arr[3]);
          if (id != null) {
            loadCommentDetail(id.toString());
            return;
          }
        } else if ("commentary".equals(arr[2])) {
          Long presonationId = Util.parseLong(arr[3]);
          // A commentary link also needs a matchId query parameter, e.g.
          // "/x/commentary/7?matchId=55".
          String matchId = data.getQueryParameter("matchId");
          if (!Util.isNullOrEmpty(matchId) && presonationId != null) {
            loadCommentaryDetail(presonationId.toString(), matchId);
            return;
          }
        }
      } else if (arr.length == 3) {
        // For example "/newsletter/anything?id=9" opens comment 9; without an id the extras are
        // checked.
        if ("newsletter".equals(arr[1])) {
          String id = data.getQueryParameter("id");
          if (!Util.isNullOrEmpty(id)) {
            loadCommentDetail(id);
            return;
          }
        }
      } else if (arr.length == 2) {
        // "/home" splits into two parts, so it reaches this branch.
        if ("home".equals(arr[1])) {
          loadHomeFeed();
          return;
        }
      }
    }

    String commentaryId = intent.getStringExtra("commentaryId");
    String matchId = intent.getStringExtra("matchId");
    if (!Util.isNullOrEmpty(commentaryId) && !Util.isNullOrEmpty(matchId)) {
      // Load Commentary Detail
      loadCommentaryDetail(commentaryId, matchId);
    } else if (!Util.isNullOrEmpty(matchId)) {
      // Load Match Detail
      loadMatch(matchId, 0);
    } else {
      String commentId = intent.getStringExtra("commentId");
      if (!Util.isNullOrEmpty(commentId)) {
        // loadCommentDetail
        loadCommentDetail(commentId);
      } else {
        // False for intents from onNewIntent, so an intent with no target keeps the current
        // screen.
        if (loadMain) {
          loadFragment(selectedTab);
        }
      }
    }
  }

  /**
   * If the container already shows this match, only the tab is switched. Otherwise a closable
   * overlay is first popped through onBackPressed so overlays do not pile up, and a new detail
   * fragment is installed.
   */
  private void loadMatch(String matchId, int tab) {
    if (!isFinishing()) {
      BaseFragment baseFragment =
          ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent));
      if (baseFragment instanceof MatchDetailFragment) {
        MatchDetailFragment fragment = (MatchDetailFragment) baseFragment;
        // If the same match's tab host is null, a new fragment is still created below.
        if (matchId.equals(fragment.getMatchId())) {
          FragmentTabHost tabHost = fragment.getTabHost();
          if (tabHost != null) {
            if (tabHost.getCurrentTab() != tab) {
              tabHost.setCurrentTab(tab);
            }
            return;
          }
        }
      }

      if (baseFragment != null && baseFragment.isAddCloseButton()) {
        onBackPressed();
      }
      Bundle args = new Bundle();
      args.putString("matchId", matchId);
      MatchDetailFragment matchDetailFragment = new MatchDetailFragment();
      matchDetailFragment.setArguments(args);
      matchDetailFragment.setAddCloseButton(true);
      matchDetailFragment.setSelectedTab(tab);
      FragmentTransaction ft =
          getSupportFragmentManager().beginTransaction()
              .setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
      // Goes onto the back stack only when something was showing; into an empty container it is
      // added without a back-stack entry.
      if (baseFragment != null) {
        ft.addToBackStack(null).replace(R.id.mainFramContent, matchDetailFragment);
      } else {
        ft.add(R.id.mainFramContent, matchDetailFragment);
      }
      // Allowing state loss lets this run from delayed tasks after state is saved, at the cost of
      // the change not surviving a restore.
      ft.commitAllowingStateLoss();
    }
  }

  /**
   * Same pattern as loadMatch, but an identical comment id simply returns.
   */
  private void loadCommentDetail(String commentId) {
    if (!isFinishing()) {
      BaseFragment baseFragment =
          ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent));
      if (baseFragment instanceof CommentDetailFragment) {
        CommentDetailFragment fragment = (CommentDetailFragment) baseFragment;
        if (commentId.equals(fragment.getCommentId())) {

          return;
        }
      }

      if (baseFragment != null && baseFragment.isAddCloseButton()) {
        onBackPressed();
      }

      Bundle args = new Bundle();
      args.putString("commentId", commentId);
      CommentDetailFragment commentDetailFragment = new CommentDetailFragment();
      commentDetailFragment.setArguments(args);
      commentDetailFragment.setAddCloseButton(true);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      if (baseFragment != null) {
        ft.addToBackStack(null);
      }
      // Uses add rather than replace, so the previous fragment stays in the container beneath the
      // comment.
      ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, 0,
          R.anim.slide_out_to_bottom).add(R.id.mainFramContent, commentDetailFragment)
          .commitAllowingStateLoss();
    }
  }

  private void loadCommentaryDetail(String presentationtId, String matchId) {
    if (!isFinishing()) {
      BaseFragment baseFragment =
          ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent));
      if (baseFragment instanceof CommentaryCommentsFragment) {
        CommentaryCommentsFragment fragment = (CommentaryCommentsFragment) baseFragment;
        // Only the commentary id is compared; a different matchId with the same id keeps the
        // current screen.
        if (presentationtId.equals(fragment.getCommentaryId())) {
          return;
        }
      }

      if (baseFragment != null && baseFragment.isAddCloseButton()) {
        onBackPressed();
      }

      Bundle args = new Bundle();
      args.putString("matchId", matchId);
      args.putString("commentaryId", presentationtId);
      CommentaryCommentsFragment commentaryCommentsFragment = new CommentaryCommentsFragment();
      commentaryCommentsFragment.setArguments(args);
      commentaryCommentsFragment.setAddCloseButton(true);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, 0,
          R.anim.slide_out_to_bottom);
      if (baseFragment != null) {
        ft.addToBackStack(null).replace(R.id.mainFramContent, commentaryCommentsFragment);
      } else {
        ft.add(R.id.mainFramContent, commentaryCommentsFragment);
      }
      ft.commitAllowingStateLoss();
    }
  }

  /**
   * Has no duplicate check; every call installs a new home feed screen.
   */
  private void loadHomeFeed() {
    if (!isFinishing()) {
      BaseFragment baseFragment =
          ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent));
      if (baseFragment != null && baseFragment.isAddCloseButton()) {
        onBackPressed();
      }

      HomeFeedFragment homeFeedFragment = new HomeFeedFragment();
      homeFeedFragment.setAddCloseButton(true);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, 0,
          R.anim.slide_out_to_bottom);
      if (baseFragment != null) {
        ft.addToBackStack(null).replace(R.id.mainFramContent, homeFeedFragment);
      } else {
        ft.add(R.id.mainFramContent, homeFeedFragment);
      }
      ft.commitAllowingStateLoss();
    }
  }

  /**
   * Start-up screen selection. With no "app_opened" key it shows help and sets the key. With no
   * token and no "login_skiped" key it shows login. Otherwise MainFragment is shown and mainLoaded
   * is set. Help and login replace the content without a back-stack entry, so back calls this
   * again. For example, a first launch shows help, and back then shows login if no token exists.
   */
  private void loadFragment(Integer selectedTab) {
    if (!isFinishing()) {
      // by default Start with main fragment. Handle cases for login and how to use.
      KeyValueDao dao = new KeyValueDao(getBaseContext());
      String appOpenedKey = dao.getValue("app_opened");
      if (appOpenedKey == null) {
        // First launch: show the help screen
        SettingsHelpFragment settingHelpFragment = new SettingsHelpFragment();
        settingHelpFragment.setInitScreen(true);
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.mainFramContent, settingHelpFragment).commitAllowingStateLoss();
        dao.updateValue("app_opened", "true");
      } else if (Application.getScToken() == null
          && dao.getValue("login_skiped") == null) {

        LoginFragment fragment = new LoginFragment();

        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, 0,
                R.anim.slide_out_to_bottom).replace(R.id.mainFramContent, fragment)
            .commitAllowingStateLoss();
      } else {
        mainLoaded = true;
        MainFragment mainFragment = new MainFragment();
        if (selectedTab != null) {
          mainFragment.setSelectedTab(selectedTab);
        }
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.mainFramContent, mainFragment).commitAllowingStateLoss();
      }
      dao.close();
    }
  }

  /**
   * Match listings and notifications are cleared entirely; home feed rows with filter_id 0 are
   * kept.
   */
  private void init() {
    MatchListingDao dao = new MatchListingDao(getBaseContext());
    dao.deleteAll();
    dao.close();

    NotificationsDao notificationsDao = new NotificationsDao(getBaseContext());
    notificationsDao.deleteAll();
    notificationsDao.close();

    HomeFeedDao homeFeedDao = new HomeFeedDao(getBaseContext());
    homeFeedDao.deleteAllByClause("filter_id!=0");
    homeFeedDao.close();
  }

  /**
   * Stops both schedulers; closing the listing store is wrapped so a failure there is swallowed.
   */
  public void onDestroy() {
    super.onDestroy();
    aliveScheduler.onDestroy();
    addsScheduler.onDestroy();
    try {
      if (matchListingDao != null) {
        matchListingDao.close();
      }
    } catch (Exception ex) {
    }
  }



  public void onPause() {
    super.onPause();
    aliveScheduler.onPause();
    addsScheduler.onPause();
  }

  /**
   * Resuming restarts polling and activates app event logging with the app id string resource.
   */
  public void onResume() {
    super.onResume();
    aliveScheduler.onResume();
    addsScheduler.onResume();
    try {
      AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
    } catch (Exception e) {
    }
  }



  /**
   * Intents are applied here, where fragment transactions are allowed again. loadMain is false,
   * and the intent is cleared so it is applied once.
   */
  public void onResumeFragments() {
    super.onResumeFragments();
    try {
      // Handle an intent delivered through onNewIntent
      if (intent != null) {
        loadFragmentFromIntent(intent, false);
        intent = null;
      }
    } catch (Exception e) {

    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    this.intent = intent;
  }

  /**
   * The current fragment handles back first and returns whether the activity should continue.
   */
  @Override
  public void onBackPressed() {
    boolean propagate = true;
    BaseFragment baseFragment =
        ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent));
    if (baseFragment != null) {
      setApplyDummyAnimation(baseFragment);
      propagate = baseFragment.onBackPressed();
    }
    if (propagate && !isFinishing()) {
      // With an empty back stack before MainFragment is shown (help, login, or a detail screen
      // added to an empty container from a link), back runs the start-up flow instead of closing
      // the activity.
      if (getSupportFragmentManager().getBackStackEntryCount() <= 0 && !mainLoaded) {
        loadFragment(selectedTab);
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    RateThisApp.onStart(this);
  }

  public MatchListingDao getMatchListingDao() {
    return matchListingDao;
  }

  /**
   * Reloads without routing the launch intent afterwards.
   */
  public void loadMatches(boolean showLoading) {
    loadMatches(showLoading, false);
  }

  /**
   * The filter state comes from the matches tab when MainFragment is showing; otherwise the
   * unfiltered list is requested.
   */
  public void loadMatches(boolean showLoading, boolean initAfterLoad) {
    boolean filterActive = false;
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFramContent);
    if (fragment != null && fragment instanceof MainFragment) {
      MainFragment mainFragment = (MainFragment) fragment;
      filterActive = mainFragment.getMatchesFragment().isFilterActive().booleanValue();
      loadMatches(showLoading, initAfterLoad, filterActive);
    } else {
      loadMatches(showLoading, initAfterLoad, filterActive);
    }
  }

  private void loadMatches(boolean showLoading, final boolean initAfterLoad,
      final boolean filterActive) {
    // While a request is in flight it only shows the loading dialog again; the running request
    // hides it when it ends. No second request is queued.
    if (loadingMatches) {
      Application.showLoadingDialog(this);
    } else {
      loadingMatches = true;
      new AsyncDataLoader(this, showLoading, false, APIVersion.VERSION_2) {
        @Override
        protected void onLoadComplete(JSONObject data) {
          if (data != null) {
            try {
              // The table is emptied and refilled by status. Only recentFinishedMatchList is
              // optional; if any other array is missing, JSONException skips the rest of this
              // block.
              matchListingDao.deleteAll();
              matchListingDao.insert(data.getJSONArray("liveMatchList"), MatchStatus.LIVE);
              if (data.has("recentFinishedMatchList")) {
                matchListingDao.insert(data.getJSONArray("recentFinishedMatchList"),
                    MatchStatus.RECENT_COMPLETED);
              }
              matchListingDao.insert(data.getJSONArray("completedMatchList"),
                  MatchStatus.COMPLETED);
              matchListingDao.insert(data.getJSONArray("upCommingMatchList"), MatchStatus.UPCOMING);
              matchListingDao.insert(data.getJSONArray("hotMatchList"), MatchStatus.HOT);
              matchListingDao.close();

              // Key depends on the screen bucket, e.g. "showDetailAds_" followed by the bucket's
              // string form.
              String showDetailAdsKey = "showDetailAds_" + Application.screenBucket.toString();
              if (data.has(showDetailAdsKey)) {
                MatchesFragment.showDetailAds = data.getBoolean(showDetailAdsKey);
              }

              KeyValueDao keyValueDao = new KeyValueDao(getApplicationContext());
              // Stores the server's list version string after each successful load.
              keyValueDao.updateValue("liveMatchListVersion",
                  data.getString("liveMatchListVersion"));
              keyValueDao.close();

              Fragment fragment =
                  getSupportFragmentManager().findFragmentById(R.id.mainFramContent);
              if (fragment != null && fragment instanceof MainFragment) {
                MainFragment mainFragment = (MainFragment) fragment;
                MatchesFragment matchesFragment = mainFragment.getMatchesFragment();
                if (matchesFragment != null) {
                  matchesFragment.resetViews();
                  RateThisApp.showRateDialogIfNeeded(MainActivity.this);
                }
              }
            } catch (JSONException e) {

            }
          }

          // Outside the try block, so the flag and dialog are reset even when data is null or
          // parsing fails.
          loadingMatches = false;
          Application.hideLoadingDialog();

          // Set only on the launch load from onCreate.
          if (initAfterLoad) {
            loadFragmentromInit();
          }
        }
      }.execute(getApiUrl(filterActive, false, null));
    }
  }

  /**
   * Without pagination it builds a fixed first-page query. With pagination, status must be
   * non-null: HOT maps to "hot", other statuses use getValue, and matchId is the last stored id
   * for that status, acting as a cursor. LIVE pages also ask for recently finished matches.
   */
  public String getApiUrl(boolean filterActive, boolean paginationEnabled, MatchStatus status) {
    String url;

    if (!paginationEnabled) {
      url =
          "matches?userMatchFollowing=true&hotMatches=" + 10
              + "&includeLiveMatches=true&size=10&androidShowDetailAds=true"
              + "&includeRecentFinishedMatches=true";
    } else {
      url =
          "matches/status/"
              + (MatchStatus.HOT.equals(status) ? "hot" : status.getValue())
              + "?size=16&userMatchFollowing=true&matchId=" + matchListingDao.getLastId(status)
              + (MatchStatus.LIVE.equals(status) ? "&includeRecentFinishedMatches=true" : "");

    }

    // teamFilter is added only when the filter is on and at least one team is selected; for
    // example, ids 3 and 8 are joined with commas via Util.concate.
    if (filterActive) {
      List<String> teamIds = getSelectedTeamIds();
      if (teamIds != null && teamIds.size() != 0) {
        url = Util.addArgument(url, "teamFilter", Util.concate(teamIds, ","));
      }
    }

    return url;
  }

  /**
   * Opens a short-lived TeamsDao and closes it before returning; getApiUrl allows for a null
   * result.
   */
  public List<String> getSelectedTeamIds() {
    TeamsDao dao = new TeamsDao(MainActivity.this);
    List<String> teamIds = dao.getSelectedTeamIds();
    dao.close();
    return teamIds;
  }

  /**
   * Has an empty body; called at the end of onCreate.
   */
  @TargetApi(16)
  public void createNotification() {

  }

}
