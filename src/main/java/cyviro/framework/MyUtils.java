/*
 * Two shortcuts that take a Context: a short toast with the given text, and a string array read
 * from resources.
 */
package cyviro.framework;

import android.content.Context;
import android.widget.Toast;

public class MyUtils {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static String[] getStringArray(Context context, int id) {
		return context.getResources().getStringArray(id);
	}
}
