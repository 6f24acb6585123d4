package cyviro.activities;

import android.content.Intent;

/**
 * Details of a home-service request (nurse, doctor, physiotherapist, patient attendant). Closing
 * it leads to PCR_Form_Ambulance, which rates through NormalRatingScreenNotificationAmbulance.
 */
public class NotificationDetailsNurseDoctor extends NotificationDetailsBase {

    @Override
    protected void setHandle(boolean on) {
        sActivityNotificationNurseDoctorDetails = on ? this : null;
    }

    @Override
    protected String title() {
        return "Home Care Request";
    }

    @Override
    protected void openPcr() {
        PCR_Form_Ambulance.parseObject = PCR_Form_Ambulance.parseObjectNotificationDetails = request;
        startActivity(new Intent(this, PCR_Form_Ambulance.class));
    }
}
