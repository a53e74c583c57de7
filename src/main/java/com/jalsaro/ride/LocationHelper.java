/*
 * Wraps a Google Play services location client that is bound to an activity. createLocation builds
 * the client and connectLocation/disconnectLocation drive it. onConnected then starts
 * high-accuracy updates, reads the last known fix, saves it to the "userData" preferences and
 * starts a web geocoding lookup whose answer is saved through callBackDataFromAsyncTask. Updates
 * only land in locationVal; updateLocations later reverse-geocodes that fix with the platform
 * Geocoder, shows the text in the supplied TextView and passes it to the activity's
 * OnLocationObtainedListener. The static latitude and longitude are shared by every instance, and
 * the context must be a FragmentActivity implementing the listener, or the casts throw
 * ClassCastException.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    /**
     * Key names that match the literal keys under which the coordinates are written to the
     * "userData" preferences.
     */
    public static final String lat = "latitude";
    public static final String longi = "longitude";
    /**
     * Preference key under which callBackDataFromAsyncTask stores the geocoded address text.
     */
    public static final String Address = "address";
    /**
     * Static, so all helpers write the same pair: set from the last known fix in onConnected and
     * from parsed strings in callBackDataFromAsyncTask.
     */
    static double latitude;
    static double longitude;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    private final Context mContext;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest fix from the update stream; it stays null until the first onLocationChanged call.
     */
    private Location locationVal;
    private LocationRequest mLocationRequest;
    /**
     * May be null, in which case updateLocations does nothing at all.
     */
    private final TextView textViewToLoad;
    /**
     * The activity itself, cast in the constructor; it receives the address together with the
     * coordinates of the fix it came from.
     */
    private OnLocationObtainedListener mPaerntCallBack;

    public interface OnLocationObtainedListener{

        /**
         * address may be an empty string when geocoding found nothing; lat and longi are
         * Double.toString values of the fix.
         */
        void onLocationObtained(String address, String lat, String longi);

    }


    /**
     * Casting the context here makes construction fail with ClassCastException when the context
     * does not implement OnLocationObtainedListener.
     */
    public LocationHelper(Context context, TextView textViewToLoad) {
        mPaerntCallBack = (OnLocationObtainedListener)context;
        mContext = context;
        this.textViewToLoad = textViewToLoad;
    }

    /**
     * Builds a fresh helper on every call; no instance is cached or shared.
     */
    public static synchronized LocationHelper getInstance(Context context, TextView textViewToLoad) {
        return new LocationHelper(context, textViewToLoad);
    }

    /**
     * Must run before connectLocation, which does nothing while the client is null.
     * enableAutoManage ties the client to the activity's lifecycle under the given client id, so
     * the context has to be a FragmentActivity. A second call keeps the existing client and only
     * replaces the request object.
     */
    public void createLocation() {

        mLocationRequest = LocationRequest.create();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .enableAutoManage((FragmentActivity) mContext, 34992 /* clientId */, this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    public void disconnectLocation() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    public void connectLocation() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }

        int peermission = ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        // Continues only when fine location is granted; otherwise nothing is requested and the
        // connected client stays idle.
        if( peermission == PackageManager.PERMISSION_GRANTED ) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for a fix about every 1000 ms; each one is delivered to onLocationChanged.
            mLocationRequest.setInterval(1000);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // The last known fix can be null right after connecting, for example when none has
            // been cached yet; that case goes to locationChecker to check the device's location
            // settings.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            System.out.println("location is " + location + "0" + peermission);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                sharedpreferences = mContext.getSharedPreferences("userData",
                        0);
                if(sharedpreferences!= null){
                    SharedPreferences.Editor editor = sharedpreferences
                            .edit();

                    // Stored as floats, so only about 7 significant digits survive: a latitude
                    // such as 12.9715987 is saved with its last digits rounded, while the static
                    // fields keep the full double.
                    editor.putFloat("latitude", Float.parseFloat("" + latitude));
                    editor.putFloat("longitude", Float.parseFloat("" + longitude));
                    // commit writes synchronously, so the prefs file exists before getCityName
                    // starts and its result can be saved by callBackDataFromAsyncTask.
                    editor.commit();
                }
                getCityName(location);
            } else
                locationChecker(mGoogleApiClient, (Activity)mContext);

        }
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Only caches the fix; nothing is shown until updateLocations runs.
        locationVal = location;
    }

    public Location getLocation() {
        // Yields null when Play services are not available, even if a fix was cached.
        return servicesConnected() ? locationVal: null;
    }

    public void updateLocations()
    {
        if(textViewToLoad!=null){
            textViewToLoad.setHint("Getting your location...");
            Location loc = getLocation();
            if(loc== null){
                loc = getLocation();
            }
            // With a fix, the "Getting your location..." hint stays until the background lookup
            // finishes.
            if(loc != null){
                getAddress(loc);
            }
            else{
                // Reached when no update has arrived yet or Play services are unavailable.
                textViewToLoad.setHint("Sorry can't find your location");
            }
        }
    }

    private boolean servicesConnected() {

        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        // Only SUCCESS counts; any other result code, such as one asking for a services update,
        // makes getLocation return null.
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }


    }

    private void getAddress(final Location loc)
    {
        new GenericAsyncBackgroundTask<String>(( (Activity)mContext ))
        {
            List<Address> addresses = null;
            @Override
            protected String onRun()
            {

                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

                try {
                    // Any exception is printed and leaves addresses null, so result below stays
                    // the empty string.
                    addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                String result = "";
                // Example: first line "12 Main St", locality "Pune", country "India" gives "12
                // Main St, Pune, India". String.format prints a missing locality or country as
                // "null", and with no address lines the first part is empty.
                if (addresses != null && addresses.size() > 0) {

                    Address address = addresses.get(0);
                    // first address line, locality and country
                    result = String.format("%s, %s, %s",
                            address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                            address.getLocality(),
                            address.getCountryName());

                }
                return result;
            }

            @Override
            protected void onSuccess( String address )
            {
               // An empty result keeps the old text and only changes the hint; the parent callback
               // below runs in both cases, possibly with "".
               if(address!=null && !address.isEmpty())
                    textViewToLoad.setText(address);
                else {
                   textViewToLoad.setHint("Getting help from nasa satellites");
                   Log.d("", "Going for Plan B ");


               }

                // Coordinates come from the fix passed to getAddress, not from the static fields.
                mPaerntCallBack.onLocationObtained(address,Double.toString(loc.getLatitude()),Double.toString(loc.getLongitude()));
            }
        }.execute();

    }

    /**
     * Writes only when the prefs file already exists in the app's data directory. Otherwise neither the
     * prefs nor the static fields change. lat and longi must be numeric strings, or parsing throws
     * NumberFormatException.
     */
    public void callBackDataFromAsyncTask(String address, String lat, String longi) {

        sharedpreferences = mContext.getSharedPreferences("userData",
                0);

        if(sharedpreferences!=null){
            // getSharedPreferences returns an object even before anything is saved, so the XML
            // file itself is checked. getCityName is only started after onConnected has committed
            // coordinates, so on that path the file normally exists.
            File settingsFile = new File(mContext.getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if(settingsFile.exists()){
                SharedPreferences.Editor editor = sharedpreferences
                        .edit();
                editor.putString(Address, address);
                // The static fields keep double precision, while the values written below are
                // parsed separately as floats.
                latitude = Double.parseDouble(lat);
                longitude = Double.parseDouble(longi) ;
                editor.putFloat("latitude", Float.parseFloat(lat));
                editor.putFloat("longitude", Float.parseFloat(longi));
                editor.commit();
            }
        }

    }

    /**
     * Builds a settings check for a high-accuracy request; setAlwaysShow makes the system dialog
     * appear without a "never" option. The result is delivered asynchronously to the callback
     * below, which reads the status code.
     */
    public static void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity){

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: 30 * 1000 is 30 s and 5 * 1000 is 5 s.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    default:
                        break;
                }
            }
        });
    }

    private int checkSelfPermission(String accessCoarseLocation) {
        return 0;
    }

    //Plan B : To check the address
    public void getCityName(final Location location) {
        // A new client for each call; its connection manager is shut down in the finally block of
        // onRun, so it is never reused.
        HttpClient ANDROID_HTTP_CLIENT = new DefaultHttpClient();


        // The coordinates are joined with Double's default toString, e.g. 12.5 and 77.25 give
        // latlng=12.5,77.25.
        final String googleMapUrl =
                "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude() +
                        "," + location.getLongitude() + "&sensor=false";
        Log.d("googleMapUrl", googleMapUrl);

        new SimpleBackgroundTask<String>((Activity) mContext) {
            @Override
            protected String onRun() {
                try {
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 and above; that exception lands in a catch below and the method
                    // yields "".
                    JSONObject result = new JSONObject(ANDROID_HTTP_CLIENT.execute(new HttpGet(googleMapUrl),
                            new BasicResponseHandler()));
                    JSONArray results = result.getJSONArray("results");
                    Log.d("Results of plan B",results.toString());
                    // Returns the formatted_address of the first result that has a non-empty
                    // address_components array and a formatted_address; a result with an empty
                    // components array is skipped.
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        if (obj.has("address_components")) {
                            JSONArray array = obj.getJSONArray("address_components");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject job = array.getJSONObject(j);
                                if (obj.has("formatted_address")) {
                                    return obj.getString("formatted_address");
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    new Throwable().fillInStackTrace().getStackTrace();
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                    new Throwable().fillInStackTrace().getStackTrace();
                } catch (IOException e)
                {

                    e.printStackTrace();
                    new Throwable().fillInStackTrace().getStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    new Throwable().fillInStackTrace().getStackTrace();
                }
                finally {

                    // Runs before either return, so the client's connections are released whether
                    // parsing worked or not.
                    ANDROID_HTTP_CLIENT.getConnectionManager().shutdown();

                }
                // Reached when no result qualifies or something threw; onSuccess then skips the
                // save.
                return "";
            }
            @Override
            protected void onSuccess(String locality) {

                if(locality!=null && !locality.isEmpty()) {
                    if(locality.equalsIgnoreCase("IOE EXCEPTION")){


                        callBackDataFromAsyncTask("","0.0","0.0");

                    }
                    else {




                        // String.valueOf of a double always parses back with Double.parseDouble
                        // and Float.parseFloat, so this path cannot throw NumberFormatException in
                        // callBackDataFromAsyncTask.
                        callBackDataFromAsyncTask(locality, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    }

                }

            }
        }.execute();
    }

}
