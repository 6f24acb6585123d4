/*
 * Shows a location from a request record on a map, with a marker drawn from the request owner's
 * profile picture. onResume requests the map and reapplies the remembered Standard/Hybrid choice.
 * When the map is ready, showImage downloads the owner's picture through Parse and passes the
 * bytes to loadProfileImageForMarker. That method decodes a bitmap, or uses the default picture
 * when there are no bytes, and calls showHelpMarker. showHelpMarker inflates a custom marker view,
 * moves the camera, fills the pin with the picture and renders the view into the marker icon with
 * createDrawableFromView. The static fields objectMyRequestLocation, nearestDoctors and
 * dateLocation are read during this chain, so they must be set before the map becomes ready.
 */
package cyviro.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyviro.R;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import helper.Constants;
import helper.Utils;

import java.text.SimpleDateFormat;

import cyviro.framework.BaseActivity;

public class LocationActivityHistory extends BaseActivity
{

    public static double mLatitude = 0, mLongitude = 0;

    public static String dateLocation;
    public static boolean showAcceptedButton, showRatting, showNormalMenu, nearestDoctors, showAcceptButton;
    /**
     * objectMyRequestLocation is read by showImage and showHelpMarker through its "owner" pointer.
     * If it or its owner is null, the lookup throws and no marker is drawn.
     */
    public static ParseObject objectMyRequestLocation, pObject_nearestDoctors, statusObject;

    public static ParseObject sPARSE_OBJ;
    ImageView mImageForPin;
    Bitmap iconBitmap;
    Bundle savedInstanceState;
    public static ParseGeoPoint mGeoPoint;
    SimpleDateFormat mSDF;
    TextView txtDirection;

    /**
     * noPinPic defaults to false, so showHelpMarker takes the download path. When it is true, both
     * pin views are shown and no marker is added.
     */
    boolean isVB = true, noPinPic;
    byte[] byteDataTaxiDriverImage, byteDataCabImage;

    String pinURL;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (mMap != null) {
            mMap.clear();
        }
        sActivityLocation = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain the map fragment with id map and the two buttons found below.
        setContentView(R.layout.activity_my_loactions_maps_myrequest);
        mBtnStandard = (Button) findViewById(R.id.btnStandard);
        mBtnHybrid = (Button) findViewById(R.id.btnHybrid);
        // The starting style marks the hybrid button as selected, and onResume reapplies the
        // current choice.
        mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white_filled);
        mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white);
        mBtnStandard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnStandardView();
            }
        });
        mBtnHybrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnHybridView();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including home/up, acts as back.
        onBackPressed();

        return true;
    }

    /**
     * The button named hybrid selects the satellite map type. The flag records the choice so that
     * onResume and onMapReady can reapply it.
     */
    private void btnHybridView() {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        mHybridSelected = true;
        mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white_filled);
        mBtnHybrid.setTextColor(Color.BLACK);
        mBtnStandard.setTextColor(Color.WHITE);
        mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white);
    }

    /**
     * Clears the flag so the next resume or map-ready callback keeps the normal type, and swaps
     * the filled and outlined styles between the two buttons.
     */
    private void btnStandardView() {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        mHybridSelected = false;
        mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white_filled);
        mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white);
        mBtnHybrid.setTextColor(Color.WHITE);
        mBtnStandard.setTextColor(Color.BLACK);
    }

    private GoogleMap mMap; // Null until the map is ready.
    private Button mBtnStandard;
    private Button mBtnHybrid;
    /**
     * Starts true, so the first display uses the satellite type with the hybrid button styled as
     * selected.
     */
    private boolean mHybridSelected = true;

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        // Runs after setUpMapIfNeeded on each resume, so the button styling reapplies the last
        // choice whenever the screen returns. On the first resume the map is still null, so only the
        // styling changes.
        if (mHybridSelected) {
            btnHybridView();
        } else {
            btnStandardView();
        }
    }


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment supportMapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later on the main thread, so anything that needs mMap, including
            // showImage, is started from this callback.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    // Check if we were successful in obtaining the map.
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.setIndoorEnabled(true);
                        mMap.setMapType(mHybridSelected ? GoogleMap.MAP_TYPE_SATELLITE
                                : GoogleMap.MAP_TYPE_NORMAL); // Matches the
                        // selected
                        // button
                        mMap.setTrafficEnabled(false);
                        // Called only after mMap is set, because showHelpMarker uses mMap directly
                        // without a null check.
                        showImage();
                    }
                }
            });

        }
    }

    /**
     * Fetches the request owner's profile picture and hands it to the marker code.
     * The download runs in the background and the marker code runs in its callback. An owner
     * without a picture gets the default one; a missing owner throws and is only logged, leaving
     * the map without a marker.
     */
    public void showImage() {
        ParseFile image;
        try {
            image = objectMyRequestLocation.getParseObject("owner").getParseFile("profileImage");
            // No picture on the owner falls back to the default image, with no URL.
            if (image == null) {
                loadProfileImageForMarker(null, null);
            } else if (!image.equals(null) && !image.equals("")) {
                // The URL is captured before the download starts and passed along, so it can be
                // stored in pinURL.
                final String imageUrl = image.getUrl();
                image.getDataInBackground(new GetDataCallback() {

                    @Override
                    public void done(byte[] data, ParseException e) {
                        // On a download error only the stack trace is printed; no marker is drawn
                        // and no message is shown.
                        if (e == null) {
                            loadProfileImageForMarker(data, imageUrl);
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (NullPointerException nullPointer) {
            // Reached when objectMyRequestLocation or its owner is null; the error is logged and
            // the map is left without a marker.
            Log.e("NullExc", "Line179");
        } catch (Exception e) {
            Log.e("Exception", "Line181");

        }
    }

    /**
     * Scales to a width-by-width square without filtering. For example, a 400x300 bitmap with
     * width 175 becomes 175x175, so the aspect ratio is not kept.
     */
    private Bitmap resize(Bitmap bp, int width) {
        return Bitmap.createScaledBitmap(bp, width, width, false);
    }

    private void showHelpMarker(double lat, double lng) {

        // The dialog is dismissed inside both download callbacks, whether the download succeeds or
        // fails, and directly on the paths that start no download.
        showLoadingDialog();
        // Declared final because the download callbacks below fill it in and add it to the map.
        final MarkerOptions markerOptions = new MarkerOptions();
        // Inflated with no parent, so the view has no layout params until createDrawableFromView
        // gives it some.
        final View marker = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);

        final ImageView noPic = (ImageView) marker.findViewById(R.id.img_pin_no_pic);

        final LatLng mCyviRoLatLng = new LatLng(lat, lng);

        // The marker is skipped only when both coordinates are -1. For example, (-1, 5) still
        // moves the camera and draws a marker at that point.
        if (lat != -1 || lng != -1) {
            mImageForPin = (ImageView) marker.findViewById(R.id.img_pin);
            CameraPosition mCameraPosition = new CameraPosition(mCyviRoLatLng, 16.0f, 45.0f, 0.0f);
            CameraUpdate mCameraUpdate = CameraUpdateFactory
                    .newCameraPosition(mCameraPosition);
            // A four-second animation to zoom 16 with a 45 degree tilt, started before the picture
            // download finishes.
            mMap.animateCamera(mCameraUpdate, 4000, null);
            markerOptions.position(mCyviRoLatLng);
            if (!noPinPic) {
                noPic.setVisibility(View.VISIBLE);
                // nearestDoctors only changes the marker title: false gives "Request Location" and
                // true gives "Your Request Location". Both branches fetch the same owner picture.
                if (!nearestDoctors) {

                    // The owner's picture is requested again here, and its bytes go into the pin
                    // view before the view is rendered.
                    ParseFile image = objectMyRequestLocation.getParseObject("owner").getParseFile("profileImage");
                    // Parse delivers this callback on the main thread, so it may touch views and
                    // mMap directly. Without a picture it runs at once with no data.
                    GetDataCallback shown = new GetDataCallback() {

                        @Override
                        public void done(byte[] data, ParseException e) {
                            dismissLoadingDialog();
                            if (e == null) {

                                if (iconBitmap != null) {
                                    Bitmap.createScaledBitmap(iconBitmap, 175, 175, false);
                                }

                                markerOptions.title("Request Location");

                                // Fills the pin image view with the downloaded bytes, or with null
                                // when the owner has no picture.
                                Utils.loadProfileImage(LocationActivityHistory.this,
                                        data, mImageForPin);

                                // Renders the whole inflated marker layout, pin image included,
                                // into one bitmap. The pin must therefore be filled before this
                                // line.
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                        createDrawableFromView(LocationActivityHistory.this,
                                                marker)));

                                // The icon and title are set before addMarker, and the snippet
                                // comes from the static dateLocation.
                                mMap.addMarker(markerOptions).setSnippet(
                                        dateLocation);
                            } else {
                                int errorCode = e.getCode();

                                // Connection failure, object not found and timeout all show the
                                // same toast, and other codes stay silent. No marker is added in
                                // any of these cases.
                                switch (errorCode) {

                                    case ParseException.CONNECTION_FAILED:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();

                                        break;

                                    case ParseException.OBJECT_NOT_FOUND:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();

                                        break;

                                    case ParseException.TIMEOUT:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    };
                    // With no picture the callback runs at once with null data and no error, so it
                    // takes the success path and still draws the marker.
                    if (image == null)
                        shown.done(null, null);
                    else
                        image.getDataInBackground(shown);
                } else {
                    ParseFile image = objectMyRequestLocation.getParseObject("owner").getParseFile("profileImage");
                    GetDataCallback shown = new GetDataCallback() {

                        @Override
                        public void done(byte[] data, ParseException e) {
                            dismissLoadingDialog();
                            if (e == null) {
                                if (iconBitmap != null) {
                                    Bitmap.createScaledBitmap(iconBitmap, 175, 175, false);
                                }

                                markerOptions.title("Your Request Location");

                                Utils.loadProfileImage(LocationActivityHistory.this,
                                        data, mImageForPin);

                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                        createDrawableFromView(LocationActivityHistory.this,
                                                marker)));

                                mMap.addMarker(markerOptions).setSnippet(
                                        dateLocation);
                            } else {
                                int errorCode = e.getCode();

                                switch (errorCode) {

                                    case ParseException.CONNECTION_FAILED:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();

                                        break;

                                    case ParseException.OBJECT_NOT_FOUND:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();

                                        break;

                                    case ParseException.TIMEOUT:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    };
                    if (image == null)
                        shown.done(null, null);
                    else
                        image.getDataInBackground(shown);
                }
            } else {
                // This path runs when noPinPic is true: both pin views are made visible and no
                // marker is added.
                mImageForPin.setVisibility(View.VISIBLE);
                noPic.setVisibility(View.VISIBLE);
                dismissLoadingDialog();
            }
        } else {
            // Both coordinates are -1: the camera does not move and no marker is drawn, but the
            // dialog is still closed.
            dismissLoadingDialog();
        }
    }

    /**
     * The context must be an Activity, because of the cast below. The screen sizes are passed as
     * raw measure specs with no mode bits, which Android reads as UNSPECIFIED, so the view takes
     * its natural size. The bitmap is then sized to that measured width and height.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Any wrap_content params will do; they only let measure run on a view that has no parent.
        view.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Null data means the default profile drawable; otherwise the bytes are decoded. The bitmap
     * and URL are stored in fields before the marker is built.
     */
    private void loadProfileImageForMarker(byte[] data, String url) {

        Bitmap bm = null;
        try {

            if (data == null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.defaultprofile);
            } else {
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            pinURL = url;
            iconBitmap = bm;
            // The marker position comes from the coordinates in Constants, not from the request
            // object.
            showHelpMarker(Constants.sVBG_Latitude, Constants.sVBG_Longitude);
            // If decodeByteArray could not decode the data, bm is null and this throws. The
            // exception is caught below, but only after showHelpMarker has already run.
            bm.getWidth();
        } catch (OutOfMemoryError e) {
            if (bm != null) {
                @SuppressWarnings("unused")
                Bitmap bitmap = resize(bm, 175);
            }
            e.printStackTrace();
        } catch (NullPointerException nullPointer) {
            Log.e("NullExc", "Line179");
        } catch (Exception e) {
            Log.e("Exception", "Line181");

        }
    }

}
