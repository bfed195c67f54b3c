/*
 * Keeps the timings and result of one download as plain fields, each starting at 0, so anything
 * never filled reads back as 0. The HTTP redirect, DNS, first-receive and connect times have both
 * a setter and a getter. The vid-to-URL, MP4 header and prepare-frame times are read through
 * getters, and the speed and error code are written through setters. Values are stored as given,
 * with no check on range or sign.
 */
package com.tencent.qqlive.mediaplayer.logic;

/**
 * Timings and result of one download through the video proxy, copied from its callback JSON
 * and read back as report properties. Times are in milliseconds.
 */
public class ReportTime {

    private long mVidtoUrlTime = 0;
    private long mGetMp4HeaderTime = 0;
    private long mPrePareFrameTime = 0;
    private long mHttpRedirectTimeMs = 0;
    private long mHttpDNSTimeMs = 0;
    private long mHttpFirstRecvTimeMs = 0;
    private long mConnectTimeMs = 0;
    /**
     * Held as an int, unlike the long millisecond times.
     */
    private int mDownloadSpeed = 0;
    /**
     * Set through setmErrorCode; it stays 0 until then.
     */
    private int mErrorCode = 0;

    public long getmVidtoUrlTime() {
        return mVidtoUrlTime;
    }

    public long getmGetMp4HeaderTime() {
        return mGetMp4HeaderTime;
    }

    public long getmPrePareFrameTime() {
        return mPrePareFrameTime;
    }

    public long getmHttpRedirectTimeMs() {
        return mHttpRedirectTimeMs;
    }

    public void setmHttpRedirectTimeMs(long httpRedirectTimeMs) {
        mHttpRedirectTimeMs = httpRedirectTimeMs;
    }

    public long getmHttpDNSTimeMs() {
        return mHttpDNSTimeMs;
    }

    public void setmHttpDNSTimeMs(long httpDNSTimeMs) {
        mHttpDNSTimeMs = httpDNSTimeMs;
    }

    public long getmHttpFirstRecvTimeMs() {
        return mHttpFirstRecvTimeMs;
    }

    public void setmHttpFirstRecvTimeMs(long httpFirstRecvTimeMs) {
        mHttpFirstRecvTimeMs = httpFirstRecvTimeMs;
    }

    public long getmConnectTimeMs() {
        return mConnectTimeMs;
    }

    public void setmConnectTimeMs(long connectTimeMs) {
        mConnectTimeMs = connectTimeMs;
    }

    /** in KB/s */
    public void setmDownloadSpeed(int downloadSpeed) {
        mDownloadSpeed = downloadSpeed;
    }

    public void setmErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
