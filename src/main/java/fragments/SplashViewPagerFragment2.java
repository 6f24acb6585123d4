/*
 * Builds the second onboarding page. It uses the same layout and buttons as the other pages but a
 * different image. Both the sign-up and login exits start their activity with CLEAR_TOP and then
 * finish the host, which removes onboarding from the back stack.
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

public class SplashViewPagerFragment2  extends Fragment {

static int index;

	public static Fragment newInstance(int index1) {
		// The index is static, so every instance of this class shares it and the most recent
		// newInstance call sets the value they all see.
		index = index1;
		SplashViewPagerFragment2 f = new SplashViewPagerFragment2();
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
				// CLEAR_TOP reuses an existing SignUpActivityNew in the task by closing what sits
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
				// Finishing here means pressing Back on the login screen leaves the app instead of
				// reopening onboarding.
				getActivity().finish();
			}
		});
		ImageView splashimageview = (ImageView )view.findViewById(R.id.splashimageview);
		
		// The placeholder stays visible until Picasso decodes the drawable, and fit() resizes it
		// to the measured ImageView.
		Picasso.with(getActivity()).load(R.drawable.onboard2)
		.placeholder(R.drawable.loading_icon).fit()
		.into(splashimageview);
		return view;
	}
}
