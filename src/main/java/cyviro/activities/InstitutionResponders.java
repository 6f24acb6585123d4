/*
 * Lists the responders mapped to the current user and lets the user pick one. onCreate shows a
 * loading dialog and starts a background Parse query on ResponderMapping for rows owned by the
 * current user. The callback dismisses the dialog and binds the results to the list through
 * GenericAdapter with mNotificationsBinder. Tapping a row stores the responder's object id and
 * profile image in static fields of NotificationDetailsActivity and finishes with RESULT_OK.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

public class InstitutionResponders extends BaseActivity {


    public static List<ParseObject> lst;
    private ListView mListView;
    private GenericAdapter<ParseObject> mAdapter;
    private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
    ParseQuery mParseNotifyDetails;
    boolean isLoadingFirstTime = true;
    ParseFile image;
    public static String requestObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_responder);
        mListView = (ListView) findViewById(R.id.ll_institution_responder);
        showLoadingDialog();
        LoadResponders();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    public void LoadResponders() {

        mParseNotifyDetails = ParseQuery.getQuery(
                "ResponderMapping");
        mParseNotifyDetails
                .whereEqualTo("owner", ParseUser.getCurrentUser());
        // Fetching the linked responder together with each mapping lets the binder read its name
        // and profile image without separate fetches.
        mParseNotifyDetails.include("responder");

        mParseNotifyDetails.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The dialog is dismissed before the error check, so it also closes when the query
                // fails; on failure the list gets no adapter and no message is shown.
                dismissLoadingDialog();

                if (e == null) {

                    try {

                            // The cast expects the result list to be an ArrayList; any exception
                            // thrown while building the adapter is caught and ignored.
                            mItems = (ArrayList<ParseObject>)objects;
                            mAdapter = new GenericAdapter<ParseObject>(
                                    getApplicationContext(), mItems,
                                    R.layout.list_view_institution_responder,
                                    mNotificationsBinder);
                            mListView.setAdapter(mAdapter);
                        }
                     catch (NullPointerException nEx) {

                    } catch (Exception err) {

                    }
                }
            }

        });

    }

    /**
     * One holder is shared by all rows; each bind overwrites its view references before using
     * them.
     */
    ViewHolder mHolder = new ViewHolder();
    private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {

        @Override
        public void bind(final ParseObject data, final View view,
                         final int position) {


            // isLoadingFirstTime starts true and nothing in this class sets it to false, so every
            // bind looks up the row's views and fills them.
            if (isLoadingFirstTime) {
                mHolder.imgDocImage = (CircularImageView) view
                        .findViewById(R.id.imgResponderInstitute);

                mHolder.txtDegree = (TextView) view
                        .findViewById(R.id.txtNameResponder);
                mHolder.ll_ResponderInstitute=(LinearLayout)view.findViewById(R.id.ll_ResponderInstitute);

                try {
                    mHolder.txtDegree.setText(data.getParseObject("responder")
                            .getString("firstName").toString());
                    image = data.getParseObject("responder").getParseFile(
                            "profileImage");

                } catch (Exception ex) {
                    Log.e("Exception = Error", "" + ex);
                }
                // keep this row's image for the click handler
                final ParseFile responderImage = image;
                mHolder.ll_ResponderInstitute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice goes to the detail screen only through these static fields;
                        // the result Intent carries no extras.
                        NotificationDetailsActivity.objectRequestFromInstitution=data.getParseObject("responder").getObjectId();
                        NotificationDetailsActivity.isRequestFromInstitution=false;
                        NotificationDetailsActivity.fromInstitutionResponders=responderImage;
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });

                try {
                    // A responder without a profile file gets the bundled default face; otherwise
                    // Picasso loads the file's URL into the circular view.
                    if (image == null) {
                        Picasso.with(view.getContext())
                                .load(R.drawable.defaultface)
                                .into(mHolder.imgDocImage);
                    } else {
                        Picasso.with(view.getContext())
                                .load(image.getUrl()).into(mHolder.imgDocImage);
                    }

                } catch (NullPointerException nEx) {
                    Log.e("Exception = Error", "" + nEx);
                } catch (OutOfMemoryError oOME) {
                    Log.e("Exception = Error", "" + oOME);
                } catch (Exception nEx) {
                    Log.e("Exception = Error", "" + nEx);
                }

                // Stores the holder on the row view; the else branch reads it back from there.
                view.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) view.getTag();
            }

        }

        @Override
        public void bind(final ParseObject data, final View view) {

        }
    };
    static class ViewHolder {

        LinearLayout ll_ResponderInstitute;
        private CircularImageView imgDocImage;
        private TextView txtDegree;
    }


}
