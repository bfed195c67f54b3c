package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.mediaplayer.http.NetworkResponse;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP helpers of the info requests and reports: a form POST with callbacks on the main thread,
 * the unwrapping of "QZOutputJson=...;" replies, and the host IP and query values of a URL.
 */
public class HttpUtils {

    private static final String FILE_NAME = "HttpUtils.java";
    private static final String TAG = "MediaPlayerMgr";
    private static final String QZ_OUTPUT_JSON = "QZOutputJson=";
    private static final int TIMEOUT_MS = 10000;

    /**
     * A cached pool gives each post its own thread when every thread is busy, and reuses threads
     * that have gone idle.
     */
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Both the listener and the error listener are called through this handler, so they always run
     * on the main thread.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the form-encoded params to url on a worker thread. A 2xx reply's body goes to
     * listener; any other status goes to errorListener with networkResponse.statusCode set, and
     * a failed connection with the exception as the cause. Both are called on the main Looper.
     */
    public static void post(final String url, final RequestParams params,
            final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // openConnection does not connect yet. The timeouts below only count if they
                    // are set before getOutputStream connects.
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // The charset declared here must match the getBytes("UTF-8") call that encodes
                    // the body.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    // The params' toString() is sent as the whole request body.
                    out.write(params.toString().getBytes("UTF-8"));
                    out.close();
                    // This blocks until the reply's status line arrives or the read timeout ends.
                    int status = conn.getResponseCode();
                    // Only 200 to 299 count as success. Any other status goes to the error
                    // listener with no body read.
                    if (status < 200 || status >= 300) {
                        QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "post, " + url + ", http status: " + status);
                        deliverError(errorListener, new VolleyError(new NetworkResponse(status)));
                        // Returning here still runs the finally block, so the connection is always
                        // disconnected.
                        return;
                    }
                    // The body is read to the end on the worker thread, so the listener gets a
                    // finished String on the main thread.
                    final String body = readAll(conn.getInputStream());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(body);
                        }
                    });
                } catch (Exception e) {
                    // This catches a malformed URL, a timeout and any I/O failure. Each one
                    // reaches the error listener wrapped as its cause.
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "post, " + url + ", failed: " + e.toString());
                    deliverError(errorListener, new VolleyError(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * "QZOutputJson={...};" gives "{...}"; a reply without the wrapper is returned trimmed.
     */
    public static String escapeQZOutputJson(String str) {
        if (str == null) {
            return null;
        }
        String json = str.trim();
        // The prefix and the trailing ";" are stripped independently. "QZOutputJson={}" gives
        // "{}", and "abc;" gives "abc".
        if (json.startsWith(QZ_OUTPUT_JSON)) {
            json = json.substring(QZ_OUTPUT_JSON.length());
        }
        if (json.endsWith(";")) {
            json = json.substring(0, json.length() - 1);
        }
        return json;
    }

    /**
     * The IP address the host of url resolves to (a blocking DNS look-up), or "" when it cannot
     * be resolved.
     */
    public static String changeDomainToIp(String url) {
        try {
            // A null url or one without a scheme throws here, and the catch turns that into "".
            String host = new URL(url).getHost();
            if (host == null || host.length() == 0) {
                return "";
            }
            // This blocks the calling thread until the DNS look-up ends, and returns only the
            // first address.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "changeDomainToIp, " + e.toString());
            return "";
        }
    }

    /**
     * The decoded value of the query parameter name in url ("a" in "http://h/p?x=1&name=a"), or
     * "" when url has no such parameter.
     */
    public static String getHttpRequestParamValue(String url, String name) {
        int start = url.indexOf('?');
        if (start < 0) {
            return "";
        }
        // The query ends at "#". "?a=1#x" gives "a=1".
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        // The first pair whose key matches wins. Keys are compared before decoding.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(key)) {
                // A bare key without "=" gives "".
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return value;
                }
            }
        }
        return "";
    }

    private static void deliverError(final Response.ErrorListener errorListener, final VolleyError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                errorListener.onErrorResponse(error);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return bytes.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
