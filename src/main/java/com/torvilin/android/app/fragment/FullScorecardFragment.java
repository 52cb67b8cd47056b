/*
 * Shows a match's full scorecard as a pinned-section list, with up to four innings tabs above it,
 * and keeps it current by polling the scorecard endpoint. When a parent MatchDetailFragment
 * exists, it holds both the DAO and the selected inning index, so they outlive this child
 * fragment; the adapter reads the same DAO. onCreate builds the DAO, adapter and poller before
 * onCreateView binds the views. Each poll response goes into the DAO and then refreshes the tabs
 * and the list. Tab clicks restyle the tabs through makeTabActiveByIndex, while the ratings button
 * and a right fling run animateSlider, which slides the rating panels of the visible rows in or
 * out.
 */
package com.torvilin.android.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.adapter.FullScorecardAdapter;
import com.torvilin.android.dao.FullScorecardDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.listner.impl.CustomAnimationListener;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.view.PinnedSectionListView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so it can hand itself to the adapter as the ratings button's click
 * handler; see onClick below.
 */
public class FullScorecardFragment extends BaseFragment implements OnClickListener {

    /**
     * Set as the inning list view's tag in onCreateView.
     */
    public static final String FULL_SCORECARD_FRAGMENT_TAG = "fullScorecardFragment";

    /**
     * Built in onCreate over the same DAO this fragment writes poll results into, so
     * notifyDataSetChanged is enough to show new data.
     */
    private FullScorecardAdapter fullScorecardAdapter;
    /**
     * Shared with the parent MatchDetailFragment when there is one, so innings already loaded
     * survive this fragment being recreated.
     */
    private FullScorecardDao fullScorecardDao;
    /**
     * Null until onCreateView runs; the methods that use it catch the resulting exception.
     */
    private FullScorecardFragmentViewHolder fullScorecardFragmentViewHolder;
    /**
     * Created by startFullScorecardPoller and driven by onPause, onResume and onDestroy.
     */
    private DataLoadScheduler fullScorecardScheduler;
    /**
     * Only set through setRatingsButton and only read by the right-fling handler; if never set,
     * the fling's animateSlider call throws and the fling's empty catch absorbs it.
     */
    private ImageView ratingsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // If the parent is some other fragment type, this cast throws and the outer catch
            // shows the generic error alert.
            MatchDetailFragment matchDetailFragment = (MatchDetailFragment) getParentFragment();
            if (matchDetailFragment != null) {
                fullScorecardDao = matchDetailFragment.getFullScorecardDao();
                // First child to run creates the DAO and stores it back on the parent, so later
                // instances reuse it rather than starting empty.
                if (fullScorecardDao == null) {
                    fullScorecardDao = new FullScorecardDao(getActivity());
                    matchDetailFragment.setFullScorecardDao(fullScorecardDao);
                }
            }
            // Without a parent there is nowhere to share the DAO, so this instance gets a private
            // one.
            if (fullScorecardDao == null) {
                fullScorecardDao = new FullScorecardDao(getActivity());
            }
            // The view holder is still null at this point, so this call ends in updateTabTitle's
            // own catch and changes nothing; onResume and each poll fill the tabs later.
            updateTabTitle();
            // Passes this fragment as the click listener, so onClick receives taps on the
            // adapter's ratings buttons.
            fullScorecardAdapter = new FullScorecardAdapter(getActivity(), fullScorecardDao, R.layout.full_scorecard_list_header, R.layout.full_scorecard_list_item, this);
            startFullScorecardPoller();
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, FullScorecardFragment.this.getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Needs a "matchId" string in the fragment arguments; getArguments() returning null throws
     * here, which onCreate's catch turns into the error alert.
     */
    public void startFullScorecardPoller() {
        String matchId = getArguments().getString("matchId");
        fullScorecardScheduler = new DataLoadScheduler(getActivity(), RequestMethod.GET, APIVersion.VERSION_1, "/matches/" + matchId + "/fullScorecard?playerRating=true", 20, true) {
            @Override
            public void processPollingData(final JSONObject data) {
                try {
                    setShowLoading(false);
                    if (data == null) {
                        return;
                    }
                    // runOnUiThread keeps the DAO write, the tab refresh and the adapter notify on
                    // the main thread whichever thread delivers the data; if the fragment has
                    // detached, getActivity() is null and the outer catch absorbs the failure.
                    FullScorecardFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A response without a "match" object throws JSONException here,
                                // and the DAO, tabs and list are left as they were.
                                fullScorecardDao.insert(data.getJSONObject("match"));
                                updateTabTitle();
                                fullScorecardAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean beforeRun() {
                if (fullScorecardDao.getMatchInningCount() < 1)
                    setShowLoading(true);
                return true;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // BaseFragment inflates the given layout; if anything below throws, the catch shows
            // the alert and this method returns null.
            view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_full_scorecard);
            fullScorecardFragmentViewHolder = new FullScorecardFragmentViewHolder();
            fullScorecardFragmentViewHolder.fullScorecardInningList = (PinnedSectionListView) view.findViewById(R.id.full_scorecard_inning_list);
            // First inning tab
            fullScorecardFragmentViewHolder.firstInningTabContainer = (RelativeLayout) view.findViewById(R.id.full_scorecard_first_inning_tab_container);
            fullScorecardFragmentViewHolder.firstInningTabTitle = (TextView) view.findViewById(R.id.full_scorecard_first_inning_tab_title);
            fullScorecardFragmentViewHolder.firstInningTabSubTitle = (TextView) view.findViewById(R.id.full_scorecard_first_inning_tab_subtitle);
            // Second inning tab
            fullScorecardFragmentViewHolder.secondInningTabContainer = (RelativeLayout) view.findViewById(R.id.full_scorecard_second_inning_tab_container);
            fullScorecardFragmentViewHolder.secondInningTabTitle = (TextView) view.findViewById(R.id.full_scorecard_second_inning_tab_title);
            fullScorecardFragmentViewHolder.secondInningTabSubTitle = (TextView) view.findViewById(R.id.full_scorecard_second_inning_tab_subtitle);
            // Third inning tab
            fullScorecardFragmentViewHolder.thirdInningTabContainer = (RelativeLayout) view.findViewById(R.id.full_scorecard_third_inning_tab_container);
            fullScorecardFragmentViewHolder.thirdInningTabTitle = (TextView) view.findViewById(R.id.full_scorecard_third_inning_tab_title);
            fullScorecardFragmentViewHolder.thirdInningTabSubTitle = (TextView) view.findViewById(R.id.full_scorecard_third_inning_tab_subtitle);
            // Fourth inning tab
            fullScorecardFragmentViewHolder.fourthInningTabContainer = (RelativeLayout) view.findViewById(R.id.full_scorecard_fourth_inning_tab_container);
            fullScorecardFragmentViewHolder.fourthInningTabTitle = (TextView) view.findViewById(R.id.full_scorecard_fourth_inning_tab_title);
            fullScorecardFragmentViewHolder.fourthInningTabSubTitle = (TextView) view.findViewById(R.id.full_scorecard_fourth_inning_tab_subtitle);
            // The adapter was built in onCreate, so it already holds whatever the shared DAO
            // contains when the list appears.
            fullScorecardFragmentViewHolder.fullScorecardInningList.setAdapter(fullScorecardAdapter);
            fullScorecardFragmentViewHolder.fullScorecardInningList.setTag(FULL_SCORECARD_FRAGMENT_TAG);

            MatchDetailFragment matchDetailFragment = (MatchDetailFragment) getParentFragment();
            // The parent receives the list's scroll events; without a parent, no scroll listener
            // is set.
            if (matchDetailFragment != null)
                fullScorecardFragmentViewHolder.fullScorecardInningList.setOnScrollListener(matchDetailFragment);
            // Each tab handler ignores taps on the already-selected tab, so no redundant restyle
            // or scroll to the top happens.
            fullScorecardFragmentViewHolder.firstInningTabContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (getSelectedInningIndex() != 0)
                            makeTabActiveByIndex(0, true);
                    } catch (Exception e) {
                        Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, FullScorecardFragment.this.getActivity());
                    }
                }
            });
            fullScorecardFragmentViewHolder.secondInningTabContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (getSelectedInningIndex() != 1)
                            makeTabActiveByIndex(1, true);
                    } catch (Exception e) {
                        Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, FullScorecardFragment.this.getActivity());
                    }
                }
            });
            fullScorecardFragmentViewHolder.thirdInningTabContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (getSelectedInningIndex() != 2)
                            makeTabActiveByIndex(2, true);
                    } catch (Exception e) {
                        Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, FullScorecardFragment.this.getActivity());
                    }
                }
            });
            fullScorecardFragmentViewHolder.fourthInningTabContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (getSelectedInningIndex() != 3)
                            makeTabActiveByIndex(3, true);
                    } catch (Exception e) {
                        Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, FullScorecardFragment.this.getActivity());
                    }
                }
            });

            // The detector reads the inning list's touches to spot horizontal flings.
            final GestureDetector gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown lets the detector follow the gesture far enough
                    // to report a fling.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Mostly vertical gestures are rejected first, so list scrolling never toggles
                    // the sliders. Example: a drag from y=100 to y=400 gives yDiff 300, above 250,
                    // so it returns false.
                    try {
                        final int SWIPE_MIN_DISTANCE = 120;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        final int MAX_Y_SWIPE_DISTANCE = 250;
                        final float yDiff = Math.abs(e1.getY() - e2.getY());
                        if (yDiff > MAX_Y_SWIPE_DISTANCE)
                            return false;
                        boolean isSliderVisible = ((FullScorecardAdapter) (fullScorecardFragmentViewHolder.fullScorecardInningList.getAdapter())).isSliderVisible();
                        // Left swipes match this branch but do nothing. Example of a right swipe:
                        // x from 50 to 300 moves 250, above 120, and at 800 px/s it beats 200, so
                        // a visible slider gets hidden.
                        if ((((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY))) {
                            // Left swipe
                        } else if ((((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY))) {
                            if (isSliderVisible) {
                                // Right swipe
                                animateSlider(isSliderVisible, ratingsButton);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // SimpleOnGestureListener's default onFling returns false.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
            fullScorecardFragmentViewHolder.fullScorecardInningList.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the list goes to the detector, and its result becomes this
                    // listener's return value.
                    return gesture.onTouchEvent(event);
                }
            });
        } catch (Exception e) {
            // Returning null leaves the fragment with no view after the alert.
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, FullScorecardFragment.this.getActivity());
            view = null;
        }
        return view;
    }

    /**
     * Hides every tab, then re-shows those the DAO has data for; the first tab is made INVISIBLE
     * rather than GONE, so its space stays even when empty.
     */
    public void updateTabTitle() {
        try {
            fullScorecardFragmentViewHolder.firstInningTabContainer.setVisibility(View.INVISIBLE);
            fullScorecardFragmentViewHolder.secondInningTabContainer.setVisibility(View.GONE);
            fullScorecardFragmentViewHolder.thirdInningTabContainer.setVisibility(View.GONE);
            fullScorecardFragmentViewHolder.fourthInningTabContainer.setVisibility(View.GONE);
            int inningCount = fullScorecardDao.getMatchInningCount();
            // Cases fall through so every inning up to the count gets its tab filled
            switch (inningCount) {
                case 4:
                    FullScorecardDao.MatchInning matchInning3 = fullScorecardDao.findMatchInningByIndex(3);
                    if (matchInning3 != null) {
                        if (matchInning3.battingTeamScore != null) {
                            fullScorecardFragmentViewHolder.fourthInningTabTitle.setText(matchInning3.battingTeamScore);
                            fullScorecardFragmentViewHolder.fourthInningTabContainer.setVisibility(View.VISIBLE);
                        }
                        if (matchInning3.battingTeamOver != null) {
                            fullScorecardFragmentViewHolder.fourthInningTabSubTitle.setText(matchInning3.battingTeamOver);
                            fullScorecardFragmentViewHolder.fourthInningTabContainer.setVisibility(View.VISIBLE);
                        }
                    }
                case 3:
                    FullScorecardDao.MatchInning matchInning2 = fullScorecardDao.findMatchInningByIndex(2);
                    if (matchInning2 != null) {
                        if (matchInning2.battingTeamScore != null) {
                            fullScorecardFragmentViewHolder.thirdInningTabTitle.setText(matchInning2.battingTeamScore);
                            fullScorecardFragmentViewHolder.thirdInningTabContainer.setVisibility(View.VISIBLE);
                        }
                        if (matchInning2.battingTeamOver != null) {
                            fullScorecardFragmentViewHolder.thirdInningTabSubTitle.setText(matchInning2.battingTeamOver);
                            fullScorecardFragmentViewHolder.thirdInningTabContainer.setVisibility(View.VISIBLE);
                        }
                    }
                case 2:
                    FullScorecardDao.MatchInning matchInning1 = fullScorecardDao.findMatchInningByIndex(1);
                    if (matchInning1 != null) {
                        if (matchInning1.battingTeamScore != null) {
                            fullScorecardFragmentViewHolder.secondInningTabTitle.setText(matchInning1.battingTeamScore);
                            fullScorecardFragmentViewHolder.secondInningTabContainer.setVisibility(View.VISIBLE);
                        }
                        if (matchInning1.battingTeamOver != null) {
                            fullScorecardFragmentViewHolder.secondInningTabSubTitle.setText(matchInning1.battingTeamOver);
                            fullScorecardFragmentViewHolder.secondInningTabContainer.setVisibility(View.VISIBLE);
                        }
                    }
                case 1:
                    FullScorecardDao.MatchInning matchInning0 = fullScorecardDao.findMatchInningByIndex(0);
                    if (matchInning0 != null) {
                        if (matchInning0.battingTeamScore != null) {
                            fullScorecardFragmentViewHolder.firstInningTabTitle.setText(matchInning0.battingTeamScore);
                            fullScorecardFragmentViewHolder.firstInningTabContainer.setVisibility(View.VISIBLE);
                        }
                        if (matchInning0.battingTeamOver != null) {
                            fullScorecardFragmentViewHolder.firstInningTabSubTitle.setText(matchInning0.battingTeamOver);
                            fullScorecardFragmentViewHolder.firstInningTabContainer.setVisibility(View.VISIBLE);
                        }
                    }
                default:
            }
            // Picks the latest inning when nothing is selected yet, e.g. 3 innings and index -1
            // selects tab 2. Without a parent the index always reads -1 and is never stored, so
            // each call reselects the latest.
            if ((inningCount > 0) && (inningCount < 5) && (getSelectedInningIndex() == -1))
                makeTabActiveByIndex(inningCount - 1, true);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the index on the parent, resets all four tabs to the inactive style, then highlights
     * the chosen one. An index outside 0 to 3, such as the -1 onResume can pass, is still stored
     * but leaves every tab inactive.
     */
    public void makeTabActiveByIndex(int tabIndex, boolean scrollToTop) {
        try {
            setSelectedInningIndex(tabIndex);
            fullScorecardFragmentViewHolder.firstInningTabContainer.setBackgroundResource(R.drawable.score_bubble);
            fullScorecardFragmentViewHolder.firstInningTabTitle.setTextColor(Color.BLACK);
            fullScorecardFragmentViewHolder.firstInningTabSubTitle.setTextColor(Color.parseColor("#656565"));
            fullScorecardFragmentViewHolder.secondInningTabContainer.setBackgroundResource(R.drawable.score_bubble);
            fullScorecardFragmentViewHolder.secondInningTabTitle.setTextColor(Color.BLACK);
            fullScorecardFragmentViewHolder.secondInningTabSubTitle.setTextColor(Color.parseColor("#656565"));
            fullScorecardFragmentViewHolder.thirdInningTabContainer.setBackgroundResource(R.drawable.score_bubble);
            fullScorecardFragmentViewHolder.thirdInningTabTitle.setTextColor(Color.BLACK);
            fullScorecardFragmentViewHolder.thirdInningTabSubTitle.setTextColor(Color.parseColor("#656565"));
            fullScorecardFragmentViewHolder.fourthInningTabContainer.setBackgroundResource(R.drawable.score_bubble);
            fullScorecardFragmentViewHolder.fourthInningTabTitle.setTextColor(Color.BLACK);
            fullScorecardFragmentViewHolder.fourthInningTabSubTitle.setTextColor(Color.parseColor("#656565"));
            switch (tabIndex) {
                case 0:
                    fullScorecardFragmentViewHolder.firstInningTabContainer.setBackgroundResource(R.drawable.score_bubble_active);
                    fullScorecardFragmentViewHolder.firstInningTabTitle.setTextColor(Color.WHITE);
                    fullScorecardFragmentViewHolder.firstInningTabSubTitle.setTextColor(Color.parseColor("#CBCBCB"));
                    break;
                case 1:
                    fullScorecardFragmentViewHolder.secondInningTabContainer.setBackgroundResource(R.drawable.score_bubble_active);
                    fullScorecardFragmentViewHolder.secondInningTabTitle.setTextColor(Color.WHITE);
                    fullScorecardFragmentViewHolder.secondInningTabSubTitle.setTextColor(Color.parseColor("#CBCBCB"));
                    break;
                case 2:
                    fullScorecardFragmentViewHolder.thirdInningTabContainer.setBackgroundResource(R.drawable.score_bubble_active);
                    fullScorecardFragmentViewHolder.thirdInningTabTitle.setTextColor(Color.WHITE);
                    fullScorecardFragmentViewHolder.thirdInningTabSubTitle.setTextColor(Color.parseColor("#CBCBCB"));
                    break;
                case 3:
                    fullScorecardFragmentViewHolder.fourthInningTabContainer.setBackgroundResource(R.drawable.score_bubble_active);
                    fullScorecardFragmentViewHolder.fourthInningTabTitle.setTextColor(Color.WHITE);
                    fullScorecardFragmentViewHolder.fourthInningTabSubTitle.setTextColor(Color.parseColor("#CBCBCB"));
                    break;
            }
            // Redraws the list rows after the selection changes; the scroll to the top only
            // happens when asked, so onResume keeps the user's position.
            fullScorecardAdapter.notifyDataSetChanged();
            if (scrollToTop)
                fullScorecardFragmentViewHolder.fullScorecardInningList.smoothScrollToPosition(0);
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, FullScorecardFragment.this.getActivity());
        }
    }

    /**
     * The selection lives on the parent so it survives this fragment; -1 means no parent or
     * nothing selected yet.
     */
    public int getSelectedInningIndex() {
        MatchDetailFragment matchDetailFragment = (MatchDetailFragment) getParentFragment();
        if (matchDetailFragment != null)
            return matchDetailFragment.getFullScorecardSelectedInningIndex();
        return -1;
    }

    /**
     * Does nothing without a parent, which is why getSelectedInningIndex then keeps returning -1.
     */
    public void setSelectedInningIndex(int selectedInningIndex) {
        MatchDetailFragment matchDetailFragment = (MatchDetailFragment) getParentFragment();
        if (matchDetailFragment != null)
            matchDetailFragment.setFullScorecardSelectedInningIndex(selectedInningIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        // If onCreate failed before the poller was created, this field is null and these lifecycle
        // calls throw.
        fullScorecardScheduler.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        fullScorecardScheduler.onResume();
        // Refreshes the tabs from the DAO first, which may auto-select the latest inning, then
        // restyles the stored selection without scrolling.
        updateTabTitle();
        makeTabActiveByIndex(getSelectedInningIndex(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fullScorecardScheduler.onDestroy();
    }

    @Override
    public void resetView() {
        // Redraws the rows from the current DAO state before BaseFragment's own reset runs.
        fullScorecardAdapter.notifyDataSetChanged();
        super.resetView();
    }

    @Override
    public void onClick(View v) {
        // Assumes the clicked view is an ImageView, since only the adapter's ratings button is
        // given this listener; the adapter's flag decides whether to show or hide.
        ImageView ratingsButton = (ImageView) v;
        boolean isSliderVisible = fullScorecardAdapter.isSliderVisible();
        animateSlider(isSliderVisible, ratingsButton);
    }

    /**
     * Swaps the button icon first, then animates the rating panel of every visible
     * non-fall-of-wicket row. If no visible row has a panel, only the icon changes and the
     * adapter's flag stays as it was.
     */
    private void animateSlider(boolean isSliderVisible, ImageView ratingsButton) {
        if (isSliderVisible)
            ratingsButton.setImageResource(R.drawable.star_button);
        else
            ratingsButton.setImageResource(R.drawable.star_button_selected);
        List<View> views = getListVisibleViews(fullScorecardFragmentViewHolder.fullScorecardInningList);
        View slider;
        ObjectAnimator hideAnimator;
        ObjectAnimator showAnimator;
        List<ObjectAnimator> animatorList = new ArrayList<>();
        for (View view : views) {
            slider = view.findViewById(R.id.stars_container);
            if (slider != null) {
                if (isSliderVisible) {
                    // Called once per row with the same value, so the adapter's flag ends up
                    // flipped exactly once; rows built later read it from the adapter.
                    fullScorecardAdapter.setSliderVisible(false);
                    // Slides the panel from flush with the right edge to just off screen. Example:
                    // width 1080 and panel 300 animate x from 780 to 1080; showing runs 1080 to
                    // 780.
                    hideAnimator = ObjectAnimator.ofFloat(slider, "x", Application.screenWidth - slider.getWidth(), Application.screenWidth);
                    CustomAnimationListener listener = new CustomAnimationListener();
                    // Each listener receives the whole list of visible rows, not just the row it
                    // animates.
                    listener.setView(views);
                    hideAnimator.addListener(listener);
                    animatorList.add(hideAnimator);
                } else {
                    fullScorecardAdapter.setSliderVisible(true);
                    showAnimator = ObjectAnimator.ofFloat(slider, "x", Application.screenWidth, Application.screenWidth - slider.getWidth());
                    CustomAnimationListener listener = new CustomAnimationListener();
                    listener.setView(views);
                    showAnimator.addListener(listener);
                    animatorList.add(showAnimator);
                }
            }
        }
        ObjectAnimator[] objectAnimators = animatorList.toArray(new ObjectAnimator[animatorList.size()]);
        // All panels move together over 500 ms; with no animators nothing is started.
        if (animatorList.size() > 0) {
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(objectAnimators);
            animSetXY.setDuration(500);
            animSetXY.start();
        }
    }

    /**
     * Returns the visible rows whose isFowItem text is "0"; rows without that view are left out.
     */
    public List<View> getListVisibleViews(ListView listView) {
        int firstListItemVisiblePosition = listView.getFirstVisiblePosition();
        int lastListItemVisiblePosition = listView.getLastVisiblePosition();
        List<View> viewsList = new ArrayList<>();
        for (int i = firstListItemVisiblePosition; i <= lastListItemVisiblePosition; i++) {
            // ListView children are indexed from the first visible row, so adapter positions are
            // shifted. Example: first visible 10 and last 14 give child indices 0 to 4.
            final int rowItemIndex = i - firstListItemVisiblePosition;
            final View view = listView.getChildAt(rowItemIndex);
            if (view != null) {
                TextView isFowItemView = (TextView) view.findViewById(R.id.isFowItem);
                String text = null;
                if (isFowItemView != null)
                    text = (String) isFowItemView.getText();
                if ((text != null) && (text.equals("0")))
                    viewsList.add(view);
            }
        }
        return viewsList;
    }

    /**
     * Called from outside this class; the fling handler needs it before a right swipe can hide the
     * panels.
     */
    public void setRatingsButton(ImageView ratingsButton) {
        this.ratingsButton = ratingsButton;
    }

    /**
     * Caches the views found in onCreateView so tab updates and styling skip repeated findViewById
     * calls; all fields stay null until then.
     */
    private static class FullScorecardFragmentViewHolder {

        RelativeLayout firstInningTabContainer;
        TextView firstInningTabSubTitle;
        TextView firstInningTabTitle;
        RelativeLayout fourthInningTabContainer;
        TextView fourthInningTabSubTitle;
        TextView fourthInningTabTitle;
        PinnedSectionListView fullScorecardInningList;
        RelativeLayout secondInningTabContainer;
        TextView secondInningTabSubTitle;
        TextView secondInningTabTitle;
        RelativeLayout thirdInningTabContainer;
        TextView thirdInningTabSubTitle;
        TextView thirdInningTabTitle;
    }

}
