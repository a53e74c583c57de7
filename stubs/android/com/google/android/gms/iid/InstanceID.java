// Stand-in for Play services InstanceID: the id and tokens are made on the device. getId() is a random
// id made once and kept in SharedPreferences; getToken gives "<id>:<random part>", made once per
// (authorizedEntity, scope) and kept there too, so it stays the same until the app's data is cleared.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.appid";
    private static final Map<Context, InstanceID> instances = new WeakHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private final SharedPreferences prefs;

    private InstanceID(Context app) {
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        InstanceID instanceId = instances.get(app);
        if (instanceId == null) {
            instanceId = new InstanceID(app);
            instances.put(app, instanceId);
        }
        return instanceId;
    }

    public synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = randomString(8);
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = getId() + ":" + randomString(105);
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }

    private static String randomString(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
