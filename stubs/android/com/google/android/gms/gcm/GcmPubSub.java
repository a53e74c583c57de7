// Stand-in for Google Cloud Messaging (Play services): topic subscriptions, recorded per app in memory.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GcmPubSub {

    private static final String TAG = "GcmPubSub";
    private static final Map<Context, GcmPubSub> instances = new WeakHashMap<>();

    private final Set<String> topics = new LinkedHashSet<>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        Context app = context.getApplicationContext();
        GcmPubSub pubSub = instances.get(app);
        if (pubSub == null) {
            pubSub = new GcmPubSub();
            instances.put(app, pubSub);
        }
        return pubSub;
    }

    /**
     * Never blocks or throws in this stub; the real subscribe makes a network call and throws
     * IOException when it fails.
     */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        topics.add(topic);
        Log.i(TAG, "subscribed " + registrationToken + " to " + topic);
    }
}
