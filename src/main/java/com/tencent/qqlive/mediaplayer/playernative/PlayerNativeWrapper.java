/*
 * Wraps one shared PlayerNative object behind a process-wide singleton and forwards player,
 * image-capture, subtitle, track and metadata calls to it. GetPlayerInstance builds the wrapper
 * lazily from a Context, and every later call goes through the mPlayer field set in the
 * constructor. Each forwarding method catches any Throwable from the underlying call and logs the
 * method name and error text under TAG. It then returns a fixed fallback instead of rethrowing, so
 * callers learn of failure only from return values. Calls are keyed by int player or image IDs
 * that the wrapper passes through without keeping any per-ID state or enforcing any call order.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.screenshot.IPlayerImageCapture;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class PlayerNativeWrapper {
    /**
     * Log tag shared by the constructor-failure log in GetPlayerInstance and by every catch block
     * below.
     */
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Stays null until a construction succeeds, so a failed construction is attempted again on the
     * next GetPlayerInstance call.
     */
    private static PlayerNativeWrapper gInstance = null;
    /**
     * Set only in the constructor and never reassigned, so every method forwards to the same
     * PlayerNative object; the methods do not null-check it because the constructor throws rather
     * than finish with it null.
     */
    private PlayerNative mPlayer;
    /**
     * Passed as the first argument to every printTag call in the catch blocks.
     */
    private static final String FILE_NAME = "PlayerWrapper.java";
    /**
     * Private, so GetPlayerInstance is the only way to obtain an instance; throwing here instead
     * of returning means no wrapper exists whose mPlayer is null.
     */
    private PlayerNativeWrapper(Context context) throws Exception {
        // On a freshly created object the field is still null here, so
        // PlayerNative.GetPlayerInstance is called on each construction.
        if (mPlayer == null) {
            mPlayer = PlayerNative.GetPlayerInstance(context);
        }

        // A null from PlayerNative.GetPlayerInstance is turned into an exception so
        // GetPlayerInstance can log it and leave gInstance null.
        if (mPlayer == null) {
            throw new Exception("player native create failed");
        }
    }

    /**
     * Returns null in two cases: construction threw, which is logged and retried on the next call,
     * or PlayerNative.isRegisterError is set.
     */
    public static PlayerNativeWrapper GetPlayerInstance(Context context) {
        if (gInstance == null) {
            try {
                gInstance = new PlayerNativeWrapper(context);
            } catch (Exception ex) {
                QLogUtil.e(TAG, ex);
                gInstance = null;
            }
        }

        // Checked on every call after the instance is built, so while the flag is true even an
        // existing wrapper is withheld; gInstance itself is kept and is returned by any later call
        // made while the flag is false.
        if (PlayerNative.isRegisterError) {
            return null;
        }

        return gInstance;
    }

    /**
     * Returns whatever ID PlayerNative hands out, which the per-player methods below take as
     * playerID; returns 0 if the call throws.
     */
    public int applyPlayerID(int playerType) {
        int applyID = 0;
        try {
            applyID = mPlayer.applyPlayerID(playerType);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"applyPlayerID ",error.toString());
        }
        return applyID;
    }

    /**
     * The meaning of nID and of the three numeric values is defined by PlayerNative; they are
     * forwarded unchanged, and 0 is returned if the call throws.
     */
    public int setExtraParameters(int playerID, int nID, int nData1, long nData2, long nData3) {
        int ret = 0;
        try {
            ret = mPlayer.setExtraParameters(playerID, nID, nData1, nData2, nData3);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setExtraParameters ",error.toString());
        }
        return ret;
    }

    /**
     * String counterpart of setExtraParameters, taking four string values under one nID; falls
     * back to 0 on a thrown error.
     */
    public int setExtraStringParam(int playerID, int nID, String nsData1, String nsData2, String nsData3, String nsData4) {
        int ret = 0;
        try {
            ret = mPlayer.setExtraStringParam(playerID, nID, nsData1, nsData2, nsData3, nsData4);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setExtraStringParam ",error.toString());
        }
        return ret;
    }

    /**
     * fileName, params and isUseExternalIO are forwarded as given, with no null or emptiness check
     * here; 0 is returned if the call throws.
     */
    public int setDataSource(int playerID, String fileName, String[] params, boolean isUseExternalIO) {
        int ret = 0;
        try {
            ret = mPlayer.setDataSource(playerID, fileName, params, isUseExternalIO);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setDataSource ",error.toString());
        }
        return ret;
    }
    public int switchDefDataSource(int playerID, String dataPath, String[] dataSources) {
        int ret = 0;
        try {
            ret = mPlayer.switchDefDataSource(playerID, dataPath, dataSources);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"switchDefDataSource ",error.toString());
        }
        return ret;
    }

    /**
     * startMs and skipEndMs are forwarded without range checks; 0 on a thrown error.
     */
    public int setStartAndEndPosition(int playerID, long startMs, long skipEndMs) {
        int ret = 0;
        try {
            ret = mPlayer.setStartAndEndPosition(playerID, startMs, skipEndMs);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setStartAndEndPosition ",error.toString());
        }
        return ret;
    }

    /**
     * From prepareAsync through seekToNextClip the fallback is -1 rather than 0, so a thrown error
     * reads as a negative status to the caller.
     */
    public int prepareAsync(int playerID) {
        int ret = -1;
        try {
            ret = mPlayer.prepareAsync(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"prepareAsync ",error.toString());
        }
        return ret;
    }

    public int start(int playerID) {
        int ret = -1;
        try {
            ret = mPlayer.start(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"start ",error.toString());
        }
        return ret;
    }
    public int pause(int playerID) {
        int ret = -1;
        try {
            ret = mPlayer.pause(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"pause ",error.toString());
        }
        return ret;
    }
    public int  resume(int playerID) {
        int ret = -1;
        try {
            ret = mPlayer.resume(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"resume ",error.toString());
        }
        return ret;
    }

    public int stop(int playerID) {
        int ret = -1;
        try {
            ret = mPlayer.stop(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"stop ",error.toString());
        }
        return ret;
    }

    /**
     * Only the given player ID is passed down; gInstance and mPlayer are left as they are, so the
     * wrapper stays usable for other IDs.
     */
    public int release(int playerID) {
        int ret = -1;
        try {
            ret = mPlayer.release(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"release ",error.toString());
        }
        return ret;
    }

    /**
     * sec and seekMode are passed through unchanged; no unit conversion or clamping happens in the
     * wrapper.
     */
    public int seekTo(int playerID, int sec, int seekMode) {
        int ret = -1;
        try {
            ret = mPlayer.seekTo(playerID, sec, seekMode);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"seekTo ",error.toString());
        }
        return ret;
    }

    public int seekToNextClip(int playerID) {
        int ret = -1;
        try {
            ret = mPlayer.seekToNextClip(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"seekToNextClip ",error.toString());
        }
        return ret;
    }

    /**
     * This and the following getters up to getLongParam fall back to 0 when the call throws, so a
     * returned 0 may mean either a real zero or a logged failure.
     */
    public int getAudioSampleRate(int playerID) {
        int sampleRate = 0;
        try {
            sampleRate = mPlayer.getAudioSampleRate(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getAudioSampleRate ",error.toString());
        }
        return sampleRate;
    }
    public long getDuration(int playerID) {
        long duration = 0;
        try {
            duration = mPlayer.getDuration(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getDuration ",error.toString());
        }
        return duration;
    }

    public long getCurrentPosition(int playerID) {
        long position = 0;
        try {
            position = mPlayer.getCurrentPosition(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getCurrentPosition ",error.toString());
        }
        return position;
    }

    public long getPlayerBufferLen(int playerID){
        long bufferLen = 0;
        try{
            bufferLen = mPlayer.getPlayerBufferLen(playerID);
        }catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getPlayerBufferLen ",error.toString());
        }
        return bufferLen;
    }

    public int getPlayingSliceNO(int playerID) {
        int sliceNO = 0;
        try {
            sliceNO = mPlayer.getPlayingSliceNO(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getPlayingSliceNO ",error.toString());
        }
        return sliceNO;
    }

    /**
     * The error-number getter itself falls back to 0 if the call throws, the same value the other
     * getters use.
     */
    public int getLastErrNO(int playerID){
        int ret = 0;
        try{
            ret = mPlayer.getLastErrNO(playerID);
        }catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getLastErrNO ",error.toString());
        }
        return ret;
    }

    public int getIntParam(int playerID, int key){
        int nValue = 0;
        try {
            nValue = mPlayer.getIntParam(playerID,key);
        }catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getIntParam ",error.toString());
        }
        return nValue;
    }

    public long getLongParam(int playerID,int key){
        long nValue = 0;
        try {
            nValue = mPlayer.getLongParam(playerID,key);
        }catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getLongParam ",error.toString());
        }
        return nValue;
    }

    /**
     * Falls back to the empty string on a thrown error; otherwise the result from PlayerNative is
     * returned unchanged.
     */
    public String getHlsTagInfo(int playerID, String key){
        String result = "";
        try {
            result = mPlayer.getHlsTagInfo(playerID,key);
        }catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getHlsTagInfo ",error.toString());
        }
        return result;
    }

    /**
     * gain and ratio are forwarded without range checks; both setters fall back to 0 on a thrown
     * error.
     */
    public int setAudioVolumeGain(int playerID, float gain) {
        int ret = 0;
        try {
            ret = mPlayer.setAudioVolumeGain(playerID, gain);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setAudioVolumeGain ",error.toString());
        }
        return ret;
    }

    public int setPlaySpeedRatio(int playerID, float ratio) {
        int ret = 0;
        try {
            ret = mPlayer.setPlaySpeedRatio(playerID, ratio);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setPlaySpeedRatio ",error.toString());
        }
        return ret;
    }
    /**
     * Unlike the two float setters above, the fallback here is -1.
     */
    public int setAudioOutputMute(int playerID, boolean enable) {
        int ret = -1;
        try {
            ret = mPlayer.setAudioOutputMute(playerID, enable);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setAudioOutputMute ",error.toString());
        }
        return ret;
    }

    /**
     * The returned ID is the imageID that captureImage and stopCaptureImage take; 0 is returned if
     * the call throws.
     */
    public int applyCaptureImageID(String dataSource, int avFormat) {
        int ret = 0;
        try {
            ret = mPlayer.applyCaptureImageID(dataSource, avFormat);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"applyCaptureImageID ",error.toString());
        }
        return ret;
    }
    /**
     * Dimensions, time and nSearchRange are forwarded as given; -1 on a thrown error.
     */
    public int captureImage(int imageID, long imageTime, int imageWidth, int imageHeight, String imageSavePath, int nSearchRange) {
        int ret = -1;
        try {
            ret = mPlayer.captureImage(imageID, imageTime, imageWidth, imageHeight, imageSavePath, nSearchRange);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"captureImage ",error.toString());
        }
        return ret;
    }

    public int stopCaptureImage(int imageID) {
        int ret = -1;
        try {
            ret = mPlayer.stopCaptureImage(imageID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"stopCaptureImage ",error.toString());
        }
        return ret;
    }

    /**
     * The long arguments are passed through as plain numbers and never dereferenced here; the V2
     * and audio variants return int, V3 returns long, and each falls back to 0.
     */
    public int onVideoFrameOutputV2(int playerID, long videoInfo, long data) {
        int ret = 0;
        try {
            ret = mPlayer.onVideoFrameOutputV2(playerID, videoInfo, data);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"onVideoFrameOutputV2 ",error.toString());
        }
        return ret;
    }
    public long onVideoFrameOutputV3(int playerID, long videoFrame, long record) {
        long ret = 0;
        try {
            ret = mPlayer.onVideoFrameOutputV3(playerID, videoFrame, record);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"onVideoFrameOutputV3 ",error.toString());
        }
        return ret;
    }
    public int onAudioFrameOutput(int playerID, long audioInfo, long data) {
        int ret = 0;
        try {
            ret = mPlayer.onAudioFrameOutput(playerID, audioInfo, data);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"onAudioFrameOutput ",error.toString());
        }
        return ret;
    }

    /**
     * Array-returning methods fall back to null, so callers need a null check before reading the
     * result.
     */
    public byte[] getUserData(int playerID, int type) {
        byte[] ret = null;
        try {
            ret = mPlayer.getUserData(playerID, type);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getUserData ",error.toString());
        }
        return ret;
    }

    public byte[] getStreamDumpInfo(int playerID) {
        byte[] ret = null;
        try{
            ret = mPlayer.getStreamDumpInfo(playerID);
        }catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getStreamDumpInfo ",error.toString());
        }
        return ret;
    }

    /**
     * Boolean methods return false on a thrown error, the same value as a reported failure.
     */
    public boolean setExternalSubtitlePath(int playerID, String nsPath, String encodeType, int subtitleID) {
        boolean ret = false;
        try {
            ret = mPlayer.setExternalSubtitlePath(playerID, nsPath, encodeType, subtitleID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setExternalSubtitlePath ",error.toString());
        }
        return ret;
    }

    /**
     * The list is returned as PlayerNative gives it, or null on a thrown error.
     */
    public String[] getSubtitleList(int playerID) {
        String[] ret = null;
        try {
            ret = mPlayer.getSubtitleList(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getSubtitleList ",error.toString());
        }
        return  ret;
    }

    public boolean setCurrentSubtitle(int playerID, int nIndex) {
        boolean ret = false;
        try {
            ret = mPlayer.setCurrentSubtitle(playerID, nIndex);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setCurrentSubtitle ",error.toString());
        }
        return  ret;
    }

    public String[] getAudioTrackList(int playerID) {
        String[] ret = null;
        try {
            ret = mPlayer.getAudioTrackList(playerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getAudioTrackList ",error.toString());
        }
        return  ret;
    }

    public boolean setCurrentAudioTrack(int playerID, int nIndex) {
        boolean ret = false;
        try {
            ret = mPlayer.setCurrentAudioTrack(playerID, nIndex);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setCurrentAudioTrack ",error.toString());
        }
        return  ret;
    }

    /**
     * Void methods only log a thrown error, so the caller cannot tell whether the call took
     * effect.
     */
    public void setHeadPhonePlug(boolean isInsert) {
        try {
            mPlayer.setHeadPhonePlug(isInsert);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setHeadPhonePlug ",error.toString());
        }
    }

    /**
     * The long returned here is what extractFFmpegMetadata and closeFFmpegMetadataRetriever take
     * as their first argument, with 0 on a thrown error. Opening, extracting and closing are
     * separate calls, and nothing in the wrapper closes the value for the caller.
     */
    public long openFFmpegMetadataRetriever(String url) {
        long ret = 0;
        try {
            ret = mPlayer.openFFmpegMetadataRetriever(url);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"openFFmpegMetadataRetriever ",error.toString());
        }

        return ret;
    }

    /**
     * Falls back to null here, unlike getHlsTagInfo and getPlayerCoreVersion, which fall back to
     * the empty string.
     */
    public String extractFFmpegMetadata(long lpFFmpegMetadataRetriver, int nKey) {
        String ret = null;
        try {
            ret = mPlayer.extractFFmpegMetadata(lpFFmpegMetadataRetriver, nKey);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"extractFFmpegMetadata ",error.toString());
        }
        return ret;
    }

    public void closeFFmpegMetadataRetriever(long lpFFmpegMetadataRetriver) {
        try {
            mPlayer.closeFFmpegMetadataRetriever(lpFFmpegMetadataRetriver);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"closeFFmpegMetadataRetriever ",error.toString());
        }
    }

    /**
     * Calls a static PlayerNative method and does not touch mPlayer; the empty string is returned
     * on a thrown error.
     */
    public String getPlayerCoreVersion(int nType) {
        String ret = "";
        try {
            ret = PlayerNative.getPlayerCoreVersion(nType);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getPlayerCoreVersion ",error.toString());
        }
        return ret;
    }

    /**
     * The program list is returned as is, or null on a thrown error.
     */
    public  String[] getProgramList(int nPlayerID){
        String[] ret = null;
        try {
            ret = mPlayer.getProgramList(nPlayerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"getProgramList ",error.toString());
        }
        return ret;
    }

    /**
     * nInfo is forwarded unchanged; 0 on a thrown error.
     */
    public int setCurrentProgramInfo(int nPlayerID,int nInfo){
        int ret = 0 ;
        try{
            ret = mPlayer.setCurrentProgramInfo(nPlayerID,nInfo);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setCurrentProgramInfo ",error.toString());
        }
        return ret;
    }

    /**
     * The local has no initializer; Java's definite-assignment rule is met because the try and
     * catch paths both assign it, with -1 as the failure value.
     */
    public int stopCaptureImageByID(int imageID){
        int nRet;
        try{
            nRet = mPlayer.stopCaptureImageByID(imageID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"stopCaptureImageByID ",error.toString());
            nRet = -1;
        }
        return nRet;
    }

    /**
     * Passes the listener, path and format straight to PlayerNative; -1 on a thrown error,
     * otherwise the value PlayerNative returns.
     */
    public int InitImageCapture(IPlayerImageCapture.CaptureMediaImageListener callBack,String path,
                                int avFormat){
        int nRet;
        try{
            nRet = mPlayer.InitImageCapture(callBack,path,avFormat);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"InitImageCapture ",error.toString());
            nRet = -1;
        }
        return nRet;
    }

    /**
     * Passes the new callback for the given player ID straight down; a thrown error is only
     * logged.
     */
    public void updateCallBack(int playerID,IPlayerNativeCallBack callBack){
        try{
            mPlayer.updateCallBack(playerID,callBack);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"updateCallBack ",error.toString());
        }
    }

    /**
     * Paired with InitPlayer below; nothing is returned, and a thrown error is only logged.
     */
    public void unInitPlayer(int nPlayerID){
        try{
            mPlayer.unInitPlayer(nPlayerID);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"unInitPlayer ",error.toString());
        }
    }

    /**
     * -1 on a thrown error, assigned in the catch block as in stopCaptureImageByID; otherwise the
     * value PlayerNative returns.
     */
    public int InitPlayer(IPlayerNativeCallBack callback, int nPlayerType){
        int nRet;
        try{
            nRet = mPlayer.InitPlayer(callback,nPlayerType);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"InitPlayer ",error.toString());
            nRet = -1;
        }
        return nRet;
    }

    /**
     * The surface is forwarded as given with no null check in the wrapper; false is returned on a
     * thrown error.
     */
    public boolean setVideoSurface(int nPlayerID,Surface surface){
        boolean nRet = false;
        try{
            nRet = mPlayer.setVideoSurface(nPlayerID,surface);
        } catch (Throwable error) {
            QLogUtil.printTag(FILE_NAME,0,10,TAG,"setVideoSurface ",error.toString());
        }
        return nRet;
    }
}
