/*
 * Ambulance version of the request-details screen, in which the close button runs a two-step
 * odometer flow. showState labels the button by whether the request already has startTripKM, and
 * onClose opens a RideDialogBox with that label; the entered text comes back through
 * editTextField. The first valid number is saved as startTripKM. The second fills
 * PaymentActivity's statics and starts it with the start, end and distance travelled.
 */
package cyviro.activities;

import android.content.Intent;

import helper.PaymentUtil;
import views.RideDialogBox;

/**
 * Details of an ambulance request. The responder enters the odometer at the start and at the end
 * of the trip; the end opens PaymentActivity, which closes the request.
 */
public class NotificationDetailsAmbulanceActivity extends NotificationDetailsBase implements RideDialogBox.OnDialogClickListener {

    @Override
    protected void setHandle(boolean on) {
        sActivityNotificationAmbulanceDetails = on ? this : null;
    }

    @Override
    protected String title() {
        return "Ambulance Request";
    }

    @Override
    protected void showState() {
        super.showState();
        // The label doubles as the dialog title in onClose, so it tells both the user and the
        // dialog which reading is expected.
        btnClose.setText(request.has("startTripKM") ? "End trip" : "Start trip");
    }

    @Override
    protected void onClose() {
        RideDialogBox box = new RideDialogBox(this, btnClose.getText().toString(), "KM");
        box.setOnDialogClickListener(this);
        box.show();
    }

    @Override
    public void editTextField(String text) {
        int km;
        try {
            // The text is trimmed before parsing; text that is not a whole number, such as an
            // empty entry, only shows a toast and changes nothing.
            km = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            showToast("Please put valid km");
            return;
        }
        // First reading: it is saved without waiting for the result, and showState flips the
        // button to "End trip" at once because put has already updated the local object.
        if (!request.has("startTripKM")) {
            request.put("startTripKM", km);
            request.saveInBackground();
            showState();
            return;
        }
        int start = request.getInt("startTripKM");
        // Second reading: the rating statics are filled before PaymentActivity, which comes first
        // in the closing flow.
        prepareRating();
        PaymentActivity.req = PaymentActivity.requestPaymentSave = request;
        PaymentActivity.parseObjectComingFromNotification = PaymentActivity.rateObject = notification;
        PaymentActivity.ambulanceType = request.getString("ambulanceType");
        PaymentActivity.isRequestFromInstitution = false;
        PaymentUtil.getInstance().setInstance(new PaymentUtil()); // this request's own rate card
        // Example: a start of 120 and an entry of 150 send totalKM 30. Request code 105 links to
        // the base onActivityResult, which finishes this screen when 105 comes back.
        startActivityForResult(new Intent(this, PaymentActivity.class).putExtra("startTrip", start)
                .putExtra("endTrip", km).putExtra("totalKM", km - start), 105);
    }
}
