/*
 * Shows the physiotherapist rate card, and on Next turns the current location into a street
 * address for PhysioRequest before opening it. onCreate shows the loading dialog and calls
 * populateRateCard. That method sends the location, the service type and the user id to the
 * "GetHomeCareRate" cloud function, then adds one row per returned rate. The Next button runs
 * PlacesAPICallAddress. It reverse-geocodes the location held by the LocationPubnubIniti singleton
 * and takes the first result. It writes that address and the coordinates into PhysioRequest's
 * static pickup fields, then replaces this screen with PhysioRequest.
 */
package cyviro.activities;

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

public class Physio_Rate extends BaseActivity
{
	Button btnNext;
	ImageView imgBack;
	
	Utils utilsInstance = Utils.getInstance();
	LocationPubnubIniti pubnubIniti = LocationPubnubIniti.getInstance();	
	TextView txtCurrencySymbol;
	String address = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.physiotherapist_rates);		
		super.onCreate(savedInstanceState);

		btnNext = (Button)findViewById(R.id.btnNext);
		txtCurrencySymbol = (TextView)findViewById(R.id.txtCurrencySymbol);
		
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Next does not use the rate card. It resolves the address, and the task's
				// onPostExecute then opens PhysioRequest.
				new PlacesAPICallAddress().execute();
			}
		});
		
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Clearing the transformation method shows the button text as written, with no all-caps
		// transformation.
		btnNext.setTransformationMethod(null);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Physio_Rate.this);
		Bundle bundle = new Bundle();
		bundle.putString("PhysioRate", "Physio");
		mFirebaseAnalytics.logEvent("PhysioRate"+getClass().getSimpleName(), bundle);

		// The dialog is dismissed inside the cloud callback, on success and on error.
		showLoadingDialog();
		populateRateCard();
	}

	private void populateRateCard()
	{
		final LinearLayout container = (LinearLayout)findViewById(R.id.dynamiclinear);
		HashMap<String, Object> params = new HashMap<>();
		
		try
		{
			// If no location is known yet, the NullPointerException is caught below and the
			// strings "0" are sent in place of the coordinates.
			params.put("geoLat", pubnubIniti.getsMY_LOCATION().getLatitude());
			params.put("geoLong", pubnubIniti.getsMY_LOCATION().getLongitude());
		}
		catch (NullPointerException npe)
		{
			params.put("geoLat","0");
			params.put("geoLong","0");
		}

		params.put("type", "Physiotherapist");
		// Requires a logged-in Parse user, because getCurrentUser returns null when there is none.
		params.put("userid", ParseUser.getCurrentUser().getObjectId());

		ParseCloud.callFunctionInBackground("GetHomeCareRate", params, new FunctionCallback<ArrayList<ParseObject>>()
		{
			@Override
			public void done(ArrayList<ParseObject> parseObjects,ParseException e)
			{
				dismissLoadingDialog();

				{
					if(e==null)
					{
						// Each rate that passes the filter gets its own row inflated from
						// nurse_rate_sample and added to the dynamiclinear container. A missing
						// "title" or "amountText" shows as empty text.
						for(ParseObject pObject : utilsInstance.filterRatesByMetro(parseObjects, false))
						{
							LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
							View addView = inflater.inflate(R.layout.nurse_rate_sample,null);
							TextView txtKMS_SLAB = (TextView)addView.findViewById(R.id.kmsSLAB);
							TextView txtALS = (TextView) addView.findViewById(R.id.ALS);

							if(pObject.has("title"))
							{
								txtKMS_SLAB.setText(pObject.getString("title"));
							}
							else
							{
								txtKMS_SLAB.setText("");
							}

							if(pObject.has("amountText"))
							{
								txtALS.setText(pObject.get("amountText").toString());
							}
							else
							{
								txtALS.setText("");
							}
							
							// The currency symbol is a single view outside the rows, so each row
							// that carries a currency overwrites it, and the last one wins.
							try
							{
								if(pObject.has("currency"))
								{
									txtCurrencySymbol.setText(pObject.getParseObject("currency").getString("symbol"));
								}
							}
							catch (NullPointerException n)
							{

							}

							container.addView(addView);
						}

						dismissLoadingDialog();
					}
					else
					{
						int errorCode = e.getCode();
						dismissLoadingDialog();
						// The activity is closed on any error. Timeout, object-not-found and
						// connection-failed show the same connectivity message, and every other
						// code shows the server's own message.
						Physio_Rate.this.finish();
						
						switch (errorCode)
						{
							case ParseException.TIMEOUT:
								Toast.makeText(Physio_Rate.this.getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
								break;
							case ParseException.OBJECT_NOT_FOUND:
								Toast.makeText(Physio_Rate.this.getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
								break;
							case ParseException.CONNECTION_FAILED:
								Toast.makeText(Physio_Rate.this.getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
								break;
							default:
								Toast.makeText(Physio_Rate.this.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
								break;
						}
					}
				}
			}
		});
	}

	/**
	 * Runs the reverse-geocode lookup off the main thread. The loading dialog is shown before the
	 * lookup and dismissed after it. onPostExecute opens PhysioRequest whether or not the lookup
	 * succeeded.
	 */
	class PlacesAPICallAddress extends AsyncTask<Void, Void, Void>
	{
		BufferedReader reader = null;
		JSONObject jObject;
		String address;
		LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// With no location known the lookup is skipped, and PhysioRequest's pickup
			// coordinates and address keep whatever values they held before.
			String latitude="0.0";
			String longitude="0.0";
			try
			{
				latitude = locationPubnubIniti.getsMY_LOCATION().getLatitude() + "";
				longitude = locationPubnubIniti.getsMY_LOCATION().getLongitude() + "";
			}
			catch (NullPointerException npe)
			{
				return null;
			}
			catch (Exception et)
			{

			}

			// For example, latitude 12.5 and longitude 77.6 give GEOCODE_API_BASE +
			// "/json?latlng=12.5,77.6&sensor=true".
			String mUrlString = helper.Constants.GEOCODE_API_BASE + "/json?" + "latlng=" + latitude + "," + longitude + "&sensor=true";
			String contect = "";

			try
			{
				URL url = new URL(mUrlString);
				URLConnection conn = url.openConnection();
				// For an HTTP URL, enabling output and opening the output stream turns the request
				// into a POST with an empty body. The query itself travels in the URL.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.flush();
				wr.close();

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null)
				{
					// Lines are joined with no separator, which is harmless for JSON.
					sb.append(line + "");
				}

				contect = sb.toString();
				Logs.v(getLocalClassName(), "Places API InBackgroung, Contect = " + contect);
			}
			catch (Exception error)
			{
				Logs.v(getLocalClassName(), "Places API InBackgroung, Error = " + error.toString());
				// Returning here skips the parse, but onPostExecute still runs, so PhysioRequest
				// opens with whatever pickup values it already had.
				return null;
			}
			finally
			{
				try
				{
					// The reader is null if the connection failed before it was created. The
					// resulting NullPointerException is swallowed here.
					reader.close();
				}
				catch (Exception error)
				{

				}
			}

			try
			{
				jObject = new JSONObject(contect);
				JSONArray arrayOfPlaces = jObject.getJSONArray("results");
				// Only the first result is used. An empty "results" array throws, is logged, and
				// leaves the address and the pickup coordinates unchanged.
				JSONObject j = arrayOfPlaces.getJSONObject(0);
				address = (String) j.get("formatted_address");

				Intent intent = new Intent();
				Physio_Rate.this.address = address;
				PhysioRequest.pickUpLocation = address;
				// The coordinates are read again at this point, so they can differ from the ones
				// that were geocoded if the location changed in the meantime.
				PhysioRequest.latitudeFloat_PickUp = locationPubnubIniti.getsMY_LOCATION().getLatitude();
				PhysioRequest.longitudeFloat_PickUp = locationPubnubIniti.getsMY_LOCATION().getLongitude();
				Physio_Rate.this.setResult(RESULT_OK, intent);
			}
			catch (Exception e)
			{
				Logs.e("Exception", e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			dismissLoadingDialog();
			// This screen is finished before PhysioRequest starts, so Back from PhysioRequest does
			// not return to the rate card.
			finish();
			startActivity(new Intent(Physio_Rate.this, PhysioRequest.class));
		}

	}
	
}
