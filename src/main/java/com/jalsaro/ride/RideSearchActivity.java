/*
 * Shows the rides that match a search handed over by the launching screen, and opens the booking
 * screen for the ride the user taps. onCreate reads the saved user profile and the search extras,
 * shows the route and date, builds a GET query and starts CheckIsRideAvailableTask, which fetches
 * the server reply off the main thread through downloadContent. checkIsCabAvailableTaskResult
 * parses the reply into "$"-separated records in searchList. setMyLayoutData turns each record
 * into a tappable row whose view ids encode the record's position. showBookingDetails reverses
 * that id scheme to find the record and passes it, with the search fields, to BookTheRideActivity.
 */
package com.jalsaro.ride;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class RideSearchActivity extends AppCompatActivity
{
	TextView startPointTv;
	TextView endPointTv;
	TextView dateStrTv;
	ImageView searchListBackImgView;
	/**
	 * Base id for the views built for each row. Record i takes ids resStartId + i*6 through
	 * resStartId + i*6 + 5, so this base and the factor 6 must agree between setMyLayoutData and
	 * showBookingDetails.
	 */
	int resStartId = 5000;

	String genderStr;
	/**
	 * Rows to display, each a "$"-separated record. Slot records from the server come first, then
	 * one synthesized record per cab. The shown code only appends to this list and never clears
	 * it.
	 */
	ArrayList<String> searchList = new ArrayList<String>();

	/**
	 * Set by doInBackground on the worker thread when the fetch throws, then read and reset by
	 * onPostExecute on the main thread. It tells onPostExecute that the result string is an error
	 * code and not a server reply.
	 */
	boolean isExceptionCame = false;

	String nameStr = "NA";
	String mobileStr = "NA";
	String emailStr = "NA";

	String tripTypeStr = "NA";
	String cityStr = "NA";

	String idCardStr = "NA";
	String vehTypeStr = "4 Wheeler";

	/**
	 * These stay empty strings unless the saved profile file exists, because the matching intent
	 * extras are only read inside that branch. Later code calls methods on them directly.
	 */
	String pickupStr = "";
	String dropStr = "";
	String dateStr = "";
	String timeStr = "";
	String psngCntStr = "1";
	String luggCntStr = "0";
	String rideTypeStr = "Shared";

	/**
	 * Set for each record in setMyLayoutData from record field 7, with any decimal part removed.
	 */
	String rateStr = "";

	/**
	 * slotsCount counts the entries taken from the server's slots list, and cabsCount counts the
	 * cab records appended after them.
	 */
	int cabsCount = 0;
	int slotsCount = 0;

	ArrayList<String> slotsArray = new ArrayList<String>();

	SharedPreferences sharedPreferences;
	String notifyMeStr = "Yes";
	boolean isJustOnce = false;
	String occupationStr = "Not Available";

	/**
	 * Records which part of a row was tapped: 2 for the vehicle image, 0 for the arrow, and 1 for
	 * any text line or the text block.
	 */
	int viewTypeClicked = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rides_list_after_search);

		searchListBackImgView = (ImageView) findViewById(R.id.bookaride_back_search_imgToolIcon_id);
		startPointTv = (TextView) findViewById(R.id.ride_search_start_point_loc_tv_id);
		endPointTv = (TextView) findViewById(R.id.ride_search_end_point_loc_tv_id);
		dateStrTv = (TextView) findViewById(R.id.ride_search_start_date_tv_id);

		// Read before the profile check, so the passenger count and the notify choice come from
		// the intent even when no saved profile exists.
		psngCntStr = getIntent().getStringExtra("psng");
		notifyMeStr = getIntent().getStringExtra("notify");

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// This second assignment replaces the default preferences with the "userData" file, which
		// is the one read below.
		sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);

		if(sharedPreferences != null)
		{
			// A SharedPreferences object is returned even when nothing was ever saved. So the
			// existence of its backing XML in the app's data directory is what decides whether the
			// profile and search fields get loaded.
			File checkFile = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");
			if (checkFile.exists()) {
				nameStr = sharedPreferences.getString("name", "");
				mobileStr = sharedPreferences.getString("mobile", "");
				emailStr = sharedPreferences.getString("email", "");
				genderStr = sharedPreferences.getString("gender", "");
				cityStr = sharedPreferences.getString("city", "");
				idCardStr = sharedPreferences.getString("idcard", "");
				occupationStr = sharedPreferences.getString("occupation", "Not Available");

				// tripTypeStr is dereferenced on the next line, so this extra must be present
				// whenever the profile file exists.
				tripTypeStr = getIntent().getStringExtra("triptype");

				// Only airport trips take the ride type from the intent; every other trip type is
				// fixed to "Shared".
				if (tripTypeStr.equals("ToAirport") || tripTypeStr.equals("FromAirport")) {
					rideTypeStr = getIntent().getStringExtra("ridetype");
				} else {
					rideTypeStr = "Shared";

					if (tripTypeStr.equals("Outstation")) {
						luggCntStr = getIntent().getStringExtra("lugg");
					} else {
						luggCntStr = getIntent().getStringExtra("lugg");
					}
				}

				vehTypeStr = getIntent().getStringExtra("vtype");
				pickupStr = getIntent().getStringExtra("pickup");
				dropStr = getIntent().getStringExtra("drop");
				dateStr = getIntent().getStringExtra("date");
				timeStr = getIntent().getStringExtra("time");
			}
		}

		// The city always comes from the intent, replacing the value read from the profile.
		cityStr = getIntent().getStringExtra("city");

		// The full airport name is shortened to BIAL for display only. The query and the booking
		// intent still carry the full strings.
		if(pickupStr.equalsIgnoreCase("Bangalore International Airport"))
		{
			startPointTv.setText("BIAL");
		}
		else
		{
			startPointTv.setText(pickupStr);
		}

		if(dropStr.equalsIgnoreCase("Bangalore International Airport"))
		{
			endPointTv.setText("BIAL");
		}
		else
		{
			endPointTv.setText(dropStr);
		}

		try
		{
			SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");

			// A dash-separated date is read as year-month-day and reordered to day/month/year for
			// format1. Three pieces of Date.toString(), whose pattern is "EEE MMM dd HH:mm:ss zzz
			// yyyy", are then picked: index 2 is the day, 1 the month abbreviation and 5 the year.
			// A date without a dash is shown unchanged.
			if(dateStr.contains("-"))
			{
				String tmpDateStr = dateStr.split("-")[2] + "/" + dateStr.split("-")[1] + "/" + dateStr.split("-")[0];
				Date date = format1.parse(tmpDateStr);
				dateStrTv.setText("On " + date.toString().split(" ")[2] + " " + date.toString().split(" ")[1] + " " + date.toString().split(" ")[5]);
			}
			else
			{
				dateStrTv.setText("On " + dateStr);
			}

			// Only drop and pickup are URL-encoded as UTF-8. City, vehicle type, trip type and
			// occupation only have spaces replaced with %20, and the other values are inserted as
			// they are. The car type list is fixed, and tripType and actualTripType carry the same
			// value.
			String postReceiverUrl = "https://www.rideserver.example/MyServlet?action=threeSixtyPostRideAvailability" +
									"&city=" + cityStr.replace(" ", "%20") +
									"&drop=" + URLEncoder.encode(dropStr, "UTF-8") +
									"&pickup=" + URLEncoder.encode(pickupStr, "UTF-8") +
									"&date=" + dateStr +
									"&time=" + timeStr +
									"&gender=" + genderStr +
									"&carType=Shared,Sedan%20AC" +
									"&vType=" + vehTypeStr.replace(" ", "%20") +
									"&tripType=" + tripTypeStr.replace(" ", "%20") +
									"&actualTripType=" + tripTypeStr.replace(" ", "%20") +
									"&mobile=" + mobileStr +
									"&psngrs=" + psngCntStr +
									"&notify=" + notifyMeStr +
									"&occupation=" + occupationStr.replace(" ", "%20");

			// An AsyncTask instance can execute only once, so each search creates a new one.
			CheckIsRideAvailableTask isRideAvailableTaskObj = new CheckIsRideAvailableTask();
			isRideAvailableTaskObj.execute(postReceiverUrl);
		}
		catch (Exception ex)
		{
			// Any failure while building the query is only logged, such as a null extra or a date
			// that will not parse. In that case no request is sent and the list stays empty.
			Log.v(ErrorMessageClass.getLogTag(), "RideSearchActivty = " + ex);
		}

		// The toolbar back icon and the hardware back key both finish this activity.
		searchListBackImgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RideSearchActivity.this.finish();
			}
		});
	}

	public void displayMyToastMsg(String msgStr)
	{
		Toast toast = Toast.makeText(this, msgStr, Toast.LENGTH_SHORT);
		// Every user message in this activity goes through this centered short toast.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventStatus = false;

		// The back key is consumed here so that finish() runs; all other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			eventStatus = true;
		}
		else
		{
			eventStatus = super.onKeyDown(keyCode, event);
		}
		return eventStatus;
	}

	/**
	 * Fetches the availability reply off the main thread while a non-cancelable progress dialog
	 * covers the screen. Both branches of onPostExecute dismiss the dialog.
	 */
	private class CheckIsRideAvailableTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(RideSearchActivity.this);
			dialog.setMessage("Please wait, Checking Ride availability ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String rtnStr = "";

			// ConnectException and SocketTimeoutException are subclasses of IOException, so they
			// must be caught before IOException to get their own codes. Each exception type yields
			// a distinct code string for ErrorMessageClass.
			try
			{
				rtnStr = downloadContent(params[0]);
			}
			catch (ConnectException cntExEx)
			{
				isExceptionCame = true;
				rtnStr = "400";
			}
			catch (SocketTimeoutException timeOutExEx)
			{
				isExceptionCame = true;
				rtnStr = "401";
			}
			catch (IOException ioExEx)
			{
				isExceptionCame = true;
				rtnStr = "402";
			}
			catch (NullPointerException npeExEx)
			{
				isExceptionCame = true;
				rtnStr = "404";
			}
			catch (NumberFormatException nfeExEx)
			{
				isExceptionCame = true;
				rtnStr = "405";
			}
			catch(Exception ex)
			{
				isExceptionCame = true;
				rtnStr = "403";
			}

			return rtnStr;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// In the error branch, ErrorMessageClass turns the code into toast text. The flag is
			// reset so that it does not affect a later task.
			if(isExceptionCame)
			{
				dialog.dismiss();
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
				isExceptionCame = false;
			}
			else
			{
				// Parsing and row building run while the dialog is still showing, and the dialog
				// is dismissed afterwards.
				checkIsCabAvailableTaskResult(result);
				dialog.dismiss();
			}
		}
	}

	/**
	 * Opens a GET connection with a 40 s connect timeout and a 60 s read timeout, and returns the
	 * whole body as a string. Any IOException, including a timeout, propagates to doInBackground
	 * to be mapped to a code. The stream is closed in finally even when reading fails.
	 */
	private String downloadContent(String myurl) throws IOException
	{
		InputStream is = null;
		int len = 5000;
		String contentAsString;

		try
		{
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(40000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// getResponseCode sends the request and reads the status, but the status is not
			// checked. HttpURLConnection throws from getInputStream on an error status, so that
			// case reaches the caller as an IOException.
			conn.getResponseCode();
			is = conn.getInputStream();
			contentAsString = convertInputStreamToString(is, len);
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
		}
		return contentAsString;
	}

	/**
	 * Decodes the stream as UTF-8 and reads chunks of len characters until the end of the stream.
	 * len only sizes the buffer and does not limit the total length read.
	 */
	public String convertInputStreamToString(InputStream stream, int len) throws IOException, UnsupportedEncodingException
	{
		Reader reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		StringBuilder builder = new StringBuilder();
		int readCount;
		while ((readCount = reader.read(buffer)) != -1)
		{
			builder.append(buffer, 0, readCount);
		}
		return builder.toString();
	}

	/**
	 * Expects a JSON array and uses only its first object. A "result" of "true" fills the list,
	 * "time" shows the server's reason, and "false" shows the no-match popup; any other value does
	 * nothing. A null reply only shows a toast, while an empty or "null" reply redraws the list
	 * and shows a toast.
	 */
	private void checkIsCabAvailableTaskResult(String res)
	{
		if(!(res == null))
		{
			if (!(res.equals("")) && !(res.equalsIgnoreCase("null")))
			{
				try
				{
					JSONArray JSONArrayObj = new JSONArray(res);

					if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						// Slots are joined with "**", and the first "count" pieces become records.
						// For example, slots "A**B" with count 2 adds "A" and "B". A count larger
						// than the number of pieces throws, and the catch below still renders the
						// records added so far.
						String slotsStr = JSONArrayObj.getJSONObject(0).getString("slots");
						for(int recCount = 0;recCount < Integer.parseInt(JSONArrayObj.getJSONObject(0).getString("count")); recCount++)
						{
							searchList.add(slotsStr.split("\\*\\*")[recCount]);
						}

						slotsCount = searchList.size();

						// "NOCAB" means no cab records are added. Otherwise "cab" holds one name
						// or a comma-separated list of names, and each name becomes one record.
						if(!(JSONArrayObj.getJSONObject(0).getString("cab").equalsIgnoreCase("NOCAB")))
						{
							String cabsStr =  JSONArrayObj.getJSONObject(0).getString("cab");
							String[] cabsList = { cabsStr};

							if(cabsStr.contains(","))
							{
								cabsList = JSONArrayObj.getJSONObject(0).getString("cab").split(",");
							}

							// This local rateStr shadows the field and only feeds the synthesized
							// cab records.
							String rateStr = JSONArrayObj.getJSONObject(0).getString("coupon_details");

							// Within City keeps coupon_details as it is. Otherwise, "NA" gives
							// "449" when the first comma-separated tripType is ToAirport and "399"
							// for any other trip type. A comma list gives its third item (index
							// 2), and anything else becomes "Not mentioned".
							if(tripTypeStr.equalsIgnoreCase("Within City"))
							{
								rateStr = JSONArrayObj.getJSONObject(0).getString("coupon_details");
							}
							else if(rateStr.equalsIgnoreCase("NA"))
							{
								if(JSONArrayObj.getJSONObject(0).getString("tripType").split(",")[0].equalsIgnoreCase("ToAirport"))
								{
									rateStr = "449";
								}
								else
								{
									rateStr = "399";
								}
							}
							else if(JSONArrayObj.getJSONObject(0).getString("coupon_details").contains(","))
							{
								rateStr = JSONArrayObj.getJSONObject(0).getString("coupon_details").split(",")[2];
							}
							else
							{
								rateStr = "Not mentioned";
							}

							// Converts 24-hour "HH:mm" to 12-hour form: "14:30" gives "2:30 PM",
							// "12:05" gives "12:05 PM", "09:10" gives "9:10 AM" and "00:15" gives
							// "0:15 AM". A time without ":" or with a non-numeric hour throws into
							// the catch below.
							String[] tmpTimeStr = timeStr.split(":");
							int hour = Integer.parseInt(tmpTimeStr[0]);
							String bookingTimeStr;
							if(hour >= 12)
							{
								bookingTimeStr =  (hour > 12 ? hour - 12 : hour)+":"+tmpTimeStr[1]+" PM";
							}
							else
							{
								bookingTimeStr =  hour+":"+tmpTimeStr[1]+" AM";
							}

							for(int recCount = 0;recCount < cabsList.length; recCount++)
							{
								// Cab record fields: 5 is the time, 6 is the seat count "2", 7 the
								// rate, 8 the cab name and 9 "NA@", so setMyLayoutData treats the
								// record as a taxi for its image and rate text. The record has 13
								// fields, so field 13 is absent and the row shows "Occupation: Not
								// Available".
								searchList.add("UNKNOWN$NA$NA$NA$NA$"+bookingTimeStr+"$2$"+rateStr+"$"+cabsList[recCount]+"$NA@$10-15 mins$3$15");
							}
						}

						// Counts the records this call appended after the slots; it is zero when
						// "cab" was "NOCAB".
						cabsCount = searchList.size() - slotsCount;
						setMyLayoutData();
					}
					else if("time".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						// This one fixed reason string gets a fuller message, and any other reason
						// is shown word for word.
						if("MINIMUM 12 HOURS".equals(JSONArrayObj.getJSONObject(0).getString("reason")))
						{
							displayMyToastMsg("Minimum 12 hour gap should be there from current time for SUV rides");
						}
						else
						{
							displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
						}
					}
					else if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						// With no records added, the redraw after the popup simply clears the
						// results container.
						showMyOfferPopup(1);
						setMyLayoutData();
					}

				}
				catch (Exception ex)
				{
					// Renders whatever records were appended before the failure, then shows the
					// cause.
					setMyLayoutData();
					displayMyToastMsg(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
				}
			}
			else
			{
				setMyLayoutData();
				displayMyToastMsg("Server not responding, please call customer support");
			}
		}
		else
		{
			displayMyToastMsg("Server not responding, please call customer support");
		}
	}

	/**
	 * Rebuilds the results container from searchList. It clears the container, then for each
	 * record adds a horizontal row (vehicle image, three text lines, arrow) followed by a thin
	 * grey divider. An exception stops the build, sends an error email and shows a toast; rows
	 * added before it stay.
	 */
	public void setMyLayoutData()
	{
		try
		{
			int loopCnt=0;
			int noOfRecords = searchList.size();

			LinearLayout dynamicLayout = (LinearLayout)findViewById(R.id.bookaride_search_list_layout_id);
			dynamicLayout.setOrientation(LinearLayout.VERTICAL);
			dynamicLayout.removeAllViews();


			if(noOfRecords != 0)
			{
				for(; loopCnt < noOfRecords;loopCnt++)
				{
					String[] tempRecord = searchList.get(loopCnt).split("\\$");

					if(tempRecord != null)
					{
						LinearLayout local = new LinearLayout(this);
						local.setOrientation(LinearLayout.HORIZONTAL);
						local.setGravity(Gravity.CENTER);

						float density = getApplicationContext().getResources().getDisplayMetrics().density;
						int height = (int) (getApplicationContext().getResources().getDimension(R.dimen.image_size_height));
						int width = (int) (getApplicationContext().getResources().getDimension(R.dimen.image_size_width));

						LinearLayout.LayoutParams dummyFrameLlytParams = new LinearLayout.LayoutParams(width, height);
						LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(width, height);
						// A zero width plus a weight lets the text block (0.8) and the arrow (0.1)
						// share the row's space. The vehicle frame wrapper gets 0.1 below, and the
						// row's weightSum is set to 1.0.
						LinearLayout.LayoutParams rightArrowImgParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

						final LinearLayout localFrameDummyLlyt = new LinearLayout(this);
						localFrameDummyLlyt.setOrientation(LinearLayout.HORIZONTAL);
						localFrameDummyLlyt.setGravity(Gravity.CENTER);
						localFrameDummyLlyt.setLayoutParams(dummyFrameLlytParams);

						LinearLayout localDummyLyt = new LinearLayout(this);
						localDummyLyt.setOrientation(LinearLayout.HORIZONTAL);

						// The divider is a Button 2 pixels high, filled grey, with 30 px top and
						// bottom margins, added after every row.
						LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 2);
						dummyParams.setMargins(3, 30, 3 , 30);

						Button dummyButton = new Button(this);
						dummyButton.setLayoutParams(dummyParams);
						dummyButton.setBackgroundResource(R.color.grey_color);

						localDummyLyt.addView(dummyButton);

						final FrameLayout fLayout = new FrameLayout(this);
						FrameLayout.LayoutParams bgImgViewParam = new FrameLayout.LayoutParams(width, height);
						FrameLayout.LayoutParams ImageViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

						// Each record uses six consecutive view ids; showBookingDetails maps an id back to its record
						final RelativeLayout rLayout = new RelativeLayout(this);
						rLayout.setGravity(Gravity.LEFT);
						// Offset 0 is the text block, 1 the name, 2 the date and time, 3 the seats
						// and rate, 4 the arrow and 5 the vehicle frame. For example, record 2's
						// arrow gets 5000 + 12 + 4 = 5016.
						rLayout.setId(resStartId + (loopCnt*6 + 0));

						RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams dateTimeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams bookingTypeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

						nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						nameParams.setMargins(0, 0, 10, 0);

						TextView nameTextView = new TextView(this);
						nameTextView.setId(resStartId + (loopCnt*6 + 1));
						nameTextView.setGravity(Gravity.LEFT);
						nameTextView.setLayoutParams(nameParams);
						nameTextView.setTextSize(14);
						rLayout.addView(nameTextView);

						SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");

						String tmpFormattedDateStr = "";
						// Repeats the date reformatting from onCreate for each record.
						if(dateStr.contains("-"))
						{
							String tmpDateStr = dateStr.split("-")[2] + "/" + dateStr.split("-")[1] + "/" + dateStr.split("-")[0];
							Date date = format1.parse(tmpDateStr);
							tmpFormattedDateStr = date.toString().split(" ")[2] + " " + date.toString().split(" ")[1] + " " + date.toString().split(" ")[5];
						}
						else
						{
							tmpFormattedDateStr = dateStr;
						}

						// These locals shadow the nameStr field, so the field keeps the user's own
						// name.
						String nameStr = "";
						String DateTimeStr = "";
						// Records whose field 8 contains "Cab" are shown as a taxi with a male
						// driver. Their route line uses the searched pickup and drop, with the
						// airport end written as BIAL on airport trips.
						if(tempRecord[8].contains("Cab"))
						{
							nameStr = "Driver (Male) - TAXI";

							if(tripTypeStr.equalsIgnoreCase("ToAirport"))
							{
								DateTimeStr = "<font size=10 color=#404040>" + TextUtils.htmlEncode(tmpFormattedDateStr) + " at " + TextUtils.htmlEncode(tempRecord[5]) + " <br>" + TextUtils.htmlEncode(pickupStr) + " to BIAL" + "</font>";
							}
							else if(tripTypeStr.equalsIgnoreCase("FromAirport"))
							{
								DateTimeStr = "<font size=10 color=#404040>" + TextUtils.htmlEncode(tmpFormattedDateStr) + " at " + TextUtils.htmlEncode(tempRecord[5]) + " <br>" + "BIAL to " + TextUtils.htmlEncode(dropStr) + "</font>";
							}
							else
							{
								DateTimeStr = "<font size=10 color=#404040>" + TextUtils.htmlEncode(tmpFormattedDateStr) + " at " + TextUtils.htmlEncode(tempRecord[5]) + " <br>" + TextUtils.htmlEncode(pickupStr) + " to " + TextUtils.htmlEncode(dropStr) + "</font>";
							}
						}
						else
						{
							if(vehTypeStr.equalsIgnoreCase("4 Wheeler"))
							{
								// Other records show field 1 with field 2 in parentheses, adding
								// "Personal Car" on 4 Wheeler searches. Their route starts at
								// field 9, cut at its first "@".
								nameStr = "<font color=#ff404040>" + TextUtils.htmlEncode(tempRecord[1]) + " (" + TextUtils.htmlEncode(tempRecord[2]) + ") - Personal Car" + "</font>";
							}
							else
							{
								nameStr = "<font color=#ff404040>" + TextUtils.htmlEncode(tempRecord[1]) + " (" + TextUtils.htmlEncode(tempRecord[2]) + ")" + "</font>";
							}
							DateTimeStr = "<font size=10 color=#404040>" + TextUtils.htmlEncode(tmpFormattedDateStr) + " at " + TextUtils.htmlEncode(tempRecord[5]) + " <br>" + TextUtils.htmlEncode(tempRecord[9].split("\\@")[0]) + " to " + TextUtils.htmlEncode(dropStr) + "</font>";
						}

						// Field 13, when present and not "NA" or "Not Available", goes on a second
						// line in parentheses; otherwise placeholder occupation text is used.
						// Record values are escaped with htmlEncode before they enter the markup
						// given to Html.fromHtml.
						if(tempRecord.length > 13 && !(tempRecord[13].equalsIgnoreCase("NA") || tempRecord[13].equalsIgnoreCase("Not Available")))
						{
							nameStr = "<font color=#ff404040>" + nameStr + " <br>(" + TextUtils.htmlEncode(tempRecord[13]) + ")" + "</font>";
						}
						else
						{
							nameStr = "<font color=#ff404040>" + nameStr + " <br>(Occupation: Not Available)" + "</font>";
						}

						nameTextView.setText(Html.fromHtml(nameStr), TextView.BufferType.SPANNABLE);
						// BufferType.SPANNABLE makes getText return a Spannable, so one size span
						// can cover the whole text.
						Spannable spanfromTo = (Spannable) nameTextView.getText();
						spanfromTo.setSpan(new RelativeSizeSpan(0.9f), 0, nameTextView.getText().length(), 33);
						nameTextView.setTextColor(Color.parseColor("#404040"));
						nameTextView.setTextAppearance(this, R.style.fontFamilyRobotoMedium);

						dateTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// The BELOW rules refer to the ids set above, which stacks the three lines
						// in order inside the RelativeLayout.
						dateTimeParams.addRule(RelativeLayout.BELOW, resStartId + (loopCnt*6 + 1));
						dateTimeParams.setMargins(0, 0, 10, 0);

						TextView dateTimeTv = new TextView(this);
						dateTimeTv.setId(resStartId + (loopCnt*6 + 2));
						dateTimeTv.setGravity(Gravity.LEFT);
						dateTimeTv.setLayoutParams(dateTimeParams);
						dateTimeTv.setTextSize(18);
						rLayout.addView(dateTimeTv);

						dateTimeTv.setText(Html.fromHtml(DateTimeStr), TextView.BufferType.SPANNABLE);
						spanfromTo = (Spannable) dateTimeTv.getText();
						spanfromTo.setSpan(new RelativeSizeSpan(0.8f), 0, dateTimeTv.getText().length(), 33);
						dateTimeTv.setTextColor(Color.parseColor("#404040"));
						dateTimeTv.setTextAppearance(this, R.style.fontFamilyRobotoMedium);


						bookingTypeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						bookingTypeParams.addRule(RelativeLayout.BELOW, resStartId + (loopCnt*6 + 2));
						bookingTypeParams.setMargins(0, 0, 10, 0);

						TextView vacancyRateDetailsTv = new TextView(this);
						vacancyRateDetailsTv.setId(resStartId + (loopCnt*6 + 3));
						vacancyRateDetailsTv.setGravity(Gravity.LEFT);
						vacancyRateDetailsTv.setLayoutParams(bookingTypeParams);
						rLayout.addView(vacancyRateDetailsTv);

						// Field 7 is cut at its first dot, so "449.00" becomes "449".
						rateStr = tempRecord[7];

						if(rateStr.contains("."))
						{
							rateStr = rateStr.split("\\.")[0];
						}

						String bookingsDetailsStr = "";
						// A rate of "NA" shows the fixed per-km fare text. So does a 4 Wheeler
						// taxi-style record (field 9 "NA" or "NA@") on a Within City trip. Every
						// other case shows "Rs.<rate>/- per seat", with field 6 as the number of
						// vacant seats.
						if(rateStr.equalsIgnoreCase("NA"))
						{
							bookingsDetailsStr = "<font color=#ff404040>" + TextUtils.htmlEncode(tempRecord[6]) + " Vacant seat(s), First 10km Rs. 70, extra km 7/-  per seat" + "</font>";
						}
						else
						{
							if(vehTypeStr.equalsIgnoreCase("4 Wheeler"))
							{
								if(tempRecord[9].equalsIgnoreCase("NA@") || tempRecord[9].equalsIgnoreCase("NA"))
								{
									if(tripTypeStr.equalsIgnoreCase("Within City"))
									{
										bookingsDetailsStr = "<font color=#ff404040>" + TextUtils.htmlEncode(tempRecord[6]) + " Vacant seat(s), First 10km Rs. 70, extra km 7/-  per seat" + "</font>";
									}
									else
									{
										bookingsDetailsStr = "<font color=#ff404040>" + TextUtils.htmlEncode(tempRecord[6]) + " Vacant seat(s), Rs." + TextUtils.htmlEncode(rateStr) + "/- per seat" + "</font>";
									}
								}
								else
								{
									bookingsDetailsStr = "<font color=#ff404040>" + TextUtils.htmlEncode(tempRecord[6]) + " Vacant seat(s), Rs." + TextUtils.htmlEncode(rateStr) + "/- per seat" + "</font>";
								}
							}
							else
							{
								bookingsDetailsStr = "<font color=#ff404040>" + TextUtils.htmlEncode(tempRecord[6]) + " Vacant seat(s), Rs." + TextUtils.htmlEncode(rateStr) + "/- per seat" + "</font>";
							}

						}

						vacancyRateDetailsTv.setText(Html.fromHtml(bookingsDetailsStr), TextView.BufferType.SPANNABLE);
						Spannable spanLocation = (Spannable) vacancyRateDetailsTv.getText();
						spanLocation.setSpan(new RelativeSizeSpan(0.6f), 0, vacancyRateDetailsTv.getText().length(), 33);
						vacancyRateDetailsTv.setTextSize(14);
						vacancyRateDetailsTv.setTextColor(Color.parseColor("#404040"));
						vacancyRateDetailsTv.setTextAppearance(this, R.style.fontFamilyRobotoMedium);

						// Several params objects below are changed after setLayoutParams. The
						// changes still apply because each view keeps a reference to the same
						// params object.
						relativeLayoutParams.weight = 0.8f;
						rLayout.setLayoutParams(relativeLayoutParams);
						relativeLayoutParams.setMargins(10, 0, 5, 0);

						ImageView rightArrowImg = new ImageView(this);
						rightArrowImgParams.weight = 0.1f;
						rightArrowImg.setLayoutParams(rightArrowImgParams);
						rightArrowImg.setPadding(0,0,5,0);
						rightArrowImgParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER;
						rightArrowImg.setImageResource(R.mipmap.ic_right_arrow);
						rightArrowImg.setId(resStartId + (loopCnt*6 + 4));

						fLayout.setId(resStartId + (loopCnt*6 + 5));
						dummyFrameLlytParams.weight= 0.1f;
						fLayout.setLayoutParams(frameLayoutParams);

						ImageView bgImageView = new ImageView(this);
						bgImageView.setLayoutParams(bgImgViewParam);
						bgImageView.setBackgroundResource(R.drawable.custom_btn_grey_curved);

						fLayout.addView(bgImageView);
						frameLayoutParams.gravity = Gravity.CENTER;

						ImageView vehicleImgView = new ImageView(this);
						vehicleImgView.setLayoutParams(ImageViewParams);

						// A 4 Wheeler record whose field 9 is "NA" or "NA@" gets the taxi icon,
						// other 4 Wheeler records get the personal car icon, and any other vehicle
						// type gets the two-wheeler icon.
						if(vehTypeStr.equalsIgnoreCase("4 Wheeler"))
						{
							if(tempRecord[9].equalsIgnoreCase("NA@") || tempRecord[9].equalsIgnoreCase("NA"))
							{
								vehicleImgView.setImageResource(R.mipmap.ic_car_taxi);
							}
							else
							{
								vehicleImgView.setImageResource(R.mipmap.ic_car_personal);
							}
						}
						else
						{
							vehicleImgView.setImageResource(R.mipmap.ic_vehicletype_2wheeler_normal);
						}


						fLayout.addView(vehicleImgView);
						ImageViewParams.gravity = Gravity.CENTER;

						local.setWeightSum(1.0f);
						localFrameDummyLlyt.addView(fLayout);
						local.addView(localFrameDummyLlyt);
						local.addView(rLayout);
						local.addView(rightArrowImg);

						// Every tappable part of a row opens the same booking screen; only the
						// value stored in viewTypeClicked differs.
						fLayout.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								viewTypeClicked = 2;
								showBookingDetails(v);
							}
						});

						rightArrowImg.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								viewTypeClicked = 0;
								showBookingDetails(v);
							}
						});


						nameTextView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								viewTypeClicked = 1;
								showBookingDetails(v);
							}
						});

						dateTimeTv.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								viewTypeClicked = 1;
								showBookingDetails(v);
							}
						});

						vacancyRateDetailsTv.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								viewTypeClicked = 1;
								showBookingDetails(v);
							}
						});

						rLayout.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								viewTypeClicked = 1;
								showBookingDetails(v);
							}
						});

						dynamicLayout.addView(local);
						dynamicLayout.addView(localDummyLyt);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
			// trace[0] of a Throwable created here names this method, and that name is sent in the
			// error email.
			StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
			sendErrorEmail(ex, this.getClass().getSimpleName(), trace[0].getMethodName(), this.getClass().getSimpleName());
			displayMyToastMsg("Server not responding, please call customer support");
		}
	}

	public void showBookingDetails(View v)
	{
		// Integer division maps any of a record's six ids back to its index: (5016 - 5000) / 6 =
		// 2.
		int recordIndex = (v.getId() - resStartId)/6;
		String tempRecord = searchList.get(recordIndex);

		// The selected record string travels unchanged as "riderecord", together with the search
		// fields the booking screen needs.
		Intent bookTheRideIntent = new Intent(getApplicationContext(), BookTheRideActivity.class);
		bookTheRideIntent.putExtra("vtype",vehTypeStr);
		bookTheRideIntent.putExtra("pickup",pickupStr);
		bookTheRideIntent.putExtra("drop",dropStr);
		bookTheRideIntent.putExtra("date",dateStr);
		bookTheRideIntent.putExtra("time",timeStr);
		bookTheRideIntent.putExtra("psng", psngCntStr);
		bookTheRideIntent.putExtra("triptype", tripTypeStr);
		bookTheRideIntent.putExtra("riderecord", tempRecord);
		bookTheRideIntent.putExtra("city", cityStr);
		startActivity(bookTheRideIntent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Facebook app event logging is activated and deactivated in step with this activity's
		// resume and pause.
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
		// The keyboard is hidden only when an EditText currently has focus.
		if ((this.getCurrentFocus() != null) && (this.getCurrentFocus() instanceof EditText))
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows a dismissible dialog saying no match was found. The text promises a later notification
	 * only when notifyMeStr is "Yes".
	 */
	public void showMyOfferPopup(int type)
	{
		View promptsView = LayoutInflater.from(this).inflate(R.layout.popup_generic, null);

		AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		String tempStr = "";

		// notifyMeStr comes straight from the intent, so this call needs the "notify" extra to be
		// present.
		if(notifyMeStr.equalsIgnoreCase("Yes"))
		{
			tempStr = "<font color=#ff404040>" + "<br/>Sorry! no matches found. We have taken your request, will notify you as soon as we find a match."+ "<br/>" + "</font>";
		}
		else
		{
			tempStr =  "<font color=#ff404040>" + "<br/>Sorry! no matches found. <br/>" + "</font>";
		}

		TextView genericTextView = (TextView)promptsView.findViewById(R.id.generic_popup_text_id);

		genericTextView.setText(Html.fromHtml(tempStr), TextView.BufferType.SPANNABLE);
		Spannable spanText = (Spannable) genericTextView.getText();
		spanText.setSpan(new RelativeSizeSpan(0.8f), 0, genericTextView.getText().length(), 33);

		Button okBtn = (Button)promptsView.findViewById(R.id.generic_popup_ok_btn_id);
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a connectivity message when NetworkStatus reports no network, and the given message
	 * otherwise.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg)
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());

		if(!isNetworkAvailable)
		{
			displayMyToastMsg("There is an issue with the internet, please check");
		}
		else
		{
			displayMyToastMsg(errorMsg);
		}
	}

	/**
	 * Sends an error report only when a network is available. It sets the static context
	 * MailExceptionTask reads before starting ErrorEmailTask. The text carries the user's mobile
	 * number, then "$" and the class, fragment and method names joined by arrows.
	 */
	public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName)
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(this);

		if(isNetworkAvailable)
		{
			MailExceptionTask.context = RideSearchActivity.this.getApplicationContext();
			ErrorEmailTask errorEmailTaskObj = new ErrorEmailTask(RideSearchActivity.this);
			errorEmailTaskObj.execute(" User ID: Mobile -"+ mobileStr + "$" +classname+" -> "+FragmentName+" -> "+methodname,e);
		}
	}
}
