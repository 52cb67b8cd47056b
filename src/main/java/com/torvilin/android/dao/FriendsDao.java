/*
 * Caches friend records parsed from JSON in a SQLite table, keyed by friend id and tagged with the
 * search string and numeric filter that produced them. The insert methods turn each JSON object
 * into parallel column and value lists, quoting text with DatabaseUtils.sqlEscapeString, and hand
 * them to the inherited insert. The finders rebuild the same search-string and filter clause to
 * read those rows back. Each row carries a checked flag, set to 0 on insert, which the count and
 * selection queries read. getTableSchema supplies the create statement whose column names every
 * query here relies on.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.torvilin.android.sqlite.DBCursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsDao extends BaseDao {

	public static final String TABLE_NAME = "friends";
	public static final String COLUMN_FRIEND_ID = "friend_id";
	public static final String COLUMN_FRIEND_NAME = "friend_name";
	public static final String COLUMN_FRIEND_PICTURE = "friend_picture";
	public static final String COLUMN_FB_ID = "fb_id";
	public static final String COLUMN_IS_SELECTED = "is_checked";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_SEARCH_STRING = "search_string";
	public static final String COLUMN_FILTER_ID = "filter_id";
	
	public FriendsDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvilin.android.dao.BaseDao#findById(java.lang.String)
	 */
	@Override
	public DBCursor findById(String itemId) {
		// String.valueOf turns a null id into the text null, so the clause still forms and matches
		// only a row whose friend_id is that text.
		String whereClause = COLUMN_FRIEND_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(itemId));
		return findByClause(whereClause);
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvilin.android.dao.BaseDao#update(java.lang.String, java.util.List, java.util.List)
	 */
	@Override
	public void update(String idKey, List<String> columns, List<Object> values) {
		String whereClause = COLUMN_FRIEND_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(idKey));
		updateByClause(whereClause, columns, values);
	}
	
	/**
	 * Gets the last friend's id based on search string and filter
	 */
	public String getLastId(String searchString, int filter) {
		String whereClause = "";
		// Null and empty search strings both take the second branch, matching insert, which stores
		// an empty string when searchString is null; the int filter is appended unquoted.
		if (searchString != null && !searchString.equals(""))
			whereClause += COLUMN_SEARCH_STRING + " = " + DatabaseUtils.sqlEscapeString(searchString);
		else
			whereClause += COLUMN_SEARCH_STRING + "= \"\"" ;
			
		whereClause += " and " + COLUMN_FILTER_ID + " = " + filter;
		
		return getLastIdByClause(COLUMN_FRIEND_ID, whereClause);
	}
	
	/**
	 * Finds the Friends by search String and filter
	 */
	public DBCursor findBySearchString(String searchString, int filter) {
		String whereClause = "";
		if (searchString != null && !searchString.equals(""))
			whereClause += COLUMN_SEARCH_STRING + " = " + DatabaseUtils.sqlEscapeString(searchString);
		else
			whereClause += COLUMN_SEARCH_STRING + "= \"\"" ;

		whereClause += " and " + COLUMN_FILTER_ID + " = " + filter;
		
		return findByClause(whereClause);
	}
	
	/**
	 * Inserts the array of items in to table
	 */
	public void insert(JSONArray items, String searchString, int filter) {
		// A JSONException on one element is swallowed, so the remaining elements are still
		// inserted.
		for (int i = 0; i < items.length(); i++) {
			try {
				insert((JSONObject) items.get(i), searchString, filter);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Inserts the object into table
	 */
	public void insert(JSONObject item, String searchString, int filter) throws JSONException {
		try {
			// JSONObject.get throws when "id" is absent, so the catch below skips such items
			// and prints why. The has("id") check under it is therefore always true once reached.
			if (item != null && item.get("id") != null) {
				List<String> columns = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				if (item.has("id")) {
					columns.add(COLUMN_FRIEND_ID);
					values.add(DatabaseUtils.sqlEscapeString(item
							.getString("id")));
				}
				if (item.has("name")) {
					columns.add(COLUMN_FRIEND_NAME);
					values.add(DatabaseUtils.sqlEscapeString(item.getString("name")));
				}
				if (item.has("friendStatus")) {
					JSONObject friendStatus = item
							.getJSONObject("friendStatus");
					columns.add(COLUMN_STATUS);
					values.add(DatabaseUtils.sqlEscapeString(friendStatus.getString("id")));
				}
				if (item.has("facebookId")) {
					columns.add(COLUMN_FB_ID);
					values.add(DatabaseUtils.sqlEscapeString(item.getString("facebookId")));
				}
				// The picture path is built only when both keys are present, so base path "base/"
				// with name "p.jpg" gives "base/s100x100/p.jpg".
				if (item.has("profilePictureName")
						&& item.has("profilePictureBasePath")) {
					columns.add(COLUMN_FRIEND_PICTURE);
					values.add(DatabaseUtils.sqlEscapeString(item
							.getString("profilePictureBasePath")
							+ "s100x100/"
							+ item.getString("profilePictureName")));
				}

				columns.add(COLUMN_SEARCH_STRING);
				if (searchString != null)
					values.add(DatabaseUtils.sqlEscapeString(searchString));
				else	
					values.add(DatabaseUtils.sqlEscapeString(""));
				
				columns.add(COLUMN_FILTER_ID);
				values.add(filter);

				columns.add(COLUMN_IS_SELECTED);
				values.add(0);

				// order is inherited state raised once per row, so rows get increasing
				// display_order values in the order they are inserted, and getSelectedFriends
				// sorts by that column.
				columns.add("display_order");
				order++;
				values.add(order);
				
				insert(columns, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the checked friends count
	 */
	public Integer getCheckedFriendsCount() {

		// Counting distinct friend ids means a friend checked in rows for two search strings, both
		// with id 42, counts once. The count stays 0 when no row comes back or reading fails, and
		// the cursor is closed either way.
		String query = "select count(DISTINCT " + COLUMN_FRIEND_ID + ")"
				+ " from " + getTableName() + " where " + COLUMN_IS_SELECTED+ " = 1";
		DBCursor cursor = rawQuery(query);
		int selectedFriendsCount = 0;
		try {
			if (cursor.moveToFirst())
				selectedFriendsCount = cursor.getInt(0);
		} catch (Exception e) {
		} finally {
			cursor.close();
		}

		return selectedFriendsCount;
	}

	/**
	 * Gets all the checked friends
	 */
	public DBCursor getSelectedFriends() {
		// DISTINCT on fb_id collapses one friend's duplicate rows from different searches into a
		// single value.
		String[] columnsToSelect = { "DISTINCT " + COLUMN_FB_ID};
		String whereClause = COLUMN_IS_SELECTED + "= 1";
		String orderBy = "display_order ASC";

		return query(columnsToSelect, whereClause, orderBy);
	}
	
	/**
	 * The column names here must match the constants and the literal display_order column used by
	 * insert and getSelectedFriends.
	 */
	public static String getTableSchema() {

		List<String> columns = new ArrayList<String>();
		columns.add("_id integer primary key");
		columns.add("display_order integer");
		columns.add(COLUMN_FRIEND_NAME + " text");
		columns.add(COLUMN_FRIEND_PICTURE + " text");
		columns.add(COLUMN_STATUS + " text");
		columns.add(COLUMN_IS_SELECTED + " integer");
		columns.add(COLUMN_FB_ID + " text");
		columns.add(COLUMN_FRIEND_ID + " text");
		columns.add(COLUMN_SEARCH_STRING + " text");
		columns.add(COLUMN_FILTER_ID + " integer");
		String columnsToCreate = TextUtils.join(",", columns);

		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ columnsToCreate + ")";
	}	
}
