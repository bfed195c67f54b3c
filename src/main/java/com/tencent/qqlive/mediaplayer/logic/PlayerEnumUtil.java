package com.tencent.qqlive.mediaplayer.logic;

import android.util.SparseArray;

/**
 * Readable names of the player's integer codes, for log lines. Each group of codes is a type:
 * 1 player messages, 2 and 4 stream formats (the server's preferred format and the requested
 * download type use the same numbers), 5 video info errors.
 */
public class PlayerEnumUtil {

    /**
     * Outer key is the group type and inner key the code; one inner table may sit under several
     * types.
     */
    private final SparseArray<SparseArray<String>> mEnums = new SparseArray<SparseArray<String>>();

    public PlayerEnumUtil() {
        SparseArray<String> msg = new SparseArray<String>();
        msg.put(0, "PLAYER_COMPLETE");
        msg.put(1, "PLAYER_SEEK_COMPLETE");
        msg.put(2, "PLAYER_PREPARED");
        msg.put(21, "PLAYER_BUFFERING_START");
        msg.put(22, "PLAYER_BUFFERING_END");
        msg.put(24, "PLAYER_DECODER_MODE");
        msg.put(2000, "PLAYER_ERR_UNKNOWN");
        msg.put(2001, "PLAYER_ERR_STREAM");
        msg.put(2005, "PLAYER_ERR_CREATE_DECODER");
        msg.put(2006, "PLAYER_ERR_HW_DEC_FAIL");
        msg.put(2007, "PLAYER_ERR_AUDIO_HW_FATAL");
        msg.put(2008, "PLAYER_ERR_HEVC_UNSUPPORTED");
        msg.put(2011, "PLAYER_ERR_URL");
        msg.put(2012, "PLAYER_ERR_OPEN_FAILED");
        msg.put(2041, "PLAYER_ERR_NETWORK");
        msg.put(2042, "PLAYER_ERR_TIMEOUT");
        msg.put(900004, "PLAY_INFO_DATA");
        msg.put(900005, "PLAY_INFO_ERROR");
        mEnums.put(1, msg);

        // PlayerCommonEnum.PLAYER_AV_FORMAT_*
        SparseArray<String> format = new SparseArray<String>();
        format.put(0, "FORMAT_UNKNOWN");
        format.put(1, "FORMAT_LIVE_FLV");
        format.put(2, "FORMAT_LIVE_HLS");
        format.put(5, "FORMAT_VOD_HLS");
        format.put(6, "FORMAT_VOD_WHOLE_MP4");
        format.put(7, "FORMAT_VOD_5MIN_MP4");
        format.put(8, "FORMAT_VOD_20MIN_MP4");
        format.put(99, "FORMAT_VOD_AD_MP4");
        mEnums.put(2, format);
        // Types 2 and 4 hold the same table object, so a name added to it shows under both.
        mEnums.put(4, format);

        SparseArray<String> error = new SparseArray<String>();
        error.put(10005, "VINFO_ERR_NO_PLAY_URL");
        mEnums.put(5, error);
    }

    /**
     * The name of key in the group type, or "Unknown(id=key)" when it has none.
     */
    public String enumKey2Value(int type, int key) {
        // An unregistered type and an unregistered key both fall through to the Unknown text, so
        // the result is never null; e.g. (1, 3) gives "Unknown(id=3)".
        SparseArray<String> names = mEnums.get(type);
        String value = (names == null) ? null : names.get(key);
        return (value == null) ? "Unknown(id=" + key + ")" : value;
    }
}
