/*
 * Shows the second health-services screen, whose three sections open the ask-a-doctor, patient
 * attendant and physiotherapy-at-home activities. The layout is inflated in onCreateView, and the
 * listeners are attached in onViewCreated, once the view's children can be found. Each tap builds
 * an explicit intent from the application context and starts it through the fragment.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyviro.R;

import cyviro.activities.AskAdoc;
import cyviro.activities.PatientAttendant_Rate;
import cyviro.activities.Physio_Rate;

public class HealthFragment2 extends Fragment {

 LinearLayout ll_Ask_A_Doc,ll_PatientAttendant,ll_physio_at_home;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_Ask_A_Doc=(LinearLayout)view.findViewById(R.id.ll_AskADoc);
        ll_PatientAttendant=(LinearLayout)view.findViewById(R.id.ll_PatientAttendant);
        ll_physio_at_home=(LinearLayout)view.findViewById(R.id.ll_physio_at_home);

        ll_Ask_A_Doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(),AskAdoc.class));

            }
        });

        ll_PatientAttendant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(),PatientAttendant_Rate.class));

            }
        });


        ll_physio_at_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(),Physio_Rate.class));

            }
        });

    }
}
