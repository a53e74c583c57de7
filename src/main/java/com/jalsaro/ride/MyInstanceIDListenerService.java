package com.jalsaro.ride;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService{
    private static final String TAG = "360RIDE";

    /**
     * Called when the InstanceID token is updated; restarts the registration service.
     */
    @Override
    public void onTokenRefresh() {
        // A refreshed token restarts RegistrationIntentService so registration runs again.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
