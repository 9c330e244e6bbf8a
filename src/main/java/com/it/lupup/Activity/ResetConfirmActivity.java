/*
 * Steps a user through the last stage of a password reset: the email is prefilled from the
 * launching intent and locked, and the user types a new password twice plus a verification code.
 * Pressing Next copies the inputs into fields, checks them with isValidData, and only then starts
 * ResetPwdConfirmAsync. That task posts the copied fields as a multipart form to
 * changePassword.php on a background thread and reads the JSON reply on the UI thread. A "success"
 * code goes to LoginActivity and any other outcome shows a toast and leaves the screen open for
 * another try.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetConfirmActivity extends Activity{

    private EditText _edtEmail = null;
    private EditText _edtPwd = null;
    private EditText _edtConfirmPwd = null;
    private EditText _edtVerifyCode = null;
    private Button _btnNext = null;

    /**
     * Filled from the inputs on each click, before the task starts, and read later by
     * ResetPwdConfirmAsync on its worker thread.
     */
    private String _strEmail = null;
    private String _strPwd = null;
    private String _strVerifyCode = null;
    /**
     * Shared with ResetPwdConfirmAsync, which shows it before the request and dismisses it on
     * every result path.
     */
    private ProgressDialog _objProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_confirm);

        _objProgressDialog = Utils.getProgressDialog(this);
        _objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The activity must be started with an "email" extra, as ResetPwdPopUpActivity does.
        _strEmail = getIntent().getExtras().getString("email");


        _edtEmail = (EditText)findViewById(R.id.id_reset_pwd_confirm_email);
        _edtPwd = (EditText)findViewById(R.id.id_reset_pwd_confirm_pwd);
        _edtConfirmPwd = (EditText)findViewById(R.id.id_reset_pwd_confirm_pwd_confirm);
        _edtVerifyCode = (EditText) findViewById(R.id.id_reset_pwd_confirm_verify_code);
        _btnNext = (Button)findViewById(R.id.id_reset_pwd_confirm_next);

        _edtEmail.setTypeface(Utils._objFontVeraSeBd);
        _edtEmail.setTextSize(Utils._fFontSize);
        _edtPwd.setTypeface(Utils._objFontVeraSeBd);
        _edtPwd.setTextSize(Utils._fFontSize);
        _edtConfirmPwd.setTypeface(Utils._objFontVeraSeBd);
        _edtConfirmPwd.setTextSize(Utils._fFontSize);
        _edtVerifyCode.setTypeface(Utils._objFontVeraSeBd);
        _edtVerifyCode.setTextSize(Utils._fFontSize);

        _edtEmail.setText(_strEmail);
        // Disabled so the reset targets the same address the verification code was requested for;
        // the click handler still reads the email back from this field.
        _edtEmail.setEnabled(false);


        // for resize
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) _edtEmail.getLayoutParams();
        // Each size and margin is a layout unit times Utils._fRateCommon, truncated by the int
        // cast; with a rate of 0.75 this width becomes 399 px and the height 57 px (76 × 0.75 =
        // 57).
        params1.width = (int) (Utils._fRateCommon * 532);
        params1.height = (int) (Utils._fRateCommon * 76);
        params1.leftMargin = (int) (Utils._fRateCommon * 109);
        params1.topMargin = (int) (Utils._fRateCommon * 300);
        _edtEmail.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) _edtPwd.getLayoutParams();
        params2.width = (int) (Utils._fRateCommon * 532);
        params2.height = (int) (Utils._fRateCommon * 76);
        params2.leftMargin = (int) (Utils._fRateCommon * 109);
        params2.topMargin = (int) (Utils._fRateCommon * 420);
        _edtPwd.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) _edtConfirmPwd.getLayoutParams();
        params3.width = (int) (Utils._fRateCommon * 532);
        params3.height = (int) (Utils._fRateCommon * 76);
        params3.leftMargin = (int) (Utils._fRateCommon * 109);
        params3.topMargin = (int) (Utils._fRateCommon * 540);
        _edtConfirmPwd.setLayoutParams(params3);

        FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) _edtVerifyCode.getLayoutParams();
        params4.width = (int) (Utils._fRateCommon * 532);
        params4.height = (int) (Utils._fRateCommon * 76);
        params4.leftMargin = (int) (Utils._fRateCommon * 109);
        params4.topMargin = (int) (Utils._fRateCommon * 660);
        _edtVerifyCode.setLayoutParams(params4);

        FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) _btnNext.getLayoutParams();
        params5.width = (int) (Utils._fRateCommon * 246);
        params5.height = (int) (Utils._fRateCommon * 76);
        params5.leftMargin = (int) (Utils._fRateCommon * 252);
        params5.topMargin = (int) (Utils._fRateCommon * 800);
        _btnNext.setLayoutParams(params5);


        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                _strEmail = _edtEmail.getText().toString();
                _strPwd = _edtPwd.getText().toString();
                String strPwdConfirm = _edtConfirmPwd.getText().toString();
                _strVerifyCode = _edtVerifyCode.getText().toString();

                // On invalid input isValidData has already put errors on the fields, so nothing
                // else happens and no request is sent.
                boolean bRet = isValidData(_strEmail,_strPwd,strPwdConfirm,_strVerifyCode);
                if(bRet){
                    new ResetPwdConfirmAsync().execute(Utils._serverAddress+"changePassword.php");
                }
            }
        });
    }

    /**
     * Returns true only when all four values are non-empty and the two passwords match exactly;
     * the emptiness check runs first, so a mismatch is reported only once every field is filled.
     */
    private boolean isValidData(String strEmail, String strPwd, String strPwdConfirm, String strVarifyCode) {

        boolean bRet = false;

        if(TextUtils.isEmpty(strEmail) || TextUtils.isEmpty(strPwd) || TextUtils.isEmpty(strPwdConfirm)
                || TextUtils.isEmpty(strVarifyCode)){
            // Each empty field gets its own error rather than only the first, so one tap shows all
            // of the missing inputs.
            if(TextUtils.isEmpty(strEmail)){
                _edtEmail.setError(getResources().getString(R.string.error_field_is_empty));
            }
            if(TextUtils.isEmpty(strPwd)){
                _edtPwd.setError(getResources().getString(R.string.error_field_is_empty));
            }
            if(TextUtils.isEmpty(strPwdConfirm)){
                _edtConfirmPwd.setError(getResources().getString(R.string.error_field_is_empty));
            }
            if(TextUtils.isEmpty(strVarifyCode)){
                _edtVerifyCode.setError(getResources().getString(R.string.error_field_is_empty));
            }
            return bRet;
        }
        // The comparison is case-sensitive: "Secret1" against "secret1" marks both password fields
        // "invalid" and returns false.
        if(!strPwd.equals(strPwdConfirm)){
            bRet = false;
            _edtPwd.setError("invalid");
            _edtConfirmPwd.setError("invalid");
            return bRet;
        }

        bRet = true;
        return bRet;

    }

    private void QBUserChangePwd(){
        QBUsers.resetPassword(_edtEmail.toString(), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
                Intent intent = new Intent(ResetConfirmActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
                ResetConfirmActivity.this.finish();
            }

            @Override
            public void onError(QBResponseException errors) {
                Toast.makeText(ResetConfirmActivity.this,"failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    // " Back Button Process " //
    @Override
    public boolean onKeyDown(int keyCode,   KeyEvent event) {
        // Back always returns to LoginActivity and finishes this screen, instead of going to the
        // previous screen. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the request URL as its only parameter and returns the raw response body, or null when
     * the request could not be completed.
     */
    private class ResetPwdConfirmAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            _objProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClientWritten client = new HttpClientWritten(params[0],ResetConfirmActivity.this);
            String responsee = null;
            try {
                client.connectForMultipart();
                // The values come from the activity fields set in the click handler, not from the
                // views, because views should not be read off the UI thread.
                client.addFormPart("email", _strEmail);
                client.addFormPart("password", _strPwd);
                client.addFormPart("verify_code", _strVerifyCode);
            }
            catch (Exception e) {
                e.printStackTrace();
                // A failure while opening the connection or adding parts returns null at once, so
                // finishMultipart is never reached.
                return responsee;
            }
            try {
                client.finishMultipart();
                // An exception here leaves the response null, which onPostExecute treats like a
                // connection failure.
                responsee = client.getResponse();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return responsee;
        }

        @Override
        protected void onPostExecute(String result) {
            _objProgressDialog.dismiss();

            // A null result covers both catch blocks in doInBackground.
            if(result == null){
                Toast.makeText(getApplicationContext(),"Server problem try again",Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws JSONException when "code" is missing, so that case falls
                // through to the catch block below.
                String code = jsonObject.getString("code");

                if (code != null && code.equals("success")) {

                    Intent intent = new Intent(ResetConfirmActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
                    // Finishing here means that returning from LoginActivity does not reopen this
                    // screen.
                    ResetConfirmActivity.this.finish();
                }else if(code.equals("fail")){
                    // The server's own "error" text is shown; if that key is missing, getString
                    // throws and the generic toast is shown instead.
                    Toast.makeText(getApplicationContext(),jsonObject.getString("error"),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(),"Server problem try again",Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Server problem try again",Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
        public void onStart()
        {
               // Starts an analytics session each time the screen becomes visible; onStop ends it,
               // so the two calls stay paired.
               super.onStart();

              // For Flurry Analytics
                FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
        };

        @Override
        public void onStop()
        {
               super.onStop();
               FlurryAgent.onEndSession(this);

        }


}
