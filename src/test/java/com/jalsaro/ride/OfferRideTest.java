/*
 * Robolectric tests that drive the Offer a ride form end to end against the stub Backend. Each
 * test first registers a driver and a car through AppRun server calls, logs in and opens the form
 * with offerForm. It then fills the form through its own widgets and pickers, submits with offer,
 * and checks the posts that Backend recorded. Backend.posts is static and shared, so every test
 * uses its own mobile number and filters posts by owner. Helpers must run in order: offerForm,
 * then places and pick, then offer.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class OfferRideTest {

    /**
     * The full address that the places suggestion fills in; the first test asserts the pickup drop
     * text against FORUM after tapping a suggestion.
     */
    static final String MG_ROAD = "MG Road, Ashok Nagar, Bengaluru, Karnataka, India";
    static final String FORUM = "Forum Mall, Koramangala, Bengaluru, Karnataka, India";

    /** Signs up with a car already registered, logs in and opens Offer a ride (row 2) once the settings came. */
    static MainActivity offerForm(String mobile) throws Exception {
        // The name and vehicle number come from the mobile's digits after index 6, so "9800070001"
        // gives "Driver0001" and vehicle "KA01AB0001", which the first test checks in the stored
        // post.
        AppRun.signUp(mobile, "Driver" + mobile.substring(6), "secret1");
        AppRun.call("threeSixtyPostRideSaveVehicleDetails&userId=" + mobile + "&vnewno=KA01AB" + mobile.substring(6)
                + "&voldno=NA&vname=Swift&vtype=4%20Wheeler&capacity=4&city=Bangalore&dlNo=DL12345&rcNo=RC0012345&flag=yes&facilities=1");
        MainActivity main = (MainActivity) AppRun.login(mobile, "secret1");
        // Waits until the settings call has stored a positive maxdays in the userData preferences;
        // the recurring ride check later depends on that value.
        AppRun.waitFor(() -> main.getSharedPreferences("userData", 0).getInt("maxdays", 0) > 0);
        main.showPosition(2);
        VehicleTest.idle();
        // Selects 4 Wheeler so the form uses the car registered above.
        main.findViewById(R.id.postaride_veh_type_4wheeler_id).performClick();
        return main;
    }

    /** Picks a date (and the time with it) through the form's own pickers, as the view with this id opens them. */
    static void pick(FragmentActivity screen, int viewId, Calendar when) {
        // Clicking the view opens the date picker, which is looked up by its fragment tag
        // "datePicker".
        screen.findViewById(viewId).performClick();
        VehicleTest.idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Calendar.MONTH is zero-based, which is the month form DatePickerDialog.updateDate takes.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the start date view goes on to a time picker tagged "timePicker"; the recurring end
        // date picks a date alone.
        if (viewId == R.id.postaride_date_tv_id) {
            TimePickerDialog time = (TimePickerDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
            time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the form handle the picked values, so any validation toast is shown before the
        // caller checks it.
        VehicleTest.idle();
    }

    /**
     * Minutes are always 30, so at(1, 9) is tomorrow at 09:30 and at(-1, 9) is yesterday at 09:30;
     * the edit test relies on this when it looks for "11:30".
     */
    static Calendar at(int days, int hour) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, days);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, 30);
        return when;
    }

    /**
     * Sets both place fields directly, with no suggestion popup.
     */
    static void places(MainActivity screen, String pickup, String drop) {
        ((TextView) screen.findViewById(R.id.postaride_from_palces_autotext_id)).setText(pickup);
        ((TextView) screen.findViewById(R.id.postaride_to_palces_autotext_id)).setText(drop);
    }

    /** Taps Offer Ride and waits for the "posted" popup. */
    static AlertDialog offer(Activity screen) throws Exception {
        screen.findViewById(R.id.postaride_submit_btn_id).performClick();
        // Waits for a dialog that holds the confirm title view, so that no other alert dialog
        // counts as the posted popup.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_booking_title_id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The Upcoming tab of My offered rides, once its list has loaded. */
    static MyPostRideUpcomingFragment upcoming(MainActivity main) throws Exception {
        VehicleTest.idle();
        // The history fragment shown in containerView hosts the tabs as child fragments.
        Fragment history = main.getSupportFragmentManager().findFragmentById(R.id.containerView);
        MyPostRideUpcomingFragment tab = (MyPostRideUpcomingFragment) history.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyPostRideUpcomingFragment).findFirst().get();
        ListView list = (ListView) tab.getView().findViewById(R.id.posted_rides_listview_id);
        // Waits until the Upcoming list has at least one row.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return tab;
    }

    @Test
    public void offeredRideIsPostedAndFoundByAnotherUsersSearch() throws Exception {
        MainActivity main = offerForm("9800070001");
        AutoCompleteTextView drop = (AutoCompleteTextView) main.findViewById(R.id.postaride_to_palces_autotext_id);
        ((TextView) main.findViewById(R.id.postaride_from_palces_autotext_id)).setText(MG_ROAD);
        drop.requestFocus();
        drop.setText("Forum");
        // Waits for the places suggestions to load for the typed "Forum".
        AppRun.waitFor(() -> drop.getAdapter().getCount() > 0);
        drop.showDropDown();
        VehicleTest.idle();
        // Position 0 commits the first suggestion, which should replace "Forum" with the full
        // FORUM address.
        drop.onCommitCompletion(new CompletionInfo(0, 0, null)); // the first suggestion is tapped
        assertEquals(FORUM, drop.getText().toString());
        pick(main, R.id.postaride_date_tv_id, at(1, 9));
        // Single taps on seat plus, rate plus and no smoking show up in the stored post as seats
        // 2, rate 1 and restricts 2.
        main.findViewById(R.id.vehicle_capacity_plus_img_id).performClick();
        main.findViewById(R.id.postaride_rate_plus_img_id).performClick();
        main.findViewById(R.id.restriction_no_smoking_img_id).performClick();
        AlertDialog posted = offer(main);
        assertEquals("Ride posted successfully", ((TextView) posted.findViewById(R.id.confirm_booking_title_id)).getText().toString());
        // The post is found by its owner, since Backend.posts also holds posts from other tests.
        Backend.Post post = Backend.posts.values().stream().filter(p -> p.owner.equals("9800070001")).findFirst().get();
        assertEquals(FORUM + " KA01AB0001 seats 2 rate 1 restricts 2", post.drop + " " + post.vno + " seats " + post.seats + " rate " + post.rate + " restricts " + post.restricts);

        // Done on the popup moves the app to menu position 7, My offered rides.
        posted.findViewById(R.id.done_booking_tv_id).performClick();
        VehicleTest.idle();
        assertEquals(7, MainActivity.newPosition);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof MyPostRidesHistoryFragment);

        AppRun.signUp("9800070002", "Rider0002", "secret1");
        // A second user searches available rides from MG Road; the new post's ticket must appear
        // in the reply.
        String found = AppRun.call("threeSixtyRideGetAllAvailableRidesForMap&userID=9800070002&src=" + AppRun.enc(MG_ROAD));
        assertTrue(found, found.contains(post.ticket));
    }

    @Test
    public void editedRideIsSavedUnderItsTicketAndListed() throws Exception {
        MainActivity main = offerForm("9800070003");
        places(main, MG_ROAD, FORUM);
        pick(main, R.id.postaride_date_tv_id, at(1, 9));
        main.findViewById(R.id.restriction_no_smoking_img_id).performClick();
        main.findViewById(R.id.restriction_no_pet_img_id).performClick();
        ((TextView) main.findViewById(R.id.postaride_preferred_pickups_autotext_id)).setText(MG_ROAD);
        main.findViewById(R.id.pref_pickup_add_img_view_id).performClick();
        offer(main).findViewById(R.id.done_booking_tv_id).performClick();
        MyPostRideUpcomingFragment tab = upcoming(main);
        // Opens the first row's details, where the Edit action is shown.
        shadowOf((ListView) tab.getView().findViewById(R.id.posted_rides_listview_id)).performItemClick(0);
        tab.getView().findViewById(R.id.ride_post_edit_tv_id).performClick();
        // Edit starts PostaRideActivity, which is taken as the next started activity.
        PostaRideActivity edit = (PostaRideActivity) AppRun.next(main);
        VehicleTest.idle();
        // The edit form is prefilled with the car name and its number.
        assertEquals("Swift (KA01AB0003)", ((TextView) edit.findViewById(R.id.postaride_ride_veh_name_edittext_spinner_id)).getText().toString());
        pick(edit, R.id.postaride_date_tv_id, at(1, 11));
        offer(edit).findViewById(R.id.done_booking_tv_id).performClick();
        assertTrue(edit.isFinishing());
        // After the edit the owner still has exactly one post, so the change is saved under the
        // same ticket rather than as a new post.
        List<Backend.Post> posts = Backend.posts.values().stream().filter(p -> p.owner.equals("9800070003")).toList();
        // No smoking plus no pet are stored as restricts 10, and the preferred pickup added above
        // is stored as prefpicks.
        assertEquals("[" + FORUM + " seats 1 at 11:30 restricts 10 via " + MG_ROAD + "]",
                posts.stream().map(p -> p.drop + " seats " + p.seats + " at " + p.time + " restricts " + p.restricts + " via " + p.prefpicks).toList().toString());

        // Back on the main screen, the Upcoming list must reload and show the new 11:30 time.
        VehicleTest.backTo(main);
        ListView list = (ListView) tab.getView().findViewById(R.id.posted_rides_listview_id);
        AppRun.waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ride_date_time_tv_id)).getText().toString().contains("11:30"));
    }

    @Test
    public void autoStaysAWithinCityRideWhenTheAirportTabIsTapped() throws Exception {
        MainActivity main = offerForm("9800070005");
        // Within city is chosen before Auto, and tapping Airport after that must be refused with a
        // toast.
        main.findViewById(R.id.postaride_ride_mode_withincity_tv_id).performClick();
        main.findViewById(R.id.postaride_veh_type_auto_id).performClick();
        ((EditText) main.findViewById(R.id.edt_postaride_ride_veh_name)).setText("KA01AU0005");
        main.findViewById(R.id.postaride_ride_mode_airport_tv_id).performClick();
        assertEquals("Bikes/Auto allowed only for within city rides", ShadowToast.getTextOfLatestToast());
        places(main, MG_ROAD, FORUM);
        pick(main, R.id.postaride_date_tv_id, at(1, 9));
        offer(main);
        Backend.Post post = Backend.posts.values().stream().filter(p -> p.owner.equals("9800070005")).findFirst().get();
        // The post keeps the Auto type and the Within city trip type.
        assertEquals("Auto Within city", post.vtype + " " + post.tripType);
    }

    @Test
    public void formChecksPickupTimeAndRecurringDays() throws Exception {
        MainActivity main = offerForm("9800070004");
        // An empty pickup must stop the submit with a toast.
        places(main, "", FORUM);
        main.findViewById(R.id.postaride_submit_btn_id).performClick();
        assertEquals("Please select pickup/drop point", ShadowToast.getTextOfLatestToast());

        places(main, MG_ROAD, FORUM);
        // A start time yesterday must be refused.
        pick(main, R.id.postaride_date_tv_id, at(-1, 9));
        main.findViewById(R.id.postaride_submit_btn_id).performClick();
        assertEquals("Your journey time should be always greater than the current time", ShadowToast.getTextOfLatestToast());

        // a recurring ride: at most maxdays (7, from the settings call) from its first day, one post a day
        main.findViewById(R.id.ridetype_regular_rb_id).performClick();
        pick(main, R.id.postaride_date_tv_id, at(1, 9));
        // Nine days out is beyond maxdays, so the end date is refused.
        pick(main, R.id.regular_date_end_tv_id, at(9, 9));
        assertEquals("You cannot post a ride for more than 7 days from today", ShadowToast.getTextOfLatestToast());
        // Days 1 to 3 give a three-day range, which is stored as three posts, one per day.
        pick(main, R.id.regular_date_end_tv_id, at(3, 9));
        offer(main);
        assertEquals(3, Backend.posts.values().stream().filter(p -> p.owner.equals("9800070004")).count());
    }
}
