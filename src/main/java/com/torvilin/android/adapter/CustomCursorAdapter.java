package com.torvilin.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvilin.android.sqlite.DBCursor;

/**
 * Cursor adapter whose subclasses bind rows through a DBCursor. Every cursor the app hands it
 * comes from DBHelper's DBCursorFactory, so the casts below hold.
 */
public abstract class CustomCursorAdapter extends CursorAdapter {

	public CustomCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
	}

	public abstract View newView(Context context, DBCursor cursor, ViewGroup parent);

	public abstract void bindView(View view, Context context, DBCursor cursor);

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(context, (DBCursor) cursor, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindView(view, context, (DBCursor) cursor);
	}
}
