/*
 * Shows a confirmation popup after a reset code has been requested and passes the email through to
 * the next step. The email arrives as an intent extra from ResetPasswordActivity. Okay opens
 * ResetConfirmActivity with that same extra and finishes this screen, so Back from the confirm
 * screen does not land here.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

public class ResetPwdPopUpActivity extends Activity {

    private ImageView _imgPopupBg = null;
    private Button _btnOkay = null;
    private String _strEmail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_popup);

        // The activity needs an "email" extra; the value is only held here and forwarded on, never
        // shown.
        _strEmail = getIntent().getExtras().getString("email");

        _imgPopupBg = (ImageView)findViewById(R.id.id_reset_pwd_popup_bg);
        _btnOkay = (Button)findViewById(R.id.id_reset_pwd_popup_okay);


        // for resize
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) _imgPopupBg.getLayoutParams();
        // The background and the button are placed in scaled layout units; with a rate of 0.5 the
        // popup is 270 × 136 px at (52, 215), with 52.5 truncated to 52.
        params1.width = (int) (Utils._fRateCommon * 540);
        params1.height = (int) (Utils._fRateCommon * 272);
        params1.leftMargin = (int) (Utils._fRateCommon * 105);
        params1.topMargin = (int) (Utils._fRateCommon * 431);
        _imgPopupBg.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) _btnOkay.getLayoutParams();
        params2.width = (int) (Utils._fRateCommon * 250);
        params2.height = (int) (Utils._fRateCommon * 76);
        params2.leftMargin = (int) (Utils._fRateCommon * 255);
        params2.topMargin = (int) (Utils._fRateCommon * 600);
        _btnOkay.setLayoutParams(params2);

        _btnOkay.setTypeface(Utils._objFontVeraSeBd);
        _btnOkay.setTextSize(Utils._fFontSize);

        _btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the email on under the same "email" key, which ResetConfirmActivity reads
                // in onCreate.
                Intent intent = new Intent(ResetPwdPopUpActivity.this,ResetConfirmActivity.class);
                intent.putExtra("email",_strEmail);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                ResetPwdPopUpActivity.this.finish();
            }
        });
    }


    @Override
        public void onStart()
        {
               // Starts the analytics session that onStop ends, matching the other reset screens.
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
