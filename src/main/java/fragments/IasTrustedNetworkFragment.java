/*
 * Shows the requests in which the signed-in user is the trusted contact and lets them respond to
 * each. populateReqNetwork queries TrustedNetwork rows with their "user" included, keeps those
 * that still have a user in checkRequestedNetArrayList and attaches a new GenericAdapter whose
 * binder is requestedDataBinder. The binder fills each row and sets its buttons: open the owner's
 * location, medical ID, call, SMS, and accept or decline, which toggle isApproved through
 * saveApproval. Row positions index into checkRequestedNetArrayList, and adapterRequest is set
 * only once a query succeeds, so the click handlers depend on a finished load.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cyviro.activities.Medical_ID_Activity;
import cyviro.activities.MyResponsibilitesActivity;
import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.map.LocationActivityMyRequests_TN;

import views.CircularImageView;

public class IasTrustedNetworkFragment extends Fragment {
    /**
     * Static switch that populateReqNetwork reads on each reload: true sorts rows newest first by
     * createdAt, false sorts by firstName in descending order.
     */
    public static boolean trustedNetwork;
    static final String TRUSTED_NETWORK = "TrustedNetwork";
    ListView requestListView;
    ArrayList<ParseObject> requestedNetArrayList = new ArrayList<ParseObject>();
    /**
     * Backing list of the adapter; every position a click handler receives is an index into it. It
     * is cleared before each query, and the same instance is also handed to
     * MyResponsibilitesActivity.
     */
    ArrayList<ParseObject> checkRequestedNetArrayList = new ArrayList<ParseObject>();
    /**
     * Null until the first successful query. The accept and decline handlers and the saveApproval
     * failure callback call notifyDataSetChanged on it.
     */
    GenericAdapter<ParseObject> adapterRequest;
    /**
     * Shared scratch field that the medical ID, call and SMS handlers each overwrite with the
     * tapped row's user before they use it.
     */
    ParseObject parseObject;
    String number, firstName, lastName;

    /**
     * Assigned only when a location lookup succeeds; it formats the last sync time for the
     * location screen.
     */
    private SimpleDateFormat mSDF;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_i_as_trustednetwork, container, false);

        requestListView = (ListView) rootView
                .findViewById(R.id.trustedNetReqListView);
        // Starts the asynchronous load; the list stays empty until the query callback attaches an
        // adapter.
        reloadData();
        return rootView;
    }

    public void reloadData() {
        populateReqNetwork();
    }




    /**
     * Row binder. The view fields below are reassigned on every bind, so between binds they point
     * at the views of the row bound most recently.
     */
    AdapterDataBinder<ParseObject> requestedDataBinder = new AdapterDataBinder<ParseObject>() {

        TextView nameTextView;
        TextView numberTextView;
        TextView approvedTextView;
        CircularImageView mImageProfile;
        Button btnAccept;
        Button btnDontDisturb;
        Button btnMedical_Id;
        Button btnSMS;
        Button btnlocation;
        Button btnCall;

        // Left empty; all row setup happens in the overload that also receives the position.
        @Override
        public void bind(ParseObject data, View view) {
        }

        @Override
        public void bind(ParseObject data, View view, final int position) {

            nameTextView = (TextView) view
                    .findViewById(R.id.trustNetListNameTextView);
            numberTextView = (TextView) view
                    .findViewById(R.id.trustNetListNumTextView);
            approvedTextView = (TextView) findViewToDatabind(view,
                    R.id.trustNetListApprovedTextView);
            mImageProfile = (CircularImageView) view.findViewById(R.id.trustNetListUserImageView);
            btnAccept = (Button) view.findViewById(R.id.btnAccept);
            btnDontDisturb = (Button) view.findViewById(R.id.btnDontDisturb);
            btnMedical_Id = (Button) view
                    .findViewById(R.id.btnMedical_Id);
            btnSMS = (Button) view.findViewById(R.id.btnSMS);
            btnlocation = (Button) view
                    .findViewById(R.id.btnlocation);
            btnCall = (Button) view.findViewById(R.id.btnCall);

            // Holds the full user because populateReqNetwork calls include("user"). When it is
            // null, the labels and image are left unchanged, but the button listeners below are
            // still set.
            ParseObject user = data.getParseObject("user");


            if (user != null) {
                String name = "N/A";

                // name keeps "N/A" only if the lookup throws; otherwise it takes whatever
                // getString returns for firstName.
                try {
                    name = user.getString("firstName");
                } catch (NullPointerException e) {
                }


                try {
                    lastName = user.getString("lastName");
                } catch (NullPointerException e) {
                    lastName = "N/A";
                }

                // Drops the first two characters and adds "+": "001234567" becomes "1234567" and
                // is shown as "+1234567". A missing number (NPE) or one shorter than two
                // characters (caught by the generic Exception) leaves the label empty.
                try {
                    String newNumberPattern = user.getString("contactNumber")
                            .substring(2);

                    String no = "+" + newNumberPattern;
                    numberTextView.setText(no);
                } catch (NullPointerException npe) {
                    numberTextView.setText("");
                } catch (ArrayIndexOutOfBoundsException npe) {
                    numberTextView.setText("");
                } catch (Exception e) {
                    numberTextView.setText("");
                }

                nameTextView.setText(name);
                // Approved rows get a filled green accept button and an outlined green decline
                // button. Pending rows show "Pending" with a filled red decline button and an
                // outlined red accept button.
                if (data.getBoolean("isApproved")) {
                    approvedTextView.setText("");
                    btnAccept
                            .setBackgroundResource(R.drawable.rectangle_right_btn_darkgreen_filled);
                    btnDontDisturb
                            .setBackgroundResource(R.drawable.rectangle_left_btn_darkgreen);
                    btnAccept.setTextColor(Color.WHITE);
                    btnDontDisturb.setTextColor(Color.rgb(0, 127, 0));

                } else {
                    approvedTextView.setText("Pending");
                    btnDontDisturb
                            .setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                    btnAccept
                            .setBackgroundResource(R.drawable.rectangle_right_btn_red);
                    btnAccept.setTextColor(Color.RED);
                    btnDontDisturb.setTextColor(Color.WHITE);

                }
                // Tests only whether the key exists, so the "find_on" icon also appears when the
                // stored value is false; the click handler reads the actual boolean.
                if (checkRequestedNetArrayList.get(position).has(
                        "canSeeOwnerLocation")) {
                    btnlocation.setBackgroundResource(R.drawable.find_on);
                } else {
                    btnlocation.setBackgroundResource(R.drawable.find);
                }

                ParseFile image = null;
                if (user != null) {
                    image = user.getParseFile("profileImage");
                }
                // Without a profileImage file the helper gets null. If that load runs out of
                // memory, a toast is shown and the host activity is finished.
                if (image == null) {
                    try {
                        Utils.loadProfileImage(IasTrustedNetworkFragment.this.getActivity(), null,
                                mImageProfile);
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(
                                IasTrustedNetworkFragment.this.getActivity().getBaseContext(),
                                "Internet has some problem", Toast.LENGTH_SHORT)
                                .show();
                        IasTrustedNetworkFragment.this.getActivity().finish();
                    }

                } else {

                    // Picasso loads the file's URL asynchronously into the circular view.
                    Picasso.with(view.getContext()).load(image.getUrl())
                            .into(mImageProfile);
                }

            }
            // Listeners are set again on every bind, so a recycled row view always acts on the
            // position it currently shows.
            btnlocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ParseObject parseObject = checkRequestedNetArrayList
                            .get(position);
                    // Tracking is granted only when the stored value is true.
                    if (parseObject.getBoolean("canSeeOwnerLocation")) {
                        // The profile file comes from the already included user before the fetch;
                        // the fetch below then refreshes the user's location fields.
                        ParseUser userId = parseObject
                                .getParseUser("user");
                        final ParseFile parseFile = userId
                                .getParseFile("profileImage");

                        // If the fetch fails, e is non-null and nothing happens: no screen and no
                        // message.
                        userId.fetchInBackground(new GetCallback<ParseObject>() {

                            @Override
                            public void done(ParseObject object,
                                             ParseException e) {
                                if (e == null) {

                                    try {
                                        // The location screen reads its data from these static
                                        // fields rather than from intent extras, so all of them
                                        // must be set before startActivity.
                                        LocationActivityMyRequests_TN.mGeoPoint = object
                                                .getParseGeoPoint("userLocation");
                                        LocationActivityMyRequests_TN.parseFile = parseFile;
                                        // The pattern gives the full weekday name, full month
                                        // name, two-digit day, year and 12-hour time with an AM/PM
                                        // marker, separated by " , ".
                                        mSDF = new SimpleDateFormat(
                                                "EEEE , MMMM dd , yyyy hh:mm a");
                                        LocationActivityMyRequests_TN.sDate = object.getDate("lastLocationSync");
                                        // If lastLocationSync or the location is missing, the
                                        // resulting NullPointerException is caught, a message is
                                        // shown and no screen opens.
                                        LocationActivityMyRequests_TN.lastLocationSync = mSDF.format(object.getDate("lastLocationSync"));
                                        Intent intent = new Intent(
                                                getActivity(),
                                                LocationActivityMyRequests_TN.class);
                                        startActivity(intent);
                                    } catch (NullPointerException npe) {
                                        // Location not fetched yet
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "Location is not available for this user yet", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                            }
                        });

                    } else {
                        // Shown when the owner has not granted location access, including when the
                        // key is missing, because getBoolean then returns false.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());

                        builder.setMessage("Location Monitoring permission is not enabled for you by this user");
                        builder.setTitle("You can not track this user");
                        builder.setNegativeButton("Ok", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
            });


            btnMedical_Id.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the user's objectId to the medical ID screen under the "OtherInfo"
                    // extra. If the row has no user, a retry toast is shown.
                    parseObject = checkRequestedNetArrayList.get(position).getParseObject("user");

                    if (parseObject != null) {
                        String userId = parseObject.getObjectId();
                        Intent intent = new Intent(getActivity(), Medical_ID_Activity.class);
                        intent.putExtra("OtherInfo", userId);

                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parseObject = checkRequestedNetArrayList.get(position).getParseObject("user");
                    if (parseObject != null) {
                        if (parseObject.has("contactNumber")) {
                            // Uses the raw stored number, not the trimmed "+" form shown in the
                            // row. ACTION_CALL dials at once and needs the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parseObject.getString("contactNumber")));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity().getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            btnSMS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parseObject = checkRequestedNetArrayList.get(position).getParseObject("user");
                    // A row without a user does nothing here; a user without a number shows a
                    // retry toast.
                    if (parseObject != null) {
                        if (parseObject.has("contactNumber")) {
                            String phoneNo = parseObject.getString("contactNumber");
                            String uri = "smsto:" + phoneNo;
                            // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to
                            // the number, with an empty body.
                            Intent intent_sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                            intent_sms.putExtra("sms_body", "");
                            intent_sms.putExtra("compose_mode", true);
                            startActivity(intent_sms);
                        } else {
                            Toast.makeText(getActivity().getBaseContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            // Approves the request. saveApproval first updates the local object, then saves it in
            // the background.
            btnAccept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ParseObject parseObjectAccept = checkRequestedNetArrayList
                            .get(position);

                    // The local object changes at once. notifyDataSetChanged therefore rebinds
                    // with the new isApproved value even before the background save finishes; a
                    // failed save restores the previous value and is reported.
                    saveApproval(parseObjectAccept, true);
                    // Rebinds all rows, which repaints the buttons from the new isApproved value;
                    // the background changes set on the next lines apply only to whichever row's
                    // buttons the fields hold at that moment.
                    adapterRequest.notifyDataSetChanged();
                    btnAccept
                            .setBackgroundResource(R.drawable.rectangle_left_btn_darkgreen_filled);
                    btnDontDisturb
                            .setBackgroundResource(R.drawable.rectangle_left_btn_darkgreen);
                }
            });

            // Mirror of accept: marks the request as not approved through the same optimistic
            // save.
            btnDontDisturb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ParseObject parseObjectAccept = checkRequestedNetArrayList
                            .get(position);
                    // Declining an already pending row still saves the same false value again.
                    saveApproval(parseObjectAccept, false);
                    adapterRequest.notifyDataSetChanged();
                    btnDontDisturb
                            .setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                    btnAccept
                            .setBackgroundResource(R.drawable.rectangle_left_btn_red);

                }
            });

        }

    };


    /**
     * Optimistic update: the new value is written locally before the network save, and the earlier
     * value is kept so it can be restored.
     */
    private void saveApproval(final ParseObject row, boolean approved) {
        final boolean wasApproved = row.getBoolean("isApproved");
        row.put("isApproved", approved);
        row.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // On success nothing more is needed, because the local object already holds the
                // new value. On failure the old value is restored, the list is redrawn and a toast
                // is shown if the fragment is still attached.
                if (e != null) {
                    row.put("isApproved", wasApproved);
                    adapterRequest.notifyDataSetChanged();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    void populateReqNetwork() {

        // Selects TrustedNetwork rows whose trustedUser is the signed-in user, that is, requests
        // where this user was chosen as the trusted contact.
        ParseQuery<ParseObject> parseQueryRequestedNetwork = ParseQuery
                .getQuery(TRUSTED_NETWORK);
        parseQueryRequestedNetwork.whereEqualTo("trustedUser",
                ParseUser.getCurrentUser());
        // Loads the related user in the same query, so bind can read its name, number and image
        // without fetching each one.
        parseQueryRequestedNetwork.include("user");

        if (trustedNetwork) {
            parseQueryRequestedNetwork.orderByDescending("createdAt");
        } else {
            parseQueryRequestedNetwork.orderByDescending("firstName");
        }

        // Cleared at once, so the list stays empty until the callback refills it. A failed query
        // leaves it empty.
        checkRequestedNetArrayList.clear();

        parseQueryRequestedNetwork
                .findInBackground(new FindCallback<ParseObject>() {

                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        // On error nothing is rebuilt and the previously attached adapter stays in
                        // place.
                        if (e == null) {
                            // keep only entries that still have a user
                            Iterator<ParseObject> it = objects.iterator();

                            // The iterator lets rows without a user be removed from the result
                            // while it is being walked; only rows that have a user are added to
                            // the backing list.
                            while (it.hasNext()) {
                                ParseObject obj = it.next();
                                if (obj.has("user")) {
                                    checkRequestedNetArrayList.add(obj);
                                } else {
                                    it.remove();
                                }
                            }
                            // Hands the same list instance to the activity, so later changes to
                            // this list are visible there too.
                            MyResponsibilitesActivity.requestedNetArrayList = checkRequestedNetArrayList;
                            // A new adapter is created on every reload with the application
                            // context. Setting it on the list replaces any earlier adapter.
                            adapterRequest = new GenericAdapter<ParseObject>(
                                    requestListView.getContext().getApplicationContext(),
                                    checkRequestedNetArrayList,
                                    R.layout.requested_trust_net_list_item,
                                    requestedDataBinder);

                            requestListView.setAdapter(adapterRequest);
                        }
                    }
                });

    }


}
