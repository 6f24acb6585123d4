/*
 * Menu screen whose two rows open Emergency_1BC and Emergency_RCRC, and whose back image closes
 * it.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyviro.R;

import cyviro.framework.BaseActivity;

public class RCRC_1BC extends BaseActivity {

	RelativeLayout rrl_1BC, rrl_RedCross;
	ImageView imgBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rcrc_bc);
		
		rrl_1BC = (RelativeLayout) findViewById(R.id.rrl_one_bc);
		rrl_RedCross = (RelativeLayout) findViewById(R.id.rrl_red_cross);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		
		rrl_1BC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen stays on the back stack, so returning from either destination lands
				// here again.
				startActivity(new Intent(RCRC_1BC.this, Emergency_1BC.class));
			}
		});
		
		rrl_RedCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RCRC_1BC.this, Emergency_RCRC.class));
				
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
		
}
