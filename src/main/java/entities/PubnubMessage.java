/*
 * Plain field holder that Gson turns into and out of each message's JSON. The field names are the
 * JSON keys, so renaming a field changes what is sent and read. Every field is a String, and a key
 * that is missing from the JSON leaves its field null.
 */
package entities;

/**
 * JSON body of every PubNub message (Gson): chat text, media and location ("lat,lon" in
 * description), and the "writing" and "seen" signals.
 */
public class PubnubMessage {

	private String message;
	private String description;
	private String id;
	private String senderid;
	private String sendername;
	private String senderimage;
	private String type;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getSenderimage() {
		return senderimage;
	}

	public void setSenderimage(String senderimage) {
		this.senderimage = senderimage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
