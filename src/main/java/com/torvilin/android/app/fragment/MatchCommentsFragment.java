/*
 * Shows the comment list of one match inside the match detail screen, reusing the base comments
 * fragment and supplying it with a comments DAO, a smaller top margin on the say-something box, a
 * list tag and the parent's match and scroll handling.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvilin.android.dao.MatchCommentsDao;
import com.torvilin.android.model.Match;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

/**
 * Comments of a match, shown inside the match detail screen.
 */
public class MatchCommentsFragment extends BaseMatchCommentsFragment {

	public static final String MATCH_COMMENTS_FRAGMENT_TAG = "matchCommentsFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The DAO is assigned before the base onCreate runs, so it is already set during the
			// base class's own setup.
			dao = new MatchCommentsDao(getActivity());
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			Application.showAlertDialog(
					getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = super.onCreateView(inflater, container, savedInstanceState);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.say_something_container);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			// Sets the say-something container's top margin to 2 dp, converted to pixels by Util.
			layoutParams.topMargin = Util.dpToPixel(2);
			listingListView.setTag(MATCH_COMMENTS_FRAGMENT_TAG);

			MatchDetailFragment fragment = ((MatchDetailFragment) getParentFragment());
			if (fragment != null) {
				// Scroll events of this list go to the parent detail fragment. This step is
				// skipped when the fragment has no parent fragment.
				setOnScrollListener(fragment);
			}
		} catch (Exception e) {
			Application.showAlertDialog(
					getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
			// After any failure the method returns no view, even if the base class had already
			// inflated one.
			view = null;
		}
		return view;
	}

	@Override
	protected Match getMatch() {
		// Expects the parent fragment to be a MatchDetailFragment; any other parent fails the
		// cast.
		return ((MatchDetailFragment) getParentFragment()).getMatch();
	}

}
