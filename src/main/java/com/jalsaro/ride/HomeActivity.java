/*
 * Start screen that offers login and signup, and that also routes automatic launches. onCreate
 * starts the location helper and, when the intent's type is "auto", forwards at once using the
 * incoming extras; the login button does the same after a connectivity check. startDesiredActivity
 * reads the userData preferences: a stored login flag opens MainActivity for a result and keeps
 * this screen alive, while anything else opens LoginActivity and finishes this screen. App events
 * are activated in onResume and deactivated in onPause.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import java.io.File;

public class HomeActivity extends AppCompatActivity implements
        LocationHelper.OnLocationObtainedListener {

    Button signupBtn, loginBtn;
    /**
     * Created and connected on every start, and it reports back through onLocationObtained.
     */
    LocationHelper locationHelperObj;
    TextView dummyTv;
    SharedPreferences sharedPreferences=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        signupBtn=(Button)findViewById(R.id.register_button_id);
        loginBtn=(Button)findViewById(R.id.login_button_id);
        dummyTv=(TextView)findViewById(R.id.dummy_tv_id);
        locationHelperObj=new LocationHelper(this,dummyTv);
        locationHelperObj.createLocation();
        locationHelperObj.connectLocation();

        // The launching intent must carry a type extra, otherwise this throws. For "auto", routing
        // happens before the user touches any button.
        if(getIntent().getStringExtra("type").equalsIgnoreCase("auto") ){
            startDesiredActivity(getIntent().getStringExtra("actiontype"), "0");
        }

        /* Login button myOnClickListener */
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkStatus networkStatClassObj=new NetworkStatus();
                boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getApplicationContext());
                if(!isNetworkAvailable){
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "No internet connection, please check", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else{
                    // Login goes through the same routing as auto launches, so a user who is
                    // already logged in skips the login screen.
                    startDesiredActivity("0", "normal");
                }
            }
        });
        /* Register button myOnClickListener */
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkStatus networkStatClassObj=new NetworkStatus();
                boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getApplicationContext());
                if(!isNetworkAvailable){
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "No internet connection, please check", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else{
                    // Signup always starts with type "normal" and actiontype "0", and this screen
                    // stays on the stack.
                    Intent SignUpIntent=new Intent(HomeActivity.this, RegisterActivity.class);
                    SignUpIntent.putExtra("type", "normal");
                    SignUpIntent.putExtra("actiontype", "0");
                    startActivity(SignUpIntent);
                }
            }
        });
    }

    /**************************************************************************************
     * On Key down method. This allows to handle the back button when user clicks on the Phone's back button.
     **************************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean shallDefaultActionBePerformed=true;
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            shallDefaultActionBePerformed=false;
            // Back finishes this screen, and returning true marks the key as handled.
            finish();
        }
        if(shallDefaultActionBePerformed){
            return super.onKeyDown(keyCode, event);
        }
        else{
            return true;
        }
    }

    /*****************************************************************************************
     * This startDesiredActivity method is used to switch the given page as per User status.
     * @param actionTypeStr
     *
     *****************************************************************************************/
    private void startDesiredActivity(String actionTypeStr,String type) {
        Intent intent=null;
        String lclActionTypeStr=actionTypeStr;
        String titleStr="";
        String contentStr="";
        Bundle extraData=getIntent().getExtras();
        // The incoming type decides where actiontype, title and content come from. For "auto" they
        // come from the extras; otherwise actiontype is the argument and title and content stay
        // empty.
        String isNormal=extraData.getString("type");
        if(isNormal.equalsIgnoreCase("auto")){
            lclActionTypeStr=extraData.getString("actiontype");
            titleStr=extraData.getString("title");
            contentStr=extraData.getString("content");
        }
        // 2 means start and finish. It is set to 1 only for a logged-in user, so that MainActivity
        // is started for a result and this screen stays to receive it.
        int requestCode=2;
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Replaces the default preferences fetched on the line above, so only the userData file is
        // consulted.
        sharedPreferences=getSharedPreferences("userData", 0);
        if (sharedPreferences != null) {
            // Checks that the backing XML file exists before reading the login flag; with no file,
            // the user goes to login.
            File sharedPref = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            boolean exists=sharedPref.exists();

            if(exists){
                if(sharedPreferences.getBoolean("login", false)){
                    intent = new Intent(this, MainActivity.class);
                    // setFlags replaces any earlier flags, and NO_HISTORY is added again below.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("actiontype",lclActionTypeStr);
                    intent.putExtra("type",isNormal);
                    intent.putExtra("title",titleStr);
                    intent.putExtra("content",contentStr);
                    requestCode=1;
                }
                else{

                    intent = new Intent(this, LoginActivity.class);

                }
            }
            else{
                intent = new Intent(this, LoginActivity.class);
            }
            // Sets the same two extras the MainActivity branch already set, with the same values.
            intent.putExtra("actiontype",lclActionTypeStr);
            intent.putExtra("type",isNormal);
        }
        else{
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("actiontype",lclActionTypeStr);
            intent.putExtra("type",isNormal);
        }
        intent.putExtra("title",titleStr);
        intent.putExtra("content",contentStr);
        // NO_HISTORY keeps the started screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        if (requestCode==1){
            // This is the only path where this screen stays alive after routing; onActivityResult
            // decides what happens when MainActivity returns.
            startActivityForResult(intent,requestCode);
        }
        else{

            startActivity(intent);
            finish();

        }
    }



    @Override
    public void onLocationObtained(String city, String lat, String lng) {

    }
    @Override
    protected void onResume() {
        // Activation here is paired with deactivation in onPause.
        super.onResume();AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Handles the result from MainActivity. RESULT_OK keeps this screen, RESULT_CANCELED
            // closes it, and other codes do nothing.
            case (1) :
                if (resultCode == Activity.RESULT_OK) {
                } else if(resultCode == Activity.RESULT_CANCELED){
                        finish();
                }
                break;
        }
    }
       }
