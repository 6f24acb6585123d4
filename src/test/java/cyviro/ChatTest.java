/*
 * Drives the chat screens end to end under Robolectric, against the backend reached through rest
 * and PubNub. Each test signs users up and seeds local or Channel rows. It brings a PubnubUtil
 * online, then clicks through ConversationActivity, GroupChatActivity and NewGroupChatActivity.
 * Afterwards it checks both the local tables and the backend rows. A second phone is a
 * ContextWrapper whose database files carry a name prefix, so two PubnubUtil instances store into
 * separate tables inside one process. Both phones share one ParseUser session, so every send and
 * publish runs inside a lock on the receiving PubnubUtil and switches the session token before
 * that lock is released.
 */
package cyviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyviro.R;
import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyviro.activities.ConversationActivity;
import cyviro.activities.GroupChatActivity;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.NewGroupChatActivity;
import dal.CyviRoDBHelper;
import entities.Channel;
import entities.ContactLocal;
import entities.Conversation;
import entities.Message;
import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;
import helper.Utils;
import pubnub.PubnubUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat: conversations, one-to-one text, groups and photos over PubnubUtil and the local tables. */
public class ChatTest extends AppTest {

    /**
     * The one-to-one chat: Ann's PubnubUtil publishes, Bob's subscription stores the text in his
     * Message and Conversation rows; Bob opens it from his conversations list, reads it and answers on the
     * chat screen, and the answer lands in Ann's rows.
     */
    @Test
    public void textFromOneUserIsStoredShownAndAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParseUser ann = signUp("Ann");
        String annToken = ann.getSessionToken();
        ParseUser bob = signUp("Bob");
        String bobToken = bob.getSessionToken();
        // Both users derive the same channel name from their two object ids. The Channel rows that
        // online creates on each phone use it, so a publish on one phone reaches the other phone's
        // subscription.
        String channel = Utils.getUniqueChannel(ann.getObjectId(), bob.getObjectId());
        Context annPhone = phone("ann");
        // Bob's phone is the application itself and uses the shared PubnubUtil singleton. Ann's
        // phone gets a fresh PubnubUtil bound to the prefixed context. Each phone stores a Channel
        // row that names the other user as its contact.
        PubnubUtil bobs = online(app, PubnubUtil.getInstance(), channel, ann);
        PubnubUtil anns = online(annPhone, new PubnubUtil(), channel, bob);
        LocationPubnubIniti.getInstance().setsPUBNUB(bobs.initialize(app)); // the handle ChatUtils leaves groups with

        // One process, two phones: a phone stores under its PubnubUtil's lock, so whose turn it is stays clear.
        synchronized (bobs) {
            // Ann's session is current while her PubnubUtil publishes. Bob's session is restored
            // before the lock on his PubnubUtil is released, so his subscription stores the text
            // as a message received by him.
            ParseUser.become(annToken);
            anns.publish(channel, "Hello Bob", null);
            ParseUser.become(bobToken);
        }
        // PubNub's thread stores the row, then its conversation, under the PubnubUtil's lock: look once that is free
        waitFor(() -> { synchronized (bobs) { return message(app, "Hello Bob") != null; } });
        // message returns the last matching row, and it returns null until the subscription has
        // stored the text.
        Message got = message(app, "Hello Bob");
        assertFalse(got.IsMyMessage);
        assertTrue(got.Unreaded && got.IsReceived);
        assertEquals(ann.getObjectId(), got.SenderId);
        assertEquals("Ann ", got.SenderName);
        // The conversation is looked up by channel. Its id, last text and last date must each
        // match the stored message row.
        Conversation conv = db(app).getConversationIntDataDao().queryForEq("mChannel", channel).get(0);
        assertEquals(conv.getConversationId(), got.getConversation().getConversationId());
        assertEquals("Hello Bob", conv.getLastMessage());
        assertEquals(got.MessageUTCDate, conv.getLastMessageDate());
        // PubNub's thread sends the toast broadcast just after it stores the row, while this thread reads the list
        waitFor(() -> Arrays.stream(shadowOf(app).getBroadcastIntents().toArray(new Intent[0])).anyMatch(i -> i != null
                && Constants.sNOTIFICATION_TOAST.equals(i.getAction()) && "Ann : Hello Bob".equals(i.getStringExtra("msg"))));

        // Bob's conversation list reads the same local tables. The adapter item for row 0 is a map
        // whose "last" key holds the latest text.
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listViewConversations);
        assertEquals("Hello Bob", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("last"));
        shadowOf(rows).performItemClick(0);
        // nextStarted yields the intent the list started on the click. Building GroupChatActivity
        // from that intent opens the same conversation.
        ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class, nextStarted(list)).setup();
        GroupChatActivity chat = screen.get();
        assertEquals("Ann ", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());
        ListView shown = (ListView) chat.findViewById(R.id.chat_listView);
        assertEquals("Hello Bob", text(shown, 0));

        ((EditText) chat.findViewById(R.id.chat_edtChat)).setText("Hi Ann");
        // Here the lock is on Ann's PubnubUtil, the receiving side. Bob's own copy must be marked
        // received, and Ann's session made current, before her phone is allowed to store the
        // message.
        synchronized (anns) {
            chat.findViewById(R.id.chat_btnSend).performClick();
            waitFor(() -> message(app, "Hi Ann") != null && message(app, "Hi Ann").IsReceived);
            ParseUser.become(annToken);
        }
        // On Bob's phone the sent row is his own. On Ann's phone the same text arrives as a
        // message that is not hers.
        assertTrue(message(app, "Hi Ann").IsMyMessage);
        waitFor(() -> message(annPhone, "Hi Ann") != null);
        assertFalse(message(annPhone, "Hi Ann").IsMyMessage);
        // The reply shows as row 1 of the open chat's list, below the received greeting.
        assertEquals("Hi Ann", text(shown, 1));

        // leaving and coming back keeps one refresh receiver for the chat
        long refresh = refreshReceivers(app);
        screen.pause().resume();
        assertEquals(refresh, refreshReceivers(app));
    }

    /**
     * Counts the application's registered receivers whose filter has the refresh action. Each
     * registration is a separate entry, so a receiver registered twice counts twice.
     */
    private static long refreshReceivers(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(Constants.sREFRESH)).count();
    }

    /**
     * Bob, already signed in, starts the app; home's contacts sync subscribes his stored channels. From
     * his conversations list he starts a chat with Ann, a registered contact, and they write both ways.
     */
    @Test
    public void signedInUserStartsAChatWithAContactAndGetsTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh number starts with "0091". The backend stores it as Ann's contactNumber, while
        // the phone book below holds it in "+" form.
        String annNo = ContactsSyncTest.number();
        ParseUser ann = signUp("Ann", "contactNumber", annNo);
        String annToken = ann.getSessionToken();
        ParseUser bob = signUp("Bob");
        String bobToken = bob.getSessionToken();
        String channel = Utils.getUniqueChannel(ann.getObjectId(), bob.getObjectId());
        Context annPhone = phone("ann");
        PubnubUtil anns = online(annPhone, new PubnubUtil(), channel, bob);
        LocationPubnubIniti.getInstance().setsPUBNUB(PubnubUtil.getInstance().initialize(app)); // Bob's, as above
        // The phone-book entry drops the leading "00" and adds "+", so "0091" plus the digits
        // becomes "+91" plus the same digits. The sync has to match this entry back to Ann's
        // stored number.
        ContactsSyncTest.phoneBook("Ann A", "+" + annNo.substring(2));
        // Opening home at a fixed location starts the contacts sync. The wait makes sure Ann is
        // marked as a connected contact before the new-chat dialog is opened.
        home(12.97, 77.59, new Intent(app, MainLandingActivity.class));
        waitFor(() -> ContactsSyncTest.local(annNo) != null && ContactsSyncTest.local(annNo).isConnected());

        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        list.findViewById(R.id.btnNewChat).performClick();
        // Item 0 of the new-chat dialog is Ann, the only connected contact. The chat then opens
        // titled with her phone-book name, not her sign-up name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        GroupChatActivity chat = open(nextStarted(list));
        assertEquals("Ann A", text(chat, R.id.txtTitle));
        ((EditText) chat.findViewById(R.id.chat_edtChat)).setText("Hi Ann");
        synchronized (anns) {
            chat.findViewById(R.id.chat_btnSend).performClick();
            waitFor(() -> message(app, "Hi Ann") != null && message(app, "Hi Ann").IsReceived);
            ParseUser.become(annToken);
        }
        waitFor(() -> message(annPhone, "Hi Ann") != null);
        // This time Bob's singleton PubnubUtil is the receiver. Its lock is held while Ann
        // publishes and while Bob's session is restored.
        synchronized (PubnubUtil.getInstance()) {
            anns.publish(channel, "Hello Bob", null);
            ParseUser.become(bobToken);
        }
        // Ann's answer appears as row 1 of the chat that is already open, below Bob's message.
        assertEquals("Hello Bob", text((ListView) chat.findViewById(R.id.chat_listView), 1));
    }

    /**
     * A group made from the conversations list: GroupChat and admin GroupMember rows, the channel's local rows
     * and subscription; then muted, renamed, Ann added from the connected contacts and deleted; reopened from
     * the group's chat and left by its admin, which deletes the group.
     */
    @Test
    public void groupIsCreatedRenamedMutedChangedAndLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParseUser ann = signUp("Ann");
        ParseUser bob = signUp("Bob");
        // Ann is seeded as a connected local contact, so the add-member list shows exactly one
        // row.
        ContactLocal contact = new ContactLocal();
        contact.setUserId(ann.getObjectId());
        contact.setFirstName("Ann");
        contact.setFormatedNumber(Utils.getFormatedNumber(ann.getString("contactNumber")));
        contact.setConnected(true);
        db(app).getContactLocalIntDataDao().create(contact);
        PubnubUtil.getInstance().setCurrentContext(app);

        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        list.findViewById(R.id.btnNewGroup).performClick();
        NewGroupChatActivity screen = open(nextStarted(list));
        // With the name empty, the click only shows a toast. The second click, made after a name
        // is entered, creates the group, and the screen turns into its details with one
        // participant, the admin.
        screen.findViewById(R.id.new_group_txtCreateGroup).performClick();
        assertEquals("Group name required", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.new_group_edtGroupname)).setText("Hikers");
        screen.findViewById(R.id.new_group_txtCreateGroup).performClick();
        waitFor(() -> "Participants: 1 of 100".equals(text(screen, R.id.group_details_txtParticipents)));
        // The new group's id comes back as the screen intent's groupId extra. The same id serves
        // locally as the group's channel name.
        String id = screen.getIntent().getStringExtra("groupId");
        JSONObject group = rest("GET", "classes/GroupChat/" + id, null);
        assertEquals("Hikers", group.getString("name"));
        assertEquals(bob.getObjectId(), group.getJSONObject("admin").getString("objectId"));
        assertTrue(member(id, bob).getBoolean("isAdmin"));
        assertTrue(db(app).getChannelIntDataDao().queryForEq("ChannelName", id).get(0).isGroup());
        // The client of the shared PubnubUtil must now be subscribed to the group id.
        assertTrue(Arrays.asList(PubnubUtil.getInstance().initialize(app).getSubscribedChannelsArray()).contains(id));

        ToggleButton mute = (ToggleButton) screen.findViewById(R.id.group_details_toggleApproved);
        // Both the toggle and the admin's GroupMember row start unmuted. One click must set isMute
        // on the backend row.
        assertFalse(mute.isChecked() || member(id, bob).getBoolean("isMute"));
        mute.performClick();
        waitFor(() -> member(id, bob).getBoolean("isMute"));

        // Clicking the name field opens a dialog whose view is the EditText. Confirming it renames
        // both the local conversation and the backend GroupChat.
        screen.findViewById(R.id.group_details_edtGroupName).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Walkers");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Walkers".equals(conversations(app, id).get(0).getName()));
        assertEquals("Walkers", rest("GET", "classes/GroupChat/" + id, null).getString("name"));

        screen.findViewById(R.id.group_details_txtAddMember).performClick();
        // The contacts fragment loads asynchronously, so the test waits for both the list view and
        // its adapter.
        waitFor(() -> screen.findViewById(R.id.frag_contacts_listview) != null
                && ((ListView) screen.findViewById(R.id.frag_contacts_listview)).getAdapter() != null);
        ListView contacts = (ListView) screen.findViewById(R.id.frag_contacts_listview);
        assertEquals(1, contacts.getAdapter().getCount());
        shadowOf(contacts).performItemClick(0);
        // A picked contact shows a check mark and gets a GroupMember row. Picking the same contact
        // again only shows the already-added dialog.
        waitFor(() -> contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contact_ViewCheck).getVisibility() == View.VISIBLE);
        assertTrue(member(id, ann) != null);
        shadowOf(contacts).performItemClick(0);
        assertEquals("This contact is already added.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Back closes the contacts fragment, and the details reload showing two participants.
        screen.onBackPressed();
        waitFor(() -> "Participants: 2 of 100".equals(text(screen, R.id.group_details_txtParticipents)));
        ListView members = (ListView) screen.findViewById(R.id.group_details_lvMembers);
        // Both member rows are built, and each row's delete link is clicked only when it is
        // visible. The latest confirmation dialog is then accepted, and Ann's backend row must
        // disappear.
        for (int i = 0; i < 2; i++) {
            View row = members.getAdapter().getView(i, null, members);
            if (row.findViewById(R.id.group_details_txtDelete).getVisibility() == View.VISIBLE)
                row.findViewById(R.id.group_details_txtDelete).performClick();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> member(id, ann) == null);

        // The details open again from the group's chat; the admin leaving deletes the group.
        row("GroupMember", "group", ptr("GroupChat", id), "member", ptr("_User", ann.getObjectId()), "isAdmin", false);
        screen.onBackPressed();
        ConversationActivity chats = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        // In a freshly built list, the group's conversation is row 0.
        shadowOf((ListView) chats.findViewById(R.id.listViewConversations)).performItemClick(0);
        GroupChatActivity chat = open(nextStarted(chats));
        // A click on the chat's title opens the group details again.
        chat.findViewById(R.id.txtTitle).performClick();
        NewGroupChatActivity details = open(nextStarted(chat));
        waitFor(() -> "Participants: 2 of 100".equals(text(details, R.id.group_details_txtParticipents)));
        // Leave Group is item 0 of the details' options menu. Calling onMenuItemSelected with the
        // options-panel feature acts as a tap on that item.
        MenuItem leave = shadowOf(details).getOptionsMenu().getItem(0);
        assertEquals("Leave Group", leave.getTitle().toString());
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, leave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // A GET on the deleted object returns Parse's error body with code 101, object not found.
        // The group's members, local conversation, Channel row and subscription must all be gone
        // as well.
        assertEquals(101, rest("GET", "classes/GroupChat/" + id, null).getInt("code"));
        assertEquals(0, find("GroupMember", new JSONObject().put("group", ptr("GroupChat", id))).length());
        assertTrue(conversations(app, id).isEmpty());
        assertTrue(db(app).getChannelIntDataDao().queryForEq("ChannelName", id).isEmpty());
        assertFalse(Arrays.asList(PubnubUtil.getInstance().initialize(app).getSubscribedChannelsArray()).contains(id));
    }

    /**
     * A member added to a group by its admin (the backend's GroupInvitation push) has its chat, subscribed
     * at the next start; removed (GroupKickOut) while the app is closed, the push that starts it takes the group
     * out of Chats, and the next start no longer subscribes its channel.
     */
    @Test
    public void memberRemovedFromAGroupLosesItsChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParseUser bob = signUp("Bob");
        // The group exists only on the backend. Bob learns of it only through the cloud function
        // and the push that follows.
        String id = row("GroupChat", "name", "Hikers");
        Map<String, Object> p = new HashMap<>();
        p.put("groupId", id);
        p.put("userId", bob.getObjectId());
        p.put("groupName", "Hikers");
        PubnubUtil.getInstance().setCurrentContext(app);
        ChatUtils.sPUBNUB = null;
        // The same map of group id, user id and group name is the parameter set for both
        // addUserToGroupChat and the later deleteGroupMember.
        ParseCloud.callFunction("addUserToGroupChat", p);
        // The push reaches the app as an ordered GCM broadcast whose data extra is the payload
        // addressed to Bob. The expected outcome is an active conversation for the group.
        app.sendOrderedBroadcast(NotificationsTest.gcm().putExtra("data", NotificationsTest.pushTo(bob.getObjectId()).toString()), null);
        waitFor(() -> !conversations(app, id).isEmpty() && conversations(app, id).get(0).isActive());
        // initializeAll subscribes every stored channel, so the group's id must appear among the
        // subscribed channels.
        PubnubUtil.getInstance().initializeAll(); // the stored channels, as the next start subscribes them
        waitFor(() -> Arrays.asList(PubnubUtil.getInstance().initialize(app).getSubscribedChannelsArray()).contains(id));

        // the app closes: the removal push starts a process that holds no PubNub client yet
        Field client = PubnubUtil.class.getDeclaredField("pubnub");
        // Reflection opens the singleton's private pubnub field. The client is shut down and the
        // field nulled, and the location handle is cleared too, so no client remains when the push
        // arrives.
        client.setAccessible(true);
        ((Pubnub) client.get(PubnubUtil.getInstance())).shutdown();
        client.set(PubnubUtil.getInstance(), null);
        LocationPubnubIniti.getInstance().setsPUBNUB(null);
        ParseCloud.callFunction("deleteGroupMember", p);
        app.sendOrderedBroadcast(NotificationsTest.gcm().putExtra("data", NotificationsTest.pushTo(bob.getObjectId()).toString()), null);
        // The removed member keeps the conversation row but marked inactive. The group's Channel
        // row is deleted, so the next initializeAll no longer subscribes the id.
        waitFor(() -> !conversations(app, id).get(0).isActive());
        assertTrue(db(app).getChannelIntDataDao().queryForEq("ChannelName", id).isEmpty());
        PubnubUtil.getInstance().initializeAll(); // the next start
        assertFalse(Arrays.asList(PubnubUtil.getInstance().initialize(app).getSubscribedChannelsArray()).contains(id));
    }

    /** A photo chosen from the library in a stored chat is uploaded to the backend and published with its address; one the upload refuses is reported instead. */
    @Test
    public void photoFromTheLibraryIsUploadedAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signUp("Bob");
        // A stored, active conversation with a unique channel is enough for the list to show one
        // row and open a chat. No second user takes part in this test.
        Conversation conv = new Conversation();
        conv.setChannel("photos" + System.nanoTime());
        conv.setName("Ann");
        conv.setActive(true);
        db(app).getConversationIntDataDao().create(conv);
        PubnubUtil.getInstance().setCurrentContext(app);
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.listViewConversations)).performItemClick(0);
        GroupChatActivity chat = open(nextStarted(list));

        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 80×60 bitmap is compressed to JPEG in the app's files directory to serve as the
            // picked photo.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.chat_btnOpenMenu).performClick();
        // Item 2 of the chat menu dialog starts an ACTION_PICK. Its result is fed back carrying
        // the file's Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pick = nextStarted(chat);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // message with null text returns the last stored row, which here is the image message once
        // it has been sent.
        waitFor(() -> message(app, null) != null && message(app, null).IsReceived);
        Message sent = message(app, null);
        assertEquals("image", sent.Type);
        assertTrue(sent.IsMyMessage);
        // The URL must point under the backend's files path, and fetching it must return 200,
        // which shows the upload happened.
        assertTrue(sent.URL, sent.URL.startsWith(SERVER + "files/"));
        assertEquals(200, ((HttpURLConnection) new URL(sent.URL).openConnection()).getResponseCode());

        File refused = new File(app.getFilesDir(), "photo(2).jpg"); // a name the backend's file store refuses
        Files.copy(photo.toPath(), refused.toPath());
        chat.findViewById(R.id.chat_btnOpenMenu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The copy goes through the same menu and pick. This time the toast shown on failure is
        // awaited instead of a message row.
        shadowOf(chat).receiveResult(nextStarted(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(refused)));
        waitFor(() -> "Please check your internet connection and try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    private static CyviRoDBHelper db(Context ctx) {
        // A new helper is created on each call, over whatever database path the given context
        // resolves.
        return new CyviRoDBHelper(ctx);
    }

    /** Another user's phone in this process: the same app with its own local database. */
    private static Context phone(final String name) {
        // getApplicationContext returns the wrapper itself, so code that takes the application
        // context from it stays on this phone. Database names get the prefix, so "ann" is placed
        // in front of each of the app's database names.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public File getDatabasePath(String db) {
                return super.getDatabasePath(name + db);
            }
        };
    }

    /** The phone as its contacts sync leaves it: a Channel row for the contact, every channel subscribed. */
    private static PubnubUtil online(Context ctx, PubnubUtil util, String channel, ParseUser contact) throws Exception {
        Channel row = new Channel();
        row.setId(contact.getObjectId());
        row.setChannelName(channel);
        row.setFirstName(contact.getString("firstName"));
        row.setLastName(contact.getString("lastName"));
        row.setContactNumber(contact.getString("contactNumber"));
        db(ctx).getChannelIntDataDao().create(row);
        Pubnub client = util.initialize(ctx);
        // initializeAll subscribes every stored channel, including the Channel row just created.
        util.initializeAll();
        final boolean[] connected = {false};
        // A uniquely named probe channel is subscribed only to learn when the client has
        // connected. The connect callback runs on PubNub's thread, which is why the flag lives in
        // an array that is waited on.
        client.subscribe("probe" + System.nanoTime(), new Callback() {
            @Override
            public void connectCallback(String c, Object message) {
                connected[0] = true;
            }
        });
        waitFor(() -> connected[0]);
        return util;
    }

    /** The stored message with this text (null: the last one), or null. */
    private static Message message(Context ctx, String text) throws Exception {
        // Rows come back in query order and the last one is returned, so among duplicates the last
        // in that order wins.
        List<Message> rows = text == null ? db(ctx).getMessageIntDataDao().queryForAll()
                : db(ctx).getMessageIntDataDao().queryForEq("Text", text);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** Waits until the chat list shows this row, then its text as bound. */
    private static String text(ListView list, int row) throws Exception {
        // Waits until the adapter exists and holds more than row items. The row view is then built
        // fresh from the adapter, and its message text is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(R.id.chat_txtMsg)).getText().toString();
    }
    /**
     * Returns null when the screen has no view with that id, so waitFor keeps retrying while a
     * layout is still being replaced.
     */
    private static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static List<Conversation> conversations(Context ctx, String channel) {
        return db(ctx).getConversationIntDataDao().queryForEq("mChannel", channel);
    }

    /** The user's GroupMember row of the group, or null. */
    private static JSONObject member(String group, ParseUser user) throws Exception {
        JSONObject where = new JSONObject().put("group", ptr("GroupChat", group)).put("member", ptr("_User", user.getObjectId()));
        // optJSONObject(0) yields null when find returns an empty array.
        return find("GroupMember", where).optJSONObject(0);
    }
}
