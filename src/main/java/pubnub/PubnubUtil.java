/*
 * Publishes the current user's messages and typing or seen notices, and turns history and live
 * messages into rows. Outgoing messages are stored as pending, published, then stored again with
 * the timetoken from the publish reply. Every path meets in the synchronized store, which matches
 * rows on conversation, message id and sender, so a repeated message updates one row.
 * Conversations are created on demand from Channel rows, and messages for a channel without one
 * are not stored. The client and the database helper are built lazily, the helper anew whenever
 * the application context changes.
 */
package pubnub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import cyviro.CyviRoApplication;
import dal.CyviRoDBHelper;
import entities.Channel;
import entities.Conversation;
import entities.Message;
import entities.PubnubMessage;
import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;

/**
 * The app's PubNub layer: one client; every chat channel shares one callback that stores incoming
 * messages as Message rows and tells the screens through the REFRESH and NOTIFICATION_TOAST
 * broadcasts.
 */
public class PubnubUtil {

	private static final String PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
	private static final String SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";

	/**
	 * Created lazily by getInstance; the synchronized getter yields one instance even when the
	 * first calls run concurrently.
	 */
	private static PubnubUtil instance;
	private Pubnub pubnub;
	private Context context;
	private CyviRoDBHelper db;
	private final Gson gson = new Gson();

	public static synchronized PubnubUtil getInstance() {
		if (instance == null)
			instance = new PubnubUtil();
		return instance;
	}

	public void setCurrentContext(Context ctx) {
		// Comparing application contexts means activities of one app keep the same helper; a new
		// application context drops it so db() rebuilds on that one.
		if (ctx.getApplicationContext() != context) {
			context = ctx.getApplicationContext();
			db = null;
		}
	}

	/**
	 * Every client() call passes through here; synchronized so concurrent first calls build one
	 * client, which is also handed to LocationPubnubIniti.
	 */
	public synchronized Pubnub initialize(Context ctx) {
		setCurrentContext(ctx);
		if (pubnub == null) {
			// The settings point the client at a local server; without them it keeps PubNub's
			// own origin "pubsub", domain "pubnub.com" and SSL.
			String origin = System.getProperty("cyviro.pubnubOrigin");
			pubnub = new Pubnub(PUBLISH_KEY, SUBSCRIBE_KEY, origin == null);
			if (origin != null) {
				pubnub.setOrigin(origin);
				pubnub.setCacheBusting(false);
			}
			pubnub.setDomain(System.getProperty("cyviro.pubnubDomain", "pubnub.com"));
			LocationPubnubIniti.getInstance().setsPUBNUB(pubnub);
		}
		return pubnub;
	}

	public void initializeAll() {
		// Loads up to 100 stored messages per known channel, then subscribes to all channels in
		// one call with the shared callback.
		List<Channel> rows = db().getChannelIntDataDao().queryForAll();
		String[] names = new String[rows.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = rows.get(i).getChannelName();
			loadHistory(names[i]);
		}
		subscribe(names);
	}

	public void subscribeChannel(String channel) {
		subscribe(new String[] { channel });
	}

	public void subscribeToGroupChatChannel(String groupId) {
		subscribeChannel(groupId);
	}

	public void loadHistory() {
		loadHistory(Constants.sCURRENCT_OPENED_CHANNEL);
	}

	public void loadHistory(final String channel) {
		// Asks for the newest 100 messages with their timetokens; the reply's first element is the
		// array of {message, timetoken} objects.
		client().history(channel, -1, -1, 100, false, true, new Callback() {
			@Override
			public void successCallback(String ch, Object response) {
				JSONArray items = ((JSONArray) response).optJSONArray(0);
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					// History passes live=false, so replays add or update rows but never raise a
					// toast.
					save(channel, item.opt("message"), item.optString("timetoken"), false);
				}
				refresh(channel);
			}
		});
	}

	public void addConversation(PubnubMessage msg, String channel, String type, String fileName, String uniSendId) {
		// Stored with no timetoken, so the row stays unsent until a later store brings one.
		msg.setSenderid(me());
		Conversation conv = conversation(channel);
		if (conv != null)
			store(channel, msg, null, false, conv, fileName);
	}

	public void publish(String channel, String text, Conversation conversation) {
		// A random id; the pending row and the later confirmed row match on it together with the
		// sender.
		send(channel, outgoing("text", text, null, UUID.randomUUID().toString()), conversation);
	}

	public void publishImage(String channel, String fileUrl, String desc, String uniSendId, String type, Conversation conversation) {
		send(channel, outgoing(type, fileUrl, desc, uniSendId), conversation);
	}

	public void publishVideo(String channel, String fileUrl, String desc, String uniSendId, String type, Conversation conversation) {
		send(channel, outgoing(type, fileUrl, desc, uniSendId), conversation);
	}

	public void publishAudio(String channel, String fileUrl, String desc, String uniSendId, String type, Conversation conversation) {
		send(channel, outgoing(type, fileUrl, desc, uniSendId), conversation);
	}

	public void publishLocation(String channel, double lat, double lon) {
		send(channel, outgoing("Location", null, lat + "," + lon, UUID.randomUUID().toString()), null);
	}

	public void publishStartWriting(String channel) {
		// Typing notices are kept out of history and carry no id; receivers only flag the
		// conversation.
		publish(channel, outgoing("writing", null, null, null), false, new Callback() {});
	}

	public void publishSeen(String pubnubId, String channel) {
		// The id field carries the PubnubID of the message seen; the sender marks its own row with
		// that PubnubID as seen.
		publish(channel, outgoing("seen", null, null, pubnubId), true, new Callback() {});
	}

	private final Callback incoming = new Callback() {
		@Override
		public void successCallbackV2(String channel, Object message, JSONObject envelope) {
			// Live messages pass live=true, which alone can raise the notification toast.
			save(channel, message, envelope.optJSONObject("publish_timetoken").optString("timetoken"), true);
		}
	};

	private void subscribe(String[] channels) {
		try {
			client().subscribe(channels, incoming);
		} catch (PubnubException e) {
			e.printStackTrace();
		}
	}

	/** Stores the message before publishing; the publish reply marks it received with its timetoken. */
	private void send(final String channel, final PubnubMessage m, Conversation conversation) {
		// A conversation from the caller saves a lookup; without one, a channel with no
		// conversation skips both stores but is still published to.
		final Conversation conv = conversation != null ? conversation : conversation(channel);
		if (conv != null)
			store(channel, m, null, false, conv, null);
		publish(channel, m, true, new Callback() {
			@Override
			public void successCallback(String ch, Object response) {
				if (conv != null)
					store(channel, m, ((JSONArray) response).optString(2), false, conv, null);
			}
		});
	}

	private void publish(String channel, PubnubMessage m, boolean storeInHistory, Callback callback) {
		try {
			// Gson serialises the message, leaving out null fields, and the JSON text is parsed
			// again into a JSONObject for the client.
			client().publish(channel, new JSONObject(gson.toJson(m)), storeInHistory, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private PubnubMessage outgoing(String type, String message, String description, String id) {
		ParseUser user = ParseUser.getCurrentUser();
		ParseFile image = user.getParseFile("profileImage");
		PubnubMessage m = new PubnubMessage();
		m.setType(type);
		m.setMessage(message);
		m.setDescription(description);
		m.setId(id);
		m.setSenderid(user.getObjectId());
		m.setSendername(user.getString("firstName") + " " + user.getString("lastName"));
		m.setSenderimage(image == null ? "" : image.getUrl());
		return m;
	}

	private void save(String channel, Object json, String timetoken, boolean live) {
		PubnubMessage m;
		try {
			// Input that is not valid message JSON is dropped without a trace.
			m = gson.fromJson(json.toString(), PubnubMessage.class);
		} catch (RuntimeException e) {
			return;
		}
		Conversation conv = conversation(channel);
		// Messages without a type, or on a channel with no Channel row, are ignored.
		if (m != null && m.getType() != null && conv != null)
			store(channel, m, timetoken, live, conv, null);
	}

	/** Writes one message into the conversation: a new row, or the same sender's row with the same id. */
	private synchronized void store(String channel, PubnubMessage m, String timetoken, boolean live,
			Conversation conv, String fileName) {
		// The method is synchronized, so the pending store and the publish or subscribe callbacks
		// cannot both find no row and create two.
		boolean mine = me().equals(m.getSenderid());
		RuntimeExceptionDao<Message, Integer> dao = db().getMessageIntDataDao();
		try {
			// Typing notices never become rows; the user's own echoed notice is ignored.
			if ("writing".equals(m.getType())) {
				if (!mine) {
					conv.setIsWriting(true);
					conv.setWhosWriting(m.getSendername());
					conv.setLastWritingTime(new Date());
					db().getConversationIntDataDao().update(conv);
					ctx().sendBroadcast(new Intent(Constants.sREFRESH).putExtra("writing", "writing")
							.putExtra("channel", channel));
				}
				return;
			}
			if ("seen".equals(m.getType())) {
				if (!mine) {
					UpdateBuilder<Message, Integer> seen = dao.updateBuilder();
					// Only this user's own messages whose PubnubID equals the notice's id are
					// marked.
					seen.updateColumnValue("IsSeen", "seen").where().eq("PubnubID", m.getId()).and().eq("IsMyMessage", true);
					seen.update();
					refresh(channel);
				}
				return;
			}
			// Rows are keyed by conversation, message id and sender, so two senders may reuse an
			// id.
			Message msg = dao.queryBuilder().where().eq("mConversation_id", conv).and().eq("ID", m.getId())
					.and().eq("SenderId", m.getSenderid()).queryForFirst();
			boolean isNew = msg == null;
			if (isNew) {
				msg = new Message();
				msg.setConversation(conv);
				msg.IsMyMessage = mine;
				msg.Unreaded = !mine;
				msg.ID = m.getId();
				msg.SenderId = m.getSenderid();
				msg.SenderName = m.getSendername();
				msg.SenderImageURL = m.getSenderimage();
				msg.Type = m.getType();
				// Timetokens count 100 ns units: 15000000000000000 / 10000 = 1500000000000 ms.
				// Without one the local time is used.
				msg.MessageUTCDate = timetoken == null ? new Date() : new Date(Long.parseLong(timetoken) / 10000);
				// A given file name wins; otherwise media takes the URL's last segment,
				// "/files/photo.jpg" giving "photo.jpg".
				if (fileName != null)
					msg.FileName = fileName;
				else if (!"text".equals(m.getType()) && m.getMessage() != null)
					msg.FileName = Uri.parse(m.getMessage()).getLastPathSegment();
			}
			// Text and description are rewritten on every store, also for existing rows.
			msg.Text = m.getMessage();
			msg.Description = m.getDescription();
			// A timetoken means the server has the message: it becomes the PubnubID that seen
			// notices match, and media keep their URL.
			if (timetoken != null) {
				msg.PubnubID = timetoken;
				msg.IsReceived = true;
				msg.IsSent = true;
				if (!"text".equals(m.getType()))
					msg.URL = m.getMessage();
			}
			dao.createOrUpdate(msg);

			// Reloads the conversation so fields changed elsewhere are not overwritten with a
			// stale copy.
			db().getConversationIntDataDao().refresh(conv);
			// The preview is the text, or the type name such as "Location" for other kinds.
			conv.setLastMessage("text".equals(m.getType()) ? m.getMessage() : m.getType());
			conv.setLastMessageDate(msg.MessageUTCDate);
			conv.setIsWriting(false);
			db().getConversationIntDataDao().update(conv);
			refresh(channel);

			// Toasts only for new live messages from others on a channel not open on screen;
			// isfrompeople is true when the conversation has a type.
			if (live && isNew && !mine && !channel.equals(Constants.sCURRENCT_OPENED_CHANNEL)) {
				ctx().sendBroadcast(new Intent(Constants.sNOTIFICATION_TOAST)
						.putExtra("msg", m.getSendername() + ": " + conv.getLastMessage())
						.putExtra("channel", channel).putExtra("isfrompeople", conv.getType() != null));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** The conversation of a channel; a contact's or group's first message creates it from its Channel row. */
	private synchronized Conversation conversation(String channel) {
		try {
			Conversation conv = db().getConversationIntDataDao().queryBuilder().where().eq("mChannel", channel)
					.queryForFirst();
			if (conv != null)
				return conv;
			Channel ch = db().getChannelIntDataDao().queryBuilder().where().eq("ChannelName", channel)
					.queryForFirst();
			// No Channel row returns null, which makes every caller skip storing.
			if (ch == null)
				return null;
			conv = new Conversation();
			conv.setChannel(channel);
			conv.setName(ChatUtils.name(ch.getFirstName(), ch.getLastName()));
			conv.setImageUrl(ch.getProfileImage());
			conv.setIsGroup(ch.isGroup());
			conv.setActive(true);
			db().getConversationIntDataDao().create(conv);
			return conv;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void refresh(String channel) {
		ctx().sendBroadcast(new Intent(Constants.sREFRESH).putExtra("channel", channel));
	}

	private Pubnub client() {
		return initialize(ctx());
	}

	private Context ctx() {
		return context != null ? context : CyviRoApplication.getInstance();
	}

	private CyviRoDBHelper db() {
		if (db == null)
			db = new CyviRoDBHelper(ctx());
		return db;
	}

	private String me() {
		return ParseUser.getCurrentUser().getObjectId();
	}
}
