/*
 * Shows the signed-in user's open Requests, newest first, and sends a tapped row to the waiting
 * screen that matches its type. onCreate wires the tap and long-press handlers and calls
 * loadRequests, which passes its query to the static load. load fills both the shared requests
 * list and the adapter from one result, so a list position indexes both. The next screen gets its
 * data from static fields set just before startActivity. The public removeBottomButtons flag makes
 * onResume reload once and then clear itself.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyviro.framework.BaseActivity;
import cyviro.map.LocationActivityMyRequests;

/**
 * The user's open Requests. A tap opens the waiting screen of the request (home services get
 * ResponderWaitingScreenHomeDoctor, a Virtual Bodyguard trip its read-only screen), a long press
 * shows where it was made.
 */
public class MyRequestsActivity extends BaseActivity {
	/**
	 * Set when a request was cancelled, so the list is loaded again on return.
	 */
	public static boolean removeBottomButtons;
	/**
	 * Day name, month name, two-digit day, year and 12-hour time with AM/PM, with " , " between
	 * the date parts.
	 */
	static final SimpleDateFormat DATE = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");
	ListView listView;
	/**
	 * Holds the same rows as the current adapter, in the same order; the click handlers index it
	 * by list position, so it must be replaced together with the adapter, as load does.
	 */
	final List<ParseObject> requests = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_requests);
		// Publishes this instance through the BaseActivity handle; onDestroy clears it again.
		sActivityMyRrequests = this;
		listView = (ListView) findViewById(R.id.listViewMyRequests);
		// While no adapter is set or the adapter is empty, the txtNoRequests view shows in place
		// of the list.
		listView.setEmptyView(findViewById(R.id.txtNoRequests));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes requests, which load keeps in step with the adapter's rows.
				openRequest(requests.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns true in both branches, so the long press is consumed and no ordinary tap
				// follows it.
				ParseGeoPoint point = requests.get(position).getParseGeoPoint("location");
				if (point == null) {
					Toast.makeText(getBaseContext(), "No location for this request", Toast.LENGTH_SHORT).show();
				} else {
					// The location screen reads the point from this static field, so it has to be
					// set before startActivity.
					LocationActivityMyRequests.mGeoPoint = point;
					startActivity(new Intent(MyRequestsActivity.this, LocationActivityMyRequests.class));
				}
				return true;
			}
		});
		loadRequests();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so later resumes don't query again until it is set
		// anew.
		if (removeBottomButtons) {
			removeBottomButtons = false;
			loadRequests();
		}
	}

	@Override
	protected void onDestroy() {
		sActivityMyRrequests = null;
		super.onDestroy();
	}

	private void loadRequests() {
		// load adds the owner filter and the newest-first order to this status filter.
		load(this, ParseQuery.getQuery("Requests").whereEqualTo("status", "open"), listView, requests);
	}

	/**
	 * The waiting screens return here on back (myRequestEnable), so this screen closes.
	 */
	private void openRequest(ParseObject request) {
		String type = request.getString("type");
		Intent intent;
		// A null type skips both checks and ends in the last branch, with the default "Emergency
		// Request" title.
		if (type != null && type.startsWith("HomeService")) {
			ResponderWaitingScreenHomeDoctor.pObjectDoctor = request;
			ResponderWaitingScreenHomeDoctor.requestID = request.getObjectId();
			// The title is the text after the first '-': type "HomeService-X" gives "X Request";
			// with no '-', indexOf returns -1 and substring(0) keeps the whole type.
			ResponderWaitingScreenHomeDoctor.txtTitleScreenString = type.substring(type.indexOf('-') + 1) + " Request";
			ResponderWaitingScreenHomeDoctor.dontShowWaitingThing = false;
			ResponderWaitingScreenHomeDoctor.myRequestEnable = true;
			intent = new Intent(this, ResponderWaitingScreenHomeDoctor.class);
		} else if ("VB".equals(type)) {
			intent = VirtualBodyGuardActivity.viewRequest(this, request);
		} else {
			// Every type that is not home service or VB, null included, uses the generic waiting
			// screen.
			ResponderWaitingScreen.requestID = request.getObjectId();
			// The titles the sending screens set (EmergencyActivity, Emergency_1BC, Emergency_RCRC)
			// and, for ask-a-doc and appointments, the ones NotificationDetailsActivity gives.
			ResponderWaitingScreen.txtTitleString = "alertRedCross".equals(type) ? getString(R.string.emergency_rcrc)
					: type != null && type.startsWith("alert1BC") ? getString(R.string._1_bc)
					: "askdoc".equals(type) ? "Ask a Doc" : "DoctorAssist".equals(type) ? getString(R.string.appointment)
					: "Emergency Request";
			ResponderWaitingScreen.dontShowWaitingThing = false;
			ResponderWaitingScreen.myRequestEnable = true;
			intent = new Intent(this, ResponderWaitingScreen.class);
		}
		// Finishing first takes this list off the back stack before the waiting screen starts.
		finish();
		startActivity(intent);
	}

	/**
	 * Lists the user's Requests that the query keeps, newest first, into the screen's list; the
	 * rows also land in requests, for the taps.
	 */
	static void load(final BaseActivity screen, ParseQuery<ParseObject> query, final ListView listView,
			final List<ParseObject> requests) {
		// The dialog is shown before the query and dismissed first thing in the callback, on both
		// success and failure.
		screen.showLoadingDialog();
		// Narrows the caller's query to rows owned by the user signed in at the moment load runs.
		query.whereEqualTo("owner", ParseUser.getCurrentUser()).orderByDescending("createdAt")
				.findInBackground(new FindCallback<ParseObject>() {
					@Override
					public void done(List<ParseObject> objects, ParseException e) {
						screen.dismissLoadingDialog();
						// On failure, requests and the adapter keep their previous contents.
						if (e != null) {
							Toast.makeText(screen.getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
							return;
						}
						// The contents are replaced in place because the click listeners hold this
						// same list object.
						requests.clear();
						requests.addAll(objects);
						List<Map<String, String>> rows = new ArrayList<>();
						for (ParseObject request : objects) {
							Map<String, String> row = new HashMap<>();
							row.put("type", request.getString("type"));
							// Second line of the row: the formatted creation time, two spaces,
							// then the status.
							row.put("info", DATE.format(request.getCreatedAt()) + "  " + request.getString("status"));
							rows.add(row);
						}
						// A new adapter every time; row i matches requests.get(i) because both
						// come from objects in the same order.
						listView.setAdapter(new SimpleAdapter(screen, rows, android.R.layout.simple_list_item_2,
								new String[]{"type", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
					}
				});
	}
}
