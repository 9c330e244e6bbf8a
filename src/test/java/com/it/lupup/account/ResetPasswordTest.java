package com.it.lupup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.it.lupup.Accounts;
import com.it.lupup.AppHost;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.Activity.ResetConfirmActivity;
import com.it.lupup.Activity.ResetPasswordActivity;
import com.it.lupup.Activity.ResetPwdPopUpActivity;
import com.it.lupup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lupup.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void aResetPasswordLogsIn() {
        String email = Accounts.email("Rita");
        Accounts.signUp("Rita", email, "F", 45);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_login_btn_forgot).performClick();
        Activity reset = AppHost.waitForNext();
        assertEquals(ResetPasswordActivity.class, reset.getClass());

        // An unregistered address must show the toast and open no screen.
        Screens.type(reset, R.id.id_reset_pwd_edt_email, Accounts.email("Nobody"));
        reset.findViewById(R.id.id_reset_pwd_btn_reset).performClick();
        Screens.waitForToast("Unknown email");
        assertNull(AppHost.next());

        Screens.type(reset, R.id.id_reset_pwd_edt_email, email);
        reset.findViewById(R.id.id_reset_pwd_btn_reset).performClick();
        Activity popup = AppHost.waitForNext();
        assertEquals(ResetPwdPopUpActivity.class, popup.getClass());
        popup.findViewById(R.id.id_reset_pwd_popup_okay).performClick();
        Activity confirm = AppHost.waitForNext();
        assertEquals(ResetConfirmActivity.class, confirm.getClass());
        // The code comes by mail, as the mailbox's owner reads it; a wrong one is refused by the server.
        List<String> mail = AppServer.start(AppHost.PORT).mail(email);
        assertEquals(1, mail.size());
        // Keeping only the digits pulls the code out of the mail's text, which holds only when the
        // mail contains no other digits.
        String code = mail.get(0).replaceAll("\\D", "");

        // Prefixing x turns the right code into a wrong one with the same digits, and the server
        // must refuse it.
        enter(confirm, "Newpass456", "Newpass456", "x" + code, R.id.id_reset_pwd_confirm_verify_code);
        Screens.waitForToast("Wrong verification code");
        // Mismatched passwords must mark the repeat field on the device; the settle below shows
        // that no screen opens.
        assertNotNull(enter(confirm, "Newpass456", "Newpass457", code, R.id.id_reset_pwd_confirm_pwd_confirm));
        AppHost.settle(300);
        assertNull(AppHost.next());

        // Only the matching pair together with the mailed code returns to login.
        enter(confirm, "Newpass456", "Newpass456", code, R.id.id_reset_pwd_confirm_verify_code);
        assertEquals(LoginActivity.class, AppHost.waitForNext().getClass());
        Accounts.login(email, "Newpass456");
        assertEquals(MainActivity.class, AppHost.waitForNext().getClass());
    }

    /** Types the new password twice and the code, presses Next and returns the error on the field. */
    private static CharSequence enter(Activity confirm, String pwd, String again, String code, int field) {
        Screens.type(confirm, R.id.id_reset_pwd_confirm_pwd, pwd);
        Screens.type(confirm, R.id.id_reset_pwd_confirm_pwd_confirm, again);
        Screens.type(confirm, R.id.id_reset_pwd_confirm_verify_code, code);
        confirm.findViewById(R.id.id_reset_pwd_confirm_next).performClick();
        // type() clears each field's error before setting its text, so a non-null error here was
        // set by this press.
        return Screens.error(confirm, field);
    }
}
