/*
 * Fills contact list rows from a cursor with the name, the phone number shown with "+" in place of
 * the leading digits, a confirmed label when mConnected is 1, and a profile image that Picasso
 * loads from mImageUrl or takes from a default drawable. Each bind also starts a background search
 * of addedArrayList for the row's number. When a match is found, the tick view of the list child
 * still at that position is shown on the UI thread. Two static helpers read an image file's size,
 * pick a power-of-two sample factor and decode a downsampled bitmap.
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
import java.util.ArrayList;

import views.CircularImageView;

public class ContactsAdapter extends CursorAdapter
{
	private DisplayImageOptions mOption;
	private ListView mContactsListView;
	/**
	 * Records whose "contactNumber" is compared with each row's number. If this is null, no lookup
	 * runs.
	 */
	ArrayList<ParseObject> addedArrayList = null;
	ViewHolder mHolder = new ViewHolder();
	boolean isLoadingFirstTime = true;

	public ContactsAdapter(Context context, Cursor c,
			ArrayList<ParseObject> addedList, ListView lv)
	{
		super(context, c, FLAG_AUTO_REQUERY);
		mContext = context;
		this.addedArrayList = addedList;
		this.mContactsListView = lv;
		MultiDex.install(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		int position = cursor.getPosition();
		// While isLoadingFirstTime is true, the views are looked up and the shared mHolder is
		// stored as the view's tag. Otherwise the holder is read back from the tag.
		if (isLoadingFirstTime)
		{
			mHolder.mTxtName = (TextView) view
					.findViewById(R.id.contact_txtName);
			mHolder.mTxtPhone = (TextView) view
					.findViewById(R.id.contact_txtPhone);
			mHolder.mTxtConfirmed = (TextView) view
					.findViewById(R.id.contact_txtCofirm);
			mHolder.mImgProfile = (CircularImageView) view
					.findViewById(R.id.contact_imgUser);
			mHolder.mViewTick = view.findViewById(R.id.contact_ViewTick);
			view.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) view.getTag();
		}

		// Views are recycled, so the tick and the confirmed label are reset first. The tick is
		// shown again only by the lookup's callback.
		mHolder.mViewTick.setVisibility(View.GONE);
		mHolder.mTxtConfirmed.setVisibility(View.INVISIBLE);

		if (cursor != null)
		{
			// Each column is read in its own try block, so a failed read leaves that field at its
			// default and the other fields are still read.
			String name = "", no = "", imageUrl = "";
			int isConnected = 0;
			
			try
			{
				name = cursor.getString(cursor.getColumnIndex("mFirstName"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			try
			{
				no = cursor.getString(cursor.getColumnIndex("mFormatedNumber"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// A leading "00" becomes "+", so "0044123" is matched as "+44123". The lookup
			// finishes later on the UI thread, after this bind has returned.
			checkIfAlreadyAdded(cursor.getPosition(), no.replaceFirst("^00", "+"));

			try
			{
				isConnected = cursor.getInt(cursor
						.getColumnIndex("mConnected"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			try
			{
				imageUrl = cursor.getString(cursor
						.getColumnIndex("mImageUrl"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// The position is counted from the end of the cursor. With 10 rows, position 0 is
			// tagged 9.
			mHolder.mImgProfile.setTag(cursor.getCount() - position - 1);
			// A non-empty URL shows the default face while loading and also if the load fails.
			// With no URL, only the default face is loaded.
			if (imageUrl != null && !"".equals(imageUrl))
			{
				Picasso.with(mContext).load(imageUrl)
						.placeholder(R.drawable.defaultface)
						.error(R.drawable.defaultface).into(mHolder.mImgProfile);
			}
			else
			{
				Picasso.with(mContext).load(R.drawable.defaultface)
						.into(mHolder.mImgProfile);
			}

			mHolder.mTxtName.setText(name);
			// Connected rows always drop the first two characters, so "0044123" is shown as
			// "+44123". If the number is shorter than two characters, substring throws, the
			// exception is logged and the number is shown unchanged.
			if (isConnected == 1)
			{
				mHolder.mTxtConfirmed.setVisibility(View.VISIBLE);
				String newNumberPattern;
				try
				{
					newNumberPattern = no.substring(2);
					no = "+" + newNumberPattern;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				mHolder.mTxtPhone.setText("" + no);
			}
			else
			{
				mHolder.mTxtConfirmed.setVisibility(View.INVISIBLE);
				String newNumberPattern;
				try
				{
					// Only a leading "00" is rewritten here. If the number is shorter than two
					// characters, substring(0, 2) throws and no setText runs, so the view keeps
					// its previous text.
					if (no.substring(0, 2).equalsIgnoreCase("00"))
					{
						newNumberPattern = no.substring(2);
						no = "+" + newNumberPattern;
						mHolder.mTxtPhone.setText(no);
					}
					else
						mHolder.mTxtPhone.setText(no);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (TextUtils.isEmpty(imageUrl))
			{
			}
		}
	}

	/**
	 * Reads a cached image from filesDir/CyviRo3, using the part of the path from "tfss-" onward
	 * as the file name. Returns null if the file is missing. A null path or an out-of-memory
	 * decode shows a toast and also returns null.
	 */
	private Bitmap loadImageFromStorage(String path)
	{
		Bitmap b = null;
		try
		{
			ContextWrapper cw = new ContextWrapper(mContext);
			File mFolder = new File(cw.getFilesDir() + "/CyviRo3");

			// For a path ending in "/tfss-a.jpg" the name is "tfss-a.jpg". If "tfss-" is absent,
			// indexOf gives -1 and substring throws StringIndexOutOfBoundsException, which neither
			// catch block handles.
			String imgName = path.substring(path.indexOf("tfss-"));

			File imgFile = new File(mFolder.getAbsolutePath() + "/" + imgName);

			b = BitmapFactory.decodeStream(new FileInputStream(imgFile));
			
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError | NullPointerException e)
		{
			Toast.makeText(mContext,
					"Internet has some problem, please try again",
					Toast.LENGTH_LONG).show();
		}

		return b;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// attachToRoot is false because the ListView adds the row itself.
		return LayoutInflater.from(context).inflate(
				R.layout.contact_list_item, parent, false);
	}

	/**
	 * The background step returns the index of the first entry whose "contactNumber" equals
	 * phoneNo, or -1 if there is none. onPostExecute then runs on the UI thread after bindView has
	 * returned.
	 */
	private void checkIfAlreadyAdded(final int position, final String phoneNo)
	{
		AsyncTask<Void, Void, Integer> async = new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				for (int i = 0; i < addedArrayList.size(); i++)
				{
					if (addedArrayList.get(i).getString("contactNumber")
							.equals(phoneNo))
					{
						return i;
					}
				}

				return -1;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				if (result > -1)
				{
					// The adapter position becomes a child index by subtracting the first visible
					// position. For position 12 with 10 first visible, this gives child 2. If the
					// row has scrolled off, getChildAt returns null.
					View view = mContactsListView.getChildAt(position
							- mContactsListView.getFirstVisiblePosition());
					if (view == null)
					{
						return;
					}
					view.findViewById(R.id.contact_ViewTick).setVisibility(
							View.VISIBLE);
				}

				super.onPostExecute(result);
			}

		};

		// The task starts only for a non-null list, because doInBackground iterates it.
		if (addedArrayList != null)
		{
			Utils.executeAsyncTask(async, null);
		}
	}

	static class ViewHolder
	{
		CircularImageView mImgProfile;
		TextView mTxtName;
		TextView mTxtPhone;
		TextView mTxtConfirmed;
		View mViewTick;
	}

	/**
	 * Doubles the factor while both halved dimensions divided by it stay above the request. For
	 * 4000x3000 with 500x500, the halves are 2000 and 1500. A factor of 1 passes and becomes 2,
	 * and 2 passes (1000, 750) and becomes 4. At 4, 500 > 500 fails, so the result is 4 and
	 * decodes about 1000x750. An image already within the request gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(String imgFile,
			int resId, int reqWidth, int reqHeight) throws FileNotFoundException
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Each pass opens a new FileInputStream because the first decode consumes its stream. With
		// inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);

	}

}
