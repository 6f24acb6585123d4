/*
 * Fills contact list rows from a cursor like the plain contacts adapter, but always rewrites the
 * number's first two characters to "+". The tick is shown in two cases: the row's mUserId is in
 * the static fListContacts list, or a background search of addedArrayList finds the rewritten
 * number. The search shows the tick in the list child still at that position. Picasso loads the
 * profile image, or the default face when there is no URL.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import helper.Utils;

import java.util.ArrayList;
import java.util.List;

import views.CircularImageView;

public class ContactsAdapterForTesting extends CursorAdapter
{
	private DisplayImageOptions mOption;

	private ListView mContactsListView;
	ArrayList<ParseObject> addedArrayList = null;
	/**
	 * This list is static and shared by every instance. It must be assigned before rows bind:
	 * while it is null, size() throws, the exception is logged and the user-id tick check is
	 * skipped.
	 */
	public static List<String> fListContacts;
	ViewHolder mHolder = new ViewHolder();

	boolean isLoadingFirstTime = true;

	public ContactsAdapterForTesting(Context context, Cursor c,
			ArrayList<ParseObject> addedList, ListView lv)
	{
		super(context, c, FLAG_AUTO_REQUERY);
		mContext = context;
		mOption = Utils.getImageLoadingOptions(0);
		this.addedArrayList = addedList;
		this.mContactsListView = lv;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context,
			Cursor cursor)
	{
		int position = cursor.getPosition();
		// While isLoadingFirstTime is true, the views are looked up and the shared holder is
		// stored as the tag. Otherwise the holder is read back from the tag.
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

		// Recycled views keep the old visibility, so the tick and the label are reset before this
		// row's checks.
		mHolder.mViewTick.setVisibility(View.GONE);
		mHolder.mTxtConfirmed.setVisibility(View.INVISIBLE);

		if (cursor != null)
		{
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
				// The first two characters are dropped whatever they are, so "0044123" becomes
				// "+44123". If the number is shorter than two characters, substring throws, the
				// exception is logged and the number stays as read.
				String newNumberPattern = no.substring(2);
				no = "+" + newNumberPattern;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			try
			{
				String userId = cursor.getString(cursor
						.getColumnIndex("mUserId"));
				// Matching ignores case. When the list is empty, it is replaced with a new empty
				// list, so later binds find no match.
				if (fListContacts.size() > 0)
					for (int i = 0; i < fListContacts.size(); i++)
					{
						if (userId.equalsIgnoreCase(fListContacts.get(i)))
						{
							mHolder.mViewTick.setVisibility(View.VISIBLE);
						}
					}
				else
				{
					fListContacts = new ArrayList<String>();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// The lookup compares the rewritten "+" number with the stored contactNumber values.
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

			mHolder.mImgProfile.setTag(cursor.getCount() - position - 1);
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
			mHolder.mTxtPhone.setText(no);
			// The label was set invisible above, so only rows with mConnected equal to 1 show it.
			if (isConnected == 1)
				mHolder.mTxtConfirmed.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(imageUrl))
			{
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return LayoutInflater.from(context).inflate(
				R.layout.contact_list_item, parent, false);
	}

	/**
	 * The background step finds the first added record with an equal "contactNumber". On the UI
	 * thread, the tick is shown in the list child at position minus the first visible position, if
	 * that child still exists.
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

		// No task starts when the list is null, because the background loop needs it.
		if (addedArrayList != null)
		{
			Utils.executeAsyncTask(async, null);
		}
	}

	static class ViewHolder
	{
		CircularImageView mImgProfile, mImgNoProfile;
		TextView mTxtName;
		TextView mTxtPhone;
		TextView mTxtConfirmed;
		View mViewTick;
	}

}
