/*
 * Asks a signed-up user a yes/no question and stores the answer as the boolean "isRedCross" on the
 * current Parse user. Both answers are refused until the terms checkbox, preset to checked, is
 * ticked. Yes saves true, sets RCRCActivity's static fromSignUp to true and opens that screen. No
 * saves false, sets fromSignUp to false and goes on to the "is1BC" opt-in screen. Each save runs
 * in the background, and this screen finishes before the next one starts, so back cannot return to
 * this step.
 */
package cyviro.activities;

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

import cyviro.framework.BaseActivity;

public class ActivityRCRCVarification extends BaseActivity{
	private Button joinRCYesBtn,joinRCNoBtn;
	private TextView termsConditionTextView;
	private CheckBox termsConition;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redcrossmember);

        joinRCYesBtn=(Button) findViewById(R.id.yes_btn);
        joinRCNoBtn=(Button) findViewById(R.id.no_btn);
        termsConditionTextView=(TextView) findViewById(R.id.txtTermsCond);
        termsConition=(CheckBox) findViewById(R.id.cb);
        
        termsConition.setChecked(true);
        
        joinRCYesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing is written while the box is unticked, so an answer is stored only
				// together with accepted terms.
				if(!termsConition.isChecked()){
					Toast.makeText(ActivityRCRCVarification.this, "Please check Terms & Condtions", Toast.LENGTH_SHORT).show();
				}
				
				else{
					ParseUser pUser=ParseUser.getCurrentUser();
					pUser.put("isRedCross", true);
					pUser.saveInBackground();
					moveToNextScreenRC();
				}
			}
		});
        
        joinRCNoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(!termsConition.isChecked()){
					Toast.makeText(ActivityRCRCVarification.this, "Please check Terms & Condtions", Toast.LENGTH_SHORT).show();
				}
				
				else{
					// false is written explicitly, so a No answer is stored as well as a Yes.
					ParseUser pUser=ParseUser.getCurrentUser();
					pUser.put("isRedCross", false);
					pUser.saveInBackground();
					moveToNextScreenOneBC();
				}
			}
		});
        
        termsConditionTextView.setPaintFlags(termsConditionTextView.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        termsConditionTextView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(ActivityRCRCVarification.this, Activity_terms_condition.class);
    			startActivity(intent);			
    		}
    	});
    } 
	
	/**
	 * fromSignUp is set on the class itself rather than put in the intent, so it stays true for
	 * any later instance until something resets it; moveToNextScreenOneBC sets it back to false.
	 */
	public void moveToNextScreenRC() {
        Intent intent = new Intent(ActivityRCRCVarification.this, RCRCActivity.class);
        RCRCActivity.fromSignUp=true;
        // setFlags replaces any flags on the new intent; CLEAR_TOP removes activities above an
        // existing instance of the target if one is already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
	}	
	
	/**
	 * Used only by the No path, which continues sign-up on the opt-in screen instead of
	 * RCRCActivity.
	 */
	public void moveToNextScreenOneBC() {
        Intent intent = new Intent(ActivityRCRCVarification.this, ActivityOneBCVarification.class);
        RCRCActivity.fromSignUp=false;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Toast.makeText(getBaseContext(), "Please select one of the option!", Toast.LENGTH_LONG).show();
	    }
		// Back is consumed, so this step cannot be left with back.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
}
