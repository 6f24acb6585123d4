/*
 * Runs a phone book load from ContactsSetting on a background thread and then, on the UI thread,
 * may upload the contacts under "Contacts". The static flags are shared by every instance:
 * updateContact picks the update load over the normal one, and contactDB with contactDBActivity
 * enables the upload. The constructor overwrites the static mctx.
 */
package helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dal.CyviRoDBHelper;

public class UploadContactsAsync extends AsyncTask<Void, Void, Void> {

	public static Context mctx;
	private CyviRoDBHelper mDB;
	private boolean loaded;
	ContactPhoneComparator cmp;
	public static boolean updateContact;
	public static boolean contactDB;
	public static boolean loginState;
	public static Activity contactDBActivity;
	ProgressDialog progressDialog;

	/**
	 * Created lazily from mctx and closed at the end of onPostExecute.
	 */
	private CyviRoDBHelper getHelper() {
		if (mDB == null) {
			mDB = new CyviRoDBHelper(mctx);
		}
		return mDB;
	}

	public UploadContactsAsync(Context ctx) {
		mctx = ctx;
		cmp = new ContactPhoneComparator();
	}

	@Override
	protected void onPreExecute() {
		// The tables are made here, before this task and the screen open the database at once.
		getHelper().getWritableDatabase();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {

			// The flag is reset before loading, so the next run does a normal load unless the flag
			// is set again.
			if (updateContact) {
				updateContact = false;
				ContactsSetting.loadLocalPhoneBookUpdate(mctx);
				System.out.println("I am Update");
			} else {

				System.out.println("I am Normal");

				ContactsSetting.loadLocalPhoneBookSample(mctx);

			}
			// Reached only if the load did not throw; any exception is printed and leaves loaded
			// false, so no upload follows.
			Prefs.create(mctx).setSync(false);
			loaded = true;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (RuntimeException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// The upload needs both the contactDB flag and a successful load.
			if (contactDB && loaded) {
				ContactsSetting.uploadAsArraySample("Contacts",
						contactDBActivity);
			}
		} catch (NullPointerException nEx) {
			nEx.printStackTrace();

		} catch (RuntimeException nEx) {
			nEx.printStackTrace();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Cleared whatever happened, so every later upload needs the flag set again.
		contactDB = false;

		getHelper().close();
		super.onPostExecute(result);
	}

}
