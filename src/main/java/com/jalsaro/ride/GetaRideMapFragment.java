/*
 * Shows a map of shared rides near the user's position and lets the user pick a vehicle type,
 * search a pickup place and go on to book now or later. The position comes from three places:
 * coordinates stored in the "userData" preferences, a place picked in the autocomplete field
 * (geocoded by name), or the map centre after each camera move (reverse geocoded over HTTP). Each
 * of these paths ends in loadTripsAroundMyPlace, which builds a servlet query and runs it on
 * GetAllAvailable360RidesTask. The JSON reply is parsed into AvailableRides, ordered by the
 * millisecs value, drawn as markers and kept for the booking screen. On resume, a fused location
 * client is started if GPS is off, and its listener writes fresh coordinates back into the
 * preferences.
 */
package com.jalsaro.ride;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.adapters.AvailableRides;
import com.jalsaro.ride.adapters.FilterDialogFragment;
import com.jalsaro.tasks.GetDistanceBetweenLatlongs;
import com.jalsaro.tasks.GetDynamicValuesTask;
import com.jalsaro.tasks.GetVehicleFeedbackDataTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen fragment. It is also the connection-callback target of the location client built in
 * enableLoc, so that client's onConnected leads to setUpMap and its location-update request.
 */
public class GetaRideMapFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{
	
	    /**
	     * Map from the child SupportMapFragment. It is looked up in setUpMapIfNeeded and again in
	     * onActivityCreated, and may stay null if the map is not ready.
	     */
	    private GoogleMap mMap;
		/**
		 * Rides from the last successful response, in ascending millisecs order. Stays null until
		 * the first such response, and is passed as the "array" extra to the booking screen.
		 */
		ArrayList <AvailableRides> availableRidesList;
		/**
		 * Fragment name included in each error report built by sendErrorEmail.
		 */
		String gFragmentName="GetaRideMapFragment";
		ImageView carImgBtn,bikeImgBtn ,autoImgBtn,taxiImgBtn ,carImgBgView,bikeImgBgView ,autoImgBgView,taxiImgBgView;
		TextView count_texts,map_car_image_text,map_bike_image_text,map_auto_image_text,map_taxi_image_text;
		Button rideNowBtn,rideLaterBtn;
		GPSTracker gps;
		/**
		 * Last coordinates read from preferences. 0 is the default, and
		 * populateMyLocationFromLocalMemory treats it as "no stored location".
		 */
		float mylat,mylng;
		private View view;
		/**
		 * Lower-case city name mapped to "lat,lng" text. Filled in onActivityCreated and read by
		 * callBackDataFromAsyncTask for its service-area test.
		 */
		HashMap<String, String> citymap;
		/**
		 * GPS provider state read on each resume, also stored under "onloc".
		 */
		boolean gps_enabled;
		/**
		 * Location client owned by this fragment. enableLoc and onDestroy release it first, so
		 * only the latest one stays connected.
		 */
		private GoogleApiClient googleApiClient;
		/**
		 * Fused location listener created in setUpMap. releaseLocationClient needs it to
		 * unregister updates.
		 */
		LocationListener listener;
		/**
		 * Shared-preferences editor. Assigned in populateMyLocationFromLocalMemory and
		 * isGPSEnabled, and used by the vehicle buttons to persist "vtype".
		 */
		SharedPreferences.Editor editor;
		/**
		 * Request built in enableLoc, consumed by setUpMap once the client connects.
		 */
		LocationRequest mLocationRequest;
		/**
		 * Request code passed to startResolutionForResult when location settings need changing.
		 */
		static final int REQUEST_LOCATION = 199;
		/**
		 * Last distance computed against a city centre in callBackDataFromAsyncTask.
		 */
		double gDistance;
		
		/**
		 * Host activity, set in onCreate. onCreateView reads preferences through it, so it must be
		 * set first.
		 */
		Context context;
		
		/**
		 * Pickup-place field with place autocomplete and a clear icon on its right.
		 */
		AutoCompleteTextView currLocTv;
		/**
		 * Stored coordinates as "lat,lng", built when both stored values are non-zero.
		 */
		String fromLatLng="";
		/**
		 * Text of the chosen suggestion. Emptied when the clear icon is tapped.
		 */
		String pickupStr;
		/**
		 * Set on the worker thread when the ride download fails; read and reset in onPostExecute
		 * so the error code is shown instead of being parsed.
		 */
		boolean isExceptionCame=false;
		/**
		 * Invisible 10000 m circle around the stored position, used only to work out the zoom.
		 */
		Circle circle;
		/**
		 * "Your Location" pin. It is removed on the first camera change.
		 */
		Marker myLoc;
		/**
		 * Stored address, used as the booking "location" extra when the field is empty.
		 */
		String mylocation;
		Marker marker;
		SharedPreferences sharedPreferences;
		/**
		 * Selected vehicle type. One of "4 Wheeler", "2 Wheeler", "Auto" or "Taxi"; sent as vType
		 * and persisted as "vtype".
		 */
		String vehTypeStr="4 Wheeler";
		String locality,province,country;
		/**
		 * Time part of the current timestamp, refreshed on each ride query.
		 */
		String timeStr="00:00:00";
		/**
		 * Trip type, reloaded from preferences ("triptype") on each query. Sent to the booking
		 * screen and used in the no-rides messages.
		 */
		String tripTypeStr="Within City";
		/**
		 * Search radius used when preferences hold no "radius".
		 */
		float radiusVal=40;
		String address;
		/**
		 * Address of the latest reverse-geocoded position. Sent as src; an empty value makes the
		 * vehicle buttons and onResume skip the query.
		 */
		String currentAddr="";  
		/**
		 * "lat,lng" of the latest reverse-geocoded position, paired with currentAddr.
		 */
		String currentLatLng="";
		/**
		 * Marker-to-ride map and name-to-marker map. Both are emptied whenever a response replaces
		 * the markers.
		 */
		Map<Marker, AvailableRides> theMap ;
		HashMap<String,Marker> clickedMap;
		/**
		 * Ride count shown in count_texts. "0" when none are returned.
		 */
		String countstr="";
		boolean mMapIsTouched=false;
		LatLng latLng;
		/**
		 * Accepted pickup address. Sent as "location" when the field has text.
		 */
		String currentLocStr="";
		Tracker t;
		SharedPreferences sharedpreferences;
		
		boolean cityFlag=true;
		String mobileStr="";
		/**
		 * Suggestion strings backing AutoPlacesAdapter. Replaced as a whole in publishResults.
		 */
		private ArrayList resultList = new ArrayList();
		 
	    /**
	     * Inflates the layout, prepares marker maps, reads the user's mobile number and draws
	     * stored-location rides. It relies on onCreate having set context.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
	        view = inflater.inflate(R.layout.getaride_map_fragment, container, false);
	        try
	        {
	    		// Created before any response can arrive, so the clear() calls in
	    		// GetAllAvailable360RidesTaskResult have maps to work on.
	    		theMap=new HashMap<Marker, AvailableRides>();
	    		clickedMap=new HashMap<String,Marker>();
	    		
	    		count_texts=(TextView)view.findViewById(R.id.count_texts);
	    		
	    		sharedPreferences=context.getSharedPreferences("userData", context.MODE_PRIVATE);
	    		sharedPreferences=context.getSharedPreferences("userData", context.MODE_PRIVATE);
	    		
	    		// Mobile number used as userID in every servlet query and in error reports. "" if
	    		// none is stored.
	    		mobileStr=sharedPreferences.getString("mobile", "");
	    		
	    		// Must run before populateMyLocationFromLocalMemory, which draws on mMap.
	    		setUpMapIfNeeded();
	    		populateMyLocationFromLocalMemory();
	        }
	        catch(Exception ex)
	    	{
	    		// Element 0 of a Throwable created here is this method's own frame, so the report
	    		// names the method that failed, for example onCreateView. The same pattern is used
	    		// in each catch block below.
	    		Throwable throwable=new Throwable().fillInStackTrace();
	    		  StackTraceElement[] stackTraceElements = throwable.getStackTrace();
	    		  sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
	    	}
	    	
	    	return view;
	    }
	    
	    /**
	     * Stores the host activity early; onCreateView and the later callbacks all go through
	     * context.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	    	super.onCreate(savedInstanceState);
	    	context=this.getActivity();
	    }
	    /**
	     * Wires the city table, vehicle selector, ride buttons and pickup field. It runs after
	     * onCreateView, so view is already inflated.
	     */
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState)
	    {
	    	super.onActivityCreated(savedInstanceState);
	    	// We have a menu item to show in action bar.
		    setHasOptionsMenu(true);
		    
		    try
		    {
		    	context=this.getActivity();	    
   
		    // Service-area centres for callBackDataFromAsyncTask. A position within 60 distance
		    // units of any one of them is accepted.
		    citymap=new HashMap<String,String>();
		    citymap.put("bangalore", "12.9787,77.5724");
		    citymap.put("new delhi", "28.6139,77.2090");
		    citymap.put("gurgaon", "28.4700,77.0300");
		    citymap.put("noida", "28.5700,77.3200");
 
		   
		    carImgBgView=(ImageView)view.findViewById(R.id.map_car_image_bg_id);
		    carImgBtn=(ImageView)view.findViewById(R.id.map_car_image_id);
		    bikeImgBgView=(ImageView)view.findViewById(R.id.map_bike_image_bg_id);
		    bikeImgBtn=(ImageView)view.findViewById(R.id.map_bike_image_id);
		    autoImgBgView=(ImageView)view.findViewById(R.id.map_auto_image_bg_id);
		    autoImgBtn=(ImageView)view.findViewById(R.id.map_auto_image_id);
		    taxiImgBgView=(ImageView)view.findViewById(R.id.map_taxi_image_bg_id);
		    taxiImgBtn=(ImageView)view.findViewById(R.id.map_taxi_image_id);

		    map_car_image_text=(TextView)view.findViewById(R.id.map_car_image_text_id);
		    map_taxi_image_text=(TextView)view.findViewById(R.id.map_taxi_image_text_id);
		    map_bike_image_text=(TextView)view.findViewById(R.id.map_bike_image_text_id);
		    map_auto_image_text=(TextView)view.findViewById(R.id.map_auto_image_text_id);
		    
		    // Second lookup of the map. A null result leaves zoom and marker work to the later
		    // null checks.
		    mMap = ((SupportMapFragment)getChildFragmentManager()
                    .findFragmentById(R.id.getaride_map_fragment_id)).getMap();
            if (mMap == null) {
                mMap = ((SupportMapFragment)getChildFragmentManager()
                        .findFragmentById(R.id.getaride_map_fragment_id)).getMap();
            }
        	
            if (mMap != null)
            { 
            	mMap.getUiSettings().setZoomControlsEnabled(false);
            }
		    
		    //Default selected
		    carImgBtn.setImageResource(R.mipmap.map_car_blue);
			// The car is highlighted at start to match the initial vehTypeStr of "4 Wheeler".
			carImgBgView.setImageResource(R.drawable.custom_white_circle_blue_boarder);
			map_car_image_text.setTextColor(getResources().getColor(R.color.blue));
		    
		  
		    rideNowBtn=(Button)view.findViewById(R.id.get_a_ride_now_btn_id);
		    rideLaterBtn=(Button)view.findViewById(R.id.get_a_ride_later_btn_id);
		    
		    // Booking now: refreshes two server data sets, then opens GetRideNowActivity with
		    // request code 55.
		    rideNowBtn.setOnClickListener(new View.OnClickListener()
		    {
				
				@Override
				public void onClick(View arg0) {
					// Both tasks start without waiting; the activity opens while they are still
					// running.
					new GetDynamicValuesTask(getActivity()).execute("https://www.ride-service.example/MyServlet?action=threeSixtyCustDynamicValuesNew&userID="+mobileStr+"&version="+ RideValidations.getAppVersionName(context));
					new GetVehicleFeedbackDataTask(getActivity()).execute("https://www.ride-service.example/MyServlet?action=threeSixtyCustVehAndFeedbackDetails&userID="+mobileStr+"&version="+ RideValidations.getAppVersionName(context));
			 		   
					
					Intent ridenow=new Intent(context,GetRideNowActivity.class);
					// toString() on editable text does not return null, so this test comes down to
					// "field not empty". Empty text falls back to the stored address.
					if(currLocTv.getText().toString()!=null && !currLocTv.getText().toString().equalsIgnoreCase(""))
				    	   ridenow.putExtra("location",currentLocStr);
					else
						   ridenow.putExtra("location",mylocation);
				      
				       Bundle b=new Bundle();
					    // Passes the currently drawn rides, which may be null before any response.
					    // Elements must be serializable when the bundle is written.
					    b.putSerializable("array", availableRidesList);
					    ridenow.putExtra("Bundle", b);
					    ridenow.putExtra("type", "now");
					    ridenow.putExtra("triptype", tripTypeStr);
					    
					    startActivityForResult(ridenow,55); 
				}
			});
		    // Same as the ride-now button, but with type "later" and request code 56.
		    rideLaterBtn.setOnClickListener(new View.OnClickListener()
		    {
				
				@Override
				public void onClick(View arg0) { 
					 new GetDynamicValuesTask(getActivity()).execute("https://www.ride-service.example/MyServlet?action=threeSixtyCustDynamicValuesNew&userID="+mobileStr+"&version="+ RideValidations.getAppVersionName(context));
					 new GetVehicleFeedbackDataTask(getActivity()).execute("https://www.ride-service.example/MyServlet?action=threeSixtyCustVehAndFeedbackDetails&userID="+mobileStr+"&version="+ RideValidations.getAppVersionName(context));
				 		   
					 
					Intent ridenow=new Intent(context,GetRideNowActivity.class);
					if(currLocTv.getText().toString()!=null && !currLocTv.getText().toString().equalsIgnoreCase(""))
				    	   ridenow.putExtra("location",currentLocStr);
					else
						   ridenow.putExtra("location",mylocation);
				      
				      
				       
				       Bundle b=new Bundle();
					    b.putSerializable("array", availableRidesList);
					    ridenow.putExtra("Bundle", b);
					    ridenow.putExtra("type", "later");
					    ridenow.putExtra("triptype", tripTypeStr);
					    startActivityForResult(ridenow,56); 
					
				}
			});
		    
		    // Switches the filter to cars. It does nothing if cars are already selected, so
		    // repeated taps send no query.
		    carImgBtn.setOnClickListener(new View.OnClickListener()
		    {

				@Override
				public void onClick(View view) {
					
					if(vehTypeStr.equalsIgnoreCase("4 Wheeler")==false)
					{
						vehTypeStr="4 Wheeler";
						
						// Persisted so the choice is kept in preferences.
						editor.putString("vtype", vehTypeStr);
						editor.commit();
						carImgBtn.setImageResource(R.mipmap.map_car_blue);
						bikeImgBtn.setImageResource(R.mipmap.map_bike_gray);
						autoImgBtn.setImageResource(R.mipmap.map_auto_gray);
						taxiImgBtn.setImageResource(R.mipmap.map_taxi_gray);
						
						carImgBgView.setImageResource(R.drawable.custom_white_circle_blue_boarder);
						bikeImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						autoImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						taxiImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						
						map_car_image_text.setTextColor(getResources().getColor(R.color.blue));
						map_bike_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_taxi_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_auto_image_text.setTextColor(getResources().getColor(R.color.black_text));
						
						// Removes every marker, the location pin included, before requesting rides
						// for the new type around the last geocoded position.
						mMap.clear();
						loadTripsAroundMyPlace(currentAddr,currentLatLng);
					}
				}
		    });
		    // Bike filter; same steps as the car button with the bike highlighted and "2 Wheeler"
		    // sent.
		    bikeImgBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					
					if(vehTypeStr.equalsIgnoreCase("2 Wheeler")==false)
					{
						vehTypeStr="2 Wheeler";
						
						editor.putString("vtype", vehTypeStr);
						editor.commit();
						carImgBtn.setImageResource(R.mipmap.map_car_gray);
						bikeImgBtn.setImageResource(R.mipmap.map_bike_blue);
						autoImgBtn.setImageResource(R.mipmap.map_auto_gray);
						taxiImgBtn.setImageResource(R.mipmap.map_taxi_gray);
						
						carImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						bikeImgBgView.setImageResource(R.drawable.custom_white_circle_blue_boarder);
						autoImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						taxiImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder); 
						
						map_car_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_bike_image_text.setTextColor(getResources().getColor(R.color.blue));
						map_taxi_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_auto_image_text.setTextColor(getResources().getColor(R.color.black_text));
						
						mMap.clear();
						loadTripsAroundMyPlace(currentAddr,currentLatLng);
					}
				
				}
		    	
		    });
		    // Auto filter; same steps with the auto highlighted.
		    autoImgBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					
					if(vehTypeStr.equalsIgnoreCase("Auto")==false)
					{
						vehTypeStr="Auto";
						
						editor.putString("vtype", vehTypeStr);
						editor.commit();
						carImgBtn.setImageResource(R.mipmap.map_car_gray);
						bikeImgBtn.setImageResource(R.mipmap.map_bike_gray);
						autoImgBtn.setImageResource(R.mipmap.map_auto_blue);
						taxiImgBtn.setImageResource(R.mipmap.map_taxi_gray);
						
						carImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						bikeImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						autoImgBgView.setImageResource(R.drawable.custom_white_circle_blue_boarder);
						taxiImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						
						map_car_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_bike_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_taxi_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_auto_image_text.setTextColor(getResources().getColor(R.color.blue));
						
						mMap.clear();
						loadTripsAroundMyPlace(currentAddr,currentLatLng);
					}
				
				}
		    	
		    });
		    // Taxi filter; same steps with the taxi highlighted.
		    taxiImgBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					
					if(vehTypeStr.equalsIgnoreCase("Taxi")==false)
					{
						vehTypeStr="Taxi";
						
						editor.putString("vtype", vehTypeStr);
						editor.commit();
						carImgBtn.setImageResource(R.mipmap.map_car_gray);
						bikeImgBtn.setImageResource(R.mipmap.map_bike_gray);
						autoImgBtn.setImageResource(R.mipmap.map_auto_gray);
						taxiImgBtn.setImageResource(R.mipmap.map_taxi_blue);
						
						carImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						bikeImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						autoImgBgView.setImageResource(R.drawable.custom_white_circle_gray_boarder);
						taxiImgBgView.setImageResource(R.drawable.custom_white_circle_blue_boarder);
						
						map_car_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_bike_image_text.setTextColor(getResources().getColor(R.color.black_text));
						map_taxi_image_text.setTextColor(getResources().getColor(R.color.blue));
						map_auto_image_text.setTextColor(getResources().getColor(R.color.black_text));
						
						mMap.clear();
						loadTripsAroundMyPlace(currentAddr,currentLatLng);
					}
				
				}
		    	
		    });
		    
		   
		    currLocTv=(AutoCompleteTextView)view.findViewById(R.id.getaride_map_selected_location_tv_id); 
		    // Suggestions come from AutoPlacesAdapter, which fetches place predictions while the
		    // user types.
		    currLocTv.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
		    currLocTv.clearListSelection();
		    currLocTv.setFocusable(true);
		    currLocTv.setFocusableInTouchMode(true);
		    
		    // On picking a suggestion, the field stops taking focus and the text is geocoded on a
		    // background task. The focus is given back by onTextChanged when text changes.
		    currLocTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    hideKeyboardIfOpened();
                    currLocTv.setFocusable(false);
                    currLocTv.setFocusableInTouchMode(false);
                     pickupStr = (String) adapterView.getItemAtPosition(position);
                    
                    if(pickupStr!=null && !pickupStr.equals("") ){
                    	hideKeyboardIfOpened();
                // GeocoderTask moves the camera and loads rides around the first match.
                new GeocoderTask().execute(pickupStr);
                } 
		    }});
		    
		    
		    // shows the clear button while the location field has text
		    
		    currLocTv.addTextChangedListener(new TextWatcher(){
		    	@Override
		        public void afterTextChanged(Editable editable) {
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		        }

		        // Toggles the clear icon: with text, the right drawable is the clear button; when
		        // empty, only the search icon on the left remains.
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) { 
		            if(s.length() > 0) {
		            	// getDrawable with a Theme argument exists from Lollipop, so older devices
		            	// use the one-argument form.
		            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		            		currLocTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.map_search_location, context.getTheme()), null, getResources().getDrawable(R.mipmap.clear_button, context.getTheme()), null);
		                   
		                }
		                else {
		                	currLocTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.map_search_location), null, getResources().getDrawable(R.mipmap.clear_button), null);
		                    
		                }
		            	
		            	// Focus is restored here after onItemClick turned it off, so the user can
		            	// edit again.
		            	currLocTv.setFocusable(true);
		                currLocTv.setFocusableInTouchMode(true);
		            }else{
		            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		            		currLocTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.map_search_location, context.getTheme()), null, null, null);
		                   
		                }
		                else {
		                	currLocTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.map_search_location), null, null, null);
		                    
		                }
		            }
		        }
		    });
		    // Treats a tap release on the right drawable as "clear". The X coordinate is relative
		    // to the view, so its width is right minus left.
		    currLocTv.setOnTouchListener(new View.OnTouchListener() {
		    	@SuppressLint("ClickableViewAccessibility")
				@Override
		        public boolean onTouch(View v, MotionEvent event) {
		            final int DRAWABLE_RIGHT = 2;

		            if(event.getAction() == MotionEvent.ACTION_UP) {
		                // Example: a 600 px wide field with a 48 px clear icon clears on any
		                // release at x ≥ 552.
		                if(currLocTv.getCompoundDrawables()[DRAWABLE_RIGHT] != null && event.getX() >= currLocTv.getRight() - currLocTv.getLeft() - currLocTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
							currLocTv.setText("");
		                	 pickupStr="";
		                }
		            }
		            // Returning false lets the normal text-field touch handling (cursor, keyboard)
		            // carry on.
		            return false;
		        }

		    });
		    // Posted to run after the current layout pass, closing any suggestion list opened
		    // while the field was set up.
		    currLocTv.post(new Runnable() {
		        @Override
		        public void run() {
		            currLocTv.dismissDropDown();
		        }
		    });
		    }catch(Exception ex)
	    	{
	    		Throwable throwable=new Throwable().fillInStackTrace();
	    		  StackTraceElement[] stackTraceElements = throwable.getStackTrace();
	    		  sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
	    	}
	    }
	        
	        /**
	         * Fetches the map only when none is held yet, and enables the blue dot when the
	         * permission check passes.
	         */
	        public void setUpMapIfNeeded() {
	            // Do a null check to confirm that we have not already instantiated the map.
	            if (mMap == null) {
	                // Try to obtain the map from the SupportMapFragment.
	                mMap = ((SupportMapFragment)getChildFragmentManager()
	                        .findFragmentById(R.id.getaride_map_fragment_id)).getMap();
	                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	                	mMap.setMyLocationEnabled(true);
	                }
	            }
	        } 
	        
	        /**
	         * Restores the last saved address and coordinates and draws rides around them. Also
	         * writes the default vehicle type to "vtype" and creates the editor that later
	         * handlers reuse.
	         */
	        public void populateMyLocationFromLocalMemory()
	        {
	        	mylocation=sharedPreferences.getString("address", "");
	        	editor = sharedPreferences.edit();
	            editor.putString("vtype", vehTypeStr);
	            editor.commit();
			        
				// Both values default to 0, and a 0 in either one skips drawing and querying.
				mylat=sharedPreferences.getFloat("latitude",0);
				mylng=sharedPreferences.getFloat("longitude",0);
				if(mylat!=0 && mylng!=0)
				{
				// Example: 12.97f and 77.59f give "12.97,77.59".
				fromLatLng=""+mylat+","+mylng;
				
				//Load my location marker
				setMyLocationMarker(new LatLng(Double.parseDouble(""+mylat),Double.parseDouble(""+mylng)));
				
				 // Uses the stored address as the non-empty gate. The src sent is still
				 // currentAddr.
				 loadTripsAroundMyPlace(mylocation,fromLatLng);
				
				}
	        	
	        }
		    
	        /**
	         * Clears the map, adds the pin and a hidden circle, centres the camera, and installs a
	         * listener that reloads rides for the map centre after each camera move.
	         */
	        private void setMyLocationMarker(LatLng myLatLng) {
	        	if(mMap!=null)
	            {
	        		mMap.clear();
	            
	        		myLoc = mMap.addMarker(new MarkerOptions()
	                .position(myLatLng)
	                .title("Your Location")
	                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_pin)));
	        		// Radius in metres. The circle is only an input to getZoomLevel and is hidden
	        		// at once.
	        		circle=mMap.addCircle(new CircleOptions()
	                .center(myLatLng)
	                .radius(10000)
	                .strokeColor(Color.RED));
	        		circle.setVisible(false);
	            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng,getZoomLevel(circle)));

	            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

	                @Override
	                public void onCameraChange(CameraPosition cameraPosition) {
	                	// The new camera centre becomes the position to resolve into an address.
	                	final LatLng latlng=new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude);
		 				
	                	// The pin is removed on the first move and not redrawn, since the map
	                	// centre now stands for the user's position.
	                	myLoc.remove();
	                	 // A centre of exactly 0 in either coordinate is ignored.
	                	 if(cameraPosition.target.latitude!=0.0 && cameraPosition.target.longitude!=0.0)
	 	    			
	 	    			{
	 	    				NetworkStatus networkStatClassObj=new NetworkStatus();
	 						boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(context);
	 							 		    		
	 						if(isNetworkAvailable)
	 						{    
	 						// Reverse geocodes the centre. Its result goes through
	 						// callBackDataFromAsyncTask, which may load rides.
	 						getCityName(latlng);
	 				}
	 						else
	 						{
	 			   		    	   displayMyToastMsg("Please Check your Internet Connection");
	 			   		    }
	 	     }
	     }

	    });
	    }
	    }
	                       
	    /**
	     * Returns the zoom used for the initial camera position.
	     */
	    public int getZoomLevel(Circle circle) {

	    	if(circle != null) {
	    	double radius = circle.getRadius();
	    	double scale = radius / 500;

	    	// computed level is not applied; the default zoom is always returned
	    	int zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
	    	}
	    	return 12;

	    	}
	     
	    /**
	     * Queries the ride servlet for rides near latlong with the user's gender, vehicle type,
	     * trip type, radius, rating and last-active filters, then parses the reply on
	     * GetAllAvailable360RidesTask.
	     */
	    private void loadTripsAroundMyPlace(String location,String latlong)
	    {
	    	try
			{
	    	// An empty location skips the query entirely; this is the case on the first resume,
	    	// before any address is known.
	    	if(!location.equals(""))
			{
				String dateStr="";
				
				// "yyyy-MM-dd HH:mm:ss" is split at the space into the date and time query values,
				// for example "14:05:09" for time.
				Calendar c = Calendar.getInstance();
	   			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   		    String formattedDate = df.format(c.getTime());

	   		    timeStr = formattedDate.split(" ")[1];
	   		    dateStr = formattedDate.split(" ")[0];
			 
				
				NetworkStatus networkStatClassObj=new NetworkStatus();
				boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(context);
					
					if(isNetworkAvailable)
					{
						    // Re-read so that filter changes saved elsewhere take effect on each
						    // query.
						    sharedPreferences=context.getSharedPreferences("userData", context.MODE_PRIVATE);
						
						    String gender=sharedPreferences.getString("gender","");
						     
						    
						    String vehType=vehTypeStr;
						    tripTypeStr=sharedPreferences.getString("triptype", "Within City");
							
							// Stored filter values with fallbacks: last-active "696", rating 3 and
							// the field radiusVal.
							String lastActiveTimeStr=sharedPreferences.getString("lasttime","696");
							float rating=sharedPreferences.getFloat("rating",(float) 3);
							float radius=sharedPreferences.getFloat("radius",radiusVal);
							
							// Bikes and autos are limited to "Within City". The %20 replacement
							// also matches a stored "Within%20City".
							if(tripTypeStr.replace("%20", " ").equalsIgnoreCase("Within City")==false && (vehType.equalsIgnoreCase("Auto")||vehType.equalsIgnoreCase("2 Wheeler")))
							{
								Toast.makeText(context,"Bike/Auto is allowed only in within city",Toast.LENGTH_SHORT).show();
							}
							else
							{
								
							// src is URL-encoded, so its spaces become "+". Values such as "4
							// Wheeler" are not encoded here and are fixed by the replace below.
							String postReceiverUrl="https://www.ride-service.example/MyServlet?action=threeSixtyRideGetAllAvailableRidesForMap&src_latlongs="+latlong+"&src="
							+(currentAddr != null ? URLEncoder.encode(currentAddr, "UTF-8") : currentAddr)+"&time="+timeStr+"&gender="+gender+"&tripType="+tripTypeStr.replace("Out Station", "OutStation")+"&userID="+mobileStr
							+"&vType="+vehType+"&radius="+(String.valueOf(radius))+"&date="+dateStr+"&rating="+String.valueOf(rating)+"&last_active="+lastActiveTimeStr+"&req_type=post"
							+"&ridenow=true";			
							
							// Example: vType=4 Wheeler becomes vType=4%20Wheeler and
							// tripType=Within City becomes tripType=Within%20City.
							postReceiverUrl=postReceiverUrl.replace(" ", "%20");
							 
							// A new task per query, since an AsyncTask can run only once.
							GetAllAvailable360RidesTask getAllAvailable360RidesTaskObj=new GetAllAvailable360RidesTask();
							getAllAvailable360RidesTaskObj.execute(postReceiverUrl);
							    }
				}
			}
	    	}
		 catch (Exception ex)
		 { 
			 Throwable throwable=new Throwable().fillInStackTrace();
			  StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			  sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(), gFragmentName);
		     
			 Log.v("360RIDE","Exception  = "+ex);
		 
		 }
	    }
	    
	    /**
	     * Called when the client from enableLoc connects. Location updates can only be requested
	     * from that point on.
	     */
	    @Override
	    public void onConnected(@Nullable Bundle bundle) {
	        setUpMap();
	        
	    }
	 
	    @Override
	    public void onConnectionSuspended(int i) {
	    }
	 
	    /**
	     * The client built in enableLoc registers its own failure listener instead of this one.
	     */
	    @Override
	    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	 
	    }
		/**
		 * Reads the whole response body of a GET on myurl as text, decoded with the platform
		 * default charset.
		 */
		private String downloadContent(String myurl)throws IOException {
			
			HttpURLConnection conn = null;
			StringBuilder jsonResults = new StringBuilder();
			try
			{
				URL url = new URL(myurl.toString());
				conn = (HttpURLConnection) url.openConnection();		 
				// Only the connect phase is limited, to 40 000 ms.
				conn.setConnectTimeout(40 * 1000);
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				
				// Load the results into a StringBuilder
				int read;
				char[] buff = new char[2048];
				// Appends in chunks of up to 2048 chars until end of stream.
				while ((read = in.read(buff)) != -1) 
					jsonResults.append(buff, 0, read);
							
			}
			catch (Exception ex) 
			{
			    Log.e("360RIDE", "Error in GetaRideMapFragment()" +

			            "Places API URL IOException ", ex);
			    
			    Throwable throwable=new Throwable().fillInStackTrace();
	   			  StackTraceElement[] stackTraceElements = throwable.getStackTrace();
	   			  sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(), gFragmentName);
	   		    
			    // Rethrown after reporting so GetAllAvailable360RidesTask can turn the exception
			    // type into an error code.
			    throw ex;
			} 
			finally {
			    // Disconnects on success and failure alike.
			    if (conn != null) {
			        conn.disconnect();
			    }
			}
			return  jsonResults.toString() ;
		}
		/**
		 * Decodes the stream as UTF-8 into a buffer of length chars and returns that buffer as a
		 * string.
		 */
		public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException 
		{
		    Reader reader = null;
		    reader = new InputStreamReader(stream, "UTF-8"); 
		    char[] buffer = new char[length];
		    reader.read(buffer);
		    return new String(buffer);
		} 
		/**
		 * Turns the ride servlet's reply into markers, the count label and messages. Branches:
		 * "error", empty or "null", result "true", result "false", or anything else.
		 */
		private void GetAllAvailable360RidesTaskResult(String res)
		{
			try{
			// A null reply is handled at the bottom as a timeout message.
			if(res!=null)
	    	 {
	    		 if(res.equals("error"))
	    		 {
	    			 displayMyToastMsg("There is an issue with the internet");
	    		 }
	    		 else
	    		 {
	    			 // An empty or "null" body is treated as a connection timeout.
	    			 if(res.equals("") || res.equals("null"))// ConnectionTimeout occured
		   	    		{
		   	    			System.out.println("try eX4");
		   	    			checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
		   	    		}
	    			 else
	    			 {
	    				 try
	   	    			{
	    					JSONObject jsonObj=new JSONObject(res);
	   	    			// A missing "result" key throws, which lands in the catch below and shows
	   	    			// the generic message.
	   	    			if("true".equals(jsonObj.getString("result").trim()))
	   	    			{
	   			    			// Old markers and lookup maps are dropped before the new set is
	   			    			// drawn.
	   			    			if(mMap!=null)
	   			    				mMap.clear();
	   			    			theMap.clear();
	   			    			clickedMap.clear();
	   			    			JSONArray tmpArr=jsonObj.getJSONArray("records");
	   			    			// Ride to its millisecs value, later sorted into the list order.
	   			    			HashMap<AvailableRides,Long> tempMap=new HashMap<AvailableRides,Long>();
	   			    			 
	   			    			availableRidesList=new ArrayList<AvailableRides>();
	   			    			
	   			    			// Count label shows the number of records received, including any
	   			    			// skipped when markers are drawn.
	   			    			countstr=String.valueOf(tmpArr.length());
	   			    			count_texts.setText(countstr);
	   			 
	   			   			String ticket,latlongs,src,dst,time,seats,vehType,distance,reqType,gender,tripType,deslatlng,name,
	   			   			occupation,mobile,lat[],latitude,longitude,dateStr,rateStr;    
	   				    	    
							 
							// Each record must carry every key read below; one missing key aborts
							// the whole response into the catch.
							for(int j=0;j<tmpArr.length();j++)
							{
									  JSONObject recMap=tmpArr.getJSONObject(j);
	   			    				
	   			    			      ticket=recMap.getString("ticket");
	   			   						latlongs=recMap.getString("srclatlongs");
	   			   						src=recMap.getString("pickup");
	   			   						dst=recMap.getString("drop");
	   			   						time=recMap.getString("time");
	   			   					    seats=recMap.getString("vacant");
										vehType=recMap.getString("vehicle");
										distance=recMap.getString("dist");
										reqType=recMap.getString("ridetype");
										gender=recMap.getString("gender");
										tripType=recMap.getString("triptype");
										// Drop distance is fixed at "0.0" for map rides.
										String dropDist="0.0";
				   			   				deslatlng=recMap.getString("destlatlongs");
				   			   		name=recMap.getString("name");
				   			   		occupation=recMap.getString("occupation");
				   			   		mobile=recMap.getString("mobile");
				   			   		dateStr=recMap.getString("date");
				   			   		// Example: "12.97,77.59" gives latitude "12.97" and longitude
				   			   		// "77.59", which are rejoined into the same text.
				   			   		lat=latlongs.split(",");
				   			   		latitude=lat[0];
				   			   		longitude=lat[1];

				   			   		rateStr=recMap.getString("rate");
										

	   			   						AvailableRides rideObj=new AvailableRides(ticket,latitude+","+longitude,src,dst,time,seats,vehType,distance,reqType,
	   			   						gender,tripType,dropDist,deslatlng,name,occupation,mobile,dateStr, rateStr);
									  
									    // A non-numeric millisecs aborts parsing through the
									    // catch.
									    tempMap.put(rideObj, Long.parseLong(recMap.getString("millisecs")));
							}
							
							for (Map.Entry<AvailableRides, Long> entry : tempMap.entrySet()) 
							{
							}
							// rides ordered by their millisecs value
							for (Map.Entry entry : 
								(Set<Map.Entry>) sortByComparator(tempMap).entrySet())
							{
								// Entries arrive in ascending millisecs, so the earliest value
								// comes first in availableRidesList.
								availableRidesList.add((AvailableRides) entry.getKey());
							
							}
							
							 // Drawn only after the list is complete and sorted.
							 setMyLocationMarkers(availableRidesList);
	   	    			}	
	   	    			else if("false".equals(jsonObj.getString("result").trim()))
	   	    			{
	   	       			 	// For Taxi or Auto only the toast is shown; the other branches also
	   	       			 	// set the count label to "0".
	   	       			 	if(vehTypeStr.equalsIgnoreCase("Taxi")||vehTypeStr.equalsIgnoreCase("Auto"))
	   	       			 	Toast.makeText(context, "No shared rides available", Toast.LENGTH_SHORT).show();
	   	       			 	
	   	       			 	else if(tripTypeStr.equalsIgnoreCase("Out Station"))
	   	    				{
	   	       			 		countstr="0";
	   		            		count_texts.setText(countstr);
	   	    					Toast.makeText(context, "No OutStationRides are available for this location", Toast.LENGTH_SHORT).show();
	   	    				}
	   	       			 	else if(tripTypeStr.equalsIgnoreCase("Airport"))
	   	    				{
	   	       			 		countstr="0";
	   		            		count_texts.setText(countstr);
	   	    					Toast.makeText(context, "No Airport Rides are available for this location", Toast.LENGTH_SHORT).show();
	   	    				}
	   	       			 	else
	   	       			 	{
	   	    					countstr="0";
	   		            		count_texts.setText(countstr);
	   	       			 	}
	   	       			 		// A "false" reply removes any rides from an earlier query from the
	   	       			 		// map and from the list.
	   	       			 		if(mMap!=null)
	   	       			 			mMap.clear();
	   	       			 		if(theMap!=null)
	   	       			 		 theMap.clear();
	   	       			 		if(clickedMap!=null)
	   	       			 			clickedMap.clear();
	   	       			 		if(availableRidesList!=null)
	   	       			 			availableRidesList.clear();
		   	       		  // The reason text picks a message. "NO RECORDS" and reasons not listed
		   	       		  // show none.
		   	       		  if(jsonObj.getString("reason").equalsIgnoreCase("USER NOT VERIFIED"))
		               	  {
		               	  			displayMyToastMsg("Your are not yet verified");
		               	  } 
		               	  else if(!jsonObj.getString("reason").equalsIgnoreCase("NO RECORDS")) 
			              { 
			               	  			if(jsonObj.getString("reason").equalsIgnoreCase("BOOKING NOT FOUND"))
			               	  				displayMyToastMsg("Booking id not found");
			               	  			else if(jsonObj.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD"))
			               	  				displayMyToastMsg("Invalid user id or password");
			               	  			else if(jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
			               	  				displayMyToastMsg("Facing issues, please try again!");
			              } 
	   	    			}
	   	    			else
	   	    			{
	   	    				// Any result value other than "true" or "false".
	   	    				displayMyToastMsg("Facing issues, please try again!");
	   	    			}
	   	    			}
	   	    			 catch (Exception ex)
	   	    			 {
	   	    				 // Parse failures are reported, then shown as a support message, or as
	   	    				 // the internet message when offline.
	   	    				 StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
	   	    			  	 sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(), gFragmentName);
	   	    			     
	   	    				 checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
	   	    			 }
	    		 } 
	    		 }
	    	}
			else
			{
				checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
			}
		}
		catch(Exception ex)
		{
			StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
	  	  sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
	     
		}
		}
		/**
		 * Adds a marker for each ride with usable source coordinates. The icon is chosen by
		 * request type and vehicle type.
		 */
		private void setMyLocationMarkers(ArrayList<AvailableRides> ridesListObj)
		{
			

			   if(ridesListObj!=null) 
			  {
				try
				{
			    // The builder is filled by nothing below.
			    LatLngBounds.Builder builder=new LatLngBounds.Builder(); 
			        for(int i=0;i<ridesListObj.size();i++)
			  {
			            // Entries whose source is "1.0,1.0" or "1.0" get no marker.
			            if (ridesListObj.get(i)!=null&&  !((AvailableRides)ridesListObj.get(i)).getSrc_latlongs().equalsIgnoreCase("1.0,1.0") && !((AvailableRides)ridesListObj.get(i)).getSrc_latlongs().equalsIgnoreCase("1.0")) 
			  {   
			            AvailableRides rides=(AvailableRides)ridesListObj.get(i);
			            // Source text is split at the comma: the first part is latitude, the
			            // second longitude.
			            final LatLng myLatLng = new LatLng(Double.parseDouble(((AvailableRides)ridesListObj.get(i)).getSrc_latlongs().split(",")[0]),
			            		Double.parseDouble(((AvailableRides)ridesListObj.get(i)).getSrc_latlongs().split(",")[1]));
			            if(mMap!=null)
			            {
			            	// "Post" rides (case-insensitive) get a vehicle icon; any other type
			            	// gets the map_gender icon.
			            	if(((AvailableRides)ridesListObj.get(i)).getReqType().equalsIgnoreCase("Post"))
			            	{
			            		
			            		// Example: vehicle "2 Wheeler" gets the bike icon turned -30°,
			            		// "Taxi" the taxi icon turned -15°, and any value not matched gets
			            		// the auto icon.
			            		if(((AvailableRides)ridesListObj.get(i)).getVehType().equalsIgnoreCase("4 Wheeler"))
			            		{
			            			
			            			marker=mMap.addMarker(new MarkerOptions()
			            			.position(myLatLng)
			            			.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_car_blue)));
			            		}
			            		else if(((AvailableRides)ridesListObj.get(i)).getVehType().equalsIgnoreCase("2 Wheeler"))
			            		{
			            			 
			            			 marker = mMap.addMarker(new MarkerOptions()
			            			.position(myLatLng) 
			            			.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_bike)));
			            			 		marker.setRotation(-30.0f);
			            		}
			            		
			            		else if(((AvailableRides)ridesListObj.get(i)).getVehType().equalsIgnoreCase("Taxi"))
			            		{
			            			 
			            			marker = mMap.addMarker(new MarkerOptions()
			            			.position(myLatLng) 
			            			.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_taxi_blue)));
			            		 
			            			marker.setRotation(-15.0f);
			            		}
			            		else
			            		{
			           
			            			marker = mMap.addMarker(new MarkerOptions()
	                				.position(myLatLng)
	                				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_auto))); 

			            		
			            		}
			            	}
			            		else
			            		{
			            		
			            		marker = mMap.addMarker(new MarkerOptions()
                				.position(myLatLng)
                				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_gender)));
			            		}
			   }
			  }

			}
				}
			  catch (Exception ex)
			  {
					Throwable throwable=new Throwable().fillInStackTrace();
			  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			  	    sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
			  	     
				}
			  
			  
			}
		}
	   
		/**
		 * Long toast centred on screen.
		 */
		public void displayMyToastMsg(String msgStr)
		{
			Toast toast= Toast.makeText(context,msgStr, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		/**
		 * Shows errorMsg only when the network is up; otherwise shows a general internet message,
		 * since the error then most likely comes from the lost connection.
		 */
		public void checkAndDisplayNetworkInfo(String errorMsg)
		{
			NetworkStatus networkStatClassObj=new NetworkStatus();
			boolean isNetworkAvailable= networkStatClassObj.getNetworkStatus(context);
			
			if(isNetworkAvailable==false)
	   		{	
	   			displayMyToastMsg("There is an issue with the internet, please check");
	   		}
	   		else
	   		{
	   			displayMyToastMsg(errorMsg);
	   		}
		}
	    
		
		/**
		 * Adds the filter item to the action bar and sets the title.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu,MenuInflater inflator)
		{
			 
			   // Uses the activity's inflater and sets the action-bar title, so the host must be
			   // an AppCompatActivity with a support action bar.
			   getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
			   ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Get a Ride");
			
		}
		/**
		 * The filter item opens FilterDialogFragment; other items go to the default handling.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result;

			switch (item.getItemId()) {
			 
			case R.id.filter_id:
				FilterDialogFragment filterFragment=FilterDialogFragment.newInstance();
				// Shown through the activity's framework fragment manager, not the support one.
				filterFragment.show(getActivity().getFragmentManager(), "Filter");
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
			} 
			return result;
		}
		
		   /**
		    * Geocodes a place name off the UI thread, then centres the map on the first match and
		    * loads rides there.
		    */
		   private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{
		  
			   @Override 
		            protected List<Address> doInBackground(String... locationName) {
		                // Creating an instance of Geocoder class
		                Geocoder geocoder = new Geocoder(context);
		                // Stays null if geocoding throws, which onPostExecute reports as "No
		                // Location found".
		                List<Address> addresses = null;
		  
		            try {
		                // Getting a maximum of 3 Address that matches the input text
		                addresses = geocoder.getFromLocationName(locationName[0], 3);
		  
		            } 
		            catch (Exception ex)
		            {
		                ex.printStackTrace();
		                
		                Throwable throwable=new Throwable().fillInStackTrace();
		      		  	StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		      		  	sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
		            }
		            return addresses;
		        }  
		  
		        @Override
		        protected void onPostExecute(List<Address> addresses){
		              
		        	  
		        	// Shows the message for both null and empty results; a null result also skips
		        	// the loop below.
		        	if(addresses==null || addresses.size()==0){
		        		Toast.makeText(context, "No Location found", Toast.LENGTH_SHORT).show();
		        	
		        }
		          
		        if(addresses !=null)
		        for(int i=0;i<addresses.size();i++)
		        {
		               
		              Address address = (Address) addresses.get(i);
		               // The latLng field ends holding the last match, although only the first is
		               // used for the camera and query.
		               latLng = new LatLng(address.getLatitude(), address.getLongitude());
		              // Example: with a maxAddressLineIndex of 0 the first part is "", so the text
		              // is ", " followed by the country name. This is still non-empty, so
		              // loadTripsAroundMyPlace runs.
		              String addressText = String.format("%s, %s",
		              address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
		              address.getCountryName());
		              
		              // Locate the first location
		              if(i==0){  mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		                  // moveCamera right after animateCamera makes the final view a zoom of 11
		                  // on the match. With the camera listener from setMyLocationMarker set,
		                  // this move also starts reverse geocoding of the new centre.
		                  mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));}
		              
		              if(i==0) // the rides around the first match alone, where the camera goes
		              loadTripsAroundMyPlace(addressText,String.valueOf(address.getLatitude()+","+address.getLongitude()));
		        }
		    }      
		}
		
		@Override
		public void onResume()
		{
			super.onResume();
			
			// Checked on every resume, so turning GPS on elsewhere refreshes the rides when the
			// user returns.
			isGPSEnabled();
		}

		@Override
		public void onDestroy()
		{
			// Stops location updates before the fragment goes away.
			releaseLocationClient();
			super.onDestroy();
		}

		/**
		 * Unregisters updates only on a connected client with a listener, then disconnects. Safe
		 * to call when no client exists.
		 */
		private void releaseLocationClient()
		{
			if(googleApiClient!=null)
			{
				if(googleApiClient.isConnected() && listener!=null)
					LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, listener);
				googleApiClient.disconnect();
			}
		}
		
		 /**
		  * Hides the soft keyboard when an EditText, such as the pickup field, holds focus.
		  */
		 public void hideKeyboardIfOpened() {
		        if (getActivity().getCurrentFocus() != null &&
		                getActivity().getCurrentFocus() instanceof EditText) {
		            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		    }
		 
		 /**
		  * Returns a LinkedHashMap of the same entries ordered by ascending value. The values must
		  * be mutually Comparable.
		  */
		 private Map sortByComparator(Map unsortMap) 
		    {
		     
		        // Collections.sort is stable, so entries with equal values keep the HashMap's
		        // iteration order.
		        List list = new LinkedList(unsortMap.entrySet());
		 
		        // sort list based on comparator
		        Collections.sort(list, new Comparator() 
		        {
		            public int compare(Object o1, Object o2) 
		            {
		                return ((Comparable) ((Map.Entry) (o1)).getValue())
		                                           .compareTo(((Map.Entry) (o2)).getValue());
		            }
		        });
		 
		        // put sorted list into map again
		        //LinkedHashMap make sure order in which keys were inserted
		        Map sortedMap = new LinkedHashMap();
		        // Insertion into a LinkedHashMap keeps the sorted order for iteration.
		        for (Iterator it = list.iterator(); it.hasNext();) 
		        {
		            Map.Entry entry = (Map.Entry) it.next();
		            sortedMap.put(entry.getKey(), entry.getValue());
		        }
		        return sortedMap;
		    }
		
		 // permission check stub: always reports the permission as granted
		 private int checkSelfPermission(String permission)
		 {
			 return 0;
		 }
		
		/**
		 * Downloads the ride list on a worker thread under a blocking progress dialog. Failures
		 * become numeric codes, and the outcome is handed to GetAllAvailable360RidesTaskResult.
		 */
		private class GetAllAvailable360RidesTask extends AsyncTask<String, Void, String> 
		{
			 
			/**
			 * Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
			 */
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog=new ProgressDialog(context);
				dialog.setMessage("Please wait ...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
			
			@Override
			protected String doInBackground(String... params) 
			{
				String res = null;

				// The catches go from specific to general: ConnectException and
				// SocketTimeoutException must come before IOException, their supertype.
				try
				{
					res=downloadContent(params[0]);
					
				}
				catch (ConnectException e)
				{
					// Example: a refused connection gives "400" and a timeout gives "401"; other
					// I/O errors give "402", NullPointerException "404", NumberFormatException
					// "405" and anything else "403".
					isExceptionCame=true;
					res="400";
				}
				catch (SocketTimeoutException e)
				{
					isExceptionCame=true;
					res="401";
				}
			    catch (IOException IoEx)
			    {
			    	isExceptionCame=true;
			    	Throwable throwable=new Throwable().fillInStackTrace();
		    	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		    	    sendErrorEmail(IoEx,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(), gFragmentName);
		    	     
			    	res="402";
			    }
			    catch(NullPointerException nullPointerEx)
			    {
			    	isExceptionCame=true;
			    	Throwable throwable=new Throwable().fillInStackTrace();
		    	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		    	    sendErrorEmail(nullPointerEx,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(), gFragmentName);
		    	     
			    	res="404";
			    }
			    catch(NumberFormatException IoEx)
			    {
			    	isExceptionCame=true;
			    	res="405";
			    	Throwable throwable=new Throwable().fillInStackTrace();
		    	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		    	    sendErrorEmail(IoEx,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(), gFragmentName);
		    	     
			    }
				catch(Exception e)
			    {
			    	isExceptionCame=true;
			    	Throwable throwable=new Throwable().fillInStackTrace();
		    	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		    	    sendErrorEmail(e,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(), gFragmentName);
		    	     
			    	res="403";
			    }
				return res;
			}
			
			@Override
		    protected void onPostExecute(String result) 
			{
				try
				{ 
					// The flag is cleared before use so the next run starts fresh. The code goes
					// to ErrorMessageClass for its display text.
					if(isExceptionCame)
					{
						isExceptionCame=false;
						displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
					}
					else
				GetAllAvailable360RidesTaskResult(result);
				// Dismissed in both paths, since GetAllAvailable360RidesTaskResult catches its own
				// exceptions.
				dialog.dismiss();
		    	
				}
				catch(Exception ex)
				{
					Throwable throwable=new Throwable().fillInStackTrace();
			  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			  	    sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
				}
		    }
	}
		
		/**
		 * Fetches place predictions for input and returns their description strings. Returns null
		 * if the request fails; if parsing fails, returns null or a partial list.
		 */
		public static ArrayList autocomplete(String input) 
		{
		    ArrayList resultList = null;
		 
		    HttpURLConnection conn = null;
		    StringBuilder jsonResults = new StringBuilder();
		    try {
		        String s="";
		        // The input is URL-encoded; for example a space becomes "+".
		        s = s + "&input=" + URLEncoder.encode(input, "utf8");
		        URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_PLACES_API_KEY" +s) ;
		        conn = (HttpURLConnection) url.openConnection();
		        InputStreamReader in = new InputStreamReader(conn.getInputStream());
		 
		        // Load the results into a StringBuilder
		        int read;
		        char[] buff = new char[1024];
		        while ((read = in.read(buff)) != -1) {
		            jsonResults.append(buff, 0, read);
		        }
		    } catch (Exception ex) {
		        Log.e("360RIDE", "Error connecting to Places API", ex); 
		        return resultList;
		    } finally 
		    {
		        if (conn != null) {
		            conn.disconnect();
		        }
		    }
		 
		    try {
		        // Create a JSON object hierarchy from the results
		        JSONObject jsonObj = new JSONObject(jsonResults.toString());
		        // A reply without "predictions" throws here and is only logged.
		        JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
		 
		        // Extract the Place descriptions from the results
		        resultList = new ArrayList(predsJsonArray.length());
		        // Example: two predictions give a list of their two description strings, in order.
		        for (int i = 0; i < predsJsonArray.length(); i++) {
		            resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
		        }
		    } catch (Exception ex) {
		        Log.e("360RIDE", "Cannot process JSON results", ex);
		    }
		 
		    return resultList;
		}
		
		/**
		 * Suggestion adapter whose data is the fragment's resultList field, refreshed by its
		 * filter as the user types.
		 */
		class AutoPlacesAdapter extends ArrayAdapter implements Filterable {
		
		    public AutoPlacesAdapter(Context context, int textViewResourceId) {
		        super(context, textViewResourceId);
		    }
		 
		    /**
		     * Count and items come from resultList, not from ArrayAdapter's own storage.
		     */
		    @Override
		    public int getCount() {
		        return resultList.size();
		    }
		 
		    @Override
		    public Object getItem(int index) {
		        return resultList.get(index);
		    }
		 
		    @Override
		    public Filter getFilter() {
		        Filter filter = new Filter() {
		            @Override
		            protected FilterResults performFiltering(CharSequence constraint) {
		                FilterResults filterResults = new FilterResults();
		                // A null constraint returns empty results and leaves the current
		                // suggestions in place.
		                if (constraint != null) {
		                    // Retrieve the autocomplete results; the list is swapped in publishResults, on the thread that reads it.
		                    ArrayList places = autocomplete(constraint.toString());
		                    // A failed lookup becomes an empty list, so callers never get null
		                    // values for a non-null constraint.
		                    if (places == null)
		                        places = new ArrayList();
		 
		                    // Assign the data to the FilterResults
		                    filterResults.values = places;
		                    filterResults.count = places.size();
		                }
		                return filterResults;
		            }
		 
		            @Override
		            protected void publishResults(CharSequence constraint, FilterResults results) {
		                // The new list is swapped in on the thread that runs publishResults.
		                if (results != null && results.values != null)
		                    resultList = (ArrayList) results.values;
		                // Redraws the dropdown only when suggestions were found.
		                if (results != null && results.count > 0) {
		                    notifyDataSetChanged();
		                }
		            }
		        };
		        return filter;
		    }
		    
		}
		
		/**
		 * Accepts a resolved address and "lat,lng" pair: shows the address, checks it lies near a
		 * served city, then loads rides or reports no service.
		 */
		public void callBackDataFromAsyncTask(String address,String latlong)
		{  
			 currLocTv.setText(address);
			 cityFlag=false;
			 
				// Split into parts that nothing below reads.
				String[] addressStr=address.split(",");
				String citylatlong;
				boolean isDistance=false;
				// Stops at the first city whose distance result is 60 or less.
				for(String key : citymap.keySet()) 
				{
					citylatlong=citymap.get(key);
					
					// Arguments are given as latitude, latitude, longitude, longitude, plus two
					// zeros. Example: "12.97,77.59" is compared with 12.9787 and 77.5724 for
					// bangalore.
					gDistance=GetDistanceBetweenLatlongs.distance(Double.parseDouble(latlong.split(",")[0]),Double.parseDouble(citylatlong.split(",")[0]), 
		 					Double.parseDouble(latlong.split(",")[1]),Double.parseDouble(citylatlong.split(",")[1]), 0, 0);
		 		   
		 		   if(gDistance<=60)
		 		   {
		 			  isDistance=true; 
		 			   break;
		 		   }
		 		   
				}
				// For "Out Station" trips the service-area check and the query are skipped; only
				// the field text is updated.
				if(tripTypeStr.equalsIgnoreCase("Out Station")==false)
				{
					// Outside every city: clears markers and rides and replaces the field text
					// with a notice.
					if(isDistance==false)
					{
					 Toast.makeText(context, "Service is not available", Toast.LENGTH_SHORT).show();
					 currLocTv.setText("No Address found");
					 mMap.clear();
					 if(availableRidesList!=null)
					 availableRidesList.clear();
					 
					}
					else
					{
					// Inside a city: the address becomes the booking location and rides are loaded
					// around latlong.
					currLocTv.setText(address);
					currentLocStr=address;
					mMap.clear();
					loadTripsAroundMyPlace(address,latlong);
					}
				}
				 
		}

		/**
		 * Records whether GPS is on. If it is off, asks the user to enable location; if on,
		 * reloads rides and re-reads the stored coordinates.
		 */
		public void isGPSEnabled() { 
			LocationManager systemService = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
		try{
			gps_enabled = systemService
			.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			// Stored under "onloc" for other screens to read.
			editor = sharedPreferences.edit();
	        editor.putBoolean("onloc", gps_enabled);
	        editor.commit();
	        
			if(!gps_enabled){
			enableLoc();
			}
			else
			{
				 // Uses the last geocoded address and position. An empty currentAddr makes this a
				 // no-op.
				 loadTripsAroundMyPlace(currentAddr,currentLatLng);
			        mylat=sharedPreferences.getFloat("latitude", 0);
					mylng=sharedPreferences.getFloat("longitude", 0);
			}
		}
		 catch(Exception ex)
		{
			Throwable throwable=new Throwable().fillInStackTrace();
	  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
	  	    sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName+" in isGPSEnabled() ");
	  	     
		}
	}
		
		/**
		 * Starts a fresh location client, prepares the update request that setUpMap uses after
		 * connecting, and checks location settings, offering the system dialog when a change is
		 * needed.
		 */
		private void enableLoc() {

		 // Any earlier client is released first, so repeated resumes with GPS off do not pile up
		 // clients.
		 releaseLocationClient();
		 googleApiClient = new GoogleApiClient.Builder(context)
		 .addApi(LocationServices.API)
		 .addConnectionCallbacks(this)
		 .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			
			@Override
			public void onConnectionFailed(ConnectionResult arg0) {
			      Log.d("Location error ","");}
			}).build();
		 googleApiClient.connect();
		
		
		 
		// High accuracy, with updates every 30 000 ms and none faster than every 5 000 ms.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		mLocationRequest = locationRequest; // setUpMap asks for updates with it once the client connects
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		             
		// always show the dialog asking to turn on location
		builder.setAlwaysShow(true);
		             
		// The settings check is sent right after connect() is called.
		PendingResult<LocationSettingsResult> result =   LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() 
		{
		     @Override
		     public void onResult(LocationSettingsResult result) 
		     {
		          final com.google.android.gms.common.api.Status status = result.getStatus();
		       
		             // Only RESOLUTION_REQUIRED is handled; other status codes leave the settings
		             // as they are.
		             switch (status.getStatusCode()) {
		                 // The resolution dialog's outcome comes back to the activity with
		                 // REQUEST_LOCATION, which requires context to be an Activity.
		                 case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: //GPS is not on

		                     try {
		                         // Show the dialog asking to turn on location
		                         status.startResolutionForResult((Activity)context, REQUEST_LOCATION);

		                     } catch (IntentSender.SendIntentException e) {
		                       
		                     }
		                     catch(Exception ex)
		                     {
		                    	 Throwable throwable=new Throwable().fillInStackTrace();
	 							  StackTraceElement[] stackTraceElements = throwable.getStackTrace();
	 							  sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
		                     }
		                     break;
		              }
		       
		     }
		 });
		
		
		}
		/**
		 * Creates the listener that saves each location fix into preferences, and requests fused
		 * updates when both the request and the client exist.
		 */
		private void setUpMap() { 
			
			try{
				
				// Each fix only updates the stored coordinates; the map is not moved here.
				listener=new LocationListener(){

						@Override
						public void onLocationChanged(Location location) {
							  
							double dlatitude=location.getLatitude();
					        double dlongitude=location.getLongitude();
					        SharedPreferences sharedpreferences = context.getSharedPreferences("userData",
									Context.MODE_PRIVATE);

							if (sharedpreferences != null) {
								
								// Converted through text to float, so each fix is stored at float
								// precision.
								String latitude= ""+dlatitude;
								String longitude=""+dlongitude;
									SharedPreferences.Editor editor = sharedpreferences.edit();
									 editor.putFloat("latitude",Float.parseFloat(latitude)); 
			  		                 editor.putFloat("longitude",Float.parseFloat(longitude)); 
			  		                 editor.commit();
			  		                 
		                   }
							
						}
					};
				
				// On a connect that did not go through enableLoc, mLocationRequest is null and no
				// updates are requested.
				if(mLocationRequest != null && googleApiClient != null)
				{
			

			// Updates continue until releaseLocationClient removes this listener.
			PendingResult<com.google.android.gms.common.api.Status> result = LocationServices.FusedLocationApi.requestLocationUpdates( googleApiClient,
						mLocationRequest, listener);
			result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
					
					@Override
					public void onResult(com.google.android.gms.common.api.Status status) {
						
						// Failures with a resolution offer the system dialog under request code
						// 100.
						if(status.isSuccess()){
							Log.e("Result","success 4");
						}else{
				            if(status.hasResolution()){
				                try {
				                	 status.startResolutionForResult((Activity)context, 100);
				                } catch (IntentSender.SendIntentException e) {
				                	e.printStackTrace();
				                	Throwable throwable=new Throwable().fillInStackTrace();
		  		  					  StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		  		  					  sendErrorEmail(e,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
				                }
				            }
				        }
					}
				});
			

			// Created only in the branch where updates were requested.
			gps = new GPSTracker(context);
			
			
			// check if GPS enabled     
			gps.canGetLocation();
		}
			
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Throwable throwable=new Throwable().fillInStackTrace();
		  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		  	    sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
		  	     
			}
		}
		
		/**
		 * Reverse geocodes (lat, longi) into one address line, then passes it on as the current
		 * position.
		 */
		public void getAddressLocalTask(double lat,double longi) 
		{ 
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	        // Creating a criteria object to retrieve provider
	        Criteria criteria = new Criteria();

	        // Getting the name of the best provider
	        String provider = locationManager.getBestProvider(criteria, true);

	        // Both checks go through this class's checkSelfPermission.
	        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	        		|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	        // Getting Current Location From GPS
	        Location locations = locationManager.getLastKnownLocation(provider);

	        List<String> providerList = locationManager.getAllProviders();
	        
	        // A last known fix from the best enabled provider is needed for the lookup to run,
	        // though the lookup itself uses lat and longi.
	        if (null != locations && null != providerList && providerList.size() > 0) {
	        
	        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
	        try {
	            // Only the best match is requested.
	            List<Address> listAddresses = geocoder.getFromLocation(lat, longi, 1);
	            
	          
	            if (null != listAddresses && listAddresses.size() > 0) {
	               String address = listAddresses.get(0).getAddressLine(0)+(listAddresses.get(0).getAddressLine(1) != null ? ","+listAddresses.get(0).getAddressLine(1) : "");
	               String province= listAddresses.get(0).getAdminArea();
	                String country = listAddresses.get(0).getCountryName();
	                String  locality  = listAddresses.get(0).getLocality();
	                		
	                // Example: lines "Line A" and none, locality "Town", province "State", country
	                // "Land" give "Line A,Town,State,Land"; parts that are null are left out.
	                String tmpAddrStr="";
	                
	                if(address!=null)
	                tmpAddrStr=address;
	                
	                if(locality!=null)
	                tmpAddrStr=tmpAddrStr+","+locality;
	                
	                if(province!=null)
	                tmpAddrStr=tmpAddrStr+","+province;
	                
	                if(country!=null)
	                tmpAddrStr=tmpAddrStr+","+country;
	                
	                if(tmpAddrStr!=null)
	                {
	                	// Only the street line is kept as currentAddr, which becomes src in
	                	// queries; the fuller text goes to the callback for display and the city
	                	// check.
	                	currentAddr=address;
		                currentLatLng=String.valueOf(lat+","+longi);
		                callBackDataFromAsyncTask(tmpAddrStr, currentLatLng);
	                }
	            }
	        } catch (Exception ex) {
	               ex.printStackTrace();
	            Throwable throwable=new Throwable().fillInStackTrace();
	  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
	  	    sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
	  	     
	         }
	    }
	        }
		
}
		/**
		 * Sends an exception report by mail, but only when the network is up; otherwise the error
		 * is dropped.
		 */
		public void sendErrorEmail(Exception e,String classname,String methodname, String FragmentName)
		{
	 		NetworkStatus networkStatClassObj=new NetworkStatus();
	 		boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(context);
	 		
	 		 if(isNetworkAvailable)
			 {
	 			 // The mail task reads its context from this static field, so it is set before
	 			 // each report.
	 			 MailExceptionTask.context=context;
	 			 // Message shape: " User ID: Mobile -<mobile>$<activity class> -> <fragment name>
	 			 // -> <method>", sent with the exception.
	 			 new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -"+ mobileStr+"$"+ classname + " -> "+FragmentName+" -> "+methodname,e);
			 } 
		}
		
		
		/**
		 * Resolves a map position into a formatted address with the geocoding web service, then
		 * gives it to callBackDataFromAsyncTask. An empty result shows "No Address Found".
		 */
		public void getCityName(final LatLng location) {
			
			// A new HTTP client per call, shared with the task below.
			final HttpClient ANDROID_HTTP_CLIENT = new DefaultHttpClient();
			 
		        if (location != null) {
		        	// Example: latitude 12.97 and longitude 77.59 give latlng=12.97,77.59.
		        	final String googleMapUrl = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
		                    + location.latitude + "," + location.longitude + "&sensor=false";
		        	Log.d("googleMapUrl",googleMapUrl);
		        	// onRun does the lookup and onSuccess applies its return value to the field
		        	// and the current position.
		        	new SimpleBackgroundTask<String>((Activity) context) 
					 {
							@Override
							protected String onRun() 
							{
								String cityname = "";
								try {
				                    // calling the url
				                	JSONArray results;
		                            // BasicResponseHandler returns the body only for 2xx replies
		                            // and throws on other statuses, which lands in the catches
		                            // below.
		                            results = (JSONArray) new JSONObject(  ANDROID_HTTP_CLIENT.execute(new HttpGet(googleMapUrl), new BasicResponseHandler())).get("results");
		                             Log.d("Results of plan B",results.toString());
		                        if (results != null) {
		                            // Returns the formatted_address of the first result that has a
		                            // non-empty address_components array; otherwise falls through
		                            // to "".
		                            for (int i = 0; i < results.length(); i++) {
		                                JSONObject result = results.getJSONObject(i);
		                                if ( result.has("address_components")) {
		                                    JSONArray addressComponents = result.getJSONArray("address_components");
		                                    for (int j = 0; j < addressComponents.length(); j++) {
		                                            JSONObject addressComponent = addressComponents.getJSONObject(j);
		                                    if (result.has("formatted_address")) {
		                                        String cityName = result.getString("formatted_address");
		                                        return cityName;
		                                    }
		                                }
		                            }
		                        }}
		                    	
				                } 
				                 catch (JSONException e) {
				                    e.printStackTrace();
				                   
				                    Throwable throwable=new Throwable().fillInStackTrace();
					  		  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
					  		  	    sendErrorEmail(e,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
					  		     
				                } catch (ClientProtocolException e) {
				                    e.printStackTrace();
				                    
				                    Throwable throwable=new Throwable().fillInStackTrace();
					  		  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
					  		  	    sendErrorEmail(e,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
					  		     
				                } catch (IOException e) {
				                    e.printStackTrace();
				                    
				                    Throwable throwable=new Throwable().fillInStackTrace();
					  		  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
					  		  	    sendErrorEmail(e,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
					  		     
				                }
								
								catch (Exception e) {
				                    
				                    e.printStackTrace();
				                    
				                    Throwable throwable=new Throwable().fillInStackTrace();
					  		  	    StackTraceElement[] stackTraceElements = throwable.getStackTrace();
					  		  	    sendErrorEmail(e,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
					  		     
				                } 
		                       finally {
		                        // closes expired connections
		                        ANDROID_HTTP_CLIENT.getConnectionManager().closeExpiredConnections();
		                    }
								// Reached when no result matched or a lookup error was caught.
								return cityname;
								
							}
		
							@Override
							protected void onSuccess(String cityname) 
							{
								
								// An empty name means nothing was found or the request failed.
								if(cityname.isEmpty()) {
									currLocTv.setText("No Address Found");
								} else 
								{
									String address = cityname;
					                
					                try
					                {
					                	currLocTv.dismissDropDown();
					  		    		// The field pair is rebuilt from the requested position,
					  		    		// not from the geocoder reply.
					  		    		String latlong=String.valueOf(location.latitude)+","+String.valueOf(location.longitude);
					  		    		
					  		    		  
					  		    		// currentAddr and currentLatLng are updated before the
					  		    		// callback, so later vehicle switches and resumes query
					  		    		// this position.
					  		    		if(address!=null && currentLatLng!=null)
					  		    		{
					  		    			currentAddr=address;
					  		    		    currentLatLng=latlong;
						  		    		callBackDataFromAsyncTask(address,latlong);
					  		    		}
					                }
					                catch(Exception ex)
					                {
					                	Throwable throwable=new Throwable().fillInStackTrace();
							  		  	   StackTraceElement[] stackTraceElements = throwable.getStackTrace();
							  		  	   sendErrorEmail(ex,context.getClass().getSimpleName(),stackTraceElements[0].getMethodName(),gFragmentName);
							  		     
					                }
								  
								}
								
							}
		
						
					 }.execute();
		        } 
			
		}
		
	  }
