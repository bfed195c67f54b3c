package com.tencent.qqlive.mediaplayer.tvsubtitlenative;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.HashMap;
import java.util.Map;

public class TVSubtitleNative {

    private static final String TAG = "MediaPlayerMgr";

    private static final String FILE_NAME = "TVSubTitleNative.java";

    public static final int ERROR_END_OF_FILE = -102;

    public static final int EV_OTHER_ERROR = -199;// 其他错误

    public static final int EV_FALSE = -101;// 操作失败

    public static final int EV_PENDING = -100;// 操作中

    public static final int EV_INVAILD_ARG = -1;// 参数错误

    /**
     * Maps each native handle to its callback; filled by initSubtitle, emptied by unInitSubtitle.
     * A plain HashMap, so concurrent access from native callback threads is not guarded here.
     */
    private Map<Long, ITVSubtitleNativeCallBack> mCbArray =
            new HashMap<Long, ITVSubtitleNativeCallBack>();

    /**
     * for singleton
     */
    public static final TVSubtitleNative getTVSubtitleInstance() {
        // Returns null, not the instance, when the self player is unavailable; callers must check
        // before any native call.
        TVSubtitleNative tn = null;
        if (!PlayerStrategy.isSelfPlayerAvailable(TencentVideo.getApplicationContext())) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "GetTVSubtitleInstance, Failed, so load fail ");
        } else {
            tn = TVSubTitleNativeHolder.INSTANCE;
        }

        return tn;
    }

    /**
     * Holder idiom: the instance is created lazily on first access and class loading makes it
     * thread-safe.
     */
    private static class TVSubTitleNativeHolder{
        private static final TVSubtitleNative INSTANCE = new TVSubtitleNative();
    }


    private TVSubtitleNative() {

    }

    /**
     * C++字幕解析库回调字幕加载成功
     * 
     * @param subtitleID 标识此次创建的字幕解析是和那个handler一一对应的，用以区分在多回调的情况下，返回到底是哪一个字幕回调
     * @param filename 传入c++解析的bdfile file path
     */
    private void onSuccLoaded(long subtitleID, String filename) {
        // Handles that are unknown or already removed have no entry, so late callbacks after
        // unInitSubtitle are silently dropped.
        ITVSubtitleNativeCallBack cb = mCbArray.get(subtitleID);
        if (cb != null) {
            cb.onSuccLoaded(filename);
        }
    }

    /**
     * C++字幕解析库回调字幕加载失败
     * 
     * @param subtitleID 标识此次创建的字幕解析是和那个handler一一对应的，用以区分在多回调的情况下，返回到底是哪一个字幕回调
     * @param filename 传入c++解析的bdfile file path
     */
    private void onFailedLoaded(long subtitleID, String filename) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "subtitle onFailedLoaded, handle:" + subtitleID);
        ITVSubtitleNativeCallBack cb = mCbArray.get(subtitleID);
        if (cb != null) {
            cb.onFailedLoaded(filename);
        }
    }

    /**
     * 创建时候调用的C++底层接口
     * 
     * @param filename 本地已下载的bdfile
     * @return long 返回此次创建的subtitle的handler，如果返回0则失败
     */
    public native long subtitleCreate(String filename);

    /**
     * 销毁释放C++ bdfile解析相关资源
     * 
     * @param subtitleID 此次底层创建后生成的GlobalRef，根据此ref底层找到相应的subtitle，并且进行release
     */
    public native void subtitleDelete(long subtitleID);

    /**
     * 获取字幕内容
     * @param subtitleID initSubtitle 返回的subtitleID
     * @param nMSec 当前播放器的播放时间
     * @param nSubIndex 字幕起始下标
     * @param pSubText 字幕(native 开的buffer 存储字幕内容)
     * @return int 业务层检查返回值，如果为0 表示是取到字幕，如果小于0 则表示没有取到字幕
     */
    public native int getSubText(long subtitleID, long nMSec, int nSubIndex, byte pSubText[]);

    /**
     * 当seek动作后，调用这次接口，将字幕index移到对应的播放时间
     * @param subtitleID
     * @param nMSec 当前播放器的播放时间
     * @param nSubIndex 字幕起始下标
     * @return int 业务层检查返回值如果为0 则定位成功,否则定位失败
     */
    public native int subSeekTo(long subtitleID, long nMSec, int nSubIndex);

    /**
     * C++创建相关接口
     * 
     * @param callback 字幕回调接口
     * @param filename 本地已下载的bdfile
     * @return long 返回此次创建的subtitle的SubtitleID,同时缓存传入的回调，如果有回调被调用，则从缓存中查找
     *           相同subtitleID的CallBack
     */
    public long initSubtitle(ITVSubtitleNativeCallBack callback, String filename) {
        long id = 0;
        // 参数检查
        if (filename == null) {
            return 0;
        }

        try {
            // native调用
            id = subtitleCreate(filename);
            // A 0 handle means native creation failed, so nothing is cached.
            if (id == 0) {
                return 0;
            }
            // A null callback still yields a valid handle, but load results for it are never
            // delivered.
            if (callback != null) {
                mCbArray.put(id, callback);
            }
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }

        return id;
    }

    /**
     * C++相关销毁释放资源的接口，根据此次创建生成的SubtitleID，底层解析库和缓存的对象都要清除
     * 
     * @param SubtitleID 此次初始化subtitle的标识ID
     */
    public void unInitSubtitle(long SubtitleID) {
        // 参数检查
        if (SubtitleID == 0) {
            return;
        }
        try {
            // native调用
            subtitleDelete(SubtitleID);
            // 清除对应的消息上报回调
            mCbArray.remove(SubtitleID);
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }

    }

    /**
     * 使用当前播放时间，获取当前时间段的字幕内容
     * 
     * @param SubtitleID 此次初始化subtitle的标识ID
     * @param nMSec 当前播放器的播放时间
     * @param nSubIndex 字幕起始下标
     * @param pSubText 字幕(native 开的buffer 存储字幕内容)
     * @return 返回0表示找到，并写入了当前时间段的字幕，否则说明没有找到对应的字幕
     */
    public int subtitleText(long SubtitleID, long nMSec, int nSubIndex, byte pSubText[]) {

        // 参数检查
        if (SubtitleID == 0) {
            return EV_INVAILD_ARG;
        }
        try {
            // native调用
            return getSubText(SubtitleID, nMSec, nSubIndex, pSubText);
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }
        return EV_OTHER_ERROR;
    }

    /**
     * 把字幕定位到运营文件的某个时间点
     * 
     * @param SubtitleID 此次初始化subtitle的标识ID
     * @param nMSec 当前播放器的播放时间
     * @param nSubIndex 字幕起始下标
     * @return 返回0表示定位成功，否则说明没有找到对应的字幕
     */
    public int subtitleSeekTo(long SubtitleID, long nMSec, int nSubIndex) {
        // 参数检查
        if (SubtitleID == 0) {
            return EV_INVAILD_ARG;
        }
        try {
            // native调用
            return subSeekTo(SubtitleID, nMSec, nSubIndex);
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }
        return EV_OTHER_ERROR;
    }
}
