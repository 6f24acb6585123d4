/*
 * Walks a new user through onboarding under Robolectric against the Parse backend. fill() opens
 * the pager's sign-up form and submits it. The verification code is read from the SentSms row the
 * backend records. The contacts, members and Medical ID screens follow, each started intent opened
 * in turn. Backend rows are checked over REST with find(). Static state on the sign-up contact
 * screen and in Constants is set before the flow starts. A second test checks that a number
 * already held by a user is refused.
 */
package cyviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyviro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cyviro.activities.ContactsActivityDBForSignUp;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.Medical_ID_Activity;
import cyviro.activities.ReferalActivity;
import cyviro.activities.SignUpActivityNew;
import cyviro.activities.SplashViewPager;
import helper.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the onboarding pager through the code check, contacts, and Medical ID to the home screen. */
public class SignUpTest extends AppTest {

    /**
     * Gives a ten-digit number from 9 followed by the last nine digits of nanoTime. For example, a
     * remainder of 123456789 gives 9123456789.
     */
    static String digits() {
        return String.valueOf(9000000000L + System.nanoTime() % 1000000000L);
    }

    static JSONArray find(String cls, String key, Object value) throws Exception {
        return find(cls, new JSONObject().put(key, value));
    }

    /**
     * Opens the pager, taps registration on its first page and submits the form with the given
     * number and a unique email. The form is returned so the caller can read what it started or
     * toasted.
     */
    static SignUpActivityNew fill(String number) throws Exception {
        SplashViewPager pager = open(new Intent(RuntimeEnvironment.getApplication(), SplashViewPager.class));
        ((ViewPager) pager.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.registrationBtn).performClick();
        SignUpActivityNew form = open(nextStarted(pager));
        AccountTest.type(form, R.id.signupFirstNameEditText, "Nia");
        AccountTest.type(form, R.id.signupEmailEditText, "nia" + System.nanoTime() + "@test.local");
        AccountTest.type(form, R.id.signupNumberEditText, number);
        AccountTest.type(form, R.id.signupPasswordTextView, "secret123");
        form.findViewById(R.id.registrationBtn).performClick();
        return form;
    }

    /** The sign-up contact screen keeps statics that point at an earlier test's database. */
    static void freshContactScreen() throws Exception {
        // Each of the three named static fields is set to null by reflection. This must run before
        // the screen opens for the reset to count.
        for (String name : new String[]{"sADDED_ARRAY_LIST", "db", "checkBoxCheck"}) {
            Field f = ContactsActivityDBForSignUp.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void newUserSignsUpFromThePagerToTheHomeScreen() throws Exception {
        grantPermissions();
        freshContactScreen();
        // friend exists only in the phone book. registered also belongs to a backend user stored
        // with the 0091 prefix, so the contacts screen should mark it as confirmed.
        String friend = digits(), registered = digits();
        rest("POST", "users", new JSONObject().put("username", "ola" + registered).put("password", "secret123")
                .put("contactNumber", "0091" + registered));
        ContactsSyncTest.phoneBook("Rita", "+44 " + friend, "Ola", "+91 " + registered);
        Constants.selectedIndia = true; // as SplashScreen sets it on a device in India

        // The backend keeps the number with 0091, while the form gets the ten digits after it.
        String number = "0091" + digits();
        SignUpActivityNew form = fill(number.substring(4));
        ReferalActivity check = open(nextStarted(form));
        // The code is read from the SentSms row addressed to the full number. A wrong code must be
        // refused first with the toast shown.
        waitFor(() -> find("SentSms", "to", number).length() == 1);
        String code = find("SentSms", "to", number).getJSONObject(0).getString("code");
        EditText otp = (EditText) check.findViewById(R.id.otpTextView);
        otp.setText("99999");
        check.findViewById(R.id.verifyBtn).performClick();
        assertEquals("OPT Code is Wrong", ShadowToast.getTextOfLatestToast());
        otp.setText(code);
        check.findViewById(R.id.verifyBtn).performClick();
        ContactsActivityDBForSignUp contacts = open(nextStarted(check));
        // Verifying must create the user row with the typed first name and exactly one UserInfo
        // row for it.
        JSONObject user = find("_User", "contactNumber", number).getJSONObject(0);
        assertEquals("Nia", user.getString("firstName"));
        JSONObject me = ptr("_User", user.getString("objectId"));
        assertEquals(1, find("UserInfo", "user", me).length());

        ListView list = (ListView) contacts.findViewById(R.id.txt_contactsListView);
        // Two rows are expected, with the registered contact first once its confirmed label shows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && row(list, 0).findViewById(R.id.contact_txtCofirm).getVisibility() == View.VISIBLE);
        View ola = row(list, 0), rita = row(list, 1);
        assertEquals("Confirmed", text(ola, R.id.contact_txtCofirm));
        ola.findViewById(R.id.checkBox1).performClick();
        rita.findViewById(R.id.checkBox1).performClick();
        // Both contacts are ticked and added. The SMS invite goes only to the unregistered one,
        // with +44 rewritten to 0044 and a trailing ", " separator.
        contacts.findViewById(R.id.btnAddContact).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent sms = nextStarted(contacts);
        assertEquals("sms:0044" + friend + ", ", sms.getDataString());
        // The SMS result is handed back by hand so the flow moves on to the members screen.
        shadowOf(contacts).receiveResult(sms, Activity.RESULT_OK, null);

        Activity members = open(nextStarted(contacts));
        // The red-cross control is hidden on this new user's members screen.
        assertEquals(View.GONE, members.findViewById(R.id.btn_redCross).getVisibility());
        members.findViewById(R.id.btn_medicalID).performClick();
        Medical_ID_Activity medical = open(nextStarted(members));
        // Waits until the latest dialog has closed, then edits medications and saves from the top
        // edit control. That must start home and store the value on the user's UserInfo row.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) medical.findViewById(R.id.edtMedications)).setText("Insulin");
        medical.findViewById(R.id.txtEditTop).performClick();
        assertEquals(MainLandingActivity.class.getName(), nextStarted(medical).getComponent().getClassName());
        waitFor(() -> "Insulin".equals(find("UserInfo", "user", me).getJSONObject(0).optString("medications")));
    }

    @Test
    public void registeredNumberIsRefused() throws Exception {
        String number = digits();
        rest("POST", "users", new JSONObject().put("username", "reg" + number).put("password", "secret123")
                .put("contactNumber", "0091" + number));
        SignUpActivityNew form = fill(number);
        // The already-held number must bring the toast and start no further screen.
        waitFor(() -> "This number is already registered!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
