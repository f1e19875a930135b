/*
 * Opens the feed source editing screen: it sets up the toolbar with the app icon, an overflow icon
 * and a subtitle, then adds EditFeedSourceFragment with the launching intent's extras as its
 * arguments. When the extras hold a PARENT_FEED_ID other than -1, the subtitle names the site
 * taken from the site name extra; otherwise it shows the generic editing label. While resumed, the
 * screen is kept on through UIUtils, and start and finish apply the app's enter and leave
 * transitions.
 */
package com.talvito.news.thai;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class EditFeedSourceActivity extends AppCompatActivity {

	public final static String PARENT_FEED_ID = "com.talvito.news.thai.EditFeedSourceActivity.ParentFeedId";
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noad_toolbar_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.icon);
        
        String subTitle = getString(R.string.editing);
        Bundle bundle = getIntent().getExtras();
        // The bundle is null when the intent has no extras, and -1 is the default for a missing
        // id; either case keeps the generic subtitle.
        if (null != bundle && bundle.getLong(PARENT_FEED_ID, -1) != -1) {
        	String siteName = bundle.getString("com.talvito.news.thai.FeedItemActivity.SiteName");
        	// For example, with a site name extra of "Daily", the subtitle becomes the edit_site
        	// text followed by 'Daily' in single quotes.
        	subTitle = getString(R.string.edit_site) + " '" + siteName + "'";
        }
        
        actionBar.setSubtitle(subTitle);
        
        Drawable overflowDrawable = ContextCompat.getDrawable(this, R.drawable.ic_action_menu_moreoverflow);
        toolbar.setOverflowIcon(overflowDrawable);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.contentContainer);
        // A fragment restored after a configuration change is reused, so only the first creation
        // adds one.
        if (fragment == null) {
            fragment = new EditFeedSourceFragment();
            // The whole extras bundle, which may be null, becomes the fragment's arguments, so the
            // fragment sees the same keys, including PARENT_FEED_ID.
            fragment.setArguments(bundle);
            fm.beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
	}
	
    @Override
    protected void onResume() {
        super.onResume();

        UIUtils.setKeepScreenOn(this);
    }
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
        // The transition is set right after the start call so it applies to the activity just
        // launched.
        NewsApplication.setEnterAnimation(this);
    }
    
    @Override
    public void finish() {
    	super.finish();
        NewsApplication.setLeaveAnimation(this);
    }
}
