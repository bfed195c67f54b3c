package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP fetches of small configuration texts (such as the dynamic-logo JSON).
 */
public class HttpApi {
    private static final String FILE_NAME = "HttpApi.java";
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Each connection attempt, and each single read, gives up after 10 s. The limit is per read,
     * so a slow but steady body can take longer in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * GETs url and returns the body as UTF-8 text, or null when the request fails or the status
     * is not 2xx. Blocks the calling thread.
     */
    public static String fetchOnlyTextFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            // A non-2xx status returns here, before the body is read, and never reaches the catch
            // below.
            if (status < 200 || status >= 300) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "fetchOnlyTextFromUrl, " + url + ", http status: " + status);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "fetchOnlyTextFromUrl, " + url + ", failed: " + e.toString());
            return null;
        } finally {
            // This runs on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
