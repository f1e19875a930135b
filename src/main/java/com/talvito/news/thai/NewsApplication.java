/*
 * Gives activities matching transitions: entering slides the new screen in from the left, while
 * leaving fades the next screen in and slides the old one out to the right.
 */
package com.talvito.news.thai;

import android.app.Activity;
import android.app.Application;

public class NewsApplication extends Application {
	public static void setEnterAnimation(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
	}

	public static void setLeaveAnimation(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}
}
