/*
 * Sends a Parse password-reset email to the address typed into the screen's single text field. The
 * button calls passwordChange, which rejects empty input and then calls
 * requestPasswordResetInBackground with a loading dialog shown. Success shows a toast and
 * finishes. Failure maps Parse error codes to messages and keeps the screen open for another try.
 */
package cyviro.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import cyviro.framework.BaseActivity;

public class RetrievePasswordActivity extends BaseActivity {

    EditText edtPassword;
    Button btnChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        edtPassword = (EditText) findViewById(R.id.retrieve_edtPassword);
        btnChange = (Button) findViewById(R.id.retrieve_btnChange);
        btnChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                passwordChange();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void passwordChange() {
        String emailAddress = edtPassword.getText().toString().trim();
        // Input that is empty or only whitespace is rejected before any network call.
        if (emailAddress.trim().length() == 0) {
            Toast.makeText(getBaseContext(), "Please fill your email address!", Toast.LENGTH_LONG).show();
        } else {
            showLoadingDialog();
            ParseUser.requestPasswordResetInBackground(emailAddress, new RequestPasswordResetCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    // Dismissed first so the dialog clears on success and failure alike.
                    dismissLoadingDialog();
                    if (e == null) {
                        Toast.makeText(getBaseContext(), "For password email has been successfully sent to your email", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        int errorCode = e.getCode();
                        // Connection failure, not found and timeout share one message, and an
                        // invalid email gets its own; any other code shows nothing from this
                        // switch.
                        switch (errorCode) {
                            case ParseException.CONNECTION_FAILED: //100
                                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                break;
                            case ParseException.OBJECT_NOT_FOUND: //101//user not found
                                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                break;
                            case ParseException.TIMEOUT://124
                                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                break;
                            case ParseException.INVALID_EMAIL_ADDRESS://125
                                Toast.makeText(getBaseContext(), "Email address is not valid", Toast.LENGTH_LONG).show();
                                break;
                        }
                        // EMAIL_NOT_FOUND has no case in the switch, so it gets exactly one
                        // message here; codes handled by neither show no toast.
                        if (errorCode == ParseException.EMAIL_NOT_FOUND) {
                            Toast.makeText(getBaseContext(), "This email address is not registered", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }
}
