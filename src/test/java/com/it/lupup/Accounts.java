package com.it.lupup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.it.lupup.Activity.InviteFriendsActivity;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.Activity.ProfileInputActivity;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.Utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes accounts the way a user does: the sign-up screens, with an avatar as the crop screen
 * leaves it.
 */
public final class Accounts {

    public static final String PASSWORD = "Secret123";

    private Accounts() {
    }

    /** An email that no other test uses. */
    public static String email(String name) {
        return name.toLowerCase() + System.nanoTime() + "@mail.test";
    }

    /** Fills the profile screen as EmailConfirmActivity leaves it and presses Done. */
    public static ProfileInputActivity fillProfile(String name, String email, String gender, int age) {
        Utils._objPersonInfo = new FriendInfo();
        Utils._objPersonInfo.setFriendName(name);
        Utils._objPersonInfo.setFriendEmail(email);
        Utils._objPersonInfo.setPassword(PASSWORD);
        ProfileInputActivity profile = Robolectric.buildActivity(ProfileInputActivity.class).setup().get();
        pickAvatar(profile, 1, Color.BLUE);
        ((EditText) profile.findViewById(R.id.id_input_profile_edit_occupation)).setText("Cook");
        ((EditText) profile.findViewById(R.id.id_input_profile_edit_education)).setText("School");
        ((EditText) profile.findViewById(R.id.id_input_profile_edit_interest)).setText("Music");
        ((TextView) profile.findViewById(R.id.id_input_profile_spinner_text)).setText(String.valueOf(age));
        if ("F".equals(gender)) {
            touch(profile.findViewById(R.id.id_input_profile_option_female));
        }
        profile.findViewById(R.id.id_input_profile_btn_done).performClick();
        return profile;
    }

    /** Signs a new user up and returns the screen that sign-up opens (InviteFriendsActivity). */
    public static InviteFriendsActivity signUp(String name, String email, String gender, int age) {
        AppHost.server();
        fillProfile(name, email, gender, age);
        Activity next = AppHost.waitForNext();
        assertEquals(InviteFriendsActivity.class, next.getClass());
        return (InviteFriendsActivity) next;
    }

    /** Signs a new user up and skips to the main screen. */
    public static MainActivity signUpToMain(String name, String gender, int age) {
        InviteFriendsActivity invite = signUp(name, email(name), gender, age);
        invite.findViewById(R.id.id_invite_friends_activity_skip).performClick();
        return (MainActivity) AppHost.waitForNext();
    }

    /** The login screen with the email and password typed and Login pressed. */
    public static LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_login_edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.id_login_edt_pwd)).setText(password);
        login.findViewById(R.id.id_login_btn_login).performClick();
        return login;
    }

    /** Hands a screen a cropped avatar as ImageCropActivity returns it. */
    public static void pickAvatar(Activity screen, int index, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(new File(screen.getCacheDir(), "avatar_" + index + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onActivityResult",
                ClassParameter.from(int.class, 3), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().putExtra("AVATAR_INDEX", index)));
    }

    /** A finger down and up on the view. */
    public static void touch(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
