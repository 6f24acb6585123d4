/*
 * Checks the code the user types against the code sent by SMS for the phone number passed in the
 * launching intent, and offers a resend after a one-minute countdown. onCreate reads the number
 * and the expected code from the intent extras into number and the static codeSent, starts
 * CounterClass and wires the Next button. On a match, the listener queries Parse users by
 * contactNumber. A hit shows the registered username in a dialog, while no hit cancels the timer
 * and forwards the number to SignUpActivity. Tapping the timer text after the countdown ends calls
 * generatePIN, which makes a fresh code, stores it in codeSent and asks the sendcode cloud
 * function to text it.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

/**
 * Verifies the code sent by SMS. A wrong code is flagged on the input field.
 * A correct code either reports that the number is already registered or sends the user
 * to the SignUpActivity to enter the other details and sign up.
 */
public class CodeVarifyActivity extends BaseActivity
{
    EditText codeEditText;
    Button nextButton;
    String number = "";

    TextView txtTimer;
    CounterClass timer;

    /**
     * Expected code, held statically; onCreate sets it from the intent and codeVerify replaces it
     * on each resend, so the Next button always compares against the most recently generated code.
     */
    public static String codeSent;

    public static String phoneNumber, countryCode_returned, email;

    /**
     * Filled with the username of the matched account when the number is already registered, then
     * appended to the dialog message.
     */
    public static String emailAddress;
    View.OnClickListener nextButtonOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Trimmed so stray spaces from the keyboard don't cause a mismatch; the comparison
            // below also ignores case.
            String codeEntered = codeEditText.getText().toString().trim();

            if (codeEntered.equalsIgnoreCase("")) {
                codeEditText.setError("Please enter your code.");
            }

            if (codeEntered.
                    equalsIgnoreCase(codeSent) && codeSent != null)
            {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CodeVarifyActivity.this);
                Bundle params = new Bundle();
                /**
                 * Code is correct: check whether the number is already registered
                 */

                params.putString("OTPPassed","SignUpOTP");
                firebaseAnalytics.logEvent("OTPPassed" + this.getClass().getSimpleName(), params);

                // Looks up existing accounts whose contactNumber equals the number from the
                // launching intent; whether any are found decides between the already-registered
                // dialog and sign-up.
                final ParseQuery<ParseUser> parseQuery = ParseUser.getQuery();
                parseQuery.whereEqualTo("contactNumber", number);

                showLoadingDialog();
                parseQuery.findInBackground(new FindCallback<ParseUser>() {
                    @Override
                    public void done(List<ParseUser> objects, ParseException e) {
                        // Dismissed before branching, so the loading dialog closes on success and
                        // on error alike.
                        dismissLoadingDialog();
                        if (e == null) {
                            if (objects.size() != 0) {

                                Logs.v(getLocalClassName(),
                                         objects.toString());

                                // If several users share the number, the last one's username is
                                // kept, since each pass overwrites emailAddress.
                                for (ParseUser user : objects) {
                                    emailAddress = user.getString("username");
                                }
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CodeVarifyActivity.this);
                                Bundle params = new Bundle();
                                params.putString("AlreadyRegNum","SignUpNumber");

                                firebaseAnalytics.logEvent("AlreadyRegNum" + this.getClass().getSimpleName(), params);

                                // Non-cancelable dialog whose OK button only closes it; the user
                                // stays on this screen.
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(CodeVarifyActivity.this);

                                builder1.setMessage(getString(R.string.this_number_already_registered_yo) + emailAddress);

                                builder1.setCancelable(false);

                                builder1.setNeutralButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                AlertDialog alert11 = builder1.create();

                                alert11.show();
                            } else {
                                Intent intent = new Intent(CodeVarifyActivity.this, SignUpActivity.class);
                                intent.putExtra("phoneNumber", number);
                                // Stops the countdown before moving on, so onFinish does not run
                                // for a screen that is being finished.
                                timer.cancel();
                                startActivity(intent);
                                finish();

                            }
                        } else {

                            // Only connection failure, object-not-found and timeout show a toast,
                            // all with the same connection message; any other error code leaves
                            // the screen unchanged.
                            int errorCode = e.getCode();

                            switch (errorCode) {

                                case ParseException.CONNECTION_FAILED:
                                    Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                    break;
                                case ParseException.OBJECT_NOT_FOUND:
                                    Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                    break;
                                case ParseException.TIMEOUT:
                                    Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                    break;


                            }
                        }
                    }
                });

            } else {
                // Reached for any mismatch, including an empty entry, whose earlier error text
                // this call replaces; a null codeSent also lands here, because
                // equalsIgnoreCase(null) returns false.
                codeEditText.setError(getString(R.string.the_code_you_entered));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CodeVarifyActivity.this);
                Bundle params = new Bundle();

                params.putString("SignUpNoOTP","SignUpOTP");
                firebaseAnalytics.logEvent("SignUp" + this.getClass().getSimpleName(), params);
            }
        }
    };
    boolean edtNumVarifyNumberAreaCodeEditTextBoolean = false;

    /**
     * Initialized all the views
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_varify_code);

        txtTimer = (TextView) findViewById(R.id.txtTimer);
        codeEditText = (EditText) findView(R.id.edtCode);
        nextButton = (Button) findView(R.id.btnNextButton);
        // getExtras() must be non-null here, so the launching intent is expected to carry both
        // phoneNumber and codeSent.
        number = getIntent().getExtras().getString("phoneNumber");
        codeSent = getIntent().getExtras().getString("codeSent");
        nextButton.setOnClickListener(nextButtonOnClickListener);

        // 60 000 ms in total with a 1 000 ms tick, so the label counts down from about 60 seconds
        // before switching to the resend text.
        timer = new CounterClass(60000, 1000);
        timer.start();
        // Resend stays disabled until onFinish makes the label clickable.
        txtTimer.setClickable(false);
        txtTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled again at once, so taps during the new countdown cannot trigger more
                // resends; start() runs the same timer again from the full 60 seconds.
                txtTimer.setClickable(false);
                timer.start();
                generatePIN();

            }
        });
    }

    /**
     * Drives the resend label: onTick shows the whole seconds remaining, and onFinish swaps in the
     * resend text and enables tapping.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            txtTimer.setClickable(true);
            txtTimer.setText(R.string.resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value, e.g. 45 900 ms left shows 45.
            txtTimer.setText("" + millisUntilFinished / 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        sActivityCodeVarify = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        sActivityCodeVarify = this;

    }

    /**
     * Every menu item, including the home/up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        onBackPressed();
        return true;
    }

    /**
     * Shuffles the digits 0–9 with SecureRandom and takes the first five, so a code always has
     * five distinct digits (e.g. a shuffle starting 3,8,0,5,1 gives "38051"); the code is then
     * passed to codeVerify.
     */
    public void generatePIN() {
        List<Integer> numbers = new ArrayList<Integer>();
        for (int j = 0; j < 10; j++) {
            numbers.add(j);
        }

        Collections.shuffle(numbers, new SecureRandom());

        String result = "";

        for (int j = 0; j < 5; j++) {
            result += numbers.get(j).toString();
        }

        codeVerify(result);
    }

    /**
     * Stores the new code in codeSent before the cloud call returns, so the Next button checks
     * against it even if sending fails. It then calls the sendcode cloud function with the Code
     * and MobNumber parameters.
     */
    public void codeVerify(final String verificationCode) {

        showLoadingDialog();

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("Code", verificationCode);
        params.put("MobNumber", number);
        codeSent = verificationCode;
        // Sleeps three seconds on a separate thread; nothing waits on it, so the cloud call below
        // starts immediately.
        Thread background = new Thread() {
            public void run() {

                try {
                    // Thread will sleep for 3 seconds
                    sleep(3 * 1000);

                } catch (NullPointerException ne) {

                    ne.printStackTrace();

                } catch (Exception ne) {

                    ne.printStackTrace();
                }
            }
        };

// start thread
        background.start();
        showLoadingDialog();
        ParseCloud.callFunctionInBackground("sendcode", params, new FunctionCallback<String>() {
            public void done(String object, ParseException e) {

                // Closes the loading dialog before either branch runs.
                dismissLoadingDialog();
                if (e == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CodeVarifyActivity.this);

                    builder.setMessage("SMS has been sent with code on your number.");

                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    // Every failure code shows a toast and closes this screen; connection failure,
                    // object-not-found and timeout get the connection message, and everything else
                    // gets a retry-later message.
                    int errorCode = e.getCode();
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case ParseException.SCRIPT_ERROR:
                            Toast.makeText(getBaseContext(), "Please try again later.", Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        default:
                            Toast.makeText(getBaseContext(), "Please try again later.", Toast.LENGTH_LONG).show();
                            finish();
                            break;


                    }
                }
            }
        });

    }

}
