package helper;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import interfaces.FileListener;

/**
 * Compresses the image at a Uri off the main thread and hands the bytes back to the activity.
 */
public class ImageCompressionAsyncTask extends AsyncTask<Uri, Void, byte[]> {

	private Activity mAct;
	private String mType;
	private Uri mUri;

	public ImageCompressionAsyncTask(Activity act, boolean destructive, String type) {
		mAct = act;
		mType = type;
	}
	
	@Override
	protected byte[] doInBackground(Uri... params) {
		// Only the first Uri is used. It is kept so onPostExecute can pass the same Uri back to
		// the listener.
		mUri = params[0];
		return ChatUtils.compressImage(ChatUtils.getPathFromUri(mAct, mUri));
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);

		// Runs on the main thread. The activity must implement FileListener, otherwise the cast
		// throws. Delivery is skipped if the activity is finishing.
		if (!mAct.isFinishing()){
			((FileListener) mAct).onFetchByteArray(result, mType,mUri);
		}
	}

}
