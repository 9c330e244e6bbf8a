/*
 * Robolectric tests that drive the main screen and its invite tab through the shared helpers in
 * Accounts and AppHost. Each QuickBlox call from the tests goes to the cloud the whole run shares.
 * State also lives in app singletons (NearFriend, UserHolder, DiscountHolder) and in static fields
 * of Utils, so a test's outcome depends on what earlier steps left there. Most tests follow one
 * pattern: they make users in the cloud or through the app, sign up the person under test, wait
 * for the asynchronous loads, then act on views and check both the screen and the cloud. The
 * private helper call turns each callback-style QuickBlox request into a blocking call that
 * returns the value. Order matters in some helpers: locate and cloudUser act for whichever user
 * was signed in last.
 */
package com.it.lupup.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.lupup.Accounts;
import com.it.lupup.Activity.ImageActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.AppHost;
import com.it.lupup.CustomWidget.pulltorefresh.library.PullToRefreshGridView;
import com.it.lupup.Fragment.Chatting.ChatContainer;
import com.it.lupup.Fragment.Chatting.ChatProfile;
import com.it.lupup.Fragment.InviteFragments.EmptyFriendFragment;
import com.it.lupup.Fragment.InviteFragments.FriendInviteFragment;
import com.it.lupup.Fragment.InviteFragments.FriendInviteSendFragment;
import com.it.lupup.Fragment.InviteFragments.FriendListFragment;
import com.it.lupup.Fragment.InviteFragments.InviteFragment;
import com.it.lupup.Helper.DiscountHolder;
import com.it.lupup.Helper.NearFriend;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.DiscountInfo;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.core.gcm.GooglePlayServicesHelper;
import com.it.lupup.core.utils.SharedPrefsHelper;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.location.QBLocations;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.request.QBLocationRequestBuilder;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lupup.server.AppServer;

/**
 * The main screen and its invite tab: nearby people, their card, sending an invite, the full-size
 * images, and the rules these rest on. Each test places its people at its own spot on the map,
 * because the QuickBlox stand-in is one cloud for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void freshProcess() {
        // As in a new process: the nearby list is a singleton that the list screen loads only when empty.
        NearFriend.getInstance().clear();
        // Runs before each test, ahead of any activity the test builds.
        AppHost.grantPermissions();
    }

    @Test
    public void mainScreenTabsBadgesBackAndStartUpLoads() {
        // The sign-up ends on MainActivity with the invite tab selected, so only the first icon
        // uses its _sel drawable.
        MainActivity main = Accounts.signUpToMain("Mona", "F", 30);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertIcons(tabs, R.drawable.invite_sel, R.drawable.discount, R.drawable.chat, R.drawable.alarm, R.drawable.setting);
        // A full back press, key down then key up, on the main screen must leave the activity
        // running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());

        // Discounts and the user's first avatar arrive asynchronously after start-up, so the test
        // polls for both before checking them.
        AppHost.waitFor(() -> !DiscountHolder.getInstance().getDiscounts().isEmpty()
                && Utils._objPersonInfo.getFirstAvatar() != null);
        // Mona signed up as "F", and every discount loaded for her must have a gender starting
        // with "F".
        for (DiscountInfo discount : DiscountHolder.getInstance().getDiscounts()) {
            assertTrue(discount.getGender().startsWith("F"));
        }
        // Start-up also stores a GCM token in the shared preferences.
        assertTrue(SharedPrefsHelper.getInstance().has(GooglePlayServicesHelper.PREF_GCM_TOKEN));

        // A push arrives: the badges show the counters.
        SharedPreferencesUtil.increaseInviteNotification();
        SharedPreferencesUtil.increaseInviteNotification();
        SharedPreferencesUtil.increaseChatNotification();
        // The broadcast makes the activity re-read the counters. The invite count of 2 shows on
        // tab 3 and the chat count of 1 shows on tab 2.
        push(main);
        assertEquals("2", AppHost.badge(tabs, 3).getText().toString());
        assertEquals(View.VISIBLE, AppHost.badge(tabs, 3).getVisibility());
        assertEquals("1", AppHost.badge(tabs, 2).getText().toString());

        // Selecting the chat tab resets only the chat counter and hides only its badge. The tab 3
        // badge stays visible until that tab is selected too.
        tabs.getTabAt(2).select();
        AppHost.settle(100);
        assertIcons(tabs, R.drawable.invite, R.drawable.discount, R.drawable.chat_sel, R.drawable.alarm, R.drawable.setting);
        assertEquals(0, SharedPreferencesUtil.getChatNotifications());
        assertEquals(View.GONE, AppHost.badge(tabs, 2).getVisibility());
        assertEquals(View.VISIBLE, AppHost.badge(tabs, 3).getVisibility());
        tabs.getTabAt(3).select();
        AppHost.settle(100);
        assertEquals(0, SharedPreferencesUtil.getInviteNotifications());
        assertEquals(View.GONE, AppHost.badge(tabs, 3).getVisibility());

    }

    @Test
    public void eachSenderStateInTheMemberObjectChangesTheContacts() throws Exception {
        // cloudUser signs each of the four users in, one after another, and Mira then signs up
        // through the app as the current user.
        QBUser opener = cloudUser("Olga"), adder = cloudUser("Adam"), decliner = cloudUser("Dina"), deleter = cloudUser("Dave");
        MainActivity main = Accounts.signUpToMain("Mira", "F", 27);
        QBUser me = UserHolder.getInstance().getSignInQbUser();
        AppHost.settle(300);
        // Before the push, Mira's contacts hold Adam and Dina as "pending" and Dave as "add". The
        // member object below then changes each of them.
        UserHolder.getInstance().changedCustomData(contact(adder, "pending"), 0);
        UserHolder.getInstance().changedCustomData(contact(decliner, "pending"), 0);
        UserHolder.getInstance().changedCustomData(contact(deleter, "add"), 0);
        // The Member object is keyed by Mira's twitter digits id. Its four lists are parallel, so
        // index i of senderID, senderName, state and message describes one sender, e.g. index 0 is
        // Olga, "open", "Hi Mira".
        final QBCustomObject member = new QBCustomObject("Member", me.getTwitterDigitsId());
        member.put("senderID", list(opener.getId(), adder.getId(), decliner.getId(), deleter.getId()));
        member.put("senderName", list("Olga", "Adam", "Dina", "Dave"));
        member.put("state", list("open", "add", "declined", "delete"));
        member.put("message", list("Hi Mira", "ok", "no", "bye"));
        // The object is written straight to the cloud, not through the app.
        this.<QBCustomObject>call(cb -> QBCustomObjects.updateObject(member, null, cb));

        push(main);
        // The app has handled the entries once it has emptied the senderID list of the stored
        // object, so the test waits for "[]".
        AppHost.waitFor(() -> memberOf(me).getFields().get("senderID").toString().equals("[]"));

        // Only two contacts remain. Olga comes first as a new "open" contact with her message, and
        // Adam's "pending" became "add". Dina, who declined, and Dave, who deleted, were removed.
        List<FriendInfo> contacts = UserHolder.getInstance().getContactUsers();
        assertEquals(2, contacts.size());
        assertEquals(String.valueOf(opener.getId()), contacts.get(0).getFriendId());
        assertEquals("open", contacts.get(0).getMemberState());
        assertEquals("Hi Mira", contacts.get(0).getMessage());
        assertEquals(String.valueOf(adder.getId()), contacts.get(1).getFriendId());
        assertEquals("add", contacts.get(1).getMemberState());
        // The cloud keeps the same list in the user's custom data.
        JSONArray friends = new JSONObject(QBUsers.findUser(me.getId()).getCustomData()).getJSONArray("friends");
        assertEquals(2, friends.length());
        assertEquals("open", friends.getJSONObject(0).getString("state"));
        assertEquals("add", friends.getJSONObject(1).getString("state"));
        // One toast is shown for each of the four states.
        assertTrue(ShadowToast.showedToast("Olga wants to connect."));
        assertTrue(ShadowToast.showedToast("Adam added you as a friend."));
        assertTrue(ShadowToast.showedToast("Sorry, Dina declined you."));
        assertTrue(ShadowToast.showedToast("Sorry, Dave deleted you."));
    }

    @Test
    public void nearbyPeopleAreListedWithoutTheUserAndRefreshedByAPull() {
        // Fred is located at 0,0, far from the others, so he must not appear in the nearby list.
        cloudUser("Fred");
        locate(0.0, 0.0);
        nearbyFriend("Bert", 48.0, 11.0);

        // The device sits 0.01 degrees from Bert in both latitude and longitude.
        AppHost.placeDeviceAt(48.01, 11.01);
        MainActivity main = Accounts.signUpToMain("Alma", "F", 28);
        AppHost.waitFor(() -> !NearFriend.getInstance().getFriends().isEmpty());
        // The list holds Bert only, without Alma herself and without Fred.
        assertEquals(Arrays.asList("Bert"), AppHost.nearbyNames());
        FriendInfo bert = NearFriend.getInstance().getFriends().get(0);
        // Bert was signed up by nearbyFriend at age 33.
        assertEquals("33", bert.getFriendAge());
        assertEquals("Cook", bert.getFriendOccupation());
        GridView grid = grid(main);
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Bert", ((TextView) grid.getChildAt(0).findViewById(R.id.id_invite_friend_name)).getText().toString());
        // The user's own location gets a non-zero id. The id stored on the device matches the
        // cloud location that belongs to Alma within a radius of 1 around her spot.
        assertNotEquals(0, Utils.getLocationID(main));
        QBLocation mine = locationNear(48.01, 11.01, UserHolder.getInstance().getSignInQbUser().getId());
        assertEquals(Utils.getLocationID(main), (int) mine.getId());

        // Others arrive, one without a profile and one with an image count that is no number;
        // pulling the grid down reloads it.
        cloudUser("Cleo");
        // Each locate follows its cloudUser because the location is made for the user signed in
        // last.
        locate(48.02, 11.0);
        // Nora has no custom data at all, and Ivo's "images" value cannot be read as a number.
        // Both must still be listed.
        cloudUser("Nora", null);
        locate(48.02, 11.0);
        cloudUser("Ivo", "{\"education\":\"E\",\"occupation\":\"O\",\"interest\":\"I\",\"age\":\"50\",\"images\":\"one\"}");
        locate(48.02, 11.0);
        AppHost.pull(shown(main).getView().findViewById(R.id.id_invite_friend_list));
        AppHost.waitFor(() -> NearFriend.getInstance().getFriends().size() == 4);
        // The order is the reverse of the order in which the four locations were made.
        assertEquals(Arrays.asList("Ivo", "Nora", "Cleo", "Bert"), AppHost.nearbyNames());
        assertEquals("50", NearFriend.getInstance().getFriends().get(0).getFriendAge());
    }

    /** A login on a phone that another account used locates the user who logs in. */
    @Test
    public void loginOnAPhoneThatAnotherAccountUsedLocatesTheUser() {
        String email = Accounts.email("Bea");
        Accounts.signUp("Bea", email, "F", 29);
        QBUser bea = UserHolder.getInstance().getSignInQbUser();
        // Then Abe signs up here and is located (the server keeps Bea's account).
        AppHost.placeDeviceAt(-30.0, -100.0);
        Accounts.fillProfile("Abe", Accounts.email("Abe"), "M", 33);
        AppHost.waitForNext().findViewById(R.id.id_invite_friends_activity_skip).performClick();
        MainActivity abe = (MainActivity) AppHost.waitForNext();
        // Waits until Abe's location has been saved on the device.
        AppHost.waitFor(() -> Utils.getLocationID(abe) != 0);

        // Logging in as Bea must end on MainActivity. She then sees Abe nearby, and a location of
        // her own now exists at that spot.
        Accounts.login(email, Accounts.PASSWORD);
        assertEquals(MainActivity.class, AppHost.waitForNext().getClass());
        AppHost.waitFor(() -> AppHost.nearbyNames().equals(Arrays.asList("Abe")));
        assertEquals(bea.getId(), locationNear(-30.0, -100.0, bea.getId()).getUserId());
    }

    @Test
    public void withNobodyNearbyTheEmptyScreenInvitesFromTheSettingsTab() {
        // At -80,0 no test places anybody, so the invite tab shows its empty screen.
        AppHost.placeDeviceAt(-80.0, 0.0);
        MainActivity main = Accounts.signUpToMain("Enna", "F", 22);
        AppHost.waitFor(() -> shown(main) instanceof EmptyFriendFragment);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        shown(main).getView().findViewById(R.id.id_invite_to_lupup).performClick();
        AppHost.settle(100);
        // The invite button on the empty screen switches to tab 4, the settings tab.
        assertEquals(4, tabs.getSelectedTabPosition());
    }

    @Test
    public void tappingANearbyPersonOpensTheCardOrTheFriendsTabByState() {
        nearbyFriend("Bert", 35.0, 139.0);
        AppHost.placeDeviceAt(35.01, 139.01);
        MainActivity main = Accounts.signUpToMain("Alma", "F", 28);
        AppHost.waitFor(() -> !NearFriend.getInstance().getFriends().isEmpty());
        // Saved so the later step can show that going back moves this location rather than making
        // a new one.
        int locationId = Utils.getLocationID(main);

        // Not a contact: the card.
        tapNearby(main);
        FriendInviteFragment card = (FriendInviteFragment) shown(main);
        View view = card.getView();
        assertEquals("Bert", AppHost.text(view, R.id.id_invite_friend_name));
        // The card puts a comma and a space before the age.
        assertEquals(", 33", AppHost.text(view, R.id.id_invite_friend_age));
        assertEquals("Cook", AppHost.text(view, R.id.id_invite_friend_occupation));
        assertEquals("School", AppHost.text(view, R.id.id_invite_friend_education));
        assertEquals("Music", AppHost.text(view, R.id.id_invite_friend_interest));
        ViewPager avatars = (ViewPager) view.findViewById(R.id.id_invite_friend_avater_page);
        // Bert's profile reports one image, so there is one avatar page. Tapping it starts
        // ImageActivity with the friend's login as "Name" and that count as "Count".
        assertEquals(1, avatars.getAdapter().getCount());
        avatars.getChildAt(0).performClick();
        Intent images = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Utils._objFriendInfo.getFriendLogin(), images.getStringExtra("Name"));
        assertEquals(1, images.getIntExtra("Count", 0));

        // Back goes to the list, which moves the user's location rather than making another.
        AppHost.placeDeviceAt(35.02, 139.0);
        Accounts.touch(view.findViewById(R.id.id_invite_back));
        AppHost.settle(100);
        assertTrue(shown(main) instanceof FriendListFragment);
        // The location found at the new spot carries the id saved earlier.
        assertEquals(locationId, (int) locationNear(35.02, 139.0, UserHolder.getInstance().getSignInQbUser().getId()).getId());

        // Invited by me: the friends tab.
        FriendInfo bert = NearFriend.getInstance().getFriends().get(0);
        // With Bert marked "pending", a tap on him selects tab 3 and the invite tab stays on the
        // list instead of opening the card.
        bert.setMemberState("pending");
        UserHolder.getInstance().changedCustomData(bert, 4);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        tapNearby(main);
        assertEquals(3, tabs.getSelectedTabPosition());
        assertTrue(shown(main) instanceof FriendListFragment);

        // A friend: the friends tab with the friend's profile.
        tabs.getTabAt(0).select();
        bert.setMemberState("add");
        UserHolder.getInstance().changedCustomData(bert, 1);
        tapNearby(main);
        assertEquals(3, tabs.getSelectedTabPosition());
        ChatContainer chats = (ChatContainer) page(main, ChatContainer.class);
        // With Bert marked "add", the tap selects tab 3 and opens his profile inside
        // ChatContainer. That fragment is filled asynchronously, so the test polls for it.
        AppHost.waitFor(() -> chats.getChildFragmentManager().findFragmentById(R.id.id_chat_container) instanceof ChatProfile);
        assertEquals("Bert", AppHost.text(chats.getView(), R.id.id_chat_profile_name));
    }

    /** Turned over, as on rotation, each invite screen stays and its buttons still lead on. */
    @Test
    public void theInviteScreensStayAndAnswerWhenTheScreenIsTurned() {
        nearbyFriend("Bert", 10.0, 20.0);
        AppHost.placeDeviceAt(10.01, 20.01);
        MainActivity main = Accounts.signUpToMain("Alma", "F", 28);
        AppHost.waitFor(() -> !NearFriend.getInstance().getFriends().isEmpty());
        // The activity is recreated once on each screen: the list, the card and the send screen.
        // The test checks after the last turn that the screen is kept and that cancel still works.
        main = (MainActivity) AppHost.recreate(main);
        tapNearby(main);
        main = (MainActivity) AppHost.recreate(main);
        Accounts.touch(shown(main).getView().findViewById(R.id.id_send_invite));
        AppHost.settle(100);
        main = (MainActivity) AppHost.recreate(main);
        assertTrue(shown(main) instanceof FriendInviteSendFragment);
        // Cancel on the send screen goes back to the card of the same person.
        shown(main).getView().findViewById(R.id.id_invite_send_btn_cancel).performClick();
        AppHost.settle(100);
        assertEquals("Bert", AppHost.text(shown(main).getView(), R.id.id_invite_friend_name));

        // Each screen made queued its loads one after another; they end here, not in the next test.
        AppHost.finishQueuedLoads();
    }

    @Test
    public void sendingAnInviteWritesTheFriendsMemberObjectAndMarksItPending() throws Exception {
        QBUser bertUser = nearbyFriend("Bert", -33.0, 151.0);
        AppHost.placeDeviceAt(-33.01, 151.01);
        // The server handle is taken before sign-up so that the register requests made during the
        // test can be counted.
        AppServer server = AppHost.server();
        MainActivity main = Accounts.signUpToMain("Alma", "F", 28);
        QBUser me = UserHolder.getInstance().getSignInQbUser();
        AppHost.waitFor(() -> !NearFriend.getInstance().getFriends().isEmpty());
        tapNearby(main);
        Accounts.touch(shown(main).getView().findViewById(R.id.id_send_invite));
        AppHost.settle(100);
        View view = shown(main).getView();
        assertTrue(shown(main) instanceof FriendInviteSendFragment);
        assertEquals("Alma", AppHost.text(view, R.id.id_invite_send_person_one_name));
        assertEquals("Bert", AppHost.text(view, R.id.id_invite_send_person_two_name));

        // The 140-character limit: the counter follows, and longer text is refused.
        EditText message = (EditText) view.findViewById(R.id.id_invite_send_message);
        // A char array starts as 140 NUL characters, and the replace turns them into 140 'x'.
        String full = new String(new char[140]).replace('\0', 'x');
        message.setText(full);
        assertEquals("140/140 Characters", AppHost.text(view, R.id.id_id_invite_send_message_hint));
        // The field holds at most 140 characters, so the appended 'y' is dropped and the counter
        // stays at 140/140.
        message.append("y");
        assertEquals(full, message.getText().toString());
        assertEquals("140/140 Characters", AppHost.text(view, R.id.id_id_invite_send_message_hint));

        // An empty message is not sent.
        message.setText("   ");
        view.findViewById(R.id.id_invite_send_btn_send).performClick();
        assertEquals("Invite error", message.getError().toString());
        assertTrue(ShadowToast.showedToast("Please write invitation message."));

        message.setText("Hi Bert");
        // "Hi Bert" is 7 characters, so the counter reads 7/140.
        assertEquals("7/140 Characters", AppHost.text(view, R.id.id_id_invite_send_message_hint));
        view.findViewById(R.id.id_invite_send_btn_send).performClick();
        // After the send, the invite tab returns to the list and the server has received exactly
        // one register request.
        AppHost.waitFor(() -> shown(main) instanceof FriendListFragment && server.requests("registerRequest").size() == 1);

        // Bert's Member object now holds one sender entry: Alma's id, her name, state "open" and
        // the message, each list having one element.
        Map<String, Object> fields = memberOf(bertUser).getFields();
        assertEquals(list(me.getId()), fields.get("senderID"));
        assertEquals(list("Alma"), fields.get("senderName"));
        assertEquals(list("open"), fields.get("state"));
        assertEquals(list("Hi Bert"), fields.get("message"));
        // Bert also receives a push event whose text names Alma.
        assertEquals("Alma wants to connect.", QBPushNotifications.eventsFor(bertUser.getId()).get(0).getMessage());
        // On Alma's side, Bert is stored in the "friends" array of her custom data as "pending".
        JSONObject friend = new JSONObject(QBUsers.findUser(me.getId()).getCustomData()).getJSONArray("friends").getJSONObject(0);
        assertEquals(String.valueOf(bertUser.getId()), friend.getString("userID"));
        assertEquals("pending", friend.getString("state"));
        Map<String, String> request = server.requests("registerRequest").get(0);
        assertEquals("Alma", request.get("from"));
        assertEquals("Bert", request.get("to"));
        assertEquals("pending", request.get("state"));
    }

    @Test
    public void imageActivityPagesTheImagesAndCloses() {
        // Called for its effect, before the activity is built.
        AppHost.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("Name", "someone").putExtra("Count", 3);
        // A "Count" of 3 gives three pages, and the close button on the first page finishes the
        // activity.
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) images.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.id_image_page_close).performClick();
        assertTrue(images.isFinishing());
    }

    @Test
    public void contactsRoundTripThroughCustomDataAndGiveTheFriendState() {
        AppHost.server();
        Utils._objPersonInfo = new FriendInfo();
        Utils._objPersonInfo.setGender("F");
        Utils._objPersonInfo.setFriendAge("30");
        QBUser me = new QBUser();
        // Starts with empty custom data, so the holder has no contacts yet.
        me.setCustomData("{}");
        UserHolder holder = UserHolder.getInstance();
        holder.setSignInQbUser(me);
        FriendInfo pending = friend("11", "pending"), open = friend("12", "open"), gone = friend("13", "add");
        // These calls leave the contacts as 12 with state "add", then 11 with state "pending". The
        // two calls for 13 remove it.
        holder.changedCustomData(pending, 0);
        holder.changedCustomData(open, 0);
        holder.changedCustomData(gone, 4);
        holder.changedCustomData(friend("12", "add"), 1);
        // changedCustomData returns the new custom data string. It is written back to the user and
        // set again so that getContactUsers reads it from there.
        me.setCustomData(holder.changedCustomData(gone, 2));
        holder.setSignInQbUser(me);

        List<FriendInfo> contacts = holder.getContactUsers();
        assertEquals(2, contacts.size());
        FriendInfo read = contacts.get(0);
        // Every field of contact 12 survives the round trip through the JSON, including the avatar
        // count of 2.
        assertEquals(Arrays.asList("12", "Name12", "login12", "12@mail.test", "m12", "Uni", "Pilot", "Golf", "40", "M", "add", "msg12", 2),
                Arrays.asList(read.getFriendId(), read.getFriendName(), read.getFriendLogin(), read.getFriendEmail(), read.getMemberId(),
                        read.getFriendEducation(), read.getFriendOccupation(), read.getFriendInterest(), read.getFriendAge(),
                        read.getGender(), read.getMemberState(), read.getMessage(), read.getAvatarCount()));
        assertEquals("11", contacts.get(1).getFriendId());

        // The state code comes from the stored contact, not from the argument's own state:
        // "pending" gives 1, "open" gives 2, "add" gives 3, and no stored contact gives 0.
        assertEquals(1, Utils.getFriendState(friend("11", null)));
        assertEquals(3, Utils.getFriendState(friend("12", null)));
        assertEquals(0, Utils.getFriendState(friend("13", null)));
        holder.changedCustomData(friend("14", "open"), 0);
        assertEquals(2, Utils.getFriendState(friend("14", null)));
    }

    // ---- helpers ----

    /** A user made straight in the cloud, with a profile as sign-up writes it; the user is signed in. */
    private QBUser cloudUser(String name) {
        // The default profile: a man aged 40 with one image.
        return cloudUser(name, "{\"gender\":\"M\",\"images\":\"1\",\"age\":\"40\",\"education\":\"Uni\","
                + "\"occupation\":\"Pilot\",\"interest\":\"Golf\"}");
    }

    private QBUser cloudUser(String name, String customData) {
        // The nanoTime suffix keeps logins unique within the cloud the whole run shares. The
        // digits id derived from the login is the key memberOf uses for the Member object.
        final QBUser user = new QBUser(name + System.nanoTime(), Accounts.PASSWORD);
        user.setFullName(name);
        user.setEmail(Accounts.email(name));
        user.setTwitterDigitsId("member-" + user.getLogin());
        user.setCustomData(customData);
        // Signing up also signs the user in, so later locate calls act for this user.
        return this.<QBUser>call(cb -> QBUsers.signUpSignInTask(user, cb));
    }

    /** The signed-in cloud user reports a location. */
    private void locate(double lat, double lng) {
        // Creates the location for whichever cloud user is signed in at the moment.
        this.<QBLocation>call(cb -> QBLocations.createLocation(new QBLocation(lat, lng, "here"), cb));
    }

    /** Signs a person up at that spot through the app, so that its list screen reports the location. */
    private QBUser nearbyFriend(String name, double lat, double lng) {
        // The person signs up alone at the spot, so the app reports the location and then shows
        // the empty screen. The nearby singleton is cleared afterwards so the next sign-up loads
        // the list afresh. The returned user is this person, because nobody has signed in since.
        AppHost.placeDeviceAt(lat, lng);
        MainActivity main = Accounts.signUpToMain(name, "M", 33);
        AppHost.waitFor(() -> Utils.getLocationID(main) != 0 && shown(main) instanceof EmptyFriendFragment);
        NearFriend.getInstance().clear();
        return UserHolder.getInstance().getSignInQbUser();
    }

    private QBLocation locationNear(double lat, double lng, Integer userId) {
        // Fetches up to 100 locations within a radius of 1 around the spot and returns the first
        // one of the given user. If there is none, the test fails with an AssertionError.
        QBLocationRequestBuilder builder = new QBLocationRequestBuilder();
        builder.setPerPage(100);
        builder.setRadius(lat, lng, 1);
        for (QBLocation location : this.<ArrayList<QBLocation>>call(cb -> QBLocations.getLocations(builder, cb))) {
            if (userId.equals(location.getUserId())) {
                return location;
            }
        }
        throw new AssertionError("no location of user " + userId + " there");
    }

    private QBCustomObject memberOf(QBUser user) {
        // Re-reads the user from the cloud to get the digits id, then fetches the Member object
        // stored under that id.
        return this.<QBCustomObject>call(cb -> QBCustomObjects.getObject(new QBCustomObject("Member", QBUsers.findUser(user.getId()).getTwitterDigitsId()), cb));
    }

    @SuppressWarnings("unchecked")
    private <T> T call(java.util.function.Consumer<QBEntityCallback<T>> request) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.accept(new QBEntityCallback<T>() {
            @Override
            public void onSuccess(T value, Bundle params) {
                result[0] = value;
                done[0] = true;
            }

            @Override
            public void onError(QBResponseException e) {
                throw new AssertionError(e);
            }
        });
        AppHost.waitFor(() -> done[0]);
        return (T) result[0];
    }

    private static FriendInfo contact(QBUser user, String state) {
        // The contact is built from a fresh cloud copy of the user, with the given state passed as
        // both state arguments.
        return UserHolder.getInstance().getFriendFromQBUser(QBUsers.findUser(user.getId()), state, state);
    }

    private static FriendInfo friend(String id, String state) {
        FriendInfo friend = new FriendInfo();
        friend.setFriendId(id);
        friend.setFriendName("Name" + id);
        friend.setFriendLogin("login" + id);
        friend.setFriendEmail(id + "@mail.test");
        friend.setMemberId("m" + id);
        friend.setFriendEducation("Uni");
        friend.setFriendOccupation("Pilot");
        friend.setFriendInterest("Golf");
        friend.setFriendAge("40");
        friend.setGender("M");
        friend.setMemberState(state);
        friend.setMessage("msg" + id);
        friend.setAvatarCount(2);
        return friend;
    }

    /**
     * Each value is turned into a string, e.g. the Integer 7 becomes "7". This lets lists of ids
     * be compared with the lists read back from the Member object.
     */
    private static ArrayList<String> list(Object... values) {
        ArrayList<String> list = new ArrayList<String>();
        for (Object value : values) {
            list.add(String.valueOf(value));
        }
        return list;
    }

    private static void push(MainActivity main) {
        // Sends the same local broadcast a push delivers, then settles for 200 so the receivers
        // can act.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("new-push-event").putExtra("message", "news"));
        AppHost.settle(200);
    }

    /**
     * Searches only the activity's top-level fragments and returns the first fragment of the given
     * type, or null if there is none.
     */
    private static Fragment page(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /** The screen inside the invite tab. */
    private static Fragment shown(MainActivity main) {
        // The invite tab holds its current screen as a child fragment in its own container.
        InviteFragment invite = (InviteFragment) page(main, InviteFragment.class);
        return invite.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static GridView grid(MainActivity main) {
        // The list screen wraps its grid in a pull-to-refresh view, and the inner GridView is the
        // one that holds the cells.
        return ((PullToRefreshGridView) shown(main).getView().findViewById(R.id.id_invite_friend_list)).getRefreshableView();
    }

    private static void tapNearby(MainActivity main) {
        GridView grid = grid(main);
        // Waits for at least one cell, then clicks position 0, the first nearby person.
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppHost.settle(100);
    }

    private static void assertIcons(TabLayout tabs, int... icons) {
        for (int i = 0; i < icons.length; i++) {
            // Each tab's custom view carries an icon, and the check compares the resource that
            // drawable was created from. The message names the failing tab's index.
            ImageView icon = (ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_icon);
            assertEquals("tab " + i, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
