/*
 * Inflates the second safety page and sends its two tiles to the nearby-places map or the
 * trusted-network screen. Both taps first check location through SafetyFragment; while it is off,
 * the main activity's GPS alert is shown and nothing opens.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyviro.R;

import cyviro.activities.MainLandingActivity;
import cyviro.activities.TrustedNetworkActivity;
import cyviro.map.MyLocationActivity;

/**
 * Second page of the safety pager: places nearby and my trusted network, each only with location on.
 */
public class SafetyFragment2 extends Fragment implements View.OnClickListener {

	/**
	 * Kept as fields so onClick can compare the clicked view by identity.
	 */
	View ll_NearBy, ll_MyNetwork;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_safety2, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_NearBy = view.findViewById(R.id.ll_NearBy);
		ll_MyNetwork = view.findViewById(R.id.ll_MyNetwork);
		ll_NearBy.setOnClickListener(this);
		ll_MyNetwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The location check comes before the view check, so either tile gives the alert while
		// location is off.
		if (!SafetyFragment.isLocationEnabled(getActivity())) {
			MainLandingActivity.showGPSDisabledAlertToUser(getActivity());
		} else if (view == ll_NearBy) {
			startActivity(new Intent(getActivity(), MyLocationActivity.class));
		} else {
			// The static flag is set to false before the start and keeps that value for later
			// openings of the screen.
			TrustedNetworkActivity.trustedNetwork = false;
			startActivity(new Intent(getActivity(), TrustedNetworkActivity.class));
		}
	}
}
