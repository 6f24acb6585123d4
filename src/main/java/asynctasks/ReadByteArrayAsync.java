/*
 * Reads the bytes behind one Uri off the UI thread via ChatUtils and passes them, with the
 * constructor's type and the Uri, to the activity as a FileListener.
 */
package asynctasks;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import helper.ChatUtils;

import interfaces.FileListener;

public class ReadByteArrayAsync extends AsyncTask<Uri, Void, byte[]> {

    private Uri mUri;    
    private String mType;
    private Activity mAct;

    public ReadByteArrayAsync(Activity act, String type) {
    	this.mAct = act;
    	mType = type;
    }

    @Override
    protected byte[] doInBackground(Uri... params) {
        mUri = params[0];
    	return  ChatUtils.getByteArrayFromUri(mAct, mUri);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        // No callback is made once the activity is finishing; otherwise the activity must
        // implement FileListener or the cast fails.
        if(!mAct.isFinishing()){
        	
        	((FileListener)mAct).onFetchByteArray(result, mType,mUri); 
        }
    }
}
