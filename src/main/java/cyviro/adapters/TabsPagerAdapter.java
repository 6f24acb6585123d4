/*
 * Provides two tabs, MyTrustedNetworkFragment at index 0 and IasTrustedNetworkFragment at index 1.
 * It remembers each fragment it creates, so callers can reach them through the two getters.
 */
package cyviro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.IasTrustedNetworkFragment;
import fragments.MyTrustedNetworkFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {
 MyTrustedNetworkFragment myTrustFragment;
 IasTrustedNetworkFragment iAstrustFragment;
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }
 
    @Override
    public Fragment getItem(int index) {
    	
        // Any index other than 0 or 1 returns null; a getCount of 2 keeps the pager within range.
        Fragment fragment= null;
        switch (index) {
        case 0:
        	MyTrustedNetworkFragment myTrustedFragment = new MyTrustedNetworkFragment();
        	fragment = myTrustedFragment;
        	myTrustFragment =  myTrustedFragment;
            break;
        case 1:
        	IasTrustedNetworkFragment iasTrustedFragment = new IasTrustedNetworkFragment(); 
        	fragment = iasTrustedFragment;
        	iAstrustFragment =  iasTrustedFragment;
            
            break;
        }
 
        return fragment;
    }
 
    @Override
    public int getCount() {
        return 2;
    }
    
    /**
     * Returns null until getItem has built page 0. FragmentPagerAdapter calls getItem only for
     * pages the FragmentManager does not already hold, so a fragment restored by the manager is
     * not recorded here.
     */
    public MyTrustedNetworkFragment getMyTrustFragmnet()
    {
    	return this.myTrustFragment;
    }
    
    public IasTrustedNetworkFragment getIasTrustFragmnet()
    {
    	return this.iAstrustFragment;
    }
 
}
