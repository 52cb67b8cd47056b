/*
 * Applies a star rating to a batsman or bowler performance. The tapped star's value is written
 * into the performance object at once and the fragment is redrawn, then the rating is posted to
 * the server. On a response, the server's rating replaces the local one and also fills myRating.
 * On a null response, the rating captured when the listener was built is restored. A ratings
 * slider fragment also gets calls to update its stars and its detail view.
 */
package com.torvilin.android.listner.impl;

import android.view.View;

import com.torvilin.android.adapter.FullScorecardAdapter;
import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.app.fragment.RatingsDetailsSliderFragment;
import com.torvilin.android.dao.FullScorecardDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.webservice.AsyncDataLoader;

import org.json.JSONObject;

public class StarClickListener implements View.OnClickListener {

  private boolean isBatsmanPerformance = false;
  private int rating;
  /**
   * Rating held before this listener's tap, used to roll back a failed request; a null rating
   * counts as 0.
   */
  private int oldRating;
  /**
   * Holds either a BatsmanPerformance or a BowlerPerformance; isBatsmanPerformance says which, and
   * every cast depends on it.
   */
  private Object performance;
  private boolean isDetail = false;
  private BaseFragment fragment;
  
  public StarClickListener(BaseFragment fragment, Object performance, int star, Integer ratingType, boolean isDetail) {
    this.fragment = fragment;
    rating = star;
    this.performance = performance;
    this.isDetail = isDetail;
    // Any type other than the batsman constant is treated as a bowler, so a mismatched performance
    // object throws ClassCastException here.
    if (ratingType.equals(FullScorecardAdapter.RATING_TYPE_BATSMAN)) {
      isBatsmanPerformance = true;
      oldRating = ((FullScorecardDao.BatsmanPerformance)performance).rating == null ? 0 : ((FullScorecardDao.BatsmanPerformance)performance).rating;
    } else {
      isBatsmanPerformance = false;
      oldRating = ((FullScorecardDao.BowlerPerformance)performance).rating == null ? 0 : ((FullScorecardDao.BowlerPerformance)performance).rating;
    }
  }

  @Override
  public void onClick(View v) {
    // For a batsman with id "p1" and 4 stars, the path becomes
    // matches/batsman/performanceRating/p1?rating=4.
    String url = "matches/";
    final String performanceId;
    if (isBatsmanPerformance) {
      url += "batsman/performanceRating/";
      performanceId = ((FullScorecardDao.BatsmanPerformance)performance).id;
      ((FullScorecardDao.BatsmanPerformance)performance).rating = rating;
    } else {
      url += "bowler/performanceRating/";
      performanceId = ((FullScorecardDao.BowlerPerformance)performance).id;
      ((FullScorecardDao.BowlerPerformance)performance).rating = rating;
    }
    
    url += performanceId + "?rating=" + rating;
    
    if (fragment instanceof RatingsDetailsSliderFragment) {
      ((RatingsDetailsSliderFragment) fragment).updateStars(performanceId, rating, isDetail);
    }
    
    // Redrawing before the request shows the new rating immediately.
    fragment.resetView();
    
    new AsyncDataLoader(this.fragment.getActivity(), false, true, RequestMethod.POST, APIVersion.VERSION_1) {
      @Override
      protected void onLoadComplete(JSONObject userRating) {
        try {
          if (userRating != null) {
            JSONObject performanceRating = userRating.getJSONObject("performanceRating");
            
            // The server returns a decimal rating; Math.round turns 3.5 into 4 before it is
            // stored.
            if (isBatsmanPerformance) {
              ((FullScorecardDao.BatsmanPerformance)performance).rating = (int)Math.round(performanceRating.getDouble("rating"));
              ((FullScorecardDao.BatsmanPerformance)performance).myRating = (int)Math.round(performanceRating.getDouble("rating"));
            } else {
              ((FullScorecardDao.BowlerPerformance)performance).rating = (int)Math.round(performanceRating.getDouble("rating"));
              ((FullScorecardDao.BowlerPerformance)performance).myRating = (int)Math.round(performanceRating.getDouble("rating"));
            }
            
            if (fragment instanceof RatingsDetailsSliderFragment) {
              ((RatingsDetailsSliderFragment) fragment).resetAndUpdateView(userRating, isBatsmanPerformance ? (FullScorecardDao.BatsmanPerformance)performance : null, isBatsmanPerformance ? null : (FullScorecardDao.BowlerPerformance)performance, performanceId);
            }
            
            fragment.resetView();
          } else {
            // Request failed: restore the previous rating
            if (isBatsmanPerformance) {
              ((FullScorecardDao.BatsmanPerformance)performance).rating = oldRating;
            } else {
              ((FullScorecardDao.BowlerPerformance)performance).rating = oldRating;
            }
            fragment.resetView();
          }
        } catch (Exception e) {
          // Parse errors, such as a missing performanceRating object, are only logged, so the
          // rating written in onClick stays in place.
          e.printStackTrace();
        }
      }
    }.execute(url);
  }
}
