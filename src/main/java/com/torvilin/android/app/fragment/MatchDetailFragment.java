/*
 * Shows one cricket match as a mini scorecard header above three tabs: commentary, full scorecard
 * and comments. A poller fetches the match's mini scorecard again on each run and redraws the
 * header in place. onCreate builds the DAOs, the filter adapter, the optional banner ads and the
 * poller. onCreateView wires the tabs, the commentary filter drawer, the picture button, the
 * live-matches popup and the notification dialog, then fills the header from the stored Match and
 * from the last polled JSON. Public accessors keep state that lives longer than the view, such as
 * DAOs, the commentary adapter and filter, and the selected inning. The poller follows the
 * lifecycle: onPause pauses it, onResume resumes it and onDestroy destroys it.
 */
package com.torvilin.android.app.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvilin.android.adapter.CommentaryAdapter;
import com.torvilin.android.adapter.DrawerListAdapter;
import com.torvilin.android.adapter.LiveMatchesDialogListviewAdapter;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.dao.FullScorecardDao;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.enums.MatchType;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.listner.impl.PickSideClickListner;
import com.torvilin.android.model.Match;
import com.torvilin.android.util.Constants;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.AnimatedFragmentTabHost;
import com.torvilin.android.view.CustomRelativeLayout;
import com.torvilin.android.view.FragmentTabHost;
import com.torvilin.android.view.ImageLoaderView;
import com.torvilin.android.view.PictureButton;
import com.torvilin.android.view.PictureSelection;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AbsListView.OnScrollListener so it can be registered on the tab lists; the first
 * visible row decides whether the header is expanded or collapsed.
 */
public class MatchDetailFragment extends BaseFragment implements AbsListView.OnScrollListener
{

	/**
	 * Each tag is both the TabHost tab id and the child fragment tag; the filter drawer finds the
	 * commentary fragment through getChildFragmentManager().findFragmentByTag(TAB_COMMENTARY_TAG),
	 * so a tab tag and its fragment tag must stay the same string.
	 */
	private static final String TAB_SCORECARD_TAG = "Scorecard";
	private static final String TAB_COMMENTARY_TAG = "Commentary";
	private static final String TAB_COMMENTS_TAG = "Comments";

	/**
	 * Stored as view tags on the two supporter-count TextViews to record which team the user
	 * backs; at most one of the two carries PICKED at a time.
	 */
	public static final String PICKED = "1";
	public static final String NOT_PICKED = "0";

	private AnimatedFragmentTabHost mTabHost;

	private MatchListingDao matchListingDao;
	private Match match;

	private FullScorecardDao fullScorecardDao;
	/**
	 * Inning chosen in the full scorecard; it is -1 until setFullScorecardSelectedInningIndex sets
	 * it, and it is kept here so it outlives the tab fragment.
	 */
	private int selectedInningIndex = -1;

	private CommentaryDao commentaryDao;
	private CommentaryAdapter commentaryAdapter;
	/**
	 * Commentary event filter, read and written only through its accessors; 0 is the starting
	 * value, matching drawer row 0 ("All").
	 */
	private int commentaryInternalEventFilter = 0;

	private DrawerListAdapter filterListAdapter;
	/**
	 * Index of the open tab: 0 commentary, 1 scorecard, 2 comments, in addTab order. onPause saves
	 * it and onCreateView restores it, so returning from the back stack reopens the same tab.
	 */
	private int selectedTab = 0;
	private MiniScorecardViewHolder miniScorecardViewHolder;
	/**
	 * Picks what the venue line shows on each poll: it cycles 0, 1, 2 for live matches and 0, 1
	 * otherwise.
	 */
	private int miniScorecardRefreshTurn = 0;
	/**
	 * Set by the adView1 listener; the venue line is swapped for the ad only when this is true, so
	 * a failed ad never blanks the line.
	 */
	private boolean isAdLoaded = false;

	/**
	 * Drawer row whose filter was last applied; tapping that row again does nothing.
	 */
	private int drawerLastPosition = 0;
	/**
	 * Negative pixel offsets used as target top margins when the header collapses. The header
	 * moves up by the flag height (55dp). The tab host moves up by the height of whichever score
	 * layout is showing: 55dp for upcoming, 110dp for live first innings, 136dp for live with a
	 * previous-innings line, 120dp for completed.
	 */
	private float teamFlagHeight = -Util.dpToPixel(55);
	private float teamLiveFirstInningScoreHeight = -Util.dpToPixel(110);
	private float teamLiveRestInningScoreHeight = -Util.dpToPixel(136);
	private float teamScoreHeight = -Util.dpToPixel(120);
	private float teamScoreHeightUpcoming = -Util.dpToPixel(55);

	/**
	 * Last status applied by updateMatchStatus; refreshMiniScorecard compares against it so the
	 * visibility layout is rebuilt only when the status changes, not on every poll.
	 */
	private MatchStatus previousMatchStatus;
	/**
	 * Last first-visible row seen in onScroll; updateMatchStatus reuses it to re-run the slide
	 * after the header height changes.
	 */
	private int previousFirstVisibleItem = 0;
	/**
	 * Last "miniScorecard" object from the poller; onCreateView replays it so a recreated view
	 * shows scores before the next poll arrives.
	 */
	private JSONObject miniScorecard;
	private DataLoadScheduler miniScorecardScheduler;
	/**
	 * Sent as the allLiveMatches query parameter on each poll; it is true while the live-matches
	 * popup is open, so polls can also return the full list.
	 */
	private boolean isGetAllLiveMatches = false;
	private LinearLayout liveMatchIndicator;
	private RelativeLayout liveMatchesPopup;
	private ListView popupListView;
	private List<JSONObject> liveMatches;
	private LiveMatchesDialogListviewAdapter popupListAdapter;
	/**
	 * Last "otherLiveMatchesCount" from a poll; resizeLiveMatchesPopup uses it to set the popup
	 * height.
	 */
	private Integer liveMatchCount = 0;

	private ShowcaseView sv;
	/**
	 * Tracks whether the live-indicator showcase is on screen, so back can dismiss it and a second
	 * one is not stacked on top.
	 */
	private boolean isShowcaseVisible = false;
	/**
	 * The showcase is tried only once, after the first poll, because that poll decides whether the
	 * live indicator is visible.
	 */
	private boolean isFirstPoll = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// The base class must run first; the DAOs and ad views below need getActivity().
			super.onCreate(savedInstanceState);

			matchListingDao = new MatchListingDao(getActivity());
			// Goes through the lazy getter, so a DAO already set by setCommentaryDao is kept.
			commentaryDao = getCommentaryDao();
			// The order fixes the drawer positions 0, 1 and 2 that the item-click handler passes
			// to changeInternalEventFilter.
			String[] mFilterItems = { "All", "Boundaries", "Wickets" };
			filterListAdapter = new DrawerListAdapter(getActivity(), mFilterItems);

			// banner ads
			if (getShowCustomAds())
			{
				// adView1 and adView2 are inherited fields; they stay null when custom ads are
				// off, so every later use checks for null first.
				adView1 = new PublisherAdView(getActivity());
				adView1.setAdUnitId("YOUR_MINI_SCORECARD_AD_UNIT_ID");

				// All offered sizes are 44 high with different widths, so the ad server can pick a
				// width that fits the header slot.
				adView1.setAdSizes(new AdSize(1, 44), new AdSize(44, 44), new AdSize(60, 44), new AdSize(80, 44), new AdSize(100, 44));

				// Only records whether an ad is ready; the poll rotation in refreshMiniScorecard
				// reads isAdLoaded before showing the ad.
				adView1.setAdListener(new AdListener()
				{
					public void onAdLoaded()
					{
						isAdLoaded = true;
					}

					public void onAdFailedToLoad(int errorCode)
					{
						isAdLoaded = false;
					}
				});

				adView1.loadAd(new PublisherAdRequest.Builder().addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR).build());
				// Both ads start hidden; the header ad appears only on its rotation turn, and the
				// tab ad only on the scorecard and comments tabs.
				adView1.setVisibility(View.GONE);

				adView2 = new PublisherAdView(getActivity());
				adView2.setAdUnitId("YOUR_MATCH_DETAIL_TABS_AD_UNIT_ID");
				adView2.setAdSizes(new AdSize(1, 32), new AdSize(32, 32), new AdSize(60, 32));
				adView2.loadAd(new PublisherAdRequest.Builder().addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR).build());
				adView2.setVisibility(View.GONE);
			}

			// The poller is created in onCreate, not in onCreateView, so it exists before
			// onResume, onPause and onDestroy call into it and survives recreation of the view.
			startMiniScorecardPoller();
		}
		catch (Exception ex)
		{
			// Any setup failure ends in the generic error alert; fields set before the failure
			// stay as they are.
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			ex.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = null;

		try
		{
			// The base class inflates the layout; the rest of this method only finds and wires
			// views inside it.
			rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_match_detail);

			mTabHost = (AnimatedFragmentTabHost) rootView.findViewById(R.id.matchDetailTabhost);
			// Uses the child fragment manager so the tab fragments are children of this fragment;
			// the commentary fragment is later found by tag in that manager.
			mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.matchdetailtabcontent);

			// commentry, scroecard and comment head : inflate their xmls.
			View heading_Commentry = inflater.inflate(R.layout.match_detail_commentary_tab, container, false);
			View heading_Scroecard = inflater.inflate(R.layout.match_detail_scorecard_tab, container, false);
			View heading_Comments = inflater.inflate(R.layout.match_detail_comments_tab, container, false);

			final RelativeLayout matchDetailTabRightSection = (RelativeLayout) rootView.findViewById(R.id.matchDetailTabRightSection);
			// commentry, scroecard and comment head : bind frame.
			mTabHost.addTab(mTabHost.newTabSpec(TAB_COMMENTARY_TAG).setIndicator(heading_Commentry), CommentaryFragment.class, getArguments());
			mTabHost.addTab(mTabHost.newTabSpec(TAB_SCORECARD_TAG).setIndicator(heading_Scroecard), FullScorecardFragment.class, getArguments());
			mTabHost.addTab(mTabHost.newTabSpec(TAB_COMMENTS_TAG).setIndicator(heading_Comments), MatchCommentsFragment.class, getArguments());

			// setShowDividers exists only from API 11, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
			}

			// The weights 0.36 + 0.32 + 0.32 add up to 1, so the commentary header gets a slightly
			// wider share of the tab strip.
			LinearLayout.LayoutParams commentryHeadParam = (LinearLayout.LayoutParams) heading_Commentry.getLayoutParams();
			commentryHeadParam.weight = 0.36f;
			LinearLayout.LayoutParams scroecardHeadParam = (LinearLayout.LayoutParams) heading_Scroecard.getLayoutParams();
			scroecardHeadParam.weight = 0.32f;
			LinearLayout.LayoutParams commentsHeadParam = (LinearLayout.LayoutParams) heading_Comments.getLayoutParams();
			commentsHeadParam.weight = 0.32f;

			// Seprator And right section Indicator
			final ImageView commentaryRightSeprator = (ImageView) heading_Commentry.findViewById(R.id.matchDetailTabRightSeprator);
			final ImageView commentarySeprator = (ImageView) heading_Commentry.findViewById(R.id.matchDetailTabSeprator);
			final ImageView scorecardLeftSeprator = (ImageView) heading_Scroecard.findViewById(R.id.matchDetailTabLeftSeprator);
			final ImageView scorecardRightSeprator = (ImageView) heading_Scroecard.findViewById(R.id.matchDetailTabRightSeprator);
			final ImageView scorecardSeprator = (ImageView) heading_Scroecard.findViewById(R.id.matchDetailTabSeprator);
			final ImageView commentsLeftSeprator = (ImageView) heading_Comments.findViewById(R.id.matchDetailTabLeftSeprator);
			final ImageView commentsRightSeprator = (ImageView) heading_Comments.findViewById(R.id.matchDetailTabRightSeprator);
			final ImageView commentsSeprator = (ImageView) heading_Comments.findViewById(R.id.matchDetailTabSeprator);
			final ImageView tabLeftSeprator = (ImageView) matchDetailTabRightSection.findViewById(R.id.tabLeftSeprator);
			final Button filterToggleButton = (Button) matchDetailTabRightSection.findViewById(R.id.filterToggleButton);
			final DrawerLayout mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.matchDetailDrawerLayout);
			final PictureButton addPicture = (PictureButton) matchDetailTabRightSection.findViewById(R.id.addPicture);
			final View addPictureIcon = matchDetailTabRightSection.findViewById(R.id.addPictureIcon);

			// banner ads
			if (adView2 != null)
			{
				// A View can have only one parent. After the view is recreated, adView2 is still
				// attached to the old layout, so it is detached there before being added here;
				// adding it without this raises IllegalStateException.
				if (adView2.getParent() != matchDetailTabRightSection)
				{
					ViewGroup oldAdParent = (ViewGroup) adView2.getParent();
					if (oldAdParent != null)
					{
						oldAdParent.removeView(adView2);
					}
					matchDetailTabRightSection.addView(adView2);

					// After addView into a RelativeLayout the ad carries
					// RelativeLayout.LayoutParams, so the rules can pin it to the right edge and
					// centre it vertically.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adView2.getLayoutParams();
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					lp.rightMargin = Util.dpToPixel(5);
				}
			}

			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
			{
				@Override
				public void onTabChanged(String tabId)
				{

					// On the commentary tab the add-picture and filter controls show and the
					// drawer is unlocked so the filter drawer can be opened; the tab ad is hidden
					// there.
					if (TAB_COMMENTARY_TAG.equals(tabId))
					{
						commentaryRightSeprator.setVisibility(View.GONE);
						scorecardRightSeprator.setVisibility(View.GONE);
						commentsRightSeprator.setVisibility(View.GONE);
						scorecardLeftSeprator.setVisibility(View.VISIBLE);
						commentsLeftSeprator.setVisibility(View.GONE);
						tabLeftSeprator.setVisibility(View.GONE);
						commentarySeprator.setVisibility(View.GONE);
						scorecardSeprator.setVisibility(View.VISIBLE);
						commentsSeprator.setVisibility(View.VISIBLE);
						addPicture.setVisibility(View.VISIBLE);
						addPictureIcon.setVisibility(View.VISIBLE);
						filterToggleButton.setVisibility(View.VISIBLE);
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						if (adView2 != null)
						{
							adView2.setVisibility(View.GONE);
						}
					}
					else if (TAB_SCORECARD_TAG.equals(tabId))
					{
						commentaryRightSeprator.setVisibility(View.VISIBLE);
						scorecardRightSeprator.setVisibility(View.GONE);
						commentsRightSeprator.setVisibility(View.GONE);
						scorecardLeftSeprator.setVisibility(View.GONE);
						commentsLeftSeprator.setVisibility(View.VISIBLE);
						tabLeftSeprator.setVisibility(View.GONE);
						commentarySeprator.setVisibility(View.GONE);
						scorecardSeprator.setVisibility(View.GONE);
						commentsSeprator.setVisibility(View.VISIBLE);
						addPicture.setVisibility(View.GONE);
						addPictureIcon.setVisibility(View.GONE);
						filterToggleButton.setVisibility(View.GONE);
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						if (adView2 != null)
						{
							adView2.setVisibility(View.VISIBLE);
						}
					}
					else if (TAB_COMMENTS_TAG.equals(tabId))
					{
						commentaryRightSeprator.setVisibility(View.GONE);
						scorecardRightSeprator.setVisibility(View.VISIBLE);
						commentsRightSeprator.setVisibility(View.GONE);
						scorecardLeftSeprator.setVisibility(View.GONE);
						commentsLeftSeprator.setVisibility(View.GONE);
						tabLeftSeprator.setVisibility(View.VISIBLE);
						commentarySeprator.setVisibility(View.VISIBLE);
						scorecardSeprator.setVisibility(View.GONE);
						commentsSeprator.setVisibility(View.GONE);
						addPicture.setVisibility(View.GONE);
						addPictureIcon.setVisibility(View.GONE);
						filterToggleButton.setVisibility(View.GONE);
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						if (adView2 != null)
						{
							adView2.setVisibility(View.VISIBLE);
						}
					}

				}
			});

			// Reopens the tab saved in onPause, or tab 0 on first creation.
			mTabHost.setCurrentTab(selectedTab);

			final ListView mDrawerList = (ListView) rootView.findViewById(R.id.matchDetailRightDrawer);

			addPicture.setOnPictureSelectionListner(new PictureSelection.OnPictureSelectionListner()
			{
				@Override
				public void onPictureSelected(Bitmap bitmap)
				{
					try
					{
						// Does nothing until the match is known, because the title and status text
						// come from it.
						if (match != null)
						{
							// Builds a title such as "ABC v XYZ" from the upper-cased short names,
							// using Locale.US so case mapping does not depend on the device
							// language.
							String title = match.getFirstTeamShortName().toUpperCase(Locale.US) + " v " + match.getSecondTeamShortName().toUpperCase(Locale.US);
							StringBuilder venueStatus = new StringBuilder();
							MatchStatus matchStatus = match.getMatchStatus();

							if (MatchStatus.LIVE.equals(matchStatus))
							{
								venueStatus.append(getString(R.string.match_status_live_text));
							}
							else if (MatchStatus.UPCOMING.equals(matchStatus))
							{
								venueStatus.append(getString(R.string.match_status_upcoming_text));
							}
							else
							{
								venueStatus.append(getString(R.string.match_status_completed_text));
							}

							// The status line reads "<status>, <title>, <venue>"; every status
							// other than live or upcoming counts as completed.
							venueStatus.append(", ");
							venueStatus.append(match.getTitle());
							venueStatus.append(", ");
							venueStatus.append(match.getVenue());

							Bundle arguments = new Bundle();
							arguments.putSerializable("fragment", AddNewCommentFragment.class);

							// A null bitmap opens the comment screen without an image. Otherwise
							// the picture goes to a temp file in the cache dir and its path is
							// passed on. PNG is lossless, so the 90 quality value has no effect.
							if (bitmap != null)
							{
								File f = File.createTempFile("sharedImage", null, getActivity().getCacheDir());
								FileOutputStream fos = new FileOutputStream(f);
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
								fos.flush();
								fos.close();
								arguments.putString("imagePath", f.getAbsolutePath());
								arguments.putBoolean("showInCommentary", true);
							}
							arguments.putString("matchId", match.getId());
							arguments.putString("title", title);
							arguments.putString("venueStatus", venueStatus.toString());
							arguments.putString("backToText", new StringBuilder(getString(R.string.back_to_text)).append(" ").append(title).toString());
							// The target fragment class travels in the "fragment" argument, and
							// the activity opens it with a back link labelled "<back text>
							// <title>".
							getCustomActivity().startBackNavigationFragment(arguments);
						}

					}
					catch (Exception ex)
					{
						Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
						ex.printStackTrace();
					}
				}
			});

			filterToggleButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mDrawerLayout.openDrawer(mDrawerList);
				}
			});

			// Set the adapter for the list view
			mDrawerList.setAdapter(filterListAdapter);

			// The filter icon shows the active style whenever a row other than "All" (0) is
			// selected; reading the adapter keeps this right after the view is recreated.
			if (filterListAdapter.getSelectedItem().intValue() == 0)
			{
				filterToggleButton.setBackgroundResource(R.drawable.top_tab_filter);
			}
			else
			{
				filterToggleButton.setBackgroundResource(R.drawable.top_tab_filter_active);
			}

			// Set the list's click listener
			mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					try
					{
						// The drawer closes on every tap, even when the filter ends up unchanged.
						mDrawerLayout.closeDrawer(mDrawerList);

						if (drawerLastPosition != position)
						{
							CommentaryFragment commentaryFragment = (CommentaryFragment) getChildFragmentManager().findFragmentByTag(TAB_COMMENTARY_TAG);

							if (commentaryFragment != null)
							{
								// The row highlight and drawerLastPosition change only if the
								// commentary fragment accepts the new filter; on failure the
								// drawer keeps its old selection.
								boolean success = commentaryFragment.changeInternalEventFilter(position);

								if (success)
								{
									drawerLastPosition = position;

									// Clears the highlight on the two other rows by child index,
									// which treats the three filter rows as list children 0 to 2;
									// the tapped row is then marked selected.
									if (position == 0)
									{
										filterToggleButton.setBackgroundResource(R.drawable.top_tab_filter);
										mDrawerList.getChildAt(1).setBackgroundResource(R.drawable.grid);
										mDrawerList.getChildAt(2).setBackgroundResource(R.drawable.grid);
									}
									else
									{
										filterToggleButton.setBackgroundResource(R.drawable.top_tab_filter_active);

										if (position == 1)
										{
											mDrawerList.getChildAt(0).setBackgroundResource(R.drawable.grid);
											mDrawerList.getChildAt(2).setBackgroundResource(R.drawable.grid);
										}
										else if (position == 2)
										{
											mDrawerList.getChildAt(0).setBackgroundResource(R.drawable.grid);
											mDrawerList.getChildAt(1).setBackgroundResource(R.drawable.grid);
										}
									}

									filterListAdapter.setSelectedItem(position);
									view.setBackgroundResource(R.drawable.grid_selected);
								}
							}
						}
					}
					catch (Exception ex)
					{
						Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
					}
				}
			});

			// The live-matches indicator and popup are wired only for screens opened with a back
			// button.
			if (isAddBackButton())
			{
				// LIVE matches indicator
				liveMatchIndicator = (LinearLayout) rootView.findViewById(R.id.live_match_indicator);
				// Set when this screen was opened from the popup, so the indicator shows at once
				// instead of waiting for the first poll.
				boolean keepLiveMatchIndicator = getArguments().getBoolean("keepLiveMatchIndicator", Boolean.FALSE);
				if (keepLiveMatchIndicator)
				{
					liveMatchIndicator.setVisibility(View.VISIBLE);
				}

				liveMatchIndicator.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// start slide animation
						liveMatchesPopup.startAnimation(getSlideAnimation(null));

						// Visibility is read before the animation ends, so "not visible" here
						// means the popup is opening.
						boolean isVisible = liveMatchesPopup.getVisibility() == View.VISIBLE;
						if (!isVisible)
						{
							// Polls from now on request all live matches too, until the popup
							// closes.
							isGetAllLiveMatches = true;

							// Same endpoint as the poller's beforeRun, forced to
							// allLiveMatches=true.
							String serviceMethodName = "matches/" + getArguments().getCharSequence("matchId") + "/miniScorecard?userSupporting=true&shortFormatSupportingCount=true&allLiveMatches=" + isGetAllLiveMatches;

							final ProgressBar progBar = (ProgressBar) liveMatchesPopup.findViewById(R.id.live_matches_popup_progress);

							// resize popup window
							resizeLiveMatchesPopup();

							// load all live matches
							new AsyncDataLoader(getActivity(), false, false, RequestMethod.GET, APIVersion.VERSION_1)
							{

								@Override
								protected void onLoadComplete(JSONObject result)
								{
									// The spinner hides whether or not the load succeeded; a null
									// result leaves the list as it was.
									progBar.setVisibility(View.GONE);
									if (result != null)
									{
										try
										{
											JSONArray otherLiveMatches = result.getJSONArray("otherLiveMatches");

											// A new list and adapter replace the old ones on each
											// opening; updateLiveMatchesPopup later refills this
											// adapter from polls.
											liveMatches = new ArrayList<JSONObject>();
											for (int i = 0; i < otherLiveMatches.length(); i++)
											{
												JSONObject currentMatch = otherLiveMatches.getJSONObject(i);

												liveMatches.add(currentMatch);
											}
											popupListView.setVisibility(View.VISIBLE);

											popupListAdapter = new LiveMatchesDialogListviewAdapter(getActivity(), R.layout.single_live_match_summary, liveMatches);
											popupListView.setAdapter(popupListAdapter);

										}
										catch (Exception e)
										{
											Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), e.getMessage(), getActivity());
										}
									}
								}
							}.execute(serviceMethodName);
						}
						else
						{
							// Closing the popup stops requesting the full list on later polls.
							isGetAllLiveMatches = false;
						}
					}
				});

				// live matches popup list
				liveMatchesPopup = (RelativeLayout) rootView.findViewById(R.id.live_matches_popup);

				popupListView = (ListView) liveMatchesPopup.findViewById(R.id.live_matches_summary_listing);
				popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int arg2, long arg3)
					{
						// Opening another live match: this screen is popped and a new
						// MatchDetailFragment for that match takes its place. The match id comes
						// from a TextView inside the tapped row, and keepLiveMatchIndicator keeps
						// the indicator showing on the new screen.
						noAnimation = true;
						Bundle args = new Bundle();
						args.putSerializable("fragment", MatchDetailFragment.class);
						args.putString("matchId", ((TextView) view.findViewById(R.id.match_id)).getText().toString());
						args.putString("backToText", new StringBuilder(getActivity().getResources().getString(R.string.back_to_text)).append(" Matches").toString());
						args.putInt("matchStatus", MatchStatus.LIVE.getValue());
						args.putBoolean("keepLiveMatchIndicator", true);

						// Popping first means that switching between live matches swaps the
						// back-stack entry instead of stacking one screen per switch.
						getActivity().getSupportFragmentManager().popBackStack();

						// load match detail screen
						BaseFragment fragment = new MatchDetailFragment();
						fragment.setArguments(args);
						fragment.setAddBackButton(true);
						// commitAllowingStateLoss lets the switch go ahead even if state has
						// already been saved, at the cost of losing this transaction if the
						// activity is restored.
						getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_bottom, 0, R.anim.slide_in_from_left, R.anim.slide_out_to_right).replace(R.id.mainFramContent, fragment).addToBackStack(null).commitAllowingStateLoss();
					}
				});

			}

			// A new holder is built for every view creation; it caches the header views that
			// updateMiniScorecard, updateMatchStatus and the refresh methods write to.
			miniScorecardViewHolder = new MiniScorecardViewHolder();
			miniScorecardViewHolder.miniScorecardContainer = (CustomRelativeLayout) rootView.findViewById(R.id.miniScorecardContainer);
			miniScorecardViewHolder.spaceContainer = rootView.findViewById(R.id.detailSpaceContainer);
			miniScorecardViewHolder.adViewContainer = (RelativeLayout) rootView.findViewById(R.id.ad_view_container);

			miniScorecardViewHolder.firstTeamImg = (ImageLoaderView) rootView.findViewById(R.id.mini_scorecard_first_team_img);
			miniScorecardViewHolder.secondTeamImg = (ImageLoaderView) rootView.findViewById(R.id.mini_scorecard_second_team_img);
			miniScorecardViewHolder.firstTeamName = (TextView) rootView.findViewById(R.id.mini_scorecard_first_team_name);
			miniScorecardViewHolder.secondTeamName = (TextView) rootView.findViewById(R.id.mini_scorecard_second_team_name);
			miniScorecardViewHolder.matchStatus = (TextView) rootView.findViewById(R.id.mini_scorecard_match_status);
			miniScorecardViewHolder.matchVenue = (TextView) rootView.findViewById(R.id.mini_scorecard_match_venue);
			miniScorecardViewHolder.pickSideFirstTeam = (TextView) rootView.findViewById(R.id.pick_side_first_team_count);
			miniScorecardViewHolder.pickSideSecondTeam = (TextView) rootView.findViewById(R.id.pick_side_second_team_count);
			miniScorecardViewHolder.firstTeamHighlight = (ImageView) rootView.findViewById(R.id.mini_scorecard_first_team_highlight);
			miniScorecardViewHolder.secondTeamHighlight = (ImageView) rootView.findViewById(R.id.mini_scorecard_second_team_highlight);
			miniScorecardViewHolder.pickSideFirstTeamProgress = (ProgressBar) rootView.findViewById(R.id.pick_side_first_team_progress);
			miniScorecardViewHolder.pickSideSecondTeamProgress = (ProgressBar) rootView.findViewById(R.id.pick_side_second_team_progress);
			miniScorecardViewHolder.pickSideMessage = (TextView) rootView.findViewById(R.id.mini_scorecard_pick_side_message);
			miniScorecardViewHolder.firstTeamContainer = (RelativeLayout) rootView.findViewById(R.id.mini_scorecard_first_team_img_container);
			miniScorecardViewHolder.firstTeamPickSide = (ImageView) rootView.findViewById(R.id.pick_side_first_team_img);
			miniScorecardViewHolder.secondTeamContainer = (RelativeLayout) rootView.findViewById(R.id.mini_scorecard_second_team_img_container);
			miniScorecardViewHolder.secondTeamPickSide = (ImageView) rootView.findViewById(R.id.pick_side_second_team_img);

			miniScorecardViewHolder.firstTeamInning1Score = (TextView) rootView.findViewById(R.id.mini_scorecard_first_team_inning1_score);
			miniScorecardViewHolder.secondTeamInning1Score = (TextView) rootView.findViewById(R.id.mini_scorecard_second_team_inning1_score);
			miniScorecardViewHolder.firstTeamInning2Score = (TextView) rootView.findViewById(R.id.mini_scorecard_first_team_inning2_score);
			miniScorecardViewHolder.secondTeamInning2Score = (TextView) rootView.findViewById(R.id.mini_scorecard_second_team_inning2_score);
			miniScorecardViewHolder.firstTeamOver = (TextView) rootView.findViewById(R.id.mini_scorecard_first_team_over);
			miniScorecardViewHolder.secondTeamOver = (TextView) rootView.findViewById(R.id.mini_scorecard_second_team_over);
			miniScorecardViewHolder.matchResult = (TextView) rootView.findViewById(R.id.mini_scorecard_match_result);
			miniScorecardViewHolder.matchResultBottomPad = rootView.findViewById(R.id.mini_scorecard_match_result_bottom_pad);
			miniScorecardViewHolder.firstTeamWonArrow = (ImageView) rootView.findViewById(R.id.mini_scorecard_first_team_won_arrow_img);
			miniScorecardViewHolder.secondTeamWonArrow = (ImageView) rootView.findViewById(R.id.mini_scorecard_second_team_won_arrow_img);
			miniScorecardViewHolder.liveMatchScore = (TextView) rootView.findViewById(R.id.mini_scorecard_live_match_current_inning_score);
			miniScorecardViewHolder.liveMatchOver = (TextView) rootView.findViewById(R.id.mini_scorecard_live_match_current_inning_over);
			miniScorecardViewHolder.liveMatchRunRate = (TextView) rootView.findViewById(R.id.mini_scorecard_live_match_current_inning_runrate);
			miniScorecardViewHolder.liveMatchRequiredRunRate = (TextView) rootView.findViewById(R.id.mini_scorecard_live_match_current_inning_required_runrate);
			miniScorecardViewHolder.liveMatchPreviousScore = (TextView) rootView.findViewById(R.id.mini_scorecard_live_match_previous_inning_detail);
			miniScorecardViewHolder.performanceContainer = (RelativeLayout) rootView.findViewById(R.id.mini_scorecard_performance_container);
			miniScorecardViewHolder.firstBatsman = (TextView) rootView.findViewById(R.id.mini_scorecard_first_batsman);
			miniScorecardViewHolder.secondBatsman = (TextView) rootView.findViewById(R.id.mini_scorecard_second_batsman);
			miniScorecardViewHolder.firstBowler = (TextView) rootView.findViewById(R.id.mini_scorecard_first_bowler);
			miniScorecardViewHolder.secondBowler = (TextView) rootView.findViewById(R.id.mini_scorecard_second_bowler);
			miniScorecardViewHolder.scoreContainer = (RelativeLayout) rootView.findViewById(R.id.mini_scorecard_score_container);

			// Fonts are set once here; updateMiniScorecardLiveCurrentInning later switches the
			// batting team's name to semibold.
			miniScorecardViewHolder.firstTeamName.setTypeface(Application.OpenSans_Light_tf);
			miniScorecardViewHolder.secondTeamName.setTypeface(Application.OpenSans_Light_tf);
			miniScorecardViewHolder.matchStatus.setTypeface(Application.helvetica_tf);
			miniScorecardViewHolder.matchVenue.setTypeface(Application.helvetica_tf);
			miniScorecardViewHolder.firstTeamInning1Score.setTypeface(Application.big_noodle_titling_tf);
			miniScorecardViewHolder.secondTeamInning1Score.setTypeface(Application.big_noodle_titling_tf);
			miniScorecardViewHolder.firstTeamInning2Score.setTypeface(Application.big_noodle_titling_tf);
			miniScorecardViewHolder.secondTeamInning2Score.setTypeface(Application.big_noodle_titling_tf);
			miniScorecardViewHolder.matchResult.setTypeface(Application.OpenSans_Light_tf);

			miniScorecardViewHolder.pickSideMessage.setTypeface(Application.big_noodle_titling_tf);
			miniScorecardViewHolder.liveMatchScore.setTypeface(Application.big_noodle_titling_tf);
			miniScorecardViewHolder.liveMatchPreviousScore.setTypeface(Application.OpenSans_Light_tf);

			// match survives view recreation, so the lookup runs only the first time: first the
			// local match list, then, if the match is not stored there, the
			// "miniScorecardDetailed" endpoint, whose JSON is turned into a Match.
			final String matchId = getArguments().getString("matchId");
			if (match == null)
			{
				match = matchListingDao.findMatchById(matchId);
				if (match == null)
				{
					new AsyncDataLoader(getActivity(), true, false, APIVersion.VERSION_1)
					{
						@Override
						protected void onLoadComplete(JSONObject result)
						{
							if (result != null)
							{
								try
								{
									JSONObject miniScorecard = result.getJSONObject("miniScorecard");
									match = convertJsonToMatch(miniScorecard);

									// The header can only be filled after the match exists, so
									// both header updates run again here once the fetch returns.
									updateMiniScorecard();
									refreshMiniScorecard(miniScorecard);
								}
								catch (JSONException e)
								{
								}
							}
						}
					}.execute("matches/" + matchId + "/miniScorecardDetailed");
				}
			}

			final ImageView muteNotifsButton = (ImageView) rootView.findViewById(R.id.mute_notifs_button);

			// Opens the per-match notification settings dialog, with two switches: match alerts
			// and wicket alerts.
			muteNotifsButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// custom dialog
					final Dialog dialog = new Dialog(getActivity(), R.style.SettingsDialogSlideAnim);
					dialog.setContentView(R.layout.notification_settings_dialog);

					// header
					String alertHead = getResources().getString(R.string.notiication_settings);
					// The title is wrapped in HTML so it is drawn in white.
					dialog.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + alertHead + "</font>"));

					Button dialogButton = (Button) dialog.findViewById(R.id.close_dialog_button);

					dialogButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});

					Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
					Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);

					final ImageSwitcher matchPushNotificationSwitcher = (ImageSwitcher) dialog.findViewById(R.id.match_push_notification_btn);
					final ImageSwitcher wicketPushNotificationSwitcher = (ImageSwitcher) dialog.findViewById(R.id.wicket_push_notification_btn);

					matchPushNotificationSwitcher.setInAnimation(in);
					matchPushNotificationSwitcher.setOutAnimation(out);

					wicketPushNotificationSwitcher.setInAnimation(in);
					wicketPushNotificationSwitcher.setOutAnimation(out);

					final ProgressBar matchPushProgress = (ProgressBar) dialog.findViewById(R.id.match_push_progress);
					final ProgressBar wicketPushProgress = (ProgressBar) dialog.findViewById(R.id.wicket_push_progress);

					matchPushNotificationSwitcher.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// Flips the switcher image and the stored flag, then posts both flags,
							// so the server always gets the full pair of settings.
							if (matchPushNotificationStatus)
							{
								matchPushNotificationSwitcher.showPrevious();
								matchPushNotificationStatus = false;
							}
							else
							{
								matchPushNotificationSwitcher.showNext();
								matchPushNotificationStatus = true;
							}

							updatePushControl(matchId, dialog, matchPushProgress);
						}
					});

					wicketPushNotificationSwitcher.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							if (wicketPushNotificationStatus)
							{
								wicketPushNotificationSwitcher.showPrevious();
								wicketPushNotificationStatus = false;
							}
							else
							{
								wicketPushNotificationSwitcher.showNext();
								wicketPushNotificationStatus = true;
							}

							updatePushControl(matchId, dialog, wicketPushProgress);
						}
					});

					// Both flags null means the server settings have not been fetched in this
					// fragment yet. The first opening loads them and shows the dialog; later
					// openings reuse the cached flags with no request.
					if (matchPushNotificationStatus == null && wicketPushNotificationStatus == null)
					{
						String serviceUrl = "matches/" + matchId + "/matchPush?guid=" + Application.getGuid() + "&pushTokenType=2";

						new AsyncDataLoader(getActivity(), true, false, RequestMethod.GET, APIVersion.VERSION_1, true, false)
						{
							@Override
							protected void onLoadComplete(JSONObject result)
							{
								if (result != null)
								{
									try
									{
										// A missing key counts as off, so the switch keeps its
										// default image.
										matchPushNotificationStatus = result.has("startStopPush") ? result.getBoolean("startStopPush") : false;
										wicketPushNotificationStatus = result.has("wicketPush") ? result.getBoolean("wicketPush") : false;

										if (matchPushNotificationStatus)
										{
											matchPushNotificationSwitcher.setImageResource(R.drawable.btn_on);
										}

										if (wicketPushNotificationStatus)
										{
											wicketPushNotificationSwitcher.setImageResource(R.drawable.btn_on);
										}
									}
									catch (Exception e)
									{
									}
								}

								// The dialog is shown once the load finishes, whether or not a
								// result arrived.
								dialog.show();
							}
						}.execute(serviceUrl);
					}
					else
					{
						if (matchPushNotificationStatus)
						{
							matchPushNotificationSwitcher.setImageResource(R.drawable.btn_on);
						}

						if (wicketPushNotificationStatus)
						{
							wicketPushNotificationSwitcher.setImageResource(R.drawable.btn_on);
						}

						dialog.show();
					}
				}
			});

			updateMiniScorecard();

			refreshMiniScorecard(miniScorecard);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			rootView = null;
		}

		return rootView;
	}

	/**
	 * Cached notification flags shared by the dialog handlers and updatePushControl; null means
	 * not yet loaded.
	 */
	Boolean matchPushNotificationStatus = null;
	Boolean wicketPushNotificationStatus = null;

	/**
	 * Posts both current flags in one request, for example
	 * "...&startStopPush=true&wicketPush=false". On failure the dialog closes and an alert shows;
	 * the local flags keep their toggled values.
	 */
	private void updatePushControl(String matchId, final Dialog dialog, final ProgressBar pushProgress)
	{
		pushProgress.setVisibility(View.VISIBLE);

		String serviceUrl = "matches/" + matchId + "/matchPush?guid=" + Application.getGuid() + "&pushTokenType=2&startStopPush=" + matchPushNotificationStatus + "&wicketPush=" + wicketPushNotificationStatus;

		new AsyncDataLoader(getActivity(), false, false, RequestMethod.POST, APIVersion.VERSION_1, true, false)
		{
			@Override
			protected void onLoadComplete(JSONObject result)
			{
				pushProgress.setVisibility(View.INVISIBLE);

				if (result == null)
				{
					dialog.dismiss();
					Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
				}
			}
		}.execute(serviceUrl);
	}

	/**
	 * Draws the parts of the header that come from Match rather than from polls: ad slot, flags,
	 * names, status, venue line and pick-side listeners. It does nothing until both the match and
	 * the view holder exist.
	 */
	private void updateMiniScorecard()
	{
		if (match != null)
		{
			if (miniScorecardViewHolder != null)
			{
				if (adView1 != null)
				{
					// The same single-parent move as for adView2, this time into the header's ad
					// container.
					if (adView1.getParent() != miniScorecardViewHolder.adViewContainer)
					{
						ViewGroup oldAdParent = (ViewGroup) adView1.getParent();
						if (oldAdParent != null)
						{
							oldAdParent.removeView(adView1);
						}
						miniScorecardViewHolder.adViewContainer.addView(adView1);

						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adView1.getLayoutParams();
						lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					}
				}

				String firstTeamImgURL = match.getFirstTeamFlagURL();
				miniScorecardViewHolder.firstTeamImg.displayImage(firstTeamImgURL);

				String secondTeamImgURL = match.getSecondTeamFlagURL();
				miniScorecardViewHolder.secondTeamImg.displayImage(secondTeamImgURL);

				String firstTeamId = match.getFirstTeamId();
				String firstTeamShortName = match.getFirstTeamShortName();
				miniScorecardViewHolder.firstTeamName.setText(firstTeamShortName);

				String secondTeamId = match.getSecondTeamId();
				String secondTeamShortName = match.getSecondTeamShortName();
				miniScorecardViewHolder.secondTeamName.setText(secondTeamShortName);

				MatchStatus matchStatus = match.getMatchStatus();
				updateMatchStatus(matchStatus);

				// Joins title, date and venue with ", ", skipping empty parts at the start. Title
				// "1st Test" with a date and venue "Oval" gives "1st Test, <date>, Oval"; with no
				// title it gives "<date>, Oval". Live and completed matches share one date format;
				// upcoming uses its own.
				String matchVenue = "";
				String columnValue = match.getTitle();
				if (!Util.isNullOrEmpty(columnValue))
				{
					matchVenue += columnValue;
				}

				if (!Util.isNullOrEmpty(matchVenue))
				{
					matchVenue += ", ";
				}

				Date dateTime = match.getDate();
				if (dateTime != null)
				{
					if (MatchStatus.LIVE.equals(matchStatus))
					{
						matchVenue += DateUtils.format(dateTime, DateUtils.finishedMatchesDateFormat);
					}
					else if (MatchStatus.UPCOMING.equals(matchStatus))
					{
						matchVenue += DateUtils.format(dateTime, DateUtils.upcomingMatchesDateFormat);
					}
					else
					{
						matchVenue += DateUtils.format(dateTime, DateUtils.finishedMatchesDateFormat);
					}
				}

				if (!Util.isNullOrEmpty(matchVenue))
				{
					matchVenue += ", ";
				}

				columnValue = match.getVenue();
				if (!Util.isNullOrEmpty(columnValue))
				{
					matchVenue += columnValue;
				}

				miniScorecardViewHolder.matchVenue.setText(matchVenue);

				// Counts reset to "0" and neither team picked; the next refreshMiniScorecard fills
				// in the real counts and the user's side.
				miniScorecardViewHolder.pickSideFirstTeam.setText("0");
				miniScorecardViewHolder.pickSideFirstTeam.setTag(NOT_PICKED);
				miniScorecardViewHolder.pickSideSecondTeam.setText("0");
				miniScorecardViewHolder.pickSideSecondTeam.setTag(NOT_PICKED);

				String firstTeamName = match.getFirstTeamName();
				int firstTeamType = match.getFirstTeamType();
				// Each team container gets its own listener with that team's id, name, type, count
				// view and spinner. Both containers and this fragment are passed in too.
				miniScorecardViewHolder.firstTeamContainer.setOnClickListener(new PickSideClickListner(match.getId(), firstTeamId, firstTeamName, firstTeamType, miniScorecardViewHolder.pickSideMessage, miniScorecardViewHolder.pickSideFirstTeam, getActivity(), miniScorecardViewHolder.firstTeamContainer, miniScorecardViewHolder.secondTeamContainer, miniScorecardViewHolder.pickSideFirstTeamProgress, this));

				String secondTeamName = match.getSecondTeamName();
				int secondTeamType = match.getSecondTeamType();
				miniScorecardViewHolder.secondTeamContainer.setOnClickListener(new PickSideClickListner(match.getId(), secondTeamId, secondTeamName, secondTeamType, miniScorecardViewHolder.pickSideMessage, miniScorecardViewHolder.pickSideSecondTeam, getActivity(), miniScorecardViewHolder.firstTeamContainer, miniScorecardViewHolder.secondTeamContainer, miniScorecardViewHolder.pickSideSecondTeamProgress, this));
			}
		}
	}

	/**
	 * Collapses or expands the header and slides the tab host to match. It collapses once the
	 * first visible row is past 1, and always for lists tagged as the scorecard or comments tab.
	 * Collapsed, the header's target top margin is -55dp, and the tab host's target depends on
	 * which score layout is visible.
	 */
	public void scrollMiniScorecardWithCommentary(AbsListView view, int firstVisibleItem, boolean isShowLiveMatchClick)
	{
		if (miniScorecardViewHolder != null)
		{
			try
			{
				int visibleItem;

				// visibleItem 0-top, 1-bottom
				if (firstVisibleItem > 1)
				{
					visibleItem = 1;
				}
				else
				{
					visibleItem = 0;
				}

				// A null view (from updateMatchStatus) skips the tab test, so only
				// firstVisibleItem decides.
				boolean isScorecardOrCommentsTab = view != null && view.getTag() != null && (view.getTag().equals(MatchCommentsFragment.MATCH_COMMENTS_FRAGMENT_TAG) || view.getTag().equals(FullScorecardFragment.FULL_SCORECARD_FRAGMENT_TAG));
				if (isScorecardOrCommentsTab)
				{
					visibleItem = 1;
				}

				// Example: firstVisibleItem 3 gives visibleItem 1 and a target of (int)
				// teamFlagHeight, about -110 px at density 2. From a top margin of 0 that makes
				// deltaY -110, an upward slide.
				int currentMiniScorecardStep = (int) (teamFlagHeight * visibleItem);
				RelativeLayout.LayoutParams miniScorecardParams = (RelativeLayout.LayoutParams) miniScorecardViewHolder.miniScorecardContainer.getLayoutParams();

				if (miniScorecardParams.topMargin != currentMiniScorecardStep)
				{
					// isAnimating, set below, stops a new slide from starting on each scroll event
					// while one is still running.
					if (!miniScorecardViewHolder.miniScorecardContainer.isAnimating)
					{
						final int deltaY = currentMiniScorecardStep - miniScorecardParams.topMargin;

						Animation miniScorecardAnimation = new TranslateAnimation(0, 0, 0, deltaY);
						miniScorecardAnimation.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								// show ad
								if (deltaY > 0)
								{
									miniScorecardViewHolder.adViewContainer.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								// hide ad
								if (deltaY < 0)
								{
									miniScorecardViewHolder.adViewContainer.setVisibility(View.GONE);
								}
							}
						});
						miniScorecardAnimation.setDuration(500);

						// deltaY, endMode and the space view are handed to the custom header
						// layout along with the animation; endMode is 0 here and 1 for the tab
						// host.
						miniScorecardViewHolder.miniScorecardContainer.endMode = 0;
						miniScorecardViewHolder.miniScorecardContainer.deltaY = deltaY;
						miniScorecardViewHolder.miniScorecardContainer.spaceContainer = miniScorecardViewHolder.spaceContainer;
						miniScorecardViewHolder.miniScorecardContainer.isAnimating = true;

						int currentTabStep;
						RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) mTabHost.getLayoutParams();
						if (miniScorecardViewHolder.scoreContainer.getVisibility() == View.GONE)
						{
							currentTabStep = (int) (teamScoreHeightUpcoming * visibleItem);
						}
						else
						{
							if (miniScorecardViewHolder.liveMatchScore.getVisibility() == View.VISIBLE && miniScorecardViewHolder.liveMatchPreviousScore.getVisibility() == View.VISIBLE)
							{
								currentTabStep = (int) (teamLiveRestInningScoreHeight * visibleItem);
							}
							else if (miniScorecardViewHolder.liveMatchScore.getVisibility() == View.VISIBLE && miniScorecardViewHolder.liveMatchPreviousScore.getVisibility() != View.VISIBLE)
							{
								currentTabStep = (int) (teamLiveFirstInningScoreHeight * visibleItem);
							}
							else
							{
								currentTabStep = (int) (teamScoreHeight * visibleItem);
							}
						}

						int tabDeltaY = currentTabStep - tabParams.topMargin;

						Animation tabAnimation = new TranslateAnimation(0, 0, 0, tabDeltaY);
						tabAnimation.setDuration(500);

						mTabHost.endMode = 1;
						mTabHost.deltaY = tabDeltaY;
						mTabHost.isAnimating = true;

						// The bottom margin is always set to minus the size of the tab shift: a
						// tabDeltaY of 240 or -240 both give -240.
						if (tabDeltaY >= 0)
						{
							tabDeltaY *= -1;
						}

						tabParams.bottomMargin = tabDeltaY;
						mTabHost.requestLayout();

						// Both slides start together and last the same 500 ms, so the header and
						// tabs move as one.
						miniScorecardViewHolder.miniScorecardContainer.startAnimation(miniScorecardAnimation);
						mTabHost.startAnimation(tabAnimation);
					}
				}
			}
			catch (Exception e)
			{
				// On any error both animating flags are cleared so later scroll events can try
				// again.
				e.printStackTrace();
				miniScorecardViewHolder.miniScorecardContainer.isAnimating = false;
				mTabHost.isAnimating = false;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Scroll callbacks with no visible rows, as happens during layout of an empty list, are
		// ignored.
		if (visibleItemCount > 0)
		{
			scrollMiniScorecardWithCommentary(view, firstVisibleItem, false);

			// Saved so updateMatchStatus can rebuild the slide from the last known scroll
			// position.
			previousFirstVisibleItem = firstVisibleItem;
		}
	}

	public void startMiniScorecardPoller()
	{
		// The scheduler calls beforeRun for the URL and processPollingData with each result; the
		// numeric arguments are passed through unchanged.
		miniScorecardScheduler = new DataLoadScheduler(getActivity(), RequestMethod.GET, APIVersion.VERSION_1, 0, 6, true)
		{

			@Override
			public void processPollingData(final JSONObject result)
			{
				if (result != null)
				{
					try
					{
						// View changes are posted to the UI thread, since the header views may
						// only be touched there.
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// Stored before the refresh so that a recreated view can
									// replay this poll.
									miniScorecard = result.getJSONObject("miniScorecard");

									refreshMiniScorecard(miniScorecard);

									// check for more live matches
									if (result.has("otherLiveMatchesCount"))
									{
										liveMatchCount = result.getInt("otherLiveMatchesCount");
										if (liveMatchCount > 0)
										{
											liveMatchIndicator.setVisibility(View.VISIBLE);

											JSONArray otherLiveMatches = result.has("otherLiveMatches") ? result.getJSONArray("otherLiveMatches") : null;
											updateLiveMatchesPopup(otherLiveMatches);
										}
										else
										{
											liveMatchIndicator.setVisibility(View.INVISIBLE);
										}
									}

									// showcase the liveMatchIndicator indicator the first time we enter this screen
									if (isFirstPoll)
									{
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										{
											showcaseLiveMatchIndicator();
										}

										isFirstPoll = false;
									}
								}
								catch (Exception ex)
								{
								}
							}
						});
					}
					catch (Exception e)
					{
					}
				}
			}

			@Override
			public boolean beforeRun()
			{
				// The URL is rebuilt before every run so it picks up the current allLiveMatches
				// flag; returning true lets the run go ahead.
				String serviceMethodName = "matches/" + getArguments().getCharSequence("matchId") + "/miniScorecard?userSupporting=true&shortFormatSupportingCount=true&allLiveMatches=" + isGetAllLiveMatches;
				setUrl(serviceMethodName);
				return true;
			}

		};
	}

	/**
	 * Points out the live-matches indicator, but only when it is visible and no showcase is
	 * already on screen. The singleShot id tells the showcase library to show this hint once only
	 * under that id.
	 */
	private void showcaseLiveMatchIndicator()
	{
		// showcase the liveMatchIndicator
		if (!isShowcaseVisible)
		{
			boolean isShowcaseEnable = liveMatchIndicator.getVisibility() == View.VISIBLE;
			if (isShowcaseEnable)
			{
				ViewTarget target = new ViewTarget(liveMatchIndicator);
				sv = new ShowcaseView.Builder(getActivity()).setTarget(target).setContentTitle(R.string.showcase_live_match_indi_heading).setContentText(R.string.showcase_live_match_indi_text).setStyle(R.style.CustomShowcaseTheme, Application.OpenSans_Regular_tf, Application.OpenSans_Regular_tf).setShowcaseEventListener(new OnShowcaseEventListener()
				{
					@Override
					public void onShowcaseViewShow(ShowcaseView showcaseView)
					{
						isShowcaseVisible = true;
					}

					@Override
					public void onShowcaseViewHide(ShowcaseView showcaseView)
					{

					}

					@Override
					public void onShowcaseViewDidHide(ShowcaseView showcaseView)
					{
						isShowcaseVisible = false;
					}
				}).hideOnTouchOutside().singleShot(Constants.LIVE_MATCHES_INDIC_SHOWCASE_ID).build();

				// The dismiss button goes to the bottom-right corner, 130dp from the right and
				// 320dp from the bottom.
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				int marginBottom = Util.dpToPixel(320);
				int marginRight = Util.dpToPixel(130);
				lps.setMargins(0, 0, marginRight, marginBottom);

				sv.setButtonPosition(lps);
			}
		}
	}

	/**
	 * Rebuilds the popup list from a poll's "otherLiveMatches". A null or empty array leaves the
	 * current list untouched. The list and the adapter get the same items, and then the popup is
	 * resized.
	 */
	private void updateLiveMatchesPopup(JSONArray otherLiveMatches)
	{
		try
		{
			if (otherLiveMatches != null && otherLiveMatches.length() > 0)
			{
				liveMatches = new ArrayList<JSONObject>();
				popupListAdapter.clear();

				for (int i = 0; i < otherLiveMatches.length(); i++)
				{
					JSONObject currentMatch = otherLiveMatches.getJSONObject(i);

					liveMatches.add(currentMatch);
					popupListAdapter.add(currentMatch);
				}

				popupListAdapter.notifyDataSetChanged();

				// resize popup window
				resizeLiveMatchesPopup();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows or hides the header sections for a match status. Live shows the current score, run
	 * rates and batsman and bowler lines. Upcoming hides all scores. Any other status counts as
	 * completed and shows both teams' scores and the result. Afterwards the slide is re-run,
	 * because the tab offset depends on which sections are visible.
	 */
	public void updateMatchStatus(MatchStatus matchStatusType)
	{
		MatchType matchType = match == null ? null : match.getMatchType();
		if (MatchStatus.LIVE.equals(matchStatusType))
		{
			String statusString = getString(R.string.match_status_live_text);
			miniScorecardViewHolder.matchStatus.setText(statusString);
			miniScorecardViewHolder.matchStatus.setTextColor(Color.parseColor("#e14f2d"));

			miniScorecardViewHolder.firstTeamInning1Score.setVisibility(View.GONE);
			miniScorecardViewHolder.secondTeamInning1Score.setVisibility(View.GONE);
			miniScorecardViewHolder.firstTeamInning2Score.setVisibility(View.GONE);
			miniScorecardViewHolder.secondTeamInning2Score.setVisibility(View.GONE);
			miniScorecardViewHolder.firstTeamOver.setVisibility(View.GONE);
			miniScorecardViewHolder.secondTeamOver.setVisibility(View.GONE);
			miniScorecardViewHolder.matchResult.setVisibility(View.GONE);
			miniScorecardViewHolder.matchResultBottomPad.setVisibility(View.GONE);
			miniScorecardViewHolder.firstTeamWonArrow.setVisibility(View.GONE);
			miniScorecardViewHolder.secondTeamWonArrow.setVisibility(View.GONE);

			miniScorecardViewHolder.scoreContainer.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.liveMatchScore.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.liveMatchOver.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.liveMatchRunRate.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.liveMatchRequiredRunRate.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.liveMatchPreviousScore.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.performanceContainer.setVisibility(View.VISIBLE);
		}
		else if (MatchStatus.UPCOMING.equals(matchStatusType))
		{
			String statusString = getString(R.string.match_status_upcoming_text);
			miniScorecardViewHolder.matchStatus.setText(statusString);
			miniScorecardViewHolder.matchStatus.setTextColor(Color.parseColor("#999999"));
			miniScorecardViewHolder.scoreContainer.setVisibility(View.GONE);
			miniScorecardViewHolder.performanceContainer.setVisibility(View.GONE);

			miniScorecardViewHolder.firstTeamHighlight.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.secondTeamHighlight.setVisibility(View.INVISIBLE);
		}
		else
		{
			String statusString = getString(R.string.match_status_completed_text);
			miniScorecardViewHolder.matchStatus.setText(statusString);
			miniScorecardViewHolder.matchStatus.setTextColor(Color.parseColor("#999999"));

			// Completed Test matches show a second-innings row for each team in place of the overs
			// line; other formats show overs.
			if (MatchType.TEST.equals(matchType))
			{
				miniScorecardViewHolder.firstTeamInning2Score.setVisibility(View.VISIBLE);
				miniScorecardViewHolder.secondTeamInning2Score.setVisibility(View.VISIBLE);
				miniScorecardViewHolder.firstTeamOver.setVisibility(View.INVISIBLE);
				miniScorecardViewHolder.secondTeamOver.setVisibility(View.INVISIBLE);
			}
			else
			{
				miniScorecardViewHolder.firstTeamInning2Score.setVisibility(View.INVISIBLE);
				miniScorecardViewHolder.secondTeamInning2Score.setVisibility(View.INVISIBLE);
				miniScorecardViewHolder.firstTeamOver.setVisibility(View.VISIBLE);
				miniScorecardViewHolder.secondTeamOver.setVisibility(View.VISIBLE);
			}

			miniScorecardViewHolder.scoreContainer.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.firstTeamInning1Score.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.secondTeamInning1Score.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.matchResult.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.matchResultBottomPad.setVisibility(View.VISIBLE);
			miniScorecardViewHolder.firstTeamWonArrow.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.secondTeamWonArrow.setVisibility(View.INVISIBLE);

			miniScorecardViewHolder.firstTeamHighlight.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.secondTeamHighlight.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.liveMatchScore.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.liveMatchOver.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.liveMatchRunRate.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.liveMatchRequiredRunRate.setVisibility(View.INVISIBLE);
			miniScorecardViewHolder.liveMatchPreviousScore.setVisibility(View.GONE);
			miniScorecardViewHolder.performanceContainer.setVisibility(View.GONE);
		}

		// Passing a null view means the scroll position alone decides expanded or collapsed.
		scrollMiniScorecardWithCommentary(null, previousFirstVisibleItem, false);

		previousMatchStatus = matchStatusType;
	}

	/**
	 * Applies one mini scorecard JSON to the header. The status layout is rebuilt only when
	 * matchStatusId differs from the last status. Supporter counts and the picked team are
	 * updated, and then the status branch fills scores and rotates the venue line.
	 */
	public void refreshMiniScorecard(JSONObject result)
	{
		if (result != null)
		{
			try
			{
				MatchStatus matchStatusType = null;

				if (result.has("matchStatusId"))
				{
					matchStatusType = MatchStatus.getType(result.getInt("matchStatusId"));
				}

				if (!matchStatusType.equals(previousMatchStatus))
				{
					updateMatchStatus(matchStatusType);
				}

				// Type String
				if (result.has("team1SupportingCount"))
				{
					String supportingCount1 = result.getString("team1SupportingCount");
					if (supportingCount1 != null)
					{
						miniScorecardViewHolder.pickSideFirstTeam.setText(supportingCount1);
					}
				}

				if (result.has("team2SupportingCount"))
				{
					String supportingCount2 = result.getString("team2SupportingCount");
					if (supportingCount2 != null)
					{
						miniScorecardViewHolder.pickSideSecondTeam.setText(supportingCount2);
					}
				}

				// Type Object
				if (result.has("supportingTeam"))
				{
					JSONObject supportingTeam = result.getJSONObject("supportingTeam");
					if (supportingTeam != null && supportingTeam.has("id"))
					{
						String supportingTeamId = supportingTeam.getString("id");
						if (supportingTeamId != null)
						{

							// The supported team is matched by id, ignoring case, against either
							// side of the match; an id matching neither side changes nothing.
							if (match != null && match.getFirstTeamId() != null && match.getFirstTeamId().equalsIgnoreCase(supportingTeamId))
							{
								miniScorecardViewHolder.firstTeamPickSide.setImageResource(R.drawable.tag_love_red);
								miniScorecardViewHolder.secondTeamPickSide.setImageResource(R.drawable.tag_love);
								miniScorecardViewHolder.pickSideFirstTeam.setTag(PICKED);
								miniScorecardViewHolder.pickSideSecondTeam.setTag(NOT_PICKED);
							}
							else if (match != null && match.getSecondTeamId() != null && match.getSecondTeamId().equalsIgnoreCase(supportingTeamId))
							{
								miniScorecardViewHolder.firstTeamPickSide.setImageResource(R.drawable.tag_love);
								miniScorecardViewHolder.secondTeamPickSide.setImageResource(R.drawable.tag_love_red);
								miniScorecardViewHolder.pickSideFirstTeam.setTag(NOT_PICKED);
								miniScorecardViewHolder.pickSideSecondTeam.setTag(PICKED);
							}
						}
					}
				}

				// Check match status and replace MatchVenue view with Ad view
				if (MatchStatus.LIVE.equals(matchStatusType))
				{
					String venue = match == null ? "" : match.getVenue();

					// Live rotation over three polls: turn 0 shows "currentStatus" (venue if
					// empty), turn 1 shows "result" (venue if empty), turn 2 shows the ad if one
					// is loaded. Without an ad, turn 2 leaves turn 1's text on screen.
					if (miniScorecardRefreshTurn == 0)
					{
						if (adView1 != null)
						{
							adView1.setVisibility(View.INVISIBLE);
						}
						miniScorecardViewHolder.matchVenue.setVisibility(View.VISIBLE);

						if (result.has("currentStatus"))
						{
							String currentStatus = result.getString("currentStatus");
							if (!Util.isNullOrEmpty(currentStatus))
							{
								miniScorecardViewHolder.matchVenue.setText(currentStatus);
							}
							else
							{
								miniScorecardViewHolder.matchVenue.setText(venue);
							}
						}
					}
					else if (miniScorecardRefreshTurn == 1)
					{
						if (result.has("result"))
						{
							if (adView1 != null)
							{
								adView1.setVisibility(View.INVISIBLE);
							}

							miniScorecardViewHolder.matchVenue.setVisibility(View.VISIBLE);
							String resultText = result.getString("result");
							if (!Util.isNullOrEmpty(resultText))
							{
								miniScorecardViewHolder.matchVenue.setText(resultText);
							}
							else
							{
								miniScorecardViewHolder.matchVenue.setText(venue);
							}
						}
					}
					else if (miniScorecardRefreshTurn == 2)
					{
						if (adView1 != null)
						{
							if (isAdLoaded)
							{
								adView1.setVisibility(View.VISIBLE);
								miniScorecardViewHolder.matchVenue.setVisibility(View.INVISIBLE);
							}
						}
					}

					// Example: turn 2 becomes 3, and 3 % 3 brings it back to 0.
					miniScorecardRefreshTurn++;
					miniScorecardRefreshTurn = miniScorecardRefreshTurn % 3;

					// JSONArray
					if (result.has("innings"))
					{
						JSONArray innings = result.getJSONArray("innings");
						if (innings != null && innings.length() > 0)
						{
							updateMiniScorecardLiveInnings(innings, result);
						}
					}

					// Type Object
					miniScorecardViewHolder.firstBatsman.setText("");
					miniScorecardViewHolder.secondBatsman.setText("");
					miniScorecardViewHolder.firstBowler.setText("");
					miniScorecardViewHolder.secondBowler.setText("");

					if (result.has("batsman1"))
					{
						JSONObject batsman1 = result.getJSONObject("batsman1");
						if (batsman1 != null)
						{
							String name = getBatsmanPerformance(batsman1);
							miniScorecardViewHolder.firstBatsman.setText(name);
						}
					}

					if (result.has("batsman2"))
					{
						JSONObject batsman2 = result.getJSONObject("batsman2");
						if (batsman2 != null)
						{
							String name = getBatsmanPerformance(batsman2);
							miniScorecardViewHolder.secondBatsman.setText(name);
						}
					}

					if (result.has("bowler1"))
					{
						JSONObject bowler1 = result.getJSONObject("bowler1");
						if (bowler1 != null)
						{
							String name = getBowlerPerformance(bowler1);
							miniScorecardViewHolder.firstBowler.setText(name);
						}
					}

					if (result.has("bowler2"))
					{
						JSONObject bowler2 = result.getJSONObject("bowler2");
						if (bowler2 != null)
						{
							String name = getBowlerPerformance(bowler2);
							miniScorecardViewHolder.secondBowler.setText(name);
						}
					}
				}
				else if (MatchStatus.UPCOMING.equals(matchStatusType))
				{
					// Upcoming rotation over two polls: venue line on turn 0, ad on turn 1 if
					// loaded.
					if (miniScorecardRefreshTurn == 0)
					{
						if (adView1 != null)
						{
							adView1.setVisibility(View.INVISIBLE);
						}
						miniScorecardViewHolder.matchVenue.setVisibility(View.VISIBLE);
					}
					else if (miniScorecardRefreshTurn == 1)
					{
						if (adView1 != null)
						{
							if (isAdLoaded)
							{
								adView1.setVisibility(View.VISIBLE);
								miniScorecardViewHolder.matchVenue.setVisibility(View.INVISIBLE);
							}
						}
					}

					// A turn of 2 left over from live polling matches neither case here; it
					// becomes 3 % 2 = 1.
					miniScorecardRefreshTurn++;
					miniScorecardRefreshTurn = miniScorecardRefreshTurn % 2;
				}
				else
				{
					// Completed matches use the same two-step venue/ad rotation, then fill innings
					// scores, result text and the winner arrow.
					if (miniScorecardRefreshTurn == 0)
					{
						if (adView1 != null)
						{
							adView1.setVisibility(View.INVISIBLE);
						}
						miniScorecardViewHolder.matchVenue.setVisibility(View.VISIBLE);
					}
					else if (miniScorecardRefreshTurn == 1)
					{
						if (adView1 != null)
						{
							if (isAdLoaded)
							{
								adView1.setVisibility(View.VISIBLE);
								miniScorecardViewHolder.matchVenue.setVisibility(View.INVISIBLE);
							}
						}
					}

					miniScorecardRefreshTurn++;
					miniScorecardRefreshTurn = miniScorecardRefreshTurn % 2;

					// JSONArray
					if (result.has("innings"))
					{
						JSONArray innings = result.getJSONArray("innings");
						if (innings != null && innings.length() > 0)
						{
							updateMiniScorecardFinishInnings(innings);
						}
					}

					// Type String
					if (result.has("result"))
					{
						String resultText = result.getString("result");
						if (resultText != null)
						{
							miniScorecardViewHolder.matchResult.setText(resultText);
						}
					}

					// Both arrows are hidden first; the winner is then matched by short name,
					// ignoring case, so a name matching neither team leaves both hidden.
					miniScorecardViewHolder.firstTeamWonArrow.setVisibility(View.INVISIBLE);
					miniScorecardViewHolder.secondTeamWonArrow.setVisibility(View.INVISIBLE);

					if (result.has("matchWinTeamShortName"))
					{
						// Type String
						String matchWinTeamShortName = result.getString("matchWinTeamShortName");
						if (matchWinTeamShortName != null)
						{

							if (match != null && match.getFirstTeamShortName() != null && match.getFirstTeamShortName().equalsIgnoreCase(matchWinTeamShortName))
							{
								miniScorecardViewHolder.firstTeamWonArrow.setVisibility(View.VISIBLE);
							}
							else if (match != null && match.getSecondTeamShortName() != null && match.getSecondTeamShortName().equalsIgnoreCase(matchWinTeamShortName))
							{
								miniScorecardViewHolder.secondTeamWonArrow.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Builds a line such as "Smith 45(30)" from name, runs and deliveries; a missing or empty
	 * number becomes 0. It returns "" when there is no name or when parsing fails, so that slot
	 * stays blank.
	 */
	public String getBatsmanPerformance(JSONObject batsman)
	{
		String performance = "";
		try
		{
			String name = "";
			if (batsman.has("name"))
			{
				String batsmanName = batsman.getString("name");
				if (!Util.isNullOrEmpty(batsmanName))
				{
					name = batsmanName + " ";
				}
			}

			if (!Util.isNullOrEmpty(name))
			{
				String details = name;
				if (batsman.has("runs"))
				{
					String runs = batsman.getString("runs");
					if (!Util.isNullOrEmpty(runs))
					{
						details += runs;
					}
					else
					{
						details += "0";
					}
				}
				else
				{
					details += "0";
				}

				if (batsman.has("deliveries"))
				{
					String deliveries = batsman.getString("deliveries");
					if (!Util.isNullOrEmpty(deliveries))
					{
						details += "(" + deliveries + ")";
					}
					else
					{
						details += "(0)";
					}
				}
				else
				{
					details += "(0)";
				}

				performance = details;
			}
		}
		catch (Exception ex)
		{
		}

		return performance;
	}

	/**
	 * Builds a line such as "Khan 7.2(35), 2Wk" from name, overs, runs and wickets. A missing
	 * wicket count gives "0 Wk", with a space. It returns "" without a name. Overs are formatted
	 * in the device locale, so some locales print "7,2".
	 */
	public String getBowlerPerformance(JSONObject bowler)
	{
		String performance = "";
		try
		{
			String name = "";
			if (bowler.has("name"))
			{
				String bowlerName = bowler.getString("name");
				if (!Util.isNullOrEmpty(bowlerName))
				{
					name = bowlerName + " ";
				}
			}

			if (!Util.isNullOrEmpty(name))
			{
				String details = name;
				if (bowler.has("over"))
				{
					Double overs = bowler.getDouble("over");
					details += String.format(Locale.getDefault(), "%.1f", overs);
				}
				else
				{
					details += "0.0";
				}

				if (bowler.has("runs"))
				{
					String runs = bowler.getString("runs");
					if (!Util.isNullOrEmpty(runs))
					{
						details += "(" + runs + "), ";
					}
					else
					{
						details += "(0), ";
					}
				}
				else
				{
					details += "(0), ";
				}

				if (bowler.has("wickets"))
				{
					String wickets = bowler.getString("wickets");
					if (!Util.isNullOrEmpty(wickets))
					{
						details += wickets + "Wk";
					}
					else
					{
						details += "0 Wk";
					}
				}
				else
				{
					details += "0 Wk";
				}

				performance = details;
			}
		}
		catch (Exception ex)
		{
		}

		return performance;
	}

	/**
	 * Fills the completed-match scores per team, matching each inning to a team by short name.
	 * Example: score "250" with 7 wickets gives "250/7"; 10 wickets gives plain "250"; no wickets
	 * key gives "250/0"; a declared Test inning adds " D". Overs above 1.0 read "50.0 Overs"; 1.0
	 * or less reads "1.0 Over".
	 */
	public void updateMiniScorecardFinishInnings(JSONArray innings)
	{
		try
		{
			// Inning-1 texts are cleared first, so the "previous" value read below comes only from
			// earlier innings in this same array.
			miniScorecardViewHolder.firstTeamInning1Score.setText("");
			miniScorecardViewHolder.firstTeamOver.setText("");
			miniScorecardViewHolder.secondTeamInning1Score.setText("");
			miniScorecardViewHolder.secondTeamOver.setText("");

			for (int i = 0; i < innings.length(); i++)
			{
				JSONObject inning = (JSONObject) innings.get(i);
				if (inning != null && inning.has("battingTeamShortName"))
				{
					// Type String
					String battingTeamScore = "0";
					if (inning.has("score"))
					{
						battingTeamScore = inning.getString("score");
						if (battingTeamScore == null)
						{
							battingTeamScore = "0";
						}
					}

					if (inning.has("wickets"))
					{
						int wickets = inning.getInt("wickets");
						if (wickets != 10)
						{
							battingTeamScore += "/" + String.valueOf(wickets);
						}
					}
					else
					{
						battingTeamScore += "/0";
					}

					MatchType matchType = match == null ? null : match.getMatchType();
					if (MatchType.TEST.equals(matchType) && inning.has("isDeclared"))
					{
						if (inning.getBoolean("isDeclared"))
						{
							battingTeamScore += " D";
						}
					}

					String battingTeamOver = "";
					if (inning.has("over"))
					{
						Double over = inning.getDouble("over");
						if (over > 1.0)
						{
							battingTeamOver = String.format(Locale.getDefault(), "%.1f Overs", over);
						}
						else
						{
							battingTeamOver = String.format(Locale.getDefault(), "%.1f Over", over);
						}
					}

					// Type String
					String shortName = inning.getString("battingTeamShortName");
					if (shortName != null)
					{
						if (match != null && match.getFirstTeamShortName() != null && match.getFirstTeamShortName().equalsIgnoreCase(shortName))
						{
							if (!MatchType.TEST.equals(match.getMatchType()))
							{
								miniScorecardViewHolder.firstTeamInning1Score.setText(battingTeamScore);
								miniScorecardViewHolder.firstTeamOver.setText(battingTeamOver);
							}
							else
							{
								// In Test matches innings arrive in order, so a team's later
								// inning moves its earlier text into the inning-2 row and the
								// inning-1 row shows the latest score.
								String previous = (String) miniScorecardViewHolder.firstTeamInning1Score.getText();
								if (previous != null && previous.length() > 0)
								{
									miniScorecardViewHolder.firstTeamInning1Score.setText(battingTeamScore);
									miniScorecardViewHolder.firstTeamInning2Score.setText(previous);
								}
								else
								{
									miniScorecardViewHolder.firstTeamInning1Score.setText(battingTeamScore);
								}
							}
						}
						else if (match != null && match.getSecondTeamShortName() != null && match.getSecondTeamShortName().equalsIgnoreCase(shortName))
						{
							if (!MatchType.TEST.equals(match.getMatchType()))
							{
								miniScorecardViewHolder.secondTeamInning1Score.setText(battingTeamScore);
								miniScorecardViewHolder.secondTeamOver.setText(battingTeamOver);
							}
							else
							{
								String previous = (String) miniScorecardViewHolder.secondTeamInning1Score.getText();
								if (previous != null && previous.length() > 0)
								{
									miniScorecardViewHolder.secondTeamInning1Score.setText(battingTeamScore);
									miniScorecardViewHolder.secondTeamInning2Score.setText(previous);
								}
								else
								{
									miniScorecardViewHolder.secondTeamInning1Score.setText(battingTeamScore);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Fills the live score block. The last array entry is the current inning; the summary of
	 * earlier innings comes from MatchListingDao.getPrevInningRuns. An empty summary hides that
	 * line, which changes the tab offset chosen by the next slide.
	 */
	public void updateMiniScorecardLiveInnings(JSONArray innings, JSONObject result)
	{
		try
		{
			MatchStatus matchStatus = null;
			miniScorecardViewHolder.liveMatchScore.setText("");
			miniScorecardViewHolder.liveMatchOver.setText("");
			miniScorecardViewHolder.liveMatchRunRate.setText("");
			miniScorecardViewHolder.liveMatchRequiredRunRate.setText("");
			miniScorecardViewHolder.liveMatchPreviousScore.setText("");

			int inningsLength = innings.length();
			// innings is never empty here, because the caller checks length() > 0 first, so index
			// length-1 is valid.
			JSONObject inning = (JSONObject) innings.get(inningsLength - 1);
			if (inning != null)
			{
				updateMiniScorecardLiveCurrentInning(inning, result);

				MatchType matchType = match == null ? null : match.getMatchType();
				String prevInningRuns = MatchListingDao.getPrevInningRuns(inningsLength, innings, matchType, match == null ? matchStatus : match.getMatchStatus());
				if (!Util.isNullOrEmpty(prevInningRuns))
				{
					miniScorecardViewHolder.liveMatchPreviousScore.setVisibility(View.VISIBLE);
					miniScorecardViewHolder.liveMatchPreviousScore.setText(prevInningRuns);
				}
				else
				{
					miniScorecardViewHolder.liveMatchPreviousScore.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Formats the current inning, such as "180/4", "32.3 ov", "RR 5.54" and "RRR 6.20". Run rates
	 * have two decimals and an absent rate stays blank. Wickets follow the same rules as completed
	 * innings. The batting team gets the highlight marker and a semibold name.
	 */
	public void updateMiniScorecardLiveCurrentInning(JSONObject inning, JSONObject result)
	{
		try
		{
			// SCORE Div
			String battingTeamScore = "0";
			if (inning.has("score"))
			{
				battingTeamScore = inning.getString("score");
				if (battingTeamScore == null)
				{
					battingTeamScore = "0";
				}
			}

			if (inning.has("wickets"))
			{
				int wickets = inning.getInt("wickets");
				if (wickets != 10)
				{
					battingTeamScore += "/" + String.valueOf(wickets);
				}
			}
			else
			{
				battingTeamScore += "/0";
			}

			String battingTeamOver = "";
			if (inning.has("over"))
			{
				Double over = inning.getDouble("over");
				battingTeamOver = String.format(Locale.getDefault(), "%.1f ov", over);
			}

			// RUNRATE Div
			String currentRunrate = "";
			if (result.has("currentRunrate"))
			{
				Double currentRunrateValue = result.getDouble("currentRunrate");
				currentRunrate = String.format(Locale.getDefault(), "RR %.2f", currentRunrateValue);
			}

			// Required RUNRATE Div
			String requiredRunrate = "";
			if (result.has("requiredRunrate"))
			{
				Double requiredRunrateValue = result.getDouble("requiredRunrate");
				requiredRunrate = String.format(Locale.getDefault(), "RRR %.2f", requiredRunrateValue);
			}

			miniScorecardViewHolder.liveMatchScore.setText(battingTeamScore);
			miniScorecardViewHolder.liveMatchOver.setText(battingTeamOver);
			miniScorecardViewHolder.liveMatchRunRate.setText(currentRunrate);
			miniScorecardViewHolder.liveMatchRequiredRunRate.setText(requiredRunrate);

			// Type String
			if (inning.has("battingTeamShortName"))
			{
				String teamShortName = inning.getString("battingTeamShortName");
				if (teamShortName != null && match != null)
				{
					if (match.getFirstTeamShortName() != null && match.getFirstTeamShortName().equalsIgnoreCase(teamShortName))
					{
						miniScorecardViewHolder.firstTeamHighlight.setVisibility(View.VISIBLE);
						miniScorecardViewHolder.secondTeamHighlight.setVisibility(View.INVISIBLE);
						miniScorecardViewHolder.firstTeamName.setTypeface(Application.OpenSans_Semibold_tf);
						miniScorecardViewHolder.secondTeamName.setTypeface(Application.OpenSans_Light_tf);
					}
					else if (match.getSecondTeamShortName() != null && match.getSecondTeamShortName().equalsIgnoreCase(teamShortName))
					{
						miniScorecardViewHolder.firstTeamHighlight.setVisibility(View.INVISIBLE);
						miniScorecardViewHolder.secondTeamHighlight.setVisibility(View.VISIBLE);
						miniScorecardViewHolder.firstTeamName.setTypeface(Application.OpenSans_Light_tf);
						miniScorecardViewHolder.secondTeamName.setTypeface(Application.OpenSans_Semibold_tf);
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Applies the reply of a pick-side action. With isActionPerformed true the chosen team gets
	 * the red heart and PICKED while the other side is cleared; with false both sides are cleared.
	 * A team id matching neither side changes only the counts.
	 */
	public void updatePickSideViews(JSONObject result, String teamId, boolean isActionPerformed)
	{
		try
		{
			// Type String
			if (match != null)
			{
				if (match.getFirstTeamId() != null && match.getFirstTeamId().equalsIgnoreCase(teamId))
				{
					if (isActionPerformed)
					{
						miniScorecardViewHolder.firstTeamPickSide.setImageResource(R.drawable.tag_love_red);
						miniScorecardViewHolder.secondTeamPickSide.setImageResource(R.drawable.tag_love);
						miniScorecardViewHolder.pickSideFirstTeam.setTag(PICKED);
						miniScorecardViewHolder.pickSideSecondTeam.setTag(NOT_PICKED);
					}
					else
					{
						miniScorecardViewHolder.firstTeamPickSide.setImageResource(R.drawable.tag_love);
						miniScorecardViewHolder.secondTeamPickSide.setImageResource(R.drawable.tag_love);
						miniScorecardViewHolder.pickSideFirstTeam.setTag(NOT_PICKED);
						miniScorecardViewHolder.pickSideSecondTeam.setTag(NOT_PICKED);
					}
				}
				else if (match.getSecondTeamId() != null && match.getSecondTeamId().equalsIgnoreCase(teamId))
				{
					if (isActionPerformed)
					{
						miniScorecardViewHolder.firstTeamPickSide.setImageResource(R.drawable.tag_love);
						miniScorecardViewHolder.secondTeamPickSide.setImageResource(R.drawable.tag_love_red);
						miniScorecardViewHolder.pickSideFirstTeam.setTag(NOT_PICKED);
						miniScorecardViewHolder.pickSideSecondTeam.setTag(PICKED);
					}
					else
					{
						miniScorecardViewHolder.firstTeamPickSide.setImageResource(R.drawable.tag_love);
						miniScorecardViewHolder.secondTeamPickSide.setImageResource(R.drawable.tag_love);
						miniScorecardViewHolder.pickSideFirstTeam.setTag(NOT_PICKED);
						miniScorecardViewHolder.pickSideSecondTeam.setTag(NOT_PICKED);
					}
				}
			}

			// Type String
			if (result.has("team1SupportingCount"))
			{
				String supportingCount1 = result.getString("team1SupportingCount");
				if (supportingCount1 != null)
				{
					miniScorecardViewHolder.pickSideFirstTeam.setText(supportingCount1);
				}
			}

			// Type String
			if (result.has("team2SupportingCount"))
			{
				String supportingCount2 = result.getString("team2SupportingCount");
				if (supportingCount2 != null)
				{
					miniScorecardViewHolder.pickSideSecondTeam.setText(supportingCount2);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Returns Integer.MIN_VALUE when the column does not exist, so getBoolean reads a missing
	 * column as false.
	 */
	public int getInt(Cursor cursor, String columnName)
	{
		int columnIndex = cursor.getColumnIndex(columnName);
		if (columnIndex != -1)
		{
			return cursor.getInt(columnIndex);
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Returns null when the column does not exist.
	 */
	public String getString(Cursor cursor, String columnName)
	{
		int columnIndex = cursor.getColumnIndex(columnName);
		if (columnIndex != -1)
		{
			return cursor.getString(columnIndex);
		}
		return null;
	}

	public boolean getBoolean(Cursor cursor, String columnName)
	{

		return getInt(cursor, columnName) == 1;
	}

	public FullScorecardDao getFullScorecardDao()
	{
		return fullScorecardDao;
	}

	public void setFullScorecardDao(FullScorecardDao fullScorecardDao)
	{
		this.fullScorecardDao = fullScorecardDao;
	}

	public int getFullScorecardSelectedInningIndex()
	{
		return selectedInningIndex;
	}

	public void setFullScorecardSelectedInningIndex(int selectedInningIndex)
	{
		this.selectedInningIndex = selectedInningIndex;
	}

	/**
	 * Created on first request and reused afterwards; onCreate goes through here, so a DAO set
	 * earlier by setCommentaryDao is kept.
	 */
	public CommentaryDao getCommentaryDao()
	{
		if (commentaryDao == null)
		{
			commentaryDao = new CommentaryDao(getActivity());
		}

		return commentaryDao;
	}

	public void setCommentaryDao(CommentaryDao commentaryDao)
	{
		this.commentaryDao = commentaryDao;
	}

	public CommentaryAdapter getCommentaryAdapter()
	{
		return commentaryAdapter;
	}

	public void setCommentaryAdapter(CommentaryAdapter commentaryAdapter)
	{
		this.commentaryAdapter = commentaryAdapter;
	}

	public int getCommentaryInternalEventFilter()
	{
		return commentaryInternalEventFilter;
	}

	public void setCommentaryInternalEventFilter(int internalEventFilter)
	{
		commentaryInternalEventFilter = internalEventFilter;
	}

	/**
	 * Required by the base class; this screen records nothing.
	 */
	@Override
	protected void updateAnalyticsData()
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The match DAO is closed and the poller destroyed only here, so both stay alive through
		// pauses and view recreation.
		matchListingDao.close();
		miniScorecardScheduler.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mTabHost != null)
		{
			// Saves the tab before the view can be destroyed, so onCreateView reopens it.
			selectedTab = mTabHost.getCurrentTab();
		}
		miniScorecardScheduler.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Polling restarts when the screen is visible again.
		miniScorecardScheduler.onResume();
	}

	public Match getMatch()
	{
		return match;
	}

	/**
	 * Builds a Match from a mini scorecard object. The match id, and each team's id when that team
	 * is present, are required: a missing one throws JSONException and the method returns null.
	 * Every other field is optional. Null input returns null.
	 */
	public static Match convertJsonToMatch(JSONObject miniScorecard)
	{
		if (miniScorecard == null)
		{
			return null;
		}

		try
		{
			Match match = new Match();
			match.setId(miniScorecard.getString("id"));

			if (miniScorecard.has("firstTeam"))
			{
				JSONObject firstTeam = miniScorecard.getJSONObject("firstTeam");
				match.setFirstTeamId(firstTeam.getString("id"));

				if (firstTeam.has("teamFlagUrl"))
				{
					match.setFirstTeamFlagURL(firstTeam.getString("teamFlagUrl"));
				}

				if (firstTeam.has("name"))
				{
					match.setFirstTeamName(firstTeam.getString("name"));
				}

				if (firstTeam.has("shortName"))
				{
					match.setFirstTeamShortName(firstTeam.getString("shortName"));
				}

				if (firstTeam.has("teamType"))
				{
					JSONObject firstTeamType = firstTeam.getJSONObject("teamType");
					match.setFirstTeamType(firstTeamType.getInt("id"));
				}
			}

			if (miniScorecard.has("secondTeam"))
			{
				JSONObject secondTeam = miniScorecard.getJSONObject("secondTeam");
				match.setSecondTeamId(secondTeam.getString("id"));

				if (secondTeam.has("teamFlagUrl"))
				{
					match.setSecondTeamFlagURL(secondTeam.getString("teamFlagUrl"));
				}

				if (secondTeam.has("name"))
				{
					match.setSecondTeamName(secondTeam.getString("name"));
				}

				if (secondTeam.has("shortName"))
				{
					match.setSecondTeamShortName(secondTeam.getString("shortName"));
				}

				if (secondTeam.has("teamType"))
				{
					JSONObject secondTeamType = secondTeam.getJSONObject("teamType");
					match.setSecondTeamType(secondTeamType.getInt("id"));
				}
			}

			if (miniScorecard.has("startDate"))
			{
				// The start date is parsed with the server date format, and updateMiniScorecard
				// formats it again for display.
				match.setDate(DateUtils.parseDate(miniScorecard.getString("startDate"), DateUtils.serverDateFormat));
			}

			if (miniScorecard.has("matchType"))
			{
				JSONObject matchType = miniScorecard.getJSONObject("matchType");
				match.setMatchTypeId(matchType.getInt("id"));
			}

			if (miniScorecard.has("matchStatusId"))
			{
				match.setMatchStatusId(miniScorecard.getInt("matchStatusId"));
			}

			if (miniScorecard.has("venue"))
			{
				match.setVenue(miniScorecard.getString("venue"));
			}

			if (miniScorecard.has("result"))
			{
				match.setResult(miniScorecard.getString("result"));
			}

			if (miniScorecard.has("shortTitle"))
			{
				match.setTitle(miniScorecard.getString("shortTitle"));
			}

			return match;
		}
		catch (JSONException e)
		{

		}

		return null;
	}

	/**
	 * Lets a caller choose the tab opened by the next onCreateView.
	 */
	public void setSelectedTab(int selectedTab)
	{
		this.selectedTab = selectedTab;
	}

	public FragmentTabHost getTabHost()
	{
		return mTabHost;
	}

	/**
	 * Shows at most three rows: height = min(count, 3) × one item height. A count of 5 gives 3
	 * rows, 2 gives 2, and 0 gives zero height.
	 */
	private void resizeLiveMatchesPopup()
	{
		if (liveMatchCount >= 3)
		{
			liveMatchesPopup.getLayoutParams().height = (int) getResources().getDimension(R.dimen.live_matches_popup_single_iten_height) * 3;
		}
		else
		{
			liveMatchesPopup.getLayoutParams().height = liveMatchCount * (int) (getResources().getDimension(R.dimen.live_matches_popup_single_iten_height));
		}
	}

	/**
	 * Builds the popup toggle animation: slide out if the popup is visible, slide in if not. At
	 * the start it sets the indicator arrow image, at the end it flips the popup's visibility, and
	 * it forwards every event to the optional extra listener.
	 */
	private Animation getSlideAnimation(final Animation.AnimationListener animationListener)
	{
		final ImageView iv = (ImageView) liveMatchIndicator.findViewById(R.id.live_match_indicator_button);
		boolean isVisible = liveMatchesPopup.getVisibility() == View.VISIBLE;
		int animationResId = isVisible ? R.anim.slide_out_to_bottom : R.anim.slide_in_from_bottom;

		Animation slide = AnimationUtils.loadAnimation(getActivity(), animationResId);

		slide.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Visibility is still the old value when this runs: a visible popup (closing) gets
				// the up image, a hidden one (opening) the down image.
				if (liveMatchesPopup.getVisibility() == View.VISIBLE)
				{
					iv.setImageResource(R.drawable.live_matches_ind_up);
				}
				else
				{
					iv.setImageResource(R.drawable.live_matches_ind_down);
				}

				if (animationListener != null)
				{
					animationListener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				if (animationListener != null)
				{
					animationListener.onAnimationRepeat(animation);
				}

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The popup ends INVISIBLE, not GONE, so it keeps its layout size while hidden.
				if (liveMatchesPopup.getVisibility() == View.VISIBLE)
				{
					liveMatchesPopup.setVisibility(View.INVISIBLE);
				}
				else
				{
					liveMatchesPopup.setVisibility(View.VISIBLE);
				}

				if (animationListener != null)
				{
					animationListener.onAnimationEnd(animation);
				}
			}

		});

		return slide;
	}

	@Override
	public boolean onBackPressed()
	{
		// Back first dismisses an open showcase and returns false; with no showcase it returns
		// true.
		if (isShowcaseVisible)
		{
			sv.hide();
			isShowcaseVisible = false;
			return false;
		}

		return true;
	}

	/**
	 * Null until the match has been loaded from storage or the server.
	 */
	public String getMatchId()
	{
		return match == null ? null : match.getId();
	}

	/**
	 * Cache of header views filled in onCreateView and replaced each time the view is recreated;
	 * every header update method writes through it instead of calling findViewById again.
	 */
	private static class MiniScorecardViewHolder
	{

		CustomRelativeLayout miniScorecardContainer;
		RelativeLayout adViewContainer;
		View spaceContainer;

		ImageLoaderView firstTeamImg;
		ImageLoaderView secondTeamImg;

		TextView firstTeamName;
		TextView secondTeamName;

		TextView matchStatus;
		TextView matchVenue;

		TextView pickSideFirstTeam;
		TextView pickSideSecondTeam;

		ImageView firstTeamHighlight;
		ImageView secondTeamHighlight;

		ProgressBar pickSideFirstTeamProgress;
		ProgressBar pickSideSecondTeamProgress;

		TextView pickSideMessage;
		RelativeLayout firstTeamContainer;
		ImageView firstTeamPickSide;
		RelativeLayout secondTeamContainer;
		ImageView secondTeamPickSide;

		TextView firstTeamInning1Score;
		TextView secondTeamInning1Score;
		TextView firstTeamInning2Score;
		TextView secondTeamInning2Score;
		TextView firstTeamOver;
		TextView secondTeamOver;
		TextView matchResult;
		View matchResultBottomPad;
		ImageView firstTeamWonArrow;
		ImageView secondTeamWonArrow;

		TextView liveMatchScore;
		TextView liveMatchOver;
		TextView liveMatchRunRate;
		TextView liveMatchRequiredRunRate;
		TextView liveMatchPreviousScore;

		RelativeLayout performanceContainer;
		TextView firstBatsman;
		TextView secondBatsman;
		TextView firstBowler;
		TextView secondBowler;

		RelativeLayout scoreContainer;
	}

}
