package com.jalsaro.ride;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syleza.sdk.QG;

/**
 * The launcher: starts the analytics SDK and the token registration, and opens the Home screen.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QG.initializeSdk(getApplication(), getPackageName(), RegistrationIntentService.PROJECT_ID);
        startService(new Intent(this, RegistrationIntentService.class));
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.putExtra("type", "normal");
        homeIntent.putExtra("actiontype", "0");
        startActivity(homeIntent);
        finish();
    }
}
