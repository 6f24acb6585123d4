/*
 * Report dialog with five reason choices plus cancel. onCreate inflates custom_dialog, binds the
 * views, sets the labels and picks the storage key from the static enableResponder flag:
 * "responderReport" when it is true, otherwise "report". It then clears the flag. A chosen reason
 * is put into the shared static sRequestObject under that key and saved in the background.
 * NormalRatingScreen learns the reason and the reported state when the callback runs.
 */
package views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import cyviro.activities.NormalRatingScreen;

public class ReportAlertBox extends Dialog implements
		View.OnClickListener {

	public Activity c;
	public Dialog d;
	TextView txtFakeRequest, txtAbusiveLang, txtIndecentApproach,
			txtUnAcceptableAttitude, txtDangerouBehavior, txtCancel;

	String fakeRequest, abusiveLanguage, indecentApproach, unacceptableAttitude;
	String dangerousBehavior, reportType;

	/**check if application is responder**/
	public static boolean enableResponder;
	
	/**parseObject reference to reportting or responder reporting**/
	public static ParseObject  sRequestObject; 

	public ReportAlertBox(Activity a) {
		
		super(a);
		this.c = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		txtFakeRequest = (TextView) findViewById(R.id.txtFakeReport);
		txtAbusiveLang = (TextView) findViewById(R.id.txtAbusiveLanguage);
		txtIndecentApproach = (TextView) findViewById(R.id.txtIndecentApproach);
		txtUnAcceptableAttitude = (TextView) findViewById(R.id.txtUnacceptbleAttitude);
		txtDangerouBehavior = (TextView) findViewById(R.id.txtDangerousBehavior);
		txtCancel = (TextView) findViewById(R.id.txtCancel);

		txtFakeRequest.setOnClickListener(this);
		txtAbusiveLang.setOnClickListener(this);
		txtIndecentApproach.setOnClickListener(this);
		txtUnAcceptableAttitude.setOnClickListener(this);
		txtDangerouBehavior.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
		
		// Both branches set identical reason strings and labels; only reportType differs between
		// them.
		if(enableResponder)
		{
			fakeRequest = "Fake Request";
			abusiveLanguage = "Abusive Language";
			indecentApproach = "Indecent Approach";
			unacceptableAttitude = "Unacceptable Attitude";
			dangerousBehavior = "Dangerous Behavior";
						
			// The labels are set from the same strings that get stored, so the text shown always
			// equals the value saved.
			txtFakeRequest.setText(fakeRequest);
			txtAbusiveLang.setText(abusiveLanguage);
			txtIndecentApproach.setText(indecentApproach);
			txtUnAcceptableAttitude.setText(unacceptableAttitude);
			txtDangerouBehavior.setText(dangerousBehavior);
						
			reportType = "responderReport";
		}
		else{
			fakeRequest = "Fake Request";
			abusiveLanguage = "Abusive Language";
			indecentApproach = "Indecent Approach";
			unacceptableAttitude = "Unacceptable Attitude";
			dangerousBehavior = "Dangerous Behavior";

			txtFakeRequest.setText(fakeRequest);
			txtAbusiveLang.setText(abusiveLanguage);
			txtIndecentApproach.setText(indecentApproach);
			txtUnAcceptableAttitude.setText(unacceptableAttitude);
			txtDangerouBehavior.setText(dangerousBehavior);

			reportType = "report";
		}
	
		// Clearing the flag makes it apply to one creation only, e.g. set true then show gives
		// "responderReport", but a later new dialog shown without setting it again gives "report".
		enableResponder = false;
	}

	@Override
	public void onClick(View v) {
		
		// Every case reaches the dismiss below, so this dialog closes while the save is still
		// running.
		switch (v.getId()) {

		case R.id.txtFakeReport:

			sendReportRequest(fakeRequest, reportType);
			break;

		case R.id.txtAbusiveLanguage:

			sendReportRequest(abusiveLanguage, reportType);
			break;

		case R.id.txtIndecentApproach:
			sendReportRequest(indecentApproach, reportType);
			break;

		case R.id.txtUnacceptbleAttitude:
			sendReportRequest(unacceptableAttitude, reportType);
			break;

		case R.id.txtDangerousBehavior:
			sendReportRequest(dangerousBehavior, reportType);
			break;

		case R.id.txtCancel:
			dismiss();
			break;

		default:
			break;
		}
		
		dismiss();
	}
	
	/**
	 * reason is final because the save callback reads it after this method returns.
	 */
	private void sendReportRequest(final String reason, String type) {
		
		// Shown on the owning activity, so it stays up after this dialog is dismissed until the
		// callback closes it.
		final ProgressDialog pdialog = new ProgressDialog(this.c);
		pdialog.setCancelable(true);
		pdialog.setMessage("Please Wait ....");
		pdialog.show();

		// The reason is stored under the key picked in onCreate.
		sRequestObject.put(type, reason);
		
		// The save is asynchronous; NormalRatingScreen is touched only inside the callback, once
		// the outcome is known.
		sRequestObject.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					// The reported flag is set only after a successful save. A failure leaves it
					// unchanged.
					NormalRatingScreen.result = reason;
					NormalRatingScreen.isAlreadyReported = true;
					Toast.makeText(ReportAlertBox.this.getContext(), "Sent!", Toast.LENGTH_SHORT).show();
					pdialog.dismiss();
				} else {
					Toast.makeText(ReportAlertBox.this.getContext(), "Could not send, please try again", Toast.LENGTH_SHORT).show();
					pdialog.dismiss();
				}
			}
		});

	}
}
