package cyviro;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Application as Robolectric starts it (it picks "Test" + the manifest's Application class). Android grants
 * the manifest's install-time permissions before the app starts; Robolectric grants none, and Parse.initialize
 * makes the eventually queue, which stays offline for good without ACCESS_NETWORK_STATE.
 */
public class TestCyviRoApplication extends CyviRoApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        super.onCreate();
    }
}
