/*
 * Binds comment rows from a DBCursor into user_comment_view. newView inflates the row and stores a
 * CommentViewHolder in its tag. bindView reads that tag back and lets the base class fill the
 * shared comment fields. It then tints rows whose is_updated flag is set and hides the flag
 * button.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.app.fragment.BaseListingFragment;
import com.torvilin.android.dao.BaseCommentDao;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.sqlite.DBCursor;
import com.talrimex.cricket.R;

public class MatchCommentsAdapter extends BaseCommentAdapter {

	public MatchCommentsAdapter(BaseDao commentDao, BaseListingFragment fragment) {
		// The DAO is cast to BaseCommentDao, so any other BaseDao type fails here with a
		// ClassCastException.
		super(null, false, (BaseCommentDao) commentDao, fragment);
	}

	@Override
	public void bindView(View view, Context context, DBCursor dbCursor) {

		CommentViewHolder commentTag = (CommentViewHolder) view.getTag();
		super.bindCommentView(commentTag, dbCursor, false);
		
		View commentWrapper = view.findViewById(R.id.user_comment_container);
		// Both branches set a colour on the wrapper and on the text container, so a recycled row
		// never keeps the tint of an updated comment.
		boolean isUpdated = dbCursor.getBoolean("is_updated");
		if (isUpdated) {
			commentWrapper.setBackgroundColor(Color.parseColor("#fefbee"));
			commentTag.commentTextContainer.setBackgroundColor(Color.parseColor("#fefbee"));
		} else {
			commentWrapper.setBackgroundColor(Color.WHITE);
			commentTag.commentTextContainer.setBackgroundColor(Color.WHITE);
		}
		
		commentTag.flagCommentButton.setVisibility(View.GONE);

	}

	@Override
	public View newView(Context context, DBCursor cursor, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View commentView = li.inflate(R.layout.user_comment_view, parent, false);
		
		CommentViewHolder commentTag = getViewHolder(commentView);

		commentView.setTag(commentTag);

		return commentView;
	}
}
