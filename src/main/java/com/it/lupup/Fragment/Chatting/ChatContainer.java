/*
 * Hosts the chat screens as child fragments in one container and swaps between the friend list, a
 * friend's profile and an invitation view. Answering an invitation runs a chain of QuickBlox
 * callbacks. First updateOtherMemberTable appends this user's answer to the other side's Member
 * record, then sendPushMessage notifies the friend, and updateContactList saves the signed-in
 * user's custom data. Finally it logs into chat and createDialog opens a dialog with the friend.
 * _nSelectedUser and _strFriendId carry the chosen contact between these asynchronous steps. Any
 * failure closes the spinner, shows the error and returns to the list. A handler published in
 * Utils lets other code open the profile held in Utils._objFriendInfo.
 */
package com.it.lupup.Fragment.Chatting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.chat.ChatHelper;
import com.it.lupup.core.utils.Toaster;
import com.quickblox.chat.model.QBDialog;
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

import java.util.ArrayList;

public class ChatContainer extends Fragment {
    /**
     * Index into UserHolder's contact users, set when an invitation is opened; every later step of
     * the answer chain reads the contact at this index.
     */
    private int _nSelectedUser;
    /**
     * 1 while the invitation view is shown and 0 otherwise; the Back key returns to the list only
     * when this is 1 and finishes the activity in any other case.
     */
    private int _nCurrentFragment;
    
    /**
     * Friend's user id as text; sendPushMessage parses it as an integer for the push target.
     */
    private String _strFriendId;
    
    private ProgressDialog _objProgressDialog;
    
    ChatFriendListListener _objChatFriendListener;
    // Made with this fragment, so that the screens that onCreate restores find them in their
    // onAttach.
    ChatProfileListener _objChatProfileListener = new ChatProfileListener();
    ChatScreenListener _objChatScreenListener;
    OpenInvitationListener _objOpenInvitationListener = new OpenInvitationListener();
    
    /**
     * These four lists run in parallel: index i of each describes the same sender in the Member
     * record.
     */
    ArrayList <String> arrSenderIds = new ArrayList <String>();
	ArrayList <String> arrSenderNames = new ArrayList <String>();
	ArrayList <String> arrSenderState = new ArrayList <String>();
	ArrayList <String> arrSenderMessages = new ArrayList <String>();
	
	private Handler _handler;
	
	public static ChatContainer newInstance()
	{
		ChatContainer fragment = new ChatContainer();
		
		Bundle args = new Bundle();
		fragment.setArguments(args);
        
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Each time the view is created the friend list is put into the container first and
		// recorded on the back stack.
		View view = inflater.inflate(R.layout.fragment_chat_container, container, false);
		
		_objChatFriendListener = new ChatFriendListListener();
		
		_objProgressDialog = Utils.getProgressDialog(getActivity());
		_objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		Fragment fragment = ChatFriendList.newInstance(_objChatFriendListener);		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();			
		transaction.addToBackStack(null);
		transaction.replace(R.id.id_chat_container, fragment, "").commit();
		
		_nCurrentFragment = 0;

		// Message 1 opens the profile of Utils._objFriendInfo with the push-in animation; any
		// other message is ignored.
		_handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    	Fragment fragment = ChatProfile.newInstance(_objChatProfileListener, Utils._objFriendInfo);
						
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						
						transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
						
						transaction.addToBackStack(null);
						transaction.replace(R.id.id_chat_container, fragment, "").commit();
						break;
                    
                    default:
                        break;
                }
            }
        };
		
        // Stored in a static field so code outside this fragment can post message 1 to it.
        Utils._chattingContainerHandler = _handler;
        
		return view;
	}

	public class ChatFriendListListener implements ChatFriendList.OnChatFriendListener
	{
		@Override
		public void onClick(FriendInfo objFriendInfo, int nType, int nPosition) 
		{
			// A non-null friend opens that friend's profile. A null friend with type 1 opens the
			// invitation for the contact at nPosition, and any other type does nothing.
			if (objFriendInfo != null) 
			{
				Utils._objFriendInfo = objFriendInfo;
				
				Fragment fragment = ChatProfile.newInstance(_objChatProfileListener, objFriendInfo);
				
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				
				transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
				
				transaction.addToBackStack(null);
				transaction.replace(R.id.id_chat_container, fragment, "").commit();
			}
			
			else
			{
				if (nType == 1) 
				{
					// Saved because the asynchronous accept or decline steps read the contact
					// again later by this index.
					_nSelectedUser = nPosition;
					
					Fragment fragment = OpenInvitation.newInstance(_objOpenInvitationListener, UserHolder.getInstance().getContactUsers().get(_nSelectedUser));
					
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					
					transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
					
					transaction.addToBackStack(null);
					transaction.replace(R.id.id_chat_container, fragment, "").commit();
					
					_nCurrentFragment = 1;
				}
			}
		}
	}
	
	public class OpenInvitationListener implements OpenInvitation.OnInvitationListener
	{
		@Override
		public void onClick(int nItem) {
			// Accept records "add" and decline records "declined". Any other code is ignored.
			if (nItem == OpenInvitation.ITEM_INVITE_ACCEPTT) {
				updateOtherMemberTable(1);
			} 
			
			else if(nItem == OpenInvitation.ITEM_INVITE_DECLINE){
				updateOtherMemberTable(0);
			}
		}
	}

	/**
	 * On success the dialog goes into Utils._dialog and message 2 is sent to the main handler. A
	 * failure is logged and shown.
	 */
	private void createDialog(ArrayList<QBUser> arrSelectedUsers)
    {
        // The callback publishes the new dialog through static Utils fields rather than returning
        // it.
        ChatHelper.getInstance().createDialogWithSelectedUsers(arrSelectedUsers, new QBEntityCallback<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog, Bundle args) {
                Utils._dialog = dialog;
                Utils._mainHandler.sendEmptyMessage(2);
            }

            @Override
            public void onError(QBResponseException errors) {
                Utils.appendLog("create dialog fail.");
                Toaster.longToast(errors.toString());
            }
        });
    }
	
	/**
	 * Last step of the answer chain. It saves the signed-in user's custom data, logs into chat and
	 * creates a dialog with the friend for both accept and decline. Action 0 requests custom data
	 * with code 2, and action 1 first marks the friend as "add" with message "added" and requests
	 * code 0.
	 */
	private void updateContactList(int nAction)
	{
		String strCustomData = "";		
		
		final FriendInfo friend = UserHolder.getInstance().getContactUsers().get(_nSelectedUser);
		
		_strFriendId = friend.getFriendId();
		
		if(nAction == 0)
		{
			strCustomData = UserHolder.getInstance().changedCustomData(friend, 2);
		}
		
		else if(nAction == 1)
		{			
			friend.setMemberState("add");
			friend.setMessage("added");
			strCustomData = UserHolder.getInstance().changedCustomData(friend, 0);		
		}
		
		QBUser user = UserHolder.getInstance().getSignInQbUser();		
		user.setCustomData(strCustomData);		
		// The stored password goes in as both new and old value on the user sent for update.
		user.setPassword(Utils._objPersonInfo.getPassword());	
		user.setOldPassword(Utils._objPersonInfo.getPassword());
		
		QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {

			@Override
			public void onSuccess(QBUser user, Bundle args) 
			{
				// The returned user becomes the stored sign-in user, and the password is set on it
				// again before it is used for chat login.
				UserHolder.getInstance().setSignInQbUser(user);				
				user.setPassword(Utils._objPersonInfo.getPassword());	
				
				ChatHelper.getInstance().login(user, new QBEntityCallback<Void>() {
					
					@Override
					public void onSuccess(Void result, Bundle bundle) 
					{
						QBUser qbUser = new QBUser();
						
						// The friend id must be numeric, or parseInt throws a
						// NumberFormatException inside this callback.
						qbUser.setId(Integer.parseInt(friend.getFriendId()));
						qbUser.setFullName(friend.getFriendName());
						qbUser.setLogin(friend.getFriendLogin());
						qbUser.setEmail(friend.getFriendEmail());
						
						ArrayList<QBUser> arrSelectedUsers = new ArrayList<QBUser>();
						
						arrSelectedUsers.add(qbUser);
						arrSelectedUsers.add(UserHolder.getInstance().getSignInQbUser());
						
						// The spinner is closed here, after chat login succeeds, or in onError.
						_objProgressDialog.dismiss();
						
						createDialog(arrSelectedUsers);						
					}
					
					@Override
					public void onError(QBResponseException errors) {
						Utils.appendLog("chat login fail.");
						_objProgressDialog.dismiss();
						failedAccept(errors.toString());
					}
				});
			}

			@Override
			public void onError(QBResponseException errors) 
			{
				_objProgressDialog.dismiss();
				failedAccept(errors.toString());
			}
		});
	}
	
	/**
	 * First step of answering an invitation. It shows the spinner, reads the selected contact's
	 * Member record and appends this user's answer. After a successful write it moves on to
	 * sendPushMessage with the same action code.
	 */
	private void updateOtherMemberTable(final int nAction)
	{
		_objProgressDialog.show();
		
		String strMemberId = UserHolder.getInstance().getContactUsers().get(_nSelectedUser).getMemberId();		
		_strFriendId = UserHolder.getInstance().getContactUsers().get(_nSelectedUser).getFriendId();		
		
		// The record is addressed by the "Member" class and the selected contact's member id.
		QBCustomObject objCustomObject = new QBCustomObject("Member", strMemberId);
		
		QBCustomObjects.getObject(objCustomObject, new QBEntityCallback<QBCustomObject>() {
			
			@Override
			public void onSuccess(QBCustomObject customObject, Bundle params) {
				
				// When the record has no senderID, the answer starts new, empty lists, so that only
				// its own entry is written.
				arrSenderIds = new ArrayList<String>();
				arrSenderNames = new ArrayList<String>();
				arrSenderState = new ArrayList<String>();
				arrSenderMessages = new ArrayList<String>();
				if(customObject.getFields().get("senderID") != null)
				{
					// These casts require the stored fields to be lists of strings.
					arrSenderIds = (ArrayList<String>) customObject.getFields().get("senderID");
					arrSenderNames = (ArrayList<String>) customObject.getFields().get("senderName");
					arrSenderState = (ArrayList<String>) customObject.getFields().get("state");
					
					if(customObject.getFields().get("message") != null)
					{
						arrSenderMessages = (ArrayList<String>) customObject.getFields().get("message");
					}
					
					else
					{
						// A copy, so that the entries appended below go to each list once.
						arrSenderMessages = new ArrayList<String>((ArrayList<String>) customObject.getFields().get("senderID"));
					}
				}
				
				// One entry goes onto each list so they stay aligned; lists of size 2 grow to 3,
				// with the new sender at index 2.
				arrSenderIds.add(String.valueOf(UserHolder.getInstance().getSignInQbUser().getId()));
				arrSenderNames.add(UserHolder.getInstance().getSignInQbUser().getFullName());
				
				// Action 0 records "declined" and any other value records "add".
				if(nAction == 0)
				{
					arrSenderState.add("declined");
				}
				
				else
				{
					arrSenderState.add("add");
				}
				
				arrSenderMessages.add("thank you");
				
				// The member id is read again through _nSelectedUser rather than taken from the
				// outer method's local variable.
				String strMemberId = UserHolder.getInstance().getContactUsers().get(_nSelectedUser).getMemberId();		
				QBCustomObject objCustomObject = new QBCustomObject("Member", strMemberId);
				objCustomObject.put("senderID", arrSenderIds);
	    		objCustomObject.put("senderName", arrSenderNames);
	    		objCustomObject.put("state", arrSenderState);
	    		objCustomObject.put("message", arrSenderMessages);
	    		
				// No update builder is passed, so only the four fields put above are sent.
				QBCustomObjects.updateObject(objCustomObject, (QBRequestUpdateBuilder) null, new QBEntityCallback<QBCustomObject>() {

		    		@Override
		    		public void onSuccess(QBCustomObject customObject, Bundle params) 
		    		{
		    			// The spinner stays open on success because the chain continues; only the
		    			// next step closes it.
		    			sendPushMessage(nAction);
		    		}

		    		@Override
		    		public void onError(QBResponseException errors) 
		    		{
		    			_objProgressDialog.dismiss();
						failedAccept(errors.toString());
		    		}
		    	});
			}

			@Override
			public void onError(QBResponseException errors) 
			{	
				_objProgressDialog.dismiss();
				failedAccept(errors.toString());
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The root view takes focus in touch mode so that its key listener receives the Back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener() 
		{
		    @Override
		    public boolean onKey( View v, int keyCode, KeyEvent event )
		    {
		        // Only the release of Back is consumed, and returning true stops it from reaching
		        // other handlers; all other keys pass through.
		        if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
		        {
		        	if(_nCurrentFragment == 1)
		        	{	
		        		Fragment fragment = ChatFriendList.newInstance(_objChatFriendListener);
						
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						
						transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
						
						transaction.addToBackStack(null);
						transaction.replace(R.id.id_chat_container, fragment, "").commit();
						
						_nCurrentFragment = 0;
		        	}
		        	
		        	else
		        	{
		        		getActivity().finish();
		        	}
		            return true;
		        }

		        else 
		        {
		            return false;
		        }
		    }
		});
	}
	
	/**
	 * A non-null user starts a chat: the signed-in user logs into chat and a dialog with both
	 * users is created. A null user returns to the friend list.
	 */
	public class ChatProfileListener implements ChatProfile.OnItemClickListener
	{
		@Override
		public void onClick(final QBUser user) 
		{
			if (user != null) 
			{
                QBUser signinUser = UserHolder.getInstance().getSignInQbUser();
                // The password is set on the stored sign-in user before chat login uses it.
                signinUser.setPassword(Utils._objPersonInfo.getPassword());

                ChatHelper.getInstance().login(signinUser, new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void result, Bundle bundle) {
                    	ArrayList<QBUser> arrSelectedUsers = new ArrayList<QBUser>();
						
                    	arrSelectedUsers.add(user);
						arrSelectedUsers.add(UserHolder.getInstance().getSignInQbUser());
						
						createDialog(arrSelectedUsers);						
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Utils.appendLog("chat login fail.");
                        Toaster.longToast(errors.toString());
                    }
                });
			}
			
			else
			{	
				Fragment fragment = ChatFriendList.newInstance(_objChatFriendListener);
				
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				
				transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
				
				transaction.addToBackStack(null);
				transaction.replace(R.id.id_chat_container, fragment, "").commit();
				
				_nCurrentFragment = 0;
			}
		}
	}
	
	/**
	 * Second step of the answer chain. It sends a push to the friend saying they were added (1) or
	 * declined (0), and on success continues with updateContactList.
	 */
	private void sendPushMessage(final int nAction)
	{
		String strId = _strFriendId;
		String outMessage = "";
		
		if(nAction == 1)
		{
			outMessage = String.format("%s added you as a friend.", UserHolder.getInstance().getSignInQbUser().getFullName());
		}
		
		else if(nAction == 0)
		{
			outMessage = String.format("Sorry, %s declined you.", UserHolder.getInstance().getSignInQbUser().getFullName());
		}
		
		QBEvent qbEvent = new QBEvent();
        qbEvent.setNotificationType(QBNotificationType.PUSH);        
     
        // Events are always sent to the production push environment.
        qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
        
        qbEvent.setMessage(outMessage);
		
		StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();
        // The push target is the single friend whose id was stored in _strFriendId.
        userIds.add(Integer.parseInt(strId));        
        qbEvent.setUserIds(userIds);
        
        QBPushNotifications.createEvent(qbEvent, new QBEntityCallback<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle args) 
            {
            	updateContactList(nAction);			
            }

            @Override
            public void onError(QBResponseException errors) 
            {
            	_objProgressDialog.dismiss();
            	failedAccept(errors.toString());
            }
        });
	}
	
	/**
	 * Shows the error and returns to the friend list.
	 */
	private void failedAccept(String strErrorMessage)
	{
		Toaster.longToast(strErrorMessage);
		
		Fragment fragment = ChatFriendList.newInstance(_objChatFriendListener);
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		
		transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
		
		transaction.addToBackStack(null);
		transaction.replace(R.id.id_chat_container, fragment, "").commit();
		
		// Resetting to 0 means a later Back press finishes the activity instead of leaving the
		// invitation view.
		_nCurrentFragment = 0;
	}
	
	/**
	 * Returns from the chat screen to the friend list with the slide-back animation.
	 */
	public class ChatScreenListener implements ChatScreen.OnChatScreenListener 
	{
		@Override
		public void onClick() {
			Fragment fragment = ChatFriendList.newInstance(_objChatFriendListener);
			
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			
			transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
			
			transaction.addToBackStack(null);
			transaction.replace(R.id.id_chat_container, fragment, "").commit();
			
			_nCurrentFragment = 0;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop, so it spans the time the
		// fragment is visible.
		FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
}
