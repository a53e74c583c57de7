/*
 * Shows the details of one ride picked from the ride history and lets the user cancel it. The ride
 * arrives as one '*'-separated string in the "ridedata" intent extra, which onCreate splits into
 * tempArr; every view, click handler and cancel request reads its fields by index. onCreate fills
 * the simple fields, the facility and restriction icons and the button visibility, then
 * setMyMainLayout builds the status label, price, name, date and route text. Cancelling sends a
 * GET request on a background task chosen by ride type, and both tasks hand the response to
 * requestForCancelBookingTaskResult, which parses it and finishes the activity with RESULT_OK on
 * success.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.jalsaro.validation.ErrorMessageClass;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class MyRidesHistorySelectedActivity extends AppCompatActivity {

    ImageView goBackImageView;
    ImageView showRideGoBackImageView;
    LinearLayout dynamicLayout;
    RelativeLayout fullInfoRlyt;
    LinearLayout smsCallLlyt;
    ImageView carOrBikeImageView;
    TextView vehicleNameTv;
    TextView startPointTv;
    TextView prefPickupTv;
    TextView waitTimeTv;
    Button showFullInfoBtn;
    Button cancelRideButton;
    Button resendInvoiceBtn;
    Button reportIssueBtn;
    SharedPreferences sharedPreferences;
    String genderStr;
    String recordStr;
    /**
     * Fields of the ride record after splitting on '*'; code here reads indexes up to 26, so the
     * record needs at least 27 fields, keeping in mind that String.split drops trailing empty
     * ones.
     */
    String tempArr[];
    /**
     * Shared by both cancel tasks: set in doInBackground when the request fails and reset in
     * onPostExecute, so it tells onPostExecute whether result is an error code or a server
     * response.
     */
    boolean isExceptionCame = false;

    /**
     * Tracks whether the full-info panel is open; the show/hide button flips it on each click.
     */
    boolean showInfo = false;

    LinearLayout facilityLlyt;
    LinearLayout restrictionLlyt;

    FrameLayout musicFrameLyt;
    FrameLayout acFrameLyt;
    FrameLayout absFrameLyt;
    FrameLayout airBagFrameLyt;
    FrameLayout magWheelFrameLyt;

    FrameLayout noPetFrameLyt;
    FrameLayout noFoodFrameLyt;
    FrameLayout noDrinkFrameLyt;
    FrameLayout noSmokeFrameLyt;

    FrameLayout smsFrameLyt;
    FrameLayout callFrameLyt;
    FrameLayout feedbackFlyt;

    /**
     * Base for the id given to the status label built in setMyMainLayout, which uses resStartId +
     * 1.
     */
    int resStartId = 10000;

    /**
     * Logged-in user's mobile number, sent as both user id and mobile in cancel requests and to
     * the feedback screen; stays empty when no stored login is found.
     */
    String userIdStr = "";
    String mainTicketCodeStr = "";
    String tempTicketCode = "";
    String psngCountStr = "";

    String feedbackJDateStr = "";
    String feedbackJTimeStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ride_selected_from_list);

        dynamicLayout = (LinearLayout) findViewById(R.id.show_ride_main_details_llyt_id);
        carOrBikeImageView = (ImageView) findViewById(R.id.show_selected_ride_car_image_id);

        goBackImageView = (ImageView) findViewById(R.id.show_ride_main_imgToolIcon_id);
        goBackImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }

        });

        showRideGoBackImageView = (ImageView) findViewById(R.id.show_ride_goback_img_id);
        showRideGoBackImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }

        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the private "userData" store; this second assignment is the one the rest of
        // onCreate uses.
        sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {

            File settingsXml = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");

            // Values are loaded only when the preferences file exists and holds a non-empty
            // "mobile"; otherwise userIdStr keeps its empty default and genderStr stays null.
            if (settingsXml.exists()) {
                if (!sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
                    genderStr = sharedPreferences.getString("gender", "");
                    userIdStr = sharedPreferences.getString("mobile", "");
                }
            }
        }

        recordStr = getIntent().getStringExtra("ridedata");

        // The argument is a regex, so the '*' is escaped; an absent extra makes recordStr null and
        // this split throws.
        tempArr = recordStr.split("\\*");

        showFullInfoBtn = (Button) findViewById(R.id.show_selected_ride_full_info_btn_id);
        fullInfoRlyt = (RelativeLayout) findViewById(R.id.show_selected_ride_full_info_rlayout_id);

        cancelRideButton = (Button) findViewById(R.id.show_selected_ride_cancel_btn_id);
        resendInvoiceBtn = (Button) findViewById(R.id.show_selected_ride_resend_invoice_btn_id);
        reportIssueBtn = (Button) findViewById(R.id.show_selected_ride_report_issue_btn_id);

        vehicleNameTv = (TextView) findViewById(R.id.show_selected_ride_vname_tv_id);
        startPointTv = (TextView) findViewById(R.id.show_selected_ride_startpt_tv_id);
        prefPickupTv = (TextView) findViewById(R.id.show_selected_ride_preferredpt_tv_id);

        waitTimeTv = (TextView) findViewById(R.id.show_selected_ride_waittime_tv_id);

        smsCallLlyt = (LinearLayout) findViewById(R.id.show_selected_ride_sms_call_layout_id);

        startPointTv.setText(tempArr[6]);

        // A pickup value of NA, UNKNOWN or NO, in any letter case, is shown as "Not available".
        if (!tempArr[19].equalsIgnoreCase("NA") && !tempArr[19].equalsIgnoreCase("UNKNOWN") && !tempArr[19].equalsIgnoreCase("NO")) {
            prefPickupTv.setText(tempArr[19]);
        } else {
            prefPickupTv.setText("Not available");
        }

        if (tempArr[22].equalsIgnoreCase("NA")) {
            waitTimeTv.setText("Waiting time not specified");
        } else {
            waitTimeTv.setText(tempArr[22]);
        }

        // For POST rides the vehicle name is shown as received, even if it is NA; other types turn
        // NA into "Not available".
        if (tempArr[24].equalsIgnoreCase("POST")) {
            vehicleNameTv.setText(tempArr[12]);
        } else {
            if (tempArr[12].equalsIgnoreCase("NA")) {
                vehicleNameTv.setText("Not available");
            } else {
                vehicleNameTv.setText(tempArr[12]);
            }
        }

        // Runs after the vehicle-name branch so an UNKNOWN ticket code always wins: the name reads
        // "Not available" and the SMS/call row is hidden.
        if (tempArr[0].equalsIgnoreCase("UNKNOWN")) {
            vehicleNameTv.setText("Not available");
            smsCallLlyt.setVisibility(View.GONE);
        }


        // Copied into fields so the click handlers and cancel URLs can use them after onCreate
        // returns.
        mainTicketCodeStr = tempArr[0];
        tempTicketCode = tempArr[1];
        psngCountStr = tempArr[16];

        feedbackJDateStr = tempArr[4];
        feedbackJTimeStr = tempArr[5];

        facilityLlyt = (LinearLayout) findViewById(R.id.show_selected_ride_car_facilities_list_layout_id);
        restrictionLlyt = (LinearLayout) findViewById(R.id.show_selected_ride_restriction_list_layout_id);

        acFrameLyt = (FrameLayout) findViewById(R.id.show_ride_facility_small_ac_flyt_id);
        musicFrameLyt = (FrameLayout) findViewById(R.id.show_ride_facility_small_music_flyt_id);
        absFrameLyt = (FrameLayout) findViewById(R.id.show_ride_facility_small_abs_flyt_id);
        airBagFrameLyt = (FrameLayout) findViewById(R.id.show_ride_facility_small_airbag_flyt_id);
        magWheelFrameLyt = (FrameLayout) findViewById(R.id.show_ride_facility_small_magwheel_flyt_id);

        noFoodFrameLyt = (FrameLayout) findViewById(R.id.show_ride_restriction_no_food_flyt_id);
        noSmokeFrameLyt = (FrameLayout) findViewById(R.id.show_ride_restriction_no_smoke_flyt_id);
        noDrinkFrameLyt = (FrameLayout) findViewById(R.id.show_ride_restriction_no_drink_flyt_id);
        noPetFrameLyt = (FrameLayout) findViewById(R.id.show_ride_restriction_no_pet_flyt_id);

        smsFrameLyt = (FrameLayout) findViewById(R.id.show_ride_sms_action_flyt_id);
        callFrameLyt = (FrameLayout) findViewById(R.id.show_ride_call_action_flyt_id);
        feedbackFlyt = (FrameLayout) findViewById(R.id.show_ride_feedback_action_flyt_id);

        showFullInfoBtn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {


                // Toggles the panel: first click shows it and relabels the button HIDE, the next
                // hides it and relabels it SHOW.
                if (showInfo == false) {

                    showInfo = true;

                    fullInfoRlyt.setVisibility(View.VISIBLE);
                    showFullInfoBtn.setText("HIDE FULL INFO");

                } else {

                    showInfo = false;
                    fullInfoRlyt.setVisibility(View.GONE);
                    showFullInfoBtn.setText("SHOW FULL INFO");

                }

            }

        });

        callFrameLyt.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                String phNumber = tempArr[3].toString();
                if (tempArr[23].equalsIgnoreCase("Pending")) {

                    // No action while the ride is pending

                } else {

                    //tempArr[3] is the phone number
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL places the call at once instead of opening the dialer, which
                    // requires the phone-call permission to be granted.
                    callIntent.setData(Uri.parse("tel:" + phNumber));
                    startActivity(callIntent);

                }

            }

        });

        smsFrameLyt.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                String phNumber = tempArr[3].toString();
                if (tempArr[23].equalsIgnoreCase("Pending")) {

                    // No action while the ride is pending

                } else {

                    //tempArr[3] is the phone number
                    // Here you can add your Auto message which you want to send.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW on an "sms:" URI opens a messaging app addressed to the number,
                    // with the body prefilled through the sms_body extra.
                    sendIntent.setData(Uri.parse("sms:" + phNumber));
                    sendIntent.putExtra("sms_body", "Hi");
                    startActivity(sendIntent);
                }
            }

        });

        feedbackFlyt.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                String phNumber = tempArr[3].toString();
                if (tempArr[23].equalsIgnoreCase("Pending")) {

                    // No action while the ride is pending

                } else {

                    // Passes the booking codes and the raw journey date and time fields on to
                    // FeedbackActivity, marked as a normal request coming from the rides screen.
                    Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
                    feedbackIntent.putExtra("mobile", userIdStr);
                    feedbackIntent.putExtra("bookingid", mainTicketCodeStr);
                    feedbackIntent.putExtra("tmpbookingid", tempTicketCode);
                    feedbackIntent.putExtra("date", feedbackJDateStr);
                    feedbackIntent.putExtra("time", feedbackJTimeStr);
                    feedbackIntent.putExtra("reqtype", "Request");
                    feedbackIntent.putExtra("type", "normal");
                    feedbackIntent.putExtra("from", "rides");
                    startActivity(feedbackIntent);

                }
            }

        });

        int facilities = 0;

        // Field 20 must be NA or a decimal integer; any other text throws NumberFormatException
        // here, which onCreate does not catch.
        if (!tempArr[20].equalsIgnoreCase("NA")) {

            facilities = Integer.parseInt(tempArr[20]);

        } else {

            facilities = 0;
        }

        // Facilities bitmask: ac, music, abs, airbag, mag wheel

        if (((facilities >> 0) & 1) == 1) {

            // Each bit turns on one icon, low bit first: for a mask of 5 (binary 101), bits 0 and
            // 2 are set, so the AC and ABS icons show and music, airbag and mag wheel stay as laid
            // out.
            acFrameLyt.setVisibility(View.VISIBLE);

        }

        if (((facilities >> 1) & 1) == 1) {

            musicFrameLyt.setVisibility(View.VISIBLE);

        }

        if (((facilities >> 2) & 1) == 1) {

            absFrameLyt.setVisibility(View.VISIBLE);

        }

        if (((facilities >> 3) & 1) == 1) {

            airBagFrameLyt.setVisibility(View.VISIBLE);

        }

        if (((facilities >> 4) & 1) == 1) {

            magWheelFrameLyt.setVisibility(View.VISIBLE);

        }

        int restrictions = 0;

        if (!tempArr[21].equalsIgnoreCase("NA")) {

            // NA leaves restrictions at 0; as with facilities, any other text must parse as an
            // integer or onCreate throws.
            restrictions = Integer.parseInt(tempArr[21]);
        }

        // Restrictions bitmask: no smoke, no food, no drink, no pet

        if (((restrictions >> 0) & 1) == 1) {

            // Same bit test as facilities: a mask of 9 (binary 1001) sets bits 0 and 3, showing
            // the no-smoke and no-pet icons.
            noSmokeFrameLyt.setVisibility(View.VISIBLE);

        }

        if (((restrictions >> 1) & 1) == 1) {

            noFoodFrameLyt.setVisibility(View.VISIBLE);

        }

        if (((restrictions >> 2) & 1) == 1) {

            noDrinkFrameLyt.setVisibility(View.VISIBLE);

        }

        if (((restrictions >> 3) & 1) == 1) {

            noPetFrameLyt.setVisibility(View.VISIBLE);

        }

        // A zero mask, which includes NA, hides the whole facilities block instead of showing an
        // empty one.
        if (facilities == 0) {

            facilityLlyt.setVisibility(View.GONE);

        } else {

            facilityLlyt.setVisibility(View.VISIBLE);

        }

        if (restrictions == 0) {

            restrictionLlyt.setVisibility(View.GONE);

        } else {

            restrictionLlyt.setVisibility(View.VISIBLE);

        }


        // Shown by default; only UPCOMING rides hide it again below, so every other category keeps
        // the feedback action.
        feedbackFlyt.setVisibility(View.VISIBLE);    // make feedback button visible

        // Only UPCOMING rides can be cancelled; in every category handled here the resend-invoice
        // and report-issue buttons stay hidden.
        if (tempArr[25].equalsIgnoreCase("UPCOMING")) {

            cancelRideButton.setVisibility(View.VISIBLE);
            resendInvoiceBtn.setVisibility(View.GONE);
            reportIssueBtn.setVisibility(View.GONE);
            feedbackFlyt.setVisibility(View.GONE);

        } else {

            if (tempArr[25].equalsIgnoreCase("COMPLETED")) {

                cancelRideButton.setVisibility(View.GONE);
                resendInvoiceBtn.setVisibility(View.GONE);
                reportIssueBtn.setVisibility(View.GONE);

            } else {

                cancelRideButton.setVisibility(View.GONE);
                resendInvoiceBtn.setVisibility(View.GONE);
                reportIssueBtn.setVisibility(View.GONE);

            }

        }

        cancelRideButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                NetworkStatus networkStatClassObj = new NetworkStatus();
                // Checks connectivity first so no task or progress dialog starts when offline; the
                // user only gets a toast.
                boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());

                if (isNetworkAvailable) {

                    // POST rides cancel with one action that also sends the main ticket code and
                    // seat count; other rides use a second action keyed only by user and temporary
                    // booking id, and each goes to its own task.
                    if (tempArr[24].equalsIgnoreCase("POST")) {

                        String postReceiverUrl = "https://rides.example//MyServlet?" +
                                "action=threeSixtyPostRideCancelBookingNew" +
                                "&userID=" + userIdStr +
                                "&mobile=" + userIdStr +
                                "&txnID=DUMMY" +
                                "&reason=NA" +
                                "&tmpBookingID=" + tempTicketCode +
                                "&cancelRideType=No" +
                                "&ticket=" + mainTicketCodeStr +
                                "&seats=" + psngCountStr +
                                "&psngType=Requester" +
                                "&eta=00:00:00";

                        requestForCancelPostedRideTask requestForCancelRideTaskObj = new requestForCancelPostedRideTask();
                        requestForCancelRideTaskObj.execute(new String[]{postReceiverUrl});

                    } else {

                        String postReceiverUrl = "https://rides.example//MyServlet?" +
                                "action=threeSixtyRydeCancelBooking" +
                                "&userID=" + userIdStr +
                                "&mobile=" + userIdStr +
                                "&txnID=NAAAA" +
                                "&tmpBookingID=" + tempTicketCode;

                        requestForCancelBookingTask requestForCancelBookingTaskObj = new requestForCancelBookingTask();
                        requestForCancelBookingTaskObj.execute(new String[]{postReceiverUrl});

                    }

                } else {

                    // Without a connection nothing is sent and the screen stays open.
                    displayMyToastMsg("No internet connection, Please check");

                }


            }
        });

        resendInvoiceBtn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

            }

        });

        reportIssueBtn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

            }

        });

        setMyMainLayout();

    }

    /**
     * Sets the parts of the screen that depend on several fields at once: vehicle icon, status
     * label, price line, name, date and route. Everything runs inside one try, so any failure,
     * such as a short record or an unparsable date, is logged and the remaining views keep their
     * layout defaults.
     */
    public void setMyMainLayout() {

        try {

            int height = (int) getResources().getDimension(R.dimen.image_size_height);
            int width = (int) getResources().getDimension(R.dimen.image_size_width);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams lclFrameLayoutParams = new FrameLayout.LayoutParams(width, height);
            lclFrameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            FrameLayout statusTextViewFlyt = (FrameLayout) findViewById(R.id.show_ride_status_flyt_id);
            // A custom view given the image height; it is added to the status frame only after its
            // text and colour are set below.
            VerticalLabelView bookingStatusTv = new VerticalLabelView(this, height);
            bookingStatusTv.setId(resStartId + 1);

            // Two-wheelers get a grey icon when no match exists (ticket UNKNOWN) and a blue one
            // otherwise; all other vehicles get a personal-car icon for POST rides and a taxi icon
            // otherwise.
            if (tempArr[11].equalsIgnoreCase("2 Wheeler")) {

                if (tempArr[0].equalsIgnoreCase("UNKNOWN")) {

                    carOrBikeImageView.setImageResource(R.mipmap.ic_vehicletype_2wheeler_normal);

                } else {

                    carOrBikeImageView.setImageResource(R.mipmap.bike_blue);

                }

            } else {

                if (tempArr[24].equalsIgnoreCase("POST")) {

                    carOrBikeImageView.setImageResource(R.mipmap.ic_car_personal);

                } else {

                    carOrBikeImageView.setImageResource(R.mipmap.ic_car_taxi);

                }

            }

            String rateStr = tempArr[14];

            // Keeps only the whole part of the rate: "350.75" splits on the escaped dot into "350"
            // and ".75", so the price reads Rs.350/-.
            if (tempArr[14].contains(".")) {

                rateStr = (tempArr[14].split("\\."))[0];

            }


            // Label and price depend on category (25), ride type (24) and status (23). For example
            // UPCOMING, POST, PENDING with ticket UNKNOWN gives a red NO MATCH, no ETA and a
            // hidden SMS/call row; UPCOMING, a non-POST type and RUNNING gives a green STARTED
            // with the ETA from field 15.
            if (tempArr[25].equalsIgnoreCase("UPCOMING")) {

                if (tempArr[24].equalsIgnoreCase("POST")) {

                    // A pending POST ride has no partner yet, so no ETA is shown and the contact
                    // row is hidden.
                    if (tempArr[23].equalsIgnoreCase("PENDING")) {

                        if (tempArr[0].equalsIgnoreCase("UNKNOWN")) {

                            bookingStatusTv.setText("NO MATCH");

                            bookingStatusTv.setBackgroundResource(R.color.red_text_color);


                        } else {

                            bookingStatusTv.setText("WAITING");
                            bookingStatusTv.setBackgroundResource(R.color.orange_text_color);

                        }

                        rateStr = "<font color=#6e6e6e> Rs." + rateStr + "/-</font>";

                        smsCallLlyt.setVisibility(View.GONE);

                    } else {

                        rateStr = "<font color=#6e6e6e> Rs." + rateStr + "/- (ETA :" + tempArr[15] + ")</font>";

                        // Once a POST ride is past pending, its status text itself, upper-cased,
                        // becomes the green label.
                        bookingStatusTv.setText(tempArr[23].toUpperCase());

                        bookingStatusTv.setBackgroundResource(R.color.green_text_color);

                        smsCallLlyt.setVisibility(View.VISIBLE);

                    }

                } else {

                    if (tempArr[23].equalsIgnoreCase("RUNNING")) {

                        bookingStatusTv.setText("STARTED");

                        bookingStatusTv.setBackgroundResource(R.color.green_text_color);

                        rateStr = "<font color=#6e6e6e> Rs." + rateStr + "/- (ETA :" + tempArr[15] + ")</font>";

                    } else {

                        bookingStatusTv.setText("CONFIRMED");
                        bookingStatusTv.setBackgroundResource(R.color.green_text_color);

                        rateStr = "<font color=#6e6e6e> Rs." + rateStr + "/- (ETA :" + tempArr[15] + ")</font>";

                    }

                    smsCallLlyt.setVisibility(View.VISIBLE);

                }

            } else {

                if (tempArr[25].equalsIgnoreCase("COMPLETED")) {

                    bookingStatusTv.setText("COMPLETED");
                    rateStr = "<font color=#6e6e6e> Rs." + rateStr + "/-</font>";
                    bookingStatusTv.setBackgroundResource(R.color.red_text_color);
                    smsCallLlyt.setVisibility(View.VISIBLE);

                } else {

                    // Any category other than UPCOMING or COMPLETED is treated as ended without
                    // completing: status PENDING means AUTO CANCELLED, REJECTED stays REJECTED,
                    // anything else reads CANCELLED, all in red.
                    bookingStatusTv.setBackgroundResource(R.color.red_text_color);
                    rateStr = "<font color=#6e6e6e> Rs." + rateStr + "/-</font>";

                    if (tempArr[23].equalsIgnoreCase("PENDING")) {

                        bookingStatusTv.setText("AUTO CANCELLED");

                    } else {

                        if (tempArr[23].equalsIgnoreCase("REJECTED")) {

                            bookingStatusTv.setText("REJECTED");

                        } else {

                            bookingStatusTv.setText("CANCELLED");

                        }
                    }

                    smsCallLlyt.setVisibility(View.VISIBLE);

                }

            }


            // Runs after the status branches so an UNKNOWN ticket code always replaces the price
            // with "No match found" and removes the full-info button.
            if (tempArr[0].equalsIgnoreCase("UNKNOWN")) {

                rateStr = "<font color=#6e6e6e> No match found </font>";

                showFullInfoBtn.setVisibility(View.GONE);

            } else {

                showFullInfoBtn.setVisibility(View.VISIBLE);

            }

            bookingStatusTv.setTextColor(Color.parseColor("#FFFFFF"));
            statusTextViewFlyt.addView(bookingStatusTv);


            TextView nameTv = (TextView) findViewById(R.id.show_selected_ride_cust_name_tv_id);
            TextView fromToTv = (TextView) findViewById(R.id.show_selected_ride_from_to_tv_id);
            TextView dateTimeTv = (TextView) findViewById(R.id.show_selected_ride_date_time_tv_id);
            TextView vacancyRateTv = (TextView) findViewById(R.id.show_selected_ride_vacancy_rate_tv_id);


            String nameStr = "";

            // NA in the name field becomes "Taxi" only for REQUEST rides; for any other type the
            // name stays empty.
            if (tempArr[2].equalsIgnoreCase("NA")) {

                if (tempArr[24].equalsIgnoreCase("REQUEST")) {

                    nameStr = "<font size=12 color=#ff404040>Taxi</font>";

                }

            } else {

                nameStr = "<font size=12 color=#ff404040>" + tempArr[2] + "</font>";

            }

            // Field 26, unless NA or "Not Available", is added under the name in parentheses on a
            // new line.
            if (!tempArr[26].equalsIgnoreCase("NA") && !tempArr[26].equalsIgnoreCase("Not Available")) {

                nameStr = "<font size=12 color=#ff404040>" + nameStr + "<br>(" + tempArr[26] + ")</font>";

            }

            // Setting the text as SPANNABLE is what makes the cast to Spannable on the next line
            // valid; the span then shrinks the whole name to 80% size.
            nameTv.setText(Html.fromHtml(nameStr), TextView.BufferType.SPANNABLE);
            Spannable spanTripType = (Spannable) nameTv.getText();
            spanTripType.setSpan(new RelativeSizeSpan(0.8f), 0, nameTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            String tmpFormattedDateStr = tempArr[4];

            // A date in year-month-day form is reordered into dd/MM/yyyy and parsed; dates without
            // '-' are shown unchanged. A parse failure jumps to the catch and stops the rest of
            // this method.
            if (tempArr[4].contains("-")) {

                SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                Date date = null;
                String tmpDateStr = (tempArr[4].split("-")[2]) + "/" + (tempArr[4].split("-")[1]) + "/" + (tempArr[4].split("-")[0]);
                date = (Date) format1.parse(tmpDateStr);
                // Date.toString() uses the pattern "EEE MMM dd HH:mm:ss zzz yyyy", so tokens 2, 1
                // and 5 give day, month abbreviation and year, as in "07 Mar ...".
                tmpFormattedDateStr = date.toString().split(" ")[2] + " " + (date.toString().split(" ")[1]) + " " + date.toString().split(" ")[5];

            }

            // Spaces in the date become &nbsp; so Html.fromHtml keeps day, month and year together
            // instead of collapsing or wrapping them.
            String DateTimeStr = "<font size=10 color=#ff404040>" + (tmpFormattedDateStr.replace(" ", "&nbsp;")) + " at " + tempArr[5] + "</font>";

            dateTimeTv.setText(Html.fromHtml(DateTimeStr), TextView.BufferType.SPANNABLE);
            Spannable spanDateTime = (Spannable) dateTimeTv.getText();
            spanDateTime.setSpan(new RelativeSizeSpan(0.8f), 0, dateTimeTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String fromStr = tempArr[6];
            String toStr = tempArr[7];

            String fromToStr = "<font color=#ff3e3e3e>" + fromStr + " " + "\n to " + "\n" + toStr + "</font>";


            fromToTv.setText(Html.fromHtml(fromToStr), TextView.BufferType.SPANNABLE);
            Spannable spanfromTo = (Spannable) fromToTv.getText();
            spanfromTo.setSpan(new RelativeSizeSpan(0.9f), 0, fromToTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            vacancyRateTv.setText(Html.fromHtml(rateStr), TextView.BufferType.SPANNABLE);
            Spannable rateSpan = (Spannable) vacancyRateTv.getText();
            rateSpan.setSpan(new RelativeSizeSpan(0.6f), 0, vacancyRateTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception ex) {
            Log.v(ErrorMessageClass.getLogTag(), getClass().getSimpleName() + " ex = " + ex);
        }

    }


    /**
     * Cancel task for POST rides. onPreExecute shows a non-cancelable progress dialog on the UI
     * thread, doInBackground fetches the URL and maps failures to codes, and onPostExecute closes
     * the dialog and either shows the code's message or parses the response.
     */
    private class requestForCancelPostedRideTask extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = new ProgressDialog(MyRidesHistorySelectedActivity.this);
            dialog.setMessage("Please wait, we proceesing your request ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            // urls comes from the execute() call: urls[0] is the url.
            try {
                result = downloadContent(urls[0]);
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                // Error codes are strings so they travel on the same result path as a normal
                // response; isExceptionCame is what tells them apart.
                result = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                result = "402";
            } catch (Exception e) {
                isExceptionCame = true;
                result = "403";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is cleared before use so the next cancel attempt starts clean.
            if (isExceptionCame == true) {
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                dialog.dismiss();
                requestForCancelBookingTaskResult(result);
            }
        }
    }

    /**
     * Cancel task for non-POST rides; same flow as the POST task but with finer error codes.
     */
    private class requestForCancelBookingTask extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = new ProgressDialog(MyRidesHistorySelectedActivity.this);
            dialog.setMessage("Please wait, we proceesing your request ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            // urls comes from the execute() call: urls[0] is the url.
            try {
                result = downloadContent(urls[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                result = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                result = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                result = "402";
            } catch (NullPointerException e) {
                isExceptionCame = true;
                result = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                result = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                result = "403";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isExceptionCame == true) {
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                dialog.dismiss();
                requestForCancelBookingTaskResult(result);
            }
        }
    }

    /**
     * Handles a cancel response, which is expected to be a JSON array whose first object holds
     * "result" and, on failure, "reason". For [{"result":"false","reason":"RIDE NOT FOUND"}] the
     * user sees "Sorry, Ride#" plus the temporary booking code and " not found".
     */
    private void requestForCancelBookingTaskResult(String res) {

        if (res != null) {
            // The literal "error" is treated as a connection problem rather than as JSON.
            if (res.equals("error")) {

                displayMyToastMsg("There is an issue with the internet, please check");

            } else {

                if (!res.equals("") && !res.equals("null") ) {

                    try {

                        JSONArray JSONArrayObj = new JSONArray(res);

                        // Success sets RESULT_OK and closes the screen, so the caller receives the
                        // result when it started this activity for one.
                        if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {

                            displayMyToastMsg("Your ride is cancelled, Thank you!");
                            Intent resultIntent = new Intent();
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();

                        } else {

                            // A "result" other than "true" or "false" matches neither branch, so
                            // nothing is shown.
                            if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {

                                if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("RIDE NOT FOUND")) {

                                    displayMyToastMsg("Sorry, Ride#"+tempTicketCode+" not found");

                                }else {

                                    if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID TXN ID")) {

                                        displayMyToastMsg("Sorry, somebody logged in after you logged in.\nPlease login again"+tempTicketCode+" not found");

                                    }else{

                                        if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER")) {

                                            displayMyToastMsg("You are not a active user");

                                        }else{

                                            if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")) {

                                                displayMyToastMsg("You are not a valid user");

                                            }else{

                                                if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {

                                                    displayMyToastMsg("server not responding, please call customer support");

                                                }else{

                                                    if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID DATA")) {

                                                        displayMyToastMsg("server not responding, please call customer support");

                                                    }else{

                                                        // Any reason not in the list above is shown to the
                                                        // user as the server sent it.
                                                        displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    } catch (Exception e) {

                        // Invalid JSON, an empty array or a missing key all end here with the
                        // customer-support message.
                        displayMyToastMsg("server not responding, please call customer support");

                    }

                } else {

                    displayMyToastMsg("server not responding, please call customer support");

                }

            }

        } else {

            displayMyToastMsg("server not responding, please call customer support");

        }

    }

    // download the content of the website
    private String downloadContent(String myurl) throws IOException {

        // Kept outside the try so the finally block can close it.
        InputStream is = null;
        // The retrieved web page content is read
        // in chunks of this many characters.
        int len = 500;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A 30-second read timeout and a 40-second connect timeout; when either runs out,
            // SocketTimeoutException reaches the calling task.
            conn.setReadTimeout(30000 /*milliseconds*/);
            conn.setConnectTimeout(40000 /*milliseconds*/);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // For a status of 400 or higher, the next call, getInputStream, throws IOException,
            // which the tasks report as code 402.
            int response = conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = convertInputStreamToString(is, len);
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    // convert the content of the iputstream to string
    public String convertInputStreamToString(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder builder = new StringBuilder();
        int count;
        // read returns -1 only at end of stream; each pass appends just the count characters
        // actually read, so stale buffer content from a longer earlier read is never copied.
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }


    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the app as active while this screen is in front and inactive when it pauses.
        AppEventsLogger.activateApp(this);
        hideKeyBoardIfOpened();

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        hideKeyBoardIfOpened();

    }

    /**
     * Hides the soft keyboard only when the focused view is an EditText; with no focus or another
     * focused view nothing happens.
     */
    public void hideKeyBoardIfOpened() {
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void displayMyToastMsg(String msgStr) {

        // Every message on this screen uses a long toast centred on the display.
        Toast toast = Toast.makeText(this, msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

}
