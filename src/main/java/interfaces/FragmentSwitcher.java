/*
 * Callback asking the implementer to switch fragments, chosen by a string value.
 */
package interfaces;

public interface FragmentSwitcher {

    void onSwitchFragment(String value);

}
