/*
 * Fills the shared request-details screen for alert, ask-a-doc, appointment and bodyguard types,
 * and adds an Assign button for users who own ResponderMapping rows. onCreate counts those rows in
 * the background; when the count returns it stores the answer in the static
 * isRequestFromInstitution and redraws, so the button stays hidden until then. Assign opens
 * InstitutionResponders for a result. On RESULT_OK, onActivityResult reads the chosen responder's
 * id from objectRequestFromInstitution and the picture from fromInstitutionResponders, takes the
 * request for that responder through the base accept, and shows the picture.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyviro.R;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

/**
 * Details of an emergency, 1BC, Red Cross, trusted-network, ask-a-doc, appointment or bodyguard request. A user who owns
 * ResponderMapping rows (an institution) can also assign the request to one of its responders.
 */
public class NotificationDetailsActivity extends NotificationDetailsBase {

    /**
     * Request code for InstitutionResponders; onActivityResult acts only on this code paired with
     * RESULT_OK.
     */
    private static final int REQUEST_INSTITUTION = 2;
    public static String getDate, objectRequestFromInstitution;
    public static boolean isRequestFromInstitution;
    public static ParseFile fromInstitutionResponders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the count query, so a value left by an earlier instance can't show the
        // button while the count is pending.
        isRequestFromInstitution = false;
        ParseQuery.getQuery("ResponderMapping").whereEqualTo("owner", ParseUser.getCurrentUser())
                .countInBackground(new CountCallback() {
                    @Override
                    public void done(int count, ParseException e) {
                        // A failed count is treated the same as no institution.
                        isRequestFromInstitution = e == null && count > 0;
                        showState();
                    }
                });
    }

    @Override
    protected void setHandle(boolean on) {
        sActivityNotificationDetails = on ? this : null;
    }

    @Override
    protected String title() {
        // Prefixing "" turns a null type into the string "null", so the switch below never gets
        // null and falls through to the default title.
        String type = "" + request.getString("type");
        // The 1BC types share only a prefix, so they are matched here before the exact-match
        // switch.
        if (type.startsWith("alert1BC")) {
            return getString(R.string._1_bc);
        }
        switch (type) {
            case "alertRedCross":
                return getString(R.string.emergency_rcrc);
            case "alertTrustedNetwork":
                return "Trusted Network Alert";
            case "askdoc":
                return "Ask a Doc";
            case "DoctorAssist":
                return getString(R.string.appointment);
            case "VB":
                return "Virtual Bodyguard";
            default:
                return "Emergency Request";
        }
    }

    @Override
    protected void showState() {
        super.showState();
        // Assign shows only for an institution, and only on an open request that nobody holds yet.
        findViewById(R.id.btnAssign).setVisibility(isRequestFromInstitution && open() && !taken() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAssign) {
            startActivityForResult(new Intent(this, InstitutionResponders.class), REQUEST_INSTITUTION);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INSTITUTION && resultCode == RESULT_OK) {
            // createWithoutData builds a user pointer from the id alone; accept re-fetches the
            // request and refuses if someone took it in the meantime.
            accept(ParseUser.createWithoutData(ParseUser.class, objectRequestFromInstitution));
            ImageView img = (ImageView) findViewById(R.id.imgAssigned);
            img.setVisibility(View.VISIBLE);
            // With no file a null URL is loaded, and Picasso then shows only the placeholder.
            Picasso.with(this).load(fromInstitutionResponders == null ? null : fromInstitutionResponders.getUrl())
                    .placeholder(R.drawable.defaultface).into(img);
        }
    }
}
