/*
 * Fetches account values from a URL on a background thread, then parses them into the private
 * "userData" preferences on the main thread. doInBackground returns either the body read through
 * downloadContent and convertInputStreamToString or a short code string for a failure.
 * onPostExecute passes that string to GetDynamicValuesTaskResult, which writes only when the JSON
 * "result" is "true". All values go through one editor, so a parse failure anywhere leaves the
 * stored values unchanged. After the commit, profile fields from the same preferences are passed
 * to the QG instance.
 */
package com.jalsaro.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.syleza.sdk.QG;
import com.jalsaro.validation.ErrorMessageClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * This AsyncTask method is used to get dynamic values
 *
 */
public class GetDynamicValuesTask extends AsyncTask
{
	boolean isExceptionCame = false;
	private Activity GetDynamicValuesActivity;

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;

	public GetDynamicValuesTask(Activity mycontext)
	{
		GetDynamicValuesActivity = mycontext;
	}
	
	/**
	 * The first argument's toString() is the URL. A null first argument gives "404", and no
	 * argument at all gives "403". ConnectException and SocketTimeoutException must be caught
	 * before their parent IOException, or "400" and "401" could never be returned.
	 */
	@Override
    protected Object doInBackground(Object... urlToTinRupee) 
	{        
		String response;
        try 
        {
            return response = downloadContent(urlToTinRupee[0].toString());
        } 
        catch (ConnectException e)
        {
        	isExceptionCame = true;
        	response = "400";
        	return response;
        }
        catch (SocketTimeoutException e)
        {
        	isExceptionCame = true;
        	response = "401";
        	return response;
        }
        catch (IOException ioEx)
        {
        	isExceptionCame = true;
        	response = "402";
        	return response;
        }
        catch(NullPointerException nullPointerEx)
		{
			isExceptionCame = true;
			response = "404";
			return response;
		}
		catch(NumberFormatException numberFormat)
		{
			isExceptionCame = true;
			response = "405";
			return response;
		}
        catch (Exception e)
        {
        	isExceptionCame = true;
        	response = "403";
        	return response;
        }
      
    }
	
	@Override
	public void onProgressUpdate (Object... values)
	{
		
	}
	
	/**
	 * The cast holds because every path of doInBackground returns a String. A code such as "402"
	 * is not a JSON object, so its parse fails and is only logged.
	 */
	@Override
	public void onPostExecute(Object results) 
	{
		GetDynamicValuesTaskResult((String) results);
	}
	
    public void GetDynamicValuesTaskResult(String res)
	{
		if(res!=null && !res.equals("") && !res.equals("null"))
		{
			try
			{
				JSONObject jsonObj = new JSONObject(res);
				// Any other "result", or a missing key, leaves the preferences untouched.
				if("true".equals(jsonObj.getString("result").trim()))
				{
					sharedPreferences = GetDynamicValuesActivity.getSharedPreferences("userData", android.content.Context.MODE_PRIVATE);
					if(sharedPreferences!=null)
					{
						//Editor to save all dynamic values in a local file using SharedPreferences
						mEditor = sharedPreferences.edit();
						
						//Splitting the values using , as delimiter
						String[] values = jsonObj.getString("values").split(",");
						
						//Putting values in SharedPreferences
						mEditor.putInt("balance_miles", Integer.parseInt((values[0].split("\\$")[0]))); 
						// values[0] holds two numbers joined by "$", so "120$30" gives
						// balance_miles 120 and pending_miles 30. Fewer than seven comma parts, a
						// missing "$" or a non-numeric part throws before the commit.
						mEditor.putInt("pending_miles", Integer.parseInt((values[0].split("\\$")[1])));
						mEditor.putString("postverify", values[1]);
						mEditor.putString("reqverify", values[2]);
						mEditor.putInt("rides_offered", Integer.parseInt(values[3]));
						mEditor.putInt("rides_requested", Integer.parseInt(values[4]));
						mEditor.putFloat("rating", Float.parseFloat(values[5]));
						mEditor.putString("last_active", values[6]);
						mEditor.putInt("mintxn", Integer.parseInt(jsonObj.getString("mintxn")));
						mEditor.putInt("maxtxn", Integer.parseInt(jsonObj.getString("maxtxn")));
						mEditor.putString("acc", jsonObj.getString("acc"));

						// This replaces the raw "acc" put above, because the last put for a key
						// wins. "no" in any case is stored as "No". Otherwise "x$Bank" becomes
						// "Yes$Bank", and a value without "$" throws.
						if(jsonObj.getString("acc").equalsIgnoreCase("No"))
						{
							mEditor.putString("acc", "No");
						}
						else
						{
							String oldBankName = jsonObj.getString("acc").split("\\$")[1];
							mEditor.putString("acc", "Yes"+"$"+oldBankName);
						}

						//Committing the preferences
						mEditor.commit();
						
						// Missing mobile, name, city, email or gender keys are passed as empty
						// strings.
						QG qg = QG.getInstance(GetDynamicValuesActivity);
						qg.setUserId(sharedPreferences.getString("mobile", ""));
						qg.setFirstName(sharedPreferences.getString("name", ""));
						qg.setCity(sharedPreferences.getString("city", ""));
						qg.setEmail(sharedPreferences.getString("email", ""));
						qg.setCustomUserParameter("last_active", values[6]);
						qg.setCustomUserParameter("current_rating", values[5]);
						qg.setCustomUserParameter("gender", sharedPreferences.getString("gender", ""));
					}
				}
			}
			catch(Exception ex)
			{
				Log.v(ErrorMessageClass.getLogTag()  , "Exception : " + ex);
			}
		}

	}
	
	/** Reads the response from the stream opened to the URL
	 * 
	 * @param myurl - THe URL to be parsed
	 * @return Response - The String response from the stream
	 * @throws IOException
	 */
	private String downloadContent(String myurl) throws IOException 
	{
		InputStream is = null;
		int len = 1000;
		try 
		{
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20 * 1000);
			conn.setConnectTimeout(40 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// For a status of 400 or above, getInputStream throws an IOException, which
			// doInBackground turns into "402".
			conn.getResponseCode();
			is = conn.getInputStream();
			String contentAsString = convertInputStreamToString(is, len);
			return contentAsString;
		} 
		finally 
		{
			if (is != null)
			{
				is.close();
			}
		}
	}
	
	/**
	 * len is only the chunk size, not a cap: chunks are appended until end of stream and decoded
	 * as UTF-8.
	 */
	public String convertInputStreamToString(InputStream stream, int len)throws IOException, UnsupportedEncodingException 
	{
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		StringBuilder builder = new StringBuilder();
		int count;
		while ((count = reader.read(buffer)) != -1)
		{
			builder.append(buffer, 0, count);
		}
		return builder.toString();
	}
	

}
