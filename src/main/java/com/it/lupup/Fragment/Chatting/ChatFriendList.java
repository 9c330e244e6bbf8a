/*
 * Shows the signed-in user's contacts, held by UserHolder, in a list whose rows report taps to a
 * listener kept in a static field. A row in state "open" reports option 1 with its index. A row in
 * state "add" first asks for delete confirmation. Tapping an "add" row reports the friend with
 * option 0. Confirming a delete saves new custom data on the signed-in QBUser, then appends a
 * "delete" entry to the friend's "Member" custom object, then sends the friend a push
 * notification. Other code refreshes the list by sending message 1 to the handler stored in
 * Utils._chatFriendListHandler.
 */
package com.it.lupup.Fragment.Chatting;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Adapter.ChatFriendAdapter;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.InternetCheck;
import com.it.lupup.Utils.Utils;
import com.it.lupup.core.utils.Toaster;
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

public class ChatFriendList extends Fragment {
	/**
	 * Null when the device was offline in onCreateView, because the adapter is only built on the
	 * online path.
	 */
	private ChatFriendAdapter _adapterChatFriend;
	private ListView _objChatFriendList;
	/**
	 * Static, so every instance shares it and the last newInstance call decides which listener all
	 * of them report to.
	 */
	static OnChatFriendListener _objChatListener;
	private TextView _objState;
	private Handler _handler;
	
	/**
	 * Kept in a field so the Ok and No click listeners, created before the dialog, can dismiss it.
	 */
	private Dialog _dialogDelete;
	/**
	 * Stored when Ok is tapped and read later by sendDeleteMessage, after two server round trips;
	 * it must parse as an integer, because it becomes the push target id.
	 */
	private String _strFriendId;
	/**
	 * Id of the friend's "Member" custom object, which sendDeleteMessage reads and writes.
	 */
	private String _strMemberId;
	private ProgressBar _objProgressBar;

	/**
	 * The argument bundle stays empty; the only state newInstance passes on is the static
	 * listener.
	 */
	public static ChatFriendList newInstance(OnChatFriendListener listener) {
		ChatFriendList fragment = new ChatFriendList();

		Bundle args = new Bundle();

		fragment.setArguments(args);

		_objChatListener = listener;
		return fragment;
	}

	/**
	 * nOption is 0 for a row tap, with the friend and index 0, and 1 for an "open" row button,
	 * with a null friend and the row index.
	 */
	public interface OnChatFriendListener {
		public void onClick(FriendInfo objFriend, int nOption, int nIndex);
	}

	public ChatFriendList() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.appendLog("Fragment Name: ChatFriendListFragment. Process : start.");

		View view = inflater.inflate(R.layout.fragment_chat_friend_list,
				container, false);
		
		Utils.appendLog("Fragment Name: ChatFriendFragment. Process : loaded view successfully.");

		// -------------------- Initialize --------------------//
		
		_objProgressBar = (ProgressBar) view.findViewById(R.id.id_chat_friend_list_progress);
		_objProgressBar.setVisibility(View.GONE);
		_objChatFriendList = (ListView) view
				.findViewById(R.id.id_chat_friend_list);
		_objState = (TextView)view.findViewById(R.id.id_chat_friend_list_title);
		_objState.setTextSize(Utils._fFontSize);
		_objState.setTypeface(Utils._objFontVeraSeBd);

		InternetCheck internetState = new InternetCheck(getActivity());
		// When offline, the list, spinner and title are hidden, and no adapter or row-button
		// listener is created.
		if(!internetState.isConnecttoInternet()) {
			_objChatFriendList.setVisibility(View.GONE);
			_objProgressBar.setVisibility(View.GONE);
			_objState.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Network Error!", Toast.LENGTH_LONG).show();
		} else {
			_adapterChatFriend = new ChatFriendAdapter(getActivity(), UserHolder.getInstance().getContactUsers(),
					null);
			_adapterChatFriend.setButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped view is matched against each visible row's action container; the
					// row's child index i plus the list's first visible position is the index into
					// getContactUsers().
					for (int i = 0; i < _objChatFriendList.getChildCount(); i++) {
						if (v == _objChatFriendList.getChildAt(i).findViewById(
								R.id.id_chat_friend_list_action_container)) {
							// Example: the third child (i = 2) with first visible position 5 gives
							// contact index 7.
							int nIndex = i + _objChatFriendList.getFirstVisiblePosition();
							// getMemberState() has equals called on it, so each contact's state
							// must be non-null; "pending" rows do nothing.
							if (UserHolder.getInstance().getContactUsers().get(nIndex).getMemberState().equals("open")) {
								pendingOpen(nIndex);
							} else if (UserHolder.getInstance().getContactUsers().get(nIndex)
									.getMemberState().equals("add")) {
								deleteFriend(nIndex);
							} else if (UserHolder.getInstance().getContactUsers().get(nIndex)
									.getMemberState().equals("pending")) {
								
							}					
						}
					}
				}
			});
			_objChatFriendList.setAdapter(_adapterChatFriend);
		}
		// Set on both paths; nPos is used directly as the index into the UserHolder contact list.
		_objChatFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int nPos,
					long arg3) {
				if (UserHolder.getInstance().getContactUsers().get(nPos).getMemberState()
						.equals("add")) {
					_objChatListener.onClick(UserHolder.getInstance().getContactUsers()
							.get(nPos), 0, 0);
				}
			}
		});
		
		// The title view acts as the empty-list notice: shown at zero contacts, hidden otherwise.
		if ( UserHolder.getInstance().getContactUsers().size() < 1 ) {
			_objState.setVisibility(View.VISIBLE);
		} else {
			_objState.setVisibility(View.GONE);
		}
		
		// A Handler built without a Looper binds to the thread creating it, here the UI thread, so
		// messages sent from elsewhere update views safely; only what == 1 does anything.
		_handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The adapter is only created when the device was online in onCreateView
					if (_adapterChatFriend == null) {
						break;
					}
					_adapterChatFriend.setContactUsers(UserHolder.getInstance().getContactUsers());
					_objChatFriendList.setAdapter(_adapterChatFriend);
					_adapterChatFriend.notifyDataSetChanged();
					if ( UserHolder.getInstance().getContactUsers().size() < 1 ) {
						_objState.setVisibility(View.VISIBLE);
					} else {
						_objState.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		
		// Publishing the handler in a static field lets other code refresh this list; each new
		// view replaces the previous handler.
		Utils._chatFriendListHandler = _handler;
		
		return view;
	}
	
	/**
	 * Reloads the list from UserHolder each time the fragment comes back to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is only created when the device was online in onCreateView
		if (_adapterChatFriend == null) {
			return;
		}
		_adapterChatFriend.setContactUsers(UserHolder.getInstance().getContactUsers());
		_adapterChatFriend.notifyDataSetChanged();
	}

	private void pendingOpen(int nIndex) {
		_objChatListener.onClick(null, 1, nIndex);
	}

	private void deleteFriend(final int nIndex) {

		showDeleteDialog(nIndex);
	}

	/**
	 * Sizes are design values scaled by Utils._fRateCommon; at a rate of 0.5, the 630×300
	 * background becomes 315×150.
	 */
	private void showDeleteDialog(final int nIndex) {
		final View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.delete_confirm, null);

		ImageView imgBackground = (ImageView) dialogView
				.findViewById(R.id.id_custom_dialog_bg);
		Button btnOk = (Button) dialogView
				.findViewById(R.id.id_custom_dialog_btn_ok);
		Button btnNo = (Button) dialogView
				.findViewById(R.id.id_custom_dialog_btn_no);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgBackground.getLayoutParams();
		params.width = (int) (630 * Utils._fRateCommon);
		params.height = (int) (300 * Utils._fRateCommon);
		imgBackground.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) btnOk.getLayoutParams();
		params.width = (int) (246 * Utils._fRateCommon);
		params.height = (int) (76 * Utils._fRateCommon);
		params.leftMargin = (int) (30 * Utils._fRateCommon);
		params.topMargin = (int) (200 * Utils._fRateCommon);
		btnOk.setLayoutParams(params);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendInfo objFriendInfo = UserHolder.getInstance().getContactUsers().get(nIndex);
				// Both ids are copied into fields because sendDeleteMessage runs later, from the
				// server callback, and takes no arguments.
				_strFriendId = objFriendInfo.getFriendId();
				_strMemberId = objFriendInfo.getMemberId();
				// The friend and the argument 2 go to changedCustomData, and its string becomes
				// the signed-in user's new custom data.
				String strCustomData = UserHolder.getInstance().changedCustomData(objFriendInfo, 2);
				QBUser user = UserHolder.getInstance().getSignInQbUser();
				user.setCustomData(strCustomData);
				user.setOldPassword(Utils._objPersonInfo.getPassword());
				// On success, the returned user is stored, the list is refreshed, and only then
				// does sendDeleteMessage run; on error, the server-side delete message and push
				// are not sent.
				QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {

					@Override
					public void onSuccess(QBUser user, Bundle arg1) {	
						UserHolder.getInstance().setSignInQbUser(user);
						// setSignInQbUser replaced the friends list, so the adapter is given the new one.
						_adapterChatFriend.setContactUsers(UserHolder.getInstance().getContactUsers());
						_adapterChatFriend.notifyDataSetChanged();
						sendDeleteMessage();
					}

					@Override
					public void onError(QBResponseException arg0) {
						Toaster.longToast(arg0.toString());
					}
				});
				
				// This refresh runs right away without waiting for the server, so it shows whatever
				// UserHolder holds at this moment; onSuccess refreshes again after the save.
				_adapterChatFriend.setContactUsers(UserHolder.getInstance().getContactUsers());
				_adapterChatFriend.notifyDataSetChanged();
				if (UserHolder.getInstance().getContactUsers().size() < 1) {
					_objState.setVisibility(View.VISIBLE);
				} else {
					_objState.setVisibility(View.GONE);
				}
				// The dialog closes right after the request starts, without waiting for the
				// server's answer.
				_dialogDelete.dismiss();
			}
		});

		params = (FrameLayout.LayoutParams) btnNo.getLayoutParams();
		params.width = (int) (246 * Utils._fRateCommon);
		params.height = (int) (76 * Utils._fRateCommon);
		// Both buttons are 246×76 at top 200: Ok spans 30 to 276 and No spans 354 to 600, which
		// leaves 30 on each side of the 630-wide background.
		params.leftMargin = (int) (354 * Utils._fRateCommon);
		params.topMargin = (int) (200 * Utils._fRateCommon);
		btnNo.setLayoutParams(params);

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_dialogDelete.dismiss();
			}
		});

		_dialogDelete = new Dialog(getActivity());
		_dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, so only the dialog's own background image shows.
		_dialogDelete.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		_dialogDelete.setContentView(dialogView);
		// Not cancelable, so only Ok or No closes the dialog.
		_dialogDelete.setCancelable(false);
		_dialogDelete.show();
	}
	
	/**
	 * Reads the friend's "Member" object and appends one entry to its four parallel lists (sender
	 * id, sender name, state, message). It writes the object back, then pushes a notice to
	 * _strFriendId.
	 */
	private void sendDeleteMessage() {
		QBCustomObject objLoadCustomObject = new QBCustomObject("Member", _strMemberId);
		QBCustomObjects.getObject(objLoadCustomObject, new QBEntityCallback<QBCustomObject>() {
			
			@Override
			public void onSuccess(QBCustomObject object, Bundle arg1) {
				ArrayList<String> arrSenderId = new ArrayList<String>();
				ArrayList<String> arrSenderName = new ArrayList<String>();
				ArrayList<String> arrSenderState = new ArrayList<String>();
				ArrayList<String> arrMessage = new ArrayList<String>();
				
				// With no "senderID" field, the lists start empty; otherwise the other three
				// fields are taken as lists of the same length. Example: two earlier entries put
				// the new one at index 2 in each list.
				if (object.getFields().get("senderID") != null) {
					
					arrSenderId = (ArrayList<String>)object.getFields().get("senderID");
					arrSenderName = (ArrayList<String>)object.getFields().get("senderName");
					arrSenderState = (ArrayList<String>)object.getFields().get("state");
					arrMessage = (ArrayList<String>)object.getFields().get("message");
				}
				
				arrSenderId.add(String.valueOf(UserHolder.getInstance().getSignInQbUser().getId()));
				arrSenderName.add(UserHolder.getInstance().getSignInQbUser().getFullName());
				arrSenderState.add("delete");
				arrMessage.add("Sorry");
				
				// A fresh object with the same class and id carries just the four fields to
				// updateObject.
				QBCustomObject objSaveCustomObject = new QBCustomObject("Member", _strMemberId);
				objSaveCustomObject.put("senderID", arrSenderId);
				objSaveCustomObject.put("senderName", arrSenderName);
				objSaveCustomObject.put("state", arrSenderState);
				objSaveCustomObject.put("message", arrMessage);
				QBCustomObjects.updateObject(objSaveCustomObject, (QBRequestUpdateBuilder) null, new QBEntityCallback<QBCustomObject>() {

					@Override
					public void onSuccess(QBCustomObject object, Bundle args) {
						QBEvent objEvent = new QBEvent();
						objEvent.setNotificationType(QBNotificationType.PUSH);
						// The push goes to the production environment and to one user id; both
						// callbacks ignore its result.
						objEvent.setEnvironment(QBEnvironment.PRODUCTION);
						objEvent.setMessage(String.format("%s deleted you", UserHolder.getInstance().getSignInQbUser().getFullName()));
						StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();
						userIds.add(Integer.parseInt(_strFriendId));
						objEvent.setUserIds(userIds);
						QBPushNotifications.createEvent(objEvent, new QBEntityCallback<QBEvent>() {

							@Override
							public void onSuccess(QBEvent arg0, Bundle arg1) {

							}

							@Override
							public void onError(QBResponseException arg0) {

							}
						});
					}

					@Override
					public void onError(QBResponseException arg0) {		
						Toaster.longToast(arg0.toString());
					}
				});
			}

			@Override
			public void onError(QBResponseException arg0) {	
				Toaster.longToast(arg0.toString());
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each visible period of the fragment opens an analytics session in onStart and closes it
		// in onStop.
		FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
}
