/*
 * Covers the menu rows that hold no map: Green Miles (row 5), Within City Cab (6), Support (8),
 * Feedback (9), Rate Us (10) and About (11). Each test signs up and logs in its own mobile, opens
 * a row through MainActivity.showPosition and idles the main looper so the row's views exist. It
 * then types into fields and clicks, and checks the screen against the static Backend tables (user
 * balance and bank, support mails, city bookings). An activity started for a result, such as
 * AddAccount, is run through AppRun.next, and its result is handed back to MainActivity by hand.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaro.ride.fragments.WithinCityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import stubserver.Backend;

/** The menu rows Green Miles, Within City Cab, Support, Feedback, Rate Us and About. */
@RunWith(RobolectricTestRunner.class)
public class MenuRowsTest {

    static MainActivity signedIn(String mobile) throws Exception {
        // The name takes the digits from index 6, so "9800100001" gives "Tester0001". The password
        // must match the one login uses below.
        AppRun.signUp(mobile, "Tester" + mobile.substring(6), "secret12");
        return (MainActivity) AppRun.login(mobile, "secret12");
    }

    static MainActivity open(String mobile, int row) throws Exception {
        MainActivity main = signedIn(mobile);
        main.showPosition(row);
        // Runs the tasks queued on the main looper, so the fragment for the row has been added and
        // its views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Sets the text directly, without key events. The id must name an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Green Miles: Transfer with no saved account asks for one, AddAccount sends it, and its result comes back. */
    static String transferThroughNewAccount(MainActivity main, String amount, boolean save) throws Exception {
        type(main, R.id.green_miles_transfer_amount_edit_id, amount);
        main.findViewById(R.id.transfer_miles_to_my_account_btn_id).performClick();
        // The intent is only peeked, so it stays at hand as the request that AddAccount's result
        // answers.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        Activity add = AppRun.next(main);
        type(add, R.id.acc_name_et_id, "Tester Account");
        type(add, R.id.acc_num_et_id, "12345678");
        type(add, R.id.acc_bank_name_et_id, "Canara Bank");
        type(add, R.id.acc_branch_name_et_id, "MG Road");
        type(add, R.id.acc_bank_ifsc_code_et_id, "CNRB0000123");
        ((CheckBox) add.findViewById(R.id.acc_chxbox_id)).setChecked(save);
        add.findViewById(R.id.acc_add_btn_id).performClick();
        // AddAccount finishes only after its request returns, so this waits for the server's
        // answer.
        AppRun.waitFor(add::isFinishing);
        // The result is delivered by hand with AddAccount's own code and intent, so MainActivity
        // reacts as after a real return.
        shadowOf(main).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The status text, either a success line or the refusal AddAccount passed back.
        return text(main, R.id.amt_transfer_success_fail_tv_id);
    }

    @Test
    public void greenMilesTransferSavesAccountThenUsesIt() throws Exception {
        MainActivity main = signedIn("9800100001");
        // The balance is set on the backend before the row opens, so the screen's first read shows
        // 1000.
        Backend.users.get("9800100001").balance = 1000;
        main.showPosition(5);
        AppRun.waitFor(() -> text(main, R.id.green_miles_balance_points).equals("1000"));

        // 1000 - 200 leaves 800, both on the server and on the screen.
        assertTrue(transferThroughNewAccount(main, "200", true).startsWith("Success!"));
        assertEquals(800, Backend.users.get("9800100001").balance);
        assertEquals("Canara Bank", Backend.users.get("9800100001").bank.bank());
        assertEquals("800", text(main, R.id.green_miles_balance_points));

        // the saved account is used at once
        type(main, R.id.green_miles_transfer_amount_edit_id, "300");
        main.findViewById(R.id.transfer_miles_to_my_account_btn_id).performClick();
        AppRun.waitFor(() -> text(main, R.id.green_miles_balance_points).equals("500"));
        assertEquals(500, Backend.users.get("9800100001").balance);
        // No AddAccount is started this time, and 800 - 300 gives 500.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void greenMilesTransferOutsideLimitsIsRefused() throws Exception {
        MainActivity main = signedIn("9800100002");
        Backend.users.get("9800100002").balance = 6000;
        main.showPosition(5);
        AppRun.waitFor(() -> text(main, R.id.green_miles_balance_points).equals("6000"));
        type(main, R.id.green_miles_transfer_amount_edit_id, "7000");
        main.findViewById(R.id.transfer_miles_to_my_account_btn_id).performClick();
        // Asserted without waiting: 7000 above the balance of 6000 is refused on the device
        // itself.
        assertEquals("You don't have sufficient balance", ShadowToast.getTextOfLatestToast());
        type(main, R.id.green_miles_transfer_amount_edit_id, "50");
        main.findViewById(R.id.transfer_miles_to_my_account_btn_id).performClick();
        // 50 is below the minimum of 100, also refused at once.
        assertEquals("The minimum transfer amount is Rs.100", ShadowToast.getTextOfLatestToast());

        // past the maximum the server refuses, and AddAccount hands back the limit it read
        assertEquals("Maximum transaction limit is Rs.5000", transferThroughNewAccount(main, "5001", true));
        assertEquals(6000, Backend.users.get("9800100002").balance);
        // the account it was asked to save is kept, and the next transfer goes to it
        type(main, R.id.green_miles_transfer_amount_edit_id, "1000");
        main.findViewById(R.id.transfer_miles_to_my_account_btn_id).performClick();
        // 6000 - 1000 gives 5000, paid into the account saved during the refused transfer.
        AppRun.waitFor(() -> text(main, R.id.green_miles_balance_points).equals("5000"));
        assertEquals(5000, Backend.users.get("9800100002").balance);
    }

    @Test
    public void supportCallsAndSendsMail() throws Exception {
        MainActivity main = open("9800100003", 8);
        assertEquals("Support", main.getSupportActionBar().getTitle());
        main.findViewById(R.id.support_call_now_btn_id).performClick();
        // The call button starts an intent whose data is a tel: URI.
        assertEquals("tel:5550123456", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.support_email_tv).performClick();
        // The & in the comment checks that the text reaches the server whole.
        type(main, R.id.comments_edittext_id, "Driver was late & rude");
        main.findViewById(R.id.submit_support_button_id).performClick();
        AppRun.waitFor(() -> "Feedback received, Thank you!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.supportMails.stream().anyMatch(
                m -> m.get("mobile").equals("9800100003") && m.get("content").equals("Driver was late & rude")));
    }

    @Test
    public void appFeedbackReachesServer() throws Exception {
        // Feedback lands in the same Backend.supportMails list as the Support row.
        MainActivity main = open("9800100004", 9);
        type(main, R.id.feedback_text_id, "Nice app");
        main.findViewById(R.id.feedback_submit_btn_id).performClick();
        AppRun.waitFor(() -> text(main, R.id.feedback_result_text_id).equals("Thanks for sharing your feedback"));
        assertTrue(Backend.supportMails.stream().anyMatch(
                m -> m.get("mobile").equals("9800100004") && m.get("content").equals("Nice app")));
    }

    @Test
    public void rateUsStarsAndAboutButton() throws Exception {
        MainActivity main = open("9800100005", 10);
        main.findViewById(R.id.ride_rating_3_id).performClick();
        // Tapping star 3 gives it the filled image, while star 4 keeps the plain one.
        assertEquals(R.mipmap.ic_feed_back_star_a, shadowOf(((ImageView) main.findViewById(R.id.ride_rating_3_id)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_feed_back_star, shadowOf(((ImageView) main.findViewById(R.id.ride_rating_4_id)).getDrawable()).getCreatedFromResId());

        main.showPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping tv_about changes its own text and the sample text view.
        main.findViewById(R.id.tv_about).performClick();
        assertEquals("Changed", text(main, R.id.tv_about));
        assertEquals("Hello Heeloo", text(main, R.id.sample_edit_tv));
    }

    @Test
    public void withinCityCabIsBookedAndConfirmed() throws Exception {
        // Row 5 is shown first, so the switch to row 6 replaces a fragment already in the
        // container.
        MainActivity main = open("9800100006", 5);
        main.showPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        // Within City Cab is not a support fragment in the container, hence null, yet its views
        // are found on the activity.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerView));
        AutoCompleteTextView from = (AutoCompleteTextView) main.findViewById(R.id.within_from_palces_autotext_id);
        from.requestFocus();
        from.setText("mg road");
        // Exactly one place suggestion is expected for "mg road".
        AppRun.waitFor(() -> from.getAdapter().getCount() == 1); // the place suggestions
        from.showDropDown();
        // An always-true wait, used only for the pass of main-thread work it runs, so the dropdown
        // exists before selection.
        AppRun.waitFor(() -> true);
        from.setListSelection(0);
        from.performCompletion();
        // The drop is typed as free text, with no suggestion chosen.
        type(main, R.id.within_to_palces_autotext_id, "Forum Mall, Koramangala");
        main.findViewById(R.id.within_get_me_a_ride_btn).performClick(); // the form's pickup is now: too soon
        AppRun.waitFor(() -> "Please make sure your travel time is atleast 1 hour more than cureent time".equals(ShadowToast.getTextOfLatestToast()));
        LocalDateTime pickup = LocalDateTime.now().plusHours(2); // picked two hours ahead (the next day, when run after 22:00)
        // Month is zero-based here, hence the - 1. The pickers' callbacks are called directly with
        // no dialog or view.
        new WithinCityFragment.DatePickerFragment().onDateSet(null, pickup.getYear(), pickup.getMonthValue() - 1, pickup.getDayOfMonth());
        new WithinCityFragment.TimePickerFragment().onTimeSet(null, pickup.getHour(), pickup.getMinute());
        main.findViewById(R.id.within_get_me_a_ride_btn).performClick();
        // Waits for the confirmation popup, recognised by its done button.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.done_booking_tv_id) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The pickup shows the full text of the chosen suggestion.
        assertEquals("MG Road, Ashok Nagar, Bengaluru, Karnataka, India", ((TextView) popup.findViewById(R.id.booking_confirm_from_tv_id)).getText().toString());
        // The booking is stored with the drop exactly as typed.
        assertTrue(Backend.cityBookings.stream().anyMatch(
                m -> m.get("mobile").equals("9800100006") && m.get("drop").equals("Forum Mall, Koramangala")));
    }
}
