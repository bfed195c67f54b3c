package com.tencent.httpproxy.utils;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Helpers of the download/play proxy layer.
 */
public class Utils {

    public static void printTag(String fileName, int line, int level, String tag, String msg) {
        QLogUtil.printTag(fileName, line, level, tag, msg);
    }
}
