/*
 * Asks Parse for up to fifty ResilienceRecord objects, newest first, and lists each as the user's
 * first name, the action title and the formatted creation time. A loading dialog covers the
 * background query. The callback closes the dialog, then shows either a connection toast or the
 * plain text rows.
 */
package cyviro.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import cyviro.framework.BaseActivity;

/**
 * Feeds tab: the community's latest resilience actions, newest first.
 */
public class SampleFeedScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_feed_screen);
        final ListView listView = (ListView) findViewById(R.id.listFeeds);
        // A 12-hour clock with an AM/PM marker, using day and month names in the device's default
        // locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("ResilienceRecord");
        // include returns the linked user and action already filled in, so the getString calls
        // below need no fetch per row.
        query.include("user");
        query.include("action");
        query.orderByDescending("createdAt");
        query.setLimit(50);
        showLoadingDialog();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> records, ParseException e) {
                // Dismissed before the error check so that the dialog also closes when the query
                // fails.
                dismissLoadingDialog();
                if (e != null) {
                    Toast.makeText(SampleFeedScreen.this, R.string.internet_connection_has_some_problem, Toast.LENGTH_LONG).show();
                    return;
                }
                List<String> rows = new ArrayList<String>();
                for (ParseObject record : records) {
                    rows.add(record.getParseUser("user").getString("firstName") + ": "
                            + record.getParseObject("action").getString("title") + "\n" + sdf.format(record.getCreatedAt()));
                }
                // Rows keep the query's order, so the newest record is on top.
                listView.setAdapter(new ArrayAdapter<String>(SampleFeedScreen.this, android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
