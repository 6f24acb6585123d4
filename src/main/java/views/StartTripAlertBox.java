package views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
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

	public static boolean enableResponder;
	public Activity c;
	public Dialog d;
	TextView txtFakeRequest,txtAbusiveLang,txtDangerouBehavior,txtIndecentApproach,txtUnAcceptableAttitude,txtCancel;
	String fakeRequest,abusiveLanguage,dangerousBehavior,indecentApproach,unacceptableAttitude,reportType;
	int startTripKM=1,endTripKM=1,totalKM=1;
	public static ParseObject sRequestObject;
	EditText sdtStatKM;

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
	
		sdtStatKM=(EditText)findViewById(R.id.sdtStatKM);
		// Read once, right after inflation, so startKM holds the field's text at creation; later
		// typing is not copied here.
		startKM=sdtStatKM.getText().toString();
		
	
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
		// Runs for every click, so the dialog closes once any save has started; the activity-owned
		// progress dialog stays up.
		dismiss();

	}

	private void sendReportRequest(String report, String reportType) {

		final ProgressDialog pdialog = new ProgressDialog(c);
		// Cancelable because the callback dismisses it only on success; after a failed save only
		// the user can close it.
		pdialog.setCancelable(true);
		pdialog.setMessage("Please Wait ....");
		pdialog.show();
		
		// sRequestObject must be set before any report button is clicked.
		sRequestObject.put(reportType, report);
		// Set before the save completes, so result holds the report even if saving fails.
		NormalRatingScreen.result=report;
		sRequestObject.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {

				if (e == null) {
					NormalRatingScreen.isAlreadyReported = true;
					Toast.makeText(getContext(), "Sent!", Toast.LENGTH_SHORT)
							.show();
					pdialog.dismiss();
				}

			}

		});

	}
}
