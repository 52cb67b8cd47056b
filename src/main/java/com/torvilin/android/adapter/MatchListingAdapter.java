/*
 * Provides the helpers shared by match-list cursor adapters. getViewHolder looks up a row's views
 * once into a MatchListingViewHolder, and the other methods fill that holder from the current
 * DBCursor row. setTeamNames writes the short names and, when a winner is named, bolds it and
 * moves the win arrow next to its flag; setHotValue maps a hotness number to a meter image. The
 * two render methods set the same views to opposite visibilities for upcoming and finished
 * layouts, and since both set the win arrow's visibility, calling one after setTeamNames overrides
 * what it chose for the arrow.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.talrimex.cricket.R;

public abstract class MatchListingAdapter extends CustomCursorAdapter {

	public MatchListingAdapter(Context context, DBCursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
	}
	
	public void setTeamNames(DBCursor cursor, MatchListingViewHolder viewHolder) {
		String firstTeamShortName = cursor.getString("first_team_short_name");
		String secondTeamShortName = cursor.getString("second_team_short_name");

		viewHolder.firstTeamName.setText(firstTeamShortName);
		viewHolder.secondTeamName.setText(secondTeamShortName);
		
		String matchWinTeamName = cursor.getString("win_team_name");
		// Both names are reset to normal weight first, so a recycled row that once showed a winner
		// does not stay bold.
		viewHolder.firstTeamName.setTypeface(null, Typeface.NORMAL);
		viewHolder.secondTeamName.setTypeface(null, Typeface.NORMAL);
		// When there is no winner, the arrow's visibility is not touched here;
		// renderUpcomingMatchListing is what hides it.
		if (!Util.isNullOrEmpty(matchWinTeamName)) {
			viewHolder.matchWinTeamArrow.setVisibility(ImageView.VISIBLE);
			// align the win arrow vertically with the centre of the winning team's flag
			int firstTeamFlagMargin = viewHolder.firstTeamImg.getLayoutParams().height / 2;
			int arrowHeightMargin = viewHolder.matchWinTeamArrow.getLayoutParams().height / 2;
			// For example, a flag height of 60 px and an arrow height of 20 px give 30 - 10 plus 5
			// dp converted to pixels. These heights only make sense when the layout gives fixed
			// sizes, because MATCH_PARENT and WRAP_CONTENT read back as negative constants.
			int marginTopCommon = firstTeamFlagMargin - arrowHeightMargin + Util.dpToPixel(5);
		
			// The winner is matched case-insensitively, so a win_team_name of "ind" matches a
			// short name of "IND".
			if (firstTeamShortName.equalsIgnoreCase(matchWinTeamName)) {
				// The cast requires the arrow's parent to be a RelativeLayout; any other parent
				// throws ClassCastException here.
				RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) viewHolder.matchWinTeamArrow.getLayoutParams();
				arrowLayoutParams.setMargins(0, marginTopCommon, 0, 0);
				viewHolder.matchWinTeamArrow.setLayoutParams(arrowLayoutParams);
				viewHolder.firstTeamName.setTypeface(null, Typeface.BOLD);
			} else if (secondTeamShortName.equalsIgnoreCase(matchWinTeamName)) {
				RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) viewHolder.matchWinTeamArrow.getLayoutParams();
				// The second flag sits below the first, so its offset adds the full first flag
				// height: with the numbers above, that is 60 plus marginTopCommon.
				arrowLayoutParams.setMargins(0, viewHolder.firstTeamImg.getLayoutParams().height + marginTopCommon, 0, 0);
				viewHolder.matchWinTeamArrow.setLayoutParams(arrowLayoutParams);
				viewHolder.secondTeamName.setTypeface(null, Typeface.BOLD);
			}
		}
	}
	
	public void loadTeamListImages(DBCursor cursor, MatchListingViewHolder viewHolder) {
		viewHolder.firstTeamImg.displayImage(cursor.getString("first_team_flag_list_url"), R.drawable.defaultflag_list);
		viewHolder.secondTeamImg.displayImage(cursor.getString("second_team_flag_list_url"), R.drawable.defaultflag_list);
	}
	
	public void setHotValue(ImageView matchHotnessImageView, int matchHotnessValue) {
		// Values 1 to 12 each pick the matching meter image, while 0, negatives and anything above
		// 12 fall through to hot_metter_0, so out-of-range input never fails.
		switch (matchHotnessValue) {
			case 1: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_1);
				break;
			case 2: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_2);
				break;
			case 3: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_3);
				break;
			case 4: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_4);
				break;
			case 5: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_5);
				break;
			case 6: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_6);
				break;
			case 7: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_7);
				break;
			case 8: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_8);
				break;
			case 9: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_9);
				break;
			case 10: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_10);
				break;
			case 11: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_11);
				break;
			case 12: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_12);
				break;
			default: 
				matchHotnessImageView.setImageResource(R.drawable.hot_metter_0);
				break;
		}
	}
	
	/**
	 * Upcoming rows show the date, venue and follow containers and the empty hot indicator, and
	 * hide the result, hotness and win arrow. This method and renderFinishedMatchListing set the
	 * same eleven views, so switching a recycled row between states leaves nothing behind from the
	 * other state.
	 */
	public void renderUpcomingMatchListing(MatchListingViewHolder viewHolder) {
		viewHolder.matchHotness.setVisibility(View.GONE);
		viewHolder.finishedDateVenueContainer.setVisibility(View.GONE);
		viewHolder.result.setVisibility(View.GONE);
		viewHolder.resultBackground.setVisibility(View.GONE);
		viewHolder.matchWinTeamArrow.setVisibility(View.GONE);
		viewHolder.hotPicture.setVisibility(View.GONE);
		viewHolder.emptyHotIndicator.setVisibility(View.VISIBLE);
		viewHolder.dateVenueContainer.setVisibility(View.VISIBLE);
		viewHolder.followContainer.setVisibility(View.VISIBLE);
		viewHolder.firstTeamImg.setVisibility(View.VISIBLE);
		viewHolder.secondTeamImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * This is the mirror of the upcoming layout, except that hotPicture stays hidden in both. The
	 * win arrow is made visible even when setTeamNames found no winner.
	 */
	public void renderFinishedMatchListing(MatchListingViewHolder viewHolder) {
		viewHolder.matchHotness.setVisibility(View.VISIBLE);
		viewHolder.finishedDateVenueContainer.setVisibility(View.VISIBLE);
		viewHolder.result.setVisibility(View.VISIBLE);
		viewHolder.resultBackground.setVisibility(View.VISIBLE);
		viewHolder.matchWinTeamArrow.setVisibility(View.VISIBLE);
		viewHolder.firstTeamImg.setVisibility(View.VISIBLE);
		viewHolder.secondTeamImg.setVisibility(View.VISIBLE);
		viewHolder.hotPicture.setVisibility(View.GONE);
		viewHolder.emptyHotIndicator.setVisibility(View.GONE);
		viewHolder.dateVenueContainer.setVisibility(View.GONE);
		viewHolder.followContainer.setVisibility(View.GONE);
	}
	
	public MatchListingViewHolder getViewHolder(View v) {
		// A new holder is built on each call, and any id missing from the inflated layout leaves
		// its field null, because findViewById returns null.
		MatchListingViewHolder tag = new MatchListingViewHolder();
		
		tag.matchId = (TextView) v.findViewById(R.id.match_listing_match_id);
		tag.firstTeamImg = (ImageLoaderView) v.findViewById(R.id.match_listing_first_team_img);
		tag.secondTeamImg = (ImageLoaderView) v.findViewById(R.id.match_listing_second_team_img);
		tag.firstTeamName = (TextView) v.findViewById(R.id.upcoming_match_first_team_name);
		tag.secondTeamName = (TextView) v.findViewById(R.id.upcoming_match_second_team_name);
		
		tag.upcomingMatchTitle = (TextView) v.findViewById(R.id.upcoming_match_title);
		tag.upcomingMatchDate = (TextView) v.findViewById(R.id.upcoming_match_date);
		tag.upcomingMatchVenue = (TextView) v.findViewById(R.id.upcoming_match_venue);
		tag.follow = (ImageView) v.findViewById(R.id.match_listing_follow);
		
		tag.finishedMatchTitle = (TextView) v.findViewById(R.id.finished_match_title);
		tag.finishedMatchDate = (TextView) v.findViewById(R.id.finished_match_date);
		tag.finishedMatchVenue = (TextView) v.findViewById(R.id.finished_match_venue);
		
		tag.result = (TextView) v.findViewById(R.id.match_listing_result);
		tag.resultBackground = v.findViewById(R.id.match_listing_result_bg);
		tag.matchHotness = (ImageView) v.findViewById(R.id.match_listing_hot_value);
		tag.matchWinTeamArrow = (ImageView) v.findViewById(R.id.match_listing_team_win_arrow);
		
		tag.followProgress = (ProgressBar) v.findViewById(R.id.match_follow_progress);
		
		tag.hotPicture = (ImageLoaderView) v.findViewById(R.id.match_listing_hot_picture);
		tag.emptyHotIndicator = (TextView) v.findViewById(R.id.match_listing_empty_hot);

		tag.dateVenueContainer = (LinearLayout) v.findViewById(R.id.match_listing_date_venue_container);
		
		tag.followContainer = (RelativeLayout) v.findViewById(R.id.match_listing_follow_container);
		tag.finishedDateVenueContainer = (LinearLayout) v.findViewById(R.id.match_listing_date_venue_container_finished);
		
		tag.adviewContainer = (RelativeLayout) v.findViewById(R.id.match_listing_adview);
		
		return tag;
	}

	/**
	 * All fields are package-private, so adapters in this package read and write them directly
	 * without accessors.
	 */
	static class MatchListingViewHolder {
		TextView matchId;
		ImageLoaderView firstTeamImg;
		ImageLoaderView secondTeamImg;
		TextView firstTeamName;
		TextView secondTeamName;
		
		TextView upcomingMatchTitle;
		TextView upcomingMatchDate;
		TextView upcomingMatchVenue;
		ImageView follow;
		
		TextView finishedMatchTitle;
		TextView finishedMatchDate;
		TextView finishedMatchVenue;
		
		TextView result;
		View resultBackground;
		ImageView matchHotness;
		ImageView matchWinTeamArrow;
		
		ProgressBar followProgress;
		
		ImageLoaderView hotPicture;
		TextView emptyHotIndicator;
		
		LinearLayout dateVenueContainer;
		
		RelativeLayout followContainer;
		LinearLayout finishedDateVenueContainer;
		
		RelativeLayout adviewContainer;
	}

}
