/*
 * Drives the app's GCM listener, instance-ID listener and offer form under Robolectric, then
 * checks the notification shade, the intents a tap would start and what reached the stub backend.
 * The helpers deliver a push and read back the last posted notification, its tap intent and its
 * text, so tests can inspect notifications without starting anything. Most tests first sign a
 * fresh mobile number up and in through AppRun. Backend lists such as analytics and mails are read
 * only past the size recorded before the action, because other tests add to them too.
 */
package com.jalsaro.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Backend;

/** Push notifications, token registration, the analytics SDK's events and crash-report mail. */
@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {

    /** Delivers a GCM message as the host does and returns the notification posted last. */
    static Notification push(String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        // The service is built and created by Robolectric and its callback is called directly, so
        // the notification is posted before the next line runs. The sender string is passed
        // through as given.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("67780931583", data);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification is the one this push posted. If nothing was posted, the list is
        // empty and get(-1) throws.
        return all.get(all.size() - 1);
    }

    /** The intent a tap on the notification starts. */
    static Intent tap(Notification n) {
        // The shadow returns the intent the PendingIntent wraps without sending it, so nothing is
        // started.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static String text(Notification n) {
        // Throws NullPointerException when the notification carries no text extra.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static OfferaRideFragment offerARide(MainActivity main) {
        // Position 2 is the offer screen that the cast below expects.
        main.showPosition(2);
        // Idling the main looper lets the fragment transaction commit. Without it,
        // findFragmentById can still return the old fragment or null.
        shadowOf(Looper.getMainLooper()).idle();
        return (OfferaRideFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    @Test
    public void pushOpensTheScreenOfItsAction() throws Exception {
        AppRun.signUp("9800110001", "Asha", "secret1");
        AppRun.login("9800110001", "secret1");
        // Fields are separated by **. The test expects action code 6 to carry a 320-pixel-wide
        // picture and, when tapped while signed in, to open MainActivity on the ride history.
        Notification n = push("6**1**Ride booked**Your ride is booked");
        assertEquals(320, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        Intent opened = tap(n);
        assertEquals("6", opened.getStringExtra("actiontype"));
        // The tapped intent is started as the host would start it, and its actiontype extra
        // decides which fragment is shown.
        MainActivity main = (MainActivity) AppRun.start(opened);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof MyRidesHistoryFragment);

        // Action 12 routes through Splash rather than MainActivity, even though the user is signed
        // in.
        n = push("12**0**New version**Update the app");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // opens only when tapped
        assertEquals(Splash.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("Update the app", text(n));
    }

    @Test
    public void pushWithoutStarsIsAPlainNotification() throws Exception {
        AppRun.launch();
        // A message without ** separators is shown whole as the notification text.
        Notification n = push("Ride free this weekend");
        assertEquals("Ride free this weekend", text(n));
        assertEquals(Splash.class.getName(), tap(n).getComponent().getClassName());
        // signed out, an action code opens the login screen with it
        Intent opened = tap(push("3**0**Offer**Post a ride today"));
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("actiontype"));
    }

    @Test
    public void tokenRefreshSendsTheTokenToTheServer() throws Exception {
        AppRun.signUp("9800110002", "Ravi", "secret2");
        Activity main = AppRun.login("9800110002", "secret2");
        boolean[] broadcast = {false};
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter(RegistrationIntentService.REGISTRATION_COMPLETE));
        // Sign-up and login may already have queued services. Clearing them makes
        // getNextStartedService below return the one onTokenRefresh started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        MyInstanceIDListenerService listener = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        listener.onTokenRefresh();
        Intent started = shadowOf(listener).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly, so the registration work runs here with the exact
        // intent the listener built.
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        // Asks InstanceID again for the token with the same project and scope. The test expects
        // this to match the token the service sent.
        String token = InstanceID.getInstance(main).getToken(RegistrationIntentService.PROJECT_ID, "GCM", null);
        SharedPreferences prefs = main.getSharedPreferences("userData", 0);
        // gcmsent becomes true once the server call completes, so the backend map and the
        // broadcast flag are checked only after this wait.
        AppRun.waitFor(() -> prefs.getBoolean("gcmsent", false));
        assertEquals(token, Backend.gcmKeys.get("9800110002"));
        assertEquals(token, prefs.getString("gcmkey", ""));
        assertTrue(broadcast[0]);
    }

    @Test
    public void offeredRideReachesTheAnalyticsEndpoint() throws Exception {
        AppRun.signUp("9800110003", "Meena", "secret3");
        OfferaRideFragment screen = offerARide((MainActivity) AppRun.login("9800110003", "secret3"));
        View offer = screen.getView();
        offer.findViewById(R.id.postaride_ride_mode_withincity_tv_id).performClick();
        offer.findViewById(R.id.postaride_veh_type_taxi_id).performClick();
        ((EditText) offer.findViewById(R.id.edt_postaride_ride_veh_name)).setText("KA01AB1234");
        ((EditText) offer.findViewById(R.id.postaride_from_palces_autotext_id)).setText("Koramangala");
        ((EditText) offer.findViewById(R.id.postaride_to_palces_autotext_id)).setText("Whitefield");
        // Hits recorded before the submit are skipped below, so events from earlier actions cannot
        // match.
        int before = Backend.analytics.size();
        offer.findViewById(R.id.postaride_submit_btn_id).performClick();
        AppRun.waitFor(() -> Backend.analytics.stream().skip(before).anyMatch(h -> h.body().contains("ride_offer")));
        Backend.Hit hit = Backend.analytics.stream().skip(before).filter(h -> h.body().contains("ride_offer")).findFirst().get();
        // Method and endpoint are joined so that one assertion checks both.
        assertEquals("POST events", hit.method() + " " + hit.endpoint());
        JSONObject body = new JSONObject(hit.body());
        assertEquals("com.jalsaro.ride", body.getString("appId"));
        JSONObject event = body.getJSONArray("events").getJSONObject(0);
        assertEquals("ride_offer", event.getString("eventName"));
        JSONObject values = event.getJSONObject("parameters");
        assertEquals("Koramangala", values.getString("from"));
        assertEquals("Whitefield", values.getString("to"));
        assertEquals("Within city", values.getString("ttype"));
        // The city is never typed on the form, yet the event is expected to carry Bangalore.
        assertEquals("Bangalore", values.getString("city"));
    }

    @Test
    public void caughtExceptionIsMailedWithItsStackTrace() throws Exception {
        AppRun.signUp("9800110004", "Kiran", "secret4");
        OfferaRideFragment screen = offerARide((MainActivity) AppRun.login("9800110004", "secret4"));
        int before = Backend.mails.size();
        screen.postaRideTaskResult("[{}]"); // a reply without "result": caught, then sendErrorEmail
        // The first mail past the recorded size is the one this call produced. Its raw data holds
        // the subject, the exception message and the stack frames.
        AppRun.waitFor(() -> Backend.mails.size() > before);
        String mail = Backend.mails.get(before).data();
        assertTrue(mail.contains("Subject: 360Ride error: User ID: Mobile -"));
        assertTrue(mail.contains("org.json.JSONException: No value for result"));
        assertTrue(mail.contains("at com.jalsaro.ride.OfferaRideFragment.postaRideTaskResult("));
    }
}
