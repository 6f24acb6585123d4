/*
 * Collects a cancellation reason and optional remarks for a request, then cancels it through a
 * Parse Cloud function. The static enableResponder picks the mode. When true, the option labels
 * are rewritten and CancelRequestFromUser is called. Otherwise CancelRequestFromResponder is
 * called. The static req must hold the request before submit. A "Done" reply raises
 * removeBottomButtons on three other activities and returns result code 105 with extra
 * "cancel_request". Back, the menu and several callback paths reset enableResponder to false.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class CancellationEmergencyActivity extends BaseActivity {

	/**
	 * Passed to setResult on success, so the launching activity can recognise a completed
	 * cancellation.
	 */
	private static final int REQUEST_CANCELLATION = 105;
	public static boolean enableResponder = false;
	TextView txt1, txt2, txt3, txt4, txt5;
	LinearLayout ll1, ll2, ll3, ll4, ll5;
	ImageView imgTick1, imgTick2, imgTick3, imgTick4;
	EditText edtCancellationField;
	Button btnSubmitResponder;
	/**
	 * Stays empty until a row is tapped. Submit refuses to call the server while it is empty.
	 */
	String reason = "";
	String remarks;
	public static ParseObject req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancellation_emergency_activity);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);
		txt5 = (TextView) findViewById(R.id.txt5);
		// Rows ll1 to ll4 copy their reason from txt2 to txt5. Relabeling here therefore also
		// changes the reason string sent to the server in user mode.
		if (enableResponder) {
			txt2.setText(getString(R.string.do_not_require_the_service_any_more));
			txt3.setText("Responder was late");
			txt4.setText("I did not intend to request for help");
			txt5.setText("Other");
		}
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
		ll5 = (LinearLayout) findViewById(R.id.ll5);
		imgTick1 = (ImageView) findViewById(R.id.imgTick1);
		imgTick2 = (ImageView) findViewById(R.id.imgTick2);
		imgTick3 = (ImageView) findViewById(R.id.imgTick3);
		imgTick4 = (ImageView) findViewById(R.id.imgTick4);
		edtCancellationField = (EditText) findViewById(R.id.edtCancellationField);

		btnSubmitResponder = (Button) findViewById(R.id.btnSubmitResponder);
		// Each row handler stores its label as the reason and shows only its own tick. This keeps
		// exactly one option marked after any tap.
		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = txt2.getText().toString();
				imgTick1.setVisibility(View.VISIBLE);
				imgTick2.setVisibility(View.INVISIBLE);
				imgTick3.setVisibility(View.INVISIBLE);
				imgTick4.setVisibility(View.INVISIBLE);
			}
		});
		ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = txt3.getText().toString();
				imgTick1.setVisibility(View.INVISIBLE);
				imgTick2.setVisibility(View.VISIBLE);
				imgTick3.setVisibility(View.INVISIBLE);
				imgTick4.setVisibility(View.INVISIBLE);
			}
		});
		ll3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = txt4.getText().toString();
				imgTick1.setVisibility(View.INVISIBLE);
				imgTick2.setVisibility(View.INVISIBLE);
				imgTick3.setVisibility(View.VISIBLE);
				imgTick4.setVisibility(View.INVISIBLE);
			}
		});
		ll4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = txt5.getText().toString();
				imgTick1.setVisibility(View.INVISIBLE);
				imgTick2.setVisibility(View.INVISIBLE);
				imgTick3.setVisibility(View.INVISIBLE);
				imgTick4.setVisibility(View.VISIBLE);
			}
		});

		btnSubmitResponder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at submit time and may be an empty string, which is sent as is.
				remarks = edtCancellationField.getText().toString();
				if (TextUtils.isEmpty(reason)) {
					Toast.makeText(getApplicationContext(),
							"Please select any option",
							Toast.LENGTH_LONG).show();
				} else {
					if (enableResponder) {
						cancel_close_from_User();

					} else {
						cancel_close();
					}
				}
			}
		});
	}

	/**
	 * Responder path. The server keys here are userId, RequestId, CancellationReason and
	 * OtherCancellationRemarks; they differ in case and wording from the user path and must match
	 * the cloud function.
	 */
	public void cancel_close() {

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// A null current user or null req throws here, before any call. The catch blocks below
			// then finish the screen.
			params.put("userId", ParseUser.getCurrentUser().getObjectId());
			params.put("RequestId", req.getObjectId());
			params.put("CancellationReason", reason);
			params.put("OtherCancellationRemarks", remarks);
			showLoadingDialog();
			ParseCloud.callFunctionInBackground("CancelRequestFromResponder", params,
					new FunctionCallback<String>() {
						@Override
						public void done(String object, ParseException e) {
							if (e == null) {
								dismissLoadingDialog();
								// Replies are compared ignoring case. Any reply other than the
								// three handled strings leaves the screen open with no message.
								if (object.equalsIgnoreCase("Done")) {
									// Raised so the listed screens drop their action buttons once
									// the request is cancelled.
									NotificationDetailsActivity.removeBottomButtons = true;
									MyRequestsActivity.removeBottomButtons = true;
									ResponderWaitingScreen.removeBottomButtons = true;
									// The launching intent itself is returned as the result data,
									// carrying the cancel flag.
									Intent i = getIntent();
									i.putExtra("cancel_request", true);
									setResult(REQUEST_CANCELLATION, i);
									enableResponder = false;
									finish();

								} else if (object.equalsIgnoreCase("alreadyclosed")) {
									Toast.makeText(getBaseContext(),
											"This request was already closed",
											Toast.LENGTH_LONG).show();
									enableResponder = false;
								} else if (object.equalsIgnoreCase("error")) {
									enableResponder = false;
									Toast.makeText(getBaseContext(),
											"You can not close this request at this moment. Please try agian later",
											Toast.LENGTH_LONG).show();
								}

							} else {
								dismissLoadingDialog();

								int errorCode = e.getCode();
								enableResponder = false;
								// The three known codes show a connection message and close the
								// screen. Any other code only resets enableResponder and leaves
								// the screen open.
								switch (errorCode) {
								case ParseException.CONNECTION_FAILED:
									Toast.makeText(
											getBaseContext(),
											getString(R.string.internet_connection_has_some_problem),
											Toast.LENGTH_LONG).show();
									finish();

									break;
								case ParseException.OBJECT_NOT_FOUND:
									Toast.makeText(
											getBaseContext(),
											getString(R.string.internet_connection_has_some_problem),
											Toast.LENGTH_LONG).show();
									finish();

									break;
								case ParseException.TIMEOUT:

									Toast.makeText(
											getBaseContext(),
											getString(R.string.internet_connection_has_some_problem),
											Toast.LENGTH_LONG).show();
									finish();

									break;
								}

							}

						}
					});
		} catch (NullPointerException e) {
			finish();
			enableResponder = false;
		} catch (OutOfMemoryError error) {
			enableResponder = false;
			finish();
		} catch (Exception e) {
			enableResponder = false;
			finish();
		}

	}

	/**
	 * User path. Same flow as cancel_close, but with the CancelRequestFromUser function and keys
	 * requestId, userCancellationReason and userCancellationOtherRemarks.
	 */
	public void cancel_close_from_User() {

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userId", ParseUser.getCurrentUser().getObjectId());
			params.put("requestId", CancellationEmergencyActivity.req.getObjectId());
			params.put("userCancellationReason", reason);
			params.put("userCancellationOtherRemarks", remarks);
			showLoadingDialog();
			ParseCloud.callFunctionInBackground("CancelRequestFromUser", params,
					new FunctionCallback<String>() {
				@Override
				public void done(String object, ParseException e) {
					if (e == null) {
						dismissLoadingDialog();
						if (object.equalsIgnoreCase("Done")) {
							enableResponder = false;
							NotificationDetailsActivity.removeBottomButtons = true;
							MyRequestsActivity.removeBottomButtons = true;
							ResponderWaitingScreen.removeBottomButtons = true;
							Intent i = getIntent();
							i.putExtra("cancel_request", true);
							setResult(REQUEST_CANCELLATION, i);
							finish();
						} else if (object.equalsIgnoreCase("alreadyclosed")) {
							Toast.makeText(getBaseContext(),
									"This request was already closed",
									Toast.LENGTH_LONG).show();
						} else if (object.equalsIgnoreCase("error")) {
							Toast.makeText(getBaseContext(),
									"You can not close this request at this moment. Please try agian later",
									Toast.LENGTH_LONG).show();
						}

					} else {
						dismissLoadingDialog();
						int errorCode = e.getCode();
						// Only these three codes reset the mode flag. Other codes leave it set and
						// keep the screen open.
						if (errorCode == ParseException.CONNECTION_FAILED || errorCode == ParseException.OBJECT_NOT_FOUND || errorCode == ParseException.TIMEOUT) {
							enableResponder = false;
						}
						switch (errorCode) {
						case ParseException.CONNECTION_FAILED:
							Toast.makeText(
									getBaseContext(),
									getString(R.string.internet_connection_has_some_problem),
									Toast.LENGTH_LONG).show();
							finish();
							break;
						case ParseException.OBJECT_NOT_FOUND:
							Toast.makeText(
									getBaseContext(),
									getString(R.string.internet_connection_has_some_problem),
									Toast.LENGTH_LONG).show();
							finish();
							break;
						case ParseException.TIMEOUT:

							Toast.makeText(
									getBaseContext(),
									getString(R.string.internet_connection_has_some_problem),
									Toast.LENGTH_LONG).show();
							finish();
							break;
						}

					}

				}
			});
		} catch (OutOfMemoryError error) {
			enableResponder = false;
			finish();
		} catch (Exception e) {
			enableResponder = false;
			finish();
		}

	}

	/**
	 * Any menu item, such as the home arrow, clears the mode flag and behaves as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		enableResponder = false;
		enableResponder = false;
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared after super, so the next launch starts in responder mode unless a caller sets
		// the flag again.
		enableResponder = false;
	}

}
