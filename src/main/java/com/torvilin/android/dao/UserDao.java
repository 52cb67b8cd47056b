/*
 * Keeps the signed-in user as one row of the user table, always under _id "1". getUser reads that
 * row into a User, or returns null when the row does not exist. saveUser writes the user's fields
 * and calls getUser first, to choose between inserting the row and updating it. logoutUser clears
 * the token and picture on the application's local user, saves that user through saveUser, and
 * then calls resetLogin.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.text.TextUtils;

import com.torvilin.android.model.User;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.Application;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {

	/**
	 * Table holding at most the single row that saveUser writes under _id "1".
	 */
	public static final String TABLE_NAME = "user";
	
	public static final String COLUMN_GUID				= "guid";
	public static final String COLUMN_FACEBOOK_TOKEN	= "facebook_token";
	public static final String COLUMN_SC_TOKEN			= "sc_token";
	public static final String COLUMN_PROFILE_PIC		= "profile_pic";
	public static final String COLUMN_PUSH_TOKEN		= "push_token";
	public static final String COLUMN_USER_NAME		= "user_name";
	public static final String COLUMN_TORVILIN_FRIEND_COUNT	= "torvilin_friend_count";
	public static final String COLUMN_USER_ROLE_ID = "user_role_id";

	
	public UserDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	public static String getTableSchema(){
		List<String> schemaParts = new ArrayList<String>();
		
		schemaParts.add("_id text primary key");
		schemaParts.add("display_order integer");
		schemaParts.add(COLUMN_SC_TOKEN + " text");
		schemaParts.add(COLUMN_FACEBOOK_TOKEN + " text");
		schemaParts.add(COLUMN_PROFILE_PIC + " text");
		schemaParts.add(COLUMN_PUSH_TOKEN + " text");
		schemaParts.add(COLUMN_GUID + " text");
		schemaParts.add(COLUMN_USER_NAME + " text");
		schemaParts.add(COLUMN_TORVILIN_FRIEND_COUNT + " integer");
		schemaParts.add(COLUMN_USER_ROLE_ID + " integer");

		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" (" + TextUtils.join(",", schemaParts) + ")";
	}
	
	/**
	 * Reads the row with id "1" through findById. The cursor is closed before returning, whether
	 * or not a row was found.
	 */
	public User getUser(){
		User user = null;
		DBCursor cursor = findById("1");
		
		// With no row, user stays null; saveUser relies on that null to decide whether to insert.
		if(cursor.moveToFirst()){
			user = new User();

			user.setId(cursor.getString("_id"));
			user.setGuid(cursor.getString(COLUMN_GUID));
			user.setFacebookToken(cursor.getString(COLUMN_FACEBOOK_TOKEN));
			user.setScAuthToken(cursor.getString(COLUMN_SC_TOKEN));
			user.setName(cursor.getString(COLUMN_USER_NAME));
			user.setUserTorvilinFriendCount(cursor.getInt(COLUMN_TORVILIN_FRIEND_COUNT));
			user.setProfilePic(cursor.getString(COLUMN_PROFILE_PIC));
			user.setPushToken(cursor.getString(COLUMN_PUSH_TOKEN));
			user.setUserRoleId(cursor.getInt(COLUMN_USER_ROLE_ID));
			
		}
		cursor.close();
		return user;
	}
	
	/**
	 * Writes every column on each call, so a null field on the User replaces whatever was stored
	 * before. Strings pass through Util.sqlEscapeString, while the two integers are added
	 * unescaped.
	 */
	public void saveUser(User user){
		
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		
		columns.add(COLUMN_GUID);
		values.add(Util.sqlEscapeString(user.getGuid()));
		
		columns.add(COLUMN_FACEBOOK_TOKEN);
		values.add(Util.sqlEscapeString(user.getFacebookToken()));
		
		columns.add(COLUMN_SC_TOKEN);
		values.add(Util.sqlEscapeString(user.getScAuthToken()));
		
		columns.add(COLUMN_PROFILE_PIC);
		values.add(Util.sqlEscapeString(user.getProfilePic()));
		
		columns.add(COLUMN_PUSH_TOKEN);
		values.add(Util.sqlEscapeString(user.getPushToken()));

		columns.add(COLUMN_USER_NAME);
		values.add(Util.sqlEscapeString(user.getName()));
		
		columns.add(COLUMN_TORVILIN_FRIEND_COUNT);
		values.add(user.getUserTorvilinFriendCount());
		
		columns.add(COLUMN_USER_ROLE_ID);
		values.add(user.getUserRoleId());
		
		// the single user row always has id "1"
		if(getUser() == null){
			columns.add("_id");
			values.add("1");
			insert(columns, values);
		}else{
			// The update leaves _id out of the columns, since the row's key stays "1".
			update("1", columns, values);
		}
	}
	
	/**
	 * Clears the auth token and profile picture and saves them. saveUser writes no column for the
	 * online friends and new notification counts, so zeroing those changes only the in-memory
	 * User.
	 */
	public void logoutUser(){
		User user = Application.getLocalUser();
		user.setScAuthToken(null);
		user.setProfilePic(null);
		user.setOnlineFriendsCount(0);
		user.setNewNotificationCount(0);
		saveUser(user);
		resetLogin();
	}
}
