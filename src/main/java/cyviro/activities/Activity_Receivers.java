/*
 * Lists who received one request's notifications and shows each one's status. onCreate reads the
 * static data and requestId fields and queries the Parse "Notification" class for rows that point
 * at that request, with owner and request included and the results ordered by seen. Rows without
 * an owner are dropped, and the id of the request's assignedUser is noted. A GenericAdapter then
 * binds each row through mNotificationsBinder, which fills in the first name, last name, avatar
 * and a status label of received, seen or accepted.
 */
package cyviro.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

public class Activity_Receivers extends BaseActivity {

	private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
	private GenericAdapter<ParseObject> mAdapter;
	private ListView mListView;
	
	/**
	 * These static fields are shared by all instances and outlive this screen, so values set for
	 * one request stay until they are overwritten.
	 */
	public static String activityName;
	public static ParseObject data;
	public static String requestId;

	String NOTIFICATION = "Notification";
	
	ParseObject dataObject;
	boolean isLoadingFirstTime = true;
	
	int listCount;
	int i = 0;
	int limitAddNew, limitAddOld;
	boolean notFirstTime, limitAddState;
	
	
	/**
	 * A single holder instance serves every row, and bind overwrites its view references before
	 * using them, so it reflects only the row bound most recently.
	 */
	ViewHolder mHolder = new ViewHolder();
	
	ViewGroup footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__receivers);
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		

		mListView = (ListView) findViewById(R.id.listViewNotifications);
		
		// A NullPointerException raised while building or starting the query closes the screen;
		// errors in the asynchronous result are handled in done instead.
		try {
			extractReceivers(data, requestId);

		} catch (NullPointerException npe) {
			finish();
		}
	}

	String acceptedFirstName, acceptedSecondName;
	
	String assignedUserObject;
	
	public void extractReceivers(final ParseObject object, String objectId) {
		
		showLoadingDialog();
		
		ParseQuery<ParseObject> requestQueryReceivers = ParseQuery.getQuery(NOTIFICATION);

		// Define our query conditions
		requestQueryReceivers.whereEqualTo("request", ParseObject.createWithoutData("Requests", objectId));
		// include makes the owner's fields, such as firstName and profileImage, available on each
		// row without extra fetches.
		requestQueryReceivers.include("owner");
		requestQueryReceivers.addAscendingOrder("seen");
		requestQueryReceivers.include("request");

		// Execute the find asynchronously
		requestQueryReceivers.findInBackground(new FindCallback<ParseObject>() {
			public void done(java.util.List<ParseObject> itemList,ParseException e) {
				
				// The loading dialog is dismissed on success and on failure, before either branch
				// runs.
				dismissLoadingDialog();
				if (e != null) {
					Toast.makeText(Activity_Receivers.this, getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
				}
				
				if (e == null) {
					mItems = (ArrayList<ParseObject>) itemList;
					
					ownerNotifications = new ArrayList<ParseObject>();
					
					// Only rows with an owner are shown. For example, five results with one
					// ownerless row give four list rows, while mItems keeps all five.
					for(ParseObject parseObject: mItems){
						if(parseObject.has("owner"))
							ownerNotifications.add(parseObject);
					}
					
					try{
						// If the request has no assignedUser, this throws and is swallowed.
						// assignedUserObject then keeps its previous value (null on first load),
						// so no row is marked accepted.
						assignedUserObject = object.getParseObject("assignedUser").getObjectId();
					}catch (NullPointerException npe) {
					} catch (Exception ex) {
					}
					
					mAdapter = new GenericAdapter<ParseObject>(getApplicationContext(),ownerNotifications, R.layout.receivers_list, mNotificationsBinder);
					
					if (listCount != mItems.size()) {
						mListView.setAdapter(mAdapter);
					}
					
					// The adapter is set again unconditionally, so the new adapter is always
					// attached.
					mListView.setAdapter(mAdapter);
					
				}
			}

		});


	}
	
	String name,lastName;
	
	private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {

		@Override
		public void bind(ParseObject data, View v) {

		}

		@Override
		public void bind(ParseObject data, View view, final int position) {

			if (isLoadingFirstTime) {

				mHolder.mTxtDesciption = (TextView) view.findViewById(R.id.txtAction);
				mHolder.mImageProfile = (CircularImageView) view.findViewById(R.id.imgNotificationProfile);
				mHolder.mImageProfile.setTag(data);

				mHolder.txtStatus = (TextView) view.findViewById(R.id.txtStatusReceiverNotification);
				mHolder.txtLastNameReceiver = (TextView) view.findViewById(R.id.txtLastNameReceiver);
				mHolder.txtStatus.setVisibility(View.VISIBLE);

				if (data.has("owner")) {

					// Each field is checked with containsKey, and a missing first or last name
					// shows the n_a string instead.
					if (data.getParseUser("owner").containsKey("firstName")) {
						name = data.getParseUser("owner").getString("firstName").toString();
						mHolder.mTxtDesciption.setText(name);
					} else {
						mHolder.mTxtDesciption.setText(getString(R.string.n_a));
					}
					
					
					if (data.getParseUser("owner").containsKey("lastName")) {
						lastName = data.getParseUser("owner").getString("lastName").toString();
						mHolder.txtLastNameReceiver.setText(lastName);
					} else {
						mHolder.txtLastNameReceiver.setText(getString(R.string.n_a));
					}

					try {
						// A null profileImage cancels any pending Picasso load into this view and
						// clears it, so a reused view does not keep another user's picture.
						ParseFile userimage = data.getParseUser("owner").getParseFile("profileImage");
						if(userimage!=null){
							Picasso.with(view.getContext()).load(userimage.getUrl()).into(mHolder.mImageProfile);
						} else {
							Picasso.with(view.getContext()).cancelRequest(mHolder.mImageProfile);
							mHolder.mImageProfile.setImageDrawable(null);
						}
						
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Status precedence: received when unseen, seen when seen is true, and accepted in
				// either case when the owner's id equals the request's assignedUser id.
				if (data.containsKey("seen") && data.getBoolean("seen")) {
					mHolder.txtStatus.setTextColor(Color.parseColor("#007f00"));
					mHolder.txtStatus.setText(getString(R.string.seen));

					try {
						// A null assignedUserObject or a missing owner throws here, the exception
						// is swallowed, and the seen label stands.
						if(assignedUserObject.equals(data.getParseUser("owner").getObjectId())){
							mHolder.txtStatus.setTextColor(Color.parseColor("#007f00"));
							mHolder.txtStatus.setText(getString(R.string.accepted));
						}
					}catch (NullPointerException npe) {
					} catch (Exception e) {
					}
					
				} else {
					mHolder.txtStatus.setTextColor(Color.BLACK);
					mHolder.txtStatus.setText(getString(R.string.received));
					
					try {
						if(assignedUserObject.equals(data.getParseUser("owner").getObjectId())){
							mHolder.txtStatus.setTextColor(Color.parseColor("#007f00"));
							mHolder.txtStatus.setText(getString(R.string.accepted));
						}
					}catch (NullPointerException npe) {
					} catch (Exception e) {
					}
				}
				mHolder.mImageProfile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				

				// Storing the holder as the view's tag lets the else branch recover it from the
				// same view.
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();

			}

		}
	};
	
	/**
	 * Any menu item, including the home arrow, behaves like back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
	
	ArrayList<ParseObject> ownerNotifications;
	
	
	/**
	 * Holds one row's view references so that bind can fill them.
	 */
	static class ViewHolder {

		ViewGroup header;
		private TextView mTxtDesciption;
		private CircularImageView mImageProfile;
		Button btn, btnRequest;
		
		TextView txtStatus, txtLastNameReceiver;
	}
}
