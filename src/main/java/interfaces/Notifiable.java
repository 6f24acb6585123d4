/*
 * Callback asking the implementer to load its unread notifications.
 */
package interfaces;

public interface Notifiable {

    void onLoadUndreadedNotifications();

}
