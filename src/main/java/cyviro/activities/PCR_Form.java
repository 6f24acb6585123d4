/*
 * Runs a patient care report form bound to a Parse object of class RequestPC, which is linked to
 * the static parseObject under the key "requestPC". onCreate looks up the views, then CheckpObject
 * either creates and links that object or fetches the linked one, and fills the fields through
 * getpObjectR_Form. The back image, the Done text and the back key each ask for confirmation and
 * then call sendpObjectR_Form, which copies every field into requestPC and saves it; on success it
 * closes the form and opens the rating screen. Four image slots share one pipeline: a slot click
 * raises its flag, and the camera or gallery result is written to mFilePic, cropped, compressed
 * and stored on requestPC under that slot's key. The static fields are read rather than passed in,
 * so they hold whatever was assigned before the activity started.
 */
package cyviro.activities;

import android.app.Activity;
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

public class PCR_Form extends BaseActivity {
    /**
     * View references, all filled by init except imgBack, which onCreate looks up itself.
     */
    public TextView txtDone, txtECG_Upload, txtImageLoad1, txtImageLoad2, txtImageLoad3,edtTime1;
    public EditText edtBP1, edtBP2, edtBP3, edtBP1D, edtBP2D, edtBP3D, edtSp1, edtSp2, edtSp3;
    public EditText edtTime2, edtTime3;
    public EditText edtResp1, edtResp2, edtResp3;
    public EditText edtPulse1, edtPulse2, edtPulse3;
    public EditText edtProcedures, edtPatientName, edtMedications, edtAge;
    public EditText edtCheifComplaint, edtOtherRemarks;
    public ImageView imgBack, imgECG_EKG_Pcr, img1Pcr, img2Pcr, img3Pcr;
    public static String requestForRating;
    /**
     * parseObject is the parent that CheckpObject reads, and if it is null the lookup throws and
     * the activity finishes. parseObjectNotificationDetails goes to NotificationDetailsActivity
     * when the user confirms, and to the rating screen after a successful save.
     */
    public static ParseObject parseObject,parseObjectNotificationDetails;
    /**
     * Joined with a space in init to prefill the patient name. A name stored on requestPC replaces
     * it once the fetch completes.
     */
    public static String patientFirstName, patientLastName;
    /**
     * Copied into the chief complaint field when onActivityResult receives the complaint screen's
     * result.
     */
    public static String complaint;
    ParseObject pObject;
    /**
     * byteDataECGImage is what a tap on the ECG image decodes and opens. It starts null and is set
     * to the uploaded bytes in the save callbacks of updateMedicalIdPic.
     */
    byte[] byteDataECGImage, byteDataFrontImage, byteDataBackImage;
    Date sendDate;
    /**
     * Each upload click raises exactly one of the four image flags, naming the slot the next
     * cropped image belongs to. The three time flags name the field that showTime writes, and
     * isTimeAvailable is false while a picker is open.
     */
    boolean imgECG_EKG_PcrBoolean, img1PcrBoolean1, img1PcrBoolean2, img1PcrBoolean3, isTimeAvailable, edtTime1PCR_boolean, edtTime2PCR_boolean, edtTime3PCR_boolean;
    /**
     * These request codes let onActivityResult tell the camera, gallery and crop results apart.
     * The chief complaint screen uses the literal 1, which equals none of them.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    private static final int REQUEST_CODE_GALLERY = 101;
    private static final int REQUEST_CODE_CROP = 104;
    private static final int REQUEST_CODE_GALLERY_2 = 105;
    /**
     * One scratch file is shared by the camera output, the gallery copy and the crop input, so
     * each new pick overwrites the previous image.
     */
    private File mFilePic;
    private final int mDATE_PICKER_ID = 1111;

    /**
     * Null until CheckpObject assigns it, either a new object or the one linked on parseObject.
     * Every image save and form save in this class goes to it.
     */
    ParseObject requestPC;
    /**
     * One calendar is reused by every time pick. Only hour, minute and second are reset, so its
     * date part stays the moment the activity was created.
     */
    final Calendar cal = Calendar.getInstance();
    byte[] imageByte;
    boolean noImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcr_form);

        // init must run first, because the callbacks that CheckpObject starts write into the views
        // that init looks up.
        init();
        CheckpObject(parseObject);

        // Keeps the soft keyboard closed when the form opens, even though the form has edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // With external storage mounted, ChatUtils supplies the scratch file. Otherwise it is
        // user_profile.jpg in the app's files directory, and takeProflePicture then gives the
        // camera no output file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFilePic = ChatUtils.getOutputMediaFile(REQUEST_CODE_GALLERY);
        } else {
            mFilePic = new File(getFilesDir(), "user_profile.jpg");
        }


        imgBack = (ImageView) findViewById(R.id.imgBack);
        // The back image asks before leaving. YES hands the notification object back and tries to
        // save, and the form closes only if that save succeeds. NO just dismisses the dialog, so
        // the form stays open.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PCR_Form.this);
                builder.setMessage("Do you want to save the information and close the Form?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This is assigned before the save is attempted, so it is set even when
                        // the required-field check stops the save.
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObjectNotificationDetails;
                        sendpObjectR_Form(requestPC);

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
        });

        // Done behaves like the back image: the same dialog, the same hand-off and the same save.
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PCR_Form.this);
                builder.setMessage("Do you want to save the information and close the Form?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationDetailsActivity.parseObjectComingFromNotification = parseObjectNotificationDetails;
                        sendpObjectR_Form(requestPC);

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
        });


        // No image slot is selected until one of the upload texts is clicked.
        imgECG_EKG_PcrBoolean = false;
        img1PcrBoolean1 = false;
        img1PcrBoolean2 = false;
        img1PcrBoolean3 = false;


        // All three time fields are clickable and no picker is open at the start, so the first
        // showTime call shows its dialog.
        edtTime1.setEnabled(true);
        edtTime2.setEnabled(true);
        edtTime3.setEnabled(true);
        isTimeAvailable = true;

        // Each time field raises only its own flag before opening the picker. onTimeSet writes to
        // every raised flag.
        edtTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtTime1PCR_boolean = true;
                showTime();
            }
        });

        // Opens the chief complaint screen with request code 1. The chosen text comes back through
        // the static complaint, which onActivityResult reads.
        edtCheifComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PCR_Form.this, Activity_ChiefComplaint.class);
                startActivityForResult(intent,1);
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


        // Opens the current ECG image in an external viewer. The bytes are first decoded into the
        // view, and if no bitmap results nothing else happens. Otherwise the bitmap is written to
        // internal storage, registered with the gallery and opened with ACTION_VIEW.
        imgECG_EKG_Pcr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = Utils.loadProfileImage(PCR_Form.this, byteDataECGImage, imgECG_EKG_Pcr);
                if (bitmap != null) {
                    String mfilePath = "";

                    try {
                        mfilePath = Utils.saveToInternalStorage(bitmap, PCR_Form.this, v);
                    } catch (IOException e1) {

                        e1.printStackTrace();
                    }
                    // Adds the saved file to the media gallery before the viewer is launched on
                    // it.
                    Utils.galleryAddPic(mfilePath, PCR_Form.this);

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file://" + mfilePath);
                    intent.setDataAndType(uri, "image/*");
                    startActivity(intent);
                }
            }
        });

        // Selects the ECG slot by raising only its flag, then offers camera, gallery or clear.
        // updateMedicalIdPic uses that flag later to store the cropped image under ecgImage.
        txtECG_Upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imgECG_EKG_PcrBoolean = true;
                img1PcrBoolean1 = false;
                img1PcrBoolean2 = false;
                img1PcrBoolean3 = false;

                // The handler below tests indices 0, 1 and 2 against this array, so the order of
                // the items matters.
                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setCancelable(true);
                builder.setTitle("Upload ECG");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // Item 1 picks from the gallery. The result is copied into mFilePic and
                        // cropped before upload.
                        if (item == 1) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);


                        }
                        // Item 0 starts the camera, and its result also goes through the crop
                        // step.
                        if (item == 0) {
                            takeProflePicture();
                            dialog.dismiss();

                        }


                        // Item 2 resets the slot to the bundled ECG placeholder and saves it at
                        // once, without the crop step.
                        if (item == 2) {

                            try {

                                // The view stays disabled until the save callback, so it cannot be
                                // tapped while the placeholder is being stored.
                                imgECG_EKG_Pcr.setEnabled(false);
                                Utils.loadECGImage(PCR_Form.this, null, imgECG_EKG_Pcr);

                                showLoadingDialog();
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecg);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // The drawable is re-encoded as PNG at quality 100, and the same
                                // bytes are both shown and uploaded.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArrayECGCardClear = stream.toByteArray();
                                Utils.loadProfileImage(PCR_Form.this, byteArrayECGCardClear, imgECG_EKG_Pcr);
                                ParseFile imageFile = new ParseFile("Photo.jpg", byteArrayECGCardClear);
                                // Clear stores the placeholder on requestPC, where picked photos
                                // go under the same key names.
                                requestPC.put("ecgImage", imageFile);
                                // The callback dismisses the loading dialog and re-enables the
                                // view whether or not the save failed. A failure is only logged
                                // and shown in a toast.
                                requestPC.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        dismissLoadingDialog();
                                        imgECG_EKG_Pcr.setEnabled(true);
                                        ImageViewerActivity.frontPic=true;
                                        if (e != null) {
                                            Logs.e(getClass().getName(), e.toString());
                                            Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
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
                }).setNegativeButton("Cancel", null);

                // Cancel closes the dialog and leaves the slot flag raised.
                builder.create().show();


            }
        });


        // The first photo slot follows the same flow as the ECG upload. Only its flag is raised,
        // and clearing stores the camera placeholder under image1.
        txtImageLoad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                imgECG_EKG_PcrBoolean = false;
                img1PcrBoolean1 = true;
                img1PcrBoolean2 = false;
                img1PcrBoolean3 = false;


                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setCancelable(true);
                builder.setTitle("Upload Image");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 1) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);


                        }
                        if (item == 0) {
                            takeProflePicture();
                            dialog.dismiss();

                        }


                        if (item == 2) {

                            try {

                                img1Pcr.setEnabled(false);
                                Utils.loadECGImage(PCR_Form.this, null, img1Pcr);

                                showLoadingDialog();
                                // The photo slots use the cam drawable as their cleared image
                                // instead of the ECG one.
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArrayECGCardClear = stream.toByteArray();
                                Utils.loadProfileImage(PCR_Form.this, byteArrayECGCardClear, img1Pcr);
                                ParseFile imageFile = new ParseFile("Photo.jpg", byteArrayECGCardClear);
                                requestPC.put("image1", imageFile);
                                // As with the ECG slot, the save callback restores the view and
                                // reports errors only by toast.
                                requestPC.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        dismissLoadingDialog();
                                        img1Pcr.setEnabled(true);
                                        ImageViewerActivity.frontPic=true;
                                        if (e != null) {
                                            Logs.e(getClass().getName(), e.toString());
                                            Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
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
                }).setNegativeButton("Cancel", null);

                builder.create().show();


            }
        });


        // For the second photo slot, both picked images and the cam placeholder are stored under
        // image2.
        txtImageLoad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                imgECG_EKG_PcrBoolean = false;
                img1PcrBoolean1 = false;
                img1PcrBoolean2 = true;
                img1PcrBoolean3 = false;

                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setCancelable(true);
                builder.setTitle("Upload Image");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 1) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

                        }
                        if (item == 0) {
                            takeProflePicture();
                            dialog.dismiss();

                        }

                        // Clearing shows the placeholder at once and saves it in the background,
                        // and img2Pcr is re-enabled when the save returns.
                        if (item == 2) {

                            try {

                                img2Pcr.setEnabled(false);
                                Utils.loadECGImage(PCR_Form.this, null, img2Pcr);

                                showLoadingDialog();
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArrayECGCardClear = stream.toByteArray();
                                Utils.loadProfileImage(PCR_Form.this, byteArrayECGCardClear, img2Pcr);
                                ParseFile imageFile = new ParseFile("Photo.jpg", byteArrayECGCardClear);
                                requestPC.put("image2", imageFile);
                                requestPC.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        dismissLoadingDialog();
                                        img2Pcr.setEnabled(true);
                                        ImageViewerActivity.frontPic=true;
                                        if (e != null) {
                                            Logs.e(getClass().getName(), e.toString());
                                            Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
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
                }).setNegativeButton("Cancel", null);

                builder.create().show();


            }
        });


        // For the third photo slot, both picked images and the cam placeholder are stored under
        // image3.
        txtImageLoad3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                imgECG_EKG_PcrBoolean = false;
                img1PcrBoolean1 = false;
                img1PcrBoolean2 = false;
                img1PcrBoolean3 = true;

                final CharSequence[] items = {"Take Photo", "Choose Photo", "Clear"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setCancelable(true);
                builder.setTitle("Upload Image");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 1) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);


                        }
                        if (item == 0) {
                            takeProflePicture();
                            dialog.dismiss();

                        }


                        // Clearing the third slot keeps the same order: disable, show the
                        // placeholder, save, then re-enable in the callback.
                        if (item == 2) {

                            try {

                                img3Pcr.setEnabled(false);
                                Utils.loadECGImage(PCR_Form.this, null, img3Pcr);

                                showLoadingDialog();
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArrayECGCardClear = stream.toByteArray();
                                Utils.loadProfileImage(PCR_Form.this, byteArrayECGCardClear, img3Pcr);
                                ParseFile imageFile = new ParseFile("Photo.jpg", byteArrayECGCardClear);
                                requestPC.put("image3", imageFile);
                                requestPC.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        dismissLoadingDialog();
                                        img3Pcr.setEnabled(true);
                                        ImageViewerActivity.frontPic=true;

                                        if (e != null) {
                                            Logs.e(getClass().getName(), e.toString());
                                            Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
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
                }).setNegativeButton("Cancel", null);

                builder.create().show();


            }
        });


    }


    /**
     * Looks up every form view by id and prefills the patient name from the static first and last
     * name.
     */
    void init() {
        edtBP1 = (EditText) findViewById(R.id.edtBP1);
        edtBP2 = (EditText) findViewById(R.id.edtBP2);
        edtBP3 = (EditText) findViewById(R.id.edtBP3);
        edtBP1D = (EditText) findViewById(R.id.edtBP1D);
        edtBP2D = (EditText) findViewById(R.id.edtBP2D);
        edtBP3D = (EditText) findViewById(R.id.edtBP3D);
        edtSp1 = (EditText) findViewById(R.id.edtSP1);
        edtSp2 = (EditText) findViewById(R.id.edtSP2);
        edtSp3 = (EditText) findViewById(R.id.edtSP3);
        // edtTime1 is held as a TextView, while the other two time fields are EditTexts. All three
        // open the picker on click.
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
        // The two statics are joined with a space. If any exception is thrown, the field is left
        // empty instead.
        try {
            edtPatientName.setText(patientFirstName + " " + patientLastName);
        } catch (NullPointerException ne) {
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

        imgECG_EKG_Pcr = (ImageView) findViewById(R.id.imgECG_EKG_Pcr);
        img1Pcr = (ImageView) findViewById(R.id.img1Pcr);
        img2Pcr = (ImageView) findViewById(R.id.img2Pcr);
        img3Pcr = (ImageView) findViewById(R.id.img3Pcr);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the same save dialog as the back image and Done. Returning true
        // consumes the key, so the activity does not close on its own. It closes only after a
        // successful save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PCR_Form.this);
            builder.setMessage("Do you want to save the information and close the Form?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    NotificationDetailsActivity.parseObjectComingFromNotification = parseObjectNotificationDetails;
                    sendpObjectR_Form(requestPC);

                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }


    public void CheckpObject(ParseObject parseObject) {
        // The loading dialog is dismissed in whichever callback or catch block ends this method's
        // work.
        showLoadingDialog();
        try {
            // A new RequestPC is created only when the parent has none. When one already exists,
            // requestPC takes the linked object, and the form is filled from it once fetched.
            if (!parseObject.has("requestPC")) {
                // The new object is put on the parent and the parent is saved. After that, the
                // form is filled from requestPC.
                requestPC = new ParseObject("RequestPC");
                parseObject.put("requestPC", requestPC);
                parseObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        dismissLoadingDialog();
                        // If the save fails, the dialog is only dismissed, and the form stays open
                        // with whatever init put in it.
                        if (e == null) {
                            NotificationDetailsActivity.hideRelativeLayoutsFromPCRForm = true;
                            getpObjectR_Form(requestPC);

                            return;
                        }

                    }
                });
            } else {
                requestPC = parseObject.getParseObject("requestPC");
                // Fetches the linked object only when its data is not loaded yet, then fills the
                // form. If an error occurs, the fields keep their initial text.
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
        }catch (NullPointerException nex) {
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
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // This stays null when storage is not mounted. The camera then gets no output file and
        // returns a thumbnail in the data extra, which onActivityResult writes to mFilePic.
        Uri mImageCaptureUri = null;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFilePic);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

            intent.putExtra("return-data", true);
            // The camera result comes back under REQUEST_CODE_CAMERA and then goes to the crop
            // step.
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception ex) {
            // A failure to start the camera, such as no app handling the intent, is only printed.
            ex.printStackTrace();

        }
    }

    /**
     * Writes the form into pObject1 and saves it. Every caller in this class passes requestPC.
     */
    public void sendpObjectR_Form(final ParseObject pObject1) {

        // Age, patient name and chief complaint are required. If any of them is empty, a toast is
        // shown and nothing is written or saved, so the form stays open.
        if (edtAge.getText().toString().equals("") || edtPatientName.getText().toString().equals("") || edtCheifComplaint.getText().toString().equals("")) {

            Toast.makeText(getApplicationContext(), "Please fill the complete information", Toast.LENGTH_SHORT).show();
            return;
        } else {

            {
                showLoadingDialog();

                if (!edtCheifComplaint.getText().equals("") && (!edtCheifComplaint.getText().equals(null))) {
                    pObject1.put("chiefComplaint", edtCheifComplaint.getText().toString());

                } else {
                    pObject1.put("chiefComplaint", "");

                }
                // Every other field is stored as its current text, empty strings included.
                // Clearing a field and saving therefore clears its stored value too.
                pObject1.put("medications", edtMedications.getText().toString());
                pObject1.put("procedures", edtProcedures.getText().toString());
                // The time fields hold whatever showTime wrote, such as "02:05 PM", or the text
                // loaded from the object.
                pObject1.put("time1", edtTime1.getText().toString());
                pObject1.put("time2", edtTime2.getText().toString());
                pObject1.put("time3", edtTime3.getText().toString());
                pObject1.put("pulse1", edtPulse1.getText().toString());
                pObject1.put("pulse2", edtPulse2.getText().toString());
                pObject1.put("pulse3", edtPulse3.getText().toString());
                pObject1.put("resp1", edtResp1.getText().toString());
                pObject1.put("resp2", edtResp2.getText().toString());
                pObject1.put("resp3", edtResp3.getText().toString());
                pObject1.put("bp1", edtBP1.getText().toString());
                pObject1.put("bp2", edtBP2.getText().toString());
                pObject1.put("bp3", edtBP3.getText().toString());
                // The three D fields are stored under bpd1 to bpd3, separate from bp1 to bp3.
                pObject1.put("bpd1", edtBP1D.getText().toString());
                pObject1.put("bpd2", edtBP2D.getText().toString());
                pObject1.put("bpd3", edtBP3D.getText().toString());
                pObject1.put("spo2_1", edtSp1.getText().toString());
                pObject1.put("spo2_2", edtSp2.getText().toString());
                pObject1.put("spo2_3", edtSp3.getText().toString());
                pObject1.put("age", edtAge.getText().toString());
                pObject1.put("otherRemarks", edtOtherRemarks.getText().toString());
                // The patient name is saved as edited, so a changed name replaces the one built
                // from the statics.
                pObject1.put("patientName", edtPatientName.getText().toString());


                // On success the form closes and the rating screen opens. On failure the loading
                // dialog is dismissed and the form stays open with a message.
                pObject1.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        dismissLoadingDialog();
                        if (e == null) {

                            NotificationDetailsActivity.hideRelativeLayoutsFromPCRForm = true;

                            // The rating screen reads its request object and its type from
                            // statics, so both are set before the intent starts.
                            NormalRatingScreenNotification.sRequestObject = parseObjectNotificationDetails;
                            Intent myintent = new Intent(PCR_Form.this, NormalRatingScreenNotification.class);
                            NormalRatingScreenNotification.requestType = "responderRate";
                            // finish is called before startActivity. The rating screen still
                            // launches, and the form does not stay on the back stack.
                            finish();
                            startActivity(myintent);
                            return;
                        }
                        Toast.makeText(getApplicationContext(), "Could not save the information. Please try again.", Toast.LENGTH_SHORT).show();

                    }
                });
            }

        }

    }


    public void getpObjectR_Form(ParseObject pObject) {

        // Fields are copied only when the object's data is available, and then only the keys it
        // has, so absent keys leave the current text untouched.
        if (pObject.isDataAvailable()) {
            if (pObject.has("chiefComplaint")) {
                // Each value is shown through toString, so a number or other type stored under a
                // key appears in its string form.
                edtCheifComplaint.setText((pObject.get("chiefComplaint").toString()));
            }
            if (pObject.has("medications")) {
                edtMedications.setText((pObject.get("medications").toString()));
            }
            if (pObject.has("procedures")) {
                edtProcedures.setText((pObject.get("procedures").toString()));
            }
            if (pObject.has("time1")) {
                // Stored times are shown as they were saved, so a reopened form shows the earlier
                // picks.
                edtTime1.setText((pObject.get("time1").toString()));
            }
            if (pObject.has("time2")) {
                edtTime2.setText((pObject.get("time2").toString()));
            }
            if (pObject.has("time3")) {
                edtTime3.setText((pObject.get("time3").toString()));
            }
            if (pObject.has("pulse1")) {
                edtPulse1.setText((pObject.get("pulse1").toString()));
            }
            if (pObject.has("pulse2")) {
                edtPulse2.setText((pObject.get("pulse2").toString()));
            }
            if (pObject.has("pulse3")) {
                edtPulse3.setText((pObject.get("pulse3").toString()));
            }
            if (pObject.has("resp1")) {
                edtResp1.setText((pObject.get("resp1").toString()));
            }
            if (pObject.has("resp2")) {
                edtResp2.setText((pObject.get("resp2").toString()));
            }
            if (pObject.has("resp3")) {
                edtResp3.setText((pObject.get("resp3").toString()));
            }
            if (pObject.has("bp1")) {
                edtBP1.setText((pObject.get("bp1").toString()));
            }
            if (pObject.has("bp2")) {
                edtBP2.setText((pObject.get("bp2").toString()));
            }
            if (pObject.has("bp3")) {
                edtBP3.setText((pObject.get("bp3").toString()));
            }
            if (pObject.has("bpd1")) {
                edtBP1D.setText((pObject.get("bpd1").toString()));
            }
            if (pObject.has("bpd2")) {
                edtBP2D.setText((pObject.get("bpd2").toString()));
            }
            if (pObject.has("bpd3")) {
                edtBP3D.setText((pObject.get("bpd3").toString()));
            }
            if (pObject.has("spo2_1")) {
                edtSp1.setText((pObject.get("spo2_1").toString()));
            }
            if (pObject.has("spo2_2")) {
                edtSp2.setText((pObject.get("spo2_2").toString()));
            }
            if (pObject.has("spo2_3")) {
                edtSp3.setText((pObject.get("spo2_3").toString()));
            }
            if (pObject.has("age")) {
                edtAge.setText((pObject.get("age").toString()));
            }
            if (pObject.has("patientName")) {
                // This runs in a fetch callback after init, so a stored patient name replaces the
                // one joined from the statics.
                edtPatientName.setText((pObject.get("patientName").toString()));
            }

            if (pObject.has("otherRemarks")) {
                edtOtherRemarks.setText((pObject.get("otherRemarks").toString()));
            }
        }


    }


    /**
     * Starts the crop screen on mFilePic with scaling on and equal aspect values, so the crop is
     * square. The cropped file's path comes back under CropImage.IMAGE_PATH with
     * REQUEST_CODE_CROP.
     */
    private void startCropImage() {

        Intent intent = new Intent(PCR_Form.this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFilePic.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 3);
        intent.putExtra(CropImage.ASPECT_Y, 3);

        startActivityForResult(intent, REQUEST_CODE_CROP);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

        // A result code of 1 from any request, or an OK result for request 1, copies the static
        // complaint into the chief complaint field.
        if (resultCode == 1) {
           edtCheifComplaint.setText(complaint);
        }
        if(requestCode==1&&resultCode==Activity.RESULT_OK){

            edtCheifComplaint.setText(complaint);


        }
        }catch (NullPointerException e){
            // If setting the text throws, the field is cleared instead.
            edtCheifComplaint.setText("");
        }catch (Exception e){
            edtCheifComplaint.setText("");
        }
        // The image pipeline runs only on RESULT_OK, so a cancelled camera, gallery or crop leaves
        // the slot unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:

                    try {

                        // The picked content URI is copied into mFilePic so the crop screen can
                        // work on a file path. If the copy fails, the crop is skipped and the
                        // error is logged.
                        Utils.copyToFile(getContentResolver().openInputStream(data.getData()), mFilePic);
                        startCropImage();

                    } catch (Exception ex) {
                        Log.e("MainLanding", "Error while creating temp file", ex);
                    }

                    break;

                case REQUEST_CODE_CAMERA:

                    // When storage is mounted the camera was given mFilePic as EXTRA_OUTPUT, so the
                    // crop reads the same file. Otherwise the returned thumbnail is written there.
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        try {
                            // The thumbnail from the data extra is written as PNG at quality 100.
                            // The stream is closed even if compress throws.
                            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                            FileOutputStream thumbnailStream = new FileOutputStream(mFilePic);
                            try {
                                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, thumbnailStream);
                            } finally {
                                thumbnailStream.close();
                            }
                        } catch (Exception ex) {
                            Log.e("MainLanding", "Error while creating temp file", ex);
                            // Breaking here skips the crop when the thumbnail could not be
                            // written.
                            break;
                        }
                    }
                    startCropImage();
                    break;

                case REQUEST_CODE_CROP:


                    // The crop screen returns the path of the cropped file, and a null path means
                    // nothing is uploaded.
                    String path = data.getStringExtra(CropImage.IMAGE_PATH);

                    if (path != null) {

                        updateMedicalIdPic(path);
                    }


                    break;
                case REQUEST_CODE_GALLERY_2:
                    try {
                        // Crops mFilePic as it already stands, without copying anything into it
                        // first.
                        startCropImage();

                    } catch (Exception ex) {
                        Log.e("MainLanding", "Error while creating temp file", ex);
                    }

                    break;

            }

        }
    }

    /**
     * Compresses the cropped image and stores it on requestPC under the key of whichever slot flag
     * is raised. The image is shown in that slot's view first.
     */
    private void updateMedicalIdPic(final String path) {
        try {
            // This first check only warns. The second check below is the one that stops the
            // upload.
            if (requestPC == null) {
                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        showLoadingDialog();
        // The image at path is reduced with ChatUtils.compressImage using 200 and 200, and the
        // same bytes are both displayed and uploaded.
        final byte[] imageBytes = ChatUtils.compressImage(path, 200, 200);

        try {
            // Without requestPC there is nowhere to store the image, so the dialog is dismissed
            // and only a toast is shown.
            if (requestPC == null) {
                dismissLoadingDialog();
                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();

            } else {
                // Each flag is tested on its own. Every upload click raises exactly one flag, so
                // one branch runs and one key is written.
                if (imgECG_EKG_PcrBoolean) {
                    Utils.loadProfileImage(PCR_Form.this, imageBytes, imgECG_EKG_Pcr);
                    ParseFile imageFile = new ParseFile("Photo.jpg", imageBytes);
                    requestPC.put("ecgImage", imageFile);
                    requestPC.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            imgECG_EKG_Pcr.setEnabled(true);
                            ImageViewerActivity.frontPic = true;
                            // byteDataECGImage takes these bytes once the save returns, before the
                            // error check.
                            byteDataECGImage = imageBytes;
                            dismissLoadingDialog();
                            if (e != null) {
                                Logs.e(getClass().getName(), e.toString());
                                Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }
                // The first photo slot stores its bytes under image1, then restores the view and
                // dismisses the dialog in the callback.
                if (img1PcrBoolean1) {
                    Utils.loadProfileImage(PCR_Form.this, imageBytes, img1Pcr);
                    ParseFile imageFile = new ParseFile("Photo.jpg", imageBytes);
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
                                Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }
                // The second photo slot uses image2 and img2Pcr, with the same callback steps.
                if (img1PcrBoolean2) {
                    Utils.loadProfileImage(PCR_Form.this, imageBytes, img2Pcr);
                    ParseFile imageFile = new ParseFile("Photo.jpg", imageBytes);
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
                                Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }
                // The third photo slot uses image3 and img3Pcr, with the same callback steps.
                if (img1PcrBoolean3) {
                    Utils.loadProfileImage(PCR_Form.this, imageBytes, img3Pcr);
                    ParseFile imageFile = new ParseFile("Photo.jpg", imageBytes);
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
                                Toast.makeText(getApplicationContext(), "Exception/n" + e, Toast.LENGTH_SHORT).show();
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


    public void showTime() {
        // The picker starts at the current hour and minute. Because the last argument is false, it
        // runs in 12-hour mode.
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The picked hour and minute go into the shared calendar with seconds set to zero,
                // and sendDate keeps the result.
                PCR_Form.this.cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                PCR_Form.this.cal.set(Calendar.MINUTE, minute);
                PCR_Form.this.cal.set(Calendar.SECOND, 00);
                PCR_Form.this.sendDate = PCR_Form.this.cal.getTime();
                // Formats the time as two-digit 12-hour time with an AM/PM marker, so picking
                // 14:05 gives "02:05 PM".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");

                // Writes to every field whose flag is raised. After a normal click, only one flag
                // is raised.
                if (edtTime1PCR_boolean) {


                    edtTime1.setText(simpleDateFormat.format(sendDate).toString());
                }
                if (edtTime2PCR_boolean) {


                    edtTime2.setText(simpleDateFormat.format(sendDate).toString());
                }
                if (edtTime3PCR_boolean) {
                    edtTime3.setText(simpleDateFormat.format(sendDate).toString());
                }
                // The guard is also freed here, so it is released as soon as a time is chosen.
                isTimeAvailable = true;
            }
        }, mHour, mMinute, false);

        // isTimeAvailable allows one picker at a time. It is cleared when a picker opens and set
        // again when that picker is dismissed, which also clears the field flags.
        if (isTimeAvailable) {

            isTimeAvailable = false;
            tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isTimeAvailable = true;
                    edtTime1PCR_boolean = false;
                    edtTime2PCR_boolean = false;
                    edtTime3PCR_boolean = false;
                }
            });
            tpd.show();
        } else {

            /* A picker is already open, so this one is not shown */
            tpd.dismiss();
        }


    }

}
