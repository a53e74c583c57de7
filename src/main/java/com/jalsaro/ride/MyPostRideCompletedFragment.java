/*
 * Shows the signed-in user's past posted rides and, for a tapped ride, the passengers matched to
 * it. check_network sends one Volley GET and passes the response text to
 * Three60RideGetPostRidesBookingsTaskResult, which rebuilds pendingList and the list adapter. A
 * list tap fills the detail panel, stores the ride's matched requests in
 * gRideMatchedRequestArrList and calls showBookingDetails to build one row per request, with call
 * and SMS buttons. The static flag MyPostRidesHistoryFragment.isPostCompleted decides when to
 * fetch: onActivityCreated fetches only while it is false, and setUserVisibleHint or onResume
 * fetch when it is true and clear it first. Failures end in toasts and, when online, an error
 * report sent through sendErrorEmail.
 */
package com.jalsaro.ride;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.jalsaro.validation.RideValidations;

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

/**
 * Two states share one layout: the rides ListView and the details panel. Visibility toggles in the
 * item click and back-arrow handlers are the only switch between them.
 */
public class MyPostRideCompletedFragment extends Fragment {
	/**
	 * Inflated view kept so that showBookingDetails can find the request-row container by id.
	 */
	View rootView;
	
	ListView ridesListView;
	private Context mContext;

	ImageView goBackImgView;

	TextView cancelRideTv;
	TextView editRideTv;
	TextView reqPendingBtn;
	TextView reqAcceptTv;
	TextView postride_from_place_tv;
	TextView postride_to_place_tv;
	TextView ride_trip_type_tv;
	TextView ride_seats_cnt_and_rate_tv;
	TextView ride_date_time_tv ;

	/**
	 * Both start empty and are filled from the "userData" preferences only when a mobile number is
	 * stored there; otherwise the request is sent with empty values.
	 */
	String userIdStr = "";
	String txnIdStr = "";
	String mobileNumberStr;
	String nameStr;
	String genderStr;
	String emailStr;
	
	/**
	 * Set to true by each catch block of the background task.
	 */
	boolean isExceptionCame = false;

	PostRideAdapter PostRideAdapter;
	/**
	 * Created in onActivityCreated and cleared and refilled on every successful response. The
	 * adapter is built over this same list, so a list position maps directly to an index here.
	 */
	ArrayList<PostRidesListObject> pendingList;

	RelativeLayout posted_ride_details_scroll_view_rlyt ;
	/**
	 * Remains -1 until a row is tapped, then holds that row's list position.
	 */
	int selectedPosition = -1 ;

	/**
	 * Matched requests of the ride last tapped. showBookingDetails and the row click listeners
	 * index into it, so it must be set before those run.
	 */
	ArrayList <RideRequestsListObject> gRideMatchedRequestArrList ;

	/**
	 * mainTicketCodeStr is set from the tapped ride, and tmpTicketCodeStr from the argument passed
	 * to showBookingDetails.
	 */
	String mainTicketCodeStr = null ;
	String tmpTicketCodeStr  = null ;
	/**
	 * Name of the passenger whose call or SMS button was tapped last.
	 */
	String requestNameStr = "" ;

	/**
	 * Shortened pickup and drop labels of the tapped ride, passed to the requester profile screen.
	 */
	String riderPickupStr ,riderDropStr ;

	boolean isAnyAccept = false ;
	/**
	 * Base for the ids given to views created at runtime. Request row r owns ids base+9r through
	 * base+9r+8, so with base 6000, row 2 uses 6018 to 6026.
	 */
	int requestsResStartId = 6000; 

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;

	/**
	 * Inflates the screen and caches the list plus the cancel and edit ride actions. The item
	 * click handler hides those two actions for completed or cancelled requests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_myposted_rides, container, false);
		ridesListView = (ListView) rootView.findViewById(R.id.posted_rides_listview_id);
		cancelRideTv = (TextView) rootView.findViewById(R.id.ride_cancel_post_tv_id);
		editRideTv = (TextView) rootView.findViewById(R.id.ride_post_edit_tv_id);
		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Context is captured as early as possible and captured again in onActivityCreated.
		mContext = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mContext = getActivity();


		// getView() returns the view inflated in onCreateView, so this finds the same ListView
		// again. The other widgets are looked up here only.
		ridesListView = (ListView) getView().findViewById(R.id.posted_rides_listview_id);
		goBackImgView = (ImageView) getView().findViewById(R.id.posted_ride_details_goback_imgview_id);

		ride_trip_type_tv = (TextView) getView().findViewById(R.id.ride_trip_type_tv_id);
		posted_ride_details_scroll_view_rlyt = (RelativeLayout) getView().findViewById(R.id.posted_ride_details_scroll_view_rlyt_id);
		// The back arrow returns from the details panel to the rides list without fetching again.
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
		ride_date_time_tv =  (TextView) getView().findViewById(R.id.ride_date_time_tv_id);
		reqAcceptTv = (TextView) getView().findViewById(R.id.ride_request_accept_count_id);
		reqPendingBtn = (TextView) getView().findViewById(R.id.ride_request_count_id);



		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);

		// The list exists before any fetch, so both the response parser and the item click always
		// have a non-null list to work with.
		pendingList = new ArrayList<PostRidesListObject>();


		// The default preferences are replaced on the next line; only the "userData" file is read
		// from here on.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
		sharedPreferences = getView().getContext().getSharedPreferences("userData", Context.MODE_PRIVATE );

		// Profile fields are loaded only if the backing XML file exists and holds a non-empty
		// mobile number. That number also serves as the user id sent to the server.
		if(sharedPreferences != null){
			File fileVar = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
			if(fileVar.exists()){
				if(!sharedPreferences.getString("mobile","").equalsIgnoreCase("")){
					nameStr = sharedPreferences.getString("name", "");
					userIdStr = sharedPreferences.getString("mobile", "");
					mobileNumberStr = sharedPreferences.getString("mobile", "");
					emailStr = sharedPreferences.getString("email","");
					genderStr = sharedPreferences.getString("gender","");
					txnIdStr = sharedPreferences.getString("txnID","");

				}
			}
		}

		// The first fetch happens here only when the flag is false. When it is true,
		// setUserVisibleHint or onResume clears it and fetches instead.
		if(!MyPostRidesHistoryFragment.isPostCompleted) {
			check_network();
		}

		ridesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes pendingList because the adapter was built from that list in the
				// same order.
				selectedPosition = position;

				PostRidesListObject upcomingRides = pendingList.get(position);
				Bundle bundle = new Bundle();
				// Stores the tapped ride's ticket under "ticket" only for a signed-in user. commit
				// writes synchronously before the UI changes below.
				if (sharedPreferences != null) {

					File fileVar = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
					if (fileVar.exists()) {
						mEditor = sharedPreferences.edit();
						if (!sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
							mEditor.putString("ticket", upcomingRides.getTicket());
							mEditor.commit();
						}
					}
				}

				// Switches to the details panel; the back arrow reverses this.
				posted_ride_details_scroll_view_rlyt.setVisibility(View.VISIBLE);
				ridesListView.setVisibility(View.GONE);

				mainTicketCodeStr = upcomingRides.getTicket();
				// Vehicle types "Auto" and "Taxi" (any case) get a fixed label. Any other type
				// shows the vehicle name instead, so btype X with vname Y reads "X (Y)".
				if (upcomingRides.getVehType().equalsIgnoreCase("Auto")) {
					ride_trip_type_tv.setText(upcomingRides.getBtype() + " " + "(Auto)");
				} else if (upcomingRides.getVehType().equalsIgnoreCase("Taxi")) {
					ride_trip_type_tv.setText(upcomingRides.getBtype() + " " + "(Taxi)");
				} else {
					ride_trip_type_tv.setText(upcomingRides.getBtype() + " " + "(" + upcomingRides.getVname() + ")");
				}

				ride_date_time_tv.setText(upcomingRides.getDate() + " " + "at" + " " + upcomingRides.getTime());
				// A location with more than three comma-separated parts loses its last three. For
				// "A, B, C, D, E" the loop keeps i = 0 and 1, giving "A, B". With three or fewer
				// parts the untrimmed original string is shown.
				String[] strArr = upcomingRides.getFrom().split(",");
				String[] strToArr = upcomingRides.getTo().split(",");
				String str = "";
				String toStr = "";
				if (strArr.length > 3) {
					for (int i = 0; i < strArr.length - 3; i++) {
						if (i == 0) {
							str = strArr[i].trim();
						} else {
							str = str + ", " + strArr[i].trim();
						}
					}
				} else {
					str = upcomingRides.getFrom();
				}

				if (strToArr.length > 3) {
					for (int i = 0; i < strToArr.length - 3; i++) {
						if (i == 0) {
							toStr = strToArr[i].trim();
						} else {
							toStr = toStr + ", " + strToArr[i].trim();
						}
					}
				} else {
					toStr = upcomingRides.getTo();
				}

				riderPickupStr = str;
				riderDropStr = toStr;
				postride_from_place_tv.setText(str);
				postride_to_place_tv.setText(toStr);

				// Only the exact strings "0.00" and "0.0" show as free. A rate of "50" with 3
				// vacant seats reads "3 vacant seat(s), Rs. 50/- per seat".
				if (upcomingRides.getRate().equalsIgnoreCase("0.00") || upcomingRides.getRate().equalsIgnoreCase("0.0")) {
					ride_seats_cnt_and_rate_tv.setText(upcomingRides.getVacant() + " " + "vacant seat(s)" + ", " + "FREE Ride");
				} else {
					ride_seats_cnt_and_rate_tv.setText(upcomingRides.getVacant() + " " + "vacant seat(s)" + ", " + "Rs. " + upcomingRides.getRate() + "/-" + " per seat");
				}

				// Decide the ride status based on the received rides matched requests array.
				gRideMatchedRequestArrList = upcomingRides.getMatchedReqs();

				// Counts every request except those whose status contains "cancelled" in any case.
				// For statuses Completed, Cancelled, Pending the count is 2.
				int acceptCnt = 0;

				// These views are reused across taps, so the pending badge and accept count are
				// cleared before recounting.
				reqPendingBtn.setVisibility(View.GONE);
				reqPendingBtn.setText("");
				reqAcceptTv.setText("");

				if (gRideMatchedRequestArrList.size() > 0) {
					for (int k = 0; k < gRideMatchedRequestArrList.size(); k++) {
						// A completed request hides the edit and cancel actions for this ride.
						if (gRideMatchedRequestArrList.get(k).getStatus().equalsIgnoreCase("Completed")) {
							acceptCnt++;

							reqPendingBtn.setVisibility(View.GONE);
							isAnyAccept = true;
							editRideTv.setVisibility(View.GONE);
							cancelRideTv.setVisibility(View.GONE);

						} else if (gRideMatchedRequestArrList.get(k).getStatus().toLowerCase().contains("cancelled")) {
							reqPendingBtn.setVisibility(View.GONE);
							reqAcceptTv.setText("");
							editRideTv.setVisibility(View.GONE);
							cancelRideTv.setVisibility(View.GONE);

						} else {
							isAnyAccept = true;
							acceptCnt++;
						}
					}
				}

				// With no counted requests the accept text stays as the empty string set above.
				if (acceptCnt > 0) {
					reqAcceptTv.setText(acceptCnt + "");
				}
				// Must run after gRideMatchedRequestArrList is assigned, because
				// showBookingDetails builds its rows from that field rather than from the ticket.
				showBookingDetails(upcomingRides.getTicket());
			}
		});
	}



	//For Past Rides
	public void check_network()
	{
		// With no connectivity only a toast is shown and no request is sent. Otherwise one GET
		// asks for the "Past" state starting at count 0, sending the stored user id and txnID. The
		// raw response text goes to the parser.
		NetworkStatus networkStatClassObj = new NetworkStatus();// Create New Object
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
		if(!isNetworkAvailable) {
			displayMyToastMsg("No internet connection, please check");
		} else {
			// A new queue is created for each call and stopped in both listeners once its single
			// request has finished.
			final RequestQueue queue = Volley.newRequestQueue(mContext);
			String postReceiverUrl = "https" + "://"+ "api.rideapp.example/" + "/MyServlet?action=" + "threeSixtyPostRideCustomerBookingHistoryNew" +
					"&userID=" +  userIdStr + "&state=" + "Past"   + "&startCount=" + 0+ "&txnID=" + txnIdStr;

			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("", response.toString());
							System.out.println("response "+response.toString());
							queue.stop();
							// Volley delivers this callback on the main thread, so the parser can
							// update the list adapter directly.
							Three60RideGetPostRidesBookingsTaskResult(response.toString());

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d("", "Error: " + error.getMessage());
					queue.stop();
					// Every Volley failure, such as a timeout, an HTTP error status or unparseable
					// JSON, ends here. checkAndDisplayNetworkInfo then chooses between the offline
					// message and this text.
					checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
				}
			});

			// Add the request to the RequestQueue.
			queue.add(req);

		}
	}

	/**
	 * Long toast centred on screen. It uses getActivity(), so it needs the fragment to be
	 * attached.
	 */
	public void displayMyToastMsg(String msgStr) {
		Toast toastMsg = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_LONG);
		toastMsg.setGravity(Gravity.CENTER, 0, 0);
		toastMsg.show();
	}

	/**
	 * Blocking GET that reads the whole body into a String with the platform default charset. Any
	 * exception while connecting or reading is caught here, logged and reported, and whatever text
	 * was read so far, possibly "", is returned. The finally block disconnects whenever a
	 * connection was opened.
	 */
	private String downloadContent(String myurl) throws IOException {
		HttpURLConnection conn = null;
		StringBuilder tempStringBuilder = new StringBuilder();
		try {
			URL url = new URL(myurl.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(40000); //milliseconds
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			// Read the contents of the stream ...
			int read;
			// Reads in 1024-char chunks and appends only the count actually read, so a short final
			// chunk adds no leftover characters.
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				tempStringBuilder.append(buff, 0, read);
			}
		} catch (Exception ex) {
			Log.e("360RIDE", "Error in MyPostRidesCompleted() Exception ", ex);
			// A fresh Throwable captures the current stack, so element 0 names the method running
			// this code, here "downloadContent". The report uses that name.
			Throwable thr = new Throwable();
			thr.fillInStackTrace();
			StackTraceElement[] stacktrace = thr.getStackTrace();
			sendErrorEmail(ex, mContext.getClass().getSimpleName() , stacktrace[0].getMethodName(), "MyPostRideCancelledFragment");
			return tempStringBuilder.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return tempStringBuilder.toString();
	}

	/**
	 * Decodes UTF-8 with a single read call into an array of length chars. The String is always
	 * length chars long, and any slots that one call did not fill stay as zero chars.
	 */
	public String convertInputStreamToString(InputStream inputStream, int length) throws IOException,
			UnsupportedEncodingException {

		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		char[] b = new char[length];
		reader.read(b);

		return new String(b);
	}

	/**
	 * "", "null" and null lead to the network message, and "error" to its own toast. Other text is
	 * parsed as JSON. When "result" is "true", each entry of "records" is an array whose element 0
	 * describes the ride and whose remaining elements are its matched requests. When "result" is
	 * "false" with a reason other than "NO RECORDS", a message is chosen from that reason.
	 */
	private void Three60RideGetPostRidesBookingsTaskResult(String res) {
		if (res != null) {
			// "null" is matched in any case, so "NULL" is also treated as an empty reply.
			if (res.equals("") || res.equalsIgnoreCase("null")) {
				checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
			} else if (res.equalsIgnoreCase("error")) {
				displayMyToastMsg("There may be an issue with internet, please check");
			} else {
				try {
					JSONObject json = new JSONObject(res);
					// get throws if "result" is missing, which lands in the catch below. toString
					// lets both boolean true and the string "true" match.
					if (json.get("result").toString().equalsIgnoreCase("true")) {
						JSONArray postsArr = json.getJSONArray("records");
						// Cleared before rebuilding so that repeated fetches do not duplicate
						// rides.
						pendingList.clear();

						for (int j = 0; j < postsArr.length(); j++) {
							// Each record is itself an array, and getJSONArray throws if it is
							// not.
							JSONArray detailsArr = postsArr.getJSONArray(j);
							PostRidesListObject postRideObj = new PostRidesListObject();
							ArrayList<RideRequestsListObject> rideMatchedRequestArr = new ArrayList<RideRequestsListObject>();

							for (int k = 0; k < detailsArr.length(); k++) {

								// Only keys that are present are copied, so absent fields keep the
								// object's defaults.
								if (k == 0) {
									if (detailsArr.getJSONObject(k).has("ticket")) {
										postRideObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
									}
									if (detailsArr.getJSONObject(k).has("btmpid")) {
										postRideObj.setBtmpid(detailsArr.getJSONObject(k).getString("btmpid"));
									}
									if (detailsArr.getJSONObject(k).has("date")) {
										postRideObj.setDate(detailsArr.getJSONObject(k).getString("date"));
									}

									if (detailsArr.getJSONObject(k).has("time")) {
										postRideObj.setTime(detailsArr.getJSONObject(k).getString("time"));
									}

									if (detailsArr.getJSONObject(k).has("status")) {
										postRideObj.setStatus(detailsArr.getJSONObject(k).getString("status"));
									}
									if (detailsArr.getJSONObject(k).has("from")) {
										postRideObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
									}
									if (detailsArr.getJSONObject(k).has("to")) {
										postRideObj.setTo(detailsArr.getJSONObject(k).getString("to"));
									}
									if (detailsArr.getJSONObject(k).has("btype")) {
										postRideObj.setBtype(detailsArr.getJSONObject(k).getString("btype"));
									}
									if (detailsArr.getJSONObject(k).has("vname")) {
										postRideObj.setVname(detailsArr.getJSONObject(k).getString("vname"));
									}
									if (detailsArr.getJSONObject(k).has("vno")) {
										postRideObj.setVno(detailsArr.getJSONObject(k).getString("vno"));
									}

									if (detailsArr.getJSONObject(k).has("vtype")) {
										postRideObj.setVehType(detailsArr.getJSONObject(k).getString("vtype"));
									}

									if (detailsArr.getJSONObject(k).has("tSeats")) {
										postRideObj.settSeats(detailsArr.getJSONObject(k).getString("tSeats"));
									}

									if (detailsArr.getJSONObject(k).has("vacant")) {
										postRideObj.setVacant(detailsArr.getJSONObject(k).getString("vacant"));
									}
									if (detailsArr.getJSONObject(k).has("rate")) {
										postRideObj.setRate(detailsArr.getJSONObject(k).getString("rate"));
									}

									if (detailsArr.getJSONObject(k).has("src_latlongs")) {
										postRideObj.setSrcLatlongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
									}

									if (detailsArr.getJSONObject(k).has("dest_latlongs")) {
										postRideObj.setDestLatlongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
									}

									if (detailsArr.getJSONObject(k).has("city")) {
										postRideObj.setCity(detailsArr.getJSONObject(k).getString("city"));
									}

									if (detailsArr.getJSONObject(k).has("restricts")) {
										postRideObj.setRestricts(detailsArr.getJSONObject(k).getString("restricts"));
									}

									if (detailsArr.getJSONObject(k).has("prefpicks")) {
										postRideObj.setPrefpicks(detailsArr.getJSONObject(k).getString("prefpicks"));
									}
								} else {
									// Each element after the first becomes one matched request, in
									// the order the server sent them.
									RideRequestsListObject rideReqListObj = new RideRequestsListObject();

									if (detailsArr.getJSONObject(k).has("ticket")) {
										rideReqListObj.setTicket(detailsArr.getJSONObject(k).getString("ticket"));
									}
									if (detailsArr.getJSONObject(k).has("btmpid")) {
										rideReqListObj.setBtmpid(detailsArr.getJSONObject(k).getString("btmpid"));
									}
									if (detailsArr.getJSONObject(k).has("date")) {
										rideReqListObj.setDate(detailsArr.getJSONObject(k).getString("date"));
									}

									if (detailsArr.getJSONObject(k).has("time")) {
										rideReqListObj.setTime(detailsArr.getJSONObject(k).getString("time"));
									}

									if (detailsArr.getJSONObject(k).has("status")) {
										rideReqListObj.setStatus(detailsArr.getJSONObject(k).getString("status"));
									}

									if (detailsArr.getJSONObject(k).has("from")) {
										rideReqListObj.setFrom(detailsArr.getJSONObject(k).getString("from"));
									}

									if (detailsArr.getJSONObject(k).has("to")) {
										rideReqListObj.setTo(detailsArr.getJSONObject(k).getString("to"));
									}

									if (detailsArr.getJSONObject(k).has("tSeats")) {
										rideReqListObj.settSeats(detailsArr.getJSONObject(k).getString("tSeats"));
									}

									if (detailsArr.getJSONObject(k).has("src_latlongs")) {
										rideReqListObj.setSrcLatLongs(detailsArr.getJSONObject(k).getString("src_latlongs"));
									}

									if (detailsArr.getJSONObject(k).has("dest_latlongs")) {
										rideReqListObj.setDestLatLongs(detailsArr.getJSONObject(k).getString("dest_latlongs"));
									}
									if (detailsArr.getJSONObject(k).has("eta")) {
										rideReqListObj.setEta(detailsArr.getJSONObject(k).getString("eta"));
									}

									if (detailsArr.getJSONObject(k).has("phone")) {
										rideReqListObj.setPhone(detailsArr.getJSONObject(k).getString("phone"));
									}

									if (detailsArr.getJSONObject(k).has("occupation")) {
										rideReqListObj.setOccupation(detailsArr.getJSONObject(k).getString("occupation"));
									}

									if (detailsArr.getJSONObject(k).has("idcard")) {
										rideReqListObj.setIdcard(detailsArr.getJSONObject(k).getString("idcard"));
									}

									if (detailsArr.getJSONObject(k).has("age")) {
										rideReqListObj.setAge(detailsArr.getJSONObject(k).getString("age"));
									}

									if (detailsArr.getJSONObject(k).has("name")) {
										rideReqListObj.setName(detailsArr.getJSONObject(k).getString("name"));
									}

									if (detailsArr.getJSONObject(k).has("gender")) {
										rideReqListObj.setGender(detailsArr.getJSONObject(k).getString("gender"));
									}

									if (detailsArr.getJSONObject(k).has("offered")) {
										rideReqListObj.setRidesOfferedCnt(detailsArr.getJSONObject(k).getString("offered"));
									}

									if (detailsArr.getJSONObject(k).has("requested")) {
										rideReqListObj.setRidesRequestCnt(detailsArr.getJSONObject(k).getString("requested"));
									}

									if (detailsArr.getJSONObject(k).has("rating")) {
										rideReqListObj.setRating(detailsArr.getJSONObject(k).getString("rating"));
									}

									if (detailsArr.getJSONObject(k).has("pickup_dist")) {
										rideReqListObj.setPickupToPickupDist(detailsArr.getJSONObject(k).getString("pickup_dist"));
									}

									if (detailsArr.getJSONObject(k).has("drop_dist")) {
										rideReqListObj.setDropToDropDist(detailsArr.getJSONObject(k).getString("drop_dist"));
									}

									rideMatchedRequestArr.add(rideReqListObj);
								}
								// Runs on every pass with the same list object, so a record with
								// only its header still gets an empty request list. An empty
								// record array never reaches this call.
								postRideObj.setMatchedReqs(rideMatchedRequestArr);
							}

							// Every record adds one ride, so list positions follow the server's
							// record order.
							pendingList.add(postRideObj);

						}

						// A fresh adapter over the same list replaces the old one. The field
						// carries the same name as its class.
						PostRideAdapter = new PostRideAdapter(getActivity(), pendingList);
						ridesListView.setAdapter(PostRideAdapter);

					} else if (json.get("result").toString().equalsIgnoreCase("false")
							&& !json.get("reason").toString().equalsIgnoreCase("NO RECORDS")) {
						// "NO RECORDS" is skipped by the condition above, so the list keeps
						// whatever it showed before. "INVALID TXN ID" asks the user to log in
						// again, and "INVALID USER" and any other reason show nothing.
						if (json.get("reason").toString().equals("SPECIAL_REASON_1")) {
							displayMyToastMsg(json.getString("reason"));
						} else if (json.get("reason").toString().equals("SPECIAL_REASON_2")) {
							displayMyToastMsg(json.getString("reason"));
						} else {
							if (json.get("reason").toString().equalsIgnoreCase("INVALID TXN ID")) {
								displayMyToastMsg("Your session expired, please login again");
							} else if (json.get("reason").toString().equalsIgnoreCase("INVALID USER")) {

							}
						}
					}
				} catch (Exception ex) {
					// Covers malformed JSON, a missing "result" or "reason", and non-array
					// records. The user sees a message derived from the exception, and a report is
					// sent.
					Log.v(ErrorMessageClass.getLogTag(), "Exception "+ex);
					checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
					Throwable thr = new Throwable();
					thr.fillInStackTrace();
					StackTraceElement[] stacktrace = thr.getStackTrace();
					sendErrorEmail(ex, mContext.getClass().getSimpleName() , stacktrace[0].getMethodName(), "MyPostRideCancelledFragment");
				}
			}
		} else {
			// A null response is handled like an empty one.
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
		}
	}

	/**
	 * When offline, a fixed internet message replaces errorMsg whatever its content; errorMsg is
	 * shown only when the device reports a connection.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg){
		NetworkStatus networkStatClassObj = new NetworkStatus();// Create New Object
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity());
		if(!isNetworkAvailable){
			displayMyToastMsg("There is an issue with the internet, please check");
		}else{
			displayMyToastMsg(errorMsg);
		}
	}

	/**
	 * Hides the soft keyboard only when the focused view is an EditText, so focus on any other
	 * view leaves it alone.
	 */
	public void hideKeyboardIfOpened(){
		if ( getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Alternative loader: it downloads the URL in params[0] off the main thread, then hands the
	 * text to the same parser. A non-cancelable progress dialog stays up until parsing finishes.
	 */
	private class Three60RideGetPostRidesTask extends
			AsyncTask<String, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is showing before any
			// network work starts.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Please wait, retrieving your rides ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				result = downloadContent(params[0]);
			} catch (ConnectException ex) {
				// Each failure type becomes a fixed code string: 400 connect, 401 timeout, 402
				// other I/O, 404 null pointer, 405 number format, 403 anything else. The connect
				// and timeout catches must come before IOException because both are its
				// subclasses. The parser cannot read these codes as a JSON object, so they end in
				// its catch path.
				isExceptionCame = true;
				result = "400";
			} catch (SocketTimeoutException ex) {
				isExceptionCame = true;
				result = "401";
			} catch (IOException ex) {
				isExceptionCame = true;
				result = "402";
				Throwable thr = new Throwable();
				thr.fillInStackTrace();
				StackTraceElement[] stacktrace = thr.getStackTrace();
				sendErrorEmail(ex, mContext.getClass().getSimpleName() , stacktrace[0].getMethodName(), "MyPostRideCancelledFragment");
			} catch (NullPointerException nullPointerEx) {
				isExceptionCame = true;
				result = "404";
				Throwable thr = new Throwable();
				thr.fillInStackTrace();
				StackTraceElement[] stacktrace = thr.getStackTrace();
				sendErrorEmail(nullPointerEx, mContext.getClass().getSimpleName() , stacktrace[0].getMethodName(), "MyPostRideCancelledFragment");
			} catch (NumberFormatException ex) {
				isExceptionCame = true;
				result = "405";
				Throwable thr = new Throwable();
				thr.fillInStackTrace();
				StackTraceElement[] stacktrace = thr.getStackTrace();
				sendErrorEmail(ex, mContext.getClass().getSimpleName() , stacktrace[0].getMethodName(), "MyPostRideCancelledFragment");
			} catch (Exception ex) {
				isExceptionCame = true;
				result = "403";
				Throwable thr = new Throwable();
				thr.fillInStackTrace();
				StackTraceElement[] stacktrace = thr.getStackTrace();
				sendErrorEmail(ex, mContext.getClass().getSimpleName() , stacktrace[0].getMethodName(), "MyPostRideCancelledFragment");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Parsing runs before the dialog is dismissed, so the list is already updated when the
			// dialog closes.
			Three60RideGetPostRidesBookingsTaskResult(result);
			dialog.dismiss();
		}
	}


	/**
	 * Rebuilds the request rows from gRideMatchedRequestArrList; the ticket argument is only
	 * stored. Each row is a horizontal layout with a 70% info block and a 30% action block (SMS,
	 * spacer, call), followed by a grey divider. If an exception occurs, rows built up to that
	 * point stay, a toast is shown and a report is sent.
	 */
	public void showBookingDetails(String ticketCodeStr){
			// isAnyAccept is cleared at the start of every build.
			isAnyAccept = false;

		try{
			tmpTicketCodeStr = ticketCodeStr ;

			// The container ends up visible with its old rows removed, so rows from a previously
			// tapped ride do not pile up.
			LinearLayout rideRequestListLlyt = (LinearLayout) rootView.findViewById(R.id.posted_ride_details_descrption_layout_id);
			rideRequestListLlyt.setVisibility(View.GONE);
			rideRequestListLlyt.setOrientation(LinearLayout.VERTICAL);
			rideRequestListLlyt.setVisibility(LinearLayout.VISIBLE);
			rideRequestListLlyt.removeAllViews();

			// Dimension values are converted to whole pixels and used for both the SMS and call
			// icon frames.
			int height = (int)mContext.getResources().getDimension(R.dimen.big_circle_height_50);
			int width = (int)mContext.getResources().getDimension(R.dimen.big_circle_width_50);

			for (int recCnt = 0; recCnt < gRideMatchedRequestArrList.size(); recCnt++) {
				// Zero width plus weights 0.7 and 0.3 within a weight sum of 1 splits each row
				// 70/30 between info and actions.
				LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

				LinearLayout localBackGroundLlyt = new LinearLayout(mContext);
				localBackGroundLlyt.setOrientation(LinearLayout.HORIZONTAL);
				localBackGroundLlyt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				localBackGroundLlyt.setLayoutParams(LinearLayoutParams);
				localBackGroundLlyt.setWeightSum(1f);

				// Offsets within a row's nine ids: 0 name, 1 gender and age, 2 start point, 3
				// connector line, 4 SMS frame, 5 call frame, 6 SMS icon, 7 call icon, 8 info
				// block.
				RelativeLayout rLayout = new RelativeLayout(mContext);
				rLayoutParams.weight = 0.7f;
				rLayout.setLayoutParams(rLayoutParams);
				rLayout.setGravity(Gravity.LEFT);

				// Nine view ids are reserved per request row
				rLayout.setId(requestsResStartId + (recCnt * 9 + 8));


				RelativeLayout.LayoutParams nameTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams genderAgeTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams startPointTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams endPointTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				int lineHeight = (int)mContext.getResources().getDimension(R.dimen.veritcal_line_height);
				int lineWidth = (int)mContext.getResources().getDimension(R.dimen.veritcal_line_width);
				int leftMargin = (int)mContext.getResources().getDimension(R.dimen.veritcal_line_left_margin);

				// Size and left margin of the green connector bar come from dimens.
				RelativeLayout.LayoutParams verticalLineParams = new RelativeLayout.LayoutParams(lineWidth, lineHeight);

				nameTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				nameTvParams.setMargins(0,0,10,0);
				final TextView nameTv = new TextView(mContext);
				// The BELOW rules of the next views refer to this id, which stacks the texts
				// vertically.
				nameTv.setId(requestsResStartId + (recCnt * 9 + 0));
				nameTv.setGravity(Gravity.LEFT);
				nameTv.setLayoutParams(nameTvParams);
				nameTv.setTextSize(16);
				rLayout.addView(nameTv);

				String nameStr;
				// tSeats must be an integer string. A non-numeric value throws, the outer catch
				// takes over, and the remaining rows are not built. "1" gives "(1 seat needed)"
				// and "3" gives "(3 seats needed)". Server text is escaped before Html.fromHtml,
				// so markup inside a name is shown literally.
				if(Integer.parseInt(gRideMatchedRequestArrList.get(recCnt).gettSeats()) == 1) {
					nameStr = "<font color=#ff404040>" + Html.escapeHtml(gRideMatchedRequestArrList.get(recCnt).getName()) + " (1 seat needed)" + "</font>" ;
				}else{
					nameStr = "<font color=#ff404040>" + Html.escapeHtml(gRideMatchedRequestArrList.get(recCnt).getName()) + " (" + Html.escapeHtml(gRideMatchedRequestArrList.get(recCnt).gettSeats()) + " seats needed)" + "</font>";
				}

				// Occupation is added on a second line unless it is "NA" or "Not Available" in any
				// case. The earlier font markup is nested inside a new font tag.
				if( !gRideMatchedRequestArrList.get(recCnt).getOccupation().equalsIgnoreCase("NA")
						&&  !gRideMatchedRequestArrList.get(recCnt).getOccupation().equalsIgnoreCase("Not Available")){
					nameStr = "<font color=#ff404040>" + nameStr  + "<br>" + "(" + Html.escapeHtml(gRideMatchedRequestArrList.get(recCnt).getOccupation()) + ")</font>" ;
				}

				nameTv.setText(nameStr,
						TextView.BufferType.SPANNABLE);
				// RelativeSize proportion to the previously displayed text in
				// this TextView.
				nameTv.setText(Html.fromHtml(nameStr), TextView.BufferType.SPANNABLE);
				// The cast is valid because the text was set with BufferType.SPANNABLE. The 0.9
				// span covers the whole name.
				Spannable spantripType = (Spannable) nameTv.getText();
				spantripType.setSpan(new RelativeSizeSpan(0.9f), 0,
						nameTv.getText().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				nameTv.setTextColor(Color.parseColor("#404040"));
				genderAgeTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Placed below the name view, found by its offset-0 id in this row.
				genderAgeTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt*9+0));
				genderAgeTvParams.setMargins(0,0,10,0);

				final TextView genderAgeTv = new TextView(mContext);
				genderAgeTv.setId(requestsResStartId + (recCnt*9+1));
				genderAgeTv.setGravity(Gravity.LEFT);
				genderAgeTv.setLayoutParams(genderAgeTvParams);
				genderAgeTv.setTextSize(12);
				rLayout.addView(genderAgeTv);

				// Gender and age group come from the request object and are escaped like the name.
				String genderAgeStr = "<font size=10 color=#ff404040>" + Html.escapeHtml(gRideMatchedRequestArrList.get(recCnt).getGender()) + ", " +
						"Age Group " + Html.escapeHtml(gRideMatchedRequestArrList.get(recCnt).getAge())  + "</font>";

				genderAgeTv.setText(genderAgeStr,
						TextView.BufferType.SPANNABLE);
				// RelativeSize proportion to the previously displayed text in
				// this TextView.
				genderAgeTv.setText(Html.fromHtml(genderAgeStr), TextView.BufferType.SPANNABLE);
				Spannable spanDateTime = (Spannable) genderAgeTv.getText();
				spanDateTime.setSpan(new RelativeSizeSpan(0.8f), 0,
						genderAgeTv.getText().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				genderAgeTv.setTextColor	(Color.parseColor("#404040"));

				startPointTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				startPointTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt*9+1));

				final TextView startPointTv = new TextView(mContext);
				startPointTv.setLayoutParams(startPointTvParams);
				startPointTv.setGravity(Gravity.LEFT);
				startPointTv.setTextSize(12);
				startPointTv.setSingleLine();
				startPointTv.setId(requestsResStartId + (recCnt * 9 + 2));
				rLayout.addView(startPointTv);

				// Locations are shortened by the validation helper first, then escaped for HTML.
				String fromStr = RideValidations.getTruncatedLocationStr(gRideMatchedRequestArrList.get(recCnt).getFrom());
				String toStr = RideValidations.getTruncatedLocationStr(gRideMatchedRequestArrList.get(recCnt).getTo());
				String startPointStr =  "<font size=10 color=#ff404040>" + Html.escapeHtml(fromStr) + "</font>" ;

				startPointTv.setText(startPointStr, TextView.BufferType.SPANNABLE);
				// RelativeSize proportion to the previously displayed text in
				// this TextView.
				startPointTv.setText(Html.fromHtml(startPointStr), TextView.BufferType.SPANNABLE);
				Spannable fromToSpan = (Spannable) startPointTv.getText();
				fromToSpan.setSpan(new RelativeSizeSpan(0.8f), 0,
						startPointTv.getText().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startPointTv.setTextColor(Color.parseColor("#404040"));

				// For the line start
				verticalLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// A Button with a solid background serves as the vertical bar, placed below the
				// start point (offset 2) and indented by leftMargin.
				verticalLineParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9 + 2));
				verticalLineParams.leftMargin = leftMargin;

				Button verticalLineBtn = new Button(mContext);
				verticalLineBtn.setLayoutParams(verticalLineParams);
				verticalLineBtn.setGravity(Gravity.LEFT);
				verticalLineBtn.setBackgroundColor(getResources().getColor(R.color.green_text_color));
				verticalLineBtn.setId(requestsResStartId + (recCnt * 9 + 3));
				rLayout.addView(verticalLineBtn);
				// For the line end

				// For the end point
				endPointTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The end point sits below the bar (offset 3). It gets no id because nothing is
				// positioned relative to it.
				endPointTvParams.addRule(RelativeLayout.BELOW, requestsResStartId + (recCnt * 9 + 3));

				final TextView endPointTv = new TextView(mContext);
				endPointTv.setLayoutParams(endPointTvParams);
				endPointTv.setGravity(Gravity.LEFT);
				endPointTv.setTextSize(12);
				endPointTv.setSingleLine();
				rLayout.addView(endPointTv);

				String endPointStr =  "<font size=10 color=#ff404040>" + Html.escapeHtml(toStr) + "</font>" ;

				endPointTv.setText(endPointStr, TextView.BufferType.SPANNABLE);
				// RelativeSize proportion to the previously displayed text in
				// this TextView.
				endPointTv.setText(Html.fromHtml(endPointStr), TextView.BufferType.SPANNABLE);
				Spannable endSpan = (Spannable) endPointTv.getText();
				endSpan.setSpan(new RelativeSizeSpan(0.8f), 0,
						endPointTv.getText().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				endPointTv.setTextColor(Color.parseColor("#404040"));
				// For the end point end

				localBackGroundLlyt.addView(rLayout);

				LinearLayout frameBgLinearLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams lclLinearLayoutFrameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				frameBgLinearLayout.setLayoutParams(lclLinearLayoutFrameParams);
				lclLinearLayoutFrameParams.weight = 0.3f;

				FrameLayout.LayoutParams lclFrameLayoutParams = new FrameLayout.LayoutParams(width, height);
				// A 5x5 spacer between the SMS and call frames.
				FrameLayout.LayoutParams dummyFrameLayoutParams = new FrameLayout.LayoutParams(5, 5);
				lclFrameLayoutParams.gravity = Gravity.CENTER;

				FrameLayout smsImgFrameLayout = new FrameLayout(mContext);
				FrameLayout dummyFrameLayout = new FrameLayout(mContext);
				FrameLayout callImgFrameLayout = new FrameLayout(mContext);

				// These ids are what the click listeners below divide to recover the row index.
				smsImgFrameLayout.setId(requestsResStartId + (recCnt * 9 + 4));
				callImgFrameLayout.setId(requestsResStartId + (recCnt * 9 + 5));

				smsImgFrameLayout.setLayoutParams(lclFrameLayoutParams);
				dummyFrameLayout.setLayoutParams(dummyFrameLayoutParams);
				callImgFrameLayout.setLayoutParams(lclFrameLayoutParams);

				smsImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);
				callImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);

				FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imageViewParams.gravity = Gravity.CENTER;

				ImageView lclSmsImageView = new ImageView(mContext);
				ImageView lclCallImageView = new ImageView(mContext);

				lclSmsImageView.setId(requestsResStartId + (recCnt * 9 + 6));
				lclCallImageView.setId(requestsResStartId + (recCnt * 9 + 7));

				lclSmsImageView.setLayoutParams(imageViewParams);
				lclSmsImageView.setImageResource(R.mipmap.ic_message);
				smsImgFrameLayout.addView(lclSmsImageView);

				lclCallImageView.setLayoutParams(imageViewParams);
				lclCallImageView.setImageResource(R.mipmap.ic_call);
				callImgFrameLayout.addView(lclCallImageView);

				frameBgLinearLayout.addView(smsImgFrameLayout);
				frameBgLinearLayout.addView(dummyFrameLayout);
				frameBgLinearLayout.addView(callImgFrameLayout);
				// Click Listener's
				rLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// recCnt changes on every loop pass, so the listener cannot capture it;
						// the row index is recovered from the view id instead. For row 2: (6026 -
						// 6000) / 9 = 2 with integer division.
						int index = (v.getId()- requestsResStartId)/9;
						RideRequestsListObject RequestRideObj =  gRideMatchedRequestArrList.get(index);

						// Opens the requester profile with the ride's shortened pickup and drop,
						// the request's ticket and the request object itself.
						Intent profileIntent = new Intent(getActivity(), RequesterProfileActivity.class);
						profileIntent.putExtra("riderpickup", riderPickupStr);
						profileIntent.putExtra("riderdrop", riderDropStr);
						profileIntent.putExtra("ticket", RequestRideObj.getTicket());

						profileIntent.putExtra("matchedReqObj", RequestRideObj);
						startActivity(profileIntent);
					}
				});
				callImgFrameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Get the Index number
						int index = (v.getId()- requestsResStartId)/9;

						// With the call frame id at offset 5, row 1 gives (6014 - 6000) / 9 = 1.
						// ACTION_CALL dials immediately and needs the CALL_PHONE permission.
						requestNameStr =  gRideMatchedRequestArrList.get(index).getName();
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+ gRideMatchedRequestArrList.get(index).getPhone()));
						startActivity(intent);
					}
				});

				smsImgFrameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Get the Index number
						int index = (v.getId()- requestsResStartId)/9;

						// With the SMS frame id at offset 4, row 1 gives (6013 - 6000) / 9 = 1.
						// ACTION_VIEW on an "sms:" URI opens a messaging app with "Hi" prefilled.
						requestNameStr =  gRideMatchedRequestArrList.get(index).getName();
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse("sms:" +  gRideMatchedRequestArrList.get(index).getPhone()));
						sendIntent.putExtra("sms_body", "Hi");
						startActivity(sendIntent);
					}
				});

				// click listeners end
				LinearLayout localDummyLyt = new LinearLayout(mContext);
				localDummyLyt.setOrientation(LinearLayout.HORIZONTAL);

				// A 2px grey divider that spans the width. Its margins are set on the params
				// object after it has been attached to the button.
				LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
				Button dummyButton = new Button(mContext);
				dummyButton.setLayoutParams(dummyParams);
				dummyButton.setBackgroundResource(R.color.grey_color);
				localDummyLyt.addView(dummyButton);
				// params
				dummyParams.setMargins(3, 15, 16, 15);

				// The action block is added after the info block, so the actions appear on the
				// right.
				localBackGroundLlyt.addView(frameBgLinearLayout);
				// ading to main layout
				rideRequestListLlyt.addView(localBackGroundLlyt);
				// A divider follows every row, including the last one.
				rideRequestListLlyt.addView(localDummyLyt);

			}
		}catch (Exception Ex){
			// The toast is shown for any exception here, including a bad seat count or a missing
			// resource.
			Log.v(ErrorMessageClass.getLogTag(), "Index Exception occured ="+ Ex);
			displayMyToastMsg("Server not responding, please call customer support");
			Throwable thr = new Throwable();
			thr.fillInStackTrace();
			StackTraceElement[] stacktrace = thr.getStackTrace();
			sendErrorEmail(Ex, mContext.getClass().getSimpleName() , stacktrace[0].getMethodName(), "MyPostRideCancelledFragment");
		}
	}

	/**
	 * When shown by a pager while the flag is set, the flag is cleared before fetching, so a later
	 * onResume will not fetch again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.v("360Ride","MyPostRidesHistoryFragment Completed Visible");

			if (MyPostRidesHistoryFragment.isPostCompleted) {
				MyPostRidesHistoryFragment.isPostCompleted = false;
				check_network();
			}
		}
	}

	/**
	 * Same flag check as setUserVisibleHint. Whichever of the two runs first while the flag is
	 * true performs the one fetch.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Log.v("360Ride","MyPostRidesHistoryFragment Completed Resume");

		if (MyPostRidesHistoryFragment.isPostCompleted) {
			MyPostRidesHistoryFragment.isPostCompleted = false;
			check_network();
		}
	}

	/**
	 * Sends a report only when a connection is available. It sets the static context on
	 * MailExceptionTask and passes a summary such as "User ID: Mobile -<id>$<class> -> <fragment>
	 * -> <method>" along with the exception.
	 */
	public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName){
		NetworkStatus networkStatClassObj = new NetworkStatus();// Create New Object
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);

		if(isNetworkAvailable) {
			MailExceptionTask.context = mContext.getApplicationContext();
			new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -"+ userIdStr+"$"+ classname+" -> "   + FragmentName + " -> "  + methodname, e);
		}
	}
}
