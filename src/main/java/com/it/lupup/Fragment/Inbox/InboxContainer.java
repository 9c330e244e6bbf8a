/*
 * Switches one child container between InboxList and ChatScreen with child-fragment transactions;
 * each transaction creates a new fragment and is put on the back stack. The two listener objects
 * made in onCreateView bring the children's taps back here: a dialog tap calls openChat and the
 * chat's Back calls showList. A Handler made in onCreateView and stored in Utils lets outside code
 * open a chat by message. The back key is caught on this fragment's own view in onResume and
 * handled according to _nCurrentFragment. InboxList fetches the dialogs from ChatHelper each time
 * it resumes and skips replies that arrive after its view is gone.
 */
package com.it.lupup.Fragment.Inbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Fragment.Chatting.ChatScreen;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.chat.ChatHelper;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;

/**
 * Hosts the inbox in one child container and swaps between the dialog list and a ChatScreen.
 * Message 1 to Utils._inboxHandler opens the ChatScreen for Utils._dialog. _nCurrentFragment is 1
 * while a ChatScreen is shown and 0 for the list.
 */
public class InboxContainer extends Fragment {
    /**
     * Created in onCreateView and passed to every InboxList this container makes, so a dialog tap
     * always ends in openChat.
     */
    InboxListListener _objInboxListListener;
    /**
     * Passed to every ChatScreen this container makes; its onClick is how the chat's Back button
     * leads to showList.
     */
    ChatScreenListener _objChatScreenListener;

    /**
     * Set by openChat and showList; only the back key handler reads it.
     */
    private int _nCurrentFragment;
    /**
     * new Handler() binds to the looper of the thread that creates it; onCreateView runs on the
     * main thread, so handleMessage and the fragment transaction it starts run there too.
     */
    private Handler _handler;

    public static InboxContainer newInstance()
    {
        InboxContainer fragment = new InboxContainer();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public InboxContainer() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_container, container, false);

        _objInboxListListener = new InboxListListener();
        _objChatScreenListener = new ChatScreenListener();

        // The first list is put on the back stack like every later switch.
        Fragment fragment = InboxList.newInstance(_objInboxListListener);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.id_inbox_container, fragment, "").commit();

        // Starts at 0 because the list is what is shown first.
        _nCurrentFragment = 0;

        // Message 1 opens the chat for Utils._dialog, which must be set before the message is
        // sent. Other message codes are ignored.
        _handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (Utils._dialog != null) {
                            openChat(Utils._dialog);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Published in Utils so that MainActivity can open a dialog here.
        Utils._inboxHandler = _handler;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back on a chat returns to the list; on the list the key is consumed and ignored.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release acts, so one press switches at most once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (_nCurrentFragment == 1) {
                        showList();
                    }
                    // Consumed in both states, so back on the list does nothing here.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Slides the chat in from the right and sets _nCurrentFragment to 1, the state the back key
     * checks.
     */
    private void openChat(QBDialog dialog)
    {
        Fragment fragment = ChatScreen.newInstance(_objChatScreenListener, dialog);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.pull_out_left);
        transaction.addToBackStack(null);
        transaction.replace(R.id.id_inbox_container, fragment, "").commit();

        _nCurrentFragment = 1;
    }

    /**
     * Builds a new InboxList rather than popping the back stack; the new list loads its dialogs
     * again in onResume. The opposite animations slide it in from the left.
     */
    private void showList()
    {
        Fragment fragment = InboxList.newInstance(_objInboxListListener);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.pull_out_right);
        transaction.addToBackStack(null);
        transaction.replace(R.id.id_inbox_container, fragment, "").commit();

        _nCurrentFragment = 0;
    }

    /**
     * Connects InboxList row taps to openChat.
     */
    public class InboxListListener implements InboxList.OnInboxListListener {
        @Override
        public void onClick(QBDialog dialog) {
            openChat(dialog);
        }
    }

    /**
     * Connects ChatScreen's Back button to showList.
     */
    public class ChatScreenListener implements ChatScreen.OnChatScreenListener {
        @Override
        public void onClick() {
            showList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens a session on each start, which onStop closes.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * The signed-in user's dialogs, each row the other person's name and the last message. A tap
     * reports the dialog to the listener. The list is read again on every resume.
     */
    public static class InboxList extends Fragment {
        /**
         * Static and set by newInstance, so all InboxList instances share the listener of the most
         * recent call.
         */
        static OnInboxListListener _objInboxListener;

        private ListView _objDialogList;
        private TextView _objEmpty;
        private InboxAdapter _adapterInbox;
        /**
         * Starts empty and is replaced as a whole by each successful load; the adapter and the row
         * tap both read this field.
         */
        private ArrayList<QBDialog> _arrDialogs = new ArrayList<QBDialog>();

        public interface OnInboxListListener {
            public void onClick(QBDialog dialog);
        }

        public static InboxList newInstance(OnInboxListListener listener) {
            InboxList fragment = new InboxList();
            Bundle args = new Bundle();
            fragment.setArguments(args);

            // Kept in a static field like the other child fragments' listeners.
            _objInboxListener = listener;
            return fragment;
        }

        public InboxList() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_inbox_list, container, false);

            _objDialogList = (ListView) view.findViewById(R.id.id_inbox_list);
            _objEmpty = (TextView) view.findViewById(R.id.id_inbox_empty);
            _objEmpty.setTextSize(Utils._fFontSize);
            _objEmpty.setTypeface(Utils._objFontVeraSeBd);

            _adapterInbox = new InboxAdapter();
            _objDialogList.setAdapter(_adapterInbox);
            _objDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int nPos, long id) {
                    // nPos indexes the same list the adapter draws from, so the tapped row and the
                    // dialog reported always match.
                    _objInboxListener.onClick(_arrDialogs.get(nPos));
                }
            });

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, including when the list comes back after a chat.
            loadDialogs();
        }

        private void loadDialogs() {
            ChatHelper.getInstance().getDialogs(new QBEntityCallback<ArrayList<QBDialog>>() {
                @Override
                public void onSuccess(ArrayList<QBDialog> dialogs, Bundle args) {
                    // The reply can come after the view is destroyed; then nothing is touched.
                    if (getView() == null) {
                        return;
                    }
                    // The callback's list takes the place of the old one instead of being merged
                    // into it.
                    _arrDialogs = dialogs;
                    _adapterInbox.notifyDataSetChanged();
                    // The empty label shows only when the list has no dialogs and is hidden
                    // otherwise.
                    _objEmpty.setVisibility(_arrDialogs.size() < 1 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(QBResponseException errors) {
                    // Logged before the view check, so the failure is recorded even when the view
                    // is gone.
                    Utils.appendLog("load dialogs fail.");
                    if (getView() == null) {
                        return;
                    }
                    // On failure the previously loaded dialogs stay, and the empty label shows
                    // only if none were ever loaded.
                    _objEmpty.setVisibility(_arrDialogs.size() < 1 ? View.VISIBLE : View.GONE);
                }
            });
        }

        private class InboxAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return _arrDialogs.size();
            }

            @Override
            public Object getItem(int position) {
                return _arrDialogs.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions, so they change whenever a reload reorders the dialogs.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_list_item, parent, false);
                }
                QBDialog dialog = _arrDialogs.get(position);

                TextView objName = (TextView) view.findViewById(R.id.id_inbox_item_name);
                TextView objMessage = (TextView) view.findViewById(R.id.id_inbox_item_message);
                objName.setTextSize(Utils._fFontSize);
                objName.setTypeface(Utils._objFontVeraSeBd);
                objMessage.setTextSize(Utils._fFontSize);

                objName.setText(dialog.getName());
                // A dialog with no last message shows an empty line instead of the text "null".
                objMessage.setText(dialog.getLastMessage() != null ? dialog.getLastMessage() : "");
                return view;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Each InboxList opens and closes its own session, separate from the container's.
            FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
        }

        @Override
        public void onStop() {
            super.onStop();
            FlurryAgent.onEndSession(getActivity());
        }
    }
}
