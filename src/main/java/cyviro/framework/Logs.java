/*
 * Verbose and error logging that does nothing unless ApplicationSettings.enableLogs is true at the
 * moment of the call.
 */
package cyviro.framework;

import android.util.Log;

/**
 * android.util.Log, silent while ApplicationSettings.enableLogs is false.
 */
public class Logs {

	public static void v(String tag, String msg) {
		if (ApplicationSettings.enableLogs)
			Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (ApplicationSettings.enableLogs)
			Log.e(tag, msg);
	}
}
