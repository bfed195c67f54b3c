package com.tencent.qqlive.mediaplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Small helpers of the player: number parsing with defaults, handler messages, MD5, cookies,
 * screen figures, app version parts and a GL texture from a picture file.
 */
public class Utils {

    private static final String FILE_NAME = "Utils.java";
    private static final String TAG = "Utils";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The Activity that hosts the view, found through the view's context chain, or null.
     */
    public static Context getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Activity is itself a ContextWrapper, so it is tested inside the loop before unwrapping,
        // for example through a ContextThemeWrapper. The chain ends at a plain Context, which
        // gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The first three parts of a version name: "5.6.0.1234" gives "5.6.0". A shorter name is
     * returned as it is; null gives "".
     */
    public static String getAppVersion(String versionName) {
        if (versionName == null) {
            return "";
        }
        // The dot is escaped because split takes a regex, where a bare "." matches any character.
        // Trailing empty parts are dropped, so "5.6.0." has 3 parts and is returned unchanged.
        String[] parts = versionName.split("\\.");
        if (parts.length <= 3) {
            return versionName;
        }
        return parts[0] + "." + parts[1] + "." + parts[2];
    }

    /**
     * The build number, the fourth part of a version name: "5.6.0.1234" gives 1234. 0 when it is
     * missing or not a number.
     */
    public static int getBuildNumber(String versionName) {
        if (versionName == null) {
            return 0;
        }
        String[] parts = versionName.split("\\.");
        if (parts.length < 4) {
            return 0;
        }
        return optInt(parts[3], 0);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen width in pixels.
     */
    public static int getsWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits; null is taken as "".
     */
    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text is hashed as "".
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // The mask after ">> 4" drops the sign bits of negative bytes. Byte 0xAB gives "a"
                // and then "b".
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getMd5: " + e.toString());
            return "";
        }
    }

    /**
     * Loads the picture file at this path and uploads it into a new GL_TEXTURE_2D texture (linear
     * filtering, edges clamped). Needs a current GL context on the calling thread. Returns the
     * texture name, or 0 when the file cannot be decoded.
     */
    public static int getTextureFromBitmap(Context context, String path) {
        // decodeFile gives null for a missing or undecodable file.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getTextureFromBitmap: cannot decode " + path);
            return 0;
        }
        int[] textures = new int[1];
        // Generated texture names are never 0, so a return of 0 can only mean failure.
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The upload uses the bitmap's own format and type.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding keeps later GL calls on this thread from changing the new texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The GL copy remains after the bitmap's pixels are freed.
        bitmap.recycle();
        return textures[0];
    }

    /**
     * The value of key in a cookie string such as "uin=o123; skey=abc", or "" when absent.
     */
    public static String getValFromCookie(String cookie, String key) {
        if (cookie == null || key == null) {
            return "";
        }
        // Names and values are trimmed. "uin=o123; skey=abc" with key "skey" gives "abc". The
        // first match wins, and a value may itself contain "=".
        for (String pair : cookie.split(";")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with an empty name or no "=".
            if (eq > 0 && pair.substring(0, eq).trim().equals(key)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return "";
    }

    public static int optInt(String value, int defaultValue) {
        try {
            // A null value throws inside the try and gives the default. trim lets " 12 " parse as
            // 12.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The int default is widened to long.
     */
    public static long optLong(String value, int defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double optDouble(String value, float defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            // The float default is widened to double.
            return defaultValue;
        }
    }

    /**
     * Sends a message with these fields to the handler; a null handler is ignored.
     */
    public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        if (handler == null) {
            return;
        }
        // obtainMessage reuses a pooled Message.
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessage(msg);
    }

    /**
     * Like sendMessage, delivered after delayMs milliseconds.
     */
    public static void sendMessageDelay(Handler handler, int what, int arg1, int arg2, Object obj, int delayMs) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessageDelayed(msg, delayMs);
    }
}
