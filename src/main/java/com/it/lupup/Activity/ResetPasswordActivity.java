/*
 * Collects an email address and asks the server, through forgot.php, to start a password reset for
 * it. The click handler strips whitespace, checks that the text is not empty and that the device
 * is online, then runs ForgotPasswordAsync. The task posts the email as a multipart form in the
 * background and parses the JSON reply. On "success" the flow moves to ResetPwdPopUpActivity and
 * carries the email as an extra, and every other outcome shows a toast.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.InternetCheck;
import com.it.lupup.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity {

    private EditText _edtEmail = null;
    private Button _btnReset = null;
    /**
     * Written on the UI thread in the click handler, then read by ForgotPasswordAsync and
     * forwarded to the next screen.
     */
    private String _strEmail = null;
    private ProgressDialog _objProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        _objProgressDialog = Utils.getProgressDialog(this);
        _objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        _edtEmail = (EditText)findViewById(R.id.id_reset_pwd_edt_email);
        _btnReset = (Button)findViewById(R.id.id_reset_pwd_btn_reset);

        // for resize
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) _edtEmail.getLayoutParams();
        // Sizes scale by Utils._fRateCommon and the int cast truncates them: with a rate of 0.75
        // the height 85 becomes 63 px (63.75 cut down).
        params1.width = (int) (Utils._fRateCommon * 532);
        params1.height = (int) (Utils._fRateCommon * 85);
        params1.leftMargin = (int) (Utils._fRateCommon * 109);
        params1.topMargin = (int) (Utils._fRateCommon * 400);
        _edtEmail.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) _btnReset.getLayoutParams();
        params2.width = (int) (Utils._fRateCommon * 532);
        params2.height = (int) (Utils._fRateCommon * 85);
        params2.leftMargin = (int) (Utils._fRateCommon * 109);
        params2.topMargin = (int) (Utils._fRateCommon * 600);
        _btnReset.setLayoutParams(params2);

        _edtEmail.setTypeface(Utils._objFontVeraSeBd);
        _edtEmail.setTextSize(Utils._fFontSize);
        _btnReset.setTypeface(Utils._objFontVeraSeBd);
        _btnReset.setTextSize(Utils._fFontSize);

        _btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                _strEmail = _edtEmail.getText().toString().replaceAll("\\s+", "");

                if(!_strEmail.isEmpty()){
                    InternetCheck netState = new InternetCheck(ResetPasswordActivity.this);

                    // The request starts only when InternetCheck reports a connection; otherwise
                    // this handler does nothing more.
                    if (netState.isConnecttoInternet()) {
                        new ForgotPasswordAsync().execute(Utils._serverAddress+"forgot.php");
                    }
                }else{
                    _edtEmail.setError("Input Error");
                }
            }
        });
    }

    // " Back Button Process " //
    @Override
    public boolean onKeyDown(int keyCode,   KeyEvent event) {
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
     * Same request pattern as the confirm step: the URL is passed in, the raw body comes back, and
     * null means the request failed.
     */
    private class ForgotPasswordAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            _objProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClientWritten client = new HttpClientWritten(params[0],ResetPasswordActivity.this);
            String response = null;
            try {
                client.connectForMultipart();
                client.addFormPart("email", _strEmail);
            }
            catch (Exception e) {
                e.printStackTrace();
                // An error while building the form returns null before the request is finished.
                return response;
            }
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
            _objProgressDialog.dismiss();

            // A null result, whether from a connection failure or from getResponse throwing, gets
            // the generic toast in the final else.
            if(result != null){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code != null && code.equals("success")) {

                        Intent intent = new Intent(ResetPasswordActivity.this,ResetPwdPopUpActivity.class);
                        // Forwards the whitespace-stripped email, which the next two screens show
                        // and send back for the password change.
                        intent.putExtra("email",_strEmail);
                        startActivity(intent);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        ResetPasswordActivity.this.finish();
                    }else if(code.equals("fail")){
                        // The "error" text comes from the server. A reply without it throws
                        // JSONException and falls to the generic toast.
                        Toast.makeText(getApplicationContext(),jsonObject.getString("error"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(),"Server problem try again",Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Server problem try again",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getApplicationContext(),"Server problem try again",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Pairs an analytics session start with the end in onStop for each time the screen is visible.
     */
    @Override
        public void onStart()
        {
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
