/*
 * Maps a contact to an ORMLite table and is extended by ContactLocal and ContactPhoneBook, each
 * stored in its own table. Identity rests on the formatted number: that column is unique, and
 * equals and hashCode use only it, so contacts work in hash sets keyed by that number. Several
 * getters replace null with an empty string, and some of them write it back into the field.
 */
package entities;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Contact implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns the id on insert; useGetSet makes ORMLite go through getContactId and
	 * setContactId.
	 */
	@DatabaseField(generatedId = true, columnName = "_id", useGetSet=true)
	private int contactId;

	public int getContactId() {
		return contactId;
	}
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	@DatabaseField
	private String mUserId;
	@DatabaseField
	private String mContactNumber;
	@DatabaseField
	private String mFirstName;
	@DatabaseField
	private String mLastName;
	@DatabaseField(unique = true)
	private String mFormatedNumber;	
	@DatabaseField
	private String mImageUrl; 
	@DatabaseField
	private String mImageName;
	/**
	 * This one annotation applies to all three fields declared in the statement, so each becomes
	 * its own column.
	 */
	@DatabaseField
	private boolean mMustBeAdded, mMustBeDeleted, mConnected;
	@DatabaseField
	private boolean isUseless;


	/**
	 * Contacts are equal when their formatted numbers match; two missing numbers match too.
	 */
	@Override
	public boolean equals(Object contactA) 
	{
		boolean equals = false;
		// Any Contact subclass qualifies, so a ContactLocal and a ContactPhoneBook with the same
		// formatted number compare equal.
		if (contactA instanceof Contact)
		{
			Contact contact = (Contact)contactA;
			equals = TextUtils.equals(contact.getFormatedNumber(), this.mFormatedNumber);
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		// A null number gives 0, in step with equals treating two null numbers as equal.
		return mFormatedNumber == null ? 0 : mFormatedNumber.hashCode();
	}

	public void setAddedConnected(boolean added, boolean connected)
	{
		this.mConnected = connected;
		this.mMustBeAdded = added;
	}

	public void  setUserConnectImageNameUrl(String userID, boolean connect, String imageUrl, String imageName)
	{
		this.mUserId = userID;
		this.mConnected = connect;
		this.mImageUrl = imageUrl;
		this.mImageName = imageName;
	}

	public boolean isUseless() {
		return isUseless;
	}

	public void setUseless(boolean isUseless) {
		this.isUseless = isUseless;
	}	

	/**
	 * The argument order differs from setContFirstLastNo: here the formatted number comes before
	 * the raw one.
	 */
	public void setFirstLastNoCNoConnect(String fName, String lName, String fNo, String no, boolean connected)
	{
		this.mContactNumber = no;
		this.mFirstName = fName;
		this.mLastName = lName;
		this.mFormatedNumber = fNo;
		this.mConnected = connected;
	}
	
	public void setContFirstLastNo(String no, String fName, String lName, String fNo)
	{
		this.mContactNumber = no;
		this.mFirstName = fName;
		this.mLastName = lName;
		this.mFormatedNumber = fNo;
	}

	public String getContactNumber()
	{
		return mContactNumber;
	}

	public void setContactNumber(String contactNumber)
	{
		this.mContactNumber = contactNumber;
	}

	public String getUserId() 
	{
		// Stores the empty string in the field, so a later save writes empty text instead of null.
		if (mUserId == null)
			mUserId = "";
		
		return mUserId;
	}

	public void setUserId(String userId) 
	{
		this.mUserId = userId;
	}

	public boolean isConnected() 
	{
		return mConnected;
	}

	public void setConnected(boolean connected) 
	{
		this.mConnected = connected;
	}

	/**
	 * Returns the same value as isConnected.
	 */
	public boolean getConnected() 
	{
		return mConnected;
	}

	public String getImageUrl() 
	{
		if(mImageUrl == null)
			mImageUrl = "";
		
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) 
	{
		this.mImageUrl = imageUrl;
	}

	public String getImageName() 
	{
		if (mImageName == null)
			mImageName = "";
		
		return mImageName;
	}

	public void setImageName(String imageName) 
	{
		this.mImageName = imageName;
	}

	public String getFirstName() 
	{
		// Unlike getUserId, the empty fallback is not written back to the field.
		return mFirstName == null ? "" : mFirstName;
	}

	public void setFirstName(String firstName) 
	{
		this.mFirstName = firstName;
	}

	public String getLastName() 
	{
		return mLastName == null ? "" : mLastName;
	}

	public void setLastName(String lastName) 
	{
		this.mLastName = lastName;
	}

	public boolean isMustBeAdded() {
		return mMustBeAdded;
	}

	public void setMustBeAdded(boolean mustBeAdded) {
		this.mMustBeAdded = mustBeAdded;
	}

	public boolean isMustBeDeleted() {
		return mMustBeDeleted;
	}

	public void setMustBeDeleted(boolean mustBeDeleted) {
		this.mMustBeDeleted = mustBeDeleted;
	}

	public String getFormatedNumber() {
		return mFormatedNumber;
	}

	public void setFormatedNumber(String formatedNumber) {
		this.mFormatedNumber = formatedNumber;
	}



}
