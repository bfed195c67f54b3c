package com.tencent.qqlive.mediaplayer.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the device's MediaCodec decoders can do: which MIME types they decode and, for video, at
 * which sizes. The decoder list is read once (in the background with
 * initHWCodecSurportListAsync, or on the first question) and kept.
 */
public class HWUtils {

    private static final String FILE_NAME = "HWUtils.java";
    private static final String TAG = "MediaPlayerMgr";

    /** Sizes tried, largest first, to find the highest level HEVC decodes in hardware. */
    private static final int[][] HEVC_LEVEL_SIZES = {{3840, 2160}, {1920, 1080}, {1280, 720}, {848, 480}, {480, 360}};

    /**
     * Filled once by getDecoders and never reset. The keys are lower-case MIME types, each mapped
     * to the capabilities of every decoder for that type.
     */
    private static Map<String, List<MediaCodecInfo.CodecCapabilities>> mDecoders = null;

    /**
     * Reads the list on the shared pool, so the first question asked on the playback path does not
     * pay for it.
     */
    public static void initHWCodecSurportListAsync() {
        ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                getDecoders();
            }
        });
    }

    /**
     * True when a decoder for the MIME type exists and, for video with a known size, supports
     * width x height.
     */
    public static boolean isCodecSupported(String mime, boolean isVideo, int width, int height) {
        // The keys are stored lower-cased, so a MIME type in any case finds its entry. A null mime
        // throws here.
        List<MediaCodecInfo.CodecCapabilities> caps = getDecoders().get(mime.toLowerCase());
        if (caps == null) {
            return false;
        }
        // For audio, or for video whose size is not known, any decoder for the type is enough.
        if (!isVideo || width <= 0 || height <= 0) {
            return true;
        }
        for (MediaCodecInfo.CodecCapabilities cap : caps) {
            MediaCodecInfo.VideoCapabilities video = cap.getVideoCapabilities();
            if (video != null && video.isSizeSupported(width, height)) {
                return true;
            }
        }
        return false;
    }

    /** The definition level of the largest size an HEVC decoder supports; 0 without one. */
    public static int getHevcHWDecLevel() {
        // The sizes go from largest to smallest, so the first one supported gives the highest
        // level.
        for (int[] size : HEVC_LEVEL_SIZES) {
            if (isCodecSupported("video/hevc", true, size[0], size[1])) {
                return VcSystemInfo.getDefnLevelByWidthHeight(size[0], size[1]);
            }
        }
        return 0;
    }

    /** Whether the device decodes Dolby Digital Plus (E-AC-3). */
    public static boolean isSupportDDPlus() {
        return isCodecSupported("audio/eac3", false, 0, 0);
    }

    /**
     * Synchronized, so a question that arrives while the background read runs waits for that read
     * instead of reading the list a second time.
     */
    private static synchronized Map<String, List<MediaCodecInfo.CodecCapabilities>> getDecoders() {
        if (mDecoders != null) {
            return mDecoders;
        }
        Map<String, List<MediaCodecInfo.CodecCapabilities>> decoders = new HashMap<String, List<MediaCodecInfo.CodecCapabilities>>();
        // MediaCodecList(int) and getCodecInfos need API 21. Below that the map stays empty and
        // every type reads as unsupported.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    if (info.isEncoder()) {
                        continue;
                    }
                    for (String type : info.getSupportedTypes()) {
                        String mime = type.toLowerCase();
                        if (!decoders.containsKey(mime)) {
                            decoders.put(mime, new ArrayList<MediaCodecInfo.CodecCapabilities>());
                        }
                        decoders.get(mime).add(info.getCapabilitiesForType(type));
                    }
                }
            } catch (Throwable e) {
                // A failure keeps whatever was read before it. That partial map is still stored
                // below and is never read again.
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "read codec list failed: " + e.toString());
            }
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "decoders: " + decoders.keySet());
        mDecoders = decoders;
        return mDecoders;
    }
}
