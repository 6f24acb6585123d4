/*
 * Sign-up step that opens with a non-cancelable "Congrats!" dialog about invited contacts, then
 * offers a medical ID button, two membership buttons and a skip link. The two membership buttons
 * are hidden first and shown again only when Constants.selectedIndia is false. Each choice
 * finishes this screen before starting the next, and back is swallowed, so the user can move on
 * only through one of the options. The medical ID path passes the current Parse user's object id
 * and a signup flag in the intent.
 */
package cyviro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.ParseUser;

import helper.Constants;

public class Activity_MembersVarification extends Activity{
	Button btn_medicalID,btn_redCross,btn_oneBC;
	TextView skipTextView;
	/**
	 * Static field initialised to false. This class never assigns it, so it holds its default or
	 * whatever another class sets.
	 */
	public static boolean selectedIndia=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step5);
        
        btn_medicalID=(Button) findViewById(R.id.btn_medicalID);
        btn_redCross=(Button) findViewById(R.id.btn_redCross);
        btn_oneBC=(Button) findViewById(R.id.btn_oneBC);
        skipTextView=(TextView) findViewById(R.id.skipTextView);
        
        // They start hidden so they stay out of view unless the region check below shows them.
        btn_redCross.setVisibility(View.GONE);
        btn_oneBC.setVisibility(View.GONE);
        
        if(Constants.selectedIndia){
        	btn_redCross.setVisibility(View.GONE);
            btn_oneBC.setVisibility(View.GONE);
        }
        
        else{
        	btn_redCross.setVisibility(View.VISIBLE);
            btn_oneBC.setVisibility(View.VISIBLE);
        }
        
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Congrats!")
				.setMessage("Your contacts have been invited.").setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
        
        
        
        btn_medicalID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The if guards only the next statement, which copies this class's own
				// selectedIndia field, not Constants.selectedIndia, into Medical_ID_Activity's
				// static.
				if(Constants.selectedIndia)
				Medical_ID_Activity.selectedIndia=selectedIndia;
				
				Intent intent=new Intent(Activity_MembersVarification.this, Medical_ID_Activity.class);
				// getCurrentUser is dereferenced directly, so this path needs a signed-in Parse
				// user.
				intent.putExtra("signUpUserId", ParseUser.getCurrentUser().getObjectId());
				intent.putExtra("signup", true);
				finish();
				startActivityForResult(intent,200);
			}
		});
        
        btn_redCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both membership buttons replace this screen in the same way and differ only in
				// the target screen.
				Intent intent = new Intent(Activity_MembersVarification.this, ActivityRCRCVarification.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        finish();
		        startActivity(intent);
			}
		});
        
        btn_oneBC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_MembersVarification.this, ActivityOneBCVarification.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        finish();
		        startActivity(intent);
			}
		});
        
        skipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Activity_MembersVarification.this, MainLandingActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // The skip path forwards the shared region flag to the landing screen, as the
		        // opt-in screens' decline paths do.
		        intent.putExtra("selectedIndia", Constants.selectedIndia);
		        finish();
		        startActivity(intent);
			}
		});
    } 
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the user must tap one of the options.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
}
