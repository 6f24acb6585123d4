/*
 * Builds the third onboarding page. It inflates the shared layout, wires sign-up and login exits
 * that clear the task down to the target activity and close the host, and loads the page image
 * through Picasso.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviro.R;
import com.squareup.picasso.Picasso;

import cyviro.activities.LoginActivityNew;
import cyviro.activities.SignUpActivityNew;

public class SplashViewPagerFragment3 extends Fragment {

static int index;

	public static Fragment newInstance(int index1) {
		// The static field is shared across instances, so a later newInstance call overwrites the
		// value stored by an earlier one.
		index = index1;
		SplashViewPagerFragment3 f = new SplashViewPagerFragment3();
		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.onboardview, container, false);
		Button next_btn = (Button)view.findViewById(R.id.registrationBtn);
		TextView haveAcountLogin = (TextView)view.findViewById(R.id.haveAcountLogin);
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SignUpActivityNew.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Without this finish, Back from sign-up would return to the onboarding pager.
				getActivity().finish();
			}
		});
		
		
				haveAcountLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),LoginActivityNew.class);
				// CLEAR_TOP makes an existing LoginActivityNew in the task receive this intent
				// after the activities above it are closed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
		ImageView splashimageview = (ImageView )view.findViewById(R.id.splashimageview);
		
		// fit() defers the load until the view has a size, so the image matches its bounds rather
		// than the drawable's own dimensions.
		Picasso.with(getActivity()).load(R.drawable.onboard3)
		.placeholder(R.drawable.loading_icon).fit()
		.into(splashimageview);
		return view;
	}
}
