package helper;

import com.parse.ParseObject;

/**
 * A lazily created app-wide holder for a fee ParseObject and the coordinates of a selected map
 * pin. The getters return null until a value is set.
 */
public class ParseUtil {

	public static ParseUtil instance;
	ParseObject FeeObject;
	String longitude_For_Selected_Pin,latitude_For_Selected_Pin;

	public static ParseUtil getInstance() {
		// Created on the first call. Every later call returns the same object.
		if (instance == null)
			instance = new ParseUtil();
		return instance;

	}

	public ParseObject getFeeObject() {
		return FeeObject;
	}

	// Only the first fee object is kept.
	public void setFeeObject(ParseObject feeObject) {
		// Once set, later calls are ignored. Passing null leaves the field empty, so a later call
		// can still set it.
		if (FeeObject == null)
			this.FeeObject = feeObject;
	}

	public String getLatitude_For_Selected_Pin() {
		return latitude_For_Selected_Pin;
	}

	public void setLatitude_For_Selected_Pin(String latitude_For_Selected_Pin) {
		// Coordinates are kept as strings, so callers must parse them before doing maths.
		this.latitude_For_Selected_Pin = latitude_For_Selected_Pin;
	}

	public String getLongitude_For_Selected_Pin() {
		return longitude_For_Selected_Pin;
	}

	public void setLongitude_For_Selected_Pin(String longitude_For_Selected_Pin) {
		// Overwrites any earlier value. The latitude setter works the same way.
		this.longitude_For_Selected_Pin = longitude_For_Selected_Pin;
	}

}
