/*
 * Shows the resilience action picked on the list screen, with its title prefilled as an editable
 * description, and saves a ResilienceRecord with a cropped photo for the current user. The caller
 * sets the static pObject and action before starting it; onCreate reads both, asks a cloud
 * function how often the user has done the action, and creates the temporary photo file last. A
 * photo tap runs imageDialog, then the camera or gallery, then the crop screen, all through
 * mFileTemp. The crop result fills imageByte and sets allowPhoto, which sendAction requires along
 * with at least 10 description characters.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dalvelix.cyviro.SquareImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import helper.ChatUtils;
import helper.Utility;
import helper.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class OneBC_Action_SendRequest extends BaseActivity {

    /**
     * File name used for the temporary photo only when external storage is not mounted; the
     * mounted path uses a timestamp name instead.
     */
    public static final String sTEMP_PHOTO_FILE_NAME = "user_profile.jpg";
    String userChoosenTask = "";
    /**
     * These request codes let onActivityResult tell the gallery, camera and crop results apart.
     */
    private final int mREQUEST_CODE_GALLERY = 101;
    private final int mREQUEST_CODE_TAKE_PICTURE = 102;
    private final int mREQUEST_CODE_CROP_IMAGE = 103;
    /**
     * Static and set by the list screen's item click before this activity starts; onCreate reads
     * its title and sendAction stores it as the record's action, so it must be non-null at start.
     */
    public static ParseObject pObject;
    /**
     * Static temporary file shared by the camera output, the gallery copy and the crop input;
     * fileSaving assigns it at the end of onCreate.
     */
    private static File mFileTemp;
    ImageView mImgBack;
    TextView txtActionResilience;
    ImageView mImgUser;
    TextView footer;
    /**
     * Becomes true only when the crop screen returns a path, and sendAction refuses to save while
     * it is false.
     */
    boolean allowPhoto = false;
    boolean isEditable = false;
    boolean isProfilePicChanged;
    /**
     * Object id of the chosen action, sent as actionid to the count function.
     */
    public static String action = "";
    private EditText edtDescription;
    TextView txt_people;
    private Switch action_Switch;
    private EditText edtNumberOfPeople;
    TextView counterTextView;
    TextView txt_with;
    /**
     * Bytes of the cropped image, read in onActivityResult and uploaded as the record's file.
     */
    byte[] imageByte;
    SquareImageView imgRecord;
    ImageView imgRecord1;
    /**
     * Follows the switch; it is stored only for verified users.
     */
    private boolean isGroupAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_send_request_sample);
        imgRecord1 = (SquareImageView) findViewById(R.id.imgRecord1);
        mImgUser = (ImageView) findViewById(R.id.imgRecord);
        footer = (TextView) findViewById(R.id.footer);
        txtActionResilience = (TextView) findViewById(R.id.txtActionResilience);
        txt_people = (TextView) findViewById(R.id.txt_people);
        counterTextView = (TextView) findViewById(R.id.counterTextView);
        txt_with = (TextView) findViewById(R.id.txt_with);
        action_Switch = (Switch) findViewById(R.id.actiongroup_switch);
        edtDescription = (EditText) findViewById(R.id.edtDescription);
        edtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts down from 140 using the whole current text, so a 25-character description
                // shows "Remaining Characters 115".
                int totalRemaingLength = 140 - edtDescription.getText().toString().length();
                counterTextView.setText("Remaining Characters " + totalRemaingLength);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtNumberOfPeople = (EditText) findViewById(R.id.people_count);
        // Runs before the listeners are set; its loading dialog is dismissed in the cloud callback
        // whether or not the call succeeds.
        getResilienceActionCount();
        // The group fields stay visible only when the user has an isRedCross field (its value is
        // not read) and isRedcrossVerified is true.
        if (!ParseUser.getCurrentUser().has("isRedCross") || !ParseUser.getCurrentUser().getBoolean("isRedcrossVerified")) {
            edtNumberOfPeople.setVisibility(View.GONE);
            action_Switch.setVisibility(View.GONE);
            txt_people.setVisibility(View.GONE);
            txt_with.setVisibility(View.GONE);
        }

        action_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    isGroupAction = true;
                } else {
                    isGroupAction = false;
                }
            }
        });
        mImgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog(view);
            }
        });
        // Prefills the description with the action title, so a title of 10 or more characters
        // passes sendAction's length check without any typing.
        String title = pObject.getString("title");
        edtDescription.setText(title);
        mImgBack = (ImageView) findViewById(R.id.mImgBack);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAction();
            }
        });
        // The photo flow only starts from a tap after onCreate returns, so mFileTemp is set before
        // any camera, gallery or crop intent uses it.
        fileSaving();
    }

    /**
     * Sends the user id and action id to the cloud function and parses its result as an int: 0
     * shows "No", 1 shows "Yes", and 4 shows "4 times". An error or a null result leaves the text
     * unchanged.
     */
    public void getResilienceActionCount() {
        showLoadingDialog();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        params.put("actionid", action);

        ParseCloud.callFunctionInBackground("getResilienceActionCount",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {

                        dismissLoadingDialog();
                        if (e == null && object != null) {
                            int count = 0;
                            String number = object.toString();
                            count = Integer.parseInt(number);
                            if (count == 0) {
                                txtActionResilience.setText("No");
                            }
                            if (count == 1) {
                                txtActionResilience.setText("Yes");
                            }
                            if (count > 1) {
                                txtActionResilience.setText(count + " times");
                            }
                        }
                    }

                });
    }

    public void sendAction() {

        // The length is checked before the photo, so a 9-character description with a photo still
        // shows the minimum-length message.
        if (edtDescription.getText().toString().length() < 10) {
            Toast.makeText(getApplicationContext(), "Please enter minimum 10 characters ", Toast.LENGTH_SHORT).show();
        } else if (!allowPhoto) {
            Toast.makeText(getApplicationContext(), "Kindly select a photo", Toast.LENGTH_LONG).show();
        } else {
            showLoadingDialog();
            // The record always gets user, file and action; the group fields are added only under
            // the check below.
            ParseObject p1 = new ParseObject("ResilienceRecord");
            // This matches the visibility check in onCreate. The group fields are written only if
            // both values hold, and an empty people field stores 0.
            if (ParseUser.getCurrentUser().has("isRedCross")
                    && ParseUser.getCurrentUser().getBoolean("isRedcrossVerified")) {
                int peopleCount = 0;
                if (!TextUtils.isEmpty(edtNumberOfPeople.getText().toString())) {
                    peopleCount = Integer.parseInt(edtNumberOfPeople.getText().toString());
                }
                p1.put("isGroupAction", isGroupAction);
                p1.put("numberOfPeople", peopleCount);
            }

            p1.put("user", ParseUser.getCurrentUser());

            ParseFile file = new ParseFile("profileImage.png", imageByte);

            p1.put("file", file);
            p1.put("action", pObject);
            // Both the success and the failure callbacks dismiss the dialog and finish, so the
            // user leaves this screen either way. The toast uses the application context because
            // the activity is finishing.
            p1.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    dismissLoadingDialog();
                    finish();
                    if (e == null)
                        Toast.makeText(getApplicationContext(), "Your action is sent, Thank You", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    // dialog to take photo
    private void imageDialog(View v) {
        // The index order matters: 0 takes a photo and 1 picks from the gallery. The item text
        // saved in userChoosenTask is compared by string in onRequestPermissionsResult, so
        // renaming an item means changing both places.
        final CharSequence[] items = {"Take Photo", "Choose Photo"};
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // When this is false nothing starts here; the choice kept in userChoosenTask is
                // started later by onRequestPermissionsResult if request 123 is granted.
                boolean result = Utility.checkPermission(OneBC_Action_SendRequest.this);

                if (item == 1) {
                    userChoosenTask = "" + items[1];
                    if (result)
                        openGallery();
                }

                if (item == 0) {
                    userChoosenTask = "" + items[0];
                    if (result)
                        takePicture();

                }

            }
        }).setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Points the camera output at mFileTemp only when external storage is mounted; otherwise
     * EXTRA_OUTPUT is null. The catch ignores a device with no camera activity.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, mREQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {

        }
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, mREQUEST_CODE_GALLERY);

    }

    /**
     * Gallery results are copied into mFileTemp and cropped, and camera results are cropped
     * straight from mFileTemp. The crop result is read back as bytes. Results other than RESULT_OK
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case mREQUEST_CODE_GALLERY:
                    try {
                        // The crop screen reads a file path, while the gallery returns a content
                        // Uri, so the stream is copied into mFileTemp first. A failed copy is only
                        // logged and no crop starts.
                        Utils.copyToFile(getContentResolver().openInputStream(data.getData()), mFileTemp);
                        startCropImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case mREQUEST_CODE_TAKE_PICTURE:
                    startCropImage();
                    break;
                case mREQUEST_CODE_CROP_IMAGE:
                    String path = data.getStringExtra(CropImage.IMAGE_PATH);
                    // A missing path returns before super.onActivityResult and leaves allowPhoto
                    // unchanged, so sending still asks for a photo.
                    if (path == null) {
                        return;
                    }
                    allowPhoto = true;
                    isProfilePicChanged = true;
                    imageByte = ChatUtils.getByteArrayFromUri(this, Uri.fromFile(new File(path)));
                    Utils.loadProfileImage(this, imageByte, mImgUser);
                    // Hides the second image view once the cropped photo is shown in mImgUser.
                    imgRecord1.setVisibility(View.GONE);
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops mFileTemp with equal x and y aspect values, so the result is square, and asks for
     * scaling.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 3);
        intent.putExtra(CropImage.ASPECT_Y, 3);
        startActivityForResult(intent, mREQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Picks the temporary photo file and makes its folder. On external storage a timestamp
     * 12345 gives "CyviRo//12345.jpg". Internally the timestamp becomes a directory that holds
     * user_profile.jpg.
     */
    private void fileSaving() {
        String stateEnvironment = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(stateEnvironment)) {
            mFileTemp = new File(new File(Environment.getExternalStorageDirectory(),
                    "CyviRo").getPath()
                    + File.separator + File.separator + new Date().getTime() + ".jpg");
        } else {
            mFileTemp = new File(getFilesDir() + File.separator + new Date().getTime(),
                    sTEMP_PHOTO_FILE_NAME);
        }
        // The parent folder must exist before the camera or the gallery copy writes the file:
        // CyviRo on external storage, or the timestamp directory otherwise.
        mFileTemp.getParentFile().mkdirs();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 123 is the request code handled here; only the first grant result is checked, and the
        // pending choice is resumed by comparing its text with the dialog items.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        takePicture();
                    else if (userChoosenTask.equals("Choose Photo"))
                        openGallery();
                }
                break;
        }
    }
}
