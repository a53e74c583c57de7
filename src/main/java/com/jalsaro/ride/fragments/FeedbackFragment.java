/*
 * Sends the text typed into the feedback box to a support-mail endpoint as a GET request and
 * reports the outcome on screen. onCreateView reads the user id from the arguments, checks the
 * input and connectivity, then starts SendCustFeedbackMail. Its doInBackground calls
 * downloadContent, which relies on convertInputStreamToString. Its onPostExecute either maps a
 * failure code to a toast or hands the response body to SendCustFeedbackMailResult. The
 * isExceptionCame field carries failure from the background thread to onPostExecute and is reset
 * there.
 */
package com.jalsaro.ride.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaro.ride.NetworkStatus;
import com.jalsaro.ride.R;
import com.jalsaro.validation.ErrorMessageClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;

public class FeedbackFragment extends Fragment{
	
	View view;
	Button fedbackSubmitBtn;
	EditText feedbackEditText; 
	String txnStr,userIdStr;
	/**
	 * Set in doInBackground when a request fails, then read and cleared in onPostExecute;
	 * AsyncTask runs those two in order, so the flag seen is the one set by the same task.
	 */
	boolean isExceptionCame=false;
public FeedbackFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_feedback, container, false);
		
		//setting the softkeyboard interactions 
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		
		//getting argument values here
				
		Bundle localBundle = getArguments();
		// Both keys fall back to an empty string when absent, so a missing "mobile" yields a URL
		// with an empty userID rather than the text "null".
		txnStr=localBundle.getString("txnID","");
		userIdStr=localBundle.getString("mobile","");
		
	
		feedbackEditText=(EditText)view.findViewById(R.id.feedback_text_id);
		fedbackSubmitBtn=(Button)view.findViewById(R.id.feedback_submit_btn_id);
		
		//disable editText Copy Paste Option
		feedbackEditText.setLongClickable(false);
		
		fedbackSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Trimming means input of only spaces counts as empty and never reaches the
				// network.
				if(feedbackEditText.getText().toString().trim().equals(""))
				{
					displayMyToastMsg("Please enter your comments");
				}else
				{
					NetworkStatus networkStatClassObj=new NetworkStatus();
					boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getActivity().getApplicationContext());
					
					if(isNetworkAvailable)
					{
						// Only the comment text goes through Uri.encode; userIdStr is appended
						// raw, and the replace on the next line turns any spaces left in it into
						// %20, e.g. userID "98 76" becomes "98%2076".
						String postUrlString = "https://www.rideservice.example/MyServlet?action=threeSixtyRydeSupportMail&userID="+userIdStr+"&content="+Uri.encode(feedbackEditText.getText().toString().trim());
						//calling AsynchTask to send the feedback mail
						SendCustFeedbackMail sendMailObj=new SendCustFeedbackMail();
						sendMailObj.execute(postUrlString.replace(" ", "%20"));
					}else
					{
						displayMyToastMsg("There is no internet connetion, please check");
						
					}
					
				}
				
			}
		});
		
		return view;
	}
	
	public void displayMyToastMsg(String msgStr) {
		// Returns silently when the fragment has no activity, for example when the task finishes
		// after the fragment was detached, since getApplicationContext would otherwise be called
		// on null.
		if (getActivity() == null) {
			return;
		}
		Toast toast = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private class SendCustFeedbackMail extends AsyncTask<String, Void, String>
	{
		/**
		 * Made non-cancelable so it stays up until onPostExecute dismisses it on either branch.
		 */
		ProgressDialog dialog;
		 @Override
		 protected void onPreExecute()
		 {
			 dialog=new ProgressDialog( view.getContext());
			 dialog.setMessage("Please wait ...");
			 dialog.setIndeterminate(true);
			 dialog.setCancelable(false);
			 dialog.show();
			
		 }
		 
		/**
		 * Returns the response body, or a short code for the kind of failure: "400" connect
		 * timeout, "401" read timeout, "402" other I/O, "403" anything else. The timeout catches
		 * sit before IOException because both are its subclasses, and Java rejects a subclass
		 * catch placed after its parent.
		 */
		@Override
			protected String doInBackground(String... params) {
				String loginResult = "";
				try {
					loginResult = downloadContent(params[0]);
			} 
				catch (ConnectTimeoutException ce) 
				{
					isExceptionCame=true;
					loginResult = "400";
			 } catch (SocketTimeoutException se) 
			 { 
				isExceptionCame=true;
				loginResult = "401";
			 } 
				catch (IOException e) { 
					isExceptionCame=true;
					loginResult = "402";
			} catch (Exception e) {
				isExceptionCame=true;
				loginResult = "403";
			}
				
				return loginResult;
			}
		@Override
		protected void onPostExecute(String result)
		{
			if(isExceptionCame)
			{
				isExceptionCame=false;
				dialog.dismiss();
				// The code string is turned into a message by
				// ErrorMessageClass.displayToastMessage and shown as a toast.
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}else{
				dialog.dismiss();
				SendCustFeedbackMailResult(result);
			}	
		}
	}	
	
	/**
	 * Opens a GET with a 20-second connect and 10-second read timeout and returns the whole body
	 * as text. For an error status, HttpURLConnection's getInputStream throws an IOException,
	 * which doInBackground maps to "402"; the finally block closes the stream only if it was
	 * opened.
	 */
	private String downloadContent(String myurl) throws IOException {
		InputStream is = null;
		int len = 500;
		String contentAsString;
 	    try {
	            URL url = new URL(myurl);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(10000);
	            conn.setConnectTimeout(20000);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	          
	            conn.connect();
	            conn.getResponseCode();
	        
	            is = conn.getInputStream();

	            // Convert the InputStream into a string
	            contentAsString = convertInputStreamToString(is, len);
	         } finally {
	            if (is != null) 
	            {
	                is.close();
	            } 
	       }
	    return contentAsString;
	  }
	
	/**
	 * Decodes the stream as UTF-8 and reads until end of stream; length only sizes the buffer, so
	 * a 1200-character body arrives in at least three reads of up to 500 characters and is
	 * returned whole.
	 */
	public String convertInputStreamToString(InputStream stream, int length) throws IOException,
    UnsupportedEncodingException {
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
	 * Expects a JSON array whose first object has a "result" of "true" or "false" and, when false,
	 * a "reason". A null body, "null" in any case, or an empty body gets the generic server
	 * message, as does any JSON parse failure or missing key through the catch below.
	 */
	private void SendCustFeedbackMailResult(String res){
		
		if(null == res || "null".equalsIgnoreCase(res) ||res.equals("")){
			displayMyToastMsg("Server not responding, please call customer support");
		}
		else if(!res.equals("")){
			
			try{           
	            JSONArray JSONArrayObj = new JSONArray(res);
	            // On success the thank-you text goes to the result TextView and the input box is
	            // cleared.
	            if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())){
	            	
            	((TextView)view.findViewById(R.id.feedback_result_text_id)).setText("Thanks for sharing your feedback");
            	feedbackEditText.setText("");
	            	
	            }else if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())){
	                
	            	  // Reasons compare case-insensitively, so
	            	  // [{"result":"false","reason":"inactive user"}] shows the not-activated
	            	  // message; "INVALID PARAMETERS" and unknown reasons share the generic
	            	  // message.
	            	  if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER"))
	                {
	            		  displayMyToastMsg("Given user-id is not yet activated");
	                }else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER"))
	                {
	                	displayMyToastMsg("Invalid user id or password");
	                	
	                }else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
	                {
	                	displayMyToastMsg("Server not responding, please call customer support");
	                	
	                }else{
	                	displayMyToastMsg("Server not responding, please call customer support");
	                }
	            	
	            }else{
	            	displayMyToastMsg("Server not responding, please call customer support");
	            }
	            
	    	}catch(Exception se){
	    		displayMyToastMsg("Server not responding, please call customer support");
	    	}	         
		}
	}
}
