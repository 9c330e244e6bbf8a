/*
 * Signs users up through Accounts, drives the settings tab of MainActivity and checks each page
 * that the tab swaps into SettingContainer, against an AppServer on AppHost.PORT and the QuickBlox
 * cloud. Navigation goes through openSettings, openEditor and openPassword, and every step waits
 * with waitPage until the container's resumed child fragment has the expected type, since page
 * changes land asynchronously. The server records requests by endpoint name, so tests read the
 * form fields sent to updateUser and logout. Static fields in Utils and values in
 * SharedPreferencesUtil carry state between screens and are asserted directly.
 */
package com.it.lupup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.it.lupup.Accounts;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.AppHost;
import com.it.lupup.Fragment.InviteFragments.FriendInviteFragment;
import com.it.lupup.Fragment.InviteFragments.FriendInviteSendFragment;
import com.it.lupup.Fragment.Settings.SettingContact;
import com.it.lupup.Fragment.Settings.SettingContainer;
import com.it.lupup.Fragment.Settings.SettingEditProfile;
import com.it.lupup.Fragment.Settings.SettingFragment;
import com.it.lupup.Fragment.Settings.SettingPassword;
import com.it.lupup.Fragment.Settings.SettingTermsAndCondition;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lupup.server.AppServer;

/**
 * The settings tab: menu, terms, WhatsApp, contacts, profile editor, password and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts its own server;
     * requests(name) returns the recorded forms in order, and reset() empties its store.
     */
    private final AppServer server = AppServer.start(AppHost.PORT);

    @Test
    public void menuShowsAvatarTermsWhatsAppAndOpensTheEditor() {
        MainActivity main = Accounts.signUpToMain("Mona", "F", 28);
        SettingFragment menu = openSettings(main);

        // the avatar comes from the server's <login>_1.png
        final ImageView avatar = (ImageView) menu.getView().findViewById(R.id.id_setting_user_profile_avatar);
        // The avatar loads asynchronously, so the test polls until a BitmapDrawable is set rather
        // than reading it at once.
        AppHost.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        menu.getView().findViewById(R.id.id_setting_termsandconditions).performClick();
        SettingTermsAndCondition terms = waitPage(main, SettingTermsAndCondition.class);
        WebView web = (WebView) terms.getView().findViewById(R.id.id_setting_terms_content);
        // The terms page is expected to load the terms_and_conditions string through
        // loadDataWithBaseURL, read back from the WebView shadow.
        assertEquals(main.getString(R.string.terms_and_conditions), shadowOf(web).getLastLoadDataWithBaseURL().data);
        terms.getView().findViewById(R.id.id_setting_terms_back).performClick();
        // Back from terms must bring the menu page back; menu is reassigned because the earlier
        // fragment may have been replaced.
        menu = waitPage(main, SettingFragment.class);

        menu.getView().findViewById(R.id.id_setting_whatsapp).performClick();
        // With no com.whatsapp package installed the click only toasts; once installPackage
        // registers it, the same click starts a chooser whose wrapped intent targets that package.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(whatsApp);
        menu.getView().findViewById(R.id.id_setting_whatsapp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        avatar.performClick();
        waitPage(main, SettingEditProfile.class);
    }

    /**
     * Kim, then Ingrid, use this phone at one spot; Ingrid sees Kim nearby, loads her contacts and
     * logs out. Carl then signs up on the same phone and gets his own contacts and nearby list.
     */
    @Test
    public void afterALogoutTheNextUserGetsOwnContactsPagedNewestFirstAndOwnNearbyList() {
        // Permissions and a fixed location put every user signed up below at the same spot.
        AppHost.grantPermissions();
        AppHost.placeDeviceAt(65.0, -150.0);
        MainActivity kim = Accounts.signUpToMain("Kim", "F", 31);
        // Waits until the first user's location is stored, so that the second user's nearby list
        // can find her.
        AppHost.waitFor(() -> Utils.getLocationID(kim) != 0);
        MainActivity ingrid = Accounts.signUpToMain("Ingrid", "F", 29);
        // The nearby list must be exactly the first user, since the second user never lists
        // herself.
        AppHost.waitFor(() -> AppHost.nearbyNames().equals(Arrays.asList("Kim")));
        openSettings(ingrid).getView().findViewById(R.id.id_setting_contacts).performClick();
        final ListView ingridsList = (ListView) waitPage(ingrid, SettingContact.class).getView().findViewById(R.id.id_setting_contact_list);
        // Loading contacts here fills the kept contact list that the logout below is expected to
        // clear.
        AppHost.waitFor(() -> ingridsList.getAdapter().getCount() > 0);
        page(ingrid).getView().findViewById(R.id.id_setting_contact_back).performClick();
        logOut(ingrid);

        // Other members, oldest first: 55 with a member id, then one without.
        String tag = "P" + System.nanoTime();
        // Members are made oldest first, member0 to member54, then a ghost with a null member id
        // that the contact list must never show.
        for (int i = 0; i < 55; i++) {
            makeMember(tag + " member" + i, "m" + i);
        }
        makeMember(tag + " ghost", null);

        // Contacts on the invite screen opens the settings tab at the contact list.
        Accounts.signUp("Carl", Accounts.email("Carl"), "M", 33)
                .findViewById(R.id.id_invite_friends_activity_contact).performClick();
        // The invite screen's contact button is expected to open Main straight on the contact
        // page, with Utils._bCallContact back at false once it has.
        MainActivity main = (MainActivity) AppHost.waitForNext();
        assertFalse(Utils._bCallContact);
        final SettingContact contacts = waitPage(main, SettingContact.class);
        final ListView list = (ListView) contacts.getView().findViewById(R.id.id_setting_contact_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);

        // page 1: the 50 newest users less Carl (newest) and the ghost, newest first
        List<String> names = names(list);
        // Page 1 holds the 50 newest users: the new user, the ghost, then member54 down to
        // member7; leaving out the first two gives 48, with member54 first and member7 at index
        // 47.
        assertEquals(48, names.size());
        assertEquals(tag + " member54", names.get(0));
        assertEquals(tag + " member7", names.get(47));

        // a drag up at the list's end adds the next 50: the rest of the members, Ingrid and Kim,
        // never the ghost
        dragUpAtTheEnd(list, (SwipyRefreshLayout) contacts.getView().findViewById(R.id.id_setting_contact_refresh));
        AppHost.waitFor(() -> list.getAdapter().getCount() > 48);
        names = names(list);
        // The next page appends member6 down to member0 at indices 48 to 54, then the two earlier
        // users, the newer one first.
        assertEquals(tag + " member0", names.get(54));
        assertEquals(Arrays.asList("Ingrid", "Kim"), names.subList(55, 57));
        assertFalse(names.contains(tag + " ghost"));
        assertFalse(names.contains("Carl"));

        // the search box filters by name, ignoring case
        EditText search = (EditText) contacts.getView().findViewById(R.id.id_setting_contact_search);
        // The lowercased tag against uppercase MEMBER5 checks case-insensitive matching; member5
        // and member50 to member54 contain the text, giving 6.
        search.setText(tag.toLowerCase() + " MEMBER5");
        assertEquals(6, list.getAdapter().getCount());   // member5, member50..54
        search.setText("");
        // Clearing the box must bring back every loaded contact.
        assertEquals(names.size(), list.getAdapter().getCount());

        // a contact opens the invite card, then the send screen, inside settings
        search.setText(tag + " member7");
        // The filter leaves only member7 at position 0, so the click opens his card and sets
        // Utils._objFriendInfo.
        shadowOf(list).performItemClick(0);
        FriendInviteFragment card = waitPage(main, FriendInviteFragment.class);
        assertEquals(tag + " member7", Utils._objFriendInfo.getFriendName());
        Accounts.touch(card.getView().findViewById(R.id.id_send_invite));
        FriendInviteSendFragment send = waitPage(main, FriendInviteSendFragment.class);
        // Cancel on the send screen returns to the card and back on the card to the contact list,
        // all inside the settings container.
        send.getView().findViewById(R.id.id_invite_send_btn_cancel).performClick();
        card = waitPage(main, FriendInviteFragment.class);
        Accounts.touch(card.getView().findViewById(R.id.id_invite_back));
        SettingContact again = waitPage(main, SettingContact.class);
        again.getView().findViewById(R.id.id_setting_contact_back).performClick();
        waitPage(main, SettingFragment.class);

        // the invite tab lists the two who were here before Carl
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        // Tab 0 lists nearby users; the new user must see exactly the two earlier ones, in any
        // order.
        AppHost.waitFor(() -> AppHost.nearbyNames().size() == 2);
        assertTrue(AppHost.nearbyNames().containsAll(Arrays.asList("Ingrid", "Kim")));
    }


    @Test
    public void editorShowsTheProfileSavesItAndMarksEmptyFields() throws Exception {
        MainActivity main = Accounts.signUpToMain("Edna", "F", 30);
        SettingEditProfile editor = openEditor(main);
        final View view = editor.getView();
        // The fields show the profile Accounts.signUpToMain stored, and the age spinner shows the
        // 30 passed in.
        assertEquals("Cook", AppHost.text(view, R.id.id_edit_profile_edit_occupation));
        assertEquals("School", AppHost.text(view, R.id.id_edit_profile_edit_education));
        assertEquals("Music", AppHost.text(view, R.id.id_edit_profile_edit_interest));
        assertEquals("30", AppHost.text(view, R.id.id_edit_profile_spinner_text));
        AppHost.waitFor(() -> ((ImageView) view.findViewById(R.id.id_edit_profile_camera_one)).getDrawable() != null);

        // an empty field is marked and nothing is sent
        EditText interest = (EditText) view.findViewById(R.id.id_edit_profile_edit_interest);
        interest.setText("");
        // An empty interest must set an error on that field and send no updateUser request.
        view.findViewById(R.id.id_edit_profile_btn_save).performClick();
        assertNotNull(interest.getError());
        assertEquals(0, server.requests("updateUser").size());

        // a second avatar, cropped as at sign-up, then Save
        interest.setText("Art");
        ((EditText) view.findViewById(R.id.id_edit_profile_edit_occupation)).setText("Chef");
        // An 8x8 red JPEG saved as avatar_2.jpg in the cache dir stands for the crop output;
        // onActivityResult is called directly, as the crop screen would return with AVATAR_INDEX
        // 2.
        Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "avatar_2.jpg"))) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        editor.onActivityResult(SettingEditProfile.REQUEST_CODE_CROP_IMAGE, Activity.RESULT_OK,
                new Intent().putExtra("AVATAR_INDEX", 2));
        view.findViewById(R.id.id_edit_profile_btn_save).performClick();
        AppHost.waitFor(() -> "Saved Successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // The first saved form must carry the stored token, the sign-up password as oldPassword,
        // the unchanged gender and images "2", one more than at sign-up, with image2 filled.
        Map<String, String> form = server.requests("updateUser").get(0);
        assertEquals(SharedPreferencesUtil.getToken(), form.get("token"));
        assertEquals(Accounts.PASSWORD, form.get("oldPassword"));
        assertEquals("F", form.get("gender"));
        assertEquals("2", form.get("images"));
        assertTrue(form.get("image2").length() > 0);
        // Saving also updates the QuickBlox user's custom data and the server user kept in shared
        // preferences.
        String customData = QBUsers.signedInUser().getCustomData();
        assertTrue(customData, customData.contains("\"occupation\":\"Chef\"") && customData.contains("\"interest\":\"Art\""));
        assertEquals("Chef", SharedPreferencesUtil.getServerUser().getFriendOccupation());
        assertEquals(2, SharedPreferencesUtil.getServerUser().getAvatarCount());

        // the server has lost the session (its store is emptied) and answers "fail": the spinner
        // goes and its reason is shown
        server.reset();
        view.findViewById(R.id.id_edit_profile_btn_save).performClick();
        // The progress dialog is showing as soon as the click returns and must be gone once the
        // "Wrong token" toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppHost.waitFor(() -> "Wrong token".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    /**
     * Contacts opened while the phone is offline: the first fetch still lands and fills the list,
     * without a member whose profile data was never set; a second offline visit keeps what was
     * loaded, and its search box filters it.
     */
    @Test
    public void contactsOpenedOfflineFillFromTheFetchAndFilter() {
        String tag = "Q" + System.nanoTime();
        // One member has null custom data and one the full PROFILE; only the full one may appear
        // in the list.
        makeMember(tag + " blank", "b1", null);
        makeMember(tag + " full", "f1", PROFILE);
        // Logging a first user out empties the kept contacts, so the second user's list can only
        // come from the fetch.
        logOut(Accounts.signUpToMain("Olga", "F", 27));   // the logout empties the kept contacts
        MainActivity main = Accounts.signUpToMain("Olivia", "F", 26);
        // A null active network makes the phone report itself offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        openSettings(main).getView().findViewById(R.id.id_setting_contacts).performClick();
        final ListView list = (ListView) waitPage(main, SettingContact.class).getView().findViewById(R.id.id_setting_contact_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(names(list).contains(tag + " full"));
        assertFalse(names(list).contains(tag + " blank"));

        page(main).getView().findViewById(R.id.id_setting_contact_back).performClick();
        waitPage(main, SettingFragment.class).getView().findViewById(R.id.id_setting_contacts).performClick();
        View again = waitPage(main, SettingContact.class).getView();
        // On the second offline visit the list view is expected to be hidden, while the adapter
        // keeps the loaded contacts and the tag filters them to the full member.
        setText(again, R.id.id_setting_contact_search, tag);
        ListView hidden = (ListView) again.findViewById(R.id.id_setting_contact_list);
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(Arrays.asList(tag + " full"), names(hidden));
    }

    @Test
    public void newPasswordIsTakenByServerAndQuickBloxForTheNextLogin() {
        MainActivity main = Accounts.signUpToMain("Pete", "M", 40);
        // The email saved at sign-up must appear on the password page in a disabled field.
        String email = Utils._objPersonInfo.getFriendEmail();
        SettingPassword password = openPassword(main);
        EditText shownEmail = (EditText) password.getView().findViewById(R.id.id_edit_profile_password_email);
        assertEquals(email, shownEmail.getText().toString());
        assertFalse(shownEmail.isEnabled());

        // Cancel returns to the editor with nothing pending
        password.getView().findViewById(R.id.id_edit_profile_password_cancel).performClick();
        waitPage(main, SettingEditProfile.class);
        // Utils._changedPassword holds the pending new password until the editor's save sends it;
        // an empty string means nothing is pending.
        assertEquals("", Utils._changedPassword);

        password = openPassword(main);
        setText(password.getView(), R.id.id_edit_profile_new_pwd, "NewPass7");
        setText(password.getView(), R.id.id_edit_profile_confirm_pwd, "NewPass7");
        password.getView().findViewById(R.id.id_edit_profile_password_save).performClick();
        SettingEditProfile editor = waitPage(main, SettingEditProfile.class);
        editor.getView().findViewById(R.id.id_edit_profile_btn_save).performClick();
        AppHost.waitFor(() -> "Saved Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The editor's save is expected to send the pending password to the server as "password".
        assertEquals("NewPass7", server.requests("updateUser").get(0).get("password"));

        // the next login takes the new password
        Accounts.login(email, "NewPass7");
        assertEquals(MainActivity.class, AppHost.waitForNext().getClass());
    }

    @Test
    public void passwordNeedsUpperLowerDigitAndTheSameConfirmation() {
        MainActivity main = Accounts.signUpToMain("Rita", "F", 22);
        SettingPassword password = openPassword(main);
        View view = password.getView();
        EditText newPwd = (EditText) view.findViewById(R.id.id_edit_profile_new_pwd);
        EditText confirm = (EditText) view.findViewById(R.id.id_edit_profile_confirm_pwd);
        // Each row is new, confirm and whether each field is expected to be rejected: no capital,
        // no lowercase, no digit, empty, and a valid new password with a confirmation that differs
        // by one character.
        String[][] cases = {
                // new, confirm, new rejected?, confirm rejected?
                {"abcdef1", "abcdef1", "y", "n"},
                {"ABCDEF1", "ABCDEF1", "y", "n"},
                {"Abcdefg", "Abcdefg", "y", "n"},
                {"", "", "y", "n"},
                {"Abcdef1", "Abcdef2", "n", "y"},
        };
        for (String[] c : cases) {
            // Errors are cleared each round so that an error from the previous row can't satisfy
            // this row's check.
            newPwd.setError(null);
            confirm.setError(null);
            newPwd.setText(c[0]);
            confirm.setText(c[1]);
            view.findViewById(R.id.id_edit_profile_password_save).performClick();
            // c[0] is the assertion message, naming the failing row.
            assertEquals(c[0], "y".equals(c[2]), newPwd.getError() != null);
            assertEquals(c[0], "y".equals(c[3]), confirm.getError() != null);
            assertEquals("", Utils._changedPassword);
        }
        AppHost.settle(200);
        // After every rejected row the password page must still be showing.
        assertTrue(page(main) instanceof SettingPassword);
        // Spaces around the new password are expected to be trimmed, so " Abcdef1 " matches the
        // confirmation and is stored as "Abcdef1".
        newPwd.setText(" Abcdef1 ");
        confirm.setText("Abcdef1");
        view.findViewById(R.id.id_edit_profile_password_save).performClick();
        assertEquals("Abcdef1", Utils._changedPassword);
        waitPage(main, SettingEditProfile.class);
    }

    @Test
    public void logoutAsksFirstThenSignsOutToLogin() {
        MainActivity main = Accounts.signUpToMain("Lou", "M", 35);
        SettingEditProfile editor = openEditor(main);
        editor.getView().findViewById(R.id.id_edit_profile_btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No must close the dialog and leave the user signed in, with the editor still showing.
        dialog.findViewById(R.id.id_logout_dialog_btn_no).performClick();
        assertFalse(dialog.isShowing());
        AppHost.settle(200);
        assertNotNull(QBUsers.signedInUser());
        assertTrue(page(main) instanceof SettingEditProfile);

        editor.getView().findViewById(R.id.id_edit_profile_btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_logout_dialog_btn_ok).performClick();
        // OK must open LoginActivity, finish Main, sign out of QuickBlox and drop the stored
        // QuickBlox user.
        assertEquals(LoginActivity.class, AppHost.waitForNext().getClass());
        assertTrue(main.isFinishing());
        assertNull(QBUsers.signedInUser());
        assertFalse(SharedPreferencesUtil.hasQbUser());
        // The logout request may arrive after the screen changes, so the test waits for it and
        // then checks that it carries the user's email.
        AppHost.waitFor(() -> server.requests("logout").size() == 1);
        assertEquals(Utils._objPersonInfo.getFriendEmail(), server.requests("logout").get(0).get("email"));
    }

    // ---- helpers ----

    /** Logout in the profile editor, confirmed, which opens the login screen. */
    private static void logOut(MainActivity main) {
        // Confirming the logout dialog must land on LoginActivity before the next user can sign
        // up.
        openEditor(main).getView().findViewById(R.id.id_edit_profile_btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_logout_dialog_btn_ok).performClick();
        assertEquals(LoginActivity.class, AppHost.waitForNext().getClass());
    }

    /** The user scrolls the list to its end and drags it further up, past the refresh distance. */
    private static void dragUpAtTheEnd(ListView list, SwipyRefreshLayout refresh) {
        // The list must show its last row before the drag, or the layout won't take a drag up as a
        // request for more.
        list.setSelection(list.getCount() - 1);
        AppHost.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Drags from 5 px above the layout's bottom to a fifth of its height, enough to start a
        // refresh.
        AppHost.drag(refresh, refresh.getHeight() - 5, refresh.getHeight() / 5);
        assertTrue(refresh.isRefreshing());
        // The spinner's move ends in a draw, and Robolectric draws nothing: the host ends the
        // animation, as the screen's next frames would.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getAnimation() != null) {
                // View.onAnimationEnd is protected, so it is called through reflection on each
                // child still holding an animation.
                ReflectionHelpers.callInstanceMethod(View.class, refresh.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    private static SettingEditProfile openEditor(MainActivity main) {
        openSettings(main).getView().findViewById(R.id.id_setting_user_profile_avatar).performClick();
        return waitPage(main, SettingEditProfile.class);
    }

    private static SettingPassword openPassword(MainActivity main) {
        // Reuses the editor when it is already the current page, as after Cancel on the password
        // page; otherwise it opens one from the settings menu.
        SettingEditProfile editor = page(main) instanceof SettingEditProfile ? (SettingEditProfile) page(main) : openEditor(main);
        editor.getView().findViewById(R.id.id_edit_profile_btn_password).performClick();
        return waitPage(main, SettingPassword.class);
    }

    private static void setText(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /** The custom data of the profile screen. */
    private static final String PROFILE = "{\"education\":\"E\",\"occupation\":\"O\",\"interest\":\"I\",\"age\":\"30\",\"images\":\"1\",\"gender\":\"F\"}";

    private static void makeMember(String name, String memberId) {
        // Members made without custom data of their own get PROFILE.
        makeMember(name, memberId, PROFILE);
    }

    /** A user made by another device: in the cloud, with the given custom data. */
    private static void makeMember(String name, String memberId, String customData) {
        // Login and member ids stay unique through System.nanoTime; onError fails the test if the
        // cloud refuses the user.
        QBUser user = new QBUser("l" + System.nanoTime(), "Pass1234");
        user.setEmail(Accounts.email("x"));
        user.setFullName(name);
        user.setTwitterDigitsId(memberId);
        user.setCustomData(customData);
        QBUsers.signUpSignInTask(user, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, android.os.Bundle params) {
            }

            @Override
            public void onError(QBResponseException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's contact list rather than the rows on screen, so the names still come
        // back while the list view is hidden.
        for (FriendInfo friend : ((com.it.lupup.Adapter.ContactListAdapter) list.getAdapter()).getContactList()) {
            names.add(friend.getFriendName());
        }
        return names;
    }

    /** Selects the settings tab and returns its first page. */
    static SettingFragment openSettings(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        return waitPage(main, SettingFragment.class);
    }

    static SettingContainer container(MainActivity main) {
        // Returns the first SettingContainer among Main's fragments, or null while the tab hasn't
        // created one.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingContainer) {
                return (SettingContainer) fragment;
            }
        }
        return null;
    }

    static Fragment page(MainActivity main) {
        SettingContainer container = container(main);
        // Returns null until the container has a view, since its child manager holds no page
        // before then.
        if (container == null || container.getView() == null) {
            return null;
        }
        Fragment page = container.getChildFragmentManager().findFragmentById(R.id.id_setting_container);
        // A page counts only once its view exists and it is resumed, so a page being replaced or
        // not yet started reads as null.
        return page != null && page.getView() != null && page.isResumed() ? page : null;
    }

    /** Waits until the settings tab shows a page of the type. */
    static <T extends Fragment> T waitPage(final MainActivity main, final Class<T> type) {
        // Polls until the current page has the type, then casts that page.
        AppHost.waitFor(() -> type.isInstance(page(main)));
        return type.cast(page(main));
    }
}
