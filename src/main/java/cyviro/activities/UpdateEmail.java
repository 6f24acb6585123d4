/*
 * Lets the logged-in user change their email. Both fields must be non-empty and equal; then the
 * "email" field of the current ParseUser is set and saved in the background. On success the new
 * address goes back to the caller as RESULT_OK with an "email" extra and the screen finishes. On
 * failure the server's message is shown. getOverflowMenu runs first to force the action bar
 * overflow menu.
 */
package cyviro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.reflect.Field;

import cyviro.framework.BaseActivity;

public class UpdateEmail extends BaseActivity{
    EditText newEmail;
    EditText reEmail;
    Button saveButton;
    String newEmailString, reTypeEmailString;
    public static String userInfoEmailString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email);
        getOverflowMenu();

        newEmail = (EditText) findViewById(R.id.newEmail);
        reEmail = (EditText) findViewById(R.id.retypeEmail);
        saveButton = (Button) findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newEmailString = newEmail.getText().toString();
                reTypeEmailString = reEmail.getText().toString();
                // Only emptiness is checked: a single space or "abc" typed twice passes, with no
                // format check.
                if (newEmailString.equals("") || reTypeEmailString.equals("")){
                    Toast.makeText(getApplicationContext(), "Please enter a correct email address", Toast.LENGTH_LONG).show();
                }

                else {
                    if (newEmailString.equals(reTypeEmailString)){
                        showLoadingDialog();
                        // Assumes a logged-in user; getCurrentUser is read again for the save, so
                        // both calls must return the same user.
                        ParseUser.getCurrentUser().put("email", newEmailString);
                        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                dismissLoadingDialog();
                                if (e == null){
                                    // Reads the newEmailString field at callback time, not the
                                    // value captured when the save began.
                                    Toast.makeText(getApplicationContext(), newEmailString +" email has been updated!", Toast.LENGTH_LONG).show();
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("email", newEmailString);
                                    // The result reaches a caller that started this screen with
                                    // startActivityForResult.
                                    setResult(Activity.RESULT_OK,resultIntent);
                                    finish();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Email and Confirm email do not match", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    // Forces the action bar overflow menu to show even on devices with a hardware menu key
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws NoSuchFieldException when the field is absent rather than
            // returning null, so that case lands in the catch below.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // A failure is only logged; the screen continues with the default menu-key behaviour.
            e.printStackTrace();
        }
    }
}
