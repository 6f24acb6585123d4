/*
 * Callbacks delivering fetched file bytes with name and Uri, or updated bytes.
 */
package interfaces;

import android.net.Uri;

public interface FileListener {

    void onFetchByteArray(byte[] byteArray, String filename, Uri fileUri);
    void onFileUpdate(byte[] byteArray);

}
