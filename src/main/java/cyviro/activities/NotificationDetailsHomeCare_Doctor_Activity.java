package cyviro.activities;

/**
 * Home doctor request details: the same screen as NotificationDetailsNurseDoctor under its own handle.
 */
public class NotificationDetailsHomeCare_Doctor_Activity extends NotificationDetailsNurseDoctor {

    @Override
    protected void setHandle(boolean on) {
        sActivityNotificationCareDetails = on ? this : null;
    }
}
