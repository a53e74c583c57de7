/*
 * Shows a screen that asks the user to add vehicle documents before offering a ride. On creation
 * it may show an offer popup, depending on values saved in the "userData" preferences. The add-now
 * button opens vehicle registration with request code 8. When that screen returns OK, this one
 * opens the pending-verification screen with a message chosen by the returned "photo" extra, then
 * closes. Both the toolbar back icon and the hardware back key return RESULT_OK to the caller with
 * an empty intent.
 */
package com.jalsaro.ride;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.File;

public class PostaRideAddDLActivity extends AppCompatActivity {

    /**
     * Dimmed to 0.8 alpha while the offer popup is shown, and set back to full opacity by the
     * popup's close button.
     */
    LinearLayout mainLayout;
    ImageView menuBackImgView;
    Button addNowBtn;

    /**
     * Assigned only by showMyNewOfferPopup, which looks up the close button inside it.
     */
    View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoid_verification_info);

        mainLayout = (LinearLayout) findViewById(R.id.postaride_pending_activity_main_layout_id);
        menuBackImgView = (ImageView) findViewById(R.id.dl_pending_imgToolIcon);
        addNowBtn = (Button) findViewById(R.id.postaride_info_addnow_btn_id);

        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sharedPreferences;
        // The popup needs all three to hold: the userData file exists, "mobile" is non-empty, and
        // "offer" equals "Yes" in any case. A missing "offer" key defaults to "No", so no popup is
        // shown.
        sharedPreferences = getSharedPreferences("userData", 0);
        if(sharedPreferences != null){
            // getSharedPreferences returns an object even when nothing has been saved, so the file
            // on disk is checked to see whether user data was ever written.
            File f1 = new File("/data/data/com.jalsaro.ride/shared_prefs/userData.xml");
            if (f1.exists()) { if(!(sharedPreferences.getString("mobile", "").equalsIgnoreCase(""))) {
                if(sharedPreferences.getString("offer", "No").equalsIgnoreCase("Yes")){
                    showMyNewOfferPopup();
                }}}}

        addNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), VehicleRegisterActivity.class);
                i.putExtra("from", "1");
                // Request code 8 must match the case in onActivityResult, or the result is
                // ignored.
                startActivityForResult(i, 8);
            }
        });

        menuBackImgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                // Does the same as the back key in onKeyDown, so both exits give the caller
                // RESULT_OK.
                setResult(RESULT_OK, sharingIntent);
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent sharingIntent = new Intent();
            setResult(RESULT_OK, sharingIntent);
            finish();
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                // Any other result, such as a cancel, keeps the user on this screen.
                if( resultCode == RESULT_OK ){
                    Intent notVerifideWarnInetnt = new Intent(getApplicationContext(), PostRideDLPendingActivity.class);
                    // Expects the result intent to carry a "photo" extra. Only "yes", in any case,
                    // selects the upload-success message. Any other value selects the
                    // mail-the-documents message.
                    if(data.getStringExtra("photo").equalsIgnoreCase("yes")){
                        notVerifideWarnInetnt.putExtra("extramsg", "Documents uploaded successfully. Your vehicle verification is under progress, verification will take at max 24 hours. Post verification you will be able to offer a ride.");
                    }else{
                        notVerifideWarnInetnt.putExtra("extramsg", "Your vehicle verification is under progress. please check your mail and send necessary documents to support@mail.example. Post verification you will be able to offer a ride.");
                    }
                    notVerifideWarnInetnt.putExtra("where", "auto");
                    startActivity(notVerifideWarnInetnt);
                    // Closing here means the back key on the pending screen does not return to
                    // this one.
                    finish();
                }
                break;
        }
    }


    public void showMyNewOfferPopup() {

        LayoutInflater layoutInflater
                = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.offer_popup_sample, null);

        // The dimension is converted to pixels and truncated to an int. The same value is used for
        // both sides, so the popup is square.
        int width_height = (int)getApplicationContext().getResources().getDimension(R.dimen.offer_image_width_height);

        final  PopupWindow popupWindow = new PopupWindow(
                popupView, width_height, width_height, true);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // Dims the screen behind the popup.
        mainLayout.setAlpha((float) 0.8);

        // The popup is shown 200 ms later because this runs from onCreate, before mainLayout is
        // attached to a window that showAtLocation can use.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

            }
        }, 200L);


        ImageView offerclose = (ImageView) popupView.findViewById(R.id.offer_close_btn_id);
        offerclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                mainLayout.setAlpha((float) 1);
            }
        });
    }



}
