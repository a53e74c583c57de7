/*
 * Shows a screen warning that a posted ride is waiting for verification, adding an optional
 * message passed in the intent. The back icon and the back key close the screen with RESULT_OK.
 * The one exception is when "where" is "auto": the back icon then opens MainActivity with
 * actiontype "0" instead. For logged-in users whose "offer" preference is "Yes", a square offer
 * popup appears after a short delay, and the background stays dimmed until its close icon is
 * tapped.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

public class PostRideDLPendingActivity extends AppCompatActivity {

    LinearLayout mainLayout;
    String fromWhere;
    View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_pending_warn);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mainLayout = (LinearLayout) findViewById(R.id.postaride_dlpending_activity_main_layout_id);

        ImageView menuBackImgView = (ImageView) findViewById(R.id.verification_pending_imgToolIcon);

        TextView warningMsgTv = (TextView) findViewById(R.id.postaride_warn_tv_id);
        String extraMsgStr = getIntent().getStringExtra("extramsg");
        fromWhere = getIntent().getStringExtra("where");

        // A non-empty message is added on a new line after the layout's existing warning text. An
        // empty one leaves the text unchanged.
        if (!extraMsgStr.equalsIgnoreCase(""))
           warningMsgTv.setText(warningMsgTv.getText().toString()+"\n"+extraMsgStr);

        menuBackImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing "where" extra is handled like any value other than "auto".
                if(fromWhere != null) {
                    if (fromWhere.equalsIgnoreCase("auto")) {

                        // The "auto" path opens MainActivity with actiontype "0" instead of
                        // returning a result to a caller.
                        Intent mainIntent = new Intent(PostRideDLPendingActivity.this, MainActivity.class);
                        mainIntent.putExtra("actiontype", "0");
                        startActivity(mainIntent);
                        finish();

                    } else {

                        Intent resultIntent = new Intent();
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }else{
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }

            }
        });

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This replaces the default preferences, so only the "userData" file is read.
        sharedPreferences = this.getSharedPreferences("userData", this.MODE_PRIVATE);

        if (sharedPreferences != null){

            // The popup is considered only when the "userData" file exists and mobile is
            // non-empty. The "offer" value defaults to "No".
            File settingsFile = new File("/data/data/com.jalsaro.ride/shared_prefs/userData.xml");
            if (settingsFile.exists()){

                if (!(sharedPreferences.getString("mobile", "")).equalsIgnoreCase("")) {

                    // Offer popup for logged-in users
                    if(sharedPreferences.getString("offer", "No").equalsIgnoreCase("Yes")) {

                        showMyNewOfferPopup();

                    }

                }

            }

        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key always returns RESULT_OK and finishes, whatever "where" holds. Only the
        // back icon opens MainActivity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    public void showMyNewOfferPopup(){

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the popup window supplies the container.
        popupView = layoutInflater.inflate(R.layout.offer_popup_sample, null);


        // The same dimension is used for width and height, so the popup is square. The true
        // argument makes the popup focusable from creation.
        int width_height = (int) getApplicationContext().getResources().getDimension(R.dimen.offer_image_width_height);

        final PopupWindow popupWindow = new PopupWindow(popupView, width_height, width_height, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);


        // Dims the screen to 0.8 until the close icon puts it back to 1.0.
        mainLayout.setAlpha((float) 0.8);

        Handler handler = new Handler();
        // Showing the popup 200 ms later gives mainLayout time to be attached to the activity
        // window before it serves as the popup's anchor.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            }
        }, 200);

        final ImageView offerclose = (ImageView) popupView.findViewById(R.id.offer_close_btn_id);
        offerclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the popup and restores full opacity together, so the dimming ends with
                // the popup.
                popupWindow.dismiss();
                mainLayout.setAlpha((float) 1.0);

            }
        });


    }

}
