package com.tencent.httpproxy.vinfo;

import android.util.Log;

import com.tencent.httpproxy.ProxyConfig;
import com.tencent.httpproxy.utils.Utils;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfoCallBack;
import com.tencent.qqlive.mediaplayer.vodcgi.VodRequestParas;
import com.tencent.qqlive.mediaplayer.vodcgi.VodService;

import java.util.HashMap;
import java.util.Map;

/**
 * The proxy's video-info requests (through VodService), each under a request id: a play id as a
 * string, or a download's record id. stopCgiRequest cancels the pending request of an id.
 */
public class CGIManager {

    private static final String FILE_NAME = "CGIManager.java";
    private static final String TAG = "downloadProxy";

    private static CGIManager mInstance = null;

    /**
     * Holds at most one pending callback per request id; guarded by this.
     */
    private final Map<String, VideoInfoCallBack> mPendingRequests = new HashMap<String, VideoInfoCallBack>();

    public static synchronized CGIManager getInstance() {
        if (mInstance == null) {
            mInstance = new CGIManager();
        }
        return mInstance;
    }

    /**
     * Asks the video-info CGI for vid in format, with the proxy's cookie and the extra parameters
     * CGIConfig keeps for requestId; callback gets the answer on a worker thread unless the request
     * is stopped first. A new request of the same id replaces (cancels) the pending one.
     */
    public void getVideoInfo(final String requestId, String vid, String format, int dlType, boolean isCharge,
            final VideoInfoCallBack callback) {
        // The extra parameters are read now, so set them in CGIConfig before calling.
        VodRequestParas paras = new VodRequestParas.VodRequestParasBuilder(vid).format(format).dlType(dlType)
                .isCharge(isCharge).loginCookie(ProxyConfig.getInstance().getCookie())
                .extraParamsMap(CGIConfig.getInstance().getRequestExtParam(requestId)).build();
        // This wrapper drops late answers: only the wrapper still stored for the id reaches
        // callback.
        VideoInfoCallBack request = new VideoInfoCallBack() {
            @Override
            public void onSuccess(int playID, VideoInfo vinfo) {
                if (finish(requestId, this)) {
                    callback.onSuccess(playID, vinfo);
                }
            }

            @Override
            public void onFailure(int playID, int errcode, VideoInfo vinfo) {
                if (finish(requestId, this)) {
                    callback.onFailure(playID, errcode, vinfo);
                }
            }
        };
        synchronized (this) {
            // The old request is cancelled after the swap. If its answer still arrives, finish
            // refuses it because the map now holds the new one.
            VideoInfoCallBack old = mPendingRequests.put(requestId, request);
            if (old != null) {
                old.cancell();
            }
        }
        Utils.printTag(FILE_NAME, 0, Log.INFO, TAG, "getVideoInfo, id: " + requestId + ", vid: " + vid + ", format: " + format);
        // The request is sent only after it is stored, so even an immediate answer finds itself
        // pending.
        VodService.getInstance().getVideoInfo(0, paras, request);
    }

    public void stopCgiRequest(String requestId) {
        VideoInfoCallBack request;
        synchronized (this) {
            // It is removed under the lock but cancelled outside it.
            request = mPendingRequests.remove(requestId);
        }
        // The extra parameters are dropped even when no request was pending.
        CGIConfig.getInstance().removeRequestExtParam(requestId);
        if (request != null) {
            request.cancell();
            Utils.printTag(FILE_NAME, 0, Log.INFO, TAG, "stopCgiRequest, id: " + requestId);
        }
    }

    /** Whether request is still the pending one of requestId; it no longer is afterwards. */
    private synchronized boolean finish(String requestId, VideoInfoCallBack request) {
        // The comparison is by identity, not equals, so a newer request of the same id is never
        // taken for this one.
        if (request.isCancelled() || mPendingRequests.get(requestId) != request) {
            return false;
        }
        // It is removed before the callback runs, so the callback can start a new request of the
        // same id.
        mPendingRequests.remove(requestId);
        return true;
    }
}
