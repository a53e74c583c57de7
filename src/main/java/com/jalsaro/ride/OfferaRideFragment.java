/*
 * Runs the screen where a user offers a ride: choose a ride mode and vehicle, enter start and drop
 * points with place suggestions, set date, time, seats, rate, wait time, restrictions and
 * preferred pickup points, then submit. Most form state lives in fields. Many fields are static so
 * the static nested date and time picker dialogs can read and write the journey date, time and
 * their labels without holding a fragment reference. onActivityCreated loads saved user data and
 * any edit arguments, binds views and wires listeners. onClick handles taps and the ordered submit
 * checks, then builds one GET URL of encoded values and sends it through a Volley queue.
 * postaRideTaskResult turns the JSON array reply into either a confirmation dialog with a form
 * reset or a toast for the server's reason, and failures are reported through sendErrorEmail.
 */
package com.jalsaro.ride;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.syleza.sdk.QG;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;
import com.jalsaro.validation.TimeValidation;

import java.io.File;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initialiseAllTheLayoutResources registers the fragment as the click listener for most form
 * views, so onClick dispatches on the view id. Views that get their own listener later in
 * onActivityCreated no longer reach onClick, because a view keeps only one click listener.
 */
public class OfferaRideFragment extends Fragment implements View.OnClickListener {
    TextView withincityTv, outstationTv, airportTv, destnationTitleTv, vehicleNameTvSpinner, pickupOrDropTitleTv;
    /**
     * These are static so the static picker fragments and fillDefaultDateAndTimeDetails can update
     * the labels. They point at the views of the most recently bound layout.
     */
    static TextView vehCapacityTv, regDateStartTitleTv, regDateEndTitleTv, regDateStartTv, regDateEndTv, waitTimeTv;
    TextView autoTv, taxiTv, carTv, bikeTv;
    ImageView carTypeVehicle, carTypeVehicleImgBg;
    ImageView bikeTypeVehicle, bikeTypeVehicleImgBg;
    ImageView taxiTypeVehicle, taxiTypeVehicleImgBg;
    ImageView autoTypeVehicle, autoTypeVehicleImgBg;
    ImageView plusImg, waitTimePlusImg;
    ImageView minusImg, waitTimeMinusImg;
    ImageView TimeImageView_1, addPickupPointImgView, DateImageView_1, incrementImg, decrementImg, regDateStartImg, regDateEndImg;
    ImageView addVehicleImgeView;
    ImageView noSmokingImg, noDrinkingImg, noFoodImg, noPetsImg, noSmokingbgImg, noDrinkingBgImg, noFoodBgImg, noPetsBgImg;
    LinearLayout ridefreqLlyt, toLocLlyt, prefPickupDynamicLayout;
    RadioGroup rideFreqRadGroup;
    TextView helpLinkTv;
    static TextView dateTextView_1, timeTextView_1;
    static TextView dateTv_1, timeTv_1;
    Button postaRideBtn;
    String gFragmentName = "OfferaRideFragment";
    /**
     * isExceptionCame is set by PostaRideRideTask.doInBackground when a request fails.
     * onPostExecute reads it and clears it, so one failed run does not change how the next result
     * is handled.
     */
    boolean isExceptionCame = false, isEdit = false;
    /**
     * Sent as the ticket parameter. It stays "UNKNOWN" for a new offer and holds the edited ride's
     * ticket when onActivityCreated finds edit arguments.
     */
    String ticketCodeStr = "UNKNOWN";
    /**
     * Built at submit by joining the preferred pickup points with "@". For example, three points
     * A, B and C are sent as "A@B@C".
     */
    String prefPickupPoints = "";
    /**
     * Ordered list of preferred pickup points, kept in step with pickupHashMap. The list gives the
     * display order, the send order and the positions the delete icons use. The map (each text
     * mapped to itself) gives the duplicate checks.
     */
    ArrayList<String> pickupArrList = new ArrayList<>();
    HashMap<String, String> pickupHashMap = new HashMap<String, String>();
    HashMap<String, String> citymap;
    /**
     * Filled in onActivityCreated from the comma-separated "unverifiedveh" preference, with each
     * listed vehicle mapped to "No".
     */
    HashMap<String, String> vehUnverifiedMap = new HashMap<String, String>();
    /**
     * Restriction bits sent as the restricts parameter, toggled in onClick and replayed from edit
     * arguments.
     */
    int restrictionFlag = 0;
    String nameStr = "", genderStr = "", emailStr = "", mobileNumberStr = "", pickupStr = "", dropStr = "", cityNameStr = "", verifiedStr = "0", autoVehNameStr = "", taxiVehNameStr = "", gVehNameStr = "", gVehNoStr = "";
    Calendar cal = Calendar.getInstance();
    /**
     * Holds only the entries of the currently selected vehicle type, each as "name
     * (number),position". vehiclesAdapter shows these in the chooser popup.
     */
    List<String> vehiclesList = new ArrayList<String>();
    /**
     * Maps "name (number)" of every saved vehicle, of any type, to "type,flag" taken from fields 0
     * and 5 of its record. setVehiclesList fills it, and the popup and setTheVehicleName use it to
     * find a vehicle's type.
     */
    HashMap<String, String> vehListHaspMap = new HashMap<String, String>();
    private View view;
    AlertDialog dialog;
    String[] popUpContents, vehListArr;
    static Context context;
    /**
     * View id of the ride mode underline that is currently highlighted. The value -1 means none,
     * and setTextViewColor skips it.
     */
    int prevTripSelected = -1;
    FragmentManager mFragmentManager;
    LinearLayout lin_spinn_veh_name, lin_veh_name;
    AutoCompleteTextView pickupLocAutoCompleteTV, dropLocAutoCompleteTV, preferredPickupAutoCompleteTV;
    EditText edt_postaride_ride_veh_name, rateEt;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor mEditor;
    ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    TextView postaride_offertext;
    List<String> settingsList;
    PopupWindow settingsPopup, vehiclesPopup;
    /**
     * Captured in onActivityCreated. The date picker compares each chosen date with it to decide
     * whether the label reads "Today".
     */
    static Calendar today;
    /**
     * Three date sets, each as year, zero-based month and day. Set 1 is the journey date, with
     * hour1 and minute1 as its time; set 2 is the schedule start and set 3 the schedule end.
     */
    static int day3, month3, year3, day2, month2, year2, day1, month1, year1, hour1, minute1;
    /**
     * Dates are kept as yyyy-MM-dd strings and the time as H:m:00, the form the request URL
     * carries.
     */
    static String jSentDateStr, jSentStartDateStr, jSentEndDateStr, jSentTimeStr;
    /**
     * Selects which date set the next DatePickerFragment edits: 997 is the journey date, 998 the
     * schedule start and 999 the schedule end. Click listeners must set it before they open the
     * dialog.
     */
    static int pickerType = 997;
    /**
     * True when the fragment was opened with edit arguments. The confirmation's done button then
     * finishes the activity, setTheVehicleName restores the edited vehicle, and the offer popup is
     * not shown.
     */
    boolean where = false;
    View popupView;
    boolean isFirstTime = true, setflag = false;
    int gap = 0;
    String vehicleListStr = "";
    LinearLayout mainLayout;
    /**
     * Ride frequency taken from the radio group. When it is true, submit forces the schedule start
     * and end dates to the journey date.
     */
    static boolean isRideJustOnce = true;
    /**
     * Current ride mode and vehicle, static so the pickers and the vehicles popup see the same
     * values. rideModeStr holds "Within City" (setTheVehicleName stores it as "Within city"),
     * "ToAirport", "FromAirport" or "Outstation". Comparisons ignore case.
     */
    static String rideModeStr = "Within City", vehNameStr = "", vehTypeStr = "4 Wheeler", vehNumStr = "";

    //button onClick method
    @Override
    public void onClick(View v) {
        // A vehicle type's icon and its background circle share one case. Every case ends in
        // break, so during submit the first failing check shows a toast and stops.
        switch (v.getId()) {
            case R.id.postaride_ride_mode_withincity_tv_id:
                // setTheVehicleName rewrites the mode as "Within city" and highlights that
                // underline. The labels go back to start and drop point, and the last pickup and
                // drop text is restored into the fields.
                rideModeStr = "Within City";
                setTheVehicleName();
                pickupOrDropTitleTv.setText("Start Point");
                destnationTitleTv.setText("Drop Point");
                dropLocAutoCompleteTV.setHint("Enter drop point");
                pickupLocAutoCompleteTV.setText(pickupStr);
                dropLocAutoCompleteTV.setText(dropStr);
                break;
            case R.id.postaride_ride_mode_airport_tv_id:
                // The airport tap starts as "ToAirport". If a 2 wheeler or Auto is selected,
                // setTheVehicleName forces the mode back to "Within city", which the check below
                // leaves in place. So the mode becomes "FromAirport" only when the vehicle is
                // allowed, and submit later chooses To or From again from the place names.
                rideModeStr = "ToAirport";
                setTheVehicleName();
                pickupOrDropTitleTv.setText("Start Point");
                // With a 2 wheeler selected, its name, number and chooser label are cleared so no
                // bike is sent with a non-city ride.
                if (vehTypeStr.equalsIgnoreCase("2 Wheeler")) {
                    vehNumStr = ""; vehNameStr = ""; vehicleNameTvSpinner.setText("");
                }
                if (!rideModeStr.equalsIgnoreCase("Within City")) {
                    rideModeStr = "FromAirport";
                }
                if (vehTypeStr.equalsIgnoreCase("2 Wheeler")) {
                    vehNumStr = ""; vehNameStr = ""; vehicleNameTvSpinner.setText("");
                }
                pickupLocAutoCompleteTV.setText(pickupStr);
                dropLocAutoCompleteTV.setText(dropStr);
                break;
            case R.id.postaride_ride_mode_outstation_tv_id:
                // Outstation relabels the drop field as the destination. As with the airport case,
                // setTheVehicleName pulls the mode back to within city when a 2 wheeler or Auto is
                // selected.
                rideModeStr = "Outstation";
                setTheVehicleName();
                pickupOrDropTitleTv.setText("Start Point");
                destnationTitleTv.setText("Destination");
                dropLocAutoCompleteTV.setHint("Enter destination");
                if (vehTypeStr.equalsIgnoreCase("2 Wheeler")) {
                    vehNumStr = ""; vehNameStr = ""; vehicleNameTvSpinner.setText("");
                }
                pickupLocAutoCompleteTV.setText(pickupStr);
                dropLocAutoCompleteTV.setText(dropStr);
                break;
            case R.id.postaride_veh_type_4wheeler_id:
            case R.id.postaride_veh_type_4wheeler_bg_id:
                // The car type rebuilds the vehicle list for the new type before setTheVehicleName
                // picks a default vehicle from it. It then shows the saved-vehicle chooser in
                // place of the free-text field and moves the blue highlight to the car.
                vehTypeStr = "4 Wheeler";
                setVehiclesList();
                setTheVehicleName();
                lin_spinn_veh_name.setVisibility(View.VISIBLE);
                lin_veh_name.setVisibility(View.GONE);
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                carTv.setTextColor(getResources().getColor(R.color.blue));
                bikeTv.setTextColor(getResources().getColor(R.color.black_text_color));autoTv.setTextColor(getResources().getColor(R.color.black_text_color));taxiTv.setTextColor(getResources().getColor(R.color.black_text_color));

                carTypeVehicle.setImageResource(R.mipmap.map_car_blue);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_gray);taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_gray);autoTypeVehicle.setImageResource(R.mipmap.map_auto_gray);
                break;
            case R.id.postaride_veh_type_2wheeler_id:
            case R.id.postaride_veh_type_2wheeler_bg_id:
                // Bikes are refused for any mode other than within city. Otherwise the within city
                // underline is highlighted before the type changes to "2 Wheeler".
                if (!rideModeStr.equalsIgnoreCase("Within City")) {
                    displayMyToastMsg("Bike/Auto is allowed only for within city rides");
                    break;
                }
                setTextViewColor(prevTripSelected, R.color.white);
                prevTripSelected = R.id.postaride_withincity_line_id;
                setTextViewColor(prevTripSelected, R.color.blue);
                vehTypeStr = "2 Wheeler";
                setVehiclesList();
                setTheVehicleName();
                lin_spinn_veh_name.setVisibility(View.VISIBLE);
                lin_veh_name.setVisibility(View.GONE);
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                carTv.setTextColor(getResources().getColor(R.color.black_text_color));
                bikeTv.setTextColor(getResources().getColor(R.color.blue));taxiTv.setTextColor(getResources().getColor(R.color.black_text_color));autoTv.setTextColor(getResources().getColor(R.color.black_text_color));
                carTypeVehicle.setImageResource(R.mipmap.map_car_gray);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_blue);taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_gray);autoTypeVehicle.setImageResource(R.mipmap.map_auto_gray);
                break;
            case R.id.postaride_veh_type_taxi_id:
            case R.id.postaride_veh_type_taxi_bg_id:
                // Taxi keeps the current ride mode. It hides the chooser and shows a free-text
                // field where the driver types the name and number, which submit reads into
                // vehNumStr.
                vehTypeStr = "Taxi";
                setTheVehicleName();
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                carTv.setTextColor(getResources().getColor(R.color.black_text_color));
                bikeTv.setTextColor(getResources().getColor(R.color.black_text_color));taxiTv.setTextColor(getResources().getColor(R.color.blue));autoTv.setTextColor(getResources().getColor(R.color.black_text_color));
                lin_spinn_veh_name.setVisibility(View.GONE);
                lin_veh_name.setVisibility(View.VISIBLE);
                edt_postaride_ride_veh_name.setHint("Enter Vehicle name and number");
                carTypeVehicle.setImageResource(R.mipmap.map_car_gray);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_gray);taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_blue);autoTypeVehicle.setImageResource(R.mipmap.map_auto_gray);
                break;
            case R.id.postaride_veh_type_auto_id:
            case R.id.postaride_veh_type_auto_bg_id:
                // Auto follows the bike rule on ride mode. Like taxi, it takes its number from the
                // free-text field instead of the saved vehicle list.
                if (!rideModeStr.equalsIgnoreCase("Within City")) {
                    displayMyToastMsg("Auto/Bike is allowed only for within city rides");
                    break;
                }
                vehTypeStr = "Auto";
                setTextViewColor(prevTripSelected, R.color.white);
                prevTripSelected = R.id.postaride_withincity_line_id;
                setTextViewColor(prevTripSelected, R.color.blue);
                setTheVehicleName();
                lin_spinn_veh_name.setVisibility(View.GONE);
                lin_veh_name.setVisibility(View.VISIBLE);
                edt_postaride_ride_veh_name.setHint("Enter Auto number");
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                carTv.setTextColor(getResources().getColor(R.color.black_text_color));
                bikeTv.setTextColor(getResources().getColor(R.color.black_text_color));taxiTv.setTextColor(getResources().getColor(R.color.black_text_color));autoTv.setTextColor(getResources().getColor(R.color.blue));

                carTypeVehicle.setImageResource(R.mipmap.map_car_gray);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_gray);taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_gray);autoTypeVehicle.setImageResource(R.mipmap.map_auto_blue);
                break;
            case R.id.postaride_add_vehicle_img_id:
                // Opens vehicle registration with request code 4 and "from" set to "1".
                // onActivityResult acts only on code 6, so the new vehicle appears when onResume
                // reloads the saved list.
                Intent addVehicleIntent = new Intent(context, VehicleRegisterActivity.class);
                addVehicleIntent.putExtra("from", "1");
                startActivityForResult(addVehicleIntent, 4);
                break;
            case R.id.pref_pickup_add_img_view_id:
                // Adds a typed preferred pickup point after three checks: the text is not empty,
                // it is not already a key of pickupHashMap, and RideValidations finds no
                // disallowed characters. The point then goes into both collections, the input is
                // cleared and all chip rows are rebuilt.
                String tmpPickupStr = preferredPickupAutoCompleteTV.getText().toString().trim();
                if (tmpPickupStr.equalsIgnoreCase("")) {
                    displayMyToastMsg("Please enter pickup point");
                    break;
                }
                if (pickupHashMap.containsKey(tmpPickupStr)) {
                    displayMyToastMsg("Selected pickup point is already present");
                    break;
                }
                if (RideValidations.checkForSpecialCharactersSet2(tmpPickupStr)) {
                    displayMyToastMsg("Special characters are not allowed in preferred pickup point");
                    break;
                }
                pickupHashMap.put(tmpPickupStr, tmpPickupStr);
                pickupArrList.add(tmpPickupStr);
                preferredPickupAutoCompleteTV.setText("");
                setMyPreferredPointsButtonsLayout(tmpPickupStr);
                break;
            case R.id.vehicle_capacity_plus_img_id:
                hideKeyboardIfOpened();
                // Seats for a 2 wheeler are pinned at 1. Other types step up to a maximum of 4: 3
                // becomes 4, and a further tap leaves 4.
                int capacity = Integer.parseInt(vehCapacityTv.getText().toString().trim());
                if (vehTypeStr.equalsIgnoreCase("2 Wheeler")) {
                    vehCapacityTv.setText("1");
                    break;
                }
                if (capacity < 4) {
                    vehCapacityTv.setText("" + (++capacity));
                }
                break;
            case R.id.vehicle_capacity_minus_img_id:
                hideKeyboardIfOpened();
                // Steps seats down with a floor of 1, so a tap at 1 changes nothing.
                int capacity_1 = Integer.parseInt(vehCapacityTv.getText().toString().trim());
                if (capacity_1 > 1) {
                    vehCapacityTv.setText("" + (--capacity_1));
                }
                break;
            // restrictions are bit flags: 1 food, 2 smoking, 4 drinking, 8 pets
            case R.id.restriction_no_food_img_id:
            case R.id.restriction_no_food_bgimg_id:
                hideKeyboardIfOpened();
                // XOR toggles the bit, so a second tap clears it. For example, food then drinking
                // gives 1^4 = 5, and food again gives 4. The blue or grey background follows the
                // bit.
                restrictionFlag = restrictionFlag ^ 1;
                if ((restrictionFlag & 1) == 1) {
                    noFoodBgImg.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    noFoodBgImg.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;
            case R.id.restriction_no_smoking_img_id:
            case R.id.restriction_no_smoking_bgimg_id:
                hideKeyboardIfOpened();
                restrictionFlag = restrictionFlag ^ 2;
                if ((restrictionFlag & 2) == 2) {
                    noSmokingbgImg.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    noSmokingbgImg.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;
            case R.id.restriction_no_drinking_img_id:
            case R.id.restriction_no_drinking_bgimg_id:
                hideKeyboardIfOpened();
                restrictionFlag = restrictionFlag ^ 4;
                if ((restrictionFlag & 4) == 4) {
                    noDrinkingBgImg.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    noDrinkingBgImg.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;
            case R.id.restriction_no_pet_img_id:
            case R.id.restriction_no_pet_bgimg_id:
                hideKeyboardIfOpened();
                restrictionFlag = restrictionFlag ^ 8;
                if ((restrictionFlag & 8) == 8) {
                    noPetsBgImg.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    noPetsBgImg.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;
            case R.id.postaride_submit_btn_id:
                hideKeyboardIfOpened();
                // Submit checks run in a fixed order, and the first failure shows a toast and
                // breaks out of the switch.
                if (rideModeStr.equals("")) {
                    displayMyToastMsg("Please select ride mode");
                    break;
                }
                // Auto and Taxi read the free-text field into vehNumStr and send an empty vehicle
                // name; an empty field stops the submit with the error shown on the field. Other
                // types must already have vehNumStr from a chosen saved vehicle.
                if (vehTypeStr.equalsIgnoreCase("Auto") || vehTypeStr.equalsIgnoreCase("Taxi")) {
                    if(vehTypeStr.equalsIgnoreCase("Auto")){
                        vehTypeStr = "Auto";
                    }else{
                        vehTypeStr = "Taxi";
                    }

                    vehNumStr = edt_postaride_ride_veh_name.getText().toString();
                    if (vehNumStr.equalsIgnoreCase("")) {
                        displayMyToastMsg("Please Enter Auto or Taxi Details");
                        edt_postaride_ride_veh_name.setError("Please Enter Auto or Taxi Details");
                        edt_postaride_ride_veh_name.requestFocus();
                        break;
                    }
                    vehNameStr = "";
                } else {
                    if (vehNumStr.equalsIgnoreCase("")) {
                        displayMyToastMsg("Please select vehicle number");
                        break;
                    }
                }
                // Pickup and drop are read fresh from the fields here. The comparison ignores
                // case, so two empty fields also count as the same place and stop at this message.
                pickupStr = pickupLocAutoCompleteTV.getText().toString().trim();
                dropStr = dropLocAutoCompleteTV.getText().toString().trim();
                if (pickupStr.equalsIgnoreCase(dropStr)) {
                    displayMyToastMsg("Pickup and drop locations are same");
                    break;
                }
                // For airport modes the final direction comes from the place text. A pickup
                // containing "Airport" (but not "Old Airport" or "Airport Road") gives
                // FromAirport, and a matching drop gives ToAirport. The drop test runs last, so it
                // wins when both match. Example: pickup "City Airport Terminal" with drop "Park
                // Street" gives FromAirport.
                if (rideModeStr.equalsIgnoreCase("Airport") || rideModeStr.equalsIgnoreCase("ToAirport") || rideModeStr.equalsIgnoreCase("FromAirport")) {
                    if (pickupStr.contains("Airport") && !pickupStr.contains("Old Airport") && !pickupStr.contains("Airport Road"))
                        rideModeStr = "FromAirport";
                    if (dropStr.contains("Airport") && !dropStr.contains("Old Airport") && !dropStr.contains("Airport Road"))
                        rideModeStr = "ToAirport";
                }
                if (pickupStr.equals("")) {
                    displayMyToastMsg("Please select pickup/drop point");
                    break;
                }
                if (RideValidations.checkForSpecialCharactersSet2(pickupStr)) {
                    displayMyToastMsg("Special characters are not allowed for pickup/drop point");
                    break;
                }
                if (dateTv_1.getText().toString().equals("")) {
                    displayMyToastMsg("Please enter journey date");
                    break;
                }
                if (timeTv_1.getText().toString().equals("")) {
                    displayMyToastMsg("Please enter journey time");
                    break;
                }
                // Within city rides must fall inside the posting window that onActivityCreated
                // parsed from the "posttimes" preference.
                if (rideModeStr.equalsIgnoreCase("Within City") && !TimeValidation.checkIsTimeValid(hour1, minute1)) {
                    displayMyToastMsg("You can offer a ride in between " + TimeValidation.postTimes);
                    break;
                }
                // A recurring ride needs its end date at least 1 ahead of the journey date, as
                // TimeValidation.getDifferenceTime measures it.
                if (!isRideJustOnce && TimeValidation.getDifferenceTime(jSentEndDateStr, jSentDateStr) < 1) {
                    displayMyToastMsg("End date should be always greater than start date");
                    break;
                } else {
                    // "ridevalues" holds comma-separated minimum lead times in minutes: field 0
                    // for within city, field 4 for outstation and field 2 for any other mode.
                    // Example: with "30,0,60,0,120,0", an outstation ride must start at least 120
                    // minutes from now. The all-zero default gives a minimum of 0.
                    String rideValuesStr = sharedPreferences.getString("ridevalues", "0,0,0,0,0,0");
                    String occupationStr = sharedPreferences.getString("occupation", "NA");
                    int tmpMinutes = Integer.parseInt(rideValuesStr.split(",")[0]);
                    int postarideminTimeInMinutes;
                    if (rideModeStr.equalsIgnoreCase("Within City")) {
                        postarideminTimeInMinutes = Integer.parseInt(rideValuesStr.split(",")[0]);
                    } else if (rideModeStr.equalsIgnoreCase("Outstation")) {
                        postarideminTimeInMinutes = Integer.parseInt(rideValuesStr.split(",")[4]);
                    } else {
                        postarideminTimeInMinutes = Integer.parseInt(rideValuesStr.split(",")[2]);
                    }
                    // Compares the lead time from now to the chosen date and time with the minimum
                    // for the mode, and only then checks places, seats and dates.
                    if (TimeValidation.getDifferenceTimeInMinutes(jSentDateStr, jSentTimeStr) >= postarideminTimeInMinutes) {
                        if (isPickupDropLocationsEntered()) {
                            if (timeTv_1.getText().equals("")) {
                                Toast toast = Toast.makeText(context, "Please select pickup time", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                break;
                            } else if (dateTv_1.getText().equals("")) {
                                Toast toast = Toast.makeText(context.getApplicationContext(), "Please select pickup date", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                break;
                            } else if (vehCapacityTv.getText().toString().equals("")) {
                                vehCapacityTv.setText("1");
                                displayMyToastMsg("Please enter number of vacancy seats");
                                break;
                            } else {
                                // An empty or zero rate is normalised to "0" in both the field and
                                // the value sent.
                                String rateStr = rateEt.getText().toString();
                                if (rateStr.equals("0") || rateStr.equals("")) {
                                    rateEt.setText("0");
                                    rateEt.setHint("0");
                                    rateStr = "0";
                                }
                                // A one-time ride sends the journey date as both the schedule
                                // start and the schedule end.
                                if (isRideJustOnce) {
                                    jSentStartDateStr = jSentDateStr;
                                    jSentEndDateStr = jSentDateStr;
                                }
                                // Both schedule labels must have text whatever the ride frequency.
                                if (regDateStartTv.getText().toString().equalsIgnoreCase("")) {
                                    displayMyToastMsg("Please enter the schedule start date");
                                    break;
                                }
                                if (regDateEndTv.getText().toString().equalsIgnoreCase("")) {
                                    displayMyToastMsg("Please enter the schedule end date");
                                    break;
                                }
                                // Joins the points in insertion order, for example A, B and C
                                // become "A@B@C"; a single point is sent as it is.
                                if (pickupHashMap.size() > 0) {
                                    if (pickupHashMap.size() == 1) {
                                        prefPickupPoints = pickupArrList.get(0);
                                    } else {
                                        prefPickupPoints = pickupArrList.get(0);
                                        for (int loopCnt = 1; loopCnt < pickupHashMap.size(); loopCnt++) {
                                            prefPickupPoints = prefPickupPoints + "@" + pickupArrList.get(loopCnt);
                                        }
                                    }
                                }
                                if (isRideJustOnce) {
                                    jSentEndDateStr = jSentDateStr;
                                }
                                // Every text value goes through encodeParam, and "#" is removed
                                // from the place texts first. The restricts and reqaftrcncl values
                                // are appended as a raw int and boolean. The wait value gets
                                // "%20mins" appended. The from parameter falls back to the journey
                                // date when no schedule start was picked.
                                String postReceiverUrl = "https://www.rideservice.example/MyServlet?action=threesixtyPostARideNew"
                                        + "&city=" + encodeParam(cityNameStr) + "&mobile=" + encodeParam(mobileNumberStr) + "&name=" + encodeParam(nameStr) + "&pickup=" + encodeParam(pickupStr.replace("#", ""))
                                        + "&drop=" + encodeParam(dropStr.replace("#", "")) + "&date=" + encodeParam(jSentDateStr) + "&time=" + encodeParam(jSentTimeStr) + "&gender=" + encodeParam(genderStr) + "&email=" + encodeParam(emailStr.trim()) + "&vehicelName=" + encodeParam(vehNameStr)
                                        + "&vehicleType=" + encodeParam(vehTypeStr) + "&vehicleNo=" + encodeParam(vehNumStr) + "&rate=" + encodeParam(rateStr.trim())
                                        + "&tripType=" + encodeParam(rideModeStr) + "&seats=" + encodeParam(vehCapacityTv.getText().toString()) + "&restricts="
                                        + restrictionFlag + "&ticket=" + encodeParam(ticketCodeStr)
                                        + "&reqaftrcncl=" + isRideJustOnce + "&wait=" + encodeParam(waitTimeTv.getText().toString().trim()) + "%20mins"
                                        + "&from=" + encodeParam(jSentStartDateStr != null ? jSentStartDateStr : jSentDateStr) + "&to=" + encodeParam(jSentEndDateStr)
                                        + "&preferred_points=" + encodeParam(prefPickupPoints.replace("#", "")) + "&preferred_times=00:00:00"
                                        + "&occupation=" + encodeParam(occupationStr);
                                // The final replace turns any raw space still in the URL into %20
                                // before the request is queued.
                                sendPostaRideUrlRequest(postReceiverUrl.replace(" ", "%20"));
                            }
                        }
                    } else {
                        // Shown when the lead time is too short. A minimum of 0 gets the simpler
                        // message that the journey must be later than now.
                        if (postarideminTimeInMinutes == 0) {
                            displayMyToastMsg("Your journey time should be always greater than the current time");
                        } else {
                            displayMyToastMsg("Your journey time should be atleast " + postarideminTimeInMinutes + " minutes more than the current time");
                        }
                    }
                }
                break;
        }
    }

    /**
     * AsyncTask that runs downloadContent off the main thread behind a non-cancelable progress
     * dialog and hands the response body to postaRideTaskResult. On failure it shows the message
     * ErrorMessageClass picks for its result code.
     */
    private class PostaRideRideTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait, waiting for confirmation...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Result codes by failure: 400 connect, 401 timeout, 402 other I/O, 404 null pointer,
            // 405 number format and 403 anything else. The connect and timeout exceptions are
            // IOException subclasses, so they must be caught before IOException; the runtime cases
            // must come before the final Exception catch.
            String result = "0";
            try {
                result = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                result = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                result = "401";
            } catch (IOException IoEx) {
                isExceptionCame = true;
                // The Throwable is created in this method, so trace[0] names doInBackground as the
                // method in the error report.
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(IoEx, context.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                result = "402";
            } catch (NullPointerException nullPointerEx) {
                isExceptionCame = true;
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(nullPointerEx, context.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                result = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                result = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(e, context.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                result = "403";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed on both paths. The shared flag is cleared before the message
            // is shown, so a later run starts clean.
            if (isExceptionCame) {
                progressDialog.dismiss();
                isExceptionCame = false;
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                progressDialog.dismiss();
                postaRideTaskResult(result);
            }
        }
    }

    /**
     * Reads the whole response body as text in 1024-char chunks using the platform default
     * charset, with a 40 second connect timeout. On IOException it reports and logs the error,
     * then rethrows so the task can map it to a result code. The connection is disconnected in
     * finally on every path.
     */
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(40000);
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (IOException ex) {
            Throwable stack = new Throwable().fillInStackTrace();
            StackTraceElement[] trace = stack.getStackTrace();
            sendErrorEmail(ex, context.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
            Log.e("360RIDE", "Error in GetaRideMapFragment()Places API URL IOException ", ex);
            throw ex;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return jsonResults.toString();
    }

    /**
     * Sends the prepared URL as a Volley JsonArrayRequest behind a non-cancelable progress dialog.
     * The dialog is shown first and dismissed on the offline, success and error paths. The queue
     * is created on first use, kept in requestQueue and reused until onDestroy stops it.
     */
    public void sendPostaRideUrlRequest(String urlString) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait, waiting for confirmation...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (!checkNetworkAvailabilty()) {
            progressDialog.dismiss();
            displayMyToastMsg("No internet connection, please check");
        }
        else {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            RequestQueue queue = requestQueue;
            // The parsed array is turned back into text because postaRideTaskResult takes a string
            // and parses it again.
            JsonArrayRequest req = new JsonArrayRequest(urlString,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            progressDialog.dismiss();
                            Log.d("", response.toString());
                            postaRideTaskResult(response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    VolleyLog.d("", "Error: " + error.getMessage());
                    // Any Volley error, including timeouts and replies that are not a JSON array,
                    // ends in a generic slow-connection message, or the offline message when the
                    // device has no network.
                    checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                }
            }
            );
            queue.add(req);
        }
    }

    /**
     * Expects a JSON array whose first object has "result" set to "true" or "false", with "reason"
     * on failure and "time" for INVALID TIME. Success shows a confirmation dialog and resets the
     * form; failure maps known reasons to toasts. A null, empty or "null" reply gives a connection
     * message. Any parse or missing-key error falls to the final catch, which closes the dialog,
     * reports the exception and shows its cause.
     */
    public void postaRideTaskResult(String res) {
        JSONArray JSONArrayObj = null;
        if (res != null && !res.equals("") && !res.equals("null"))
        {
            try {
                JSONArrayObj = new JSONArray(res);
                if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                    hideKeyboardIfOpened();
                    ridefreqLlyt.setVisibility(View.VISIBLE);
                    rideFreqRadGroup.setVisibility(View.VISIBLE);
                    LayoutInflater li = LayoutInflater.from(context);
                    View promptsView = li.inflate(R.layout.booking_confirm_popup, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setView(promptsView);
                    dialog = alertDialogBuilder.create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The dialog can only be closed with its done button, so the form reset below
                    // happens behind it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Button doneBookingBtnTv = (Button) dialog.findViewById(R.id.done_booking_tv_id);
                    doneBookingBtnTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (where) {
                                // an edited ride goes back to My offered rides, which reloads (isPostEdited)
                                getActivity().finish();
                                return;
                            }
                            // A new offer marks menu entry 7 in MainActivity and replaces the
                            // container with MyPostRidesHistoryFragment. The transaction is added
                            // to the back stack, so back returns to this screen.
                            MainActivity.menuAdapter.setSelectedPosition(7);
                            MainActivity.menuAdapter.notifyDataSetChanged();
                            MainActivity.newPosition = 7;
                            MainActivity.prevPosition = 7;
                            MyPostRidesHistoryFragment newFragment = new MyPostRidesHistoryFragment();
                            FragmentTransaction xfragmentTransaction = mFragmentManager.beginTransaction();
                            xfragmentTransaction.replace(R.id.containerView, newFragment);
                            xfragmentTransaction.addToBackStack(null);
                            xfragmentTransaction.commit();
                        }
                    });
                    TextView confirmMsgTitle = ((TextView) dialog.findViewById(R.id.confirm_booking_title_id));
                    TextView extraMsgTv = ((TextView) dialog.findViewById(R.id.confirm_booking_title_extra_msg_id));
                    String postVerifyStr = "No";
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // The confirmation reads the "userData" store, the same one onActivityCreated
                    // uses. A "postverify" value of "Yes" hides the extra message line.
                    sharedPreferences = context.getSharedPreferences("userData", 0);
                    if (sharedPreferences != null) {
                        postVerifyStr = sharedPreferences.getString("postverify", "No");
                    }
                    if (postVerifyStr.equalsIgnoreCase("Yes")) {
                        extraMsgTv.setVisibility(View.GONE);
                    } else {
                        extraMsgTv.setVisibility(View.VISIBLE);
                    }

                    TextView journeyDateTimeTv = ((TextView) dialog.findViewById(R.id.confirm_booking_pickup_tv_id));
                    TextView mPickUpDateTimeTv = ((TextView) dialog.findViewById(R.id.confirm_booking_date_time_tv_id));
                    TextView mFromTv = ((TextView) dialog.findViewById(R.id.booking_confirm_from_tv_id));
                    TextView mToTv = ((TextView) dialog.findViewById(R.id.booking_confirm_to_tv_id));
                    TextView greenMilesEarnedInfoTv = ((TextView) dialog.findViewById(R.id.confirm_note_msg_tv_id));
                    journeyDateTimeTv.setText("Journey Date & Time");
                    new SimpleDateFormat("dd/MM/yyyy");
                    mFromTv.setText(pickupStr);
                    mToTv.setText(dropStr);
                    // Shows the journey date text as displayed, either "Today" or dd/MM/yyyy,
                    // followed by the time label.
                    if (dateTv_1.getText().toString().equalsIgnoreCase("Today")) {
                        mPickUpDateTimeTv.setText(dateTv_1.getText().toString() + ", " + timeTv_1.getText().toString());
                    } else {
                        mPickUpDateTimeTv.setText(dateTv_1.getText().toString() + ", " + timeTv_1.getText().toString());
                    }
                    // Recurring rides add the schedule end date on a second line.
                    if (!isRideJustOnce) {
                        mPickUpDateTimeTv.setText(mPickUpDateTimeTv.getText().toString() + "\ntill " + regDateEndTv.getText().toString());
                    }
                    ((TextView) dialog.findViewById(R.id.confirm_psng_count_tv_id)).setText("Vacancy");
                    TextView mPassengersTv = ((TextView) dialog.findViewById(R.id.confirm_passengers_count_tv_id));
                    mPassengersTv.setText(vehCapacityTv.getText());
                    TextView mRideTypeTv = ((TextView) dialog.findViewById(R.id.confirm_ride_type_tv_id));
                    // Internal mode names are spelled out for display, and the comparison ignores
                    // case so "Outstation" matches. Anything else, such as "Within city", is shown
                    // as stored.
                    if (rideModeStr.equalsIgnoreCase("ToAirport")) {
                        mRideTypeTv.setText("To Airport");
                    } else if (rideModeStr.equalsIgnoreCase("FromAirport")) {
                        mRideTypeTv.setText("From Airport");
                    } else if (rideModeStr.equalsIgnoreCase("OutStation")) {
                        mRideTypeTv.setText("Out Station");
                    } else {
                        mRideTypeTv.setText(rideModeStr);
                    }
                    confirmMsgTitle.setText("Ride posted successfully");
                    // The note line is visible only while the saved "offer" flag is "Yes", and its
                    // text is set to empty in every branch.
                    if (sharedPreferences.getString("offer", "No").equalsIgnoreCase("Yes")) {
                        int earnedMilesInt = 0;
                        boolean isFreeRide = rateEt.getText().toString().equalsIgnoreCase("0");
                        if (vehTypeStr.equalsIgnoreCase("2 Wheeler")) {
                            if (isFreeRide) {
                                earnedMilesInt = (sharedPreferences.getInt("offer2amt", 0) / 60) * 2;
                            } else {
                                earnedMilesInt = (sharedPreferences.getInt("offer2amt", 0) / 60);
                            }
                        } else {
                            if (isFreeRide) {
                                earnedMilesInt = (sharedPreferences.getInt("offer4amt", 0) / 60) * 2;
                            } else {
                                earnedMilesInt = (sharedPreferences.getInt("offer4amt", 0) / 60);
                            }
                        }
                        if (isRideJustOnce) {
                            if (isFreeRide) {
                                confirmMsgTitle.setText("Ride posted successfully");
                            } else {
                                confirmMsgTitle.setText("Ride posted successfully");
                            }
                            greenMilesEarnedInfoTv.setText("");
                        } else {
                            if (isFreeRide) {
                                confirmMsgTitle.setText("Ride posted successfully");
                            } else {
                                confirmMsgTitle.setText("Ride posted successfully");
                            }
                            greenMilesEarnedInfoTv.setText("");
                        }
                        greenMilesEarnedInfoTv.setVisibility(View.VISIBLE);
                    } else {
                        greenMilesEarnedInfoTv.setVisibility(View.GONE);
                    }
                    // log the offered ride as an analytics event
                    QG qg = QG.getInstance(context);
                    // Fills the offer summary passed to qg.logEvent under "ride_offer". A failure
                    // while filling it dismisses the dialog and is reported, but logEvent is still
                    // called with the fields put so far.
                    JSONObject offerDetails = new JSONObject();
                    try {
                        offerDetails.put("mobile", mobileNumberStr);
                        offerDetails.put("name", nameStr);
                        offerDetails.put("from", pickupStr);
                        offerDetails.put("to", dropStr);
                        offerDetails.put("ttype", rideModeStr);
                        offerDetails.put("city", cityNameStr);
                        offerDetails.put("gender", genderStr);
                        offerDetails.put("email", emailStr);
                    } catch (Exception ex) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Throwable stack = new Throwable().fillInStackTrace();
                        StackTraceElement[] trace = stack.getStackTrace();
                        sendErrorEmail(ex, context.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                        Log.v("360RIDE", "Exception in" + PostaRideActivity.class.getName() + " : " + ex);
                    }
                    qg.logEvent("ride_offer", offerDetails);
                    ((RadioButton) rideFreqRadGroup.getChildAt(0)).setChecked(true);
                    // Resets the form for the next offer: one-time frequency, one seat, a 10
                    // minute wait, empty vehicle label, places, rate and time, and no
                    // preferred-point chips.
                    isRideJustOnce = true;
                    vehicleNameTvSpinner.setText("");
                    pickupLocAutoCompleteTV.setText("");
                    dropLocAutoCompleteTV.setText("");
                    preferredPickupAutoCompleteTV.setText("");
                    vehCapacityTv.setText("1");
                    waitTimeTv.setText("10");
                    rateEt.setText("");
                    prefPickupDynamicLayout.removeAllViews();
                    timeTv_1.setText("");
                    timeTv_1.setHint("Select time");
                } else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                    // Known reason codes map to fixed messages; an unknown reason is shown to the
                    // user as received.
                    if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("VEHICLE NOT FOUND")) {
                        displayMyToastMsg("Given vehicle is not register with 360ride");
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("VEHICLE NOT VERIFIED")) {
                        displayMyToastMsg("Given vehicle is not verified");
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID TIME")) {
                        // INVALID TIME carries the server's minimum lead in "time", which goes
                        // into the message as given.
                        displayMyToastMsg("To post a ride, journey start time should be atleast " + JSONArrayObj.getJSONObject(0).getString("time") + " away from now.");
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("ONLY 2 POSTS PER DAY")) {
                        displayMyToastMsg("Your daily posts limit crossed");
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("MAX POST LIMIT CROSSED")) {
                        displayMyToastMsg("Your monthly posts limit crossed");
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID DATA") ||
                            JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID DATA/PARAMETERS")) {
                        displayMyToastMsg("Oops!, something went wrong, please re-enter/retry");
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")) {
                        displayMyToastMsg("Your are not authorised, please login again.");
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
                        displayMyToastMsg("Updated failed, Please call customer support");
                    } else {
                        displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
                    }
                }
            } catch (Exception ex) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(ex, context.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
            }
        } else {
            checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
        }
    }

    /**
     * Percent-encodes one query value as UTF-8 and writes spaces as %20 instead of "+", so "MG
     * Road" becomes "MG%20Road". String.valueOf turns a null value into the text "null". UTF-8 is
     * a charset every Java platform must support, so the raw-text fallback is not expected to run.
     */
    private static String encodeParam(String value) {
        String str = String.valueOf(value);
        try {
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Makes one read of at most length UTF-8 chars into a buffer of that size and returns the
     * whole buffer as a string.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }

    /**
     * Gate used before the date and time pickers open and again during submit. It shows a toast
     * for the first problem and returns false, and returns true only when the fields the current
     * mode needs pass. Pickup text must be present. Within city and outstation also need a drop.
     * The character checks come from RideValidations.
     */
    public boolean isPickupDropLocationsEntered() {
        boolean isAllowed = false;
        if (pickupLocAutoCompleteTV.getText().toString().trim().equals("")) {
            Toast toast = Toast.makeText(context, "Please enter pickup location", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // This check runs on pickupStr, the value last picked from suggestions or read at
            // submit, not on the field's current text.
            if (RideValidations.checkForSpecialCharactersSet2(pickupStr)) {
                displayMyToastMsg("Special characters are not allowed for pickup/drop point");
            } else if (rideModeStr.equalsIgnoreCase("Within City") || rideModeStr.equalsIgnoreCase("OutStation")) {
                if (dropLocAutoCompleteTV.getText().toString().trim().equals("")) {
                    Toast toast = Toast.makeText(context, "Please enter drop location", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (RideValidations.checkForSpecialCharactersSet2(dropStr)) {
                    displayMyToastMsg("Special characters are not allowed in drop point");
                } else {
                    isAllowed = true;
                }
            } else if (rideModeStr.equalsIgnoreCase("ToAirport")) {
                if (RideValidations.checkForSpecialCharactersSet2(pickupLocAutoCompleteTV.getText().toString().trim())) {
                    displayMyToastMsg("Special characters are not allowed in pickup point");
                } else {
                    isAllowed = true;
                }
            } else if (RideValidations.checkForSpecialCharactersSet2(pickupLocAutoCompleteTV.getText().toString().trim())) {
                displayMyToastMsg("Special characters are not allowed in drop point");
            } else {
                isAllowed = true;
            }
        }
        return isAllowed;
    }

    /**
     * Opens TimePickerFragment, which starts at the stored hour1:minute1.
     */
    public void showTimePickerDialog(View v) {
        hideKeyboardIfOpened();
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * The arguments carry today's date, but DatePickerFragment starts from the static date set
     * that pickerType selects. pickerType therefore has to be set before this call.
     */
    public void showDatePickerDialog(View v) {
        hideKeyboardIfOpened();
        DialogFragment dateFragment = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        dateFragment.setArguments(args);
        dateFragment.show(getFragmentManager(), "datePicker");
    }

    //time picker fragment
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new TimePickerDialog(getActivity(), this, hour1, minute1, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Rebuilds the journey date and time strings from the current journey date and the
            // chosen time, and updates the time label. An out-of-window time for a city ride only
            // warns here; submit rejects it. Example: 9:05 gives jSentTimeStr "9:5:00", without
            // padding.
            if (fillDefaultDateAndTimeDetails(year1, month1, day1, hourOfDay, minute)) {
                hour1 = hourOfDay;
                minute1 = minute;
                jSentTimeStr = (hour1) + ":" + minute1 + ":00";
                Calendar tmpCal_1 = Calendar.getInstance();
                tmpCal_1.set(year1, month1, day1, hour1, minute1);
                if (rideModeStr.equalsIgnoreCase("Within City") && !TimeValidation.checkIsTimeValid(hour1, minute1)) {
                    displayMyToastMsg("You can offer a ride between " + TimeValidation.postTimes);
                }
            }
        }
    }

    //date picker for the journey date (997), regular start date (998) and regular end date (999)
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Starts the dialog on the date set that pickerType selects. Any other value falls
            // back to the journey date.
            if (pickerType == 997) {
                return new DatePickerDialog(context, this, year1, month1, day1);
            } else if (pickerType == 998) {
                return new DatePickerDialog(context, this, year2, month2, day2);
            } else if (pickerType == 999) {
                return new DatePickerDialog(context, this, year3, month3, day3);
            }
            return new DatePickerDialog(context, this, year1, month1, day1);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String monthStr, dayStr;
            // The month arrives zero-based, so it is shifted by one and padded to two digits; the
            // day is padded the same way. Example: day 5 of month index 2 gives "05" and "03".
            if (month < 9) {
                monthStr = "0" + (month + 1);
            } else {
                monthStr = "" + (month + 1);
            }
            if (pickerType == 997) {
                year1 = year;
                month1 = month;
                day1 = day;
                if (day1 < 10) {
                    dayStr = "0" + day1;
                } else {
                    dayStr = "" + day1;
                }
            } else if (pickerType == 998) {
                year2 = year;
                month2 = month;
                day2 = day;
                if (day2 < 10) {
                    dayStr = "0" + day2;
                } else {
                    dayStr = "" + day2;
                }
            } else if (pickerType == 999) {
                year3 = year;
                month3 = month;
                day3 = day;
                if (day3 < 10) {
                    dayStr = "0" + day3;
                } else {
                    dayStr = "" + day3;
                }
            } else {
                year1 = year;
                month1 = month;
                day1 = day;
                if (day1 < 10) {
                    dayStr = "0" + day1;
                } else {
                    dayStr = "" + day1;
                }
            }
            // Writes the label ("Today" when the date equals the captured today) and the
            // yyyy-MM-dd string for the date set being edited. The example above becomes
            // "<year>-03-05" with the label "05/03/<year>".
            if (pickerType == 997) {
                if (today.get(Calendar.YEAR) == (year) && today.get(Calendar.MONTH) == (month) && today.get(Calendar.DAY_OF_MONTH) == (day)) {
                    dateTv_1.setText("Today");
                } else {
                    dateTv_1.setText(dayStr + "/" + monthStr + "/" + year);
                }
                jSentDateStr = "" + year + "-" + monthStr + "-" + dayStr;
            } else if (pickerType == 998) {
                if (today.get(Calendar.YEAR) == (year) && today.get(Calendar.MONTH) == (month) && today.get(Calendar.DAY_OF_MONTH) == (day)) {
                    regDateStartTv.setText("Today");
                } else {
                    regDateStartTv.setText(dayStr + "/" + monthStr + "/" + year);
                }
                jSentStartDateStr = "" + year + "-" + monthStr + "-" + dayStr;
            } else if (pickerType == 999) {
                if (today.get(Calendar.YEAR) == (year) && today.get(Calendar.MONTH) == (month) && today.get(Calendar.DAY_OF_MONTH) == (day)) {
                    regDateEndTv.setText("Today");
                } else {
                    regDateEndTv.setText(dayStr + "/" + monthStr + "/" + year);
                }
                jSentEndDateStr = "" + year + "-" + monthStr + "-" + dayStr;
            }
            // For recurring rides, an end date further than TimeValidation.maxDays from the
            // journey date is rejected. The end date's label, string and fields fall back to the
            // journey date. This test runs after every pick, whichever date set was edited.
            if (!isRideJustOnce && (TimeValidation.getDifferenceTime(jSentEndDateStr, jSentDateStr) > TimeValidation.maxDays)) {
                displayMyToastMsg("You cannot post a ride for more than " + TimeValidation.maxDays + " days from today");
                regDateEndTv.setText(dateTv_1.getText().toString());
                jSentEndDateStr = jSentDateStr;
                year3 = year1;
                month3 = month1;
                day3 = day1;
            }
        }
    }

    /**
     * Stores the journey date and time in the static fields and rebuilds jSentDateStr as
     * zero-padded yyyy-MM-dd and jSentTimeStr as H:m:00. It sets the time label through
     * TimeValidation.getTimeString and returns true on every path. timeTv_1 must already be bound,
     * which is why onActivityCreated calls this only after initialiseAllTheLayoutResources.
     * Example: month index 0, day 7 and 14:30 give "<year>-01-07" and "14:30:00".
     */
    public static boolean fillDefaultDateAndTimeDetails(int tmpYear, int tmpMonth, int tmpDay, int tmpHour, int tmpMinute) {
        year1 = tmpYear;
        month1 = tmpMonth;
        day1 = tmpDay;
        hour1 = tmpHour;
        minute1 = tmpMinute;
        // month1 < 9 covers months 1 to 9 after the +1 shift, which need a leading zero.
        if (month1 < 9) {
            if (day1 < 10) {
                jSentDateStr = year1 + "-0" + (month1 + 1) + "-0" + day1;
            } else {
                jSentDateStr = year1 + "-0" + (month1 + 1) + "-" + day1;
            }
        } else {
            if (day1 < 10) {
                jSentDateStr = year1 + "-" + (month1 + 1) + "-0" + day1;
            } else {
                jSentDateStr = year1 + "-" + (month1 + 1) + "-" + day1;
            }
        }
        timeTv_1.setText(TimeValidation.getTimeString(hour1, minute1, true));
        jSentTimeStr = (hour1) + ":" + minute1 + ":00";
        return true;
    }

    /**
     * Static so the static picker fragments can call it. It relies on the static context set in
     * onCreate and shows a short toast centred on the screen.
     */
    public static void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        // Takes effect only because onActivityCreated calls setHasOptionsMenu(true).
        getActivity().getMenuInflater().inflate(R.menu.vehicle_settings_menu, menu);
    }

    // Handle actions for menu selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit opens with request code 5, and add opens with code 4 and "from" set to "0"; the add
        // icon on the form sends "1". Changes appear through onResume, which reloads the saved
        // vehicle list.
        int id = item.getItemId();
        switch (id) {
            case R.id.edit_vehicle_id_new:
                Intent editVehIntent = new Intent(context, VehicleEditActivity.class);
                startActivityForResult(editVehIntent, 5);
                break;
            case R.id.add_vehicle_id_new:
                Intent addVehIntent = new Intent(context, VehicleRegisterActivity.class);
                addVehIntent.putExtra("from", "0");
                startActivityForResult(addVehIntent, 4);
                break;
            default:
                // Unhandled items go to the base class, and the base class's answer is returned in
                // every case.
                if (super.onOptionsItemSelected(item)) {
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard for the given view, or for the window's focused view when none is
     * given. It does nothing when neither exists or the input manager is missing.
     */
    public static void hideKeyboard(View pView, Activity pActivity) {
        if (pView == null) {
            pView = pActivity.getWindow().getCurrentFocus();
        }
        if (pView != null) {
            InputMethodManager imm = (InputMethodManager) pActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds a focusable popup listing popUpContents, whose items have the form "label,id". A tap
     * dismisses the popup and starts vehicle registration or editing by matching the shown label,
     * without waiting for a result. The width comes from the settings_window_width dimension.
     */
    public PopupWindow settingPopupView() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(context);
        // the drop down list is a list view
        ListView lclSettingsListView = new ListView(context);
        // set our adapter and pass our pop up window contents
        lclSettingsListView.setAdapter(settingsAdapter(popUpContents));
        // set the item click listener
        lclSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                fadeInAnimation.setDuration(10);
                view.startAnimation(fadeInAnimation);
                settingsPopup.dismiss();
                // The row is the TextView that settingsAdapter built, so its text is only the
                // label part of the item.
                String selectedItemText = ((TextView) view).getText().toString();
                // Headlines: Add Vehicle,1 || Edit Vehicle,2
                if (selectedItemText.equalsIgnoreCase("Add Vehicle")) {
                    Intent addVehIntent = new Intent(context, VehicleRegisterActivity.class);
                    startActivity(addVehIntent);
                } else if (selectedItemText.equalsIgnoreCase("Edit Vehicle")) {
                    Intent editVehIntent = new Intent(context, VehicleEditActivity.class);
                    startActivity(editVehIntent);
                }
            }
        });
        // some other visual settings
        popupWindow.setFocusable(true);
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) context.getResources().getDimension(R.dimen.settings_window_width);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        // set the list view as pop up window content
        popupWindow.setContentView(lclSettingsListView);
        return popupWindow;
    }

    /**
     * Builds the vehicle chooser from vehiclesList as it is at call time. It has to be rebuilt
     * after the list changes, which setVehiclesList and fillVehiclesDataIntoLocalMemory do.
     */
    public PopupWindow vehiclesPopupView() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(context);
        // the drop down list is a list view
        ListView lclSettingsListView = new ListView(context);
        // set our adapter and pass our pop up window contents
        lclSettingsListView.setAdapter(vehiclesAdapter());
        // set the item click listener
        lclSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                fadeInAnimation.setDuration(10);
                view.startAnimation(fadeInAnimation);
                String selectedItemText = ((TextView) view).getText().toString();
                if (vehListHaspMap != null && selectedItemText != null && !selectedItemText.equals("null")) {
                    // The row text "name (number)" is the key into vehListHaspMap, whose value
                    // starts with the vehicle type.
                    String tempVehicleTypeStr = vehListHaspMap.get(selectedItemText).split(",")[0];
                    // A 2 wheeler picked for a ride that is not within city is refused, and the
                    // current selection is cleared.
                    if (tempVehicleTypeStr.equalsIgnoreCase("2 Wheeler") && !(rideModeStr.equalsIgnoreCase("Within City"))) {
                        vehNumStr = ""; vehNameStr = ""; vehicleNameTvSpinner.setText("");
                        displayMyToastMsg("2 Wheeler cannot be used for Airport and Out Station rides");
                        vehiclesPopup.dismiss();
                    } else {
                        vehTypeStr = tempVehicleTypeStr;
                        // Splits the row text on the brackets, so "Sedan (AB12)" gives the number
                        // "AB12" and the name "Sedan". Choosing a 2 wheeler also pins seats to 1.
                        vehNumStr = selectedItemText.split("\\(")[1].split("\\)")[0].trim();
                        vehNameStr = selectedItemText.split("\\(")[0].trim();
                        if (vehTypeStr.equalsIgnoreCase("2 Wheeler")) {
                            vehCapacityTv.setText("1");
                        }
                        vehicleNameTvSpinner.setText(selectedItemText);
                        vehiclesPopup.dismiss();
                    }
                }
            }
        });
        // some other visual settings
        popupWindow.setFocusable(true);
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) context.getResources().getDimension(R.dimen.vehivles_list_window_width);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        // set the list view as pop up window content
        popupWindow.setContentView(lclSettingsListView);

        return popupWindow;
    }

    /**
     * Each item has the form "label,id": the label is shown and the id is stored as the row's tag.
     * A new TextView is built for every row, and the background colour set last replaces the
     * drawable set just before it.
     */
    private ArrayAdapter<String> settingsAdapter(String[] lclSettingsArray) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, lclSettingsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String[] itemArr = getItem(position).split(",");
                String text = itemArr[0];
                String id = itemArr[1];
                TextView listItem = new TextView(context);
                listItem.setText(text);
                listItem.setTag(id);
                listItem.setTextSize(16f);
                listItem.setPadding(16, 20, 16, 20);
                listItem.setTextColor(Color.BLACK);
                listItem.setBackgroundResource(R.drawable.custom_btn_grey_circle);
                listItem.setBackgroundColor(getResources().getColor(R.color.normal_button_color));
                return listItem;
            }
        };
        return adapter;
    }

    /**
     * Copies vehiclesList into an array once, so this adapter does not see later changes to the
     * list. Rows show the "name (number)" part and tag the 1-based position.
     */
    private ArrayAdapter<String> vehiclesAdapter() {
        String[] vehiclePopupContents = new String[vehiclesList.size()];
        vehiclesList.toArray(vehiclePopupContents);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, vehiclePopupContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String[] itemArr = getItem(position).split(",");
                String text = itemArr[0];
                String id = itemArr[1];
                TextView listItem = new TextView(context);
                listItem.setText(text);
                listItem.setTag(id);
                listItem.setTextSize(16f);
                listItem.setPadding(16, 20, 16, 20);
                listItem.setTextColor(Color.BLACK);
                listItem.setBackgroundColor(getResources().getColor(R.color.white));
                return listItem;
            }
        };
        return adapter;
    }

    // Each row holds two pickup points; view ids are 8000 + row * 7 + offset
    // (0 row layout, 1/4 frame, 2/5 text, 3/6 delete icon).
    public void setMyPreferredPointsButtonsLayout(String tmpPickupStr) {
        // Clears the container and rebuilds every row from pickupArrList, so chip ids always match
        // list positions. Row r shows points 2r and 2r+1. Example: three points give row 0 with
        // points 0 and 1, and row 1 with point 2 only.
        prefPickupDynamicLayout.setOrientation(LinearLayout.VERTICAL);
        prefPickupDynamicLayout.removeAllViews();
        if (pickupHashMap.size() > 0) {
            // With four points the loop builds rows 0 and 1 and then stops, since 2*2 is not below
            // 4.
            for (int loopCnt = 0; loopCnt * 2 < pickupHashMap.size(); loopCnt++) {
                LinearLayout.LayoutParams localLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                localLytParams.setMargins(0, 0, 0, 5);

                LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);// 0 indicates to 'weight'
                frameLayoutParams.setMargins(5, 0, 5, 5);

                FrameLayout.LayoutParams pickupTvParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                FrameLayout.LayoutParams ImageViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                final LinearLayout local = new LinearLayout(context);
                local.setWeightSum(1f);
                local.setId(loopCnt * 7 + 0 + 8000);
                local.setLayoutParams(localLytParams);

                final FrameLayout fLayout = new FrameLayout(context);
                // Each frame takes half of the row's weight sum of 1, so two chips share the width
                // evenly.
                frameLayoutParams.weight = 0.5f;
                fLayout.setId(loopCnt * 7 + 1 + 8000);
                fLayout.setLayoutParams(frameLayoutParams);

                final TextView pickupTv = new TextView(context);
                pickupTv.setId(loopCnt * 7 + 2 + 8000);
                pickupTv.setLayoutParams(pickupTvParam);
                pickupTv.setPadding(5, 5, 10, 5);
                pickupTv.setBackgroundResource(R.drawable.custom_btn_grey_curved);
                int i = loopCnt * 7 + 2;
                i = (loopCnt * 7 + 2) / 7;
                // The first point of row loopCnt sits at list index loopCnt*2.
                pickupTv.setText(pickupArrList.get(loopCnt * 2 + 0));
                pickupTv.setTextSize(14f);
                pickupTvParam.gravity = Gravity.LEFT;

                final ImageView deleteImgView = new ImageView(context);
                deleteImgView.setLayoutParams(ImageViewParams);
                ImageViewParams.setMargins(0, 5, 5, 0);
                deleteImgView.setPadding(5, 5, 5, 5);
                deleteImgView.setImageResource(R.mipmap.ic_tag_close);
                ImageViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                deleteImgView.setId(loopCnt * 7 + 3 + 8000);

                fLayout.addView(pickupTv);
                fLayout.addView(deleteImgView);
                local.addView(fLayout);

                deleteImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete handler recovers everything from its own id: rem 3 marks the
                        // left point and 6 the right, the row is (id-8000)/7, the text view is
                        // id-1 and the frame id-2. Example: id 8013 gives offset 13, row 1, rem 6,
                        // list index 3, text 8012, frame 8011 and row layout 8007. The lookups go
                        // through the fragment's root view.
                        int id = v.getId();
                        String tmpPickupStr;
                        int rem = (id - 8000) % 7;
                        int layoutId = 0;
                        int index = 0;
                        index = (id - 8000) / 7;
                        layoutId = ((id - 8000) / 7) * 7 + 8000;
                        int txtViewId = id - 1;
                        int frameLytId = id - 2;
                        LinearLayout tmpLinearLyt;
                        FrameLayout frameLytView;
                        TextView tmpTv;
                        tmpTv = (TextView) view.findViewById(txtViewId);
                        tmpPickupStr = tmpTv.getText().toString().trim();
                        frameLytView = (FrameLayout) view.findViewById(frameLytId);
                        tmpLinearLyt = (LinearLayout) view.findViewById(layoutId);
                        int recordIndex = 0; //indicates for odd/even records
                        if (rem == 3) {
                            recordIndex = index * 2;
                        } else {
                            recordIndex = index * 2 + 1;
                        }
                        // Removes the point from both collections only if its text is still a key,
                        // then redraws all rows. Later points shift into the freed slot and their
                        // ids are renumbered.
                        if (pickupHashMap.containsKey(tmpPickupStr)) {
                            frameLytView.removeView(v);
                            frameLytView.removeView(tmpTv);
                            tmpLinearLyt.removeView(frameLytView);
                            prefPickupDynamicLayout.removeView(tmpLinearLyt);

                            pickupHashMap.remove(tmpPickupStr);
                            pickupArrList.remove(recordIndex);
                            setMyPreferredPointsButtonsLayout(tmpPickupStr);
                        } else {
                            displayMyToastMsg("Selected pickup point is not present");
                        }
                    }
                });
                //Add second pickup point of the row
                if (pickupHashMap.size() > (loopCnt * 2) + 1) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    final FrameLayout fLayoutTwo = new FrameLayout(context);
                    fLayoutTwo.setId(loopCnt * 7 + 4 + 8000);
                    fLayoutTwo.setLayoutParams(frameLayoutParams);
                    frameLayoutParams.setMargins(10, 0, 0, 5);
                    final TextView pickupTvTwo = new TextView(context);
                    pickupTvTwo.setId(loopCnt * 7 + 5 + 8000);
                    pickupTvTwo.setLayoutParams(pickupTvParam);
                    pickupTvTwo.setPadding(5, 5, 10, 5);
                    pickupTvTwo.setBackgroundResource(R.drawable.custom_btn_grey_curved);
                    i = loopCnt * 7 + 5;
                    i = (loopCnt * 7 + 5) / 7;
                    pickupTvTwo.setText(pickupArrList.get((loopCnt * 2) + 1));
                    pickupTvTwo.setTextSize(14f);
                    pickupTvParam.gravity = Gravity.LEFT;

                    final ImageView deleteImgViewTwo = new ImageView(context);
                    deleteImgViewTwo.setLayoutParams(ImageViewParams);
                    deleteImgViewTwo.setImageResource(R.mipmap.ic_tag_close);
                    ImageViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    deleteImgViewTwo.setId(loopCnt * 7 + 6 + 8000);
                    deleteImgViewTwo.setPadding(5, 5, 5, 5);

                    fLayoutTwo.addView(pickupTvTwo);
                    fLayoutTwo.addView(deleteImgViewTwo);
                    local.addView(fLayoutTwo);
                    //Add Pickup Layout to parent linear dynamic layout
                    prefPickupDynamicLayout.addView(local);
                    //Delete ImageView Button event
                    deleteImgViewTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same decoding as the left delete handler. Here rem is 6, so the list
                            // index is row*2+1.
                            int id = v.getId();
                            String tmpPickupStr;
                            int rem = (id - 8000) % 7;
                            int layoutId = 0;
                            int index = 0;
                            index = (id - 8000) / 7;
                            layoutId = ((id - 8000) / 7) * 7 + 8000;
                            int txtViewId = id - 1;
                            int frameLytId = id - 2;
                            LinearLayout tmpLinearLyt;
                            FrameLayout frameLytView;
                            TextView tmpTv;
                            tmpTv = (TextView) view.findViewById(txtViewId);
                            tmpPickupStr = tmpTv.getText().toString().trim();
                            frameLytView = (FrameLayout) view.findViewById(frameLytId);
                            tmpLinearLyt = (LinearLayout) view.findViewById(layoutId);
                            int recordIndex = 0; //indicates for odd/even records
                            if (rem == 3) {
                                recordIndex = index * 2;
                            } else {
                                recordIndex = index * 2 + 1;
                            }
                            if (pickupHashMap.containsKey(tmpPickupStr)) {
                                frameLytView.removeView(v);
                                frameLytView.removeView(tmpTv);
                                tmpLinearLyt.removeView(frameLytView);
                                prefPickupDynamicLayout.removeView(tmpLinearLyt);

                                pickupHashMap.remove(tmpPickupStr);
                                pickupArrList.remove(recordIndex);
                                setMyPreferredPointsButtonsLayout(tmpPickupStr);
                            } else {
                                displayMyToastMsg("Selected pickup point is not present");
                            }
                        }
                    });
                } else {
                    // The last row holds one point, so after adding it, break ends the loop.
                    prefPickupDynamicLayout.addView(local);
                    break;
                }
            }
        }
    }

    /**
     * Type 1 shows the offer image popup centred after a 100 ms delay, with a close button. Any
     * other type shows a dialog with the rate guidance text at 80% size and an OK button.
     */
    public void showMyOfferPopup(int type) {
        if (type == 1) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.offer_popup_sample, null);
            int width_height = (int) context.getResources().getDimension(R.dimen.offer_image_width_height);
            final PopupWindow popupWindow = new PopupWindow(popupView, width_height,
                    width_height, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            gap = (int) context.getResources().getDimension(R.dimen.popup_window_top_margin);
            // The popup is shown from a delayed Runnable rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                }
            }, 100L);
            ImageView offerclose = (ImageView) popupView.findViewById(R.id.offer_close_btn_id);
            offerclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        } else {
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.popup_generic, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
            final String tempStr1 = "<font color=#ff404040>Share a ride on a 4 wheeler and get bonus money upto Rs.</font>";
            final String tempStr2 = "<font color=#ff404040 size=18><b>600</b><br/><br/></font>";
            final String tempStr3 = "<font color=#ff404040>Share a ride on a 2 wheeler and get bonus money upto Rs.</font>";
            final String tempStr4 = "<font color=#ff404040 size=18><b>300</b><br/><br/></font>";
            final String tempStr5 = "<font color=#ff404040>Limited period offer.<br/></br>Hurry!!</font>";
            final String tempStr6 = tempStr1 + tempStr2 + tempStr3 + tempStr4 + tempStr5;
            final String tempStr7 = "Below  assumptions will increase the chances of getting a co-traveller<br/><br/>1. With in city ride on a 4 wheeler starts @ Rs 4/km<br/>\n" +
                    "2. With in city ride on a 2 wheeler starts @ Rs 2/km<br/>\n" +
                    "3. Airport Ride on a 4 wheeler starts @ Rs 4/km<br/>\n" +
                    "4. Outstation ride on a 4 wheeler starts @ Rs 1.50/km<br/>";
            final TextView genericTextView = (TextView) promptsView.findViewById(R.id.generic_popup_text_id);
            // Html.fromHtml renders the <br/> tags. The text is then set again as SPANNABLE so it
            // can be cast to Spannable for the size span.
            genericTextView.setText(Html.fromHtml(tempStr7));
            genericTextView.setText(genericTextView.getText(), TextView.BufferType.SPANNABLE);
            Spannable spanText = (Spannable) genericTextView.getText();
            spanText.setSpan(new RelativeSizeSpan(0.80f), 0, genericTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final Button okBtn = (Button) promptsView.findViewById(R.id.generic_popup_ok_btn_id);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
        }
    }

    /**
     * Shows the offer_popup image centred after 200 ms and dims the form to 80% opacity until the
     * close button restores it. mainLayout must already be bound.
     */
    public void showOfferPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.offer_popup, null);
        int width_height = (int) context.getResources().getDimension(R.dimen.offer_image_width_height);
        final PopupWindow popupWindow = new PopupWindow(popupView, width_height,
                width_height, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        mainLayout.setAlpha(0.8f);
        gap = (int) context.getResources().getDimension(R.dimen.popup_window_top_margin);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 200L);
        ImageView offerclose = (ImageView) popupView.findViewById(R.id.offer_close_btn_id);
        offerclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                mainLayout.setAlpha(1.0f);
            }
        });
    }

    /**
     * Same flow as showOfferPopup but with the offer_popup_sample layout.
     * fillVehiclesDataIntoLocalMemory calls it when the saved offer flag allows.
     */
    public void showMyNewOfferPopup(int type) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.offer_popup_sample, null);
        int width_height = (int) context.getResources().getDimension(R.dimen.offer_image_width_height);
        final PopupWindow popupWindow = new PopupWindow(popupView, width_height,
                width_height, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        mainLayout.setAlpha(0.8f);
        gap = (int) context.getResources().getDimension(R.dimen.popup_window_top_margin);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 200L);
        ImageView offerclose = (ImageView) popupView.findViewById(R.id.offer_close_btn_id);
        offerclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                mainLayout.setAlpha(1.0f);
            }
        });
    }

    //---------- Auto Complete TextView Start-----------------
    class AutoPlacesAdapter extends ArrayAdapter implements Filterable {
        /**
         * Holds the last suggestion list the filter published; getCount and getItem read from it.
         */
        private ArrayList resultList = new ArrayList<String>();

        public AutoPlacesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int index) {
            // With an empty list this returns the index itself instead of a string.
            return resultList.size() == 0 ? index : resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            // Filtering runs on the Filter's worker thread, so the blocking network call in
            // autocomplete stays off the main thread. publishResults runs on the main thread and
            // swaps in the new list. A null constraint leaves the results empty, and a failed
            // lookup becomes an empty list.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList filteredList = autocomplete(constraint.toString());
                        if (filteredList == null) {
                            filteredList = new ArrayList<String>();
                        }
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        resultList = (ArrayList) results.values;
                    }
                    // A non-empty result refreshes the dropdown; an empty one invalidates it.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    private ArrayList resultList = new ArrayList<String>();

    /**
     * Queries the Places autocomplete web service for the typed text and returns the "description"
     * of each prediction. URL and network errors return null before any parsing, and JSON errors
     * also return null; performFiltering turns null into an empty list.
     */
    public static ArrayList autocomplete(String input) {
        ArrayList resultList = null;
        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            // The typed text is URL-encoded as UTF-8 before it is appended as the input parameter.
            String s = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_PLACES_API_KEY" + s+"");
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("360RIDE", "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e("360RIDE", "Error connecting to Places API", e);
            return resultList;
        } catch (Exception e){
            Log.e("360RIDE", "Error in MyPostRidesCompleted() Exception ", e);
            return resultList;
        }finally {
            // The connection is disconnected whether the read succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(tmpStringBuilder.toString());
            // The list is sized to the number of predictions and keeps the order the service
            // returned.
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
            Log.e("360RIDE", "UNKNOWN exception = ", e);
            return null;
        }
        return resultList;
    }
    //---------- Auto Complete TextView End-----------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_offeraride,
                container, false);
        // Resizes the window for the keyboard and asks for the keyboard on entry. mFragmentManager
        // is kept for the fragment swap after a successful post.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mFragmentManager = getFragmentManager();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the static context that toasts, dialogs and requests use throughout.
        // onActivityCreated sets it again.
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        hideKeyboardIfOpened();
        // citymap keys are lowercase, so any comma-separated part of the saved address matches
        // after lowercasing and trimming.
        citymap = new HashMap<String, String>();
        citymap.put("New Delhi".toLowerCase(), "New Delhi");
        //add vehicle data in to list as we can use later
        settingsList = new ArrayList<String>();
        // settingsList must be filled before initialiseAllTheLayoutResources, which sizes
        // popUpContents from it and builds the settings popup.
        settingsList.add("Add Vehicle,1");
        settingsList.add("Edit Vehicle,2");
        context = this.getActivity();
        sharedPreferences = context.getSharedPreferences("userData", 0);
        // PostaRideActivity hands over a posted ride to edit (where=edit): it is saved again under its ticket
        Bundle editArgs = getArguments();
        // Edit arguments are read before views are bound because initialiseAllTheLayoutResources
        // ends with fillVehiclesDataIntoLocalMemory and setTheVehicleName, which use where and the
        // vehicle fields. btype keeps "Within City" and otherwise loses its spaces, so "To
        // Airport" becomes "ToAirport".
        if (editArgs != null && "edit".equals(editArgs.getString("where"))) {
            where = isEdit = true;
            ticketCodeStr = editArgs.getString("ticket");
            vehTypeStr = editArgs.getString("vtype");
            vehNameStr = editArgs.getString("vname");
            vehNumStr = editArgs.getString("vno");
            rideModeStr = editArgs.getString("btype").equalsIgnoreCase("Within City") ? "Within City" : editArgs.getString("btype").replace(" ", "");
        }
        //initialise all the elements in layout
        initialiseAllTheLayoutResources();
        pickupLocAutoCompleteTV = (AutoCompleteTextView) this.view.findViewById(R.id.postaride_from_palces_autotext_id);
        pickupLocAutoCompleteTV.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        pickupLocAutoCompleteTV.clearListSelection();
        pickupLocAutoCompleteTV.setFocusable(true);
        pickupLocAutoCompleteTV.setFocusableInTouchMode(true);
        pickupLocAutoCompleteTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //get the selected value from adapter
                pickupStr = (String) adapterView.getItemAtPosition(position);
                // A picked pickup moves focus to the drop field when no drop is set yet; otherwise
                // it hides the keyboard.
                if (dropStr == null || dropStr.equalsIgnoreCase("")) {
                    dropLocAutoCompleteTV.requestFocus();
                } else {
                    hideKeyboardIfOpened();
                }
            }
        });
        pickupLocAutoCompleteTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows a clear icon on the right while the field has text. API 21 and later load
                // the icon with the theme.
                if (s.length() > 0) {
                   if (Build.VERSION.SDK_INT >= 21) {
                       pickupLocAutoCompleteTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.clear_button, context.getTheme()), null);
                   }
                   else{
                       pickupLocAutoCompleteTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.clear_button), null);
                   }
                } else {
                    pickupLocAutoCompleteTV.setFocusable(true);
                    pickupLocAutoCompleteTV.setFocusableInTouchMode(true);
                    pickupLocAutoCompleteTV.requestFocus();
                    pickupLocAutoCompleteTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        pickupLocAutoCompleteTV.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, a touch whose x lies within the icon's width from the right edge
                // clears the field and pickupStr. Example: a 600 px wide field with a 48 px icon
                // clears for x of 552 or more. Returning false lets normal touch handling
                // continue.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pickupLocAutoCompleteTV.getCompoundDrawables()[2] != null) {
                        // clear the text when the clear icon on the right is tapped
                        if (event.getX() >= (pickupLocAutoCompleteTV.getRight() - pickupLocAutoCompleteTV.getLeft() - pickupLocAutoCompleteTV.getCompoundDrawables()[2].getBounds().width())) {
                            pickupLocAutoCompleteTV.setText("");
                            pickupStr = "";
                            pickupLocAutoCompleteTV.requestFocus();
                            pickupLocAutoCompleteTV.setFocusable(true);
                            pickupLocAutoCompleteTV.setFocusableInTouchMode(true);
                        }
                    }
                }
                return false;
            }
        });
        pickupLocAutoCompleteTV.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view's queue, so it closes the suggestion list after the current
                // setup work has run.
                pickupLocAutoCompleteTV.dismissDropDown();
            }
        });
        cityNameStr = sharedPreferences.getString("city", "");
        // "posttimes" is expected as five space-separated tokens: start time, AM or PM, a
        // separator, end time, AM or PM. Hours and minutes are parsed only in that case. Example:
        // "7:00 AM - 10:30 PM" gives a start of 7:00 and an end of 22:30.
        TimeValidation.postTimes = sharedPreferences.getString("posttimes", "NA");
        String[] timesArray = TimeValidation.postTimes.split(" ");
        if (timesArray.length == 5) {
            TimeValidation.startHour = Integer.parseInt(timesArray[0].split("\\:")[0]);
            TimeValidation.endHour = Integer.parseInt(timesArray[3].split("\\:")[0]);
            TimeValidation.startMinute = Integer.parseInt(timesArray[0].split("\\:")[1]);
            TimeValidation.endMinute = Integer.parseInt(timesArray[3].split("\\:")[1]);
        }
        // A PM hour other than 12 gets 12 added, so 10 PM becomes 22.
        if (timesArray.length == 5 && timesArray[1].equalsIgnoreCase("PM") && TimeValidation.startHour != 12) {
            TimeValidation.startHour = TimeValidation.startHour + 12;
        }
        if (timesArray.length == 5 && timesArray[4].equalsIgnoreCase("PM") && TimeValidation.endHour != 12) {
            TimeValidation.endHour = TimeValidation.endHour + 12;
        }
        String unVerifiedVehStr = sharedPreferences.getString("unverifiedveh", "");
        // Every comma-separated entry of "unverifiedveh" is marked "No".
        if (!unVerifiedVehStr.equalsIgnoreCase("")) {
            for (int i = 0; i < unVerifiedVehStr.split(",").length; i++) {
                vehUnverifiedMap.put(unVerifiedVehStr.split(",")[i], "No");
            }
        }
        // The saved address pre-fills the pickup field. If any comma-separated part names a city
        // in citymap, the offer popup and the rate help text are shown. Example: "Sector 5, New
        // Delhi" matches on its second part.
        pickupStr = sharedPreferences.getString("address", "");
        pickupLocAutoCompleteTV.setText(pickupStr);
        String[] pickup = pickupStr.split(",");
        for (int i = 0; i < pickup.length; i++) {
            if (citymap.containsKey(pickup[i].toLowerCase().trim())) {
                setflag = true;
                showOfferPopup();
                postaride_offertext.setVisibility(View.VISIBLE);
            }
        }
        //Auto complete drop text view start
        dropLocAutoCompleteTV = (AutoCompleteTextView) this.view.findViewById(R.id.postaride_to_palces_autotext_id);
        // The drop field's wiring mirrors the pickup field: Places suggestions, focus hand-off,
        // clear icon and tap-to-clear.
        dropLocAutoCompleteTV.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        dropLocAutoCompleteTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //get the selected value from adapter
                dropStr = (String) adapterView.getItemAtPosition(position);
                if (pickupStr == null || pickupStr.equalsIgnoreCase("")) {
                    pickupLocAutoCompleteTV.requestFocus();
                } else {
                    hideKeyboardIfOpened();
                }
            }
        });
        dropLocAutoCompleteTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        dropLocAutoCompleteTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.clear_button, context.getTheme()), null);
                    }
                    else{
                        dropLocAutoCompleteTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.clear_button), null);
                    }
                } else {
                    dropLocAutoCompleteTV.requestFocus();
                    dropLocAutoCompleteTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        dropLocAutoCompleteTV.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (dropLocAutoCompleteTV.getCompoundDrawables()[2] != null) {
                        // clear the text when the clear icon on the right is tapped
                        if (event.getX() >= (dropLocAutoCompleteTV.getRight() - dropLocAutoCompleteTV.getLeft() - dropLocAutoCompleteTV.getCompoundDrawables()[2].getBounds().width())) {
                            dropLocAutoCompleteTV.setText("");
                            dropStr = "";
                            dropLocAutoCompleteTV.requestFocus();
                            dropLocAutoCompleteTV.setFocusable(true);
                            dropLocAutoCompleteTV.setFocusableInTouchMode(true);
                        }
                    }
                }
                return false;
            }
        });
        preferredPickupAutoCompleteTV = (AutoCompleteTextView) this.view.findViewById(R.id.postaride_preferred_pickups_autotext_id);
        preferredPickupAutoCompleteTV.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        preferredPickupAutoCompleteTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //get the selected value from adapter
                String tmpPickupStr = (String) adapterView.getItemAtPosition(position);
                // Uses the field's text after the dropdown has filled it, not the picked item. The
                // checks match the add icon's: not empty, not already present and no disallowed
                // characters.
                String tmpPickupStr2 = preferredPickupAutoCompleteTV.getText().toString().trim();
                if (tmpPickupStr2.equalsIgnoreCase("")) {
                    displayMyToastMsg("Please enter pickup point");
                } else {
                    if (pickupHashMap.containsValue(tmpPickupStr2)) {
                        displayMyToastMsg("Selected pickup point is already present");
                    } else {
                        if (RideValidations.checkForSpecialCharactersSet2(tmpPickupStr2)) {
                            displayMyToastMsg("Special characters are not allowed in preferred pickup point");
                        } else {
                            pickupHashMap.put(tmpPickupStr2, tmpPickupStr2);
                            pickupArrList.add(tmpPickupStr2);
                            preferredPickupAutoCompleteTV.setText("");
                            setMyPreferredPointsButtonsLayout(tmpPickupStr2);
                        }
                    }
                }

            }
        });
        //add focus to the pickup auto complete first time
        pickupLocAutoCompleteTV.setFocusable(true);
        pickupLocAutoCompleteTV.setFocusableInTouchMode(true);
        dropLocAutoCompleteTV.setFocusableInTouchMode(true);
        preferredPickupAutoCompleteTV.setFocusableInTouchMode(true);

        //------------------
        today = Calendar.getInstance();
        // All three date sets start at today and the journey time at now.
        // fillDefaultDateAndTimeDetails turns them into request strings and the time label.
        day3 = day2 = day1 = today.get(Calendar.DAY_OF_MONTH);
        month3 = month2 = month1 = today.get(Calendar.MONTH);
        year3 = year2 = year1 = today.get(Calendar.YEAR);
        hour1 = today.get(Calendar.HOUR_OF_DAY);
        minute1 = today.get(Calendar.MINUTE);
        fillDefaultDateAndTimeDetails(year1, month1, day1, hour1, minute1);
        // Editing pre-fills the form from the arguments. The rate keeps only the part before the
        // decimal point, so "150.00" becomes "150". The converted date is read as year-month-day
        // and its month made zero-based.
        if (where) {
            pickupLocAutoCompleteTV.setText(editArgs.getString("pickup"));
            dropLocAutoCompleteTV.setText(editArgs.getString("drop"));
            vehCapacityTv.setText(editArgs.getString("vacant"));
            rateEt.setText(editArgs.getString("rate").split("\\.")[0]);
            String[] rideDate = TimeValidation.convertDateStrType1(editArgs.getString("date")).split("-");
            String[] rideTime = TimeValidation.convertTimeStrType1(editArgs.getString("time")).split(":");
            fillDefaultDateAndTimeDetails(Integer.parseInt(rideDate[0]), Integer.parseInt(rideDate[1]) - 1, Integer.parseInt(rideDate[2]), Integer.parseInt(rideTime[0]), Integer.parseInt(rideTime[1]));
            // The date label shows the date argument as received, replacing the text that
            // fillDefaultDateAndTimeDetails left.
            dateTv_1.setText(editArgs.getString("date"));
            // its restrictions and preferred pickups ("@"-joined, "NA" for none), set as the user's taps set them
            ImageView[] restrictionImgs = {noFoodImg, noSmokingImg, noDrinkingImg, noPetsImg};
            // Each set restriction bit is replayed through onClick, so the flag and its background
            // change together. Bit 0 is food, 1 smoking, 2 drinking and 3 pets; for example, 6
            // turns on smoking and drinking.
            int restricts = Integer.parseInt(editArgs.getString("restricts"));
            for (int bit = 0; bit < 4; bit++) {
                if ((restricts & (1 << bit)) != 0) onClick(restrictionImgs[bit]);
            }
            // Each point is put in the input field and replayed through the add icon, so it passes
            // the same checks and gets a chip; blanks and "NA" are skipped.
            for (String prefPick : editArgs.getString("prefpicks").split("@")) {
                if (!prefPick.trim().isEmpty() && !prefPick.equals("NA")) {
                    preferredPickupAutoCompleteTV.setText(prefPick);
                    onClick(addPickupPointImgView);
                }
            }
        }
        //------------------
        if (vehiclesList.size() != 0) {
            // The vehicles popup exists only once vehiclesList has entries, and the chooser's
            // click handler checks the same size before showing it.
            vehiclesPopup = vehiclesPopupView();
        }
        // attach a click listener to the button for showing the pop up
        vehicleNameTvSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardIfOpened();
                if (vehiclesList.size() != 0) {
                    vehiclesPopup.showAsDropDown(v, -5, 0);
                } else {
                    displayMyToastMsg("Please Add Vehicle first");
                }
            }
        });
        // These listeners replace the one attached in initialiseAllTheLayoutResources. Each picker
        // opens only after isPickupDropLocationsEntered passes.
        timeTv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    showTimePickerDialog(v);
                }
            }
        });
        TimeImageView_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    showTimePickerDialog(v);
                }
            }
        });
        timeTextView_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    showTimePickerDialog(v);
                }
            }
        });
        DateImageView_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    // Journey date taps set pickerType to 997 and open both the time and date
                    // pickers.
                    pickerType = 997;
                    showTimePickerDialog(v);
                    showDatePickerDialog(v);
                }
            }
        });
        dateTextView_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    pickerType = 997;
                    showTimePickerDialog(v);
                    showDatePickerDialog(v);
                }
            }
        });
        dateTv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    pickerType = 997;
                    showTimePickerDialog(v);
                    showDatePickerDialog(v);
                }
            }
        });
        regDateStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    // The schedule start uses date set 2 (998), and the end listeners below use
                    // set 3 (999).
                    pickerType = 998;
                    showDatePickerDialog(v);
                }
            }
        });
        regDateStartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickupDropLocationsEntered()) {
                    pickerType = 998;
                    showDatePickerDialog(v);
                }
            }
        });
        regDateStartTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerType = 998;
                if (isPickupDropLocationsEntered()) {
                    showDatePickerDialog(v);
                }
            }
        });
        regDateEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerType = 999;
                if (isPickupDropLocationsEntered()) {
                    showDatePickerDialog(v);
                }
            }
        });
        regDateEndImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerType = 999;
                if (isPickupDropLocationsEntered()) {
                    showDatePickerDialog(v);
                }
            }
        });
        regDateEndTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerType = 999;
                if (isPickupDropLocationsEntered()) {
                    showDatePickerDialog(v);
                }
            }
        });
        incrementImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardIfOpened();
                // An empty rate counts as 0, and each tap adds 1.
                int intRate = 0;
                if (!rateEt.getText().toString().trim().equals("")) {
                    intRate = Integer.parseInt(rateEt.getText().toString().trim());
                }
                intRate = intRate + 1;
                if (intRate > 0) {
                    rateEt.setText(intRate + "");
                } else {
                    rateEt.setText("");
                }
            }
        });
        decrementImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardIfOpened();
                int intRate = 0;
                if (!rateEt.getText().toString().trim().equals("")) {
                    intRate = Integer.parseInt(rateEt.getText().toString().trim());
                }
                // Decrement stops at 0 and shows an empty field instead of "0", so "1" becomes "".
                if (intRate > 0) {
                    intRate = intRate - 1;
                    if (intRate != 0) {
                        rateEt.setText(intRate + "");
                    } else {
                        rateEt.setText("");
                    }
                }
            }
        });
        // waitTimeTv is bound here, not in initialiseAllTheLayoutResources, so submit depends on
        // this line having run.
        waitTimeTv = (TextView) view.findViewById(R.id.postaride_waittime_tv_id);
        waitTimePlusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardIfOpened();
                int intRate = 0;
                if (!waitTimeTv.getText().toString().trim().equals("")) {
                    intRate = Integer.parseInt(waitTimeTv.getText().toString().trim());
                }
                // The wait time changes in steps of 5 minutes, and minus applies only while the
                // value is above 0.
                intRate = intRate + 5;
                waitTimeTv.setText(intRate + "");
            }
        });
        waitTimeMinusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardIfOpened();
                int intRate = 0;
                if (!waitTimeTv.getText().toString().trim().equals("")) {
                    intRate = Integer.parseInt(waitTimeTv.getText().toString().trim());
                }
                if (intRate > 0) {
                    waitTimeTv.setText(intRate - 5 + "");
                }
            }
        });
        rideFreqRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // The checked button's text decides the frequency. "Just Once" hides the schedule
                // dates row; any other button shows it and marks the ride recurring.
                if (null != rb && checkedId > -1) {
                    if (rb.getText().toString().equalsIgnoreCase("Just Once")) {
                        isRideJustOnce = true;
                        ridefreqLlyt.setVisibility(View.GONE);
                    } else {
                        isRideJustOnce = false;
                        ridefreqLlyt.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        helpLinkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help link opens the rate guidance dialog.
                showMyOfferPopup(2);
            }
        });
        hideKeyboardIfOpened();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads vehicles and profile data every time the screen returns, which is how vehicles
        // added or edited in other activities appear; the offer popup is not shown on this path.
        // AppEventsLogger is activated here and deactivated in onPause.
        fillVehiclesDataIntoLocalMemory(false);
        AppEventsLogger.activateApp(context);
        hideKeyboardIfOpened();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(context);
        hideKeyboardIfOpened();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue and clears the field, so any later request creates a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 is handled, taking name and gender from the returned intent. Codes 4
        // and 5 reach default.
        switch (requestCode) {
            case 6:
                nameStr = data.getStringExtra("name");
                genderStr = data.getStringExtra("gender");
                break;

            default:
                break;
        }
    }

    public void hideKeyboardIfOpened() {
        // Acts only when an EditText has focus, which includes the autocomplete fields since they
        // extend it. It calls getActivity, so the fragment must be attached.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void fillVehiclesDataIntoLocalMemory(boolean isDisplayPopup) {
        // Clears both vehicle collections, then reloads from "userData" only when its XML file
        // exists and a mobile number is saved; otherwise both stay empty. It refreshes maxdays
        // (default 29), the posting times and the profile fields, then rebuilds the popup and
        // reapplies the vehicle selection through setTheVehicleName.
        isFirstTime = false;
        vehListHaspMap.clear();
        vehiclesList.clear();
        if (sharedPreferences != null) {
            File settingsFile = new File(context.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if (settingsFile.exists() && !sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
                mobileNumberStr = sharedPreferences.getString("mobile", "");
                TimeValidation.maxDays = sharedPreferences.getInt("maxdays", 29);
                TimeValidation.postTimes = sharedPreferences.getString("posttimes", "NA");
                // The offer popup appears only when the caller asks for it, the saved "offer" flag
                // is "Yes" and the ride is not being edited.
                if (sharedPreferences.getString("offer", "No").equalsIgnoreCase("Yes") && isDisplayPopup && !where) {
                    showMyNewOfferPopup(1);
                }
                vehicleListStr = sharedPreferences.getString("vehlist", "");
                setVehiclesList();
                genderStr = sharedPreferences.getString("gender", "");
                nameStr = sharedPreferences.getString("name", "");
                emailStr = sharedPreferences.getString("email", "");
                verifiedStr = sharedPreferences.getString("isverified", "");
            }
        }
        if (vehiclesList.size() != 0) {
            vehiclesPopup = vehiclesPopupView();
        }
        setTheVehicleName();
    }

    public void checkAndDisplayNetworkInfo(String errorMsg) {
        // check Internet status
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);
        if (!isNetworkAvailable) {
            displayMyToastMsg("There is an issue with the internet, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }

    public boolean checkNetworkAvailabilty() {
        // The same NetworkStatus check, returned as a boolean so sendPostaRideUrlRequest can stop
        // before queuing.
        NetworkStatus networkStatClassObj = new NetworkStatus();
        return networkStatClassObj.getNetworkStatus(context);
    }

    public void ShowFeedbackActivity() {
        // Opens FeedbackActivity for a post with "NA" booking fields.
        // initialiseAllTheLayoutResources calls it when "post_feedback" is "No".
        Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
        feedbackIntent.putExtra("mobile", mobileNumberStr);
        feedbackIntent.putExtra("bookingid", "NA");
        feedbackIntent.putExtra("tmpbookingid", "NA");
        feedbackIntent.putExtra("date", "NA");
        feedbackIntent.putExtra("time", "NA");
        feedbackIntent.putExtra("reqtype", "Post");
        feedbackIntent.putExtra("type", "auto");
        feedbackIntent.putExtra("from", "post");

        startActivity(feedbackIntent);
    }

    private void initialiseAllTheLayoutResources() {
        // Binds views from the inflated layout, builds the settings popup, sets the car as the
        // default type visuals and makes this fragment the click listener for the form controls.
        // Loading vehicle data comes last because fillVehiclesDataIntoLocalMemory needs the
        // vehicle views bound.
        mainLayout = (LinearLayout) view.findViewById(R.id.postaride_layout_id);
        destnationTitleTv = (TextView) view.findViewById(R.id.postaride_to_loc_tv_id);
        withincityTv = (TextView) view.findViewById(R.id.postaride_ride_mode_withincity_tv_id);
        // outstationTv holds the airport view and airportTv the outstation view. onClick
        // dispatches on the view id, so the field names do not change behaviour.
        outstationTv = (TextView) view.findViewById(R.id.postaride_ride_mode_airport_tv_id);
        airportTv = (TextView) view.findViewById(R.id.postaride_ride_mode_outstation_tv_id);
        vehicleNameTvSpinner = (TextView) view.findViewById(R.id.postaride_ride_veh_name_edittext_spinner_id);
        pickupOrDropTitleTv = (TextView) view.findViewById(R.id.postaride_pickup_or_drop_point_title_tv_id);
        toLocLlyt = (LinearLayout) view.findViewById(R.id.postaride_to_loc_layout_id);
        vehCapacityTv = (TextView) view.findViewById(R.id.reg_vehicle_capacity_tv_id);
        prefPickupDynamicLayout = (LinearLayout) view.findViewById(R.id.postaride_preferred_pickups_list_lyt_id);
        addPickupPointImgView = (ImageView) view.findViewById(R.id.pref_pickup_add_img_view_id);
        popUpContents = new String[settingsList.size()];
        // convert the list to array
        settingsList.toArray(popUpContents);
        // initialize pop up window
        settingsPopup = settingPopupView();
        carTypeVehicle = (ImageView) view.findViewById(R.id.postaride_veh_type_4wheeler_id);
        carTypeVehicleImgBg = (ImageView) view.findViewById(R.id.postaride_veh_type_4wheeler_bg_id);
        carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
        carTypeVehicle.setImageResource(R.mipmap.map_car_blue);
        carTv = (TextView) view.findViewById(R.id.postaride_veh_type_4wheeler_text_id);
        carTv.setTextColor(getResources().getColor(R.color.blue));
        bikeTypeVehicle = (ImageView) view.findViewById(R.id.postaride_veh_type_2wheeler_id);
        bikeTypeVehicleImgBg = (ImageView) view.findViewById(R.id.postaride_veh_type_2wheeler_bg_id);
        bikeTv = (TextView) view.findViewById(R.id.postaride_veh_type_2wheeler_text_id);
        taxiTypeVehicle = (ImageView) view.findViewById(R.id.postaride_veh_type_taxi_id);
        taxiTypeVehicleImgBg = (ImageView) view.findViewById(R.id.postaride_veh_type_taxi_bg_id);
        taxiTv = (TextView) view.findViewById(R.id.postaride_veh_type_taxi_text_id);
        autoTypeVehicle = (ImageView) view.findViewById(R.id.postaride_veh_type_auto_id);
        autoTypeVehicleImgBg = (ImageView) view.findViewById(R.id.postaride_veh_type_auto_bg_id);
        autoTv = (TextView) view.findViewById(R.id.postaride_veh_type_auto_text_id);
        addVehicleImgeView = (ImageView) view.findViewById(R.id.postaride_add_vehicle_img_id);
        plusImg = (ImageView) view.findViewById(R.id.vehicle_capacity_plus_img_id);
        minusImg = (ImageView) view.findViewById(R.id.vehicle_capacity_minus_img_id);
        dateTv_1 = (TextView) view.findViewById(R.id.postaride_date_tv_id);
        timeTv_1 = (TextView) view.findViewById(R.id.postaride_time_tv_id);
        DateImageView_1 = (ImageView) view.findViewById(R.id.postaride_date_img_1_id);
        TimeImageView_1 = (ImageView) view.findViewById(R.id.postaride_time_img_1_id);
        dateTextView_1 = (TextView) view.findViewById(R.id.postaride_date_tv_text_1_id);
        timeTextView_1 = (TextView) view.findViewById(R.id.postaride_time_tv_text_1_id);
        rateEt = (EditText) view.findViewById(R.id.postaride_seat_rate_et_id);
        incrementImg = (ImageView) view.findViewById(R.id.postaride_rate_plus_img_id);
        decrementImg = (ImageView) view.findViewById(R.id.postaride_rate_minus_img_id);
        waitTimePlusImg = (ImageView) view.findViewById(R.id.waitime_plus_img_id);
        waitTimeMinusImg = (ImageView) view.findViewById(R.id.waitime_minus_img_id);
        regDateStartImg = (ImageView) view.findViewById(R.id.regular_date_start_img_id);
        regDateEndImg = (ImageView) view.findViewById(R.id.regular_date_end_img_id);
        regDateStartTitleTv = (TextView) view.findViewById(R.id.regular_date_start_tv_title_id);
        regDateEndTitleTv = (TextView) view.findViewById(R.id.regular_date_end_tv_title_id);
        regDateStartTv = (TextView) view.findViewById(R.id.regular_date_start_tv_id);
        regDateEndTv = (TextView) view.findViewById(R.id.regular_date_end_tv_id);
        ridefreqLlyt = (LinearLayout) view.findViewById(R.id.postaride_ride_frequency_llyt_id);
        rideFreqRadGroup = (RadioGroup) view.findViewById(R.id.ridetype_radio_group_id);
        helpLinkTv = (TextView) view.findViewById(R.id.postaride_need_help_tv_id);
        noSmokingbgImg = (ImageView) view.findViewById(R.id.restriction_no_smoking_bgimg_id);
        noSmokingImg = (ImageView) view.findViewById(R.id.restriction_no_smoking_img_id);
        noDrinkingBgImg = (ImageView) view.findViewById(R.id.restriction_no_drinking_bgimg_id);
        noDrinkingImg = (ImageView) view.findViewById(R.id.restriction_no_drinking_img_id);
        noFoodBgImg = (ImageView) view.findViewById(R.id.restriction_no_food_bgimg_id);
        noFoodImg = (ImageView) view.findViewById(R.id.restriction_no_food_img_id);
        noPetsBgImg = (ImageView) view.findViewById(R.id.restriction_no_pet_bgimg_id);
        noPetsImg = (ImageView) view.findViewById(R.id.restriction_no_pet_img_id);

        lin_spinn_veh_name = (LinearLayout) view.findViewById(R.id.lin_spinn_veh_name);
        lin_veh_name= (LinearLayout) view.findViewById(R.id.taxi_auto_veh_name_number_lyt_id);
        edt_postaride_ride_veh_name= (EditText) view.findViewById(R.id.edt_postaride_ride_veh_name);

        postaride_offertext = (TextView) view.findViewById(R.id.postaride_enter_rate_help_tv3_id);
        //set action events on buttons
        withincityTv.setOnClickListener(this);
        airportTv.setOnClickListener(this);
        outstationTv.setOnClickListener(this);
        carTypeVehicle.setOnClickListener(this);
        carTypeVehicleImgBg.setOnClickListener(this);
        bikeTypeVehicle.setOnClickListener(this);
        bikeTypeVehicleImgBg.setOnClickListener(this);
        taxiTypeVehicle.setOnClickListener(this);
        taxiTypeVehicleImgBg.setOnClickListener(this);
        autoTypeVehicle.setOnClickListener(this);
        autoTypeVehicleImgBg.setOnClickListener(this);
        addVehicleImgeView.setOnClickListener(this);
        plusImg.setOnClickListener(this);
        minusImg.setOnClickListener(this);
        dateTv_1.setOnClickListener(this);
        timeTv_1.setOnClickListener(this);
        DateImageView_1.setOnClickListener(this);
        TimeImageView_1.setOnClickListener(this);
        dateTextView_1.setOnClickListener(this);
        timeTextView_1.setOnClickListener(this);
        rateEt.setOnClickListener(this);
        incrementImg.setOnClickListener(this);
        decrementImg.setOnClickListener(this);
        waitTimePlusImg.setOnClickListener(this);
        waitTimeMinusImg.setOnClickListener(this);
        regDateStartImg.setOnClickListener(this);
        regDateEndImg.setOnClickListener(this);
        regDateStartTitleTv.setOnClickListener(this);
        regDateEndTitleTv.setOnClickListener(this);
        regDateStartTv.setOnClickListener(this);
        regDateEndTv.setOnClickListener(this);
        ridefreqLlyt.setOnClickListener(this);
        rideFreqRadGroup.setOnClickListener(this);
        helpLinkTv.setOnClickListener(this);
        noSmokingbgImg.setOnClickListener(this);
        noSmokingImg.setOnClickListener(this);
        noDrinkingBgImg.setOnClickListener(this);
        noDrinkingImg.setOnClickListener(this);
        noFoodBgImg.setOnClickListener(this);
        noFoodImg.setOnClickListener(this);
        noPetsBgImg.setOnClickListener(this);
        noPetsImg.setOnClickListener(this);
        addPickupPointImgView.setOnClickListener(this);
        postaRideBtn = (Button) view.findViewById(R.id.postaride_submit_btn_id);
        postaRideBtn.setOnClickListener(this);
        // Opens feedback first when the saved "post_feedback" flag is "No".
        if (sharedPreferences.getString("post_feedback", "Yes").equalsIgnoreCase("No")) {
            ShowFeedbackActivity();
        }
        // Passing true lets the offer popup show on first entry.
        fillVehiclesDataIntoLocalMemory(true);
    }

    private void setTheVehicleName() {
        // Keeps ride mode and vehicle consistent, then picks a vehicle and sets the type icons.
        // For a mode other than within city, a 2 wheeler or Auto forces the mode to "Within city"
        // and returns early without touching the vehicle. Otherwise the mode's underline is
        // highlighted, and the city branch stores the mode as "Within city".
        if (!(rideModeStr.equalsIgnoreCase("Within City"))) {
            if (vehTypeStr.equalsIgnoreCase("2 Wheeler") || vehTypeStr.equalsIgnoreCase("Auto")) {
                setTextViewColor(prevTripSelected, R.color.white);
                prevTripSelected = R.id.postaride_withincity_line_id;
                setTextViewColor(prevTripSelected, R.color.blue);
                rideModeStr = "Within city";
                displayMyToastMsg("Bikes/Auto allowed only for within city rides");
                return;
            } else {
                setTextViewColor(prevTripSelected, R.color.white);
                if (rideModeStr.equalsIgnoreCase("Outstation")) {
                    prevTripSelected = R.id.postaride_outstation_line_id;
                } else {
                    prevTripSelected = R.id.postaride_airport_line_id;
                }
                setTextViewColor(prevTripSelected, R.color.blue);
            }
        } else {
            setTextViewColor(prevTripSelected, R.color.white);
            rideModeStr = "Within city";
            prevTripSelected = R.id.postaride_withincity_line_id;
            setTextViewColor(prevTripSelected, R.color.blue);
        }
        // Takes the first saved vehicle of the current type in HashMap iteration order, which is
        // unspecified, so with several matches the default pick is not fixed.
        if (vehListHaspMap.size() > 0) {
            Iterator<Map.Entry<String, String>> tempIterator = vehListHaspMap.entrySet().iterator();
            String vehicleStr = "";
            int loopCnt = 0;
            while (tempIterator.hasNext()) {
                Map.Entry tmpMapEntry = tempIterator.next();
                if (tmpMapEntry.getValue().toString().split(",")[0].equalsIgnoreCase(vehTypeStr)) {
                    vehicleStr = tmpMapEntry.getKey().toString();
                    break;
                }
                loopCnt++;
            }
            // While editing, if the type matches the edited ride's type, the original vehicle is
            // restored instead and isEdit is cleared.
            if (where && vehTypeStr.equalsIgnoreCase(getArguments().getString("vtype"))) {
                vehNameStr = getArguments().getString("vname");
                vehNumStr = getArguments().getString("vno");
                vehicleNameTvSpinner.setText(vehNameStr + " (" + vehNumStr + ")");
                isEdit = false;
            } else {
                vehicleNameTvSpinner.setText(vehicleStr);
                // The chosen text "name (number)" is split into name and number; no match clears
                // both.
                if (!vehicleStr.equalsIgnoreCase("")) {
                    vehNumStr = vehicleStr.split("\\(")[1].split("\\)")[0].trim();
                    vehNameStr = vehicleStr.split("\\(")[0].trim();
                } else {
                    vehNumStr = "";
                    vehNameStr = "";
                }
            }
        }
        // The icon highlight follows vehTypeStr, and Auto and Taxi also show the free-text field.
        // Unknown types show the car.
        switch (vehTypeStr) {
            case "4 Wheeler":
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                carTypeVehicle.setImageResource(R.mipmap.map_car_blue);
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_gray);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                autoTypeVehicle.setImageResource(R.mipmap.map_auto_gray);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_gray);
                break;
            case "2 Wheeler":
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_blue);
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                carTypeVehicle.setImageResource(R.mipmap.map_car_gray);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                autoTypeVehicle.setImageResource(R.mipmap.map_auto_gray);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_gray);
                break;
            case "Auto":
                lin_spinn_veh_name.setVisibility(View.GONE);
                lin_veh_name.setVisibility(View.VISIBLE);
                edt_postaride_ride_veh_name.setHint("Enter Vehicle name and number");
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_gray);
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                carTypeVehicle.setImageResource(R.mipmap.map_car_gray);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                autoTypeVehicle.setImageResource(R.mipmap.map_auto_blue);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_gray);
                break;
            case "Taxi":
                lin_spinn_veh_name.setVisibility(View.GONE);
                lin_veh_name.setVisibility(View.VISIBLE);
                edt_postaride_ride_veh_name.setHint("Enter Auto number");
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_gray);
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                carTypeVehicle.setImageResource(R.mipmap.map_car_gray);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                autoTypeVehicle.setImageResource(R.mipmap.map_auto_gray);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_blue);
                break;
            default:
                //4 Wheeler
                carTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_blue_boarder);
                carTypeVehicle.setImageResource(R.mipmap.map_car_blue);
                bikeTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                bikeTypeVehicle.setImageResource(R.mipmap.map_bike_gray);
                autoTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                autoTypeVehicle.setImageResource(R.mipmap.map_auto_gray);
                taxiTypeVehicleImgBg.setImageResource(R.drawable.custom_white_circle_gray_boarder);
                taxiTypeVehicle.setImageResource(R.mipmap.map_taxi_gray);
                break;
        }
    }

    public void setVehiclesList() {
        // Parses the saved "vehlist" string: records are separated by "$" and fields by commas,
        // with field 0 the type, 1 the name, 2 the number and 5 a flag. Every record goes into
        // vehListHaspMap; only records of the current type go into vehiclesList as "name
        // (number),position" with a 1-based position. Example: "4 Wheeler,Sedan,AB12,x,x,1$2
        // Wheeler,Scooter,CD34,x,x,0" with a 4 wheeler selected gives one list item "Sedan
        // (AB12),1" and two map entries.
        vehiclesList.clear();
        vehListHaspMap.clear();
        if (vehicleListStr.contains("$")) {
            vehListArr = vehicleListStr.split("\\$");
            for (int vehCount = 0; vehCount < vehListArr.length; vehCount++) {
                vehListHaspMap.put(vehListArr[vehCount].split(",")[1] + " (" + vehListArr[vehCount].split(",")[2] + ")", vehListArr[vehCount].split(",")[0] + "," + vehListArr[vehCount].split(",")[5]);
                if (vehTypeStr.equalsIgnoreCase(vehListArr[vehCount].split(",")[0])) {
                    vehiclesList.add(vehListArr[vehCount].split(",")[1] + " (" + vehListArr[vehCount].split(",")[2] + ")," + (vehCount + 1));
                }
            }
        } else {
            // Without "$", the string is treated as a single record unless it is "NA" or no type
            // is set.
            if (!vehicleListStr.equalsIgnoreCase("NA") && !vehTypeStr.equalsIgnoreCase("")) {
                vehListHaspMap.put(vehicleListStr.split(",")[1] + " (" + vehicleListStr.split(",")[2] + ")", vehicleListStr.split(",")[0] + "," + vehicleListStr.split(",")[5]);
                if (vehTypeStr.equalsIgnoreCase(vehicleListStr.split(",")[0])) {
                    vehiclesList.add(vehicleListStr.split(",")[1] + " (" + vehicleListStr.split(",")[2] + "),1");
                }
            }
        }
        // Rebuilds the popup so it shows the new list.
        if (vehiclesList.size() != 0) {
            vehiclesPopup = vehiclesPopupView();
        }
    }

    public void setTextViewColor(int selectedViewId, int color) {
        // The id -1 means no underline has been selected yet. The colour id is applied as a
        // background resource.
        if (selectedViewId != -1) {
            TextView txtView = (TextView) view.findViewById(selectedViewId);
            txtView.setBackgroundResource(color);
        }
    }

    public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {
        // Sends the exception with a context line of mobile number, class, fragment and method
        // through ErrorEmailTask, but only while the network is up; otherwise the report is
        // dropped. MailExceptionTask.context is set to the application context before the task
        // starts.
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);
        if (isNetworkAvailable) {
            MailExceptionTask.context = context.getApplicationContext();
            new ErrorEmailTask(getActivity())
                    .execute(" User ID: Mobile -" + mobileNumberStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
        }
    }
}
