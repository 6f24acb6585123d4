package cyviro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.karumi.dexter.Dexter;
import com.parse.Parse;
import com.parse.ParseUser;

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
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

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

    /** Lets the Parse calls still running end and their callbacks run, before Parse goes. */
    private static void settle() throws Exception {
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
}
