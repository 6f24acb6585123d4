/*
 * ORMLite maps this class to a table with a generated integer key and plain columns for a
 * contact's or group's name, number, picture, position and flags. Id, location, admin and request
 * have setters only, so through this class those columns can be written but not read back.
 */
package entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per PubNub channel the user is in: a contact's one-to-one channel (Id is the contact's
 * user id), a group (ChannelName is the group id) or a request chat.
 */
@DatabaseTable
public class Channel {

	/**
	 * ORMLite assigns the key on insert; a new object holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int channelId;
	/**
	 * This is separate from the table key, and no unique constraint is declared, so the same Id
	 * can appear in several rows.
	 */
	@DatabaseField
	private String Id;
	@DatabaseField
	private String ChannelName;
	@DatabaseField
	private String FirstName;
	@DatabaseField
	private String LastName;
	@DatabaseField
	private String ContactNumber;
	@DatabaseField
	private String ProfileImage;
	/**
	 * Doubles default to 0, so a location that was never set reads as 0,0.
	 */
	@DatabaseField
	private double LocationLat;
	@DatabaseField
	private double LocationLong;
	@DatabaseField
	private boolean IsAdmin;
	/**
	 * Booleans default to false, so a row is a one-to-one channel unless IsGroup or IsRequest is
	 * set.
	 */
	@DatabaseField
	private boolean IsGroup;
	@DatabaseField
	private boolean IsRequest;

	public void setId(String id) {
		this.Id = id;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		this.ChannelName = channelName;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		this.FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		this.LastName = lastName;
	}

	public String getContactNumber() {
		return ContactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.ContactNumber = contactNumber;
	}

	public String getProfileImage() {
		return ProfileImage;
	}

	public void setProfileImage(String profileImage) {
		this.ProfileImage = profileImage;
	}

	public void setLocationLat(double locationLat) {
		this.LocationLat = locationLat;
	}

	public void setLocationLong(double locationLong) {
		this.LocationLong = locationLong;
	}

	public void setAdmin(boolean isAdmin) {
		this.IsAdmin = isAdmin;
	}

	public boolean isGroup() {
		return IsGroup;
	}

	public void setGroup(boolean isGroup) {
		this.IsGroup = isGroup;
	}

	public void setRequest(boolean isRequest) {
		this.IsRequest = isRequest;
	}
}
