package com.tencent.httpproxy.utils;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.charset.Charset;

/**
 * Helpers of the download/play proxy layer.
 */
public class Utils {

    /** Between vid and format in a record id. */
    private static final String RECORD_ID_SEPARATOR = ".";

    /** level is android.util.Log's (Log.ERROR ... Log.VERBOSE), logged at QLogUtil's matching level. */
    public static void printTag(String fileName, int line, int level, String tag, String msg) {
        // Log.WARN (5) gives 20 and Log.INFO (4) gives 40. Log.ASSERT (7) gives 10, like ERROR.
        // Log.VERBOSE (2) and unknown levels give 60.
        int qlogLevel = level >= Log.ERROR ? 10 : level == Log.WARN ? 20 : level == Log.INFO ? 40
                : level == Log.DEBUG ? 50 : 60;
        QLogUtil.printTag(fileName, line, qlogLevel, tag, msg);
    }

    /**
     * The record id of a download: vid, ".", format. "" when either is empty or holds the
     * separator, so getVidAndFormat gives back exactly the two.
     */
    public static String makeRecordID(String vid, String format) {
        // Without this check, vid "a.b" with format "c" would make "a.b.c", which splits into
        // three parts.
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(format) || vid.contains(RECORD_ID_SEPARATOR)
                || format.contains(RECORD_ID_SEPARATOR)) {
            // "" means no valid id; getVidAndFormat("") returns null.
            return "";
        }
        return vid + RECORD_ID_SEPARATOR + format;
    }

    /** {vid, format} of a record id made by makeRecordID; null for anything else. */
    public static String[] getVidAndFormat(String recordId) {
        if (TextUtils.isEmpty(recordId)) {
            return null;
        }
        // The dot is escaped because split takes a regex. Limit -1 keeps empty parts, so "vid."
        // gives ["vid", ""] and is refused rather than read as ["vid"].
        String[] parts = recordId.split("\\.", -1);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return parts;
    }

    /** The UTF-8 text of bytes the native proxy returns; "" for null. */
    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Malformed UTF-8 sequences become replacement characters and throw no exception.
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
