/*
 * Loads feed rows that match a selection, sorted by position, straight from the database through
 * ModelManager rather than through a content provider.
 */
package com.talvito.news.thai.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

public class FeedCursorLoader extends CursorLoader {
	public FeedCursorLoader(Context context, String selection, String[] selectionArgs) {
		super(context, null, null, selection, selectionArgs, "position ASC");
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = ModelManager.queryFeed(getContext(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
		// getCount makes the query run here on the background thread instead of when the list
		// first reads the cursor.
		cursor.getCount();
		return cursor;
	}
}
