/*
 * Runs the account screens end to end under Robolectric, driving real clicks and text entry and
 * following each started activity through AppRun. Checks read three places: the "userData"
 * preferences the app writes its session into, the in-process Backend's users, SMS and mail lists,
 * and the latest toast or dialog. Backend accounts are made directly with AppRun.signUp or
 * AppRun.call, so each test starts from a known account. The static helpers are also used by other
 * tests.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** The account jobs: log in, OTP check at login, register, forgot password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The same private preferences file the app keeps its session in, read without an activity so
     * checks work after screens close.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /** Home, Login, then the login button pressed with these fields. */
    static Activity typeLogin(String mobile, String password) throws Exception {
        Activity home = AppRun.launch();
        home.findViewById(R.id.login_button_id).performClick();
        // Returns at once after the click; callers wait for the reply themselves with toastIs or
        // afterLogin.
        return submit(AppRun.next(home), mobile, password);
    }

    static Activity submit(Activity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.login_phone_id)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password_id)).setText(password);
        login.findViewById(R.id.login_login_btn_id).performClick();
        // The same login activity is returned so it can be passed straight on to afterLogin.
        return login;
    }

    /** The screen the login screen opens once its replies are in. */
    static Activity afterLogin(Activity login) throws Exception {
        // peek leaves the started intent queued, so AppRun.next can still take it with
        // getNextStartedActivity.
        AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return AppRun.next(login);
    }

    static void toastIs(String text) throws Exception {
        // Only the latest toast is compared, so checks in a row need different texts or an older
        // toast would match at once.
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest popup once it is the one holding this view (progress dialogs come and go). */
    static AlertDialog popupWith(int viewId) throws Exception {
        // The latest dialog is looked up on every pass because progress dialogs replace it while
        // replies arrive.
        AppRun.waitFor(() -> dialog() != null && dialog().findViewById(viewId) != null);
        return dialog();
    }

    @Test
    public void logInStoresTheProfileAndOpensMain() throws Exception {
        AppRun.signUp("9800040001", "Asha", "secret1");
        // Set beforehand so the later "Within City" check shows that login overwrites it.
        prefs().edit().putString("triptype", "Out Station").commit(); // a filter left from an earlier session
        Activity main = AppRun.login("9800040001", "secret1");
        assertTrue(main instanceof MainActivity);
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("Asha", prefs().getString("name", ""));
        // The password typed at login must not be kept in the preferences.
        assertFalse(prefs().contains("passwd"));
        // The session id stored locally must be the one the backend issued for this user.
        assertEquals(Backend.users.get("9800040001").txnID, prefs().getString("txnID", ""));
        assertEquals("Yes Yes", prefs().getString("reqverify", "") + " " + prefs().getString("postverify", ""));
        assertEquals("Within City", prefs().getString("triptype", ""));
        // With the login flag already set, the Login button skips the login screen and goes
        // straight to MainActivity.
        Activity home = AppRun.launch(); // opened again from the launcher, signed in
        home.findViewById(R.id.login_button_id).performClick();
        assertTrue(AppRun.next(home) instanceof MainActivity);
    }

    @Test
    public void logInRefusesEmptyMalformedAndWrongInput() throws Exception {
        AppRun.signUp("9800040002", "Ravi", "secret2");
        // Each bad case gets a new Home and Login screen; the toast texts differ, so each wait
        // sees its own reply.
        typeLogin("", "secret2");
        toastIs("Please enter mobile number");
        typeLogin("98000", "secret2");
        toastIs("Not a valid mobile number");
        typeLogin("9800040002", "");
        toastIs("Please enter password");
        Activity login = typeLogin("9800040002", "wrong12");
        toastIs("Incorrect user id or password");
        // The wrong password leaves the login screen in place with nothing started.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("login", false));
    }

    @Test
    public void unverifiedAccountChecksItsOtpAtLogin() throws Exception {
        // Started here because AppRun.signUp is not used; only the sign-up request is sent, so the
        // account stays unverified.
        Backend.start();
        AppRun.call("threeSixtyRydeOTPSignUpRequest&name=Meena&mobile=9800040003&password=secret3&city=Bangalore");
        Activity login = typeLogin("9800040003", "secret3");
        AlertDialog otp = popupWith(R.id.otp_text_id);
        // Counted first, so the wait below only passes on an SMS sent by the resend tap.
        int smsBefore = Backend.sms.size();
        otp.findViewById(R.id.resend_otp_tv_id).performClick();
        AppRun.waitFor(() -> Backend.sms.size() > smsBefore);
        ((EditText) otp.findViewById(R.id.otp_text_id)).setText("000000");
        otp.findViewById(R.id.otp_submit_btn_id).performClick();
        toastIs("Entered code is invalid, Please try again");
        ((EditText) otp.findViewById(R.id.otp_text_id)).setText(Backend.users.get("9800040003").otp);
        otp.findViewById(R.id.otp_submit_btn_id).performClick();
        // The confirmation popup must be dismissed before the login screen moves on to
        // MainActivity.
        popupWith(R.id.generic_popup_ok_btn_id).findViewById(R.id.generic_popup_ok_btn_id).performClick();
        assertTrue(afterLogin(login) instanceof MainActivity);
        assertTrue(Backend.users.get("9800040003").verified);
    }

    @Test
    public void registerWithPhotoAndOtpThenLogIn() throws Exception {
        Activity home = AppRun.launch();
        home.findViewById(R.id.register_button_id).performClick();
        Activity reg = AppRun.next(home);
        ((EditText) reg.findViewById(R.id.name_id)).setText("Lata");
        ((EditText) reg.findViewById(R.id.email_id)).setText("lata@mail.example");
        ((EditText) reg.findViewById(R.id.phone_id)).setText("9800040006");
        ((EditText) reg.findViewById(R.id.password_id)).setText("secret6");
        reg.findViewById(R.id.gender_male_img_view_id).performClick();
        reg.findViewById(R.id.dob_age_group_id).performClick();
        ((RadioGroup) dialog().findViewById(R.id.age_groups_radio_group_id)).getChildAt(2).performClick();
        reg.findViewById(R.id.register_city_tv_spinner_id).performClick();
        dialog().findViewById(R.id.popup_city_names_1_id).performClick();
        reg.findViewById(R.id.id_proof_select_id).performClick();
        ((RadioGroup) dialog().findViewById(R.id.id_proofs_radio_group_id)).getChildAt(4).performClick();
        ((EditText) reg.findViewById(R.id.id_proof)).setText("ABCDE1234F");
        ((Spinner) reg.findViewById(R.id.occupation_spinner_id)).setSelection(1);
        // The spinner's choice reaches the label asynchronously, so the test waits for "Student"
        // to show.
        AppRun.waitFor(() -> ((TextView) reg.findViewById(R.id.occupation_tv_spinner_id)).getText().toString().equals("Student"));
        reg.findViewById(R.id.tc_tv_id_2).performClick();
        // The terms open in a PopupWindow, not a dialog, so it is fetched from the application
        // shadow.
        PopupWindow terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        terms.getContentView().findViewById(R.id.three60_close_image_id).performClick();
        assertFalse(terms.isShowing());
        reg.findViewById(R.id.tc_tv_id_1).performClick();
        // This first tap opens the photo popup; the tap further down, once a photo is attached,
        // goes on to the OTP step.
        reg.findViewById(R.id.reg_signup_btn_id).performClick();
        // the photo popup: upload now, take a photo, no more photos
        dialog().findViewById(R.id.generic_popup_uploadnow_btn_id).performClick();
        // The first list item starts the camera, whose intent carries the file Uri the app expects
        // the photo in.
        shadowOf(dialog()).clickOnItem(0);
        Intent camera = shadowOf(reg).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            // An 8x8 JPEG is written to that path so the app finds a real image when the OK result
            // is delivered.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
        dialog().findViewById(R.id.generic_popup_no_btn_id).performClick();
        // Counted before the final sign-up tap so the wait below detects the verification mail
        // this registration sends.
        int mailsBefore = Backend.mails.size();
        reg.findViewById(R.id.reg_signup_btn_id).performClick();
        AlertDialog otp = popupWith(R.id.otp_text_id);
        ((EditText) otp.findViewById(R.id.otp_text_id)).setText(Backend.users.get("9800040006").otp);
        otp.findViewById(R.id.otp_submit_btn_id).performClick();
        AppRun.waitFor(() -> Backend.mails.size() > mailsBefore);
        popupWith(R.id.generic_popup_ok_btn_id).findViewById(R.id.generic_popup_ok_btn_id).performClick();
        Backend.User user = Backend.users.get("9800040006");
        // The proof is stored as its type, a "$", then the number typed.
        assertEquals("PAN Card$ABCDE1234F", user.idcard);
        assertEquals("30 to 39 Student Bangalore", user.ageGroup + " " + user.occupation + " " + user.city);
        String mail = Backend.mails.get(Backend.mails.size() - 1).data();
        // The mail names the proof type and mobile number, and the attached photo is named after
        // the proof type.
        assertTrue(mail.contains("PAN Card Verification: Mobile - 9800040006") && mail.contains("PAN Card_1.jpg"));
        // Analytics lines logged under this tag must include both the user's id with city and a
        // Signup event.
        assertTrue(ShadowLog.getLogsForTag("CyveriaAPI").stream().anyMatch(l -> l.msg.contains("id 9800040006, Bangalore")));
        assertTrue(ShadowLog.getLogsForTag("CyveriaAPI").stream().anyMatch(l -> l.msg.contains("Signup")));
        // After the OK popup the registration screen opens Login, where the new account can sign
        // in.
        Activity login = AppRun.next(reg);
        assertTrue(afterLogin(submit(login, "9800040006", "secret6")) instanceof MainActivity);
    }

    @Test
    public void forgotPasswordSendsItAndOpensLogin() throws Exception {
        AppRun.signUp("9800040004", "Kiran", "secret4");
        Activity home = AppRun.launch();
        home.findViewById(R.id.login_button_id).performClick();
        Activity login = AppRun.next(home);
        login.findViewById(R.id.forgot_passwd_tv_id).performClick();
        Activity forgot = AppRun.next(login);
        ((EditText) forgot.findViewById(R.id.forgot_phone_id)).setText("9800040004");
        forgot.findViewById(R.id.forgot_submit_btn_id).performClick();
        // The toast is checked only once the next screen is queued, since that happens after the
        // reply.
        AppRun.waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals("Your password has been sent your registered mobile number", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.next(forgot) instanceof LoginActivity);
        // Backend.Sms is compared by value, so the message must match exactly, including the
        // stored password.
        assertTrue(Backend.sms.contains(new Backend.Sms("9800040004", "Your 360Ride password is secret4")));
    }

    @Test
    public void logOutEndsTheSessionAndLoginWorksAgain() throws Exception {
        AppRun.signUp("9800040005", "Devi", "secret5");
        MainActivity main = (MainActivity) AppRun.login("9800040005", "secret5");
        // Menu row 12 logs out: the backend session id is cleared, the login flag turns false and
        // MainActivity finishes.
        main.showPosition(12);
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNull(Backend.users.get("9800040005").txnID);
        assertFalse(prefs().getBoolean("login", true));
        assertTrue(main.isFinishing());
        Activity login = AppRun.next(main);
        assertTrue(afterLogin(submit(login, "9800040005", "secret5")) instanceof MainActivity);
    }

    @Test
    public void backOnLoginOpenedByAPushShowsHome() throws Exception {
        // A push notification is tapped, and the intent it opens starts the login screen directly
        // rather than through Home.
        Intent opened = PushAnalyticsTest.tap(PushAnalyticsTest.push("3**0**Offer**Ride free"));
        Activity login = AppRun.start(opened);
        // Back on this login screen starts Home, which must then stay open without starting
        // anything else.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Activity home = AppRun.next(login);
        assertTrue(home instanceof HomeActivity);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
