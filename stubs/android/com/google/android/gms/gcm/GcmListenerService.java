// Stand-in for Google Cloud Messaging (Play services): the service that receives downstream messages.
// There is no GCM connection here; a message is delivered by calling onMessageReceived, as the host would.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
