/*
 * Screen that lets a signed-in user pick one of their saved vehicles and edit its name, number, RC
 * number, seat capacity and facility flags, optionally photograph RC documents, and send the
 * change to a server. onCreate parses the vehicle records cached in the "userData" preferences
 * into lookup maps and a dropdown filtered by the chosen vehicle type. Picking a dropdown entry
 * fills the form and decides whether it may be edited. The save button validates the fields and
 * runs a GET request on SaveVehicleDetailsTask, whose result handler rewrites the cached vehicle
 * and unverified-number lists before closing the screen. Camera captures go through
 * onActivityResult, which stores downscaled copies counted by rcProofImageCnt, and that count
 * decides whether the photos are mailed along with the save.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.GMail;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.mail.SendMailTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class VehicleEditActivity extends Activity implements View.OnClickListener {

	ImageView goBackImageView;
	TextView vehicleNameSpinner;
	ImageView carBgImgView;
	ImageView carImgViewBtn;
	ImageView bikeBgImgView;
	ImageView bikeImgViewBtn;
	EditText vehNameEditTv;
	EditText vehNumEditTv;
	EditText vehRCNumEditTv;
	TextView uploadRcTv;
	FrameLayout capacityFLyt;
	ImageView capacityImgView;
	TextView capacityTitleTv;
	TextView seatCapacityTv;
	ImageView acBgImgView;
	ImageView acImgView;
	ImageView musicBgImgView;
	ImageView musicImgView;
	ImageView absBgImgView;
	ImageView absImgView;
	ImageView airbagBgImgView;
	ImageView airbagImgView;
	ImageView magwheelBgImgView;
	ImageView magwheelImgView;
	TextView facilitiesTitleTv;
	LinearLayout facilitiesLlyt;
	Button saveVehiDetailsBtn;
	/**
	 * Dropdown labels for the current type, each shaped "name (number),N" with N counting from 1;
	 * vehiclesPopupView reads this array when vehTypeStr is "4 Wheeler".
	 */
	String[] carsPopupContents;
	/**
	 * Same label format as carsPopupContents, used by vehiclesPopupView for any type other than "4
	 * Wheeler".
	 */
	String[] bikesPopupContents;
	/**
	 * Working list that is filled first and then copied into whichever popup array matches the
	 * current type.
	 */
	List<String> vehiclesList;
	/**
	 * Maps a dropdown position to its full vehicle record. It is filled in the same order as
	 * vehiclesList, so item i of the popup always resolves to record i.
	 */
	HashMap<Integer, String> vehHashMap;
	/**
	 * Rebuilt after every type switch, because its adapter captures the popup array that exists
	 * when it is built.
	 */
	PopupWindow vehiclesPopup;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;
	/**
	 * Type filter for the dropdown and the value sent as vtype. It starts as "4 Wheeler", so cars
	 * are listed first.
	 */
	String vehTypeStr = "4 Wheeler";
	/**
	 * Seat count kept as a string, so it can go straight into the request and the record; bikes
	 * are always forced back to "1".
	 */
	String capacityStr = "1";
	/**
	 * Bitmask of facilities: AC 1, music 2, ABS 4, airbag 8, mag wheels 16. For example, AC plus
	 * airbag gives 9.
	 */
	int facilities = 0;
	boolean isVehVerified = false;
	/**
	 * Dropdown position of the vehicle being edited, or -1 when none was picked; on success -1
	 * makes the record go in at the next free position of vehHashMap.
	 */
	int index = -1;
	/**
	 * Registration number before editing, sent as voldno and removed from the unverified list
	 * after a successful save; stays "" if nothing was picked.
	 */
	String oldNumberStr = "";
	/**
	 * Licence number sent as dlNo; it is only replaced when the stored ID card type is "Driving
	 * License".
	 */
	String dlStr = "NA";
	/**
	 * Edited record built just before the request, in the stored field order, and written into the
	 * caches once the server accepts it.
	 */
	String selectedVehicleStr = "";
	/**
	 * Unedited record of the picked vehicle, used as the key to drop from vehFullHashMap after a
	 * successful save.
	 */
	String oldVehicleStr = "";
	String userIdStr;
	/**
	 * Every cached record, each keyed by its own full text, so the complete "$"-joined list can be
	 * rebuilt after an edit whatever the type filter.
	 */
	HashMap<String, String> vehFullHashMap;
	/**
	 * Keys are registration numbers the user may still edit; only the keys matter, and every value
	 * is "No".
	 */
	HashMap<String, String> vehUnverifiedMap;
	/**
	 * Number of RC photos saved in this session; it names the next file and decides whether the
	 * mail step runs on save.
	 */
	int rcProofImageCnt = 0;
	/**
	 * Camera output target shared between the capture intent and onActivityResult, which decodes
	 * the photo from this path.
	 */
	private Uri fileUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehicle_edit);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		goBackImageView = (ImageView) findViewById(R.id.edit_veh_details_back_imgToolIcon_id);
		vehicleNameSpinner = (TextView) findViewById(R.id.edit_ride_veh_name_edittext_spinner_id);
		carBgImgView = (ImageView) findViewById(R.id.edit_vehicle_car_image_backgroung_id);
		carImgViewBtn = (ImageView) findViewById(R.id.edit_vehicle_vtype_car_id);
		bikeBgImgView = (ImageView) findViewById(R.id.edit_vehicle_bike_image_backgroung_id);
		bikeImgViewBtn = (ImageView) findViewById(R.id.edit_vehicle_vtype_bike_id);

		vehNameEditTv = (EditText) findViewById(R.id.edit_vehicle_name_et_id);
		vehNumEditTv = (EditText) findViewById(R.id.edit_vehicle_reg_number_et_id);
		vehRCNumEditTv = (EditText) findViewById(R.id.edit_vehicle_rc_number_et_id);
        uploadRcTv = (TextView) findViewById(R.id.veh_edit_rc_upload_id);
        uploadRcTv.setVisibility(View.GONE);
        uploadRcTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		capacityFLyt = (FrameLayout) findViewById(R.id.edit_vehicle_capacity_flyt_id);
		capacityImgView = (ImageView) findViewById(R.id.edit_capacity_img_id);
		capacityTitleTv = (TextView) findViewById(R.id.edit_capacity_title_id);
		seatCapacityTv = (TextView) findViewById(R.id.edit_veh_capacity_tv_id);
		acBgImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_ac_background_id);
		acImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_ac_img_id);
		musicBgImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_music_background_id);
		musicImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_music_img_id);
		absBgImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_abs_background_id);
		absImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_abs_img_id);
		airbagBgImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_airbag_background_id);
		airbagImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_airbag_img_id);
		magwheelBgImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_magwheel_background_id);
		magwheelImgView = (ImageView) findViewById(R.id.edit_vehicle_facility_magwheel_img_id);
		facilitiesTitleTv = (TextView) findViewById(R.id.edit_vehicle_facilities_title_tv_id);
		facilitiesLlyt = (LinearLayout) findViewById(R.id.edit_vehicle_facilities_id);
		saveVehiDetailsBtn = (Button) findViewById(R.id.edit_vehicle_save_btn_id);
		
		// Removes the RC photo copies left by an earlier run, so saved photo files and
		// rcProofImageCnt both start from zero.
		File rootPath = new File(Environment.getExternalStorageDirectory(),"360Ride");
		if(rootPath.exists()){
			deleteDir(rootPath);
		}

		vehiclesList = new ArrayList<String>();
		vehHashMap = new HashMap<Integer, String>();
		vehFullHashMap = new HashMap<String, String>();
		vehUnverifiedMap = new HashMap<String, String>();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// This later assignment is the one in use, so every read and write below goes to the
		// "userData" preferences file.
		sharedPreferences = getSharedPreferences("userData",
				Context.MODE_PRIVATE);
		// Next dropdown position for a record of the current type; it rises only when a record
		// passes the type filter.
		int tmpCarIndex = 0;
		vehHashMap.clear();
		vehFullHashMap.clear();
		vehUnverifiedMap.clear();
		vehiclesList.clear();
		if (sharedPreferences != null) {
			// Parsing runs only when the preferences file already exists on disk, so a fresh
			// install leaves every list empty.
			File f = new File(
					getApplicationInfo().dataDir, "shared_prefs/userData.xml");
			if (f.exists()) {
				String vehStr = "";
				if (!sharedPreferences.getString("mobile", "").equalsIgnoreCase(
						"")) {
					userIdStr = sharedPreferences.getString("mobile", "");
					// Records are separated by "$" and their fields by commas: type, name, number,
					// capacity, facilities, verified flag, RC number. A value without "$" is
					// treated as one record.
					if (sharedPreferences.getString("vehlist", "").contains("$")) {
						vehStr = sharedPreferences.getString("vehlist", "");
						String[] vehListArr = vehStr.split("\\$");
						for (int vehCount = 0; vehCount < vehListArr.length; vehCount++) {
							vehFullHashMap.put(vehListArr[vehCount], vehListArr[vehCount]);
							// Only records whose type matches vehTypeStr reach the dropdown. For
							// example, "4 Wheeler,Car,AB12,3,9,No,RC000001" becomes the label "Car
							// (AB12),1", while vehFullHashMap keeps every record.
							if (vehTypeStr.equalsIgnoreCase(vehListArr[vehCount]
									.split(",")[0])) {
								vehHashMap.put(tmpCarIndex, vehListArr[vehCount]);
								vehiclesList.add(vehListArr[vehCount].split(",")[1]
										+ " ("
										+ vehListArr[vehCount].split(",")[2] + ")," + (tmpCarIndex +1));
								tmpCarIndex++;
							}
						}
					} else {
						vehStr = sharedPreferences.getString("vehlist", "");
						// Wraps the single record in an array, so it goes through the same
						// handling as the multi-record branch. An empty vehlist gives "" as its
						// type, which matches no filter, so no dropdown entry is added.
						String[] vehListArr = { vehStr };
						vehFullHashMap.put(vehListArr[0], vehListArr[0]);
						if (vehTypeStr.equalsIgnoreCase(vehListArr[0].split(",")[0])) {
							vehHashMap.put(tmpCarIndex, sharedPreferences.getString(
									"vehlist", ""));
							vehiclesList.add(sharedPreferences.getString("vehlist",
									"").split(",")[1]
									+ " ("
									+ sharedPreferences.getString("vehlist", "")
											.split(",")[2] + "),1");
							tmpCarIndex++;
						}
					}
					// The ID card is stored as "type$number", with "NA$NA" when none exists. Only
					// a driving licence supplies the number; any other type sets dlStr to "NA".
					String dlStr2 = sharedPreferences.getString("idcard", "NA$NA");
					if(!dlStr2.equalsIgnoreCase("NA$NA")){
						if(dlStr2.split("\\$")[0].equalsIgnoreCase("Driving License")){
							dlStr = dlStr2.split("\\$")[1];
						}else{
							dlStr = "NA";
						}
					}
				}
				// Comma-separated registration numbers still open to editing; each becomes a key
				// of vehUnverifiedMap.
				vehStr = sharedPreferences.getString("unverifiedveh", "");
				if(!vehStr.equalsIgnoreCase("")){
					for (int vehCount = 0; vehCount < vehStr.split(",").length; vehCount++) {
						vehUnverifiedMap.put(vehStr.split(",")[vehCount], "No");
					}
				}
			}
		}

		// The popup array must be filled before vehiclesPopupView runs, because the adapter is
		// built from it.
		carsPopupContents = new String[vehiclesList.size()];
		vehiclesList.toArray(carsPopupContents);

		vehiclesPopup = vehiclesPopupView();
		vehicleNameSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the keyboard first, so it does not cover the dropdown.
				hideKeyBoardIfOpened();
				vehiclesPopup.showAsDropDown(arg0, -5, 0);
			}
		});

		carBgImgView.setOnClickListener(this);
		carImgViewBtn.setOnClickListener(this);
		bikeBgImgView.setOnClickListener(this);
		bikeImgViewBtn.setOnClickListener(this);
		capacityFLyt.setOnClickListener(this);
		capacityImgView.setOnClickListener(this);
		capacityTitleTv.setOnClickListener(this);
		seatCapacityTv.setOnClickListener(this);
		uploadRcTv.setOnClickListener(this);
		saveVehiDetailsBtn.setOnClickListener(this);
		goBackImageView.setOnClickListener(this);
		acBgImgView.setOnClickListener(this);
		acImgView.setOnClickListener(this);
		musicBgImgView.setOnClickListener(this);
		musicImgView.setOnClickListener(this);
		absBgImgView.setOnClickListener(this);
		absImgView.setOnClickListener(this);
		airbagBgImgView.setOnClickListener(this);
		airbagImgView.setOnClickListener(this);
		magwheelBgImgView.setOnClickListener(this);
		magwheelImgView.setOnClickListener(this);
	}
	
	/**
	 * Set by the background task when a request throws, and cleared in onPostExecute, so the
	 * result string is read as an error code only for that run.
	 */
	boolean isExceptionCame = false;
    private String downloadContent(String myurl) throws IOException {
        InputStream is = null;
        // Chunk size for the reader, not a limit: convertInputStreamToString keeps reading until
        // end of stream.
        int len =  500;
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both connecting and reading may wait up to 40 seconds; running past either raises
            // SocketTimeoutException, which the task maps to "401".
            conn.setReadTimeout(40000);
            conn.setConnectTimeout(40000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is not checked here; for an error status HttpURLConnection throws an
            // IOException from getInputStream, and the task reports that instead.
            conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = convertInputStreamToString(is, len);
            return contentAsString;
        }

        //Makes sure that the InputStream is closed after the app is
        //finished using it.
        finally {
            if (is != null) {
                is.close();
            }
        }
    }
    
    /**
     * Decodes the whole stream as UTF-8 in chunks of length chars; for example, 1200 characters
     * take at least three reads with length 500. Closing the stream is left to the caller.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }
    
	/**
	 * Runs one GET in the background while a non-cancellable progress dialog blocks the screen,
	 * then hands either an error code or the response body to the UI thread.
	 */
	private class SaveVehicleDetailsTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(VehicleEditActivity.this);
			dialog.setMessage("Please wait ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// On success the raw body is returned, which saveVehicleDetailsTaskResult parses
				// as a JSON array.
				return downloadContent(params[0]);
				
			} catch (ConnectException e) {
				isExceptionCame = true;
				return "400";
			} catch (SocketTimeoutException e) {
				isExceptionCame = true;
				return "401";
			} catch (IOException e) {
				isExceptionCame = true;
				return "402";
			} catch (NullPointerException e) {
				isExceptionCame = true;
				return "404";
			} catch (NumberFormatException e) {
				isExceptionCame = true;
				return "405";
			} 
			catch (Exception e) {
				isExceptionCame = true;
				return "403";
			}
					
		}

		@Override
		protected void onPostExecute(String result) {
			// The shared flag tells a numeric error code apart from a real response. Clearing it
			// lets a later run start clean.
			if(isExceptionCame){
				dialog.dismiss();
				isExceptionCame = false;
				// ErrorMessageClass turns the code into the message shown to the user.
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}else{
				dialog.dismiss();
				saveVehicleDetailsTaskResult(result);
			}
		}

	}	
	
	/**
	 * Handles the server reply: "error", "null" or an empty body give network messages. Otherwise
	 * the first object's "result" field decides: "true" updates the cached lists and closes the
	 * screen, and "false" maps "reason" to a message.
	 */
	private void saveVehicleDetailsTaskResult(String result) {
		if(result != null){
			if(result.equals("error")){
				displayMyToastMsg("There is an issue with the internet");
			}else{
				if(result.equalsIgnoreCase("null") || result.equals("")){
					checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
				}else{
					JSONArray JSONArrayObj;
					try {
						JSONArrayObj = new JSONArray(result);
						if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
							if(rcProofImageCnt > 0){
								displayMyToastMsg("Your vehicle details & documents updated successfully.");
							}else{
								displayMyToastMsg("Your vehicle details updated successfully");
							}
							try{
								mEditor = sharedPreferences.edit();
								// Overwrites the record at the picked position, or puts it at the
								// next position when nothing was picked (index -1).
								vehHashMap.put(index >= 0 ? index : vehHashMap.size(), selectedVehicleStr);
								
								// Replacing the old record's key with the new one keeps
								// vehFullHashMap at one entry per vehicle, and this is what the
								// rebuilt preference string is made from.
								vehFullHashMap.remove(oldVehicleStr);
								vehFullHashMap.put(selectedVehicleStr, selectedVehicleStr);
								int loopCnt = 0;
								String finalVehStr = vehHashMap.get(0);
								vehiclesList.clear();
								vehiclesList.add(vehHashMap.get(0).split(",")[1] + " ("
										+ vehHashMap.get(0).split(",")[2] + "),"+1);
								// Joins every record with "$" in HashMap iteration order, so the
								// saved order can differ from the order read in onCreate; the
								// first entry replaces the initial value of finalVehStr.
								Iterator it = vehFullHashMap.entrySet().iterator();
								while (it.hasNext()) {
									loopCnt++;
									Map.Entry pair = (Map.Entry) it.next();
									if(loopCnt == 1){
										finalVehStr = pair.getValue().toString();
									}else{
										finalVehStr = finalVehStr + "$" + pair.getValue().toString();
									}
									
								}
								
								for(int vehIndex = 0 ; vehIndex < vehHashMap.size(); vehIndex++){
									vehiclesList.add(vehHashMap.get(vehIndex).split(",")[1] + " ("
											+ vehHashMap.get(vehIndex).split(",")[2] + ")," + (vehIndex + 1));
								}
								
								// Field 2 of the record is the registration number. Swapping the
								// old number for the new one keeps the edited vehicle editable
								// after a renumbering.
								String newVehNumber = selectedVehicleStr.split(",")[2];
								vehUnverifiedMap.remove(oldNumberStr);
								vehUnverifiedMap.put(newVehNumber, "No");
								int indexCnt = 0;
								String unverifiedVehStr = "";
								// Joins the unverified numbers with commas, which is the format
								// onCreate splits on.
								Iterator iter = vehUnverifiedMap.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry pair = (Map.Entry) iter.next();
									if(indexCnt == 0){
										unverifiedVehStr = pair.getKey().toString();
									}else{
										unverifiedVehStr = unverifiedVehStr + "," + pair.getKey().toString();
									}
									indexCnt++;
								}
								
								mEditor.putString("unverifiedveh", unverifiedVehStr);
								mEditor.putString("vehlist", finalVehStr);
								// commit writes synchronously, so the caches are on disk before
								// finish below.
								mEditor.commit();
							}catch (Exception ex) {
								Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
									Throwable t = new Throwable().fillInStackTrace();
									StackTraceElement[] stackTraceElements = t.getStackTrace();
									// Element 0 of a freshly filled trace is the method that
									// created the Throwable, so the report names this handler.
									sendErrorEmail(ex,getClass().getSimpleName(),stackTraceElements[0].getMethodName(), getClass().getSimpleName());
							}
							
							// Runs after any success, even when updating the cache threw, so the
							// screen closes once the server has accepted the change.
							finish();
						} else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
							// Known reasons get fixed messages; any other reason text is shown to
							// the user as sent.
							if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")) {
								displayMyToastMsg("There may be an issue, please logout and login again");
							}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase ("VEHICLE CANNOT EDIT")){
								displayMyToastMsg("Selected vehicle is already verified, so you cannot edit");
							}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("USER BLOCKED")){
								displayMyToastMsg ("Your are blocked temporarily, please call customer support");
							}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("VEHICLE ALREADY EXIST")){
								displayMyToastMsg("Given vehicle is already registered");
							}else{
								displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
							}
						}
					} catch (Exception ex) {
						// A malformed body or a missing "result" or "reason" field lands here and
						// becomes a message, checked against network state first.
						checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
					}
				
				}
			}
		}else{
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
		}
		
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // The Facebook app-events SDK is told when this screen comes to the foreground;
	        // onPause reports when it leaves.
	        AppEventsLogger.activateApp(this);
	    }
	 
	 @Override
	    protected void onPause() {
	        super.onPause();
	        AppEventsLogger.deactivateApp(this);
	    }
	 
		@Override
		public void onDestroy() {
			super.onDestroy();  
	    }
	
	/**
	 * Opens a dialog with four seat choices. Each choice writes both capacityStr and the label, so
	 * the request and the screen stay in step, then closes the dialog.
	 */
	public void showCapacityPopup(View lclView){
		Context localContext;
		final AlertDialog dialog;
		View promptsView = null;
		localContext = this;
		LayoutInflater li = LayoutInflater.from(localContext);
		promptsView = li.inflate(R.layout.popup_veh_capacity, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(localContext);
		alertDialogBuilder.setView(promptsView);
		dialog = alertDialogBuilder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.show();
		
		// The choices are looked up after show, once the dialog's content view exists.
		FrameLayout frameLytOne = (FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_one_id);
		FrameLayout frameLytTwo = (FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_two_id);
		FrameLayout frameLytThree = (FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_three_id);
		FrameLayout frameLytFour = (FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_four_id);
		frameLytOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capacityStr = "1";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();				
			}
		});
		frameLytTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capacityStr = "2";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();				
			}
		});
		frameLytThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capacityStr = "3";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();				
			}
		});
		frameLytFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capacityStr = "4";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_veh_details_back_imgToolIcon_id:
			hideKeyBoardIfOpened();
			// Runs the default back handling and then finishes the activity.
			super.onBackPressed();
			finish();
			break;
		case R.id.edit_vehicle_car_image_backgroung_id:
		case R.id.edit_vehicle_vtype_car_id:
			hideKeyBoardIfOpened();
			carBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			bikeBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			facilitiesTitleTv.setVisibility(View.VISIBLE);
			facilitiesLlyt.setVisibility(View.VISIBLE);
			// Only a real type change clears the form; tapping the already chosen car button keeps
			// the entered values.
			if (vehTypeStr.equalsIgnoreCase("2 Wheeler")) {
				vehTypeStr = "4 Wheeler";
				vehicleNameSpinner.setText("");
				vehNameEditTv.setText("");
				vehNumEditTv.setText("");
				vehRCNumEditTv.setText("");
				seatCapacityTv.setText("1");
			}
			
			
			
			// Rebuilds the car dropdown from the saved preferences, so it shows what was last
			// committed, not unsaved form input.
			vehHashMap.clear();
			int tmpCarIndex = 0;
			vehiclesList.clear();
			if(sharedPreferences.getString("vehlist", "").contains("$")){
				String vehStr = sharedPreferences.getString("vehlist", "");
				String[] vehListArr = vehStr.split("\\$");
				for (int vehCount = 0; vehCount < vehListArr.length; vehCount++) {
					if (vehTypeStr.equalsIgnoreCase(vehListArr[vehCount]
							.split(",")[0])) {
						vehHashMap.put(tmpCarIndex, vehListArr[vehCount]);
						vehiclesList.add(vehListArr[vehCount].split(",")[1]
								+ " ("
								+ vehListArr[vehCount].split(",")[2] + ")," + (tmpCarIndex + 1));
						tmpCarIndex++;
					}
				}
			}else{
				String vehStr = sharedPreferences.getString("vehlist", "");
				String[] vehListArr = { vehStr };
				if (vehTypeStr.equalsIgnoreCase(vehListArr[0].split(",")[0])) {
					vehHashMap.put(tmpCarIndex, sharedPreferences.getString(
							"vehlist", ""));
					vehiclesList.add(sharedPreferences.getString("vehlist",
							"").split(",")[1]
							+ " ("
							+ sharedPreferences.getString("vehlist", "")
									.split(",")[2] + "),1");
					tmpCarIndex++;
				}
			}
			
			
			carsPopupContents = new String[vehiclesList.size()];
			vehiclesList.toArray(carsPopupContents);
			// The popup must be rebuilt, because the old one holds an adapter over the previous
			// array.
			vehiclesPopup = vehiclesPopupView();
			vehicleNameSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					vehiclesPopup.showAsDropDown(arg0, -5, 0);
				}
			});

			break;
		case R.id.edit_vehicle_bike_image_backgroung_id:
		case R.id.edit_vehicle_vtype_bike_id:
			hideKeyBoardIfOpened();
			bikeBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			carBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			// Facilities are hidden for bikes, so the mask is zeroed and every facility button
			// greyed, and the request for a bike always sends facilities=0 and capacity 1.
			facilitiesTitleTv.setVisibility(View.GONE);
			facilitiesLlyt.setVisibility(View.GONE);
			capacityStr="1";
			facilities = 0;
			acBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			musicBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			absBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			airbagBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			magwheelBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			seatCapacityTv.setText("1");
			if (vehTypeStr.equalsIgnoreCase("4 Wheeler")) {
				vehTypeStr = "2 Wheeler";
				vehicleNameSpinner.setText("");
				vehNameEditTv.setText("");
				vehNumEditTv.setText("");
				vehRCNumEditTv.setText("");
				seatCapacityTv.setText("1");
			}
			vehHashMap.clear();
			int tmpBikeIndex = 0;
			vehiclesList.clear();
			// Same parsing as the car branch, with the filter now set to "2 Wheeler".
			if(sharedPreferences.getString("vehlist", "").contains("$")){
				String vehStr = sharedPreferences.getString("vehlist", "");
				String[] vehListArr = vehStr.split("\\$");
				for (int vehCount = 0; vehCount < vehListArr.length; vehCount++) {
					if (vehTypeStr.equalsIgnoreCase(vehListArr[vehCount]
							.split(",")[0])) {
						vehHashMap.put(tmpBikeIndex, vehListArr[vehCount]);
						vehiclesList.add(vehListArr[vehCount].split(",")[1]
								+ " ("
								+ vehListArr[vehCount].split(",")[2] + ")," + (tmpBikeIndex + 1));
						tmpBikeIndex++;
					}
				}
			}else{
				String vehStr = sharedPreferences.getString("vehlist", "");
				String[] vehListArr = { vehStr };
				if (vehTypeStr.equalsIgnoreCase(vehListArr[0].split(",")[0])) {
					vehHashMap.put(tmpBikeIndex, sharedPreferences.getString(
							"vehlist", ""));
					vehiclesList.add(sharedPreferences.getString("vehlist",
							"").split(",")[1]
							+ " ("
							+ sharedPreferences.getString("vehlist", "")
									.split(",")[2] + "),1");
					tmpBikeIndex++;
				}
			}
			bikesPopupContents = new String[vehiclesList.size()];
			vehiclesList.toArray(bikesPopupContents);
			vehiclesPopup = vehiclesPopupView();
			vehicleNameSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideKeyBoardIfOpened();
					vehiclesPopup.showAsDropDown(arg0, -5, 0);
				}
			});

			break;
		case R.id.veh_edit_rc_upload_id:
			// Request code 100 is what onActivityResult matches on. The camera writes the
			// full-size photo to fileUri rather than returning a thumbnail.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 	    fileUri = getOutputMediaFileUri(); // create a file to save the image
	 	    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
	 	    startActivityForResult(cameraIntent, 100);
			
	 	    break;
		case R.id.edit_capacity_img_id:
		case R.id.edit_capacity_title_id:
		case R.id.edit_veh_capacity_tv_id:
			hideKeyBoardIfOpened();
			// Only cars offer a capacity choice; for any other type a tap just resets the seat
			// count to 1.
			if(vehTypeStr.equalsIgnoreCase("4 Wheeler"))
				showCapacityPopup(v);
			else{
				capacityStr = "1";
				seatCapacityTv.setText(capacityStr);
			}
			break;
		case R.id.edit_vehicle_facility_ac_background_id:
		case R.id.edit_vehicle_facility_ac_img_id:
			hideKeyBoardIfOpened();
			// XOR flips one bit, so each tap turns the facility on or off: 0 becomes 1 on the
			// first tap and 0 again on the second.
			facilities ^= (1 << 0);
			if ((facilities & 1) == 1)
				acBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			else
				acBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			break;
		case R.id.edit_vehicle_facility_music_background_id:
		case R.id.edit_vehicle_facility_music_img_id:
			hideKeyBoardIfOpened();
			// Bit 1 (value 2); with AC already on, the mask goes from 1 to 3.
			facilities ^= (1 << 1);
			if ((facilities & 2) == 2)
				musicBgImgView
						.setImageResource(R.drawable.custom_btn_blue_circle);
			else
				musicBgImgView
						.setImageResource(R.drawable.custom_btn_grey_circle);
			break;
		case R.id.edit_vehicle_facility_abs_background_id:
		case R.id.edit_vehicle_facility_abs_img_id:
			hideKeyBoardIfOpened();
			// Bit 2 (value 4).
			facilities ^= (1 << 2);
			if ((facilities & 4) == 4)
				absBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			else
				absBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			break;
		case R.id.edit_vehicle_facility_airbag_background_id:
		case R.id.edit_vehicle_facility_airbag_img_id:
			hideKeyBoardIfOpened();
			// Bit 3 (value 8).
			facilities ^= (1 << 3);
			if ((facilities & 8) == 8)
				airbagBgImgView
						.setImageResource(R.drawable.custom_btn_blue_circle);
			else
				airbagBgImgView
						.setImageResource(R.drawable.custom_btn_grey_circle);
			break;
		case R.id.edit_vehicle_facility_magwheel_background_id:
		case R.id.edit_vehicle_facility_magwheel_img_id:
			hideKeyBoardIfOpened();
			// Bit 4 (value 16), the highest bit in use, so the mask stays between 0 and 31.
			facilities ^= (1 << 4);
			if ((facilities & 16) == 16)
				magwheelBgImgView
						.setImageResource(R.drawable.custom_btn_blue_circle);
			else
				magwheelBgImgView
						.setImageResource(R.drawable.custom_btn_grey_circle);
			break;
		case R.id.edit_vehicle_save_btn_id:
			hideKeyboardIfOpened();
			try {
				// Checks run in a fixed order and only the first failure is shown: name, then
				// number, then RC number. Each must be non-empty, long enough once spaces are
				// removed, and free of special characters as judged by RideValidations.
				if (vehNameEditTv.getText().toString().equalsIgnoreCase("")) {
					displayMyToastMsg("Please enter vehicle name");
				} else {
					// The length check ignores spaces, so "A B" counts as 2 characters and is
					// rejected.
					if (vehNameEditTv.getText().toString().replace(" ", "").length() < 3) {
						displayMyToastMsg("Vehicle name minimum length should be 3");
					} else {
						if(RideValidations.checkForSpecialCharacters(vehNameEditTv.getText().toString())){
							displayMyToastMsg("Special characters are not allowed in vehicle name");
						} else {
							if (vehNumEditTv.getText().toString().equalsIgnoreCase("")) {
								displayMyToastMsg("Please enter vehicle number");
							} else {
								// At least 5 characters once spaces are removed.
								if (vehNumEditTv.getText().toString().replace(" ", "").length() < 5) {
									displayMyToastMsg("Invalid vehicle number");
								} else {
									if(RideValidations.checkForSpecialCharacters(vehNumEditTv.getText().toString())){
										displayMyToastMsg("Special characters are not allowed in vehicle number");
									} else {
										if (vehRCNumEditTv.getText().toString().equalsIgnoreCase("")) {
											displayMyToastMsg("Please enter vehicle RC number");
										} else {
											// At least 8 characters once spaces are removed.
											if (vehRCNumEditTv.getText().toString().replace(" ", "").length() < 8) {
												displayMyToastMsg("Vehicle RC number minimum length is 8");
											} else {
												if(RideValidations.checkForSpecialCharacters(vehRCNumEditTv.getText().toString())){
													displayMyToastMsg("Special characters are not allowed in vehicle RC number");
												} else {
													// The request goes out only after every check has
													// passed.
													sendUrlVehicleUpdateRequest();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
				Throwable t = new Throwable().fillInStackTrace();
				StackTraceElement[] stackTraceElements = t.getStackTrace();
				sendErrorEmail(ex,getClass().getSimpleName(),stackTraceElements[0].getMethodName(), getClass().getSimpleName());
		    }
			break;
		default:
			break;
		}
	}
	
	public void displayMyToastMsg(String msgStr){
		  Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();
	  }
	
	/**
	 * Builds a dropdown over the popup array that matches vehTypeStr. Picking an item loads that
	 * record into the form and sets which controls are shown, based on its verified flag and the
	 * unverified list.
	 */
	public PopupWindow vehiclesPopupView() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);
		ListView lclSettingsListView = new ListView(this);
		if (vehTypeStr.equalsIgnoreCase("4 Wheeler")) {
			lclSettingsListView.setAdapter(vehiclesAdapter(carsPopupContents));
		} else {
			lclSettingsListView.setAdapter(vehiclesAdapter(bikesPopupContents));
		}
		lclSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
	            fadeInAnimation.setDuration(10);
	            view.startAnimation(fadeInAnimation);
	            
				String selectedItemText = ((TextView) view).getText().toString();
				// The list position indexes vehHashMap, which was filled in the same order as the
				// adapter array.
				String vehicleFullStr = vehHashMap.get(position);
				oldVehicleStr = vehicleFullStr;
				index = position;
				oldNumberStr = vehicleFullStr.split(",")[2];
				// Field 5 is the verified flag; "Yes" hides saving and uploading, so a verified
				// vehicle cannot be changed here.
				if(vehicleFullStr.split(",")[5].equalsIgnoreCase("Yes")){
					saveVehiDetailsBtn.setVisibility(View.GONE);
					displayMyToastMsg("You cannot edit the verified vehicle");
					uploadRcTv.setVisibility(View.GONE);
					hideKeyBoardIfOpened();
					isVehVerified = true;
				}else{
					// Takes the number out of the label: "Car (AB12)" splits at "(" into "AB12)",
					// and dropping ")" leaves "AB12". Only numbers in the unverified list may be
					// edited.
					if(vehUnverifiedMap.containsKey(selectedItemText.split("\\(")[1].trim().replace(")", "").trim())){
						saveVehiDetailsBtn.setVisibility(View.VISIBLE);
						uploadRcTv.setVisibility(View.VISIBLE);
						isVehVerified = false;
					}else{
						
						saveVehiDetailsBtn.setVisibility(View.GONE);
						hideKeyBoardIfOpened();
						uploadRcTv.setVisibility(View.GONE);
						displayMyToastMsg("You cannot edit the verified vehicle");
						isVehVerified = true;
					}
				}
				vehicleNameSpinner.setText(selectedItemText);
				// The type comes from the record, so picking an item also moves the type buttons
				// and facility visibility to match it.
				vehTypeStr = vehicleFullStr.split(",")[0];
				if(vehTypeStr.equalsIgnoreCase("4 Wheeler")){
					carBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
					bikeBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
					facilitiesTitleTv.setVisibility(View.VISIBLE);
					facilitiesLlyt.setVisibility(View.VISIBLE);
				}else{
					bikeBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
					carBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
					facilitiesTitleTv.setVisibility(View.GONE);
					facilitiesLlyt.setVisibility(View.GONE);
				}
				vehNameEditTv.setText(vehicleFullStr.split(",")[1]);
				vehNumEditTv.setText(vehicleFullStr.split(",")[2]);
				seatCapacityTv.setText(vehicleFullStr.split(",")[3]);
				capacityStr = vehicleFullStr.split(",")[3];
				// Field 4 is the facility mask stored as a decimal number; each bit below lights
				// its button, so 9 turns on AC and airbag.
				facilities = Integer.parseInt(vehicleFullStr.split(",")[4]);
				vehRCNumEditTv.setText(vehicleFullStr.split(",")[6]);
				
				if((facilities & 1) == 1){
					acBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
				}else{
					acBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
				}
				
				if((facilities & 2) == 2){
					musicBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
				}else{
					musicBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
				}
				
				if((facilities & 4) == 4){
					absBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
				}else{
					absBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
				}
				
				if((facilities & 8) == 8){
					airbagBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
				}else{
					airbagBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
				}
				
				if((facilities & 16) == 16){
					magwheelBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
				}else{
					magwheelBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
				}
				((TextView) view).getTag().toString();
				vehiclesPopup.dismiss();
			}
		});
		// Focusable lets the popup take key events, so the back key closes it before anything
		// else.
		popupWindow.setFocusable(true);
		float scale = this.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// getDimension returns the width already in pixels.
		int width = (int) this.getApplicationContext().getResources()
				.getDimension(R.dimen.vehivles_list_window_width);
		popupWindow.setWidth(width);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(lclSettingsListView);
		return popupWindow;
	}

	/**
	 * Each label is "text,position". getView shows the part before the comma and stores the part
	 * after it as the tag. A new TextView is built for every row, so recycled views are never
	 * reused.
	 */
	private ArrayAdapter<String> vehiclesAdapter(String lclSettingsArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, lclSettingsArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// each item is "label,id"
				String[] itemArr = getItem(position).split(",");
				String text = itemArr[0];
				String id = itemArr[1];

				TextView listItem = new TextView(VehicleEditActivity.this);

				listItem.setText(text);
				listItem.setTag(id);

				listItem.setTextSize(16);
				listItem.setPadding(16, 20, 16, 20);
				listItem.setTextColor(Color.BLACK);
				listItem.setBackgroundResource(R.drawable.custom_btn_grey_circle);
				// This colour replaces the drawable background set on the line above.
				listItem.setBackgroundColor(getResources().getColor(R.color.normal_button_color));

				return listItem;
			}
		};
		return adapter;
	}
	
	/**
	 * Hides the soft keyboard only when an EditText has focus; with no focused view nothing
	 * happens.
	 */
	public void hideKeyBoardIfOpened(){
	 if( getCurrentFocus() !=null ){
		if ( getCurrentFocus() instanceof EditText ) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
		}
	 }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isBackOrHomeScreen;
		// Back finishes the screen directly and reports the key as not handled; every other key
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isBackOrHomeScreen = false;
		}

		else {
			isBackOrHomeScreen = super.onKeyDown(keyCode, event);
		}
		return isBackOrHomeScreen;
	}
	
	
	/**
	 * When the device reports no network, a fixed internet message replaces errorMsg.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg){
		NetworkStatus networkStatClassObj = new NetworkStatus();
			boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
		if (!isNetworkAvailable) {
			displayMyToastMsg("There is an issue with the internet, please check");
		} else {
			displayMyToastMsg(errorMsg);
		}
	}
	
	public Uri getOutputMediaFileUri(){
	    return Uri.fromFile(getOutputMediaFile());
	}
	/**
	 * The camera target sits in a subfolder of the public Pictures directory and always has the
	 * same name, so each capture overwrites the last one. The counted copies go to a different
	 * folder. Returns null if the folder cannot be created.
	 */
	private static  File getOutputMediaFile(){
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "360Ride");
	    if (!mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            return null;
	        }
	    }
	    String imgNameStr = "vehicle_RC_";
	    File mediaFile = new 
	    File(mediaStorageDir.getPath() + File.separator +  imgNameStr + ".jpg");
	   
	    return mediaFile;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	    case 100:
	    	
	        
	        if (resultCode == RESULT_OK) {
	        	
	        	FileOutputStream fos = null;
	            try {
	            	File rootPath = new File(Environment.getExternalStorageDirectory(),"360Ride");
		 		    if(!rootPath.exists()) {
		 		        rootPath.mkdirs();
		 		    }
                    // Names copies from 1: the first photo is vehicle_RC_1.jpg, after which the
                    // counter becomes 1.
                    String snapshotImage = "vehicle_RC_" + (rcProofImageCnt+1) + ".jpg";
                    File snapshotFile = new File(rootPath, snapshotImage);
	            	fos = new FileOutputStream(snapshotFile);
	            	// downscale the captured photo before storing it
	            	BitmapFactory.Options options = new BitmapFactory.Options();
	                // Decodes at 1/8 of the width and height, so a 4000x3000 photo is stored as
	                // 500x375.
	                options.inSampleSize = 8;
	            	// A null target or a file that cannot be decoded is turned into the same "try
	            	// again" path as a file that cannot be opened.
	            	Bitmap bitmap = fileUri == null ? null : BitmapFactory.decodeFile(fileUri.getPath(), options);
	            	if (bitmap == null) {
	            		throw new FileNotFoundException();
	            	}
	            	bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	            	// The count goes up only after the compressed copy has been written.
	            	rcProofImageCnt++;
	            	askForFewMorePhotos();
	            } catch (FileNotFoundException e) {
	            	Toast.makeText(this, "Oops! something went wrong, try again", Toast.LENGTH_LONG).show();
	            } finally {
	                if (fos != null) {
	                    try {
	                        fos.close();
	                    } catch (IOException e) {
	                    }
	                }
	            }
	        } else if (resultCode != RESULT_CANCELED) {
	        	Toast.makeText(this, "Oops! something went wrong, try again", Toast.LENGTH_LONG).show();
	     	 	hideKeyboardIfOpened();
	        }
	        break;
	    }
	}
	
	/**
	 * Asks in a non-cancellable dialog whether to take another photo. Yes starts the camera again
	 * with request code 100, which brings control back to onActivityResult, so photos can be taken
	 * repeatedly.
	 */
	public void askForFewMorePhotos(){
		final AlertDialog dialog;
		Context localContext;
		View promptsView = null;
		localContext = this;
		LayoutInflater li = LayoutInflater.from(localContext);
		promptsView = li.inflate(R.layout.popup_decision, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(localContext);
		alertDialogBuilder.setView(promptsView);
		dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
	    dialog.setCanceledOnTouchOutside(false);
		 dialog.show();
		
		Button noBtn = (Button) promptsView.findViewById(R.id.generic_popup_no_btn_id);
		Button yesBtn = (Button) promptsView.findViewById(R.id.generic_popup_yes_btn_id);
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayMyToastMsg("DL/RC image uploaded successfully");
				dialog.dismiss();				
			}
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 	 	    fileUri = getOutputMediaFileUri(); // create a file to save the image
	 	 		    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
	 	 		    startActivityForResult(cameraIntent, 100);
			}
		});
	}
	
	/**
	 * Deletes children first, because a directory must be empty before File.delete removes it.
	 */
	private void deleteDir(File path) {
	    if(path.isDirectory()) {
	        String[] children = path.list();
	        for (int j = 0; j < children.length; j++) {
	            deleteDir(new File(path, children[j]));
	        }
	    }
	    path.delete();
	}
	
	public void sendUrlVehicleUpdateRequest(){
    	try{
    		
    		boolean isSendMail = true;
    		// The server is asked to send its own mail only when no photos were taken; otherwise
    		// sendEmail below mails the photos.
    		if(rcProofImageCnt > 0){
    			isSendMail = false;
    		}
	    	// Only spaces are escaped as %20 in each value. voldno carries the number from before
	    	// editing, so the server can find the vehicle even when its number changed.
	    	String urlStr = "https://www.ride-service.example/MyServlet?action=threeSixtyPostRideSaveVehicleDetails&userId="+ userIdStr 
	    			+ "&vnewno="+ vehNumEditTv.getText().toString().trim().replace(" ", "%20") + "&voldno=" + oldNumberStr.trim().replace(" ", "%20") 
	    			+ "&vname=" +  vehNameEditTv.getText().toString().trim().replace(" ", "%20")
	    			+ "&vtype="+ vehTypeStr.replace(" ", "%20") + "&capacity=" + capacityStr.trim().replace(" ", "%20") +
		                "&city=Bangalore&dlNo=" + dlStr.trim().replace(" ", "%20") + "&rcNo=" + vehRCNumEditTv.getText().toString().trim().replace(" ", "%20") + "&flag=No&sendmail="
		                + isSendMail + "&facilities=" + facilities;
	    	// Fields go in the stored record order with the verified flag "No", so a successful
	    	// save can write this string straight into the cached list.
	    	selectedVehicleStr = vehTypeStr + "," + vehNameEditTv.getText().toString().trim() + "," + vehNumEditTv.getText().toString().trim() 
					 + "," + capacityStr  + "," + facilities +",No,"+vehRCNumEditTv.getText().toString().trim();
	    	SaveVehicleDetailsTask SaveVehicleDetailsTaskObj = new SaveVehicleDetailsTask();
			SaveVehicleDetailsTaskObj.execute(new String[]{urlStr});
			
			// The mail starts right after the request is queued, without waiting for the server's
			// answer.
			if(rcProofImageCnt > 0){
				sendEmail();
			}
			
    	}catch(Exception ex){
    		Log.v("360RIDE", "Exception = " + ex);
    	}
    }
	
	 /**
	  * Mails the saved photos on a background task, passing the photo count and the "vehicle_RC"
	  * file-name prefix used in onActivityResult. The subject carries the user's mobile number and
	  * the RC number with spaces removed.
	  */
	 public void sendEmail() {
	      
	      // The mail classes read this static context, so it is set before the task is created.
	      GMail.context = getApplicationContext();
	      //Creating SendMail object
	      try{
	    	  File rootPath = new File(Environment.getExternalStorageDirectory(),"360Ride");
	 		    if(!rootPath.exists()) {
	 		    	
	 		    	Toast.makeText(getApplicationContext(),"File Not Existed ", Toast.LENGTH_LONG).show();
	 		    }else{
	 		    	
	 		    	new SendMailTask((Activity) VehicleEditActivity.this).execute(rcProofImageCnt,
	 			            "vehicle_RC","Vehicle RC verification: Mobile - " + userIdStr
	 		    			+ " & RC No - " + vehRCNumEditTv.getText().toString().trim().replace(" ", ""), 
	 		    			"Hi 360Ride Support Team, Please find the scan copy of Vehicle RC number attached along with this mail.");
	 		    }

	      }catch(Exception ex){
	    	  Log.v("360RIDE", "Exception = " + ex);
	      }
	   }
	
	 /**
	  * Same behaviour as hideKeyBoardIfOpened; both spellings are called in this class.
	  */
	 public void hideKeyboardIfOpened(){
		 if( getCurrentFocus() !=null ){
				if ( getCurrentFocus() instanceof EditText ) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
				}
				}
		}
	 
	 /**
	  * Reports an exception by mail only while a network is available; otherwise the report is
	  * dropped. The summary joins the user ID and the class, fragment and method names, with "$"
	  * between the user part and the location.
	  */
	 public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName){
		 NetworkStatus networkStatClassObj=new NetworkStatus();
		   boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(this);
		   if(isNetworkAvailable){
			  
			   MailExceptionTask.context = this.getApplicationContext();
			   ErrorEmailTask c = new ErrorEmailTask(this);
				c.execute(" User ID: Mobile -" + userIdStr + "$" +classname +" -> " + FragmentName + " -> " + methodname, e);
				
		   }
	   }
}
