/*
 * Runs a patient care form for an ambulance responder, stored on a Parse object of class RequestPC
 * that hangs under the key requestPC of the static parseObject. onCreate binds the views through
 * init and then calls CheckpObject, which creates or fetches that child and fills the fields
 * through getpObjectR_Form. The ECG slot and the three image slots each open a chooser that sets a
 * slot flag. Camera or gallery output is copied into mFilePic and cropped, and updateMedicalIdPic
 * uploads the result under the key of the flagged slot. A confirmed save runs sendpObjectR_Form,
 * which checks three fields, writes every field to requestPC and opens a rating screen once the
 * save succeeds.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import eu.janmuller.android.simplecropimage.CropImage;

import helper.ChatUtils;
import helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

import views.CircularImageView;

public class PCR_Form_Ambulance extends BaseActivity {
    
    /**
     * init() assigns these views on every onCreate.
     */
    public EditText edtBP1, edtBP2, edtBP3,
            edtBP1D, edtBP2D, edtBP3D, edtAge;

    /**
     * Each gender button highlights itself, greys the other and sets gender to "Male" or "Female".
     * Until one is tapped, gender stays the empty string, and sendpObjectR_Form saves it as it is.
     * getpObjectR_Form does not read gender back.
     */
    Button btnGenderM, btnGenderF;
    String gender = "";

    /**
     * The fields numbered 1 to 3 hold three readings of one vital sign. Each is saved under a key
     * such as pulse2 or spo2_3 and read back under the same key.
     */
    public EditText edtSp1, edtSp2, edtSp3, edtResp1, edtResp2, edtResp3, edtPulse1, edtPulse2,
            edtPulse3, edtProcedures, edtPatientName, edtMedications, edtTime2, edtTime3;

    /**
     * edtTime1 is bound as a TextView while edtTime2 and edtTime3 are EditTexts. All three are
     * filled by the picker in showTime and saved as time1 to time3.
     */
    public TextView edtTime1;

    public EditText edtOtherRemarks;
    public EditText edtCheifComplaint;

    /**
     * The ECG slot and three image slots. Each is paired with one of the text views below, which
     * opens its Take Photo, Choose Photo or Clear chooser.
     */
    public CircularImageView imgECG_EKG_Pcr, img1Pcr, img2Pcr, img3Pcr;

    public TextView txtECG_Upload, txtImageLoad1, txtImageLoad2, txtImageLoad3;

    /**
     * Passed on success to the ambulance rating screen as myRequestsObjectForPicAndName. Nothing
     * in this class assigns it.
     */
    public static ParseObject rateObject;

    /**
     * Set by the click on its own time field just before showTime. The picker's set and cancel
     * listeners clear all three, so only the field that opened the picker is written.
     */
    boolean edtTime1PCR_boolean;

    /**
     * Picks the screen opened after a successful save: true opens
     * NormalRatingScreenNotificationAmbulance, false opens NormalRatingScreenNotification.
     */
    public static boolean nurseDoctor = false;

    public ImageView imgBack;

    /**
     * Handed to NotificationDetailsActivity on each confirmed save and, after success, to the
     * rating screen as its request object.
     */
    public static ParseObject parseObjectNotificationDetails;
    public TextView txtDone;

    /**
     * These codes route onActivityResult. Gallery and camera results lead to the crop code, and
     * the crop result leads to the upload. REQUEST_CODE_GALLERY is also passed to
     * ChatUtils.getOutputMediaFile, and REQUEST_CODE_GALLERY_2 is used to start the ambulance
     * rating screen.
     */
    private static final int REQUEST_CODE_GALLERY = 101;
    private static final int REQUEST_CODE_CAMERA = 102;
    private static final int REQUEST_CODE_CROP = 104;
    private static final int REQUEST_CODE_GALLERY_2 = 105;

    boolean edtTime2PCR_boolean;
    boolean edtTime3PCR_boolean;

    byte[] imageByte;

    /**
     * The parent record read once in onCreate. Its requestPC key holds the form object.
     */
    public static ParseObject parseObject;
    ParseObject pObject;
    /**
     * The RequestPC object that every form save and image upload targets. It is assigned only in
     * CheckpObject; while it is unset, updateMedicalIdPic stores nothing.
     */
    ParseObject requestPC;

    private final int mDATE_PICKER_ID = 1111;
    /**
     * A single calendar shared by every picker. onTimeSet overwrites only hour, minute and second,
     * so the date part stays the one taken when the activity was created.
     */
    final Calendar cal = Calendar.getInstance();
    Date sendDate;
    /**
     * True while no picker is open. showTime clears it before showing a picker, and the picker's
     * set and cancel listeners make it true again.
     */
    boolean isTimeAvailable;

    /**
     * The one scratch file shared by the camera output, the gallery copy and the cropper's input.
     * Each new photo or pick overwrites it.
     */
    private File mFilePic;

    /**
     * byteDataECGImage holds the bytes that a tap on the ECG image shows. Each upload callback in
     * updateMedicalIdPic assigns it.
     */
    byte[] byteDataECGImage, byteDataFrontImage, byteDataBackImage;

    /**
     * Which slot the next camera, gallery or crop result belongs to. Each chooser sets its own
     * flag and clears the other three before its dialog opens.
     */
    boolean imgECG_EKG_PcrBoolean, img1PcrBoolean1, img1PcrBoolean2, img1PcrBoolean3;

    /**
     * Joined into the patient name field by init. A stored patientName value read later replaces
     * that text.
     */
    public static String patientFirstName;

    public static String patientLastName;

    public static String requestForRating;

    boolean noImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks the views up in it.
        setContentView(R.layout.sample_pcr_screen);
        // init has to run before CheckpObject, because getpObjectR_Form writes into the views that
        // init assigns.
        init();

        // Returns at once. The fields fill later, in the Parse callback, while the loading dialog
        // stays up.
        CheckpObject(parseObject);

        //If the softkeyboard appears at the bottom even after the keyboard has dismissed itself
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // With external storage mounted, the scratch file comes from ChatUtils. Otherwise it is
        // user_profile.jpg in the app's internal files directory. takeProflePicture repeats the
        // mount check to decide whether the camera may write there.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFilePic = ChatUtils.getOutputMediaFile(REQUEST_CODE_GALLERY);
        } else {
            mFilePic = new File(getFilesDir(), "user_profile.jpg");
        }

        btnGenderM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGenderM.setBackgroundResource(R.drawable.gender_circle_red);
                btnGenderF.setBackgroundResource(R.drawable.gender_circle_gray);
                gender = "Male";
            }
        });

        btnGenderF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGenderF.setBackgroundResource(R.drawable.gender_circle_red);
                btnGenderM.setBackgroundResource(R.drawable.gender_circle_gray);
                gender = "Female";
            }
        });

        imgBack = (ImageView) findViewById(R.id.imgBack);
        // The back image, the Done text and the back key all show the same confirmation. YES does
        // not close the form itself: the activity finishes only after sendpObjectR_Form validates
        // and the save succeeds.
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PCR_Form_Ambulance.this);
                builder.setMessage("Do you want to save the information and close the Form?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification object is handed back before the save starts, so it is
                        // set whether or not the save later succeeds.
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObjectNotificationDetails;
                        sendpObjectR_Form(requestPC);

                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // The same confirmation and save path as the back image.
        txtDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PCR_Form_Ambulance.this);
                builder.setMessage("Do you want to save the information and close the Form?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObjectNotificationDetails;
                        sendpObjectR_Form(requestPC);

                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // No slot is chosen until a chooser opens. Any upload before that would match no flag.
        imgECG_EKG_PcrBoolean = false;

        img1PcrBoolean1 = false;
        img1PcrBoolean2 = false;
        img1PcrBoolean3 = false;

        edtTime1.setEnabled(true);
        edtTime2.setEnabled(true);
        edtTime3.setEnabled(true);

        // Starting as true lets the first tap on a time field open a picker.
        isTimeAvailable = true;

        // Each time field sets only its own flag before calling showTime. That flag routes the
        // picked time back into this field.
        edtTime1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                edtTime1PCR_boolean = true;
                showTime();

            }
        });

        // The complaint is picked in another activity started with request code 1.
        // onActivityResult then copies the static complaint into this field.
        edtCheifComplaint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PCR_Form_Ambulance.this, Activity_ChiefComplaint.class);
                startActivityForResult(intent, 1);

            }
        });

        edtTime2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                edtTime2PCR_boolean = true;
                showTime();

            }
        });

        edtTime3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                edtTime3PCR_boolean = true;
                showTime();

            }
        });

        // Loads byteDataECGImage into the view through Utils, saves the returned bitmap to
        // internal storage, adds that path to the gallery and opens it in an image viewer. When
        // Utils.loadProfileImage returns null, nothing opens.
        imgECG_EKG_Pcr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bitmap bitmap = Utils.loadProfileImage(PCR_Form_Ambulance.this, byteDataECGImage, imgECG_EKG_Pcr);
                String url = "";
                if (bitmap != null) {

                    try {
                        url = Utils.saveToInternalStorage(bitmap, PCR_Form_Ambulance.this, v);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    //add to the gallery
                    Utils.galleryAddPic(url, PCR_Form_Ambulance.this);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    Uri uri = Uri.parse("file://" + url);

                    intent.setDataAndType(uri, "image/*");
                    startActivity(intent);

                }

            }
        });

        // The slot flags are set before the dialog is built. A photo taken or chosen here is
        // therefore uploaded as ecgImage when the crop returns.
        txtECG_Upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                imgECG_EKG_PcrBoolean = true;
                img1PcrBoolean1 = false;
                img1PcrBoolean2 = false;
                img1PcrBoolean3 = false;
                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};

                AlertDialog.Builder builder1 = new AlertDialog.Builder(v.getContext());
                builder1.setCancelable(true);
                builder1.setTitle("Upload ECG");
                builder1.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                if (item == 1) {
                                    Intent photoPickerIntent = new Intent(
                                            Intent.ACTION_PICK);
                                    photoPickerIntent.setType("image/*");
                                    startActivityForResult(photoPickerIntent,
                                            REQUEST_CODE_GALLERY);

                                }

                                // The camera result arrives under REQUEST_CODE_CAMERA and goes on
                                // to the cropper in the same way.
                                if (item == 0) {
                                    takeProflePicture();
                                    dialog.dismiss();
                                }

                                if (item == 2) {

                                    try {
                                        // Clear puts the bundled ecg drawable back in place of the
                                        // picture and uploads it as ecgImage on requestPC. The
                                        // view stays disabled until the save callback runs, so it
                                        // cannot be tapped mid-save.
                                        imgECG_EKG_Pcr.setEnabled(false);

                                        Utils.loadECGImage(PCR_Form_Ambulance.this, null, imgECG_EKG_Pcr);

                                        showLoadingDialog();

                                        // The drawable is decoded and re-encoded as PNG. The
                                        // quality value 100 has no effect on PNG, which is
                                        // lossless.
                                        Bitmap bitmapECGCardClear = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.ecg);

                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                        bitmapECGCardClear.compress(
                                                Bitmap.CompressFormat.PNG,
                                                100, stream);

                                        byte[] byteArrayECGCardClear = stream.toByteArray();

                                        // The view shows the same bytes that are uploaded, so it
                                        // matches the stored file once the save succeeds.
                                        Utils.loadProfileImage(PCR_Form_Ambulance.this, byteArrayECGCardClear, imgECG_EKG_Pcr);

                                        ParseFile file = new ParseFile("Photo.jpg",
                                                byteArrayECGCardClear);

                                        requestPC.put("ecgImage", file);

                                        // The callback dismisses the dialog and re-enables the
                                        // view whether or not the save worked. A failure only logs
                                        // and shows a toast.
                                        requestPC.saveInBackground(new SaveCallback() {

                                            @Override
                                            public void done(ParseException e) {

                                                dismissLoadingDialog();
                                                imgECG_EKG_Pcr.setEnabled(true);
                                                ImageViewerActivity.frontPic = true;
                                                if (e != null) {

                                                    Logs.e(getClass().getName(),
                                                            e.toString());

                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Exception/n" + e,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {

                                    } catch (IllegalStateException e) {

                                    } catch (NullPointerException e) {

                                    } catch (RuntimeException e) {

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });

                // Cancel only closes the chooser; the slot flags stay set until another chooser
                // opens.
                builder1.setNegativeButton("Cancel", null);
                AlertDialog alert = builder1.create();
                alert.show();

            }

        });

        // Chooser for the first image slot. A photo taken or chosen here ends up stored as image1.
        txtImageLoad1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                imgECG_EKG_PcrBoolean = false;
                img1PcrBoolean1 = true;
                img1PcrBoolean2 = false;
                img1PcrBoolean3 = false;

                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};

                AlertDialog.Builder builder1 = new AlertDialog.Builder(v.getContext());
                builder1.setCancelable(true);
                builder1.setTitle("Upload Image");
                builder1.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                if (item == 1) {
                                    Intent photoPickerIntent = new Intent(
                                            Intent.ACTION_PICK);
                                    photoPickerIntent.setType("image/*");
                                    startActivityForResult(photoPickerIntent,
                                            REQUEST_CODE_GALLERY);

                                }

                                if (item == 0) {
                                    takeProflePicture();
                                    dialog.dismiss();
                                }

                                if (item == 2) {
                                    try {
                                        // This works like the ECG clear, with the cam drawable and
                                        // the key image1 on requestPC.
                                        img1Pcr.setEnabled(false);

                                        Utils.loadECGImage(PCR_Form_Ambulance.this, null, img1Pcr);

                                        showLoadingDialog();

                                        Bitmap bitmapECGCardClear = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.cam);

                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                        bitmapECGCardClear.compress(
                                                Bitmap.CompressFormat.PNG,
                                                100, stream);

                                        byte[] byteArrayECGCardClear = stream.toByteArray();

                                        Utils.loadProfileImage(PCR_Form_Ambulance.this, byteArrayECGCardClear, img1Pcr);

                                        ParseFile file = new ParseFile("Photo.jpg",
                                                byteArrayECGCardClear);

                                        requestPC.put("image1", file);

                                        requestPC.saveInBackground(new SaveCallback() {

                                            @Override
                                            public void done(ParseException e) {

                                                dismissLoadingDialog();
                                                img1Pcr.setEnabled(true);
                                                ImageViewerActivity.frontPic = true;
                                                if (e != null) {

                                                    Logs.e(getClass().getName(),
                                                            e.toString());

                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Exception/n" + e,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {

                                    } catch (IllegalStateException e) {

                                    } catch (NullPointerException e) {

                                    } catch (RuntimeException e) {

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });

                builder1.setNegativeButton("Cancel", null);
                AlertDialog alert = builder1.create();
                alert.show();

            }

        });


        // Chooser for the second image slot. A photo taken or chosen here ends up stored as
        // image2.
        txtImageLoad2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                imgECG_EKG_PcrBoolean = false;
                img1PcrBoolean1 = false;
                img1PcrBoolean2 = true;
                img1PcrBoolean3 = false;

                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};

                AlertDialog.Builder builder1 = new AlertDialog.Builder(v.getContext());
                builder1.setCancelable(true);
                builder1.setTitle("Upload Image");
                builder1.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                if (item == 1) {
                                    Intent photoPickerIntent = new Intent(
                                            Intent.ACTION_PICK);
                                    photoPickerIntent.setType("image/*");
                                    startActivityForResult(photoPickerIntent,
                                            REQUEST_CODE_GALLERY);

                                }

                                if (item == 0) {
                                    takeProflePicture();
                                    dialog.dismiss();
                                }

                                if (item == 2) {
                                    try {
                                        // This works like the ECG clear, with the cam drawable and
                                        // the key image2 on requestPC.
                                        img2Pcr.setEnabled(false);

                                        Utils.loadECGImage(PCR_Form_Ambulance.this, null, img2Pcr);

                                        showLoadingDialog();

                                        Bitmap bitmapECGCardClear = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.cam);

                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                        bitmapECGCardClear.compress(
                                                Bitmap.CompressFormat.PNG,
                                                100, stream);

                                        byte[] byteArrayECGCardClear = stream.toByteArray();

                                        Utils.loadProfileImage(PCR_Form_Ambulance.this, byteArrayECGCardClear, img2Pcr);

                                        ParseFile file = new ParseFile("Photo.jpg",
                                                byteArrayECGCardClear);

                                        requestPC.put("image2", file);

                                        requestPC.saveInBackground(new SaveCallback() {

                                            @Override
                                            public void done(ParseException e) {

                                                dismissLoadingDialog();
                                                img2Pcr.setEnabled(true);
                                                ImageViewerActivity.frontPic = true;
                                                if (e != null) {

                                                    Logs.e(getClass().getName(),
                                                            e.toString());

                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Exception/n" + e,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {

                                    } catch (IllegalStateException e) {

                                    } catch (NullPointerException e) {

                                    } catch (RuntimeException e) {

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });

                builder1.setNegativeButton("Cancel", null);
                AlertDialog alert = builder1.create();
                alert.show();
            }

        });

        // Chooser for the third image slot. A photo taken or chosen here ends up stored as image3.
        txtImageLoad3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                imgECG_EKG_PcrBoolean = false;
                img1PcrBoolean1 = false;
                img1PcrBoolean2 = false;
                img1PcrBoolean3 = true;

                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};

                AlertDialog.Builder builder1 = new AlertDialog.Builder(v.getContext());
                builder1.setCancelable(true);
                builder1.setTitle("Upload Image");
                builder1.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                if (item == 1) {
                                    Intent photoPickerIntent = new Intent(
                                            Intent.ACTION_PICK);
                                    photoPickerIntent.setType("image/*");
                                    startActivityForResult(photoPickerIntent,
                                            REQUEST_CODE_GALLERY);

                                }

                                if (item == 0) {
                                    takeProflePicture();
                                    dialog.dismiss();
                                }

                                if (item == 2) {
                                    try {
                                        // This works like the ECG clear, with the cam drawable and
                                        // the key image3 on requestPC.
                                        img3Pcr.setEnabled(false);

                                        Utils.loadECGImage(PCR_Form_Ambulance.this, null, img3Pcr);

                                        showLoadingDialog();

                                        Bitmap bitmapECGCardClear = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.cam);

                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                        bitmapECGCardClear.compress(
                                                Bitmap.CompressFormat.PNG,
                                                100, stream);

                                        byte[] byteArrayECGCardClear = stream.toByteArray();

                                        Utils.loadProfileImage(PCR_Form_Ambulance.this, byteArrayECGCardClear, img3Pcr);

                                        ParseFile file = new ParseFile("Photo.jpg",
                                                byteArrayECGCardClear);

                                        requestPC.put("image3", file);

                                        requestPC.saveInBackground(new SaveCallback() {

                                            @Override
                                            public void done(ParseException e) {

                                                dismissLoadingDialog();
                                                img3Pcr.setEnabled(true);
                                                ImageViewerActivity.frontPic = true;
                                                if (e != null) {

                                                    Logs.e(getClass().getName(),
                                                            e.toString());

                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Exception/n" + e,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {

                                    } catch (IllegalStateException e) {

                                    } catch (NullPointerException e) {

                                    } catch (RuntimeException e) {

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });

                builder1.setNegativeButton("Cancel", null);
                AlertDialog alert = builder1.create();
                alert.show();
            }

        });

    }

    /**
     * Binds the form views to the layout set in onCreate. imgBack is not bound here; onCreate
     * binds it.
     */
    void init() {

        edtBP1 = (EditText) findViewById(R.id.edtBP1);
        edtBP2 = (EditText) findViewById(R.id.edtBP2);
        edtBP3 = (EditText) findViewById(R.id.edtBP3);

        //diastolic bp
        edtBP1D = (EditText) findViewById(R.id.edtBP1D);
        // Each diastolic field pairs with the systolic field of the same number, and is stored as
        // bpd1 to bpd3 next to bp1 to bp3.
        edtBP2D = (EditText) findViewById(R.id.edtBP2D);
        edtBP3D = (EditText) findViewById(R.id.edtBP3D);

        btnGenderM = (Button) findViewById(R.id.btnGenderM);
        btnGenderF = (Button) findViewById(R.id.btnGenderF);

        edtSp1 = (EditText) findViewById(R.id.edtSP1);
        edtSp2 = (EditText) findViewById(R.id.edtSP2);
        edtSp3 = (EditText) findViewById(R.id.edtSP3);

        edtTime1 = (TextView) findViewById(R.id.edtTime1PCR);
        edtTime2 = (EditText) findViewById(R.id.edtTime2PCR);
        edtTime3 = (EditText) findViewById(R.id.edtTime3PCR);

        edtResp1 = (EditText) findViewById(R.id.edtResp1);
        edtResp2 = (EditText) findViewById(R.id.edtResp2);
        edtResp3 = (EditText) findViewById(R.id.edtResp3);
        edtPulse1 = (EditText) findViewById(R.id.edtPulse1);
        edtPulse2 = (EditText) findViewById(R.id.edtPulse2);
        edtPulse3 = (EditText) findViewById(R.id.edtPulse3);
        edtProcedures = (EditText) findViewById(R.id.edtProcedures);
        edtPatientName = (EditText) findViewById(R.id.edtPatientName);
        edtMedications = (EditText) findViewById(R.id.edtMedication);
        edtAge = (EditText) findViewById(R.id.edtAge);
        txtDone = (TextView) findViewById(R.id.txtDone);

        try {
            // The first and last name are joined by one space. Any value here is replaced if the
            // stored object has patientName.
            edtPatientName.setText(patientFirstName + " " + patientLastName);
        } catch (NullPointerException e) {
            edtPatientName.setText("");
        } catch (Exception e) {
            edtPatientName.setText("");
        }

        edtCheifComplaint = (EditText) findViewById(R.id.edtCheifComplaint);
        edtOtherRemarks = (EditText) findViewById(R.id.edtOtherRemarks);
        txtECG_Upload = (TextView) findViewById(R.id.txtECG_Upload);
        txtImageLoad1 = (TextView) findViewById(R.id.txtImageLoad1);
        txtImageLoad2 = (TextView) findViewById(R.id.txtImageLoad2);
        txtImageLoad3 = (TextView) findViewById(R.id.txtImageLoad3);
        imgECG_EKG_Pcr = (CircularImageView) findViewById(R.id.imgECG_EKG_Pcr);
        img1Pcr = (CircularImageView) findViewById(R.id.img1Pcr);
        img2Pcr = (CircularImageView) findViewById(R.id.img2Pcr);
        img3Pcr = (CircularImageView) findViewById(R.id.img3Pcr);
    }

    /**
     * The back key never closes the form directly; it shows the save confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    PCR_Form_Ambulance.this);
            builder.setMessage("Do you want to save the information and close the Form?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotificationDetailsActivity.parseObjectComingFromNotification = parseObjectNotificationDetails;
                    sendpObjectR_Form(requestPC);

                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        // true is returned only for back; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void CheckpObject(ParseObject parseObject) {

        // The dialog shown here is dismissed only in the save or fetch callback or in the catch
        // blocks below.
        showLoadingDialog();

        try {

            // A RequestPC child is created and linked only when parseObject has none yet. Saving
            // parseObject also saves the new unsaved child, so requestPC is stored once the
            // callback reports success. When the key already exists, the linked RequestPC is
            // fetched and used.
            if (!parseObject.has("requestPC")) {

                // A new, unsaved object of class RequestPC. It gets its object id when the parent
                // save below succeeds.
                requestPC = new ParseObject("RequestPC");

                parseObject.put("requestPC", requestPC);

                parseObject.saveInBackground(new SaveCallback() {

                    @Override
                    public void done(ParseException e) {

                        // On a failed save, only the dialog is dismissed: the fields stay as the
                        // layout set them, while requestPC stays assigned.
                        dismissLoadingDialog();

                        if (e == null) {

                            // This static flag is set on every successful path and in both catch
                            // blocks, but not when the save or fetch reports an error.
                            NotificationDetailsActivity.hideRelativeLayoutsFromPCRForm = true;
                            getpObjectR_Form(requestPC);
                        }
                    }
                });

            } else {

                // fetchIfNeededInBackground loads data only if the pointer lacks it. When it
                // succeeds, isDataAvailable in getpObjectR_Form is true and the fields fill.
                requestPC = parseObject.getParseObject("requestPC");

                requestPC.fetchIfNeededInBackground(new GetCallback<ParseObject>() {

                    @Override
                    public void done(ParseObject object, ParseException e) {

                        dismissLoadingDialog();

                        if (e == null) {

                            NotificationDetailsActivity.hideRelativeLayoutsFromPCRForm = true;
                            getpObjectR_Form(requestPC);
                        }
                    }
                });
            }
        } catch (NullPointerException nex) {

            // Reached when, for example, the static parseObject is null, so has throws. The dialog
            // is closed and the form finishes without showing.
            dismissLoadingDialog();
            nex.printStackTrace();
            NotificationDetailsActivity.hideRelativeLayoutsFromPCRForm = true;
            finish();

        } catch (Exception nex) {

            dismissLoadingDialog();
            nex.printStackTrace();
            NotificationDetailsActivity.hideRelativeLayoutsFromPCRForm = true;
            finish();
        }
    }

    private void takeProflePicture() {
        //invoke intent for taking picture
        //if result fetched successfully start Image cropper Activity

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When storage is not mounted, EXTRA_OUTPUT gets a null URI. The camera result then
        // carries a bitmap in the data extra, which onActivityResult writes into mFilePic.
        Uri mImageCaptureUri = null;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFilePic);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

            intent.putExtra("return-data", true);

            // Any failure to start the camera is only printed; no slot changes.
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the form into pObject, the RequestPC object passed by every caller. Age, patient name
     * and chief complaint must each be non-empty; otherwise only a toast appears and nothing is
     * saved. Whitespace alone counts as filled.
     */
    public void sendpObjectR_Form(ParseObject pObject) {

        if (edtAge.getText().toString().equals("") || edtPatientName.getText().toString().equals("") || edtCheifComplaint.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please fill the complete information", Toast.LENGTH_SHORT).show();
        } else {
            // Dismissed only in the save callback below.
            showLoadingDialog();

            if (!edtCheifComplaint.getText().equals("") && !edtCheifComplaint.getText().equals(null)) {
                pObject.put("chiefComplaint", edtCheifComplaint.getText().toString());
            } else {
                pObject.put("chiefComplaint", "");
            }
            // Every field is written as its current text, empty strings included, so a cleared
            // field overwrites a value stored earlier.
            pObject.put("medications", edtMedications.getText().toString());
            pObject.put("procedures", edtProcedures.getText().toString());
            pObject.put("time1", edtTime1.getText().toString());
            pObject.put("time2", edtTime2.getText().toString());
            pObject.put("time3", edtTime3.getText().toString());
            pObject.put("pulse1", edtPulse1.getText().toString());
            pObject.put("pulse2", edtPulse2.getText().toString());
            pObject.put("pulse3", edtPulse3.getText().toString());
            pObject.put("resp1", edtResp1.getText().toString());
            pObject.put("resp2", edtResp2.getText().toString());
            pObject.put("resp3", edtResp3.getText().toString());
            pObject.put("bp1", edtBP1.getText().toString());
            pObject.put("bp2", edtBP2.getText().toString());
            pObject.put("bp3", edtBP3.getText().toString());

            //now BP_Diatolic
            pObject.put("bpd1", edtBP1D.getText().toString());
            pObject.put("bpd2", edtBP2D.getText().toString());
            pObject.put("bpd3", edtBP3D.getText().toString());

            pObject.put("spo2_1", edtSp1.getText().toString());
            pObject.put("spo2_2", edtSp2.getText().toString());
            pObject.put("spo2_3", edtSp3.getText().toString());
            pObject.put("age", edtAge.getText().toString());
            // The value saved is whatever the gender buttons last set: Male, Female, or the empty
            // string if neither was tapped.
            pObject.put("gender", gender);
            pObject.put("otherRemarks", edtOtherRemarks.getText().toString());
            pObject.put("patientName", edtPatientName.getText().toString());

            // On failure the dialog is dismissed and a message shown, and the form stays open with
            // its content so the user can try again. On success the activity finishes and a rating
            // screen opens.
            pObject.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {

                    dismissLoadingDialog();

                    if (e == null) {

                        // Both rating screens get their request objects through static fields set
                        // here, not through intent extras.
                        if (nurseDoctor) {

                            Intent myintent = new Intent(
                                    PCR_Form_Ambulance.this,
                                    NormalRatingScreenNotificationAmbulance.class);

                            NormalRatingScreenNotificationAmbulance.sRequestObject = parseObjectNotificationDetails;
                            NormalRatingScreenNotificationAmbulance.requestType = "responderRate";
                            NormalRatingScreenNotificationAmbulance.requestForRating = "sender";
                            NormalRatingScreenNotificationAmbulance.myRequestsObjectForPicAndName = rateObject;

                            // finish runs before the rating screen starts, so this form leaves the
                            // back stack.
                            finish();
                            startActivityForResult(myintent, REQUEST_CODE_GALLERY_2);

                        } else {

                            // On this path the flag is set again before the normal rating screen
                            // opens.
                            NotificationDetailsActivity.hideRelativeLayoutsFromPCRForm = true;

                            NormalRatingScreenNotification.sRequestObject = parseObjectNotificationDetails;

                            Intent myintent = new Intent(
                                    PCR_Form_Ambulance.this,
                                    NormalRatingScreenNotification.class);
                            NormalRatingScreenNotification.fromAmbulance = true;
                            NormalRatingScreenNotification.requestType = "responderRate";
                            finish();

                            startActivity(myintent);

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Could not save the information. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public void getpObjectR_Form(ParseObject pObject) {

        // The form is only filled when pObject's data is available. Each field is then
        // filled only if its own key exists, so absent keys leave the field as the layout set it.
        // The keys match those written by sendpObjectR_Form, e.g. bpd1 for the first diastolic
        // reading.
        if (pObject.isDataAvailable()) {

            if (pObject.has("chiefComplaint")) {
                // Each value goes through toString, so a value stored as a number or other
                // non-string still shows its text.
                edtCheifComplaint.setText(pObject.get("chiefComplaint").toString());
            }

            if (pObject.has("medications")) {
                edtMedications.setText(pObject.get("medications").toString());
            }

            if (pObject.has("procedures")) {
                edtProcedures.setText(pObject.get("procedures").toString());
            }

            if (pObject.has("time1")) {
                // The time fields get back the hh:mm a text saved from the picker, for example
                // 02:05 PM.
                edtTime1.setText(pObject.get("time1").toString());
            }

            if (pObject.has("time2")) {
                edtTime2.setText(pObject.get("time2").toString());
            }

            if (pObject.has("time3")) {
                edtTime3.setText(pObject.get("time3").toString());
            }

            if (pObject.has("pulse1")) {
                edtPulse1.setText(pObject.get("pulse1").toString());
            }

            if (pObject.has("pulse2")) {
                edtPulse2.setText(pObject.get("pulse2").toString());
            }

            if (pObject.has("pulse3")) {
                edtPulse3.setText(pObject.get("pulse3").toString());
            }

            if (pObject.has("resp1")) {
                edtResp1.setText(pObject.get("resp1").toString());
            }
            if (pObject.has("resp2")) {
                edtResp2.setText(pObject.get("resp2").toString());
            }
            if (pObject.has("resp3")) {
                edtResp3.setText(pObject.get("resp3").toString());
            }
            if (pObject.has("bp1")) {
                edtBP1.setText(pObject.get("bp1").toString());
            }
            if (pObject.has("bp2")) {
                edtBP2.setText(pObject.get("bp2").toString());
            }
            if (pObject.has("bp3")) {
                edtBP3.setText(pObject.get("bp3").toString());
            }

            if (pObject.has("bpd1")) {
                edtBP1D.setText(pObject.get("bpd1").toString());
            }

            if (pObject.has("bpd2")) {
                edtBP2D.setText(pObject.get("bpd2").toString());
            }

            if (pObject.has("bpd3")) {
                edtBP3D.setText(pObject.get("bpd3").toString());
            }

            if (pObject.has("spo2_1")) {
                edtSp1.setText(pObject.get("spo2_1").toString());
            }
            if (pObject.has("spo2_2")) {
                edtSp2.setText(pObject.get("spo2_2").toString());
            }
            if (pObject.has("spo2_3")) {
                edtSp3.setText(pObject.get("spo2_3").toString());
            }
            // Age comes back as text, like every other field, whatever type it was stored as.
            if (pObject.has("age")) {
                edtAge.setText(pObject.get("age").toString());
            }
            // A stored patientName replaces the name that init built from the static first and
            // last names.
            if (pObject.has("patientName")) {
                edtPatientName.setText(pObject.get("patientName").toString());
            }
            if (pObject.has("otherRemarks")) {
                edtOtherRemarks.setText(pObject.get("otherRemarks").toString());
            }
        }
    }

    /**
     * The cropper reads mFilePic, and its ASPECT_X and ASPECT_Y of 3 and 3 make the crop square.
     * Its result path comes back in the IMAGE_PATH extra under REQUEST_CODE_CROP.
     */
    private void startCropImage() {
        Intent intent = new Intent(PCR_Form_Ambulance.this,
                CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFilePic.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 3);
        intent.putExtra(CropImage.ASPECT_Y, 3);

        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * The text copied into the chief complaint field when the complaint screen returns. It is read
     * from here, not from the result intent.
     */
    public static String complaint;

    /**
     * Handles results in two steps. The complaint step runs first for every result; the switch
     * then moves photos through gallery or camera, crop and upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Activity_ChiefComplaint is started with request code 1, and the chosen text is read
            // from the static complaint, not from data.
            if (resultCode == RESULT_FIRST_USER) {
                // This branch does not check requestCode, so RESULT_FIRST_USER from any request
                // copies complaint into the field.
                edtCheifComplaint.setText(complaint);
            }

            if (requestCode == 1 && resultCode == RESULT_OK) {
                edtCheifComplaint.setText(complaint);
            }

        } catch (NullPointerException e) {
            edtCheifComplaint.setText("");
        } catch (Exception e) {
            edtCheifComplaint.setText("");
        }


        // Each result is routed by its request code. A result other than RESULT_OK does nothing in
        // any case.
        switch (requestCode) {

            case REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    try {
                        // Both streams are closed before cropping starts, so the cropper reads a
                        // complete file, and also when the copy fails. An exception anywhere here
                        // is only logged and no crop is started.
                        Utils.copyToFile(getContentResolver().openInputStream(data.getData()), mFilePic);
                        // Cropping starts only when the copy finished without an exception.
                        startCropImage();

                    } catch (Exception ex) {
                        Log.e("MainLanding",
                                "Error while creating temp file", ex);
                    }
                }
                break;

            // With storage mounted the camera wrote straight into mFilePic through EXTRA_OUTPUT.
            // Otherwise the returned thumbnail is written there before cropping starts.
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        try {
                            // The camera's bitmap comes from the data extra. It is written as PNG
                            // into mFilePic so the cropper can read it.
                            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                            FileOutputStream thumbnailStream = new FileOutputStream(mFilePic);
                            try {
                                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, thumbnailStream);
                            } finally {
                                thumbnailStream.close();
                            }
                        } catch (Exception ex) {
                            Log.e("MainLanding",
                                    "Error while creating temp file", ex);
                            // A failed thumbnail write leaves the switch, so no crop starts.
                            break;
                        }
                    }
                    startCropImage();
                }
                break;

            case REQUEST_CODE_CROP:
                // A crop result with no path is ignored, and nothing is uploaded.
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra(CropImage.IMAGE_PATH);
                    if (path != null) {
                        updateMedicalIdPic(path);
                    }
                }
                break;

            // This is the code used to start the ambulance rating screen. An OK result from it
            // starts a crop of whatever mFilePic holds.
            case REQUEST_CODE_GALLERY_2:
                if (resultCode == RESULT_OK) {
                    try {
                        startCropImage();

                    } catch (Exception ex) {
                        Log.e("MainLanding",
                                "Error while creating temp file", ex);
                    }
                }
                break;
        }
    }

    /**
     * Compresses the cropped file at path and uploads it to requestPC under the key of the flagged
     * slot: ecgImage, image1, image2 or image3. The view for that slot shows the bytes first.
     * These keys are the same ones the Clear options write.
     */
    private void updateMedicalIdPic(String path) {

        try {

            // This first check only warns; the second check below is the one that stops the
            // upload.
            if (requestPC == null) {
                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
            }


        } catch (NullPointerException e) {

        } catch (Exception e) {

        }

        // The dialog is dismissed by the upload callback or by the null branch below.
        showLoadingDialog();

        //update UI
        final byte[] imageBytes = ChatUtils.compressImage(path, 200, 200);

        try {

            // This second null check is the one that stops the upload: with requestPC unset, the
            // loading dialog is dismissed and nothing is stored. requestPC is only assigned in
            // CheckpObject.
            if (requestPC == null) {

                dismissLoadingDialog();

                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();

            } else {

                // The four checks are independent. Each chooser sets exactly one flag, so one
                // upload runs per crop.
                if (imgECG_EKG_PcrBoolean) {

                    Utils.loadProfileImage(PCR_Form_Ambulance.this, imageBytes, imgECG_EKG_Pcr);

                    // Update parse
                    final ParseFile imageFile = new ParseFile("Photo.jpg",
                            imageBytes);

                    requestPC.put("ecgImage", imageFile);


                    requestPC.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {

                            // Whether the save worked or not, the callback re-enables the view,
                            // stores the bytes and closes the dialog. A failure is only logged and
                            // shown as a toast.
                            imgECG_EKG_Pcr.setEnabled(true);
                            ImageViewerActivity.frontPic = true;
                            byteDataECGImage = imageBytes;
                            dismissLoadingDialog();
                            if (e != null) {

                                Logs.e(getClass().getName(), e.toString());

                                Toast.makeText(getApplicationContext(),
                                        "Exception/n" + e, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });


                }

                // Same steps as the ECG branch, for the first image slot under key image1.
                if (img1PcrBoolean1) {

                    Utils.loadProfileImage(PCR_Form_Ambulance.this, imageBytes, img1Pcr);

                    // Update parse
                    final ParseFile imageFile = new ParseFile("Photo.jpg",
                            imageBytes);

                    requestPC.put("image1", imageFile);


                    requestPC.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {

                            img1Pcr.setEnabled(true);
                            ImageViewerActivity.frontPic = true;
                            byteDataECGImage = imageBytes;
                            dismissLoadingDialog();
                            if (e != null) {

                                Logs.e(getClass().getName(), e.toString());

                                Toast.makeText(getApplicationContext(),
                                        "Exception/n" + e, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });


                }

                // Same steps as the ECG branch, for the second image slot under key image2.
                if (img1PcrBoolean2) {

                    Utils.loadProfileImage(PCR_Form_Ambulance.this, imageBytes, img2Pcr);

                    // Update parse
                    final ParseFile imageFile = new ParseFile("Photo.jpg",
                            imageBytes);

                    requestPC.put("image2", imageFile);


                    requestPC.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {

                            img2Pcr.setEnabled(true);
                            ImageViewerActivity.frontPic = true;
                            byteDataECGImage = imageBytes;
                            dismissLoadingDialog();
                            if (e != null) {

                                Logs.e(getClass().getName(), e.toString());

                                Toast.makeText(getApplicationContext(),
                                        "Exception/n" + e, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });


                }

                // Same steps as the ECG branch, for the third image slot under key image3.
                if (img1PcrBoolean3) {

                    Utils.loadProfileImage(PCR_Form_Ambulance.this, imageBytes, img3Pcr);

                    // Update parse
                    final ParseFile imageFile = new ParseFile("Photo.jpg",
                            imageBytes);

                    requestPC.put("image3", imageFile);


                    requestPC.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {

                            img3Pcr.setEnabled(true);
                            ImageViewerActivity.frontPic = true;
                            byteDataECGImage = imageBytes;
                            dismissLoadingDialog();
                            if (e != null) {

                                Logs.e(getClass().getName(), e.toString());

                                Toast.makeText(getApplicationContext(),
                                        "Exception/n" + e, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });


                }

            }


        } catch (IllegalArgumentException e) {

        } catch (IllegalStateException e) {

        } catch (NullPointerException e) {

        } catch (RuntimeException e) {

        } catch (Exception e) {

        }


    }

    /**
     * Opens a 12-hour picker preset to the current hour and minute. The time chosen goes into the
     * field whose flag is set.
     */
    public void showTime() {

        Calendar c = Calendar.getInstance();

        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog tpd = new TimePickerDialog(PCR_Form_Ambulance.this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        // Only the time of day on the shared cal changes. Seconds are zeroed so
                        // that sendDate holds exactly the picked minute.
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        cal.set(Calendar.SECOND, 00);

                        sendDate = cal.getTime();
                        // hh:mm a gives a 12-hour time with an AM/PM marker. For example, 14:05
                        // picked shows as 02:05 PM in an English locale.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                "hh:mm a");
                        if (edtTime1PCR_boolean) {
                            edtTime1.setText(simpleDateFormat.format(sendDate)
                                    .toString());

                        }
                        if (edtTime2PCR_boolean) {

                            edtTime2.setText(simpleDateFormat.format(sendDate)
                                    .toString());

                        }

                        if (edtTime3PCR_boolean) {

                            edtTime3.setText(simpleDateFormat.format(sendDate)
                                    .toString());

                        }

                        // only the field that opened this picker gets the time
                        edtTime1PCR_boolean = false;
                        edtTime2PCR_boolean = false;
                        edtTime3PCR_boolean = false;

                        // The picker has closed, so the next tap on a time field may open a new
                        // one.
                        isTimeAvailable = true;

                    }
                }, mHour, mMinute, false);

        // a cancelled picker must not block the next one
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                edtTime1PCR_boolean = false;
                edtTime2PCR_boolean = false;
                edtTime3PCR_boolean = false;
                isTimeAvailable = true;
            }
        });

        // Only one picker may be open at a time. A tap while another is showing dismisses the
        // newly built, unshown dialog, and the open picker is unaffected.
        if (isTimeAvailable) {

            isTimeAvailable = false;

            tpd.show();

        } else {
            tpd.dismiss();
        }

    }
}
