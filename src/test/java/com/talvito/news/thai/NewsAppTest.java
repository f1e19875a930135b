/*
 * Robolectric tests that drive the news screens and the widget against the real feed database.
 * Most tests first replace the seeded rows with six known sources, start a screen, and compare its
 * list, rendered as text such as "Feed B [ ], Site A > [x]", with an expected string, polling
 * until the background loads arrive. Check box clicks and the Check All and Uncheck All buttons
 * are then checked both on screen and in the autodownload column read through ModelManager. The
 * widget test follows a tap on the widget into the settings screen and back.
 */
package com.talvito.news.thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talvito.news.thai.model.FeedDatabaseHelper;
import com.talvito.news.thai.model.ModelManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsAppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void putFeedSources() {
		SQLiteDatabase db = new FeedDatabaseHelper(context).getWritableDatabase();
		// Clears the seeded rows first, so each test sees only these six.
		db.execSQL("DELETE FROM feed");
		//_id, parentid, name, icon, leaf, invisible, direct, position, autodownload
		db.execSQL("INSERT INTO feed VALUES (1, -1, 'Site A', '', 0, 0, 0, 2, 1), (2, 1, 'Feed A1', '', 1, 0, 0, 3, 1),"
				+ " (3, 1, 'Feed A2', '', 1, 0, 0, 4, 0), (4, -1, 'Feed B', '', 1, 0, 0, 1, 0),"
				+ " (5, -1, 'Hidden', '', 1, 1, 0, 5, 1), (6, -1, 'Direct', '', 1, 0, 1, 6, 0)");
		db.close();
	}

	private <T extends AppCompatActivity> T start(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private AppCompatActivity startSettings(long parentId) {
		return start(AutoDownloadDetailsActivity.class, new Intent(context, AutoDownloadDetailsActivity.class)
				.putExtra(AutoDownloadDetailsActivity.PARENT_ID, parentId));
	}

	private static ListView list(AppCompatActivity activity) {
		// Each screen holds its list fragment in R.id.contentContainer.
		return ((ListFragment)activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer)).getListView();
	}

	//waits for the list's loads, then reads each row as a person does: its name, " >" for a site, its check box
	private static void assertShown(String expected, AppCompatActivity activity) throws InterruptedException {
		String shown = null;
		// Polls up to 500 times, 10 ms apart (about 5 seconds), because the loader runs on a
		// background thread and its result is posted to the main looper.
		for (int i = 0; i < 500 && !expected.equals(shown); i++) {
			Thread.sleep(10);
			// Runs queued main-thread work, which delivers finished loads and lays out the rows.
			ShadowLooper.idleMainLooper();
			ListView list = list(activity);
			shown = "";
			for (int row = 0; row < list.getChildCount(); row++) {
				View view = list.getChildAt(row);
				// For example, a site row named Site A with its box ticked reads "Site A > [x]".
				shown += (row > 0 ? ", " : "") + ((TextView)view.findViewById(R.id.main_text)).getText()
						+ (view.findViewById(R.id.arrowImage).getVisibility() == View.VISIBLE ? " >" : "")
						+ (((CheckBox)view.findViewById(R.id.check)).isChecked() ? " [x]" : " [ ]");
			}
		}
		System.out.println(activity.getSupportActionBar().getSubtitle() + " shows: " + shown);
		// After the timeout the last reading is compared, so a failure reports what was actually
		// on screen.
		assertEquals(expected, shown);
	}

	private static void tick(AppCompatActivity activity, int row) {
		// performClick toggles the box and fires its click listener.
		list(activity).getChildAt(row).findViewById(R.id.check).performClick();
	}

	//the ids of sources 1 to 4 whose autodownload is on
	private String autoDownload() {
		String on = "";
		// With Site A and Feed A1 on, the result is "12"; with none on, it is empty.
		for (int id = 1; id <= 4; id++) {
			on += ModelManager.isFeedAutoDownload(context, id) ? id : "";
		}
		return on;
	}

	@Test
	public void eachLauncherScreenStartsWithItsSubtitleAndTheDefaultSources() throws Exception {
		// Both launcher activities of the app's package are found; their order in the result
		// decides which subtitle and rows apply.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> screens = context.getPackageManager().queryIntentActivities(launcher, 0);
		String[] subtitle = {"Check for auto download", "Editing"};
		// The seeded rows are all visible with autodownload 0, so the settings screen shows empty
		// boxes and the editor ticked ones.
		String[] shown = {"Thairath > [ ], Matichon > [ ]", "Thairath > [x], Matichon > [x]"};
		for (int i = 0; i < 2; i++) {
			AppCompatActivity activity = start(Class.forName(screens.get(i).activityInfo.name).asSubclass(AppCompatActivity.class), null);
			assertEquals(subtitle[i], activity.getSupportActionBar().getSubtitle());
			// Each launcher screen must have FLAG_KEEP_SCREEN_ON, as UIUtils sets it.
			assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
			assertShown(shown[i], activity);
		}
	}

	@Test
	public void settingsListVisibleTopLevelSourcesInPositionOrder() throws Exception {
		putFeedSources();
		// The expected text leaves out Hidden and Direct, and Feed B at position 1 comes before
		// Site A.
		assertShown("Feed B [ ], Site A > [x]", startSettings(-1));
	}

	@Test
	public void tickingASiteTurnsItsFeedsOnAndOff() throws Exception {
		putFeedSources();
		AppCompatActivity activity = startSettings(-1);
		assertShown("Feed B [ ], Site A > [x]", activity);
		// Row 1 is Site A; unticking it clears autodownload on the site and both its feeds, and
		// ticking it again sets all three: "123".
		tick(activity, 1);
		assertShown("Feed B [ ], Site A > [ ]", activity);
		assertEquals("", autoDownload());
		tick(activity, 1);
		assertShown("Feed B [ ], Site A > [x]", activity);
		assertEquals("123", autoDownload());
	}

	@Test
	public void tickingAFeedTurnsItsSiteOnAndItsLastFeedOff() throws Exception {
		putFeedSources();
		AppCompatActivity activity = startSettings(1);
		assertShown("Feed A1 [x], Feed A2 [ ]", activity);
		// Unticking the only ticked feed also turns its site off, so autodownload goes from "12"
		// to "".
		tick(activity, 0);
		assertShown("Feed A1 [ ], Feed A2 [ ]", activity);
		assertEquals("", autoDownload());
		// Ticking Feed A2 turns it and its site on: "13".
		tick(activity, 1);
		assertShown("Feed A1 [ ], Feed A2 [x]", activity);
		assertEquals("13", autoDownload());
		// Swapping the ticks leaves only Feed A1 and its site on: "12".
		tick(activity, 0);
		tick(activity, 1);
		assertShown("Feed A1 [x], Feed A2 [ ]", activity);
		assertEquals("12", autoDownload());
	}

	@Test
	public void checkAllAndUncheckAllSetEveryListedSource() throws Exception {
		putFeedSources();
		AppCompatActivity activity = startSettings(-1);
		// Check All at the top sets Site A, its two feeds and Feed B: "1234".
		activity.findViewById(R.id.checkBoxCheckAll).performClick();
		assertShown("Feed B [x], Site A > [x]", activity);
		assertEquals("1234", autoDownload());
		activity.findViewById(R.id.checkBoxUncheckAll).performClick();
		assertShown("Feed B [ ], Site A > [ ]", activity);

		activity = startSettings(1);
		// Inside site 1 the buttons set only the site and its two feeds; Feed B (id 4) stays off
		// after the Uncheck All above.
		activity.findViewById(R.id.checkBoxCheckAll).performClick();
		assertShown("Feed A1 [x], Feed A2 [x]", activity);
		assertEquals("123", autoDownload());
		activity.findViewById(R.id.checkBoxUncheckAll).performClick();
		assertShown("Feed A1 [ ], Feed A2 [ ]", activity);
		assertEquals("", autoDownload());
	}

	@Test
	public void clickOnASiteOpensItsFeedsAndClickOnAFeedOpensNothing() throws Exception {
		putFeedSources();
		AppCompatActivity activity = startSettings(-1);
		assertShown("Feed B [ ], Site A > [x]", activity);
		// Row 0 is Feed B, a feed, so no activity is started.
		shadowOf(list(activity)).performItemClick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(list(activity)).performItemClick(1);
		// Row 1 is Site A; the intent it started is replayed to build the child screen.
		assertShown("Feed A1 [x], Feed A2 [ ]", start(AutoDownloadDetailsActivity.class, shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void editorListsEverySourceWithItsVisibility() throws Exception {
		putFeedSources();
		// The editor lists every top-level row, Hidden and Direct included; only Hidden's box is
		// clear, because its invisible is 1.
		assertShown("Feed B [x], Site A > [x], Hidden [ ], Direct [x]", start(EditFeedSourceActivity.class, null));
	}

	@Test
	public void hidingASourceTakesItOffTheSettingsList() throws Exception {
		putFeedSources();
		AppCompatActivity editor = start(EditFeedSourceActivity.class, null);
		assertShown("Feed B [x], Site A > [x], Hidden [ ], Direct [x]", editor);
		// Unticking Feed B in the editor stores invisible 1, so a fresh settings screen lists only
		// Site A; ticking it again brings Feed B back.
		tick(editor, 0);
		assertShown("Feed B [ ], Site A > [x], Hidden [ ], Direct [x]", editor);
		assertShown("Site A > [x]", startSettings(-1));
		tick(editor, 0);
		assertShown("Feed B [x], Site A > [x], Hidden [ ], Direct [x]", editor);
		assertShown("Feed B [ ], Site A > [x]", startSettings(-1));
	}

	@Test
	public void clickOnASiteOpensTheEditorForThatSite() throws Exception {
		putFeedSources();
		AppCompatActivity editor = start(EditFeedSourceActivity.class, null);
		assertShown("Feed B [x], Site A > [x], Hidden [ ], Direct [x]", editor);
		shadowOf(list(editor)).performItemClick(1);
		// The editor is rebuilt from the intent the click produced, which carries the site's id
		// and name.
		editor = start(EditFeedSourceActivity.class, shadowOf(editor).getNextStartedActivity());
		assertEquals("Edit site 'Site A'", editor.getSupportActionBar().getSubtitle());
		// Both of Site A's feeds are visible, so both boxes are ticked.
		assertShown("Feed A1 [x], Feed A2 [x]", editor);
	}

	@Test
	public void widgetShowsTheSourceTickedOnTheSettingsItOpened() throws Exception {
		putFeedSources();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// createWidget runs onUpdate, and Site A is the first visible auto-download row by
		// position.
		int widget = widgets.createWidget(NewsAppWidgetProvider.class, R.layout.news_widget);
		TextView text = (TextView)widgets.getViewFor(widget).findViewById(R.id.widget_text);
		assertEquals("Site A", text.getText());
		// The tap fires the pending intent, which is recorded on the application as its next
		// started activity.
		text.performClick();
		ActivityController<AutoDownloadDetailsActivity> screen = Robolectric.buildActivity(AutoDownloadDetailsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		assertShown("Feed B [ ], Site A > [x]", screen.get());
		// Ticking Feed B turns its autodownload on, and its position 1 puts it ahead of Site A.
		tick(screen.get(), 0);
		// The widget text is read only after the screen has paused and stopped and the main looper
		// has run.
		screen.pause().stop();
		ShadowLooper.idleMainLooper();
		assertEquals("Feed B", ((TextView)widgets.getViewFor(widget).findViewById(R.id.widget_text)).getText());
	}
}
