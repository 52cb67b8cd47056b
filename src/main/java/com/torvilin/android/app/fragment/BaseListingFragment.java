/*
 * Drives a pull-to-refresh list whose rows come from the local database and are filled from the
 * web service. A loader keyed by listId reads rows through the subclass's loadData() and passes
 * the cursor to onLoadFinished, which swaps it into the adapter. An empty first result calls
 * loadData(boolean, boolean, boolean), which fetches JSON, lets processData store it, and restarts
 * the same loader so the stored rows show. Scrolling to the last row, and the delayed check in
 * loadMoreIfNeeded, ask for the next page, while loadingEnd and the list's loading flag hold back
 * repeat or needless requests. An optional DataLoadScheduler is started after data arrives and
 * follows the fragment's pause, resume and destroy.
 */
package com.torvilin.android.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torvilin.android.adapter.CustomCursorAdapter;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.loader.SimpleCursorLoader;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.view.PullToRefreshListView;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;

import org.json.JSONObject;

public abstract class BaseListingFragment extends BaseDaoFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Each instance takes the next value of the counter on Application, so fragments that share a
	 * LoaderManager don't reuse one loader id.
	 */
	protected int listId = Application.listId++;
	
	protected PullToRefreshListView listingListView;

	protected CustomCursorAdapter cursorAdapter;
	
	/**
	 * Set once the first empty cursor has started a network load; resetView clears it, so the next
	 * empty result can start one again.
	 */
	protected boolean isDataLoaded = false;
	
	/**
	 * True once the server returned no more rows; onCreateView and onLoadFinished reapply it to
	 * the list view so the footer shows the end state.
	 */
	protected boolean loadingEnd = false; 
	
	private AbsListView.OnScrollListener mDelegateOnScrollListener;
	
	private TextView noResultTextView;
	
	/**
	 * Kept so that a recreated view shows the same no-result state (see onCreateView).
	 */
	private boolean noResult = false; 
	
	protected DataLoadScheduler dataLoadScheduler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onLoadFinished swaps into cursorAdapter, so a subclass must set the adapter before the
		// first cursor is delivered.
		getLoaderManager().initLoader(listId, null, this);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int activity_id, int list_view_id) {
		return onCreateView(inflater, container, savedInstanceState, activity_id, list_view_id, null);
	}
	
	/**
	 * noresult_textview_id may be null; then the no-result state is only recorded, never shown.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int activity_id, int list_view_id, Integer noresult_textview_id) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState, activity_id);
		
		if (noresult_textview_id != null) {
			noResultTextView = (TextView) toReturn.findViewById(noresult_textview_id);
		}
		
		listingListView = (PullToRefreshListView) toReturn.findViewById(list_view_id);
		// The adapter may hold no cursor yet; rows appear when onLoadFinished swaps one in.
		listingListView.setAdapter(cursorAdapter);
		listingListView.setFooterBackground(getFooterBackgroundColor());
		listingListView.setFooterTextColor(getFooterTextColor());
		listingListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				BaseListingFragment.this.onRefresh();
				
				// The pull spinner closes at once; the fetched page arrives later and, since clear
				// is true, replaces the stored rows.
				listingListView.onRefreshComplete();
				
				loadData(true, true, false);
			}
		});
		listingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mDelegateOnScrollListener != null) {
					mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
				}

				// The next page is asked for only when the list is idle at its last row and no
				// page is loading, e.g. with getCount() 20, once position 19 is visible.
				if (listingListView.isScrollPaging() && !listingListView.isLoading() && scrollState == SCROLL_STATE_IDLE && listingListView.getLastVisiblePosition() >= listingListView.getCount() - 1) {
					listingListView.setLoading(true);
					loadData(false, false, true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mDelegateOnScrollListener != null) {
					mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}

		});
		
		if (loadingEnd) {
			listingListView.setLoadingEnd();
		}
		
		updateNoResultView(noResult);
		
		// Restarting the loader with isDataLoaded false lets an empty table start a first fetch
		// for this view.
		resetView();
		
		return toReturn;
	}

	protected void onRefresh() { }
	
	protected void onRefreshComplete() {
		
	}
	
	public abstract DBCursor loadData();
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		return new SimpleCursorLoader(getActivity()) {
			
			@Override
			public Cursor loadInBackground() {
				return BaseListingFragment.this.loadData();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the first null or empty cursor after a reset fetches from the server; isDataLoaded
		// stops an empty reply from looping fetch, restart, fetch.
		if (!isDataLoaded && (cursor == null || cursor.getCount() == 0)) {
			loadData(true, false, false);
			isDataLoaded = true;
		} else {
			updateNoResultView(false);
			if (dataLoadScheduler != null) {
				dataLoadScheduler.start();
			}
			if (loadingEnd) {
				listingListView.setLoadingEnd();
			} else {
				// A short first page may not fill the screen, so no scroll would ever ask for
				// more; loadMoreIfNeeded checks for that after layout.
				loadMoreIfNeeded();
			}			
		}
		// The adapter gets every cursor, even a null or empty one, so the list always shows what
		// the loader returned. The cursor it drops (a reQueryAdapter one, or a loader's older one)
		// is closed.
		Cursor oldCursor = cursorAdapter.swapCursor(cursor);
		if (oldCursor != null && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}
	
	protected void loadMoreIfNeeded() {
		if (listingListView != null) {
			// The 500 ms delay lets the list lay out the new cursor before getLastVisiblePosition
			// is read; any exception from the check is ignored.
			listingListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						int totalItemCount = listingListView.getCount();
						if (listingListView.isScrollPaging() && !listingListView.isLoading() && listingListView.getLastVisiblePosition() >= totalItemCount - 1) {
							listingListView.setLoading(true);
							loadData(false, false, true);
						}		
					} catch(Exception ex) {}			
				}
			}, 500);			
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// When the loader is reset, the adapter drops its cursor so it stops reading the loader's
		// data.
		cursorAdapter.swapCursor(null);
	}

	/**
	 * clear wipes stored rows before the new ones are stored. pagination asks for the next page
	 * instead of the first. A null from processData changes nothing but the page's loading flag,
	 * TRUE reloads the cursor, and FALSE marks the end of the list.
	 */
	public void loadData(boolean showLoading, final boolean clear, final boolean pagination) {
		new AsyncDataLoader(getActivity(), showLoading, false, getAPIVersion()) {

			@Override
			protected void onLoadComplete(JSONObject data) {
				// A failed or unusable page clears the loading flag too, so scrolling can ask again.
				if (pagination && listingListView != null) {
					listingListView.setLoading(false);
				}
				if (data != null) {
					try {
						if (clear) {
							listingListView.setFooterVisibility(View.GONE);
							clearData();
						}
						
						if (!pagination) {
							listingListView.setFooterVisibility(View.GONE);
						}
						
						Boolean result = processData(data, pagination);
						if (result != null && listingListView != null) {
							if (Boolean.TRUE.equals(result)) {
								updateNoResultView(false);
								// The stored rows appear by reloading through the loader, and
								// onLoadFinished then closes the cursor that this reload replaces.
								getLoaderManager().restartLoader(listId, null, BaseListingFragment.this);
								listingListView.setLoading(false);
								// Only a first-page load clears the end flag, because fresh top
								// data means paging may go on again.
								if (!pagination) {
									loadingEnd = false;
									onRefreshComplete();
								}
								loadMoreIfNeeded();
							} else {
								// An empty first page means there is nothing to show, while an
								// empty later page only ends paging.
								if (!pagination) {
									updateNoResultView(true);
								}
								loadingEnd = true;
								listingListView.setLoadingEnd();
							}
						}
						
						// The scheduler starts after any first-page reply, whatever processData
						// returned.
						if (!pagination && dataLoadScheduler != null) {
							dataLoadScheduler.start();
						}
						
					} catch (Exception e) {
						
					}
				}
			}
		}.execute(getApiUrl(pagination));
	}
	
	/**
	 * Undoes the end state so that scrolling can ask for pages again.
	 */
	protected void resetListLoading() {
		loadingEnd = false;
		listingListView.setLoading(false);
		listingListView.setFooterVisibility(View.GONE);
	}

	public abstract String getApiUrl(boolean pagination);
	
	public abstract APIVersion getAPIVersion();
	
	public abstract Boolean processData(JSONObject data, boolean pagination);
	
	public abstract void clearData();
	
	public void resetView() {
		// Any exception from the restart is ignored, so a call at any point in the lifecycle
		// doesn't throw.
		try {
			isDataLoaded = false;
			getLoaderManager().restartLoader(listId, null, this);	
		} catch(Exception ex) { }
	}

	public CustomCursorAdapter getCursorAdapter() {
		return cursorAdapter;
	}
	
	/**
	 * Subclasses return a colour string here, as BaseMatchListingFragment does.
	 */
	public String getFooterBackgroundColor() {
		return null;
	}
	
	public String getFooterTextColor() {
		return null;
	}

	/**
	 * The fragment keeps the list's own scroll listener for paging and forwards each event to this
	 * one.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mDelegateOnScrollListener = listener;
	}
	
	protected void updateNoResultView(boolean noResult) {
		this.noResult = noResult;
		if (noResultTextView != null) {
			if (noResult) {
				listingListView.setVisibility(View.GONE);
				noResultTextView.setVisibility(View.VISIBLE);
			} else {
				listingListView.setVisibility(View.VISIBLE);
				noResultTextView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Queries the database on the calling thread and swaps the result in without closing the old
	 * cursor; when loadData() gives null it returns false and leaves the adapter as it was.
	 */
	public boolean reQueryAdapter() {
		DBCursor newCursor = loadData();
		boolean swapped = false;
		if (newCursor != null) {
			cursorAdapter.swapCursor(newCursor);
			swapped = true;
		}
		return swapped;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pause, resume and destroy are passed on so the scheduler follows the fragment's
		// lifecycle.
		if (dataLoadScheduler != null) {
			dataLoadScheduler.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (dataLoadScheduler != null) {
			dataLoadScheduler.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataLoadScheduler != null) {
			dataLoadScheduler.onDestroy();
		}
	}
	
}
