/*
 * Shows the signed-in user's card next to a chosen friend's card, takes an invitation message of
 * up to 140 characters and sends the invite through a chain of QuickBlox calls. newInstance packs
 * the friend into the arguments, onCreate unpacks them, and onCreateView builds and sizes the
 * views from those values and from shared values in Utils. Pressing send starts
 * updateOtherMemberTable. Its success starts sendPushMessage, whose success starts
 * updateContactList, which finally posts a log request on a background task. Each QuickBlox
 * failure along the chain only dismisses the shared progress dialog. The parent learns of a cancel
 * or a completed send through the listener, as one of two item codes.
 */
package com.it.lupup.Fragment.InviteFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Fragment.Settings.SettingContainer;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.AnimateFirstDisplayListener;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.SystemHelper;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendInviteSendFragment extends Fragment {
	/**
	 * Codes passed to the listener: 600 when the user cancels, 601 only after the whole send chain
	 * has succeeded.
	 */
	public static final int ITEM_SEND_INVITE_CANCEL = 600;
	public static final int ITEM_SEND_INVITE = 601;
	/**
	 * Set by newInstance or by onAttach. Both the cancel button and the end of the send chain call
	 * it without a null check, so one of those two must have set it.
	 */
	OnItemClickListener _objItemClickListener;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions = SystemHelper.getDisplayImageOptions();
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	
	private ImageView _objPersonOne, _objPersonTwo;
	private TextView _txtPersonOneName, _txtPersonTwoName;
	private TextView _txtPersonOneAge, _txtPersonTwoAge;
	private TextView _txtPersonOneOccupation, _txtPersonTwoOccupation;
	private TextView _txtHint;
	private EditText _edtInviteMessage;
	private Button _btnCancel, _btnSendInvite;
	private LinearLayout _layoutOutSide;
	
	/**
	 * Last message text that was 140 characters or fewer. The text watcher writes it back when an
	 * edit would go past the limit.
	 */
	private String _strInviteMessage;
	/**
	 * Filled from the arguments in onCreate. _strMemberId picks the Member record that gets the
	 * invite, and _strFriendId is parsed as the friend's numeric user id for the push.
	 */
	private String _strName, _strLogin, _strAge, _strOccupation, _strFriendId, _strMemberId;
	private FriendInfo _objFriendInfo;
	/**
	 * Created in onCreateView and shown when sending starts. Any outcome of the chain dismisses
	 * it: success at the last step, or an error at any QuickBlox step.
	 */
	private ProgressDialog _objProgressDialog;
	
	private ArrayAdapter<String> adapter;
	
	public static interface OnItemClickListener {
	    public void onClick(int nItemId);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_invite_send, container, false);
		
		// The shared ImageLoader is set up before the two displayImage calls below use it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		_objPersonOne = (ImageView)view.findViewById(R.id.id_invite_send_person_one);
		_objPersonTwo = (ImageView)view.findViewById(R.id.id_invite_send_person_two);		
		_txtPersonOneName = (TextView)view.findViewById(R.id.id_invite_send_person_one_name);
		_txtPersonOneAge = (TextView)view.findViewById(R.id.id_invite_send_person_one_age);
		_txtPersonOneOccupation = (TextView)view.findViewById(R.id.id_invite_send_person_one_occupation);
		_txtPersonTwoName = (TextView)view.findViewById(R.id.id_invite_send_person_two_name);
		_txtPersonTwoAge = (TextView)view.findViewById(R.id.id_invite_send_person_two_age);
		_txtPersonTwoOccupation = (TextView)view.findViewById(R.id.id_invite_send_person_two_occupation);
		
		_edtInviteMessage = (EditText)view.findViewById(R.id.id_invite_send_message);
		_txtHint = (TextView)view.findViewById(R.id.id_id_invite_send_message_hint);

		_btnCancel = (Button)view.findViewById(R.id.id_invite_send_btn_cancel);
		_btnSendInvite = (Button)view.findViewById(R.id.id_invite_send_btn_send);
		_layoutOutSide = (LinearLayout)view.findViewById(R.id.id_invite_send_outside);
		
		_txtPersonOneName.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		_txtPersonOneName.setTextSize(Utils._fFontSize);
		_txtPersonOneAge.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		_txtPersonOneAge.setTextSize(Utils._fFontSize);
		_txtPersonOneOccupation.setTypeface(Utils._objFontVeraSeBd);
		_txtPersonOneOccupation.setTextSize(Utils._fFontSize);
		_txtPersonTwoName.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		_txtPersonTwoName.setTextSize(Utils._fFontSize);
		_txtPersonTwoAge.setTypeface(Utils._objFontVeraSeBd, Typeface.BOLD);
		_txtPersonTwoAge.setTextSize(Utils._fFontSize);
		_txtPersonTwoOccupation.setTypeface(Utils._objFontVeraSeBd);
		_txtPersonTwoOccupation.setTextSize(Utils._fFontSize);
		
		// Person one is the signed-in user, read from Utils._objPersonInfo. Person two is the
		// friend unpacked in onCreate, so onCreate must have run before this.
		_txtPersonOneName.setText(Utils._objPersonInfo.getFriendName());
		_txtPersonOneAge.setText(Utils._objPersonInfo.getFriendAge());
		_txtPersonOneOccupation.setText(Utils._objPersonInfo.getFriendOccupation());
		_txtPersonTwoName.setText(_strName);
		_txtPersonTwoAge.setText(_strAge);
		_txtPersonTwoOccupation.setText(_strOccupation);
		
		_objPersonOne.setScaleType(ScaleType.CENTER_CROP);
		_objPersonTwo.setScaleType(ScaleType.CENTER_CROP);
		// The photo URL is the server image address, then the login, then "_1.png"; a login of
		// "abc" gives "<address>abc_1.png". The same pattern is used for both people.
		String strPath = String.format("%s%s_1.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin());
		mImageLoader.displayImage(strPath, _objPersonOne, mOptions, mAnimateFirstListener);
		strPath = String.format("%s%s_1.png", Utils._serverImgAddress, _strLogin);
		mImageLoader.displayImage(strPath, _objPersonTwo, mOptions, mAnimateFirstListener);
		
		_edtInviteMessage.setTypeface(Utils._objFontVeraSeBd);
		_edtInviteMessage.setTextSize(Utils._fFontSize);
		
		RelativeLayout containerPersonOne = (RelativeLayout)view.findViewById(R.id.id_invite_send_person_one_container);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) containerPersonOne.getLayoutParams();
		// Sizes are design values scaled by Utils._fRateCommon. At a rate of 0.5 each card becomes
		// 151 by 207 pixels, since 151.5 is cut to 151 by the int cast.
		linearParams.width = (int)(303 * Utils._fRateCommon);
		linearParams.height = (int)(414 * Utils._fRateCommon);
		containerPersonOne.setLayoutParams(linearParams);
		
		RelativeLayout containerPersonTwo = (RelativeLayout)view.findViewById(R.id.id_invite_send_person_two_container);
		LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) containerPersonTwo.getLayoutParams();
		linearParams1.width = (int)(303 * Utils._fRateCommon);
		linearParams1.height = (int)(414 * Utils._fRateCommon);
		containerPersonTwo.setLayoutParams(linearParams1);
		
		LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams)_edtInviteMessage.getLayoutParams();
		// The box spans two card widths (2 × 303 = 606), scaled, plus a fixed 30 pixels. At a rate
		// of 0.5 that is 303 + 30 = 333 pixels wide.
		linearParams2.width = (int)(606 * Utils._fRateCommon + 30);
		linearParams2.height = (int)(235 * Utils._fRateCommon);
		_edtInviteMessage.setLayoutParams(linearParams2);
		// Gaining focus opens the soft keyboard for the message box, and losing focus closes it.
		_edtInviteMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
		    @Override  
		    public void onFocusChange(View v, boolean hasFocus) {  
		        if (hasFocus) {  		        	
		        	InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	inputManager.showSoftInput(_edtInviteMessage, InputMethodManager.SHOW_IMPLICIT);  	
		        } else {
		        	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	    imm.hideSoftInputFromWindow(_edtInviteMessage.getWindowToken(), 0);
		        }
		    }  
		});
		
		_edtInviteMessage.addTextChangedListener(new TextWatcher() 
	    {
			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// An empty box centres its content, while typed text is anchored top-left.
				if (s.length() > 0) 
	            { 
					_edtInviteMessage.setGravity(Gravity.TOP | Gravity.LEFT);
	            } else {
	            	_edtInviteMessage.setGravity(Gravity.CENTER);
	            }
				// Beyond 140 characters, restore the last accepted text
				if (s.length() > 140) 
	            { 
					// setText fires this watcher again with the restored text. That text is at
					// most 140 characters, so the else branch stores it again. Pasting 150
					// characters over a 130-character message leaves the 130 characters in place.
					_edtInviteMessage.setText(_strInviteMessage);
	            } else {
	            	_strInviteMessage = s.toString();
	            }
				// The box's own text, since the restore above replaces it and s keeps the refused one.
				_txtHint.setText(String.format("%d/140 Characters", _edtInviteMessage.getText().length()));
			}
	    });
		
		// Tapping the area outside the form only closes the keyboard; the text stays.
		_layoutOutSide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    imm.hideSoftInputFromWindow(_edtInviteMessage.getWindowToken(), 0);
			}
		});		
		
		LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams)_txtHint.getLayoutParams();
		linearParams3.width = (int)(606 * Utils._fRateCommon + 30);
		_txtHint.setLayoutParams(linearParams3);
		
		// Both buttons are scaled from their own design sizes by the same rate as the cards.
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)_btnSendInvite.getLayoutParams();
		relativeParams.width = (int)(237 * Utils._fRateCommon);
		relativeParams.height = (int)(128 * Utils._fRateCommon);
		_btnSendInvite.setLayoutParams(relativeParams);
		
		RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams)_btnCancel.getLayoutParams();
		relativeParams1.width = (int)(112 * Utils._fRateCommon);
		relativeParams1.height = (int)(125 * Utils._fRateCommon);
		_btnCancel.setLayoutParams(relativeParams1);		
		
		_btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The container reopens the card for Utils._objFriendInfo.
				Utils._objFriendInfo = _objFriendInfo;
				// The container decides what happens on cancel; this fragment only reports the
				// code.
				_objItemClickListener.onClick(ITEM_SEND_INVITE_CANCEL);				
			}
		});
		
		_btnSendInvite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// The message is trimmed, so text made only of spaces counts as empty. It gets an
				// error mark and a toast, and no request is sent.
				String strMessage = _edtInviteMessage.getText().toString().trim();
				if(!strMessage.isEmpty())
				{
					// Only the first step is called here; each later step is started from the
					// success callback of the one before it.
					updateOtherMemberTable();					
				} else {
					_edtInviteMessage.setError("Invite error");
					Toast.makeText(getActivity(), "Please write invitation message.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The dialog is built once per view and reused by every step of the send chain.
		_objProgressDialog = Utils.getProgressDialog(getActivity());
		_objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		return view;
	}
	
	/**
	 * The friend is stored both as separate strings and as the whole Serializable object. onCreate
	 * reads the strings for display and ids, and the object for cancel and the updates.
	 */
	public static FriendInviteSendFragment newInstance(OnItemClickListener listener, FriendInfo objFriend) 
	{	
		FriendInviteSendFragment objFragment = new FriendInviteSendFragment();
		Bundle args = new Bundle();
		args.putString("name", objFriend.getFriendName());
		args.putString("login", objFriend.getFriendLogin());
		args.putString("age", objFriend.getFriendAge());
		args.putString("email", objFriend.getFriendEmail());
		args.putString("id", objFriend.getFriendId());
		args.putString("occupation", objFriend.getFriendOccupation());
		args.putString("education", objFriend.getFriendEducation());
		args.putString("interest", objFriend.getFriendInterest());
		args.putString("member_id", objFriend.getMemberId());
		args.putInt("avatar_count", objFriend.getAvatarCount());
		args.putSerializable("friend", objFriend);
		// The listener is not in the arguments: a fragment that the system recreates takes it
		// again from its container in onAttach.
		objFragment._objItemClickListener = listener;

		objFragment.setArguments(args);
		return objFragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);        
        // Without arguments these fields stay null. The send chain depends on them:
        // sendPushMessage parses the id with Integer.parseInt, which throws on null or non-numeric
        // text.
        if (getArguments() != null) 
        {
        	_strName = getArguments().getString("name");
        	_strLogin = getArguments().getString("login");
        	_strAge = getArguments().getString("age");
        	_strOccupation = getArguments().getString("occupation");
        	_strFriendId = getArguments().getString("id");
        	_strMemberId = getArguments().getString("member_id");
        	_objFriendInfo = (FriendInfo) getArguments().getSerializable("friend");
        }
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// InviteFragment and SettingContainer both show this screen and hold its listener.
		if (getParentFragment() instanceof InviteFragment)
			_objItemClickListener = ((InviteFragment) getParentFragment())._objFragmentSendListener;
		else if (getParentFragment() instanceof SettingContainer)
			_objItemClickListener = ((SettingContainer) getParentFragment())._objFragmentSendListener;
	}
	
	/**
	 * Four parallel lists, one invitation per index: sender id, sender name, state and message.
	 * Each send replaces them with the lists read from the Member record.
	 */
	ArrayList<String> arrSenderIds = new ArrayList<String>();
	ArrayList<String> arrSenderNames = new ArrayList<String>();
	ArrayList<String> arrSenderState = new ArrayList<String>();
	ArrayList<String> arrSenderMessages = new ArrayList<String>();
	
	private void updateOtherMemberTable()
	{
		_objProgressDialog.show();		
		// Addresses the record by class "Member" and the member id from the arguments, so the
		// invite is written to the friend's record.
		final QBCustomObject object = new QBCustomObject("Member", _strMemberId);
		QBCustomObjects.getObject(object, new QBEntityCallback<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject customObject, Bundle params) 
            {            	
            	// Only the presence of senderID is checked. The other three fields are taken to be
            	// parallel lists of the same length and are cast unchecked to ArrayList<String>.
            	if(customObject.getFields().get("senderID") != null)
            	{
            		arrSenderIds = (ArrayList<String>) customObject.getFields().get("senderID");
            		arrSenderNames = (ArrayList<String>) customObject.getFields().get("senderName");
            		arrSenderState = (ArrayList<String>) customObject.getFields().get("state");
            		arrSenderMessages = (ArrayList<String>) customObject.getFields().get("message");
            	} else {
            		// A record without senders starts empty lists, so nothing of an earlier failed
            		// send from this fragment is written again.
            		arrSenderIds = new ArrayList<String>();
            		arrSenderNames = new ArrayList<String>();
            		arrSenderState = new ArrayList<String>();
            		arrSenderMessages = new ArrayList<String>();
            	}
            	// Appends one entry to each list at the same index. A record that already has two
            	// senders ends with three entries in every list, and the new invite sits at index
            	// 2 with state "open".
            	arrSenderIds.add(String.valueOf(UserHolder.getInstance().getSignInQbUser().getId()));
        		arrSenderNames.add(UserHolder.getInstance().getSignInQbUser().getFullName());
        		arrSenderState.add("open");
        		arrSenderMessages.add(_edtInviteMessage.getText().toString().trim());
        		// A fresh object that carries only the four list fields, so the update writes back
        		// just those fields of the record.
        		final QBCustomObject object = new QBCustomObject("Member", _strMemberId);
        		object.put("senderID", arrSenderIds);
        		object.put("senderName", arrSenderNames);
        		object.put("state", arrSenderState);
        		object.put("message", arrSenderMessages);
        		
        		// The update builder is null, so the four fields are simply overwritten. Only a
        		// successful write moves on to the push.
        		QBCustomObjects.updateObject(object, (QBRequestUpdateBuilder) null, new QBEntityCallback<QBCustomObject>() {
                    @Override
                    public void onSuccess(QBCustomObject object, Bundle params) {
                    	sendPushMessage();
                    }

                    @Override
                    public void onError(QBResponseException errors) { _objProgressDialog.dismiss(); }
                });
        		
            }

            @Override
            public void onError(QBResponseException errors) { _objProgressDialog.dismiss(); }
        });
	}
	
	private void sendPushMessage()
	{
		// The push goes only to the friend's QuickBlox user id, in the production environment. Its
		// text is the sender's full name followed by " wants to connect."
		QBEvent qbEvent = new QBEvent();
		qbEvent.setNotificationType(QBNotificationType.PUSH);
		qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
		qbEvent.setMessage(String.format("%s wants to connect.", UserHolder.getInstance().getSignInQbUser().getFullName()));
                
		StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>(); 
		// parseInt throws NumberFormatException on an id that is not a plain integer, before
		// createEvent is reached.
		userIds.add(Integer.parseInt(_strFriendId));
		qbEvent.setUserIds(userIds);
		
		QBPushNotifications.createEvent(qbEvent, new QBEntityCallback<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle bundle) {
            	// The contact list is changed only after the invite record and the push have both
            	// succeeded.
            	updateContactList();
            }

            @Override
            public void onError(QBResponseException e) {            	
            	_objProgressDialog.dismiss();
            }
		});		
	}
	
	private void updateContactList()
	{
		// The friend from this fragment's arguments. The log request below uses the same object.
		FriendInfo objFriend = _objFriendInfo;				
		objFriend.setMemberState("pending");
		objFriend.setMessage("pending");
		// The returned string becomes the signed-in user's custom data below, so the friend's
		// pending state travels with the user account.
		String strCustomData = UserHolder.getInstance().changedCustomData(objFriend, 4);
				
		QBUser user = UserHolder.getInstance().getSignInQbUser();        		
		user.setCustomData(strCustomData);
		user.setPassword(Utils._objPersonInfo.getPassword());
		user.setOldPassword(Utils._objPersonInfo.getPassword());
        		
        // On success, the returned user replaces the cached signed-in user, so later readers of
        // UserHolder see the new custom data.
        QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) 
            {
            	_objProgressDialog.dismiss();
            	UserHolder.getInstance().setSignInQbUser(user);
            	// Success is reported to the container before the toast and before the log request
            	// starts.
            	_objItemClickListener.onClick(ITEM_SEND_INVITE);
            	Toast.makeText(getActivity(), "Sent invitation successfully.", Toast.LENGTH_LONG).show();
            	// The log request runs after the invite is already complete. onPostExecute ignores
            	// its result, so a failure there does not affect the invite.
            	new RegisterAsync().execute(Utils._serverAddress + "registerRequest.php");
            }
            @Override
            public void onError(QBResponseException errors) 
            { 
            	_objProgressDialog.dismiss();
            }
        });
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop, which keeps it matched to
		// the fragment's visible lifetime.
		FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	/**
	 * Posts a multipart form with the sender's name, the friend's name, the state "pending" and
	 * the current time in "yyyy-MM-dd HH:mm" format, all off the main thread.
	 */
	private class RegisterAsync extends AsyncTask<String, Void, String> 
	{	
		@Override
		protected void onPreExecute() { super.onPreExecute(); }

		protected String doInBackground(String... params) 
		{		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String strCurrentDate = sdf.format(new Date());
			
			HttpClientWritten objStore = new HttpClientWritten(params[0], getActivity());
			String strResult = null;
			// The two try blocks are separate, so a failure while adding parts is only printed,
			// and the request is still finished and its response read.
			try {
				objStore.connectForMultipart();
				objStore.addFormPart("from", Utils._objPersonInfo.getFriendName());
				objStore.addFormPart("to", _objFriendInfo.getFriendName());
				objStore.addFormPart("state", "pending");
				objStore.addFormPart("date", strCurrentDate);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
                objStore.finishMultipart();
                strResult = objStore.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is null when finishMultipart or getResponse threw; otherwise it holds whatever
            // getResponse returned.
            return strResult;
        }

        /**
         * Nothing is done with the server's answer.
         */
        protected void onPostExecute(final String response) {}
    }
	
}
