/*
 * Dialog offering five rating choices plus cancel. Each choice maps to an integer from 0 to 4,
 * which is written into the shared static sRequestObject under "responderRate" and saved in the
 * background. A progress dialog stays up until the save callback runs. The click listeners are
 * wired in onCreate, which inflates dialog_rate_alert, so the views exist only after the first
 * show.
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

public class NumberAlreadyRegisteredBox extends Dialog implements
        View.OnClickListener {

	public Activity c;
	public Dialog d;
	TextView txtUnAccept, txtBad, txtNormal, txtGood, txtExcellent, txtCancel;
	
	/**responderobject reference to custom dialog**/
	public static ParseObject  sRequestObject; 
	public static ParseObject rateObject;

	public NumberAlreadyRegisteredBox(Activity a) {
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
		// Mapping: unacceptable 0, bad 1, normal 2, good 3, excellent 4; every case, cancel
		// included, reaches the dismiss call below.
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
		
		
		// Built on the owning activity, so it stays visible after this dialog is dismissed; being
		// cancelable, the user can close it, but that does not stop the save.
		final ProgressDialog pdialog = new ProgressDialog(this.c);
		pdialog.setCancelable(true);
		pdialog.setMessage("Please Wait ....");
		pdialog.show();
		
		// sRequestObject must be assigned before a choice is made; a second choice overwrites the
		// earlier rating before saving again.
		sRequestObject.put("responderRate", rate);
		sRequestObject.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				// On failure a toast reports it and the progress dialog is dismissed.
				if (e == null) {
					
					Toast.makeText(NumberAlreadyRegisteredBox.this.getContext(), "Sent!", Toast.LENGTH_SHORT).show();
					pdialog.dismiss();
				} else {
					Toast.makeText(NumberAlreadyRegisteredBox.this.getContext(), "Could not send rating", Toast.LENGTH_SHORT).show();
					pdialog.dismiss();
				}
			}
		});	
	}
}
