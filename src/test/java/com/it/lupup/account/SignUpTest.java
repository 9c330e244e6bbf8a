package com.it.lupup.account;

import static org.junit.Assert.assertEquals;

import com.it.lupup.Accounts;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpLeadsToTheMainScreen() {
        MainActivity main = Accounts.signUpToMain("Anna", "F", 25);
        assertEquals("F", Utils._objPersonInfo.getGender());
    }
}
