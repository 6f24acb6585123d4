/*
 * Binds each row of a contacts cursor to a list item showing name, number, profile picture and a
 * confirmed label, with a tick on rows whose number is found among the added ParseObjects.
 * bindView reads mFirstName, mFormatedNumber, mConnected and mImageUrl and loads the picture with
 * Picasso; for a non-empty URL it also loads it through Universal Image Loader. The tick is set
 * asynchronously: a background task searches the added list, then finds the row's on-screen view
 * by its position. Private helpers write and read cached bitmaps under files/CyviRo3, and
 * DownloadImageTask fetches an image by URL and stores it there.
 */
package cyviro.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import helper.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import views.CircularImageView;

public class ContactsAdapterVirtualBodyGuard extends CursorAdapter {
	private DisplayImageOptions mOption;
	private Context mContext;
	/**
	 * Entries whose contactNumber is matched against each row's "+"-prefixed number; when null,
	 * the lookup task is not started.
	 */
	ArrayList<ParseObject> addedArrayList = null;
	ViewHolder mHolder = new ViewHolder();
	/**
	 * Used to map a cursor position to the row view currently on screen once the lookup finishes.
	 */
	private ListView mContactsListView;
	boolean isLoadingFirstTime = true;

	public ContactsAdapterVirtualBodyGuard(Context context, Cursor c,
			ArrayList<ParseObject> addedList, ListView lv) {
		super(context, c, CursorAdapter.FLAG_AUTO_REQUERY);
		mContext = context;
		mOption = Utils.getImageLoadingOptions(0);
		addedArrayList = addedList;
		mContactsListView = lv;

		// ImageLoader is a process-wide singleton and must be initialised before bindView calls
		// displayImage.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(mContext));
	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {

		final int position = cursor.getPosition();

		if (isLoadingFirstTime) {
			mHolder.mTxtName = (TextView) view
					.findViewById(R.id.contact_txtName);
			mHolder.contactListView = (LinearLayout) view
					.findViewById(R.id.contactListView);
			mHolder.mTxtPhone = (TextView) view
					.findViewById(R.id.contact_txtPhone);
			mHolder.mTxtConfirmed = (TextView) view
					.findViewById(R.id.contact_txtCofirm);
			mHolder.mImgProfile = (CircularImageView) view
					.findViewById(R.id.contact_imgUser);
			mHolder.mViewTick = view
					.findViewById(R.id.contact_ViewTick);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// Reset first, because a recycled view may still show the tick or label of another row;
		// the async lookup sets the tick again if it matches.
		mHolder.mViewTick.setVisibility(View.GONE);
		mHolder.mTxtConfirmed.setVisibility(View.INVISIBLE);

		if (cursor != null) {
			String name = "", no = "", imageUrl = "";
			int isConnected = 0;
			try {
				name = cursor.getString(cursor
						.getColumnIndex("mFirstName"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				no = cursor.getString(cursor
						.getColumnIndex("mFormatedNumber"));

				// Every row has its first two characters replaced by "+", so "0044123" becomes
				// "+44123"; a number under two characters throws here and keeps its raw value.
				String newNumberPattern = no.substring(2);
				no = "+" + newNumberPattern;

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The lookup receives the "+" form of the number, so an added entry matches only if
			// its contactNumber is stored that way.
			checkIfAlreadyAdded(cursor.getPosition(), no);
			try {
				isConnected = cursor
						.getInt(cursor
								.getColumnIndex("mConnected"));

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				imageUrl = cursor
						.getString(cursor
								.getColumnIndex("mImageUrl"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			final ImageLoader loader = ImageLoader.getInstance();
			// set contact image
			mHolder.mImgProfile.setTag(new Integer(cursor.getCount()
					- position - 1));

			if (imageUrl != null && !"".equals(imageUrl)) {
				Picasso.with(mContext).load(imageUrl)
						.placeholder(R.drawable.profile_)
						.error(R.drawable.profile_).into(mHolder.mImgProfile);
			} else
				Picasso.with(mContext).load(R.drawable.profile_)
						.into(mHolder.mImgProfile);

			mHolder.mTxtName.setText(name);

			mHolder.mTxtPhone.setText(no);

			if (isConnected == 1) {
				mHolder.mTxtConfirmed.setVisibility(View.VISIBLE);
			}

			// For a non-empty URL, ImageLoader also displays it into the same view with mOption,
			// after the Picasso request above.
			if (!TextUtils.isEmpty(imageUrl)) {
				if (imageUrl == null) {
					Utils.loadProfileImage(mContext, null, mHolder.mImgProfile);
				} else if (imageUrl.equals("")) {
					Utils.loadProfileImage(mContext, null, mHolder.mImgProfile);
				} else if (imageUrl != null) {

					loader.displayImage(imageUrl, mHolder.mImgProfile, mOption);
				}
			}
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.contact_list_item, parent, false);
		return v;
	}

	/**
	 * The background pass returns the index of the first matching entry, or -1 when none matches.
	 */
	private void checkIfAlreadyAdded(final int position, final String phoneNo) {
		AsyncTask<Void, Void, Integer> async = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {

				for (int i = 0; i < addedArrayList.size(); i++) {
					if (addedArrayList.get(i).getString("contactNumber")
							.equals(phoneNo)) {
						return i;
					}
				}

				return -1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result > -1) {
					// Children are indexed from the first visible row, so position 12 with first
					// visible 10 is child 2; a row already scrolled off gives null and no tick.
					View view = mContactsListView.getChildAt(position
							- mContactsListView.getFirstVisiblePosition());
					if (view == null)
						return;
					view.findViewById(R.id.contact_ViewTick).setVisibility(
							View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		};
		if (addedArrayList != null) {
			Utils.executeAsyncTask(async, null);
		}

	}

	/**
	 * Writes the bitmap to files/CyviRo3, named by the part of path from "tfss-" onward. Missing
	 * folder and file are created first. Returns the file path even when the write fails.
	 */
	private String saveToInternalSorage(Bitmap bitmapImage, String path) {
		ContextWrapper cw = new ContextWrapper(mContext);
		File mFolder = new File(cw.getFilesDir() + "/CyviRo3");
		String imgName = path.substring(path.indexOf("tfss-"));
		File imgFile = new File(mFolder.getAbsolutePath() + "/" + imgName);

		if (!mFolder.exists()) {
			mFolder.mkdir();
		}
		if (!imgFile.exists()) {
			try {
				imgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// The extension is the text after the last ".", so "x/tfss-a.PNG" saves as PNG and
			// anything else, including a path with no dot, saves as JPEG; the quality of 70
			// matters only for JPEG.
			String extension = path.substring(path.lastIndexOf(".") + 1);
			FileOutputStream fos = new FileOutputStream(imgFile);
			if (extension.toLowerCase().equals("png")) {
				bitmapImage.compress(Bitmap.CompressFormat.PNG, 70, fos);
			} else {
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imgFile.getPath();
	}

	/**
	 * Decodes the file that saveToInternalSorage writes, found by the same "tfss-" name rule.
	 * Returns null when the file is missing, and shows a toast and returns null on out-of-memory
	 * or a null error.
	 */
	private Bitmap loadImageFromStorage(String path) {
		Bitmap b = null;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			File mFolder = new File(cw.getFilesDir() + "/CyviRo3");
			String imgName = path.substring(path.indexOf("tfss-"));
			File imgFile = new File(mFolder.getAbsolutePath() + "/" + imgName);

			b = BitmapFactory.decodeStream(new FileInputStream(imgFile));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError | NullPointerException oe) {
			Toast.makeText(mContext,
					"Internet has some problem, please try again",
					Toast.LENGTH_LONG).show();
		}
		return b;
	}

	static class ViewHolder {
		TextView mTxtName, mTxtPhone, mTxtConfirmed;
		CircularImageView mImgProfile;
		LinearLayout contactListView;
		View mViewTick;
	}

	/**
	 * Downloads the bitmap at urls[0] in the background. On the UI thread it sets the result on
	 * bmImage, which is null when the download or decode fails. Only a non-null bitmap is cached
	 * under path.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		String path;

		public DownloadImageTask(ImageView bmImage, String path) {
			this.bmImage = bmImage;
			this.path = path;

		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new java.net.URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} catch (OutOfMemoryError oe) {
				Log.e("Error", oe.getMessage());
				oe.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);

			if (result != null)
				saveToInternalSorage(result, path);
		}
	}
}
