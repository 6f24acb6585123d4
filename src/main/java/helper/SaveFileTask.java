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

/**
 * Writes the first byte array passed to execute to mFilePath, replacing any existing file. The
 * Activity must be a BaseActivity, because the constructor and onPostExecute cast it.
 */
public class SaveFileTask extends AsyncTask<byte[], String, String> {
	private String mFilePath = "";
	private Activity mAct;

	public SaveFileTask(Activity act, String path) {
		mFilePath = path;
		this.mAct = act;
		((BaseActivity) mAct).showDownloadDialog();
	}

	@Override
	protected String doInBackground(byte[]... jpeg) {
		File voiceFile = new File(mFilePath);
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(voiceFile.getPath());

			fos.write(jpeg[0]);
			fos.close();
		} catch (IOException e) {
			Log.e("File Download", "File Download error in SaveFileTask", e);

		}
		return null;
	}

	/**
	 * Runs whether or not the write succeeded, since doInBackground returns null either way. The
	 * refresh broadcast and the success toast are always shown.
	 */
	@Override
	protected void onPostExecute(String result) {
		((BaseActivity) mAct).dismissLoadingDialog();
		Intent intentBroad = new Intent();
		intentBroad.setAction(Constants.sREFRESH);
		intentBroad.putExtra("channel", "");
		mAct.sendBroadcast(intentBroad);

		Toast.makeText(mAct, "File downlaoded successfully!", Toast.LENGTH_LONG).show();

		super.onPostExecute(result);
	}

}
