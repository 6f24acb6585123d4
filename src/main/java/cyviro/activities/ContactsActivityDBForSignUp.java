/*
 * Shows rows of the local contactlocal table for selection and sends the user either to a
 * verification screen or to an SMS invite for chosen numbers that have no linked account. The list
 * comes from a SQLiteCursorLoader that runs the SQL text in querySearch. Typing in the search box
 * rewrites that text and restarts loader 0, and broadcasts and onRefresh rerun the current query.
 * Loader 0 is normally started only after the static sADDED_ARRAY_LIST has been filled from the
 * Parse TrustedNetwork query, which EmergencyContactHandler polls for. The refresh button uploads
 * the distinct formatted numbers to the user's Parse phone book and then runs the SyncContacts
 * cloud function. That function's results are written into the contact and channel tables under
 * the helper's read and write locks, and the list is then reloaded.
 */
package cyviro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import dal.CyviRoDBHelper;

import entities.Channel;
import entities.Contact;
import entities.ContactLocal;
import entities.Conversation;

import helper.ChatUtils;
import helper.Constants;
import helper.UploadContactsAsync;
import helper.Utils;

import interfaces.UpdateListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyviro.framework.BaseActivity;

import pubnub.PubnubUtil;

/**
 * Acts as its own UpdateListener, so onRefresh reloads the list. It is also the LoaderCallbacks
 * for loader 0, the only loader id used here, which turns each finished query into a fresh
 * adapter.
 */
public class ContactsActivityDBForSignUp extends BaseActivity implements UpdateListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Sync popup created by uploadAsArraySample. It is closed by the next onLoadFinished or by a
     * failed SyncContacts call, and it is null until the first refresh.
     */
    PopupWindow mpopup;
    private ListView mContactsListView;
    /**
     * Static per-row selection flags shared by every instance. onLoadFinished grows the array to
     * at least the row count but never shrinks it, and countSelectedContact counts its true
     * entries.
     */
    public static boolean[] checkBoxCheck;
    public static boolean[] noEmergencyContactBoxCheck;
    /**
     * Replaced by a new adapter on every finished load. AddToNetwork and AddToLocalNetwork read
     * rows by position from its current cursor, so they need at least one finished load.
     */
    private cyviro.adapters.ContactsAdapterSignUp mBuilder;

    private int RESULT_KEY;
    /**
     * Per-activity helper created lazily by getHelper. It is separate from the static db used by
     * the static and callback paths.
     */
    private CyviRoDBHelper mDB;

    //Arrays for Networks
    ArrayList<String> localContactList = new ArrayList<String>();
    /**
     * Holds the user ids of picked contacts that are connected. localContactList, declared above,
     * holds the space-free numbers of picked contacts that are not connected. Both only grow, and
     * picking the same row twice appends it twice.
     */
    ArrayList<String> serverContactList = new ArrayList<String>();
    Button btnAddContact;
    public static int addedTrustedNetworkPeople;
    /**
     * Reassigned and reinitialised with this activity after each successful contact sync.
     */
    PubnubUtil pubnubUtil = PubnubUtil.getInstance();
    /**
     * Replaced by a new Handler on each EmergencyContactHandler call. The polling runnable reads
     * this field when it reposts itself, and populateAddedNetwork reads it when it removes
     * messages.
     */
    Handler contactHandler;
    Activity context;

    LinearLayout ll_Feeds, ll_Notifications, llRequests, ll_BodyGuard, ll_Requests, ll_MedicalAssist, ll_ShoutOut, ll_AlertFamily, ll_NearBy, ll_Ask_A_Doc;
    LinearLayout llFamily;

    /**
     * Registered in onStart for Constants.sCONTACTS_NOT and unregistered in onStop, so broadcasts
     * only reload the list between those two callbacks.
     */
    BroadcastReceiver contactUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };
    /**
     * The loader that onCreateLoader returns, reassigned when each load finishes.
     */
    private SQLiteCursorLoader mLoader = null;
    /**
     * Static helper shared by getDBHelper callers. It keeps whichever context was passed first.
     */
    static CyviRoDBHelper db;
    /**
     * Static list of TrustedNetwork rows, null until a query succeeds. While it is null,
     * EmergencyContactHandler keeps polling instead of starting the list loader, and every new
     * adapter receives it.
     */
    static ArrayList<ParseObject> sADDED_ARRAY_LIST = null;
    private String querySearch;
    /**
     * Default list query with no filter. DISTINCT applies to the whole selected row, connected
     * contacts sort first (mConnected DESC), and within each group rows sort by first name.
     */
    private String queryComplete = "SELECT DISTINCT mFormatedNumber, mFirstName, mLastName, _id , mContactNumber, mConnected, mUserId, mImageUrl, mMustBeAdded FROM contactlocal ORDER BY mConnected DESC, mFirstName ASC";
    private EditText mEdtSearch;
    ImageView btnRefresh;

    /**
     * Written by getLocation on its background thread from the geocoded country. The shared copy
     * goes to Constants.selectedIndia.
     */
    boolean selectedIndia = false;
    String countryName = "";

    /**
     * Lazily builds one helper from the base context and reuses it. onCreateLoader and
     * openConversation get their database access here.
     */
    private CyviRoDBHelper getHelper() {
        if (mDB == null) {
            mDB = new CyviRoDBHelper(getBaseContext());
        }
        return mDB;
    }

    /**
     * Binds the views and starts the background location lookup. It then begins polling for the
     * trusted network and launches the contact upload task, and finally wires search, the add
     * button and the refresh button.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_sample);

        mContactsListView = (ListView) findViewById(R.id.txt_contactsListView);
        btnAddContact = (Button) findViewById(R.id.btnAddContact);
        mEdtSearch = (EditText) findViewById(R.id.search_contactEditText);
        btnRefresh = (ImageView) findViewById(R.id.refreshImg);

        // querySearch must hold a query before the loader is first created.
        querySearch = queryComplete;

        ImageView ImgBack = (ImageView) findViewById(R.id.imgBack);

        initView();
        // Runs the location lookup on its own thread because Geocoder.getFromLocation may block on
        // network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLocation();
            }
        }).start();

        // Keeps the soft keyboard closed when the screen opens, even though a search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Starts polling for the trusted network, and loader 0 starts only once it arrives.
        // onResume makes the same call, so it runs again right after onCreate.
        EmergencyContactHandler();
        // The two static fields are set before execute, so the task sees this activity and the
        // flag when it starts.
        UploadContactsAsync.contactDB = true;
        UploadContactsAsync.contactDBActivity = this;
        new UploadContactsAsync(this).execute();

        // Only afterTextChanged acts, so each edit triggers exactly one query rebuild.
        mEdtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Surrounding spaces are dropped, so text made only of spaces counts as empty and
                // restores the full unfiltered query.
                String firstLastSearch = arg0.toString().trim();
                if (TextUtils.isEmpty(firstLastSearch))
                    querySearch = queryComplete;
                else
                    // single quotes are doubled so the search text stays inside the SQL literal
                    querySearch = "SELECT DISTINCT mFirstName || ' ' || mLastName  AS name, mFormatedNumber, mFirstName, mLastName, _id , " +
                            "mContactNumber, mConnected, mUserId, mImageUrl, mMustBeAdded FROM contactlocal" +
                            " where " +
                            "name LIKE '%" + firstLastSearch.replace("'", "''") + "%' " +
                            "ORDER BY mConnected DESC, mFirstName ASC";
                // restartLoader drops the old loader and calls onCreateLoader, which reads
                // querySearch, so the field has to be set first. For example, typing "Jo" filters
                // with name LIKE '%Jo%', and "John Smith" matches because name is first name, a
                // space, then last name. If loader 0 does not exist yet, this call creates it even
                // while sADDED_ARRAY_LIST is still null.
                getSupportLoaderManager().restartLoader(0, null, getInstance());
            }
        });

        // With no extras bundle, the lookup throws and the value falls back to 1. A bundle without
        // the "key" entry makes getInt return 0 instead.
        try {
            RESULT_KEY = getIntent().getExtras().getInt("key");
        } catch (Exception e) {
            RESULT_KEY = 1;
        }


        // Three cases. With no local numbers but some server ids, the user goes to the
        // verification screen. With any local numbers, an invite dialog opens and server ids play
        // no part here. With both lists empty, the tap does nothing.
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((localContactList.size() <= 0) && (serverContactList.size() > 0)) {
                    Intent intent = new Intent(ContactsActivityDBForSignUp.this, Activity_MembersVarification.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    startActivity(intent);
                } else if (localContactList.size() > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ContactsActivityDBForSignUp.this);
                    alert.setMessage("Some contacts here are not yet registered on the CyviRo app. Would you like to invite them?")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                String message = "Join CyviRo - UN RESEAU GLOBAL DE REPONSE D'URGENCE (One Global Emergency Response Network) - Your safety network in an emergency. Download Link: http://onelink.to/pfgkhz";

                                                // Builds the sms: address by putting ", " after
                                                // every number. For example, picks 111 and 222 give
                                                // "sms:111, 222, ".
                                                StringBuilder uri = new StringBuilder("sms:");
                                                for (int i = 0; i < localContactList.size(); i++) {
                                                    uri.append(localContactList.get(i));
                                                    uri.append(", ");
                                                }

                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.putExtra("sms_body", message);
                                                i.setData(Uri.parse(uri.toString()));
                                                // Request code 100 is the value onActivityResult
                                                // checks before moving on.
                                                startActivityForResult(i, 100);

                                            } catch (Exception e) {
                                                Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }


                                        }
                                    });
                    alert.create().show();
                }
            }
        });

        // Refresh uploads the phone book, and when that succeeds, it syncs with the server and
        // reloads the list.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAsArraySample("Contacts", ContactsActivityDBForSignUp.this);

            }
        });
    }

    /**
     * Wires four bottom-bar tabs. Each tab first checks MainLandingActivity.isLocationEnabled and
     * shows the enable-location alert when location is off. The Requests, Notifications and Family
     * handlers silently swallow any exception they throw.
     */
    public void initView() {

        ll_Requests = (LinearLayout) findViewById(R.id.ll_Requests);
        ll_Notifications = (LinearLayout) findViewById(R.id.ll_Notifications);
        llFamily = (LinearLayout) findViewById(R.id.llFamily);
        ll_Feeds = (LinearLayout) findViewById(R.id.ll_Feeds);

        ll_Requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (MainLandingActivity.isLocationEnabled(ContactsActivityDBForSignUp.this)) {
                        Intent myintent = new Intent(ContactsActivityDBForSignUp.this, MyRequestsActivity.class);
                        startActivity(myintent);
                    } else {
                        showGPSDisabledAlertToUser();
                    }
                } catch (WindowManager.BadTokenException | NullPointerException | NumberFormatException e2) {
                }
                catch (RuntimeException e2) {
                }
                catch (Exception e) {
                }

            }
        });

        ll_Notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (MainLandingActivity.isLocationEnabled(ContactsActivityDBForSignUp.this)) {
                        TrustedNetworkActivity.trustedNetwork = false;
                        Intent myintent = new Intent(ContactsActivityDBForSignUp.this, NotificationsActivity.class);
                        startActivity(myintent);
                    } else {
                        showGPSDisabledAlertToUser();
                    }
                } catch (WindowManager.BadTokenException | NullPointerException | NumberFormatException e2) {
                }
                catch (RuntimeException e2) {
                }
                catch (Exception e) {
                }
            }
        });

        llFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (MainLandingActivity.isLocationEnabled(ContactsActivityDBForSignUp.this)) {
                        String downloadlink = "http://onelink.to/pfgkhz";
                        String message = getString(R.string.join_cyviro__un_reseau_global_de_reponse_durgence_one_global_emergency_response_network__your_safety_network_in_an_emergency_download_link_httponelinktopfgkhz);
                        // Shares the invite text through a system chooser.
                        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("text/plain");

                        // The download link is appended right after the string resource text with
                        // no separator added.
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + downloadlink);
                        Intent new_intent = Intent.createChooser(shareIntent, "Share via");
                        new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chooser is started from the application context rather than an
                        // Activity. Android requires FLAG_ACTIVITY_NEW_TASK for that, which is why
                        // both intents set it.
                        getApplicationContext().startActivity(new_intent);
                    } else {
                        showGPSDisabledAlertToUser();
                    }
                } catch (WindowManager.BadTokenException | NullPointerException | NumberFormatException e2) {
                }
                catch (RuntimeException e2) {
                }
                catch (Exception e) {
                }

            }
        });

        ll_Feeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainLandingActivity.isLocationEnabled(ContactsActivityDBForSignUp.this)) {
                    startActivity(new Intent(ContactsActivityDBForSignUp.this, SampleFeedScreen.class));
                } else {
                    showGPSDisabledAlertToUser();
                }
            }
        });

    }

    /**
     * Adds nothing beyond the base class; the receivers are released in onStop instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // These unregister calls mirror the registrations in onStart. Unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two methods must stay
        // paired.
        unregisterReceiver(contactUpdateReceiver);
        unregisterReceiver(showToastReceiver);
        Log.e("unreg", "unreg_Contacts");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receivers live only while the screen is visible, between onStart and onStop.
        registerReceiver(contactUpdateReceiver, new IntentFilter(Constants.sCONTACTS_NOT));
        registerReceiver(this.showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
        Log.e("reg", "Rec_Contacts");
    }


    /**
     * Calls EmergencyContactHandler on every resume. Once the trusted network is loaded, this only
     * calls initLoader(0), which reuses the existing loader, and dismisses the loading dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        EmergencyContactHandler();
    }

    /*
    * Shows an incoming message as a notification or as a chat message, depending on the channel
    */
    @Override
    protected void showMessageToast(String msg, String channel, boolean fromPeople) {
        try {

            // Only the first whitespace-separated word of channel is matched, ignoring case. For
            // example, "Emergency 42" becomes a notification, while "abc" or " Emergency" (whose
            // first token is empty) becomes a chat message. A null channel throws, and the catch
            // blocks also fall back to a chat message.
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

    /**
     * Lets anonymous classes such as the TextWatcher, the Runnable and the FindCallback pass the
     * activity as LoaderCallbacks, since this there refers to the anonymous instance.
     */
    public ContactsActivityDBForSignUp getInstance() {
        return this;
    }


    /**
     * Reads the row at position from the adapter's cursor into the shared number, firstName and
     * lastName fields. A connected row adds its user id unless the row is the current user, and an
     * unconnected row adds its cleaned number. The number must have at least two characters,
     * because substring(0, 2) throws on anything shorter.
     */
    public void AddToNetwork(int position) {
        Cursor cursor = mBuilder.getCursor();
        cursor.moveToPosition(position);
        int isConnected = cursor.getInt(cursor.getColumnIndex("mConnected"));
        String userId = cursor.getString(cursor.getColumnIndex("mUserId"));
        number = cursor.getString(cursor.getColumnIndex("mContactNumber"));
        firstName = cursor.getString(cursor.getColumnIndex("mFirstName"));
        lastName = cursor.getString(cursor.getColumnIndex("mLastName"));

        // Replace a leading '+' with the "00" international prefix
        if (!number.substring(0, 2).equalsIgnoreCase("00") && (number.charAt(0) == '+'))
            number = "00" + number.substring(1);


        // Removes every whitespace run. For example, "+44 20 7946" first becomes "0044 20 7946"
        // and then "0044207946".
        number = number.replaceAll("\\s+", "").trim();
        if (isConnected == 1) {


            // Requires a logged-in Parse user, because getCurrentUser() is dereferenced here.
            if (userId.equals(ParseUser.getCurrentUser().getObjectId())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You can't add yourself to your own CYVIRO NETWORK ! ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                serverContactList.add(userId);
            }
        } else {

            String newData = number.replaceAll(" ", "");
            localContactList.add(newData);
        }
    }

    /**
     * Unlike AddToNetwork, this appends the number whatever the connected state is. It keeps a
     * leading '+' and strips only plain spaces, and it changes only the shared number field.
     */
    public void AddToLocalNetwork(int position) {
        Cursor cursor = mBuilder.getCursor();
        cursor.moveToPosition(position);
        number = cursor.getString(cursor.getColumnIndex("mContactNumber"));

        String newData = number.replaceAll(" ", "");
        localContactList.add(newData);
    }

    /**
     * Sets mIsOpen to true on every Conversation row where it is false, with no other condition. A
     * SQLException is only logged.
     */
    private void openConversation(String channel) {
        try {
            UpdateBuilder<Conversation, ?> updateBuilder = getHelper().getConversationIntDataDao().updateBuilder();
            updateBuilder.where().eq("mIsOpen", false);
            updateBuilder.updateColumnValue("mIsOpen", true);
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from contactUpdateReceiver and from callSyncFunctionSample after a sync.
     */
    @Override
    public void onRefresh() {
        try {
            // getLoader(0) is null until initLoader has been called, and the
            // resulting exception is swallowed, so a refresh before then does nothing. Once the
            // loader exists, forceLoad reruns whatever query it was created with.
            getSupportLoaderManager().getLoader(0).forceLoad();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the loader from this activity's helper and whatever SQL querySearch holds at that
     * moment. The args bundle is not read.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        mLoader = new SQLiteCursorLoader(this, getHelper(), querySearch, null);
        return mLoader;
    }

    /**
     * Each load gets a brand-new adapter built with the current sADDED_ARRAY_LIST. For example, a
     * 40-row load makes 40 flags. A 3-row search keeps those 40, so earlier picks stay at their
     * old positions. A later 50-row load replaces the array with 50 false flags.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Static: reallocated when a load has more rows than it holds.
        if (checkBoxCheck == null || checkBoxCheck.length < cursor.getCount()) {
            checkBoxCheck = new boolean[cursor.getCount()];
        }
        mLoader = (SQLiteCursorLoader) loader;
        mBuilder = new cyviro.adapters.ContactsAdapterSignUp(this, cursor, sADDED_ARRAY_LIST, mContactsListView);

        mContactsListView.setAdapter(mBuilder);
        try {
            // mpopup is null until the first refresh, and that NullPointerException is absorbed
            // here, so ordinary loads pass through.
            mpopup.dismiss();
        } catch (NullPointerException e) {

        }
        catch (RuntimeException e) {
        }
        catch (Exception e) {
        }
        mBuilder.swapCursor(cursor);
    }


    /**
     * Detaches the cursor the loader is releasing, so the adapter no longer reads from it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loaderReset) {
        mBuilder.changeCursor(null);
        mBuilder.swapCursor(null);
    }


    /**
     * Uploads the distinct local phone numbers to the user's phone book on the server,
     * then syncs the contacts back.
     */
    public void uploadAsArraySample(final String syncType, final Activity ctx) {
        // The popup stays up until the next onLoadFinished dismisses it; if no reload follows (a
        // failed phone book save, or the new phone book path), it stays open.
        final View popUpView = getLayoutInflater().inflate(R.layout.synching_popup, null);
        mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(popUpView, Gravity.CENTER, 10, 0);
        mpopup.setOutsideTouchable(true);
        try {

            // Maps each raw result row to its first column, which here is the one selected number.
            RawRowMapper<String> mapper = new RawRowMapper<String>() {
                public String mapRow(String[] columnNames, String[] resultColumns) {
                    return String.valueOf(resultColumns[0]);
                }
            };
            QueryBuilder<ContactLocal, Integer> builder = ContactsActivityDBForSignUp.getDBHelper(ctx).getContactLocalIntDataDao().queryBuilder();
            // The SQL comes from the contactlocal query builder, so contactlocal is the table read
            // even though the phone-book DAO executes the string. DISTINCT on the single column
            // uploads a number once. For example, rows 0044, 0044 and 0033 give [0044, 0033].
            GenericRawResults<String> rawResults = ContactsActivityDBForSignUp.getDBHelper(ctx).getContactPhoneBookIntDataDao()
                    .queryRaw(builder.distinct().selectColumns("mFormatedNumber").prepareStatementString(), mapper);
            final ArrayList<String> x = (ArrayList<String>) rawResults.getResults();


            // Without a phoneBook pointer, a new phone book row is created and no sync follows. A
            // missing current user throws a NullPointerException that is only logged.
            if (ParseUser.getCurrentUser().get("phoneBook") == null) {

                Log.e("Contact List ====>", x + "");

                ContactsActivityDBForSignUp.AddNewPhoneBookRow(x, ctx);


            } else {
                final ParseObject phoneBook = (ParseObject) ParseUser.getCurrentUser().get("phoneBook");
                phoneBook.fetchInBackground(new GetCallback<ParseObject>() {

                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // When the fetch fails with no object, a new phone book row is created in
                        // its place.
                        if (object == null && e != null) {
                            Log.e("Contact List ====>", String.valueOf(x));

                            ContactsActivityDBForSignUp.AddNewPhoneBookRow(x, ctx);

                        } else {
                            // Replaces the whole stored contacts array with the current list. The
                            // sync runs only if that save succeeds.
                            object.put("contacts", x);
                            object.saveInBackground(new SaveCallback() {

                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        callSyncFunctionSample(syncType, ctx);
                                    }
                                }
                            });
                        }


                    }
                });

            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }


    public void EmergencyContactHandler() {
        // Created on the calling thread, which here is the main thread in onCreate and onResume,
        // so the runnable and initLoader both run on the main thread.
        contactHandler = new Handler();
        // Keeps requesting the trusted network until it has been loaded
        contactHandler.post(new Runnable() {
            @Override
            public void run() {
                // sADDED_ARRAY_LIST is static, so once any instance has loaded the trusted
                // network, later calls (onResume included) only start the list loader and
                // dismiss the loading dialog. Until
                // then every 16 ms tick starts another TrustedNetwork query, and a query error
                // leaves it null, so polling goes on.
                if (sADDED_ARRAY_LIST == null) {
                    populateAddedNetwork();
                    contactHandler.postDelayed(this, 16);
                } else {
                    getSupportLoaderManager().initLoader(0, null, getInstance());
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Geocodes the last known location of every provider in turn, and the last provider that
     * yields an address decides the country. With no usable location or address, both flags keep
     * their earlier values. A missing location permission or a null country name is caught by the
     * outer handlers, which end the loop.
     */
    private void getLocation() {
        try {
            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            List<String> providers = lm.getAllProviders();
            Geocoder geocoder = new Geocoder(getApplicationContext());
            for (String provider : providers) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {

                    List<Address> addresses;
                    try {
                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            countryName = addresses.get(0).getCountryName();
                            if (countryName.equalsIgnoreCase("India")) {
                                selectedIndia = true;
                                Constants.selectedIndia = selectedIndia;

                            } else {
                                selectedIndia = false;
                                Constants.selectedIndia = selectedIndia;

                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }


    /**
     * Calls the SyncContacts cloud function and stores the returned users as local contacts and channels.
     *
     * @param listType : For contacts list
     * @param ctx      : the activity to refresh after syncing
     */
    public void callSyncFunctionSample(final String listType, final Activity ctx) {
        // Nothing happens without a current user with an object id. The NullPointerException that
        // case throws is swallowed below.
        try {

            HashMap<String, Object> params = new HashMap<String, Object>();

            if (ParseUser.getCurrentUser().getObjectId() != null) {

                params.put("userId", ParseUser.getCurrentUser().getObjectId());
                ParseCloud.callFunctionInBackground("SyncContacts", params, new FunctionCallback<ArrayList<ParseObject>>() {

                    @Override
                    public void done(ArrayList<ParseObject> objectsA, com.parse.ParseException e) {
                        if (e == null) {

                            // For each returned user, matches contactlocal rows whose formatted
                            // number equals the user's contactNumber. It then creates or updates
                            // that user's channel, and each row is written under the helper's
                            // locks.
                            for (ParseObject obj : objectsA) {
                                try {
                                    // The read lock is released in finally, so a failing query
                                    // does not leave it held.
                                    ContactsActivityDBForSignUp.getDBHelper(ctx).readLock();
                                    List<ContactLocal> contactss;
                                    try {
                                        contactss = ContactsActivityDBForSignUp.getDBHelper(ctx).getContactLocalIntDataDao().queryBuilder().where()
                                                .eq("mFormatedNumber", obj.getString("contactNumber")).query();
                                    } finally {
                                        ContactsActivityDBForSignUp.getDBHelper(ctx).readUnlock();
                                    }

                                    // With no match, a new connected row is inserted with
                                    // mustBeAdded set. With matches, every matching row gets the
                                    // user id, the connected flag and any profile image.
                                    if (contactss.size() == 0) {
                                        ContactLocal contact = new ContactLocal();

                                        // The number doubles as the first name, so the inserted
                                        // row has a display name.
                                        contact.setFirstName(obj.getString("contactNumber"));
                                        contact.setLastName("");
                                        contact.setContactNumber(obj.getString("contactNumber"));
                                        contact.setFormatedNumber(obj.getString("contactNumber"));
                                        if (obj.containsKey("profileImage")) {
                                            ParseFile imageFile = obj.getParseFile("profileImage");
                                            contact.setImageUrl(imageFile.getUrl());
                                            contact.setImageName(imageFile.getName());
                                        }


                                        contact.setUserId(obj.getObjectId());
                                        contact.setConnected(true);
                                        contact.setMustBeAdded(true);
                                        ContactsActivityDBForSignUp.getDBHelper(ctx).writeLock();
                                        ContactsActivityDBForSignUp.getDBHelper(ctx).getContactLocalIntDataDao().create(contact);
                                        ContactsActivityDBForSignUp.getDBHelper(ctx).writeUnlock();
                                    } else {
                                        for (ContactLocal cont : contactss) {
                                            cont.setUserId(obj.getObjectId());
                                            cont.setConnected(true);
                                            if (obj.containsKey("profileImage")) {
                                                setImageNameUri(obj, cont);
                                                cont.setImageUrl(obj.getParseFile("profileImage").getUrl());
                                            }

                                            ContactsActivityDBForSignUp.getDBHelper(ctx).writeLock();
                                            ContactsActivityDBForSignUp.getDBHelper(ctx).getContactLocalIntDataDao().update(cont);
                                            ContactsActivityDBForSignUp.getDBHelper(ctx).writeUnlock();

                                        }
                                    }

                                    // Channels are keyed by the user's object id. A missing
                                    // channel is created below with a name built from both user
                                    // ids.
                                    ContactsActivityDBForSignUp.getDBHelper(ctx).readLock();
                                    Channel channel = ContactsActivityDBForSignUp.getDBHelper(ctx).getChannelIntDataDao().queryBuilder().where()
                                            .eq("Id", obj.getObjectId()).queryForFirst();
                                    ContactsActivityDBForSignUp.getDBHelper(ctx).readUnlock();
                                    boolean isNew = false;
                                    /*Create the channel if none exists for this user*/

                                    if (channel == null) {
                                        isNew = true;
                                        channel = new Channel();
                                        channel.setChannelName(Utils.getUniqueChannel(ParseUser.getCurrentUser().getObjectId(), obj.getObjectId()));
                                    }

                                    if (obj.containsKey("firstName")) {
                                        channel.setFirstName(obj.getString("firstName"));
                                    }
                                    if (obj.containsKey("contactNumber")) {
                                        channel.setContactNumber(obj.getString("contactNumber"));
                                    }
                                    if (obj.containsKey("lastName")) {
                                        channel.setLastName(obj.getString("lastName"));
                                    }


                                    // A phone-book entry with the same number overrides the server
                                    // names. Both names are blanked first, so a failing getter
                                    // leaves "" instead of the server value. For example, server
                                    // "Sam" with phone-book "Samuel" stores "Samuel".
                                    ContactsActivityDBForSignUp.getDBHelper(ctx).readLock();
                                    Contact contact = ContactsActivityDBForSignUp.getDBHelper(ctx).getContactPhoneBookIntDataDao().queryBuilder().where()
                                            .eq("mFormatedNumber", channel.getContactNumber()).queryForFirst();
                                    ContactsActivityDBForSignUp.getDBHelper(ctx).readUnlock();

                                    if(contact!=null) {
                                        channel.setFirstName("");
                                        channel.setLastName("");
                                        try{channel.setLastName(contact.getLastName());}catch(Exception es){}
                                        try{channel.setFirstName(contact.getFirstName());}catch(Exception e2){}
                                    }

                                    channel.setId(obj.getObjectId());
                                    // A user without an image makes getUrl throw, and the catch
                                    // stores null as the profile image.
                                    ParseFile imageFile = obj.getParseFile("profileImage");
                                    try {
                                        channel.setProfileImage(imageFile.getUrl());
                                    } catch (Exception e2) {
                                        channel.setProfileImage(null);
                                    }

                                    // Without a userLocation, the coordinates keep whatever the
                                    // channel already held.
                                    try {
                                        channel.setLocationLat(obj.getParseGeoPoint("userLocation").getLatitude());
                                        channel.setLocationLong(obj.getParseGeoPoint("userLocation").getLongitude());
                                    } catch (Exception e2) {
                                    }

                                    ContactsActivityDBForSignUp.getDBHelper(ctx).writeLock();
                                    if (isNew) {
                                        ContactsActivityDBForSignUp.getDBHelper(ctx).getChannelIntDataDao().create(channel);
                                    } else {

                                        ContactsActivityDBForSignUp.getDBHelper(ctx).getChannelIntDataDao().update(channel);
                                    }
                                    ContactsActivityDBForSignUp.getDBHelper(ctx).writeUnlock();
                                } catch (SQLException ex) {
                                    // A database error skips only the rest of this user, and the
                                    // loop continues with the next one.
                                    ex.printStackTrace();

                                }

                            }
                            // The refresh reruns the list query, whose onLoadFinished closes the
                            // sync popup. PubNub is then reinitialised with this activity,
                            // whatever ctx is.
                            if (ctx instanceof UpdateListener) {
                                if (!ctx.isFinishing())
                                    ((UpdateListener) ctx).onRefresh();

                                pubnubUtil = PubnubUtil.getInstance();
                                pubnubUtil.setCurrentContext(ContactsActivityDBForSignUp.this);
                                pubnubUtil.initializeAll();

                            }

                        } else {
                            // On a cloud error, the popup is closed here because no reload will
                            // follow. The listed error codes take no further action.
                            if (mpopup != null)
                                mpopup.dismiss();
                            int errorCode = e.getCode();

                            switch (errorCode) {
                                case ParseException.OTHER_CAUSE:

                                    break;
                                case ParseException.CONNECTION_FAILED:

                                    break;

                            }
                        }
                    }
                });

            }

        } catch (NullPointerException | IllegalArgumentException ex) {

        } catch (Exception ex) {

        }
    }

    /**
     * Creates a UserPhoneBook object holding the numbers, points the current user's phoneBook at
     * it and saves the user in the background. The result is ignored, and no sync follows.
     */
    public static void AddNewPhoneBookRow(ArrayList<String> ContactList, final Activity ctx) {
        ParseObject phonebook = new ParseObject("UserPhoneBook");
        phonebook.put("contacts", ContactList);
        Log.e("Contact List ====>", ContactList + "");
        ParseUser user = ParseUser.getCurrentUser();
        user.put("phoneBook", phonebook);
        user.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {

            }
        });

    }


    /**
     * MultiDex.install runs right after the base context is attached, before the activity loads
     * any other code.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * Lazily creates the shared static helper and reuses it for every later call, whatever context
     * is passed.
     */
    private static CyviRoDBHelper getDBHelper(Context ctx) {
        if (db == null) {
            db = new CyviRoDBHelper(ctx);
        }
        return db;
    }

    String SyncType;

    /**
     * obj must hold a profileImage file, which the caller checks with containsKey. It takes any
     * Contact, and callSyncFunctionSample passes ContactLocal rows.
     */
    private static void setImageNameUri(ParseObject obj, Contact contact) {
        ParseFile imageFile = obj.getParseFile("profileImage");
        contact.setImageUrl(imageFile.getUrl());
        contact.setImageName(imageFile.getName());

    }

    /**
     * Written by AddToNetwork, with number also written by AddToLocalNetwork. Each call overwrites
     * what the previous one stored.
     */
    String firstName, lastName, number;

    /**
     * Fetches the current user's TrustedNetwork rows with trustedUser included, ordered by
     * firstName. Success stores the static list and starts loader 0. Failure only dismisses the
     * dialog and shows a toast for three codes, so the list stays null and polling goes on.
     */
    void populateAddedNetwork() {
        ParseQuery<ParseObject> parseQueryAddedNetwork = ParseQuery.getQuery("TrustedNetwork");
        parseQueryAddedNetwork.whereEqualTo("user", ParseUser.getCurrentUser());
        parseQueryAddedNetwork.include("trustedUser");
        parseQueryAddedNetwork.addAscendingOrder("firstName");
        parseQueryAddedNetwork.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    sADDED_ARRAY_LIST = (ArrayList<ParseObject>) objects;
                    getSupportLoaderManager().initLoader(0, null, getInstance());
                    dismissLoadingDialog();
                    contactHandler.removeMessages(0);
                } else {
                    dismissLoadingDialog();
                    int errorCode = e.getCode();

                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;

                    }

                }

            }
        });
    }


    /**
     * Counts true flags across the whole array, including positions beyond the current result set,
     * since the array never shrinks. For example, [true, false, true] gives 2. A load must have
     * finished first, or checkBoxCheck is null.
     */
    public int countSelectedContact() {
        int count = 0;
        for (Boolean value : checkBoxCheck) {
            if (value.booleanValue() == true) {

                count++;
            }
        }
        return count;

    }

    /**
     * Cannot be closed by back or an outside tap. "Enable Location" opens the system location
     * settings, and "Cancel" closes the dialog.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Location is not enabled in your device. Please enable it for CyviRo to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
                .setCancelable(false)
                .setPositiveButton("Enable Location",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    // To handle back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the user leaves only through the on-screen options. Other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), "Kindly select one of the option", Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Request 100 is the SMS invite. Whatever its result code, this screen finishes and
     * verification opens with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            Intent intent = new Intent(ContactsActivityDBForSignUp.this, Activity_MembersVarification.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }


}
