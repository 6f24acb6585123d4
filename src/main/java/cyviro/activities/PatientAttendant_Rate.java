/*
 * Shows the patient-attendant rate card and, on Next, turns the device's last known location into
 * a pickup address before opening PatientAttendant. onCreate shows the loading dialog and calls
 * the GetHomeCareRate cloud function with location, type and user id; the callback inflates one
 * row for each rate that filterRatesByMetro keeps. Next runs PlacesAPICallAddress, which fetches a
 * reverse-geocode result over HTTP off the main thread and writes the address and coordinates into
 * PatientAttendant's statics. onPostExecute then closes this screen and opens PatientAttendant
 * whether or not that worked.
 */
package cyviro.activities;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import helper.Constants;
import helper.LocationPubnubIniti;
import helper.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

import org.json.JSONObject;

/**
 * Patient attendant rate card ("GetHomeCareRate"); Next reverse-geocodes the current location
 * into PatientAttendant's pickup statics and opens PatientAttendant.
 */
public class PatientAttendant_Rate extends BaseActivity {
	TextView txtCurrencySymbol;
	/**
	 * Read once when the activity is constructed; it may be null, and both the rate call and the
	 * geocode task check for that.
	 */
	Location location = LocationPubnubIniti.getInstance().getsMY_LOCATION();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_attendant_rates);
		txtCurrencySymbol = (TextView) findViewById(R.id.txtCurrencySymbol);
		((Button) findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PlacesAPICallAddress().execute();
			}
		});
		showLoadingDialog();
		populateRateCard();
	}

	private void populateRateCard() {
		final LinearLayout container = (LinearLayout) findViewById(R.id.dynamiclinear);
		HashMap<String, Object> params = new HashMap<>();
		if (location != null) {
			params.put("geoLat", location.getLatitude());
			params.put("geoLong", location.getLongitude());
		} else {
			// Without a location fix, the string "0" is sent for both coordinates.
			params.put("geoLat", "0");
			params.put("geoLong", "0");
		}
		params.put("type", "PatientAttendant");
		params.put("userid", ParseUser.getCurrentUser().getObjectId());
		ParseCloud.callFunctionInBackground("GetHomeCareRate", params, new FunctionCallback<ArrayList<ParseObject>>() {
			@Override
			public void done(ArrayList<ParseObject> parseObjects, ParseException e) {
				dismissLoadingDialog();
				if (e != null) {
					Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
					// A failed rate call closes the screen after the toast, with no rows shown.
					finish();
					return;
				}
				for (ParseObject pObject : Utils.getInstance().filterRatesByMetro(parseObjects, false)) {
					// One row per rate: its title and amountText, each left blank when missing.
					View row = getLayoutInflater().inflate(R.layout.nurse_rate_sample, null);
					((TextView) row.findViewById(R.id.kmsSLAB)).setText(pObject.has("title") ? pObject.getString("title") : "");
					((TextView) row.findViewById(R.id.ALS)).setText(pObject.has("amountText") ? pObject.get("amountText").toString() : "");
					if (pObject.getParseObject("currency") != null) {
						// The symbol is set by every rate that has a currency, so the last such
						// rate decides what shows.
						txtCurrencySymbol.setText(pObject.getParseObject("currency").getString("symbol"));
					}
					container.addView(row);
				}
			}
		});
	}

	/**
	 * Geocoding failures still open PatientAttendant, with the pickup fields left as they were.
	 */
	class PlacesAPICallAddress extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// No location means no geocoding; onPostExecute still opens PatientAttendant.
			if (location == null) return null;
			try {
				URL url = new URL(Constants.GEOCODE_API_BASE + "/json?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&sensor=true");
				BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				try {
					while ((line = reader.readLine()) != null) sb.append(line);
				} finally {
					// The finally block closes the reader even when a read throws.
					reader.close();
				}
				// Uses the first result's formatted_address; an empty results array throws and is
				// caught below. The coordinates are written only after the address succeeds, so
				// all three pickup statics change together or not at all.
				PatientAttendant.pickUpLocation = new JSONObject(sb.toString()).getJSONArray("results").getJSONObject(0).getString("formatted_address");
				PatientAttendant.latitudeFloat_PickUp = location.getLatitude();
				PatientAttendant.longitudeFloat_PickUp = location.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissLoadingDialog();
			// Finishing before starting keeps this rate screen out of the back stack behind
			// PatientAttendant.
			finish();
			startActivity(new Intent(PatientAttendant_Rate.this, PatientAttendant.class));
		}
	}
}
