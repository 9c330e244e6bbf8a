package com.it.lupup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example: does the host's part and no more. It starts the server stand-in, launches
 * SplashActivity as Android would, follows the screens that the app opens until it settles,
 * prints the screen reached and saves a picture of it as target/screen.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (Activity next = AppHost.waitForNext(); next != null; next = nextWithin(3000)) {
            screen = next;
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved: " + file.getAbsolutePath());
    }

    private static Activity nextWithin(long millis) {
        long end = System.currentTimeMillis() + millis;
        Activity next = null;
        while (next == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
            next = AppHost.next();
        }
        return next;
    }
}
