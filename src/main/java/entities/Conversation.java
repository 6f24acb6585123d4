/*
 * Maps a chat conversation to an ORMLite table that Message rows point to. Besides the stored
 * columns, it keeps an unannotated map of per-user colors that is not a column, so colors last
 * only as long as this instance or its serialized copy. New instances start shown, with a
 * connection token of 0, and getLastMessage turns a null message into an empty string stored in
 * the field.
 */
package entities;

import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

@DatabaseTable
public class Conversation implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on insert, and read and written through the getter and setter
	 * because of useGetSet.
	 */
	@DatabaseField(generatedId = true, columnName = "_id", useGetSet = true)
	private int conversationId;

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}

	/**
	 * Not a database column; a row loaded from the table starts with an empty map.
	 */
	private HashMap<String, Integer> colors = new HashMap<String, Integer>();

	@DatabaseField
	private String mType;
	@DatabaseField
	private String mImageUrl;
	@DatabaseField
	private String mName;
	@DatabaseField
	private String mWhosWriting;
	@DatabaseField
	private String mLastMessage;
	@DatabaseField
	private String mChannel;
	@DatabaseField
	private boolean mIsOpen;
	@DatabaseField
	private boolean mIsGroup;
	@DatabaseField
	private boolean mIsWriting;
	@DatabaseField
	private boolean mIsAdmin;
	@DatabaseField
	private boolean isActive;
	@DatabaseField(canBeNull = true)
	private Date mLastMessageDate;
	@DatabaseField
	private Date mLastWritingTime;
	/**
	 * Starts true, so a new instance counts as shown until setShowInConversation(false) is called.
	 */
	@DatabaseField
	private boolean mShowInConversation = true;
	@DatabaseField
	private long mLastConnectionTimeToken = 0;

	public String getType() 
	{
		return mType;
	}

	public void setType(String type) 
	{
		this.mType = type;
	}

	// Returns a random color per user, remembered for later calls
	public int getUserColor(String userId)
	{

		// Recreates the map when it is null, so the lookup below cannot fail on a missing map.
		if (colors == null)
			colors = new HashMap<String, Integer>();

		// -1 marks a user with no stored color, which triggers a new random pick.
		int color = -1;

		if (colors.containsKey(userId))
			color = colors.get(userId);

		if (color == -1)
		{
			Random rnd = new Random();
			// Alpha 255 keeps the color opaque, and each of red, green and blue is drawn from 0 to
			// 255, for example argb(255, 12, 200, 7).
			color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

			// Caching the pick makes later calls for the same user return the same color.
			colors.put(userId, color);
		}

		return color;
	}

	//As creator
	public boolean isAdmin() 
	{
		return mIsAdmin;
	}

	public void setAdmin(boolean isAdmin)
	{
		this.mIsAdmin = isAdmin;
	}

	//If I saved the conversation
	public boolean isActive() 
	{
		return isActive;
	}

	public void setActive(boolean isActive) 
	{
		this.isActive = isActive;
	}

	//If I have deleted
	public boolean isShowInConversation()
	{
		return mShowInConversation;
	}

	public void setShowInConversation(boolean showInConversation)
	{
		this.mShowInConversation = showInConversation;
	}

	public String getLastMessage()
	{
		// The empty string is stored back, so a later save writes it instead of null.
		if (mLastMessage == null)
			mLastMessage = "";

		return mLastMessage;
	}

	public void setLastMessage(String lastMessage)
	{
		this.mLastMessage = lastMessage;
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	public void setOpen(boolean isOpen) {
		this.mIsOpen = isOpen;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}


	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public Date getLastMessageDate() {
		return mLastMessageDate;
	}

	public void setLastMessageDate(Date lastMessageDate) {
		this.mLastMessageDate = lastMessageDate;
	}

	public boolean isGroup() {
		return mIsGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.mIsGroup = isGroup;
	}

	public boolean isIsWriting() {
		return mIsWriting;
	}

	public void setIsWriting(boolean isWriting) {
		this.mIsWriting = isWriting;
	}

	public String getWhosWriting() {
		return mWhosWriting;
	}

	public void setWhosWriting(String whosWriting) {
		this.mWhosWriting = whosWriting;
	}

	public Date getLastWritingTime() {
		return mLastWritingTime;
	}

	public void setLastWritingTime(Date lastWritingTime) {
		this.mLastWritingTime = lastWritingTime;
	}

	public long getLastConnectionTimeToken() {
		return mLastConnectionTimeToken;
	}

	public void setLastConnectionTimeToken(long lastConnectionTimeToken) {
		this.mLastConnectionTimeToken = lastConnectionTimeToken;
	}

	public String getChannel() {
		return mChannel;
	}

	public void setChannel(String channel) {
		this.mChannel = channel;
	}

}
