/*
 * Shows one pending invitation from a friend (name, age, occupation, education, interest, avatars
 * and the invitation message) and lets the user accept or decline it. newInstance packs the
 * FriendInfo fields into the arguments Bundle, onCreate unpacks them into the string fields, and
 * onCreateView scales the layout and fills the views. Accept or Decline disables both buttons,
 * tells the parent's listener with ITEM_INVITE_ACCEPTT or ITEM_INVITE_DECLINE, stores the choice
 * in _strState and posts it with a RegisterAsync. The fragment must sit inside a ChatContainer,
 * whose listener onAttach takes.
 */
package com.it.lupup.Fragment.Chatting;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Adapter.FriendImageAdapter;
import com.it.lupup.CustomWidget.CirclePageIndicator;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OpenInvitation extends Fragment {
    /**
     * Codes passed to OnInvitationListener.onClick to tell the parent which button was pressed.
     */
    public static final int ITEM_INVITE_ACCEPTT	= 700;
    public static final int ITEM_INVITE_DECLINE	= 701;

    /**
     * Each instance keeps its own listener and friend. The friend also travels in the arguments
     * Bundle, so a re-created instance gets it back; onAttach takes the listener again from the
     * parent ChatContainer.
     */
    OnInvitationListener _objInvitationListener;
    FriendInfo _objFriendInfo;

    /**
     * Filled by onCreate from the arguments Bundle and shown by onCreateView; _strLogin keys each
     * avatar page.
     */
    private String _strName;
    private String _strLogin;
    private String _strAge;
    private int _nFriendId;
    private String _strOccupation;
    private String _strEducation;
    private String _strInterest;
    private String _strMessage;

    /**
     * Set by a button handler just before RegisterAsync runs, then read on its worker thread as
     * the posted state, either accepted or declined.
     */
    private String _strState;
    private int _nAvatarCount;

    private EditText _edtInvitationMessage;

    private Button _btnDecline;
    private Button _btnAccept;

    private ViewPager _objViewPager;
    private CirclePageIndicator _objPageIndicator;
    private ArrayList<String> _objIndicator;


    /**
     * Implemented by the parent container; onClick receives ITEM_INVITE_ACCEPTT or
     * ITEM_INVITE_DECLINE.
     */
    public interface OnInvitationListener {
        public void onClick(int nItem);
    }

    /**
     * Display fields and the FriendInfo go into the arguments Bundle for onCreate to read back.
     * "email" is stored but never read in this class.
     */
    public static OpenInvitation newInstance(OnInvitationListener invitationListener, FriendInfo friendInfo)
    {
        OpenInvitation fragment = new OpenInvitation();
        Bundle args = new Bundle();
        args.putString("name", friendInfo.getFriendName());
        args.putString("login", friendInfo.getFriendLogin());
        args.putString("age", friendInfo.getFriendAge());
        args.putString("id", friendInfo.getFriendId());
        args.putString("email", friendInfo.getFriendEmail());
        args.putString("occupation", friendInfo.getFriendOccupation());
        args.putString("education", friendInfo.getFriendEducation());
        args.putString("interest", friendInfo.getFriendInterest());
        args.putInt("avatar_count", friendInfo.getAvatarCount());
        args.putString("message", friendInfo.getMessage());
        args.putSerializable("friend", friendInfo);
        fragment._objInvitationListener = invitationListener;

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor; the data then comes
     * back from the arguments.
     */
    public OpenInvitation(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only for an instance not made by newInstance; in that case every
        // field keeps its default.
        if (getArguments() != null) {
            _strName = getArguments().getString("name");
            _strLogin = getArguments().getString("login");
            _strAge = getArguments().getString("age");
            _strOccupation = getArguments().getString("occupation");
            _strEducation = getArguments().getString("education");
            _strInterest = getArguments().getString("interest");

            _nAvatarCount = getArguments().getInt("avatar_count");
            // The id travels as a String; parseInt throws NumberFormatException if it is null or
            // not a decimal integer, and that exception stops onCreate.
            _nFriendId = Integer.parseInt(getArguments().getString("id"));
            _strMessage = getArguments().getString("message");
            _objFriendInfo = (FriendInfo) getArguments().getSerializable("friend");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the parent fragment is a ChatContainer, or the cast throws; with no parent
        // at all, getParentFragment gives null. Taking the listener here means a re-created
        // instance also gets one, not only an instance made by newInstance.
        _objInvitationListener = ((ChatContainer) getParentFragment())._objOpenInvitationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_open_invitation, container, false);
        TextView txtName = (TextView) root_view.findViewById(R.id.id_open_invitation_friend_name);
        TextView txtAge = (TextView) root_view.findViewById(R.id.id_open_invitation_friend_age);
        TextView txtOccupation = (TextView) root_view.findViewById(R.id.id_open_invitation_friend_occupation);
        TextView txtEducation = (TextView) root_view.findViewById(R.id.id_open_invitation_friend_education);
        TextView txtInterest = (TextView) root_view.findViewById(R.id.id_open_invitation_friend_interest);
        _edtInvitationMessage = (EditText) root_view.findViewById(R.id.id_open_invite_message);

        _objViewPager = (ViewPager) root_view.findViewById(R.id.id_open_invitation_avater_page);
        _objPageIndicator = (CirclePageIndicator) root_view.findViewById(R.id.id_open_invitation_indicator);

        _objIndicator = new ArrayList<String>();

        _btnDecline = (Button) root_view.findViewById(R.id.id_open_invitation_decline);
        _btnAccept = (Button) root_view.findViewById(R.id.id_open_invitation_accept);
        // Sizes are design units scaled to pixels by the Utils rates, and the int cast truncates.
        // For example, with _fRateCommon at 1.5 the 246 by 76 button becomes 369 by 114 pixels.
        // Horizontal margins use _fRateWidth and the other values use _fRateCommon.
        LayoutParams param = (LayoutParams) _btnDecline.getLayoutParams();
        param.width = (int) (246.0f * Utils._fRateCommon);
        param.height = (int) (76.0f * Utils._fRateCommon);
        param.leftMargin = (int) (61.0f * Utils._fRateWidth);
        param.topMargin = (int) (1056.0f * Utils._fRateCommon);
        _btnDecline.setLayoutParams(param);

        param = (LayoutParams) _btnAccept.getLayoutParams();
        param.width = (int) (246.0f * Utils._fRateCommon);
        param.height = (int) (76.0f * Utils._fRateCommon);
        param.leftMargin = (int) (443.0f * Utils._fRateWidth);
        param.topMargin = (int) (1056.0f * Utils._fRateCommon);
        _btnAccept.setLayoutParams(param);

        // The casts to RelativeLayout.LayoutParams assume each of these views sits in a
        // RelativeLayout; any other parent makes them throw ClassCastException.
        RelativeLayout container_layout = (RelativeLayout) root_view.findViewById(R.id.id_open_invitation_container);
        param = (LayoutParams) container_layout.getLayoutParams();
        param.width = (int) (482.0f * Utils._fRateWidth);
        param.height = (int) (656.0f * Utils._fRateCommon);
        param.leftMargin = (int) (134.0f * Utils._fRateWidth);
        param.topMargin = (int) (50.0f * Utils._fRateCommon);
        container_layout.setLayoutParams(param);

        txtName.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
        txtAge.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
        txtOccupation.setTypeface(Utils._objFontVeraSeBd);
        txtEducation.setTypeface(Utils._objFontVeraSeBd);
        txtInterest.setTypeface(Utils._objFontVeraSeBd);

        txtName.setTextSize(Utils._fFontSize);
        txtAge.setTextSize(Utils._fFontSize);
        txtOccupation.setTextSize(Utils._fFontSize_20);
        txtEducation.setTextSize(Utils._fFontSize_20);
        txtInterest.setTextSize(Utils._fFontSize_20);

        _edtInvitationMessage.setTypeface(Utils._objFontVeraSeBd);
        _edtInvitationMessage.setTextSize(Utils._fFontSize);
        _edtInvitationMessage.setText(_strMessage);
        // Disabled so the received message is shown read-only.
        _edtInvitationMessage.setEnabled(false);
        param = (LayoutParams) _edtInvitationMessage.getLayoutParams();
        param.width = (int) (628.0f * Utils._fRateWidth);
        param.height = (int) (235.0f * Utils._fRateCommon);
        param.leftMargin = (int) (61.0f * Utils._fRateWidth);
        param.topMargin = (int) (756.0f * Utils._fRateCommon);
        _edtInvitationMessage.setLayoutParams(param);

        txtName.setText(_strName);
        // The age gets its own text view with a comma prefix, so an age of 27 shows as ", 27"
        // after the name.
        txtAge.setText(", " + _strAge);
        txtOccupation.setText(_strOccupation);
        txtEducation.setText(_strEducation);
        txtInterest.setText(_strInterest);
        // One pager page per avatar, each keyed by the friend's login
        switch (_nAvatarCount) {
            case 1:
                _objIndicator.add(_strLogin);
                break;
            case 2:
                _objIndicator.add(_strLogin);
                _objIndicator.add(_strLogin);
                break;
            case 3:
                _objIndicator.add(_strLogin);
                _objIndicator.add(_strLogin);
                _objIndicator.add(_strLogin);
                break;
        }
        
        // Any avatar count other than 1, 2 or 3 leaves the list empty, so the pager has no pages.
        // The indicator is bound only after the adapter is set.
        _objViewPager.setAdapter(new FriendImageAdapter(getActivity(), _objIndicator));
        _objPageIndicator.setViewPager(_objViewPager);

        _btnDecline.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons are disabled first so that a second tap cannot fire another
                // callback or request; nothing in this class enables them again.
                _btnAccept.setEnabled(false);
                _btnDecline.setEnabled(false);

                // The parent is notified before the request starts, so it does not wait for the
                // server reply.
                _objInvitationListener.onClick(ITEM_INVITE_DECLINE);

                // Must be set before execute, because doInBackground reads _strState on the worker
                // thread.
                _strState = "declined";
                new RegisterAsync().execute(Utils._serverAddress + "registerRequest.php");
            }
        });

        _btnAccept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _btnAccept.setEnabled(false);
                _btnDecline.setEnabled(false);

                _objInvitationListener.onClick(ITEM_INVITE_ACCEPTT);
                _strState = "accepted";
                new RegisterAsync().execute(Utils._serverAddress + "registerRequest.php");
            }
        });

        return root_view;
    }

    @Override
    public void onStart() {
    	super.onStart();
        // Flurry sessions follow the fragment's start and stop, each tied to the hosting activity.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
    	super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    
    /**
     * Posts the chosen state to the server as a multipart form; the result is returned but not
     * used.
     */
    private class RegisterAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
        	HttpClientWritten request;
        	// Timestamp to the minute, in the device's default time zone.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentDate = sdf.format(new Date());
            
            String strResult = null;
            request = new HttpClientWritten(params[0], getActivity());

            try {
            	request.connectForMultipart();
            	// The sender is the friend from the invitation and the recipient is the person
            	// held in Utils._objPersonInfo.
            	request.addFormPart("from", _objFriendInfo.getFriendName());
            	request.addFormPart("to", Utils._objPersonInfo.getFriendName());
            	request.addFormPart("state", _strState);
            	request.addFormPart("date", currentDate);

            }
            catch (Exception e) {
                // A failure while connecting or adding parts is only printed, and the second block
                // still tries to finish and read the response.
                e.printStackTrace();
            }

            try {
                request.finishMultipart();
                strResult = request.getResponse();
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Null when finishing or reading the response threw.
            return strResult;
        }

        /**
         * The response is ignored, and nothing on screen changes after the request.
         */
        @Override
        protected void onPostExecute(String result) {

        }
    }
}
