/*
 * Connects the native player to an Android video surface and sends it decoder settings.
 * initDecoder gets a Surface from the view's render object and passes it to the native player with
 * audio-decode, render, API-level and hardware and software decoder capability values. It then
 * sizes the view, runs the base initialization and starts playback if a start was already
 * requested. getMediaCodecCap and getSoftLevel read the stream's codec and the frame size in
 * mWidth/mHeight, which onEvent updates from prepared and size-change events. updateVideoView
 * swaps the surface during playback, pausing and resuming around the swap, and onEvent moves
 * mState through the player lifecycle and forwards native events to the callback.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * mDecType is fixed at construction and is returned both by getDecType and by a successful
 * initDecoder, so callers learn the decoder type from the init result.
 */
public class NativeMediaCodecDecMediaPlayer extends SelfMediaPlayerBase {
    //////////////////////////Android MediaCodec video decoder control///////////////////////////////
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "NativeMediaCodecDecMediaPlayer.java";
    private static final int MEDIACODEC_SUPPORT  = 1;
    private static final int SOFTCODEC_SUPPORT   = 2;
    private int mDecType;
    private static final int CODEC_NOT_SUPPORT = 0;
    private static final int CODEC_CAP  = 1;
    //自研播放器，初始化播放器
    public NativeMediaCodecDecMediaPlayer(Context context, int id, IVideoViewBase viewBase, ISelfMediaPlayer.ISelfMediaPlayerCallBack callback, int preWidth, int preHeight, int decType, long startPos) throws Exception{
        super(context, id, callback, preWidth, preHeight, startPos);
        mViewBase = viewBase;
        mDecType = decType;
    }

    /**
     * Returns CODEC_CAP (1) only when all of these hold: Jelly Bean or later, the strategy checks
     * do not rule out hardware decoding, the frame area reaches 320x240, and the codec is either
     * unmapped or reported as supported at this size. Every other path returns CODEC_NOT_SUPPORT
     * (0).
     */
    private int getMediaCodecCap(){
        int decCap = CODEC_NOT_SUPPORT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try{
                if (!PlayerStrategy.isEnabledHWDec(mPlayerContext)) {
                    return CODEC_NOT_SUPPORT;
                }
                if (PlayerStrategy.isBlackListForHardwareDec(mPlayerContext)) {
                    return CODEC_NOT_SUPPORT;
                }
            }catch (Throwable e){
                // a failed strategy lookup does not rule out hardware decoding
            }
            // Compares pixel counts, not each side: 640x120 = 76800 equals 320*240 and passes,
            // while 300x240 = 72000 fails and the result stays CODEC_NOT_SUPPORT.
            if (mWidth * mHeight >= 320 * 240) {
                // Native parameter 9 holds the stream's video codec id; only 1 and 3 are mapped to
                // MIME types here.
                int nVideoCodec = mNativePlayer.getIntParam(mPlayerID, 9);
                String mime = null;
                if (1 == nVideoCodec)
                    mime = "video/avc";
                else if (3 == nVideoCodec)
                    mime = "video/hevc";

                // An unmapped codec leaves mime null, so isEmpty is true and the else branch
                // grants CODEC_CAP without asking HWUtils about device support.
                if (!TextUtils.isEmpty(mime) && !HWUtils.isCodecSupported(mime, true, mWidth, mHeight)) {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "This device is not support " + mime + " " + mWidth + "x" + mHeight + " !");
                } else {
                    decCap = CODEC_CAP;
                }
            }
        }
        return decCap;
    }

    /**
     * Returns 0 (SOFTCODEC_SUPPORT - 2) when the stream is codec 3, the one mapped to HEVC above,
     * and the HEVC level from VcSystemInfo is below the level derived from the frame size.
     * Otherwise it returns 2. initDecoder sends the result to the native player under key 61.
     */
    private int getSoftLevel() {
        int videoCodec = mNativePlayer.getIntParam(mPlayerID, 9);
        if (3 == videoCodec &&
                VcSystemInfo.getPlayerHevcLevel() < VcSystemInfo.getDefnLevelByWidthHeight(mWidth, mHeight)) {
            return SOFTCODEC_SUPPORT - 2;
        } else {
            return SOFTCODEC_SUPPORT;
        }
    }

    @Override
    public int initDecoder() {
        // -7 is also the result when no valid surface is found below, so both cases look the same
        // to the caller.
        if(null == mViewBase){
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder view is null ");
            return -7;
        }
        Surface surface = null;
        int viewWidth = 0;
        int viewHeight = 0;
        try{
            // Display view type 2 is chosen before the size and render object are read, so both
            // come from that view.
            mViewBase.chooseDisplayView(2);
            viewWidth = mViewBase.getCurrentDisplayView().getWidth();
            viewHeight = mViewBase.getCurrentDisplayView().getHeight();
            Object renderObject = mViewBase.getRenderObject();
            // The render object may be a SurfaceHolder, a SurfaceTexture or a Surface. Null or any
            // other type leaves surface null and ends in the -7 branch. A SurfaceTexture is
            // wrapped only above Ice Cream Sandwich, and below that it also leads to -7.
            if (null != renderObject && renderObject instanceof SurfaceHolder) {
                SurfaceHolder surfaceHolder = (SurfaceHolder) renderObject;
                surface = surfaceHolder.getSurface();
            } else if (null != renderObject && renderObject instanceof SurfaceTexture && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                SurfaceTexture surfaceTexture = (SurfaceTexture) renderObject;
                surface = new Surface(surfaceTexture);
            }else if (null != renderObject && renderObject instanceof Surface) {
                surface = (Surface) renderObject;
            }
        }catch (Exception e){
            QLogUtil.e(TAG, e);
            // -3 marks an exception while querying the view, separate from the -7 surface results.
            return -3;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder width: " + mWidth + ", height: " + mHeight  + ", viewWidth: " + viewWidth + ", viewHeight: " + viewHeight);
        // The surface must still hold a live buffer; an invalid one skips all native setup and
        // returns -7.
        if (surface != null && surface.isValid()) {
            mNativePlayer.setVideoSurface(mPlayerID, surface);
            mNativePlayer.setExtraParameters(mPlayerID, 54, 2, 0, 0);
            // Key 55 picks the audio decoder from configuration: 8 when player_audio_decode_mode
            // is "mediacodec", otherwise 11 or 7 depending on is_use_soft_decode_mode_old.
            if(MediaPlayerConfig.PlayerConfig.player_audio_decode_mode.equals("mediacodec")){
                mNativePlayer.setExtraParameters(mPlayerID, 55, 8, 0, 0);   //MediaCodec解码
            }else{
                if(MediaPlayerConfig.PlayerConfig.is_use_soft_decode_mode_old)
                    mNativePlayer.setExtraParameters(mPlayerID, 55, 11, 0, 0);   //软解码
                else
                    mNativePlayer.setExtraParameters(mPlayerID, 55, 7, 0, 0);   //新的Android SDK解码
            }
            // Key 62 selects the render path, 5 for native OpenGL and 4 otherwise.
            if(MediaPlayerConfig.PlayerConfig.is_use_native_opengl){
                mNativePlayer.setExtraParameters(mPlayerID, 62, 5, 0, 0);   //native opengl
            }else {
                mNativePlayer.setExtraParameters(mPlayerID, 62, 4, 0, 0);
            }
            // If a probe throws, values already assigned are kept and the rest stay 0. For
            // example, a failure inside getMediaCodecCap still sends the real API level but 0 for
            // both capabilities.
            int androidVersion = 0;
            int hwDecSupport = 0;
            int softDecSupport = 0;
            try {
                androidVersion = Build.VERSION.SDK_INT;
                hwDecSupport = getMediaCodecCap();
                softDecSupport = getSoftLevel();
            }catch(Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "get API_level failed !!" + e.toString());
            }
            // Keys 58, 61 and 60 carry the API level, the software level and the hardware
            // capability, so the native side gets these values before the base initialization
            // runs.
            mNativePlayer.setExtraParameters(mPlayerID, 58, androidVersion, 0,0);
            mNativePlayer.setExtraParameters(mPlayerID, 61, softDecSupport, 0,0);
            mNativePlayer.setExtraParameters(mPlayerID, 60, hwDecSupport, 0,0);
            // Key 59 receives the pixel count of the frame, e.g. 1280x720 sends 921600. It is set
            // when the config flag asks for it or on one specific device model.
            if(MediaPlayerConfig.PlayerConfig.mediacodec_set_input_buffer_size || (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equals("vivo X5L"))){
                mNativePlayer.setExtraParameters(mPlayerID, 59, this.mWidth*this.mHeight, 0,0);   //调整android SDK分片大小
            }

            if (null != mViewBase) {
                int[] ratios = new int[2];
                // Params 48 and 49 form a ratio pair for the view, applied only when both are
                // non-zero; a 0 from the native side leaves the view's ratio unchanged.
                ratios[0] = getIntParam(48);
                ratios[1] = getIntParam(49);
                if (0 != ratios[0] && 0 != ratios[1]) {
                    mViewBase.setRadio(ratios[0], ratios[1]);
                }
            }
            if (null != mViewBase) {
                // From Android 6.0 a rotation of 90 or 270 swaps the fixed size, so a 1920x1080
                // stream at 90 degrees sizes the view 1080x1920. Older versions instead hand any
                // positive degree to setDegree and keep the unswapped size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int degree = getIntParam(39);
                    if (90 == degree || 270 == degree) {
                        mViewBase.setFixedSize(mHeight, mWidth);
                    } else {
                        mViewBase.setFixedSize(mWidth, mHeight);
                    }
                } else {
                    int degree = getIntParam(39);
                    if (degree > 0) {
                        mViewBase.setDegree(degree);
                    }
                    mViewBase.setFixedSize(mWidth, mHeight);
                }
            }

            // The base initialization runs only after the surface and every native parameter above
            // are set. mCodecInitDone is raised only after it returns.
            super.initDecoder();
            mCodecInitDone = true;
            try {
                // mIsNeedStart covers a start requested before the decoder was ready. A failure
                // here is only logged, and initDecoder still returns mDecType.
                if (mIsNeedStart) {
                    start();
                }
            }catch (Exception e){
                QLogUtil.e(TAG, e);
            }
            return mDecType;
        }else{
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "surface is invalid");
            return -7;
        }
    }

    /**
     * Points the native player at a new display view; a null view detaches it by passing a null
     * surface. An exception while pausing or resolving the surface returns early and leaves the
     * native surface unchanged.
     */
    @Override
    public void updateVideoView(IVideoViewBase dispView) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "updateVideoView, dispView is null: " + (dispView == null));
        mViewBase = dispView;

        boolean isNeedPause = false;
        if(null != mViewBase) {
            try {
                // The player is paused only if it is playing, and isNeedPause records that so the
                // resume below happens only for playback this call interrupted.
                if (super.isPlaying()) {
                    super.pause();
                    isNeedPause = true;
                }
            }catch(Exception e){
                QLogUtil.e(TAG, e);
                return;
            }
        }
        Surface surface;
        try {
            surface = null;
            if (null != mViewBase) {
                mViewBase.chooseDisplayView(2);
                Object renderObject = mViewBase.getRenderObject();
                if (null != renderObject && renderObject instanceof SurfaceHolder) {
                    SurfaceHolder surfaceHolder = (SurfaceHolder) renderObject;
                    surface = surfaceHolder.getSurface();
                } else if (null != renderObject && renderObject instanceof SurfaceTexture) {
                    SurfaceTexture surfaceTexture = (SurfaceTexture) renderObject;
                    surface = new Surface(surfaceTexture);
                } else if (null != renderObject && renderObject instanceof Surface) {
                    surface = (Surface) renderObject;
                }
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "About to change display view!! surface is null:" + (surface == null));
                // Sizing is skipped while the frame size is still 0. The 90/270 swap applies only
                // from Android 6.0, as in initDecoder, but older versions get no setDegree call
                // here.
                if (mWidth != 0 && mHeight != 0) {
                    int degree = getIntParam(39);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (90 == degree || 270 == degree)) {
                        mViewBase.setFixedSize(mHeight, mWidth);
                    } else {
                        mViewBase.setFixedSize(mWidth, mHeight);
                    }
                }
                // An invalid surface is only logged and is still passed to the native player
                // below.
                if (surface != null && !surface.isValid()) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mVideoSurface is invalid");
                }
            }
        }catch (Exception e){
            QLogUtil.e(TAG, e);
            return;
        }
        // A new surface is set only when both the surface and the passed view are non-null; any
        // other outcome clears the native surface. A paused player stays paused, since only
        // playback this call paused is restarted.
        if(null != surface && null != dispView) {
            mNativePlayer.setVideoSurface(mPlayerID, surface);
            if(null != mViewBase && isNeedPause) {
                try {
                    super.start();
                }catch (Exception e){
                    QLogUtil.e(TAG, e);
                }
            }
        }else{
            mNativePlayer.setVideoSurface(mPlayerID, null);
        }
    }

    @Override
    public int getDecType() {
        return mDecType;
    }

    /**
     * Maps native event codes to mState changes and passes each event to mCallBack under the same
     * code. Codes without a case go through the default branch unchanged.
     */
    @Override
    public void onEvent(int event, byte[] data, long param1, long param2)
    {
        switch (event) {
            case 0:/*播放器准备成功 param1:视频宽度 */
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED");
                // Prepared is accepted only from PREPARING. param1 and param2 carry width and
                // height and are stored before the callback so listeners see the new size.
                if (IPlayerBase.PlayerState.PREPARING == mState) {
                    mState = IPlayerBase.PlayerState.PREPARED;
                    mWidth = (int) param1;
                    mHeight = (int) param2;
                    if (null != mCallBack) {
                        mCallBack.onEvent(0, null, param1, param2);
                    }
                }else{
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED state error : " + mState);
                }
                break;

            case 1:/*播放器播放完成*/
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_COMPLETED");
                // The STOPPED check stops a repeated completion from resetting or notifying a
                // second time.
                if (IPlayerBase.PlayerState.STOPPED != mState) {
                    mState = IPlayerBase.PlayerState.STOPPED;
                    reset();
                    if (null != mCallBack) {
                        mCallBack.onEvent(1, null, param1, param2);
                    }
                }
                break;

            case 2:/*播放器定位到指定位置*/
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED");
                // Seek completion restores the state the seek started from, STARTED or PAUSED. In
                // any other state the event is logged and dropped without a callback.
                if (IPlayerBase.PlayerState.STARTED_SEEKING == mState || IPlayerBase.PlayerState.PAUSED_SEEKING == mState){
                    if (IPlayerBase.PlayerState.STARTED_SEEKING == mState)
                        mState = IPlayerBase.PlayerState.STARTED;
                    else if(mState == IPlayerBase.PlayerState.PAUSED_SEEKING)
                        mState = IPlayerBase.PlayerState.PAUSED;
                    if (null != mCallBack) {
                        mCallBack.onEvent(2, null, param1, param2);
                    }
                }
                else{
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED state error : " + mState);
                }
                break;

            case 3: /*视频大小值变化时通知*/
                // The new size goes into mWidth/mHeight, which updateVideoView later uses for
                // setFixedSize, and is forwarded with no state check.
                mWidth = (int) param1;
                mHeight = (int) param2;
                if (null != mCallBack){
                    mCallBack.onEvent(3, null, param1, param2);
                }
                break;

            case 6:/*播放器要开始缓冲数据*/
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_START_BUFFERING ");
                if (null != mCallBack){
                    mCallBack.onEvent(6, null, param1, param2);
                }
                break;

            case 7: /*播放器缓冲数据完毕*/
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_ENDOF_BUFFERING ");
                if (null != mCallBack){
                    mCallBack.onEvent(7, null, param1, param2);
                }
                break;

            case 8: /*视频解码时已没有更多数据*/
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_NOMORE_DATA ");
                if (null != mCallBack) {
                    mCallBack.onEvent(8, null, param1, param2);
                }
                break;

            case 9:
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_REDIRECT_ADDR ");
                if (null != mCallBack){
                    // Only this event, events 11 to 14, 18, 19 and codes without a case forward
                    // the data payload; every other case passes null.
                    mCallBack.onEvent(9, data, param1, param2);
                }
                break;

            case 10:
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PERISSION_TIMEOUT");
                // Handled like completion: stop and reset only once, and skip the callback if
                // already STOPPED.
                if (IPlayerBase.PlayerState.STOPPED != mState) {
                    mState = IPlayerBase.PlayerState.STOPPED;
                    reset();
                    if (null != mCallBack) {
                        mCallBack.onEvent(10, null, param1, param2);
                    }
                }
                break;

            case 11:
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_SWITCH_URL ");
                if (null != mCallBack){
                    mCallBack.onEvent(11, data, param1, param2);
                }
                break;

            case 12:
                if (null != mCallBack){
                    mCallBack.onEvent(12, data, param1, param2);
                }
                break;

            case 13:
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SUB_FINISH ");
                if (null != mCallBack){
                    mCallBack.onEvent(13, data, param1, param2);
                }
                break;

            case 14:
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_SUB_ERROR ");
                if (null != mCallBack){
                    mCallBack.onEvent(14, data, param1, param2);
                }
                break;

            case 15:
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SKIP_LOTS_OF_FRAMES ");
                if (null != mCallBack) {
                    mCallBack.onEvent(15, null, param1, param2);
                }
                break;
            case 16:
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_READY_SWITCH_DEF ");
                if (null != mCallBack) {
                    mCallBack.onEvent(16, null, param1, param2);
                }
                break;
            case 17:
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_CHANGED_SWITCH_DEF ");
                if (null != mCallBack) {
                    mCallBack.onEvent(17, null, param1, param2);
                }
                break;
            case 18:
                if (null != mCallBack) {
                    mCallBack.onEvent(18, data, param1, param2);
                }
                break;
            case 19:
                if (null != mCallBack) {
                    mCallBack.onEvent(19, data, param1, param2);
                }
                break;
            case 30:
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_VIDEO_DEC_MODE_CHANGE : param1：" + param1+ "param2" + param2);
                if (null != mCallBack) {
                    mCallBack.onEvent(30, null, param1, param2);
                }
                break;
            case 50: /*播放器未知错误*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_UNKNOW ");
                // Errors 50, 52, 54 and 56 stop and reset whatever the current state, while 51 and
                // 53 act only during PREPARING and are otherwise logged and dropped.
                mState = IPlayerBase.PlayerState.STOPPED;
                reset();
                if (null != mCallBack) {
                    mCallBack.onEvent(50, null, param1, param2);
                }
                break;

            case 51: /*播放器播放播放地址非法*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR ");
                if (IPlayerBase.PlayerState.PREPARING == mState) {
                    mState = IPlayerBase.PlayerState.STOPPED;
                    reset();
                    if (null != mCallBack) {
                        mCallBack.onEvent(51, null, param1, param2);
                    }
                }else{
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR state error : " + mState);
                }
                break;
            case 52: /*播放器播放网络错误*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_NET_ERROR ");
                mState = IPlayerBase.PlayerState.STOPPED;
                reset();
                if (null != mCallBack) {
                    mCallBack.onEvent(52, null, param1, param2);
                }
                break;
            case 53: /*播放器播放打开失败*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED ");
                if (IPlayerBase.PlayerState.PREPARING == mState) {
                    mState = IPlayerBase.PlayerState.STOPPED;
                    reset();
                    if (null != mCallBack) {
                        mCallBack.onEvent(53, null, param1, param2);
                    }
                }else{
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED state error : " + mState);
                }
                break;
            case 54: /*播放器操作超时*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_TIMEOUT ");
                mState = IPlayerBase.PlayerState.STOPPED;
                reset();
                if (null != mCallBack) {
                    mCallBack.onEvent(54, null, param1, param2);
                }
                break;

            case 55:/*底层硬解码失败*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_HW_DEC_FAIL ");
                // The hardware-decode failure resets the player but, unlike the other error cases,
                // leaves mState unchanged.
                reset();
                if (null != mCallBack) {
                    mCallBack.onEvent(55, null, param1, param2);
                }
                break;

            case 56:/*底层播放器遇到不可能处理的码流*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_STREAM_ERR ");
                mState = IPlayerBase.PlayerState.STOPPED;
                reset();
                if (null != mCallBack) {
                    mCallBack.onEvent(56, null, param1, param2);
                }
                break;

            case 60:/*打开解码器失败*/
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_DECODER_FAIL_OPEN ");
                // The decoder-open failure is only forwarded, with no reset or state change.
                if (null != mCallBack) {
                    mCallBack.onEvent(60, null, param1, param2);
                }
                break;

            default:
                if (null != mCallBack){
                    mCallBack.onEvent(event, data, param1, param2);
                }
                break;
        }
    }
}
