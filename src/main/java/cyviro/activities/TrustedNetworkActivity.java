/*
 * Shows two lists built from TrustedNetwork rows: entries the current user created for people they
 * trust, and entries in which other users name the current user as trusted. reloadData starts one
 * background query per list, and each callback builds a fresh adapter bound to a row binder. The
 * binder renders names, numbers, approval and location-sharing state, and wires per-row buttons
 * for calling, texting, medical ID, map, approval and deletion. Two static flags, trustedNetwork
 * and isResponsibilitiesEnable, choose the request sort order and which list is visible, and they
 * outlive a single instance until back or destroy clears the first one. Adding a person goes
 * through a contact editor whose result is matched to an account by phone number and saved as a
 * new row, after which the list reloads or the activity relaunches itself. Other screens receive
 * their data through their own static fields, set before they are started.
 */
package cyviro.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import helper.ChatUtils;
import helper.Constants;
import helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;
import cyviro.map.LocationActivityMyRequests_TN;

import views.CircularImageView;

/**
 * Implements OnItemClickListener so the medical-ID button of an added row can reuse onItemClick,
 * passing addedListView so the view id selects the right branch.
 */
public class TrustedNetworkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request codes matched in onActivityResult; the add button launches the contact editor with
     * REQUEST_CODE_EDIT_CONTACT, whose result creates a new entry.
     */
    static final int REQUEST_CODE_PICK_CONTACT = 1;
    static final int REQUEST_CODE_EDIT_CONTACT = 2;

    /**
     * Parse class name used by both list queries and by the row saved after a contact is added.
     */
    static final String TRUSTED_NETWORK = "TrustedNetwork";

    ListView addedListView;
    ListView requestListView;
    ImageView btnAddUser;
    Button btnResponsibilites;
    Button btnResponders;

    // When user clicks on other user he/she has requested
    // open his profile
    ParseObject parseObject;

    /**
     * Entries whose user is the current user, backing mAddedAdapter. Each populateAddedNetwork
     * result replaces the whole list, and the list is handed to the contact picker through a
     * static field before it opens.
     */
    ArrayList<ParseObject> addedArrayList = new ArrayList<>();
    ArrayList<ParseObject> requestedNetArrayList = new ArrayList<>();
    /**
     * Created in the query callbacks, so they stay null until the first result arrives; each
     * reload replaces them with new instances rather than notifying the old ones.
     */
    GenericAdapter<ParseObject> mAddedAdapter;
    GenericAdapter<ParseObject> adapterRequest;
    /**
     * Entries naming the current user as trustedUser that also carry a user pointer. The request
     * adapter is bound to this list, so handlers look rows up here by their bound position. The
     * same list object is also handed to MyResponsibilitesActivity.
     */
    ArrayList<ParseObject> checkRequestedNetArrayList = new ArrayList<>();


    boolean location = false;

    /**
     * Binds request rows, each an entry made by another user that lists the current user as
     * trusted. Every bind shows the requester's name, number, approval and location-sharing state,
     * then attaches buttons whose handlers look the row up again by the captured position.
     */
    AdapterDataBinder<ParseObject> requestedDataBinder
            = new AdapterDataBinder<ParseObject>() {

        // These widget fields are overwritten on every bind, so they hold the views of whichever
        // row was bound most recently; handlers read row data through position instead.
        TextView nameTextView;
        TextView numberTextView;
        TextView approvedTextView;
        CircularImageView mImageProfile;
        Button btnlocation,  btnMedical_Id, btnAccept, btnDontDisturb, btnSMS, btnCall;

        // Left empty; all setup happens in the overload that also receives the position.
        @Override
        public void bind(final ParseObject data, View view) {
        }

        @Override
        public void bind(final ParseObject data, View view, final int position) {

            nameTextView = (TextView) view.findViewById(R.id.trustNetListNameTextView);
            numberTextView = (TextView) view.findViewById(R.id.trustNetListNumTextView);
            approvedTextView = (TextView) findViewToDatabind(view, R.id.trustNetListApprovedTextView);
            mImageProfile = (CircularImageView) view.findViewById(R.id.trustNetListUserImageView);
            btnAccept = (Button) view.findViewById(R.id.btnAccept);
            btnDontDisturb = (Button) view.findViewById(R.id.btnDontDisturb);
            btnMedical_Id = (Button) view.findViewById(R.id.btnMedical_Id);
            btnSMS = (Button) view.findViewById(R.id.btnSMS);
            btnlocation = (Button) view.findViewById(R.id.btnlocation);
            btnCall = (Button) view.findViewById(R.id.btnCall);

            // The requester's user object, readable without a fetch because populateReqNetwork
            // includes the user pointer. When it is null, the text, approval colours, location
            // icon and picture steps are skipped and only the listeners below are attached.
            ParseObject user = data.getParseObject("user");
            if (user != null){

                String name = "N/A";
                String lastName;
                try {
                    name = user.getString("firstName");
                } catch (NullPointerException ignored) {}
                try {
                    // This writes a local lastName, leaving the activity-level field that
                    // onActivityResult sets before saving a new entry untouched.
                    lastName = user.getString("lastName");
                } catch (NullPointerException ignored) {
                    lastName = "N/A";
                }

                // Stored numbers carry a two-character prefix that is swapped for a plus sign, so
                // 0044123 becomes +44123. A null number throws NullPointerException; one shorter
                // than two characters throws StringIndexOutOfBoundsException, caught by the
                // general clause. Both leave the field blank.
                try {
                    String no = user.getString("contactNumber");
                    String newNumberPattern = no.substring(2);
                    String tempNumber = "+" + newNumberPattern;
                    numberTextView.setText(tempNumber);
                } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
                    numberTextView.setText("");
                } catch (Exception ignored) {
                    numberTextView.setText("");

                }
                nameTextView.setText(name);

                // Approved rows fill the accept half dark green and show no label; pending rows
                // fill the decline half red and show the word Pending.
                if (data.getBoolean("isApproved")){
                    approvedTextView.setText("");
                    btnAccept.setBackgroundResource(R.drawable.rectangle_right_btn_darkgreen_filled);
                    btnDontDisturb.setBackgroundResource(R.drawable.rectangle_left_btn_darkgreen);
                    btnAccept.setTextColor(Color.WHITE);
                    btnDontDisturb.setTextColor(Color.rgb(0,127,0));
                }else{
                    approvedTextView.setText("Pending");
                    btnDontDisturb.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                    btnAccept.setBackgroundResource(R.drawable.rectangle_right_btn_red);
                    btnAccept.setTextColor(Color.RED);
                    btnDontDisturb.setTextColor(Color.WHITE);
                }

                // The location icon is lit only when canSeeOwnerLocation exists and is true; a
                // missing key is drawn the same as false.
                if (checkRequestedNetArrayList.get(position).has("canSeeOwnerLocation")) {
                    if(checkRequestedNetArrayList.get(position).getBoolean("canSeeOwnerLocation")){
                        btnlocation.setBackgroundResource(R.drawable.find_on);
                    }
                    else {
                        btnlocation.setBackgroundResource(R.drawable.find);
                    }
                } else {
                    btnlocation.setBackgroundResource(R.drawable.find);
                }

                ParseFile image = null;
                if (user != null)
                    image = user.getParseFile("profileImage");
                    // Without a profile image the placeholder is loaded; an OutOfMemoryError while
                    // loading it shows a message and closes the activity.
                    if (image == null) {
                        try {
                            Utils.loadCircleProfileImage(TrustedNetworkActivity.this, null, mImageProfile);
                        } catch (OutOfMemoryError ignored) {
                            Toast.makeText(getBaseContext(), "Internet has some problem", Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    } else {
                        // Picasso downloads the file from its URL asynchronously into the circular
                        // view, so the picture may appear after the row is drawn.
                        Picasso.with(view.getContext()).load(image.getUrl()).into(mImageProfile);
                    }
                }

            // Opening the map needs the permission flag on this row; a missing or false flag shows
            // an explanatory dialog instead. The loading dialog is shown first and dismissed in
            // each outcome handled below.
            btnlocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLoadingDialog();
                    ParseObject parseObject = checkRequestedNetArrayList.get(position);
                    if (parseObject.has("canSeeOwnerLocation")) {
                        if (parseObject.getBoolean("canSeeOwnerLocation")) {
                            // The profile image is taken from the included user before the fetch;
                            // the fetch refreshes that user to read its latest location and sync
                            // time.
                            ParseUser userId = parseObject.getParseUser("user");
                            final ParseFile parseFile = userId.getParseFile("profileImage");
                            userId.fetchInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    try {
                                        // When the fetch fails, the loading dialog is dismissed
                                        // and a message is shown.
                                        if (e == null) {

                                        // The map screen receives its data through static fields
                                        // set before it starts: the geo point, the image file, the
                                        // raw sync date, a formatted sync time and the day of
                                        // month.
                                        LocationActivityMyRequests_TN.mGeoPoint = object.getParseGeoPoint("userLocation");
                                        LocationActivityMyRequests_TN.parseFile = parseFile;
                                        // The pattern gives full weekday and month names, a
                                        // two-digit day, a four-digit year and a 12-hour time with
                                        // an AM/PM marker. If lastLocationSync is missing, format
                                        // throws NullPointerException, which the outer catch turns
                                        // into the retry message before the map is started.
                                        mSDF = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");
                                            // dd yields the day of month as two digits, so the
                                            // fourth becomes 04; failures here are only logged,
                                            // leaving requestDay unchanged while the map still
                                            // opens.
                                            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                                            LocationActivityMyRequests_TN.sDate = object.getDate("lastLocationSync");
                                        LocationActivityMyRequests_TN.lastLocationSync = mSDF.format(object.getDate("lastLocationSync"));
                                            dismissLoadingDialog();
                                            try {
                                                String day = dayFormat.format(object.getDate("lastLocationSync"));
                                                LocationActivityMyRequests_TN.requestDay = day;
                                            } catch (NumberFormatException nex) {
                                                nex.printStackTrace();
                                            } catch (IllegalArgumentException nex) {
                                                nex.printStackTrace();
                                            } catch (NullPointerException nex) {
                                                nex.printStackTrace();
                                            } catch (RuntimeException nex) {
                                                nex.printStackTrace();
                                            } catch (Exception nex) {
                                                nex.printStackTrace();
                                            }
                                        Intent intent = new Intent(TrustedNetworkActivity.this, LocationActivityMyRequests_TN.class);
                                        startActivity(intent);
                                        } else {
                                            dismissLoadingDialog();
                                            Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (NullPointerException ignored) {
                                        dismissLoadingDialog();
                                        Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            dismissLoadingDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(TrustedNetworkActivity.this);
                            builder.setMessage("Location Monitoring permission is not enabled for you by this user");
                            builder.setTitle("You can not track this user");
                            builder.setNegativeButton("Ok", null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    } else {
                        dismissLoadingDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(TrustedNetworkActivity.this);
                        builder.setMessage("Location Monitoring permission is not enabled for you by this user");
                        builder.setTitle("You can not track this user");
                        builder.setNegativeButton("Ok", null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });

            // Opens the requester's medical ID by passing the user's objectId as OtherInfo; the
            // user is stored in the activity-level parseObject field.
            btnMedical_Id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parseObject = checkRequestedNetArrayList.get(position).getParseObject("user");
                    if (parseObject != null) {
                        String userId = parseObject.getObjectId();
                        Intent intent = new Intent(TrustedNetworkActivity.this, Medical_ID_Activity.class);
                        intent.putExtra("OtherInfo", userId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parseObject = checkRequestedNetArrayList.get(position).getParseObject("user");
                    if (parseObject != null) {
                        if (parseObject.has("contactNumber")) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parseObject.getString("contactNumber")));
                            // The call starts only when CALL_PHONE is already granted; otherwise
                            // the tap does nothing, as no permission request is made here.
                            if (ActivityCompat.checkSelfPermission(TrustedNetworkActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parseObject = checkRequestedNetArrayList.get(position).getParseObject("user");
                    if (parseObject != null) {
                            // smsto addresses a messaging app to the raw stored number, with an
                            // empty sms_body and the compose_mode extra passed along.
                            if (parseObject.has("contactNumber")) {
                                String phoneNo = parseObject.getString("contactNumber");
                                String uri = "smsto:" + phoneNo;
                                final Intent intent_sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                                intent_sms.putExtra("sms_body", "");
                                intent_sms.putExtra("compose_mode", true);
                                startActivity(intent_sms);
                            } else {
                                Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();

                            }
                        }
                    else {
                        Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParseObject parseObject = checkRequestedNetArrayList.get(position);
                    // isApproved is changed locally and saved in the background. The row is
                    // redrawn from the local value right away; a failed save restores the
                    // previous value and is reported.
                    saveApproval(parseObject, true);
                    adapterRequest.notifyDataSetChanged();
                    btnAccept.setBackgroundResource(R.drawable.rectangle_left_btn_darkgreen_filled);
                    btnDontDisturb.setBackgroundResource(R.drawable.rectangle_left_btn_darkgreen);
                }
            });

            // Declines by setting isApproved to false through the same save-and-revert path as
            // accept.
            btnDontDisturb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParseObject parseObject = checkRequestedNetArrayList.get(position);
                    saveApproval(parseObject, false);
                    adapterRequest.notifyDataSetChanged();
                    btnDontDisturb.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                    btnAccept.setBackgroundResource(R.drawable.rectangle_left_btn_red);
                }
            });
        }

    };

    /**
     * Captures the old isApproved before changing it so the callback can restore it. On success
     * nothing more happens, since the local object already holds the new value. Two quick taps
     * trace like this: the second tap captures the first tap's unsaved value, so if only the
     * second save fails, the row goes back to the first tap's value.
     */
    private void saveApproval(final ParseObject row, boolean approved) {
        final boolean wasApproved = row.getBoolean("isApproved");
        row.put("isApproved", approved);
        row.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    row.put("isApproved", wasApproved);
                    adapterRequest.notifyDataSetChanged();
                    Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds added rows, entries the current user created for someone they trust. Each holds the
     * contact's own name and number, plus a trustedUser pointer when a matching account was found
     * at save time.
     */
    AdapterDataBinder<ParseObject> addedDataBinder = new AdapterDataBinder<ParseObject>() {

        TextView nameTextView;
        TextView numberTextView;
        TextView approvedTextView;
        CircularImageView mImageProfile;
        CircularImageView mImageSampleProfile;
        Button btnMonitoring;
        Button btnSMS;
        Button btnCall;
        Button btnMedicalId;

        @Override
        public void bind(final ParseObject data, View view) {
        }

        @Override
        public void bind(final ParseObject data, View view, final int position) {
            // Re-applies the tab chosen in onCreate, since isResponsibilitiesEnable means opposite
            // things in each mode. trustedNetwork true with the flag false, or false with the flag
            // true, shows the request list and hides this one. It runs only when an added row is
            // bound, so with an empty added list it never applies.
            if (trustedNetwork) {
                if (isResponsibilitiesEnable){
                    ll_trustedNetReqListView.setVisibility(View.GONE);
                }
                else {
                    btnResponders.setBackgroundResource(R.drawable.rectangle_left_btn_red);
                    btnResponsibilites.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
                    btnResponsibilites.setTextColor(Color.WHITE);
                    btnResponders.setTextColor(Color.RED);
                    addedListView.setVisibility(View.GONE);
                    ll_trustedNetReqListView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (isResponsibilitiesEnable){
                    ll_trustedNetReqListView.setVisibility(View.VISIBLE);
                    addedListView.setVisibility(View.GONE);
                }
                else {
                    ll_trustedNetReqListView.setVisibility(View.GONE);
                }
            }
            nameTextView = (TextView) view.findViewById(R.id.trustNetListNameTextView);
            numberTextView = (TextView) view.findViewById(R.id.trustNetListNumTextView);
            approvedTextView = (TextView) view.findViewById(R.id.trustNetListApprovedTextView);
            mImageProfile = (CircularImageView) view.findViewById(R.id.trustNetListUserImageView);
            mImageSampleProfile = (CircularImageView) view.findViewById(R.id.trustNetListUserSampleImageView);
            btnMonitoring = (Button) view.findViewById(R.id.btnMonitoring);
            btnSMS = (Button) view.findViewById(R.id.btnSMS);
            btnCall = (Button) view.findViewById(R.id.btnCall);
            btnMedicalId = (Button) view.findViewById(R.id.btnMedicalId);
            // Routes through onItemClick with addedListView so its id selects the trustedUser
            // branch; the bound position is passed as both position and id.
            btnMedicalId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(addedListView, v, position, position);
                }
            });

            LinearLayout trustNetList = (LinearLayout) view.findViewById(R.id.trustNetList);
            // A long press on the row container asks before deleting; the ListView's own
            // long-click listener in onCreate offers the same action.
            trustNetList.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TrustedNetworkActivity.this);
                    builder.setMessage("Do you want to delete this contact?");
                    builder.setNegativeButton("No", null);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The server delete is queued with deleteEventually, while the row is
                            // removed from the list at once. position is the value captured when
                            // the row was bound. The count in ContactsActivityDBForSignUp is kept equal to
                            // the list size.
                            addedArrayList.get(position).deleteEventually();
                            addedArrayList.remove(position);
                            ContactsActivityDBForSignUp.addedTrustedNetworkPeople = addedArrayList.size();
                            mAddedAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });

            // Texts the number stored on the entry itself, not the linked account's; a row without
            // contactNumber does nothing.
            btnSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (data != null)
                            if (data.has("contactNumber")) {
                                String phoneNo = data.getString("contactNumber");
                                String name = data.getString("firstName");
                                String uri = "smsto:" + phoneNo;
                                final Intent intent_sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                                intent_sms.putExtra("sms_body", "");
                                intent_sms.putExtra("compose_mode", true);
                                startActivity(intent_sms);
                            }
                    } catch (NullPointerException ignored) {
                    }
                }
            });

            // Calls the entry's stored number, only when CALL_PHONE is already granted; nothing
            // happens otherwise.
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null){
                        if (data.has("contactNumber")) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.getString("contactNumber")));
                            if (ActivityCompat.checkSelfPermission(TrustedNetworkActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(intent);
                            }
                        }
                    }
                }
            });

            // Toggles whether this contact may see the owner's location. The dialog wording
            // follows the current flag: true offers to disable, false or missing offers to enable.
            // The change is saved in the background without a callback, so the redrawn row shows
            // the local value even if the save later fails.
            btnMonitoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mAddedAdapter.notifyDataSetChanged();
                        AlertDialog.Builder builder = new AlertDialog.Builder(TrustedNetworkActivity.this);
                        ParseObject object = data;
                        if (data.has("canSeeOwnerLocation")) {
                            if (data.getBoolean("canSeeOwnerLocation")) {
                                builder.setTitle("Do you want to disable Location Monitoring?");
                                builder.setMessage("By disabling Location Monitoring, you are disallowing this user to access your live location.");
                                builder.setNegativeButton("No", null);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        data.put("canSeeOwnerLocation", false);
                                        data.saveInBackground();
                                        btnMonitoring.setBackgroundResource(R.drawable.locationoff);
                                        mAddedAdapter.notifyDataSetChanged();
                                    }
                                });
                                builder.create().show();
                            } else {
                                builder.setTitle(getString(R.string.do_you_want_to_enable_location_monitoring));
                                builder.setMessage(getString(R.string.by_enabling_location_monitoring_you_are_giving_the_permission_to_this_user_to_access_your_live_location_));
                                builder.setNegativeButton(getString(R.string.no), null);
                                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        data.put("canSeeOwnerLocation", true);
                                        data.saveInBackground();
                                        btnMonitoring.setBackgroundResource(R.drawable.locationoff);
                                        mAddedAdapter.notifyDataSetChanged();
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            builder.setTitle(getString(R.string.do_you_want_to_enable_location_monitoring));
                            builder.setMessage(getString(R.string.by_enabling_location_monitoring_you_are_giving_the_permission_to_this_user_to_access_your_live_location_));
                            builder.setNegativeButton(getString(R.string.no), null);
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    data.put("canSeeOwnerLocation", true);
                                    data.saveInBackground();
                                    btnMonitoring.setBackgroundResource(R.drawable.locationoff);
                                    mAddedAdapter.notifyDataSetChanged();

                                }
                            });
                            builder.create().show();
                        }
                    } catch (NullPointerException ignored) {
                        Toast.makeText(getBaseContext(), "Please try again", Toast.LENGTH_LONG).show();
                        finish();

                    }

                }
            });


            // getString returns null for a missing key, so both name parts are turned into empty
            // strings before joining.
            String userFirstName;
            String userSecondName;
            try {
                userFirstName = data.getString("firstName");
                if (userFirstName == null) {
                    userFirstName = "";
                }
            } catch (NullPointerException ignored) {
                userFirstName = "";
            }

            try {
                userSecondName = data.getString("lastName");
                if (userSecondName == null) {
                    userSecondName = "";
                }
            } catch (NullPointerException ignored) {
                userSecondName = "";
            }
            String contactName = userFirstName + " " + userSecondName;

            // Splitting on runs of non-word characters drops separators, and the LinkedHashSet
            // removes repeated words while keeping first-seen order. So "Anna Anna" shows as
            // "Anna" and "Mary-Jane O'Neil" stays whole. Letters, marks and digits of any script,
            // hyphens and apostrophes count as word characters. If both names are empty,
            // " ".split yields no parts and the name is blank.
            String[] strArr = contactName.split("[^\\p{L}\\p{M}\\p{N}_'\\u2019-]+");
            // Joins the distinct words with single spaces. When only the first name is empty,
            // split keeps a leading empty part, so " Smith" splits into an empty word and Smith,
            // and the shown name starts with a space.
            Set<String> set = new LinkedHashSet<>(Arrays.asList(strArr));
            String[] result = new String[set.size()];
            set.toArray(result);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                String str = result[i];
                if (i == result.length - 1) {
                    sb.append(str);
                } else {
                    sb.append(str).append(" ");
                }
            }
            System.out.println(sb.toString());
            String conversationName = sb.toString();

            nameTextView.setText(conversationName);

            // Same prefix swap as request rows: the first two characters become a plus sign, and
            // any failure leaves the field blank.
            try {
                String no = data.getString("contactNumber");
                String newNumberPattern = no.substring(2);
                String tempNumber = "+" + newNumberPattern;
                numberTextView.setText(tempNumber);
            } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
                numberTextView.setText("");
            } catch (Exception ignored) {
                numberTextView.setText("");
            }

            // The icon is derived from the stored flag on each bind, so after the monitoring
            // dialog's notifyDataSetChanged it follows canSeeOwnerLocation: on for true, off for
            // false or missing.
            if (data.has("canSeeOwnerLocation")) {
                if (data.getBoolean("canSeeOwnerLocation"))
                    btnMonitoring.setBackgroundResource(R.drawable.locationon);
                else
                    btnMonitoring.setBackgroundResource(R.drawable.locationoff);
            } else {
                btnMonitoring.setBackgroundResource(R.drawable.locationoff);
            }

            // isApproved on these entries is set by the trusted person from their own request list
            // through saveApproval; until then the row reads Pending Request in black, afterwards
            // Accepted in dark green.
            approvedTextView.setText(data.getBoolean("isApproved") ? "Accepted"
                    : "Pending Request");

            approvedTextView
                    .setTextColor(data.getBoolean("isApproved") ? Color.rgb(0, 127, 0)
                            : Color.BLACK);

            // The picture comes from the linked account; containsKey skips accounts without one.
            // Without a file the sample view shows a placeholder and the real view is hidden, so
            // only one of the two is visible.
            ParseObject user = data.getParseObject("trustedUser");
            ParseFile image = null;
            if (user != null && user.containsKey("profileImage"))
                image = user.getParseFile("profileImage");

            if (image == null) {
                mImageSampleProfile.setVisibility(View.VISIBLE);
                mImageProfile.setVisibility(View.GONE);
                Utils.loadCircleProfileImage(TrustedNetworkActivity.this, null, mImageSampleProfile);

            } else {
                mImageSampleProfile.setVisibility(View.GONE);
                mImageProfile.setVisibility(View.VISIBLE);
                Picasso.with(view.getContext()).load(image.getUrl()).into(mImageProfile);
            }
        }
    };

    /**
     * Container of the request list; its visibility and that of addedListView decide which tab is
     * showing.
     */
    LinearLayout ll_trustedNetReqListView;
    /**
     * Filled from the editor's result and read later inside the query and save callbacks.
     */
    String firstName;
    String lastName;
    String number;
    /**
     * Static, so the chosen tab is kept for later instances and relaunches; its meaning depends on
     * trustedNetwork.
     */
    static boolean isResponsibilitiesEnable;
    /**
     * Static mode flag read by the row binder, the tab buttons and the request sort order; cleared
     * on back press and in onDestroy unless this instance relaunched itself.
     */
    public static boolean trustedNetwork;
    private SimpleDateFormat mSDF;
    /**
     * Set just before the activity restarts itself after an add, so onDestroy leaves
     * trustedNetwork set for the new instance.
     */
    private boolean mRelaunched;

    /**
     * The two receivers are registered here and unregistered in onStop, so they are active only
     * while the activity is started; registration errors are swallowed.
     */
    @Override
    protected void onStart() {
        sActivityTrustedNetwork = this;
        super.onStart();
        // Register the notification receivers.
        try{
            registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
            registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
            Log.e("Reg","TrustN");
        }catch (IllegalArgumentException |NullPointerException nex){
        }catch (Exception ex){
        }
    }

    @Override
    protected void onDestroy() {
        // trustedNetwork is static, so it is reset here (unless this instance relaunched itself)
        // and in onBackPressed to keep the next instance from starting in trustedNetwork mode.
        sActivityTrustedNetwork = null;
        if (!mRelaunched)
            trustedNetwork = false;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(notReceiver);
        unregisterReceiver(showToastReceiver);
        Log.e("UnReg", "TrustN");
        super.onStop();
    }

    /**
     * Clears the static mode before leaving, so the next instance starts in the default mode.
     */
    @Override
    public void onBackPressed() {
        sActivityTrustedNetwork = null;
        trustedNetwork = false;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_contacts);
        addedListView = (ListView) findView(R.id.trustedNetAddedListView);
        requestListView = (ListView) findView(R.id.trustedNetReqListView);
        btnAddUser = (ImageView) findView(R.id.btnAddUser);

        // Requests contact read and write permissions; when a rationale is due the request simply
        // continues without explaining. Granted permission names are gathered into a local list
        // without duplicates.
        Dexter.checkPermissions(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                List<String> grantedPermission = new ArrayList<>();
                for (PermissionGrantedResponse response: report.getGrantedPermissionResponses()){
                    if (!grantedPermission.contains(response.getPermissionName()))
                        grantedPermission.add(response.getPermissionName());
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);


        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(TrustedNetworkActivity.this, ContactsActivityDBForVirtualBodyGuard.class);
                    intent.putExtra("trustedContacts", true);
                    // The current list is passed to the picker through a static field
                    // before launching, since it is not sent in the intent.
                    ContactsActivityDBForVirtualBodyGuard.sADDED_ARRAY_LIST = addedArrayList;
                    startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACT);
                }catch (NullPointerException nex){
                    Toast.makeText(getBaseContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Same confirm-and-delete as the row long-press; here position comes from the ListView.
        addedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrustedNetworkActivity.this);
                builder.setMessage("Do you want to delete this contact?");
                builder.setNegativeButton("No", null);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Same delete as the row long-press in addedDataBinder.
                        addedArrayList.get(position).deleteEventually();
                        addedArrayList.remove(position);
                        ContactsActivityDBForSignUp.addedTrustedNetworkPeople = addedArrayList.size();
                        mAddedAdapter.notifyDataSetChanged();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        // Starts both queries. The height adjustments below run on lists that have no adapter yet,
        // and run again in the query callbacks once rows arrive.
        reloadData();
        Utils.setListViewHeightBasedOnChildren(addedListView);
        Utils.setListViewHeightBasedOnChildren(requestListView);

        btnResponsibilites = (Button) findViewById(R.id.btnResponsibilites);
        btnResponders = (Button) findViewById(R.id.btnResponders);
        ll_trustedNetReqListView = (LinearLayout) findViewById(R.id.ll_trustedNetReqListView);
        // Responsibilities tab: shows the request list in both modes. The stored flag is false
        // when trustedNetwork is set and true otherwise, which is what addedDataBinder reads back
        // on rebind.
        btnResponsibilites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trustedNetwork){
                    btnResponders.setBackgroundResource(R.drawable.rectangle_left_btn_red);
                    btnResponsibilites.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
                    btnResponsibilites.setTextColor(Color.WHITE);
                    btnResponders.setTextColor(Color.RED);

                    isResponsibilitiesEnable = false;
                    addedListView.setVisibility(View.GONE);
                    ll_trustedNetReqListView.setVisibility(View.VISIBLE);
                }else {
                    btnResponders.setBackgroundResource(R.drawable.rectangle_left_btn_red);
                    btnResponsibilites.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
                    btnResponsibilites.setTextColor(Color.WHITE);
                    btnResponders.setTextColor(Color.RED);

                    isResponsibilitiesEnable = true;
                    addedListView.setVisibility(View.GONE);
                    ll_trustedNetReqListView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Responders tab: shows the added list, storing the flag opposite to the Responsibilities
        // tab in each mode.
        btnResponders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trustedNetwork){
                    btnResponders.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                    btnResponsibilites.setBackgroundResource(R.drawable.rectangle_right_btn_red);
                    btnResponsibilites.setTextColor(Color.RED);
                    btnResponders.setTextColor(Color.WHITE);

                    isResponsibilitiesEnable = true;
                    addedListView.setVisibility(View.VISIBLE);
                    ll_trustedNetReqListView.setVisibility(View.GONE);
                } else {
                    btnResponders.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                    btnResponsibilites.setBackgroundResource(R.drawable.rectangle_right_btn_red);
                    btnResponsibilites.setTextColor(Color.RED);
                    btnResponders.setTextColor(Color.WHITE);

                    isResponsibilitiesEnable = false;
                    addedListView.setVisibility(View.VISIBLE);
                    ll_trustedNetReqListView.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Shows the loading dialog once; only populateAddedNetwork's callback dismisses it, on success
     * and on failure alike.
     */
    private void reloadData() {
        showLoadingDialog();
        populateReqNetwork();
        populateAddedNetwork();
    }

    /**
     * Loads entries owned by the current user, including the trustedUser pointer so rows can read
     * its profile image without another fetch, sorted by first name from A to Z.
     */
    void populateAddedNetwork() {
        ParseQuery<ParseObject> parseQueryAddedNetwork;
        parseQueryAddedNetwork = ParseQuery.getQuery(TRUSTED_NETWORK);
        parseQueryAddedNetwork.whereEqualTo("user", ParseUser.getCurrentUser());
        parseQueryAddedNetwork.include("trustedUser");
        parseQueryAddedNetwork.addAscendingOrder("firstName");
        parseQueryAddedNetwork.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The callback replaces the list and builds a new adapter each time. Any
                    // earlier adapter and list reference stop being updated. The count of added
                    // people is copied to ContactsActivityDBForSignUp.
                    addedArrayList = (ArrayList<ParseObject>) objects;
                    ContactsActivityDBForSignUp.addedTrustedNetworkPeople = addedArrayList.size();
                    mAddedAdapter = new GenericAdapter<>(getApplicationContext(), addedArrayList, R.layout.added_trust_net_list_item, addedDataBinder);
                    addedListView.setAdapter(mAddedAdapter);
                    Utils.setListViewHeightBasedOnChildren(addedListView);
                    dismissLoadingDialog();
                } else {
                    dismissLoadingDialog();
                    int errorCode = e.getCode();
                    // Only connection failure, object-not-found and timeout show a message; any
                    // other error code just closes the loading dialog.
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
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
     * Loads entries in which the current user is the trusted person, including the requester's
     * user. In trustedNetwork mode the newest come first, otherwise they are sorted by firstName
     * in descending order.
     */
    void populateReqNetwork() {
        ParseQuery<ParseObject> parseQueryRequestedNetwork;
        parseQueryRequestedNetwork = ParseQuery.getQuery(TRUSTED_NETWORK);
        parseQueryRequestedNetwork.whereEqualTo("trustedUser", ParseUser.getCurrentUser());
        parseQueryRequestedNetwork.include("user");
        if (trustedNetwork)
            parseQueryRequestedNetwork.orderByDescending("createdAt");
        else {
            parseQueryRequestedNetwork.orderByDescending("firstName");

        }
        // Cleared before the query, so each result replaces the old rows instead of being appended
        // to them.
        checkRequestedNetArrayList.clear();
        parseQueryRequestedNetwork.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // Rows lacking a user pointer are removed from the result and not added to the
                    // shown list, since the binder and handlers read that pointer.
                    Iterator<ParseObject> it = objects.iterator();
                    while (it.hasNext()) {
                        ParseObject object = it.next();
                        if (object.has("user"))
                            checkRequestedNetArrayList.add(object);
                        else
                            it.remove();
                    }
                    // Shared by reference, so later clears and refills here are also seen through
                    // MyResponsibilitesActivity's static field.
                    MyResponsibilitesActivity.requestedNetArrayList = checkRequestedNetArrayList;
                    adapterRequest = new GenericAdapter<>(getApplicationContext(), checkRequestedNetArrayList, R.layout.requested_trust_net_list_item, requestedDataBinder);
                    requestListView.setAdapter(adapterRequest);
                }
                // Heights are recomputed even when the query fails, in which case the lists keep
                // their previous adapters.
                Utils.setListViewHeightBasedOnChildren(addedListView);
                Utils.setListViewHeightBasedOnChildren(requestListView);
            }
        });
    }

    /**
     * Handles two results: a contact picked from the phone book, and a person returned by the
     * contact editor, who is turned into a new entry.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case REQUEST_CODE_PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    // The picked contact's id is the last path segment of the returned URI; it
                    // selects every phone row of that contact.
                    Uri result = data.getData();
                    String id = result.getLastPathSegment();
                    Cursor c = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[]{id}, null);
                    int phoneIdx = c.getColumnIndex(Phone.NUMBER);
                    int phoneType = c.getColumnIndex(Phone.TYPE);
                    // With several numbers, each is labelled type, colon, number for the chooser;
                    // the click handler cuts the label off by skipping the colon and the following
                    // space, so Mobile: 0123 yields 0123.
                    if (c.getCount() > 1) {
                        final CharSequence[] numbers = new CharSequence[c.getCount()];
                        int i = 0;
                        if (c.moveToFirst()) {
                            String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                            while (!c.isAfterLast()) {
                                String type = (String) Phone.getTypeLabel(this
                                        .getResources(), c.getInt(phoneType), "");
                                String number = type + ": " + c.getString(phoneIdx);
                                numbers[i++] = number;
                                c.moveToNext();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("select_contact_phone_number_and_type");
                            builder.setItems(numbers, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    String number = (String) numbers[item];
                                    int index = number.indexOf(":");
                                    number = number.substring(index + 2);
                                }
                            });
                            // create alert dialog
                            AlertDialog alert = builder.create();
                            alert.setOwnerActivity(this);
                            alert.show();
                        } else {
                            Logs.v(this.getClass().getName(), "No results");
                        }
                    } else if (c.getCount() == 1) {
                        c.moveToNext();
                        String number = c.getString(phoneIdx);
                        String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                    }
                }
                break;
            case REQUEST_CODE_EDIT_CONTACT:
                if (resultCode == RESULT_OK) {
                    // The editor returns firstName, lastName and number extras; they are kept in
                    // activity fields because the callbacks below read them later.
                    firstName = data.getExtras().getString("firstName");
                    lastName = data.getExtras().getString("lastName");
                    number = data.getExtras().getString("number");
                    // A number with a leading plus is rewritten in the 00 form, then all
                    // whitespace is stripped, so +44 12 34 becomes 0044 12 34 and then 00441234,
                    // the string matched against contactNumber.
                    if (!number.substring(0, 2).equalsIgnoreCase("00") && number.charAt(0) == '+') {
                        number = "00" + number.substring(1);
                    }
                    number = number.replaceAll("\\s+", "").trim();

                    ParseQuery<ParseUser> parseQuery = ParseQuery.getQuery(ParseUser.class);
                    parseQuery.whereEqualTo("contactNumber", number);
                    parseQuery.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> objects, ParseException e) {
                            // The entry points at the user with that number, when there is one;
                            // it is saved whenever the query itself succeeds.
                            if (e == null) {
                                ParseObject object = new ParseObject(TRUSTED_NETWORK);
                                object.put("user", ParseUser.getCurrentUser());
                                if (!objects.isEmpty()) object.put("trustedUser", objects.get(0));
                                object.put("contactNumber", number);
                                object.put("firstName", firstName);
                                object.put("lastName", lastName);
                                object.put("contactName", firstName);
                                object.put("showInNotification", true);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            showMessage("There is some problem please try again!");
                                        }
                                        // In trustedNetwork mode the activity restarts with its
                                        // own intent, setting mRelaunched so this instance's
                                        // onDestroy keeps the static flag; otherwise only the
                                        // added list is queried again. This also runs after a
                                        // failed save, right after the message.
                                        if (trustedNetwork) {
                                            Intent thisIntent = getIntent();
                                            trustedNetwork = true;
                                            mRelaunched = true;
                                            startActivity(thisIntent);
                                            finish();
                                        } else
                                            populateAddedNetwork();
                                    }
                                });
                            } else {
                                int errorCode = e.getCode();
                                switch (errorCode) {
                                    case ParseException.CONNECTION_FAILED:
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
                break;
            default:
                break;
        }

    }

    /**
     * The list is chosen by view id: added rows open the trustedUser's medical ID, request rows
     * the requester's. The result goes through the parseObject field, and a null pointer shows the
     * retry message.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        if (arg0.getId() == R.id.trustedNetAddedListView) {
            parseObject = addedArrayList.get(position).getParseObject("trustedUser");
        }
        if (arg0.getId() == R.id.trustedNetReqListView) {
            parseObject = requestedNetArrayList.get(position).getParseObject("user");
        }
        if (parseObject != null) {
            String userId = parseObject.getObjectId();
            Intent intent = new Intent(TrustedNetworkActivity.this, Medical_ID_Activity.class);
            intent.putExtra("OtherInfo", userId);
            startActivity(intent);
        } else {
            Toast.makeText(getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the first whitespace-separated word of channel decides: nine keywords, matched ignoring
     * case, show a notification message, anything else a chat message. A null channel, or one made
     * only of spaces, throws and falls back to the chat message; leading spaces give an empty
     * first word, which also goes to chat.
     */
    @Override
    protected void showMessageToast(String msg, String channel, boolean isFromPeople) {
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
            } else if (splited[0].equalsIgnoreCase("Medical")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Ask")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Request")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("your")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else {
                ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            }
        } catch (NullPointerException nex) {
            ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            System.out.print(nex.getMessage());
        } catch (ArrayIndexOutOfBoundsException nex) {
            ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            System.out.print(nex.getMessage());
        } catch (Exception ex) {
            ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            System.out.print(ex.getMessage());
        }
    }

    /**
     * MultiDex.install loads the extra dex files on platforms without built-in multidex support,
     * before the activity uses classes from them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
