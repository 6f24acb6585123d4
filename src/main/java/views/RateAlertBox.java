/*
 * Rating dialog with five choices plus cancel. Each choice becomes an integer from 0 for
 * unacceptable to 4 for excellent, stored in the shared static sRequestObject under
 * "responderRate" and saved in the background. onCreate inflates dialog_rate_alert, binds the six
 * views and routes their clicks to onClick. A progress dialog shown on the owning activity waits
 * for the save callback.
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

public class RateAlertBox extends Dialog implements
		View.OnClickListener {

	public Activity c;
	public Dialog d;
	TextView txtUnAccept, txtBad, txtNormal, txtGood, txtExcellent, txtCancel;
	
	/**responderobject reference to custom dialog**/
	public static ParseObject  sRequestObject; 
	public static ParseObject rateObject;
	
	public RateAlertBox(Activity a) {

		super(a);
		this.c = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate_alert);
		txtUnAccept = (TextView) findViewById(R.id.txtUnAcceptable);
		txtBad = (TextView) findViewById(R.id.txtBad);
		txtNormal = (TextView) findViewById(R.id.txtNormal);
		txtGood = (TextView) findViewById(R.id.txtGood);
		txtExcellent = (TextView) findViewById(R.id.txtExcellent);
		txtCancel = (TextView) findViewById(R.id.txtCancel);

		txtUnAccept.setOnClickListener(this);
		txtBad.setOnClickListener(this);
		txtNormal.setOnClickListener(this);
		txtGood.setOnClickListener(this);
		txtExcellent.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Every case, cancel included, falls through to the dismiss call below, so the dialog
		// closes as soon as the save starts.
		switch (v.getId()) {

		case R.id.txtCancel:
			dismiss();
			break;

		case R.id.txtUnAcceptable:

			sendRateRequest(0);
			break;

		case R.id.txtBad:

			sendRateRequest(1);
			break;

		case R.id.txtNormal:

			sendRateRequest(2);
			break;

		case R.id.txtGood:

			sendRateRequest(3);
			break;

		case R.id.txtExcellent:
			
			sendRateRequest(4);

			break;

		default:
			break;
		}

		dismiss();
	}

	private void sendRateRequest(int rate) {
		// Created on the activity rather than this dialog, so it survives the dismiss in onClick;
		// cancelling it does not stop the save.
		final ProgressDialog pdialog = new ProgressDialog(this.c);
		pdialog.setCancelable(true);
		pdialog.setMessage("Please Wait ....");
		pdialog.show();

		// sRequestObject must be set before a choice is made; picking again replaces the stored
		// value with the new rating.
		sRequestObject.put("responderRate", rate);
		sRequestObject.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				// A successful save shows "Sent!" and a failed one shows an error message; either
				// way the progress dialog closes.
				if (e == null) {
					
					Toast.makeText(RateAlertBox.this.getContext(), "Sent!", Toast.LENGTH_SHORT).show();
					pdialog.dismiss();
				} else {
					Toast.makeText(RateAlertBox.this.getContext(), "Could not send rating", Toast.LENGTH_SHORT).show();
					pdialog.dismiss();
				}
			}
		});	

	}
}
