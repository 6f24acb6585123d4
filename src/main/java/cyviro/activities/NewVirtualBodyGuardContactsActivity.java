/*
 * Runs the same three-fragment host as the group chat screen on the activity_new_group_chat
 * layout, switching new group, group details and contacts in content_frame by name. mHashFrag
 * links each name to its fragment, and the name also becomes the action bar title and the static
 * mFragName. Intent extras pick the starting fragment, and back from contacts returns to details.
 * While the activity is resumed, a receiver forwards notification messages to showMessageToast,
 * which routes them by the channel's first word.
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

public class NewVirtualBodyGuardContactsActivity extends BaseActivity implements FragmentSwitcher {

	private Fragment mFragmentContacts;
	private Fragment mFragmentCreateGroup;
	private Fragment mFragmentDetailGroup;
	/**
	 * Fragment meant to be on screen; set by initEveryThing, restoreShownFragment and
	 * onSwitchFragment.
	 */
	private Fragment mContent;
	private HashMap<String, Fragment> mHashFrag;
	/**
	 * Static and shared across instances; exitNavigation reads it to decide between returning to
	 * details and finishing.
	 */
	public static String mFragName = "";
	/**
	 * Each string is both an mHashFrag key and the action bar title for its fragment.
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
		// The cast holds because mFragmentDetailGroup is only ever given GroupChatDetailsFragment
		// instances here.
		return ((GroupChatDetailsFragment) mFragmentDetailGroup).getGroupObject();
	}

	// onStart Override
	@Override
	protected void onStart() {
		// Static reference that is live between onStart and onDestroy, letting other code reach
		// this activity while it exists.
		sActivityNewVirtualBodyGuardContactsActivity = this;
		super.onStart();
	}

	// onDestroy Override
	@Override
	protected void onDestroy() {
		sActivityNewVirtualBodyGuardContactsActivity = null;
		super.onDestroy();
	}

	// onResume Override
	@Override
	protected void onResume() {
		// Registered on resume and removed on pause, so messages arrive only while the screen is
		// in the foreground.
		registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
		super.onResume();
	}

	// Show message as Toast which comes from notification
	@Override
	protected void showMessageToast(String msg, String channel, boolean fromPeople) {
		try {
			// The first whitespace-separated word picks the style; "Emergency 7" shows a
			// notification, while "Request 7" is not in this list and shows as chat.
			final String[] splited = channel.split("\\s+");
			// Seven words, matched case-insensitively (CyviRo, Virtual, SHOUTOUT, Responder,
			// Medical, Emergency, Ask), go to the notification style.
			if (splited[0].equalsIgnoreCase("CyviRo")) {
				ChatUtils.showNotificationMessage(NewVirtualBodyGuardContactsActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Virtual")) {
				ChatUtils.showNotificationMessage(NewVirtualBodyGuardContactsActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
				ChatUtils.showNotificationMessage(NewVirtualBodyGuardContactsActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Responder")) {
				ChatUtils.showNotificationMessage(NewVirtualBodyGuardContactsActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Medical")) {
				ChatUtils.showNotificationMessage(NewVirtualBodyGuardContactsActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Emergency")) {
				ChatUtils.showNotificationMessage(NewVirtualBodyGuardContactsActivity.this, msg);
			} else if (splited[0].equalsIgnoreCase("Ask")) {
				ChatUtils.showNotificationMessage(NewVirtualBodyGuardContactsActivity.this, msg);
			} else {
				ChatUtils.showChatMessage(NewVirtualBodyGuardContactsActivity.this, msg, channel, fromPeople);
			}
		} catch (NullPointerException nex) {
			// A null channel or any other exception falls back to chat display.
			ChatUtils.showChatMessage(NewVirtualBodyGuardContactsActivity.this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (ArrayIndexOutOfBoundsException nex) {
			ChatUtils.showChatMessage(NewVirtualBodyGuardContactsActivity.this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (Exception ex) {
			ChatUtils.showChatMessage(NewVirtualBodyGuardContactsActivity.this, msg, channel, fromPeople);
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

		// Returns false for every item, so the selection still propagates after home is handled.
		return false;
	}

	/**
	 * Fragment instances are rebuilt on every call, then the one restored in content_frame takes
	 * its field, its map entry, mContent and mFragName.
	 */
	private void initEveryThing(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The saved fragment only seeds mContent; restoreShownFragment relinks the fragment
			// that content_frame really holds.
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
		// Only a null extras bundle makes containsKey throw and clears isDetails. Any non-null
		// bundle, with or without groupId, starts on group details.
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

		// A fresh start commits a transaction; after recreation the fragment manager has already
		// restored content_frame, so only fields are relinked.
		if (savedInstanceState == null)
			onSwitchFragment(mFragName);
		else
			restoreShownFragment();
	}

	private void restoreShownFragment() {
		// An unknown or empty content_frame returns early and leaves the initEveryThing state and
		// title untouched.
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
		// Updating the map lets later switches by this name reuse the restored fragment, not the
		// new instance from initEveryThing.
		mHashFrag.put(mFragName, shown);
		getActionBar().setTitle(mFragName);
	}

	@Override
	public void onSwitchFragment(String fragName) {
		mFragName = fragName;
		// Title and name are set before the lookup, so a name missing from the map still changes
		// the title.
		getActionBar().setTitle(mFragName);
		Fragment fragment = mHashFrag.get(fragName);

		if (fragment != null) {
			mContent = fragment;

			// Exceptions from this transaction are not caught here and propagate to the caller.
			if (!isFinishing()) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment);
				ft.commit();
			}

		}
	}

	@Override
	public void onBackPressed() {
		exitNavigation();
	}

	private void exitNavigation() {
		// From contacts, back returns to group details; from the other screens it sets RESULT_OK
		// with an empty intent and finishes.
		if (mFragName.equals(sCONTACTS)) {
			onSwitchFragment(sGROUP_DETAILS);
		} else {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			super.onBackPressed();
		}
	}

}
