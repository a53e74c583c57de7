/*
 * Drives the map screens under Robolectric against the stub backend, the home map and the ride
 * search map. The helpers seed other users' vehicles and ride offers through AppRun.call, set the
 * simulated device fix through the shadow LocationManager, and fetch the GoogleMap inside the
 * fragment that MainActivity's container currently shows. Each test signs up and logs in its own
 * mobile numbers, calls placeDevice before login so the map starts from that fix, then checks
 * markers, the address box, the ride count and the activities started. Backend data is static and
 * stays between tests, so a test that seeds rides near another test's area removes them
 * afterwards.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalsaro.ride.adapters.AvailableRides;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import stubserver.Backend;
import stubserver.Places;

/** Rides around me on the home map (menu row 0) and searching rides on the map (row 3). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /** Another user registers a vehicle and offers a ride for tomorrow from the pickup, as the app sends it. */
    static void offer(String mobile, String vtype, String pickup) throws Exception {
        // The display name takes the digits from index 7 on, so "9800050001" gives "Rider001".
        AppRun.signUp(mobile, "Rider" + mobile.substring(7), "secret1");
        // The vehicle number is KA plus the mobile, for example KA9800050001. The post below
        // reuses it, so the offer refers to the vehicle saved here.
        String vno = "KA" + mobile;
        // vtype is URL-encoded because "4 Wheeler" contains a space. The reply is not checked, so
        // a refused vehicle only shows up when the post fails.
        AppRun.call("threeSixtyPostRideSaveVehicleDetails&userId=" + mobile + "&vnewno=" + vno + "&voldno=NA&vname=Swift&vtype="
                + AppRun.enc(vtype) + "&capacity=1&city=Bangalore&dlNo=DL" + vno + "&rcNo=RC" + vno + "&flag=yes&sendmail=false&facilities=1");
        // Tomorrow in ISO form. It is sent as date, from and to, so the offer covers that single
        // day.
        String day = LocalDate.now().plusDays(1).toString();
        // The exact reply body is asserted, so a seed that fails stops the test here rather than
        // later as a missing marker.
        assertEquals("[{\"result\":\"true\"}]", AppRun.call("threesixtyPostARideNew&city=Bangalore&mobile=" + mobile
                + "&name=Rider&gender=Male&email=r%40mail.example&occupation=NA&pickup=" + AppRun.enc(pickup) + "&drop=Airport&date=" + day
                + "&time=9%3A0%3A00&vehicelName=Swift&vehicleType=" + AppRun.enc(vtype) + "&vehicleNo=" + vno + "&rate=50&tripType=Within%20city"
                + "&seats=1&restricts=0&ticket=UNKNOWN&reqaftrcncl=true&wait=10%20mins&from=" + day + "&to=" + day
                + "&preferred_points=&preferred_times=00%3A00%3A00"));
    }

    /** The device's location provider: on or off, with a fix at lat,lng. */
    static void placeDevice(boolean gpsOn, double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // The fine-location permission is granted on the application, so location reads from any
        // activity of the app are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is switched on before the fix is simulated and set to gpsOn only
        // afterwards. This way the fix is recorded even when the device is left with location off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
    }

    /** The map of the screen shown in the menu's container. */
    static GoogleMap map(Activity main, int mapId) {
        // Only the fragment now in R.id.containerView is searched, so the caller must already show
        // the menu row that holds mapId.
        android.support.v4.app.Fragment shown = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.containerView);
        // The map fragment is a child of the shown fragment, so it is found through the child
        // fragment manager and not the activity's manager.
        return ((SupportMapFragment) shown.getChildFragmentManager().findFragmentById(mapId)).getMap();
    }

    /** The marker at lat,lng with its image, or null. */
    static Marker markerAt(GoogleMap map, double lat, double lng, int icon) {
        // Coordinates are compared with exact double equality, so lat,lng must be the very values
        // the marker was placed with, such as 12.9756,77.6066 for the device pin. The icon
        // resource id tells apart a car, a bike and a pin at one spot.
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lng && m.getIcon().getResourceId() == icon) return m;
        }
        // Callers wait on a non-null result, because markers are added after asynchronous loads.
        return null;
    }

    /**
     * Throws ClassCastException if id does not name a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeMapShowsMeAndTheRidesAroundMe() throws Exception {
        // One 4-wheeler and one 2-wheeler are offered from two Bengaluru pickups, so the map
        // should show one car marker and one bike marker.
        offer("9800050001", "4 Wheeler", "Forum Mall, Koramangala, Bengaluru");
        offer("9800050002", "2 Wheeler", "Indiranagar Metro Station, Indiranagar, Bengaluru");
        AppRun.signUp("9800050003", "Meena", "secret1");
        // The device is placed before login so the home map's first fix is MG Road.
        placeDevice(true, 12.9756, 77.6066); // MG Road
        Activity main = AppRun.login("9800050003", "secret1");
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof HomeMapFragment);
        GoogleMap map = map(main, R.id.map_fragment_id);
        // The bike marker at the Indiranagar position is the last sign that the rides have loaded,
        // so the assertions after it can run.
        AppRun.waitFor(() -> markerAt(map, 12.9784, 77.6386, R.mipmap.map_bike) != null);
        assertEquals("Your Location", markerAt(map, 12.9756, 77.6066, R.mipmap.location_pin).getTitle());
        assertTrue(markerAt(map, 12.9346, 77.6113, R.mipmap.map_car_blue).getSnippet().startsWith("Source: Forum Mall"));
        // The address box reads the device's position, not either pickup.
        assertTrue(text(main, R.id.map_selected_location_tv_id).startsWith("MG Road"));

        // The offer button swaps the container to OfferaRideFragment and records row 2 in the
        // static MainActivity.newPosition.
        main.findViewById(R.id.map_offer_a_ride_button_id).performClick();
        AppRun.waitFor(() -> ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof OfferaRideFragment);
        assertEquals(2, MainActivity.newPosition);
        // Back returns to the home map, so its get-a-ride button exists for the next click.
        main.onBackPressed();
        main.findViewById(R.id.map_get_a_ride_button_id).performClick();
        AppRun.waitFor(() -> ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof GetaRideMapFragment);
        assertEquals(3, MainActivity.newPosition);
    }

    @Test
    public void searchMapCountsRidesByTypePlaceAndFilterThenOpensRideNow() throws Exception {
        // Three offers are in Delhi, two of them at Connaught Place with different vehicle types,
        // and one is at Cyber Hub in Gurgaon, 17 km away.
        offer("9800050011", "4 Wheeler", "Connaught Place, Central Delhi, New Delhi");
        offer("9800050012", "4 Wheeler", "Karol Bagh Metro Station, Karol Bagh, New Delhi");
        offer("9800050013", "2 Wheeler", "Connaught Place, Central Delhi, New Delhi");
        offer("9800050014", "4 Wheeler", "Cyber Hub, DLF Cyber City, Gurgaon");
        // The rating is stored straight into Backend.feedback, with no booking behind it
        // (bookingID NA).
        Backend.Feedback given = new Backend.Feedback(); // a passenger rated Karol Bagh's rider 2
        given.user = "9800050013";
        given.bookingID = given.tmpBookingID = "NA";
        given.reqType = "Req";
        given.rating = 2;
        // rated holds the users the rating applies to, here the Karol Bagh rider 9800050012.
        given.rated.add("9800050012");
        Backend.feedback.add(given);
        AppRun.signUp("9800050015", "Veer", "secret1");
        placeDevice(true, 28.6315, 77.2167); // Connaught Place
        MainActivity main = (MainActivity) AppRun.login("9800050015", "secret1");
        // Row 3 is the search map. Its count and markers depend on the default vehicle type as
        // well as the rating.
        main.showPosition(3);
        // Connaught Place and Cyber Hub (17 km); not Karol Bagh, whose rider is under the rating 3 the search sends
        // the stored position loads first, then its address loads again on a cleared map
        AppRun.waitFor(() -> text(main, R.id.count_texts).equals("2") && text(main, R.id.getaride_map_selected_location_tv_id).startsWith("Connaught Place")
                && map(main, R.id.getaride_map_fragment_id).getMarkers().size() == 2);
        // The 2-wheeler at Connaught Place is not among these two. It appears only once the bike
        // icon is picked below.
        assertTrue(text(main, R.id.getaride_map_selected_location_tv_id).startsWith("Connaught Place"));
        assertEquals(2, map(main, R.id.getaride_map_fragment_id).getMarkers().size());

        // The bike icon switches the vehicle type, leaving the single 2-wheeler, whose marker sits
        // on the device's own coordinates.
        main.findViewById(R.id.map_bike_image_id).performClick();
        AppRun.waitFor(() -> text(main, R.id.count_texts).equals("1"));
        assertTrue(markerAt(map(main, R.id.getaride_map_fragment_id), 28.6315, 77.2167, R.mipmap.map_bike) != null);

        shadowOf(main).clickMenuItem(R.id.filter_id);
        // The Filter dialog lives in the framework fragment manager, not the support one used for
        // the container.
        AppRun.waitFor(() -> main.getFragmentManager().findFragmentByTag("Filter") != null);
        DialogFragment filter = (DialogFragment) main.getFragmentManager().findFragmentByTag("Filter");
        // A radius option is picked and then the filter button applies it.
        filter.getDialog().findViewById(R.id.filter_radius_2_id).performClick();
        filter.getDialog().findViewById(R.id.filter).performClick();
        // After the filter, one car marker remains at Connaught Place. The smaller radius leaves
        // out Cyber Hub, and the type shown is car again rather than bike.
        AppRun.waitFor(() -> text(main, R.id.count_texts).equals("1")
                && markerAt(map(main, R.id.getaride_map_fragment_id), 28.6315, 77.2167, R.mipmap.map_car_blue) != null);
        assertEquals(1, map(main, R.id.getaride_map_fragment_id).getMarkers().size());
        // that ride is taken; the user leaves the app and comes back: the reload finds none, and none is left shown
        Backend.posts.values().removeIf(p -> p.owner.equals("9800050011"));
        // A pause followed by a resume makes the screen reload against the changed backend.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRun.waitFor(() -> text(main, R.id.count_texts).equals("0"));
        assertEquals(0, map(main, R.id.getaride_map_fragment_id).getMarkers().size());

        // the user types once the map has settled: each camera move looks up its address on a thread of its own,
        // and the answer rewrites this box and closes its list
        long settled = System.currentTimeMillis() + 1000;
        AppRun.waitFor(() -> System.currentTimeMillis() > settled);
        // The address box also serves as the place search, an AutoCompleteTextView.
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.getaride_map_selected_location_tv_id);
        search.requestFocus();
        search.setText("cyber");
        // Exactly one suggestion is expected for "cyber".
        AppRun.waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown(); // the suggestions, shown under the box
        // AppRun.waitFor is given an always-true condition only for the pass of main-thread work
        // it runs, so the dropdown is laid out before a row is selected.
        AppRun.waitFor(() -> true);
        search.setListSelection(0);
        // Selecting row 0 and completing acts like a tap on the suggestion, which moves the map to
        // that place.
        search.performCompletion();
        // 28.495,77.089 is the Cyber Hub pickup, now inside the search area around the chosen
        // place.
        AppRun.waitFor(() -> markerAt(map(main, R.id.getaride_map_fragment_id), 28.495, 77.089, R.mipmap.map_car_blue) != null);
        assertEquals("1", text(main, R.id.count_texts));

        main.findViewById(R.id.get_a_ride_now_btn_id).performClick();
        // Ride now starts GetRideNowActivity for a result. The rides found are passed as a
        // Serializable list named "array" inside the "Bundle" extra.
        Intent rideNow = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GetRideNowActivity.class.getName(), rideNow.getComponent().getClassName());
        assertEquals("now", rideNow.getStringExtra("type"));
        ArrayList<?> rides = (ArrayList<?>) rideNow.getBundleExtra("Bundle").getSerializable("array");
        assertEquals("Cyber Hub, DLF Cyber City, Gurgaon", ((AvailableRides) rides.get(0)).getSource());
        // The preferences are written after the click, so the test waits for both keys instead of
        // asserting at once.
        AppRun.waitFor(() -> main.getSharedPreferences("userData", 0).contains("ridevalues")
                && main.getSharedPreferences("userData", 0).contains("rides_offered"));
    }

    @Test
    public void searchMapFindsRidesAroundAnAddressWithAHouseNumber() throws Exception {
        offer("9800050041", "4 Wheeler", "Sector 18 Market, Sector 18, Noida");
        AppRun.signUp("9800050042", "Ira", "secret1");
        // A device address that starts with a house number, "#21", must still give an address and
        // a ride count.
        placeDevice(true, 28.5720, 77.3210); // #21 Atta Market
        MainActivity main = (MainActivity) AppRun.login("9800050042", "secret1");
        main.showPosition(3);
        // The Noida offer is the one ride counted around this address.
        AppRun.waitFor(() -> text(main, R.id.count_texts).equals("1")
                && text(main, R.id.getaride_map_selected_location_tv_id).startsWith("#21 Atta Market"));
        Backend.posts.values().removeIf(p -> p.owner.equals("9800050041")); // the other tests count the rides around Delhi
    }

    @Test
    public void outsideTheServedCitiesServiceIsNotAvailable() throws Exception {
        AppRun.signUp("9800050021", "Isha", "secret1");
        // Mumbai lies outside the served cities, so the home map warns with a toast.
        placeDevice(true, 19.0760, 72.8777); // Mumbai
        MainActivity main = (MainActivity) AppRun.login("9800050021", "secret1");
        AppRun.waitFor(() -> "Service is not available".equals(ShadowToast.getTextOfLatestToast()));
        // Only one marker, the device's own pin, is shown, since no rides load there.
        assertEquals(1, map(main, R.id.map_fragment_id).getMarkers().size());

        main.showPosition(3);
        // The search map shows this text when the place is out of service.
        AppRun.waitFor(() -> text(main, R.id.getaride_map_selected_location_tv_id).equals("No Address Found"));
        // Clears the toast history, so the wait below sees a new toast and not the one from the
        // home map.
        ShadowToast.reset();
        // the user drags the map to 69 km north of Bengaluru's centre: an address there, but out of the 60 km
        map(main, R.id.getaride_map_fragment_id).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(13.6, 77.6)));
        // This second message differs from the one above in the case of "found", and each
        // assertion matches its own text.
        AppRun.waitFor(() -> "Service is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No Address found", text(main, R.id.getaride_map_selected_location_tv_id));
    }

    @Test
    public void searchMapWithLocationOffListensThroughOneClient() throws Exception {
        AppRun.signUp("9800050051", "Dev", "secret1");
        // Location is off, so neither map gets a fix from the provider.
        placeDevice(false, 12.9756, 77.6066);
        MainActivity main = (MainActivity) AppRun.login("9800050051", "secret1");
        main.showPosition(3);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        AppRun.waitFor(() -> shadowOf(lm).getLocationUpdateListeners().size() == 2); // the home map's and the search map's
        // each resume while location is off asks again, through a new client
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRun.waitFor(() -> true);
        // Still two listeners after the resume, so the new client replaces the old listener rather
        // than adding one.
        assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void locationOffAsksToTurnItOnThenTheMapShowsTheFix() throws Exception {
        AppRun.signUp("9800050031", "Ravi", "secret1");
        // Location off makes login ask the user to open the location settings.
        placeDevice(false, 12.9756, 77.6066);
        Activity main = AppRun.login("9800050031", "secret1");
        // peek keeps the intent for the assertion, and get then takes it off the queue to answer
        // it later.
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The result has to come back under request code 199 to reach the code that handles the
        // settings screen.
        assertEquals(199, settings.requestCode);

        // the user turns location on with a fix at Ambience Mall, Gurgaon, and comes back to the map
        AppRun.signUp("9800050032", "Kabir", "secret1"); // who asks for a ride from Cyber Hub tomorrow
        // Unlike the post, the request reply is one JSON object, not an array.
        assertEquals("{\"result\":\"true\"}", AppRun.call("threeSixtyRequestRideEdit&mobile=9800050032&pickup="
                + AppRun.enc("Cyber Hub, DLF Cyber City, Gurgaon") + "&drop=Connaught%20Place&date=" + LocalDate.now().plusDays(1)
                + "&time=9%3A0%3A00&nopsngs=1&btmpid=NA"));
        // The provider is on now, with a fix at Ambience Mall.
        placeDevice(true, 28.505, 77.096);
        // Hands back the settings result as if the user returned from the system screen.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the map reads the stored fix 10 ms after resuming
        GoogleMap map = map(main, R.id.map_fragment_id);
        // The ride request from Cyber Hub shows as a marker with the gender icon, different from
        // the car and bike icons used for offers.
        AppRun.waitFor(() -> markerAt(map, 28.495, 77.089, R.mipmap.map_gender) != null);
        // The device pin moves to the new fix.
        assertEquals("Your Location", markerAt(map, 28.505, 77.096, R.mipmap.location_pin).getTitle());
        assertTrue(text(main, R.id.map_selected_location_tv_id).startsWith("Ambience Mall"));
    }
}
