/*
 * Drives GcmPushListenerService directly through Robolectric, as GCM would deliver a push, and
 * checks what each app state does with it. With Utils._bApplicationState false, pushes become
 * system notifications and raise the invite or chat counters in SharedPreferencesUtil. With
 * MainActivity in front, an invite push loads the pending request from the cloud and shows a toast
 * without counting. With the process reported as cached, the counters rise and the tab badges
 * follow. The counters live in shared preferences and persist from push to push within a test, so
 * each assertion is cumulative.
 */
package com.it.lupup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.design.widget.TabLayout;

import com.it.lupup.Accounts;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.AppHost;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.SplashActivity;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.gcm.GcmPushListenerService;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.core.gcm.GooglePlayServicesHelper;
import com.it.lupup.core.utils.SharedPrefsHelper;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pushes as GCM delivers them: with the app closed, with MainActivity in front and behind.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void withTheAppClosedEachPushNotifiesAndCountsOnce() {
        // Marks the app as not running, which is the state in which the test expects a
        // notification rather than a toast.
        Utils._bApplicationState = false;
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        push("Sam wants to connect.");
        assertEquals(1, SharedPreferencesUtil.getInviteNotifications());
        assertEquals(0, SharedPreferencesUtil.getChatNotifications());
        // The shadow NotificationManager keeps what was posted; index 0 is read after each push.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sam wants to connect.", shadowOf(shown).getContentText());
        // Tapping the notification is expected to start SplashActivity, read from the saved intent
        // of its PendingIntent.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        push("New Message from Sam");
        assertEquals(1, SharedPreferencesUtil.getInviteNotifications());
        assertEquals(1, SharedPreferencesUtil.getChatNotifications());
        // After the second push, index 0 is expected to carry a summary line rather than the
        // pushed text, with one invite and one chat now counted.
        shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You have new messages.", shadowOf(shown).getContentText());
    }

    @Test
    public void withMainOpenPushesReloadRequestsAndBehindItRaiseTheBadges() {
        // The other member must exist in the cloud before Main opens, so that his id can be
        // written into the request object below.
        QBUser sam = signUpAnother("Sam");
        MainActivity main = Accounts.signUpToMain("Tina", "F", 27);
        // Checks that reaching Main registered for GCM and saved the token under PREF_GCM_TOKEN.
        assertEquals("stand-in-token:YOUR_GCM_SENDER_ID",
                SharedPrefsHelper.getInstance().get(GooglePlayServicesHelper.PREF_GCM_TOKEN));

        // In front: Sam's request (as his device leaves it) is loaded and announced, nothing counted;
        // turned once, as on rotation, the screen announces it as often as before.
        int[] announced = new int[2];
        // Turn 0 runs on the first activity and turn 1 on the one AppHost.recreate returns;
        // announced[] keeps each turn's toast count, so the final equality catches a recreated
        // screen announcing the same push more often.
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) {
                main = (MainActivity) AppHost.recreate(main);
            }
            // The Member object is keyed by the signed-in user's TwitterDigitsId and rewritten
            // each turn with one-element lists for sender id, name, state "open" and message.
            QBCustomObject member = new QBCustomObject("Member", UserHolder.getInstance().getSignInQbUser().getTwitterDigitsId());
            member.put("senderID", list(String.valueOf(sam.getId())));
            member.put("senderName", list("Sam"));
            member.put("state", list("open"));
            member.put("message", list("Hi"));
            QBCustomObjects.updateObject(member, null, new QBEntityCallback<QBCustomObject>() {
                @Override
                public void onSuccess(QBCustomObject result, android.os.Bundle params) {
                }

                @Override
                public void onError(QBResponseException e) {
                    // A failed cloud write fails the test here rather than leaving the push to
                    // read an older object.
                    throw new AssertionError(e);
                }
            });
            // Captured in an effectively final local for the lambda; waitFor ends at the first new
            // toast, and settle(300) lets any further toasts from the same push show up before
            // they are counted.
            int toasts = ShadowToast.shownToastCount();
            push("Sam wants to connect.");
            AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            AppHost.settle(300);
            assertEquals("Sam wants to connect.", ShadowToast.getTextOfLatestToast());
            announced[turn] = ShadowToast.shownToastCount() - toasts;
        }
        assertEquals(announced[0], announced[1]);
        assertTrue(UserHolder.getInstance().isExistFriend(sam));
        // Invites announced while Main is in front leave the invite counter at 0.
        assertEquals(0, SharedPreferencesUtil.getInviteNotifications());

        // Behind other apps: each push counts, and the badges follow at once.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // One process entry with this pid and IMPORTANCE_CACHED makes ActivityManager report the
        // app as backgrounded, while Main stays created and its badges can still be read.
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        push("New Message from Sam");
        // Tab 2 carries the chat badge and tab 3 the invite badge; each is expected to read "1"
        // after one matching push.
        AppHost.waitFor(() -> "1".equals(AppHost.badge(tabs, 2).getText().toString()));
        push("Sam wants to connect.");
        AppHost.waitFor(() -> "1".equals(AppHost.badge(tabs, 3).getText().toString()));
        // The chat counter was 0 when this section began, so 1 shows the push counted once.
        assertEquals(1, SharedPreferencesUtil.getChatNotifications());

        // not while the user was on the invites tab
        tabs.getTabAt(3).select();
        // Selecting tab 3 is expected to clear the invite count of 1; this push must then leave it
        // at 0.
        push("Sam wants to connect.");
        AppHost.settle(300);
        assertEquals(0, SharedPreferencesUtil.getInviteNotifications());
    }

    /**
     * Builds a fresh service per push, with the text as the "message" extra, and runs create and
     * then startCommand with flags 0 and start id 1 on the test thread.
     */
    private static void push(String message) {
        Robolectric.buildService(GcmPushListenerService.class, new Intent().putExtra("message", message))
                .create().startCommand(0, 1);
    }

    /**
     * Wraps one value in a mutable ArrayList, the form each Member field is written in above.
     */
    private static ArrayList<String> list(String value) {
        return new ArrayList<>(Collections.singletonList(value));
    }

    /** Another member, signed up on another device; returns his cloud user. */
    private static QBUser signUpAnother(String name) {
        // Login and digits id carry System.nanoTime so that repeated calls and runs don't clash in
        // the cloud store.
        QBUser user = new QBUser("l" + System.nanoTime(), "Pass1234");
        user.setEmail(Accounts.email(name));
        user.setFullName(name);
        user.setTwitterDigitsId("member-" + System.nanoTime());
        user.setCustomData("{\"education\":\"E\",\"occupation\":\"O\",\"interest\":\"I\",\"age\":\"30\",\"images\":\"1\",\"gender\":\"M\"}");
        // A one-slot array lets the callback hand the user back; waitFor polls until onSuccess
        // fills it, and onError fails the test instead.
        final QBUser[] made = new QBUser[1];
        QBUsers.signUpSignInTask(user, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, android.os.Bundle params) {
                made[0] = result;
            }

            @Override
            public void onError(QBResponseException e) {
                throw new AssertionError(e);
            }
        });
        AppHost.waitFor(() -> made[0] != null);
        return made[0];
    }
}
