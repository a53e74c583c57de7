/*
 * Uploads a profile photo by requesting a URL off the UI thread, then shows the server's reply as
 * a toast on the calling activity. onPreExecute shows a progress dialog. doInBackground fetches
 * the response text through downloadContent and turns each failure kind into a numeric code
 * string. onPostExecute closes the dialog and picks the message. The isExceptionCame flag is set
 * on the background thread and read afterwards, and it tells onPostExecute whether the result is
 * an error code or a response body.
 */
package com.jalsaro.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalsaro.ride.NetworkStatus;
import com.jalsaro.validation.ErrorMessageClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;

public class SendPhotoTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Activity that owns the progress dialog and every toast this task shows.
	 */
	private Activity sendPhotoActivity;
		/**
		 * Set by doInBackground when it returns an error code instead of a body; onPostExecute
		 * reads it and clears it.
		 */
		boolean isExceptionCame = false;
		ProgressDialog statusDialog;
			
		public static int count = 0;

		public SendPhotoTask(Activity sendPhotoActivity) {
		    this.sendPhotoActivity = sendPhotoActivity;
		}

		@Override
		protected void onPreExecute() {
		    statusDialog = new ProgressDialog(sendPhotoActivity);
		    statusDialog.setMessage("Please wait...");
	        statusDialog.setIndeterminate(false);
	        // Not cancelable, so the user cannot close the dialog while the request runs; only
	        // onPostExecute dismisses it.
	        statusDialog.setCancelable(false);
		    statusDialog.show();
		}

		protected Object doInBackground(Object... parameters) {
			Object result = null;
			try {
				// The first parameter is the request URL, used through toString. A call with no
				// parameters throws ArrayIndexOutOfBoundsException and ends in the generic catch
				// as "403"; a null first parameter ends as "404".
				String url = parameters[0].toString();
				result = downloadContent(url);
			} catch (ConnectException connEx) {
				isExceptionCame = true;
				result =  "400";
			} catch (SocketTimeoutException STimEx) {
				isExceptionCame = true;
				result =  "401";
			} catch (IOException IoEx) {
				isExceptionCame = true;
				result =  "402";
				Log.v("Exception","doInBackground Ex = "+IoEx);
			} catch (NullPointerException NullPointEx) {
				isExceptionCame = true;
				result =  "404";
			} catch (NumberFormatException NumFormEx) {
				isExceptionCame = true;
				result =  "405";
			} catch (Exception Ex) {
				isExceptionCame = true;
				result =  "403";
			}
			return result;
		}

		public void onProgressUpdate(Object... progress) {
			statusDialog.setMessage("Sending Image ...");

		}

		public void onPostExecute(Object result) {
			statusDialog.dismiss();
			if (isExceptionCame) {
				isExceptionCame = false;
				// The code string is handed to ErrorMessageClass.displayToastMessage, and the text
				// it returns is shown.
				displayMyToastMsg(ErrorMessageClass.displayToastMessage(result.toString()));
			} else {
				// Otherwise the raw response body, which may be empty, is parsed.
				Three60RideSendFeedbackTaskResult(result.toString());
			}
		}
		
		/**
		 * Reads at most conLen characters (not bytes) from a UTF-8 stream, looping because one
		 * read may return fewer, and stops early at end of stream. Example: conLen 10 on a
		 * 6-character stream returns those 6 characters.
		 */
		public String convertInputStreamToString(InputStream inputStream, int conLen) throws IOException,
			UnsupportedEncodingException {
		Reader reader_inputStream = new InputStreamReader(inputStream, "UTF-8");
		char[] buffer = new char[conLen];
		int total = 0;
		int n;
		while (total < conLen && (n = reader_inputStream.read(buffer, total, conLen - total)) != -1) {
			total += n;
		}
		return new String(buffer, 0, total);
	}
		
		/**
		 * Expects a JSON array whose first object has a "result" string. "true" means success,
		 * "false" is explained by its "reason" field, and any other value shows a generic retry
		 * message. A "false" reason outside the three listed shows no toast.
		 */
		private void Three60RideSendFeedbackTaskResult(String res){
			JSONArray JSONArrayObj = null;
			if (res != null) {
				if(res.equals("error")) {
					displayMyToastMsg("There is an issue with the internet");
				} else if (res.equals("") || res.equals("null")) {
					// server returned nothing
					checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
				} else {
					try {
						     	JSONArrayObj = new JSONArray(res);
						     
						    	 // trim lets a padded value such as "true " still match.
						    	 if("true".equals(JSONArrayObj.getJSONObject( 0 ).getString("result").trim())){
						    		 displayMyToastMsg("Your profile pic uploaded");
								    }else if("false".equals(JSONArrayObj.getJSONObject( 0 ).getString("result").trim())){
								    	if(JSONArrayObj.getJSONObject( 0 ).getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")){
								    		displayMyToastMsg("Given user-id is not yet activated");
								    	} else if(JSONArrayObj.getJSONObject( 0 ).getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")){
								    		displayMyToastMsg("Invalid user id or password");
								    	} else if(JSONArrayObj.getJSONObject( 0 ).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")){
								    		displayMyToastMsg("Facing issues, please try again!");
								    	}
								    }else{
								    	displayMyToastMsg("Facing issues, please try again!");
								    }							        
					    } catch (NullPointerException NuPoEx) {
					    	// Parse failures go through checkAndDisplayNetworkInfo, so an offline
					    	// device gets the connectivity message instead of this one.
					    	checkAndDisplayNetworkInfo("Sorry!, unable to process your request now, please try later");
						} catch (JSONException JsEx) {
							checkAndDisplayNetworkInfo("Sorry!, unable to process your request, please call customer support");
						}  catch (Exception Ex) {
							checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
						}
					}
				} else {
					checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
				}
			}
		
		public void displayMyToastMsg(String msgStr) {
			Toast toast = Toast.makeText(sendPhotoActivity, msgStr, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
				
		/**
		 * Asks NetworkStatus whether the device is online; if it is not, the connectivity warning
		 * replaces errorMsg.
		 */
		public void checkAndDisplayNetworkInfo(String errorMsg) {
			NetworkStatus networkStatClassObj = new NetworkStatus();
			boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(sendPhotoActivity);
			if (isNetworkAvailable == false) {
				displayMyToastMsg("There is an issue with the internet, please check");
			} else {
				displayMyToastMsg(errorMsg);
			}
		}

		private static String readAll(Reader rd) throws IOException {
			StringBuilder sb = new StringBuilder();
			int cp;
			while ((cp = rd.read()) != -1) {
				sb.append((char) cp);
			}
			return sb.toString();
		}

		/**
		 * Opens the connection with HttpURLConnection's default GET and reads the whole body in
		 * 1024-char chunks into one string, decoding with the platform default charset.
		 */
		private String downloadContent(String myurl) throws IOException {
			HttpURLConnection conn = null;
			StringBuilder tempStringBuilder = new StringBuilder();
			try {
				URL url = new URL(myurl.toString());
				conn = (HttpURLConnection) url.openConnection();
				// Bounds only connection setup, to 40000 ms; no read timeout is set on this
				// connection.
				conn.setConnectTimeout(40000);
				InputStreamReader in = new InputStreamReader(
						conn.getInputStream());

				char[] buff = new char[1024];
				int read;
				while ((read = in.read(buff)) != -1) {
					tempStringBuilder.append(buff, 0, read);
				}
			} catch (MalformedURLException e) {
				Log.e("CABAPP",
						"Error in processing to Places API of GetRideNowActivity(): MalformedURLException:: ",
						e);
				return tempStringBuilder.toString();
			} catch (IOException e) {
				Log.e("CABAPP",
						"Error in connecting to Places API of GetRideNowActivity() : IOException::",
						e);
				throw e;
			} catch (Exception e) {
				Log.e("CABAPP",
						"Unknown Error in connecting to Places API of GetRideNowActivity() : Exception::",
						e);
				return tempStringBuilder.toString();
			} finally {
				// The finally block runs on every path, including the rethrow, so the connection
				// is released each time.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return tempStringBuilder.toString();
		}

		private static final int CAMERA_REQUEST = 1888;
		public static final String DATA_PATH = Environment
				.getExternalStorageDirectory().toString();
		int TAKE_PHOTO_CODE = 1;
		String filename = "";
		public MultipartEntity entity;
		ImageView img;
		Bitmap photo;
		String imageDataString;
		Uri mImageCaptureUri;
		final int CROP_PIC = 2;
		// captured picture uri
		Uri picUri;
		Bitmap thumbnail;
		protected String _path;

	}
