/*
 * Keeps one process-wide application Context in a static field; getApplicationContext returns null
 * until it is set.
 */
package com.lanrevia.Utils;

import android.content.Context;

public class GlobalVar {

	private static Context applicationContext;

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(Context context) {
		applicationContext = context.getApplicationContext();
	}

}
