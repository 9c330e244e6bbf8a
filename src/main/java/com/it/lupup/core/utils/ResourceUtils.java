/*
 * Resource lookups through the application context, so callers need no Context of their own.
 */
package com.it.lupup.core.utils;

import com.it.lupup.LupupApplication;

/**
 * Resource look-ups through the application context.
 */
public class ResourceUtils {

    public static String getString(int stringId) {
        return LupupApplication.getContext().getString(stringId);
    }

    public static int getDimen(int dimenId) {
        // getDimension returns pixels and the cast truncates, so 10.7 becomes 10.
        return (int) LupupApplication.getContext().getResources().getDimension(dimenId);
    }

    public static int dpToPx(int dp) {
        // This truncates too: 3 dp at density 1.5 gives 4.5, so 4 px.
        return (int) (dp * LupupApplication.getContext().getResources().getDisplayMetrics().density);
    }
}
