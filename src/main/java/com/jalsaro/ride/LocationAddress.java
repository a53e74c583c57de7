/*
 * Reverse-geocodes a latitude/longitude pair on a new background thread and reports the outcome to
 * the caller's Handler as one message. The message always has what = 1 and an "address" string in
 * its Bundle: either the joined address lines or "Location Not Available", then "$" and the
 * coordinates, so a receiver can split the text from the position at "$". An IOException is logged
 * and falls through to the not-available text instead of propagating.
 */
package com.jalsaro.ride;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = "LocationAddress";

    public static void getAddressFromLocation( final double latitude, final double longitude,
                                               final Context context, final Handler handler) {
        // A new thread is started for every call, and nothing limits how many lookups run at once.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // Asks for at most one result; a null or empty list leaves result null, which
                    // leads to the fallback text.
                    List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // joins all address lines, each followed by ", "
                        StringBuilder sb = new StringBuilder();
                        // getMaxAddressLineIndex is inclusive, hence <=. When it is -1 the loop
                        // never runs and result is "" rather than null, so that case still takes
                        // the first branch below.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append(", ");
                        }
                        result = sb.toString();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    // In finally so the handler is messaged after an IOException as well as on
                    // success.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        // Example: "A, B, " at 12.5, 77.25 becomes "A, B, $12.5,77.25", keeping
                        // the trailing separator from the loop.
                        result += "$" + latitude + "," + longitude;
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    else{
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        result = "Location Not Available" + "$" + latitude + "," + longitude;
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
