/*
 * Runs the screen where a user registers a vehicle: it collects type, city, name, number, driving
 * licence, RC number, seat capacity and a facilities bitmask, then sends them to the server as one
 * GET query. Camera photos of the RC book or licence are shrunk, saved as numbered JPEGs under a
 * "360Ride" folder on external storage, and counted. On save, a valid form starts the request task
 * and, if any photo was taken, the mail tasks. The task's response drives a handler that updates
 * the "userData" preferences and moves to the offer-ride fragment. Defaults are refilled from
 * those preferences on each resume.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One click handler, this fragment's onClick, serves the vehicle-type buttons, the capacity views,
 * the five facility toggles and the save button; the dialogs and the upload links use their own
 * anonymous listeners.
 */
public class RegisterVehicleFragment extends Fragment implements OnClickListener {
	ImageView capacityImgView,carImgViewBtn,bikeImgViewBtn,acImgView,musicImgView,absImgView,airbagImgView,magwheelImgView;
	ImageView carBgImgView,bikeBgImgView,acBgImgView,musicBgImgView,absBgImgView,airbagBgImgView,magwheelBgImgView; 
	TextView cityNameSpinnerTv,vehicleNameTitleTv,capacityTitleTv;
	EditText vehRCNumEditTv,vehNameEditTv,vehNumEditTv,dlEditTv;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;
	/**
	 * Written by the request task on its background thread and read and reset in onPostExecute, so
	 * a failed request shows an error toast instead of being parsed as a server reply.
	 */
	boolean isExceptionCame=false;
	Button saveVehiDetailsBtn;
	Context context;
	/**
	 * An empty vehTypeStr or cityNameStr means "not chosen yet", and the save checks test for
	 * exactly that. capacityStr starts at "1", which is also the forced value for a 2 Wheeler.
	 */
	String userIdStr,vehTypeStr="",capacityStr="1",cityNameStr="";
	/**
	 * Bitmask of chosen facilities: 1 AC, 2 music, 4 ABS, 8 airbag, 16 mag wheels. It starts with
	 * bit 1 set, and the raw integer is sent to the server and stored in the saved vehicle list.
	 */
	int facilities=1;
	/**
	 * Lets onActivityCreated do the first fill of defaults. Because it is cleared there before
	 * onResume runs, onResume refills on every resume, including the first.
	 */
	boolean isFirstTime=true;
	FrameLayout capacityFLyt;
	LinearLayout facilitiesLlyt;
	TextView facilitiesTitleTv;
	
	/**
	 * Count of photos saved in each category. Each count decides the next file number and whether
	 * mail is sent, so it must only change when a file was really written.
	 */
	int vehRcImagesCount=0,vehDlImagesCount=0;
	/**
	 * Static so the static getOutputMediaFile can use it. It is the prefix of every image name,
	 * such as Vehicle.jpg for the camera output and Vehicle_RC_2.jpg for saved copies.
	 */
	static String idTypeNameStr="Vehicle";
	TextView seatCapacityTv;
	View view;
	/**
	 * Holds the camera output location between starting the capture and onActivityResult, where
	 * the full-size photo is decoded from this path.
	 */
	private Uri fileUri;
	/**
	 * Chooses which category, RC or licence, the next captured photo is counted and named under.
	 * The "yes" button of the more-photos dialog keeps the current value.
	 */
	boolean isRcBook=true;
	TextView vehRcUploadTv,vehDlUploadTv;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept in a field because onActivityCreated looks up every child view
		// through it.
		view = inflater.inflate(R.layout.vehicle_register_fragment, container, false);
		// Resizes the window for the soft keyboard so the form's fields stay reachable. The
		// keyboard is then hidden only if an EditText already has focus.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		hideKeyboardIfOpened();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every dialog, toast, preference read and network check in this fragment uses this
		// context, so it has to be set before onActivityCreated runs.
		context=getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Clears images left from an earlier session. Both counters start at zero in a new
		// fragment, so numbering restarts at _1 and the folder holds only this session's files.
		final File rootPath = new File(Environment.getExternalStorageDirectory(), "360Ride");
		if (rootPath.exists()) {
			deleteDir(rootPath);
		}

		carBgImgView=(ImageView)view.findViewById(R.id.registration_vehicle_car_image_backgroung_id);
		carImgViewBtn=(ImageView)view.findViewById(R.id.registration_vehicle_vtype_car_id);
		bikeBgImgView=(ImageView)view.findViewById(R.id.registration_vehicle_bike_image_backgroung_id);
		bikeImgViewBtn=(ImageView)view.findViewById(R.id.registration_vehicle_vtype_bike_id);
		
		vehicleNameTitleTv=(TextView)view.findViewById(R.id.registration_vehicle_name_title_id);
		vehNameEditTv=(EditText)view.findViewById(R.id.registration_vehicle_name_et_id);
		vehNumEditTv=(EditText)view.findViewById(R.id.reg_vehicle_reg_number_et_id);
		vehRCNumEditTv=(EditText)view.findViewById(R.id.reg_vehicle_rc_number_et_id);
		dlEditTv=(EditText)view.findViewById(R.id.reg_vehicle_dl_number_et_id);
		
		capacityFLyt=(FrameLayout)view.findViewById(R.id.registration_vehicle_capacity_flyt_id);
		
		capacityImgView=(ImageView)view.findViewById(R.id.vehicle_capacity_img_id);
		capacityTitleTv=(TextView)view.findViewById(R.id.vehicle_capacity_title_id);
		seatCapacityTv=(TextView)view.findViewById(R.id.reg_vehicle_capacity_tv_id);
		
		acBgImgView=(ImageView)view.findViewById(R.id.vehicle_facility_ac_background_id);
		acImgView=(ImageView)view.findViewById(R.id.vehicle_facility_ac_img_id);
		musicBgImgView=(ImageView)view.findViewById(R.id.vehicle_facility_music_background_id);
		musicImgView=(ImageView)view.findViewById(R.id.vehicle_facility_music_img_id);
		absBgImgView=(ImageView)view.findViewById(R.id.vehicle_facility_abs_background_id);
		absImgView=(ImageView)view.findViewById(R.id.vehicle_facility_abs_img_id);
		airbagBgImgView=(ImageView)view.findViewById(R.id.vehicle_facility_airbag_background_id);
		airbagImgView=(ImageView)view.findViewById(R.id.vehicle_facility_airbag_img_id);
		magwheelBgImgView=(ImageView)view.findViewById(R.id.vehicle_facility_magwheel_background_id);
		magwheelImgView=(ImageView)view.findViewById(R.id.vehicle_facility_magwheel_img_id);
		
		facilitiesTitleTv=(TextView)view.findViewById(R.id.register_vehicle_facilities_title_tv_id);
		facilitiesLlyt=(LinearLayout)view.findViewById(R.id.register_vehicle_facilities_id);
		vehRcUploadTv=(TextView)view.findViewById(R.id.veh_rc_upload_id);
		vehDlUploadTv=(TextView)view.findViewById(R.id.veh_dl_upload_id);
		vehRcUploadTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		vehDlUploadTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		vehRcUploadTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both upload links start the same camera capture with request code 100. Only the
				// category flag differs, and onActivityResult reads it to name and count the
				// photo.
				isRcBook=true;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileUri=getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent,100);
			}
		});
		vehDlUploadTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isRcBook=false;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileUri=getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent,100);
			}
		});
		
		saveVehiDetailsBtn=(Button)view.findViewById(R.id.reg_vehicle_save_btn_id);
		cityNameSpinnerTv=(TextView)view.findViewById(R.id.veh_register_city_tv_spinner_id);
		
		// The city picker is a dialog with four fixed entries. Each entry sets cityNameStr and the
		// label, so the save check for an empty city passes once any entry is tapped.
		cityNameSpinnerTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboardIfOpened();
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.popup_city_names, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);
				final AlertDialog dialog = alertDialogBuilder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				TextView cityNameTv1=(TextView) dialog.findViewById(R.id.popup_city_names_1_id);
				TextView cityNameTv2=(TextView)dialog.findViewById(R.id.popup_city_names_2_id);
				TextView cityNameTv3=(TextView)dialog.findViewById(R.id.popup_city_names_3_id);
				TextView cityNameTv4=(TextView)dialog.findViewById(R.id.popup_city_names_4_id);
				
				cityNameTv1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						cityNameStr="Bangalore";
						cityNameSpinnerTv.setText(cityNameStr);
						dialog.dismiss();
					}
				});
				
				cityNameTv2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						cityNameStr="New Delhi";
						cityNameSpinnerTv.setText(cityNameStr);
						dialog.dismiss();
					}
				});
				
				cityNameTv3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						cityNameStr="Gurgaon";
						cityNameSpinnerTv.setText(cityNameStr);
						dialog.dismiss();
					}
				});
				
				cityNameTv4.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						cityNameStr="Noida";
						cityNameSpinnerTv.setText(cityNameStr);
						dialog.dismiss();
					}
				});
			}
		});
		// The first fill of defaults happens here so the stored city and licence show before any
		// click listener is attached.
		if(isFirstTime) {
			isFirstTime=false;
			fillDefaultValuesFromLocalDb();
		}
		
		carBgImgView.setOnClickListener(this);
		carImgViewBtn.setOnClickListener(this);
		bikeBgImgView.setOnClickListener(this);
		bikeImgViewBtn.setOnClickListener(this);
		capacityFLyt.setOnClickListener(this);
		capacityImgView.setOnClickListener(this);
		capacityTitleTv.setOnClickListener(this);
		seatCapacityTv.setOnClickListener(this);
		saveVehiDetailsBtn.setOnClickListener(this);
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
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		// The menu holds the edit-vehicle item handled in onOptionsItemSelected, and the action
		// bar title is set each time the menu is built.
		getActivity().getMenuInflater().inflate(R.menu.settings_menu,menu);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Add Vehicle");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.edit_vehicle_id:
			hideKeyboardIfOpened();
			// Opens the separate edit screen for already registered vehicles. The keyboard is
			// hidden first so it does not stay over the new activity.
			Intent editVehIntent=new Intent(context,VehicleEditActivity.class);
			startActivity(editVehIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The background circle and the icon of each choice share one case, so a tap on either one
		// selects it.
		case R.id.registration_vehicle_car_image_backgroung_id:
		case R.id.registration_vehicle_vtype_car_id:
			carBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			bikeBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			// Choosing a car shows the facilities row but leaves capacityStr as it was, so a
			// capacity picked earlier is kept.
			vehTypeStr="4 Wheeler";  //Car
			facilitiesTitleTv.setVisibility(View.VISIBLE);
			facilitiesLlyt.setVisibility(View.VISIBLE);
			vehicleNameTitleTv.setText("Vehicle Name(e.g. Etios)");
			break;
		case R.id.registration_vehicle_bike_image_backgroung_id:
		case R.id.registration_vehicle_vtype_bike_id:
			bikeBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			carBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			// Choosing a bike hides the facilities row and forces the capacity to 1. The
			// facilities bitmask keeps its bits, and it is still sent with the request.
			facilitiesTitleTv.setVisibility(View.GONE);
			facilitiesLlyt.setVisibility(View.GONE);
			vehTypeStr="2 Wheeler"; //Bike
			capacityStr="1";
			seatCapacityTv.setText("1");
			vehicleNameTitleTv.setText("Vehicle Name(e.g. Honda Shine)");
			break;
			
		case R.id.vehicle_capacity_img_id:
		case R.id.vehicle_capacity_title_id:
		case R.id.reg_vehicle_capacity_tv_id:
			// Only a 4 Wheeler opens the capacity picker. With a bike, or no type chosen yet, a
			// tap just resets the capacity to 1.
			if(vehTypeStr.equalsIgnoreCase("4 Wheeler")) {
				showCapacityPopup(v);
			} else {
				capacityStr="1";
				seatCapacityTv.setText("1");
			}
			break;
			
		case R.id.vehicle_facility_ac_background_id:
		case R.id.vehicle_facility_ac_img_id:
			// XOR flips one bit and leaves the others alone, and the AND test then colours the
			// circle by the new state. For example, facilities 1 becomes 3 after a music tap
			// (1^2), and 2 after an AC tap (3^1).
			facilities=facilities^1;
			if((facilities&1)==1) {
				acBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			} else {
				acBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			}
			break;
		case R.id.vehicle_facility_music_background_id:
		case R.id.vehicle_facility_music_img_id:
			facilities=facilities^2;
			if((facilities&2)==2) {
				musicBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			} else {
				musicBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			}
			break;
		case R.id.vehicle_facility_abs_background_id:
		case R.id.vehicle_facility_abs_img_id:
			facilities=facilities^4;
			if((facilities&4)==4) {
				absBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			} else {
				absBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			}
			break;
		case R.id.vehicle_facility_airbag_background_id:
		case R.id.vehicle_facility_airbag_img_id:
			facilities=facilities^8;
			if((facilities&8)==8) {
				airbagBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			} else {
				airbagBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			}
			break;
		case R.id.vehicle_facility_magwheel_background_id:
		case R.id.vehicle_facility_magwheel_img_id:
			facilities=facilities^16;
			if((facilities&16)==16) {
				magwheelBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
			} else {
				magwheelBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
			}
			break;
			
		case R.id.reg_vehicle_save_btn_id:
			hideKeyboardIfOpened();
			// Checks run top to bottom and only the first failure is shown, so the user fixes one
			// field at a time. Nothing is sent until every check has passed.
			if(vehTypeStr.equalsIgnoreCase("")) {
				displayMyToastMsg("Please select vehicle type on top");
			} else if(cityNameStr.equalsIgnoreCase("")) {
				displayMyToastMsg("Please select city name");
			} else if(vehNameEditTv.getText().toString().equalsIgnoreCase("")) {
				displayMyToastMsg("Please enter vehicle name");
			} else if(vehNameEditTv.getText().toString().replace(" ", "").length()<3) {
				displayMyToastMsg("Vehicle name minimum length should be 3");
			} else if(RideValidations.checkForSpecialCharacters(vehNameEditTv.getText().toString())) {
				displayMyToastMsg("Special characters are not allowed in vehicle name");
			} else if(vehNumEditTv.getText().toString().equalsIgnoreCase("")) {
				displayMyToastMsg("Please enter vehicle number");
			} else if(!(Pattern.compile("[A-Z]{2}[0-9]{1,2}[A-Z]{1,2}[0-9]{1,4}]"))
					.matcher(vehNumEditTv.getText().toString()).matches() 
					&& vehNumEditTv.getText().toString().equalsIgnoreCase("")) {
				displayMyToastMsg("Please enter vehicle number");
			} else if(vehNumEditTv.getText().toString().replace(" ", "").length()<5) {
				displayMyToastMsg("Invalid vehicle number");
			} else if(RideValidations.checkForSpecialCharacters(vehNumEditTv.getText().toString())) {
				displayMyToastMsg("Special characters are not allowed in vehicle number");
			} else if(dlEditTv.getText().toString().equalsIgnoreCase("")) {
				displayMyToastMsg("Please enter Driving License");
			} else if(dlEditTv.getText().toString().replace(" ", "").length()<5) {
				displayMyToastMsg("Invalid driving license, please check again");
			} else if(RideValidations.checkForSpecialCharacters(dlEditTv.getText().toString())) {
				displayMyToastMsg("Please exclude the special characters in Driving License");
			} else if(vehRCNumEditTv.getText().toString().equalsIgnoreCase("")) {
				displayMyToastMsg("Please enter vehicle RC number");
			} else if(vehRCNumEditTv.getText().toString().replace(" ", "").length()<5) {
				displayMyToastMsg("Vehicle RC number minimum length is 5");
			} else if(RideValidations.checkForSpecialCharacters(vehRCNumEditTv.getText().toString())) {
				displayMyToastMsg("Special characters are not allowed in vehicle RC number");
			} else {
				// The request runs asynchronously, so the mail tasks below start without waiting
				// for the server's answer.
				sendVehRegisterUrlRequest();
				// Mail is sent only when at least one RC or licence photo was saved in this
				// session.
				if(vehRcImagesCount==0 && vehDlImagesCount==0) {
				} else {
					sendEmail();
				}
			}
			break;
	
		default:
			break;
		}	
	}
	
	/**
	 * maxLen sizes the read buffer and does not cap the total. The loop appends each chunk until
	 * read returns -1, so with maxLen 500 a 1200-character reply arrives in several reads of at
	 * most 500 characters each.
	 */
	public String convertInputStreamToString(InputStream stream,int maxLen) throws IOException, UnsupportedEncodingException {
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		char[] rawBuffer = new char[maxLen];
		StringBuilder sb = new StringBuilder();
		int n;
		while ((n = reader.read(rawBuffer)) != -1) {
			sb.append(rawBuffer, 0, n);
		}
		return sb.toString();
	}
	
	public void displayMyToastMsg(String msgStr) {
		// Every user message goes through this method, centred and shown for the long duration.
		Toast toast=Toast.makeText(context, msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * When the network check fails, the generic internet message replaces errorMsg, so the
	 * caller's text is shown only while a connection is reported.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg) {
		NetworkStatus networkStatClassObj=new NetworkStatus();
		boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(context);
		if(!isNetworkAvailable) {
			displayMyToastMsg("There is an issue with the internet, please check");
		} else {
			displayMyToastMsg(errorMsg);
		}
	}
	
	public void hideKeyboardIfOpened() {
        // Only a focused EditText can hold the keyboard here. Any other focus, or no focus, leaves
        // the call doing nothing.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	/**
	 * Reads the "userData" preferences and keeps them in the field, which the success handler
	 * later reuses to write the new vehicle.
	 */
	public void fillDefaultValuesFromLocalDb() {
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences=context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		if(sharedPreferences != null ) {
			File prefFile=new File(context.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
			// Requires both the preferences file on disk and a non-empty "mobile" value. Otherwise
			// userIdStr stays unset and the city is not filled.
			if(prefFile.exists() && !sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
				userIdStr=sharedPreferences.getString("mobile", "");
				String idCardStr=sharedPreferences.getString("idcard", "NA$NA");
				cityNameStr=sharedPreferences.getString("city", "");
				cityNameSpinnerTv.setText(cityNameStr);
				// "idcard" is stored as type and number joined by "$". The default "NA$NA" means
				// no ID card has been saved, and only a Driving License entry pre-fills the
				// licence field.
				if(!idCardStr.equalsIgnoreCase("NA$NA") && idCardStr.split("\\$")[0].equalsIgnoreCase("Driving License")) {
					// This tests the field's current text, not the stored value. On the first call
					// the field is empty, so it is only filled; on a later resume, a stored number
					// of 13 or more characters, already in the field, also locks the field.
					if(dlEditTv.getText().toString().replace(" ", "").length() < 13) {
						dlEditTv.setText(idCardStr.split("\\$")[1]);
					} else {
						dlEditTv.setText(idCardStr.split("\\$")[1]);
						dlEditTv.setEnabled(false);
					}
				}
			}
		}
		
	}
	public void sendEmail() {
		// The mail helper reads its context from a static field, so it is set before any task is
		// created.
		GMail.context=context;
		File myFolder=null;
		try {
			myFolder=new File(Environment.getExternalStorageDirectory(),"360Ride");              
			if(!myFolder.exists()){     
				Toast.makeText(context, "File Not Existed ", Toast.LENGTH_LONG).show();
		    } else {
		    	// Each category sends a separate mail task with its own count, the prefix used
		    	// when the files were named in onActivityResult, a subject holding the user id and
		    	// the document number, and a body.
		    	if(vehRcImagesCount>0) {
		    		new SendMailTask(getActivity()).execute(vehRcImagesCount, idTypeNameStr+"_RC"," Vehicle RC Verification: Mobile - "+userIdStr+" & RC No - "+vehRCNumEditTv.getText().toString().trim().replace(" ", ""),"Hi 360Ride Support Team, Please find the scan copy of my vehicle RC number attached along with this mail.");
		    	}
		    	if(vehDlImagesCount>0) {
		    		new SendMailTask(getActivity()).execute(vehDlImagesCount, idTypeNameStr+"_DL","Vehicle Verification: Mobile - "+userIdStr+" & DL No - "+dlEditTv.getText().toString().trim().replace(" ", ""),"Hi 360Ride Support Team, Please find the scan copy of my ID proof/ vehicle RC number attached along with this mail.");
		    	}
		    }
		} catch(Exception ex) {
			Log.v(ErrorMessageClass.getLogTag(),"ex = "+ex);
			// A Throwable made inside this method has this method as its top stack frame, so
			// element 0 names the method that failed for the error mail.
			Throwable t = new Throwable().fillInStackTrace();
			StackTraceElement[] steArray = t.getStackTrace();
			sendErrorEmail(ex, this.getClass().getSimpleName(), steArray[0].getMethodName(),this.getClass().getSimpleName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 5 only hides the keyboard. Code 100 is the camera capture started by this
		// fragment.
		case 5:
			hideKeyboardIfOpened();
			break;
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				FileOutputStream out=null;
				try {
					File rootPath = new File(Environment.getExternalStorageDirectory(), "360Ride");
					if (!rootPath.exists()) {
						rootPath.mkdirs();
					}
					String snapshotImage;
					// The file number is the current count plus one. For example, after two saved
					// RC photos the next one is written as Vehicle_RC_3.jpg.
					if(isRcBook) {
						snapshotImage = idTypeNameStr+"_RC"+"_"+(vehRcImagesCount+1)+".jpg";
					} else {
						snapshotImage = idTypeNameStr+"_DL"+"_"+(vehDlImagesCount+1)+".jpg";
					}
					File imageAsFile = new File(rootPath,snapshotImage);
					out = new FileOutputStream(imageAsFile);
					BitmapFactory.Options options;
					Bitmap bitmapImaOne=null;
					options = new BitmapFactory.Options();
					// The photo is decoded at one eighth of its width and height, so a 4000x3000
					// capture becomes 500x375, and then saved at JPEG quality 80.
					options.inSampleSize=8;
					if(fileUri != null) {
						bitmapImaOne=BitmapFactory.decodeFile(fileUri.getPath(),options);
					}
					// The count goes up only after a successful decode and compress. After a
					// failure, the next try reuses the same number and overwrites the same file
					// name.
					if(bitmapImaOne != null && bitmapImaOne.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
						if(isRcBook) {
							vehRcImagesCount++;
						} else {
							vehDlImagesCount++;
						}
						// After each saved photo the user is asked whether to take another one in
						// the same category.
						askForFewMorePhotos();
					} else {
						Toast.makeText(context, "Oops! something went wrong, try again", Toast.LENGTH_LONG).show();
					}
				} catch (FileNotFoundException e) {
					Toast.makeText(context, "Oops! something went wrong, try again", Toast.LENGTH_LONG).show();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException ioe) { }
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				
			} else {
				Toast.makeText(context, "Oops! something went wrong, try again", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	public Uri getOutputMediaFileUri(){
		// Wraps the fixed camera output file in a file URI for the capture intent's output extra.
		return Uri.fromFile(getOutputMediaFile());
	}

	/**
	 * The output always has the same name under the public Pictures/360Ride folder, so each
	 * capture overwrites the last one. The numbered copies written in onActivityResult are what
	 * keep every photo. Returns null if the folder cannot be created.
	 */
	private static File getOutputMediaFile(){
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory( 
				Environment.DIRECTORY_PICTURES), "360Ride");
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				return null;
			}
		}
		File mediaFile;
		String mImageName=idTypeNameStr+".jpg";
		mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
		return mediaFile;
	}
	
	public void sendVehRegisterUrlRequest() {
		try {
			boolean isSendMail=true;
			// sendmail is false only when photos exist in both categories, and true otherwise.
			if(vehRcImagesCount>0 && vehDlImagesCount>0) {
				isSendMail=false;
			}
			NetworkStatus networkStatClassObj=new NetworkStatus();
			boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(context);
			if(isNetworkAvailable)	{
				// Builds the request as a GET query with space-to-%20 replacement on each text
				// field. voldno and flag are fixed values, facilities is the raw bitmask, and
				// userId comes from the stored mobile number.
				String postUrlStr="https://www.rideserver.example/MyServlet?"+
						"action=threeSixtyPostRideSaveVehicleDetails"+
						"&userId="+userIdStr+
						"&vnewno="+vehNumEditTv.getText().toString().trim().replace(" ", "%20")+
						"&voldno="+"NA"+
						"&vname="+vehNameEditTv.getText().toString().trim().replace(" ", "%20")+
						"&vtype="+vehTypeStr.replace(" ", "%20")+
						"&capacity="+capacityStr.trim().replace(" ", "%20")+
						"&city="+cityNameStr.replace(" ", "%20")+
						"&dlNo="+dlEditTv.getText().toString().trim().replace(" ", "%20")+
						"&rcNo="+vehRCNumEditTv.getText().toString().trim().replace(" ", "%20")+
						"&flag="+"yes"+
						"&sendmail="+isSendMail+
						"&facilities="+facilities;

				// The task runs downloadContent off the main thread and passes its result back on
				// the main thread.
				SaveVehicleDetailsTask task = new SaveVehicleDetailsTask();
				task.execute(new String[] { postUrlStr });
			} else {
				displayMyToastMsg("No internet connection, please check");
			}
		} catch(Exception ex) {
			/* Sending Exception email to developers */
			Throwable t = new Throwable().fillInStackTrace();
			StackTraceElement[] steArray = t.getStackTrace();
			sendErrorEmail(ex, this.getClass().getSimpleName(), steArray[0].getMethodName(),this.getClass().getSimpleName());
			displayMyToastMsg("Oops! something went wrong. Please call customer support");
		}
	}
	
	public void askForFewMorePhotos() {
		LayoutInflater layoutfactory = LayoutInflater.from(context);
		View promptsView = layoutfactory.inflate(R.layout.popup_decision, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog;
		dialog=alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		Button noBtn=(Button)promptsView.findViewById(R.id.generic_popup_no_btn_id);
		Button yesBtn=(Button)promptsView.findViewById(R.id.generic_popup_yes_btn_id);

		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				displayMyToastMsg("DL/RC image uploaded successfully");
				dialog.dismiss();
			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileUri=getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent,100);
			}
		});
	}
	//This method makes the connection to the server and gets back the response
	private class SaveVehicleDetailsTask extends AsyncTask<String, Void, String> {
		/**
		 * A non-cancelable progress dialog blocks the form while the request runs, and
		 * onPostExecute dismisses it.
		 */
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Please wait ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Each failure becomes a fixed code string and sets the shared flag.
			// ErrorMessageClass.displayToastMessage then turns that code into the toast text.
			String result=null;
			try {
				result = downloadContent(params[0]);
			} catch (ConnectException e) {
				isExceptionCame=true;
				result="400";
			} catch (SocketTimeoutException e) {
				isExceptionCame=true;
				result="401";
			} catch (IOException e) {
				isExceptionCame=true;
				result="402";
			} catch (NullPointerException e) {
				isExceptionCame=true;
				result="404";
			} catch (NumberFormatException e) {
				isExceptionCame=true;
				result="405";
			} catch (Exception e) {
				isExceptionCame=true;
				result="403";
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The flag is reset before the toast so the next request starts clean.
			if(isExceptionCame) {
				isExceptionCame=false;
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			} else {
				saveVehicleDetailsTaskResult(result);
			}
		}
	}

	private void deleteDir(File path) {
		// Children are deleted first because File.delete removes a directory only when it is
		// empty.
		if (path.isDirectory()) {
			String[] children = path.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(path, children[i]));
			}
		}
		// The directory is now empty so delete it
		path.delete();
	}

	//This method retrieves the response from the server
	private String downloadContent(String myurl) throws IOException {
		InputStream is = null;
		// Used as the read chunk size in convertInputStreamToString, not as a limit on the reply
		// length.
		int len = 500;
		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The read timeout (30 s) and connect timeout (40 s) make a stalled request end in
			// SocketTimeoutException, which the task maps to "401".
			conn.setReadTimeout(30000 /* milliseconds */);
			conn.setConnectTimeout(40000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// The response code is requested but not checked. For error statuses,
			// HttpURLConnection throws from getInputStream on the next line instead.
			conn.getResponseCode();
			is = conn.getInputStream();
			String contentAsString = convertInputStreamToString(is, len);
			// The finally block closes the stream whether reading succeeds or throws.
			return contentAsString;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	//This method will process the server response and display the corresponding message
	private void saveVehicleDetailsTaskResult(String res) {
		// A null reply, the literal text "null" or an empty reply is treated as a timeout.
		// Anything else is parsed as a JSON array whose first object has a "result" field.
		if(res != null) {
			if (res.equals("error")) {
				displayMyToastMsg("There is an issue with the internet");
			} else if (res.equalsIgnoreCase("null") || res.equals("")) {
				checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
			} else {
				try {
					JSONArray jsonArray = new JSONArray(res);
					if ("true".equals(jsonArray.getJSONObject(0).getString("result").trim())) {
						displayMyToastMsg("Your vehicle registration is successful");
						try {
								// The saved vehicle record is comma-separated in this order: type,
								// name, number, capacity, facilities bitmask, "No", RC number.
								String newVehStr=(vehTypeStr+","+vehNameEditTv.getText().toString().trim()+","
										+vehNumEditTv.getText().toString().trim()+","+capacityStr.trim()+","
										+facilities+","+"No"+","+vehRCNumEditTv.getText().toString().trim());
								String oldVehStr=sharedPreferences.getString("vehlist", "");
								mEditor=sharedPreferences.edit();
								// The vehicle list in preferences is "$"-separated records, and
								// the stored value "NA" means no vehicles yet. For example, "A"
								// with new record "B" becomes "A$B".
								if(oldVehStr.equalsIgnoreCase("NA")) {
									mEditor.putString("vehlist", newVehStr);
								} else {
									mEditor.putString("vehlist", oldVehStr+"$"+newVehStr);
								}
								
								// A comma-separated list of vehicle numbers still awaiting
								// verification, to which the new number is appended.
								String unverifiedVehicleStr=sharedPreferences.getString("unverifiedveh", "");
								if(unverifiedVehicleStr.equalsIgnoreCase("")) {
									mEditor.putString("unverifiedveh", vehNumEditTv.getText().toString().trim());
								} else {
									mEditor.putString("unverifiedveh", unverifiedVehicleStr+","+vehNumEditTv.getText().toString().trim());
								}
								
								String idCardStr=sharedPreferences.getString("idcard","");
								// An existing Driving License card is kept as it is. No card
								// ("NA$NA") or any other card type is replaced by the licence just
								// entered, and "isverified" is reset to "0".
								if(idCardStr.equalsIgnoreCase("NA$NA")) {
									idCardStr="Driving License"+"$"+dlEditTv.getText().toString();
									mEditor.putString("isverified", "0");
								} else if(idCardStr.split("\\$")[0].equalsIgnoreCase("Driving License")) {
								} else {
									idCardStr="Driving License"+"$"+dlEditTv.getText().toString();
									mEditor.putString("isverified", "0");
								}
								mEditor.putString("idcard", idCardStr);
								// commit writes synchronously, so the preferences already hold the
								// new vehicle when the offer-ride fragment replaces this one.
								mEditor.commit();
								
								sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
								sharedPreferences=context.getSharedPreferences("userData", Context.MODE_PRIVATE);
								if(sharedPreferences != null ) {
									String postverifyStr=sharedPreferences.getString("postverify", "No");
									String currentIdStr=sharedPreferences.getString("idcard", "");
								}
								Intent resultIntent = new Intent();
								if(vehRcImagesCount>0 || vehDlImagesCount>0) {
									resultIntent.putExtra("photo","yes");
								} else {
									resultIntent.putExtra("photo","no");
								}
								OfferaRideFragment offerFragment=new OfferaRideFragment();
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								// Replaces this fragment inside the activity's container view.
								// This is the only path that leaves the screen after a save.
								transaction.replace(R.id.containerView,offerFragment).commit();
						} catch (Exception ex) {
							/* Sending Exception email to developers */
							Throwable t = new Throwable().fillInStackTrace();
							StackTraceElement[] steArray = t.getStackTrace();
							sendErrorEmail(ex, this.getClass().getSimpleName(), steArray[0].getMethodName(),this.getClass().getSimpleName());
						}
					} else if ("false".equals(jsonArray.getJSONObject(0).getString("result").trim())) {
						if(jsonArray.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")) {
							displayMyToastMsg("Oops!, something went wrong. Please call customer support");
						} else if(jsonArray.getJSONObject(0).getString("reason").equalsIgnoreCase("USER BLOCKED")) {
							displayMyToastMsg("You are blocked temporarily, please call customer support");
						} else if(jsonArray.getJSONObject(0).getString("reason").equalsIgnoreCase("VEHICLE ALREADY EXIST")) {
							displayMyToastMsg("Given vehicle is already registered");
						} else {
							displayMyToastMsg(jsonArray.getJSONObject(0).getString("reason"));
						}
					}
				} catch(NullPointerException ne) {
					// A missing field or malformed JSON ends in one of these catches, and each
					// goes through the network check before showing its message.
					checkAndDisplayNetworkInfo("Sorry!, unable to process your request now, please try later");
				} catch (JSONException je) {
					checkAndDisplayNetworkInfo("Sorry!, unable to process your request, please call customer support");
				} catch (Exception e) {
					checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
				}
			}
		} else {
			checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isFirstTime is already false after onActivityCreated, so every resume refills the city
		// and licence fields from preferences.
		if(!isFirstTime) {
			fillDefaultValuesFromLocalDb();
		}
		// The app-event logger is activated here and deactivated in onPause, so the two calls stay
		// paired over the fragment's visible time.
		AppEventsLogger.activateApp(context);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(context);
	}
	/**
	 * Opens a four-choice dialog for seats 1 to 4. Each choice sets capacityStr and the label,
	 * then closes the dialog.
	 */
	public void showCapacityPopup(final View anchorView) {
		LayoutInflater layoutfactory = LayoutInflater.from(context);
		View promptsView = layoutfactory.inflate(R.layout.popup_veh_capacity, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog;
		dialog=alertDialogBuilder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		FrameLayout frameLytOne=(FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_one_id);
		FrameLayout frameLytTwo=(FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_two_id);
		FrameLayout frameLytThree=(FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_three_id);
		FrameLayout frameLytFour=(FrameLayout)dialog.findViewById(R.id.capacity_frame_lyt_four_id);
		
		frameLytOne.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				capacityStr="1";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();
			}
		});
		frameLytTwo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				capacityStr="2";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();
			}
		});
		
		frameLytThree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				capacityStr="3";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();
			}
		});
		frameLytFour.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				capacityStr="4";
				seatCapacityTv.setText(capacityStr);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Error mail is attempted only while the network is reported up; otherwise the exception is
	 * dropped. The message joins the user id, "$", the class name, the fragment name and the
	 * method name.
	 */
	public void sendErrorEmail(Exception e,String classname,String methodname,String FragmentName) {
		NetworkStatus networkStatClassObj=new NetworkStatus();
		boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(context);
		if(isNetworkAvailable) {
			MailExceptionTask.context=context;
			// The mail helper takes its context from a static field, which must be set before the
			// task runs.
			new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -"+userIdStr+"$"+classname+" -> "+FragmentName+" -> "+methodname, e);
		}
	}
}
