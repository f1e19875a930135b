/*
 * Lists the feed rows whose parentid equals the id passed in the fragment's arguments, in position
 * order, and lets the user show or hide each one with its check box. A loader with id 0 fills the
 * cursor adapter; each box click writes the row's invisible column and restarts that same loader,
 * so the list re-reads the table. Clicking a row that holds feeds opens the same editor screen for
 * that row's children.
 */
package com.talvito.news.thai;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talvito.news.thai.model.FeedCursorLoader;
import com.talvito.news.thai.model.ModelManager;

public class EditFeedSourceFragment extends ListFragment
	implements LoaderManager.LoaderCallbacks<Cursor> {
	private SimpleCursorAdapter adapter;
	private long parentId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments or without the key, parentId is -1, which selects the top-level rows
		// of the feed table.
		parentId = null == arguments ? -1 : arguments.getLong(EditFeedSourceActivity.PARENT_FEED_ID, -1);

		adapter = new SimpleCursorAdapter(getActivity(), R.layout.auto_download_details_item, null,
				new String[]{"name"}, new int[]{R.id.main_text}, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView textName = (TextView)view.findViewById(R.id.main_text);
				textName.setText(cursor.getString(cursor.getColumnIndex("name")));

				boolean isLeaf = cursor.getInt(cursor.getColumnIndex("leaf")) == 1;
				// INVISIBLE rather than GONE keeps the arrow's space, so feed rows and site rows
				// line up.
				view.findViewById(R.id.arrowImage).setVisibility(isLeaf ? View.INVISIBLE : View.VISIBLE);

				// Copied into a final local so each listener keeps its own row's id; the cursor
				// moves on as other rows are bound.
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				CheckBox checkbox = (CheckBox)view.findViewById(R.id.check);
				// A ticked box means the row is shown, so invisible 0 ticks it.
				checkbox.setChecked(cursor.getInt(cursor.getColumnIndex("invisible")) == 0);
				checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContentValues values = new ContentValues();
						// The box has already toggled when onClick runs, so its new state is
						// stored: ticked writes invisible 0, unticked writes 1.
						values.put("invisible", ((CheckBox)v).isChecked() ? 0 : 1);
						ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+id});
						// Same loader id as initLoader below, so the list reloads and shows the
						// stored value.
						getLoaderManager().restartLoader(0, null, EditFeedSourceFragment.this);
					}
				});
			}
		};
		setListAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With parentId -1 this binds "-1" and lists the top-level rows.
		return new FeedCursorLoader(getActivity(), "parentid=?", new String[]{""+parentId});
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor before the loader closes it, so the list stops reading from it.
		adapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor)adapter.getItem(position);
		// Only sites (leaf 0) open a child list; clicking a feed does nothing. The id here is the
		// row's _id, which SimpleCursorAdapter reports as the item id.
		if (c.getInt(c.getColumnIndex("leaf")) == 0) {
			Intent intent = new Intent(getActivity(), EditFeedSourceActivity.class);
			intent.putExtra(EditFeedSourceActivity.PARENT_FEED_ID, id);
			intent.putExtra("com.talvito.news.thai.FeedItemActivity.SiteName", c.getString(c.getColumnIndex("name")));
			getActivity().startActivity(intent);
		}
	}
}
