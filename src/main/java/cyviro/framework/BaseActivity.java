/*
 * Base class for activities that owns a progress dialog created in onCreate, a static isVisible
 * flag set by onResume and onPause, and static references to many screens that close() and
 * isAllClosed() finish together. Its broadcast receivers pass refresh, request, toast and
 * notification broadcasts to hook methods that are empty here for subclasses to override.
 * startLocationService builds a MyLocationTracker. Each fix is stored locally and sent to the
 * Parse cloud function SaveLocation when more than five minutes have passed since the last sync,
 * or sooner if the user has moved 1 km or more. The dialog helpers all reuse one dialog, so each
 * depends on onCreate having run first.
 */
package cyviro.framework;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import helper.Constants;
import helper.LocationPubnubIniti;
import helper.LocationTracker;
import helper.MyLocationTracker;
import helper.Prefs;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import cyviro.activities.Activity_terms_condition;
import cyviro.activities.Activity_terms_condition_Verified;
import cyviro.activities.AlertMyNetwork;
import cyviro.activities.AlertNearbyNetwork;
import cyviro.activities.CodeVarifyActivity;
import cyviro.activities.ContactsActivityDBForVirtualBodyGuard;
import cyviro.activities.ConversationActivity;
import cyviro.activities.GroupChatActivity;
import cyviro.activities.HistoryActivity;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.Medical_ID_Activity;
import cyviro.activities.MyRequestsActivity;
import cyviro.activities.NewGroupChatActivity;
import cyviro.activities.NewVirtualBodyGuardContactsActivity;
import cyviro.activities.NotificationDetailsActivity;
import cyviro.activities.NotificationDetailsAmbulanceActivity;
import cyviro.activities.NotificationDetailsBase;
import cyviro.activities.NotificationDetailsHomeCare_Doctor_Activity;
import cyviro.activities.NotificationDetailsNurseDoctor;
import cyviro.activities.NotificationDetailsOneBC_Event_Activity;
import cyviro.activities.NotificationsActivity;
import cyviro.activities.One_BC_Discussion;
import cyviro.activities.TrustedNetworkActivity;
import cyviro.activities.UserInfoActivity;
import cyviro.activities.VirtualBodyGuardActivity;
import cyviro.map.LocationActivity;
import cyviro.map.MyLocationActivity;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Same value as Context.MODE_PRIVATE, which is 0.
     */
    public static final int PREFERENCE_MODE_PRIVATE = 0;
    public static final String MY_UNIQUE_PREFERENCE_FILE = "MY_UNIQUE_PREFERENCE_FILE";
    public static SharedPreferences preferenceSettingsUnique;
    public static SharedPreferences.Editor preferenceEditorUnique;

    /**
     * Progress Dialog
     */
    protected ProgressDialog dialog;
    protected LocationTracker mLocTracker;
    /**
     * Static, so one flag serves all subclasses: when activity A opens B, A's onPause sets it
     * false and B's onResume sets it true again, so it ends true.
     */
    public static boolean isVisible = false;

    /**
     * Static references to single screens, assigned outside this class; close() and isAllClosed()
     * call finish() on those that are non-null, and neither method resets a reference afterwards.
     */
    public static Activity_terms_condition sActivityTermsCondition;
    public static Activity_terms_condition_Verified sActivityTermsCondition_Verified;

    public static CodeVarifyActivity sActivityCodeVarify;
    public static UserInfoActivity sActivityUserInfo;
    public static ContactsActivityDBForVirtualBodyGuard sActivityContacts;
    public static MainLandingActivity sActivityMain;
    public static GroupChatActivity sActivityChat;
    public static NotificationsActivity sActivityNotification;
    public static NotificationDetailsActivity sActivityNotificationDetails;
    public static AlertMyNetwork sActivityMyNetwork;
    public static AlertNearbyNetwork sActivityAlertNearByNetwork;
    public static MyRequestsActivity sActivityMyRrequests;
    public static TrustedNetworkActivity sActivityTrustedNetwork;
    public static VirtualBodyGuardActivity sActivityVirtualBodyGuard;
    public static NewVirtualBodyGuardContactsActivity sActivityNewVirtualBodyGuardContactsActivity;
    public static Medical_ID_Activity sActivityMedical;
    public static ConversationActivity sActivityConversation;
    public static NewGroupChatActivity sActivityNewGroupChat;
    public static GroupChatActivity sActivityGroupChat;
    public static One_BC_Discussion sActivityOne_BC_Discussion;
    public static MyLocationActivity sActivityMyLocation;
    public static LocationActivity sActivityLocation;
    public static NotificationDetailsOneBC_Event_Activity sActivityNotificationOne_BC_EventsDetails;
    public static NotificationDetailsNurseDoctor sActivityNotificationNurseDoctorDetails;
    public static NotificationDetailsAmbulanceActivity sActivityNotificationAmbulanceDetails;
    public static HistoryActivity sActivityHistory;
    public static NotificationDetailsHomeCare_Doctor_Activity sActivityNotificationCareDetails;


    /**
     * Shows the toast message..
     */
    protected void showToast(String message) {
        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * clear Activities
     */
    public static void close() {

        // Only the fields checked below are finished; sActivityMain, sActivityLocation,
        // sActivityGroupChat, sActivityTermsCondition_Verified and
        // sActivityNotificationAmbulanceDetails are not touched.
        if (sActivityTermsCondition != null) {
            sActivityTermsCondition.finish();
        }
        if (sActivityMyNetwork != null) {
            sActivityMyNetwork.finish();
        }
        if (sActivityAlertNearByNetwork != null) {
            sActivityAlertNearByNetwork.finish();
        }

        if (sActivityOne_BC_Discussion != null) {
            sActivityOne_BC_Discussion.finish();
        }
        if (sActivityChat != null) {
            sActivityChat.finish();
        }
        if (sActivityCodeVarify != null) {
            sActivityCodeVarify.finish();
        }

        if (sActivityContacts != null) {
            sActivityContacts.finish();
        }

        if (sActivityConversation != null) {
            sActivityConversation.finish();
        }

        if (sActivityMedical != null) {
            sActivityMedical.finish();
        }

        if (sActivityMyRrequests != null) {
            sActivityMyRrequests.finish();
        }


        if (sActivityNewGroupChat != null) {
            sActivityNewGroupChat.finish();
        }

        if (sActivityNotification != null) {
            sActivityNotification.finish();
        }

        if (sActivityNotificationDetails != null) {
            sActivityNotificationDetails.finish();
        }
        if (sActivityNotificationOne_BC_EventsDetails != null) {
            sActivityNotificationOne_BC_EventsDetails.finish();
        }
        if (sActivityTrustedNetwork != null) {
            sActivityTrustedNetwork.finish();
        }
        if (sActivityUserInfo != null) {
            sActivityUserInfo.finish();
        }
        if (sActivityVirtualBodyGuard != null) {
            sActivityVirtualBodyGuard.finish();
        }
        if (sActivityNewVirtualBodyGuardContactsActivity != null) {
            sActivityNewVirtualBodyGuardContactsActivity.finish();
        }

        if (sActivityMyLocation != null) {
            sActivityMyLocation.finish();
        }

        if (sActivityNotificationNurseDoctorDetails != null) {
            sActivityNotificationNurseDoctorDetails.finish();
        }


        if (sActivityHistory != null) {
            sActivityHistory.finish();
        }

        if (sActivityNotificationCareDetails != null) {
            sActivityNotificationCareDetails.finish();
        }

    }

    /**
     * Finishes non-null tracked screens like close(), but over a different set: it adds
     * sActivityLocation and omits the discussion, event details, nurse/doctor details and home
     * care details screens. It returns the local flag yes, which no step changes, so the result is
     * always false.
     */
    public static boolean isAllClosed() {
        boolean yes = false;
        if (sActivityTermsCondition != null) {
            sActivityTermsCondition.finish();
        }
        if (sActivityMyNetwork != null) {
            sActivityMyNetwork.finish();
        }
        if (sActivityAlertNearByNetwork != null) {
            sActivityAlertNearByNetwork.finish();
        }

        if (sActivityChat != null) {
            sActivityChat.finish();
        }
        if (sActivityCodeVarify != null) {
            sActivityCodeVarify.finish();
        }

        if (sActivityContacts != null) {
            sActivityContacts.finish();
        }

        if (sActivityConversation != null) {
            sActivityConversation.finish();
        }

        if (sActivityMedical != null) {
            sActivityMedical.finish();
        }

        if (sActivityMyRrequests != null) {
            sActivityMyRrequests.finish();
        }


        if (sActivityNewGroupChat != null) {
            sActivityNewGroupChat.finish();
        }

        if (sActivityNotification != null) {
            sActivityNotification.finish();
        }

        if (sActivityNotificationDetails != null) {
            sActivityNotificationDetails.finish();
        }
        if (sActivityTrustedNetwork != null) {
            sActivityTrustedNetwork.finish();
        }
        if (sActivityUserInfo != null) {
            sActivityUserInfo.finish();
        }
        if (sActivityVirtualBodyGuard != null) {
            sActivityVirtualBodyGuard.finish();
        }
        if (sActivityNewVirtualBodyGuardContactsActivity != null) {
            sActivityNewVirtualBodyGuardContactsActivity.finish();
        }
        if (sActivityMyLocation != null) {
            sActivityMyLocation.finish();
        }
        if (sActivityLocation != null) {
            sActivityLocation.finish();
        }


        if (sActivityHistory != null) {
            sActivityHistory.finish();
        }
        return yes;
    }

    // for location sharing
    MyLocationTracker locationTracker;
    /**
     * Shared instance from getInstance(); every location fix is handed to it in onLocationFound.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /**
         * Progress Dialog
         */
        dialog = new ProgressDialog(BaseActivity.this);
        // The one dialog behind every helper below is created here, so none of them can show it
        // before onCreate. Touches outside do not cancel it, but the back key still can until
        // showLoadingDialogCancel makes it non-cancelable.
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCanceledOnTouchOutside(false);
        // A null listener means a cancel only closes the dialog, with no callback.
        dialog.setOnCancelListener(null);
    }

    /**
     * RefreshReceiver to refresh the current activity.
     */
    protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast delivered here goes to the onNotifyChild hook; the intent's contents
            // are ignored.
            onNotifyChild();
        }
    };

    /**
     * Child classes can override this method in case of the onReceive of refresh BroadcastReceiver event
     */
    protected void onNotifyChild() {

    }

    /**
     * Same pattern as refreshReceiver, but it forwards to the onRequestNotifications hook.
     */
    protected BroadcastReceiver refreshRequestNotifications = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRequestNotifications();
        }
    };

    protected void onRequestNotifications() {

    }

    public BroadcastReceiver showToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "msg" is read without a check. "channel" and "isfrompeople" are optional and default
            // to an empty string and false, so an intent carrying only msg still reaches the
            // boolean overload.
            Bundle bndle = intent.getExtras();
            String msg = bndle.getString("msg");
            String channel = "";
            if (bndle.containsKey("channel")) {
                channel = bndle.getString("channel");
            }
            boolean fromPeople = false;
            if (bndle.containsKey("isfrompeople")) {
                fromPeople = bndle.getBoolean("isfrompeople");

            }
            showMessageToast(msg, channel, fromPeople);
        }
    };

    /**
     * Hook for group messages; the only receiver here that shows a message calls the boolean
     * overload below instead.
     */
    protected void showMessageToast(String msg, String groupId, String groupName) {
    }

    protected void showMessageToast(String msg, String channel, boolean isfromPeople) {
    }

    /**
     * Load UnRead Notifications
     */
    protected void onLoadUnreadedNotifications(String name, String msg) {

    }

    public BroadcastReceiver notReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only broadcasts whose action equals Constants.sNOTIFICATION are handled; others are
            // ignored.
            if (action.equals(Constants.sNOTIFICATION)) {
                // load notifications

                try {
                    Bundle bndle = intent.getExtras();
                    // Without a "title" extra nothing happens. Any exception, from reading the
                    // extras or from a subclass's onLoadUnreadedNotifications, falls back to
                    // onNotifyChild, so the screen is refreshed instead.
                    if (bndle.containsKey("title")) {
                        String name = bndle.getString("title");
                        String msg = bndle.getString("msg");
                        onLoadUnreadedNotifications(name, msg);
                    }
                } catch (IllegalStateException | NullPointerException | NumberFormatException ie) {
                    onNotifyChild();
                } catch (RuntimeException e) {
                    onNotifyChild();
                } catch (Exception ex) {
                    onNotifyChild();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Clear notifications
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so resuming any subclass
        // screen clears them from the status bar.
        nMgr.cancelAll();

    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    /**
     * Start Location
     */
    protected void startLocationService() {
        // The guard makes repeated calls do nothing while a tracker exists; stopLocationService
        // sets it back to null so a later call builds a new one.
        if (locationTracker == null) {
            locationTracker = new MyLocationTracker(this) {
                @Override
                public void onLocationFound(Location location) {
                    // Each fix first goes to the shared LocationPubnubIniti instance and to
                    // NotificationDetailsBase.shareLocation, before any sync check.
                    locationPubnubIniti.setsMY_LOCATION(location);
                    NotificationDetailsBase.shareLocation(location);

                    // Stored as floats, which keep about seven significant digits: a latitude of
                    // 12.3456789 is saved as roughly 12.345679.
                    float lat = (float) location.getLatitude();
                    float lng = (float) location.getLongitude();
                    SharedPreferences pref = getSharedPreferences("locationPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putFloat("latitudeFloat", lat); // Storing float
                    editor.putFloat("longitudeFloat", lng); // Storing float
                    // commit writes synchronously on the thread that delivers the fix.
                    editor.commit(); // commit changes

                    // Once the server has answered "oldsession" (stored below), this check skips
                    // syncing for every later fix, while the local save above still happens.
                    if (!Prefs.create(getBaseContext()).getLocationSyncStatus().equalsIgnoreCase("oldsession")) {

                        ParseGeoPoint myGeoPoints = null;
                        try {
                            // If this throws, myGeoPoints stays null and the whole sync block
                            // below is skipped.
                            myGeoPoints = new ParseGeoPoint(location.getLatitude(), location.getLongitude());

                        } catch (Exception e1) {
                        }
                        boolean needtoSync = false;
                        long _1MinTime, minutes;
                        long timeMilli = System.currentTimeMillis();
                        try {
                            // If this throws, user keeps whatever value the field held from an
                            // earlier fix.
                            user = ParseUser.getCurrentUser();
                        } catch (IllegalStateException ie) {

                        } catch (NullPointerException ne) {

                        } catch (NumberFormatException e) {

                        } catch (RuntimeException re) {

                        } catch (Exception ex) {

                        }


                        if (user != null && myGeoPoints != null) {
                            time = Prefs.create(getBaseContext()).getLastSyncTime();
                            latlng = Prefs.create(getBaseContext()).getLastSyncLatLng();
                            // No stored time means there has been no earlier sync, so that fix
                            // always syncs.
                            if (TextUtils.isEmpty(time)) {
                                needtoSync = true;
                            } else {
                                // Any failure in here, such as a malformed stored position, lands
                                // in the empty catches and leaves needtoSync false, so nothing is
                                // sent for this fix.
                                try {

                                    // Elapsed milliseconds since the last sync. For a stored time
                                    // 7 minutes back this is 420000, which toMinutes turns into 7,
                                    // above 5, so it syncs. 5 minutes 59 seconds truncates to 5
                                    // and does not.
                                    _1MinTime = timeMilli - Long.parseLong(time);

                                    minutes = TimeUnit.MILLISECONDS.toMinutes(_1MinTime);

                                    if (minutes > 5) {
                                        // sync Gioloaction.
                                        needtoSync = true;
                                    } else {

                                        // The stored string has the form latitude-longitude. The
                                        // lookbehind splits only on a hyphen that follows a digit,
                                        // so minus signs survive: "-33.8-151.2" gives -33.8 and
                                        // 151.2, and "12.5--77.3" gives 12.5 and -77.3.
                                        double latitutde = Double.parseDouble(latlng.split("(?<=\\d)-")[0]);
                                        double longitude = Double.parseDouble(latlng.split("(?<=\\d)-")[1]);

                                        // This point holds the current fix and locationEnd holds
                                        // the last synced one; distanceTo returns metres, so
                                        // dividing by 1000 gives kilometres.
                                        Location locationStart = new Location("pointOld");
                                        locationStart.setLatitude(myGeoPoints.getLatitude());
                                        locationStart.setLongitude(myGeoPoints.getLongitude());

                                        Location locationEnd = new Location("pointEnd");
                                        locationEnd.setLatitude(latitutde);
                                        locationEnd.setLongitude(longitude);

                                        float _1km = locationStart.distanceTo(locationEnd) / 1000;

                                        // Within five minutes a sync happens only after a move of
                                        // 1 km or more: 1200 m gives 1.2 and syncs, 400 m gives
                                        // 0.4 and does not.
                                        if (_1km >= 1) {
                                            needtoSync = true;
                                        }

                                    }
                                } catch (IllegalStateException ie) {

                                } catch (NullPointerException ne) {

                                } catch (NumberFormatException e) {

                                } catch (RuntimeException re) {

                                } catch (Exception ex) {

                                }
                            }

                            if (needtoSync) {
                                // Time and position are saved before the cloud call, so the
                                // five-minute and 1 km checks count from now even while the call
                                // is pending. The lat-lng string built here is the format the
                                // split above parses.
                                latlng = (myGeoPoints.getLatitude() + "-" + myGeoPoints
                                        .getLongitude());
                                Prefs.create(getBaseContext()).saveLastSyncTime(timeMilli + "");
                                Prefs.create(getBaseContext()).saveLastLatLng(latlng);

                                try {
                                    // ANDROID_ID identifies the device and is sent along with the
                                    // user's objectId and the coordinates.
                                    String deviceId = Settings.Secure.getString(getBaseContext()
                                                    .getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put("userid", ParseUser.getCurrentUser()
                                            .getObjectId());
                                    params.put("GeoLat", myGeoPoints.getLatitude());
                                    params.put("GeoLong", myGeoPoints.getLongitude());
                                    params.put("deviceId", deviceId);
                                    params.put("platform", "android");

                                    // Runs in the background; done receives either the string
                                    // result or a ParseException.
                                    ParseCloud.callFunctionInBackground("SaveLocation",
                                            params, new FunctionCallback<String>() {
                                                @Override
                                                public void done(String object, ParseException e) {
                                                    if (e == null) {

                                                        // The reply is lower-cased before the comparison, so
                                                        // "OldSession" also matches. Storing it switches off
                                                        // all further syncing through the status check at
                                                        // the top of this callback.
                                                        if (object.toString().toLowerCase().equals("oldsession")) {
                                                            Prefs.create(getBaseContext()).setLocationSyncStatus(object.toString());

                                                        }
                                                    } else {
                                                        // On failure the last sync time is moved ten hours
                                                        // back, so the next fix sees about 600 minutes
                                                        // elapsed, passes the five-minute test and tries
                                                        // again.
                                                        Calendar cal = Calendar
                                                                .getInstance();
                                                        cal.add(Calendar.HOUR, -10);

                                                        Prefs.create(getBaseContext()).saveLastSyncTime(cal.getTimeInMillis() + "");
                                                    }
                                                }
                                            });
                                } catch (IllegalStateException ie) {

                                } catch (NullPointerException ne) {

                                } catch (NumberFormatException e) {

                                } catch (RuntimeException re) {

                                } catch (Exception ex) {

                                }

                            }

                        }
                    }
                }
            };
        }
    }

    /**
     * The last sync as stored in Prefs, read again for each fix.
     */
    String latlng, time;
    /**
     * Current Parse user, read again in onLocationFound for each fix.
     */
    ParseUser user;

    /**
     * Stop Location Service
     */
    protected void stopLocationService() {
        if (locationTracker != null) {
            // Setting it to null after stopping lets startLocationService create a fresh tracker
            // next time.
            locationTracker.stopTracking();
            locationTracker = null;
        }
    }

    /**
     * Shows the loading screen.
     */
    public void showLoadingDialog() {
        // Failures from show(), such as a BadTokenException once the activity window is gone, are
        // swallowed so the caller carries on.
        try {
            dialog.setMessage(getString(R.string.please_wait));
            dialog.show();
        } catch (WindowManager.BadTokenException e1) {
        } catch (IllegalArgumentException e2) {
        } catch (IllegalStateException e3) {
        } catch (NullPointerException e3) {
        } catch (RuntimeException e4) {
        } catch (Exception e5) {
        }
    }

    /**
     * Shows the loading screen.
     */
    public void showLoadingDialogCancel() {
        try {
            dialog.setMessage(getString(R.string.please_wait));
            // setCancelable(false) stays on the shared dialog, so later shows through any other
            // helper here also ignore the back key.
            dialog.setCancelable(false);
            dialog.show();
        } catch (WindowManager.BadTokenException e1) {
        } catch (IllegalArgumentException e2) {
        } catch (IllegalStateException e3) {
        } catch (NullPointerException e3) {
        } catch (RuntimeException e4) {
        } catch (Exception e5) {
        }
    }

    public void showSynchingDialog() {

        try {
            // Dismissing first closes a dialog already showing another message before it is shown
            // again with this one.
            dismissLoadingDialog();

            dialog.setMessage("Syncing your contacts");
            dialog.show();
        } catch (WindowManager.BadTokenException e1) {
        } catch (IllegalArgumentException e2) {
        } catch (IllegalStateException e3) {
        } catch (NullPointerException e3) {
        } catch (RuntimeException e4) {
        } catch (Exception e5) {
        }


    }

    public void showDownloadDialog() {

        // Unlike the helpers with try blocks, this one and showSendingMessage let exceptions from
        // show() reach the caller.
        dismissLoadingDialog();

        dialog.setMessage("Downloading...");
        dialog.show();

    }


    public void showSendingMessage() {
        dismissLoadingDialog();

        dialog.setMessage("Sending message...");
        dialog.show();
    }

    /**
     * Same dismiss-then-show sequence as showSynchingDialog, with the caller's text as the
     * message.
     */
    public void showLoadingDialog(String title) {

        try {

            dismissLoadingDialog();

            dialog.setMessage(title);
            dialog.show();

        } catch (IllegalStateException ie) {

        } catch (NumberFormatException e) {

        } catch (IllegalArgumentException ie) {

        } catch (NullPointerException ne) {

        } catch (WindowManager.BadTokenException e) {

        } catch (RuntimeException re) {

        } catch (Exception ex) {

        }

    }

    /**
     * Hides the loading screen.
     */
    public void dismissLoadingDialog() {


        try {
            // The null check covers calls made before onCreate, and isShowing avoids dismissing a
            // dialog that is not on screen.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (IllegalStateException ie) {

        } catch (NumberFormatException e) {

        } catch (IllegalArgumentException ie) {

        } catch (NullPointerException ne) {

        } catch (WindowManager.BadTokenException e) {

        } catch (RuntimeException re) {

        } catch (Exception ex) {

        }

    }

    public void showMessage(String message) {

        // Delegates to MyUtils with the application context rather than this activity.
        MyUtils.showMessage(getApplicationContext(), message);

    }


    public <T> T findView(int id) {
        // The cast is unchecked because of erasure, so a wrong target type fails with
        // ClassCastException where the caller assigns the result, not here.
        @SuppressWarnings("unchecked")
        T btn = (T) findViewById(id);
        return btn;
    }

    public String[] getStringArray(int id) {

        // Same delegation as showMessage, passing the application context and the resource id.
        return MyUtils.getStringArray(getApplicationContext(), id);

    }
}
