/*
 * Starts the splash screen after a sign-up has left a user saved in shared preferences. With valid
 * saved credentials it must sign in again and open the main screen with the profile loaded. With a
 * changed saved password it must fall back to login.
 */
package com.it.lupup.account;

import static org.junit.Assert.assertEquals;

import com.it.lupup.Accounts;
import com.it.lupup.AppHost;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.SplashActivity;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start with saved users (with none: StartTest). */
@RunWith(RobolectricTestRunner.class)
public class SavedUserTest {

    @Test
    public void savedUsersSignInAgainAndOpenTheMainScreenWithTheSavedProfile() {
        String email = Accounts.email("Ines");
        Accounts.signUp("Ines", email, "F", 27);
        // Cleared so that the checks below pass only if the start reloads the profile.
        Utils._objPersonInfo = null;

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(MainActivity.class, AppHost.waitForNext().getClass());
        assertEquals("Ines", Utils._objPersonInfo.getFriendName());
        assertEquals(email, Utils._objPersonInfo.getFriendEmail());
        assertEquals("F", Utils._objPersonInfo.getGender());
        assertEquals("27", Utils._objPersonInfo.getFriendAge());
        assertEquals("Music", Utils._objPersonInfo.getFriendInterest());
        assertEquals(1, Utils._objPersonInfo.getAvatarCount());
    }

    @Test
    public void aSavedUserThatNoLongerSignsInStartsAtLogin() {
        Accounts.signUp("Jon", Accounts.email("Jon"), "M", 33);
        QBUser saved = SharedPreferencesUtil.getQbUser();
        // Only the saved password changes, so the stored credentials no longer sign in and the
        // start must send the user to login.
        saved.setPassword("Changed999");
        SharedPreferencesUtil.saveQbUser(saved);

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(LoginActivity.class, AppHost.waitForNext().getClass());
    }
}
