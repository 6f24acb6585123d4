/*
 * Subclasses implement onLocationFound and get each fix on the main thread, either from provider
 * updates or as the one posted last-known fix. mTracking is the shared state. connect sets it once
 * a provider accepts the request, and disConnect clears it. The posted runnable checks it, so a
 * fix posted before a disconnect is dropped.
 */
package helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Location updates from the enabled GPS and network providers. Tracking starts when the tracker
 * is made; disConnect/stopTracking stop it and connect starts it again. The last known fix is
 * delivered first, posted to the main thread.
 */
public abstract class MyLocationTracker implements LocationListener {

	/**
	 * The minimum time between updates for each provider; the zero distance below means that even
	 * an unmoved position is reported.
	 */
	private static final long INTERVAL_MS = 8000;
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mTracking;

	public MyLocationTracker(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		connect();
	}

	public abstract void onLocationFound(Location location);

	public void connect() {
		// Calling connect again while tracking does not register a second time.
		if (mTracking)
			return;
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				// Disabled providers are skipped. If none is enabled, mTracking stays false and no
				// fix is posted.
				if (!mManager.isProviderEnabled(provider))
					continue;
				mManager.requestLocationUpdates(provider, INTERVAL_MS, 0, this, Looper.getMainLooper());
				mTracking = true;
				// Of the enabled providers' last fixes, the newer by getTime wins: a network fix 5
				// s old beats a GPS fix 60 s old.
				Location known = mManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime()))
					last = known;
			} catch (SecurityException e) {
				Log.e("MyLocationTracker", e.toString());
			}
		}
		if (last != null) {
			final Location fix = last;
			// Posted instead of called, because the constructor runs connect before the subclass's
			// own fields are initialised.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mTracking)
						onLocationFound(fix);
				}
			});
		}
	}

	public void disConnect() {
		mTracking = false;
		// One removeUpdates call ends the requests for both providers, since this same listener
		// was registered for each.
		mManager.removeUpdates(this);
	}

	public void stopTracking() {
		disConnect();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Live updates pass straight through, without the mTracking check the posted fix gets.
		onLocationFound(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
