/*
 * Shows the neonatal ambulance rate card. On create it calls the Parse Cloud function
 * GetAmbulanceRate with the current location and user, and inflates one row per returned object
 * into the dynamiclinear container. The Next button opens NeoNatalAmbulance, and the back image
 * closes the screen. On a failed call the screen finishes, and three error codes also show a
 * connection toast.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import helper.LocationPubnubIniti;

import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class NeoNatalAmbulanceRateNewScreen extends BaseActivity {

	Button btnNext;
	/**
	 * Shared instance that holds the last known location; populateRateCard reads latitude and
	 * longitude from it while the activity is being created.
	 */
	LocationPubnubIniti pubnubIniti = LocationPubnubIniti.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neonatal_ambulance_new_sample);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		btnNext = (Button) findViewById(R.id.btnNext);

		// The request is asynchronous, so onCreate returns and the listeners below are attached
		// before any rate rows exist.
		populateRateCard();

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(NeoNatalAmbulanceRateNewScreen.this, NeoNatalAmbulance.class);
				startActivity(i);
			}
		});
		// Removing the transformation method shows the button text exactly as set, not changed by
		// the theme, for example into all caps.
		btnNext.setTransformationMethod(null);

	}
	private void populateRateCard() {
		final LinearLayout container = (LinearLayout) findViewById(R.id.dynamiclinear);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// getsMY_LOCATION() and ParseUser.getCurrentUser() are dereferenced directly, so a known
		// location and a logged-in user are preconditions for sending the request.
		params.put( "geoLat",pubnubIniti.getsMY_LOCATION().getLatitude());
		params.put("geoLong", pubnubIniti.getsMY_LOCATION().getLongitude());
		params.put("ambulanceType", "Neonatal");
		params.put("userid", ParseUser.getCurrentUser().getObjectId());

		ParseCloud.callFunctionInBackground("GetAmbulanceRate", params, new FunctionCallback<ArrayList<ParseObject>>() {

					public void done(ArrayList<ParseObject> object, ParseException e) {
						if (e == null) {
							dismissLoadingDialog();
							if (e == null) {
								// Each returned object becomes one row, appended in list order; an
								// empty list leaves the container empty.
								for (ParseObject pObject : object) {
									View addView = ((LayoutInflater) NeoNatalAmbulanceRateNewScreen.this.getBaseContext()
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
											.inflate(R.layout.basic_ambulance_row_sample, null);

									TextView txtKMS_SLAB = (TextView) addView.findViewById(R.id.kmsSLAB);
									TextView txtALS = (TextView) addView.findViewById(R.id.ALS);
									// A missing key gives blank text instead of the row layout's
									// default; kms is read as a string, while alsText is converted
									// with toString so non-string values still display.
									if (pObject.has("kms")) {
										txtKMS_SLAB.setText(pObject.getString("kms"));
									} else {
										txtKMS_SLAB.setText("");
									}

									if (pObject.has("alsText")) {
										txtALS.setText(pObject.get("alsText").toString());
									} else {
										txtALS.setText("");
									}

									container.addView(addView);
								}
								dismissLoadingDialog();
							}
						} else {
							final int errorCode = e.getCode();
							dismissLoadingDialog();
							// Any error closes the screen; the three codes below all show the same
							// message, and every other code closes it without a toast.
							finish();
							switch (errorCode) {
							case ParseException.CONNECTION_FAILED:
								Toast.makeText(NeoNatalAmbulanceRateNewScreen.this.getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG)//Network connection failed.
										.show();
								break;
							case ParseException.OBJECT_NOT_FOUND:
								Toast.makeText(NeoNatalAmbulanceRateNewScreen.this.getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG)
										.show();
								break;
							case ParseException.TIMEOUT:
								Toast.makeText(NeoNatalAmbulanceRateNewScreen.this.getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG)
										.show();
								break;
							}
						}
					}
				});

	}
}
