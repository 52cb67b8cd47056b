/*
 * Wraps a SQLite cursor so that a row can be read by column name. When a name lookup finds no
 * column, each reader returns a fixed fallback value instead of failing. The boolean reader is
 * built on the int reader, and the date reader is built on the string reader, which parses text
 * with the server date format from DateUtils.
 */
package com.torvilin.android.sqlite;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.torvilin.android.util.DateUtils;

import java.util.Date;

/**
 * Cursor that allows reading values by column name.
 */
public class DBCursor extends SQLiteCursor {

	public DBCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
		super(db, masterQuery, editTable, query);
	}
	
	public double getDouble(String columnName) {
	    int columnIndex = getColumnIndex(columnName);
	    // An unknown column yields Double.MIN_VALUE, which is the smallest positive double, not a
	    // negative number.
	    return (columnIndex != -1) ? super.getDouble(columnIndex) : Double.MIN_VALUE;
	}
	
	public int getInt(String columnName) {
		int index = getColumnIndex(columnName);
	    // An unknown column yields Integer.MIN_VALUE.
	    return (index != -1) ? super.getInt(index) : Integer.MIN_VALUE;
	}
	
	public String getString(String columnName) {
		int index = getColumnIndex(columnName);
		return (index != -1) ? super.getString(index) : null;
	}
	
	public boolean getBoolean(String columnName) {
		// Only a stored 1 reads as true, so 2 reads as false. A missing column gives
		// Integer.MIN_VALUE, which also reads as false.
		return getInt(columnName) == 1;
	}
	
	/**
	 * getColumnIndex returns -1 for an unknown name, so this override turns that index into null
	 * before the superclass sees it.
	 */
	@Override
	public String getString(int index) {
		return (index != -1) ? super.getString(index) : null;
	}
	
	public Date getDate(String columnName) {
		// Yields null when the column is missing or empty, or when its text does not parse,
		// because parseDate returns null in each of those cases.
		return DateUtils.parseDate(getString(columnName), DateUtils.serverDateFormat);
	}
}
