/*
 * Lets a responder enter start and end odometer readings, doctor and medicine charges and the
 * payment collected for a request, prices the distance from a rate list, and shows the total.
 * onResume posts a check that either fetches rate slabs with the GetAmbulanceRate cloud function
 * or, if PaymentUtil already holds them, recalculates at once; edits to the kilometre, doctor and
 * medicine fields also run init. The send button saves the figures on requestPaymentSave, and only
 * a successful save reaches donePayment, which picks a payment status and calls closeRequest_.
 * Request objects and screen flags travel through public static fields, so they have to be in
 * place before this screen runs.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import helper.KimoMeterUtil;
import helper.LocationPubnubIniti;
import helper.PaymentUtil;

import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

import views.PaymentDialog;

public class PaymentActivity extends BaseActivity {

    AlertDialog alert;
    TextView edittextambulancecharges;
    EditText edtProviderName;
    EditText edittextdoctorcharges;
    TextView edittexttotaldistance;
    EditText edittextendkms;
    EditText edittextstartkms;
    EditText edittextmedicines;
    EditText edittext_payment_collected;
    TextView edittext_totalchages;
    Button btnSendRequest;

    /**
     * Singleton used only by populateRateCard, to send the current latitude and longitude with the
     * rate lookup.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

    /**
     * Raw string from calculateKiloMeter; init treats an empty string as no distance charge.
     */
    String payment;
    /**
     * Initial text of the medicines field, read once in onCreate; the medicines watcher skips init
     * when the text equals it again.
     */
    String medicines;
    String ambulanceCharges;
    /**
     * Initial text of the doctor field, compared the same way by the doctor watcher.
     */
    String doctor;
    String startKms;
    String endKms;
    String medicinesCharge;
    String doctorCharge;
    String paymentCollectedCharge;


    public static boolean isRequestFromInstitution = false;

    /**
     * Its "request" pointer is handed to PCR_Form_Ambulance when the request closes; nothing in
     * this class assigns it.
     */
    public static ParseObject parseObjectComingFromNotification;
    /**
     * Object the trip figures are written to and saved; nothing in this class assigns it.
     */
    public static ParseObject requestPaymentSave;
    public static boolean removeBottomButtons = false;

    /**
     * Sum of distance, doctor and medicine charges from the last init run, saved as totalPayment.
     */
    int total = 0;
    /**
     * Shared holder of the rate list; getCheckStates checks it and init prices the trip with it.
     */
    PaymentUtil paymentUtil = PaymentUtil.getInstance();


    /**
     * Request being closed: its objectId goes to the cloud function and its type, isPaidRequest
     * and isProvidedFree fields choose the closing path.
     */
    public static ParseObject req;

    /**
     * lastKiloMeter and lastValue track the most recent slab read in populateRateCard and are
     * copied into any "als" entry that follows it.
     */
    int lastKiloMeter = 0;
    int lastValue = 0;
    /**
     * Distance charge from the last init run, saved as ambulanceCharges.
     */
    int kilometerCost = 0;
    public static boolean finishRatingToHomeScreen = false;
    ParseObject reqNotifications = new ParseObject("");
    /**
     * Passed to the rating screen as the object holding picture and name.
     */
    public static ParseObject rateObject;
    /**
     * The four parsed values below come from the last init run; paymentValuesSave saves them
     * without re-reading the fields.
     */
    int startKM = 0;
    int endKM = 0;
    int doctorCharges = 0;
    int medicineCharges = 0;

    /**
     * Sent as the ambulanceType parameter of GetAmbulanceRate.
     */
    public static String ambulanceType = "";

    /**
     * Payment collected, parsed when the send button is pressed; empty or non-numeric text gives
     * 0.
     */
    int paymentNumber = 0;

    public static boolean showAcceptButton = false;

    public static boolean showAcceptedButton = false;

    public static boolean showNormalMenu = false;

    public static boolean showRatting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        btnSendRequest = (Button) findViewById(R.id.btnSendRequest);
        edittextstartkms = (EditText) findViewById(R.id.edittextstartkms);
        edittextendkms = (EditText) findViewById(R.id.edittextendkms);
        edittexttotaldistance = (TextView) findViewById(R.id.edittexttotaldistance);
        edittextambulancecharges = (TextView) findViewById(R.id.edittextambulancecharges);
        edittextdoctorcharges = (EditText) findViewById(R.id.edittextdoctorcharges);
        edittextmedicines = (EditText) findViewById(R.id.edittextmedicines);
        edittext_totalchages = (TextView) findViewById(R.id.edittext_totalchages);
        edittext_payment_collected = (EditText) findViewById(R.id.edittext_payment_collected);
        edtProviderName = (EditText) findViewById(R.id.edtProviderName);

        // Snapshots of the initial field text; only doctor and medicines are read again, by their
        // watchers.
        doctor = edittextdoctorcharges.getText().toString();
        startKms = edittextstartkms.getText().toString();
        ambulanceCharges = edittextambulancecharges.getText().toString();
        endKms = edittextendkms.getText().toString();
        medicines = edittextmedicines.getText().toString();

        // Missing extras default to 0, which leaves both readings at 0 so init shows no charges.
        Intent intent = getIntent();
        int startTripe = intent.getIntExtra("startTrip", 0);
        int endTrip = intent.getIntExtra("endTrip", 0);
        int totalKM = intent.getIntExtra("totalKM", 0);

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving runs first; closing the request happens only in the save callback.
                paymentValuesSave();
            }
        });

        // These setText calls run before any watcher is attached, so they do not call init; the
        // first calculation comes from getCheckStates in onResume.
        edittextstartkms.setText(startTripe + "");
        edittextendkms.setText(endTrip + "");
        edittexttotaldistance.setText(totalKM + "");

        // Any change to the start reading recalculates, including clearing it, which zeroes both
        // readings inside init.
        edittextstartkms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable c) {

                init();
            }
        });
        // Same for the end reading.
        edittextendkms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable c) {
                init();
            }
        });
        edittextdoctorcharges.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable c) {
                // Empty text also recalculates, so clearing this field drops the doctor charge
                // from the total.
                if (c.toString().length() > 0) {
                    // Text identical to the value the field opened with does not recalculate.
                    if (doctor.compareTo(c.toString()) != 0) {
                        init();
                    }
                } else {
                    init();
                }
            }
        });
        edittextmedicines.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable c) {

                if (c.toString().length() > 0) {

                    // Same rule as the doctor field: text equal to the opening value is skipped,
                    // empty text recalculates.
                    if (medicines.compareTo(c.toString()) != 0)
                        init();
                } else {
                    init();
                }
            }
        });
    }

    /**
     * Reads every input field, parses the numbers into fields and writes distance, distance charge
     * and total back to the screen; it runs after each relevant edit and once rates are available,
     * so it must be cheap and repeatable.
     */
    public void init() {

        total = 0;
        String startTripString = edittextstartkms.getText().toString();
        String endTripString = edittextendkms.getText().toString();

        // Both readings must be non-empty to be used; if either is empty both become 0, and the
        // distance charge and total are then cleared.
        if (!startTripString.equals("") && !endTripString.equals("")) {
            startKM = Integer.parseInt(startTripString);
            endKM = Integer.parseInt(endTripString);
        } else {
            startKM = 0;
            endKM = 0;

        }

        doctorCharge = edittextdoctorcharges.getText().toString();
        if (!doctorCharge.equals(""))
            doctorCharges = Integer.parseInt(doctorCharge);
        else {
            doctorCharges = 0;
        }
        medicinesCharge = edittextmedicines.getText().toString();
        if (!medicinesCharge.equals(""))
            try {
                // A value that does not parse leaves medicineCharges at whatever it was from the
                // previous run.
                medicineCharges = Integer.parseInt(medicinesCharge);
            } catch (NumberFormatException e) {

            }
        else {
            medicineCharges = 0;
        }

        paymentCollectedCharge = edittext_payment_collected.getText().toString();
        if (!paymentCollectedCharge.equals(""))
            Integer.parseInt(paymentCollectedCharge);


        // Distance is end minus start, e.g. 130 - 100 shows 30; it can show a negative number when
        // end is below start.
        edittexttotaldistance.setText(endKM - startKM + "");

        // A 0 in either reading clears both charge fields instead of pricing the trip.
        if ((startKM > 0) && (endKM > 0)) {
            kilometerCost = 0;
            total = 0;
            // Worked example: readings 100 and 130 with a returned "450", doctor 200 and medicines
            // 50 give kilometerCost 450 and total 450 + 200 + 50 = 700.
            payment = paymentUtil.calculateKiloMeter(startKM, endKM);

            if (!payment.equals("")) {

                kilometerCost = Integer.parseInt(payment);
                total = kilometerCost + doctorCharges + medicineCharges;

                edittext_totalchages.setText(total + "");
                edittextambulancecharges.setText(kilometerCost + "");

            } else {

                // With an empty rate result both values were just reset to 0, so both fields show
                // "0".
                edittext_totalchages.setText(total + "");
                edittextambulancecharges.setText(kilometerCost + "");


            }

        } else {

            // Empty text here, not "0", signals that no trip could be priced.
            kilometerCost = 0;
            edittext_totalchages.setText("");
            edittextambulancecharges.setText("");
        }

    }

    /**
     * Closes the request through the CloseRequestFromResponder cloud function with the chosen
     * payment status, then routes to the PCR form or the rating screen depending on the request
     * type.
     */
    private void closeRequest_(final String paymentOption) {
        try {
            HashMap<String, Object> params;
            params = new HashMap<>();
            // Server-side parameters: current user id, request id and the payment status string
            // chosen by donePayment.
            params.put("userid", ParseUser.getCurrentUser().getObjectId());
            params.put("RequestId", req.getObjectId());
            params.put("Payment", paymentOption);
            showLoadingDialog();
            ParseCloud.callFunctionInBackground("CloseRequestFromResponder", params, new FunctionCallback<String>() {
                public void done(String object, ParseException e) {
                    dismissLoadingDialog();
                    if (e == null) {
                        // Only "Done", "alreadyclosed" and "error" are handled; any other reply
                        // closes the loading dialog and leaves the screen as it is.
                        if (object.equalsIgnoreCase("Done")) {


                            // Ambulance, alert-responder and home-service types go to the PCR
                            // form; a request without a "type" field falls through to the plain
                            // rating screen.
                            if (req.has("type") && (req.getString("type").equalsIgnoreCase("alertresponder")
                                    || req.getString("type").equalsIgnoreCase("HomeService-Nurse")
                                    || req.getString("type").equalsIgnoreCase("homeservice")
                                    || req.getString("type").equalsIgnoreCase("HomeService-Physiotherapist")
                                    || req.getString("type").equalsIgnoreCase("HomeService-Physio")
                                    || req.getString("type").equalsIgnoreCase("HomeService-Doctor")
                                    || req.getString("type").equalsIgnoreCase("HomeService-PatientAttendant")
                                    || req.getString("type").equalsIgnoreCase("Ambulance"))

                                    ) {

                                // The PCR form and rating screen read these static fields, so they
                                // are set before the next activity starts.
                                PCR_Form_Ambulance.parseObjectNotificationDetails = parseObjectComingFromNotification.getParseObject("request");
                                PCR_Form_Ambulance.parseObject = req;
                                NormalRatingScreenNotification.sRequestObject = req.getParseObject("request");
                                NormalRatingScreenNotification.requestType = "responderRate";
                                NormalRatingScreenNotification.requestForRating = "sender";

                                NormalRatingScreenNotification.myRequestsObjectForPicAndName = rateObject;
                                NormalRatingScreenNotification.total_amount_ambulance = edittext_totalchages.getText().toString();
                                // This screen finishes before the PCR form is shown, so the back
                                // button does not return here.
                                finish();
                                startActivity(new Intent(PaymentActivity.this, PCR_Form_Ambulance.class));

                            } else {

                                NormalRatingScreenNotification.sRequestObject = req.getParseObject("request");
                                Intent myintent = new Intent(PaymentActivity.this, NormalRatingScreenNotification.class);
                                NormalRatingScreenNotification.requestType = "responderRate";
                                NormalRatingScreenNotification.total_amount_ambulance = edittext_totalchages.getText().toString();
                                // Request code 105 is the one onActivityResult looks for to decide
                                // whether to finish this screen.
                                startActivityForResult(myintent, 105);

                            }
                        } else if (object.equalsIgnoreCase("alreadyclosed")) {
                            Toast.makeText(getBaseContext(), "This request was already closed", Toast.LENGTH_SHORT).show();
                        } else if (object.equalsIgnoreCase("error")) {
                            Toast.makeText(getBaseContext(), "You can not close this request at this moment. Please try agian later", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        dismissLoadingDialog();

                        // Connection failure finishes silently; object-not-found and timeout show
                        // a message and finish; any other error code only dismisses the dialog.
                        switch (e.getCode()) {
                            case ParseException.CONNECTION_FAILED:
                                finish();
                                break;
                            case ParseException.OBJECT_NOT_FOUND:
                                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                finish();
                                break;
                            case ParseException.TIMEOUT:
                                Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                finish();

                                break;
                        }
                    }
                }
            });
        } catch (OutOfMemoryError | Exception e) {
            finish();
        }
    }

    /**
     * Chooses the payment status: "free service" unless the request is paid and not marked free,
     * in which case the responder confirms in a dialog whether money was received.
     */
    public void donePayment() {
        // A missing isPaidRequest or isProvidedFree field counts as false.
        if (req.has("isPaidRequest") && req.getBoolean("isPaidRequest")) {
            if (req.has("isProvidedFree") && req.getBoolean("isProvidedFree")) {


                closeRequest_("free service");
            } else {
                // Each button dismisses the dialog before closing, with "received" or "not
                // received".
                final PaymentDialog box = new PaymentDialog(PaymentActivity.this);

                box.setOnDialogClickListener(new PaymentDialog.OnDialogClickListener() {
                    @Override
                    public void yesButtonPress() {

                        box.dismiss();
                        closeRequest_("received");

                    }

                    @Override
                    public void noButtonPress() {

                        box.dismiss();

                        closeRequest_("not received");

                    }
                });
                box.show();
            }
        } else {

            closeRequest_("free service");
        }


    }

    /**
     * Saves the trip figures from the last init() run and the payment collected, and closes the
     * request only after a successful save.
     */
    public void paymentValuesSave() {
        // The loading dialog is dismissed in the save callback or in the validation branch below.
        showLoadingDialog();
        try {
            // Empty text throws NumberFormatException and becomes 0.
            paymentNumber = Integer.parseInt(edittext_payment_collected.getText().toString());
        } catch (NumberFormatException e) {
            paymentNumber = 0;
        } catch (NullPointerException e) {
            paymentNumber = 0;
        }
        try {


            // End must be strictly greater than start, so equal readings such as 100 and 100 are
            // rejected as invalid.
            if (startKM < endKM) {

                int totalTripKm = endKM - startKM;


                // All figures come from the last init run, not from fresh parsing of the fields.
                requestPaymentSave.put("endTripKM", endKM);
                requestPaymentSave.put("startTripKM", startKM);
                requestPaymentSave.put("totalTripKM", totalTripKm);
                requestPaymentSave.put("totalPayment", total);
                requestPaymentSave.put("doctorCharges", doctorCharges);
                requestPaymentSave.put("ambulanceCharges", kilometerCost);
                requestPaymentSave.put("medicinesCharges", medicineCharges);
                requestPaymentSave.put("paymentCollected", paymentNumber);

                try {
                    // Provider name is saved as typed, including an empty string.
                    requestPaymentSave.put("providerName", edtProviderName.getText().toString());
                } catch (NullPointerException e) {

                }

                // Marks the trip finished together with the charges in a single save.
                requestPaymentSave.put("tripEnded", true);

                requestPaymentSave
                        .saveInBackground(new SaveCallback() {

                            @Override
                            public void done(ParseException e) {
                                dismissLoadingDialog();
                                if (e == null) {
                                    // Closing the request waits for the save so the charges are
                                    // stored before the status changes.
                                    donePayment();

                                } else {
                                    Toast.makeText(getBaseContext(), "Please try again later!",
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        });
            } else {
                // The dialog shown at the start is closed here since no background save runs.
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), "Please put valid start km", Toast.LENGTH_LONG).show();
            }

        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {

        }


    }

    /**
     * Fetches the rate card for the current location and ambulance type, turns it into slab
     * entries in PaymentUtil, then prices the trip with init.
     */
    private void populateRateCard() {

        HashMap<String, Object> params;

        params = new HashMap<>();
        // Uses the location held by LocationPubnubIniti at call time.
        params.put("geoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
        params.put("geoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
        params.put("ambulanceType", ambulanceType);
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        ParseCloud.callFunctionInBackground("GetAmbulanceRate", params, new FunctionCallback<ArrayList<ParseObject>>() {

            public void done(ArrayList<ParseObject> result, ParseException e) {

                if (e == null) {
                    ArrayList<KimoMeterUtil> kimoMeterUtilIntegerHashMap = new ArrayList<>();
                    // Result order matters: an "als" entry takes its lastValue and lastKiloMeter
                    // from the slab read just before it, or 0 if none came first.
                    for (ParseObject pObject : result) {

                        if (pObject.has("startingSlab") && pObject.has("endingSlab")) {
                            int startingSlab = pObject.getInt("startingSlab");
                            int endingSlab = pObject.getInt("endingSlab");
                            String alsText = pObject.get("alsText")
                                    .toString();
                            // E.g. slabs 0-10 at "300" then 10-20 at "500" leave lastKiloMeter 20
                            // and lastValue 500 for a following "als" entry.
                            lastKiloMeter = endingSlab;


                            KimoMeterUtil kimoMeterUtil = new KimoMeterUtil();
                            kimoMeterUtil.startKM = startingSlab;
                            kimoMeterUtil.endKM = endingSlab;
                            kimoMeterUtil.payment = alsText;
                            // alsText must be an integer string; another value throws inside the
                            // callback.
                            lastValue = Integer.parseInt(alsText);
                            kimoMeterUtilIntegerHashMap.add(kimoMeterUtil);

                        } else if (pObject.has("als")) {
                            // Entry without slab bounds; it carries the per-kilometre value plus
                            // the last slab's end and price.
                            int als = pObject.getInt("als");
                            KimoMeterUtil kimoMeterUtil = new KimoMeterUtil();
                            kimoMeterUtil.als = als;
                            kimoMeterUtil.lastValue = lastValue;
                            kimoMeterUtil.lastKiloMeter = lastKiloMeter;
                            kimoMeterUtilIntegerHashMap.add(kimoMeterUtil);
                        }
                    }
                    // Storing the list here lets getCheckStates skip the fetch on later resumes.
                    PaymentUtil util = PaymentUtil.getInstance();
                    util.setKimoMeterUtilStringHashMap(kimoMeterUtilIntegerHashMap);
                    // Prices the trip now that rates exist, then closes the loading dialog.
                    init();
                    dismissLoadingDialog();
                } else {
                    int errorCode = e.getCode();
                    dismissLoadingDialog();
                    // Only these three codes show a message; others just dismiss the dialog, and
                    // init is not run so charges stay empty.
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();

                            break;
                    }
                }

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from another screen recalculates with current field
        // values.
        getCheckStates();


    }

    /**
     * Posting defers the work until after onResume returns. The rate list is kept in the
     * PaymentUtil that the request screen makes fresh for each payment, so only the first visit
     * fetches it from the server. Later visits recalculate with the kept rates.
     */
    private void getCheckStates() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                ArrayList<KimoMeterUtil> obj = paymentUtil.getKimoMeterUtilStringHashMap();

                if (obj == null) {
                    populateRateCard();
                } else {
                    init();
                }

            }
        });
    }

    /**
     * Unwinds this screen after the rating screen, depending on the request code, the result code
     * and the static flags of this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 matches the code used when starting the rating screen from closeRequest_.
        if (requestCode == 105) {

            if (finishRatingToHomeScreen) {
                // Reads this class's finishRatingToHomeScreen but clears the flags held by
                // NotificationDetailsAmbulanceActivity.
                NotificationDetailsAmbulanceActivity.finishRatingToHomeScreen = false;
                Intent intent = getIntent();
                NotificationDetailsAmbulanceActivity.showAcceptButton = false;
                NotificationDetailsAmbulanceActivity.showAcceptedButton = false;
                NotificationDetailsAmbulanceActivity.showNormalMenu = false;

                // Passes result 105 back up with this screen's own launch intent, so the caller
                // can unwind in turn.
                setResult(105, intent);
                finish();

            }
        }

        // A child that returns result 105 finishes this screen when the static flag is set.
        if (resultCode == 105) {
            if (removeBottomButtons) {
                NotificationDetailsAmbulanceActivity.removeBottomButtons = false;

            }
            if (finishRatingToHomeScreen) {
                NotificationDetailsAmbulanceActivity.finishRatingToHomeScreen = false;
                finish();

            }
        }

        // Result 1 rebuilds the options menu and finishes under the same flag.
        if (resultCode == 1) {
            invalidateOptionsMenu();
            if (finishRatingToHomeScreen) {
                finish();
                NotificationDetailsAmbulanceActivity.finishRatingToHomeScreen = false;
            }
        }
        if (resultCode == RESULT_OK) {
            if (!isRequestFromInstitution) {

            }
        }
    }

}
