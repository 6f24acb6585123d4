package cyviro.activities;

import android.os.Bundle;

import com.cyviro.R;

import cyviro.framework.BaseActivity;

/**
 * 1BC discussion screen; only its handle in BaseActivity is known, so it shows its title.
 */
public class One_BC_Discussion extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_bc_discussion);
		sActivityOne_BC_Discussion = this;
	}

	@Override
	protected void onDestroy() {
		sActivityOne_BC_Discussion = null;
		super.onDestroy();
	}
}
