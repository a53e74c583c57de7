package com.jalsaro.validation;

import android.content.Context;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.sql.Connection;
import java.text.ParseException;

// This class will have all the error messages related to connection issues or internet related
public class ErrorMessageClass {

	Context	context	= null;

	/**
	 * This method is responsible to return the toast message for http error code
	 * description
	 *
	 * @param result
	 * @return
	 */

	public static String displayToastMessage(String result) {
		String responseString = "";
		// Throws NumberFormatException when result is null or not an integer, so callers must pass
		// a numeric status code.
		int errorCode = Integer.parseInt(result);
		switch (errorCode) {
			case HttpURLConnection.HTTP_BAD_REQUEST:
				responseString = "May be no internet connection, please check and try again!";
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				responseString = "May be internet connection lost, please check and try again!";
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				responseString = "Sorry!, unable to process your request, please call customer support";
				break;
			case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
				responseString = "Could be an internet connection lost, please check and try again!";
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				responseString = "Connection timed out, please try again!";
				break;
			// Every code not listed above, including success codes, gets this generic message.
			default:
				responseString = "May be internet connection lost, please check!";
				break;
		}
		return responseString;
	}

	/**
	 * This can be used as tag for logs
	 *
	 * @return
	 */
	public static String getLogTag() {
		return "360RIDE";
	}

	public void setContext(Context context) {
		this.context = context;

	}

	/**
	 * Catches all the known core exceptions
	 *
	 * @return
	 */
	public static String getExceptionCauseWithToastMessage(Exception e) {
		// This default is returned for a null exception and for any type not matched below.
		String cause = "Oops!, something went wrong. Please call customer support";
		// Checks run in order and the first match wins, so a subclass placed after its superclass
		// is never reached.
		if (e instanceof NullPointerException) {
			cause = "Sorry!, unable to process your request now, please try later";
		} else if (e instanceof IOException) {
			cause = "May be slow internet connection, please try again!";
		} else if (e instanceof NumberFormatException) {
			cause = "Oops! something went wrong, please call customer support";
		} else if (e instanceof ParseException) {
			cause = "Sorry!, unable to process your request, please call customer support";
		} else if (e instanceof ConnectException) {
			cause = "May be slow internet connection, please try again!";
		} else if (e instanceof Connection) {
			cause = "May be slow internet connection, please try again!";
		}
		return cause;
	}

}
