/*
 * Shows the profile of a ride requester passed in the launching intent as a serialized request
 * object: name, gender and age, occupation, ride counts, journey time, seats, and the requester's
 * pickup and drop places next to the rider's own. When the device is online, onCreate starts
 * DownloadPhotoTask, which fetches a JSON reply for the requester's mobile number on a worker
 * thread and maps network failures to numeric codes. The task hands its result on the UI thread to
 * Three60RydeDownloadPhoto. A Base64 photo in that reply is decoded, saved to external storage,
 * clipped to a circle and shown in the profile image view. Failures are reported through
 * sendErrorEmail, tagged with the logged-in user's mobile number.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.jalsaro.camera.Base64;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.adapters.RideRequestsListObject;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class RequesterProfileActivity extends AppCompatActivity implements View.OnClickListener{

    TextView requesterNameTv,requesterOccupationTv,ridesOfferedCntTv, ridesReqCntTv;
    TextView dlImageView,rcImageView,verifiedImgView;
    TextView journeyDateTimeTv ,requesterFromPlaceTv, requesterToPlaceTv, requesterPickupDistanceTv, requesterDropDistanceTv;
    TextView riderPicukpTv, requesterPickupTv, riderDropTv, requesterDropTv;
    TextView seatsTv, requesterGenderAndAge;
    ImageView riderProfileImgView, goBackImgView;
    /**
     * requesterMobStr identifies the requester in the photo request, while mobileNumberStr is the
     * logged-in user's number and is used only to tag error emails.
     */
    String occupationStr,seatsStr,timeStr, mobileNumberStr, requesterMobStr, ticketStr;
    boolean isExceptionCame=false;
    /**
     * Starts at 5.0 but is replaced in onCreate by the rating carried in the request object.
     */
    double riderRating = 5.0;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requester_profile_layout);

        // The caller must put a RideRequestsListObject under "matchedReqObj"; without it
        // reqRideObj is null and the next line throws.
        RideRequestsListObject reqRideObj = (RideRequestsListObject) getIntent().getSerializableExtra("matchedReqObj");
        ticketStr = reqRideObj.getTicket();
        timeStr=reqRideObj.getTime();
        seatsStr = reqRideObj.gettSeats();
        requesterMobStr = reqRideObj.getPhone();

        goBackImgView=(ImageView)findViewById(R.id.rider_profile_imgToolIcon_main_id);

        riderProfileImgView = (ImageView)findViewById(R.id.requester_profile_img_id);
        // Any gender other than "Male" (in any letter case) gets the female placeholder until a
        // downloaded photo replaces it.
        if(reqRideObj.getGender().equalsIgnoreCase("Male")) {
            riderProfileImgView.setImageResource(R.mipmap.ic_profile_male_normal);
        }else{
            riderProfileImgView.setImageResource(R.mipmap.ic_profile_female_normal);
        }
        requesterNameTv = (TextView) findViewById(R.id.requester_profile_name_tv_id);
        requesterOccupationTv = (TextView) findViewById(R.id.requester_occupation_tv_id);
        requesterGenderAndAge = (TextView) findViewById(R.id.requester_gender_age_tv_id);
        ridesOfferedCntTv = (TextView) findViewById(R.id.requester_profile_offered_tv_id);
        ridesReqCntTv = (TextView) findViewById(R.id.requester_profile_requested_tv_id);
        verifiedImgView = (TextView)findViewById(R.id.rider_profile_verified_tv_id);
        dlImageView = (TextView)findViewById(R.id.rider_profile_id_proof_tv_id);
        rcImageView = (TextView)findViewById(R.id.rider_profile_rc_proof_tv_id);
        journeyDateTimeTv = (TextView)findViewById(R.id.requester_journey_date_tv_id);
        requesterFromPlaceTv = (TextView)findViewById(R.id.requester_from_place_tv_id);
        requesterToPlaceTv = (TextView)findViewById(R.id.requester_to_place_tv_id);
        requesterPickupDistanceTv = (TextView) findViewById(R.id.pickup_distance_tv_id);
        requesterDropDistanceTv = (TextView) findViewById(R.id.drop_distance_tv_id);
        riderPicukpTv = (TextView) findViewById(R.id.rider_from_place_tv_1_id);
        requesterPickupTv = (TextView) findViewById(R.id.requester_from_place_tv_1_id);
        riderDropTv = (TextView) findViewById(R.id.rider_drop_place_tv_1_id);
        requesterDropTv = (TextView) findViewById(R.id.requester_drop_place_tv_1_id);
        seatsTv = (TextView) findViewById(R.id.requested_seats_tv_id);

        requesterNameTv.setText(reqRideObj.getName());
        // A rating string that is not a number throws NumberFormatException out of onCreate.
        riderRating = Double.parseDouble(reqRideObj.getRating());
        ridesOfferedCntTv.setText("Offered :" + reqRideObj.getRidesOfferedCnt());
        ridesReqCntTv.setText("Requested :" + reqRideObj.getRidesRequestCnt());
        journeyDateTimeTv.setText(reqRideObj.getDate() + " " + reqRideObj.getTime());
        requesterPickupDistanceTv.setText("(" + reqRideObj.getPickupToPickupDist() + " KM)");
        requesterDropDistanceTv.setText("(" + reqRideObj.getDropToDropDist() + " KM)");
        requesterFromPlaceTv.setText(RideValidations.getTruncatedLocationStr(reqRideObj.getFrom()));
        requesterToPlaceTv.setText(RideValidations.getTruncatedLocationStr(reqRideObj.getTo()));
        // The rider's own pickup and drop come as plain intent extras and are shown untruncated,
        // unlike the requester's places.
        riderPicukpTv.setText(getIntent().getStringExtra("riderpickup"));
        riderDropTv.setText(getIntent().getStringExtra("riderdrop"));
        requesterPickupTv.setText(RideValidations.getTruncatedLocationStr(reqRideObj.getFrom()));
        requesterDropTv.setText(RideValidations.getTruncatedLocationStr(reqRideObj.getTo()));
        seatsTv.setText(reqRideObj.gettSeats());
        requesterOccupationTv.setText(reqRideObj.getOccupation());
        // "NA" means no age is known, so only the gender is shown; otherwise the text reads, for
        // example, "Male, 30 Years".
        if(reqRideObj.getAge().equalsIgnoreCase("NA")){
            requesterGenderAndAge.setText(reqRideObj.getGender());
        }else{
            requesterGenderAndAge.setText(reqRideObj.getGender()+", "+reqRideObj.getAge()+" Years");
        }

        // An occupation of "NA" hides the occupation line entirely instead of showing the
        // placeholder.
        if(reqRideObj.getOccupation().equalsIgnoreCase("NA")){
            occupationStr="";
            requesterOccupationTv.setVisibility(View.GONE);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The "userData" preferences hold the logged-in user's data; the mobile number is read
        // only if the backing prefs file exists, otherwise mobileNumberStr stays null and error
        // emails show "null".
        sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        if (sharedPreferences != null) {
            File settingsFile = new File("/data/data/com.jalsaro.ride/shared_prefs/userData.xml");
            if (settingsFile.exists()) {
                mobileNumberStr = sharedPreferences.getString("mobile", "");
            }
        }
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getApplicationContext());
        // With no network the photo is not requested and the placeholder icon chosen above stays.
        if(isNetworkAvailable){
            checkProfilePhoto();
        }else{
            displayMyToastMsg("There is no network, please check");
        }
        goBackImgView.setOnClickListener(this);
    }

    /**
     * Reads the whole response body in 1024-char chunks using the platform default charset.
     * IOExceptions are rethrown so DownloadPhotoTask can map them to codes. Any other exception is
     * reported and whatever was read so far is returned. The connection is closed in every case.
     */
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Read the response
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            Log.e("360RIDE", "Unknown Error in MyRides RiderProfileActivity() Exception : ", ex);
            Throwable stack = new Throwable().fillInStackTrace();
            StackTraceElement[] trace = stack.getStackTrace();
            sendErrorEmail(ex, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity()");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tmpStringBuilder.toString();
    }
    public String convertInputStreamToString(java.io.InputStream stream, int length) throws IOException,
            UnsupportedEncodingException {
        java.io.Reader reader = null;
        reader = new java.io.InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @Override
    public void onBackPressed() {
        // Setting RESULT_OK before finishing tells the calling activity the screen was closed with
        // the back key; the toolbar back icon in onClick finishes without setting a result.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        hideKeyBoardIfOpened();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        hideKeyBoardIfOpened();
    }
    /**
     * Only an EditText focus triggers hiding, so focus on other views leaves the input method
     * alone.
     */
    public void hideKeyBoardIfOpened() {
        if (getCurrentFocus() != null) {
            if (getCurrentFocus() instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) RequesterProfileActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    public void showKeyBoard(EditText inputEditText) {
        // Focus is requested before showSoftInput, because the input method shows only for the
        // view that currently has focus.
        inputEditText.requestFocus();
        inputEditText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) RequesterProfileActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rider_profile_imgToolIcon_main_id:
                finish();
                break;
            default:
                break;
        }
    }
    public void checkProfilePhoto() {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(this);
        if(isNetworkAvailable){
            try {
                // The requester's mobile is URL-encoded as the user ID; String.valueOf turns a
                // null number into the text "null" rather than failing.
                String postUrl = "https://www.app-backend.example//MyServlet?action=threeSixtyRideProfilePic&userID="+URLEncoder.encode(String.valueOf(requesterMobStr), "UTF-8")+"&vehno=NA";
                new DownloadPhotoTask().execute(postUrl);
            } catch (Exception ex) {
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(ex, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity");
                ex.printStackTrace();
            }
        }

    }

    /**
     * doInBackground runs off the UI thread and onPostExecute runs on it, so the view updates in
     * Three60RydeDownloadPhoto happen on the UI thread.
     */
    private class DownloadPhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String resultJSONStr = null;
            try {
                resultJSONStr = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                resultJSONStr = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                resultJSONStr = "401";
            } catch (IOException IoEx) {
                isExceptionCame = true;
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(IoEx, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity");
                resultJSONStr = "402";
            }catch(NullPointerException nullPointerEx){
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(nullPointerEx, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity");
                isExceptionCame = true;
                resultJSONStr = "404";
            }catch (NumberFormatException IoEx) {
                isExceptionCame = true;
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(IoEx, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity");
                resultJSONStr = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                Throwable stack = new Throwable().fillInStackTrace();
                StackTraceElement[] trace = stack.getStackTrace();
                sendErrorEmail(e, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity");
                resultJSONStr = "403";
            }
            return resultJSONStr;
        }
        @Override
        protected void onPostExecute(String result) {
            Three60RydeDownloadPhoto(result);
        }
    }
    /**
     * Handles the reply as follows: a null reply is ignored, "error" shows a toast, and an empty
     * reply or "null" does nothing. Anything else is parsed as a JSON array whose first object
     * must have result "true" and a photo other than "NA". A numeric failure code from the task
     * does not parse as a JSON array, so it ends in the catch and is reported.
     */
    private void Three60RydeDownloadPhoto(String res) {
        String resultStr = res;
        if (resultStr != null) {
            if (resultStr.equals("error")) {
                displayMyToastMsg("May be an internet connection issue, please check");

            } else if (resultStr.equals("") || resultStr.equalsIgnoreCase("null")) {

            } else {
                JSONArray JSONArrayObj;
                try {
                    JSONArrayObj = new JSONArray(res);
                    // Only the first element of the array is used; extra elements are ignored.
                    if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                        if (!"NA".equalsIgnoreCase(JSONArrayObj.getJSONObject(0).getString("photo").trim())) {
                            JSONArrayObj.getJSONObject(0).getString("reqMobile");
                            String photo_str = JSONArrayObj.getJSONObject(0).getString("photo");
                            hideKeyBoardIfOpened();
                            StringToBitMap(photo_str);
                        }
                    }

                } catch (Exception ex) {
                    Log.v(ErrorMessageClass.getLogTag(), "Exception: " + ex);
                    Throwable stack = new Throwable().fillInStackTrace();
                    StackTraceElement[] trace = stack.getStackTrace();
                    sendErrorEmail(ex, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity");
                }
            }
        }
    }
    /**
     * Decodes the Base64 text and writes the raw bytes to profile_360.jpeg in external storage. It
     * then builds a bitmap and applies the rounded version to the view. The return value is always
     * null; the visible result is the side effect in getdownloadedbitmap.
     */
    public Bitmap StringToBitMap(String image){

        try{
            byte [] encodeByte=Base64.decode(image);
            Base64.decodeFileToFile(encodeByte, Environment.getExternalStorageDirectory() + "/profile_360.jpeg");
            // decodeByteArray yields null for bytes that are not an image; getdownloadedbitmap
            // then throws on getWidth and the catch below reports it.
            Bitmap bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            getdownloadedbitmap(bitmap);
        }catch(Exception e){
            Throwable stack = new Throwable().fillInStackTrace();
            StackTraceElement[] trace = stack.getStackTrace();
            sendErrorEmail(e, getClass().getSimpleName(), trace[0].getMethodName(), "RequesterProfileActivity");
        }
        return null;

    }
    /**
     * Produces a transparent ARGB_8888 copy showing only a circle centred in the photo, with a
     * radius of half the width. For a 100x200 photo the circle is centred at (50,100) with radius
     * 50, so the top and bottom 50 rows stay transparent.
     */
    public Bitmap getdownloadedbitmap(Bitmap bitmap){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the opacity of this colour affects the result, because SRC_IN keeps source pixels
        // where the destination is already opaque.
        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // Clip the photo to a circle
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        // The mode is switched only after the circle is drawn; the photo is then kept only inside
        // that circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        riderProfileImgView.setImageBitmap(output);
        return output;
    }
    /**
     * Sends only when the network is up, with a subject like " User ID: Mobile
     * -<mobile>$DownloadPhotoTask -> RequesterProfileActivity -> doInBackground". Because the
     * Throwable is created inside the reporting method, trace[0] names that method.
     */
    public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getApplicationContext());
        if(isNetworkAvailable){
            // The static context must be set before ErrorEmailTask runs.
            MailExceptionTask.context = getApplicationContext();
            new ErrorEmailTask(this).execute(" User ID: Mobile -"+ mobileNumberStr + "$"+ classname + " -> "+FragmentName+" -> " + methodname, e);
        }

    }
}
