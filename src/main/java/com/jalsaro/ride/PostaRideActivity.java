package com.jalsaro.ride;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Offer a ride as a screen of its own (opened to edit a posted ride, with where=edit and the ride's
 * values): it hosts OfferaRideFragment and hands it those extras.
 */
public class PostaRideActivity extends AppCompatActivity {

    PopupWindow settingsPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout containerView = new FrameLayout(this);
        containerView.setId(R.id.containerView);
        setContentView(containerView);
        if (savedInstanceState == null) {
            OfferaRideFragment offerFragment = new OfferaRideFragment();
            offerFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.containerView, offerFragment).commit();
        }
    }
}
