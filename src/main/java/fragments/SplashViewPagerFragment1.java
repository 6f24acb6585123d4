/*
 * Builds one onboarding page for a pager. It inflates the shared onboarding layout, loads this
 * page's image and wires two exits: the registration button goes to sign-up and the login text
 * goes to login. Each exit finishes the host activity, so Back does not return to onboarding.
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

public class SplashViewPagerFragment1 extends Fragment {

static int index;

	public static Fragment newInstance(int index1) {
		SplashViewPagerFragment1 f = new SplashViewPagerFragment1();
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
				// If SignUpActivityNew is already in the task, CLEAR_TOP closes the activities
				// above it and delivers this intent to it instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
				
			}
		});
		
		
		haveAcountLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),LoginActivityNew.class));
				getActivity().finish();
			}
		});
		ImageView splashimageview = (ImageView )view.findViewById(R.id.splashimageview);
		
		// Picasso shows the loading icon until the drawable is ready, and fit() waits for the
		// ImageView to be measured before scaling the image to its bounds.
		Picasso.with(getActivity()).load(R.drawable.onboard12)
		.placeholder(R.drawable.loading_icon).fit()
		.into(splashimageview);
		return view;
	}
}
