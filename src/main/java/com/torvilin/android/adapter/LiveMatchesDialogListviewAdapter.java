/*
 * Binds each live-match JSON object held by this ArrayAdapter to a row inflated from
 * single_live_match_summary. Each row shows team names, the current innings score, over and run
 * rates, the match title or status, and supporter counts with a marker for the supported team.
 * Optional keys are read only after has() and otherwise fall back to placeholder text, while
 * required keys such as firstTeam, secondTeam and id throw JSONException, which is caught so the
 * row is still returned. The counter field is the only state shared between the two methods:
 * notifyDataSetChanged flips it and getView reads it to pick which line is visible.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilin.android.enums.MatchType;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.List;

import org.json.JSONObject;

public class LiveMatchesDialogListviewAdapter extends ArrayAdapter<JSONObject>{

	// toggles between showing the match name and the match status on each data refresh
	private int counter = 0;
	
	public LiveMatchesDialogListviewAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public LiveMatchesDialogListviewAdapter(Context context, int resource, List<JSONObject> listLiveMatches) {
		super(context, resource, listLiveMatches);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every value below has to be set on each call or the
        // row would keep showing the previous match; a new row is inflated without a parent.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.single_live_match_summary, null);
        }
        // A null entry leaves the row untouched and returns it as it is.
        JSONObject matchScorecard = getItem(position);
        try{
	        if (matchScorecard != null) {
	        	TextView teamOneName = (TextView)v.findViewById(R.id.first_team_name);
	        	ImageView teamOneNameHighlight = (ImageView)v.findViewById(R.id.first_team_highlight);
	        	TextView teamTwoName = (TextView)v.findViewById(R.id.second_team_name);
	        	ImageView teamTwoNameHighlight = (ImageView)v.findViewById(R.id.second_team_highlight);
	        	TextView scoreTextView = (TextView)v.findViewById(R.id.match_current_inning_score);
	        	TextView runrateTextView = (TextView)v.findViewById(R.id.match_current_inning_runrate);
	        	TextView requiredRunrateTextView = (TextView)v.findViewById(R.id.match_required_inning_runrate);
	        	TextView overTextView = (TextView)v.findViewById(R.id.match_current_inning_over);
	        	TextView matchNameTextView = (TextView)v.findViewById(R.id.match_name);
	        	TextView matchStateTextView = (TextView)v.findViewById(R.id.match_status);
	        	TextView matchIdTextView = (TextView)v.findViewById(R.id.match_id);
	        	TextView teamOneSupportingCount = (TextView)v.findViewById(R.id.pick_side_team_one_count);
	        	ImageView teamOneSupportingImage = (ImageView)v.findViewById(R.id.pick_side_team_one_img);
	        	TextView teamTwoSupportingCount = (TextView)v.findViewById(R.id.pick_side_team_two_count);
	        	ImageView teamTwoSupportingImage = (ImageView)v.findViewById(R.id.pick_side_team_two_img);
	        	
	        	// getJSONObject, getInt and getString throw JSONException when a key is missing or
	        	// has the wrong type; control then jumps to the catch, and the views not yet set
	        	// keep their old values.
	        	JSONObject teamOne = matchScorecard.getJSONObject("firstTeam");
	        	JSONObject teamTwo = matchScorecard.getJSONObject("secondTeam");
	        	Integer teamOneId = teamOne.getInt("id");
	        	String teamOneNameString = teamOne.getString("shortName");
	        	Integer teamTwoId = teamTwo.getInt("id");
	        	String teamTwoNameString = teamTwo.getString("shortName");
	        	
	        	teamOneName.setText(teamOneNameString);
	        	teamTwoName.setText(teamTwoNameString);
	        	
	        	// The required rate is shown only when both keys exist and the match is not a
	        	// Test; a matchTypeId equal to MatchType.TEST.getValue() hides it even when
	        	// requiredRunrate is present.
	        	if (matchScorecard.has("requiredRunrate") && matchScorecard.has("matchTypeId")) {
	        		if (matchScorecard.getInt("matchTypeId") != MatchType.TEST.getValue()) {
	        			requiredRunrateTextView.setVisibility(View.VISIBLE);
	        			String requiredRunrateString = matchScorecard.getString("requiredRunrate");
	        			requiredRunrateTextView.setText("RRR " + requiredRunrateString);
	        		} else {
	        			requiredRunrateTextView.setVisibility(View.GONE);	
	        		}
	        	    
	        	} else {
	        		requiredRunrateTextView.setVisibility(View.GONE);	        			
	        	}
	        	// The score is built as score/wickets, so score 145 and wickets 3 display "145/3";
	        	// with no current innings the row shows 0/0, RR 0.0 and 0.0 ov instead.
	        	if (matchScorecard.has("currentInnings")) {
	        		JSONObject latestInnings = matchScorecard.getJSONObject("currentInnings");
	        		String score = latestInnings.getString("score") + "/" + latestInnings.getString("wickets");
	        		scoreTextView.setText(score);
	        		
	        		if (matchScorecard.has("currentRunrate")) {
	        			runrateTextView.setText("RR " + matchScorecard.getString("currentRunrate"));
	        		} else {
	        			runrateTextView.setText("RR 0.0");
	        		}
	        		
	        		overTextView.setText(latestInnings.getString("over") + " ov");
	        		
	        		// The first team is highlighted and bolded only when its shortName equals the
	        		// batting team's short name; any other value highlights the second team and
	        		// sets the first back to normal weight.
	        		if (latestInnings.has("battingTeamShortName")) {
		        		String battingTeamShortname = latestInnings.getString("battingTeamShortName");
		        		
		        		if (battingTeamShortname != null && battingTeamShortname.equals(teamOneNameString)) {
		        			teamOneNameHighlight.setVisibility(View.VISIBLE);
		        			teamOneName.setTypeface(Application.OpenSans_Light_tf, Typeface.BOLD);
		        			teamTwoNameHighlight.setVisibility(View.INVISIBLE);
		        			teamTwoName.setTypeface(Application.OpenSans_Light_tf, Typeface.NORMAL);
		        		} else {
		        			teamOneNameHighlight.setVisibility(View.INVISIBLE);
		        			teamOneName.setTypeface(Application.OpenSans_Light_tf, Typeface.NORMAL);
		        			teamTwoNameHighlight.setVisibility(View.VISIBLE);
		        			teamTwoName.setTypeface(Application.OpenSans_Light_tf, Typeface.BOLD);
		        		}
	        		}
	        	} else {
	        		scoreTextView.setText("0/0");
	        		runrateTextView.setText("RR 0.0");
	        		overTextView.setText("0.0 ov");
	        	}
	        	
	        	if (matchScorecard.has("shortTitle")) {
	        		matchNameTextView.setText(matchScorecard.getString("shortTitle"));
	        	} else {
	        		matchNameTextView.setText("");
	        	}
	        	
	        	if (matchScorecard.has("currentStatus")) {
	        		matchStateTextView.setText(matchScorecard.getString("currentStatus"));
	        	} else {
	        		matchStateTextView.setText("");
	        	}
	        	
	        	matchIdTextView.setText(matchScorecard.getString("id"));
	        
	        	
	        	
	        	// The counts are written only when both keys are present.
	        	if (matchScorecard.has("team1SupportingCount") && matchScorecard.has("team2SupportingCount")) {
	        		teamOneSupportingCount.setText(matchScorecard.getString("team1SupportingCount"));
	        		teamTwoSupportingCount.setText(matchScorecard.getString("team2SupportingCount"));
	        	}
	        	// The supported team's id is compared with each team's id, and the matching side
	        	// gets the red tag while the other gets the plain one; with no supportingTeam key,
	        	// both sides show the plain tag.
	        	if (matchScorecard.has("supportingTeam")) {
	        		JSONObject supportingTeam = matchScorecard.getJSONObject("supportingTeam");
	        		Integer suppId = supportingTeam.getInt("id");
	        		
	        		if (suppId.equals(teamOneId)) {
	        			teamOneSupportingImage.setImageResource(R.drawable.tag_love_red);
	        			teamTwoSupportingImage.setImageResource(R.drawable.tag_love);
	        		} else if (suppId.equals(teamTwoId)) {
	        			teamOneSupportingImage.setImageResource(R.drawable.tag_love);
	        			teamTwoSupportingImage.setImageResource(R.drawable.tag_love_red);
	        		}
	        	} else {
	        		teamOneSupportingImage.setImageResource(R.drawable.tag_love);
	        		teamTwoSupportingImage.setImageResource(R.drawable.tag_love);
	        	}
	        
	        	
	        	// With counter 0 the title is visible and the status is gone, and with counter 1
	        	// it is the reverse; because the field is shared, every row switches together.
	        	if (counter == 0) {
					matchNameTextView.setVisibility(View.VISIBLE);
					matchStateTextView.setVisibility(View.GONE);
				} else if (counter == 1) {
					matchNameTextView.setVisibility(View.GONE);
					matchStateTextView.setVisibility(View.VISIBLE);
				}
	        	
	        	scoreTextView.setTypeface(Application.big_noodle_titling_tf);
	        	overTextView.setTypeface(Application.helvetica_tf);
	        	runrateTextView.setTypeface(Application.helvetica_tf);
	        	matchNameTextView.setTypeface(Application.helvetica_tf);
	        	matchStateTextView.setTypeface(Application.helvetica_tf);
	        }
        }catch(Exception e)	{
        	// Any exception during binding, whether from JSON or not, is only logged, so a
        	// malformed item still produces a row.
        	e.printStackTrace();
        }

        return v;
    }
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		// Incrementing and then taking the result modulo 2 keeps counter at 0 or 1: 0 becomes 1,
		// and 1 becomes 2 and then wraps to 0.
		counter++;
		counter = counter %2;
	}

}
