/*
 * Logs the user out as soon as the screen is created. onCreateView builds a logout URL from the
 * "mobile" argument and starts Three60RydeLogoutTask, which shows a blocking dialog. The task
 * fetches the reply through downloadContent and convertInputStreamToString and passes it to
 * Three60RydeLogoutTaskResult. On a "true" result the "login" flag in the "userData" preferences
 * is set to false and the login screen replaces the current activity; every other outcome ends in
 * a toast. The isExceptionCame field carries failure from the background thread to onPostExecute.
 */
package com.jalsaro.ride.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalsaro.ride.LoginActivity;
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

import org.json.JSONArray;

public class LogoutFragment extends  Fragment
{
	
	View view;
	SharedPreferences sharedPreferences;
	/**
	 * Created in onCreateView from the "userData" preferences and written only after a successful
	 * logout.
	 */
	SharedPreferences.Editor mEditor;
	boolean isExceptionCame=false;
	String mobileNumber=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view=inflater.inflate(R.layout.fragment_logout, container, false);
		
		//getting data from bundle
		Bundle localBundle = getArguments();
		mobileNumber=localBundle.getString("mobile","");
		
		sharedPreferences = view.getContext().getSharedPreferences("userData",Context.MODE_PRIVATE);
        if (sharedPreferences != null) 
        {
        	mEditor = sharedPreferences.edit();
		}
        
        String postUrlString  = "https://www.rideservice.example//MyServlet?action=threeSixtyRydeLogout&userID="+mobileNumber;
        // Runs on every view creation, so each time this fragment is shown a new logout request is
        // sent.
        new Three60RydeLogoutTask().execute(postUrlString);
				
		return view;
	}
	private class Three60RydeLogoutTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		 @Override
		 protected void onPreExecute()
		 {
			 dialog=new ProgressDialog( view.getContext());
			 dialog.setMessage("Please wait, we proceesing your request ...");
			 dialog.setIndeterminate(true);
			 dialog.setCancelable(false);
			 dialog.show();
			
		 }
		/**
		 * Returns the body, or "401" for a read timeout, "402" for other I/O failures and "403"
		 * for anything else; SocketTimeoutException is caught first because it is an IOException
		 * subclass.
		 */
		@Override
			protected String doInBackground(String... params) 
			{
				
			 String logoutTask = "";
				try {
					logoutTask = downloadContent(params[0]);
			} 
				 catch (SocketTimeoutException se) 
				 { 
					isExceptionCame=true;
					logoutTask = "401";
				 } 
					catch (IOException e) { 
						isExceptionCame=true;
						logoutTask = "402";
				} catch (Exception e) {
					isExceptionCame=true;
					logoutTask = "403";
				}
				
				return logoutTask;
			}
		@Override
		protected void onPostExecute(String result)
		{
	    	
			if(isExceptionCame)
			{
				// Reset before the toast so the next task run starts with the flag clear.
				isExceptionCame=false;
				dialog.dismiss();
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			}else{
				
				dialog.dismiss();
				Three60RydeLogoutTaskResult(result);
			}	
		}
	}	
	
	/**
	 * Issues a GET with a 20-second connect and 10-second read timeout, reads the body as UTF-8 in
	 * chunks of up to 500 characters, and closes the stream in finally if it was opened.
	 */
	private String downloadContent(String myurl) throws IOException
	{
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
	 * An empty body gives the generic message; otherwise the first object of a JSON array is read,
	 * and any parse error or missing key lands in the catch with that same message.
	 */
	private void Three60RydeLogoutTaskResult(String res)
	{
		
		if("".equals(res))
		{
			displayMyToastMsg("Server not responding, please call customer support");
		}
		else
		{
			
			try{
				JSONArray JSONArrayObj = new JSONArray(res);
				String result = JSONArrayObj.getJSONObject(0).getString("result");
				if("true".equals(result.trim())){
					displayMyToastMsg("Your have been logged out successfully");
					// commit writes synchronously, so the false flag is stored before the activity
					// finishes and the login screen starts.
					mEditor.putBoolean("login", false);
					mEditor.commit();
					getActivity().finish();
					Intent loginIntent = new Intent(getActivity().getApplicationContext(),LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity
					// in the task; the extras "type" "normal" and "actiontype" "0" are passed to
					// LoginActivity.
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					loginIntent.putExtra("type","normal");
					loginIntent.putExtra("actiontype","0");
					startActivity(loginIntent);
				}
				else if("false".equals(result.trim()))
				{
				    String reasonResult = JSONArrayObj.getJSONObject(0).getString("reason");
				    // Reasons compare case-insensitively; "INVALID PARAMETERS" and unknown reasons
				    // share the generic message.
				    if(reasonResult.equalsIgnoreCase("INACTIVE USER")){
				    	displayMyToastMsg("You are not active user");
				    }
				    else if(reasonResult.equalsIgnoreCase("YET TO REGISTER"))
				    {
				    	displayMyToastMsg("You are not registered user");
				    }
				    else if(reasonResult.equalsIgnoreCase("INVALID PARAMETERS")){
				    	displayMyToastMsg("Server not responding, please call customer support");
				    }
				    else{
				    	displayMyToastMsg("Server not responding, please call customer support");
				    }
				}
				else{
					displayMyToastMsg("Server not responding, please call customer support");
				}
			}catch(Exception se){
				displayMyToastMsg("Server not responding, please call customer support");
			}
		}	
	}
	
    /**
     * Builds the toast from the application context of the view, so it is tied to the application
     * rather than to the activity that the success path finishes.
     */
    public void displayMyToastMsg(String msgStr) {
		Toast toast = Toast.makeText(view.getContext().getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
