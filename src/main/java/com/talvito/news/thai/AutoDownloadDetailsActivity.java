/*
 * Hosts the auto-download settings screen for one level of the feed tree. It sets up the toolbar,
 * reads a parent feed id from the launching intent and passes it to AutoDownloadDetailsFragment as
 * an argument. When the activity stops after a launch that carried a "StartFromWidget" extra, it
 * broadcasts ACTION_WIDGET_FIRST to NewsAppWidgetProvider. Starting another activity and finishing
 * this one apply the app's enter or leave transition through NewsApplication.
 */
package com.talvito.news.thai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class AutoDownloadDetailsActivity extends AppCompatActivity {
	public final static String PARENT_ID = "com.talvito.news.thai.AutoDownloadDetailsActivity.PARENT_ID";
	private long parentId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noad_toolbar_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.icon);
        actionBar.setSubtitle(R.string.check_for_auto_download);
        
        Intent intent = getIntent();
        // When the extra is absent, -1 is stored; the fragment's bulk and per-item updates treat
        // -1 as having no parent feed.
        parentId = intent.getLongExtra(PARENT_ID, -1);
        createAndAddFragment();
	}
	
    private void createAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.contentContainer);
        // After a configuration change the manager restores the earlier fragment, so a new one is
        // only added on first creation and no duplicate is stacked.
        if (fragment == null) {
            fragment = new AutoDownloadDetailsFragment();
            Bundle argument = new Bundle();
            argument.putLong(AutoDownloadDetailsActivity.PARENT_ID, parentId);
            fragment.setArguments(argument);
            fm.beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override 
    protected void onStop() {
    	super.onStop();
    	// Only launches that carried this extra send the broadcast, so ordinary in-app visits
    	// leave the widget provider alone.
    	if(getIntent().hasExtra("StartFromWidget")) {
    		Intent msgIntent = new Intent(this, NewsAppWidgetProvider.class);
    		msgIntent.setAction(NewsAppWidgetProvider.ACTION_WIDGET_FIRST);
    		sendBroadcast(msgIntent);
    	}
    }
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
        // The transition is set immediately after the start call so it applies to this launch.
        NewsApplication.setEnterAnimation(this);
    }
    
    @Override
    public void finish() {
    	super.finish();
        NewsApplication.setLeaveAnimation(this);
    }
}
