/*
 * Supplies the four splash pages to a pager that also works with ViewPagerIndicator's icon
 * indicator. getItem maps positions 0 to 3 to the four SplashViewPagerFragment classes, each built
 * through its newInstance factory. mCount keeps the pager from asking for any other position.
 */
package cyviro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import fragments.SplashViewPagerFragment1;
import fragments.SplashViewPagerFragment2;
import fragments.SplashViewPagerFragment3;
import fragments.SplashViewPagerFragment4;

public class SplashViewPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private int mCount=4;

    public SplashViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Any position outside 0 to 3 falls through to this plain Fragment, so getItem never
        // returns null.
        Fragment f = new Fragment();
        switch (position)
        {
            case 0: f = SplashViewPagerFragment1.newInstance(1);break;
            case 1: f= SplashViewPagerFragment2.newInstance(2);break;
            case 2:f= SplashViewPagerFragment3.newInstance(3);break;
            case 3:f= SplashViewPagerFragment4.newInstance(3);break;
            default: break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets the same fixed title.
        return "hello";
    }

    @Override
    public int getIconResId(int index) {

        // Returns zero for every index, so no icon resource is supplied.
        return 0;
    }
}
