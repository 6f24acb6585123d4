/*
 * Shows the signed-in user's Notification records from Parse in a list, newest first, and opens a
 * details screen for a tapped row, chosen by the notification type and its linked request's type.
 * Loading runs populateMyRequests, then findInBackground, then loadNotification, which rebuilds
 * the adapter and adds a load-more footer only when listCount differs from the number of rows
 * returned. Paging state lives in limitAddState, notFirstTime, limitAddNew and limitAddOld, and
 * the first expansion runs a count query before reloading with a larger limit. One ViewHolder,
 * mHolder, is shared by the row binder, showStatus and responderRowTypeActiveNotActive, so those
 * helpers act on whichever row is being bound at that moment. Details screens receive the chosen
 * ParseObject through their static fields plus objectId and type extras, and several result codes
 * make this screen finish.
 */
package cyviro.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import helper.ChatUtils;
import helper.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

/**
 * Acts as its own item-click listener; loadNotification and populateNotifications register this
 * instance on the list after setting a new adapter.
 */
public class NotificationsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Inflated anew on every load and null until the first load completes; loadNotification
     * removes the previous one before adding a new one, and onResume reads it to hide the
     * load-more button.
     */
    ViewGroup footer;
    /**
     * Replaced whole by each query result. onItemClick indexes it by list position, which lines up
     * because the list has no header views and the footer comes after the last row.
     */
    private ArrayList<ParseObject> mItems =  new ArrayList<ParseObject>();

    /**
     * Parse class name used by the menu and footer count queries; requestQuery is built from the
     * same literal in the constructor.
     */
    String NOTIFICATION = "Notification";
    private GenericAdapter<ParseObject> mAdapter;
   
    /**
     * Pattern gives the full weekday name, full month name, two-digit day, four-digit year and
     * 12-hour time with an AM/PM marker, comma-separated with spaces around each comma.
     */
    private SimpleDateFormat mSDF;
    ImageView btnRefresh;

    /**
     * Read in onActivityResult: if it is true when request 105 returns, it is reset and this
     * screen finishes. This class never sets it true.
     */
    public static boolean finishRatingToHomeScreen;
    public static boolean yesFromRating;

    /**
     * Total from the latest successful count query; zero until one completes. Loads compare it
     * with the number of rows returned to decide whether more rows exist and the footer is needed.
     */
    int listCount;

    /**
     * The most recent limit passed to populateMyRequests while paging; each further expansion asks
     * for this value plus 10.
     */
    int limitAddNew;
    /**
     * Set to 10 on the first expansion and added to limitAddNew to form the query limit, so the
     * first expansion asks for 20 rows, the next for 30, and so on.
     */
    int limitAddOld;
    /**
     * Becomes true on the first load made while limitAddState is set; after that, expansions skip
     * the count query and only grow the limit.
     */
    boolean notFirstTime;

    /**
     * Static; this class only ever assigns it false, in onCreate and before each navigation.
     */
    static boolean loadRequest;

    /**
     * The four intents below are rebuilt on every row click; which one is started depends on the
     * request type.
     */
    Intent intentAmbulance;
    Intent intentNurse;
    Intent intentOneBC_Event;
    Intent intent;

    /**
     * Nothing in this class sets it false, so the binder always takes its full binding branch.
     */
    boolean isLoadingFirstTime = true;

    /**
     * One query object reused by every populateMyRequests call and by the refresh and footer count
     * calls, so a constraint or include added on one call stays for the later ones. For example,
     * refresh's include of assignedUser remains on every later load.
     */
    private ParseQuery<ParseObject> requestQuery;

    /**
     * Created at construction, so requestQuery already exists when onCreate starts the first load.
     */
    public NotificationsActivity() {
        requestQuery = ParseQuery.getQuery("Notification");
    }

    /**
     * One holder for the whole list, not one per row. The binder overwrites its view fields for
     * each row it binds, and the load callbacks set footerRefreshBtn from the current footer.
     */
    ViewHolder mHolder = new ViewHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        loadRequest = false;

        mListView = (ListView) findView(R.id.listViewNotifications);

        // No Locale is passed, so weekday and month names follow the device's default locale.
        mSDF = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");
        // The first load then uses the limit it is given, without adding limitAddOld.
        limitAddState = false;
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // First load: limitAddState is false, so exactly the 10 newest rows are requested.
        populateMyRequests(10);
    }

    @Override
    protected void onStart() {
        sActivityNotification = this;
        super.onStart();
        // Registered here and unregistered in onStop, so both receivers are active only while the
        // screen is started; their intent actions come from Constants.
        registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
        registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
        Log.e("Rec", "Not");
    }

    @Override
    protected void onDestroy() {
        sActivityNotification = null;
        super.onDestroy();
    }

    /**
     * Starts the next page from the header refresh button. The first call counts the user's
     * notifications and then loads; later calls only grow the limit. After a first expansion
     * limitAddNew is 10, so the next call passes 20 and the query limit becomes 20 + 10 = 30.
     */
    void refresh() {
        try {
            // footerRefreshBtn is null until a load has attached a footer; the
            // NullPointerException that follows is caught below, and nothing else in this method
            // runs.
            mHolder.footerRefreshBtn.setVisibility(View.GONE);
            limitAddState = true;
            if (notFirstTime) {
                populateMyRequests(limitAddNew + 10);

            } else {

                limitAddOld = 10;

                // Added to the shared query, so every later load also includes assignedUser.
                requestQuery.include("assignedUser");
                // Same owner constraint that populateMyRequests sets, so the count covers the rows
                // a load can return.
                requestQuery.whereEqualTo("owner", ParseUser.getCurrentUser());

                requestQuery.countInBackground(new CountCallback() {

                    @Override
                    public void done(final int count, ParseException e) {
                        dismissLoadingDialog();
                        if (e == null) {
                            // Stored before reloading so that loadNotification compares the new
                            // rows against the fresh total.
                            listCount = count;
                            // limitAddState is already true, so this call loads 10 + limitAddOld =
                            // 20 rows.
                            populateMyRequests(10);
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
        } catch (RuntimeException e) {
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The btnRefresh item repeats the paging steps of refresh(), but counts with a new query built
     * here rather than the shared one; every other item goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btnRefresh:


                try {


                    mHolder.footerRefreshBtn.setVisibility(View.GONE);
                    limitAddState = true;
                    if (notFirstTime) {
                        // populateMyRequests shows the dialog itself and dismisses it in its
                        // callback.
                        dismissLoadingDialog();

                        populateMyRequests(limitAddNew + 10);

                    } else {

                        limitAddOld = 10;
                        showLoadingDialog();

                        // A separate query object, so its include calls leave requestQuery
                        // unchanged.
                        ParseQuery<ParseObject> queryNotification = ParseQuery.getQuery(NOTIFICATION);

                        queryNotification.whereEqualTo("owner", ParseUser.getCurrentUser());
                        queryNotification.include("sender");
                        queryNotification.include("request");
                        queryNotification.include("owner");

                        queryNotification.countInBackground(new CountCallback() {

                            @Override
                            public void done(final int count, ParseException e) {
                                dismissLoadingDialog();
                                if (e == null) {
                                    listCount = count;

                                    populateMyRequests(10);
                                }
                            }
                        });
                    }
                } catch (NullPointerException e1) {
                } catch (OutOfMemoryError e3) {
                } catch (Exception e3) {
                }

                break;

            default:

                onBackPressed();

                break;
        }
        // Returning true marks every item as handled, including those routed to onBackPressed.
        return true;
    }

    /**
     * False only for the first load. Every load-more path sets it true, and this class resets it
     * only in onCreate, so each later load asks for limitAddNew + limitAddOld rows.
     */
    boolean limitAddState;

    /**
     * Loads notifications with its own new query and the same paging limits as populateMyRequests,
     * but builds the adapter and footer itself instead of calling loadNotification. It also hides
     * the footer when listCount is 5 or less.
     */
    void populateNotifications(int limit) {

        ParseQuery<ParseObject> queryNotification = ParseQuery.getQuery("Notification");

        queryNotification.whereEqualTo("owner", ParseUser.getCurrentUser());
        queryNotification.include("sender");
        queryNotification.include("request");
        queryNotification.include("owner");

        // Same paging rule as populateMyRequests: with limitAddOld at 10, a call with limit 20
        // asks for 30 rows.
        if (limitAddState) {
            notFirstTime = true;
            limitAddNew = limit;

            queryNotification.setLimit(limitAddNew + limitAddOld);

        } else {
            queryNotification.setLimit(limit);
        }

        try {
            // count() runs on the calling thread, and its result is not stored, so listCount keeps
            // the value set by the last count callback.
            queryNotification.count();

        } catch (ParseException e1) {

            e1.printStackTrace();
        } catch (OutOfMemoryError e1) {

        } catch (Exception e1) {

        }
        // Newest first, so each larger limit keeps the rows already shown at the top and adds
        // older ones below.
        queryNotification.addDescendingOrder("createdAt");

        queryNotification.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(java.util.List<ParseObject> objects, ParseException e) {

                try {
                    dismissLoadingDialog();
                } catch (RuntimeException e2) {
                } catch (Exception e2) {
                }

                LayoutInflater inflater = getLayoutInflater();
                // A new footer is inflated for every result, whether or not it is attached
                // afterwards.
                footer = (ViewGroup) inflater.inflate(R.layout.footer_view, mListView, false);


                if (e == null) {

                    mItems = (ArrayList<ParseObject>) objects;
                    mAdapter = new GenericAdapter<ParseObject>(getApplicationContext(), mItems, R.layout.samplenotifications_list, mNotificationsBinder);


                    // When every counted row is already loaded, the footer is hidden and never
                    // attached; for example, listCount 8 with 8 rows returned.
                    if (listCount == mItems.size()) {

                        footer.setVisibility(View.GONE);

                    } else {

                        mListView.addFooterView(footer, null, false);
                        mListView.setAdapter(mAdapter);

                        // A small total keeps the footer attached but hidden. For example,
                        // listCount 0 with 3 rows returned takes the else branch, attaches the
                        // footer and then hides it here.
                        if (listCount <= 5) {
                            footer.setVisibility(View.GONE);
                        }

                        mHolder.footerRefreshBtn = (Button) footer.findViewById(R.id.footerRefreshBtn);
                        // The footer button repeats the refresh steps, but its reload goes through
                        // populateMyRequests, not this method.
                        mHolder.footerRefreshBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mHolder.footerRefreshBtn.setVisibility(View.GONE);
                                limitAddState = true;
                                showLoadingDialog();
                                if (notFirstTime) {
                                    populateMyRequests(limitAddNew + 10);
                                } else {
                                    limitAddOld = 10;

                                    ParseQuery<ParseObject> queryNotification = ParseQuery.getQuery(NOTIFICATION);

                                    queryNotification.whereEqualTo("owner", ParseUser.getCurrentUser());
                                    queryNotification.include("sender");
                                    queryNotification.include("request");
                                    queryNotification.include("owner");

                                    queryNotification.countInBackground(new CountCallback() {

                                        @Override
                                        public void done(final int count, ParseException e) {

                                            if (e == null) {
                                                listCount = count;
                                                populateMyRequests(10);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }

                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(NotificationsActivity.this);
                }


                else {
                    // Only three error codes show a toast; any other error leaves the screen as it
                    // is, with no message.
                    int errorCode = e.getCode();

                    switch (errorCode) {

                        case ParseException.CONNECTION_FAILED:

                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;

                        // OBJECT_NOT_FOUND shows the same connection message as the two network
                        // errors.
                        case ParseException.OBJECT_NOT_FOUND:

                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();

                            break;

                        case ParseException.TIMEOUT:

                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;

                        default:

                            break;
                    }

                }

            }
        });

    }

    /**
     * Fills one notification row. Each bind first finds that row's views and stores them in the
     * shared mHolder, so showStatus and responderRowTypeActiveNotActive, called from here, style
     * that same row.
     */
    private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {

        @Override
        public void bind(ParseObject data, View view, int position) {

            if (isLoadingFirstTime) {

                mHolder.ll_main_list_layout = (LinearLayout) view.findViewById(R.id.ll_main_list_layout);


                mHolder.mTxtDesciption = (TextView) view.findViewById(R.id.txtAction);
                mHolder.mTxtTime = (TextView) view.findViewById(R.id.txtNotificationTime);

                mHolder.mImageProfile = (CircularImageView) view.findViewById(R.id.imgNotificationProfile);

                mHolder.mll_State = (CircularImageView) view.findViewById(R.id.ll_indicator);

                // The description is set in layers: the notification's own description, replaced
                // by the request's description for ambulance requests, then by a fixed label for
                // alertResponder requests, and finally by descriptionES on a Spanish-language
                // device when that field exists. For a Spanish device and an ambulance request
                // that has descriptionES, descriptionES wins because it is applied last.
                mHolder.mTxtDesciption.setText(data.getString("description"));

                // A missing request or request type throws NullPointerException, which is caught
                // so the earlier text stays.
                try {
                    if (data.getParseObject("request").get("type").toString().equalsIgnoreCase("ambulance")) {
                        mHolder.mTxtDesciption.setText(data.getParseObject("request").getString("description"));

                    }
                } catch (NullPointerException e) {
                } catch (Exception e) {
                }

                try {
                    if (data.getParseObject("request").get("type").toString().equalsIgnoreCase("alertResponder")) {
                        mHolder.mTxtDesciption.setText("Emergency Medical Responder");

                    }
                } catch (NullPointerException e) {
                } catch (Exception e) {
                }

                // Only the language code selects the text; the country is logged and nothing more.
                String lang = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();

                Log.e(getClass().getSimpleName(), "lang is " + lang + " and country is " + country);

                if (lang.equals("en")) {
                    Log.e(getClass().getSimpleName(), "language is EN");
                }

                if (lang.equals("es")) {
                    Log.e(getClass().getSimpleName(), "language is ES");

                    if(data.has("descriptionES")) {
                        mHolder.mTxtDesciption.setText(data.getString("descriptionES"));
                    }
                }

                mHolder.txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
                mHolder.txtStatus = (TextView) view.findViewById(R.id.txtStatus);

                mHolder.btnRefresh = (Button) view.findViewById(R.id.footerRefreshBtn);

                // Each row starts with the gray background because a reused view may still carry
                // another row's styling; the request-type checks below can replace it.
                mHolder.ll_main_list_layout.setBackgroundResource(R.drawable.circle_textview_unfilled_gray_curved);
                mHolder.txtStatus.setVisibility(View.VISIBLE);
                // TrustedNetwork rows show neither status nor date. All other rows get a status
                // label from showStatus and a visible date.
                if (!data.getString("type").equals("TrustedNetwork")) {
                    showStatus(data);
                    mHolder.txtDateTime.setVisibility(View.VISIBLE);
                } else {
                    mHolder.txtStatus.setVisibility(View.GONE);
                }
                if (data.getString("type").equals("TrustedNetwork")) {
                    mHolder.txtDateTime.setVisibility(View.GONE);
                } else {
                    mHolder.ll_main_list_layout.setBackgroundResource(R.drawable.circle_textview_unfilled_gray_curved);
                }
                // Only alertResponder and askdoc requests get the cream or grey active styling,
                // worked out for the current user by responderRowTypeActiveNotActive.
                if (data.has("request") && data.getParseObject("request").getString("type").equalsIgnoreCase("alertResponder")) {

                    responderRowTypeActiveNotActive(data.getParseObject("request"));


                }


                if (data.has("request") && data.getParseObject("request").getString("type").equalsIgnoreCase("askdoc")) {

                    responderRowTypeActiveNotActive(data.getParseObject("request"));


                }
                mHolder.mTxtTime.setText(mSDF.format(data.getCreatedAt()));

                // A static field on the details screen; after a full bind it holds the date of
                // whichever row was bound last.
                NotificationDetailsActivity.getDate = mSDF.format(data.getCreatedAt());

                // set unseen state
                try {
                    try {
                        // getBoolean gives false for a missing field, so a notification that was
                        // never marked seen shows the unread dot.
                        if (data.getBoolean("seen")) {
                            mHolder.mll_State.setVisibility(View.INVISIBLE);
                        } else {
                            mHolder.mll_State.setVisibility(View.VISIBLE);
                        }

                        // A missing sender makes getParseObject return null, and the
                        // NullPointerException is caught below, leaving the image view untouched.
                        ParseFile userimage = data.getParseObject("sender").getParseFile("profileImage");
                        if (userimage == null) {
                            // Senders without a profileImage file get the bundled default face.
                            Picasso.with(view.getContext()).load(R.drawable.defaultface).into(mHolder.mImageProfile);
                        } else {
                            Picasso.with(view.getContext()).load(userimage.getUrl()).into(mHolder.mImageProfile);
                        }
                    } catch (NullPointerException npe) {

                    }

                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }

                view.setTag(mHolder);
            } else {
                // This branch only restores the shared holder from the tag; it does not set any
                // text or image.
                mHolder = (ViewHolder) view.getTag();
            }

        }

        // The two-argument bind is empty; rows are filled only by the position-aware bind above.
        @Override
        public void bind(ParseObject data, View view) {

        }

    };

    /**
     * Classifies a request for the current user and paints the row background in mHolder to match:
     * cream for active, grey for inactive. Rules in order: open is active and any other status is
     * inactive; open but accepted by another user becomes inactive; accepted by the current user
     * is active whatever the status. Example: status closed with acceptedBy set to the current
     * user ends as active with a cream background. Any exception returns the value reached so far,
     * which is active if the first status check fails.
     */
    public String responderRowTypeActiveNotActive(ParseObject object) {
        String activeInActive = "active";
        try {
            if (object.getString("status").equalsIgnoreCase("open")) {
                activeInActive = "active";
                mHolder.ll_main_list_layout.setBackgroundResource(R.drawable.circle_textview_unfilled_cream_curved);
            } else {
                activeInActive = "inactive";
                mHolder.ll_main_list_layout.setBackgroundResource(R.drawable.circle_textview_unfilled_greycolor_curved);
            }

            if (object.getString("status").equalsIgnoreCase("open") && object.has("acceptedBy") && !object.getParseObject("acceptedBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                activeInActive = "inactive";

                mHolder.ll_main_list_layout.setBackgroundResource(R.drawable.circle_textview_unfilled_greycolor_curved);
            }


            if (object.has("acceptedBy") && object.getParseObject("acceptedBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                activeInActive = "active";
                mHolder.ll_main_list_layout.setBackgroundResource(R.drawable.circle_textview_unfilled_cream_curved);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return activeInActive;
    }

    /**
     * Same decision as responderRowTypeActiveNotActive, but without touching any view, for use in
     * click handling. Passing null, as happens for a notification without a request, throws inside
     * the try and returns active.
     */
    public String responderRowTypeActiveNotActiveListener(ParseObject object) {
        String activeInActive = "active";
        try {
            if (object.getString("status").equalsIgnoreCase("open")) {
                activeInActive = "active";

            } else {
                activeInActive = "inactive";

            }

            if (object.getString("status").equalsIgnoreCase("open") && object.has("acceptedBy") && !object.getParseObject("acceptedBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                activeInActive = "inactive";

            }


            if (object.has("acceptedBy") && object.getParseObject("acceptedBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                activeInActive = "active";

            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return activeInActive;
    }

    /**
     * Loads the current user's notifications through the shared requestQuery and passes the rows
     * to loadNotification. The limit is the argument alone until paging starts and limit +
     * limitAddOld after that; for example, populateMyRequests(20) with limitAddOld 10 asks for 30
     * rows. While paging, each call also sets limitAddNew and notFirstTime.
     */
    private void populateMyRequests(int limit) {
        requestQuery.whereEqualTo("owner", ParseUser.getCurrentUser());
        requestQuery.include("sender");
        requestQuery.include("request");

        if (limitAddState) {
            notFirstTime = true;
            limitAddNew = limit;

            requestQuery.setLimit(limitAddNew + limitAddOld);

        } else {
            requestQuery.setLimit(limit);
        }

        // Newest first, so each larger limit adds older rows under the ones already shown.
        requestQuery.addDescendingOrder("createdAt");
        // Shown for every load and dismissed first in the callback, whether the query succeeds or
        // fails.
        showLoadingDialog();
        requestQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                dismissLoadingDialog();
                if (e == null) {
                    loadNotification(objects);
                } else {
                    // Any query error closes this screen; only three error codes also show a
                    // toast.
                    finish();
                    int errorCode = e.getCode();

                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(getBaseContext(), "eqweqw connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), "qeweqw connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), "eqweqw connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Replaces the list contents with the given rows. It detaches the previous footer, inflates a
     * new one, and attaches it with a load-more handler only when listCount differs from the row
     * count, so this method never leaves two of its own footers attached.
     */
    public void loadNotification(List<ParseObject> objects) {
        if (footer != null) mListView.removeFooterView(footer);
        LayoutInflater inflater = getLayoutInflater();
        footer = (ViewGroup) inflater.inflate(R.layout.footer_view, mListView, false);
        mItems = (ArrayList<ParseObject>) objects;
        mAdapter = new GenericAdapter<ParseObject>(getApplicationContext(), mItems, R.layout.samplenotifications_list, mNotificationsBinder);

        // listCount stays 0 until a count query completes. On the first load the footer is
        // therefore added whenever any rows come back. With zero rows both sides are 0 and the
        // footer is hidden.
        if (listCount == mItems.size()) {

            footer.setVisibility(View.GONE);

        } else {

            mAdapter.setShouldCount(false);
            // Added with isSelectable false, so the footer does not act as a selectable list item.
            mListView.addFooterView(footer, null, false);
            mHolder.footerRefreshBtn = (Button) footer.findViewById(R.id.footerRefreshBtn);
            mHolder.footerRefreshBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hidden at once, so the button cannot be tapped again while this load is
                    // running.
                    mHolder.footerRefreshBtn.setVisibility(View.GONE);
                    limitAddState = true;
                    if (notFirstTime) {
                        populateMyRequests(limitAddNew + 10);
                    } else {
                        limitAddOld = 10;

                        // Counts with the shared query, so the total reflects the same constraints
                        // that the following load uses.
                        requestQuery.whereEqualTo("owner", ParseUser.getCurrentUser());

                        requestQuery.countInBackground(new CountCallback() {

                            @Override
                            public void done(final int count, ParseException e) {
                                dismissLoadingDialog();

                                if (e == null) {
                                    listCount = count;
                                    try {
                                        populateMyRequests(10);
                                    } catch (NullPointerException e1) {
                                    } catch (RuntimeException e1) {
                                    } catch (Exception e1) {
                                    } catch (OutOfMemoryError e1) {
                                    }
                                }
                            }
                        });
                    }
                }

            });

        }
        mListView.setOnItemClickListener(this);
        // The adapter is replaced on every load, even when no footer is attached, so the list
        // shows exactly the rows just returned.
        mListView.setAdapter(mAdapter);
    }

    /**
     * Reloads the first page every time the screen resumes, for example on return from a details
     * screen, after hiding the current footer's load-more button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is shown here, and the load started below dismisses it.
        showLoadingDialog();

            // Called from the main thread, runOnUiThread runs the block straight away. On the
            // first resume the load started in onCreate has not finished, footer is still null,
            // and the NullPointerException skips this reload, so the onCreate load is the one that
            // fills the list.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        mHolder.footerRefreshBtn = (Button) footer.findViewById(R.id.footerRefreshBtn);
                        mHolder.footerRefreshBtn.setVisibility(View.GONE);

                        // If limitAddState is already true from an earlier expansion, this asks
                        // for 10 + limitAddOld = 20 rows, not 10.
                        populateMyRequests(10);

                    } catch (NullPointerException e) {
                    } catch (Exception e) {

                    }

                }
            });



        // Redraws with the current adapter at once; the reload above replaces the adapter when it
        // completes.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses how an incoming message is shown from the first whitespace-separated word of its
     * channel. Eight words, matched ignoring case, show it as a notification message, and any
     * other word shows it as a chat message. For a channel of Emergency alert, splited[0] is
     * Emergency, so the notification form is used. A null channel throws NullPointerException and
     * falls back to the chat form.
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
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Pairs with the registrations in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        super.onStop();
        unregisterReceiver(notReceiver);
        unregisterReceiver(showToastReceiver);
        Log.e("UnReg", "NotAct");
    }

    /**
     * Marks the tapped notification seen, locally and on the server, hides its dot, then picks a
     * destination. Checks run in this order: the TrustedNetwork type opens TrustedNetworkActivity;
     * an alertTrustedNetwork, askdoc or ambulance request, or the vb type, opens its details
     * screen; everything else goes through the request-type chain in the final else. Every details
     * screen is started with request code 105, which onActivityResult checks.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // position equals the mItems index because the list has no headers and the non-selectable
        // footer comes after the last row.
        final ParseObject parseObject = mItems.get(position);
        mItems.get(position).put("seen", true);
        // Saved without a callback, so a failed save is not reported here.
        mItems.get(position).saveInBackground();
        arg1.findViewById(R.id.ll_indicator).setVisibility(View.GONE);
        intent = new Intent(NotificationsActivity.this, NotificationDetailsActivity.class);
        intentAmbulance = new Intent(this, NotificationDetailsAmbulanceActivity.class);
        intentOneBC_Event = new Intent(this, NotificationDetailsOneBC_Event_Activity.class);
        intentNurse = new Intent(this, NotificationDetailsNurseDoctor.class);
        // Compared with the request's assignedUser in several branches below. In each of those
        // comparisons, both outcomes set the same flags and extras and open the same screen.
        String currentUser = ParseUser.getCurrentUser().getObjectId();

        if (parseObject.getString("type").equals("TrustedNetwork")) {
            Intent myintent = new Intent(NotificationsActivity.this, TrustedNetworkActivity.class);
            TrustedNetworkActivity.trustedNetwork = true;
            loadRequest = false;
            startActivity(myintent);
            return;
        }

        try {
            // Matches with equals on the raw type value, so this check is case-sensitive, unlike
            // the ambulance check below.
            if (parseObject.getParseObject("request").get("type").equals("alertTrustedNetwork")) {
                NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                // With an assignedUser the details screen hides its accept button; without one it
                // shows the normal menu.
                if (parseObject.getParseObject("request").has("assignedUser")) {
                    if (currentUser.equals(parseObject.getParseObject("request").getParseObject("assignedUser").getObjectId().toString())) {
                        NotificationDetailsActivity.showAcceptedButton = false;
                        intent.putExtra("objectId", parseObject.getObjectId());
                        intent.putExtra("type", parseObject.getString("type"));
                        loadRequest = false;
                        startActivityForResult(intent, 105);
                    } else {
                        NotificationDetailsActivity.showAcceptedButton = false;
                        intent.putExtra("objectId", parseObject.getObjectId());
                        intent.putExtra("type", parseObject.getString("type"));
                        loadRequest = false;
                        startActivityForResult(intent, 105);
                    }
                } else {
                    NotificationDetailsActivity.showNormalMenu = true;
                    intent.putExtra("objectId", parseObject.getObjectId());
                    intent.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    startActivityForResult(intent, 105);
                }
                return;
            }
        } catch (NullPointerException e) {
            Log.e("NullPointExce", "Notifications");
        }
        // A notification without a request, such as a vb one, goes on to the checks below.
        if (parseObject.has("request") && parseObject.getParseObject("request").get("type").equals("askdoc")) {

            // A locked request only shows a toast and marks the row seen; no screen is opened.
            if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                mItems.get(position).put("seen", true);
                mItems.get(position).saveInBackground();
                mHolder.mll_State.setVisibility(View.GONE);
            } else {
                if (parseObject.getParseObject("request").has("assignedUser")) {
                    if (currentUser.equals(parseObject.getParseObject("request").getParseObject("assignedUser").getObjectId().toString())) {
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                        intent.putExtra("objectId", parseObject.getObjectId());
                        intent.putExtra("type", parseObject.getString("type"));
                        NotificationDetailsActivity.showAcceptedButton = false;
                        loadRequest = false;
                        startActivityForResult(intent, 105);
                    } else {
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                        NotificationDetailsActivity.showAcceptedButton = false;
                        intent.putExtra("objectId", parseObject.getObjectId());
                        intent.putExtra("type", parseObject.getString("type"));
                        loadRequest = false;
                        startActivityForResult(intent, 105);
                    }
                } else {
                    NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                    intent.putExtra("objectId", parseObject.getObjectId());
                    intent.putExtra("type", parseObject.getString("type"));
                    NotificationDetailsActivity.showNormalMenu = true;
                    loadRequest = false;
                    startActivityForResult(intent, 105);

                }
            }


        } else if (parseObject.has("request") && parseObject.getParseObject("request").get("type").toString().equalsIgnoreCase("ambulance")) {

            if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                mItems.get(position).put("seen", true);
                mItems.get(position).saveInBackground();
                mHolder.mll_State.setVisibility(View.GONE);
            } else {
                if (parseObject.getParseObject("request").has("assignedUser")) {
                    if (currentUser.equals(parseObject.getParseObject("request").getParseObject("assignedUser").getObjectId().toString())) {
                        // The ambulance screen receives the object through its own static fields
                        // and its own intent.
                        NotificationDetailsAmbulanceActivity.parseObjectComingFromNotification = parseObject;
                        intentAmbulance.putExtra("objectId", parseObject.getObjectId());
                        intentAmbulance.putExtra("type", parseObject.getString("type"));
                        NotificationDetailsAmbulanceActivity.showAcceptedButton = false;
                        loadRequest = false;
                        startActivityForResult(intentAmbulance, 105);
                    } else {
                        NotificationDetailsAmbulanceActivity.parseObjectComingFromNotification = parseObject;
                        NotificationDetailsAmbulanceActivity.showAcceptedButton = false;
                        intentAmbulance.putExtra("objectId", parseObject.getObjectId());
                        intentAmbulance.putExtra("type", parseObject.getString("type"));
                        loadRequest = false;
                        startActivityForResult(intentAmbulance, 105);
                    }
                } else {
                    NotificationDetailsAmbulanceActivity.parseObjectComingFromNotification = parseObject;
                    intentAmbulance.putExtra("objectId", parseObject.getObjectId());
                    intentAmbulance.putExtra("type", parseObject.getString("type"));
                    NotificationDetailsAmbulanceActivity.showNormalMenu = true;
                    loadRequest = false;
                    startActivityForResult(intentAmbulance, 105);

                }
            }


        } else if (parseObject.getString("type").toLowerCase().equals("vb")) {

            // vb notifications open the general details screen with no status check and without
            // setting any menu flag.
            NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
            intent.putExtra("objectId", parseObject.getObjectId());
            intent.putExtra("type", parseObject.getString("type"));
            loadRequest = false;
            startActivityForResult(intent, 105);


        } else {

            // prefix of the request type, e.g. "alert1BC" or "1BCEvent"
            String part1 = "";
            try {
                part1 = parseObject.getParseObject("request").get("type").toString().split("-")[0];
            } catch (NullPointerException e1) {
            }


            // The next three checks are separate if statements. The alertResponder and
            // HealthPackage-Plus branches return only when they open the screen, so their locked
            // branches continue to the checks that follow. HealthPackage-Basic heads the else-if
            // chain below, so a match on it skips that whole chain.
            if (parseObject.has("request") && parseObject.getParseObject("request").getString("type").equals("alertResponder")) {
                if (!responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {
                    NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsActivity.showNormalMenu = true;
                    intent.putExtra("objectId", parseObject.getObjectId());
                    intent.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intent, 105);

                    return;


                } else {
                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);


                }


            }


            if (parseObject.has("request") && parseObject.getParseObject("request").getString("type").equals("HealthPackage-Plus")) {
                if (!responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {
                    NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsActivity.showNormalMenu = true;
                    intent.putExtra("objectId", parseObject.getObjectId());
                    intent.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intent, 105);

                    return;


                } else {
                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);


                }


            }


            if (parseObject.has("request") && parseObject.getParseObject("request").getString("type").equals("HealthPackage-Basic")) {
                if (!responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {
                    NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsActivity.showNormalMenu = true;
                    intent.putExtra("objectId", parseObject.getObjectId());
                    intent.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intent, 105);

                } else {
                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);


                }


            }


            else if (part1.equalsIgnoreCase("alert1BC")) {
                // Reached when part1, the request type up to its first hyphen, is alert1BC. A type
                // such as alert1BC-Something therefore lands here.
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {
                    if (parseObject.getParseObject("request").has("assignedUser")) {
                        if (currentUser.equals(parseObject.getParseObject("request").getParseObject("assignedUser").getObjectId().toString())) {
                            NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;

                            intent.putExtra("objectId", parseObject.getObjectId());
                            intent.putExtra("type", parseObject.getString("type"));
                            NotificationDetailsActivity.showAcceptedButton = false;
                            loadRequest = false;
                            startActivityForResult(intent, 105);


                        } else {
                            NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                            NotificationDetailsActivity.showAcceptedButton = false;
                            intent.putExtra("objectId", parseObject.getObjectId());
                            intent.putExtra("type", parseObject.getString("type"));
                            loadRequest = false;
                            startActivityForResult(intent, 105);
                        }
                    } else {
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                        intent.putExtra("objectId", parseObject.getObjectId());
                        intent.putExtra("type", parseObject.getString("type"));
                        NotificationDetailsActivity.showNormalMenu = true;
                        loadRequest = false;
                        startActivityForResult(intent, 105);
                    }
                }


            } else if (part1.equalsIgnoreCase("alert1BC-Droughts")) {
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {
                    if (parseObject.getParseObject("request").has("assignedUser")) {
                        if (currentUser.equals(parseObject.getParseObject("request").getParseObject("assignedUser").getObjectId().toString())) {
                            NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;

                            intent.putExtra("objectId", parseObject.getObjectId());
                            intent.putExtra("type", parseObject.getString("type"));
                            NotificationDetailsActivity.showAcceptedButton = false;
                            loadRequest = false;
                            startActivityForResult(intent, 105);


                        } else {
                            NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                            NotificationDetailsActivity.showAcceptedButton = false;
                            intent.putExtra("objectId", parseObject.getObjectId());
                            intent.putExtra("type", parseObject.getString("type"));
                            loadRequest = false;
                            startActivityForResult(intent, 105);
                        }
                    } else {
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                        intent.putExtra("objectId", parseObject.getObjectId());
                        intent.putExtra("type", parseObject.getString("type"));
                        NotificationDetailsActivity.showNormalMenu = true;
                        loadRequest = false;
                        startActivityForResult(intent, 105);
                    }
                }
            }

            else if (part1.equalsIgnoreCase("1BCEvent")) {

                // Event requests open the event screen through its own static fields, and the row
                // is marked seen again before opening.
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {
                    NotificationDetailsOneBC_Event_Activity.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsOneBC_Event_Activity.showNormalMenu = true;
                    intentOneBC_Event.putExtra("objectId", parseObject.getObjectId());
                    intentOneBC_Event.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intentOneBC_Event, 105);
                }


            } else if (parseObject.has("request") && parseObject.getParseObject("request").getString("type").equals("HomeService-Nurse")) {
                // The four HomeService types all open NotificationDetailsNurseDoctor with the same
                // setup; only the request type string differs.
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {

                    NotificationDetailsNurseDoctor.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsNurseDoctor.showNormalMenu = true;
                    intentNurse.putExtra("objectId", parseObject.getObjectId());
                    intentNurse.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intentNurse, 105);


                }

            } else if (parseObject.has("request") && parseObject.getParseObject("request").getString("type").equals("HomeService-PatientAttendant")) {
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {
                    NotificationDetailsNurseDoctor.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsNurseDoctor.showNormalMenu = true;
                    intentNurse.putExtra("objectId", parseObject.getObjectId());
                    intentNurse.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intentNurse, 105);


                }

            } else if (parseObject.has("request") && parseObject.getParseObject("request").getString("type").equals("HomeService-Physiotherapist")) {
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {
                    NotificationDetailsNurseDoctor.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsNurseDoctor.showNormalMenu = true;
                    intentNurse.putExtra("objectId", parseObject.getObjectId());
                    intentNurse.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intentNurse, 105);


                }

            } else if (parseObject.has("request") && parseObject.getParseObject("request").getString("type").equals("HomeService-Doctor")) {
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {
                    NotificationDetailsNurseDoctor.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsNurseDoctor.showNormalMenu = true;
                    intentNurse.putExtra("objectId", parseObject.getObjectId());
                    intentNurse.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intentNurse, 105);


                }

            } else {
                // Fallback for any other request type. For a notification with no request,
                // responderRowTypeActiveNotActiveListener(null) fails inside its try and returns
                // active, so such a row opens NotificationDetailsActivity with the normal menu.
                if (responderRowTypeActiveNotActiveListener(parseObject.getParseObject("request")).equalsIgnoreCase("inactive")) {

                    Toast.makeText(this, "Dear Responder, this request has been locked", Toast.LENGTH_SHORT).show();

                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    mHolder.mll_State.setVisibility(View.GONE);
                } else {
                    NotificationDetailsActivity.parseObjectComingFromNotification = parseObject;
                    NotificationDetailsActivity.showNormalMenu = true;
                    intent.putExtra("objectId", parseObject.getObjectId());
                    intent.putExtra("type", parseObject.getString("type"));
                    loadRequest = false;
                    mItems.get(position).put("seen", true);
                    mItems.get(position).saveInBackground();
                    startActivityForResult(intent, 105);
                }
            }

        }

    }

    /**
     * Holds the views one bound row needs, plus the footer's load-more button, which the load
     * callbacks fill in.
     */
    static class ViewHolder {
        private TextView mTxtDesciption;
        TextView txtDateTime;
        Button btnRefresh;
        TextView txtStatus;
        private TextView mTxtTime;
        private CircularImageView mll_State;
        private CircularImageView mImageProfile;
        Button btnRequest;
        LinearLayout ll_main_list_layout;
        ViewGroup header;
        Button btn;
        Button footerRefreshBtn;
    }

    /**
     * Closes this screen when a details screen returns resultCode 105, 1 or RESULT_OK (-1), or
     * when request 105 returns while finishRatingToHomeScreen is set. That flag is cleared first
     * so it acts only once. Any other result leaves the screen open, and onResume, which runs
     * next, reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105 && finishRatingToHomeScreen) {
            finishRatingToHomeScreen = false;
            finish();
        }
        if (resultCode == 105) {
            finish();
        }
        if (resultCode == 1) {
            finish();
        }
        if (resultCode == RESULT_OK) {
            finish();
        }


    }

    /**
     * Sets the shared holder's status label from the linked request's status, matched
     * case-sensitively. Open shows Open, or Accepted once the request has an assignedUser; cancel
     * shows gray Cancel and canceled shows gray Cancelled; close or closed shows red Closed. Any
     * other status leaves the label's current text and color. A missing request or status throws
     * NullPointerException and clears the text.
     */
    private void showStatus(ParseObject statusObject) {
        try {

            ParseObject sPARSE_OBJ = statusObject.getParseObject("request");

            String status = sPARSE_OBJ.get("status").toString();

            if (status.equals("open")) {
                mHolder.txtStatus.setTextColor(Color.parseColor("#00994C"));
                mHolder.txtStatus.setText("Open");
                if (sPARSE_OBJ.has("assignedUser")) {
                    mHolder.txtStatus.setTextColor(Color.parseColor("#00994C"));
                    mHolder.txtStatus.setText("Accepted");
                }
            }
            if (status.equals("cancel")) {
                mHolder.txtStatus.setTextColor(Color.GRAY);
                mHolder.txtStatus.setText("Cancel");
            }
            if (status.equals("close") || status.equals("closed")) {
                mHolder.txtStatus.setTextColor(Color.RED);
                mHolder.txtStatus.setText("Closed");
            }
            if (status.equals("canceled")) {
                mHolder.txtStatus.setTextColor(Color.GRAY);
                mHolder.txtStatus.setText("Cancelled");
            }
        } catch (NullPointerException npe) {
            mHolder.txtStatus.setText("");
        }
    }

}
