/*
 * Sends the AlertMyNetwork alert to nearby users, overriding only the hooks: who the recipients
 * are, the type strings, the text and which static handle holds the screen.
 */
package cyviro.activities;

import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * Shout-out: the same alert as AlertMyNetwork, sent to users nearby who accept people's notifications.
 */
public class AlertNearbyNetwork extends AlertMyNetwork {

    /**
     * Search radius around myPoint, in kilometres.
     */
    private static final double RADIUS_KM = 5;

    @Override
    protected void setHandle(AlertMyNetwork activity) {
        sActivityAlertNearByNetwork = (AlertNearbyNetwork) activity;
    }

    @Override
    protected ParseQuery<ParseUser> recipientQuery() {
        // With no position a nearby search is impossible; the null makes onCreate show the GPS
        // toast and leaves recipients empty.
        if (myPoint == null) return null;
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereWithinKilometers("userLocation", myPoint, RADIUS_KM);
        query.whereEqualTo("receivePeopleNotification", true);
        // Leaves out the sender, who would otherwise match their own radius.
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        return query;
    }

    @Override
    protected String requestType() {
        return "nearby";
    }

    @Override
    protected String notificationType() {
        return "nearby";
    }

    @Override
    protected String description(String name) {
        return "SHOUTOUT " + name + " needs help nearby";
    }
}
