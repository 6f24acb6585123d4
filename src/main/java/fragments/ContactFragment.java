/*
 * Lists the contacts stored locally as connected and lets the user add one to a group chat through
 * a Parse Cloud function. On view creation it reads the group object and current member numbers
 * from the host NewGroupChatActivity, sets the row click handler, then starts a background query.
 * The query result becomes both mItems and the adapter's data, and each row is bound by
 * mContactBinder. mSelectedContacts, keyed by formatted phone number, is shared by the binder,
 * which shows the check mark, and by the click handler, which blocks duplicates and records
 * successful adds.
 */
package fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import dal.CyviRoDBHelper;

import entities.ContactLocal;

import helper.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyviro.activities.NewGroupChatActivity;
import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseFragment;

import views.CircularImageView;

public class ContactFragment extends BaseFragment {
	
private ListView mListView;
	
	/**
	 * Rows from the last query; click positions index into this list, so it must be the same list
	 * the adapter shows.
	 */
	private ArrayList<ContactLocal>mItems;
	private GenericAdapter<ContactLocal> mAdapter;
	
	
	/**
	 * Formatted numbers of contacts already in the group; initAllViews replaces this empty list
	 * with the host activity's list.
	 */
	private ArrayList<String> mSelectedContacts = new ArrayList<String>();
	/**
	 * Group whose object id and "name" field are sent with every add request.
	 */
	private ParseObject mGroupParse;
	private CyviRoDBHelper mDB;
	private DisplayImageOptions mOption;
	
	/**
	 * Row binder; each bind first hides the check mark and resets the profile image, so a view
	 * reused for another contact does not keep the earlier contact's state.
	 */
	private AdapterDataBinder<ContactLocal> mContactBinder = new AdapterDataBinder<ContactLocal>() {
		
		private TextView mTxtName;
		private TextView mTxtPhone;
		private View mViewCheck;
		private CircularImageView mImgProfile;
		private CircularImageView mImgNoProfile;
		@Override
		public void bind(ContactLocal data, View view) {
		}

		// The three-argument form does all the binding; the two-argument form above does nothing.
		@Override
		public void bind(ContactLocal data, View view, int position) {
					
			mTxtName = (TextView) view.findViewById(R.id.contact_txtName);
			mTxtPhone = (TextView) view.findViewById(R.id.contact_txtPhone);
			mViewCheck = view.findViewById(R.id.contact_ViewCheck);
			mImgProfile = (CircularImageView) view.findViewById(R.id.contact_imgUser);
			mImgNoProfile = (CircularImageView) view.findViewById(R.id.contact_imgUser_NoImage);

			Utils.loadProfileImage(getActivity(), null, mImgProfile);
			mViewCheck.setVisibility(View.INVISIBLE);
			if(data != null){
				mTxtName.setText(data.getFirstName());
				mTxtPhone.setText(data.getFormatedNumber());
				// Matched by formatted number, the same key the click handler adds after a
				// successful request.
				if(mSelectedContacts.contains(data.getFormatedNumber()))
					mViewCheck.setVisibility(View.VISIBLE);

				// A null or empty URL shows the placeholder view instead of loading an image.
				if(data.getImageUrl() != null && !data.getImageUrl().equals("")){
					mImgProfile.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(data.getImageUrl(), mImgProfile, mOption);
					mImgNoProfile.setVisibility(View.GONE);
				}
				else{
					mImgProfile.setVisibility(View.GONE);
					mImgNoProfile.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	public ContactFragment() {
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	  setHasOptionsMenu(true);

    	View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
    	
        initAllViews(rootView);
        
        return rootView;
    }
    
    
    private void initAllViews(View rootView) {
    	
    	// Casts without a check, so the host activity must be a NewGroupChatActivity.
    	mGroupParse = ((NewGroupChatActivity)getActivity()).getGroupObjectFromDetailsFrag();
    	mSelectedContacts = ((NewGroupChatActivity)getActivity()).getMembersFromDetailsFrag();
    	
    	mListView = (ListView) rootView.findViewById(R.id.frag_contacts_listview);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				final ContactLocal contact = mItems.get(position);
				
				// Duplicates are rejected locally before any network call is made.
				if(!mSelectedContacts.contains(contact.getFormatedNumber())){
					showDialogAdding();
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", mItems.get(position).getUserId());
					params.put("groupId", mGroupParse.getObjectId());
					params.put("groupName", mGroupParse.getString("name"));
					
					// The cloud function answers with a string; only "done" counts as success, and
					// any other answer or an exception shows the same error.
					ParseCloud.callFunctionInBackground("addUserToGroupChat", params, new FunctionCallback<String>() {
						public void done(String object, ParseException e) {
							// Dismissed before branching, so the progress dialog closes on success
							// and on failure alike.
							dismissDialog();
							if(e == null){
								if("done".equals(object)){
									mSelectedContacts.add(contact.getFormatedNumber());
									
									// Row is off screen when null; let the adapter redraw it instead
									View mViewCheck = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
									if(mViewCheck == null){
											mAdapter.notifyDataSetChanged();
									}
									else{
										mViewCheck.findViewById(R.id.contact_ViewCheck).setVisibility(View.VISIBLE);
									}
								}
								else{
									Utils.showAlertDialog(getActivity(), "Error", "This contact could not be added.");
								}
							}
							else{
								Utils.showAlertDialog(getActivity(), "Error", "This contact could not be added.");
							}
						}
					});
				}
				else{
					Utils.showAlertDialog(getActivity(), "Duplicate contact", "This contact is already added.");
				}
			}
		});
    	
    	new getConnectedContacts().execute();
	}
    
    
    
	
	/**
	 * Loads the connected contacts off the main thread, shows a progress dialog while it runs and
	 * installs the adapter when it finishes.
	 */
	class getConnectedContacts extends AsyncTask<Void, Void, ArrayList<ContactLocal>>{

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<ContactLocal> doInBackground(
				Void... params) {
			List<ContactLocal> items = new ArrayList<ContactLocal>();

			// The read lock is released in the finally block, so a failing query still unlocks the
			// helper.
			getHelper().readLock();
			QueryBuilder<ContactLocal, Integer> db= getHelper().
					getContactLocalIntDataDao().queryBuilder();
			try {
				// On SQLException the result stays the empty list made above, so the adapter gets
				// no rows.
				db.where().eq("mConnected", true);
				items= db.query();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				getHelper().readUnlock();
			}
			return (ArrayList<ContactLocal>) items;
		}

		@Override
		protected void onPostExecute(ArrayList<ContactLocal> result) {
			try{
				// The same list is given to the adapter, keeping click positions aligned with the
				// displayed rows.
				mItems =result;
				dismissDialog();
				
				mAdapter =new GenericAdapter<ContactLocal>
				(getActivity(),result,R.layout.contact_list_item_frag,mContactBinder);
				
				
				mListView.setAdapter(mAdapter);

			}catch (Exception e) {
				// Any exception while building or setting the adapter closes the host activity.
				getActivity().finish();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Creates the helper on first use and reuses it for every later call.
	 */
	private CyviRoDBHelper getHelper() {
		if (mDB == null)
			mDB =  new CyviRoDBHelper(getActivity());
		return mDB;
	}

    
}
