/*
 * Signs a user in through a chain of asynchronous steps. The Login button checks the fields, then
 * starts LoginAsync, which posts the form off the main thread; onPostExecute reads the JSON
 * "code". On success it stores the typed password and token. It then runs createSession, only when
 * Utils._bSession is false, followed by QBSignIn and chatLogin, each starting the next from its
 * success callback. Only the last step opens MainActivity. _strEmail and _strPassword are written
 * on the click and read later by the background task and QBSignIn.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.chat.utils.chat.ChatHelper;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. It posts email and password to login.php, then signs in to QuickBlox with the
 * password the server returns, fills Utils._objPersonInfo, saves both users, logs in to chat and
 * opens MainActivity. Sign up leads to EmailConfirmActivity, forgot password to
 * ResetPasswordActivity.
 */
public class LoginActivity extends Activity
{
	private TextView _txtTitle;
	private EditText _edtEmail;
	private EditText _edtPwd;
	private Button _btnLogin;
	private Button _btnSignUp;
	private Button _btnForgot;

	/**
	 * Filled on the Login click before LoginAsync runs. Both the background post and QBSignIn read
	 * them, so they must hold their values until the chain ends.
	 */
	private String _strEmail;
	private String _strPassword;

	/**
	 * One dialog spans the whole chain. onPreExecute shows it, and each failure branch or the
	 * final chat-login success dismisses it, so it stays up across the sign-in and chat steps.
	 */
	private ProgressDialog _objProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		_objProgressDialog = Utils.getProgressDialog(this);
		_objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		_txtTitle = (TextView)findViewById(R.id.id_login_title);
		_edtEmail = (EditText)findViewById(R.id.id_login_edt_email);
		_edtPwd = (EditText)findViewById(R.id.id_login_edt_pwd);
		_btnLogin = (Button)findViewById(R.id.id_login_btn_login);
		_btnSignUp = (Button)findViewById(R.id.id_login_btn_signup);
		_btnForgot = (Button)findViewById(R.id.id_login_btn_forgot);

		_txtTitle.setTypeface(Utils._objFontVeraSeBd);
		_txtTitle.setTextSize(Utils._fFontSize);
		_edtEmail.setTypeface(Utils._objFontVeraSeBd);
		_edtEmail.setTextSize(Utils._fFontSize);
		_edtPwd.setTypeface(Utils._objFontVeraSeBd);
		_edtPwd.setTextSize(Utils._fFontSize);
		_btnLogin.setTypeface(Utils._objFontVeraSeBd);
		_btnLogin.setTextSize(Utils._fFontSize);
		_btnSignUp.setTypeface(Utils._objFontVeraSeBd);
		_btnSignUp.setTextSize(Utils._fFontSize);
		_btnForgot.setTypeface(Utils._objFontVeraSeBd);
		_btnForgot.setTextSize(Utils._fFontSize);

		// Design units as in EmailConfirmActivity: width, height and left margin scale by the
		// width ratio, top margins by the common ratio.
		FrameLayout.LayoutParams _objLayoutParams = (FrameLayout.LayoutParams) _txtTitle.getLayoutParams();
		// Each value is a design unit multiplied by a screen ratio and truncated by the int cast.
		// For example, a width ratio of 1.5 turns 532 into 798 px and 76 into 114 px.
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(76 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(300 * Utils._fRateCommon);
		_txtTitle.setLayoutParams(_objLayoutParams);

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

		_objLayoutParams = (FrameLayout.LayoutParams) _btnLogin.getLayoutParams();
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(85 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(730 * Utils._fRateCommon);
		_btnLogin.setLayoutParams(_objLayoutParams);

		_objLayoutParams = (FrameLayout.LayoutParams) _btnSignUp.getLayoutParams();
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(85 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(850 * Utils._fRateCommon);
		_btnSignUp.setLayoutParams(_objLayoutParams);

		_objLayoutParams = (FrameLayout.LayoutParams) _btnForgot.getLayoutParams();
		_objLayoutParams.width = (int)(532 * Utils._fRateWidth);
		_objLayoutParams.height = (int)(76 * Utils._fRateWidth);
		_objLayoutParams.leftMargin = (int)(109 * Utils._fRateWidth);
		_objLayoutParams.topMargin = (int)(970 * Utils._fRateCommon);
		_btnForgot.setLayoutParams(_objLayoutParams);

		_btnLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_strEmail = _edtEmail.getText().toString().replaceAll("\\s+", "");
				_strPassword = _edtPwd.getText().toString();

				// Each empty field gets its own error marker.
				if (TextUtils.isEmpty(_strEmail) || TextUtils.isEmpty(_strPassword))
				{
					if (TextUtils.isEmpty(_strEmail))
						_edtEmail.setError(getResources().getString(R.string.account_login_error_email));
					if (TextUtils.isEmpty(_strPassword))
						_edtPwd.setError(getResources().getString(R.string.account_login_error_pwd));
					return;
				}

				// The request runs on a worker thread. The URL is the server base address with
				// "login.php" appended.
				new LoginAsync().execute(Utils._serverAddress + "login.php");
			}
		});

		_btnSignUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sign-up starts from an empty person; EmailConfirmActivity fills it.
				Utils._objPersonInfo = new FriendInfo();
				Intent intent = new Intent(LoginActivity.this, EmailConfirmActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
				// Finishing removes the login screen from the back stack, so Back from the next
				// screen does not return here. The Forgot button below does the same.
				finish();
			}
		});

		_btnForgot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
				finish();
			}
		});
	}

	/**
	 * Posts the email and password as multipart form parts. It returns the raw response body, or
	 * null when no body was read.
	 */
	private class LoginAsync extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			_objProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClientWritten client = new HttpClientWritten(params[0], LoginActivity.this);
			String response = null;
			try {
				client.connectForMultipart();
				client.addFormPart("email", _strEmail);
				client.addFormPart("password", _strPassword);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// If finishing the request or reading the body throws, response stays null, and
			// onPostExecute turns that into the server-problem toast.
			try {
				client.finishMultipart();
				response = client.getResponse();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request produced no body. The dialog must be dismissed here
			// because no later step runs.
			if (result == null) {
				_objProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_server_problem), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// There are three outcomes. "success" continues the sign-in, "fail" shows the
				// server's "error" text, and any other code shows a generic message. A missing key
				// makes getString throw, which lands in the JSONException branch.
				String code = jsonObject.getString("code");
				if (code.equals("success")) {
					// The typed password is kept aside; QuickBlox uses the server's password.
					SharedPreferencesUtil.saveOriginalPwd(_strPassword);
					SharedPreferencesUtil.saveToken(jsonObject.getString("session_token"));
					final String strAppPassword = jsonObject.getString("password");
					// Utils._bSession records whether an app session already exists. When it does,
					// the session step is skipped and the chain goes straight to sign-in.
					if (Utils._bSession) {
						QBSignIn(strAppPassword);
					} else {
						createSession(strAppPassword);
					}
				} else if (code.equals("fail")) {
					_objProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
				} else {
					_objProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_server_problem), Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e) {
				_objProgressDialog.dismiss();
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_server_problem), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Creates the QuickBlox app session first, as ProfileInputActivity does, when SplashActivity
	 * has not made one.
	 */
	private void createSession(final String strAppPassword)
	{
		QBAuth.createSession(new QBEntityCallback<QBSession>() {
			@Override
			public void onSuccess(QBSession qbSession, Bundle bundle) {
				// The flag is set before signing in, so later logins in the same process skip
				// session creation.
				Utils._bSession = true;
				QBSignIn(strAppPassword);
			}

			@Override
			public void onError(QBResponseException e) {
				_objProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void QBSignIn(final String strAppPassword)
	{
		Utils.appendLog("Class : LoginActivity, Function : QBSignIn");
		// Signs in with the password from the login response, not the one typed on this screen.
		QBUsers.signInByEmail(_strEmail, strAppPassword, new QBEntityCallback<QBUser>() {
			@Override
			public void onSuccess(QBUser qbUser, Bundle bundle) {
				// The returned user does not carry its password; saving and chat login need it.
				qbUser.setPassword(strAppPassword);
				// As at sign-up, the stored location ID is reset for this account.
				Utils.setLocationID(0, getApplicationContext());
				UserHolder.getInstance().setSignInQbUser(qbUser);

				// Replaces the global person record with one built from the signed-in user. The
				// password is copied in afterwards so the saved server user carries it.
				Utils._objPersonInfo = UserHolder.getInstance().getFriendFromQBUser(qbUser, null, null);
				Utils._objPersonInfo.setPassword(strAppPassword);

				// Both users are saved before chat login starts, so they stay stored even if chat
				// login then fails.
				SharedPreferencesUtil.saveQbUser(qbUser);
				SharedPreferencesUtil.saveServerUser(Utils._objPersonInfo);

				chatLogin(qbUser);
			}

			@Override
			public void onError(QBResponseException e) {
				_objProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void chatLogin(QBUser qbUser)
	{
		// This is the last step. Success dismisses the dialog, opens MainActivity and finishes
		// this screen. An error leaves the user here with the message as a toast.
		ChatHelper.getInstance().login(qbUser, new QBEntityCallback<Void>() {
			@Override
			public void onSuccess(Void result, Bundle bundle) {
				_objProgressDialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
				finish();
			}

			@Override
			public void onError(QBResponseException e) {
				_objProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// For Flurry Analytics
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
	}

	@Override
	public void onStop()
	{
		// The session is ended on every stop and restarted in onStart, so each session matches a
		// visible period of this screen.
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
