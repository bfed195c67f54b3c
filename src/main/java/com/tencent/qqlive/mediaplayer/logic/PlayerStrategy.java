package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.player.PlayerCommonEnum;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;

/**
 * Decides how the SDK plays: whether the self-developed player (the player-core native library)
 * is there, which stream format and definition to request, and which decoders the self player
 * tries, hardware first unless the device is too old or hardware decoding has failed too often
 * (the count is kept per app in SharedPreferences). Also holds the SDK's identity values sent
 * with requests and reports.
 */
public class PlayerStrategy {

    private static final String FILE_NAME = "PlayerStrategy.java";
    private static final String TAG = "MediaPlayerMgr";

    /** The SDK runs on a TV box. */
    public static boolean IS_TV = false;

    /** The mid-roll ad shows the SDK's own countdown view. */
    public static boolean IS_USE_OWN_MIDAD_COUNTDOWN = false;

    /** Why the player list chose the system player, reported with it. */
    public static String getPlayerListReason = "";

    private static final String PLAYER_VERSION = "V5.6.000.5880";
    private static final String PLATFORM = "10303";
    private static final String SDTFROM = "v5000";
    private static final String PLAYER_CHANNEL_ID = "0";
    private static final String AD_CH_ID = "0";

    private static final String DEFAULT_DEF = "hd";

    private static final int DECODER_TYPE_SOFTWARE_DEC = 1;
    private static final int DECODER_TYPE_MEDIACODEC_HW_DEC = 4;

    /** Hardware decoding is dropped once this many hardware failures are counted. */
    private static final int MAX_HA_ERR_COUNT = 3;
    /**
     * These names are persisted; renaming either loses the stored failure count and so clears the
     * blacklist.
     */
    private static final String PREFS_NAME = "TencentVideo_PlayerStrategy";
    private static final String KEY_HA_TOTAL_ERR_COUNT = "ha_total_err_count";

    /**
     * Both flags are read and written only inside the synchronized isSelfPlayerAvailable, under
     * the class lock.
     */
    private static boolean mIsPlayerCoreTried = false;
    private static boolean mIsPlayerCoreLoaded = false;

    public static String getPlayerVersion() {
        return PLAYER_VERSION;
    }

    public static String getPlatform() {
        return PLATFORM;
    }

    public static String getSdtfrom() {
        return SDTFROM;
    }

    public static String getPlayerChannelId() {
        return PLAYER_CHANNEL_ID;
    }

    public static String getAdChId() {
        return AD_CH_ID;
    }

    /**
     * True when the player-core library is loaded through the module loader (an updated copy of
     * the module, else the app's own lib). The load is tried once; its result is kept.
     */
    public static synchronized boolean isSelfPlayerAvailable(Context context) {
        if (!mIsPlayerCoreTried) {
            // Set before the load, so a load that returns false or throws is never tried again and
            // later calls return false.
            mIsPlayerCoreTried = true;
            UpdateLibHelper.initUpdateLib(context);
            mIsPlayerCoreLoaded = UpdateLibHelper.getInstance().LoadLibrary(
                    UpdateLibHelper.MODULE_PLAYER_CORE_C, UpdateLibHelper.LIB_PlAYER_CORE);
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isSelfPlayerAvailable, player core loaded: " + mIsPlayerCoreLoaded);
        }
        return mIsPlayerCoreLoaded;
    }

    /**
     * The stream format to ask for first: clips of mp4, whose play URL is a clip list only the
     * self player reads, or one whole mp4 for the system player.
     */
    public static int getFirstTryFormatForVOD(Context context, TVK_PlayerVideoInfo videoInfo, String def) {
        // The first call may load the native library, so it can be slow.
        if (isSelfPlayerAvailable(context)) {
            return PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_5MIN_MP4;
        }
        return PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_WHOLE_MP4;
    }

    /**
     * The stream format the server chose for a video-info answer (its dltype).
     */
    public static int getServerPreferredFormat(VideoInfo videoInfo) {
        // dltype uses the PLAYER_AV_FORMAT_* numbering that PlayerEnumUtil names under types 2 and
        // 4.
        return videoInfo.getDownloadType();
    }

    /**
     * The definition to ask for: def itself, or "hd" when def is empty or "auto".
     */
    public static String getPlayerDef(Context context, TVK_PlayerVideoInfo videoInfo, String def) {
        // null, "" and "auto" in any case (e.g. "AUTO") give "hd"; any other value, such as "shd",
        // is returned unchanged.
        if (TextUtils.isEmpty(def) || "auto".equalsIgnoreCase(def)) {
            return DEFAULT_DEF;
        }
        return def;
    }

    /**
     * Hardware decoding needs MediaCodec (Android 4.1).
     */
    public static boolean isEnabledHWDec(Context context) {
        // JELLY_BEAN is API 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * A device is blacklisted for hardware decoding once its hardware failures reach
     * MAX_HA_ERR_COUNT (each hardware success takes one off, see SelfMediaPlayerAdapter).
     */
    public static boolean isBlackListForHardwareDec(Context context) {
        // With the limit at 3, counts 0 to 2 keep hardware decoding and 3 or more drop it; with a
        // null context the count reads 0.
        return getHATotalErrCount(context) >= MAX_HA_ERR_COUNT;
    }

    /**
     * The decoder types the self player tries in order: MediaCodec then software, or software
     * only when hardware decoding is not enabled or blacklisted.
     */
    public static ArrayList<Integer> getHarewareAccelerationStrategy(Context context) {
        // The self player tries these in list order; software is always added last, so the list is
        // never empty.
        ArrayList<Integer> decoders = new ArrayList<Integer>();
        if (isEnabledHWDec(context) && !isBlackListForHardwareDec(context)) {
            decoders.add(DECODER_TYPE_MEDIACODEC_HW_DEC);
        }
        decoders.add(DECODER_TYPE_SOFTWARE_DEC);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getHarewareAccelerationStrategy: " + decoders);
        return decoders;
    }

    public static int getHATotalErrCount(Context context) {
        if (context == null) {
            return 0;
        }
        // 0 until a count has been written; MODE_PRIVATE keeps it per app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_HA_TOTAL_ERR_COUNT, 0);
    }

    public static void setHATotalErrCount(Context context, int count) {
        if (context == null) {
            return;
        }
        // commit writes to disk on the calling thread and its result is ignored.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_HA_TOTAL_ERR_COUNT, count).commit();
    }

    /**
     * True when hardware decoding is enabled and the device has a Dolby Digital Plus (E-AC-3)
     * audio decoder.
     */
    public static boolean isDDPlusSupported_V2(Context context) {
        // MediaCodecList needs the same API 16 that gates hardware decoding.
        if (!isEnabledHWDec(context)) {
            return false;
        }
        try {
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                // Encoders are skipped; the first decoder that lists audio/eac3 ends the search.
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("audio/eac3".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            // Any error from the codec list is logged and treated as no support.
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "isDDPlusSupported_V2, " + e.toString());
        }
        return false;
    }
}
