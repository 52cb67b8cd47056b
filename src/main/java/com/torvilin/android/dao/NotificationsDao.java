/*
 * Stores notification records received as JSON in the notifications table and counts the unread
 * ones. insert(JSONArray) hands each element to insert(JSONObject), which flattens the nested
 * objects into parallel column and value lists. Only keys that are present are written. That
 * method stamps the record with the next value of the inherited order counter and passes both
 * lists to the inherited insert. getTableSchema builds the CREATE TABLE statement for the same
 * column constants, and getUnreadNotificationsCount reads the stored status back.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.torvilin.android.enums.NotificationStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsDao extends BaseDao {
	
	/**
	 * Table name shared by getTableName, the schema statement and the unread-count query.
	 */
	public static final String TABLE_NAME = "notifications";

	/*Notification Colums*/
	
	public static final String COLUMN_NOTIF_STATUS 				= "notification_status";
	public static final String COLUMN_NOTIF_TYPE 					= "notifications_type";
	public static final String COLUMN_NOTIF_USER_COMMENT 			= "user_commment";
	public static final String COLUMN_NOTIF_DATE 					= "notifications_date";
	/**
	 * Receives the notifyingUsers value as text, since getString turns whatever JSON value is
	 * there into its string form.
	 */
	public static final String COLUMN_NOTIF_NOTIFYING_USER 		= "notifying_user";
	public static final String COLUMN_NOTIF_ACTION 				= "notifications_action";
	public static final String COLUMN_NOTIF_LAST_USER_PROFILE_PIC 	= "last_user_profile_pic";
	public static final String COLUMN_NOTIF_HOME_TEAM_NAME 		= "home_team_name";
	public static final String COLUMN_NOTIF_HOME_TEAM_COLOR 		= "home_team_color";
	public static final String COLUMN_NOTIF_PARENT_COMMENT_ID 		= "parent_comment_id";
	public static final String COLUMN_NOTIF_USER_COMMENT_ID 		= "user_comment_id";

	public NotificationsDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public void insert(JSONArray notifArray){
		// A JSONException from get skips only that element; the loop goes on with the next index.
		for (int i=0; i<notifArray.length(); i++){
			try {
				insert((JSONObject) notifArray.get(i));
			} catch (JSONException e) { }
		}
	}

	/**
	 * Each string goes through DatabaseUtils.sqlEscapeString, which wraps it in single quotes and
	 * doubles inner quotes, so O'Neil is stored from 'O''Neil'. Every exception in the body is
	 * caught below and the record is simply not stored, so this method does not throw the declared
	 * JSONException. That includes a missing id, because JSONObject.get throws on an absent key
	 * rather than returning null.
	 */
	public void insert(JSONObject notifObject) throws JSONException{
		try {
			if (notifObject != null && notifObject.get("id") != null ) {

				List<String> columns = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();

				JSONObject notificationTypeObject = null;
				String imgUrl;

				if(notifObject.has("notificationStatus")){
					JSONObject notifStatusObject = notifObject.getJSONObject("notificationStatus");
					columns.add(COLUMN_NOTIF_STATUS);
					// Only the nested status id is kept, not the whole status object.
					values.add(DatabaseUtils.sqlEscapeString(notifStatusObject.getString("id")));
				}

				if(notifObject.has("id")){
					columns.add("_id");
					values.add(DatabaseUtils.sqlEscapeString(notifObject.getString("id")));
				}
				
				if(notifObject.has("notification")){
					JSONObject notification = notifObject.getJSONObject("notification");
					
					if(notification.has("notificationType")){
						notificationTypeObject = notification.getJSONObject("notificationType");
						
						// type 6 notifications are not stored
						if(notificationTypeObject.getInt("id")==6){
							// Returning here happens before display_order is taken, so skipped
							// records do not advance the order counter.
							return;
						}
						
						columns.add(COLUMN_NOTIF_TYPE);
						values.add(DatabaseUtils.sqlEscapeString(notificationTypeObject.getString("id")));
					}

					if(notification.has("userComment")){
						JSONObject userCommentObj = notification.getJSONObject("userComment");

						columns.add(COLUMN_NOTIF_USER_COMMENT_ID);
						// A userComment without an id throws here and drops the whole
						// notification, while trimmedText and parentCommentId are optional.
						values.add(DatabaseUtils.sqlEscapeString(userCommentObj.getString("id")));
						
						if(userCommentObj.has("trimmedText")){
							columns.add(COLUMN_NOTIF_USER_COMMENT);
							values.add(DatabaseUtils.sqlEscapeString(userCommentObj.getString("trimmedText")));
						}

						if(userCommentObj.has("parentCommentId")){
							columns.add(COLUMN_NOTIF_PARENT_COMMENT_ID);
							values.add(DatabaseUtils.sqlEscapeString(userCommentObj.getString("parentCommentId")));
						}
					}

					if(notification.has("notificationDate")){
						columns.add(COLUMN_NOTIF_DATE);
						values.add(DatabaseUtils.sqlEscapeString(notification.getString("notificationDate")));
					}
					
					if(notification.has("notifyingUsers")){
						columns.add(COLUMN_NOTIF_NOTIFYING_USER);
						values.add(DatabaseUtils.sqlEscapeString(notification.getString("notifyingUsers")));
					}
					
					if(notification.has("notificationAction")){
						columns.add(COLUMN_NOTIF_ACTION);
						values.add(DatabaseUtils.sqlEscapeString(notification.getString("notificationAction")));
					}
					
					if(notification.has("lastUser")){
						JSONObject lastUserObj = notification.getJSONObject("lastUser");

						// Both parts are required and are joined with no added separator. For
						// example, base path "img/u/" and name "p.jpg" give
						// "img/u/s100x100/p.jpg", so the base path must end in a slash.
						if(lastUserObj.has("profilePictureName") && lastUserObj.has("profilePictureBasePath")){
							columns.add(COLUMN_NOTIF_LAST_USER_PROFILE_PIC);
							imgUrl = lastUserObj.getString("profilePictureBasePath") + 
								"s100x100/" + lastUserObj.getString("profilePictureName");
							values.add(DatabaseUtils.sqlEscapeString(imgUrl));
						}
						
						// A homeTeam must carry both shortName and color; if either is missing the
						// lookup throws and the record is lost.
						if(lastUserObj.has("homeTeam")){
							JSONObject homeTeamObject = lastUserObj.getJSONObject("homeTeam");
							columns.add(COLUMN_NOTIF_HOME_TEAM_NAME);
							values.add(DatabaseUtils.sqlEscapeString(homeTeamObject.getString("shortName")));
							
							columns.add(COLUMN_NOTIF_HOME_TEAM_COLOR);
							values.add(DatabaseUtils.sqlEscapeString(homeTeamObject.getString("color")));
						}
					}
				}

				columns.add("display_order");
				// Pre-increment: if order is 4, this row gets 5 and the next stored record gets 6,
				// so rows keep arrival order.
				values.add(++order);

				insert(columns, values);
			}
		} catch (Exception e) {
		}
	}
	
	public Integer getUnreadNotificationsCount(){
		// Counts the rows whose status equals NEW's value. The method returns 0 when the cursor
		// has no row or reading it throws, and the finally block closes the cursor in every case.
		Cursor cursor = rawQuery("select count(*) from " + getTableName() +
				" where notification_status = " + NotificationStatus.NEW.getValue());
		Integer count = 0;
		try{
			if(cursor.moveToNext()){
				count = cursor.getInt(0);
			}
		}catch(Exception ex){
			
		}finally{
			cursor.close();
		}
		return count;
	}

	public static String getTableSchema(){
		List<String> schemaParts = new ArrayList<String>();

		// _id is text because ids are written as escaped strings. display_order holds the integer
		// counter used by insert.
		schemaParts.add("_id text primary key");
		schemaParts.add("display_order integer");
		schemaParts.add(COLUMN_NOTIF_TYPE + " text");
		schemaParts.add(COLUMN_NOTIF_USER_COMMENT + " text");
		schemaParts.add(COLUMN_NOTIF_DATE + " text");
		schemaParts.add(COLUMN_NOTIF_NOTIFYING_USER + " text");
		schemaParts.add(COLUMN_NOTIF_ACTION + " text");
		schemaParts.add(COLUMN_NOTIF_LAST_USER_PROFILE_PIC + " text");
		schemaParts.add(COLUMN_NOTIF_HOME_TEAM_NAME + " text");
		schemaParts.add(COLUMN_NOTIF_HOME_TEAM_COLOR + " text");
		schemaParts.add(COLUMN_NOTIF_STATUS + " text");
		schemaParts.add(COLUMN_NOTIF_PARENT_COMMENT_ID + " text");
		schemaParts.add(COLUMN_NOTIF_USER_COMMENT_ID + " text");

		// IF NOT EXISTS lets the statement run against an existing table, but it never adds new
		// columns to that table.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" (" + TextUtils.join(",", schemaParts) + ")";
	}

}
