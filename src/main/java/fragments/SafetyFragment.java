/*
 * Shows a safety menu with three entries that open the nearby alert, virtual bodyguard and
 * alert-my-network screens. onViewCreated finds the three layouts and registers the fragment
 * itself as their click listener. onClick tells the entries apart by view identity. Each entry
 * opens its activity only if isLocationEnabled returns true. Otherwise it shows a dialog that
 * leads to the system location settings. Exceptions thrown while opening are logged and the screen
 * stays as it is.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cyviro.R;

import cyviro.activities.AlertMyNetwork;
import cyviro.activities.AlertNearbyNetwork;
import cyviro.activities.TrustedNetworkActivity;
import cyviro.activities.VirtualBodyGuardActivity;

public class SafetyFragment extends Fragment implements View.OnClickListener
{

	LinearLayout ll_ShoutOut,ll_BodyGuard,ll_alert_family;

	Context ctx;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_safety, container, false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		
		ll_ShoutOut = (LinearLayout) view.findViewById(R.id.ll_ShoutOut);
		ll_BodyGuard = (LinearLayout) view.findViewById(R.id.ll_BodyGuard);
		ll_alert_family = (LinearLayout) view.findViewById(R.id.ll_alert_family);

		

		// All three entries share this fragment's onClick, which branches on which view was
		// tapped.
		ll_ShoutOut.setOnClickListener(this);
		ll_BodyGuard.setOnClickListener(this);
		ll_alert_family.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View view)
	{
		// A reference comparison is enough, because these are the same view objects the listener
		// was registered on.
		if(view == ll_ShoutOut){
			try {
				if (isLocationEnabled(getActivity())) {
					startActivity(new Intent(getActivity(), AlertNearbyNetwork.class));
				} else {
					showGPSDisabledAlertToUser();
				}
			} catch (WindowManager.BadTokenException | NullPointerException | NumberFormatException e) { Log.e("SafetyFragment", "Could not open nearby alert", e); }
			catch (RuntimeException e) { Log.e("SafetyFragment", "Could not open nearby alert", e); }
			catch (Exception e) { Log.e("SafetyFragment", "Could not open nearby alert", e); }
			
		}else if(view == ll_BodyGuard){
			try {
				try {
					if (isLocationEnabled(getActivity())) {
						Intent myintent = new Intent(getActivity(), VirtualBodyGuardActivity.class);
						startActivity(myintent);
					} else {
						showGPSDisabledAlertToUser();
					}
				} catch (WindowManager.BadTokenException e) { Log.e("SafetyFragment", "Could not open virtual bodyguard", e); }
			} catch (NullPointerException | NumberFormatException e) { Log.e("SafetyFragment", "Could not open virtual bodyguard", e); }
			catch (RuntimeException e) { Log.e("SafetyFragment", "Could not open virtual bodyguard", e); }
			catch (Exception e) { Log.e("SafetyFragment", "Could not open virtual bodyguard", e); }
		}else if(view == ll_alert_family){
			try {
				try {
					if (isLocationEnabled(getActivity())) {
						// Clears this static flag in TrustedNetworkActivity before AlertMyNetwork
						// starts.
						TrustedNetworkActivity.trustedNetwork = false;
						Intent myintent = new Intent(getActivity(), AlertMyNetwork.class);
						startActivity(myintent);						
					} else {
						showGPSDisabledAlertToUser();
					}					
				} catch (WindowManager.BadTokenException e) { Log.e("SafetyFragment", "Could not open alert my network", e); }
			} catch (NullPointerException | NumberFormatException e) { Log.e("SafetyFragment", "Could not open alert my network", e); }
			catch (RuntimeException e) { Log.e("SafetyFragment", "Could not open alert my network", e); }
			catch (Exception e) { Log.e("SafetyFragment", "Could not open alert my network", e); }
		}
	}

	/**
	 * Uses LOCATION_MODE on KitKat and later, and LOCATION_PROVIDERS_ALLOWED before that. Either
	 * way, a disabled or unreadable setting returns false.
	 */
	public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
                // so the method returns false.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Any mode other than off counts as enabled, whether sensors only, battery saving or
            // high accuracy.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } 
        else {
            // The setting lists the allowed providers, separated by commas. A value such as
            // "gps,network" returns true, and a null or empty string returns false.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
	
	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Because the dialog is not cancelable, the back key does not dismiss it. The user must
		// choose one of the two buttons.
		alertDialogBuilder
				.setMessage(
						"Location is not enabled in your device. Please enable it for CyviRo to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
				.setCancelable(false)
				.setPositiveButton("Enable Location",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Opens the system location settings. Nothing re-checks the
								// setting afterwards, so the user has to tap the entry again.
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
}
