package helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {

	private static final int MY_PERMISSIONS_REQUEST_STORAGE = 123;

	/**
	 * True when the storage permission is held; otherwise asks for it and the Activity's
	 * onRequestPermissionsResult gets request code 123.
	 */
	public static boolean checkPermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED)
			return true;
		ActivityCompat.requestPermissions((Activity) context,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
		return false;
	}
}
