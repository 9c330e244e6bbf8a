package com.it.lupup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.it.lupup.Utils.Utils;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import lupup.server.AppServer;

/**
 * The host's part in the tests and the start example: the server stand-in, the main looper,
 * starting each activity that the app asks for, as Android would, and the user's eye and finger.
 */
public final class AppHost {

    /** The port of R.string.server_url; -Dlupup.port moves it, so that runs side by side don't meet. */
    public static final int PORT = Integer.getInteger("lupup.port", 8089);

    private AppHost() {
    }

    /** The server stand-in, emptied, with the app pointed at it. */
    public static AppServer server() {
        AppServer server = AppServer.start(PORT);
        server.reset();
        String url = "http://127.0.0.1:" + PORT + "/";
        Utils._serverAddress = url;
        Utils._serverImgAddress = url + "images/";
        Utils._serverDiscount = url + "discounts/";
        return server;
    }

    /** Runs the main thread, with its clock, until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the app did not get there in time");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main thread and the background work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app asks for another activity, then starts it. */
    public static Activity waitForNext() {
        final Activity[] started = new Activity[1];
        waitFor(() -> (started[0] = next()) != null);
        return started[0];
    }

    /** The text that a TextView under the root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The badge on a tab of the main screen. */
    public static TextView badge(TabLayout tabs, int position) {
        return (TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_badge);
    }

    /** A finger drags the view down by 200 dp from its top and lets go. */
    public static void pull(View view) {
        float drag = 200 * view.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {1, drag / 2, drag, drag};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, actions[i], 10, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
