/*
 * Requests a password reminder for a mobile number. The submit handler validates the number,
 * checks connectivity, and starts Three60RydeForgotPwdTask with a GET URL carrying the number. The
 * task fetches the reply body off the main thread through downloadContent and
 * convertInputStreamToString; on failure it returns a short numeric code and sets isExceptionCame.
 * onPostExecute reads that flag, shared between the worker and the UI thread, to decide whether to
 * map the code to an error message or parse the body in Three60RydeForgotPwdTaskResult. A "true"
 * result opens the login screen, and the back paths also return there, passing on the actiontype,
 * title and content extras this screen received.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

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

/*****************************************************************************************************************
 Description: This Java file deals with User request for a password when he forgots
              tha password and then send the password via message along with activcode.
 ******************************************************************************************************************/
public class ForgotPasswordActivity extends Activity {

    EditText mobileNumEditTv;
    Button submitBtn;
    ImageView backImgViewBtn;
    /**
     * Set by doInBackground when any exception is caught, then read and reset in onPostExecute.
     * Error codes and real server replies both arrive as the result string, and this flag is what
     * tells them apart.
     */
    boolean isExceptionCame=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_passwd);
        mobileNumEditTv=(EditText)findViewById(R.id.forgot_phone_id);
        backImgViewBtn=(ImageView) findViewById(R.id.forgotpassword_imgToolIcon);
        submitBtn=(Button)findViewById(R.id.forgot_submit_btn_id);

        /*****************************************************************************************
         **************** Submit button. On click listener.							                *
         *****************************************************************************************/
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RideValidations tempObj=new RideValidations();
                String mobileNumberStr=mobileNumEditTv.getText().toString().trim();
                boolean proceed=false;
                // isValidMobileNumber returns a code. Only 0 lets the request go ahead; every
                // other value shows the invalid-number toast.
                switch(tempObj.isValidMobileNumber(mobileNumberStr)){
                    case 0:
                        proceed=true;
                        break;
                    default:
                        break;
                }

                /**************************************************
                 * If the validation is a success. then this part *
                 **************************************************/

                if(proceed){
                    NetworkStatus networkStatClassObj=new NetworkStatus();
                    // Checked before any request, so an offline device gets an immediate message
                    // instead of waiting out the 30 second connect timeout.
                    boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getApplicationContext());
                    if(!isNetworkAvailable){
                        displayMyToastMsg("No internet connection, please check");
                    }


                    else{
                        // The action and the user ID travel as query parameters of a GET request,
                        // and the trimmed number is read again from the field.
                        String postReceiverUrl = "https://api.backend.example//MyServlet?action=" +
                                "threeSixtyRydeForgotPassword&userID="
                                +mobileNumEditTv.getText().toString().trim();

                        Three60RydeForgotPwdTask forgotPwdRequestObj=new Three60RydeForgotPwdTask();
                        // Runs the request on an AsyncTask so the network call stays off the main
                        // thread. The non-cancelable dialog it shows blocks further taps.
                        forgotPwdRequestObj.execute(postReceiverUrl);
                    }
                }
                else{
                    displayMyToastMsg("Invalid mobile number");
                }
            }
        });

        /*****************************************************************************************
         ************Back button on screen for redirecting into main Login Screen   *******************
         *****************************************************************************************/
        backImgViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent=new Intent(getApplicationContext(),LoginActivity.class);
                // NEW_TASK with CLEAR_TOP removes activities above an existing login screen
                // instead of stacking another one, and finish then drops this screen.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // getExtras() and the parse below require this activity to have been started with
                // an actiontype extra holding an integer string; otherwise they throw.
                loginIntent.putExtra("actiontype", getIntent().getExtras().getString("actiontype"));
                // Title and content are relayed only when actiontype is 0.
                if (Integer.parseInt(getIntent().getStringExtra("actiontype")) == 0) {

                    loginIntent.putExtra("title", getIntent().getStringExtra("title"));
                    loginIntent.putExtra("content", getIntent().getStringExtra("content"));
                }
                // Type is always set to "normal" here. By contrast, the success path in
                // Three60RydeForgotPwdTaskResult forwards the type it received.
                loginIntent.putExtra("type", "normal");
                startActivity(loginIntent);
                finish();
            }
        });
    }

    /******************************************************************************************
     * This downloadContent method requests the given URL and reads the response.
     * @param myurl
     ******************************************************************************************/
    private String downloadContent(String myurl) throws IOException {
        InputStream inputStream=null;
        // Sets only the read buffer size, not a cap; the whole body is read in chunks of up to 500
        // characters.
        int len=500;

        try {
            URL url= new URL(myurl);
            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
            // Read timeout is 15 seconds and connect timeout is 30 seconds. When either expires,
            // SocketTimeoutException is thrown, which doInBackground maps to code 401.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // Completes the request before reading. For error statuses, getInputStream then throws
            // an IOException, which ends up as code 402.
            conn.getResponseCode();
            inputStream = conn.getInputStream();
            // Convert the InputStream into a string
            String contentAsString = convertInputStreamToString(inputStream,
                    len);
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // Closes the stream on both success and exception; the connection itself is left as
            // is.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /******************************************************************************
     * This convertInputStreamToString method reads the whole stream as a string,
     * up to len characters at a time.
     * @param stream, @param len
     ******************************************************************************/
    public String convertInputStreamToString(InputStream stream, int len)
            throws IOException, UnsupportedEncodingException {
        Reader reader;
        // Decodes the body as UTF-8 whatever the response headers say.
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder builder = new StringBuilder();
        int count;
        // read returns -1 at end of stream, which ends the loop. An empty body gives an empty
        // string, which Three60RydeForgotPwdTaskResult treats as a slow connection.
        while ((count = reader.read(buffer)) > 0) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }


    /************************************************************************************************************
     * This Three60RydeForgotPwdTask allows to establish the connection with the particular URL and send the request.
     ************************************************************************************************************/
    private class Three60RydeForgotPwdTask extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed on both branches of onPostExecute. It is not
         * cancelable, so the user cannot dismiss it while the request runs.
         */
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ForgotPasswordActivity.this);
            dialog.setMessage("Please wait, Verifying your mobile number...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            // Only the first argument is used as the URL.
            String postReceiverUrlForUser = param[0];
            String responseStr = "";
            // On failure an error code is returned instead of the response.
            try {
                // Catch order matters. ConnectException and SocketTimeoutException are subclasses
                // of IOException, so they come first to keep their own codes 400 and 401. The
                // final Exception catch yields 403.
                responseStr = downloadContent(postReceiverUrlForUser);
                return responseStr;
            } catch (ConnectException e) {
                isExceptionCame=true;
                responseStr = "400";
                return responseStr;
            } catch (SocketTimeoutException e) {
                isExceptionCame=true;
                responseStr = "401";
                return responseStr;
            } catch (IOException e) {
                isExceptionCame=true;
                responseStr = "402";
                return responseStr;
            } catch (NullPointerException e) {
                isExceptionCame=true;
                responseStr = "404";
                return responseStr;
            } catch (NumberFormatException e) {
                isExceptionCame=true;
                responseStr = "405";
                return responseStr;
            } catch (Exception e) {
                isExceptionCame=true;
                responseStr = "403";
                return responseStr;
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // For example, a timeout gives result "401" with the flag set, so the code is turned
            // into a message instead of being parsed as JSON.
            if(isExceptionCame){
                // Reset here because the flag lives on the activity rather than on the task, so
                // the next request must start clean.
                isExceptionCame=false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            }
            else{
                dialog.dismiss();
                Three60RydeForgotPwdTaskResult(result);
            }
        }
    }

    /*****************************************************************************************
     ************This Three60RydeForgotPwdTaskResult Method shall process the result and verify
     ************the result and redirect the User as necessary.  According to the current
     ************result.
     *****************************************************************************************/

    private void Three60RydeForgotPwdTaskResult(String res){
        // A null, empty or literal "null" reply falls to the slow-connection message, and the
        // literal "error" gets its own text.
        if(res!=null){
            if(res.equals("error")){
                displayMyToastMsg("There is an issue with the internet, please check");
            }
            else if(!res.equals("") && !res.equalsIgnoreCase("null")){
                try{
                    // The reply must be a JSON array whose first object has a "result" string,
                    // plus a "reason" when result is false. Missing keys or malformed JSON throw
                    // into the catch below.
                    JSONArray JSONArrayObj = new JSONArray(res);
                    // result is trimmed and compared case-sensitively. A value other than "true"
                    // or "false" produces no message at all.
                    if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                        displayMyToastMsg("Your password has been sent your registered mobile number");
                        Intent loginIntent=new Intent(getApplicationContext(),LoginActivity.class);
                        Bundle extraData = getIntent().getExtras();
                        loginIntent.putExtra("actiontype", extraData.getString("actiontype"));
                        loginIntent.putExtra("type", extraData.getString("type"));
                        // Same actiontype 0 rule as the back button, but here type is forwarded
                        // from the incoming extras and this activity is not finished.
                        if (Integer.parseInt(getIntent().getStringExtra("actiontype")) == 0) {
                            loginIntent.putExtra("title", getIntent().getStringExtra("title"));
                            loginIntent.putExtra("content", getIntent().getStringExtra("content"));
                        }
                        startActivity(loginIntent);
                    }
                    else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                        // Known reasons, compared ignoring case, get fixed messages. Any other
                        // reason is shown as the server sent it.
                        if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")){
                            displayMyToastMsg("Given number is not registered with 360Ride, please signup.");
                        }else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER")){
                            displayMyToastMsg("Given mobile number is inactive");
                        }else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")){
                            displayMyToastMsg("Server not responding, please call customer support");
                        }else{
                            displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
                        }

                    }
                }catch(Exception exceptionObj){
                    String exceptionCause=ErrorMessageClass.getExceptionCauseWithToastMessage(exceptionObj);
                    // The exception's cause text is shown only when the device is online.
                    checkAndDisplayNetworkInfo(exceptionCause);
                }

            }
            else{
                checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");

            }
        }
        else{
            checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");

        }
    }

    /*****************************************************************************************
     *******displayMyToastMsg. This displayMyToastMsg method shall display the message
     * to the user as Toast message as per given message. This method allows us to use
     * common abbreviation for all the Toast.
     *****************************************************************************************/
    public void displayMyToastMsg(String msgStr){
        // Shows a long toast centred on screen, used for every message on this screen.
        Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**************************************************************************************
     * On Key down method. This allows to handle the back button when user clicks on the Phone's back button.
     **************************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean shallDefaultActionBePerformed=true;
        // Back opens login with type "normal" instead of the default action. Returning false
        // reports the key as not consumed even though this activity has already finished.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            shallDefaultActionBePerformed=false;
            Intent loginIntent=new Intent(this,LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.putExtra("type","normal");
            loginIntent.putExtra("actiontype",getIntent().getExtras().getString("actiontype"));
            startActivity(loginIntent);
            finish();
        }
        if(shallDefaultActionBePerformed){
            return super.onKeyDown(keyCode, event);
        }
        else{
            return false;
        }
    }

    /**
     * When the device is offline, the connectivity message replaces the specific one, so failures
     * caused by losing the network are reported as such.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg){
        NetworkStatus networkStatClassObj=new NetworkStatus();
        boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getApplicationContext());
        if(!isNetworkAvailable){
            displayMyToastMsg("There is an issue with the internet, please check");
        }


        else{
            displayMyToastMsg(errorMsg);
        }
    }
}
