/*
 * Screen where a user asks for a home physiotherapist. On create it calls the "getResponderRate"
 * cloud function with the current GPS position and keeps the returned fee record in the static
 * FeeObject, but only when that area offers home service. The user fills in concern, address and
 * details, picks short or long term, a date and time, and a pick-up place chosen on another screen
 * that comes back through the static pickUpLocation. The request button checks all of this and
 * then sends a parameter map to the "alertHomePhysiotherapist" cloud function. On success it joins
 * the returned chat channel and opens the requests list.
 */
package cyviro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class PhysioRequest extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener
{

	/**
	 * Static, so it outlives this screen and can still hold the record from an earlier visit. It
	 * is null when home service is unavailable or the lookup failed with "Service not available".
	 * While it is null the request sends the last known amounts and leaves out the currency and
	 * region keys.
	 */
	public static ParseObject FeeObject;
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
	TextView txtPickUpAddress;
	/**
	 * Sent as the request's GeoLat and GeoLong. A latitude of 0 counts as no pick-up point, and
	 * then both are sent as the string "0".
	 */
	public static double latitudeFloat_PickUp = 0;
	public static double longitudeFloat_PickUp = 0;
	public static String latitude_For_Selected_Pin;
	public static String longitude_For_Selected_Pin;
	public static boolean pickState = false;
	/**
	 * Must not be empty for a request to go out. It is shown in the pick-up label on create and
	 * again whenever a started screen returns.
	 */
	public static String pickUpLocation = "";

	EditText edtConcern, edtAddress, edtDetails;
	String desc = "";
	/**
	 * Both stay 0 until a fee record is present, and they keep their last values if FeeObject
	 * later becomes null.
	 */
	double homePhysioVisit = 0, homePhysioDay = 0;
	final Calendar cal = Calendar.getInstance();
	final Calendar calTesting = Calendar.getInstance();

	ParseUtil parseUtil = ParseUtil.getInstance();
	LinearLayout ll_details;

	Date dateRequestSelected;
	Date sendDate;
	private TextView txtCurrency;
	RelativeLayout rll_RequestBtn;


	/**
	 * The month is 0-based, as in Calendar.MONTH. Defaults are set in onCreate and are replaced by
	 * the picker callbacks.
	 */
	int selectedYear, selectedMonthOfYear, selectedDayOfMonth;
	int selectedHour, selectedMinute;
	String state;

	@Override
	protected void onStart()
	{
		super.onStart();
		// Registered here and removed in onStop so that both receivers work only while the screen
		// is visible. The two lists must stay matched, because unregistering a receiver that was
		// never registered throws.
		registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
		registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));

		Log.e("Reg", "Physio");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(notReceiver);
		unregisterReceiver(showToastReceiver);

		Log.e("unreg", "Physio");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_activity_request_for_physiotherapist);

		txtCurrency = (TextView) findViewById(R.id.txtCurrency);
		rll_RequestBtn = (RelativeLayout) findViewById(R.id.rll_RequestBtn);
		edtConcern = (EditText) findViewById(R.id.edtConcern);
		edtAddress = (EditText) findViewById(R.id.edtAddress);
		txtPickUpAddress = (TextView) findViewById(R.id.txtPickUpAddress);
		ll_details = (LinearLayout) findViewById(R.id.ll_details);
		edtDetails = (EditText) findViewById(R.id.edtDetails);

		// Keeps the soft keyboard closed when the screen opens, even though it holds text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


		try
		{
			// A missing location throws a NullPointerException here, which is swallowed. In that
			// case no fee lookup runs and FeeObject keeps whatever value it already had.
			UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(), locationPubnubIniti.getsMY_LOCATION().getLongitude());
		} catch (NullPointerException ignored)
		{

		}

		txtPickUpAddress.setText(pickUpLocation);
		Button btnFullDay = (Button) findViewById(R.id.btnFullDay);
		Button btnFullNight = (Button) findViewById(R.id.btnFullNight);
		try
		{
			btnFullDay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					btnFullDay.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
					btnFullNight.setBackgroundResource(R.drawable.rectangle_right_btn_red_unfilled);
					btnFullDay.setTextColor(Color.WHITE);
					edtDetails.setHint(getString(R.string.need_a_physiotherapist_for_3_days));
					btnFullNight.setTextColor(Color.BLACK);
					// This string is sent as "duration". It stays "Short Term" until the other
					// button is pressed.
					Duration = "Short Term";
				}
			});
		} catch (NullPointerException ignored)
		{

		}

		try
		{
			btnFullNight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					btnFullDay.setBackgroundResource(R.drawable.rectangle_left_btn_red);
					btnFullNight.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
					Duration = "Long Term";
					btnFullDay.setTextColor(Color.BLACK);
					edtDetails.setHint(getString(R.string.need_a_physiotherapist_for_3_months));
					btnFullNight.setTextColor(Color.WHITE);
				}
			});
		} catch (NullPointerException ignored)
		{

		}
		// Clearing the transformation stops Button's default all-caps display, so the labels
		// appear as written.
		btnFullNight.setTransformationMethod(null);
		btnFullDay.setTransformationMethod(null);

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("PhysioRequest", "PhysioRequest");
		firebaseAnalytics.logEvent("PhysioRequest" + getClass()
				.getSimpleName(), bundle);

		txtPickUpAddress.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(PhysioRequest.this, PickUpLocationAmbulance.class);
				// The flag is set on the pick-up screen before it starts, and request code 1 marks
				// the result. onActivityResult ignores that code anyway.
				PickUpLocationAmbulance.fromHomeCare = true;
				startActivityForResult(i, 1);
			}


		});

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		editTimePicker = (TextView) findViewById(R.id.timerpickerid);
		editDatePciker = (TextView) findViewById(R.id.date_pickerid);

		rll_RequestBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RequestForHomePhysiotherapist();
			}
		});

		// The labels show Utils' current time and date, while the stored hour defaults to one hour
		// later. The label therefore does not match what would be sent until the user picks a
		// time.
		editTimePicker.setText("" + Utils.getCurrentTime());
		editDatePciker.setText("" + Utils.getCurrentDate());

		editTimePicker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				timepPickerDialog();
			}
		});


		final Calendar now = Calendar.getInstance();
		selectedYear = now.get(Calendar.YEAR);
		selectedMonthOfYear = now.get(Calendar.MONTH);
		selectedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);


		// Default selection is one hour from now
		selectedHour = now.get(Calendar.HOUR_OF_DAY) + 1;
		// Only the hour is raised and the day is left as it is. At 23:40 this gives hour 24 with
		// today's date.
		selectedMinute = now.get(Calendar.MINUTE);


		// The latest date the picker allows is now plus one hour plus three months. For example,
		// 22:30 on day 10 of a month becomes 23:30 on day 10 three months later. It is computed
		// once, when the screen is created.
		Calendar currentDateAfter3Months = Calendar.getInstance();
		currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
		currentDateAfter3Months.add(Calendar.HOUR, 1);
		currentDateAfter3Months.add(Calendar.MONTH, 3);

		editDatePciker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						PhysioRequest.this,
						now.get(Calendar.YEAR), // Initial year selection
						now.get(Calendar.MONTH), // Initial month selection
						now.get(Calendar.DAY_OF_MONTH) // Inital day selection
				);

				// Today is the earliest date the picker offers. A same-day choice still has to
				// pass the time check when the request is sent.
				dpd.setMinDate(now);
				dpd.setMaxDate(currentDateAfter3Months);
				dpd.setThemeDark(false);
				dpd.dismissOnPause(true);
				dpd.setAccentColor(Color.parseColor("#C62828"));

				dpd.show(getFragmentManager(), "Datepickerdialog");
			}}

		);



	}


	/**
	 * Opens a 12-hour time picker set to one hour from now. Adding Calendar.HOUR moves the whole
	 * instant, so at 23:30 it opens at 0:30. setMinTime(0,0,0) allows any time of day, and the
	 * future-time rule is checked only when the request is sent.
	 */
	public void timepPickerDialog()
	{

		Calendar now = Calendar.getInstance();

		now.setTime(now.getTime());
		now.add(Calendar.HOUR, 1);
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);

		tpd.setMinTime(0, 0, 0);
		tpd.setThemeDark(false);
		tpd.dismissOnPause(true);


		tpd.setAccentColor(Color.parseColor("#C62828"));
		tpd.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				Log.d("TimePicker", "Dialog was cancelled");
			}
		});
		tpd.show(getFragmentManager(), "Timepickerdialog");
	}

	private boolean isTimeePickerSelect = false;
	String Duration = "Short Term";
	String detailDescription = "";


	/**
	 * Needs a GPS fix, four non-empty fields, a pick-up place and a valid time before it builds
	 * the parameters and calls the cloud function asynchronously. The reply is handled in the
	 * callback below.
	 */
	public void RequestForHomePhysiotherapist()
	{

		if (locationPubnubIniti.getsMY_LOCATION() == null)
		{
			Toast.makeText(getBaseContext(), "Your GPS position is not fixed, please check your gps option in mobile settings", Toast.LENGTH_SHORT).show();
			return;
		}

		try
		{
			String isPaid = "false";

			// This argument order (year, day, month) differs from the check below (day, month,
			// year), so each call must keep its own order.
			Date dateRequestSelected = Utils.sendRequestDateAndTime(selectedYear, selectedDayOfMonth, selectedMonthOfYear, selectedHour, selectedMinute);

			boolean isDateValid = Utils.isDateValid(selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedHour, selectedMinute);


			// Only exactly empty text is rejected here, so text made of spaces passes.
			if (edtAddress.getText().toString().equals("") || edtConcern.getText()
					.toString()
					.equals("") || pickUpLocation.equals("") || edtDetails.getText()
					.toString()
					.equals(""))
			{
				Toast.makeText(this, "Please fill full information", Toast.LENGTH_LONG).show();

			} else if (!isDateValid)
			{
				Toast.makeText(this, "Please select a valid time in the future", Toast.LENGTH_LONG).show();
			} else
			{
				HashMap<String, Object> params = new HashMap<>();
				params.put("concern", edtConcern.getText()
						.toString());
				params.put("duration", Duration);
				params.put("locationDetail", edtAddress.getText()
						.toString() + " , " + pickUpLocation);
				params.put("date", dateRequestSelected);
				// With no logged-in user this throws a NullPointerException. The outer catch then
				// closes the screen.
				params.put("userid", ParseUser.getCurrentUser()
						.getObjectId());
				if (FeeObject != null)
				{
					homePhysioVisit = FeeObject.getDouble("homePhysioVisit");
					homePhysioDay = FeeObject.getDouble("homePhysioDay");
				}
				params.put("visitAmount", homePhysioVisit);
				params.put("dayAmount", homePhysioDay);
				params.put("isPaid", isPaid);
				params.put("description", desc);
				params.put("details", edtDetails.getText()
						.toString());
				// City takes the fee record's own id, while currency, country and state take the
				// ids of its linked objects. If any of those links is missing, the resulting
				// NullPointerException closes the screen.
				if (FeeObject != null)
				{
					params.put("currencyId", FeeObject.getParseObject("currency")
							.getObjectId());
					params.put("currencySymbol", FeeObject.getParseObject("currency")
							.getString("symbol"));

					params.put("country", FeeObject.getParseObject("country")
							.getObjectId());
					params.put("state", FeeObject.getParseObject("state")
							.getObjectId());
					params.put("city", FeeObject.getObjectId());
				}

				// Checking for lat long to send to cloud
				if (latitudeFloat_PickUp != 0)
				{
					// These are sent as doubles here but as strings in the else branch, so the
					// receiving function gets both types.
					params.put("GeoLat", latitudeFloat_PickUp);
					params.put("GeoLong", longitudeFloat_PickUp);
				} else
				{
					params.put("GeoLat", "0");
					params.put("GeoLong", "0");
				}


				try
				{
					// Failures to show the loading dialog are swallowed so that the request is
					// still sent.
					showLoadingDialog();
				} catch (IllegalArgumentException ignored)
				{

				} catch (NullPointerException ignored)
				{

				} catch (Exception ignored)
				{

				}
				// The reply "notfound" means no physiotherapist was found. Any other reply is
				// treated as success, and the text after its last '-' is used as the chat channel.
				// For example, "abc-xyz" gives "xyz", and a reply with no dash is used whole.
				ParseCloud.callFunctionInBackground("alertHomePhysiotherapist", params, new FunctionCallback<String>()
				{
					public void done(String object, ParseException e)
					{
						if (e == null)
						{
							if (object.equalsIgnoreCase("notfound"))
							{
								Toast.makeText(PhysioRequest.this, "Dear User \nWe don't have any Physiotherapist in the selected region at the moment", Toast.LENGTH_SHORT)
										.show();
							} else
							{
								ResponderWaitingScreen.dontShowWaitingThing = false;

								Toast.makeText(PhysioRequest.this, "Your request is sent\nConfirmation awaited. You can manage your request from your Requests panel", Toast.LENGTH_SHORT)
										.show();
								// finish() does not stop this method. The group chat setup and the
								// start of MyRequestsActivity below still run.
								finish();

								String channel = object.substring(object.lastIndexOf("-") + 1);
								ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);

								startActivity(new Intent(PhysioRequest.this, MyRequestsActivity.class));
							}
							try
							{
								dismissLoadingDialog();
							} catch (IllegalArgumentException ignored)
							{

							} catch (NullPointerException ignored)
							{

							} catch (Exception ignored)
							{

							}
						} else
						{
							// On this error path the dialog is dismissed without the protective
							// catch used on the success path.
							dismissLoadingDialog();
							Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG)
									.show();

						}
					}
				});

			}
		} catch (NullPointerException ignored)
		{
			Log.e("NullPoin=>", " THis finish is called");
			finish();
			return;
		} catch (IllegalArgumentException ignored)
		{
			Log.e("IllegalA=>", " THis finish is called");
			finish();
			return;
		} catch (OutOfMemoryError ignored)
		{
			Log.e("OutOfMem", " THis finish is called");
			finish();
			return;
		} catch (Exception ignored)
		{
			Log.e("Exception ===>", " THis finish is called");
			finish();
			return;
		}
	}

	/**
	 * The pick-up label is refreshed for any request code and result, including a cancelled pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		txtPickUpAddress.setText(pickUpLocation);
	}

	/**
	 * Shows a loading dialog, sends the coordinates to "getResponderRate" and sets FeeObject from
	 * the reply. The dialog is dismissed when the callback runs. If building the parameters
	 * throws, the method returns early and the dialog is left showing.
	 */
	public void UpdateFeeObject(double lat, double lon)
	{
		showLoadingDialog();
		HashMap<String, Object> params = new HashMap<>();

		try
		{
			// Location is checked again here. When it is null, the string "0" is sent for both
			// coordinates instead of the passed values.
			if (locationPubnubIniti.getsMY_LOCATION() != null)
			{
				params.put("GeoLat", lat);
				params.put("GeoLong", lon);
			} else
			{
				params.put("GeoLat", "0");
				params.put("GeoLong", "0");
			}
		} catch (NullPointerException ignored)
		{

			return;
		} catch (Exception ignored)
		{
			return;
		}

		try
		{
			ParseCloud.callFunctionInBackground("getResponderRate", params, new FunctionCallback<ParseObject>()
			{
				public void done(ParseObject object, ParseException e)
				{
					dismissLoadingDialog();

					// A null result is ignored only when no error came back. The "Service not
					// available" toast shows when the call fails with that message.
					if (object != null || e != null)
					{
						if (e == null)
						{
							try
							{
								// FeeObject is only set when the area offers home service.
								// Otherwise it is cleared.
								if ((object.has("isHomeServiceAvailable")) && (object.getBoolean("isHomeServiceAvailable")))
								{
									// A record without the availability key, or with it set to
									// false, clears FeeObject. A request then goes out without
									// currency or region data.
									FeeObject = object;
								} else
								{
									FeeObject = null;
								}
							} catch (NullPointerException ignored)
							{

							} catch (Exception ignored)
							{

							}

						} else if (e.getMessage()
								.equalsIgnoreCase("Service not available"))
						{
							FeeObject = null;
							try
							{
								// The application context is used so the toast does not depend on
								// this screen's window. This matters because the reply can arrive
								// after the screen has closed.
								Toast.makeText(getApplicationContext(), getString(R.string.service_is_not_available_in_your_area), Toast.LENGTH_LONG)
										.show();
							} catch (WindowManager.BadTokenException ex)
							{
								ex.printStackTrace();
							} catch (NullPointerException ex)
							{
								ex.printStackTrace();
							} catch (Exception ex)
							{
								ex.printStackTrace();

							}
						}
					}
				}
			});
		} catch (WindowManager.BadTokenException ex)
		{
			ex.printStackTrace();
		} catch (NullPointerException ex)
		{
			ex.printStackTrace();
		} catch (ClassCastException nex)
		{
			Log.e("loadResponder ===>", "" + nex.getMessage());
			nex.printStackTrace();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Accepts a time from now plus one hour up to, but not including, now plus one hour plus three
	 * months. The three-months-back bound always holds for any time after that start. For example,
	 * at 10:00 a choice of 10:30 today fails, 11:05 today passes, and a date four months ahead
	 * fails. Seconds and milliseconds come from the moment specCalnd is created, not from the
	 * arguments.
	 */
	private static boolean isDateValid(int day, int month, int year, int hour, int mint)
	{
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


		Calendar specCalnd = Calendar.getInstance();
		specCalnd.set(Calendar.YEAR, year);
		specCalnd.set(Calendar.MONTH, month);
		specCalnd.set(Calendar.DAY_OF_MONTH, day);
		specCalnd.set(Calendar.HOUR_OF_DAY, hour);
		specCalnd.set(Calendar.MINUTE, mint);
		Date dateSpecified = specCalnd.getTime();

		// if selected time is exactly current time + 1 hour
		if (dateSpecified.equals(today))
		{
			if (dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate))
			{
				isDate = true;
			}
		}
		// if current time + 1 hour  < selected time and selected time < current time after 3 months and selected time > current time before 3 months
		else if (dateSpecified.after(today) && dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate))
		{
			isDate = true;
		}
		return isDate;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item, including home/up, closes the screen, whatever its id.
		super.onOptionsItemSelected(item);
		item.getItemId();
		finish();
		return true;
	}

	/**
	 * Routes an incoming message by the first whitespace-separated word of its channel. The listed
	 * words give a notification and "Request" gives nothing. Any other word, an empty channel or
	 * an exception falls back to the chat message view. For example, a null channel throws a
	 * NullPointerException and is shown as chat.
	 */
	@Override
	protected void showMessageToast(String msg, String channel, boolean fromPeople)
	{
		try
		{
			String[] splited = channel.split("\\s+");

			if (splited[0].equalsIgnoreCase("CyviRo"))
			{
				ChatUtils.showNotificationMessage(PhysioRequest.this, msg);
			} else if (splited[0].equalsIgnoreCase("Virtual"))
			{
				ChatUtils.showNotificationMessage(PhysioRequest.this, msg);
			} else if (splited[0].equalsIgnoreCase("SHOUTOUT"))
			{
				ChatUtils.showNotificationMessage(PhysioRequest.this, msg);
			} else if (splited[0].equalsIgnoreCase("Responder"))
			{
				ChatUtils.showNotificationMessage(PhysioRequest.this, msg);
			} else if (splited[0].equalsIgnoreCase("Emergency"))
			{
				ChatUtils.showNotificationMessage(PhysioRequest.this, msg);
			} else if (splited[0].equalsIgnoreCase("Ask"))
			{
				ChatUtils.showNotificationMessage(PhysioRequest.this, msg);
			} else if (splited[0].equalsIgnoreCase("Medical"))
			{
				ChatUtils.showNotificationMessage(PhysioRequest.this, msg);
			} else if (!splited[0].equalsIgnoreCase("Request"))
			{
				ChatUtils.showChatMessage(PhysioRequest.this, msg, channel, fromPeople);
			}

		} catch (NullPointerException nex)
		{
			ChatUtils.showChatMessage(PhysioRequest.this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (ArrayIndexOutOfBoundsException nex)
		{
			ChatUtils.showChatMessage(PhysioRequest.this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (Exception ex)
		{
			ChatUtils.showChatMessage(PhysioRequest.this, msg, channel, fromPeople);
			System.out.print(ex.getMessage());
		}
	}


	private TextView editTimePicker;
	private TextView editDatePciker;

	/**
	 * The picker's month is 0-based, so one is added for the label. For example, monthOfYear 2 and
	 * dayOfMonth 5 show as "3/5/" followed by the year.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
	{
		selectedYear = year;
		selectedMonthOfYear = monthOfYear;
		selectedDayOfMonth = dayOfMonth;
		editDatePciker.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
	}

	/**
	 * Stores the 24-hour values for the request and shows a lowercase 12-hour label. For example,
	 * 14, 5, 0 builds "14:5:0", which parses as HH:mm:ss and formats to "2:05pm" in an English
	 * locale.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second)
	{
		isTimeePickerSelect = true;
		selectedHour = hourOfDay;
		selectedMinute = minute;

		String st = hourOfDay + ":" + minute + ":" + second;
		SimpleDateFormat f1 = new SimpleDateFormat("HH:mm:ss");
		Date d = null;
		try
		{
			d = f1.parse(st);
		} catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}
		SimpleDateFormat f2 = new SimpleDateFormat("h:mma");
		String sts = f2.format(d)
				.toLowerCase();
		editTimePicker.setText(sts);
	}
}
