/*
 * Writes error-level log lines under one fixed tag while the public enabled switch is on.
 */
package com.sellerio.shop.util;

import android.util.Log;

public class LogUtils {

    /**
     * 调试开关
     */
    public static boolean enabled = true;
    public static boolean verbose = false;

    /**
     * Null messages are dropped and never reach Log.e.
     */
    public static void logError(String msg) {
        if (enabled && (msg != null)) {
            Log.e("ygdj", msg);
        }
    }
}
