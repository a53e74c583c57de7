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
        return MyRidesHistoryFragment.showTabs(inflater, container, this,
                new Fragment[]{new MyPostRideUpcomingFragment(), new MyPostRideCompletedFragment(), new MyPostRideCancelledFragment()});
    }
}
