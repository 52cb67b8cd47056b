/*
 * Lists completed matches on top of the shared match-listing base. Only the adapter, the layout
 * and list ids, and the match status differ from the base.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.adapter.FinishedMatchesAdapter;
import com.torvilin.android.enums.MatchStatus;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class FinishedMatchesFragment extends BaseMatchListingFragment {
	private boolean isAdLoaded = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {		
		try {
			// The super call is inside the try, so a failure there also ends in the generic error
			// dialog and no adapter is created.
			super.onCreate(savedInstanceState);
			this.cursorAdapter = new FinishedMatchesAdapter(getActivity(), this);
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_finished_matches, R.id.finishedMatchesListView);
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	public MatchStatus getMatchStatus() {
		// COMPLETED is the status the base listing is given for the matches it shows.
		return MatchStatus.COMPLETED;
	}

	public boolean isAdLoaded() {
		return isAdLoaded;
	}

}
