package com.it.lupup;

import static org.junit.Assert.assertEquals;

import com.it.lupup.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoSavedUserTheAppStartsAtLogin() {
        AppHost.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // waitForNext fails the test if the app asks for no activity within 15 s.
        assertEquals(LoginActivity.class, AppHost.waitForNext().getClass());
    }
}
