/*
 * Verifies a phone number with a one-time code and then creates a Parse account. onCreate reads
 * the numbers from the intent extras. generatePIN builds a 5-digit code, codeVerify sends it
 * through the "sendcode" cloud function and keeps it in codeSent, and progressHandler starts a
 * 60-second countdown that ends by showing the resend link. When the typed code matches codeSent,
 * a user query on contactNumber either shows an "already registered" dialog or calls signUp. Each
 * callback then starts the next step: signUp, then createUserinfo, then mainMenu. signUp reads the
 * static email, password and firstName fields, which this class does not assign.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import helper.Constants;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cyviro.framework.BaseActivity;

/**
 * This activity is used for varification screen for new users
 */
public class ReferalActivity extends BaseActivity {

  /**
   * Matched against contactNumber in the duplicate check, while signUp stores phoneNumber instead;
   * this class only initializes it to an empty string.
   */
  public static String phoneNumberTemp = "";


    public static String firstName = "";

    /**
     * Used as both username and email in signUp, so a USERNAME_TAKEN error there means the email
     * is already registered.
     */
    public static String email = "";
    public static String password = "";
    public static String phoneNumber = "";
    public static String codeWithDoubleZero = "";
    public static String code = "";
    public static String numberCheck = "";

    private TextView counterTextView;
    private RelativeLayout rLLRelativeLayout;
    private EditText otpTextView;
    private TextView NumbertextView;

    private TextView resendOPT;
    private Button verifyBtn;
    private ProgressBar varificationProgressBar;


    /**
     * The most recently generated code. It is assigned before the cloud call, so after a resend
     * only the newest code is accepted, whether or not the SMS went out.
     */
    private String codeSent;
    Handler handler = new Handler();
    /**
     * The running countdown, replaced on each resend and cancelled in onDestroy so its callbacks
     * stop touching this activity's views.
     */
    private CountDownTimer countDownTimer;


    /**
     * Built in signUp and reused by createUserinfo to link the UserInfo row, so it is only set
     * once signUp has run.
     */
    ParseUser newUser;

    private String phoneNumberPlus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_varification);


        counterTextView = (TextView) findViewById(R.id.counterTextView);
        rLLRelativeLayout = (RelativeLayout) findViewById(R.id.rLLRelativeLayout);
        otpTextView = (EditText) findView(R.id.otpTextView);
        NumbertextView = (TextView) findView(R.id.NumbertextView);
        resendOPT = (TextView) findView(R.id.resendOPT);
        verifyBtn = (Button) findView(R.id.verifyBtn);
        varificationProgressBar = (ProgressBar) findViewById(R.id.varificationProgressBar);

        // getExtras() returns null when the intent carries no extras, which would throw here;
        // "phoneNumberWith+" is only displayed, while "phoneNumber" is sent in the SMS request and
        // stored on the account.
        phoneNumberPlus = getIntent().getExtras().getString("phoneNumberWith+");
        phoneNumber = getIntent().getExtras().getString("phoneNumber");
        // Resend stays hidden until the countdown's onFinish reveals it.
        resendOPT.setVisibility(View.INVISIBLE);

        rLLRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
              finish();

            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed input must equal codeSent exactly; equals on a null codeSent just
                // returns false.
                if (otpTextView.getText().toString().trim().equals(codeSent)) {
                    ParseQuery<ParseUser> parseQuery = ParseUser.getQuery();
                    parseQuery.whereEqualTo("contactNumber", phoneNumberTemp);
                    showLoadingDialog();
                    parseQuery.findInBackground(new FindCallback<ParseUser>() {

                        @Override
                        public void done(List<ParseUser> objects, ParseException e) {
                            // Dismissed before branching so the loading dialog clears on every
                            // outcome.
                            dismissLoadingDialog();
                            if (e == null) {
                                if (objects.size() != 0) {
                                    String emailAddress = "";
                                    // Only the last matching user's username survives the loop, so
                                    // with several users sharing the number the dialog names the
                                    // last one.
                                    for (ParseUser user : objects) {

                                        emailAddress = user.getString("username");
                                    }

                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ReferalActivity.this);
                                    builder1.setMessage(getString(R.string.this_number_already_registered_yo) + emailAddress);
                                    builder1.setCancelable(false);
                                    builder1.setNeutralButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();

                                } else {

                                    // No account uses this number, so registration proceeds.
                                    signUp();
                                }
                            } else {
                                int errorCode = e.getCode();
                                // Only these three codes show a toast; any other error ends
                                // silently with the screen left open.
                                switch (errorCode) {
                                    case ParseException.CONNECTION_FAILED: //100
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                        break;
                                    case ParseException.OBJECT_NOT_FOUND: //101//user not found
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                        break;
                                    case ParseException.TIMEOUT://124
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        }
                    });

                } else {
                    Toast.makeText(getBaseContext(), "OPT Code is Wrong", Toast.LENGTH_LONG).show();
                }

            }
        });


        NumbertextView.setText("" + phoneNumberPlus);


        // The code is sent and the countdown starts together as soon as the screen opens.
        generatePIN();
        progressHandler();

    }//end of onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    // Builds a 5-digit code from distinct shuffled digits and sends it
    public void generatePIN() {
        // Shuffles the digits 0–9 and keeps the first five. For example, [7,2,9,0,4,…] gives
        // "72904". Digits never repeat, and a leading zero survives because the code is a String.
        List<Integer> numbers = new ArrayList<Integer>();
        String result = "";
        for (int i = 0; i < 10; i++) {
            numbers.add(i);
        }
        // SecureRandom makes the shuffle order hard to predict.
        Collections.shuffle(numbers, new SecureRandom());

        for (int i = 0; i < 5; i++) {

            result = result + numbers.get(i).toString();
        }

        codeVerify(result);


    }


    /**
     * Sends the code and phoneNumber to the "sendcode" cloud function. Success shows an info
     * dialog. Connection failure, not found, timeout and script error close the activity, and only
     * script error shows a toast first.
     */
    public void codeVerify(String Code) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Code", Code);
        params.put("MobNumber", phoneNumber);
        codeSent = Code;
        ParseCloud.callFunctionInBackground("sendcode", params, new FunctionCallback<String>() {
            public void done(String object, ParseException e) {
                if (e == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ReferalActivity.this);
                    builder.setMessage("SMS has been sent with code on your number.");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    int errorCode = e.getCode();
                    // Other error codes leave the screen open with no message.
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED: //100
                            finish();
                            break;
                        case ParseException.OBJECT_NOT_FOUND: //101
                            finish();
                            break;
                        case ParseException.TIMEOUT://124
                            finish();
                            break;
                        case ParseException.SCRIPT_ERROR:
                            Toast.makeText(ReferalActivity.this.getBaseContext(), "Please try again later.", Toast.LENGTH_LONG).show();
                            finish();
                            break;
                    }
                }

            }

        });


    }

    public void progressHandler() {
        // Runs 60000 ms with 1000 ms ticks; 45300 ms left shows "0:45", because integer division
        // drops the remainder and single digits are not padded ("0:9").
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                counterTextView.setVisibility(View.VISIBLE);
                counterTextView.setText("0:" + millisUntilFinished / 1000);
                resendOPT.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onFinish() {

                varificationProgressBar.setVisibility(View.INVISIBLE);
                resendOPT.setVisibility(View.VISIBLE);
                counterTextView.setText("0:60");
                counterTextView.setVisibility(View.INVISIBLE);

                // The resend listener is attached only when a countdown finishes, replacing any
                // earlier one.
                resendOPT.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        varificationProgressBar.setVisibility(View.VISIBLE);
                        // Resend makes a fresh code, which overwrites codeSent, and starts a new
                        // countdown; the old timer has already finished.
                        generatePIN();
                        progressHandler();


                    }
                });

            }
        };
        countDownTimer.start();
    }


    public void signUp() {

        newUser = new ParseUser();
        newUser.setUsername(email);
        newUser.setPassword(password);
        newUser.setEmail(email);
        // Default profile values for a new account; lastName starts empty and accountType is
        // "normal".
        newUser.put("receivePeopleNotification", true);
        newUser.put("isNetworkAdded", false);
        newUser.put("firstName", firstName);
        newUser.put("lastName", "");
        newUser.put("accountType", "normal");
        newUser.put("contactNumber", phoneNumber);
        // Exposes the unsaved user through the shared static Constants.sSignUp_User.
        Constants.sSignUp_User = newUser;

        showLoadingDialog();
        newUser.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {

                dismissLoadingDialog();

                if (e != null) {
                    // Show the error message
                    if (e.getCode() == ParseException.USERNAME_TAKEN) {// username taken; the username is the email
                        Toast.makeText(getBaseContext(), "Email address is already registered", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The UserInfo row is created only after the server has accepted the sign-up.
                    createUserinfo();
                }
            }
        });
    }

    private void createUserinfo() {

        // A UserInfo row with an empty medical note that points back to the new user.
        final ParseObject userInfo = new ParseObject("UserInfo");
        userInfo.put("medicalNote", "");
        userInfo.put("user", newUser);
        showLoadingDialog();
        userInfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                if (e == null) {
                    dismissLoadingDialog();
                    // Adds the back-link from the user to the info row; that save has no callback,
                    // so mainMenu runs without waiting for it.
                    newUser.put("info", userInfo);
                    newUser.saveInBackground();
                    mainMenu();

                } else {
                    dismissLoadingDialog();
                    Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    public void mainMenu() {
        Intent intent = new Intent(this, ContactsActivityDBForSignUp.class);
        // CLEAR_TOP removes activities above an existing ContactsActivityDBForSignUp, and this
        // screen finishes before the next one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }
}//end of class
