/*
 * Tests the contacts sync. A ContentProvider registered under the contacts authority holds the
 * phone-book rows, and the home screen's sync reads them into ContactLocal and Channel rows and
 * uploads them. The backend marks registered numbers as connected. The static helpers set up the
 * phone book and a location fix, find started screens, confirm dialogs and read local rows, and
 * ChatTest reuses phoneBook, local and number.
 */
package cyviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.karumi.dexter.DexterActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cyviro.activities.MainLandingActivity;
import dal.CyviRoDBHelper;
import entities.Channel;
import entities.ContactLocal;
import helper.ContactsSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone book read into the local tables, uploaded to UserPhoneBook and matched by SyncContacts. */
public class ContactsSyncTest extends AppTest {

    /** Android's contacts provider as the app reads it: one row per phone number. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Rows stay in insertion order, and each row's CONTACT_ID is its 1-based position.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The second insert, for example, gets CONTACT_ID 2 and the Uri ending in /2.
            values.put(Phone.CONTACT_ID, rows.size());
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Selection, arguments and sort order are ignored. Every row is returned with only the
         * projected columns, and a column the row lacks comes back null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues v : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = v.get(projection[i]);
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A phone book with the given name, number pairs. */
    static void phoneBook(String... nameNumber) throws Exception {
        // Each call registers a new provider. The later test relies on this replacing the earlier
        // phone book.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Arguments pair up as name then number, so the count must be even.
        for (int i = 0; i < nameNumber.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Contacts.DISPLAY_NAME, nameNumber[i]);
            v.put(Phone.NUMBER, nameNumber[i + 1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
        }
        // Reflection sets ContactsSetting's static db field back to null before the next sync
        // runs.
        Field db = ContactsSetting.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
    }

    private static long clock;

    /** Location on, at the given point, as the device's location service reports it (each fix 10 s after the last). */
    static void at(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The elapsed-realtime clock moves 10 s per call, so the first fix is at 10 s and the
        // second at 20 s.
        l.setElapsedRealtimeNanos((clock += 10) * 1000000000L);
        shadowOf(lm).simulateLocation(l);
    }

    /** The home screen, once it has synced the phone book: the local row of the given number. */
    static Activity homeSynced(String number) throws Exception {
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), MainLandingActivity.class));
        // Home is returned only once the number's local row exists and is marked connected.
        waitFor(() -> { ContactLocal c = local(number); return c != null && c.isConnected(); });
        return home;
    }

    static ContactLocal local(String number) throws Exception {
        return new CyviRoDBHelper(RuntimeEnvironment.getApplication()).getContactLocalIntDataDao().queryBuilder()
                .where().eq("mFormatedNumber", number).queryForFirst();
    }

    static String number() {
        // The number is "0091" followed by nanoTime modulo 10^10, so a remainder of 1234567890
        // gives "00911234567890". A smaller remainder gives fewer digits.
        return "0091" + (System.nanoTime() % 10000000000L);
    }

    /** The next screen of the given kind any screen starts; Dexter's permission screen is answered on the way. */
    static Intent started(Class<?> screen) throws Exception {
        return started(screen.getName());
    }

    /** The next started intent naming this screen class or action. */
    static Intent started(String what) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every intent queued as started on the application. An intent without a
            // component is named by its action, and becomes "null" when it has none. A Dexter
            // permission screen met on the way is set up so that its request gets answered.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                String name = i.getComponent() == null ? "" + i.getAction() : i.getComponent().getClassName();
                if (name.equals(DexterActivity.class.getName())) Robolectric.buildActivity(DexterActivity.class, i).setup();
                // A later match overwrites an earlier one, so the last matching intent drained is
                // the one returned.
                if (name.equals(what)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneBookIsUploadedRegisteredContactsMarkedAndLaterChangesFollowed() throws Exception {
        grantPermissions();
        String bobNo = number(), carlNo = number();
        ParseUser bob = signUp("Bob", "contactNumber", bobNo);
        signUp("Ann", "contactNumber", number());
        // Bob's entry is written with a space as "+91 digits" and Carl's without one, both made
        // from the "0091" form minus "00". Ann is registered on the backend but is not in the
        // phone book.
        phoneBook("Bob B", "+" + bobNo.substring(2, 4) + " " + bobNo.substring(4), "Carl C", "+" + carlNo.substring(2));
        at(12.97, 77.59);
        homeSynced(bobNo);
        ContactLocal b = local(bobNo), c = local(carlNo);
        assertEquals(bob.getObjectId(), b.getUserId());
        assertEquals("Bob B", b.getFirstName());
        assertFalse(c.isConnected());
        // Bob's Channel row is keyed by his user id and carries his backend number.
        Channel ch = new CyviRoDBHelper(RuntimeEnvironment.getApplication()).getChannelIntDataDao().queryBuilder()
                .where().eq("Id", bob.getObjectId()).queryForFirst();
        assertEquals(bobNo, ch.getContactNumber());
        // The phoneBook pointer, read with include, must list both uploaded numbers.
        String contacts = uploaded();
        assertTrue(contacts, contacts.contains(bobNo) && contacts.contains(carlNo));

        // The second phone book keeps Bob under a new name and drops Carl. Reopening home must
        // delete Carl's local row, remove him from the upload, and rename Bob while keeping him
        // connected.
        phoneBook("Robert B", "+" + bobNo.substring(2));
        open(new Intent(RuntimeEnvironment.getApplication(), MainLandingActivity.class));
        waitFor(() -> local(carlNo) == null && !uploaded().contains(carlNo));
        b = local(bobNo);
        assertEquals("Robert B", b.getFirstName());
        assertTrue(b.isConnected());
    }

    static String uploaded() throws Exception {
        // Reads the current user with the phoneBook pointer expanded and returns its contacts
        // array as JSON text.
        return rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId() + "?include=phoneBook", null)
                .getJSONObject("phoneBook").getJSONArray("contacts").toString();
    }
}
