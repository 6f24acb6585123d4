/*
 * Shows the splash layout, asks for location, SMS and contacts permissions through Dexter, and
 * once the report arrives routes the user onward after a four-second delay. The permission
 * callback reads coordinates from TrackGPS, reverse-geocodes a country only when every requested
 * permission was granted, and then starts the timer thread. The fields selectedIndia and
 * countryName are written by getLocation and read by the timer, while latitude and longitude are
 * written in the callback and used by getLocation as a fallback. The rest of onCreate sets up
 * Crashlytics, the Parse installation and a Firebase event without waiting for the permission
 * result.
 */
package cyviro.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyviro.R;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import helper.Constants;
import helper.Utils;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import services.TrackGPS;

public class SplashScreen extends Activity {
    /**
     * Starts false and becomes true only when a geocoded country name equals "India" ignoring
     * case; the timer copies it to Constants.selectedIndia and into the landing intent.
     */
    boolean selectedIndia=false;
    WebView wv;
    String latlng = "0.0";
    /**
     * Stays empty until some geocode succeeds, and is passed to MainLandingActivity even if still
     * empty.
     */
    String countryName = "";


    private TrackGPS gps;
    /**
     * Both stay 0.0 when gps.canGetLocation() is false, so the fallback geocode in getLocation
     * then asks for the point at latitude 0, longitude 0.
     */
    double longitude, latitude;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // Created before the permission request so the callback can query it.
        gps = new TrackGPS(this);
        Dexter.checkPermissions(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                List<String> grantedPermission = new ArrayList<String>();
                for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                    // The contains check keeps each granted permission name at most once.
                    if (!grantedPermission.contains(response.getPermissionName())) {
                        grantedPermission.add(response.getPermissionName());
                    }
                }
                // Coordinates are read before getLocation runs because its fallback branch
                // geocodes these fields.
                if (gps.canGetLocation()) {

                    longitude = gps.getLongitude();
                    latitude = gps.getLatitude();
                }
                // If any of the four permissions is denied, no geocoding happens and the landing
                // screen gets an empty country and selectedIndia false.
                if (report.areAllPermissionsGranted()) {
                    getLocation();
                }
                // Runs whatever the grant outcome; getLocation has already returned synchronously,
                // so the timer sees the geocoded values.
                launchLandingScreen();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Lets the system permission dialog continue without showing any rationale of its
                // own.
                token.continuePermissionRequest();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        Fabric.with(this, new Crashlytics());
        ParseACL defaultACL = new ParseACL();
        defaultACL.setPublicReadAccess(true);
        defaultACL.setPublicWriteAccess(true);
        ParseACL.setDefaultACL(defaultACL, true);
        // The installation is saved in the background and the result is not observed here.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.saveInBackground();

        // Initialize Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Splash", "SplashScreen"); //Name and category
        mFirebaseAnalytics.logEvent("SplashScreenEvent", bundle);
        Utils.getUniqueChannel("ShASfYqZOL", "fOxokxzz5F");

    }

    private void launchLandingScreen() {

        // A plain thread sleeps 4000 ms and then picks the next screen from whether a Parse user
        // is logged in.
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(4000);
                    // Written before the branch, so the global flag is set on both the logged-in
                    // and the logged-out path.
                    Constants.selectedIndia = selectedIndia;
                    if (ParseUser.getCurrentUser() != null) {
                        Intent intent = new Intent(SplashScreen.this, MainLandingActivity.class);
                        intent.putExtra("selectedIndia", selectedIndia);
                        intent.putExtra("countryName", countryName);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack so Back does not return
                        // to it.
                        finish();
                    } else {
                        Intent i = new Intent(getBaseContext(), SplashViewPager.class);
                        startActivity(i);
                        finish();
                    }

                } catch (Exception e) {

                }
            }
        };
        timer.start();
    }

    /**
     * The empty body means Back presses do nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the newest intent so later getIntent calls return it rather than the launch
        // intent.
        this.setIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The Branch session is closed every time the activity stops.
        Branch.getInstance(getApplicationContext()).closeSession();
    }

    /**
     * Walks every location provider and reverse-geocodes either that provider's last known fix or
     * the stored coordinates, overwriting countryName and selectedIndia on each hit, so the last
     * provider that yields an address wins. For example, with providers gps, network and passive
     * where only network has a fix, network geocodes its fix, but passive then geocodes the stored
     * coordinates and its result is what remains.
     */
    private void getLocation() {
        geocoder = new Geocoder(this);
        try {
            LocationManager lm = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    try {
                        // Asks for at most one address, and only the first element is read.
                        List<Address> addresses = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            countryName = addresses.get(0).getCountryName();
                            if (countryName.equalsIgnoreCase("India")) {
                                selectedIndia = true;
                            } else {
                                selectedIndia = false;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No last known fix from this provider: fall back to the stored coordinates
                    try {
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            countryName = addresses.get(0).getCountryName();
                            if (countryName.equalsIgnoreCase("India")) {
                                selectedIndia = true;
                            } else {
                                selectedIndia = false;
                            }
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }


}
