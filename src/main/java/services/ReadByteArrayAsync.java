/*
 * Reads a Uri's bytes off the UI thread through ChatUtils. It then hands them, with the type given
 * at construction and the Uri, to the calling activity, which must implement FileListener.
 */
package services;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import helper.ChatUtils;

import interfaces.FileListener;

public class ReadByteArrayAsync extends AsyncTask<Uri, Void, byte[]> {

    private Activity mAct;
    private Uri mUri;
    private String mType;

    public ReadByteArrayAsync(Activity act, String type) {
        mAct = act;
        mType = type;
    }
    @Override
    protected byte[] doInBackground(Uri... params) {
        mUri = params[0];
        return ChatUtils.getByteArrayFromUri(mAct, mUri);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);

        // Delivery is skipped if the activity is finishing.
        if (!mAct.isFinishing()) {
            ((FileListener) mAct).onFetchByteArray(result, mType, mUri);
        }
    }
}
