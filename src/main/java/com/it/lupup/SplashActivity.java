/*
 * Launch screen that measures the display, stores scale factors and font sizes in Utils for the
 * rest of the app, sizes the logo and animates its title, then starts a QuickBlox session. When
 * both a server user and a QuickBlox user are saved, the session uses the saved user and is
 * followed by an email sign-in and a chat login that opens MainActivity. With nothing saved, an
 * anonymous session is created, with retries on error. Every failure, and the anonymous path, ends
 * at LoginActivity through proceedToTheNextActivity, and each exit finishes the splash.
 */
package com.it.lupup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.chat.utils.chat.ChatHelper;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class SplashActivity extends Activity
{
	private ImageView _objLogoImage;
	private ImageView _objLogoTitle;
	
	private ProgressDialog _objProgressDialog;
	private int _nConnectCount = 0;
	
	private static final int SPLASH_DELAY = 1500;

    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		
		// Device size and scale factors go into shared Utils statics that other screens read when
		// sizing their views.
		Utils._fDeviceHeight = displaymetrics.heightPixels;
		Utils._fDeviceWidth = displaymetrics.widthPixels;
		
		Utils._fRateWidth = ((float) displaymetrics.widthPixels)/Utils._fDesignWidth;
		Utils._fRateHeight = ((float) displaymetrics.heightPixels)/Utils._fDesignHeight;
		// _fRateCommon is the smaller rate, so sizes scaled by it fit both ways. With a width rate
		// of 1.44 and a height rate of 1.2 it is 1.2, and the 223 by 207 logo becomes 267 by 248
		// px.
		Utils._fRateCommon = Utils._fRateWidth > Utils._fRateHeight ? Utils._fRateHeight : Utils._fRateWidth;
		
		// All font sizes are set to 18.0f whatever their suffix.
		Utils._fFontSize = 18.0f;
		Utils._fFontSize_15 = 18.0f;
		Utils._fFontSize_20 = 18.0f;
		Utils._fFontSize_30 = 18.0f;
		Utils._fFontSize_35 = 18.0f;
		Utils._fFontSize_40 = 18.0f;
		
		_objLogoImage = (ImageView)findViewById(R.id.id_splash_logo);
		LinearLayout.LayoutParams _objLayoutParams = (LinearLayout.LayoutParams) _objLogoImage.getLayoutParams();
		_objLayoutParams.width = (int)(223 * Utils._fRateCommon);
		_objLayoutParams.height = (int)(207 * Utils._fRateCommon);
		_objLogoImage.setLayoutParams(_objLayoutParams );
		
		_objLogoTitle = (ImageView)findViewById(R.id.id_splash_logo_title);
		_objLayoutParams = (LinearLayout.LayoutParams) _objLogoTitle.getLayoutParams();
		_objLayoutParams.width = (int)(467 * Utils._fRateCommon);
		_objLayoutParams.height = (int)(25 * Utils._fRateCommon);
		_objLogoTitle.setLayoutParams(_objLayoutParams );
		_objLogoTitle.setVisibility(View.INVISIBLE);

		// A blank profile is set first. createSession replaces it with the stored server user when
		// one is saved, and the signup screens fill it otherwise.
		Utils._objPersonInfo = new FriendInfo();
		
		_objProgressDialog = Utils.getProgressDialog(this);
		_objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Scales the title from ten times its size down to normal around its center over 300 ms.
		Animation _objAnimation = new ScaleAnimation(10,1,10,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f); 
		_objAnimation.setDuration(300);
		_objLogoTitle.setVisibility(View.VISIBLE);
		_objLogoTitle.startAnimation(_objAnimation);

        createSession();
	}

    private void createSession() {

        Utils.appendLog("Class : SplashActivity, Function : createSession");

        // The automatic sign-in path needs users in both stores; otherwise an anonymous session is
        // made and the user is sent to the login screen.
        if (SharedPreferencesUtil.hasServerUser() && SharedPreferencesUtil.hasQbUser()) {
            Utils._objPersonInfo = SharedPreferencesUtil.getServerUser();
            QBAuth.createSession(SharedPreferencesUtil.getQbUser(), new QBEntityCallback<QBSession>() {
                @Override
                public void onSuccess(QBSession qbSession, Bundle params) {
                    onSignIn(SharedPreferencesUtil.getQbUser());
                }

                @Override
                public void onError(QBResponseException e) {
                    _objProgressDialog.dismiss();
                    proceedToTheNextActivity();
                }
            });
        } else {
            QBAuth.createSession(new QBEntityCallback<QBSession>() {
                @Override
                public void onSuccess(QBSession qbSession, Bundle params) {
                    // _bSession is set only on this anonymous path.
                    Utils._bSession = true;
                    _objProgressDialog.dismiss();
                    proceedToTheNextActivity();
                }

                @Override
                public void onError(QBResponseException e) {
                    // Retry the anonymous session a few times before giving up
                    if (_nConnectCount < 3) {
                        // A retry re-enters createSession, so the stored-user check runs again.
                        createSession();
                        _nConnectCount++;
                    }
                    else {
                        // Once _nConnectCount has reached 3, the next failure shows the error text
                        // in a toast and goes on to the login screen.
                        _objProgressDialog.dismiss();
                        Toast.makeText(SplashActivity.this, String.format("Error: %s", e.toString()), Toast.LENGTH_LONG).show();
                        proceedToTheNextActivity();
                    }
                }
            });
        }
    }

    /**
     * When the chat login succeeds, the user goes straight to MainActivity with a forward slide;
     * when it fails, to the login screen.
     */
    private void QBUserLogin(final QBUser user) {
        ChatHelper.getInstance().login(user, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                _objProgressDialog.dismiss();
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                finish();
            }
            @Override
            public void onError(final QBResponseException e) {
                _objProgressDialog.dismiss();
                proceedToTheNextActivity();
            }
        });
    }


    /**
     * Signs in with the stored email and password. On success, the returned user is kept in
     * UserHolder and given the stored password before it goes to the chat login.
     */
    private void onSignIn(QBUser qbUser) {
        QBUsers.signInByEmail(qbUser.getEmail(), qbUser.getPassword(), new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                UserHolder.getInstance().setSignInQbUser(qbUser);
                qbUser.setPassword(SharedPreferencesUtil.getQbUser().getPassword());
                QBUserLogin(qbUser);
            }

            @Override
            public void onError(final QBResponseException errors) {
                _objProgressDialog.dismiss();
                proceedToTheNextActivity();
            }
        });
    }

	/**
	 * Opens LoginActivity with the default transition and finishes the splash, so the splash is
	 * not left on the back stack.
	 */
	protected void proceedToTheNextActivity()
	{
		Intent _nIntent;
		_nIntent = new Intent(this, LoginActivity.class);
		
        startActivity(_nIntent);
		finish();
	}
	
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
