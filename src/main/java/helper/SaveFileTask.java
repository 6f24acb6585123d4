/*
 * Writes a byte array to a file path on a background thread while the activity shows a download
 * dialog, then dismisses it and, on success, broadcasts Constants.sREFRESH and shows a toast. The
 * activity must be a BaseActivity, because the constructor and onPostExecute both cast it.
 */
package helper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cyviro.framework.BaseActivity;

public class SaveFileTask extends AsyncTask<byte[], String, String> {
	private String mFilePath = "";
	private Activity mAct;

	/**
	 * The download dialog appears here at construction, before execute is called.
	 */
	public SaveFileTask(Activity act, String path) {
		mFilePath = path;
		this.mAct = act;
		((BaseActivity) mAct).showDownloadDialog();
	}

	@Override
	protected String doInBackground(byte[]... jpeg) {
		// Only the first array passed to execute is written; an existing file at the path is
		// deleted first.
		File voiceFile = new File(mFilePath);
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(voiceFile.getPath());

			try {
				fos.write(jpeg[0]);
			} finally {
				// Closing in finally releases the stream even when write throws; an IOException
				// from either is logged and null is returned.
				fos.close();
			}
			return mFilePath;
		} catch (IOException e) {
			Log.e("File Download", "File Download error in SaveFileTask", e);

		}
		return null;
	}

	/**
	 * Runs whether or not the write succeeded; doInBackground returns null if it failed. The
	 * refresh broadcast and the success toast are shown only after a successful write.
	 */
	@Override
	protected void onPostExecute(String result) {
		((BaseActivity) mAct).dismissLoadingDialog();
		if (result == null) {
			super.onPostExecute(result);
			return;
		}
		Intent intentBroad = new Intent();
		intentBroad.setAction(Constants.sREFRESH);
		// The "channel" extra is sent empty with the refresh action.
		intentBroad.putExtra("channel", "");
		mAct.sendBroadcast(intentBroad);

		Toast.makeText(mAct, "File downlaoded successfully!", Toast.LENGTH_LONG).show();

		super.onPostExecute(result);
	}

}
