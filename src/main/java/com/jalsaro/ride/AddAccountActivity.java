/*
 * Collects a user's bank account details, checks them locally, and sends them with a requested
 * amount as a single GET request whose JSON reply decides how the screen closes. A click on the
 * add button runs the validation chain, then sendAmtXferUrlRequest builds the URL and starts
 * Three60RideAddAccTask. That task calls downloadContent off the UI thread and hands its text to
 * Three60RideAddAccTaskResult on the UI thread. The outcome goes back to the launching activity
 * through setResult with "type", "amt" or "bank" extras. State shared across these steps includes
 * the isExceptionCame flag, saveAccStr, the "amt" amount and the "userData" preferences, which
 * supply mobile, city, mintxn and maxtxn and receive the "acc" entry.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class AddAccountActivity extends Activity {

	EditText nameInBankEt,accNumEt,bankNameEt,branchNameEt,ifscEt;
	Button addAccBtn;
	ImageView accBackImgViewBtn;
	SharedPreferences sharedPreferences;
	CheckBox saveAccCheckBox;
	/**
	 * saveAccStr is "Yes" or "No", fixed when the request is sent and read again when the reply
	 * arrives. mobileStr comes from preferences with "NA" as the fallback and is used both as the
	 * userID parameter and in error emails.
	 */
	String saveAccStr,mobileStr;
	SharedPreferences.Editor mEditor;
	/**
	 * The requested amount, taken from the "amt" extra and echoed back as a string in every result
	 * Intent.
	 */
	int amount=0;
	
	/**
	 * Set on the background thread when the request throws, then read and reset in onPostExecute.
	 * While it is set, the task result holds a local error code rather than a server body.
	 */
	boolean isExceptionCame = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_account);
		// Shows the keyboard on entry and resizes the layout so the form fields stay visible above
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
	    		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// The launching Intent must carry "amt" as an integer string. A missing or non-numeric
		// value makes parseInt throw here, outside any try block.
		amount = Integer.parseInt(getIntent().getStringExtra("amt"));
		
		accBackImgViewBtn = (ImageView) findViewById(R.id.acc_add_back_imgToolIcon);
		
		nameInBankEt = (EditText) findViewById(R.id.acc_name_et_id);
		accNumEt = (EditText) findViewById(R.id.acc_num_et_id);
		bankNameEt = (EditText) findViewById(R.id.acc_bank_name_et_id);
		branchNameEt = (EditText) findViewById(R.id.acc_branch_name_et_id);
		ifscEt = (EditText) findViewById(R.id.acc_bank_ifsc_code_et_id);
		saveAccCheckBox = (CheckBox) findViewById(R.id.acc_chxbox_id);
		addAccBtn = (Button) findViewById(R.id.acc_add_btn_id);
		
		sharedPreferences=getSharedPreferences("userData", MODE_PRIVATE);
		if(sharedPreferences != null)
  	      {
			// The "mobile" entry falls back to "NA" when it has not been stored.
			mobileStr = sharedPreferences.getString("mobile", "NA");
  	      }
		 
		accBackImgViewBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				hideKeyBoardIfOpened();
				
				 Intent resultIntent = new Intent();
				 resultIntent.putExtra("type", "2");	//2 for add bank dialog cancel option 
				 resultIntent.putExtra("amt", amount+"");
				 // A cancel from the back icon returns type "2" with the unchanged amount, the
				 // same result the back key gives. This lets the caller tell a user cancel apart
				 // from the server-driven cancels of type "0", "1" and "3".
				 setResult(Activity.RESULT_CANCELED, resultIntent);
				 finish();
			}
		});
		
		addAccBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					// The account number and IFSC have all spaces removed, while the other fields
					// are only trimmed. sendAmtXferUrlRequest repeats the same normalisation when
					// it builds the URL.
					String nameInBankStr = nameInBankEt.getText().toString().trim();
					String accNumStr = accNumEt.getText().toString().trim().replace(" ", "");
					String bankNameStr = bankNameEt.getText().toString().trim();
					String branchNameStr = branchNameEt.getText().toString().trim();
					String ifscStr = ifscEt.getText().toString().trim().replace(" ", "");
					
					// Checks run in order, and the first failure shows a toast and stops. For
					// example, the name "Al" passes the blank check but fails the three-character
					// minimum, so later fields are never checked.
					if(nameInBankStr.equals("") || nameInBankStr.equals("null"))
					{
						displayMyToastMsg("Please enter valid name");
					}
					else if(nameInBankStr.length() < 3)
					{
						displayMyToastMsg("Invalid name, should be minimum of 3 characters");
					}
					else if(RideValidations.checkForSpecialCharacters(nameInBankStr))
					{
						displayMyToastMsg("Special characters are not allowed in your name");
					}
					else if((accNumStr.length() < 7) || accNumStr.equalsIgnoreCase(""))
					{
						displayMyToastMsg("Please enter valid bank account number");
					}
					else if(RideValidations.checkForSpecialCharacters(accNumStr))
					{
						displayMyToastMsg("Special characters are not allowed in account number");
					}
					else if(bankNameStr.equals("") || bankNameStr.equals("null"))
					{
						displayMyToastMsg("Please enter valid bank name");
					}
					else if(bankNameStr.length() < 3)
					{
						displayMyToastMsg("Invalid bank name, should be minimum of 3 characters");
					}
					else if(RideValidations.checkForSpecialCharacters(bankNameStr))
					{
						displayMyToastMsg("Special characters are not allowed in bank name");
					}
					else if(branchNameStr.equals("") || branchNameStr.equals("null"))
					{
						displayMyToastMsg("Branch name should not be a blank");
					}
					else if(RideValidations.checkForSpecialCharacters(branchNameStr))
					{
						displayMyToastMsg("Special characters are not allowed in bank branch name");
					}
					else if(ifscStr.equals("") || ifscStr.equals("null"))
					{
						displayMyToastMsg("IFSC code should not be a blank");
					}
					else if(ifscStr.length() < 3)
					{
						displayMyToastMsg("Please enter a valid IFSC code");
					}
					else if(RideValidations.checkForSpecialCharacters(ifscStr))
					{
						displayMyToastMsg("Special characters are not allowed in IFSC code");
					}
					else
					{
						// The request is reached only when every check above passes.
						sendAmtXferUrlRequest();
					}
					
				}catch(Exception ex)
				{
					// Element [0] of a fresh Throwable's stack trace is the method that created
					// it, here onClick. At this point this.getClass() is the anonymous listener
					// class, not the activity.
					Throwable t = new Throwable();
		    		StackTraceElement[] stackElements = t.getStackTrace();
		    		sendErrorEmail(ex,this.getClass().getSimpleName(),stackElements[0].getMethodName(),"AddAccountActivity");	
				}
			}
		});
		
	}
	
	/**
	 * Issues a GET with a 30-second connect timeout and a 15-second read timeout, then returns the
	 * whole body decoded as UTF-8. Any failure is first reported by error email and then rethrown,
	 * so that doInBackground can map it to a code.
	 */
	private String downloadContent(String myurl) throws IOException {
		InputStream is = null;
		// The chunk size for each read, not a limit on the length of the body.
		int len = 1000;
		String contentAsString = null;
		try {
		URL url = new URL(myurl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(15000 /* milliseconds */);
		conn.setConnectTimeout(30000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		// For an HTTP error status, getInputStream on the next line throws an IOException, which
		// doInBackground turns into code "402".
		conn.getResponseCode();
		is = conn.getInputStream();
		// Convert the InputStream into a string
		contentAsString = convertInputStreamToString(is, len);
		} catch (Exception ex) 
		{
			Throwable t = new Throwable();
        	StackTraceElement[] stackElements = t.getStackTrace();
        	sendErrorEmail(ex,getClass().getSimpleName(),stackElements[0].getMethodName(),"AddAccountActivity");
        	throw ex;
		} finally {
		// close can itself throw an IOException, which then leaves this method in place of the
		// return.
		if (is != null) {
				is.close();
		  }
		}
		return contentAsString;
	}
	
	/**
	 * Reads len characters at a time until the reader returns -1. For example, a 2500-character
	 * body with len 1000 arrives as reads of 1000, 1000 and 500. The reader is not closed here;
	 * the caller closes the underlying stream.
	 */
	public String convertInputStreamToString(InputStream stream, int len)
			  throws IOException, UnsupportedEncodingException {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8"); 
			char[] buffer = new char[len];
			StringBuilder sb = new StringBuilder();
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb.toString();
	}
	
	private class Three60RideAddAccTask extends AsyncTask<String, Void, String>
			   {
		      	
		       ProgressDialog dialog;
		     
		       @Override
		       protected void onPreExecute() {
		           // The dialog cannot be cancelled, so the form stays blocked until onPostExecute
		           // dismisses it.
		           this.dialog = new ProgressDialog(AddAccountActivity.this);
		           this.dialog.setMessage("Please wait ...");
		           this.dialog.setIndeterminate(true);
		           this.dialog.setCancelable(false);
		           this.dialog.show();
		       }

		       @Override
		       protected String doInBackground(String... postReceiverUrl) 
		       {
		           String stream = null;
		           // Only the first URL passed to execute is used.
		           String urlString = postReceiverUrl[0];
		           
		           try 
		           {
		        	   // ConnectException and SocketTimeoutException are subclasses of
		        	   // IOException, so they must be caught before it or they would be reported
		        	   // as "402". The codes are local strings passed to
		        	   // ErrorMessageClass.displayToastMessage, not HTTP statuses: 400 connect,
		        	   // 401 timeout, 402 other I/O, 404 null pointer, 405 number format and 403
		        	   // anything else.
		        	   stream = downloadContent(urlString);
		           }catch(ConnectException e)
		           {
		        	   isExceptionCame = true;
		        	   stream = "400";
		           }catch(SocketTimeoutException e)
		           {
		        	   isExceptionCame = true;
		        	   stream = "401";
		           }catch(IOException e)
		           {
		        	   isExceptionCame = true;
		        	   stream = "402";
		           }catch(NullPointerException e)
		           {
		        	   isExceptionCame = true;
		        	   stream = "404";
		           }catch(NumberFormatException e)
		           {
		        	   isExceptionCame = true;
		        	   stream = "405";
		           }catch(Exception ex) 
		           {
		        	   isExceptionCame = true;
		        	   stream = "403";
		           }
		          return stream;
		       }

		       // onPostExecute displays the results of the AsyncTask.
		       @Override
		       protected void onPostExecute(String result) 
		       {
		    	   try
		    	   {
			    	   // The flag is reset before the message is shown, so the next request starts
			    	   // clear. The dialog is dismissed on both branches before any result is
			    	   // handled.
			    	   if(isExceptionCame)
						{
							isExceptionCame = false;
							dialog.dismiss();
							
							displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
						}else
						{
							dialog.dismiss();
				    	   Three60RideAddAccTaskResult(result);
						}
		    	   }catch(Exception ex)
		    	   {
		    		   Throwable t = new Throwable();
		           		StackTraceElement[] stackElements = t.getStackTrace();
		           		
		           		// Inside the task, this.getClass() names Three60RideAddAccTask, and
		           		// element [0] is onPostExecute.
		           		sendErrorEmail(ex,this.getClass().getSimpleName(),stackElements[0].getMethodName(),"AddAccountActivity");
		    	   }
		    	   
		       }
		       
		 }
	
		/**
		 * Handles the server text in this order: null gives a timeout message, "error" gives an
		 * internet message, "null" or empty gives a slow-connection message, and anything else is
		 * parsed as a JSON array. Only the first object's "result" field, and where needed its
		 * "reason" field, decide the outcome.
		 */
		private void Three60RideAddAccTaskResult(String res)
		{
			if(res != null)
			{
				if(res.equals("error"))
				{
					displayMyToastMsg("There is an issue with the internet, please check");
				}else
				{
					if(!res.equalsIgnoreCase("null"))
					{
						if(!res.equals(""))
						{
							try
							{
								JSONArray JSONArrayObj = new JSONArray(res);
								// On "true", the account choice is saved and the activity returns
								// RESULT_OK with the trimmed bank name and the amount.
								if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
								{
									displayMyToastMsg("Your request has been submitted successfully. Amount will "
											+ "be credited into your account within 7 working days.");
									mEditor = sharedPreferences.edit();
									// "acc" becomes "No", or "Yes$" followed by the trimmed bank
									// name. For example, a ticked box and bank "ABC Bank" store
									// "Yes$ABC Bank".
									if(saveAccStr.equalsIgnoreCase("No"))
									{
										mEditor.putString("acc", saveAccStr);	
									}else
									{
										mEditor.putString("acc", saveAccStr+"$"+bankNameEt.getText().toString().trim());	
									}
									// commit writes the preferences synchronously before the
									// activity finishes.
									mEditor.commit();
									
									hideKeyBoardIfOpened();
									
									Intent resultIntent = new Intent();
									resultIntent.putExtra("bank", ""+bankNameEt.getText().toString().trim());
									resultIntent.putExtra("amt", amount+"");
									setResult(Activity.RESULT_OK, resultIntent);
									finish();	
								}else if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
								{
									// Both limits read as 0 when they were never stored.
									int minTxAmt = sharedPreferences.getInt("mintxn", 0);
									int maxTxAmt = sharedPreferences.getInt("maxtxn", 0);
									// Reasons are compared case-insensitively. A missing "reason"
									// field throws a JSONException, which the catch below handles.
									if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase(
											"INSUFFICIENT BALANCE"))
									{
										mEditor = sharedPreferences.edit();
										// These failure branches always store "Yes$" with the bank
										// name untrimmed, whatever the checkbox says.
										mEditor.putString("acc", "Yes$"+bankNameEt.getText().toString());
										mEditor.commit();
										hideKeyBoardIfOpened();
										
										 Intent resultIntent = new Intent();
										 // Type "3" tells the caller the failure was insufficient
										 // balance, and the amount is returned unchanged.
										 resultIntent.putExtra("type", "3");
										 
										 resultIntent.putExtra("amt", amount+"");
										 setResult(Activity.RESULT_CANCELED, resultIntent);
										 finish();
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase(
											"AMOUNT SHOULD BETWEEN MIN AND MAX"))
									{
										mEditor = sharedPreferences.edit();
										mEditor.putString("acc", "Yes$"+bankNameEt.getText().toString());
										mEditor.commit();
										
										// The stored limits pick which bound to send back. With a
										// minimum of 100 and a maximum of 5000, an amount of 50
										// returns type "0" with amt "100", and 6000 returns type
										// "1" with amt "5000". An amount inside the range shows
										// the server's reason instead.
										if(amount < minTxAmt)
										{
											hideKeyBoardIfOpened();
											Intent resultIntent = new Intent();
											resultIntent.putExtra("type", "0");
											resultIntent.putExtra("amt", minTxAmt+"");
											setResult(Activity.RESULT_CANCELED, resultIntent);
											finish();
										}else if(amount > maxTxAmt)
										{
											hideKeyBoardIfOpened();
											
											 Intent resultIntent = new Intent();
											 resultIntent.putExtra("type", "1");
											 resultIntent.putExtra("amt", maxTxAmt+"");
											 setResult(Activity.RESULT_CANCELED, resultIntent);
											 finish();
										}else
										{
											displayMyToastMsg(JSONArrayObj.getJSONObject(0).getString("reason"));
										}
										
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase(
											"INVALID USER"))
									{
										displayMyToastMsg("You are not a valid user");
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase(
											"INVALID PARAMETERS"))
									{
										displayMyToastMsg("Oops!, are you facing issue? please call customer support");
									}else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase(
											"INVALID DATA"))
									{
										mEditor = sharedPreferences.edit();
										mEditor.putString("acc", "Yes$"+bankNameEt.getText().toString());
										mEditor.commit();
										displayMyToastMsg("Oops!, are you facing issue? please call customer support");
									}else
									{
										// Unrecognised reasons are shown as text only while the
										// network is up; otherwise the generic internet message
										// replaces them.
										checkAndDisplayNetworkInfo(JSONArrayObj.getJSONObject(0).getString("reason"));
									}
								}
								
							}catch(Exception ex) 
							{
								// Parse failures and missing fields land here. The user sees a
								// message derived from the exception, and the exception is
								// emailed.
								checkAndDisplayNetworkInfo(ErrorMessageClass.getExceptionCauseWithToastMessage(ex));
								
								Throwable t = new Throwable();
					    		StackTraceElement[] stackElements = t.getStackTrace();
					    		
					    		// This method belongs to the activity, so this.getClass() here is
					    		// AddAccountActivity.
					    		sendErrorEmail(ex,this.getClass().getSimpleName(),stackElements[0].getMethodName(),"AddAccountActivity");
								
				  			}
							
						}else
						{
							checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
						}
					}else
					{
						checkAndDisplayNetworkInfo("May be slow internet connection, please try again!");
					}
				}
					
			}else
			{
				checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
			}	
		}
		
		public void hideKeyBoardIfOpened()
		{
			// The keyboard is hidden only when the focused view is an EditText, using that view's
			// window token.
			if(getCurrentFocus()!=null && getCurrentFocus() instanceof EditText)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		public void displayMyToastMsg(String msgStr)
		{
			// The application context is used, so the toast can outlive this activity as it
			// finishes.
			Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
	     	toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
	     	toast.show();
		}
		
		/**
		 * The back key returns the same type "2" cancel result as the back icon. All other keys go
		 * to the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			  boolean ret = false;
			  switch (keyCode) {
			    case KeyEvent.KEYCODE_BACK:
			        hideKeyBoardIfOpened();
			        
			        Intent resultIntent = new Intent();
			        resultIntent.putExtra("type", "2");		//2 for add bank dialog cancel option 
					resultIntent.putExtra("amt", amount+"");
					setResult(Activity.RESULT_CANCELED, resultIntent);
					finish();
			   
			      break;
			    default:
			      ret = super.onKeyDown(keyCode, event);
			      break;
			  }
			  return ret;
			}
	
	public void sendAmtXferUrlRequest() 
	{
		try
		{
			// The value is reset on every send, so it always matches the checkbox at the moment
			// the request is sent.
			saveAccStr = "No";
			if(saveAccCheckBox.isChecked())
			{
				saveAccStr = "Yes";
			}
			NetworkStatus networkStatClassObj = new NetworkStatus();
			boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
			   
			if(isNetworkAvailable)
		 	{
			   // Each text parameter is URL-encoded on its own. The branch parameter joins bank
			   // and branch with "$", for example "ABC Bank$Main Road", before encoding. req_amt
			   // is the raw integer. URLEncoder turns spaces into "+", so the later replace of " "
			   // with "%20" only touches unencoded parts of the URL.
			   String postReceiverUrl = "https://www.ride-server.example//MyServlet?action=threeSixtyCustBankSaveAndTxn&city="+
					   		encodeParam(sharedPreferences.getString("city", "NA"))+"&userID="+encodeParam(mobileStr.replace(" ", ""))+
					   		"&name="+encodeParam(nameInBankEt.getText().toString().trim())+
					   		"&no="+encodeParam(accNumEt.getText().toString().trim().replace(" ", ""))+"&branch="+
					   	encodeParam(bankNameEt.getText().toString().trim()+"$"+branchNameEt.getText().toString().trim())+"&ifsc="+
					   	encodeParam(ifscEt.getText().toString().trim().replace(" ", ""))+"&req_amt="+amount+""+"&save_bank="+encodeParam(saveAccStr);
					   
			    // Initialize the AsyncTask class
			    Three60RideAddAccTask addAccTaskObj = new Three60RideAddAccTask();
			    // execute runs downloadContent off the UI thread, and onPostExecute brings the
			    // result back to the UI thread.
			    addAccTaskObj.execute(postReceiverUrl.replace(" ", "%20"));
		 	}else
		 	{
		 		displayMyToastMsg("No internet connection, please check");
		 	} 
		}catch(Exception ex)
		{
			Log.v("360RIDE", "Exception = "+ex);
			Throwable t = new Throwable();
    		StackTraceElement[] stackElements = t.getStackTrace();
    		sendErrorEmail(ex,this.getClass().getSimpleName(),stackElements[0].getMethodName(),"AddAccountActivity");	
		}
	}
	
	/**
	 * Applies form encoding in UTF-8, so spaces become "+" and reserved characters become %XX
	 * escapes.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(value, "UTF-8");
	}
	
	/**
	 * Connectivity is checked when the message is shown, not when the request failed.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg)
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
		   
		if(!isNetworkAvailable)
	 	{
			displayMyToastMsg("There is an issue with the internet, please check");
	 	}else
	 	{
	 		displayMyToastMsg(errorMsg);
	 	}
	}
	
	/**
	 * Does nothing while offline, so errors raised then are not reported. Online, it sets the
	 * static MailExceptionTask.context and sends "User ID: Mobile -<mobile>$<class> -> <name> ->
	 * <method>" along with the exception.
	 */
	public void sendErrorEmail(Exception e, String classname, String methodname, String FragmentName)
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
	   	 	boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(this);
	   		if(isNetworkAvailable)
	   	 	{
	   			MailExceptionTask.context=this;
	   			ErrorEmailTask emailTaskObj = new ErrorEmailTask(this);
	   			emailTaskObj.execute(" User ID: Mobile -"+
	   					mobileStr+"$"+classname+" -> "+FragmentName+" -> "+methodname,e);
	   	 	}
	}
}
