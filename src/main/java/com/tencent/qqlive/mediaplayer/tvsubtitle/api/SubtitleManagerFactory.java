/*
 * Builds a subtitle manager by loading a controller class by name and calling its public
 * no-argument constructor, so callers depend only on the ISubtitleManager interface.
 */
package com.tencent.qqlive.mediaplayer.tvsubtitle.api;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.lang.reflect.Constructor;

/**
 * 字幕控制管理器接口，通过工厂类来创建
 * 
 */
public class SubtitleManagerFactory {

    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "SubtitleManagerFactory.java";

    public static ISubtitleManager createSubtitleManger() {
        ISubtitleManager mgr = null;
        try {
            // create by reflection
            Class<?> subtitleMgr = Class
                    .forName("com.tencent.qqlive.mediaplayer.tvsubtitle.TVSubtitleController");
            Constructor con = subtitleMgr.getConstructor();
            mgr = (ISubtitleManager) con.newInstance();
        } catch (Throwable e) {
            // Any failure, such as a missing class, a missing constructor or a failed cast, is
            // only logged, and the method returns null, so callers must check the result.
            QLogUtil.e(TAG, e);
        }
        return mgr;
    }

}
