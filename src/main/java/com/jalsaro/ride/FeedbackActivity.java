/*
 * Shows a ride rating screen. The user picks one to five stars, toggles six complaint categories
 * kept as bit flags in one integer, writes a comment and submits it to the backend with an HTTP
 * GET. When the intent carries a real booking id, onCreate first fetches any saved feedback and
 * fills the stars, categories and comment from it. Both network calls run in AsyncTask subclasses
 * that share downloadContent and the shared isExceptionCame flag, and they pass the body or an
 * error code to a result method on the UI thread. When opened with type auto, leaving is blocked
 * until a submit succeeds; after that a per-request-type flag is saved and the activity finishes.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.TimeValidation;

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

public class FeedbackActivity extends Activity {

    ImageView goBackImageView;
    TextView journeyDateTv, titleTextView;
    ImageView rating_1, rating_2, rating_3, rating_4, rating_5;
    TextView lateArrivalTv, vehicleNotcleanTv, issuesWithAppTv, inconvientRouteTv, paymentIssuesTv, behaviourTv;
    EditText commentsEt;
    Button submitBtn;
    /**
     * Overall star rating as sent to the server. It stays "0" until a star is tapped or saved
     * feedback is loaded, so a submit without a star sends 0.
     */
    String ratingStr = "0";
    // bit flags of the selected feedback categories
    int subRating = 0;
    /**
     * Identifiers read from the launching intent in onCreate. userIdStr comes from the userData
     * preferences instead and stays null when no mobile number is stored there.
     */
    String userIdStr, tempBookingIdStr, bookingIdStr, reqTypeStr, dateStr;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor mEditor;
    /**
     * isExceptionCame is set on a task's worker thread when the download fails, then read and
     * reset in that task's onPostExecute. giveFeedback is true only for screens opened with type
     * auto, and it blocks leaving until a submit succeeds.
     */
    boolean isExceptionCame = false, giveFeedback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Keeps the soft keyboard closed when the screen opens, even though the comment box is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        goBackImageView = (ImageView) findViewById(R.id.feedback_back_imgToolIcon);
        journeyDateTv = (TextView) findViewById(R.id.feedback_journey_date_tv_id);
        titleTextView = (TextView) findViewById(R.id.rate_your_ride_title_id);
        rating_1 = (ImageView) findViewById(R.id.ride_rating_1_id);
        rating_2 = (ImageView) findViewById(R.id.ride_rating_2_id);
        rating_3 = (ImageView) findViewById(R.id.ride_rating_3_id);
        rating_4 = (ImageView) findViewById(R.id.ride_rating_4_id);
        rating_5 = (ImageView) findViewById(R.id.ride_rating_5_id);
        lateArrivalTv = (TextView) findViewById(R.id.late_arrival_id);
        vehicleNotcleanTv = (TextView) findViewById(R.id.vehicle_notclean_id);
        issuesWithAppTv = (TextView) findViewById(R.id.issues_with_app_id);
        inconvientRouteTv = (TextView) findViewById(R.id.inconvient_route_id);
        paymentIssuesTv = (TextView) findViewById(R.id.payment_id);
        behaviourTv = (TextView) findViewById(R.id.behave_id);
        commentsEt = (EditText) findViewById(R.id.feedback_comments_et_id);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        // The tmpbookingid, bookingid, reqtype and date extras go into the request URLs. bookingid
        // must be present, since it is compared with NA below.
        tempBookingIdStr = getIntent().getStringExtra("tmpbookingid");
        bookingIdStr = getIntent().getStringExtra("bookingid");
        reqTypeStr = getIntent().getStringExtra("reqtype");
        dateStr = getIntent().getStringExtra("date");
        // The type extra must be present because equalsIgnoreCase is called on it. The value auto
        // changes the title and makes feedback mandatory for this visit.
        if (getIntent().getStringExtra("type").equalsIgnoreCase("auto")) {
            titleTextView.setText("How would you rate the previous ride?");
            giveFeedback = true;
        }
        // A booking id of NA means there is no booking to show, so the date line is blank and,
        // further down, no saved feedback is requested.
        if (bookingIdStr.equalsIgnoreCase("NA")) {
            journeyDateTv.setText("");
        } else {
            journeyDateTv.setText(dateStr + " at " + getIntent().getStringExtra("time"));
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The second lookup replaces the default preferences with the userData file, which is
        // where the mobile number used as the user id is read from.
        sharedPreferences = getApplicationContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // The mobile number is taken only when the preference file exists on disk and the
            // stored value is not empty. In every other case userIdStr keeps its null value.
            File sharedPreferencesFileObj = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if (sharedPreferencesFileObj.exists()) {
                if (!sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
                    userIdStr = sharedPreferences.getString("mobile", "");
                }
            }
        }
        if (!bookingIdStr.equalsIgnoreCase("NA")) {
            NetworkStatus networkStatClassObj = new NetworkStatus();
            boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
            if (isNetworkAvailable) {
                // The date extra is reformatted by TimeValidation before it goes into the query.
                // The request is a plain GET with every value in the query string.
                String postReceiverUrl = "https://www.ride-backend.example//" + "MyServlet?action=threeSixtyRideGetSavedFeedBack&userID=" + userIdStr + "&tempID=" + tempBookingIdStr + "&bookingID=" + bookingIdStr + "&date=" + TimeValidation.convertDateStrType1(dateStr) + "&req_type=" + reqTypeStr;
                Three60RideGetSavedFeedbackTask getFeedbackDataObj = new Three60RideGetSavedFeedbackTask();
                // The task shows a blocking progress dialog, and its result fills the stars,
                // categories and comment through Three60RideGetSavedFeedbackTaskResult.
                getFeedbackDataObj.execute(postReceiverUrl);
            } else {
                displayMyToastMsg("No internet connection, please check");
            }
        }
        goBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While feedback is still mandatory the back icon only shows a toast. Otherwise it
                // closes the keyboard first and then finishes.
                if (!giveFeedback) {
                    hideKeyBoardIfOpened();
                    finish();
                } else {
                    displayMyToastMsg("Please submit your feedback");
                }
            }
        });

        lateArrivalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XOR flips just this category's bit, so a second tap clears it: starting from 0,
                // one tap gives 1 and another gives 0 again. The background call then reads the
                // new bit to choose the highlighted or plain look.
                subRating = subRating ^ 1;
                setTextViewBackGround(lateArrivalTv, 1);
            }
        });
        vehicleNotcleanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vehicle cleanliness uses bit 2, so with late arrival already set, subRating goes
                // from 1 to 3.
                subRating = subRating ^ 2;
                setTextViewBackGround(vehicleNotcleanTv, 2);
            }
        });

        issuesWithAppTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 4;
                setTextViewBackGround(issuesWithAppTv, 4);

            }
        });
        inconvientRouteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Route uses bit 8, payment 16 and behaviour 32. Each of the six categories owns
                // one bit, and the sum of the chosen bits, from 0 to 63, is what gets sent.
                subRating = subRating ^ 8;
                setTextViewBackGround(inconvientRouteTv, 8);
            }
        });

        paymentIssuesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 16;
                setTextViewBackGround(paymentIssuesTv, 16);
            }
        });
        behaviourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 32;
                setTextViewBackGround(behaviourTv, 32);
            }
        });


        rating_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each star stores its number as the rating string and redraws all five stars,
                // filling those up to and including the tapped one.
                ratingStr = "1";
                setRating1();
            }
        });


        rating_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "2";
                setRating2();
            }
        });
        rating_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "3";
                setRating3();
            }
        });
        rating_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "4";
                setRating4();
            }
        });
        rating_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "5";
                setRating5();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the request so the progress dialog and toasts are not
                // covered by it.
                hideKeyBoardIfOpened();
                String commentsStr = "" + commentsEt.getText().toString();
                NetworkStatus networkStatClassObj = new NetworkStatus();
                // Network is checked before building the request. When offline only a toast is
                // shown and nothing is sent.
                boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
                if (isNetworkAvailable) {
                    // The query carries ratingStr and subRating as they stand, so no star sends 0,
                    // and late arrival plus payment issues sends 17. The comment is trimmed and
                    // stripped of '$' before Uri.encode, so it cannot add fields to the
                    // '$'-separated rating string that the saved-feedback request reads back.
                    String postReceiverUrl = "https://www.ride-backend.example//" + "MyServlet?" +
                            "action=threeSixtyPostRideFeedback&" +
                            "userID=" + userIdStr + "&" +
                            "coPsngMob=1000000001&" +
                            "tmpBookingID=" + tempBookingIdStr + "&" +
                            "bookingID=" + bookingIdStr + "&" +
                            "overAllRating=" + ratingStr + "&" +
                            "subCategory=" + subRating + "&" +
                            "reqType=" + reqTypeStr + "&" +
                            "comments=" + Uri.encode(commentsStr.trim().replace("$", ""));
                    Three60RideSendFeedbackTask saveFeedbackTaskObj = new Three60RideSendFeedbackTask();
                    saveFeedbackTaskObj.execute(postReceiverUrl);
                } else {
                    displayMyToastMsg("No internet connection, please check");
                }
            }
        });
    }

    /**
     * Sends the feedback URL on a worker thread and passes the response body, or an error code,
     * back to the UI thread.
     */
    private class Three60RideSendFeedbackTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(FeedbackActivity.this);
            dialog.setMessage("Please wait ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // ConnectException and SocketTimeoutException are subclasses of IOException, so they
            // must be caught before it to get their own codes 400 and 401. Other IOExceptions give
            // 402, NullPointerException 404, NumberFormatException 405, and anything else 403.
            try {
                result = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                result = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                result = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                result = "402";
            } catch (NullPointerException e) {
                isExceptionCame = true;
                result = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                result = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                result = "403";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure the flag is reset first so the next task starts clean, and
            // ErrorMessageClass turns the numeric code into toast text. Otherwise the body goes to
            // the result handler.
            if (isExceptionCame) {
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                dialog.dismiss();
                Three60RideSendFeedbackTaskResult(result);
            }
        }
    }

    /**
     * Opens a GET connection with a 40 second connect and 30 second read timeout and returns the
     * whole response body as text. Timeouts surface as SocketTimeoutException and refusals as
     * ConnectException, which the tasks turn into codes. The stream is closed in finally whether
     * reading succeeds or throws.
     */
    private String downloadContent(String myurl) throws IOException {
        InputStream is = null;
        // len is only the chunk size used while reading, not a limit on the body length.
        int len = 500;
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(40000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Reading the response code forces the request to complete before the stream is
            // opened. For an HTTP error status, getInputStream throws an IOException, which ends
            // as code 402 in the tasks.
            conn.getResponseCode();
            is = conn.getInputStream();
            String contentAsString = convertInputStreamToString(is, len);
            return contentAsString;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Decodes the stream as UTF-8 and appends it chunk by chunk until read returns -1. A
     * 1200-character body read with len 500 comes back whole, for example after chunks of 500, 500
     * and 200 characters. The stream is left for the caller to close.
     */
    public String convertInputStreamToString(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /**
     * Interprets the submit response. The literal error, an empty body or the text null each give
     * a toast. Anything else must parse as a JSON array whose first object has a result field of
     * true or false.
     */
    private void Three60RideSendFeedbackTaskResult(String res) {
        if (res != null) {
            if (res.equals("error")) {
                displayMyToastMsg("There is an issue with the internet");
            } else {
                if (res.equals("") || res.equals("null")) {
                    checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
                } else {
                    try {
                        JSONArray JSONArrayObj = new JSONArray(res);
                        // A true result thanks the user, records that mandatory feedback was
                        // given, clears the comment box and leaves the screen.
                        if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                            displayMyToastMsg("Thank you for sharing your feedback!");
                            if (giveFeedback) {
                                // The saved flag depends on reqTypeStr: Post writes post_feedback
                                // and any other value writes req_feedback, both as Yes in the
                                // userData preferences.
                                sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                if (sharedPreferences != null) {
                                    try {
                                        mEditor = sharedPreferences.edit();
                                        if (reqTypeStr.equalsIgnoreCase("Post")) {
                                            mEditor.putString("post_feedback", "Yes");
                                        } else {
                                            mEditor.putString("req_feedback", "Yes");
                                        }
                                        mEditor.commit();
                                    } catch (Exception ex) {
                                        // A fresh Throwable's first stack element names the method
                                        // running here, which is passed with the exception to
                                        // sendErrorEmail.
                                        Throwable stackTraceElement = new Throwable().fillInStackTrace();
                                        StackTraceElement[] newThrowable = stackTraceElement.getStackTrace();
                                        sendErrorEmail(ex, getClass().getSimpleName(), newThrowable[0].getMethodName(), "FeedbackActivity");
                                        Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
                                    }
                                }
                                // Cleared whether or not the preference write worked, so back
                                // navigation is allowed again after a successful submit.
                                giveFeedback = false;
                            }
                            commentsEt.setText("");
                            // The from extra must be present. From posts or rides the screen just
                            // closes. From any other caller it returns RESULT_OK with actiontype
                            // 7, plus subcategory 2 when the request type is Post.
                            if (getIntent().getStringExtra("from").equalsIgnoreCase("posts") || getIntent().getStringExtra("from").equalsIgnoreCase("rides")) {
                                finish();
                            } else {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("actiontype", "7");
                                if (getIntent().getStringExtra("reqtype").equalsIgnoreCase("Post")) {
                                    resultIntent.putExtra("subcategory", 2);
                                }
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        } else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                            // A false result is matched on its reason text without regard to case.
                            // Unknown reasons get a generic retry message.
                            if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
                                displayMyToastMsg("Booking id not found");
                            } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")) {
                                displayMyToastMsg("Invalid user id or password");
                            } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                                displayMyToastMsg("Facing issues, please try again!");
                            } else {
                                displayMyToastMsg("Oops! your request not processed, please try later!");
                            }
                        } else {
                            displayMyToastMsg("Facing issues, please try again!");
                        }
                    } catch (Exception ex) {
                        // Any parse or field error lands here, including a missing result key or
                        // an empty array. It is mailed as an error report when online and ends in
                        // a support message or an offline notice.
                        Log.v("360RIDE", " Exception : " + ex);
                        Throwable stackTraceElement = new Throwable().fillInStackTrace();
                        StackTraceElement[] newThrowable = stackTraceElement.getStackTrace();
                        sendErrorEmail(ex, getClass().getSimpleName(), newThrowable[0].getMethodName(), getClass().getSimpleName());
                        checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
                    }
                }
            }
        } else {
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }
    }

    /**
     * Loads the feedback already stored for this booking, with the same progress dialog and error
     * codes as the submit task.
     */
    private class Three60RideGetSavedFeedbackTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(FeedbackActivity.this);
            dialog.setMessage("Please wait ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                result = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                result = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                result = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                result = "402";
            } catch (NullPointerException e) {
                isExceptionCame = true;
                result = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                result = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                result = "403";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isExceptionCame) {
                isExceptionCame = false;
                dialog.dismiss();
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                dialog.dismiss();
                Three60RideGetSavedFeedbackTaskResult(result);
            }
        }
    }

    /**
     * Fills the form from saved feedback when the first object's result is true. A false result or
     * any parsing failure changes nothing and shows no message, since those exceptions are caught
     * and ignored.
     */
    private void Three60RideGetSavedFeedbackTaskResult(String res) {
        if (res != null) {
            if (res.equals("error")) {
                displayMyToastMsg("There is an issue with the internet, Please check");
            } else {
                if (res.equals("") || res.equals("null")) {
                    checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
                } else {
                    try {
                        JSONArray JSONArrayObj = new JSONArray(res);
                        if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                            // "rating" holds overall rating, sub-rating flags and comments separated by '$'
                            commentsEt.setText(JSONArrayObj.getJSONObject(0).getString("rating").split("\\$", -1)[2]);
                            // The comment was split with limit -1 so that a trailing empty comment
                            // still exists: 4$5$ gives 4, 5 and an empty string, while a plain
                            // split drops the last one and index 2 would throw. The comment is set
                            // first, so a non-numeric rating here still leaves the comment filled.
                            ratingStr = JSONArrayObj.getJSONObject(0).getString("rating").split("\\$")[0];
                            setOveralRating(Integer.parseInt(ratingStr));
                            // The flags are stored in subRating before highlighting, so later taps
                            // toggle from the saved state. For example, 9 marks late arrival and
                            // inconvenient route.
                            subRating = Integer.parseInt(JSONArrayObj.getJSONObject(0).getString("rating").split("\\$")[1]);
                            setSubRatingData(subRating);
                        }
                    } catch (NullPointerException npe) {
                    } catch (JSONException jse) {
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }
    }

    /**
     * Shows a short toast centred on the screen, using the application context.
     */
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Replaces the given message with a generic internet notice when the device is offline at the
     * moment the error is shown.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
        if (!isNetworkAvailable) {
            displayMyToastMsg("There is an issue with the internet, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }

    /**
     * Fills star 1 and clears stars 2 to 5. Each of the four methods that follow fills one more
     * star.
     */
    public void setRating1() {
        rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_2.setImageResource(R.mipmap.ic_feed_back_star);
        rating_3.setImageResource(R.mipmap.ic_feed_back_star);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating2() {
        rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_3.setImageResource(R.mipmap.ic_feed_back_star);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating3() {
        rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_3.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating4() {
        rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_3.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating5() {
        rating_1.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_2.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_3.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star_a);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star_a);
    }

    /**
     * Highlights the view when the given bit is set in subRating and restores the bordered
     * background when it is clear, so it must be called after subRating has been updated.
     */
    public void setTextViewBackGround(TextView lclTextView, int value) {
        if ((subRating & value) == value) {
            lclTextView.setBackgroundColor(getResources().getColor(R.color.light_grey_button_color));
        } else {
            lclTextView.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
        }
    }

    /**
     * Swaps the top drawable of a category view. The category's bit value picks the view's pair of
     * images, and setOrReset picks one of the two. A value outside the six bits leaves the view as
     * it is.
     */
    public void changeDrwableImage(TextView lclTextView, int position, boolean setOrReset) {
        switch (position) {
            case 1:
                if (setOrReset) {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.feed_back_clock, 0, 0);
                } else {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_feed_back_clock, 0, 0);
                }
                break;
            case 2:
                if (setOrReset) {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.feed_back_car, 0, 0);
                } else {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_feed_back_car, 0, 0);
                }
                break;
            case 4:
                if (setOrReset) {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.feed_back_app, 0, 0);
                } else {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_feed_back_app, 0, 0);
                }
                break;
            case 8:
                if (setOrReset) {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.feed_back_route, 0, 0);
                } else {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_feed_back_route, 0, 0);
                }
                break;
            case 16:
                if (setOrReset) {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.feedback_rupee, 0, 0);
                } else {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.feedback_rupee, 0, 0);
                }
                break;
            case 32:
                if (setOrReset) {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.feed_back_staff, 0, 0);
                } else {
                    lclTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_feed_back_staff, 0, 0);
                }
                break;
        }
    }

    /**
     * Draws the stars for a rating from 1 to 5. Any other value, such as 0, leaves the stars as
     * they are.
     */
    public void setOveralRating(int ratingVal) {
        switch (ratingVal) {
            case 1:
                setRating1();
                break;
            case 2:
                setRating2();
                break;
            case 3:
                setRating3();
                break;
            case 4:
                setRating4();
                break;
            case 5:
                setRating5();
                break;
        }
    }

    /**
     * Highlights each category whose bit is set. Clear bits are skipped, so views already
     * highlighted are not reset. For example, 5 highlights late arrival and app issues only.
     */
    public void setSubRatingData(int subRateVal) {
        if ((subRateVal & 1) == 1) {
            setTextViewBackGround(lateArrivalTv, 1);
        }
        if ((subRateVal & 2) == 2) {
            setTextViewBackGround(vehicleNotcleanTv, 2);
        }
        if ((subRateVal & 4) == 4) {
            setTextViewBackGround(issuesWithAppTv, 4);
        }
        if ((subRateVal & 8) == 8) {
            setTextViewBackGround(inconvientRouteTv, 8);
        }
        if ((subRateVal & 16) == 16) {
            setTextViewBackGround(paymentIssuesTv, 16);
        }
        if ((subRateVal & 32) == 32) {
            setTextViewBackGround(behaviourTv, 32);
        }
    }

    public void hideKeyBoardIfOpened() {
        // Acts only when an EditText holds focus, so nothing is done for other views or when
        // nothing is focused.
        if (this.getCurrentFocus() != null && this.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Blocks the system back action with a toast while feedback is mandatory.
        if (giveFeedback) {
            displayMyToastMsg("Please submit your feedback");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // The back key is handled here directly: it shows the same toast while feedback is
        // mandatory or finishes the activity, and returns false. Every other key goes to the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (giveFeedback) {
                displayMyToastMsg("Please submit your feedback");
            } else {
                finish();
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Reports an exception by mail only when the network is up; offline, the report is dropped.
     * The static context is set on MailExceptionTask before the ErrorEmailTask starts. The report
     * text joins the user id and the class, screen and method names, with a '$' separating the
     * user id.
     */
    public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(FeedbackActivity.this);
        if (isNetworkAvailable) {
            MailExceptionTask.context = FeedbackActivity.this.getApplicationContext();
            new ErrorEmailTask(FeedbackActivity.this).execute(" User ID: Mobile -" + userIdStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
        }
    }
}
