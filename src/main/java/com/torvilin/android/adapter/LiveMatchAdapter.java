/*
 * Feeds a ViewPager one page per match: LIVE matches first, then RECENT_COMPLETED ones, both read
 * from the MatchListingDao at construction and again on every notifyDataSetChanged.
 * instantiateItem inflates a new live_match page, caches its views in a LiveMatchViewHolder set as
 * the page tag, and hands it to bindView. bindView fills scores, follow state and either the live
 * or the finished-result layout from the Match at that position. When the page being bound is the
 * fragment's current page, it also takes the fragment's shared banner ad. Because getItemPosition
 * reports POSITION_NONE, a data change rebuilds every page.
 */
package com.torvilin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.LiveMatchesFragment;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.listner.impl.MatchFollowListner;
import com.torvilin.android.listner.impl.MatchListClickListner;
import com.torvilin.android.model.Match;
import com.torvilin.android.util.Constants;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.FontFitTextView;
import com.torvilin.android.view.ImageLoaderView;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.List;

public class LiveMatchAdapter extends PagerAdapter {

	/**
	 * Pager contents indexed by page position: live matches come first, then recently completed
	 * ones, each group in the order the DAO returns.
	 */
	private List<Match> liveMatches;
	private final MatchStatus matchStatus = MatchStatus.LIVE;
	private MatchListingDao dao;
	private Context context;
	private LiveMatchesFragment fragment;
	private ShowcaseView sv;
	/**
	 * Set true by the listener when the follow showcase appears and false once it has fully
	 * hidden; while true, instantiateItem builds no further showcase.
	 */
	private boolean isShowcaseVisible = false;
	
	/**
	 * Reads the list at once, so the DAO must be usable before the adapter is created. Recently
	 * completed matches are appended to the list the DAO returned for LIVE.
	 */
	public LiveMatchAdapter(Context context, LiveMatchesFragment fragment, MatchListingDao dao) {
		this.dao = dao;
		this.context = context;
		this.fragment = fragment;
		
		liveMatches = dao.findAllMatches(matchStatus);
		List<Match> recentlyFinishedMatches = dao.findAllMatches(MatchStatus.RECENT_COMPLETED);
		liveMatches.addAll(recentlyFinishedMatches);
		
	}
	
	@Override
	public int getCount() {
		return liveMatches.size();
	}

	
	@Override
    public void notifyDataSetChanged() {
        // Reloads before calling super, so that getCount and the pages rebuilt afterwards (see
        // getItemPosition) read the fresh list.
        liveMatches = dao.findAllMatches(matchStatus);
		List<Match> recentlyFinishedMatches = dao.findAllMatches(MatchStatus.RECENT_COMPLETED);
		liveMatches.addAll(recentlyFinishedMatches);

        super.notifyDataSetChanged();
    }
	
	@Override
	public Object instantiateItem(View collection, int position) {
	
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent; the pager receives it through addView once it is bound.
		View convertView  = inflater.inflate(R.layout.live_match, null, false);
		
		LiveMatchViewHolder viewHolder = new LiveMatchViewHolder();
		viewHolder.matchId = (TextView) convertView.findViewById(R.id.match_listing_match_id);
		
		// The container where bindView places the fragment's shared banner.
		viewHolder.adViewContainer = (RelativeLayout) convertView.findViewById(R.id.ad_view_container);
		viewHolder.firstTeamImg = (ImageLoaderView)convertView.findViewById(R.id.live_match_first_team_img);
		viewHolder.secondTeamImg = (ImageLoaderView)convertView.findViewById(R.id.live_match_second_team_img);
		viewHolder.firstTeamName = (TextView)convertView.findViewById(R.id.live_match_first_team_name);
		viewHolder.secondTeamName = (TextView)convertView.findViewById(R.id.live_match_second_team_name);
		viewHolder.firstTeamHighlight = (ImageView)convertView.findViewById(R.id.live_match_first_team_highlight);
		viewHolder.secondTeamHighlight = (ImageView)convertView.findViewById(R.id.live_match_second_team_highlight);
		viewHolder.matchTitle = (TextView)convertView.findViewById(R.id.live_match_title);
		viewHolder.venue = (TextView)convertView.findViewById(R.id.live_match_venue);
		viewHolder.follow = (ImageView)convertView.findViewById(R.id.match_listing_follow);		
		viewHolder.runs = (TextView)convertView.findViewById(R.id.live_match_cur_runs);
		viewHolder.battingTeamName = (TextView)convertView.findViewById(R.id.live_match_cur_batting_team);
		viewHolder.overs = (TextView)convertView.findViewById(R.id.live_match_cur_overs);
		viewHolder.currentStatus = (TextView)convertView.findViewById(R.id.match_current_status);
		viewHolder.previousInnings = (TextView) convertView.findViewById(R.id.match_prev_innings);
		viewHolder.followProgress = (ProgressBar) convertView.findViewById(R.id.match_follow_progress);
		viewHolder.recentlyFinishedResult = (FontFitTextView) convertView.findViewById(R.id.recently_finished_result);
		viewHolder.recentlyFinishedResultSecLine = (TextView) convertView.findViewById(R.id.recently_finished_result_second_line);
		viewHolder.finishedRibbon = (ImageView) convertView.findViewById(R.id.finished_ribbon);
		viewHolder.previousInningTeamOne = (TextView) convertView.findViewById(R.id.previous_inning_summary_one);
		viewHolder.previousInningTeamTwo = (TextView) convertView.findViewById(R.id.previous_inning_summary_two);
		
		// Base typefaces; bindView later switches the batting team's name to the semibold face.
		viewHolder.firstTeamName.setTypeface(Application.OpenSans_Light_tf);	
		viewHolder.secondTeamName.setTypeface(Application.OpenSans_Light_tf);	
		viewHolder.previousInnings.setTypeface(Application.OpenSans_Light_tf);
		viewHolder.currentStatus.setTypeface(Application.OpenSans_Light_tf);
		viewHolder.runs.setTypeface(Application.big_noodle_titling_tf);
		viewHolder.venue.setTypeface(Application.helvetica_tf);
		viewHolder.matchTitle.setTypeface(Application.helvetica_tf);
		viewHolder.overs.setTypeface(Application.helvetica_tf);
		
		
		try {
			// The follow showcase is only attempted on Honeycomb or later, and only while no
			// showcase is reported visible.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(isShowcaseVisible==false){
					// singleShot ties the showcase to FOLLOW_SHOWCASE_ID, which the ShowcaseView
					// library uses to show it only once for that id. hideOnTouchOutside lets a tap
					// elsewhere dismiss it.
					sv = new ShowcaseView.Builder(fragment.getActivity())
								.setTarget(new ViewTarget(viewHolder.follow))
								.setContentTitle(R.string.showcase_follow_heading)
								.setContentText(R.string.showcase_follow_text)
								.setStyle(R.style.CustomShowcaseTheme,Application.OpenSans_Regular_tf,Application.OpenSans_Regular_tf)
								.setShowcaseEventListener(new OnShowcaseEventListener() {
									
									@Override
									public void onShowcaseViewShow(ShowcaseView showcaseView) {
										isShowcaseVisible = true;
									}
									
									@Override
									public void onShowcaseViewHide(ShowcaseView showcaseView) {
										
									}
									
									@Override
									public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
										isShowcaseVisible = false;
									}
								})
								.hideOnTouchOutside()
								.singleShot(Constants.FOLLOW_SHOWCASE_ID)
								.build();
						
						// Places the showcase button at the bottom right. setMargins takes left,
						// top, right, bottom, so left and top both get 20dp, right 100dp and
						// bottom 85dp, each converted to pixels.
						RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						final int marginBottom = Util.dpToPixel(85);
						final int marginRight = Util.dpToPixel(100);
						final int marginTop = Util.dpToPixel(20);
						lps.setMargins(marginTop, marginTop, marginRight, marginBottom);		
						sv.setButtonPosition(lps);
				}
			}
		} catch(Exception e){}
		
		convertView.setOnClickListener(new MatchListClickListner((FragmentActivity)context, MatchStatus.LIVE));
		// The tag must be set before bindView, which reads the holder back from it and binds
		// nothing when the tag is null. The bound page is then inserted at index 0 of the pager.
		convertView.setTag(viewHolder);
		bindView(convertView, position);
		((ViewPager) collection).addView(convertView, 0);
		return convertView;
		
		
	}
	
	public void bindView(View view, int position) {
		
		// position must fall within the list that getCount reported, or get throws
		// IndexOutOfBoundsException.
		Match match = liveMatches.get(position);
		LiveMatchViewHolder viewHolder = (LiveMatchViewHolder) view.getTag();
		if (viewHolder != null) {
			String firstTeamName = match.getFirstTeamShortName();
			viewHolder.firstTeamName.setText(firstTeamName);
			String secondTeamName = match.getSecondTeamShortName();
			viewHolder.secondTeamName.setText(secondTeamName);
			
			// Cleared first, so the label stays empty when the batting team matches neither short
			// name. The match ignores case, and the label shows the team's own short name.
			viewHolder.battingTeamName.setText("");
			String battingTeamName = match.getBattingTeamName();
			if (battingTeamName != null) {
				if (firstTeamName != null && firstTeamName.equalsIgnoreCase(battingTeamName)) {
					viewHolder.battingTeamName.setText(firstTeamName);
					// INVISIBLE keeps the highlight's space when hidden.
					viewHolder.firstTeamHighlight.setVisibility(View.VISIBLE);
					viewHolder.secondTeamHighlight.setVisibility(View.INVISIBLE);
					viewHolder.firstTeamName.setTypeface(Application.OpenSans_Semibold_tf);
					viewHolder.secondTeamName.setTypeface(Application.OpenSans_Light_tf);
				} else if (secondTeamName != null && secondTeamName.equalsIgnoreCase(battingTeamName)) {
					viewHolder.battingTeamName.setText(secondTeamName);
					viewHolder.firstTeamHighlight.setVisibility(View.INVISIBLE);
					viewHolder.secondTeamHighlight.setVisibility(View.VISIBLE);
					viewHolder.firstTeamName.setTypeface(Application.OpenSans_Light_tf);	
					viewHolder.secondTeamName.setTypeface(Application.OpenSans_Semibold_tf);
				}
			} else {
				viewHolder.firstTeamHighlight.setVisibility(View.INVISIBLE);
				viewHolder.secondTeamHighlight.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.matchTitle.setText(match.getTitle());
			viewHolder.venue.setText(match.getVenue());
			
			// Title and venue are shown by default; the ad branch below may hide them again for
			// the current page.
			viewHolder.matchTitle.setVisibility(View.VISIBLE);
			viewHolder.venue.setVisibility(View.VISIBLE);
			
			if (position == fragment.getCurrentPage()) {
				PublisherAdView bannerAdView = fragment.getAdView1();
				// A View can have only one parent, so the shared banner is detached from whichever
				// page held it before it is added here. When it already sits in this container,
				// nothing moves.
				if (bannerAdView != null && bannerAdView.getParent() != viewHolder.adViewContainer) {
				
					ViewGroup parent = ((ViewGroup) bannerAdView.getParent());
					if (parent != null) {
						parent.removeView(bannerAdView);
					}
					viewHolder.adViewContainer.addView(bannerAdView);
					
					RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)bannerAdView.getLayoutParams();
					// Centres the banner in its container.
					lps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				}
				
				// The fragment's refresh turn decides the current page's header. Turn 0 hides the
				// banner, and turn 1 with a loaded ad shows it in place of title and venue. Any
				// other value leaves both as set above.
				if (fragment.getLiveMatchRefreshTurn() == 0) {
					if (bannerAdView != null) {
						bannerAdView.setVisibility(View.GONE);
					}
				} else if (fragment.getLiveMatchRefreshTurn() == 1 && fragment.isAdLoaded()) {
					if (bannerAdView != null) {
						bannerAdView.setVisibility(View.VISIBLE);
					}
					viewHolder.matchTitle.setVisibility(View.GONE);
					viewHolder.venue.setVisibility(View.GONE);
					
				}
			}			
			// All out at 10 wickets shows runs alone, e.g. 243; otherwise runs and wickets are
			// shown, e.g. 150/6.
			if (match.getWickets() != 10) {
				viewHolder.runs.setText(match.getRuns() + "/" + match.getWickets());	
			} else {
				viewHolder.runs.setText(match.getRuns().toString());
			}
			
			
			viewHolder.overs.setText(match.getOvers() + " ov");
			
			boolean iFollowMatch = match.isFollowing();
			// Following shows the unfollow image, and not following shows the follow image.
			viewHolder.follow.setImageResource(iFollowMatch ? R.drawable.button_unfollow : R.drawable.button_follow);
			// While a follow request runs, the spinner takes the button's place; INVISIBLE keeps
			// the button's space so the row does not shift.
			if (match.isFollowInProgress()) {
				viewHolder.followProgress.setVisibility(View.VISIBLE);
				viewHolder.follow.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.followProgress.setVisibility(View.GONE);
				viewHolder.follow.setVisibility(View.VISIBLE);
			}
			viewHolder.currentStatus.setText(match.getStatus());

			viewHolder.previousInnings.setText(match.getPrevInnings());
			
			viewHolder.firstTeamImg.displayImage(match.getFirstTeamFlagURL(), R.drawable.defaultflag_list);
			viewHolder.secondTeamImg.displayImage(match.getSecondTeamFlagURL(), R.drawable.defaultflag_list);
			
			// A new listener on each bind, carrying this match's id, the fragment and the DAO.
			viewHolder.follow.setOnClickListener(
					new MatchFollowListner((Activity)this.context, 
								this.fragment, 
								match.getId(),
								dao
							));
			
			String matchId = match.getId();
			viewHolder.matchId.setText(matchId);
			
			// Recently completed matches swap the live score area for the result, a finished
			// ribbon and the split innings summary; every other status shows the live score.
			if (match.getMatchStatus().getValue() == MatchStatus.RECENT_COMPLETED.getValue()) {
				// A known winner and a result starting with "won" give a headline plus a detail
				// line. For example, winner ABC with "Won by 5 wickets" gives "ABC WON", and the
				// lowercased result, with its first "won" replaced and then trimmed, gives "by 5
				// wickets". Any other result goes whole onto the first line.
				if (!Util.isNullOrEmpty(match.getWinTeamName()) && match.getResult().toLowerCase().trim().startsWith("won")) {
					String text = match.getWinTeamName() +" "+ "WON";
					viewHolder.recentlyFinishedResult.setText(text);
						
					String line2 = match.getResult().toLowerCase();
					line2 = line2.replaceFirst("won", " ").trim();
					viewHolder.recentlyFinishedResultSecLine.setText(line2);
				} else {
					viewHolder.recentlyFinishedResult.setText(match.getResult());
					viewHolder.recentlyFinishedResultSecLine.setVisibility(View.GONE);
					
				}
				viewHolder.currentStatus.setVisibility(View.GONE);
				final String prevInnings = match.getPrevInnings() ;
				
				
				
				// The summary is split in two at a team name. For "ABC 150/6 XYZ 120/3" with XYZ
				// batting, XYZ is found at index 10, giving "ABC 150/6 " and "XYZ 120/3". If the
				// batting team is unknown, not found or starts the text, the split is made at the
				// other team's name; a summary without that name stays whole on the first line.
				if (!Util.isNullOrEmpty(prevInnings)) {
					
					String strTeamOneSummary = "", strTeamTwoSummary= "";					
					String currentBowlingTeam;
					// This comparison is case-sensitive, unlike the highlight check above.
					// Whenever the first team is not the batting team, including when no batting
					// team is known, the first team counts as bowling.
					if(firstTeamName.equals(battingTeamName)){
						currentBowlingTeam = secondTeamName;
					}else{
						currentBowlingTeam = firstTeamName;
					}
					
					// Split the summary into the two teams' innings at the name of the team listed second
					if(battingTeamName != null && prevInnings.trim().indexOf(battingTeamName) > 0 ){
						strTeamTwoSummary = prevInnings.substring(prevInnings.indexOf(battingTeamName), prevInnings.length());
						strTeamOneSummary = prevInnings.substring(0, prevInnings.indexOf(battingTeamName));
						
					}else{
						int split = prevInnings.indexOf(currentBowlingTeam);
						if (split < 0) split = prevInnings.length();
						strTeamTwoSummary = prevInnings.substring(split, prevInnings.length());
						strTeamOneSummary = prevInnings.substring(0, split);
						
					}					
					viewHolder.previousInningTeamOne.setText(strTeamOneSummary);
					viewHolder.previousInningTeamTwo.setText(strTeamTwoSummary);
					
					viewHolder.previousInningTeamOne.setVisibility(View.VISIBLE);
					viewHolder.previousInningTeamTwo.setVisibility(View.VISIBLE);
					
				}else{
					viewHolder.previousInningTeamOne.setVisibility(View.GONE);
					viewHolder.previousInningTeamTwo.setVisibility(View.GONE);
				}
				// The single-line summary is hidden but keeps its layout space.
				viewHolder.previousInnings.setVisibility(View.INVISIBLE);
				
				viewHolder.recentlyFinishedResult.setVisibility(View.VISIBLE);
				viewHolder.recentlyFinishedResultSecLine.setVisibility(View.VISIBLE);
				
				viewHolder.battingTeamName.setVisibility(View.GONE);
				viewHolder.runs.setVisibility(View.GONE);
				viewHolder.overs.setVisibility(View.GONE);
				viewHolder.finishedRibbon.setVisibility(View.VISIBLE);						
			} else {
				// Live layout: restores every score view and hides the finished-match views. The
				// second result line stays INVISIBLE, so it still takes up space.
				viewHolder.recentlyFinishedResult.setVisibility(View.GONE);
				viewHolder.recentlyFinishedResultSecLine.setVisibility(View.INVISIBLE);
				
				viewHolder.battingTeamName.setVisibility(View.VISIBLE);
				viewHolder.runs.setVisibility(View.VISIBLE);
				viewHolder.overs.setVisibility(View.VISIBLE);
				viewHolder.finishedRibbon.setVisibility(View.GONE);
				viewHolder.currentStatus.setVisibility(View.VISIBLE);
				viewHolder.previousInnings.setVisibility(View.VISIBLE);
				viewHolder.previousInningTeamOne.setVisibility(View.GONE);
				viewHolder.previousInningTeamTwo.setVisibility(View.GONE);
			}			
		}		
	}	
	
	public void reloadMatches() {
		// Reloads only LIVE matches, without the recently completed ones that the constructor and
		// notifyDataSetChanged append. It does not itself notify the pager.
		liveMatches = dao.findAllMatches(matchStatus);
	}
	
	/**
	 * Views of one page, looked up once in instantiateItem and read back from the page tag by
	 * bindView.
	 */
	static class LiveMatchViewHolder {
		ImageLoaderView firstTeamImg;
		ImageLoaderView secondTeamImg;
		TextView firstTeamName;
		TextView secondTeamName;
		ImageView firstTeamHighlight;
		ImageView secondTeamHighlight;
		TextView matchTitle;
		TextView venue;
		TextView runs;
		TextView battingTeamName;
		TextView overs;
		TextView currentStatus;
		TextView previousInnings;
		TextView matchId;
		ImageView follow;
		ProgressBar followProgress;
		TextView result;
		FontFitTextView recentlyFinishedResult;
		TextView recentlyFinishedResultSecLine;
		ImageView finishedRibbon;
		RelativeLayout adViewContainer;
		TextView previousInningTeamOne; 
		TextView previousInningTeamTwo;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {		
		return view == ((View) obj);
	}

	@Override
	public Parcelable saveState() {		
		return null;
	}

	@Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

	public boolean isShowcaseVisible() {
		return isShowcaseVisible;
	}

	public void setShowcaseVisible(boolean isShowcaseVisible) {
		this.isShowcaseVisible = isShowcaseVisible;
	}

	/**
	 * Requires a showcase to have been built in instantiateItem, since sv is only assigned there.
	 */
	public void hideShowcaseView() {
		sv.hide();
	}

}
