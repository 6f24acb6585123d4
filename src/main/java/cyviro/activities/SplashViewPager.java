/*
 * Shows the onboarding pages supplied by SplashViewPagerAdapter in a ViewPager, with a circle
 * indicator whose dots follow the current page. UserInfoActivity returns here in a fresh task
 * after log-out.
 */
package cyviro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.cyviro.R;
import com.viewpagerindicator.CirclePageIndicator;

import cyviro.adapters.SplashViewPagerAdapter;

/**
 * Onboarding pages for a signed-out user; each page leads to sign-up or log-in.
 */
public class SplashViewPager extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_view_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before the indicator is bound because
        // CirclePageIndicator.setViewPager throws when the pager has no adapter.
        pager.setAdapter(new SplashViewPagerAdapter(getSupportFragmentManager()));
        ((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
    }
}
