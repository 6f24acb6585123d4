/*
 * Gives callers a new empty file in an album folder named after the app, inside the shared
 * Pictures directory. The folder is created on first use.
 */
package cyviro.activities;

import android.app.Activity;
import android.os.Environment;

import com.cyviro.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Makes the file a camera photo or video is written to, in the app's album under Pictures.
 */
public class CameraSupportClass {

	public static final String IMG_FORMAT = ".jpg";
	public static final String VIDEO_FORMAT = ".mp4";

	private final Activity mActivity;
	private final AlbumStorageDirFactory mAlbumDirFactory = new AlbumStorageDirFactory() {
		@Override
		public File getAlbumStorageDir(String albumName) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
		}
	};

	public CameraSupportClass(Activity activity) {
		mActivity = activity;
	}

	/** format is IMG_FORMAT or VIDEO_FORMAT. */
	public File setUpPhotoVideoFile(String format) throws IOException {
		File dir = mAlbumDirFactory.getAlbumStorageDir(mActivity.getString(R.string.app_name));
		// A folder that already exists is accepted; otherwise mkdirs also creates any missing
		// parents, and a failure is raised as IOException.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		// Any format other than VIDEO_FORMAT gets the IMG_ prefix. The name reads like
		// IMG_<yyyyMMdd_HHmmss>_, with the device's local time.
		String prefix = (VIDEO_FORMAT.equals(format) ? "VID_" : "IMG_")
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
		// createTempFile adds a generated part between prefix and suffix, so two captures in the
		// same second still get separate files.
		return File.createTempFile(prefix, format, dir);
	}
}
