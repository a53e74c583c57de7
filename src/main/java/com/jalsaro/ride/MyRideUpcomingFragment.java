/*
 * Shows the signed-in user's upcoming ride requests and lets them view, cancel or edit one.
 * onActivityCreated loads the user's mobile number and session id from the "userData" preferences,
 * then check_network fetches the booking history with a Volley GET, and
 * Three60RideGetRequestRidesBookingsTaskResult parses it into reqUpcomingList for the ListView.
 * Tapping a row hides the list, shows the detail panel and stores the ticket, btmpid and seat
 * count for that row; showBookingDetails then builds one row per matched rider in code. Cancelling
 * goes through a reason dialog and a cancel request whose success handler fetches the list again.
 * The static MyRidesHistoryFragment.isRideEdited flag triggers a fresh fetch after an edit through
 * onResume, setUserVisibleHint and onActivityResult, and failures are reported through
 * sendErrorEmail and centred toasts.
 */
package com.jalsaro.ride;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.adapters.PostMatchlistObject;
import com.jalsaro.ride.adapters.RequestRideAdapter;
import com.jalsaro.ride.adapters.RequestRidesListObject;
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRideUpcomingFragment extends Fragment {

    /**
     * Passed as the last argument of every sendErrorEmail call, so error reports from this screen
     * carry the same fragment label.
     */
    String gFragmentName = "MyRideUpcomingFragment";
    Context mContext;
    LinearLayout.LayoutParams LinearLayoutParams;
    /**
     * Base for the view ids that showBookingDetails gives to matched-rider rows. Each rider takes
     * 9 ids from here, so rider 2 gets ids 6018 to 6026, and the click handlers turn an id back
     * into a list index by dividing its offset by 9.
     */
    int requestsResStartId = 6000;
    View rootView;
    ListView ridesListView;
    /**
     * Both start empty and are filled from the "userData" preferences in onActivityCreated. They
     * are put unencoded into the history and cancel query strings.
     */
    String userIdStr = "",txnIdStr = "";
    TextView cancelRideTv,editRideTv,nameTv,ride_date_time_tv;
    ProgressDialog dialog;
    String stateStr = "Upcoming";
    /**
     * Shared by every AsyncTask in this fragment. doInBackground sets it when it replaces the
     * download result with an error code, and onPostExecute reads and clears it to decide between
     * the error-code toast and the normal result handler.
     */
    boolean isExceptionCame = false;
    public String mobileNumberStr, genderStr,  emailStr,nameStr;
    SharedPreferences sharedPreferences;
    RequestRideAdapter req_ride_adapter;
    RequestQueue requestQueue;
    /**
     * Set to 0 just before each cancel request and switched on in
     * requestForCancelBookingTaskResult, where both branches show the same message.
     */
    int cancelType =  0;
    /**
     * When true after a list reload, the result handler clicks the row at selectedPosition again
     * so its details reopen, then resets this flag and selectedPosition.
     */
    boolean isAutoRefresh = false;
    /**
     * Temporary booking id of the row last opened. It goes into the cancel URL and into the edit
     * intent.
     */
    String btmpid;
    ArrayList<RequestRidesListObject> reqUpcomingList;
    ArrayList<PostMatchlistObject> gMatchedPostsArrList;
    /**
     * Index into reqUpcomingList of the row last tapped, or -1 when none is open.
     * showBookingDetails reads the list at this index, so it must be set before that call.
     */
    int selectedPosition = -1;
    /**
     * mainTicketCodeStr holds the ticket of the open row for the cancel URL and its messages.
     * tmpTicketCodeStr records the ticket passed to showBookingDetails.
     */
    String mainTicketCodeStr = null, tmpTicketCodeStr = null;
    ImageView goBackImgView;
    RelativeLayout.LayoutParams nameTvParams;
    RelativeLayout posted_ride_details_scroll_view_rlyt;
    RelativeLayout tmpRlyt;
    TextView ride_trip_type_tv,myrides_from_tv,myrides_to_tv;
    /**
     * Requested seat count of the open row, sent as the seats parameter when cancelling.
     */
    String seats;
    String requestNameStr = "";
    View view;
    /**
     * Text of the chosen cancel reason. An empty string means no reason has been picked, and the
     * OK button refuses to send a request then. The value is kept between openings of the dialog.
     */
    String reasonForCancelPostStr = "";
    /**
     * Child index inside the reason RadioGroup of the last recognised reason, or -1.
     * showReasonsPopupForCancel uses it to re-check that button when the dialog is opened again.
     */
    int reasonRadBtnPosition = -1;
    String ticket = "";

    /**
     * Inflates the list-and-detail layout and caches the list, the cancel and edit labels, and the
     * title layout that later holds the status label.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_myrequest_rides, container, false);
        ridesListView = (ListView) rootView.findViewById(R.id.posted_rides_listview_id);
        cancelRideTv = (TextView) rootView.findViewById(R.id.ride_cancel_post_tv_id);
        editRideTv = (TextView) rootView.findViewById(R.id.ride_post_edit_tv_id);
        tmpRlyt= (RelativeLayout) rootView.findViewById(R.id.posted_ride_details_title_rlayout_id);
        // Clearing the flag here means the fetch guarded by this flag in onActivityCreated always
        // runs when a new view is created.
        MyRidesHistoryFragment.isRideEdited = false;
        return rootView;
    }

    /**
     * Keeps the host activity as the context used for toasts, dialogs, preferences and network
     * checks, and hides the soft keyboard if an EditText still has focus.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        hideKeyboardIfOpened();
    }


    /**
     * Wires the detail panel views and the back arrow, reads the stored identity, starts the first
     * fetch and installs the row click handler that fills the detail panel.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        ridesListView = (ListView) getView().findViewById(R.id.posted_rides_listview_id);

        goBackImgView = (ImageView)getView().findViewById(R.id.posted_ride_details_goback_imgview_id);
        goBackImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list and the detail panel are shown one at a time. Going back reverses what
                // a row click does, leaving the detail panel's content in place for the next tap
                // to rebuild.
                ridesListView.setVisibility(View.VISIBLE);
                posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);

            }
        });
        ride_trip_type_tv = (TextView)getView().findViewById(R.id.ride_trip_type_tv_id);
        posted_ride_details_scroll_view_rlyt = (RelativeLayout) getView().findViewById(R.id.posted_ride_details_scroll_view_rlyt_id);

        myrides_from_tv = (TextView)getView().findViewById(R.id.myrides_from_tv_id);
        myrides_to_tv = (TextView)getView().findViewById(R.id.myrides_to_tv_id);
        ride_date_time_tv = (TextView)getView().findViewById(R.id.ride_date_time_tv_id);

        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
        reqUpcomingList = new ArrayList<RequestRidesListObject>();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The identity is read only when the preferences file exists on disk and holds a non-empty
        // mobile number. Otherwise userIdStr and txnIdStr stay empty and the requests are sent
        // with empty values.
        sharedPreferences = mContext.getSharedPreferences("userData", mContext.MODE_PRIVATE);
        if (sharedPreferences != null) {
            File settingsFile = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if(settingsFile.exists()) {
                String tmpUserID = sharedPreferences.getString("mobile", "");
                if(!tmpUserID.equalsIgnoreCase("")){
                    nameStr = sharedPreferences.getString("name", "");
                    // The mobile number is used both as the user id and as the mobile number in
                    // requests.
                    userIdStr = sharedPreferences.getString("mobile", "");
                    mobileNumberStr = sharedPreferences.getString("mobile", "");
                    emailStr = sharedPreferences.getString("email", "");
                    genderStr = sharedPreferences.getString("gender", "");
                    txnIdStr = sharedPreferences.getString("txnID", "");

                }
            }
        }
        // onCreateView has just cleared this flag, so the fetch runs here on a new view. onResume
        // and onActivityResult handle refreshes after an edit.
        if(!MyRidesHistoryFragment.isRideEdited)
        check_network();
        ridesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Stored before showBookingDetails runs, because that method looks the request up
                // again through this index rather than taking the object.
                selectedPosition = position;
                final RequestRidesListObject reqRideObj  =  reqUpcomingList.get(position);
                posted_ride_details_scroll_view_rlyt.setVisibility(View.VISIBLE);
                ridesListView.setVisibility(View.GONE);
                // These three values come from the tapped row and are read later by the cancel
                // request built in showReasonsPopupForCancel.
                mainTicketCodeStr = reqRideObj.getTicket();
                btmpid = reqRideObj.getBtmpid();
                seats = reqRideObj.getPsngs();
                ride_trip_type_tv.setText(reqRideObj.getTtype()+"  " +
                        "(Requested Seats:"+reqRideObj.getPsngs()+")");
                ride_date_time_tv.setText(""+ reqRideObj.getDate()+" at "+reqRideObj.getTime());
                final String fromStr = RideValidations.getTruncatedLocationStr(reqRideObj.getFrom());
                final String toStr = RideValidations.getTruncatedLocationStr(reqRideObj.getTo());
                myrides_from_tv.setText(fromStr);
                myrides_to_tv.setText(toStr);

                // Matched riders for this request, filled by the list parser from the trailing
                // entries of each record. showBookingDetails iterates this list and it is passed
                // to the edit screen.
                gMatchedPostsArrList = reqRideObj.getMatchedPostsListArr();

                try {

                    // The two TimeValidation helpers must produce text that the "yyyy-MM-dd
                    // HH:mm:ss" pattern below can parse. Any parse failure lands in the catch
                    // block.
                    String journeyDateTime =(TimeValidation.convertDateStrType1(reqRideObj.getDate().trim()) + " "+
                            TimeValidation.convertTimeStrType1(reqRideObj.getTime().trim()));

                    long currTimeInMIllies = System.currentTimeMillis();
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date2 = myFormat.parse(journeyDateTime);
                    // Positive once the journey time has passed, negative while it is still ahead.
                    long diff = currTimeInMIllies - date2.getTime();
                    // Cancel and edit are hidden once the journey is at least 2 hours old, or 4
                    // hours for outstation trips. For example, a local ride at 10:00 viewed at
                    // 11:30 gives a diff of 5,400,000 ms, below 7,200,000, so the buttons depend
                    // on the status. At 12:00 the diff equals the limit and they are hidden.
                    long minimuTime = 7200000;// 2 hours
                    if(reqRideObj.getTtype().equalsIgnoreCase("Out Station") ||
                            reqRideObj.getTtype().equalsIgnoreCase("OutStation") ){
                        minimuTime = 14400000; // 4 hours

                    }
                    if(diff >= minimuTime){
                        cancelRideTv.setVisibility(View.GONE);
                        editRideTv.setVisibility(View.GONE);
                    } else {
                        // Inside the time window, only a request whose status is PENDING, in any
                        // letter case, can be edited or cancelled.
                        if((reqRideObj.getStatus().equalsIgnoreCase("PENDING"))) {
                            editRideTv.setVisibility(View.VISIBLE);
                            cancelRideTv.setVisibility(View.VISIBLE);
                        } else {
                            editRideTv.setVisibility(View.GONE);
                            cancelRideTv.setVisibility(View.GONE);

                        }
                    }
                } catch (Exception ex) {
                    // The method name sent is the one containing this line, taken from a fresh
                    // Throwable. When parsing fails, the two buttons keep whatever visibility the
                    // previous row left them with.
                    StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
                    sendErrorEmail(ex, mContext.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                }
                // Listeners are replaced on every row tap, so they always act on the object of the
                // row now open.
                cancelRideTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReasonsPopupForCancel(v);
                    }
                });
                editRideTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the ride form in edit mode with the request's values. Request code
                        // 1 is the one onActivityResult checks to refresh the list after an edit.
                        Intent rideNowInetnt = new Intent(mContext, GetRideNowActivity.class);
                        // Before leaving, the detail labels get the full from and to strings
                        // instead of the truncated ones set on row click.
                        myrides_from_tv.setText(reqRideObj.getFrom());
                        myrides_to_tv.setText(reqRideObj.getTo());
                        ride_date_time_tv.setText(""+ reqRideObj.getDate()+" at "+reqRideObj.getTime());
                        rideNowInetnt.putExtra("type", "myrides");
                        rideNowInetnt.putExtra("date", reqRideObj.getDate());
                        rideNowInetnt.putExtra("time", reqRideObj.getTime());
                        rideNowInetnt.putExtra("pickup", reqRideObj.getFrom());
                        rideNowInetnt.putExtra("drop",reqRideObj.getTo());
                        rideNowInetnt.putExtra("vname", reqRideObj.getVname());
                        rideNowInetnt.putExtra("vno", reqRideObj.getVno());
                        rideNowInetnt.putExtra("ttype", reqRideObj.getTtype());
                        Bundle b = new Bundle();
                        // The matched-rider list goes through a Bundle as a Serializable under the
                        // key "array", so its elements must be serializable for the intent to be
                        // delivered.
                        b.putSerializable("array", gMatchedPostsArrList);
                        rideNowInetnt.putExtra("Bundle", b);
                        rideNowInetnt.putExtra("ticket", reqRideObj.getTicket());
                        rideNowInetnt.putExtra("where", "edit");
                        rideNowInetnt.putExtra("passengers", reqRideObj.getPsngs());
                        rideNowInetnt.putExtra("btmpid", btmpid);
                        startActivityForResult(rideNowInetnt,1);
                    }
                });
                // Builds the status label and the matched-rider rows for the row just opened.
                showBookingDetails(reqRideObj.getTicket());
            }
        });


    }


    /**
     * Performs a plain GET and returns the whole body as a string, reading 1024 chars at a time
     * with the platform default charset. Connect and read timeouts are 40 s and 25 s. Any failure
     * is logged, emailed and rethrown, so the AsyncTask callers can map the exception type to an
     * error code. The connection is closed in the finally block on both paths.
     */
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(40000 /* milliseconds */);
            conn.setReadTimeout(25000 /* milliseconds */);
            InputStream inputStream = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] buff = new char[1024];
            int read = -1;
            while ((read = reader.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (Exception ex) {
            Log.e("360RIDE", "Unknown Error in MyRides Upcoming() Exception : ", ex);
            Throwable stack = new Throwable().fillInStackTrace();
            StackTraceElement[] trace = stack.getStackTrace();
            sendErrorEmail(ex, mContext.getClass().getSimpleName(), trace[0].getMethodName(),gFragmentName);
            // Java's precise rethrow lets this catch of Exception rethrow while the method
            // declares only IOException, since the try body throws no other checked types.
            throw ex;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tmpStringBuilder.toString();
    }



    /**
     * Decodes UTF-8 using a single read into a buffer of the given length. The returned string
     * always has exactly length chars, and any slots the read did not fill keep the null
     * character.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws
            IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }

    /**
     * Fetches the open request again through selectedPosition and rebuilds the detail area. It
     * replaces the vertical status label in the title layout, then clears the description layout
     * and adds one row per matched rider, plus a divider after each. Any failure, such as an index
     * outside the list, is caught, emailed and reported with a toast.
     */
    public void showBookingDetails(String ticketCodeStr) {

        try {
            final RequestRidesListObject reqRideObj  =  reqUpcomingList.get(selectedPosition);

            RelativeLayout.LayoutParams bookingStatusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bookingStatusParams.setMargins(0, 16, 16, 0);
            // The label is sized from the title layout's current height, which is 0 if that layout
            // has not been measured yet.
            VerticalLabelView bookingStatusTv = new VerticalLabelView(mContext,tmpRlyt.getHeight());
            bookingStatusTv.setBackgroundResource(R.color.red_text_color);
            // Status mapping: "Completed" shows COMPLETED and any status containing "cancelled"
            // shows CANCELLED, both on red. PENDING shows NO MATCH on red when the ticket is
            // UNKNOWN and WAITING on orange otherwise. Any other status is shown upper-cased on
            // green, so "confirmed" becomes CONFIRMED.
            if(reqRideObj.getStatus().equalsIgnoreCase("Completed")) {
                bookingStatusTv.setText("COMPLETED");
            } else if (reqRideObj.getStatus().toLowerCase().contains("cancelled")) {
                bookingStatusTv.setText("CANCELLED");

            } else if((reqRideObj.getStatus().equalsIgnoreCase("PENDING"))) {
                if(reqRideObj.getTicket().equalsIgnoreCase("UNKNOWN")) {
                    bookingStatusTv.setText("NO MATCH");
                } else {
                    bookingStatusTv.setText("WAITING");
                    bookingStatusTv.setBackgroundResource(R.color.orange_text_color);
                }
            } else {
                bookingStatusTv.setText(reqRideObj.getStatus().toUpperCase());
                bookingStatusTv.setBackgroundResource(R.color.green_text_color);
            }

            // The earlier label is found by its tag and removed, so tapping several rows in turn
            // never stacks labels in the title layout.
            View oldStatusTv = tmpRlyt.findViewWithTag("bookingStatus");
            if (oldStatusTv != null) {
                tmpRlyt.removeView(oldStatusTv);
            }
            bookingStatusTv.setTag("bookingStatus");
            tmpRlyt.addView(bookingStatusTv, bookingStatusParams);
            bookingStatusTv.setTextColor(Color.parseColor("#FFFFFF"));
            bookingStatusTv.setMinimumHeight(tmpRlyt.getHeight());
            // These rules are added after addView, on the same params object the label already
            // holds. RelativeLayout keeps one anchor per rule type, so of the repeated LEFT_OF
            // calls only the last one holds.
            bookingStatusParams.addRule(RelativeLayout.BELOW, R.id.ride_trip_type_tv_id);
            bookingStatusParams.addRule(RelativeLayout.LEFT_OF, R.id.ride_date_time_tv_id);
            bookingStatusParams.addRule(RelativeLayout.LEFT_OF, R.id.myrides_from_tv_id);
            bookingStatusParams.addRule(RelativeLayout.LEFT_OF, R.id.myrides_to_tv_id);
            bookingStatusParams.addRule(RelativeLayout.LEFT_OF, R.id.ride_seats_cnt_and_rate_tv_id);


            tmpTicketCodeStr = ticketCodeStr;
            // removeAllViews empties the container so each tap builds the rider rows from scratch
            // rather than appending to the previous row's riders.
            LinearLayout rideRequestListLlyt = (LinearLayout) rootView.findViewById(R.id.posted_ride_details_descrption_layout_id);
            rideRequestListLlyt.setVisibility(View.GONE);
            rideRequestListLlyt.setOrientation(LinearLayout.VERTICAL);
            rideRequestListLlyt.setVisibility(View.VISIBLE);
            rideRequestListLlyt.removeAllViews();
            LinearLayout.LayoutParams rLayoutParams = null;
            // Size of each SMS and call frame in the right-hand column, read from dimension
            // resources.
            int height = (int) mContext.getResources().getDimension(R.dimen.big_circle_height_50);
            int width = (int) mContext.getResources().getDimension(R.dimen.big_circle_width_50);


            // Each matched rider uses 9 consecutive view ids starting at requestsResStartId
            if(gMatchedPostsArrList != null) {
                // Id offsets per rider: 0 name, 1 occupation and gender, 2 start point, 3 vertical
                // line, 4 SMS frame, 5 call frame, 6 and 7 the views inside those frames, 8 the
                // left RelativeLayout. The end-point text gets no id.
                for (int recCnt = 0; recCnt < gMatchedPostsArrList.size(); recCnt++) {

                    LinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Main LinearLayout
                    LinearLayout localBackGroundLlyt = new LinearLayout(mContext);
                    localBackGroundLlyt.setOrientation(LinearLayout.HORIZONTAL);
                    localBackGroundLlyt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    localBackGroundLlyt.setLayoutParams(LinearLayoutParams);
                    // The left info block takes weight 0.7 and the SMS and call column 0.3 of this
                    // sum. For pending requests the weights become 1 and 0 further down.
                    localBackGroundLlyt.setWeightSum(1);


                    RelativeLayout rLayout = new RelativeLayout(mContext);
                    rLayoutParams.weight = 0.7f;
                    rLayout.setLayoutParams(rLayoutParams);
                    rLayout.setGravity(Gravity.LEFT);
                    // Offset 8 lets the profile click handler recover the rider index. For rider 1
                    // the id is 6017, and (6017 - 6000) / 9 = 1.
                    rLayout.setId(requestsResStartId + (recCnt * 9) + 8);


                    // Stored in a field but rebuilt for every rider, so after the loop it holds
                    // the last rider's params.
                    nameTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    RelativeLayout.LayoutParams genderAgeTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);


                    RelativeLayout.LayoutParams startPointTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);


                    RelativeLayout.LayoutParams endPointTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);


                    int lineHeight = (int) mContext.getResources().getDimension(R.dimen.veritcal_line_height);
                    int lineWidth = (int) mContext.getResources().getDimension(R.dimen.veritcal_line_width);
                    int leftMargin = (int) mContext.getResources().getDimension(R.dimen.veritcal_line_left_margin);
                    RelativeLayout.LayoutParams verticalLineParams = new RelativeLayout.LayoutParams(lineWidth,
                            lineHeight);

                    /*
                     * Name TV
                     * */
                    nameTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The name sits at the top left of the info block. The rows below chain to it
                    // through BELOW rules that use the ids set here.
                    nameTvParams.setMargins(0, 0, 10, 0);

                    nameTv = new TextView(mContext);
                    nameTv.setId(requestsResStartId + (recCnt * 9) + 0);
                    nameTv.setGravity(Gravity.LEFT);
                    nameTv.setLayoutParams(nameTvParams);
                    nameTv.setTextSize(16);

                    rLayout.addView(nameTv);
                    // This local variable shadows the nameStr field that holds the signed-in
                    // user's name. The rider's name is wrapped in a font tag that Html.fromHtml
                    // turns into a coloured span.
                    String nameStr = "<font color=#ff404040>" + gMatchedPostsArrList.get(recCnt).getName() + "</font>";
                    // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the
                    // next line depends on.
                    nameTv.setText(Html.fromHtml(nameStr), TextView.BufferType.SPANNABLE);
                    Spannable spantripType = (Spannable) nameTv.getText();
                    // Shrinks the whole name to 90% of the 16sp text size set above.
                    spantripType.setSpan(new RelativeSizeSpan(0.9f), 0, nameTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameTv.setTextColor(Color.parseColor("#404040"));
                    /*
                     * GenderAge TV
                     * */

                    genderAgeTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Anchors this line below the name through the name's offset 0 id. The start
                    // point, vertical line and end point each chain below the previous id in the
                    // same way.
                    genderAgeTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9) + 0);
                    genderAgeTvParams.setMargins(0, 0, 10, 0);
                    TextView genderAgeTv = new TextView(mContext);
                    genderAgeTv.setId(requestsResStartId + (recCnt * 9) + 1);
                    genderAgeTv.setGravity(Gravity.LEFT);

                    genderAgeTv.setLayoutParams(genderAgeTvParams);
                    genderAgeTv.setTextSize(12);
                    rLayout.addView(genderAgeTv);
                    String genderAgeStr;
                    // Occupation is shown before the gender unless it is "NA" or "Not Available"
                    // in any case. For example, "Teacher" and "Female" give " Teacher, Female",
                    // and "NA" gives "Female" alone.
                    if(!gMatchedPostsArrList.get(recCnt).getOccupation().equalsIgnoreCase("NA") && !gMatchedPostsArrList.get(recCnt).getOccupation().equalsIgnoreCase("Not Available")) {
                        genderAgeStr= "<font color=#ff404040> " + gMatchedPostsArrList.get(recCnt).getOccupation() +", " + gMatchedPostsArrList.get(recCnt).getGender() + "</font>";
                    } else {
                        genderAgeStr= "<font color=#ff404040>" + gMatchedPostsArrList.get(recCnt).getGender() + "</font>";
                    }

                    genderAgeTv.setText(Html.fromHtml(genderAgeStr), TextView.BufferType.SPANNABLE);
                    Spannable spanDateTime = (Spannable) genderAgeTv.getText();
                    spanDateTime.setSpan(new RelativeSizeSpan(0.8f), 0, genderAgeTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    genderAgeTv.setTextColor(Color.parseColor("#404040"));
                    /*
                     * Start Point TV
                     * */
                    startPointTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    startPointTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9) + 1);
                    TextView startPointTv = new TextView(mContext);
                    startPointTv.setLayoutParams(startPointTvParams);
                    startPointTv.setGravity(Gravity.LEFT);
                    startPointTv.setTextSize(12);
                    // Start and end points are kept to one line, after RideValidations has
                    // truncated the location text.
                    startPointTv.setSingleLine();
                    startPointTv.setId(requestsResStartId + (recCnt * 9) + 2);
                    rLayout.addView(startPointTv);
                    String startPointStr = "<font size=10 color=#ff404040>" + RideValidations.getTruncatedLocationStr(gMatchedPostsArrList.get(recCnt).getFrom()) + "</font>";
                    startPointTv.setText(Html.fromHtml(startPointStr), TextView.BufferType.SPANNABLE);
                    Spannable fromToSpan = (Spannable) startPointTv.getText();
                    fromToSpan.setSpan(new RelativeSizeSpan(0.8f), 0, startPointTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startPointTv.setTextColor(Color.parseColor("#404040"));
                    /*
                     * Vertical line between start and end point
                     * */
                    verticalLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // A thin green Button drawn below the start point acts as the connector
                    // between start and end. Its size and left margin come from the vertical line
                    // dimensions.
                    verticalLineParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9) + 2);
                    verticalLineParams.leftMargin = leftMargin;
                    Button verticalLineBtn = new Button(mContext);
                    verticalLineBtn.setLayoutParams(verticalLineParams);
                    verticalLineBtn.setGravity(Gravity.LEFT);
                    verticalLineBtn.setBackgroundColor(getResources().getColor(R.color.green_text_color));
                    verticalLineBtn.setId(requestsResStartId + (recCnt * 9) + 3);
                    rLayout.addView(verticalLineBtn);


                    /*
                     * End Point TV
                     * */
                    endPointTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Placed below the connector line through the offset 3 id.
                    endPointTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9) + 3);
                    TextView endPointTv = new TextView(mContext);
                    endPointTv.setLayoutParams(endPointTvParams);
                    endPointTv.setGravity(Gravity.LEFT);
                    endPointTv.setTextSize(12);
                    endPointTv.setSingleLine();
                    rLayout.addView(endPointTv);
                    String endPointStr = "<font size=10 color=#ff404040>" + RideValidations.getTruncatedLocationStr(gMatchedPostsArrList.get(recCnt).getTo()) + "</font>";
                    endPointTv.setText(Html.fromHtml(endPointStr), TextView.BufferType.SPANNABLE);
                    Spannable endSpan = (Spannable) endPointTv.getText();
                    endSpan.setSpan(new RelativeSizeSpan(0.8f), 0, endPointTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    endPointTv.setTextColor(Color.parseColor("#404040"));

                    // The info block is added to the row first. The right-hand column is added to
                    // the row only for non-pending requests.
                    localBackGroundLlyt.addView(rLayout);

                    //Layout for final SMS and Call

                    LinearLayout frameBgLinearLayout = new LinearLayout(mContext);
                    LinearLayout.LayoutParams lclLinearLayoutFrameParams = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    frameBgLinearLayout.setLayoutParams(lclLinearLayoutFrameParams);
                    // The weight is set on the params object after it was handed to the layout, so
                    // the column uses 0.3 when it is measured.
                    lclLinearLayoutFrameParams.weight = 0.3f;

                    FrameLayout.LayoutParams lclFrameLayoutParams = new FrameLayout.LayoutParams(width,
                            height);

                    //Empty 5x5 spacer between SMS and Call
                    FrameLayout.LayoutParams dummyFrameLayoutParams = new FrameLayout.LayoutParams(5,
                            5);

                    // Both frames share these params, so they have the same fixed size with their
                    // content centred.
                    lclFrameLayoutParams.gravity = Gravity.CENTER;

                    //Initialize FrameLayout

                    FrameLayout smsImgFrameLayout = new FrameLayout(mContext);

                    FrameLayout dummyFrameLayout = new FrameLayout(mContext);
                    FrameLayout callImgFrameLayout = new FrameLayout(mContext);

                    // The SMS and call click handlers divide these ids' offsets by 9 to find the
                    // rider. For rider 1, id 6013 gives 13 / 9 = 1 and id 6014 gives 14 / 9 = 1.
                    smsImgFrameLayout.setId(requestsResStartId + (recCnt * 9) + 4);
                    callImgFrameLayout.setId(requestsResStartId + (recCnt * 9) + 5);


                    smsImgFrameLayout.setLayoutParams(lclFrameLayoutParams);
                    dummyFrameLayout.setLayoutParams(dummyFrameLayoutParams);
                    callImgFrameLayout.setLayoutParams(lclFrameLayoutParams);
                    smsImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);
                    callImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);

                    ridesListView.getChildAt(selectedPosition);
                    // Pending requests get two text views with ids 6 and 7 in the frames. Other
                    // statuses get message and call icons with the same ids. Either way the frames
                    // end up in the column.
                    if((reqRideObj.getStatus().equalsIgnoreCase("Pending"))) {

                        /*Text buttons while the ride is pending*/
                        FrameLayout.LayoutParams yesNoBtnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Both text views share one params object, so both are centred in their
                        // frames.
                        yesNoBtnParams.gravity = Gravity.CENTER;



                        TextView noOrSmsBtn,yesOrCallBtn;

                        noOrSmsBtn = new TextView(mContext);
                        yesOrCallBtn = new TextView(mContext);
                        noOrSmsBtn.setTextColor(Color.parseColor("#2196F3"));
                        noOrSmsBtn.setId(requestsResStartId + (recCnt * 9) + 6);
                        yesOrCallBtn.setId(requestsResStartId + (recCnt * 9) + 7);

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


                        /*SMS and Call images*/
                        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Both icons share these params and sit centred in their frames.
                        imageViewParams.gravity = Gravity.CENTER;


                        ImageView lclSmsImageView = new ImageView(mContext);
                        ImageView lclCallImageView = new ImageView(mContext);
                        lclSmsImageView.setId(requestsResStartId + (recCnt * 9) + 6);
                        lclCallImageView.setId(requestsResStartId + (recCnt * 9) + 7);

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

                    // Tapping the info block opens the rider's profile with the matched post and
                    // the request's status. The index comes from the block's offset 8 id.
                    rLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (v.getId() - requestsResStartId) / 9;
                            PostMatchlistObject postObj =  gMatchedPostsArrList.get(index);
                            Intent profileIntent = new Intent(getActivity(), RiderProfileActivity.class);
                            profileIntent.putExtra("where","myrides");
                            profileIntent.putExtra("status",reqRideObj.getStatus());
                            profileIntent.putExtra("matchedPostOnj",postObj );
                            startActivity(profileIntent);
                        }
                    });

                    // Dials the rider only when the request is not pending. ACTION_CALL places the
                    // call directly and needs the phone-call permission. The rider's name is
                    // stored in requestNameStr even when no call is made.
                    callImgFrameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (v.getId() - requestsResStartId) / 9;
                            requestNameStr= gMatchedPostsArrList.get(index).getName();

                            if(!reqRideObj.getStatus().equalsIgnoreCase("Pending")) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + gMatchedPostsArrList.get(index).getPhone()));
                                startActivity(intent);
                            }

                        }
                    });

                    // Opens an SMS compose screen to the rider with "Hi" as the body, again only
                    // for non-pending requests.
                    smsImgFrameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (v.getId() - requestsResStartId) / 9;
                            requestNameStr= gMatchedPostsArrList.get(index).getName();

                            if(!reqRideObj.getStatus().equalsIgnoreCase("Pending")) {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setData(Uri.parse("sms:" + gMatchedPostsArrList.get(index).getPhone()));
                                sendIntent.putExtra("sms_body", "Hi");
                                startActivity(sendIntent);
                            }
                        }
                    });
                    /*
                     * Creating Dummy for separating layouts
                     * */
                    LinearLayout localDummyLyt = new LinearLayout(mContext);
                    // A 2-pixel grey Button spanning the width separates consecutive rider rows.
                    // Its margins are set on the params object after it is attached.
                    localDummyLyt.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

                    Button dummyButton = new Button(mContext);
                    dummyButton.setLayoutParams(dummyParams);
                    dummyButton.setBackgroundResource(R.color.grey_color);
                    localDummyLyt.addView(dummyButton);
                    dummyParams.setMargins(3, 15, 16, 15);

                    /* End of Dummy Creation
                     * */
                    if(reqRideObj.getStatus().equalsIgnoreCase("Pending")) {
                        lclLinearLayoutFrameParams.weight = 0.0f;
                        rLayoutParams.weight = 1f;
                    } else {
                        localBackGroundLlyt.addView(frameBgLinearLayout);
                    }
                    // The row and its divider are added in this order, so each rider is followed
                    // by a divider, including the last.
                    rideRequestListLlyt.addView(localBackGroundLlyt);
                    rideRequestListLlyt.addView(localDummyLyt);

                }
            }
        } catch (Exception Ex) {

            StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
            sendErrorEmail(Ex, mContext.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);

            // Logs and shows a server message for any failure while building the rows. The views
            // added before the failure stay on screen.
            Log.v(ErrorMessageClass.getLogTag(), "Index Exception occurred =" + Ex);
            displayMyToastMsg("Server not responding, please call customer support");
        }
    }

    //Receiving the Invoice Task Result
    private void requestInvoiceTaskResult(String res) {

        if (res != null) {
            if (res.equals("error")) {
                displayMyToastMsg("No internet connection, please check");
            } else if (!res.equalsIgnoreCase("null")) {
                if (!res.equals("")) {

                    try {
                        JSONArray JSONArrayObj = new JSONArray(res);


                        // A result that is neither "true" nor "false" shows nothing. A "false"
                        // with an unlisted reason shows the server's reason text as it is.
                        if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                            displayMyToastMsg("Your invoice has been sent to registered email, Thank you!");
                        } else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {

                            if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
                                displayMyToastMsg("Please call customer support for invoice");
                            } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID TXN ID")) {
                                displayMyToastMsg("Your session expired, please login");
                            } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER")) {
                                displayMyToastMsg("You are not a active user");
                            } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")) {
                                displayMyToastMsg("You are not a valid user");
                            } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                                displayMyToastMsg("Server not responding, please call customer support");
                            } else {
                                displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
                            }
                        }

                    } catch (Exception ex) {
                        Throwable stack = new Throwable().fillInStackTrace();
                        StackTraceElement[] trace = stack.getStackTrace();
                        sendErrorEmail(ex, mContext.getClass().getSimpleName(), trace[0].getMethodName(),gFragmentName);
                        checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
                    }
                } else {
                    checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                }

            } else {
                checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
            }
        } else {
            checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
        }

    }

    /**
     * Downloads an invoice reply on a background thread behind a non-cancellable progress dialog.
     * A download failure becomes the code 401 for a timeout, 402 for other I/O errors or 403 for
     * anything else, together with the shared isExceptionCame flag.
     */
    private class requestInvoiceTask extends AsyncTask<String, Void, String> {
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
            String data;
            try {
                // SocketTimeoutException is a subclass of IOException, so its catch must come
                // before the IOException one for timeouts to get their own code.
                data = downloadContent(params[0]);
            }catch (SocketTimeoutException e) {
                isExceptionCame = true;
                data = "401";
            }catch (IOException e) {
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(e, mContext.getClass().getSimpleName(), trace[0].getMethodName(),gFragmentName);
                isExceptionCame = true;
                data = "402";
            } catch (Exception e) {
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(e, mContext.getClass().getSimpleName(), trace[0].getMethodName(),gFragmentName);
                isExceptionCame = true;
                data = "403";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Codes are turned into text by ErrorMessageClass, and real replies go to the result
            // handler. The flag is cleared first so the next task starts clean.
            if(isExceptionCame) {
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                dialog.dismiss();
                requestInvoiceTaskResult(result);
            }
        }
    }

    //Reporting the Issue on a past booking
    private void reportIssueOnPastBookingTaskResult(String res) {

        if (res.equals("error")) {
            displayMyToastMsg("There is an issue with the internet, please check");
        } else if (!res.equals("")) {
            try {
                Toast toast = null;
                JSONArray JSONArrayObj = new JSONArray(res);
                // Success uses a long toast, and every failure reason uses a short one. Unknown
                // reasons and results other than true or false all share the same support message.
                if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                    toast =  Toast.makeText(mContext, "We received your complaint, we get back to you soon. ", Toast.LENGTH_LONG);
                } else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {

                    if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID TXN ID")) {
                        toast =  Toast.makeText(mContext, "Sorry, somebody is logged in after you logged, Please logout and try", Toast.LENGTH_SHORT);
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER")) {
                        toast =  Toast.makeText(mContext, "You are not a valid user", Toast.LENGTH_SHORT);
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
                        toast =  Toast.makeText(mContext, "Booking Id not found", Toast.LENGTH_SHORT);
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID DATA")) {
                        toast =  Toast.makeText(mContext, "server not responding, please call customer support", Toast.LENGTH_SHORT);
                    } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                        toast =  Toast.makeText(mContext, "server not responding, please call customer support, Please check again", Toast.LENGTH_SHORT);
                    } else {
                        toast =  Toast.makeText(mContext, "server not responding, please call customer support, Please check again", Toast.LENGTH_SHORT);
                    }

                }else {
                    toast =  Toast.makeText(mContext, "server not responding, please call customer support, Please check again", Toast.LENGTH_SHORT);

                }
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

            } catch (Exception ex) {
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(ex, mContext.getClass().getSimpleName(), trace[0].getMethodName(),gFragmentName);
                displayMyToastMsg("server not responding, please call customer support");
            }
        } else {
            displayMyToastMsg("server not responding, please call customer support");
        }

    }

    /**
     * Same flow as the invoice task, with replies going to reportIssueOnPastBookingTaskResult.
     * Here only exceptions other than I/O errors are emailed.
     */
    private class reportIssueOnPastBookingTask extends AsyncTask<String, Void, String> {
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
            String data;
            try {
                data = downloadContent(params[0]);
            }catch (SocketTimeoutException e) {
                isExceptionCame = true;
                data = "401";
            }catch (IOException e) {
                isExceptionCame = true;
                data = "402";
            } catch (Exception e) {
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(e, mContext.getClass().getSimpleName(), trace[0].getMethodName(),gFragmentName);
                isExceptionCame = true;
                data = "403";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            if(isExceptionCame) {
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                dialog.dismiss();
                reportIssueOnPastBookingTaskResult(result);

            }

        }
    }

    /**
     * Every user message in this fragment goes through here as a long toast centred on screen.
     */
    public void displayMyToastMsg( String msgStr) {
        Toast toast = Toast.makeText(mContext, msgStr,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Refetches when an edit was made elsewhere while this screen was hidden. The flag is left set
     * here, and setUserVisibleHint and onActivityResult clear it.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideKeyboardIfOpened();
        if (MyRidesHistoryFragment.isRideEdited) {
            check_network();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Stops the Volley queue and drops it, so pending list and cancel requests are not processed
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the queue on first use with the application context. After onDestroy it would create
     * a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Checks connectivity, then requests the first page (startCount=0) of the Upcoming booking
     * history for the stored user and session id. A non-cancellable progress dialog is kept in the
     * shared dialog field and dismissed by both listeners. The JSON reply is turned back into text
     * so the same string parser handles every source.
     */
    public void check_network() {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
        if (!isNetworkAvailable) {
            displayMyToastMsg("No internet connection, please check");
        } else {
            RequestQueue queue = getRequestQueue();
            String postReceiverUrl = "https://www.ride-server.example//MyServlet?action=threeSixtyRequestRideCustomerBookingHistoryNew&userID=" + userIdStr +
                    "&startCount=0&txnID=" + txnIdStr + "&state=Upcoming";

            dialog = new ProgressDialog(mContext);
            dialog.setMessage("Please wait, retrieving your rides ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            // Request a JSON response from the provided URL.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null, new Response.Listener<JSONObject>() {
                // Volley calls this on the main thread, so the parser can update the list view
                // directly.
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    Log.d("", response.toString());
                    System.out.println("response " + response.toString());
                    Three60RideGetRequestRidesBookingsTaskResult(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A Volley failure, including a reply that is not a JSON object, shows the
                    // slow-connection message, or the offline message when there is no network.
                    dialog.dismiss();
                    VolleyLog.d("", "Error: " + error.getMessage());
                    checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                }
            });
            queue.add(req);
        }
    }

    /**
     * Fetches the history on a background thread, sharing the fragment's dialog field with
     * check_network. Download failures become codes 400 to 405, ordered from the most specific
     * exception to the most general.
     */
    private class Three60RideGetRequestRidesTask extends AsyncTask<String, Void, String> {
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
            String data = null;
            try {
                data = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                data = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                data = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                data = "402";
            }catch ( NullPointerException ne) {
                isExceptionCame = true;
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(ne, mContext.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                data = "404";
            } catch (NumberFormatException ne) {
                isExceptionCame = true;
                data = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(e, mContext.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                data = "403";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike the other tasks, this one ignores isExceptionCame and always hands the result
            // to the parser. An error code such as 401 is not a JSON object, so the parser takes
            // its exception path.
            Three60RideGetRequestRidesBookingsTaskResult(result);
            dialog.dismiss();

        }
    }

    /**
     * Turns the history reply into reqUpcomingList and rebinds the list. The reply is a JSON
     * object whose result is "true" or "false". On "true", records is an array of arrays, one per
     * request. On "false", the reason decides the message.
     */
    private void Three60RideGetRequestRidesBookingsTaskResult(String res) {
        System.out.println("result received" + res);
        if (res != null) {
            if (res.equals("") || res.equalsIgnoreCase("null")) {
                checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
            } else if (res.equalsIgnoreCase("error")) {
                displayMyToastMsg("There may be an issue with internet, please check");

            } else {

                try {
                    JSONObject json = new JSONObject(res);
                    if (json.get("result").toString().equalsIgnoreCase("true")) {
                        JSONArray reqArr = json.getJSONArray("records");

                        // The list is cleared before refilling, so a refresh replaces rows instead
                        // of adding duplicates. Because every key is read with getString, a
                        // missing field throws and nothing after that point is added.
                        reqUpcomingList.clear();
                        for(int j=0; j<reqArr.length(); j++) {
                            JSONArray detailsArr = reqArr.getJSONArray(j);
                             RequestRidesListObject reqRideObj  =new RequestRidesListObject();
                            // Each request gets its own list of matched posts, filled from entries
                            // 1 onward of its array. A request whose array holds only its own
                            // entry ends up with an empty list.
                            ArrayList<PostMatchlistObject> postsMatchedArr = new ArrayList<PostMatchlistObject>();

                            // The first entry is the request itself, the rest are the matched posts
                            for(int k=0; k<detailsArr.length(); k++) {
                                if(k == 0) {
                                    reqRideObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
                                    reqRideObj.setBtmpid(detailsArr.getJSONObject(k).getString("btmpid"));
                                    reqRideObj.setDate(detailsArr.getJSONObject(k).getString("date"));
                                    reqRideObj.setTime(detailsArr.getJSONObject(k).getString("time"));
                                    reqRideObj.setStatus(detailsArr.getJSONObject(k).getString("status"));
                                    reqRideObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
                                    reqRideObj.setTo(detailsArr.getJSONObject(k).getString("to"));
                                    reqRideObj.setVtype(detailsArr.getJSONObject(k).getString("vtype"));
                                    reqRideObj.setVname(detailsArr.getJSONObject(k).getString("vname"));
                                    reqRideObj.setVno(detailsArr.getJSONObject(k).getString("vno"));
                                    reqRideObj.setPsngs(detailsArr.getJSONObject(k).getString("psngs"));
                                    reqRideObj.setFare(detailsArr.getJSONObject(k).getString("fare"));
                                    reqRideObj.setTtype(detailsArr.getJSONObject(k).getString("ttype"));
                                    reqRideObj.setSrc_latlongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
                                    reqRideObj.setDest_latlongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
                                    reqRideObj.setEta(detailsArr.getJSONObject(k).getString("eta"));
                                    reqRideObj.setLandmark(detailsArr.getJSONObject(k).getString("landmark"));
                                } else {
                                    PostMatchlistObject postReqListObj = new PostMatchlistObject();
                                    postReqListObj.setTime(detailsArr.getJSONObject(k).getString("time"));
                                    postReqListObj.setOccupation(detailsArr.getJSONObject(k).getString("occupation"));
                                    postReqListObj.setVacant(detailsArr.getJSONObject(k).getString("vacant"));
                                    postReqListObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
                                    postReqListObj.setRider_src_latlongs(detailsArr.getJSONObject(k).getString("rider_src_latlongs"));
                                    postReqListObj.setRestricts(detailsArr.getJSONObject(k).getString("restricts"));
                                    postReqListObj.setName(detailsArr.getJSONObject(k).getString("name"));
                                    postReqListObj.setPrefpicks(detailsArr.getJSONObject(k).getString("prefpicks"));
                                    postReqListObj.setWait(detailsArr.getJSONObject(k).getString("wait"));
                                    // The phone number arrives under the key "ph". It is later
                                    // used for the call and SMS intents.
                                    postReqListObj.setPhone(detailsArr.getJSONObject(k).getString("ph"));
                                    postReqListObj.setDate(detailsArr.getJSONObject(k).getString("date"));
                                    postReqListObj.setRider_dest_latlongs(detailsArr.getJSONObject(k).getString("rider_dest_latlongs"));
                                    postReqListObj.setFacilities(detailsArr.getJSONObject(k).getString("facilities"));
                                    postReqListObj.setRating(detailsArr.getJSONObject(k).getString("rating"));
                                    postReqListObj.setGender(detailsArr.getJSONObject(k).getString("gender"));
                                    postReqListObj.setPickupToPickupDist(detailsArr.getJSONObject(k).getString("pickup_dist"));
                                    postReqListObj.setDropToDropDist(detailsArr.getJSONObject(k).getString("drop_dist"));
                                    postReqListObj.setFare(detailsArr.getJSONObject(k).getString("fare"));
                                    postReqListObj.setVname(detailsArr.getJSONObject(k).getString("vname"));
                                    postReqListObj.setVno(detailsArr.getJSONObject(k).getString("vno"));
                                    postReqListObj.setVtype(detailsArr.getJSONObject(k).getString("vtype"));
                                    postReqListObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
                                    postReqListObj.setTo(detailsArr.getJSONObject(k).getString("to"));
                                    postReqListObj.setOffered(detailsArr.getJSONObject(k).getString("offered"));
                                    postReqListObj.setRequested(detailsArr.getJSONObject(k).getString("requested"));
                                    postReqListObj.setAge(detailsArr.getJSONObject(k).getString("age"));
                                    postsMatchedArr.add(postReqListObj);
                                }
                                reqRideObj.setMatchedPostsListArr(postsMatchedArr);
                            }
                            reqUpcomingList.add(reqRideObj);
                        }

                        // A new adapter is built on every reload rather than notifying the old
                        // one.
                        req_ride_adapter = new RequestRideAdapter(getActivity(), reqUpcomingList);
                        ridesListView.setAdapter(req_ride_adapter);

                        if (isAutoRefresh) {
                            // Reopens the row that was open before the reload by simulating a
                            // click on it, which runs the row click handler again with fresh data.
                            ridesListView.performItemClick(ridesListView.getChildAt(selectedPosition), selectedPosition, ridesListView.getAdapter().getItemId(selectedPosition));
                            isAutoRefresh = false;
                            selectedPosition = -1;
                        }

                    } else if (json.get("result").toString().equalsIgnoreCase("false")) {
                        // NO RECORDS empties the list view and shows a toast. The next two reasons
                        // are shown as the server's text unchanged. INVALID TXN ID asks the user
                        // to log in again, and other reasons show nothing.
                        if (json.get("reason").toString().equalsIgnoreCase("NO RECORDS")) {
                            reqUpcomingList.clear();
                            req_ride_adapter = new RequestRideAdapter(getActivity(), reqUpcomingList);
                            ridesListView.setAdapter(req_ride_adapter);
                            req_ride_adapter.notifyDataSetChanged();
                            displayMyToastMsg("No records found");
                        } else if (json.get("reason").toString().equals("SPECIAL_REASON_1")) {
                            displayMyToastMsg(json.getString("reason"));
                        } else if (json.get("reason").toString().equals("SPECIAL_REASON_2")) {
                            displayMyToastMsg(json.getString("reason"));
                        } else if (json.get("reason").toString().equalsIgnoreCase("INVALID TXN ID")) {
                            displayMyToastMsg("Your session expired, please login again");
                        } else if (json.get("reason").toString().equalsIgnoreCase("INVALID USER")) {
                        }
                    }
                } catch (Exception ex) {
                    Log.v(ErrorMessageClass.getLogTag(), "Exception " + ex);
                    Throwable stack = new Throwable().fillInStackTrace();
                    StackTraceElement[] trace = stack.getStackTrace();
                    sendErrorEmail(ex, mContext.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                    checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));


                }
            }

        } else {
            checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
        }
    }

    /**
     * When the device is offline, the generic internet message replaces errorMsg, so callers can
     * pass a specific message without checking the network themselves.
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

    /**
     * Hides the soft keyboard only when the view holding focus is an EditText. getActivity must
     * not be null here.
     */
    public void hideKeyboardIfOpened() {
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {

            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*
    *  For Canceling the Requested Ride
    * */

    public void showReasonsPopupForCancel(View v) {

        LayoutInflater li = LayoutInflater.from(v.getContext());
        View promptsView = li.inflate(R.layout.popup_cancel_reasons, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                v.getContext());
        alertDialogBuilder.setView(promptsView);

        final AlertDialog dialog = alertDialogBuilder.create();
        // The window feature must be requested before the dialog's content is installed, which
        // happens during show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();

        // AlertDialog installs its content view only when it is shown, so these lookups must come
        // after show.
        RadioGroup cancelGrpRadioGroup = (RadioGroup) dialog.findViewById(R.id.cancel_reason_radio_group_id);

        Button okBtn = (Button) dialog.findViewById(R.id.cancel_ok_button_id);

        RadioButton hideOption2RadBtn = (RadioButton)dialog.findViewById(R.id.cancel_reason_2);
        View option2Line = (View)dialog.findViewById(R.id.cancel_reason_2_line);
        // The second reason and its separator line are always hidden in this dialog.
        hideOption2RadBtn.setVisibility(View.GONE);
        option2Line.setVisibility(View.GONE);

        // Restores the earlier choice. The stored value is a child index of the group, not a
        // button id.
        if(reasonRadBtnPosition >= 0) {
            RadioButton rad = (RadioButton)cancelGrpRadioGroup.getChildAt(reasonRadBtnPosition);
            rad.setChecked(true);
        }
        cancelGrpRadioGroup.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // This will get the radiobutton that has changed in its check state
                RadioButton rb = (RadioButton)group.findViewById(checkedId);
                // Known reasons map to child indexes 0, 2, 4 and 6. Any other text stores -1, but
                // its text still counts as a chosen reason.
                if (rb != null && checkedId > -1){
                    reasonForCancelPostStr = rb.getText().toString();
                    if(reasonForCancelPostStr.equalsIgnoreCase("Plan Changed / Trip Cancelled")) {
                        reasonRadBtnPosition = 0;
                    } else if(reasonForCancelPostStr.equalsIgnoreCase("Vehicle break-down")){
                        reasonRadBtnPosition = 2;
                    }else if(reasonForCancelPostStr.equalsIgnoreCase("Bad weather / Due to bundh")){
                        reasonRadBtnPosition = 4;
                    }else if(reasonForCancelPostStr.equalsIgnoreCase("Flight cancelled")){
                        reasonRadBtnPosition = 6;
                    }else {
                        reasonRadBtnPosition = -1;
                    }
                }
            }
        });


        /*
         * Submit button for cancelling the ride
         * */
        okBtn.setOnClickListener(new View.OnClickListener() {
            // With no reason chosen, a toast appears and the dialog stays open. Once a reason
            // exists, the dialog closes whether or not the request could be sent.
            @Override
            public void onClick(View v) {

                if(reasonForCancelPostStr.equalsIgnoreCase("")) {
                    displayMyToastMsg("Please select the reason for cancellation");
                } else {
                    NetworkStatus networkStatClassObj = new NetworkStatus();
                    boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
                    if (!isNetworkAvailable) {
                        displayMyToastMsg("No internet connection, Please check");

                    } else {
                        cancelType = 0;
                        RequestQueue queue = getRequestQueue();
                        // Only spaces in the reason are encoded. For example, "Plan Changed / Trip
                        // Cancelled" is sent as "Plan%20Changed%20/%20Trip%20Cancelled". The
                        // request is sent as a requester with cancelRideType=No and a fixed eta,
                        // using the ticket, btmpid and seats stored by the last row click.
                        String postReceiverUrl =
                                "https://www.ride-server.example//MyServlet?action=threeSixtyPostRideCancelBookingNew"+
                                        "&userID=" + userIdStr + "&mobile=" + userIdStr +
                                        "&txnID=" + txnIdStr + "&reason=" + reasonForCancelPostStr.trim().replace(" ", "%20") +
                                        "&tmpBookingID=" + btmpid + "&cancelRideType=No&ticket=" + mainTicketCodeStr + "&seats="+ seats+"&psngType=Requester&eta=20:00:00";

                        // Request a JSON response from the provided URL.
                        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null, new Response.Listener<JSONObject>() {
                            // No progress dialog is shown for the cancel request, so the reply
                            // handler's toast is the only feedback.
                            @Override
                            public void onResponse(JSONObject response) {

                                Log.d("", response.toString());
                                System.out.println("response " + response.toString());
                                requestForCancelBookingTaskResult(response.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the user is told the ride was not cancelled, or told
                                // to check the internet when offline.
                                VolleyLog.d("", "Error: " + error.getMessage());
                                checkAndDisplayNetworkInfo("Your ride is not cancelled, please try again");
                            }
                        });

                        queue.add(req);


                        System.out.println("cancel ride " + mainTicketCodeStr);

                    }
                    dialog.dismiss();

                }

            }
        });

    }

    /**
     * Background variant of the cancel request with the same error-code scheme as the history
     * task. Its result is passed to requestForCancelBookingTaskResult only when no exception code
     * was produced.
     */
    private class requestForCancelRequestedRideTask extends AsyncTask<String, Void, String> {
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
            String data;
            try {
                data = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                data = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                data = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                data = "402";
            }catch ( NullPointerException ne) {
                isExceptionCame = true;
                data = "404";
            } catch (NumberFormatException ne) {
                isExceptionCame = true;
                data = "405";
            } catch (Exception e) {
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(e, mContext.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                isExceptionCame = true;
                data = "403";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            if(isExceptionCame) {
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
     * Handles a cancel reply. "error", empty, "null" and null replies get fixed toasts. Otherwise
     * the reply is read as a JSON object. On success, the static cancelled flag is set for the
     * history screen, the list is shown again and a fresh Upcoming list is requested.
     */
    private void requestForCancelBookingTaskResult(String res) {

        if (res != null) {
            if (res.equals("error")) {
                displayMyToastMsg("There is an issue with internet, please check");
            } else if (res.equals("") || res.equals("null")) {
                displayMyToastMsg("server not responding, please call customer support");
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    if ("true".equals(jsonObj.getString("result").trim())) {
                        // Both branches do the same thing. cancelType is always 0 when this runs
                        // after the dialog.
                        switch (cancelType) {
                            case 0:
                                MyRidesHistoryFragment.isRideCancelled = true;
                                displayMyToastMsg("Your ride is cancelled, Thank you!");

                                break;
                            default:
                                MyRidesHistoryFragment.isRideCancelled = true;
                                displayMyToastMsg("Your ride is cancelled, Thank you!");

                                break;
                        }
                        stateStr = "Upcoming";
                        posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
                        ridesListView.setVisibility(View.VISIBLE);

                        // This refresh uses the same URL and parser as check_network but shows no
                        // progress dialog.
                        RequestQueue queue = getRequestQueue();
                        String postReceiverUrl = "https://www.ride-server.example//MyServlet?action=threeSixtyRequestRideCustomerBookingHistoryNew&userID=" + userIdStr +
                                "&startCount=0&txnID=" + txnIdStr + "&state=Upcoming";
                        // Request a JSON response from the provided URL.
                        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {


                                Log.d("", response.toString());
                                System.out.println("response " + response.toString());
                                Three60RideGetRequestRidesBookingsTaskResult(response.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("", "Error: " + error.getMessage());
                                checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                            }
                        });

                        queue.add(req);

                    } else if ("false".equals(jsonObj.getString("result").trim())) {

                        // RIDE NOT FOUND names the ticket that was sent. Every other failure
                        // reason and any unexpected result shows the generic support message.
                        if (jsonObj.getString("reason").equalsIgnoreCase("RIDE NOT FOUND")) {
                            displayMyToastMsg("Sorry, Ride#" + mainTicketCodeStr + " not found");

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
                    Throwable stack = new Throwable().fillInStackTrace();
                    StackTraceElement[] trace = stack.getStackTrace();
                    sendErrorEmail(ex, mContext.getClass().getSimpleName(), trace[0].getMethodName(),gFragmentName);
                    displayMyToastMsg("server not responding, please call customer support");
                }
            }
        } else {
            displayMyToastMsg("server not responding, please call customer support");
        }


    }

    /**
     * When this page becomes visible after an edit, the flag is cleared before fetching, so the
     * edit triggers only one fetch here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(MyRidesHistoryFragment.isRideEdited) {
                MyRidesHistoryFragment.isRideEdited = false;
                check_network();
            }
        }
    }

    /**
     * Request code 1 is the edit screen started from the detail panel. The result code is not
     * checked. Only the edited flag decides whether to go back to the list, clear the flag and
     * reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case (1) : {
                if(MyRidesHistoryFragment.isRideEdited) {
                    ridesListView.setVisibility(View.VISIBLE);
                    posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
                    MyRidesHistoryFragment.isRideEdited = false;
                    check_network();
                }
                break;
            }
        }
    }

    /**
     * Sends an error report only when the network is up and does nothing otherwise. The summary
     * reads "User ID: Mobile -<id>$<class> -> <fragment> -> <method>". The method name given by
     * callers is that of the calling method, because each caller takes it from a Throwable created
     * in its own body. MailExceptionTask's static context is set to the application context before
     * ErrorEmailTask runs.
     */
    public void sendErrorEmail(Exception e, String classname, String methodname,String FragmentName) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
        if (isNetworkAvailable) {
            MailExceptionTask.context = mContext.getApplicationContext();
            new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -" + userIdStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
        }
    }
}
