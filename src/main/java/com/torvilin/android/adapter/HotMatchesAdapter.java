/*
 * Binds rows of a hot-matches list on top of MatchListingAdapter's shared view holder and helpers.
 * newView inflates the match_listing row, builds its holder, switches it to the finished-match
 * arrangement and stores it in the row's tag. bindView reads that holder back and fills it from
 * the cursor's title, venue, date, result, hotness and team columns. It then shows either one hot
 * picture or the two team images.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.R;

import java.util.Date;

public class HotMatchesAdapter extends MatchListingAdapter {

	
	public HotMatchesAdapter(Context context) {
		super(context, null, false);
	}

	@Override
	public void bindView(View view, Context context, DBCursor cursor) {
		MatchListingViewHolder viewHolder = (MatchListingViewHolder) view.getTag();
		// The winner arrow is hidden but keeps its layout space.
		viewHolder.matchWinTeamArrow.setVisibility(View.INVISIBLE);
		
		String title = cursor.getString("title");
		viewHolder.finishedMatchTitle.setText(title);
		String venue = cursor.getString("venue");
		viewHolder.finishedMatchVenue.setText(venue);
		
		Date matchDate = cursor.getDate("date");
		// A null date leaves the date text as it was.
		if (matchDate != null) {
    		String strDate = DateUtils.format(matchDate, DateUtils.finishedMatchesDateFormat);
    		viewHolder.finishedMatchDate.setText(strDate);
		}
		
		String result = cursor.getString("result_text"); 
		viewHolder.result.setText(result);
		
		setHotValue(viewHolder.matchHotness, cursor.getInt("match_hotness_value")); 
		
		setTeamNames(cursor, viewHolder);
		
		String hotPictureUrl = cursor.getString("hot_picture");
		// A non-empty hot_picture URL replaces both team images with that single picture.
		// Otherwise the team images are shown and loaded, and the picture view is removed from the
		// layout.
		if (!Util.isNullOrEmpty(hotPictureUrl)) {
			viewHolder.firstTeamImg.setVisibility(View.GONE);
			viewHolder.secondTeamImg.setVisibility(View.GONE);
			
			viewHolder.hotPicture.setVisibility(View.VISIBLE);
			viewHolder.hotPicture.displayImage(hotPictureUrl);
		} else {
			viewHolder.firstTeamImg.setVisibility(View.VISIBLE);
			viewHolder.secondTeamImg.setVisibility(View.VISIBLE);
			
			viewHolder.hotPicture.setVisibility(View.GONE);
			
			loadTeamListImages(cursor, viewHolder);
		}
		
		String matchId = cursor.getString("match_id");
		viewHolder.matchId.setText(matchId);		
	}
	
	@Override
	public View newView(Context context, DBCursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.match_listing, parent, false);
		MatchListingViewHolder viewHolder = getViewHolder(view);
		// Applies the finished-match arrangement once per inflated row, before the holder goes
		// into the tag that bindView reads.
		renderFinishedMatchListing(viewHolder);
		view.setTag(viewHolder);
		
		return view;
	}
}
