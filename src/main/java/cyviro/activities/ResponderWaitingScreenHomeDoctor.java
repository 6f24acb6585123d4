/*
 * Shows a home-care request and follows the responder who takes it. onCreate fills the views from
 * the static request object, then a timer polls that request from Parse every five seconds on the
 * UI thread. When an assignedUser first appears, the poll task stops and a second five-second task
 * takes over: it enables the contact buttons and re-fetches the request, sending the user to the
 * rating screen once the responder closes or cancels. The accepting user's id names a PubNub
 * location channel, and each message's position redraws the responder pin on the Google map. Other
 * screens exchange state with this one mostly through public static fields, and the static flag
 * not_allow_rating_request_accepted_cancel_closed decides whether the second task keeps polling.
 */
package cyviro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.squareup.picasso.Picasso;

import entities.PubnubMessage;

import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;
import helper.MyLocationTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;

import cyviro.framework.BaseActivity;

import org.w3c.dom.Document;

import pubnub.PubnubUtil;

import views.CircularImageView;

public class ResponderWaitingScreenHomeDoctor extends BaseActivity implements GoogleMap.OnMapClickListener {
    private GoogleMap mMap;
    /**
     * The request being shown. It is read but never assigned in this class, so a caller must set
     * it before starting the screen, and onCreate expects it to hold a status string.
     */
    public static ParseObject pObjectDoctor;
    TextView txtTitle, txtNotificationFirstName, txtNotificationLastName, txthomeCareDetails, txtTitleScreen;
    TextView txtDateCreated;
    public static String txtTitleScreenString = "";
    CircularImageView imgNotificationDetailsProfile;
    /**
     * requestID is the Requests objectId that every fetch uses and also the chat conversation id.
     * It is read but never assigned here. firstName and lastName are filled by polling and reused
     * by onCreate when dontShowWaitingThing is set.
     */
    public static String firstName, lastName, accountSubTypeObjectString, requestID;
    public static boolean cancelRequest;
    private static final int REQUEST_CANCELLATION = 105;
    double latitude, longitude;
    private MyLocationTracker locationTracker;
    String contactNumber;
    public AlertDialog alert;
    /**
     * dontShowWaitingThing makes onCreate fill the name, photo and pin from the statics at once.
     * cancelRequestAgain lets only one reply open the rating screen. myRequestEnable sends back
     * navigation to MyRequestsActivity. cancelTimers makes onResume stop both tasks and close the
     * screen.
     */
    public static boolean dontShowWaitingThing, cancelRequestAgain, myRequestEnable, cancelTimers;
    static boolean removeBottomButtons;
    Button btnNotificationCall, btnNotificationSms, btnNotificationChat, btnRequestEmergency, btnCancelRequest, btnNotificationDirection;
    String channelName;
    TextView txtDescription, txtCharges, txtCurrency, txtDegree, txtDegree1;
    boolean isFirstTime, connectionStatus;
    public boolean firstTimeMap;
    PubnubUtil pubnubUtil = PubnubUtil.getInstance();
    private Location lastLocation = null;
    TextView txtDateHomeService, txtAddressDetails, txtDropAddress, mTxtStatus_Request;
    Timer timer, timerRating;
    MyTimerTask myTimerTask;
    SimpleDateFormat mSDF, mSDFNew;
    /**
     * Location of the accepting user, copied from its userLocation field during polling. Because
     * it is static it also feeds onCreate's pin under dontShowWaitingThing, and a poll without
     * acceptedBy leaves the earlier value in place.
     */
    public static ParseGeoPoint locAcceptedBy = null;

    ParseObject parseObjectCallSmsChat, requestObject;
    public String valueOld, valueNew;

    ParseGeoPoint userLocation;
    /**
     * Profile image URL of the assigned user, or "" when it has none. It is static, set by
     * polling, and used both for the polled pin and for the pins drawn from channel messages.
     */
    static String url;
    ParseFile mParseProfileImage;
    Document document;
    DocumentBuilder documentBuilder;
    MyTimerTaskForCheckingCloseCanceledAndForRatingScreen myTimerTaskForCheckingCloseCanceledAndForRatingScreen;
    /**
     * true while the request is active: polls then enable the contact buttons and the rating-check
     * task keeps re-fetching. false (closed, cancelled, or an open request accepted by the current
     * user) disables those buttons and makes the rating-check task cancel its own Timer on its
     * next tick.
     */
    public static boolean not_allow_rating_request_accepted_cancel_closed = true;
    Context mContext;
    public static String urlHomeDoctor = "";

    boolean isHospital, isPharmacy, isMetro, isPublicToilet, isBusStation, isAirport, isGas, isRepair, isBusStop;
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(8000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    boolean noPinPic;

    /**
     * Gate for the location channel subscription. While true, the next
     * preapareToConnectToResponder call subscribes and clears it, so the five-second polls that
     * follow do not subscribe again.
     */
    static boolean stopSubscription = true;

    ParseObject objectRequest;
    final MarkerOptions markerOptions = new MarkerOptions();
    boolean isVisible = true;

    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    private ArrayList<ParseObject> mItems = new ArrayList<>();

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUpMapIfNeeded, which looks up the map fragment inside
        // it.
        setContentView(R.layout.responder_waiting_new_sample_doctor);
        setUpMapIfNeeded();
        // Several of these flags are static and survive from an earlier instance of this screen,
        // so each creation resets them.
        cancelRequestAgain = true;
        cancelTimers = false;
        isFirstTime = true;
        firstTimeMap = true;
        stopSubscription = true;
        btnCancelRequest = (Button) findViewById(R.id.btnCancelRequestResponder);
        txtNotificationFirstName = (TextView) findViewById(R.id.txtNotificationFirstNameResponder);
        txtNotificationLastName = (TextView) findViewById(R.id.txtNotificationLastNameResponder);
        txtDegree = (TextView) findViewById(R.id.txtDegreeResponder);
        txtDegree1 = (TextView) findViewById(R.id.txtDegree1Responder);
        txthomeCareDetails = (TextView) findViewById(R.id.txthomeCareDetails);
        imgNotificationDetailsProfile = (CircularImageView) findViewById(R.id.imgNotificationDetailsProfileResponder);
        txtTitle = (TextView) findViewById(R.id.txtTitleResponders);
        btnNotificationCall = (Button) findViewById(R.id.btnNotificationCallResponder);
        btnNotificationSms = (Button) findViewById(R.id.btnNotificationSmsResponder);
        btnNotificationChat = (Button) findViewById(R.id.btnNotificationChatResponder);
        txtDateHomeService = (TextView) findViewById(R.id.txtDateHomeService);
        txtDropAddress = (TextView) findViewById(R.id.txtDropAddress);
        txtAddressDetails = (TextView) findViewById(R.id.txtAddressDetails);
        mTxtStatus_Request = (TextView) findViewById(R.id.mTxtStatus_Request);
        txtDateCreated = (TextView) findViewById(R.id.txtDateCreated);
        txtTitleScreen = (TextView) findViewById(R.id.txtTitleScreen);
        // The long form gives weekday, month name, day, year and 12-hour time with AM/PM for the
        // home-care date. The short form gives day / month / year for the creation date. Both use
        // the device's default locale and time zone.
        mSDF = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");
        mSDFNew = new SimpleDateFormat("dd / MM / yyyy");

        txtDropAddress = (TextView) findViewById(R.id.txtDropAddress);
        txtAddressDetails = (TextView) findViewById(R.id.txtAddressDetails);
        btnNotificationDirection = (Button) findViewById(R.id.btnNotificationDirection);

        // Each home-care field is optional; a missing key leaves the layout's own text in that
        // view.
        if (pObjectDoctor.has("homeCareLocationDetail")) {
            txtDropAddress.setText(pObjectDoctor.getString("homeCareLocationDetail"));
        }
        if (pObjectDoctor.has("homeCareDate")) {
            txtDateHomeService.setText(mSDF.format(pObjectDoctor.getDate("homeCareDate")));
        }
        if (pObjectDoctor.has("homeCareConcern")) {
            txtAddressDetails.setText(pObjectDoctor.getString("homeCareConcern"));
        }
        if(pObjectDoctor.has("homeCareDetails")) {
           txthomeCareDetails.setText(pObjectDoctor.getString("homeCareDetails"));
        }
       // The direction button below acts only when a location was read here; any
       // NullPointerException is swallowed and userLocation is left as it was.
       try{
           userLocation = pObjectDoctor.getParseGeoPoint("location");
       }
       catch(NullPointerException e1){

       }

        btnNotificationDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userLocation != null)
                    mapView(userLocation.getLatitude() + "," + userLocation.getLongitude());
            }
        });


        txtDateCreated.setText(mSDFNew.format(pObjectDoctor.getCreatedAt()));
        // The status display has three cases: acceptedBy is the current user, acceptedBy is
        // someone else, or there is no acceptedBy. In each case three separate ifs test the status
        // against open, cancelled/canceled and close/closed. Any other status leaves the label,
        // color, cancel button and flag unchanged.
        if (pObjectDoctor.has("acceptedBy")) {
            if (pObjectDoctor.getParseObject("acceptedBy").getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                // Lower-casing before equalsIgnoreCase does not change the match, so "OPEN",
                // "Open" and "open" all pass. In this case an open request shows "Accepted" but
                // sets the rating flag false. The first poll then disables the contact buttons,
                // and the rating-check task stops itself on its first run.
                if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("open")) {
                    mTxtStatus_Request.setText("Accepted");
                    not_allow_rating_request_accepted_cancel_closed = false;
                    mTxtStatus_Request.setTextColor(Color.parseColor("#2E7D32"));
                    btnCancelRequest.setVisibility(View.VISIBLE);
                }

                if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Cancelled") || pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("canceled")) {
                    not_allow_rating_request_accepted_cancel_closed = false;
                    mTxtStatus_Request.setText("Cancelled");
                    mTxtStatus_Request.setTextColor(Color.parseColor("#9E9E9E"));
                    btnCancelRequest.setVisibility(View.GONE);
                }
                if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Close") || pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Closed")) {
                    not_allow_rating_request_accepted_cancel_closed = false;
                    btnCancelRequest.setVisibility(View.GONE);
                    mTxtStatus_Request.setText("Closed");
                    mTxtStatus_Request.setTextColor(Color.parseColor("#C62828"));
                }
            } else {

                // Accepted by someone else and still open: the flag is true, so polls enable
                // contact and the rating-check task keeps watching for a close or cancel.
                if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("open")) {
                    mTxtStatus_Request.setText("Accepted");
                    mTxtStatus_Request.setTextColor(Color.parseColor("#2E7D32"));
                    btnCancelRequest.setVisibility(View.VISIBLE);
                    not_allow_rating_request_accepted_cancel_closed = true;
                }

                if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Cancelled") || pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("canceled")) {
                    not_allow_rating_request_accepted_cancel_closed = false;
                    mTxtStatus_Request.setText("Cancelled");
                    mTxtStatus_Request.setTextColor(Color.parseColor("#9E9E9E"));
                    btnCancelRequest.setVisibility(View.GONE);
                }
                if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Close") || pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Closed")) {
                    not_allow_rating_request_accepted_cancel_closed = false;
                    mTxtStatus_Request.setText("Closed");
                    mTxtStatus_Request.setTextColor(Color.parseColor("#C62828"));
                    btnCancelRequest.setVisibility(View.GONE);
                }
            }
        } else {

            // No acceptor yet: an open request reads "Open" and keeps the cancel button.
            if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("open")) {
                mTxtStatus_Request.setText("Open");
                btnCancelRequest.setVisibility(View.VISIBLE);
                not_allow_rating_request_accepted_cancel_closed = true;
                mTxtStatus_Request.setTextColor(Color.parseColor("#2E7D32"));
            }

            if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Cancelled") || pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("canceled")) {
                not_allow_rating_request_accepted_cancel_closed = false;
                mTxtStatus_Request.setText("Cancelled");
                mTxtStatus_Request.setTextColor(Color.parseColor("#9E9E9E"));
                btnCancelRequest.setVisibility(View.GONE);
            }
            if (pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Close") || pObjectDoctor.getString("status").toLowerCase().equalsIgnoreCase("Closed")) {
                not_allow_rating_request_accepted_cancel_closed = false;
                mTxtStatus_Request.setText("Closed");
                mTxtStatus_Request.setTextColor(Color.parseColor("#C62828"));
                btnCancelRequest.setVisibility(View.GONE);
            }
        }

        try {
            // The first poll runs 5000 ms after creation and then every 5000 ms, at about 5 s, 10
            // s, 15 s and so on. It stops when the task is cancelled once a responder is assigned,
            // or when onDestroy cancels the Timer. Every catch branch starts the same schedule.
            timer = new Timer();
            myTimerTask = new ResponderWaitingScreenHomeDoctor.MyTimerTask();
            timer.schedule(myTimerTask, 5000, 5000);
        } catch (NullPointerException e) {
            timer = new Timer();
            myTimerTask = new ResponderWaitingScreenHomeDoctor.MyTimerTask();
            timer.schedule(myTimerTask, 5000, 5000);
        } catch (Exception e) {
            timer = new Timer();
            myTimerTask = new ResponderWaitingScreenHomeDoctor.MyTimerTask();
            timer.schedule(myTimerTask, 5000, 5000);
        }

        // The contact buttons start disabled; each poll reply enables or disables them according
        // to the rating flag.
        btnNotificationCall.setEnabled(false);
        btnNotificationSms.setEnabled(false);
        btnNotificationChat.setEnabled(false);
        // Opens the group chat for this request. The conversation is created under requestID and
        // recorded as the open channel before GroupChatActivity starts with chat allowed.
        btnNotificationChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatUtils.CreateNotificationConversation(getBaseContext(), requestID, "notification");
                Constants.sCURRENCT_OPENED_CHANNEL = requestID;
                boolean canChat = true;
                Intent intnt = new Intent(ResponderWaitingScreenHomeDoctor.this, GroupChatActivity.class);
                intnt.putExtra("canChat", canChat);
                intnt.putExtra("isFromPeople", true);
                startActivity(intnt);
            }
        });

        // Cleared on every creation; onActivityResult acts only while it is true.
        removeBottomButtons = false;

        txtTitleScreen.setText(txtTitleScreenString);
        // The loading dialog closes on the first successful poll reply, a successful rating-check
        // reply, or the first location fix.
        showLoadingDialog();
        btnCancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a successful poll fills objectRequest. Until the first reply arrives, about
                // 5 s after creation, a tap only shows a wait message.
                if (objectRequest == null) {
                    Toast.makeText(ResponderWaitingScreenHomeDoctor.this, "Please wait!!!", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResponderWaitingScreenHomeDoctor.this);
                    builder.setTitle("Do you want to cancel the request?");
                    builder.setMessage("By canceling this request, You are confirming that you do not need help any more.");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Only the four HomeService types go on to cancellation. Any other
                                // type closes the dialog with no effect, and a missing type ends
                                // in the caught exception.
                                if (objectRequest.getString("type").equalsIgnoreCase("HomeService-Doctor") ||
                                    objectRequest.getString("type").equalsIgnoreCase("HomeService-Nurse") ||
                                    objectRequest.getString("type").equalsIgnoreCase("HomeService-Physiotherapist") ||
                                    objectRequest.getString("type").equalsIgnoreCase("HomeService-PatientAttendant")) {

                                // The Intent carries no extras; CancellationEmergencyActivity gets
                                // the request and the responder flag through its static fields.
                                CancellationEmergencyActivity.enableResponder = true;
                                CancellationEmergencyActivity.req = objectRequest;
                                finish();
                                Intent intent = new Intent(ResponderWaitingScreenHomeDoctor.this, CancellationEmergencyActivity.class);
                                startActivityForResult(intent, REQUEST_CANCELLATION);
                            }
                            } catch (NullPointerException nex) {
                                nex.printStackTrace();
                            } catch (Exception nex) {
                                nex.printStackTrace();
                            }
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // With dontShowWaitingThing set, details already held in the statics fill the screen at
        // once. The names are set first, so they stay even if the image or pin step throws; that
        // exception is swallowed and ends the block.
        if (dontShowWaitingThing) {
           try{
                txtNotificationLastName.setText(lastName);
                txtNotificationFirstName.setText(firstName);
               Picasso.with(getApplicationContext()).
                    load(urlHomeDoctor).
                    placeholder(R.drawable.defaultface).
                    error(R.drawable.defaultface).
                    into(imgNotificationDetailsProfile);

            showHelpMarker(locAcceptedBy.getLatitude(), locAcceptedBy.getLongitude(), ResponderWaitingScreenHomeDoctor.urlHomeDoctor);
           }
           catch(NullPointerException e1){

           }
            catch(RuntimeException e1){

            }
            catch(Exception e1){

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the returned result code equals REQUEST_CANCELLATION and
        // removeBottomButtons is true. It then hides the cancel button, finishes the screen and
        // cancels both tasks. A null rating task ends the steps in the swallowed exception after
        // the first cancel.
        if (resultCode == REQUEST_CANCELLATION && removeBottomButtons) {
            try{
            removeBottomButtons = false;
            btnCancelRequest.setVisibility(View.GONE);
            finish();
            myTimerTask.cancel();
            myTimerTaskForCheckingCloseCanceledAndForRatingScreen.cancel();
            }catch (NullPointerException e){

            }catch (Exception e){

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These receivers are inherited from BaseActivity. They are registered in onStart and
        // unregistered in onStop, so they listen only while the screen is visible.
        registerReceiver(refreshRequestNotifications,new IntentFilter(Constants.sREQUEST_NOTIFICATIONS));
        registerReceiver(showToastReceiver,new IntentFilter(Constants.sNOTIFICATION_TOAST));
        Log.e("Reg","RWaiting");
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(refreshRequestNotifications);
        unregisterReceiver(showToastReceiver);
        Log.e("unReg","RWaiting");
    }

    @Override
    protected void onResume() {
        // setUpLocationClientIfNeeded must run before connect: it creates locationTracker lazily,
        // and on the first resume the tracker would otherwise still be null.
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        locationTracker.connect();
        // cancelTimers is only ever cleared in this class. When it is true on resume, both tasks
        // stop, EmergencyActivity.fromRatingCompleted is set and the screen closes.
        if (cancelTimers) {
            try {
                myTimerTask.cancel();
                myTimerTaskForCheckingCloseCanceledAndForRatingScreen.cancel();
                EmergencyActivity.fromRatingCompleted = true;
                finish();
            } catch (NullPointerException e) {
            } catch (Exception e) {
            }
        }
        super.onResume();
    }



    private void mapView(String userLoc) {
        try {
            // Opens a directions URL in whatever app handles ACTION_VIEW. saddr is the request
            // location passed in as "lat,lng", and daddr is the device location held by
            // LocationPubnubIniti; for userLoc "24.8,67.0" the URL holds "saddr=24.8,67.0&daddr="
            // followed by the second pair. A null stored location, or no app to handle the URL,
            // ends in the swallowed exception.
            String distLocation = locationPubnubIniti.getsMY_LOCATION().getLatitude() + "," + locationPubnubIniti.getsMY_LOCATION().getLongitude();
            String url;
            url = "https://maps.google.com/maps?f=d&saddr=" + userLoc + "&daddr=" + distLocation;
            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(i);
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    @Override
    protected void showMessageToast(String msg, String channel, boolean fromPeople) {
        try {
            // Routes a message by the first whitespace-separated word of its channel. Eight fixed
            // words, matched case-insensitively, show a notification; "your" shows nothing; any
            // other word shows a chat message. For example, "Request 42" gives "Request" and a
            // notification. A leading space makes the first word "", which leads to chat.
            String parts[] = channel.split("\\s+");
            if (parts[0].equalsIgnoreCase("CyviRo")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (parts[0].equalsIgnoreCase("Virtual")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (parts[0].equalsIgnoreCase("SHOUTOUT")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (parts[0].equalsIgnoreCase("Responder")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (parts[0].equalsIgnoreCase("Emergency")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (parts[0].equalsIgnoreCase("Ask")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (parts[0].equalsIgnoreCase("Medical")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (parts[0].equalsIgnoreCase("Request")) {
                ChatUtils.showNotificationMessage(ResponderWaitingScreenHomeDoctor.this, msg);
            } else if (!parts[0].equalsIgnoreCase("your")) {
                ChatUtils.showChatMessage(ResponderWaitingScreenHomeDoctor.this, msg, channel, fromPeople);
            }
        } catch (NullPointerException nex) {
            // A null channel fails at split and falls back to showing the message as chat, and so
            // do the other catch branches.
            ChatUtils.showChatMessage(ResponderWaitingScreenHomeDoctor.this, msg, channel, fromPeople);
            System.out.print(nex.getMessage());
        } catch (ArrayIndexOutOfBoundsException nex) {
            ChatUtils.showChatMessage(ResponderWaitingScreenHomeDoctor.this, msg, channel, fromPeople);
            System.out.print(nex.getMessage());
        } catch (Exception ex) {
            ChatUtils.showChatMessage(ResponderWaitingScreenHomeDoctor.this, msg, channel, fromPeople);
            System.out.print(ex.getMessage());
        }
    }

    public void cancelTimers() {

    }

    class MyTimerTask extends TimerTask {
        /**
         * Timer threads may not touch views, so each tick moves the poll onto the UI thread.
         */
        public void run() {
            ResponderWaitingScreenHomeDoctor.this.runOnUiThread(new Runnable() {
                public void run() {

                    checkingAnyIncomingResponder();
                }
            });


        }
    }

    private void refreshUI_To_Check_Cancel_Close_Request() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Requests");
        query.include("assignedUser");
        query.include("acceptedBy");
        // Re-fetches the request to see whether the responder closed or cancelled it. Only the
        // rating-check task calls this, and only while the rating flag is true.
        query.getInBackground(requestID, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    dismissLoadingDialog();
                    objectRequest = object;
                    try {
                        // responderClosed is tested first, so a request with both flags true takes
                        // the closed path: the rating screen opens with disableLine false and
                        // myRequests true. The poll task was already cancelled before this task
                        // was scheduled, so only the rating task is cancelled here.
                        if (object.has("responderClosed") && object.getBoolean("responderClosed") == true) {
                            ResponderRatingScreen.sRequestObject = objectRequest;
                            myTimerTaskForCheckingCloseCanceledAndForRatingScreen.cancel();
                            // cancelRequestAgain lets only one reply start the rating screen, even
                            // when several fetches are in flight; onCreate sets it true again.
                            if (cancelRequestAgain) {
                                cancelRequestAgain = false;
                                Intent intnt = new Intent(ResponderWaitingScreenHomeDoctor.this, ResponderRatingScreen.class);
                                ResponderRatingScreen.disableLine = false;
                                ResponderRatingScreen.myRequests = true;
                                finish();
                                startActivity(intnt);
                            }
                        } else if (object.has("responderCanceled") && object.getBoolean("responderCanceled") == true) {
                            myTimerTaskForCheckingCloseCanceledAndForRatingScreen.cancel();
                            myTimerTask.cancel();
                            if (cancelRequestAgain) {

                                cancelRequestAgain = false;
                                ResponderRatingScreen.sRequestObject = objectRequest;
                                Intent intnt = new Intent(ResponderWaitingScreenHomeDoctor.this, ResponderRatingScreen.class);
                                ResponderRatingScreen.disableLine = true;
                                finish();
                                startActivity(intnt);
                            }
                        }
                    } catch (NullPointerException e1) {
                    } catch (RuntimeException nex) {
                      nex.printStackTrace();
                    } catch (Exception e1) {
                    }
                } else {
                    // Any failed fetch closes the screen and stops the rating-check task.
                    int errorCode = e.getCode();
                    ResponderWaitingScreenHomeDoctor.this.finish();
                    try {
                        myTimerTaskForCheckingCloseCanceledAndForRatingScreen.cancel();
                    } catch (NullPointerException e1) {
                    } catch (Exception e1) {
                    }
                    switch (errorCode) {
                    }
                }
            }
        });
    }

    public void preapareToConnectToResponder(final Context context, String channel) {

        try {
            // Subscribes at most once while stopSubscription is true. channelName is kept for the
            // unsubscribes in back handling and in onDestroy. A PubnubException is only printed,
            // and since stopSubscription is already false by then, later polls make no further
            // attempt.
            if (stopSubscription) {
                stopSubscription = false;
                Log.e("Stop Subn = false ", "Stop Subn");
                channelName = channel;
                pubnubUtil.initialize(context).subscribe( channel,subscribeCallback);
            }
        } catch (PubnubException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connect, disconnect and error events are ignored; only successCallback acts.
     */
    public Callback subscribeCallback = new Callback() {
        @Override
        public void connectCallback(String channel, Object message) {
        }

        @Override
        public void disconnectCallback(String channel, Object message) {
        }

        @Override
        public void successCallback(String channel, Object message, String timetoken) {
            ChatUtils.getUTCDateFromNanoSec(Long.parseLong(timetoken));
            // The exact text [1,"Modified Channels"] is skipped; every other message goes to
            // castingCallBack as a JSON string.
            if (!message.toString().equalsIgnoreCase("[1,\"Modified Channels\"]")) {
                stopSubscription = false;
                Log.e("Stop Subscription", "Stop Subscription is false now");
                castingCallBack(message.toString());
            }
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
        }
    };

    public void castingCallBack(String msg) {
        final Gson gson = new Gson();
        PubnubMessage pMsg = null;
        try {
            // Any parse failure drops the message silently. A null result becomes an empty
            // PubnubMessage so that the getters below can be called.
            pMsg = gson.fromJson(msg, PubnubMessage.class);
        } catch (IllegalStateException isex) {
            return;
        } catch (NullPointerException nex) {
            return;
        } catch (NumberFormatException nex) {
            return;
        } catch (RuntimeException ex) {
            return;
        } catch (Exception ex) {
            return;
        }

        if (pMsg == null) pMsg = new PubnubMessage();

        // valueOld keeps the id of the last message handled; valueNew becomes "0" only when a
        // description is present.
        valueOld = pMsg.getId();

        if (pMsg.getDescription() != null) {
            valueNew = "0";
            // description carries "lat,lon" of the responder
            final Double lat = Double.parseDouble(pMsg.getDescription().split(",")[0]);
            // For "24.86,67.01" the split gives "24.86" and "67.01". Only the first two parts are
            // read, so any third part is ignored.
            Double lon = Double.parseDouble(pMsg.getDescription().split(",")[1]);
            final Double lat1 = lat;
            final Double lon1 = lon;

            Log.e("Lat, Lon", lat1 + " , " + lon1);
            // A Handler on the main looper runs the map update on the UI thread, whatever thread
            // delivered the message. The runnable reads mMap and url when it runs, not when it is
            // posted.
            Handler mainHandler = new Handler(getMainLooper());
                try {
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The old pin is cleared and the my-location layer turned off before
                            // the new pin is drawn on the map already held.
                            firstTimeMap = false;
                            mMap.clear();
                            mMap.setMyLocationEnabled(false);
                            showHelpMarker(lat1, lon1, url);
                            Log.e("Show Pin Marker", "Here Lat and Lon are in Pin Block");
                        }
                    };
                    mainHandler.post(myRunnable);

                }catch (NullPointerException e2)
            { } catch( Exception e2)
            { }
            System.out.print(lat + lon);
        }
    }

    private void checkingAnyIncomingResponder() {
        // Polls the request by requestID. The include calls fetch the assigned user and its linked
        // objects in the same query, so the reads below find their fields filled.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Requests");
        query.include("assignedUser");
        query.include("acceptedBy");
        query.include("assignedUser.accountSubTypeObject");
        query.include("assignedUser.specialisation");
        query.include("assignedUser.clinicInfo");
        query.include("assignedUser.timingArray");
        query.include("assignedUser.currency");
        query.include("assignedUser.awards");
        query.include("assignedUser.academicInfo");
        query.include("currency");
        query.getInBackground(requestID, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    // On every reply the contact buttons follow the static rating flag, whatever
                    // the fetched request holds.
                    if (not_allow_rating_request_accepted_cancel_closed) {
                        btnNotificationCall.setEnabled(true);
                        btnNotificationSms.setEnabled(true);
                        btnNotificationChat.setEnabled(true);
                    } else {
                        btnNotificationCall.setEnabled(false);
                        btnNotificationSms.setEnabled(false);
                        btnNotificationChat.setEnabled(false);
                    }
                    objectRequest = object;
                    btnCancelRequest.setEnabled(true);

                    try {
                        dismissLoadingDialog();

                        // With no assignedUser, closeButtons wires the contact buttons to a "not
                        // available" dialog and polling goes on. With one, the steps below run.
                        if (object.has("assignedUser")) {

                            // The accepting user's objectId names the location channel; an id
                            // "abc" gives "Location-abc". Later calls do not resubscribe because
                            // of stopSubscription.
                            if (objectRequest.has("acceptedBy")) {
                                String ch = objectRequest.getParseUser("acceptedBy").getObjectId();
                                preapareToConnectToResponder(ResponderWaitingScreenHomeDoctor.this, "Location-" + ch);
                            }

                            ParseUser u = object.getParseUser("assignedUser");
                            // The title checks run in the order doctor, nurse, EMT, and the first
                            // flag that is true wins. With none true the title is left unchanged.
                            if (u.has("isDoc") && u.getBoolean("isDoc") == true) txtTitle.setText("Doctor");
                            else if (u.has("isNurse") && u.getBoolean("isNurse") == true)
                                txtTitle.setText("Nurse");
                            else if (u.has("isEMT") && u.getBoolean("isEMT")
                                    == true) txtTitle.setText("EMT");

                            if (u.has("academicInfo")) {
                                // Each entry with a non-blank degree or degree1 overwrites the
                                // view, so the last such entry wins. For degrees "A", "  " and "B"
                                // the view shows "B".
                                List<ParseObject> objects = u.getList("academicInfo");
                                ArrayList<ParseObject> mItems = (ArrayList<ParseObject>) objects;
                                for (ParseObject objected : mItems) {
                                    if (objected.has("degree") && objected.getString("degree").trim().length() > 0)
                                        txtDegree.setText(objected.getString("degree"));
                                    if (objected.has("degree1") && objected.getString("degree1").trim().length() > 0)
                                        txtDegree1.setText(objected.getString("degree1"));
                                }
                            }
                            // The first reply with an assigned user hands over from the poll task
                            // to the rating-check task. Any earlier rating Timer is cancelled so
                            // only one runs. The new one also fires first after 5000 ms and then
                            // every 5000 ms.
                            myTimerTask.cancel();
                            if (timerRating != null) timerRating.cancel();
                            timerRating = new Timer();
                            myTimerTaskForCheckingCloseCanceledAndForRatingScreen = new ResponderWaitingScreenHomeDoctor.MyTimerTaskForCheckingCloseCanceledAndForRatingScreen();
                            timerRating.schedule(myTimerTaskForCheckingCloseCanceledAndForRatingScreen, 5000, 5000);

                            parseObjectCallSmsChat = object;
                            try {
                                // The pin goes at the accepting user's userLocation. Without
                                // acceptedBy, the earlier static value is used. If that value is
                                // null, the pin step ends in the printed exception and the steps
                                // after it still run.
                                if (object.has("acceptedBy")) {

                                    try{
                                        locAcceptedBy = object.getParseObject("acceptedBy").getParseGeoPoint("userLocation");
                                    }
                                    catch (NullPointerException nex) {
                                        System.out.println(nex);
                                    } catch (Exception nex) {
                                        nex.printStackTrace();
                                    }
                                }
                                double latitude = locAcceptedBy.getLatitude();
                                double longitude = locAcceptedBy.getLongitude();

                                showHelpMarker(latitude, longitude, url);
                            } catch (NullPointerException nex) {
                                nex.printStackTrace();
                            } catch (Exception nex) {
                                nex.printStackTrace();
                            }


                            // When dontShowWaitingThing is set, onCreate has already shown these
                            // details, so this block is skipped.
                            if (!dontShowWaitingThing) {
                                try {
                                    if (object.has("assignedUser")) {
                                        if (object.getParseObject("assignedUser").has("firstName")) {
                                            firstName = object.getParseObject("assignedUser").getString("firstName");
                                        } else firstName = "";
                                        if (object.getParseObject("assignedUser").has("lastName")) {
                                            lastName = object.getParseObject("assignedUser").getString("lastName");
                                        } else lastName = "";
                                        mTxtStatus_Request.setText("Accepted");
                                        mTxtStatus_Request.setTextColor(Color.parseColor("#2E7D32"));
                                    }

                                    // Names fall back to "" when the fields are missing. The
                                    // degrees are then queried again from Academic_Info.
                                    txtNotificationLastName.setText(lastName);
                                    txtNotificationFirstName.setText(firstName);
                                    getAcademicCert(object.getParseUser("assignedUser").getObjectId());
                                    try {
                                        if (object.getParseObject("assignedUser").has("profileImage")) {
                                            mParseProfileImage = object.getParseObject("assignedUser").getParseFile("profileImage");
                                            // url becomes the profile file's URL, or "" when there
                                            // is no image or reading it fails. The same value is
                                            // handed to ResponderRatingScreen.
                                            url = mParseProfileImage.getUrl();
                                        } else url = "";
                                        ResponderRatingScreen.url = url;
                                    } catch (NullPointerException e1) {
                                        url = "";
                                    } catch (RuntimeException e1) {
                                        url = "";
                                    } catch (Exception e1) {
                                        url = "";
                                    }

                                    // mParseProfileImage keeps the last profile file seen. While
                                    // it is non-null, Picasso loads url with the default face as
                                    // placeholder and error image; otherwise the default face is
                                    // shown directly.
                                    if (mParseProfileImage != null && !"".equals(mParseProfileImage)) {
                                        Picasso.with(getApplicationContext()).
                                                load(url).placeholder(R.drawable.defaultface).error(R.drawable.defaultface)
                                                .into(imgNotificationDetailsProfile);

                                    } else {
                                        Picasso.with(getApplicationContext()).
                                                load(R.drawable.defaultface).into(imgNotificationDetailsProfile);
                                    }

                                } catch (NullPointerException e1) {
                                } catch (RuntimeException nex) {
                                    nex.printStackTrace();
                                } catch (Exception e1) {
                                }

                            }

                        } else closeButtons();


                    } catch (NullPointerException e1) {
                    } catch (RuntimeException nex) {
                        nex.printStackTrace();
                    } catch (Exception e1) {
                    }

                } else {
                    // Any failed fetch closes the screen and stops the poll task.
                    ResponderWaitingScreenHomeDoctor.this.finish();
                    int errorCode = e.getCode();
                    try {
                        myTimerTask.cancel();
                    } catch (NullPointerException e1) {
                    } catch (Exception e1) {
                    }
                    switch (errorCode) {
                    }
                }
            }
        });
    }
    private void getAcademicCert(String id) {
        // Finds academic records by responderObjectID and writes the degrees using the same
        // last-non-blank rule as the poll. The result list replaces mItems; a failed query changes
        // nothing.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Academic_Info");
        query.whereEqualTo("responderObjectID", id);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    mItems = (ArrayList<ParseObject>) objects;
                    for (ParseObject object : mItems) {
                        if (object.has("degree") && object.getString("degree").trim().length() > 0)
                            txtDegree.setText(object.getString("degree"));
                        if (object.has("degree1") && object.getString("degree1").trim().length() > 0)
                            txtDegree1.setText(object.getString("degree1"));
                    }
                } else {
                    int errorCode = e.getCode();
                    switch (errorCode) {
                    }
                }
            }
        });
    }
    private void setUpMapIfNeeded() {
        // Set on every map setup.
        EmergencyActivity.oneTimeResponderRequestAtATime = true;
     // Does nothing once mMap holds a map.
        try {
            // getMapAsync hands the map over later on the UI thread. Until then mMap is null, and
            // the map steps elsewhere either check for null or end in their swallowed exceptions.
            if (mMap == null) {
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapResponderWaiting)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        try {
                            mMap.clear();

                            mMap.setOnMapClickListener(ResponderWaitingScreenHomeDoctor.this);

                            // The my-location layer is on only while firstTimeMap is true.
                            // castingCallBack clears that flag when the first responder position
                            // arrives, so a later map setup keeps the layer off.
                            if (!firstTimeMap) mMap.setMyLocationEnabled(false);

                            if (mMap != null) {
                                mMap.setOnMapClickListener(ResponderWaitingScreenHomeDoctor.this);
                                if (firstTimeMap) {
                                    mMap.setMyLocationEnabled(true);
                                } else mMap.setMyLocationEnabled(false);
                                // Buildings, indoor maps and traffic are shown, the compass is
                                // hidden, and the normal map type is used.
                                mMap.setBuildingsEnabled(true);
                                mMap.getUiSettings().setCompassEnabled(false);
                                mMap.setIndoorEnabled(true);
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                mMap.setTrafficEnabled(true);
                            }
                        } catch (Exception e1) {
                        }
                    }
                });
            }
        } catch (NullPointerException e1) {
        } catch (Exception e1) {
        }
    }

    private void setUpLocationClientIfNeeded() {
        // Created once per screen. The anonymous subclass handles each fix by recentring the
        // camera.
        if (locationTracker == null) {
            locationTracker = new MyLocationTracker(this) {
                @Override
                public void onLocationFound(Location location) {
                    dismissLoadingDialog();
                    try {
                        float diff = 0;
                        // The camera moves on the first fix, and after that only when the device
                        // has moved more than 5 m: a fix 3 m from the last one is ignored, while
                        // one 8 m away recentres. lastLocation changes only when the map exists,
                        // so every fix before the map is ready counts as a first fix.
                        if (lastLocation != null) diff = location.distanceTo(lastLocation);
                        if (lastLocation == null || diff > 5) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            // Zoom 14, tilt 45 degrees and bearing 0 (north up), animated over 25
                            // ms.
                            com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition(latLng, 14, 45, 0);
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            if (mMap != null) {
                                mMap.animateCamera(cameraUpdate, 25, null);
                                mMap.getUiSettings().setZoomControlsEnabled(true);
                                mMap.getUiSettings().setZoomGesturesEnabled(true);
                                lastLocation = location;
                            }
                        }
                    } catch (NullPointerException e) {
                    } catch (Exception e) {
                    }
                }
            };
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action bar home button, leaves the screen. With
        // myRequestEnable the requests list opens; otherwise the screen just finishes. Both paths
        // return true.
        if (myRequestEnable) {
            Intent intent = new Intent(ResponderWaitingScreenHomeDoctor.this, MyRequestsActivity.class);
            finish();
            startActivityForResult(intent, 1);
        } else finish();
        return true;
    }

    private void callView(String number) {
        // ACTION_CALL dials at once rather than opening the dialer, and the platform allows it
        // only with the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    private void smsView(String number) {
        String msg = "";
        // Opens a messaging app addressed to the number through an smsto: URI with an empty body.
        String URI = "smsto:" + number;
        Intent intent_sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(URI));
        intent_sms.putExtra("sms_body", msg);
        intent_sms.putExtra("compose_mode", true);
        startActivity(intent_sms);
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    private LatLng mCyviRoLatLng;
    private ImageView mImageForPin;

    /**
     * Adds one pin at (lat, lng) and moves the camera there at zoom 18 and tilt 45 over 1000 ms.
     * Earlier markers stay unless the map was cleared first, as castingCallBack does.
     */
    private void showHelpMarker(double lat, double lng, String url) {
        MarkerOptions markerOptions = new MarkerOptions();
        try {
            LayoutInflater mInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View marker = mInflater.inflate(R.layout.custom_marker_layout, null);
            ImageView noPic = (ImageView) marker.findViewById(R.id.img_pin_no_pic);

            mCyviRoLatLng = new LatLng(lat, lng);
            // The pin is skipped only when both coordinates are exactly -1; (-1, 5) or (5, -1) is
            // still drawn.
            if (lat != -1 || lng != -1) {
                mImageForPin = (ImageView) marker.findViewById(R.id.img_pin);
                CameraPosition cameraPosition = new CameraPosition(mCyviRoLatLng, 18, 45, 0);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                mMap.animateCamera(cameraUpdate, 1000, null);
                markerOptions.position(mCyviRoLatLng);
                // With noPinPic false the photo is loaded into the pin; when true, both image
                // views are just made visible.
                if (!noPinPic) {
                    noPic.setVisibility(View.VISIBLE);
                    // A responder without a picture has url "", which Picasso refuses; null shows the placeholder.
                    Picasso.with(getApplicationContext()).load("".equals(url) ? null : url)
                            .placeholder(R.drawable.defaultface).error(R.drawable.defaultface)
                            .into(mImageForPin);
                } else {
                    mImageForPin.setVisibility(View.VISIBLE);
                    noPic.setVisibility(View.VISIBLE);
                }
                // A marker icon must be an image, so the inflated layout is rendered to a bitmap.
                // Picasso loads asynchronously, so the icon holds whatever the image view shows at
                // this moment, which is the placeholder unless the photo was already cached.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker)));

                mMap.addMarker(markerOptions).setSnippet("CyviRo request");

            }
        } catch (NullPointerException e) {

        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    public static Bitmap createDrawableFromView(Context context, View view) {
        // Renders a view off screen into a bitmap. context must be an Activity, because of the
        // cast used to read the display size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        // The screen sizes are passed as raw measure specs. Their mode bits are zero, which means
        // UNSPECIFIED, so the view takes its own wanted size; layout then places it at (0, 0).
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();

        // The bitmap matches the measured size at 4 bytes per pixel, so a 120 by 150 pixel marker
        // uses 72,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Only the back key is consumed; other keys get the default handling. Back unsubscribes
     * channelName, and a failure there is swallowed. stopSubscription false here does not affect
     * the next screen, because onCreate sets it true again.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key takes the same two paths as onBackPressed: with myRequestEnable it
                // goes to the requests list, otherwise the screen just finishes.
                if (myRequestEnable) {
                    Intent intent = new Intent(ResponderWaitingScreenHomeDoctor.this, MyRequestsActivity.class);
                    finish();
                    try {
                        pubnubUtil.initialize(getApplicationContext()).unsubscribe(channelName);
                    } catch (NullPointerException e1) {
                    } catch (Exception e1) {
                    }
                    startActivityForResult(intent, 1);
                    Log.e("Stop Subscription = false ", "Stop Subn");
                    Log.e("channelName ", "is Unsubscribed from MyRequest Page " + channelName);
                    stopSubscription = false;
                } else {
                    try {
                        pubnubUtil.initialize(getApplicationContext()).unsubscribe(channelName);
                    } catch (NullPointerException e1) {
                    } catch (Exception e1) {
                    }
                    finish();
                    stopSubscription = false;
                    Log.e("Stop Subn = false ", "Stop Subn");
                    Log.e("channelName ", "is Unsubscribed from Normal Page " + channelName);
                }

                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed() {
        // Same exits as the back key in onKeyDown. In the requests-list branch stopSubscription is
        // cleared only if the unsubscribe call does not throw; in the other branch it is cleared
        // before the call.
        if (myRequestEnable) {
            Intent intent = new Intent(ResponderWaitingScreenHomeDoctor.this, MyRequestsActivity.class);
            finish();
            try {
                pubnubUtil.initialize(getApplicationContext()).unsubscribe(channelName);
                Log.e("Stop Subn = false ", "Stop Subn");
                Log.e("channelName ", "is Unsubscribed from My Request Page " + channelName);
                stopSubscription = false;
            } catch (NullPointerException e1) {

            } catch (Exception e1) {
            }
            startActivityForResult(intent, 1);
        } else {
            try {
                stopSubscription = false;
                pubnubUtil.initialize(getApplicationContext()).unsubscribe(channelName);
                Log.e("Stop Subn = false ", "Stop Subn");
                Log.e("channelName ", "is Unsubscribed from Normal Page " + channelName);

            } catch (NullPointerException e1) {
            } catch (Exception e1) {
            }
            finish();
        }
    }

    public void openButtons(final ParseObject object) {
        // Enables the contact buttons. Call and SMS use the assigned user's contactNumber, read at
        // tap time from the given request; chat opens the request's group conversation. The
        // rating-check task calls this on every tick, so the listeners are replaced each time.
        btnNotificationCall.setEnabled(true);
        btnNotificationSms.setEnabled(true);
        btnNotificationChat.setEnabled(true);
        btnNotificationCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactNumber = object.getParseObject("assignedUser").getString("contactNumber");
                callView(contactNumber);
            }
        });

        btnNotificationSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactNumber = object.getParseObject("assignedUser").getString("contactNumber");
                smsView(contactNumber);
            }
        });

        btnNotificationChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatUtils.CreateNotificationConversation(getBaseContext(), requestID, "notification");
                Constants.sCURRENCT_OPENED_CHANNEL = requestID;
                boolean canChat = true;
                Intent intnt = new Intent(ResponderWaitingScreenHomeDoctor.this, GroupChatActivity.class);
                intnt.putExtra("canChat", canChat);
                intnt.putExtra("isFromPeople", true);
                startActivity(intnt);
            }
        });
    }

    public void closeButtons() {
        // Used while no responder is assigned. The buttons are enabled, but each tap only shows a
        // non-cancelable "Responder is not available yet" dialog that OK closes.
        btnNotificationCall.setEnabled(true);
        btnNotificationSms.setEnabled(true);
        btnNotificationChat.setEnabled(true);
        btnNotificationCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Responder is not available yet";
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ResponderWaitingScreenHomeDoctor.this);
                builder1.setTitle("Attention");
                builder1.setCancelable(false);
                builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                TextView myMsg = new TextView(ResponderWaitingScreenHomeDoctor.this);
                myMsg.setText(msg);
                myMsg.setTextSize(18);
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                builder1.setView(myMsg);
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        btnNotificationSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Responder is not available yet";
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ResponderWaitingScreenHomeDoctor.this);
                builder1.setTitle("Attention");
                builder1.setCancelable(false);
                builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                TextView myMsg = new TextView(ResponderWaitingScreenHomeDoctor.this);
                myMsg.setText(msg);
                myMsg.setTextSize(18);
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                builder1.setView(myMsg);
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        btnNotificationChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Responder is not available yet";
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ResponderWaitingScreenHomeDoctor.this);
                builder1.setTitle("Attention");
                builder1.setCancelable(false);
                builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                TextView myMsg = new TextView(ResponderWaitingScreenHomeDoctor.this);
                myMsg.setText(msg);
                myMsg.setTextSize(18);
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                builder1.setView(myMsg);
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so that classes from secondary dex files can
        // load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop while the screen is paused and restart from onResume through
        // connect.
        if (locationTracker != null) {
            locationTracker.disConnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timers stops any task scheduled on them. The channel is left only if one
        // was joined, and any failure there is ignored so destruction still completes.
        if (timer != null) timer.cancel();
        if (timerRating != null) timerRating.cancel();
        if (channelName != null) {
            try {
                pubnubUtil.initialize(getApplicationContext()).unsubscribe(channelName);
            } catch (Exception e1) {
            }
        }
        super.onDestroy();
    }

    class MyTimerTaskForCheckingCloseCanceledAndForRatingScreen extends TimerTask
    {
        /**
         * Runs every 5000 ms on the rating Timer and hops to the UI thread.
         */
        public void run() {
            ResponderWaitingScreenHomeDoctor.this.runOnUiThread(new Runnable() {
                public void run() {
                    // A false rating flag stops this Timer. A true one re-wires the contact
                    // buttons to the request from the latest poll and re-fetches the request to
                    // catch a close or cancel.
                    if (!not_allow_rating_request_accepted_cancel_closed) {
                        try {
                            timerRating.cancel();
                        } catch (NullPointerException e) {

                        } catch (Exception e) {

                        }
                    } else {
                        openButtons(parseObjectCallSmsChat);
                        refreshUI_To_Check_Cancel_Close_Request();
                    }
                }
            });
        }
    }
}
