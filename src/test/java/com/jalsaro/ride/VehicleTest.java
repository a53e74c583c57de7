/*
 * Covers registering, offering and editing vehicles through the register screen, the menu-row
 * form, the edit screen and the documents notice. It checks the stub backend, mails, toasts and
 * stored preferences. The helpers idle the main looper, bring a paused screen back to the front,
 * answer a camera request with a written JPEG and fill the register form. registerCar chains these
 * in the order the form needs: type, text fields, a capacity of three, an RC photo, a DL photo,
 * then save, waiting until the screen finishes.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    static void idle() {
        // Runs tasks posted to the main looper, such as fragment transactions and popups, before
        // the test inspects views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen under an activity that finished comes back to the front. */
    static void backTo(Activity activity) {
        // Pausing and then resuming runs the activity's onResume again, so whatever the screen
        // reloads there is refreshed. The idle lets any work it posts finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** Answers the camera the screen opened with a photo, and says no to taking more. */
    static void takePhoto(Activity screen) throws Exception {
        // Needs a preceding upload click that started the camera for a result. Without one this is
        // null and the next line throws.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            // Writes a 64x64 JPEG at the output Uri's path, which is where the screen looks for
            // the photo.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // After the OK result the screen asks whether to take more photos, and answering no
        // returns to the form.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.generic_popup_no_btn_id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types a vehicle's name, number, RC and DL numbers into the register form. */
    static void fill(Activity screen, String name, String number) {
        type(screen, R.id.registration_vehicle_name_et_id, name);
        type(screen, R.id.reg_vehicle_reg_number_et_id, number);
        // The RC and DL numbers are the vehicle number with a prefix, so KA05MN0011 gives
        // RCKA05MN0011 and DLKA05MN0011. Later assertions search the mails for these.
        type(screen, R.id.reg_vehicle_rc_number_et_id, "RC" + number);
        type(screen, R.id.reg_vehicle_dl_number_et_id, "DL" + number);
    }

    /** Fills VehicleRegisterActivity for a 3-seat car, with a photo of the RC and of the DL, and saves. */
    static void registerCar(Activity register, String number) throws Exception {
        register.findViewById(R.id.registration_vehicle_vtype_car_id).performClick();
        fill(register, "Alto", number);
        register.findViewById(R.id.reg_vehicle_capacity_tv_id).performClick();
        // The capacity row opens a dialog, and its three option sets the capacity later asserted
        // as 3.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.capacity_frame_lyt_three_id).performClick();
        register.findViewById(R.id.veh_rc_upload_id).performClick();
        takePhoto(register);
        register.findViewById(R.id.veh_dl_upload_id).performClick();
        takePhoto(register);
        register.findViewById(R.id.reg_vehicle_save_btn_id).performClick();
        // The screen finishes only after a successful save, so backend checks made after this
        // returns see the vehicle.
        AppRun.waitFor(register::isFinishing);
    }

    @Test
    public void vehicleWithoutALicencePhotoIsNotRegistered() throws Exception {
        AppRun.signUp("9800070015", "Owner0015", "secret1");
        MainActivity main = (MainActivity) AppRun.login("9800070015", "secret1");
        main.showPosition(2);
        idle();
        main.findViewById(R.id.postaride_add_vehicle_img_id).performClick();
        Activity register = AppRun.next(main);
        register.findViewById(R.id.registration_vehicle_vtype_car_id).performClick();
        fill(register, "Alto", "KA05MN0015");
        register.findViewById(R.id.veh_rc_upload_id).performClick();
        takePhoto(register);
        register.findViewById(R.id.reg_vehicle_save_btn_id).performClick();
        // Only the RC photo was taken. Idling is enough for the expected rejection toast, and no
        // vehicle is stored under the number.
        idle();
        assertEquals("Please upload your DL", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.vehicles.containsKey("KA05MN0015"));
    }

    @Test
    public void vehicleRegisteredFromOfferFormIsOfferedThere() throws Exception {
        AppRun.signUp("9800070011", "Owner0011", "secret1");
        MainActivity main = (MainActivity) AppRun.login("9800070011", "secret1");
        main.showPosition(2);
        idle();
        // Picking 4 wheeler before adding lets the offer form show the new car once it is back in
        // front.
        main.findViewById(R.id.postaride_veh_type_4wheeler_id).performClick();
        main.findViewById(R.id.postaride_add_vehicle_img_id).performClick();
        Activity register = AppRun.next(main);
        registerCar(register, "KA05MN0011");
        assertEquals(3, Backend.vehicles.get("KA05MN0011").capacity);
        // Exactly two mails must mention the owner's number before the mail contents are checked.
        AppRun.waitFor(() -> Backend.mails.stream().filter(m -> m.data().contains("9800070011")).count() == 2);
        assertTrue(Backend.mails.stream().anyMatch(m -> m.data().contains("RCKA05MN0011") && m.data().contains("Vehicle_RC_1.jpg")));
        // Register finished without the host resuming main, so main is resumed by hand before its
        // vehicle field is read.
        backTo(main);
        assertEquals("Alto (KA05MN0011)", ((TextView) main.findViewById(R.id.postaride_ride_veh_name_edittext_spinner_id)).getText().toString());
    }

    @Test
    public void vehicleAddedFromMenuRowIsOfferedOnThePostForm() throws Exception {
        AppRun.signUp("9800070012", "Owner0012", "secret1");
        MainActivity main = (MainActivity) AppRun.login("9800070012", "secret1");
        // Position 1 shows the register form inside MainActivity, so its views are found on main.
        main.showPosition(1);
        idle();
        main.findViewById(R.id.registration_vehicle_vtype_bike_id).performClick();
        fill(main, "Activa", "KA03XY0012");
        main.findViewById(R.id.reg_vehicle_save_btn_id).performClick();
        // After saving, the menu-row form swaps the container to the offer screen, so the wait is
        // on that fragment rather than on a finishing activity.
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof OfferaRideFragment);
        // Picking bike on the form is stored on the server as the 2 Wheeler type.
        assertEquals("2 Wheeler", Backend.vehicles.get("KA03XY0012").type);
        main.findViewById(R.id.postaride_veh_type_2wheeler_id).performClick();
        assertEquals("Activa (KA03XY0012)", ((TextView) main.findViewById(R.id.postaride_ride_veh_name_edittext_spinner_id)).getText().toString());
    }

    @Test
    public void editedVehicleNumberIsWhatTheServerKeeps() throws Exception {
        // offerForm gives a user who already has a Swift with 4 seats, as the later assertions
        // expect.
        MainActivity main = OfferRideTest.offerForm("9800070013");
        shadowOf(main).clickMenuItem(R.id.edit_vehicle_id_new);
        VehicleEditActivity edit = (VehicleEditActivity) AppRun.next(main);
        edit.findViewById(R.id.edit_ride_veh_name_edittext_spinner_id).performClick();
        // Idling lets the vehicle list popup show before its first item is clicked, and that click
        // fills the form from the chosen vehicle.
        idle();
        shadowOf((ListView) edit.vehiclesPopup.getContentView()).performItemClick(0);
        assertEquals("Swift", ((TextView) edit.findViewById(R.id.edit_vehicle_name_et_id)).getText().toString());
        type(edit, R.id.edit_vehicle_reg_number_et_id, "KA01CD0013");
        edit.findViewById(R.id.edit_vehicle_save_btn_id).performClick();
        AppRun.waitFor(edit::isFinishing);
        assertEquals("Your vehicle details updated successfully", ShadowToast.getTextOfLatestToast());
        // The vehicle is found under the new number with its old capacity, so the edit changed the
        // number and kept the rest.
        assertEquals(4, Backend.vehicles.get("KA01CD0013").capacity);
        // The stored list is comma separated and starts with type, name, the new number and
        // capacity.
        assertEquals("4 Wheeler,Swift,KA01CD0013,4,1,No,RC0012345", main.getSharedPreferences("userData", 0).getString("vehlist", ""));
    }

    @Test
    public void verificationPendingNoticeAfterAddingAVehicle() throws Exception {
        AppRun.signUp("9800070014", "Owner0014", "secret1");
        MainActivity main = (MainActivity) AppRun.login("9800070014", "secret1");
        Activity info = AppRun.start(new Intent(main, PostaRideAddDLActivity.class));
        info.findViewById(R.id.postaride_info_addnow_btn_id).performClick();
        // peek, unlike get, leaves the intent queued, so the next line can still open the register
        // screen it names. The intent is kept so the result can be returned against it.
        Intent addNow = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity register = AppRun.next(info);
        registerCar(register, "KA05MN0014");
        // The register screen's result code and intent are handed back to the notice screen, as
        // the host does when a screen started for a result finishes.
        shadowOf(info).receiveResult(addNow, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Activity pending = AppRun.next(info);
        assertTrue(((TextView) pending.findViewById(R.id.postaride_warn_tv_id)).getText().toString().contains("Documents uploaded successfully"));
        pending.findViewById(R.id.verification_pending_imgToolIcon).performClick();
        Intent home = shadowOf(pending).getNextStartedActivity();
        // Class name and action code are joined so that one assertion checks MainActivity with
        // action 0.
        assertEquals(MainActivity.class.getName() + " 0", home.getComponent().getClassName() + " " + home.getStringExtra("actiontype"));
    }
}
