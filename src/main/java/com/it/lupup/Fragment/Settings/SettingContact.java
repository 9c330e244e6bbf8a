/*
 * Shows the signed-in user's contacts, loads more of them from QuickBlox a page at a time, and
 * filters them by name as the user types. Contacts live in the shared ContactFriend singleton:
 * getAllUsers fetches a page, adds every returned user except the signed-in one, then points the
 * adapter at the full list. Pull-to-refresh moves the shared request builder to the next page and
 * fetches again. A search builds a filtered copy and hands that to the adapter. Taps and the back
 * button go to one OnItemClickListener. setQBPagedBuilder and the progress dialog must both exist
 * before any fetch runs.
 */
package com.it.lupup.Fragment.Settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Adapter.ContactListAdapter;
import com.it.lupup.Helper.ContactFriend;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.InternetCheck;
import com.it.lupup.Utils.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.GenericQueryRule;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class SettingContact extends Fragment {
    private Button _btnBack;
    private TextView _objFriendEmpty;
    private EditText _edtSearchKeyword;
    private ListView _objContactList;
    private ContactListAdapter _objAdapter;
    private SwipyRefreshLayout _objRefreshLayout;
    private ProgressDialog _objProgressDialog;

    /**
     * Built once per view by setQBPagedBuilder and reused for every fetch; only its page number
     * changes between calls.
     */
    private QBPagedRequestBuilder qbPagedBuilder;
    /**
     * Pre-incremented before each pull. The first fetch leaves the page unset, so the first pull
     * requests page 2 and the next one page 3.
     */
    private int _nCurrentPage = 1;

    /**
     * Not in the arguments bundle: newInstance sets it on each new fragment, and onAttach takes it
     * again from the SettingContainer that holds it, so that a restored fragment reaches it too.
     */
    OnItemClickListener _objItemClickListener;
    /**
     * One list reused for every keystroke. After a search the adapter holds this same list, so it
     * is cleared and refilled in place.
     */
    private ArrayList<FriendInfo> _searchResults = new ArrayList<>();

    /**
     * The arguments bundle stays empty. All the fragment needs is the listener, which can't go in
     * a bundle.
     */
    public static SettingContact newInstance(OnItemClickListener objItemClickListener) {
        SettingContact fragment = new SettingContact();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment._objItemClickListener = objItemClickListener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must be a SettingContainer; the cast fails for any other parent.
        _objItemClickListener = ((SettingContainer) getParentFragment())._objSettingContactListender;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_contact_list, container, false);
        _objContactList = (ListView) view.findViewById(R.id.id_setting_contact_list);
        _objFriendEmpty = (TextView) view.findViewById(R.id.id_setting_contact_empty);
        _objRefreshLayout =  (SwipyRefreshLayout) view.findViewById(R.id.id_setting_contact_refresh);
        _btnBack = (Button) view.findViewById(R.id.id_setting_contact_back);
        _edtSearchKeyword = (EditText) view.findViewById(R.id.id_setting_contact_search);

        //setFont
        _objFriendEmpty.setTypeface(Utils._objFontVeraSeBd);
        _objFriendEmpty.setTextSize(Utils._fFontSize);

        _edtSearchKeyword.setTypeface(Utils._objFontVeraSeBd);
        _edtSearchKeyword.setTextSize(Utils._fFontSize);

        //setSize
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _btnBack.getLayoutParams();
        // Sizes are scaled by Utils._fRateCommon. With a rate of 1.5 the button is 369 by 114 px
        // and the search box 600 by 114 px.
        params.width = (int) (246 * Utils._fRateCommon);
        params.height = (int) (76 * Utils._fRateCommon);
        _btnBack.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) _edtSearchKeyword.getLayoutParams();
        params.width = (int) (400 * Utils._fRateCommon);
        params.height = (int) (76 * Utils._fRateCommon);;
        _edtSearchKeyword.setLayoutParams(params);

        InternetCheck internetState = new InternetCheck(getActivity());
        // Offline, the list is hidden; its adapter is still created for the search and the fetch.
        _objAdapter = new ContactListAdapter(getActivity(), ContactFriend.getInstance().getContacts());
        _objContactList.setAdapter(_objAdapter);
        if(!internetState.isConnecttoInternet()) {
            _objContactList.setVisibility(View.GONE);
        }

        _objContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list. During a search that is the
                // filtered results, so the tapped row maps to the filtered contact.
                _objItemClickListener.onClick(_objAdapter.getContactList().get(position));
            }
        });

        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null tells the listener that back was pressed rather than a contact chosen.
                _objItemClickListener.onClick(null);
            }
        });

        _objProgressDialog = Utils.getProgressDialog(getActivity());
        _objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Must run before the refresh listener can fire and before the first fetch below, because
        // both use qbPagedBuilder.
        setQBPagedBuilder();
        _objRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                qbPagedBuilder.setPage(++_nCurrentPage);
                getAllUsers(false);
            }
        });

        // Fetches only when the shared list is empty; otherwise the contacts already loaded are
        // reused, and only a pull loads more.
        if(ContactFriend.getInstance().getContacts().size() == 0)
            getAllUsers(true);

        _edtSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The match is a case-insensitive substring test. "an" keeps "Dan" and "ANNA", and
                // an empty box keeps every contact because every string contains "".
                _searchResults.clear();
                String strOriginal;
                String strKeyWord = _edtSearchKeyword.getText().toString().toLowerCase();
                for(int i = 0; i < ContactFriend.getInstance().getContacts().size(); i ++)
                {
                    strOriginal = ContactFriend.getInstance().getContacts().get(i).getFriendName().toLowerCase();
                    if(strOriginal.contains(strKeyWord)) {
                        _searchResults.add(ContactFriend.getInstance().getContacts().get(i));
                    }
                }

                // From here the adapter shows _searchResults until the next keystroke or a
                // successful fetch.
                _objAdapter.setContactList(_searchResults);
                _objAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    private void setQBPagedBuilder()
    {
        qbPagedBuilder = new QBPagedRequestBuilder();
        // Sorts users by creation date, newest first, so later pages reach older accounts.
        GenericQueryRule genericQueryRule = new GenericQueryRule("order", "desc date created_at");
        ArrayList<GenericQueryRule> rule = new ArrayList<GenericQueryRule>();
        rule.add(genericQueryRule);
        qbPagedBuilder.setPerPage(50);
        qbPagedBuilder.setRules(rule);
    }

    /**
     * bFlag true shows the blocking spinner for the first load. Pulls pass false because the
     * refresh layout draws its own indicator.
     */
    public void getAllUsers(boolean bFlag){

        if (bFlag)
            _objProgressDialog.show();

        QBUsers.getUsers(qbPagedBuilder, new QBEntityCallback<ArrayList<QBUser>>() {

            @Override
            public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
                // Success re-enables paging, stops the pull indicator and shows the list, which a
                // view made offline hid.
                _objRefreshLayout.setEnabled(true);
                _objRefreshLayout.setRefreshing(false);
                for (int i = 0; i < qbUsers.size(); i ++) {
                    // Leaves the signed-in user out of their own contacts; this needs UserHolder
                    // to already hold a signed-in user.
                    if (!UserHolder.getInstance().getSignInQbUser().getId().equals(qbUsers.get(i).getId())) {
                        // Adds to the shared singleton, so the new contacts persist beyond this
                        // view.
                        ContactFriend.getInstance().addContactFromQBUser(qbUsers.get(i));
                    }
                }
                _objProgressDialog.dismiss();
                // Swaps the full list back in, which drops any active search filter even while
                // text stays in the search box.
                _objAdapter.setContactList(ContactFriend.getInstance().getContacts());
                _objAdapter.notifyDataSetChanged();
                _objContactList.setVisibility(View.VISIBLE);
                if(ContactFriend.getInstance().getContacts().size() == 0)
                {
                    // The label is set only here, so before the first successful fetch it keeps
                    // whatever text the layout gives it.
                    _objFriendEmpty.setText("Empty Contact");
                }
                else
                {
                    _objFriendEmpty.setText("");
                }
            }

            @Override
            public void onError(QBResponseException e) {
                // Turning off pulling means no further page can be requested from this view until
                // a later getAllUsers call succeeds and turns it back on.
                _objRefreshLayout.setEnabled(false);
                _objRefreshLayout.setRefreshing(false);
                _objProgressDialog.dismiss();
            }
        });
    }

    /**
     * onClick receives the tapped contact, or null for the back button.
     */
    public interface OnItemClickListener {
        void onClick(final FriendInfo objContactInfo);
    }
}
