/*
 * Supplies a two-page pager: position 0 is a new SafetyFragment and every other position a new
 * SafetyFragment2. As a FragmentStatePagerAdapter, it may destroy off-screen pages and call
 * getItem again later.
 */
package cyviro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.SafetyFragment;
import fragments.SafetyFragment2;

public class SafetyViewPagerAdapter extends FragmentStatePagerAdapter {

    public SafetyViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0 ){

            return new SafetyFragment();
        }
        else
        {
            return new SafetyFragment2();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
