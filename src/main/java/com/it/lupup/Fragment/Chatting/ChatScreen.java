/*
 * Shows one QuickBlox dialog as a list that grows at both ends: older pages from
 * ChatHelper.loadChatHistory are put in front of _arrMessages, while received and sent messages
 * are appended. The dialog comes in through the arguments Bundle that newInstance writes and
 * onCreate reads, so onCreateView depends on both having run. onCreateView resets the list and the
 * paging flags, opens the Chat and asks for the first page, and onDestroyView releases the Chat.
 * MessageAdapter reads _arrMessages directly, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package com.it.lupup.Fragment.Chatting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.chat.Chat;
import com.it.lupup.chat.utils.chat.ChatHelper;
import com.it.lupup.chat.utils.chat.QBChatMessageListener;
import com.it.lupup.chat.utils.qb.PaginationHistoryListener;
import com.it.lupup.core.utils.Toaster;
import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * One dialog: its messages with the oldest at the top, older pages loaded when the list is
 * scrolled to its top, and a message box with Send. Each sent message goes through the Chat and a
 * push "New Message from <name>" goes to the other occupant. Back reports to the listener.
 */
public class ChatScreen extends Fragment implements PaginationHistoryListener {
	/**
	 * Static, so it is shared by every ChatScreen: the listener given to the latest newInstance
	 * call is the one Back reaches.
	 */
	static OnChatScreenListener _objChatScreenListener;

	private QBDialog _objDialog;
	private Chat _objChat;
	/**
	 * Null when ChatHelper has no current user; then getView shows no message as this user's own.
	 */
	private Integer _nMyId;
	/**
	 * sendPushMessage sends no push while this is null.
	 */
	private Integer _nOpponentId;

	private ListView _objMessageList;
	private EditText _objMessageEdit;
	private MessageAdapter _adapterMessage;
	/**
	 * Oldest message at index 0 and newest at the end; the adapter and the scroll positions index
	 * into this list.
	 */
	private ArrayList<QBChatMessage> _arrMessages = new ArrayList<QBChatMessage>();

	// _bLoading keeps one page request at a time; _bHasMore turns false after a short page.
	private boolean _bLoading;
	private boolean _bHasMore = true;

	public interface OnChatScreenListener {
		void onClick();
	}

	/**
	 * The dialog goes into the Bundle under "dialog", the same key onCreate reads back, so the two
	 * must stay in step.
	 */
	public static ChatScreen newInstance(OnChatScreenListener listener, QBDialog dialog) {
		ChatScreen fragment = new ChatScreen();

		Bundle args = new Bundle();
		args.putSerializable("dialog", dialog);
		fragment.setArguments(args);

		_objChatScreenListener = listener;
		return fragment;
	}

	public ChatScreen() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreateView uses _objDialog without a null check, so the fragment has to be built
		// through newInstance.
		if (getArguments() != null) {
			_objDialog = (QBDialog) getArguments().getSerializable("dialog");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_screen, container, false);

		// -------------------- Initialize --------------------//
		Button objBack = (Button) view.findViewById(R.id.id_chat_screen_back);
		Button objSend = (Button) view.findViewById(R.id.id_chat_screen_send);
		TextView objTitle = (TextView) view.findViewById(R.id.id_chat_screen_title);
		_objMessageList = (ListView) view.findViewById(R.id.id_chat_screen_list);
		_objMessageEdit = (EditText) view.findViewById(R.id.id_chat_screen_edit);

		objTitle.setTextSize(Utils._fFontSize);
		objTitle.setTypeface(Utils._objFontVeraSeBd);
		objTitle.setText(_objDialog.getName());

		// Reset on every view creation, so a recreated view starts over from an empty list and
		// loads the first page again.
		_arrMessages = new ArrayList<QBChatMessage>();
		_bLoading = false;
		_bHasMore = true;
		_adapterMessage = new MessageAdapter();
		_objMessageList.setAdapter(_adapterMessage);

		QBUser objMe = ChatHelper.getInstance().getCurrentUser();
		_nMyId = objMe != null ? objMe.getId() : null;
		_nOpponentId = ChatHelper.getInstance().getOpponentId(_objDialog);

		// The other occupant's messages arrive on the main thread and go to the bottom.
		_objChat = ChatHelper.getInstance().createChat(_objDialog, new QBChatMessageListener() {
			@Override
			public void onQBChatMessageReceived(QBChat chat, final QBChatMessage incoming) {
				_arrMessages.add(incoming);
				_adapterMessage.notifyDataSetChanged();
				_objMessageList.setSelection(_arrMessages.size() - 1);
			}
		});

		_objMessageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reaching the top of a non-empty list asks for the next older page.
				if (firstVisibleItem == 0 && totalItemCount > 0) {
					// onScroll fires many times while the top row stays visible; the guards in
					// downloadMore turn the extra calls into no-ops while a page is loading or
					// after the last page.
					downloadMore();
				}
			}
		});

		objSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		objBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_objChatScreenListener.onClick();
			}
		});

		// The list is empty at this point, so this request counts as the first page.
		downloadMore();

		return view;
	}

	/**
	 * Loads the page older than the messages shown; skip is the number already shown. The first
	 * page scrolls to the newest message, a later one keeps the message that was at the top.
	 */
	@Override
	public void downloadMore() {
		if (_bLoading || !_bHasMore) {
			return;
		}
		_bLoading = true;
		// Captured before the request, because once addAll runs the list is no longer empty.
		final boolean bFirstPage = _arrMessages.isEmpty();

		ChatHelper.getInstance().loadChatHistory(_objDialog, _arrMessages.size(), new QBEntityCallback<ArrayList<QBChatMessage>>() {
			@Override
			public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
				// Both flags are updated before the view check, so a reply that comes after the
				// view is gone still frees the next request and records the end of history.
				_bLoading = false;
				if (messages.size() < ChatHelper.CHAT_HISTORY_ITEMS_PER_PAGE) {
					_bHasMore = false;
				}
				if (getView() == null) {
					return;
				}
				// An older page goes in front of what is shown, in the order the callback delivers
				// it.
				_arrMessages.addAll(0, messages);
				_adapterMessage.notifyDataSetChanged();
				if (bFirstPage) {
					_objMessageList.setSelection(_arrMessages.size() - 1);
				} else {
					// Example: with 100 messages shown and 20 older ones added, the former top
					// message moves to index 20, and selecting 20 keeps it at the top instead of
					// jumping to the new top.
					_objMessageList.setSelection(messages.size());
				}
			}

			@Override
			public void onError(QBResponseException errors) {
				// _bHasMore is left as it was, so the next scroll to the top tries the same page
				// again.
				_bLoading = false;
				Utils.appendLog("load chat history fail.");
			}
		});
	}

	/**
	 * An empty (or blank) message is not sent. A sent one is shown at once and the box cleared.
	 */
	private void sendMessage() {
		// Trimmed first, so text made only of spaces or newlines counts as empty.
		String strBody = _objMessageEdit.getText().toString().trim();
		if (strBody.length() == 0) {
			return;
		}

		QBChatMessage objMessage = new QBChatMessage();
		objMessage.setBody(strBody);
		objMessage.setDialogId(_objDialog.getDialogId());
		objMessage.setSenderId(_nMyId);
		objMessage.setRecipientId(_nOpponentId);
		objMessage.setDateSent(System.currentTimeMillis());

		try {
			// If sending throws, the error text is toasted and the method returns early, so the
			// message is not shown and the typed text stays in the box.
			_objChat.sendMessage(objMessage);
		} catch (Exception e) {
			Toaster.longToast(e.toString());
			return;
		}

		// Added to the list as soon as the send call returns, without waiting for anything back
		// from the server.
		_arrMessages.add(objMessage);
		_adapterMessage.notifyDataSetChanged();
		_objMessageList.setSelection(_arrMessages.size() - 1);
		_objMessageEdit.setText("");

		// The push comes last; a failure there is only logged and does not affect the message
		// already shown.
		sendPushMessage();
	}

	private void sendPushMessage() {
		if (_nOpponentId == null) {
			return;
		}
		QBUser objMe = ChatHelper.getInstance().getCurrentUser();

		QBEvent qbEvent = new QBEvent();
		qbEvent.setNotificationType(QBNotificationType.PUSH);
		qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
		// With no current user the name part is an empty string.
		qbEvent.setMessage(String.format("New Message from %s", objMe != null ? objMe.getFullName() : ""));

		StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();
		userIds.add(_nOpponentId);
		qbEvent.setUserIds(userIds);

		QBPushNotifications.createEvent(qbEvent, new QBEntityCallback<QBEvent>() {
			@Override
			public void onSuccess(QBEvent qbEvent, Bundle args) {
			}

			@Override
			public void onError(QBResponseException errors) {
				Utils.appendLog("chat push fail.");
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// No more messages are delivered to this screen.
		try {
			// Any exception from release is printed and swallowed, so tearing down the view is
			// never cut short.
			_objChat.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return _arrMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return _arrMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so every older page inserted at index 0 moves the id of every
			// message already shown.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item, parent, false);
			}
			QBChatMessage objMessage = _arrMessages.get(position);
			// A message with no sender id, or any message while _nMyId is null, is drawn as the
			// other person's.
			boolean bMine = objMessage.getSenderId() != null && objMessage.getSenderId().equals(_nMyId);

			// Own messages on the right, the other person's on the left.
			LinearLayout objRow = (LinearLayout) view.findViewById(R.id.id_chat_screen_item);
			TextView objBody = (TextView) view.findViewById(R.id.id_chat_screen_item_body);
			objRow.setGravity(bMine ? Gravity.RIGHT : Gravity.LEFT);
			objBody.setBackgroundColor(bMine ? 0xFFDCF8C6 : 0xFFEEEEEE);
			objBody.setTextSize(Utils._fFontSize);
			objBody.setText(objMessage.getBody());
			return view;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The session is opened on each start and closed in onStop, using the key held in the
		// string resources.
		FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
}
