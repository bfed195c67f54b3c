/*
 * Holds integer constants in four separate code spaces: one metadata key, the PARAM_ID_* setting
 * identifiers, the PLAYER_AV_FORMAT_* stream format codes and the SUBTITLE_TYPE_* subtitle kinds.
 * The spaces overlap in value: FFMPEG_METADATA_KEY_ROTATION, PARAM_ID_BUFFER_MIN_WAITTIME and
 * PLAYER_AV_FORMAT_LIVE_FLV are all 1, so a number means something only together with the group it
 * came from. The class has no state or methods. Its fields are compile-time constants that Java
 * inlines into callers, so changing a value needs the callers rebuilt too.
 */
package com.tencent.qqlive.mediaplayer.player;

public class PlayerCommonEnum {

    /** ********* meta data ************ **/

    public static final int FFMPEG_METADATA_KEY_ROTATION = 1;

    /** ***********Common Setting Param ID Setting*************************/

    public static final int PARAM_ID_BUFFER_MIN_WAITTIME = 1;

    /**
     * The setting IDs run from 1 to 67 in order, each used once, so the next free number for a new
     * setting is 68. These IDs only name settings: the unit and range of each setting's value are
     * not fixed anywhere in this class.
     */
    public static final int PARAM_ID_BUFFER_MAX_WAITTIME = 2;

    public static final int PARAM_ID_BUSINESS_IDENTIFIER = 3;

    public static final int PARAM_ID_CHANNEL_LAYOUT = 4;

    // check结果有效时间
    public static final int PARAM_ID_PERMISSION_DURATION = 5;

    // 主URL的最大重试次数
    public static final int PARAM_ID_MAX_PRIMARY_URL_RETYR_TIMES = 6;

    // 备用URL的最大重试次数
    public static final int PARAM_ID_MAX_BAK_URL_RETRY_TIMES = 7;

    // 单次最大重试次数
    public static final int PARAM_ID_MAX_RETRY_TIMES_ONCE = 8;

    // 视频编码格式
    public static final int PARAM_ID_VIDEO_CODEC_FORMAT = 9;

    // Audio编码格式
    public static final int PARAM_ID_AUDIO_CODEC_FORMAT = 10;

    /**
     * This is a different key from PARAM_ID_CHANNEL_LAYOUT (4). A channel count and a channel
     * layout are stored under separate IDs and cannot stand in for one another.
     */
    public static final int PARAM_ID_CHANNEL_COUNT = 11;

    public static final int PARAM_ID_ENABLE_AUDIO_HA = 12;

    public static final int PARAM_ID_PRELOAD_BUFFER_SIZE = 13;

    public static final int PARAM_ID_PACKET_BUFFER_SIZE = 14;

    public static final int PARAM_ID_VIDEO_WIDTH = 15;

    public static final int PARAM_ID_VIDEO_HEIGHT = 16;

    // 循环播放
    public static final int PARAM_ID_ENABLE_LOOP_PLAYBACK = 17;

    public static final int PARAM_ID_THREAD_COUNT = 18;

    public static final int PARAM_ID_MAX_CODEC_ERR = 19;

    public static final int PARAM_ID_MAX_PACKET_READING_COST = 20;

    public static final int PARAM_ID_MIN_BUFFER_SIZE_FOR_SEEKING = 21;

    // 是否使用获取第一帧策略
    public static final int PARAM_ID_ENABLE_COVER_FRAME = 22;

    /**
     * Despite the similar name, this key (23) is distinct from PARAM_ID_VIDEO_SKIPFRAME_MAXCOUNT
     * (63). The two are separate keys and are not interchangeable.
     */
    public static final int PARAM_ID_MAX_SKIP_FRAME_COUNT = 23;

    public static final int PARAM_ID_VIDEO_CODEC_ID = 24;

    public static final int PARAM_ID_AUDIO_CODEC_ID = 25;

    public static final int PARAM_ID_VIDEO_LEVEL = 26;

    public static final int PARAM_ID_VIDEO_BIT_RATE = 27;

    public static final int PARAM_ID_VIDEO_PROFILE = 28;

    public static final int PARAM_ID_AUDIO_BIT_RATE = 29;

    public static final int PARAM_ID_AUDIO_PROFILE = 30;

    // HLS 使用Keep-alive协议进行下载
    public static final int PARAM_ID_HLS_USE_KEEP_ALIVE = 31;

    public static final int PARAM_ID_VIDEO_OUTPUT_FORMAT = 32;

    public static final int PARAM_ID_HTTP_HEADER_PARAM_SET = 33;

    /**
     * AVC takes two parameter-set IDs (34, 35) and HEVC takes three (36 to 38), because H.265 adds
     * a VPS to the SPS and PPS that both codecs share.
     */
    public static final int PARAM_ID_AVC_SPS = 34;

    public static final int PARAM_ID_AVC_PPS = 35;

    public static final int PARAM_ID_HEVC_VPS = 36;

    public static final int PARAM_ID_HEVC_SPS = 37;

    public static final int PARAM_ID_HEVC_PPS = 38;

    /**
     * This is the rotation entry in the setting space (39). It is unrelated to
     * FFMPEG_METADATA_KEY_ROTATION (1) in the metadata space, and passing one where the other is
     * expected would select a different entry.
     */
    public static final int PARAM_ID_VIDEO_ROTATION = 39;

    public static final int PARAM_ID_CALCULATE_SAMPLE_DIFF = 40;

    public static final int PARAM_ID_VIDEO_FRAMERATE = 41;

    public static final int PARAM_ID_FRAME_DURATION = 42;

    public static final int PARAM_ID_VIDEO_TOTAL_READ_PACKET_SIZE = 43;

    public static final int PARAM_ID_BUFFER_TIME_OUT = 44;

    public static final int PARAM_ID_TCP_TIME_OUT_AND_RETRY = 45;

    public static final int PARAM_ID_PREPARING_TIMEOUT = 46;

    public static final int PARAM_ID_ENABLE_HLS_SWITCH_BY_SEGMENT = 47;

    // 视频宽高比分子
    public static final int PARAM_ID_ASPECT_RATIO_NUM = 48;

    // 视频宽高比分母
    public static final int PARAM_ID_ASPECT_RATIO_DEN = 49;

    // 打开文件失败时，是否尝试重新打开
    public static final int PARAM_ID_ENABLE_ONE_MORE_TRY_OPENING = 50;

    // 是否暂停的时候继续读Packet
    public static final int PARAM_ID_ENABLE_READ_PKT_WHEN_PAUSED = 51;

    // 音频采样率
    public static final int PARAM_ID_AUDIO_SAMPLE_RATE = 52;

    // 是否支持seek时解码
    public static final int PARAM_ID_ENABLE_DECODE_FOR_SEEKING = 53;

    // 视频解码方式
    public static final int PARAM_ID_VIDEO_DECODE_MODE= 54;

    // 音频解码方式
    public static final int PARAM_ID_AUDIO_DECODE_MODE= 55;

    // 是否连续抓取视频缩略图
    public static final int PARAM_ID_ENABLE_CONTINUOUS_THUMBNAIL = 56;

    // 指定音频渲染模式
    public static final int PARAM_ID_AUDIO_RENDER_MODE = 57;

    // 安卓系统API
    public static final int PARAM_ID_ANDROID_API_LEVEL = 58;

    // 设置缓冲区大小
    public static final int PARAM_ID_SET_MAX_BUFFER_SIZE = 59;

    // 播放器MediaCodec硬解能力
    public static final int PARAM_ID_NATIVE_MEDIACODEC_CAP = 60;

    // 播放器SoftCodec软解能力
    public static final int PARAM_ID_NATIVE_SOFT_CAP = 61;

    // 视频渲染方式
    public static final int PARAM_ID_VIDEO_RENDER_MODE = 62;

    // 获取最大跳帧数量
    public static final int PARAM_ID_VIDEO_SKIPFRAME_MAXCOUNT = 63;

    // 获取跳帧时长
    public static final int PARAM_ID_VIDEO_SKIPFRAME_CACULATETIME = 64;

    // 开始打开文件的时间
    public static final int PARAM_ID_OPEN_FILE_TIME = 65;

    // 获取总的准备时间
    public static final int PARAM_ID_TOTAL_PREPARED_TIME = 66;

    // 是否启用ffmpeg缓存
    public static final int PARAM_ID_ENABLE_FFMPEG_CACHE = 67;

    // int PlayerSubType
    public static final int PLAYER_AV_FORMAT_UNKNOW = 0;

    public static final int PLAYER_AV_FORMAT_LIVE_FLV = 1;

    public static final int PLAYER_AV_FORMAT_LIVE_HLS = 2;

    /**
     * Format codes are not contiguous: 3 and 4 are unassigned here, and VOD_AD_MP4 sits at 99.
     * Code that maps formats by range or array index would misfire, so compare against the named
     * constants.
     */
    public static final int PLAYER_AV_FORMAT_VOD_HLS = 5;

    public static final int PLAYER_AV_FORMAT_VOD_WHOLE_MP4 = 6;

    public static final int PLAYER_AV_FORMAT_VOD_5MIN_MP4 = 7;

    public static final int PLAYER_AV_FORMAT_VOD_20MIN_MP4 = 8;

    public static final int PLAYER_AV_FORMAT_VOD_AD_MP4 = 99;

    /** 字幕格式：无字幕 */
    public static final int SUBTITLE_TYPE_NONE = 0;

    /** 字幕格式：位图字幕 */
    public static final int SUBTITLE_TYPE_BITMAP = 1;

    /** 字幕格式：TEXT字幕 */
    public static final int SUBTITLE_TYPE_TEXT = 2;

    /** 字幕格式：ASS字幕 */
    public static final int SUBTITLE_TYPE_ASS = 3;
}
