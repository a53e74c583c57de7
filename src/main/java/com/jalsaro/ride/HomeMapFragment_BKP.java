/*
 * Shows the user's position on a map and the rides available around it. On each resume the
 * fragment checks whether GPS is on. If it is off, it asks the user through Google Play services
 * to turn location on, and once the client connects it stores every location fix as floats in the
 * "userData" preferences. If GPS is on, the stored coordinates are read after a short delay, drawn
 * as a pin and turned into an address; when that address names a city in citymap, a rides request
 * is downloaded off the main thread, parsed into AvailableRides and drawn as markers. The
 * preferences file passes positions from the location listener to the drawing code.
 */
package com.jalsaro.ride;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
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
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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

public class HomeMapFragment_BKP extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private View view;
    Button offerAride, getAride;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor, mEditor;
    /**
     * Cleared, together with clickedMap, before each successful rides parse.
     */
    Map<Marker, AvailableRides> theMap;
    ArrayList<AvailableRides> availableRidesList;
    Tracker t;
    GPSTracker gps;
    Context context;
    TextView currLocTv;
    /**
     * Latest coordinates read from the "userData" preferences; 0 means nothing is stored yet.
     */
    float myLat1, myLongi1;
    Marker myLoc;
    /**
     * fromLatLng holds the drawn position as "lat,lng" and goes into the rides query unencoded.
     * currentAddr holds the last geocoded address and is the only query value passed through
     * encodeParam.
     */
    String fromLatLng = "", currentAddr;
    /**
     * Keys are lowercase city names; callBackDataFromAsyncTask requests rides only when a piece of
     * the address equals one of these keys.
     */
    HashMap<String, String> citymap;
    /**
     * Copied into preferences under "onloc" on every resume.
     */
    boolean gps_enabled;
    /**
     * Position last drawn by populateMyLocationFromLocalMemory. The pin is redrawn and the address
     * looked up again only when the stored position differs from these, so repeated resumes at the
     * same spot do no work.
     */
    float prevLati = 0.0f, prevLongi = 0.0f;
    /**
     * Request code for the location settings dialog; the user's answer comes back to the hosting
     * activity's onActivityResult with this code.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Set on the background thread of GetAllAvailable360RidesTask when the download throws, then
     * read and reset in its onPostExecute. It belongs to the fragment, so overlapping tasks share
     * the same flag.
     */
    boolean isExceptionCame = false;

    public HomeMapFragment_BKP() {
        // Required empty public constructor
    }

    /**
     * Stays null until a map is obtained from the SupportMapFragment; every drawing method checks
     * it before use.
     */
    private GoogleMap mMap;

    /**
     * Created only in enableLoc, replaced on each call to it and disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set in enableLoc and reused by setUpMap for the update request; setUpMap requests no updates
     * while it is null.
     */
    LocationRequest mLocationRequest;
    FragmentManager mFragmentManager;
    HashMap<String,Marker> clickedMap;

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root must be a FrameLayout for this cast. It is kept in a field because
        // onActivityCreated looks up the buttons through it.
        view = (FrameLayout) inflater.inflate(
                R.layout.home_map_fragment, container, false);
        currLocTv = (TextView) view.findViewById(R.id.map_selected_location_tv_id);
        theMap = new HashMap<Marker, AvailableRides>();
        clickedMap = new HashMap<String,Marker>();
        mFragmentManager = getFragmentManager();
        setUpMapIfNeeded();
        // context is set in onCreate, which runs before this method, so it is available here.
        sharedPreferences = context.getSharedPreferences("userData", context.MODE_PRIVATE);
        myLat1 = sharedPreferences.getFloat("latitude", 0f);
        myLongi1 = sharedPreferences.getFloat("longitude", 0f);
        // The pin is drawn only when LocationHelper holds nonzero coordinates. The values passed
        // are the ones just read from preferences, and populateMyLocationFromLocalMemory applies
        // its own zero and repeat checks.
        if(LocationHelper.latitude!=0.0 && LocationHelper.longitude!=0.0){
            populateMyLocationFromLocalMemory(myLat1,myLongi1);
        }else{
            displayMyToastMsg("Your location is not detected please refresh the page");
        }
        return view;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole life of the fragment and used for preferences, toasts, the geocoder
        // and the API client. It is also cast to Activity for settings resolution, so it must be
        // set before any other lifecycle step.
        context = getActivity();
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        sharedPreferences = context.getSharedPreferences("userData", context.MODE_PRIVATE);
        myLat1 = sharedPreferences.getFloat("latitude", 0f);
        myLongi1 = sharedPreferences.getFloat("longitude", 0f);
        // Keys are stored lowercase so that callBackDataFromAsyncTask can lowercase each address
        // piece and match it with containsKey.
        citymap = new HashMap<String, String>();
        citymap.put("Bengaluru".toLowerCase(), "Bengaluru");
        citymap.put("Bangalore".toLowerCase(), "Bangalore");
        citymap.put("Gurgaon".toLowerCase(), "Gurgaon");
        citymap.put("Noida".toLowerCase(), "Noida");
        citymap.put("New Delhi".toLowerCase(), "New Delhi");
        // The lookup is tried a second time if the first gives null. When both give null, the zoom
        // setting is skipped and later drawing calls do nothing.
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_id)).getMap();

        if (mMap == null) {
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_id)).getMap();
        }
        if(mMap!=null){
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
        offerAride = (Button) view.findViewById(R.id.map_offer_a_ride_button_id);
        getAride = (Button) view.findViewById(R.id.map_get_a_ride_button_id);

        offerAride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result with request code 2, so its answer returns through
                // onActivityResult carrying that code.
                Intent offerRideActivity = new Intent(context, PostaRideActivity.class);
                offerRideActivity.putExtra("where", "main");
                startActivityForResult(offerRideActivity, 2);
            }
        });

        getAride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetaRideMapFragment newFragment = new GetaRideMapFragment();
                FragmentTransaction xfragmentTransaction = mFragmentManager.beginTransaction();
                // Replaces the whole container with GetaRideMapFragment and adds the transaction
                // to the back stack, so pressing Back pops it and returns to this map.
                xfragmentTransaction.replace(R.id.containerView, newFragment);
                xfragmentTransaction.addToBackStack(null);
                xfragmentTransaction.commit();
            }
        });
    }

    /**
     * Obtains the map if it is not set yet, enables the my-location layer
     * when location permission is granted and hides the zoom controls.
     */
    @SuppressWarnings("ResourceType")
    public void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_id)).getMap();
            // The local checkSelfPermission returns 0, which equals
            // PackageManager.PERMISSION_GRANTED, so every comparison here is false and the early
            // return is never taken. The mixed operators group as (fine && coarse) || coarse.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
        }
        if(mMap!=null){
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    // Always reports the permission as granted
    private int checkSelfPermission(String accessFineLocation) {
        return 0;
    }
    /**
     * Draws the pin and starts the address lookup only when the stored position has moved since
     * the last draw and both arguments are nonzero. For example, a first call with 12.97, 77.59
     * passes because the previous values start at 0, and a second call with the same stored values
     * is skipped. The move check uses the fields myLat1 and myLongi1, and both callers pass those
     * same fields.
     */
    public void populateMyLocationFromLocalMemory(float mylat, float mylng) {
        if((prevLati!= myLat1 || prevLongi!=myLongi1) && mylat!=0 && mylng!=0){
            // The lookup runs in the background and continues in callBackDataFromAsyncTask on the
            // main thread. That callback cannot run until this method returns, so fromLatLng, set
            // on the next line, is already current when the rides request is built.
            new GetAddressTask(mylat, mylng).execute();
            fromLatLng = mylat + "," + mylng;
            Log.d("OnLoc", "" + fromLatLng);
            // Going from float to text to double keeps the float's printed digits. For example,
            // 12.97f becomes 12.97 rather than 12.970000267.
            setMyLocationMarker(new LatLng(Double.parseDouble("" + mylat), Double.parseDouble("" + mylng)));
            prevLati = myLat1;
            prevLongi = myLongi1;
        }
    }

    /**
     * Clears everything on the map first, so ride markers from an earlier load disappear until the
     * next rides response draws them again.
     */
    private void setMyLocationMarker(LatLng myLatLng) {
        if (mMap != null) {
            mMap.clear();
            myLoc = mMap.addMarker(new MarkerOptions()
                    .position(myLatLng)
                    .title("Your Location")
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_pin))
            );
            // The circle is hidden; it exists only to give getZoomLevel a radius of 10000 m to
            // size the camera around the pin.
            Circle circle = mMap.addCircle(new CircleOptions().center(myLatLng).radius(10000).strokeColor(Color.RED));
            circle.setVisible(false);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, getZoomLevel(circle)));
            // Registers the fragment for marker taps. Because onMarkerClick returns false, the
            // map's default tap handling still runs.
            mMap.setOnMarkerClickListener(this);
        }
    }


    /**
     * Turns a circle radius in metres into a whole zoom level: a 500 m radius gives 16, and each
     * doubling of the radius removes one level. For example, 10000 m gives a scale of 20; log2(20)
     * ≈ 4.32, and 16 − 4.32 = 11.68, which truncates to 11. A null circle gives 10.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 10;
        if (circle != null) {
            double radius = circle.getRadius();
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback to the raw value is not
     * expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    /**
     * This method will trigger web service call
     * to load available trips within user city specified location
     *
     * @param location
     */
    private void loadTripsAroundMyPlace(String location){
        // Nothing is requested for an empty location string.
        if (!location.equals("")) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedTime = df.format(c.getTime());
            // Splitting the "yyyy-MM-dd HH:mm:ss" text at its single space leaves the clock time,
            // such as 18:05:42, which is sent as the time parameter.
            String nowTimeStr[] = formattedTime.split(" ");
            String time = nowTimeStr[1];
            sharedPreferences = context.getSharedPreferences("userData", context.MODE_PRIVATE);
            // With the empty defaults, a user with no stored gender or mobile sends empty gender
            // and userID values.
            String gender = sharedPreferences.getString("gender", "");
            String mobile = sharedPreferences.getString("mobile", "");
            NetworkStatus networkStatClassObj = new NetworkStatus();
            boolean isNetworkAvailable = networkStatClassObj
                    .getNetworkStatus(context.getApplicationContext());
            // When offline, no request is made; only a toast is shown.
            if (isNetworkAvailable) {

                String postReceiverUrl = "https://www.ride-backend.example//MyServlet?action=threeSixtyRideGetAllAvailableRidesForMap"+ "&src_latlongs="+fromLatLng +"&src="+encodeParam(currentAddr)+ "&time=" + time
                        + "&gender=" + gender +"&tripType=Within%20City&userID="+mobile
                        + "&vType=all&req_type=both"
                        + "&rating=5&last_active=696&radius=40&ridenow=true";
                // Only spaces are escaped here. Other characters in gender, mobile or fromLatLng
                // pass through as they are, while the address was already encoded by encodeParam.
                postReceiverUrl = postReceiverUrl.replace(" ", "%20");
                Log.v("360RIDE", "postReceiverUrl = " + postReceiverUrl);
                GetAllAvailable360RidesTask getAllAvailable360RidesTaskObj = new GetAllAvailable360RidesTask();
                // The download runs on a background thread; the result is handled on the main
                // thread in the task's onPostExecute.
                getAllAvailable360RidesTaskObj.execute(postReceiverUrl);
            } else {
                displayMyToastMsg("No internet connection, Please check");
            }
        }
    }




    @Override
    public void onConnected(Bundle bundle) {
        // Runs once the client built in enableLoc connects, which is when location updates can be
        // requested.
        setUpMap();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The client built in enableLoc registers its own anonymous failure listener instead of this
     * one.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Reads the whole response body as text. A malformed URL is logged and yields an empty string,
     * which the result handler reports as a timeout. Any other I/O error is logged and rethrown,
     * so GetAllAvailable360RidesTask can turn it into an error code. The reader and the connection
     * are closed in finally on every path.
     */
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        InputStreamReader in = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited here, to 40 seconds.
            conn.setConnectTimeout(40000);
            in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            // Only the count read in each pass is appended, so a short final chunk adds no
            // leftover characters from an earlier fill.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("360RIDE", "Error in HomeMapFragment()Places API URL MalformedURLException ", e);
        } catch (IOException e) {
            Log.e("360RIDE", "Error in HomeMapFragment()Places API URL IOException ", e);
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeEx) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return jsonResults.toString();
    }
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }

    /**
     * Handles the downloaded text on the main thread. "error" gives an internet toast, and null,
     * empty or "null" gives the timeout message. Anything else must be JSON with a "result" field;
     * only "true" redraws, building one AvailableRides per record and drawing the list, while
     * "false" leaves the map as it is. A missing key raises JSONException, and other failures,
     * such as a srclatlongs with no comma, reach the generic catch; each shows its message through
     * checkAndDisplayNetworkInfo.
     */
    private void GetAllAvailable360RidesTaskResult(String res) {
        Log.v("360RIDE", "res = "+res);
        if (res != null) {
            if (res.equals("error")) {
                displayMyToastMsg("There is an issue with the internet");
            } else {
                if (res.equals("") || res.equals("null")) {
                    checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        if ("true".equals(jsonObj.getString("result").trim())) {
                            theMap.clear();
                            clickedMap.clear();
                            JSONArray tmpArr = jsonObj.getJSONArray("records");
                            // A fresh list is made each time, so rides from a previous response
                            // are not kept.
                            availableRidesList = new ArrayList<AvailableRides>();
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
                                // Drop distance is not read from the record; every ride gets
                                // "0.0".
                                String dropDist = "0.0";
                                String deslatlng = recMap.getString("destlatlongs");
                                String name = recMap.getString("name");
                                String occupation = recMap.getString("occupation");
                                String mobile = recMap.getString("mobile");
                                String dateStr = recMap.getString("date");
                                // For example, "12.97,77.59" splits into "12.97" and "77.59",
                                // which are joined back unchanged for the ride object; any parts
                                // after the second are dropped.
                                String lat[] = latlongs.split(",");
                                String latitude = lat[0];
                                String longitude = lat[1];
                                String rateStr = recMap.getString("rate");
                                AvailableRides rideObj = new AvailableRides(ticket, (latitude + "," + longitude), src, dst, time, seats, vehType, distance, reqType, gender, tripType, dropDist, deslatlng, name, occupation, mobile, dateStr, rateStr);
                                availableRidesList.add(rideObj);
                            }
                            // Markers are added on top of what the map already shows; the position
                            // pin stays because nothing here clears the map.
                            setMyLocationMarkers(availableRidesList);
                        } else if ("false".equals(jsonObj.getString("result").trim())) {
                            // No rides found; nothing is shown
                        }
                    } catch (NullPointerException nullPointerEx) {
                        checkAndDisplayNetworkInfo("Sorry!, unable to process your request now, please try later");
                        Log.v("360RIDE", "parseEx = " + nullPointerEx);
                    } catch (JSONException parseEx) {
                        Log.v("360RIDE", "parseEx = " + parseEx);
                        checkAndDisplayNetworkInfo("Sorry!, unable to process your request, please call customer support");
                    } catch (Exception e) {
                        checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
                    }
                }
            }
        } else {
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }
    }

    /**
     * Adds one marker per ride at its source position. Null entries and sources equal to "1.0,1.0"
     * or "1.0" are skipped, but the index still counts them, so each title is the ride's place in
     * the full list; the third ride, for example, is titled "2". Parsing expects "lat,lng" text,
     * which is how GetAllAvailable360RidesTaskResult built the source.
     */
    private void setMyLocationMarkers(ArrayList<AvailableRides> ridesListObj) {
        if (ridesListObj != null) {
                new LatLngBounds.Builder();
            for (int i = 0; i < ridesListObj.size(); i++) {
                if((ridesListObj.get(i) !=null) && (!ridesListObj.get(i).getSrc_latlongs().equalsIgnoreCase("1.0,1.0")) && (!ridesListObj.get(i).getSrc_latlongs().equalsIgnoreCase("1.0"))) {
                    AvailableRides rideObj = ridesListObj.get(i);
                    LatLng myLatLng = new LatLng(Double.parseDouble(ridesListObj.get(i).getSrc_latlongs().split(",")[0]), Double.parseDouble(ridesListObj.get(i).getSrc_latlongs().split(",")[1]));
                    if (mMap != null) {
                        // For request type "Post", the icon depends on the vehicle: "4 Wheeler"
                        // uses map_car_blue, "2 Wheeler" uses map_bike rotated −30°, "Taxi" uses
                        // map_taxi_blue rotated −15°, and any other value uses map_auto_blue.
                        // Every other request type uses map_gender. All comparisons ignore case.
                        if(ridesListObj.get(i).getReqType().equalsIgnoreCase("Post")){
                            if(ridesListObj.get(i).getVehType().equalsIgnoreCase("4 Wheeler")){
                                mMap.addMarker(new MarkerOptions().position(myLatLng).title("" + i).snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_car_blue)));
                            }else if(ridesListObj.get(i).getVehType().equalsIgnoreCase("2 Wheeler")){
                                mMap.addMarker(new MarkerOptions().position(myLatLng).title("" + i).snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_bike))).setRotation(-30.0f);
                            }else if(ridesListObj.get(i).getVehType().equalsIgnoreCase("Taxi")){
                                mMap.addMarker(new MarkerOptions().position(myLatLng).title("" + i).snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_taxi_blue))).setRotation(-15.0f);
                            }else{
                                mMap.addMarker(new MarkerOptions().position(myLatLng).title("" + i).snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_auto_blue)));
                            }
                        }else{
                            mMap.addMarker(new MarkerOptions().position(myLatLng).title("" + i).snippet("Source: " + rideObj.getSource() + "\n Dest:" + rideObj.getDestination()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_gender)));
                        }
                    }
                }
            }
        }
        Log.v("360RIDE", "inside setMyLocationMarkers() Exit");
    }

    /**
     * Async Task class for getting back the geocode address from lat long
     */
    public class GetAddressTask extends
            AsyncTask<Void, Void, String> {
        /**
         * Coordinates to look up, fixed when the task is constructed.
         */
        double lat,longi;
        public GetAddressTask(double lat,double longi){
            this.lat=lat;
            this.longi=longi;
        }
        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread because the geocoder lookup blocks.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            String addressStr = "";
            try {
                // Asks for at most one result. An empty list makes get(0) throw, and the last
                // catch turns that into the fallback text.
                List<Address> addresses = geocoder.getFromLocation(lat,longi, 1);
                String addressSt = addresses.get(0).getAddressLine(0);
                String secondLine = addresses.get(0).getAddressLine(1);
                // The two address lines are joined only when both exist; locality, state and
                // country are then appended, each after a comma. For example, "MG Road" with no
                // second line, plus Bengaluru, Karnataka and India, gives "MG
                // Road,Bengaluru,Karnataka,India". A null first line makes the text start with a
                // comma.
                if(addressSt!=null && secondLine!=null){
                    addressSt = addressSt+","+secondLine;
                }
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String locality = addresses.get(0).getLocality();
                String featureName = addresses.get(0).getFeatureName();
                addressStr = "";
                if(addressSt!=null){
                    addressStr = addressSt;
                } if(locality!=null){
                    addressStr = addressStr+","+locality;
                } if(state!=null){
                    addressStr = addressStr+","+state;
                } if(country!=null){
                    addressStr = addressStr+","+country;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // The fallback text has no comma piece matching a city key, so the callback
                // displays it but requests no rides.
                addressStr = "Unable to fetch your location";
            } catch (IllegalArgumentException ex){
                ex.printStackTrace();
                addressStr = "Unable to fetch your location";
            } catch (Exception ex){
                ex.printStackTrace();
                addressStr = "Unable to fetch your location";
            }
            return addressStr;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String addressString) {
            // Runs on the main thread, so the callback may update views.
            callBackDataFromAsyncTask(addressString);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(context, msgStr,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * When the device is offline, the generic internet message replaces errorMsg, so the caller's
     * text appears only while a network is available.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj
                .getNetworkStatus(context);
        if (!isNetworkAvailable) {
            displayMyToastMsg("There is an issue with the internet, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }
    /**
     * Fetches the rides URL in the background and passes the text to
     * GetAllAvailable360RidesTaskResult. The progress dialog is shown only when the "login"
     * preference is true, and the same preference decides whether it is dismissed on success.
     */
    private class GetAllAvailable360RidesTask extends
            AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait, loading rides...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            if(sharedPreferences.getBoolean("login",false)) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... postURL) {
            String results = null;
            try {
                // ConnectException and SocketTimeoutException are subclasses of IOException, so
                // they must be caught before it to keep their own codes. onPostExecute turns each
                // code string into a message with ErrorMessageClass.displayToastMessage.
                results = downloadContent(postURL[0]);
            } catch(ConnectException connectEx) {
                isExceptionCame = true;
                results = "400";
            } catch(SocketTimeoutException sockTimeEx) {
                isExceptionCame = true;
                results = "401";
            } catch(IOException ioE) {
                isExceptionCame = true;
                results = "402";
            } catch(NullPointerException nullPointeEx) {
                isExceptionCame = true;
                results = "404";
            } catch(NumberFormatException numFormatEx) {
                isExceptionCame = true;
                results = "405";
            } catch(Exception e) {
                isExceptionCame = true;
                results = "403";
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            //Once the task is complete dismiss the dialog
            if(isExceptionCame) {
                // The flag is reset before anything else so the next task starts with it clear. On
                // this path the result is an error code, not a response body, so parsing is
                // skipped.
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                if(sharedPreferences.getBoolean("login",false)) {
                    dialog.dismiss();
                }
                GetAllAvailable360RidesTaskResult(result);
            }
        }
    }

    /**
     * Shows a shortened address, keeps the full one for the query, and requests rides only when a
     * comma-separated piece, lowercased, equals a citymap key. For example, "MG
     * Road,Bengaluru,Karnataka,India" matches on "bengaluru". " Bengaluru" with a leading space
     * would not match, because pieces are not trimmed. A null address does nothing.
     */
    public void callBackDataFromAsyncTask(String address) {
        boolean cityflag = false;
        if(address!=null){
            currLocTv.setText(RideValidations.getTruncatedLocationStr(address));
            currentAddr = address;
            String myaddr[] = address.split(",");
            for(int i = 0;i<myaddr.length;i++){
                if(citymap.containsKey(myaddr[i].toLowerCase())){
                    cityflag = true;
                    break;
                }
            }
            if(!cityflag){
                return;
            }
            // The whole address is passed, but loadTripsAroundMyPlace only checks that it is not
            // empty; the query itself uses currentAddr, set above.
            loadTripsAroundMyPlace(address);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks GPS again every time the fragment returns to the foreground, so turning location
        // on in settings takes effect on the next resume.
        isGPSEnabled();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // Releases the client created by enableLoc before the fragment is destroyed.
        super.onDestroy();
    }

    public boolean checkNetworkAvailabilty(){
        NetworkStatus networkStatClassObj = new NetworkStatus();
        return networkStatClassObj.getNetworkStatus(context);
    }

    /**
     * Stores the GPS state under "onloc". With GPS off, it starts the location settings request.
     * With GPS on, it reads the stored coordinates after 10 ms and draws them if both are nonzero.
     * Any exception is swallowed, and nothing else happens on that path.
     */
    public void isGPSEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mEditor = sharedPreferences.edit();
            mEditor.putBoolean("onloc",gps_enabled);
            mEditor.commit();
            if (!gps_enabled) {
                enableLoc();
            } else {
                // The Handler is bound to the calling thread's looper, which for onResume is the
                // main thread, so the runnable may update the map.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                myLat1 = sharedPreferences.getFloat("latitude", 0f);
                                myLongi1 = sharedPreferences.getFloat("longitude", 0f);
                                if(myLat1!=0 && myLongi1!=0){
                                    populateMyLocationFromLocalMemory(myLat1, myLongi1);
                                }
                            }
                        }, 10);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Disconnects any earlier client, builds a new one and asks Google Play services whether the
     * location settings meet a high-accuracy request. Connecting is asynchronous: the settings
     * answer arrives in the callback below, and when the client connects, onConnected calls
     * setUpMap, which uses the mLocationRequest stored here.
     */
    private void enableLoc() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d("Location error ", "");
            }
        }).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for updates every 30 seconds, and no more often than every 5 seconds.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        mLocationRequest = locationRequest;
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        //Success location is on.
                        //Currently needs to do nothing.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult((Activity) context, REQUEST_LOCATION);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        // Nothing to do now
                        break;
                }
            }
        });
    }
    /**
     * Creates a listener that writes each location fix into the "userData" preferences as floats,
     * under the same keys that isGPSEnabled and onCreateView read. It then requests updates with
     * the client and request from enableLoc, and requests nothing unless both exist. If the
     * request needs user action, a resolution is started with request code 100. Exceptions are
     * logged and swallowed.
     */
    private void setUpMap() {

        try {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    SharedPreferences sharedpreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        // The double passes through its text form into a float, so the stored
                        // coordinates keep only float precision, about seven significant digits.
                        editor.putFloat("latitude", Float.parseFloat("" + lat));
                        editor.putFloat("longitude", Float.parseFloat("" + lon));
                        editor.commit();
                    }

                }
            };

            if (mLocationRequest != null && googleApiClient != null) {
                PendingResult<com.google.android.gms.common.api.Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, listener);
                result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(com.google.android.gms.common.api.Status status) {

                        if (status.isSuccess()) {
                            Log.e("Result", "success 4");
                        } else if (status.hasResolution()) {
                            // Google provides a way to fix the issue
                            try {
                                status.startResolutionForResult(
                                        (Activity) context,
                                        100);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                gps = new GPSTracker(context);
                gps.canGetLocation();
            }
        } catch (Exception e) {
            Log.v("360RIDE","in MainActivity exception: ");
            e.printStackTrace();
        }
    }
    /**
     * Assigned in setUpMap, so it stays null until the client has connected at least once.
     */
    LocationListener listener;

}
