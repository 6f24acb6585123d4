/*
 * Builds the fourth onboarding page with the same flow as the others. The view comes from the
 * shared layout, two listeners send the user to sign-up or login and finish the host, and the page
 * image loads through Picasso with a loading placeholder.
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

public class SplashViewPagerFragment4 extends Fragment {

static int index;

	public static Fragment newInstance(int index1) {
		// Stored statically, so all instances of this fragment read whichever index was passed
		// last.
		index = index1;
		SplashViewPagerFragment4 f = new SplashViewPagerFragment4();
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
				// CLEAR_TOP brings back an existing SignUpActivityNew by removing the activities
				// above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
		
		
		haveAcountLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),LoginActivityNew.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// The host is finished after the start so onboarding cannot be reached again with
				// Back.
				getActivity().finish();
			}
		});
		ImageView splashimageview = (ImageView )view.findViewById(R.id.splashimageview);
		
		// The loading icon shows until the drawable is ready, and fit() scales the image to the
		// measured view.
		Picasso.with(getActivity()).load(R.drawable.onboard4)
		.placeholder(R.drawable.loading_icon).fit()
		.into(splashimageview);
		return view;
	}
}
