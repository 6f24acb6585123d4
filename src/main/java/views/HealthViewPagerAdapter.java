/*
 * Pager adapter with two pages: index 0 gets a new HealthFragment and any other index a new
 * HealthFragment2.
 */
package views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.HealthFragment;
import fragments.HealthFragment2;

public class HealthViewPagerAdapter extends FragmentStatePagerAdapter {

    public HealthViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new HealthFragment();
                break;
            // getCount returns 2, so this default branch serves index 1 in normal paging; each
            // call builds a fresh fragment.
            default:
                fragment = new HealthFragment2();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 2;
    }

}
