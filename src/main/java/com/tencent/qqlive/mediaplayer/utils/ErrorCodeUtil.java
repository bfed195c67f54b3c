package com.tencent.qqlive.mediaplayer.utils;

import org.json.JSONException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Turns a failure of a CGI request or of parsing its reply into the SDK's CGI error code. The
 * codes are negative, so none of them can be taken for success (0) or for a server's own code;
 * -10007 (illegal request) and -10011 (network unavailable) are the codes the callers already use.
 */
public class ErrorCodeUtil {

    private static final int ERR_UNKNOWN = -10000;
    private static final int ERR_TIMEOUT = -10001;
    private static final int ERR_UNKNOWN_HOST = -10002;
    private static final int ERR_CONNECT = -10003;
    private static final int ERR_SSL = -10004;
    private static final int ERR_IO = -10005;
    private static final int ERR_PARSE = -10006;
    private static final int ERR_ILLEGAL_PARAMS = -10007;
    private static final int ERR_NETWORK_UNAVAILABLE = -10011;

    /**
     * The code of the throwable's class; a wrapper of an unknown class (such as a VolleyError) is
     * judged by its cause. Null or an unknown class without a cause gives -10000.
     */
    public static int getErrCodeByThrowable(Throwable throwable) {
        if (throwable == null) {
            return ERR_UNKNOWN;
        }
        // SocketTimeoutException is an IOException, so it is checked before the IOException
        // catch-all.
        if (throwable instanceof SocketTimeoutException) {
            return ERR_TIMEOUT;
        }
        if (throwable instanceof UnknownHostException) {
            return ERR_UNKNOWN_HOST;
        }
        // Checked before SocketException, since NoRouteToHostException is one.
        if (throwable instanceof NoRouteToHostException) {
            return ERR_NETWORK_UNAVAILABLE;
        }
        if (throwable instanceof SocketException) {
            return ERR_CONNECT;
        }
        // SSLException is an IOException, so it must come before the IOException check.
        if (throwable instanceof SSLException) {
            return ERR_SSL;
        }
        // MalformedURLException is an IOException, so it must come before that check too.
        if (throwable instanceof MalformedURLException) {
            return ERR_ILLEGAL_PARAMS;
        }
        if (throwable instanceof IOException) {
            return ERR_IO;
        }
        // NumberFormatException is an IllegalArgumentException, so parsing is checked first.
        if (throwable instanceof JSONException || throwable instanceof NumberFormatException) {
            return ERR_PARSE;
        }
        if (throwable instanceof IllegalArgumentException) {
            return ERR_ILLEGAL_PARAMS;
        }
        Throwable cause = throwable.getCause();
        // The check against itself keeps a throwable that is its own cause from recursing forever;
        // otherwise the chain is followed until a known class or its end.
        if (cause != null && cause != throwable) {
            return getErrCodeByThrowable(cause);
        }
        return ERR_UNKNOWN;
    }
}
