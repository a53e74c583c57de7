/*
 * Posts one JSON object on a background thread and logs the reply or counts the failure; the HTTP
 * exchange itself is postJson, which DataPointTask also calls with its own URL.
 */
package com.syleza.sdk;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends one JSON object to the QG api, http://api.syleza.com/qga/<name>/, as the body of a POST,
 * off the UI thread. A failed send is counted in QG's error count.
 */
class JsonDataTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String name;
    private final JSONObject json;

    JsonDataTask(Context context, String name, JSONObject json) {
        this.context = context;
        this.name = name;
        this.json = json;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Built here, before the try, so the catch can name the same URL in its log line.
        String requestURL = SdkUtils.buildApiUrl(name);
        try {
            String response = postJson(requestURL, json);
            SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.requestsTag, "%s answered %s", requestURL, response);
        } catch (IOException e) {
            // Only IOException reaches here, and that includes the HTTP 400-or-more statuses that
            // postJson turns into one.
            SdkUtils.logFormatted(LogCategory.DEVELOPER_ERRORS, Constants.requestsTag, "Error in sending to %s: %s", requestURL, e);
            QG.getInstance(context).incrErrorCount();
        }
        // The task's result type is Void, so the reply is only logged and never passed on to the
        // caller.
        return null;
    }

    /**
     * POSTs the object as UTF-8 JSON and returns the response body. A status of 400 or more is an
     * IOException.
     */
    static String postJson(String requestURL, JSONObject json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
        OutputStream out = null;
        InputStream in = null;
        try {
            // Encoding first gives the exact byte count that fixed-length streaming needs; for
            // {"a":1} that is 7 bytes.
            byte[] body = json.toString().getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The declared length must match what is written, or the send fails; it also lets the
            // request go without chunked encoding.
            connection.setFixedLengthStreamingMode(body.length);
            out = connection.getOutputStream();
            out.write(body);
            out.flush();

            // Waits for the server's status after the body is sent; only statuses below 400 go on
            // to read a body.
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + requestURL);
            }
            in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads 1024 bytes at a time until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                response.write(buffer, 0, n);
            }
            // Decoding once over all the bytes keeps a multi-byte UTF-8 character intact even if
            // it was split across two reads.
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, including the status check, so both streams are
            // closed and the connection is released each time.
            SdkUtils.closeQuietly(out);
            SdkUtils.closeQuietly(in);
            connection.disconnect();
        }
    }
}
