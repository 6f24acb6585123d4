/*
 * Collects a phone number and country dial code, makes a five-digit code and asks the Parse cloud
 * function "sendcode" to deliver it, then hands the number and code to CodeVarifyActivity.
 * onCreate builds the country rows and at once opens PhoneVarifyActivityForNewContacts as a
 * picker. onActivityResult stores the picked dial code in countryCode_returned and sets
 * edtNumVarifyNumberAreaCodeEditTextBoolean. The next button reads the number, generatePIN checks
 * that a country was picked, and codeVerify sends number and code. These three pieces of shared
 * state must be filled in that order before the cloud call.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cyviro.adapters.CountriesListAdapter;
import cyviro.framework.BaseActivity;

public class PhoneVarifyActivity extends BaseActivity {
    CountriesListAdapter adapter1;
    Button nextButton, btnCancel;
    TextView txtSelectCountry;
    ImageView imgCountry;
    /**
     * One map per country: "txt" holds the entry from CountryCodes and "flag" holds the flag's
     * drawable id as a decimal string, matching the from/to keys used by SimpleAdapter.
     */
    private List<HashMap<String, String>> aList;

    private String[] countryCode = null;
    private TypedArray countryFlag = null;

    private String[] from = {"flag", "txt"};
    private int[] to = {R.id.country_image, R.id.country_name};
    private AlertDialog.Builder alertDialog;
    String number;
    private EditText phoneNumEditText;
    private TextView edtNumVarifyNumberAreaCodeEditText;
    private AutoCompleteTextView autoComplete;
    /**
     * Dial code from the picker's "codeCountry" extra; it is prefixed to number when the code is
     * sent and when it is passed on.
     */
    String countryCode_returned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_varify_num);
        edtNumVarifyNumberAreaCodeEditText = (TextView) findViewById(R.id.edtNumVarifyNumberAreaCodeEditText);
        phoneNumEditText = (EditText) findViewById(R.id.numVarifyNumberPhoneNumberEditText);
        nextButton = (Button) findViewById(R.id.btnNumVarifyNumberNextButton);
        btnCancel = (Button) findViewById(R.id.btnCancelNumVarifyNumberNextButton);
        txtSelectCountry = (TextView) findViewById(R.id.txtSelectCountry);
        imgCountry = (ImageView) findViewById(R.id.imgCountry);
        imgCountry.setVisibility(View.GONE);

        autoComplete = (AutoCompleteTextView) findViewById(R.id.country_edtSearch);
        countryCode = getResources().getStringArray(R.array.CountryCodes);

        aList = new ArrayList<HashMap<String, String>>();

        countryFlag = getResources().obtainTypedArray(R.array.Country_Images);

        // Index i pairs CountryCodes with Country_Images, so both arrays must list countries in
        // the same order; getResourceId gives -1 when the image array has no entry at i.
        for (int i = 0; i < countryCode.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("txt", countryCode[i]);
            hm.put("flag", Integer.toString(countryFlag.getResourceId(i, -1)));
            aList.add(hm);
        }
        // A TypedArray must be recycled once read; the ids are already copied into aList as
        // strings.
        countryFlag.recycle();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("OTPView", "S_UpCountList");
        mFirebaseAnalytics.logEvent("OTPView" + this.getClass().getSimpleName(), bundle);


        // The country picker opens as soon as the screen is created, so the user picks a country
        // before typing a number; its answer arrives in onActivityResult with request code 0.
        Intent i = new Intent(this, PhoneVarifyActivityForNewContacts.class);
        startActivityForResult(i, 0);

        txtSelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PhoneVarifyActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("S_UpCountList", "S_UpCountList");
                // Inside the anonymous listener, this is the listener object, so the event name
                // ends with that class's simple name rather than the activity's.
                mFirebaseAnalytics.logEvent("S_UpCountList" + this.getClass().getSimpleName(), bundle);


                Intent i = new Intent(PhoneVarifyActivity.this, PhoneVarifyActivityForNewContacts.class);
                startActivityForResult(i, 0);
            }
        });

        nextButton.setOnClickListener(nextButtonOnClickListener);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Tapping the dial-code field reopens the same picker, letting the user change the
        // country.
        edtNumVarifyNumberAreaCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PhoneVarifyActivity.this, PhoneVarifyActivityForNewContacts.class);
                startActivityForResult(i, 0);
            }
        });

        ImageView view = (ImageView) findViewById(R.id.imageView1);
        SimpleAdapter adapter2 = new SimpleAdapter(getBaseContext(), aList, R.layout.country_list, from, to);

    }

    View.OnClickListener nextButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Surrounding spaces are trimmed, so input made only of spaces counts as empty and
            // shows the prompt instead of sending a code.
            number = phoneNumEditText.getEditableText().toString().trim();
            if (number.equals("")) {

                Toast.makeText(PhoneVarifyActivity.this, "Please enter your number", Toast.LENGTH_LONG).show();
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PhoneVarifyActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("SignUp Mobile Number Not Found", "SignUpNumber");
                mFirebaseAnalytics.logEvent("" + PhoneVarifyActivity.this.getClass().getSimpleName(), bundle);


            } else {
                generatePIN();
            }
        }
    };

    /**
     * Sends the code and the full number (dial code followed by the typed digits) to the cloud
     * function; on success the same values go to CodeVarifyActivity, so the next screen can
     * compare what the user types against codeSent.
     */
    public void codeVerify(final String verificationCode) {
        showLoadingDialog();


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Code", verificationCode);
        params.put("MobNumber", countryCode_returned + number);
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception ne) {
                    ne.printStackTrace();
                }

            }
        }.start();
        showLoadingDialog();


        ParseCloud.callFunctionInBackground("sendcode", params, new FunctionCallback<String>() {
            public void done(String object, ParseException e) {

                // The dialog is dismissed before either branch, so success and failure both clear
                // it.
                dismissLoadingDialog();
                if (e == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhoneVarifyActivity.this);
                    builder.setMessage(getString(R.string.sms_has_been_sent_with_code_on_your_number));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    PhoneVarifyActivity.this,
                                    CodeVarifyActivity.class);
                            intent.putExtra("phoneNumber", countryCode_returned + number);
                            intent.putExtra("codeSent", verificationCode);
                            startActivity(intent);
                            // Finishing here keeps the back button on the code screen from
                            // returning to this one.
                            finish();

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {

                    // Connection failure, object not found and timeout show a connection message
                    // and close the screen; a script error shows "try again later" and also closes
                    // it.
                    switch (e.getCode()) {
                        case ParseException.CONNECTION_FAILED:
                            // no internet connection
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG)
                                    .show();
                            finish();
                            break;

                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG)
                                    .show();
                            finish();
                            break;

                        case ParseException.SCRIPT_ERROR:
                            Toast.makeText(getBaseContext(), "Please try again later.", Toast.LENGTH_LONG)
                                    .show();
                            finish();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG)
                                    .show();
                            finish();
                            break;


                        // Any other error code shows the message but leaves the screen open, so
                        // the user can press next again.
                        default:
                            Toast.makeText(getBaseContext(), "Please try again later.", Toast.LENGTH_LONG)
                                    .show();
                            break;
                    }



                }
            }
        });
    }

    /**
     * Sends nothing until a country has been picked, because codeVerify uses countryCode_returned,
     * which is set only alongside the flag.
     */
    public void generatePIN() {
        if (edtNumVarifyNumberAreaCodeEditTextBoolean == false) {
            Toast.makeText(PhoneVarifyActivity.this, "Please enter your code", Toast.LENGTH_LONG).show();
        } else {
            List<Integer> numbers = new ArrayList<Integer>();

            //number List size - 0 to 9
            int i = 0;
            for (i = 0; i < 10; i++) {
                numbers.add(i);
            }

            // Shuffling
            Collections.shuffle(numbers, new SecureRandom());
            // Kept as a string so a leading zero is preserved when it is sent and passed on.
            String result = "";
            for (i = 0; i < 5; i++) {
                result += numbers.get(i).toString();
            }

            codeVerify(result);
        }
    }

    /**
     * Every picker launch here uses request code 0, so only resultCode and the extras are checked.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {

            Bundle b = data.getExtras();
            // An empty extras bundle means no country came back, and the screen keeps its previous
            // choice.
            if (b.isEmpty())
                return;
            if (b.containsKey("data")) {

                txtSelectCountry.setText(data.getStringExtra("data"));
                imgCountry.setVisibility(View.VISIBLE);
                // imageData carries a drawable id as a decimal string, parsed back to an int for
                // the flag image.
                imgCountry.setImageResource(Integer.parseInt(data.getStringExtra("imageData")));
                countryCode_returned = data.getStringExtra("codeCountry").toString();

                // The first two characters of the returned code are dropped for display only;
                // countryCode_returned keeps the full value that is sent, so a six-character code
                // shows as its last four.
                edtNumVarifyNumberAreaCodeEditText.setText(countryCode_returned.substring(2));
                // Setting this together with countryCode_returned lets generatePIN continue.
                edtNumVarifyNumberAreaCodeEditTextBoolean = true;
            }

        }
    }

    /**
     * Starts false, so pressing next before any country result shows the "enter your code" toast.
     */
    boolean edtNumVarifyNumberAreaCodeEditTextBoolean = false;

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action bar's up button, closes the screen; returning true
        // marks the item as handled.
        onBackPressed();
        return true;
    }

}
