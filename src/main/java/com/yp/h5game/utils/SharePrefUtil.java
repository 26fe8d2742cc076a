/*
 * Reads and writes string and int values in one private preferences file, "h5game", opened from
 * GameApplication.app. Writes use apply, so they are saved to disk in the background while later
 * reads in this process already see the new value.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yp.h5game.GameApplication;

public class SharePrefUtil {
    private static final String NAME = "h5game";

    private static SharedPreferences getPrefs() {
        return GameApplication.app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }
}
