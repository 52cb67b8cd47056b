/*
 * Shows the listing for matches with status HOT by giving the listing base class a
 * HotMatchesAdapter and this screen's layout and list view ids. If either lifecycle step throws, a
 * generic error dialog is shown and the stack trace is logged.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.adapter.HotMatchesAdapter;
import com.torvilin.android.enums.MatchStatus;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class HotMatchesFragment extends BaseMatchListingFragment {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The adapter is set up in onCreate, which the framework runs before onCreateView, so
			// it already exists when the base class builds the view.
			this.cursorAdapter = new HotMatchesAdapter(getActivity());
	    }
	    catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			// If this throws, view stays null and null is handed back to the framework.
			view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_hot_matches, R.id.hotMatchesListView);
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public MatchStatus getMatchStatus() {
		// This status is the one value that makes this listing differ from the other match
		// listings.
		return MatchStatus.HOT;
	}

	
}
