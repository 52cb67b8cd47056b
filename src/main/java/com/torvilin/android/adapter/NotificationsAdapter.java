/*
 * Cursor adapter for the notifications list. newView inflates single_notification and caches its
 * views in a NotificationViewHolder stored as the row's tag. bindView then copies the columns of
 * the current cursor row into those views. Besides the visible content, it writes the notification
 * id, the comment id and the numeric status as text into the row, and it picks the background
 * colour from the status.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilin.android.enums.NotificationStatus;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.talrimex.cricket.R;

import java.util.Date;

public class NotificationsAdapter extends CustomCursorAdapter {

	public NotificationsAdapter(Context context) {
		// The adapter starts with no cursor and autoRequery off.
		super(context, null, false);
	}

	@Override
	public void bindView(View view, Context context, DBCursor cursor) {
		NotificationViewHolder tag = (NotificationViewHolder) view.getTag();

		tag.notificationPicture.displayImage(cursor.getString("last_user_profile_pic"), R.drawable.person_place_holder);
		tag.notificationId.setText(cursor.getString("_id"));
		
		String teamName = cursor.getString("home_team_name");
		
		if(teamName != null && !teamName.equals(""))
		{
			tag.userTeamInfo.setVisibility(View.VISIBLE);
			tag.userTeamInfo.setText(teamName);
			// The colour column must hold hex digits without a leading hash, so "1E90FF" becomes
			// "#1E90FF"; Color.parseColor throws IllegalArgumentException for anything it cannot
			// parse.
			tag.userTeamInfo.setBackgroundColor(Color.parseColor("#"+cursor.getString("home_team_color")));
		}else{
			tag.userTeamInfo.setVisibility(View.GONE);
		}
		
		String notifyingUser = "<b>" + cursor.getString("notifying_user") + "</b> ";
		// The user's name is wrapped in bold tags and the action text is appended before
		// Html.fromHtml runs, so markup inside either string is rendered too.
		tag.notificationText.setText(Html.fromHtml(notifyingUser + cursor.getString("notifications_action")));

		String userComment = cursor.getString("user_commment");

		// Comment and date are shown only when present. Otherwise the TextViews are emptied, so a
		// recycled row does not keep another notification's text.
		if (!Util.isNullOrEmpty(userComment)) {
			tag.notificationUserComment.setText("'" + userComment + "'");
		} else {
			tag.notificationUserComment.setText("");
		}

		Date notificationsDate = cursor.getDate("notifications_date");

		if (notificationsDate != null) {
			tag.notificationDate.setText(DateUtils.getTimeAgo(notificationsDate, context));
		} else {
			tag.notificationDate.setText("");
		}

		String parentCommentId = cursor.getString("parent_comment_id");

		// When parent_comment_id is null or empty, the notification's own user_comment_id is used
		// in its place.
		if (Util.isNullOrEmpty(parentCommentId)) {
			parentCommentId = cursor.getString("user_comment_id");
		}

		tag.parentCommentId.setText(parentCommentId);

		Integer notificationStatus = cursor.getInt("notification_status");
		tag.notifStatusId.setText(notificationStatus.toString());

		// NEW rows get a pale yellow background, SUMMARY_VIEW rows light grey, and every other
		// status white. Every branch sets a colour, so a recycled row never keeps the previous
		// status's background.
		if (notificationStatus.equals(NotificationStatus.NEW.getValue())) {
			tag.notification.setBackgroundColor(Color.parseColor("#FEF7E2"));
		} else if (notificationStatus.equals(NotificationStatus.SUMMARY_VIEW.getValue())) {
			tag.notification.setBackgroundColor(Color.parseColor("#F4F4F4"));
		} else {
			tag.notification.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
	}

	@Override
	public View newView(Context context, DBCursor cursor, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View notificationsView = li.inflate(R.layout.single_notification, parent, false);

		NotificationViewHolder tag = new NotificationViewHolder();

		tag.notification = notificationsView;
		tag.notificationPicture = (ImageLoaderView) notificationsView.findViewById(R.id.notifUserPic);
		tag.userTeamInfo = (TextView) notificationsView.findViewById(R.id.notifUserTeamInfo);
		tag.notificationText = (TextView) notificationsView.findViewById(R.id.notifText);
		tag.notificationUserComment = (TextView) notificationsView.findViewById(R.id.notifUserComment);
		tag.notificationDate = (TextView) notificationsView.findViewById(R.id.notifDate);
		tag.parentCommentId = (TextView) notificationsView.findViewById(R.id.parentCommentId);
		tag.notificationId = (TextView) notificationsView.findViewById(R.id.notificationId);
		tag.notifStatusId = (TextView) notificationsView.findViewById(R.id.notifStatusId);

		notificationsView.setTag(tag);

		return notificationsView;
	}

	static class NotificationViewHolder {
		ImageLoaderView notificationPicture;
		TextView notificationText;
		TextView notificationUserComment;
		TextView notificationDate;
		TextView userTeamInfo;
		TextView parentCommentId;
		TextView notificationId;
		View notification;
		TextView notifStatusId;
	}
}
