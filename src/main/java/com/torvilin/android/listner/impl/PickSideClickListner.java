/*
 * Toggles the user's support for one team in a match. A tap posts an on or off support request for
 * the team, chosen by the current tag on the pick-side team view. While the request runs, both
 * team containers are disabled and a progress bar shows, which keeps a second tap from sending
 * another request. The completion callback re-enables them and hands the response to the match
 * detail fragment to redraw the pick-side views. Missing IDs, a team still to be decided, or any
 * exception show an alert instead.
 */
package com.torvilin.android.listner.impl;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.util.Constants;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.Locale;

import org.json.JSONObject;

public class PickSideClickListner extends BaseListner implements View.OnClickListener {

  private String matchId;
  private String teamId;
  private String teamName;
  /**
   * Compared with Constants.TEAM_TYPE_TBD; a team of that type can't be supported.
   */
  private int teamType;
  /**
   * Shows the cheer message only while an on request is running.
   */
  private TextView pickSideMessageView;
  /**
   * Its tag holds the current support state for this team and picks which request a tap sends.
   */
  private TextView pickSideTeamView;
  private Activity activity;
  private View firstTeamContainer;
  private View secondTeamContainer;
  private ProgressBar pickSideTeamProgress;
  private MatchDetailFragment matchDetailFragment;
  
  public PickSideClickListner(String matchId, String teamId, String teamName, int teamType, TextView pickSideMessageView, TextView pickSideTeamView, Activity activity, View firstTeamContainer, View secondTeamContainer, ProgressBar pickSideTeamProgress, MatchDetailFragment matchDetailFragment) {
    this.matchId = matchId;
    this.teamId = teamId;
    this.teamName = teamName;
    this.teamType = teamType;
    this.pickSideMessageView = pickSideMessageView;
    this.pickSideTeamView = pickSideTeamView;
    this.activity = activity;
    this.firstTeamContainer = firstTeamContainer;
    this.secondTeamContainer = secondTeamContainer;
    this.pickSideTeamProgress = pickSideTeamProgress;
    this.matchDetailFragment = matchDetailFragment;
  }
  
  @Override
  public void onClick(final View view) {
    try {
      // Both IDs go into the request path, so neither may be null or empty.
      if (Util.isNullOrEmpty(this.matchId) || Util.isNullOrEmpty(this.teamId)) {
        Application.showAlertDialog(this.activity.getResources().getString(R.string.error_generic_msg), null, this.activity);
      } else {
        if (this.teamType == Constants.TEAM_TYPE_TBD) {
          Application.showAlertDialog(this.activity.getResources().getString(R.string.error_tbd_team), null, this.activity);
        } else {
          AsyncDataLoader asyncDataLoader;
          // The tag is read as a String: "0" leads to an on request and "1" to an off request. If
          // neither branch matches, nothing is sent.
          String currentPickSideStatus = (String) pickSideTeamView.getTag();
          if (currentPickSideStatus == "0") {
            // Turn ON pick side
            String pickSideMessage = "GO " + this.teamName.toUpperCase(Locale.getDefault()) + "!";
            this.pickSideMessageView .setText(pickSideMessage);
            this.pickSideMessageView.setVisibility(View.VISIBLE);
            // Disabling both containers blocks taps on either team until onLoadComplete re-enables
            // them.
            this.firstTeamContainer.setEnabled(false);
            this.secondTeamContainer.setEnabled(false);
            this.pickSideTeamProgress.setVisibility(View.VISIBLE);
            asyncDataLoader = new AsyncDataLoader(this.activity, false, true, RequestMethod.POST, APIVersion.VERSION_1) {
              @Override
              protected void onLoadComplete(JSONObject data) {
                try {
                  // The cheer is hidden and the controls restored before the null check, so a
                  // failed request still leaves the screen usable.
                  pickSideMessageView.setVisibility(View.INVISIBLE);
                  firstTeamContainer.setEnabled(true);
                  secondTeamContainer.setEnabled(true);
                  pickSideTeamProgress.setVisibility(View.GONE);
                  if (data != null) {
                    // Passing true tells the fragment the team is now supported.
                    matchDetailFragment.updatePickSideViews(data, teamId, true);
                  }
                } catch (Exception e) {
                  Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
                }
              }
            };
            // option=1 turns support on, matching the true passed to updatePickSideViews.
            asyncDataLoader.execute("/matches/" + this.matchId + "/support?teamId=" + this.teamId + "&option=1" + "&shortFormatSupportingCount=true");
          } else if (currentPickSideStatus == "1") {
            // Turn OFF Pick side
            this.firstTeamContainer.setEnabled(false);
            this.secondTeamContainer.setEnabled(false);
            this.pickSideTeamProgress.setVisibility(View.VISIBLE);
            // The off path leaves the cheer message untouched and only shows progress.
            asyncDataLoader = new AsyncDataLoader(this.activity, false, true, RequestMethod.POST, APIVersion.VERSION_1) {
              @Override
              protected void onLoadComplete(JSONObject data) {
                try {
                  firstTeamContainer.setEnabled(true);
                  secondTeamContainer.setEnabled(true);
                  pickSideTeamProgress.setVisibility(View.GONE);
                  if (data != null) {
                    matchDetailFragment.updatePickSideViews(data, teamId, false);
                  }
                } catch (Exception e) {
                  Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
                }
              }
            };
            
            // option=0 is the off request; the same endpoint serves both states.
            asyncDataLoader.execute("/matches/" + this.matchId + "/support?teamId=" + this.teamId + "&option=0" + "&shortFormatSupportingCount=true");
          }
        }
      }
    }catch(Exception e){
      // Covers failures while building the request, such as a null team name or a tag that isn't a
      // String.
      Application.showAlertDialog(this.activity.getResources().getString(R.string.error_generic_msg), null,
          this.activity);
    }
  }
}
