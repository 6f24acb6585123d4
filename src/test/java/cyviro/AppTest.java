package cyviro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.parse.Parse;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;
import cyviro.activities.MainLandingActivity;
import helper.LocationPubnubIniti;
import pubnub.PubnubUtil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the app as Robolectric hosts it, with the local services of the README. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String SERVER = System.getProperty("cyviro.parseServer");

    /**
     * Parse may be initialised once per sandbox, and Dexter keeps its first Application and any
     * unanswered request: the next test's Application initialises both again.
     */
    @After
    public void resetLibraries() throws Exception {
        settle();
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Lets the Parse calls still running end and their callbacks run (before Parse goes). */
    protected static void settle() throws Exception {
        Field network = Class.forName("com.parse.ParseRequest").getDeclaredField("NETWORK_EXECUTOR");
        network.setAccessible(true);
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) network.get(null), (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR};
        long deadline = System.currentTimeMillis() + 5000;
        for (ThreadPoolExecutor pool : pools) {
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as a user waits on a screen. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A signed-in user with the fields ReferalActivity's sign-up writes, plus the given ones. */
    protected static ParseUser signUp(String firstName, Object... fields) throws Exception {
        String email = firstName.toLowerCase() + System.nanoTime() + "@test.local";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret1");
        user.put("firstName", firstName);
        user.put("lastName", "");
        user.put("accountType", "normal");
        user.put("receivePeopleNotification", true);
        user.put("contactNumber", "+91" + (System.nanoTime() % 10000000000L));
        for (int i = 0; i < fields.length; i += 2) user.put((String) fields[i], fields[i + 1]);
        user.signUp();
        return user;
    }

    /** Grants what SplashScreen asks Dexter for and what the camera and map screens check. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Waits for the next screen that the given one starts. */
    protected static Intent nextStarted(Activity from) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Starts the screen an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The backend's REST API with the master key, for seeding rows and reading what the app wrote. */
    protected static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "cyviro-local-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    protected static JSONObject ptr(String cls, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", cls).put("objectId", id);
    }

    protected static JSONObject geo(double lat, double lng) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng);
    }

    protected static String enc(Object where) throws Exception {
        return URLEncoder.encode(where.toString(), "UTF-8");
    }

    /** Rows of a class matching a where clause, read with the master key. */
    protected static JSONArray find(String cls, Object where) throws Exception {
        return rest("GET", "classes/" + cls + "?where=" + enc(where), null).getJSONArray("results");
    }

    /** Seeds a row of a class from key, value pairs; its objectId. */
    protected static String row(String cls, Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return rest("POST", "classes/" + cls, o).getString("objectId");
    }

    /** Row i of a list as its adapter binds it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    protected static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** A private field (static when o is a class), as the stand-in map and its markers keep them. */
    protected static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** The markers on a screen's map (its field mMap). */
    protected static List<?> markers(Activity screen) throws Exception {
        Object map = field(screen, "mMap");
        return map == null ? new ArrayList<>() : (List<?>) field(map, "markers");
    }

    /** The responder's device publishes its fix until the screen's map shows that one pin. */
    protected static void responderAt(Activity screen, String responder, double lat, double lng) throws Exception {
        final int[] n = {0};
        waitFor(() -> {
            if (n[0]++ % 25 == 0) PubnubUtil.getInstance().publishLocation("Location-" + responder, lat, lng);
            List<?> pins = markers(screen);
            return pins.size() == 1 && ((LatLng) field(pins.get(0), "position")).latitude == lat;
        });
    }

    /** The home screen the intent opens with a location fix, as the app's own tracker delivers it. */
    protected static MainLandingActivity home(double lat, double lng, Intent intent) throws Exception {
        grantPermissions();
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(lat);
        at.setLongitude(lng);
        at.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
        MainLandingActivity home = Robolectric.buildActivity(MainLandingActivity.class, intent).setup().get();
        waitFor(() -> LocationPubnubIniti.getInstance().getsMY_LOCATION() != null
                && LocationPubnubIniti.getInstance().getsMY_LOCATION().getLatitude() == lat);
        return home;
    }
}
