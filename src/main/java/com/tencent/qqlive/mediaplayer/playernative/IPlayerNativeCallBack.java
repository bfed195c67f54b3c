package com.tencent.qqlive.mediaplayer.playernative;

/**
 * What the native engine calls back on the player that owns a player id (InitPlayer, then
 * updateCallBack when a decoder takes over): events with two long arguments (prepared 0 carries the
 * width and height), decoded video and audio, stream data for the hardware decoders the Java side
 * creates, subtitles, user data, and reads of encrypted input. Timestamps are in microseconds.
 */
public interface IPlayerNativeCallBack {

    /**
     * The meaning of param1 and param2, and whether data is set, depend on eventId.
     */
    public void onEvent(int eventId, byte[] data, long param1, long param2);

    /** A decoded frame as one buffer, in external output mode. */
    public void onVideoData(byte[] buffer, int width, int height, int type, int rotation, long pts);

    /** A decoded frame as Y, U and V planes, for the view. */
    public void onVideoData(byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                            int rotation, long pts);

    /**
     * Takes the same plane layout as the view's onVideoData, but with no rotation and no pts.
     */
    public void onExtraVideoData(byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    /** PCM audio: size bytes at sampleRate, with the channel layout as a channel mask. */
    public void onAudioData(byte[] buffer, int size, int sampleRate, long channelLayout);

    public int onAudioStreamData(byte[] data, int offset, int length, long pts, int streamFlag, long reserved);

    /**
     * Video carries dts as well as pts because frames can decode out of display order. Audio has
     * only pts.
     */
    public int onVideoStreamDataV2(byte[] data, int offset, int length, long pts, long dts, int streamFlag, long reserved);

    public int createAVCDecoder(int width, int height, byte[] sps, byte[] pps);

    /**
     * HEVC needs its vps as well as the sps and pps that AVC takes.
     */
    public int createHEVCDecoder(int width, int height, byte[] vps, byte[] sps, byte[] pps);

    public void releaseDecoder(int decoderId);

    public void updateDecoder(int decoderId);

    public long tryDecodeByExternalID(int decoderId, byte[] data, int length, long pts, int streamFlag, long reserved);

    public void setParam(int paramId, int param0, long param1, byte[] data, int param3);

    public void onSubtitleData(byte[] subData, int subLength, int type, byte[] attr, int attrLen);

    public void onUserData(int dataId, byte[] data, int size);

    public long decryptIOOpen(String url);

    /**
     * Mirrors IPlayerBaseCallBack.decryptIORead, with the same url and byte position.
     */
    public long decryptIORead(String url, byte[] buffer, int size, long pos);

    public long decryptIOClose(String url);
}
