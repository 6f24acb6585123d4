/*
 * Shows the rating screen for a finished request: it fills name, fee and role from static Parse
 * objects, lets the user pick one to five stars, and saves that count on sRequestObject under the
 * key held in requestType. If that key already exists, the screen opens read-only, and the submit
 * button shows an "already submitted" dialog instead of saving. A second button opens a report
 * dialog, or shows the earlier report if one is recorded. Most state is passed in through public
 * static fields that this class reads but mostly does not assign. The static isAlreadyReported
 * flag outlives the screen.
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

public class NormalRatingScreenNotificationAmbulance extends BaseActivity implements RatingBar.OnRatingBarChangeListener{


	TextView txtRating, txtDoctorName, txtName, txtAmount, txtDegree;
	RatingBar ratingBar;
	LinearLayout rLayout, ll_Report;
	public static boolean disableLine;
	TextView txtFee;
	Button btnSubmitRate;
	public static boolean myRequests;
	/**
	 * Whole-star value last reported by the bar. Zero means nothing was picked, and submit refuses
	 * to save then.
	 */
	int numStars;

	/**
	 * Key under which the star count is read and written on sRequestObject. Its value "rate" or
	 * "responderRate" also picks which report key the report button checks.
	 */
	public static String requestType;
	/**
	 * The object being rated. Whether it already has the requestType key decides between read-only
	 * and editable mode.
	 */
	public static ParseObject sRequestObject;
	public static ParseObject myRequestsObject;
	/**
	 * Supplies the user pointer, stored under the key in requestForRating, plus the nested
	 * "request" object for the fee.
	 */
	public static ParseObject myRequestsObjectForPicAndName;
	public static String requestForRating;
	String isProvidedFree;
	/**
	 * Fallback fee text, used only when the nested request has no totalPayment.
	 */
	public static String amountString ="";
	/**
	 * Shown in the responder "already reported" message when sRequestObject has no
	 * responderReport. This class never assigns it.
	 */
	public static String result;
	public static boolean isAlreadyReported=false;
	public static String url;
	/**
	 * When true, leaving through back, the key handler or the menu also sets result 105 with the
	 * launching intent. This class only ever assigns false.
	 */
	boolean dontMakeBackThing=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_rating_screen_ambulance);

		txtRating = (TextView) findViewById(R.id.txtRating);
		txtDoctorName = (TextView) findViewById(R.id.txtDoctorName);
		rLayout = (LinearLayout) findViewById(R.id.rLayoutLine);
		ll_Report=(LinearLayout)findViewById(R.id.ll_Report);
		txtFee = (TextView) findViewById(R.id.txtFee);
		btnSubmitRate = (Button) findViewById(R.id.btnSubmitRate);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(this);
		txtName = (TextView) findViewById(R.id.txtName);

		txtAmount = (TextView) findViewById(R.id.txtAmount);
		txtDegree= (TextView) findViewById(R.id.txtDegree);

		// A RatingBar progress drawable has background, secondary progress and progress at layers
		// 0, 1 and 2. Filled stars get gold, and the other two layers get gray.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		
		stars.getDrawable(2).setColorFilter(Color.parseColor("#DAA520"), PorterDuff.Mode.SRC_ATOP);//Gold Color
		stars.getDrawable(1).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		myRequests = false;

		btnSubmitRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// Checks run in order: already rated, then no stars, then save. So a stored
					// rating blocks a new save even if stars were changed.
					if(sRequestObject.has(requestType)){
						AlertDialog.Builder builder1 = new AlertDialog.Builder(NormalRatingScreenNotificationAmbulance.this);
						builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
						builder1.setMessage(getString(R.string.you_can_not_change_your_rating_anymore));
						builder1.setCancelable(true);
						builder1.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert11 = builder1.create();
						alert11.show();
					}else if(numStars == 0){
						Toast.makeText(getBaseContext(), getString(R.string.please_submit_your_rating), Toast.LENGTH_LONG).show();
					}else{ 
						showLoadingDialog();
						// Sets a static flag on another screen before the save starts.
						ResponderWaitingScreen.cancelTimers = true;
						sendRateRequest(numStars);
					}
				}catch(NullPointerException ex){
					Log.e("NullPointerException", ex.getMessage());
				}catch(Exception ex){
					Log.e("Exception", ex.getMessage());
				}
			}
		});

		ll_Report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "rate" checks the "report" key and "responderRate" checks "responderReport". The
				// match ignores case. Any other requestType makes the click do nothing.
				if(requestType.equalsIgnoreCase("rate")){
					ReportRequest();
				}
				else if(requestType.equalsIgnoreCase("responderRate")){
					ReportBtnClick();
				}
			}
		});

		try{
			// With a totalPayment of 500 on the nested request, the fee reads "INR 500". Without
			// it, the fee reads " INR " plus amountString, so it is " INR " alone when
			// amountString is empty. If there is no "request" key at all, the amount keeps its
			// layout text.
			if(myRequestsObjectForPicAndName.has(requestForRating)){
				String username = myRequestsObjectForPicAndName.getParseUser(requestForRating).getString("firstName");
				String usernameLast= myRequestsObjectForPicAndName.getParseUser(requestForRating).getString("lastName");
				if(myRequestsObjectForPicAndName.has("request")){
					if(myRequestsObjectForPicAndName.getParseObject("request").has("totalPayment")){
						int totalPayment = myRequestsObjectForPicAndName.getParseObject("request").getInt("totalPayment");
						txtAmount.setText("INR "+totalPayment);
					}
					else{
						txtAmount.setText("");
						txtAmount.setText(" INR "+amountString);
					}
				}
				// Either name missing leaves a single space rather than a half name.
				if(username!=null&&usernameLast!=null){
					txtName.setText(username + " "+usernameLast);
				}
				else{
					txtName.setText(" ");
				}
			}
			if(myRequestsObjectForPicAndName.has(requestForRating)){
				ParseUser u=myRequestsObjectForPicAndName.getParseUser(requestForRating);
				// The first true flag in the order isDoc, isNurse, isEMT wins. If none is set, the
				// degree text keeps its layout value.
				if(u.has("isDoc")&&u.getBoolean("isDoc")){
					txtDegree.setText("Doctor");
				}
				else if(u.has("isNurse")&&u.getBoolean("isNurse")){
					txtDegree.setText("Nurse");
				}
				else if(u.has("isEMT")&&u.getBoolean("isEMT")){
					txtDegree.setText("EMT");
				}	
			}
		}catch(NullPointerException ex){

		}catch(Exception ex){

		}
		

		// A rating was already submitted: show it read-only
		try{
			// Read-only mode hides submit and disables the bar. Stored values 1 to 5 map to
			// labels. Any other value leaves the label and bar as laid out.
			if(sRequestObject.has(requestType)){
				dontMakeBackThing=false;
				txtFee.setText(getString(R.string.rating_you_submitted));
				ratingBar.setEnabled(false);
				ratingBar.setFocusable(false);
				txtRating.setVisibility(View.VISIBLE);
				btnSubmitRate.setVisibility(View.GONE);
				int rating = sRequestObject.getInt(requestType);
				if(rating==1){
					txtRating.setText("Unacceptable");
					// setRating also fires onRatingChanged, which sets numStars and the same label
					// again.
					ratingBar.setRating(Float.parseFloat("1.0"));
				}
				if(rating==2){
					txtRating.setText("Bad");
					ratingBar.setRating(Float.parseFloat("2.0"));
				}
				if(rating==3){
					txtRating.setText("Normal");
					ratingBar.setRating(Float.parseFloat("3.0"));
				}
				if(rating==4){
					txtRating.setText("Good");
					txtRating.setVisibility(View.VISIBLE);
					ratingBar.setRating(Float.parseFloat("4.0"));
				}
				if(rating==5){
					txtRating.setText("Excellent");
					ratingBar.setRating(Float.parseFloat("5.0"));
				}
			}

		}catch(NullPointerException ex){
			Log.e("NullPointerException", "NullPointerException at NormalRatingScreen Line number 114");
		}catch(Exception ex){
			Log.e("Exception", "Exception at NormalRatingScreen Line number 116");
		}


	}

	/**
	 * Responder path: a stored responderReport forces isAlreadyReported on. Once the flag is set,
	 * the dialog quotes responderReport if present, else result if not null. If neither exists,
	 * nothing is shown. With the flag clear, the report dialog opens.
	 */
	public void ReportBtnClick() {
		// isAlreadyReported is static and outlives this screen. The back and up handlers and a
		// saved rating clear it.
		if(sRequestObject.has("responderReport")){
			isAlreadyReported = true;
		}
		if(isAlreadyReported){
			if(sRequestObject.has("responderReport")){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(NormalRatingScreenNotificationAmbulance.this);
				builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
				builder1.setMessage(getString(R.string.you_have_reported_as_)+sRequestObject.getString("responderReport")+getString(R.string.you_can_not_change_your_rating_anymore));
				builder1.setCancelable(true);
				builder1.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}else if(result!=null){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(NormalRatingScreenNotificationAmbulance.this);
				builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
				builder1.setMessage(getString(R.string.you_have_reported_as_)+result+getString(R.string.you_can_not_change_your_rating_anymore));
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
		}else{
			ShowReportPopupResp();
		}

	}

	/**
	 * Request path: a stored "report" value forces the flag on and is quoted in the dialog.
	 * Otherwise the report dialog opens in non-responder mode.
	 */
	void ReportRequest(){
		if(sRequestObject.has("report")){
			isAlreadyReported = true;
		}
		if(isAlreadyReported){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(NormalRatingScreenNotificationAmbulance.this);
			builder1.setTitle(getString(R.string.your_report_has_already_been_submitted));
			builder1.setMessage(getString(R.string.you_have_reported_as_)+sRequestObject.getString("report")+getString(R.string.you_can_not_change_your_rating_anymore));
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
	 * Both popup methods hand over the same request object through ReportAlertBox's static fields
	 * before building the box. They differ only in enableResponder.
	 */
	public void ShowReportPopupResp(){
		ReportAlertBox.enableResponder=true;
		ReportAlertBox.sRequestObject=sRequestObject;
        ReportAlertBox cdd = new ReportAlertBox(NormalRatingScreenNotificationAmbulance.this);
        cdd.show();
	}


	public void ShowRatingPopup(){
		ReportAlertBox.enableResponder=false;
		ReportAlertBox.sRequestObject=sRequestObject;
        ReportAlertBox cdd = new ReportAlertBox(NormalRatingScreenNotificationAmbulance.this);
        cdd.show();
	}

	/**
	 * Shows a toast and saves asynchronously. The loading dialog opened by the submit handler is
	 * dismissed in the callback whatever the outcome.
	 */
	private void sendRateRequest(int rate){
		Toast.makeText(getBaseContext(), getString(R.string.sending_rating), Toast.LENGTH_LONG).show();
		// The value is put on the local object before saving, so has(requestType) is true while
		// the save runs. It is removed again if the save fails.
		sRequestObject.put(requestType, rate);
		sRequestObject.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {	
				try{
					dismissLoadingDialog();
				}catch(NullPointerException nex){
					nex.printStackTrace();
				}catch(Exception nex){
					nex.printStackTrace();
				}
				// On success, disableLine is raised and isAlreadyReported is cleared. If
				// myRequests is set, the screen finishes and opens MyRequestsActivity. Otherwise
				// it marks finishRatingToHomeScreen on the details screen and finishes with result
				// 105.
				if(e == null){
					//Sent!
					disableLine = true;
					isAlreadyReported=false;
					if(myRequests){
						Intent intent = new Intent(NormalRatingScreenNotificationAmbulance.this, MyRequestsActivity.class);
						finish();
						startActivityForResult(intent, 1);
						myRequests=false;
					}else{
						NotificationDetailsAmbulanceActivity.finishRatingToHomeScreen=true;
						Intent intent = getIntent();
						setResult(105, intent);
						finish();
					}
					Toast.makeText(getBaseContext(), "Sent!", Toast.LENGTH_SHORT).show();
				}else{
					// Undoes the local put, so has(requestType) is false again and the user can
					// retry.
					sRequestObject.remove(requestType);
					Toast.makeText(getBaseContext(), getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
				}
			}
		});

	}	

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
		// The cast drops any fraction, so 3.5 gives numStars 3. Only whole values match a label,
		// so 3.5 leaves the previous text.
		numStars = (int)rate;

		if(rate == 1.0){
			txtRating.setText("Unacceptable");

		}
		if(rate == 2.0){
			txtRating.setText("Bad");

		}
		if(rate == 3.0){
			txtRating.setText("Normal");

		}
		if(rate == 4.0){
			txtRating.setText("Good");

		}
		if(rate == 5.0){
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



	/**
	 * Both branches clear the static report flag before finishing. Only the first one also reports
	 * result 105.
	 */
	@Override
	public void onBackPressed() {
		if(dontMakeBackThing==true){
			Intent intent = getIntent();
			setResult(105, intent);
			isAlreadyReported=false;
			dontMakeBackThing=false;
			finish();
		}
		else{
			isAlreadyReported=false;
			dontMakeBackThing=false;
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * The back key is consumed here with the same clearing and finishing logic, and true is
	 * returned without calling super for that key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(dontMakeBackThing==true){
				Intent intent = getIntent();
				isAlreadyReported=false;
				dontMakeBackThing=false;
				setResult(105, intent);
				finish();
			}
			else{
				isAlreadyReported=false;
				dontMakeBackThing=false;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any menu item, not only home, clears the flags and closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(dontMakeBackThing==true){
			Intent intent = getIntent();
			isAlreadyReported=false;
			dontMakeBackThing=false;
			setResult(105, intent);
			finish();
		}
		else{
			isAlreadyReported=false;
			dontMakeBackThing=false;
			finish();
		}
		return true;
	}

	/**
	 * MultiDex is installed here so that classes in secondary dex files load before onCreate runs.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
