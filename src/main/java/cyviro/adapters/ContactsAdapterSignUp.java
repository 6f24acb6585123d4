/*
 * Binds each row of a contacts cursor to a sign-up list item showing name, formatted number,
 * profile picture, a confirmed label and a checkbox. bindView reads the columns mFirstName,
 * mFormatedNumber, mConnected and mImageUrl, loads the picture with Picasso, and shows a tick when
 * the number equals a contactNumber in the added ParseObjects. Checkbox state lives in the
 * activity's checkBoxCheck array, indexed by cursor position; the click listener writes it and
 * bindView reads it back. The static helpers decode a bitmap file in two passes: first for its
 * bounds, then at a power-of-two sample size.
 */
package cyviro.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import helper.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import cyviro.activities.ContactsActivityDBForSignUp;

import views.CircularImageView;

public class ContactsAdapterSignUp extends CursorAdapter {
	private DisplayImageOptions mOption;
	/**
	 * Activity that owns checkBoxCheck and the AddToNetwork and AddToLocalNetwork handlers that a
	 * row click calls.
	 */
	ContactsActivityDBForSignUp mContext;
	/**
	 * Entries whose contactNumber is compared with each row's number; when null, no tick is set
	 * from it.
	 */
	ArrayList<ParseObject> addedArrayList = null;
	/**
	 * One holder is reused across binds, and its fields are pointed at the views of the row
	 * currently being bound.
	 */
	ViewHolder mHolder = new ViewHolder();
	private ListView mContactsListView;
	/**
	 * Chooses in bindView between looking up the row's views and attaching the click listener, or
	 * reading the holder back from the view's tag.
	 */
	boolean isLoadingFirstTime = true;

	public ContactsAdapterSignUp(ContactsActivityDBForSignUp context,
			Cursor c, ArrayList<ParseObject> addedList, ListView lv) {
		super(context, c, CursorAdapter.FLAG_AUTO_REQUERY);
		mContext = context;

		addedArrayList = addedList;
		mContactsListView = lv;
		MultiDex.install(context);
	}

	@Override
	public void bindView(final View view, Context context, final Cursor cursor) {

		// Captured here because the click listener runs later, after the cursor has moved on; the
		// listener moves the cursor back to this position before reading mConnected.
		final int position = cursor.getPosition();

		if (isLoadingFirstTime) {
			mHolder.mTxtName = (TextView) view
					.findViewById(R.id.contact_txtName);
			mHolder.mTxtPhone = (TextView) view
					.findViewById(R.id.contact_txtPhone);
			mHolder.mTxtConfirmed = (TextView) view
					.findViewById(R.id.contact_txtCofirm);
			mHolder.mImgProfile = (CircularImageView) view
					.findViewById(R.id.contact_imgUser);
			mHolder.mViewTick = view
					.findViewById(R.id.contact_ViewTick);
			mHolder.addInContactCheckBox = (CheckBox) view
					.findViewById(R.id.checkBox1);
			view.setTag(mHolder);

			mHolder.addInContactCheckBox
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((CheckBox) v).setChecked(true);
							cursor.moveToPosition(position);

							// Connected rows (mConnected == 1) go to AddToNetwork and any other
							// value to AddToLocalNetwork; both record the tap in checkBoxCheck,
							// and notifyDataSetChanged rebinds the visible rows from that array.
							if (((CheckBox) v).isChecked()
									&& cursor
											.getInt(cursor
													.getColumnIndex("mConnected")) == 1) {
								mContext.AddToNetwork(position);
								mContext.checkBoxCheck[position] = true;
								view.findViewById(R.id.contact_ViewTick).setVisibility(View.VISIBLE);
								notifyDataSetChanged();
							} else {
								mContext.AddToLocalNetwork(position);
								mContext.checkBoxCheck[position] = true;
								view.findViewById(R.id.contact_ViewTick).setVisibility(View.VISIBLE);
								notifyDataSetChanged();
							}

						}
					});

		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// Reset first, because a recycled view may still show the tick or label of the row it held
		// before.
		mHolder.mViewTick.setVisibility(View.GONE);
		mHolder.mTxtConfirmed.setVisibility(View.INVISIBLE);

		if (cursor != null) {
			// These defaults stay in place when a column read throws; the printed stack trace is
			// the only record of that failure.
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

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Matches the stored number exactly as read, before any "+" rewriting below.
			if (addedArrayList != null) {
				for (ParseObject added : addedArrayList) {
					if (no.equals(added.getString("contactNumber"))) {
						mHolder.mViewTick.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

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

			// Tags the image with the row's index counted from the end: with 10 rows, position 0
			// gets 9 and position 9 gets 0.
			mHolder.mImgProfile.setTag(new Integer(cursor.getCount()
					- position - 1));

			// A null or empty URL loads the defaultface drawable directly; otherwise that drawable
			// shows while loading and on error.
			if (imageUrl != null && !"".equals(imageUrl)) {
				Picasso.with(mContext).load(imageUrl)
						.placeholder(R.drawable.defaultface)
						.error(R.drawable.defaultface).into(mHolder.mImgProfile);
			} else
				Picasso.with(mContext).load(R.drawable.defaultface)
						.into(mHolder.mImgProfile);

			mHolder.mTxtName.setText(name);

			if (isConnected == 1) {
				mHolder.mTxtConfirmed.setVisibility(View.VISIBLE);
				try {
					// For connected rows the first two characters become "+" whatever they are, so
					// "0044123" shows as "+44123"; a number under two characters throws here and
					// is shown as read.
					String newNumberPattern = no.substring(2);
					no = "+" + newNumberPattern;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// checkBoxCheck needs an entry for every cursor position, or this index throws.
				if (mContext.checkBoxCheck[position]) {
					mHolder.addInContactCheckBox.setChecked(true);
					mHolder.mTxtConfirmed.setVisibility(View.VISIBLE);
				}

				mHolder.mTxtPhone.setText("" + no);

			} else {
				if (mContext.checkBoxCheck[position]) {
					mHolder.addInContactCheckBox.setChecked(true);
				}

				try {
					// For other rows only a leading "00" becomes "+". A number shorter than two
					// characters is shown as read.
					if (no.startsWith("00")) {
						String newNumberPattern = no.substring(2);
						no = "+" + newNumberPattern;
						mHolder.mTxtPhone.setText(no);
					} else {
						mHolder.mTxtPhone.setText(no);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Applied to every row, so a recycled view never keeps the checked state of its
			// previous row.
			mHolder.addInContactCheckBox
					.setChecked(mContext.checkBoxCheck[position]);

			mHolder.addInContactCheckBox.setTag(cursor);
			mHolder.mTxtConfirmed.setTag(cursor);

			if (!TextUtils.isEmpty(imageUrl)) {

			}
		}
	}

	/**
	 * Reads the cached file from files/CyviRo3, named by the part of path from "tfss-" onward.
	 * Returns null when the file is missing. Out-of-memory or null errors show a toast and also
	 * return null.
	 */
	private Bitmap loadImageFromStorage(String path) {
		Bitmap b = null;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			File mFolder = new File(cw.getFilesDir() + "/CyviRo3");
			// A path without "tfss-" makes indexOf return -1, and substring(-1) throws an
			// exception that neither catch handles.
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

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the ListView adds the row to itself.
		View v = LayoutInflater.from(context).inflate(R.layout.contact_row_new,
				parent, false);
		return v;
	}

	/**
	 * Searches addedArrayList off the UI thread for the first entry whose contactNumber equals
	 * phoneNo. On the UI thread it then shows the confirmed label of the row at position. Nothing
	 * runs when the list is null.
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
					// visible 10 is child 2; a row scrolled off screen gives null and nothing
					// changes.
					View view = mContactsListView.getChildAt(position
							- mContactsListView.getFirstVisiblePosition());
					if (view == null)
						return;
					view.findViewById(R.id.contact_txtCofirm).setVisibility(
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
	 * Doubles inSampleSize while both half-dimensions divided by it stay above the request. For
	 * example, 4000x3000 with a 500x500 request has halves 2000 and 1500, so the value goes 1→2→4
	 * and stops when 1500/4=375 is not above 500. It returns 4, which decodes to 1000x750. An
	 * image already within the request returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * The first pass only fills outWidth and outHeight; the second decodes pixels at the computed
	 * sample size. Throws FileNotFoundException when imgFile does not exist.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String imgFile,
			int resId, int reqWidth, int reqHeight) throws FileNotFoundException {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(imgFile);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			// Closed in finally so the stream is released even if decoding throws; the second pass
			// opens a fresh stream because this one has already been read.
			closeQuietly(in);
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		in = new FileInputStream(imgFile);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(FileInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one row's views so a bound view can return them through its tag instead of another
	 * findViewById.
	 */
	static class ViewHolder {
		TextView mTxtName, mTxtPhone, mTxtConfirmed;
		CircularImageView mImgProfile;
		View mViewTick;
		CheckBox addInContactCheckBox;
	}

}
