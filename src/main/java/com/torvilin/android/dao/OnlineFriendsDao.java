/*
 * Stores online friend records received as JSON in the online_friends table. insert(JSONArray)
 * passes each element to insert(JSONObject), which builds parallel column and value lists from the
 * keys present. That method escapes each string as a quoted SQL literal and appends the next value
 * of the inherited order counter before calling the inherited insert. getTableSchema declares the
 * matching columns.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFriendsDao extends BaseDao {

	public static final String TABLE_NAME = "online_friends";

	public static final String COLUMN_NAME				= "name";
	public static final String COLUMN_PROFILE_PIC		= "profile_pic";
	
	public OnlineFriendsDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public void insert(JSONArray friendsArray){
		// Each element is tried on its own; a JSONException from get skips just that element.
		for (int i=0; i<friendsArray.length(); i++){
			try {
				insert((JSONObject) friendsArray.get(i));
			} catch (JSONException e) { }
		}
	}

	/**
	 * Every exception in the body is caught, so a record without an id (get throws on an absent
	 * key) or with a bad field is dropped silently, and the declared JSONException never leaves
	 * this method.
	 */
	public void insert(JSONObject userObject) throws JSONException{
		try {
			if (userObject != null && userObject.get("id") != null ) {

				List<String> columns = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				
				if(userObject.has("id")){
					columns.add("_id");
					values.add(DatabaseUtils.sqlEscapeString(userObject.getString("id")));
				}

				if(userObject.has("name")){
					columns.add(COLUMN_NAME);
					values.add(DatabaseUtils.sqlEscapeString(userObject.getString("name")));
				}

				// The picture URL is base path + "s100x100/" + name, e.g. "img/u/" and "p.jpg"
				// give "img/u/s100x100/p.jpg"; if either key is missing the column is left unset.
				if(userObject.has("profilePictureName") && userObject.has("profilePictureBasePath")){
					columns.add(COLUMN_PROFILE_PIC);
					String imgUrl = userObject.getString("profilePictureBasePath") + 
						"s100x100/" + userObject.getString("profilePictureName");
					values.add(DatabaseUtils.sqlEscapeString(imgUrl));
				}

				columns.add("display_order");
				// Pre-increment gives this row the counter's next value, so the display order
				// follows arrival order.
				values.add(++order);

				insert(columns, values);
			}
		} catch (Exception e) {
		}
	}

	public static String getTableSchema(){
		List<String> schemaParts = new ArrayList<String>();

		// _id is text to match the escaped string ids; display_order holds the counter.
		schemaParts.add("_id text primary key");
		schemaParts.add("display_order integer");
		schemaParts.add(COLUMN_PROFILE_PIC + " text");
		schemaParts.add(COLUMN_NAME + " text");

		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" (" + TextUtils.join(",", schemaParts) + ")";
	}

}
