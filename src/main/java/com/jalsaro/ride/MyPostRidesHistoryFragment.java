package com.jalsaro.ride;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * My offered rides: the Upcoming, Completed and Cancelled tabs. A tab whose flag is set reloads
 * the next time it becomes visible.
 */
public class MyPostRidesHistoryFragment extends Fragment {

    public static boolean isPostEdited = false;
    public static boolean isPostCompleted = false;
    public static boolean isPostCancelled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the pager tells a tab it is shown before the tab is made: a new screen loads every tab itself
        isPostEdited = isPostCompleted = isPostCancelled = false;
        return MyRidesHistoryFragment.showTabs(inflater, container, this,
                new Fragment[]{new MyPostRideUpcomingFragment(), new MyPostRideCompletedFragment(), new MyPostRideCancelledFragment()});
    }
}
