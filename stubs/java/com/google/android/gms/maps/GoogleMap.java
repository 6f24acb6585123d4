// Stand-in for Google Maps' GoogleMap: keeps markers, camera, map type and listeners; the my-location layer
// takes its fixes from Android's LocationManager; draws nothing. Click listeners fire only when called.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic, indoor = true, buildings = true;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private Location myLocation;
    private LocationListener locationListener;

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setMapType(int type) { mapType = type; }
    public void setTrafficEnabled(boolean enabled) { traffic = enabled; }
    public void setIndoorEnabled(boolean enabled) { indoor = enabled; }
    public void setBuildingsEnabled(boolean enabled) { buildings = enabled; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationChangeListener = listener; }
    public Location getMyLocation() { return myLocation; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }

    public void moveCamera(CameraUpdate update) { animateCamera(update, 0, null); }

    public void animateCamera(CameraUpdate update) { animateCamera(update, 0, null); }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // In this stub the camera jumps straight to its end position. The duration only delays the
        // change listener and onFinish, and onCancel is never called, unlike the real map, which
        // calls it when another movement interrupts an animation.
        final CameraPosition position = camera = update.applyTo(camera);
        handler.postDelayed(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(position);
            if (callback != null) callback.onFinish();
        }, durationMs);
    }

    /**
     * The real map throws SecurityException when no location permission is held; this stub makes
     * no check of its own, and asks every enabled provider except passive for updates.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == (locationListener != null)) return;
        if (!enabled) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            return;
        }
        locationListener = location -> {
            myLocation = location;
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        };
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        }
    }
}
