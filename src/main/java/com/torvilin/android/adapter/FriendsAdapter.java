/*
 * Shows a friend list from a database cursor: picture, name, a status label and colour, an invite
 * checkbox and the friend id. Status "1" reads Invite and "2" reads Pending, and any other value
 * reads "On" plus the app name; only "3" also hides the checkbox. newView builds a
 * FriendsViewHolder and stores it as the view's tag, and bindView reads it back and fills it. The
 * status column must not be null, because each status check calls equals on it.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.view.ImageLoaderView;
import com.talrimex.cricket.R;

public class FriendsAdapter extends CustomCursorAdapter {

	public FriendsAdapter(Context context) {
		super(context, null, false);
	}


	@Override
	public void bindView(View view, Context context, DBCursor cursor) {
		FriendsViewHolder viewHolder = (FriendsViewHolder) view.getTag();

		viewHolder.friendsPictureView.displayImage(
				cursor.getString("friend_picture"),
				R.drawable.person_place_holder);
		viewHolder.friendNameView.setText(cursor.getString("friend_name"));
		String status = cursor.getString("status");
		// The same status string drives the label, the colour and the checkbox below, so they
		// always agree.
		viewHolder.friendsStatusLabel.setText(getStatusString(status, context));
		viewHolder.friendsStatusLabel.setTextColor(getStatusColor(status));
		// Only status "3" hides the checkbox; status "4", for example, shows the "On" label and
		// still offers the checkbox.
		if (cursor.getString("status").equals("3")) {
			viewHolder.friendInviteCheckbox.setVisibility(View.INVISIBLE);
		} else
			viewHolder.friendInviteCheckbox.setVisibility(View.VISIBLE);

		// A hidden checkbox keeps whatever checked state the recycled view had, which does not
		// show.
		if (viewHolder.friendInviteCheckbox.getVisibility() == View.VISIBLE) {
			viewHolder.friendInviteCheckbox.setChecked(cursor
					.getBoolean("is_checked"));
		}
		viewHolder.friendId.setText(cursor.getString("friend_id"));
	}

	@Override
	public View newView(final Context context, final DBCursor cursor,
			ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.single_friend_view, viewGroup,
				false);
		FriendsViewHolder viewHolder = new FriendsViewHolder();
		viewHolder.singleFriendContainer = (RelativeLayout) view
				.findViewById(R.id.single_friend_container);
		viewHolder.friendsPictureView = (ImageLoaderView) view
				.findViewById(R.id.friendImage);
		viewHolder.friendNameView = (TextView) view
				.findViewById(R.id.friendName);
		viewHolder.friendsStatusLabel = (TextView) view
				.findViewById(R.id.friendStatusLabel);
		viewHolder.friendInviteCheckbox = (CheckBox) view
				.findViewById(R.id.friendInviteCheckbox);
		viewHolder.friendId = (TextView) view.findViewById(R.id.friendId);
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Caches the row's child views once in newView so binding does not call findViewById for each
	 * row.
	 */
	static class FriendsViewHolder {
		RelativeLayout singleFriendContainer;
		ImageLoaderView friendsPictureView;
		TextView friendNameView;
		TextView friendsStatusLabel;
		CheckBox friendInviteCheckbox;
		TextView friendId;
	}

	/**
	 * The fallback covers every value other than "1" and "2": "3" and "0" both give "On " followed
	 * by the app_name string.
	 */
	private String getStatusString(String status, Context context) {
		String statusString = "";
		if (status.equals("1")) {
			statusString = "Invite";
		} else if (status.equals("2")) {
			statusString = "Pending";
		} else {
			statusString = "On "
					+ context.getResources().getString(R.string.app_name);
		}
		return statusString;
	}

	private int getStatusColor(String status) {
		// Uses the same three-way split as getStatusString, so a status always gets its matching
		// label and colour.
		int statusColor = 0;
		if (status.equals("1")) {
			statusColor = Color.parseColor("#989898");
		} else if (status.equals("2")) {
			statusColor = Color.parseColor("#ffb700");
		} else {
			statusColor = Color.parseColor("#8cb53e");
		}
		return statusColor;
	}
}
