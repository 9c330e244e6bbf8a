package com.it.lupup.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.it.lupup.LupupApplication;
import com.it.lupup.Utils.Utils;

/**
 * Typed key/value storage over the app's SharedPreferences: a value saved as String, Integer,
 * Boolean, Long or Float reads back as the same type. Saving null deletes the key.
 */
public class SharedPrefsHelper {

    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private SharedPrefsHelper() {
    }

    // Looked up on each use, so the preferences always belong to the current application.
    private SharedPreferences prefs() {
        return LupupApplication.getContext().getSharedPreferences(Utils.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public void delete(String key) {
        prefs().edit().remove(key).apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) prefs().getAll().get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        Object value = prefs().getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    public boolean has(String key) {
        return prefs().contains(key);
    }
}
