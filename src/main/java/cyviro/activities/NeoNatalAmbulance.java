/*
 * Lets the user request a neonatal ambulance: pick-up and drop-off addresses, optional location
 * details and medical concern, and either an immediate request or one scheduled through date and
 * time pickers. On creation, if the shared location provider has a current position, it calls the
 * Parse cloud function "getResponderRate" and stores the returned rate object in pObject, along
 * with its currency id and symbol. Pressing the send button runs requestForAmbulance, which checks
 * the chosen time and passes to syncRequest. syncRequest sends everything to the "alertAmbulance"
 * cloud function. It needs pObject with country and state pointers, so the rate lookup must have
 * succeeded before a request can go out.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import helper.ChatUtils;
import helper.LocationPubnubIniti;
import helper.Utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

@SuppressWarnings("deprecation")
public class NeoNatalAmbulance extends BaseActivity
		implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Read into the address labels on create and whenever a location screen returns, and sent as
	 * fromAddress and toAddress; being static, they keep their values across instances of this
	 * screen.
	 */
	public static String pickUpLocation = "", dropDownLocation = "";
	String Duration = "";
	/**
	 * Both start true; syncRequest refuses with "Please select location!" when either is false,
	 * and being static a false value persists until something sets it back.
	 */
	public static boolean pickState = true;
	public static boolean dropState = true;
	/**
	 * Sent as fromLat/fromLng and toLat/toLng; a field never assigned is sent as 0.0.
	 */
	public static double latitudeFloat_PickUp;
	public static double longitudeFloat_PickUp;
	public static double latitudeFloat_DropDown;
	public static double longitudeFloat_DropDown;
	Date sendDate;
	TextView txtPickUpAddress, txtDropDownAddress, txtWhen;
	EditText edtLocationDetailsl, edtConcern;
	Button btnRequestNow, rll_RequestBtn, btnRequestLater;
	LinearLayout ll_Pickers;
	/**
	 * Scheduled date and time for "request later" mode; the month is zero-based, matching
	 * Calendar.MONTH, and the hour is 0 to 23 as given by HOUR_OF_DAY.
	 */
	private int selectedYear;
	private int selectedMonthOfYear;
	private int selectedDayOfMonth;
	private int selectedHour;
	private int selectedMinute;
	private TextView editTimePicker;
	final Calendar cal = Calendar.getInstance();
	private TextView editDatePciker;
	/**
	 * Filled by UpdateRateLbl from the rate object's currency pointer and sent as currencySymbol
	 * and currencyId; both stay null until a rate reply with an emergencyRate arrives.
	 */
	String currencyString, state;
	String currencyId;
	/**
	 * Rate object from getResponderRate; its objectId is sent as city and its country and state
	 * pointers as country and state. Being static, an object loaded by an earlier instance is used
	 * until a new reply replaces it.
	 */
	public static ParseObject pObject;
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
	/**
	 * dateType is sent as rideNow and requestNow picks which Date requestForAmbulance builds; the
	 * two mode buttons always set both together, true for now and false for later.
	 */
	boolean dateType = true;
	boolean requestNow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neonatal_ambulance);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The rate lookup starts only when a position is already known; otherwise pObject keeps
		// its previous value and, if that is null, submitting ends with the retry toast.
		if (locationPubnubIniti.getsMY_LOCATION() != null)
			UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(),
					locationPubnubIniti.getsMY_LOCATION().getLongitude());
		btnRequestNow = (Button) findViewById(R.id.btnRequestNow);
		rll_RequestBtn = (Button) findViewById(R.id.btnSendRequest);
		btnRequestLater = (Button) findViewById(R.id.btnRequestLater);
		ll_Pickers = (LinearLayout) findViewById(R.id.ll_Pickers);
		txtPickUpAddress = (TextView) findViewById(R.id.txtPickUpAddress);
		txtDropDownAddress = (TextView) findViewById(R.id.txtDropDownAddress);
		edtLocationDetailsl = (EditText) findViewById(R.id.edtLocationDetails);
		btnRequestNow.setTextColor(Color.WHITE);
		txtDropDownAddress = (TextView) findViewById(R.id.txtDropDownAddress);
		edtLocationDetailsl = (EditText) findViewById(R.id.edtLocationDetails);
		txtWhen = (TextView) findViewById(R.id.txtWhen);
		edtConcern = (EditText) findViewById(R.id.edtConcern);
		// The screen opens in "request now" mode: the pickers and the "when" label are hidden and
		// the Now button is drawn filled.
		txtWhen.setVisibility(View.GONE);
		btnRequestNow.setTextColor(Color.WHITE);
		btnRequestNow.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);

		ll_Pickers.setVisibility(View.GONE);

		editTimePicker = (TextView) findViewById(R.id.timerpickerid);
		editDatePciker = (TextView) findViewById(R.id.date_pickerid);

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Switches to immediate mode and hides the pickers; the selected date and time fields are
		// left as they are, but they are ignored while requestNow is true.
		btnRequestNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRequestNow.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
				btnRequestLater.setBackgroundResource(R.drawable.rectangle_right_btn_red);
				btnRequestNow.setTextColor(Color.WHITE);
				btnRequestLater.setTextColor(Color.BLACK);
				ll_Pickers.setVisibility(View.GONE);
				txtWhen.setVisibility(View.GONE);
				Duration = "Request Now";
				dateType = true;
				requestNow = true;
			}
		});

		// Clearing the transformation method removes the theme's default all-caps transformation,
		// so the button labels show exactly as written.
		btnRequestNow.setTransformationMethod(null);
		btnRequestLater.setTransformationMethod(null);
		rll_RequestBtn.setTransformationMethod(null);
		txtPickUpAddress.setText(pickUpLocation);
		// Both address labels open a location screen with request code 1; onActivityResult ignores
		// the code and result and refreshes both labels from the static strings.
		txtPickUpAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NeoNatalAmbulance.this, PickUpLocationAmbulance.class);
				startActivityForResult(intent, 1);
			}
		});
		txtDropDownAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NeoNatalAmbulance.this, DropDownLocationAmbulance.class);
				startActivityForResult(intent, 1);
			}
		});

		// Switches to scheduled mode and shows the pickers; the request time then comes from the
		// selected* fields and must pass isDateValid.
		btnRequestLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRequestNow.setBackgroundResource(R.drawable.rectangle_left_btn_red);
				btnRequestLater.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
				Duration = "Request Later";
				dateType = false;
				ll_Pickers.setVisibility(View.VISIBLE);
				txtWhen.setVisibility(View.VISIBLE);
				btnRequestNow.setTextColor(Color.BLACK);
				btnRequestLater.setTextColor(Color.WHITE);
				requestNow = false;
			}
		});

		rll_RequestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestForAmbulance();
			}
		});

		// Time picker
		editTimePicker.setText("" + Utils.getCurrentTime());
		// Both labels start with the current time and date from Utils, while the selected* fields
		// below start one hour ahead, so the label can differ from the value actually sent until
		// the user picks a time.
		editDatePciker.setText("" + Utils.getCurrentDate());
		editTimePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timepPickerDialog();
			}
		});

		// Default schedule is today with the hour plus one and the same minute. For example, at
		// 14:20 it gives hour 15, minute 20. At 23:20 it gives hour 24, which the lenient Calendar
		// in isDateValid rolls to 00:20 of the next day.
		Calendar now = Calendar.getInstance();
		selectedYear = now.get(Calendar.YEAR);
		selectedMonthOfYear = now.get(Calendar.MONTH);
		selectedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
		selectedHour = now.get(Calendar.HOUR_OF_DAY) + 1;
		selectedMinute = now.get(Calendar.MINUTE);

		// Upper bound for the date picker is now plus one hour plus three months, the same upper
		// limit that isDateValid applies.
		final Calendar currentDateAfter3Months = Calendar.getInstance();
		currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
		currentDateAfter3Months.add(Calendar.HOUR, 1);
		currentDateAfter3Months.add(Calendar.MONTH, 3);

		editDatePciker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each opening creates a fresh dialog starting on today, with today as the minimum
				// date; the picked date reaches onDateSet.
				Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(NeoNatalAmbulance.this, now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				dpd.setMaxDate(currentDateAfter3Months);
				dpd.setMinDate(now);
				dpd.setThemeDark(false);
				dpd.dismissOnPause(true);
				dpd.setAccentColor(Color.parseColor("#C62828"));
				dpd.show(getFragmentManager(), "Datepickerdialog");

			}
		});

	}

	/**
	 * Opens a 12-hour time picker preset to one hour from now; setMinTime(0, 0, 0) puts no lower
	 * limit on the picker, so the real range check happens only in isDateValid at submit. A cancel
	 * is only logged and leaves the selected time unchanged.
	 */
	public void timepPickerDialog() {
		final Calendar now = Calendar.getInstance();
		now.setTime(now.getTime());
		now.add(Calendar.HOUR, 1);
		TimePickerDialog tpd = TimePickerDialog.newInstance(NeoNatalAmbulance.this, now.get(Calendar.HOUR_OF_DAY),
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
		tpd.show(getFragmentManager(), "Timepickerdialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after either location screen returns, whatever the result code, so the labels
		// always reflect the current static strings.
		txtPickUpAddress.setText(pickUpLocation);
		txtDropDownAddress.setText(dropDownLocation);
	}

	/**
	 * Only the drop-off label is checked here; the pick-up and location flags are checked later in
	 * syncRequest.
	 */
	public void requestForAmbulance() {
		if (txtDropDownAddress.getText().toString().equals("")) {
			Toast.makeText(NeoNatalAmbulance.this, "Please select location", Toast.LENGTH_LONG).show();
		} else {
			if (requestNow) {
				// Immediate mode skips validation and uses the current date and time from Utils.
				Date dateRequestSelected = Utils.currentDateTime();
				syncRequest(dateRequestSelected);
			} else {
				// The Date sent is built by Utils from the selected fields, while isDateValid
				// rebuilds its own Calendar from the same fields to decide whether to send it.
				Date dateRequestSelected = Utils.sendRequestDateAndTime(selectedYear, selectedDayOfMonth,
						selectedMonthOfYear, selectedHour, selectedMinute);
				boolean isDateValid = isDateValid(selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedHour,
						selectedMinute);
				if (!isDateValid) {
					Toast.makeText(NeoNatalAmbulance.this, "Please put valid date", Toast.LENGTH_LONG).show();
				} else {
					syncRequest(dateRequestSelected);
				}
			}
		}
	}

	/**
	 * The loading dialog is shown before any check, so every exit that does not reach the cloud
	 * call dismisses it itself before showing its toast.
	 */
	public void syncRequest(Date dateRequestSelected) {
		String ambulanceType = "Neonatal";
		HashMap<String, Object> params = new HashMap<String, Object>();
		showLoadingDialog();
		params.put("ambulanceType", ambulanceType);
		params.put("userid", ParseUser.getCurrentUser().getObjectId());
		params.put("fromLat", latitudeFloat_PickUp);
		params.put("fromLng", longitudeFloat_PickUp);
		params.put("toLat", latitudeFloat_DropDown);
		params.put("toLng", longitudeFloat_DropDown);
		params.put("fromAddress", pickUpLocation);
		params.put("toAddress", dropDownLocation);
		params.put("moreAddressDetail", edtLocationDetailsl.getText().toString());
		params.put("userid", ParseUser.getCurrentUser().getObjectId().toString());
		// Both static flags must be true, and pObject with its country and state pointers must be
		// present, before the request is sent; each failure shows a toast and sends nothing.
		if (pickState)
			if (dropState) {
				params.put("date", dateRequestSelected);
				params.put("isPaid", "true");
				params.put("rideNow", dateType);
				params.put("currencySymbol", currencyString);
				params.put("currencyId", currencyId);
				if (pObject == null || pObject.getParseObject("country") == null
						|| pObject.getParseObject("state") == null) {
					dismissLoadingDialog();
					Toast.makeText(NeoNatalAmbulance.this,
							getString(
									R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Pointer objectIds from the rate object identify the region; the rate object's
				// own id is sent as the city.
				params.put("country", pObject.getParseObject("country").getObjectId().toString());
				params.put("state", pObject.getParseObject("state").getObjectId().toString());
				params.put("city", pObject.getObjectId().toString());
				params.put("userGeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
				params.put("userGeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
				if (edtConcern.getText().toString().equals("")) {
					params.put("medicalConcern", "");
				} else {
					params.put("medicalConcern", edtConcern.getText().toString());
				}
				// The cloud function replies with a string whose part after the last hyphen
				// becomes the request channel.
				ParseCloud.callFunctionInBackground("alertAmbulance", params, new FunctionCallback<String>() {
					@Override
					public void done(final String object, ParseException e) {
						if (e == null) {
							AlertDialog.Builder builder1 = new AlertDialog.Builder(NeoNatalAmbulance.this);
							builder1.setTitle("Your Neonatal Ambulance request is sent");
							builder1.setMessage("You can manage your request from your Requests panel");
							builder1.setCancelable(false);
							builder1.setNeutralButton("Open Request", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// For a reply "abc-123", lastIndexOf gives 3 and the channel
									// is "123"; with no hyphen, lastIndexOf is -1, the start index
									// is 0 and the whole string is used.
									String channel = object.substring(object.lastIndexOf("-") + 1);
									ResponderWaitingScreen.requestID = channel;
									ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);
									try {
										// The loading dialog stays up behind this alert until
										// "Open Request" is tapped; its dismissal is wrapped so a
										// dialog already gone cannot stop the move to
										// MyRequestsActivity.
										dismissLoadingDialog();
									} catch (final IllegalArgumentException e1) {
										// Do nothing.
									} catch (final NullPointerException e2) {
										// Do nothing.
									} catch (final Exception e3) {
										// Do nothing.
									}
									startActivity(new Intent(NeoNatalAmbulance.this, MyRequestsActivity.class));
									finish();
								}
							});

							AlertDialog alert11 = builder1.create();
							alert11.show();
						} else {

							// On failure the screen closes first; the toast uses the base context
							// so it can still appear afterwards. Connection failure, object not
							// found and timeout all show the same message, and any other code
							// closes silently.
							dismissLoadingDialog();
							int errorCode = e.getCode();
							finish();
							switch (errorCode) {
							case ParseException.CONNECTION_FAILED:
								Toast.makeText(getBaseContext(),
										getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG)
										.show();
								break;
							case ParseException.OBJECT_NOT_FOUND:
								Toast.makeText(getBaseContext(),
										getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG)
										.show();
								break;
							case ParseException.TIMEOUT:
								Toast.makeText(getBaseContext(),
										getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG)
										.show();
								break;
							default:
								break;
							}
						}
					}
				});
			} else {
				dismissLoadingDialog();
				Toast.makeText(NeoNatalAmbulance.this, "Please select location!", Toast.LENGTH_LONG).show();
			}
		else {
			dismissLoadingDialog();
			Toast.makeText(NeoNatalAmbulance.this, "Please select location!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Location is read again from the singleton rather than from the arguments; if no position is
	 * available the method returns before any cloud call is made.
	 */
	public void UpdateFeeObject(double lat, double lon) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
			params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
		} catch (NullPointerException nEx) {
			return;
		} catch (Exception ex) {
			return;
		}
		try {
			ParseCloud.callFunctionInBackground("getResponderRate", params, new FunctionCallback<ParseObject>() {
				@Override
				public void done(ParseObject object, ParseException e) {
					// Every reply dismisses the loading dialog first and logs the error, which is
					// "null" on success.
					NeoNatalAmbulance.this.dismissLoadingDialog();
					Log.e("Exception ===>", "" + e);
					// A reply with neither an object nor an error shows the "coming soon" dialog.
					// Any error goes through the message and error-code checks below.
					if (object != null || e != null) {
						// UpdateRateLbl runs before pObject is stored, so the currency fields are
						// set from the same object that later supplies country, state and city.
						if (e == null) {
							UpdateRateLbl(object);
							pObject = object;
						} else if (e.getMessage().equalsIgnoreCase("Service not available")) {
							try {
								String msg = getString(
										R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);

								AlertDialog.Builder builder1 = new AlertDialog.Builder(NeoNatalAmbulance.this);
								builder1.setTitle(getString(R.string.coming_soon));
								builder1.setCancelable(false);
								builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										finish();
										dialog.cancel();
									}
								});

								// A custom centred TextView carries the long message in place of
								// setMessage, so its size and alignment can be set.
								TextView myMsg = new TextView(NeoNatalAmbulance.this);
								myMsg.setText(msg);
								myMsg.setTextSize(15.0f);
								myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								builder1.setView(myMsg);
								AlertDialog alert11 = builder1.create();
								alert11.show();
							} catch (final WindowManager.BadTokenException ex) {
								Toast.makeText(getBaseContext(),
										getString(
												R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
								ex.printStackTrace();
							} catch (final NullPointerException ex) {
								Toast.makeText(getBaseContext(),
										getString(
												R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
								ex.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
								Toast.makeText(getBaseContext(),
										getString(
												R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
							}
						} else {
							// Any other error closes the screen, then shows the connection message
							// for the same three codes syncRequest handles.
							try {
								int errorCode = e.getCode();
								finish();
								switch (errorCode) {
								case ParseException.CONNECTION_FAILED:
									Toast.makeText(getBaseContext(),
											getString(R.string.internet_connection_has_some_problem),
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.OBJECT_NOT_FOUND:
									Toast.makeText(getBaseContext(),
											getString(R.string.internet_connection_has_some_problem),
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.TIMEOUT:
									Toast.makeText(getBaseContext(),
											getString(R.string.internet_connection_has_some_problem),
											Toast.LENGTH_LONG).show();
									break;
								default:
									break;
								}
							} catch (final WindowManager.BadTokenException ex) {
								Toast.makeText(getBaseContext(),
										getString(
												R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
								ex.printStackTrace();
							} catch (final NullPointerException ex) {
								Toast.makeText(getBaseContext(),
										getString(
												R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
								ex.printStackTrace();
							} catch (final ClassCastException ex) {
								ex.printStackTrace();

								Toast.makeText(getBaseContext(),
										getString(
												R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

							} catch (Exception ex) {
								ex.printStackTrace();
								Toast.makeText(getBaseContext(),
										getString(
												R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						try {

							String msg = getString(
									R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);

							AlertDialog.Builder builder1 = new AlertDialog.Builder(NeoNatalAmbulance.this);
							builder1.setTitle(getString(R.string.coming_soon));
							builder1.setCancelable(false);
							builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
									dialog.cancel();
								}
							});

							TextView myMsg = new TextView(NeoNatalAmbulance.this);
							myMsg.setText(msg);
							myMsg.setTextSize(15.0f);
							myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
							builder1.setView(myMsg);
							AlertDialog alert11 = builder1.create();
							alert11.show();
						} catch (final WindowManager.BadTokenException ex) {
							Toast.makeText(getBaseContext(),
									getString(
											R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
									Toast.LENGTH_LONG).show();
							ex.printStackTrace();
						} catch (final NullPointerException ex) {
							Toast.makeText(getBaseContext(),
									getString(
											R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
									Toast.LENGTH_LONG).show();
							ex.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(getBaseContext(),
									getString(
											R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		} catch (final WindowManager.BadTokenException ex) {

			Toast.makeText(getBaseContext(),
					getString(
							R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		} catch (final NullPointerException ex) {

			Toast.makeText(getBaseContext(),
					getString(
							R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		} catch (final ClassCastException nex) {
			Log.e("loadResponder ===>", "" + nex.getMessage());

			String msg = getString(
					R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getString(R.string.coming_soon));
			builder1.setCancelable(false);
			builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					finish();
					dialog.cancel();
				}
			});
			TextView myMsg = new TextView(this);
			myMsg.setText(msg);
			myMsg.setTextSize(15.0f);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			builder1.setView(myMsg);
			AlertDialog alert11 = builder1.create();
			alert11.show();
			finish();
			nex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getBaseContext(),
					getString(
							R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the rate object's currency into currencyId and currencySymbol. Without an
	 * emergencyRate key it returns at once, leaving both currency fields at their previous values.
	 */
	public void UpdateRateLbl(ParseObject object) {
		try {
			if (!object.has("emergencyRate"))
				return;
			double rate = object.getDouble("emergencyRate");
			if (rate != 0) {
				DecimalFormat df = new DecimalFormat("#.00");
				String rateStr = df.format(rate);
			}
			try {
				// A missing currency pointer throws NullPointerException here, which is swallowed
				// and leaves currencyId unchanged.
				currencyId = object.getParseObject("currency").getObjectId();
			} catch (NullPointerException Ex) {

			}
			try {
				// The symbol comes from the currency object's "symbol" key; a missing pointer or
				// key is logged and leaves currencyString unchanged.
				currencyString = object.getParseObject("currency").get("symbol").toString();

			} catch (IllegalArgumentException Ex) {

				Ex.printStackTrace();

			} catch (NullPointerException Ex) {

				Ex.printStackTrace();

			} catch (final ClassCastException nex) {
				Log.e("loadResponder ===>", "" + nex.getMessage());
				String msg = getString(
						R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);

				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle(getString(R.string.coming_soon));
				builder1.setCancelable(false);
				builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						finish();
						dialog.cancel();
					}
				});
				TextView myMsg = new TextView(this);
				myMsg.setText(msg);
				myMsg.setTextSize(15.0f);
				myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				builder1.setView(myMsg);
				AlertDialog alert11 = builder1.create();
				alert11.show();
				finish();
				nex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (NullPointerException nex) {
			nex.printStackTrace();
		} catch (ClassCastException nex) {
			Log.e("loadResponder ===>", "" + nex.getMessage());

			String msg = getString(
					R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getString(R.string.coming_soon));
			builder1.setCancelable(false);
			builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					finish();
					dialog.cancel();
				}
			});
			TextView myMsg = new TextView(this);
			myMsg.setText(msg);
			myMsg.setTextSize(15.0f);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			builder1.setView(myMsg);
			AlertDialog alert11 = builder1.create();
			alert11.show();
			finish();
			nex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Accepts a time strictly after now plus one hour and strictly before now plus one hour plus
	 * three months; the lower bound below those three months is always earlier than now, so it
	 * never rejects a time the other two bounds accept.
	 */
	private static boolean isDateValid(int dayOfMonth, int monthOfYear, int year, int hours, int mints) {
		boolean isDate = false;

		Calendar c = Calendar.getInstance();
		c.setTime(c.getTime());
		c.add(Calendar.HOUR, 1);
		Date today = c.getTime();

		Calendar currentDateAfter3Months = Calendar.getInstance();
		currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
		currentDateAfter3Months.add(Calendar.HOUR, 1);
		currentDateAfter3Months.add(Calendar.MONTH, 3);
		Date After3MonthsDate = currentDateAfter3Months.getTime();

		Calendar currentDateBefore3Months = Calendar.getInstance();
		currentDateBefore3Months.setTime(currentDateBefore3Months.getTime());
		currentDateBefore3Months.add(Calendar.HOUR, 1);
		currentDateBefore3Months.add(Calendar.MONTH, -3);
		Date before3MonthsDate = currentDateBefore3Months.getTime();

		// Only year, month, day, hour and minute are set, so seconds and milliseconds come from
		// the moment this Calendar was created, just after "today".
		Calendar specCalnd = Calendar.getInstance();
		specCalnd.set(Calendar.YEAR, year);
		specCalnd.set(Calendar.MONTH, monthOfYear);
		specCalnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		specCalnd.set(Calendar.HOUR_OF_DAY, hours);
		specCalnd.set(Calendar.MINUTE, mints);
		Date dateSpecified = specCalnd.getTime();

		// At 10:30, a choice of 11:00 on the same day is rejected and 12:00 is accepted. The
		// default of hour plus one with the same minute passes, because its seconds come from a
		// later instant than "today"; only an exact match down to the millisecond takes the first
		// branch.
		if (dateSpecified.equals(today)) {
			if (dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate)) {
				isDate = true;
			}
		} else {
			if (dateSpecified.after(today) && dateSpecified.before(After3MonthsDate)
					&& dateSpecified.after(before3MonthsDate))
				isDate = true;
		}
		return isDate;
	}

	/**
	 * MultiDex.install loads the secondary dex files on platform versions without native multidex;
	 * doing it here makes it happen before the rest of the activity's code runs.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		selectedDayOfMonth = dayOfMonth;
		selectedMonthOfYear = monthOfYear;
		selectedYear = year;
		editDatePciker.setText((selectedMonthOfYear + 1) + "/" + dayOfMonth + "/" + year);
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
		selectedHour = hourOfDay;
		selectedMinute = minute;
		String st = hourOfDay + ":" + minute + ":" + second;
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
