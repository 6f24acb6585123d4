/*
 * Single-method callback telling the implementer to refresh its data.
 */
package interfaces;

public interface UpdateListener {

    void onRefresh();

}
