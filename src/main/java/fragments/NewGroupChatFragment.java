/*
 * Creates a group chat named from the text field, with the current user as its admin. A tap checks
 * that the trimmed name is not empty, shows a dialog and saves a "GroupChat" object. Only when
 * that save succeeds does addAdminToGroup save a "GroupMember" row that points at it. On the
 * second success the fragment subscribes to the group's channel, adds the group to the
 * conversations, puts the new id on the host intent as "groupId", and asks the host to switch to
 * the group details screen. The host activity must implement FragmentSwitcher.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import helper.ChatUtils;
import helper.Utils;

import interfaces.FragmentSwitcher;

import cyviro.activities.NewGroupChatActivity;
import cyviro.framework.BaseFragment;

import pubnub.PubnubUtil;

public class NewGroupChatFragment extends BaseFragment {

	private EditText mEdtGroupName;
	private ParseObject mParseGroupObj;
	private TextView mTxtCreateGroup;
	private FragmentSwitcher mFragmentSwitcher;
	PubnubUtil pubnubUtil = PubnubUtil.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(false);
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentSwitcher.
		mFragmentSwitcher = (FragmentSwitcher) getActivity();

		View view = inflater
				.inflate(R.layout.fragment_new_group_chat, container, false);

		mEdtGroupName = (EditText) view.findViewById(R.id.new_group_edtGroupname);
		mTxtCreateGroup = (TextView) view.findViewById(R.id.new_group_txtCreateGroup);
		
		mTxtCreateGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Names made only of whitespace are rejected, because the length is checked after
				// trimming.
				if(mEdtGroupName.getText().toString().trim().length()>0){
	                showDialog();
	                createGroupChat();
				}
				else{
					Toast.makeText(getActivity(), "Group name required", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		return view;
	}

	private void createGroupChat() {

		mParseGroupObj = new ParseObject("GroupChat");
		mParseGroupObj.put("admin", ParseUser.getCurrentUser());
		mParseGroupObj.put("isMute", false);
		// Stores the trimmed name, the same value the empty check tested.
		mParseGroupObj.put("name", mEdtGroupName.getText().toString().trim());

		mParseGroupObj.saveInBackground(new SaveCallback()
		{

			@Override
			public void done(ParseException e)
			{
				dismissDialog();
	            if(e==null)
	            {
	            	// The member row references mParseGroupObj, so it is saved only after the
	            	// group has been saved and has an objectId.
	            	addAdminToGroup();
	            }
	            else
	            {
	            	ChatUtils.showAlertMessage(getActivity(), "Server access error", "Please check your network connection");
	            }
			}
		});

	}
	
	private void addAdminToGroup() {
		
		ParseObject parseGroup = new ParseObject("GroupMember");
		parseGroup.put("member", ParseUser.getCurrentUser());
		parseGroup.put("group", mParseGroupObj);
		parseGroup.put("isAdmin", true);
		parseGroup.put("isMute", false);

		parseGroup.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				try{
					// Any failure while hiding the keyboard is ignored, so the result handling
					// below still runs.
					Utils.hideKeyboard(getActivity());
				}
				catch(Exception ex){}
				
				if(e == null){
					// The objectId was assigned by the earlier successful save, so the channel and
					// the intent extra use the server id.
					pubnubUtil.subscribeToGroupChatChannel(mParseGroupObj.getObjectId());
					ChatUtils.addGroupChatToConversation(getActivity(), mParseGroupObj);
					getActivity().getIntent().putExtra("groupId", mParseGroupObj.getObjectId());
					mFragmentSwitcher.onSwitchFragment(NewGroupChatActivity.sGROUP_DETAILS);
				}
				else{
					ChatUtils.showAlertMessage(getActivity(), "Server access error", "Please check your network connection");
				}
				dismissDialog();
			}
		});
		
	}
}
