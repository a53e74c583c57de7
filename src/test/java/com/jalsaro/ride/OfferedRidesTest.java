/*
 * Tests for the driver's side after a ride is posted: helpers create the post, the bookings and
 * any acceptances directly through server calls. The tests then drive A's My offered rides
 * screens, covering accept and reject with ETA and landmark, start and finish with rating, cancel
 * with a reason, the requester's profile, a rating forced after login, and checks made before
 * anything is sent. seenBy reads a rider's booking history from the server, so each test can
 * confirm what the other side sees. The usual order is offer, book, optionally accept, then
 * openOffered and openRide. DAY is shared so every call uses the same ride date.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

    /**
     * Tomorrow as an ISO yyyy-MM-dd date, so the ride is still upcoming when the tests run.
     */
    static final String DAY = LocalDate.now().plusDays(1).toString();

    /** A signs up, adds a vehicle and offers a ride for tomorrow 10:00, as the app sends them; returns the ticket. */
    static String offer(String a) throws Exception {
        AppRun.signUp(a, "Arun", "secret1");
        AppRun.call("threeSixtyPostRideSaveVehicleDetails&userId=" + a + "&vnewno=KA" + a + "&voldno=NA&vname=Swift&vtype=4%20Wheeler"
                + "&capacity=4&city=Bangalore&dlNo=DL" + a + "&rcNo=RC" + a + "&flag=yes&sendmail=false&facilities=1");
        // A ticket of UNKNOWN creates a new post; from and to are both DAY, so exactly one day is
        // posted.
        AppRun.call("threesixtyPostARideNew&city=Bangalore&mobile=" + a + "&name=Arun&gender=Male&email=a%40mail.example&occupation=NA"
                + "&pickup=MG%20Road&drop=ITPL&date=" + DAY + "&time=10%3A0%3A00&vehicelName=Swift&vehicleType=4%20Wheeler&vehicleNo=KA" + a
                + "&rate=50&tripType=Within%20city&seats=3&restricts=0&ticket=UNKNOWN&reqaftrcncl=true&wait=10%20mins&from=" + DAY
                + "&to=" + DAY + "&preferred_points=&preferred_times=00%3A00%3A00");
        // The ticket is read back from Backend by owner, since the call's reply is not parsed.
        return Backend.posts.values().stream().filter(p -> p.owner.equals(a)).findFirst().get().ticket;
    }

    /** B signs up and books a seat on the ride, as RiderProfileActivity sends it. */
    static void book(String b, String name, String ticket) throws Exception {
        AppRun.signUp(b, name, "secret2");
        // bookingId carries the post's ticket, which ties the booking to A's ride.
        AppRun.call("threeSixtyBookMyRideNew&city=Bangalore&mobile=" + b + "&name=" + name + "&gender=Female&email=b%40mail.example"
                + "&pickup=MG%20Road&drop=ITPL&date=" + DAY + "&time=10:00:00&nopsngs=1&cabType=Shared,Sedan%20AC&couponId=INVALID&luggage=1"
                + "&advance=0&balance=500&bType=Advanced,Within%20City,listed&source=APP&tripType=Within%20City&bookingId=" + ticket
                + "&cab=postride&flightNo=IND123&flightDelay=10&booking_Mobile=" + b + "&occupation=");
    }

    /** The status of B's booking in B's history of that state (what B's tabs show), or the reason. */
    static String seenBy(String b, String state) throws Exception {
        // state picks the history tab, as "Upcoming", "Past" or "Cancelled" in these tests.
        JSONObject r = new JSONObject(AppRun.call("threeSixtyRequestRideCustomerBookingHistoryNew&userID=" + b
                + "&startCount=0&txnID=NA&state=" + state));
        // When result is "true", this returns the status of the first record in the first group;
        // otherwise it returns the reason text, so callers that may get either use contains.
        return r.getString("result").equals("true") ? r.getJSONArray("records").getJSONArray(0).getJSONObject(0).getString("status")
                : r.getString("reason");
    }

    /** A logs in and taps My Offered Rides; returns the Upcoming tab once its list is in. */
    static Fragment openOffered(String a) throws Exception {
        MainActivity main = (MainActivity) AppRun.login(a, "secret1");
        main.showPosition(7);
        // Waits for the Upcoming tab to exist and hold at least one ride before returning it.
        AppRun.waitFor(() -> tab(main, 0) != null && list(tab(main, 0)).getCount() > 0);
        return tab(main, 0);
    }

    /** The tab at that position (Upcoming, Completed, Cancelled), by the tag its pager adapter gives it. */
    static Fragment tab(Activity main, int position) {
        Fragment host = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.containerView);
        // Pager tabs are found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its fragments.
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.rides_history_pager_id + ":" + position);
    }

    /** Swipes from Upcoming to the tab at that position, a page at a time; returns it. */
    static Fragment swipeTo(Fragment up, int position) {
        // Sets the pager to each page from 1 up to the target in turn, so swipeTo(up, 2) moves
        // through Completed to reach Cancelled.
        for (int page = 1; page <= position; page++) {
            ((ViewPager) up.getParentFragment().getView().findViewById(R.id.rides_history_pager_id)).setCurrentItem(page);
        }
        return tab(up.getActivity(), position);
    }

    static ListView list(Fragment tab) {
        return (ListView) tab.getView().findViewById(R.id.posted_rides_listview_id);
    }

    /** Taps the first ride of the tab's list; returns its details view. */
    static View openRide(Fragment tab) {
        // Taps row 0 with no row view; the details then show inside the tab's own view, which is
        // returned.
        list(tab).performItemClick(null, 0, 0);
        return tab.getView();
    }

    /** Waits until a toast with that text has been shown. */
    static void toast(String text) throws Exception {
        // showedToast matches any toast shown so far, not only the latest one.
        AppRun.waitFor(() -> ShadowToast.showedToast(text));
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptWithEtaAndLandmarkAndRejectRequests() throws Exception {
        String ticket = offer("9800080001");
        book("9800080002", "Bina", ticket);
        book("9800080003", "Chet", ticket);
        Fragment up = openOffered("9800080001");
        // Both bookings are still pending, so the first row's pending count is "2".
        assertEquals("2", text(list(up).getAdapter().getView(0, null, list(up)), R.id.ride_request_pending_count_id));

        View details = openRide(up);
        // Found by a fixed numeric id rather than a resource id.
        details.findViewById(5005).performClick(); // YES on Bina's request
        AlertDialog eta = ShadowAlertDialog.getLatestAlertDialog();
        eta.findViewById(R.id.postaride_time_tv_id).performClick();
        // The time field opens a TimePickerDialog as a separate dialog, so the test waits for it
        // to become the latest dialog.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AutoCompleteTextView landmark = (AutoCompleteTextView) eta.findViewById(R.id.auto_landmar_id);
        landmark.setText("Forum");
        AppRun.waitFor(() -> landmark.getAdapter().getCount() > 0);
        landmark.showDropDown();
        // Reaches the suggestion list through AutoCompleteTextView's private mPopup field, using
        // reflection.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(landmark, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0); // the first suggestion
        eta.findViewById(R.id.eta_ok_button_id).performClick();
        toast("You have accepted 'Bina' request is successful, Thank you!");
        assertEquals("Confirmed", seenBy("9800080002", "Upcoming"));
        Backend.Booking bina = Backend.bookings.values().stream().filter(b -> b.requester.equals("9800080002")).findFirst().get();
        // The 9:45 pick is stored as "9:45:00", and the landmark keeps the suggestion's full
        // address, whose first part is "Forum Mall".
        assertEquals("9:45:00 Forum Mall", bina.eta + " " + bina.landmark.split(",")[0]);

        // The details are shown again after the accept, now counting one accepted request.
        AppRun.waitFor(() -> text(details, R.id.ride_request_accept_count_id).equals("1")); // shown again
        details.findViewById(5013).performClick(); // NO on Chet's request
        toast("Your rejection for 'Chet' request is successful, Thank you!");
        assertTrue(seenBy("9800080003", "Cancelled").contains("Cancelled"));
        // After the rejection the pending count is empty.
        AppRun.waitFor(() -> text(details, R.id.ride_request_count_id).isEmpty()); // shown again, nothing pending
        // The details view must stay open after both answers.
        assertEquals(View.VISIBLE, details.findViewById(R.id.posted_ride_details_scroll_view_rlyt_id).getVisibility());
    }

    /** A accepts B's booking, as the accept popup sends it. */
    static void accept(String a, String b, String ticket) throws Exception {
        // The booking's btmpid is read from Backend, because the accept call needs it.
        String btmpid = Backend.bookings.values().stream().filter(x -> x.requester.equals(b)).findFirst().get().btmpid;
        // cancelRideType=Yes with a fixed eta and landmark accepts the booking, as the accept
        // popup would send it.
        AppRun.call("threeSixtyPostRideCancelBookingNew&userID=" + a + "&mobile=" + b + "&txnID=NA&tmpBookingID=" + btmpid
                + "&cancelRideType=Yes&reason=NA&ticket=" + ticket + "&seats=1&psngType=Rider&eta=9:30:00&landmark=Not%20Available");
    }

    @Test
    public void startFinishAndRateTheRide() throws Exception {
        String ticket = offer("9800080011");
        book("9800080012", "Bina", ticket);
        accept("9800080011", "9800080012", ticket);
        Fragment up = openOffered("9800080011");
        View details = openRide(up);
        Button startStop = (Button) details.findViewById(R.id.ride_start_stop_button_id);
        // With one accepted booking, the start button is shown.
        assertEquals(View.VISIBLE, startStop.getVisibility());
        assertEquals("START THE RIDE", startStop.getText().toString());
        startStop.performClick();
        toast("Your ride is started");
        // After start, the post's status is Running.
        assertEquals("Running", Backend.posts.get(ticket).status); // started, not finished
        assertEquals("FINISH THE RIDE", startStop.getText().toString());
        startStop.performClick();
        toast("Your ride is completed successfully");
        // After finish, B's Past history shows the booking as Completed.
        assertEquals("Completed", seenBy("9800080012", "Past"));

        // Finishing opens the feedback screen.
        Activity rate = AppRun.next(up.getActivity());
        // Leaving without a rating is refused with a toast, and the screen stays open.
        rate.findViewById(R.id.feedback_back_imgToolIcon).performClick();
        toast("Please submit your feedback");
        assertFalse(rate.isFinishing());
        rate.findViewById(R.id.ride_rating_4_id).performClick();
        rate.findViewById(R.id.late_arrival_id).performClick();
        ((EditText) rate.findViewById(R.id.feedback_comments_et_id)).setText("Smooth ride");
        rate.findViewById(R.id.btn_submit).performClick();
        toast("Thank you for sharing your feedback!");
        assertTrue(rate.isFinishing());
        Backend.Feedback given = Backend.feedback.get(Backend.feedback.size() - 1);
        // The stored feedback holds the ticket as bookingID, rating 4, subCategory 1, the comment,
        // and B in the rated list.
        assertEquals(ticket + " 4 1 Smooth ride [9800080012]", given.bookingID + " " + given.rating + " " + given.subCategory + " "
                + given.comments + " " + given.rated);
        // Restarting the feedback screen with the same intent must load the saved comment back
        // into the form.
        Activity again = AppRun.start(rate.getIntent()); // the saved rating comes back
        AppRun.waitFor(() -> text(again, R.id.feedback_comments_et_id).equals("Smooth ride"));

        Fragment completed = swipeTo(up, 1);
        AppRun.waitFor(() -> list(completed).getCount() == 1);
        // The completed ride moves to the Completed tab and keeps its one accepted request.
        assertEquals("1", text(openRide(completed), R.id.ride_request_accept_count_id));
    }

    @Test
    public void cancelTheRideWithAReason() throws Exception {
        String ticket = offer("9800080021");
        book("9800080022", "Bina", ticket);
        // The static flag is set before the screen opens, so the history screen must load with it
        // already true.
        MyPostRidesHistoryFragment.isPostEdited = true; // the screen opens while an edit's flag is still set
        Fragment up = openOffered("9800080021");
        View cancel = openRide(up).findViewById(R.id.ride_cancel_post_tv_id);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) reasons.findViewById(R.id.cancel_reason_2)).setChecked(true);
        reasons.findViewById(R.id.cancel_ok_button_id).performClick();
        toast("Your ride is cancelled, Thank you!");
        assertEquals("Cancelled Vehicle break-down", Backend.posts.get(ticket).status + " " + Backend.posts.get(ticket).cancelReason);
        assertTrue(seenBy("9800080022", "Cancelled").contains("Cancelled"));
        // After the cancel, Upcoming reloads with nothing left and shows this toast.
        toast("No records found"); // Upcoming reloaded: nothing left

        Fragment cancelled = swipeTo(up, 2);
        // The cancelled ride appears once in the Cancelled tab.
        AppRun.waitFor(() -> list(cancelled).getCount() == 1);
    }

    @Test
    public void requesterProfileWithPhoto() throws Exception {
        String ticket = offer("9800080031");
        book("9800080032", "Bina", ticket);
        Fragment up = openOffered("9800080031");
        // Found by a fixed numeric id rather than a resource id; tapping it opens the requester's
        // profile.
        openRide(up).findViewById(5008).performClick(); // Bina's row
        Activity profile = AppRun.next(up.getActivity());
        assertEquals("Bina", text(profile, R.id.requester_profile_name_tv_id));
        assertEquals("1", text(profile, R.id.requested_seats_tv_id));
        assertEquals("MG Road", text(profile, R.id.rider_from_place_tv_1_id));
        ImageView photo = (ImageView) profile.findViewById(R.id.requester_profile_img_id);
        // A resource id of -1 means the drawable was not loaded from an app resource, so the photo
        // is the one downloaded and decoded from the server.
        AppRun.waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() == -1); // the server's photo, decoded
    }

    @Test
    public void ratingIsForcedAfterLoginWhenTheServerSaysSo() throws Exception {
        String ticket = offer("9800080041");
        book("9800080042", "Bina", ticket);
        accept("9800080041", "9800080042", ticket);
        // Start, then Finish, are sent directly in that order, so the ride ends with a rating due.
        for (String step : new String[]{"Start", "Finish"}) {
            AppRun.call("threeSixtyPostRideStartOrFinishRide&userID=9800080041&txnID=NA&ticket=" + ticket + "&startOrFinish=" + step
                    + "&rideDate=" + DAY);
        }
        MainActivity main = (MainActivity) AppRun.login("9800080041", "secret1");
        main.showPosition(3);
        AppRun.waitFor(() -> main.findViewById(R.id.get_a_ride_now_btn_id) != null);
        // The button fetches the settings, and the pending rating is stored as post_feedback "No".
        main.findViewById(R.id.get_a_ride_now_btn_id).performClick(); // fetches the settings, with the pending rating
        SharedPreferences prefs = main.getSharedPreferences("userData", 0);
        AppRun.waitFor(() -> prefs.getString("post_feedback", "").equals("No"));
        main.showPosition(2); // Offer a Ride asks for the rating first
        // Opening Offer a ride must start FeedbackActivity before anything else.
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity().getComponent().getClassName().endsWith(".FeedbackActivity"));
        Activity rate = AppRun.next(main);
        rate.findViewById(R.id.ride_rating_5_id).performClick();
        ((EditText) rate.findViewById(R.id.feedback_comments_et_id)).setText("Clean & on time");
        rate.findViewById(R.id.btn_submit).performClick();
        toast("Thank you for sharing your feedback!");
        assertEquals("Clean & on time", Backend.feedback.get(Backend.feedback.size() - 1).comments);
        // After submitting, the flag flips to "Yes" both locally and on the server.
        assertEquals("Yes", prefs.getString("post_feedback", ""));
        assertFalse(Backend.users.get("9800080041").postFeedbackDue);
        // The feedback screen returns actiontype "7" to its caller.
        assertEquals("7", shadowOf(rate).getResultIntent().getStringExtra("actiontype"));
    }

    @Test
    public void checksBeforeAnythingIsSent() throws Exception {
        String ticket = offer("9800080051");
        book("9800080052", "Bina", ticket);
        Fragment up = openOffered("9800080051");
        View details = openRide(up);
        // With no booking accepted yet, the start button stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.ride_start_stop_button_id).getVisibility()); // none accepted
        details.findViewById(5005).performClick(); // YES: the pick-up time starts at now, left unsent
        AlertDialog eta = ShadowAlertDialog.getLatestAlertDialog();
        // The pick-up time field is prefilled with a time such as "09:45 AM".
        assertTrue(((TextView) eta.findViewById(R.id.postaride_time_tv_id)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        eta.dismiss();
        details.findViewById(R.id.ride_cancel_post_tv_id).performClick(); // cancel, but no reason chosen
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        reasons.findViewById(R.id.cancel_ok_button_id).performClick();
        toast("Please select the reason for cancellation");
        // With no reason chosen, the reasons dialog stays open.
        assertTrue(reasons.isShowing());
        // Nothing was sent, so both the post and B's booking are still Pending.
        assertEquals("Pending Pending", Backend.posts.get(ticket).status + " " + seenBy("9800080052", "Upcoming"));
    }
}
