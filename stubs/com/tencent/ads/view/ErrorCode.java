/*
 * Stand-in for the ad SDK's error of a request (an outside SDK, not part of this project). The
 * stand-in's AdView answers a request it has no ad for with NO_AD.
 */
package com.tencent.ads.view;

public class ErrorCode {

    /** No ad for the request. */
    static final int NO_AD = 101;

    private final int mCode;
    private final String mMsg;

    ErrorCode(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
