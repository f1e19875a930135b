/*
 * Gives static access to the feed table through one helper shared per application context:
 * querying rows, updating rows, reading one row's autodownload flag and counting a parent's
 * auto-download children.
 */
package com.talvito.news.thai.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ModelManager {
	private static Context application;
	private static FeedDatabaseHelper helper;

	//one database for each application
	private static synchronized SQLiteDatabase getDatabase(Context context) {
		// Compared by identity; application starts as null, so the first call always makes a
		// helper, and later calls make a new one only when the application context differs.
		if (application != context.getApplicationContext()) {
			application = context.getApplicationContext();
			helper = new FeedDatabaseHelper(application);
		}
		return helper.getWritableDatabase();
	}

	public static Cursor queryFeed(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return getDatabase(context).query("feed", projection, selection, selectionArgs, null, null, sortOrder);
	}

	public static int updateFeed(Context context, ContentValues values, String where, String[] whereArgs) {
		return getDatabase(context).update("feed", values, where, whereArgs);
	}

	public static boolean isFeedAutoDownload(Context context, long id) {
		// longForQuery reads the first column of the first row; only a value of 1 counts as on.
		return DatabaseUtils.longForQuery(getDatabase(context), "SELECT autodownload FROM feed WHERE _id=?", new String[]{""+id}) == 1;
	}

	public static int countSubAutoDownloadFeed(Context context, long parentId) {
		// Counts the child rows of parentId whose autodownload is 1.
		return (int)DatabaseUtils.queryNumEntries(getDatabase(context), "feed", "parentid=? AND autodownload=?", new String[]{""+parentId, "1"});
	}
}
