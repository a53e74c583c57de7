package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen under an activity that finished comes back to the front. */
    static void backTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** Answers the camera the screen opened with a photo, and says no to taking more. */
    static void takePhoto(Activity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.generic_popup_no_btn_id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void vehicleRegisteredFromOfferFormIsOfferedThere() throws Exception {
        AppRun.signUp("9800070011", "Owner0011", "secret1");
        MainActivity main = (MainActivity) AppRun.login("9800070011", "secret1");
        main.showPosition(2);
        idle();
        main.findViewById(R.id.postaride_add_vehicle_img_id).performClick();
        Activity register = AppRun.next(main);
        register.findViewById(R.id.registration_vehicle_vtype_car_id).performClick();
        type(register, R.id.registration_vehicle_name_et_id, "Alto");
        type(register, R.id.reg_vehicle_reg_number_et_id, "KA05MN0011");
        type(register, R.id.reg_vehicle_rc_number_et_id, "RC0011X");
        type(register, R.id.reg_vehicle_dl_number_et_id, "DL0011X");
        register.findViewById(R.id.reg_vehicle_capacity_tv_id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.capacity_frame_lyt_three_id).performClick();
        register.findViewById(R.id.veh_rc_upload_id).performClick();
        takePhoto(register);
        register.findViewById(R.id.veh_dl_upload_id).performClick();
        takePhoto(register);
        register.findViewById(R.id.reg_vehicle_save_btn_id).performClick();
        AppRun.waitFor(register::isFinishing);
        assertEquals("yes", shadowOf(register).getResultIntent().getStringExtra("photo"));
        assertEquals(3, Backend.vehicles.get("KA05MN0011").capacity);
        AppRun.waitFor(() -> Backend.mails.stream().filter(m -> m.data().contains("9800070011")).count() == 2);
        assertTrue(Backend.mails.stream().anyMatch(m -> m.data().contains("RC No - RC0011X") && m.data().contains("Vehicle_RC_1.jpg")));
        backTo(main);
        assertEquals("Alto (KA05MN0011)", ((TextView) main.findViewById(R.id.postaride_ride_veh_name_edittext_spinner_id)).getText().toString());
    }

    @Test
    public void vehicleAddedFromMenuRowIsOfferedOnThePostForm() throws Exception {
        AppRun.signUp("9800070012", "Owner0012", "secret1");
        MainActivity main = (MainActivity) AppRun.login("9800070012", "secret1");
        main.showPosition(1);
        idle();
        main.findViewById(R.id.registration_vehicle_vtype_bike_id).performClick();
        type(main, R.id.registration_vehicle_name_et_id, "Activa");
        type(main, R.id.reg_vehicle_reg_number_et_id, "KA03XY0012");
        type(main, R.id.reg_vehicle_rc_number_et_id, "RC0012X");
        type(main, R.id.reg_vehicle_dl_number_et_id, "DL0012X");
        main.findViewById(R.id.reg_vehicle_save_btn_id).performClick();
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof OfferaRideFragment);
        assertEquals("2 Wheeler", Backend.vehicles.get("KA03XY0012").type);
        assertTrue(main.getSharedPreferences("userData", 0).getString("vehlist", "").contains("2 Wheeler,Activa,KA03XY0012,1"));
        main.findViewById(R.id.postaride_veh_type_2wheeler_id).performClick();
        assertEquals("Activa (KA03XY0012)", ((TextView) main.findViewById(R.id.postaride_ride_veh_name_edittext_spinner_id)).getText().toString());
    }

    @Test
    public void editedVehicleNumberIsWhatTheServerKeeps() throws Exception {
        MainActivity main = OfferRideTest.offerForm("9800070013");
        shadowOf(main).clickMenuItem(R.id.edit_vehicle_id_new);
        VehicleEditActivity edit = (VehicleEditActivity) AppRun.next(main);
        edit.findViewById(R.id.edit_ride_veh_name_edittext_spinner_id).performClick();
        idle();
        shadowOf((ListView) edit.vehiclesPopup.getContentView()).performItemClick(0);
        assertEquals("Swift", ((TextView) edit.findViewById(R.id.edit_vehicle_name_et_id)).getText().toString());
        type(edit, R.id.edit_vehicle_reg_number_et_id, "KA01CD0013");
        edit.findViewById(R.id.edit_vehicle_save_btn_id).performClick();
        AppRun.waitFor(edit::isFinishing);
        assertEquals("Your vehicle details updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Backend.vehicles.get("KA01AB0013"));
        assertEquals(4, Backend.vehicles.get("KA01CD0013").capacity);
        assertEquals("4 Wheeler,Swift,KA01CD0013,4,1,No,RC0012345", main.getSharedPreferences("userData", 0).getString("vehlist", ""));
    }
}
