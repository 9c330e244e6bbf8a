/*
 * Signup screen that collects a full name, an email, a password and a repeat of the password,
 * prefilled with the "Name" and "Email" extras of the launching Intent when they are present.
 * onCreate sizes every field and the Next button from the Utils scale factors that SplashActivity
 * computes. It then wires Next to isValidData, which marks bad fields with error messages. Only
 * when every check passes are the values written into the shared Utils._objPersonInfo and
 * ProfileInputActivity started, while the back key returns to LoginActivity instead; both exits
 * finish this activity.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailConfirmActivity extends Activity
{
	/**
	 * The inputs are looked up once in onCreate and read again by the Next listener and by
	 * isValidData, which also sets their error marks.
	 */
	private EditText _edtEmail;
	private EditText _edtPwd;
	private EditText _edtConfirmPwd;
	private EditText _edtFullName;
	private Button _btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_confirm);
		
		String _strName = "";
		String _strEmail = "";
		if ( getIntent().getExtras() != null)
		{
			_strName = getIntent().getExtras().getString("Name" , "");
			_strEmail = getIntent().getExtras().getString("Email" , "");
		}
		
		_edtEmail = (EditText)findViewById(R.id.id_email_confirm_edt_email);
		_edtPwd = (EditText)findViewById(R.id.id_email_confirm_edt_pwd);
		_edtConfirmPwd = (EditText)findViewById(R.id.id_email_confirm_edt_pwd_confirm);
		_btnNext = (Button)findViewById(R.id.id_email_confirm_btn_next);
		_edtFullName = (EditText)findViewById(R.id.id_email_confirm_edt_name);
		
		_edtEmail.setText(_strEmail);
		_edtFullName.setText(_strName);
		
		_edtEmail.setTypeface(Utils._objFontVeraSeBd);
		_edtEmail.setTextSize(Utils._fFontSize);
		_edtFullName.setTypeface(Utils._objFontVeraSeBd);
		_edtFullName.setTextSize(Utils._fFontSize);
		_edtPwd.setTypeface(Utils._objFontVeraSeBd);
		_edtPwd.setTextSize(Utils._fFontSize);
		_edtConfirmPwd.setTypeface(Utils._objFontVeraSeBd);
		_edtConfirmPwd.setTextSize(Utils._fFontSize);
		_btnNext.setTypeface(Utils._objFontVeraSeBd);
		_btnNext.setTextSize(Utils._fFontSize);
		
		// Every field gets the same 532 by 76 design-unit box. Width, height and left margin scale
		// by _fRateWidth so the box keeps its shape, and the top margin scales by _fRateCommon.
		// With _fRateWidth at 1.5, for example, the box is 798 by 114 px after the int cast. The
		// rows sit 116 design units apart (350, 466, 582, 698).
		FrameLayout.LayoutParams _objLayoutParams = (FrameLayout.LayoutParams) _edtFullName.getLayoutParams();
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(76 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(350 * Utils._fRateCommon);
		_edtFullName.setLayoutParams(_objLayoutParams);
		
		_objLayoutParams = (FrameLayout.LayoutParams) _edtEmail.getLayoutParams();
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(76 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(466 * Utils._fRateCommon);
		_edtEmail.setLayoutParams(_objLayoutParams);
		
		_objLayoutParams = (FrameLayout.LayoutParams) _edtPwd.getLayoutParams();
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(76 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(582 * Utils._fRateCommon);
		_edtPwd.setLayoutParams(_objLayoutParams);
		
		_objLayoutParams = (FrameLayout.LayoutParams) _edtConfirmPwd.getLayoutParams();
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(76 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(698 * Utils._fRateCommon);
		_edtConfirmPwd.setLayoutParams(_objLayoutParams);
		
		// The button spans 250+250+250 = 750 design units, the same as the fields' 109+532+109,
		// and sits below the last field at 848.
		_objLayoutParams = (FrameLayout.LayoutParams) _btnNext.getLayoutParams();
		_objLayoutParams.width = (int)(250 * Utils._fRateWidth);
	    _objLayoutParams.height = (int)(76 * Utils._fRateWidth);
	    _objLayoutParams.leftMargin = (int)(250 * Utils._fRateWidth);
	    _objLayoutParams.topMargin = (int)(848 * Utils._fRateCommon);
	    _btnNext.setLayoutParams(_objLayoutParams);
		
	    _btnNext.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				// Each value is trimmed before the checks, so surrounding spaces never count
				// toward the empty tests or the length rules.
				String strFullName = _edtFullName.getText().toString().trim();
				String strEmail = _edtEmail.getText().toString().trim();
				String password = _edtPwd.getText().toString().trim();
				// The confirmation is trimmed like the password, so both compare as typed.
				String checkPassword = _edtConfirmPwd.getText().toString().trim();
				
				if (isValidData(strEmail,password,checkPassword,strFullName))
				{
					// The values are handed on through the shared Utils._objPersonInfo, since the
					// Intent below carries no extras.
					Utils._objPersonInfo.setFriendName(strFullName);
					Utils._objPersonInfo.setFriendEmail(strEmail);
					Utils._objPersonInfo.setPassword(password);
					
					Intent _nIntent = new Intent(EmailConfirmActivity.this, ProfileInputActivity.class);
					startActivity(_nIntent);
					overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);

					finish();
				}
			}
	    });
	}
	
	/**
	 * Returns true only if every check passes. When any field is empty, only the empty fields get
	 * an error and no format check runs. Otherwise all checks run without stopping early, so
	 * several fields can be marked at once. A later setError on the same field replaces an earlier
	 * one, so "abc" ends up showing only the composition message. A full name of "Al" fails the
	 * length rule, and "Al B" fails the space rule.
	 */
	private boolean isValidData(String login, String password,String cpassword,String username)
	{
		boolean flag = true;
		if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(cpassword) || TextUtils.isEmpty(username))
		{
			if (TextUtils.isEmpty(login))
				_edtEmail.setError("Please enter your email address.");
			if (TextUtils.isEmpty(password))
				_edtPwd.setError("Please enter your password.");
			if (TextUtils.isEmpty(cpassword))
				_edtConfirmPwd.setError("Please enter your password.");
			if (TextUtils.isEmpty(username))
				_edtFullName.setError("Please enter your first name.");
			flag = false;
		}
		else
		{
			if (!TextUtils.equals(password, cpassword))
			{
				flag = false;
				_edtConfirmPwd.setError("The password doesn't match correctly.");
			}	
			
			if(!isValidEmail(login))
			{
				flag = false;
				_edtEmail.setError("Your email is not avaliable.");
			}
						
			if(username.length() <  3)
			{
				flag = false;
				_edtFullName.setError("Please choose username with 3 letters at least.");
			}
			else if (username.contains(" "))
			{
				flag = false;
				_edtFullName.setError("First name must be alpha character.");
			}

			if ( password.length() < 8)
			{
				flag = false;
				_edtPwd.setError("Please choose a password with 8 letters at least.");
			}
			// Each helper needs just one matching character, so "Passw0rd" passes but "password1"
			// fails for lacking an uppercase letter.
			if ( !isLower(password) || !isUpper(password) || !isNumeric(password))
			{
				flag = false;
				_edtPwd.setError("Password must contains the number, uppercase, lowercase letter.");
			}
		}
		
		return flag;
	}
	
	/**
	 * Returning true consumes the back key so the default finish does not run; the login screen
	 * opens with the reverse of the forward slide.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent _nIntent = new Intent(EmailConfirmActivity.this, LoginActivity.class);
			startActivity(_nIntent);
			overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isValidEmail(String email) 
	{
		 String EMAIL_PATTERN = 
		            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
		            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		    Matcher matcher = pattern.matcher(email);
		    return matcher.matches();
	}
	
	/**
	 * String.matches must cover the whole string, hence the .* on both sides; the result is true
	 * when any ASCII lowercase letter appears.
	 */
	public boolean isLower(String s)
	{        
	    String pattern= ".*[a-z].*";
		
	    return  s.matches(pattern);
	}

	public boolean isUpper(String s){        
	    String pattern= ".*[A-Z].*";
		
	    return  s.matches(pattern);
	}

	public boolean isNumeric(String s)
	{        
	    String pattern= ".*[0-9].*";
	    
	    return s.matches(pattern);
	}
	
    /**
     * The analytics session opens here and closes in onStop, keeping the two calls paired with the
     * screen's visible time.
     */
    public void onStart() {

        super.onStart();

        FlurryAgent.onStartSession(this, getResources()
                .getString(R.string.FLURRY_API_KEY));
    }
    

    public void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
