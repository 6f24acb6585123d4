/*
 * Shows the nurse rate card for the user's current location, then reverse-geocodes that location
 * into a pickup address and opens NurseRequest. onCreate shows a loading dialog and calls
 * populateRateCard, which sends the coordinates to the GetHomeCareRate cloud function and inflates
 * one row per returned rate. The Next button runs PlacesAPICallAddress on a background thread.
 * That task fetches the geocode JSON and writes the address and coordinates into static fields of
 * NurseRequest. Its onPostExecute then closes this screen and starts NurseRequest, so the handoff
 * depends on those fields being set before the next activity reads them.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import helper.LocationPubnubIniti;
import helper.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Nurse_Rate extends BaseActivity {
	Button btnNext;
	ImageView imgBack;
	TextView txtCurrencySymbol;
	Utils utilsInstance = Utils.getInstance();
	LocationPubnubIniti pubnubIniti = LocationPubnubIniti.getInstance();
	/**
	 * Holds the formatted address from the last successful reverse geocode; it is written on the
	 * background thread in doInBackground.
	 */
	String address = "";
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.nurse_rates);
		super.onCreate(savedInstanceState);
		btnNext = (Button) findViewById(R.id.btnNext);
		txtCurrencySymbol =(TextView)findViewById(R.id.txtCurrencySymbol);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click starts a new lookup task, and that task's onPostExecute closes this
				// screen and opens NurseRequest.
				new PlacesAPICallAddress().execute();

			}

		});
		btnNext.setTransformationMethod(null);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FirebaseAnalytics mFirebaseAnalytics=FirebaseAnalytics.getInstance(this);
		Bundle bundle=new Bundle();
		bundle.putString("NurseRate","NurseRate");
		mFirebaseAnalytics.logEvent("NurseRate"+this.getClass().getSimpleName(), bundle);
		
		// The dialog shown here is dismissed in the GetHomeCareRate callback, and the rate list is
		// requested only when the location singleton exists.
		showLoadingDialog();
		if(pubnubIniti!=null){
		populateRateCard();
		}

	}

	/**
	 * Builds the request from the location, the fixed type "Nurse" and the current user's id, and
	 * calls the cloud function asynchronously. Its callback runs later, adds one inflated row per
	 * filtered rate to the dynamiclinear container, or closes the screen on error.
	 */
	private void populateRateCard() {
		final LinearLayout container = (LinearLayout) findViewById(R.id.dynamiclinear);
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {

			// When no location is known, getsMY_LOCATION() yields null, and the
			// NullPointerException sends the string "0" for both coordinates instead of numbers.
			params.put("geoLat", pubnubIniti.getsMY_LOCATION().getLatitude() );
			params.put("geoLong", pubnubIniti.getsMY_LOCATION().getLongitude());

		} catch (NullPointerException e) {
			params.put("geoLat", "0");
			params.put("geoLong", "0");
		}
		params.put("type", "Nurse");
		params.put("userid", ParseUser.getCurrentUser().getObjectId());
		ParseCloud.callFunctionInBackground("GetHomeCareRate", params,
				new FunctionCallback<ArrayList<ParseObject>>() {
					public void done(ArrayList<ParseObject> pObjectsFetched, ParseException e) {
						dismissLoadingDialog();
						{

							if (e == null) {
								// The flag false is passed to filterRatesByMetro as is; only rates
								// it returns get a row, so an empty result leaves the container
								// blank.
								ArrayList<ParseObject> object = utilsInstance.filterRatesByMetro(pObjectsFetched, false);
								for (ParseObject pObject : object) {
									View addView = ((LayoutInflater) getBaseContext()
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
											.inflate(R.layout.nurse_rate_sample,
													null);
									TextView txtKMS_SLAB = (TextView) addView
											.findViewById(R.id.kmsSLAB);
									TextView txtALS = (TextView) addView
											.findViewById(R.id.ALS);
									TextView txtCurrency = (TextView) addView
											.findViewById(R.id.txtCurrency);
									View viewCurrency = addView
											.findViewById(R.id.viewCurrency);

									// Missing title or amountText fields produce blank text rather
									// than an exception.
									if (pObject.has("title"))
										txtKMS_SLAB.setText(pObject
												.getString("title"));
									else
										txtKMS_SLAB.setText("");

									if (pObject.has("amountText"))
										txtALS.setText(pObject.get("amountText")
												.toString());
									else
										txtALS.setText("");

									// The symbol is written to the screen-level txtCurrencySymbol,
									// not to the row, so with several rates the last row carrying
									// a currency decides it; the row's viewCurrency is hidden when
									// the field is absent or the lookup hits a null.
									try {
										if(pObject.has("currency"))
										txtCurrencySymbol.setText(pObject.getParseObject("currency").getString("symbol"));
										else
											viewCurrency.setVisibility(View.GONE);
									} catch (NullPointerException e2) {
										viewCurrency.setVisibility(View.GONE);
									}

									container.addView(addView);

								}

								dismissLoadingDialog();
							} else {
								// The screen closes before the toast appears. CONNECTION_FAILED,
								// OBJECT_NOT_FOUND and TIMEOUT all show the same connection
								// message, and any other code shows the exception's own message.
								int errorCode = e.getCode();
								dismissLoadingDialog();
								finish();
								switch (errorCode) {
								case ParseException.CONNECTION_FAILED:
									Toast.makeText(getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.OBJECT_NOT_FOUND:
									Toast.makeText(getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.TIMEOUT:
									Toast.makeText(getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								default:
									Toast.makeText(getBaseContext(),
											e.getMessage(),
											Toast.LENGTH_LONG).show();
									break;
								}

							}
						}

					}
				});
	}

	/**
	 * Shows the loading dialog, fetches and parses the geocode response off the main thread, then
	 * always dismisses the dialog and moves on to NurseRequest.
	 */
	class PlacesAPICallAddress extends AsyncTask<Void, Void, Void> {

		/**
		 * Keeps the parsed geocode response, and only doInBackground writes it.
		 */
		JSONObject jObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// These defaults are replaced by the current location; with none known, no lookup is made.
			String latitude = "0.0";
			String longitude = "0.0";

			try {
				// Coordinates become strings by concatenation, so 12.97 and 77.59 give
				// latlng=12.97,77.59 in the URL below. An early null return still lets
				// onPostExecute open NurseRequest.
				latitude = locationPubnubIniti.getsMY_LOCATION().getLatitude()
						+ "";
				longitude = locationPubnubIniti.getsMY_LOCATION()
						.getLongitude() + "";
			} catch (NullPointerException e1) {
				return null;
			} catch (Exception e) {

			}

			// Reverse-geocode the current location into the pickup address
			URL url = null;
			BufferedReader reader = null;
			String apiURL = helper.Constants.GEOCODE_API_BASE + "/json?latlng="
					+ latitude + "," + longitude + "&sensor=true";
			try {
				url = new URL(apiURL);
				URLConnection conn = url.openConnection();

				// Output is enabled and the writer is flushed with nothing written, so the request
				// sends no body before the response is read.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.flush();

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator, which the JSON parser does not need.
					sb.append(line + "");
				}

				String contect = sb.toString();

				Logs.v(getLocalClassName(), "Places API InBackgroung, Contect = " + contect);

				try {
					jObject = new JSONObject(contect);
					JSONArray arrayOfPlaces = jObject
							.getJSONArray("results");
					// Only the first result is used. An empty "results" array throws here, and the
					// catch leaves pickUpLocation and the pickup coordinates unchanged.
					JSONObject j = arrayOfPlaces.getJSONObject(0);
					// If formatted_address is not a string, the cast throws before any
					// NurseRequest field is changed, and the catch below logs it.
					address = (String) j.get("formatted_address");
					Intent intent = new Intent();
					// These static NurseRequest fields carry the address and coordinates to the
					// next screen. The coordinates are read again from the location, not parsed
					// from the URL strings.
					NurseRequest.pickUpLocation = address;
					NurseRequest.latitudeFloat_PickUp = locationPubnubIniti
							.getsMY_LOCATION().getLatitude();
					NurseRequest.longitudeFloat_PickUp = locationPubnubIniti
							.getsMY_LOCATION().getLongitude();
					// The result intent carries no extras, because the data travels through the
					// NurseRequest fields.
					setResult(RESULT_OK, intent);

				} catch (Exception e) {
					Logs.e("Exception", e.toString());
				}

			} catch (Exception e) {
				Logs.v(getLocalClassName(),
						"Places API InBackgroung, Error = " + e.toString());
			} finally {

				// reader is still null if opening the connection or stream failed, and the empty
				// catch absorbs the exception from closing it.
				try {
					reader.close();
				} catch (Exception e) {

				}
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Runs whether or not the lookup succeeded. After a failure NurseRequest opens with the
			// earlier pickUpLocation and its coordinates, which can be changed there.
			finish();
			Intent nurseRequest=new Intent(Nurse_Rate.this,NurseRequest.class);
			startActivity(nurseRequest);
		}

	}
}
