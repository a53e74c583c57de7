/*
 * Signs a rider in with a mobile number and password, then opens the main screen, shows an OTP
 * verification dialog, or shows an error toast. The login button checks both fields, and
 * sendLoginUrlRequest then starts two background requests at once. Each request's onPostExecute
 * hands the raw reply, on the UI thread, to its own result parser: the object-shaped reply decides
 * where to navigate, and the array-shaped reply fills the "userData" preferences with the rider's
 * profile. The three task classes share the isExceptionCame flag. The OTP flow and the error
 * emails read userIdStr, which is only set when the login button is clicked.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.PasswordTransformationMethod;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.mail.SendOtpTask;
import com.jalsaro.tasks.GetVehicleFeedbackDataTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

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
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity
{	
	/**
	 * Both are re-fetched on each successful login reply; the editor is reused by whichever result
	 * parser ran last.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;
	
	EditText userIdEditTv,passwdEditTv;
	TextView showPasswdTvBtn,forgotPassWdTv,signUpHereBtnTv;
	Button loginBtn;
	/**
	 * userIdStr is set from the trimmed mobile field on every login click. Resend OTP, submit OTP
	 * and sendErrorEmail later read it, so they see the number from the most recent attempt.
	 */
	String userIdStr,emailStr;
	ImageView backImgViewBtn;
	/**
	 * Kept as a field so SignupWithOtpTaskResult can dismiss the OTP dialog after the code is
	 * accepted.
	 */
	AlertDialog otpDialog;
	/**
	 * Set by any task's doInBackground when a request fails; read and reset to false in that
	 * task's onPostExecute, which then shows an error-code toast instead of parsing the reply.
	 */
	boolean isExceptionCame=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the Top Tool-Bar		
        setContentView(R.layout.activity_login);
        
        userIdEditTv=(EditText) findViewById(R.id.login_phone_id);
        passwdEditTv=(EditText) findViewById(R.id.login_password_id);
        showPasswdTvBtn=(TextView) findViewById(R.id.btnshowpasswd_id);
        backImgViewBtn=(ImageView) findViewById(R.id.login_back_imgToolIcon);
        forgotPassWdTv=(TextView) findViewById(R.id.forgot_passwd_tv_id);
        signUpHereBtnTv=(TextView) findViewById(R.id.signup_here_tv_id);
        loginBtn=(Button) findViewById(R.id.login_login_btn_id);
        
        backImgViewBtn.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Intent homeIntent=new Intent(getApplicationContext(),HomeActivity.class);
				// With CLEAR_TOP, any activities stacked above an existing HomeActivity are
				// removed, so home is not pushed on top of itself.
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				homeIntent.putExtra("type","normal");
				// Assumes this screen was started with extras; getExtras() returning null would
				// throw here.
				homeIntent.putExtra("actiontype",getIntent().getExtras().getString("actiontype"));
				
				startActivity(homeIntent);
				finish();
			}
        });
        
        showPasswdTvBtn.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{				
				// The toggle state is read from the label text itself, so the label must start as
				// exactly "Show" for the first tap to reveal the password.
				if(showPasswdTvBtn.getText().toString().equals("Show"))
				{
					showPasswdTvBtn.setText("Hide");
					// A null transformation method shows the raw characters.
					passwdEditTv.setTransformationMethod(null);
				}
				else
				{
					showPasswdTvBtn.setText("Show");
					passwdEditTv.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
        });
        
        forgotPassWdTv.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{				
				Bundle extraData=getIntent().getExtras();
	        	Intent myIntent=new Intent(getApplicationContext(),ForgotPasswordActivity.class);
		        myIntent.putExtra("type",extraData.getString("type"));
		        myIntent.putExtra("actiontype",extraData.getString("actiontype"));
		        // actiontype must parse as an integer, otherwise the click throws
		        // NumberFormatException before the screen opens.
		        if(Integer.parseInt(extraData.getString("actiontype"))==0)
		        {
		        }
		        myIntent.putExtra("title",extraData.getString("title"));
		        myIntent.putExtra("content",extraData.getString("content"));
		        startActivity(myIntent);
			}
        });
        
        signUpHereBtnTv.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{				
				Bundle extraData=getIntent().getExtras();
	        	Intent myIntent=new Intent(getApplicationContext(),RegisterActivity.class);
		        myIntent.putExtra("type",extraData.getString("type"));
		        myIntent.putExtra("actiontype",extraData.getString("actiontype"));
		        if(Integer.parseInt(extraData.getString("actiontype"))==0)
		        {
		        }
		        myIntent.putExtra("title",extraData.getString("title"));
		        myIntent.putExtra("content",extraData.getString("content"));
		        startActivity(myIntent);
			}
        });
        
        loginBtn.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The mobile number is trimmed but the password is not, so leading or trailing
				// spaces count as part of the password.
				userIdStr=userIdEditTv.getText().toString().trim();				
				String passwordStr=passwdEditTv.getText().toString();
				
				RideValidations tempObj=new RideValidations();
				Boolean proceed_1 = false, proceed_2 = false;				
				// A result of 0 means valid; codes 1 to 3 leave proceed_1 false and all produce
				// the same messages below.
				switch(tempObj.isValidMobileNumber(userIdStr))
				{					
					case 0: proceed_1=true; break;
					case 1: break;
					case 2: break;
					case 3: break;
				}				
				switch(tempObj.checkPassword(passwordStr))
				{					
					case 0: proceed_2=true; break;
					case 1: break;
				}
				
				// Mobile errors take priority: with both fields bad, only the mobile message
				// appears. An empty field gets a "please enter" message rather than an "invalid"
				// one.
				if(proceed_1 && proceed_2)
					sendLoginUrlRequest();
				else if(!proceed_1 )
				{
					if(userIdStr.equals(""))
						displayMyToastMsg("Please enter mobile number");
					else 
						displayMyToastMsg("Not a valid mobile number");
				}
				else
				{
					if(passwordStr.equals(""))
						displayMyToastMsg("Please enter password");
					else 
						displayMyToastMsg("Incorrect user id or password ");
				}				
			}
        });	
	}//End onCreate()
	
	/**
	 * Fetches the URL with a GET and returns the body as text. Malformed URLs and I/O failures are
	 * logged and rethrown so the task can map them to an error code. Any other exception is logged
	 * and swallowed, returning whatever was read so far, which may be "".
	 */
	private String downloadContent(String myurl) throws IOException
    {
      	HttpURLConnection conn = null;
      	StringBuilder tempStringBuilder=new StringBuilder();       
   	    try
   	    {
   	    	URL url=new URL(myurl.toString());
   	    	conn=(HttpURLConnection) url.openConnection();
   	    	// Only connection setup is bounded, to 40 seconds; no read timeout is set here.
   	    	conn.setConnectTimeout(40000);
   	    	
   	    	// Decodes with the platform default charset, because no charset is passed.
   	    	InputStreamReader reader = new InputStreamReader(conn.getInputStream());
   	    	int read;
   	    	char[] buff = new char[1024];
   	    	// Appends only the chars read on each pass. For example, a 2500-char body could arrive
   	    	// as 1024, 1024 and 452 chars, until read returns -1.
   	    	while ((read = reader.read(buff)) != -1)
   	    	  tempStringBuilder.append(buff, 0, read);
   	    }
   	    catch (MalformedURLException e)
   	    {
   	      Log.e("360RIDE","Error in LoginActivity() MalformedURLException : ", e);
   	      throw e;
   	    }
   	    catch (IOException e)
   	    {
   	      Log.e("360RIDE","Error in LoginActivity() IOException : ", e);
   	      throw e;
   	    }
   	    catch(Exception e)
   	    {
   	    	Log.e("360RIDE","Error in LoginActivity() Exception ", e);
   	   	}
   	    finally
   	    {
   	    	// Runs on success and on every exception path, so the connection is always released.
   	    	if (conn != null)
   	    	  conn.disconnect();
   	    }   	     
   	    return tempStringBuilder.toString();
    }
	
	/**
	 * Decodes the stream as UTF-8 with a single read call into a buffer of exactly length chars.
	 * The returned String always has length chars, and any slots that read did not fill remain the
	 * zero char.
	 */
	public String convertInputStreamToString(InputStream stream, int length) throws IOException, UnsupportedEncodingException
	{
    	Reader reader = new InputStreamReader(stream, "UTF-8");        
    	char[] buffer = new char[length];
    	reader.read(buffer);
    	return new String(buffer);
	}
	
	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value)
	{
		try
		{
			// Encodes the value so it cannot break the query string. For example, "a&b c" becomes
			// "a%26b+c".
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			// Falls back to the raw, unencoded value.
			return value;
		}
	}
	
	/**
	 * Parses the array-shaped login reply. On success it stores the rider's profile, limits and
	 * defaults in the "userData" preferences and starts the vehicle and feedback fetch. On failure
	 * it toasts a message chosen by the reason field. This reply does not handle the OTP case.
	 */
	private void Three60RydeLoginTaskResult(String res)
	{
		// A null reply, the literal text "null" and an empty string are all treated as no
		// response.
		if(res==null || res.equalsIgnoreCase("null") || res.equals(""))
		{
			displayMyToastMsg("Server not responding, Please call customer support");
		}	
		else if(!res.equals(""))
		{				
			try
			{				
				JSONArray JSONArrayObj = new JSONArray(res);									
				// Only the first array element is read, and result must be exactly lowercase
				// "true" after trimming.
				if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
				{					
					sharedPreferences=getSharedPreferences("userData",Context.MODE_PRIVATE);
	    			if(sharedPreferences!=null)
					{
						try
						{
							mEditor=sharedPreferences.edit();
		        				{
								mEditor.putBoolean("login", true);
								mEditor.putString("name",JSONArrayObj.getJSONObject(0).getString("name"));
								mEditor.remove("passwd"); // the password is not kept on the phone
								mEditor.putString("mobile",JSONArrayObj.getJSONObject(0).getString("mobile"));
								mEditor.putString("emergencyNum",JSONArrayObj.getJSONObject(0).getString("emergencyNo"));
		        				mEditor.putString("email",JSONArrayObj.getJSONObject(0).getString("email"));
								mEditor.putString("gender",JSONArrayObj.getJSONObject(0).getString("gender"));
								mEditor.putString("idcard",JSONArrayObj.getJSONObject(0).getString("idcard"));
				        		String balance=JSONArrayObj.getJSONObject(0).getString("balance");
				        		// The balance field packs two numbers around '$', which is escaped
				        		// because split takes a regex. For example, "120$30" stores 120 as
				        		// balance_miles and 30 as pending_miles. A balance with no '$'
				        		// throws at index 1, jumping to the inner catch before commit, so
				        		// none of these values are saved.
				        		mEditor.putInt("balance_miles",Integer.parseInt(balance.split("\\$")[0]));
				        		mEditor.putInt("pending_miles",Integer.parseInt(balance.split("\\$")[1]));				        		
				        		// mintxn and maxtxn must be integer strings, or parseInt throws
				        		// into the inner catch.
				        		mEditor.putInt("mintxn",Integer.parseInt(JSONArrayObj.getJSONObject(0).getString("mintxn")));
				        		mEditor.putInt("maxtxn",Integer.parseInt(JSONArrayObj.getJSONObject(0).getString("maxtxn")));
				        		mEditor.putString("posttimes",JSONArrayObj.getJSONObject(0).getString("posttimes"));
				        		mEditor.putString("agegroup",JSONArrayObj.getJSONObject(0).getString("ageGroup"));
				        		mEditor.putString("occupation",JSONArrayObj.getJSONObject(0).getString("occupation"));
		        				mEditor.putString("isverified",JSONArrayObj.getJSONObject(0).getString("postRideVerify"));
		        				// Maps postRideVerify to two flags: "0" gives No/No, "2" gives
		        				// reqverify Yes and postverify No, and any other value gives
		        				// Yes/Yes.
		        				if(JSONArrayObj.getJSONObject(0).getString("postRideVerify").equalsIgnoreCase("0"))
		        				{
		        					mEditor.putString("reqverify","No");
			    		        	mEditor.putString("postverify","No");        						
		        				}
		        				else if(JSONArrayObj.getJSONObject(0).getString("postRideVerify").equalsIgnoreCase("2"))
		        				{

		        					mEditor.putString("reqverify","Yes");
			    		        	mEditor.putString("postverify","No");        						
		        				}
		        				else
		        				{

		        					mEditor.putString("reqverify","Yes");
		        					mEditor.putString("postverify","Yes");        						
		        				}
				        		mEditor.putString("vehlist",JSONArrayObj.getJSONObject(0).getString("vehicle"));
				        		mEditor.putString("city",JSONArrayObj.getJSONObject(0).getString("city"));
				        		mEditor.putString("version",JSONArrayObj.getJSONObject(0).getString("ver"));
				        		mEditor.putString("txnID",JSONArrayObj.getJSONObject(0).getString("txnID"));
								// These defaults are written on every successful login and
								// overwrite whatever values the preferences held before.
								mEditor.putString("post_feedback","Yes");
								mEditor.putString("req_feedback","Yes");
								mEditor.putInt("maxdays",0);
								mEditor.putString("acc","No$NA");
								mEditor.putString("triptype","Within City");
								mEditor.putString("vtype","4 Wheeler");
		        				mEditor.putFloat("radius",40);                    
				        		mEditor.putFloat("rating",3);
				        		mEditor.putString("lasttime","696");
		        				// commit writes synchronously, so the values are stored before the
		        				// vehicle and feedback task below starts.
		        				mEditor.commit();
		        				// the settings the offer and vehicle screens check (max days, post times, ride values, unverified vehicles)
		        				new GetVehicleFeedbackDataTask(this).execute("https://www.ride-service.example/MyServlet?action=threeSixtyCustVehAndFeedbackDetails&userID="+JSONArrayObj.getJSONObject(0).getString("mobile")+"&version="+RideValidations.getAppVersionName(this));
		        				}	        				
					    }
					    catch(Exception ex)
					    {
					  		Log.v(ErrorMessageClass.getLogTag(),"ex = " + ex);
					  		// The first frame of a fresh Throwable is the current method, so
					  		// e[0].getMethodName() yields "Three60RydeLoginTaskResult" for the
					  		// error report.
					  		Throwable t = new Throwable().fillInStackTrace();
							StackTraceElement[] e = t.getStackTrace();
							sendErrorEmail(ex,getClass().getSimpleName(),e[0].getMethodName(),getClass().getSimpleName());						
					    }
					}
			            
		            Intent mainIntent =new Intent(this,MainActivity.class);
		        		mainIntent.putExtra("name",JSONArrayObj.getJSONObject(0).getString("name"));
		        		mainIntent.putExtra("mobile",JSONArrayObj.getJSONObject(0).getString("mobile"));
		        		mainIntent.putExtra("emergencyNum",JSONArrayObj.getJSONObject(0).getString("emergencyNo"));
		        		mainIntent.putExtra("email",JSONArrayObj.getJSONObject(0).getString("email"));
		        		mainIntent.putExtra("gender",JSONArrayObj.getJSONObject(0).getString("gender"));
		        		mainIntent.putExtra("idcard",JSONArrayObj.getJSONObject(0).getString("idcard"));
		        		mainIntent.putExtra("agegroup",JSONArrayObj.getJSONObject(0).getString("ageGroup"));
		        		mainIntent.putExtra("isverified",JSONArrayObj.getJSONObject(0).getString("postRideVerify"));
		        		if(JSONArrayObj.getJSONObject(0).getString("postRideVerify").equalsIgnoreCase("0"))
		        		{
		        			mainIntent.putExtra("reqverify","No");
		        			mainIntent.putExtra("postverify","No");
		        		}
		        		else if(JSONArrayObj.getJSONObject(0).getString("postRideVerify").equalsIgnoreCase("2"))
						{
		        			mainIntent.putExtra("reqverify","Yes");
		        			mainIntent.putExtra("postverify","No");
						}
		        		else
		        		{
		        			// Unlike the preferences, which store "Yes", this branch puts the raw
		        			// value. For example, postRideVerify "1" puts "1" in both extras.
		        			mainIntent.putExtra("reqverify",JSONArrayObj.getJSONObject(0).getString("postRideVerify"));
		        			mainIntent.putExtra("postverify",JSONArrayObj.getJSONObject(0).getString("postRideVerify"));
		        		}
		        		mainIntent.putExtra("vehlist",JSONArrayObj.getJSONObject(0).getString("vehicle"));
		        		mainIntent.putExtra("city",JSONArrayObj.getJSONObject(0).getString("city"));		        		
		        		mainIntent.putExtra("txnID",JSONArrayObj.getJSONObject(0).getString("txnID"));
		        		mainIntent.putExtra("password",passwdEditTv.getText().toString());
				}//===> if( true )
				else
				if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
				{					
					if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD"))
		        		displayMyToastMsg("Incorrect user id or password");
		        	else
		        	if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("OTP NOT VERIFIED"))
		        	{
		        		 // handled by Three60RideLoginNewTaskResult()
		        	}
		        	else
		        	if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INACTIVE USER"))
		        		displayMyToastMsg("Given user-id is not yet activated");
		        	else
		        	if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
		        		displayMyToastMsg("There is a server issue, please try later");
		        	else
		        		displayMyToastMsg("Server not responding, Please call customer support");
		        }//===> if( false )
		        else
		        {
		        	// Reached when result is neither "true" nor "false", for example a missing
		        	// value after trim.
		        	displayMyToastMsg("Server not responding, Please call customer support");	        		
		        }
			}//===> try{}
			catch(Exception ex)
			{
				// Catches JSON parse errors and missing keys, reports them by email when online,
				// and still shows a toast to the rider.
				Log.v(ErrorMessageClass.getLogTag(),"ex = " + ex);
				Throwable t = new Throwable().fillInStackTrace();
				StackTraceElement[] e = t.getStackTrace();
				sendErrorEmail(ex,getClass().getSimpleName(),e[0].getMethodName(),getClass().getSimpleName());
				displayMyToastMsg("Server not responding, Please call customer support");
			}
		}//==> else if( !res.equals(""))
	}
	
	public void displayMyToastMsg(String msgStr)
	{
		// Uses the application context, so the toast can still show after this activity finishes.
		final Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);	
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();		
	}
	
	/**
	 * Intercepts the back key so it returns to HomeActivity with the same actiontype, title and
	 * content, instead of unwinding the back stack.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent homeIntent=new Intent(getApplicationContext(),HomeActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			homeIntent.putExtra("actiontype",getIntent().getStringExtra("actiontype"));
			homeIntent.putExtra("type","normal");
					// getStringExtra("actiontype") must hold an integer string here, or back-press
					// throws NumberFormatException.
					if(Integer.parseInt(getIntent().getStringExtra("actiontype"))== 0)
					{
					}						
					homeIntent.putExtra("title",getIntent().getStringExtra("title"));
					homeIntent.putExtra("content",getIntent().getStringExtra("content"));
			startActivity(homeIntent);
			finish();
			// super.onKeyDown is skipped for back; finish() above has already closed the screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Checks connectivity first and, if online, sends the same userID, app version and encoded
	 * password to two login actions.
	 */
	public void sendLoginUrlRequest()
	{
		hideKeyBoardIfOpened();
		NetworkStatus networkStatClassObj=new NetworkStatus();
		boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(getApplicationContext());
		if(isNetworkAvailable)
		{			
			String postReceiverUrl_1="https://www.ride-backend.example//MyServlet?action=threeSixtyRideLoginNew&userID="
		    +userIdEditTv.getText().toString().trim()+"&version="+RideValidations.getAppVersionName(getApplicationContext())
	        +"&password="+encodeParam(passwdEditTv.getText().toString());
		    // The two requests run as separate AsyncTasks, and their replies can arrive in either
		    // order. Only the object-shaped reply navigates to MainActivity or opens the OTP
		    // dialog.
		    Three60RideLoginNewTask loginRequestNewObj=new Three60RideLoginNewTask();
		    loginRequestNewObj.execute(postReceiverUrl_1);		     
		    
			String postReceiverUrl_2="https://www.ride-backend.example//MyServlet?action=threeSixtyRydeLogin&userID="
		    +userIdEditTv.getText().toString().trim()+"&version="+RideValidations.getAppVersionName(getApplicationContext())
	        +"&password="+encodeParam(passwdEditTv.getText().toString());
		    // This task shows no progress dialog of its own.
		    Three60RydeLoginTask loginRequestObj=new Three60RydeLoginTask();
		    loginRequestObj.execute(postReceiverUrl_2);
		}
		else
			displayMyToastMsg("No internet connection, please check");
	}
	
	/**
	 * Builds the OTP dialog from the otp_popup layout. Resend asks the backend to send the code
	 * again to userIdStr. Submit checks the code locally, then sends it with the mobile number for
	 * verification.
	 */
	public void popupOtpScreen()
	{
		try
		{
			View promptsView = LayoutInflater.from(this).inflate(R.layout.otp_popup, null);            
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	        alertDialogBuilder.setView(promptsView);            
	            
	        otpDialog = alertDialogBuilder.create();
	        // Neither back nor an outside tap closes it; it only closes once
	        // SignupWithOtpTaskResult accepts the code.
	        otpDialog.setCancelable(false);
	        otpDialog.setCanceledOnTouchOutside(false);
	        otpDialog.show();
	            
	        TextView otpTv=(TextView) promptsView.findViewById(R.id.otp_reason_tv_id);
	        otpTv.setVisibility(View.VISIBLE);
	        final EditText otpEditText=(EditText) promptsView.findViewById(R.id.otp_text_id);        
	        Button submitBtn=(Button) promptsView.findViewById(R.id.otp_submit_btn_id);
	        TextView resendOtpTv=(TextView) promptsView.findViewById(R.id.resend_otp_tv_id);
	        resendOtpTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	        resendOtpTv.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					hideKeyBoardIfOpened();
					// Clears any old code so the rider types the new one.
					otpEditText.setText("");					
					NetworkStatus networkStatClassObj=new NetworkStatus();
					boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(v.getContext());
					if(!isNetworkAvailable)
						displayMyToastMsg("No internet connection, please check!");
					else
					{
						SendOtpTask sendOtpTaskObj=new SendOtpTask(LoginActivity.this);
						sendOtpTaskObj.execute("https://www.ride-backend.example//MyServlet?action=threeSixtyRideResendOTP&userID="+userIdStr);
						displayMyToastMsg("You will receive OTP soon, Thank you.");						
					}
				}
	        });
	        
	        submitBtn.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					hideKeyBoardIfOpened();
					if(otpEditText.getText().toString().equals(""))
					{
						displayMyToastMsg("Please enter the verification code sent in SMS");						
					}					
					else if(otpEditText.getText().toString().trim().length()<6)
					{
						displayMyToastMsg("Invalid code");						
					}
					else
					{
						NetworkStatus networkStatClassObj=new NetworkStatus();
						boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(v.getContext());
						if(!isNetworkAvailable)
							displayMyToastMsg("No internet connection, please check!");
						else
						{
							String postReceiverUrl="https://www.ride-backend.example//MyServlet?action=threeSixtyRydeOTPCheckAndRegister"+
				        	"&otp="+otpEditText.getText().toString().trim().replace(" ","")+"&mobile="+userIdStr;
				    		SignupWithOtpTask SignupWithOtpTaskObj=new SignupWithOtpTask();
				    		SignupWithOtpTaskObj.execute(postReceiverUrl);
						}								
					}
				}
	        	
	        });
		}//===> try
		catch(Exception e){displayMyToastMsg("May be internet connection lost, please ty again!");}		
	}
	
	/**
	 * Handles the OTP verification reply. Acceptance dismisses the OTP dialog and shows the
	 * success popup; rejection keeps the dialog open and toasts the reason.
	 */
	private void SignupWithOtpTaskResult(String res)
	{
		if(res!=null)
		{
			// The literal "error" is checked before the empty and "null" cases and gets its own
			// message.
			if(res.equals("error"))
				displayMyToastMsg("There is an issue with the internet");
			else
			if(res.equalsIgnoreCase("null") || res.equals(""))
			{
				displayMyToastMsg("Server not responding, please call customer support");
			}
			else
			{
				try
				{				
					JSONArray JSONArrayObj = new JSONArray(res);										
					if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						// otpDialog was set by popupOtpScreen, which is the only place that starts
						// this task.
						otpDialog.dismiss();
						showMyRegistrationSuccessPopup();
						
					}
					else
					if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID OTP"))
							displayMyToastMsg("Entered code is invalid, Please try again");
						else
						if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
							displayMyToastMsg("Server not responding, please call customer support");
						else
							displayMyToastMsg("Server not responding, please call customer support");
					}
					else
					{
						// Any result other than "true" or "false" is treated as a completed
						// registration.
						displayMyToastMsg("Your registration is successful, Please login");
					}
				}//===> try
				catch(Exception e)
				{
					displayMyToastMsg("Server not responding, please call customer support");
				}
			}				
		}
		else
		{
			displayMyToastMsg("Server not responding, please call customer support");
		}
	}
	
	/**
	 * Shows a non-cancelable welcome popup. Its OK button logs in again using the values still in
	 * the two fields.
	 */
	public void showMyRegistrationSuccessPopup()
	{
		View promptsView = LayoutInflater.from(this).inflate(R.layout.popup_generic, null);            
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);            
            
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        String tempStr1="<font color=#ff404040>Welcome to 360Ride!</font><br/><br/>";
        String tempStr2="<font color=#ff404040 size=18>E-mail has been sent, please revert with necessary documents to become verified user.<br/></font>";
        String tempStr=tempStr1+tempStr2;
        TextView genericTextView=(TextView) promptsView.findViewById(R.id.generic_popup_text_id);
        // The SPANNABLE buffer type is what lets getText() be cast to Spannable on the next line.
        genericTextView.setText(Html.fromHtml(tempStr), TextView.BufferType.SPANNABLE);
        Spannable spanText = (Spannable) genericTextView.getText();
    	// Shrinks the whole text to 80% of the view's size, including both HTML parts.
    	spanText.setSpan(new RelativeSizeSpan(0.80f), 0, genericTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Button okBtn=(Button) promptsView.findViewById(R.id.generic_popup_ok_btn_id);
        okBtn.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Repeats the two login requests from sendLoginUrlRequest, this time without its
				// connectivity check or keyboard hiding.
				dialog.dismiss();

				String postReceiverUrl_1="https://www.ride-backend.example//MyServlet?action=threeSixtyRideLoginNew&userID="
				+userIdEditTv.getText().toString().trim()+"&version="+RideValidations.getAppVersionName(getApplicationContext())
			    +"&password="+encodeParam(passwdEditTv.getText().toString());
			    Three60RideLoginNewTask loginRequestNewObj=new Three60RideLoginNewTask();
			    loginRequestNewObj.execute(postReceiverUrl_1);
				
				String postReceiverUrl_2="https://www.ride-backend.example//MyServlet?action=threeSixtyRydeLogin&userID="
			    +userIdEditTv.getText().toString().trim()+"&version="+RideValidations.getAppVersionName(getApplicationContext())
		        +"&password="+encodeParam(passwdEditTv.getText().toString());
			    Three60RydeLoginTask loginRequestObj=new Three60RydeLoginTask();
			    loginRequestObj.execute(postReceiverUrl_2);
			}
        });
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with deactivateApp in onPause so AppEventsLogger sees this screen's active
		// periods.
		AppEventsLogger.activateApp(LoginActivity.this);
		hideKeyBoardIfOpened();
	}// ===> Method onResume()
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(LoginActivity.this);
		hideKeyBoardIfOpened();
		
	}// ===> onPause() Method
	
	public void hideKeyBoardIfOpened()
	{
		// Acts only when an EditText holds focus, because its window token is needed to hide the
		// keyboard.
		if (getCurrentFocus()!= null && getCurrentFocus() instanceof EditText)
		{
		  InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}		
	}
	
	/**
	 * Parses the object-shaped login reply. On "true" it sets the login flag and replaces this
	 * screen with MainActivity. On "false" with reason "OTP NOT VERIFIED" it opens the OTP dialog;
	 * other reasons show a toast.
	 */
	private void Three60RideLoginNewTaskResult(String res)
	{
		if(res==null || res.equalsIgnoreCase("null") || res.equals(""))
		{
			displayMyToastMsg("Server not responding, Please call customer support");
		}	
		else if(!res.equals(""))
		{				
			try
			{				
				// This reply must be a single JSON object, not an array like the other login
				// reply.
				JSONObject lclJSONObj = new JSONObject(res);									
				if("true".equals(lclJSONObj.getString("result").trim()))
				{
					sharedPreferences=getSharedPreferences("userData",Context.MODE_PRIVATE);
	    			if(sharedPreferences!=null)
					{
						try
						{
							mEditor=sharedPreferences.edit();
		        				{
								mEditor.putBoolean("login", true);
								mEditor.commit();
		        				}	        				
					    }//Try-Block
					    catch(Exception ex)
					    {
					  		Log.v(ErrorMessageClass.getLogTag(),"ex = " + ex);
					  		Throwable t = new Throwable().fillInStackTrace();
							StackTraceElement[] e = t.getStackTrace();
							sendErrorEmail(ex,getClass().getSimpleName(),e[0].getMethodName(),getClass().getSimpleName());						
					    }//Catch-Block
					}//If-Condition
						            
		            Intent mainIntent =new Intent(this,MainActivity.class);
		            mainIntent.putExtra("actiontype",getIntent().getStringExtra("actiontype"));
					// When actiontype is 0, type, title and content are also forwarded; otherwise
					// only actiontype is passed.
					if(Integer.parseInt(getIntent().getStringExtra("actiontype"))== 0)
					{
						mainIntent.putExtra("type",getIntent().getStringExtra("type"));
						mainIntent.putExtra("title",getIntent().getStringExtra("title"));
						mainIntent.putExtra("content",getIntent().getStringExtra("content"));
					}
					
					// NEW_TASK with CLEAR_TOP, followed by finish(), means back from the main
					// screen does not return here.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					finish();
		        }//IF---TRUE
				else
				if("false".equals(lclJSONObj.getString("result").trim()))
				{					
					if(lclJSONObj.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD"))
		        		displayMyToastMsg("Incorrect user id or password");
		        	else
		        	if(lclJSONObj.getString("reason").equalsIgnoreCase("OTP NOT VERIFIED"))
		        	{
		        		 popupOtpScreen();
		        	}
		        	else
		        	if(lclJSONObj.getString("reason").equalsIgnoreCase("INACTIVE USER"))
		        		displayMyToastMsg("Given user-id is not yet activated");
		        	else
		        	if(lclJSONObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
		        		displayMyToastMsg("There is a server issue, please try later");
		        	else
		        		displayMyToastMsg("Server not responding, Please call customer support");
		        }//===> if( false )
		        else
		        {
		        	displayMyToastMsg("Server not responding, Please call customer support");	        		
		        }
			}//===> try{}
			catch(Exception ex)
			{
				Log.v(ErrorMessageClass.getLogTag(),"ex = " + ex);
				Throwable t = new Throwable().fillInStackTrace();
				StackTraceElement[] e = t.getStackTrace();
				sendErrorEmail(ex,getClass().getSimpleName(),e[0].getMethodName(),getClass().getSimpleName());
				displayMyToastMsg("Server not responding, Please call customer support");
			}
		}//==> else if( !res.equals(""))
	}
	
	/**
	 * Emails the exception with a location string when the device is online; otherwise it only
	 * shows a toast. For example, a failure in the login parser reports " User ID: Mobile
	 * -<number>$LoginActivity -> LoginActivity -> Three60RideLoginNewTaskResult".
	 */
	public void sendErrorEmail(Exception e,String classname,String methodname,String FragmentName)
	{
		NetworkStatus networkStatClassObj=new NetworkStatus();
		boolean isNetworkAvailable=networkStatClassObj.getNetworkStatus(this);
		if(isNetworkAvailable)
		{
			// The static context is set before the email task is created, which the mail classes
			// read from.
			MailExceptionTask.context=this;
			ErrorEmailTask errorMailTask=new ErrorEmailTask(this);
			errorMailTask.execute(" User ID: Mobile -"+userIdStr+"$"+classname+" -> "+FragmentName+" -> "+methodname,e);
		}
		else
		    displayMyToastMsg("There is no network, please check");
	}
	
	/**
	 * Runs the object-shaped login request behind a non-cancelable progress dialog, then routes
	 * the reply to Three60RideLoginNewTaskResult, or turns a failure code into a toast.
	 */
	private class Three60RideLoginNewTask extends AsyncTask<String, Void, String>
	{
		 ProgressDialog dialog;

		  @Override
		  protected void onPreExecute()
		  {
			    dialog = new ProgressDialog(LoginActivity.this);
			    dialog.setMessage("Please wait ...");
			    dialog.setIndeterminate(true);
			    dialog.setCancelable(false);
			    dialog.show();
		  }
		          
		  @Override
		  protected String doInBackground(String... params)
		  {
					 String response="";
					 try
					 {
				   	 	// ConnectException and SocketTimeoutException must be caught before
				   	 	// IOException, their parent, to get their own codes: 400 for connect, 401
				   	 	// for timeout, 402 for other I/O, 404 for null, 405 for number format, 403
				   	 	// for anything else.
				   	 	response=downloadContent(params[0]);
					 }
					 catch(ConnectException e){ isExceptionCame=true; response="400";}
					 catch(SocketTimeoutException e){ isExceptionCame=true; response="401";}
					 catch(IOException e){ isExceptionCame=true; response="402";}
					 catch(NullPointerException e){ isExceptionCame=true; response="404";}
					 catch(NumberFormatException e){ isExceptionCame=true; response="405";}
					 catch(Exception e){ isExceptionCame=true; response="403";}
						  
		      return response;
		  }// ===> doInBackground
		          
		  @Override
		  protected void onPostExecute(String result)
		  {
		      if(isExceptionCame)
		      {
		    	  // Resets the shared flag so the next task to finish is not mistaken for a
		    	  // failure.
		    	  isExceptionCame=false;
		    	  dialog.dismiss();
		    	  displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
		      }
		      else
		      {
		    	  dialog.dismiss();
		    	  Three60RideLoginNewTaskResult(result);
		      }			  
		  }
		          
		  @Override
		  protected void onCancelled(String result)
		  {
		      // Calls the no-argument super version; there is no extra cleanup, and the progress
		      // dialog is not dismissed on cancel.
		      super.onCancelled();
		  }
	}//=====> END of Class Three60RideLoginNewTask
	
	/**
	 * Sends the OTP check behind a progress dialog. It has fewer catch branches than the login
	 * tasks, so null and number-format errors fall through to code "403".
	 */
	private class SignupWithOtpTask extends AsyncTask<String, Void, String>
	{
		 ProgressDialog dialog;

		  @Override
		  protected void onPreExecute()
		  {
			    dialog = new ProgressDialog(LoginActivity.this);
			    dialog.setMessage("Please wait ...");
			    dialog.setIndeterminate(true);
			    dialog.setCancelable(false);
			    dialog.show();
		  }
		          
		  @Override
		  protected String doInBackground(String... params)
		  {
					 String response="";
					 try
					 {
				   	 	response=downloadContent(params[0]);
					 }
					 catch(ConnectException e){ isExceptionCame=true; response="400";}
					 catch(SocketTimeoutException e){ isExceptionCame=true; response="401";}
					 catch(IOException e){ isExceptionCame=true; response="402";}
					 catch(Exception e){ isExceptionCame=true; response="403";}
						  
		      return response;
		  }// ===> doInBackground
		          
		  @Override
		  protected void onPostExecute(String result)
		  {
		      if(isExceptionCame)
		      {
		    	  dialog.dismiss();
		    	  isExceptionCame=false;
		    	  displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
		      }
		      else
		      {
		    	  dialog.dismiss();
		    	  SignupWithOtpTaskResult(result);
		      }			  
		  }		          
	}//=====> END of Class SignupWithOtpTask
	
	/**
	 * Fetches the array-shaped profile reply without a progress dialog and passes it to
	 * Three60RydeLoginTaskResult, or shows an error-code toast if the request failed.
	 */
	private class Three60RydeLoginTask extends AsyncTask<String, Void, String>
    {
		  @Override
		  protected String doInBackground(String... params)
		  {
			String response="";
			 try
			 {
		   	 	response=downloadContent(params[0]);
			 }
			 catch(ConnectException e){ isExceptionCame=true; response="400";}
			 catch(SocketTimeoutException e){ isExceptionCame=true; response="401";}
			 catch(IOException e){ isExceptionCame=true; response="402";}
			 catch(NullPointerException e){ isExceptionCame=true; response="404";}
			 catch(NumberFormatException e){ isExceptionCame=true; response="405";}
			 catch(Exception e){ isExceptionCame=true; response="403";}
				  
		      return response;
		  }// ===> doInBackground

		  @Override
		  protected void onPostExecute(String result)
		  {
		      // Reads and clears the same shared flag as the other two tasks.
		      if(isExceptionCame)
		      {
		    	  isExceptionCame=false;
		    	  displayMyToastMsg(ErrorMessageClass.displayToastMessage(result));
		      }
		      else
		      {
		    	  Three60RydeLoginTaskResult(result);
		      }
		  }
		          
		  @Override
		  protected void onCancelled(String result)
		  {
		      super.onCancelled();
		  }
		          
	}//=====> END of Class Three60RydeLoginTask
}//=====> END of Class LoginActivity
