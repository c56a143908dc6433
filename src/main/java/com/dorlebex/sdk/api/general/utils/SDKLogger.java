package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

/**
 * Writes the SDK's log lines through Android's log.
 */
public class SDKLogger {

    public static void printErrorLog(String tag, String message) {
        Log.e(tag, message);
    }


    public static void printDebugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
