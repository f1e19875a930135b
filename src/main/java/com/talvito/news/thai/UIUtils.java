/*
 * Keeps the device screen on while the given activity's window is shown.
 */
package com.talvito.news.thai;

import android.app.Activity;
import android.view.WindowManager;

public class UIUtils {
	public static void setKeepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
