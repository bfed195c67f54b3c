/*
 * A lazily made singleton that keeps no per-request state, so requests can overlap. getVideoInfo
 * hands a task to the shared thread pool. That task builds the form parameters from
 * VodRequestParas, POSTs them with post(), and reads the body with readAnswer. The body goes into
 * a VideoInfo, which parses it, and the result reaches the callback on that worker thread.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the video-info CGI (MediaPlayerConfig.PlayerConfig.vod_cgi_url) for the play URLs of a vid.
 */
public class VodService {

    private static final String FILE_NAME = "VodService.java";
    private static final String TAG = "MediaPlayerMgr";
    private static final int TIMEOUT_MS = 10000;
    private static final int ERR_ILLEGAL_PARAMS = -10007;

    private static VodService mInstance = null;

    /**
     * Synchronized, so two threads racing the first call still get one instance.
     */
    public static synchronized VodService getInstance() {
        if (mInstance == null) {
            mInstance = new VodService();
        }
        return mInstance;
    }

    /**
     * POSTs the request on a worker thread and parses the answer into a VideoInfo. On that thread
     * callback gets onSuccess for a playable answer, else onFailure with the info's cgi code (the
     * CGI's own code, or ErrorCodeUtil's for a failed request, -10007 for an empty vid); nothing
     * once it is cancelled.
     */
    public void getVideoInfo(final int playID, final VodRequestParas paras, final VideoInfoCallBack callback) {
        ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Taken before the vid check so the cost covers the POST and the parse; a read
                // that times out records about 10000 ms.
                long start = System.currentTimeMillis();
                VideoInfo info;
                // A null paras or an empty vid never reaches the network.
                if (paras == null || TextUtils.isEmpty(paras.getVid())) {
                    info = new VideoInfo(ERR_ILLEGAL_PARAMS, "vid is empty");
                } else {
                    try {
                        // VideoInfo(String) catches its own parse errors (they become ERR_PARSE),
                        // so only post's failures reach the catch below: connecting, timeouts, a
                        // non-2xx status.
                        info = new VideoInfo(post(MediaPlayerConfig.PlayerConfig.vod_cgi_url, getQueryParams(paras),
                                paras.getLoginCookie()));
                    } catch (Exception e) {
                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getVideoInfo, " + paras.getVid() + " failed: " + e.toString());
                        info = new VideoInfo(ErrorCodeUtil.getErrCodeByThrowable(e), e.toString());
                    }
                }
                // Set before the callback, so onSuccess, onFailure and a TimecostReport built from
                // this info all see it.
                info.setTimeCost(System.currentTimeMillis() - start);
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getVideoInfo, playID: " + playID + ", cgi code: " + info.getCgiCode()
                        + ", cancelled: " + callback.isCancelled());
                // Cancellation is checked only once the request has ended: a cancel during the
                // POST still waits for it, but no callback follows.
                if (callback.isCancelled()) {
                    return;
                }
                // 0 only for an answer with s "o" whose first server has a url.
                if (info.getCgiCode() == 0) {
                    callback.onSuccess(playID, info);
                } else {
                    callback.onFailure(playID, info.getCgiCode(), info);
                }
            }
        });
    }

    private RequestParams getQueryParams(VodRequestParas paras) {
        // The caller's extra map goes in first; the fixed keys below are put after it.
        RequestParams params = new RequestParams(paras.getExtraParamsMap());
        params.put("vid", paras.getVid());
        params.put("defn", paras.getFormat());
        params.put("dltype", paras.getDlType());
        params.put("charge", paras.isCharge() ? 1 : 0);
        params.put("drm", paras.isDrm() ? 1 : 0);
        params.put("urltype", paras.getRequestUrlTargetType());
        // Asks for XML, the only form VideoInfo parses.
        params.put("otype", "xml");
        params.put("platform", PlayerStrategy.getPlatform());
        params.put("sdtfrom", PlayerStrategy.getSdtfrom());
        params.put("playerver", PlayerStrategy.getPlayerVersion());
        params.put("guid", TencentVideo.getStaGuid());
        params.put("encryptVer", MediaPlayerConfig.PlayerConfig.encrypt_ver);
        // The open API identity is sent only when the builder set one.
        if (paras.getOpenApi() != null) {
            params.put("openid", paras.getOpenApi().getOpenId());
            params.put("access_token", paras.getOpenApi().getAccessToken());
            params.put("oauth_consumer_key", paras.getOpenApi().getOauthConsumerKey());
            params.put("pf", paras.getOpenApi().getPf());
        }
        return params;
    }

    private static String post(String url, RequestParams params, String cookie) throws IOException {
        // A new connection for each request; the finally below disconnects it even when writing or
        // reading fails.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and each read may each stall up to 10 s before an exception ends the
            // request.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = conn.getOutputStream();
            // The body is the encoded parameters as UTF-8, matching the charset declared in the
            // header above.
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            // The answer is read whole before the finally disconnects.
            return readAnswer(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** The body of a CGI's answer, read whole as UTF-8; a status other than 2xx fails. */
    public static String readAnswer(HttpURLConnection conn) throws IOException {
        // Sends the request and waits for the status; a 404 or 500 throws "http status 404" (or
        // 500) before any body is read.
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException("http status " + status);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read returns -1; the whole body is kept in memory.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        in.close();
        // Always decoded as UTF-8, whatever charset the response names.
        return body.toString("UTF-8");
    }
}
