package com.it.lupup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.it.lupup.Accounts;
import com.it.lupup.AppHost;
import com.it.lupup.Activity.EmailConfirmActivity;
import com.it.lupup.Activity.ImageCropActivity;
import com.it.lupup.Activity.InviteFriendsActivity;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.ProfileInputActivity;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import lupup.server.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    /**
     * FIELDS and NAMES are parallel arrays: an error on FIELDS[i] is reported as NAMES[i], in this
     * order.
     */
    private static final int[] FIELDS = {R.id.id_email_confirm_edt_name, R.id.id_email_confirm_edt_email,
            R.id.id_email_confirm_edt_pwd, R.id.id_email_confirm_edt_pwd_confirm};
    private static final String[] NAMES = {"name", "email", "pwd", "confirm"};

    @Test
    public void theFirstStepMarksEachBadFieldAndPassesGoodInputOn() {
        EmailConfirmActivity step = firstStep();
        String email = Accounts.email("Alba");
        // With all fields empty, every field is marked, and the names are joined by single spaces
        // in field order.
        assertEquals("name email pwd confirm", submit(step, "", "", "", ""));
        // Each case below breaks one field while the others stay valid. Al is short, Al Bo has a
        // space, alba@mail has no dot part, Sec123 is short, secret123 has no capital, SecretAbc
        // has no digit, and Secret124 differs from the password.
        assertEquals("name", submit(step, "Al", email, "Secret123", "Secret123"));
        assertEquals("name", submit(step, "Al Bo", email, "Secret123", "Secret123"));
        assertEquals("email", submit(step, "Alba", "alba@mail", "Secret123", "Secret123"));
        assertEquals("pwd", submit(step, "Alba", email, "Sec123", "Sec123"));
        assertEquals("pwd", submit(step, "Alba", email, "secret123", "secret123"));
        assertEquals("pwd", submit(step, "Alba", email, "SecretAbc", "SecretAbc"));
        assertEquals("confirm", submit(step, "Alba", email, "Secret123", "Secret124"));
        // No next screen may be requested while any field is marked.
        assertNull(AppHost.next());

        // An empty string means that no field is marked.
        assertEquals("", submit(step, "Alba", email, "Secret123", "Secret123"));
        assertEquals(ProfileInputActivity.class, AppHost.waitForNext().getClass());
        assertEquals("Alba", Utils._objPersonInfo.getFriendName());
        assertEquals(email, Utils._objPersonInfo.getFriendEmail());
        // The good input, password included, is stored in the shared profile before the profile
        // step opens.
        assertEquals("Secret123", Utils._objPersonInfo.getPassword());
    }

    @Test
    public void theProfileStepRegistersAvatarAgeAndGenderAndOpensInviteFriends() throws Exception {
        EmailConfirmActivity step = firstStep();
        String email = Accounts.email("Mia");
        submit(step, "Mia", email, Accounts.PASSWORD, Accounts.PASSWORD);
        ProfileInputActivity profile = (ProfileInputActivity) AppHost.waitForNext();

        // Done with nothing filled in: each field is marked and the avatar asked for.
        profile.findViewById(R.id.id_input_profile_btn_done).performClick();
        Screens.waitForToast("You should select your avatar image.");
        assertNotNull(Screens.error(profile, R.id.id_input_profile_edit_occupation));
        assertNotNull(Screens.error(profile, R.id.id_input_profile_edit_education));
        assertNotNull(Screens.error(profile, R.id.id_input_profile_edit_interest));

        // A 60x40 photo from the camera, cropped to a square.
        profile.findViewById(R.id.id_input_profile_camera_one).performClick();
        // Choosing the camera in the photo-source dialog makes a capture request whose
        // EXTRA_OUTPUT URI is where the camera app would write.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_camera_select_dialog_btn_camera).performClick();
        Intent camera = Screens.outsideRequest(profile, MediaStore.ACTION_IMAGE_CAPTURE);
        // The test plays the camera app. It writes a 60x40 JPEG to the URI the profile screen
        // supplied, then reports RESULT_OK with an empty intent.
        try (OutputStream out = profile.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Screens.jpeg(60, 40));
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Activity crop = Screens.startForResult(profile, ImageCropActivity.class);
        crop.findViewById(R.id.id_image_crop_btn_done).performClick();
        Screens.returnResult(profile, crop);

        profile.findViewById(R.id.id_input_profile_age_spinner).performClick();
        // Item 7 of the age list is expected to be age 25, as both the recorded form and the
        // custom data show.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(7);
        // The female option is chosen by a touch; the recorded form must then carry gender F.
        Accounts.touch(profile.findViewById(R.id.id_input_profile_option_female));
        Screens.type(profile, R.id.id_input_profile_edit_occupation, "Pilot");
        Screens.type(profile, R.id.id_input_profile_edit_education, "College");
        Screens.type(profile, R.id.id_input_profile_edit_interest, "Chess");
        profile.findViewById(R.id.id_input_profile_btn_done).performClick();

        assertEquals(InviteFriendsActivity.class, AppHost.waitForNext().getClass());
        // Taking the last register request makes the check independent of any earlier register
        // calls on this port.
        List<Map<String, String>> sent = AppServer.start(AppHost.PORT).requests("register");
        Map<String, String> form = sent.get(sent.size() - 1);
        assertEquals(email, form.get("email"));
        assertEquals("25", form.get("age"));
        assertEquals("F", form.get("gender"));
        // images gives the number of avatars sent; image1 carries the first one as Base64.
        assertEquals("1", form.get("images"));
        byte[] png = Base64.decode(form.get("image1"), Base64.DEFAULT);
        Bitmap avatar = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(40, avatar.getWidth());
        // The 60x40 photo cropped to a square gives 40x40, the shorter side.
        assertEquals(40, avatar.getHeight());
        QBUser user = QBUsers.signedInUser();
        assertEquals(email, user.getEmail());
        JSONObject data = new JSONObject(user.getCustomData());
        assertEquals("25", data.getString("age"));
        assertEquals("Pilot", data.getString("occupation"));
        // Only the presence of a value in this field is checked, not its content.
        assertNotNull(user.getTwitterDigitsId());

        // The same email once more: the server's error, and no next screen.
        Accounts.fillProfile("Miara", email, "F", 26);
        Screens.waitForToast("Email already used");
        AppHost.settle(300);
        assertNull(AppHost.next());
    }

    /** Login, then Sign up: the first sign-up step. */
    private static EmailConfirmActivity firstStep() {
        AppHost.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_login_btn_signup).performClick();
        return (EmailConfirmActivity) AppHost.waitForNext();
    }

    /** Types the four fields, presses Next and names the fields marked. */
    private static String submit(Activity step, String name, String email, String pwd, String confirm) {
        String[] texts = {name, email, pwd, confirm};
        for (int i = 0; i < FIELDS.length; i++) {
            Screens.type(step, FIELDS[i], texts[i]);
        }
        // type() cleared each field's error first, so any error read below was set by this press.
        step.findViewById(R.id.id_email_confirm_btn_next).performClick();
        StringBuilder marked = new StringBuilder();
        for (int i = 0; i < FIELDS.length; i++) {
            if (Screens.error(step, FIELDS[i]) != null) {
                // A space is added only between names, so a single marked field gives its name
                // alone.
                marked.append(marked.length() > 0 ? " " : "").append(NAMES[i]);
            }
        }
        return marked.toString();
    }
}
