/*
 * Shows live matches as swipeable pages in a ViewPager backed by LiveMatchAdapter, which reads
 * from the activity's MatchListingDao. A row of dot images under the pager is rebuilt whenever the
 * adapter's data changes and is re-marked on every page change. A placeholder image appears once
 * loaded data holds no matches. When custom ads are on, onCreate starts loading an ad into
 * adView1, and both onCreateView and resetView move adView2 into the tile ad container. A back
 * press first closes the adapter's showcase, if one is visible.
 */
package com.torvilin.android.app.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvilin.android.adapter.LiveMatchAdapter;
import com.torvilin.android.dao.MatchListingDao;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class LiveMatchesFragment extends BaseFragment {
	private LiveMatchAdapter liveMatchAdapter;
	private ViewPager liveMatchPager;
	private MatchListingDao dao;
	/**
	 * Stays false until the adapter first reports a data change, so the empty placeholder is not
	 * shown before anything has loaded.
	 */
	private boolean dataLoaded = false;
	private boolean isAdLoaded = false;
	private boolean isSecondAdLoaded = false;
	/**
	 * Only ever 0 or 1, since resetView flips it each time it runs with an adapter present.
	 */
	private int liveMatchRefreshTurn = 0;
	private RelativeLayout liveMatchAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.dao = getMainActivity().getMatchListingDao();
			if (getShowCustomAds()) {
				adView1 = new PublisherAdView(getActivity());
				adView1.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
				// Several sizes, all 60 high, are offered so the ad request can be filled by any
				// one of them.
				adView1.setAdSizes(new AdSize(1, 60), new AdSize(60, 60), new AdSize(80, 60), new AdSize(100, 60));
				adView1.setVisibility(View.GONE);
				adView1.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// The listener only records the outcome, which isAdLoaded exposes to other
						// code.
						isAdLoaded=true;
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						isAdLoaded=false;
					}											
				});
				// Requests are marked as coming from a test device when running on the emulator.
				PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR).build();
				adView1.loadAd(adRequest);
			}				
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_live_matches);
			this.liveMatchAdapter = new LiveMatchAdapter(getActivity(), this,dao);
			this.liveMatchPager = (ViewPager)view.findViewById(R.id.liveMatchPager);
			// Keeps two pages on each side of the current one alive, so nearby match pages are not
			// rebuilt during a swipe.
			this.liveMatchPager.setOffscreenPageLimit(2);
			final int margin = (int) getResources().getDimension(R.dimen.live_match_pager_margin);
			// A negative margin makes neighbouring pages overlap by twice the dimension, so a
			// margin of 10px gives -20px and the edges of adjacent matches show beside the current
			// one.
			this.liveMatchPager.setPageMargin(-(2*margin));
			this.liveMatchPager.setFadingEdgeLength(5);
			this.liveMatchPager.setAdapter(liveMatchAdapter);
			final LinearLayout pagerDots = (LinearLayout)view.findViewById(R.id.liveMatchPagerDots);
			final ImageView noLiveMatchImageHolder = (ImageView)view.findViewById(R.id.noLiveMatchImageHolder);
			// The dots are built once for the current count, and the observer below rebuilds them
			// after each data change.
			updatePagerDots(liveMatchPager, pagerDots,inflater);
			liveMatchAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					// This is set before updateNoLiveMatch runs, so the placeholder can appear
					// only from the first data change onward.
					dataLoaded = true;
					updateNoLiveMatch(noLiveMatchImageHolder);
					updatePagerDots(liveMatchPager, pagerDots,inflater);
				}
			});	
			liveMatchPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
				@Override
				public void onPageSelected(int pageNo) {
					// Every dot is reset to the unselected image first, and then only the dot for
					// the chosen page is highlighted; the null check covers a page index that has
					// no dot.
					int childCount=pagerDots.getChildCount();
					for (int i = 0; i < childCount; i++) {
						((ImageView)pagerDots.getChildAt(i)).setImageResource(R.drawable.slider_dot_a);
					}
					ImageView dot=(ImageView)pagerDots.getChildAt(pageNo);
					if(dot!=null)
						dot.setImageResource(R.drawable.slider_dot_b);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			// An empty DAO makes the activity load matches; the observer above then refreshes the
			// dots and the placeholder.
			if(dao.getCount() ==  0){
				getMainActivity().loadMatches(true);
			}
			
			liveMatchAdView = (RelativeLayout) view.findViewById(R.id.live_tile_adview);
			PublisherAdView matchViewAdView = this.getAdView2();
			
			// The ad view moves only when it is not already in this container. It must be removed
			// from its old parent first, because Android throws if a view that still has a parent
			// is added to another.
			if(isSecondAdLoaded&&matchViewAdView!=null&&matchViewAdView.getParent()!= liveMatchAdView){
				ViewGroup parent = (ViewGroup) matchViewAdView.getParent();
				if( parent != null )
					parent.removeView(matchViewAdView);
				liveMatchAdView.addView(matchViewAdView);
			}
		}
		 catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
			// On failure null is returned, so the framework gets no view.
			view = null;
		}
		return view;
	}

	private void updateNoLiveMatch(
			ImageView noLiveMatchImageHolder) {
		// Visible only when data has loaded at least once and the adapter has zero items; before
		// the first change the image stays GONE even at count 0.
		noLiveMatchImageHolder.setVisibility(dataLoaded && liveMatchAdapter.getCount() <= 0?View.VISIBLE:View.GONE);
	}

	private void updatePagerDots(ViewPager liveMatchPager, LinearLayout pagerDots,LayoutInflater inflater) {
		// Old dots are cleared first so repeated calls do not pile up; with 3 matches and current
		// item 1, three dots are inflated and the second gets slider_dot_b.
		pagerDots.removeAllViews();
		if(liveMatchAdapter.getCount() > 0){
			for (int i = 0; i < liveMatchAdapter.getCount(); i++) {
				ImageView dot = ((ImageView)inflater.inflate(R.layout.pager_dot, null));
				pagerDots.addView(dot);			
			}
			
			int pageNo = liveMatchPager.getCurrentItem();
			ImageView dot = (ImageView)pagerDots.getChildAt(pageNo);
			if(dot != null){
				dot.setImageResource(R.drawable.slider_dot_b);
			}
		}		
	}
	
	
	@Override
	public void resetView() {
		super.resetView();
		if(this.liveMatchAdapter!=null)
		{
			this.liveMatchAdapter.notifyDataSetChanged();
			// alternates between 0 and 1 on each refresh
			liveMatchRefreshTurn=(++liveMatchRefreshTurn)%2;
		}		
		// This reads the field directly, and the null check on liveMatchAdView skips the move when
		// onCreateView has not yet set the container.
		PublisherAdView matchViewAdView = this.adView2;
		if(liveMatchAdView!=null&&isSecondAdLoaded&&matchViewAdView != null && matchViewAdView.getParent() != liveMatchAdView){
			ViewGroup parent = (ViewGroup) matchViewAdView.getParent();
			if( parent != null )
				parent.removeView(matchViewAdView);
			liveMatchAdView.addView(matchViewAdView);
		}
		
	}
    
    public boolean isDataLoaded() {
		return dataLoaded;
	}

	public void setDataLoaded(boolean dataLoaded) {
		this.dataLoaded = dataLoaded;
	}

	public boolean isAdLoaded() {
		return this.isAdLoaded;
	}
	
	public int getCurrentPage()
	{
		// liveMatchPager is only set in onCreateView, so this must not be called before the view
		// exists.
		return this.liveMatchPager.getCurrentItem();
	}

	public int getLiveMatchRefreshTurn() {
		return liveMatchRefreshTurn;
	}

	@Override
	public boolean onBackPressed() {
		// Returning false tells the caller the back press was used to close the showcase; true
		// lets the normal back handling go on.
		if(this.liveMatchAdapter.isShowcaseVisible()){
			this.liveMatchAdapter.hideShowcaseView();
			this.liveMatchAdapter.setShowcaseVisible(Boolean.FALSE);
			return false;
		}
		return true;
			
	}
}
