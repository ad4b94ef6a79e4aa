package br.org.elmetec.b2xmobile.util;

import android.util.Log;

/**
 * Responsible for providing operations with Error and a log debug
 * 
 */
public class Logger {

    /**
     * Tag to identify a group of logs and debugs
     */
    private static final String TAG = "B2X";
    /**
     * Enable or disable debug log and errors
     */
    private static boolean enabled = false;

    public static void log(String log) {
        if (enabled) {
            Log.d(TAG, log);
        }
    }

    /**
     * Write a debug by specifying tag.
     * 
     */
    public static void log(String tag, String log) {
        if (enabled) {
            Log.d(tag, log);
        }
    }

    /**
     * Write a error log using the tag "B2X"
     */
    public static void error(Throwable exception) {
        error("ERROR: ", exception);
    }

    /**
     * Write a error log showing the message and the exception
     * 
     */
    public static void error(String message, Throwable exception) {
        if (enabled) {
            Log.e(TAG, message, exception);
        }
    }
}
