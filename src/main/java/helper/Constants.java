package helper;

import android.location.Location;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.concurrent.Executor;

/**
 * Holds app-wide mutable static state and fixed keys. This includes screen metrics, broadcast
 * action names, the last known locations, the current request object and the Places/geocode
 * endpoints. Any class can read or overwrite these fields, so values change for every user of the
 * class at once.
 */
public class Constants {

    /**
     * Stays 0 until some code assigns the measured width.
     */
    public static int       sSCREEN_WIDTH       = 0;
    public static int       sACTIONBAR_HEIGHT   = 0;
    public static boolean   selectedIndia       = true;
	public static String		sSENDER_ID			= "YOUR_GCM_SENDER_ID";
	public static String		sNOTIFICATION		= "NOTIFICATION";
	public static String		sNOTIFICATION_TOAST		= "NOTIFICATION_TOAST";
	public static String		sREQUEST_NOTIFICATIONS		= "REQUEST_NOTIFICATIONS";
	public static String		sCONTACTS_NOT		= "Contacts_NOTIFICATION";
	public static String		sREFRESH			= "REFRESH";
	public static String		sREFRESH_CONVERSATION = "sREFRESH_CONVERSATION";
	public static Executor	sEXECUTOR;
	public static String		sCURRENCT_OPENED_CHANNEL = "";
	public static double	sVBG_Latitude;
	public static double	sVBG_Longitude;
	/**
	 * Null until a request is stored. Readers must handle null.
	 */
	public static ParseObject sRequestObject = null;
	public static String sNOTIFICATION_TABLE = "Notification";
	public static boolean showAcceptedButton=false;
	
/**
 * Null until a location fix is assigned.
 */
public static Location sMY_LOCATION=null;
public static Location sMY_LOCATIONDoctorsAssist;
public static ParseUser sSignUp_User;



//--------------------- Places API and AutoSearch----

public static String PLACES_API_BASE = System.getProperty("cyviro.placesApiBase", "https://maps.googleapis.com/maps/api/place");
/**
 * The cyviro.geocodeApiBase system property overrides this base. Without the property, the default
 * geocode endpoint is used.
 */
public static String GEOCODE_API_BASE = System.getProperty("cyviro.geocodeApiBase", "https://maps.googleapis.com/maps/api/geocode");
public static String TYPE_AUTOCOMPLETE = "/queryautocomplete";
public static String OUT_JSON = "/json";
/**
 * Built once at class initialisation as base + "/queryautocomplete" + "/json". Reassigning
 * PLACES_API_BASE later does not change this field or placeAPi.
 */
public static String GOOGLE_PLACE_URL = PLACES_API_BASE+TYPE_AUTOCOMPLETE+OUT_JSON;
public static String  API  = "YOUR_GOOGLE_PLACES_API_KEY";
public static String placeAPi = PLACES_API_BASE + "/details/json";
}
