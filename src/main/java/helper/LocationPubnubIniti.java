package helper;

import android.location.Location;

import com.pubnub.api.Pubnub;

/**
 * A lazily created process-wide holder for the current location and the Pubnub client.
 */
public class LocationPubnubIniti {
	
private Location sMY_LOCATION;
private Pubnub sPUBNUB;
public static LocationPubnubIniti instance;


public static LocationPubnubIniti getInstance()
{
	// Created on the first call. Later calls return the same object.
	if(instance ==null)
	{
		instance = new LocationPubnubIniti();
	}
	return instance;
}

public Location getsMY_LOCATION() {
	// Null until setsMY_LOCATION is called.
	return sMY_LOCATION;
}

public void setsMY_LOCATION(Location sMY_LOCATION) {
	this.sMY_LOCATION = sMY_LOCATION;
}

public Pubnub getsPUBNUB() {
	// Null until a client is stored with setsPUBNUB.
	return sPUBNUB;
}

public void setsPUBNUB(Pubnub sPUBNUB) {
	this.sPUBNUB = sPUBNUB;
}







}
