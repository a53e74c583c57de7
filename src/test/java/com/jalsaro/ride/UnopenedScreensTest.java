/*
 * Exercises screens and tasks that no app flow opens, by building their intents or objects
 * directly, then checks the stub backend, toasts, dialogs and started intents. One test seeds a
 * ride through raw server calls and finds and books it from a second account. It then drives the
 * ride-details screen from a hand-built record to cancel the ride and rate it. The other tests
 * check that the panic task posts a location and shows a server refusal, and that the email screen
 * attaches the photo written to the camera's output path.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaro.tasks.PanicButtonTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import stubserver.Backend;

/** Screens and calls that nothing in the app opens, started as the host starts a declared activity. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void legacySearchFindsPostedRideThenBooksCancelsAndRatesIt() throws Exception {
        // Tomorrow in ISO form, so the seeded ride lies in the future. The same string is used as
        // the search date.
        String day = LocalDate.now().plusDays(1).toString();
        AppRun.signUp("9800100011", "Rider0011", "secret12");
        // Raw server calls, with spaces written as %20, register the driver's vehicle and post a
        // 3-seat ride without going through the app's own forms.
        AppRun.call("threeSixtyPostRideSaveVehicleDetails&userId=9800100011&vtype=4%20Wheeler&vname=Swift%20Dzire&vnewno=KA01AB1011"
                + "&capacity=3&facilities=1&flag=yes&voldno=NA");
        AppRun.call("threesixtyPostARideNew&mobile=9800100011&vehicleType=4%20Wheeler&vehicleNo=KA01AB1011&date=" + day
                + "&time=09:30:00&pickup=MG%20Road&drop=ITPL&seats=3&rate=120&tripType=Within%20City");
        // The backend keys posts by ticket. The test does not choose that ticket, so the driver's
        // post is found by owner.
        Backend.Post post = Backend.posts.values().stream().filter(p -> p.owner.equals("9800100011")).findFirst().get();
        // A second account does the booking, so the requester and the owner differ.
        MainActivity main = MenuRowsTest.signedIn("9800100012");

        Intent search = new Intent(main, RideSearchActivity.class).putExtra("triptype", "Within City").putExtra("lugg", "0")
                .putExtra("vtype", "4 Wheeler").putExtra("pickup", "MG Road").putExtra("drop", "ITPL").putExtra("date", day)
                .putExtra("time", "09:30").putExtra("psng", "1").putExtra("notify", "No").putExtra("city", "Bangalore");
        Activity list = AppRun.start(search);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.bookaride_search_list_layout_id);
        // Result rows appear only after the search reply arrives, so the click below waits for
        // them.
        AppRun.waitFor(() -> rows.getChildCount() > 0);
        list.findViewById(5000).performClick(); // the first result row
        Activity book = AppRun.next(list);
        assertEquals("Rider0011 (Male) - Personal Car", ((TextView) book.findViewById(R.id.bookaride_selected_ride_cust_name_tv_id)).getText().toString());
        book.findViewById(R.id.bookaride_selected_ride_booktheride_btn_id).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.done_booking_tv_id) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Within City", ((TextView) popup.findViewById(R.id.confirm_ride_type_tv_id)).getText().toString());
        popup.findViewById(R.id.done_booking_tv_id).performClick();
        // Finishing the booking hands over to a screen with action code 6, the same code a
        // booked-ride push carries.
        assertEquals("6", shadowOf(book).getNextStartedActivity().getStringExtra("actiontype"));
        Backend.Booking booking = Backend.bookings.values().stream().filter(b -> b.requester.equals("9800100012")).findFirst().get();
        assertEquals(post.ticket, booking.ticket);
        // Three seats were posted and one passenger booked, so 3 - 1 leaves 2 vacant.
        assertEquals(2, Backend.posts.get(post.ticket).vacant);

        // the legacy ride-details screen, given the booking as a record, cancels it
        String[] f = new String[27];
        // The details screen reads a 27-field record split on *. Unset fields stay NA, only the
        // indices the screen reads are filled, and fields 23 to 25 hold the status values.
        java.util.Arrays.fill(f, "NA");
        f[0] = post.ticket; f[1] = booking.btmpid; f[2] = "Rider0011"; f[3] = "9800100011"; f[4] = day; f[5] = "09:30 AM";
        f[6] = "MG Road"; f[7] = "ITPL"; f[11] = "4 Wheeler"; f[12] = "Swift Dzire"; f[14] = "120"; f[16] = "1";
        f[23] = "Pending"; f[24] = "POST"; f[25] = "UPCOMING";
        Activity details = AppRun.start(new Intent(main, MyRidesHistorySelectedActivity.class).putExtra("ridedata", String.join("*", f)));
        details.findViewById(R.id.show_selected_ride_cancel_btn_id).performClick();
        // The screen finishes after the cancel goes through, so the toast and the booking status
        // are checked only after this wait.
        AppRun.waitFor(details::isFinishing);
        assertEquals("Your ride is cancelled, Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(booking.status.contains("Cancelled"));

        // the cancelled ride's details: its feedback action rates the rider, the rating is stored and the form closes
        f[4] = LocalDate.parse(day).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)); // as the history lists give it
        // With the date reformatted to day, short English month and year, and the status fields
        // set to Cancelled, the record now matches a cancelled ride.
        f[23] = "Cancelled"; f[25] = "CANCELLED";
        details = AppRun.start(new Intent(main, MyRidesHistorySelectedActivity.class).putExtra("ridedata", String.join("*", f)));
        details.findViewById(R.id.show_ride_feedback_action_flyt_id).performClick();
        Activity rate = AppRun.next(details);
        rate.findViewById(R.id.ride_rating_4_id).performClick();
        rate.findViewById(R.id.btn_submit).performClick();
        AppRun.waitFor(rate::isFinishing);
        // The stored rating names the rater and lists the driver from field 3 as the one rated.
        Backend.Feedback rating = Backend.feedback.stream().filter(x -> x.user.equals("9800100012")).findFirst().get();
        assertEquals(4, rating.rating);
        assertEquals(List.of("9800100011"), rating.rated);
    }

    @Test
    public void panicMessageReachesServer() throws Exception {
        MainActivity main = MenuRowsTest.signedIn("9800100013");
        // Constructing the task is enough to send the request; no execute call follows.
        new PanicButtonTask(main, "9800100013", 12.9756f, 77.6066f);
        AppRun.waitFor(() -> Backend.panicMessages.stream().anyMatch(m -> m.get("mobile").equals("9800100013")));
        // The float coordinates reach the server joined by a comma with no space.
        assertEquals("12.9756,77.6066", Backend.panicMessages.stream().filter(m -> m.get("mobile").equals("9800100013")).findFirst().get().get("latLongs"));

        new PanicButtonTask(main, "9800100099", 12.9756f, 77.6066f); // no such user: the reason is shown
        // For an unknown user, the refusal is observed only through the toast text.
        AppRun.waitFor(() -> "INVALID USER".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emailAttachesThePhotoTheCameraTook() throws Exception {
        Activity email = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class));
        email.findViewById(R.id.camera_capture).performClick();
        // The capture click starts the camera for a result with an output Uri. The photo is then
        // written to that path, as a camera would do.
        Intent camera = shadowOf(email).getNextStartedActivityForResult().intent;
        try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The result carries no data, so the screen has to find the photo at the path it chose.
        shadowOf(email).receiveResult(camera, Activity.RESULT_OK, null);
        // The started activity wraps the mail intent under EXTRA_INTENT, and the attachment and
        // recipient are read from that inner intent.
        Intent mail = shadowOf(email).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
