/*
 * Shows the signed-in user's position on a map and the rides offered or requested around it, with
 * two buttons that swap in the offer-a-ride and get-a-ride screens. On each resume it checks the
 * GPS provider. If GPS is off, a Play services client is built, the location-settings dialog is
 * offered and, once connected, a fused-location listener writes each fix into the "userData"
 * preferences. If GPS is on, the stored latitude and longitude are read back, and a changed,
 * non-zero position is geocoded off the main thread, shown, and matched against a small set of
 * supported city names. For a supported city a Volley GET asks the server for nearby rides, and
 * the JSON reply becomes AvailableRides objects drawn as markers whose icon depends on ride and
 * vehicle type; failures become toasts or, when online, error mails.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.adapters.AvailableRides;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own marker-click listener and as the connection callback for the Play services
 * client built in enableLoc; connection failures of that client go to the inline listener there,
 * not to this class's onConnectionFailed.
 */
public class HomeMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Map taken from the child SupportMapFragment; it can be null, so code that draws on it checks
     * first.
     */
    private GoogleMap mMap;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private View view;
    FragmentManager mFragmentManager;
    Button getAride, offerAride;

    TextView currLocTv;

    /**
     * myLat1/myLongi1 hold the coordinates last read from preferences, and prevLati/prevLongi hold
     * the pair for which an address lookup was last started, so the same position is not geocoded
     * and queried twice. A value of 0.0 means no position yet.
     */
    float myLat1, myLongi1, prevLati=0.0f, prevLongi=0.0f;

    /**
     * fromLatLng is the "lat,lng" text sent as the ride query's source, and currentAddr is the
     * last geocoded address. genderStr and mobileStr are re-read from preferences before each ride
     * query, and mobileStr also tags error mails.
     */
    String fromLatLng = "", currentAddr, genderStr, mobileStr;

    /**
     * Rebuilt from scratch for each successful ride reply, with one entry per record in reply
     * order; a marker's title is its index in this list.
     */
    ArrayList<AvailableRides> availableRidesList;

    /**
     * Both maps are emptied on each successful ride reply before new markers are drawn.
     */
    Map<Marker, AvailableRides> theMap;
    HashMap<String, Marker> clickedMap;
    Marker myLoc;
    ProgressDialog dialog;

    /**
     * Keys are lowercase city names so an address piece can be matched after lowercasing; values
     * keep the display spelling.
     */
    HashMap<String, String> citymap; // Supported cities

    /**
     * Raised by GetAllAvailable360RidesTask on the worker thread when a download fails.
     * onPostExecute reads and clears it to decide whether the result is an error code or a reply
     * body.
     */
    boolean isExceptionCame = false;

    //tracker obj
    Tracker t;

    String gFragmentName = "HomeMapFragment";
    Context context;

    /**
     * Request code passed to the location-settings dialog so the hosting activity's result
     * callback can tell this request apart.
     */
    static final int REQUEST_LOCATION = 199;

    private LocationManager locationManager;
    private String provider;

    GPSTracker gps;
    LocationHelper locationHelperObj;

    SharedPreferences.Editor mEditor;
    boolean gps_enabled;

    private GoogleApiClient lc;
    private LocationRequest lr;

    LocationRequest mLocationRequest;
    /**
     * Created by enableLoc, which releases any previous client first, so at most one is alive; the
     * listener it feeds is created in setUpMap and removed in releaseLocationClient.
     */
    private GoogleApiClient googleApiClient;
    LocationListener listener;
    /**
     * Created lazily by the first ride query and stopped and dropped in onDestroy, so a later
     * query would build a new one.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            view = (FrameLayout) inflater.inflate(
                    R.layout.home_map_fragment, container, false);

            currLocTv = (TextView) view.findViewById(R.id.map_selected_location_tv_id);

            theMap = new HashMap();
            clickedMap = new HashMap();
            mFragmentManager = getFragmentManager();

            setUpMapIfNeeded();

        }catch (Exception ex){
            // A fresh Throwable's first stack frame is the method that created it, so
            // si[0].getMethodName() yields the enclosing method's name (here onCreateView) for the
            // error mail; the same pattern repeats in the other handlers.
            Throwable ot = new Throwable().fillInStackTrace();
            StackTraceElement[] si = ot.getStackTrace();
            sendErrorEmail(ex, context.getClass().getSimpleName(), si[0].getMethodName(), gFragmentName);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by every later step, including the catch blocks; it is null until onCreate has run.
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            setHasOptionsMenu(true);

            //get User information from local memory
            sharedPreferences = context.getSharedPreferences("userData", 0);
            String gndr = sharedPreferences.getString("gender", "");
            String mbl = sharedPreferences.getString("mobile", "");

            // Get current location
            myLat1 = sharedPreferences.getFloat("latitude", 0.0f);
            myLongi1 = sharedPreferences.getFloat("longitude", 0.0f);

            //create map for cities
            citymap = new HashMap();
            // Keys go through toLowerCase so they match the lowercased address pieces in
            // callBackDataFromAsyncTask; for example, an address piece "Noida" becomes "noida" and
            // is found.
            citymap.put("Bengaluru".toLowerCase(), "Bengaluru");
            citymap.put("Bangalore".toLowerCase(), "Bangalore");
            citymap.put("Gurgaon".toLowerCase(), "Gurgaon");
            citymap.put("Noida".toLowerCase(), "Noida");
            citymap.put("New Delhi".toLowerCase(), "New Delhi");

            // getMap returns the GoogleMap synchronously, or null when it is not available; the
            // result is checked before the zoom controls are turned off.
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_id)).getMap();

            if (mMap == null) {
                mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_id)).getMap();
            }

            if (mMap != null) {
                mMap.getUiSettings().setZoomControlsEnabled(false);
            }

            offerAride = (Button)view.findViewById(R.id.map_offer_a_ride_button_id);
            getAride = (Button)view.findViewById(R.id.map_get_a_ride_button_id);

            offerAride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights the matching drawer entry through MainActivity's static adapter
                    // and position fields before swapping fragments, so the menu and the visible
                    // screen stay in step; index 2 is used for the offer screen here and 3 for the
                    // get screen below.
                    MainActivity.menuAdapter.setSelectedPosition(2);
                    MainActivity.menuAdapter.notifyDataSetChanged();

                    MainActivity.newPosition = 2;
                    MainActivity.prevPosition = 2;

                    OfferaRideFragment newFragment = new OfferaRideFragment();
                    FragmentTransaction xFragmentTransaction = mFragmentManager.beginTransaction();
                    xFragmentTransaction.replace(R.id.containerView, newFragment);
                    xFragmentTransaction.addToBackStack(null);
                    // Added to the back stack so Back returns to this map.
                    xFragmentTransaction.commit();
                }
            });

            getAride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.menuAdapter.setSelectedPosition(3);
                    MainActivity.menuAdapter.notifyDataSetChanged();

                    MainActivity.newPosition = 3;
                    MainActivity.prevPosition = 3;

                    GetaRideMapFragment newFragment = new GetaRideMapFragment();
                    FragmentTransaction xFragmentTransaction = mFragmentManager.beginTransaction();
                    xFragmentTransaction.replace(R.id.containerView, newFragment);
                    xFragmentTransaction.addToBackStack(null);
                    xFragmentTransaction.commit();
                }
            });

        }catch (Exception ex){
            Throwable ot = new Throwable().fillInStackTrace();
            StackTraceElement[] si = ot.getStackTrace();
            sendErrorEmail(ex, context.getClass().getSimpleName(), si[0].getMethodName(), gFragmentName);
        }
    }

    /**
     * Fetches the map only when none is held yet and then turns on the my-location layer; zoom
     * buttons are hidden whenever a map is present.
     */
    public void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_id)).getMap();
            mMap.setMyLocationEnabled(true);
        }
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /**
     * The gate compares the fields myLat1/myLongi1, not the arguments, against the last handled
     * pair; callers pass those same fields. Example: stored 10.5,20.25 with prev 0,0 starts a
     * lookup and records 10.5,20.25, so a second call with the same values does nothing. Zero
     * values neither start a lookup nor update prev.
     */
    public void populateMyLocationFromLocalMemory(float mylat, float mylng){
        //check for current lat and lngs
        if(prevLati != myLat1 || prevLongi != myLongi1){
            if(mylat != 0 && mylng != 0) {

                fromLatLng = (mylat + "," + mylng);
                // Geocoding runs in the background, and its onPostExecute continues with
                // callBackDataFromAsyncTask, which may start the ride query. The marker below is
                // placed immediately, before the address is known.
                new GetAddressTask(mylat, mylng).execute();
                // Going through a string turns the float into a double with the float's printed
                // digits; for example, 10.5f becomes 10.5.
                setMyLocationMarker(new LatLng(Double.parseDouble("" + mylat), Double.parseDouble("" + mylng)));

                prevLati = myLat1;
                prevLongi = myLongi1;
            }
        }
    }

    /**
     * Clears every overlay first, so this must run before the ride markers are added. The 10 km
     * circle is hidden and only sizes the zoom through getZoomLevel.
     */
    private void setMyLocationMarker(LatLng myLatLng) {

        if(mMap != null) {
            mMap.clear();
            myLoc = mMap.addMarker(new MarkerOptions()
                    .position(myLatLng)
                    .title("Your Location")
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_pin)));

            Circle circle = mMap.addCircle(new CircleOptions()
                    .center(myLatLng)
                    .radius(10000) //getting community in 10km radius
                    .strokeColor(Color.RED));
            circle.setVisible(false);

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, getZoomLevel(circle)));
            mMap.setOnMarkerClickListener(this);
        }
    }

    /**
     * In this formula each zoom step halves the scale, and zoom 16 matches a 500 m radius.
     * Example: radius 10000 gives scale 20, and log2(20) ≈ 4.32, so 16 − 4.32 = 11.68, truncated
     * to 11. A null circle falls back to 10.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 10;
        if (circle != null){
            double radius = circle.getRadius();
            double scale = radius / 500;
            int calculatedZoom = (int) (16 - Math.log(scale) / Math.log(2));
            zoomLevel = calculatedZoom;
        }

        return zoomLevel;
    }

    /**
     * Only checks that location is non-empty; the request itself is built from the fields
     * fromLatLng and currentAddr, so populateMyLocationFromLocalMemory and
     * callBackDataFromAsyncTask must have set them first.
     */
    private void loadTripsAroundMyPlace(String location) {
        try {

            String s_src = location;
            if (!s_src.equals("")) {

                // The query values here are fixed: both genders, all vehicle types, within-city
                // trips, rating 5, last_active 696, a 40 km radius and ride-now. Only the time,
                // source and user id vary per call.
                String action = "threeSixtyRideGetAllAvailableRidesForMap", req_type = "both";
                sharedPreferences = context.getSharedPreferences("userData", 0);
                genderStr = sharedPreferences.getString("gender", "");
                mobileStr = sharedPreferences.getString("mobile", "");

                String s_gender = "both";

                String s_vtype = "all";
                //current time
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                // formattedDate have current date/time

                String otimeStr = formattedDate.split(" ")[1];

                String triptype = "Within City";

                String POST_TYPE = action;

                String rateStr = "5";
                String s_last_active = "696";

                String radius_km = "40";
                String ride_now_str = "true";


                NetworkStatus networkStatClassObj = new NetworkStatus();
                // An offline device gets a toast, with no request and no dialog.
                boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context.getApplicationContext());
                if (isNetworkAvailable) {

                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                    RequestQueue queue = requestQueue;


                    // currentAddr is URL-encoded as UTF-8, where spaces become '+'; when it is
                    // null the word null is appended instead.
                    String postReceiverUrl = "https://www.rides-service.example/MyServlet?action=" + POST_TYPE
                            + "&src_latlongs=" + fromLatLng
                            + "&src=" + (currentAddr != null ? URLEncoder.encode(currentAddr, "UTF-8") : currentAddr)
                            + "&time=" + otimeStr
                            + "&gender=" + s_gender /*of user who wants to share*/
                            + "&tripType=" + triptype
                            + "&userID=" + mobileStr
                            + "&vType=" + s_vtype
                            + "&req_type=" + req_type
                            + "&rating=" + rateStr
                            + "&last_active=" + s_last_active
                            + "&radius=" + radius_km
                            + "&ridenow=" + ride_now_str;

                    // Encodes the remaining spaces, such as the one in "Within City", which
                    // becomes "Within%20City"; the encoded address has none left.
                    postReceiverUrl = postReceiverUrl.replace(" ", "%20");

                    // The dialog cannot be cancelled, and each of the two Volley callbacks
                    // dismisses it, so it stays up until the request ends either way.
                    dialog = new ProgressDialog(context);
                    dialog.setMessage("Please wait, retrieving your rides ...");
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.show();

                    // prepare the Request
                    JsonObjectRequest req = new JsonObjectRequest(com.android.volley.Request.Method.GET, postReceiverUrl, null,

                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    dialog.dismiss();
                                    // Volley delivers on the main thread, so the reply can be
                                    // turned into markers directly.
                                    GetAllAvailable360RidesTaskResult(response.toString());
                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dialog.dismiss();
                                    VolleyLog.d("", "Error: " + error.getMessage());
                                    // Shows the generic no-internet text instead when the device
                                    // is offline.
                                    checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                                }
                            });
                    // execute the request
                    queue.add(req);
                } else {
                    displayMyToastMsg("No internet connection, Please check");
                }

            }
        }catch(Exception ex){
            Throwable ot = new Throwable().fillInStackTrace();
            StackTraceElement[] si = ot.getStackTrace();
            sendErrorEmail(ex, context.getClass().getSimpleName(), si[0].getMethodName(), gFragmentName);
        }
    }

    /**
     * Called when the client built in enableLoc connects; only then are location updates
     * requested.
     */
    @Override
    public void onConnected(Bundle bundle) {
        setUpMap();
    }

    /**
     * Drops the client on suspension; a later resume with GPS still off builds a new one in
     * enableLoc.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        googleApiClient.disconnect();
    }


    /**
     * Reads the whole response body as text, in 1024-char chunks, using the platform default
     * charset. MalformedURLException and other IOExceptions, timeouts included, are logged and
     * rethrown so the caller can map them to codes. Any other exception is only logged, and
     * whatever text was read so far is returned. The connection is disconnected in finally on
     * every path.
     */
    private String downloadContent(String myurl) throws IOException {

        HttpURLConnection conn = null;
        StringBuilder tempStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();

            // Connection timeout
            conn.setConnectTimeout(40 * 1000);

            InputStreamReader in = new InputStreamReader((InputStream) conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tempStringBuilder.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            Log.e("360RIDE", "Error in HomeMapFragment() MalformedURLException ", e);
            throw e;
        } catch (IOException e) {
            Log.e("360RIDE", "Error in HomeMapFragment() IOException ", e);
            throw e;
        } catch (Exception e) {
            Log.e("360RIDE", "Error in HomeMapFragment() Exception ", e);
        } finally {
            if (conn != null) { // Make sure the connection is not null.
                conn.disconnect();
            }
        }

        return tempStringBuilder.toString();
    }

    // Reading string from InputStream
    public String convertInputStreamToString(InputStream stream, int length) throws IOException,
            UnsupportedEncodingException {

        // A single read fills at most length chars; slots it does not fill stay as zero characters
        // in the returned string, which is always exactly length long.
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }


    /**
     * Turns the server reply into map markers. The bodies "error", empty and "null" each get their
     * own message. For JSON, result "true" rebuilds availableRidesList from records. Result
     * "false" shows a message only for three known reasons and stays silent for NO RECORDS and any
     * other reason. A missing key anywhere aborts the whole batch through JSONException, so no
     * markers are drawn for that reply.
     */
    private void GetAllAvailable360RidesTaskResult(String res) {

        if(res!=null) {

            if(res.equals("error")){
                displayMyToastMsg("There is an issue with the internet");
            }
            else if (res.equals("") || res.equals("null")) {
                checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
            } else {

                try {

                    JSONObject jsonObj = new JSONObject(res);
                    // The result is compared after trimming, so " true " also counts.
                    if ("true".equals(jsonObj.getString("result").trim())) {

                        theMap.clear();
                        clickedMap.clear();

                        JSONArray tmpArr = jsonObj.getJSONArray("records");
                        availableRidesList = new ArrayList();
                        for (int j = 0; j < tmpArr.length(); j++) {
                            JSONObject recMap = tmpArr.getJSONObject(j);

                                String ticket = recMap.getString("ticket");
                                String latlongs = recMap.getString("srclatlongs");
                                String src = recMap.getString("pickup");
                                String dst = recMap.getString("drop");
                                String time = recMap.getString("time");
                                String seats = recMap.getString("vacant");
                                String vehType = recMap.getString("vehicle");
                                String distance = recMap.getString("dist");
                                String reqType = recMap.getString("ridetype");
                                String gender = recMap.getString("gender");
                                String tripType = recMap.getString("triptype");
                                // Drop distance is not read from the reply and is always stored as
                                // 0.0.
                                String dropDist = "0.0";
                                String deslatlng = recMap.getString("destlatlongs");
                                String name = recMap.getString("name");
                                String occupation = recMap.getString("occupation");
                                String mobile = recMap.getString("mobile");
                                String dateStr = recMap.getString("date");

                            // srclatlongs must be "lat,lng"; a value without a comma makes lat[1]
                            // throw, which lands in the generic Exception handler below and drops
                            // the batch.
                            String[] lat = latlongs.split(",");
                            String latitude = lat[0];
                            String longitude = lat[1];
                            String rateStr = recMap.getString("rate");

                                AvailableRides rideObj = new AvailableRides(ticket, latitude+","+longitude, src, dst, time, seats, vehType, distance, reqType, gender, tripType, dropDist, deslatlng, name, occupation, mobile, dateStr, rateStr);
                                availableRidesList.add(rideObj);
                        }
                        // Adds to the map as it stands; the own-location marker stays because
                        // nothing here clears the map.
                        setMyLocationMarkers(availableRidesList);
                    }
                    else if ("false".equals(jsonObj.getString("result").trim())) {

                        if(!jsonObj.getString("reason").equalsIgnoreCase("NO RECORDS")){
                            if(jsonObj.getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")){
                                displayMyToastMsg("Given user-id is not yet activated");
                            }
                            else if(jsonObj.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")){
                                displayMyToastMsg("Invalid user id or password");
                            }
                            else if(jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")){
                                displayMyToastMsg("Facing issues, please try again!");
                            }
                        }
                    }else{
                        displayMyToastMsg("Facing issues, please try again!");
                    }

                } catch (NullPointerException ex) {
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request now, please try later");
                } catch (JSONException exceptionJson) {
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request, please call customer support");
                } catch (Exception e) {
                    checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
                }
            }

        }else{
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }
    }

    /**
     * Alternative HttpURLConnection loader feeding the same result handling. doInBackground maps
     * each download failure to a short code and raises isExceptionCame. onPostExecute then either
     * turns the code into a message via ErrorMessageClass or passes the body to
     * GetAllAvailable360RidesTaskResult.
     */
    private class GetAllAvailable360RidesTask extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        //pre execution contents
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait, loading rides...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);

            // The dialog is shown only for signed-in users, but it is dismissed in every case once
            // the result is handled.
            if(sharedPreferences.getBoolean("login",false)) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {

                result = downloadContent(params[0]);

            } catch (ConnectException ceEx) {
                isExceptionCame = true;
                result = "400";

            } catch (SocketTimeoutException sceEx) {
                isExceptionCame = true;
                result = "401";

            } catch (IOException itEx){
                isExceptionCame = true;
                result = "402";

            } catch (NullPointerException itEx){
                isExceptionCame = true;
                result = "404";
            }
            catch (NumberFormatException  itEx){
                isExceptionCame = true;
                result = "405";
            }
            catch (Exception ex) {
                isExceptionCame = true;
                result = "403";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (isExceptionCame) {
                    // Cleared before use so the next run starts without a stale error flag.
                    isExceptionCame = false;
                    displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
                } else {
                    GetAllAvailable360RidesTaskResult(result);
                }
                dialog.dismiss();
            } catch (Exception ex) {
                Throwable ot = new Throwable().fillInStackTrace();
                StackTraceElement[] si = ot.getStackTrace();
                sendErrorEmail(ex, context.getClass().getSimpleName(), si[0].getMethodName(), gFragmentName);
            }
        }
    }

    /**
     * Skips null entries and source coordinates equal to "1.0,1.0" or "1.0", ignoring case. Offers
     * (reqType "Post") get a car, bike, taxi or fallback icon by vehicle type, with bikes tilted
     * −30° and taxis −15°; any other request type gets the gender icon. Each title is the ride's
     * index in the list, so the fourth ride is titled "3".
     */
    private void setMyLocationMarkers(ArrayList<AvailableRides> ridesListObj) {
        if(ridesListObj != null) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (int i = 0; i < ridesListObj.size(); i++) {

                if((ridesListObj.get(i) != null) && (!ridesListObj.get(i).getSrc_latlongs().equalsIgnoreCase("1.0,1.0"))
                        && (!ridesListObj.get(i).getSrc_latlongs().equalsIgnoreCase("1.0"))) {

                    AvailableRides rideObj = ridesListObj.get(i);

                    // Both halves of the source text must parse as doubles.
                    LatLng myLatLng = new LatLng(Double.parseDouble(ridesListObj.get(i).getSrc_latlongs().split(",")[0]),Double.parseDouble(ridesListObj.get(i).getSrc_latlongs().split(",")[1]));
                    if (mMap != null) {
                        if(ridesListObj.get(i).getReqType().equalsIgnoreCase("Post")){

                            if(ridesListObj.get(i).getVehType().equalsIgnoreCase("4 Wheeler")){
                                mMap.addMarker(new MarkerOptions()
                                        .position(myLatLng)
                                        .title("" + i)
                                        .snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination())
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_car_blue)));

                            }else if(ridesListObj.get(i).getVehType().equalsIgnoreCase("2 Wheeler")){
                                mMap.addMarker(new MarkerOptions().position(myLatLng)
                                        .title("" + i)
                                        .snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination())
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_bike)))
                                        .setRotation(-30);

                            }else if(ridesListObj.get(i).getVehType().equalsIgnoreCase("Taxi")){
                                mMap.addMarker(new MarkerOptions().position(myLatLng)
                                        .title("" + i)
                                        .snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination())
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_taxi_blue)))
                                        .setRotation(-15);

                            }else{
                                mMap.addMarker(new MarkerOptions().position(myLatLng)
                                        .title("" + i)
                                        .snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination())
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_auto_blue)));
                            }
                        }
                        else{

                            mMap.addMarker(new MarkerOptions()
                                    .position(myLatLng)
                                    .title("" + i)
                                    .snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination())
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_gender)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning false lets the map run its default handling, which shows the marker's info window
     * and centers on it.
     */
    @Override
    public boolean onMarkerClick(Marker markerObj) {
        return false;
    }

    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Checks connectivity first, so an offline device gets the same internet message whatever
     * errorMsg says.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg){
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);
        if (!isNetworkAvailable) {
            displayMyToastMsg("There is an issue with the internet, please check");
        }else{
            displayMyToastMsg(errorMsg);
        }
    }

    /**
     * Receives the geocoded text, shows a shortened form and stores it as currentAddr. Each
     * comma-separated piece is lowercased, but not trimmed, and looked up in citymap; the first
     * hit marks the city as served. Example: "Line,Noida,State,Country" has the piece "noida",
     * which is a key. Signed-in users then get the ride query, or a "Service is not available"
     * toast. The fallback text "Unable to fetch your location" has no commas and never matches.
     */
    public void callBackDataFromAsyncTask(String address) {

        boolean cityflag = false;

        if(address != null) {
            currLocTv.setText(RideValidations.getTruncatedLocationStr(address));
            currentAddr = address;

            //check for serviceable city, if not, show toast, Service is not available
            String[] myaddr = address.split(",");
            for (int i = 0; i < myaddr.length; i++) {

                if (citymap.containsKey(myaddr[i].toLowerCase())) {
                    cityflag = true;
                    break;
                }
            }

            if (sharedPreferences.getBoolean("login", false)) {
                if (cityflag) {
                    loadTripsAroundMyPlace(address);
                } else {
                    Toast.makeText(context, "Service is not available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Turns one coordinate pair into comma-joined address text off the main thread: the first two
     * address lines, then locality, admin area and country, each only when present.
     */
    public class GetAddressTask extends AsyncTask<Void, Void, String> {

        // Coordinates to resolve into an address
        double lat, longi;

        public GetAddressTask(double _lat, double _longi) {
            super();
            lat = _lat;
            longi = _longi;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String strAdd = "";

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(lat, longi, 1);

                // An empty result list makes get(0) throw. That failure and any other one become
                // the fixed text "Unable to fetch your location", which is still handed to
                // callBackDataFromAsyncTask.
                String address = addresses.get(0).getAddressLine(0) + (addresses.get(0).getAddressLine(1) != null ? "," + addresses.get(0).getAddressLine(1) : "");
                String province = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String locality = addresses.get(0).getLocality();
                String localName = addresses.get(0).getFeatureName();

                if (address != null) {
                    strAdd += address;
                }
                if (locality != null) {
                    strAdd += "," + locality;
                }
                if (province != null) {
                    strAdd += "," + province;
                }
                if (country != null) {
                    strAdd += "," + country;
                }
            } catch (IOException e) {
                e.printStackTrace();
                strAdd = "Unable to fetch your location";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                strAdd = "Unable to fetch your location";
            } catch (NullPointerException e) {
                e.printStackTrace();
                strAdd = "Unable to fetch your location";
            }
            catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                strAdd = "Unable to fetch your location";
            }catch (Exception e) {
                e.printStackTrace();
                strAdd = "Unable to fetch your location";
            }
            return strAdd;
        }

        /**
         * When the task finishes, onPostExecute() displays the address.
         */
        @Override
        protected void onPostExecute(String address) {
            callBackDataFromAsyncTask(address);
        }
    }

    @Override
    public void onResume() {
        // The GPS check runs on every resume, so returning from the settings dialog or another
        // screen re-reads the stored position.
        super.onResume();

        //hide opened keyboard
        hideKeyboardIfOpened();
        isGPSEnabled();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the queue and releases the location client before the superclass call.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        releaseLocationClient();
        super.onDestroy();
    }

    /**
     * Updates are removed only while the client is connected and after setUpMap has created the
     * listener; the client is disconnected in any case.
     */
    private void releaseLocationClient() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected() && listener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, listener);
            }
            googleApiClient.disconnect();
        }
    }

    /**
     * Saves whether the GPS provider is on as "onloc". When it is off, enableLoc asks for location
     * settings. When it is on and the user is signed in, the stored position is read on the main
     * thread 10 ms later and, if both values are non-zero, drives the address lookup. Any
     * exception here is swallowed.
     */
    public void isGPSEnabled(){
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mEditor = sharedPreferences.edit();
            mEditor.putBoolean("onloc", gps_enabled);
            mEditor.commit();
            if(!gps_enabled) {
                enableLoc();

            }else{
                if(sharedPreferences.getBoolean("login",false)) {

                    //read the stored lat and lngs shortly after and fetch the address accordingly
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //get Local Lat and Lngs
                            myLat1 = sharedPreferences.getFloat("latitude", 0.0f);
                            myLongi1 = sharedPreferences.getFloat("longitude", 0.0f);
                            // 0.0 is the preference default, so a zero in either value means no
                            // fix has been stored yet.
                            if(myLat1 != 0.0 && myLongi1 != 0.0) {

                                //call populate current location from local memory
                                populateMyLocationFromLocalMemory(myLat1, myLongi1);
                            }
                        }
                    }, 10);
                }
            }

        }catch(Exception ex){}
    }

    /**
     * Replaces any previous client, connects a new one, and asks Play services whether
     * high-accuracy location is possible, every 30 s and at most every 5 s. Connecting leads to
     * onConnected and so to setUpMap.
     */
    private void enableLoc() {

        releaseLocationClient();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.d("Location error ", "");
                    }
                }).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        mLocationRequest = locationRequest; // setUpMap asks for updates with it once the client connects
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        //**************************
        builder.setAlwaysShow(true); //this is the key ingredient
        //**************************

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult()
                            status.startResolutionForResult((Activity) context, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    //location required in mobile
    private void setUpMap() {
        try {

            // Each fix is written to the "userData" preferences as floats, where isGPSEnabled and
            // onActivityCreated read it; the listener does not touch the map.
            listener = new com.google.android.gms.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // store the latest location in local memory
                    double latitude = location.getLatitude();

                    double longitude =  location.getLongitude();

                    SharedPreferences sharedpreferences = context.getSharedPreferences("userData", 0);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Going through a string narrows the double to the nearest float, which
                        // keeps about seven significant digits.
                        editor.putFloat("latitude", Float.parseFloat(""+latitude));
                        editor.putFloat("longitude",Float.parseFloat(""+longitude));
                        editor.commit();
                    }
                }
            };

            // Both values are set by enableLoc, so updates are requested only for a client it
            // built.
            if (mLocationRequest != null && googleApiClient != null) {
                PendingResult<com.google.android.gms.common.api.Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, listener);
                result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(com.google.android.gms.common.api.Status status) {
                        if (!status.isSuccess()) {
                            // Resolve error
                            if (status.hasResolution()) {
                                try {
                                    // Lets the user resolve the failure; 100 is the request code
                                    // seen by the activity's result callback.
                                    status.startResolutionForResult((Activity) context, 100);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

                //check for current location on app start
                gps = new GPSTracker(context);
                gps.canGetLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Geocodes the given coordinates on the calling thread, but only when the best enabled
     * provider has a last known location and a provider list exists; that location is a
     * precondition only, and its coordinates are not used. A non-empty result goes to
     * callBackDataFromAsyncTask in the same format GetAddressTask builds, while failures are
     * printed and nothing is shown.
     */
    public void getAddressLocalTask(double lat, double longi){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        Location locations = locationManager.getLastKnownLocation(provider);
        List<String> providerList = locationManager.getAllProviders();
        if (null != locations && null != providerList && providerList.size() > 0) {

            String strAdd = "";

            Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
            try {
                List<Address> listAddresses = geocoder.getFromLocation(
                        lat, longi, 1);
                if (null != listAddresses && listAddresses.size() > 0) {
                    String address = listAddresses.get(0).getAddressLine(0) + (listAddresses.get(0).getAddressLine(1) != null ? "," + listAddresses.get(0).getAddressLine(1) : "");
                    String province = listAddresses.get(0).getAdminArea();
                    String country = listAddresses.get(0).getCountryName();
                    String locality = listAddresses.get(0).getLocality();

                    if (address != null) {
                        strAdd += address;
                    }
                    if (locality != null) {
                        strAdd += "," + locality;
                    }
                    if (province != null) {
                        strAdd += "," + province;
                    }
                    if (country != null) {
                        strAdd += "," + country;
                    }

                    if(strAdd!=null) {
                        callBackDataFromAsyncTask(strAdd);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mails only when online. The subject text has the form " User ID: Mobile -<mobile>$<activity
     * class> -> <fragment> -> <method>". For example, a failure in onCreateView before any ride
     * query has set mobileStr gives "... Mobile -null$<activity class> -> HomeMapFragment ->
     * onCreateView".
     */
    public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);
        if (isNetworkAvailable) {
            // MailExceptionTask.context is static and is set to the application context right
            // before the mail task runs.
            MailExceptionTask.context = context.getApplicationContext();
            new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -" + mobileStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
        }
    }

    public void hideKeyboardIfOpened() {
        // Hide keyboard if opened
        if ((getActivity().getCurrentFocus() != null) && (getActivity().getCurrentFocus() instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
