package com.it.lupup.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.it.lupup.Helper.UserHolder;
import com.it.lupup.Model.FriendInfo;
import com.quickblox.chat.model.QBDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * App-wide state shared by the screens (sizes, fonts, the person, handlers, server addresses)
 * and small helpers. Sizes in the layouts code are in design units of a 750 x 1334 screen.
 */
public class Utils {

    public static final String PREFS_NAME = "lupup";
    private static final String KEY_LOCATION_ID = "location_id";

    // region Screen and fonts
    public static float _fDeviceWidth, _fDeviceHeight;
    public static float _fDesignWidth = 750.0f, _fDesignHeight = 1334.0f;
    public static float _fRateWidth, _fRateHeight, _fRateCommon;
    public static float _fFontSize, _fFontSize_15, _fFontSize_20, _fFontSize_30, _fFontSize_35, _fFontSize_40;
    public static Typeface _objFontVeraSeBd;
    // endregion

    // region Person and state
    public static FriendInfo _objPersonInfo;
    public static FriendInfo _objFriendInfo;
    public static String _serverAddress, _serverImgAddress, _serverDiscount;
    public static String _changedPassword;
    public static boolean _bSession, _bApplicationState, _bCallContact, _bMapState;
    public static int _nCurrentPage;
    public static Location _location;
    public static QBDialog _dialog;
    // endregion

    // region Handlers
    public static Handler _mainHandler;
    public static Handler _inboxHandler;
    public static Handler _chattingContainerHandler;
    public static Handler _chatFriendListHandler;
    public static Handler _inviteFriendListHandler;
    public static Handler _discountListHandler;
    // endregion

    public static void appendLog(String text) {
        Log.d("Lupup", text);
    }

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * PNG, Base64 without line breaks; null for a null bitmap.
     */
    public static String getBase64FromBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null for null or undecodable text.
     */
    public static Bitmap getBitmapFromBase64(String strBase64) {
        if (strBase64 == null)
            return null;
        try {
            byte[] bytes = Base64.decode(strBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int nRead;
        while ((nRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, nRead);
        }
    }

    /**
     * 0: not a contact; 1: "pending" (invited by me); 2: "open" (inviting me); 3: "add" (friend).
     * A contact in any other state counts as 0.
     */
    public static int getFriendState(FriendInfo friend) {
        List<FriendInfo> contacts = UserHolder.getInstance().getContactUsers();
        for (int i = 0; i < contacts.size(); i++) {
            FriendInfo contact = contacts.get(i);
            if (contact.getFriendId() != null && contact.getFriendId().equals(friend.getFriendId())) {
                String strState = contact.getMemberState();
                if ("pending".equals(strState))
                    return 1;
                if ("open".equals(strState))
                    return 2;
                if ("add".equals(strState))
                    return 3;
                return 0;
            }
        }
        return 0;
    }

    /**
     * The id of this user's QuickBlox location; 0 when none was created yet.
     */
    public static int getLocationID(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_LOCATION_ID, 0);
    }

    public static void setLocationID(int nId, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LOCATION_ID, nId).apply();
    }
}
