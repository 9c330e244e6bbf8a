package com.it.lupup.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.it.lupup.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The user's hand and the host's part in the account tests: typing, toasts and results. */
final class Screens {

    private Screens() {
    }

    static void type(Activity screen, int id, String text) {
        EditText edit = (EditText) screen.findViewById(id);
        edit.setError(null);
        edit.setText(text);
    }

    static CharSequence error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    /** Waits for the toast with this text. */
    static void waitForToast(final String text) {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity that the caller asked for a result from, as Android would. */
    static Activity startForResult(Activity caller, Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult request = nextForResult(caller);
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, request.intent).setup().get();
    }

    /** The request (intent) the caller made last for an outside app, such as the camera. */
    static Intent outsideRequest(Activity caller, String action) {
        Intent intent = nextForResult(caller).intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Takes the caller's last request for a result, also off the list that AppHost.next() reads. */
    private static ShadowActivity.IntentForResult nextForResult(Activity caller) {
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Hands the finished callee's result back to the caller that started it with this intent. */
    static void returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** A width x height JPEG picture. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
