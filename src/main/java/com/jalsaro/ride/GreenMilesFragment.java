/*
 * Shows the user's mile balance and lets them ask for part of it to be transferred to a bank
 * account. On creation, a Volley GET fetches the user's balances, limits and account flag.
 * GetDynamicValuesTaskResult writes these to the "userData" preferences, and resetTheLayout copies
 * them into the views and fields. A tap on the transfer button checks the typed amount, then
 * sendAmtXferUrlRequest either runs Three60RideamtXferTask against the transfer endpoint or, when
 * no account is saved, starts AddAccountActivity and handles the outcome in onActivityResult. Both
 * routes lower the balance shown in balanceMilesTv by the transferred amount; failures appear as
 * toasts or status text and are reported through sendErrorEmail.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.syleza.sdk.QG;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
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
import org.json.JSONObject;

public class GreenMilesFragment extends Fragment{
	
	View view;
	Context context;
	ImageView backImgViewBtn;
	TextView balanceMilesTv, pendingMilesTv, transactedMilesTv, bankNameTv;
	Button transferBtn;
	EditText amountEditTt;
	
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;
	
	// global exception status
	boolean isExceptionCame = false;
    String gFragmentName = "GreenMilesFragment"; // for emailing error
	
	/**
	 * Set from the "acc" preference: false when it reads "No", true otherwise. It decides between
	 * a direct transfer and the add-account screen.
	 */
	boolean haveAcc = false;
	String nameStr = "NA";
	/**
	 * Holds "NA" until resetTheLayout loads the stored mobile number; it is sent as userID in the
	 * transfer URL and in error reports.
	 */
	String mobileStr = "NA";
	String oldBankName;
	/**
	 * Minimum and maximum transfer amounts. Both stay 0, which turns off the limit checks in the
	 * click handler, until a rejected transfer reply loads them from the "mintxn" and "maxtxn"
	 * preferences.
	 */
	int minTxAmt = 0;
	int maxTxAmt = 0;
	/**
	 * Created in onCreate only when the network is up, and stopped in onDestroy.
	 */
	RequestQueue requestQueue;
	String cityNameStr = "Bangalore";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_greenmiles, container, false);
		// adjust resize | state visible
		getActivity().getWindow().setSoftInputMode(20);
		
		amountEditTt = (EditText) view.findViewById(R.id.green_miles_transfer_amount_edit_id);
		backImgViewBtn = (ImageView) view.findViewById(R.id.greenmiles_back_imgToolIcon);
		balanceMilesTv = (TextView) view.findViewById(R.id.green_miles_balance_points);
		pendingMilesTv = (TextView) view.findViewById(R.id.green_miles_pending_points);
		transactedMilesTv = (TextView) view.findViewById(R.id.green_miles_earned_till_today);
		bankNameTv = (TextView) view.findViewById(R.id.bank_name_to_xfer_amt_id);
		transferBtn = (Button) view.findViewById(R.id.transfer_miles_to_my_account_btn_id);
		
		// Only warns; the view is still built and the button still wired, because
		// sendAmtXferUrlRequest checks the network again on each tap.
		if(!checkNetworkAvailabilty()) {
            displayMyToastMsg("No internet connection, please check");
		}
		
		// Checks run in this order: balance against the loaded minimum, typed amount against the
		// loaded maximum, empty input, zero or negative, amount above balance, and a fixed floor
		// of 100. Only an amount that passes all of them reaches sendAmtXferUrlRequest with
		// haveAcc. Example: balance 500, typed 150, limits 0 means no limit check fires, and 150
		// is within the balance and at least 100, so the request is sent.
		transferBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// transfer the amount from the balance points to the bank account
				// check the balance against the minimum and the amount against the maximum transfer amount
				if(minTxAmt > Integer.parseInt(balanceMilesTv.getText().toString())){
				   // A limit of 0 means not yet loaded, so it never blocks here and the later
				   // checks still run.
				   if(minTxAmt > 0) {
					   // display the message that you don't have sufficient amount to transfer
					   displayMyToastMsg("You don't have sufficient balance, minimum balance to transfer is " + minTxAmt);
					   return;
				   }
				}
				else if (!amountEditTt.getText().toString().trim().equals("") && Integer.parseInt(amountEditTt.getText().toString().trim()) > maxTxAmt){
			     	// display the maximum transfer limit
					if(maxTxAmt > 0) {
					displayMyToastMsg("The maximum amount transfer limit is "+ maxTxAmt);
					return;
					}
			  }
				
				
				// get the requested transfer amount from the edittext
				if(amountEditTt.getText().toString().trim().equalsIgnoreCase("")){
					displayMyToastMsg("Please enter the amount");
				}
				else{
					int tempXferAmt = Integer.parseInt(amountEditTt.getText().toString().trim());
					if(tempXferAmt > 0) {
						 if(tempXferAmt > Integer.parseInt(balanceMilesTv.getText().toString())){
						     // display the message that you don't have sufficient amount to transfer
							 displayMyToastMsg("You don't have sufficient balance");
							 return;
							}
						 else if(tempXferAmt < 100){
							 // display the minimum transferrable amount
							 displayMyToastMsg("The minimum transfer amount is Rs.100");
							 return;
						 }
						 else{
                             sendAmtXferUrlRequest(haveAcc);
						 }
					}
					else{
						displayMyToastMsg("Please enter the amount other than '0'");
					}
				}
			}
		});
		
		return view;
	}

    @Override
    public void onDestroy() {
        // Stops the queue built in onCreate and drops the reference. The null check covers the
        // case where onCreate found no network and never built one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later helper uses context, so they all depend on onCreate having run first.
        context = getActivity();
        // check the network availability
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context.getApplicationContext());

        // When offline, neither the queue nor sharedPreferences is set here. The balances are then
        // never loaded, and sharedPreferences stays null until another path assigns it.
        if (isNetworkAvailable) {


            requestQueue = Volley.newRequestQueue(context);
            RequestQueue queue = requestQueue;
            sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            // This local value, not the field, goes into the request URL; the field is filled
            // later by resetTheLayout.
            String mobileStr = sharedPreferences.getString("mobile", "");

            String postReceiverUrl = "https://www.rideservice.example/MyServlet?action=threeSixtyCustDynamicValuesNew&userID=" + mobileStr + "&version=" + RideValidations.getAppVersionName(context);
            // Spaces in the mobile number or version name become %20 so the URL stays well formed.
            postReceiverUrl = postReceiverUrl.replace(" ", "%20");

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The JSON object is turned back into text because
                            // GetDynamicValuesTaskResult parses a string.
                            GetDynamicValuesTaskResult(response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("", "Error: " + error.getMessage());
                    // On any Volley error, checkAndDisplayNetworkInfo shows a retry hint, or a
                    // connectivity message if the device has gone offline.
                    checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
                }
            }
            );
            queue.add(req);
        }
        System.out.println("green miles");
    }

    /**
     * Fetches a URL with a blocking GET and returns the body as text, so it must run off the UI
     * thread, as Three60RideamtXferTask does. Connect and read timeouts are 40 seconds each. The
     * stream is decoded with the platform default charset and read in 1024-char chunks until end
     * of stream.
     */
    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder tempStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(40000);
            conn.setReadTimeout(40000);
            // Starts the query

            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;

            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tempStringBuilder.append(buff, 0, read);
            }
        }
        catch (Exception ex) {
            // Each failure is logged and emailed, then rethrown so doInBackground can map it to a
            // status code. The try block throws only IOException or unchecked exceptions, so the
            // rethrow fits the throws clause.
            Log.e("360RIDE", "Error in HomeMapFragment() Exception " , ex);
            // email the error details
            StackTraceElement[] trace = new Exception().fillInStackTrace().getStackTrace();
            sendErrorEmail(ex,
                    this.getClass().getSimpleName(),
                    trace[0].getMethodName(), gFragmentName);
            throw ex;
        }
        finally {
            // Runs on success and failure alike, so the connection is released even when the read
            // throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tempStringBuilder.toString();
    }

    // Reads up to the given number of chars from the stream as UTF-8.
    public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        reader.read(buffer);
        return new String(buffer);
    }
	
	/**
	 * Runs one transfer request off the UI thread behind a non-cancelable progress dialog.
	 * doInBackground returns either the response body or a short code string from "400" to "405",
	 * chosen by exception type. It also sets the shared isExceptionCame flag so onPostExecute
	 * knows which kind it got.
	 */
	private class Three60RideamtXferTask extends AsyncTask <String, Void, String> {
        ProgressDialog dialog;
		/** Shows a progress dialog while the transfer request runs */
	    @Override protected void onPreExecute() {
	    	dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
	    }
	    @Override
	    protected String doInBackground(String... urls) {
	        
	    	String amtXferURL = "";
	    	try{ 
	    		amtXferURL = downloadContent(urls[0]);
	        }
	    	catch (ConnectException e) {
                isExceptionCame = true;
                amtXferURL = "400";
            }
            catch (SocketTimeoutException e ) {
                isExceptionCame = true;
                amtXferURL = "401";
            }
            catch (IOException IoEx) {
                isExceptionCame = true;
                // email the error details
                StackTraceElement[] trace = new Exception().fillInStackTrace().getStackTrace();
                sendErrorEmail(IoEx,
                        this.getClass().getSimpleName(),
                        trace[0].getMethodName(), gFragmentName);
                amtXferURL = "402";
            }
            catch (NullPointerException nullPointerEx) {
                isExceptionCame = true;
                // email the error details
                StackTraceElement[] trace = new Exception().fillInStackTrace().getStackTrace();
                sendErrorEmail(nullPointerEx,
                        this.getClass().getSimpleName(),
                        trace[0].getMethodName(), gFragmentName);
                amtXferURL = "404";
            }
            catch (NumberFormatException IoEx) {
                isExceptionCame = true;
                // email the error details
                StackTraceElement[] trace = new Exception().fillInStackTrace().getStackTrace();
                sendErrorEmail(IoEx,
                        this.getClass().getSimpleName(),
                        trace[0].getMethodName(), gFragmentName);
                amtXferURL = "405";
            }
	        catch (Exception e) {
                isExceptionCame = true;
                // email the error details
                StackTraceElement[] trace = new Exception().fillInStackTrace().getStackTrace();
                sendErrorEmail(e,
                        this.getClass().getSimpleName(),
                        trace[0].getMethodName(), gFragmentName);
                amtXferURL = "403";
	        }
	        return amtXferURL;
	    }
	    /** The system calls this to perform work in the UI thread and delivers the result from doInBackground() */
	    @Override
	    protected void onPostExecute(String result) {
	    	
	        // isExceptionCame is a fragment field and is reset here, so the next task starts
	        // clear. ErrorMessageClass.displayToastMessage turns the code string into a message.
	        // The dialog is dismissed on both branches before any result handling.
	        if(isExceptionCame){
	        	// display the error message and reset the flag
	        	isExceptionCame = false;
	        	dialog.dismiss();
	        	// display the toast message
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
	        }
	        else {
	        	dialog.dismiss();
      		    three60RideamtXferTaskResult(result);
	        }
	    }
	}
	
	/**
	 * Parses the transfer reply, a JSON array whose first object holds "result" and, on failure,
	 * "reason" and sometimes "special". The status text starts red and turns green only on
	 * success; a null, "null" or empty reply gets the network message instead.
	 */
	private void three60RideamtXferTaskResult(String res){
		// amt_transfer_success_fail_tv_id

		TextView statusMsgTv = (TextView)view.findViewById(R.id.amt_transfer_success_fail_tv_id);
		statusMsgTv.setTextColor(Color.parseColor("#ff0000"));

		// check for result
		if(res == null || res.equalsIgnoreCase("null")){
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
		}
		else if(res.equals("")){
			checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
		}
		else{
			try{
				JSONArray JSONArrayObj = new JSONArray(res);
                // On success the displayed balance drops by the typed amount (balance 500 and
                // amount 150 give 350) and the box is cleared. The preferences copy of the balance
                // is not changed here.
                if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
                    // success
                    // hide the keyboard programmatically
                    hideKeyboardIfOpened();
                    // resume the amount
                    sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                    // The inner try covers parsing the view texts; a failure there is shown and
                    // emailed but does not reach the outer catch.
                    if (sharedPreferences != null) {
                        try {
                            statusMsgTv.setText("Success! \nAmount Rs." + amountEditTt.getText().toString() + " will be credited into your account within 7 working days.");
                            statusMsgTv.setTextColor(Color.parseColor("#006600"));
                            int xFerredAmt = Integer.parseInt(amountEditTt.getText().toString().trim());
                            balanceMilesTv.setText("" + (Integer.parseInt(balanceMilesTv.getText().toString().trim()) - xFerredAmt));
                            amountEditTt.setText("");
                        }
                        catch (Exception ex) {

                            checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
                            Log.v(ErrorMessageClass.getLogTag(), "ex = " + ex);
                            // email the error details
                            StackTraceElement[] trace = new Exception().fillInStackTrace().getStackTrace();
                            sendErrorEmail(ex, this.getClass().getSimpleName(), trace[0].getMethodName(), gFragmentName);
                        }
                    }
                }
				else if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
					// check the reason and display the message
					minTxAmt = sharedPreferences.getInt("mintxn", 0);
					maxTxAmt = sharedPreferences.getInt("maxtxn", 0);
					
					// insufficient balance
					if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INSUFFICIENT BALANCE")){
						statusMsgTv.setText("Insufficient balance");
					}
					else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("AMOUNT SHOULD BETWEEN MIN AND MAX")){
						statusMsgTv.setText("Transfer amount should be in between " + minTxAmt + " and " + maxTxAmt);
					}
					else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER")){
						statusMsgTv.setText("You are not a valid user");
					}
					else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("INVALID DATA")){
						statusMsgTv.setText("Oops!, are you facing issue? please call customer support");
					}
					else if(JSONArrayObj.getJSONObject(0).getString("reason").equals("INVALID PARAMETERS")){
						statusMsgTv.setText("Oops!, are you facing issue? please call customer support");
					}
					else if("SPECIAL_REASON_1".equals(JSONArrayObj.getJSONObject(0).getString("reason").trim())) {
						// show the special  reason display it and stay in the screen
						displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("special"));
					}
					else if("SPECIAL_REASON_2".equals(JSONArrayObj.getJSONObject(0).getString("reason").trim())){
						// show the special  reason display it and stay in the screen
						displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("special"));
					}
					else{
						displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
					}
				}
                else {
					// Any "result" other than "true" or "false" after trimming ends up here.
					displayMyToastMsg("Oops!, are you facing issue?? please call customer support");
				}
			}
			catch(Exception ex){
                // Malformed JSON, a missing key or an empty array all end here: the user sees a
                // message and the error is emailed.
                checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
				// email the error details
				StackTraceElement[] trace = new Exception().fillInStackTrace().getStackTrace();
				sendErrorEmail(ex,
						this.getClass().getSimpleName(),
						trace[0].getMethodName(), gFragmentName);
			}
		}
	}
	
	/**
	 * Long toast centred on screen; checkAndDisplayNetworkInfo also goes through it.
	 */
	public void displayMyToastMsg(String msgStr){
		 Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_LONG);
		 toast.setGravity(Gravity.CENTER, 0, 0);
		 toast.show();
	}
	
	/**
	 * Sends only when the network is up. With an account, the transfer goes out only if the typed
	 * amount lies within the stored limits, both ends inclusive; for example, limits 100 and 5000
	 * with 6000 typed toast the maximum. Without an account, the amount goes to AddAccountActivity
	 * under request code 22.
	 */
	public void sendAmtXferUrlRequest(boolean alreadyHaveAccount){
		// step 1: check  network status
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);

		if(isNetworkAvailable){
			// check the acc status
			if(alreadyHaveAccount){
				// call the acc service
				if(sharedPreferences != null){
					// These locals read fresh limits from preferences and do not update the fields
					// used by the click handler.
					int minTxAmt = sharedPreferences.getInt("mintxn", 0);
					int maxTxAmt = sharedPreferences.getInt("maxtxn", 0);
					int txAmt = Integer.parseInt(amountEditTt.getText().toString().trim());
					if(txAmt >= minTxAmt){
						if(txAmt <= maxTxAmt){
							// The click handler passes haveAcc as alreadyHaveAccount, so on that
							// path this flag becomes "Yes".
							String saveAccStr = "No";
							if(haveAcc) {
								saveAccStr = "Yes";
							}
							// Name, number, branch and code are sent as NA; only the user, the
							// amount and the save flag vary. Spaces are stripped from mobileStr.
							String postReceiverUrl = "https://www.rideservice.example//MyServlet?action=threeSixtyCustBankSaveAndTxn&city=Bangalore&userID="+mobileStr.replace(" ", "")+"&name=NA"+"&no=NA" + "&branch=NA&ifsc=NA&req_amt="+amountEditTt.getText().toString().trim()+"&save_bank="+saveAccStr;

							Three60RideamtXferTask xferTaskObj = new Three60RideamtXferTask();
							xferTaskObj.execute(postReceiverUrl);
						}
						else{
							// display the limit message
							displayMyToastMsg("Maximum transfer limit is Rs. " + maxTxAmt);
						}
					}else{
						// display the limit message
						displayMyToastMsg("Minimum transfer limit is Rs. " + minTxAmt);
					}
				}
			}
			else{
				// ask for the account details first
				Intent addAccIntent = new Intent(context, AddAccountActivity.class);
				addAccIntent.putExtra("amt", amountEditTt.getText().toString().trim());
				// The result comes back to onActivityResult, which matches on this same code 22.
				startActivityForResult(addAccIntent, 22); // addAccount to enter the account details
			}
		}
		else{
			// display toast message
			displayMyToastMsg("No internet connection, please check");
		}
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with deactivateApp in onPause; both callbacks also close any open keyboard.
        AppEventsLogger.activateApp(context);
        hideKeyboardIfOpened();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        AppEventsLogger.deactivateApp(context);
        hideKeyboardIfOpened();
    }
	
	/**
	 * Shows errorMsg only when the network is up. When offline, a fixed connectivity message
	 * replaces it, so callers can pass a specific error and still get the right hint.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg) {
		// network connectivity
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);

		if(!isNetworkAvailable){
			displayMyToastMsg("There is an issue with the internet, please check");
		}
		else {
			// display the error message
			displayMyToastMsg(errorMsg);
		}
	}
	
	public boolean checkNetworkAvailabilty(){
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);

		if (isNetworkAvailable) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reloads the user fields and views from the "userData" preferences and runs right after
	 * GetDynamicValuesTaskResult commits them. "acc" is "No" or "Yes$<bank>", and the part after
	 * '$' picks the bank text.
	 */
	public void resetTheLayout(){
		sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		if(sharedPreferences != null){
			nameStr = sharedPreferences.getString("name", "");
			mobileStr = sharedPreferences.getString("mobile", "");
            cityNameStr = sharedPreferences.getString("city", "");
            String tmpAccStr = sharedPreferences.getString("acc", "No");
			balanceMilesTv.setText(String.valueOf(sharedPreferences.getInt("balance_miles", 0)));
			pendingMilesTv.setText(String.valueOf(sharedPreferences.getInt("pending_miles", 0)));
            System.out.println("green miles" + String.valueOf(sharedPreferences.getInt("pending_miles", 0)));

			String bankPrefix = "Amount will be credited into your ";
			String bankSuffix = "account";
			if(tmpAccStr.equalsIgnoreCase("No")){
				haveAcc = false;
				bankNameTv.setVisibility(View.GONE);
			}
			else{
				haveAcc = true;
				bankNameTv.setVisibility(View.VISIBLE);
				// The -1 limit keeps a trailing empty part, so "Yes$" yields an empty name and the
				// "given account" text rather than an index error.
				oldBankName = tmpAccStr.split("\\$", -1)[1];
				if(oldBankName.equalsIgnoreCase("NA") || oldBankName.equalsIgnoreCase("")){
					bankNameTv.setText(bankPrefix+"given account");
				}else {
					bankNameTv.setText(bankPrefix+oldBankName+" "+bankSuffix);
				}
				mEditor = sharedPreferences.edit();
				mEditor.putString("acc", "Yes$"+oldBankName);
			}

            // check the minimum amount with current account balance
            if(sharedPreferences.getInt("mintxn", 0) > sharedPreferences.getInt("balance_miles", 0)) {
                bankNameTv.setText("Minimum transfer amount is Rs." + String.valueOf(sharedPreferences.getInt("mintxn", 0)));
                bankNameTv.setVisibility(View.VISIBLE);
            }
		}
	}
	
	public void hideKeyboardIfOpened() {
	    // Acts only when the focused view is an EditText, whose window token is what
	    // hideSoftInputFromWindow needs.
	    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * Handles the return from AddAccountActivity (request code 22); a null data Intent is ignored.
	 * RESULT_OK supplies "amt" and "bank", and the balance drops by the returned "amt". The
	 * success text, though, shows the amount still in the edit box, parsed before the box is
	 * cleared.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// control comes here from AddAccountActivity
		TextView statusMsgTv = (TextView)view.findViewById(R.id.amt_transfer_success_fail_tv_id);
		
		if(data != null){
	        switch(requestCode){  
	           case (22) :  
	              if (resultCode == Activity.RESULT_OK) {
	            	  // resume the amount
	            	  int xFerredAmt = Integer.parseInt(amountEditTt.getText().toString().trim());
	            	  
	            	  // check the pref
	            	  sharedPreferences= context.getSharedPreferences("userData", Context.MODE_PRIVATE);
	  				 // haveAcc is refreshed from preferences each time, so if the account screen
	  				 // saved an account, a later tap takes the direct transfer path.
	  				 if(sharedPreferences.getString("acc", "No").equalsIgnoreCase("No")) {
	  					haveAcc = false;
	  				 } 
	  				 else {
	  					 haveAcc = true;
                     }
	  				// get the amount, bank name, add to old balance amount
	  				String amountStr = data.getStringExtra("amt");
	  				String bankName = data.getStringExtra("bank");
	  						
  					// display bank fields
  					if(!bankName.equalsIgnoreCase("") && !bankName.equalsIgnoreCase("NA")) {
                        bankNameTv.setText("Your bank name : " + bankName);
			    	}
                    else{
						bankNameTv.setText("");
					  }
                  bankNameTv.setVisibility(View.VISIBLE);
                  statusMsgTv.setText("Success! \nAmount  Rs."+xFerredAmt+" will be credited into your account within 7 working days.");
                  statusMsgTv.setTextColor(Color.parseColor("#006600"));
	            	  
	            	  xFerredAmt = Integer.parseInt(amountStr);
	 				  balanceMilesTv.setText(""+(Integer.parseInt(balanceMilesTv.getText().toString().trim())-xFerredAmt));
	 				  amountEditTt.setText("");
                  }
	              // On cancel, "type" gives the reason and "amt" carries the matching figure. Type
	              // 0 shows it as the minimum, 1 as the maximum, 2 clears the status, and 3 shows
	              // insufficient balance; any other type leaves the status text as it was.
	              if (resultCode == Activity.RESULT_CANCELED) {
	            	  // get amount and display the transfer details
	  				bankNameTv.setVisibility(View.GONE);
	  				statusMsgTv.setTextColor(Color.parseColor("#ff0000"));
	  				String amountStr = data.getStringExtra("amt");
	  				sharedPreferences= context.getSharedPreferences("userData", Context.MODE_PRIVATE);
	  				if(sharedPreferences.getString("acc", "No").equalsIgnoreCase("No")) {
	  					haveAcc = false;
	  				} 
	  				else{
	  					 haveAcc = true;
                  }
	  				
	  				 if(data.getStringExtra("type").equalsIgnoreCase("0")) {
						 statusMsgTv.setText("Minimum transaction limit is Rs."+amountStr);
	  				} 
	  				 else if(data.getStringExtra("type").equalsIgnoreCase("1")) {
							 statusMsgTv.setText("Maximum transaction limit is Rs."+amountStr);
	  				}
	  				 else if(data.getStringExtra("type").equalsIgnoreCase("2")) {
							 statusMsgTv.setText("");	  					 
	  				 }
	  				 else if(data.getStringExtra("type").equalsIgnoreCase("3")){
	  					 statusMsgTv.setText("Insufficient balance");
	  				 }
	              }
	           break;     
	       }     
	    }     
	}
	
	/**
	 * Emails only when online, with the static MailExceptionTask.context set before the task runs.
	 * The subject joins the mobile number, class, fragment and method names with '$' and arrows.
	 */
	public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName){
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);

		if (isNetworkAvailable) {
			MailExceptionTask.context = context.getApplicationContext();
			new ErrorEmailTask(getActivity()).execute(" User ID: Mobile -" + mobileStr + "$" + classname + " -> " + FragmentName + " -> " + methodname, e);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	}
	
	/**
	 * Parses the profile reply, a JSON object with "result", "values", "mintxn", "maxtxn" and
	 * "acc"; null, "null", empty or non-"true" replies change nothing. "values" is
	 * comma-separated: slot 0 is "balance$pending", followed by postverify, reqverify, rides
	 * offered, rides requested, rating and last active. For example, "500$20,..." stores balance
	 * 500 and pending 20.
	 */
	public void GetDynamicValuesTaskResult(String res){
        Log.v(ErrorMessageClass.getLogTag(), " GetDynamicValuesTaskResult= " + res);
		// check for result
		if(res == null || res.equals("null")){
		}
		else if(res.equals("")){
		}
		else{
			try{
				JSONObject jsonObj = new JSONObject(res);
				if("true".equals(jsonObj.getString("result").trim())) {
                    // store the values into shared preferences
                    sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                    if (sharedPreferences != null) {
                        // balance miles,pending miles,postverify,reqverify,rides offered,rides requested,current rating,last active
                        // and mintxn , maxtxn and acc

                        mEditor = sharedPreferences.edit();

                        // A parse error in any of these lines jumps to the catch before commit, so
                        // none of the staged values are saved.
                        String[] values = jsonObj.getString("values").split(",");

                        mEditor.putInt("balance_miles", Integer.parseInt(values[0].split("\\$")[0]));
                        mEditor.putInt("pending_miles", Integer.parseInt(values[0].split("\\$")[1]));
                        mEditor.putString("postverify", values[1]);
                        mEditor.putString("reqverify", values[2]);
                        mEditor.putInt("rides_offered", Integer.parseInt(values[3]));
                        mEditor.putInt("rides_requested", Integer.parseInt(values[4]));
                        mEditor.putFloat("rating", Float.parseFloat(values[5]));
                        mEditor.putString("last_active", values[6]);
                        mEditor.putInt("mintxn", Integer.parseInt(jsonObj.getString("mintxn")));
                        mEditor.putInt("maxtxn", Integer.parseInt(jsonObj.getString("maxtxn")));
                        // Overwritten just below with a normalised form: "No" stays, and anything
                        // else becomes "Yes$" plus its second '$'-separated part, the shape
                        // resetTheLayout splits on.
                        mEditor.putString("acc", jsonObj.getString("acc"));

                        String oldBankName;
                        if (jsonObj.getString("acc").equalsIgnoreCase("No")) {
                            mEditor.putString("acc", "No");
                        } else {
                            oldBankName = jsonObj.getString("acc").split("\\$", -1)[1];
                            mEditor.putString("acc", "Yes$" + oldBankName);
                        }

                        // commit writes synchronously, so resetTheLayout, called next, reads the
                        // new values.
                        mEditor.commit();

                        resetTheLayout();

                        // store user properties using the QGraph server

                        // Initializing QGraph Module
                        QG qg = QG.getInstance(context);
                        // Setting User Id For User
                        qg.setUserId(sharedPreferences.getString("mobile", ""));
                        // Setting User First Name
                        qg.setFirstName(sharedPreferences.getString("name", ""));
                        // Setting User City
                        qg.setCity(sharedPreferences.getString("city", ""));
                        // Setting User Email
                        qg.setEmail(sharedPreferences.getString("email", ""));
                        // Setting Custom User Parameter
                        qg.setCustomUserParameter("last_active", values[6]);
                        qg.setCustomUserParameter("current_rating", values[5]);
                        qg.setCustomUserParameter("gender", sharedPreferences.getString("gender", ""));

                    }
                }
			}
			catch(Exception ex){
                // Errors here are only logged; no toast is shown and no email is sent.
                Log.v(ErrorMessageClass.getLogTag(), "Exception : " + ex);
			}
		}
	}
	
}
