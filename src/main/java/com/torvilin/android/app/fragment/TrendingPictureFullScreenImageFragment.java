/*
 * Shows trending pictures full screen in a swipeable pager that opens on the picture whose comment
 * id arrived in the fragment arguments. onCreate reads that id and builds the dao and pager
 * adapter. onCreateView walks the dao's trending-picture cursor to find that row and shifts the
 * position for ad pages when NativeAdsHelper holds ads. It then points the pager there and wires
 * the back button. onCreate must run before onCreateView, which uses the dao and adapter it sets.
 * A failure in either step shows a generic alert and prints the stack trace.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvilin.android.adapter.TrendingPicturesFullScreenPagerAdapter;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.fb.ads.NativeAdsHelper;
import com.torvilin.android.sqlite.DBCursor;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class TrendingPictureFullScreenImageFragment extends BaseFragment {
	private String commentId;
	private HomeFeedDao dao;
	private TrendingPicturesFullScreenPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			commentId = getArguments().getString("commentId");
			dao = new HomeFeedDao(getActivity());
			adapter = new TrendingPicturesFullScreenPagerAdapter(this, dao);
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View view = inflater.inflate(R.layout.activity_trending_fullscreenimage, container, false);
			DBCursor trendingImages = dao.getTrendingPictures();
			int selectedIndex = 0;
			// An empty cursor skips the search and the ad shift, so the pager opens at 0.
			if (trendingImages.moveToFirst()) {
				do {
					// The first row whose comment_id equals the argument wins; if no row matches,
					// the loop runs out and selectedIndex stays 0.
					if (trendingImages.getString("comment_id").equals(commentId)) {
						selectedIndex = trendingImages.getPosition();
						break;
					}
				} while (trendingImages.moveToNext());
				// if ads are present, shift the index by the ad positions placed before it
				if (NativeAdsHelper.getInstance(getActivity()).size() > 0){
					// Integer division already floors, so one extra page is counted per full group
					// of four pictures up to and including this one: index 2 gives 3/4=0 and stays
					// 2, index 3 gives 4/4=1 and becomes 4, index 6 gives 7/4=1 and becomes 7.
					int extraPositionsAdded = (int) Math.floor((selectedIndex+1)/4);
					selectedIndex = selectedIndex + extraPositionsAdded;
				}
			}
			// The cursor is only needed to find the start position; the adapter reads its own data
			// through the dao.
			trendingImages.close();
			ViewPager pager = (ViewPager) view.findViewById(R.id.fullscreen_trending_pics_pager);
			pager.setAdapter(adapter);
			// Set after setAdapter so the pager has pages to move to.
			pager.setCurrentItem(selectedIndex);
			Button backButton = (Button) view.findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			return view;
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
		// Reached only when inflating or setup threw; the caller then gets no view.
		return null;
	}

	@Override
	public void resetView() {
		// Refreshes the pager's pages before the base class does its own reset.
		adapter.notifyDataSetChanged();
		super.resetView();
	}

}
