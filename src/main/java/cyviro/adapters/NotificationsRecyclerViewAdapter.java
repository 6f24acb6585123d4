/*
 * Declares an empty public class holding no fields or methods.
 */
package cyviro.adapters;

public class NotificationsRecyclerViewAdapter {
}
