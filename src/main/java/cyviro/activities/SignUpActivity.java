/*
 * Registers a new account from a five-field form. onCreate reads the phone number passed in the
 * launching intent and calls getLocation once to set selectedIndia. The click listener checks the
 * fields in a fixed order and stops at the first failure; only a fully valid form builds a
 * ParseUser and signs it up in the background. A successful sign-up chains into createUserinfo,
 * whose save callback links the UserInfo row back to the user and calls mainMenu, so the landing
 * screen opens only after both remote steps report success. newUser, userInfo, selectedIndia and
 * bundle are activity fields shared across these callbacks.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import helper.Constants;

import java.io.IOException;
import java.util.List;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

@SuppressWarnings("deprecation")
public class SignUpActivity extends BaseActivity {

	/**
	 * Bound in onCreate before the click listener is attached, and read afresh on every tap.
	 */
	EditText firstNameEditText, lastNameEditText, emailEditText,
			passwordEditText, retypePassEditText;
	Button signUpButton;
	/**
	 * Holds the user built by the most recent valid tap; createUserinfo and its save callback read
	 * this field rather than a local copy.
	 */
	ParseUser newUser;

	/**
	 * Filled from the "phoneNumber" extra in onCreate; getString returns null when that key is
	 * absent, and the click listener then refuses to sign up.
	 */
	String phoneNumber = "";
	/**
	 * Gathers string markers for each tap: "NewAcntBtn" on every tap, and a missing-data key on a
	 * failed check or a failed sign-up; entries build up across taps because this class never
	 * clears the bundle.
	 */
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup);

		firstNameEditText = (EditText) findView(R.id.signupFirstNameEditText);
		lastNameEditText = (EditText) findView(R.id.signupLastNameEditText);
		emailEditText = (EditText) findView(R.id.signupEmailEditText);
		passwordEditText = (EditText) findView(R.id.signupPasswordEditText);
		retypePassEditText = (EditText) findView(R.id.signupRetypePasswordEditText);

		// Called before the button is wired, so selectedIndia is settled before any sign-up can
		// start; it reads only cached last known locations and does not request fresh ones.
		getLocation();
		signUpButton = (Button) findView(R.id.signupOkButton);
		// Clearing the transformation method drops any all-caps transform from the theme, so the
		// label keeps the case written in the layout.
		signUpButton.setTransformationMethod(null);
		Bundle b = getIntent().getExtras();
		phoneNumber = b.getString("phoneNumber");
		signUpButton.setOnClickListener(signUpButtonClickListener);

	}

	View.OnClickListener signUpButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Every field is trimmed, so a field holding only spaces counts as empty in the checks
			// below.
			String firstName = firstNameEditText.getEditableText().toString()
					.trim();
			String lastName = lastNameEditText.getEditableText().toString()
					.trim();
			String email = emailEditText.getEditableText().toString().trim();
			String password = passwordEditText.getEditableText().toString()
					.trim();

			String retypePass = retypePassEditText.getEditableText().toString()
					.trim();

			// Recorded on every tap before validation. The chain below checks first name, last
			// name, email, password, retype, match and length in that order, and only the first
			// failing field gets an error.
			bundle.putString("NewAcntBtn", "SignUp");
			// condition
			if (firstName.equalsIgnoreCase("")) {
				firstNameEditText.setError("Please enter first name.");
				bundle.putString("S_UpDataMiss", "SignUp");
			}

			else if (lastName.equalsIgnoreCase("")) {
				lastNameEditText.setError("Please enter last name.");
				bundle.putString("S_UpDataMiss", "SignUp");
			} else if (email.equalsIgnoreCase("")) {
				emailEditText.setError("Please enter email.");
				bundle.putString("S_UpDataMiss", "SignUp");
			} else if (password.equalsIgnoreCase("")) {
				passwordEditText.setError("Please enter password name.");
				bundle.putString("S_UpDataMiss", "SignUp");
			} else if (retypePass.equalsIgnoreCase("")) {
				retypePassEditText.setError("Please retype password name.");
				bundle.putString("SignUp Data Missing", "SignUp");
			} else if (!password.equals(retypePass)) {
				retypePassEditText
						.setError("Password does not match with confirm Password");
				bundle.putString("S_UpDataMiss", "SignUp");
			}else if (passwordEditText.getText().length()<8){
				passwordEditText
				.setError("Please enter minimum 8 characters password");
				bundle.putString("S_UpDataMiss", "SignUp");
			}

			else {

				newUser = new ParseUser();

				// The email doubles as the username; the failure callback shows a message for both
				// EMAIL_TAKEN and USERNAME_TAKEN.
				newUser.setUsername(email);
				newUser.setPassword(password);
				newUser.setEmail(email);
				// These default flags and profile fields are saved on the account row itself; this
				// screen always sets accountType to "normal".
				newUser.put("receivePeopleNotification", true);
				newUser.put("isNetworkAdded", false);
				newUser.put("firstName", firstName);
				newUser.put("lastName", lastName);
				newUser.put("accountType", "normal");

				// A missing phone number stops here with a toast after all form checks have
				// passed, and nothing is sent to the server.
				if (phoneNumber == null) {
					Toast.makeText(getApplicationContext(),
							"Please put a valid number", Toast.LENGTH_LONG)
							.show();
				} else {
					newUser.put("contactNumber", phoneNumber);
					// The user is published to a static field before the request starts, so other
					// code can see it even if the sign-up then fails.
					Constants.sSignUp_User = newUser;
					showLoadingDialog();
					newUser.signUpInBackground(new SignUpCallback() {
						public void done(ParseException e) {
							
							// The loading dialog shown before the request is dismissed first on
							// both outcomes.
							dismissLoadingDialog();
							if (e == null) {

								createUserinfo();
							} else {
								bundle.putString("S_UpDataMiss", "SignUp");
								// Codes not listed here, other than USERNAME_TAKEN, show no toast;
								// every failure is still logged below.
								switch (e.getCode()) {
								case ParseException.CONNECTION_FAILED:
									Toast.makeText(getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.EMAIL_TAKEN:
									Toast.makeText(getBaseContext(),
											"Email address is already taken",
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.INVALID_EMAIL_ADDRESS:
									Toast.makeText(getBaseContext(),
											"Please enter a valid email address",
											Toast.LENGTH_LONG).show();
									break;

								case ParseException.OBJECT_NOT_FOUND:
									Toast.makeText(getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.TIMEOUT:
									Toast.makeText(getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								}
								if (e.getCode() == ParseException.USERNAME_TAKEN) {
									Toast.makeText(getBaseContext(),
											"Email address is already registered",
											Toast.LENGTH_LONG).show();

								}

								// Inside this callback, this is the anonymous SignUpCallback, so
								// the log tag is that class's generated name and not the
								// activity's.
								Logs.e(this.getClass().getName(), e.toString());
							}

						}
					});

				}

			}
		}
	};

	ParseObject userInfo;
	boolean selectedIndia = false;

	/**
	 * Runs only after a successful sign-up. It creates a UserInfo row pointing at newUser, then
	 * stores a back-reference in the user's "info" field. The main menu opens only if this save
	 * succeeds; on failure the loading dialog is dismissed and a toast is shown.
	 */
	private void createUserinfo() {
		
		userInfo = new ParseObject("UserInfo");
		userInfo.put("medicalNote", "");

		userInfo.put("user", newUser);
		showLoadingDialog();
		userInfo.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				
				dismissLoadingDialog();
				if (null == e) {
					// The back-reference is saved without a callback, so mainMenu runs without
					// waiting for that save, and a failure there is not reported.
					newUser.put("info", userInfo);
					newUser.saveInBackground();
					
					mainMenu();
				} else {
					Toast.makeText(getBaseContext(),
							"Internet connection has some problem",
							Toast.LENGTH_LONG).show();
					Logs.e(this.getClass().getName(), e.toString());
				}

			}
		});

	}

	// Sets selectedIndia from the country of the last known locations.
	private void getLocation() {

		try {
			LocationManager mlocManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
			Geocoder geoCoder = new Geocoder(getApplicationContext());
			List<String> providers = mlocManager.getAllProviders();

			// Each provider with a cached location overwrites selectedIndia, so the result comes
			// from the last provider in the list whose location geocodes to an address. Providers
			// with no location or no address leave the flag unchanged, and if none qualify it
			// stays false.
			for (String provider : providers) {
				Location l = mlocManager.getLastKnownLocation(provider);
				if (l == null) {
					continue;
				}
				try {

					// Asks for at most one address; an IOException here skips only this provider
					// and the loop goes on.
					List<Address> addresses = geoCoder.getFromLocation(
							l.getLatitude(), l.getLongitude(), 1);

					if (addresses != null && addresses.size() > 0) {

						String country = addresses.get(0).getCountryName();
						

						// Calling equalsIgnoreCase on the literal makes a null country name count
						// as not India instead of throwing.
						if ("India".equalsIgnoreCase(country)) {
							selectedIndia = true;
						} else {
							selectedIndia = false;
						}
					}

				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} catch (NullPointerException ex) {

			// Any exception caught out here ends the loop early and keeps whatever value
			// selectedIndia had reached.
			ex.printStackTrace();
		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	// Main Menu Method....

	public void mainMenu() {

		// The landing screen gets selectedIndia as an extra. FLAG_ACTIVITY_CLEAR_TOP removes
		// activities above an existing MainLandingActivity, and finish closes this one so Back
		// does not return to the form.
		Intent addAVISActivity = new Intent(this, MainLandingActivity.class);
		addAVISActivity.putExtra("selectedIndia", selectedIndia);
		addAVISActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(addAVISActivity);
		finish();
	}

	/**
	 * Every menu item, including Up, acts as Back; returning true marks the selection as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

}
