/*
 * Drives the account screens end to end under Robolectric against the backend, typing into fields,
 * clicking buttons and waiting for toasts, started screens and server rows. One test covers a
 * failed and a successful log-in, the password reset and the log-out; the other covers the e-mail
 * change, the about page in two locales and both terms screens.
 */
package cyviro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import cyviro.activities.Activity_aboutCyviRo;
import cyviro.activities.Activity_terms_condition;
import cyviro.activities.Activity_terms_condition_Verified;
import cyviro.activities.LoginActivityNew;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.RetrievePasswordActivity;
import cyviro.activities.SignUpActivityNew;
import cyviro.activities.SplashViewPager;
import cyviro.activities.UpdateEmail;
import cyviro.activities.UserInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in, password reset, log-out, e-mail change, about and terms. */
public class AccountTest extends AppTest {

    /**
     * Replaces the whole field text; the id must name an EditText or the cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logInResetPasswordAndLogOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParseUser user = signUp("Lea");
        String email = user.getEmail();
        // Signing up leaves the user logged in, so logging out starts the test at the log-in
        // screen.
        ParseUser.logOut();

        LoginActivityNew login = open(new Intent(app, LoginActivityNew.class));
        type(login, R.id.login_edtEmail, email);
        type(login, R.id.login_edtPassword, "wrong-password");
        login.findViewById(R.id.login_btnLogin).performClick();
        // A wrong password must bring the toast and leave no current user.
        waitFor(() -> "Invalid username/password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ParseUser.getCurrentUser());

        login.findViewById(R.id.txtForgotPassword).performClick();
        RetrievePasswordActivity reset = open(nextStarted(login));
        // A nanoTime address under a name signUp never uses is not registered, so the reset must
        // be refused.
        type(reset, R.id.retrieve_edtPassword, "nobody" + System.nanoTime() + "@test.local");
        reset.findViewById(R.id.retrieve_btnChange).performClick();
        waitFor(() -> "This email address is not registered".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.retrieve_edtPassword, email);
        reset.findViewById(R.id.retrieve_btnChange).performClick();
        waitFor(reset::isFinishing);
        // An accepted reset closes the screen and must leave exactly one SentMail row addressed to
        // the user.
        waitFor(() -> find("SentMail", new JSONObject().put("to", email)).length() == 1);

        // The password set by signUp still logs in after the reset request.
        type(login, R.id.login_edtPassword, "secret1");
        login.findViewById(R.id.login_btnLogin).performClick();
        assertEquals(MainLandingActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());

        UserInfoActivity profile = open(new Intent(app, UserInfoActivity.class));
        profile.findViewById(R.id.btnLogout).performClick();
        // Log-out must open the splash screen and clear the current user.
        assertEquals(SplashViewPager.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void profileChangesTheEmailAndOpensAboutAndTerms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParseUser user = signUp("Max");
        UserInfoActivity profile = open(new Intent(app, UserInfoActivity.class));

        profile.findViewById(R.id.btnUpdateEmail).performClick();
        // The intent is kept so the update screen's result can be handed back to the profile
        // later.
        Intent ask = nextStarted(profile);
        UpdateEmail update = open(ask);
        String email = "max" + System.nanoTime() + "@test.local";
        type(update, R.id.newEmail, email);
        type(update, R.id.retypeEmail, "other" + email);
        update.findViewById(R.id.saveButton).performClick();
        // Asserted without waiting: the mismatch is caught on the click itself, before any server
        // call.
        assertEquals("Email and Confirm email do not match", ShadowToast.getTextOfLatestToast());
        type(update, R.id.retypeEmail, email);
        update.findViewById(R.id.saveButton).performClick();
        waitFor(update::isFinishing);
        // The change is read back from the server's user row, not from the app.
        assertEquals(email, rest("GET", "users/" + user.getObjectId(), null).getString("email"));
        // Robolectric does not deliver results by itself; the test passes the update screen's
        // result intent back, and the profile's label must then show the new address.
        shadowOf(profile).receiveResult(ask, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        assertEquals(email, ((TextView) profile.findViewById(R.id.txtEmail)).getText().toString());

        profile.findViewById(R.id.btnAbout).performClick();
        Activity about = open(nextStarted(profile));
        assertTrue(about instanceof Activity_aboutCyviRo);
        assertEquals("file:///android_asset/aboutus.html", shadowOf((WebView) about.findViewById(R.id.WebView)).getLastLoadedUrl());
        // Keeps the device locale so the finally block restores it for later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH); // a language without its own page gets the English one
        try {
            profile.findViewById(R.id.btnAbout).performClick();
            about = open(nextStarted(profile));
            assertEquals("file:///android_asset/aboutus.html", shadowOf((WebView) about.findViewById(R.id.WebView)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(device);
        }

        profile.findViewById(R.id.btnTerms).performClick();
        Activity_terms_condition_Verified verified = open(nextStarted(profile));
        verified.findViewById(R.id.btnAcceptTerms).performClick();
        waitFor(verified::isFinishing);
        // Accepting the verified terms must set isAgreed on the server's user row.
        assertTrue(rest("GET", "users/" + user.getObjectId(), null).getBoolean("isAgreed"));

        SignUpActivityNew signUp = open(new Intent(app, SignUpActivityNew.class));
        signUp.findViewById(R.id.txtTermsCond).performClick();
        Activity_terms_condition terms = open(nextStarted(signUp));
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());
        terms.findViewById(R.id.imgBack).performClick();
        // Checked right after the click: the back image finishes the terms screen at once.
        assertTrue(terms.isFinishing());
    }
}
