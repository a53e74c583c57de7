/*
 * Handles taps on items in the settings popup of PostaRideActivity. A tap plays a 10 ms fade-in on
 * the tapped row, dismisses the popup, and reads the row's text and tag.
 */
package com.jalsaro.ride;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

public class listViewOnClickListner implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        Context context =v.getContext();
        // Throws ClassCastException when the hosting context is not PostaRideActivity.
        PostaRideActivity postaRideActivity = (PostaRideActivity)context;
        Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);
        postaRideActivity.settingsPopup.dismiss();
        // Each row must be a TextView with a non-null tag; otherwise a ClassCastException or
        // NullPointerException is thrown.
        String header = ((TextView)v).getText().toString();
        String actionStr = ((TextView)v).getTag().toString();
    }
}
