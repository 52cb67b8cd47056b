/*
 * Supplies the factory that DBHelper passes to its query helpers, so each cursor those helpers
 * return is a DBCursor and their casts hold.
 */
package com.torvilin.android.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Creates {@link DBCursor} instances for queries.
 */
public class DBCursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        return new DBCursor(db, masterQuery, editTable, query);
    }
}
