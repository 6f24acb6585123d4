/*
 * Lists the active ResilienceAction objects in ascending index order, and shows the user's
 * RC1BCPoints with a rank derived from them. onCreate starts the user fetch and the action query
 * side by side; the query callback builds a GenericAdapter whose binder sets each row's title. A
 * tap hands the chosen object and its id to OneBC_Action_SendRequest through that class's static
 * fields, then replaces this screen with it.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

public class One_BC_Action extends BaseActivity implements AdapterView.OnItemClickListener {


    ImageView imgBack;
    Button btnAction;
    Button btnHelp;
    Button btnDiscussion;
    Button btnEvents;

    TextView txtRank;
    TextView txtPoints;

    private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
    private ListView mListView;
    private GenericAdapter<ParseObject> mAdapter;
    /**
     * Created once when the activity is constructed; loadActions adds the isActive filter and the
     * ordering each time it runs.
     */
    private ParseQuery<ParseObject> requestQuery = ParseQuery.getQuery("ResilienceAction");
    /**
     * The binder looks up and fills the row views only while this is true; otherwise it just reads
     * the holder back from the view tag.
     */
    boolean isLoadingFirstTime = true;

    private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {
        @Override
        public void bind(ParseObject data, View view) {

        }

        // Sets the row to the title; when the device language is "es" and the object has titleES,
        // the Spanish title replaces it. Other languages keep the default title.
        @Override
        public void bind(ParseObject data, final View view, int postion) {
            if (isLoadingFirstTime) {
                mHolder.mTxtAction = (TextView) view.findViewById(R.id.txtAction);
                mHolder.mTxtAction.setText(data.getString("title"));
                String lang = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();
                Log.e(getClass().getSimpleName(), "lang is " + lang + " and country is " + country);
                if (lang.equals("en")) {
                    Log.e(getClass().getSimpleName(), "language is EN");
                }
                if (lang.equals("es")) {
                    Log.e(getClass().getSimpleName(), "language is ES");
                    if (data.has("titleES")) {
                        mHolder.mTxtAction.setText(data.getString("titleES"));
                    }
                }

                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

        }
    };


    /**
     * A single holder instance is shared by every row, and each bind replaces its mTxtAction.
     */
    ViewHolder mHolder = new ViewHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actions_list_item);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtRank = (TextView) findViewById(R.id.txtRank);
        txtPoints = (TextView) findViewById(R.id.txtPoints);
        mListView = (ListView) findView(R.id.listViewNotifications);
        refreshRank();
        // The dialog is dismissed at the start of the query callback, on both the success and the
        // error path.
        showLoadingDialog();
        loadActions();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Ranks by points: below 3 is Basic, 3 up to 6 is Silver, 6 up to 9 is Gold, and 9 or more is
     * Platinum, so 7.5 gives Gold. Without RC1BCPoints the points text is untouched and the rank
     * is Basic. A null fetch result leaves both views unchanged.
     */
    public void refreshRank() {

        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (object == null) {
                    return;
                }
                Double point = 0.0;
                if (object.has("RC1BCPoints")) {
                    point = object.getDouble("RC1BCPoints");
                    txtPoints.setText("" + point);

                }
                txtRank.setText("Basic");
                if (point >= 3 && point < 6) {
                    txtRank.setText("Silver");
                }

                if (point >= 6 && point < 9) {
                    txtRank.setText("Gold");
                }
                if (point >= 9) {
                    txtRank.setText("Platinum");
                }
            }
        });
    }

    public void loadActions() {
        requestQuery.whereEqualTo("isActive", true).orderByAscending("index");

        requestQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                dismissLoadingDialog();
                if (e == null) {


                    // Replacing mItems with the query result keeps onItemClick's positions aligned
                    // with the adapter rows.
                    mItems = (ArrayList<ParseObject>) objects;
                    mAdapter = new GenericAdapter<>(getApplicationContext(),
                            mItems, R.layout.action_list, mNotificationsBinder);
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(One_BC_Action.this);
                } else {
                    // On any query error the screen closes; a toast appears only for the three
                    // codes listed, and other codes close silently.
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

                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Both static fields must be set before the send screen starts, because its onCreate reads
        // the title. Finishing first means going back from the send screen does not return to this
        // list.
        ParseObject parseObject = mItems.get(i);
        OneBC_Action_SendRequest.pObject = parseObject;
        OneBC_Action_SendRequest.action = mItems.get(i).getObjectId();
        finish();
        startActivity(new Intent(this, OneBC_Action_SendRequest.class));


    }

    static class ViewHolder {
        private TextView mTxtAction;


    }
}
