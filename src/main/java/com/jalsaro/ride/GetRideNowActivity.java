/*
 * Lets a user pick pickup and drop places, a date, a time and a seat count, search a backend for
 * matching posted rides, and submit or edit a ride request. Place fields get suggestions from the
 * Places autocomplete web service through AutoPlacesAdapter. Choosing places calls
 * callGetRidesNow, which runs GetAllAvailable360RidesTask; its JSON reply is sorted by "millisecs"
 * into availableRidesList and shown in the list. The save buttons check two preference flags and
 * then doCheckingBeforeSubmit, which validates the input and runs ThreeSixtyRideGetaRideTask; a
 * "true" reply shows a confirmation popup that finishes with RESULT_OK. Date, time and two views
 * are static so the static picker fragments can write the chosen values back into them.
 */
package com.jalsaro.ride;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syleza.sdk.QG;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.adapters.AvailableRides;
import com.jalsaro.ride.adapters.RidesListViewAdapter;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;
import com.jalsaro.validation.TimeValidation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRideNowActivity extends AppCompatActivity {
    /**
     * Reassigned from the "userData" preferences by fillFilterValues and by both save handlers;
     * onResume and ShowFeedbackActivity read it and rely on fillFilterValues having run first in
     * onCreate.
     */
    SharedPreferences sharedPreferences;
    AutoCompleteTextView srcAutoCompleteTv, dstAutoCompleteTv;
    ListView ridesList;
    LinearLayout rideLaterLlyt;
    ImageView changeLocImgView;
    TextView getLocationFromMapTv;
    CheckBox saveMyRequestChkBox;
    LinearLayout linear_ridenow_start_time_title;
    /**
     * Static so TimePickerFragment and DatePickerFragment, which hold no activity reference, can
     * show the chosen date and time; onDestroy nulls it only if it still points at this instance's
     * view.
     */
    static TextView ridenow_start_time;
    ImageView ridenow_seats_decr, ridenow_seats_incr;
    TextView ridenow_seats_needed;
    Button ridenow_save;
    /**
     * Static because TimePickerFragment calls performClick on it after the first time pick in
     * "later" mode.
     */
    static Button ridelater_save;


    /**
     * rideLaterCheckFlag becomes true once a time is picked in "later" mode and gates submission
     * and some searches; isNotClickedFlag marks the programmatic save click from
     * TimePickerFragment so that click searches instead of submitting, and the search result
     * handler clears it.
     */
    static boolean rideLaterCheckFlag = false, isNotClickedFlag= false;
    /**
     * Set from the "type" intent extra; the code compares it with "myrides", "later" and
     * "rideLater" to choose layouts and search behaviour.
     */
    static String typeStr = "";

    /**
     * Backs the rides adapter; the row click handler indexes into it, so it must hold exactly the
     * rows the adapter shows.
     */
    ArrayList<AvailableRides> availableRidesList;
    RidesListViewAdapter listViewAdapter;

    String gFragmentName = "GetRideNowActivity";
    /**
     * Raw list of suggestion strings shared by both place adapters; publishResults replaces it and
     * getCount and getItem read it.
     */
    private ArrayList resultList = new ArrayList();
    /**
     * Written on the background thread in doInBackground and read then reset in onPostExecute;
     * both task classes share it.
     */
    boolean isExceptionCame = false;

    /**
     * Full place strings sent to the backend, while the text boxes may show a truncated form; an
     * empty string means no place has been chosen.
     */
    String startPointStr = "", endPointStr = "";
    /**
     * Passenger count sent as "nopsngs"; the plus and minus buttons keep it between 1 and 3.
     */
    int seats = 1;
    /**
     * ticket stays "UNKNOWN" for a new request and is sent as bookingId; in "myrides" mode it and
     * btmpid come from the intent so the backend edits that request.
     */
    String ticket="UNKNOWN",nameStr="", genderStr="", emailStr="", cityStr, myCurrLocationStr, fromLatLng = "0.0,0.0",
            btmpid = "NA", lastActiveTimeStr="", ratingStr="", radiusStr="", vehicleTypeStr, tripTypeStr, userIdStr;


    /**
     * Booking confirmation popup; kept as a field so the exception path in
     * ThreeSixtyRideGetaRideTaskResult can dismiss it.
     */
    AlertDialog dialog;

    float mylat, mylng;
    /**
     * Static date and time parts shared with the picker fragments and used in every request URL;
     * values from the clock are zero padded, e.g. "09", while picker values are not, e.g. hour 9
     * becomes "9".
     */
    static String currentTimeStr, currentHour, currentMinute, currentDate, currentMonth, currentYear, dateStr;

    /**
     * Ride list passed in the "Bundle" extra under "array"; null means the screen opens as an
     * empty request form.
     */
    ArrayList<AvailableRides> tmpAvailableRidesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ridenow);

        srcAutoCompleteTv = (AutoCompleteTextView)findViewById(R.id.ride_now_start_point_id);
        dstAutoCompleteTv = (AutoCompleteTextView)findViewById(R.id.ride_now_end_point_id);
        ridesList = (ListView)findViewById(R.id.ridenow_rides_listview);
        rideLaterLlyt = (LinearLayout)findViewById(R.id.ridenow_start_time_title_tv_id);
        changeLocImgView = (ImageView)findViewById(R.id.ridenow_change_locations_img_id);
        getLocationFromMapTv = (TextView)findViewById(R.id.ridenow_select_location_from_map_id);
        saveMyRequestChkBox = (CheckBox)findViewById(R.id.ridenow_save_if_no_match_found_chkbox_id);
        linear_ridenow_start_time_title = (LinearLayout)findViewById(R.id.ridenow_start_time_title_tv_id);
        ridenow_start_time = (TextView)findViewById(R.id.ridenow_start_time_tv_id);
        ridenow_seats_decr = (ImageView)findViewById(R.id.ridenow_seats_decr_img_id);
        ridenow_seats_incr = (ImageView)findViewById(R.id.ridenow_seats_incr_img_id);
        ridenow_save = (Button)findViewById(R.id.ridenow_save_btn_id);
        ridelater_save = (Button)findViewById(R.id.ridelater_save_btn_id);
        ridenow_seats_needed = (TextView)findViewById(R.id.ridenow_seats_needed_tv_id);

        // The "Bundle" extra is only read in the non-"myrides" branch, where it supplies the
        // serialized ride list.
        Bundle b = getIntent().getBundleExtra("Bundle");
        // Callers must pass "type": every later branch calls equalsIgnoreCase on typeStr directly.
        typeStr = getIntent().getStringExtra("type");

        // Loads gender, user id, trip type, vehicle type and the other filters before any branch
        // builds a URL; the "myrides" branch later overrides tripTypeStr from the "ttype" extra.
        fillFilterValues();


        // Editing an existing request: pickup and drop come from the intent, the rides list is
        // hidden and the time and seats block stays visible.
        if(typeStr.equalsIgnoreCase("myrides")){
            availableRidesList = new ArrayList<>();

            startPointStr = getIntent().getStringExtra("pickup");
            endPointStr = getIntent().getStringExtra("drop");

            // The boxes show a shortened place string while startPointStr and endPointStr keep the
            // full text for requests.
            srcAutoCompleteTv.setText(RideValidations.getTruncatedLocationStr(startPointStr));
            dstAutoCompleteTv.setText(RideValidations.getTruncatedLocationStr(endPointStr));

            // A non-empty pickup gets the green pin on the left and the clear icon on the right;
            // API 21 and above use the theme-aware getDrawable overload.
            if(!startPointStr.equalsIgnoreCase("")) {
                if(Build.VERSION.SDK_INT >= 21) {
                    srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.location_green, getApplicationContext().getTheme())   /*left*/, null /*top*/, this.getResources().getDrawable(R.mipmap.clear_button, getApplicationContext().getTheme()) /*right*/, null /*bottom*/);
                }else{
                    srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.location_green)   /*left*/, null /*top*/, this.getResources().getDrawable(R.mipmap.clear_button) /*right*/, null /*bottom*/);
                }
            }
            // Same as the pickup field, with the red pin for the drop point.
            if(!endPointStr.equalsIgnoreCase("")) {
                if(Build.VERSION.SDK_INT >= 21) {
                    dstAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.location_red, getApplicationContext().getTheme())   /*left*/, null /*top*/, this.getResources().getDrawable(R.mipmap.clear_button, getApplicationContext().getTheme()) /*right*/, null /*bottom*/);
                }else{
                    dstAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.location_red)   /*left*/, null /*top*/, this.getResources().getDrawable(R.mipmap.clear_button) /*right*/, null /*bottom*/);
                }
            }

            rideLaterLlyt.setVisibility(View.VISIBLE);
            ridesList.setVisibility(View.GONE);

        }else {
            // The "location" extra may be absent, so the pickup box is only filled when it is
            // non-null.
            startPointStr = getIntent().getStringExtra("location");


            if(startPointStr != null) {
                srcAutoCompleteTv.setText(RideValidations.getTruncatedLocationStr(startPointStr));
                if (!startPointStr.equalsIgnoreCase("")) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.location_green, getApplicationContext().getTheme())   /*left*/, null /*top*/, this.getResources().getDrawable(R.mipmap.clear_button, getApplicationContext().getTheme()) /*right*/, null /*bottom*/);
                    } else {
                        srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.location_green)   /*left*/, null /*top*/, this.getResources().getDrawable(R.mipmap.clear_button) /*right*/, null /*bottom*/);
                    }
                }
            }

            availableRidesList = new ArrayList<>();
            tmpAvailableRidesList = (ArrayList<AvailableRides>) b.getSerializable("array");

            // A passed list means search results: both save buttons are hidden, the time header
            // shows only in "later" mode and the save-if-no-match box is cleared.
            if(tmpAvailableRidesList!=null){
                availableRidesList.clear();
                ridenow_save.setVisibility(View.GONE);
                ridelater_save.setVisibility(View.GONE);
                if(typeStr.equalsIgnoreCase("later")) {
                    linear_ridenow_start_time_title.setVisibility(View.VISIBLE);
                }else {
                    linear_ridenow_start_time_title.setVisibility(View.GONE);
                }
                ridesList.setVisibility(View.VISIBLE);

                saveMyRequestChkBox.setChecked(false);

                // Keeps only entries whose request type is "Post", ignoring case; a list of Post,
                // Request, Post gives two rows.
                for(int ridesCnt = 0; ridesCnt < tmpAvailableRidesList.size(); ridesCnt ++){
                    if(tmpAvailableRidesList.get(ridesCnt).getReqType().equalsIgnoreCase("Post")){
                        availableRidesList.add(tmpAvailableRidesList.get(ridesCnt));
                    }
                }

                listViewAdapter = new RidesListViewAdapter(GetRideNowActivity.this, availableRidesList);
                ridesList.setAdapter(listViewAdapter);
            }else {
                // No passed list: the form is shown with the save button that matches the mode and
                // the save box ticked.
                availableRidesList = new ArrayList<>();
                linear_ridenow_start_time_title.setVisibility(View.VISIBLE);

                if(typeStr.equalsIgnoreCase("later")){
                    ridelater_save.setVisibility(View.VISIBLE);
                    ridenow_save.setVisibility(View.GONE);
                }else {
                    ridelater_save.setVisibility(View.GONE);
                    ridenow_save.setVisibility(View.VISIBLE);
                }
                ridesList.setVisibility(View.GONE);
                saveMyRequestChkBox.setChecked(true);

            }
        }

        // Both place fields use separate AutoPlacesAdapter instances that read the same outer
        // resultList.
        srcAutoCompleteTv.setAdapter(new AutoPlacesAdapter(this, R.layout.spinner_layout));
        // Choosing a pickup suggestion searches with the destination when a drop point is set, in
        // "rideLater" mode only after a time was picked, and otherwise searches by pickup alone.
        srcAutoCompleteTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                hideKeyBoardIfOpened();
                startPointStr = (String) adapterView.getItemAtPosition(position);
                if(endPointStr != null && !endPointStr.equalsIgnoreCase("")) {
                    if(typeStr.equalsIgnoreCase("rideLater")) {
                        if (rideLaterCheckFlag) {
                            callGetRidesNow(true);
                        }
                    }else {
                        callGetRidesNow(true);
                    }
                }else {
                    callGetRidesNow(false);
                }
            }
        });

        // Shows the clear icon on the right only while the field has text; the touch listener
        // below tests for that icon, so clearing works only when text is present.
        srcAutoCompleteTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    if(Build.VERSION.SDK_INT >= 21) {
                        srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_green, getApplicationContext().getTheme()) /*left*/, null /*top*/, getResources().getDrawable(R.mipmap.clear_button, getApplicationContext().getTheme()) /*right*/, null /*bottom*/);
                    }else {
                        srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_green)   /*left*/, null /*top*/, getResources().getDrawable(R.mipmap.clear_button) /*right*/, null /*bottom*/);
                    }
                }else {
                    if(Build.VERSION.SDK_INT >= 21) {
                        srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_green, getApplicationContext().getTheme()) /*left*/, null /*top*/, null /*right*/, null /*bottom*/);
                    }else {
                        srcAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_green)   /*left*/, null /*top*/, null /*right*/, null /*bottom*/);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Treats a finger lift over the right icon as a clear tap: getX is relative to the view
        // and right minus left is its width, so a 600 px field with a 48 px icon clears for x from
        // 552 upward. Returning false lets normal touch handling continue.
        srcAutoCompleteTv.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
                // icon.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // The right icon is null when the field is empty, which skips the hit test.
                    if(srcAutoCompleteTv.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        if (event.getX() >= (srcAutoCompleteTv.getRight() - srcAutoCompleteTv.getLeft() - srcAutoCompleteTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            srcAutoCompleteTv.setText("");
                            startPointStr = "";
                        }
                    }
                }
                return false;
            }
        });

        // Same icon toggle as the pickup field, with the red pin on the left.
        dstAutoCompleteTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    if(Build.VERSION.SDK_INT >= 21) {
                        dstAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_red, getApplicationContext().getTheme()) /*left*/, null /*top*/, getResources().getDrawable(R.mipmap.clear_button, getApplicationContext().getTheme()) /*right*/, null /*bottom*/);
                    }else {
                        dstAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_red)   /*left*/, null /*top*/, getResources().getDrawable(R.mipmap.clear_button) /*right*/, null /*bottom*/);
                    }
                }else {
                    if(Build.VERSION.SDK_INT >= 21) {
                        dstAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_red, getApplicationContext().getTheme()) /*left*/, null /*top*/, null /*right*/, null /*bottom*/);
                    }else {
                        dstAutoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.location_red)   /*left*/, null /*top*/, null /*right*/, null /*bottom*/);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same clear-icon hit test as the pickup field; clearing also resets endPointStr so later
        // searches treat the drop point as unset.
        dstAutoCompleteTv.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(dstAutoCompleteTv.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        if (event.getX() >= (dstAutoCompleteTv.getRight() - dstAutoCompleteTv.getLeft() - dstAutoCompleteTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            dstAutoCompleteTv.setText("");
                            endPointStr = "";
                        }
                    }
                }
                return false;
            }
        });

        dstAutoCompleteTv.setAdapter(new AutoPlacesAdapter(this, R.layout.spinner_layout));
        // Choosing a drop suggestion searches only when a pickup is already set; otherwise focus
        // moves to the pickup field so the user fills it first.
        dstAutoCompleteTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                endPointStr = (String) adapterView.getItemAtPosition(position);

                if(startPointStr != null && !startPointStr.equalsIgnoreCase("")) {
                    hideKeyBoardIfOpened();

                    if(typeStr.equalsIgnoreCase("rideLater")) {
                        if (rideLaterCheckFlag) {
                            callGetRidesNow(true);
                        }
                    }else {
                        callGetRidesNow(true);
                    }
                }else{
                    srcAutoCompleteTv.requestFocus();
                }
            }
        });

        // Swaps the visible texts first, from the full strings, then swaps the full strings
        // through tmpStr, and reruns the search for the new direction.
        changeLocImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                srcAutoCompleteTv.setText(RideValidations.getTruncatedLocationStr(endPointStr));
                dstAutoCompleteTv.setText(RideValidations.getTruncatedLocationStr(startPointStr));

                String tmpStr = startPointStr;
                startPointStr = endPointStr;
                endPointStr = tmpStr;

                getRidesIfNeeded();
            }
        });


        getLocationFromMapTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Opens the profile of the tapped ride with request code 57; onActivityResult finishes
        // this screen on any RESULT_OK.
        ridesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AvailableRides rides = availableRidesList.get(i);

                hideKeyBoardIfOpened();
                Intent riderProfileIntent = new Intent(getApplicationContext(), RiderProfileActivity.class);
                riderProfileIntent.putExtra("AvailableRides", rides);
                riderProfileIntent.putExtra("where","ridenow");
                startActivityForResult(riderProfileIntent,57);

            }
        });

        // New requests start at the current clock time: the formatted "yyyy-MM-dd HH:mm:ss" string
        // is split on the space, then on ":" and "-", so "14:05:30" gives hour "14" and minute
        // "05".
        if(!typeStr.equalsIgnoreCase("myrides")) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            currentTimeStr = formattedDate.split(" ")[1];
            String timeArr[] = currentTimeStr.split(":");
            currentHour = timeArr[0];
            currentMinute = timeArr[1];

            dateStr = formattedDate.split(" ")[0];
            String date[] = dateStr.split("-");
            currentYear = date[0];
            currentMonth = date[1];
            currentDate = date[2];

            // Shows the date through TimeValidation formatting and the time through getTimeString
            // with the parsed hour and minute.
            ridenow_start_time.setText(TimeValidation.convertDateStrType2(currentYear+"-"+currentMonth+"-"+currentDate) + " " + TimeValidation.getTimeString(Integer.parseInt(currentHour),Integer.parseInt(currentMinute), true));
        }else {
            // Editing an existing request: the "date" extra must have three space-separated parts
            // read as day, month name and year, and "passengers" must be an integer string or
            // parseInt throws.
            String date = getIntent().getStringExtra("date");
            String time = getIntent().getStringExtra("time");
            seats = Integer.parseInt(getIntent().getStringExtra("passengers"));
            ticket = getIntent().getStringExtra("ticket");
            btmpid = getIntent().getStringExtra("btmpid");
            tripTypeStr = getIntent().getStringExtra("ttype");

            // The time extra is converted to an "hour:minute" string before splitting into the
            // static hour and minute.
            String timeStr = TimeValidation.convertTimeStrType1(time);
            currentHour = timeStr.split(":")[0];
            currentMinute = timeStr.split(":")[1];

            String datestr[] = date.split(" ");
            currentYear = datestr[2];
            currentMonth = ""+TimeValidation.convertMonthToInteger(datestr[1]);
            currentDate = datestr[0];


            // Shows the raw date and time extras as received rather than reformatting them.
            ridenow_start_time.setText(date+" "+time);

            ridenow_seats_needed.setText(String.valueOf(seats));
        }

        // Opens the time picker and then the date picker from one tap; each fragment writes its
        // own statics when confirmed.
        ridenow_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTruitonTimePickerDialog(view);
                showTruitonDatePickerDialog(view);
            }
        });

        // Decrements only above 1, so the count never drops below one passenger.
        ridenow_seats_decr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seats > 1){
                    seats --;
                    ridenow_seats_needed.setText(String.valueOf(seats));
                }
            }
        });

        // Increments only below 3, so at most three seats can be requested.
        ridenow_seats_incr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seats < 3){
                    seats ++;
                    ridenow_seats_needed.setText(String.valueOf(seats));
                }
            }
        });

        // Switches between the form view and the results view: ticking it hides the list and shows
        // the time block with a save button, unticking shows the list and hides both save buttons.
        saveMyRequestChkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(saveMyRequestChkBox.isChecked()) {
                    if(availableRidesList != null) {


                        if (typeStr.equalsIgnoreCase("later")) {
                            Log.v("360RIDE","Yet to Implement 1");
                            ridelater_save.setVisibility(View.VISIBLE);
                            rideLaterLlyt.setVisibility(View.VISIBLE);
                            ridesList.setVisibility(View.GONE);
                            ridenow_save.setVisibility(View.GONE);

                        } else {
                            Log.v("360RIDE","Yet to Implement 2");
                            ridelater_save.setVisibility(View.VISIBLE);
                            rideLaterLlyt.setVisibility(View.VISIBLE);
                            ridesList.setVisibility(View.GONE);
                            ridenow_save.setVisibility(View.GONE);
                        }

                    }else {

                        if (typeStr.equalsIgnoreCase("later")) {
                            Log.v("360RIDE","Yet to Implement 3");
                            ridelater_save.setVisibility(View.VISIBLE);
                            rideLaterLlyt.setVisibility(View.VISIBLE);
                            ridesList.setVisibility(View.GONE);
                            ridenow_save.setVisibility(View.GONE);

                        } else {
                            Log.v("360RIDE","Yet to Implement 4");
                            ridelater_save.setVisibility(View.GONE);
                            rideLaterLlyt.setVisibility(View.VISIBLE);
                            ridesList.setVisibility(View.GONE);
                            ridenow_save.setVisibility(View.VISIBLE);
                        }
                    }
                }else {

                    if (typeStr.equalsIgnoreCase("later")) {
                        Log.v("360RIDE","Yet to Implement 5");
                        ridelater_save.setVisibility(View.GONE);
                        rideLaterLlyt.setVisibility(View.GONE);
                        ridesList.setVisibility(View.VISIBLE);
                        ridenow_save.setVisibility(View.GONE);

                    } else {
                        Log.v("360RIDE","Yet to Implement 6");
                        ridelater_save.setVisibility(View.GONE);
                        rideLaterLlyt.setVisibility(View.GONE);
                        ridesList.setVisibility(View.VISIBLE);
                        ridenow_save.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Gates submission: a pending feedback ("req_feedback" is "No") opens the feedback screen,
        // an unverified user ("reqverify" missing or "No") sees a popup, and only then is the
        // request validated and sent as ride-now.
        ridenow_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
                if(sharedPreferences.getString("req_feedback", "Yes").equalsIgnoreCase("No")) {
                    ShowFeedbackActivity();
                }else {
                    if(sharedPreferences.getString("reqverify", "No").equalsIgnoreCase("No")) {
                        showMyVerificationSuccessPopup();
                    } else {
                        if(doCheckingBeforeSubmit(true)){
                        }
                    }
                }
            }
        });

        // Same gates as the ride-now button; when TimePickerFragment triggered this click,
        // isNotClickedFlag is true and a search runs instead of a submission.
        ridelater_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
                if(sharedPreferences.getString("req_feedback", "Yes").equalsIgnoreCase("No")) {
                    ShowFeedbackActivity();
                }else {
                    if(sharedPreferences.getString("reqverify", "No").equalsIgnoreCase("No")) {
                        showMyVerificationSuccessPopup();
                    } else {
                        if (isNotClickedFlag) {
                            getRidesIfNeeded();
                        } else {
                            if(doCheckingBeforeSubmit(false)){
                            }
                        }
                    }
                }
            }
        });

        hideKeyBoardIfOpened();
        // Keeps the soft keyboard hidden when the screen first appears, so the place fields do not
        // open it on their own.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * ArrayAdapter that takes its count and items from the outer resultList instead of its own
     * storage; its filter fetches Places suggestions for the typed text.
     */
    class AutoPlacesAdapter extends ArrayAdapter implements Filterable {

        public AutoPlacesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int index) {
            // With an empty list it returns the index itself as an Integer instead of a place
            // string.
            return (resultList.size() == 0) ? index : resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {

                        ArrayList places = placesAutoComplete(constraint.toString());
                        // A failed lookup yields no suggestions
                        ArrayList newList = (places != null) ? places : new ArrayList();
                        // Assign the data to the FilterResults
                        filterResults.values = newList;
                        filterResults.count = newList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only non-null values replace resultList, so a null-constraint pass keeps the
                    // previous suggestions on screen.
                    if (results != null && results.values != null) {
                        resultList = (ArrayList) results.values;
                        notifyDataSetChanged();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Queries the Places autocomplete JSON endpoint and returns the "description" of each
     * prediction in reply order. It returns null on a connection or JSON failure and an empty list
     * when there are no predictions. It blocks on network I/O, so it must not run on the main
     * thread.
     */
    public static ArrayList placesAutoComplete(String input) {
        final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
        final String TYPE_AUTOCOMPLETE = "/autocomplete";
        final String OUT_JSON = "/json";

        ArrayList resultList = null;

        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();

        try {

            // Encodes the typed text for the query string, e.g. "MG Road" becomes "MG+Road".
            String s = "&input=" + URLEncoder.encode(input, "utf8");
            java.net.URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?sensor=false&key=YOUR_PLACES_API_KEY" + s);
            conn = (HttpURLConnection) url.openConnection();

            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            // Reads the body in 1024-char chunks until the reader reports -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("360RIDE", "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e("360RIDE", "Error connecting to Places API", e);
            return resultList;
        } catch (Exception e) {
            Log.e("360RIDE","Error in MyPostRidesCompleted() Exception ", e);
            return resultList;
        } finally {
            // The connection is always released here, on success and on every early return above.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {

            // Parsing happens only after the connection is closed; a reply without "predictions"
            // throws and yields null.
            JSONObject jsonObj = new JSONObject(tmpStringBuilder.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            Log.e("360RIDE", "Cannot process JSON results = ", e);
            return null;
        } catch (Exception e) {
            Log.e("360RIDE","UNKNOWN exception = ", e);
            return null;
        }

        return resultList;
    }

    // Given a URL, establishes an HttpUrl connection and retrieves
    // the content, which it returns as a string.
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder tempStringBuilder = new StringBuilder();

        try {
            java.net.URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(40000);

            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tempStringBuilder.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("360RIDE", "Error in processing to Places API of GetRideNowActivity(): MalformedURLException:: ", e);
            throw e;
        } catch (IOException e) {
            Log.e("360RIDE", "Error in connecting to Places API of GetRideNowActivity() : IOException::", e);
            throw e;
        } catch (Exception e) {
            Log.e("360RIDE", "Unknown Error in connecting to Places API of GetRideNowActivity() : Exception::", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tempStringBuilder.toString();
    }

    /**
     * Decodes the stream as UTF-8 with one read call into a char array of the given length and
     * returns the whole array, so the string is always exactly length chars long.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }

    //------------ Start of GetAllAvailable360RidesTask --------------

    private class GetAllAvailable360RidesTask extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(GetRideNowActivity.this);
            dialog.setMessage("Please wait ...");
            dialog.setIndeterminate(true);
            // Not cancelable, so the user cannot interact until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Maps failures to code strings that ErrorMessageClass turns into messages; the subclass
         * catches must come before IOException or Java rejects them as unreachable.
         */
        @Override
        protected String doInBackground(String... params) {
            String webContent;
            try {
                webContent = downloadContent(params[0]);
            }catch(ConnectException e){
                isExceptionCame = true;
                webContent = "400";
            }catch(SocketTimeoutException e){
                isExceptionCame = true;
                webContent = "401";
            }catch(IOException e){
                isExceptionCame = true;
                webContent = "402";
            }catch(NullPointerException e){
                isExceptionCame = true;
                webContent = "404";
            }catch(NumberFormatException e){
                isExceptionCame = true;
                webContent = "405";
            }catch(Exception e){
                isExceptionCame = true;
                webContent = "403";
            }
            return webContent;
        }

        @Override
        protected void onPostExecute(String result) {
            // On a failure the code string is shown as a message and the result handler is
            // skipped; the shared flag is reset first so the next task starts clean.
            if(isExceptionCame){
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                dialog.dismiss();
                GetAllAvailable360RidesTaskResult(result);
            }
        }

    }
    //------------ End of GetAllAvailable360RidesTask --------------

    private void GetAllAvailable360RidesTaskResult(String res) {

        // Clears the programmatic-click marker so the next "later" save submits instead of
        // searching again.
        isNotClickedFlag = false;

        if(res != null){
            // "error", "" and "null" are treated as sentinel replies rather than JSON.
            if(res.equals("error")){
                displayMyToastMsg("There is an issue with the internet");
            } else if(res.equals("") || res.equals("null")){
                Log.v("360RIDE","try eX4");
                checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
            } else{
                try{
                    JSONObject jsonObject = new JSONObject(res);

                    // get("result").toString() matches both a JSON boolean true and the string
                    // "true".
                    if(jsonObject.get("result").toString().equalsIgnoreCase("true")) {

                        JSONArray reqArr = jsonObject.getJSONArray("records");

                        if(availableRidesList != null) {
                            availableRidesList.clear();
                        }

                        // This local ticket shadows the field, so parsing records never changes
                        // the bookingId sent on submit.
                        String distance, dropDist, ticket="";
                        HashMap<AvailableRides, Long> tempMap = new HashMap<>();

                        for (int j = 0; j < reqArr.length(); j++) {

                            JSONObject recMap = reqArr.getJSONObject(j);
                            ticket = recMap.getString("ticket");
                            String latlongs = recMap.getString("srclatlongs");
                            String src = recMap.getString("pickup");
                            String dst = recMap.getString("drop");
                            String time = recMap.getString("time");
                            String seats = recMap.getString("vacant");
                            String vehType = recMap.getString("vehicle");
                            String reqType = recMap.getString("ridetype");
                            String gender = recMap.getString("gender");
                            String tripType = recMap.getString("triptype");

                            distance = "0.0"; dropDist = "0.0";
                            // Replies with "pickupdist" also carry "dropdist"; otherwise only
                            // "dist" is read and dropDist stays "0.0".
                            if (recMap.has("pickupdist")) {
                                distance = recMap.getString("pickupdist");
                                dropDist = recMap.getString("dropdist");
                            } else {
                                distance = recMap.getString("dist");
                            }

                            String deslatlng = recMap.getString("destlatlongs");

                            String name = recMap.getString("name");
                            String occupation = recMap.getString("occupation");
                            String mobile = recMap.getString("mobile");
                            String dateStr = recMap.getString("date");

                            // "srclatlongs" must be "lat,lng"; without a comma lat[1] throws and
                            // the whole reply falls to the catch below.
                            String lat[] = latlongs.split(",");
                            String latitude = lat[0];
                            String longitude = lat[1];
                            String rateStr = recMap.getString("rate");

                            AvailableRides rideObj = new AvailableRides(ticket, latitude + "," + longitude, src, dst, time, seats, vehType, distance,
                                    reqType, gender, tripType, dropDist, deslatlng, name, occupation, mobile, dateStr, rateStr);
                            // A missing or non-numeric "millisecs" throws and aborts the whole
                            // reply.
                            tempMap.put(rideObj, Long.parseLong(recMap.getString("millisecs")));
                        }

                        // Switches to the results view; in "later" mode the time block stays
                        // visible so the user can change the time and search again.
                        ridesList.setVisibility(View.VISIBLE);
                        rideLaterLlyt.setVisibility(View.GONE);
                        linear_ridenow_start_time_title.setVisibility(View.VISIBLE);
                        ridelater_save.setVisibility(View.GONE);
                        ridenow_save.setVisibility(View.GONE);
                        if(typeStr.equalsIgnoreCase("later")) {
                            rideLaterLlyt.setVisibility(View.VISIBLE);
                        }


                        saveMyRequestChkBox.setChecked(false);

                        for (Map.Entry entry : tempMap.entrySet()) {
                        }
                        // sortByComparator returns entries ordered by millisecs, e.g. values 300,
                        // 100, 200 come out as 100, 200, 300.
                        for (Map.Entry entry : ((Map<AvailableRides, Long>) sortByComparator(tempMap)).entrySet()) {
                            availableRidesList.add((AvailableRides) entry.getKey());
                        }
                        // A new adapter is set so the list reflects the rebuilt
                        // availableRidesList.
                        listViewAdapter = new RidesListViewAdapter(GetRideNowActivity.this, availableRidesList);
                        ridesList.setAdapter(listViewAdapter);
                        listViewAdapter.notifyDataSetChanged();
                    }else{
                        // No matches: the empty list is shown, the save box ticked and the form
                        // with the mode's save button brought back.
                        if(availableRidesList != null) {
                            availableRidesList.clear();
                            listViewAdapter = new RidesListViewAdapter(GetRideNowActivity.this, availableRidesList);
                            ridesList.setAdapter(listViewAdapter);
                            listViewAdapter.notifyDataSetChanged();

                            saveMyRequestChkBox.setChecked(true);
                            ridesList.setVisibility(View.GONE);
                            rideLaterLlyt.setVisibility(View.VISIBLE);
                            linear_ridenow_start_time_title.setVisibility(View.VISIBLE);

                            if(typeStr.equalsIgnoreCase("later")){
                                ridelater_save.setVisibility(View.VISIBLE);
                            }else {
                                ridelater_save.setVisibility(View.GONE);
                                ridenow_save.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }catch(Exception ex){
                    // The Throwable is created in this method, so trace[0] names
                    // GetAllAvailable360RidesTaskResult for the error report.
                    StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
                    sendErrorEmail(ex, this.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                    checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
                }
            }
        } else {
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }

    }

    /**
     * Long toast centred on screen, built on the application context.
     */
    public void displayMyToastMsg(String msgStr){
        Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A missing network takes precedence: the given message is shown only when the device reports
     * a connection.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg){

        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());

        if(!isNetworkAvailable){
            displayMyToastMsg("There is an issue with the internet, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }

    /**
     * Acts only when the focused view is an EditText, which includes both place fields; it hides
     * the keyboard twice with flags 0 and HIDE_NOT_ALWAYS.
     */
    public void hideKeyBoardIfOpened(){
        if (this.getCurrentFocus() != null && this.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            View focus = getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Builds and runs a ride search. With a destination it sends pickup, drop and fixed 10 km
     * radii; without one it sends only the pickup with the radius from preferences and a ridenow
     * flag. Date and time come from the static picked values with seconds fixed at 00. Without a
     * network nothing happens.
     */
    public void callGetRidesNow(boolean isWithDestination) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());

        if(isNetworkAvailable){

            String postReceiverUrl;

            // Updates fromLatLng from stored coordinates when either one is non-zero.
            if (mylat != 0.0f || mylng != 0.0f)
                fromLatLng = "" + mylat + "," + mylng;

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            String s = formattedDate.split(" ")[1];
            String s1 = formattedDate.split(" ")[0];

            if(isWithDestination){
                postReceiverUrl = "https://www.rides-backend.example/MyServlet?action=threeSixtyRideGetAllAvailableRidesForMapWithDestNew&pickup="+encodeParam(startPointStr)+"&time="+currentHour+":"+currentMinute+":00&gender="+encodeParam(genderStr)+"&tripType="+encodeParam(tripTypeStr.replace("Out Station", "OutStation"))+"&userID="+encodeParam(userIdStr)+"&vType="+encodeParam(vehicleTypeStr)+"&drop="+encodeParam(endPointStr)+"&drop_radius=10&req_type=post&pickup_radius=10&threshold_time=00:00:00&date="+currentYear+"-"+currentMonth+"-"+currentDate+"&rating="+encodeParam(ratingStr)+"&last_active="+encodeParam(lastActiveTimeStr);
            }else{
                // ridenow is false only in "later" mode; string concatenation renders the boolean
                // as "true" or "false".
                boolean isRideNow = true;
                if(typeStr.equalsIgnoreCase("later")){
                    isRideNow = false;
                }
                postReceiverUrl = "https://www.rides-backend.example/MyServlet?action=threeSixtyRideGetAllAvailableRidesForMap&src_latlongs=0.0,0.0&src="+encodeParam(startPointStr)+"&time="+currentHour+":"+currentMinute+":00&gender="+encodeParam(genderStr)+"&tripType="+encodeParam(tripTypeStr.replace("Out Station", "OutStation"))+"&userID="+encodeParam(userIdStr)+"&vType="+encodeParam(vehicleTypeStr)+"&radius="+encodeParam(radiusStr)+"&date="+currentYear+"-"+currentMonth+"-"+currentDate+"&rating="+encodeParam(ratingStr)+"&last_active="+encodeParam(lastActiveTimeStr)+"&req_type=post&ridenow="+isRideNow;
            }


            // URLEncoder already turned spaces inside the encoded values into "+"; this catches
            // any literal space left in the unencoded parts.
            postReceiverUrl = postReceiverUrl.replace(" ", "%20");

            Log.v("360RIDE", "postReceiverUrl = "+ postReceiverUrl);
            GetAllAvailable360RidesTask getAllAvailable360RidesTaskObj = new GetAllAvailable360RidesTask();
            // AsyncTask.execute must be called on the main thread; the reply arrives in
            // onPostExecute there too.
            getAllAvailable360RidesTaskObj.execute(postReceiverUrl);
        }

    }

    /**
     * Opens the time picker fragment under the "timePicker" tag after hiding the keyboard.
     */
    public void showTimePickerDialog(View v) {
        hideKeyboardIfOpened();
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Hides the keyboard with HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly stays
     * up.
     */
    public void hideKeyboardIfOpened(){
        if (this.getCurrentFocus()!= null && this.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Opens DatePickerFragment, which seeds itself from the static date parts.
     */
    public void showTruitonDatePickerDialog(View v) {
        hideKeyboardIfOpened();
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");


    }

    public void showTruitonTimePickerDialog(View v) {
        hideKeyboardIfOpened();
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Refreshes the filters from preferences, which resets tripTypeStr, so "myrides" mode re-reads
     * "ttype" afterwards; a pending feedback reopens the feedback screen on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        fillFilterValues();
        if(typeStr.equalsIgnoreCase("myrides")) {
            tripTypeStr = getIntent().getStringExtra("ttype");
        }

        if(sharedPreferences.getString("req_feedback", "Yes").equalsIgnoreCase("No")) {
            ShowFeedbackActivity();
        }
    }

    /**
     * Compares identities so that, when a newer instance has already replaced the static views,
     * destroying this one does not null the newer instance's views.
     */
    @Override
    protected void onDestroy() {
        if (ridenow_start_time == findViewById(R.id.ridenow_start_time_tv_id)) {
            ridenow_start_time = null;
        }
        if (ridelater_save == findViewById(R.id.ridelater_save_btn_id)) {
            ridelater_save = null;
        }
        super.onDestroy();
    }

    /**
     * Copies user and filter settings from "userData" into fields used by the URLs; floats become
     * strings, so the default rating 3.0f is sent as "3.0" and radius 40.0f as "40.0".
     */
    public void fillFilterValues(){

        sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
        genderStr = sharedPreferences.getString("gender", "");
        userIdStr = sharedPreferences.getString("mobile", "");
        tripTypeStr = sharedPreferences.getString("triptype", "Within City");
        vehicleTypeStr = sharedPreferences.getString("vtype", "4 Wheeler");
        lastActiveTimeStr = sharedPreferences.getString("lasttime", "296");
        ratingStr = String.valueOf(sharedPreferences.getFloat("rating", 3.0f));
        radiusStr = String.valueOf(sharedPreferences.getFloat("radius", 40.0f));
        cityStr = sharedPreferences.getString("city", "");

        myCurrLocationStr = sharedPreferences.getString("address","");
        mylat = sharedPreferences.getFloat("latitude", 0.0f);
        mylng = sharedPreferences.getFloat("longitude", 0.0f);
        // Reset on each load; callGetRidesNow rebuilds it from mylat and mylng.
        fromLatLng = "0.0,0.0";
        emailStr = sharedPreferences.getString("email", "");
        nameStr = sharedPreferences.getString("name", "");
    }

    /**
     * Handles the submit reply. A trimmed "result" of "true" shows the booking confirmation popup,
     * fills it from the current fields and logs a "ride_request" event; otherwise the "reason"
     * text is mapped to a toast. Parse errors dismiss the popup and show the exception text in the
     * message.
     */
    private void ThreeSixtyRideGetaRideTaskResult(String res) {

        if(res != null) {
            if(res.equalsIgnoreCase("error")) {
                displayMyToastMsg("There is an issue with the internet, please check");
            } else if(res.equals("") || res.equals("null")) {
                checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
            } else {
                try{
                    JSONObject jsonObj = new JSONObject(res);
                    String resultStr = jsonObj.getString("result");
                    if ("true".equals(resultStr.trim())) {

                        LayoutInflater li = LayoutInflater.from(this);

                        View promptsView = li.inflate(R.layout.booking_confirm_popup, null);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                        alertDialogBuilder.setView(promptsView);
                        dialog = alertDialogBuilder.create();
                        // requestWindowFeature must be called before show, since window features
                        // cannot change once content is added.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();

                        System.out.println("TEST 1");
                        Button doneBookingBtnTv = (Button) dialog.findViewById(R.id.done_booking_tv_id);
                        System.out.println("TEST 2");
                        // Finishing from the popup marks the ride history as edited, sets
                        // MainActivity.newPosition to 3 and returns RESULT_OK with subcategory 1
                        // and actiontype 6 to the caller.
                        doneBookingBtnTv.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {

                                MyRidesHistoryFragment.isRideEdited = true;

                                dialog.dismiss();
                                Intent resultIntent = new Intent();
                                MainActivity.newPosition = 3;
                                resultIntent.putExtra("subcategory", 1);
                                resultIntent.putExtra("actiontype", 6);
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }
                        });

                        System.out.println("TEST 3");
                        TextView mPickUpDateTimeTv = (TextView) dialog.findViewById(R.id.confirm_booking_date_time_tv_id);
                        TextView mFromTv = (TextView) dialog.findViewById(R.id.booking_confirm_from_tv_id);
                        TextView mToTv = (TextView) dialog.findViewById(R.id.booking_confirm_to_tv_id);

                        SimpleDateFormat simpleDateFormatToConvert = new SimpleDateFormat("dd/MM/yyyy");

                        // The popup shows the visible, possibly truncated, place texts rather than
                        // the full strings.
                        mFromTv.setText(srcAutoCompleteTv.getText());
                        mToTv.setText(dstAutoCompleteTv.getText());

                        // Uses the static picked date and time, which match the values sent in the
                        // request URL.
                        mPickUpDateTimeTv.setText(TimeValidation.convertDateStrType2(currentYear+"-"+currentMonth+"-"+currentDate) + " " + TimeValidation.getTimeString(Integer.parseInt(currentHour),Integer.parseInt(currentMinute), true));


                        System.out.println("TEST 4");
                        TextView mPassengersTv = (TextView) dialog.findViewById(R.id.confirm_passengers_count_tv_id);
                        mPassengersTv.setText("Passenger(s): "+seats);

                        TextView mRideTypeTv = (TextView) dialog.findViewById(R.id.confirm_ride_type_tv_id);
                        mRideTypeTv.setText(tripTypeStr);
                        QG qg = QG.getInstance(getApplicationContext());
                        JSONObject requestDetails = new JSONObject();
                        // A JSONException from put is caught here, so the event is still logged
                        // with whatever keys were set.
                        try {
                            requestDetails.put("mobile", userIdStr);
                            requestDetails.put("name", nameStr);
                            requestDetails.put("from", srcAutoCompleteTv.getText().toString());
                            requestDetails.put("to", dstAutoCompleteTv.getText().toString());
                            requestDetails.put("date", currentYear + "-" + currentMonth + "-" + currentDate);
                            requestDetails.put("ttype", tripTypeStr);
                            requestDetails.put("vtype", vehicleTypeStr);
                            requestDetails.put("city", cityStr);
                            requestDetails.put("gender", genderStr);
                            requestDetails.put("email", emailStr);
                        }catch(Exception ex){
                            Log.v("360RIDE","Exception in"+GetRideNowActivity.class.getName()+" : "+ ex);
                        }
                        // Passes the collected details under the event name "ride_request" to
                        // logEvent on the QG instance.
                        qg.logEvent("ride_request", requestDetails);

                    } else {
                        Toast toast;
                        // Each known reason gets its own text; the two special reasons show the
                        // server's "special" field, and any other reason gets a generic support
                        // message. A missing "reason" throws into the catch below.
                        if(jsonObj.getString("reason").equals("NO RIDES ARE AVAILABLE PLEASE TRY AGAIN")) {
                            toast = Toast.makeText(this, "All rides are full, please try for different date or time!", Toast.LENGTH_SHORT);
                        }else if (jsonObj.getString("reason").equals("INVALID TIME")) {
                            toast = Toast.makeText(this, "Please make sure travel time should be always more than current time", Toast.LENGTH_SHORT);
                        }else if (jsonObj.getString("reason").equals("INVALID RETURN TIME")) {
                            toast = Toast.makeText(this, "Please make sure return time should be always more than current time", Toast.LENGTH_SHORT);
                        }else if (jsonObj.getString("reason").equals("TIME GAP MISMATCH")) {
                            toast = Toast.makeText(this, "Time gap between 'To Airport' & 'From Airport' should be atleast 2 hours", Toast.LENGTH_SHORT);
                        }else if (jsonObj.getString("reason").equals("SPECIAL_REASON_1")) {
                            toast = Toast.makeText(this, jsonObj.getString("special"), Toast.LENGTH_SHORT);
                        }else if (jsonObj.getString("reason").equals("SPECIAL_REASON_2")) {
                            toast = Toast.makeText(this, jsonObj.getString("special"), Toast.LENGTH_SHORT);
                        }else if (jsonObj.getString("reason").equals("INVALID DATA")) {
                            toast = Toast.makeText(this, "Oops!, are you facing issue? please call customer support", Toast.LENGTH_SHORT);
                        }else if (jsonObj.getString("reason").equals("INVALID PARAMETERS")) {
                            toast = Toast.makeText(this, "Oops!, are you facing issue? please call customer support", Toast.LENGTH_SHORT);
                        }else {
                            toast = Toast.makeText(this, "Oops!, are you facing issue?? please call customer support", Toast.LENGTH_SHORT);
                        }

                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception ex) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support \n ex = "+ex);
                }
            }
        } else {
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }

    }

    //------------ Start of ThreeSixtyRideGetaRideTask --------------

    private class ThreeSixtyRideGetaRideTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(GetRideNowActivity.this);
            progressDialog.setMessage("Please wait, getting ride details ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String webContent;
            try {
                webContent = downloadContent(params[0]);
            }catch(ConnectException e){
                isExceptionCame = true;
                webContent = "400";
            }catch(SocketTimeoutException e){
                isExceptionCame = true;
                webContent = "401";
            }catch(IOException e){
                isExceptionCame = true;
                webContent = "402";
            }catch(NullPointerException e){
                isExceptionCame = true;
                webContent = "404";
            }catch(NumberFormatException e){
                isExceptionCame = true;
                webContent = "405";
            }catch(Exception e){
                isExceptionCame = true;
                webContent = "403";
            }
            return webContent;
        }

        @Override
        protected void onPostExecute(String result) {
            if(isExceptionCame){
                isExceptionCame = false;
                progressDialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                progressDialog.dismiss();
                ThreeSixtyRideGetaRideTaskResult(result);
            }
        }

    }
    //------------ End of ThreeSixtyRideGetaRideTask ---------

    public boolean doCheckingBeforeSubmit(boolean isRideNow) {
        boolean result = false;

        // Re-reads both points from the text boxes, replacing any selected full strings with the
        // visible text.
        startPointStr = srcAutoCompleteTv.getText().toString();
        endPointStr = dstAutoCompleteTv.getText().toString();

        if(startPointStr.equalsIgnoreCase(""))
            displayMyToastMsg("Please select start point");
        else if(RideValidations.checkForSpecialCharactersSet2(startPointStr))
            displayMyToastMsg("Special characters are not allowed in start point");
        else if(endPointStr.equalsIgnoreCase(""))
            displayMyToastMsg("Please select drop point");
        else if(RideValidations.checkForSpecialCharactersSet2(endPointStr))
            displayMyToastMsg("Special characters are not allowed in drop point");
        else if(startPointStr.equalsIgnoreCase(endPointStr))
            displayMyToastMsg("Start and drop locations are same");
        else {

            // For airport trips the direction is chosen from the text: "City Airport" as pickup
            // gives "FromAirport", as drop gives "ToAirport"; the drop check runs second and wins
            // if both match, and "Old Airport" or "Airport Road" never count.
            if(tripTypeStr.equalsIgnoreCase("Airport") || tripTypeStr.equalsIgnoreCase("ToAirport") || tripTypeStr.equalsIgnoreCase("FromAirport")){
                if(startPointStr.contains("Airport") && !startPointStr.contains("Old Airport") && !startPointStr.contains("Airport Road")){
                    tripTypeStr = "FromAirport";
                }
                if(endPointStr.contains("Airport") && !endPointStr.contains("Old Airport") && !endPointStr.contains("Airport Road")) {
                    tripTypeStr = "ToAirport";
                }
            }


            if(typeStr.equalsIgnoreCase("later")){
                if(!rideLaterCheckFlag){
                    displayMyToastMsg("Please select date and time");
                    return false;
                }
            }

            // Only "Within City" trips are checked against TimeValidation's allowed hours; the
            // message quotes TimeValidation.postTimes.
            if(tripTypeStr.equalsIgnoreCase("Within City") && !TimeValidation.checkIsTimeValid(Integer.parseInt(currentHour),Integer.parseInt(currentMinute))) {
                displayMyToastMsg("You can request a ride in between "+ TimeValidation.postTimes);
                return false;
            }

            NetworkStatus networkStatClassObj = new NetworkStatus();
            boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());

            if (isNetworkAvailable) {

                String postReceiverUrl;

                // "#" is stripped from the name and pickup before encoding; bookingId carries
                // ticket, so a new request sends "UNKNOWN" and an edit sends the existing ticket.
                postReceiverUrl = "https://www.rides-backend.example/MyServlet?action=threeSixtyRequestRideEdit&city=" + encodeParam(cityStr) + "&mobile="+encodeParam(userIdStr)
                                +"&name="+encodeParam(nameStr.replace("#",""))+"&pickup="+encodeParam(startPointStr.replace("#",""))+"&drop="+encodeParam(endPointStr)
                                +"&date="+currentYear+"-"+currentMonth+"-"+currentDate
                                +"&time="+currentHour+":"+currentMinute+":00&gender="+encodeParam(genderStr)+"&nopsngs="+seats
                                +"&email="+encodeParam(emailStr.trim())+"&cabType=Shared,Sedan%20AC&luggage=0&advance=0&balance=0&bType=Advanced,"+encodeParam(tripTypeStr)+",listed"
                                +"&source=APP&tripType="+encodeParam(tripTypeStr)+"&bookingId="+encodeParam(ticket)+"&cab=NA&flightNo=NA"
                                +"&flightDelay=0&booking_Mobile="+encodeParam(userIdStr)+"&couponId=NA&btmpid="+encodeParam(btmpid);

                ThreeSixtyRideGetaRideTask getRideDetailsTaskObj = new ThreeSixtyRideGetaRideTask();
                getRideDetailsTaskObj.execute(postReceiverUrl.replace(" ", "%20"));
            }
            // Returns true once all checks pass; the request itself is sent only when a network is
            // available.
            return true;
        }
        return result;
    }

    /**
     * String.valueOf turns a null value into the text "null", so null fields are sent as that
     * literal; UTF-8 is a charset every Java platform must support.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Static so the framework can recreate it; it reads and writes the activity's static time
     * fields and views instead of holding a reference to the activity.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // Seeds the dialog from the current static hour and minute, which parse whether or not
            // they are zero padded.
            int hour = Integer.parseInt(currentHour);
            int minute = Integer.parseInt(currentMinute);

            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Stores the picked time unpadded, e.g. 9:05 becomes "9" and "5", and refreshes the
         * start-time label. In "later" mode the first pick clicks the later save button with
         * isNotClickedFlag set, so that click searches, and then marks a time as chosen.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            currentHour = String.valueOf(hourOfDay);
            currentMinute = String.valueOf(minute);

            ridenow_start_time.setText(TimeValidation.convertDateStrType2(currentYear+"-"+currentMonth+"-"+currentDate) + " " + TimeValidation.getTimeString(Integer.parseInt(currentHour),Integer.parseInt(currentMinute), true));

            if(typeStr.equalsIgnoreCase("later")) {
                if(!isNotClickedFlag){
                    isNotClickedFlag = true;
                    ridelater_save.performClick();
                }

                rideLaterCheckFlag = true;
            }else{
                rideLaterCheckFlag = false;
            }
        }
    }

    /**
     * Static for the same reason as TimePickerFragment; it only changes the date statics and the
     * label and leaves rideLaterCheckFlag alone.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener  {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = Integer.parseInt(currentYear);
            // DatePickerDialog months are zero-based, so the stored one-based month is reduced by
            // one here and increased again in onDateSet, e.g. "3" is shown as index 2.
            int month = Integer.parseInt(currentMonth)-1;
            int day = Integer.parseInt(currentDate);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            currentYear = String.valueOf(year);
            currentMonth = String.valueOf(month+1);
            currentDate = String.valueOf(day);

            ridenow_start_time.setText(TimeValidation.convertDateStrType2(currentYear+"-"+currentMonth+"-"+currentDate) + " " + TimeValidation.getTimeString(Integer.parseInt(currentHour),Integer.parseInt(currentMinute), true));
        }
    }

    /**
     * Orders map entries by value: entries are copied into a list, sorted by their Comparable
     * values and reinserted into a LinkedHashMap that keeps that order. Values must be mutually
     * Comparable, Longs here; Collections.sort is stable, so equal values keep the input map's
     * iteration order.
     */
    private Map sortByComparator(Map unsortMap) {

        List list = new LinkedList(unsortMap.entrySet());

        // sort list based on comparator
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        // put sorted list into map again
        //LinkedHashMap make sure order in which keys were inserted
        Map sortedMap = new LinkedHashMap<>();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /**
     * Searches with the destination when both points are set, in "rideLater" mode only after a
     * time was picked; with only a pickup it searches by pickup; with no pickup it does nothing.
     */
    public void getRidesIfNeeded() {
        if((!startPointStr.equalsIgnoreCase("")) && (!endPointStr.equalsIgnoreCase(""))) {
            if(typeStr.equalsIgnoreCase("rideLater")) {
                if(rideLaterCheckFlag) {
                    callGetRidesNow(true);
                }
            }else {
                callGetRidesNow(true);
            }

        }else {
            if(!startPointStr.equalsIgnoreCase("")) {
                callGetRidesNow(false);
            }
        }
    }

    /**
     * Shows a non-cancelable popup telling the user verification is pending; only the OK button
     * closes it.
     */
    public void showMyVerificationSuccessPopup(){
        LayoutInflater li = LayoutInflater.from(this);

        View promptsView = li.inflate(R.layout.popup_generic, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final String tempStr1 = "<font color=#ff404040>Oops!</font><br/><br/>";
        final String tempStr2 ="<font color=#ff404040 size=18>You are not a verified user. Verification is under process.<br/></font>";
        final String tempStr3 ="<font color=#ff404040 size=18>For any queries, please contact customer support on 5550100100<br/></font>";

        final String tempStr = tempStr1 + tempStr2 + tempStr3;

        TextView genericTextView = (TextView) promptsView.findViewById(R.id.generic_popup_text_id);
        // The HTML string is rendered as a spannable so a size span can be applied over it.
        genericTextView.setText(Html.fromHtml(tempStr), TextView.BufferType.SPANNABLE);
        Spannable spanText = (Spannable) genericTextView.getText();
        // Scales the whole text to 0.8 of its size, from index 0 to the full length.
        spanText.setSpan(new RelativeSizeSpan(0.8f), 0, genericTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        //Button definition
        Button okBtn = (Button) promptsView.findViewById(R.id.generic_popup_ok_btn_id);

        //Button events handler
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the feedback screen with the stored mobile and fixed "NA" booking fields;
     * sharedPreferences must already be set, which fillFilterValues ensures.
     */
    public void ShowFeedbackActivity(){
        String mobile = sharedPreferences.getString("mobile","");
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        feedbackIntent.putExtra("mobile", mobile);
        feedbackIntent.putExtra("bookingid", "NA");
        feedbackIntent.putExtra("tmpbookingid", "NA");
        feedbackIntent.putExtra("date", "NA");
        feedbackIntent.putExtra("time", "NA");
        feedbackIntent.putExtra("reqtype", "Request");
        feedbackIntent.putExtra("type", "auto");
        feedbackIntent.putExtra("from", "request");
        startActivity(feedbackIntent);
    }

    /**
     * Back sets MainActivity.newPosition to 4 and finishes without a result instead of using the
     * default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.newPosition = 4;
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
        This function catches the Activity results with results code and process further
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Intent resultIntent = new Intent();
            MainActivity.newPosition = 3;
            resultIntent.putExtra("subcategory", 1);
            resultIntent.putExtra("actiontype", 6);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Sends an error report only when a network is available; it sets the static
     * MailExceptionTask.context before running ErrorEmailTask with a "$"-separated user, class,
     * fragment and method header and the exception.
     */
    public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {

        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());

        if (isNetworkAvailable) {
            MailExceptionTask.context = getApplicationContext();
            new ErrorEmailTask(GetRideNowActivity.this).execute(" User ID: Mobile -" + userIdStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
        }
    }



}
