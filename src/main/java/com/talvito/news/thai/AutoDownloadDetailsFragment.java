/*
 * Shows the child feeds of one parent as a checkable list and lets the user switch auto download
 * on or off per feed or for the whole level. Check states live in checkList, keyed by feed id and
 * filled by a synchronous ModelManager query. bindView reads checkList, and the checkbox listener
 * writes to it and to the database. A FeedCursorLoader supplies the rows, and it is restarted
 * after each change so the list redraws. Clicking a non-leaf row opens another
 * AutoDownloadDetailsActivity one level deeper.
 */
package com.talvito.news.thai;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talvito.news.thai.model.FeedCursorLoader;
import com.talvito.news.thai.model.ModelManager;

public class AutoDownloadDetailsFragment extends ListFragment 
	implements LoaderManager.LoaderCallbacks<Cursor> {
    private SimpleCursorAdapter adapter;
    private long parentId;
    /**
     * Set in onPause so that onResume re-reads states that may have changed on a deeper screen
     * while this one was hidden.
     */
    private boolean paused = false;
    /**
     * Column indices are cached once from the first non-null cursor, so later cursors are assumed
     * to keep the same column layout.
     */
    private int nameIndex;
    private int idIndex;
    private int isLeafIndex;
    /**
     * Maps int feed id to its auto-download flag; get returns false for ids never put, so such
     * rows show unchecked.
     */
    private SparseBooleanArray checkList;
    private boolean isIndexMapped = false;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentId = getArguments().getLong(AutoDownloadDetailsActivity.PARENT_ID);
        
        // Filled before the adapter and loader exist because bindView reads it for every row.
        initCheckList();
        
        String[] from = {"icon", "name"};
        int[] to = {R.id.main_icon, R.id.main_text};
        adapter = new SimpleCursorAdapter(getActivity(), 
        		R.layout.auto_download_details_item, null, 
        		from, to, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				if (view == null) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					view = inflater.inflate(R.layout.auto_download_details_item, getListView(), false);
				}
				
				//load title
				String title = cursor.getString(nameIndex);
				TextView textName = (TextView)view.findViewById(R.id.main_text);
				textName.setText(title);
				
				int id = cursor.getInt(idIndex);
				int isLeaf = cursor.getInt(isLeafIndex);
				
				View arrowImageView = view.findViewById(R.id.arrowImage);
				// Leaf rows hide the arrow with INVISIBLE rather than GONE, which keeps its space
				// so row text stays aligned.
				if(isLeaf == 1) {
					arrowImageView.setVisibility(View.INVISIBLE);
				}
				else {
					arrowImageView.setVisibility(View.VISIBLE);
				}
				
                boolean checked = checkList.get(id);
				CheckBox checkbox = (CheckBox)view.findViewById(R.id.check);
				checkbox.setChecked(checked);
                // A fresh listener is made on every bind because row views are reused, and each
                // listener must carry the id of the row it now shows.
                CheckBoxListener checkBoxListener = new CheckBoxListener();
                checkBoxListener.id = id;
				checkbox.setOnClickListener(checkBoxListener);
			}
        };
        setListAdapter(adapter);
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
        
        final CheckBox checkAllButton = (CheckBox)getView().findViewById(R.id.checkBoxCheckAll);
        checkAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking a checked box would toggle it off, so it is forced back to checked and
				// behaves like a button; the uncheck-all box below is held unchecked the same way.
				checkAllButton.setChecked(true);
                CheckAllTask checkAllTask = new CheckAllTask();
                checkAllTask.execute();
			}
		});
        
        final CheckBox uncheckAllButton = (CheckBox)getView().findViewById(R.id.checkBoxUncheckAll);
        uncheckAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uncheckAllButton.setChecked(false);
                UnCheckAllTask unCheckAllTask = new UnCheckAllTask();
                unCheckAllTask.execute();
			}
		});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.auto_download_details, null);
        return v;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are the children of parentId with invisible = 0 and direct = 0; initCheckList does
        // not filter on direct, so checkList can hold ids that are never shown.
        FeedCursorLoader loader = new FeedCursorLoader(getActivity(), "parentid=? AND invisible=? AND direct=?", 
        		new String[]{""+parentId, "0", "0"});
        // While the data keeps changing, at most one new cursor per second is delivered to the
        // adapter.
        loader.setUpdateThrottle(1000);
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Mapping happens only on the first delivered cursor; a null cursor skips it and leaves
        // the flag false.
        if(!isIndexMapped && null!=cursor) {
            nameIndex = cursor.getColumnIndex("name");
            idIndex = cursor.getColumnIndex("_id");
            isLeafIndex = cursor.getColumnIndex("leaf");
            isIndexMapped = true;
        }
        
        // swapCursor hands back the old cursor without closing it, leaving its lifetime to the
        // loader.
        adapter.swapCursor(cursor);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
    
    private void reloadData() {
        // restartLoader drops the current query and runs a new one, so database changes made here
        // show up in the list.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
	public void onListItemClick (ListView l, View v, int position, long id) {
    	Cursor c = adapter.getCursor();
    	// Columns are read only when the adapter's cursor is open and on a row.
    	if(null != c && !c.isClosed() && !c.isAfterLast() && !c.isBeforeFirst()) {
    		int isLeaf = c.getInt(isLeafIndex) == 1 ? 1 : 0; 
			long feedSourceId = c.getLong(idIndex);
			// Only non-leaf rows open a deeper screen, passing this row's id as the new parent;
			// leaf rows ignore the click.
			if(0 == isLeaf) {
				Intent intent = new Intent(getActivity(), AutoDownloadDetailsActivity.class);
	    		intent.putExtra(AutoDownloadDetailsActivity.PARENT_ID, feedSourceId);
	    		getActivity().startActivity(intent);
			}
    	}
	}
    
    private void initCheckList() {
        checkList = new SparseBooleanArray();
        
        // Runs on the calling thread with one isFeedAutoDownload lookup per row; for example, a
        // parent with three visible children yields three entries.
        Cursor c = ModelManager.queryFeed(getActivity(), null, "parentid=? AND invisible=?", new String[]{""+ parentId, "0"}, "position ASC");
        int idIndex = c.getColumnIndex("_id");
        while(c.moveToNext()) {
            int id = c.getInt(idIndex);
            boolean isAuto = ModelManager.isFeedAutoDownload(getActivity(), id);
            checkList.put(id, isAuto);
        }
        c.close();
    }
    
	@Override
	public void onResume() {
		super.onResume();

		// The flag is false on the first resume, so the initial load is not repeated; after a
		// pause, states are re-read and the list is reloaded.
		if(paused) {
			initCheckList();
			reloadData();
			paused = false;
		}

        UIUtils.setKeepScreenOn(getActivity());
	}

	@Override
    public void onPause() {
		super.onPause();
		paused = true;
	}
	
    private class CheckAllTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
            // onPostExecute runs on the UI thread after the background updates finish, so the
            // rebuilt checkList sees the new values.
            initCheckList();
			reloadData();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
            ContentValues values = new ContentValues();
            values.put("autodownload", 1);
            // With no parent, every visible feed is turned on; otherwise the visible children are,
            // plus the parent row itself, so the parent also reads as on one level up.
            if(parentId == -1) { 
            	ModelManager.updateFeed(getActivity(), values, "invisible=?", new String[]{"0"});            	
            } else {
            	ModelManager.updateFeed(getActivity(), values, "parentid=? AND invisible=?", new String[]{""+parentId, "0"});
            	ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+parentId});
            }
			return null;
		}
    }
    
    private class UnCheckAllTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
            initCheckList();
			reloadData();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
            ContentValues values = new ContentValues();
            values.put("autodownload", 0);
            // Turning off is wider than turning on: with no parent, every feed is cleared, and
            // under a parent all children are cleared whatever their invisible value.
            if(parentId == -1) {            	
            	ModelManager.updateFeed(getActivity(), values, null, null);
            } else {
            	ModelManager.updateFeed(getActivity(), values, "parentid=?", new String[]{""+parentId});
            	ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+parentId});
            }
			return null;
		}
    }
    
    private class CheckBoxListener implements View.OnClickListener {
        int id;
        @Override
        public void onClick(View v) {
            // The click fires after the box has toggled itself, so isChecked is already the new
            // state.
            CheckBox check = (CheckBox)v;
            boolean isChecked = check.isChecked();
			// Recorded at once so any rebind before the reload finishes shows the new state.
			checkList.put(id, isChecked);
			
			if(isChecked) {
		        ContentValues values = new ContentValues();
	            values.put("autodownload", 1);
	            ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+id});
	            
	            // Checking below a parent also switches the parent on; at the top level, checking
	            // an item switches on all of its children.
	            if(parentId != -1) {
	            	ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+parentId});
	            } else {
	            	ModelManager.updateFeed(getActivity(), values, "parentid=?", new String[]{""+id});
	            }
			}
			else {
				//when unchecked:
				//  - below a parent, turn the parent off once none of
				//    its children has auto download left
				//  - at the root level, turn off this item's children
				
		        ContentValues values = new ContentValues();
	            values.put("autodownload", 0);
	            ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+id});
	            
	            if(parentId != -1) {
	            	// This item was cleared just above, so it no longer adds to the count; for
	            	// example, after unchecking the last checked child, the count is 0 and the
	            	// parent is switched off.
	            	int count = ModelManager.countSubAutoDownloadFeed(getContext(), parentId);
	            	if(count == 0) {
		            	ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+parentId});	            		
	            	}
	            } else {
	            	ModelManager.updateFeed(getActivity(), values, "parentid=?", new String[]{""+id});
	            }
			}
			// Each click restarts the loader; the database writes in this listener run on the UI
			// thread, unlike the bulk tasks.
			reloadData();
        }
    }
}
