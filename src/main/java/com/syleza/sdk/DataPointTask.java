package com.syleza.sdk;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Delivers one data point (events or profile) on the CCS route (QG.logDataPoint with the
 * Constants.ccsKey flag set). That route went upstream through GCM's Cloud Connection Server
 * (senderId@gcm.googleapis.com, messageId); GCM is shut down, so the point is POSTed to its
 * requestURL over HTTP, the same way JsonDataTask sends.
 */
class DataPointTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String messageId;
    private final String senderId;
    private final String requestURL;
    private final JSONObject data;

    DataPointTask(Context context, String messageId, String senderId, String requestURL, JSONObject data) {
        this.context = context;
        this.messageId = messageId;
        this.senderId = senderId;
        this.requestURL = requestURL;
        this.data = data;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String response = JsonDataTask.postJson(requestURL, data);
            SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.requestsTag, "Data point %s (sender %s) to %s answered %s", messageId, senderId, requestURL, response);
        } catch (IOException e) {
            SdkUtils.logFormatted(LogCategory.DEVELOPER_ERRORS, Constants.requestsTag, "Error in sending data point %s to %s: %s", messageId, requestURL, e);
            QG.getInstance(context).incrErrorCount();
        }
        return null;
    }
}
