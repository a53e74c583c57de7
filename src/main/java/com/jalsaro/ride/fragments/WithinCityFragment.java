/*
 * Lets a user book a within-city ride by collecting pickup and drop places, a pickup date and
 * time, then sending them as one GET request and showing either a confirmation popup or an error
 * toast. User details come from the fragment arguments. Pickup and drop text is captured by
 * isPickupDropLocationsEntered, which must pass before any picker opens or a booking is sent. Date
 * and time live in static fields shared with the nested static picker dialogs, which rewrite the
 * labels and the jSentDateStr/jSentTimeStr values placed in the request. The request runs in an
 * AsyncTask whose result goes either to an error toast or to BookMyWithinCityRideTaskResult for
 * JSON parsing.
 */
package com.jalsaro.ride.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalsaro.ride.GetRideNowActivity;
import com.jalsaro.ride.R;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.TimeValidation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;

/**
 * Fragment holding the booking form; it needs an arguments Bundle, since onCreateView reads it
 * without a null check.
 */
public class WithinCityFragment extends Fragment {

	View rootView;
	AutoCompleteTextView pickupLocAutoCompleteTV;
	AutoCompleteTextView dropLocAutoCompleteTV;
	ArrayAdapter<CharSequence> placesAdapter;
	Button sharedBtn;
	Button getMeaRideBtn;
	Calendar cal = Calendar.getInstance();
	/**
	 * Static so the nested static DatePickerFragment and TimePickerFragment, which have no
	 * reference to this fragment, can write the chosen date and time into these labels.
	 */
	static TextView dateTv_1;
	ImageView DateImageView_1;
	static TextView dateTextView_1;
	static TextView timeTv_1;
	ImageView TimeImageView_1;
	static TextView timeTextView_1;
	/**
	 * Current booking date and time: month1 is zero-based as in Calendar, so 0 is January; the
	 * pickers start from these values and overwrite them.
	 */
	static int year1,month1,day1,hour1,minute1;
	static Calendar today;
	/**
	 * Server-format strings sent in the request, e.g. date "yyyy-MM-dd" and time "H:m:00" without
	 * zero padding, so 9:05 becomes "9:5:00".
	 */
	static String jSentDateStr,jSentTimeStr;
	/**
	 * Set on the background thread when a download fails, telling onPostExecute that the result is
	 * an error code rather than a response body; it is reset there.
	 */
	boolean isExceptionCame = false;
	/**
	 * Chooses the passenger and baggage text and the ride type label in the confirmation popup.
	 */
	String rideTypeStr = "Shared";

	public WithinCityFragment() {
		// Required empty public constructor
	}
	String nameStr = "";
	String genderStr = "";
	String emailStr = "";
	String mobileNumberStr = "";
	String pickupStr="";
	String dropStr="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_within_city, container, false);
		
		// Missing keys fall back to "", so an absent email or name is sent as an empty parameter.
		Bundle bundle = getArguments();
		nameStr = bundle.getString("name","");
		genderStr = bundle.getString("gender","");
		emailStr = bundle.getString("email","");
		mobileNumberStr = bundle.getString("mobile","");
		
		//Setting Location details: Google's place suggestions, as on the other ride forms
		placesAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_layout) {
			// The filter fetches suggestions for whatever was typed instead of filtering local
			// items, so the list always reflects the remote place search.
			@Override
			public Filter getFilter() {
				return new Filter() {
					@Override
					protected FilterResults performFiltering(CharSequence constraint) {
						FilterResults filterResults = new FilterResults();
						if (constraint != null) {
							ArrayList places = GetRideNowActivity.placesAutoComplete(constraint.toString());
							filterResults.values = (places != null) ? places : new ArrayList();
						}
						return filterResults;
					}

					@Override
					protected void publishResults(CharSequence constraint, FilterResults results) {
						// values stays null only when constraint was null, and then the current
						// suggestions are kept; publishResults runs on the UI thread, so the
						// adapter can be changed here.
						if (results.values != null) {
							clear();
							addAll((ArrayList) results.values);
						}
					}
				};
			}
		};
		// Both fields share one adapter, so typing in either replaces the suggestions shown by the
		// other.
		pickupLocAutoCompleteTV = (AutoCompleteTextView) rootView.findViewById(R.id.within_from_palces_autotext_id);
		pickupLocAutoCompleteTV.setAdapter(placesAdapter);
		// AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions begin after
		// the first character.
		pickupLocAutoCompleteTV.setThreshold(0);
		dropLocAutoCompleteTV = (AutoCompleteTextView) rootView.findViewById(R.id.within_to_palces_autotext_id);
		dropLocAutoCompleteTV.setAdapter(placesAdapter);
		dropLocAutoCompleteTV.setThreshold(0);
		
		//Setting Shared/Sedan linked buttons 
		sharedBtn = (Button)rootView.findViewById(R.id.within_city_shared_ride_btn_id);
		getMeaRideBtn = (Button)rootView.findViewById(R.id.within_get_me_a_ride_btn);

		//Setting Date and Day details
		dateTv_1 = (TextView)rootView.findViewById(R.id.within_date_tv_id);
		timeTv_1 = (TextView)rootView.findViewById(R.id.within_time_tv_id);
		DateImageView_1 = (ImageView)rootView.findViewById(R.id.within_date_img_1_id);
		TimeImageView_1 = (ImageView)rootView.findViewById(R.id.within_time_img_1_id);
		dateTextView_1 = (TextView)rootView.findViewById(R.id.within_date_tv_text_1_id);
		timeTextView_1 = (TextView)rootView.findViewById(R.id.within_time_tv_text_1_id);

		// Snapshot of the moment the form was created; DatePickerFragment compares the chosen day
		// against it to show "Today".
		today = Calendar.getInstance();
		//Get the current date
		year1 = today.get(Calendar.YEAR);
		month1 = today.get(Calendar.MONTH);
		day1 = today.get(Calendar.DAY_OF_MONTH);
		//Get the current time
		hour1 = today.get(Calendar.HOUR_OF_DAY);
		minute1 = today.get(Calendar.MINUTE);

		//Set the default date and Time for the booking
		fillDefaultDateAndTimeDetails(year1, month1, day1, hour1, minute1); 

		//Set up click listeners for all the select date/time buttons
		dateTv_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each of the six date and time views opens its picker only after both places are
				// entered, which also refreshes pickupStr and dropStr.
				if(isPickupDropLocationsEntered())
				{
					showDatePickerDialog(view );
				}				
			}
		});

		DateImageView_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isPickupDropLocationsEntered())
				{
					showDatePickerDialog(view );
				}				
			}
		});


		dateTextView_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isPickupDropLocationsEntered())
				{
					showDatePickerDialog(view );
				}				
			}
		});


		timeTv_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if(isPickupDropLocationsEntered())
				{
					showTimePickerDialog(view );
				}
			}
		});


		TimeImageView_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if(isPickupDropLocationsEntered())
				{
					showTimePickerDialog(view );
				}
			}
		});


		timeTextView_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if(isPickupDropLocationsEntered())
				{
					showTimePickerDialog(view );
				}
			}
		});
		
// Booking proceeds only when both places, a time and a date label are present; each missing item
// shows its own centred toast and stops the flow.
getMeaRideBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(isPickupDropLocationsEntered())
				{
					
					if(timeTv_1.getText().equals(""))
					{
						Toast toastObj = Toast.makeText(getActivity().getApplicationContext(), "Please select pickup time",Toast.LENGTH_SHORT);
						toastObj.setGravity(Gravity.CENTER,0,0);
						toastObj.show();
					}
					else
					{
						if(dateTv_1.getText().equals(""))
						{
							Toast toastObj = Toast.makeText(getActivity().getApplicationContext(), "Please select pickup date",Toast.LENGTH_SHORT);
							toastObj.setGravity(Gravity.CENTER,0,0);
							toastObj.show();
						}
						else
						{
							
							// Query string built by concatenation: the name, places and email pass
							// through encodeParam, while the rest are fixed values or
							// server-format strings without reserved characters.
							String postReceiverUrl="https://www.cabbooking.example/MyServlet?action=withinCityBookingByThirdParty&city=Bangalore";
							
							//mobile number of user
							postReceiverUrl=postReceiverUrl+"&mobile="+mobileNumberStr;
							
							//name of the customer
							postReceiverUrl=postReceiverUrl+"&name="+encodeParam(nameStr);
							
							//pickup location
							postReceiverUrl=postReceiverUrl+"&pickup="+encodeParam(pickupStr);
							
							//drop location
							postReceiverUrl=postReceiverUrl+"&drop="+encodeParam(dropStr);
							
							//pickup date
							postReceiverUrl=postReceiverUrl+"&date="+jSentDateStr.replace(" ", "%20");
							
							//pickup time
							postReceiverUrl=postReceiverUrl+"&time="+jSentTimeStr;
							
							//gender of the user
							postReceiverUrl=postReceiverUrl+"&gender="+genderStr;
							
							//number of passengers
							postReceiverUrl=postReceiverUrl+"&nopsngs="+"1";
							
							//email of passenger
							postReceiverUrl=postReceiverUrl+"&email="+encodeParam(emailStr.trim());
							
							//type of cab, Shared, sedan
							postReceiverUrl=postReceiverUrl+"&cabType=Shared,Sedan%20Ac";
							
							//number of luggageCount
							postReceiverUrl=postReceiverUrl+"&luggage="+"2";
							
							
							//number of advances
							postReceiverUrl=postReceiverUrl+"&advance="+"0";
							
							//number of balance
							postReceiverUrl=postReceiverUrl+"&balance="+"0";
							
							//booking Type parameter , set it to Advanced
							postReceiverUrl=postReceiverUrl+"&bType="+"Advanced,Airport,listed";
							
							
							//booking source	
							postReceiverUrl=postReceiverUrl+"&source="+"APP";
							
							//string for trip type
							postReceiverUrl=postReceiverUrl+"&tripType="+"Within%20City";
							
							// Runs the request off the UI thread; the reply comes back through
							// BookMyWithinCityRideTaskResult.
							sendWithinCityBookingUrlRequest(postReceiverUrl);
							
						}
					}
				}
					
				}
		});

		return rootView;
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static view references so they do not keep the destroyed view hierarchy
		// reachable after this fragment's view is gone.
		dateTv_1 = null;
		dateTextView_1 = null;
		timeTv_1 = null;
		timeTextView_1 = null;
	}

	public void sendWithinCityBookingUrlRequest( String urlString){
		// An AsyncTask instance can execute only once, so each booking creates a new task.
		BookMyWithinCityRideTask bookingTaskObj = new BookMyWithinCityRideTask();
		bookingTaskObj.execute(urlString);
	}

	// Encodes a query parameter value, keeping spaces as %20
	private static String encodeParam(String value) {
		try {
			// URLEncoder produces form encoding, where a space becomes "+"; replacing "+" yields
			// %20, e.g. "MG Road" becomes "MG%20Road", and a literal plus is already "%2B" so it
			// is untouched.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java platforms, so this fallback only escapes spaces.
			return value.replace(" ", "%20");
		}
	}

	public void BookMyWithinCityRideTaskResult(String res){
		if(res!=null)
		{
			// Null, an empty body and the literal text "null" all get the same support message.
			if(res.equals("") == false && !res.equals("null"))
			{
				try
				{
					JSONArray JSONArrayObj = new JSONArray(res);
					// Expects a JSON array whose first object holds "result"; any other value,
					// including "false", goes to the "reason" branch.
					if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) 
					{
							
						LayoutInflater li = LayoutInflater.from(rootView.getContext());
						View promptsView = li.inflate(R.layout.booking_confirm_popup, null);

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								rootView.getContext());

						// set the confirmation layout to the alert dialog builder
						alertDialogBuilder.setView(promptsView);
						final AlertDialog dialog = alertDialogBuilder.create();
						// The title feature must be requested before show(), because the window
						// content is installed when the dialog is shown.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();

						// Looked up on the dialog after show(), since the inflated layout is
						// attached to the dialog window only then.
						TextView mPickUpDateTimeTv = (TextView)dialog.findViewById(R.id.confirm_booking_date_time_tv_id);
						TextView mFromTv = (TextView)dialog.findViewById(R.id.booking_confirm_from_tv_id);
						TextView mToTv = (TextView)dialog.findViewById(R.id.booking_confirm_to_tv_id);

						SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");

						mFromTv.setText(pickupStr);
						mToTv.setText(dropStr);

						// "Today" is shown as is; any other label is "dd/MM/yyyy" as written by
						// DatePickerFragment and is reformatted.
						if(dateTv_1.getText().toString().equalsIgnoreCase("Today"))
						{
							mPickUpDateTimeTv.setText(dateTv_1.getText().toString() +", "+timeTv_1.getText().toString());
						}
						else
						{
							Date date = format1.parse(dateTv_1.getText().toString());
							// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so tokens 2, 1
							// and 5 are day, month abbreviation and year, e.g. "04 Mar" followed
							// by the year.
							String tmpFormattedDateStr = date.toString().split(" ")[2]+" "+date.toString().split(" ")[1]+" "+date.toString().split(" ")[5];
							mPickUpDateTimeTv.setText(tmpFormattedDateStr+", "+timeTv_1.getText().toString());
						}

						TextView mPassengersTv = (TextView)dialog.findViewById(R.id.confirm_passengers_count_tv_id);
						if(rideTypeStr.equalsIgnoreCase("Shared"))
						{
							mPassengersTv.setText("Passenger: 1\nBaggages   : 2");
						}
						else
						{
							mPassengersTv.setText("Passenger(s): 4\nBaggages   : 4");
						}

						TextView mRideTypeTv = (TextView)dialog.findViewById(R.id.confirm_ride_type_tv_id);
						mRideTypeTv.setText(rideTypeStr);

						Button doneBookingBtnTv = (Button)dialog.findViewById(R.id.done_booking_tv_id);
						doneBookingBtnTv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});

						// After a successful booking the places and time are cleared so a second
						// tap cannot resend the same request; the date label stays.
						pickupLocAutoCompleteTV.setText("");
						dropLocAutoCompleteTV.setText("");
						timeTv_1.setText("");
						timeTv_1.setHint("Select time");
					}
					else
					{
						// This one server reason is replaced with a clearer message; any other
						// reason text is shown verbatim.
						if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("invalid date or time"))
						{
							displayMyToastMsg("Please make sure your travel time is atleast 1 hour more than cureent time");
						}
						else
						{
							displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
						}
					}
				}
				catch(Exception exp)
				{
					// Covers JSON errors, missing keys and a date label that fails to parse, all
					// reported with one message.
					displayMyToastMsg("Server not responding, please call customer support");
				}
			}
			else
			{
				displayMyToastMsg("Server not responding, please call customer support");
			}
		}
		else
		{
			displayMyToastMsg("Server not responding, please call customer support");
		}
	}
	
	private class BookMyWithinCityRideTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// Non-cancelable so the user cannot touch the form while the request is in flight; it
			// is dismissed on both outcomes in onPostExecute.
			dialog = new ProgressDialog(rootView.getContext());
			dialog.setMessage("Please wait, waiting for confirmation...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String strResult ;
			// Each failure maps to a code that ErrorMessageClass turns into a message; the timeout
			// exceptions extend IOException, so they must be caught before it.
			try {
				strResult = downloadContent(params[0]);
			}catch (ConnectTimeoutException e1)
			{
				isExceptionCame = true;
				strResult = "400";
			}
			catch (SocketTimeoutException e)
			{
				isExceptionCame = true;
				strResult = "401";
			} catch (IOException e) {
				isExceptionCame = true;
				strResult = "402";
			}
			catch (Exception e) {
				isExceptionCame = true;
				strResult = "403";
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// The flag, not the text, tells the two cases apart, because a response body could
			// never be confused with a code here.
			if(isExceptionCame == true)
			{
				dialog.dismiss();
				isExceptionCame = false;
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}
			else
			{
				dialog.dismiss();
				BookMyWithinCityRideTaskResult(result);
			}
		}
	}
	
	private String downloadContent(String myurl) throws IOException 
	{
		InputStream is = null;
		// Only the read buffer size; convertInputStreamToString loops until end of stream, so
		// longer bodies are read whole.
		int len = 500;

		try 
		{
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Read timeout of 10 s and connect timeout of 20 s; exceeding either throws an
			// exception caught in doInBackground.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(20000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			conn.getResponseCode();
			is = conn.getInputStream();
			String contentAsString = convertInputStreamToString(is, len);
			return contentAsString;
		} 
		finally 
		{
			if (is != null) 
			{
				// Closed in finally so the stream is released whether reading succeeds or throws.
				is.close();
			} 
		}
	}

	public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException
	{
		Reader reader = null;
		// The reply is decoded as UTF-8 whatever charset the server declares.
		reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[length];
		StringBuilder sb = new StringBuilder();
		int n;
		// Appends only the n chars actually read, since the last chunk is usually shorter than the
		// buffer.
		while ((n = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, n);
		}
		return sb.toString();
	}

	public boolean isPickupDropLocationsEntered(){

		boolean result = false;
		// Stores the trimmed text in fields that the booking URL and the confirmation popup read
		// later, so this check must run first.
		pickupStr = pickupLocAutoCompleteTV.getText().toString().trim();
		if(pickupStr.equals(""))
		{
			Toast toastObj = Toast.makeText(getActivity().getApplicationContext(), "Please enter pickup location",Toast.LENGTH_SHORT);
			toastObj.setGravity(Gravity.CENTER,0,0);
			toastObj.show();
		}
		else
		{
			// Drop is read only when pickup is non-empty, so after an empty pickup dropStr keeps
			// its earlier value.
			dropStr = dropLocAutoCompleteTV.getText().toString().trim();
			if(dropStr.equals(""))
			{
				Toast toastObj = Toast.makeText(getActivity().getApplicationContext(), "Please enter drop location",Toast.LENGTH_SHORT);
				toastObj.setGravity(Gravity.CENTER,0,0);
				toastObj.show();
			}
			else 
			{
				result = true;
			}
		}
		return result;
	}

	public void showTimePickerDialog(View v) {
		DialogFragment newFragment = new TimePickerFragment();
		newFragment.show(getFragmentManager(), "timePicker");
	}
	public void showDatePickerDialog(View v) {
		DialogFragment dateFragment = new DatePickerFragment();
		/**
		 * Pass the current date as arguments
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		dateFragment.setArguments(args);		
		/**
		 * Show the date picker
		 */
		dateFragment.show(getFragmentManager(), "datePicker");
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens on the stored year1/month1/day1, so the dialog shows the last chosen date
			// rather than the Bundle values passed by showDatePickerDialog.
			return new DatePickerDialog(getActivity(), this, year1, month1, day1);
		}

		public void onDateSet(DatePicker view, int year,int month,int day) {

			String monthStr = "";
			// month is zero-based: month 8 (September) becomes "09" and month 9 (October) becomes
			// "10", so only values below 9 need a leading zero.
			if(month <9)
			{
				monthStr = "0"+(month+1);
			}
			else
			{
				monthStr = (month+1)+"";
			}
			year1 = year;
			month1 = month;
			day1 = day;

			String dayStr ="";
			if(day1 < 10)
			{
				dayStr = "0"+day1;
			}
			else
			{
				dayStr = day1+"";
			}
			// Matching the day captured when the form was created shows "Today"; any other day
			// shows "dd/MM/yyyy", the format the confirmation popup parses.
			if(today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) == day)
			{
				dateTv_1.setText("Today");
			}
			else
			{
				dateTv_1.setText(dayStr+"/"+monthStr + "/" + year);
			}
			// Also rewritten here because the date picker does not go through
			// fillDefaultDateAndTimeDetails, e.g. "…-03-05" for month 2 and day 5.
			jSentDateStr = year+"-"+monthStr+"-"+dayStr;
		}
	}

	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the selected time as the default values for the picker
			return new TimePickerDialog(getActivity(), this, hour1, minute1, DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Reuses the stored date with the new time, which also updates the time label and
			// jSentTimeStr; the call always returns true.
			boolean result1 = fillDefaultDateAndTimeDetails(year1,month1,day1,hourOfDay,minute);
			if(result1 == true)
			{
				hour1 = hourOfDay;
				minute1 = minute;
				jSentTimeStr = hour1+":"+minute1+":00";
				Calendar tmpCal_1 = Calendar.getInstance();
				tmpCal_1.set(year1,month1,day1,hour1,minute1);
			}
		}
	}
	/**
	 * Stores the given date and time and builds the date and time strings sent to the server
	 */

	public static boolean fillDefaultDateAndTimeDetails(int tmpYear,int tmpMonth,int tmpDay,int tmpHour,int tmpMinute)
	{
		// Writes all five shared fields first, so the date string below and both pickers use the
		// new values.
		year1 = tmpYear;
		month1 = tmpMonth;
		day1 = tmpDay;
		hour1 = tmpHour;
		minute1 = tmpMinute;

		// Zero-based month1 below 9 and day below 10 get leading zeros, e.g. month1 = 2 and day1 =
		// 5 give "…-03-05", while month1 = 10 and day1 = 12 give "…-11-12".
		if(month1 <9)
		{
			if(day1 < 10)
			{
				jSentDateStr = year1+"-0"+(month1+1)+"-0"+day1;
			}
			else
			{
				jSentDateStr = year1+"-0"+(month1+1)+"-"+day1;
			}
		}
		else
		{

			if(day1 <10)
			{
				jSentDateStr = year1+"-"+(month1+1)+"-0"+day1;
			}
			else
			{
				jSentDateStr = year1+"-"+(month1+1)+"-"+day1;
			}
		}


		// timeTv_1 must not be null, so this must run only while the view exists, between
		// onCreateView and onDestroyView.
		timeTv_1.setText(TimeValidation.getTimeString(hour1, minute1, true));
		jSentTimeStr = hour1+":"+minute1+":00";
		return true;
	}
	
	public void displayMyToastMsg( String msgStr){
		
		// Uses the root view's context rather than getActivity(), so rootView must already be
		// inflated.
		Toast toastObj = Toast.makeText(rootView.getContext(), msgStr,Toast.LENGTH_SHORT);
		toastObj.setGravity(Gravity.CENTER,0,0);
		toastObj.show();
	}
}
