/*
 * Shows the responders of one request in a list. onCreate reads requestId and data from static
 * fields rather than from the launching Intent, then calls extractReceivers. That method shows the
 * loading dialog and queries the Requests class for the matching object, with its responderList
 * pointers included. On success it wraps that list in a GenericAdapter bound through
 * mNotificationsBinder. The binder fills each row with the responder's first name, last name and
 * profile picture, reusing the single shared mHolder.
 */
package cyviro.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

public class Activity_Receivers_One_BC_Event extends BaseActivity {
    private ListView mListView;
    private GenericAdapter<ParseObject> mAdapter;
    private ArrayList<ParseObject> mItems = new ArrayList<>();
    private ArrayList<ParseObject> mItemsResponderList = new ArrayList<>();
    public static ParseObject data;
    ImageView imgBack;
    String NOTIFICATION = "Notification";
    /**
     * The query in extractReceivers filters on this static value directly, not on the objectId
     * argument passed to that method.
     */
    public static String requestId;
    ParseObject dataObject;
    int listCount;
    public static String activityName;
    boolean notFirstTime;
    boolean isLoadingFirstTime = true;
    String acceptedFirstName;
    String acceptedSecondName;
    String assignedUserObject;
    String name;
    String lastName;
    ArrayList<ParseObject> tempList;
    ViewGroup footer;
    ViewHolder mHolder = new ViewHolder();
    int index = 0;
    int limitAddOld;
    int limitAddNew;
    boolean limitAddState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__receivers);

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        mListView = (ListView) findViewById(R.id.listViewNotifications);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A NullPointerException thrown while the query is being set up closes the screen;
        // failures after the query has started arrive in done instead.
        try {
            extractReceivers(data, requestId);

        } catch (NullPointerException e) {
            finish();
        }

    }

    public void extractReceivers(ParseObject object, String objectId) {
        showLoadingDialog();
        ParseQuery<ParseObject> requestQueryReceivers = ParseQuery
                .getQuery("Requests");
        requestQueryReceivers.whereEqualTo("objectId", requestId);
        // include makes Parse fetch the objects behind the responderList pointers in the same
        // query, so the binder can read firstName, lastName and profileImage from them without
        // another fetch.
        requestQueryReceivers.include("responderList");
        requestQueryReceivers.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The dialog closes on both success and error.
                dismissLoadingDialog();
                if (e == null) {
                    mItems = (ArrayList<ParseObject>) objects;
                    tempList = new ArrayList<>();
                    // Matching on objectId gives at most one request, so at most one adapter is
                    // built; if several were returned, the last one with a responderList would
                    // win. Without a responderList, mAdapter keeps its earlier value, which is
                    // null on the first load, and the list shows nothing.
                    for (ParseObject object : mItems) {
                        if (object.has("responderList")) {
                            objectsResponder = object.getList("responderList");
                            mAdapter = new GenericAdapter<ParseObject>(
                                    getApplicationContext(),
                                    (ArrayList<ParseObject>) objectsResponder,
                                    R.layout.receivers_list_one_bc_event,
                                    mNotificationsBinder);
                        }

                    }
                    mListView.setAdapter(mAdapter);
                } else {
                    // Query errors surface only as a toast of the Parse message; the screen stays
                    // open with its previous list.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Row view references; one instance, mHolder, is shared by every row rather than one per view.
     */
    static class ViewHolder {
        ViewGroup header;

        private TextView mTxtDesciption;
        private CircularImageView mImageProfile;
        TextView txtLastNameReceiver;
        Button btn;
        Button btnRequest;
    }

    List<ParseObject> objectsResponder = new ArrayList<>();

    private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {

        // Left empty; rows are filled by the three-argument bind.
        @Override
        public void bind(final ParseObject data, View view) {

        }

        @Override
        public void bind(final ParseObject data, final View view, int position) {
            if (isLoadingFirstTime) { // finds views only when it is
                // first time
                mHolder.mTxtDesciption = (TextView) view.findViewById(R.id.txtAction);
                mHolder.mImageProfile = (CircularImageView) view.findViewById(R.id.imgNotificationProfile);
                // The image view keeps this row's responder object as its tag.
                mHolder.mImageProfile.setTag(data);
                mHolder.txtLastNameReceiver = (TextView) view.findViewById(R.id.txtLastNameReceiver);

                // A missing key shows N/A. The name and lastName fields keep the values of the
                // most recently bound row.
                if (data.containsKey("firstName")) {
                    name = data.getString("firstName").toString();
                    mHolder.mTxtDesciption.setText(name);

                } else {
                    mHolder.mTxtDesciption.setText("N/A");
                }
                if (data.containsKey("lastName")) {
                    lastName = data.getString("lastName").toString();
                    mHolder.txtLastNameReceiver.setText(lastName);

                } else {
                    mHolder.txtLastNameReceiver.setText("N/A");
                }


                // Image errors are only printed, so one bad row does not stop the rest of the
                // binding.
                try {
                    ParseFile userimage = data.getParseFile("profileImage");

                    if (userimage != null) {

                        Picasso.with(view.getContext()).load(userimage.getUrl())
                                .into(mHolder.mImageProfile);
                    } else {
                        // With no profileImage, any pending Picasso load into this view is
                        // cancelled before clearing it, so a picture fetched for an earlier row
                        // cannot land in this one later.
                        Picasso.with(view.getContext()).cancelRequest(mHolder.mImageProfile);
                        mHolder.mImageProfile.setImageDrawable(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHolder.mImageProfile
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });

                // Storing the shared holder on the view lets the else branch read it back from a
                // recycled row.
                view.setTag(mHolder);
            } else
                // View will be recycled for other rows.
                mHolder = (ViewHolder) view.getTag();
        }

    };

}
