/*
 * Shows a dialog built from the start-kilometre layout, keeps the typed start reading in the
 * static startKM, and turns a click on a report option into a background save of the shared static
 * ParseObject. The key written is chosen in onCreate from enableResponder, so that flag and
 * sRequestObject must be set before the dialog is shown and clicked. On a successful save,
 * NormalRatingScreen's static fields record the reported reason.
 */
package views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import cyviro.activities.NormalRatingScreen;

public class StartTripAlertBox extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Read only in onCreate to pick reportType, so changing it after the dialog is first created
	 * does not change the key used.
	 */
	public static boolean enableResponder;
	public Activity c;
	public Dialog d;
	TextView txtFakeRequest,txtAbusiveLang,txtDangerouBehavior,txtIndecentApproach,txtUnAcceptableAttitude,txtCancel;
	String fakeRequest,abusiveLanguage,dangerousBehavior,indecentApproach,unacceptableAttitude,reportType;
	int startTripKM=1,endTripKM=1,totalKM=1;
	/**
	 * Every report is written into this one object, so it must be assigned before a report option
	 * is clicked.
	 */
	public static ParseObject sRequestObject;
	EditText sdtStatKM;

	/**
	 * Static so other classes can read the last typed reading after the dialog closes.
	 */
	public static String startKM="";

	public StartTripAlertBox(Activity activity) {
		super(activity);
		this.c = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_km_dialog);
		// The same reasons and keys as ReportAlertBox.
		fakeRequest = "Fake Request";
		abusiveLanguage = "Abusive Language";
		indecentApproach = "Indecent Approach";
		unacceptableAttitude = "Unacceptable Attitude";
		dangerousBehavior = "Dangerous Behavior";
		// For example, with enableResponder true, a Fake Request click stores "Fake Request" under
		// "responderReport".
		reportType = enableResponder ? "responderReport" : "report";
	
		sdtStatKM=(EditText)findViewById(R.id.sdtStatKM);
		// Read right after inflation, then kept in step with the field as the user types.
		startKM=sdtStatKM.getText().toString();
		sdtStatKM.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				startKM=s.toString();
			}
		});
		
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtFakeReport:
			sendReportRequest(fakeRequest,reportType);
			break;
		case R.id.txtAbusiveLanguage:
			sendReportRequest(abusiveLanguage,reportType);
			break;
		case R.id.txtIndecentApproach:
			sendReportRequest(indecentApproach,reportType);
			break;
		case R.id.txtUnacceptbleAttitude:
			sendReportRequest(unacceptableAttitude,reportType);
			break;
		case R.id.txtDangerousBehavior:
			sendReportRequest(dangerousBehavior,reportType);
			break;
		case R.id.txtCancel:
			dismiss();
			break;
		default:
			break;
		}
		// Runs after every case, so any click closes the dialog while a started save keeps running
		// in the background.
		dismiss();

	}

	private void sendReportRequest(final String report, String reportType) {

		final ProgressDialog pdialog = new ProgressDialog(c);
		// Cancelable so the user can close it while the save runs.
		pdialog.setCancelable(true);
		pdialog.setMessage("Please Wait ....");
		pdialog.show();
		
		// A report saved earlier under the same key is replaced by this one.
		sRequestObject.put(reportType, report);
		sRequestObject.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {

				// NormalRatingScreen's fields change only on success; on failure they keep their
				// previous values.
				if (e == null) {
					NormalRatingScreen.result=report;
					NormalRatingScreen.isAlreadyReported = true;
					Toast.makeText(getContext(), "Sent!", Toast.LENGTH_SHORT)
							.show();
					pdialog.dismiss();
				} else {
					Toast.makeText(getContext(), "Could not send, please try again", Toast.LENGTH_SHORT)
							.show();
					pdialog.dismiss();
				}

			}

		});

	}
}
