/*
 * Shared responder-side screen for one request. Subclasses supply the title and the BaseActivity
 * handle, and may change what counts as taken or mine, how a request is taken, and which receivers
 * and PCR screens follow. onCreate reads the static parseObjectComingFromNotification and the
 * caller's flags, fills the fixed fields, and calls showState. Every later step (resume, accept,
 * close) calls showState again to set the status text and the visible buttons. Taking a request
 * goes through accept, which re-fetches before saving; closing goes through a cloud function,
 * after which prepareRating and openPcr load the statics of the screens that follow.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import helper.ChatUtils;
import helper.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;
import cyviro.map.LocationActivity;
import pubnub.PubnubUtil;

/**
 * Responder's view of one request, shared by the NotificationDetails* screens. The caller sets
 * parseObjectComingFromNotification: a Notification (with sender and request) or the Requests row.
 */
public abstract class NotificationDetailsBase extends BaseActivity implements View.OnClickListener {

    /**
     * Must be set before any subclass is started; onCreate reads it with no null check.
     */
    public static ParseObject parseObjectComingFromNotification;
    /**
     * Handed over through statics and read once: onCreate copies showNormalMenu into offered and
     * clears it, and onResume consumes finishRatingToHomeScreen, removeBottomButtons and
     * hideRelativeLayoutsFromPCRForm.
     */
    public static boolean showNormalMenu, showAcceptedButton, showAcceptButton, finishRatingToHomeScreen,
            removeBottomButtons, hideRelativeLayoutsFromPCRForm;
    /** The open request this responder has taken; the app's location tracker shares the fixes for it. */
    public static String sharedRequestId;

    /**
     * notification stays null when the caller passed the Requests row directly; request is the
     * object that every method below reads.
     */
    ParseObject notification, request;
    /**
     * Null without a Notification, which turns call and SMS into toasts and leaves the name empty.
     */
    ParseUser sender;
    String name;
    /**
     * True when the caller listed this as an untaken request; Accept can appear only then.
     */
    boolean offered;
    TextView txtStatus;
    Button btnAccept, btnClose;
    View llActions;

    protected abstract void setHandle(boolean on);

    protected abstract String title();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        // Registers the handle before anything else; onDestroy unregisters it with
        // setHandle(false).
        setHandle(true);
        // A Notification carries the request and its sender as pointers; any other class is taken
        // to be the Requests row itself.
        if ("Notification".equals(parseObjectComingFromNotification.getClassName())) {
            notification = parseObjectComingFromNotification;
            request = notification.getParseObject("request");
            sender = notification.getParseUser("sender");
        } else {
            request = parseObjectComingFromNotification;
        }
        // Callers set showNormalMenu only for a request nobody has taken yet.
        offered = showNormalMenu;
        // Cleared right after reading, so a later screen opened without setting it starts with
        // Accept hidden.
        showNormalMenu = false;
        // Only the screens opened from here may set these (the requester's rating sets one too).
        finishRatingToHomeScreen = removeBottomButtons = hideRelativeLayoutsFromPCRForm = false;
        // join skips null fields and a null sender, so a missing name gives an empty string rather
        // than "null".
        name = join(sender, " ", "firstName", "lastName");
        ((TextView) findViewById(R.id.txtTitle)).setText(title());
        ((TextView) findViewById(R.id.txtName)).setText(name);
        ((TextView) findViewById(R.id.txtDescription)).setText(join(request, "\n", "description", "homeCareConcern", "homeCareDetails",
                "patientName", "contact"));
        ((TextView) findViewById(R.id.txtAddress)).setText(join(request, "\n", "homeCareLocationDetail", "fromAddress", "toAddress"));
        // homeCareDate wins over date when present; with neither, the creation time is shown.
        Date date = request.has("homeCareDate") ? request.getDate("homeCareDate") : request.getDate("date");
        ((TextView) findViewById(R.id.txtDate)).setText(new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a")
                .format(date != null ? date : request.getCreatedAt()));
        ParseFile image = sender == null ? null : sender.getParseFile("profileImage");
        Picasso.with(this).load(image == null ? null : image.getUrl()).placeholder(R.drawable.defaultface)
                .into((ImageView) findViewById(R.id.imgNotificationDetailsProfile));
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnClose = (Button) findViewById(R.id.btnClose);
        llActions = findViewById(R.id.ll_actions);
        // All nine buttons report to onClick; ids the base switch doesn't list, such as btnAssign,
        // do nothing here unless a subclass handles them.
        for (int id : new int[]{R.id.btnAccept, R.id.btnAssign, R.id.btnNotificationDirection, R.id.btnNotificationChat,
                R.id.btnReceivers, R.id.btnNotificationCall, R.id.btnNotificationSms, R.id.btnClose, R.id.btnCancelRequest}) {
            findViewById(id).setOnClickListener(this);
        }
        // First draw; it runs again whenever the request or the flags change.
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the rating screens once the responder has rated: back to the list, which closes on 105.
        if (finishRatingToHomeScreen) {
            finishRatingToHomeScreen = false;
            setResult(105);
            finish();
            return;
        }
        // A child screen set one of these; the actions row is hidden now and both flags cleared,
        // while showState after the fetch sets the row again from the request's state.
        if (removeBottomButtons || hideRelativeLayoutsFromPCRForm) {
            removeBottomButtons = hideRelativeLayoutsFromPCRForm = false;
            llActions.setVisibility(View.GONE);
        }
        // Refreshed on every resume, so status and holder reflect changes made elsewhere; a failed
        // fetch keeps what is shown.
        request.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    showState();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancellation also returns 105 but sets removeBottomButtons; the screen then stays.
        if (resultCode == 105 && !removeBottomButtons) {
            setResult(105);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        setHandle(false);
        super.onDestroy();
    }

    protected void showState() {
        boolean open = open();
        // "Accepted" shows only while the request is open and held; otherwise the stored status
        // string shows as is.
        txtStatus.setText(open && request.has("acceptedBy") ? "Accepted" : request.getString("status"));
        // In the base class mine() implies taken(), so !taken() already excludes it; both are kept
        // because subclasses override them separately.
        btnAccept.setVisibility(open && offered && !taken() && !mine() ? View.VISIBLE : View.GONE);
        llActions.setVisibility(open && mine() ? View.VISIBLE : View.GONE);
        if (open && taken() && mine()) { // not a 1BC event, which nobody takes
            // Only set here; shareLocation is what clears it once the request stops qualifying.
            sharedRequestId = request.getObjectId();
        }
    }

    /**
     * Publishes a fix on "Location-" + the responder's id, which the requester's waiting screen
     * follows, while the shared request is open and this responder's; once it is not, sharing stops.
     */
    public static void shareLocation(final Location location) {
        // The id is copied so the callback can tell whether sharedRequestId was replaced while the
        // fetch was running.
        final String id = sharedRequestId;
        if (id == null) {
            return;
        }
        ParseQuery.getQuery("Requests").getInBackground(id, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                ParseUser me = ParseUser.getCurrentUser();
                ParseObject by = object == null ? null : object.getParseObject("acceptedBy");
                // Publishes only when a user is signed in, the fetched request names that user in
                // acceptedBy, and its status is "open" in any letter case.
                if (me != null && by != null && by.getObjectId().equals(me.getObjectId()) && "open".equalsIgnoreCase(object.getString("status"))) {
                    PubnubUtil.getInstance().publishLocation("Location-" + me.getObjectId(), location.getLatitude(), location.getLongitude());
                } else if (e == null && id.equals(sharedRequestId)) {
                    sharedRequestId = null;
                }
            }
        });
    }

    boolean open() {
        // The comparison ignores case, and a null status counts as not open.
        return "open".equalsIgnoreCase(request.getString("status"));
    }

    /** Whether a responder holds the request; the waiting screens poll assignedUser and acceptedBy. */
    protected boolean taken() {
        // In the base class one responder holds the request once acceptedBy is set.
        return request.has("acceptedBy");
    }

    protected boolean mine() {
        // Needs a signed-in user; the holder is compared by object id only.
        return taken() && request.getParseObject("acceptedBy").getObjectId().equals(ParseUser.getCurrentUser().getObjectId());
    }

    protected void take(ParseUser user) {
        // Both fields get the same user, so either one names the responder.
        request.put("assignedUser", user);
        request.put("acceptedBy", user);
    }

    /** Fetches the request first, so a responder cannot take what another one has just taken. */
    void accept(final ParseUser user) {
        showLoadingDialog();
        request.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // After the fetch, open() and taken() read the fresh values; a fetch error is also
                // reported as locked.
                if (e == null && open() && !taken()) {
                    take(user);
                    request.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            dismissLoadingDialog();
                            if (e != null) {
                                // revert drops the unsaved puts from take, so showState then
                                // reflects the server copy rather than a claim that was never
                                // saved.
                                request.revert();
                                showToast("Please try again later!");
                            }
                            showState();
                        }
                    });
                } else {
                    dismissLoadingDialog();
                    showToast("Dear Responder, this request has been locked");
                    showState();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAccept:
                // The signed-in responder takes the request for themselves; institutions assign
                // someone else through the subclass.
                accept(ParseUser.getCurrentUser());
                break;
            case R.id.btnNotificationDirection:
                ParseGeoPoint point = request.getParseGeoPoint("location");
                if (point == null) {
                    showToast("Location not available");
                } else {
                    startActivity(new Intent(this, LocationActivity.class).putExtra("latitude", point.getLatitude())
                            .putExtra("longitude", point.getLongitude()).putExtra("name", name));
                }
                break;
            case R.id.btnNotificationChat:
                // Sets up the conversation keyed by the request id and marks it as the open
                // channel before the chat screen starts.
                ChatUtils.CreateNotificationConversation(getBaseContext(), request.getObjectId(), "notification");
                Constants.sCURRENCT_OPENED_CHANNEL = request.getObjectId();
                startActivity(new Intent(this, GroupChatActivity.class).putExtra("canChat", true).putExtra("isFromPeople", true));
                break;
            case R.id.btnReceivers:
                showReceivers();
                break;
            case R.id.btnNotificationCall:
                if (sender == null) {
                    showToast("Contact not available");
                } else {
                    // ACTION_CALL dials at once, which needs the CALL_PHONE permission;
                    // ACTION_SENDTO below only opens a messaging app.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sender.getString("contactNumber"))));
                }
                break;
            case R.id.btnNotificationSms:
                if (sender == null) {
                    showToast("Contact not available");
                } else {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sender.getString("contactNumber"))));
                }
                break;
            case R.id.btnClose:
                onClose();
                break;
            case R.id.btnCancelRequest:
                // The cancellation screen reads its inputs from these statics and is started with
                // request code 105.
                CancellationEmergencyActivity.enableResponder = false;
                CancellationEmergencyActivity.req = request;
                startActivityForResult(new Intent(this, CancellationEmergencyActivity.class), 105);
                break;
        }
    }

    protected void showReceivers() {
        Activity_Receivers.data = request;
        Activity_Receivers.requestId = request.getObjectId();
        // Passes the name of the concrete subclass, for example "NotificationDetailsActivity", not
        // the base class.
        Activity_Receivers.activityName = getClass().getSimpleName();
        startActivity(new Intent(this, Activity_Receivers.class));
    }

    /** Asks about the payment like PaymentActivity.donePayment, then closes the request. */
    protected void onClose() {
        // The payment question is asked only when the request is paid and not marked free;
        // otherwise it closes at once as "free service".
        if (request.getBoolean("isPaidRequest") && !request.getBoolean("isProvidedFree")) {
            new AlertDialog.Builder(this).setMessage(R.string.nd_payment_received)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeRequest("received");
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeRequest("not received");
                        }
                    }).show();
        } else {
            closeRequest("free service");
        }
    }

    void closeRequest(String payment) {
        HashMap<String, Object> params = new HashMap<>();
        // The cloud function gets the closing responder, the request and the payment answer.
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        params.put("RequestId", request.getObjectId());
        params.put("Payment", payment);
        showLoadingDialog();
        ParseCloud.callFunctionInBackground("CloseRequestFromResponder", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                dismissLoadingDialog();
                // "Done" hides the actions, loads the rating statics, then opens the PCR form;
                // "alreadyclosed" only warns, and any other reply or an error shows the retry
                // message.
                if (e == null && result.equalsIgnoreCase("Done")) {
                    llActions.setVisibility(View.GONE);
                    prepareRating();
                    openPcr();
                } else if (e == null && result.equalsIgnoreCase("alreadyclosed")) {
                    showToast("This request was already closed");
                } else {
                    showToast("You can not close this request at this moment. Please try again later");
                }
            }
        });
    }

    protected void openPcr() {
        // Both PCR_Form statics point at the same request.
        PCR_Form.parseObject = PCR_Form.parseObjectNotificationDetails = request;
        startActivity(new Intent(this, PCR_Form.class));
    }

    /** Inputs of the PCR forms and rating screens that come after closing (PaymentActivity sets the rest). */
    void prepareRating() {
        // join returns "" for a null sender instead of failing, so these fields are empty when the
        // request came without a Notification.
        PCR_Form.patientFirstName = PCR_Form_Ambulance.patientFirstName = join(sender, "", "firstName");
        PCR_Form.patientLastName = PCR_Form_Ambulance.patientLastName = join(sender, "", "lastName");
        PCR_Form_Ambulance.rateObject = notification;
        // Tells the ambulance PCR form whether a home-service subclass opened it.
        PCR_Form_Ambulance.nurseDoctor = this instanceof NotificationDetailsNurseDoctor;
        NormalRatingScreenNotification.myRequestsObjectForPicAndName = notification;
        NormalRatingScreenNotificationAmbulance.myRequestsObjectForPicAndName = notification;
        NormalRatingScreenNotification.requestForRating = NormalRatingScreenNotificationAmbulance.requestForRating = "sender";
        NormalRatingScreenNotification.fromAmbulance = false;
    }

    /**
     * Joins the present string fields of object in the order given; a null object gives "".
     */
    static String join(ParseObject object, String separator, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String key : keys) {
            String s = object == null ? null : object.getString(key);
            if (s != null) {
                // The separator goes only between present values: with keys a, b, c and b null,
                // the result is a, separator, c.
                b.append(b.length() > 0 ? separator : "").append(s);
            }
        }
        return b.toString();
    }
}
