/*
 * Binds finished-match rows from a database cursor into the inherited match listing layout, and
 * puts one banner ad view, owned by the fragment, into the rows at cursor positions 0, 6, 12 and
 * so on. newView inflates the row and stores a MatchListingViewHolder as its tag, and bindView
 * reads that tag back, so bindView only works on views that newView made. bindView casts the
 * fragment to FinishedMatchesFragment, so the fragment passed in must be one.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.app.fragment.FinishedMatchesFragment;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DateUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.R;

import java.util.Date;

public class FinishedMatchesAdapter extends MatchListingAdapter {
	private BaseFragment fragment;

	public FinishedMatchesAdapter(Context context, BaseFragment fragment) {
		super(context, null, false);
		this.fragment = fragment;
	}

	@Override
	public void bindView(View view, Context context, DBCursor cursor) {
		MatchListingViewHolder viewHolder = (MatchListingViewHolder) view.getTag();
		// The winner arrow is hidden on every finished-match row.
		viewHolder.matchWinTeamArrow.setVisibility(View.INVISIBLE);
		viewHolder.finishedMatchTitle.setText(cursor.getString("title"));
		viewHolder.finishedMatchVenue.setText(cursor.getString("venue"));
		Date matchDate = cursor.getDate("date");
		// A null date leaves the text untouched, so a recycled row keeps the date of the match it
		// showed before.
		if (matchDate != null) {
			viewHolder.finishedMatchDate.setText(
					DateUtils.format(matchDate, DateUtils.finishedMatchesDateFormat));
		}

		viewHolder.result.setText(cursor.getString("result_text"));
		setHotValue(viewHolder.matchHotness,
				cursor.getInt("match_hotness_value"));
		setTeamNames(cursor, viewHolder);
		loadTeamListImages(cursor, viewHolder);
		String matchId = cursor.getString("match_id");
		viewHolder.matchId.setText(matchId);
		// Every sixth row gets the ad slot: positions 0, 6 and 12 show the container and position
		// 3 hides it; the position 0 test is also covered by the modulo.
		if (cursor.getPosition() == 0
				|| (cursor.getPosition() % 6 == 0)) {
			viewHolder.adviewContainer.setVisibility(View.VISIBLE);
			PublisherAdView adView1 = fragment
					.getAdView1();
			// Until the ad has loaded, the container is shown but nothing is moved into it.
			if (((FinishedMatchesFragment) fragment)
					.isAdLoaded()
					&& adView1 != null) {
				// There is a single ad view, so it has to be detached from the previous row's
				// container before it moves; Android throws IllegalStateException when adding a
				// view that still has a parent.
				if (adView1.getParent() != viewHolder.adviewContainer) {
					ViewGroup parent = (ViewGroup) adView1.getParent();
					if (parent != null) {
						parent.removeView(adView1);
					}
					viewHolder.adviewContainer.addView(adView1);
				}
			}

		} else
			viewHolder.adviewContainer.setVisibility(View.GONE);
		// Applied on every bind, whichever branch ran.
		viewHolder.adviewContainer.setClickable(false);
	}

	@Override
	public View newView(Context context, DBCursor cursor, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.match_listing, viewGroup, false);
		MatchListingViewHolder viewHolder = getViewHolder(view);
		renderFinishedMatchListing(viewHolder);
		view.setTag(viewHolder);
		return view;
	}
}
