/*
 * Shows and edits one user's medical record, which is held in the Parse object that the user's
 * "info" pointer leads to. Intent extras pick the mode. "signUpUserId" and "userInfo" load an
 * editable record, and "OtherInfo" loads another user's record read-only. getUserInfo fetches the
 * user with the info object included, keeps it in mInfoObject and fills the form, the blood-group
 * label, the date of birth and three image views. Saving copies the form back into that same
 * object through updateUserInfo. Card and ECG photos go through camera or gallery, then a crop
 * screen, then updateMedicalIdPic. The ecg_State and picture flags that the upload dialogs set
 * decide which file field gets the compressed bytes. Every save or upload needs mInfoObject, so
 * until a load succeeds they only show the connection toast.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import eu.janmuller.android.simplecropimage.CropImage;

import helper.ChatUtils;
import helper.Constants;
import helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

/**
 * Besides being a screen, the activity is its own blood-group spinner listener and the receiver of
 * the date picker's result, so onItemSelected and onDateSet below run on its behalf.
 */
public class Medical_ID_Activity extends BaseActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

	EditText edtMedication;
	EditText edtMedCondition;
	EditText edtInsuranceDetails;
	EditText edtResidenceTelNo;
	EditText edtCellMobileNo;
	EditText edtAllergyConditions;
	EditText edtHeight;
	EditText edtWeight;
	EditText edtHospitalClinicNo;
	EditText edtHospitalClinicName;
	EditText edtDoctorFirstName;
	EditText edtDoctorLastName;
	EditText edtDoctorSpecialization;
	EditText edtDoctorEmail;
	EditText edtMedNotes;
	ImageView imgFrontCard;
	ImageView imgbackCard;
	ImageView imgECG;
	Spinner spinnerBloodGroup;
	TextView txtPhotoFront;
	TextView txtPhotoBack;
	TextView txtSpinner;
	TextView txtECGPhoto;
	AlertDialog alertDialogProfileImage;
	boolean picFront;
	boolean picBack;
	public static String email;
	public static String password;
	File getImageFile;
	/**
	 * The "info" object from the last successful load. It is null until getUserInfo's callback
	 * assigns it. The text save and all three image uploads and clears write into this one
	 * instance and save it in the background.
	 */
	ParseObject mInfoObject;
	String frontImagePath;
	/**
	 * Scratch slot reused for the insuranceImage1, insuranceImage2 and ecgImage files in turn.
	 * setmParseProfileImage reads it at the moment it is called, so getUserInfo can reassign it
	 * right after each call.
	 */
	ParseFile mParseProfileImage;
	public static boolean fromSignUp = true;
	Context ctx;
	/**
	 * One scratch file shared by the camera capture, the gallery copy and the crop screen. Each
	 * new photo overwrites the last one, and only the compressed bytes of the cropped result are
	 * uploaded.
	 */
	private File mFilePic;
	TextView txtDateOfBirth;
	private int mSelectedYear;
	private int mSelectedMonth;
	private String mDateSelected;
	private final int mDATE_PICKER_ID = 1111;
	private int mSelectedDay;
	private String mUserId;
	ArrayAdapter<String> adapter_state;
	/**
	 * The spinner's choices. getUserInfo looks up a stored blood group by exact string in this
	 * list through the adapter, so a stored value must match one of these entries exactly to be
	 * preselected.
	 */
	private String[] bloogGroupState = new String[] { "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-", "Do not know", "Do not wish to disclose" };
	ParseUser user;
	TextView txtEdit;
	boolean isSpinnerNA;

	LinearLayout llMedicalCond;
	/**
	 * Routing flag for the next cropped photo: true sends it to the front card (insuranceImage1)
	 * and false to the back card (insuranceImage2). updateMedicalIdPic only looks at it when
	 * ecg_State is false.
	 */
	boolean picture;
	private float mPercentWidth;
	boolean backPicClick;
	boolean frontPicClick;
	boolean clearFrontImage;
	/**
	 * Set by the ECG dialog's take or choose options and checked first in updateMedicalIdPic,
	 * which resets it. It therefore wins over picture for exactly one upload.
	 */
	boolean ecg_State;
	boolean isEditable;
	boolean lockListener = true;
	public static final String sTEMP_PHOTO_FILE_NAME = "user_profile.jpg";
	/**
	 * Becomes true only after the user taps the blood-group label. Until then onItemSelected
	 * ignores selection events, including the one setSelection fires while the record loads.
	 */
	boolean spinnerSelected;
	TextView txtEditTop;
	Random random;

	/**
	 * Shared calendar that onDateSet writes into. Only year, month and day are set, so the time of
	 * day stays the one from when the activity was created.
	 */
	final Calendar cal = Calendar.getInstance();
	/**
	 * Null until a valid birth date is picked on this screen. updateUserInfo writes dateOfBirth
	 * only when it is set, so saving without picking a date keeps the stored value.
	 */
	Date sendDate;
	public static boolean selectedIndia = false;
	boolean isProfilePicChanged;
	/**
	 * Gates the save tap. It is set from the "OtherInfo" extra in onCreate and is false only in
	 * the read-only mode.
	 */
	boolean enableEditSave = false;
	int selectedDayOfMonth;
	int selectedMonthOfYear;
	int selectedYear;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell
	 * gallery, camera and crop results apart.
	 */
	private static final int REQUEST_CODE_GALLERY = 101;
	private static final int REQUEST_CODE_CAMERA = 102;
	private static final int REQUEST_CODE_CROP = 104;
	private static final int REQUEST_CODE_GALLERY_2 = 105;
	Uri selectedImageUri;

	/**
	 * The order matters here. init must bind the views before the click listeners, resizing and
	 * checkUserInfo use them, and checkUserInfo only starts the asynchronous load, so the form
	 * fills in later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isProfilePicChanged = false;
		setContentView(R.layout.activity_medical_id);

		// The signed-in user. The no-argument getUserInfo loads this user's record and the save
		// tap passes it to updateUserInfo.
		user = ParseUser.getCurrentUser();
		txtEditTop = (TextView) findViewById(R.id.txtEditTop);

		// get views
		init();
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In sign-up mode, going back returns to Activity_MembersVarification with
				// CLEAR_TOP so that screen is reused from the back stack. Otherwise the caller
				// receives RESULT_OK with an empty intent.
				if (getIntent().hasExtra("signUpUserId")) {
					Intent intent = new Intent(Medical_ID_Activity.this, Activity_MembersVarification.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// The literal is the value of Environment.MEDIA_MOUNTED. When storage is not mounted the
		// scratch file lives in app-private storage instead, and takeProflePicture then hands the
		// camera no output URI.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			mFilePic = ChatUtils.getOutputMediaFile(101);
		} else {
			mFilePic = new File(getFilesDir(), sTEMP_PHOTO_FILE_NAME);
		}
		// save the medical ID
		txtEditTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// enableEditSave is false in the read-only "OtherInfo" mode, so tapping does
				// nothing there. In sign-up mode mainMenu() finishes the screen, but
				// updateUserInfo(user) still runs afterwards.
				if (enableEditSave) {
					// Disables the spinner before the save starts, so the value written by
					// updateUserInfo cannot change while the save is running.
					spinnerBloodGroup.getSelectedView().setEnabled(false);
					spinnerBloodGroup.setEnabled(false);
					if (getIntent().hasExtra("signUpUserId")) {
						mainMenu();
					}
					updateUserInfo(user);
				}
			}
		});

		lockListener = false;

		// Load images from drawable
		imgFrontCard.setBackgroundResource(R.drawable.medicalinsurancefrontside);
		imgbackCard.setBackgroundResource(R.drawable.medicalinsurancebackside);
		imgECG.setBackgroundResource(R.drawable.ecg);

		// Resize images
		mPercentWidth = Utils.getPercentageWidth(this, 30);
		ChatUtils.resizeImageView(imgFrontCard, (int) mPercentWidth);
		ChatUtils.resizeImageView(imgbackCard, (int) mPercentWidth);
		ChatUtils.resizeImageView(imgECG, (int) mPercentWidth);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Forces the overflow menu to show even on devices with a hardware menu key; see
		// getOverflowMenu.
		getOverflowMenu();
		// Starts the asynchronous load for whichever mode the intent extras select. The views
		// bound by init must already exist at this point.
		checkUserInfo();

		txtPhotoFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadHealthInsuranceCard(v);
			}
		});

		imgFrontCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockListener = true;
				// This opens a viewer only when a bitmap could be built from the view's bytes (tag). The
				// bitmap is saved to storage and added to the gallery first, so the viewer can open it by
				// file path.
				Bitmap bitmap = Utils.loadProfileImage(Medical_ID_Activity.this, (byte[]) v.getTag(), imgFrontCard);
				if (bitmap != null) {
					String url = "";
					try {
						url = Utils.saveToInternalStorage(bitmap, Medical_ID_Activity.this, v);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Utils.galleryAddPic(url, Medical_ID_Activity.this);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://" + url);
					intent.setDataAndType(uri, "image/*");
					startActivity(intent);
				}
			}
		});
		// Same flow as the front card: the bytes stored in the tag by setmParseProfileImage or
		// updateMedicalIdPic are rebuilt into a bitmap and saved to a file, then opened in an
		// external image viewer.
		imgbackCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockListener = true;
				Bitmap bitmap = Utils.loadProfileImage(Medical_ID_Activity.this, (byte[]) v.getTag(), imgbackCard);
				if (bitmap != null) {
					String url = "";
					try {
						url = Utils.saveToInternalStorage(bitmap, Medical_ID_Activity.this, v);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Utils.galleryAddPic(url, Medical_ID_Activity.this);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://" + url);
					intent.setDataAndType(uri, "image/*");
					startActivity(intent);
				}
			}
		});

		// check from which activity the user is came
		if (getIntent().getExtras().containsKey("OtherInfo")) {
			// Read-only mode blanks and disables the save label, and clears enableEditSave so the
			// click handler above does nothing. checkUserInfo has already disabled the fields for
			// the same extra.
			txtEditTop.setText("");
			txtEditTop.setEnabled(false);
			enableEditSave = false;

		} else {
			// Every other mode shows the save label and allows saving.
			txtEditTop.setText(getString(R.string.save));
			txtEditTop.setEnabled(true);
			enableEditSave = true;
		}

		// ECG viewer, with the same tag-to-file-to-viewer flow as the two card images.
		imgECG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockListener = true;
				Bitmap bitmap = Utils.loadProfileImage(Medical_ID_Activity.this, (byte[]) v.getTag(), imgECG);
				if (bitmap != null) {
					String url = "";
					try {
						url = Utils.saveToInternalStorage(bitmap, Medical_ID_Activity.this, v);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Utils.galleryAddPic(url, Medical_ID_Activity.this);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://" + url);
					intent.setDataAndType(uri, "image/*");
					startActivity(intent);
				}
			}
		});

		txtPhotoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadMedicalCard(v);
			}
		});

		txtECGPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item indexes are 0 for camera, 1 for gallery and 2 for clear. Both picking
				// options set ecg_State, so the cropped result reaches ecgImage rather than a card
				// field.
				final CharSequence[] items = { "Take Photo", "Choose Photo", "Clear" };
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setCancelable(true);
				builder.setTitle("Upload ECG");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (item == 1) {
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							ecg_State = true;
							startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

						}
						if (item == 0) {
							ecg_State = true;
							takeProflePicture();
							dialog.dismiss();
						}
						// Clearing uploads the default ECG drawable, encoded as PNG, in place of
						// the stored ecgImage. If mInfoObject is still null, the put throws a
						// NullPointerException, which the first catch turns into the connection
						// toast and re-enables the view.
						if (item == 2) {
							try {
								imgECG.setEnabled(false);

								Utils.loadECGImage(Medical_ID_Activity.this, null, imgECG);
								showLoadingDialog();
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecg);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
								byte[] byteArrayECGCardClear = stream.toByteArray();
								ecg_State = false;

								Utils.loadProfileImage(Medical_ID_Activity.this, byteArrayECGCardClear, imgECG);
								ParseFile imageFile = new ParseFile("Photo.jpg", byteArrayECGCardClear);

								// The view stays disabled until the save callback runs. The
								// callback re-enables it whether or not the save succeeded.
								mInfoObject.put("ecgImage", imageFile);
								mInfoObject.saveInBackground(new SaveCallback() {

									@Override
									public void done(ParseException e) {
										dismissLoadingDialog();
										imgECG.setEnabled(true);
										ImageViewerActivity.frontPic = true;
										lockListener = true;
										if (e != null) {
											Logs.e(getClass().getName(), e.toString());
											Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
										}
									}
								});
							} catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
								dismissLoadingDialog();
								imgECG.setEnabled(true);
								Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
							} catch (RuntimeException e) {
							} catch (Exception e) {
							}
						}
					}
				}).setNegativeButton("Cancel", null);

				AlertDialog dlg = builder.create();
				dlg.show();

			}
		});

		// The label stands in for the spinner. Tapping it opens the dropdown, makes the spinner
		// visible and arms spinnerSelected, so the next choice is copied back to the label.
		txtSpinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerBloodGroup.performClick();
				spinnerBloodGroup.setVisibility(View.VISIBLE);
				spinnerSelected = true;

			}
		});

		// Tapping the surrounding layout makes the medical-condition field focusable in touch
		// mode.
		llMedicalCond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtMedCondition.setFocusableInTouchMode(true);
			}
		});

		Calendar currentDateAfter3Months = Calendar.getInstance();
		currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
		currentDateAfter3Months.add(Calendar.HOUR, 1);
		currentDateAfter3Months.add(Calendar.MONTH, 3);

		txtDateOfBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today and cannot go past it. onDateSet then also rejects any
				// date in the current year.
				Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(Medical_ID_Activity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
				dpd.setMaxDate(now);
				dpd.setThemeDark(false);
				dpd.dismissOnPause(true);
				dpd.setAccentColor(Color.parseColor("#C62828"));
				dpd.show(getFragmentManager(), "Datepickerdialog");
			}
		});
	}

	/**
	 * Custom method to take health insurance picture
	 * @param v the view whose context hosts the dialog
	 */
	public void uploadHealthInsuranceCard(View v) {
		// Same three-option dialog as the ECG one. Here the choice targets the front card through
		// the picture flag.
		final CharSequence[] items = { "Take Photo", "Choose Photo", "Clear" };
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setCancelable(true);
		builder.setTitle("Upload Medical / Health Insurance Card");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Gallery path: picture = true marks the front card as the destination. The crop
				// result is uploaded in updateMedicalIdPic.
				if (item == 1) {
					// Gallery Case
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					picture = true;
					startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

				}
				if (item == 0) {
					// Camera Case
					picture = true;
					clearFrontImage = false;
					takeProflePicture();
					dialog.dismiss();
				}
				// Clearing replaces insuranceImage1 with the default front-side drawable encoded
				// as PNG. The view is disabled first and enabled again in the save callback.
				if (item == 2) {
					/* Card Front Part */
					imgFrontCard.setEnabled(false);
					try {

						showLoadingDialog();
						Utils.loadCardFrontImage(Medical_ID_Activity.this, null, imgFrontCard);
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.medicalinsurancefrontside);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArrayFrontCardClear = stream.toByteArray();

						ParseFile imageFile = new ParseFile("Photo.jpg", byteArrayFrontCardClear);

						mInfoObject.put("insuranceImage1", imageFile);
						mInfoObject.saveInBackground(new SaveCallback() {

							@Override
							public void done(ParseException e) {
								dismissLoadingDialog();
								imgFrontCard.setEnabled(true);
								ImageViewerActivity.frontPic = true;
								// The callback reloads the empty front-card image whatever the
								// outcome, so the view shows the cleared state even if the save
								// failed.
								Utils.loadCardFrontImage(Medical_ID_Activity.this, null, imgFrontCard);
								lockListener = true;
								dismissLoadingDialog();
								if (e != null) {
									Logs.e(getClass().getName(), e.toString());
									Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
						dismissLoadingDialog();
						imgFrontCard.setEnabled(true);
						Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
					} catch (RuntimeException e) {
					} catch (Exception e) {
					}

				}
			}
		}).setNegativeButton("Cancel", null);

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Custom method to take medical card picture
	 * @param v the view whose context hosts the dialog
	 */
	public void uploadMedicalCard(View v) {
		final CharSequence[] items = { "Take Photo", "Choose Photo", "Clear" };
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setCancelable(true);
		builder.setTitle("Upload Medical / Health Insurance Card");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Both picking options set picture = false, so with ecg_State also false the
				// cropped photo ends up in insuranceImage2.
				if (item == 1) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					picture = false;
					startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

				}
				if (item == 0) {
					picture = false;
					takeProflePicture();
					dialog.dismiss();
				}
				// Clearing the back card uploads the medicalinsurancebacksidenew drawable. This is
				// not the medicalinsurancebackside drawable that onCreate shows as the
				// placeholder.
				if (item == 2) {

					/* Card Back Part */
					imgbackCard.setEnabled(false);
					try {

						showLoadingDialog();
						Utils.loadCardBackImage(Medical_ID_Activity.this, null, imgbackCard);
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.medicalinsurancebacksidenew);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArrayBackCardClear = stream.toByteArray();

						ParseFile imageFile = new ParseFile("Photo.jpg", byteArrayBackCardClear);

						mInfoObject.put("insuranceImage2", imageFile);
						mInfoObject.saveInBackground(new SaveCallback() {

							@Override
							public void done(ParseException e) {
								dismissLoadingDialog();
								imgbackCard.setEnabled(true);
								ImageViewerActivity.frontPic = true;
								Utils.loadCardBackImage(Medical_ID_Activity.this, null, imgbackCard);
								lockListener = true;
								dismissLoadingDialog();
								if (e != null) {
									Logs.e(getClass().getName(), e.toString());
									Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
					} catch (RuntimeException e) {
					} catch (Exception e) {
					}
				}
			}
		}).setNegativeButton("Cancel", null);

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Capturing picture using camera
	 */
	private void takeProflePicture() {

		// The camera writes to mFilePic only when external storage is mounted. Otherwise
		// EXTRA_OUTPUT is null and the REQUEST_CODE_CAMERA result still crops mFilePic as it is.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mImageCaptureUri = null;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFilePic);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unregisters the two inherited receivers that onStart registered, keeping each registration
	 * paired with one unregistration.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(notReceiver);
		unregisterReceiver(showToastReceiver);
		Log.e("unreg", "Med_ID");
	}

	/**
	 * The static activity reference is set before super.onStart and cleared in onDestroy. Any
	 * registration error is swallowed, and onStop unregisters both receivers regardless.
	 */
	@Override
	protected void onStart() {
		sActivityMedical = this;
		super.onStart();
		try {
			registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
			registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
			Log.e("Reg", "Med_ID");
		} catch (IllegalArgumentException | NullPointerException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Nulling the card views lets the front and back upload callbacks, which may finish after
	 * this, detect the closed screen through their null checks.
	 */
	@Override
	protected void onDestroy() {
		sActivityMedical = null;
		imgFrontCard = null;
		imgbackCard = null;
		super.onDestroy();
	}

	/**
	 * Getting from other activity with the intent flag whether the call is from user profile or SignUp procedure 
	 */
	private void checkUserInfo() {
		// The three extras are checked independently, so an intent carrying more than one runs
		// each matching branch and starts more than one load.
		if (getIntent().hasExtra("signUpUserId")) {
			try {
				mUserId = getIntent().getExtras().getString("signUpUserId");
				getUserInfo(mUserId);
				enableDisableFields(true);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		// Read-only mode: fields are disabled before the other user's record loads.
		if (getIntent().hasExtra("OtherInfo")) {
			try {
				mUserId = getIntent().getExtras().getString("OtherInfo");
				enableDisableFields(false);
				getUserInfo(mUserId);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The user's own profile: loads the signed-in user's record with the fields left editable.
		if (getIntent().hasExtra("userInfo")) {
			try {
				getUserInfo();
				enableDisableFields(true);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public void hideSoftKeyboard() {
		// The window token comes from the focused view, so the call is skipped when nothing has
		// focus.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Initializing views from xml 
	 * */
	private void init() {

		spinnerBloodGroup = (Spinner) findViewById(R.id.spinnerBloodGroup);
		txtEdit = (TextView) findViewById(R.id.txtEmailVerified);
		txtECGPhoto = (TextView) findViewById(R.id.txtECGUpload);
		edtMedNotes = (EditText) findViewById(R.id.edtMedicalNotes);
		edtHeight = (EditText) findViewById(R.id.edtHeight);
		edtWeight = (EditText) findViewById(R.id.edtWeight);
		edtMedication = (EditText) findViewById(R.id.edtMedications);
		edtMedCondition = (EditText) findViewById(R.id.edtMedicalConditions);
		edtDoctorLastName = (EditText) findViewById(R.id.edtLastName);
		edtDoctorFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtAllergyConditions = (EditText) findViewById(R.id.edtAllergies);
		edtDoctorSpecialization = (EditText) findViewById(R.id.edtSpecialization);
		edtHospitalClinicName = (EditText) findViewById(R.id.edtHospitalClinicName);
		edtHospitalClinicNo = (EditText) findViewById(R.id.edtHospitalClinicNo);
		edtResidenceTelNo = (EditText) findViewById(R.id.edtResidenceNo);
		edtCellMobileNo = (EditText) findViewById(R.id.edtCellNo);
		edtDoctorEmail = (EditText) findViewById(R.id.edtEmailAddress);
		txtDateOfBirth = (TextView) findViewById(R.id.txtDateOfBirth);
		llMedicalCond = (LinearLayout) findViewById(R.id.ll_MedicalCond);
		txtSpinner = (TextView) findViewById(R.id.txtSpinner);
		txtPhotoFront = (TextView) findViewById(R.id.txtInsurancePicFrontUpload);
		txtPhotoBack = (TextView) findViewById(R.id.txtInsurancePicBackUpload);
		imgFrontCard = (ImageView) findViewById(R.id.imgFrontSide);
		imgbackCard = (ImageView) findViewById(R.id.imgInsuranceBackSide);
		imgECG = (ImageView) findViewById(R.id.imgECG);
		edtInsuranceDetails = (EditText) findViewById(R.id.edtInsuranceDetails);

		// The adapter is kept in a field because getUserInfo uses getPosition on it to find the
		// index of a stored blood group.
		adapter_state = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bloogGroupState);
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinnerBloodGroup.setAdapter(adapter_state);
		spinnerBloodGroup.setOnItemSelectedListener(this);
		spinnerBloodGroup.setEnabled(true);

	}

	/**
	 * Enable / disable the fields in the layout  
	 * */
	public void enableDisableFields(boolean state) {
		edtMedNotes.setEnabled(state);
		edtMedication.setEnabled(state);
		txtDateOfBirth.setEnabled(state);
		edtMedCondition.setEnabled(state);
		edtResidenceTelNo.setEnabled(state);
		edtHospitalClinicNo.setEnabled(state);
		edtAllergyConditions.setEnabled(state);

		// The upload links are made INVISIBLE rather than GONE, so they keep their space in the
		// layout in read-only mode.
		if (state) {
			txtPhotoFront.setVisibility(View.VISIBLE);
			txtPhotoBack.setVisibility(View.VISIBLE);
			txtECGPhoto.setVisibility(View.VISIBLE);
		} else {
			txtPhotoFront.setVisibility(View.INVISIBLE);
			txtPhotoBack.setVisibility(View.INVISIBLE);
			txtECGPhoto.setVisibility(View.INVISIBLE);
		}

		edtDoctorSpecialization.setEnabled(state);
		edtHospitalClinicName.setEnabled(state);
		edtInsuranceDetails.setEnabled(state);
		edtDoctorFirstName.setEnabled(state);
		spinnerBloodGroup.setEnabled(state);
		edtDoctorLastName.setEnabled(state);
		edtCellMobileNo.setEnabled(state);
		edtDoctorEmail.setEnabled(state);
		txtPhotoFront.setEnabled(state);
		txtPhotoBack.setEnabled(state);
		txtECGPhoto.setEnabled(state);
		edtHeight.setEnabled(state);
		edtWeight.setEnabled(state);
	}

	public static final boolean isValidEmail(CharSequence target) {
		// A null value returns false before the Android email pattern is applied. Any other value
		// must match the whole pattern.
		if (target == null)
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Get user Medical ID information from Parse.com
	 */
	public void getUserInfo(String userId) throws ParseException {
		// show progress dialog
		showLoadingDialog();
		// retrieve the user with its info object from parse.com
		ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
		// Including "info" returns the pointed-to object with its fields in the same query, so the
		// callback can read it straight away.
		query.include("info");
		query.getInBackground(userId, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException e) {
				// dismiss progress dialog
				dismissLoadingDialog();
				// Any exception in this block is logged and a message is shown. For example, a user with no "info"
				// pointer leaves mInfoObject null, so a later save or upload only shows the
				// connection toast.
				if (e == null) {
					try {
						// get user Info
						mInfoObject = object.getParseObject("info");
						// If the user has no "info" pointer, mInfoObject becomes null and this
						// line throws. The catch blocks then only log and show the toast, and
						// later saves see the null.
						String bloodGroup = mInfoObject.getString("bloodGroup");
						Date DOB = mInfoObject.getDate("dateOfBirth");
						// The text fields are filled only when a blood group is stored. A record
						// without one shows "N/A" on the label and leaves every text field empty,
						// even if other fields hold values.
						if (bloodGroup != null) {
							spinnerBloodGroup.setSelection(adapter_state.getPosition(bloodGroup));
							txtSpinner.setVisibility(View.VISIBLE);
							txtSpinner.setText(bloodGroup);
							edtMedication.setText(mInfoObject.getString("medications"));
							edtMedNotes.setText(mInfoObject.getString("medicalNote"));
							edtMedCondition.setText(mInfoObject.getString("medicalCondition"));
							edtAllergyConditions.setText(mInfoObject.getString("allergies"));
							edtInsuranceDetails.setText(mInfoObject.getString("insuranceDetail"));
							edtDoctorFirstName.setText(mInfoObject.getString("doctorFirstName"));
							edtDoctorLastName.setText(mInfoObject.getString("doctorLastName"));
							edtDoctorSpecialization.setText(mInfoObject.getString("doctorSpecialisazion"));
							edtHospitalClinicName.setText(mInfoObject.getString("doctorClinicName"));
							edtHospitalClinicNo.setText(mInfoObject.getString("doctorClinicTel"));
							edtResidenceTelNo.setText(mInfoObject.getString("doctorResidenceTel"));
							edtCellMobileNo.setText(mInfoObject.getString("doctorMobile"));
							edtHeight.setText(mInfoObject.getString("height"));
							edtWeight.setText(mInfoObject.getString("weight"));
							edtDoctorEmail.setText(mInfoObject.getString("doctorEmail"));
						}
						// A missing or empty blood group both show "N/A" and hide the spinner.
						// updateUserInfo then saves "N/A" unless the user picks a group.
						if (bloodGroup == null) {
							txtSpinner.setText("N/A");
							txtSpinner.setVisibility(View.VISIBLE);
							spinnerBloodGroup.setVisibility(View.GONE);
						}
						if ("".equals(bloodGroup)) {
							txtSpinner.setText("N/A");
							txtSpinner.setVisibility(View.VISIBLE);
							spinnerBloodGroup.setVisibility(View.GONE);
						}

						// For each of the three file fields, a missing file shows the default
						// image and a present one is downloaded asynchronously. The empty front
						// card stays enabled, while an empty back card or ECG view is disabled.
						mParseProfileImage = (ParseFile) mInfoObject.get("insuranceImage1");
						if (mParseProfileImage == null) {
							lockListener = false;
							imgFrontCard.setEnabled(true);
							Utils.loadCardFrontImage(Medical_ID_Activity.this, null, imgFrontCard);
						} else {
							setmParseProfileImage(imgFrontCard);
						}

						mParseProfileImage = (ParseFile) mInfoObject.get("insuranceImage2");
						if (mParseProfileImage == null) {
							lockListener = false;
							Utils.loadCardBackImage(Medical_ID_Activity.this, null, imgbackCard);
							imgbackCard.setEnabled(false);
						} else {
							setmParseProfileImage(imgbackCard);
						}

						mParseProfileImage = (ParseFile) mInfoObject.get("ecgImage");
						if (mParseProfileImage == null) {
							lockListener = false;
							Utils.loadECGImage(Medical_ID_Activity.this, null, imgECG);
							imgECG.setEnabled(false);
						} else {
							setmParseProfileImage(imgECG);
						}

						if (DOB != null) {
							// The pattern gives a four-digit year, the full month name and a
							// two-digit day, separated by ", ". onDateSet uses the same pattern.
							Format sDF = new SimpleDateFormat("yyyy, MMMM, dd");
							txtDateOfBirth.setText(sDF.format(DOB));
						}
						if (DOB == null) {
							txtDateOfBirth.setText("N/A");
						}
					} catch (IllegalArgumentException | IllegalStateException e1) {
						showInfoLoadError(e1);
					} catch (NullPointerException e1) {
						showInfoLoadError(e1);
					} catch (RuntimeException e1) {
						showInfoLoadError(e1);
					} catch (Exception e1) {
						showInfoLoadError(e1);
					}
				} else {
					// show a connection problem message for network, not found and timeout errors
					int errorCode = e.getCode();
					// Only these three error codes produce a toast. Any other load error just
					// closes the progress dialog.
					switch (errorCode) {
						case ParseException.CONNECTION_FAILED:
							Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
									Toast.LENGTH_LONG).show();
							break;
						case ParseException.OBJECT_NOT_FOUND:
							Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
									Toast.LENGTH_LONG).show();
							break;
						case ParseException.TIMEOUT:
							Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
									Toast.LENGTH_LONG).show();
							break;
					}
				}
			}
		});

	}

	public void setmParseProfileImage(final ImageView profileImage) {
		// The download fills the view's tag with the raw bytes. The three viewer click handlers
		// rebuild the bitmap from that tag, so a failed download leaves them with nothing to open.
		mParseProfileImage.getDataInBackground(new GetDataCallback() {
			@Override
			public void done(byte[] data, ParseException e) {
				if (e == null) {
					profileImage.setTag(data);
					lockListener = true;
					Utils.loadProfileImage(Medical_ID_Activity.this, data, profileImage);
				} else {
					// show a connection problem message for network, not found and timeout errors
					int errorCode = e.getCode();
					switch (errorCode) {
						case ParseException.CONNECTION_FAILED:
							Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
									Toast.LENGTH_LONG).show();
							break;
						case ParseException.OBJECT_NOT_FOUND:
							Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
									Toast.LENGTH_LONG).show();
							break;
						case ParseException.TIMEOUT:
							Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
									Toast.LENGTH_LONG).show();
							break;
					}
				}
			}
		});
	}

	/**
	 * Get MY Info from profile 
	 * */

	public void getUserInfo() throws ParseException {
		// Loads the signed-in user's own record by passing its object id to the id-based overload.
		showLoadingDialog();
		getUserInfo(user.getObjectId());

	}

	/**
	 * Update user Medical ID information in Parse.com
	 */
	public void updateUserInfo(ParseUser parseUser) {
		showLoadingDialog();
		// A null mInfoObject means no load has succeeded yet, so nothing is written and only a
		// fixed connection message is shown.
		if (mInfoObject == null) {
			dismissLoadingDialog();
			Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
		} else {
			// set information
			mInfoObject.put("medications", edtMedication.getText().toString().trim());
			mInfoObject.put("medicalNote", edtMedNotes.getText().toString().trim());
			mInfoObject.put("medicalCondition", edtMedCondition.getText().toString().trim());
			mInfoObject.put("allergies", edtAllergyConditions.getText().toString().trim());
			mInfoObject.put("insuranceDetail", edtInsuranceDetails.getText().toString().trim());
			mInfoObject.put("doctorFirstName", edtDoctorFirstName.getText().toString().trim());
			mInfoObject.put("doctorLastName", edtDoctorLastName.getText().toString().trim());
			mInfoObject.put("doctorSpecialisazion", edtDoctorSpecialization.getText().toString().trim());
			mInfoObject.put("doctorClinicName", edtHospitalClinicName.getText().toString().trim());
			mInfoObject.put("doctorClinicTel", edtHospitalClinicNo.getText().toString().trim());
			mInfoObject.put("doctorResidenceTel", edtResidenceTelNo.getText().toString().trim());
			mInfoObject.put("doctorMobile", edtCellMobileNo.getText().toString().trim());
			mInfoObject.put("doctorEmail", edtDoctorEmail.getText().toString().trim());
			mInfoObject.put("height", edtHeight.getText().toString().trim());
			mInfoObject.put("weight", edtWeight.getText().toString().trim());

			// Setting Spinner
			if (txtSpinner.getText().toString().equals("N/A")) {
				mInfoObject.put("bloodGroup", "N/A");
				spinnerBloodGroup.setVisibility(View.GONE);
				txtSpinner.setVisibility(View.VISIBLE);
				txtSpinner.setText("N/A");
			} else {
				mInfoObject.put("bloodGroup", spinnerBloodGroup.getSelectedItem().toString());
				spinnerBloodGroup.setVisibility(View.GONE);
				txtSpinner.setVisibility(View.VISIBLE);
				txtSpinner.setText(spinnerBloodGroup.getSelectedItem().toString());
			}

			// Put Date of Birth
			if (sendDate != null) {
				try {
					mInfoObject.put("dateOfBirth", sendDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mInfoObject.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					// On success the screen closes right after the toast, and any exception thrown
					// here is swallowed.
					if (e == null) {
						try {
							// dismiss progress dialog
							dismissLoadingDialog();
							Toast.makeText(Medical_ID_Activity.this, getString(R.string.medical_id_has_been_successfully_updated), Toast.LENGTH_SHORT).show();
							finish();
						} catch (IllegalArgumentException | IllegalStateException | NullPointerException e1) {
						} catch (RuntimeException e1) {
						} catch (Exception e1) {
						}
					} else {
						// On failure the screen stays open with the entered values still in place.
						// Only the three listed codes show a message.
						dismissLoadingDialog();
						// show a connection problem message for network, not found and timeout errors
						int errorCode = e.getCode();
						switch (errorCode) {
							case ParseException.CONNECTION_FAILED:
								Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
										Toast.LENGTH_LONG).show();
								break;
							case ParseException.OBJECT_NOT_FOUND:
								Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
										Toast.LENGTH_LONG).show();
								break;
							case ParseException.TIMEOUT:
								Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), //
										Toast.LENGTH_LONG).show();
								break;
						}
					}
				}
			});
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Ignores the event setSelection fires during the load. After the label tap armed
		// spinnerSelected, the choice is copied to the label and the spinner is hidden again.
		if (spinnerSelected) {
			txtSpinner.setText(spinnerBloodGroup.getSelectedItem().toString());
			txtSpinner.setVisibility(View.VISIBLE);
			spinnerBloodGroup.setVisibility(View.GONE);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Shared handler for any exception thrown while filling the form: logs it and shows the
	 * connection toast.
	 */
	private void showInfoLoadError(Exception e) {
		Logs.e(getClass().getName(), e.toString());
		Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu is shown but has no items.
		return true;
	}

	@Override
	public void onBackPressed() {
		// The back button goes to mainMenu in sign-up mode, while the back key in onKeyDown and
		// the toolbar arrow go to Activity_MembersVarification.
		if (getIntent().hasExtra("signUpUserId")) {
			mainMenu();
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void mainMenu() {
		// The flag in Constants picks the next screen, not this class's own selectedIndia field.
		// finish runs before startActivity, so this screen is not left under the next one.
		if (Constants.selectedIndia) {
			Intent intent = new Intent(this, MainLandingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ActivityRCRCVarification.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		}
	}

	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Uses reflection to clear ViewConfiguration's private sHasPermanentMenuKey, so the
			// action bar shows an overflow button. If the field cannot be found or set, the
			// exception is printed and nothing changes.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Custom native CropImage for user profile Image
	 */
	private void startCropImage() {

		// The crop screen reads and rewrites mFilePic in place. An aspect of 3 by 3 gives a square
		// crop, and the crop result returns the path under "image-path".
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFilePic.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the routing flags set by the dialogs stay as
		// they are until the next completed crop.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_GALLERY:
					try {

						// A gallery pick is first copied into mFilePic, because the crop screen
						// works on that file path. Any failure while copying is logged and the
						// crop is not started.
						Utils.copyToFile(getContentResolver().openInputStream(data.getData()), mFilePic);

						startCropImage();

					} catch (Exception ex) {
						Log.e("MainLanding", "Error while creating temp file", ex);
					}

					break;
				// The camera already wrote to mFilePic through EXTRA_OUTPUT, so cropping starts
				// without copying.
				case REQUEST_CODE_CAMERA:
					startCropImage();
					break;
				// A missing path means there is nothing to upload. Otherwise the cropped file goes
				// to the flag-selected field.
				case REQUEST_CODE_CROP:
					String path = data.getStringExtra("image-path");
					if (path != null) {
						updateMedicalIdPic(path);
					}
					break;
				// This code crops mFilePic as it is, without copying any picked data into it
				// first.
				case REQUEST_CODE_GALLERY_2:
					try {
						// Try to Crop Image
						startCropImage();

					} catch (Exception ex) {
						Log.e("MainLanding", "Error while creating temp file", ex);
					}
					break;
			}
		}
	}

	private File getCapturedImagePath(String imageUri) {
		// Keeps only the file name of the given path and puts it under the folder from
		// ChatUtils.getPicFolderFile.
		File file = new File(ChatUtils.getPicFolderFile() + "/" + new File(imageUri).getName());
		return file;
	}

	/**
	 * Storing and receiving image in Parse.com server 
	 */
	private void updateMedicalIdPic(String path) {
		// show progress dialog
		showLoadingDialog();
		// The cropped file is compressed and its bytes are previewed, uploaded and stored as the
		// view's tag.
		frontImagePath = path;
		// The compressed bytes, not the cropped file, are what is previewed, uploaded and later
		// kept as the view's tag.
		final byte[] imageBytes = ChatUtils.compressImage(path, 200, 200);
		// The order of checks is the routing rule. ecg_State goes first and is reset here, then
		// picture chooses the front card, and otherwise the back card is used. For example,
		// ecg_State false and picture false leads to insuranceImage2.
		if (ecg_State) {
			try {
				ecg_State = false;
				Utils.loadProfileImage(this, imageBytes, imgECG);
				ParseFile imageFile = new ParseFile("Photo.jpg", imageBytes);
				if (mInfoObject == null) {
					dismissLoadingDialog();
					Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
				} else {
					mInfoObject.put("ecgImage", imageFile);
					mInfoObject.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							// This runs on both success and failure. The view is re-enabled and
							// its bytes are updated even if the upload failed.
							imgECG.setEnabled(true);
							ImageViewerActivity.frontPic = true;
							lockListener = true;
							// The tag is replaced with the new bytes so the viewer opens the new
							// image. This happens in the callback on both success and failure.
							imgECG.setTag(imageBytes);
							dismissLoadingDialog();
							if (e != null) {
								Logs.e(getClass().getName(), e.toString());
								Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
			} catch (RuntimeException e) {
			} catch (Exception e) {
			}
		} else if (picture) {
			// Front-card upload. The preview is shown before the save, and the callback checks
			// imgFrontCard for null because onDestroy may already have cleared it.
			try {
				try {
					Utils.loadProfileImage(this, imageBytes, imgFrontCard);
					ParseFile imageFile = new ParseFile("Photo.jpg", imageBytes);
					if (mInfoObject == null) {
						dismissLoadingDialog();
						Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
					} else {
						mInfoObject.put("insuranceImage1", imageFile);
						mInfoObject.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (imgFrontCard != null) {
									imgFrontCard.setEnabled(true);
								}
								ImageViewerActivity.frontPic = true;
								lockListener = true;
								if (imgFrontCard != null) {
									imgFrontCard.setTag(imageBytes);
								}
								dismissLoadingDialog();
								if (e != null) {
									Logs.e(getClass().getName(), e.toString());
									Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} catch (IllegalArgumentException e) {
				}
			} catch (IllegalStateException | NullPointerException e) {
			} catch (RuntimeException e) {
			} catch (Exception e) {
			}

		} else {
			// Back-card upload with the same flow. Tag and enabled state are only updated while
			// imgbackCard is still set.
			try {
				try {
					Utils.loadProfileImage(this, imageBytes, imgbackCard);
					ParseFile imageFile = new ParseFile("Photo.jpg", imageBytes);
					if (mInfoObject == null) {
						dismissLoadingDialog();
						Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
					} else {
						mInfoObject.put("insuranceImage2", imageFile);
						mInfoObject.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (imgbackCard != null) {
									imgbackCard.setEnabled(true);
									imgbackCard.setTag(imageBytes);
								}
								lockListener = true;
								dismissLoadingDialog();
								if (e != null) {
									Logs.e(getClass().getName(), e.toString());
									Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} catch (IllegalArgumentException e) {
				}
			} catch (IllegalStateException | NullPointerException e) {
			} catch (RuntimeException e) {
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void showMessageToast(String msg, String channel, boolean isFromPeople) {
		try {
			// Only the first whitespace-separated word of the channel is compared, ignoring case.
			// For example, "Medical alert" splits to "Medical" and shows a notification, while "
			// Ask x" splits to "", "Ask", "x" and goes to chat. A null channel throws a
			// NullPointerException, which the catch also sends to chat.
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
			} else if (splited[0].equalsIgnoreCase("Medical")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Ask")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("Request")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else if (splited[0].equalsIgnoreCase("your")) {
				ChatUtils.showNotificationMessage(this, msg);
			} else {
				ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
			}
		} catch (NullPointerException nex) {
			ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
			System.out.print(nex.getMessage());
		} catch (ArrayIndexOutOfBoundsException nex) {
			ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
			System.out.print(nex.getMessage());
		} catch (Exception ex) {
			ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
			System.out.print(ex.getMessage());
		}
	}

	/**
	 * Date Picker 
	 */
	@Override
	public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		selectedDayOfMonth = dayOfMonth;
		selectedMonthOfYear = monthOfYear;
		selectedYear = year;
		// Only years strictly before the current one are accepted: with current year Y, a date in
		// Y-1 is kept and one in Y is rejected. A rejected pick clears the label but leaves any
		// earlier sendDate, which a save would still store.
		int years = Calendar.getInstance().get(Calendar.YEAR);
		if (years > year) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			sendDate = cal.getTime();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy, MMMM, dd");
			txtDateOfBirth.setText(simpleDateFormat.format(sendDate).toString());
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.please_select_a_proper_year_of_birth), Toast.LENGTH_SHORT).show();
			txtDateOfBirth.setText("");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here. In sign-up mode it returns to
		// Activity_MembersVarification with CLEAR_TOP, and otherwise it finishes with RESULT_OK
		// and an empty intent.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (getIntent().hasExtra("signUpUserId")) {
				Intent intent = new Intent(this, Activity_MembersVarification.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			return true;
		}
		// Other key codes go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
