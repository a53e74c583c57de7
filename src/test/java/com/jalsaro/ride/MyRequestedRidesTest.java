/*
 * Tests My requested rides for passenger B. offerAndRequest seeds driver A's vehicle and post and
 * B's request through AppRun.call, and may confirm, start or finish the booking as A before B logs
 * in. Each test then opens row 4 and reads the ViewPager tabs: 0 upcoming, 1 completed, 2
 * cancelled. A row is opened to show its detail in the same tab's view. Status labels come from
 * VerticalLabelView, so label() draws the view on a canvas and reads the text from ShadowCanvas.
 * Server effects are checked on the Backend.Booking that offerAndRequest returns, which the
 * backend keeps updating.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.Backend;

/** My requested rides (menu row 4): B's requests, the posts matched to them, edit, cancel, completed rides. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestedRidesTest {

    /**
     * Set by offerAndRequest and read by request and by the start and finish calls, so request
     * must run after an offerAndRequest call.
     */
    static String day; // each test its own day, so a request matches only its own test's post
    /**
     * The request's pickup matches the post's pickup character for character.
     */
    static final String MG_ROAD = "MG Road, Ashok Nagar, Bengaluru, Karnataka, India";

    /** A offers a ride at 9:00 from MG Road (vehicle and post as the app sends them); B asks for one at 9:15 on it. */
    static Backend.Booking offerAndRequest(String a, String b) throws Exception {
        // The offset is the digit at index 8 of A's number plus one day. "9800090011" has '1'
        // there, so 2 days ahead, and "9800090041" gives 5.
        day = LocalDate.now().plusDays(a.charAt(8) - '0' + 1).toString();
        AppRun.signUp(a, "Anil", "pass1234");
        AppRun.signUp(b, "Bala", "pass1234");
        // "KA01" plus the last four digits, for example KA010011 for 9800090011.
        String vno = "KA01" + a.substring(6);
        AppRun.call("threeSixtyPostRideSaveVehicleDetails&userId=" + a + "&vnewno=" + vno + "&voldno=NA&vname=Swift&vtype=4%20Wheeler"
                + "&capacity=4&city=Bangalore&dlNo=DL" + a + "&rcNo=RC" + a + "&flag=yes&sendmail=false&facilities=1");
        // The post offers 3 seats at 9:00 for Rs. 50 a seat, within city.
        AppRun.call("threesixtyPostARideNew&city=Bangalore&mobile=" + a + "&name=Anil&gender=Male&email=anil@mail.example&occupation=NA"
                + "&pickup=" + AppRun.enc(MG_ROAD) + "&drop=" + AppRun.enc("Forum Mall, Koramangala, Bengaluru, Karnataka, India")
                + "&date=" + day + "&time=9%3A0%3A00&vehicelName=Swift&vehicleType=4%20Wheeler&vehicleNo=" + vno + "&rate=50"
                + "&tripType=Within%20city&seats=3&restricts=0&ticket=UNKNOWN&reqaftrcncl=true&wait=10%20mins&from=" + day + "&to=" + day
                + "&preferred_points=&preferred_times=00:00:00");
        // B asks at 9:15 on the same pickup and drop, for one seat.
        request(b, "Forum Mall, Koramangala, Bengaluru, Karnataka, India", "9:15:00");
        // get() throws if the backend stored no booking for B, so a refused request fails the test
        // here.
        return Backend.bookings.values().stream().filter(x -> x.requester.equals(b)).findFirst().get();
    }

    static void request(String b, String drop, String time) throws Exception {
        // The pickup is always MG_ROAD, and only the drop and time change between calls.
        AppRun.call("threeSixtyRequestRideEdit&city=Bangalore&mobile=" + b + "&name=Bala&pickup=" + AppRun.enc(MG_ROAD) + "&drop="
                + AppRun.enc(drop) + "&date=" + day + "&time=" + time + "&gender=Male&nopsngs=1&email=bala%40mail.example"
                + "&cabType=Shared,Sedan%20AC&luggage=0&advance=0&balance=0&bType=Advanced,Within+City,listed&source=APP"
                + "&tripType=Within+City&bookingId=UNKNOWN&cab=NA&flightNo=NA&flightDelay=0&booking_Mobile=" + b + "&couponId=NA&btmpid=NA");
    }

    /** Logs B in and opens My requested rides (menu row 4). */
    static MainActivity openMyRides(String b) throws Exception {
        // The password matches the one given at sign-up.
        MainActivity main = (MainActivity) AppRun.login(b, "pass1234");
        main.showPosition(4);
        return main;
    }

    static Fragment tab(MainActivity main, int position) throws Exception {
        // The pager exists only after row 4's fragment has been added.
        AppRun.waitFor(() -> main.findViewById(R.id.rides_history_pager_id) != null);
        ((ViewPager) main.findViewById(R.id.rides_history_pager_id)).setCurrentItem(position);
        // An always-true wait, used only for the pass of queued work it runs, so the page for
        // position is created before it is looked up.
        AppRun.waitFor(() -> true);
        // Assumes the child fragment list is ordered like the tabs, so index position is the tab
        // at that position.
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView).getChildFragmentManager().getFragments().get(position);
    }

    /** The tab's list once it holds rows. */
    static ListView rows(Fragment tab) throws Exception {
        // The list starts empty and fills after a server call, hence the wait for at least one
        // row.
        ListView list = tab.getView().findViewById(R.id.posted_rides_listview_id);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static View openRow(ListView list, int position) {
        // Builds the row through the adapter with no recycled view. The click then opens the
        // detail in the tab's view, and the row is returned for its label.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    /** The text the first VerticalLabelView under the view draws. */
    static String label(View v) {
        if (v instanceof VerticalLabelView) {
            // The view is laid out at 60x300 before drawing. Without a size it would draw nothing
            // to record.
            Canvas canvas = new Canvas(Bitmap.createBitmap(60, 300, Bitmap.Config.ARGB_8888));
            v.layout(0, 0, 60, 300);
            v.draw(canvas);
            ShadowCanvas drawn = Shadow.extract(canvas);
            // Exactly one recorded text draw counts as the label. Any other number gives null.
            return drawn.getTextHistoryCount() == 1 ? drawn.getDrawnTextEvent(0).text : null;
        }
        // Depth-first, returning the first label found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = label(((ViewGroup) v).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    static TextView withText(View v, String text) {
        // First TextView, depth-first, whose text equals the argument exactly, or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void upcomingShowsTheRequestWithTheMatchedPostAndItsRider() throws Exception {
        offerAndRequest("9800090001", "9800090002");
        MainActivity main = openMyRides("9800090002");
        Fragment upcoming = tab(main, 0);
        View row = openRow(rows(upcoming), 0);
        // WAITING, because A has not confirmed B's request.
        assertEquals("WAITING", label(row));
        // The trip type and the seat count are joined by two spaces.
        assertEquals("Within City  (Requested Seats : 1)", ((TextView) row.findViewById(R.id.ride_trip_type_tv_id)).getText().toString());
        View detail = upcoming.getView();
        assertEquals("WAITING", label(detail.findViewById(R.id.posted_ride_details_title_rlayout_id)));
        // A waiting request can still be edited and cancelled.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ride_post_edit_tv_id).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ride_cancel_post_tv_id).getVisibility());

        ((View) withText(detail, "Anil").getParent()).performClick(); // A's post: the rider's profile, read-only
        Activity profile = AppRun.next(main);
        assertEquals("Anil", ((TextView) profile.findViewById(R.id.rider_profile_name_tv_id)).getText().toString());
        assertEquals("Rs. 50.0/seat", ((TextView) profile.findViewById(R.id.txt_rate_per_seat_id)).getText().toString());
        // The profile is read-only, so the proceed section is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.lin_procced_id).getVisibility());
    }

    @Test
    public void editedSeatsAreKeptByTheServerAndShown() throws Exception {
        Backend.Booking request = offerAndRequest("9800090011", "9800090012");
        MainActivity main = openMyRides("9800090012");
        Fragment upcoming = tab(main, 0);
        openRow(rows(upcoming), 0);
        upcoming.getView().findViewById(R.id.ride_post_edit_tv_id).performClick();
        // Edit starts GetRideNowActivity for a result, marked as coming from My rides.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("myrides", edit.intent.getStringExtra("type"));
        Activity rideNow = AppRun.start(edit.intent);
        // One tap raises the seats from 1 to 2.
        rideNow.findViewById(R.id.ridenow_seats_incr_img_id).performClick();
        rideNow.findViewById(R.id.ridenow_save_btn_id).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.done_booking_tv_id) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_booking_tv_id).performClick();
        // Tapping done in the popup finishes the activity.
        assertTrue(rideNow.isFinishing());
        // The server now holds 2 passengers for the request.
        assertEquals(2, request.psngs);

        // The result is passed back by hand, so the list reloads and the new tab read shows 2
        // seats.
        shadowOf(main).receiveResult(edit.intent, shadowOf(rideNow).getResultCode(), shadowOf(rideNow).getResultIntent());
        View row = rows(tab(main, 0)).getAdapter().getView(0, null, null);
        assertEquals("Within City  (Requested Seats : 2)", ((TextView) row.findViewById(R.id.ride_trip_type_tv_id)).getText().toString());
    }

    @Test
    public void cancelNeedsAReasonThenMovesToCancelledAndToTheRidersPost() throws Exception {
        Backend.Booking request = offerAndRequest("9800090021", "9800090022");
        MainActivity main = openMyRides("9800090022");
        Fragment upcoming = tab(main, 0);
        ListView list = rows(upcoming);
        openRow(list, 0);
        upcoming.getView().findViewById(R.id.ride_cancel_post_tv_id).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // OK without a reason keeps the dialog open and leaves the status Pending.
        reasons.findViewById(R.id.cancel_ok_button_id).performClick();
        assertEquals("Please select the reason for cancellation", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());
        assertEquals("Pending", request.status);

        ((RadioGroup) reasons.findViewById(R.id.cancel_reason_radio_group_id)).getChildAt(0).performClick();
        reasons.findViewById(R.id.cancel_ok_button_id).performClick();
        // Both toasts must appear: the cancel message, then the empty upcoming list once it
        // reloads.
        AppRun.waitFor(() -> ShadowToast.showedToast("Your ride is cancelled, Thank you!") && ShadowToast.showedToast("No records found"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Plan Changed / Trip Cancelled", request.cancelReason);
        // Tab 2 now lists the cancelled request.
        assertEquals("CANCELLED", label(rows(tab(main, 2)).getAdapter().getView(0, null, null)));

        // records[0] of A's upcoming history holds the post first, then its bookings.
        JSONArray post = new JSONObject(AppRun.call("threeSixtyPostRideCustomerBookingHistoryNew&userID=9800090021&state=Upcoming"
                + "&startCount=0&txnID=")).getJSONArray("records").getJSONArray(0); // what A's My offered rides reads
        // vacant stays at the 3 seats posted.
        assertEquals("3", post.getJSONObject(0).getString("vacant"));
        assertEquals("Cancelled", post.getJSONObject(1).getString("status"));
    }

    @Test
    public void completedTabShowsTheRiderToCallAndHisProfile() throws Exception {
        Backend.Booking request = offerAndRequest("9800090031", "9800090032");
        // A is the userID and the ticket is B's booking, shared by the three calls made as A.
        String rider = "&userID=9800090031&txnID=&ticket=" + request.ticket;
        // A accepting B, with cancelRideType=Yes as a Rider. The last test shows that this call
        // makes the request CONFIRMED.
        AppRun.call("threeSixtyPostRideCancelBookingNew" + rider + "&mobile=9800090032&tmpBookingID=" + request.btmpid
                + "&cancelRideType=Yes&seats=1&psngType=Rider&eta=9:10:00&reason=NA&landmark=NA");
        // Start, then Finish on the ride's day, moves the booking to completed.
        AppRun.call("threeSixtyPostRideStartOrFinishRide" + rider + "&startOrFinish=Start&rideDate=" + day);
        AppRun.call("threeSixtyPostRideStartOrFinishRide" + rider + "&startOrFinish=Finish&rideDate=" + day);
        MainActivity main = openMyRides("9800090032");
        Fragment completed = tab(main, 1);
        // Tab 1 is completed.
        assertEquals("COMPLETED", label(openRow(rows(completed), 0)));
        View detail = completed.getView();
        // A completed ride cannot be cancelled.
        assertEquals(View.GONE, detail.findViewById(R.id.ride_cancel_post_tv_id).getVisibility());

        detail.findViewById(7000 + 5).performClick(); // the first match's call button (MyRideCompletedFragment ids 7000 + 9n + 5)
        Intent call = shadowOf(main).getNextStartedActivity();
        // ACTION_CALL dials A's number straight away.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9800090031", call.getDataString());
        ((View) withText(detail, "Anil").getParent()).performClick();
        Activity profile = AppRun.next(main);
        assertEquals("Anil", ((TextView) profile.findViewById(R.id.rider_profile_name_tv_id)).getText().toString());
    }

    @Test
    public void labelsFollowTheStatusAndASavedRequestOpensHere() throws Exception {
        Backend.Booking confirmed = offerAndRequest("9800090041", "9800090042");
        AppRun.call("threeSixtyPostRideCancelBookingNew&userID=9800090041&txnID=&ticket=" + confirmed.ticket + "&mobile=9800090042"
                + "&tmpBookingID=" + confirmed.btmpid + "&cancelRideType=Yes&seats=1&psngType=Rider&eta=9:10:00&reason=NA&landmark=NA");
        // A second request with no matching post, so the list holds one row of each kind.
        request("9800090042", "ITPL, Whitefield, Bengaluru, Karnataka, India", "11:00:00"); // no post goes there
        MainActivity main = (MainActivity) AppRun.login("9800090042", "pass1234");
        MyRidesHistoryFragment.isRideEdited = true; // as GetRideNowActivity leaves it after saving a request; MainActivity then opens row 4
        main.showPosition(4);
        Fragment upcoming = tab(main, 0);
        ListView list = rows(upcoming);
        // The confirmed request comes first and the unmatched one second.
        assertEquals("CONFIRMED", label(list.getAdapter().getView(0, null, null)));
        assertEquals("NO MATCH", label(list.getAdapter().getView(1, null, null)));
        openRow(list, 0);
        // A confirmed request can be neither edited nor cancelled.
        assertEquals(View.GONE, upcoming.getView().findViewById(R.id.ride_post_edit_tv_id).getVisibility());
        assertEquals(View.GONE, upcoming.getView().findViewById(R.id.ride_cancel_post_tv_id).getVisibility());
    }
}
