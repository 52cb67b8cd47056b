package com.torvilin.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor in the background without a ContentProvider. Subclasses run the query in
 * loadInBackground; the cursor is kept until a newer one replaces it or the loader is reset,
 * and is then closed.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

	private Cursor cursor;

	public SimpleCursorLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(Cursor data) {
		if (isReset()) {
			if (data != null) {
				data.close();
			}
			return;
		}
		Cursor oldCursor = cursor;
		cursor = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor data) {
		if (data != null && !data.isClosed()) {
			data.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
