package com.it.lupup;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context for the helpers that take none, loads the app font, sets the
 * server addresses from the server_url setting and starts the image loader.
 */
public class LupupApplication extends Application {

    private static Context _context;

    public static Context getContext() {
        return _context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();

        Utils._objFontVeraSeBd = Typeface.createFromAsset(getAssets(), "fonts/VeraSeBd.ttf");

        String strServer = getString(R.string.server_url);
        Utils._serverAddress = strServer;
        Utils._serverImgAddress = strServer + "images/";
        Utils._serverDiscount = strServer + "discounts/";

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
