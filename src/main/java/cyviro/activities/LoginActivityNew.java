/*
 * Logs in with a trimmed e-mail and an untrimmed password. On success it updates the first-time
 * flags, links the device installation to the user and starts the chat service login, then opens
 * the home screen with the back stack cleared. The sign-up link replaces this screen, while
 * forgot-password opens on top of it.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.cyviro.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import cyviro.CyviRoApplication;
import cyviro.framework.BaseActivity;
import helper.Constants;
import helper.Prefs;

/**
 * Log-in with the e-mail, which sign-up stores as the user name.
 */
public class LoginActivityNew extends BaseActivity implements View.OnClickListener {

    EditText edtEmail, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        edtEmail = (EditText) findViewById(R.id.login_edtEmail);
        edtPassword = (EditText) findViewById(R.id.login_edtPassword);
        findViewById(R.id.login_btnLogin).setOnClickListener(this);
        findViewById(R.id.txtForgotPassword).setOnClickListener(this);
        findViewById(R.id.txtSignUp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtForgotPassword) {
            startActivity(new Intent(this, RetrievePasswordActivity.class));
        } else if (v.getId() == R.id.txtSignUp) {
            startActivity(new Intent(this, SignUpActivityNew.class));
            // Sign-up finishes this screen, so Back from sign-up does not return to the log-in
            // form.
            finish();
        } else {
            logIn();
        }
    }

    private void logIn() {
        String email = edtEmail.getText().toString().trim();
        // Only the e-mail is trimmed; spaces in the password are sent as typed.
        String password = edtPassword.getText().toString();
        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.please_fill_full_information, Toast.LENGTH_LONG).show();
            return;
        }
        showLoadingDialog();
        ParseUser.logInInBackground(email, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                dismissLoadingDialog();
                if (user != null) {
                    loggedIn(user);
                } else if (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                    Toast.makeText(LoginActivityNew.this, R.string.internet_connection_has_some_problem, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivityNew.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loggedIn(ParseUser user) {
        Prefs.create(this).setFirstTimeFalse(false);
        Prefs.create(this).isFirstTimeLogin(this);
        // Links this device's installation row to the user. It is saved in the background and the
        // result is not checked.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", user);
        installation.saveInBackground();
        // Chat login runs without blocking. Only a successful response is kept, a failure is
        // ignored, and the home screen opens before either result arrives.
        CyviRoApplication.getInstance().loginChatService(new UserLoginTask.TaskListener() {
            @Override
            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                CyviRoApplication.chatServiceResponse = registrationResponse;
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
            }
        });
        Intent intent = new Intent(this, MainLandingActivity.class);
        // Carries the region flag to MainLandingActivity, which reads it back from the intent in
        // onCreate.
        intent.putExtra("selectedIndia", Constants.selectedIndia);
        // With CLEAR_TOP, any home screen already on the stack has the activities above it cleared
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
