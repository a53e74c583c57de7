/*
 * Shows the signed-in user's past ride requests from a server, and the matched riders of a ride
 * the user taps. On activity creation it reads the user id and transaction id from the "userData"
 * preferences, then check_network sends a Volley GET. The reply string goes to
 * Three60RideGetRequestRidesBookingsTaskResult, which rebuilds reqUpcomingList and binds it to the
 * list view. Tapping a row stores selectedPosition and the ride's matched posts, and
 * showBookingDetails then builds a status label and one row per matched rider, with profile, call
 * and SMS actions. The static MyRidesHistoryFragment.isRideEdited flag decides whether loading
 * happens at creation or when the fragment next becomes visible.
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
import com.jalsaro.ride.adapters.PostMatchlistObject;
import com.jalsaro.ride.adapters.RequestRideAdapter;
import com.jalsaro.ride.adapters.RequestRidesListObject;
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
 * Holds the list and detail views in one layout and switches between them by visibility. The
 * detail panel is filled from the same in-memory list that backs the adapter.
 */
public class MyRideCompletedFragment extends Fragment {

	/**
	 * Label passed to sendErrorEmail, so error reports say which fragment failed.
	 */
	String gFragmentName="MyRideCompletedFragment";

	RelativeLayout posted_ride_details_scroll_view_rlyt;
	Context mContext;
	ImageView  goBackImgView;
	RelativeLayout   tmpRlyt;

	
	TextView ride_trip_type_tv;
	TextView ride_date_time_tv;
	TextView myrides_from_tv;
	TextView myrides_to_tv;
	TextView cancelRideTv;
	TextView editRideTv;
	/**
	 * Base for the ids of generated views. Matched post i gets the nine ids base+9i+0 through
	 * base+9i+8, and the click handlers recover i as (id-base)/9. For example, with i=2 the row
	 * container gets 7000+26=7026, and (7026-7000)/9 gives 2.
	 */
	int requestsResStartId=7000;
	String emailStr, nameStr, mobileNumberStr, genderStr;
	SharedPreferences sharedPreferences;
	/**
	 * Filled from the "mobile" preference and sent as userID in the history request. It stays
	 * empty if the preference file or the mobile value is missing.
	 */
	String userIdStr = "";
	String txnIdStr = "";
	/**
	 * Set by the background step of each AsyncTask when it catches an exception. The invoice and
	 * report tasks read it in onPostExecute and reset it there. It is one field shared by all
	 * tasks of this fragment.
	 */
	boolean isExceptionCame = false;
	/**
	 * Read after a successful load. When true, the row at selectedPosition is clicked again
	 * programmatically, and both values are then reset.
	 */
	boolean isAutoRefresh=false;
	/**
	 * Stays -1 until a row is tapped. showBookingDetails reads reqUpcomingList at this index, so
	 * the tap handler must set it first.
	 */
	int selectedPosition=-1;
	String mainTicketCodeStr=null;
	String tmpTicketCodeStr=null;
	String requestNameStr="";

	/**
	 * One entry per history record, in server order, so list positions match indices here. The
	 * parser clears and refills it on each successful load.
	 */
	ArrayList<RequestRidesListObject> reqUpcomingList;
	/**
	 * Matched posts of the currently shown ride. The call, SMS and profile handlers index into it
	 * with the counter decoded from the view id.
	 */
	ArrayList<PostMatchlistObject>    gMatchedPostsArrList;

	RequestRideAdapter  req_ride_adapter;
	View rootView;
	/**
	 * Status label currently attached to tmpRlyt. Kept so the next showBookingDetails call can
	 * remove it before adding a new one.
	 */
	View bookingStatusView;
	/**
	 * Created on first use in check_network and stopped in onDestroy.
	 */
	RequestQueue historyQueue;
	View view;
	ListView  ridesListView;
	

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout and looks up a few views. Listeners and data loading are set up
		// later in onActivityCreated.
		rootView = inflater.inflate(R.layout.fragment_myrequest_rides, container, false);
		ridesListView = (ListView) rootView.findViewById(R.id.posted_rides_listview_id);
		cancelRideTv= (TextView)rootView.findViewById(R.id.ride_cancel_post_tv_id);
		editRideTv= (TextView)rootView.findViewById(R.id.ride_post_edit_tv_id);
		tmpRlyt=(RelativeLayout)rootView.findViewById(R.id.posted_ride_details_title_rlayout_id);
		// Clearing the flag here means the check at the end of onActivityCreated loads the history
		// each time the view is created.
		MyRidesHistoryFragment.isRideEdited=false;
		return rootView;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onActivityCreated assigns the context again, so either call leaves it set before any
		// network work.
		mContext = getActivity();  
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();  
		ridesListView = (ListView) getView().findViewById(R.id.posted_rides_listview_id);
		goBackImgView=(ImageView)getView().findViewById(R.id.posted_ride_details_goback_imgview_id);
		// Returns from the detail panel to the list. The panel field is assigned a few lines
		// below, which works because this handler only runs on a later click.
		goBackImgView.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) 
			{
				ridesListView.setVisibility(View.VISIBLE);
				posted_ride_details_scroll_view_rlyt.setVisibility(View.GONE);
			}
		});
		ride_trip_type_tv=(TextView)getView().findViewById(R.id.ride_trip_type_tv_id);
		posted_ride_details_scroll_view_rlyt=(RelativeLayout)getView().findViewById(R.id.posted_ride_details_scroll_view_rlyt_id);
		myrides_from_tv=(TextView)getView().findViewById(R.id.myrides_from_tv_id);
		myrides_to_tv=(TextView)getView().findViewById(R.id.myrides_to_tv_id);
		ride_date_time_tv=(TextView)getView().findViewById(R.id.ride_date_time_tv_id);
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		reqUpcomingList = new ArrayList<RequestRidesListObject>();
		sharedPreferences = PreferenceManager .getDefaultSharedPreferences(mContext);
		// This replaces the default preferences fetched just above, so only the "userData" file is
		// read below.
		sharedPreferences = mContext.getSharedPreferences("userData",Context.MODE_PRIVATE);
		if (sharedPreferences != null) 
		{
			// Fields are read only when the preference file exists on disk and holds a non-empty
			// mobile number. Otherwise the name, email, mobile and gender fields stay null, and
			// the user id and transaction id stay empty.
			File file = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
			if (file.exists() && !sharedPreferences.getString("mobile", "").equalsIgnoreCase(""))
			{
				nameStr = sharedPreferences.getString("name", "");
				userIdStr = sharedPreferences.getString("mobile", "");
				mobileNumberStr = sharedPreferences.getString("mobile","");
				emailStr = sharedPreferences.getString("email", "");
				genderStr= sharedPreferences.getString("gender","");
				txnIdStr=sharedPreferences.getString("txnID", "");
			}
		}
		// Swaps the list for the detail panel and fills its header from the tapped record. The
		// cancel and edit actions are hidden on this screen.
		ridesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long l) 
			{ 
				selectedPosition=position;
				RequestRidesListObject reqRideObj=reqUpcomingList.get(position);
				posted_ride_details_scroll_view_rlyt.setVisibility(View.VISIBLE);
				ridesListView.setVisibility(View.GONE);
				mainTicketCodeStr=reqRideObj.getTicket();
				ride_trip_type_tv.setText(reqRideObj.getTtype() +"  (Requested Seats:"+reqRideObj.getPsngs()+")");
				ride_date_time_tv.setText(reqRideObj.getDate() + " at " + reqRideObj.getTime() );
				String fromStr = RideValidations.getTruncatedLocationStr(reqRideObj.getFrom());
				String toStr = RideValidations.getTruncatedLocationStr(reqRideObj.getTo());
				myrides_from_tv.setText(fromStr);
				myrides_to_tv.setText(toStr);
				// Must be assigned before showBookingDetails, which builds its rows from this
				// list.
				gMatchedPostsArrList=reqRideObj.getMatchedPostsListArr();
				cancelRideTv.setVisibility(View.GONE);
				editRideTv.setVisibility(View.GONE);
				showBookingDetails(reqRideObj.getTicket());
			}	
		});
		// If another screen has flagged an edit, loading waits for setUserVisibleHint, which
		// clears the flag and reloads.
		if(!MyRidesHistoryFragment.isRideEdited)
		check_network();
		
	}
	/**
	 * Reads the whole response body as text in 1024-character chunks, with a 40-second connect
	 * timeout. Any exception is logged, reported by email and rethrown, so callers can map its
	 * type to a result code. The connection is disconnected in the finally block on both paths.
	 */
	private String downloadContent(String myurl) throws IOException
	{
		HttpURLConnection conn = null;    
		InputStreamReader in = null;
		StringBuilder tmpStringBuilder=new StringBuilder(); 
		try
		{
			URL url = new URL(myurl.toString());  
			conn = (HttpURLConnection)url.openConnection();            
			conn.setConnectTimeout(40000); 
			in = new InputStreamReader(conn.getInputStream());             
			int read;
			char[] buff = new char[1024];

			while((read=in.read(buff)) != -1) 
			{
				tmpStringBuilder.append(buff,0,read);
			}
		}
		catch(Exception ex)
		{
			Log.e("360RIDE","Unknown Error in MyRides Completed() Exception : ", ex);
			// Frame 0 of a Throwable created here is this method, so the report names
			// "downloadContent" as the failing method.
			Throwable stack = new Throwable().fillInStackTrace();
			StackTraceElement[] trace = stack.getStackTrace(); 
			sendErrorEmail(ex,mContext.getClass().getSimpleName(),trace[0].getMethodName(),gFragmentName);
			throw ex;
		}
		finally
		{
			if (conn != null) 
			{
				conn.disconnect();
			}
		}
		return tmpStringBuilder.toString();
	}
	/**
	 * Decodes the stream as UTF-8 with a single read call into a buffer of length response. The
	 * returned string always has exactly response characters, and any unfilled slots are zero
	 * characters.
	 */
	public String convertInputStreamToString(InputStream is,int response) throws IOException, UnsupportedEncodingException
	{    
		Reader reader = new InputStreamReader(is, "UTF-8");
		char [] buffer=new char[response];
		reader.read(buffer);
		String jsonString = new String(buffer);
		return jsonString;
	}
	/**
	 * Builds the detail panel for the ride at selectedPosition: a vertical status label beside the
	 * header, then one row per matched post with a grey divider after each. Any exception shows a
	 * support toast and returns. Views added before the failure stay on screen.
	 */
	public void showBookingDetails(String ticketCodeStr)
	{
		try
		{
			RequestRidesListObject reqRideObj=reqUpcomingList.get(selectedPosition);
			RelativeLayout.LayoutParams lclLayoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lclLayoutParams.setMargins(0, 16, 16, 0);
			VerticalLabelView bookingStatusTv=new VerticalLabelView(mContext,tmpRlyt.getHeight());
			bookingStatusTv.setBackgroundResource(R.color.red_text_color);
			// Status mapping: "Completed" in any case gives COMPLETED on red, and any status
			// containing "cancelled" gives CANCELLED on red. Anything else is shown upper-cased on
			// green, for example "Pending" becomes PENDING.
			if(reqRideObj.getStatus().equalsIgnoreCase("Completed"))
			{
				bookingStatusTv.setText("COMPLETED");
			}else if(reqRideObj.getStatus().toLowerCase().contains("cancelled"))
			{
				bookingStatusTv.setText("CANCELLED");
			}else{
				bookingStatusTv.setText(reqRideObj.getStatus().toUpperCase());
				bookingStatusTv.setBackgroundResource(R.color.green_text_color);
			}

			// Without this removal, each tap would stack another label in the header.
			if(bookingStatusView!=null)
			{
				tmpRlyt.removeView(bookingStatusView);
			}
			bookingStatusView=bookingStatusTv;
			tmpRlyt.addView(bookingStatusTv, lclLayoutParams);
			bookingStatusTv.setTextColor(Color.parseColor("#FFFFFF"));
			bookingStatusTv.setMinimumHeight(tmpRlyt.getHeight());
			// These rules are added after addView, but they go into the same params object, so
			// they apply at the next layout pass. Each addRule call for the same verb replaces the
			// earlier anchor, so only the last LEFT_OF rule takes effect.
			lclLayoutParams.addRule(RelativeLayout.BELOW,R.id.ride_trip_type_tv_id);
			lclLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ride_date_time_tv_id);
			lclLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.postride_from_place_tv_id);
			lclLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.postride_to_place_tv_id);
			lclLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ride_seats_cnt_and_rate_tv_id);

			tmpTicketCodeStr=ticketCodeStr;

			LinearLayout rideRequestListLlyt =  (LinearLayout)rootView.findViewById(R.id.posted_ride_details_descrption_layout_id);
			rideRequestListLlyt.setVisibility(View.GONE);

			rideRequestListLlyt.setOrientation(LinearLayout.VERTICAL);
			rideRequestListLlyt.setVisibility(View.VISIBLE);
			// Clears the rows built for the previously selected ride.
			rideRequestListLlyt.removeAllViews();
			int lclImageHeight=(int)mContext.getResources().getDimension(R.dimen.big_circle_height_50);
			int lclImageWidth=(int)mContext.getResources().getDimension(R.dimen.big_circle_width_50);
			// A ride without a matched-post list gets an empty panel apart from the status label.
			if(gMatchedPostsArrList!=null)
			{
				for(int recCnt=0; recCnt<gMatchedPostsArrList.size(); recCnt++)
				{
					ViewGroup.LayoutParams LinearLayoutParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					//Relative layout
					LinearLayout.LayoutParams rLayoutParams= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
					LinearLayout  localBackGroundLlyt=new LinearLayout(mContext);
					localBackGroundLlyt.setOrientation(LinearLayout.HORIZONTAL);
					localBackGroundLlyt.setGravity(Gravity.CENTER|Gravity.LEFT);
					localBackGroundLlyt.setLayoutParams(LinearLayoutParams);
					localBackGroundLlyt.setWeightSum(1.0f);
					//Relative layout
					RelativeLayout rLayout=new RelativeLayout(mContext);
					rLayoutParams.weight=0.7f;
					rLayout.setLayoutParams(rLayoutParams);
					rLayout.setGravity(Gravity.LEFT);
					// Offset 8 is the row container. Its click handler decodes (9i+8)/9 = i.
					rLayout.setId(requestsResStartId+((recCnt*9)+8));

					RelativeLayout.LayoutParams lclLayoutParams1= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams lclLayoutParams2= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams lclLayoutParams3= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams lclLayoutParams4= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					//vertical line
					int actualHeight		=(int)mContext.getResources().getDimension(R.dimen.veritcal_line_height);
					int lineWidth			=(int)mContext.getResources().getDimension(R.dimen.veritcal_line_width);
					int leftMargin			=(int)mContext.getResources().getDimension(R.dimen.veritcal_line_left_margin);
					RelativeLayout.LayoutParams lclLayoutParams6= new RelativeLayout.LayoutParams(lineWidth,actualHeight);
					lclLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lclLayoutParams1.setMargins(0, 0, 10, 0);
					TextView nameTv=new TextView(mContext);
					nameTv.setId(requestsResStartId+((recCnt*9)+0));
					nameTv.setGravity(Gravity.LEFT);
					nameTv.setLayoutParams(lclLayoutParams1);
					nameTv.setTextSize(16);
					rLayout.addView(nameTv);
					String nameStr = "<font color=#ff404040>"+gMatchedPostsArrList.get(recCnt).getName()+"</font>";
					nameTv.setText(Html.fromHtml(nameStr), TextView.BufferType.SPANNABLE);
					Spannable spantripType = (Spannable)nameTv.getText();
					// Scales the whole name to 90% of the 16sp size, about 14.4sp.
					spantripType.setSpan(new RelativeSizeSpan(0.90f), 0, nameTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					nameTv.setTextColor(Color.parseColor("#404040"));

					//gender and age
					lclLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// Refers to the name view of this same row. Ids are unique per row because
					// each post reserves its own nine slots.
					lclLayoutParams2.addRule(RelativeLayout.BELOW,requestsResStartId+((recCnt*9)+0));
					lclLayoutParams2.setMargins(0, 0, 10, 0);
					TextView genderAgeTv=new TextView(mContext);
					genderAgeTv.setId(requestsResStartId+((recCnt*9)+1));
					genderAgeTv.setGravity(Gravity.LEFT);
					genderAgeTv.setLayoutParams(lclLayoutParams2);
					genderAgeTv.setTextSize(12);
					rLayout.addView(genderAgeTv);
					String genderAgeStr ="";
					// Occupation "NA" or "Not Available" shows only the gender. Otherwise the text
					// reads " Engineer, Male" for occupation Engineer and gender Male, with a
					// leading space.
					if(gMatchedPostsArrList.get(recCnt).getOccupation().equalsIgnoreCase("NA") || gMatchedPostsArrList.get(recCnt).getOccupation().equalsIgnoreCase("Not Available"))
					{
						genderAgeStr = "<font color=#ff404040>"+gMatchedPostsArrList.get(recCnt).getGender()+"</font>";
					}else{
						genderAgeStr = "<font color=#ff404040> "+gMatchedPostsArrList.get(recCnt).getOccupation()+", "+gMatchedPostsArrList.get(recCnt).getGender()+"</font>";
					}
					genderAgeTv.setText(Html.fromHtml(genderAgeStr), TextView.BufferType.SPANNABLE);
					Spannable spanDateTime = (Spannable)genderAgeTv.getText();
					spanDateTime.setSpan(new RelativeSizeSpan(0.80f), 0, genderAgeTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					genderAgeTv.setTextColor(Color.parseColor("#404040"));
					//from
					lclLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lclLayoutParams3.addRule(RelativeLayout.BELOW,requestsResStartId+((recCnt*9)+1));
					TextView startPointTv=new TextView(mContext);
					startPointTv.setLayoutParams(lclLayoutParams3);
					startPointTv.setGravity(Gravity.LEFT);
					startPointTv.setTextSize(12);
					startPointTv.setSingleLine();
					startPointTv.setId(requestsResStartId+((recCnt*9)+2));
					rLayout.addView(startPointTv);
					String startPointStr = "<font size=10 color=#ff404040>"+RideValidations.getTruncatedLocationStr(gMatchedPostsArrList.get(recCnt).getFrom())+"</font>";
					startPointTv.setText(Html.fromHtml(startPointStr), TextView.BufferType.SPANNABLE);
					Spannable fromToSpan = (Spannable)startPointTv.getText();
					fromToSpan.setSpan(new RelativeSizeSpan(0.80f), 0, startPointTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					startPointTv.setTextColor(Color.parseColor("#404040"));

					//green color vertical line.
					lclLayoutParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// Green connector between the start and end points, sized from the line
					// dimensions and placed below the start text.
					lclLayoutParams6.addRule(RelativeLayout.BELOW,requestsResStartId+((recCnt*9)+2));
					lclLayoutParams6.leftMargin=leftMargin;
					Button verticalLineBtn=new Button(mContext);
					verticalLineBtn.setLayoutParams(lclLayoutParams6);
					verticalLineBtn.setGravity(Gravity.LEFT);
					verticalLineBtn.setBackgroundColor(getResources().getColor(R.color.green_text_color));
					verticalLineBtn.setId(requestsResStartId+((recCnt*9)+3));
					rLayout.addView(verticalLineBtn);

					//end point
					lclLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// The end-point view gets no id, because nothing is laid out relative to it.
					lclLayoutParams4.addRule(RelativeLayout.BELOW,requestsResStartId+((recCnt*9)+3));
					TextView endPointTv=new TextView(mContext);
					endPointTv.setLayoutParams(lclLayoutParams4);
					endPointTv.setGravity(Gravity.LEFT);
					endPointTv.setTextSize(12);
					endPointTv.setSingleLine();
					rLayout.addView(endPointTv);
					String endPointStr = "<font size=10 color=#ff404040>"+RideValidations.getTruncatedLocationStr(gMatchedPostsArrList.get(recCnt).getTo())+"</font>";
					endPointTv.setText(Html.fromHtml(endPointStr), TextView.BufferType.SPANNABLE);
					Spannable endSpan = (Spannable)endPointTv.getText();
					endSpan.setSpan(new RelativeSizeSpan(0.80f), 0, endPointTv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					endPointTv.setTextColor(Color.parseColor("#404040"));

					localBackGroundLlyt.addView(rLayout);
					LinearLayout frameBgLinearLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams lclLinearLayoutFrameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
					frameBgLinearLayout.setLayoutParams(lclLinearLayoutFrameParams);
					lclLinearLayoutFrameParams.weight=0.3f;
					// Both icon frames share one params object, with the same size and centered
					// gravity. A 5x5 empty frame sits between them as a spacer.
					FrameLayout.LayoutParams lclFrameLayoutParams=new FrameLayout.LayoutParams(lclImageWidth,lclImageHeight);
					FrameLayout.LayoutParams dummyFrameLayoutParams=new FrameLayout.LayoutParams(5,5);
					lclFrameLayoutParams.gravity= android.view.Gravity.CENTER;
					FrameLayout smsImgFrameLayout=new FrameLayout(mContext);
					FrameLayout dummyFrameLayout=new FrameLayout(mContext);
					FrameLayout callImgFrameLayout=new FrameLayout(mContext);
					smsImgFrameLayout.setId(requestsResStartId+((recCnt*9)+4));
					callImgFrameLayout.setId(requestsResStartId+((recCnt*9)+5));
					smsImgFrameLayout.setLayoutParams(lclFrameLayoutParams);
					dummyFrameLayout.setLayoutParams(dummyFrameLayoutParams);
					callImgFrameLayout.setLayoutParams(lclFrameLayoutParams);
					smsImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);
					callImgFrameLayout.setBackgroundResource(R.drawable.dynamic_button_light_white_color);
					View lclItemView = ridesListView.getChildAt(selectedPosition);
					FrameLayout.LayoutParams imageViewParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

					imageViewParams.gravity= android.view.Gravity.CENTER;
					ImageView lclSmsImageView=new ImageView(mContext);
					ImageView lclCallImageView=new ImageView(mContext);
					lclSmsImageView.setId(requestsResStartId+((recCnt*9)+6));
					lclCallImageView.setId(requestsResStartId+((recCnt*9)+7));
					lclSmsImageView.setLayoutParams(imageViewParams);

					lclSmsImageView.setImageResource(R.mipmap.ic_message);
					smsImgFrameLayout.addView(lclSmsImageView);
					lclCallImageView.setLayoutParams(imageViewParams);

					lclCallImageView.setImageResource(R.mipmap.ic_call);
					callImgFrameLayout.addView(lclCallImageView);
					frameBgLinearLayout.addView(smsImgFrameLayout);
					frameBgLinearLayout.addView(dummyFrameLayout);
					frameBgLinearLayout.addView(callImgFrameLayout);
					// Opens the rider profile for this post and passes the post object with status
					// "Completed".
					rLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int counter= (v.getId()-requestsResStartId)/9;
							PostMatchlistObject postObj= gMatchedPostsArrList.get(counter);
							Intent profileIntent=new Intent(getActivity(), RiderProfileActivity.class);
							profileIntent.putExtra("where", "myrides");
							profileIntent.putExtra("status", "Completed");
							profileIntent.putExtra("matchedPostOnj", postObj);
							startActivity(profileIntent);
						}
					});
					// Offset 5 decodes to the row index. For example, row 1 has id 7000+9+5=7014,
					// and (7014-7000)/9 gives 1. ACTION_CALL dials directly and needs the phone
					// permission at runtime.
					callImgFrameLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int counter= (v.getId()-requestsResStartId)/9;
							requestNameStr=gMatchedPostsArrList.get(counter).getName();
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+gMatchedPostsArrList.get(counter).getPhone()));
							startActivity(intent);
						}
					});
					// Opens the messaging app for the post's phone number with "Hi" prefilled. The
					// offset-4 id decodes to the row index the same way as the call frame.
					smsImgFrameLayout.setOnClickListener(new View.OnClickListener() 
					{

						@Override
						public void onClick(View v) 
						{
							int counter= (v.getId()-requestsResStartId)/9;
							requestNameStr=gMatchedPostsArrList.get(counter).getName();
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							sendIntent.setData(Uri.parse("sms:"+gMatchedPostsArrList.get(counter).getPhone()));
							String message = "Hi";
							sendIntent.putExtra("sms_body", message);
							startActivity(sendIntent);
						}
					});

					//dummy layout
					LinearLayout localDummyLyt=new LinearLayout(mContext);
					localDummyLyt.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 2);
					Button dummyButton=new Button(mContext);
					dummyButton.setLayoutParams(dummyParams);
					dummyButton.setBackgroundResource(R.color.grey_color);
					localDummyLyt.addView(dummyButton);
					dummyParams.setMargins(3, 15, 16, 15);
					// For a pending ride the contact icons are not added and the details take the
					// full width. Other statuses get the icon column at weight 0.3 beside the 0.7
					// details.
					if(reqRideObj.getStatus().equalsIgnoreCase("Pending"))
					{
						lclLinearLayoutFrameParams.weight=0;
						rLayoutParams.weight=1.0f;
					}else
					{
						localBackGroundLlyt.addView(frameBgLinearLayout);		

					}
					// Each post adds its row followed by a 2-pixel grey divider with margins.
					rideRequestListLlyt.addView(localBackGroundLlyt);
					rideRequestListLlyt.addView(localDummyLyt);

				}
			}
		}	catch (Exception Ex )
		{
			Log.v( ErrorMessageClass.getLogTag() ,"Index Exception occurred ="+Ex);
			displayMyToastMsg("Server not responding, please call customer support");
			return ;
		}
	}
	/**
	 * Turns the invoice request reply into a toast. "error" means no connection, and "null", empty
	 * or null input goes through the network check. Otherwise the first object of a JSON array
	 * decides the outcome: "true" confirms the email, and "false" maps known reasons to messages
	 * and shows unknown reasons verbatim. Any other result value shows nothing.
	 */
	private void requestInvoiceTaskResult(String res)
	{
		if (res != null) 
		{
			if(res.equals("error"))
			{
				displayMyToastMsg("No internet connection, please check");
				return;
			}else
			{
				if(!res.equalsIgnoreCase("null"))
				{
					if (!res.equals(""))
					{
						try
						{
							JSONArray JSONArrayObj = new JSONArray(res);
							if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
							{
								displayMyToastMsg("Your invoice has been sent to registered email, Thank you!");
							}else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
							{
								if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("BOOKING NOT FOUND"))
								{
									displayMyToastMsg("Please call customer support for invoice");
									return;
								}else
								{
									if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID TXN ID"))
									{
										displayMyToastMsg("Your session expired, please login");
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER"))
									{
										displayMyToastMsg("You are not a active user");
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER"))
									{
										displayMyToastMsg("You are not a valid user");
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
									{
										displayMyToastMsg("Server not responding, please call customer support");
									}else{
										displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
									}
									return;
								}
							}
						}catch (Exception ex)
						{
							// A parse failure shows a message derived from the exception, or the
							// no-internet message when offline.
							checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
						}
					}else
					{
						checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
						return;
					}
				}else
				{
					checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
					return;
				}
			}
		}else
		{
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
			return;
		}
	}	
	/**
	 * Turns the complaint submission reply into a centered toast. The message depends on the first
	 * array element's "result" and, when it is "false", on "reason". Results other than "true" or
	 * "false" and unrecognised reasons share one generic support message.
	 */
	private void reportIssueOnPastBookingTaskResult(String res)
	{
		if(res.equals("error"))
		{
			displayMyToastMsg("There is an issue with the internet, please check");
			return;
		}else
		{
			if(res!= "")
			{
				try
				{
					JSONArray JSONArrayObj = new JSONArray(res);
					Toast toast;

					if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						toast = Toast.makeText(mContext, "We received your complaint, we get back to you soon. ", Toast.LENGTH_LONG);
					}else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) 
					{
						if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID TXN ID"))
						{
							toast = Toast.makeText(mContext, "Sorry, somebody is logged in after you logged, Please logout and try", Toast.LENGTH_SHORT);
						}else
							if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER"))
							{
								toast = Toast.makeText(mContext, "You are not a valid user", Toast.LENGTH_SHORT);
							}else
								if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("BOOKING NOT FOUND"))
								{
									toast = Toast.makeText(mContext, "Booking Id not found", Toast.LENGTH_SHORT);
								}else
									if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID DATA"))
									{
										toast = Toast.makeText(mContext, "server not responding, please call customer support", Toast.LENGTH_SHORT);
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
									{
										toast = Toast.makeText(mContext, "server not responding, please call customer support, Please check again", Toast.LENGTH_SHORT);
									}else{
										toast = Toast.makeText(mContext, "server not responding, please call customer support, Please check again", Toast.LENGTH_SHORT);
									}
					}else
					{
						toast = Toast.makeText(mContext, "server not responding, please call customer support, Please check again", Toast.LENGTH_SHORT);
					}
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}catch (Exception e)
				{
					displayMyToastMsg("server not responding, please call customer support");
					return;
				}
			}
			else{
				displayMyToastMsg("server not responding, please call customer support");
				return;
			}
		}
	}
	public void displayMyToastMsg(String msgStr)
	{
		// Long-duration toast centered on screen. Every user-facing message in this class goes
		// through here, except the complaint replies, which build their own toast.
		Toast toast = Toast.makeText(mContext, msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	@Override
	public void onDestroy() 
	{
		// Stopping the queue halts its dispatchers, so replies are not delivered to a destroyed
		// fragment. Nulling it lets check_network create a new queue later.
		if(historyQueue!=null)
		{
			historyQueue.stop();
			historyQueue=null;
		}
		super.onDestroy();
	}
	/**
	 * Fetches the user's past bookings when the device reports a connection, and otherwise just
	 * toasts. The request asks for records from index 0 with state Past, using the stored user id
	 * and transaction id. Volley delivers the reply on the main thread, where the parser can touch
	 * views.
	 */
	public void check_network() 
	{
		try
		{
			NetworkStatus networkStatClassObj = new NetworkStatus();
			boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);

			if (!isNetworkAvailable)
			{
				displayMyToastMsg("No internet connection, please check");
			} else 
			{
				// The queue is reused across reloads, such as those triggered by
				// setUserVisibleHint.
				if(historyQueue==null)
				{
					historyQueue = Volley.newRequestQueue(mContext);
				}
				final RequestQueue queue = historyQueue;
				String postReceiverUrl = "https://www.rideserver.example//MyServlet?action=threeSixtyRequestRideCustomerBookingHistoryNew&userID="+userIdStr+"&startCount=0&txnID="+txnIdStr+"&state=Past";
				JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
						postReceiverUrl, null,
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("", response.toString());
						System.out.println("response "+response.toString());
						Three60RideGetRequestRidesBookingsTaskResult(response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("", "Error: " + error.getMessage());
						// The message is replaced by the no-internet text if the device is
						// offline.
						checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
					}
				});

				// add the request object to the queue to be executed
				queue.add(req);
			}
		}catch(Exception e)
		{
			// Frame 0 names check_network as the failing method in the report.
			Throwable stack = new Throwable().fillInStackTrace();
			StackTraceElement[] trace = stack.getStackTrace(); 			
			sendErrorEmail(e,mContext.getClass().getSimpleName(),trace[0].getMethodName(),gFragmentName);
		}
	}
	/**
	 * AsyncTask path for loading rides through downloadContent with a blocking progress dialog.
	 * Failures become short codes instead of exceptions.
	 */
	private class Three60RideGetRequestRidesTask extends AsyncTask<String, Void, String> 
	{

		ProgressDialog dialog;
		@Override
		protected void onPreExecute() 
		{
			dialog=new ProgressDialog(mContext);
			dialog.setMessage("Please wait, retrieving your rides ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		/**
		 * Catch order matters: ConnectException and SocketTimeoutException are subclasses of
		 * IOException, so they must come before it to get their own codes, 400 and 401.
		 */
		@Override
		protected String doInBackground(String... params) {

			String result="error";
			try
			{
				result= downloadContent(params[0]);
			}catch ( ConnectException ex) 
			{
				isExceptionCame=true;
				result="400";
			}  
			catch (SocketTimeoutException ex)
			{
				isExceptionCame=true;
				result="401";

			} catch (IOException ex) 
			{
				isExceptionCame=true;
				result="402";
			}
			catch ( NullPointerException e ) {
				isExceptionCame=true;
				result="404";
			}catch ( NumberFormatException e) {
				isExceptionCame=true;
				result="405";
			}
			catch ( Exception e) {
				isExceptionCame=true;
				result="403";
			}
			return result;
		}



		@Override
		protected void onPostExecute(String result) 
		{
			// The raw body or error code goes straight to the parser, which handles empty, "null"
			// and "error" text itself.
			Three60RideGetRequestRidesBookingsTaskResult(result);
			dialog.dismiss();
		}


	}
	/**
	 * Parses the history reply. When "result" is true, "records" is an array of arrays. Element 0
	 * of each inner array is the ride, and every later element is a matched post. For example, an
	 * inner array of three objects gives one ride with two matched posts. Any missing key throws,
	 * which abandons the rest of the parse and shows the exception's message.
	 */
	private void Three60RideGetRequestRidesBookingsTaskResult(String res) 
	{

		if (res != null) 
		{
			if ( res.equals("") || res.equalsIgnoreCase("null") || res=="" ) 
			{
				checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
				return;
			}else
			{
				if(res.equalsIgnoreCase("error"))
				{
					displayMyToastMsg("There may be an issue with internet, please check");
					return;
				}else{
					try 
					{
						JSONObject json = new JSONObject(res);

						if (json.get("result").toString().equalsIgnoreCase("true")) {
							JSONArray reqArr = json.getJSONArray("records");
							// Cleared before refilling so repeated loads do not duplicate rides.
							reqUpcomingList.clear();
							for ( int j = 0; j < reqArr.length(); j++) 
							{
								JSONArray detailsArr = reqArr.getJSONArray(j);
								RequestRidesListObject reqRideObj=new RequestRidesListObject();
								ArrayList<PostMatchlistObject> postsMatchedArr=new ArrayList<PostMatchlistObject>();
								for(int k=0; k< detailsArr.length(); k++)
								{
									if(k==0)
									{
										reqRideObj.setTicket( detailsArr.getJSONObject(k).getString("ticket"));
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
									}else{
										PostMatchlistObject postReqListObj=new PostMatchlistObject();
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

										postsMatchedArr.add(postReqListObj);
									}
									// Runs on every pass, so an inner array holding only the ride
									// still gets an empty matched list. An empty inner array never
									// reaches this call.
									reqRideObj.setMatchedPostsListArr(postsMatchedArr);
								}
								reqUpcomingList.add(reqRideObj);
							}
							// A new adapter is bound after each load, so the list shows the
							// freshly parsed records.
							req_ride_adapter = new RequestRideAdapter (getActivity(),reqUpcomingList);
							ridesListView.setAdapter(req_ride_adapter);
							if(isAutoRefresh)
							{
								// Replays the earlier selection so the detail panel shows updated
								// data. The index refers to the rebuilt list.
								ridesListView.performItemClick(ridesListView.getChildAt(selectedPosition), selectedPosition, ridesListView.getAdapter().getItemId(selectedPosition));
								isAutoRefresh=false;
								selectedPosition=-1;
							}
						} else if (json.get("result").toString().equalsIgnoreCase("false") && !json.get("reason").toString().equalsIgnoreCase("NO RECORDS")) 
						{
							if (json.get("reason").toString().equals("SPECIAL_REASON_1")) 
							{
								displayMyToastMsg(json.getString("reason"));
							} else if (json.get("reason").toString().equals("SPECIAL_REASON_2")) 
							{
								displayMyToastMsg(json.getString("reason"));
							} else if (json.get("reason").toString().equalsIgnoreCase("INVALID TXN ID")) 
							{
								displayMyToastMsg("Your session expired, please login again");
							} else if (json.get("reason").toString().equalsIgnoreCase("INVALID USER"))
							{
							}
						}
					} catch (Exception ex) 
					{
						Log.v(ErrorMessageClass.getLogTag(), "Exception "+ex);
						checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
						return;
					}
				}
			}		
		}
		else
		{
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
			return;
		}
	}
	/**
	 * Prefers the no-internet message whenever the device reports no connection, so callers'
	 * messages only appear while online.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg)
	{

		NetworkStatus networkStatClassObj= new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
		if ( ! isNetworkAvailable )
		{
			displayMyToastMsg("There is an issue with the internet, please check");	
			return ;
		}else
		{
			displayMyToastMsg(errorMsg);
			return ;
		}

	}
	/**
	 * Hides the soft keyboard only when the focused view is an EditText. Nothing happens when no
	 * view has focus.
	 */
	public void hideKeyboardIfOpened() 
	{
		if(getActivity().getCurrentFocus()!= null)
		{
			if(getActivity().getCurrentFocus() instanceof EditText)
			{
				InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Sends a complaint request in the background behind a non-cancelable progress dialog.
	 * Failures become codes 401, 402 or 403.
	 */
	private class reportIssueOnPastBookingTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() 
		{
			dialog=new ProgressDialog(mContext);
			dialog.setMessage("Please wait, processing your request ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String result="";
			try
			{
				result= downloadContent(params[0]);
			}  
			catch (SocketTimeoutException ex)
			{
				isExceptionCame=true;
				result="401";
			} catch (IOException ex) 
			{
				isExceptionCame=true;
				result="402";
			}
			catch ( Exception e) {
				isExceptionCame=true;
				result="403";
			}
			return result;
		}


		@Override
		protected void onPostExecute(String result) 
		{
			// The shared flag decides whether the result is an error code, turned into text by
			// ErrorMessageClass, or a server reply. It is reset first so the next task starts
			// clean.
			if(isExceptionCame)
			{
				isExceptionCame=false;
				dialog.dismiss();
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}else
			{
				dialog.dismiss();
				reportIssueOnPastBookingTaskResult(result);	
			}
		}
	}

	/**
	 * Same structure as the complaint task, but the reply goes to requestInvoiceTaskResult.
	 */
	private class requestInvoiceTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog=new ProgressDialog(mContext);
			dialog.setMessage("Please wait, processing your request ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String result="";
			try
			{
				result= downloadContent(params[0]);
			}  
			catch (SocketTimeoutException ex)
			{
				isExceptionCame=true;
				result="401";
			} catch (IOException ex) 
			{
				isExceptionCame=true;
				result="402";
			}
			catch ( Exception e) {
				isExceptionCame=true;
				result="403";
			}
			return result;
		}


		@Override
		protected void onPostExecute(String result) {
			// The branch logic matches the complaint task. The flag is shared, so a flag left set
			// by another task also sends this result down the error path.
			if(isExceptionCame)
			{
				isExceptionCame=false;
				dialog.dismiss();
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}else
			{
				dialog.dismiss();
				requestInvoiceTaskResult(result);		
			}
		}
	}
	/**
	 * Reloads the history when the fragment becomes visible after another screen flags an edit.
	 * The flag is cleared first, so each edit triggers one reload.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && MyRidesHistoryFragment.isRideEdited)
		{
			MyRidesHistoryFragment.isRideEdited=false;
			check_network();
		}

	}
	/**
	 * Sends an error report only while online. The static context is set before the task runs. The
	 * subject has the form "User ID: Mobile -<id>$<activity class> -> <fragment> -> <method>", and
	 * the exception is passed alongside it.
	 */
	public void sendErrorEmail(Exception e,String classname,String methodname,String FragmentName){
		NetworkStatus networkStatClassObj= new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(mContext);
		if ( isNetworkAvailable )
		{
			MailExceptionTask.context=mContext; 
			new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -"+userIdStr+"$" + classname +" -> "+FragmentName+" -> " +methodname,e );
		}
	}

}
