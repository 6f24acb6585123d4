/*
 * Runs the screen where a user asks for a home nurse by entering a concern, an address, details, a
 * duration choice and a date and time. On launch it calls the "getResponderRate" cloud function
 * for the device location, and the answer fills the static FeeObject. The request button runs
 * RequestForNurse, which checks the form and the chosen time. It then builds parameters from the
 * form, FeeObject and the static pick-up coordinates and calls "alertHomeNurse". On success it
 * joins a group chat named after the reply and opens MyRequestsActivity. The pick-up fields are
 * static, so another screen can write them; onActivityResult re-reads pickUpLocation into the
 * label.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;
import helper.ParseUtil;
import helper.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

/**
 * Implements both picker listener interfaces so the date and time dialogs, created with this
 * activity as listener, report back to onDateSet and onTimeSet.
 */
public class NurseRequest extends BaseActivity implements
		TimePickerDialog.OnTimeSetListener, 
		DatePickerDialog.OnDateSetListener
		{

	private EditText edtDetails, edtConcern, edtAddress;
	Button btnSingleVisit, btnShortTerm, btnLongTerm;
	RelativeLayout rll_RequestBtn;
	TextView editDatePciker, txtPickUpAddress, editTimePicker;
	/**
	 * The chosen date and time parts. Month is 0-based like Calendar. onCreate sets defaults, the
	 * picker callbacks overwrite them, and RequestForNurse reads them.
	 */
	int selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedMinute,
			selectedHour;
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
	/**
	 * Duration holds "Single Visit", "Short Term" or "Long Term" and starts as "Short Term" in
	 * onCreate. desc is copied from FeeObject's "description".
	 */
	private String Duration = "", desc = "";
	/**
	 * Rates copied from FeeObject in RequestForNurse. They stay 0 when FeeObject or its key is
	 * missing, and keep earlier values across repeated taps on the same screen.
	 */
	private double homeNurseVisit = 0, homeNurseDay = 0;
	/**
	 * Static pick-up coordinates, only read in this class. A latitude of exactly 0.0 makes the
	 * request send the string "0" for both coordinates.
	 */
	public static double latitudeFloat_PickUp = 0.0;
	public static double longitudeFloat_PickUp = 0.0;
	/**
	 * Static, so it outlives this activity: a rate object from an earlier visit stays in use until
	 * the next getResponderRate answer replaces or clears it.
	 */
	public static ParseObject FeeObject;
	public static String latitude_For_Selected_Pin;
	public static String longitude_For_Selected_Pin;
	public static boolean pickState = false;
	public static String pickUpLocation = "";
	private boolean isTimeePickerSelect = false;
	private Date selectedDateTime;
	private String state;

	ParseUtil parseUtil = ParseUtil.getInstance();
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registers the two receivers inherited from BaseActivity; onStop unregisters the same
		// two, so the pair must stay in step.
		registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
		registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
		Log.e("Reg", "Nurse");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(notReceiver);
		unregisterReceiver(showToastReceiver);
		Log.e("UnReg", "Nurse");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_activity_request_for_nurse);
		edtConcern = (EditText) findViewById(R.id.edtConcern);
		edtAddress = (EditText) findViewById(R.id.edtAddress);
		btnSingleVisit = (Button) findViewById(R.id.btnProcedure);
		btnShortTerm = (Button) findViewById(R.id.btnFullDay);
		edtDetails = (EditText) findViewById(R.id.edtDetails);
		btnLongTerm = (Button) findViewById(R.id.btnFullNight);
		rll_RequestBtn = (RelativeLayout) findViewById(R.id.rll_RequestBtn);
		txtPickUpAddress = (TextView) findViewById(R.id.txtPickUpAddress);
		editTimePicker = (TextView) findViewById(R.id.timerpickerid);
		editDatePciker = (TextView) findViewById(R.id.date_pickerid);

		// Keeps the keyboard closed when the screen opens, even though the first view is an
		// EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("NurseRequest", "NurseRequest");
		// The event name is "NurseRequest" plus the class's simple name, which gives
		// "NurseRequestNurseRequest".
		firebaseAnalytics.logEvent("NurseRequest" + this.getClass().getSimpleName(), bundle);
		
		// Shows "Short Term" as preselected so the styling matches the Duration default set two
		// lines below.
		btnShortTerm.setTextColor(Color.WHITE);
		btnShortTerm
				.setBackgroundResource(R.drawable.circle_textview_filled_red);
		Duration = "Short Term";

		// Shows the static label, which is "" until a pick-up location has been set.
		txtPickUpAddress.setText(pickUpLocation);
		txtPickUpAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NurseRequest.this,
						PickUpLocationAmbulance.class);
				// The static flag is set on the other activity before launch. Request code 1 is
				// not checked in onActivityResult.
				PickUpLocationAmbulance.fromHomeCare = true;
				startActivityForResult(intent, 1);
			}
		});

		// If getsMY_LOCATION() returns null, getLatitude throws before UpdateFeeObject runs. The
		// catch swallows it, so no rate request or loading dialog happens and FeeObject keeps its
		// previous value.
		try {
			UpdateFeeObject(
					locationPubnubIniti.getsMY_LOCATION().getLatitude(),
					locationPubnubIniti.getsMY_LOCATION().getLongitude());
		} 

		catch (NullPointerException e) {
		}

		// These labels come from Utils on their own. Until a picker is used, the request is built
		// from the selected fields set below, not from these labels.
		editTimePicker.setText("" + Utils.getCurrentTime());
		editDatePciker.setText("" + Utils.getCurrentDate());
		editTimePicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timepPickerDialog();
			}
		});

		// default selection: today, one hour from now
		Calendar objCalendar = Calendar.getInstance();
		// Default selection is today at one hour past the current hour, with the current minute.
		selectedYear = objCalendar.get(Calendar.YEAR);
		selectedMonthOfYear = objCalendar.get(Calendar.MONTH);
		selectedDayOfMonth = objCalendar.get(Calendar.DAY_OF_MONTH);

		selectedHour = objCalendar.get(Calendar.HOUR_OF_DAY) + 1;
		selectedMinute = objCalendar.get(Calendar.MINUTE);
		// Upper bound for the date picker: now plus one hour plus three months. It is computed
		// once here, and is final so the click listener can capture it.
		final Calendar currentDateAfter3Months = Calendar.getInstance();
		currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
		currentDateAfter3Months.add(Calendar.HOUR, 1);
		currentDateAfter3Months.add(Calendar.MONTH, +3);
		editDatePciker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker always opens at today with today as its minimum, whatever date was
				// chosen before.
				Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						NurseRequest.this, now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				
				dpd.setMinDate(now);
				
				dpd.setMaxDate(currentDateAfter3Months);
				dpd.setThemeDark(false);
				dpd.dismissOnPause(true);
				dpd.setAccentColor(Color.parseColor("#C62828"));
				dpd.show(getFragmentManager(), "Datepickerdialog");
				
			}
		});

		// Single Visit: fills the left segment, clears the other two, swaps the details hint and
		// sets Duration. Each segment handler restyles all three buttons.
		btnSingleVisit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSingleVisit
						.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
				btnShortTerm
						.setBackgroundResource(R.drawable.rectangle_middle_btn_red_unfilled);
				btnLongTerm
						.setBackgroundResource(R.drawable.rectangle_right_btn_red_unfilled);
				edtDetails
						.setHint(R.string.need_a_nurse_for_single_visit);
				btnSingleVisit.setTextColor(Color.WHITE);
				btnShortTerm.setTextColor(Color.BLACK);
				btnLongTerm.setTextColor(Color.BLACK);
				Duration = "Single Visit";
			}
		});

		// Removing the transformation method turns off the button's all-caps text transform, so
		// the labels show as written.
		btnSingleVisit.setTransformationMethod(null);
		btnShortTerm.setTransformationMethod(null);
		btnLongTerm.setTransformationMethod(null);

		btnShortTerm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSingleVisit
						.setBackgroundResource(R.drawable.rectangle_left_btn_red);
				btnShortTerm
						.setBackgroundResource(R.drawable.circle_textview_filled_red);
				btnLongTerm
						.setBackgroundResource(R.drawable.rectangle_right_btn_red_unfilled);
				Duration = "Short Term";
				edtDetails.setHint(getString(R.string.need_a_nurse_for_3_days));

				Duration = "Short Term";
				edtDetails.setHint(getString(R.string.need_a_nurse_for_3_days));
				btnSingleVisit.setTextColor(Color.BLACK);
				btnShortTerm.setTextColor(Color.WHITE);
				btnLongTerm.setTextColor(Color.BLACK);
			}
		});

		btnLongTerm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSingleVisit
						.setBackgroundResource(R.drawable.rectangle_left_btn_red);
				btnShortTerm
						.setBackgroundResource(R.drawable.rectangle_middle_btn_red_unfilled);
				btnLongTerm
						.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
				edtDetails
						.setHint(getString(R.string.need_a_nurse_for_3_months));
				Duration = "Long Term";

				btnSingleVisit.setTextColor(Color.BLACK);
				btnShortTerm.setTextColor(Color.BLACK);
				btnLongTerm.setTextColor(Color.WHITE);
			}
		});

		rll_RequestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All validation and the server call happen in RequestForNurse.
				RequestForNurse();
			}
		});
	}

	/**
	 * Calls the "DoctorAssist" cloud function with the user id, the doctor id and name, the
	 * selected date and the current location, plus literal values for the other fields. On success
	 * a non-cancelable dialog opens MyRequestsActivity, joins the chat channel and closes this
	 * screen. On failure the screen closes, and only three error codes show a toast.
	 */
	public void requestAppointment(final String docId, final String docName) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userid", ParseUser.getCurrentUser().getObjectId());
		params.put("docId", docId);
		params.put("clinicId", "Ax2144Mdj");
		params.put("description", "132456879809");
		params.put("fullName", "Sample Patient");
		params.put("email", "patient@mail.example");
		params.put("contact", "1234567890");
		Date dateRequestSelected = Utils.sendRequestDateAndTime(selectedYear,
				selectedDayOfMonth, selectedMonthOfYear, selectedHour,
				selectedMinute);
		params.put("dateString", "Tuesday, September 17, 2016 12:47 PM");
		params.put("date", dateRequestSelected);
		params.put("doctorName", docName);
		params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
		params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
		ParseCloud.callFunctionInBackground("DoctorAssist", params,
				new FunctionCallback<String>() {

					@Override
					public void done(final String object, ParseException e) {
						if (e == null) {
							dismissLoadingDialog();
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									NurseRequest.this);
							builder1.setTitle(R.string.your_request_is_sent);
							builder1.setMessage(R.string.confirmation_awaited_you_can_manage_your_request_from_your_requests_panel);
							builder1.setCancelable(false);
							builder1.setNeutralButton(
									(getString(R.string.open_request)),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											startActivity(new Intent(
													NurseRequest.this,
													MyRequestsActivity.class));
											// The channel is the text after the last '-':
											// "abc-123" gives "123". With no '-', lastIndexOf is
											// -1 and the whole reply is used.
											String channel = object
													.substring(object
															.lastIndexOf("-") + 1);
											ChatUtils
													.peapreToConnectToRequestGroupChat(
															getBaseContext(),
															channel);
											dismissLoadingDialog();
											finish();
										}
									});

							AlertDialog alert11 = builder1.create();
							alert11.show();
						} else {
							// The screen is finished before the toast. Error codes not listed in
							// the switch close it with no message.
							int errorCode = e.getCode();
							dismissLoadingDialog();
							finish();
							switch (errorCode) {
							case ParseException.CONNECTION_FAILED:
							case ParseException.OBJECT_NOT_FOUND:
							case ParseException.TIMEOUT:
								Toast.makeText(getBaseContext(),
										getString(R.string.internet_connection_has_some_problem),
										Toast.LENGTH_LONG).show();

								break;
							}
						}
					}
				});

	}

	/**
	 * Asks the "getResponderRate" cloud function for the rates at the given point. An answer with
	 * isHomeServiceAvailable true replaces FeeObject; one without it, or "Service not available",
	 * clears it.
	 */
	public void UpdateFeeObject(double lat, double lon) {
		// Dismissed first thing in the callback below, whatever the outcome.
		showLoadingDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			// With no location fix, the string "0" is sent for both coordinates instead of the
			// passed lat and lon.
			if (locationPubnubIniti.getsMY_LOCATION() != null) {
				params.put("GeoLat", lat);
				params.put("GeoLong", lon);
			} else {
				params.put("GeoLat", "0");
				params.put("GeoLong", "0");

			
			}

		} catch (NullPointerException exception) {
			return;
		}

		catch (Exception ex) {
			return;
		}

		try {
			ParseCloud.callFunctionInBackground("getResponderRate", params,
					new FunctionCallback<ParseObject>() {

						@Override
						public void done(ParseObject object, ParseException e) {
							dismissLoadingDialog();
							// When the answer has neither an object nor an error, nothing changes
							// and FeeObject keeps its old value.
							if (object != null || e != null) {
								if (e == null) {
									try {
										if (object.has("isHomeServiceAvailable")) {
											boolean isHomeServices = object
													.getBoolean("isHomeServiceAvailable");
											if (isHomeServices) {
												FeeObject = object;
											} else {
												FeeObject = null;
											}
										} else {
											FeeObject = null;
										}

									} catch (NullPointerException exception) {

									}

									catch (Exception ex) {

									}

								} else {

									// Only this exact message, compared without case, clears
									// FeeObject and warns the user. Any other error leaves
									// FeeObject unchanged.
									if (e.getMessage()
											.equalsIgnoreCase(
													"Service not available")) {
										FeeObject = null;
										try {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.service_is_not_available_in_your_area),
													Toast.LENGTH_LONG).show();
										} catch (WindowManager.BadTokenException badExcep) {
											badExcep.printStackTrace();
										}

										catch (NullPointerException nulPoiExc) {
											nulPoiExc.printStackTrace();
										} catch (Exception exception) {
											exception.printStackTrace();
										}
									}
								}
							}
						}
					});
		} catch (WindowManager.BadTokenException badTokenException) {
			badTokenException.printStackTrace();
		}

		catch (NullPointerException nex) {
			nex.printStackTrace();
		}

		catch (ClassCastException nex) {
			Log.e("loadResponder ===>", "" + nex.getMessage());
			nex.printStackTrace();
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens a 12-hour picker (the false argument) at one hour from now, so at 14:20 it starts at
	 * 15:20. setMinTime(0, 0, 0) allows any time; RequestForNurse rejects past times later through
	 * Utils.isDateValid.
	 */
	public void timepPickerDialog(){
		Calendar now = Calendar.getInstance();
		now.setTime(now.getTime());
		now.add(Calendar.HOUR, 1);
		TimePickerDialog tpd = TimePickerDialog.newInstance(
				NurseRequest.this, now.get(Calendar.HOUR_OF_DAY) + 0,
				now.get(Calendar.MINUTE), false);
		tpd.setMinTime(0, 0, 0);
		tpd.setThemeDark(false);
		tpd.dismissOnPause(true);
		tpd.setAccentColor(Color.parseColor("#C62828"));
		tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				Log.d("TimePicker", "Dialog was cancelled");
			}
		});
		tpd.show(this.getFragmentManager(), "Timepickerdialog");
	}

	/**
	 * Requires a location fix first. It then copies rates from FeeObject, checks the form and the
	 * date, and sends "alertHomeNurse". Any exception listed below closes the screen with a toast.
	 */
	public void RequestForNurse() {
		
		if (locationPubnubIniti.getsMY_LOCATION() == null) {
			Toast.makeText(
					getBaseContext(),
					"You GPS position is not fixed, please check your gps option in mobile settings",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				String isPaid = "false";
				// Each rate field is copied only if present. isPaid is sent as the string "true"
				// or "false", not a boolean.
				if (FeeObject != null) {
					if (FeeObject.has("homeNurseVisit")) {
						homeNurseVisit = FeeObject.getDouble("homeNurseVisit");
					}

					if (FeeObject.has("homeNurseDay")) {
						homeNurseDay = FeeObject.getDouble("homeNurseDay");
					}
					if (FeeObject.has("isPaid")) {
						if (FeeObject.getBoolean("isPaid") == true) {
							isPaid = "true";
						}
					}
					if (FeeObject.has("description")) {
						desc = FeeObject.getString("description");
					}
				}

				// The argument order differs between the two Utils calls: sendRequestDateAndTime
				// takes year, day, month, while isDateValid takes day, month, year.
				Date dateRequestSelected = Utils.sendRequestDateAndTime(
						selectedYear, selectedDayOfMonth, selectedMonthOfYear,
						selectedHour, selectedMinute);
				
				boolean isDateValid = Utils.isDateValid(selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedHour, selectedMinute);

				// Empty concern, address or details is checked before the date, so a user with
				// both problems sees only this message.
				if (edtConcern.getText().toString().equals("")
						|| edtAddress.getText().toString().equals("")
						|| Duration.equals(null) || Duration.equals("")
						|| edtDetails.getText().toString().equals("")) {
					Toast.makeText(this,
							"Please fill full information and select duration",
							Toast.LENGTH_LONG).show();
				} else if (!isDateValid) {
					Toast.makeText(
							this,
							"Please select a valid time in the future",
							Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userid", ParseUser.getCurrentUser()
							.getObjectId());
					params.put("concern", edtConcern.getText().toString());
					params.put("duration", Duration);
					// Joins the typed address and the pick-up label with " , ": "Flat 4" and "Main
					// Road" give "Flat 4 , Main Road".
					params.put("locationDetail", edtAddress.getText()
							.toString() + " , " + pickUpLocation);
					params.put("date", dateRequestSelected);
					params.put("visitAmount", homeNurseVisit);
					params.put("dayAmount", homeNurseDay);
					params.put("description", desc);
					params.put("isPaid", isPaid);
					params.put("details", edtDetails.getText().toString());
					// Follows the currency, country and state pointers on FeeObject. If one is
					// missing, the dereference throws and the NullPointerException handler below
					// closes the screen. "city" is FeeObject's own id.
					if (FeeObject != null) {
						params.put("currencyId", FeeObject
								.getParseObject("currency").getObjectId());
						params.put("currencySymbol", FeeObject
								.getParseObject("currency").getString("symbol"));
						params.put("country", FeeObject
								.getParseObject("country").getObjectId());
						params.put("state", FeeObject.getParseObject("state")
								.getObjectId());
					

						params.put("city", FeeObject.getObjectId());
					}

					// Only the latitude is tested; a zero latitude sends "0" strings for both
					// coordinates even when the longitude is set.
					if (latitudeFloat_PickUp != 0.0) {
						params.put("GeoLat", latitudeFloat_PickUp);
						params.put("GeoLong", longitudeFloat_PickUp);
					} else {
						params.put("GeoLat", "0");
						params.put("GeoLong", "0");
					}
					try{
					// Failures while showing the dialog are swallowed so the request is still
					// sent.
					showLoadingDialog();
					} catch (IllegalArgumentException | NullPointerException pex) {

					}
					
					catch (Exception ex) {

					}
					ParseCloud.callFunctionInBackground("alertHomeNurse",
							params, new FunctionCallback<String>() {

								@Override
								public void done(String object, ParseException e) {
									if (e == null) {
										// A "notfound" reply, in any case, means no nurse was
										// available; the screen stays open so the user can retry.
										if (object
												.equalsIgnoreCase("notfound")) {
											dismissLoadingDialog();
											Toast.makeText(
													NurseRequest.this,
													"Dear User \nWe don't have any nurse in the selected region at the moment",
													Toast.LENGTH_SHORT).show();
										} else {
											// Set before leaving, through the static flag on the
											// other activity.
											ResponderWaitingScreen.dontShowWaitingThing = false;
											Toast.makeText(
													NurseRequest.this,
													"Your request is sent\nConfirmation awaited. You can manage your request from your Requests panel",
													Toast.LENGTH_SHORT).show();
											// Same rule as in requestAppointment: the chat channel
											// is whatever follows the last '-' in the reply.
											String channel = object
													.substring(object
															.lastIndexOf("-") + 1);
											ChatUtils
													.peapreToConnectToRequestGroupChat(
															getBaseContext(),
															channel);
											try{
											dismissLoadingDialog();
											} catch (IllegalArgumentException | NullPointerException pex) {

											}
											
											catch (Exception ex) {

											}
											// finish() only schedules the close, so starting
											// MyRequestsActivity afterwards still works from this
											// context.
											finish();
											startActivity(new Intent(
													NurseRequest.this,
													MyRequestsActivity.class));
										}
									} else {
										// Any server error keeps the screen and the typed data so
										// the user can try again.
										dismissLoadingDialog();
										Toast.makeText(getBaseContext(),"There is some problem. Please try again later.", Toast.LENGTH_LONG).show();
									}

								}
							});
				}
			} catch (NullPointerException exception) {
				// Each handler shows the same toast and closes the screen, so the form is lost.
				Log.e("NullPo", " THis finish is called");
				finish();
				Toast.makeText(getApplicationContext(),
						"Please try again later!", Toast.LENGTH_LONG).show();
			}

			catch (IllegalArgumentException excep) {
				Log.e("IllegalAr", " THis finish is called");
				Toast.makeText(getApplicationContext(),
						"Please try again later!", Toast.LENGTH_LONG).show();
				finish();
			}

			catch (OutOfMemoryError exception) {
				Log.e("OutOfMe", " THis finish is called");
				Toast.makeText(getApplicationContext(),
						"Please try again later!", Toast.LENGTH_LONG).show();

				finish();
			}

			catch (Exception exception) {
				Log.e("Exception ===>", " THis finish is called");
				Toast.makeText(getApplicationContext(),
						"Please try again later!", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Ignores the request and result codes and simply reloads the label from the static
	 * pickUpLocation.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		txtPickUpAddress.setText(pickUpLocation);
	}

	@Override
	protected void showMessageToast(String msg, String channel,
			boolean fromPeople) {
		try {
			// Uses the first whitespace-separated word of the channel: "Emergency 42" gives
			// "Emergency" and a notification. "Request" shows nothing, and unknown words go to
			// showChatMessage. A null channel throws and lands in the same chat fallback.
			String[] splited = channel.split("\\s+");
			if (splited[0].equalsIgnoreCase("CyviRo")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Virtual")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Responder")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Emergency")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Ask")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Medical")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Request")) {
				// request messages are not shown here
			}

			else {
				ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			}
		} catch (ArrayIndexOutOfBoundsException nex) {
			ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (NullPointerException nex) {
			ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (Exception ex) {
			ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			System.out.print(ex.getMessage());
		}
	}

	public void hideSoftKeyboard() {
		// Skips the call when no view has focus, since there is no window token to pass.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, whatever its id, closes the screen, and the method always reports the
		// item as handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		default:
			break;
		}
		finish();
		return true;
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
		selectedDayOfMonth = dayOfMonth;
		// Picker months are 0-based, as stored; the label is 1-based.
		selectedMonthOfYear = monthOfYear;
		selectedYear = year;
		// Month 0 and day 9 give a label beginning "1/9/".
		String date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
		editDatePciker.setText(date);
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute,
			int second) {
		isTimeePickerSelect = true;
		selectedHour = hourOfDay;
		selectedMinute = minute;
		// Builds an unpadded string, so hour 14, minute 5, second 0 gives "14:5:0". The lenient
		// "HH:mm:ss" parser accepts it, and "h:mma" then formats it as "2:05pm" in an English
		// locale.
		String st = hourOfDay+":"+minute+":"+second;
		
		DateFormat f1 = new SimpleDateFormat("HH:mm:ss"); 
		Date d = null;
		try {
			d = f1.parse(st);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		DateFormat f2 = new SimpleDateFormat("h:mma");
		String sts = f2.format(d).toLowerCase();
		editTimePicker.setText(sts);
	}
}
