/*
 * Lists matches of one status, given by the subclass, from a match table the main activity owns.
 * First loads and refreshes go to the main activity's loadMatches(true), while next pages use the
 * base class's request, and processData stores each matchList under the status. The parent
 * MatchesFragment's filter state shapes the request URL, and onLoadFinished replaces the base rule
 * for when to fetch, page or reset.
 */
package com.torvilin.android.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.listner.impl.MatchListClickListner;
import com.torvilin.android.sqlite.DBCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMatchListingFragment extends BaseListingFragment {
	
	private MatchesFragment matchesFragment;
	
	protected MatchListingDao dao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a MatchesFragment; getApiUrl asks it whether a filter is active.
		matchesFragment = (MatchesFragment) getParentFragment();
		dao = getMainActivity().getMatchListingDao();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int activity_id, int list_view_id) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState, activity_id, list_view_id);
		
		// Row clicks go to a listener bound to this list's match status.
		listingListView.setOnItemClickListener(new MatchListClickListner(getActivity(), getMatchStatus()));
		
		return toReturn;
	}

	@Override
	public Boolean processData(JSONObject data, boolean pagination) {
		Boolean result = null;
		
		try {
			JSONArray matches = data.getJSONArray("matchList");
			if (matches != null && matches.length() > 0) {
				dao.insert(matches, getMatchStatus());
				result = true;
			} else {
				result = false;
			}
		} catch (JSONException e) { }
		
		return result;
	}

	@Override
	public String getApiUrl(boolean pagination) {
		return getMainActivity().getApiUrl(matchesFragment.isFilterActive(), pagination, getMatchStatus());
	}

	@Override
	public APIVersion getAPIVersion() {
		return APIVersion.VERSION_2;
	}

	@Override
	public DBCursor loadData() {
		return dao.findMatchesByStatus(getMatchStatus());
	}

	@Override
	public void clearData() {
		dao.deleteAll();
	}

	@Override
	public BaseDao getDao() {
		return null;
	}
	
	public abstract MatchStatus getMatchStatus();
	
	@Override
	public String getFooterBackgroundColor() {
		// Match lists use a black footer with white text.
		return "#000000";
	}
	
	@Override
	public String getFooterTextColor() {
		return "#FFFFFF";
	}
	
	@Override
	public void loadData(boolean showLoading, boolean clear, boolean pagination) {
		// Loads that aren't paged, such as pull-to-refresh and the first empty cursor, ask the
		// main activity to reload matches, so showLoading and clear go unused on that path.
		if (!pagination) {
			getMainActivity().loadMatches(true);			
		} else {
			super.loadData(showLoading, clear, pagination);
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Unlike the base rule, a null cursor starts no fetch and only a first empty one does. A
		// non-empty cursor checks for more pages, and an empty one after the end was reached
		// clears the end state.
		if (!isDataLoaded && cursor != null && cursor.getCount() == 0) {
			loadData(true, true, false);
			isDataLoaded = true;
		} else if (cursor != null && cursor.getCount() > 0) {
			loadMoreIfNeeded();
		} else if (loadingEnd) {
			resetListLoading();
		}
		cursorAdapter.swapCursor(cursor);
	}
	
	/**
	 * With resetLoadingEnd true, a list that had reached its end may page again once the loader
	 * restarts.
	 */
	public void resetView(boolean resetLoadingEnd) {
		if (resetLoadingEnd && loadingEnd) {
			loadingEnd = false;
			listingListView.setLoading(false);
		}
		
		resetView();
	}
	
}
