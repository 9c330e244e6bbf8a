/*
 * Checks the invite screen on a device without WhatsApp, where the share button only shows a toast
 * saying so, and its back button, which must ask for the login activity.
 */
package com.it.lupup.account;

import static org.junit.Assert.assertEquals;

import com.it.lupup.AppHost;
import com.it.lupup.Activity.InviteFriendsActivity;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void whatsAppMissingIsToldAndBackLeadsToLogin() {
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        invite.findViewById(R.id.id_invite_friends_activity_whats).performClick();
        assertEquals("Please install whatsapp", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.id_invite_friends_activity_back).performClick();
        // next() starts only an activity already requested, so the back press must have asked for
        // LoginActivity at once; otherwise next() returns null and getClass() throws.
        assertEquals(LoginActivity.class, AppHost.next().getClass());
    }
}
