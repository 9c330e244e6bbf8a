/*
 * Hosts the app's five-page tabbed screen and keeps its tab icons, unread badges and the signed-in
 * user's contact data in step with the server. onCreate wires a ViewPager to a TabLayout with
 * custom icon views, publishes a Handler in Utils so other classes can switch tabs, requests
 * runtime permissions, and starts background loads of the discount list and of the user's avatar
 * images. Contact state comes from a 'Member' custom object whose parallel sender lists are copied
 * into UserHolder, resolved to QuickBlox users and applied by state. The result is then written to
 * the signed-in user and, after that succeeds, back to the Member object. updateContactList runs
 * on each resume and on each local 'new-push-event' broadcast, and only the broadcast path also
 * toasts each change.
 */
package com.it.lupup.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.it.lupup.Fragment.Chatting.ChatContainer;
import com.it.lupup.Fragment.Discount.DiscountContainer;
import com.it.lupup.Fragment.Inbox.InboxContainer;
import com.it.lupup.Fragment.InviteFragments.InviteFragment;
import com.it.lupup.Fragment.Settings.SettingContainer;
import com.it.lupup.Helper.DiscountHolder;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.Consts;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.core.gcm.GooglePlayServicesHelper;
import com.it.lupup.core.utils.Toaster;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code sent with the runtime permission request in checkPermission; the answers come
     * back to onRequestPermissionsResult under the same code.
     */
    public static final int REQ_CODE_PERMISSION_REQUEST = 10;
    /**
     * Created in onCreate and also stored in Utils._mainHandler; message codes 1 to 4 select tabs,
     * see handleMessage.
     */
    private Handler _handler;

    /**
     * Index of the visible page, set in onPageSelected and mirrored in Utils._nCurrentPage so
     * other classes can read it.
     */
    private int _nCurrentPage = 0;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    TabLayout tabLayout;

    /**
     * Both arrays are indexed by tab position and hold five entries, one per page from getCount;
     * tab k shows normalIcons[k] while unselected and selectedlIcons[k] while selected.
     */
    private int[] normalIcons = {R.drawable.invite, R.drawable.discount, R.drawable.chat, R.drawable.alarm, R.drawable.setting};
    private int[] selectedlIcons = {R.drawable.invite_sel, R.drawable.discount_sel, R.drawable.chat_sel, R.drawable.alarm_sel, R.drawable.setting_sel};

    private GooglePlayServicesHelper googlePlayServicesHelper;
    /**
     * Registered in registerReceiver for the app-local 'new-push-event' action; each push redraws
     * the badges and reloads the contact list with toasts turned on.
     */
    private BroadcastReceiver pushBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotification();
            updateContactList(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates the five tabs from the adapter, so it has to run before
        // SetupTab, which fetches those tabs by index.
        tabLayout.setupWithViewPager(mViewPager);

        // Keeps the tab icons, the shared current-page value and the badges in line with whichever
        // page the user lands on.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                _nCurrentPage = i;
                Utils._nCurrentPage = i;
                // Exactly one tab shows its selected icon: for i = 2, tabs 0, 1, 3 and 4 get their
                // normalIcons entry and tab 2 gets selectedlIcons[2].
                for(int k=0;k<tabLayout.getTabCount();k++){
                    if(k != i) {
                        ImageView t = (ImageView) tabLayout.getTabAt(k).getCustomView().findViewById(R.id.tab_icon);
                        t.setImageResource(normalIcons[k]);
                    } else {
                        ImageView t = (ImageView) tabLayout.getTabAt(k).getCustomView().findViewById(R.id.tab_icon);
                        t.setImageResource(selectedlIcons[k]);
                    }
                }
                // Landing on page 2 clears the stored chat notifications and page 3 the invite
                // ones; showNotification then redraws both badges from what is stored.
                if(i == 2) {
                    SharedPreferencesUtil.deleteChatNotification();
                    showNotification();

                }
                if(i == 3) {
                    SharedPreferencesUtil.deleteInviteNotification();
                    showNotification();
                }

                // Fires on every page change: 1 when the discount page becomes visible, which also
                // shows the discounts loaded by LoadingDiscountThread in the list and on the map; 2
                // otherwise. Nothing is sent while no discount list has registered its handler.
                if( i == 1){
                    if (Utils._discountListHandler != null)
                        Utils._discountListHandler.sendEmptyMessage(1);
                } else {
                    if ( Utils._discountListHandler != null)
                        Utils._discountListHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Custom tab views must exist before anything calls showNotification or onPageSelected,
        // since both read getCustomView on each tab; the push receiver, which also calls
        // showNotification, is registered only after this line.
        SetupTab();

        initPushNotification();
        getUserImages();

        // Lets other screens drive the tab bar by message code: 1 selects tab 4; 2 selects tab 2
        // and tells the inbox handler; 3 selects tab 3; 4 selects tab 3 and tells the chatting
        // container handler. Any other code is ignored.
        _handler = new Handler(){
            public void handleMessage(Message msg) {
                TabLayout.Tab tab;

                // process incoming messages here
                switch (msg.what) {
                    case 1:
                        tab = tabLayout.getTabAt(4);
                        tab.select();
                        break;
                    case 2:
                        tab = tabLayout.getTabAt(2);
                        tab.select();
                        // Utils._inboxHandler is used without a null check, so the inbox page must
                        // have registered it before code 2 arrives.
                        Utils._inboxHandler.sendEmptyMessage(1);
                        break;
                    case 3:
                        tab = tabLayout.getTabAt(3);
                        tab.select();
                        break;
                    case 4:
                        tab = tabLayout.getTabAt(3);
                        tab.select();
                        // Same precondition as code 2: Utils._chattingContainerHandler has to be
                        // registered before code 4 is sent.
                        Utils._chattingContainerHandler.sendEmptyMessage(1);
                        break;
                }
            }
        };
        // Publishing the handler here makes it reachable from any class through Utils; it keeps
        // pointing at this activity until something replaces it.
        Utils._mainHandler = _handler;
        Utils._bApplicationState = true;
        checkPermission();

        // When Utils._bCallContact is set, the activity opens on the settings tab at position 4
        // instead of the first page.
        if( Utils._bCallContact) {
            TabLayout.Tab tab = tabLayout.getTabAt(4);
            tab.select();
        }

        // One discount load per onCreate; the URL is Utils._serverAddress followed by
        // 'discount.php', and the parsed result ends up in DiscountHolder.
        LoadingDiscountThread thread = new LoadingDiscountThread();
        String strAddress = Utils._serverAddress + "discount.php";
        thread.execute(strAddress);
    }

    /**
     * Gives each of the five tabs an inflated icon view, with tab 0 selected because the pager
     * starts on page 0, and sets the indicator height to zero so only the icon swap marks the
     * selected tab.
     */
    private void SetupTab() {
        for(int i=0; i<5; i++){
            if(i!=0)
                tabLayout.getTabAt(i).setCustomView(getTabView(i, false));
            else
                tabLayout.getTabAt(i).setCustomView(getTabView(i, true));
        }
        tabLayout.setSelectedTabIndicatorHeight(0);
    }

    public View getTabView(int position, boolean bSelect) {
        // Inflated with no parent; each view carries a badge TextView and an icon ImageView that
        // showNotification and onPageSelected later look up by id.
        View v = LayoutInflater.from(this).inflate(R.layout.tab_custom_icon, null);

        TextView tv = (TextView) v.findViewById(R.id.tab_badge);
        ImageView img = (ImageView) v.findViewById(R.id.tab_icon);

        // Badges start hidden; showNotification reveals one only once its stored count is above
        // zero.
        tv.setVisibility(View.GONE);

        if(bSelect) {
            img.setImageResource(selectedlIcons[position]);
        } else {
            img.setImageResource(normalIcons[position]);
        }

        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes contacts quietly, with no toasts, and redraws the badges each time the
        // activity comes back to the front.
        updateContactList(false);
        showNotification();
    }

    /**
     * Reads the two stored counts and sets the badges, invites on tab 3 and chats on tab 2. A
     * count above zero is shown as its number, so a count of 3 shows '3'; zero or less hides the
     * badge.
     */
    private void showNotification(){
        int nInvite = SharedPreferencesUtil.getInviteNotifications();
        if(nInvite > 0) {
            TextView txtBadge = (TextView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_badge);
            txtBadge.setVisibility(View.VISIBLE);
            txtBadge.setText(String.valueOf(nInvite));
        } else {
            TextView txtBadge = (TextView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_badge);
            txtBadge.setVisibility(View.GONE);
        }

        int nChat = SharedPreferencesUtil.getChatNotifications();
        if(nChat > 0) {
            TextView txtBadge = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_badge);
            txtBadge.setVisibility(View.VISIBLE);
            txtBadge.setText(String.valueOf(nChat));
        } else {
            TextView txtBadge = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_badge);
            txtBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Handles the contact picker result that was requested with
        // SettingContainer.CONST_CONTACT; any other request code passes through untouched.
        switch (reqCode) {
            case SettingContainer.CONST_CONTACT :
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                    // Only the first row of the returned contact is read, and its display name is
                    // printed to standard output.
                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        System.out.print(name);
                    }
                    c.close();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never closes this screen; every other key gets the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps pager positions to the five page fragments; getCount keeps the pager to positions 0 to
     * 4, the only ones with a case.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = InviteFragment.newInstance();
                    break;
                case 1:
                    fragment = DiscountContainer.newInstance();
                    break;
                case 2:
                    fragment = InboxContainer.newInstance();
                    break;
                case 3:
                    fragment = ChatContainer.newInstance();
                    break;
                case 4:
                    fragment = SettingContainer.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    /**
     * Fetches the discount list: sends an empty multipart request to the given URL on a background
     * thread and hands the raw response text to DiscountHolder on the UI thread.
     */
    private class LoadingDiscountThread extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Utils.appendLog("Function Name: LoadingDiscountThread");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the request throws, and onPostExecute reports that with a toast.
            String response = null;
            HttpClientWritten client = new HttpClientWritten(params[0], MainActivity.this);
            try {
                client.connectForMultipart();
                client.finishMultipart();
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Parsing and storing the response string are left entirely to
                // DiscountHolder.setDiscounts.
                DiscountHolder.getInstance().setDiscounts(result);

            } else {
                Toast.makeText(getApplicationContext(), "server error.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads the list of users who contacted the signed-in user. The four parallel sender lists
     * in UserHolder are cleared first and then replaced from the user's 'Member' custom object,
     * keyed by getTwitterDigitsId. Matching users are fetched, each is applied by its state, and
     * updateSignInUser writes the result back. With bNotification true each change also raises a
     * toast.
     */
    private void updateContactList(boolean bNotification){
        Utils.appendLog("Activity Name: MainActivity., function Name : updateContactList. start");
        UserHolder.getInstance()._arrSenderIds.clear();
        UserHolder.getInstance()._arrSenderMessage.clear();
        UserHolder.getInstance()._arrSenderState.clear();
        UserHolder.getInstance()._arrSenderName.clear();

        // If there is no signed-in user or the id lookup throws, the exception is swallowed and
        // the id keeps its initial value.
        String strMemberId = "";
        try{
            strMemberId =  UserHolder.getInstance().getSignInQbUser().getTwitterDigitsId();
        } catch (Exception e){

        }
        final QBCustomObject object = new QBCustomObject("Member", strMemberId);
        Utils.appendLog(String.format("Get Custom Object, Member Id : %s", strMemberId));
        QBCustomObjects.getObject(object, new QBEntityCallback<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject customObject, Bundle params) {
                Utils.appendLog("Activity Name: MainActivity., function Name : updateContactList. step1");
                // Without a senderID field nothing else is read, and the lists stay empty from the
                // clearing above.
                if (customObject.getFields().get("senderID") != null){
                    Utils.appendLog("Activity Name: MainActivity., function Name : updateContactList. step2");
                    // The four fields are parallel lists: entry j of each describes the same
                    // sender, so state and message must have at least as many entries as senderID.
                    UserHolder.getInstance()._arrSenderIds = (ArrayList)customObject.getFields().get("senderID");

                    if (customObject.getFields().get("message") != null){
                        UserHolder.getInstance()._arrSenderMessage = (ArrayList)customObject.getFields().get("message");
                    } else {
                        // When no message list exists, the senderID list stands in, so the index j
                        // used below still finds an entry.
                        UserHolder.getInstance()._arrSenderMessage = (ArrayList)customObject.getFields().get("senderID");
                    }

                    UserHolder.getInstance()._arrSenderState= (ArrayList)customObject.getFields().get("state");
                    UserHolder.getInstance()._arrSenderName = (ArrayList)customObject.getFields().get("senderName");

                    List<Integer> usersIds = new ArrayList<>();
                    // Each sender id must be a numeric string, because Integer.parseInt throws on
                    // anything else.
                    for (int i = 0 ; i < UserHolder.getInstance()._arrSenderIds.size(); i++){
                        usersIds.add(Integer.parseInt(UserHolder.getInstance()._arrSenderIds.get(i)));
                    }
                    QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
                    // Only the first page of up to 100 users is requested, so at most 100 senders
                    // are resolved per call.
                    pagedRequestBuilder.setPage(1);
                    pagedRequestBuilder.setPerPage(100);
                    QBUsers.getUsersByIDs(usersIds, pagedRequestBuilder, new QBEntityCallback<ArrayList<QBUser>>() {
                        @Override
                        public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                            // For each returned user, every sender entry with the same id is
                            // applied, so a duplicated id is handled once per occurrence.
                            for (int i = 0; i < users.size(); i++){
                                for(int j = 0; j< UserHolder.getInstance()._arrSenderIds.size(); j++) {
                                    if (UserHolder.getInstance()._arrSenderIds.get(j).equals(String.valueOf(users.get(i).getId()))) {
                                        String strState = UserHolder.getInstance()._arrSenderState.get(j);
                                        String strMessage = UserHolder.getInstance()._arrSenderMessage.get(j);

                                        // 'open' adds a new contact; 'add' goes through
                                        // changedCustomData with mode 1; 'declined' and 'delete'
                                        // both use mode 2; any other state changes nothing.
                                        if (strState.equals("open")) {
                                            UserHolder.getInstance().addContact(users.get(i), strMessage, strState);
                                        } else if (strState.equals("add")) {
                                            UserHolder.getInstance().changedCustomData(UserHolder.getInstance().getFriendFromQBUser(users.get(i), strMessage, strState), 1);
                                        } else if (strState.equals("declined")) {
                                            UserHolder.getInstance().changedCustomData(UserHolder.getInstance().getFriendFromQBUser(users.get(i), strMessage, strState), 2);
                                        } else if (strState.equals("delete")) {
                                            UserHolder.getInstance().changedCustomData(UserHolder.getInstance().getFriendFromQBUser(users.get(i), strMessage, strState), 2);
                                        }
                                        // Called for every matched entry; it shows nothing unless
                                        // bNotification is true and the state is one of the four
                                        // above.
                                        showNotificationMessage(bNotification, strState, users.get(i).getFullName());
                                    }
                                }

                            }
                            // Runs once, after all returned users are applied, so the write-back
                            // sees the final contact data.
                            updateSignInUser();
                        }

                        @Override
                        public void onError(QBResponseException errors) {
                            Toaster.longToast(errors.toString());
                        }
                    });

                }
            }

            @Override
            public void onError(QBResponseException errors) {
                Toaster.longToast(errors.toString());
                Utils.appendLog(String.format("Activity Name: MainActivity., function Name : updateContactList. Error:%s", errors.toString()));
            }
        });
    }

    /**
     * Shows one long toast per known state, and only when notifications are on; for state 'add'
     * the text is the user's full name followed by 'added you as a friend.'
     */
    private void showNotificationMessage(boolean bNotification, String state, String strUser){
        if (state.equals("open") && bNotification) {
            Toast.makeText(this, String.format("%s wants to connect.", strUser), Toast.LENGTH_LONG).show();
        }else if (state.equals("add") && bNotification) {
            Toast.makeText(this, String.format("%s added you as a friend.", strUser), Toast.LENGTH_LONG).show();
        }else if (state.equals("declined") && bNotification) {
            Toast.makeText(this, String.format("Sorry, %s declined you.", strUser), Toast.LENGTH_LONG).show();
        } else if(state.equals("delete") && bNotification){
            Toast.makeText(this, String.format("Sorry, %s deleted you.", strUser), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the contact data to the signed-in user: changedCustomData with mode 3 yields the
     * custom-data string, which is set on the user together with the stored password as both new
     * and old password before updateUser is sent.
     */
    private void updateSignInUser() {
        Utils.appendLog("Class: MainActivity, function : updateSignInUser");
        final String strCustomData = UserHolder.getInstance().changedCustomData(null, 3);
        final QBUser user = UserHolder.getInstance().getSignInQbUser();
        user.setCustomData(strCustomData);
        user.setPassword(Utils._objPersonInfo.getPassword());
        user.setOldPassword(Utils._objPersonInfo.getPassword());
        Utils.appendLog("Class: MainActivity, function : updateUser");
        QBUsers.updateUser(user, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                Utils.appendLog("Class: MainActivity, function : updateUser, result: success");
                // The returned user replaces the cached one before the Member object is written;
                // then both friend lists are told to redraw, each only if it has registered a
                // handler.
                UserHolder.getInstance().setSignInQbUser(user);
                updateMemberTable();
                if (Utils._chatFriendListHandler != null)
                    Utils._chatFriendListHandler.sendEmptyMessage(1);
                if (Utils._inviteFriendListHandler != null)
                    Utils._inviteFriendListHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(QBResponseException errors) {
                Utils.appendLog(String.format("Class: MainActivity, function : updateUser, result: %s", errors.toString()));
            }
        });
    }

    /**
     * Writes the four sender lists back to the user's 'Member' custom object. deleteSender runs
     * first, so the object receives the lists as they stand after it. Any exception, such as a
     * missing signed-in user, is logged and the update is skipped.
     */
    private void updateMemberTable(){
        //Update To Member Table of CustomObject

        Utils.appendLog("Class: MainActivity, function : updateMemberTable");
        try {
            final String strMemberId = UserHolder.getInstance().getSignInQbUser().getTwitterDigitsId();
            final QBCustomObject object = new QBCustomObject("Member", strMemberId);
            final QBRequestUpdateBuilder request = new QBRequestUpdateBuilder();
            UserHolder.getInstance().deleteSender();

            object.put("senderID", UserHolder.getInstance()._arrSenderIds);
            object.put("senderName", UserHolder.getInstance()._arrSenderName);
            object.put("state", UserHolder.getInstance()._arrSenderState);
            object.put("message", UserHolder.getInstance()._arrSenderMessage);

            Utils.appendLog("Class: MainActivity, function : updateObject");
            QBCustomObjects.updateObject(object, request, new QBEntityCallback<QBCustomObject>() {
                @Override
                public void onSuccess(QBCustomObject object, Bundle params) {
                    Utils.appendLog("Class: MainActivity, function : updateObject, result : success");
                }

                @Override
                public void onError(QBResponseException errors) {
                    Utils.appendLog(String.format("Class: MainActivity, function : updateObject, result : %s", errors.toString()));
                }
            });
        } catch (Exception e){
            Utils.appendLog(String.format("Class: MainActivity, function : updateMemberTable, result : %s",e.toString()));
        }
    }

    /**
     * GCM registration happens only when Play Services are available on the device, but the local
     * push receiver is registered either way.
     */
    private void initPushNotification(){
        googlePlayServicesHelper = new GooglePlayServicesHelper();
        if (googlePlayServicesHelper.checkPlayServicesAvailable(this)) {
            googlePlayServicesHelper.registerForGcm(Consts.GCM_SENDER_ID);
        }
        registerReceiver();
    }

    private void registerReceiver(){
        googlePlayServicesHelper.checkPlayServicesAvailable(this);
        // Listens on the app-local broadcast bus only; onDestroy removes the receiver again.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushBroadcastReceiver,
                new IntentFilter("new-push-event"));

    }

    /**
     * 1-based index of the avatar image being downloaded, shared by getUserImages and each
     * DownloadImage so the chain knows which slot to fill next.
     */
    private int _nImageCount;
    private void getUserImages(){
        _nImageCount = 1;
        // The URL is the server image address, then the friend login, an underscore, the index and
        // '.png'; login 'abc' with index 1 ends in 'abc_1.png'.
        String imagePath = String.format("%s%s_%d.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin(), _nImageCount);

        DownloadImage downloader = new DownloadImage();
        downloader.execute(imagePath);
    }

    /**
     * Downloads and decodes one avatar image off the UI thread; onPostExecute stores it and starts
     * the next download, so the images load one after another, never in parallel.
     */
    private class DownloadImage extends AsyncTask<String,Void,Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {

            String imageURL = URL[0];

            // Stays null if opening or decoding the stream fails; the exception is only printed.
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Stores the image Base64-encoded in the slot for the current index; only indexes 1 to
            // 3 have a slot.
            if (_nImageCount == 1)
                Utils._objPersonInfo.setFirstAvatarImg(Utils.getBase64FromBitmap(result));
            else if (_nImageCount == 2){
                Utils._objPersonInfo.setSecondAvatarImg(Utils.getBase64FromBitmap(result));
            }
            else if (_nImageCount == 3){
                Utils._objPersonInfo.setThirdAvatarImg(Utils.getBase64FromBitmap(result));
            }

            // Chains the next download while the index is below the avatar count: with a count of
            // 3, files _1, _2 and _3 are fetched in order, and after the third, 3 < 3 ends the
            // chain.
            if (_nImageCount < Utils._objPersonInfo.getAvatarCount()) {
                _nImageCount ++;
                String imagePath = String.format("%s%s_%d.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin(), _nImageCount);

                DownloadImage downloader = new DownloadImage();
                downloader.execute(imagePath);
            }

        }
    }

    /**
     * Collects each listed permission not yet granted and asks for all of them in one request
     * under REQ_CODE_PERMISSION_REQUEST. Returns true only when nothing had to be requested, and
     * false as soon as a request is sent, before the user answers.
     */
    private boolean checkPermission() {
        boolean bGranted = false;
        ArrayList<String> needPermissions = new ArrayList<>();

        String[] permission = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE
        };


        for (String perm : permission) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                needPermissions.add(perm);
            }
        }

        if (!needPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    needPermissions.toArray(new String[needPermissions.size()]),
                    REQ_CODE_PERMISSION_REQUEST);

            return bGranted;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session with the key read from resources; onStop ends it, so each
        // start is paired with an end.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver that onCreate registered leaves with this activity, so a re-created one
        // is the only one that answers pushes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushBroadcastReceiver);
        super.onDestroy();
    }
}
