/*
 * Supplies the two health pages to a pager: HealthFragment at position 0 and HealthFragment2 for
 * any other position.
 */
package fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class HealthViewPagerAdapter extends FragmentStatePagerAdapter {

    public HealthViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Any position other than 0 falls to the second page; getCount limits positions to 0 and
        // 1.
        switch (position) {
            case 0:
                return new HealthFragment();
            default:
                return new HealthFragment2();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
