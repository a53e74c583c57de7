package com.jalsaro.mail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Holds the app context of the screen where an exception was caught and writes the error report that
 * ErrorEmailTask mails.
 */
public class MailExceptionTask
{
	/** Set by the screens just before they start an ErrorEmailTask */
	public static Context context;

	/**
	 * @param subject - " User ID: Mobile -&lt;mobile&gt;$&lt;class&gt; -&gt; &lt;fragment&gt; -&gt; &lt;method&gt;"
	 * @param e - the exception caught
	 * @return the text of the report
	 */
	static String buildReport(String subject, Exception e)
	{
		StringBuilder report = new StringBuilder();

		// the subject holds the user part and the place part, separated by $
		int separator = subject.indexOf('$');
		if (separator >= 0)
		{
			report.append(subject.substring(0, separator).trim()).append('\n');
			report.append("Where: ").append(subject.substring(separator + 1).trim()).append('\n');
		}
		else
		{
			report.append(subject.trim()).append('\n');
		}

		if (context != null)
		{
			String version = "";
			try
			{
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = " " + info.versionName;
			}
			catch (Exception ex)
			{
			}
			report.append("App: ").append(context.getPackageName()).append(version).append('\n');
		}
		report.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", Android ").append(Build.VERSION.RELEASE).append('\n');

		report.append('\n');
		if (e != null)
		{
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			report.append(stackTrace);
		}
		return report.toString();
	}
}
