/*
 * Shows a screen for rating one request held in a shared static ParseObject, and for reporting on
 * it. Callers set the static fields before launch, and onCreate reads them. These fields are
 * sRequestObject, requestType, requestForRating and the amount fields. When the object already
 * holds a value under requestType, the screen shows that rating read-only. Otherwise the user
 * picks 1 to 5 stars, and sendRateRequest saves the choice in the background. On success the
 * screen either opens MyRequestsActivity or returns result code 105. A report tap goes to
 * ReportRequest or ReportBtnClick, chosen by requestType. Each one shows an already-reported
 * dialog or opens ReportAlertBox.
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
 * Acts as its own RatingBar listener, so star changes reach onRatingChanged, which keeps numStars
 * and the label text in step.
 */
public class NormalRatingScreen extends BaseActivity implements RatingBar.OnRatingBarChangeListener {

    RatingBar ratingBar;

    TextView txtRating, txtAmount, txtFee, txtDoctorName, txtName;
    TextView txtDegree;
    LinearLayout ll_Report;

    LinearLayout rLayout;
    Button btnSubmitRate;

    /**
     * Whole stars picked, truncated from the bar's float. It stays 0 until a rating is chosen, and
     * the submit handler refuses to send while it is 0.
     */
    int numStars;
    /**
     * When true, the back, key and up handlers return result code 105 before finishing. When
     * false, they just finish.
     */
    boolean dontMakeBackThing = false;

    /**
     * Set true once a rating save succeeds.
     */
    public static boolean disableLine = false;
    public static boolean myRequests = false;

    public static String url;
    /**
     * Key under which the star count is stored on sRequestObject. It also picks the report flow:
     * "rate" or "responderRate". It must be non-null before a report tap, because equalsIgnoreCase
     * is called on it.
     */
    public static String requestType;
    /**
     * Key of the ParseUser pointer on sRequestObject whose name and role are shown.
     */
    public static String requestForRating = "";
    /**
     * Report text shown by ReportBtnClick when isAlreadyReported is true but the object has no
     * "responderReport" value.
     */
    public static String result;

    public static String currencySymbol = "";
    public static int amount = 0;
    /**
     * One-shot switch. When true, onCreate writes the charge line and clears it, so a later launch
     * shows no amount unless a caller sets it again.
     */
    public static boolean amountCondition = false;

    String isProvidedFree;

    /**
     * Static, so the flag outlives this instance. It is cleared on a successful save and on every
     * exit path below.
     */
    public static boolean isAlreadyReported = false;

    /**
     * Shared request being rated. It must be set before launch; if it is null, the guarded blocks
     * in onCreate leave the name, role and rating untouched.
     */
    public static ParseObject sRequestObject;
    public static  ParseObject myRequestsObject;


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
        txtAmount = (TextView) findViewById(R.id.txtAmount);


        // Registered before the stored rating is applied below, so the setRating calls there also
        // pass through onRatingChanged.
        ratingBar.setOnRatingBarChangeListener(this);

        txtName = (TextView) findViewById(R.id.txtName);
        txtDegree = (TextView) findViewById(R.id.txtDegree);


        try {

            if(amountCondition) {
                // For example, currencySymbol "$" and amount 40 give "Total Charges $ 40".
                txtAmount.setText("Total Charges " + currencySymbol + " " + amount);
                amountCondition = false;
            }
        }catch (NullPointerException nep)
        {}
        catch (Exception ep)
        {}

        // Layer 2 holds the filled stars, layers 0 and 1 the empty and partial ones
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // SRC_ATOP keeps each star's shape and only replaces its colour.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#DAA520"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        // Reset on every launch, so the MyRequestsActivity branch in sendRateRequest runs only if
        // the flag is set true again after this point.
        myRequests = false;

        // Removing the transformation stops the button's default all-caps display, so the label
        // appears as written.
        btnSubmitRate.setTransformationMethod(null);
        if (amountCondition) {
        }

        //////////click rate And report listeners /////////////////

        btnSubmitRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A value under requestType means a rating exists, and it cannot be replaced.
                    // The dialog is shown and nothing is sent.
                    if (sRequestObject.has(requestType)) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(NormalRatingScreen.this);
                        builder1.setTitle(getString(R.string.your_rate_has_already_been_submitted));
                        builder1.setMessage(getString(R.string.your_rating_has_already_been_submittedn) + getString(R.string.you_can_not_change_your_rating_anymore));
                        builder1.setCancelable(true);
                        builder1.setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    } else if(numStars == 0.0){
                        Toast.makeText(getBaseContext(), getString(R.string.please_submit_your_rating),
                                Toast.LENGTH_LONG).show();
                    }else {

                        // The loading dialog opened here is dismissed in sendRateRequest's save
                        // callback.
                        showLoadingDialog();
                        // Sets a static flag on another screen before the rating is sent.
                        ResponderWaitingScreen.cancelTimers = true;
                        sendRateRequest(numStars);
                    }

            }catch (NullPointerException nex)
            {
                Log.e("NullPointerException",""+nex.getMessage());
            }
            catch (Exception ex)
            {
                Log.e("Exception",""+ex.getMessage());
            }

            }
        });



        ll_Report.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Both checks run on their own, so any value other than these two makes a tap do
                // nothing.
                if(requestType.equalsIgnoreCase("rate"))
                {
                    ReportRequest();
                }
                if(requestType.equalsIgnoreCase("responderRate"))
                {ReportBtnClick();   //// responder
                }
            }
        });



        //////////////////////////////////
        //business logic
        /////////////////

        try
        {
            if (sRequestObject.has(requestForRating)) {
                // Both names are read from the same pointer. If either is null, a single space is
                // shown instead of a half name.
                String user1 = sRequestObject.getParseUser(requestForRating).getString("firstName");
                String user2 = sRequestObject.getParseUser(requestForRating).getString("lastName");
                if (user1 != null && user2 != null)
                txtName.setText(user1 + " " + user2);
                else txtName.setText(" ");}
        if(sRequestObject.has(requestForRating))
        {
            ParseUser u = sRequestObject.getParseUser(requestForRating);
            // The first true flag wins, in the order Doctor, Nurse, EMT. A user with none of them
            // leaves txtDegree as laid out.
            if(u.has("isDoc") && u.getBoolean("isDoc"))
            {
                txtDegree.setText("Doctor");
            }
            else if(u.has("isNurse") && u.getBoolean("isNurse"))
            {
                txtDegree.setText("Nurse");
            }
            else if(u.has("isEMT") && u.getBoolean("isEMT"))
            {
                txtDegree.setText("EMT");
            }
        }

        }catch (NullPointerException nep)  {}
        catch (Exception ex)  {}



            try
            {
                // Read-only mode: the bar is disabled, the submit button is removed, and the
                // stored value is shown.
                if (sRequestObject.has(requestType)) {
                    dontMakeBackThing = false;
                    txtFee.setText(getString(R.string.rating_you_submitted));
                    ratingBar.setEnabled(false);
                    ratingBar.setFocusable(false);
                    txtRating.setVisibility(View.VISIBLE);
                    btnSubmitRate.setVisibility(View.GONE);

                    // For example, a stored 4 shows the "good" label with 4.0 stars. Values
                    // outside 1 to 5 still lock the screen but leave the bar and label at their
                    // defaults.
                    int rating = sRequestObject.getInt(requestType);

                    if(rating == 1)
                    {
                        txtRating.setText(getString(R.string.unacceptable));
                        ratingBar.setRating(Float.parseFloat("1.0"));
                    }
                    if(rating == 2)
                    {
                        txtRating.setText(getString(R.string.bad));
                        ratingBar.setRating(Float.parseFloat("2.0"));
                    }
                    if(rating == 3)
                    {
                        txtRating.setText(getString(R.string.normal));
                        ratingBar.setRating(Float.parseFloat("3.0"));
                    }
                    if(rating == 4)
                    {
                        txtRating.setText(getString(R.string.good));
                        txtRating.setVisibility(View.VISIBLE);
                        ratingBar.setRating(Float.parseFloat("4.0"));
                    }
                    if(rating == 5)
                    {
                        txtRating.setText(getString(R.string.excellent));
                        ratingBar.setRating(Float.parseFloat("5.0"));
                    }
                }
            }catch (NullPointerException nep)
            {
                Log.e("NullPointerException","NullPointerException at NormalRatingScreen Line number 114");
            }
            catch (Exception ex)
            {
                Log.e("Exception","Exception at NormalRatingScreen Line number 116");
            }
    }


    /**
     * Handles reporting on a responder rating, stored under "responderReport". isAlreadyReported
     * is static and stays true until back, up or a saved rating resets it. If it is true but the
     * key is absent, result is shown instead, and if result is null no dialog appears.
     */
    public void ReportBtnClick(){

        if(sRequestObject.has("responderReport")){
            isAlreadyReported = true;
        }

        if (isAlreadyReported) {
            if (sRequestObject.has("responderReport")) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
                builder1.setMessage(getString(R.string.you_have_reported_as_) + sRequestObject.getString("responderReport") + getString(R.string._you_can_not_change_your_report_anymore));
                builder1.setCancelable(true);
                builder1.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }else if (result != null) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
                builder1.setMessage(getString(R.string.you_have_reported_as_) + result + getString(R.string._you_can_not_change_your_report_anymore));
                builder1.setCancelable(true);
                builder1.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        } else {
            ShowReportPopupResp();
        }
    }


    /**
     * Handles reporting for a "rate" request, using the "report" key. A true flag shows the stored
     * "report" text. The flag is true either from that key or from an earlier report left set on
     * the static field. Otherwise ShowRatingPopup opens the report dialog.
     */
    void ReportRequest() {

        if(sRequestObject.has("report")){
            isAlreadyReported = true;
        }

        if (isAlreadyReported) {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
            builder1.setMessage(getString(R.string.you_have_reported_as_) + sRequestObject.getString("report") + getString(R.string._you_can_not_change_your_report_anymore));
            builder1.setCancelable(true);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }else{
            ShowRatingPopup();
        }
    }




    /**
     * ReportAlertBox reads its static fields when built, so they are set first. enableResponder
     * true selects its responder variant.
     */
    public void ShowReportPopupResp(){
        ReportAlertBox.enableResponder = true;
        ReportAlertBox.sRequestObject = sRequestObject;
        ReportAlertBox cdd = new ReportAlertBox(NormalRatingScreen.this);
        cdd.show();
    }

    //////////

    public void ShowRatingPopup(){
        // Same hand-off as ShowReportPopupResp, but with enableResponder false for the requester
        // report.
        ReportAlertBox.enableResponder = false;
        ReportAlertBox.sRequestObject = sRequestObject;
        ReportAlertBox cdd = new ReportAlertBox(NormalRatingScreen.this);
        cdd.show();
    }







    /**
     * Saves the chosen star count on sRequestObject. Callers open the loading dialog first, and
     * the callback here closes it whether the save succeeds or fails.
     */
    private void sendRateRequest(final int rate) {
        Toast.makeText(getBaseContext(), getString(R.string.sending_rating),
                Toast.LENGTH_LONG).show();


        // The value is put on the in-memory object before the save and removed again if the
        // save fails, so a later attempt is not blocked.
        sRequestObject.put(requestType, rate);
        sRequestObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                try{
                    // The dismiss is guarded so that a failure here cannot stop the result
                    // handling below.
                    dismissLoadingDialog();
                }catch(NullPointerException nex)
                {
                    nex.printStackTrace();
                }
                catch(Exception nex)
                {
                    nex.printStackTrace();
                }
                // Success clears the report flag and marks disableLine, then leaves the screen by
                // one of two routes.
                if (e == null) {
                    disableLine = true;
                    isAlreadyReported = false;
                    if (myRequests) { // Check the condition of coming from My Request Activity or search req rating
                        Intent intent = new Intent(NormalRatingScreen.this,MyRequestsActivity.class);
                        // This screen finishes, and MyRequestsActivity is started in its place.
                        finish();
                        startActivityForResult(intent, 1);
                        myRequests = false;
                    } else {
                        // Flags NotificationDetailsActivity through its static field and hands
                        // back result code 105 with the launching intent.
                        NotificationDetailsActivity.finishRatingToHomeScreen = true;
                        Intent intent = getIntent();
                        setResult(105, intent);
                        finish();
                    }

                    Toast.makeText(getBaseContext(), getString(R.string.sent),
                            Toast.LENGTH_SHORT).show();

                } else {
                    sRequestObject.remove(requestType);
                    // Prefixing "" turns a null message into the text "null" rather than throwing.
                    Toast.makeText(getBaseContext(), "" + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });


    }


    /**
     * The float is cast to int, so 3.5 gives numStars 3. Only exact whole values 1 to 5 change the
     * label, so 3.5 or 0 leaves the previous text.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
                                boolean fromUser) {

        numStars = (int) rating;

        if (rating == 1) {
            txtRating.setText(getString(R.string.unacceptable));
        }
        if (rating == 2) {
            txtRating.setText(getString(R.string.bad));
        }
        if (rating == 3) {
            txtRating.setText(getString(R.string.normal));
        }
        if (rating == 4) {
            txtRating.setText(getString(R.string.good));
        }
        if (rating == 5) {
            txtRating.setText(getString(R.string.excellent));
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

    /**
     * Both branches clear the two flags and finish; they differ only in returning result code 105.
     * The super call runs after finish.
     */
    @Override
    public void onBackPressed() {
        if (dontMakeBackThing) {
            Intent intent = getIntent();
            setResult(105, intent);
            isAlreadyReported = false;
            dontMakeBackThing = false;
            finish();
        } else
        {
            isAlreadyReported = false;
            dontMakeBackThing = false;
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Uses the same reset-and-finish logic as onBackPressed, keyed on dontMakeBackThing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back press is handled and consumed in this method; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (dontMakeBackThing) {
                Intent intent = getIntent();
                isAlreadyReported = false;
                dontMakeBackThing = false;
                setResult(105, intent);
                finish();
            }
            else
            {
                isAlreadyReported = false;
                dontMakeBackThing = false;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    /**
     * Any menu item, the up arrow included, clears the flags and finishes the screen. True is
     * returned for every item, so none reaches default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (dontMakeBackThing) {
            Intent intent = getIntent();
            isAlreadyReported = false;
            dontMakeBackThing = false;
            setResult(105, intent);
            finish();
        }
        else
        {
            isAlreadyReported = false;
            dontMakeBackThing = false;
            finish();
        }
        return true;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext lets classes from secondary dex files load
        // before onCreate runs on older Android versions.
        MultiDex.install(this);
    }
}
