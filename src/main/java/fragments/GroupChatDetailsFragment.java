/*
 * Shows and edits one group chat's details: it loads the group record and its member rows from
 * Parse, then fills the name field, participant counter, mute toggle and member list, and lets the
 * admin rename the group, change its picture or remove members. Control starts in onCreateView and
 * initViews, which read "groupId" from the host activity's intent and call getGroupInfoById; its
 * callback sets groupObject and isAdmin, then loadGroupInfo fetches the member rows that drive the
 * list, mute state and contact numbers. Server changes go through Parse cloud functions or
 * saveInBackground, and successful results are mirrored into the local Conversation table keyed by
 * mChannel. groupObject must be loaded before the leave, rename, picture, mute or delete actions
 * run, since each of them dereferences it.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.cyviro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import dal.CyviRoDBHelper;

import entities.Conversation;

import eu.janmuller.android.simplecropimage.CropImage;

import helper.ChatUtils;
import helper.Utils;

import interfaces.FragmentSwitcher;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyviro.activities.NewGroupChatActivity;
import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseFragment;

import views.CircularImageView;

/**
 * The host activity must implement FragmentSwitcher, because onCreateView casts getActivity() to
 * it and a mismatch throws ClassCastException.
 */
public class GroupChatDetailsFragment extends BaseFragment {
	
	/**
	 * Set only when the group's admin pointer matches the current user; it gates the picture and
	 * rename actions, the add-member link, the per-row delete labels and the leave warning.
	 */
	boolean isAdmin=false;
	/**
	 * Taken from the intent extras; it doubles as the channel key for local Conversation rows and
	 * for the push unsubscribe on leave.
	 */
	String groupId="";
	ParseObject groupObject;
	/**
	 * GroupMember rows with their "member" user included; replaced wholesale by the query result
	 * in loadGroupInfo.
	 */
	ArrayList<ParseObject> groupMembers=new ArrayList<ParseObject>();
	/**
	 * Contact numbers of the current members without duplicates, handed out through getMembers to
	 * the contacts screen.
	 */
	ArrayList<String> selectedContacts=new ArrayList<String>();
	
	private ImageLoader mImageLoader;

	private DisplayImageOptions mOption;

	private CircularImageView mImageProfile;
	private TextView mTxtAddMember;
	private EditText mEdtGroupName;
	private ListView mListViewMembers;
	private GenericAdapter<ParseObject> mAdapter;
	private TextView mTxtCounter;
	private ToggleButton mToggleNotification;
	/**
	 * True only while the mute callback resets the toggle, so the change listener does not send
	 * another muteGroup request for that reset.
	 */
	private boolean mRevertingMute=false;
	private CyviRoDBHelper mHelper;

	/**
	 * Gallery and camera results both lead into the crop screen, which comes back with
	 * REQUEST_CODE_CROP.
	 */
	final int REQUEST_CODE_GALLERY=990;
	final int REQUEST_CODE_CROP=907;
	final int REQUEST_CODE_CAMERA=991;

	/**
	 * One file shared as camera output, gallery copy target and crop input and output.
	 */
	private File mFilePic;

	/**
	 * A single holder object shared by every row, rebound on each bind call.
	 */
	ViewHolder mHolder=new ViewHolder();

	/**
	 * While true, the binder looks up the row's views into mHolder and tags the row with it;
	 * otherwise it reads the holder back from the row tag.
	 */
	boolean isLoadingFirstTime=true;

	private FragmentSwitcher mFragmentSwitcher;
	
	public GroupChatDetailsFragment() {
	}
	
	/**
	 * Null until the group query has returned a record.
	 */
	public ParseObject getGroupObject() {
		return groupObject;
	}
	
	/**
	 * Returns the live list, which fillContactArray clears and refills.
	 */
	public ArrayList<String> getMembers() {
		return selectedContacts;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Needed so onCreateOptionsMenu runs and adds the Leave Group entry.
		setHasOptionsMenu(true);
		
		mFragmentSwitcher=(FragmentSwitcher) getActivity();
		
		View view=inflater.inflate(R.layout.fragment_group_chat_details, container,false);
		
		initViews(view);
		
		return view;
	}
	
	
	private CyviRoDBHelper getHelper() {
		if (mHelper == null) {
			mHelper = new CyviRoDBHelper(getActivity());
		}

		return mHelper;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The entry gets no explicit id, so in onOptionsItemSelected it falls into the default
		// branch.
		menu.add("Leave Group");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than home, including the added Leave Group entry, starts the leave flow.
		switch (item.getItemId()) {
		case android.R.id.home:
			break;

		default:
			leaveGroup();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void leaveGroup(){
		
		// Both branches differ only in the message; on confirm, Leave starts the server call and
		// the push channel named by groupId is unsubscribed right away, without waiting for the
		// server reply.
		if (isAdmin) {

			AlertDialog.Builder alert =new AlertDialog.Builder(getActivity());
			alert.setTitle("Leave Group");
			alert.setMessage("Dear admin: If you leave the group, the group will be deleted");
			alert.setPositiveButton("Leave", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Leave();
					ChatUtils.unsubscribeFromChannel(getActivity(),groupId);
					
				}
			}).setNegativeButton("Cancel", null);

			alert.create().show();

		} else {

			AlertDialog.Builder alert =new AlertDialog.Builder(getActivity());
			alert.setTitle("Leave Group");
			alert.setMessage("Do you want to leave the group?");
			alert.setPositiveButton("Leave", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Leave();
					ChatUtils.unsubscribeFromChannel(getActivity(),groupId);
				}
			}).setNegativeButton("Cancel", null);

			alert.create().show();
		}

	}
	
	private void Leave(){
		
		// The server receives the admin flag as the string "yes" or "no".
		String adminValue="no";
		
		if (isAdmin) {
			adminValue="yes";
		}

		String rowIdValue=ChatUtils.getGroupRowId(groupMembers);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", ParseUser.getCurrentUser().getObjectId());
		params.put("groupId",groupObject.getObjectId());		
		params.put("groupName",groupObject.getString("name"));		
		params.put("isAdmin",adminValue.toLowerCase());		
		params.put("rowId",rowIdValue);		
		
		// Success requires both no error and a reply equal to "done", ignoring case; anything else
		// shows the network alert.
		ParseCloud.callFunctionInBackground("leaveGroupChat", params,
		    new FunctionCallback<String>() {
		   @Override
		   public void done(String object, ParseException e) {
		     if (e==null && object.equalsIgnoreCase("done")) {
		    	 
		    	 try {
		    		 	// Under the helper's write lock, removes every local Conversation row
		    		 	// whose mChannel equals groupId; the finally block releases the lock even
		    		 	// when the delete throws, and that exception is only printed.
		    		 	getHelper().writeLock();
						RuntimeExceptionDao<Conversation,Integer> dao=getHelper().getConversationIntDataDao();
						DeleteBuilder<Conversation, Integer> deleteBuilder=dao.deleteBuilder();
						deleteBuilder.where().eq("mChannel",groupId);
						deleteBuilder.delete();
						
					} catch (Exception e2) {
						e2.printStackTrace();
					}finally{
						getHelper().writeUnlock();
						
					}
		    	 
		    	 // Returns RESULT_OK with an empty intent and closes the host activity.
		    	 Intent data=new Intent();
		    	 getActivity().setResult(Activity.RESULT_OK,data);
		    	 getActivity().finish();
		    	 
		    	 }
		     else{
		    	 AlertDialog.Builder alert =new AlertDialog.Builder(getActivity());
						alert.setTitle("Server access error");
						alert.setMessage("Please check your network connection");
						alert.setPositiveButton("OK", null).create().show();
		    }
		   }
		 });
	
	}
	
		private void initViews(View view){
			// The image loader is initialised once per fragment instance.
			if (mImageLoader==null) {
				 mImageLoader = ImageLoader.getInstance();
				 mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			}
			
			// The extras bundle is used below without a null check, so the launching intent needs
			// to carry extras.
			Bundle bundle=getActivity().getIntent().getExtras();
			
			mImageProfile=(CircularImageView) view.findViewById(R.id.group_details_imgGroup);
			mTxtAddMember=(TextView) view.findViewById(R.id.group_details_txtAddMember);
			mEdtGroupName=(EditText) view.findViewById(R.id.group_details_edtGroupName);
			mListViewMembers=(ListView) view.findViewById(R.id.group_details_lvMembers);
			mTxtCounter=(TextView) view.findViewById(R.id.group_details_txtParticipents);
			mToggleNotification=(ToggleButton) view.findViewById(R.id.group_details_toggleApproved);
			
			
			//Mute group
			mToggleNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!mRevertingMute) {
						muteGroup(isChecked);
					}
				}
			});
			
			
			// The picture file goes to external storage when it is mounted, otherwise to
			// "user_profile.jpg" in the app's internal files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				mFilePic=  ChatUtils.getOutputMediaFile(101,false);
			}else{
				mFilePic=new File(getActivity().getFilesDir(), "user_profile.jpg");
			}

			
			mImageProfile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Taps from non-admins are ignored.
					if (isAdmin) {
						showPictureDialog();						
					}
				}
			});
			
			mEdtGroupName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isAdmin) {
						editGroupName();						
					}else{
						// A non-admin tap disables the name field.
						mEdtGroupName.setEnabled(false);
					}
					
				}
			});
			
			mTxtAddMember.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Contacts are refreshed before the switch so the contacts fragment sees the
					// current member numbers.
					fillContactArray();
					mFragmentSwitcher.onSwitchFragment(NewGroupChatActivity.sCONTACTS);
				}
			});
			
			
			mOption=Utils.getImageLoadingOptions(0);
			
			// The progress dialog is dismissed by the query callbacks in getGroupInfoById and
			// loadGroupInfo.
			showDialog();
	
			if (bundle.containsKey("groupId")) {
				groupId=bundle.getString("groupId");
				getGroupInfoById();
			}
			
		}

		private void getGroupInfoById(){
		
			// A query with no match returns an empty list; get(0) then throws
			// IndexOutOfBoundsException, which is caught so the dialog is dismissed.
			ParseQuery<ParseObject> queryGroup=ParseQuery.getQuery("GroupChat");
			queryGroup.whereEqualTo("objectId", groupId);
			queryGroup.findInBackground(new FindCallback<ParseObject>() {
				
				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					
					if (e==null) {
						try {
							groupObject=objects.get(0);
							// The group record is expected to have an "admin" user pointer to
							// compare against the current user.
							if (groupObject.getParseUser("admin").getObjectId()
									.equals(ParseUser.getCurrentUser().getObjectId())) {
								isAdmin=true;
								mTxtAddMember.setVisibility(View.VISIBLE);
							}
							
							loadGroupInfo();
							
						} catch (IndexOutOfBoundsException e2) {
							dismissDialog();
						}
					}else{
						dismissDialog();
					}
					
				}
			});
		
		}
		
		//save group info its takes incoming channel and
		//compair against db and update
		private void saveGroupInfo(String channel,String fileUrl,String groupName){
		
			// Only a non-empty fileUrl writes anything: mImageUrl is set on rows whose mChannel
			// equals channel. Null-pointer and SQL errors are printed, not rethrown.
			try {
				
				CyviRoDBHelper db =getHelper();
				RuntimeExceptionDao<Conversation,Integer> conversationDao=db.getConversationIntDataDao();
				
				UpdateBuilder<Conversation, Integer> updateDao=conversationDao.updateBuilder();
				
				if (groupName.length()>0) {
				}
				

				if (fileUrl.length()>0) {
					updateDao.updateColumnValue("mImageUrl", fileUrl).where().eq("mChannel", channel);
					updateDao.update();
				}

				
			} catch (NullPointerException exc) {
				exc.printStackTrace();
			}
			catch (SQLException e) {
				e.printStackTrace();
			}		
		}
	
		/**
		 * Finds the current user's member row; if there is none, the toggle is left as it is.
		 * Calling setChecked fires the change listener, so a changed toggle state also sends a
		 * muteGroupChat request.
		 */
		private void setMuteStatus(){
		
			ParseObject pObj = null;
			String myId=ParseUser.getCurrentUser().getObjectId();

			for (ParseObject obj : groupMembers) {
				if (obj.has("member")) {
					if (myId.equals(obj.getParseObject("member").getObjectId())) {
						pObj=obj;
						break;
					}
				}
			}
			if (pObj == null) {
				return;
			}
			pObj.getBoolean("isMute");

			//if member have/doesn't mute key then save it  as true
			boolean isNotMute=pObj.has("isMute");
			
			// True when the row has the key; the toggle then mirrors its boolean value, otherwise
			// the key is saved as true and the toggle is checked whether or not the save succeeds.
			if (isNotMute) {
					if (pObj!= null && pObj.getBoolean("isMute")) {
						//group is muted
						mToggleNotification.setChecked(true);
					}else{
						mToggleNotification.setChecked(false);
					}
			}else{
				//key doesn't exist
				//but this case should not happend
				pObj.put("isMute", true);
				pObj.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						if (e!=null) {
							//save error
							mToggleNotification.setChecked(true);
						}else{
							mToggleNotification.setChecked(true);
						}
					}
				});
			}
		
		}
	
		private void loadGroupInfo(){
			
			// The group image is shown and its URL copied into the local conversation row.
			if (groupObject.containsKey("image")) {
				
				String imageUrl=groupObject.getParseFile("image").getUrl();
				mImageLoader.displayImage(imageUrl, mImageProfile, mOption);								
				
				//save into DB
				saveGroupInfo(groupObject.getObjectId(),imageUrl,"");
			}
			
			// Fetches the GroupMember rows pointing at this group; include("member") loads the
			// user objects that the binder and fillContactArray read.
			ParseQuery<ParseObject> queryMember=ParseQuery.getQuery("GroupMember");
			queryMember.whereEqualTo("group", groupObject);
			queryMember.include("member");
			queryMember.findInBackground(new FindCallback<ParseObject>() {
				
				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					// The dialog is dismissed before the error check, so it closes on both
					// outcomes.
					dismissDialog();
					if (e==null) {
						mEdtGroupName.setText(groupObject.getString("name"));
						groupMembers=(ArrayList<ParseObject>) objects;
						
						// For example, five member rows display "Participants: 5 of 100".
						mTxtCounter.setText("Participants: " + (groupMembers.size()) + " of 100");
						
						//set notification/Mute status
						setMuteStatus();	
						
						saveGroupInfo(groupObject.getObjectId(),"",mEdtGroupName.getText().toString());
						
						mAdapter= new GenericAdapter<ParseObject>(getActivity(), groupMembers, R.layout.group_details_list_item, mMembersBinder);
						mListViewMembers.setAdapter(mAdapter);
						
						fillContactArray();
						
					}else{
						// If the member query fails, the host switches to the new-group fragment.
						mFragmentSwitcher.onSwitchFragment(NewGroupChatActivity.sNEW_GROUP);
					}
				}
			});
			
			
		}
	
	/**
	 * Skips rows without a member and adds each number once; two rows sharing one number give a
	 * single entry.
	 */
	public void fillContactArray(){
		
		selectedContacts.clear();

		for (int i = 0; i < groupMembers.size(); i++) {
			
			if (groupMembers.get(i).getParseUser("member")!=null) {
				String selectedContact=groupMembers.get(i).getParseUser("member").getString("contactNumber");			
				if (!selectedContacts.contains(selectedContact)) {
					selectedContacts.add(selectedContact);
				}
			}
		}
	}
	
	/**
	 * The dialog input is prefilled with the current name; a blank or whitespace-only entry is
	 * ignored, and a non-blank one is trimmed, saved to Parse, and only after a successful save
	 * shown in the field and written to the local conversation.
	 */
	private void editGroupName(){
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(
	        getActivity());

	    alert.setTitle("Group Name");

	    // Set an EditText view to get user input 
	    final EditText input = new EditText(getActivity());

	    input.setText(mEdtGroupName.getText().toString());
	    alert.setView(input);

	    alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {

	      final String value = input.getText().toString();
	      
		//save into parse and update UI after parse response
	      if (value.trim().length()>0) {
	    	  
	    	  groupObject.put("name", value.toString().trim());
	    	  groupObject.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if (e==null) {
					saveGroupInfo(groupObject.getObjectId(),"",value.toString().trim());
						//update UI
						mEdtGroupName.setText(value);
						updateConversation(value.toString().trim(),groupObject.getObjectId(),"");
					}
				}
			});
		}
	    }
	    });

	    alert.setNegativeButton("Cancel",null).create().show();
	    
	    }
	
	/**
	 * Matches rows by mChannel and sets only the non-empty values; for example, ("", id, url)
	 * changes only mImageUrl. A NullPointerException from update is swallowed, SQL errors are
	 * printed, and the finally block always releases the write lock.
	 */
	private void updateConversation(String name,String channel,String imageUrl){
		try {
			getHelper().writeLock();
			UpdateBuilder<Conversation, ?> updateBuilder =getHelper().getConversationIntDataDao().updateBuilder();
			updateBuilder.where().eq("mChannel", channel);

			if (!TextUtils.isEmpty(name)) {
				updateBuilder.updateColumnValue("mName", name);		
			}
			
			if (!TextUtils.isEmpty(imageUrl)) {
				updateBuilder.updateColumnValue("mImageUrl", imageUrl);		
			}
			
			try {
				updateBuilder.update();
			} catch (NullPointerException e2) {
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			getHelper().writeUnlock();	
		}
		
		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case REQUEST_CODE_GALLERY:

				try {

					// The picked image is copied into mFilePic before cropping; any failure is
					// logged and no crop starts.
					Utils.copyToFile(getActivity().getContentResolver().openInputStream(data.getData()), mFilePic);
					startCropImage();

				} catch (Exception e) {

					Log.e("GroupChatDetails Fragment", "File creation", e);
				}

				break;

			case REQUEST_CODE_CROP:
				
				// The crop screen returns the path of its output under "image-path"; without one,
				// nothing is uploaded.
				String path = data.getStringExtra("image-path");

				if (path == null) {

					return;
				}

				// The cropped bytes are shown at once and then uploaded as "Photo.jpg"; only after
				// the save succeeds is the new URL written locally through both updateConversation
				// and saveGroupInfo.
				final byte[] imageBytes=ChatUtils.getByteArrayFromUri(getActivity(), Uri.fromFile(new File(path)));
				Utils.loadProfileImage(getActivity(),imageBytes,mImageProfile);
			
				//save image on parse
				final ParseFile file=new ParseFile("Photo.jpg", imageBytes);
				groupObject.put("image", file);
				groupObject.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						
						if (e==null) {
							//update conversation
							updateConversation("",groupObject.getObjectId(),file.getUrl());
							
							saveGroupInfo(groupObject.getObjectId(),file.getUrl(),"");
							
							
						}
						
					}
				});

				break;

			case REQUEST_CODE_CAMERA:
				// The camera has written into mFilePic through EXTRA_OUTPUT, so cropping starts
				// directly.
				startCropImage();
				break;
			}

		}

	}
	
	/**
	 * The crop screen works on the mFilePic path, with scaling on and equal X and Y aspect values,
	 * which gives a square crop.
	 */
	private void startCropImage() {

		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra("image-path", mFilePic.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}
	
	private void showPictureDialog() {

		CharSequence[] items = { "Take Photo", "Choose Photo" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Index 1 opens the gallery picker and index 0 the camera; the dialog is dismissed
				// in either case.
				if (item==1) {
					// choose a photo from gallery
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent,REQUEST_CODE_GALLERY);
				}
				else if (item==0) {
					//launch camera app
					takeProflePicture();	
				}
				
				dialog.dismiss();
			}
		}).setNegativeButton("Cancel", null);

		builder.create().show();
	}
	
	/**
	 * EXTRA_OUTPUT points at mFilePic only when external storage is mounted, otherwise it stays
	 * null; any exception from starting the camera is printed.
	 */
	public void takeProflePicture(){
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		Uri mImageCaptureUri = null;
		
		try {

			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri=Uri.fromFile(mFilePic);
				
			}

			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,mImageCaptureUri);
			intent.putExtra("return-data", true);			
			startActivityForResult(intent, REQUEST_CODE_CAMERA);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * After confirmation, the cloud function gets the member's user id and row id; on a "done"
	 * reply the row is removed from the list and the adapter refreshed, while selectedContacts
	 * stays as it was until fillContactArray runs again.
	 */
	private void deleteMember(final ParseObject member){

		AlertDialog.Builder alert =new AlertDialog.Builder(getActivity());
		alert.setTitle("Delete member");
		alert.setMessage("Do you want to delete this member from the group?");
		alert.setNegativeButton("No", null);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", member.getParseUser("member").getObjectId());
				params.put("groupId",groupObject.getObjectId());		
				params.put("rowId",member.getObjectId());				
				params.put("groupName",groupObject.getString("name"));
				
				ParseCloud.callFunctionInBackground("deleteGroupMember", params,
				    new FunctionCallback<String>() {
				   @Override
				   public void done(String object, ParseException e) {
					   
						if (e == null && object.equalsIgnoreCase("done")) {
							//remove from list
							groupMembers.remove(member);
							mAdapter.notifyDataSetChanged();
						} else {
							String msg="Please check your network connection";
							Utils.showAlertDialog(getActivity(), "Server access error", msg);
						}
				   }
				 });
			
			}
		});

		alert.create().show();
		
	}
	
	private void muteGroup(final boolean isMute){
		
		// The server receives the mute state as the string "true" or "false".
		String mute="";
		
		if (isMute) {
			mute="true";
		}else{
			mute="false";
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		String rowId="";
		String myId=ParseUser.getCurrentUser().getObjectId();

		try {

			// Looks for the current user's row id; any exception, such as a row without a member
			// pointer, ends the search and leaves rowId empty.
			for (ParseObject obj : groupMembers) {
				if (obj.getParseObject("member").getObjectId().equals(myId)) {
					rowId=obj.getObjectId();
					break;
				}
			}

		} catch (Exception e) {
		}
		
		params.put("userId", ParseUser.getCurrentUser().getObjectId());
		params.put("groupId",groupObject.getObjectId());		
		params.put("status",mute);		
		params.put("rowId",rowId);		
		
		ParseCloud.callFunctionInBackground("muteGroupChat", params,
		    new FunctionCallback<String>() {
		   @Override
		   public void done(String object, ParseException e) {
		     // On success nothing changes, because the toggle already shows the requested state.
		     if (e==null && object.equalsIgnoreCase("done")) {
		    	 
		     }
		     else{
		    	 
		    	 // The toggle is reverted without the listener calling muteGroup again.
		    	 mRevertingMute=true;
		    	 mToggleNotification.setChecked(!isMute);
		    	 mRevertingMute=false;
		    }
		   }
		 });
		
	}
	
	/**
	 * Caches one row's views so later binds can read them from the row tag.
	 */
	static class ViewHolder{
		CircularImageView mImgProfile;
		TextView mTxtName,mTxtPhone,mTxtAdmin,mTxtDelete;
		
		
	}
	
	/**
	 * Fills one member row: photo, name, phone, and either the admin label or, for an admin
	 * viewer, a delete label.
	 */
	private AdapterDataBinder<ParseObject> mMembersBinder= new AdapterDataBinder<ParseObject>() {

		@Override
		public void bind(final ParseObject data, View view, int position) {

			if (isLoadingFirstTime) {
				
				mHolder.mImgProfile=(CircularImageView) view.findViewById(R.id.group_details_imgUser);
				mHolder.mTxtName=(TextView) view.findViewById(R.id.group_details_txtUser);
				mHolder.mTxtPhone=(TextView) view.findViewById(R.id.group_details_txtPhone);
				mHolder.mTxtAdmin=(TextView) view.findViewById(R.id.group_details_txtIsAdmin);
				mHolder.mTxtDelete=(TextView) view.findViewById(R.id.group_details_txtDelete);
				
				view.setTag(mHolder);
				
			}else{
				mHolder=(ViewHolder) view.getTag();
			}

			// Rows without a member pointer are left as they are.
			if (data!=null && data.has("member")) {
				
				ParseUser user=data.getParseUser("member");
				
				//set Profile image
				if (user.containsKey("profileImage")) {
					String imageUrl=user.getParseFile("profileImage").getUrl();
					mImageLoader.displayImage(imageUrl, mHolder.mImgProfile, mOption);
				}
				//Admin/delete
				mHolder.mTxtAdmin.setVisibility(View.GONE);
				mHolder.mTxtDelete.setVisibility(View.GONE);
				
				//set admin labal
				if (data.containsKey("isAdmin") && data.getBoolean("isAdmin")) {
					//Admin label visible
					mHolder.mTxtAdmin.setVisibility(View.VISIBLE);
					
				}else{
					if (isAdmin) {
						mHolder.mTxtDelete.setVisibility(View.VISIBLE);
					}
				}
				
				// String concatenation turns a missing first or last name into the text "null".
				mHolder.mTxtName.setText(user.getString("firstName")+" "+user.getString("lastName"));
				mHolder.mTxtPhone.setText(user.getString("contactNumber"));
				
				// The listener is replaced on every bind so a tap deletes the member currently
				// bound to the row.
				mHolder.mTxtDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteMember(data);
						
					}
				});
				
			}

		}

		// The two-argument bind does nothing.
		@Override
		public void bind(ParseObject data, View view) {

		}
	};
	
}
