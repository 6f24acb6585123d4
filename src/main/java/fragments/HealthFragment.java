/*
 * Shows a health-services screen whose three sections each open their own activity: ambulance,
 * nurse at home and doctor at home. The layout is inflated in onCreateView, and the click
 * listeners are attached in onViewCreated, once the view exists and its children can be found.
 * Each tap starts its activity with a new intent built from the application context.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyviro.R;

import cyviro.activities.Ambulance;
import cyviro.activities.Doctor_Rate;
import cyviro.activities.Nurse_Rate;

public class HealthFragment extends Fragment {

    LinearLayout ll_ambulance,ll_nurse_at_home,ll_doctor_at_home;
    Context ctx;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_ambulance =(LinearLayout) view.findViewById(R.id.ll_ambulance);
        ll_nurse_at_home =(LinearLayout) view.findViewById(R.id.ll_nurse_at_home);
        ll_doctor_at_home =(LinearLayout) view.findViewById(R.id.ll_doctor_at_home);

        ll_ambulance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context only supplies the package for the explicit intent; the
                // activity is started through the fragment.
                startActivity(new Intent(getActivity().getApplicationContext(),Ambulance.class));
            }
        });

        ll_nurse_at_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(),Nurse_Rate.class));
            }
        });

        ll_doctor_at_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(),Doctor_Rate.class));
            }
        });
    }
}
