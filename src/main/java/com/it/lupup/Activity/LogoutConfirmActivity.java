/*
 * Asks the user to confirm logging out in a scaled box with Yes and No buttons. Yes shows a
 * spinner while QuickBlox signs the user out. On success it opens LoginActivity and closes this
 * screen; on error it only hides the spinner and stays here. No simply closes the screen with a
 * fade. The Flurry session is started in onStart and ended in onStop.
 */
package com.it.lupup.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;

public class LogoutConfirmActivity extends Activity
{
    private Button _btnYes;
    private Button _btnNo;
    private ProgressDialog _objProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_confirm);

        _btnYes = (Button)findViewById(R.id.id_edit_profile_logout_yes);
        _btnNo = (Button)findViewById(R.id.id_edit_profile_logout_no);

        _btnNo.setTextSize(Utils._fFontSize);
        _btnNo.setTypeface(Utils._objFontVeraSeBd);
        _btnYes.setTextSize(Utils._fFontSize);
        _btnYes.setTypeface(Utils._objFontVeraSeBd);

        LinearLayout mLogoutContainer = (LinearLayout)findViewById(R.id.id_edit_profile_logout_container);
        // These casts hold only if the container sits in a FrameLayout and each button sits in a
        // RelativeLayout. Values are design units times Utils._fRateCommon, so at a rate of 2 the
        // box is 1200 by 604 pixels, offset 150 from the left and 834 from the top.
        FrameLayout.LayoutParams FrameLayoutParam = (FrameLayout.LayoutParams)mLogoutContainer.getLayoutParams();
        FrameLayoutParam.width = (int)(600*Utils._fRateCommon);
        FrameLayoutParam.height = (int)(302*Utils._fRateCommon);
        FrameLayoutParam.leftMargin = (int)(75*Utils._fRateCommon);
        FrameLayoutParam.topMargin = (int)(417*Utils._fRateCommon);
        mLogoutContainer.setLayoutParams(FrameLayoutParam);

        // Only width and height are overridden for the buttons; their placement stays as the
        // layout defines it.
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)_btnYes.getLayoutParams();
        layoutParams.width = (int)(246*Utils._fRateCommon);
        layoutParams.height = (int)(76*Utils._fRateCommon);

        _btnYes.setLayoutParams(layoutParams);

        layoutParams =(RelativeLayout.LayoutParams)_btnNo.getLayoutParams();
        layoutParams.width = (int)(246*Utils._fRateCommon);
        layoutParams.height = (int)(76*Utils._fRateCommon);

        _btnNo.setLayoutParams(layoutParams);

        _btnYes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The dialog is created at the end of onCreate, after this listener is set. A
                // click can only arrive once onCreate has returned, so the dialog exists by then.
                _objProgressDialog.show();
                QBUsers.signOut(new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid, Bundle bundle) {
                        _objProgressDialog.dismiss();
                        Intent intent = new Intent(LogoutConfirmActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
                        finish();
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        // Only hides the spinner; the user stays on this screen and can press Yes
                        // again.
                        _objProgressDialog.dismiss();
                    }
                });
            }
        });

        _btnNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
                // Called after finish() so the fade replaces the default closing animation; both
                // arguments use the fade-out animation.
                overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_out);
            }
        });

        _objProgressDialog = Utils.getProgressDialog(this);
        _objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void onStart(){
        super.onStart();
        FlurryAgent.onStartSession(this, this.getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop(){
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
