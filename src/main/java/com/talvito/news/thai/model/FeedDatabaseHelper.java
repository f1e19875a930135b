/*
 * Creates the feed table of news.db at version 1 and seeds it with two top-level sites, each
 * holding two feeds, all visible and with auto download off.
 */
package com.talvito.news.thai.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedDatabaseHelper extends SQLiteOpenHelper {
	public FeedDatabaseHelper(Context context) {
		super(context, "news.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//parentid is -1 at the top; leaf is 1 for a feed, 0 for a site that holds feeds
		db.execSQL("CREATE TABLE feed (_id INTEGER PRIMARY KEY AUTOINCREMENT, parentid INTEGER, name TEXT, icon TEXT,"
				+ " leaf INTEGER, invisible INTEGER, direct INTEGER, position INTEGER, autodownload INTEGER)");
		// Values follow the column order: sites have parentid -1 and leaf 0, each feed has its
		// site's _id as parentid, and position orders rows that share a parent.
		db.execSQL("INSERT INTO feed VALUES (1, -1, 'Thairath', '', 0, 0, 0, 1, 0), (2, 1, 'Thairath News', '', 1, 0, 0, 1, 0),"
				+ " (3, 1, 'Thairath Sport', '', 1, 0, 0, 2, 0), (4, -1, 'Matichon', '', 0, 0, 0, 2, 0),"
				+ " (5, 4, 'Matichon Politics', '', 1, 0, 0, 1, 0), (6, 4, 'Matichon Economy', '', 1, 0, 0, 2, 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
