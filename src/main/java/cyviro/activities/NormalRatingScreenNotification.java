/*
 * Shows the rating screen for one finished request: the person's name and role, the total charges
 * and a five-star bar with a word label, all read from static fields that must be set before the
 * activity starts. If the request object already holds a value under the key in requestType, the
 * screen is read-only and shows that rating. Otherwise the chosen star count is written under that
 * key and saved with Parse in the background. On success the screen either opens
 * MyRequestsActivity or finishes with result code 105. The report link opens ReportAlertBox
 * through its static fields, choosing the responder or the requester report flow from requestType.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import cyviro.framework.BaseActivity;

import views.ReportAlertBox;

/**
 * Implements the rating-bar listener so that each star change updates numStars and the word label
 * shown in txtRating.
 */
public class NormalRatingScreenNotification extends BaseActivity implements RatingBar.OnRatingBarChangeListener {

    TextView txtRating, txtDoctorName,txtName,txtDegree;
    /**
     * The request whose rating is read and written; it is also handed to ReportAlertBox through
     * that class's static field.
     */
    public static ParseObject sRequestObject;
    /**
     * Key in sRequestObject under which the star count is stored; the values "rate" and
     * "responderRate" also pick which report flow the report link opens.
     */
    public static String requestType;
    /**
     * Key in myRequestsObjectForPicAndName that points to the ParseUser whose name and role are
     * displayed.
     */
    public static String requestForRating;
    public static boolean disableLine;
    /**
     * After a successful save, true sends the user to MyRequestsActivity instead of finishing with
     * result 105.
     */
    public static boolean myRequests;
    LinearLayout rLayout, ll_Report;
    /**
     * Whole-star count taken from the bar; it stays 0 until the user picks a rating, and submit
     * refuses 0.
     */
    int numStars;
    Button btnSubmitRate;
    String isProvidedFree;
    /**
     * When true, the charges line is rebuilt with total_amount_ambulance as the shown figure.
     */
    public static boolean fromAmbulance = false;
    RatingBar ratingBar;
    /**
     * Static; set to 0 when the current request shows charges but has no "amount" field.
     */
    public static int total_amount = 0;
    public static String total_amount_ambulance = "";
    /**
     * Static, so it outlives this activity instance; every exit path and a successful save reset
     * it to false.
     */
    public static boolean isAlreadyReported = false;
    /**
     * Report text shown when a responder report counts as done but sRequestObject has no
     * "responderReport" key.
     */
    public static String result;


    TextView txtFee;

    public static ParseObject myRequestsObject;
    /**
     * Source for the displayed name, role and charges; its "request" pointer supplies
     * currencySymbol and amount.
     */
    public static ParseObject myRequestsObjectForPicAndName;
    public static String url;
    /**
     * When true, the exit paths return result 105 with the launching intent before finishing.
     */
    boolean dontMakeBackThing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_rating_screen);


        txtRating = (TextView) findViewById(R.id.txtRating);
        txtDoctorName = (TextView) findViewById(R.id.txtDoctorName);
        rLayout = (LinearLayout) findViewById(R.id.rLayoutLine);
        ll_Report = (LinearLayout) findViewById(R.id.ll_Report);
        txtFee = (TextView) findViewById(R.id.txtFee);

        btnSubmitRate = (Button) findViewById(R.id.btnSubmitRate);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);
        txtName=(TextView)findViewById(R.id.txtName);
        txtDegree=(TextView)findViewById(R.id.txtDegree);


        // Removing the transformation stops the button's default all-caps display, so the label
        // shows exactly as written.
        btnSubmitRate.setTransformationMethod(null);

        try {
            // A RatingBar's layer list holds the background (0), secondary progress (1) and filled
            // progress (2); only the filled stars are tinted gold. If the drawable is not a
            // LayerDrawable, the cast fails, the error is logged and the default colours remain.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#DAA520"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        } catch (NullPointerException e) {
            Log.e("NullPE", "Rating");
        } catch (Exception e) {
            Log.e("NullPE", "Rating");
        }
        myRequests = false;


        btnSubmitRate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                try {
                    // A value already stored under requestType means this request was rated
                    // before, so a dialog is shown and nothing is saved.
                    if (sRequestObject.has(requestType)) {

                        final AlertDialog.Builder builder1 = new AlertDialog.Builder(NormalRatingScreenNotification.this);
                        builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
                        builder1.setMessage(getString(R.string.your_report_has_already_been_submitted)
                                + "\n" + getString(R.string.you_can_not_change_your_rating_anymore));
                        builder1.setCancelable(true);
                        builder1.setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert11 = builder1.create();
                        alert11.show();
                    } else {
                        // numStars is still 0 when no star was chosen, so the user is asked to
                        // pick one first.
                        if (numStars == 0.0) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_submit_your_rating), Toast.LENGTH_LONG).show();
                        } else {
                            // The loading dialog shown here is dismissed in the save callback
                            // whether the save succeeds or fails.
                            showLoadingDialog();
                            ResponderWaitingScreen.cancelTimers = true;
                            sendRateRequest(numStars);
                        }
                    }

                } catch (NullPointerException nex) {
                    Log.e("NullPointerException", nex.getMessage());
                } catch (Exception nex) {
                    Log.e("Exception", nex.getMessage());
                }
            }

        });// end btnSubmitRate.setOnClickListener ;


        ll_Report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These are two separate checks; any other requestType makes the report link do
                // nothing.
                if (requestType.equalsIgnoreCase("rate")) {
                    ReportRequest();
                }
                if (requestType.equalsIgnoreCase("responderRate")) {
                    ReportBtnClick();
                }

            }
        });


        try {
            // The full name is shown only when both first and last name are present; otherwise the
            // field is set to a single space.
            if (myRequestsObjectForPicAndName.has(requestForRating)) {
                String username = myRequestsObjectForPicAndName.getParseUser(requestForRating).getString("firstName");
                String usernameLast = myRequestsObjectForPicAndName.getParseUser(requestForRating).getString("lastName");
                if (username != null && usernameLast != null) {
                    txtName.setText(username + " " + usernameLast);
                } else {
                    txtName.setText(" ");
                }
            }
            // Show the total charges of the request, if known
            try {

                String currency = "";

                // Charges appear only when the linked request has a currencySymbol. For example,
                // symbol "$" with amount 150 gives "Total Charges $ 150", and a missing amount
                // gives "Total Charges $ 0".
                if (myRequestsObjectForPicAndName.has("request") && myRequestsObjectForPicAndName.getParseObject("request").has("currencySymbol")) {
                    if (myRequestsObjectForPicAndName.getParseObject("request").has("currencySymbol")) {
                        currency = myRequestsObjectForPicAndName.getParseObject("request").getString("currencySymbol");
                    }
                    if (myRequestsObjectForPicAndName.getParseObject("request").has("amount")) {
                        total_amount = myRequestsObjectForPicAndName.getParseObject("request").getInt("amount");
                    } else {
                        total_amount = 0;
                    }
                    TextView txtAmount = (TextView) findViewById(R.id.txtAmount);
                    txtAmount.setVisibility(View.VISIBLE);
                    txtAmount.setText("Total Charges " + currency + " " + total_amount);

                }

                // Runs after the block above, so for ambulance requests its text replaces the
                // earlier one. The figure shown is the static string total_amount_ambulance, which
                // is empty unless it was set before launch.
                if (fromAmbulance && myRequestsObjectForPicAndName.has("request") && myRequestsObjectForPicAndName.getParseObject("request").has("currencySymbol")) {
                    if (myRequestsObjectForPicAndName.getParseObject("request").has("currencySymbol")) {
                        currency = myRequestsObjectForPicAndName.getParseObject("request").getString("currencySymbol");
                    }
                    if (myRequestsObjectForPicAndName.getParseObject("request").has("amount")) {
                        total_amount = myRequestsObjectForPicAndName.getParseObject("request").getInt("amount");
                    }


                    TextView txtAmount = (TextView) findViewById(R.id.txtAmount);
                    txtAmount.setVisibility(View.VISIBLE);
                    txtAmount.setText("Total Charges " + currency + " " + total_amount_ambulance);

                }
            } catch (NullPointerException nex) {
                TextView txtAmount = (TextView) findViewById(R.id.txtAmount);
                txtAmount.setText("---");
            }


            //Show degree
            if (myRequestsObjectForPicAndName.has(requestForRating)) {
                ParseUser u = myRequestsObjectForPicAndName.getParseUser(requestForRating);
                if (u.has("isDoc") && u.getBoolean("isDoc")) {
                    txtDegree.setText("Doctor");
                } else {
                    if (u.has("isNurse") && u.getBoolean("isNurse")) {
                        txtDegree.setText("Nurse");
                    } else {
                        if (u.has("isEMT") && u.getBoolean("isEMT")) {
                            txtDegree.setText("EMT");
                        }
                    }
                }
            }

        } catch (NullPointerException nex) {

        } catch (Exception nex) {

        }

        try {
            // Read-only mode: the bar is disabled and the submit button hidden. Stored values 1 to
            // 5 map to a label and star count, so 4 shows "Good" with four stars; any other value
            // leaves the bar at zero and the label unchanged.
            if (sRequestObject.has(requestType)) {
                dontMakeBackThing = false;
                txtFee.setText("Rating you submitted");
                ratingBar.setEnabled(false);
                ratingBar.setFocusable(false);
                txtRating.setVisibility(View.VISIBLE);
                btnSubmitRate.setVisibility(View.GONE);

                int rating = sRequestObject.getInt(requestType);
                if (rating == 1) {
                    txtRating.setText("Unacceptable");
                    ratingBar.setRating(Float.parseFloat("1.0"));
                }
                if (rating == 2) {
                    txtRating.setText("Bad");
                    ratingBar.setRating(Float.parseFloat("2.0"));
                }

                if (rating == 3) {
                    txtRating.setText("Normal");
                    ratingBar.setRating(Float.parseFloat("3.0"));
                }

                if (rating == 4) {
                    txtRating.setText("Good");
                    txtRating.setVisibility(View.VISIBLE);
                    ratingBar.setRating(Float.parseFloat("4.0"));
                }
                if (rating == 5) {
                    txtRating.setText("Excellent");
                    ratingBar.setRating(Float.parseFloat("5.0"));

                }
            }
        } catch (NullPointerException nex) {
            Log.e("NullPointerException", "NullPointerException at NormalRatingScreen Line number 114");
        } catch (Exception nex) {
            Log.e("Exception", "Exception at NormalRatingScreen Line number 116");

        }
    }

    /**
     * Show the responder report, or the report popup if none was submitted yet
     */

    public void ReportBtnClick() {

        // The flag can also still be true from an earlier report made while this screen was open.
        // If it is set but neither the stored report nor result exists, nothing is shown.
        if (sRequestObject.has("responderReport")) {
            isAlreadyReported = true;
        }
        if (isAlreadyReported) {
            if (sRequestObject.has("responderReport")) {
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
                builder1.setMessage(getString(R.string.you_have_reported_as_) + sRequestObject.getString("responderReport") +
                        getString(R.string.you_can_not_change_your_rating_anymore));
                builder1.setCancelable(true);
                builder1.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert11 = builder1.create();
                alert11.show();
            } else {
                if (result != null) {
                    final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
                    builder1.setMessage(getString(R.string.you_have_reported_as_) + result + getString(R.string.you_can_not_change_your_rating_anymore));
                    builder1.setCancelable(true);
                    builder1.setNeutralButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }
        } else {

            ShowReportPopupResp();
        }
    }

    /**
     * Show the request report, or the report popup if none was submitted yet
     */

    void ReportRequest() {
        // Once the flag is set, the stored "report" text is put into the dialog message between
        // the two string resources.
        if (sRequestObject.has("report")) {
            isAlreadyReported = true;
        }
        if (isAlreadyReported) {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
            builder1.setMessage(getString(R.string.you_have_reported_as_) + sRequestObject.getString("report") +
                    getString(R.string.you_can_not_change_your_rating_anymore));
            builder1.setCancelable(true);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {
            ShowRatingPopup();
        }
    }


    /**
     * Show report alert to responder     *
     */

    public void ShowReportPopupResp() {

        // The static fields are set before the dialog is built so that it sees this request and
        // opens in responder mode.
        ReportAlertBox.enableResponder = true;
        ReportAlertBox.sRequestObject = sRequestObject;
        ReportAlertBox cdd = new ReportAlertBox(this);
        cdd.show();
    }


    public void ShowRatingPopup() {
        // Same as the responder popup, but with responder mode off, for the requester's report on
        // a "rate" request.
        ReportAlertBox.enableResponder = false;
        ReportAlertBox.sRequestObject = sRequestObject;
        ReportAlertBox cdd = new ReportAlertBox(this);
        cdd.show();
    }

    /**
     * The argument is the whole-star count from 1 to 5, taken from numStars.
     */
    private void sendRateRequest(int rate) {
        Toast.makeText(getBaseContext(), "Sending Rating", Toast.LENGTH_LONG).show();
        // put changes the local object before the save. If the save fails, the key is removed
        // again, so the rating can be submitted once more.
        sRequestObject.put(requestType, rate);
        sRequestObject.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                try {
                    dismissLoadingDialog();
                } catch (NullPointerException nex) {
                    nex.printStackTrace();
                } catch (Exception nex) {
                    nex.printStackTrace();
                }
                // On failure the loading dialog is dismissed, and the screen stays open with a
                // message.
                if (e == null) {
                    disableLine = true;
                    isAlreadyReported = false;
                    // Finishes this screen and opens the requests list with request code 1, then
                    // clears the static flag for the next launch.
                    if (myRequests) {
                        Intent intent = new Intent(NormalRatingScreenNotification.this, MyRequestsActivity.class);
                        finish();
                        startActivityForResult(intent, 1);
                        myRequests = false;
                    } else {

                        // Otherwise it raises NotificationDetailsActivity's static finish flag and
                        // returns result 105 with the launching intent before finishing.
                        NotificationDetailsActivity.finishRatingToHomeScreen = true;

                        Intent intent = NormalRatingScreenNotification.this.getIntent();
                        setResult(105, intent);
                        finish();
                    }
                    Toast.makeText(getBaseContext(), "Sent!", Toast.LENGTH_SHORT).show();
                } else {
                    sRequestObject.remove(requestType);
                    Toast.makeText(getBaseContext(), "Rating not sent, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast truncates, so 3.5 stars becomes 3. Labels exist only for whole values, so a
        // half-star value keeps the previous label.
        numStars = (int) rating;
        if (rating == 1.0) {
            txtRating.setText("Unacceptable");
        }
        if (rating == 2.0) {
            txtRating.setText("Bad");
        }
        if (rating == 3.0) {
            txtRating.setText("Normal");
        }
        if (rating == 4.0) {
            txtRating.setText("Good");
        }
        if (rating == 5.0) {
            txtRating.setText("Excellent");
        }

    }
    // end onRatingChanged ;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Both branches clear the static report flag before finishing, and super.onBackPressed
        // still runs afterwards.
        if (dontMakeBackThing) {
            Intent intent = NormalRatingScreenNotification.this.getIntent();
            setResult(105, intent);
            isAlreadyReported = false;
            dontMakeBackThing = false;
            finish();
        } else {
            isAlreadyReported = false;
            dontMakeBackThing = false;
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Back is handled here directly and consumed; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The back key runs the same exit logic as onBackPressed and is consumed by returning
        // true.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (dontMakeBackThing) {
                Intent intent = NormalRatingScreenNotification.this.getIntent();
                isAlreadyReported = false;
                dontMakeBackThing = false;
                setResult(105, intent);
                finish();
            } else {
                isAlreadyReported = false;
                dontMakeBackThing = false;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up button, exits the screen with the same logic
        // as the back key.
        if (dontMakeBackThing) {
            Intent intent = NormalRatingScreenNotification.this.getIntent();

            isAlreadyReported = false;
            dontMakeBackThing = false;
            setResult(105, intent);
            finish();
        } else {
            isAlreadyReported = false;
            dontMakeBackThing = false;
            finish();
        }

        return true;
    }

    /**
     * This is for Multidex ;
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before any other setup
        // in the activity runs.
        MultiDex.install(this);
    }

}

// end NormalRatingScreenNotification class ;
