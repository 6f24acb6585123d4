/*
 * Offers a signed-up user the choice to opt into the membership stored as "is1BC", gated by a
 * terms checkbox that starts checked. Joining sets that flag on the current Parse user, saves it
 * in the background without waiting, and replaces this screen with the risk screen. Declining
 * replaces it with the main landing screen and passes the shared region flag along. The underlined
 * terms link opens the terms screen on top without closing this one.
 */
package cyviro.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseUser;

import helper.Constants;

public class ActivityOneBCVarification extends Activity{
	private Button joinOneBCBtn;
	private CheckBox termsConition;
	private TextView termsConditionTextView;
	private TextView notThanksTextView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join1bc);
        
        joinOneBCBtn=(Button) findViewById(R.id.joinOneBCBtn);
        termsConditionTextView=(TextView) findViewById(R.id.txtTermsCond);
        termsConition=(CheckBox) findViewById(R.id.termsConitionCheckBox);
        notThanksTextView=(TextView) findViewById(R.id.notThanksTextView);
       
        
        termsConition.setChecked(true);
        joinOneBCBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The checkbox is preset to checked, so this branch is reached only after the user
				// unticks it; nothing is saved and the screen stays open.
				if(!termsConition.isChecked()){
					Toast.makeText(ActivityOneBCVarification.this, "Please check Terms & Condtions", Toast.LENGTH_SHORT).show();
				}
				
				else{
					ParseUser pUser=ParseUser.getCurrentUser();
					pUser.put("is1BC", true);
					// saveInBackground returns at once, so the next screen can open before the
					// flag reaches the server.
					pUser.saveInBackground();
	                Intent intent = new Intent(ActivityOneBCVarification.this, OneBCRiskActivity.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                // Finishing here keeps this screen off the back stack, so back from the next
	                // screen cannot return to it.
	                finish();
	                startActivity(intent);
				}
			}
		});
        
        // OR-ing in the underline bit keeps any paint flags already set on the view.
        termsConditionTextView.setPaintFlags(termsConditionTextView.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        termsConditionTextView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(ActivityOneBCVarification.this, Activity_terms_condition.class);
    			startActivity(intent);			
    		}
    	});
        
        notThanksTextView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			
    			Intent intent=new Intent(ActivityOneBCVarification.this, MainLandingActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // Constants.selectedIndia is a static shared field, and its value at click time is
		        // copied into the extra.
		        intent.putExtra("selectedIndia", Constants.selectedIndia);
		        finish();
		        startActivity(intent);
    		}
    	});
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Toast.makeText(getBaseContext(), "Please select one of the option!", Toast.LENGTH_LONG).show();
	    }
		// Only back is consumed; it shows the hint and leaves the screen open.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
}
