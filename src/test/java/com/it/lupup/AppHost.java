package com.it.lupup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.it.lupup.Helper.NearFriend;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.Utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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

    /**
     * The server stand-in, emptied, with the app pointed at it. Loads that screens of an earlier
     * test left running land first, while that test's user is still the signed-in person.
     */
    public static AppServer server() {
        finishQueuedLoads();
        AppServer server = AppServer.start(PORT);
        server.reset();
        String url = "http://127.0.0.1:" + PORT + "/";
        Utils._serverAddress = url;
        Utils._serverImgAddress = url + "images/";
        Utils._serverDiscount = url + "discounts/";
        return server;
    }

    /** Lets the loads that screens queued one after another end, and their results land. */
    public static void finishQueuedLoads() {
        FutureTask<Void> queuedLoads = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queuedLoads);
        try {
            queuedLoads.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("the queued loads did not end", e);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The names in the nearby list, as the invite tab shows them. */
    public static List<String> nearbyNames() {
        List<String> names = new ArrayList<>();
        for (FriendInfo friend : NearFriend.getInstance().getFriends()) {
            names.add(friend.getFriendName());
        }
        return names;
    }

    /** The badge on a tab of the main screen. */
    public static TextView badge(TabLayout tabs, int position) {
        return (TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_badge);
    }

    /** A finger drags the view down by 200 dp from its top and lets go. */
    public static void pull(View view) {
        drag(view, 1, 200 * view.getResources().getDisplayMetrics().density);
    }

    /** A finger goes down on the view at one height, moves to another in steps and lets go. */
    public static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, fromY + (toY - fromY) / 10, fromY + (toY - fromY) / 2, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, actions[i], 10, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The user grants every permission that the app asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Where the OS's network provider places the phone. */
    public static void placeDeviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** The OS re-creates the activity, as on rotation, and returns the new one. */
    public static Activity recreate(Activity activity) {
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor =
                androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        List<Activity> before = new ArrayList<>(monitor.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED));
        activity.recreate();
        final Activity[] made = new Activity[1];
        waitFor(() -> {
            for (Activity resumed : monitor.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
                if (!before.contains(resumed)) {
                    made[0] = resumed;
                }
            }
            return made[0] != null;
        });
        return made[0];
    }
}
