/*
 * Shows one ride picked from search results and books a seat on it through a server request.
 * onCreate splits the '$'-separated ride record from the launching intent, combines it with the
 * search values in the intent extras and the saved user profile, and fills the details screen.
 * Pressing the book button builds a GET URL from the string fields stored on the activity and runs
 * BookMyRideTask, which downloads the reply off the main thread and turns any exception into a
 * short code string. The reply is parsed as a JSON array: success opens a confirmation popup that
 * leads back to MainActivity, and failure shows a toast chosen by the server's reason.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class BookTheRideActivity extends AppCompatActivity
{
	FrameLayout acFramelyt, musicFramelyt, absFramelyt, airbagFramelyt, magWheelFramelyt;
	FrameLayout noSmokeFramelyt, noFoodFramelyt, noDrinkFramelyt, noPetFramelyt;

	ImageView carImgView, goBackImgBtn, backToolBarImgBtn;
	LinearLayout facilityLlyt, restrictionLlyt;

	Button bookTheRideBtn;

	TextView hostNameGenderTv, vacancyTv, waitTimeTv, vehNameTv, rideDateTimeTv, startPtTv;
	TextView preferredPickupPtsTv, fromToTv, facilitiesTitleTv, occupationTv;
	
	SharedPreferences sharedPreferences;

	/**
	 * Set by BookMyRideTask on its background thread when the download threw, read and reset in
	 * onPostExecute on the UI thread, so one request's failure does not carry over to the next.
	 */
	boolean isExceptionCame = false;

	/**
	 * Profile values keep "NA" unless onCreate finds a saved profile with a non-empty mobile
	 * number; tripTypeStr and cityStr are always replaced from the intent.
	 */
	String nameStr = "NA", mobileStr = "NA" , emailStr = "NA", tripTypeStr = "NA", cityStr = "NA";
	String idCardStr = "NA";

	/**
	 * genderStr has no default, so without a saved profile it stays null and is sent as the text
	 * "null" by encodeQueryValue.
	 */
	String vehTypeStr = "", dropStr = "", startPointStr = "", dateStr = "", timeStr = "", genderStr;
	/**
	 * cabNoStr is set in onCreate to either the cab number from the record or "PostRide", and
	 * bookingIdStr to record field 0; both go into the booking URL.
	 */
	String psngCntStr = "1", bookingIdStr = "NA", cabNoStr = "NA", prefPickupsStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_selected_from_search);

		// The selected ride arrives as a '$'-separated record
		String[] tempRecord = getIntent().getStringExtra("riderecord").split("\\$");

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sharedPreferences = getSharedPreferences("userData", 0);

		if (sharedPreferences != null)
		{
			File settingsFile = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");

			if (settingsFile.exists())
			{
				// The profile is used only when the userData file exists and holds a non-empty
				// mobile number; otherwise the "NA" defaults stay.
				if (!sharedPreferences.getString("mobile", "").equalsIgnoreCase(""))
				{
					nameStr = sharedPreferences.getString("name", "");
					mobileStr = sharedPreferences.getString("mobile", "");
					emailStr = sharedPreferences.getString("email", "");
					genderStr = sharedPreferences.getString("gender", "");
					idCardStr = sharedPreferences.getString("idcard", "");
				}
			}
		}

		// These extras carry the user's original search; pickup may be overwritten below when the
		// ride is not a cab.
		vehTypeStr = getIntent().getStringExtra("vtype");
		startPointStr = getIntent().getStringExtra("pickup");
		dropStr = getIntent().getStringExtra("drop");
		dateStr = getIntent().getStringExtra("date");
		timeStr = getIntent().getStringExtra("time");
		psngCntStr = getIntent().getStringExtra("psng");
		tripTypeStr = getIntent().getStringExtra("triptype");
		prefPickupsStr = getIntent().getStringExtra("prefpicks");
		cityStr = getIntent().getStringExtra("city");

		carImgView = (ImageView) findViewById(R.id.selected_ride_car_image_id);

		hostNameGenderTv = (TextView)findViewById(R.id.bookaride_selected_ride_cust_name_tv_id);
		vacancyTv = (TextView)findViewById(R.id.bookaride_selected_ride_vacancy_rate_tv_id);
		waitTimeTv = (TextView)findViewById(R.id.bookaride_selected_ride_waittime_tv_id);
		vehNameTv = (TextView)findViewById(R.id.bookaride_selected_ride_vname_tv_new_id);
		startPtTv = (TextView)findViewById(R.id.bookaride_selected_ride_startpt_tv_id);
		
		preferredPickupPtsTv = (TextView)findViewById(R.id.bookaride_selected_ride_preferredpt_tv_id);
		
		rideDateTimeTv = (TextView)findViewById(R.id.bookaride_selected_ride_date_time_tv_id);
		fromToTv = (TextView)findViewById(R.id.bookaride_selected_ride_from_to_tv_id);

		backToolBarImgBtn = (ImageView)findViewById(R.id.bookaride_main_imgToolIcon_id);
		goBackImgBtn = (ImageView)findViewById(R.id.bookaride_ride_goback_img_id);
		
		facilitiesTitleTv = (TextView)findViewById(R.id.bookaride_selected_ride_car_facilities_title_tv_id);
		facilityLlyt = (LinearLayout)findViewById(R.id.bookaride_selected_ride_car_facilities_list_layout_id);
		restrictionLlyt = (LinearLayout)findViewById(R.id.bookaride_selected_ride_restriction_list_layout_id);
		bookTheRideBtn = (Button)findViewById(R.id.bookaride_selected_ride_booktheride_btn_id);

		acFramelyt = (FrameLayout)findViewById(R.id.bookaride_facility_small_ac_flyt_id);
		musicFramelyt = (FrameLayout)findViewById(R.id.bookaride_facility_small_music_flyt_id);
		absFramelyt = (FrameLayout)findViewById(R.id.bookaride_facility_small_abs_flyt_id);
		airbagFramelyt = (FrameLayout)findViewById(R.id.bookaride_facility_small_airbag_flyt_id);
		magWheelFramelyt = (FrameLayout)findViewById(R.id.bookaride_facility_small_magwheel_flyt_id);

		noSmokeFramelyt = (FrameLayout)findViewById(R.id.bookaride_restriction_no_smoke_flyt_id);
		noFoodFramelyt = (FrameLayout)findViewById(R.id.bookaride_restriction_no_food_flyt_id);
		noDrinkFramelyt = (FrameLayout)findViewById(R.id.bookaride_restriction_no_drink_flyt_id);
		noPetFramelyt = (FrameLayout)findViewById(R.id.bookaride_restriction_no_pet_flyt_id);

		SimpleDateFormat format1 = null;

		String tmpDateStr = dateStr;

		format1 = new SimpleDateFormat("dd/MM/yyyy");

		// A "yyyy-MM-dd" date is reordered to "dd/MM/yyyy" to match format1; a value without '-',
		// such as "Today", is left as is.
		if(dateStr.contains("-"))
			tmpDateStr = dateStr.split("-")[2] + "/" + dateStr.split("-")[1] + "/" + dateStr.split("-")[0];

		try
		{
			// Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so pieces 2, 1 and 5
			// give "dd MMM yyyy". If parsing fails the exception is swallowed and the unparsed
			// text, e.g. "Today", is shown.
			Date date = format1.parse(tmpDateStr);
			tmpDateStr = date.toString().split(" ")[2] + " " + date.toString().split(" ")[1] + " " + date.toString().split(" ")[5];
		}
		catch (Exception exp) {}

		// Record fields used here: 0 booking id, 1 host name, 2 gender, 5 time, 6 vacant seats, 7
		// fare, 8 cab number or vehicle name, 9 '@'-separated pickup points, 10 wait time, 11 and
		// 12 bit masks, 13 occupation. The record must have at least 14 fields.
		rideDateTimeTv.setText(tmpDateStr + " at " + tempRecord[5]);
		waitTimeTv.setText(tempRecord[10]);

		// A field 8 containing "Cab" marks a cab; its value is kept as cabNoStr for the booking
		// request, and the pickup stays the one from the search.
		if(tempRecord[8].contains("Cab"))
		{
			carImgView.setImageResource(R.mipmap.ic_car_taxi);
			hostNameGenderTv.setText("Driver (Male) - Taxi");

			vehNameTv.setText("Sedan AC");
			cabNoStr = tempRecord[8];

			startPointStr = startPointStr;
			prefPickupsStr = startPointStr;
			
			// Within-city cab trips show a fixed fare text; other trip types show the per-seat
			// fare from field 7.
			if(tripTypeStr.equalsIgnoreCase("Within City"))
			{
				vacancyTv.setText(tempRecord[6] + " Vacant seat(s), First 10km Rs. 70, extra km 7/- per seat");
			}
			else
			{
				vacancyTv.setText(tempRecord[6] + " Vacant seat(s), Rs. " + tempRecord[7] + "/- per seat");
			}

			if(tripTypeStr.equalsIgnoreCase("ToAirport"))
				startPtTv.setText(startPointStr + " to BIAL");
			else if(tripTypeStr.equalsIgnoreCase("FromAirport"))
				startPtTv.setText("BIAL to " + dropStr);
			else
				startPtTv.setText(startPointStr + " to " + dropStr);
			
			vehNameTv.setText("Sedan AC");

			preferredPickupPtsTv.setText(startPointStr);
		}
		else
		{
			// Rides that are not cabs are sent with the cab value "PostRide"; the intent's vehicle
			// type picks the image, and anything other than "4 Wheeler" hides the facilities
			// section.
			cabNoStr = "PostRide";

			if(vehTypeStr.equalsIgnoreCase("4 Wheeler"))
			{
				carImgView.setImageResource(R.mipmap.ic_car_personal);
				hostNameGenderTv.setText(tempRecord[1] + " (" + tempRecord[2] + ") - Personal Car");
			}
			else
			{
				carImgView.setImageResource(R.mipmap.ic_vehicletype_2wheeler_normal);
				facilitiesTitleTv.setVisibility(View.GONE);
				facilityLlyt.setVisibility(View.GONE);
				hostNameGenderTv.setText(tempRecord[1] + " (" + tempRecord[2] + ")");
			}

			vehNameTv.setText(tempRecord[8]);

			// Field 9 lists pickup points separated by '@'; the first one becomes the start point,
			// so "A@B@" gives "A".
			if(tempRecord[9].contains("@"))
				startPointStr = tempRecord[9].split("\\@")[0];
			else
				startPointStr = tempRecord[9];
			
			prefPickupsStr = tempRecord[9];
			
			String tmpRateStr = tempRecord[7];

			// Only the whole part of the fare is shown, so "250.00" is displayed as "250".
			if(tempRecord[7].contains("."))
				tmpRateStr = tempRecord[7].split("\\.")[0];

			vacancyTv.setText(tempRecord[6] + " Vacant seat(s), Rs. " + tmpRateStr + "/- per seat");
			startPtTv.setText(startPointStr);

			// A trailing '@' is dropped before '@' becomes ',', so "A@B@" is shown as "A,B" rather
			// than "A,B,".
			if(prefPickupsStr.endsWith("@"))
				preferredPickupPtsTv.setText(prefPickupsStr.substring(0, prefPickupsStr.length() - 1).replace("@", ","));
			else
				preferredPickupPtsTv.setText(prefPickupsStr.replace("@", ","));
		}

		occupationTv = (TextView)findViewById(R.id.bookaride_rider_occupation_tv_id);

		if(tempRecord[13].equalsIgnoreCase("NA") || tempRecord[13].equalsIgnoreCase("Not Available"))
			occupationTv.setText("Occupation: Not Available");
		else
			occupationTv.setText("(" + tempRecord[13] + ")");

		bookingIdStr = tempRecord[0];

		fromToTv.setText(startPointStr + " to " + dropStr);

		// All icons are hidden first so that only those whose bit is set below become visible.
		acFramelyt.setVisibility(View.GONE);
		musicFramelyt.setVisibility(View.GONE);
		absFramelyt.setVisibility(View.GONE);
		airbagFramelyt.setVisibility(View.GONE);
		magWheelFramelyt.setVisibility(View.GONE);
		noSmokeFramelyt.setVisibility(View.GONE);
		noFoodFramelyt.setVisibility(View.GONE);
		noDrinkFramelyt.setVisibility(View.GONE);
		noPetFramelyt.setVisibility(View.GONE);

		// Each bit of the facility and restriction masks shows one icon
		int facilities = Integer.parseInt(tempRecord[11]);
		// Fields 11 and 12 must be decimal integers. For example, facilities 5 is binary 101, so
		// bits 0 and 2 show the AC and ABS icons and the rest stay hidden.
		int restrictions = Integer.parseInt(tempRecord[12]);

		// Facility bits: 0 AC, 1 music, 2 ABS, 3 airbag, 4 mag wheels.
		if (((facilities >> 0) & 1) == 1)
			acFramelyt.setVisibility(View.VISIBLE);

		if (((facilities >> 1) & 1) == 1)
			musicFramelyt.setVisibility(View.VISIBLE);

		if (((facilities >> 2) & 1) == 1)
			absFramelyt.setVisibility(View.VISIBLE);

		if (((facilities >> 3) & 1) == 1)
			airbagFramelyt.setVisibility(View.VISIBLE);

		if (((facilities >> 4) & 1) == 1)
			magWheelFramelyt.setVisibility(View.VISIBLE);

		// Restriction bits: 0 no smoking, 1 no food, 2 no drinks, 3 no pets.
		if (((restrictions >> 0) & 1) == 1)
			noSmokeFramelyt.setVisibility(View.VISIBLE);

		if (((restrictions >> 1) & 1) == 1)
			noFoodFramelyt.setVisibility(View.VISIBLE);

		if (((restrictions >> 2) & 1) == 1)
			noDrinkFramelyt.setVisibility(View.VISIBLE);

		if (((restrictions >> 3) & 1) == 1)
			noPetFramelyt.setVisibility(View.VISIBLE);

		goBackImgBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		backToolBarImgBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		bookTheRideBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Closes any open keyboard before the request shows its progress dialog.
				hideKeyBoardIfOpened();

				sendUrlRequestToBookaRide();
			}
		});
	}

	/**
	 * Long toast centred on screen; the other messages in this activity go through it.
	 */
	public void displayMyToastMsg(String msgStr)
	{
		Toast toast = Toast.makeText(this, msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean keydown = false;

		// Back closes this screen and returns true so the key counts as handled; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			keydown = true;
		}
		else
			keydown = super.onKeyDown(keyCode, event);

		return keydown;
	}

	/**
	 * Performs a blocking GET, so it may only run off the main thread, as in BookMyRideTask. Read
	 * and connect timeouts of 30 and 40 seconds surface as SocketTimeoutException; an error status
	 * makes getInputStream throw an IOException. Both become code strings in the task.
	 */
	private String downloadContent(String myurl) throws IOException
	{
		InputStream is = null;
		int len = 500;

		String contentAsString = null;

		try
		{
			URL url = new URL(myurl);
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			conn.setReadTimeout(30000 /* milliseconds */);
			conn.setConnectTimeout(40000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			
			conn.getResponseCode();
			
			is = conn.getInputStream();

			contentAsString = convertInputStreamToString(is, len);
		} 
		finally
		{
			// The stream is closed in finally so it is released even when reading fails.
			if (is != null)
				is.close();
		}

		return contentAsString;
	}

	/**
	 * Decodes the stream as UTF-8, reading up to len characters at a time until end of stream;
	 * with len 500, a 1200-character reply is read in chunks of 500, 500 and 200. An empty body
	 * gives "".
	 */
	public String convertInputStreamToString(InputStream stream, int len) throws IOException, UnsupportedEncodingException
	{
		Reader reader = null;
		
		reader = new InputStreamReader(stream, "UTF-8");
		
		char[] buffer = new char[len];
		
		StringBuilder builder = new StringBuilder();
		int count;
		
		while ((count = reader.read(buffer)) != -1)
			builder.append(buffer, 0, count);
		
		return builder.toString();
	}

	private void bookMyRideTaskResult(String res)
	{
		JSONArray JSONArrayObj = null;
		Toast toast = null;

		// Reply cases: null, "" or "null" give a timeout message; "error" gives an internet
		// message; anything else must be a JSON array whose first object has "result". A parse
		// failure or a missing key falls into the catch below.
		if (res != null)
		{
			if(res.equalsIgnoreCase("error"))
			{
				displayMyToastMsg("There is an issue with the internet, please check");
			}
			else if(!res.equals("") && !res.equals("null"))
			{
				try 
				{
					JSONArrayObj = new JSONArray(res);

					if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						LayoutInflater inflater = LayoutInflater.from(BookTheRideActivity.this);
						
						// The popup's views are looked up only after show(), once the dialog's
						// content is in place; requestWindowFeature has to be called before
						// show().
						View promptsView = inflater.inflate(R.layout.booking_confirm_popup, null);
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookTheRideActivity.this);
						
						alertDialogBuilder.setView(promptsView);
						
						final AlertDialog dialog = alertDialogBuilder.create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						
						TextView mPickUpDateTimeTv = (TextView)dialog.findViewById(R.id.confirm_booking_date_time_tv_id);
						TextView mFromTv = (TextView)dialog.findViewById(R.id.booking_confirm_from_tv_id);
						TextView mToTv = (TextView)dialog.findViewById(R.id.booking_confirm_to_tv_id);

						SimpleDateFormat format1 = null;

						format1 = new SimpleDateFormat("dd/MM/yyyy");

						mFromTv.setText(startPointStr);
						mToTv.setText(dropStr);
						
						// Besides "Today", dateStr must be in "yyyy-MM-dd" form here; any other
						// value throws and ends in the generic error toast.
						if(dateStr.equalsIgnoreCase("Today"))
						{
							mPickUpDateTimeTv.setText(dateStr + ", " + timeStr);
						}
						else
						{
							String tmpDateStr = dateStr.split("-")[2] + "/" + dateStr.split("-")[1] + "/" + dateStr.split("-")[0];

							Date date = format1.parse(tmpDateStr);
							String tmpFormattedDateStr = date.toString().split(" ")[2] + " " + date.toString().split(" ")[1] + " " + date.toString().split(" ")[5];
							mPickUpDateTimeTv.setText(tmpFormattedDateStr + ", " + timeStr);
						}
						
						TextView mPassengersTv = (TextView)dialog.findViewById(R.id.confirm_passengers_count_tv_id);
						mPassengersTv.setText("Passenger(s): " + psngCntStr);
						
						TextView mRideTypeTv = (TextView)dialog.findViewById(R.id.confirm_ride_type_tv_id);
						// The ride type text comes from the server reply's "type" key, not from
						// local state.
						mRideTypeTv.setText(JSONArrayObj.getJSONObject(0).getString("type"));
						
						Button doneBookingBtnTv = (Button)dialog.findViewById(R.id.done_booking_tv_id);
						
						doneBookingBtnTv.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// actiontype "6" is passed so MainActivity can pick what to show;
								// this activity then finishes so Back does not return to a booked
								// ride.
								Intent tmpMainIntent = new Intent(BookTheRideActivity.this, MainActivity.class);
								tmpMainIntent.putExtra("actiontype", "6");
								dialog.dismiss();
								startActivity(tmpMainIntent);
								finish();
							}
						});
					}
					else
					{
						// Known reason texts from the server are mapped to friendlier messages.
						// The two SPECIAL reasons show the server's own "special" text, and any
						// unknown reason gets the generic support message.
						if(JSONArrayObj.getJSONObject(0).getString("reason").equals("NO RIDES ARE AVAILABLE PLEASE TRY AGAIN"))
							toast = Toast.makeText(BookTheRideActivity.this, "All rides are full, please try for different date or time!", Toast.LENGTH_SHORT);
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("INVALID TIME"))
							toast = Toast.makeText(BookTheRideActivity.this, "Please make sure travel time atleast 1 hour more than current time", Toast.LENGTH_SHORT);
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("INVALID RETURN TIME"))
							toast = Toast.makeText(BookTheRideActivity.this, "Please make sure return travel time atleast 1 hour more than current time", Toast.LENGTH_SHORT);
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("TIME GAP MISMATCH"))
							toast = Toast.makeText(BookTheRideActivity.this, "Time gap between 'To Airport' & 'From Airport' should be atleast 2 hours", Toast.LENGTH_SHORT);
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("SPECIAL_REASON_1"))
							toast = Toast.makeText(BookTheRideActivity.this, JSONArrayObj.getJSONObject(0).getString("special"), Toast.LENGTH_SHORT);
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("SPECIAL_REASON_2"))
							toast = Toast.makeText(BookTheRideActivity.this, JSONArrayObj.getJSONObject(0).getString("special"), Toast.LENGTH_SHORT);
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("INVALID DATA"))
							toast = Toast.makeText(BookTheRideActivity.this, "Oops!, are you facing issue? please call customer support", Toast.LENGTH_SHORT);
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("INVALID PARAMETERS"))
							toast = Toast.makeText(BookTheRideActivity.this, "Oops!, are you facing issue? please call customer support", Toast.LENGTH_SHORT);
						else
							toast = Toast.makeText(BookTheRideActivity.this, "Oops!, are you facing issue?? please call customer support", Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				catch (Exception exp)
				{
					// Any parse or lookup failure is shown as a network issue if the device is
					// offline, otherwise as the generic support message.
					checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
				}
			}
			else
				checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
		}
		else
			checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
	}

	public void sendUrlRequestToBookaRide()
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
		
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(BookTheRideActivity.this);
		
		// The network is checked before any work; when offline no URL is built and no task starts.
		if (!isNetworkAvailable)
			displayMyToastMsg("No internet connection, please check");
		else
		{
			String postReceiverUrl = "";
			String occupationStr = "Not Available";
			
			// Occupation is read here rather than in onCreate and falls back to "Not Available"
			// when the userData file or its key is missing.
			SharedPreferences lclSharedPreferences = getApplicationContext().getSharedPreferences("userData", 0);
			
			if (lclSharedPreferences != null)
			{
				File settingsFile = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");
				
				if (settingsFile.exists())
					occupationStr = lclSharedPreferences.getString("occupation", "Not Available");
			}

			// Each variable value is percent-encoded; the literal parts carry fixed values. bType
			// ends up as "Advanced,<encoded trip type>,listed", so the trip type is sent twice,
			// also as tripType.
			postReceiverUrl = 	"https://www.booking-server.example/MyServlet?action=threeSixtyBookMyRideNew&city=" + encodeQueryValue(cityStr) +
							"&mobile=" + encodeQueryValue(mobileStr) + "&name=" + encodeQueryValue(nameStr) +
							"&pickup=" + encodeQueryValue(startPointStr) + "&drop=" + encodeQueryValue(dropStr) +
							"&date=" + encodeQueryValue(dateStr) + "&time=" + encodeQueryValue(timeStr) + "&gender=" + encodeQueryValue(genderStr) +
							"&nopsngs=" + encodeQueryValue(psngCntStr) + "&email=" + encodeQueryValue(emailStr == null ? null : emailStr.trim()) + "&cabType=Shared,Sedan%20AC&couponId=INVALID&luggage=1&advance=0&balance=500&bType=Advanced" + "," + encodeQueryValue(tripTypeStr) + ",listed&source=APP&tripType=" + encodeQueryValue(tripTypeStr) +
							"&bookingId=" + encodeQueryValue(bookingIdStr) + "&cab=" + encodeQueryValue(cabNoStr) + "&flightNo=IND123&flightDelay=10&booking_Mobile=" + encodeQueryValue(mobileStr) + "&occupation=" + encodeQueryValue(occupationStr);

			sendBookingUrlRequest(postReceiverUrl);
		}
	}

	/**
	 * URLEncoder turns spaces into '+', which is replaced by "%20", so "Within City" becomes
	 * "Within%20City". A null value is sent as the text "null". UTF-8 is always supported, so the
	 * catch only rethrows unchecked.
	 */
	private static String encodeQueryValue(String value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException exp)
		{
			throw new IllegalStateException(exp);
		}
	}

	public void sendBookingUrlRequest(String urlString)
	{
		BookMyRideTask bookingTaskObj = new BookMyRideTask();
		
		// A new task is made per press, since an AsyncTask instance can be executed only once.
		bookingTaskObj.execute(urlString);
	}

	/**
	 * Runs one booking request: it shows a blocking progress dialog, downloads in the background
	 * and hands the reply or an error code to the UI thread.
	 */
	private class BookMyRideTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(BookTheRideActivity.this);
			dialog.setMessage("Please wait, waiting for confirmation...");
			dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot leave the dialog while the request is still
			// pending.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String returnString = "";
			
			try
			{
				returnString = downloadContent(params[0]);
			}
			catch(ConnectException connectExp)
			{
				isExceptionCame = true;
				returnString = "400";
			}
			catch(SocketTimeoutException socketExp)
			{
				isExceptionCame = true;
				returnString = "401";
			}
			catch(IOException ioExp)
			{
				isExceptionCame = true;
				returnString = "402";
			}
			catch(NullPointerException nullPointerExp)
			{
				isExceptionCame = true;
				returnString = "404";
			}
			catch(NumberFormatException numExp)
			{
				isExceptionCame = true;
				returnString="405";
			}
			catch(Exception exp)
			{
				isExceptionCame = true;
				returnString = "403";
			}

			return returnString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed on both paths before any toast or popup appears. An error
			// code goes to ErrorMessageClass for its text, and the flag is cleared for the next
			// request.
			if(isExceptionCame)
			{
				dialog.dismiss();
				
				isExceptionCame = false;
				
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}
			else
			{
				dialog.dismiss();
				bookMyRideTaskResult(result);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with deactivateApp in onPause so the Facebook SDK logs when the app is in the
		// foreground.
		AppEventsLogger.activateApp(this);
		hideKeyBoardIfOpened();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		hideKeyBoardIfOpened();
	}

	public void hideKeyBoardIfOpened()
	{
		// Only a focused EditText can own the soft keyboard here; with no focus or another view,
		// nothing is done.
		if (getCurrentFocus() != null)
		{
			if (getCurrentFocus() instanceof EditText)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Rechecks the network so an offline device gets the internet message instead of the caller's
	 * more specific error.
	 */
	public void  checkAndDisplayNetworkInfo(String errorMsg)
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
		
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(BookTheRideActivity.this.getApplicationContext());

		if(!isNetworkAvailable)
			displayMyToastMsg("There is an issue with the internet, please check");
		else
			displayMyToastMsg(errorMsg);
	}
}
