/*
 * Lists upcoming matches on top of BaseMatchListingFragment. onCreate installs an
 * UpcomingMatchesAdapter as the base's cursorAdapter, over the base's dao. onCreateView hands the
 * base this screen's layout and list id, and getMatchStatus tells the base which status to list.
 * onBackPressed lets the adapter's showcase take the first back press.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.adapter.UpcomingMatchesAdapter;
import com.torvilin.android.enums.MatchStatus;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class UpcomingMatchesFragment extends BaseMatchListingFragment {
	private boolean isAdLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Created after super.onCreate, so whatever the base sets up there, including dao, is
			// in place for the adapter.
			cursorAdapter = new UpcomingMatchesAdapter(getActivity(), dao, this);
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The base builds the list from this layout and the list view id inside it.
			return super.onCreateView(inflater, container, savedInstanceState,
					R.layout.activity_upcoming_matches, R.id.upcomingMatchesListView);
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public MatchStatus getMatchStatus() {
		return MatchStatus.UPCOMING;
	}

	@Override
	public boolean onBackPressed() {
		// Returns false when the press was used only to hide the showcase, and true otherwise; the
		// visible flag is cleared so the next press returns true.
		boolean result = true;
		if (((UpcomingMatchesAdapter)cursorAdapter).isShowcaseVisible()){
			((UpcomingMatchesAdapter)cursorAdapter).hideShowcaseView();
			((UpcomingMatchesAdapter)cursorAdapter).setShowcaseVisible(false);
			result = false;
		}
		return result;
	}
	
	public boolean isAdLoaded(){
		return isAdLoaded;
	}
}
