/*
 * Dialog that lets the user pick an end-of-trip report reason. The reason is written into the
 * shared static sRequestObject under the key "responderReport" or "report", chosen from
 * enableResponder when the dialog is created, and the object is then saved in the background.
 * NormalRatingScreen.result gets the reason as soon as it is sent, while
 * NormalRatingScreen.isAlreadyReported is set only once the save succeeds. onClick dispatches on
 * the clicked view's id to the matching reason string.
 */
package views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import cyviro.activities.NormalRatingScreen;

public class EndTripAlertBox extends Dialog implements
        View.OnClickListener {

    /**
     * Owning activity; the progress dialog is created on it rather than on this dialog.
     */
    public Activity c;
    public Dialog d;
    TextView txtFakeRequest, txtAbusiveLang, txtIndecentApproach,
            txtUnAcceptableAttitude, txtDangerouBehavior, txtCancel;

    String fakeRequest, abusiveLanguage, indecentApproach, unacceptableAttitude;
    String dangerousBehavior, reportType;

    /**
     * check if application is responder
     **/
    public static boolean enableResponder;

    /**
     * parseObject reference to reportting or responder reporting
     **/
    public static ParseObject sRequestObject;
    public EndTripAlertBox(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.end_km_dialog);
        // The same reasons and keys as ReportAlertBox.
        fakeRequest = "Fake Request";
        abusiveLanguage = "Abusive Language";
        indecentApproach = "Indecent Approach";
        unacceptableAttitude = "Unacceptable Attitude";
        dangerousBehavior = "Dangerous Behavior";
        // The key is fixed here when onCreate runs on the first show, so enableResponder must be
        // set before the dialog is shown; changing it afterwards has no effect on this instance.
        reportType = enableResponder ? "responderReport" : "report";
    }

    @Override
    public void onClick(View v) {
        // Every case, cancel included, ends at the dismiss call below, so choosing a reason closes
        // this dialog at once while the save carries on.
        switch (v.getId()) {

            case R.id.txtFakeReport:

                sendReportRequest(fakeRequest, reportType);
                break;

            case R.id.txtAbusiveLanguage:

                sendReportRequest(abusiveLanguage, reportType);
                break;

            case R.id.txtIndecentApproach:
                sendReportRequest(indecentApproach, reportType);
                break;

            case R.id.txtUnacceptbleAttitude:
                sendReportRequest(unacceptableAttitude, reportType);
                break;

            case R.id.txtDangerousBehavior:
                sendReportRequest(dangerousBehavior, reportType);
                break;

            case R.id.txtCancel:
                dismiss();
                break;

            default:
                break;
        }

        dismiss();
    }

    private void sendReportRequest(String reason, String type) {

        final ProgressDialog pdialog = new ProgressDialog(this.c);
        pdialog.setCancelable(true);
        pdialog.setMessage("Please Wait ....");
        pdialog.show();

        // sRequestObject must be assigned before any reason is chosen; putting under the same key
        // again replaces the earlier reason.
        sRequestObject.put(type, reason);
        // Set right away, before the save is known to succeed, unlike isAlreadyReported in the
        // callback.
        NormalRatingScreen.result = reason;

        // The save is asynchronous, so the "Sent!" toast and closing the progress dialog happen
        // only when done reports no exception.
        sRequestObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    NormalRatingScreen.isAlreadyReported = true;
                    Toast.makeText(EndTripAlertBox.this.getContext(), "Sent!", Toast.LENGTH_SHORT).show();
                    pdialog.dismiss();
                }
            }
        });
    }


}
