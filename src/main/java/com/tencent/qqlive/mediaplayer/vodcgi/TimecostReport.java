package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.httpproxy.apiinner.ITimecostReport;

/**
 * The time report of a play that only asked the video-info CGI: the CGI's time, code, play URL
 * and server. The steps of the proxy (key, m3u8, ts downloads, DNS, connect) do not happen here
 * and are 0.
 */
public class TimecostReport implements ITimecostReport {

    private final VideoInfo mVideoInfo;

    public TimecostReport(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    @Override
    public int syncTime() {
        return 0;
    }

    @Override
    public int getvinfo() {
        return (int) mVideoInfo.getTimeCost();
    }

    @Override
    public int getM3U8() {
        return 0;
    }

    @Override
    public int getkey() {
        return 0;
    }

    @Override
    public int getTS(int index) {
        return 0;
    }

    @Override
    public int getErrorCode(int index) {
        return mVideoInfo.getCgiCode();
    }

    @Override
    public int getDNSTime(int index) {
        return 0;
    }

    @Override
    public int getConnectTime(int index) {
        return 0;
    }

    @Override
    public int getDataRecvTime(int index) {
        return 0;
    }

    @Override
    public String getPlayURL() {
        return mVideoInfo.getPlayUrl();
    }

    @Override
    public String getCDNID() {
        return mVideoInfo.getCdnId();
    }
}
