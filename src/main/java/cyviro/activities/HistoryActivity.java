/*
 * Shows the Requests whose status is anything but "open", loaded through MyRequestsActivity.load
 * into the list view and the shared requests list. Tapping a request with a location hands its
 * coordinates, the request and a formatted date to LocationActivityHistory through static fields,
 * then opens that screen.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import helper.Constants;

import java.util.ArrayList;
import java.util.List;

import cyviro.framework.BaseActivity;
import cyviro.map.LocationActivityHistory;

/**
 * The user's past (no longer open) Requests; a tap shows where one was made.
 */
public class HistoryActivity extends BaseActivity {
	/**
	 * Filled by MyRequestsActivity.load; the click listener reads it by position, so its order
	 * must match the rows shown.
	 */
	final List<ParseObject> requests = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		sActivityHistory = this;
		final ListView listView = (ListView) findViewById(R.id.listViewHistory);
		listView.setEmptyView(findViewById(R.id.txtNoHistory));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ParseObject request = requests.get(position);
				ParseGeoPoint point = request.getParseGeoPoint("location");
				// Requests saved without a geo point cannot be mapped, so the tap only shows a
				// toast.
				if (point == null) {
					Toast.makeText(getBaseContext(), "No location for this request", Toast.LENGTH_SHORT).show();
					return;
				}
				// The map screen reads its position from these static fields, so they are set
				// before it starts.
				Constants.sVBG_Latitude = point.getLatitude();
				Constants.sVBG_Longitude = point.getLongitude();
				LocationActivityHistory.objectMyRequestLocation = request;
				LocationActivityHistory.dateLocation = MyRequestsActivity.DATE.format(request.getCreatedAt());
				// Tells the map screen to show this request's location rather than a
				// nearest-doctors search.
				LocationActivityHistory.nearestDoctors = false;
				startActivity(new Intent(HistoryActivity.this, LocationActivityHistory.class));
			}
		});
		// include("owner") brings the owner object in with each request, so the owner's fields can
		// be read without another fetch.
		MyRequestsActivity.load(this, ParseQuery.getQuery("Requests").whereNotEqualTo("status", "open").include("owner"),
				listView, requests);
	}

	@Override
	protected void onDestroy() {
		sActivityHistory = null;
		super.onDestroy();
	}
}
