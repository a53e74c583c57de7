package com.jalsaro.mail;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsaro.validation.ErrorMessageClass;

/**
 * This AsyncTask mails an error report with the stack trace to the support mailbox.
 * Parameters of execute: the subject (" User ID: Mobile -&lt;mobile&gt;$&lt;class&gt; -&gt; &lt;fragment&gt; -&gt;
 * &lt;method&gt;") and the Exception caught.
 */
public class ErrorEmailTask extends AsyncTask
{
	private Activity errorEmailActivity;

	public ErrorEmailTask(Activity activity)
	{
		errorEmailActivity = activity;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		String subject = String.valueOf(params[0]);
		Exception exception = (params.length > 1) ? (Exception) params[1] : null;

		if (MailExceptionTask.context == null && errorEmailActivity != null)
		{
			MailExceptionTask.context = errorEmailActivity.getApplicationContext();
		}

		try
		{
			String report = MailExceptionTask.buildReport(subject, exception);
			new GMail(GMail.SUPPORT_EMAIL, "360Ride error:" + subject, report).send();
			return "true";
		}
		catch (Exception e)
		{
			Log.v(ErrorMessageClass.getLogTag(), "Error report not sent: " + e);
			return "false";
		}
	}

	@Override
	public void onPostExecute(Object result)
	{
		Log.v(ErrorMessageClass.getLogTag(), "Error report sent: " + result);
	}
}
