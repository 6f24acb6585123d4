/*
 * Shows the current Parse user's name, phone, e-mail and picture, and sends each button to its
 * screen or action. A new picture goes from camera or gallery to the crop screen, then through
 * compression to upload. onActivityResult chains these steps by request code, and the photo file
 * is shared between them. Log-out unlinks the installation, signs out of Parse, wipes the local
 * database and preferences, and restarts at the onboarding pager in a new task. The static
 * sActivityUserInfo points at this instance while it is alive.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cyviro.framework.BaseActivity;
import dal.CyviRoDBHelper;
import eu.janmuller.android.simplecropimage.CropImage;
import helper.ChatUtils;
import helper.Prefs;
import helper.Utils;

/**
 * The signed-in user's profile: picture, Medical ID, e-mail change, about, terms and log-out.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which step returned; only the crop result (4) leads
     * to the upload.
     */
    private static final int REQUEST_EMAIL = 1, REQUEST_GALLERY = 2, REQUEST_CAMERA = 3, REQUEST_CROP = 4;
    TextView txtEmail;
    ImageView imgProfile;
    /**
     * The single file the camera writes into and the gallery copy goes to, and the file the crop
     * screen reads.
     */
    File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // onDestroy clears this only if it still refers to this instance.
        sActivityUserInfo = this;
        ParseUser user = ParseUser.getCurrentUser();
        String name = user.getString("firstName");
        if (user.getString("lastName") != null) name += " " + user.getString("lastName");
        ((TextView) findViewById(R.id.txtName)).setText(name);
        if (user.getString("contactNumber") != null)
            ((TextView) findViewById(R.id.txtPhone)).setText("+" + user.getString("contactNumber").substring(2));
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtEmail.setText(user.getEmail());
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        ParseFile image = user.getParseFile("profileImage");
        // A null path makes Picasso show only the placeholder.
        Picasso.with(this).load(image == null ? null : image.getUrl()).placeholder(R.drawable.defaultface).into(imgProfile);
        // The scratch file of the picture, as Medical_ID_Activity keeps its photos.
        photo = "mounted".equals(Environment.getExternalStorageState()) ? ChatUtils.getOutputMediaFile(101) : new File(getFilesDir(), "user_profile.jpg");
        int[] buttons = {R.id.imgProfile, R.id.btnMedicalId, R.id.btnUpdateEmail, R.id.btnAbout, R.id.btnTerms, R.id.btnLogout};
        // All six views share this listener. onClick tells them apart by id, and any id that is
        // not matched leads to log-out.
        for (int id : buttons) findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgProfile) {
            choosePicture();
        } else if (id == R.id.btnMedicalId) {
            startActivity(new Intent(this, Medical_ID_Activity.class).putExtra("userInfo", true));
        } else if (id == R.id.btnUpdateEmail) {
            startActivityForResult(new Intent(this, UpdateEmail.class), REQUEST_EMAIL);
        } else if (id == R.id.btnAbout) {
            startActivity(new Intent(this, Activity_aboutCyviRo.class));
        } else if (id == R.id.btnTerms) {
            startActivity(new Intent(this, Activity_terms_condition_Verified.class));
        } else {
            logOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The e-mail result matches none of the picture checks below, so it ends here after the
        // text is updated.
        if (requestCode == REQUEST_EMAIL && resultCode == RESULT_OK) {
            txtEmail.setText(data.getStringExtra("email"));
        }
        // A cancelled camera, gallery or crop step stops the chain, and the current picture stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            // The crop screen reads its input by path, so the picked picture is copied to the scratch file.
            try (InputStream in = getContentResolver().openInputStream(data.getData()); FileOutputStream out = new FileOutputStream(photo)) {
                Utils.copyStream(in, out);
            } catch (IOException e) {
                showToast(getString(R.string.please_try_again));
                return;
            }
        }
        if (requestCode == REQUEST_GALLERY || requestCode == REQUEST_CAMERA) {
            // Aspect 3:3 gives a square crop. CropImage hands back the cropped file's path in
            // IMAGE_PATH.
            startActivityForResult(new Intent(this, CropImage.class).putExtra(CropImage.IMAGE_PATH, photo.getPath())
                    .putExtra(CropImage.SCALE, true).putExtra(CropImage.ASPECT_X, 3).putExtra(CropImage.ASPECT_Y, 3), REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP && data.getStringExtra(CropImage.IMAGE_PATH) != null) {
            // The bytes from compressImage are both shown on screen and uploaded.
            savePicture(ChatUtils.compressImage(data.getStringExtra(CropImage.IMAGE_PATH), 200, 200));
        }
    }

    /** Take Photo or Choose Photo; either is then cropped square. */
    private void choosePicture() {
        new AlertDialog.Builder(this).setItems(new CharSequence[]{"Take Photo", "Choose Photo"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // The camera writes straight into photo, so onActivityResult can go on to the
                    // crop from the file without reading the returned intent.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), REQUEST_CAMERA);
                } else {
                    // The gallery returns a content uri in data, which onActivityResult copies
                    // into photo.
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY);
                }
            }
        }).setNegativeButton("Cancel", null).show();
    }

    /** Shows the picture and stores it as the user's profileImage, which the other screens show. */
    private void savePicture(byte[] bytes) {
        // The picture is shown before the save finishes; if the save fails it stays on screen and
        // only a toast follows.
        Utils.loadProfileImage(this, bytes, imgProfile);
        ParseUser user = ParseUser.getCurrentUser();
        // put only sets the field; saveInBackground uploads the file together with the user.
        user.put("profileImage", new ParseFile("profileImage.jpg", bytes));
        showLoadingDialog();
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                dismissLoadingDialog();
                if (e != null) {
                    showToast(getString(R.string.please_try_again_later));
                }
            }
        });
    }

    private void logOut() {
        showLoadingDialog();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Unlinking the user from the installation detaches this device from the account; the save
        // is not waited for.
        installation.remove("user");
        installation.saveInBackground();
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                // The local cleanup runs whatever e is, so the device is signed out locally even
                // if the server call failed.
                dismissLoadingDialog();
                new CyviRoDBHelper(UserInfoActivity.this).logOutAll();
                Prefs.create(UserInfoActivity.this).isFirstTimeLogout(UserInfoActivity.this);
                Prefs.create(UserInfoActivity.this).clearUserInfo();
                Intent intent = new Intent(UserInfoActivity.this, SplashViewPager.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the back stack, so Back
                // cannot return to signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (sActivityUserInfo == this) sActivityUserInfo = null;
        super.onDestroy();
    }
}
