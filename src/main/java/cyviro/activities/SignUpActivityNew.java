/*
 * Collects name, email, phone and password, then checks whether the phone number already belongs
 * to an account before handing off to ReferalActivity; no account is created here. A valid tap
 * copies the email, first name and password into static fields of ReferalActivity.
 * checkAlreadyRegisteredEmail then counts _User rows with a matching contactNumber, and any count
 * other than 1 continues through createUserinfo to mainMenu, which starts ReferalActivity for
 * request code 100. The country-code dialog updates code and codeWithDoubleZero, the two prefixes
 * that the query and mainMenu join to the typed digits.
 */
package cyviro.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyviro.framework.BaseActivity;

@SuppressWarnings("deprecation")
public class SignUpActivityNew extends BaseActivity {

    EditText firstNameEditText, emailEditText, numberEditText, passwordEditText, referalCodeEditText;
    Button signUpButton;
    ParseUser newUser;
    String number;
    CheckBox termsConition;
    TextView loginTextView, termsConditionTextView;

    private Dialog customCountryDialog;
    private SimpleAdapter adapter;
    private List<HashMap<String, String>> aList;
    /**
     * Map keys and the view ids they bind to, position for position: "flag" goes to the image view
     * and "txt" to the name view.
     */
    private String[] from = {"flag", "txt"};
    private int[] to = {R.id.country_image, R.id.country_name};
    private EditText autoComplete;
    private String code,country;
    EditText countryCodeEditText;
    /**
     * Reloaded from the CountryCodes resource each time the dialog opens; the click handler reads
     * each entry as "name,digits".
     */
    private String[] countryCode = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_sample);

        firstNameEditText = (EditText) findView(R.id.signupFirstNameEditText);
        emailEditText = (EditText) findView(R.id.signupEmailEditText);
        numberEditText = (EditText) findView(R.id.signupNumberEditText);
        passwordEditText = (EditText) findView(R.id.signupPasswordTextView);
        termsConition = (CheckBox) findView(R.id.termsConitionCheckBox);
        loginTextView = (TextView) findView(R.id.haveAcountLogin);
        termsConditionTextView = (TextView) findView(R.id.txtTermsCond);
        countryCodeEditText = (EditText) findViewById(R.id.countryCodeEditText);
        signUpButton = (Button) findView(R.id.registrationBtn);

        // The terms box starts checked, so the terms check fails only if the user unchecks it.
        termsConition.setChecked(true);

        // Until a country is picked, both prefixes describe the same code: "+91" is the display
        // form and "0091" the stored form.
        code = "+91";

        codeWithDoubleZero = "0091";

        signUpButton.setOnClickListener(signUpButtonClickListener);
        countryCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap rebuilds the dialog and its row list from resources.
                customCountryCodeDialog();
            }
        });

        termsConditionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SignUpActivityNew.this,Activity_terms_condition.class);
                startActivity(intent);
            }
        });

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivityNew.this, LoginActivityNew.class);
                // If a LoginActivityNew is already in the task, everything above it, this screen
                // included, is cleared; otherwise the login screen opens on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the one mainMenu uses for ReferalActivity; "optCode" is copied only
        // when result data arrives and the referral field is non-null.
        if(requestCode==100 && data != null && referalCodeEditText != null){
            String optCode=data.getStringExtra("optCode");
            referalCodeEditText.setText(optCode);
        }
    }

    View.OnClickListener signUpButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Fields are checked as name, email, password, phone, terms, then password length;
            // only the first failure is reported, and nothing is sent until all pass.
            String firstName = firstNameEditText.getEditableText().toString()
                    .trim();
            String email = emailEditText.getEditableText().toString().trim();
            String password = passwordEditText.getEditableText().toString()
                    .trim();
            String phoneNumber = numberEditText.getEditableText().toString().trim();

            // condition
            if (firstName.equalsIgnoreCase("")) {

                firstNameEditText.setError("Please enter first name.");
            } else if (email.equalsIgnoreCase("")) {

                emailEditText.setError("Please enter email.");
            } else if (password.equalsIgnoreCase("")) {

                passwordEditText.setError("Please enter password name.");
            }else if (phoneNumber.equalsIgnoreCase("")) {

                numberEditText.setError("Please put a valid number");
            } else if (!(termsConition.isChecked())){

                Toast.makeText(SignUpActivityNew.this,"Please check Terms & condtion",Toast.LENGTH_SHORT).show();
            } else if (passwordEditText.getText().length()<8){
                // Measured on the field's raw text, so surrounding spaces count toward the 8.
                passwordEditText
                        .setError("Please enter minimum 8 characters password");
            }

            else {

                // These statics hand the form to ReferalActivity. They are set before the
                // duplicate check, so they hold the latest values even when the number turns out
                // to be taken.
                ReferalActivity.password=password;
                ReferalActivity.email=email;
                ReferalActivity.firstName=firstName;
                ReferalActivity.password=password;

                checkAlreadyRegisteredEmail();
            }
        }
    };

    private void createUserinfo() {

        // Only forwards to mainMenu; no Parse object is created here.
        mainMenu();
    }

    public void customCountryCodeDialog() {

        // Row i pairs CountryCodes[i] with Country_Images[i], so both arrays must list countries
        // in the same order; an entry with no resource id yields -1.
        countryCode = getResources().getStringArray(R.array.CountryCodes);

        aList = new ArrayList<HashMap<String, String>>();
        countryFlag = getResources().obtainTypedArray(R.array.Country_Images);;
        for (int i = 0; i < countryCode.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("txt", countryCode[i]);
            // The id is stored as a string because SimpleAdapter binds map values as text, and for
            // an ImageView it parses a numeric string as a resource id.
            hm.put("flag", Integer.toString(countryFlag.getResourceId(i, -1)));
            aList.add(hm);
        }
        // Recycling hands the TypedArray back for reuse, so countryFlag must not be read again
        // until the next dialog reassigns it.
        countryFlag.recycle();

        customCountryDialog = new Dialog(SignUpActivityNew.this);
        customCountryDialog.setContentView(R.layout.activity_number_varify_num_new);
        customCountryDialog.setTitle("Country Code");
        customCountryDialog.setCancelable(true);
        customCountryDialog.setCanceledOnTouchOutside(true);
        // Cancelling or dismissing takes no further action; code, codeWithDoubleZero and country
        // keep their previous values.
        customCountryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        customCountryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        autoComplete = (EditText) customCountryDialog.findViewById(R.id.country_edtSearch);

        ListView dialog_ListView = (ListView) customCountryDialog.findViewById(R.id.listViewPhoneNumber);
        adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.country_list,
                from, to);
        // The click handler reads rows through this adapter, so after filtering it gets the row on
        // screen and not the row at that index in aList.
        dialog_ListView.setAdapter(adapter);
        dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                // The item is a map rendered as "{flag=..., txt=Country,Code}"
                String data = arg0.getItemAtPosition(arg2).toString();
                // The parse expects the map's string form to list txt before flag. For
                // "{txt=India,91, flag=123}", splitting on "=" makes col[1] "India,91, flag", and
                // splitting that on "," gives col2[0] "India" and col2[1] "91", so code becomes
                // "+91" and codeWithDoubleZero "0091".
                String[] col = data.split("=");
                col[2].replace("}", "");
                String[] col2 = col[1].split(",");
                code = "+" + col2[1];
                codeWithDoubleZero = "00" + col2[1];
                // Only a pick pushes the prefix into ReferalActivity; until then that static keeps
                // whatever value it already held.
                ReferalActivity.codeWithDoubleZero=codeWithDoubleZero;
                country = col2[0];
                countryCodeEditText.setText(code + "");
                // dismiss fires the dismiss listener and releases the window. A new dialog is built
                // on the next tap.
                customCountryDialog.dismiss();
            }
        });

        autoComplete.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Each keystroke re-filters the rows by the typed text; the filter runs
                // asynchronously and the list updates when its results arrive.
                adapter.getFilter().filter(cs);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        customCountryDialog.show();
    }

    /**
     * Assigned and recycled within customCountryCodeDialog; it holds a live array only while the
     * rows are being built.
     */
    private TypedArray countryFlag = null;
    /**
     * Holds the same default that onCreate sets; the count query and mainMenu both put it in front
     * of the typed digits.
     */
    private String codeWithDoubleZero = "0091";

    public void checkAlreadyRegisteredEmail() {

        try {

            number = countryCode + numberEditText.getEditableText().toString();
            String numberCheck = numberEditText.getText().toString();


            // This empty check only marks the field and does not stop the query; the click
            // listener has already rejected an empty number before calling here.
            if (numberCheck == null || numberCheck.equalsIgnoreCase("")) {
                numberEditText.setError("Please put a valid number");
            }
            showLoadingDialog();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
            // With the default prefix and typed digits 12345, the query matches contactNumber
            // "009112345", the same string mainMenu passes on as "phoneNumber".
            query.whereEqualTo("contactNumber", codeWithDoubleZero + numberCheck);
            query.countInBackground(new CountCallback() {
                public void done(int number, ParseException e) {
                    dismissLoadingDialog();

                    // The callback's count parameter shadows the number field. Only a count of
                    // exactly 1 blocks; 0 or more matches continue, and the exception argument is
                    // not examined, so only the count decides.
                    if(number==1){
                        Toast.makeText(getApplication(), "This number is already registered!", Toast.LENGTH_LONG).show();
                    }else{
                        createUserinfo();
                    }

                }
            });

        } catch (NullPointerException e) {
            // A NullPointerException while building the query skips the duplicate check and goes
            // straight on to the referral step.
            createUserinfo();
        }
    }

    // Main Menu Method....

    public void mainMenu() {
        number = countryCode + numberEditText.getEditableText().toString();
        String numberCheck = numberEditText.getText().toString();


        if (numberCheck == null || numberCheck.equalsIgnoreCase("")) {
            numberEditText.setError("Please put a valid number");
        }
        Intent intent=new Intent(SignUpActivityNew.this,ReferalActivity.class);
        // The same number goes out in two forms: "phoneNumber" with the 00 prefix, also copied to
        // ReferalActivity.phoneNumberTemp, and "phoneNumberWith+" with the + prefix, such as
        // "+9112345".
        intent.putExtra("phoneNumber", codeWithDoubleZero + numberCheck);
        ReferalActivity.phoneNumberTemp = codeWithDoubleZero + numberCheck;
        intent.putExtra("phoneNumberWith+", code + numberCheck);
        // Started for result with code 100, which onActivityResult matches; this activity stays on
        // the back stack beneath it.
        startActivityForResult(intent,100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, acts as Back, and true marks it handled.
        onBackPressed();
        return true;
    }

}
