/*
 * Keeps app flags and strings in Android SharedPreferences. Most values go to the file named by
 * PREFS_NAME, user objects go as Gson JSON to the PREFS_INFO file under a caller-chosen key, and
 * the login and sync-start flags go to the default shared preferences. create keeps one instance
 * built from the first Context it receives. Every write uses commit, so the value is written
 * before the method returns, and getters fall back to "", 0 or true when a key is absent.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import entities.UserNamePic;

public class Prefs {
	/**
	 * File for most keys; it is separate from PREFS_INFO, so clearUserInfo leaves these keys
	 * intact.
	 */
	private static final String PREFS_NAME = "PREFS__";
	/**
	 * Shared instance handed out by create.
	 */
	static Prefs prefs;
	private Context mContext;

	public static String USER_NAME = "USER_NAME";
	public static String PHONE_NO = "PHONE_NO";
	public static String SYNC_CONTACT = "SYNC_CONTACT";
	/**
	 * Of these key names only SYNC_CONTACT is read or written inside this class.
	 */
	public static String sSYNCHED_CONTACTS = "sSYNCHED_CONTACTS";
	public static String sCONVERSATION = "sCONVERSATION";
	public static String sCHANNELS = "sCHANNELSsCHANNELS";
	public static String sLOCAL_SYNCHED_CONTACTS = "sLOCAL_SYNCHED_CONTACTS";
	public static String sPARSE_SYNCHED_CONTACTS = "sPARSE_SYNCHED_CONTACTS";

	/**
	 * File holding the JSON written by saveUserInfo.
	 */
	String PREFS_INFO = "PREFS_INFO";
	/**
	 * Key name, not a value: the id itself is stored under it in PREFS_NAME.
	 */
	String GCM = "GCM_SAVE";

	public Prefs(Context context) {
		this.mContext = context;
	}

	public boolean isFirstTime() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// Stays true until setFirstTimeFalse stores false.
		return preferences.getBoolean("firstTime", true);
	}

	public boolean isFirstTimeSync(Context ctx, boolean state) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		// Writes state to the default preferences and always returns false; the stored value is
		// never read back in this class.
		editor.putBoolean("isFirstTimeSync", state);
		editor.commit();

		return false;
	}

	public boolean isFirstTimeLogin(Context ctx) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		// Login sets "isFirstTimeLogin" to false and isFirstTimeLogout sets the same key to true;
		// both methods return false.
		editor.putBoolean("isFirstTimeLogin", false);
		editor.commit();

		return false;
	}
	
	
	public boolean isFirstTimeLogout(Context ctx) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		Editor editor = preferences.edit();
		editor.putBoolean("isFirstTimeLogin", true);
		editor.commit();

		return false;
	}

	public void setFirstTimeFalse(boolean state) {
		// Both branches store state as given, so true and false are written the same way.
		if (!state) {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putBoolean("firstTime", state);
			editor.commit();
		} else {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putBoolean("firstTime", state);
			editor.commit();
		}
	}

	public static Prefs create(Context context) {
		// Later calls return the same object and ignore the context they pass.
		if (prefs == null)
			prefs = new Prefs(context);
		return prefs;
	}

	public void saveUserInfo(UserNamePic info, String against) {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_INFO, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			Gson gson = new Gson();
			// Any failure while serializing or saving is printed and the save is skipped.
			String json = gson.toJson(info);

			editor.putString(against, json);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: a missing key, a parse error or a null parse result each end in an empty
	 * UserNamePic.
	 */
	public UserNamePic getUserInfo(String against) {
		UserNamePic info = new UserNamePic();
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFS_INFO, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = preferences.getString(against, "");

		try {
			// If this throws, info keeps the empty object made above.
			info = gson.fromJson(json, UserNamePic.class);
		} catch (Exception ex) {

		}

		if (info == null) {
			info = new UserNamePic();
		}

		return info;
	}

	public void clearUserInfo() {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_INFO, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// Removes every key in PREFS_INFO, so all saved users go at once.
			editor.clear();
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Removes the id saved by saveGcmId, which sits as a key inside PREFS_NAME.
	 */
	public void clearGCM_Sample_Usman() {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.remove(GCM);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Saving Updated Time
	public void saveLastSyncTime(String time) {
		// Read back by getLastSyncTime; the string is stored as given, with no parsing.
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("sync_time", time);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	// Saving Updated Time
	public void saveLastSyncResponderTime(String time) {
		// Read back by getLastSyncResponderTime under a key separate from "sync_time".
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("sync_time_responder", time);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public String getLastSyncResponderTime() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Returns "" until a responder time has been saved.
		return prefs.getString("sync_time_responder", "");
	}

	public String getLastSyncTime() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString("sync_time", "");
	}

	/**
	 * The popup time is kept as the caller's string, so its format is up to the caller.
	 */
	public void saveLastPopupTime(String time) {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("popup_time", time);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public String getLastPopupTime() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString("popup_time", "");
	}

	/**
	 * Read back by getLastSyncLatLng under "sync_latlng".
	 */
	public void saveLastLatLng(String latlng) {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("sync_latlng", latlng);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public String getLastSyncLatLng() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString("sync_latlng", "");
	}

	/**
	 * Stored under the GCM key; clearGCM_Sample_Usman removes it and getGcmId then returns "".
	 */
	public void saveGcmId(String id) {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(GCM, id);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public String getGcmId() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString(GCM, "");
	}

	/**
	 * getVersion reads this back and returns 0 if it was never set.
	 */
	public void setAppVersion(int version) {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putInt("version", version);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public int getVersion() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt("version", 0);

	}

	/**
	 * Unlike the save methods above, there is no try/catch here, so failures reach the caller.
	 */
	public void setSync(boolean sync) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		prefs.edit().putBoolean(Prefs.SYNC_CONTACT, sync).commit();
	}

	public boolean getSync() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to true, so sync counts as pending until setSync(false), which
		// UploadContactsAsync calls after a load.
		return prefs.getBoolean(Prefs.SYNC_CONTACT, true);
	}

	public void setLocationSyncStatus(String status) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Status string read back by getLocationSyncStatus, "" if unset.
		prefs.edit().putString("location_synch_status", status).commit();
	}

	public String getLocationSyncStatus() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString("location_synch_status", "");
	}

}
