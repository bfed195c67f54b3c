/*
 * Parses a JSON playback descriptor once and exposes its raw text, its "format" and whether
 * "isLocalVideo" is "1".
 */
package com.tencent.httpproxy.apiinner;

import java.io.Serializable;

import org.json.JSONObject;

public class PlayDataInfo implements Serializable {
    private String mJson;
    private String mFormat;
    private boolean mIsLocalVideo;

    public PlayDataInfo(String json) {
        // A parse error or missing key is printed and swallowed, leaving the remaining fields null
        // or false.
        try {
            JSONObject jsonObject  = new JSONObject(json);
            mJson = json;
            mFormat = jsonObject.getString("format");
            mIsLocalVideo = "1".equals(jsonObject.getString("isLocalVideo")) ? true : false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public String getFormat() {
        return mFormat;
    }

    public boolean isLocalVideo() {
        return mIsLocalVideo;
    }

    public String getJson() {
        return mJson;
    }
}
