/*
 * Menu screen with three tappable rows and a back image that finishes it. Opening it logs a
 * Firebase Analytics event named from "MedicalConnect" plus the class simple name, with that
 * simple name also in the bundle. The ambulance and care-at-home rows start their screens on top
 * of this one. The appointment row only shows a non-cancelable notice dialog, whose OK button just
 * dismisses it.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;

import cyviro.framework.BaseActivity;

public class Activity_Medical_Connect extends BaseActivity {
	
	RelativeLayout rrl_Ambulance,rrl_Appointment,rrl_CareAtHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_connect);
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("MedicalConnect", ""+getClass().getSimpleName());
		// For this class the event name becomes "MedicalConnectActivity_Medical_Connect".
		firebaseAnalytics.logEvent("MedicalConnect"+getClass().getSimpleName(), bundle);
		rrl_Ambulance = (RelativeLayout) findViewById(R.id.rrl_Ambulance);
		rrl_Appointment = (RelativeLayout) findViewById(R.id.rrl_Appointment);
		rrl_CareAtHome = (RelativeLayout) findViewById(R.id.rrl_CareAtHome);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rrl_Ambulance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Medical_Connect.this,Ambulance.class));
			}
		});
		rrl_Appointment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Medical_Connect.this);
	            // With cancelable false, back and outside taps do not close the dialog; only the
	            // OK button does.
	            builder.setCancelable( false );
	            builder.setTitle(getString(R.string.appointment));
	            builder.setMessage(getString(R.string.coming_soon_to_your_area));
	            builder.setPositiveButton(getString(R.string.ok),
	                    new DialogInterface.OnClickListener() {

	                        // The handler is empty because AlertDialog dismisses itself when a
	                        // button is pressed.
	                        public void onClick(DialogInterface dialog,
	                                            int which) {
	                        }
	                    });
	            AlertDialog alert = builder.create();
	            alert.show();
			}
		});
		rrl_CareAtHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Medical_Connect.this,CareAtHome.class));
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handling runs first, but its return value is ignored and true is always
		// returned.
		super.onOptionsItemSelected(item);
		// Any menu item closes the screen
		item.getItemId();
		finish();
		return true;
	}
}
