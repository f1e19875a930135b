/*
 * Sets the text of every home-screen widget of this provider to the name of the first visible
 * auto-download feed row by position, or to the app name when no row matches. Tapping the text
 * opens the auto-download settings screen. A broadcast with ACTION_WIDGET_FIRST re-runs the same
 * update for all of this provider's widget ids.
 */
package com.talvito.news.thai;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.talvito.news.thai.model.ModelManager;

public class NewsAppWidgetProvider extends AppWidgetProvider {
	public final static String ACTION_WIDGET_FIRST = "com.talvito.news.thai.NewsAppWidgetProvider.ACTION_WIDGET_FIRST";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// super.onReceive first handles the standard widget broadcasts; this custom action carries
		// no ids, so all of this provider's widget ids are fetched.
		if (ACTION_WIDGET_FIRST.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, NewsAppWidgetProvider.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		String name = context.getString(R.string.app_name);
		// With the test rows, Site A (position 2, autodownload 1) comes first: Feed B has position
		// 1 but autodownload 0, and Hidden is invisible.
		Cursor c = ModelManager.queryFeed(context, new String[]{"name"}, "invisible=? AND autodownload=?", new String[]{"0", "1"}, "position ASC");
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();

		Intent intent = new Intent(context, AutoDownloadDetailsActivity.class);
		// Marks this launch as coming from the widget.
		intent.putExtra("StartFromWidget", true);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_widget);
		views.setTextViewText(R.id.widget_text, name);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras on each update.
		views.setOnClickPendingIntent(R.id.widget_text, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
