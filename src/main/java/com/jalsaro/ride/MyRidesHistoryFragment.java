package com.jalsaro.ride;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * My requested rides: the Upcoming, Completed and Cancelled tabs. A tab whose flag is set reloads
 * the next time it becomes visible.
 */
public class MyRidesHistoryFragment extends Fragment {

    public static boolean isRideEdited = false;
    public static boolean isRideCancelled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the pager tells a tab it is shown before the tab is made: a new screen loads every tab itself
        isRideEdited = false;
        return showTabs(inflater, container, this,
                new Fragment[]{new MyRideUpcomingFragment(), new MyRideCompletedFragment(), new MyRideCancelledFragment()});
    }

    /* The history screens' layout: a pager of the three tabs. */
    static View showTabs(LayoutInflater inflater, ViewGroup container, Fragment host, final Fragment[] tabs) {
        View view = inflater.inflate(R.layout.fragment_rides_history, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.rides_history_pager_id);
        // all three tabs are made at once, so a tab flagged later is already made when it is shown
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(host.getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"Upcoming", "Completed", "Cancelled"}[position];
            }
        });
        return view;
    }
}
