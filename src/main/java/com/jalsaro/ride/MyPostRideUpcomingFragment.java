/*
 * Shows the user's upcoming posted rides and lets them open one ride to act on it: cancel it, edit
 * it, start or finish the journey, and accept or reject each passenger request matched to it. The
 * list comes from a backend GET call. Its JSON is parsed into PostRidesListObject entries, each
 * holding its matched RideRequestsListObject entries. Tapping an entry swaps the list for a detail
 * panel whose request rows are built in code. Actions go out either through a lazily created
 * Volley queue or through AsyncTask subclasses over HttpURLConnection, and their results come back
 * to handlers that usually reload the list. Callbacks share state through fields such as the
 * opened ticket, cancelType and isAutoRefresh, and through static flags on
 * MyPostRidesHistoryFragment that decide when the list reloads on resume or when the page becomes
 * visible.
 */
package com.jalsaro.ride;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.adapters.PostRideAdapter;
import com.jalsaro.ride.adapters.PostRidesListObject;
import com.jalsaro.ride.adapters.RideRequestsListObject;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate sets mContext, onCreateView inflates the layout and keeps
 * rootView, and onActivityCreated finds the remaining views and starts the first load. Every
 * handler below assumes those views are already assigned.
 */
public class MyPostRideUpcomingFragment extends Fragment {
    ListView ridesListView;
    ListView coTravellersListView;
    PostRideAdapter PostRideAdapter;
    View rootView;
    TextView cancelRideTv;
    TextView editRideTv;
    TextView reqAcceptTv;
    TextView reqPendingBtn;
    Button startStopBtn;
    TextView postride_from_place_tv;
    TextView postride_to_place_tv;
    TextView ride_date_time_tv;
    TextView ride_seats_cnt_and_rate_tv;
    TextView ride_trip_type_tv;
    ProgressDialog dialog;
    ImageView goBackImgView;
    RelativeLayout posted_ride_details_scroll_view_rlyt;
    SharedPreferences.Editor mEditor;
    SharedPreferences sharedPreferences;
    private Context mContext;
    /**
     * Time sent as the eta parameter when a request is accepted, built as hour:minute:00 without
     * zero padding, so 9:05 becomes 9:5:00. It is static so TimePickerFragment can overwrite the
     * default that showPopupForTimeEntry sets.
     */
    static String jSentTimeStr;
    /**
     * Hour and minute last chosen in the picker; the picker opens at these values. Until a time is
     * first set they are the int defaults, so the first picker opens at 0:00.
     */
    static int hour1;
    static int minute1;
    /**
     * Static so the static TimePickerFragment can write the chosen time into the ETA popup. It
     * points at the view of the popup shown most recently, is cleared in onDestroy, and onTimeSet
     * checks it for null.
     */
    static TextView etaTv;
    String gFragmentName = "MyPostRideUpcomingFragment";
    String nameStr;
    String mobileNumberStr;
    String genderStr;
    String emailStr;
    String userIdStr = "";
    String riderPickupStr;
    String riderDropStr;
    String txnIdStr = "";
    String stateStr = "Upcoming";
    /**
     * Set by the AsyncTask background methods when a download throws, so onPostExecute can tell an
     * error-code string from a server reply. It is one field shared by every task instance of this
     * fragment.
     */
    boolean isExceptionCame = false;
    /**
     * Rides from the latest list response, in the order the adapter shows them, so a list position
     * indexes straight into it. It is cleared and refilled on each successful or NO RECORDS
     * response.
     */
    ArrayList<PostRidesListObject> pendingList;
    /**
     * Matched requests of the ride opened last. Row click handlers compute an index from their
     * view id and look it up here, so the index only matches while this is the list the rows were
     * built from.
     */
    ArrayList<RideRequestsListObject> gRideMatchedRequestArrList;
    /**
     * List position of the ride opened last, -1 before any tap. After an accept or a reject, the
     * list reload clicks this position again to reopen the same ride.
     */
    int selectedPosition = -1;
    /**
     * Selects the success message in requestForCancelBookingTaskResult: 0 for cancelling the whole
     * post, 1 for accepting a request, 2 for rejecting one. It is set just before the matching
     * request is sent and read when its response arrives.
     */
    int cancelType = 0;
    String reasonForCancelPostStr = "";
    /**
     * Child index, within the reason RadioGroup, of the last recognised reason, so reopening the
     * popup re-checks it; -1 means nothing is pre-checked.
     */
    int reasonRadBtnPosition = -1;
    /**
     * Ticket of the ride whose details are open. It is sent as the ticket parameter by the cancel,
     * accept and reject calls and passed to the feedback screen.
     */
    String mainTicketCodeStr = null;
    /**
     * Btmpid of the opened ride, sent as tmpBookingID when the whole post is cancelled and passed
     * to the feedback screen as tmpbookingid.
     */
    String tmpTicketCodeStr = null;
    String requestNameStr = "";
    String bookingMobileStr = null;
    RequestQueue requestQueue;
    /**
     * Date of the opened ride as received, forwarded to the feedback screen; it stays NA until a
     * ride is opened.
     */
    String dateStr = "NA";
    /**
     * Set before an accept or a reject, so the next successful list load reopens the ride at
     * selectedPosition. That load clears it after doing so.
     */
    boolean isAutoRefresh = false;
    boolean isAnyAccept = false;
    /**
     * Base for the ids of views created for each request row. Each row takes nine ids starting at
     * base + row*9, so a row index comes back as (id - base) / 9.
     */
    int requestsResStartId = 5000;
    /**
     * Either Start or Finish. It is sent as startOrFinish, and Three60RideStartStopRideTaskResult
     * checks it to choose the message and the button state after a success.
     */
    String startStopStr = "Start";
    /**
     * Landmark picked from the autocomplete list in the ETA popup. It keeps its last value between
     * popups and is sent URL-encoded with the accept call.
     */
    String landmarkStr = "Not Available";
    static boolean isEdited = false;

    /**
     * Inflates the layout and caches the views that the click and result handlers toggle. rootView
     * is kept because showBookingDetails finds its request container through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myposted_rides, container, false); // Inflate the layout for this fragment
        ridesListView = (ListView) rootView.findViewById(R.id.posted_rides_listview_id);
        cancelRideTv = (TextView) rootView.findViewById(R.id.ride_cancel_post_tv_id);
        editRideTv = (TextView) rootView.findViewById(R.id.ride_post_edit_tv_id);
        startStopBtn = (Button) rootView.findViewById(R.id.ride_start_stop_button_id);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hides any soft keyboard left open by a focused EditText of the host activity before this
        // page shows.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        hideKeyboardIfOpened();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Wires the detail panel, loads the user's identity from the userData preferences and
        // starts the first list load, then installs the handler that opens a ride's detail panel.
        mContext = getActivity();
        ridesListView = (ListView) getView().findViewById(R.id.posted_rides_listview_id);
        goBackImgView = (ImageView) getView().findViewById(R.id.posted_ride_details_goback_imgview_id);
        ride_trip_type_tv = (TextView) getView().findViewById(R.id.ride_trip_type_tv_id);
        posted_ride_details_scroll_view_rlyt = (RelativeLayout) getView().findViewById(R.id.posted_ride_details_scroll_view_rlyt_id);
        // The back arrow returns from the detail panel to the list without reloading it.
        goBackImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ridesListView.setVisibility(View.VISIBLE);
                posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
            }
        });

        postride_from_place_tv = (TextView) getView().findViewById(R.id.postride_from_place_tv_id);
        postride_to_place_tv = (TextView) getView().findViewById(R.id.postride_to_place_tv_id);
        ride_seats_cnt_and_rate_tv = (TextView) getView().findViewById(R.id.ride_seats_cnt_and_rate_tv_id);
        ride_date_time_tv = (TextView) getView().findViewById(R.id.ride_date_time_tv_id);
        reqAcceptTv = (TextView) getView().findViewById(R.id.ride_request_accept_count_id);
        reqPendingBtn = (TextView) getView().findViewById(R.id.ride_request_count_id);
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
        pendingList = new ArrayList<PostRidesListObject>();
        // The default preferences are replaced on the next line by the userData file, which is
        // where the login values are read from.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
        sharedPreferences = getView().getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Values are read only when userData.xml exists on disk and a mobile number is stored.
            // Otherwise userIdStr and txnIdStr stay empty strings and the other identity fields
            // stay null.
            File settingsFile = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if (settingsFile.exists()) {
                if (!sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
                    nameStr = sharedPreferences.getString("name", "");
                    // The mobile number doubles as the user id sent to the backend.
                    userIdStr = sharedPreferences.getString("mobile", "");
                    mobileNumberStr = sharedPreferences.getString("mobile", "");
                    emailStr = sharedPreferences.getString("email", "");
                    genderStr = sharedPreferences.getString("gender", "");
                    txnIdStr = sharedPreferences.getString("txnID", "");
                }
            }
        }
        // While an edit is pending, the load is left to onResume or setUserVisibleHint, which
        // clear the flag and reload.
        if (!MyPostRidesHistoryFragment.isPostEdited) {
            check_network();
        }
        ridesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                long diff = 0;
                selectedPosition = position;
                final PostRidesListObject upcomingRides = pendingList.get(position);
                Bundle postRideDetails = new Bundle();

                // Stores the opened ride's ticket in the userData preferences under the key
                // ticket, but only when a logged-in mobile number is present.
                if (sharedPreferences != null) {
                    File settingsFile = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
                    if (settingsFile.exists()) {
                        mEditor = sharedPreferences.edit();
                        if (!sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
                            mEditor.putString("ticket", upcomingRides.getTicket());
                            mEditor.commit();
                        }
                    }
                }
                posted_ride_details_scroll_view_rlyt.setVisibility(View.VISIBLE);
                ridesListView.setVisibility(View.GONE);
                // These fields carry the opened ride to the later popups, the network calls and
                // the feedback screen.
                mainTicketCodeStr = upcomingRides.getTicket();
                dateStr = upcomingRides.getDate();
                // Shows btype followed by the vehicle type in parentheses for Auto or Taxi,
                // matched without regard to case, and by vname for any other vehicle type.
                if (upcomingRides.getVehType().equalsIgnoreCase("Auto")) {
                    ride_trip_type_tv.setText(upcomingRides.getBtype() + " (" + "Auto" + ")");
                } else if (upcomingRides.getVehType().equalsIgnoreCase("Taxi")) {
                    ride_trip_type_tv.setText(upcomingRides.getBtype() + " (" + "Taxi" + ")");
                } else {
                    ride_trip_type_tv.setText(upcomingRides.getBtype() + " (" + upcomingRides.getVname() + ")");
                }
                ride_date_time_tv.setText(upcomingRides.getDate()
                        + " at " + upcomingRides.getTime());
                // Addresses are split on commas, and when there are more than three parts the last
                // three are dropped. For example, "A, B, C, D, E" has five parts, so two are kept
                // and the result is "A, B". With three parts or fewer the whole address is shown
                // unchanged.
                String[] fromStrArr = upcomingRides.getFrom().split(",");
                String[] toStrArr = upcomingRides.getTo().split(",");
                String fromStr = "";
                String toStr = "";
                if (fromStrArr.length > 3) {
                    for (int loopCnt = 0; loopCnt < (fromStrArr.length - 3); loopCnt++) {
                        if (loopCnt == 0) {
                            fromStr = fromStrArr[loopCnt].trim();
                        } else {
                            fromStr += ", " + fromStrArr[loopCnt].trim();
                        }
                    }
                } else {
                    fromStr = upcomingRides.getFrom();
                }
                if (toStrArr.length > 3) {
                    for (int loopCnt = 0; loopCnt < (toStrArr.length - 3); loopCnt++) {
                        if (loopCnt == 0) {
                            toStr = toStrArr[loopCnt].trim();
                        } else {
                            toStr += ", " + toStrArr[loopCnt].trim();
                        }
                    }
                } else {
                    toStr = upcomingRides.getTo();
                }
                // Kept so that the requester profile screen opened from a request row receives the
                // rider's shortened pickup and drop.
                riderPickupStr = fromStr;
                riderDropStr = toStr;
                postride_from_place_tv.setText(fromStr);
                postride_to_place_tv.setText(toStr);

                // A rate of exactly 0.00 or 0.0 shows as a free ride. Any other text, including 0,
                // is shown as a per-seat price.
                if (upcomingRides.getRate().equalsIgnoreCase("0.00") || upcomingRides.getRate().equalsIgnoreCase("0.0")) {
                    ride_seats_cnt_and_rate_tv.setText(upcomingRides.getVacant() + " vacant seat(s), FREE Ride");
                } else {
                    ride_seats_cnt_and_rate_tv.setText(upcomingRides.getVacant() + " vacant seat(s), Rs. " + upcomingRides.getRate() + "/- per seat");
                }

                // Pending requests add to pendCnt and show the pending badge. Running, Completed
                // and any status not matched below add to acceptCnt. A status containing cancelled
                // adds to neither. Running, Completed and cancelled requests also relabel the
                // button FINISH THE JOURNEY, so its click sends Finish.
                gRideMatchedRequestArrList = upcomingRides.getMatchedReqs();
                int pendCnt = 0;
                int acceptCnt = 0;
                // The badges are reset first because the same views are reused each time a ride is
                // opened.
                reqPendingBtn.setVisibility(View.GONE);
                reqPendingBtn.setText("");
                reqAcceptTv.setText("");
                if (gRideMatchedRequestArrList.size() > 0) {
                    for (int k = 0; k < gRideMatchedRequestArrList.size(); k++) {
                        if (gRideMatchedRequestArrList.get(k).getStatus().equalsIgnoreCase("Pending")) {
                            reqPendingBtn.setVisibility(View.VISIBLE);
                            pendCnt++;
                        } else if (gRideMatchedRequestArrList.get(k).getStatus().equalsIgnoreCase("Running")) {
                            acceptCnt++;
                            isAnyAccept = true;
                            startStopBtn.setText("FINISH THE JOURNEY");
                        } else if (gRideMatchedRequestArrList.get(k).getStatus().equalsIgnoreCase("Completed")) {
                            acceptCnt++;
                            reqPendingBtn.setVisibility(View.GONE);
                            isAnyAccept = true;
                            editRideTv.setVisibility(View.GONE);
                            cancelRideTv.setVisibility(View.GONE);
                            startStopBtn.setText("FINISH THE JOURNEY");
                        }else if(gRideMatchedRequestArrList.get(k).getStatus().toLowerCase().contains("cancelled")){
                            reqPendingBtn.setVisibility(View.GONE);
                            reqAcceptTv.setText("");
                            editRideTv.setVisibility(View.GONE);
                            cancelRideTv.setVisibility(View.GONE);
                            startStopBtn.setText("FINISH THE JOURNEY");
                        } else {
                            isAnyAccept = true;
                            acceptCnt++;
                        }
                    }
                }
                try {
                    // The two converted parts must join into the yyyy-MM-dd HH:mm:ss pattern
                    // parsed below. If they don't, the parse throws into the catch and diff stays
                    // 0.
                    String journeyDateTime = TimeValidation.convertDateStrType1(upcomingRides.getDate().trim()) + " " + TimeValidation.convertTimeStrType1(upcomingRides.getTime().trim());
                    long currTimeInMIllies = System.currentTimeMillis();
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // diff is the ride time minus now, in milliseconds. For a ride three hours
                    // away, diff is 10,800,000, which is at least the 7,200,000 threshold, so
                    // cancel and edit are hidden. For a ride one hour away they are shown. Out
                    // Station rides use 14,400,000, which is four hours. The accept and past-ride
                    // checks further down can override this choice.
                    diff = myFormat.parse(journeyDateTime).getTime() - currTimeInMIllies;
                    long minimuTime = 7200 * 1000;
                    if(upcomingRides.getBtype().equalsIgnoreCase("Out Station") || upcomingRides.getBtype().equalsIgnoreCase("OutStation")){
                        minimuTime = (60 * 60 * 1000) * 4;
                    }
                    if (diff >= minimuTime) {
                        cancelRideTv.setVisibility(View.GONE);
                        editRideTv.setVisibility(View.GONE);
                    } else {
                        cancelRideTv.setVisibility(View.VISIBLE);
                        editRideTv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    // The first stack frame of a new Throwable is the method that creates it, here
                    // onItemClick, and that name is reported as the failing method.
                    Throwable t = new Throwable().fillInStackTrace();
                    StackTraceElement[] elements = t.getStackTrace();
                    sendErrorEmail(ex, mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
                }

                cancelRideTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReasonsPopupForCancel(v);
                    }
                });
                // The click reads the button's current label, so any label containing FINISH sends
                // Finish and any other label sends Start.
                startStopBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (startStopBtn.getText().toString().contains("FINISH")) {
                            startStopStr = "Finish";
                        } else {
                            startStopStr = "Start";
                        }
                        try {
                            RequestQueue queue = getRequestQueue();
                            // rideDate is sent in the form TimeValidation.convertDateStrType1
                            // produces. The other values are concatenated into the URL as they
                            // are.
                            String postReceiverUrl = "https://www.ride-backend.example/MyServlet?action=threeSixtyPostRideStartOrFinishRide&" + "userID=" + userIdStr + "&txnID="
                                    + txnIdStr + "&ticket=" + upcomingRides.getTicket() + "&startOrFinish=" + startStopStr
                                    + "&rideDate=" + TimeValidation.convertDateStrType1(upcomingRides.getDate());


                            // The backend reply is expected to be a JSON array. It is turned back
                            // into text and parsed again by Three60RideStartStopRideTaskResult. A
                            // Volley error only shows a network message.
                            JsonArrayRequest req = new JsonArrayRequest(postReceiverUrl,
                                    new Response.Listener<JSONArray>() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            Log.d("", response.toString());
                                            System.out.println("response " + response.toString());
                                            Three60RideStartStopRideTaskResult(response.toString());
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("", "Error: " + error.getMessage());
                                    checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                                }

                            });

                            queue.add(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Throwable t = new Throwable().fillInStackTrace();
                            StackTraceElement[] elements = t.getStackTrace();
                            sendErrorEmail(e,mContext.getClass().getSimpleName(),elements[0].getMethodName(), gFragmentName);
                        }
                    }
                });
                // Once any request counts as accepted, start/finish replaces edit and cancel,
                // overriding the time-based choice above. A ride already in the past (diff < 0)
                // then hides edit and cancel in every case, and a ride whose own status is Pending
                // hides start/finish.
                if (acceptCnt > 0) {
                    startStopBtn.setVisibility(View.VISIBLE);
                    editRideTv.setVisibility(View.GONE);
                    cancelRideTv.setVisibility(View.GONE);
                }else{
                    startStopBtn.setVisibility(View.GONE);
                    editRideTv.setVisibility(View.VISIBLE);
                    cancelRideTv.setVisibility(View.VISIBLE);
                }
                if (diff < 0) {
                    editRideTv.setVisibility(View.GONE);
                    cancelRideTv.setVisibility(View.GONE);
                }
                if(upcomingRides.getStatus().equalsIgnoreCase("Pending")) {
                    startStopBtn.setVisibility(View.GONE);
                }
                // Edit sets isPostEdited, so this fragment reloads when it resumes, repaints the
                // detail panel, and opens PostaRideActivity with the ride's fields and where=edit.
                // The restrictions are sent under both restriction and restricts.
                editRideTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyPostRidesHistoryFragment.isPostEdited = true;
                        Intent postaRideInetnt = new Intent(mContext, PostaRideActivity.class);
                        if (upcomingRides.getVehType().equalsIgnoreCase("Auto")) {
                            ride_trip_type_tv.setText(upcomingRides.getBtype() + " (" + "Auto" + ")");
                        } else if (upcomingRides.getVehType().equalsIgnoreCase("Taxi")) {
                            ride_trip_type_tv.setText(upcomingRides.getBtype() + " (" + "Taxi" + ")");
                        } else {
                            ride_trip_type_tv.setText(upcomingRides.getBtype() + " (" + upcomingRides.getVname() + ")");
                        }
                        String[] fromStrArr = upcomingRides.getFrom().split(",");
                        String[] toStrArr = upcomingRides.getTo().split(",");
                        String fromStr = "";
                        String toStr = "";
                        if (fromStrArr.length > 3) {
                            for (int loopCnt = 0; loopCnt < (fromStrArr.length - 3); loopCnt++) {
                                if (loopCnt == 0) {
                                    fromStr = fromStrArr[loopCnt].trim();
                                } else {
                                    fromStr += ", " + fromStrArr[loopCnt].trim();
                                }
                            }
                        } else {
                            fromStr = upcomingRides.getFrom();
                        }
                        if (toStrArr.length > 3) {
                            for (int loopCnt = 0; loopCnt < (toStrArr.length - 3); loopCnt++) {
                                if (loopCnt == 0) {
                                    toStr = toStrArr[loopCnt].trim();
                                } else {
                                    toStr += ", " + toStrArr[loopCnt].trim();
                                }
                            }
                        } else {
                            toStr = upcomingRides.getTo();
                        }
                        postride_from_place_tv.setText(fromStr);
                        postride_to_place_tv.setText(toStr);
                        riderPickupStr = fromStr;
                        riderDropStr = toStr;
                        if (upcomingRides.getRate().equalsIgnoreCase("0.00") || upcomingRides.getRate().equalsIgnoreCase("0.0")) {
                            ride_seats_cnt_and_rate_tv.setText(upcomingRides.getVacant() + " vacant seat(s), " + "FREE Ride");
                        } else {
                            ride_seats_cnt_and_rate_tv.setText(upcomingRides.getVacant() + " vacant seat(s), " + "Rs. " + upcomingRides.getRate() + "/- per seat");
                        }
                        ride_date_time_tv.setText(upcomingRides.getDate()
                                + " at " + upcomingRides.getTime());

                        postaRideInetnt.putExtra("date", upcomingRides.getDate());
                        postaRideInetnt.putExtra("time", upcomingRides.getTime());
                        postaRideInetnt.putExtra("pickup", upcomingRides.getFrom());
                        postaRideInetnt.putExtra("drop", upcomingRides.getTo());
                        postaRideInetnt.putExtra("vname", upcomingRides.getVname());
                        postaRideInetnt.putExtra("vno", upcomingRides.getVno());
                        postaRideInetnt.putExtra("vacant", upcomingRides.getVacant());
                        postaRideInetnt.putExtra("restriction", upcomingRides.getRestricts());
                        postaRideInetnt.putExtra("rate", upcomingRides.getRate());
                        postaRideInetnt.putExtra("btype", upcomingRides.getBtype());
                        postaRideInetnt.putExtra("vtype", upcomingRides.getVehType());
                        postaRideInetnt.putExtra("prefpicks", upcomingRides.getPrefpicks());
                        postaRideInetnt.putExtra("restricts", upcomingRides.getRestricts());
                        postaRideInetnt.putExtra("city", upcomingRides.getCity());
                        postaRideInetnt.putExtra("ticket",upcomingRides.getTicket());
                        postaRideInetnt.putExtra("where", "edit");
                        startActivity(postaRideInetnt);
                    }
                });
                // Badges show only nonzero counts; they were cleared to empty text above.
                if (acceptCnt > 0) {
                    reqAcceptTv.setText("" + acceptCnt);
                }
                if (pendCnt > 0) {
                    reqPendingBtn.setText("" + pendCnt);
                }
                // The ride's btmpid is stored before the rows are built, so the cancel popup has
                // the tmpBookingID it sends.
                tmpTicketCodeStr = upcomingRides.getBtmpid();
                showBookingDetails(upcomingRides.getTicket(), upcomingRides.getStatus());
            }
        });
    }

    /**
     * Loads the first page of the user's upcoming posted rides. Without a network it only shows a
     * toast. Otherwise it sends a Volley GET whose reply goes to
     * Three60RideGetPostRidesBookingsTaskResult.
     */
    public void check_network() {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(this.getActivity().getApplicationContext());
        if (!isNetworkAvailable) {
            displayMyToastMsg("No internet connection, please check");
        } else {

            try {
                RequestQueue queue = getRequestQueue();
                // startCount is sent as 0 here and at the reload after a cancel, accept or reject.
                String postReceiverUrl = "https://www.ride-backend.example//MyServlet?action=threeSixtyPostRideCustomerBookingHistoryNew&" + "userID="
                        + userIdStr + "&state=Upcoming" + "&startCount="+0+"&txnID=" + txnIdStr;


                // The user cannot dismiss this dialog, so both the response listener and the error
                // listener dismiss it.
                dialog = new ProgressDialog(mContext);
                dialog.setMessage("Please wait, retrieving your rides ...");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();

                JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                Log.d("", response.toString());
                                System.out.println("response " + response.toString());
                                Three60RideGetPostRidesBookingsTaskResult(response.toString());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("", "Error: " + error.getMessage());
                        dialog.dismiss();
                        checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                    }

                });

                queue.add(req);
            } catch (Exception e) {
                // Request setup failures are emailed with this method's name taken from the first
                // frame of a new Throwable.
                Throwable t = new Throwable().fillInStackTrace();
                StackTraceElement[] elements = t.getStackTrace();
                sendErrorEmail(e,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
            }
        }
    }

    /**
     * Long toasts centred on screen use the application context, so they still show after a popup
     * that started them is dismissed.
     */
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reads a URL's whole body as text on the calling thread. The tasks that call it run it in
     * doInBackground.
     */
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, at 40 seconds; reads use the connection's default.
            conn.setConnectTimeout(40000);

            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (Exception ex) {
            Log.e("360RIDE", "Error in MyPostRidesCompleted() Exception ", ex);
            Throwable t = new Throwable().fillInStackTrace();
            StackTraceElement[] elements = t.getStackTrace();
            sendErrorEmail(ex,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
            throw ex;
        } finally {
            // The connection is disconnected whether the read succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tmpStringBuilder.toString();
    }

    // Reads an InputStream and converts it to a String.
    public String convertInputStreamToString(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        // len sets only the chunk size, not a limit. The loop reads until the end of the stream,
        // so 2,500 characters with len 1000 take at least three reads.
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder contentBuilder = new StringBuilder();
        int read;
        while ((read = reader.read(buffer)) != -1) {
            contentBuilder.append(buffer, 0, read);
        }
        return contentBuilder.toString();
    }

    /**
     * Turns the list response into pendingList and a fresh adapter. An empty string, the text null
     * or a null reply show the slow-connection message, and the text error shows an internet
     * message. A JSON object with result true is parsed; with result false, its reason chooses a
     * toast.
     */
    private void Three60RideGetPostRidesBookingsTaskResult(String res) {
        if (res != null) {
            if (!res.equals("") && !res.equalsIgnoreCase("null")) {
                if (res.equalsIgnoreCase("error")) {
                    displayMyToastMsg("There may be an issue with internet, please check");
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        // The result is compared as text, so a boolean true and the string true
                        // are both accepted.
                        if (json.get("result").toString().equalsIgnoreCase("true")) {
                            JSONArray postsArr = json.getJSONArray("records");
                            pendingList.clear();
                            for (int j = 0; j < postsArr.length(); j++) {
                                // Each record is itself a JSON array. The object at index 0
                                // describes the posted ride, and every later object is one
                                // passenger request matched to it.
                                JSONArray detailsArr = postsArr.getJSONArray(j);
                                final PostRidesListObject postRideObj = new PostRidesListObject();
                                final ArrayList<RideRequestsListObject> rideMatchedRequestArr = new ArrayList<RideRequestsListObject>();
                                for (int k = 0; k < detailsArr.length(); k++) {
                                    if (k == 0) {
                                        // getString throws when a key is missing, which sends the
                                        // whole response to the catch below rather than skipping
                                        // one record.
                                        postRideObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
                                        postRideObj.setBtmpid(detailsArr.getJSONObject(k).getString("btmpid"));
                                        postRideObj.setDate(detailsArr.getJSONObject(k).getString("date"));
                                        postRideObj.setTime(detailsArr.getJSONObject(k).getString("time"));
                                        postRideObj.setStatus(detailsArr.getJSONObject(k).getString("status"));
                                        postRideObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
                                        postRideObj.setTo(detailsArr.getJSONObject(k).getString("to"));
                                        postRideObj.setBtype(detailsArr.getJSONObject(k).getString("btype"));
                                        postRideObj.setVname(detailsArr.getJSONObject(k).getString("vname"));
                                        postRideObj.setVno(detailsArr.getJSONObject(k).getString("vno"));
                                        postRideObj.setVehType(detailsArr.getJSONObject(k).getString("vtype"));
                                        postRideObj.settSeats(detailsArr.getJSONObject(k).getString("tSeats"));
                                        postRideObj.setVacant(detailsArr.getJSONObject(k).getString("vacant"));
                                        postRideObj.setRate(detailsArr.getJSONObject(k).getString("rate"));
                                        postRideObj.setSrcLatlongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
                                        postRideObj.setDestLatlongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
                                        postRideObj.setCity(detailsArr.getJSONObject(k).getString("city"));
                                        postRideObj.setRestricts(detailsArr.getJSONObject(k).getString("restricts"));
                                        postRideObj.setPrefpicks(detailsArr.getJSONObject(k).getString("prefpicks"));
                                    } else {
                                        RideRequestsListObject rideReqListObj = new RideRequestsListObject();
                                        rideReqListObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
                                        rideReqListObj.setBtmpid(detailsArr.getJSONObject(k).getString("btmpid"));
                                        rideReqListObj.setDate(detailsArr.getJSONObject(k).getString("date"));
                                        rideReqListObj.setTime(detailsArr.getJSONObject(k).getString("time"));
                                        rideReqListObj.setStatus(detailsArr.getJSONObject(k).getString("status"));
                                        rideReqListObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
                                        rideReqListObj.setTo(detailsArr.getJSONObject(k).getString("to"));
                                        rideReqListObj.settSeats(detailsArr.getJSONObject(k).getString("tSeats"));
                                        rideReqListObj.setSrcLatLongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
                                        rideReqListObj.setDestLatLongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
                                        rideReqListObj.setEta(detailsArr.getJSONObject(k).getString("eta"));
                                        rideReqListObj.setPhone(detailsArr.getJSONObject(k).getString("phone"));
                                        rideReqListObj.setOccupation(detailsArr.getJSONObject(k).getString("occupation"));
                                        rideReqListObj.setIdcard(detailsArr.getJSONObject(k).getString("idcard"));
                                        rideReqListObj.setAge(detailsArr.getJSONObject(k).getString("age"));
                                        rideReqListObj.setName(detailsArr.getJSONObject(k).getString("name"));
                                        rideReqListObj.setGender(detailsArr.getJSONObject(k).getString("gender"));
                                        rideReqListObj.setRidesOfferedCnt(detailsArr.getJSONObject(k).getString("offered"));
                                        rideReqListObj.setRidesRequestCnt(detailsArr.getJSONObject(k).getString("requested"));
                                        rideReqListObj.setRating(detailsArr.getJSONObject(k).getString("rating"));
                                        rideReqListObj.setPickupToPickupDist(detailsArr.getJSONObject(k).getString("pickup_dist"));
                                        rideReqListObj.setDropToDropDist(detailsArr.getJSONObject(k).getString("drop_dist"));
                                        rideMatchedRequestArr.add(rideReqListObj);
                                    }
                                    // The same list object is attached on every pass, so the ride
                                    // ends up holding all of its requests. A record with only the
                                    // ride object gets an empty list.
                                    postRideObj.setMatchedReqs(rideMatchedRequestArr);
                                }
                                pendingList.add(postRideObj);
                            }
                            // A new adapter is built for each response, so the list shows exactly
                            // this response's rides.
                            PostRideAdapter = new PostRideAdapter(getActivity(), pendingList);
                            ridesListView.setAdapter(PostRideAdapter);
                            PostRideAdapter.notifyDataSetChanged();
                            // performItemClick runs the listener set in onActivityCreated with the
                            // saved position, reopening the same ride with fresh data. The flag is
                            // then cleared so later loads only show the list.
                            if (isAutoRefresh) {
                                ridesListView.performItemClick(ridesListView.getChildAt(selectedPosition), selectedPosition, ridesListView.getAdapter().getItemId(selectedPosition));
                                isAutoRefresh = false;
                            }
                        } else if (json.get("result").toString().equalsIgnoreCase("false")) {
                            // NO RECORDS empties the list with an empty adapter. The two special
                            // reason codes are shown to the user as they are, and INVALID TXN ID
                            // is reported as an expired session.
                            if (json.get("reason").toString().equals("NO RECORDS")) {
                                pendingList.clear();
                                PostRideAdapter = new PostRideAdapter(getActivity(), pendingList);
                                ridesListView.setAdapter(PostRideAdapter);
                                PostRideAdapter.notifyDataSetChanged();
                                displayMyToastMsg("No records found");
                            } else if (json.get("reason").toString().equals("SPECIAL_REASON_1")) {
                                displayMyToastMsg(json.getString("reason"));
                            } else if (json.get("reason").toString().equals("SPECIAL_REASON_2")) {
                                displayMyToastMsg(json.getString("reason"));
                            } else if (json.get("reason").toString().equalsIgnoreCase("INVALID TXN ID")) {
                                displayMyToastMsg("Your session expired, please login again");
                            } else if (json.get("reason").toString().equalsIgnoreCase("INVALID USER")) {
                                // no message is shown for an invalid user
                            }
                        }
                    } catch (Exception ex) {
                        // Parse errors are logged and emailed. The user then sees the cause text
                        // that ErrorMessageClass builds, or an internet message when offline.
                        Log.v(ErrorMessageClass.getLogTag(), "Exception " + ex);
                        Throwable t = new Throwable().fillInStackTrace();
                        StackTraceElement[] elements = t.getStackTrace();
                        sendErrorEmail(ex,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
                        checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
                    }
                }
            } else {
                checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
            }
        } else {
            checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
        }
    }

    /**
     * Shows a generic internet message when no network is available, and the given message
     * otherwise.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
        if (!isNetworkAvailable) {
            displayMyToastMsg("There is an issue with the internet, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }

    public void hideKeyboardIfOpened() {
        // Acts only when the activity's focused view is an EditText, using that view's window
        // token.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the popup where the user picks a cancel reason. OK then sends the cancel call for the
     * whole posted ride. The chosen reason and its radio position persist in fields between
     * popups.
     */
    public void showReasonsPopupForCancel(View v) {
        LayoutInflater li = LayoutInflater.from(v.getContext());
        View promptsView = li.inflate(R.layout.popup_cancel_reasons, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();
        // The title feature is requested before show, which is when the dialog window is set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // The views are looked up on the dialog after show, because the dialog's content is in
        // place only once it has been shown.
        RadioGroup cancelGrpRadioGroup = (RadioGroup) dialog.findViewById(R.id.cancel_reason_radio_group_id);
        Button okBtn = (Button) dialog.findViewById(R.id.cancel_ok_button_id);

        // Re-checks the reason chosen last time. The stored value is a child index of the group,
        // not a button id.
        if (reasonRadBtnPosition >= 0) {
            ((RadioButton) cancelGrpRadioGroup.getChildAt(reasonRadBtnPosition)).setChecked(true);
        }

        // Each known reason text maps to a fixed child index: Plan Changed / Trip Cancelled to 0,
        // Vehicle break-down to 2, Bad weather / Due to bundh to 4 and Flight cancelled to 6. Any
        // other text stores the reason but resets the index to -1, so it is not pre-checked next
        // time.
        cancelGrpRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
               if (null != rb && checkedId > -1) {
                    reasonForCancelPostStr = rb.getText().toString();
                    if (reasonForCancelPostStr.equalsIgnoreCase("Plan Changed / Trip Cancelled")) {
                        reasonRadBtnPosition = 0;
                    } else if (reasonForCancelPostStr.equalsIgnoreCase("Vehicle break-down")) {
                        reasonRadBtnPosition = 2;
                    } else if (reasonForCancelPostStr.equalsIgnoreCase("Bad weather / Due to bundh")) {
                        reasonRadBtnPosition = 4;
                    } else if (reasonForCancelPostStr.equalsIgnoreCase("Flight cancelled")) {
                        reasonRadBtnPosition = 6;
                    } else {
                        reasonRadBtnPosition = -1;
                    }
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reason chosen the popup stays open and shows a prompt.
                if (reasonForCancelPostStr.equalsIgnoreCase("")) {
                    displayMyToastMsg("Please select the reason for cancellation");
                } else {
                    NetworkStatus networkStatClassObj = new NetworkStatus();
                    boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
                    if (!isNetworkAvailable) {
                        displayMyToastMsg("No internet connection, Please check");
                    } else {
                        // cancelType 0 makes the result handler show the cancelled message and set
                        // isPostCancelled.
                        cancelType = 0;

                        RequestQueue queue = getRequestQueue();
                        // The whole post is cancelled with cancelRideType=Post, seats=0,
                        // psngType=Rider and a fixed eta of 20:00:00. The user's own mobile is
                        // sent as mobile.
                        String postReceiverUrl = "https://www.ride-backend.example//MyServlet?action=threeSixtyPostRideCancelBookingNew&"
                                + "userID=" + userIdStr
                                + "&mobile=" + mobileNumberStr
                                + "&txnID=" + txnIdStr
                                + "&reason=" + reasonForCancelPostStr.trim()
                                + "&tmpBookingID=" + tmpTicketCodeStr
                                + "&cancelRideType=Post&ticket=" + mainTicketCodeStr
                                + "&seats=0&psngType=Rider&eta=20:00:00";

                        // Spaces are replaced because the reason text is put into the URL
                        // unencoded. For example, "Plan Changed / Trip Cancelled" becomes
                        // "Plan%20Changed%20/%20Trip%20Cancelled".
                        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,postReceiverUrl.replace(" ", "%20"),null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d("", response.toString());
                                        System.out.println("response " + response.toString());

                                        requestForCancelBookingTaskResult(response.toString());
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("", "Error: " + error.getMessage());
                                checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                            }

                        });

                        queue.add(req);

                    }
                    // Once a reason has been chosen the popup is dismissed, whether or not the
                    // call was sent.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the popup for the time and landmark the rider sends when accepting the request at
     * index. OK sends the accept through requestForCancelPostedRideTask. The time set here is a
     * default that TimePickerFragment overwrites through the static fields.
     */
    public void showPopupForTimeEntry(View lclView, int index) {
        final int indexVal = index;
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.popup_time_entry, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        etaTv = (TextView) dialog.findViewById(R.id.postaride_time_tv_id);
        Button okBtn = (Button) dialog.findViewById(R.id.eta_ok_button_id);
        Calendar today = Calendar.getInstance();
        // Defaults to the current time. For example, 14:07 gives 14:7:00 for the request, while
        // the label shows whatever fillDefaultTime formats.
        jSentTimeStr = today.get(Calendar.HOUR_OF_DAY)
                + ":" + today.get(Calendar.MINUTE)
                + ":00";

        etaTv.setText(fillDefaultTime(today.get(Calendar.HOUR_OF_DAY),
                today.get(Calendar.MINUTE)));

        // Tapping the time label opens the time picker, which writes back into etaTv.
        etaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v);
            }
        });
        // Landmark suggestions come from the Places autocomplete search in AutoPlacesAdapter. Only
        // an item picked from the list changes landmarkStr.
        AutoCompleteTextView auto_landmark = (AutoCompleteTextView) dialog.findViewById(R.id.auto_landmar_id);
        auto_landmark.setAdapter(new AutoPlacesAdapter(mContext, R.layout.spinner_layout));
        auto_landmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                landmarkStr = (String) adapterView.getItemAtPosition(position);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time label is filled by default, so this check only stops an empty label.
                if (etaTv.getText().toString().equalsIgnoreCase("")) {
                    displayMyToastMsg("Please enter the time");
                } else {
                    NetworkStatus networkStatClassObj = new NetworkStatus();
                    boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
                    if (!isNetworkAvailable) {
                        displayMyToastMsg("No internet connection, Please check");
                    } else {
                        // cancelType 1 selects the accepted message. isAutoRefresh makes the
                        // reload reopen this ride so the accepted request shows its new state.
                        cancelType = 1;
                        isAutoRefresh = true;
                        // The request's own phone, not the rider's, is sent as mobile for an
                        // accept.
                        String phNumber = gRideMatchedRequestArrList.get(indexVal).getPhone();

                        requestNameStr = gRideMatchedRequestArrList.get(indexVal).getName();
                        // cancelRideType=Yes marks an accept. seats is the request's tSeats, and
                        // eta is the picked time. Uri.encode turns landmark spaces into %20 and
                        // encodes commas, and the replace below handles spaces left in the other
                        // values.
                        String urlStr = "https://ride-backend.example/MyServlet?action=threeSixtyPostRideCancelBookingNew&" +
                                "userID=" + userIdStr + "&mobile=" + phNumber + "&txnID=" + txnIdStr
                                + "&tmpBookingID=" + gRideMatchedRequestArrList.get(indexVal).getBtmpid()
                                + "&cancelRideType=Yes&reason=NA&ticket=" + mainTicketCodeStr + "&seats=" + gRideMatchedRequestArrList.get(indexVal).gettSeats()
                                + "&psngType=Rider&eta=" + jSentTimeStr
                                + "&landmark=" + Uri.encode(landmarkStr);
                        requestForCancelPostedRideTask requestForCancelRideTaskObj = new requestForCancelPostedRideTask();
                        requestForCancelRideTaskObj.execute(urlStr.replace(" ", "%20"));
                        isAutoRefresh = true;

                        dialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Opens the picker as a DialogFragment through the fragment manager; its result returns via
     * the static fields.
     */
    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Formats the hour and minute for display through TimeValidation; the true flag is passed on
     * as given.
     */
    public static String fillDefaultTime(int tmpHour, int tmpMinute) {
        return TimeValidation.getTimeString(tmpHour, tmpMinute, true);
    }

    /**
     * Static nested fragment, so it reaches the popup only through the static etaTv, hour1,
     * minute1 and jSentTimeStr.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker uses 24-hour mode when the device setting asks for it.
            return new TimePickerDialog(getActivity(), this, hour1, minute1, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The chosen time is saved so the next picker opens there, then sent as eta in the
            // unpadded form, such as 8:30:00.
            hour1 = hourOfDay;
            minute1 = minute;
            Calendar tmpCal_1 = Calendar.getInstance();
            int year1 = tmpCal_1.get(Calendar.YEAR);
            int month1 = tmpCal_1.get(Calendar.MONTH);
            int day1 = tmpCal_1.get(Calendar.DAY_OF_MONTH);
            jSentTimeStr = hourOfDay
                    + ":" + minute
                    + ":00";
            if (etaTv != null) etaTv.setText(fillDefaultTime(hour1, minute1));
            tmpCal_1.set(year1, month1, day1, hour1, minute1);
        }
    }

    /**
     * Handles the start/finish reply, which is a JSON array whose first object has result. A true
     * result after Start relabels the button FINISH THE RIDE, so the next tap sends Finish. After
     * Finish, the button and edit are hidden, isPostCompleted is set and feedback opens. Any other
     * reply shows a support message.
     */
    private void Three60RideStartStopRideTaskResult(String res) {
        if (res != null) {
            if (!res.equals("") && !res.equalsIgnoreCase("null")) {
                try {
                    JSONArray jsonArr = new JSONArray(res);
                    JSONObject jsonObj = jsonArr.getJSONObject(0);
                    if ("true".equals(jsonObj.getString("result").trim())) {
                        if (startStopStr.equals("Start")) {
                            editRideTv.setVisibility(View.GONE);
                            displayMyToastMsg("Your ride is started");
                            startStopBtn.setText("FINISH THE RIDE");
                            startStopBtn.setVisibility(View.VISIBLE);
                        } else {
                            displayMyToastMsg("Your ride is completed successfully");
                            startStopBtn.setText("START THE RIDE");
                            startStopBtn.setVisibility(View.GONE);
                            editRideTv.setVisibility(View.GONE);
                            stateStr = "Upcoming";
                            MyPostRidesHistoryFragment.isPostCompleted = true;
                            ShowFeedbackActivity();
                        }

                    } else {
                        displayMyToastMsg("Server not responding, please call customer support.");
                    }
                } catch (Exception ex) {
                    Log.v(ErrorMessageClass.getLogTag(), "rEX= " + ex);
                    Throwable t = new Throwable().fillInStackTrace();
                    StackTraceElement[] elements = t.getStackTrace();
                    sendErrorEmail(ex,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
                    displayMyToastMsg("Server not responding, please call customer support.");
                }
            } else {
                displayMyToastMsg("Server not responding, please call customer support");
            }
        } else {
            displayMyToastMsg("Server not responding, please call customer support");
        }
    }

    /**
     * Rebuilds the request rows for the opened ride from gRideMatchedRequestArrList. Each row has
     * a left block with name, gender/age, pickup, a line and drop, and a right block with two
     * buttons: NO/YES for pending requests and SMS/call icons otherwise. Any exception shows a
     * support message.
     */
    public void showBookingDetails(String ticketCodeStr, String statusStr) {
        isAnyAccept = false;
        try {
            LinearLayout rideRequestListLlyt = (LinearLayout) rootView.findViewById(R.id.posted_ride_details_descrption_layout_id);
            rideRequestListLlyt.setVisibility(View.GONE);
            rideRequestListLlyt.setOrientation(LinearLayout.VERTICAL);

            if(statusStr.equalsIgnoreCase("Pending")) {
                startStopBtn.setVisibility(View.GONE);
            }
            rideRequestListLlyt.setVisibility(View.VISIBLE);
            // Old rows are removed, so opening another ride shows only its own requests.
            rideRequestListLlyt.removeAllViews();

            // Both button frames use these fixed dimensions from the resources.
            int height = (int) mContext.getResources().getDimension(R.dimen.big_circle_height_50);
            int width = (int) mContext.getResources().getDimension(R.dimen.big_circle_width_50);

            for (int recCnt = 0; recCnt < gRideMatchedRequestArrList.size(); recCnt++) {

                LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout localBackGroundLlyt = new LinearLayout(mContext);
                localBackGroundLlyt.setOrientation(LinearLayout.HORIZONTAL);
                localBackGroundLlyt.setGravity(Gravity.CENTER | Gravity.LEFT);
                localBackGroundLlyt.setLayoutParams(LinearLayoutParams);
                // With a weight sum of 1, the left block takes 0.7 of the row and the buttons 0.3.
                localBackGroundLlyt.setWeightSum(1f);

                RelativeLayout rLayout = new RelativeLayout(mContext);
                rLayoutParams.weight = 0.7f;
                rLayout.setLayoutParams(rLayoutParams);
                rLayout.setGravity(Gravity.LEFT);
                // For example, row 2 gives its left block the id 5000 + 2*9 + 8 = 5026, and a
                // click on it computes (5026 - 5000) / 9 = 2.
                rLayout.setId(requestsResStartId + (recCnt * 9 + 8));

                RelativeLayout.LayoutParams nameTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams genderAgeTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams startPointTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams endPointTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int lineHeight = (int) mContext.getResources().getDimension(R.dimen.veritcal_line_height);
                int lineWidth = (int) mContext.getResources().getDimension(R.dimen.veritcal_line_width);
                int leftMargin = (int) mContext.getResources().getDimension(R.dimen.veritcal_line_left_margin);
                RelativeLayout.LayoutParams verticalLineParams = new RelativeLayout.LayoutParams(lineWidth, lineHeight);

                nameTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nameTvParams.setMargins(0, 0, 10, 0);

                TextView nameTv = new TextView(mContext);
                nameTv.setId(requestsResStartId + (recCnt * 9 + 0));
                nameTv.setGravity(Gravity.LEFT);
                nameTv.setLayoutParams(nameTvParams);
                nameTv.setTextSize(16);
                rLayout.addView(nameTv);
                String nameStr;
                // tSeats must parse as an int. 1 shows "(1 seat needed)" and 3 shows "(3 seats
                // needed)", while a value that does not parse goes to the catch at the end and
                // stops the rebuild.
                if (Integer.parseInt(gRideMatchedRequestArrList.get(recCnt).gettSeats()) == 1) {
                    nameStr = "<font color=#ff404040>" + gRideMatchedRequestArrList.get(recCnt).getName() + " (1 seat needed)" + "</font>";
                } else {
                    nameStr = "<font color=#ff404040>" + gRideMatchedRequestArrList.get(recCnt).getName() + " " + "(" + gRideMatchedRequestArrList.get(recCnt).gettSeats() + " seats needed)" + "</font>";
                }
                // Occupation is added on a second line unless it is NA or Not Available, compared
                // without regard to case.
                if(!gRideMatchedRequestArrList.get(recCnt).getOccupation().equalsIgnoreCase("NA") && !gRideMatchedRequestArrList.get(recCnt).getOccupation().equalsIgnoreCase("Not Available")) {
                    nameStr = "<font color=#ff404040>" +nameStr + "<br>(" + gRideMatchedRequestArrList.get(recCnt).getOccupation() + ")</font>";
                }
                nameTv.setText(Html.fromHtml(nameStr), TextView.BufferType.SPANNABLE);
                // The text is set as SPANNABLE so it can be cast back and shrunk to 90% over its
                // whole length.
                Spannable spantripType = (Spannable) nameTv.getText();
                spantripType.setSpan(new RelativeSizeSpan(0.9f), 0, nameTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTv.setTextColor(Color.parseColor("#404040"));

                genderAgeTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Each view is placed BELOW the previous one's id, so the ids must be set on those
                // views before layout: name at +0, gender/age at +1, pickup at +2 and line at +3.
                genderAgeTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9 + 0));
                genderAgeTvParams.setMargins(0, 0, 10, 0);

                TextView genderAgeTv = new TextView(mContext);
                genderAgeTv.setId(requestsResStartId + (recCnt * 9 + 1));
                genderAgeTv.setGravity(Gravity.LEFT);
                genderAgeTv.setLayoutParams(genderAgeTvParams);
                genderAgeTv.setTextSize(12);
                rLayout.addView(genderAgeTv);
                String genderAgeStr = "<font size=10 color=#ff404040>" + gRideMatchedRequestArrList.get(recCnt).getGender() + ", Age Group " + gRideMatchedRequestArrList.get(recCnt).getAge() + "</font>";
                genderAgeTv.setText(Html.fromHtml(genderAgeStr), TextView.BufferType.SPANNABLE);
                Spannable spanDateTime = (Spannable) genderAgeTv.getText();
                spanDateTime.setSpan(new RelativeSizeSpan(0.8f), 0, genderAgeTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                genderAgeTv.setTextColor(Color.parseColor("#404040"));


                startPointTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                startPointTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9 + 1));

                TextView startPointTv = new TextView(mContext);
                startPointTv.setLayoutParams(startPointTvParams);
                startPointTv.setGravity(Gravity.LEFT);
                startPointTv.setTextSize(12);
                startPointTv.setSingleLine();
                startPointTv.setId(requestsResStartId + (recCnt * 9 + 2));
                rLayout.addView(startPointTv);

                // Request pickup and drop are shortened by RideValidations, unlike the ride's own
                // addresses above.
                String fromStr = RideValidations.getTruncatedLocationStr(gRideMatchedRequestArrList.get(recCnt).getFrom());
                String toStr = RideValidations.getTruncatedLocationStr(gRideMatchedRequestArrList.get(recCnt).getTo());
                String startPointStr = "<font size=10 color=#ff404040>" + fromStr + "</font>";
                startPointTv.setText(Html.fromHtml(startPointStr), TextView.BufferType.SPANNABLE);
                Spannable fromToSpan = (Spannable) startPointTv.getText();
                fromToSpan.setSpan(new RelativeSizeSpan(0.8f), 0, startPointTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startPointTv.setTextColor(Color.parseColor("#404040"));

                verticalLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                verticalLineParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9 + 2));
                verticalLineParams.leftMargin = leftMargin;

                // A Button with a coloured background serves only as the vertical line between
                // pickup and drop.
                Button verticalLineBtn = new Button(mContext);
                verticalLineBtn.setLayoutParams(verticalLineParams);
                verticalLineBtn.setGravity(Gravity.LEFT);
                verticalLineBtn.setBackgroundColor(getResources().getColor(R.color.green_text_color));
                verticalLineBtn.setId(requestsResStartId + (recCnt * 9 + 3));
                rLayout.addView(verticalLineBtn);

                endPointTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                endPointTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9 + 3));

                TextView endPointTv = new TextView(mContext);
                endPointTv.setLayoutParams(endPointTvParams);
                endPointTv.setGravity(Gravity.LEFT);
                endPointTv.setTextSize(12);
                endPointTv.setSingleLine();
                rLayout.addView(endPointTv);
                String endPointStr = "<font size=10 color=#ff404040>" + toStr + "</font>";
                endPointTv.setText(Html.fromHtml(endPointStr), TextView.BufferType.SPANNABLE);
                Spannable endSpan = (Spannable) endPointTv.getText();
                endSpan.setSpan(new RelativeSizeSpan(0.8f), 0, endPointTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                endPointTv.setTextColor(Color.parseColor("#404040"));

                localBackGroundLlyt.addView(rLayout);

                LinearLayout frameBgLinearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams lclLinearLayoutFrameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                frameBgLinearLayout.setLayoutParams(lclLinearLayoutFrameParams);
                // The weight is set after setLayoutParams, but it still applies because the same
                // params object is kept by the view.
                lclLinearLayoutFrameParams.weight = 0.3f;
                FrameLayout.LayoutParams lclFrameLayoutParams = new FrameLayout.LayoutParams(width, height);
                FrameLayout.LayoutParams dummyFrameLayoutParams = new FrameLayout.LayoutParams(5, 5);
                lclFrameLayoutParams.gravity = Gravity.CENTER;
                FrameLayout smsImgFrameLayout = new FrameLayout(mContext);
                FrameLayout dummyFrameLayout = new FrameLayout(mContext);
                FrameLayout callImgFrameLayout = new FrameLayout(mContext);
                // The frames take ids +4 and +5 so their click handlers can recover the row index.
                smsImgFrameLayout.setId(requestsResStartId + (recCnt * 9 + 4));
                callImgFrameLayout.setId(requestsResStartId + (recCnt * 9 + 5));
                smsImgFrameLayout.setLayoutParams(lclFrameLayoutParams);
                dummyFrameLayout.setLayoutParams(dummyFrameLayoutParams);
                callImgFrameLayout.setLayoutParams(lclFrameLayoutParams);
                smsImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);
                callImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);
                // A pending request shows NO in the left frame and YES in the right frame, both as
                // text, with a 5-pixel spacer between them.
                if (gRideMatchedRequestArrList.get(recCnt).getStatus().
                        equalsIgnoreCase("Pending")) {
                    FrameLayout.LayoutParams yesNoBtnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    yesNoBtnParams.gravity = Gravity.CENTER;
                    TextView noOrSmsBtn = new TextView(mContext);
                    TextView yesOrCallBtn = new TextView(mContext);
                    noOrSmsBtn.setTextColor(Color.parseColor("#2196F3"));
                    noOrSmsBtn.setText("NO");
                    yesOrCallBtn.setText("YES");
                    noOrSmsBtn.setId(requestsResStartId + (recCnt * 9 + 6));
                    yesOrCallBtn.setId(requestsResStartId + (recCnt * 9 + 7));
                    yesOrCallBtn.setTextColor(Color.parseColor("#2196F3"));
                    noOrSmsBtn.setLayoutParams(yesNoBtnParams);
                    yesOrCallBtn.setLayoutParams(yesNoBtnParams);
                    noOrSmsBtn.setTextSize(14);
                    yesOrCallBtn.setTextSize(14);
                    smsImgFrameLayout.addView(noOrSmsBtn);
                    callImgFrameLayout.addView(yesOrCallBtn);
                    frameBgLinearLayout.addView(smsImgFrameLayout);
                    frameBgLinearLayout.addView(dummyFrameLayout);
                    frameBgLinearLayout.addView(callImgFrameLayout);
                } else {
                    // Any other status shows message and call icons in the same two frames. The
                    // icons get the frames' ids too, but clicks are handled on the frames.
                    FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    imageViewParams.gravity = Gravity.CENTER;
                    ImageView lclSmsImageView = new ImageView(mContext);
                    ImageView lclCallImageView = new ImageView(mContext);
                    lclSmsImageView.setId(requestsResStartId + (recCnt * 9 + 4));
                    lclCallImageView.setId(requestsResStartId + (recCnt * 9 + 5));
                    lclSmsImageView.setLayoutParams(imageViewParams);
                    lclSmsImageView.setImageResource(R.mipmap.ic_message);
                    smsImgFrameLayout.addView(lclSmsImageView);
                    lclCallImageView.setLayoutParams(imageViewParams);
                    lclCallImageView.setImageResource(R.mipmap.ic_call);
                    callImgFrameLayout.addView(lclCallImageView);
                    frameBgLinearLayout.addView(smsImgFrameLayout);
                    frameBgLinearLayout.addView(dummyFrameLayout);
                    frameBgLinearLayout.addView(callImgFrameLayout);
                }
                // Opens the requester profile with the rider's shortened pickup and drop and the
                // request object itself, so RideRequestsListObject must be storable as an intent
                // extra.
                rLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // each request row uses nine consecutive view ids
                        int index = (v.getId() - requestsResStartId) / 9;
                        RideRequestsListObject requestRideObj = gRideMatchedRequestArrList.get(index);
                        Intent profileIntent = new Intent(getActivity(), RequesterProfileActivity.class);
                        profileIntent.putExtra("riderpickup", riderPickupStr);
                        profileIntent.putExtra("riderdrop", riderDropStr);
                        profileIntent.putExtra("ticket", requestRideObj.getTicket());
                        profileIntent.putExtra("matchedReqObj", requestRideObj);
                        startActivity(profileIntent);
                    }
                });

                // The right frame accepts a pending request and calls any other request. For row
                // 1, the frame id 5014 gives (5014 - 5000) / 9 = 1.
                callImgFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (v.getId() - requestsResStartId) / 9;
                        requestNameStr = gRideMatchedRequestArrList.get(index).getName();
                        if (gRideMatchedRequestArrList.get(index).getStatus().
                                equalsIgnoreCase("Pending")) {
                            // Before the ETA popup opens, accepted=yes is written to the shared
                            // preferences.
                            mEditor = sharedPreferences.edit();
                            if (sharedPreferences != null) {
                                mEditor.putString("accepted", "yes");
                                mEditor.commit();
                            }
                            showPopupForTimeEntry(v, index);

                        } else {
                            // Starts a direct call to the requester's phone with ACTION_CALL.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + gRideMatchedRequestArrList.get(index).getPhone()));
                            startActivity(intent);
                        }
                    }
                });
                // The left frame rejects a pending request and opens an SMS to any other request.
                smsImgFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (v.getId() - requestsResStartId) / 9;
                        requestNameStr = gRideMatchedRequestArrList.get(index).getName();
                        if (gRideMatchedRequestArrList.get(index).getStatus().
                                equalsIgnoreCase("Pending")) {
                            cancelType = 2; // rejection of the request
                            isAutoRefresh = true;
                             // cancelRideType=No marks a reject. The request's own stored eta is
                             // sent back as eta, and its tSeats as seats.
                             String urlStr = "https://ride-backend.example/MyServlet?action=threeSixtyPostRideCancelBookingNew&" +
                                    "userID=" + userIdStr + "&mobile=" + gRideMatchedRequestArrList.get(index).getPhone() + "&txnID=" + txnIdStr
                                    + "&tmpBookingID=" + gRideMatchedRequestArrList.get(index).getBtmpid() + "&cancelRideType=No&reason=NA&ticket="
                                    + mainTicketCodeStr + "&seats=" + gRideMatchedRequestArrList.get(index).gettSeats()
                                    + "&psngType=Rider&eta=" + gRideMatchedRequestArrList.get(index).getEta();
                            NetworkStatus networkStatClassObj = new NetworkStatus();
                            boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
                            if (isNetworkAvailable) {
                                requestForCancelPostedRideTask requestForCancelRideTaskObj = new requestForCancelPostedRideTask();
                                requestForCancelRideTaskObj.execute(urlStr.replace(" ", "%20"));
                                isAutoRefresh = true;
                        } else {
                        displayMyToastMsg("No internet connection, Please check");
                        }
                        } else {
                            // Opens the SMS app for the requester's phone with Hi as the body.
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setData(Uri.parse("sms:" + gRideMatchedRequestArrList.get(index).getPhone()));
                            sendIntent.putExtra("sms_body", "Hi");
                            startActivity(sendIntent);
                        }
                    }
                });

                LinearLayout localDummyLyt = new LinearLayout(mContext);
                localDummyLyt.setOrientation(LinearLayout.HORIZONTAL);


                // A 2-pixel grey bar separates rows. Its margins are set after the params are
                // attached and still take effect at layout.
                LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                Button dummyButton = new Button(mContext);
                dummyButton.setLayoutParams(dummyParams);
                dummyButton.setBackgroundResource(R.color.grey_color);
                localDummyLyt.addView(dummyButton);
                dummyParams.setMargins(3, 15, 16, 15);
                localBackGroundLlyt.addView(frameBgLinearLayout);
                rideRequestListLlyt.addView(localBackGroundLlyt);
                rideRequestListLlyt.addView(localDummyLyt);
            }
        } catch (Exception Ex) {
            // Failures while building rows are logged, emailed and shown as a support message.
            // Rows added before the failure stay on screen.
            Log.v(ErrorMessageClass.getLogTag(), "Index Exception occured =" + Ex);
            Throwable t = new Throwable().fillInStackTrace();
            StackTraceElement[] elements = t.getStackTrace();
            sendErrorEmail(Ex,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
            displayMyToastMsg("Server not responding, please call customer support");
        }
    }

    /**
     * Opens the feedback screen for the opened ride. time is sent as NA, and the type is fixed for
     * posts.
     */
    public void ShowFeedbackActivity() {

        Intent feedbackIntent = new Intent(mContext, FeedbackActivity.class);
        feedbackIntent.putExtra("mobile", mobileNumberStr);
        feedbackIntent.putExtra("bookingid", mainTicketCodeStr);
        feedbackIntent.putExtra("tmpbookingid", tmpTicketCodeStr);
        feedbackIntent.putExtra("date", dateStr);
        feedbackIntent.putExtra("time", "NA");
        feedbackIntent.putExtra("reqtype", "Post");  // post or request
        feedbackIntent.putExtra("type", "auto");  //for post it is auto
        feedbackIntent.putExtra("from", "posts");

        startActivity(feedbackIntent);
    }

    /**
     * When this page becomes visible after an edit, the flag is cleared and the list reloaded.
     * Clearing first stops onResume from reloading again for the same edit.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && MyPostRidesHistoryFragment.isPostEdited == true) {
            Log.v("360Ride", "Post Upcoming Visible");
            MyPostRidesHistoryFragment.isPostEdited = false;
            check_network();
        }
    }

    @Override
    public void onResume() {
        // Returning from the edit screen or a finished ride closes the detail panel and reloads.
        super.onResume();

        hideKeyboardIfOpened();
        if (MyPostRidesHistoryFragment.isPostEdited == true) {
            MyPostRidesHistoryFragment.isPostEdited = false;
            posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
            ridesListView.setVisibility(View.VISIBLE);
            check_network();
        }
        // isPostCompleted is not reset here, so each resume reloads while it stays true.
        if (MyPostRidesHistoryFragment.isPostCompleted == true) {
            posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
            ridesListView.setVisibility(View.VISIBLE);
            check_network();
        }
    }

    /**
     * Drops the static popup view and stops the Volley queue. Nulling the queue means a later
     * getRequestQueue call would build a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        etaTv = null;
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Creates the Volley queue on first use and then reuses it for every request of this fragment.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }
        return requestQueue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
                ridesListView.setVisibility(View.VISIBLE);
                check_network();
                break;
            case 2:
                if (MyPostRidesHistoryFragment.isPostEdited == true) {
                    MyPostRidesHistoryFragment.isPostEdited = false;
                    posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
                    ridesListView.setVisibility(View.VISIBLE);
                    check_network();
                }
                break;
        }
    }

    /**
     * Runs a cancel, accept or reject URL off the main thread with a progress dialog. Errors
     * become code strings, and real replies go to requestForCancelBookingTaskResult.
     */
    private class requestForCancelPostedRideTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("Please wait, processing your request ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each exception type maps to a code string: ConnectException to 400,
            // SocketTimeoutException to 401, any other IOException to 402, NullPointerException to
            // 404, NumberFormatException to 405, and anything else to 403 after an error email.
            // isExceptionCame marks the result as a code.
            String downloadStr = null;
            try {
                downloadStr = download(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                downloadStr = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                downloadStr = "401";
            } catch (IOException IoEx) {
                isExceptionCame = true;
                IoEx.printStackTrace();
                downloadStr = "402";
            } catch (NullPointerException e) {
                isExceptionCame = true;
                downloadStr = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                downloadStr = "405";
            } catch (Exception e) {
                Throwable t = new Throwable().fillInStackTrace();
                StackTraceElement[] elements = t.getStackTrace();
                sendErrorEmail(e,mContext.getClass().getSimpleName(),  elements[0].getMethodName(), gFragmentName);
                isExceptionCame = true;
                downloadStr = "403";
            }
            return downloadStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isExceptionCame) {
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
     * Handles replies to the cancel, accept and reject calls. On a true result it picks a message
     * by cancelType, closes the detail panel and reloads the list. A false result maps its reason
     * to a message.
     */
    private void requestForCancelBookingTaskResult(String res) {
        Log.v(ErrorMessageClass.getLogTag(), "Res: " + res);

        if (res == null) {
            displayMyToastMsg("server not responding, please call customer support");
        } else if (res.equals("error")) {
            displayMyToastMsg("There is an issue with internet, please check");
        } else if (res.equals("") || res.equals("null")) {
            displayMyToastMsg("server not responding, please call customer support");
        } else {
            try {
                JSONObject jsonObj = new JSONObject(res);
                if ("true".equals(jsonObj.getString("result").trim())) {
                    // Both 0 and the default case mark the post as cancelled for
                    // MyPostRidesHistoryFragment.
                    switch (cancelType) {
                        case 0:
                            displayMyToastMsg("Your ride is cancelled, Thank you!");
                            MyPostRidesHistoryFragment.isPostCancelled = true;
                            break;
                        case 1:
                            displayMyToastMsg("You have accepted" + " '" + requestNameStr + "' " + "request is successful, Thank you!");
                            break;
                        case 2:
                            displayMyToastMsg("Your rejection for" + " '" + requestNameStr + "' " + "request is successful, Thank you!");
                            break;
                        default:
                            displayMyToastMsg("Your ride is cancelled, Thank you!");
                            MyPostRidesHistoryFragment.isPostCancelled = true;
                            break;
                    }
                    stateStr = "Upcoming";
                    // The detail panel is closed before reloading. For an accept or a reject,
                    // isAutoRefresh reopens it once the new list arrives.
                    posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
                    ridesListView.setVisibility(View.VISIBLE);
                    // The list is requested both through Volley and through
                    // Three60RideGetPostRidesTask. Both replies go to
                    // Three60RideGetPostRidesBookingsTaskResult, which rebuilds the adapter each
                    // time, so whichever reply arrives last decides what is shown.
                    RequestQueue queue = getRequestQueue();
                    String postReceiverUrl = "https://www.ride-backend.example//MyServlet?action=threeSixtyPostRideCustomerBookingHistoryNew&" + "userID="
                            + userIdStr + "&state=Upcoming" + "&startCount="+0+"&txnID=" + txnIdStr;
                    JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("", response.toString());
                                    System.out.println("response " + response.toString());
                                    Three60RideGetPostRidesBookingsTaskResult(response.toString());
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("", "Error: " + error.getMessage());
                            checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                        }

                    });

                    queue.add(req);
                    Three60RideGetPostRidesTask tempObj = new Three60RideGetPostRidesTask();
                    tempObj.execute(postReceiverUrl);
                } else if ("false".equals(jsonObj.getString("result").trim())) {
                    // Each reason is compared without regard to case. Unknown reasons, invalid
                    // parameters and invalid data all show the same support message.
                    if (jsonObj.getString("reason").equalsIgnoreCase("RIDE NOT FOUND")) {
                        displayMyToastMsg("Sorry, Ride#" + mainTicketCodeStr + " " + "not found");
                    } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID TXN ID")) {
                        displayMyToastMsg("Sorry, somebody logged in after you logged in.\nPlease login again");
                    } else if (jsonObj.getString("reason").equalsIgnoreCase("INACTIVE USER")) {
                        displayMyToastMsg("You are not a active user");
                    } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID USER")) {
                        displayMyToastMsg("You are not a valid user");
                    } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                        displayMyToastMsg("server not responding, please call customer support");
                    } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID DATA")) {
                        displayMyToastMsg("server not responding, please call customer support");
                    } else {
                        displayMyToastMsg("server not responding, please call customer support");
                    }
                } else {
                    displayMyToastMsg("server not responding, please call customer support");
                }
            } catch (Exception ex) {
                Throwable t = new Throwable().fillInStackTrace();
                StackTraceElement[] elements = t.getStackTrace();
                sendErrorEmail(ex,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
                displayMyToastMsg("server not responding, please call customer support");
            }

        }
    }

    /**
     * Fetches place suggestions for input from the Places autocomplete service and returns their
     * description strings. Any network or parse failure returns null, and a reply with no
     * predictions gives an empty list.
     */
    public static ArrayList autocomplete(String input) {
        ArrayList resultList = null;
        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            // The input is URL-encoded as UTF-8, so spaces and commas reach the service safely as
            // query text.
            String s = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_PLACES_API_KEY" + s);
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
        }  catch (Exception e) {
            Log.e("360RIDE", "Error in MyPostRidesCompleted() Exception ", e);
            return resultList;
        } finally {
            // The connection is disconnected before parsing, because the whole body has already
            // been read into the builder.
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(tmpStringBuilder.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // The list is sized to the prediction count and keeps the service's order.
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            Log.e("360RIDE", "UNKNOWN exception = ", e);
            resultList = null;
        }
        return resultList;
    }

    private class Three60RideStartStopRideTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("Please wait, retrieving your rides ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String downloadStr = null;
            try {
                downloadStr = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                downloadStr = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                downloadStr = "401";
            } catch (IOException IoEx) {
                Throwable t = new Throwable().fillInStackTrace();
                StackTraceElement[] elements = t.getStackTrace();
                sendErrorEmail(IoEx,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
                isExceptionCame = true;
                downloadStr = "402";
            } catch (NullPointerException e) {
                isExceptionCame = true;
                downloadStr = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                downloadStr = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                Throwable t = new Throwable().fillInStackTrace();
                StackTraceElement[] elements = t.getStackTrace();
                sendErrorEmail(e,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
                downloadStr = "403";
            }
            return downloadStr;
        }

        @Override
        protected void onPostExecute(String result) {
            Three60RideStartStopRideTaskResult(result);
            dialog.dismiss();
        }
    }

    /**
     * Suggestion list for the landmark field; it holds only the descriptions from the latest
     * filter run.
     */
    class AutoPlacesAdapter extends ArrayAdapter implements Filterable {
        private ArrayList resultList;

        public AutoPlacesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Before any filter run, or when a run gives no list, the adapter reports zero items.
            return resultList == null ? 0 : resultList.size();
        }


        @Override
        public Object getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList newResultList = MyPostRideUpcomingFragment.autocomplete(constraint.toString());

                        filterResults.values = newResultList;
                        filterResults.count = newResultList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    resultList = results == null ? null : (ArrayList) results.values;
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
    /**
     * Emails the exception only when a network is available. The subject line has the form User
     * ID: Mobile -<id>$<activity class> -> <fragment> -> <method>.
     */
    public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName){
        NetworkStatus networkStatClassObj = new NetworkStatus();

        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
        if (isNetworkAvailable) {
            // MailExceptionTask reads its context from a static field, so that field is set before
            // the task starts.
            MailExceptionTask.context = mContext.getApplicationContext();
            new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -" + userIdStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
        }
    }

    /**
     * Performs a GET with a 15-second read timeout and a 30-second connect timeout, logs the HTTP
     * status and returns the body read as UTF-8. Exceptions pass to the caller, which maps them to
     * codes.
     */
    private String download(String myurl) throws IOException {
        InputStream is = null;

        // 1000 is only the read chunk size passed to convertInputStreamToString; the full body is
        // still read.
        int length = 1000;
        String contentAsString;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            Log.d("360RIDE", "The response is: " + response);
            is = conn.getInputStream();

            contentAsString = convertInputStreamToString(is, length);

        } finally {
            if (is != null) {
                is.close();
            }
        }
        return contentAsString;
    }

    /**
     * Loads the list with a progress dialog, reading through downloadContent. Its result, whether
     * a reply or an error code, goes to Three60RideGetPostRidesBookingsTaskResult, and the dialog
     * is dismissed after that handler returns.
     */
    private class Three60RideGetPostRidesTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("Please wait, retrieving your rides ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String downloadStr = null;
            try {
                downloadStr = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                downloadStr = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                downloadStr = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                downloadStr = "402";
            } catch (NullPointerException e) {
                isExceptionCame = true;
                downloadStr = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                downloadStr = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                Throwable t = new Throwable().fillInStackTrace();
                StackTraceElement[] elements = t.getStackTrace();
                sendErrorEmail(e,mContext.getClass().getSimpleName(), elements[0].getMethodName(), gFragmentName);
                downloadStr = "403";
            }
            return downloadStr;
        }

        @Override
        protected void onPostExecute(String result) {
            Three60RideGetPostRidesBookingsTaskResult(result);
            dialog.dismiss();
        }
    }
}
