/*
 * Shows the intro screen only on the first launch, as reported by Prefs; on later launches it goes
 * straight to LoginActivityNew. The button opens the login screen, marked with the FirstIntro
 * extra.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyviro.R;

import helper.Prefs;

import cyviro.framework.BaseActivity;

public class IntroActivity extends BaseActivity {

	Button btnLoginPage;
	RelativeLayout rlView1, r2View2, r3View3;
	boolean isFirstTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_new);

		rlView1 = (RelativeLayout) findViewById(R.id.main_RL_AlertNetwork);
		r2View2 = (RelativeLayout) findViewById(R.id.main_RL_AlertNearbyUser);
		r3View3 = (RelativeLayout) findViewById(R.id.main_RL_Responders);

		isFirstTime = Prefs.create(IntroActivity.this).isFirstTime();

		// finish only marks the activity to close, so onCreate goes on and still wires up the
		// button.
		if (!isFirstTime) {
			Intent i = new Intent(this, LoginActivityNew.class);
			finish();
			startActivity(i);
		}

		btnLoginPage = (Button) findViewById(R.id.btnLoginPage);

		btnLoginPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
							Intent i = new Intent(IntroActivity.this,
									LoginActivityNew.class);
							// CLEAR_TOP removes the activities above an existing login screen in
							// the task instead of stacking a new one over them.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("FirstIntro", true);
							finish();
							startActivity(i);
			}
		});

	}

}
