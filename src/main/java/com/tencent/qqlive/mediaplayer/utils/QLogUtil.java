/*
 * Routes every SDK log line to android.util.Log. The tag is "MediaPlayerMgr_" plus the given tag,
 * and the message is prefixed with "[file:line]". The overloads only append their detail to the
 * message.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

/**
 * The SDK's log: every file logs through printTag(fileName, line, level, tag, message), where the
 * level is 10 error, 20 warning, 40 info, 50 debug and 60 verbose.
 */
public class QLogUtil {

    private static final String PREFIX = "MediaPlayerMgr_";

    public static void printTag(String fileName, int line, int level, String tag, String msg) {
        String text = "[" + fileName + ":" + line + "] " + msg;
        String logTag = PREFIX + tag;
        // The levels are upper bounds, so a value between the named ones goes to the next louder
        // priority: 15 logs as a warning, 30 as info and anything above 50 as verbose.
        if (level <= 10) {
            Log.e(logTag, text);
        } else if (level <= 20) {
            Log.w(logTag, text);
        } else if (level <= 40) {
            Log.i(logTag, text);
        } else if (level <= 50) {
            Log.d(logTag, text);
        } else {
            Log.v(logTag, text);
        }
    }

    public static void printTag(String fileName, int line, int level, String tag, String msg, String detail) {
        printTag(fileName, line, level, tag, msg + detail);
    }

    public static void printTag(String fileName, int line, int level, String tag, String msg, int detail) {
        printTag(fileName, line, level, tag, msg + detail);
    }

    public static void e(String tag, Throwable e) {
        Log.e(PREFIX + tag, e == null ? "null" : e.toString(), e);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }
}
