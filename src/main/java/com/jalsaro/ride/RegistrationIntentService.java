/*
 * Gets a GCM instance ID token and reports it to a server by HTTP GET, together with the saved
 * name, phone, device ID and app version. It then records in preferences whether the server
 * accepted it. onHandleIntent runs on the service's worker thread: it fetches the token, clears
 * SENT_TOKEN_TO_SERVER, calls sendRegistrationToServer, and then broadcasts REGISTRATION_COMPLETE
 * locally. The request runs in an AsyncTask, so that broadcast does not wait for the reply. Two
 * preference stores are used: the default preferences hold SENT_TOKEN_TO_SERVER, and "userData"
 * holds gcmkey and gcmsent. The token and isExceptionCame fields carry state between the steps.
 */
package com.jalsaro.ride;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as "/topics/" plus its name by subscribeTopics.
     */
    private static final String[] TOPICS = {"global"};
    /**
     * Action of the local broadcast sent once each registration attempt ends, whether it succeeded
     * or failed.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PROJECT_ID = "67780931583";
    /**
     * Key in the default preferences. It becomes true only after the server answers with result
     * "true".
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor mEditor;
    /**
     * Set by doInBackground on any failure. onPostExecute reads it and resets it, so the failure
     * marker is not parsed as a reply.
     */
    boolean isExceptionCame = false;
    /**
     * Kept as a field so saveGcmkKeyTaskResult can store the same token after the asynchronous
     * reply arrives.
     */
    String token="";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Default preferences here; sendRegistrationToServer later reassigns this field to the
        // "userData" store.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			 token = instanceID.getToken(PROJECT_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

			if (token != null) {
				Log.i(TAG, "GCM Registration Token: " + token);
				// Reset to false before sending, so it turns true only after a confirmed reply.
				sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
				sendRegistrationToServer(token);
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
		}
		// Reached on both the success and the exception path.
		Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
  
    private void sendRegistrationToServer(String token) {
        // gcmkey is saved before the request is made. saveGcmkKeyTaskResult later checks it to set
        // gcmsent.
        sharedPreferences = getSharedPreferences("userData", 0);
        if(sharedPreferences!=null){
            try {
                mEditor = sharedPreferences.edit();
                mEditor.putString("gcmkey", token);
                mEditor.commit();
            } catch (Exception e) {
            }
        }

		String postReceiverUrl;
        NetworkStatus networkStatClassObj = new NetworkStatus();
        // With no network, no request is made and SENT_TOKEN_TO_SERVER stays false.
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());

        try {
            if( isNetworkAvailable){
                String customerName="NA";
                String customerPhone="NA";
                String version = "";
                sharedPreferences = getSharedPreferences("userData", 0);
                TelephonyManager mngr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pinfo.versionName;
                if(sharedPreferences!=null){
                    customerName = sharedPreferences.getString("name", "NA");
                    customerPhone = sharedPreferences.getString("mobile", "NA");
       				// Name and phone are URL-encoded and default to "NA". The token, device ID and
       				// version are appended as they are.
       				postReceiverUrl = "https://api.ride-service.example/MyServlet?action=insertGCMKeyAndCustomerInfo&name=" + URLEncoder.encode(customerName, "UTF-8") + "&phone="
                            + URLEncoder.encode(customerPhone, "UTF-8") + "&gcm_key=" + token + "&imei="+mngr.getDeviceId()+"" +
                            "&version="+version+"&request_type=insert";

                }else{
                	// Used when no userData store is returned, sending the "NA" defaults.
                	postReceiverUrl = "https://api.ride-service.example/MyServlet?action=insertGCMKeyAndCustomerInfo&name=" + customerName + "&phone="
                            + customerPhone + "&gcm_key=" + token + "&imei="+mngr.getDeviceId()+"" +
                            "&version="+version+"&request_type=insert";
					}
                    SaveGcmkKeyTask saveGcmkKeyTaskObj = new SaveGcmkKeyTask();
                    // The GET runs in doInBackground off this thread. onHandleIntent returns
                    // without waiting for it.
                    saveGcmkKeyTaskObj.execute(postReceiverUrl);
                }
            }catch (Exception e) {
				Log.d(TAG, "Failed to send registration to server", e);
				isExceptionCame = false;
			}
    }

    private class SaveGcmkKeyTask extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;
        @Override
        protected void onPreExecute(){

        };

        @Override
		protected String doInBackground(String... url) {
            // Replaced by the response body on success. Each catch replaces it with a marker code
            // and sets isExceptionCame, so onPostExecute drops the marker.
            String urlRequestSucess="error";
            try {
                String url0 =url[0];
                urlRequestSucess = downloadContent(url0);
            } catch (ConnectException e) {
            	isExceptionCame = true;
				urlRequestSucess="400";
			} catch (SocketTimeoutException e) {
            	isExceptionCame = true;
				urlRequestSucess="401";
			}catch (IOException e) {
            	isExceptionCame = true;
				urlRequestSucess="402";
        	}catch (NullPointerException e) {
				isExceptionCame = true;
				urlRequestSucess="404";
			}catch (NumberFormatException e) {
				isExceptionCame = true;
				urlRequestSucess="405";
			}catch (Exception e) {
            	isExceptionCame = true;
				urlRequestSucess="403";
        	}
            return urlRequestSucess;
        }
        // Stores the server's answer unless the request failed.
        @Override
		protected void onPostExecute(String result) {
			if (isExceptionCame) {
				isExceptionCame = false;
			} else {
				saveGcmkKeyTaskResult(result);
			}
        }
    }

    public void saveGcmkKeyTaskResult(String res) {
        // Only a non-empty body that is neither "error" nor "null" is parsed.
        if (!res.equals("error") && res!=null && !res.equalsIgnoreCase("null") && !res.equals("")) {
            try {
                // Expects an array whose first object has a "result" string. For example,
                // [{"result":"true"}] stores gcmsent true (gcmkey was saved earlier), stores the
                // token, and sets SENT_TOKEN_TO_SERVER to true.
                JSONArray json = new JSONArray(res);
                JSONObject jsonObject = json.getJSONObject(0);
                String json_result = jsonObject.getString("result"); // result:true false
                if("true".equals(json_result.trim())){
                    sharedPreferences = getSharedPreferences("userData", 0);
                    if(sharedPreferences!=null){
                        mEditor = sharedPreferences.edit();
                        // gcmsent is true only if a non-empty gcmkey was already saved.
                        if(sharedPreferences.getString("gcmkey", "").equalsIgnoreCase("")){
                            mEditor.putBoolean("gcmsent", false);
                        }else{
                            mEditor.putBoolean("gcmsent", true);
                        }
                        mEditor.putString("gcmkey", token);
                        mEditor.commit();
                    }
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                }else{
                    //status false
                    sharedPreferences = getSharedPreferences("userData", 0);
                    // On a "false" result the saved key is cleared and gcmsent is set to false.
                    if(sharedPreferences!=null){
                        mEditor = sharedPreferences.edit();
                        mEditor.putBoolean("gcmsent", false);
                        mEditor.putString("gcmkey", "");
                        mEditor.commit();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed to parse registration response", e);
                // Malformed JSON or a missing "result" key lands here and marks gcmsent false.
                getSharedPreferences("userData", 0).edit().putBoolean("gcmsent", false).commit();
            }
        }
    }

    private String downloadContent(String myurl) throws IOException {

        InputStream is = null;
        // Only the first 1000 characters of the response are read.
        int len = 1000;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reads may wait up to 15 seconds and connecting up to 30 seconds. A timeout reaches
            // doInBackground as an exception.
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // For an error status, getInputStream throws an IOException, which doInBackground
            // turns into a failure marker.
            conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = convertInputStreamToString(is, len);
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    // Reads an InputStream and converts it to a String.
    public String convertInputStreamToString(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int total = 0;
        int n;
        // Reads repeat because one call may return fewer characters than asked. For example, a
        // 300-character body that arrives in reads of 200 and 100 gives total 300. A body longer
        // than len stops at len characters.
        while (total < len && (n = reader.read(buffer, total, len - total)) != -1) {
            total += n;
        }
        return new String(buffer, 0, total);
    }

    /**
     * Subscribes the token to every entry in TOPICS through GCM pub/sub. Any IOException goes to
     * the caller.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
