/*
 * Holds five strings for an invitation with plain getters and setters; it has no ORMLite
 * annotations and never checks or defaults its values, so unset fields stay null.
 */
package entities;

public class InvitationMessage 
{
	private String mNUmber;
	private String mMessage;
	private String mSender;
	private String mChannel;
	private String mType;
	
	public String getMessage() 
	{
		return mMessage;
	}
	
	public void setMessage(String message) 
	{
		this.mMessage = message;
	}
	
	public String getSender() 
	{
		return mSender;
	}
	
	public void setSender(String sender) 
	{
		this.mSender = sender;
	}
	
	public String getChannel() 
	{
		return mChannel;
	}
	
	public void setChannel(String channel) 
	{
		this.mChannel = channel;
	}
	
	public String getType() 
	{
		return mType;
	}
	
	public void setType(String type) 
	{
		this.mType = type;
	}

	/**
	 * The accessors keep the NUmber spelling of the field.
	 */
	public String getNUmber() {
		return mNUmber;
	}

	public void setNUmber(String nUmber) {
		this.mNUmber = nUmber;
	}

	
	
}
