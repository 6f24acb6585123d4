/*
 * Starts the app the way the launcher does and follows it to the onboarding pager and to its
 * sign-up and log-in screens, saving a PNG of each with picture(). A second test checks that a
 * signed-in user goes straight home and that the Parse installation is saved. Permissions are
 * granted up front. answerPermissionScreen() takes Dexter's recorded intent off the application's
 * started list, so it runs before nextStarted(splash) reads the splash screen's next intent.
 */
package cyviro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyviro.R;
import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import cyviro.activities.LoginActivityNew;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.SignUpActivityNew;
import cyviro.activities.SplashScreen;
import cyviro.activities.SplashViewPager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android does it: the manifest's launcher intent, Dexter's permission screen
 * answered as the host would, then the onboarding pager and its sign-up and log-in screens.
 * Also the README's start command: it saves a picture of each screen reached under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void launcherReachesTheOnboardingPagerThenSignUpAndLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent must resolve to SplashScreen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        grantPermissions();

        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        picture(splash, "1-splash");
        answerPermissionScreen();
        Intent next = nextStarted(splash);
        assertEquals(SplashViewPager.class.getName(), next.getComponent().getClassName());

        Activity pager = open(next);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        // The pager must hold four pages.
        assertEquals(4, pages.getAdapter().getCount());
        picture(pager, "2-onboarding");

        // Both buttons sit on the first page. The sign-up screen is opened and pictured before the
        // log-in button is tapped on the same page.
        View page = pages.getChildAt(0);
        page.findViewById(R.id.registrationBtn).performClick();
        Intent signUp = nextStarted(pager);
        assertEquals(SignUpActivityNew.class.getName(), signUp.getComponent().getClassName());
        picture(open(signUp), "3-sign-up");

        page.findViewById(R.id.haveAcountLogin).performClick();
        Intent logIn = nextStarted(pager);
        assertEquals(LoginActivityNew.class.getName(), logIn.getComponent().getClassName());
        picture(open(logIn), "4-log-in");
    }

    @Test
    public void signedInUserStartsAtHomeAndTheInstallationIsSaved() throws Exception {
        grantPermissions();
        signUp("Ida");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        answerPermissionScreen();
        assertEquals(MainLandingActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The installation row is looked up by this device's installation id in a URL-encoded
        // where query, and exactly one must appear.
        JSONObject where = new JSONObject().put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
        waitFor(() -> rest("GET", "installations?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results").length() == 1);
    }

    /** Dexter asks through its own activity, which Robolectric only records: run it. */
    static void answerPermissionScreen() {
        // The next intent the application recorded must be Dexter's. Building that activity lets
        // it answer, and idling the main looper runs the work it posted.
        Intent dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, dexter).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void picture(Activity activity, String name) throws Exception {
        // Pending main-thread work runs first, so the screen is drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The decor view is measured and laid out at exactly 480 × 800, matching the bitmap, then
        // drawn into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs leaves an existing folder as it is. Each name becomes name.png, and a later run
        // overwrites it.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
