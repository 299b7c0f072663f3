/*
 * Stores and reads string values in one private SharedPreferences file named by prefsName. Every
 * call fetches that file again, so changing prefsName redirects later reads and writes.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static String prefsName = "ZOLShop";

    public static boolean saveValue(Context context, String key,String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getValue(Context context, String key,String defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defValue);
    }
}
