/*
 * Lists connected contacts from the local contactlocal SQLite table and lets the user tick them
 * for the Virtual Body Guard list or pick one to return. A SQLiteCursorLoader runs querySearch,
 * which the search box switches between the full query and a name LIKE filter before restarting
 * the loader; onLoadFinished builds a new adapter over each cursor. Item taps toggle the row tick,
 * keep the static fListContacts in step and copy it into VirtualBodyGuardActivity.fListContacts.
 * Broadcast receivers registered in onStart and unregistered in onStop reload the list on contact
 * updates and show incoming notification toasts. Back returns the size of the ticked list to the
 * caller.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.cyviro.R;
import com.parse.ParseObject;
import com.parse.ParseUser;

import dal.CyviRoDBHelper;

import entities.Contact;

import helper.ChatUtils;
import helper.Constants;

import interfaces.UpdateListener;

import java.util.ArrayList;
import java.util.List;

import cyviro.adapters.ContactsAdapterForTesting;
import cyviro.framework.BaseActivity;

public class ContactsActivityDBForVirtualBodyGuard extends BaseActivity implements
        UpdateListener, AdapterView.OnItemClickListener
        ,LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Forces a reload of loader 0 when a contact-update broadcast arrives, so the list reflects
     * database changes.
     */
    BroadcastReceiver contactUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();

        }
    };
    private ContactsAdapterForTesting mBuilder;
    private CyviRoDBHelper mDB;

    private ListView mContactsListView;
    private EditText mEdtSearch;
    private String querySearch;
    ImageView imgSearchContact;
    View tick;
    private int RESULT_KEY;
    /**
     * Static, so ticked user ids outlive a single instance of this screen; onCreate only replaces
     * the list when it is null or empty.
     */
    static List<String> fListContacts;

    private SQLiteCursorLoader mLoader = null;

    /**
     * When null, every tap on a connected contact in trusted-contacts mode shows the already-added
     * toast; only a non-null value reaches the self check and the result path.
     */
    static ArrayList<ParseObject> sADDED_ARRAY_LIST = null;

    /**
     * Default query: only connected rows (mConnected = 1), sorted by first name; the mConnected
     * ordering has no effect because every row matched has the same value.
     */
    private String queryComplete =
            "SELECT mFormatedNumber, mFirstName, mLastName, _id , mContactNumber, mConnected, mUserId, mImageUrl " +
                    "FROM contactlocal WHERE mConnected = 1 ORDER BY mConnected DESC, mFirstName ASC";

    /**
     * Creates the database helper lazily, once, and reuses it for every loader.
     */
    private CyviRoDBHelper getHelper() {
        if (mDB == null) {
            mDB = new CyviRoDBHelper(getBaseContext());
        }
        return mDB;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        mContactsListView = (ListView) findViewById(R.id.contacts_listView);
        mEdtSearch = (EditText) findViewById(R.id.contact_edtSearch);
        querySearch = queryComplete;

        // An earlier non-empty selection is kept, so ticks made on a previous visit persist; a
        // null or empty list is replaced by a fresh one.
        if(fListContacts == null || fListContacts.size() <= 0){

            fListContacts = new ArrayList<>();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String firstLastSearch = s.toString().trim();

                // A blank or whitespace-only search restores the full query.
                if (TextUtils.isEmpty(firstLastSearch)) {
                    querySearch = queryComplete;
                } else {

                    // quotes are doubled so the search text stays inside the SQL string literal
                    querySearch =
                            "SELECT DISTINCT "+ "mFirstName || ' ' || mLastName  AS name, mFormatedNumber, mFirstName, mLastName, _id " +
                                    ", mContactNumber, mConnected, mUserId, mImageUrl, mMustBeAdded " +
                                    "FROM contactlocal where name LIKE '%" + firstLastSearch.replace("'", "''") +
                                    "%' AND mConnected = 1 ORDER BY mConnected DESC, mFirstName ASC";
                }
                // Restarting loader 0 makes onCreateLoader run again with the new querySearch;
                // initLoader would keep the loader built with the old query.
                getSupportLoaderManager().restartLoader(0, null,
                        ContactsActivityDBForVirtualBodyGuard.this);
            }
        });


        try {
            // getInt yields 0 when the key extra is missing; the fallback of 1 applies only when
            // the intent has no extras bundle at all.
            RESULT_KEY = getIntent().getExtras().getInt("key");
        } catch (Exception ex) {
            RESULT_KEY = 1;
        }

        mContactsListView.setOnItemClickListener(this);
        getSupportLoaderManager().initLoader(0, null, this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registrations in onStart; unregistering a receiver that is not registered
        // throws, so these calls rely on onStart having run.
        unregisterReceiver(contactUpdateReceiver);
        unregisterReceiver(showToastReceiver);
        Log.e("unreg", "unreg_VBG_Cont");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(contactUpdateReceiver, new
                IntentFilter(Constants.sCONTACTS_NOT));
        registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
        Log.e("reg", "reg_VBG_Cont");
    }

    /**
     * Channels whose first word is one of the listed alert types show a plain notification. Any
     * other channel is shown as a chat message, as is any case where splitting fails, such as a
     * null channel.
     */
    @Override
    protected void showMessageToast(String msg, String channel, boolean fromPeople) {

        try {
            String[] splited = channel.split("\\s+");
            if (splited[0].equalsIgnoreCase("CyviRo")) {

                ChatUtils.showNotificationMessage(this, msg);

            } else if (splited[0].equalsIgnoreCase("Virtual")) {

                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Responder")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Emergency")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Ask")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Medical")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Request")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else {

                ChatUtils.showChatMessage(this, msg, channel, fromPeople);
            }
        } catch (NullPointerException nex) {

            ChatUtils.showChatMessage(this, msg, channel, fromPeople);
            System.out.print(nex.getMessage());
        } catch (ArrayIndexOutOfBoundsException nex) {

            ChatUtils.showChatMessage(this, msg, channel, fromPeople);
            System.out.print(nex.getMessage());
        } catch (Exception ex) {
            ChatUtils.showChatMessage(this, msg, channel, fromPeople);
            System.out.print(ex.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Contact contact = new Contact();

        // Reads the tapped row from the adapter's current cursor; the columns used here appear in
        // both the full query and the search query.
        Cursor cursor = mBuilder.getCursor();
        cursor.moveToPosition(position);

        int isConnected = cursor.getInt(cursor.getColumnIndex("mConnected"));
        String userId = cursor.getString(cursor.getColumnIndex("mUserId"));
        String contactNo = cursor.getString(cursor.getColumnIndex("mContactNumber"));
        String firstName = cursor.getString(cursor.getColumnIndex("mFirstName"));

        contact.setUserId(userId);
        contact.setContactNumber(contactNo);
        contact.setConnected(isConnected == 1);
        contact.setFirstName(firstName);

        tick = view.findViewById(R.id.contact_ViewTick);

        // The row's tick visibility is the toggle state: visible means already selected, so a tap
        // removes the id, and otherwise adds it. Each change is copied into
        // VirtualBodyGuardActivity.fListContacts.
        if (tick.getVisibility() == View.VISIBLE) {

            contact.setMustBeAdded(false);
            fListContacts.remove(userId.toString());
            VirtualBodyGuardActivity.fListContacts = fListContacts;
            tick.setVisibility(View.INVISIBLE);
        } else {

            // Adding sets result code 106 with the userId as addedContacts on the launching
            // intent; a later setResult, on back or on a pick, replaces it.
            final int REQUEST_CONTACTS_ADDED = 106;

            Intent data = getIntent();
            data.putExtra("addedContacts", userId.toString());
            setResult(REQUEST_CONTACTS_ADDED, data);

            contact.setMustBeAdded(true);
            fListContacts.add(userId.toString());

            VirtualBodyGuardActivity.fListContacts = fListContacts;
            tick.setVisibility(View.VISIBLE);

        }

        // With the trustedContacts extra, a connected contact that has just been ticked is
        // returned with name and number as RESULT_OK and the screen closes. Tapping yourself, or a
        // tap that removes the tick, only shows a toast.
        if (getIntent().hasExtra("trustedContacts")) {

            if (contact.isConnected()) {

                if (sADDED_ARRAY_LIST == null) {

                    Toast.makeText(getBaseContext(), "" +
                            contact.getFirstName() + " is already added to your CYVIRO NETWORK ! ",
                            Toast.LENGTH_LONG).show();
                } else {

                    if (userId.equals(ParseUser.getCurrentUser().getObjectId())) {
                        Toast.makeText(getBaseContext(), "" +
                                "You can't add yourself to your own CYVIRO NETWORK ! ",
                                Toast.LENGTH_LONG).show();
                    } else {

                        if (contact.isMustBeAdded()) {
                            String lastName = cursor.getString(cursor.getColumnIndex("mLastName"));

                            Intent intent = new Intent();
                            intent.putExtra("name", firstName);
                            intent.putExtra("number", contactNo);
                            intent.putExtra("lastName", lastName);
                            intent.putExtra("firstName", firstName);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(getBaseContext(), "" +
                                    contact.getFirstName() + " is already added to your CYVIRO NETWORK ! ",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } else {
            // Without that extra, a contact that is not connected triggers an invite dialog whose
            // buttons only close it.
            if (!contact.isConnected()) {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Selected contact is not registered as user" +
                        "\nDo you want to invite him/her?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                        .setNegativeButton("NO", null);

                AlertDialog alert1 = alert.create();
                alert1.show();
            }
        }

    }

    public void hideSoftKeyboard() {

        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);



        // Passes a matching child result straight back to this screen's own caller and closes.
        if (resultCode == RESULT_OK && requestCode == RESULT_KEY) {

            setResult(RESULT_OK, data);
            finish();
        }

    }

    @Override
    public void onRefresh() {
        // Errors are swallowed, e.g. when loader 0 has not been created yet.
        try {

            dismissLoadingDialog();
            getSupportLoaderManager().getLoader(0).forceLoad();
        } catch (Exception e) {
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        mLoader = new SQLiteCursorLoader(this, getHelper(), querySearch, null);
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        mLoader = (SQLiteCursorLoader) loader;
        // A new adapter is built for each cursor rather than swapping the cursor into the existing
        // one.
        mBuilder = new ContactsAdapterForTesting(
                getApplicationContext(), cursor, null, mContactsListView);
        mContactsListView.setAdapter(mBuilder);
        mBuilder.swapCursor(cursor);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // changeCursor closes the adapter's previous cursor, so the adapter holds no cursor once
        // the loader resets.
        mBuilder.changeCursor(null);
        mBuilder.swapCursor(null);
    }

    /**
     * Back always reports code 105 with list_size set to the number of ticked ids. This replaces
     * any result set earlier by a tap, so RESULT_OK is never sent this way.
     */
    @Override
    public void onBackPressed() {

        final int REQUEST_CONTACTS = 105;
        Intent intent = getIntent();

        intent.putExtra("list_size", fListContacts.size());
        setResult(REQUEST_CONTACTS, intent);
        finish();
    }

}
