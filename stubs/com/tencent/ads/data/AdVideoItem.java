/*
 * Stand-in for the ad SDK's ad video item (an outside SDK, not part of this project): one ad of an
 * answer, as the host registered it on AdManager. It knows its vid, definition, duration in seconds
 * and play URLs; it is cached when its first URL is a file on the device, and streaming when that
 * URL is an HLS playlist. The fields the SDK's server adds for downloading ads (save path, format id,
 * bitrate, file size) are not known here and stay empty.
 */
package com.tencent.ads.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AdVideoItem {

    private final String mVid;
    private final String mDefinition;
    private final int mDuration;
    private final ArrayList<String> mUrlList;

    public AdVideoItem(String vid, String definition, int duration, String... urls) {
        mVid = vid;
        mDefinition = definition;
        mDuration = duration;
        mUrlList = new ArrayList<String>(Arrays.asList(urls));
    }

    public String getVid() {
        return mVid;
    }

    public String getDefinition() {
        return mDefinition;
    }

    /** In seconds. */
    public int getDuration() {
        return mDuration;
    }

    public ArrayList<String> getUrlList() {
        return mUrlList;
    }

    public boolean isCache() {
        if (mUrlList.isEmpty() || mUrlList.get(0) == null) {
            return false;
        }
        String url = mUrlList.get(0);
        if (url.startsWith("file://")) {
            url = url.substring("file://".length());
        } else if (url.contains("://")) {
            return false;
        }
        return new File(url).isFile();
    }

    public boolean isStreaming() {
        if (mUrlList.isEmpty() || mUrlList.get(0) == null) {
            return false;
        }
        String url = mUrlList.get(0);
        int query = url.indexOf('?');
        return (query < 0 ? url : url.substring(0, query)).endsWith(".m3u8");
    }

    public String getSavePath() {
        return "";
    }

    public String getCodeFormat() {
        return "";
    }

    public String getCodeRate() {
        return "";
    }

    public String getFileSize() {
        return "";
    }
}
