/*
 * Shows the requester one emergency request, identified by the static requestID, while it waits
 * for a responder and then tracks that responder. onCreate starts a poll every 5 seconds
 * (MyTimerTask, then checkingAnyIncomingResponder) that fetches the Requests row. Once the row has
 * an assignedUser, the poll does several things: it enables call, SMS and chat; it fills in the
 * name, degree and photo; it pins acceptedBy's userLocation on the map; it subscribes to the
 * PubNub channel "Location-" plus that user's id, and castingCallBack moves the pin for each
 * message on it. The poll then replaces itself with a second 5-second poll,
 * refreshUI_To_Check_Cancel_Close_Request, which opens NormalRatingScreen once responderClosed or
 * responderCanceled is true. State passes to and from other screens through static fields, and
 * finish stops both timers and leaves the channel.
 */
package cyviro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.squareup.picasso.Picasso;

import entities.PubnubMessage;

import helper.ChatUtils;
import helper.Constants;
import helper.MyLocationTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;

import cyviro.framework.BaseActivity;

import org.w3c.dom.Document;

import pubnub.PubnubUtil;

import views.CircularImageView;

/**
 * Implements OnMapClickListener only so it can register itself on the map; the onMapClick handler
 * is empty. Most flags are static, so they keep their values across instances, and onCreate resets
 * the ones that must start fresh.
 */
public class ResponderWaitingScreen extends BaseActivity implements
		OnMapClickListener {
	/**
	 * requestID must be set before this screen starts, because both polls fetch the Requests row
	 * by this id. txtTitleString is the header text, with "Emergency Request" as the default.
	 */
	public static String requestID,txtTitleString = "Emergency Request";
	/**
	 * When dontShowWaitingThing is true, onCreate shows the name, photo and pin from the static
	 * fields and the poll does not overwrite them. cancelTimers makes onResume close the screen.
	 * cancelRequestAgain lets the rating screen be launched at most once. myRequestEnable sends
	 * back and menu actions to MyRequestsActivity.
	 */
	public static boolean dontShowWaitingThing,cancelTimers, cancelRequestAgain, cancelRequest,myRequestEnable;
	/**
	 * firstName and lastName are copied from the assignedUser, and they are static so a later
	 * instance can show them again when dontShowWaitingThing is set.
	 */
	public static String firstName, lastName,accountSubTypeObjectString;
	Context mContext;
	TextView txtDescription, txtCharges, txtCurrency,
			txtDegree, txtDegree1;
	/**
	 * Asks for high-accuracy fixes with an interval of 8000 ms and a fastest interval of 16 ms.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(8000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	public static boolean redCross = false;
	static boolean removeBottomButtons;
	private static final int REQUEST_CANCELLATION = 105;
	/**
	 * True means no location channel has been subscribed yet. preapareToConnectToResponder
	 * subscribes only while it is true and then clears it, so the repeated polls subscribe only
	 * once.
	 */
	static boolean stopSubscription = true;
	/**
	 * Last userLocation read from the acceptedBy user. It keeps its previous value when a fetched
	 * row has no acceptedBy.
	 */
	public static ParseGeoPoint locAcceptedBy = null;
	double latitude, longitude;
	/**
	 * While true, onMapReady turns on the my-location layer. castingCallBack clears it when the
	 * first pin update arrives.
	 */
	public boolean firstTimeMap;
	TextView txtNotificationFirstName, txtNotificationLastName,
			txtTitle, txtTitleHeader;
	static String url;
	Button btnCancelRequest, btnNotificationCall, btnNotificationSms,
			btnNotificationChat, btnRequestEmergency;
	String contactNumber;
	ImageView imgBack;
	CircularImageView imgNotificationDetailsProfile;

	/**
	 * timer runs the first poll. timerRating runs the close/cancel poll and stays null until an
	 * assignedUser is found, which is why finish and onDestroy check it for null.
	 */
	Timer timer, timerRating;
	MyTimerTask myTimerTask;
	MyTimerTaskForCheckingCloseCanceledAndForRatingScreen myTimerTaskForCheckingCloseCanceledAndForRatingScreen;

	ParseFile mParseProfileImage;

	PubnubUtil pubnubUtil = PubnubUtil.getInstance();
	Document document;
	boolean isFirstTime, noPinPic;
	DocumentBuilder documentBuilder;
	boolean isHospital, isRepair, isPharmacy, isPolice, isBusStation,isBusStop,
			isPublicToilet, isAirport, isGas, isMetro;
	private GoogleMap mMap;
	private LatLng mCyviRoLatLng;

	/**
	 * objectRequest is null until the first poll succeeds, and the cancel button waits on that.
	 * After that, each successful fetch replaces it.
	 */
	ParseObject requestObject, objectRequest;
	private Location lastLocation = null;
	boolean connectionStatus = false;
	final MarkerOptions markerOptions = new MarkerOptions();
	boolean isVisible = true;
	public AlertDialog alert;
	private ImageView mImageForPin;
	public String valueNew, valueOld;
	/**
	 * Name of the subscribed location channel. Back, the menu and finish use it to unsubscribe.
	 */
	String channelName;

	/**
	 * Any message other than the literal "[1,\"Modified Channels\"]" text is handled as a location
	 * update. timetoken is parsed with Long.parseLong, so it must be numeric.
	 */
	public Callback subscribeCallback = new Callback() {
		@Override
		public void successCallback(String channel, Object message,
				String timetoken) {
			ChatUtils.getUTCDateFromNanoSec(Long.parseLong(timetoken));

			if (!message.toString().equalsIgnoreCase(
					"[1,\"Modified Channels\"]")) {
				// Clearing the flag here stops a later poll from subscribing a second time once
				// messages are flowing.
				stopSubscription = false;
				Log.e("Stop Subscription", "Stop Subscription is false now");
				castingCallBack(message.toString());
			}
		}

		@Override
		public void errorCallback(String channel, PubnubError error) {
		}

		@Override
		public void connectCallback(String channel, Object message) {
		}

		@Override
		public void disconnectCallback(String channel, Object message) {
		}
	};
	private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};
	private MyLocationTracker locationTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responder_waiting_new_sample);
		setUpMapIfNeeded();
		// Arms the one-time launch of the rating screen for this instance.
		cancelRequestAgain = true;
		cancelTimers = false;
		isFirstTime = true;
		firstTimeMap = true;
		stopSubscription = true;
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first poll runs after 5 seconds and then every 5 seconds. Each of the three branches
		// schedules the same task.
		try {
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask, 5000, 5000);
		} catch (NullPointerException e) {
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask, 5000, 5000);
		} catch (Exception ex) {
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask, 5000, 5000);
		}

		txtNotificationFirstName = (TextView) findViewById(R.id.txtNotificationFirstNameResponder);
		txtNotificationLastName = (TextView) findViewById(R.id.txtNotificationLastNameResponder);
		txtDegree = (TextView) findViewById(R.id.txtDegreeResponder);
		txtDegree1 = (TextView) findViewById(R.id.txtDegree1Responder);
		imgNotificationDetailsProfile = (CircularImageView) findViewById(R.id.imgNotificationDetailsProfileResponder);
		txtTitle = (TextView) findViewById(R.id.txtTitleResponders);
		txtTitleHeader = (TextView) findViewById(R.id.txtTitle);
		btnNotificationCall = (Button) findViewById(R.id.btnNotificationCallResponder);
		btnNotificationSms = (Button) findViewById(R.id.btnNotificationSmsResponder);
		btnNotificationChat = (Button) findViewById(R.id.btnNotificationChatResponder);
		// The three contact buttons stay disabled until a poll succeeds. The poll then enables
		// them and openButtons or closeButtons replaces their handlers.
		btnNotificationCall.setEnabled(false);
		btnNotificationSms.setEnabled(false);
		btnNotificationChat.setEnabled(false);

		// txtTitleString may have been set by another screen before this one started.
		try {
			txtTitleHeader.setText(txtTitleString);
		} catch (NullPointerException ex) {
			txtTitleHeader.setText("Emergency Request");
		}

		btnNotificationChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates the chat conversation for this request and records requestID as the open
				// chat channel in the shared Constants field before opening GroupChatActivity.
				ChatUtils.CreateNotificationConversation(getBaseContext(),
						requestID, "notification");
				Constants.sCURRENCT_OPENED_CHANNEL = requestID;
				boolean canChat = true;
				Intent intnt = new Intent(ResponderWaitingScreen.this,
						GroupChatActivity.class);
				intnt.putExtra("canChat", canChat);
				intnt.putExtra("isFromPeople", true);
				startActivity(intnt);

			}
		});

		removeBottomButtons = false;
		// Dismissed by the first successful poll or by the first location fix, whichever comes
		// first.
		showLoadingDialog();

		btnCancelRequest = (Button) findViewById(R.id.btnCancelRequestResponder);
		btnCancelRequest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null objectRequest means no poll has returned yet, so there is nothing to
				// cancel.
				if (objectRequest == null) {
					Toast.makeText(ResponderWaitingScreen.this, "Please wait!!!",
							Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ResponderWaitingScreen.this);
					builder.setTitle(getString(R.string.do_you_want_to_cancel_the_request));
					builder.setMessage(getString(R.string.by_canceling_this_request_you_are_confirming_that_the_you_are_informing_the_requester_that_you_are));
					builder.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// For an "alertResponder" request, the cancellation screen
										// opens on top and this screen stays. For any other type,
										// this screen is finished first, which also stops both
										// polls and leaves the channel.
										if (objectRequest.getString("type")
												.equals("alertResponder")) {
											CancellationEmergencyActivity.enableResponder = true;
											CancellationEmergencyActivity.req = objectRequest;
											Intent intent = new Intent(
													ResponderWaitingScreen.this,
													CancellationEmergencyActivity.class);
											startActivityForResult(intent,
													REQUEST_CANCELLATION);
										} else {
											CancellationEmergencyActivity.enableResponder = true;
											CancellationEmergencyActivity.req = objectRequest;
											finish();
											Intent intent = new Intent(
													ResponderWaitingScreen.this,
													CancellationEmergencyActivity.class);
											startActivityForResult(intent,
													REQUEST_CANCELLATION);
										}
									} catch (NullPointerException nex) {
										nex.printStackTrace();
									} catch (Exception nex) {
										nex.printStackTrace();
									}
								}
							});
					builder.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		// Restores the last shown responder from the static fields. If locAcceptedBy is null, the
		// block ends silently after the names and photo are set.
		if (ResponderWaitingScreen.dontShowWaitingThing) {
			try {
				txtNotificationLastName.setText(lastName);
				txtNotificationFirstName.setText(firstName);
				Picasso.with(getApplicationContext()).load(url)
						.placeholder(R.drawable.defaultface)
						.error(R.drawable.defaultface)
						.into(imgNotificationDetailsProfile);
				showHelpMarker(locAcceptedBy.getLatitude(),
						locAcceptedBy.getLongitude(), url);
			} catch (NullPointerException ex) {
			} catch (RuntimeException ex) {
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the returned result code equals REQUEST_CANCELLATION (105) and
		// removeBottomButtons is set. The request code is not checked.
		if (resultCode == REQUEST_CANCELLATION) {
			if (removeBottomButtons) {
				try {
					removeBottomButtons = false;
					btnCancelRequest.setVisibility(View.GONE);
					finish();
					myTimerTask.cancel();
					myTimerTaskForCheckingCloseCanceledAndForRatingScreen
							.cancel();
				} catch (NullPointerException nex) {
				} catch (Exception nex) {
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receivers are registered in onStart and removed in onStop, so each registration is
		// paired with exactly one removal.
		registerReceiver(refreshRequestNotifications, new IntentFilter(
				Constants.sREQUEST_NOTIFICATIONS));
		registerReceiver(showToastReceiver, new IntentFilter(
				Constants.sNOTIFICATION_TOAST));

		Log.e("Reg", "RWaiting");
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(refreshRequestNotifications);
		unregisterReceiver(showToastReceiver);

		Log.e("unReg", "RWaiting");
	}

	@Override
	protected void onResume() {
		// The tracker must exist before connect is called, and setUpLocationClientIfNeeded creates
		// it the first time only. onPause disconnects it again.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();

		// When another screen has set cancelTimers, this screen stops both polls, marks the rating
		// as completed for EmergencyActivity and closes.
		if (cancelTimers) {
			try {
				myTimerTask.cancel();
				myTimerTaskForCheckingCloseCanceledAndForRatingScreen.cancel();
				EmergencyActivity.fromRatingCompleted = true;
				finish();
			} catch (NullPointerException nex) {
			} catch (Exception nex) {
			}
		}
		super.onResume();
	}

	@Override
	protected void showMessageToast(String msg, String channel,
			boolean fromPeople) {
		try {
			// Only the first whitespace-separated word of the channel decides the display. For
			// example, "Emergency 42" matches a listed word, case-insensitively, and is shown as a
			// notification, while "abc123" is shown as a chat message. A null channel throws and
			// is also shown as chat.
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
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("your")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else {
				ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			}
		} catch (NullPointerException nex) {
			ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (ArrayIndexOutOfBoundsException nex) {
			ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (Exception ex) {
			ChatUtils.showChatMessage(this, msg, channel, fromPeople);
			System.out.print(ex.getMessage());
		}
	}

	public void cancelTimers() {
	}

	/**
	 * Timer tasks run on the timer's own thread, so the fetch is moved to the UI thread, where its
	 * callback updates views.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkingAnyIncomingResponder();
				}
			});
		}
	}

	/**
	 * Runs the close/cancel check every 5 seconds once a responder has been assigned. Like
	 * MyTimerTask, it hops to the UI thread.
	 */
	class MyTimerTaskForCheckingCloseCanceledAndForRatingScreen extends
			TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUI_To_Check_Cancel_Close_Request();
				}
			});
		}
	}

	/**
	 * Re-fetches the request by requestID. responderClosed is checked first, so if both flags are
	 * true, the closed path wins. Both paths open NormalRatingScreen rating "acceptedBy". Only the
	 * closed path passes the amount and currency symbol.
	 */
	private void refreshUI_To_Check_Cancel_Close_Request() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Requests");
		query.include("assignedUser");
		query.include("acceptedBy");
		query.getInBackground(requestID, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException ex) {
				if (ex == null) {
					dismissLoadingDialog();
					objectRequest = object;
					try {
						if (object.has("responderClosed")
								&& object.getBoolean("responderClosed")) {
							ResponderRatingScreen.sRequestObject = objectRequest;
							myTimerTaskForCheckingCloseCanceledAndForRatingScreen
									.cancel();
							// A tick may already be queued when the task is canceled, so this flag
							// lets only the first one finish the screen and start the rating
							// screen.
							if (cancelRequestAgain) {
								cancelRequestAgain = false;
								NormalRatingScreen.sRequestObject = objectRequest;
								Intent myintent = new Intent(
										ResponderWaitingScreen.this,
										NormalRatingScreen.class);
								NormalRatingScreen.requestForRating = "acceptedBy";
								NormalRatingScreen.requestType = "rate";
								// The amount is passed only when both amount and currencySymbol
								// are present. For example, a row with amount 50 and no
								// currencySymbol passes nothing.
								if (objectRequest.has("amount")
										&& objectRequest
												.has("currencySymbol")) {
									NormalRatingScreen.amount = objectRequest
											.getInt("amount");
									NormalRatingScreen.currencySymbol = objectRequest
											.getString("currencySymbol");
									NormalRatingScreen.amountCondition = true;
								}
								// finish also cancels both timers and unsubscribes, so the rating
								// screen starts with no poll still running.
								finish();
								startActivity(myintent);

							}
						} else if (object.has("responderCanceled")
								&& object.getBoolean("responderCanceled")) {
							myTimerTaskForCheckingCloseCanceledAndForRatingScreen
									.cancel();
							myTimerTask.cancel();
							if (cancelRequestAgain) {
								cancelRequestAgain = false;
								NormalRatingScreen.sRequestObject = objectRequest;
								Intent myintent = new Intent(
										ResponderWaitingScreen.this,
										NormalRatingScreen.class);
								NormalRatingScreen.requestForRating = "acceptedBy";
								NormalRatingScreen.requestType = "rate";
								finish();
								startActivity(myintent);
							}
						}
					} catch (NullPointerException nex) {
					} catch (RuntimeException nex) {
						nex.printStackTrace();
					} catch (Exception nex) {
					}

				} else {
					// Any fetch error ends the screen and stops this poll. The switch on the error
					// code has no case that acts.
					int errorCode = ex.getCode();
					finish();
					try {
						myTimerTaskForCheckingCloseCanceledAndForRatingScreen
								.cancel();
					} catch (NullPointerException nex) {
					} catch (Exception nex) {
					}
					switch (errorCode) {
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Subscribes to the channel only while stopSubscription is true and saves its name for the
	 * later unsubscribe. A PubnubException is only printed, and the flag stays cleared.
	 */
	public void preapareToConnectToResponder(Context context, String channel) {
		try {
			if (stopSubscription) {
				stopSubscription = false;
				channelName = channel;
				pubnubUtil.initialize(context).subscribe(channel,
						subscribeCallback);
			}
		} catch (PubnubException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the message as a PubnubMessage, and any parse failure drops the message. A null
	 * result becomes an empty message, which has no description and draws nothing. The description
	 * must be "lat,lon": for example, "12.5,77.25" gives lat 12.5 and lon 77.25.
	 */
	public void castingCallBack(String msg) {
		Gson gson = new Gson();

		PubnubMessage pMsg;
		try {
			pMsg = gson.fromJson(msg, PubnubMessage.class);
		} catch (IllegalStateException e) {
			return;
		} catch (NullPointerException e) {
			return;
		} catch (NumberFormatException e) {
			return;
		} catch (RuntimeException e) {
			return;
		} catch (Exception e) {
			return;
		}
		if (pMsg == null) {
			pMsg = new PubnubMessage();
		}
		valueOld = pMsg.getId();
		if (pMsg.getDescription() != null) {
			valueNew = "0";
			pMsg.getDescription().split(",");
			Double lat = Double.parseDouble(pMsg.getDescription().split(",")[0]);
			final Double lon = Double.parseDouble(pMsg.getDescription().split(
					",")[1]);
			Log.e("Lat, Lon", lat + " , " + lon);
			// call pin
			Handler mainHandler = new Handler(getMainLooper());
			try {
				final Double lat2 = lat;
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						// The old pin is cleared and the my-location layer turned off before the
						// new pin is drawn on the map already held.
						firstTimeMap = false;
						mMap.clear();
						mMap.setMyLocationEnabled(false);
						showHelpMarker(lat2, lon, url);
						Log.e("Show Pin Marker",
								"Here Lat and Lon are in Pin Block");
					}
				};
				mainHandler.post(myRunnable);
			} catch (NullPointerException ex) {
			} catch (Exception ex) {
			}

			System.out.print(lat + lon);
		}
	}

	/**
	 * Fetches the request with the assigned user's profile parts included. With no assignedUser
	 * yet, closeButtons runs and polling continues. With one, it fills the screen, subscribes to
	 * the responder's location, and swaps this poll for the close/cancel poll.
	 */
	private void checkingAnyIncomingResponder() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Requests");
		query.include("assignedUser");
		query.include("acceptedBy");
		query.include("assignedUser.accountSubTypeObject");
		query.include("assignedUser.specialisation");
		query.include("assignedUser.clinicInfo");
		query.include("assignedUser.timingArray");
		query.include("assignedUser.currency");
		query.include("assignedUser.awards");
		query.include("assignedUser.academicInfo");
		query.include("currency");
		query.getInBackground(requestID, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException ex) {
				if (ex == null) {
					btnNotificationCall.setEnabled(true);
					btnNotificationSms.setEnabled(true);
					btnNotificationChat.setEnabled(true);
					objectRequest = object;
					btnCancelRequest.setEnabled(true);
					try {
						dismissLoadingDialog();
						if (object.has("assignedUser")) {

							openButtons(object);

							// The channel name is "Location-" plus acceptedBy's objectId. For
							// example, the id "aB3" gives "Location-aB3".
							if (objectRequest.has("acceptedBy")) {
								String ch = objectRequest.getParseUser(
										"acceptedBy").getObjectId();
								preapareToConnectToResponder(
										ResponderWaitingScreen.this,
										"Location-" + ch);
							}

							ParseUser u = object.getParseUser("assignedUser");

							// The title is chosen in order Doctor, Nurse, EMT, and the first flag
							// that is true wins. If none is true, the title stays unchanged.
							if (u.has("isDoc") && u.getBoolean("isDoc") == true) {
								txtTitle.setText("Doctor");
							} else if (u.has("isNurse")
									&& u.getBoolean("isNurse") == true) {
								txtTitle.setText("Nurse");
							} else if (u.has("isEMT")
									&& u.getBoolean("isEMT") == true) {
								txtTitle.setText("EMT");
							}
							// Each entry with a non-blank degree overwrites the text. For example,
							// entries "MBBS" and then "MD" leave "MD" shown.
							if (u.has("academicInfo")) {
								List<ParseObject> objects = u
										.getList("academicInfo");
								ArrayList<ParseObject> mItems = (ArrayList<ParseObject>) objects;
								for (ParseObject objected : mItems) {
									if (objected.has("degree")
											&& objected.getString("degree")
													.trim().length() > 0) {
										txtDegree.setText(objected
												.getString("degree"));
									}
									if (objected.has("degree1")
											&& objected.getString("degree1")
													.trim().length() > 0) {
										txtDegree1.setText(objected
												.getString("degree1"));
									}
								}
							}
							// Ends the assignment poll. Any earlier rating timer is canceled
							// before a new one is made, so only one close/cancel poll runs.
							myTimerTask.cancel();
							if (timerRating != null)
								timerRating.cancel();
							timerRating = new Timer();
							myTimerTaskForCheckingCloseCanceledAndForRatingScreen = new MyTimerTaskForCheckingCloseCanceledAndForRatingScreen();
							timerRating
									.schedule(
											myTimerTaskForCheckingCloseCanceledAndForRatingScreen,
											5000, 5000);

							try {
								// If acceptedBy is missing or has no location and locAcceptedBy is
								// still null, the NullPointerException below is caught and no pin
								// is drawn.
								if (object.has("acceptedBy")) {

									try {
										locAcceptedBy = object.getParseObject(
												"acceptedBy").getParseGeoPoint(
												"userLocation");
									} catch (NullPointerException nex) {
										System.out.println(nex);
									} catch (Exception nex) {
										nex.printStackTrace();
									}
								}
								double latitude = locAcceptedBy.getLatitude();
								double longitude = locAcceptedBy
										.getLongitude();
								showHelpMarker(latitude, longitude, url);

							} catch (NullPointerException nex) {
								nex.printStackTrace();
							} catch (Exception nex) {
								nex.printStackTrace();
							}
							// Only in this case are the fetched names and photo written into the
							// static fields and shown.
							if (dontShowWaitingThing == false) {
								try {

									if (object.has("assignedUser")) {
										if (object.getParseObject(
												"assignedUser").has("firstName")) {
											firstName = object
													.getParseObject(
															"assignedUser")
													.getString("firstName");
										} else {
											firstName = "";
										}
										if (object.getParseObject(
												"assignedUser")
												.has("lastName")) {
											lastName = object.getParseObject(
													"assignedUser").getString(
													"lastName");
										} else {
											lastName = "";
										}

									}
									txtNotificationLastName.setText(lastName);
									txtNotificationFirstName.setText(firstName);
									// Looks up Academic_Info rows for the assigned user, and those
									// results can overwrite the degrees set above.
									getAcademicCert(object.getParseUser(
											"assignedUser").getObjectId());

									try {
										if (object.getParseObject(
												"assignedUser").has(
												"profileImage")) {
											mParseProfileImage = object
													.getParseObject(
															"assignedUser")
													.getParseFile(
															"profileImage");
											// The same url is handed to ResponderRatingScreen and
											// used for the map pin. It is "" when there is no
											// profile image or reading it fails.
											url = mParseProfileImage.getUrl();
										} else {
											url = "";
										}
										ResponderRatingScreen.url = url;
									} catch (NullPointerException e) {
										url = "";
									} catch (RuntimeException nex) {
										url = "";
									} catch (Exception e) {
										url = "";
									}

									if (mParseProfileImage == null
											|| "".equals(mParseProfileImage)) {
										Picasso.with(getApplicationContext())
												.load(R.drawable.defaultface)
												.into(imgNotificationDetailsProfile);
									} else {
										Picasso.with(getApplicationContext())
												.load(url)
												.placeholder(
														R.drawable.defaultface)
												.error(R.drawable.defaultface)
												.into(imgNotificationDetailsProfile);

									}

								} catch (NullPointerException nex) {
								} catch (RuntimeException nex) {
									nex.printStackTrace();
								} catch (Exception nex) {
								}
							}
						} else {
							// Does not have assignedUser yet.
							closeButtons();
						}
					} catch (NullPointerException nex) {
					} catch (RuntimeException nex) {
						nex.printStackTrace();
					} catch (Exception nex) {
					}
				} else {
					// Any fetch error ends the screen and stops this poll.
					finish();
					int errorCode = ex.getCode();
					try {

						myTimerTask.cancel();

					} catch (NullPointerException nex) {
					} catch (Exception nex) {
					}
					try {
						switch (errorCode) {
						default:
							break;
						}
					} catch (NullPointerException nex) {
					} catch (RuntimeException nex) {
						nex.printStackTrace();
					} catch (Exception nex) {
					}
				}
			}
		});
	}

	/**
	 * Fetches every Academic_Info row whose responderObjectID matches. The last row with a
	 * non-blank degree or degree1 decides each text, and an error leaves both unchanged.
	 */
	private void getAcademicCert(String id) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Academic_Info");
		query.whereEqualTo("responderObjectID", id);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException ex) {
				if (ex == null) {
					mItems = (ArrayList<ParseObject>) objects;
					for (ParseObject object : mItems) {
						if (object.has("degree")
								&& object.getString("degree").trim().length() > 0) {
							txtDegree.setText(object.getString("degree"));
						}
						if (object.has("degree1")
								&& object.getString("degree1").trim().length() > 0) {
							txtDegree1.setText(object.getString("degree1"));
						}
					}
				} else {
					int errorCode = ex.getCode();
					switch (errorCode) {
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Requests the map from the fragment when none is held yet and applies
	 * the map settings.
	 */
	private void setUpMapIfNeeded() {
		// This static flag is set to true on every call, which happens from both onCreate and
		// onResume.
		EmergencyActivity.oneTimeResponderRequestAtATime = true;
		try {
			// The map arrives asynchronously, so while mMap is null each call requests it again.
			if (mMap == null) {
				((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapResponderWaiting))
						.getMapAsync(new OnMapReadyCallback() {
							@Override
							public void onMapReady(GoogleMap googleMap) {
								// Delivered asynchronously, after this method has returned, so
								// the map settings are applied here.
								ResponderWaitingScreen.this.mMap = googleMap;
								try {
									googleMap.clear();
									googleMap.setOnMapClickListener(ResponderWaitingScreen.this);
									// Once a pin has been drawn, firstTimeMap is false and the
									// my-location dot stays off.
									if (!firstTimeMap) {
										googleMap.setMyLocationEnabled(false);
									} else {
										googleMap.setMyLocationEnabled(true);
									}
									googleMap.setBuildingsEnabled(true);
									googleMap.getUiSettings().setCompassEnabled(false);
									googleMap.setIndoorEnabled(true);
									googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
									googleMap.setTrafficEnabled(true);
								} catch (Exception nex) {
								}
							}
						});
			}
		} catch (NullPointerException nex) {
		} catch (Exception nex) {
		}
	}

	private void setUpLocationClientIfNeeded() {
		// The tracker is built only once per instance. Later calls reuse it.
		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {

				@Override
				public void onLocationFound(Location location) {
					dismissLoadingDialog();
					// The camera re-centres on the first fix, and after that only when the device
					// has moved more than 5 metres. For example, a 3 m move is ignored and a 6 m
					// move re-centres at zoom 14 with tilt 45.
					float diff = 0;
					try {
						if (lastLocation != null) {
							diff = location.distanceTo(lastLocation);
						}

						if (lastLocation == null || diff > 5) {
							LatLng latLng = new LatLng(location.getLatitude(),
									location.getLongitude());
							CameraPosition cameraPosition = new CameraPosition(
									latLng, 14, 45, 0);
							CameraUpdate cameraUpdate = CameraUpdateFactory
									.newCameraPosition(cameraPosition);
							if (mMap != null) {
								mMap.animateCamera(cameraUpdate, 25, null);
								mMap.getUiSettings().setZoomControlsEnabled(
										true);
								mMap.getUiSettings().setZoomGesturesEnabled(
										true);

								// lastLocation is updated only when the map exists, so a fix that
								// arrives before the map is applied again on the next fix.
								lastLocation = location;
							}

						}
					}
					catch (NullPointerException nex){
					}
					catch (Exception ex){
					}
				}
			};
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item leaves this screen. As with the back key, finish leaves the location
		// channel.
		if (myRequestEnable) {
			Intent intent = new Intent(this, MyRequestsActivity.class);
			finish();
			startActivityForResult(intent, 1);
		} else {
			finish();
		}
		return true;
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer.
	 */
	private void callView(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		startActivity(intent);
	}

	/**
	 * Opens the SMS composer addressed to the number with an empty body.
	 */
	private void smsView(String number) {
		String msg = "";
		String uri = "smsto:" + number;
		Intent intent_sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
		intent_sms.putExtra("sms_body", msg);
		intent_sms.putExtra("compose_mode", true);
		startActivity(intent_sms);
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	/**
	 * Inflates the custom marker layout, renders it to a bitmap and adds it as a marker at (lat,
	 * lng), after animating the camera there at zoom 18 and tilt 45 over 1000 ms. The pair (-1,
	 * -1) draws nothing. If the map is not ready yet, the exception is swallowed and no marker is
	 * added.
	 */
	private void showHelpMarker(double lat, double lng, String url) {
		MarkerOptions markerOptions = new MarkerOptions();
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View marker = inflater.inflate(R.layout.custom_marker_layout, null);
			ImageView noPic = (ImageView) marker.findViewById(R.id.img_pin_no_pic);
			mCyviRoLatLng = new LatLng(lat, lng);
			if (lat == -1 && lng == -1) {

			} else {
				mImageForPin = (ImageView) marker.findViewById(R.id.img_pin);
				CameraPosition cameraPosition = new CameraPosition(
						mCyviRoLatLng, 18f, 45f, 0f);
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate, 1000, null);
				markerOptions.position(mCyviRoLatLng);
				// When noPinPic is false, the responder photo, or the placeholder for a null url,
				// is loaded into the pin image.
				if (!noPinPic) {
					noPic.setVisibility(View.VISIBLE);
					// A responder without a picture has url "", which Picasso refuses; null shows the placeholder.
					Picasso.with(getApplicationContext()).load("".equals(url) ? null : url)
							.placeholder(R.drawable.defaultface)
							.error(R.drawable.defaultface).into(mImageForPin);
				} else {
					mImageForPin.setVisibility(View.VISIBLE);
					noPic.setVisibility(View.VISIBLE);
				}
				markerOptions
						.icon(BitmapDescriptorFactory
								.fromBitmap(createDrawableFromView(
										ResponderWaitingScreen.this, marker)));
				mMap.addMarker(markerOptions).setSnippet("CyviRo request");
			}
		} catch (NullPointerException nex) {
		} catch (Exception nex) {
		}
	}

	/**
	 * This is used to make Marker with Our Own design. First of all we
	 * inflate the layout which we wanted to show as marker and then create
	 * a drawable of that View and use it as a drawable for that marker.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		// The context must be an Activity, because it is cast to one to read the display size. The
		// view is laid out at the full display size and drawn into an ARGB_8888 bitmap of its
		// measured size.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here; other keys get the default handling. On back, it
		// unsubscribes from the saved channel. If nothing was ever subscribed, channelName is null
		// and the resulting exception is swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myRequestEnable) {
				Intent intent = new Intent(this, MyRequestsActivity.class);
				finish();
				try {
					pubnubUtil.initialize(getApplicationContext()).unsubscribe(
							channelName);
				} catch (NullPointerException nex) {
				} catch (Exception nex) {
				}
				startActivityForResult(intent, 1);
				Log.e("channelName ", "is Unsubscribed from MyRequest Page "
						+ channelName);
				stopSubscription = false;
			} else {
				try {
					pubnubUtil.initialize(getApplicationContext()).unsubscribe(
							channelName);
				} catch (NullPointerException nex) {

				} catch (Exception nex) {

				}
				finish();
				stopSubscription = false;
				Log.e("channelName ",
						"is Unsubscribed from Normal Page " + channelName);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Same exit as the back key in onKeyDown: either return to MyRequestsActivity or just
		// finish, leaving the location channel in both cases.
		if (myRequestEnable) {
			Intent intent = new Intent(this, MyRequestsActivity.class);
			finish();
			try {
				pubnubUtil.initialize(getApplicationContext()).unsubscribe(
						channelName);
				Log.e("channelName ", "is Unsubscribed from My Request Page "
						+ channelName);
				stopSubscription = false;
			} catch (NullPointerException nex) {
			} catch (Exception nex) {
			}
			startActivityForResult(intent, 1);
		} else {
			try {
				stopSubscription = false;
				pubnubUtil.initialize(getApplicationContext()).unsubscribe(
						channelName);
				Log.e("channelName ",
						"is Unsubscribed from Normal Page " + channelName);
			} catch (NullPointerException nex) {

			} catch (Exception nex) {

			}
			finish();
		}
	}

	/**
	 * Each handler reads contactNumber from the captured request at click time, so the number is
	 * the one from the fetch that called this method.
	 */
	public void openButtons(final ParseObject object) {

		btnNotificationCall.setEnabled(true);
		btnNotificationSms.setEnabled(true);
		btnNotificationChat.setEnabled(true);
		btnNotificationCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactNumber = object.getParseObject("assignedUser").getString(
						"contactNumber");
				callView(contactNumber);
			}
		});
		btnNotificationSms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactNumber = object.getParseObject("assignedUser").getString(
						"contactNumber");
				smsView(contactNumber);
			}
		});
		btnNotificationChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUtils.CreateNotificationConversation(getBaseContext(),
						requestID, "notification");

				Constants.sCURRENCT_OPENED_CHANNEL = requestID;
				boolean canChat = true;

				Intent intnt = new Intent(ResponderWaitingScreen.this,
						GroupChatActivity.class);
				intnt.putExtra("canChat", canChat);
				intnt.putExtra("isFromPeople", true);
				startActivity(intnt);
			}
		});
	}

	/**
	 * The buttons are enabled, but until a responder is assigned, each one only shows a dialog
	 * that cannot be cancelled, saying the responder is not available yet, which OK dismisses.
	 */
	public void closeButtons() {
		btnNotificationCall.setEnabled(true);
		btnNotificationSms.setEnabled(true);
		btnNotificationChat.setEnabled(true);

		btnNotificationCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = getString(R.string.responder_is_not_available_yet);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						ResponderWaitingScreen.this);
				builder1.setTitle(getString(R.string.attention));
				builder1.setCancelable(false);
				builder1.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				TextView myMsg = new TextView(ResponderWaitingScreen.this);
				myMsg.setText(msg);
				myMsg.setTextSize(18);
				myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				builder1.setView(myMsg);

				AlertDialog alert11 = builder1.create();

				alert11.show();
			}
		});

		btnNotificationSms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = "Responder is not available yet";
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						ResponderWaitingScreen.this);
				builder1.setTitle("Attention");
				builder1.setCancelable(false);
				builder1.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				TextView myMsg = new TextView(ResponderWaitingScreen.this);
				myMsg.setText(msg);
				myMsg.setTextSize(18);
				myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				builder1.setView(myMsg);

				AlertDialog alert11 = builder1.create();

				alert11.show();
			}
		});

		btnNotificationChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = getString(R.string.responder_is_not_available_yet);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						ResponderWaitingScreen.this);
				builder1.setTitle(getString(R.string.attention));
				builder1.setCancelable(false);
				builder1.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				TextView myMsg = new TextView(ResponderWaitingScreen.this);
				myMsg.setText(msg);
				myMsg.setTextSize(18);
				myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				builder1.setView(myMsg);

				AlertDialog alert11 = builder1.create();

				alert11.show();
			}
		});
	}

	// MultiDex
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs MultiDex support on the base context as soon as it is attached.
		MultiDex.install(this);
	}

	/** Leaving the screen stops both polls, so they cannot act for the next request. */
	@Override
	public void finish() {
		super.finish();
		timer.cancel();
		if (timerRating != null)
			timerRating.cancel();
		// A null channelName, meaning nothing was subscribed, throws here and is swallowed.
		try {
			pubnubUtil.initialize(getApplicationContext()).unsubscribe(
					channelName);
		} catch (Exception nex) {
		}
	}

	@Override
	public void onDestroy() {
		// Timer.cancel has no effect on a timer that is already cancelled, so cancelling again
		// after finish does no harm.
		timer.cancel();
		if (timerRating != null)
			timerRating.cancel();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the connect call in onResume, so location updates stop while the screen is
		// not in the foreground.
		if (locationTracker != null) {
			locationTracker.disConnect();
		}
	}

}
