/*
 * Registers a vehicle: it collects type, name, number, RC and licence numbers, city, seat capacity
 * and a facilities bitmask, plus camera photos of the RC and the driving licence, then sends them
 * to a backend as one HTTP GET. onCreate wires the views and prefills the city and licence from
 * the "userData" preferences. On save, onClick validates the fields in a fixed order, then
 * sendVehRegisterUrlRequest runs SaveVehicleDetailsTask while sendEmail mails the photos. Photos
 * arrive in onActivityResult, where isRcBook and the two image counters choose each file name. A
 * "true" reply is written back to preferences, and the activity finishes with RESULT_OK.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.GMail;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.mail.SendMailTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class VehicleRegisterActivity extends Activity implements View.OnClickListener {
    ImageView goBackImageView, carBgImgView, carImgViewBtn, bikeBgImgView, bikeImgViewBtn;
    TextView vehicleNameTitleTv, cityNameSpinnerTv;
    EditText vehNameEditTv, vehNumEditTv,vehRCNumEditTv, dlEditTv;
    FrameLayout capacityFLyt;
    ImageView capacityImgView, acBgImgView, acImgView, musicBgImgView, musicImgView, absBgImgView, absImgView, airbagBgImgView, airbagImgView, magwheelBgImgView, magwheelImgView;
    TextView capacityTitleTv, seatCapacityTv, facilitiesTitleTv, vehRcUploadTv, vehDlUploadTv;
    Button saveVehiDetailsBtn;
    LinearLayout facilitiesLlyt;
    Context context;
    /**
     * Set on the background thread by doInBackground and read and reset in onPostExecute, so the
     * result string is treated as an error code rather than a server body.
     */
    boolean isExceptionCame = false;
    /**
     * vehTypeStr stays empty until car or bike is tapped, and save refuses to proceed while it is
     * empty; capacity defaults to one seat.
     */
    String vehTypeStr = "", capacityStr = "1";
    /**
     * Prefix for every photo file name and mail label; it is static because the static
     * getOutputMediaFile also uses it.
     */
    static String idTypeNameStr = "Vehicle";
    /**
     * Bitmask of facilities toggled in onClick: 1 AC, 2 music, 4 ABS, 8 airbag, 16 mag wheels. It
     * starts with the AC bit set and is sent as a plain integer.
     */
    int facilities = 1;
    String userIdStr;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor mEditor;
    PopupWindow settingsPopup;
    ImageView settingsImgView;
    /**
     * Entries for the settings popup, each in the form "label,id" as split by settingsAdapter.
     */
    String[] popUpContents ;
    String fromWhere = "0";
    String cityNameStr = "";
    /**
     * Lets onCreate do the first prefill; onResume then repeats it on every resume, including the
     * one right after onCreate.
     */
    boolean isFirstTime = true;
    /**
     * Target file handed to the camera app. It must still hold the same Uri when onActivityResult
     * decodes the shot.
     */
    private Uri fileUri;
    /**
     * Number of RC and licence photos saved so far; they number the file names and gate the save
     * button.
     */
    int vehRcImagesCount = 0, vehDlImagesCount = 0;
    /**
     * Tells onActivityResult which document the pending camera shot belongs to; it is set before
     * each capture.
     */
    boolean isRcBook = true;
    /**
     * True once a stored licence number is locked into the field, which lets save proceed without
     * a new licence photo.
     */
    boolean dlFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With this setup, each field's first value comes from the defaults above or the
        // preference prefill.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicle_register);
        context = this;

        // Clears the folder of downscaled photos on each creation, because the counters restart at
        // zero and file names would otherwise collide with older shots; sendEmail would also mail
        // stale files.
        File rootPath = new File(Environment.getExternalStorageDirectory(), "360Ride");
        if (rootPath.exists()) {
            deleteDir(rootPath);
        }

        // Keeps the soft keyboard closed when the screen opens, even though edit texts are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        goBackImageView = (ImageView) findViewById(R.id.vehicle_details_back_imgToolIcon_id);
        carBgImgView = (ImageView) findViewById(R.id.registration_vehicle_car_image_backgroung_id);
        carImgViewBtn = (ImageView) findViewById(R.id.registration_vehicle_vtype_car_id);
        bikeBgImgView = (ImageView) findViewById(R.id.registration_vehicle_bike_image_backgroung_id);
        bikeImgViewBtn = (ImageView) findViewById(R.id.registration_vehicle_vtype_bike_id);
        vehicleNameTitleTv = (TextView) findViewById(R.id.registration_vehicle_name_title_id);
        vehNameEditTv = (EditText) findViewById(R.id.registration_vehicle_name_et_id);
        vehNumEditTv = (EditText) findViewById(R.id.reg_vehicle_reg_number_et_id);
        vehRCNumEditTv = (EditText) findViewById(R.id.reg_vehicle_rc_number_et_id);
        dlEditTv = (EditText) findViewById(R.id.reg_vehicle_dl_number_et_id);
        capacityFLyt = (FrameLayout) findViewById(R.id.registration_vehicle_capacity_flyt_id);
        capacityImgView = (ImageView) findViewById(R.id.vehicle_capacity_img_id);
        capacityTitleTv = (TextView) findViewById(R.id.vehicle_capacity_title_id);
        seatCapacityTv = (TextView) findViewById(R.id.reg_vehicle_capacity_tv_id);
        acBgImgView = (ImageView) findViewById(R.id.vehicle_facility_ac_background_id);
        acImgView = (ImageView) findViewById(R.id.vehicle_facility_ac_img_id);
        musicBgImgView = (ImageView) findViewById(R.id.vehicle_facility_music_background_id);
        musicImgView = (ImageView) findViewById(R.id.vehicle_facility_music_img_id);
        absBgImgView = (ImageView) findViewById(R.id.vehicle_facility_abs_background_id);
        absImgView = (ImageView) findViewById(R.id.vehicle_facility_abs_img_id);
        airbagBgImgView = (ImageView) findViewById(R.id.vehicle_facility_airbag_background_id);
        airbagImgView = (ImageView) findViewById(R.id.vehicle_facility_airbag_img_id);
        magwheelBgImgView = (ImageView) findViewById(R.id.vehicle_facility_magwheel_background_id);
        magwheelImgView = (ImageView) findViewById(R.id.vehicle_facility_magwheel_img_id);
        facilitiesTitleTv = (TextView) findViewById(R.id.register_vehicle_facilities_title_tv_id);
        facilitiesLlyt = (LinearLayout) findViewById(R.id.register_vehicle_facilities_id);
        vehRcUploadTv=(TextView)findViewById(R.id.veh_rc_upload_id);
        vehDlUploadTv=(TextView)findViewById(R.id.veh_dl_upload_id);
        

        // Underlining makes the two upload labels look like links.
        vehRcUploadTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        vehDlUploadTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        // RC capture: isRcBook is set before the camera starts so that onActivityResult counts and
        // names the shot as an RC photo.
        vehRcUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	isRcBook=true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The Uri always points at the same fixed file, so each capture overwrites the
                // previous raw shot; onActivityResult copies a downscaled version out before the
                // next one. If the directory cannot be made, the Uri is null and the later decode
                // fails into the NullPointerException branch.
                fileUri = getOutputMediaFileUri(1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Request code 100 is the one onActivityResult matches for camera results.
                startActivityForResult(intent, 100);

            }
        });
        vehDlUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// False routes the result into the licence counter and the _DL_ file names.
            	isRcBook=false;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                fileUri = getOutputMediaFileUri(1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, 100);
            }
        });
        saveVehiDetailsBtn = (Button) findViewById(R.id.reg_vehicle_save_btn_id);
        cityNameSpinnerTv = (TextView) findViewById(R.id.veh_register_city_tv_spinner_id);

        // City picker: each of the four entries sets cityNameStr, which save requires to be
        // non-empty and which is sent as the city parameter.
        cityNameSpinnerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardIfOpened();
                LayoutInflater layoutInflater
                        = LayoutInflater.from(VehicleRegisterActivity.this);
                View promptView
                        = layoutInflater.inflate(R.layout.popup_city_names, null);
                AlertDialog.Builder alertDialogBuilder
                        = new AlertDialog.Builder(VehicleRegisterActivity.this);
                alertDialogBuilder.setView(promptView);

                final AlertDialog dialog = alertDialogBuilder.create();
                // The no-title feature has to be requested before show().
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Showing Alert Message
                dialog.show();

                // Views are looked up on the dialog after show(), because the content of an
                // AlertDialog is installed only when the dialog is created.
                TextView cityNameTv1 = (TextView) dialog.findViewById(R.id.popup_city_names_1_id);
                TextView cityNameTv2 = (TextView) dialog.findViewById(R.id.popup_city_names_2_id);
                TextView cityNameTv3 = (TextView) dialog.findViewById(R.id.popup_city_names_3_id);
                TextView cityNameTv4 = (TextView) dialog.findViewById(R.id.popup_city_names_4_id);

                cityNameTv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityNameStr = "Bangalore";
                        cityNameSpinnerTv.setText(cityNameStr);
                        dialog.dismiss();
                    }
                });

                cityNameTv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityNameStr = "New Delhi";
                        cityNameSpinnerTv.setText(cityNameStr);
                        dialog.dismiss();
                    }
                });

                cityNameTv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityNameStr = "Gurgaon";
                        cityNameSpinnerTv.setText(cityNameStr);
                        dialog.dismiss();
                    }
                });

                cityNameTv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityNameStr = "Noida";
                        cityNameSpinnerTv.setText(cityNameStr);
                        dialog.dismiss();
                    }
                });
            }
        });


        // Each entry is "label,id"; settingsAdapter splits on the comma, so a label must not
        // contain one.
        List<String> settingsList = new ArrayList<String>();
        settingsList.add("Edit Vehicle" + "," + "1");
        popUpContents=new String[settingsList.size()];
        settingsList.toArray(popUpContents);
        // Built once here; the settings icon only shows and hides this same window.
        settingsPopup = settingPopupView(); // creating global object so that we can avoid creating new object for each click on settings icon

        settingsImgView = (ImageView) findViewById(R.id.vehicle_main_imgToolIcon_main_settings_id);
        settingsImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardIfOpened();
                settingsPopup.showAsDropDown(v, 0, 0); // here 0,0 means 0 x and y offset points along the target view
            }
        });

        // Reads the "from" extra of the launching intent; it is null when no such extra is given.
        fromWhere = getIntent().getStringExtra("from");
        if (isFirstTime) {
            isFirstTime = false;
            fillDefaultValuesFromLocalDb();
        }

        // All these views route to onClick(View), which switches on the view id; each icon and its
        // background circle share one case.
        carBgImgView.setOnClickListener(this);
        carImgViewBtn.setOnClickListener(this);
        bikeBgImgView.setOnClickListener(this);
        bikeImgViewBtn.setOnClickListener(this);
        capacityFLyt.setOnClickListener(this);
        capacityImgView.setOnClickListener(this);
        capacityTitleTv.setOnClickListener(this);
        seatCapacityTv.setOnClickListener(this);
        saveVehiDetailsBtn.setOnClickListener(this);
        goBackImageView.setOnClickListener(this);

        acBgImgView.setOnClickListener(this);
        acImgView.setOnClickListener(this);
        musicBgImgView.setOnClickListener(this);
        musicImgView.setOnClickListener(this);
        absBgImgView.setOnClickListener(this);
        absImgView.setOnClickListener(this);
        airbagBgImgView.setOnClickListener(this);
        airbagImgView.setOnClickListener(this);
        magwheelBgImgView.setOnClickListener(this);
        magwheelImgView.setOnClickListener(this);
    }

    /**
     * Performs a blocking GET and returns the whole response body as text, so it must run off the
     * main thread, as SaveVehicleDetailsTask does. A connect longer than 40 s or a read stall
     * longer than 30 s throws SocketTimeoutException. An error status makes getInputStream throw
     * IOException; both reach the caller's error codes.
     */
    private String downloadContent(String myurl) throws IOException {
        InputStream is = null;
        // The response is read in chunks of 500 characters.
        int len = 500;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000 /*milliseconds*/);
            conn.setConnectTimeout(40000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is read but only the input stream decides the outcome.
            int response = conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = convertInputStreamToString(is, len);
            // The finally block closes the stream after this return value is computed.
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Reads the stream to its end as UTF-8; length is only the buffer size, not a limit. A
     * 1200-character body, for example, arrives in reads of up to 500 and is appended in full. The
     * caller closes the underlying stream.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /**
     * Interprets the server reply. The string "error" means an internet problem, and an empty or
     * "null" body counts as a timeout. Any other body is parsed as a JSON array whose first object
     * carries "result" ("true" or "false") and, on failure, "reason".
     */
    private void saveVehicleDetailsTaskResult(String res) {
        if (res != null) {
            if (res.equals("error")) {
                displayMyToastMsg("There is an issue with the internet");
            } else if (res.equalsIgnoreCase("null") || res.equals("")) {
                checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
            } else {
                try {
                    JSONArray JSONArrayObj = new JSONArray(res);
                    // The "result" value is trimmed before the comparison, so surrounding
                    // whitespace from the server does not matter.
                    if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                        displayMyToastMsg("Your vehicle registration is successful");

                        try {
                            // One vehicle record with comma-separated fields: type, name, number,
                            // capacity, facilities integer, "No", RC number. For example: "4
                            // Wheeler,Etios,KA01AB1234,4,3,No,RC12345".
                            String newVehStr = vehTypeStr + "," + vehNameEditTv.getText().toString().trim() + "," + vehNumEditTv.getText().toString().trim() + "," + capacityStr.trim() + "," + facilities + ",No," + vehRCNumEditTv.getText().toString().trim();

                            // Records in "vehlist" are joined with "$"; the value "NA" marks an
                            // empty list and is replaced rather than appended to.
                            String oldVehStr = sharedPreferences.getString("vehlist", "");
                            mEditor = sharedPreferences.edit();
                            if (oldVehStr.equalsIgnoreCase("NA")) {
                                mEditor.putString("vehlist", newVehStr);
                            } else {
                                mEditor.putString("vehlist", oldVehStr + "$" + newVehStr);
                            }

                            // "unverifiedveh" keeps a comma-separated list of vehicle numbers; the
                            // first number is stored without a leading comma.
                            String unverifiedVehicleStr=sharedPreferences.getString("unverifiedveh","");
                            if(unverifiedVehicleStr.equalsIgnoreCase("")){
                                mEditor.putString("unverifiedveh",vehNumEditTv.getText().toString().trim());
                            }else{
                                mEditor.putString("unverifiedveh", unverifiedVehicleStr+","+vehNumEditTv.getText().toString().trim());
                            }

                            // "idcard" is stored as "type$number". It becomes a driving licence
                            // entry with the entered number, and "isverified" resets to "0", when
                            // it is still "NA$NA" or holds another ID type. An existing driving
                            // licence entry is kept unchanged.
                            String idCardStr = sharedPreferences.getString("idcard", "");
                            if (idCardStr.equalsIgnoreCase("NA$NA")) {
                                idCardStr = "Driving License" + "$" + dlEditTv.getText().toString();
                                mEditor.putString("isverified", "0");
                            } else if (!idCardStr.split("\\$")[0].equalsIgnoreCase("Driving License")) {
                                idCardStr = "Driving License" + "$" + dlEditTv.getText().toString();
                                mEditor.putString("isverified", "0");
                            }
                            mEditor.putString("idcard", idCardStr);
                            // commit() writes synchronously, so the screen that receives the
                            // result reads the updated preferences.
                            mEditor.commit();

                            sharedPreferences =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);

                            if (sharedPreferences != null) {
                                String postpaidStr = sharedPreferences.getString("postverify", "No");
                                String idCardStr2 = sharedPreferences.getString("idcard", "");
                            }
                            // The "photo" extra tells the caller whether any RC or licence photo
                            // was taken in this session.
                            Intent resultIntent = new Intent();
                            if (vehRcImagesCount>0 || vehDlImagesCount>0) {
                                resultIntent.putExtra("photo", "yes");
                            } else {
                                resultIntent.putExtra("photo", "no");
                            }
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } catch (Exception ex) {
                            // If the local bookkeeping fails, the error is logged and mailed, and
                            // the activity still finishes below.
                            Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
                            StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
                            sendErrorEmail(ex, getClass().getSimpleName(), trace[0].getMethodName(), getClass().getSimpleName());
                        }


                        finish();
                    } else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                        if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")) {
                            displayMyToastMsg("Oops!, something went wrong. Please call customer support");
                        } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("USER BLOCKED")) {
                            displayMyToastMsg("You are blocked temporarily, please call customer support");
                        } else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("VEHICLE ALREADY EXIST")) {
                            displayMyToastMsg("Given vehicle is already registered");
                        } else {
                            displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
                        }

                    }
                } catch (NullPointerException e) {
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request now, please try later");
                } catch (JSONException e) {
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request, please call customer support");
                } catch (Exception e) {
                    checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
                }
            }
        } else {
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the city and licence from preferences each time the screen returns, for example
        // after the edit screen changed them.
        if (!isFirstTime) {
            fillDefaultValuesFromLocalDb();
        }
        // Facebook app-event session tracking; the call here is paired with deactivateApp in
        // onPause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Hides the keyboard only when the focused view is an EditText; the same check is made in
     * hideKeyboardIfOpened.
     */
    public void hideKeyBoardIfOpened() {
        if (this.getCurrentFocus() != null
                && this.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Fetches data from url passed
    private class SaveVehicleDetailsTask extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable progress dialog, shown before the request and dismissed in onPostExecute,
         * so the user cannot act while the request runs.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Runs downloadContent on a worker thread. Failures become code strings: "400" connection
         * refused, "401" timeout, "402" other I/O, "404" null pointer, "405" number format, "403"
         * anything else. ConnectException and SocketTimeoutException must be caught before
         * IOException, which would otherwise absorb them.
         */
        @Override
        protected String doInBackground(String... urls) {
            String result;
            try {
                result = downloadContent(urls[0]);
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

        /**
         * Runs on the main thread. Error codes are turned into text by
         * ErrorMessageClass.displayToastMessage, and the flag is cleared so the next run starts
         * clean. Otherwise the body is parsed.
         */
        @Override
        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isExceptionCame) {
                isExceptionCame = false;
                displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
            } else {
                saveVehicleDetailsTaskResult(result);
            }
        }
    }

    /**
     * Seat-capacity chooser reached only for four-wheelers. Each of the four options sets
     * capacityStr to 1 through 4, updates the label and closes the dialog.
     */
    public void showCapacityPopup(View lclView) {
        LayoutInflater layoutInflater
                = LayoutInflater.from(this);
        View promptView
                = layoutInflater.inflate(R.layout.popup_veh_capacity, null);
        AlertDialog.Builder alertDialogBuilder
                = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Showing Alert Message
        dialog.show();

        FrameLayout frameLytOne = (FrameLayout) dialog.findViewById(R.id.capacity_frame_lyt_one_id);
        FrameLayout frameLytTwo = (FrameLayout) dialog.findViewById(R.id.capacity_frame_lyt_two_id);
        FrameLayout frameLytThree = (FrameLayout) dialog.findViewById(R.id.capacity_frame_lyt_three_id);
        FrameLayout frameLytFour = (FrameLayout) dialog.findViewById(R.id.capacity_frame_lyt_four_id);

        frameLytOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capacityStr = "1";
                seatCapacityTv.setText(capacityStr);
                dialog.dismiss();
            }
        });

        frameLytTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capacityStr = "2";
                seatCapacityTv.setText(capacityStr);
                dialog.dismiss();
            }
        });

        frameLytThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capacityStr = "3";
                seatCapacityTv.setText(capacityStr);
                dialog.dismiss();
            }
        });

        frameLytFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capacityStr = "4";
                seatCapacityTv.setText(capacityStr);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in onCreate by view id.
        switch (v.getId()) {
            case R.id.registration_vehicle_car_image_backgroung_id:
            case R.id.registration_vehicle_vtype_car_id:
                // Car: highlights the car, greys the bike, shows the facilities row and keeps the
                // current capacity.
                carBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
                bikeBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
                vehTypeStr = "4 Wheeler";
                facilitiesTitleTv.setVisibility(View.VISIBLE);
                facilitiesLlyt.setVisibility(View.VISIBLE);
                vehicleNameTitleTv.setText("Vehicle Name(e.g. Etios)");
                break;

            // Bike: hides the facilities row and forces a capacity of 1, since the capacity picker
            // is not offered for two-wheelers.
            case R.id.registration_vehicle_bike_image_backgroung_id:
            case R.id.registration_vehicle_vtype_bike_id:
                bikeBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
                carBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
                facilitiesTitleTv.setVisibility(View.GONE);
                facilitiesLlyt.setVisibility(View.GONE);
                vehTypeStr = "2 Wheeler";
                capacityStr = "1";
                seatCapacityTv.setText(capacityStr);
                vehicleNameTitleTv.setText("Vehicle Name(e.g. Honda Shine)");
                break;

            case R.id.vehicle_facility_ac_background_id:
            case R.id.vehicle_facility_ac_img_id:
                // XOR flips one bit, and the highlight follows it. For example, facilities 1 (AC)
                // with a tap on music gives 1^2=3, so both are highlighted; a tap on AC then gives
                // 3^1=2, and AC turns grey.
                facilities ^= 1;
                if ((facilities & 1) == 1) {
                    acBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    acBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;

            case R.id.vehicle_facility_music_background_id:
            case R.id.vehicle_facility_music_img_id:
                facilities ^= 2;
                if ((facilities & 2) == 2) {
                    musicBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    musicBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;

            case R.id.vehicle_facility_abs_background_id:
            case R.id.vehicle_facility_abs_img_id:
                facilities ^= 4;
                if ((facilities & 4) == 4) {
                    absBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    absBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;

            case R.id.vehicle_facility_airbag_background_id:
            case R.id.vehicle_facility_airbag_img_id:
                facilities ^= 8;
                if ((facilities & 8) == 8) {
                    airbagBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    airbagBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;

            case R.id.vehicle_facility_magwheel_background_id:
            case R.id.vehicle_facility_magwheel_img_id:
                // 0x10 is 16, the mag-wheel bit, toggled like the others.
                facilities ^= 0x10;
                if ((facilities & 0x10) == 16) {
                    magwheelBgImgView.setImageResource(R.drawable.custom_btn_blue_circle);
                } else {
                    magwheelBgImgView.setImageResource(R.drawable.custom_btn_grey_circle);
                }
                break;

            case R.id.vehicle_capacity_img_id:
            case R.id.vehicle_capacity_title_id:
            case R.id.reg_vehicle_capacity_tv_id:
                // Only four-wheelers get the picker; with a bike or no type chosen yet, capacity
                // is fixed at 1.
                if (vehTypeStr.equalsIgnoreCase("4 Wheeler")) {
                    showCapacityPopup(v);
                } else {
                    capacityStr = "1";
                    seatCapacityTv.setText("1");
                }
                break;

            // Save validates in a fixed order: type, city, name, number, licence, RC, photos. The
            // first failure shows a toast and returns. Length checks ignore spaces, so the name "A
            // B" becomes "AB" (2 characters) and is rejected.
            case R.id.reg_vehicle_save_btn_id:
                hideKeyboardIfOpened();
                if(vehTypeStr.equalsIgnoreCase("")){
                    displayMyToastMsg("Please select vehicle type on top");
                    return;
                }
                else if(cityNameStr.equalsIgnoreCase("")){
                    displayMyToastMsg("Please select city name");
                    return;
                }
                else if (vehNameEditTv.getText().toString().equalsIgnoreCase("")) {
                    displayMyToastMsg("Please enter vehicle name");
                    return;
                }

                else if (vehNameEditTv.getText().toString().replace(" ", "").length() < 3) {
                    displayMyToastMsg("Vehicle name minimum length should be 3");
                    return;
                } else if (RideValidations.checkForSpecialCharacters(vehNameEditTv.getText().toString())) {
                    displayMyToastMsg("Special characters are not allowed in vehicle name");
                    return;
                }

                Pattern.compile("[A-Z]{2}[0-9]{1,2}[A-Z]{1,2}[0-9]{1,4}]");

                if (vehNumEditTv.getText().toString().equalsIgnoreCase("")) {
                    displayMyToastMsg("Please enter vehicle number");
                    return;
                } else if (vehNumEditTv.getText().toString().replace(" ", "").length()<5){
                    displayMyToastMsg("Invalid vehicle number");
                    return;
                } else if (RideValidations.checkForSpecialCharacters(vehNumEditTv.getText().toString())) {
                    displayMyToastMsg("Special characters are not allowed in vehicle number");
                    return;
                }

                else if (dlEditTv.getText().toString().equalsIgnoreCase("")) {
                    displayMyToastMsg("Please enter Driving License");
                    return;
                }else {
                    // The same checks apply to the licence number: at least 5 non-space characters
                    // and no special characters.
                    String dlNumber= dlEditTv.getText().toString();
                    if (dlNumber.replace(" ", "").length()<5) {
                        displayMyToastMsg("Invalid driving license, please check again");
                        return;
                    } else if (RideValidations.checkForSpecialCharacters(dlNumber)) {
                        displayMyToastMsg("Please exclude the special characters in Driving License");
                        return;
                    }
                }

                // The RC number follows the same three rules as the vehicle number.
                if (vehRCNumEditTv.getText().toString().equalsIgnoreCase("")) {
                    displayMyToastMsg("Please enter vehicle RC number");
                    return;
                } else if (vehRCNumEditTv.getText().toString().replace(" ", "").length() < 5) {
                    displayMyToastMsg("Vehicle RC number minimum length is 5");
                    return;
                } else if (RideValidations.checkForSpecialCharacters(vehRCNumEditTv.getText().toString())) {
                    displayMyToastMsg("Special characters are not allowed in vehicle RC number");
                    return;
                }

                // Photo gate: at least one RC photo is needed, plus either a licence photo or a
                // locked stored licence (dlFlag). For example, RC=2, DL=0, dlFlag true submits;
                // RC=1, DL=0, dlFlag false asks for the licence; RC=0, DL=1 asks for the RC.
                if (vehRcImagesCount == 0 && vehDlImagesCount==0) {
                    displayMyToastMsg("Please upload your vehicle RC No and DL");
                    return;
                }
                else {
                    System.out.println("vehcount "+vehRcImagesCount+vehRcImagesCount);
                	if (vehRcImagesCount>0 && (vehDlImagesCount>0 || dlFlag)) {
                		// The registration request and the photo mails start together; mailing
                		// does not wait for the server's answer.
                		sendVehRegisterUrlRequest();
                        sendEmail();
                	}
                	else if (vehRcImagesCount>0) {
                		if (dlFlag == false) {
                    		displayMyToastMsg("Please upload your DL");
                    	}
                    	return;
                	}
                	else {
                		displayMyToastMsg("Please upload your vehicle RC");
                        return;
                	}
                }
                break;

            // Toolbar back: reports RESULT_CANCELED so the caller knows nothing was saved.
            case R.id.vehicle_details_back_imgToolIcon_id:
                hideKeyboardIfOpened();
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Uses the application context, so the toast can outlive this activity, as on the success
     * path, which finishes right after showing it.
     */
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called before dialogs and on save so the keyboard does not cover popups or toasts.
     */
    public void hideKeyboardIfOpened() {
        if (this.getCurrentFocus() != null
                && this.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED before finishing so the caller sees a cancel.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Builds a fresh TextView for each row. The text before the comma is shown, and the part after
     * it is stored as the view's tag. Each entry must contain a comma, or reading itemArr[1]
     * fails.
     */
    private ArrayAdapter<String> settingsAdapter(String[] lclSettingsArray) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, lclSettingsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String[] itemArr = getItem(position).split(",");
                String text = itemArr[0];
                String id = itemArr[1];
                TextView listItem = new TextView(VehicleRegisterActivity.this);

                listItem.setText(text);
                listItem.setTag(id);
                listItem.setTextSize(16);
                listItem.setPadding(16, 20, 16, 20);
                listItem.setTextColor(Color.BLACK);
                listItem.setBackgroundResource(R.drawable.custom_btn_grey_circle);// drawable file
                listItem.setBackgroundColor(getResources().getColor(R.color.normal_button_color)); // overrides the drawable with normal_button_color
                return listItem;
            }
        };

        return adapter;
    }

    /**
     * Wraps the settings list in a focusable PopupWindow whose width comes from a dimension
     * resource. The click handler dismisses it through the settingsPopup field, which onCreate
     * assigns before the icon can be tapped.
     */
    public PopupWindow settingPopupView() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        //list pop up
        final ListView lclSettingsListView = new ListView(this);
        //set the list view as popup content
        lclSettingsListView.setAdapter(settingsAdapter(popUpContents));

        lclSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A 10 ms fade gives brief touch feedback before the popup closes.
                final Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                fadeInAnimation.setDuration(10);
                view.startAnimation(fadeInAnimation);
                settingsPopup.dismiss();
                // Items are matched by their shown text, so renaming the label in onCreate needs
                // the same change here. Choosing it opens VehicleEditActivity and closes this
                // screen.
                if (((TextView) view).getText().toString().equalsIgnoreCase("Edit Vehicle")) {
                    Intent editVehIntent = new Intent(VehicleRegisterActivity.this, VehicleEditActivity.class);
                    startActivity(editVehIntent);
                    VehicleRegisterActivity.this.finish();
                }
            }
        });

        // set some properties of pop up window
        popupWindow.setFocusable(true);

        // some other visual settings for popup window
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        // getDimension returns pixels, which are cast to int for the window width.
        int width = (int) getApplicationContext().getResources().getDimension(R.dimen.settings_window_width);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // set the list view as pop up window content
        popupWindow.setContentView(lclSettingsListView);


        return popupWindow;
    }

    /**
     * Prefills from the "userData" preferences, but only when their backing XML file exists and a
     * mobile number is stored. It sets userIdStr, the city and, for a driving licence ID, the
     * licence field.
     */
    public void fillDefaultValuesFromLocalDb() {
        sharedPreferences =PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        if (sharedPreferences != null) {
            // The file check tells whether "userData" was ever written, since getSharedPreferences
            // returns an object even when nothing is stored.
            File settingsFile = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if (settingsFile.exists() && !sharedPreferences.getString("mobile", "").equalsIgnoreCase("")) {
                userIdStr = sharedPreferences.getString("mobile", "");
                // Stored as "type$number"; the default "NA$NA" means no ID is saved, and the split
                // below expects the "$".
                String idCardStr = sharedPreferences.getString("idcard", "NA$NA");
                cityNameStr=sharedPreferences.getString("city","");
                cityNameSpinnerTv.setText(cityNameStr);
                if (!idCardStr.equalsIgnoreCase("NA$NA")) {
                    if (idCardStr.split("\\$")[0].equalsIgnoreCase("Driving License")) {
                    	// Locking depends on what the field already holds. The first call sees an
                    	// empty field (length 0), fills it and leaves it editable with dlFlag
                    	// false. The onResume call right after sees the stored number, for example
                    	// 10 characters, which is 7 or more, so it sets dlFlag and disables the
                    	// field.
                    	if (dlEditTv.getText().toString().replace(" ", "").length() < 7) {
                        	dlFlag = false;
                            dlEditTv.setText(idCardStr.split("\\$")[1]);
                        } else {
                        	dlFlag = true;
                        	dlEditTv.setEnabled(false);
                        	 dlEditTv.setText(idCardStr.split("\\$")[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks connectivity first, so an offline device always gets the internet message instead of
     * errorMsg.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg) {
        NetworkStatus networkStatClassObj = new NetworkStatus();// For network information
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
        if (!isNetworkAvailable) {
            displayMyToastMsg("There is an issue with the internet, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }

      /**
       * Starts one SendMailTask per document type that has photos. Each task gets the count, the
       * prefix "Vehicle_RC" or "Vehicle_DL", a subject and a body. These are the same prefix and
       * count onActivityResult used to name Vehicle_RC_1.jpg onward. GMail.context is set before
       * any task starts.
       */
      public void sendEmail() {
		GMail.context=getApplicationContext();
		try {
			File fileDirectory = new File(
                    Environment.getExternalStorageDirectory(),
                    "360Ride");
			if (!fileDirectory.exists()) {
                // The folder is made by the first successful capture, so its absence means no
                // photo was stored in this session.
                Toast.makeText(getApplicationContext(), "File Not Existed ", Toast.LENGTH_LONG).show();
            } else{
                if (vehRcImagesCount>0) {
                    new SendMailTask(this).execute(vehRcImagesCount, idTypeNameStr + "_RC", " Vehicle RC Verification: Mobile - " + userIdStr + " & RC No - " + vehRCNumEditTv.getText().toString().trim().replace(" ",""), "Hi 360Ride Support Team, Please find the scan copy of my vehicle RC number attached along with this mail.");
                }
                if (vehDlImagesCount>0) {
                    new SendMailTask(this).execute(vehDlImagesCount, idTypeNameStr + "_DL", "Vehicle Verification: Mobile - " + userIdStr + " & DL No - " + dlEditTv.getText().toString().trim().replace(" ",""), "Hi 360Ride Support Team, Please find the scan copy of my ID proof/ vehicle RC number attached along with this mail.");
                }
            }
		} catch (Exception ex) {
			Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
			StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
			sendErrorEmail(ex, getClass().getSimpleName(), trace[0].getMethodName(), getClass().getSimpleName());
		}
	}

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);

          // Code 5 only hides the keyboard; code 100 is the camera capture started by the upload
          // labels and by askForFewMorePhotos.
          switch (requestCode) {
              case 5:
                  hideKeyboardIfOpened();
                  break;


              case 100:
                  // Ensures the folder exists, then bumps the counter of the current document and
                  // names the file. The third RC shot, for example, becomes Vehicle_RC_3.jpg. The
                  // raw shot is decoded at 1/8 scale, so 4000x3000 becomes 500x375, and saved as
                  // JPEG quality 80; the user is then offered another shot.
                  if (resultCode == RESULT_OK) {
                      FileOutputStream fos = null;
                      try {
                      	String customer_camera_image_file_name;

                          File rootPath = new File(Environment.getExternalStorageDirectory(), "360Ride");
                          if (!rootPath.exists()) {
                              rootPath.mkdirs();
                          }
                      	if (isRcBook) {
                      		vehRcImagesCount++;
                      		 customer_camera_image_file_name = idTypeNameStr + "_RC_" + vehRcImagesCount + ".jpg";
                      	} else {
                      		vehDlImagesCount++;
                      		 customer_camera_image_file_name = idTypeNameStr + "_DL_" + vehDlImagesCount + ".jpg";
                      	}
                      	
                          File imagePath = new File(rootPath, customer_camera_image_file_name);
                          fos = new FileOutputStream(imagePath);
                          BitmapFactory.Options options = new BitmapFactory.Options();
                          options.inSampleSize = 8;
                          Bitmap cameraImage = BitmapFactory.decodeFile(fileUri.getPath(), options);

                          cameraImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                          askForFewMorePhotos();

                      } catch (FileNotFoundException fileNotFoundException) {
                          Toast.makeText(this,"Oops! something went wrong, try again",Toast.LENGTH_LONG).show();

                      } catch (NullPointerException nullPointerException) {
                          if (isRcBook) {
                              vehRcImagesCount--;
                          } else {
                              vehDlImagesCount--;
                          }
                          Toast.makeText(this,"Oops! something went wrong, try again",Toast.LENGTH_LONG).show();

                      } finally {
                          // The output stream is closed on every path; a failure while closing is
                          // ignored.
                          if (fos != null) {
                              try {
                                  fos.close();
                              } catch (IOException exception) {
                              }
                          }
                      }
                  } else if (resultCode != RESULT_CANCELED) {
                      Toast.makeText(this,"Oops! something went wrong, try again",Toast.LENGTH_LONG).show();
                  }
                  break;

              default:

                  break;
          }
      }

      /**
       * Returns null when getOutputMediaFile cannot provide a file.
       */
      public Uri getOutputMediaFileUri(int type) {
          Uri returnUri = null;
          File fileToReturn = getOutputMediaFile(type);
          if (fileToReturn != null) {
              returnUri = Uri.fromFile(fileToReturn);
          }

          return returnUri;
      }
      /**
       * Raw camera shots go to a subfolder of the public Pictures directory, apart from the
       * downscaled copies kept under the external storage root. Only type 1 is supported, and it
       * always maps to the one file named idTypeNameStr plus ".jpg". Null is returned when the
       * folder cannot be created.
       */
      private static File getOutputMediaFile(int type) {
          File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "360Ride");

          // Create the storage directory if it does not exist
          if (!mediaStorageDir.exists()) {
              if (!mediaStorageDir.mkdirs()) {
                  return null;
              }
          }

          File mediaFile;
          if (type == 1) {
              mediaFile = new File(mediaStorageDir.getPath() + File.separator
                      + idTypeNameStr + ".jpg");
          } else {
              return null;
          }

          return mediaFile;
      }
    
      /**
       * The sendmail flag is false only when both RC and licence photos exist; on the dlFlag path
       * without a licence photo it is true. The request goes out only when the device reports
       * network. Any exception while building it is logged, mailed and reported to the user.
       */
      public void sendVehRegisterUrlRequest(){
  		
  		try {
  			boolean isSendMail = true;
  			if (vehRcImagesCount > 0 && vehDlImagesCount > 0) {
  				 isSendMail = false;
  			}

  			NetworkStatus networkStatClassObj = new NetworkStatus();// For network information
  		       boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
  		       if(isNetworkAvailable)
  		       {
  		 		// Every user-supplied value passes through encodeQueryValue. voldno is always "NA"
  		 		// for a new registration, and facilities is sent as the raw bitmask integer.
  		 		String postUrlStr = "https://www.ridebackend.example/MyServlet?action=threeSixtyPostRideSaveVehicleDetails"
  						+ "&userId=" + encodeQueryValue(String.valueOf(userIdStr)) + "&vnewno=" + encodeQueryValue(vehNumEditTv.getText().toString().trim())
  						+ "&voldno=" + "NA" + "&vname=" + encodeQueryValue(vehNameEditTv.getText().toString().trim())
  						+ "&vtype=" + encodeQueryValue(vehTypeStr)
                          + "&capacity=" + encodeQueryValue(capacityStr.trim())
  						+ "&city=" + encodeQueryValue(cityNameStr)
  						+ "&dlNo=" + encodeQueryValue(dlEditTv.getText().toString().trim())
  						+ "&rcNo=" + encodeQueryValue(vehRCNumEditTv.getText().toString().trim())+ "&flag=yes"+"&sendmail="+isSendMail+
  						"&facilities="+facilities;
  				// Logs the full request URL, including every query value.
  				Log.v(ErrorMessageClass.getLogTag(), "postUrlStr = " + postUrlStr);
  				SaveVehicleDetailsTask SaveVehicleDetailsTaskObj = new SaveVehicleDetailsTask();
  				SaveVehicleDetailsTaskObj.execute(postUrlStr);
  		
  		       }else{
  		    	   displayMyToastMsg("No internet connection, please check");
  		       }
  			
  		} catch (Exception ex) {
  			Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
  			StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
  			sendErrorEmail(ex, getClass().getSimpleName(), trace[0].getMethodName(), getClass().getSimpleName());
  			displayMyToastMsg("Oops! something went wrong. Please call customer support");
  		}
  	}
      
      /**
       * URLEncoder form-encodes a space as "+" and a literal plus as "%2B", so the replace only
       * affects spaces: "Honda Shine" becomes "Honda%20Shine". A null value throws, which is why
       * userIdStr is first passed through String.valueOf, turning null into "null".
       */
      private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
          return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
      }

      /**
       * Non-cancelable prompt after each saved photo. "No" confirms the upload. "Yes" starts
       * another capture with isRcBook unchanged, so the next shot counts toward the same document.
       */
      public void askForFewMorePhotos() {
          LayoutInflater layoutInflater = LayoutInflater.from(VehicleRegisterActivity.this);
          View promptView = layoutInflater.inflate(R.layout.popup_decision, null);
          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                  VehicleRegisterActivity.this);
          alertDialogBuilder.setView(promptView);

          final AlertDialog dialog = alertDialogBuilder.create();
          // disallow cancel of AlertDialog on click of back button and outside touch
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);
          // Showing Alert Message
          dialog.show();

          // The buttons are found in promptView, the view set on the dialog, which is attached
          // once show() has run.
          Button noBtn = (Button) promptView.findViewById(R.id.generic_popup_no_btn_id);
          Button yesBtn = (Button) promptView.findViewById(R.id.generic_popup_yes_btn_id);
          noBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  displayMyToastMsg("DL/RC image uploaded successfully");
                  dialog.dismiss();
              }
          });

          yesBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();

                  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                  fileUri = getOutputMediaFileUri(1);
                  intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                  startActivityForResult(intent, 100);

              }
          });
      }
      
      /**
       * Deletes depth-first: children are removed before their parent, because File.delete fails
       * on a non-empty directory. A null from list() is treated as having no children, and delete
       * results are not checked.
       */
      private void deleteDir(File path) {
  		if (path.isDirectory()) {
  			String[] children = path.list();
  			for (int j=0; children != null && j<children.length; j++) {
  			deleteDir(new File(path, children[j]));
  			}
  		}
  			path.delete();
  		
  	}
      
      /**
       * Mails an exception report only when the device has network. The message joins the user ID,
       * class, fragment and method names; MailExceptionTask.context is set before the task starts.
       */
      public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName) {
  		NetworkStatus networkStatClassObj = new NetworkStatus();
  		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(this);
  		if (isNetworkAvailable) {
  			MailExceptionTask.context = this.getApplicationContext();
  			new ErrorEmailTask(this).execute(" User ID: Mobile -" + userIdStr + "$" + classname + " -> "+FragmentName+" -> " + methodname, e);
  		}
  	}

}
