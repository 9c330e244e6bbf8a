/*
 * Exercises the logout confirmation and the avatar source picker, each built directly with
 * Robolectric. The logout test signs a user up, then checks that No only closes the screen while
 * Yes signs out and opens login. The picker tests register GalleryProvider under the media
 * authority, so any query returns one file path. They then feed the gallery, crop and camera
 * results into SelectCameraActivity by hand through Screens and shadow calls, as the OS would when
 * those apps return.
 */
package com.it.lupup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.it.lupup.Accounts;
import com.it.lupup.AppHost;
import com.it.lupup.Activity.ImageCropActivity;
import com.it.lupup.Activity.LoginActivity;
import com.it.lupup.Activity.LogoutConfirmActivity;
import com.it.lupup.Activity.SelectCameraActivity;
import com.it.lupup.R;
import com.quickblox.users.QBUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/** The two screens that no code starts: the logout question and the camera picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutAndCameraTest {

    @Test
    public void yesSignsOutToLoginAndNoJustCloses() {
        Accounts.signUp("Tom", Accounts.email("Tom"), "M", 29);
        // A signed-in user is the precondition that makes the No case meaningful: pressing No must
        // leave this session in place.
        assertNotNull(QBUsers.signedInUser());

        Activity no = Robolectric.buildActivity(LogoutConfirmActivity.class).setup().get();
        no.findViewById(R.id.id_edit_profile_logout_no).performClick();
        assertTrue(no.isFinishing());
        assertNull(AppHost.next());
        assertNotNull(QBUsers.signedInUser());

        Activity yes = Robolectric.buildActivity(LogoutConfirmActivity.class).setup().get();
        yes.findViewById(R.id.id_edit_profile_logout_yes).performClick();
        assertEquals(LoginActivity.class, AppHost.waitForNext().getClass());
        assertNull(QBUsers.signedInUser());
    }

    @Test
    public void aGalleryPictureIsCroppedAndItsAvatarIndexReturned() throws Exception {
        final File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picture is 30 wide and 50 high, so the 30x30 file checked at the end is a square
            // cut to the shorter side.
            out.write(Screens.jpeg(30, 50));
        }
        // Registering under the media authority makes the picker's query of the returned content
        // URI land in GalleryProvider, which reports this file's path.
        ShadowContentResolver.registerProviderInternal("media", new GalleryProvider(picture));
        // Index 2 is expected back unchanged, both as the result extra and in the cached file name
        // avatar_2.jpg.
        Intent start = new Intent().putExtra("AVATAR_INDEX", 2);

        Activity cancelled = Robolectric.buildActivity(SelectCameraActivity.class, start).setup().get();
        // Cancel must only finish; the same start intent is then reused for a fresh picker.
        cancelled.findViewById(R.id.id_edit_profile_btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        Activity select = Robolectric.buildActivity(SelectCameraActivity.class, start).setup().get();
        select.findViewById(R.id.id_edit_profile_btn_gallery).performClick();
        // Takes the pick request off both pending lists, so that the crop lookup and
        // AppHost.next() see only later starts.
        Intent pick = Screens.outsideRequest(select, Intent.ACTION_PICK);
        // The row id 7 has no effect on what is returned, because GalleryProvider answers any URI
        // with the same path.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Activity crop = Screens.startForResult(select, ImageCropActivity.class);
        crop.findViewById(R.id.id_image_crop_btn_done).performClick();
        // The crop screen only sets its result. Handing that result back is the host's job, after
        // which the picker must finish with its own result.
        Screens.returnResult(select, crop);

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("AVATAR_INDEX", 0));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and builds no
        // bitmap.
        BitmapFactory.decodeFile(new File(select.getCacheDir(), "avatar_2.jpg").getPath(), size);
        assertEquals(30, size.outWidth);
        assertEquals(30, size.outHeight);
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedGoesToTheCropScreen() throws Exception {
        // This test does not write the file; it checks only that the file's path reaches the crop
        // request.
        File photo = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        ShadowContentResolver.registerProviderInternal("media", new GalleryProvider(photo));
        ActivityController<SelectCameraActivity> select = Robolectric.buildActivity(SelectCameraActivity.class, new Intent().putExtra("AVATAR_INDEX", 1)).setup();
        select.get().findViewById(R.id.id_edit_profile_btn_camera).performClick();
        Screens.outsideRequest(select.get(), MediaStore.ACTION_IMAGE_CAPTURE);

        // The OS drops the screen while the camera app is in front, re-creates it and hands it the photo.
        select.recreate();
        // The call goes through reflection because onActivityResult is protected. The result
        // intent is empty, so the path asserted next cannot come from it and must come from the
        // re-created screen.
        ReflectionHelpers.callInstanceMethod(Activity.class, select.get(), "onActivityResult",
                ClassParameter.from(int.class, SelectCameraActivity.REQUEST_CODE_TAKE_PICTURE),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
        // The IMAGE_PATH extra of the crop request must equal the path that the provider reports
        // for this file.
        assertEquals(photo.getPath(), shadowOf(select.get()).getNextStartedActivityForResult().intent.getStringExtra("IMAGE_PATH"));
    }

    /** The device's media store as far as the picker reads it: the picture's file path, and a row for the camera. */
    private static class GalleryProvider extends ContentProvider {
        /**
         * The path reported by every query, whatever URI, projection or selection is asked for.
         */
        private final File _picture;

        GalleryProvider(File picture) {
            _picture = picture;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column, which holds a file path, is offered, with one row per query.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[] {_picture.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any insert returns the given URI with row 8 appended, so a caller asking for a new
            // media entry gets a content URI back.
            return Uri.withAppendedPath(uri, "8");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is stored, so deletes and updates report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
