/*
 * 1BC version in which many responders join one request instead of one holding it. taken() always
 * answers false, so Accept stays offered and accept's check never finds the event held. mine()
 * searches responderList for the current user, and take adds the user to that list through
 * addUnique. The close and cancel buttons are hidden, and receivers open the 1BC list.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyviro.R;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

/**
 * Details of a 1BC event. Any number of responders join it; they are kept in the request's
 * responderList, which Activity_Receivers_One_BC_Event lists.
 */
public class NotificationDetailsOneBC_Event_Activity extends NotificationDetailsBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden after the base onCreate has already looked them up and wired them.
        btnClose.setVisibility(View.GONE);
        findViewById(R.id.btnCancelRequest).setVisibility(View.GONE);
    }

    @Override
    protected void setHandle(boolean on) {
        sActivityNotificationOne_BC_EventsDetails = on ? this : null;
    }

    @Override
    protected String title() {
        return "1BC Event";
    }

    @Override
    protected boolean taken() {
        // Never held: this also stops showState from recording the event in sharedRequestId.
        return false;
    }

    @Override
    protected boolean mine() {
        // Entries are compared to the signed-in user by object id; a missing list means not
        // joined.
        List<ParseObject> responders = request.getList("responderList");
        if (responders != null) {
            for (ParseObject responder : responders) {
                if (responder.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void take(ParseUser user) {
        // addUnique leaves the list as it is if the user is already in it.
        request.addUnique("responderList", user);
    }

    @Override
    protected void showReceivers() {
        Activity_Receivers_One_BC_Event.data = request;
        Activity_Receivers_One_BC_Event.requestId = request.getObjectId();
        Activity_Receivers_One_BC_Event.activityName = getClass().getSimpleName();
        startActivity(new Intent(this, Activity_Receivers_One_BC_Event.class));
    }
}
