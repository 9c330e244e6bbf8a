/*
 * Lets the signed-in user choose a new password. The email field is filled from the signed-in
 * QBUser and locked, and Save validates the new password before reporting anything. A valid entry
 * is stored in Utils._changedPassword and ITEM_PASSWORD_SAVE goes to the listener; Cancel clears
 * that value and sends ITEM_PASSWORD_BACK. ChangePasswordAsync posts the email and password to a
 * given address and, on a "success" code, calls updateQBUser, which sends the new password and
 * custom data to the QuickBlox user and stores the result locally. The progress dialog made in
 * onCreateView is shared by the task and the update callback, so both depend on onCreateView
 * having run.
 */
package com.it.lupup.Fragment.Settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPassword extends Fragment {
    //class private part
    private EditText _edtEmail, _edtNewPwd, _edtConfirmPwd;
    private Button _btnSave, _btnCancel;
    private ProgressDialog _objProgressDialog;

    /**
     * These hold trimmed copies of the fields, filled by the Save handler. ChangePasswordAsync and
     * updateQBUser read _strEmail and _strNewPwd from here, so they see whatever Save read last.
     */
    private String _strEmail;
    private String _strNewPwd;
    private String _strConfirmPwd;

    //class public static part
    public static final int ITEM_PASSWORD_BACK = 400;
    /**
     * ITEM_PASSWORD_SAVE is sent both by the Save handler and after a successful user update in
     * updateQBUser.
     */
    public static final int ITEM_PASSWORD_SAVE = 401;

    public interface OnItemClickListener {
        void onClick(int menuItem);
    }

    /**
     * Set by newInstance on each new fragment.
     */
    OnItemClickListener _objItemClickListener;

    /**
     * The arguments bundle stays empty; the listener is the only input and is stored directly in
     * the field.
     */
    public static SettingPassword newInstance(OnItemClickListener listener) {
        SettingPassword fragment = new SettingPassword();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment._objItemClickListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_password, container, false);

        _edtEmail = (EditText) view.findViewById(R.id.id_edit_profile_password_email);
        _edtNewPwd = (EditText) view.findViewById(R.id.id_edit_profile_new_pwd);
        _edtConfirmPwd = (EditText) view.findViewById(R.id.id_edit_profile_confirm_pwd);

        _btnCancel = (Button) view.findViewById(R.id.id_edit_profile_password_cancel);
        _btnSave = (Button) view.findViewById(R.id.id_edit_profile_password_save);

        LinearLayout edit_profile_pwd_container = (LinearLayout) view.findViewById(R.id.id_edit_profile_password_container);
        FrameLayout.LayoutParams params_container = (FrameLayout.LayoutParams) edit_profile_pwd_container.getLayoutParams();
        // The width and left margin scale by Utils._fRateWidth while the top margin uses
        // Utils._fRateCommon, so horizontal and vertical placement follow different ratios.
        params_container.width = (int) (532 * Utils._fRateWidth);
        params_container.leftMargin = (int) (109 * Utils._fRateWidth);
        params_container.topMargin = (int) (230 * Utils._fRateCommon);
        edit_profile_pwd_container.setLayoutParams(params_container);

        LinearLayout.LayoutParams params_email = (LinearLayout.LayoutParams) _edtEmail.getLayoutParams();
        // All three fields get the same 85-unit height. At a rate of 0.5 that is 42 pixels,
        // because the int cast drops the .5.
        params_email.height = (int) (85 * Utils._fRateCommon);
        _edtEmail.setLayoutParams(params_email);

        LinearLayout.LayoutParams params_new_pwd = (LinearLayout.LayoutParams) _edtNewPwd.getLayoutParams();
        params_new_pwd.height = (int) (85 * Utils._fRateCommon);
        _edtNewPwd.setLayoutParams(params_new_pwd);

        LinearLayout.LayoutParams params_confirm_pwd = (LinearLayout.LayoutParams) _edtConfirmPwd.getLayoutParams();
        params_confirm_pwd.height = (int) (85 * Utils._fRateCommon);
        _edtConfirmPwd.setLayoutParams(params_confirm_pwd);

        RelativeLayout.LayoutParams params_cancel = (RelativeLayout.LayoutParams) _btnCancel.getLayoutParams();
        params_cancel.height = (int) (78 * Utils._fRateCommon);
        params_cancel.width = (int) (246 * Utils._fRateCommon);
        _btnCancel.setLayoutParams(params_cancel);

        RelativeLayout.LayoutParams params_save = (RelativeLayout.LayoutParams) _btnSave.getLayoutParams();
        params_save.height = (int) (78 * Utils._fRateCommon);
        params_save.width = (int) (246 * Utils._fRateCommon);
        _btnSave.setLayoutParams(params_save);

        _edtEmail.setTypeface(Utils._objFontVeraSeBd);
        _edtEmail.setTextSize(Utils._fFontSize);
        _edtNewPwd.setTypeface(Utils._objFontVeraSeBd);
        _edtNewPwd.setTextSize(Utils._fFontSize);
        _edtConfirmPwd.setTypeface(Utils._objFontVeraSeBd);
        _edtConfirmPwd.setTextSize(Utils._fFontSize);

        _btnCancel.setTypeface(Utils._objFontVeraSeBd);
        _btnCancel.setTextSize(Utils._fFontSize);

        _btnSave.setTypeface(Utils._objFontVeraSeBd);
        _btnSave.setTextSize(Utils._fFontSize);

        // The email is shown but can't be edited, so the value read on Save is the signed-in
        // user's email.
        _edtEmail.setEnabled(false);
        _edtEmail.setText(UserHolder.getInstance().getSignInQbUser().getEmail());

        _btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of trim, leading and trailing spaces are neither checked nor compared,
                // so " Abc1" and "Abc1 " count as equal.
                _strEmail = _edtEmail.getText().toString().trim();
                _strNewPwd = _edtNewPwd.getText().toString().trim();
                _strConfirmPwd = _edtConfirmPwd.getText().toString().trim();
                // Both checks run even when the first one fails, so both fields can show an error
                // at once. For example, "abc1" fails the uppercase test, while "Abc1" confirmed as
                // "Abc2" passes the first check but fails the second.
                boolean isVerify = true;
                if (!isLower(_strNewPwd) || !isUpper(_strNewPwd) || !isNumeric(_strNewPwd)) {
                    isVerify = false;
                    _edtNewPwd.setError("Password must contains the number, uppercase, lowercase letter.");
                }
                if (!TextUtils.equals(_strNewPwd, _strConfirmPwd)) {
                    isVerify = false;
                    _edtConfirmPwd.setError("The password doesn't match correctly.");
                }
                if (isVerify) {
                    // The listener call carries only the code, so the new password is handed over
                    // through this Utils field.
                    Utils._changedPassword = _strNewPwd;
                    _objItemClickListener.onClick(ITEM_PASSWORD_SAVE);
                }
            }
        });
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to an empty string keeps a password from an earlier Save from being
                // left in the shared field.
                Utils._changedPassword = "";
                _objItemClickListener.onClick(ITEM_PASSWORD_BACK);
            }
        });

        // The dialog is created here, before any task or update can show it; ChangePasswordAsync
        // and updateQBUser both dismiss this same instance.
        _objProgressDialog = Utils.getProgressDialog(getActivity());
        _objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return view;
    }

    /**
     * String.matches must match the whole string, hence the .* on both sides. The test passes if
     * at least one ASCII a to z letter appears anywhere, and an empty string fails this check and
     * the two below.
     */
    public boolean isLower(String yourString) {
        String expression = ".*[a-z].*";
        return yourString.matches(expression);
    }

    public boolean isUpper(String yourString) {
        String expression = ".*[A-Z].*";
        return yourString.matches(expression);
    }
    /**
     * Only the ASCII digits 0 to 9 count.
     */
    public boolean isNumeric(String yourString) {
        String expression = ".*[0-9].*";
        return yourString.matches(expression);
    }


    private void updateQBUser(){
        // The shared signed-in QBUser is edited in place before it is sent.
        final QBUser qbUser = UserHolder.getInstance().getSignInQbUser();

        String newCustomData = UserHolder.getInstance().changedCustomData(null, 3);

        qbUser.setCustomData(newCustomData);
        qbUser.setPassword(_strNewPwd);
        // The old password must be read from Utils._objPersonInfo before the next line overwrites
        // it; swapping the two lines would send the new password as the old one.
        qbUser.setOldPassword(Utils._objPersonInfo.getPassword());
        Utils._objPersonInfo.setPassword(_strNewPwd);

        // The call is asynchronous, and the dialog stays shown until one of the two callbacks
        // dismisses it.
        QBUsers.updateUser(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                // On success, the returned user replaces the held one and both user records are
                // written to shared preferences before the listener gets ITEM_PASSWORD_SAVE.
                _objProgressDialog.dismiss();
                UserHolder.getInstance().setSignInQbUser(qbUser);
                SharedPreferencesUtil.saveQbUser(qbUser);
                SharedPreferencesUtil.saveServerUser(Utils._objPersonInfo);
                _objItemClickListener.onClick(ITEM_PASSWORD_SAVE);
            }

            @Override
            public void onError(QBResponseException e) {
                // On error only the dialog is closed; no code goes to the listener.
                _objProgressDialog.dismiss();
            }
        });

    }

    /**
     * Run with the request address as its first argument, the task shows the dialog, posts the
     * form off the main thread and parses the JSON reply in onPostExecute.
     */
    private class ChangePasswordAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            _objProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responsee = null;
            // params[0] is passed to HttpClientWritten as its target, and the form parts below are
            // named "email" and "password".
            HttpClientWritten client = new HttpClientWritten(params[0], getActivity());

            try {
                client.connectForMultipart();
                client.addFormPart("email", _strEmail);
                client.addFormPart("password", _strNewPwd);
            } catch (Exception e) {
                _objProgressDialog.dismiss();
                e.printStackTrace();
            }

            // This block is separate from the one above, so finishMultipart is still tried after a
            // failure there. If anything here throws, the result stays null and onPostExecute
            // shows the generic message.
            try {
                client.finishMultipart();
                responsee = client.getResponse();
            } catch (Exception e) {
                _objProgressDialog.dismiss();
                e.printStackTrace();
            }

            return responsee;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply must be a JSON object with a string "code". "success" moves on to
            // updateQBUser with the dialog still up, "fail" shows the server's "error" text, and
            // anything else shows a generic message. A missing key throws JSONException, which
            // only closes the dialog.
            if (result != null) {
                try {
                    JSONObject userInfo = new JSONObject(result);
                    String code = userInfo.getString("code");
                    if (code != null && code.equals("success")) {
                        updateQBUser();
                    } else if (code.equals("fail")) {
                        _objProgressDialog.dismiss();
                        Toast.makeText(getActivity(), userInfo.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        _objProgressDialog.dismiss();
                        Toast.makeText(getActivity(), "Server problem try again", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    _objProgressDialog.dismiss();

                    e.printStackTrace();
                }
            } else {
                _objProgressDialog.dismiss();
                Toast.makeText(getActivity(), "Server problem try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session opens here and ends in onStop, pairing each start with one end.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
