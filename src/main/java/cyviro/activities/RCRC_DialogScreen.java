/*
 * Yes/no screen that stores the answer in the current user's isRedCross field. Yes also opens
 * RCRCActivity outside the sign-up flow; no and back just close the screen.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyviro.R;
import com.parse.ParseUser;

import cyviro.framework.BaseActivity;

public class RCRC_DialogScreen extends BaseActivity {
	
	Button btnYes, btnNo;
	ImageView imgBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_bc_dialog);
		
		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ParseUser pUser = ParseUser.getCurrentUser();
				pUser.put("isRedCross", true);
				// Saved without a callback, so the screen moves on without waiting for or checking
				// the result.
				pUser.saveInBackground();
				// With fromSignUp false, a successful save in RCRCActivity just closes that screen
				// rather than opening ActivityOneBCVarification.
				RCRCActivity.fromSignUp = false;
				finish();
				startActivity(new Intent(RCRC_DialogScreen.this, RCRCActivity.class));
			}
		});
		
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ParseUser pUser = ParseUser.getCurrentUser();
				pUser.put("isRedCross", false);
				pUser.saveInBackground();
				finish();
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Clearing the transformation shows the button labels as written, without all-caps
		// styling.
		btnYes.setTransformationMethod(null);
		btnNo.setTransformationMethod(null);
	}
}
