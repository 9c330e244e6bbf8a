/*
 * Drives Anna's MainActivity under Robolectric through the friends tab and the inbox, while other
 * signed-up users act as the far side by writing Member custom objects and broadcasting the
 * "new-push-event" intent the app listens for. Most tests start with twoUsers or befriend, then
 * act through clicks and key events and check both the views and the cloud: Member record fields,
 * the "friends" array in user custom data, push events, and the registerRequest forms the
 * AppServer receives. The bob and anna fields are set by twoUsers and read by the helpers, so
 * sign-up must come first. Screen helpers poll with AppHost.waitFor, because the app's work lands
 * later on the main looper or other threads.
 */
package com.it.lupup.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.it.lupup.Accounts;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.AppHost;
import com.it.lupup.Fragment.Chatting.ChatContainer;
import com.it.lupup.Fragment.Chatting.ChatFriendList;
import com.it.lupup.Fragment.Chatting.ChatProfile;
import com.it.lupup.Fragment.Chatting.ChatScreen;
import com.it.lupup.Fragment.Chatting.OpenInvitation;
import com.it.lupup.Fragment.Inbox.InboxContainer;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lupup.server.AppServer;

/**
 * The friends tab (list, invitation, delete, profile) and the inbox chat, with Bob, a second user
 * in the QuickBlox stand-in, playing the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndInboxTest {

    /**
     * Set by twoUsers; its id is what the app stores as the friend's userID, and its twitter
     * digits id is the key of Bob's Member record.
     */
    private QBUser bob;
    /**
     * The activity Anna reaches after sign-up; every view lookup and local broadcast in the
     * helpers goes through it.
     */
    private MainActivity anna;

    @Test
    public void friendListShowsAnInvitationOnceRefreshed() {
        twoUsers();
        ChatFriendList list = friendList();
        // With no contacts yet the list's title view is visible; once a row exists it is GONE.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.id_chat_friend_list_title).getVisibility());

        invite(bob, "Hi Anna");
        ListView rows = rows();
        assertEquals(View.GONE, list.getView().findViewById(R.id.id_chat_friend_list_title).getVisibility());
        View row = rows.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.id_chat_friend_list_name)).getText().toString());
        // image returns the resource id the row's action drawable was built from, so this checks
        // the open-invitation icon.
        assertEquals(R.drawable.chat_open, image(row));
    }

    @Test
    public void acceptingAnInvitationOpensTheChat() {
        twoUsers();
        invite(bob, "Hi Anna");
        rows().getChildAt(0).findViewById(R.id.id_chat_friend_list_action_container).performClick();
        AppHost.waitFor(() -> shown(chat()) instanceof OpenInvitation);
        View card = shown(chat()).getView();
        assertEquals("Bob", AppHost.text(card, R.id.id_open_invitation_friend_name));
        EditText message = (EditText) card.findViewById(R.id.id_open_invite_message);
        assertEquals("Hi Anna", message.getText().toString());
        assertFalse(message.isEnabled());
        // Bob's card offers exactly one avatar page, and the invitation message is shown
        // read-only.
        assertEquals(1, ((ViewPager) card.findViewById(R.id.id_open_invitation_avater_page)).getAdapter().getCount());

        card.findViewById(R.id.id_open_invitation_accept).performClick();
        ChatScreen screen = waitForChat();
        assertEquals(2, pager().getCurrentItem());
        assertEquals("Bob", AppHost.text(screen.getView(), R.id.id_chat_screen_title));
        // The accept leaves the new dialog in Utils._dialog, holding both users among its
        // occupants.
        assertTrue(Utils._dialog.getOccupants().containsAll(Arrays.asList(bob.getId(), annaId())));

        // Bob's record had no entries before, so Anna's answer is the only element of each list.
        Map<String, Object> member = member(bob.getTwitterDigitsId());
        assertEquals(Arrays.asList(String.valueOf(annaId())), member.get("senderID"));
        assertEquals(Arrays.asList("add"), member.get("state"));
        assertEquals("Anna added you as a friend.", lastPush(bob.getId()));
        assertEquals("add", friendState(annaId(), bob.getId()));
        // The server on AppHost.PORT keeps each form it receives by script name; the accept posts
        // one registerRequest naming inviter, invitee and the outcome.
        AppServer server = AppServer.start(AppHost.PORT);
        AppHost.waitFor(() -> !server.requests("registerRequest").isEmpty());
        Map<String, String> form = server.requests("registerRequest").get(0);
        assertEquals("Bob", form.get("from"));
        assertEquals("Anna", form.get("to"));
        assertEquals("accepted", form.get("state"));
    }

    /**
     * An answer that fails; an accept on a record that has no message list yet, which the busy
     * phone posts to the server only once the next invitation is open; then a decline on a record
     * that nobody has written to, which gets only its own entry. Each answer names its inviter.
     */
    @Test
    public void aFailedAnswerReturnsToTheListAndEachAnswerWritesOnlyItsOwnEntry() {
        // Cyril signs up before Bob and Anna, so Anna is still the signed-in user that annaId and
        // invite read afterwards.
        QBUser cyril = user("Cyril");
        twoUsers();
        invite(bob, "Hi Anna");
        // The contact now points at a Member id with no record, so the accept fails and the app
        // returns to the list with a toast containing "not found".
        UserHolder.getInstance().getContactUsers().get(0).setMemberId("gone");
        openInvitation().findViewById(R.id.id_open_invitation_accept).performClick();
        AppHost.waitFor(() -> shown(chat()) instanceof ChatFriendList);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not found"));

        // Bob's record gets one earlier entry from another sender; after the accept every list
        // holds two entries, that earlier one first.
        save(bob.getTwitterDigitsId(), "senderID", list("999"), "senderName", list("Carl"), "state", list("open"));
        invite(bob, "Hi again");
        List<Runnable> held = new ArrayList<>();
        // From here each runnable handed to AsyncTask is kept in held instead of run, while the
        // Member write and the push still complete.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        openInvitation().findViewById(R.id.id_open_invitation_accept).performClick();
        AppHost.waitFor(() -> "Anna added you as a friend.".equals(lastPush(bob.getId())));
        Map<String, Object> member = member(bob.getTwitterDigitsId());
        assertEquals(list("999", String.valueOf(annaId())), member.get("senderID"));
        assertEquals(list("open", "add"), member.get("state"));
        assertEquals(2, ((List<?>) member.get("senderName")).size());
        assertEquals(2, ((List<?>) member.get("message")).size());

        // The chat opens even with those tasks still held.
        waitForChat();
        backToFriendList();
        invite(cyril, "Hi from Cyril");
        View card = openInvitation();
        assertEquals("Cyril", AppHost.text(card, R.id.id_open_invitation_friend_name));
        // Restores the normal executor, then runs the held tasks on fresh threads while Cyril's
        // invitation is on screen.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(task -> new Thread(task).start());
        card.findViewById(R.id.id_open_invitation_decline).performClick();
        AppHost.waitFor(() -> "Sorry, Anna declined you.".equals(lastPush(cyril.getId())));
        member = member(cyril.getTwitterDigitsId());
        assertEquals(list(String.valueOf(annaId())), member.get("senderID"));
        assertEquals(list("Anna"), member.get("senderName"));
        assertEquals(list("declined"), member.get("state"));
        assertEquals(list("thank you"), member.get("message"));
        // A decline removes Cyril from Anna's friends, so his state reads null.
        AppHost.waitFor(() -> friendState(annaId(), cyril.getId()) == null);
        AppServer server = AppServer.start(AppHost.PORT);
        // The failed accept, the held accept and the decline each post once; the answers are
        // sorted because the threads finish in no fixed order.
        AppHost.waitFor(() -> server.requests("registerRequest").size() == 3);
        List<String> answers = new ArrayList<>();
        for (Map<String, String> form : server.requests("registerRequest")) {
            answers.add(form.get("from") + " " + form.get("state"));
        }
        answers.sort(null);
        assertEquals(list("Bob accepted", "Bob accepted", "Cyril declined"), answers);
    }

    /** Her other phone changes Anna's password while she accepts, so the chat login fails. */
    @Test
    public void aChatLoginThatFailsAfterAnAcceptClosesTheSpinner() {
        twoUsers();
        invite(bob, "Hi Anna");
        openInvitation().findViewById(R.id.id_open_invitation_accept).performClick();
        // Runs main-looper tasks one at a time until Anna's custom data shows "add", so the
        // password change below lands after the accept but before the chat login.
        while (!"add".equals(friendState(annaId(), bob.getId()))) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        QBUser other = new QBUser();
        other.setPassword("Changed123");
        other.setOldPassword(Accounts.PASSWORD);
        // The Callback's one-slot array only receives the result; an error would throw
        // AssertionError.
        QBUsers.updateUser(other, new Callback<>(new QBUser[1]));
        AppHost.waitFor(() -> shown(chat()) instanceof ChatFriendList);
        // The progress dialog has been dismissed and the toast carries the login error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unauthorized"));
    }

    /** The friends tab opened offline has no list, and a push that refreshes it does no harm. */
    @Test
    public void anOfflineFriendListOutlastsARefresh() {
        twoUsers();
        // With no active network the friends tab is built without its list, so the list view stays
        // GONE.
        shadowOf((ConnectivityManager) anna.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View rows = friendList().getView().findViewById(R.id.id_chat_friend_list);
        assertEquals(View.GONE, rows.getVisibility());
        String annaMember = UserHolder.getInstance().getSignInQbUser().getTwitterDigitsId();
        save(annaMember, "senderID", list(String.valueOf(bob.getId())), "senderName", list("Bob"),
                "state", list("open"), "message", list("Hi Anna"));
        LocalBroadcastManager.getInstance(anna).sendBroadcast(new Intent("new-push-event").putExtra("message", "Bob wants to connect."));
        // The push handler still writes Bob's "open" state into Anna's cloud data; the settle then
        // gives the list time to reappear if it were going to.
        AppHost.waitFor(() -> "open".equals(friendState(annaId(), bob.getId())));
        AppHost.settle(300);
        assertEquals(View.GONE, rows.getVisibility());
    }

    /** Deleting one of three friends asks first; then the list, scrolled, shows the other two. */
    @Test
    public void deletingAFriendAsksFirst() {
        QBUser cyril = user("Cyril");
        QBUser dina = user("Dina");
        befriend();
        // Each friend invites and Anna accepts; an accept moves the pager to page 2, the inbox, so
        // each loop first returns to the list.
        for (QBUser friend : Arrays.asList(cyril, dina)) {
            backToFriendList();
            invite(friend, "Hi Anna");
            openInvitation().findViewById(R.id.id_open_invitation_accept).performClick();
            AppHost.waitFor(() -> pager().getCurrentItem() == 2);
        }
        ListView rows = backToFriendList();
        AppHost.waitFor(() -> rows.getChildCount() == 3);
        // Rows list the newest friend first, and an accepted friend's action icon is the delete
        // one.
        assertEquals(list("Dina", "Cyril", "Bob"), names(rows));
        assertEquals(R.drawable.chat_friend_del, image(rows.getChildAt(1)));

        // Tapping Cyril's action opens a confirm dialog; its "no" button leaves all three rows.
        rows.getChildAt(1).findViewById(R.id.id_chat_friend_list_action_container).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.id_custom_dialog_btn_no).performClick();
        AppHost.settle(300);
        assertEquals(3, rows.getAdapter().getCount());

        // Confirming sends Cyril a push, and the pull below reloads the rows.
        rows.getChildAt(1).findViewById(R.id.id_chat_friend_list_action_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_custom_dialog_btn_ok).performClick();
        AppHost.waitFor(() -> "Anna deleted you".equals(lastPush(cyril.getId())));
        AppHost.pull(rows);
        AppHost.settle(300);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(list("Dina", "Bob"), names(rows));
        // The title stays hidden because two friends remain.
        assertEquals(View.GONE, friendList().getView().findViewById(R.id.id_chat_friend_list_title).getVisibility());
        assertNull(friendState(annaId(), cyril.getId()));
        assertEquals("add", friendState(annaId(), bob.getId()));
        // Cyril's Member record ends with a "delete" entry, while Bob stays "add" in Anna's data.
        assertEquals("delete", last(member(cyril.getTwitterDigitsId()).get("state")));
    }

    /** The profile's Chat reuses the dialog that accepting made for the same pair. */
    @Test
    public void aFriendsProfileOpensTheSameDialog() {
        befriend();
        // Kept to prove later that the profile's Chat finds this same dialog.
        String dialogId = Utils._dialog.getDialogId();
        ListView rows = backToFriendList();
        // Tapping a row opens the friend's profile rather than acting on the contact.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> shown(chat()) instanceof ChatProfile);
        assertEquals("Bob", AppHost.text(shown(chat()).getView(), R.id.id_chat_profile_name));
        shown(chat()).getView().findViewById(R.id.id_chat_profile_back).performClick();
        AppHost.waitFor(() -> shown(chat()) instanceof ChatFriendList);

        rows().performItemClick(rows().getChildAt(0), 0, 0);
        AppHost.waitFor(() -> shown(chat()) instanceof ChatProfile);
        // Cleared so the wait below can only pass on a value set by the Chat tap.
        Utils._dialog = null;
        shown(chat()).getView().findViewById(R.id.id_chat_profile_chat).performClick();
        AppHost.waitFor(() -> Utils._dialog != null && shown(inbox()) instanceof ChatScreen && pager().getCurrentItem() == 2);
        assertEquals(dialogId, Utils._dialog.getDialogId());
    }

    @Test
    public void inboxChatSendsReceivesAndLoadsOlderMessages() {
        befriend();
        ListView messages = (ListView) waitForChat().getView().findViewById(R.id.id_chat_screen_list);
        // Bob writes 25 messages into the dialog Anna's accept opened.
        for (int i = 0; i < 25; i++) {
            asBob("m" + i);
        }
        AppHost.waitFor(() -> messages.getAdapter().getCount() == 25);

        // Back leaves the chat for the inbox list, whose one row shows Bob and his last message.
        waitForChat().getView().findViewById(R.id.id_chat_screen_back).performClick();
        AppHost.waitFor(() -> shown(inbox()) instanceof InboxContainer.InboxList);
        ListView dialogs = (ListView) shown(inbox()).getView().findViewById(R.id.id_inbox_list);
        AppHost.waitFor(() -> dialogs.getChildCount() == 1);
        assertEquals("Bob", AppHost.text(dialogs.getChildAt(0), R.id.id_inbox_item_name));
        assertEquals("m24", AppHost.text(dialogs.getChildAt(0), R.id.id_inbox_item_message));

        dialogs.performItemClick(dialogs.getChildAt(0), 0, 0);
        ListView history = (ListView) waitForChat().getView().findViewById(R.id.id_chat_screen_list);
        // Reopening shows at least 20 messages; scrolling to the top loads the rest, oldest first,
        // up to all 25.
        AppHost.waitFor(() -> history.getAdapter().getCount() >= 20);
        history.setSelection(0);
        AppHost.waitFor(() -> history.getAdapter().getCount() == 25);
        assertEquals("m0", body(history, 0));
        assertEquals("m24", body(history, 24));

        EditText box = (EditText) waitForChat().getView().findViewById(R.id.id_chat_screen_edit);
        // A text of only spaces is not sent, so the count stays at 25.
        box.setText("  ");
        waitForChat().getView().findViewById(R.id.id_chat_screen_send).performClick();
        assertEquals(25, history.getAdapter().getCount());
        box.setText("Hello Bob");
        waitForChat().getView().findViewById(R.id.id_chat_screen_send).performClick();
        // Anna's send pushes a notice to Bob; his reply then follows her message at the end.
        AppHost.waitFor(() -> "New Message from Anna".equals(lastPush(bob.getId())));
        asBob("Hi Anna");
        AppHost.waitFor(() -> history.getAdapter().getCount() == 27);
        assertEquals("Hello Bob", body(history, 25));
        assertEquals("Hi Anna", body(history, 26));
    }

    /** A scrolled list answers the contact on the tapped row, not the one at the row's place. */
    @Test
    public void aScrolledFriendListAnswersTheTappedContact() {
        anna = Accounts.signUpToMain("Anna", "F", 25);
        StringBuilder friends = new StringBuilder();
        // Builds 40 open invitations F0 to F39; entry i has userID 1000+i and memberID m followed
        // by i.
        for (int i = 0; i < 40; i++) {
            friends.append(i == 0 ? "" : ",").append(String.format("{\"username\":\"F%d\",\"login\":\"f%d\",\"email\":\"f%d@mail.test\","
                    + "\"userID\":\"%d\",\"memberID\":\"m%d\",\"education\":\"\",\"occupation\":\"\",\"interest\":\"\","
                    + "\"age\":\"30\",\"gender\":\"M\",\"state\":\"open\",\"message\":\"hi %d\",\"images\":\"1\"}", i, i, i, 1000 + i, i, i));
        }
        QBUser me = UserHolder.getInstance().getSignInQbUser();
        // Stored as the signed-in user's custom data, which the friend list reads its rows from.
        me.setCustomData("{\"friends\":[" + friends + "]}");
        UserHolder.getInstance().setSignInQbUser(me);
        friendList();
        // Sends what=1 to the friend list's handler, after which the rows come from the data set
        // above.
        Utils._chatFriendListHandler.sendEmptyMessage(1);
        ListView rows = rows();
        // With the first visible position at 30, child 2 sits at adapter position 32, so only F32
        // shows that the tapped row's own contact was used.
        rows.setSelection(30);
        AppHost.waitFor(() -> rows.getFirstVisiblePosition() == 30 && rows.getChildCount() > 0);
        rows.getChildAt(2).findViewById(R.id.id_chat_friend_list_action_container).performClick();
        AppHost.waitFor(() -> shown(chat()) instanceof OpenInvitation);
        assertEquals("F32", AppHost.text(shown(chat()).getView(), R.id.id_open_invitation_friend_name));
    }

    // ---- the two users ----

    /** Someone who signs up and stays at the invite screen. */
    private static QBUser user(String name) {
        // Sign-up leaves the new user in UserHolder, so this returns them; each call replaces the
        // signed-in user.
        Accounts.signUp(name, Accounts.email(name), "M", 30);
        return UserHolder.getInstance().getSignInQbUser();
    }

    /** Bob signs up (and stays at the invite screen), then Anna signs up to the main screen. */
    private void twoUsers() {
        // Anna signs up last so that she ends as the signed-in user.
        bob = user("Bob");
        anna = Accounts.signUpToMain("Anna", "F", 25);
    }

    /** Bob has invited Anna and she has accepted: the chat with Bob is open in her inbox. */
    private void befriend() {
        twoUsers();
        invite(bob, "Hi Anna");
        // Accepting moves to the inbox, and waitForChat returns once the chat screen has a view.
        openInvitation().findViewById(R.id.id_open_invitation_accept).performClick();
        waitForChat();
    }

    /**
     * Bob's invitation as FriendInviteSendFragment writes it: his entry appended to Anna's Member
     * lists; then the push reaches Anna's phone and her friend list shows him.
     */
    private void invite(QBUser from, String message) {
        // The invitation goes into Anna's Member record, keyed by her twitter digits id, with one
        // entry per field list.
        String annaMember = UserHolder.getInstance().getSignInQbUser().getTwitterDigitsId();
        save(annaMember, "senderID", list(String.valueOf(from.getId())), "senderName", list(from.getFullName()),
                "state", list("open"), "message", list(message));
        // The friends tab must exist before the broadcast so that its receiver is registered.
        friendList();
        LocalBroadcastManager.getInstance(anna).sendBroadcast(
                new Intent("new-push-event").putExtra("message", from.getFullName() + " wants to connect."));
        // Waits until a row shows and Anna's cloud data records the inviter as "open".
        AppHost.waitFor(() -> rows().getChildCount() > 0 && "open".equals(friendState(annaId(), from.getId())));
    }

    /** A message Bob writes in the dialog, through the chat stand-in as him. */
    private void asBob(String body) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        // Needs Utils._dialog, so it works only after an accept has opened the chat.
        QBChatService.getChat(Utils._dialog.getDialogId(), bob.getId()).sendMessage(message);
    }

    // ---- screens ----

    private ViewPager pager() {
        // The main ViewPager; page 2 holds the inbox and page 3 the friends tab.
        return (ViewPager) anna.findViewById(R.id.container);
    }

    /** Anna's friends tab, tapped when it is not the one shown. */
    private ChatContainer chat() {
        // Selects tab 3 only when another page is shown, so an already shown friends tab keeps its
        // child screen.
        if (pager().getCurrentItem() != 3) {
            ((TabLayout) anna.findViewById(R.id.tabs)).getTabAt(3).select();
        }
        return find(ChatContainer.class);
    }

    private InboxContainer inbox() {
        return find(InboxContainer.class);
    }

    private <T extends Fragment> T find(Class<T> type) {
        // A one-slot array, because the lambda cannot assign a local.
        final Fragment[] found = new Fragment[1];
        AppHost.waitFor(() -> {
            for (Fragment f : anna.getSupportFragmentManager().getFragments()) {
                // Only a fragment with a view counts; when several match, the last one in the
                // manager's list wins.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static Fragment shown(Fragment container) {
        // Any container that is not a ChatContainer is treated as the inbox.
        return container.getChildFragmentManager().findFragmentById(
                container instanceof ChatContainer ? R.id.id_chat_container : R.id.id_inbox_container);
    }

    private ChatFriendList friendList() {
        ChatContainer chat = chat();
        // Waits until the list screen, not an invitation or profile, is shown and has its view.
        AppHost.waitFor(() -> shown(chat) instanceof ChatFriendList && shown(chat).getView() != null);
        return (ChatFriendList) shown(chat);
    }

    private ListView rows() {
        ListView rows = (ListView) friendList().getView().findViewById(R.id.id_chat_friend_list);
        // Waits for at least one row, so it suits only a list that has rows.
        AppHost.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    private View openInvitation() {
        // Opens the first row, which holds the newest invitation.
        rows().getChildAt(0).findViewById(R.id.id_chat_friend_list_action_container).performClick();
        AppHost.waitFor(() -> shown(chat()) instanceof OpenInvitation && shown(chat()).getView() != null);
        return shown(chat()).getView();
    }

    /** The user's back key on the friends tab, which leaves the invitation for the list. */
    private ListView backToFriendList() {
        View view = chat().getView();
        // Dispatched to the ChatContainer's view, where the app handles the back key.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return rows();
    }

    private ChatScreen waitForChat() {
        AppHost.waitFor(() -> shown(inbox()) instanceof ChatScreen && shown(inbox()).getView() != null);
        return (ChatScreen) shown(inbox());
    }

    private static int image(View row) {
        ImageView action = (ImageView) row.findViewById(R.id.id_chat_friend_list_action);
        // Compares as resource ids, which is why the tests check against R.drawable constants.
        return shadowOf(action.getDrawable()).getCreatedFromResId();
    }

    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        // Reads laid-out children only, so it names just the visible rows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(AppHost.text(rows.getChildAt(i), R.id.id_chat_friend_list_name));
        }
        return names;
    }

    private static String body(ListView list, int position) {
        // Uses the adapter position, not a child view, so rows off screen can be read too.
        return ((QBChatMessage) list.getAdapter().getItem(position)).getBody();
    }

    // ---- the clouds ----

    private static Integer annaId() {
        // Reads the signed-in user, so it is Anna's id only while she is signed in last.
        return UserHolder.getInstance().getSignInQbUser().getId();
    }

    /** The state of friend in the user's custom data, as stored in the cloud, or null. */
    private static String friendState(Integer userId, Integer friendId) {
        try {
            // Reads the cloud copy of the user, not the one held on the phone.
            JSONObject data = new JSONObject(QBUsers.findUser(userId).getCustomData());
            if (!data.has("friends")) {
                return null;
            }
            for (int i = 0; i < data.getJSONArray("friends").length(); i++) {
                JSONObject friend = data.getJSONArray("friends").getJSONObject(i);
                // userID is stored as a string, so the friend id is compared as one.
                if (friend.getString("userID").equals(String.valueOf(friendId))) {
                    return friend.getString("state");
                }
            }
            return null;
        } catch (Exception e) {
            // Wrapped unchecked so the waitFor lambdas can call this.
            throw new RuntimeException(e);
        }
    }

    private static String lastPush(Integer userId) {
        List<QBEvent> events = QBPushNotifications.eventsFor(userId);
        // Events are kept in order, so the last one is the newest push; null when none.
        return events.isEmpty() ? null : events.get(events.size() - 1).getMessage();
    }

    private static Object last(Object list) {
        List<?> items = (List<?>) list;
        return items.get(items.size() - 1);
    }

    private static ArrayList<String> list(String... items) {
        // Returns a modifiable ArrayList that both save and the field comparisons take.
        return new ArrayList<String>(Arrays.asList(items));
    }

    private static Map<String, Object> member(String memberId) {
        final QBCustomObject[] found = new QBCustomObject[1];
        // Reads the Member record by id; the wait ends once the callback fills the slot.
        QBCustomObjects.getObject(new QBCustomObject("Member", memberId), new Callback<>(found));
        AppHost.waitFor(() -> found[0] != null);
        return found[0].getFields();
    }

    /** Writes the given fields into a Member record and waits until it is stored. */
    private static void save(String memberId, Object... fields) {
        QBCustomObject object = new QBCustomObject("Member", memberId);
        // Fields come as name, value pairs, so an odd count fails with an index out of bounds.
        for (int i = 0; i < fields.length; i += 2) {
            object.put((String) fields[i], fields[i + 1]);
        }
        final QBCustomObject[] done = new QBCustomObject[1];
        QBCustomObjects.updateObject(object, null, new Callback<>(done));
        AppHost.waitFor(() -> done[0] != null);
    }

    private static class Callback<T> implements QBEntityCallback<T> {
        private final T[] result;

        Callback(T[] result) {
            this.result = result;
        }

        @Override
        public void onSuccess(T object, Bundle params) {
            // Fills the caller's one-slot array, which the waits poll.
            result[0] = object;
        }

        @Override
        public void onError(QBResponseException e) {
            // Turns any cloud error into a test failure on the thread that runs the callback.
            throw new AssertionError(e.toString());
        }
    }
}
