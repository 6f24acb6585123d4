/*
 * Lists the active RCState records whose country pointer matches the static stateId, and returns
 * the tapped one to RCRCActivity through its static fields. The flow is onCreate, then
 * countryList, then a background query whose callback builds a GenericAdapter over mItems with
 * mNotificationsBinder, then onItemClick. A caller must set stateId before starting the activity.
 * The binder sets allowCondition when a bound row has a title, and that flag decides whether a tap
 * also switches RCRCActivity's city, country, state and branch flags.
 */
package cyviro.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

public class StateRCRC extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds an RCCountry objectId, not a state id; it is used as the country pointer in the query.
     */
    public static String stateId = "";
    public static String pObjectID = "";
    public static ParseObject pObject;
    private GenericAdapter<ParseObject> mAdapter;
    ListView mListView;
    private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
    /**
     * Replaced with a fresh query on every countryList call.
     */
    public static ParseQuery<ParseObject> requestQuery = ParseQuery.getQuery("RCState");
    /**
     * One holder instance is shared by all rows, and each bind overwrites its txtTitle.
     */
    ViewHolder mHolder = new ViewHolder();
    boolean isLoadingFirstTime = true;
    private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {
        @Override
        public void bind(ParseObject data, View view, int position) {
            // Nothing in the shown code sets this to false, so every bind looks up and sets the
            // row title.
            if (isLoadingFirstTime) {

                if (data.has("title")) {
                    mHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                    mHolder.txtTitle.setText(data.getString("title"));
                    // Set once any row with a title is bound and never reset, so every later tap
                    // takes the branch in onItemClick.
                    allowCondition = true;
                }

                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

        }

        @Override
        public void bind(ParseObject data, View view) {
        }
    };
    /**
     * Declared after the binder, but the binder reads it only at bind time, so the field order has
     * no effect.
     */
    boolean allowCondition = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_selection);

        mListView = (ListView) findView(R.id.listView_areaSelection);
        countryList();
    }

    public void countryList() {
        // A new query is built each time so constraints don't pile up on the static query from an
        // earlier call.
        requestQuery = ParseQuery.getQuery("RCState");
        // The pointer is built from the id alone without fetching the country.
        requestQuery.whereEqualTo("country", ParseObject.createWithoutData("RCCountry", stateId)).whereEqualTo("isActive", true);
        requestQuery.whereEqualTo("isActive", true);

        showLoadingDialog();

        requestQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                // Dismissed first in the callback, so the dialog closes on both success and error.
                dismissLoadingDialog();
                if (e == null) {


                    // mItems becomes the result list, so onItemClick positions index the same list
                    // the adapter shows.
                    mItems = (ArrayList<ParseObject>) objects;
                    mAdapter = new GenericAdapter<ParseObject>(getApplicationContext(), mItems,
                            R.layout.area_selection_row_layout, mNotificationsBinder);


                    mListView.setAdapter(mAdapter);
                    // The click listener is set only after the data arrives, so rows can't be
                    // tapped before the load finishes.
                    mListView.setOnItemClickListener(StateRCRC.this);
                } else {
                    int errorCode = e.getCode();

                    // Three codes show the same toast; any other error code fails silently.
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


                        default:
                            break;
                    }
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        if (allowCondition) {
            RCRCActivity.city = true;
            RCRCActivity.country = false;
            RCRCActivity.state = false;
            RCRCActivity.branch = false;
        }

        // pos comes from the adapter built on mItems, so it is a valid index into the loaded
        // results.
        ParseObject objectNewCountry = mItems.get(pos);
        RCRCActivity.stateID = (objectNewCountry.getObjectId()).toString();
        RCRCActivity.stateName = objectNewCountry.getString("title");
        // Finishing returns to the previous screen, which reads the static RCRCActivity fields set
        // above.
        finish();
    }

    /**
     * Only txtTitle is used by the shown binder.
     */
    static class ViewHolder {
        ViewGroup header;
        TextView txtTitle;
        TextView txtDateTime;
        LinearLayout ll_main_list_layout;
        Button btn, btnRequest, footerRefreshBtn, btnRefresh;

        private CircularImageView mll_State, mImageProfile;
        private TextView mTxtDesciption;
        private TextView mTxtTime;
    }
}
