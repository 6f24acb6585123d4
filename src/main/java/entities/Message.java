/*
 * Maps a chat message to an ORMLite table linked to a Conversation; apart from the id and the
 * conversation, its columns are public fields read and written directly.
 */
package entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Message implements Serializable{

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "_id", useGetSet=true)
	private int messageId;

	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int id) {
		this.messageId = id;
	}

	/**
	 * Only the conversation's id is stored; the column definition makes SQLite delete these rows
	 * when their conversation row is deleted, provided foreign key enforcement is on.
	 */
	@DatabaseField(foreign = true, columnDefinition = "integer references conversation on delete cascade")
	private Conversation mConversation;


	public Conversation getConversation() {
		return mConversation;
	}
	public void setConversation(Conversation conversation) {
		this.mConversation = conversation;
	}

	@DatabaseField
	public boolean IsMyMessage;
	@DatabaseField
	public String SenderId;
	@DatabaseField
	public String SenderName;
	@DatabaseField
	public String SenderImageURL;
	@DatabaseField
	public Date MessageUTCDate;
	@DatabaseField
	public String Text;
	@DatabaseField
	public String Description;
	@DatabaseField
	public String URL;
	@DatabaseField
	public String Type;
	@DatabaseField
	public boolean IsReceived;
	/**
	 * ID and PubnubID start as "0" and the file and seen fields as empty strings, so new messages
	 * hold no nulls there.
	 */
	@DatabaseField
	public String ID = "0";
	@DatabaseField
	public String FileName = "";
	@DatabaseField
	public String PubnubID = "0";
	@DatabaseField
	public String FileNameProfileImage = "";
	@DatabaseField
	public String FileNameURL = "";
	@DatabaseField
	public String IsSeen = "";
	@DatabaseField
	public String FileDuration = "";
	@DatabaseField
	public boolean IsSent;
	@DatabaseField
	public boolean Loaded;

	@DatabaseField
	public boolean Unreaded;


}
