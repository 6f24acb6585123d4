/*
 * Sends a medical question to the doctors near the user through the "askDoc" cloud function. It
 * checks first for a device position and a non-blank concern. The reply string decides what
 * happens next: "notfound" means no doctor is available. Any other reply is a request id; the user
 * is connected to that request's group chat and sent on to the request list.
 */
package cyviro.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import helper.ChatUtils;
import helper.LocationPubnubIniti;

import java.util.HashMap;

import cyviro.framework.BaseActivity;

/**
 * Sends a question to the doctors near the user (cloud "askDoc", request type "askdoc"); the
 * request is then followed from MyRequestsActivity.
 */
public class AskAdoc extends BaseActivity {
	EditText edtConcern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_a_doc);
		edtConcern = (EditText) findViewById(R.id.edtConcern);
		((Button) findViewById(R.id.btnSendRequest)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
	}

	private void sendRequest() {
		Location location = LocationPubnubIniti.getInstance().getsMY_LOCATION();
		String concern = edtConcern.getText().toString().trim();
		// The GPS check runs before the text check, so without a fix the user sees the GPS message
		// even if the concern is empty.
		if (location == null) {
			Toast.makeText(this, R.string.you_gps_position_is_not_fixed_please_check_your_gps_option_in_mobile_settings, Toast.LENGTH_SHORT).show();
			return;
		}
		if (concern.length() == 0) {
			Toast.makeText(this, R.string.please_fill_full_information, Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("userid", ParseUser.getCurrentUser().getObjectId());
		params.put("description", concern);
		// Coordinates are sent as two separate numbers, not as a geo point.
		params.put("GeoLat", location.getLatitude());
		params.put("GeoLong", location.getLongitude());
		showLoadingDialog();
		ParseCloud.callFunctionInBackground("askDoc", params, new FunctionCallback<String>() {
			@Override
			public void done(String object, ParseException e) {
				dismissLoadingDialog();
				if (e != null) {
					Toast.makeText(getBaseContext(), "There is some problem. Please try again later.", Toast.LENGTH_LONG).show();
				} else if (object.equalsIgnoreCase("notfound")) {
					Toast.makeText(AskAdoc.this, R.string.dear_user_nwe_dont_have_any_doctor_in_the_selected_region_at_the_moment, Toast.LENGTH_SHORT).show();
				} else {
					// Resets the static flag on ResponderWaitingScreen before the user moves on
					// from this request.
					ResponderWaitingScreen.dontShowWaitingThing = false;
					Toast.makeText(AskAdoc.this, R.string.your_request_is_sentnconfirmation_awaited_you_can_manage_your_request_from_your_requests_panel, Toast.LENGTH_SHORT).show();
					// Only the part after the last '-' is passed to the chat: for "req-7-AbC" that
					// is "AbC". A reply with no '-' gives lastIndexOf -1 and passes the whole
					// string.
					ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), object.substring(object.lastIndexOf("-") + 1));
					finish();
					startActivity(new Intent(AskAdoc.this, MyRequestsActivity.class));
				}
			}
		});
	}
}
