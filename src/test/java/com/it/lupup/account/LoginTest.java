package com.it.lupup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.it.lupup.Accounts;
import com.it.lupup.AppHost;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.Helper.UserHolder;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lupup.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void theRightPasswordOpensTheMainScreenSignedIn() {
        String email = Accounts.email("Lena");
        Accounts.signUp("Lena", email, "F", 31);
        // Clearing the shared profile makes the checks below show what the login itself loaded,
        // not what the sign-up left behind.
        Utils._objPersonInfo = null;

        Accounts.login(email, Accounts.PASSWORD);

        assertEquals(MainActivity.class, AppHost.waitForNext().getClass());
        assertEquals(email, UserHolder.getInstance().getSignInQbUser().getEmail());
        assertEquals(email, Utils._objPersonInfo.getFriendEmail());
        assertEquals("F", Utils._objPersonInfo.getGender());
        assertEquals("31", Utils._objPersonInfo.getFriendAge());
        assertEquals(1, Utils._objPersonInfo.getAvatarCount());
    }

    @Test
    public void aBadLoginStaysWithItsReason() {
        String email = Accounts.email("Omar");
        Accounts.signUp("Omar", email, "M", 40);
        // Used only to read the login requests recorded on the test port.
        AppServer server = AppServer.start(AppHost.PORT);

        LoginActivity login = Accounts.login(email, "Wrong1234");
        Screens.waitForToast("Wrong password");
        Accounts.login(Accounts.email("Nobody"), Accounts.PASSWORD);
        Screens.waitForToast("Unknown email");
        // Gives any late screen start time to appear before asserting that none did.
        AppHost.settle(300);
        assertNull(AppHost.next());
        assertFalse(login.isFinishing());

        login = Accounts.login("", "");
        assertNotNull(Screens.error(login, R.id.id_login_edt_email));
        assertNotNull(Screens.error(login, R.id.id_login_edt_pwd));
        AppHost.settle(300);
        // The count of 2 expects only the wrong-password and unknown-email attempts to reach the
        // server, with the empty form refused on the device by its field errors.
        assertEquals(2, server.requests("login").size());
        assertTrue(!login.isFinishing() && AppHost.next() == null);
    }
}
