/*
 * Shows a finished request and saves a 1–5 star rating for the responder into it. onCreate reads
 * the static sRequestObject to fill in the fee, description and status text. It also decides from
 * disableLine, the paid/free flags, status and redCross whether the rLayoutLine row is visible.
 * onRatingChanged records the chosen stars in numStars. The submit button, onBackPressed and the
 * back key each set ResponderWaitingScreen.cancelTimers and, once numStars is above zero, call
 * sendRateRequest. That method writes "rate", saves in the background, and on success either
 * finishes or opens MyRequestsActivity, depending on the myRequests flag captured at creation.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import cyviro.framework.BaseActivity;

public class ResponderRatingScreen extends BaseActivity implements RatingBar.OnRatingBarChangeListener {

    Button btnSubmitRate;
    RatingBar ratingBar;
    TextView txtRating;
    TextView txtFees;
    TextView txtDegree;
    TextView txtDoctorName;
    LinearLayout rLayout;

    /**
     * Zero until the user touches the bar; all submit and back paths treat zero as "not rated".
     */
    int numStars;
    public static String url;
    /**
     * The request being rated: onCreate only reads it, and sendRateRequest writes "rate" and saves
     * it.
     */
    public static ParseObject sRequestObject;
    /**
     * One-shot flag, copied into openMyRequests and reset to false in onCreate so a later opening
     * starts fresh.
     */
    public static boolean myRequests;
    public static ParseObject myRequestsObject;
    /**
     * When true, onCreate shows the canceled layout; set true after a rating is sent.
     */
    public static boolean disableLine;
    /**
     * Hides the line row even for free, non-canceled requests.
     */
    public static boolean redCross = false;
    String isProvidedFree;
    boolean openMyRequests;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responder_rating_screen);

        txtRating = (TextView) findViewById(R.id.txtRating);
        txtFees = (TextView) findViewById(R.id.txtFees);
        txtDegree = (TextView) findViewById(R.id.txtDegree);
        txtDoctorName = (TextView) findViewById(R.id.txtDoctorName);
        rLayout = (LinearLayout) findViewById(R.id.rLayoutLine);
        btnSubmitRate = (Button) findViewById(R.id.btnSubmitRate);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener(this);
        try {
            // Tints the third layer gold and the first two gray; a failed cast or a missing layer
            // is only logged, and the screen continues.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#DAA520"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        } catch (NullPointerException ex) {

            Log.e("NullPE", "Rating");

        } catch (Exception ex) {
            Log.e("NullPE", "Rating");
        }

        // Captured before the reset so sendRateRequest still knows where to return.
        openMyRequests = myRequests;
        myRequests = false;
        try {


            System.out.print(sRequestObject);
            if (sRequestObject.has("serviceDescription")) {
                isProvidedFree = sRequestObject.getString("serviceDescription");
            } else {
                isProvidedFree = "";
            }
            Boolean isPaidService = true;
            String status = "";
            // The canceled case hides the line and replaces the fee and name with cancellation
            // text.
            if (disableLine) {
                rLayout.setVisibility(View.GONE);
                txtDegree.setText(isProvidedFree);
                txtDegree.setText("");

                txtFees.setText("Canceled");
                txtDoctorName.setText("Request is canceled by the responder");

            } else if (sRequestObject.has("currencySymbol") && sRequestObject.has("amount")) {
                txtFees.setVisibility(View.VISIBLE);
                txtFees.setText(sRequestObject.get("currencySymbol") + " " + sRequestObject.get("amount"));
                txtDegree.setText(isProvidedFree);
            } else {
                txtFees.setVisibility(View.GONE);
                txtFees.setText(sRequestObject.get("currencySymbol") + " " + sRequestObject.get("amount"));
                txtDegree.setText(isProvidedFree);
                rLayout.setVisibility(View.GONE);
            }
            // isPaidService starts true; isPaidRequest can change it, and isProvidedFree=true
            // always forces it false. For example, isPaidRequest true with isProvidedFree true
            // counts as free.
            if (sRequestObject.has("isPaidRequest")) {
                isPaidService = sRequestObject.getBoolean("isPaidRequest");
            }
            if (sRequestObject.has("isProvidedFree")) {
                if (sRequestObject.getBoolean("isProvidedFree")) {
                    isPaidService = false;
                }

            }
            if (sRequestObject.has("status")) {
                status = sRequestObject.getString("status");
            }

            // The row shows only for free requests whose status is not "canceled" in any letter
            // case, and redCross can still hide it.
            if (isPaidService == true || status.toLowerCase().equals("canceled")) {
                rLayout.setVisibility(View.GONE);
            } else {
                rLayout.setVisibility(View.VISIBLE);
                if (redCross) {
                    rLayout.setVisibility(View.GONE);

                }


            }
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
        }

        btnSubmitRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numStars == 0) {
                    Toast.makeText(getBaseContext(), "Please rate your responder", Toast.LENGTH_SHORT).show();
                } else {

                    showLoadingDialog();
                    // Tells the waiting screen to stop its timers before the save starts.
                    ResponderWaitingScreen.cancelTimers = true;
                    sendRateRequest(numStars);
                }

            }
        });

    }

    // Saves the rating on the request object
    private void sendRateRequest(int numStars) {
        Toast.makeText(getBaseContext(), "Sending Rating", Toast.LENGTH_LONG).show();
        // Stored as the integer star count taken from the bar.
        sRequestObject.put("rate", numStars);

        sRequestObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                try {
                    // Guarded so a failure to dismiss does not stop the result handling below.
                    dismissLoadingDialog();
                } catch (NullPointerException nex) {
                    nex.printStackTrace();
                } catch (Exception nex) {
                    nex.printStackTrace();
                }

                if (e == null) {
                    disableLine = true;
                    if (openMyRequests) {
                        Intent intent = new Intent(ResponderRatingScreen.this, MyRequestsActivity.class);
                        finish();
                        // On success, returns to MyRequestsActivity when the screen was opened
                        // with myRequests set; otherwise it only finishes.
                        startActivityForResult(intent, 1);
                        myRequests = false;
                    } else {
                        finish();
                    }
                    Toast.makeText(getBaseContext(), "Sent!", Toast.LENGTH_SHORT).show();
                } else {
                    // On failure, the screen stays open so the user can submit again.
                    Toast.makeText(getBaseContext(), "Rating could not be sent, please try again", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    public void onRatingChanged(RatingBar ratingBar, float ratings,
                                boolean fromUser) {

        // The cast truncates, so a fractional value such as 3.5 stores 3 and matches no label,
        // leaving the previous text.
        numStars = (int) ratings;

        if (ratings == 1.0) {
            txtRating.setText("Unacceptable");
        }

        if (ratings == 2.0) {
            txtRating.setText("Bad");
        }
        if (ratings == 3.0) {
            txtRating.setText("Normal");
        }
        if (ratings == 4.0) {
            txtRating.setText("Good");
        }
        if (ratings == 5.0) {
            txtRating.setText("Excellent");
        }
    }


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
        ResponderWaitingScreen.cancelTimers = true;
        // super.onBackPressed runs in both branches, so this path closes the screen even without a
        // rating, and with a rating it closes without waiting for the save.
        if (numStars == 0) {
            Toast.makeText(getBaseContext(), "Please rate your responder", Toast.LENGTH_LONG).show();

        } else {

            showLoadingDialog();
            ResponderWaitingScreen.cancelTimers = true;
            sendRateRequest(numStars);
            disableLine = true;
            ResponderWaitingScreen.cancelRequestAgain = true;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true for the back key without calling super consumes the event here, and
        // cancelRequestAgain is set only when a rating is sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ResponderWaitingScreen.cancelTimers = true;
            if (numStars == 0) {
                Toast.makeText(getBaseContext(), "Please rate your responder", Toast.LENGTH_LONG).show();

            } else {
                showLoadingDialog();
                ResponderWaitingScreen.cancelTimers = true;
                sendRateRequest(numStars);
                disableLine = true;
                ResponderWaitingScreen.cancelRequestAgain = true;
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install in attachBaseContext makes classes in secondary dex files loadable
        // before the rest of the activity runs.
        MultiDex.install(this);
    }
}
