/*
 * Hosts a set of settings pages as child fragments inside one container view and swaps them with
 * fragment transactions when the child pages report clicks. Inner listener classes take each
 * page's callbacks and choose the next page. The code in _nCurrentFragment tells the back-key
 * handler in onResume which parent page to show. Static fields in Utils carry state between pages,
 * such as the selected friend and a one-shot flag that opens contacts first. Logout shows a
 * confirmation dialog, then posts to a server logout script on a background task, signs out of
 * QuickBlox, clears cached friend lists and opens the login screen.
 */
package com.it.lupup.Fragment.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Fragment.InviteFragments.FriendInviteFragment;
import com.it.lupup.Fragment.InviteFragments.FriendInviteSendFragment;
import com.it.lupup.Helper.ContactFriend;
import com.it.lupup.Helper.NearFriend;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.core.utils.Toaster;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingContainer extends Fragment {
    // Made with this fragment, so that the screens that onCreate restores find them in their
    // onAttach.
    SettingFragmentListener _objSettingFragmentListener = new SettingFragmentListener();
    /**
     * Created only when the terms page is opened, so it stays null until then.
     */
    TermsAndConditionsListener _objTermsAndConditionsListener;
    /**
     * Replaced with a fresh instance every time the profile editor is shown, whether by a click, a
     * back key or the password page.
     */
    SettingEditProfileListener _objEditProfileListener;
    /**
     * Replaced with a fresh instance each time the password page is opened from the profile
     * editor.
     */
    SettingPasswordListener _objSettingPasswordListener;
    /**
     * One instance is shared by every contact page this container opens, including the one opened
     * straight from onCreateView.
     */
    SettingContactListender _objSettingContactListender = new SettingContactListender();
    /**
     * Passed to every invite page created here, whether it is reached from contacts or by
     * cancelling on the send page.
     */
    public OnBackClickListener _objBackClickListener = new OnBackClickListener();
    /**
     * Passed to every send page, which is created from the invite page's send action.
     */
    public FragmentSendListener _objFragmentSendListener = new FragmentSendListener();

    /**
     * Page code read by the back-key handler: 0 is main settings, 1 terms, 2 profile editor and 3
     * password. The contact, invite and send pages never set it, so on those pages it keeps the
     * last value set (0 when they are reached from main settings).
     */
    private int _nCurrentFragment;
    /**
     * Kept in a field because the button listeners are made before the dialog exists and read this
     * field only when clicked. Each call of logoutConfirmDialog overwrites it.
     */
    private Dialog _dialogDelete;

    public final static int CONST_CONTACT = 0x100;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * exist.
     */
    public SettingContainer() {

    }

    /**
     * The arguments bundle is empty; the state other than the listeners of the screens that it
     * restores is set up in onCreateView.
     */
    public static SettingContainer newInstance() {
        SettingContainer fragment = new SettingContainer();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_container, container, false);

        // Starts at 0 even when the contact page is shown below, because contacts has no page code
        // of its own.
        _nCurrentFragment = 0;
        Fragment fragment;

        // Clears the shared changed-password value each time this view is built.
        Utils._changedPassword = "";

        // One-shot flag: it is reset before the page is shown, so the next view creation opens
        // main settings unless other code sets the flag again.
        if (Utils._bCallContact == true){
            Utils._bCallContact = false;
            fragment = SettingContact.newInstance(_objSettingContactListender);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
            // Every swap in this class is pushed on the back stack, but the back-key handler in
            // onResume replaces pages itself instead of popping this stack.
            transaction.addToBackStack(null);
            transaction.replace(R.id.id_setting_container, fragment,"").commit();
        }
        else{
            // Uses the listener created with the field, which onAttach of a restored main page
            // also relies on.
            fragment = SettingFragment.newInstance(_objSettingFragmentListener);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.replace(R.id.id_setting_container, fragment, "").commit();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view must be focusable and hold focus for its own key listener to run; while a child
        // view holds focus, key events go to that child instead.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
               // Only the release of the back key acts, so one press changes the page once; the
               // matching key-down event falls through to the return false below.
               if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                   Fragment fragment;
                   // Trace: on the password page (3) back shows the profile editor and sets 2; a
                   // second press takes case 2 to main settings and sets 0; a third press matches
                   // no case.
                   switch (_nCurrentFragment) {
                       case 1:
                           // Reuses the current main-page listener instead of making a new one, as
                           // the other return paths do.
                           fragment = SettingFragment.newInstance(_objSettingFragmentListener);
                           FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                           transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                           transaction.addToBackStack(null);
                           transaction.replace(R.id.id_setting_container, fragment, "").commit();
                           _nCurrentFragment = 0;
                           return true;

                       case 2:
                           fragment = SettingFragment.newInstance(_objSettingFragmentListener);
                           transaction = getChildFragmentManager().beginTransaction();
                           transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                           transaction.addToBackStack(null);
                           transaction.replace(R.id.id_setting_container, fragment, "").commit();
                           _nCurrentFragment = 0;
                           return true;

                       case 3:
                           // The profile editor is rebuilt with a fresh listener, and the code
                           // steps down to 2 so the next back press goes to main settings.
                           _objEditProfileListener = new SettingEditProfileListener();
                           fragment = SettingEditProfile.newInstance(_objEditProfileListener);
                           transaction = getChildFragmentManager().beginTransaction();
                           transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                           transaction.addToBackStack(null);
                           transaction.replace(R.id.id_setting_container, fragment, "").commit();
                           _nCurrentFragment = 2;
                           return true;
                   }
                   // The back key is consumed even on the main settings page
                   return true;
               }

               // Other keys and key-down events are left to the rest of the view hierarchy.
               return false;
            }
        });
    }

    /**
     * Handles clicks on the main settings page: terms, contacts, sharing through WhatsApp, and
     * the profile editor (the avatar).
     */
    public class SettingFragmentListener implements SettingFragment.OnItemClickListener {

        @Override
        public void onClick(int nSelIndex) {
            Fragment fragment;
            // nSelIndex is one of the SettingFragment item constants; any other value leaves the
            // page as it is.
            switch (nSelIndex) {
                case SettingFragment.ITEM_TERMS_AND_CONDITIONS:
                    _objTermsAndConditionsListener = new TermsAndConditionsListener();
                    fragment = SettingTermsAndCondition.newInstance(_objTermsAndConditionsListener);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    // Code 1 makes the back key return from terms to main settings.
                    _nCurrentFragment = 1;
                    break;

                case SettingFragment.ITEM_CONTACTS:
                    // _nCurrentFragment is left unchanged, so back on this page goes by the value
                    // set before it.
                    fragment = SettingContact.newInstance(_objSettingContactListender);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    break;

                case SettingFragment.ITEM_WHATS_APP:
                    // The package manager is used here only to check that WhatsApp is installed
                    // before building the share.
                    PackageManager pm = getActivity().getPackageManager();

                    try {
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.setType("text/plain");
                        String text = "YOUR TEXT HERE";
                        //Check if package exists or not. If not then code
                        //in catch block will be called
                        pm.getPackageInfo("com.whatsapp",
                                PackageManager.GET_META_DATA);
                        // Restricting the intent to the WhatsApp package makes the chooser offer
                        // only that app.
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(waIntent, "Share with"));
                    } catch (PackageManager.NameNotFoundException e) {
                        // Reached only when the getPackageInfo call above throws, so no share is
                        // started.
                        Toast.makeText(getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case SettingFragment.ITEM_AVATAR:
                    // A fresh listener goes with each new profile editor page.
                    _objEditProfileListener = new SettingEditProfileListener();
                    fragment = SettingEditProfile.newInstance(_objEditProfileListener);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    // Code 2 makes the back key return from the profile editor to main settings.
                    _nCurrentFragment = 2;

                    break;
            }
        }
    }

    /**
     * The terms page asks to return to main settings.
     */
    public class TermsAndConditionsListener implements SettingTermsAndCondition.OnItemClickListener {

        @Override
        public void onClick(int nSelIndex) {
            Fragment fragment;
            switch (nSelIndex) {
                case SettingTermsAndCondition.ITEM_TERMS_AND_CONDITIONS_BACK:
                    // Replaces the shared main-page listener; the new main page gets this
                    // instance.
                    _objSettingFragmentListener = new SettingFragmentListener();
                    fragment = SettingFragment.newInstance(_objSettingFragmentListener);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    _nCurrentFragment = 0;
                    break;
            }
        }
    }

    /**
     * The password button opens the password page and logout asks to confirm.
     */
    public class SettingEditProfileListener implements SettingEditProfile.OnItemClickListener {

        @Override
        public void onClick(int nSelIndex) {
            Fragment fragment;
            FragmentTransaction transaction;
            switch (nSelIndex) {
                // Opens the password page and sets code 3 so that back returns to this editor.
                case SettingEditProfile.ITEM_PROFILE_PWD:
                    _objSettingPasswordListener = new SettingPasswordListener();
                    fragment = SettingPassword.newInstance(_objSettingPasswordListener);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    _nCurrentFragment = 3;
                    break;

                case SettingEditProfile.ITEM_PROFILE_LOGOUT:
                    // Logout does not change the page; the dialog decides whether processLogout
                    // runs.
                    logoutConfirmDialog();
                    break;
            }
        }
    }

    /**
     * Both back and save return to the profile editor.
     */
    public class SettingPasswordListener implements SettingPassword.OnItemClickListener {

        @Override
        public void onClick(int nSelIndex) {
            Fragment fragment;
            FragmentTransaction transaction;
            switch (nSelIndex) {
                // Back and save take the same path: the editor is rebuilt with a fresh listener
                // and the code returns to 2.
                case SettingPassword.ITEM_PASSWORD_BACK:
                    _objEditProfileListener = new SettingEditProfileListener();
                    fragment = SettingEditProfile.newInstance(_objEditProfileListener);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    _nCurrentFragment = 2;
                    break;

                case SettingPassword.ITEM_PASSWORD_SAVE:
                    _objEditProfileListener = new SettingEditProfileListener();
                    fragment = SettingEditProfile.newInstance(_objEditProfileListener);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    _nCurrentFragment = 2;
                    break;
            }
        }
    }

    /**
     * Handles selections on the contact page; one instance serves every contact page this
     * container opens.
     */
    public class SettingContactListender implements SettingContact.OnItemClickListener {

        @Override
        public void onClick(FriendInfo friendInfo) {
            Fragment fragment;
            FragmentTransaction transaction;

            // A null friend means the contact page asked to go back, so main settings is shown. A
            // non-null friend is also stored in Utils._objFriendInfo, which the invite-send page
            // (ITEM_INVITE_SEND) and its back action (ITEM_SEND_INVITE_CANCEL) read later.
            if (friendInfo != null){
                Utils._objFriendInfo = friendInfo;
                // The invite page gets the shared back listener and the selected friend;
                // _nCurrentFragment is not changed.
                fragment = FriendInviteFragment.newInstance(_objBackClickListener, friendInfo);
                transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                transaction.addToBackStack(null);
                transaction.replace(R.id.id_setting_container, fragment,"").commit();
            }
            else{
                _objSettingFragmentListener = new SettingFragmentListener();
                fragment = SettingFragment.newInstance(_objSettingFragmentListener);
                transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.id_setting_container, fragment,"").commit();
                // Set to 0 so the back key on main settings matches no case.
                _nCurrentFragment = 0;
            }
        }
    }

    /**
     * Handles actions from the friend invite page: back goes to contacts and send opens the send
     * page for the friend stored in Utils._objFriendInfo.
     */
    public class OnBackClickListener implements FriendInviteFragment.OnBackClickListener {
        @Override
        public void onClick(int nSel) {
            Fragment fragment;
            FragmentTransaction transaction;

            switch (nSel){
                case FriendInviteFragment.ITEM_INVITE_BACK:
                    // Returns to contacts with the shared contact listener, so picking another
                    // friend works again.
                    fragment = SettingContact.newInstance(_objSettingContactListender);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    break;

                case FriendInviteFragment.ITEM_INVITE_SEND:
                    // The friend comes from Utils._objFriendInfo, which SettingContactListender
                    // sets before the invite page is shown.
                    fragment = FriendInviteSendFragment.newInstance(_objFragmentSendListener, Utils._objFriendInfo);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    break;
            }
        }
    }


    /**
     * Handles actions from the invite send page: cancel returns to the invite page for the stored
     * friend and a sent invite returns to contacts.
     */
    public class FragmentSendListener implements FriendInviteSendFragment.OnItemClickListener{
        @Override
        public void onClick(int nSel) {
            Fragment fragment;
            FragmentTransaction transaction;

            switch (nSel){
                case FriendInviteSendFragment.ITEM_SEND_INVITE_CANCEL:
                    // Rebuilds the invite page from the stored friend, since this listener holds
                    // no friend of its own.
                    fragment = FriendInviteFragment.newInstance(_objBackClickListener, Utils._objFriendInfo);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    break;

                case FriendInviteSendFragment.ITEM_SEND_INVITE:
                    // After a sent invite the contact list is shown again, sliding back to the
                    // left.
                    fragment = SettingContact.newInstance(_objSettingContactListender);
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.id_setting_container, fragment,"").commit();
                    break;
            }
        }
    }

    /**
     * Builds and shows the logout confirmation from a layout. Sizes are pixel values scaled by
     * Utils._fRateCommon and truncated by the int cast. With a rate of 0.5, the background is 315
     * by 150 and each button is 123 by 38 at top 100; yes sits at left 15 and no at left 177. With
     * a rate of 0.75, 246 becomes 184.5, which truncates to 184.
     */
    private void logoutConfirmDialog(){
        LayoutInflater factory = LayoutInflater.from(this.getActivity());
        final View deleteDialogView = factory.inflate(R.layout.logout_confirm, null);

        ImageView imgBackground = (ImageView) deleteDialogView.findViewById(R.id.id_logout_dialog_bg);
        Button btnYes = (Button) deleteDialogView.findViewById(R.id.id_logout_dialog_btn_ok);
        Button btnNo = (Button) deleteDialogView.findViewById(R.id.id_logout_dialog_btn_no);

        // The casts require the background and both buttons to have FrameLayout parents; any other
        // parent type throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgBackground.getLayoutParams();
        params.width   = (int)(630 * Utils._fRateCommon);
        params.height  = (int)(300 * Utils._fRateCommon);
        imgBackground.setLayoutParams(params);


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)btnYes.getLayoutParams();
        layoutParams.width    = (int)(246 * Utils._fRateCommon);
        layoutParams.height   = (int)( 76 * Utils._fRateCommon);
        layoutParams.leftMargin  = (int)( 30 * Utils._fRateCommon);
        layoutParams.topMargin  = (int)( 200 * Utils._fRateCommon);

        btnYes.setLayoutParams(layoutParams);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The dialog is dismissed before logout starts; the screen changes only later, in
                // the sign-out callback.
                _dialogDelete.dismiss();
                processLogout();
            }
        });

        layoutParams = (FrameLayout.LayoutParams)btnNo.getLayoutParams();
        layoutParams.width    = (int)(246 * Utils._fRateCommon);
        layoutParams.height   = (int)( 76 * Utils._fRateCommon);
        // At scale 1 the yes button spans 30 to 276 and no spans 354 to 600, both within the
        // 630-wide background.
        layoutParams.leftMargin  = (int)( 354 * Utils._fRateCommon);
        layoutParams.topMargin  = (int)( 200 * Utils._fRateCommon);

        btnNo.setLayoutParams(layoutParams);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                _dialogDelete.dismiss();
            }
        });

        // Created after the button listeners are set, which works because those listeners read
        // _dialogDelete only when clicked.
        _dialogDelete = new Dialog(this.getActivity());
        _dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialogDelete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent background
        _dialogDelete.setContentView(deleteDialogView);

        // Not cancelable, so the back key and touches outside the dialog cannot close it; only the
        // two buttons can.
        _dialogDelete.setCancelable(false);
        _dialogDelete.show();
    }


    /**
     * Starts two independent steps: the server logout request on a background task, whose result
     * is ignored, and the QuickBlox sign-out. Neither waits for the other, and only a successful
     * sign-out leads to the login screen.
     */
    private void processLogout(){
        // The request URL is Utils._serverAddress with the script name appended.
        new LogoutAsync().execute(new String[]{Utils._serverAddress + "logout.php"});
        QBUsers.signOut(new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
                // Removes the stored QuickBlox user, so this session's user is not kept in shared
                // preferences.
                SharedPreferencesUtil.removeQbUser();
                // The next user on this phone loads their own contacts and nearby friends.
                ContactFriend.getInstance().clear();
                NearFriend.getInstance().clear();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
                // Finishing the current activity means back from the login screen does not return
                // to these settings.
                getActivity().finish();
            }

            @Override
            public void onError(QBResponseException e) {
                // On failure the user stays on this screen and sees the error list from the
                // response in a long toast.
                Toaster.longToast(e.getErrors().toString());
            }
        });
    }

    /**
     * Posts the current user's email and the time as multipart form fields and returns the
     * response text, or null if finishing or reading the request throws.
     */
    private class LogoutAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg) {

            // Uses the default locale and time zone and keeps minutes but drops seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentDate = sdf.format(new Date());

            String res = null;
            HttpClientWritten client = new HttpClientWritten(arg[0], getActivity());
            try {
                client.connectForMultipart();
                client.addFormPart("email", Utils._objPersonInfo.getFriendEmail());
                client.addFormPart("date", currentDate);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                client.finishMultipart();
                // res stays null when either call throws.
                res = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;

        }

        @Override
        protected void onPostExecute(String res) {

        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Starts an analytics session, with the key read from string resources; onStop ends it.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop(){
        super.onStop();
        // Ends the session begun in onStart, so each start is paired with a stop.
        FlurryAgent.onEndSession(getActivity());
    }
}
