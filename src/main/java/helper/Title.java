/*
 * Holds a display name, an object id and a ParseObject together; toString returns itemName, which
 * is null until setItemName runs.
 */
package helper;

import com.parse.ParseObject;

public class Title
{
	String itemName;
	ParseObject pObject;
	String objectId;
	
	
	
	public String getObjectId()
	{
		return objectId;
	}
	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}
	public void setParseObject(ParseObject pObject)
	{
		this.pObject = pObject;
	}
	public String getItemName()
	{
		return itemName;
	}
	public ParseObject getParseObject()
	{
		return pObject;
	}
	public void setItemName(String title)
	{
		this.itemName = title;
	}
	
	
	@Override
	public String toString()
	{
		return itemName;
	}
}
