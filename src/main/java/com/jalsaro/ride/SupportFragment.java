/*
 * Shows a support screen where the user can call a support number, reveal a comment box by tapping
 * the email text, and send a comment to a server. On submit, the comment and connectivity are
 * checked, then a GET URL carrying the stored mobile number and the encoded comment is passed to
 * Three60RideSendEmailTask. That task shows a blocking progress dialog, fetches at most 500
 * characters off the main thread, and turns failures into short code strings. The shared
 * isExceptionCame flag tells onPostExecute whether to show an error-code message or to parse the
 * JSON reply in Three60RideSendEmailTaskResult.
 */
package com.jalsaro.ride;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaro.validation.ErrorMessageClass;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class SupportFragment extends Fragment{
    TextView emailTV;
    Context context;
    SharedPreferences sharedPreferences;
    View view;
     EditText commentsEditText;
    Button submitButton;
   String userId;
   /**
    * Set by the background task when it catches an exception and cleared again in onPostExecute,
    * so each run starts false.
    */
   boolean isExceptionCame = false;
    ImageView callNowBtn;
    LinearLayout mLinearLayout;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_support_new,container,false);
        // Resizes the window around the soft keyboard and asks for the keyboard to be shown when
        // the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // From here on only the "userData" preferences are used, replacing the default preferences
        // fetched just above.
        sharedPreferences = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        if (sharedPreferences != null  ) {
            // userId is read only when the userData.xml file already exists on disk; otherwise it
            // stays unset.
            File file = new File(getActivity().getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if (file.exists())
                userId = sharedPreferences.getString("mobile", "");
        }
        callNowBtn = (ImageView) view.findViewById(R.id.support_call_now_btn_id);
        submitButton = (Button) view.findViewById(R.id.submit_support_button_id);
        emailTV = (TextView)view.findViewById(R.id.support_email_tv);
        emailTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.comments_edittext_lyt_id);
        commentsEditText = (EditText)view.findViewById(R.id.comments_edittext_id);
        emailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comment box becomes visible only after the email text is tapped.
                mLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        callNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // requires the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550123456"));
                startActivity(callIntent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentsStr = ""+commentsEditText.getText().toString();
                // Only exactly empty text is rejected; whitespace-only text passes this check and
                // is sent trimmed.
                if(commentsStr.equals("")){
                    displayMyToastMsg("Please enter your concern");
                }else{
                    NetworkStatus networkStatClassObj = new NetworkStatus();
                    boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
                    if(isNetworkAvailable){
                        // Uri.encode percent-encodes both values, so spaces or '&' in the comment
                        // cannot split the query; for example "late & rude" is sent as
                        // "late%20%26%20rude".
                        String postReceiverUrl = "https://www.support-server.example//MyServlet?action=threeSixtyRydeSupportMail&userID="+Uri.encode(userId)+"&content="+Uri.encode(commentsStr.trim());
                        com.jalsaro.ride.SupportFragment.Three60RideSendEmailTask emailTaskObj = new com.jalsaro.ride.SupportFragment.Three60RideSendEmailTask();
                        emailTaskObj.execute(postReceiverUrl);

                    }else {
                        displayMyToastMsg("No internet connection, please check");
                    }
                }

            }
        });

        // Closes any keyboard left open by a focused EditText from the previous screen.
        hideKeyboardIfOpened();
        return view;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for onCreateOptionsMenu, which casts it to AppCompatActivity to set the action
        // bar title.
        context = getActivity() ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the "Support" title is not
        // set.
        setHasOptionsMenu(true);
    }
    /**
     * Performs a blocking GET that waits up to 40 s to connect and 30 s per read, and returns at
     * most the first 500 characters of the body. Exceptions propagate to doInBackground, while the
     * finally block always closes the stream and disconnects.
     */
    private String downloadContent(String myurl) throws IOException {
        InputStream is = null;
        String contentAsString;
        HttpURLConnection conn=null;
        int len = 500;

        try {
            URL url = new URL(myurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000 /* milliseconds */);
            conn.setConnectTimeout(40000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Sends the request; the status is not checked here, but for an error status such as
            // 404, getInputStream throws FileNotFoundException, which doInBackground maps to
            // "402".
            conn.getResponseCode();
            is = conn.getInputStream();
            contentAsString = convertInputStreamToString(is, len);
        }finally{
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return contentAsString;
    }
    /**
     * Decodes as UTF-8, reading until length characters or the end of the stream; the returned
     * string has at most length characters.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream,"UTF-8");
        char[] buffer = new char[length];
        int total = 0;
        int n;
        // A single read may return fewer characters than requested, so the loop keeps filling the
        // buffer; a 120-character reply stops at -1 with total 120, while a 700-character reply
        // stops at 500.
        while (total < length && (n = reader.read(buffer, total, length - total)) != -1) {
            total += n;
        }
        return new String(buffer, 0, total);
    }
    /**
     * Runs the request off the UI thread; onPreExecute and onPostExecute run on the UI thread and
     * share dialog1.
     */
    private class Three60RideSendEmailTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog1;
        @Override
        protected void onPreExecute() {
            dialog1 = new ProgressDialog(getActivity());
            dialog1.setMessage("Please wait ...");
            dialog1.setIndeterminate(true);
            // Non-cancelable, so the user cannot dismiss the dialog while the request is running.
            dialog1.setCancelable(false);
            dialog1.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            String requestResult="";
            // ConnectException and SocketTimeoutException are subclasses of IOException, so their
            // catches come first: a refused connection gives "400", a timeout "401", other I/O
            // errors "402", and anything else "403".
            try {
                requestResult = downloadContent(urls[0]);
            }catch(ConnectException e){
                isExceptionCame = true;
                requestResult = "400";
            }
            catch(SocketTimeoutException e){
                isExceptionCame=true;
                requestResult = "401";
            }
            catch (IOException e) {
                isExceptionCame=true;
                requestResult = "402";
            }catch(NullPointerException e){
                isExceptionCame=true;
                requestResult = "404";
            }catch(NumberFormatException e){
                isExceptionCame=true;
                requestResult = "405";
            }catch(Exception e){
                isExceptionCame=true;
                requestResult = "403";
            }
            return requestResult;

        }

        @Override
        protected void onPostExecute(String result) {
            // Both branches dismiss the dialog before showing a result, so it never stays on
            // screen after the task ends.
            if(isExceptionCame) {
                isExceptionCame = false;
                dialog1.dismiss();
                // The error code string, such as "401", is passed to
                // ErrorMessageClass.displayToastMessage, and the text it returns is shown.
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            }else {
                dialog1.dismiss();
                Three60RideSendEmailTaskResult(result);
            }

        }
    }

    /**
     * Interprets the server reply as a JSON array whose first object has a "result" field of
     * "true" or "false", and, when the result is false, a "reason" field. A reply of "error" gets
     * its own message, while an empty reply or the text "null" is handled like a timeout. A false
     * result whose reason matches none of the three listed shows no message.
     */
    private void Three60RideSendEmailTaskResult(String res) {
        if(res !=null){
            if(res.equals("error")){
                displayMyToastMsg("There is an issue with the internet");
            }else if(res.equals("") || res.equals("null")){
                checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
            }else {
                try{
                    // For example, [{"result":"true"}] shows the thank-you message, while a bare
                    // object or a reply cut off at 500 characters throws JSONException.
                    JSONArray JSONArrayObj = new JSONArray(res);
                    if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())){
                        displayMyToastMsg("Feedback received, Thank you!");
                        // The comment box is cleared only on success, so on failure the user can
                        // resend the same text.
                        commentsEditText.setText("");
                    }else if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())){
                        if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER")){
                            displayMyToastMsg("Given user-id is not yet activated");
                        }else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")) {
                            displayMyToastMsg("Invalid user id or password");
                        }else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                            displayMyToastMsg("Facing issues, please try again!");
                        }
                    }else {
                        displayMyToastMsg("Facing issues, please try again!");
                    }

                }catch (NullPointerException e) {
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request now, please try later");
                }catch(JSONException e){
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request, please call customer support");
                }catch(Exception e){
                    checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
                }
            }
        }
        else{
            // Handles a null reply the same way as an empty one.
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }

    }
    public void displayMyToastMsg(String msgStr){
        // Uses the application context so the toast outlives the fragment's view; this still needs
        // getActivity() to be non-null.
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Connectivity is checked again at display time: when offline, the generic internet message
     * replaces errorMsg.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
        if (!isNetworkAvailable) {
            displayMyToastMsg("There is an issue with the internet, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }

    /**
     * Relies on the context set in onCreate being an AppCompatActivity that has a support action
     * bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator){
        ((AppCompatActivity)context).getSupportActionBar().setTitle("Support");
    }
    public void hideKeyboardIfOpened(){
        // The keyboard is hidden only when the focused view is an EditText.
        if(getActivity().getCurrentFocus() != null){
            if(getActivity().getCurrentFocus() instanceof EditText){
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
