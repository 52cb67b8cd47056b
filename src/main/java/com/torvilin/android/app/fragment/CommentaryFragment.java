/*
 * Shows the commentary events for one match in a list that reads from a local DAO. The parent
 * MatchDetailFragment owns the DAO, the adapter and the selected event filter, so they outlive
 * this child and onCreate needs that parent plus a "matchId" argument. getApiUrl and processData
 * serve the listing's first and paged requests, and loadData reads rows back by match and filter.
 * A DataLoadScheduler polls for events newer than the highest stored update number. It inserts
 * them on the UI thread and re-queries while keeping the top visible row in place.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.adapter.CommentaryAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.model.Match;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.util.Util;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.CustomFragmentActivity;
import com.talrimex.cricket.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentaryFragment extends BaseListingFragment {

	private String matchId;
	private CommentaryDao commentaryDao;
	private boolean isAdLoaded = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// The banner is built only when custom ads are on, and its request marks the emulator
			// as a test device.
			if (getShowCustomAds()) {

				adView2 = new PublisherAdView(getActivity());
				adView2.setAdUnitId("YOUR_AD_UNIT_ID");
				adView2.setAdSizes(new AdSize(1, 44), new AdSize(44, 44), new AdSize(60, 44), new AdSize(80, 44), new AdSize(100, 44), new AdSize(120, 44));
				
				adView2.loadAd(new PublisherAdRequest.Builder()
				.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR)
				.build());
			}


			// A parent of any other type throws here, and a null parent throws on the next line;
			// either way the catch shows the generic error dialog.
			final MatchDetailFragment matchDetailFragment = (MatchDetailFragment)getParentFragment();
			this.commentaryDao = matchDetailFragment.getCommentaryDao();
			this.matchId = getArguments().getString("matchId");
			// deleteAll runs before the adapter and the poller exist, so whatever it removes is
			// gone before the first query of this fragment.
			commentaryDao.deleteAll();
			// The parent's adapter is reused when present, so a recreated child keeps it;
			// otherwise one is made here and handed back to the parent.
			this.cursorAdapter = matchDetailFragment.getCommentaryAdapter();
			if(this.cursorAdapter == null) {
				this.cursorAdapter = new CommentaryAdapter((CustomFragmentActivity)getActivity(), this.commentaryDao, this, this.matchId);
				matchDetailFragment.setCommentaryAdapter((CommentaryAdapter) this.cursorAdapter);
			}
			
			if(this.cursorAdapter == null) {
				this.cursorAdapter = new CommentaryAdapter((CustomFragmentActivity)getActivity(), this.commentaryDao, this, this.matchId);
			}
			((CommentaryAdapter) this.cursorAdapter).setCommentaryFragment(this);
			
			dataLoadScheduler = new DataLoadScheduler(getActivity(), RequestMethod.GET, getAPIVersion(), 6, 6, false) {
				
				@Override
				public void processPollingData(final JSONObject data) {					
					if(data != null) {
						try {
							// This is the filter saved in beforeRun when the request was sent, not
							// the current one; if it is missing, unboxing on the next line throws
							// and the outer catch drops the response.
							final Integer internalEventFilterValue = (Integer)getCallContextValue("internalEventFilter");
							final int currentInternalEventFilterValue = internalEventFilterValue;
							CommentaryFragment.this.getActivity().runOnUiThread(new Runnable() {								
								@Override
								public void run() {
                                    try {
										final JSONArray cricketEventList = data.getJSONArray("cricketEventList");
										if(cricketEventList != null && cricketEventList.length() > 0) {
											// Rows are stored under the filter they were fetched
											// with, but the list refreshes only if that filter is
											// still the one selected.
											commentaryDao.insert(cricketEventList, matchId, internalEventFilterValue, true);
											if(internalEventFilterValue == getInternalEventFilter()) {
												// When scrolled away from the top, the first row's
												// pixel offset is kept and its new index is counted
												// from its sequence and subSequence after the
												// insert. If the count returns 13, for example, the
												// list reselects index 13 at the same offset, so new
												// rows above do not shift what the user sees.
												final int index = listingListView.getFirstVisiblePosition();
												int top = 0;
												if(index != 0) {
													final View topVisibleView = listingListView.getChildAt(0);
													if(topVisibleView != null) {
														top = topVisibleView.getTop();								            			 
													}

                                                    CommentaryAdapter.CommentaryDataAndViewHolder dataAndViewHolder =
                                                            topVisibleView == null ? null : (CommentaryAdapter.CommentaryDataAndViewHolder)topVisibleView.getTag();
													if(dataAndViewHolder != null) {
														int visiblePosition = commentaryDao.getItemCountTillSequence(matchId, currentInternalEventFilterValue, dataAndViewHolder.sequence, dataAndViewHolder.subSequence);
														if(reQueryAdapter()) {
															listingListView.setSelectionFromTop(visiblePosition, top);
														}
													}
												} else {
													// At the top, new rows are shown by scrolling to
													// position 0 after a successful re-query.
													if(reQueryAdapter()) {
														listingListView.smoothScrollToPosition(0);
													}
												}
												resetView();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
						}
					}					
				}

				@Override
				public boolean beforeRun() {
					// Returning false skips this poll cycle, which happens until some stored event
					// for this match and filter has a positive update number.
					final String url = getApiUrlPoller();
					if(Util.isNullOrEmpty(url)) {
						return false;
					} else {
						this.setUrl(url);
						// Records the filter at send time so processPollingData can tell a stale
						// response from a current one.
						addCallContext("internalEventFilter", getInternalEventFilter());
						return true;
					}
				}
			};
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = null;
		try {
			// The list is built from the commentary layout and list id, and the parent, if
			// present, becomes the scroll listener.
			rootView = onCreateView(inflater, container, savedInstanceState, R.layout.activity_commentary, R.id.commentaryListView);
			final MatchDetailFragment matchDetailFragment = (MatchDetailFragment)getParentFragment();
			if(matchDetailFragment != null) {
				setOnScrollListener(matchDetailFragment);
			}
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public Boolean processData(final JSONObject data, final boolean pagination) {
		// Returns true when events were inserted, false for an empty array, and null when reading
		// the array or inserting throws.
		Boolean dataAdded = null;
		try {
			final JSONArray cricketEventList = data.getJSONArray("cricketEventList");
			if(cricketEventList != null && cricketEventList.length() > 0) {
				// The last insert argument is false for these loads and true for polled data.
				this.commentaryDao.insert(cricketEventList, this.matchId, this.getInternalEventFilter(), false);
				return true;
			} else {
				dataAdded = false;
			}
		} catch (Exception e) {
		}
		return dataAdded;
	}

	public boolean changeInternalEventFilter(final int newInternalFilter) {

		// Only filter values 0 to 2 are accepted; any other value returns false and changes
		// nothing. Otherwise the filter is stored in the parent, loading restarts and the list
		// scrolls to the top.
		if(newInternalFilter >= 0 && newInternalFilter <= 2) {
			this.setInternalEventFilter(newInternalFilter);
			resetListLoading();
			resetView();
			listingListView.smoothScrollToPosition(0);
			return true;
		}
		return false;
	}

	@Override
	public String getApiUrl(final boolean pagination) {
		// With filter 1 and matchId "m1", a first load asks for
		// "events?size=16&addFbShareData=true&eventFilter=1&matchId=m1". A paged load appends
		// "&direction=DOWN&currentId=" plus the last stored event id for that match and filter.
		return "events?size=16&addFbShareData=true&eventFilter=" + Integer.toString(this.getInternalEventFilter()) + "&matchId=" + this.matchId + (!pagination ?
				"" : "&direction=DOWN&currentId=" + this.commentaryDao.getLastEventId(this.matchId, this.getInternalEventFilter()));
	}
	
	public String getApiUrlPoller() {
		// Asks for up to 60 events in the UP direction after the highest stored update number. It
		// returns null when that number is zero or less, which makes beforeRun skip the poll.
		final long maxLastUpdateNumber = this.commentaryDao.getMaxLastUpdateNumber(this.matchId, this.getInternalEventFilter());
		String apiUrl = null;
		if(maxLastUpdateNumber > 0) {
			apiUrl = "events?size=60&addFbShareData=true&eventFilter=" + Integer.toString(this.getInternalEventFilter()) + "&matchId=" + this.matchId
					+ "&direction=UP&lastUpdateNumber=" + Long.toString(maxLastUpdateNumber);
		}
		return apiUrl;
	}
	
	@Override
	public APIVersion getAPIVersion() {
		return APIVersion.VERSION_3;
	}
	
	@Override
	public DBCursor loadData() {
		return this.commentaryDao.findByMatchId(this.matchId, this.getInternalEventFilter());
	}
	
	@Override
	public void clearData() {
		// Removes only this match's events, unlike the deleteAll call in onCreate.
		this.commentaryDao.deleteAllEvents(this.matchId);
	}
	
	@Override
	public String getFooterBackgroundColor() {
		return "#E4E4E4";
	}
	
	@Override
	public String getFooterTextColor() {
		return "#000000";
	}

	@Override
	public BaseDao getDao() {
		return this.commentaryDao;
	}

	/**
	 * The filter lives in the parent, so it survives recreation of this fragment. Without a
	 * parent, or on any exception, it reads as 0.
	 */
	public int getInternalEventFilter() {
		try {
			final MatchDetailFragment matchDetailFragment = (MatchDetailFragment)getParentFragment();
			if(matchDetailFragment != null) {
				return matchDetailFragment.getCommentaryInternalEventFilter();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Without a parent this does nothing, so getInternalEventFilter keeps returning 0.
	 */
	public void setInternalEventFilter(int internalEventFilter) {
		try {
			final MatchDetailFragment matchDetailFragment = (MatchDetailFragment)getParentFragment();
			if(matchDetailFragment != null) {
				matchDetailFragment.setCommentaryInternalEventFilter(internalEventFilter);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A tapped row with isCommentary 0 opens the comment detail. Any other value opens the
	 * commentary comments with the match and text built as delivery text, a space, then commentary
	 * text, with the space and delivery left out when the delivery is empty. Nothing opens when
	 * the row has no tag or the parent has no match.
	 */
	public void onItemClick(final View view) {
		final CommentaryAdapter.CommentaryDataAndViewHolder dataAndViewHolder = (CommentaryAdapter.CommentaryDataAndViewHolder)view.getTag();
		if(dataAndViewHolder != null) {
			final MatchDetailFragment matchDetailFragment = (MatchDetailFragment)getParentFragment();
			final Match match = matchDetailFragment.getMatch();
			if(match != null) {				
				final Bundle bundle = new Bundle();
				bundle.putString("matchId", matchId);
				if(dataAndViewHolder.isCommentary == 0) {
					bundle.putSerializable("fragment", CommentDetailFragment.class);
					bundle.putString("commentId", dataAndViewHolder.referenceId);
				} else {
					bundle.putSerializable("fragment", CommentaryCommentsFragment.class);
					bundle.putString("commentaryId", dataAndViewHolder.referenceId);
					bundle.putSerializable("match", match);
					final StringBuilder commText = new StringBuilder();
					if(!Util.isNullOrEmpty(dataAndViewHolder.delivery.getText().toString())) {
						commText.append(dataAndViewHolder.delivery.getText().toString());
						commText.append(" ");
					}
					commText.append(dataAndViewHolder.commentary.getText().toString());
					bundle.putString("commentaryText", commText.toString());
				}
				// Team short names are upper-cased in the US locale, e.g. "IND v AUS", and follow
				// the back_to_text string in the back label.
				final String title = match.getFirstTeamShortName().toUpperCase(Locale.US) + " v " + match.getSecondTeamShortName().toUpperCase(Locale.US);
				bundle.putString("backToText", getString(R.string.back_to_text) + " " + title);
		
				getCustomActivity().startBackNavigationFragment(bundle);
			}
		}
	}

	public boolean isAdLoaded() {
		return isAdLoaded;
	}
}
