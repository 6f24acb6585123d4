/*
 * Tests the Medical ID screen through Robolectric against the live backend: each test signs a user
 * up, gives them a UserInfo row with info(), drives the screen's views and dialogs, then checks
 * the row through REST. The helpers below are shared with other tests: choose() picks a dialog
 * item, and crop() runs the crop screen and passes its result back to the caller. png() writes
 * pictures for picker and camera results, and stored() and shown() read back what the backend
 * keeps and what a view displays. The UserInfo link must be saved on the user before a screen
 * opens, because the screen reads the row it points to.
 */
package cyviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyviro.R;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Calendar;

import cyviro.activities.Activity_MembersVarification;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.Medical_ID_Activity;
import cyviro.activities.TrustedNetworkActivity;
import cyviro.activities.UserInfoActivity;
import eu.janmuller.android.simplecropimage.CropImage;
import helper.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Medical ID, own (from the profile), another user's (read only) and in the sign-up steps. */
public class MedicalIdTest extends AppTest {

    /**
     * Covers entering the data and refusing a birth year that is not before the current one, then
     * checks the four fields that the save writes.
     */
    @Test
    public void ownMedicalIdIsEditedAndSavedWithABirthDateBeforeThisYear() throws Exception {
        // Runs before any screen is built, so permission prompts do not interrupt the flow.
        grantPermissions();
        // Only the row's object id is used later, to fetch the saved values over REST.
        ParseObject info = info(signUp("Ines"));
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.btnMedicalId).performClick();
        // The profile's Medical ID button starts the screen, and open() builds the activity from
        // that started intent.
        Medical_ID_Activity med = open(nextStarted(profile));
        // N/A in the date field shows that the screen has loaded a row without a birth date; the
        // edits start only after that.
        waitFor(() -> "N/A".equals(text(med, R.id.txtDateOfBirth)));

        ((EditText) med.findViewById(R.id.edtMedications)).setText("Insulin");
        ((EditText) med.findViewById(R.id.edtAllergies)).setText("Penicillin");
        // Position 6 of the blood-group list is expected to be O+, as the REST check below
        // asserts.
        bloodGroup(med, 6);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // A date in the current year is refused with a toast and leaves the field empty rather
        // than N/A.
        birthDate(med, thisYear, 0, 1);
        assertEquals(med.getString(R.string.please_select_a_proper_year_of_birth), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(med, R.id.txtDateOfBirth));
        // The picker's month is zero-based like Calendar's, so 4 becomes May and the field reads
        // 1990, May, 12.
        birthDate(med, 1990, 4, 12);
        assertEquals("1990, May, 12", text(med, R.id.txtDateOfBirth));

        // The top-bar text acts as the save button for the user's own ID; the screen finishes once
        // the save is done.
        med.findViewById(R.id.txtEditTop).performClick();
        waitFor(med::isFinishing);
        assertEquals(med.getString(R.string.medical_id_has_been_successfully_updated), ShadowToast.getTextOfLatestToast());
        // The row is fetched over REST rather than through the cached ParseObject, so the
        // assertions see what the backend holds.
        JSONObject saved = rest("GET", "classes/UserInfo/" + info.getObjectId(), null);
        assertEquals("O+", saved.getString("bloodGroup"));
        assertEquals("Insulin", saved.getString("medications"));
        assertEquals("Penicillin", saved.getString("allergies"));
        // Parse stores dates as UTC instants, so the prefix accepts both the 11th and the 12th
        // when local midnight falls on the previous UTC day.
        assertTrue(saved.getJSONObject("dateOfBirth").getString("iso").startsWith("1990-05-1"));
    }

    /**
     * Covers three upload paths: gallery pick for the front card, camera capture for the ECG, and
     * the third dialog item for the back card.
     */
    @Test
    public void cardAndEcgPhotosArePickedOrTakenCroppedAndStored() throws Exception {
        grantPermissions();
        // The camera path needs mounted external storage for the capture file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String info = info(signUp("Ines")).getObjectId();
        // The userInfo extra opens the screen straight away for the signed-in user's own row,
        // without going through the profile.
        Medical_ID_Activity med = open(new Intent(RuntimeEnvironment.getApplication(), Medical_ID_Activity.class)
                .putExtra("userInfo", true));
        waitFor(() -> "N/A".equals(text(med, R.id.txtDateOfBirth)));

        // Item 1 of the upload dialog starts a picker, which is answered next with a file URI as
        // if from the gallery.
        choose(med, R.id.txtInsurancePicFrontUpload, 1);
        File picked = png(60, 40, new File(med.getCacheDir(), "gallery.png"));
        shadowOf(med).receiveResult(nextStarted(med), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(med);
        Bitmap card = stored(info, "insuranceImage1");
        // The test expects a square crop on the shorter side, so the 60×40 picture is stored as
        // 40×40.
        assertEquals(40, card.getWidth());
        assertEquals(40, card.getHeight());

        choose(med, R.id.txtECGUpload, 0);
        // Item 0 starts a camera intent, and the test writes the captured picture to the
        // EXTRA_OUTPUT path itself before returning RESULT_OK with no data.
        Intent camera = nextStarted(med);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        png(30, 50, new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(med).receiveResult(camera, Activity.RESULT_OK, null);
        crop(med);
        // A 30×50 capture is expected back with height 30, the shorter side.
        assertEquals(30, stored(info, "ecgImage").getHeight());

        ImageView front = (ImageView) med.findViewById(R.id.imgFrontSide);
        ImageView back = (ImageView) med.findViewById(R.id.imgInsuranceBackSide);
        // Item 2 needs no pick or crop here; the test only waits for an insuranceImage2 file to
        // appear in the row.
        choose(med, R.id.txtInsurancePicBackUpload, 2);
        stored(info, "insuranceImage2");
        // After the back-side upload the back image becomes enabled, and the front view must still
        // show the 40-wide card.
        waitFor(back::isEnabled);
        assertEquals(40, shown(front));
    }

    /**
     * Opens another user's ID from the trusted-network list and checks that it cannot be edited
     * and that each picture opens on its own.
     */
    @Test
    public void anotherUsersMedicalIdIsReadOnlyAndEachCardOpensItsOwnPicture() throws Exception {
        grantPermissions();
        ParseUser other = signUp("Omar");
        ParseObject info = info(other);
        info.put("bloodGroup", "AB-");
        info.put("medications", "Aspirin");
        // 40×20 and 20×40 pictures, so widths 40 and 20 tell the card apart from the ECG.
        info.put("insuranceImage1", file(40, 20));
        info.put("ecgImage", file(20, 40));
        info.save();
        ParseUser me = signUp("Ines");
        // The row makes the signed-in user a trusted user of the other account, which puts the
        // other account in the network list.
        rest("POST", "classes/TrustedNetwork", new JSONObject().put("user", ptr("_User", other.getObjectId())).put("trustedUser", ptr("_User", me.getObjectId())));

        // The static flag keeps its value across tests in the same JVM, so it is reset before the
        // screen is built.
        TrustedNetworkActivity.trustedNetwork = false;
        TrustedNetworkActivity network = Robolectric.buildActivity(TrustedNetworkActivity.class).setup().get();
        StartAppTest.answerPermissionScreen();
        ListView requests = (ListView) network.findViewById(R.id.trustedNetReqListView);
        waitFor(() -> requests.getAdapter() != null);
        // The adapter's first row view is built directly and its Medical ID button is clicked; the
        // list itself needs no layout for this.
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.btnMedical_Id).performClick();
        Medical_ID_Activity med = open(nextStarted(network));
        ImageView front = (ImageView) med.findViewById(R.id.imgFrontSide);
        ImageView ecg = (ImageView) med.findViewById(R.id.imgECG);
        // Both pictures load asynchronously from their file URLs, so the test waits for both
        // widths.
        waitFor(() -> shown(front) == 40 && shown(ecg) == 20);
        assertEquals("AB-", text(med, R.id.txtSpinner));
        assertEquals("Aspirin", text(med, R.id.edtMedications));
        assertFalse(med.findViewById(R.id.edtMedications).isEnabled());
        // The upload controls are hidden and the fields disabled when someone else's ID is viewed.
        assertFalse(med.findViewById(R.id.txtInsurancePicFrontUpload).isShown());
        // Empty top-bar text means no save or edit action is offered.
        assertEquals("", text(med, R.id.txtEditTop));

        // Each tap starts a viewer on its own picture: the card's width is 40, the ECG's is 20.
        assertEquals(40, viewed(med, front));
        assertEquals(20, viewed(med, ecg));
        // Viewing the ECG leaves the card's view unchanged.
        assertEquals(40, shown(front));
    }

    /**
     * Covers saving during sign-up: the flow goes straight on to the home screen, the row gets the
     * blood group, and exactly one toast appears.
     */
    @Test
    public void signUpMedicalIdIsSavedOnceAndGoesOnToTheNextStep() throws Exception {
        grantPermissions();
        // A static flag that persists across tests; it is set before the sign-up step screen is
        // built.
        Constants.selectedIndia = true;
        String info = info(signUp("Ines")).getObjectId();
        Activity step = Robolectric.buildActivity(Activity_MembersVarification.class).setup().get();
        step.findViewById(R.id.btn_medicalID).performClick();
        Medical_ID_Activity med = open(nextStarted(step));
        waitFor(() -> "N/A".equals(text(med, R.id.txtDateOfBirth)));
        // Position 0 is expected to be A+, as the REST wait below checks.
        bloodGroup(med, 0);

        med.findViewById(R.id.txtEditTop).performClick();
        // The next screen starts as soon as the save is pressed, before the backend has the value,
        // so the REST check afterwards has to wait.
        assertEquals(MainLandingActivity.class.getName(), nextStarted(med).getComponent().getClassName());
        waitFor(() -> "A+".equals(rest("GET", "classes/UserInfo/" + info, null).optString("bloodGroup")));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Exactly one toast, after waiting for the first, shows that the save was not reported
        // twice.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The UserInfo row ReferalActivity's sign-up makes for a new user. */
    static ParseObject info(ParseUser user) throws Exception {
        // The row is saved first so that it has an object id before the user points to it; the
        // user is then saved with the link.
        ParseObject info = new ParseObject("UserInfo");
        info.put("medicalNote", "");
        info.put("user", user);
        info.save();
        user.put("info", info);
        user.save();
        return info;
    }

    /**
     * Clicking the text field brings up the spinner; after the selection, the test waits until the
     * text field shows the chosen item, which is when the choice has been applied.
     */
    static void bloodGroup(Medical_ID_Activity med, int position) throws Exception {
        med.findViewById(R.id.txtSpinner).performClick();
        ((Spinner) med.findViewById(R.id.spinnerBloodGroup)).setSelection(position);
        String group = (String) ((Spinner) med.findViewById(R.id.spinnerBloodGroup)).getItemAtPosition(position);
        waitFor(() -> group.equals(text(med, R.id.txtSpinner)));
    }

    /** Picks a day in the date picker the field opens and presses OK. */
    static void birthDate(Medical_ID_Activity med, int year, int month, int day) throws Exception {
        med.findViewById(R.id.txtDateOfBirth).performClick();
        // A one-element array lets the lambda store the fragment it finds, as a lambda cannot
        // assign a captured local.
        DatePickerDialog[] picker = new DatePickerDialog[1];
        // Both the fragment and its view must exist, because the OK button is looked up inside
        // that view.
        waitFor(() -> (picker[0] = (DatePickerDialog) med.getFragmentManager().findFragmentByTag("Datepickerdialog")) != null
                && picker[0].getView() != null);
        picker[0].onDayOfMonthSelected(year, month, day);
        picker[0].getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
    }

    /**
     * Clicks the button, then clicks the item at the given index in the most recent AlertDialog;
     * this assumes the button opened a list dialog.
     */
    static void choose(Activity med, int button, int item) {
        med.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    /** Runs the crop screen the Medical ID starts and hands its result back. */
    static void crop(Activity med) throws Exception {
        // The crop intent is the next activity that the caller started, so call this right after
        // the picker or camera result has been delivered.
        Intent crop = nextStarted(med);
        Activity screen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // The crop screen's result code and data are passed back to the caller as if it had
        // returned.
        shadowOf(med).receiveResult(crop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Writes a blank ARGB bitmap of the given size as PNG and returns the same file, so it can be
     * used directly as a result URI.
     */
    static File png(int width, int height, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Uploads an in-memory PNG; save() completes the upload before the file is put in a row.
     */
    static ParseFile file(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        ParseFile file = new ParseFile("Photo.png", out.toByteArray());
        file.save();
        return file;
    }

    /** The picture the backend stores in a UserInfo file field, once it is there. */
    static Bitmap stored(String info, String field) throws Exception {
        // A one-element array for lambda capture; each check fetches the row again, and the
        // field's presence means the upload is done.
        JSONObject[] row = new JSONObject[1];
        waitFor(() -> (row[0] = rest("GET", "classes/UserInfo/" + info, null)).has(field));
        // Downloads the file from the URL the backend gives for the field and decodes it.
        return BitmapFactory.decodeStream(new URL(row[0].getJSONObject(field).getString("url")).openStream());
    }

    /** Taps a picture: the width of the image the viewer is asked to show. */
    static int viewed(Activity med, ImageView picture) throws Exception {
        // The viewer intent's data must be a local file path, because the bitmap is decoded from
        // that path.
        picture.performClick();
        Intent view = nextStarted(med);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return BitmapFactory.decodeFile(view.getData().getPath()).getWidth();
    }

    /** Width of the picture an image view shows, -1 when it shows none. */
    static int shown(ImageView view) {
        // instanceof is false for a null drawable as well, so an empty view also gives -1.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }
}
