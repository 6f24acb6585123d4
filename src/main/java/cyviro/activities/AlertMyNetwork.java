/*
 * Builds and sends a help alert to a set of recipients. onCreate works out a position, runs
 * recipientQuery in the background and keeps the result in recipients. The button then calls
 * sendAlert, which makes one Requests row and one notification row per recipient and saves them
 * all in one batch. recipientQuery, requestType, notificationType, description and setHandle are
 * hooks that a subclass overrides to change who is alerted and how the alert reads, while the same
 * flow is kept.
 */
package cyviro.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import cyviro.framework.BaseActivity;
import helper.Constants;
import helper.LocationPubnubIniti;

/**
 * Alerts the user's trusted network: one open "alertTrustedNetwork" request and a Notification row
 * for each member, which the members' notification lists show.
 */
public class AlertMyNetwork extends BaseActivity {

    /**
     * Empty until the recipient query returns, so a tap on send before then, or after the query
     * failed, only shows the "add recipient" toast.
     */
    List<ParseUser> recipients = new ArrayList<ParseUser>();
    /**
     * Null when neither a device fix nor a stored userLocation exists; the request is then sent
     * without a location.
     */
    ParseGeoPoint myPoint;
    TextView txtRecipients;
    EditText edtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_network);
        // Stores this activity in an inherited static handle, and onDestroy clears it with null;
        // subclasses override the method to store themselves in their own field instead.
        setHandle(this);
        txtRecipients = (TextView) findViewById(R.id.txtRecipients);
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        Location loc = LocationPubnubIniti.getInstance().getsMY_LOCATION();
        // Prefers the live device position and falls back to the location last stored on the user.
        myPoint = loc != null ? new ParseGeoPoint(loc.getLatitude(), loc.getLongitude())
                : ParseUser.getCurrentUser().getParseGeoPoint("userLocation");
        findViewById(R.id.btnSendAlert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAlert();
            }
        });

        ParseQuery<ParseUser> query = recipientQuery();
        // The query shown here never returns null; this branch is for overrides that cannot search
        // without a position.
        if (query == null) {
            Toast.makeText(this, R.string.you_gps_position_is_not_fixed_please_check_your_gps_option_in_mobile_settings, Toast.LENGTH_LONG).show();
            return;
        }
        showLoadingDialog();
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                dismissLoadingDialog();
                if (e == null) {
                    recipients = users;
                    txtRecipients.setText(users.size() + " people will be alerted");
                } else {
                    Toast.makeText(AlertMyNetwork.this, R.string.internet_connection_has_some_problem, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    protected void setHandle(AlertMyNetwork activity) {
        sActivityMyNetwork = activity;
    }

    /**
     * Members of my trusted network, matched by phone number, except those who chose not to be disturbed.
     */
    protected ParseQuery<ParseUser> recipientQuery() {
        ParseQuery<ParseObject> network = ParseQuery.getQuery("TrustedNetwork");
        network.whereEqualTo("user", ParseUser.getCurrentUser());
        // A not-equal-to-false test keeps rows whose isApproved is true or was never set, and
        // drops only those refused outright.
        network.whereNotEqualTo("isApproved", false);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // On PostgreSQL an empty match list selects the users without a number.
        query.whereExists("contactNumber");
        // Matches users whose contactNumber equals the contactNumber on one of the current user's
        // TrustedNetwork rows.
        query.whereMatchesKeyInQuery("contactNumber", "contactNumber", network);
        return query;
    }

    protected String requestType() {
        return "alertTrustedNetwork";
    }

    protected String notificationType() {
        return "AlertNotification";
    }

    protected String description(String name) {
        return name + " needs your help";
    }

    void sendAlert() {
        if (recipients.isEmpty()) {
            Toast.makeText(this, "Please add recipient!", Toast.LENGTH_LONG).show();
            return;
        }
        ParseUser me = ParseUser.getCurrentUser();
        String text = description(me.getString("firstName"));
        String message = edtMessage.getText().toString().trim();
        // With first name N and message "lost", the text becomes "N needs your help: lost". A
        // blank message leaves just "N needs your help".
        if (message.length() > 0) text += ": " + message;

        ParseObject request = new ParseObject("Requests");
        request.put("owner", me);
        request.put("type", requestType());
        request.put("status", "open");
        request.put("description", text);
        if (myPoint != null) request.put("location", myPoint);
        // The whole recipient list goes on the request, so the request records everyone it was
        // sent to.
        request.put("responderList", recipients);
        List<ParseObject> rows = new ArrayList<ParseObject>();
        for (ParseUser user : recipients) {
            ParseObject notification = new ParseObject(Constants.sNOTIFICATION_TABLE);
            notification.put("owner", user);
            notification.put("sender", me);
            // Each notification points to the same unsaved request. The request is not saved on
            // its own here; it reaches the server through these pointers when the batch is saved.
            notification.put("request", request);
            notification.put("type", notificationType());
            notification.put("description", text);
            notification.put("seen", false);
            rows.add(notification);
        }
        showLoadingDialog();
        // Rows are saved together, and success moves on to the request list and closes this
        // screen. On failure the user stays here and can tap send again, which builds new objects.
        ParseObject.saveAllInBackground(rows, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                dismissLoadingDialog();
                if (e == null) {
                    Toast.makeText(AlertMyNetwork.this, R.string.your_request_is_sent, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(AlertMyNetwork.this, MyRequestsActivity.class));
                    finish();
                } else {
                    Toast.makeText(AlertMyNetwork.this, R.string.internet_connection_has_some_problem, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        setHandle(null);
        super.onDestroy();
    }
}
