package com.jalsaro.mail;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jalsaro.validation.ErrorMessageClass;

import java.io.File;

/**
 * This AsyncTask mails the photos of a document (ID proof, vehicle RC, driving licence) to the
 * support team. Parameters of execute: the number of photos, the file name prefix, the subject and
 * the body. The photos are the JPEGs &lt;prefix&gt;_1.jpg ... &lt;prefix&gt;_&lt;count&gt;.jpg that the screens
 * write into the "360Ride" folder of the external storage.
 */
public class SendMailTask extends AsyncTask
{
	private Activity sendMailActivity;

	public SendMailTask(Activity activity)
	{
		sendMailActivity = activity;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		int imagesCount = (Integer) params[0];
		String filePrefix = params[1].toString();
		String subject = params[2].toString();
		String body = params[3].toString();

		if (GMail.context == null && sendMailActivity != null)
		{
			GMail.context = sendMailActivity.getApplicationContext();
		}

		try
		{
			GMail mail = new GMail(GMail.SUPPORT_EMAIL, subject, body);
			File directory = new File(Environment.getExternalStorageDirectory(), "360Ride");
			for (int i = 1; i <= imagesCount; i++)
			{
				File image = new File(directory, filePrefix + "_" + i + ".jpg");
				if (image.exists())
				{
					mail.addAttachment(image);
				}
				else
				{
					Log.v(ErrorMessageClass.getLogTag(), "Photo not found: " + image);
				}
			}
			mail.send();
			return "true";
		}
		catch (Exception e)
		{
			Log.v(ErrorMessageClass.getLogTag(), "Mail not sent: " + e);
			return "false";
		}
	}

	@Override
	public void onPostExecute(Object result)
	{
		Log.v(ErrorMessageClass.getLogTag(), "Documents mail sent: " + result);
	}
}
