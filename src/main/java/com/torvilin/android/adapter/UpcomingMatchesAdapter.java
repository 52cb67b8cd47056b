/*
 * Binds upcoming-match rows from a DB cursor: title, venue, date, team names and images, and a
 * follow button with its in-progress spinner. Every sixth row, starting at 0, also hosts the
 * fragment's single shared banner ad view. While creating a row, it can attach a one-time
 * ShowcaseView tutorial to that row's follow button. The isShowcaseVisible flag is set by the
 * showcase listener and read by callers.
 */
package com.torvilin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.app.fragment.UpcomingMatchesFragment;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.listner.impl.MatchFollowListner;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Constants;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.Date;

public class UpcomingMatchesAdapter extends MatchListingAdapter {
	
	private MatchListingDao matchListingDao = null;
	private BaseFragment fragment = null;
	/**
	 * True between the showcase's show and did-hide callbacks; newView builds a new showcase only
	 * while this is false.
	 */
	private boolean isShowcaseVisible;
    private ShowcaseView sv;
	
	public UpcomingMatchesAdapter(Context context, BaseDao dao, BaseFragment fragment) {
		super(context, null, false);
		this.isShowcaseVisible = false;
		matchListingDao = (MatchListingDao) dao;
		this.fragment = fragment;
	}

	/**
	 * Fills a recycled row from the current cursor row, using the MatchListingViewHolder that
	 * newView stored as the view's tag.
	 */
	@Override
	public void bindView(View view, Context context, DBCursor data) {
		MatchListingViewHolder viewHolder = (MatchListingViewHolder) view.getTag();
		viewHolder.upcomingMatchTitle.setText(data.getString("title"));
		viewHolder.upcomingMatchVenue.setText(data.getString("venue"));

		Date dateTime  = data.getDate("date");
		if (dateTime != null)
			viewHolder.upcomingMatchDate.setText(DateUtils.format(dateTime, DateUtils.upcomingMatchesDateFormat));
		
		boolean iFollowMatch = data.getBoolean("i_follow");
		viewHolder.follow.setImageResource(iFollowMatch ? R.drawable.button_unfollow : R.drawable.button_follow);
		
		// While a follow request is pending, the spinner replaces the button so it can't be tapped
		// twice.
		if (data.getBoolean("follow_in_progress")) {
			viewHolder.followProgress.setVisibility(View.VISIBLE);
			viewHolder.follow.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.followProgress.setVisibility(View.GONE);
			viewHolder.follow.setVisibility(View.VISIBLE);
		}
		
		setTeamNames(data, viewHolder);

		loadTeamListImages(data, viewHolder);
		
		String matchId = data.getString("match_id");
		viewHolder.follow.setOnClickListener(new MatchFollowListner((Activity)context, fragment, matchId, matchListingDao));
        viewHolder.matchId.setText(matchId);
		
		// Rows 0, 6, 12, … show the ad container; all other rows hide it.
		if (data.getPosition() == 0 || (data.getPosition() % 6) == 0) {
			viewHolder.adviewContainer.setVisibility(View.VISIBLE);
			PublisherAdView adView1 = fragment.getAdView1();
			// The fragment owns a single ad view and a View can have only one parent, so it is
			// detached from its old row before being added here. The cast requires the fragment to
			// be an UpcomingMatchesFragment.
			if( ((UpcomingMatchesFragment)fragment).isAdLoaded() && adView1 != null && adView1.getParent() != viewHolder.adviewContainer ) {
				ViewGroup parent = (ViewGroup)adView1.getParent();
			    if( parent != null ) {
			    	parent.removeView(adView1);
			    }
				viewHolder.adviewContainer.addView(adView1);
			}
		} else {
			viewHolder.adviewContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View newView(Context context, DBCursor data, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewFromXML = inflater.inflate(R.layout.match_listing, parent, false);
		MatchListingViewHolder viewHolder = getViewHolder(viewFromXML);
		renderUpcomingMatchListing(viewHolder);
		viewFromXML.setTag(viewHolder);
		
		// On API 11+ this points a showcase at the follow button; singleShot with
		// FOLLOW_SHOWCASE_ID makes the library show it only once for that id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isShowcaseVisible) {
            sv = new ShowcaseView.Builder(fragment.getActivity())
            .setTarget(new ViewTarget(viewHolder.follow))
            .setContentTitle(R.string.showcase_follow_heading)
            .setContentText(R.string.showcase_follow_text)
            .setStyle(R.style.CustomShowcaseTheme, Application.OpenSans_Regular_tf, Application.OpenSans_Regular_tf)
            .setShowcaseEventListener(new OnShowcaseEventListener() {
    			
    			@Override
    			public void onShowcaseViewShow(ShowcaseView showcaseView) {
    				isShowcaseVisible = true;
    			}
    			
    			@Override
    			public void onShowcaseViewHide(ShowcaseView showcaseView) {}
    			
    			@Override
    			public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
    				isShowcaseVisible = false;
    			}
    		})
            .hideOnTouchOutside()
            .singleShot(Constants.FOLLOW_SHOWCASE_ID)
            .build();
            // Places the showcase's button at the bottom right, 135dp up and 100dp in from the
            // right edge.
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int marginBottom = Util.dpToPixel(135);
            int marginRight = Util.dpToPixel(100);
            int margin = Util.dpToPixel(20);
            lps.setMargins(margin, margin, marginRight, marginBottom);
            sv.setButtonPosition(lps);
        }
		
		return viewFromXML;
	}
	
	public boolean isShowcaseVisible() {
		return isShowcaseVisible;
	}

	public void setShowcaseVisible(boolean isShowcaseVisible) {
		this.isShowcaseVisible = isShowcaseVisible;
	}

	/**
	 * sv is assigned only in newView on API 11+, so call this only after a showcase has been
	 * built.
	 */
	public void hideShowcaseView() {
		sv.hide();
	}
}
