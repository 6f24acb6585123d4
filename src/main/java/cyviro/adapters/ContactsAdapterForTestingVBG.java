/*
 * Fills rows of the sample contact layout from a cursor, looking up every view again on each bind
 * instead of caching a holder. It shows the name and the number as stored, makes the row's views
 * visible and shows the confirmed label when mConnected is 1, and otherwise removes only the
 * label. Universal Image Loader shows the profile image when a URL is present. Each bind starts a
 * background search of addedArrayList for the number, and a match shows the tick in the list child
 * still at that position.
 */
package cyviro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.ParseObject;

import helper.Utils;

import java.util.ArrayList;

import views.CircularImageView;

public class ContactsAdapterForTestingVBG extends CursorAdapter
{
	/**
	 * This field hides the mContext that CursorAdapter inherits, and both hold the constructor's
	 * context.
	 */
	private Context mContext;
	private DisplayImageOptions mOption;
	
	private ListView mContactsListView;
	ArrayList<ParseObject> addedArrayList = null;

	public ContactsAdapterForTestingVBG(Context context, Cursor c, ArrayList<ParseObject> addedList, ListView lv)
	{
		super(context, c, FLAG_AUTO_REQUERY);
		mContext = context;
		mOption = Utils.getImageLoadingOptions(0);
		this.addedArrayList = addedList;
		this.mContactsListView = lv;
		// Sets up the ImageLoader singleton with a default configuration, which displayImage below
		// needs before it is used.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
	
	 @Override
	    public void bindView(View view, Context context, Cursor cursor) {
		 
		LinearLayout ll_Contacts;
		TextView mTxtName, mTxtPhone, mTxtConfirmed;
		CircularImageView mImgProfile;
		View mViewTick;
		 
		ll_Contacts = (LinearLayout) view.findViewById(R.id.ll_Contacts);
		mTxtName = (TextView) view.findViewById(R.id.contact_txtName);
		mTxtPhone = (TextView) view.findViewById(R.id.contact_txtPhone);
		mTxtConfirmed = (TextView) view.findViewById(R.id.contact_txtCofirm);
		mImgProfile = (CircularImageView) view
				.findViewById(R.id.contact_imgUser);
		mViewTick = view.findViewById(R.id.contact_ViewTick);
	 
		// This runs on every bind before the row's URL is read. When imageUrl is empty, nothing
		// later in the bind sets the image again.
		Utils.loadProfileImage(mContext, null, mImgProfile);
		// Recycled rows may still show a tick, so it is hidden until the lookup's callback finds a
		// match.
		mViewTick.setVisibility(View.GONE);
		
		
		 if (cursor != null) {
		            
			
			String name = "", no = "", imageUrl = "";
			int isConnected = 0;
			try
			{
				name = cursor.getString(cursor
						.getColumnIndex("mFirstName"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				no = cursor.getString(cursor
						.getColumnIndex("mFormatedNumber"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			// The number is passed unchanged, so it matches only when stored in the same form,
			// including any leading "00".
			checkIfAlreadyAdded(cursor.getPosition(), no);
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

			mTxtName.setText(name);
			mTxtPhone.setText(no);
			// These views are only ever made visible here. Only the confirmed label is hidden again
			// for rows with mConnected other than 1.
			if (isConnected == 1)
			{
				mTxtConfirmed.setVisibility(View.VISIBLE);
				mTxtPhone.setVisibility(View.VISIBLE);
				mTxtName.setVisibility(View.VISIBLE);
				mImgProfile.setVisibility(View.VISIBLE);
				ll_Contacts.setVisibility(View.VISIBLE);
			}
			else
			{
				mTxtConfirmed.setVisibility(View.GONE);
			}

			// A null or empty URL skips the load and leaves the image set by
			// Utils.loadProfileImage.
			if (!TextUtils.isEmpty(imageUrl))
			{
				ImageLoader.getInstance().displayImage(imageUrl, mImgProfile, mOption);
			}
		        }
	}
	
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.contact_list_item_sample, parent, false);
    }
	
	
	/**
	 * The background step returns the index of the first record whose "contactNumber" equals
	 * phoneNo, or -1. On the UI thread, a match shows the tick in the child at position minus the
	 * first visible position, unless that child no longer exists.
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

		// The task runs only when the list is non-null, because doInBackground iterates it.
		if (addedArrayList != null)
		{
			Utils.executeAsyncTask(async, null);
		}
	}
	
	
}
