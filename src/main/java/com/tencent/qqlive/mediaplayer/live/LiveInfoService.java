package com.tencent.qqlive.mediaplayer.live;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.plugin.Logo;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.vodcgi.VodService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the live-info CGI (MediaPlayerConfig.PlayerConfig.live_cgi_url) for a live program's play
 * URLs. Its JSON answer has iretcode 0 and playurl, backurl (a list), playtime, needpay, ispay,
 * defn and defname (the definition answered) and logo (the logos, in that definition's pixels);
 * any other iretcode comes with errmsg.
 */
public class LiveInfoService {

    private static final String FILE_NAME = "LiveInfoService.java";
    private static final String TAG = "MediaPlayerMgr";
    private static final int TIMEOUT_MS = 10000;

    /** Hears the answer of one request, on a worker thread. */
    public interface LiveInfoListener {
        void onSuccess(int playID, LiveProgInfo info);

        /** errCode: the CGI's iretcode, or ErrorCodeUtil's code of a failed request or answer. */
        void onFailure(int playID, int errCode, String errMsg);
    }

    private static LiveInfoService mInstance = null;

    public static synchronized LiveInfoService getInstance() {
        if (mInstance == null) {
            mInstance = new LiveInfoService();
        }
        return mInstance;
    }

    public void getLiveInfo(final int playID, final String progId, final String defn, final TVK_UserInfo userInfo,
            final LiveInfoListener listener) {
        ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("progid", progId);
                params.put("defn", defn);
                params.put("otype", "json");
                params.put("platform", PlayerStrategy.getPlatform());
                params.put("sdtfrom", PlayerStrategy.getSdtfrom());
                params.put("playerver", PlayerStrategy.getPlayerVersion());
                params.put("guid", TencentVideo.getStaGuid());
                JSONObject answer;
                try {
                    answer = new JSONObject(get(MediaPlayerConfig.PlayerConfig.live_cgi_url + "?" + params,
                            userInfo == null ? null : userInfo.getLoginCookie()));
                    int code = answer.optInt("iretcode", -1);
                    if (code != 0) {
                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getLiveInfo, " + progId + ", cgi code: " + code);
                        listener.onFailure(playID, code, answer.optString("errmsg"));
                        return;
                    }
                    listener.onSuccess(playID, parse(answer));
                } catch (Exception e) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getLiveInfo, " + progId + " failed: " + e.toString());
                    listener.onFailure(playID, ErrorCodeUtil.getErrCodeByThrowable(e), e.toString());
                }
            }
        });
    }

    private static LiveProgInfo parse(JSONObject answer) throws Exception {
        JSONArray back = answer.optJSONArray("backurl");
        String[] backUrls = back == null || back.length() == 0 ? null : new String[back.length()];
        for (int i = 0; backUrls != null && i < backUrls.length; i++) {
            backUrls[i] = back.getString(i);
        }
        TVK_NetVideoInfo.DefnInfo defn = new TVK_NetVideoInfo.DefnInfo();
        defn.setmDefn(answer.optString("defn"));
        defn.setmDefnName(answer.optString("defname"));
        ArrayList<Logo> logos = new ArrayList<Logo>();
        JSONArray logoList = answer.optJSONArray("logo");
        for (int i = 0; logoList != null && i < logoList.length(); i++) {
            JSONObject lg = logoList.getJSONObject(i);
            Logo logo = new Logo();
            logo.setId(lg.optInt("id"));
            logo.setX(lg.optInt("x"));
            logo.setY(lg.optInt("y"));
            logo.setWidth(lg.optInt("w"));
            logo.setHeigth(lg.optInt("h"));
            logo.setAlpha(lg.optInt("a", 100));
            logo.setLogoUrl(lg.optString("url"));
            logo.setMd5(lg.optString("md5"));
            logo.setShow(lg.optInt("show", 1) == 1);
            logos.add(logo);
        }
        return new LiveProgInfo(answer.getString("playurl"), backUrls, answer.optLong("playtime"),
                answer.optInt("needpay"), answer.optInt("ispay"), defn, logos);
    }

    private static String get(String url, String cookie) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            return VodService.readAnswer(conn);
        } finally {
            conn.disconnect();
        }
    }
}
