package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import stubserver.Backend;

/** My offered rides (menu row 7): A's post with B's bookings, run through A's screens. */
@RunWith(RobolectricTestRunner.class)
public class OfferedRidesTest {

    static final String DAY = LocalDate.now().plusDays(1).toString();

    /** A signs up, adds a vehicle and offers a ride for tomorrow 10:00, as the app sends them; returns the ticket. */
    static String offer(String a) throws Exception {
        AppRun.signUp(a, "Arun", "secret1");
        AppRun.call("threeSixtyPostRideSaveVehicleDetails&userId=" + a + "&vnewno=KA" + a + "&voldno=NA&vname=Swift&vtype=4%20Wheeler"
                + "&capacity=4&city=Bangalore&dlNo=DL" + a + "&rcNo=RC" + a + "&flag=yes&sendmail=false&facilities=1");
        AppRun.call("threesixtyPostARideNew&city=Bangalore&mobile=" + a + "&name=Arun&gender=Male&email=a%40mail.example&occupation=NA"
                + "&pickup=MG%20Road&drop=ITPL&date=" + DAY + "&time=10%3A0%3A00&vehicelName=Swift&vehicleType=4%20Wheeler&vehicleNo=KA" + a
                + "&rate=50&tripType=Within%20city&seats=3&restricts=0&ticket=UNKNOWN&reqaftrcncl=true&wait=10%20mins&from=" + DAY
                + "&to=" + DAY + "&preferred_points=&preferred_times=00%3A00%3A00");
        return Backend.posts.values().stream().filter(p -> p.owner.equals(a)).findFirst().get().ticket;
    }

    /** B signs up and books a seat on the ride, as RiderProfileActivity sends it. */
    static void book(String b, String name, String ticket) throws Exception {
        AppRun.signUp(b, name, "secret2");
        AppRun.call("threeSixtyBookMyRideNew&city=Bangalore&mobile=" + b + "&name=" + name + "&gender=Female&email=b%40mail.example"
                + "&pickup=MG%20Road&drop=ITPL&date=" + DAY + "&time=10:00:00&nopsngs=1&cabType=Shared,Sedan%20AC&couponId=INVALID&luggage=1"
                + "&advance=0&balance=500&bType=Advanced,Within%20City,listed&source=APP&tripType=Within%20City&bookingId=" + ticket
                + "&cab=postride&flightNo=IND123&flightDelay=10&booking_Mobile=" + b + "&occupation=");
    }

    /** The status of B's first booking in B's history of that state (what B's tabs show), or the reason. */
    static String seenBy(String b, String state) throws Exception {
        JSONObject r = new JSONObject(AppRun.call("threeSixtyRequestRideCustomerBookingHistoryNew&userID=" + b
                + "&startCount=0&txnID=NA&state=" + state));
        return r.getString("result").equals("true") ? r.getJSONArray("records").getJSONArray(0).getJSONObject(0).getString("status")
                : r.getString("reason");
    }

    /** A logs in and taps My Offered Rides; returns the screen once the Upcoming list is in. */
    static Fragment openOffered(String a) throws Exception {
        MainActivity main = (MainActivity) AppRun.login(a, "secret1");
        main.showPosition(7);
        AppRun.waitFor(() -> list(tab(main, 0)).getCount() > 0);
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    static Fragment tab(Activity main, int position) {
        Fragment host = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.containerView);
        Class<?> kind = new Class<?>[]{MyPostRideUpcomingFragment.class, MyPostRideCompletedFragment.class,
                MyPostRideCancelledFragment.class}[position];
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    static ListView list(Fragment tab) {
        return (ListView) tab.getView().findViewById(R.id.posted_rides_listview_id);
    }

    /** Taps the first ride of the tab's list; returns its details view. */
    static View openRide(Fragment tab) {
        list(tab).performItemClick(null, 0, 0);
        return tab.getView();
    }

    /** Waits until a toast with that text has been shown. */
    static void toast(String text) throws Exception {
        AppRun.waitFor(() -> ShadowToast.showedToast(text));
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptWithEtaAndLandmarkAndRejectRequests() throws Exception {
        String ticket = offer("9800080001");
        book("9800080002", "Bina", ticket);
        book("9800080003", "Chet", ticket);
        Fragment up = tab(openOffered("9800080001").getActivity(), 0);
        assertEquals("2", text(list(up).getAdapter().getView(0, null, list(up)), R.id.ride_request_pending_count_id));

        View details = openRide(up);
        details.findViewById(5005).performClick(); // YES on Bina's request
        AlertDialog eta = ShadowAlertDialog.getLatestAlertDialog();
        eta.findViewById(R.id.postaride_time_tv_id).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AutoCompleteTextView landmark = (AutoCompleteTextView) eta.findViewById(R.id.auto_landmar_id);
        landmark.setText("Forum");
        AppRun.waitFor(() -> landmark.getAdapter().getCount() > 0);
        landmark.showDropDown();
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(landmark, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0); // taps the first suggestion
        eta.findViewById(R.id.eta_ok_button_id).performClick();
        toast("You have accepted 'Bina' request is successful, Thank you!");
        assertEquals("Confirmed", seenBy("9800080002", "Upcoming"));
        Backend.Booking bina = Backend.bookings.values().stream().filter(b -> b.requester.equals("9800080002")).findFirst().get();
        assertEquals("9:45:00", bina.eta);
        assertTrue(bina.landmark, bina.landmark.startsWith("Forum Mall"));

        AppRun.waitFor(() -> text(details, R.id.ride_request_accept_count_id).equals("1")); // the ride shown again
        details.findViewById(5013).performClick(); // NO on Chet's request
        toast("Your rejection for 'Chet' request is successful, Thank you!");
        assertTrue(seenBy("9800080003", "Cancelled").contains("Cancelled"));
        AppRun.waitFor(() -> text(details, R.id.ride_request_count_id).isEmpty()); // shown again, nothing pending
        assertEquals(View.VISIBLE, details.findViewById(R.id.posted_ride_details_scroll_view_rlyt_id).getVisibility());
    }
}
