/*
 * Loads the signed-in user's cancelled ride bookings from the ride service and shows them as rows
 * in a list. onActivityCreated reads the mobile number and txnID from the "userData" preferences
 * and then calls check_network. That method sends a Volley GET and passes the reply, as a string,
 * to Three60RideGetRequestRidesBookingsTaskResult. The handler turns each record into a
 * RequestRidesListObject holding nested PostMatchlistObject entries, then sets a new adapter. A
 * static flag on MyRidesHistoryFragment is cleared when the view is created and, if it is set
 * again, triggers a reload when the fragment becomes visible. Failures show a toast chosen by
 * checkAndDisplayNetworkInfo, and exceptions while building the request or parsing the reply also
 * send an error email.
 */
package com.jalsaro.ride;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRideCancelledFragment extends Fragment {

    ListView ridesListView;
    /**
     * Rows behind the adapter. Each successful parse clears and refills this list, so a reload
     * replaces the old rows instead of adding to them.
     */
    ArrayList<RequestRidesListObject> reqlistList;
    RequestRideAdapter req_ride_adapter;
    View view;
    /**
     * Sent as the fragment label in error emails from sendErrorEmail.
     */
    String gFragmentName = "MyRideCancelledFragment";
    ImageView goBackImgView;

    SharedPreferences sharedPreferences;
    /**
     * stateStr is fixed to "Cancelled" and tells the server which bookings to return. userIdStr
     * and txnIdStr stay empty unless the preferences hold a non-empty mobile; either way they go
     * into the request URL as they are.
     */
    String userIdStr="", txnIdStr="", stateStr="Cancelled";
    Context mContext;
    /**
     * Created on first use in check_network and reused by later reloads, then stopped and cleared
     * in onDestroy.
     */
    RequestQueue mRequestQueue;
    TextView ride_trip_type_tv, myrides_from_tv, ride_seats_cnt_and_rate_tv, ride_date_time_tv, reqAcceptTv, reqPendingBtn;
    RelativeLayout posted_ride_details_scroll_view_rlyt;
    String nameStr, mobileNumberStr, emailStr, genderStr;
    TextView cancelRideTv, editRideTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cancel and edit text views are only looked up here; this class gives them no
        // behaviour.
        View rootView = inflater.inflate(R.layout.fragment_myposted_rides, container, false);
        ridesListView = (ListView) rootView.findViewById(R.id.posted_rides_listview_id);
        cancelRideTv = (TextView) rootView.findViewById(R.id.ride_cancel_post_tv_id);
        editRideTv = (TextView) rootView.findViewById(R.id.ride_post_edit_tv_id);
        // Clearing the flag here means setUserVisibleHint reloads only if the flag is set again
        // after this view exists.
        MyRidesHistoryFragment.isRideCancelled = false;
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the hosting activity. It is assigned again in onActivityCreated before any
        // network or preference use.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        ridesListView = (ListView) getView().findViewById(R.id.posted_rides_listview_id);
        goBackImgView = (ImageView) getView().findViewById(R.id.posted_ride_details_goback_imgview_id);
        // The back image hides the detail panel and shows the list again.
        // posted_ride_details_scroll_view_rlyt is assigned a few lines below in this same method,
        // so it is set before any click can arrive.
        goBackImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ridesListView.setVisibility(View.VISIBLE);
                posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
            }
        });
        ride_trip_type_tv = (TextView) getView().findViewById(R.id.ride_trip_type_tv_id);
        posted_ride_details_scroll_view_rlyt = (RelativeLayout) getView().findViewById(R.id.posted_ride_details_scroll_view_rlyt_id);
        myrides_from_tv = (TextView) getView().findViewById(R.id.myrides_from_tv_id);
        ride_seats_cnt_and_rate_tv = (TextView) getView().findViewById(R.id.ride_seats_cnt_and_rate_tv_id);
        ride_date_time_tv = (TextView) getView().findViewById(R.id.ride_date_time_tv_id);
        reqAcceptTv = (TextView) getView().findViewById(R.id.ride_request_accept_count_id);
        reqPendingBtn = (TextView) getView().findViewById(R.id.ride_request_pending_count_id);

        setHasOptionsMenu(true);

        super.onActivityCreated(savedInstanceState);

        // A new list each time the activity is created, so rows from an earlier view are not
        // reused.
        reqlistList = new ArrayList<RequestRidesListObject>();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // This replaces the default preferences just read, so only the "userData" file is
        // consulted.
        sharedPreferences = mContext.getSharedPreferences("userData", mContext.MODE_PRIVATE);

        if (sharedPreferences != null) {

            // Checks that the backing XML file exists in the app data directory, which shows
            // whether "userData" was ever written.
            File settingsFile = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if (settingsFile.exists()){

                // A user counts as logged in only when mobile is non-empty. The mobile value
                // serves as both the user ID and the mobile number.
                if (!(sharedPreferences.getString("mobile", "")).equalsIgnoreCase("")) {

                    nameStr = sharedPreferences.getString("name", "");
                    userIdStr = sharedPreferences.getString("mobile", "");
                    mobileNumberStr = sharedPreferences.getString("mobile", "");
                    emailStr = sharedPreferences.getString("email", "");
                    genderStr = sharedPreferences.getString("gender", "");
                    txnIdStr = sharedPreferences.getString("txnID", "");
                }

            }
        }

        // First load, run once the views and credentials are ready.
        check_network();

    }

    //--------------------------- ASYNC TASK to Get Request Rides ---------------------------
    private class Three60RideGetRequestRidesTask extends AsyncTask<String, Void, String> {

        /**
         * Each exception type maps to its own code string ("400" for ConnectException, "401" for
         * SocketTimeoutException, and so on), and isExceptionCame is set. Such a code is not a
         * JSON object, so the result handler's parse throws and goes down its exception path.
         */
        protected String doInBackground(String... url) {

            try {
                return downloadContent(url[0]);
            }
            catch (ConnectException c) {
                isExceptionCame = true;
                return "400";
            }
            catch (SocketTimeoutException s) {
                isExceptionCame = true;
                return "401";
            }
            catch (IOException io) {
                isExceptionCame = true;
                return "402";
            }
            catch(NullPointerException e){
                isExceptionCame = true;
                return "404";
            }
            catch(NumberFormatException n){
                isExceptionCame = true;
                return "405";
            }
            catch(Exception e){
                isExceptionCame = true;
                return "403";
            }
        }

        /**
         * Runs on the main thread, so the shared handler can update the list view.
         */
        protected void onPostExecute(String result) {
            Three60RideGetRequestRidesBookingsTaskResult(result);
        }

    }

    /**
     * Reads the whole response body as text. Every exception is caught and logged, so on failure
     * the method returns whatever was read so far, often "", which the handler reports as a slow
     * connection.
     */
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();

        try {
            URL url = new URL(myurl.toString());

            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, to 40 seconds; reads use the connection's default.
            conn.setConnectTimeout(40000);

            // No charset is given, so the platform default charset decodes the body.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Read the server response
            char[] buff = new char[1024];
            int read;
            // read returns -1 at end of stream, and only the characters actually read each time
            // are appended.
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }

        }
        catch (MalformedURLException e) {
            Log.e("360RIDE", "Error in MyRides Cancelled() MalformedURLException : ", e);
        } catch (IOException e) {
            Log.e("360RIDE", "Error in MyRides Cancelled() IOException:", e);
        } catch (Exception e) {
            Log.e("360RIDE", "Unkonwn in MyRides Cancelled() Exception:", e);
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (conn != null) conn.disconnect();
        }

        return tmpStringBuilder.toString();

    }

    // Convert InputStream to String
    public String convertInputStreamToString(InputStream stream, int length) throws IOException,
            UnsupportedEncodingException {
        // Makes a single read call of at most length characters. The returned string is always
        // length characters long, and any slots not filled stay as the zero character.
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }

    /**
     * Shows a long toast in the centre of the screen. It uses mContext, so the fragment must be
     * attached to an activity.
     */
    public void displayMyToastMsg(String msgStr) {

        Toast toast = Toast.makeText(mContext, msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue cancels pending work. Setting it to null lets a later check_network
        // create a fresh queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Sends a Volley GET for cancelled bookings, but only when NetworkStatus reports a connection.
     * The URL always asks from startCount 0. A successful reply is passed as a string to the
     * shared result handler. A failed request is logged and a message is shown; the list keeps its previous rows.
     */
    public void check_network() {

        try {

            NetworkStatus networkStatClassObj = new NetworkStatus();

            boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);

            if (!isNetworkAvailable) {

                displayMyToastMsg("No internet connection, please check");

            } else {

            // Instantiate the RequestQueue.
            if (mRequestQueue == null) {
                // The queue is built once and reused by every later reload.
                mRequestQueue = Volley.newRequestQueue(mContext);
            }
            RequestQueue queue = mRequestQueue;
                // The values are joined without URL encoding. For example, userID 123 and txnID
                // abc give an address ending "&userID=123&startCount=0&txnID=abc&state=Cancelled".
                String postReceiverUrl = "https://www.rideservice.example//MyServlet?action=threeSixtyRequestRideCustomerBookingHistoryNew&userID="+userIdStr
                        +"&startCount=0&txnID="+txnIdStr+"&state="+stateStr;

            // Request a JSON response from the provided URL.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("", response.toString());
                            System.out.println("response "+response.toString());

                            // Volley calls this on the main thread. The JSON is turned back into a
                            // string so that this path and the AsyncTask path share one parser.
                            Three60RideGetRequestRidesBookingsTaskResult(response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("", "Error: " + error.getMessage());
                    // If the device is offline at this point, the offline message replaces this
                    // text.
                    checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");

                }
            });

            // Add the request to the RequestQueue.
            queue.add(req);

            }

        } catch (Exception e) {
            // Element 0 of a fresh Throwable's stack is the method running here, check_network,
            // and its name is reported in the error email.
            StackTraceElement e1[] = new Throwable().fillInStackTrace().getStackTrace();
            sendErrorEmail(e, mContext.getClass().getSimpleName(), e1[0].getMethodName(), gFragmentName);
            checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(e));
        }
    }

    /**
     * Chooses what to show from the raw reply. A null, empty or "null" reply gives the
     * slow-connection message. "error" gives an internet toast. Any other text is parsed as JSON:
     * result "true" rebuilds the list, and result "false" with a reason other than "NO RECORDS"
     * may show a reason-specific toast. "NO RECORDS", or a result that is neither true nor false,
     * changes nothing, so the list keeps its previous rows.
     */
    private void Three60RideGetRequestRidesBookingsTaskResult(String res) {
        if (res != null) {
            if (res.equals("") || res.equalsIgnoreCase("null")) {

                checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");

            } else {

                if (res.equalsIgnoreCase("error")) {

                    displayMyToastMsg("There may be an issue with internet, please check");

                } else {

                    JSONObject json = null;
                    try {
                        json = new JSONObject(res);

                        // json.get throws when the key is missing, which sends the reply to the
                        // exception branch below.
                        if (json.get("result").toString().equalsIgnoreCase("true")) {

                            JSONArray reqArr = json.getJSONArray("records");
                            // Cleared before refilling so that a reload replaces the rows.
                            reqlistList.clear();

                            // Each record is an array whose element 0 is the ride itself and whose
                            // later elements are matched entries. For example, a record of three
                            // objects becomes one row with two matched entries.
                            for(int j=0; j<reqArr.length(); j++) {

                                // taking the inner json array which is coming from service
                                JSONArray detailsArr = reqArr.getJSONArray(j);
                                // Model class object for array adapter
                                RequestRidesListObject reqRideObj = new RequestRidesListObject();
                                // to hold the inner data received
                                ArrayList<PostMatchlistObject> rideMatchedRequestArr  = new ArrayList<>();

                                for (int k = 0; k < detailsArr.length(); k++) {

                                    // Every key read here is required: getString throws on a
                                    // missing key, which ends the whole parse in the catch block.
                                    if (k == 0) {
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
                                        reqRideObj.setEta(detailsArr.getJSONObject(k).getString("eta"));
                                        reqRideObj.setPsngs(detailsArr.getJSONObject(k).getString("psngs"));
                                        reqRideObj.setFare(detailsArr.getJSONObject(k).getString("fare"));
                                        reqRideObj.setTtype(detailsArr.getJSONObject(k).getString("ttype"));
                                        reqRideObj.setSrc_latlongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
                                        reqRideObj.setDest_latlongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
                                        reqRideObj.setLandmark(detailsArr.getJSONObject(k).getString("landmark"));


                                    } else {

                                        // Each later element becomes a PostMatchlistObject. Note
                                        // the key mapping: "ph" feeds setPhone, and "pickup_dist"
                                        // and "drop_dist" feed the two distance setters.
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


                                        rideMatchedRequestArr.add(postReqListObj);
                                    }

                                   // The same list object is set on every pass, so after the loop
                                   // it holds all matched entries. A record with only element 0
                                   // gets an empty list.
                                   reqRideObj.setMatchedPostsListArr(rideMatchedRequestArr);
                                }

                                reqlistList.add(reqRideObj);
                            }

                            // A new adapter is built on every successful load, over the same
                            // reqlistList instance.
                            req_ride_adapter = new RequestRideAdapter(getActivity(), reqlistList);
                            ridesListView.setAdapter(req_ride_adapter);


                        } else if (json.get("result").toString().equalsIgnoreCase("false") && !json.get("reason").toString().equalsIgnoreCase("NO RECORDS")) {

                            // The two special reasons are shown word for word, "INVALID TXN ID"
                            // becomes a session-expired message, and "INVALID USER" or any other
                            // reason shows nothing.
                            if (json.get("reason").toString().equals("SPECIAL_REASON_1")) {
                                displayMyToastMsg(json.getString("reason"));
                            } else if (json.get("reason").toString().equals("SPECIAL_REASON_2")) {
                                displayMyToastMsg(json.getString("reason"));
                            } else if ((json.get("reason").toString()).equalsIgnoreCase("INVALID TXN ID")) {

                                displayMyToastMsg("Your session expired, please login again");

                            } else if ((json.get("reason").toString()).equalsIgnoreCase("INVALID USER")) {

                                // invalid user is silently ignored
                            }
                        }

                    } catch (Exception ex) {
                        // Here element 0 names this handler, which is reported in the error email.
                        StackTraceElement e1[] = new Throwable().fillInStackTrace().getStackTrace();
                        sendErrorEmail(ex, mContext.getClass().getSimpleName(), e1[0].getMethodName(), gFragmentName);
                        checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));

                    }

                }

            }

		}else {
            // A null reply is treated the same as an empty one.
            checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
        }

    }

    /**
     * Connectivity is checked again at display time, so when the device is offline the generic
     * internet message replaces the caller's text.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg){
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
        if (!isNetworkAvailable) {
          displayMyToastMsg("There is an issue with the internet, please check");
        }else{
         displayMyToastMsg(errorMsg);
        }
    }

   public void hideKeyboardIfOpened(){

      // The keyboard is hidden only when the currently focused view is an EditText.
      if(getActivity().getCurrentFocus() != null && (getActivity().getCurrentFocus() instanceof EditText)){
       InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
       imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }

    /**
     * Set to true by the background task whenever it maps an exception to a code.
     */
    boolean isExceptionCame=false;

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the fragment becomes visible and the flag is set. The flag is cleared
        // first, so further visibility changes do not fetch again until it is set once more.
        if (isVisibleToUser) {
            if (MyRidesHistoryFragment.isRideCancelled) {
                MyRidesHistoryFragment.isRideCancelled = false;
                check_network();
            }
        }
    }

    /**
     * Does nothing when offline. Otherwise it sets the static context that MailExceptionTask uses,
     * then runs ErrorEmailTask with the text "User ID: Mobile -<id>$<class> -> <fragment> ->
     * <method>" and the exception itself.
     */
    public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {
        NetworkStatus networkStatClassObj = new NetworkStatus();

        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);

        if (isNetworkAvailable) {
            MailExceptionTask.context = mContext.getApplicationContext();
            new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -" + userIdStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
        }
    }

}
