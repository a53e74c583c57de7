/*
 * Runs a GET of the resend-OTP URL off the UI thread and, back on the UI thread, shows a toast
 * only when something went wrong. doInBackground returns either the reply body or a short code
 * string naming the kind of exception, and sets isExceptionCame so onPostExecute can tell the two
 * apart. A code goes through ErrorMessageClass.displayToastMessage; a body is parsed as JSON and
 * its reason is shown only when result is false.
 */
package com.jalsaro.mail;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalsaro.validation.ErrorMessageClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This AsyncTask asks the server to send the OTP again (threeSixtyRideResendOTP); the parameter of
 * execute is the URL. The screen has already told the user that the OTP is coming, so only a
 * failure is shown.
 */
public class SendOtpTask extends AsyncTask<String, Void, String>
{
	/**
	 * Set by doInBackground when an exception replaced the reply, then read and cleared in
	 * onPostExecute; without it a code such as "402" would be parsed as JSON.
	 */
	boolean isExceptionCame = false;
	private Activity sendOtpActivity;

	public SendOtpTask(Activity activity)
	{
		sendOtpActivity = activity;
	}

	@Override
	protected String doInBackground(String... urlToTinRupee)
	{
		try
		{
			return downloadContent(urlToTinRupee[0]);
		}
		catch (ConnectException e)
		{
			isExceptionCame = true;
			return "400";
		}
		catch (SocketTimeoutException e)
		{
			isExceptionCame = true;
			return "401";
		}
		catch (IOException e)
		{
			isExceptionCame = true;
			return "402";
		}
		catch (Exception e)
		{
			isExceptionCame = true;
			return "403";
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		Log.v(ErrorMessageClass.getLogTag(), "Resend OTP reply: " + result);
		if (isExceptionCame)
		{
			isExceptionCame = false;
			displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
			return;
		}
		// An empty reply or the literal text null shows nothing.
		if (result == null || result.trim().equals("") || result.trim().equals("null"))
		{
			return;
		}
		try
		{
			// the reply is [{"result":...}] or {"result":...}
			Object reply = new JSONTokener(result.trim()).nextValue();
			// For [{"result":"false","reason":"..."}] the first element is used. A reply with no
			// result key, or one that is not JSON, throws and is only logged below.
			JSONObject jsonObj = (reply instanceof JSONArray) ? ((JSONArray) reply).getJSONObject(0) : (JSONObject) reply;
			if ("false".equalsIgnoreCase(jsonObj.getString("result").trim()) && jsonObj.has("reason"))
			{
				displayMyToastMsg(jsonObj.getString("reason"));
			}
		}
		catch (Exception e)
		{
			Log.v(ErrorMessageClass.getLogTag(), "Exception : " + e);
		}
	}

	private void displayMyToastMsg(String msg)
	{
		// With no activity there is no context for a toast, so the message is dropped.
		if (sendOtpActivity == null)
		{
			return;
		}
		Toast toast = Toast.makeText(sendOtpActivity, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * GETs the URL and reads the whole reply
	 */
	private String downloadContent(String myurl) throws IOException
	{
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try
		{
			URL url = new URL(myurl);
			conn = (HttpURLConnection) url.openConnection();
			// Times are in milliseconds: 20 s to read and 40 s to connect; either one running out
			// ends in "401" above.
			conn.setReadTimeout(20 * 1000);
			conn.setConnectTimeout(40 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a reply over several lines is joined without
			// separators.
			while ((line = reader.readLine()) != null)
			{
				response.append(line);
			}
			return response.toString();
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
