/*
 * Sends the user's id and current position to a panic endpoint as soon as the object is built. The
 * constructor builds a GET URL and starts an inner AsyncTask. That task downloads the reply with
 * downloadContent and, on the main thread, shows a toast with either the server's "reason" or a
 * mapped error text. The outer fields are shared with the inner task: isExceptionCame carries the
 * failure flag from doInBackground to onPostExecute. context_panic backs every toast and error
 * report. Failures are reported by email through sendErrorEmail when a network is available.
 */
package com.jalsaro.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.ride.NetworkStatus;
import com.jalsaro.validation.ErrorMessageClass;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * This class is the panic button task: it sends the user's current lat longs to the panic servlet
 *
 */
public class PanicButtonTask
{
	/**
	 * This is included in every error report sent by sendErrorEmail.
	 */
	String userIdrStr;
	boolean isExceptionCame = false;
	/**
	 * It must be an Activity, because sendErrorEmail casts it to one.
	 */
	Context context_panic;
	/**
	 * constructor  method where context and userId will be passed
	 * @param context_panic - Context of the activity
	 * @param userid - User's mobile number
	 * @param myLati
	 * @param myLongi
	 */
	public PanicButtonTask(Context context_panic, String userid , float myLati, float myLongi) {
try
{
		this.context_panic = context_panic;
		this.userIdrStr = userid;

		// The coordinates are appended as float text with no encoding, so 12.5 and 77.25 become
		// "latLongs=12.5,77.25".
		String urlToTinRupee ="https://www.ride-server.example//MyServlet?action=threeSixtyRideSendPanicMsg&userID="+ userid +"&latLongs="+ myLati +","+ myLongi;

		Three60RidePanicButtonTask panicbuttontask = new Three60RidePanicButtonTask();
		panicbuttontask.execute(urlToTinRupee);
}
catch(Exception ex)
{
	//Adding email task to notify exceptions
	Throwable t = new Throwable();
	t.fillInStackTrace();
	StackTraceElement[] methodNames = t.getStackTrace();
	// methodNames[0] is the frame that created the Throwable, so the report names the enclosing
	// method.
	sendErrorEmail(ex, context_panic.getClass().getSimpleName() , methodNames[0].getMethodName(), "PanicButtonTask");
}
}

	private class Three60RidePanicButtonTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected String doInBackground(String... urlToTinRupee) 
		{
			String response;
	        try 
	        {
	            // A ConnectException or SocketTimeoutException returns its code without a report
	            // here. downloadContent has already sent one before rethrowing.
	            return response = downloadContent(urlToTinRupee[0]);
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
	        catch (IOException IoEx)
	        {
	        	isExceptionCame = true;
	        	
	        	//Adding email task to notify exceptions
				Throwable t = new Throwable();
				t.fillInStackTrace();
				StackTraceElement[] methodNames = t.getStackTrace();
				// downloadContent has already reported this exception, so a second report is sent
				// from here.
				sendErrorEmail(IoEx, context_panic.getClass().getSimpleName() , methodNames[0].getMethodName(), "PanicButtonTask");

	        	response = "402";
	        	return response;
	        }
	        catch(NullPointerException nullPointerEx)
			{
				isExceptionCame = true;
				
				//Adding email task to notify exceptions
				Throwable t = new Throwable();
				t.fillInStackTrace();
				StackTraceElement[] methodNames = t.getStackTrace();
				sendErrorEmail(nullPointerEx, context_panic.getClass().getSimpleName() , methodNames[0].getMethodName(), "PanicButtonTask");

				response = "404";
				return response;
			}
	        catch (Exception ex)
	        {
	        	isExceptionCame = true;
	        	
	        	//Adding email task to notify exceptions
				Throwable t = new Throwable();
				t.fillInStackTrace();
				StackTraceElement[] methodNames = t.getStackTrace();
				sendErrorEmail(ex, context_panic.getClass().getSimpleName() , methodNames[0].getMethodName(), "PanicButtonTask");

	        	response = "403";
	        	return response;
	        }
	      
		}

		@Override
		protected void onPostExecute(String result) 
		{
			System.out.println("result is "+ result);
			
			// An empty or "null" reply with no failure falls through both branches and shows
			// nothing.
			if (result != null)
			{
				if (!isExceptionCame && !result.equals("") && !result.equals("null"))//If response is not empty
				{
					try 
					{
						// JSON object being created from an result string
						JSONObject jsonObj = new JSONObject(result);
						// getting value from key "result"
						if("true".equals(jsonObj.getString("result").trim()))
						{
						}
						else if("false".equals(jsonObj.getString("result").trim()))
						{
							displayMyToastMsg(jsonObj.getString("reason"));
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				else if(isExceptionCame)
				{
					// The flag is cleared so a later run of this object's task starts without it.
					isExceptionCame = false;

					// The code string is mapped to the text shown to the user.
					result = ErrorMessageClass.displayToastMessage(result);
					//Calls the Error class method to send out applicable error message
					displayMyToastMsg(result);
				}
			}
		}

		@Override
		protected void onCancelled(String result) 
		{
			// The result is ignored and the cancellation is passed on to the superclass.
			super.onCancelled();
		}
	}
	
	private String downloadContent(String myurl) throws IOException 
	{
	    HttpURLConnection conn = null;
	    InputStreamReader in = null;
	    StringBuilder tempStringBuilder = new StringBuilder();

	    try 
	    {
	      URL url = new URL(myurl.toString());
	      conn = (HttpURLConnection) url.openConnection();
	      // Only the connect wait is bounded here. The request uses the connection's default GET.
	      conn.setConnectTimeout(40 * 1000);

	      in = new InputStreamReader(conn.getInputStream());
	      // Read the server response
	      final int bufferLength = 1024;
	      char[] buff = new char[bufferLength];
	      int read;
	      // The reply is read in chunks of up to 1024 chars with the platform default charset.
	      while ((read = in.read(buff)) != -1) 
	      {
	        tempStringBuilder.append(buff, 0, read);
	      }
	    } 
	    catch (Exception ex) 
	    {
	      // If there's an exception, dump it to the log
	      Log.e("360RIDE", "Error in LoginActivity() Exception ", ex);
	      
	      //Adding email task to notify exceptions
		  Throwable t = new Throwable();
		  t.fillInStackTrace();
		  StackTraceElement[] methodNames = t.getStackTrace();
		  sendErrorEmail(ex, context_panic.getClass().getSimpleName() , methodNames[0].getMethodName(), "PanicButtonTask");
	      // The exception is rethrown after being logged and reported, so doInBackground still
	      // picks the code.
	      throw ex;
	    } 
	    finally 
	    {
	      // Cleanup runs only if a connection was opened. Errors while closing are ignored, so
	      // they cannot hide the original exception.
	      if (conn != null) 
	      {
	        if (in != null)
	        {
	          try { in.close(); } catch (IOException closeEx) { }
	        }
	        conn.disconnect();
	      }
	    }

	    return tempStringBuilder.toString();
	  }

	public void displayMyToastMsg(String msgStr) 
	{
		// This must run on the main thread. onPostExecute provides that when it calls it.
		Toast toast=Toast.makeText(context_panic, msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName)
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context_panic);

		// Without a network, the failure is dropped and no report is queued.
		if(isNetworkAvailable)
		{
			// This static context is set before the task starts so that MailExceptionTask can read
			// it.
			MailExceptionTask.context = context_panic.getApplicationContext();
			// The report is one string, for example " User ID: Mobile -u1$MainActivity ->
			// PanicButtonTask -> doInBackground", and the exception is passed alongside it.
			new ErrorEmailTask((Activity)context_panic).execute( " User ID: Mobile -" + userIdrStr  + "$" + classname + " -> " + FragmentName + " -> " + methodname , e);
		}
	}

}
