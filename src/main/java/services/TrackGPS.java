/*
 * Finds a last known location, trying GPS before the network provider, and keeps the latest fix
 * found for the getters.
 */
package services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known fix of the enabled GPS or network provider, read when canGetLocation is asked.
 */
public class TrackGPS {

	private final LocationManager mManager;
	private Location mLocation;

	public TrackGPS(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean canGetLocation() {
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				// A disabled provider or a missing location permission counts as no fix, and the
				// loop moves on.
				Location known = mManager.isProviderEnabled(provider) ? mManager.getLastKnownLocation(provider) : null;
				if (known != null) {
					mLocation = known;
					return true;
				}
			} catch (SecurityException ignored) {
			}
		}
		// With no new fix an earlier one still answers true; before any fix the getters return 0,
		// 0.
		return mLocation != null;
	}

	public double getLatitude() {
		return mLocation == null ? 0 : mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation == null ? 0 : mLocation.getLongitude();
	}
}
