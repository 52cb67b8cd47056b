package com.torvilin.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torvilin.android.enums.TeamsCheckedStatus;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.sqlite.DBCursorFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teams to follow, grouped under header rows by team type. A team row's _id is its team id, so
 * findById, update and getLastId of BaseDao work with team ids.
 */
public class TeamsDao extends BaseDao {

	public static final String TABLE_NAME = "Teams";
	public static final String COLUMN_TEAM_ID = "team_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ME_FOLLOWING = "me_following";
	public static final String COLUMN_CHECKED = "checked";
	public static final String COLUMN_ROW_TYPE = "team_row_type";
	public static final String COLUMN_ROW_HEADING = "team_row_heading";
	
	/**
	 * team_row_type of a section header row; every other value is a team row.
	 */
	private static final String ROW_TYPE_HEADER = "1";
	private static final String ROW_TYPE_TEAM = "2";
	
	public TeamsDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Stores the teams in list order. A header row (teamType.name) goes before a team whose type
	 * differs from the last stored heading, so a section carries on across pages. Items without
	 * an id are skipped.
	 */
	public void insert(JSONArray teamList) {
		SQLiteDatabase db = getWritableDatabase();
		String heading = getLastHeading();
		for (int i = 0; i < teamList.length(); i++) {
			try {
				JSONObject team = teamList.getJSONObject(i);
				String teamId = team.getString("id");
				JSONObject teamType = team.optJSONObject("teamType");
				if (teamType != null && teamType.has("name") && !teamType.getString("name").equals(heading)) {
					heading = teamType.getString("name");
					ContentValues header = new ContentValues();
					order++;
					// Header ids only need to differ from each other and from the numeric team ids.
					header.put(COLUMN_ID, "header_" + order);
					header.put(COLUMN_ORDER_BY, order);
					header.put(COLUMN_ROW_TYPE, ROW_TYPE_HEADER);
					header.put(COLUMN_ROW_HEADING, heading);
					header.put(COLUMN_ME_FOLLOWING, 0);
					header.put(COLUMN_CHECKED, TeamsCheckedStatus.DEFAULT.getValue());
					db.insert(TABLE_NAME, null, header);
				}
				ContentValues values = new ContentValues();
				order++;
				values.put(COLUMN_ID, teamId);
				values.put(COLUMN_TEAM_ID, teamId);
				values.put(COLUMN_ORDER_BY, order);
				values.put(COLUMN_ROW_TYPE, ROW_TYPE_TEAM);
				if (team.has("name")) {
					values.put(COLUMN_NAME, team.getString("name"));
				}
				values.put(COLUMN_ME_FOLLOWING, team.optBoolean("meFollowing") ? 1 : 0);
				// DEFAULT means no pending change; a NULL would read as UNCHECKED.
				values.put(COLUMN_CHECKED, TeamsCheckedStatus.DEFAULT.getValue());
				db.insert(TABLE_NAME, null, values);
			} catch (JSONException e) {
			}
		}
	}
	
	private String getLastHeading() {
		Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[] { COLUMN_ROW_HEADING }, COLUMN_ROW_TYPE + "=?",
				new String[] { ROW_TYPE_HEADER }, null, null, ORDER_BY_DSEC, "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Ids of the followed teams in display order; an empty list when none is followed.
	 */
	public List<String> getSelectedTeamIds() {
		List<String> teamIds = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[] { COLUMN_TEAM_ID }, COLUMN_ME_FOLLOWING + "=?",
				new String[] { "1" }, null, null, ORDER_BY_ASC);
		try {
			while (cursor.moveToNext()) {
				teamIds.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return teamIds;
	}
	
	/**
	 * Team rows with a pending change (checked other than DEFAULT). The caller closes the cursor.
	 */
	public DBCursor getSelectionChangedTeams() {
		return (DBCursor) getReadableDatabase().queryWithFactory(new DBCursorFactory(), false, TABLE_NAME, null, COLUMN_CHECKED + "!=?",
				new String[] { String.valueOf(TeamsCheckedStatus.DEFAULT.getValue()) }, null, null, ORDER_BY_ASC, null);
	}
	
	public static String getTableSchema() {

		List<String> columns = new ArrayList<String>();
		columns.add("_id text primary key");
		columns.add("display_order integer");
		columns.add(COLUMN_TEAM_ID + " text");
		columns.add(COLUMN_NAME + " text");
		columns.add(COLUMN_ME_FOLLOWING + " integer");
		columns.add(COLUMN_CHECKED + " integer");
		columns.add(COLUMN_ROW_TYPE + " text");
		columns.add(COLUMN_ROW_HEADING + " text");
		String columnsToCreate = TextUtils.join(",", columns);

		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ columnsToCreate + ")";
	}
}
