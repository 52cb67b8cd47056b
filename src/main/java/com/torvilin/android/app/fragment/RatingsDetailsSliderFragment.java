/*
 * Shows a swipeable set of rating detail pages for either batsman or bowler performances, opening
 * on the one the caller picked. The caller sets the two performance lists through the setters and
 * passes currentPerformanceId and performanceType as arguments. onCreate builds the adapter and
 * finds the start index, and onCreateView attaches the adapter, jumps to that index and draws one
 * dot per page. Rating results come back through resetAndUpdateView and updateStars, which find a
 * page by its tag, and onResume clears the adapter's performances when the signed-in token has
 * changed since onCreate.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvilin.android.adapter.FullScorecardAdapter;
import com.torvilin.android.adapter.RatingsDetailsPagerAdapter;
import com.torvilin.android.dao.FullScorecardDao;
import com.torvilin.android.model.PerformanceRating;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingsDetailsSliderFragment extends BaseFragment {

    private ViewPager pager;
    private RatingsDetailsPagerAdapter adapter;
    /**
     * Token of the local user, captured in onCreate; onResume compares the current token against
     * it to detect a change of user.
     */
    private String userScAuthTOken;
    /**
     * Index of the page to open first; onCreate counts it up while searching, and onCreateView
     * applies it.
     */
    private int currentItem = 0;

    /**
     * Both lists must be set before onCreate runs, because onCreate passes them to the adapter and
     * walks one of them; walking a null list throws and ends in the generic error alert.
     */
    private List<FullScorecardDao.BowlerPerformance> bowlerPerformances = null;
    private List<FullScorecardDao.BatsmanPerformance> batsmanPerformances = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            Bundle extras = getArguments();
            String currentPerformanceId = extras.getString("currentPerformanceId");
            // getInt returns 0 when the key is absent, so a missing type is compared against the
            // rating type constants as 0.
            Integer performanceType = extras.getInt("performanceType");

            userScAuthTOken = Application.getLocalUser().getScAuthToken();

            // The adapter receives both lists and the type; the start index below is counted over
            // whichever list matches the type.
            adapter = new RatingsDetailsPagerAdapter(this, getBatsmanPerformances(), getBowlerPerformances(), performanceType);

            // Position the pager on the performance that was selected
            if (performanceType.equals(FullScorecardAdapter.RATING_TYPE_BATSMAN)) {

                // Counts entries until the id matches, and return leaves currentItem at the
                // match's index: a match on the third batsman leaves it at 2. With no match it
                // ends at the list size, and a type equal to neither constant leaves it at 0.
                for (FullScorecardDao.BatsmanPerformance performance : getBatsmanPerformances()) {

                    if (performance.id.equals(currentPerformanceId)) {
                        return;
                    }
                    else {
                        currentItem++;
                    }
                }

            } else if (performanceType.equals(FullScorecardAdapter.RATING_TYPE_BOWLER)) {

                // Same search as above, over the bowler list.
                for (FullScorecardDao.BowlerPerformance performance : getBowlerPerformances()) {

                    if (performance.id.equals(currentPerformanceId)) {
                        return;
                    }
                    currentItem++;
                }
            }
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(
                    R.string.error_generic_msg), null, getActivity());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_player_rating);
            pager = (ViewPager) view.findViewById(R.id.ratings_pager);
            pager.setAdapter(adapter);
            // Keeps two pages on each side of the current one alive, so findViewWithTag in
            // resetAndUpdateView and updateStars can reach neighbouring pages as well as the
            // visible one.
            pager.setOffscreenPageLimit(2);
            // Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no
            // adapter or no pages.
            pager.setCurrentItem(currentItem);

            final LinearLayout pagerDots = (LinearLayout) view.findViewById(R.id.ratingsPagerDots);
            // Dots are built after the current item is set, so the dot for the opening page is the
            // one highlighted.
            updatePagerDots(pager, pagerDots, inflater);

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pageNo) {
                    // Every dot is reset to the unselected image first, so only the new page's dot
                    // ends up highlighted.
                    int childCount = pagerDots.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        ((ImageView) pagerDots.getChildAt(i)).setImageResource(R.drawable.slider_dot_a);
                    }

                    ImageView dot = (ImageView) pagerDots.getChildAt(pageNo);
                    // Dots are created only once, in onCreateView, so a page index beyond the dot
                    // count has no dot and is skipped.
                    if (dot != null) {
                        dot.setImageResource(R.drawable.slider_dot_b);
                    }

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            return view;
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(
                    R.string.error_generic_msg), null, getActivity());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
         // Only a non-null token that differs from the one captured in onCreate clears the
         // adapter; a null token leaves it unchanged.
         if(Application.getLocalUser().getScAuthToken() != null && !Application.getLocalUser().getScAuthToken().equals(userScAuthTOken) )  {
             adapter.clearPerformances();
         }
    }

    /**
     * Rebuilds the dot row with one inflated pager_dot per adapter page, then marks the current
     * page of the pager field with slider_dot_b, so it must run after that field is assigned.
     */
    private void updatePagerDots(ViewPager ratingsMatchPager,
                                 LinearLayout pagerDots, LayoutInflater inflater) {
        pagerDots.removeAllViews();
        if (adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                pagerDots.addView(inflater.inflate(
                        R.layout.pager_dot, null));
            }

            int pageNo = pager.getCurrentItem();
            ImageView dot = (ImageView) pagerDots.getChildAt(pageNo);

            if (dot != null) {
                dot.setImageResource(R.drawable.slider_dot_b);
            }
        }
    }

    /**
     * Converts the JSON rating through the adapter and redraws the page tagged with performanceId.
     * A null id does nothing, and a JSONException is printed and leaves the page unchanged.
     */
    public void resetAndUpdateView(JSONObject performanceRating, FullScorecardDao.BatsmanPerformance batsmanPerformance, FullScorecardDao.BowlerPerformance bowlerPerformance, String performanceId) {
        if (performanceId != null) {
            // findViewWithTag returns null when no page the pager currently holds carries this
            // tag.
            View currentPage = pager.findViewWithTag(performanceId);
            try {
                PerformanceRating rating = adapter.getPerformanceRatingFromJsonObject(performanceId, performanceRating);
                adapter.updateRatingDetailView(currentPage, rating, batsmanPerformance, bowlerPerformance, performanceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the stars on the page tagged with performanceId; a null id does nothing.
     */
    public void updateStars(String performanceId, int curRating, boolean isDetail) {
        if (performanceId != null) {
            View currentPage = pager.findViewWithTag(performanceId);
            PerformanceRating rating = new PerformanceRating();
            rating.setRating(curRating);
            adapter.updateStars(currentPage, curRating, isDetail);
        }
    }


    public List<FullScorecardDao.BatsmanPerformance> getBatsmanPerformances() {
        return batsmanPerformances;
    }

    public void setBatsmanPerformances(List<FullScorecardDao.BatsmanPerformance> batsmanPerformances) {
        this.batsmanPerformances = batsmanPerformances;
    }

    public List<FullScorecardDao.BowlerPerformance> getBowlerPerformances() {
        return bowlerPerformances;
    }

    public void setBowlerPerformances(List<FullScorecardDao.BowlerPerformance> bowlerPerformances) {
        this.bowlerPerformances = bowlerPerformances;
    }
}
