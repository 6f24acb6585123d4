/*
 * Lets the user compose a request on a map: a description, an arrival date and time from two
 * chained pickers, up to two cropped photos, recipients, and a location equal to wherever the map
 * camera is centred. Photos go through camera or gallery, then crop, then UploadImages, which
 * attaches them to UploadedFiles rows held in the static fList. Sending saves those rows, then
 * picks one of three paths by row count to build params and call the Parse cloud function
 * createVirtualBodyGuard2. getResponderRate, called at creation, supplies region fields. With the
 * MYRequestVBG extra the screen instead shows a sent request read-only.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import entities.SearchedLocation;

import eu.janmuller.android.simplecropimage.CropImage;

import helper.AutoLocationSearchUtil;
import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;
import helper.MyLocationTracker;
import helper.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import bolts.Continuation;
import bolts.Task;
import cyviro.adapters.ContactsAdapterForTesting;
import cyviro.adapters.GooglePlacesAutocompleteAdapter;
import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.CircularImageView;

public class VirtualBodyGuardActivity extends BaseActivity implements
		GoogleMap.OnMapClickListener {
	/**
	 * Reused marker template. The search handlers replace it without adding it to the map, while
	 * extractRequestVBG sets the flag icon, position and title on it and adds it as the request's
	 * marker.
	 */
	MarkerOptions markerOptions = new MarkerOptions();
	ImageView imgTaxi, imgCabDriver;
	/**
	 * lockTaxiImage and lockCabDriverImage turn on tapping a photo to open it full size once a
	 * picture is attached. lockImageTaxiClear and lockImageTaxiDriverClear gate the dialog's Clear
	 * item and are true only while that slot's row is in fList with a user photo. btnTaxi tells
	 * the crop result which slot it belongs to. noImages drives sendVirtualBodyGuardRequest and
	 * resize drives the panel toggle.
	 */
	boolean noImages, resize, onlycab, onlyTaxiDriver, lockTaxiImage,
			lockCabDriverImage, lockImageTaxiDriverClear, lockImageTaxiClear,
			btnTaxi, btnCab;
	private GoogleMap mMap;
	private SupportMapFragment mMapFragment;
	CheckBox checkBox;
	private EditText mEdtTimePicker;
	private static String mDateSelected;
	CircularImageView btnResize;
	/**
	 * Shared by showDateTime and showTime: the date picker writes year, month and day into it and
	 * the time picker then adds hour and minute, so sendDate is built from both dialogs in that
	 * order.
	 */
	final Calendar cal = Calendar.getInstance();
	Date dateObj, sendDate;
	/**
	 * Scratch file that both the camera and the gallery write into before cropping. onCreate sets
	 * it to an external media file when storage is mounted, otherwise to user_profile.jpg under
	 * the app's files directory.
	 */
	private File mFilePic;
	private static final int REQUEST_CODE_GALLERY = 101;
	private static final int REQUEST_CODE_CAMERA = 102;
	private static final int REQUEST_CODE_CROP = 104;
	/**
	 * These are static, so their values survive across instances of this screen until onCreate or a
	 * send path resets them to null.
	 */
	static byte[] dataByteTaxi, myRequestByteDataFrontImage,
			dataByteDriver;
	/**
	 * Holds the driver photo while composing (set by updateCabDriverPic) but the taxi photo in
	 * read-only mode (set by viewRequest from vbTaxiCapImage), so the same field feeds
	 * imgCabDriver in one mode and imgTaxi in the other.
	 */
	static byte[] byteDataTaxiDriverImage;
	/**
	 * Mirror of the field above: the taxi photo while composing, set by updateTaxiPic and attached
	 * to the taxi row by UploadImages, and the driver photo in read-only mode.
	 */
	static byte[] byteDataCabImage;
	TextView txtUploadTaxi, txtUploadCabDriver, txtLocation, btn_ContactsAddition;
	/**
	 * The map camera's current target, written by the camera change listener set in
	 * setUpMapIfNeeded. These, not the device location, are the coordinates sent as geoLat and
	 * geoLong, so moving the map moves the request location.
	 */
	private static double latitude;
	private static double longitude;
	private static final int REQUEST_CONTACTS = 105;

	/**
	 * The two upload rows of class UploadedFiles, one per photo slot. They are created in onCreate
	 * and found in fList by object identity.
	 */
	ParseObject updateTaxiParseObject, updateTaxiDriverObject;
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(199000).setFastestInterval(36).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private EditText mEdtDescription;
	private AutoCompleteTextView mEdtSearchLocation;
	private Button mBtnStandard;
	private Button mBtnHybrid;
	RelativeLayout mapLayoutRL;
	private ImageView mImagePin;
	private Location lastLocation = null;
	/**
	 * Hands the next URL to PlacesAPICall or PlacesDetailAPICall. Both tasks read this one field,
	 * so a second lookup started before the first task reads it would replace its URL.
	 */
	private String mUrlString;
	/**
	 * Upload rows to save before sending: empty, or holding updateTaxiParseObject and/or
	 * updateTaxiDriverObject once each. VirtualBodygarudReqest branches on its size, and onCreate
	 * replaces it.
	 */
	static List<ParseObject> fList;
	List<String> SelectedContacts;
	/**
	 * Extra recipients. onCreate gives it a new list, and the contacts button hands this same list
	 * to the contacts screen and adapter, so entries they add appear here and go out as
	 * otherContacts.
	 */
	static List<String> fListContacts;
	String place_id;
	boolean isTimeAvailable;
	/**
	 * Reply of getResponderRate, kept only when it reports isHomeServiceAvailable. The sendVBG
	 * methods read its state, country and currency pointers and use its own id as the city.
	 */
	ParseObject FeeObject;

	/**
	 * Cloud call arguments. A sendVBG method creates the map and adds the shared fields, then the
	 * sendCall method it calls adds the rest and sends it, so the two must run in that order.
	 */
	HashMap<String, Object> params;

	LatLng latLng;

	/**
	 * Autocomplete results, refilled by PlacesAPICall in the background and read by index in its
	 * result dialog.
	 */
	ArrayList<SearchedLocation> mSearchList = new ArrayList<SearchedLocation>();
	private MyLocationTracker locationTracker;
	/**
	 * Shared holder for the device's last applied location: the location tracker writes it and
	 * UpdateFeeObject reads it.
	 */
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti
			.getInstance();

	public String currencySymbol = "";
	public String country = "";
	public String state = "";
	public String city = "";
	RelativeLayout ll_StartTrip;

	/**
	 * String markers. withoutArguments selects the one-photo send path and is cleared after each
	 * dispatch. clearTaxi and clearTaxiDriver make the next UploadImages call for that slot
	 * replace its photo with the default picture, and UploadImages empties them again.
	 */
	String withoutArguments, withArguments, clearTaxi, clearTaxiDriver;

	int selectedHourPicker;
	int selectedMinutePicker;
	/**
	 * Object ids of the saved upload rows, filled after the rows are saved and sent as
	 * vbTaxiDriverImage and vbTaxiCapImage.
	 */
	static String vbCabDriver, vbTaxiCab;
	static final int DATE_PICKER_ID = 1111;
	static final int TIME_DIALOG_ID = 999;
	LinearLayout otherLayout;
	
	/** A sent request shown read-only (extra MYRequestVBG); that mode shows byteDataCabImage as the driver. */
	public static Intent viewRequest(Context ctx, ParseObject request) {
		// Coordinates go through Constants because extractRequestVBG reads them back from there
		// when the screen resumes.
		Constants.sVBG_Latitude = request.getParseGeoPoint("location").getLatitude();
		Constants.sVBG_Longitude = request.getParseGeoPoint("location").getLongitude();
		// Each photo is fetched from its row only if not yet loaded. Any failure, including a
		// missing pointer, leaves that slot null, and extractRequestVBG then skips loading it.
		byteDataCabImage = photo(request, "vbTaxiDriverImage");
		byteDataTaxiDriverImage = photo(request, "vbTaxiCapImage");
		// Uses the same pattern as the time picker's text, so read-only mode shows the date
		// exactly as the compose screen would.
		return new Intent(ctx, VirtualBodyGuardActivity.class).putExtra("MYRequestVBG", true)
				.putExtra("expectedTime", new SimpleDateFormat("EE, MMMM dd, yyyy hh:mm a").format(request.getDate("date")))
				.putExtra("description", request.getString("description"));
	}

	/**
	 * Walks from the request to the pointed-to row and then to its file, and downloads the bytes
	 * with blocking calls on the calling thread. Any exception yields null.
	 */
	private static byte[] photo(ParseObject request, String key) {
		try {
			return request.getParseObject(key).fetchIfNeeded().getParseFile("file").getData();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.virtualbodyguard);

		// viewRequest fills byteDataCabImage and byteDataTaxiDriverImage before the screen starts,
		// which is why only dataByteTaxi and dataByteDriver are cleared here.
		lockCabDriverImage = false;
		lockTaxiImage = false;
		lockImageTaxiDriverClear = false;
		lockImageTaxiClear = false;
		dataByteTaxi = null;
		dataByteDriver = null;

		// init must run first, because everything below uses the views it looks up.
		init();
		
		// Looks up the service region from the shared location. If getsMY_LOCATION yields null,
		// the dereference throws NullPointerException, which is logged; FeeObject stays null and
		// requests then go without region fields.
		try {
			UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION()
					.getLatitude(), locationPubnubIniti.getsMY_LOCATION()
					.getLongitude());
		} catch (NullPointerException e) {
			Log.e("NullPointExce", "VBG");
		}

		// Read-only mode hides the send button and turns off both photo upload links.
		if (getIntent().hasExtra("MYRequestVBG")) {
			try {

				ll_StartTrip.setVisibility(View.INVISIBLE);
			} catch (NullPointerException e) {
			} catch (Exception e) {
			}
			txtUploadCabDriver.setEnabled(false);
			txtUploadTaxi.setEnabled(false);
		} else {
			ll_StartTrip.setVisibility(View.VISIBLE);
		}

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// Fresh UploadedFiles rows for each screen. UploadImages fills their description and file,
		// and the same rows are reused across replace and clear.
		updateTaxiParseObject = new ParseObject("UploadedFiles");

		updateTaxiDriverObject = new ParseObject("UploadedFiles");
		// Both static lists are replaced here, dropping rows and contacts from any earlier
		// instance.
		fList = new ArrayList<ParseObject>();
		fListContacts = new ArrayList<String>();

		mBtnStandard.setOnClickListener(standardButtonOnClickListener);
		mBtnHybrid.setOnClickListener(hybridButtonOnClickListener);
		mBtnHybrid.setTransformationMethod(null);
		mBtnStandard.setTransformationMethod(null);

		mBtnStandard.setBackgroundResource(R.drawable.map_btn_left_selected);

		// Setting isTimeAvailable to true tells showDateTime to chain on to the time picker after
		// a date is accepted.
		mEdtTimePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isTimeAvailable = true;
				showDateTime();
			}
		});

		ll_StartTrip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getIntent().hasExtra("MYRequestVBG")) {
					txtLocation.setVisibility(View.INVISIBLE);
				} else {
					// Fetches the current user with its lastVBRequest pointer included, so the
					// status check below needs no second fetch.
					ParseQuery<ParseUser> query = ParseUser.getQuery();
					query.whereEqualTo("objectId", ParseUser.getCurrentUser()
							.getObjectId()).include("lastVBRequest");
					query.findInBackground(new FindCallback<ParseUser>() {

						@Override
						public void done(List<ParseUser> list, ParseException e) {
							if (e == null) {
								// The query matches one object id, so this loop runs at most once.
								// An empty result sends nothing and shows nothing.
								for (ParseObject pObject : list) {
									// Sends only when there is no previous request or its status
									// is anything but open, ignoring case. Otherwise a
									// non-cancelable dialog leads the user to the requests list
									// and closes this screen.
									if (!pObject.has("lastVBRequest")
											|| !pObject.getParseObject(
													"lastVBRequest").getString(
													"status").equalsIgnoreCase(
													"open")) {
										VirtualBodygarudReqest();
									} else {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(
												VirtualBodyGuardActivity.this);
										builder1.setTitle("Dear User");
										builder1.setMessage("Your last Virtual Bodyguard Request is open, You can not send another request unless you cancel that request");
										builder1.setCancelable(false);
										builder1.setNeutralButton(
												"Open Request",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														startActivity(new Intent(
																VirtualBodyGuardActivity.this,
																MyRequestsActivity.class));
														finish();
													}
												});
										AlertDialog alert11 = builder1.create();
										alert11.show();
									}
								}
							} else {
								// Only these three codes show a toast; any other error code ends
								// silently.
								int errorcode = e.getCode();
								switch (errorcode) {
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

								}
							}
						}
					});
				}
			}

		});

		mBtnStandard.setBackgroundResource(R.drawable.map_btn_left_selected);
		mBtnStandard.setTextColor(Color.WHITE);

		// GPS
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only prompts the user; the screen carries on whether or not location gets enabled.
		if (!isLocationEnabled(VirtualBodyGuardActivity.this)) {
			showGPSDisabledAlertToUser();
		}

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// mFilePic is chosen once here, so for this screen the camera and gallery share the
			// same scratch file.
			mFilePic = ChatUtils.getOutputMediaFile(REQUEST_CODE_GALLERY);
		} else {
			mFilePic = new File(getFilesDir(), "user_profile.jpg");
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchLocation = mEdtSearchLocation.getText()
						.toString();
				if (searchLocation == null || searchLocation.equals("")) {
					return;
				}
				getPlacesUrl(searchLocation);
			}
		};

		// Two independent checks. In read-only mode the tap opens the sent driver photo, and once
		// a driver photo is attached while composing it opens that one. Each path writes the
		// bitmap to storage, registers it with the gallery and hands a file URI to an image
		// viewer.
		imgCabDriver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getIntent().hasExtra("MYRequestVBG")
						&& byteDataCabImage != null) {
					Bitmap bMap = Utils.loadProfileImage(
							VirtualBodyGuardActivity.this, byteDataCabImage,
							imgCabDriver);
					if (bMap != null) {
						String path = "";
						try {
							path = Utils.saveToInternalStorage(bMap,
									VirtualBodyGuardActivity.this, v);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Utils.galleryAddPic(path, VirtualBodyGuardActivity.this);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://" + path);
						intent.setDataAndType(uri, "image/*");
						startActivity(intent);
					}

				}
				if (lockCabDriverImage) {

					Bitmap bMap = Utils.loadProfileImage(
							VirtualBodyGuardActivity.this,
							byteDataTaxiDriverImage, imgCabDriver);
					if (bMap != null) {
						String path = "";
						try {
							path = Utils.saveToInternalStorage(bMap,
									VirtualBodyGuardActivity.this, v);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Utils.galleryAddPic(path, VirtualBodyGuardActivity.this);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://" + path);
						intent.setDataAndType(uri, "image/*");
						startActivity(intent);

					}
				}
			}
		});

		// Same as the driver image with the fields crossed: read-only mode shows
		// byteDataTaxiDriverImage, and compose mode, once lockTaxiImage is set, shows
		// byteDataCabImage, matching which field holds the taxi photo in each mode.
		imgTaxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getIntent().hasExtra("MYRequestVBG")
						&& byteDataTaxiDriverImage != null) {
					Bitmap bMap = Utils.loadProfileImage(
							VirtualBodyGuardActivity.this,
							byteDataTaxiDriverImage, imgTaxi);
					if (bMap != null) {
						String path = "";
						try {
							path = Utils.saveToInternalStorage(bMap,
									VirtualBodyGuardActivity.this, v);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Utils.galleryAddPic(path, VirtualBodyGuardActivity.this);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://" + path);
						intent.setDataAndType(uri, "image/*");
						startActivity(intent);

					}
				}
				if (lockTaxiImage) {

					Bitmap bMap = Utils.loadProfileImage(
							VirtualBodyGuardActivity.this, byteDataCabImage,
							imgTaxi);
					if (bMap != null) {
						String path = "";
						try {
							path = Utils.saveToInternalStorage(bMap,
									VirtualBodyGuardActivity.this, v);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Utils.galleryAddPic(path, VirtualBodyGuardActivity.this);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://" + path);
						intent.setDataAndType(uri, "image/*");
						startActivity(intent);

					}
				}

			}
		});

		// Suggestions come from the places adapter. Picking one only recentres the camera, and
		// because the camera listener copies the target into latitude and longitude, that pick
		// becomes the request location.
		mEdtSearchLocation
				.setAdapter(new GooglePlacesAutocompleteAdapter(this,
						R.layout.list_item));

		mEdtSearchLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int i,
					long l) {
				AutoLocationSearchUtil data = (AutoLocationSearchUtil) adapterView
						.getItemAtPosition(i);

				mEdtSearchLocation.setText(data.address + "");
				Toast.makeText(VirtualBodyGuardActivity.this,
						data.location.lati + "", Toast.LENGTH_SHORT).show();
				double lati = data.location.lati;
				double longi = data.location.longi;
				LatLng latLng = new LatLng(lati, longi);

				// Clearing the map also removes any request marker. The fresh MarkerOptions is not
				// added, so no pin is drawn here.
				mMap.clear();
				markerOptions = new MarkerOptions();
				markerOptions.position(latLng);
				mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			}
		});

		btn_ContactsAddition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The list is passed by static reference rather than as an extra, so the contacts
				// screen edits this very list. The count it returns is shown in onActivityResult.
				Intent intent = new Intent(VirtualBodyGuardActivity.this,
						ContactsActivityDBForVirtualBodyGuard.class);
				ContactsActivityDBForVirtualBodyGuard.fListContacts = fListContacts;
				ContactsAdapterForTesting.fListContacts = fListContacts;

				startActivityForResult(intent, REQUEST_CONTACTS);

			}
		});

		// resize true means the form panel is showing; each tap flips both the flag and the panel
		// between VISIBLE and GONE.
		resize = true;
		btnResize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (resize == true) {
					otherLayout.setVisibility(View.GONE);
					resize = false;
				} else {
					resize = true;
					otherLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		if (checkBox.isChecked()) {
		}

		// Item indexes follow the items array: 0 is camera, 1 is gallery, 2 is clear. btnTaxi
		// false routes the cropped result to the driver slot.
		txtUploadCabDriver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] items = { "Take Photo", "Choose Photo", "Clear" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						v.getContext());
				builder.setCancelable(true);
				builder.setTitle("Upload Photo");
				builder.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 1) {
									Intent photoPickerIntent = new Intent(
											Intent.ACTION_PICK);
									photoPickerIntent.setType("image/*");
									btnTaxi = false;
									startActivityForResult(photoPickerIntent,
											REQUEST_CODE_GALLERY);
								}
								if (item == 0) {
									btnTaxi = false;
									takeProflePicture();
									dialog.dismiss();
								}
								if (item == 2) {
									// Clear does nothing until a driver photo was attached. It
									// swaps the row's file for the default picture, keeps the row
									// in fList and turns off tap-to-view.
									if (lockImageTaxiDriverClear) {
										btnTaxi = false;
										lockCabDriverImage = false;
										clearTaxiDriver = "clearTaxiDriver";
										UploadImages("onlyTaxiDriver");
										Utils.loadCabImage(
												VirtualBodyGuardActivity.this,
												null, imgCabDriver);
									}
								}
							}
						}).setNegativeButton("Cancel", null);

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		// Same dialog for the taxi slot, with btnTaxi true so the crop result goes to
		// updateTaxiPic.
		txtUploadTaxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence[] items = { "Take Photo", "Choose Photo", "Clear" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						v.getContext());
				builder.setCancelable(true);
				builder.setTitle("Upload Photo");
				builder.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 1) {
									Intent photoPickerIntent = new Intent(
											Intent.ACTION_PICK);
									photoPickerIntent.setType("image/*");
									btnTaxi = true;
									startActivityForResult(photoPickerIntent,
											REQUEST_CODE_GALLERY);
								}
								if (item == 0) {
									btnTaxi = true;
									takeProflePicture();
									dialog.dismiss();
								}
								if (item == 2) {
									if (lockImageTaxiClear) {
										btnTaxi = true;
										lockTaxiImage = false;
										clearTaxi = "clearTaxi";
										UploadImages("onlyTaxi");
										Utils.loadTaxiImage(
												VirtualBodyGuardActivity.this,
												null, imgTaxi);
									}
								}
							}
						}).setNegativeButton("Cancel", null);

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/** GET PRICE */
	public void UpdateFeeObject(final double lati, final double longi) {
		// The caller's coordinates are sent only while a shared location exists; otherwise the
		// string "0" goes for both GeoLat and GeoLong.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			if (locationPubnubIniti.getsMY_LOCATION() != null) {
				params.put("GeoLat", lati);
				params.put("GeoLong", longi);
			} else {
				params.put("GeoLat", "0");
				params.put("GeoLong", "0");
			}
		} catch (NullPointerException nullPointEx) {
			params.put("GeoLat", "0");
			params.put("GeoLong", "0");
		} catch (Exception ex) {
			return;
		}

		try {
			ParseCloud.callFunctionInBackground("getResponderRate", params,
					new FunctionCallback<ParseObject>() {

						@Override
						public void done(ParseObject object, ParseException e) {
							dismissLoadingDialog();
							// Entered when either a reply or an error is present; if both are null
							// nothing happens. If the availability check throws
							// NullPointerException, FeeObject takes whatever object arrived. An
							// error whose message is Service not available shows a toast.
							if (object != null || e != null) {
								if (e == null) {

									try {
										if (object.has("isHomeServiceAvailable")
												&& object
														.getBoolean("isHomeServiceAvailable")) {
											FeeObject = object;
										}
									} catch (NullPointerException e1) {
										FeeObject = object;
									} catch (Exception e1) {
									}
								} else if (e.getMessage().equalsIgnoreCase(
										"Service not available")) {
									try {
										Toast.makeText(
												getApplicationContext(),
												"Service is not available in your area",
												Toast.LENGTH_LONG).show();
									} catch (WindowManager.BadTokenException ex) {
										ex.printStackTrace();
									} catch (NullPointerException ex) {
										ex.printStackTrace();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}
					});
		} catch (WindowManager.BadTokenException ex) {
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (ClassCastException nex) {
			Log.e("loadResponder ===>", "" + nex.getMessage());
			nex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uploads the photos' files, then saves their rows. Parse's deep save of rows with files still
	 * to upload now and then fails with "Unable to save a ParseObject with a relation to a cycle"
	 * (code -1, which the callers don't report) when an upload ends while it checks the rows.
	 */
	private static void saveAllInBackground(final List<ParseObject> rows, final SaveCallback callback) {
		// Row saves wait for every file task. continueWith runs even if an upload faulted, so an
		// upload failure surfaces only through the row save. Every row must already carry a file
		// under the key file, or getParseFile returns null and the loop throws.
		List<Task<Void>> files = new ArrayList<Task<Void>>();
		for (ParseObject row : rows)
			files.add(row.getParseFile("file").saveInBackground());
		Task.whenAll(files).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) {
				ParseObject.saveAllInBackground(rows, callback);
				return null;
			}
		});
	}

	/**
	 * Asks for confirmation, then branches on fList.size(): exactly one row goes the one-photo
	 * path, two or more the both-photos path, none the no-photo path. Each path first needs a
	 * non-empty description and arrival time text.
	 */
	public void VirtualBodygarudReqest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				VirtualBodyGuardActivity.this);
		builder.setTitle("Attention");
		builder.setMessage("Do you want to send your Virtual Bodyguard request?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// One row: save it, then record its id. A null dataByteTaxi means the row holds
				// the driver photo, and the same test applies the other way round. For example,
				// with only a taxi photo vbTaxiCab gets the id, and sendCallAnyOneImage later sets
				// the same ids again from the same checks.
				if (fList.size() == 1) {
					if (!mEdtDescription.getText().toString().equals("")
							&& !mEdtTimePicker.getText().toString()
									.equals("")) {
						showLoadingDialog();
						withoutArguments = "withoutArguments";
						saveAllInBackground(fList,
								new SaveCallback() {
									@Override
									public void done(ParseException e) {
										if (e == null) {
											dismissLoadingDialog();
											if (dataByteTaxi == null) {
												vbCabDriver = fList.get(0)
														.getObjectId();
											}
											if (dataByteDriver == null) {
												vbTaxiCab = fList.get(0)
														.getObjectId();
											}
											sendVirtualBodyGuardRequest();
										} else {

											dismissLoadingDialog();

											int errorcode1 = e.getCode();
											switch (errorcode1) {
											case ParseException.CONNECTION_FAILED:
												Toast.makeText(
														getBaseContext(),
														"Internet connection has some problem",
														Toast.LENGTH_LONG)
														.show();
												break;
											case ParseException.OBJECT_NOT_FOUND:
												Toast.makeText(
														getBaseContext(),
														"Internet connection has some problem",
														Toast.LENGTH_LONG)
														.show();
												break;
											case ParseException.TIMEOUT:
												Toast.makeText(
														getBaseContext(),
														"Internet connection has some problem",
														Toast.LENGTH_LONG)
														.show();
												break;

											}

										}
									}
								});
					} else {
						Toast.makeText(VirtualBodyGuardActivity.this.getBaseContext(),"Please enter the expected time of arrival", 
								Toast.LENGTH_SHORT).show();
					}

				}

				else if (fList.size() > 0) {
					if (!mEdtDescription.getText().toString().equals("")
							&& !mEdtTimePicker.getText().toString()
									.equals("")) {
						showLoadingDialog();
						withArguments = "withArguments";
						saveAllInBackground(fList,
								new SaveCallback() {
									@Override
									public void done(ParseException e) {
										if (e == null) {
											dismissLoadingDialog();
											vbCabDriver = fList.get(0)
													.getObjectId();

											vbTaxiCab = fList.get(1)
													.getObjectId();
											dismissLoadingDialog();
											sendVirtualBodyGuardRequest();
										} else {
											dismissLoadingDialog();
											int errorcode1 = e.getCode();
											switch (errorcode1) {
											case ParseException.CONNECTION_FAILED:
												Toast.makeText(
														getBaseContext(),
														"Internet connection has some problem",
														Toast.LENGTH_LONG)
														.show();
												break;
											case ParseException.OBJECT_NOT_FOUND:
												Toast.makeText(
														getBaseContext(),
														"Internet connection has some problem",
														Toast.LENGTH_LONG)
														.show();
												break;
											case ParseException.TIMEOUT:
												Toast.makeText(
														getBaseContext(),
														"Internet connection has some problem",
														Toast.LENGTH_LONG)
														.show();
												break;

											}

										}
									}
								});
					} else {
						
						
						Toast.makeText(VirtualBodyGuardActivity.this.getBaseContext(),"Please enter the expected time of arrival", 
								Toast.LENGTH_SHORT).show();
						
					}

				}

				else if (fList.size() == 0) {

					if (!mEdtDescription.getText().toString().equals("")
							&& !mEdtTimePicker.getText().toString()
									.equals("")) {
						withArguments = "withArguments";
						noImages = true;
						sendVirtualBodyGuardRequest();
					} else {
						
						Toast.makeText(VirtualBodyGuardActivity.this.getBaseContext(),"Please enter the expected time of arrival", 
								Toast.LENGTH_SHORT).show();
						
					}

				}

			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		// From KitKat on, the single LOCATION_MODE setting decides. If it can't be read,
		// locationMode stays 0, the value of LOCATION_MODE_OFF, so the result is false. Older
		// versions count location as on when any provider is listed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			return locationMode != Settings.Secure.LOCATION_MODE_OFF
					&& locationMode != 0;

		} else {
			locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}

	}

	public void showTime() {
		// The dialog opens at the current hour and minute in 12-hour form. On set, the chosen time
		// is merged into cal with seconds zeroed and becomes sendDate, which the request sends as
		// datetime.
		final Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		TimePickerDialog tpd = new TimePickerDialog(
				VirtualBodyGuardActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {

						cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
						cal.set(Calendar.MINUTE, minute);
						cal.set(Calendar.SECOND, 0);

						sendDate = cal.getTime();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"EE, MMMM dd, yyyy hh:mm a");
						mEdtTimePicker.setText(dateFormat.format(sendDate)
								.toString());

						isTimeAvailable = true;

					}
				}, mHour, mMinute, false);
		// Shows only when reached from the date flow with isTimeAvailable true, and clears the
		// flag before showing; choosing a time sets it true again.
		if (isTimeAvailable) {
			isTimeAvailable = false;
			tpd.show();
		} else {
			tpd.dismiss();
		}

	}

	public void showDateTime() {

		Date d1 = new Date();
		// Resetting cal to now makes the picker open on today and drops any earlier choice.
		cal.setTime(d1);
		new DatePickerDialog(VirtualBodyGuardActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// Rejects any date before today with a toast and leaves cal unchanged. For
						// example, with today as day 15 of month index 5, day 14 of that month is
						// refused and day 15 accepted. Earlier times on today's date are not
						// checked.
						int thisYear = Calendar.getInstance().get(
								Calendar.YEAR);
						if (y < thisYear) {
							Toast.makeText(getBaseContext(),
									"Please select a proper year",
									Toast.LENGTH_SHORT).show();
							return;
						}
						int thisMonth = Calendar.getInstance().get(
								Calendar.MONTH);
						// Month and day only matter when the earlier parts equal today's
						if (y == thisYear && m < thisMonth) {
							Toast.makeText(getBaseContext(),
									"Please select a proper month",
									Toast.LENGTH_SHORT).show();
							return;
						}
						int today = Calendar.getInstance().get(
								Calendar.DAY_OF_MONTH);
						if (y == thisYear && m == thisMonth && d < today) {
							Toast.makeText(getBaseContext(),
									"Please select a proper day",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The date is written before the time picker opens, so showTime merges
						// hour and minute onto the chosen day.
						cal.set(Calendar.YEAR, y);
						cal.set(Calendar.MONTH, m);
						cal.set(Calendar.DAY_OF_MONTH, d);
						if (isTimeAvailable)
							showTime();

					}// onDateSet
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();

	}

	private void takeProflePicture() {
		String state;

		// With mounted storage the camera writes the full photo into mFilePic. Otherwise the
		// output extra is null and the camera returns only a bitmap under data, which
		// onActivityResult saves to mFilePic.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			
			Uri mCapturedImageURI = null;
			
			state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				
				mCapturedImageURI = Uri.fromFile(mFilePic);
				
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checked on the result code, not the request code, and before the RESULT_OK test: a
		// result code of 105 with an int list_size updates the counter.
		if (resultCode == 105) {
			TextView txtCounter = (TextView) findViewById(R.id.txtCounter);
			String MMessage1 = String.valueOf(data.getExtras().getInt(
					"list_size"));
			txtCounter.setText(MMessage1);
		}

		if (resultCode == RESULT_OK) {

			// Camera and gallery both end in the crop screen on mFilePic. The crop result is
			// routed by btnTaxi, which was set when the upload dialog item was picked.
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:

				// Without mounted external storage the camera has no output file, so the
				// returned bitmap is written to mFilePic for the crop step.
				if (!Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())
						&& data != null && data.getExtras() != null
						&& data.getExtras().get("data") instanceof Bitmap) {
					try {
						FileOutputStream cameraOutputStream = new FileOutputStream(
								mFilePic);
						((Bitmap) data.getExtras().get("data")).compress(
								Bitmap.CompressFormat.JPEG, 100, cameraOutputStream);
						cameraOutputStream.close();
					} catch (IOException e) {
						Log.e("MainLanding", "Error while creating temp file", e);
					}
				}
				startCropImage();

				break;

			case REQUEST_CODE_GALLERY:

				try {
					// Copies the picked image into mFilePic so the crop screen reads a local file.
					// Any failure is logged and no crop starts.
					Utils.copyToFile(getContentResolver()
							.openInputStream(data.getData()), mFilePic);

					startCropImage();

				} catch (Exception e) {
					Log.e("MainLanding", "Error while creating temp file", e);
				}

				break;

			case REQUEST_CODE_CROP:

				String path = data.getStringExtra(CropImage.IMAGE_PATH);

				// A crop with no path is dropped without touching either slot.
				if (path == null) {
					return;
				}

				if (btnTaxi) {
					updateTaxiPic(path);
				} else {
					updateCabDriverPic(path);
				}

				break;

			case REQUEST_CONTACTS: {
				TextView txtCounter = (TextView) findViewById(R.id.txtCounter);
				// Under RESULT_OK the count arrives as a string extra.
				String myStr = data.getStringExtra("list_size");
				txtCounter.setText(myStr);
				break;
			}

			}
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home arrow, acts as back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	private void btnHybridView() {
		// The Hybrid button switches the map to satellite imagery and swaps which button looks
		// selected.
		mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		mBtnHybrid.setBackgroundResource(R.drawable.map_btn_right_selected);
		mBtnHybrid.setTextColor(Color.WHITE);

		mBtnStandard.setTextColor(Color.BLACK);
		mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn);

	}

	private void btnStandardView() {
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mBtnStandard.setBackgroundResource(R.drawable.map_btn_left_selected);
		mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn);
		mBtnHybrid.setTextColor(Color.BLACK);

		mBtnStandard.setTextColor(Color.WHITE);

	}

	View.OnClickListener standardButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btnStandardView();

		}
	};

	View.OnClickListener hybridButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btnHybridView();
		}
	};

	private void init() {
		mEdtTimePicker = (EditText) findViewById(R.id.txtTimePickerETA);
		mEdtDescription = (EditText) findViewById(R.id.edtShortDescription);
		mBtnStandard = (Button) findViewById(R.id.btnStandard);
		mBtnHybrid = (Button) findViewById(R.id.btnHybrid);
		mImagePin = (ImageView) findViewById(R.id.VBG_img_pin_x);
		mEdtSearchLocation = (AutoCompleteTextView) findViewById(R.id.edtSearchLocation);
		imgTaxi = (ImageView) findViewById(R.id.imgTaxiCab);
		imgCabDriver = (ImageView) findViewById(R.id.imgCabDriver);
		otherLayout = (LinearLayout) findViewById(R.id.otherLayout);

		btnResize = (CircularImageView) findViewById(R.id.btnResize);
		mapLayoutRL = (RelativeLayout) findViewById(R.id.mapLayoutRL);
		checkBox = (CheckBox) findViewById(R.id.checkBox_VBG);
		// Sending to the user's own network is on by default, which also satisfies the recipient
		// check in the sendVBG methods when no contacts are picked.
		checkBox.setChecked(true);
		ll_StartTrip = (RelativeLayout) findViewById(R.id.ll_StartTrip);
		txtUploadTaxi = (TextView) findViewById(R.id.txtUploadTaxiCab);
		txtUploadCabDriver = (TextView) findViewById(R.id.txtUploadCabDriver);
		txtLocation = (TextView) findViewById(R.id.txtLocation);

		btn_ContactsAddition = (TextView) findViewById(R.id.btn_ContactsAddition);

	}

	protected void onStart() {
		// Registered here and removed in onStop, so the receiver is live only while the screen is
		// visible. The two calls must stay paired, since unregistering a receiver that is not
		// registered throws.
		registerReceiver(showToastReceiver, new IntentFilter(
				Constants.sNOTIFICATION_TOAST));
		Log.e("reg", "Rec_VBG");
		super.onStart();
	}

	protected void onStop() {
		unregisterReceiver(showToastReceiver);
		Log.e("unreg", "unreg_VBG");
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read-only mode loads the request before setting up the map. Both modes then start
		// location tracking, which onPause disconnects.
		if (getIntent().hasExtra("MYRequestVBG")) // For MyRequest
		{
			extractRequestVBG();
			setUpMapIfNeeded();
			disableViews(); // We have to do this to just show the data to the
							// user but not let him to do anything
		} else {
			setUpMapIfNeeded();
			enableView();
		}

		setUpLocationClientIfNeeded();
		locationTracker.connect();
	}

	private void extractRequestVBG() {
		latLng = new LatLng(Constants.sVBG_Latitude, Constants.sVBG_Longitude);

		// Camera at the request point with zoom 22 and tilt 55, applied once the map is ready.
		CameraPosition INIT = new CameraPosition(latLng, 22, 55, 0);
		final CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(INIT);
		mMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapVirtualBodyGuard);
		mMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;
				mMap.moveCamera(camUpd);

				// Fields are styled for reading: the description stays enabled but unfocusable, so
				// it shows but can't be edited.
				mEdtDescription.setTextSize(9);
				mEdtDescription.setEnabled(true);
				btn_ContactsAddition.setEnabled(false);
				mEdtDescription.setFocusable(false);
				mEdtDescription.setTypeface(null, Typeface.BOLD);
				mEdtTimePicker.setTextSize(9);
				mEdtTimePicker.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				mEdtTimePicker.setTypeface(null, Typeface.BOLD);
				txtUploadTaxi.setEnabled(false);
				txtUploadCabDriver.setEnabled(false);

				// The marker's snippet shows the expected time passed by viewRequest.
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.flag));
				markerOptions.position(latLng);
				markerOptions.title("Estimated Time");
				mMap.addMarker(markerOptions).setSnippet(
						getIntent().getExtras().getString("expectedTime"));
			}
		});

		// Photos from viewRequest: in this mode byteDataCabImage holds the driver photo and
		// byteDataTaxiDriverImage the taxi photo. A null one leaves its view untouched.
		if (byteDataCabImage != null) {

			Utils.loadCabImage(this, byteDataCabImage, imgCabDriver);
			imgCabDriver.setEnabled(true);
		}
		if (byteDataTaxiDriverImage != null) {
			Utils.loadTaxiImage(this, byteDataTaxiDriverImage, imgTaxi);
			imgTaxi.setEnabled(true);
		}

		mEdtTimePicker.setText(getIntent().getExtras().getString("expectedTime"));

		mEdtTimePicker.setTextColor(Color.BLACK);

		mEdtDescription.setText(getIntent().getExtras().getString("description"));
		mEdtDescription.setTextColor(Color.BLACK);
	}

	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Not cancelable by back or an outside touch. Enable Location opens the system location
		// settings, and Cancel just closes the dialog.
		alertDialogBuilder
				.setMessage(
						"Location is not enabled in your device. Please enable it for CyviRo to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
				.setCancelable(false)
				.setPositiveButton("Enable Location",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	@Override
	protected void showMessageToast(String message, String channel,
			boolean fromPeople) {

		try {
			// Routes by the channel's first whitespace-separated word: eight fixed words, in any
			// case, give a notification and anything else a chat message. For example "virtual
			// guard 7" gives a notification, while " Virtual x" splits into an empty first word
			// and goes to chat. A null channel throws and also goes to chat.
			String[] splited = channel.split("\\s+");

			if (splited[0].equalsIgnoreCase("CyviRo")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else if (splited[0].equalsIgnoreCase("Virtual")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else if (splited[0].equalsIgnoreCase("Responder")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else if (splited[0].equalsIgnoreCase("Medical")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else if (splited[0].equalsIgnoreCase("Emergency")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else if (splited[0].equalsIgnoreCase("Ask")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else if (splited[0].equalsIgnoreCase("Request")) {
				ChatUtils.showNotificationMessage(
						VirtualBodyGuardActivity.this, message);
			} else {
				ChatUtils.showChatMessage(VirtualBodyGuardActivity.this,
						message, channel, fromPeople);
			}

		} catch (NullPointerException nex) {
			ChatUtils.showChatMessage(VirtualBodyGuardActivity.this, message,
					channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (ArrayIndexOutOfBoundsException nex) {
			ChatUtils.showChatMessage(VirtualBodyGuardActivity.this, message,
					channel, fromPeople);
			System.out.print(nex.getMessage());
		} catch (Exception ex) {
			ChatUtils.showChatMessage(VirtualBodyGuardActivity.this, message,
					channel, fromPeople);
			System.out.print(ex.getMessage());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates while the screen is hidden; onResume connects again.
		if (locationTracker != null) {
			locationTracker.disConnect();
		}
	}

	private void setUpMapIfNeeded() {
		// Skipped once mMap is set, so the listeners and map options below are applied once per
		// map.
		if (mMap == null) {
			mMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapVirtualBodyGuard);

			mMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					mMap = map;
					mMap.setOnMapClickListener(VirtualBodyGuardActivity.this);
					if (mMap != null) {

						mMap.setOnMapClickListener(VirtualBodyGuardActivity.this);
						mMap.setMyLocationEnabled(true);
						mMap.setBuildingsEnabled(true);
						mMap.setIndoorEnabled(true);
						mMap.getUiSettings().setCompassEnabled(false);

						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						mMap.setTrafficEnabled(true);

						// Every camera move, whether from the user or from code, overwrites the
						// static latitude and longitude. This is how search picks, the first
						// location update and dragging all set the request location.
						mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

							@Override
							public void onCameraChange(CameraPosition arg0) {
								LatLng target = arg0.target;
								latitude = target.latitude;
								longitude = target.longitude;
							}
						});
					}
				}
			});
			// The map stays hidden until the location callback applies a position and shows it.
			mMapFragment.getView().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	private byte[] updateTaxiPic(String mPath) {

		showLoadingDialog();
		// Compresses the cropped file with ChatUtils.compressImage(path, 200, 200) and stores the
		// same array in two fields: dataByteTaxi marks a taxi photo as attached for the send
		// paths, and byteDataCabImage is what UploadImages puts into the taxi row. The caller
		// ignores the return value.
		byte[] compressedData = ChatUtils.compressImage(mPath, 200, 200);

		dataByteTaxi = compressedData;
		byteDataCabImage = compressedData;

		UploadImages("onlyTaxi");

		dismissLoadingDialog();

		return compressedData;
	}

	private byte[] updateCabDriverPic(String mPath) {
		showLoadingDialog();
		// Driver counterpart: dataByteDriver marks the slot and feeds the driver row, and
		// byteDataTaxiDriverImage feeds tap-to-view.
		byte[] compressedData = ChatUtils.compressImage(mPath, 200, 200);

		dataByteDriver = compressedData;
		byteDataTaxiDriverImage = compressedData;
		UploadImages("onlyTaxiDriver");
		dismissLoadingDialog();

		return compressedData;
	}

	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		// Crops mFilePic at a 3 by 3 ratio, that is square, with scaling on. The result returns
		// under REQUEST_CODE_CROP.
		intent.putExtra(CropImage.IMAGE_PATH, mFilePic.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 3);
		intent.putExtra(CropImage.ASPECT_Y, 3);

		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	public void UploadImages(String stack) {

		int loc;
		// stack picks the slot, and the clear marker decides between replacing the slot's file
		// with a default picture and attaching the user's photo. Nothing is uploaded here; the
		// rows are saved only when the request is sent.
		if (stack == "onlyTaxi") {
			if (clearTaxi == "clearTaxi") {

				int position = fList.size();
				// loc is the taxi row's index in fList. Clear is only offered after the row was
				// added, so the index is found.
				loc = fList.indexOf(updateTaxiParseObject);

				// The default drawable is re-encoded as PNG bytes and stored under the same file
				// name as user photos.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.taxicab);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();

				Utils.loadProfileImage(VirtualBodyGuardActivity.this, byteArray, imgTaxi);

				ParseFile parseFile = new ParseFile("VBPhoto.jpg", byteArray);

				updateTaxiParseObject.put("description", "VBTaxiCab");
				clearTaxi="";
				lockImageTaxiClear=false;
				onlycab = true;
				lockTaxiImage = true;
				imgTaxi.setEnabled(false);

				updateTaxiParseObject.put("file", parseFile);

				// The row is removed by index and appended again, so after a clear it sits last.
				// It stays in fList, so a cleared slot still counts in the size check and sends
				// the default picture.
				fList.remove(loc);
				fList.add(updateTaxiParseObject);
				position = fList.size();

			} else {
				Utils.loadProfileImage(VirtualBodyGuardActivity.this, byteDataCabImage,
						imgTaxi);
				int position = fList.size();
				ParseFile parseFile = new ParseFile("VBPhoto.jpg", byteDataCabImage);

				updateTaxiParseObject.put("description", "VBTaxiCab");

				onlycab = true;
				lockTaxiImage = true;

				updateTaxiParseObject.put("file", parseFile);
				lockImageTaxiClear = true;
				imgTaxi.setEnabled(true);
				// Adding only when absent keeps each row in fList at most once, so a second photo
				// for the same slot just replaces the file.
				if (!fList.contains(updateTaxiParseObject)) {
					fList.add(updateTaxiParseObject);
				}
				position = fList.size();
			}
		}
		if (stack == "onlyTaxiDriver") {

			// The driver slot mirrors the taxi slot, using updateTaxiDriverObject and the cab
			// driver drawable.
			if (clearTaxiDriver == "clearTaxiDriver") {

				int position = fList.size();
				loc = fList.indexOf(updateTaxiDriverObject);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.cabdriver);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();

				Utils.loadProfileImage(VirtualBodyGuardActivity.this, byteArray, imgCabDriver);

				ParseFile parseFile = new ParseFile("VBPhoto.jpg", byteArray);

				updateTaxiDriverObject.put("description", "VBTaxiDriver");
				clearTaxiDriver="";
				onlycab = true;
				lockImageTaxiDriverClear = false;
				imgCabDriver.setEnabled(false);

				lockTaxiImage = true;
				updateTaxiDriverObject.put("file", parseFile);

				fList.remove(loc);
				fList.add(updateTaxiDriverObject);

			} else {
				int position = fList.size();
				// Attaches dataByteDriver, the array updateCabDriverPic has just set.
				final ParseFile parseFile1 = new ParseFile("VBPhoto.jpg",
						dataByteDriver);

				updateTaxiDriverObject.put("description", "VBTaxiDriver");

				lockCabDriverImage = true;
				lockImageTaxiDriverClear = true;

				Utils.loadProfileImage(VirtualBodyGuardActivity.this, dataByteDriver,
						imgCabDriver);

				updateTaxiDriverObject.put("file", parseFile1);
				imgCabDriver.setEnabled(true);
				if (!fList.contains(updateTaxiDriverObject)) {
					fList.add(updateTaxiDriverObject);
				}

			}
		}

	}

	private void sendVirtualBodyGuardRequest() {

		// noImages is checked first, then the withoutArguments marker selects the one-photo path,
		// and anything else goes to the both-photos path. Both flags are reset right after, since
		// the send paths read them only during this call.
		if (noImages == true) {
			sendVBG_NoImages();
		}

		else {
			if (withoutArguments == "withoutArguments") {
				sendVBG_withAnyOneImage();

			} else {
				sendVBG_withBothImages();

			}
		}
		noImages = false;
		withoutArguments = null;

	}

	private void disableViews() {
		// Read-only: search, time and pin are off. The description stays enabled so its text stays
		// readable, while extractRequestVBG makes it unfocusable.
		txtLocation.setVisibility(View.GONE);
		mEdtSearchLocation.setEnabled(false);
		mEdtDescription.setEnabled(true);
		mEdtTimePicker.setEnabled(false);
		mImagePin.setVisibility(View.GONE);

	}

	private void enableView() {
		mEdtDescription.setEnabled(true);
		mEdtTimePicker.setEnabled(true);

	}

	private String getPlacesUrl(String searchLocation) {
		try {
			// Encodes the query for a URL, so "main st" becomes "main+st". An encoding failure
			// leaves it raw.
			searchLocation = URLEncoder.encode(searchLocation, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String output = "json";
		final String key = "YOUR_PLACES_API_KEY";
		String url = Constants.PLACES_API_BASE + "/autocomplete/"
				+ output + "?input=" + searchLocation
				+ "&sensor=true&key=" + key;

		// The task reads the URL from mUrlString rather than from a parameter, so this field must
		// be set before execute.
		mUrlString = url;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard needs a focused view; if getCurrentFocus returns null this throws
		// before the search starts.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		new PlacesAPICall().execute();
		return url;
	}

	private String getPlacesDescriptionUrl(String place_id) {
		try {
			place_id = URLEncoder.encode(place_id, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String output = "json";
		final String key = "YOUR_PLACES_API_KEY";
		String url = Constants.PLACES_API_BASE + "/details/"
				+ output + "?placeid=" + place_id
				+ "&sensor=true&key=" + key;

		// Same handoff through mUrlString, this time for the details request that
		// PlacesDetailAPICall reads.
		mUrlString = url;

		new PlacesDetailAPICall().execute();
		return url;
	}

	/** Places API call */
	class PlacesAPICall extends AsyncTask<Void, Void, Void> {

		/**
		 * Set only by a checked exception such as an IOException from the connection. Runtime
		 * exceptions are swallowed and leave it false, so the result dialog still appears.
		 */
		boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			BufferedReader reader = null;

			try {
				// Create the URLConnection
				URL url = new URL(mUrlString);
				URLConnection conn = url.openConnection();
				// setDoOutput plus an opened output stream makes an HTTP connection send a POST
				// with an empty body; the query itself travels in the URL.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.flush();

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					// Lines are joined without separators, which JSON parsing does not need.
					sb.append(line + "");

				}

				String content = sb.toString();
				Logs.v(getLocalClassName(), "Places API InBackgroung, Contect = "
						+ content);

				JSONObject jObject;
				String mJson = content;
				try {
					/** Input the content in object */

					mSearchList.clear();
					// mSearchList is cleared before parsing, so a parse failure leaves it empty
					// rather than holding the last search.
					jObject = new JSONObject(mJson);

					/** Fetching the predictions from jObject */
					try {
						try {
							JSONArray arrayOfPlaces = jObject
									.getJSONArray("predictions");

							for (int i = 0; i < arrayOfPlaces.length(); i++) {
								JSONObject jPlace = arrayOfPlaces
										.getJSONObject(i);

								SearchedLocation location = new SearchedLocation();

								// A missing description or place_id leaves that field of the entry
								// unset.
								if (!jPlace.isNull("description")) {
									location.setDescription(jPlace
											.getString("description"));
								}

								if (!jPlace.isNull("place_id")) {
									location.setPlaceId(jPlace
											.getString("place_id"));
								}

								mSearchList.add(location);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
					}

				} catch (Exception e) {
				}

			} catch (IllegalArgumentException nullPointEx) {

			} catch (IllegalStateException nullPointEx) {

			} catch (NullPointerException nullPointEx) {

			} catch (RuntimeException nullPointEx) {

			} catch (Exception ex) {
				failed = true;
			} finally {

				try {
					// reader is null when the connection failed before it was created; the
					// NullPointerException from close is caught.
					reader.close();
				} catch (IllegalArgumentException nullPointEx) {

				} catch (IllegalStateException nullPointEx) {

				} catch (NullPointerException nullPointEx) {

				} catch (RuntimeException nullPointEx) {

				} catch (Exception ex) {
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if (failed) {
					dismissLoadingDialog();
					Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
					return;
				}

				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						VirtualBodyGuardActivity.this);

				builderSingle.setTitle("Search result");

				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						VirtualBodyGuardActivity.this,
						android.R.layout.select_dialog_singlechoice);
				// Adapter rows are added in mSearchList order, so the clicked index points at the
				// same entry.
				for (SearchedLocation loc : mSearchList) {
					arrayAdapter.add(loc.getDescription());
				}

				builderSingle.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builderSingle.setAdapter(arrayAdapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(), 0);

								// Picking a row starts the details lookup for its place_id, which
								// recentres the map.
								getPlacesDescriptionUrl(mSearchList.get(which)
										.getPlaceId());
							}
						});
				builderSingle.show();
				dismissLoadingDialog();

			} catch (IllegalArgumentException nullPointEx) {

			} catch (IllegalStateException nullPointEx) {

			} catch (NullPointerException nullPointEx) {

			} catch (RuntimeException nullPointEx) {

			} catch (Exception ex) {
			}

		}
	}

	/** Places details API call */
	class PlacesDetailAPICall extends AsyncTask<Void, Void, Void> {
		/**
		 * The parsed response, or null when the request or parse failed. In the null case
		 * onPostExecute throws, catches it and only dismisses the dialog.
		 */
		JSONObject jObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			BufferedReader reader = null;

			try {
				// Create the URLConnection
				URL url = new URL(mUrlString);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.flush();

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "");

				}

				String content = sb.toString();
				Logs.v(getLocalClassName(),
						"Places API InBackgroung, Contect = " + content);

				try {
					jObject = new JSONObject(content);
				} catch (Exception e) {
					Logs.e("Exception", e.toString());
				}

			} catch (IllegalArgumentException nullPointEx) {

			} catch (IllegalStateException nullPointEx) {

			} catch (NullPointerException nullPointEx) {

			} catch (RuntimeException nullPointEx) {

			} catch (Exception ex) {
			} finally {

				try {
					reader.close();
				} catch (IllegalArgumentException nullPointEx) {

				} catch (IllegalStateException nullPointEx) {

				} catch (NullPointerException nullPointEx) {

				} catch (RuntimeException nullPointEx) {

				} catch (Exception ex) {
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				try {
					// Reads result.geometry.location, parses lat and lng as doubles, clears the
					// map and animates there; the camera listener then takes that point as the
					// request location.
					final JSONObject arrayOfPlaces = jObject
							.getJSONObject("result");

					for (int i = 0; i < arrayOfPlaces.length(); i++) {
						JSONObject jPlace = jObject.getJSONObject("result")
								.getJSONObject("geometry");

						/** Fetching location from jPlace */
						String longs = jPlace.getJSONObject("location")
								.getString("lng");
						double lati = Double.parseDouble(jPlace.getJSONObject(
								"location").getString("lat"));
						double longi = Double.parseDouble("" + longs);

						LatLng latLng = new LatLng(lati, longi);

						mMap.clear();
						markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (IllegalArgumentException nullPointEx) {

			} catch (IllegalStateException nullPointEx) {

			} catch (NullPointerException nullPointEx) {

			} catch (RuntimeException nullPointEx) {

			} catch (Exception ex) {
			}

			// Outside the try blocks, so the loading dialog closes on every outcome.
			dismissLoadingDialog();

		}
	}

	/** Send virtual bodyGuard Request if user uploaded one of the images */
	public void sendVBG_withAnyOneImage() {

		try {

			// Builds the shared params for the one-photo path: user id and description here, while
			// sendCallAnyOneImage adds image ids, time and location.
			showLoadingDialog();
			params = new HashMap<String, Object>();

			params.put("userid", ParseUser.getCurrentUser().getObjectId());
			params.put("description", mEdtDescription.getText().toString());

			// Region fields are added only when FeeObject has state. All four puts follow the
			// lookups, so a missing pointer throws before any put and the request goes without
			// region fields, though the public fields may be partly overwritten.
			try {
				if (FeeObject != null) {
					if (FeeObject.containsKey("state")) {
						state = FeeObject.getParseObject("state").getObjectId();
						city = FeeObject.getObjectId();
						country = FeeObject.getParseObject("country")
								.getObjectId();
						currencySymbol = FeeObject.getParseObject("currency")
								.getString("symbol");
						params.put("country", country);
						params.put("state", state);
						params.put("city", city);
						params.put("currencySymbol", currencySymbol);
					}
				}
			} catch (NullPointerException nullpointerException) {
			}

			// toMyNetwork mirrors the checkbox; the branches below set the same value again.
			if (checkBox.isChecked()) {

				params.put("toMyNetwork", "true");
			} else {
				params.put("toMyNetwork", "false");
			}

			// A recipient is required: at least one contact or the network checkbox. With neither,
			// the loading dialog closes, an OK-only alert asks for a recipient, and nothing is
			// sent.
			if (fListContacts.size() > 0) {

				params.put("otherContacts", fListContacts);

				if (checkBox.isChecked()) {

					params.put("toMyNetwork", "true");
					sendCallAnyOneImage();
				} else {

					params.put("toMyNetwork", "false");
					sendCallAnyOneImage();
				}
			} else if (fListContacts.size() == 0) {

				if (checkBox.isChecked()) {

					params.put("toMyNetwork", "true");
					sendCallAnyOneImage();
				} else {
					dismissLoadingDialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VirtualBodyGuardActivity.this);
					builder.setTitle("Attention");
					builder.setMessage(" Please add recipient!")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}

		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}

	}

	public void sendVBG_withBothImages() {
		try {
			showLoadingDialog();
			// Unlike the other two builders, this one leaves userid and description to
			// sendCallBothImages, which must therefore run after it.
			params = new HashMap<String, Object>();
			if (checkBox.isChecked()) {
				params.put("toMyNetwork", "true");

			} else {
				params.put("toMyNetwork", "false");
			}

			try {
				if (FeeObject != null) {
					if (FeeObject.containsKey("state")) {
						state = FeeObject.getParseObject("state").getObjectId();
						city = FeeObject.getObjectId();
						country = FeeObject.getParseObject("country")
								.getObjectId();
						currencySymbol = FeeObject.getParseObject("currency")
								.getString("symbol");

						params.put("country", country);
						params.put("state", state);
						params.put("city", city);
						params.put("currencySymbol", currencySymbol);
					}
				}
			} catch (NullPointerException nullpointerException) {
			}

			// Same recipient rule as the one-photo path; otherContacts is put in every sending
			// branch, whether empty or not.
			if (fListContacts.size() > 0) {
				if (checkBox.isChecked()) {
					params.put("toMyNetwork", "true");
					params.put("otherContacts", fListContacts);

					sendCallBothImages();
				} else {

					params.put("toMyNetwork", "false");
					params.put("otherContacts", fListContacts);

					sendCallBothImages();
				}
			} else if (fListContacts.size() == 0) {

				if (checkBox.isChecked()) {
					params.put("toMyNetwork", "true");
					params.put("otherContacts", fListContacts);

					sendCallBothImages();
				} else {
					dismissLoadingDialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VirtualBodyGuardActivity.this);
					builder.setTitle("Attention");
					builder.setMessage(" Please add recipient!")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}

			}

		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}

	}

	/** Send virtual bodyGuard Request if user doesn't Upload any image */
	public void sendVBG_NoImages() {

		try {
			showLoadingDialog();
			// No-photo builder with the same region and recipient rules as
			// sendVBG_withAnyOneImage, ending in sendCall_noImages.
			params = new HashMap<String, Object>();

			params.put("userid", ParseUser.getCurrentUser().getObjectId());
			params.put("description", mEdtDescription.getText().toString());

			try {
				if (FeeObject != null) {
					if (FeeObject.containsKey("state")) {
						state = FeeObject.getParseObject("state").getObjectId();
						city = FeeObject.getObjectId();
						country = FeeObject.getParseObject("country")
								.getObjectId();
						currencySymbol = FeeObject.getParseObject("currency")
								.getString("symbol");



						params.put("country", country);
						params.put("state", state);
						params.put("city", city);
						params.put("currencySymbol", currencySymbol);
					}
				}
			} catch (NullPointerException nullpointerException) {
			}

			if (checkBox.isChecked()) {

				params.put("toMyNetwork", "true");
			} else {
				params.put("toMyNetwork", "false");
			}

			if (fListContacts.size() > 0) {
				params.put("otherContacts", fListContacts);

				if (checkBox.isChecked()) {

					params.put("toMyNetwork", "true");
					sendCall_noImages();
				} else {

					params.put("toMyNetwork", "false");
					sendCall_noImages();
				}
			} else if (fListContacts.size() == 0) {

				if (checkBox.isChecked()) {

					params.put("toMyNetwork", "true");
					sendCall_noImages();
				} else {
					dismissLoadingDialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VirtualBodyGuardActivity.this);
					builder.setTitle("Attention");
					builder.setMessage(" Please add recipient!")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}

			}

		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}
	}

	public void sendCall_noImages() {
		try {
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date delivMessageDate = dateFormat.parse(mDateSelected);
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The time field must be non-empty before sending, and only the picker fills it while
			// composing, so sendDate has been set by showTime.
			params.put("datetime", sendDate);
			// This path sends the coordinates as strings, so 12.5 becomes "12.5"; the other two
			// paths send doubles.
			String mLatitude = Double.toString(latitude);
			String mLongitude = Double.toString(longitude);

			params.put("geoLat", mLatitude);
			params.put("geoLong", mLongitude);

			// No photos, so both image keys go as empty strings.
			String vbDriver = "";
			String vbTaxiCab = "";
			params.put("vbTaxiDriverImage", vbDriver);
			params.put("vbTaxiCapImage", vbTaxiCab);

			params.put("otherContacts", fListContacts);

			// The cloud function replies with a string; the text after its last dash becomes the
			// chat channel.
			ParseCloud.callFunctionInBackground("createVirtualBodyGuard2",
					params, new FunctionCallback<String>() {

						@Override
						public void done(final String result, ParseException e) {
							if (e == null) {
								dismissLoadingDialog();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										VirtualBodyGuardActivity.this);

								builder.setTitle("Your Virtual Bodyguard request is sent");
								builder.setMessage("You can manage your request from your Requests panel");
								// With no cancel, the dialog closes only through Open Request, so
								// the photo bytes are cleared and the screen finishes on every
								// success.
								builder.setCancelable(false);
								builder.setNeutralButton("Open Request",
										new DialogInterface.OnClickListener() {
											public void onClick(
													final DialogInterface dialog,
													int id) {
												dataByteTaxi = null;
												dataByteDriver = null;
												dialog.cancel();
												if (result == null) {
													Toast.makeText(
															getBaseContext(),
															"There is some problem, please try again.",
															Toast.LENGTH_LONG)
															.show();
													finish();
												} else {
													startActivity(new Intent(
															VirtualBodyGuardActivity.this,
															MyRequestsActivity.class));
													// A result such as a-b-XYZ gives channel XYZ. With
													// no dash, lastIndexOf returns -1 and the whole
													// result is used.
													String channel = result
															.substring(result
																	.lastIndexOf("-") + 1);
													ChatUtils
															.peapreToConnectToRequestGroupChat(
																	getBaseContext(),
																	channel);
													finish();
												}
											}
										});
								AlertDialog alert11 = builder.create();
								alert11.show();

							} else {
								AlertDialog.Builder builder1 = new AlertDialog.Builder(
										VirtualBodyGuardActivity.this);
								builder1.setCancelable(true);
								int errorcode = e.getCode();
								dismissLoadingDialog();
								// On error the screen closes first; the toast uses the base
								// context, so it still shows after finish.
								finish();

								switch (errorcode) {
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

								}
							}
						}
					});

		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}
	}

	public void sendCallBothImages() {

		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date delivMessageDate = dateFormat.parse(mDateSelected);
		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}

		try {
			// Ids are read from the two row objects directly, so fList order does not matter.
			// saveAllInBackground saved both rows before this runs, so both have ids.
			vbTaxiCab = updateTaxiParseObject.getObjectId();
			vbCabDriver = updateTaxiDriverObject.getObjectId();

			params.put("vbTaxiCapImage", vbTaxiCab);
			params.put("vbTaxiDriverImage", vbCabDriver);
			params.put("userid", ParseUser.getCurrentUser().getObjectId());
			params.put("description", mEdtDescription.getText().toString());

			// Every request field is added here, after sendVBG_withBothImages has set toMyNetwork
			// and the region.
			params.put("datetime", sendDate);

			params.put("geoLat", latitude);
			params.put("geoLong", longitude);

			params.put("otherContacts", fListContacts);

			ParseCloud.callFunctionInBackground("createVirtualBodyGuard2",
					params, new FunctionCallback<String>() {

						@Override
						public void done(final String result, ParseException e) {
							if (e == null) {
								dismissLoadingDialog();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										VirtualBodyGuardActivity.this);

								builder.setTitle("Your request is sent to your CyviRo Trusted Network");
								builder.setMessage("You can manage your request from your Requests panel");
								// This dialog can be dismissed with back. In that case the bytes
								// are not cleared, the screen does not finish, and the user stays
								// on the form.
								builder.setCancelable(true);
								builder.setNeutralButton("Open Request",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dataByteTaxi = null;
												dataByteDriver = null;
												dialog.cancel();
												if (result == null) {
													Toast.makeText(
															getBaseContext(),
															"There is some problem, please try again.",
															Toast.LENGTH_LONG)
															.show();
													finish();
												} else {
													startActivity(new Intent(
															VirtualBodyGuardActivity.this,
															MyRequestsActivity.class));
													String channel = result
															.substring(result
																	.lastIndexOf("-") + 1);
													ChatUtils
															.peapreToConnectToRequestGroupChat(
																	getBaseContext(),
																	channel);
													finish();

												}
											}
										});
								AlertDialog alert11 = builder.create();
								alert11.show();

							} else {
								// Failure clears the photo-attached markers but keeps the screen
								// open with its rows and form intact.
								dataByteTaxi = null;
								dataByteDriver = null;
								dismissLoadingDialog();
								int errorcode = e.getCode();
								switch (errorcode) {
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

								}
							}
						}
					});

		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}
	}

	public void sendCallAnyOneImage() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date delivMessageDate = dateFormat.parse(mDateSelected);
		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}

		try {
			// Exactly one of the two arrays is expected to be set. The single saved row is fList
			// index 0; its id goes to that slot and the other slot is emptied. With only a taxi
			// photo, vbTaxiCab gets the row id and vbCabDriver becomes empty.
			if (dataByteTaxi != null) {
				vbTaxiCab = fList.get(0).getObjectId();
				vbCabDriver = "";
				params.put("vbTaxiCapImage", vbTaxiCab);
			}

			if (dataByteDriver != null) {
				vbCabDriver = fList.get(0).getObjectId();
				vbTaxiCab = "";
				params.put("vbTaxiDriverImage", vbCabDriver);
			}

			params.put("datetime", sendDate);

			params.put("geoLat", latitude);
			params.put("geoLong", longitude);

			params.put("geoLat", latitude);
			params.put("geoLong", longitude);

			// These puts overwrite the conditional ones above with the current fields, so the
			// server gets whatever ids the checks left in vbCabDriver and vbTaxiCab.
			params.put("vbTaxiDriverImage", vbCabDriver);
			params.put("vbTaxiCapImage", vbTaxiCab);
			params.put("otherContacts", fListContacts);

			ParseCloud.callFunctionInBackground("createVirtualBodyGuard2",
					params, new FunctionCallback<String>() {

						@Override
						public void done(final String result, ParseException e) {
							if (e == null) {
								dismissLoadingDialog();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										VirtualBodyGuardActivity.this);

								builder.setTitle("Your request is sent to your CyviRo Trusted Network");
								builder.setMessage("You can manage your request from your Requests panel");
								builder.setCancelable(true);
								// Photo markers are cleared as soon as the call succeeds, before
								// the user answers the dialog.
								dataByteTaxi = null;
								dataByteDriver = null;
								builder.setNeutralButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												String mChTitle;
												// OK joins the request chat and closes the screen
												// without opening the requests list, unlike the
												// other two paths.
												if (result == null) {
													Toast.makeText(
															getBaseContext(),
															"There is some problem, please try again",
															Toast.LENGTH_LONG)
															.show();
													finish();
												} else {
													mChTitle = result
															.substring(result
																	.lastIndexOf("-") + 1);
													ChatUtils
															.peapreToConnectToRequestGroupChat(
																	getBaseContext(),
																	mChTitle);
													finish();

												}
											}
										});
								AlertDialog alert11 = builder.create();
								alert11.show();

							} else {

								int errorcode = e.getCode();
								dismissLoadingDialog();
								finish();
								switch (errorcode) {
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

								}
							}
						}
					});

		} catch (IllegalArgumentException nullPointEx) {

		} catch (IllegalStateException nullPointEx) {

		} catch (NullPointerException nullPointEx) {

		} catch (RuntimeException nullPointEx) {

		} catch (Exception ex) {
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs MultiDex for this context as soon as the base context is attached, before
		// onCreate runs.
		MultiDex.install(this);
	}
	
	private void setUpLocationClientIfNeeded() {
		if (locationTracker == null) {
			// One tracker per instance, reused across resumes through connect and disConnect.
			locationTracker = new MyLocationTracker(this) {

				@Override
				public void onLocationFound(Location location) {
					// The loading dialog is closed on every location callback, whether the
					// position is applied or not.
					dismissLoadingDialog();
					if (lastLocation != null) {
						locationTracker.stopTracking();
					}

					float diff = 0.0f;
					if (lastLocation != null) {
						diff = location.distanceTo(lastLocation);
					}

					// The first fix once the map is ready is applied. Later fixes only if they are
					// more than 5 metres from the last one, and tracking stops on the second
					// callback. onResume reconnects, so each resume repeats this.
					if (mMap != null && (lastLocation == null || diff > 5.0f)) {
						// Only applied positions update the shared location that UpdateFeeObject
						// reads.
						locationPubnubIniti.setsMY_LOCATION(location);
						LatLng latLng = new LatLng(location.getLatitude(),
								location.getLongitude());

						// The camera jumps to the position at zoom 14, then animates over 2000 ms
						// to zoom 22 and tilt 45. Where the animation ends becomes the request
						// location through the camera listener.
						CameraPosition INIT = new CameraPosition(latLng, 22,
								45, 0);
						CameraUpdate camUpd = CameraUpdateFactory
								.newCameraPosition(INIT);

						// The first applied position shows the map that setUpMapIfNeeded hid.
						mMapFragment.getView().setVisibility(View.VISIBLE);
						// A sent request keeps the camera on the request location.
						if (!VirtualBodyGuardActivity.this.getIntent().hasExtra(
								"MYRequestVBG")) {
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
									new LatLng(location.getLatitude(), location
											.getLongitude()), 14.0f));
							mMap.animateCamera(camUpd, 2000, null);
						}

						lastLocation = location;
					}

				}

			};
		}
	}
}
