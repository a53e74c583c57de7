/*
 * Downloads vehicle, offer and feedback settings on a background thread and stores them in the
 * private "userData" preferences on the main thread. doInBackground returns the response body, or
 * a code string when the download fails. onPostExecute feeds that string to
 * GetDynamicValuesTaskResult. Values are written only when the JSON "result" is "true", and all of
 * them are committed together in one editor.
 */
package com.jalsaro.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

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
 * This class is used to load vehicle, offer and feedback data into the user's preferences
 *
 */
public class GetVehicleFeedbackDataTask extends AsyncTask
{
	boolean isExceptionCame = false;
	private Activity GetDynamicValuesActivity;

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;

	public GetVehicleFeedbackDataTask(Activity mycontext)
	{
		GetDynamicValuesActivity = mycontext;
	}
	
	/**
	 * A null first argument yields "404" and an empty argument list yields "403". The IOException
	 * subclasses are caught first so that each keeps its own code.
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
	
	@Override
	public void onPostExecute(Object results) 
	{
		// Failure codes are not JSON, so their parse throws and is only logged.
		GetDynamicValuesTaskResult((String) results);
	}
	
    public void GetDynamicValuesTaskResult(String res)
	{
		if(res!=null && !res.equals("") && !res.equals("null"))
		{
			try
			{
				JSONObject jsonObj = new JSONObject(res);
				if("true".equals(jsonObj.getString("result").trim()))
				{
					sharedPreferences = GetDynamicValuesActivity.getSharedPreferences("userData", android.content.Context.MODE_PRIVATE);
					if(sharedPreferences!=null)
					{
						//Editor to save all dynamic values in a local file using SharedPreferences
						mEditor = sharedPreferences.edit();
						mEditor.putString("posttimes", jsonObj.getString("posttimes"));
						// A non-numeric "maxdays", or any missing key, throws before the commit,
						// so nothing from this reply is stored.
						mEditor.putInt("maxdays", Integer.parseInt((jsonObj.getString("maxdays"))));
						mEditor.putString("offer", jsonObj.getString("offer"));
						
						// Only "Yes", in any case, writes offer2amt and offer4amt. For any other
						// offer, both keep whatever value they held before.
						if(jsonObj.getString("offer").equalsIgnoreCase("Yes"))
						{
							mEditor.putInt("offer2amt", Integer.parseInt(jsonObj.getString("2maxamtmonth")));
							mEditor.putInt("offer4amt", Integer.parseInt(jsonObj.getString("4maxamtmonth")));
						}
						
						// These four values are stored exactly as received, without parsing.
						mEditor.putString("unverifiedveh", jsonObj.getString("unverifiedveh"));
						mEditor.putString("ridevalues", jsonObj.getString("ridevalues"));
						mEditor.putString("post_feedback", jsonObj.getString("post_feedback"));
						mEditor.putString("req_feedback", jsonObj.getString("req_feedback"));
	
						//Committing the preferences
						mEditor.commit();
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
		// This is the read chunk size in chars, not a limit on the body length.
		int len = 2000;
		try 
		{
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20 * 1000);
			conn.setConnectTimeout(40 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// The status is not checked here. An error status makes getInputStream throw, and
			// doInBackground reports that as "402".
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
	 * Decodes as UTF-8 and appends each chunk of up to len chars. A 4500-char body arrives as
	 * 2000, 2000 and 500, or in smaller pieces.
	 */
	public String convertInputStreamToString(InputStream stream, int len)throws IOException, UnsupportedEncodingException 
	{
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		StringBuilder sb = new StringBuilder();
		int n;
		while ((n = reader.read(buffer)) != -1)
		{
			sb.append(buffer, 0, n);
		}
		return sb.toString();
	}
	

}
