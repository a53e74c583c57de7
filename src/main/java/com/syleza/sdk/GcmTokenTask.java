package com.syleza.sdk;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Gets the InstanceID token for the sender id and reports it to the QG profile (SdkUtils.registerGcm),
 * off the UI thread: InstanceID.getToken blocks.
 */
class GcmTokenTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String gcmSenderId;

    GcmTokenTask(Context context, String gcmSenderId) {
        this.context = context;
        this.gcmSenderId = gcmSenderId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SdkUtils.registerGcm(context, gcmSenderId);
        return null;
    }
}
