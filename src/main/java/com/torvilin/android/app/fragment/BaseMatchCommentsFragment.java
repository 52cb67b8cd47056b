/*
 * Shows and keeps current the comment list for one match, optionally narrowed to one commentary.
 * First-page and paging loads go through the base listing fragment: getApiUrl builds the request,
 * processData stores the returned userCommentList in dao, and loadData() reads it back. A
 * DataLoadScheduler polls the same endpoint, passing the first stored row's timestamp, and
 * updateComments upserts the polled comments on the UI thread while holding the user's scroll
 * place. The view also opens the new-comment screen and a comment's detail screen with bundles
 * built from the match and the ids.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.adapter.BaseCommentAdapter;
import com.torvilin.android.adapter.MatchCommentsAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.BaseMatchCommentsDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.model.Match;
import com.torvilin.android.model.User;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMatchCommentsFragment extends BaseListingFragment {
	
	protected BaseMatchCommentsDao dao;
	
	protected String matchId;
	
	protected String commentaryId;
	
	private ImageLoaderView profilePicView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// clearData calls dao.deleteAll(), so the subclass must set dao before this runs, and the
		// adapter needs it too; comments stored earlier are deleted so the list is rebuilt from
		// the server.
		clearData();
		cursorAdapter = new MatchCommentsAdapter(dao, this);
		matchId = getArguments().getString("matchId");
		commentaryId = getArguments().getString("commentaryId");
		
		dataLoadScheduler = new DataLoadScheduler(getActivity(), RequestMethod.GET, APIVersion.VERSION_3, 30, 30, false) {
			
			@Override
			public void processPollingData(JSONObject data) {
				updateComments(data);
			}
			
			@Override
			public boolean beforeRun() {
				// The first row from dao.getFirstRow supplies lastModifiedTimeStamp, reformatted
				// in the server date format; when there is no row, or parseDate gives null, the
				// parameter is left out.
				DBCursor rowCursor = dao.getFirstRow();
				Date lastModifiedDateTime = null;
				String url = "commentaries/comments";
				url = Util.addArgument(url, "matchId", matchId);
				url = Util.addArgument(url, "commentaryId", commentaryId);
				if (rowCursor.getCount() > 0) {
					rowCursor.moveToFirst();
					lastModifiedDateTime = DateUtils.parseDate(rowCursor.getString("last_modified_time_stamp"), DateUtils.serverDateFormat);
				} 
				if (lastModifiedDateTime != null) {
					url = Util.addArgument(url, "lastModifiedTimeStamp", DateUtils.serverDateFormat.format(lastModifiedDateTime));
				} 
				setUrl(url);
				rowCursor.close();
				return true;
			}
			
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_match_comments, R.id.matchCommentsListView, R.id.no_comments_yet);
		
		profilePicView = (ImageLoaderView) view.findViewById(R.id.home_feed_user_pic);
		User user = Application.getLocalUser();
		if (user != null && user.getProfilePic() != null) {
			profilePicView.displayImage(user.getProfilePic(), R.drawable.person_place_holder);
		}
		
		RelativeLayout saySomethingContainer = (RelativeLayout) view.findViewById(R.id.say_something_container);
		saySomethingContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("fragment", AddNewCommentFragment.class);
				Match match = getMatch();
				if(match != null) {
					MatchStatus matchStatus = match.getMatchStatus();
					// E.g. short names "ind" and "aus" give the title "IND v AUS"; Locale.US keeps
					// the upper-casing the same whatever the device locale.
					String title = match.getFirstTeamShortName().toUpperCase(Locale.US) + " v " + match.getSecondTeamShortName().toUpperCase(Locale.US);
					// venueStatus joins status text, match title and venue with ", "; any status
					// other than LIVE or UPCOMING, null included, is shown as completed.
					StringBuilder venueStatus = new StringBuilder();
					if (MatchStatus.LIVE.equals(matchStatus)) {
						venueStatus.append(getString(R.string.match_status_live_text));
					} else if (MatchStatus.UPCOMING.equals(matchStatus)) {
						venueStatus.append(getString(R.string.match_status_upcoming_text));
					} else {
						venueStatus.append(getString(R.string.match_status_completed_text));
					}
					venueStatus.append(", ");
					venueStatus.append(match.getTitle());
					venueStatus.append(", ");
					venueStatus.append(match.getVenue());
					bundle.putString("title", title);
					bundle.putString("venueStatus", venueStatus.toString());
				}
				bundle.putString("commentaryText", getCommentaryText());
				bundle.putBoolean("showInCommentary", false);
				// Null or empty ids are left out of the bundle rather than passed along.
				if (!Util.isNullOrEmpty(matchId)) {
					bundle.putSerializable("matchId", matchId);
				}
				if (!Util.isNullOrEmpty(commentaryId)) {
					bundle.putSerializable("commentaryId", commentaryId);
				}
				bundle.putString("backToText", getString(R.string.back_to_text) + " Comments");
				getCustomActivity().startBackNavigationFragment(bundle);
			}
		});
		
		listingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String commentId = null;
				// The comment id is read from the row's comment_id text view; a row without that
				// view opens nothing.
				TextView commentView = (TextView) view.findViewById(R.id.comment_id);
				if(commentView != null) {
					commentId = (String) commentView.getText();
				}										
				if(commentId != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("fragment", CommentDetailFragment.class);
					bundle.putString("commentId", commentId);
					bundle.putString("backToText", getString(R.string.back_to_text) + " Comments");
					getCustomActivity().startBackNavigationFragment(bundle);
					// is_updated is set to 0 for the opened comment and the loader restarted, so
					// the list re-reads that flag.
					dao.update(commentId, "is_updated", 0);
					resetView();
				}
			}			
		});
		
		return view;
	}
	
	private void updateComments(final JSONObject data) {
		// The work is posted to the UI thread because it changes the list view and the adapter.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (data != null && data.has("userCommentList")) {
						JSONArray userCommentList = data.getJSONArray("userCommentList"); 
						if (userCommentList != null && userCommentList.length() > 0) {
							// Comments are upserted from the last array entry to the first, and
							// each one that has an id also hides the no-result view.
							for(int pos = userCommentList.length() - 1; pos >= 0; --pos) {
								JSONObject userComment = (JSONObject) userCommentList.get(pos);									
								if (userComment.has("id")) {
									updateNoResultView(false);
									dao.insertUpdateUserCommentFromPolling(userComment);
								}
							}
							
							// When the user has scrolled down, the first visible row's comment id
							// and pixel offset are kept, so new rows added above don't move it;
							// the dao count for that comment plus one becomes its new position,
							// e.g. a count of 7 sets position 8 at the same offset.
							int index = listingListView.getFirstVisiblePosition();
							if (index != 0) {
								View view = listingListView.getChildAt(0);
								int topOffset = (view == null) ? 0 : view.getTop();
								BaseCommentAdapter.CommentViewHolder commentViewHolder = (BaseCommentAdapter.CommentViewHolder) view.getTag();
					        	if(commentViewHolder != null) {
					        		int newIndex = dao.getItemCountTillSequence(commentViewHolder.commentId.getText().toString());
						        	if (reQueryAdapter()) {
										listingListView.setSelectionFromTop(newIndex + 1, topOffset);
									}
					        	}
							} else {
								// At the top, the list scrolls to position 0 so the new comments
								// come into view.
								if (reQueryAdapter()) {
									listingListView.smoothScrollToPosition(0);
								}
							}
							// reQueryAdapter swapped a cursor outside the loader; restarting the
							// loader hands over a fresh cursor, and onLoadFinished closes the one
							// reQueryAdapter installed.
							resetView();
						}
					}
				} catch (JSONException e) { }	
			}
		});
	}
	
	@Override
	public Boolean processData(JSONObject data, boolean pagination) {
		// Stays null when the reply has no userCommentList array, which leaves the list as it was
		// apart from the loading flag.
		Boolean result = null;
		
		try {
			JSONArray comments = data.getJSONArray("userCommentList");
			if (comments != null && comments.length() > 0) {
				dao.insert(comments);
				result = true;
			} else {
				result = false;
			}
		} catch (JSONException e) { }
		
		return result;
	}

	@Override
	public String getApiUrl(boolean pagination) {
		// Asks for 10 comments per page; a next-page request adds the dao's last id as commentId,
		// e.g. matchId "m1" and last id "c9" give "...&commentId=c9&matchId=m1", and commentaryId
		// is added only when set.
		return "commentaries/comments?size=10&showPolls=true&addFbShareData=true" + (pagination ? "&commentId=" + dao.getLastId() : "") + "&matchId=" + matchId + (Util.isNullOrEmpty(commentaryId) ? "" : "&commentaryId="+ commentaryId);
	}

	@Override
	public APIVersion getAPIVersion() {
		return APIVersion.VERSION_3;
	}

	@Override
	public DBCursor loadData() {
		return dao.findAll();
	}

	@Override
	public void clearData() {
		dao.deleteAll();
	}

	@Override
	public BaseDao getDao() {
		return dao;
	}
	
	/**
	 * Hook for subclasses; null means the new-comment screen gets no commentary text.
	 */
	protected String getCommentaryText() {
		return null;
	}
	
	/**
	 * May return null, and then the new-comment bundle carries no title or venueStatus.
	 */
	protected abstract Match getMatch();
}
