/*
 * Shows the profile and ride details of another user and lets the current user request seats on
 * that ride. onCreate fills the screen from a Serializable extra whose kind depends on the "where"
 * extra. Outside the "myrides" path it then starts background tasks that fetch the booking details
 * and the profile photo. The confirm button validates the stored user data and sends a booking
 * URL, and the JSON reply drives a confirmation dialog or a mapped error toast. The three
 * AsyncTasks fetch through downloadContent and share the isExceptionCame flag, which the
 * background step sets on failure and onPostExecute reads and clears.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.google.android.gms.maps.model.LatLng;
import com.syleza.sdk.QG;
import com.jalsaro.camera.Base64;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.adapters.AvailableRides;
import com.jalsaro.ride.adapters.PostMatchlistObject;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class RiderProfileActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * View references bound in initializeAllTheResources, which onCreate calls right after
	 * setContentView and before any of them is used.
	 */
	ImageView seatsIncrImgView, seatsDecrImgView, goBackImgView, riderProfileImgView;
	TextView riderNameTv, routeMapImgViewBtn, seatsTv, riderFromPlaceTv, riderToPlaceTv, riderLandMarkTv, riderDistanceTv, requiredSeatsTv, verifiedImgView, dlImageView, rcImageView,
	journeyDateTimeTv, riderVehNameTv, riderGenderAndAgeTv, ridesOfferedCntTv, ridesReqCntTv, riderOccupationTv, rateTv;
	Button confirmRideBtn;
	LinearLayout seatsLyt, proccedBtnLyt, facilitiesLinearLyt;
	/**
	 * The defaults stand when a branch does not overwrite them: ticketStr stays "UNKNOWN",
	 * vehicleNoStr "NA", and statusStr "pending", which keeps the seat picker and confirm button
	 * visible in onCreate.
	 */
	String dateStr, timeStr, ticketStr = "UNKNOWN", riderMobStr, riderGenderStr, statusStr = "pending", distanceStr, 
	srcStr, dstStr, occupationStr, seatsStr, rideNameStr, vehicleNoStr = "NA";
	double riderRating = 5;
	/**
	 * Bitmasks parsed from the ride data and decoded by setFacilities and setRestrictions.
	 */
	int facilities, restrictions;

	FrameLayout absFlyt, airbagFlyt, magWheelFlyt, acFlyt, musicFlyt, noDrinkingFlyt, noFoodFlyt, noPetsFlyt, noSmokingFlyt;
	LatLng destLatLongs;

	SharedPreferences sharedPreferences;
	String mobileNumberStr, prefPickupsStr, waitingTimeStr;

	/**
	 * Holds the booking confirmation dialog so that the catch block in bookMyRideTaskResult can
	 * dismiss it if a later step fails after show().
	 */
	AlertDialog dialog;

	/**
	 * Shared by all three AsyncTasks: doInBackground sets it when it returns an error code instead
	 * of a body, and onPostExecute reads it to choose the toast path and then resets it.
	 */
	boolean isExceptionCame = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rider_profile_layout);

		try {
			this.initializeAllTheResources();
			// A missing "where" extra makes getStringExtra return null, and equalsIgnoreCase then
			// throws; the catch below turns that into a toast and finish(). In the "myrides" case
			// the screen is read-only, so the proceed button and seat picker are hidden.
			if (this.getIntent().getStringExtra("where").equalsIgnoreCase("myrides")) {
				PostMatchlistObject postObj = (PostMatchlistObject) this.getIntent().getSerializableExtra("matchedPostOnj");
				ticketStr 					= postObj.getTicket();
				srcStr 						= postObj.getFrom();
				dstStr 						= postObj.getTo();
				dateStr 					= postObj.getDate();
				timeStr 					= postObj.getTime();
				seatsStr 					= postObj.getVacant();
				riderMobStr 				= postObj.getPhone();
				riderGenderStr 				= postObj.getGender();
				occupationStr 				= postObj.getOccupation();
				distanceStr 				= postObj.getPickupToPickupDist() + "KM";
				rideNameStr 				= postObj.getName();	
				this.statusStr 				= this.getIntent().getStringExtra("status");
				this.riderNameTv.setText(rideNameStr);
				this.proccedBtnLyt.setVisibility(View.GONE);
				this.seatsLyt.setVisibility(View.GONE);
				this.riderOccupationTv.setText(occupationStr);
				if (this.occupationStr.equalsIgnoreCase("NA")) {
					this.riderOccupationTv.setVisibility(View.GONE);
				}
				// The line is hidden only when both occupation and age are "NA". Otherwise, with
				// age "NA" it shows the gender alone; with gender "NA" and age "30" it shows "30
				// Years"; with "Male" and "30" it shows "Male, 30 Years".
				if (this.occupationStr.equalsIgnoreCase("NA") && postObj.getAge().equalsIgnoreCase("NA")) {
					this.riderGenderAndAgeTv.setVisibility(View.GONE);
				} else {
					if (postObj.getAge().equalsIgnoreCase("NA")) {
						this.riderGenderAndAgeTv.setText(riderGenderStr);
					} else if (riderGenderStr.equalsIgnoreCase("NA")) {
						this.riderGenderAndAgeTv.setText(postObj.getAge()+" Years");
					} else {
						this.riderGenderAndAgeTv.setText(riderGenderStr + ", " + postObj.getAge()+" Years");
					}
				}

				this.journeyDateTimeTv.setText("On "+dateStr+" at "+timeStr);
				this.vehicleNoStr = postObj.getVno();
				// Auto and Taxi rides have no facility block, so its whole layout is hidden.
				if (postObj.getVtype().equalsIgnoreCase("Auto") || postObj.getVtype().equalsIgnoreCase("Taxi")) {
					this.facilitiesLinearLyt.setVisibility(View.GONE);
				} 
				this.riderVehNameTv.setText(postObj.getVname()+", "+postObj.getVno());
				// The fare is compared as text, so only "0.0" and "0.00" count as free; "120"
				// becomes "Rs. 120/seat".
				if (postObj.getFare().equalsIgnoreCase("0.0") || postObj.getFare().equalsIgnoreCase("0.00")) {
					this.rateTv.setText("Free Ride");
				} else {
					this.rateTv.setText("Rs. "+postObj.getFare()+"/seat");
				}
				
				this.prefPickupsStr 		= postObj.getPrefpicks();
				this.waitingTimeStr 		= postObj.getWait();
				this.facilities 			= Integer.parseInt(postObj.getFacilities());
				this.setFacilities();
				this.restrictions 			= Integer.parseInt(postObj.getRestricts());
				this.setRestrictions();
				this.dateStr 				= postObj.getDate();
				// The destination must be "lat,lng", for example "17.4,78.5". A value without a
				// comma or with non-numbers throws, and the outer catch ends the activity.
				this.destLatLongs 			= new LatLng(Double.parseDouble(postObj.getRider_dest_latlongs().split(",")[0]), Double.parseDouble(postObj.getRider_dest_latlongs().split(",")[1]));

				this.ridesOfferedCntTv.setText("Offered : "+postObj.getOffered());
				this.ridesReqCntTv.setText("Requested : "+postObj.getRequested());

				this.riderRating 			= Double.parseDouble(postObj.getRating());
				this.riderMobStr 			= postObj.getPhone();

			} else {
				// For this path statusStr keeps its "pending" default, and the fare, facilities
				// and rider details are filled in later by ThreeSixtyRideGetRideDetailsTaskResult.
				AvailableRides AvailableRidesObj 	= (AvailableRides) this.getIntent().getSerializableExtra("AvailableRides");
				ticketStr 							= AvailableRidesObj.getTicket();
				srcStr 								= AvailableRidesObj.getSource();
				dstStr 								= AvailableRidesObj.getDestination();
				timeStr 							= AvailableRidesObj.getTime();
				seatsStr 							= AvailableRidesObj.getVacantSeats();
				riderMobStr 						= AvailableRidesObj.getMobile();
				riderGenderStr 						= AvailableRidesObj.getGender();
				occupationStr 						= AvailableRidesObj.getOccupation();
				distanceStr 						= AvailableRidesObj.getDistance() + "KM";
				rideNameStr 						= AvailableRidesObj.getName();
				dateStr 							= AvailableRidesObj.getDateStr();
				timeStr 							= AvailableRidesObj.getTime();
			}			
		} catch (Exception ex) {
			Log.v(ErrorMessageClass.getLogTag(), "ex = "+ex);
			this.displayMyToastMsg("Facing issues? please try again");
			this.finish();
			return;
		}
		// Any status other than pending, compared case-insensitively, hides the booking controls.
		if (!statusStr.equalsIgnoreCase("Pending")) {
			this.seatsLyt.setVisibility(View.GONE);
			this.proccedBtnLyt.setVisibility(View.GONE);
		}

		// Only the exact value "Male", ignoring case, selects the male icon; every other value,
		// including "NA", gets the female one.
		if (riderGenderStr.equalsIgnoreCase("Male")) {
			this.riderProfileImgView.setImageResource(R.mipmap.ic_profile_male_normal);
		} else {
			this.riderProfileImgView.setImageResource(R.mipmap.ic_profile_female_normal);
		}
		this.riderNameTv.setText(rideNameStr);
		this.riderFromPlaceTv.setText(RideValidations.getTruncatedLocationStr(srcStr));
		this.riderToPlaceTv.setText(RideValidations.getTruncatedLocationStr(dstStr));
		this.riderLandMarkTv.setText("Not Available");
		this.riderDistanceTv.setText(distanceStr);
		this.seatsTv.setText("Vacant seats : "+seatsStr);

		// "NA" is replaced by an empty string so that the later display and the occupation
		// parameter of the booking URL carry nothing instead of the marker.
		if (this.occupationStr.equalsIgnoreCase("NA")) {
			this.occupationStr = "";
			this.riderOccupationTv.setVisibility(View.GONE);
		}

		this.journeyDateTimeTv.setText("On "+dateStr+" at "+timeStr);

		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// The mobile number is read only when the prefs file already exists on disk; otherwise
		// mobileNumberStr stays null.
		this.sharedPreferences = this.getSharedPreferences("userData", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			File settingsFile = new File(this.getApplicationInfo().dataDir, "shared_prefs/userData.xml");		
			if (settingsFile.exists()) {
				this.mobileNumberStr = sharedPreferences.getString("mobile", "");
			} 
		}

		// The extra is known to be present here, because a null value would already have ended
		// onCreate in the catch above. Only rides reached from outside "myrides" fetch the booking
		// details and the photo.
		if (!this.getIntent().getStringExtra("where").equalsIgnoreCase("myrides")) {
			NetworkStatus networkStatClassObj 	= new NetworkStatus();
			boolean isNetworkAvailable 			= networkStatClassObj.getNetworkStatus(this.getApplicationContext());
			if (isNetworkAvailable) {
				String postUrlStr = "https://ridebackend.example/MyServlet?action=threeSixtyRideGetBookingData&userID="+mobileNumberStr+"&bookingID="+ticketStr;
				ThreeSixtyRideGetRideDetailsTask getRideDetailsTaskObj = new ThreeSixtyRideGetRideDetailsTask();
				getRideDetailsTaskObj.execute(postUrlStr);
				// The photo request uses riderMobStr from the intent, because the details task has
				// not returned yet when this runs.
				this.checkProfilePhoto();
			} else {
				this.displayMyToastMsg("There is no network, please check");
			}
		}

		// Listeners are registered only after loading succeeds, since the early return above skips
		// them.
		this.goBackImgView.setOnClickListener(this);
		this.seatsDecrImgView.setOnClickListener(this);
		this.requiredSeatsTv.setOnClickListener(this);
		this.seatsIncrImgView.setOnClickListener(this);
		this.confirmRideBtn.setOnClickListener(this);
	}



	/**
	 * Fetches the booking details behind a modal progress dialog, which is dismissed in
	 * onPostExecute on both the success and the error path.
	 */
	private class ThreeSixtyRideGetRideDetailsTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RiderProfileActivity.this);
			progressDialog.setMessage("Please wait, getting ride details ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// ConnectException and SocketTimeoutException are subclasses of IOException, so they
			// must be caught before it. Anything that is not an IOException inside downloadContent
			// arrives wrapped as an IOException and maps to "402". The codes are turned into text
			// by ErrorMessageClass.displayToastMessage.
			String myUrl = "";
			try {
				myUrl = downloadContent(params[0]);
				return myUrl;
			}catch (ConnectException e) {
				isExceptionCame = true;
				return "400";
			} catch (SocketTimeoutException e) {
				isExceptionCame = true;
				return "401";
			} catch (IOException e) {
				isExceptionCame = true;
				return "402";
			}catch (NullPointerException e) {
				isExceptionCame = true;
				return "404";
			}catch (NumberFormatException e) {
				isExceptionCame = true;
				return "405";
			} catch (Exception e) {
				isExceptionCame = true;
				return "403";
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if(isExceptionCame) {
				isExceptionCame = false;
				progressDialog.dismiss();
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}else  {
				progressDialog.dismiss();
				ThreeSixtyRideGetRideDetailsTaskResult(result);
			}
		}
	}

	/**
	 * Expects a JSON array whose first object has a "result" of "true" or "false". The reply
	 * "error", an empty string or "null" each get their own toast before any parsing.
	 */
	private void ThreeSixtyRideGetRideDetailsTaskResult(String res) {
		if(res!=null) {
			if(res.equals("error")) {
				displayMyToastMsg("May be an internet connection issue, please check");
			} else if(res.equals("") || res.equalsIgnoreCase("null")) {
				displayMyToastMsg("Facing issues? please try again");
			} else {
				try {
					JSONArray JSONArrayObj = new JSONArray(res);
					if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
						this.hideKeyBoardIfOpened();
						// ride details come as one '$'-separated string
						String[] riderData = JSONArrayObj.getJSONObject(0).getString("details").split("\\$");
						
						// The split is escaped because "$" is a regex anchor. The fields used are
						// 0 name, 1 fare, 2 vehicle, 3 preferred pickups, 4 waiting time, 5
						// facilities, 6 restrictions, 8 destination lat,lng, 10 date, 11 offered,
						// 12 requested, 13 rating, 14 phone and 15 age. Fewer than 16 fields
						// throws and lands in the catch below.
						this.riderNameTv.setText(riderData[0]);
						this.riderOccupationTv.setText(this.occupationStr);
						// With no age, the gender moves into the occupation line, for example
						// "Engineer, Male", and the gender/age line is hidden.
						if (riderData[15].equalsIgnoreCase("NA")) {
							this.riderGenderAndAgeTv.setText(riderGenderStr);
							this.riderOccupationTv.setText(this.occupationStr+", "+riderGenderStr);
							this.riderGenderAndAgeTv.setVisibility(View.GONE);
						} else {
							this.riderGenderAndAgeTv.setText(riderGenderStr+" ("+riderData[15]+" Years)\n");
						}

						this.riderVehNameTv.setText(riderData[2]);
						this.vehicleNoStr = riderData[2];
						
						// The fare is parsed as a float: "150" gives "Rate per seat : Rs. 150",
						// while "0" or "0.00" gives "Free Ride". A non-numeric value throws into
						// the catch.
						if (Float.parseFloat(riderData[1]) > 0.0) {
							this.rateTv.setText("Rate per seat : Rs. "+riderData[1]);
						} else {
							this.rateTv.setText("Free Ride");
						}
						
						this.prefPickupsStr = riderData[3];
						this.waitingTimeStr = riderData[4];

						this.facilities = Integer.parseInt(riderData[5]);
						this.setFacilities();
						this.restrictions = Integer.parseInt(riderData[6]);
						this.setRestrictions();

						this.destLatLongs 	= new LatLng(Double.parseDouble(riderData[8].split(",")[0]), Double.parseDouble(riderData[8].split(",")[1]));

						this.dateStr 		= riderData[10];
						this.ridesOfferedCntTv.setText("Offered : "+riderData[11]);
						this.ridesReqCntTv.setText("Requested : "+riderData[12]);

						this.riderRating 	= Double.parseDouble(riderData[13]);
						this.riderMobStr 	= riderData[14];

					} else if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
						if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("NO BOOKING FOUND")) {
							this.displayMyToastMsg("Your Session Expired, Please login again!");

						} else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("USER NOT VALID")) {
							this.displayMyToastMsg("Your are not a active user");
						} else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("USER NOT VERIFIED")) {
							this.displayMyToastMsg("Your details not yet changed");
						} else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID DATA")){
							this.displayMyToastMsg("Facing issues? please try again");
						} else {
							this.displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
						}
					} else {
						this.displayMyToastMsg("Facing issues? please try again");
					}
				} catch(Exception ex) {
					Log.v(ErrorMessageClass.getLogTag(), "ex = "+ex);
					// A Throwable created here records this method as frame 0, so trace[0] gives
					// this method's name for the error report.
					Throwable stack = new Throwable().fillInStackTrace();
					StackTraceElement[] trace = stack.getStackTrace();
					this.sendErrorEmail(ex,this.getClass().getSimpleName(), trace[0].getMethodName(), this.getClass().getSimpleName());
					this.displayMyToastMsg("Facing issues? please try again");
				}
			}
		} else {
			this.displayMyToastMsg("Facing issues? please try again");
		}
	}

	/**
	 * Issues a plain GET, reads the body in 1024-char chunks using the platform default charset,
	 * and returns it whole. The connect timeout is 40 s. Non-IO failures are rethrown as
	 * IOException, so callers see only IOException, and the finally block disconnects on both
	 * success and failure.
	 */
	private String downloadContent(String myurl) throws IOException {
		HttpURLConnection conn = null;
		StringBuilder tmpStringBuilder = new StringBuilder();
		try {
			URL url = new URL(myurl.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(40000);
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				tmpStringBuilder.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Log.e("360RIDE", "Error in MyRides RiderProfileActivity() MalformedURLException : ", e);
			throw e;
		} catch (IOException e) {
			Log.e("360RIDE", "Error in MyRides RiderProfileActivity() IOException : ", e);
			throw e;
		} catch (Exception e) {
			Log.e("360RIDE", "Unknown error in MyRides RiderProfileActivity() Exception : ", e);
			throw new IOException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return tmpStringBuilder.toString();
	}

	public String convertInputStreamToString(InputStream stream, int length) throws IOException,UnsupportedEncodingException {
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[length];
		reader.read(buffer);
		return new String(buffer);
	}

	/**
	 * The toast is long-duration and centred on screen, and it uses the application context so it
	 * can still show after finish().
	 */
	public void displayMyToastMsg(String msgStr) {	
		Toast toast = Toast.makeText(this.getApplicationContext(), msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK with an empty intent to the caller before the default back handling
		// runs.
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		this.hideKeyBoardIfOpened();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		this.hideKeyBoardIfOpened();
	}

	/**
	 * Acts only when the focused view is an EditText; any other focus, or none, leaves the
	 * keyboard alone.
	 */
	public void hideKeyBoardIfOpened() {
		if( this.getCurrentFocus()!=null && this.getCurrentFocus() instanceof EditText ) {
			InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}				
	}

	public void showKeyBoard(EditText inputEditText) {
		inputEditText.requestFocus();
		inputEditText.setFocusableInTouchMode(true);
		InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);				
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rider_profile_imgToolIcon_main_id:
			this.finish();
			break;
		case R.id.seats_decrement_id:
			// The count never drops below 1; for example, "1" stays "1" and "3" becomes "2".
			int tmpCnt = Integer.parseInt(this.requiredSeatsTv.getText().toString());
			if (tmpCnt > 1) 
			{
				this.requiredSeatsTv.setText(String.valueOf(--tmpCnt));
			}
			break;
		case R.id.seats_increment_id:
			// The upper bound is the vacant-seat count, so with seatsStr "3" the value goes from
			// "2" to "3" and then stays at 3.
			int tmpSeatsCnt = Integer.parseInt(this.requiredSeatsTv.getText().toString());
			int seatsAvailable = Integer.parseInt(this.seatsStr);
			if (tmpSeatsCnt < seatsAvailable)
			{
				this.requiredSeatsTv.setText(String.valueOf(++tmpSeatsCnt));
			}
			break;
		case R.id.book_a_ride_proceed_btn:
			this.sharedPreferences = this.getSharedPreferences("userData", Context.MODE_PRIVATE);
			// A missing "reqverify" key counts as "No", which shows the verification popup instead
			// of booking.
			String requestVerifyStr = this.sharedPreferences.getString("reqverify", "No");
			if (requestVerifyStr.equalsIgnoreCase("No")) {
				this.showMyVerificationSuccessPopup();
			} else {

				String genderStr  = this.sharedPreferences.getString("gender", "");
				String mobileStr = this.sharedPreferences.getString("mobile", "");
				String tripTypeStr = this.sharedPreferences.getString("triptype", "Within City");
				String emailStr = this.sharedPreferences.getString("email", "");
				String nameStr = this.sharedPreferences.getString("name", "");
				String cityStr = this.sharedPreferences.getString("city", "");

				String psngCntStr = this.requiredSeatsTv.getText().toString();
				// The checks run in order, and the first one that fails shows its toast and breaks
				// out of the switch without sending anything. The time window is checked only for
				// "Within City" trips, using the hour and minute of timeStr after conversion.
				if (this.srcStr.equalsIgnoreCase("")) {
					this.displayMyToastMsg("Please select start point");
					break;
				} else if(RideValidations.checkForSpecialCharactersSet2(srcStr)){
					this.displayMyToastMsg("Special characters are not allowed in start point");
					break;
				} else if (this.dstStr.equalsIgnoreCase("")) {
					this.displayMyToastMsg("Please select drop point");
					break;
				} else if(RideValidations.checkForSpecialCharactersSet2(dstStr)){
					this.displayMyToastMsg("Special characters are not allowed in drop point");
					break;
				}  else if (tripTypeStr.equalsIgnoreCase("Within City") && !TimeValidation.checkIsTimeValid(Integer.parseInt(TimeValidation.convertTimeStrType1(timeStr).split(":")[0]), Integer.parseInt(TimeValidation.convertTimeStrType1(timeStr).split(":")[1]))) {
					this.displayMyToastMsg("You can request a ride in between "+TimeValidation.postTimes);
					break;
				} else {
					// Free-text values go through encodeParam, which turns spaces into "+". The
					// replace on the next line then turns the spaces left in unencoded parts, such
					// as the ticket or converted date and time, into "%20".
					String postReceiverUrl =  "https://www.ridebackend.example/MyServlet?action=threeSixtyBookMyRideNew&city="+encodeParam(cityStr)+
							"&mobile="+encodeParam(mobileStr)
							+"&name="+encodeParam(nameStr)
							+"&pickup="+encodeParam(srcStr)
							+"&drop="+encodeParam(dstStr)
							+"&date="+TimeValidation.convertDateStrType1(dateStr)
							+"&time="+TimeValidation.convertTimeStrType1(timeStr)
							+"&gender="+encodeParam(genderStr)
							+"&nopsngs="+psngCntStr
							+"&email="+encodeParam(emailStr.trim())
							+"&cabType=Shared,Sedan%20AC"
							+"&couponId=INVALID"
							+"&luggage=1&advance=0&balance=500"
							+"&bType=Advanced,"+encodeParam(tripTypeStr)+",listed&source=APP"
							+"&tripType="+encodeParam(tripTypeStr)+"&bookingId="+ticketStr
							+"&cab=postride"
							+"&flightNo=IND123"
							+"&flightDelay=10"
							+"&booking_Mobile="+mobileStr
							+"&occupation="+encodeParam(this.occupationStr);
					this.sendBookingUrlRequest(postReceiverUrl.replace(" ", "%20"));

					// The event is logged right after the asynchronous booking request starts, so
					// it does not depend on the booking reply. It is sent even if filling the JSON
					// failed partway.
					QG qg = QG.getInstance(this.getApplicationContext());
					JSONObject requestDetails = new JSONObject();
					try {
						requestDetails.put("mobile", mobileStr);
						requestDetails.put("name", nameStr);
						requestDetails.put("from", srcStr);
						requestDetails.put("to", dstStr);
						requestDetails.put("date", TimeValidation.convertDateStrType1(dateStr));
						requestDetails.put("ttype", tripTypeStr);
						requestDetails.put("city", cityStr);
						requestDetails.put("gender", genderStr);
						requestDetails.put("email", emailStr);
					} catch (Exception ex) {
						Log.v(ErrorMessageClass.getLogTag(), "ex = "+ex);
						Throwable stack = new Throwable().fillInStackTrace();
						StackTraceElement[] trace = stack.getStackTrace();
						this.sendErrorEmail(ex,this.getClass().getSimpleName(), trace[0].getMethodName(), this.getClass().getSimpleName());
					}
					qg.logEvent("ride_request", requestDetails);	
				}	
			}
			break;
		// Ids without a case, such as the required-seats text that is registered in onCreate, end
		// here and do nothing.
		default:
			break;
		}
	}

	/**
	 * Bits 1 no food, 2 no smoking, 4 no drinking and 8 no pets; for example, 5 shows no food and
	 * no drinking. Views are only ever made visible, so a later call with fewer bits leaves the
	 * earlier ones shown.
	 */
	public void setRestrictions() {

		if ((this.restrictions & 1) == 1) {
			this.noFoodFlyt.setVisibility(View.VISIBLE);
		}
		if ((this.restrictions & 2) == 2) {
			this.noSmokingFlyt.setVisibility(View.VISIBLE);
		}
		if ((this.restrictions & 4) == 4) {
			this.noDrinkingFlyt.setVisibility(View.VISIBLE);
		}
		if ((this.restrictions & 8) == 8) {
			this.noPetsFlyt.setVisibility(View.VISIBLE);
		}	
	}

	public void setFacilities() {
		//Facilities :: 0-NA | 1-AC | 2-Music | 4-ABS | 8-Airbags |16-MagWheels 
		if ((this.facilities & 1) == 1) {
			this.acFlyt.setVisibility(View.VISIBLE);
		} 
		if ((this.facilities & 2) == 2) {
			this.musicFlyt.setVisibility(View.VISIBLE);
		} 
		if ((this.facilities & 4) == 4) {
			this.absFlyt.setVisibility(View.VISIBLE);
		} 
		if ((this.facilities & 8) == 8) {
			this.airbagFlyt.setVisibility(View.VISIBLE);
		} 
		if ((this.facilities & 16) == 16) {
			this.magWheelFlyt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing when offline. The request is keyed by riderMobStr, which must already be set.
	 */
	public void checkProfilePhoto() {
		NetworkStatus networkStatClassObj 	= new NetworkStatus();
		boolean isNetworkAvailable 			= networkStatClassObj.getNetworkStatus(this);
		if (isNetworkAvailable) {
			String postUrl = "";
			try{
				postUrl = "https://www.ridebackend.example//MyServlet?action=threeSixtyRideProfilePic&userID="+this.riderMobStr+"&vehno=NA";
				new DownloadPhotoTask().execute(postUrl);				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs with no progress dialog. onPostExecute clears the shared flag and passes on even an
	 * error code; a code such as "402" is not a JSON array, so it fails to parse and is only
	 * logged.
	 */
	private class DownloadPhotoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String myUrl = "";
			try {
				myUrl = downloadContent(params[0]);
				return myUrl;
			}catch (ConnectException e){
				isExceptionCame=true;
				return "400";
			} catch (SocketTimeoutException e) {
				isExceptionCame=true;
				return "401";
			} catch (IOException e) {
				isExceptionCame=true;
				return "402";
			}catch (NullPointerException e) {
				isExceptionCame=true;
				return "404";
			}catch (NumberFormatException e) {
				isExceptionCame=true;
				return "405";
			} catch (Exception e) {
				isExceptionCame=true;
				return "403";
			}
		}
		@Override
		protected void onPostExecute(String result) {
			isExceptionCame = false;
			Three60RydeDownloadPhoto(result);
		}
	}

	/**
	 * Only a "true" result with a photo other than "NA" is decoded. Parse failures are logged
	 * without a toast.
	 */
	private void Three60RydeDownloadPhoto(String res) {
		if(res!=null) {
			if(res.equals("error")) {
				displayMyToastMsg("May be an internet connection issue, please check");
			} else if(!res.equals("") && !res.equalsIgnoreCase("null")) {
				try {
					JSONArray JSONArrayObj = new JSONArray(res);

					if("true".equalsIgnoreCase(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
						if(!"NA".equalsIgnoreCase(JSONArrayObj.getJSONObject(0).getString("photo").trim())) {
							final String mobilestr = JSONArrayObj.getJSONObject(0).getString("reqMobile");
							final String photo_str = JSONArrayObj.getJSONObject(0).getString("photo");
							this.hideKeyBoardIfOpened();

							Bitmap bitmap = StringToBitMap(photo_str);
						}
					}
				} catch(Exception ex) {
					Log.v(ErrorMessageClass.getLogTag(), "Exception: "+ex);
				}
			}
		}
	}

	/**
	 * Writes the decoded bytes to a file under external storage, then decodes them into a bitmap
	 * and shows it through getdownloadedbitmap. Both paths return null. If the bytes are not an
	 * image, decodeByteArray yields null and the next call throws outside this catch, so the
	 * exception reaches the caller's handler.
	 */
	public Bitmap StringToBitMap(String image){
		try{
			final String pureBase64Encoded = image;

			byte[] decodedBytes = Base64.decode(pureBase64Encoded);
			Base64.decodeFileToFile(decodedBytes, Environment.getExternalStorageDirectory() + "/profile_360.jpeg");
			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			this.getdownloadedbitmap(bitmap);
			return null;
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * drawARGB clears the canvas to transparent. The circle has radius width/2, so a 200x300 photo
	 * keeps a 200-pixel disc centred at (100,150), and its top and bottom bands become
	 * transparent.
	 */
	public Bitmap getdownloadedbitmap(Bitmap bitmap){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final int  width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final Rect rect = new Rect(0, 0, width, height);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		// draw a circle, then keep only the part of the photo inside it
		canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
		// SRC_IN keeps photo pixels only where the circle was drawn, which crops the image to the
		// disc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		riderProfileImgView.setImageBitmap(output);
		return output;
	}

	/**
	 * UTF-8 is always supported, so the fallback that returns the raw value is not reached in
	 * practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public void sendBookingUrlRequest(String urlString) {
		BookMyRideTask bookingTaskObj = new BookMyRideTask();
		bookingTaskObj.execute(urlString);
	}

	/**
	 * Same error-code pattern as the details task, with its own modal dialog that is dismissed
	 * before the reply is handled.
	 */
	private class BookMyRideTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RiderProfileActivity.this);
			progressDialog.setMessage("Please wait, waiting for confirmation...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String myUrl = "";
			try {
				myUrl = downloadContent(params[0]);
				return myUrl;
			}catch (ConnectException e){
				isExceptionCame=true;
				return "400";
			} catch (SocketTimeoutException e) {
				isExceptionCame=true;
				return "401";
			} catch (IOException e) {
				isExceptionCame=true;
				return "402";
			}catch (NullPointerException e) {
				isExceptionCame=true;
				return "404";
			}catch (NumberFormatException e) {
				isExceptionCame=true;
				return "405";
			} catch (Exception e) {
				isExceptionCame=true;
				return "403";
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if(isExceptionCame) {
				isExceptionCame=false;
				progressDialog.dismiss();
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}else  {
				progressDialog.dismiss();
				bookMyRideTaskResult(result);
			}
		}
	}

	/**
	 * Unlike the details reply, this one is a single JSON object. "true" opens the confirmation
	 * dialog; any other result maps "reason" to a short toast.
	 */
	private void bookMyRideTaskResult(String res) {
		Log.v(ErrorMessageClass.getLogTag(), " Response of bookMyRideTask = "+res);
		if(res!=null) {
			if(res.equalsIgnoreCase("error")) {
				displayMyToastMsg("There is an issue with the internet, please check");
			} else if(res.equals("") || res.equals("null")) {
				checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(res);
					if("true".equals(jsonObj.getString("result").trim())) {
						LayoutInflater li 			= LayoutInflater.from(this);
						View promptsView 			= li.inflate(R.layout.booking_confirm_popup, null);
						Builder alertDialogBuilder 	= new Builder(this);				
						alertDialogBuilder.setView(promptsView);		
						dialog = alertDialogBuilder.create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();

						Button doneBookingBtnTv 	= (Button) dialog.findViewById(R.id.done_booking_tv_id);
						// Done reports subcategory 1 and actiontype 6 with RESULT_OK and sets
						// MainActivity.newPosition to 3 before closing this screen.
						doneBookingBtnTv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent resultIntent = new Intent();
								MainActivity.newPosition = 3;
								resultIntent.putExtra("subcategory", 1);
								resultIntent.putExtra("actiontype", 6);
								setResult(Activity.RESULT_OK, resultIntent);
								finish();
							}
						});		

						TextView mPickUpDateTimeTv 	= (TextView) dialog.findViewById(R.id.confirm_booking_date_time_tv_id);
						TextView mFromTv 			= (TextView) dialog.findViewById(R.id.booking_confirm_from_tv_id);
						TextView mToTv 				= (TextView) dialog.findViewById(R.id.booking_confirm_to_tv_id);

						SimpleDateFormat sdf 		= new SimpleDateFormat("dd/MM/yyyy");
						mFromTv.setText(this.srcStr);
						mToTv.setText(this.dstStr);
						mPickUpDateTimeTv.setText(this.dateStr+", "+this.timeStr);						

						TextView mPassengersTv 		= (TextView) dialog.findViewById(R.id.confirm_passengers_count_tv_id);		
						mPassengersTv.setText("Passenger(s): "+requiredSeatsTv.getText().toString());

						TextView mRideTypeTv 		= (TextView) dialog.findViewById(R.id.confirm_ride_type_tv_id);		
						mRideTypeTv.setText(sharedPreferences.getString("triptype", "Within City"));

					} else {
						Toast toast = null;
						// The two SPECIAL_REASON values show the server's "special" text instead
						// of a fixed message. A missing "reason" throws into the catch below.
						if (jsonObj.getString("reason").equals("NO RIDES ARE AVAILABLE PLEASE TRY AGAIN")) {
							toast = Toast.makeText(this, "All rides are full, please try for different date or time!", Toast.LENGTH_SHORT);
						} else if (jsonObj.getString("reason").equals("INVALID TIME")) {
							toast = Toast.makeText(this, "Please make sure travel time atleast 1 hour more than current time", Toast.LENGTH_SHORT);
						} else if (jsonObj.getString("reason").equals("INVALID RETURN TIME")) {
							toast = Toast.makeText(this, "Please make sure return travel time atleast 1 hour more than current time", Toast.LENGTH_SHORT);
						} else if (jsonObj.getString("reason").equals("TIME GAP MISMATCH")) {
							toast = Toast.makeText(this, "Time gap between 'To Airport' & 'From Airport' should be atleast 2 hours", Toast.LENGTH_SHORT);
						} else if (jsonObj.getString("reason").equals("SPECIAL_REASON_1")) {
							toast = Toast.makeText(this, jsonObj.getString("special"), Toast.LENGTH_SHORT);
						} else if (jsonObj.getString("reason").equals("SPECIAL_REASON_2")) {
							toast = Toast.makeText(this, jsonObj.getString("special"), Toast.LENGTH_SHORT);
						}  else if (jsonObj.getString("reason").equals("INVALID DATA")) {
							toast = Toast.makeText(this, "Oops!, are you facing issue? please call customer support", Toast.LENGTH_SHORT);
						} else if (jsonObj.getString("reason").equals("INVALID PARAMETERS")) {
							toast = Toast.makeText(this, "Oops!, are you facing issue? please call customer support", Toast.LENGTH_SHORT);
						} else {
							toast = Toast.makeText(this, "Oops!, are you facing issue?? please call customer support", Toast.LENGTH_SHORT);
						}
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					// Reached if the dialog was shown but filling it failed, or if the JSON was
					// malformed. The dialog field is checked for null because it may never have
					// been created.
					if (dialog != null) {
						dialog.dismiss();
					}
					checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
				}
			}
		}
		else {
			checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
		}
	}

	/**
	 * When the device is offline, a generic internet message is shown instead of errorMsg.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg) {
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
		if (!isNetworkAvailable) {
			this.displayMyToastMsg("There is an issue with the internet, please check");
		} else {
			this.displayMyToastMsg(errorMsg);
		}
	}

	/**
	 * Must run after setContentView, because findViewById looks up views in the inflated layout. A
	 * wrong cast here throws inside onCreate's try and ends the activity.
	 */
	public void initializeAllTheResources() {

		seatsLyt 					= (LinearLayout) this.findViewById(R.id.table_seats_id);
		proccedBtnLyt 				= (LinearLayout) this.findViewById(R.id.lin_procced_id);
		goBackImgView 				= (ImageView) this.findViewById(R.id.rider_profile_imgToolIcon_main_id);
		riderProfileImgView 		= (ImageView) this.findViewById(R.id.rider_profile_img_id);
		riderNameTv 				= (TextView) this.findViewById(R.id.rider_profile_name_tv_id);
		riderOccupationTv 			= (TextView) this.findViewById(R.id.rider_occupation_tv_id);
		riderGenderAndAgeTv 		= (TextView) this.findViewById(R.id.rider_gender_age_tv_id);
		ridesOfferedCntTv 			= (TextView) this.findViewById(R.id.rider_profile_offered_tv_id);
		ridesReqCntTv 				= (TextView) this.findViewById(R.id.rider_profile_requested_tv_id);
		verifiedImgView 			= (TextView) this.findViewById(R.id.rider_profile_verified_tv_id);
		dlImageView 				= (TextView) this.findViewById(R.id.rider_profile_id_proof_tv_id);
		rcImageView 				= (TextView) this.findViewById(R.id.rider_profile_rc_proof_tv_id);
		riderFromPlaceTv 			= (TextView) this.findViewById(R.id.rider_from_place_tv_id);
		riderToPlaceTv 				= (TextView) this.findViewById(R.id.rider_to_place_tv_id);
		riderLandMarkTv 			= (TextView) this.findViewById(R.id.rider_landmark_tv_id);
		riderDistanceTv 			= (TextView) this.findViewById(R.id.rider_distance_tv_id);
		riderVehNameTv 				= (TextView) this.findViewById(R.id.rider_vehicle_name_tv_id);
		facilitiesLinearLyt 		= (LinearLayout) this.findViewById(R.id.table_facility_id);
		seatsTv 					= (TextView) this.findViewById(R.id.rider_seats_available_tv_id);
		rateTv 						= (TextView) this.findViewById(R.id.txt_rate_per_seat_id);
		seatsDecrImgView 			= (ImageView) this.findViewById(R.id.seats_decrement_id);
		seatsIncrImgView			= (ImageView) this.findViewById(R.id.seats_increment_id);
		requiredSeatsTv 			= (TextView) this.findViewById(R.id.required_seats_tv_id);

		noSmokingFlyt				= (FrameLayout) this.findViewById(R.id.restriction_no_smoking_flyt_id);
		noDrinkingFlyt				= (FrameLayout) this.findViewById(R.id.restriction_no_drinking_flyt_id);
		noFoodFlyt					= (FrameLayout) this.findViewById(R.id.restriction_no_food_flyt_id);
		noPetsFlyt					= (FrameLayout) this.findViewById(R.id.restriction_no_pet_flyt_id);
		magWheelFlyt				= (FrameLayout) this.findViewById(R.id.vehicle_facility_magwheel_flyt_id);
		airbagFlyt					= (FrameLayout) this.findViewById(R.id.vehicle_facility_airbag_flyt_id);
		absFlyt						= (FrameLayout) this.findViewById(R.id.vehicle_facility_abs_flyt_id);
		acFlyt						= (FrameLayout) this.findViewById(R.id.vehicle_facility_ac_flyt_id);
		musicFlyt					= (FrameLayout) this.findViewById(R.id.vehicle_facility_music_flyt_id);

		confirmRideBtn 				= (Button) this.findViewById(R.id.book_a_ride_proceed_btn);
		journeyDateTimeTv			= (TextView) this.findViewById(R.id.rider_journey_date_tv_id);
	}

	/**
	 * Uses a local dialog, separate from the field, that is neither cancelable nor closable by an
	 * outside touch, so only the OK button dismisses it.
	 */
	public void showMyVerificationSuccessPopup() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.popup_generic, null);
		Builder alertDialogBuilder = new Builder(this);				
		alertDialogBuilder.setView(promptsView);		
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();		

		String tempStr1 = "<font color=#ff404040>" + "Oops!</font><br/><br/>";
		String tempStr2 = "<font color=#ff404040 size=18>" + " You are not a verified user, please upload your ID proof in <br/>\"My Profile -> Update Photo ID\"" + "<br/> to become a verified user and be a part of 360Ride's verified community.<br/></font>";
		String tempStr3 = "<font color=#ff404040 size=18>" + "For queries call us on 5550100100<br/><br/> Note: Ignore if already uploaded" + "</font>";
		String tempStr = tempStr1 + tempStr2 + tempStr3;

		TextView genericTextView = (TextView) promptsView.findViewById(R.id.generic_popup_text_id);
		genericTextView.setText(Html.fromHtml(tempStr), TextView.BufferType.SPANNABLE);
		Spannable spanText = (Spannable) genericTextView.getText();
		// Shrinks the whole HTML text to 80 percent of its size.
		spanText.setSpan(new RelativeSizeSpan(0.8f), 0, genericTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Button okBtn = (Button) promptsView.findViewById(R.id.generic_popup_ok_btn_id);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// BACK is consumed here: MainActivity.newPosition is set to 3 and the screen finishes
		// without setting a result, and the method returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK) {

			MainActivity.newPosition = 3;
			finish();            
			return false;            
		}
		return super.onKeyDown(keyCode, event);    
	}

	/**
	 * Sends nothing when offline. The report text joins the user's mobile number and the location
	 * as "Mobile -<number>$<class> -> <fragment> -> <method>".
	 */
	public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
		if (isNetworkAvailable) { 				

			// The static context is set before the task starts, because the task is created and
			// run right after this assignment.
			MailExceptionTask.context = getApplicationContext();
			ErrorEmailTask emailExceptionErrTask = new ErrorEmailTask(this);
			emailExceptionErrTask.execute(" User ID: Mobile -"+this.mobileNumberStr+"$"+classname+" -> "+FragmentName+" -> "+methodname, e);

		}	
	}
}
