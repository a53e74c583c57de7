/*
 * Runs a two-step sign-up screen. It collects name, gender, age group, email, mobile, password,
 * occupation, city and an ID proof, checks them when the sign-up button is tapped, and sends a GET
 * request whose JSON reply decides whether an OTP dialog appears. The OTP is sent in a second
 * request; a successful reply updates user details, logs a conversion event, mails any saved ID
 * images and shows a success popup that leads to the login screen. Dialog and spinner listeners
 * write shared fields (gender, city, ID type, age group, occupation, image count, photo flag) that
 * the validation and URL-building code read later. ID images come from the camera or gallery
 * through onActivityResult and are re-encoded as JPEG into an app folder on external storage,
 * which onCreate empties every time the screen is created.
 */
package com.jalsaro.ride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.cyveria.android.CyveriaAPI;
import com.facebook.appevents.AppEventsLogger;
import com.jalsaro.mail.ErrorEmailTask;
import com.jalsaro.mail.GMail;
import com.jalsaro.mail.MailExceptionTask;
import com.jalsaro.mail.SendMailTask;
import com.jalsaro.mail.SendOtpTask;
import com.jalsaro.validation.ErrorMessageClass;
import com.jalsaro.validation.RideValidations;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity{
	
	/**
	 * ageGroupStr stays empty until a choice is made in the age-group dialog. idProofNumberStr is
	 * rewritten by doIdProofValidation with spaces removed, and is then used in the sign-up URL
	 * and in the mail subject built by sendEmail.
	 */
	String ageGroupStr = "", idProofNumberStr = "";
	EditText nameEditTv, eMailEditTv, mobileNumberEditTv, passwordEditTv;
	ImageView backImgViewBtn, maleImgViewBtn, femaleImgViewBtn;
	TextView uploadIdProofTv, iAgreeTv, tAndcTvBtn, signInTvBtn, showPasswdTvBtn;
	String genderStr, nameStr, emailStr, phoneStr, passwdStr,occStr;
	/**
	 * Static so that the static getOutputMediaFile can read it. It names the camera target file,
	 * the saved numbered copies and the ID part of the sign-up URL. It is empty until a type is
	 * picked in the ID dialog.
	 */
	static String idTypeNameStr = "";
	
	/**
	 * The two positions are RadioGroup child indices that re-check the previous choice when a
	 * dialog reopens; -1 means nothing is chosen yet. width and height are filled only when the
	 * terms popup opens.
	 */
	int width, height,ageGrpRadBtnPosition = -1,raidoBtnPosition = -1;
	SharedPreferences.Editor mEditor;
	SharedPreferences sharedPreferences;
	/**
	 * Either background task sets this when its request throws, and its onPostExecute reads and
	 * resets it. That makes onPostExecute show an error toast for the code string instead of
	 * parsing it as JSON.
	 */
	boolean isExceptionCame = false;
	CheckBox tcCheckView;
	String imeiStr = null;
	EditText idProofEditTv,occupationEt;
	
	TextView ageGroupTv;
	TextView idProofSelectTv;
	Button signupBtn;
	/**
	 * Kept as a field so that SignupWithOtpTaskResult can close the OTP dialog after the server
	 * accepts the code.
	 */
	AlertDialog otpDialog;
	FrameLayout dobFrameLyt,occFlyt;
	Spinner occupationSpinner;
	TextView occupationTvSpinner;
	TextView cityNameTvSpinner;
	String cityNameStr = "";
	/**
	 * Number of ID images saved in this session. The camera and gallery handlers increment it
	 * before writing, and it also numbers the files: the second image for type X is saved as
	 * X_2.jpg. Its value picks the sendmail flag, whether sendEmail runs, and the success text.
	 */
	int imagesCount = 0;
	/**
	 * Lets the spinner's first automatic placeholder callback pass without showing the "select
	 * occupation" toast.
	 */
	boolean isFirstTime=true;
	/**
	 * Becomes true once the user ends photo adding with at least one image, or picks upload later.
	 * While it is false, sign-up stops at the photo prompt. A successful first sign-up request
	 * clears it again.
	 */
	boolean photoupLoadNow =false;

	/**
	 * The back key opens HomeActivity with actiontype "2" and type "normal", clears activities
	 * above it and finishes this screen. Any other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = getIntent().getExtras();
			intent.putExtra("actiontype", "2");
			intent.putExtra("type", "normal");
			startActivity(intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// fileUri must survive recreation while the camera app is in front, because
		// onActivityResult reads the captured photo from that path. onSaveInstanceState stores it
		// under the same key.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_register);
		// Resizes the layout when the keyboard shows, and asks for the keyboard to be visible on
		// entry.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_VISIBLE);	

		// The image folder is deleted on every creation, so it only holds images saved in this
		// session. sendEmail later checks that the folder exists before it mails anything.
		File rootpath = new File(Environment.getExternalStorageDirectory(),"360Ride");
		if(rootpath.exists()) {
			deleteDir(rootpath);
		}
		
		sharedPreferences = getSharedPreferences(
				"userData",
				Context.MODE_PRIVATE);

		occFlyt = (FrameLayout)findViewById(R.id.register_occ_flyt_id);
		occupationEt = (EditText)findViewById(R.id.occupation_edttxt_id);
		nameEditTv = (EditText) findViewById(R.id.name_id);
		dobFrameLyt = (FrameLayout)findViewById(R.id.dob_age_group_layout_id);
		ageGroupTv = (TextView) findViewById(R.id.dob_age_group_id);
		ageGroupTv.setText("");
		eMailEditTv = (EditText) findViewById(R.id.email_id);
		mobileNumberEditTv = (EditText) findViewById(R.id.phone_id);
		passwordEditTv = (EditText) findViewById(R.id.password_id);
		showPasswdTvBtn = (TextView) findViewById(R.id.showpasswd_btn_id);
		maleImgViewBtn = (ImageView) findViewById(R.id.gender_male_img_view_id);
		femaleImgViewBtn = (ImageView) findViewById(R.id.gender_female_img_view_id);
		tcCheckView = (CheckBox) findViewById(R.id.tc_chxbox_id);
		iAgreeTv = (TextView) findViewById(R.id.tc_tv_id_1);
		cityNameTvSpinner = (TextView)findViewById(R.id.register_city_tv_spinner_id);
		// Tapping the label text toggles the checkbox, so either the box or its text can accept
		// the terms.
		iAgreeTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tcCheckView.isChecked()) {
					tcCheckView.setChecked(false);
				} else {
					tcCheckView.setChecked(true);
				}
			}
		});

		idProofEditTv = (EditText) findViewById(R.id.id_proof);
		idProofSelectTv = (TextView) findViewById(R.id.id_proof_select_id);
		idProofSelectTv.setText("Select id card type");
		backImgViewBtn = (ImageView) findViewById(R.id.register_back_imgToolIcon);
		tAndcTvBtn = (TextView) findViewById(R.id.tc_tv_id_2);
		signInTvBtn = (TextView) findViewById(R.id.signin_tv_id);
		uploadIdProofTv = (TextView) findViewById(R.id.upload_id_proof_id);
		uploadIdProofTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		occupationTvSpinner = (TextView)findViewById(R.id.occupation_tv_spinner_id);
		occupationSpinner = (Spinner)findViewById(R.id.occupation_spinner_id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.occupation_spinner_array_items,R.layout.spinner_layout);
		adapter.setDropDownViewResource(R.layout.spinner_layout);
		occupationSpinner.setAdapter(adapter);
		occupationSpinner.setSelection(-1);
		// The spinner reports its initial item once after layout, which is the placeholder.
		// isFirstTime keeps that automatic call from showing a toast.
		occupationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView parent) 
			{

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				 // Copies the choice into the visible text view. sendSignUpUrlRequest reads that
				 // text as the occupation unless "Others" is chosen.
				 occStr = parent.getItemAtPosition(position).toString();
				 occupationTvSpinner.setText(occStr);
				 // The placeholder counts as no choice: occStr and the label are cleared. The
				 // toast appears only for placeholder selections after the first one.
				 if(occStr.equalsIgnoreCase("-- Select --"))
				 {
					 occStr = "";
					 occupationTvSpinner.setText("");
					 if(!isFirstTime){
						 displayMyLongToastMsg("Please select occupation");}
					 isFirstTime = false;
				 }
				 else if(occStr.equalsIgnoreCase("Others"))
				 {
					 // "Others" reveals a free-text field. sendSignUpUrlRequest then reads that
					 // field instead of the spinner label and requires at least two characters
					 // without special characters.
					 occFlyt.setVisibility(View.VISIBLE);
					 occupationEt.setError("Please enter occupation");
				 }
				 else 
				 {
					 // Choosing any listed occupation hides the free-text field again.
					 occFlyt.setVisibility(View.GONE); 
				 }
			}
		});
		
		occupationSpinner.setSelection(-1);
		// The styled text view stands in for the spinner and opens its drop-down when tapped.
		occupationTvSpinner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				occupationSpinner.performClick();
			}
		});

		signupBtn = (Button) findViewById(R.id.reg_signup_btn_id);

		// Initial settings
		genderStr = "";
		
		maleImgViewBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sign-up refuses to continue while genderStr is empty. Each button swaps both
				// icons, so only the chosen gender looks active.
				genderStr = "Male";
				maleImgViewBtn.setImageResource(R.mipmap.ic_profile_male_active);
				femaleImgViewBtn.setImageResource(R.mipmap.ic_profile_female_normal);
			}
		});

		femaleImgViewBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				genderStr = "Female";
				femaleImgViewBtn.setImageResource(R.mipmap.ic_profile_female_active);
				maleImgViewBtn.setImageResource(R.mipmap.ic_profile_male_normal);
			}
		});

		backImgViewBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same navigation as the back key in onKeyDown.
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "normal");
				Bundle extras=getIntent().getExtras();
				intent.putExtra("actiontype", "2");
				startActivity(intent);
				finish();
			}
		});
		
		// The text and its surrounding frame both open the same age-group dialog.
		ageGroupTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showAgeGroupPopup(v);
			}
		
		});
		
		dobFrameLyt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showAgeGroupPopup(v);
			}
		
		});
		
		showPasswdTvBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label also holds the state: "Show" means the password is masked now, so a
				// tap removes the transformation and shows plain text; "Hide" puts the mask back.
				if(showPasswdTvBtn.getText().toString().equals("Show")){
					showPasswdTvBtn.setText("Hide");
					passwordEditTv.setTransformationMethod(null);
				}
				else
				{
					showPasswdTvBtn.setText("Show");	
					passwordEditTv.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
		});

		idProofSelectTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				LayoutInflater li = LayoutInflater.from(RegisterActivity.this);
				View promptsView = li.inflate(R.layout.popup_idproof_names, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						RegisterActivity.this);
				alertDialogBuilder.setView(promptsView);
				final AlertDialog dialog = alertDialogBuilder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();

				// Looked up on the dialog after show(), which is when the AlertDialog has built
				// its content.
				RadioGroup idProofRadGroup = (RadioGroup)dialog.findViewById(R.id.id_proofs_radio_group_id) ;

				// Re-checks the button chosen last time, so the dialog opens with the current
				// choice selected.
				if(raidoBtnPosition>=0){
					((RadioButton)idProofRadGroup.getChildAt(raidoBtnPosition)).setChecked(true);
				}

				idProofRadGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton)group.findViewById(checkedId);
						// Ignores callbacks that have no checked button; a cleared group reports
						// id -1.
						if(null != rb && checkedId > -1){
							idTypeNameStr = rb.getText().toString();
							idProofSelectTv.setText(idTypeNameStr+" - Change");
							// The stored positions are even child indices 0, 2, 4, 6 and 8,
							// matching where these labels sit in the group. A label not listed
							// here clears the stored position.
							if(idTypeNameStr.equalsIgnoreCase("Driving License")){raidoBtnPosition=0;}
							else if(idTypeNameStr.equalsIgnoreCase("Aadhar Card")){raidoBtnPosition=2;}
							else if(idTypeNameStr.equalsIgnoreCase("PAN Card")){raidoBtnPosition=4;}
							else if(idTypeNameStr.equalsIgnoreCase("Passport Number")){raidoBtnPosition=6;}
							else if(idTypeNameStr.equalsIgnoreCase("Voter ID Card")){raidoBtnPosition=8;}
							else{raidoBtnPosition = -1;}
							// The dialog closes as soon as a type is picked; there is no confirm
							// step.
							dialog.dismiss();
						}
					}
				});

			}
		});
		
		cityNameTvSpinner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard so it does not cover the city dialog.
				hideKeyBoardIfOpened();

				LayoutInflater li = LayoutInflater.from(RegisterActivity.this);
				View promptsView = li.inflate(R.layout.popup_city_names, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						RegisterActivity.this);

				alertDialogBuilder.setView(promptsView);
				final AlertDialog dialog = alertDialogBuilder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				// Each of the four rows sets a fixed city name and closes the dialog. Sign-up
				// stops at its first check while cityNameStr is empty.
				TextView cityNameTv1 = (TextView) dialog.findViewById(R.id.popup_city_names_1_id);
				TextView cityNameTv2 = (TextView) dialog.findViewById(R.id.popup_city_names_2_id);
				TextView cityNameTv3 = (TextView) dialog.findViewById(R.id.popup_city_names_3_id);
				TextView cityNameTv4 = (TextView) dialog.findViewById(R.id.popup_city_names_4_id);

				cityNameTv1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						cityNameStr = "Bangalore";
						cityNameTvSpinner.setText(cityNameStr);
						dialog.dismiss();
					}
				});

				cityNameTv2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						cityNameStr = "New Delhi";
						cityNameTvSpinner.setText(cityNameStr);
						dialog.dismiss();
					}
				});
				
				cityNameTv3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						cityNameStr = "Gurgaon";
						cityNameTvSpinner.setText(cityNameStr);
						dialog.dismiss();
					}
				});
				
				cityNameTv4.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						cityNameStr = "Noida";
						cityNameTvSpinner.setText(cityNameStr);
						dialog.dismiss();
					}
				});
				
			}
		});

		uploadIdProofTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				try
				{
					// The mobile number is needed before photos because sendEmail puts it in the
					// subject of the image mail, and sendErrorEmail includes phoneStr.
					phoneStr = mobileNumberEditTv.getText().toString().trim();
					if(phoneStr.equalsIgnoreCase(""))
					{
						displayMyLongToastMsg("Please enter your mobile number");
					}
					else if(phoneStr.length()<10)
					{
						// Only the length is checked here; for example a 9-character entry gets
						// this toast. The full format check runs at sign-up through
						// isValidMobileNumber.
						displayMyLongToastMsg("incorrect mobile number");
					}
					else if(doIdProofValidation())
					{
						// The source chooser opens only after the ID type and number pass
						// doIdProofValidation, because saved images are named from the ID type.
						final CharSequence[] options = { "Take Photo" , "From Gallery", "Cancel" };

						AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
						builder.setTitle("Add Photo!");
						builder.setItems(options, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								if (options[item].equals("Take Photo")) 
								{
									// The camera app writes the full-size picture to fileUri, and
									// the result comes back with request code 100.
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									fileUri = getOutputMediaFileUri();
									intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
									startActivityForResult(intent, 100);
								} 
								else if (options[item].equals("From Gallery"))
								{
									// A gallery pick returns a content Uri in the result Intent,
									// with request code 103.
									Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intent, 103);
								} else if (options[item].equals("Cancel"))
								{
									dialog.dismiss();
								}
							}
						});
						builder.show();
					}
				}
				catch(Exception ex)
				{
					// The top frame of a new Throwable is this onClick, so its method name is sent
					// as the screen name in the error mail.
					Throwable e = new Throwable().fillInStackTrace();
					StackTraceElement[] stackTraceElements = e.getStackTrace();
					sendErrorEmail(ex, this.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), this.getClass().getSimpleName());
				}
			}
		});
		signupBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Each becomes true only when the validator returns 0, for the mobile number
					// and the password respectively. Any other return code leaves it false.
					boolean proceed_1= false, proceed_2= false;
					nameStr = nameEditTv.getText().toString().trim();
					emailStr = eMailEditTv.getText().toString().trim();
					phoneStr = mobileNumberEditTv.getText().toString().trim();
					// The password is not trimmed, so leading or trailing spaces count toward it.
					passwdStr = passwordEditTv.getText().toString();

					// The city is checked first; no other field is checked until a city is chosen.
					if(cityNameStr.equalsIgnoreCase(""))
					{
						displayMyLongToastMsg("Please Select city name");
					}
					else
					{
						// The device id read here becomes the imei parameter of the sign-up URL.
						imeiStr = getIMEI(getApplicationContext());

						RideValidations tempObj = new RideValidations();

						if(nameStr!=null){
							// The literal text "null" is treated the same as an empty name.
							if(!nameStr.equals("")&& !nameStr.equals("null")){
								if(nameStr.length()<3)
								{
									// A 2-letter name such as "Al" is rejected; 3 or more
									// characters pass.
									displayMyLongToastMsg("Invalid name, should be minimum of 3 characters");
								}
								else if(genderStr.equalsIgnoreCase(""))
								{
									displayMyLongToastMsg("Please select gender");
								}
								else if(!photoupLoadNow)
								{
									// Until the user finishes adding photos or picks upload later,
									// every tap stops at this prompt. After the prompt, the user
									// must tap sign-up again to go on.
									askForphotoupload();
								}
								else if(!TextUtils.isEmpty(emailStr) &&android.util.Patterns.EMAIL_ADDRESS.matcher(emailStr).matches())
								{
									// Mobile and password are both validated before either result
									// is reported, so the branches below can report one error at a
									// time.
									switch (tempObj.isValidMobileNumber(phoneStr))
									{
									case 0:
										proceed_1 = true;
										break;

									}
									switch (tempObj.checkPassword(passwdStr))
									{
									case 0:
										proceed_2 = true;
										break;
									}
									// With both valid, the ID proof and the terms checkbox must
									// still pass. Either failure returns after its toast; success
									// falls through to the network check below.
									if(proceed_1 == true && proceed_2 == true){

										if(!doIdProofValidation()){
											return;
										}
										else{ 
											if(!tcCheckView.isChecked()){
												displayMyLongToastMsg("Please accept the Terms & Conditions");
												return;
											}
										}
									}
									else{
										// The mobile error is reported before the password error,
										// so one tap shows only one of them. For example, a blank
										// mobile shows "Please enter mobile number" even if the
										// password is also blank.
										if(!proceed_1){
											if(phoneStr.equals((""))){
												displayMyLongToastMsg("Please enter mobile number");
												return;
											}
											else{
												displayMyLongToastMsg("Invalid Mobile number");
												return;
											}
										}
										else if(!proceed_2){
											// An empty password gets its own message; any other
											// rejected password gets the 6-character message.
											if(passwdStr.equals((""))){
												displayMyLongToastMsg("Please enter password");
												return;
											}
											else{
												displayMyLongToastMsg("Password minimum length should be 6 characters");
												return;
											}
										}
									}

									// Reached only when every check above passed; the request is
									// sent only when a network is available.
									NetworkStatus networkStatClassObj = new NetworkStatus();
									boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
									if(isNetworkAvailable)
									{								
										sendSignUpUrlRequest();

									}else{
										displayMyLongToastMsg("No internet connection, please check.");
									}

								}
								else if(emailStr.equals(""))
								{
									// Reached when the email did not match the pattern. An empty
									// email and a malformed one get different toasts.
									displayMyLongToastMsg("Please enter email");
								}
								else
								{
									displayMyLongToastMsg("Invalid Email id");
								}
							}else{
								displayMyLongToastMsg("Please enter name");
							}
						}else{
							displayMyLongToastMsg("Please enter name");
						}
					}
				}
				catch(Exception ex)
				{
					// Logs the exception, then mails a report with the name of the failing method.
					Log.v(ErrorMessageClass.getLogTag(), "Exception = " + ex);
					Throwable e = new Throwable().fillInStackTrace();
					StackTraceElement[] stackTraceElements = e.getStackTrace();
					sendErrorEmail(ex, this.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), this.getClass().getSimpleName());
				}
			}
		});

		tAndcTvBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tAndcTvBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideKeyBoardIfOpened();
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				// The popup spans the parent width, and its height is the screen height minus 20
				// pixels.
				width = getResources().getDisplayMetrics().widthPixels - 2;
				height = getResources().getDisplayMetrics().heightPixels - 20;

				View popupView = layoutInflater.inflate(R.layout.terms, null);
				final PopupWindow popupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				// A background drawable is set so the popup takes outside touches. The interceptor
				// below then closes it on ACTION_OUTSIDE.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);

				popupWindow.setTouchInterceptor(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindow.dismiss();
							return true;
						}
						return false;
					}
				});

				TextView closeImgBtn = (TextView) popupView.findViewById(R.id.three60_close_image_id);
				Button closeBtn = (Button) popupView.findViewById(R.id.three60_tc_close_btn_id);
				// The close text dismisses the popup. The close button is hidden, although it gets
				// the same listener.
				closeImgBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				closeBtn.setVisibility(View.GONE);
				closeBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

				popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.LEFT, 0, 10);
				popupWindow.showAsDropDown(tAndcTvBtn, 5, -600);
			}
		});

		signInTvBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NetworkStatus networkStatClassObj = new NetworkStatus();
				boolean isNetworkAvailable = networkStatClassObj
						.getNetworkStatus(getApplicationContext());
				// When offline, the toast is shown but navigation to the login screen still
				// happens.
				if (!isNetworkAvailable) {
					displayMyLongToastMsg("No internet connection, please check");
				}
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// Passes on the actiontype this screen was launched with. The launching intent
				// must carry extras, since getExtras() returns null when there are none.
				intent.putExtra("actiontype", getIntent().getExtras().getString("actiontype"));
				intent.putExtra("type", "normal");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});
		// Hides the keyboard if an EditText already has focus at the end of setup.
		hideKeyBoardIfOpened();
	}

	// Given a URL, establishes an HttpUrlConnection and retrieves
	// the web page content as a InputStream, which it returns as a string.
	private String downloadContent(String myurl) throws IOException 
	{
		// The connection waits up to 20 seconds to connect and 10 seconds between reads. For an
		// HTTP error status, getInputStream throws an IOException, which the calling task turns
		// into its "402" code.
		InputStream is = null;
		// Size of the read buffer, in characters.
		int len = 500;
		try 
		{
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(20000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();
			is = conn.getInputStream();

			// Convert the InputStream into a string
			String contentAsString = convertInputStreamToString(is, len);
			// The finally block closes the stream whether reading succeeds or throws. That also
			// ends the reader used by convertInputStreamToString, which does not close it itself.
			return contentAsString;

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} 
		finally 
		{
			if (is != null) {
				is.close();
			}
		}
	}

	// Reads an InputStream and converts it to a String.
	public String convertInputStreamToString(InputStream stream, int len)
			throws IOException, UnsupportedEncodingException {
		// Decodes the stream as UTF-8 and reads up to len characters per call until read returns
		// -1. For example, a 1,200-character body with len 500 arrives as 500, 500 and 200
		// characters.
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

	/**
	 * Sends the OTP check-and-register request off the main thread, behind a progress dialog the
	 * user cannot cancel.
	 */
	private class SignupWithOtpTask extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(RegisterActivity.this);
			dialog.setMessage("Please wait ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String temp = null;
			try 
			{
				// Each kind of failure becomes a fixed code string, which
				// ErrorMessageClass.displayToastMessage turns into toast text. ConnectException
				// and SocketTimeoutException are caught before IOException because they are its
				// subclasses.
				temp = downloadContent(params[0]);
			}catch (ConnectException connectException) 
			{
				isExceptionCame = true;
				temp = "400";
			} 
			catch (SocketTimeoutException socketTimeOUtException) 
			{
				isExceptionCame = true;
				temp = "401";
			} 
			catch (IOException io) 
			{
				isExceptionCame = true;
				temp = "402";
			}
			catch (Exception ex) 
			{
				isExceptionCame = true;
				temp = "403";
			}
			return temp;
		}

		@Override
		protected void onPostExecute(String s) 
		{
			// The progress dialog is dismissed on both paths before any feedback is shown.
			if (isExceptionCame) 
			{
				dialog.dismiss();
				isExceptionCame = false;
				displayMyLongToastMsg(ErrorMessageClass.displayToastMessage(s));
			} 
			else 
			{
				dialog.dismiss();
				SignupWithOtpTaskResult(s);
			}
		}
	}

	private void SignupWithOtpTaskResult(String s) {
		if(s!=null)
		{
			// A plain "error" body and a "null" or empty body get toasts before any JSON parsing
			// is tried.
			if(s.equals("error"))
			{
				displayMyLongToastMsg("There is an issue with the internet");
			}
			else if(s.equalsIgnoreCase("null") || s.equals("")){
				displayMyLongToastMsg("Server not responding, please call customer support");
			}
			else
			{
				try
				{
					// The reply must be a JSON array whose first object holds "result" and, when
					// it is "false", a "reason". A parse error or a missing key falls to the catch
					// below.
					JSONArray JSONArrayObj = new JSONArray(s);
					if("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						// The OTP dialog can only be closed here, since it was made
						// non-cancelable.
						otpDialog.dismiss();
						hideKeyBoardIfOpened();
						// Sends name, email, mobile number and city to the user-details SDK. The
						// listener only logs whether the update succeeded.
						CyveriaAPI.UserDetails.setInstance(getApplicationContext()).setUserEmail(emailStr).setUserName(nameStr)
						.setUseridInStore(mobileNumberEditTv.getText().toString().trim())
						.setProfileImage("userProfileUrl").setCountry("India")
						.setState("").setCity(cityNameStr)
						.Update(new CyveriaAPI.UpdateUserDetailsListner() {
							@Override
							public void onSuccess(boolean status) {
								Log.i("CyveRiaSDK", "Update UserDetails Status : " + status);
							}
						});
						
						// Custom data for the fixed "Signup" conversion event recorded just below.
						JSONObject custom = new JSONObject();
						custom.put("OrderID", "465");
						custom.put("Ordernote", "Credits");
					
						CyveriaAPI.saveConversionEvent(
								"Signup", // ConversionEventName: Event that converts the user.
								"40", // orderValue: Amout paid by the user.
								"Rs.", // currencySymbol: Currency symbol.
								custom);
						// Images are mailed only when at least one was saved; otherwise the
						// success popup shows the email-sent text.
						if(imagesCount!=0){sendEmail();}
						showMyRegistrationSuccessPopup();

					}
					else if("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim()))
					{
						// Only "INVALID OTP" gets its own message, and the dialog stays open for
						// another try. Every other reason shows the generic support message.
						if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID OTP"))
						{
							displayMyLongToastMsg("Entered code is invalid, Please try again");
						}
						else if(JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS"))
						{
							displayMyLongToastMsg("Server not responding, please call customer support");
						}
						else
						{
							displayMyLongToastMsg("Server not responding, please call customer support");
						}
					}
					else
					{
						// A "result" other than "true" or "false" is reported to the user as a
						// successful registration.
						displayMyLongToastMsg("Your registration is successful, Please login");
					}
				}
				catch (Exception e)
				{
					displayMyLongToastMsg("Server not responding, please call customer support");
				}
			}
		}else
		{
			displayMyLongToastMsg("Server not responding, please call customer support");
		}
	}
	
	private class Three60RydeSignupTask extends AsyncTask<String, Void, String> 
	{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(RegisterActivity.this);
			dialog.setMessage("Please wait ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the same codes as SignupWithOtpTask, plus "404" for NullPointerException and
			// "405" for NumberFormatException. These specific catches must come before the general
			// Exception catch.
			String temp = null;
			try {
				temp = downloadContent(params[0]);
			} catch (ConnectException connectException) {
				isExceptionCame = true;
				temp = "400";
			} catch (SocketTimeoutException socketTimeOUtException) {
				isExceptionCame = true;
				temp = "401";
			} catch (IOException io) {
				isExceptionCame = true;
				temp = "402";
			} catch (NullPointerException npe) {
				isExceptionCame = true;
				temp = "404";
			} 
			catch (NumberFormatException Nfe) {
				isExceptionCame = true;
				temp = "405";
			} 
			catch (Exception ex) {
				isExceptionCame = true;
				temp = "403";
			}
			return temp;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String s) {

			// The flag is reset before the toast so that the next task starts clean.
			if (isExceptionCame) {
				isExceptionCame = false;
				dialog.dismiss();
				displayMyLongToastMsg(ErrorMessageClass.displayToastMessage(s));


			} else {
				dialog.dismiss();
				Three60RydeSignupTaskResult(s);
			}
		}
	}

	private void Three60RydeSignupTaskResult(String s) 
	{
		// The reply is first compared with "error", then checked for null, "null" or empty before
		// it is parsed as a JSON array.
		if(s.equals("error"))
		{
			displayMyLongToastMsg("There is an issue with the internet, please check");
		}
		else
		{
			if (s != null && !s.equalsIgnoreCase("null") && !s.equals("")) 
			{
				try
				{
					JSONArray JSONArrayObj = new JSONArray(s);
					if ("true".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) 
					{
						// gcmsent records whether a non-empty gcmkey was already stored. The
						// chosen city is saved to the "userData" preferences as well.
						mEditor = sharedPreferences.edit();
						if (sharedPreferences.getString("gcmkey", "").equalsIgnoreCase("")) {
							mEditor.putBoolean("gcmsent", false);
						} else {
							mEditor.putBoolean("gcmsent", true);
						}
						mEditor.putString("city", cityNameStr);
						mEditor.commit();
						// Cleared so that a later sign-up attempt asks about photos again.
						photoupLoadNow = false;
						// The OTP dialog is the next step; registration completes only after the
						// code is accepted there.
						popupOtpScreen();
                      
					} else if ("false".equals(JSONArrayObj.getJSONObject(0).getString("result").trim())) {
						// Server reasons are matched ignoring case. Unknown reasons and "INVALID
						// PARAMETERS" both get the generic support message.
						if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("ALREADY REGISTERED")) {
							displayMyLongToastMsg("You are already registered, please login");
						} else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("ONE USER/REGISTRATION PER DEVICE")) {
							displayMyLongToastMsg("Registration is already happened with this device");
						} else if (JSONArrayObj.getJSONObject(0).getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
							displayMyLongToastMsg("Server not responding, please call customer support");
						} else {
							displayMyLongToastMsg("Server not responding, please call customer support");
						}
					} else {
						displayMyLongToastMsg("Server not responding, please call customer support");
					}
				}
				catch (Exception e) 
				{
					// Any JSON error while reading the reply ends up here.
					displayMyLongToastMsg("Server not responding, please try later");
				}
			} else {
				displayMyLongToastMsg("Server not responding, please call customer support");
			}
		}
	}


	/**
	 * Returns the TelephonyManager device id, which sign-up sends as the imei parameter.
	 */
	public String getIMEI(Context context) {
		TelephonyManager mngr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mngr.getDeviceId();
		return imei;
	}

	/**
	 * Builds a dialog that back and outside touches cannot close; only a successful OTP reply
	 * closes it.
	 */
	public void popupOtpScreen() {
		try {
			LayoutInflater li = LayoutInflater.from(this);
			View promptsView = li.inflate(R.layout.otp_popup, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setView(promptsView);

			otpDialog = alertDialogBuilder.create();
			otpDialog.setCancelable(false);
			otpDialog.setCanceledOnTouchOutside(false);
			otpDialog.show();

			final EditText otpEditText = (EditText) promptsView.findViewById(R.id.otp_text_id);
			Button submitBtn = (Button) promptsView.findViewById(R.id.otp_submit_btn_id);
			TextView resendOtpTv = (TextView) promptsView.findViewById(R.id.resend_otp_tv_id);
			TextView infoTextTv = (TextView) promptsView.findViewById(R.id.otp_reason_tv_id);
			// Tells the user the code arrives by SMS.
			infoTextTv.setText("OTP will be sent via SMS");
			infoTextTv.setVisibility(View.VISIBLE);
			resendOtpTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			resendOtpTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// request for re-generation of OTP
					otpEditText.setText("");
					// Resend clears the entry and, when online, has SendOtpTask request a new code
					// for phoneStr. The toast is shown without waiting for the reply.
					NetworkStatus networkStatClassObj = new NetworkStatus();
					boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(v.getContext());
					if(!isNetworkAvailable)
					{
						displayMyLongToastMsg("No internet connection, please check!");
					}else{
						SendOtpTask sendOtpTaskObj = new SendOtpTask(RegisterActivity.this);
						sendOtpTaskObj.execute("https://www.ride-backend.example//MyServlet?action=threeSixtyRideResendOTP&userID=" + phoneStr);
						displayMyLongToastMsg("You will receive OTP soon, Thank you.");
					}
				}
			});
			submitBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyBoardIfOpened();
					// check OTP and Register
					if (otpEditText.getText().toString().equals("")) {
						displayMyLongToastMsg("Please enter the verification code sent in SMS");
					} else if (otpEditText.getText().toString().trim().length() < 4) {
						// At least 4 characters are needed after trimming. For example, "12 3"
						// trims to 4 characters and passes, and its inner space is then removed,
						// so "123" is sent.
						displayMyLongToastMsg("Invalid code");
					} else {
						// sendmail is true only when imagesCount is 0. For example, two saved
						// images send sendmail=false.
						boolean isSendMail = true;
						if (imagesCount > 0) {
							isSendMail = false;
						}
						NetworkStatus networkStatClassObj = new NetworkStatus();
						boolean isNetworkAvailable = networkStatClassObj
								.getNetworkStatus(v.getContext());
						if (!isNetworkAvailable) {
							displayMyLongToastMsg("No internet connection, please check!");
						} else {
							// phoneStr is the value captured by the last sign-up tap, so the OTP
							// is checked against the number that was registered.
							String postReceiverUrl = "https://www.ride-backend.example//MyServlet?action=threeSixtyRydeOTPCheckAndRegister&otp="
							+ otpEditText.getText().toString().trim().replace(" ", "") + "&mobile="
							+ phoneStr + "&sendmail=" + isSendMail;
							SignupWithOtpTask SignupWithOtpTaskObj = new SignupWithOtpTask();
							SignupWithOtpTaskObj.execute(postReceiverUrl);
						}
					}

				}
			});
		} catch (Exception ex) {
			// Any failure while building the dialog shows this toast.
			displayMyLongToastMsg("May be internet connection lost, please ty again!");
		}
	}

	/**
	 * Acts only when the focused view is an EditText. It then hides the keyboard twice with that
	 * view's window token, first with flags 0 and then with HIDE_NOT_ALWAYS.
	 */
	public void hideKeyBoardIfOpened()
	{
		if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			View view = this.getCurrentFocus();
			if (view != null) {  
				InputMethodManager imm1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm1.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}  
		}
	}

	/**
	 * Long toast centered on the screen. Every validation and server message in this screen is
	 * shown through it.
	 */
	public void displayMyLongToastMsg(String msgStr)
	{
		Toast toast =Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Same as displayMyLongToastMsg but with the short duration.
	 */
	public void displayMyShortToastMsg(String msgStr)
	{
		Toast toast =Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Copies the chosen item text into occupationTvSpinner, without the placeholder and "Others"
	 * handling of the listener set in onCreate.
	 */
	public class CustomOnItemSelectedListener implements
	OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView parent, View view, int pos,long id) {
			occupationTvSpinner.setText(parent.getItemAtPosition(pos).toString());
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}
	
	/**
	 * Works like the ID-type dialog: the four age-group labels map to even child indices 0 to 6,
	 * so the choice is re-checked next time. Sign-up sends ageGroupStr as it is, which is empty if
	 * no group was ever chosen.
	 */
	public void showAgeGroupPopup(View v) 
	{
			LayoutInflater li = LayoutInflater
					.from(RegisterActivity.this);
			View promptsView = li.inflate(R.layout.popup_age_groups, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					RegisterActivity.this);

			alertDialogBuilder.setView(promptsView);
			final AlertDialog dialog = alertDialogBuilder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			
			RadioGroup ageGrpRadioGroup = (RadioGroup) dialog.findViewById(R.id.age_groups_radio_group_id) ;
			
			if(ageGrpRadBtnPosition>=0){
				((RadioButton)ageGrpRadioGroup.getChildAt(ageGrpRadBtnPosition)).setChecked(true);
			}
			
			ageGrpRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton rb = (RadioButton)group.findViewById(checkedId);
					if(null != rb && checkedId > -1){
						ageGroupStr = rb.getText().toString();
						ageGroupTv.setText(ageGroupStr);
						if(ageGroupStr.equalsIgnoreCase("18 to 29")){ageGrpRadBtnPosition=0;}
						else if(ageGroupStr.equalsIgnoreCase("30 to 39")){ageGrpRadBtnPosition=2;}
						else if(ageGroupStr.equalsIgnoreCase("40 to 60")){ageGrpRadBtnPosition=4;}
						else if(ageGroupStr.equalsIgnoreCase("Above 60")){ageGrpRadBtnPosition=6;}
						else{ageGrpRadBtnPosition = -1;}
						dialog.dismiss();
					}
				}
			});
			
		}
	
	@Override
	protected void onResume() {

		super.onResume();

		// App-event activation here is paired with deactivateApp in onPause.
		AppEventsLogger.activateApp(this);
		hideKeyBoardIfOpened();
	}

	@Override
	protected void onPause() {

		super.onPause();

		AppEventsLogger.deactivateApp(this);
		hideKeyBoardIfOpened();
	}

	//Shows Registration Successful Popup
	public void showMyRegistrationSuccessPopup()
	{
		// The popup cannot be cancelled; its OK button is the only way out, and it leads to the
		// login screen with the original actiontype.
		LayoutInflater li = LayoutInflater.from(RegisterActivity.this);
		View promptsView = li.inflate(R.layout.popup_generic, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		String tempStr1 = "<font color=#ff404040>Welcome to 360Ride!</font><br/><br/>";
		String tempStr2;
		// The text depends on imagesCount: with images it reports the upload and pending
		// verification, and with none it says an email was sent asking for documents.
		if(imagesCount>0){
		tempStr2 = "<font color=#ff404040 size=18>Registration is successful. Documents uploaded successfully, "
				+"verification under progress, it may take up to 24 hours."+"<br/></font>";
		}
		else{
		tempStr2 = "<font color=#ff404040 size=18>Registration is successful."
				+"E-mail has been sent, please revert with necessary documents to become a verified user."+"<br/></font>";
		}
		String tempStr = tempStr1+tempStr2;
		TextView genericTextView = (TextView) promptsView.findViewById(R.id.generic_popup_text_id);
		genericTextView.setText(Html.fromHtml(tempStr), BufferType.SPANNABLE);
		// The text was set as SPANNABLE, so it can be cast and the whole message shrunk to 80%
		// size.
		Spannable spanText = (Spannable) genericTextView.getText();
		spanText.setSpan(new RelativeSizeSpan(.8f), 0,
				genericTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Button okBtn = (Button) promptsView.findViewById(R.id.generic_popup_ok_btn_id);	
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.putExtra("type", "normal");
				intent.putExtra("actiontype", getIntent().getExtras().getString("actiontype"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * When offline, shows the internet message instead of the given one.
	 */
	public void checkAndDisplayNetworkInfo(String errorMsg){

		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
		if(!isNetworkAvailable)
		{
			displayMyLongToastMsg("There is an issue with the internet, please check");
		}
		else 
		{
			displayMyLongToastMsg(errorMsg);
		}
	}
	public void sendEmail(){
		// GMail reads this static context when sending the mail.
		GMail.context = RegisterActivity.this.getApplicationContext();
		try {
			final File directory = new File(Environment.getExternalStorageDirectory(),"360Ride");
			// Requires the image folder. Because onCreate deletes that folder, it exists only if
			// an image was saved in this session.
			if (!directory.exists()) {
				Toast.makeText(getApplicationContext(), "File Not Existed ", 1).show();
			} else {
				SendMailTask sendMailtaskobj = new SendMailTask(RegisterActivity.this);
				// The arguments are the image count and the ID type name, which together build the
				// saved file names; a subject made of the mobile number, ID type and ID number;
				// and a fixed body.
				sendMailtaskobj.execute(imagesCount,idTypeNameStr,idTypeNameStr+" Verification: Mobile - "+mobileNumberEditTv.getText().toString().trim()+" & "+idTypeNameStr+" No - "+idProofNumberStr,"Hi 360Ride Support Team, Please find the scan copy of my "+"ID proof/ vehicle RC number attached along with this mail.");
			}
		} catch (Exception ex) {
			Throwable e = new Throwable().fillInStackTrace();
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			sendErrorEmail(ex, this.getClass().getSimpleName(), stackTraceElements[0].getMethodName(), this.getClass().getSimpleName());
		}	
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100: camera capture
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// The count is raised before the file is written, so the new file takes the next
				// number; a third capture for "PAN Card" is saved as "PAN Card_3.jpg".
				imagesCount++;
				FileOutputStream out = null;
				try {
					File dir = new File(Environment.getExternalStorageDirectory(),"360Ride");
					if (!dir.exists())
						dir.mkdirs();

					if (fileUri.getPath() != null) {

						String snapShot = idTypeNameStr + "_" + imagesCount+".jpg";
						File file = new File(dir, snapShot);
						out = new FileOutputStream(file);
						BitmapFactory.Options options=new BitmapFactory.Options();
						// inSampleSize 8 decodes at one eighth of the width and height, so a
						// 4000x3000 photo becomes 500x375. That bitmap is then written as JPEG at
						// quality 80.
						options.inSampleSize=8;
						Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),options);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						// After each saved capture, the user is asked whether to take another.
						askForFewMorePhotos();
					}
				} catch (FileNotFoundException ex1) {
					Toast.makeText(this, "Oops! something went wrong, try again",Toast.LENGTH_LONG).show();
				} finally {

					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException ex) {
					}
				}
			} else if (resultCode != RESULT_CANCELED) {
				Toast.makeText(this, "Oops! something went wrong, try again",
						Toast.LENGTH_LONG).show();
			}
		}

		// 103: gallery pick
		if (requestCode == 103) {
			if (resultCode == RESULT_OK) {

				// Same numbering as the camera path: the count goes up first, and the failure
				// catches below take it back.
				imagesCount++;
				FileOutputStream out1 = null;
				try {
					File dir = new File(Environment.getExternalStorageDirectory(),"360Ride");
					if (!dir.exists())
						dir.mkdirs();

					Uri selectedImage = data.getData();
					if (selectedImage.getPath() != null) {

						try {
							File f = new File(dir + File.separator + idTypeNameStr + "_"+ imagesCount + ".jpg");
							f.createNewFile();
							FileOutputStream fo = new FileOutputStream(f);
							out1 = fo;
							// Gallery images are loaded at full size, compressed to JPEG at
							// quality 90 in memory, then written to the numbered file.
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
							fo.write(bytes.toByteArray());
							askForFewMorePhotosforgallery();
						} catch (FileNotFoundException e2) {
							e2.printStackTrace();
							// A failed save undoes the increment, so the file numbers stay
							// continuous.
							imagesCount--;
							Toast.makeText(this, "Oops! something went wrong, try again",Toast.LENGTH_LONG).show();
						} catch (IOException e2) {
							e2.printStackTrace();
							imagesCount--;
							Toast.makeText(this, "Oops! something went wrong, try again",Toast.LENGTH_LONG).show();
						}

					}

				} finally {

					try {
						if (out1 != null) out1.close();
					} catch (IOException ex) {
					}
				}

			} else if (resultCode != RESULT_CANCELED) {
				Toast.makeText(this, "Oops! something went wrong, try again",
						Toast.LENGTH_LONG).show();
			}
		}

		// For request code 101, the only action is to hide the keyboard.
		if (requestCode == 101) {
			hideKeyBoardIfOpened();
		}

	}

	/**
	 * The path the camera app writes the raw capture to. onCreate restores it from, and
	 * onSaveInstanceState saves it to, the "fileUri" key.
	 */
	private Uri fileUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that a recreated activity can still find the capture when the result arrives.
		outState.putParcelable("fileUri", fileUri);
	}

	public Uri getOutputMediaFileUri() {
		// Wraps the camera target file as a file Uri for the capture intent's EXTRA_OUTPUT.
		return Uri.fromFile(getOutputMediaFile());
	}

	private static File getOutputMediaFile() {
		// The camera target is an app subfolder of the public Pictures directory. The method
		// returns null when that folder can neither be found nor created.
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"360Ride");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// There is one fixed name per ID type, so each capture replaces the previous raw photo;
		// onActivityResult keeps numbered copies elsewhere.
		return new File(mediaStorageDir.getPath() + File.separator + idTypeNameStr + ".jpg");

	}

	public boolean doIdProofValidation()
	{
		// Every check runs and each failure shows its own toast, so several toasts can queue up.
		// The result is false if any check failed.
		boolean returnedvalue = true;
		// Spaces are stripped and written back to the field. For example, "AB 12 345" becomes
		// "AB12345", whose 7 characters pass the 5-character minimum.
		idProofNumberStr = idProofEditTv.getText().toString().replace(" ", "");
		idProofEditTv.setText(idProofNumberStr);

		if (idTypeNameStr.equals(""))
		{
			displayMyLongToastMsg("Please select id card type");
			returnedvalue = false;
		}
		if (idProofNumberStr.equalsIgnoreCase(""))
		{
			displayMyLongToastMsg("Please enter " + idTypeNameStr +" number");
			returnedvalue = false;
		}
		if(RideValidations.checkForSpecialCharacters(idProofNumberStr))
		{
			displayMyLongToastMsg("Please enter without special characters  for "+idTypeNameStr);
			returnedvalue = false;
		}

		// Driving license, PAN, passport and voter ID only need at least 5 characters. Any other
		// type name gets no length check.
		if (idTypeNameStr.equalsIgnoreCase("Driving License"))
		{
			if (idProofNumberStr.length() < 5)
			{
				displayMyLongToastMsg("Invalid Driving license, please check again");
				returnedvalue = false;
			}
		}
		else if (idTypeNameStr.equalsIgnoreCase("PAN Card"))
		{
			if (idProofNumberStr.length() < 5)
			{
				displayMyLongToastMsg("Invalid PAN card number");
				returnedvalue = false;
			}
		}
		else if (idTypeNameStr.equalsIgnoreCase("Aadhar Card"))
		{
			// find() only needs 12 digits somewhere in the text, so the length test rejects longer
			// entries: 13 digits pass find() but fail the exact-12 check.
			Pattern mPattAadharNumber = Pattern.compile("[0-9]{12}");
			if( !mPattAadharNumber.matcher(idProofNumberStr).find()) {
				displayMyLongToastMsg("Invalid Aadhar card number");
				returnedvalue = false;
			}else if (idProofNumberStr.length() != 12)
			{
				displayMyLongToastMsg("Invalid Aadhar card number");
				returnedvalue = false;
			}
		}
		else if (idTypeNameStr.equalsIgnoreCase("Passport Number"))
		{
			if (idProofNumberStr.length() < 5)
			{
				displayMyLongToastMsg("Invalid passport number");
				returnedvalue = false;
			}
		}
		else if (idTypeNameStr.equalsIgnoreCase("Voter ID Card"))
		{
			if (idProofNumberStr.length() < 5)
			{
				displayMyLongToastMsg("Invalid Voter ID card number");
				returnedvalue = false;
			}
		}
		return returnedvalue;
	}
	
	public void sendSignUpUrlRequest(){
		try
		{
			// The stored gcmkey is sent as gcm_key, or left empty when it is missing or cannot be
			// read.
			String gcmKeyStr = "";
			if (sharedPreferences != null) {
				try {
					gcmKeyStr = sharedPreferences.getString("gcmkey", "");
				} catch (Exception e) {
				}
			}
			String lclOccStr = "";
			
			// For listed occupations the spinner label is used, with spaces turned into %20. For
			// "Others", the typed text must be non-empty, at least 2 characters and free of
			// special characters; otherwise the request is not sent.
			if(!occStr.equalsIgnoreCase("Others")){
				lclOccStr = occupationTvSpinner.getText().toString().trim().replace(" ", "%20");
			}else{
				lclOccStr = occupationEt.getText().toString().trim().replace(" ", "%20");			
				if(lclOccStr.equalsIgnoreCase(""))
				{
					displayMyLongToastMsg("Please Enter Valid Occupation");
					return;
				}else if(lclOccStr.length()<2){
					displayMyLongToastMsg("Please Enter two letters");
					return;
				}else if(RideValidations.checkForSpecialCharacters(lclOccStr)){
					displayMyLongToastMsg("Special letters are not allowed");
					return;
				}
			}
			// Name, password and email (after its spaces are removed) are URL-encoded; the other
			// values go in raw. The idcard value joins the type and number with "$".
			String postReceiverUrl = "https://www.ride-backend.example//MyServlet?action=threeSixtyRydeOTPSignUpRequest"
					+ "&name="
					+ URLEncoder.encode(nameStr, "UTF-8") + "&mobile"
					+ "=" + phoneStr + "&email"
					+ "=" + URLEncoder.encode(emailStr.replace(" ", ""), "UTF-8") + "&gender="+ genderStr
					+ "&ageGroup="
					+ageGroupStr + "&occupation=" + lclOccStr + "&city="+cityNameStr+ "&imei"
					+ "=" + imeiStr + "&gcm_key"
					+ "=" + gcmKeyStr+ "&password="+URLEncoder.encode(passwdStr, "UTF-8")+ "&idcard=" + idTypeNameStr+"$" +idProofNumberStr;
			Three60RydeSignupTask signupRequestObj = new Three60RydeSignupTask();
			// After building the URL, spaces become %20 and every '#' is dropped. For example, the
			// ID type "PAN Card" is sent as "PAN%20Card".
			signupRequestObj.execute(postReceiverUrl.replace(" ", "%20").replace("#",""));
		}
		catch(Exception exp)
		{
			// Any failure while building or starting the request is only logged, so the user sees
			// no message.
			Log.v("360RIDE", "Data exception");
		}

	}

	/**
	 * Follows each saved camera image. Yes starts another capture with request code 100; No closes
	 * the prompt and, when any image exists, sets photoupLoadNow and confirms the upload.
	 */
	public void askForFewMorePhotos(){

		LayoutInflater li = LayoutInflater.from(RegisterActivity.this);
		View promptsView = li.inflate(R.layout.popup_decision, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button noBtn = (Button) promptsView.findViewById(R.id.generic_popup_no_btn_id);
		Button yesBtn = (Button) promptsView.findViewById(R.id.generic_popup_yes_btn_id);

		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imagesCount>0){
					photoupLoadNow = true;
					displayMyLongToastMsg(idTypeNameStr+" Id proof uploaded successfully");}
				dialog.dismiss();
			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileUri = getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent, 100);
			}
		});

	}

	/**
	 * Gallery version of askForFewMorePhotos: Yes opens another pick with request code 103; No
	 * ends photo adding the same way.
	 */
	public void askForFewMorePhotosforgallery(){

		LayoutInflater li = LayoutInflater.from(RegisterActivity.this);
		View promptsView = li.inflate(R.layout.popup_decision, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button noBtn = (Button) promptsView.findViewById(R.id.generic_popup_no_btn_id);
		Button yesBtn = (Button) promptsView.findViewById(R.id.generic_popup_yes_btn_id);


		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imagesCount>0){
					displayMyLongToastMsg(idTypeNameStr+" Id proof uploaded successfully");
					photoupLoadNow = true;
				}
				dialog.dismiss();
			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 103);
			}
		});

	}
	
	/**
	 * Deletes a folder by first deleting its children recursively, then the folder itself; a plain
	 * file is deleted directly.
	 */
	private void deleteDir(File filepath) 
	{
		  if (filepath.isDirectory()) 
		  {
		    String[] children = filepath.list();
		    for (int i=0; i<children.length; i++) {
		       deleteDir(new File(filepath, children[i]));
		    }
		  }

		  filepath.delete(); // The directory is now empty so delete it
	}
	
	/**
	 * Sends a report only when a network is available. The text is "User ID: Mobile -" plus
	 * phoneStr, then "$", then class, fragment and screen names joined by " -> ".
	 */
	public void sendErrorEmail(Exception exceptionObj, String ClassName, String ScreenName, String FragmentName)
	{
		NetworkStatus networkStatClassObj = new NetworkStatus();
		boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(RegisterActivity.this);
		if (isNetworkAvailable) 
		{
			MailExceptionTask.context = RegisterActivity.this.getApplicationContext();
			ErrorEmailTask sendErrorEmailtaskObj = new ErrorEmailTask(RegisterActivity.this);
			sendErrorEmailtaskObj.execute(" User ID: Mobile -"+phoneStr+"$"+ClassName+" -> "+FragmentName+" -> "+ScreenName, exceptionObj);

		}
	}
	
	/**
	 * Same centered long toast as displayMyLongToastMsg.
	 */
	public void displayMyToastMsg(String msgStr)
	{
		Toast toast =Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Upload now closes this prompt and opens the source chooser; photoupLoadNow is set later,
	 * only when the user answers No in a follow-up prompt. Upload later sets the flag with no
	 * images, so sign-up continues, the OTP request sends sendmail=true, and the success popup
	 * shows the email-sent text.
	 */
	public void askForphotoupload(){

		LayoutInflater li = LayoutInflater.from(RegisterActivity.this);
		View promptsView = li.inflate(R.layout.popup_photoupload, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button uploadnowbtn = (Button) promptsView.findViewById(R.id.generic_popup_uploadnow_btn_id);
		Button uploadlaterbtn = (Button) promptsView.findViewById(R.id.generic_popup_uploadlater_btn_id);

		uploadnowbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] options = { "Take Photo" , "From Gallery", "Cancel" };

				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setTitle("Add Photo!");
				builder.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (options[item].equals("Take Photo")) 
						{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							fileUri = getOutputMediaFileUri();
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(intent, 100);
						} 
						else if (options[item].equals("From Gallery"))
						{
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 103);
						} else if (options[item].equals("Cancel"))
						{
							dialog.dismiss();
						}
					}
				});
				builder.show();
				dialog.dismiss();
				
			}
		});
		uploadlaterbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				photoupLoadNow = true;
			}
		});
	}
}
