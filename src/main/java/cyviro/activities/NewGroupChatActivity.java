/*
 * Hosts three fragments in content_frame, for creating a group, showing group details and picking
 * contacts, and switches between them by name through onSwitchFragment. mHashFrag maps each name
 * string to its fragment, and the same string becomes the action bar title and the static
 * mFragName. The intent extras choose the first fragment. Back from contacts returns to details;
 * otherwise the activity finishes with RESULT_OK. While the activity is resumed, a receiver passes
 * notification messages to showMessageToast, which routes them by the channel's first word.
 */
package cyviro.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.cyviro.R;
import com.parse.ParseObject;

import fragments.ContactFragment;
import fragments.GroupChatDetailsFragment;
import fragments.NewGroupChatFragment;

import helper.ChatUtils;
import helper.Constants;

import interfaces.FragmentSwitcher;

import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class NewGroupChatActivity extends BaseActivity implements FragmentSwitcher {

	private Fragment mFragmentContacts;
	private Fragment mFragmentCreateGroup;
	private Fragment mFragmentDetailGroup;
	/**
	 * Fragment currently meant to be shown; set by initEveryThing, restoreShownFragment and
	 * onSwitchFragment.
	 */
	private Fragment mContent;
	private HashMap<String, Fragment> mHashFrag;
	/**
	 * Static, so the value outlives this instance; exitNavigation relies on it to tell whether
	 * contacts is showing.
	 */
	public static String mFragName = "";
	/**
	 * These three strings serve as both mHashFrag keys and action bar titles.
	 */
	public static String sNEW_GROUP = "New Group Chat";
	public static String sGROUP_DETAILS = "Group Details";
	public static String sCONTACTS = "Contacts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group_chat);
		initEveryThing(savedInstanceState);
	}

	public ParseObject getGroupObjectFromDetailsFrag() {
		// The cast holds because every value this class assigns to mFragmentDetailGroup is a
		// GroupChatDetailsFragment.
		return ((GroupChatDetailsFragment) mFragmentDetailGroup).getGroupObject();
	}

	// onStart Override
	@Override
	protected void onStart() {
		// Static reference set here and cleared in onDestroy, so other code can reach this
		// activity only while it exists.
		sActivityNewGroupChat = this;
		super.onStart();
	}

	// onDestroy Override
	@Override
	protected void onDestroy() {
		sActivityNewGroupChat = null;
		super.onDestroy();
	}

	// onResume Override
	@Override
	protected void onResume() {
		// Paired with unregisterReceiver in onPause, so notification toasts reach this screen only
		// while it is in the foreground.
		registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
		super.onResume();
	}

	// Show message as Toast which comes from notification
	@Override
	protected void showMessageToast(String msg, String channel, boolean fromPeople) {
		try {
			// Splits on whitespace and routes by the first word. For example, "Medical 42" gives
			// "Medical" and a notification message, while "abc" gives a chat message.
			final String[] splited = channel.split("\\s+");
			// Eight words, matched case-insensitively (CyviRo, Virtual, SHOUTOUT, Responder,
			// Medical, Emergency, Ask, Request), go to the notification style; any other first
			// word goes to chat.
			if (splited[0].equalsIgnoreCase("CyviRo")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Virtual")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Responder")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Medical")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Emergency")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Ask")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			}else if (splited[0].equalsIgnoreCase("Request")) {
				ChatUtils.showNotificationMessage(NewGroupChatActivity.this, msg);
			}else {
				ChatUtils.showChatMessage(NewGroupChatActivity.this, msg, channel, fromPeople);
			}
		} catch (NullPointerException nex) {
			// A null channel or any other exception falls back to showing the message as chat.
			ChatUtils.showChatMessage(NewGroupChatActivity.this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (ArrayIndexOutOfBoundsException nex) {
			ChatUtils.showChatMessage(NewGroupChatActivity.this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (Exception ex) {
			ChatUtils.showChatMessage(NewGroupChatActivity.this, msg, channel, fromPeople);
			System.out.print(ex.getMessage());
		}
	}

	// onPause Override
	@Override
	protected void onPause() {
		unregisterReceiver(showToastReceiver);
		super.onPause();
	}

	public ArrayList<String> getMembersFromDetailsFrag() {
		return ((GroupChatDetailsFragment) mFragmentDetailGroup).getMembers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			exitNavigation();
		}

		// Returning false for every item, home included, lets the selection continue to other
		// handlers.
		return false;
	}

	/**
	 * New fragment instances are built on every call, then the one restored in content_frame takes
	 * its field, its map entry, mContent and mFragName.
	 */
	private void initEveryThing(Bundle savedInstanceState) {
		// A fragment from the saved state only becomes the default mContent; restoreShownFragment
		// later relinks whatever content_frame actually holds.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		mFragmentCreateGroup = new NewGroupChatFragment();
		mFragmentDetailGroup = new GroupChatDetailsFragment();
		mFragmentContacts = new ContactFragment();
		mHashFrag = new HashMap<String, Fragment>();
		mHashFrag.put(sNEW_GROUP, mFragmentCreateGroup);
		mHashFrag.put(sGROUP_DETAILS, mFragmentDetailGroup);
		mHashFrag.put(sCONTACTS, mFragmentContacts);

		boolean isDetails = true;
		// isDetails stays true unless getExtras() returns null and containsKey throws. So any
		// extras bundle, with or without groupId, opens details, and only an intent with no extras
		// opens the new group screen.
		Bundle extras = getIntent().getExtras();
		try {
			if (extras.containsKey("groupId")) {
				mFragName = sGROUP_DETAILS;
				if (mContent == null)
					mContent = mFragmentDetailGroup;
			}
		} catch (Exception e) {
			isDetails = false;
		}

		if (isDetails) {
			mFragName = sGROUP_DETAILS;
			if (mContent == null)
				mContent = mFragmentDetailGroup;
		} else {
			mFragName = sNEW_GROUP;
			if (mContent == null)
				mContent = mFragmentCreateGroup;
		}

		// On a fresh start a transaction places the fragment. After recreation the fragment
		// manager has already restored content_frame, so only the fields are relinked.
		if (savedInstanceState == null)
			onSwitchFragment(mFragName);
		else
			restoreShownFragment();
	}

	private void restoreShownFragment() {
		// If content_frame holds none of the three types, the method returns early and keeps the
		// state and title left by initEveryThing.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (shown instanceof NewGroupChatFragment) {
			mFragmentCreateGroup = shown;
			mFragName = sNEW_GROUP;
		} else if (shown instanceof GroupChatDetailsFragment) {
			mFragmentDetailGroup = shown;
			mFragName = sGROUP_DETAILS;
		} else if (shown instanceof ContactFragment) {
			mFragmentContacts = shown;
			mFragName = sCONTACTS;
		} else {
			return;
		}
		mContent = shown;
		// Replacing the map entry makes later switches to this name reuse the restored fragment
		// instead of the unattached one built in initEveryThing.
		mHashFrag.put(mFragName, shown);
		getActionBar().setTitle(mFragName);
	}

	@Override
	public void onSwitchFragment(String fragName) {
		mFragName = fragName;
		// Title and name change even when the map has no entry, so an unknown name retitles the
		// bar but keeps the current fragment.
		getActionBar().setTitle(mFragName);
		Fragment fragment = mHashFrag.get(fragName);

		if (fragment != null) {
			mContent = fragment;
			try {
				// A finishing activity gets no transaction; any exception thrown while committing
				// finishes the activity.
				if (!isFinishing()) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fragment);
					ft.commit();
				}
			} catch (IllegalArgumentException e) {
				finish();
			} catch (NullPointerException e) {
				finish();
			} catch (Exception e) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		exitNavigation();
	}

	private void exitNavigation() {
		// Contacts sits under group details, so back from it returns to details; from any other
		// screen the activity finishes with RESULT_OK and an empty intent.
		if (mFragName.equals(sCONTACTS)) {
			onSwitchFragment(sGROUP_DETAILS);
		} else {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			super.onBackPressed();
		}
	}
}
