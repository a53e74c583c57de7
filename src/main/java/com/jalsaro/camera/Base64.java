package com.jalsaro.camera;

import android.util.Log;

import com.jalsaro.validation.ErrorMessageClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 helpers for the profile photos the server sends as Base64 text.
 */
public class Base64
{
	private Base64()
	{
	}

	/**
	 * Decodes standard Base64 text. Line breaks and other white space (as in MIME-style data) are
	 * skipped.
	 *
	 * @param s - the Base64 text
	 * @return the decoded bytes
	 * @throws IOException when the text is not valid Base64
	 */
	public static byte[] decode(String s) throws IOException
	{
		String compact = s.replaceAll("\\s", "");
		try
		{
			return java.util.Base64.getDecoder().decode(compact);
		}
		catch (IllegalArgumentException ex)
		{
			throw new IOException("Invalid Base64 data: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Saves bytes that were already decoded (by decode) to a file, as they are. A failure to save
	 * is logged and does not stop the caller, which goes on to show the photo from the same bytes.
	 *
	 * @param decodedBytes - the decoded file content
	 * @param filePath - the file to write
	 */
	public static void decodeFileToFile(byte[] decodedBytes, String filePath)
	{
		FileOutputStream out = null;
		try
		{
			File file = new File(filePath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists())
			{
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(decodedBytes);
		}
		catch (IOException ex)
		{
			Log.v(ErrorMessageClass.getLogTag(), "Unable to save " + filePath + ": " + ex);
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}
}
