/*
 * Shows the signed-in user's cancelled posted rides in a list, loaded from the backend with a
 * Volley GET request. Once the views are bound, the mobile number and txnID stored in the
 * "userData" preferences become query values. The JSON reply is parsed into ride objects, each
 * carrying its matched requests, and handed to a PostRideAdapter. Loading depends on the static
 * MyPostRidesHistoryFragment.isPostCancelled flag: when the flag is clear at creation the fetch
 * starts at once, otherwise the next onResume or visible-hint call clears it and fetches. Failures
 * appear as toasts and, when the device is online, are also reported through an error-mail task.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalsaro.ride.adapters.PostRideAdapter;
import com.jalsaro.ride.adapters.PostRidesListObject;
import com.jalsaro.ride.adapters.RideRequestsListObject;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostRideCancelledFragment extends Fragment {
	TextView ride_trip_type_tv,postride_from_place_tv,ride_seats_cnt_and_rate_tv,ride_date_time_tv,
			 reqAcceptTv,reqPendingBtn;
	/**
	 * userIdStr and txnIdStr start empty, so the request is still built, with empty values, when
	 * no stored user is found; userIdStr and mobileNumberStr are both loaded from the same
	 * "mobile" key.
	 */
	String userIdStr = "",txnIdStr = "",nameStr,emailStr,mobileNumberStr,genderStr;
	ListView ridesListView;
	PostRideAdapter PostRideAdapter;
	LinearLayout cancelEditLlyt;
	/**
	 * Holds the rides parsed from the latest successful response; it is cleared and refilled on
	 * each one and then given to a new adapter.
	 */
	ArrayList<PostRidesListObject> pendingList;
	RelativeLayout posted_ride_details_scroll_view_rlyt;
	ImageView goBackImgView;
	SharedPreferences sharedPreferences;
	/**
	 * Set to true in every catch branch of the background task.
	 */
	boolean isExceptionCame = false;
	
	private Context mContext;
	/**
	 * Created lazily on the first fetch and reused by later ones; onDestroy stops it and sets it
	 * to null, so any fetch after that builds a fresh queue.
	 */
	private RequestQueue mQueue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myposted_rides,
				container, false);
		ridesListView=(ListView)rootView.findViewById(R.id.posted_rides_listview_id);
		cancelEditLlyt = (LinearLayout)rootView.findViewById(R.id.cancel_ride_lyt_id);
		// The cancel/edit bar starts hidden, and nothing in this class makes it visible again.
		cancelEditLlyt.setVisibility(View.GONE);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The context is captured here and later used for preferences, the Volley queue and error
		// mails, so those paths need this method to have run first.
		mContext = getActivity();
		ridesListView=(ListView)getView().findViewById(R.id.posted_rides_listview_id);

		goBackImgView = (ImageView)getView().findViewById(R.id.posted_ride_details_goback_imgview_id);
		// The listener reads posted_ride_details_scroll_view_rlyt only when clicked, so assigning
		// that field a few lines later is enough; a click swaps the details panel back to the
		// list.
		goBackImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    	 ridesListView.setVisibility(View.VISIBLE);
	    	 posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
			}
		});
		ride_trip_type_tv = (TextView)getView().findViewById(R.id.ride_trip_type_tv_id);
		posted_ride_details_scroll_view_rlyt=(RelativeLayout)getView().findViewById(R.id.posted_ride_details_scroll_view_rlyt_id);
		postride_from_place_tv = (TextView)getView().findViewById(R.id.postride_from_place_tv_id);
		ride_seats_cnt_and_rate_tv = (TextView)getView().findViewById(R.id.ride_seats_cnt_and_rate_tv_id);
		ride_date_time_tv = (TextView)getView().findViewById(R.id.ride_date_time_tv_id);
		reqAcceptTv = (TextView)getView().findViewById(R.id.ride_request_accept_count_id);
		reqPendingBtn = (TextView)getView().findViewById(R.id.ride_request_count_id);
		setHasOptionsMenu(true);
	    super.onActivityCreated(savedInstanceState);
		pendingList = new ArrayList<PostRidesListObject>();
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		sharedPreferences = mContext.getSharedPreferences("userData", mContext.MODE_PRIVATE);

		if (sharedPreferences != null) {
			// Stored values are read only if userData.xml exists under the app's shared_prefs
			// folder and holds a non-empty mobile number; otherwise userIdStr and txnIdStr stay
			// empty and the other user fields stay null.
			File file = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml") ;
			if(file.exists()){
				if(!(sharedPreferences.getString("mobile", "").equalsIgnoreCase(""))){
						nameStr = sharedPreferences.getString("name", "");
						userIdStr = sharedPreferences.getString("mobile", "");
						mobileNumberStr = sharedPreferences.getString("mobile", "");
						emailStr = sharedPreferences.getString("email", "");
						genderStr = sharedPreferences.getString("gender", "");
						txnIdStr = sharedPreferences.getString("txnID", "");
				}
			}
		}

		// When the flag is set, loading is deferred: onResume always runs after this method, and
		// whichever of onResume or setUserVisibleHint first sees the flag clears it and fetches.
		if(!MyPostRidesHistoryFragment.isPostCancelled)
			check_network();
	}

    /**
     * Checks connectivity before building a request; when offline it only shows a toast. When
     * online it asks for the first page (startCount=0) of bookings with the state fixed to
     * Cancelled.
     */
    public void check_network(){
    	NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
		                         
	    if(isNetworkAvailable == false){
	    	 displayMyToastMsg("No internet connection, please check");
	    }else{
	    	// Instantiate the RequestQueue.
	    	if (mQueue == null) mQueue = Volley.newRequestQueue(mContext);
	    	RequestQueue queue = mQueue;
	    	String postReceiverUrl = "https://www.backend.example//MyServlet?action=threeSixtyPostRideCustomerBookingHistoryNew&userID="+userIdStr+"&state=Cancelled&startCount=0&txnID="+txnIdStr;
	    	JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	// Volley may deliver the reply after the fragment has been detached;
	                    	// getActivity() is then null, and both the toast and the adapter code
	                    	// would dereference it, so the callback returns early.
	                    	if (getActivity() == null) return;
	                    	Three60RideGetPostRidesBookingsTaskResult(response.toString());
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	// The error is logged before the detach check, so it is recorded even
	                    	// when nothing can be shown.
	                    	VolleyLog.d("", "Error: " + error.getMessage());
	                    	if (getActivity() == null) return;
	                    	checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
	                    }
	                });
	    	queue.add(req);
	    }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue here halts its worker threads, so no new responses are dispatched to
        // this fragment.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
 
    /**
     * Uses the application context taken from getActivity(), so the fragment must be attached when
     * this is called; the toast is centred and uses the long duration.
     */
    public void displayMyToastMsg(String msgStr){
		Toast toast =	Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER,0,0);
	    toast.show() ;
    }
    

    /**
     * Opens an HttpURLConnection with a 40-second connect timeout and reads the body in 1024-char
     * chunks, using the platform default charset, into a StringBuilder. On any exception it logs,
     * mails a report and rethrows; the finally block disconnects on both success and failure.
     */
    private String downloadContent(String myurl) throws IOException {
		HttpURLConnection conn = null;
		StringBuilder tempStringBuilder = new StringBuilder();
		try {
			// create URL for desired resource
			URL url = new URL(myurl.toString());

			// create HttpURLConnection and open
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(40000); //only 40 seconds

			// read characters
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			char [] buff = new char[1024]; // buffer for data
			int read;
			while ((read = in.read(buff)) != -1) {
				tempStringBuilder.append(buff, 0, read);
			}
		}catch(Exception ex){
			Log.e("360RIDE","Error in MyPostRideCancelledFragment() Exception ",ex);
			// A freshly created Throwable has the current method as its top stack frame, so
			// getMethodName() gives "downloadContent" for the report; the same pattern names the
			// enclosing method in the other catch blocks.
			Throwable throwable = new Throwable().fillInStackTrace() ;
			StackTraceElement[] stackTraceElements = throwable.getStackTrace() ;			
			sendErrorEmail(ex, mContext.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), "MyPostRideCancelledFragment");
			throw ex;

		} finally {
			// close connection
			if (conn != null)
				conn.disconnect();
		}
		return tempStringBuilder.toString();
	}
    
    /**
     * Wraps the stream in a UTF-8 reader and builds the string from a buffer of length chars
     * filled by a single read call.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		char[] rawBuffer = new char[length];
		reader.read(rawBuffer);
		return new String(rawBuffer);
	}
  
    /**
     * Null, empty or "null" text gets the network-aware message, and the literal "error" gets a
     * fixed toast; anything else is parsed as JSON. A "true" result rebuilds the list, a "false"
     * result lets the reason pick a toast if any, and any other result value changes nothing.
     */
    private void Three60RideGetPostRidesBookingsTaskResult(String res) {
		JSONObject json;

		if(!(res != null )){
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
		}else if(res.equals("") || res.equalsIgnoreCase("null")){
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
		}else if(res.equalsIgnoreCase("error")){
			displayMyToastMsg("There may be an issue with internet, please check");
		}else{
			try {
				json = new JSONObject(res);

			if(!(json.get("result").toString().equalsIgnoreCase("true"))){
				if(!(json.get("result").toString().equalsIgnoreCase("false"))){
				}else{
					// "NO RECORDS", like "INVALID USER" below, shows nothing and leaves the list
					// and adapter as they were.
					if(json.get("reason").toString().equalsIgnoreCase("NO RECORDS")){
					}else{
						// The two special reasons show the server's reason text itself as the
						// toast.
						if(json.get("reason").toString().equals("SPECIAL_REASON_1")){
							displayMyToastMsg(json.getString("reason"));
						}else if(json.get("reason").toString().equals("SPECIAL_REASON_2")){
							displayMyToastMsg(json.getString("reason"));
						}else if(json.get("reason").toString().equalsIgnoreCase("INVALID TXN ID")){
							displayMyToastMsg("Your session expired, please login again");
						}else if(json.get("reason").toString().equalsIgnoreCase("INVALID USER")){
						}
					}
				}
			}else{

			// "records" is an array of arrays, where each inner array is one posted ride followed
			// by its matched requests. For example, [[A],[B,r1,r2]] gives two list entries: A with
			// an empty request list, and B with r1 and r2.
			JSONArray postsArr = json.getJSONArray("records");
			
			// Clearing before the loop makes repeated refreshes replace the list rather than
			// append to it.
			pendingList.clear();
			for(int j=0;j<postsArr.length();j++){
				JSONArray detailsArr = postsArr.getJSONArray(j);
				PostRidesListObject postRideObj = new PostRidesListObject();
				ArrayList<RideRequestsListObject> rideMatchedRequestArr = new ArrayList<RideRequestsListObject>();

				for(int k=0;k<detailsArr.length();k++){
					
						// Element 0 supplies the ride's own fields. Each key is copied only when
						// present, so an absent key leaves that field unset instead of throwing.
						if(k==0){
							if(detailsArr.getJSONObject(k).has("ticket")){
								postRideObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
							}
							if(detailsArr.getJSONObject(k).has("btmpid")){
								postRideObj.setBtmpid(detailsArr.getJSONObject(k).getString("btmpid"));
							}
							if(detailsArr.getJSONObject(k).has("date")){
								postRideObj.setDate(detailsArr.getJSONObject(k).getString("date"));
							}
							if(detailsArr.getJSONObject(k).has("time")){
								postRideObj.setTime(detailsArr.getJSONObject(k).getString("time"));
							}
							if(detailsArr.getJSONObject(k).has("status")){
								postRideObj.setStatus(detailsArr.getJSONObject(k).getString("status"));
							}
							
							if(detailsArr.getJSONObject(k).has("from")){
								postRideObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
							}
							if(detailsArr.getJSONObject(k).has("to")){
								postRideObj.setTo(detailsArr.getJSONObject(k).getString("to"));
							}
							if(detailsArr.getJSONObject(k).has("btype")){
								postRideObj.setBtype(detailsArr.getJSONObject(k).getString("btype"));
							}
							if(detailsArr.getJSONObject(k).has("vname")){
								postRideObj.setVname(detailsArr.getJSONObject(k).getString("vname"));
							}
							if(detailsArr.getJSONObject(k).has("vno")){
								postRideObj.setVno(detailsArr.getJSONObject(k).getString("vno"));
							}
							if(detailsArr.getJSONObject(k).has("vtype")){
								postRideObj.setVehType(detailsArr.getJSONObject(k).getString("vtype"));
							}
							if(detailsArr.getJSONObject(k).has("tSeats")){
								postRideObj.settSeats(detailsArr.getJSONObject(k).getString("tSeats"));
							}
							if(detailsArr.getJSONObject(k).has("vacant")){
								postRideObj.setVacant(detailsArr.getJSONObject(k).getString("vacant"));
							}
							if(detailsArr.getJSONObject(k).has("rate")){
								postRideObj.setRate(detailsArr.getJSONObject(k).getString("rate"));
							}
							
						if(detailsArr.getJSONObject(k).has("src_latlongs")){
								postRideObj.setSrcLatlongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
							}
							
						if(detailsArr.getJSONObject(k).has("dest_latlongs")){
								postRideObj.setDestLatlongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
							}
							
							if(detailsArr.getJSONObject(k).has("city")){
								postRideObj.setCity(detailsArr.getJSONObject(k).getString("city"));
							}
							
							if(detailsArr.getJSONObject(k).has("restricts")){
								postRideObj.setRestricts(detailsArr.getJSONObject(k).getString("restricts"));
							}
							if(detailsArr.getJSONObject(k).has("prefpicks")){
								postRideObj.setPrefpicks(detailsArr.getJSONObject(k).getString("prefpicks"));
							}
							
						}else{
							// Each element after the first becomes a request holding the
							// requester's details, such as name, age, gender and phone.
							RideRequestsListObject rideReqListObj = new RideRequestsListObject();
							if(detailsArr.getJSONObject(k).has("ticket")){
								rideReqListObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
							}
							if(detailsArr.getJSONObject(k).has("btmpid")){
								rideReqListObj.setBtmpid(detailsArr.getJSONObject(k).getString("btmpid"));
							}
							if(detailsArr.getJSONObject(k).has("date")){
								rideReqListObj.setDate(detailsArr.getJSONObject(k).getString("date"));
							}
							if(detailsArr.getJSONObject(k).has("time")){
								rideReqListObj.setTime(detailsArr.getJSONObject(k).getString("time"));
							}
							if(detailsArr.getJSONObject(k).has("status")){
								rideReqListObj.setStatus(detailsArr.getJSONObject(k).getString("status"));
							}
							
							if(detailsArr.getJSONObject(k).has("from")){
								rideReqListObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
							}
							if(detailsArr.getJSONObject(k).has("to")){
								rideReqListObj.setTo(detailsArr.getJSONObject(k).getString("to"));
							}
							if(detailsArr.getJSONObject(k).has("tSeats")){
								rideReqListObj.settSeats(detailsArr.getJSONObject(k).getString("tSeats"));
							}
							if(detailsArr.getJSONObject(k).has("src_latlongs")){
								rideReqListObj.setSrcLatLongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
							}
							
							if(detailsArr.getJSONObject(k).has("dest_latlongs")){
								rideReqListObj.setDestLatLongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
							}
							if(detailsArr.getJSONObject(k).has("eta")){
								rideReqListObj.setEta(detailsArr.getJSONObject(k).getString("eta"));
							}
							if(detailsArr.getJSONObject(k).has("phone")){
								rideReqListObj.setPhone(detailsArr.getJSONObject(k).getString("phone"));
							}
							if(detailsArr.getJSONObject(k).has("occupation")){
								rideReqListObj.setOccupation(detailsArr.getJSONObject(k).getString("occupation"));
							}
							if(detailsArr.getJSONObject(k).has("idcard")){
								rideReqListObj.setIdcard(detailsArr.getJSONObject(k).getString("idcard"));
							}
							if(detailsArr.getJSONObject(k).has("age")){
								rideReqListObj.setAge(detailsArr.getJSONObject(k).getString("age"));
							}
							if(detailsArr.getJSONObject(k).has("name")){
								rideReqListObj.setName(detailsArr.getJSONObject(k).getString("name"));
							}
							if(detailsArr.getJSONObject(k).has("gender")){
								rideReqListObj.setGender(detailsArr.getJSONObject(k).getString("gender"));
							}
							rideMatchedRequestArr.add(rideReqListObj);
						}
						// This runs on every pass with the same list instance, so the ride ends up
						// holding every request. A ride whose inner array is empty never reaches
						// this call.
						postRideObj.setMatchedReqs(rideMatchedRequestArr);
				}
				pendingList.add(postRideObj);
			}
			// A new adapter is bound only after the whole loop succeeds, so a failure part-way
			// leaves the previous adapter on screen.
			PostRideAdapter = new PostRideAdapter(getActivity(), pendingList);
			ridesListView.setAdapter(PostRideAdapter);

			}
			
			} catch (Exception ex) {
				// Any parse or type error lands here, such as a missing "result" key or a
				// non-object inside "records". The user sees a message derived from the exception,
				// and the report names this method.
				Log.v(ErrorMessageClass.getLogTag(), "Exception " + ex);
				checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
				Throwable throwable = new Throwable().fillInStackTrace();
				StackTraceElement[] stackTraceElements = throwable.getStackTrace();			
				sendErrorEmail(ex, mContext.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), "MyPostRideCancelledFragment");
			}
		}
	}
    
	/**
	 * Downloads the URL passed as the first parameter off the main thread. Failures are mapped to
	 * code strings: "400" for a refused connection, "401" for a timeout, "402" for other I/O,
	 * "404" for a null pointer, "405" for a number format error and "403" for anything else.
	 */
	private class Three60RideGetPostRidesTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = downloadContent(params[0]);
			} catch (ConnectException e) {
				isExceptionCame = true;
				result = "400";
			} catch (SocketTimeoutException e) {
				// most likely a network timeout
				isExceptionCame = true;
				result = "401";
			} catch (IOException ex) {
				isExceptionCame = true;
				Throwable throwable = new Throwable().fillInStackTrace() ;
				StackTraceElement[] stackTraceElements = throwable.getStackTrace() ;			
				sendErrorEmail(ex, mContext.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), "MyPostRideCancelledFragment");
				result = "402";// something bad happened

			} catch(NullPointerException nullPointerEx){
				isExceptionCame = true;
				Throwable throwable = new Throwable().fillInStackTrace() ;
				StackTraceElement[] stackTraceElements = throwable.getStackTrace() ;			
				sendErrorEmail(nullPointerEx, mContext.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), "MyPostRideCancelledFragment");
				result = "404";
				
			}catch(NumberFormatException ex){
				isExceptionCame = true;
				Throwable throwable = new Throwable().fillInStackTrace() ;
				StackTraceElement[] stackTraceElements = throwable.getStackTrace() ;			
				sendErrorEmail(ex, mContext.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), "MyPostRideCancelledFragment");
				result = "405";
			}
			catch(Exception ex){
				isExceptionCame = true;
				Throwable throwable = new Throwable().fillInStackTrace() ;
				StackTraceElement[] stackTraceElements = throwable.getStackTrace() ;			
				sendErrorEmail(ex, mContext.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), "MyPostRideCancelledFragment");
				result = "403";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the parser can update the list directly.
			Three60RideGetPostRidesBookingsTaskResult(result);
			}

	}

   /**
    * When the device is offline, a generic internet message replaces errorMsg; otherwise errorMsg
    * is shown as given.
    */
   public void checkAndDisplayNetworkInfo(String errorMsg){
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity());
		if(isNetworkAvailable == false){
			displayMyToastMsg("There is an issue with the internet, please check");
		}else{
			displayMyToastMsg(errorMsg);	
		}
	}
   
	public void hideKeyboardIfOpened(){
	        // Acts only when the focused view is an EditText, and hides the keyboard using that
	        // view's window token.
	        if(getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
	            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 2);
	       }
	   }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser && MyPostRidesHistoryFragment.isPostCancelled) { // make your refresh here
	        Log.v("360Ride", "Post Cancelled Visible");
	        MyPostRidesHistoryFragment.isPostCancelled = false;
	        check_network();            
	    }
	}
	@Override
	public void onResume() {
		super.onResume();
		if(MyPostRidesHistoryFragment.isPostCancelled){
	        Log.v("360Ride", "Post Cancelled onResume");
	        MyPostRidesHistoryFragment.isPostCancelled = false;
	        check_network();            
	    }
	}
	
	/**
	 * Does nothing while offline. The static MailExceptionTask.context is assigned before the task
	 * starts, and the subject reads " User ID: Mobile -<id>$<activity class> -> <fragment name> ->
	 * <method>".
	 */
	public void sendErrorEmail(Exception e, String classname, String methodname,String FragmentName ){
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
		if(!isNetworkAvailable){
		}else{
			MailExceptionTask.context = mContext.getApplicationContext();
			new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -" + userIdStr + "$" + classname + " -> " + FragmentName + " -> " + methodname , e) ;			 
		}
	}
}
