/*
 * Lists the active conversations marked for display from the local database, sorted with the
 * newest first. Tapping a row opens its channel in GroupChatActivity; the buttons pick a contact
 * for a new chat or open group creation. The list is rebuilt in onResume, when the refresh
 * broadcasts arrive and when onNotifyChild is called, so it follows changes made elsewhere. The
 * static sActivityConversation handle is set while the screen exists and cleared in onDestroy.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyviro.R;

import dal.CyviRoDBHelper;

import entities.ContactLocal;
import entities.Conversation;

import helper.ChatUtils;
import helper.Constants;
import helper.ConversationComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyviro.framework.BaseActivity;

/**
 * The chats stored in the local conversation table, latest message first; a tap opens the chat.
 */
public class ConversationActivity extends BaseActivity {
	ListView listView;
	/**
	 * The list position maps straight to this list's index, because loadConversations builds the
	 * rows in this same sorted order.
	 */
	List<Conversation> conversations = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversations);
		sActivityConversation = this;
		listView = (ListView) findViewById(R.id.listViewConversations);
		listView.setEmptyView(findViewById(R.id.txtNoConversations));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(conversations.get(position).getChannel());
			}
		});
		((Button) findViewById(R.id.btnNewChat)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact();
			}
		});
		((Button) findViewById(R.id.btnNewGroup)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConversationActivity.this, NewGroupChatActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter refresh = new IntentFilter(Constants.sREFRESH_CONVERSATION);
		refresh.addAction(Constants.sREFRESH);
		// Registered in onResume and unregistered in onPause, so refreshes reach the list only
		// while the screen is in the foreground; the two calls must stay paired.
		registerReceiver(refreshReceiver, refresh);
		loadConversations();
	}

	@Override
	protected void onNotifyChild() {
		loadConversations();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(refreshReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sActivityConversation = null;
		super.onDestroy();
	}

	private void openChat(String channel) {
		// The channel is stored statically before the chat starts.
		Constants.sCURRENCT_OPENED_CHANNEL = channel;
		Intent intent = new Intent(ConversationActivity.this, GroupChatActivity.class);
		intent.putExtra("canChat", true);
		intent.putExtra("isFromPeople", false);
		startActivity(intent);
	}

	/** The registered contacts the sync stored; the picked one's chat opens on the channel createConversation makes. */
	private void pickContact() {
		// Only contacts flagged mConnected are offered. names is filled in list order, so the
		// dialog's which index picks the matching contact.
		final List<ContactLocal> contacts = new CyviRoDBHelper(this).getContactLocalIntDataDao().queryForEq("mConnected", true);
		String[] names = new String[contacts.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = contacts.get(i).getFirstName();
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContactLocal contact = contacts.get(which);
				// createConversation gives back the channel the new chat is opened on.
				openChat(ChatUtils.createConversation(ConversationActivity.this, contact.getUserId(), contact.getContactNumber()));
			}
		}).show();
	}

	private void loadConversations() {
		try {
			// If the query throws, conversations keeps its previous contents, and the list is
			// rebuilt from those.
			conversations = new CyviRoDBHelper(this).getConversationIntDataDao().queryBuilder()
					.where().eq("mShowInConversation", true).and().eq("isActive", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reversing the comparator turns its ascending order into a descending one.
		Collections.sort(conversations, Collections.reverseOrder(new ConversationComparator()));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Conversation conversation : conversations) {
			Map<String, String> row = new HashMap<>();
			row.put("name", conversation.getName());
			row.put("last", conversation.getLastMessage());
			rows.add(row);
		}
		// A new adapter is set on every load; name goes to the first text line and the last
		// message to the second.
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "last"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
