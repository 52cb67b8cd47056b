/*
 * Toggles a tag, such as a like, on a user comment or a commentary entry. A click loads the stored
 * row for the comment, takes the new tag state as the opposite of the stored one, marks the row as
 * in progress, and posts the toggle to comments/tags or commentaries/tags. When the response
 * arrives, the new tag count and state are written to every stored copy through
 * updateLikeStateEverywhere, and the fragment is redrawn. The fragment is also redrawn right after
 * the request starts, so the in-progress mark shows.
 */
package com.torvilin.android.listner.impl;

import android.app.Activity;
import android.view.View;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TagListner extends BaseListner implements View.OnClickListener {
	
	private Activity activity;
	private Tag tag;
	private String commentId;
	private String commentaryId;
	private BaseDao dao;
	private BaseFragment fragment;
	
	/**
	 * Set on each click to the row's comment_id when present, else to commentId; it picks the
	 * endpoint and keys the final update.
	 */
	private String referenceId;
	
	public TagListner(Activity activity, Tag tag, String commentId, String commentaryId, BaseDao dao, BaseFragment fragment) {
		this.activity = activity;
		this.tag = tag;
		this.commentId = commentId;
		this.commentaryId = commentaryId;
		this.dao = dao;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		DBCursor dbCursor = dao.findById(commentId);
		
		// With no stored row for commentId there is nothing to toggle, so the cursor is closed and
		// an error is shown.
		if (!dbCursor.moveToNext()) {
			dbCursor.close();
			Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
		} else {
			this.referenceId = dbCursor.getString("comment_id");
			if (this.referenceId == null) {
				this.referenceId = commentId;
			}
			
			boolean toggleState;
			if (Tag.LIKE.equals(tag)) {
				toggleState = !dbCursor.getBoolean("i_used_like_tag");
			} else {
				toggleState = !dbCursor.getBoolean("");
			}
			dbCursor.close();
			
			Map<String, Object> arguments = new LinkedHashMap<String, Object>();
			String url;
			
			// referenceId is null only when both the stored comment_id and commentId are null;
			// then the commentary ID is used.
			if (this.referenceId != null) {
				url = "comments/tags";
				arguments.put("userCommentId", this.referenceId);
			} else if (this.commentaryId != null) {
				url = "commentaries/tags";
				arguments.put("commentaryId", this.commentaryId);
			} else {
				Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
				return;
			}
			arguments.put("tagId", this.tag.getValue());
			arguments.put("update", toggleState);
			// The LinkedHashMap keeps the ID, tagId and update arguments in the order they were
			// put.
			url = Util.addArgument(url, arguments);
			
			if (commentId != null) {
				dao.update(commentId, Tag.LIKE.equals(tag) ? "like_tag_in_progress" : "", 1);
			}
			
			new AsyncDataLoader(activity, false, true, RequestMethod.POST, APIVersion.VERSION_1) {
				@Override
				protected void onLoadComplete(JSONObject data) {
					List<String> columns = new ArrayList<String>();
					List<String> commentaryColumns = new ArrayList<String>();
					List<Object> params = new ArrayList<Object>();
					Integer tagCount = null;
					// A missing or unreadable tagCount stays null, so the count and state columns
					// are skipped and only the in-progress flag is cleared.
					if (data != null && data.has("tagCount")) {
						try {
							tagCount = data.getInt("tagCount");
						} catch (JSONException je) {}
					}
					
					if (Tag.LIKE.equals(tag)) {
						if (tagCount != null) {
							columns.add("like_tag_count");
							commentaryColumns.add("like_count");
							params.add(tagCount);
							
							columns.add("i_used_like_tag");
							commentaryColumns.add("my_like_state");
							// The stored state follows the requested toggle, written as 1 or 0.
							params.add(toggleState ? 1 : 0);
						}
						
						columns.add("like_tag_in_progress");
						commentaryColumns.add("is_my_like_inprogress");
						params.add(0);
					}
					
					// For tags other than LIKE the lists stay empty.
					dao.updateLikeStateEverywhere(referenceId, columns, params, commentaryColumns);					
					
					fragment.resetView();
				}
			}.execute(url);
			fragment.resetView();
		}
	}
}
