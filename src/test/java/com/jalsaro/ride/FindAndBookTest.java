/*
 * Tests finding and booking rides through GetRideNowActivity and RiderProfileActivity, with other
 * users' offers and bookings made directly on the Backend through AppRun.call. Screens are built
 * one by one from the intents their callers start, so activity results are handed back by hand
 * with receiveResult, using the intents kept in the two fields. Checks read the screens, the
 * latest toast or dialog, and the Backend's posts, bookings, users and analytics hits, or its
 * booking history replies. Helpers wait on the main looper for searches and replies before each
 * step, and settle waits out the progress dialog.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

import stubserver.Backend;

/** Find and book: a ride requested now or later (GetRideNowActivity) and a seat booked on a posted ride (RiderProfileActivity). */
@RunWith(RobolectricTestRunner.class)
public class FindAndBookTest {

    /**
     * Computed once when the class loads; offerRide posts rides on this date and the date picker
     * is set to it.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    /**
     * Kept by getRide and openProfile so results can later be delivered to the screen that started
     * each activity.
     */
    Intent getRideIntent, profileIntent;

    @Test
    public void rideOfferedByAIsListedForBAndBooked() throws Exception {
        // Asha's offer has two seats at Rs. 50, so Bala can take at most two.
        offerRide("9800060001", "Asha", "KA01AB6001", "MG Road, Ashok Nagar, Bengaluru", "ITPL, Whitefield, Bengaluru");
        AppRun.signUp("9800060002", "Bala", "secret2");
        MainActivity main = (MainActivity) AppRun.login("9800060002", "secret2");
        GetRideNowActivity now = getRide(main, R.id.get_a_ride_now_btn_id);
        pick(now, R.id.ride_now_start_point_id, "MG Road");
        pick(now, R.id.ride_now_end_point_id, "ITPL");
        View row = rowOf(now, "Asha");
        assertEquals("Rs. 50.0/seat", text(row, R.id.ridenow_seats_available_id));
        // The rider's pickup point is the place Bala picked, hence zero kilometres away.
        assertEquals("(0.0 KM Away)", text(row, R.id.ridenow_distance_id));

        RiderProfileActivity profile = openProfile(now, row);
        // Three taps from one seat would give four, but the count stops at the two vacant seats.
        for (int i = 0; i < 3; i++) profile.findViewById(R.id.seats_increment_id).performClick();
        assertEquals("2", text(profile, R.id.required_seats_tv_id)); // no more than the vacant seats
        profile.findViewById(R.id.book_a_ride_proceed_btn).performClick();
        AlertDialog confirmed = confirmation();
        assertEquals("Passenger(s): 2", text(confirmed, R.id.confirm_passengers_count_tv_id));
        confirmed.findViewById(R.id.done_booking_tv_id).performClick();
        // Results travel back by hand: profile to the ride list, then the ride list to Main, which
        // then shows the ride history.
        shadowOf(now).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        shadowOf(main).receiveResult(getRideIntent, shadowOf(now).getResultCode(), shadowOf(now).getResultIntent());
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof MyRidesHistoryFragment);

        // Asha's posted ride must now show no vacant seats, two taken, and Bala's number.
        String offered = AppRun.call("threeSixtyPostRideCustomerBookingHistoryNew&userID=9800060001&startCount=0&txnID=NA&state=Upcoming");
        assertTrue(offered, offered.contains("\"vacant\":\"0\"") && offered.contains("\"tSeats\":\"2\"") && offered.contains("\"phone\":\"9800060002\""));
        // The booking must also have sent a ride_request analytics hit carrying Bala's number.
        AppRun.waitFor(() -> Backend.analytics.stream().anyMatch(h -> h.body().contains("ride_request") && h.body().contains("9800060002")));
    }

    @Test
    public void unmatchedRideLaterRequestIsSavedForTheChosenTime() throws Exception {
        AppRun.signUp("9800060003", "Chitra", "secret3");
        MainActivity main = (MainActivity) AppRun.login("9800060003", "secret3");
        GetRideNowActivity later = getRide(main, R.id.get_a_ride_later_btn_id);
        pick(later, R.id.ride_now_start_point_id, "Connaught Place");
        pick(later, R.id.ride_now_end_point_id, "Karol Bagh");
        // No offer covers these places, so the list is hidden and the save-request button is shown
        // instead.
        View save = later.findViewById(R.id.ridelater_save_btn_id);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.ridenow_rides_listview).getVisibility());
        save.performClick();
        // Saving without a date and time is refused with a toast.
        assertEquals("Please select date and time", ShadowToast.getTextOfLatestToast());

        later.findViewById(R.id.ridenow_start_time_tv_id).performClick();
        // The date picker is a DialogFragment added asynchronously, so the test waits until it is
        // attached.
        AppRun.waitFor(() -> later.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog date = (DatePickerDialog) picker(later, "datePicker");
        // DatePicker months count from 0 while LocalDate months count from 1; for a March date
        // getMonthValue gives 3 and updateDate gets 2.
        date.updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is looked up only after the date dialog has closed.
        AppRun.waitFor(() -> !date.isShowing());
        TimePickerDialog time = (TimePickerDialog) picker(later, "timePicker");
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(); // the search again, for the chosen time
        // One tap raises the count from one to the two passengers the confirmation shows.
        later.findViewById(R.id.ridenow_seats_incr_img_id).performClick();
        save.performClick();
        AlertDialog confirmed = confirmation();
        assertEquals("Passenger(s): 2", text(confirmed, R.id.confirm_passengers_count_tv_id));
        confirmed.findViewById(R.id.done_booking_tv_id).performClick();
        assertTrue(later.isFinishing());

        String requests = AppRun.call("threeSixtyRequestRideCustomerBookingHistoryNew&userID=9800060003&startCount=0&txnID=NA&state=Upcoming");
        // The saved request has no ride ticket yet and keeps the place, the 10:30 AM time and two
        // passengers.
        assertTrue(requests, requests.contains("\"ticket\":\"UNKNOWN\"") && requests.contains("Connaught Place")
                && requests.contains("\"time\":\"10:30 AM\"") && requests.contains("\"psngs\":\"2\""));
    }

    @Test
    public void bookingMoreSeatsThanAreStillVacantIsRefused() throws Exception {
        offerRide("9800060004", "Deepa", "KA01AB6004", "Forum Mall, Koramangala, Bengaluru", "Infosys Campus, Electronic City, Bengaluru");
        AppRun.signUp("9800060005", "Esha", "secret5");
        AppRun.signUp("9800060006", "Farid", "secret6");
        MainActivity main = (MainActivity) AppRun.login("9800060005", "secret5");
        GetRideNowActivity now = getRide(main, R.id.get_a_ride_now_btn_id);
        pick(now, R.id.ride_now_start_point_id, "Forum Mall");
        pick(now, R.id.ride_now_end_point_id, "Infosys");
        RiderProfileActivity profile = openProfile(now, rowOf(now, "Deepa"));
        // Asks for two seats while both are still vacant.
        profile.findViewById(R.id.seats_increment_id).performClick();
        // meanwhile another passenger takes one of the two seats
        String ticket = Backend.posts.values().stream().filter(p -> p.owner.equals("9800060004")).findFirst().get().ticket;
        // Farid books one seat straight on the backend, leaving one vacant before Esha proceeds.
        AppRun.call("threeSixtyBookMyRideNew&mobile=9800060006&booking_Mobile=9800060006&nopsngs=1&cab=postride&bookingId=" + ticket);
        profile.findViewById(R.id.book_a_ride_proceed_btn).performClick();
        settle();
        assertEquals("All rides are full, please try for different date or time!", ShadowToast.getTextOfLatestToast());
        // The refused request must leave no booking for Esha and keep the profile screen open.
        assertFalse(Backend.bookings.values().stream().anyMatch(b -> b.requester.equals("9800060005")));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void unverifiedUserCannotRequest() throws Exception {
        AppRun.signUp("9800060007", "Gita", "secret7");
        // Set after signUp, which verified the account, so the next login sees the document check
        // as pending.
        Backend.users.get("9800060007").postRideVerify = "0"; // documents not yet checked
        GetRideNowActivity now = getRide((MainActivity) AppRun.login("9800060007", "secret7"), R.id.get_a_ride_now_btn_id);
        now.findViewById(R.id.ridenow_save_btn_id).performClick();
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog(), R.id.generic_popup_text_id).contains("You are not a verified user"));
    }

    @Test
    public void unratedRideIsRatedBeforeARequest() throws Exception {
        AppRun.signUp("9800060008", "Hari", "secret8");
        // With a rating due, opening Get a Ride starts the feedback screen, marked as a request,
        // instead of the search.
        Backend.users.get("9800060008").reqFeedbackDue = true; // a finished ride not yet rated
        GetRideNowActivity held = getRide((MainActivity) AppRun.login("9800060008", "secret8"), R.id.get_a_ride_now_btn_id);
        Intent rate = shadowOf(held).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("Request", rate.getStringExtra("reqtype"));
    }

    /** The rider signs up, registers a car and offers two seats for tomorrow 10:30 at Rs. 50, as their phone would. */
    static void offerRide(String mobile, String name, String vehicleNo, String pickup, String drop) throws Exception {
        // All riders use the same password, since these tests never log in as the rider.
        AppRun.signUp(mobile, name, "secret1");
        // The vehicle is saved before the ride is posted, and its number is repeated in the post.
        AppRun.call("threeSixtyPostRideSaveVehicleDetails&userId=" + mobile + "&vnewno=" + vehicleNo + "&voldno=NA&vname=Swift"
                + "&vtype=4%20Wheeler&capacity=4&city=Bangalore&dlNo=DL" + mobile + "&rcNo=RC" + mobile + "&flag=yes&sendmail=true&facilities=1");
        AppRun.call("threesixtyPostARideNew&city=Bangalore&mobile=" + mobile + "&name=" + name + "&pickup=" + AppRun.enc(pickup)
                + "&drop=" + AppRun.enc(drop) + "&date=" + TOMORROW + "&time=10%3A30%3A00&gender=Female&email=r@mail.example"
                + "&vehicelName=Swift&vehicleType=4%20Wheeler&vehicleNo=" + vehicleNo + "&rate=50&tripType=Within%20city&seats=2"
                + "&restricts=2&ticket=UNKNOWN&reqaftrcncl=true&wait=10%20mins&from=" + TOMORROW + "&to=" + TOMORROW
                + "&preferred_points=&preferred_times=00:00:00&occupation=Student");
    }

    /** Get a Ride (menu row 3), then "Ride now" or "Ride later", once the settings calls it makes have answered. */
    GetRideNowActivity getRide(MainActivity main, int button) throws Exception {
        // The ride buttons appear only after the fragment for row 3 is shown on the looper, hence
        // the wait before the click.
        main.showPosition(3);
        AppRun.waitFor(() -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        SharedPreferences prefs = main.getSharedPreferences("userData", 0);
        // The intent is taken only after the settings replies are stored, so the screen starts
        // with them in place.
        AppRun.waitFor(() -> prefs.contains("ridevalues") && prefs.contains("last_active"));
        getRideIntent = shadowOf(main).getNextStartedActivity();
        return (GetRideNowActivity) AppRun.start(getRideIntent);
    }

    /** Types into a place field and takes the first suggestion, then waits for the search it starts. */
    static void pick(GetRideNowActivity activity, int field, String typed) throws Exception {
        AutoCompleteTextView view = (AutoCompleteTextView) activity.findViewById(field);
        view.requestFocus();
        view.setText(typed);
        // Waits until filtering has produced a list whose first suggestion starts with the typed
        // text.
        AppRun.waitFor(() -> view.getAdapter().getCount() > 0 && view.getAdapter().getItem(0).toString().startsWith(typed));
        view.showDropDown(); // the widget does this itself once the list is filtered, but only in a focused window
        AppRun.waitFor(view::isPopupShowing);
        view.setListSelection(0);
        // Completing with the first suggestion starts the ride search, which settle then waits
        // out.
        view.performCompletion();
        settle();
    }

    /** Taps a listed ride and waits for the rider's details and photo. */
    RiderProfileActivity openProfile(GetRideNowActivity now, View row) throws Exception {
        ListView list = (ListView) now.findViewById(R.id.ridenow_rides_listview);
        // The row's position comes from the tag rowOf set on it.
        list.performItemClick(row, (Integer) row.getTag(), 0);
        profileIntent = shadowOf(now).getNextStartedActivity();
        RiderProfileActivity profile = (RiderProfileActivity) AppRun.start(profileIntent);
        ImageView photo = (ImageView) profile.findViewById(R.id.rider_profile_img_id);
        // Both the rider's offered count and a decoded photo must arrive before the profile is
        // returned.
        AppRun.waitFor(() -> text(profile, R.id.rider_profile_offered_tv_id).equals("Offered : 1") // the rider's photo from its bytes, not the placeholder
                && !shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getDescription().contains("for resource:"));
        assertEquals("Rate per seat : Rs. 50.0", text(profile, R.id.txt_rate_per_seat_id));
        // Loading the profile photo also saves it to external storage under this name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "profile_360.jpeg").isFile());
        return profile;
    }

    /** The listed ride of the named rider (other riders' offers may be listed too). */
    static View rowOf(GetRideNowActivity now, String rider) {
        ListView list = (ListView) now.findViewById(R.id.ridenow_rides_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh by the adapter and tagged with its position for
            // openProfile.
            View row = list.getAdapter().getView(i, null, list);
            row.setTag(i);
            if (text(row, R.id.ridenow_name_id).equals(rider)) return row;
        }
        // Thrown when no listed row carries the rider's name, so a failed search stops the test
        // here.
        throw new AssertionError(rider + "'s ride is not listed");
    }

    static Dialog picker(GetRideNowActivity activity, String tag) {
        // Returns the dialog of the picker fragment added under the given tag.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Waits until no "Please wait" dialog shows. */
    static void settle() throws Exception {
        // Only the latest dialog is looked at; any other dialog showing then ends the wait.
        AppRun.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    static AlertDialog confirmation() throws Exception {
        // Waits for the booking confirmation, which is recognised by its done button.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.done_booking_tv_id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(Object in, int id) {
        // Looks the view up in a View, a Dialog, or otherwise an Activity; any other object fails
        // the cast.
        View v = in instanceof View ? ((View) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
