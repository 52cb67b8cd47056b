/*
 * Opens the match detail screen when a match row or view is tapped. The match ID is read from a
 * text view inside the tapped view and sent in a bundle to the host activity's back-navigation
 * method. Both click callbacks share one path, so a list item and a plain view behave the same.
 */
package com.torvilin.android.listner.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.interfaces.CustomActivity;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class MatchListClickListner extends BaseListner implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	
	/**
	 * The host must implement CustomActivity; the cast in openMatchDetail relies on it.
	 */
	private FragmentActivity activity; 
	private MatchStatus matchStatus;
	
	public MatchListClickListner(FragmentActivity activity, MatchStatus matchStatus) {
		this.activity = activity;
		this.matchStatus = matchStatus;
	}
	
	@Override
	public void onClick(View view) {
		openMatchDetail(view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openMatchDetail(view);
	}
	
	/**
	 * Returns true whenever no exception is thrown, even when the ID is empty and nothing opens.
	 * Any failure, such as a missing ID view or a host that isn't a CustomActivity, shows the
	 * generic error dialog and returns false.
	 */
	public boolean openMatchDetail(View view) {
		boolean success = false;
		try {
			TextView matchIdView = (TextView) view.findViewById(R.id.match_listing_match_id);
			String matchId = (String) matchIdView.getText();
			if (!Util.isNullOrEmpty(matchId)) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("fragment", MatchDetailFragment.class);
				bundle.putString("matchId", matchId);
				// The back label is the localized back text with a fixed English word appended.
				bundle.putString("backToText", activity.getResources().getString(R.string.back_to_text) + " Matches");
				bundle.putInt("matchStatus", this.matchStatus.getValue());
				((CustomActivity) activity).startBackNavigationFragment(bundle);
			}
			success = true;
		} catch (Exception e) {
			Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
		}
		
		return success;
	}
}
