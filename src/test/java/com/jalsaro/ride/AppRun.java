package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * Runs the app as its host does: the launcher activity from the manifest, then each activity that
 * the previous one starts. The backend stand-in runs in this JVM.
 */
public class AppRun {

    /** Starts the launcher activity of the manifest and returns the screen it opens. */
    public static Activity launch() throws Exception {
        Backend.start();
        Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return next(start(launchIntent));
    }

    /** Builds and shows the activity an intent names. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Shows the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(started);
    }

    /** Makes a verified account on the backend, as another phone would (sign-up, then its OTP). */
    public static void signUp(String mobile, String name, String password) throws Exception {
        Backend.start();
        call("threeSixtyRydeOTPSignUpRequest&name=" + enc(name) + "&mobile=" + mobile + "&email=" + name.toLowerCase()
                + "@mail.example&gender=Male&ageGroup=18%20to%2029&occupation=Student&city=Bangalore&imei=null&gcm_key="
                + "&password=" + enc(password) + "&idcard=PAN%20Card$ABC" + mobile.substring(mobile.length() - 4));
        call("threeSixtyRydeOTPCheckAndRegister&mobile=" + mobile + "&sendmail=true&otp=" + Backend.users.get(mobile).otp);
    }

    /** Logs in through the app (Home, Login) and returns the signed-in screen. */
    public static Activity login(String mobile, String password) throws Exception {
        Activity home = launch();
        home.findViewById(R.id.login_button_id).performClick();
        Activity login = next(home);
        ((android.widget.EditText) login.findViewById(R.id.login_phone_id)).setText(mobile);
        ((android.widget.EditText) login.findViewById(R.id.login_password_id)).setText(password);
        login.findViewById(R.id.login_login_btn_id).performClick();
        android.content.SharedPreferences prefs = login.getSharedPreferences("userData", 0);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && mobile.equals(prefs.getString("mobile", "")));
        return next(login);
    }

    static String call(String actionAndParams) throws Exception {
        try (InputStream in = new URL("https://www.ride-backend.example/MyServlet?action=" + actionAndParams).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Runs the main looper until the condition holds (background work and server replies included); the app's
     *  backend calls so far all went over https. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                assertEquals("backend calls over plain http", List.of(), Backend.cleartext);
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
