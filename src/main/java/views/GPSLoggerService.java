/*
 * Service that shares the device location with the PubNub helper and with the current Parse user.
 * onCreate starts a MyLocationTracker whose fixes go to LocationPubnubIniti and, when a user is
 * logged in, into that user's "userLocation" geopoint. onDestroy unregisters the manager listener,
 * but only if both references are set and a location permission is granted. MyLocationListener is
 * a second handler that saves only when the internet is available and also sets
 * "receivePeopleNotification". Static tuning values and the debug-toast flag are shared by all
 * instances and can be read without binding.
 */
package views;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import helper.LocationPubnubIniti;
import helper.MyLocationTracker;
import helper.Utils;

// a android Service class for GPS Logging
public class GPSLoggerService extends Service {
    /**
     * Log tag for errors caught in MyLocationListener.
     */
    private static final String tag = "CyviRo GPS Logger";
    private LocationManager lm;
    private LocationListener locationListener;

    /**
     * Static defaults: 2000 ms between updates, 0 m distance, 35 m accuracy; the static setters
     * change them for every instance at once.
     */
    private static long minTimeMillis = 2000;
    private static long minDistanceMeters = 0;
    private static float minAccuracyMeters = 35;
    // setting default value false to show debug toast
    private static boolean showingDebugToast = false;
    /**
     * The same binder is returned to every client in onBind.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Singleton fetched when the service is constructed; both location paths hand it every fix
     * before any Parse work.
     */
    LocationPubnubIniti pubnubIniti = LocationPubnubIniti.getInstance();

    private void startLoggerService() {

        new MyLocationTracker(getBaseContext()) {

            @Override
            public void onLocationFound(Location loc) {
                // The singleton is updated first, so it stays current even when no user is logged
                // in or the save throws.
                pubnubIniti.setsMY_LOCATION(loc);

                // Exceptions from the Parse update are caught and printed, so a failed save does
                // not escape the tracker callback.
                try {
                    ParseUser user;
                    user = ParseUser.getCurrentUser();
                    if (user != null) {

                        ParseGeoPoint myGeoPoints = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
                        user.put("userLocation", myGeoPoints);
                        user.saveInBackground();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    private void shutdownLoggerService() {

        // unregister listener

        if (lm != null && locationListener != null
                && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest
                .permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Runs only when lm and locationListener are both non-null and fine or coarse location
            // permission is granted; otherwise nothing is unregistered.
            lm.removeUpdates(locationListener);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();

        startLoggerService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutdownLoggerService();
    }

    public static void setMinTimeMillis(long _minTimeMillis) {

        minTimeMillis = _minTimeMillis;

    }

    public static long getMinTimeMillis() {

        return minTimeMillis;

    }

    public static void setMinDistanceMeters(long _minDistanceMeters) {

        minDistanceMeters = _minDistanceMeters;

    }

    public static long getMinDistanceMeters() {

        return minDistanceMeters;

    }

    public static float getMinAccuracyMeters() {
        return minAccuracyMeters;
    }

    public static void setMinAccuracyMeters(float minAccuracyMeters) {
        GPSLoggerService.minAccuracyMeters = minAccuracyMeters;
    }

    public static void setShowingDebugToast(boolean _showingDebugToast) {
        showingDebugToast = _showingDebugToast;
    }

    public static boolean isShowingDebugToast() {
        return showingDebugToast;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * getService is package-private, so only classes in package views can reach the service
     * instance through the binder.
     */
    public class LocalBinder extends Binder {
        GPSLoggerService getService() {
            return GPSLoggerService.this;
        }
    }

    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                try {

                    double lat = loc.getAltitude();
                    double lng = loc.getLongitude();

                    pubnubIniti.setsMY_LOCATION(loc);
                    ParseUser user;
                    user = ParseUser.getCurrentUser();

                    // Unlike the tracker path, saving here needs both a network connection and a
                    // logged-in user, and it also turns on "receivePeopleNotification".
                    if (Utils.isInternetAvailable(getBaseContext()) && user != null) {

                        ParseGeoPoint myGeoPoints = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
                        user.put("userLocation", myGeoPoints);
                        user.put("receivePeopleNotification", true);
                        user.saveInBackground();
                    }

                } catch (Exception e) {
                    // Any failure is logged under tag instead of being thrown from the listener.
                    Log.e(tag, e.toString());
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Toasts appear only while the static showingDebugToast flag is true, which defaults
            // to false.
            if (showingDebugToast)
                Toast.makeText(getBaseContext(), "onProviderDisabled: " + provider, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (showingDebugToast)
                Toast.makeText(getBaseContext(), "onProviderEnabled: " + provider, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
